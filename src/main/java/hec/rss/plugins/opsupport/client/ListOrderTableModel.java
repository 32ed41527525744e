/*
 * Read-only two-column table model over its own copy of a NamedType list, showing each item's name
 * in column 0 and its description in column 1. setData copies the caller's items in, the dialog
 * reorders the copy through getList, and saveData writes that order back into a target list.
 */
package hec.rss.plugins.opsupport.client;

import hec.lang.NamedType;

import java.util.ArrayList;
import java.util.List;

import rma.swing.table.AbstractRmaTableModel;

class ListOrderTableModel
  extends AbstractRmaTableModel
{
	
	final ListOrderDlg dlg;
	private List<NamedType> _list;
	
	ListOrderTableModel(ListOrderDlg parent, String[] headers)
	{
		super();
		dlg = parent;
		m_columnNames = headers;
	}
	
	/**
	 * Creates an empty list on first use, so callers can always mutate the result.
	 */
	List<NamedType> getList()
	{
		if (_list == null)
		{
			_list = new ArrayList<NamedType>();
		}
		return _list;
	}
	
	void setData(List<NamedType> list)
	{
		_list = new ArrayList<NamedType>();
		if (list == null) return;
		for (NamedType tsref : list)
		{
			_list.add(tsref);
		}
		fireTableDataChanged();
	}
	
	/**
	 * If either list is null, returns false and leaves the target untouched. Otherwise the target
	 * is cleared and refilled in the model's order, so the caller keeps the same list object.
	 */
	boolean saveData(List<NamedType> list)
	{
		if (list == null || _list == null)
		{
			return false;
		}
		list.clear();
		for (NamedType tsref : _list)
		{
			list.add(tsref);
		}
		return true;
	}

	public Class getColumnClass(int arg0)
	{
		return String.class;
	}

	public boolean isCellEditable(int arg0, int arg1)
	{
		return false;
	}
	
	public void refreshData()
	{
		fireTableDataChanged();		
	}
	
	public int getRowCount()
	{
		// Before any data is set, this reports one row, which shows empty because getValueAt
		// returns null for a null list.
		if (_list == null) return 1;
		return _list.size();
	}

	public Object getValueAt(int row, int col)
	{
		if (_list == null || row < 0 || row >= _list.size())
		{
			return null;
		}
		NamedType tsref = _list.get(row);
		if (tsref == null)
		{
			return null;
		}
		String value = null;
		if (col == 0)
		{
			value = tsref.getName();
		}
		else if (col == 1)
		{
			value = tsref.getDescription();
		}
		return value;				
	}

	public void setValueAt(Object arg0, int arg1, int arg2)
	{
		return;
	}

}
