/*
 * JTree subclass the panel uses for its tree; the tooltip override defers to JTree, which asks the
 * cell renderer for the tooltip of the row under the mouse.
 */
package hec.rss.util;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

class ComputeConfigFileEditor$ConfigFilePanel$1 extends JTree { 
  final ComputeConfigFileEditor$ConfigFilePanel panel;

    ComputeConfigFileEditor$ConfigFilePanel$1(final ComputeConfigFileEditor$ConfigFilePanel panel, TreeNode treeNode) {
        super(treeNode);
        this.panel = panel;
   }

      @Override
      public String getToolTipText(MouseEvent e) {
         return super.getToolTipText(e);
      }
   }
