// Stand-in for the maker's UI library: sets the program's Swing look and feel (the system's).
package hec.client;

import javax.swing.UIManager;

public class LookAndFeel {
    private LookAndFeel() {
    }

    /** Uses the system look and feel (keeping the current one when that fails). */
    public static void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ReflectiveOperationException | javax.swing.UnsupportedLookAndFeelException e) {
            // the default look and feel stays
        }
    }
}
