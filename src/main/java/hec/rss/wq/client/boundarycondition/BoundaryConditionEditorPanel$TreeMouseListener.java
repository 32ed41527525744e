package hec.rss.wq.client.boundarycondition;

import hec.rss.wq.util.WqI18n;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/** tree listener - shows the right click context menus of the boundary condition tree. */
class BoundaryConditionEditorPanel$TreeMouseListener implements MouseListener {

    /**
     * treeMenu is for the root node; copyMenu is for junction nodes in the location view.
     */
    private JPopupMenu treeMenu;
    private JPopupMenu copyMenu;
    private BoundaryConditionEditorPanel editorPanel;

    /**
     * The menu actions are bound to the JTree that panel._treeView holds at construction time.
     */
    public BoundaryConditionEditorPanel$TreeMouseListener(BoundaryConditionEditorPanel panel) {
        this.editorPanel = panel;
        // tree menu adds context menu to expand and collapse tree
        treeMenu = new JPopupMenu();
        JMenuItem collapseAllMI = new JMenuItem(WqI18n.create("BC.BoundaryConditionsEditor.Menu.CollapseAll").getText());
        collapseAllMI.addActionListener(new BoundaryConditionEditorPanel$CollapseAllActionListener(panel._treeView.getTree()));
        JMenuItem expandAllMI = new JMenuItem(WqI18n.create("BC.BoundaryConditionsEditor.Menu.ExpandAll").getText());
        expandAllMI.addActionListener(new BoundaryConditionEditorPanel$ExpandAllActionListener(panel._treeView.getTree()));

        treeMenu.add(collapseAllMI);
        treeMenu.add(expandAllMI);

        copyMenu = new JPopupMenu();
        // Replaces the panel's _copyFromMI with this listener's item.
        panel._copyFromMI = new JMenuItem(WqI18n.create("BC.BoundaryConditionsEditor.Menu.CopyFrom").getText());
        panel._copyFromMI.addActionListener(new BoundaryConditionEditorPanel$CopyFromActionListener(panel, panel._treeView.getTree()));
        copyMenu.add(panel._copyFromMI);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent ev) {
        // A right press first selects the row under the cursor, so the popup and the copy action
        // act on that node.
        if (SwingUtilities.isRightMouseButton(ev)) {
            // keep track of tree row selected.
            int row = editorPanel._treeView.getTree().getRowForLocation(ev.getX(), ev.getY());
            TreePath path = editorPanel._treeView.getTree().getPathForLocation(ev.getX(), ev.getY());
            // A press on empty space gives a null path, which clears the selection.
            editorPanel._treeView.getTree().setSelectionPath(path);
            if (row >= 0) {
                editorPanel._treeView.getTree().setSelectionRow(row);
            }
        }
        if (ev.isPopupTrigger()) {
            mouseReleased(ev);
        }
    }

    @Override
    public void mouseReleased(MouseEvent ev) {
        // Menus are shown only when the event is the popup trigger. A release outside any row
        // shows nothing.
        if (ev.isPopupTrigger()) {
            // get selected path (row)
            TreePath path = editorPanel._treeView.getTree().getPathForLocation(ev.getX(), ev.getY());
            if (path == null) {
                return;
            }

            // Only the root (path count 1) gets expand/collapse. Deeper nodes get the copy menu,
            // and only for junctions in the location view.
            if (path.getPathCount() == 1) {
                treeMenu.show((Component) ev.getSource(), ev.getX(), ev.getY());
            } else {
                if (editorPanel._locationViewRadio.isSelected() == false) {
                    // nothing for constituent view
                } else {
                    // if this is a JunctionDataSource turn on/off the copy from button based on whether or not it can be copied from (does it have a boundary)
                    Object selectedNode = path.getLastPathComponent();
                    if (selectedNode instanceof JunctionDataSource) {
                        JunctionDataSource jds = (JunctionDataSource) selectedNode;
                        // each tree has its own listener: the item set below is this menu's
                        editorPanel._copyFromMI = (JMenuItem) copyMenu.getComponent(0);
                        // Junctions that are not from a boundary still show the menu, with the
                        // item disabled and a tooltip.
                        if (!jds.isFromBoundary()) {
                            editorPanel._copyFromMI.setEnabled(false);
                            editorPanel._copyFromMI.setToolTipText(WqI18n.create("BC.BoundaryConditionsEditor.Menu.CopyFrom").getToolTipText());
                        } else {
                            editorPanel._copyFromMI.setEnabled(true);
                            editorPanel._copyFromMI.setToolTipText("");
                        }
                        copyMenu.show((Component) ev.getSource(), ev.getX(), ev.getY());
                    }
                    // not a JunctionDataSource, so no copy menu is shown
                }
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
