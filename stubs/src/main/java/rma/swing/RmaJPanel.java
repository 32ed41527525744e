// Stand-in for the maker's UI library: panel that keeps a modified flag and passes it up to its window.
package rma.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import rma.lang.Modifiable;

public class RmaJPanel extends JPanel implements Modifiable {
    private boolean _modified;
    private boolean _ignoreModifiedEvents;
    private boolean _forwardModifiedEvents = true;

    public RmaJPanel() {
    }

    public RmaJPanel(LayoutManager layout) {
        super(layout);
    }

    public boolean isModified() {
        return _modified;
    }

    /** Sets the flag; a change to modified is passed on to the enclosing panel or window. */
    public void setModified(boolean modified) {
        if (modified && _ignoreModifiedEvents) {
            return;
        }
        _modified = modified;
        if (modified && _forwardModifiedEvents) {
            forwardModified(getParent());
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

    /** Keeps the panel's edits; here that leaves it unmodified. */
    public void save() {
        setModified(false);
    }

    /** Marks the nearest modified-aware container at or above c. */
    static void forwardModified(Component c) {
        for (Container p = c instanceof Container ? (Container) c : null; p != null; p = p.getParent()) {
            if (p instanceof RmaJPanel || p instanceof EnabledJPanel) {
                ((Modifiable) p).setModified(true);
                return;
            }
            if (p instanceof RmaJDialog) {
                ((RmaJDialog) p).setModified(true);
                return;
            }
            if (p instanceof RmaJFrame) {
                ((RmaJFrame) p).setModified(true);
                return;
            }
        }
    }
}
