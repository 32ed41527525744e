package hec.rss.wq.client.boundarycondition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Collapses every node of the tree, then expands the root again.
 *
 */
class BoundaryConditionEditorPanel$CollapseAllActionListener implements ActionListener {

    private JTree tree;

    BoundaryConditionEditorPanel$CollapseAllActionListener(JTree tree) {
        this.tree = tree;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An empty model does nothing.
        Object root = tree.getModel().getRoot();
        if (root == null) {
            return;
        }

        TreePath branch = new TreePath(root);
        collapseRecursively(branch);
        // The root is expanded again so the top-level nodes stay visible.
        tree.expandPath(new TreePath(root));
    }

    /**
     * Depth first: every child is collapsed before its parent.
     */
    private void collapseRecursively(TreePath branch) {
        // get the tree model
        TreeModel treeModel = tree.getModel();

        // get the count of the children and collapse recursively
        int childCount = treeModel.getChildCount(branch.getLastPathComponent());

        // build the combined path, one element longer than the branch
        Object[] oldPath = branch.getPath();
        // Example: branch [root, A] gives [root, A, child]. Only the last slot changes for each
        // child.
        Object[] newPath = new Object[oldPath.length + 1];
        System.arraycopy(oldPath, 0, newPath, 0, oldPath.length);

        // collapse children (recursively)
        for (int i = 0; i < childCount; i++) {
            newPath[newPath.length - 1] = treeModel.getChild(branch.getLastPathComponent(), i);
            collapseRecursively(new TreePath(newPath));
        }

        // collapse branch / node we where on
        tree.collapsePath(branch);
    }
}
