/*
 * A tree that always asks its scroll pane for a 150 by 200 pixel viewport, whatever its rows need,
 * and keeps the dialog that owns it.
 */
package hec.rss.client;

import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
 * JTree with a fixed preferred scrollable viewport size.
 */
class SelectPlotVariablesJDialog$1
  extends JTree
{
  final SelectPlotVariablesJDialog owner;
  
  SelectPlotVariablesJDialog$1(SelectPlotVariablesJDialog dialog, TreeNode root)
  {
    super(root);owner = dialog;
  }
  
  @Override
  public Dimension getPreferredScrollableViewportSize()
  {
    // The superclass result is reused only as an object, because both of its fields are
    // overwritten.
    Dimension size = super.getPreferredScrollableViewportSize();
    size.height = 200;
    size.width = 150;
    return size;
  }
}
