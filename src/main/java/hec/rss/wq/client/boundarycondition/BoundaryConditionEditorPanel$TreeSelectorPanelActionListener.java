package hec.rss.wq.client.boundarycondition;

import hec.rss.wq.ui.DataSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Moves the tree selection to follow the header combo, in whichever view is active.
 */
class BoundaryConditionEditorPanel$TreeSelectorPanelActionListener implements ActionListener {

    private BoundaryConditionEditorPanel panel;

    BoundaryConditionEditorPanel$TreeSelectorPanelActionListener(BoundaryConditionEditorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // ViewSelectionListener sets this flag while it pushes the tree selection into the combo,
        // so the two do not drive each other.
        if (panel._ignoreTreeSelectorEvents) {
            return;
        }

        JTree tree = panel._treeView.getTree();

        // Constituent View Panel: locate and select constituent node
        if (!panel._locationViewRadio.isSelected()) {
            // get selected constituent node
            ConstituentDataSource constituent = (ConstituentDataSource) panel._treeSelectorPanel.getComboBox().getSelectedItem();
            // the tree selection is a path, so traverse it and copy the names of nodes into a string list
            TreePath branchPath = panel._treeView.getTree().getSelectionPath();
            // In the constituent view the path is root, constituent, then deeper nodes. Replacing
            // index 1 keeps the same deeper names under the newly chosen constituent. Example:
            // [root, A, J3] with B chosen becomes [root, B, J3].
            List<String> branchNodes = new ArrayList<>();
            Object[] pathComponents = branchPath != null ? branchPath.getPath() : new Object[] {tree.getModel().getRoot(), constituent};
            for (Object pathComponent : pathComponents) {
                branchNodes.add(((DataSource) pathComponent).getName());
            }
            // replace the old constituent name in the branch with the new selected constituent, which should be at index 1
            if (branchNodes.size() >= 2)
                branchNodes.set(1, constituent.getName());

            // rebuild the branch to the new constituent using the junction name and constituent name
            List<Object> branch = new ArrayList<>();
            // The root is added directly, so matching starts at name index 1. The path stops at
            // the first name not found under the new constituent.
            Object root = tree.getModel().getRoot();
            branch.add(root);
            buildPath(branch, tree.getModel(), root, branchNodes, 1);
            TreePath newBranch = new TreePath(branch.toArray());
            tree.setSelectionPath(newBranch);
            tree.scrollPathToVisible(newBranch);
        }

        // Location View Panel: locate and select new junction in the tree
        if (panel._locationViewRadio.isSelected()) {
            // figure out if the combo box is moving up the list or moving down the list
            boolean switchingboundaries = false;
            // An equal index counts as moving up.
            if (panel._treeSelectorPanel.getComboBox().getSelectedIndex() > panel._treeSelectorIndex) {
                switchingboundaries = true;
            }
            // bool test for JunctionConstituentDataSource
            boolean isJunctionConstituent = false;
            TreePath path = tree.getSelectionPath();
            Object lastNode = path != null ? path.getLastPathComponent() : null;
            if (lastNode instanceof JunctionConstituentDataSource) {
                isJunctionConstituent = true;
            }
            // move through the combo box in the current direction until a junction with a boundary is found, or you can't go any further
            JunctionDataSource newNodeForTree = (JunctionDataSource) panel._treeSelectorPanel.getComboBox().getSelectedItem();
            // With a boundary condition node selected, junctions without a boundary are skipped in
            // the current direction. Example: moving from 2 to 3 when 3 and 4 have none lands on
            // 5. Reaching the end of the list returns with the tree unchanged. Moving up from 0
            // goes to 1.
            if (isJunctionConstituent) {
                while (!newNodeForTree.isFromBoundary()) {
                    int parentIndex = panel._treeSelectorPanel.getComboBox().getSelectedIndex();
                    if (switchingboundaries) {
                        if ((parentIndex + 1) < panel._treeSelectorPanel.getComboBox().getItemCount()) {
                            panel._treeSelectorPanel.getComboBox().setSelectedIndex(parentIndex + 1);
                            newNodeForTree = (JunctionDataSource) panel._treeSelectorPanel.getComboBox().getSelectedItem();
                        } else {
                            return;
                        }
                    } else {
                        if ((parentIndex - 1) >= 0) {
                            panel._treeSelectorPanel.getComboBox().setSelectedIndex(parentIndex - 1);
                            newNodeForTree = (JunctionDataSource) panel._treeSelectorPanel.getComboBox().getSelectedItem();
                        } else if (parentIndex == 0) {
                            switchingboundaries = true;
                            panel._treeSelectorPanel.getComboBox().setSelectedIndex(1);
                            newNodeForTree = (JunctionDataSource) panel._treeSelectorPanel.getComboBox().getSelectedItem();
                        } else {
                            return;
                        }
                    }
                }
            }

            // Get root node of the tree and try to make the selected junction the parent node
            List<DataSource> jdsPath = new ArrayList<>();
            LocationViewTreeModel treeModel = (LocationViewTreeModel) (tree.getModel());
            // Searched from each top junction through the children map. jdsPath ends up running
            // from the top junction down to the chosen node.
            List<JunctionDataSource> roots = treeModel.getJunctionDataSources();

            // build a list of data sources that leads from a top junction to the selected junction
            for (DataSource root : roots) {
                if (findPathTo(root, newNodeForTree, jdsPath)) {
                    break;
                }
            }

            // now build a tree path that will select the child junction
            List<Object> branch = new ArrayList<>();
            branch.add(panel._treeView.getTree().getModel().getRoot());
            for (DataSource p : jdsPath) {
                branch.add(p);
            }

            // finally try to go into the node that was selected on the previous node change (which contains list of combo box constituents)
            if (isJunctionConstituent) {
                // Reselects the child with the same constituent name under the new junction.
                // Without one, the junction itself is selected.
                String name = ((JunctionConstituentDataSource) lastNode).getName();
                DataSource parent = jdsPath.get(jdsPath.size() - 1);

                // now find selected constituent and go all the way to the leaf node (ds)
                JunctionConstituentDataSource childDs2 = null;
                int childCount = panel._treeView.getTree().getModel().getChildCount(parent);
                for (int i = 0; i < childCount; i++) {
                    Object child = panel._treeView.getTree().getModel().getChild(parent, i);
                    if (child instanceof JunctionConstituentDataSource) {
                        JunctionConstituentDataSource childDs = (JunctionConstituentDataSource) child;
                        if (name.equals(childDs.getName())) {
                            childDs2 = childDs;
                            break;
                        }
                    }
                }
                if (childDs2 != null) {
                    branch.add(childDs2);
                }
            }
            // now finally select the node in the tree
            TreePath newBranch = new TreePath(branch.toArray());
            tree.setSelectionPath(newBranch);
            tree.scrollPathToVisible(newBranch);
            // Stored as the baseline for the next direction check.
            panel._treeSelectorIndex = panel._treeSelectorPanel.getComboBox().getSelectedIndex();
        }
    }


