/*
 * Modal dialog that lists named release-allocation items in a four-column table whose first column
 * is a checkbox, and lets the user pick one. The caller loads rows with fillForm and must call
 * setSelectedReleaseAllocationObject before the table can be edited, because isCellEditable reads
 * that object. The setValueAt override keeps at most one box checked when edits go through it.
 * After the dialog is hidden, isCanceled and getSelectedReleaseAllocationObject give the result,
 * taken from the first checked row.
 */
package hec.rss.client.releaseAllocation;

import hec.lang.NamedType;
import hec.model.ConditionalBlock;
import hec.rss.model.ReleaseAllocationObject;
import hec.rss.model.ReleaseAllocationSet;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;

public class UseExistingReleaseAllocationDlg extends RmaJDialog
{
	private RmaJTable _table;
	private ButtonCmdPanel _cmdPanel;
	boolean _canceled;
	ReleaseAllocationObject _currentReleaseAllocationObject;
	
	public UseExistingReleaseAllocationDlg(Window parent) 
	{
		super(parent, true);
		buildControls();
		addListeners();
		pack();
		setLocationRelativeTo(getParent());
	}
	
	private void buildControls()
	{
		this.setTitle("Use Existing Release Allocation");

		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		String[] columns =
		{
		 "Select",
		 "Name",
		 "Description",
		 "Type"
		};

		_table = new RmaJTable(this, columns)
		{
			public boolean isCellEditable(int row,int column)
			{
				if(column > 0)
				{
					return false;
				}
				// Uses reference equality, so only the very same instance as the current object's
				// reference is locked, not an equal copy.
				if(_currentReleaseAllocationObject.getReference() == getValueAt(row,1))
				{
					return false;//dont want to be able to select the ReleaseAllocationObject currently being used
				}
				return true;
			}
			
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension dim = super.getPreferredScrollableViewportSize();
				// Caps the initial visible height at six rows; the scroll pane handles more.
				dim.height = getRowHeight() * 6;
				return dim;
			}
			
			//Override
			public void setValueAt(Object aValue, int row, int column) 
			{
				// Checking a box first clears column 0 in every row through super, which skips
				// this override, then sets the new value; with row 0 checked, checking row 2
				// leaves only row 2 checked. An unchecking false value just sets that cell.
				if(aValue instanceof Boolean)
				{
					Boolean checkAll = (Boolean)aValue;
					if(checkAll)//if box has been checked, uncheck all others
					{
						for(int i = 0; i < this.getRowCount();i++)
						{
							super.setValueAt(Boolean.FALSE, i, 0);
						}
					}
				}
				super.setValueAt(aValue, row, column);
			}
			
		};

		_table.setColumnWidths
		(
		 new int[]
				 {
				 50,
				 130,
				 130,
				 130,
				 }
		);
		_table.setCheckBoxCellEditor(0);// makes first column just a checkbox

		_table.setRowHeight(_table.getRowHeight()+5);

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0f;
		gbc.weighty = 1.0f;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;

		// The table takes all extra space (weighty 1), while the button row below uses weighty 0
		// and keeps its height.
		add(_table.getScrollPane(), gbc);

		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0f;
		gbc.weighty = 0.0f;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;

		add(_cmdPanel, gbc);



	}
	
	private void addListeners()
	{
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{
			public void buttonCmdActionPerformed(ActionEvent event)
			{
				// Any other ID than the cancel and ok buttons leaves the dialog open.
				switch(event.getID())
				{
				case ButtonCmdPanel.CANCEL_BUTTON:
					_canceled = true;
					setVisible(false);
					break;
				case ButtonCmdPanel.OK_BUTTON:
					_canceled = false;
					setVisible(false);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Null entries are skipped, and any non-null entry that is not a NamedType throws
	 * ClassCastException on the cast.
	 */
	public void fillForm(List<Object> ratingTables)
	{
		_table.deleteCells();
		for(int i = 0; i < ratingTables.size();i++)
		{
			NamedType item = (NamedType) ratingTables.get(i);
			if(item != null)
			{
				Vector<Object> vector = new Vector<Object>();
				vector.add(Boolean.FALSE); //check mark box for selection
				// Column 1 holds the item itself rather than its name, so
				// getSelectedReleaseAllocationObject can return the object and isCellEditable can
				// compare references.
				vector.add(item);
				vector.add(item.getDescription());
				vector.add(getReleaseAllocationType(item));
				_table.appendRow(vector);
			}
		}
	}
	
	/**
	 * Falls back to an empty label for any type other than a set or a conditional block.
	 */
	private Object getReleaseAllocationType(NamedType item) 
	{
		if(item instanceof ReleaseAllocationSet)
			return "Release Allocation Set";
		if(item instanceof ConditionalBlock)
			return "Release Allocation IF";
		return "";
	}

	public void setSelectedReleaseAllocationObject(ReleaseAllocationObject allocationObject)
	{
		_currentReleaseAllocationObject = allocationObject;
	}

	public boolean isCanceled() 
	{
		return _canceled;
	}
	
	public Object getSelectedReleaseAllocationObject()
	{
		int selectedRow = getSelectedTableRow();
		
		if(selectedRow == -1)
			return null;

		return _table.getValueAt(selectedRow, 1);
	}

	/**
	 * Scans column 0 from the top and returns the first row whose value reads as true, or -1 when
	 * no row is checked or the table is empty.
	 */
	private int getSelectedTableRow()
	{
		int rows = _table.getRowCount();
		Object obj;
		for(int i = 0; i < rows; i++)
		{
			obj = _table.getValueAt(i,0);
			if(obj != null && Boolean.parseBoolean(obj.toString()) )
			{
				return i;
			}
		}
		return -1;
	}
}
