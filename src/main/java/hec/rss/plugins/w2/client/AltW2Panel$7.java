/*
 * File chooser field that can only become enabled while the owning panel's modelSelected() returns
 * true; disable requests always pass through.
 */
package hec.rss.plugins.w2.client;

import mil.army.usace.hec.rmi.client.RmiFileChooserField;

class AltW2Panel$7 extends RmiFileChooserField {
    final AltW2Panel this$0;

    AltW2Panel$7(AltW2Panel panel) {
        super();
        this.this$0 = panel;
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b && this.this$0.modelSelected());
    }
}
