/*
 * Action listener that forwards every action event to the owning panel's addButtonAction, without
 * inspecting the event.
 */
package hec.rss.plugins.w2.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AltW2Panel$24 implements ActionListener {
    private AltW2Panel this$0;

    AltW2Panel$24(AltW2Panel panel) {
        this.this$0 = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.this$0.addButtonAction();
    }
}
