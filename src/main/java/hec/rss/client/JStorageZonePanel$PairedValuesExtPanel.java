/*
 * Edits paired-value curves: column 0 holds x values and each further column holds y values for
 * one curve label. All y columns are grouped under one header naming the owning panel's y
 * parameter with a units template. setData installs a PairedValuesExtTableModel built from a
 * PairedValuesExt, and rebuildTable swaps in a model for a new set of column labels while carrying
 * over matching data. saveTable reads the table back into a fresh PairedValuesExt. setData must
 * run before either rebuild method, since both read the headers it stores in _pveHeaders.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.model.PairedValuesExt;
import hec.model.PairedValuesExtTableModel;
import hec.model.SeasonalRecordExt;
import hec.model.SeasonalRecordTableModel;
import hec.rss.model.Storage;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumnModel;

import prirovan.rma.swing.table.TwoVariableTableHeaderRender;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;

class JStorageZonePanel$PairedValuesExtPanel extends JStorageZonePanel$ZoneTablePanel {
   RmaJTable _pveTable;
   int _xInterpolation = 0;
   private GroupableTableHeader _pveTableHeader;
   private String[] _pveHeaders;
   private RmaTableModel _pveTableModel;
   private ColumnGroup _pveColumnGroup;
   private PairedValuesExtTableModel _pveDataModel;
   boolean[] _pveEditable = new boolean[]{true, true};
   final JStorageZonePanel zonePanel;


   JStorageZonePanel$PairedValuesExtPanel(final JStorageZonePanel jStorageZonePanel) {
      super(jStorageZonePanel, new GridBagLayout());
      this.zonePanel = jStorageZonePanel;
      String[] headers = new String[]{"", ""};
      this._pveTable = new RmaJTable(this, headers);
      this._pveTable.setTableHeader(new GroupableTableHeader(this._pveTable.getColumnModel()));
      this._pveTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      this.add(this._pveTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(5, 0, 5, 2), 0, 0));
      TableColumnModel cm = this._pveTable.getColumnModel();
      this._pveTableHeader = new GroupableTableHeader(cm);
      this._pveTable.setTableHeader(this._pveTableHeader);
      // Groups column 1 under the y parameter label, which carries a %S units template.
      this._pveColumnGroup = new ColumnGroup(new TwoVariableTableHeaderRender(), jStorageZonePanel._yParamString + jStorageZonePanel.getAdditionalYParamString() + " (%S" + jStorageZonePanel.getAdditionalYUnitsString() + ")");
      this._pveColumnGroup.add(cm.getColumn(1));
      this._pveTableHeader.addColumnGroup(this._pveColumnGroup);
      this._pveTable.addCellEditorListener(this);
      this._pveTable.addTableChangeListener(this);
   }

   public void updateParameterColumnLabel(String param_label, int paramid) {
      this._pveColumnGroup.setHeaderValue(param_label);
      RmaTableModel rm = (RmaTableModel)this._pveTable.getModel();
      int columnCount = rm.getColumnCount();
      int[] param_array = new int[columnCount];
      param_array[0] = this.zonePanel._xParamId;

      for(int i = 1; i < columnCount; ++i) {
         // The condition is true for every i in this loop, so all y columns, not just column 1,
         // get the new parameter.
         param_array[i] = i > 0?paramid:rm.getColumnParameter(i);
      }

      rm.setColumnParameters(param_array);
      this._pveTable.getTableHeader().repaint();
   }

   void setData(Object data) {
      // Seasonal extensions are excluded here; only plain PairedValuesExt data is loaded.
      if(data instanceof PairedValuesExt && !(data instanceof SeasonalRecordExt)) {
         PairedValuesExt ext = (PairedValuesExt)data;
         int clientUnitSystem = ClientApp.app().getClientUnitSystem();
         ext.setUnitSystem(clientUnitSystem);
         // Writes into the owning panel's shared _colLabels2 array: index 0 becomes the x
         // parameter name and index 1 gets the %S template appended.
         this.zonePanel._colLabels2[0] = Parameter.getParamString(ext.getParamXId());
         this.zonePanel._colLabels2[1] = this.zonePanel._colLabels2[1] + "(%S)";
         String[] curveLabels;
         // Null or empty curve labels fall back to JStorageZonePanel.DEFAULT_CURVE_LABELS.
         if((curveLabels = ext.getCurveLabels()) == null || curveLabels.length <= 0) {
            curveLabels = JStorageZonePanel.DEFAULT_CURVE_LABELS;
         }

         // One x column plus one column per curve label, so labels {"10", "20", "30"} give four
         // columns.
         int columnCount = curveLabels.length + 1;
         String[] headers = new String[columnCount];
         headers[0] = this.zonePanel._colLabels2[0];

         for(int i = 0; i < curveLabels.length; ++i) {
            headers[i + 1] = curveLabels[i];
         }

         boolean[] editable;
         Arrays.fill(editable = new boolean[headers.length], true);
         this._pveHeaders = headers;
         this._pveEditable = editable;
         this._pveTable.setDisplayUnitsSystem(clientUnitSystem);
         this._pveDataModel = new PairedValuesExtTableModel(headers, ext, this._pveEditable) {
            public int getColumnParameter(int column) {
               return column >= 0 && column < this.colParamId.length?this.colParamId[column]:-1;
            }
         };
         this._pveTable.setModel(this._pveDataModel);
         ((PairedValuesExtTableModel)this._pveTable.getModel()).setShouldAddBlankRows(true);
         // Pads the grid to at least 10 rows, so 4 stored pairs get 6 blank rows appended.
         if(ext.size() < 10) {
            this._pveTable.appendRows(10 - ext.size());
         }

         this._pveTable.setUnitsHeaderRenderer();
         this._pveTable.setDoubleCellEditor();
         this._pveTable.setEditable(true);
         TableColumnModel cm = this._pveTable.getColumnModel();
         // A new model brings fresh table columns, so the old group is dropped and every column
         // from 1 on is regrouped under a new header.
         this._pveTableHeader.removeAllColumnGroups();
         this._pveColumnGroup = new ColumnGroup(new TwoVariableTableHeaderRender(), this.zonePanel._yParamString + this.zonePanel.getAdditionalYParamString() + " (%S" + this.zonePanel.getAdditionalYUnitsString() + ")");

         for(int i = 1; i < cm.getColumnCount(); ++i) {
            this._pveColumnGroup.add(cm.getColumn(i));
         }

         this._pveTableHeader.addColumnGroup(this._pveColumnGroup);
         this._pveTable.setTableHeader(this._pveTableHeader);
      }

   }

   /**
    * Builds and installs a model for new curve labels while keeping the data. Column 0's values
    * are copied row by row, and each new y column is filled from the old column whose name
    * matches, ignoring case. For example, old columns X, 10, 20 with new labels {"20", "30"} keep
    * the 20 values and leave 30 blank. The column group is then rebuilt for the new columns.
    */
   final RmaTableModel rebuildTable(String[] columnValues) {
      RmaTableModel newModel = new RmaTableModel();
      int length = columnValues.length;
      String[] headers = new String[length + 1];
      headers[0] = this._pveHeaders[0];
      headers[1] = this._pveHeaders[1];

      for(int i = 0; i < columnValues.length; ++i) {
         headers[i + 1] = String.valueOf(columnValues[i]);
      }

      boolean[] editable;
      Arrays.fill(editable = new boolean[headers.length], true);
      newModel = new PairedValuesExtTableModel(headers, editable) {
         public int getColumnParameter(int column) {
            return column >= 0 && column < this.colParamId.length?this.colParamId[column]:-1;
         }
      };
      // The backing PairedValuesExt takes its unit system and x/y parameters from the owning
      // panel, with one y curve per label.
      PairedValuesExt ext = new PairedValuesExt();
      ext.setUnitSystem(ClientApp.app().getClientUnitSystem());
      ext.setParamXId(this.zonePanel._xParamId);
      ext.setParamYId(this.zonePanel._yParamId);
      ext.setNumY(columnValues.length);
      ext.setCurveLabels(columnValues);
      ((PairedValuesExtTableModel)newModel).setPairedValues(ext);

      int i;
      for(i = 0; i < this._pveTable.getRowCount(); ++i) {
         newModel.setValueAt(this._pveTable.getValueAt(i, 0), i, 0);
      }

      // The name-matching copy needs at least one y column in both the old and the new table.
      if(newModel.getColumnCount() > 1 && this._pveTable.getColumnCount() > 1) {
         for(i = 1; i < newModel.getColumnCount(); ++i) {
            String columnName = newModel.getColumnName(i);

            for(int j = 1; j < this._pveTable.getColumnCount(); ++j) {
               if(columnName.equalsIgnoreCase(this._pveTable.getColumnName(j))) {
                  for(int row = 0; row < this._pveTable.getRowCount(); ++row) {
                     newModel.setValueAt(this._pveTable.getValueAt(row, j), row, i);
                  }
                  break;
               }
            }
         }
      }

      this._pveTableModel = newModel;
      this._pveTable.setModel(newModel);
      TableColumnModel cm = this._pveTable.getColumnModel();
      this._pveTableHeader.removeAllColumnGroups();
      this._pveColumnGroup = new ColumnGroup(new TwoVariableTableHeaderRender(), this.zonePanel._yParamString + this.zonePanel.getAdditionalYParamString() + " (%S" + this.zonePanel.getAdditionalYUnitsString() + ")");

      for(i = 1; i < cm.getColumnCount(); ++i) {
         this._pveColumnGroup.add(cm.getColumn(i));
      }

      this._pveTableHeader.addColumnGroup(this._pveColumnGroup);
      this._pveTable.setTableHeader(this._pveTableHeader);
      return newModel;
   }

   /**
    * Builds, but does not install, a model with the same headers as rebuildTable, filled from the
    * given data instead of the current table.
    */
   final RmaTableModel rebuildTableModel(PairedValuesExt ext, String[] columnValues) {
      int length = columnValues.length;
      String[] headers = new String[length + 1];
      headers[0] = this._pveHeaders[0];
      headers[1] = this._pveHeaders[1];

      for(int i = 0; i < columnValues.length; ++i) {
         headers[i + 1] = String.valueOf(columnValues[i]);
      }

      boolean[] editable;
      Arrays.fill(editable = new boolean[headers.length], true);
      PairedValuesExtTableModel newModel = new PairedValuesExtTableModel(headers, editable) {
         public int getColumnParameter(int column) {
            return column >= 0 && column < this.colParamId.length?this.colParamId[column]:-1;
         }
      };
      newModel.setPairedValues(ext);
      return newModel;
   }

   /**
    * Any model other than a PairedValuesExtTableModel counts as empty, as does a null save result
    * such as when no zone is selected.
    */
   boolean isEmpty() {
      if(!(this._pveTable.getModel() instanceof PairedValuesExtTableModel)) {
         return true;
      } else {
         PairedValuesExt ext = (PairedValuesExt)this.saveTable();
         return ext == null || ext.size() <= 0;
      }
   }

   public void convertTableValues(int paramId) {
      if(this.zonePanel._currentZone == null) {
         return;
      }

      if(!(this._pveTable.getModel() instanceof PairedValuesExtTableModel)) {
         return;
      }

      Storage sf = this.zonePanel._currentZone.getReservoirElement().getStorageFunction();
      this.convertTableRows(paramId, (PairedValuesExtTableModel)this._pveTable.getModel(), sf);
   }

   /**
    * Returns null when there is no current zone, and also for a model that is not a
    * PairedValuesExtTableModel or is a SeasonalRecordTableModel. That model check runs after
    * commitEdit, so a pending edit is committed even then.
    */
   Object saveTable() {
      if(this.zonePanel._currentZone == null) {
         return null;
      } else {
         this._pveTable.commitEdit(true);
         RmaTableModel model = (RmaTableModel)this._pveTable.getModel();
         int clientUnitSystem = ClientApp.app().getClientUnitSystem();
         PairedValuesExt ext = new PairedValuesExt();
         ext.setUnitSystem(clientUnitSystem);
         if(!(model instanceof PairedValuesExtTableModel) || model instanceof SeasonalRecordTableModel) {
            return null;
         } else {
            PairedValuesExtTableModel extModel = (PairedValuesExtTableModel)model;
            extModel.storeData(ext);
            // Curve labels come from the owning panel's independent variable rather than from the
            // table headers.
            ext.setCurveLabels(this.zonePanel._independentVariable.getTwoVariableColumnValues());
            return ext;
         }
      }
   }
}
