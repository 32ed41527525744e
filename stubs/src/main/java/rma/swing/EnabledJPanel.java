// Stand-in for the maker's UI library: panel whose enabled state is passed on to all its children; it keeps a modified flag and passes it up to its window.
package rma.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import rma.lang.Modifiable;

public class EnabledJPanel extends JPanel implements Modifiable {
    protected boolean _modified;
    private boolean _ignoreModifiedEvents;
    private boolean _forwardModifiedEvents = true;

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

    @Override
    public boolean isModified() {
        return _modified;
    }

    /** Sets the flag; a change to modified is passed on to the enclosing panel or window. */
    @Override
    public void setModified(boolean modified) {
        if (modified && _ignoreModifiedEvents) {
            return;
        }
        _modified = modified;
        if (modified && _forwardModifiedEvents) {
            RmaJPanel.forwardModified(getParent());
        }
    }

    public void setIgnoreModifiedEvents(boolean ignore) {
        _ignoreModifiedEvents = ignore;
    }

    public boolean isIgnoreModifiedEvents() {
        return _ignoreModifiedEvents;
    }

    public void setFowardModifiedEvents(boolean forward) {
        _forwardModifiedEvents = forward;
    }

    public boolean forwardModifiedEvents() {
        return _forwardModifiedEvents;
    }
}
