// Stand-in for the maker's UI library: window helpers.
package rma.swing;

import java.awt.Frame;
import java.awt.Window;

public class WindowUtilities {
    private WindowUtilities() {
    }

    /** Shows the window on top, restoring it when it is iconified. */
    public static void toFront(Window w) {
        if (w == null) {
            return;
        }
        if (w instanceof Frame && (((Frame) w).getExtendedState() & Frame.ICONIFIED) != 0) {
            ((Frame) w).setExtendedState(((Frame) w).getExtendedState() & ~Frame.ICONIFIED);
        }
        if (!w.isVisible()) {
            w.setVisible(true);
        }
        w.toFront();
        w.requestFocus();
    }
}
