/*
 * Button whose enable requests take effect only while the owning panel's _controlFileTable has a
 * selected row. Otherwise the request is ignored and the state is kept, while disable requests
 * always apply.
 */
package hec.rss.plugins.w2.client;

import javax.swing.JButton;

class AltW2Panel$4 extends JButton {
    final AltW2Panel this$0;

    AltW2Panel$4(AltW2Panel panel, String text) {
        super(text);
        this.this$0 = panel;
    }

    @Override
    public void setEnabled(boolean b) {
        if (b) {
            if (this.this$0._controlFileTable.getSelectedRow() >= 0) {
                super.setEnabled(b);
            }
        }
        else {
            super.setEnabled(b);
        }
    }
}
