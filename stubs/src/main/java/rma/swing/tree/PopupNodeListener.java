// Stand-in for the maker's UI library: shows the popup menu of the tree node right-clicked.
package rma.swing.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class PopupNodeListener extends MouseAdapter {
    private final JTree _tree;

    public PopupNodeListener(JTree tree) {
        _tree = tree;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        maybeShow(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShow(e);
    }

    private void maybeShow(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
        if (path == null || !(path.getLastPathComponent() instanceof PopupTreeNode)) {
            return;
        }
        _tree.setSelectionPath(path);
        JPopupMenu menu = ((PopupTreeNode) path.getLastPathComponent()).getPopupMenu();
        if (menu != null) {
            menu.show(_tree, e.getX(), e.getY());
        }
    }
}
