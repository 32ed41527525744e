/*
 * Selection listener for the control file table. It acts only once the selection stops adjusting,
 * then commits any pending cell edit before running controlFileTableSelectedAction.
 */
package hec.rss.plugins.w2.client;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AltW2Panel$22 implements ListSelectionListener {
    private AltW2Panel this$0;

    AltW2Panel$22(AltW2Panel panel) {
        this.this$0 = panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if(!e.getValueIsAdjusting()) {
            this.this$0._controlFileTable.commitEdit(true);
            this.this$0.controlFileTableSelectedAction();
        }
    }
}
