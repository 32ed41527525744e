/*
 * Button action on the cells panel that loads the panel's current geometry into a cell length
 * editor and shows it. The editor is built on the first click and reused for later ones.
 */
package hec.rss.wq.client.geometry.actions;

import hec.rss.wq.client.geometry.CellLengthEditor;
import hec.rss.wq.client.geometry.CellsPanel;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import rma.swing.RmaJDialog;

public class AdjustCellsLengthAction extends AbstractAction
{

    private CellsPanel _cellPanel;
    private CellLengthEditor _cellLengthEditor;

    public AdjustCellsLengthAction(CellsPanel cellsPanel)
    {
        super();
        _cellPanel = cellsPanel;        
        WqI18n i18n = WqI18n.create("Geo.Cells.Button.Edit");
        i18n.configureAction(this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The editor is created lazily and reused
        if (_cellLengthEditor == null )
        {
            // Parent is the panel's window, which this cast requires to be an RmaJDialog, or a
            // ClassCastException is thrown.
            _cellLengthEditor = new CellLengthEditor((RmaJDialog) SwingUtilities.getWindowAncestor(_cellPanel));
        }
        WqGeometry geo = _cellPanel.getGeometry();
        // Refilled on every click so a reused editor shows the panel's current geometry, not the
        // one from its last opening.
        _cellLengthEditor.fillForm(geo);
        _cellLengthEditor.setVisible(true);
        
        if (_cellLengthEditor.isCanceled())
        {
            return;
        }
        
    }

}
