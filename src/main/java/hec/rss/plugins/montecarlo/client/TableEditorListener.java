/*
 * Ties edits in the discrete panel's table to its probability column: when a cell editor stops,
 * the listener finds the column under the editor component and has the panel recompute
 * probabilities from the weights.
 */
package hec.rss.plugins.montecarlo.client;

import hec.rss.client.AbstractTimeSeriesPanel;

import java.awt.Component;
import java.awt.Point;

import javax.swing.DefaultCellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.table.RmaCellEditor;

/**
 * Recomputes the probabilities of the discrete panel when a cell edit stops.
 */
class TableEditorListener implements CellEditorListener {
    private DiscreteConstantPanel _panel;


    
    TableEditorListener(DiscreteConstantPanel panel) {
        _panel =panel;        
    }
    
    
    /**
     * Handles RmaCellEditor and DefaultCellEditor sources; any other editor type is printed to
     * standard output and ignored. A negative column means the editor component lies outside the
     * table's columns, so nothing is recomputed, while any valid column triggers the recompute,
     * not just the weight column.
     */
    public void editingStopped(ChangeEvent e) {
        
        
        Component c;
        Object src = e.getSource();
        if (src instanceof RmaCellEditor) {
            RmaCellEditor ed = (RmaCellEditor)src;
            c = ed.getComponent();
        } 
        else if (src instanceof DefaultCellEditor) {
            DefaultCellEditor ed = (DefaultCellEditor)src;
            c = ed.getComponent();
        } else {
            System.out.println("editor is a " + src.getClass());
            return;
        }
        if (c == null) {
            return;
        }
        Point p = c.getLocation();
        int col = ((AbstractTimeSeriesPanel)this._panel).getTimeSeriesTable().columnAtPoint(p);
        if (col <0) {
            return;
        }
       this._panel.computeProbablities();
        
                
    }
    
    
    /**
     * A cancelled edit leaves the weights as they were, so the probabilities are not recomputed.
     */
    public void editingCanceled(ChangeEvent e) {
    }
    
}
