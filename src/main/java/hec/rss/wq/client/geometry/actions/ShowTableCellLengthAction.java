/*
 * Shows a table of cell lengths for the geometry selected in the editor, and keeps a handle on the
 * open dialog so closeDialog can hide it.
 */
package hec.rss.wq.client.geometry.actions;

import hec.rss.wq.client.geometry.GeometryEditor;
import hec.rss.wq.client.geometry.ShowTableCellLengthsDlg;
import hec.rss.wq.util.WqI18n;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowTableCellLengthAction extends AbstractAction {
	private GeometryEditor _editor;
	
	/**
	 * Non-null only while a dialog is showing, because the overridden setVisible(false) clears it.
	 */
	ShowTableCellLengthsDlg _dlg;
	
	public ShowTableCellLengthAction(GeometryEditor editor) {
		super();
		WqI18n.create("Geo.Cells.Button.ShowTable").configureAction(this);
		_editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		showTableCellLengthAction();
	}
	
	private void showTableCellLengthAction() {
		// Each call builds a new dialog, and the field then points to that newest one.
		_dlg = new ShowTableCellLengthsDlg(_editor) {
			public void setVisible(boolean vis) {
				super.setVisible(vis);
				if (!vis) {
					_dlg = null;
				}
			}
		};
		_dlg.setGeometry(_editor.getSelectedGeometry());
		_dlg.setVisible(true);
	}
	
	/**
	 * Hiding the dialog also clears _dlg through the override; nothing happens when no dialog is
	 * showing.
	 */
	public void closeDialog() {
		if (_dlg != null) {
			_dlg.setVisible(false);
		}
	}
}
