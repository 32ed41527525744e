// Stand-in for the maker's UI library: editor panel that saves its edits when it is left.
package rma.swing;

import java.awt.LayoutManager;

public abstract class AbstractJPanel extends EnabledJPanel {
    public AbstractJPanel() {
    }

    public AbstractJPanel(LayoutManager layout) {
        super(layout);
    }

    /** Copies the panel's fields into its object; false when they don't validate. */
    public abstract boolean savePanel();

    /** Called when the panel is left. */
    public abstract void deselectPanel();
}
