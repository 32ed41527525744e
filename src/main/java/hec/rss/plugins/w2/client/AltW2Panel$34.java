/*
 * Action listener that defers saveToBaseAction by posting a runnable to the AWT event queue. The
 * save then runs after the current event and any events already queued.
 */
package hec.rss.plugins.w2.client;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AltW2Panel$34 implements ActionListener {
    final AltW2Panel this$0;

    AltW2Panel$34(AltW2Panel panel) {
        this.this$0 = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Runnable runner = new AltW2Panel$34$1(this);
        EventQueue.invokeLater(runner);
    }
}
