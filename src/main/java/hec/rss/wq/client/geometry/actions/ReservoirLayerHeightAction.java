/*
 * The editor dialog is built on first use, owned by the window that holds the cells panel, and
 * reused after that. It is refilled from the panel's current geometry each time it is opened.
 */
package hec.rss.wq.client.geometry.actions;

import hec.rss.wq.client.geometry.CellsPanel;
import hec.rss.wq.client.geometry.GeoSubEditor;
import hec.rss.wq.client.geometry.ReservoirLayerHeightEditor;
import hec.rss.wq.util.WqI18n;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import rma.swing.RmaJDialog;

/*------------------------------------------------------------------------------
Opens the reservoir layer height editor for the cells panel's geometry.
------------------------------------------------------------------------------*/
public class ReservoirLayerHeightAction extends AbstractAction {
	private CellsPanel _cellsPanel;
	/**
	 * Stays null until the first actionPerformed and is then kept for the life of this action.
	 */
	private ReservoirLayerHeightEditor _layerHeightEditor;
	
	public ReservoirLayerHeightAction(CellsPanel cellsPanel) {
		super();
		_cellsPanel = cellsPanel;
		WqI18n.create("Geo.Cells.Button.Edit").configureAction(this);
	}
	
	//{{{ actionPerformed()
	@Override
	public void actionPerformed(ActionEvent e) {
		if (_layerHeightEditor == null) {
			// The cast requires the cells panel's window ancestor to be an RmaJDialog.
			_layerHeightEditor = new ReservoirLayerHeightEditor((RmaJDialog)SwingUtilities.getWindowAncestor(_cellsPanel));
		}
		// An editor that is already showing is not refilled, so edits in progress are kept.
		if (!_layerHeightEditor.isVisible()) {
			((GeoSubEditor)_layerHeightEditor).fillForm(_cellsPanel.getGeometry());
			_layerHeightEditor.setVisible(true);
		}
	}
	//}}}
}
