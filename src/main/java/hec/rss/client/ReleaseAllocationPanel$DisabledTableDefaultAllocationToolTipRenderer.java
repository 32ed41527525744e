/*
 * Wraps another table cell renderer and sets a tooltip on the component it returns. The tooltip is
 * the default-set message when the given allocation set is named "Default Allocation Set", and is
 * cleared otherwise. The set is fixed at construction, so every cell the renderer draws gets the
 * same decision.
 */
package hec.rss.client;

import hec.rss.model.ReleaseAllocationSet;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ReleaseAllocationPanel$DisabledTableDefaultAllocationToolTipRenderer  implements TableCellRenderer {
    private final ReleaseAllocationSet allocationSet;
    private final TableCellRenderer delegate;
    public ReleaseAllocationPanel$DisabledTableDefaultAllocationToolTipRenderer(ReleaseAllocationPanel panel, final ReleaseAllocationSet allocationSet, TableCellRenderer delegate) {
      this.allocationSet = allocationSet;
      this.delegate = delegate;
    }

    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
      // Delegating first keeps the delegate's rendering. A result that is not a JComponent is
      // returned without any tooltip change.
      Component component = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if (component instanceof JComponent) {
        if(allocationSet != null && "Default Allocation Set".equals(allocationSet.getName())) {
          ((JComponent)component).setToolTipText(ReleaseAllocationPanel.defaultSetMessage);
        }
        else {
          ((JComponent)component).setToolTipText(null);
        }
      }
      return component;
    }
  }
