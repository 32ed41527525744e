/*
 * Keeps the selected-plot tree's menu items, spin panel and remove button in step with what is
 * picked: nothing, a viewport, an axis, or any other node. Each change reads the tree's single
 * selection path and switches actions on or off by the class of its last component.
 */
package hec.rss.client;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Enables the plot tree's actions to match its current selection.
 */
class SelectPlotVariablesJDialog$5
  implements TreeSelectionListener
{
  private SelectPlotVariablesJDialog dialog;
  
  SelectPlotVariablesJDialog$5(SelectPlotVariablesJDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public void valueChanged(TreeSelectionEvent event)
  {
    TreePath selectionPath;
    // With nothing selected every action is switched off, and the method stops early.
    if ((selectionPath = dialog._selectedTree.getSelectionPath()) == null)
    {
      dialog._removeViewportMenuItem.setEnabled(false);
      dialog._addAxisMenuItem.setEnabled(false);
      dialog._removeAxisMenuItem.setEnabled(false);
      dialog._spinPanel.setEnabled(false);
      dialog._removeButton.setEnabled(false);
      return;
    }
    Object selected;
    if ((selected = selectionPath.getLastPathComponent()) instanceof SelectPlotVariablesJDialog$ViewportNode)
    {
      dialog._removeViewportMenuItem.setEnabled(true);
      dialog._addAxisMenuItem.setEnabled(true);
      dialog._removeAxisMenuItem.setEnabled(false);
      dialog._spinPanel.setEnabled(true);
      dialog._removeButton.setEnabled(false);
    }
    else if ((selected instanceof SelectPlotVariablesJDialog$AxisNode))
    {
      dialog._removeViewportMenuItem.setEnabled(false);
      dialog._addAxisMenuItem.setEnabled(false);
      dialog._removeAxisMenuItem.setEnabled(true);
      // An axis can be spun only past a sibling axis. A parent with 2 children gives true, and a
      // parent with 1 gives false.
      dialog._spinPanel.setEnabled(((SelectPlotVariablesJDialog$AxisNode)selected).getParent().getChildCount() > 1);
      dialog._removeButton.setEnabled(false);
    }
    else
    {
      // For other nodes only spinning and removal are set; the menu items keep the state the
      // previous selection gave them.
      dialog._spinPanel.setEnabled(false);
      dialog._removeButton.setEnabled(true);
    }
  }
}
