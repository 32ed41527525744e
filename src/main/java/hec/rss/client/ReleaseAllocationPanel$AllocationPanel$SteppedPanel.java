/*
 * Edits the stepped allocation, type 2, as a units combo plus a table with one column per child
 * controller and one row per step. setSelectedNode rebuilds the table model and the unit choices
 * for the node. It then loads a saved type-2 allocation, matching each controller index to a
 * column. getReleaseAllocation reads each column from the top down into one value vector per
 * controller. It takes the children from the owning panel's current node, so the column order must
 * match that node's child order.
 */
package hec.rss.client;

import hec.model.IntToDoubleArrayContainer;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.Function;
import hec.rss.model.OpController;
import hec.rss.model.ReleaseAllocation;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.list.RmaListModel;
import rma.swing.table.RmaCellRenderer;
import rma.swing.table.RmaTableModel;
import rma.util.DoubleVector;
import rma.util.RMAIO;

/* ***********************************************************************
 * SteppedPanel - displays a table with a column for each
 *   release element and a row for each allocation step
 */
class ReleaseAllocationPanel$AllocationPanel$SteppedPanel  extends JPanel {
  private RmaJTable     _outletTable;
  /**
   * The unit choices always include "% Release Capacity". "% Gate Opening" is added only when
   * every child allows multiple gate settings.
   */
  private RmaJComboBox _unitsCombo;
  final ReleaseAllocationPanel$AllocationPanel allocationPanel;

    ReleaseAllocationPanel$AllocationPanel$SteppedPanel(ReleaseAllocationPanel$AllocationPanel panel) {
        super(new GridBagLayout());
        this.allocationPanel = panel;
        buildControls();
    }

    protected void buildControls() {
      JLabel tableUnits = new JLabel("Table Units");
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.insets(5, 5, 0, 5);
      add(tableUnits, gbc);

      RmaListModel listModel = new RmaListModel(false);
      _unitsCombo = new RmaJComboBox(listModel);
      _unitsCombo.setModifiable(true);
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0;
      gbc.insets = RmaInsets.insets(5, 5, 0, 5);
      add(_unitsCombo, gbc);

      _outletTable = new RmaJTable(this) {
        public Dimension getPreferredScrollableViewportSize() {
          Dimension size = super.getPreferredScrollableViewportSize();
          size.height = 300;
          size.width = 300;

          return size;
        }
      };

      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 2;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.insets = RmaInsets.insets(5, 5, 0, 5);
      add(_outletTable.getScrollPane(), gbc);
    }

    /**
     * The flag is passed unchanged. TRUE enables the columns and the combo and clears the table
     * tooltip; FALSE disables them and shows the default-set message.
     */
    public void setDisabled(Boolean disabled) {
      _outletTable.setAllColumnsEnabled(disabled);
      if (!disabled) {
        _outletTable.setToolTipText(ReleaseAllocationPanel.defaultSetMessage);
      }
      else {
        _outletTable.setToolTipText("");
      }

      _unitsCombo.setEnabled(disabled);
    }

