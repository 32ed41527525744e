/*
 * Turns the Add button on or off as the selection in the tree of available variables changes.
 */
package hec.rss.client;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Enables the add button when a variable is selected in the available tree.
 */
class SelectPlotVariablesJDialog$6
  implements TreeSelectionListener
{
  private SelectPlotVariablesJDialog dialog;
  SelectPlotVariablesJDialog$6(SelectPlotVariablesJDialog dialog){
    this.dialog=dialog;
  }
  
  @Override
  public void valueChanged(TreeSelectionEvent event)
  {
    TreePath selectionPath;
    // An empty selection disables adding and a variable node enables it. Any other node leaves the
    // button as it was.
    if ((selectionPath = dialog._availableTree.getSelectionPath()) == null)
    {
      dialog._addButton.setEnabled(false);
      return;
    }
    Object selected;
    if ((selected = selectionPath.getLastPathComponent()) instanceof SelectPlotVariablesJDialog$VariableNode) {
      dialog._addButton.setEnabled(true);
    }
  }
}
