/*
 * List selection listener that calls the owning panel's dssTableSelectedAction on every selection
 * event, including events still marked as adjusting.
 */
package hec.rss.plugins.w2.client;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AltW2Panel$18 implements ListSelectionListener {
    private AltW2Panel this$0;

    AltW2Panel$18(AltW2Panel panel) {
        this.this$0 = panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        this.this$0.dssTableSelectedAction();
    }
}
