/*
 * Combo box of Identifier items whose tooltip shows the selected item's path. It can only become
 * enabled while the owning panel's modelSelected() returns true.
 */
package hec.rss.plugins.w2.client;

import hec.io.Identifier;

import java.awt.event.MouseEvent;

import rma.swing.RmaJComboBox;

class AltW2Panel$10 extends RmaJComboBox {
    final AltW2Panel this$0;

    AltW2Panel$10(AltW2Panel panel) {
        super();
        this.this$0 = panel;
    }

    /**
     * Returns null when nothing is selected, so no tooltip appears.
     */
    public String getToolTipText(MouseEvent e) {
        Identifier id = (Identifier)this.getSelectedItem();
        if(id != null) {
            return id.getPath();
        }
        else {
            return null;
        }
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b && this.this$0.modelSelected());
    }
}
