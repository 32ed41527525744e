/*
 * Wraps another tree cell renderer. It gives the default-set message as a tooltip to any node
 * whose text is "Default Allocation Set" and clears the tooltip on all other nodes. The tooltip is
 * set on every call, so a component reused for several rows never keeps the wrong text.
 */
package hec.rss.client;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

class ReleaseAllocationPanel$DisabledTreeDefaultAllocationToolTipRenderer  implements TreeCellRenderer {
    private final TreeCellRenderer delegate;

    public ReleaseAllocationPanel$DisabledTreeDefaultAllocationToolTipRenderer(ReleaseAllocationPanel panel, TreeCellRenderer delegate) {
      this.delegate = delegate;
    }

    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
      final Component component = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      if (component instanceof JComponent) {
        // A null value compares as empty text and so gets no tooltip.
        String nodeText = value != null ?  value.toString() : "";
        if("Default Allocation Set".equals(nodeText)) {
          ((JComponent)component).setToolTipText(ReleaseAllocationPanel.defaultSetMessage);
        }
        else {
          ((JComponent)component).setToolTipText(null);
        }
      }
      return component;
    }
  }