    /**
     * On success, jdsPath holds the nodes from root down to selectedNode, prepended as the
     * recursion unwinds. Example: A→B→C with target C gives [A, B, C]. On failure nothing is
     * added.
     */
    private Boolean findPathTo(DataSource root, DataSource selectedNode, List<DataSource> jdsPath) {
        if (root == null) {
            return Boolean.FALSE;
        }

        if (Objects.equals(root, selectedNode)) {
            jdsPath.add(root);
            return Boolean.TRUE;
        }

        List<? extends DataSource> children = getChildSources(root);
        for (DataSource child : children) {
            if (findPathTo(child, selectedNode, jdsPath)) {
                jdsPath.add(0, root);
                return Boolean.TRUE;
            }
        }

        return Boolean.FALSE;
    }

    /**
     * Nodes missing from the children map are treated as leaves.
     */
    private List<? extends DataSource> getChildSources(DataSource node) {
        LocationViewTreeModel treeModel = (LocationViewTreeModel) (panel._treeView.getTree().getModel());
        Map<DataSource, List<? extends DataSource>> childrenMap = treeModel.getChildrenMap();

        if (childrenMap.containsKey(node)) {
            return childrenMap.get(node);
        }

        return new ArrayList<>();
    }

    // take a list of strings and traverse a tree using these words 
    private void buildPath(List branch, TreeModel model, Object root, List<String> words, int wordCount) {
        // Follows words from index wordCount by exact child name, taking the first match at each
        // level. Stops at the first level without a match, leaving the longest matched prefix in
        // branch.
        if (wordCount >= words.size()) {
            return;
        }

        int numChildren = model.getChildCount(root);
        for (int i = 0; i < numChildren; i++) {
            DataSource child = (DataSource) model.getChild(root, i);

            if (child.getName().equals(words.get(wordCount))) {
                branch.add(child);
                buildPath(branch, model, child, words, wordCount + 1);
                return;
            }
        }
    }
}
