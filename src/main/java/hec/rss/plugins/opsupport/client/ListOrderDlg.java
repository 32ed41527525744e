/*
 * Lets a user reorder a list of NamedType items, shown as a name and description table, with up
 * and down buttons. fillForm hands the caller's list to the table model, which keeps its own copy.
 * The move methods reorder that copy, and storeForm writes it back into the caller's list object.
 * OK applies and hides the dialog, while Cancel may first ask whether to save; isCanceled reports
 * whether the user declined.
 */
package hec.rss.plugins.opsupport.client;

import hec.lang.NamedType;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.ClosableDialog;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJButton;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;

public class ListOrderDlg extends RmaJDialog implements ButtonCmdPanelListener, ClosableDialog
{
		
	private Frame _myFrame;
	private boolean _isCanceled;
	
	private String[] _headers;
	private RmaJTable _table;
	private ListOrderTableModel _tableModel;
	private List<NamedType> _theList;
	private ButtonCmdPanel _cmdPanel;

	
	public ListOrderDlg(Frame _frame, boolean _modal)
	{
		super(_frame, _modal);
		_myFrame = _frame;		
		buildControls();
		
		setLocationRelativeTo(getParent());
	}

	private void buildControls()
	{
		// the table
		getContentPane().setLayout(new GridBagLayout());
		JLabel label = new JLabel("List Items");
		getContentPane().add(label, new GridBagConstraints(0,0,1,1,0,0,
				GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
				new Insets(5,5,5,5),0,0));
		_headers = new String[] { "Name", "Description" };
		// The same headers array is passed to the table model in initTable, so both share the two
		// column titles.
		_table = new RmaJTable(this, _headers);
		initTable();
		getContentPane().add(_table.getScrollPane(), new GridBagConstraints(0,1,1,2,1,1,
				GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,
				new Insets(5,5,5,5),0,0));
		RmaJButton upbtn = new RmaJButton("^");
		upbtn.addActionListener(new MoveUpAction(this,"MoveUpTSRef"));
		getContentPane().add(upbtn, new GridBagConstraints(1,1,1,1,0,0,
				GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
				new Insets(5,5,5,5),0,0));
		RmaJButton downbtn = new RmaJButton("v");
		downbtn.addActionListener(new MoveDownAction(this,"MoveDownTSRef"));
		getContentPane().add(downbtn, new GridBagConstraints(1,2,1,1,0,0,
				GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
				new Insets(5,5,5,5),0,0));
		
		// command panel
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);	
		getContentPane().add(_cmdPanel, new RmaGridBagConstraints(0,3,2,0,
				1,0,RmaGridBagConstraints.SOUTH, RmaGridBagConstraints.HORIZONTAL,
				new Insets(5,5,5,5),0,0));
		
		//pack and size
		setTitle("List Order Editor");
		pack();
		// Closing the window only hides it through dialogClosing; unlike Cancel it never prompts
		// and never sets the canceled flag.
		addWindowListener(new DialogWindowAdapter(this));
		_cmdPanel.addCmdPanelListener(this);
	}
	
	/**
	 * Moves the selected item one row down; with 5 items, row 2 is removed and reinserted at index
	 * 3, and the selection follows it. No selection (-1) or the last row does nothing.
	 */
	protected void moveDownTSRef()
	{
		int selRow = _table.getSelectedRow();
		if (selRow < 0) return;
		if (selRow >= (_tableModel.getList().size() - 1)) return;

		NamedType tsref = _tableModel.getList().remove(selRow);
		_tableModel.getList().add(selRow+1, tsref);
		// The table is refreshed once after both list edits. The moved row is then reselected and
		// the dialog marked modified, so Cancel will offer to save.
		_tableModel.fireTableDataChanged();
		_table.updateSelection(selRow+1,0,false,false);
		setModified(true);
	}

	/**
	 * Mirror of moveDownTSRef: row 0 stays put, and the size check rejects a selection past the
	 * end of the list.
	 */
	protected void moveUpTSRef()
	{
		int selRow = _table.getSelectedRow();
		if (selRow <= 0) return;
		if (selRow >= _tableModel.getList().size()) return;
		
		NamedType tsref = _tableModel.getList().remove(selRow);
		_tableModel.getList().add(selRow-1, tsref);
		_tableModel.fireTableDataChanged();
		_table.updateSelection(selRow-1,0,false,false);
		setModified(true);
	}

	private void initTable()
	{
		_tableModel = new ListOrderTableModel(this, _headers);
		_table.setModel(_tableModel);
		_table.setColumnWidths(new int[]{100,300});
	}
	
	/**
	 * A null list leaves the table as it was, and storeForm will then refuse to store.
	 */
	void fillForm(List<NamedType> theList)
	{
		_theList = theList;
		if (_theList == null) return;
		_tableModel.setData(_theList);
	}
	
	boolean storeForm()
	{
		if (_theList == null) return false;
		// A pending cell edit is finished before the model's order is copied into the caller's
		// list, which then counts as unmodified.
		_table.commitEdit(true);
		_tableModel.saveData(_theList);
		setModified(false);
		return true;
	}

	public void clearForm()
	{
		_tableModel.clearAll();
		_theList = null;
	}
	
	public void setVisible(boolean value)
  {
		// Each showing starts uncanceled, so isCanceled reflects only the latest session.
		if (value) _isCanceled = false;
    super.setVisible(value);
  }
 
  public boolean isCanceled()
  {
    return _isCanceled;
  }

	void dialogClosing(WindowEvent ev)
	{
	  setVisible(false);
	}
	
	public boolean closeDialog()
  {
    setVisible(false);
    return true;
  }

	public void buttonCmdActionPerformed(ActionEvent event)
	{
    // event ids: 8 = OK, 4 = Cancel, 2 = Apply
    if (event.getID() == ButtonCmdPanel.OK_BUTTON) 
    {
      handleOkAction();
    } 
    else if (event.getID() == ButtonCmdPanel.CANCEL_BUTTON) 
    {
       handleCancelAction();
    } 
    else if (event.getID() == ButtonCmdPanel.APPLY_BUTTON) 
    { 
       handleApplyAction();
    }
	}
	
	boolean handleApplyAction()
  {
    // valid data entered, store it
    if (validateComponents())
    {
      return storeForm();
    }
    return false;
  }
	
	void handleOkAction()
  {
    // The dialog stays open when validation fails or no list was given.
    if (handleApplyAction())
    {
      setVisible(false);
    }
    else
    {
      setVisible(true);
    }
  }

	public void handleCancelAction()
	{
		// The prompt appears only when the dialog is visible, has unsaved reordering and holds a
		// list. Yes stores the new order; No leaves the caller's list unchanged and marks the
		// dialog canceled. Without changes, Cancel just hides the dialog and the flag stays false.
		if (isModified() && isVisible() && _theList != null)
		{
			int result = JOptionPane.showConfirmDialog(this, "List order has changed.  Save Changes?",
					"Save Changes to List", JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION)
				handleApplyAction();
			else
				_isCanceled = true;
		}
		setVisible(false);
	}
	
}
