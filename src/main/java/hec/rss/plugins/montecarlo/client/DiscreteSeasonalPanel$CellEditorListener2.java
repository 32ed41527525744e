/*
 * Reruns the panel's probability calculation whenever a table cell edit is committed; canceled
 * edits do nothing.
 */
package hec.rss.plugins.montecarlo.client;

import java.awt.Component;
import java.awt.Point;

import javax.swing.DefaultCellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.table.RmaCellEditor;

class DiscreteSeasonalPanel$CellEditorListener2 implements CellEditorListener {

	private DiscreteSeasonalPanel panel;
	
	DiscreteSeasonalPanel$CellEditorListener2(DiscreteSeasonalPanel panel) {
		this.panel = panel;
	}
		

	/**
	 * Only RmaCellEditor and DefaultCellEditor sources are handled; any other editor type is
	 * printed and ignored, as is an editor with no component.
	 */
	public void editingStopped(javax.swing.event.ChangeEvent e) {
		Object src = e.getSource();
		Component cellEditorComp = null;
        if (src instanceof RmaCellEditor) {
    		RmaCellEditor editor = (RmaCellEditor) src;
    		cellEditorComp = editor.getComponent();
        }
        else if (src instanceof DefaultCellEditor) {
        	DefaultCellEditor editor = (DefaultCellEditor) src;
        	cellEditorComp =   editor.getComponent();
        }else   {
        	System.out.println("editor is a " + src.getClass());
        	return;
        }
         
		if (cellEditorComp==null) return;
		
		Point p = cellEditorComp.getLocation();
        // columnAtPoint gives -1 when the editor's location lies outside every column, and then
        // the recalculation is skipped.
        int col = panel.getTimeSeriesTable().columnAtPoint(p);

        if (col >= 0)
        	panel.computeProbablities();

	}
	
	public void editingCanceled(ChangeEvent e) {}

}
