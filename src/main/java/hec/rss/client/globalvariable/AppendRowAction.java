/*
 * Swing action that adds a table row. It first commits any cell edit in progress, then appends a
 * row when nothing is selected, or inserts one otherwise.
 */
package hec.rss.client.globalvariable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import rma.swing.RmaJTable;

public class AppendRowAction extends AbstractAction
{
	private RmaJTable _selectionTable;

	public AppendRowAction(RmaJTable selectionTable)
	{
		super("Append");
		_selectionTable = selectionTable;
	}

	public void actionPerformed(ActionEvent e)
	{
		appendRowAction();
		// The tooltip is only set after the action has run once.
		this.putValue(Action.SHORT_DESCRIPTION, "Append new row(s)");
	}

	public void appendRowAction()
	{
		_selectionTable.commitEdit(true);
		int row = _selectionTable.getSelectedRow();
		
		if (row < 0) _selectionTable.appendRow();
		else         _selectionTable.insertRow();
	}

}
