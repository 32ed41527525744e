// Stand-in for the maker's UI library: panel whose enabled state is passed on to all its children.
package rma.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

public class EnabledJPanel extends RmaJPanel {
    public EnabledJPanel() {
    }

    public EnabledJPanel(LayoutManager layout) {
        super(layout);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setChildrenEnabled(this, enabled);
    }

    private static void setChildrenEnabled(Container c, boolean enabled) {
        for (Component child : c.getComponents()) {
            child.setEnabled(enabled);
            if (child instanceof Container && !(child instanceof EnabledJPanel)) {
                setChildrenEnabled((Container) child, enabled);
            }
        }
    }
}
