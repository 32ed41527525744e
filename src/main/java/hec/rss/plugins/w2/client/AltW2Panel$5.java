/*
 * Panel that ignores enable requests while the owning panel's _controlFileTable has no selected
 * row (index -1). Disable requests, and enable requests made with a selection, pass to the
 * superclass.
 */
package hec.rss.plugins.w2.client;

import java.awt.LayoutManager;

import rma.swing.RmaJPanel;

class AltW2Panel$5 extends RmaJPanel {
    final AltW2Panel this$0;

    AltW2Panel$5(AltW2Panel panel, LayoutManager layoutManager) {
        super(layoutManager);
        this.this$0 = panel;
    }

    @Override
    public void setEnabled(boolean b) {
        if ((this.this$0._controlFileTable.getSelectedRow() == -1) && (b == true)) {
            return;
        }
        super.setEnabled(b);
    }
}
