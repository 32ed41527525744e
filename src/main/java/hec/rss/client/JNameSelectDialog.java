package hec.rss.client;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

/**
 * Dialog for picking one item from an array or a Vector. After it is hidden, the caller reads
 * isCanceled and getSelectedName.
 */
public class JNameSelectDialog<T> extends RmaJDialog implements ListSelectionListener, ButtonCmdPanelListener
{
	private boolean _canceled = false;
	private T [] _names = null;
	private Vector<T> _nameVec = null;
	
	/**
	 * constructor
	 * @param parent - Frame
	 * @param modal - boolean
	 */
	public JNameSelectDialog(Frame parent, boolean modal)
	{
	    super(parent, modal);
	    createControls();
	}

	/**
	 * constructor
	 * @param parent - Dialog
	 * @param modal - boolean
	 */
	public JNameSelectDialog(Dialog parent, boolean modal)
	{
	    super(parent, modal);
	    createControls();
	}

	/**
	 * creates the controls
	 */
	private void createControls()
	{
		getContentPane().setLayout(new GridBagLayout());
		setSize(430, 270);
		setResizable(false);
		setTitle("Select Existing Rule");
		
		// Button events are routed in buttonCmdActionPerformed by their IDs.
		ButtonCmdPanel commandPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		cmdPanel = commandPanel;

		// construct the components
		getContentPane().add(infoLabel, new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,	java.awt.GridBagConstraints.NORTHWEST,
			java.awt.GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		// Single selection, so getSelectedValue is the only choice.
		selectNameList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		JScrollPane c_scrollPane = new JScrollPane(selectNameList);
		c_scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		c_scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		getContentPane().add(c_scrollPane, new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 1.0, java.awt.GridBagConstraints.NORTHWEST,
			java.awt.GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		// Display only; it shows the current list selection.
		selectNameTxt.setEnabled(false);
		getContentPane().add(selectNameTxt, new RmaGridBagConstraints(0, 2, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.NORTHWEST,
			java.awt.GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		getContentPane().add(commandPanel, new RmaGridBagConstraints(0, 5, 1, 1, 1.0, 0.0,
			java.awt.GridBagConstraints.SOUTH, java.awt.GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// register events
		addWindowListener(new SymWindow());
		selectNameList.addListSelectionListener(this);
		commandPanel.addCmdPanelListener(this);
		registerEnterKey(true);
		registerEscapeKey(true);

		setLocation();
	}
	ButtonCmdPanel cmdPanel;
	
	RmaJTextField selectNameTxt = new RmaJTextField();
	
	JLabel infoLabel = new JLabel("");

	/**
	 * constructor
	 * @param title - String
	 */
	public JNameSelectDialog(String title)
	{
		this();		//  don't delete
		this.setTitle(title);
	}

	/**
	 * constructor
	 */
	public JNameSelectDialog()
	{
		this( (Frame)null, false);
	}
	
	/**
	 * Like the label and text field, this is created by a field initializer before createControls
	 * runs, even though it is declared below that method.
	 */
	JList<T> selectNameList = new JList<T>();

	/**
	 * unit test method
	 * @param args - String[]
	 */
	public static void main(String[] args)
	{
		(new JNameSelectDialog()).setVisible(true);
	}

	@Override
	/**
	 * sets the form to visible
	 * @param b - boolean
	 */
	public void setVisible(boolean b)
	{
		// The list is refilled on every show, so data set after construction appears.
		if (b) fillForm();

		super.setVisible(b);
	}

	/**
	 * window closing operation
	 * @param event - WindowEvent
	 */
	void JNameSelectDialog_WindowClosing(WindowEvent event)
	{
		setVisible(false);
		dispose();
		// Closing the window counts as a cancel.
		_canceled = true;
	}

	/**
	 * handle the list select changed event
	 * @param event - ListSelectionEvent
	 */
	public void valueChanged(ListSelectionEvent event)
	{
		Object object = event.getSource();

		if (object == selectNameList)
			mNameSelectionChanged();

	}
	
	class SymWindow extends java.awt.event.WindowAdapter
	{
		/**
		 * overriden windowClosing method
		 * @param event - WindowEvent
		 */
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			// Only the closing of this dialog is handled.
			if (object == JNameSelectDialog.this)JNameSelectDialog_WindowClosing(event);
		}
	}

	@Override
	/**
	 * handle the button command events
	 * @param event - ActionEvent
	 */
	public void buttonCmdActionPerformed(ActionEvent event)
	{
		// Only OK and Cancel are handled; any other ID is ignored.
		if (event.getID() == ButtonCmdPanel.OK_BUTTON)
		{
			cmdOk_Action();
		}
		else
			if (event.getID() == ButtonCmdPanel.CANCEL_BUTTON)
		{
				cmdCancel_Action();
		}
	}

	/**
	 * fires the name selection changed event
	 */
	private void mNameSelectionChanged()
	{
		
		// The selection is null when it is cleared; the text then keeps its last value.
		if(selectNameList.getSelectedValue()!=null)
		{
			selectNameTxt.setText(selectNameList.getSelectedValue().toString());	
		}
	}
	/**
	 * fires the ok button command event
	 */
	private void cmdOk_Action()
	{
		// OK needs a selection; without one the dialog stays open.
		if(selectNameList.getSelectedValue()==null)
		{
			RMAIO.postError(this,"Please make a selection");
			return;
		}
		_canceled = false;
		setVisible(false);
	}
	
	/**
	 * fires the cancel button command event
	 */
	private void cmdCancel_Action()
	{
		_canceled = true;
		setVisible(false);
	}
	
	/**
	 * returns whether the form was canceled
	 * @return boolean
	 */
	public boolean isCanceled()
	{
		return _canceled;
	}
	
	/**
	 * sets the list of names for this dialog
	 * @param data - T[]
	 */
	public void setData(T [] data)
	{
		_names = data;
	}
	
	/**
	 * sets the list of names for this dialog
	 * @param vector - Vector
	 */
	public void setData(Vector<T> vector)
	{
		_nameVec = vector;
	}
	
	/**
	 * fills the data in the form
	 */
	public void fillForm()
	{
		// When both are set, the array wins over the Vector. When neither is set, the list keeps
		// its current contents.
		if(_names!=null)
		{
			selectNameList.setListData(_names);
			return;
		}
		if(_nameVec!=null)
		{
			selectNameList.setListData(_nameVec);
		}
	}
	
	/**
	 * returns the selected item
	 * @return T
	 */
	public T getSelectedName()
	{
		// Cancel does not clear the selection, so check isCanceled before using this value.
		return selectNameList.getSelectedValue();
	}
	
	/**
	 * sets the information text
	 * @param text - String
	 */
	public void setInformationText(String text)
	{
		// A null text is shown as an empty label.
		if(text==null)
			text="";
		infoLabel.setText(text);
	}
}
