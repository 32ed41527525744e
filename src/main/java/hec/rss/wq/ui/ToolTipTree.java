/*
 * A JTree whose tooltip text at each mouse position comes from its owning TreeView's
 * describeNodeAt.
 */
package hec.rss.wq.ui;

import java.awt.event.MouseEvent;

import javax.swing.JTree;

class ToolTipTree extends JTree {
  final TreeView treeView;

  ToolTipTree(TreeView treeView) {
    super();
    this.treeView = treeView;
  }

  @Override
  public String getToolTipText(MouseEvent e) {
     return this.treeView.describeNodeAt(e);
  }
}
