/*
 * Button that can only become enabled while the owning panel's modelSelected() returns true;
 * disable requests always pass through.
 */
package hec.rss.plugins.w2.client;

import javax.swing.JButton;

class AltW2Panel$12 extends JButton {
    final AltW2Panel this$0;

    AltW2Panel$12(AltW2Panel panel, String text) {
        super(text);
        this.this$0 = panel;
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b && this.this$0.modelSelected());
    }
}
