/*
 * Edits the weighted allocation, type 1, for the children of one controller tree node, using a
 * two-column table of controller and weight. setSelectedNode adds one row per child with a default
 * weight of 1.0. It then overwrites the weights found in the node's saved type-1 allocation,
 * matching rows by controller index. getReleaseAllocation reads the rows back, in table order,
 * into a new type-1 allocation of index-to-weight containers. The owning allocation panel supplies
 * the outer panel that the tooltip renderers receive.
 */
package hec.rss.client;

import hec.lang.NamedType;
import hec.model.IntToDoubleContainer;
import hec.rss.model.ReleaseAllocation;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.RmaCellRenderer;
import rma.util.RMAIO;

/* ***********************************************************************
 * BalancedPanel - displays a list of outlets that the allocation
 *                 should be applied to and allows user to add weights to
 *                 the different outlets
 */
class ReleaseAllocationPanel$AllocationPanel$BalancedPanel extends JPanel {
  private RmaJTable _outletTable;
  final ReleaseAllocationPanel$AllocationPanel allocationPanel;

    ReleaseAllocationPanel$AllocationPanel$BalancedPanel(ReleaseAllocationPanel$AllocationPanel panel) {
        super(new GridBagLayout());
        this.allocationPanel = panel;
        buildControls();
    }

    protected void buildControls() {
      String[] columnNames = {" ", "Weight"};

      // The anonymous subclass fixes the preferred viewport at 300 by 300 pixels, so the scroll
      // pane asks for the same size whatever the row count.
      _outletTable = new RmaJTable(this, columnNames) {
        public Dimension getPreferredScrollableViewportSize() {
          Dimension size = super.getPreferredScrollableViewportSize();
          size.height = 300;
          size.width = 300;

          return size;
        }
      };

      // Column 0 holds the controller objects themselves and stays read-only; only column 1 gets a
      // double editor.
      _outletTable.setColumnEnabled(false, 0);
      _outletTable.setDoubleCellEditor(1);

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 2;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.insets = RmaInsets.insets(5, 5, 0, 5);
      add(_outletTable.getScrollPane(), gbc);
    }

    /**
     * The flag is passed unchanged to setAllColumnsEnabled, so TRUE makes the weights editable.
     * Column 0 is then made read-only again, because the blanket call enables it as well.
     */
    public void setDisabled(Boolean disabled) {
      _outletTable.setAllColumnsEnabled(disabled);
      _outletTable.setColumnEnabled(false, 0);
    }

    void setSelectedNode(OpControllerTreeNode node) {
      // Rows are cleared first, so a null node leaves an empty table rather than the previous
      // node's rows.
      _outletTable.deleteCells();
      if (node == null) return;

      // go through release elements and set those items as rows in the table
      Vector row;
      for (int i = 0; i < node.getChildCount(); i++) {
        row = new Vector(2);
        OpControllerTreeNode child =
          (OpControllerTreeNode)node.getChildAt(i);
        row.add(child.getController());
        // Weights are held as strings, and every row starts at "1.0", so children with no saved
        // weight are weighted equally.
        row.add("1.0");
        _outletTable.appendRow(row);
      }

      ReleaseAllocation allocation = node.getReleaseAllocation();
      if (allocation != null &&
        1 == allocation.getAllocationType()) {
        List list = allocation.getAllocationList();
        for (int i = 0; i < list.size(); i++) {
          Object containerObj = list.get(i);
          if (!(containerObj instanceof IntToDoubleContainer)) continue;

          IntToDoubleContainer container = (IntToDoubleContainer)containerObj;
          int index = container.intValue;
          double weight = container.doubleValue;

          // Saved weights are matched to rows by controller index, not by position, and the first
          // matching row wins. For example, a container (7, 2.5) sets "2.5" only on the row whose
          // controller index is 7; a container whose index has no row changes nothing.
          for (int r = 0; r < _outletTable.getRowCount(); r++) {
            NamedType type = (NamedType)_outletTable.getValueAt(r, 0);
            if (index == type.getIndex()) {
              _outletTable.setValueAt(String.valueOf(weight), r, 1);
              break;
            }
          }
        }
      }

      // Add TableCellRenderer which shows a tooltip when the node belongs to the default allocation set
      int columnCount = _outletTable.getColumnCount();
      // Each column gets a renderer that shows the default-set tooltip when this node's allocation
      // set is named "Default Allocation Set".
      for(int i = 0; i < columnCount; i++) {
        node.getReleaseAllocationSet();
        _outletTable.getColumnModel().getColumn(i).setCellRenderer(
          new ReleaseAllocationPanel$DisabledTableDefaultAllocationToolTipRenderer(allocationPanel.panel,
            node.getReleaseAllocationSet(),
            new RmaCellRenderer()));
      }
    }

    public ReleaseAllocation getReleaseAllocation() {
      // Committing the pending edit first makes a weight that is still being typed part of the
      // result.
      _outletTable.commitEdit(true);
      ReleaseAllocation releaseAllocation =
        new ReleaseAllocation(1);
      for (int i = 0; i < _outletTable.getRowCount(); i++) {
        Object obj = _outletTable.getValueAt(i, 0);
        // A row whose first cell is not a NamedType makes the whole method return null, and the
        // callers treat null as nothing to store.
        if (!(obj instanceof NamedType)) return null;

        NamedType type = (NamedType)obj;
        // The weight cell's text is parsed with RMAIO.parseDouble, so a row for index 7 showing
        // "2.5" becomes the container (7, 2.5).
        String w = _outletTable.getValueAt(i, 1).toString();
        IntToDoubleContainer weight =
          new IntToDoubleContainer(type.getIndex(), RMAIO.parseDouble(w));
        releaseAllocation.addReleaseElement(weight);
      }

      return releaseAllocation;
    }
  }
