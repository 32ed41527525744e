/*
 * Window listener that acts on a window-closing event only when the event's source is the dialog
 * held in owner, and otherwise ignores it.
 */
package hec.rss.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NewSystemOpSetJDialog$SymWindow extends WindowAdapter {
    private NewSystemOpSetJDialog owner = null;

    @Override
    public void windowClosing(WindowEvent event) {
        Object object = event.getSource();
        if (object == this.owner) {
            NewSystemOpSetJDialog dialog = this.owner;
            throw new NullPointerException();
        }
    }
}
