// Stand-in for the maker's UI library: one tab of an editor dialog, filled from and saved to a named object.
package hec.gui;

import java.awt.LayoutManager;
import java.util.Vector;

import hec.lang.NamedType;

public abstract class AbstractEditorPanel extends rma.swing.EnabledJPanel {
    public AbstractEditorPanel() {
    }

    public AbstractEditorPanel(LayoutManager layout) {
        super(layout);
    }

    /** Shows the object's values; the base panel shows nothing. */
    public void fillPanel(NamedType object) {
    }

    /** Writes the panel's values into the object; true when they were valid. */
    public boolean savePanel(NamedType object) {
        setModified(false);
        return true;
    }

    public boolean savePanel() {
        setModified(false);
        return true;
    }

    /** The tab title: the panel's name. */
    public String getTabname() {
        return getName();
    }

    /** Menus the editor shows while this panel is selected; none by default. */
    public Vector getPanelMenus() {
        return new Vector();
    }
}
