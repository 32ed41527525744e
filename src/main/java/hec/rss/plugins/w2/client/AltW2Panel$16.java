/*
 * Button whose enable request takes effect only when the owning panel's _dssMapTable has a
 * selected row; otherwise it is turned off. A disable request passes through unchanged.
 */
package hec.rss.plugins.w2.client;

import javax.swing.JButton;

class AltW2Panel$16 extends JButton {
    final AltW2Panel this$0;

    AltW2Panel$16(AltW2Panel panel, String text) {
        super(text);
        this.this$0 = panel;
    }

    @Override
    public void setEnabled(boolean b) {
        if(b) {
            int selectedRow = this.this$0._dssMapTable.getSelectedRow();
            super.setEnabled(selectedRow >= 0);
        }
        else {
            super.setEnabled(b);
        }
    }
}