    void setSelectedNode(OpControllerTreeNode node) {
      // With no node, the table is replaced by a single empty, non-editable column.
      if (node == null) {
        _outletTable.setModel(new RmaTableModel(new String[] {" "}, 0, new boolean[] {false}, null));
        return;
      }
      RmaListModel unitsModel = new RmaListModel(false);
      unitsModel.addElement("% Release Capacity");

      String[] columnNames = new String[node.getChildCount()];
      boolean[] editColumnNames = new boolean[columnNames.length];
      // This starts true and is ANDed once per child. A single child whose function is not an
      // AdjustableFlow, or lacks multiple gate settings, turns it off; with zero children it stays
      // true.
      boolean multiGates = true;
      for (int i = 0; i < columnNames.length; i++) {
        OpController controller =
          ((OpControllerTreeNode)node.getChildAt(i)).getController();
        Function function = controller.getReleaseElement().getFunction();
        if (function instanceof AdjustableFlow) {
          AdjustableFlow adjustable = (AdjustableFlow)function;
          multiGates &= adjustable.hasMultipleGateSettings();
        }
        else {
          multiGates = false;
        }
        columnNames[i] = ((OpControllerTreeNode)node.getChildAt(i)).getController().toString();
        editColumnNames[i] = true;
      }

      if (multiGates) {
        unitsModel.addElement("% Gate Opening");
      }

      _unitsCombo.setModel(unitsModel);

      _outletTable.setModel(
        new RmaTableModel(columnNames, 4, editColumnNames, null) {
          public Object getValueAt(int row, int col) {
            if (row > 0) return super.getValueAt(row, col);
            else return 100.0;
          }
        });
      _outletTable.setDoubleCellEditor();
      _outletTable.setRowEnabled(false, 0);
      // With more than three columns, auto-resize is switched off, so the scroll pane scrolls
      // sideways instead of squeezing the columns.
      if (columnNames.length > 3) _outletTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      else _outletTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

      ReleaseAllocation allocation = node.getReleaseAllocation();
      if (allocation != null &&
        2 == allocation.getAllocationType()) {
        _unitsCombo.setSelectedItem(allocation.getReleaseUnitsString());
        List list = allocation.getAllocationList();
        for (int i = 0; i < list.size(); i++) {
          Object containerObj = list.get(i);
          if (!(containerObj instanceof IntToDoubleArrayContainer)) continue;

          IntToDoubleArrayContainer container =
            (IntToDoubleArrayContainer)containerObj;
          int index = container.intValue;

          // Saved vectors are matched to columns by the index of each child's user object, and the
          // values fill rows from 0 downward. For example, the container (3, [100, 60, 20]), where
          // the child in column 1 has index 3, fills rows 0 to 2 of column 1.
          for (int c = 0; c < columnNames.length; c++) {
            DefaultMutableTreeNode childNode =
              (DefaultMutableTreeNode)node.getChildAt(c);
            OpController child = (OpController)childNode.getUserObject();

            if (index == child.getIndex()) {
              DoubleVector values = container.doubleVector;
              for (int r = 0; r < values.size(); r++) {

                _outletTable.setValueAt(String.valueOf(values.get(r)), r, c);
              }
              break;
            }
          }
        }
      }

      // Add TableCellRenderer which shows a tooltip when the node belongs to the default allocation set
      int columnCount = _outletTable.getColumnCount();
      for(int i = 0; i < columnCount; i++) {
        _outletTable.getColumnModel().getColumn(i).setCellRenderer(
          new ReleaseAllocationPanel$DisabledTableDefaultAllocationToolTipRenderer(allocationPanel.panel,
            node.getReleaseAllocationSet(), new RmaCellRenderer()));
      }
    }

    public ReleaseAllocation getReleaseAllocation() {
      // This returns null while no node has been shown, and the callers treat null as nothing to
      // store.
      if (allocationPanel._currentNode == null) return null;

      _outletTable.commitEdit(true);
      ReleaseAllocation releaseAllocation =
        new ReleaseAllocation(2);
      String units = (String)_unitsCombo.getSelectedItem();
      releaseAllocation.setReleaseUnits(units);
      // Column c maps to child c of the current node, which relies on setSelectedNode having built
      // the columns from that same node.
      for (int c = 0; c < _outletTable.getColumnCount(); c++) {
        DefaultMutableTreeNode childNode =
          (DefaultMutableTreeNode)allocationPanel._currentNode.getChildAt(c);
        OpController child = (OpController)childNode.getUserObject();

        IntToDoubleArrayContainer container =
          new IntToDoubleArrayContainer(child.getIndex());
        for (int r = 0; r < _outletTable.getRowCount(); r++) {
          Object obj = _outletTable.getValueAt(r, c);
          // Reading a column stops at its first null or empty cell, so cells of 100, 60, blank, 10
          // store only [100, 60]. Row 0 always reads 100.0 through the model override.
          if (obj == null || "".equals(obj)) break;
          container.doubleVector.add(RMAIO.parseDouble(obj));
        }
        releaseAllocation.addReleaseElement(container);
      }

      return releaseAllocation;
    }
  }
