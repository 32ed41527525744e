package hec.rss.wq.ui;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

/**
 * Vetoes collapsing a tree's root, so its first level always stays visible.
 */
public class PreventRootNodeFromCollapseListener implements TreeWillExpandListener {

    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // Only the root path has no parent.
        if (event.getPath().getParentPath() == null) {
            throw new ExpandVetoException(event);
        }
    }
}
