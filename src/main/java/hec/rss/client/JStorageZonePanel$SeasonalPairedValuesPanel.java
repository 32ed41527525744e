/*
 * Edits seasonal paired values: column 0 holds x values and each further column holds the y values
 * for one date, backed by a SeasonalPairedValuesTableModel. setData installs the model and records
 * the time interpolation type. saveTable commits any open edit and writes a fresh
 * SeasonalPairedValues carrying that type, and isEmpty and getTimes build on saveTable. resetTimes
 * reshapes the date columns in place when the season's times change.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.model.SeasonalPairedValues;
import hec.rss.model.Storage;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ScrollPaneConstants;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.util.RMAConst;

class JStorageZonePanel$SeasonalPairedValuesPanel extends JStorageZonePanel$ZoneTablePanel {
   RmaJTable _spvTable;
   int _timeInterpolation = 0;
   final JStorageZonePanel zonePanel;

   JStorageZonePanel$SeasonalPairedValuesPanel(final JStorageZonePanel jStorageZonePanel) {
      super(jStorageZonePanel, new GridBagLayout());
      this.zonePanel = jStorageZonePanel;
      String[] headers = new String[]{"", ""};
      this._spvTable = new RmaJTable(this, headers);
      this._spvTable.setTableHeader(new GroupableTableHeader(this._spvTable.getColumnModel()));
      this._spvTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      this.add(this._spvTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(5, 0, 5, 2), 0, 0));
      this._spvTable.addCellEditorListener(this);
      this._spvTable.addTableChangeListener(this);
   }

   /**
    * Column 0 takes the owning panel's x parameter, column 1 the given parameter, and later
    * columns keep their own.
    */
   public void updateParameterColumnLabel(String param_label, int i) {
      this._spvTable.setColumnLabel(1, param_label);
      RmaTableModel rm = (RmaTableModel)this._spvTable.getModel();
      int columnCount = rm.getColumnCount();
      int[] param_array = new int[columnCount];
      param_array[0] = this.zonePanel._xParamId;

      for(int j = 1; j < columnCount; ++j) {
         param_array[j] = j == 1?i:rm.getColumnParameter(j);
      }

      rm.setColumnParameters(param_array);
      this._spvTable.getTableHeader().repaint();
   }

   /**
    * Replaces the model with a blank two-column, one-row RmaTableModel. Since that is not a
    * SeasonalPairedValuesTableModel, isEmpty then reports true and saveTable returns null.
    */
   public void clearPanel() {
      String[] headers = new String[]{"", ""};
      this._spvTable.setModel(new RmaTableModel(headers, new Object[1][headers.length], new boolean[headers.length]));
   }

   void setData(Object o) {
      if(o instanceof SeasonalPairedValues) {
         SeasonalPairedValues values = (SeasonalPairedValues)o;
         String xLabel = this.zonePanel._xParamString + " (%S)";
         this._spvTable.setModel(new SeasonalPairedValuesTableModel(xLabel, values, "") {
            public int getColumnParameter(int column) {
               return column >= 0 && column < this.colParamId.length?this.colParamId[column]:-1;
            }
         });
         this._spvTable.setDoubleCellEditor();
         this._spvTable.setEditable(true);
         int clientUnitSystem = ClientApp.app().getClientUnitSystem();
         this._spvTable.setDisplayUnitsSystem(clientUnitSystem);
         this._spvTable.setUnitsHeaderRenderer();
         this._timeInterpolation = values.getTimeInterpolationType();
      }
   }

   boolean isEmpty() {
      SeasonalPairedValues values;
      if(!(this._spvTable.getModel() instanceof SeasonalPairedValuesTableModel)) {
         return true;
      } else {
         // A single row counts as empty unless at least one curve has a valid y value in it; two
         // or more rows always count as filled.
         if((values = (SeasonalPairedValues)this.saveTable()) != null && values.size() > 0) {
            if(values.size() == 1) {
               int numberCurves = values.getNumberCurves();

               for(int i = 0; i < numberCurves; ++i) {
                  if(RMAConst.isValidValue(values.getYValue(0, i))) {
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

   public void convertTableValues(int paramId) {
      if(this.zonePanel._currentZone == null) {
         return;
      }

      if(!(this._spvTable.getModel() instanceof SeasonalPairedValuesTableModel)) {
         return;
      }

      Storage sf = this.zonePanel._currentZone.getReservoirElement().getStorageFunction();
      SeasonalPairedValuesTableModel model = (SeasonalPairedValuesTableModel)this._spvTable.getModel();
      this._spvTable.commitEdit(true);
      this.convertTableRows(paramId, model, sf);
   }

   /**
    * Reshapes the date columns to match new times. timeCurveDataTol maps each new time to the
    * index of the old time it keeps, or holds a negative value for a new time. Skipped old indexes
    * are deleted and the kept columns renamed. For example, with three old dates and tol {0, 2},
    * column 1 is renamed, then the gap from 0 to 2 deletes column 2, and the former third column,
    * now column 2, is renamed. Trailing columns beyond tol.length + 1 are removed.
    */
   void resetTimes(int[] timeCurveDataArray, int[] timeCurveDataTol) {
      if(timeCurveDataArray != null && timeCurveDataTol != null) {
         // A single time leaves the table untouched.
         if(timeCurveDataArray.length == 1) {
            return;
         }

         // Commit first so the open edit is not lost when columns move.
         this._spvTable.commitEdit(true);
         SeasonalPairedValuesTableModel model = (SeasonalPairedValuesTableModel)this._spvTable.getModel();
         int lastIndex = -1;

         for(int i = 0; i < timeCurveDataTol.length; ++i) {
            if(timeCurveDataTol[i] < 0) {
               model.insertColumn(SeasonalPairedValues.getDateString(timeCurveDataArray[i]), i + 1);
            } else if(timeCurveDataTol[i] - lastIndex > 1) {
               while(timeCurveDataTol[i] - lastIndex > 1) {
                  model.deleteColumn(i + 1);
                  ++lastIndex;
               }

               model.setColumnName(SeasonalPairedValues.getDateString(timeCurveDataArray[i]), i + 1);
               lastIndex = timeCurveDataTol[i];
            } else {
               model.setColumnName(SeasonalPairedValues.getDateString(timeCurveDataArray[i]), i + 1);
               lastIndex = timeCurveDataTol[i];
            }
         }

         int columnCount;
         while((columnCount = model.getColumnCount()) > timeCurveDataTol.length + 1) {
            model.deleteColumn(columnCount - 1);
         }

         // Editors, units display and header renderer are reapplied after the column changes.
         this._spvTable.setDoubleCellEditor();
         this._spvTable.setEditable(true);
         int clientUnitSystem = ClientApp.app().getClientUnitSystem();
         this._spvTable.setDisplayUnitsSystem(clientUnitSystem);
         this._spvTable.setUnitsHeaderRenderer();
      }
   }

   int[] getTimes() {
      Object data;
      return (data = this.saveTable()) == null?null:((SeasonalPairedValues)data).getTimeArray();
   }

   void setTimeInterpolation(int i) {
      this._timeInterpolation = i;
   }

   int getTimeInterpolation() {
      return this._timeInterpolation;
   }

   /**
    * Commits any open edit before storing. The stored interpolation type is the one set by setData
    * or setTimeInterpolation and is not read from the table.
    */
   Object saveTable() {
      if(!(this._spvTable.getModel() instanceof SeasonalPairedValuesTableModel)) {
         return null;
      } else {
         SeasonalPairedValues values = new SeasonalPairedValues();
         this._spvTable.commitEdit(true);
         ((SeasonalPairedValuesTableModel)this._spvTable.getModel()).storeData(values);
         values.setTimeInterpolationType(this._timeInterpolation);
         return values;
      }
   }

   void clearTableColumnLabels() {
      String[] col_lbls = new String[2];
      // When _xParamId is -1 the x label is used without a %S units template.
      if(this.zonePanel._xParamId == -1) {
         col_lbls[0] = this.zonePanel._xParamString;
      } else {
         col_lbls[0] = this.zonePanel._xParamString + "(%S)";
      }

      col_lbls[1] = this.zonePanel._yParamString + this.zonePanel.getAdditionalYParamString() + " (%S" + this.zonePanel.getAdditionalYUnitsString() + ")";
      this._spvTable.setColumnLabels(col_lbls);
      this._spvTable.setUnitsHeaderRenderer();
   }

   /**
    * Disabling commits the open edit and then clears every cell, so the disabled data is lost
    * rather than kept hidden.
    */
   protected void enableTable(boolean enabled) {
      this._spvTable.setEnabled(enabled);
      this._spvTable.setBackground(enabled?Color.white:JStorageZonePanel.DISABLED_COLOR);
      this._spvTable.setEnabled(enabled);
      this._spvTable.commitEdit(true);
      if(!enabled) {
         this._spvTable.clearCells();
      }

   }
}
