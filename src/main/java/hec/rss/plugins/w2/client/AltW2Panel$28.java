/*
 * Action listener that calls the owning panel's moveItem with true on every action event, ignoring
 * the event.
 */
package hec.rss.plugins.w2.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AltW2Panel$28 implements ActionListener {
    private AltW2Panel this$0;

    AltW2Panel$28(AltW2Panel panel) {
        this.this$0 = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.this$0.moveItem(true);
    }
}
