package hec.rss.wq.client.boundarycondition;

import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.SelectionEvent;
import hec.rss.wq.ui.View;
import hec.rss.wq.util.WqI18n;

import javax.swing.tree.TreePath;

/**
 * Keeps the header combo and the separator label in step with the tree selection.
 */
class BoundaryConditionEditorPanel$ViewSelectionListener implements View.SelectionListener {

    private BoundaryConditionEditorPanel panel;

    BoundaryConditionEditorPanel$ViewSelectionListener(BoundaryConditionEditorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(SelectionEvent ev) {
        TreePath path = panel._treeView.getTree().getSelectionPath();
        int pathCount = path.getPathCount();

        // all this code is for setting the header message and header label above the data
        // boolean to determine what view tab we are looking at
        boolean _locationViewTab = panel._locationViewRadio.isSelected();
        if (_locationViewTab) {
            // The last component is the clicked node.
            Object selectedNode = path.getPathComponent(pathCount - 1);
            if (selectedNode == null) {
                return;
            }
            // keep the selector panel's action listener from reacting while the combo box is synchronized
            panel._ignoreTreeSelectorEvents = true;
            if (selectedNode instanceof JunctionDataSource) {
                panel._treeSelectorPanel.getComboBox().setSelectedItem(selectedNode);
            } else if (selectedNode instanceof JunctionConstituentDataSource) {
                // A boundary condition node under a junction shows its parent junction in the
                // combo.
                Object nextTolastNode = path.getPathComponent(pathCount - 2);
                if (nextTolastNode instanceof JunctionDataSource) {
                    panel._treeSelectorPanel.getComboBox().setSelectedItem(nextTolastNode);
                }
            }
            panel._ignoreTreeSelectorEvents = false;
            // hide the header separator for junction and boundary condition nodes
            if (selectedNode instanceof JunctionDataSource ||
                selectedNode instanceof BoundaryConditionDataSource
            ) {
                panel._titledSeperator.setVisible(false);
                panel._titledSeperatorLabel.setVisible(false);
            } else {
                panel._titledSeperator.setVisible(true);
                panel._titledSeperatorLabel.setVisible(true);
            }
            if (panel._titledSeperatorLabel.isVisible()) {
                // last path is always the node that was clicked
                DataSource ds = (DataSource) path.getLastPathComponent();
                panel._titledSeperatorLabel.setText(WqI18n.create("BC.BoundaryConditionsEditor.ViewPanel.Seperator.Label.Constituent").getText() + ds.getName());
            }
            // Keeps the direction baseline current when the selection comes from the tree.
            panel._treeSelectorIndex = panel._treeSelectorPanel.getComboBox().getSelectedIndex();
        } else {
            // Path depth 3 shows the separator, and depths up to 2 hide it. Deeper paths keep the
            // previous visibility.
            switch (pathCount) {
                case 3: // show title separator ( junction (path 0), constituent (path 1), and junction/BC (path 2))
                    panel._titledSeperator.setVisible(true);
                    panel._titledSeperatorLabel.setVisible(true);
                    break;
                case 0:
                case 1:
                case 2:
                    panel._titledSeperator.setVisible(false);
                    panel._titledSeperatorLabel.setVisible(false);
                    break;
                default:
                    break;
            }
            if (panel._titledSeperatorLabel.isVisible()) {
                // last path is always the node that was clicked
                DataSource ds = (DataSource) path.getLastPathComponent();
                panel._titledSeperatorLabel.setText(WqI18n.create("BC.BoundaryConditionsEditor.ViewPanel.Seperator.Label.Junction").getText() + ds.getName());
            }

            // With only the root selected, the combo is left as it is.
            if (path.getPathCount() < 2) {
                return;
            }

            // In this view index 1 is the constituent node.
            DataSource ds = (DataSource) path.getPathComponent(1);

            // keep the selector panel's action listener from reacting while the combo box is synchronized
            panel._ignoreTreeSelectorEvents = true;
            // finally clears the flag even if the combo throws.
            try {
                panel._treeSelectorPanel.getComboBox().setSelectedItem(ds);
            } finally {
                panel._ignoreTreeSelectorEvents = false;
            }
        }
    }
}
