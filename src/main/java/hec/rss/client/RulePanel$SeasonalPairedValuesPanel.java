/*
 * Edits seasonal paired values for the owning rule panel. setData loads a SeasonalPairedValues
 * into a SeasonalPairedValuesTableModel, and saveTable commits any pending edit and builds a fresh
 * SeasonalPairedValues from that model, stamped with the stored time interpolation type. getTimes,
 * isEmpty, getPlotObjects and rebuildTableColumnLabels all start from saveTable, so they see the
 * table's current edited contents rather than the object first loaded. resetTimes reshapes the
 * time columns to a new set of times. Header grouping is rebuilt after each model or column
 * change, so the Y columns stay under one units header.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.G2dData;
import hec.gfx2d.PairedValuesExtData;
import hec.model.SeasonalPairedValues;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumnModel;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.swing.table.UnitsHeaderRenderer;
import rma.util.RMAConst;

public class RulePanel$SeasonalPairedValuesPanel extends RulePanel$RuleTablePanel {
   RmaJTable _spvTable;
   /**
    * Taken from loaded data or from setTimeInterpolation, and written into every object saveTable
    * builds.
    */
   int _timeInterpolation;
   final RulePanel rulePanel;

   RulePanel$SeasonalPairedValuesPanel(RulePanel panel) {
      super(panel, new GridBagLayout());
      this.rulePanel = panel;
      this._timeInterpolation = 0;
      String[] colLabels = new String[]{"S", "1"};
      // Starts with two placeholder column labels; setData later installs the seasonal model.
      this._spvTable = new RmaJTable(this, colLabels);
      this._spvTable.setTableHeader(new GroupableTableHeader(this._spvTable.getColumnModel()));
      this._spvTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      this.add(this._spvTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 18, 1, new Insets(5, 0, 5, 2), 0, 0));
      // The inherited handlers replot the rule panel after each cell edit or table change.
      this._spvTable.addCellEditorListener(this);
      this._spvTable.addTableChangeListener(this);
   }

   void buildTableColumnHeader() {
      this._spvTable.setUnitsHeaderRenderer();
      TableColumnModel colModel = this._spvTable.getColumnModel();
      // Y group header: the Y parameter, any additional parameter text, then the units placeholder
      // with any extra units text.
      String yHdrCol = this.rulePanel._yParamString + this.rulePanel.getAdditionalYParamString() + " (%S" + this.rulePanel.getAdditionalYUnitsString() + ")";
      ColumnGroup g_RowTime = new ColumnGroup(new UnitsHeaderRenderer(), yHdrCol);
      int colCount = this._spvTable.getColumnCount();

      // Column 0 holds the X values, so grouping starts at column 1 and every time column goes
      // under the one Y header.
      for(int i = 1; i < colCount; ++i) {
         g_RowTime.add(colModel.getColumn(i));
      }

      GroupableTableHeader header = (GroupableTableHeader)this._spvTable.getTableHeader();
      header.addColumnGroup(g_RowTime);
      this._spvTable.setDoubleCellEditor();
      // With at most one Y column the table fills the width.
      // Otherwise resizing is off and each column is 100 pixels wide, so the scroll pane
      // scrolls sideways.
      if (colCount < 3) {
         this._spvTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      } else {
         this._spvTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

         for(int i = 0; i < colCount; ++i) {
            this._spvTable.setColumnWidth(i, 100);
         }
      }

   }

   public void clearPanel() {
      String[] colLabels = new String[]{"S", "1"};
      // A plain one-row RmaTableModel is not a SeasonalPairedValuesTableModel, so afterwards
      // saveTable returns null and isEmpty returns true.
      this._spvTable.setModel(new RmaTableModel(colLabels, new Object[1][colLabels.length], new boolean[colLabels.length]));
   }

   void setData(Object data) {
      // Data of any other type is ignored and the current table stays as it is.
      if (data instanceof SeasonalPairedValues) {
         SeasonalPairedValues pv = (SeasonalPairedValues)data;
         String xHdrCol = this.rulePanel._xParamString + " (%S)";
         SeasonalPairedValuesTableModel tableModel = new SeasonalPairedValuesTableModel(xHdrCol, pv, "01JAN");
         this._spvTable.setModel(tableModel);
         // The new model brings new columns, so the header grouping must be rebuilt after
         // setModel.
         this.buildTableColumnHeader();
         this._spvTable.setDoubleCellEditor();
         this._spvTable.setEditable(true);
         int sysType = ClientApp.app().getClientUnitSystem();
         this._spvTable.setDisplayUnitsSystem(sysType);
         this._timeInterpolation = pv.getTimeInterpolationType();
      }
   }

   /**
    * Empty means no seasonal model, a size of zero, or size one with every Y value at index 0
    * invalid. For example, size 1 with three curves where only the second value is valid gives
    * false, and size 2 gives false without checking any values.
    */
   boolean isEmpty() {
      if (!(this._spvTable.getModel() instanceof SeasonalPairedValuesTableModel)) {
         return true;
      } else {
         SeasonalPairedValues pv = (SeasonalPairedValues)this.saveTable();
         if (pv != null && pv.size() > 0) {
            if (pv.size() == 1) {
               int n = pv.getNumberCurves();

               for(int i = 0; i < n; ++i) {
                  if (RMAConst.isValidValue(pv.getYValue(0, i))) {
                     return false;
                  }
               }

               return true;
            } else {
               return false;
            }
         } else {
            return true;
         }
      }
   }

   /**
    * Null arrays or a single new time leave the table unchanged. newTimes[i] becomes column i+1,
    * and changeIndex[i] is the old time index it came from, or negative for a new time. index
    * tracks the last old index matched, so any old columns skipped over are deleted. Example:
    * three old time columns and changeIndex {0, 2}. At i=0 the gap is 1, so column 1 is renamed.
    * At i=1 the gap is 2, so column 2 (old index 1) is deleted, then the old index 2 column, now
    * at position 2, is renamed. The cast requires setData to have installed a seasonal model.
    */
   void resetTimes(int[] newTimes, int[] changeIndex) {
      if (newTimes != null && changeIndex != null) {
         if (newTimes.length != 1) {
            // Commit the cell being edited before columns move, so the typed value lands in its
            // original column.
            this._spvTable.commitEdit(true);
            SeasonalPairedValuesTableModel tableModel = (SeasonalPairedValuesTableModel)this._spvTable.getModel();
            int index = -1;

            for(int i = 0; i < changeIndex.length; ++i) {
               if (changeIndex[i] < 0) {
                  // A new time gets a freshly inserted column at i+1, and index stays unchanged.
                  tableModel.insertColumn(SeasonalPairedValues.getDateString(newTimes[i]), i + 1);
               } else if (changeIndex[i] - index > 1) {
                  while(changeIndex[i] - index > 1) {
                     tableModel.deleteColumn(i + 1);
                     ++index;
                  }

                  tableModel.setColumnName(SeasonalPairedValues.getDateString(newTimes[i]), i + 1);
                  index = changeIndex[i];
               } else {
                  tableModel.setColumnName(SeasonalPairedValues.getDateString(newTimes[i]), i + 1);
                  index = changeIndex[i];
               }
            }

            int colCnt;
            // Old columns after the last matched time are dropped, leaving one X column plus one
            // column per new time.
            while((colCnt = tableModel.getColumnCount()) > changeIndex.length + 1) {
               tableModel.deleteColumn(colCnt - 1);
            }

            this.buildTableColumnHeader();
            this._spvTable.setDoubleCellEditor();
            this._spvTable.setEditable(true);
            int sysType = ClientApp.app().getClientUnitSystem();
            this._spvTable.setDisplayUnitsSystem(sysType);
         }
      }
   }

   int[] getTimes() {
      SeasonalPairedValues pv;
      // The times come from a freshly saved object, so uncommitted edits are included; the result
      // is null when no seasonal model is loaded.
      if ((pv = (SeasonalPairedValues)this.saveTable()) == null) {
         return null;
      } else {
         return pv.getTimeArray();
      }
   }

   void setTimeInterpolation(int timeInterp) {
      this._timeInterpolation = timeInterp;
   }

   int getTimeInterpolation() {
      return this._timeInterpolation;
   }

   Object saveTable() {
      if (!(this._spvTable.getModel() instanceof SeasonalPairedValuesTableModel)) {
         return null;
      } else {
         SeasonalPairedValues pv = new SeasonalPairedValues();
         // Without this commit, the value in the cell being edited would be missing from the
         // stored data.
         this._spvTable.commitEdit(true);
         ((SeasonalPairedValuesTableModel)this._spvTable.getModel()).storeData(pv);
         pv.setTimeInterpolationType(this._timeInterpolation);
         return pv;
      }
   }

   G2dData getPlotObjects() {
      SeasonalPairedValues pv = (SeasonalPairedValues)this.saveTable();
      PairedValuesExtData gdata = new PairedValuesExtData(false);
      // The plot's interpolation is the text selected in the rule panel's interpolation combo, not
      // _timeInterpolation.
      gdata.setInterpolationType((String)this.rulePanel._interpolationCombo.getSelectedItem());
      gdata.setData(pv);
      // An _xParamId of -1 gets no units placeholder on the X label.
      if (this.rulePanel._xParamId != -1) {
         gdata.xunits = this.rulePanel._xParamString + " (%S)";
      } else {
         gdata.xunits = this.rulePanel._xParamString;
      }

      gdata.yunits = this.rulePanel._yParamString + this.rulePanel.getAdditionalYParamString() + " (%S" + this.rulePanel.getAdditionalYUnitsString() + ")";
      return gdata;
   }

   void clearTableColumnLabels() {
      // Exactly two labels, one X and a single Y column; the X label puts its units on a second
      // line with a newline.
      String[] columnLabels = new String[2];
      if (this.rulePanel._xParamId != -1) {
         columnLabels[0] = this.rulePanel._xParamString + "\n(%S)";
      } else {
         columnLabels[0] = this.rulePanel._xParamString;
      }

      columnLabels[1] = this.rulePanel._yParamString + this.rulePanel.getAdditionalYParamString() + " (%S" + this.rulePanel.getAdditionalYUnitsString() + ")";
      this._spvTable.setColumnLabels(columnLabels);
      this.buildTableColumnHeader();
   }

   void rebuildTableColumnLabels() {
      String[] columnLabels = this._spvTable.getColumnLabels();
      if (columnLabels[1] == " " || columnLabels[0].length() == 0) {
         columnLabels[1] = "01Jan";
      }

      SeasonalPairedValues pv;
      // Saving and then reloading with the rule panel's current Y parameter id rebuilds the model
      // from the edited values; setData also rebuilds the header.
      if ((pv = (SeasonalPairedValues)this.saveTable()) != null) {
         pv.setParamYId(this.rulePanel._yParamId);
         this.setData(pv);
      }

      if (this.rulePanel._xParamId != -1) {
         columnLabels[0] = this.rulePanel._xParamString + "\n(%S)";
      } else {
         columnLabels[0] = this.rulePanel._xParamString;
      }

      this._spvTable.setColumnLabels(columnLabels);
      this.buildTableColumnHeader();
   }
}
