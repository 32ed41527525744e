// Stand-in for the maker's UI library: popup menu.
package rma.swing;

import javax.swing.JPopupMenu;

public class RmaJPopupMenu extends JPopupMenu {
}
