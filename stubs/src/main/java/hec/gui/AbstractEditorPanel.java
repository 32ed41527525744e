// Stand-in for the maker's UI library: one tab of an editor dialog, filled from and saved to a named object.
package hec.gui;

import java.awt.LayoutManager;
import java.awt.Window;
import java.util.Vector;

import javax.swing.SwingUtilities;

import hec.lang.NamedType;

public abstract class AbstractEditorPanel extends rma.swing.EnabledJPanel {
    /** The watershed's streams, for panels that show where an object lies on them. */
    protected hec.map.streamAlignment.StreamAlignmentIfc _alignment;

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

    public void setStreamAlignment(hec.map.streamAlignment.StreamAlignmentIfc alignment) {
        _alignment = alignment;
    }

    /** The tab title: the panel's name. */
    public String getTabname() {
        return getName();
    }

    /** The window holding the panel, or null. */
    public Window getParentWindow() {
        return SwingUtilities.getWindowAncestor(this);
    }

    /** Menus the editor shows while this panel is selected; none by default. */
    public Vector getPanelMenus() {
        return new Vector();
    }
}
