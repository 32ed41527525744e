/*
 * A Swing dialog that edits one diversion of a reservoir network at a time. The caller sets the
 * network, and optionally the alternative, then calls initDlg, which fills the combo box and shows
 * the first diversion. Choosing another diversion in the combo box can offer to save the one
 * shown. Apply and OK write the form through saveForm, while Cancel and closing the window go
 * through closeDialog's save prompt.
 */
package hec.rss.server;

import hec.rss.client.diversion.DiversionPanel;
import hec.rss.model.DiversionElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ClosableDialog;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.util.RMAIO;

/**
 * Diversion editor dialog. It picks a diversion of the network and edits its operations in a
 * DiversionPanel. OK or Apply writes the edits back.
 */
public class DiversionEditorDlg extends RmaJDialog implements ClosableDialog
{
	private final RmaJComboBox<String> _diversionCmb = new RmaJComboBox<String>();
	private final DiversionPanel _diversionPanel;
	private final ButtonCmdPanel _cmdPanel = new ButtonCmdPanel(
		ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
	/**
	 * Set by setRssSystem. While it is null, initDlg refuses to run and saveForm does nothing.
	 */
	private RssSystem _system;
	/**
	 * The name of the diversion in the form. It is used to find the element again on every save.
	 */
	private String _currentDiversion;

	public DiversionEditorDlg(Frame parent, boolean modal)
	{
		super(parent, modal);
		setTitle("Diversion Editor");
		_diversionPanel = new DiversionPanel(this);
		JMenuBar menuBar = new JMenuBar();
		// The diversion panel supplies its own menus, which become this dialog's menu bar.
		for (JMenu menu : _diversionPanel.getMenus())
			menuBar.add(menu);
		setJMenuBar(menuBar);
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Diversion"));
		top.add(_diversionCmb);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(_diversionPanel, BorderLayout.CENTER);
		getContentPane().add(_cmdPanel, BorderLayout.SOUTH);
		// Apply saves and stays open. OK saves and hides without a prompt. Cancel and any other
		// button id go through closeDialog.
		_cmdPanel.addCmdPanelListener(e -> {
			switch (e.getID())
			{
			case ButtonCmdPanel.APPLY_BUTTON:
				saveForm();
				break;
			case ButtonCmdPanel.OK_BUTTON:
				saveForm();
				setVisible(false);
				break;
			default:
				closeDialog();
			}
		});
		_diversionCmb.addItemListener(e -> {
			// An item listener also fires DESELECTED for the previous item, so only the new
			// selection is acted on.
			if (e.getStateChange() == ItemEvent.SELECTED)
				diversionComboChanged();
		});
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				closeDialog();
			}
		});
		// Closing the window is left to the windowClosing handler, so it can be cancelled from the
		// save prompt.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Must be called before initDlg. The panel gets the same network.
	 */
	public void setRssSystem(RssSystem system)
	{
		_system = system;
		_diversionPanel.setRssSystem(system);
		setTitle("Diversion Editor - Network: " + system.getName());
	}

	public void setAlternative(RssAlt alt)
	{
		_diversionPanel.setAlternative(alt);
	}

	/** Lists the diversions of the network and shows the first; false when there are none. */
	public boolean initDlg()
	{
		if (_system == null)
		{
			RMAIO.postError(this, "Invalid Reservoir Network");
			return false;
		}
		String[] names = _system.getDiversionNames();
		if (names == null || names.length == 0)
		{
			RMAIO.postError(this, "Need to create a Diversion first");
			return false;
		}
		_diversionCmb.removeAllItems();
		for (String name : names)
			_diversionCmb.addItem(name);
		// With no current diversion, the change event fired for the first selection cannot prompt
		// to save a diversion from an earlier fill.
		_currentDiversion = null;
		selectDiversion(names[0]);
		return true;
	}

	public void selectDiversion(String name)
	{
		if (name == null)
			return;
		// Setting the combo box can fire the item listener before _currentDiversion changes, so
		// diversionComboChanged still sees the previous name.
		_diversionCmb.setSelectedItem(name);
		_currentDiversion = name;
		_diversionPanel.fillForm(_system.findDiversion(name));
		// Freshly filled data counts as unmodified.
		setModified(false);
	}

	/** Shows the diversion chosen in the list, offering to save the one shown first. */
	public void diversionComboChanged()
	{
		String name = (String) _diversionCmb.getSelectedItem();
		// The prompt appears only when there are edits, the dialog is editable and a diversion is
		// shown. Whatever the answer, the flag is then cleared, so answering No drops the edits.
		if (isModified() && isEditable() && _currentDiversion != null
			&& JOptionPane.showConfirmDialog(this, "Diversion " + _currentDiversion + " has changed.  Save Changes?",
				"Save Changes to Diversion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			saveForm();
		setModified(false);
		// Reselecting the diversion already shown does not reload the form.
		if (name != null && !name.equals(_currentDiversion))
			selectDiversion(name);
	}

	/** Writes the form into the diversion shown. */
	public void saveForm()
	{
		// Looks the diversion up by name each time. If the network or the name no longer finds it,
		// nothing is saved.
		DiversionElement diversion = (_system == null) ? null : _system.findDiversion(_currentDiversion);
		// The modified flag is cleared only when the panel reports that the save succeeded.
		if (diversion != null && _diversionPanel.saveForm(diversion))
			setModified(false);
	}

	@Override
	public boolean closeDialog()
	{
		if (isModified() && isEditable())
		{
			int answer = JOptionPane.showConfirmDialog(this, "Data Has Changed. Save before closing?", "Save Changes?",
				JOptionPane.YES_NO_CANCEL_OPTION);
			// Cancel keeps the dialog open and returns false. No hides it and discards the edits.
			if (answer == JOptionPane.CANCEL_OPTION)
				return false;
			if (answer == JOptionPane.YES_OPTION)
				saveForm();
			setModified(false);
		}
		setVisible(false);
		return true;
	}
}
