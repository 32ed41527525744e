/*
 * Focus listener that, each time the watched component loses focus, calls updateAvailableExes and
 * then updateDssTable on the owning panel.
 */
package hec.rss.plugins.w2.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AltW2Panel$19 extends FocusAdapter {
    private AltW2Panel this$0;

    AltW2Panel$19(AltW2Panel panel) {
        super();
        this.this$0 = panel;
    }

    @Override
    public void focusLost(FocusEvent e) {
        this.this$0.updateAvailableExes();
        this.this$0.updateDssTable();
    }
}
