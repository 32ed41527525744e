/*
 * Table whose first column holds W2Model objects. It sizes its viewport to three rows, locks
 * column 0 against editing while every other column returns editable, and shows the hovered row's
 * control filename as the tooltip.
 */
package hec.rss.plugins.w2.client;

import hec.rss.plugins.w2.model.W2Model;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import rma.swing.RmaJTable;

class AltW2Panel$1 extends RmaJTable {
    final AltW2Panel this$0;

    AltW2Panel$1(AltW2Panel panel, Component component, Object[] headers) {
        super(component, headers);
        this.this$0 = panel;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        Dimension size = super.getPreferredScrollableViewportSize();
        // Height is always three row heights, so a 16-pixel row gives a 48-pixel viewport; width
        // is left as the superclass computes it.
        size.height = super.getRowHeight() * 3;
        return size;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        switch (column) {
            case 0:
                return false;
            default:
                return true;
        }
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int row = this.rowAtPoint(e.getPoint());
        if(row >= 0) {
            // The cast treats every column-0 value as a W2Model; rowAtPoint gives -1 outside any
            // row, which falls through to the default tooltip.
            W2Model model = (W2Model)this.getValueAt(row, 0);
            return model.getControlFilename();
        }
        return super.getToolTipText(e);
    }
}
