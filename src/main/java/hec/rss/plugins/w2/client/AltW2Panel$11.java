/*
 * Check box that can only become enabled while the owning panel's modelSelected() returns true; a
 * disable request always passes through.
 */
package hec.rss.plugins.w2.client;

import rma.swing.RmaJCheckBox;

class AltW2Panel$11 extends RmaJCheckBox {
    final AltW2Panel this$0;

    AltW2Panel$11(AltW2Panel panel, String text) {
        super(text);
        this.this$0 = panel;
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b && this.this$0.modelSelected());
    }
}
