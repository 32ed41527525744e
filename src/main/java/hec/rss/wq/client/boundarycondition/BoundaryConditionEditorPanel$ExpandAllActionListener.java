package hec.rss.wq.client.boundarycondition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Expands every node below the root.
 */
class BoundaryConditionEditorPanel$ExpandAllActionListener implements ActionListener {

    private JTree tree;

    public BoundaryConditionEditorPanel$ExpandAllActionListener(JTree tree) {
        this.tree = tree;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object root = tree.getModel().getRoot();
        if (root == null) {
            return;
        }
        // An empty model does nothing.
        expandRecursively(new TreePath(root));
    }

    /**
     * Each parent is expanded before its children. The recursion depth equals the tree depth.
     */
    public void expandRecursively(TreePath branchToExpand) {
        // we must expand in order to traverse down the children
        // expand your self and top level
        tree.expandPath(branchToExpand);

        // get the tree model
        TreeModel treeModel = tree.getModel();

        // get the count of the children and expand recursively
        int childCount = treeModel.getChildCount(branchToExpand.getLastPathComponent());

        // call expand recursively on children
        // build the path, one element longer than the branch
        Object[] oldPath = branchToExpand.getPath();
        // Example: [root, A] gives [root, A, child]. Only the last slot changes for each child.
        Object[] newPath = new Object[oldPath.length + 1];
        System.arraycopy(oldPath, 0, newPath, 0, oldPath.length);
        for (int i = 0; i < childCount; i++) {
            newPath[newPath.length - 1] = treeModel.getChild(branchToExpand.getLastPathComponent(), i);
            expandRecursively(new TreePath(newPath));
        }
    }
}
