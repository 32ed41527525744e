// Stand-in for the maker's UI library: tabbed pane.
package rma.swing;

import javax.swing.JTabbedPane;

public class RmaJTabbedPane extends JTabbedPane {
    public RmaJTabbedPane() {
    }

    public RmaJTabbedPane(int tabPlacement) {
        super(tabPlacement);
    }
}
