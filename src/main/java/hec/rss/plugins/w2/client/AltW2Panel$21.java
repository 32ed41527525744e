/*
 * File selection listener that, for each selection event, calls updateAvailableExes and then
 * updateDssTable on the owning panel, the same sequence the focus-loss listener runs.
 */
package hec.rss.plugins.w2.client;

import hec.event.FileSelectedEvent;
import hec.event.FileSelectedListener;

class AltW2Panel$21 implements FileSelectedListener {
    private AltW2Panel this$0;

    AltW2Panel$21(AltW2Panel panel) {
        this.this$0 = panel;
    }

    public void fileSelected(FileSelectedEvent evt) {
        this.this$0.updateAvailableExes();
        this.this$0.updateDssTable();
    }
}
