/*
 * Checks that disabling the geometry cells panel also disables every control nested in it, after
 * the panel's unselected spacing option has been picked.
 */
package hec.rss.wq.client.geometry;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

class CellsPanelTest {

    /**
     * Recurses through every descendant and returns true at the first enabled one; a child
     * container is checked itself before its children.
     */
    private static boolean anyEnabled(Container c) {
        for (Component child : c.getComponents()) {
            if (child.isEnabled() || child instanceof Container && anyEnabled((Container) child)) {
                return true;
            }
        }
        return false;
    }

    /** A panel disabled while adjusted spacing is chosen, as when its cross sections are missing. */
    @Test
    void disabledPanelInAdjustModeHasNoControlEnabled() throws Exception {
        EventQueue.invokeAndWait(() -> {
            CellsPanel panel = new CellsPanel(null);
            // Clicks each radio button in the panel's first child that isn't selected, moving the
            // choice off the one selected at construction.
            for (Component c : ((Container) panel.getComponent(0)).getComponents()) {
                if (c instanceof JRadioButton && !((JRadioButton) c).isSelected()) {
                    ((JRadioButton) c).doClick();
                }
            }
            panel.setEnabled(false);
            assertFalse(anyEnabled(panel));
        });
    }
}
