/*
 * Edits a SeasonalRecordExt as a table with one value column per curve label, all grouped under a
 * single y-parameter header. Both setData and rebuildTable read the zone panel's independent row
 * variable. For a date type they build a SeasonalRecordTableModel, and for a date-and-time type a
 * SeasonalRecWithTimeTableModel. Either model is installed and then passed through
 * refreshTableFormat, which regroups the header and sets the editors. saveTable writes the
 * installed model into a fresh record whose curve labels come from the independent variable.
 * isEmpty and convertTableValues both start from the installed model's type, so they depend on
 * setData or rebuildTable having run first.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.model.SeasonalRecWithTimeTableModel;
import hec.model.SeasonalRecordExt;
import hec.model.SeasonalRecordTableModel;
import hec.rss.model.IndependentVariable;
import hec.rss.model.Storage;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumnModel;

import prirovan.rma.swing.table.TwoVariableTableHeaderRender;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJ24HourTimeField;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaDateTimeEditor;
import rma.swing.table.RmaDateTimeRenderer;
import rma.swing.table.RmaTableModel;
import rma.util.RMAConst;

/**
 * Panel for a SeasonalRecordExt, with one value column per curve label under a grouped y header.
 * The row variable's type picks the layout: 0 gives date only, 1 gives date and time.
 */
class JStorageZonePanel$SeasonalRecordExtPanel extends JStorageZonePanel$ZoneTablePanel {
   RmaJTable _sreTable;
   int _timeInterpolation = 0;
   private GroupableTableHeader _sreTableHeader;
   /**
    * Headers of the last date-only or date-and-time model built by setData. rebuildTableModel
    * reuses the first entry of this array.
    */
   private String[] _sreHeaders = new String[]{"Date", "Top Elevation"};
   /**
    * The model most recently installed by setData or rebuildTable.
    */
   private RmaTableModel _sreTableModel;
   private ColumnGroup _sreColumnGroup;
   /**
    * The last date-only model built by setData. It is reused when the row type matches neither
    * branch and no date-and-time model exists.
    */
   private SeasonalRecordTableModel _sreDateModel;
   /**
    * The last date-and-time model built by setData, preferred over the date-only one in setData's
    * fallback branch.
    */
   private SeasonalRecWithTimeTableModel _sreDateAndTimeModel;
   boolean[] _sreEditable = new boolean[]{true, true};
   boolean _isDateAndTime;
   final JStorageZonePanel zonePanel;


   /**
    * The table starts in the date-only layout until setData or rebuildTable changes it.
    */
   JStorageZonePanel$SeasonalRecordExtPanel(final JStorageZonePanel panel) {
      super(panel, new GridBagLayout());
      this.zonePanel = panel;
      String[] headers = new String[]{"", ""};
      this._sreTable = new RmaJTable(this, headers);
      this._sreTable.setTableHeader(new GroupableTableHeader(this._sreTable.getColumnModel()));
      this._sreTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      this.add(this._sreTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(5, 0, 5, 2), 0, 0));
      // This date-only formatting matches the else branch of refreshTableFormat.
      this._sreTable.setUnitsHeaderRenderer();
      this._sreTable.setDoubleCellEditor(1);
      this._sreTable.setDateCellEditor(0, "DDMMM");
      this._sreTable.setHorizontalAlignment(2, 0);
      this._sreTable.setCellEnabled(false, 0, 0);
      this._sreTable.setFirstFixedRow(true);
      TableColumnModel cm = this._sreTable.getColumnModel();
      // A second header, kept in a field, replaces the one set above, so column groups can be
      // changed later.
      this._sreTableHeader = new GroupableTableHeader(cm);
      this._sreTable.setTableHeader(this._sreTableHeader);
      this._sreColumnGroup = new ColumnGroup(new TwoVariableTableHeaderRender(), panel._yParamString + panel.getAdditionalYParamString() + " (%S" + panel.getAdditionalYUnitsString() + ")");
      // At the start only column 1, the single value column, sits under the y group.
      this._sreColumnGroup.add(cm.getColumn(1));
      this._sreTableHeader.addColumnGroup(this._sreColumnGroup);
      this._sreTable.addCellEditorListener(this);
      this._sreTable.addTableChangeListener(this);
   }

   /**
    * Column 0 takes the x parameter and every other column takes paramId.
    */
   public void updateParameterColumnLabel(String label, int paramId) {
      this._sreColumnGroup.setHeaderValue(label);
      RmaTableModel rm = (RmaTableModel)this._sreTable.getModel();
      int columnCount = rm.getColumnCount();
      int[] param_array = new int[columnCount];
      param_array[0] = this.zonePanel._xParamId;

      for(int i = 1; i < columnCount; ++i) {
         // Because the loop starts at 1, the test is always true and every column from 1 on takes
         // paramId. In the date-and-time layout this includes the Time column.
         param_array[i] = i > 0?paramId:rm.getColumnParameter(i);
      }

      rm.setColumnParameters(param_array);
      this._sreTable.getTableHeader().repaint();
   }

   void setData(Object o) {
      if(o instanceof SeasonalRecordExt) {
         int clientUnitSystem = ClientApp.app().getClientUnitSystem();
         SeasonalRecordExt ext = (SeasonalRecordExt)o;
         // The record is switched to the client unit system before any model reads it.
         ext.setUnitSystem(clientUnitSystem);
         String defaultTime = this.zonePanel.getDefaultTime();
         String[] curveLabels;
         if((curveLabels = ext.getCurveLabels()) == null || curveLabels.length <= 0) {
            curveLabels = JStorageZonePanel.DEFAULT_CURVE_LABELS;
         }

         // Index of the first curve column, 1 for date only and 2 with a time column.
         // refreshTableFormat uses it.
         int firstDataColumn = 1;
         String[] headers;
         if(this.zonePanel._independentVariable.getRowVariable().getType() == IndependentVariable.DATE_TYPE) {
            // One Date column plus one per curve; 3 labels give 4 headers.
            int columnCount = curveLabels.length + 1;
            headers = new String[columnCount];
            headers[0] = "Date";

            for(int i = 0; i < curveLabels.length; ++i) {
               headers[i + 1] = curveLabels[i];
            }

            boolean[] editable;
            Arrays.fill(editable = new boolean[headers.length], true);
            SeasonalRecordTableModel model = new SeasonalRecordTableModel(headers, editable);
            this._sreHeaders = headers;
            this._sreEditable = editable;
            // The date-only model takes just the five-character day-month part of the default
            // time.
            model.setSeasonalRecord(ext, defaultTime.substring(0, 5));
            model.setUnitSystem(clientUnitSystem);
            this._sreTableModel = model;
            this._sreDateModel = model;
         } else if(this.zonePanel._independentVariable.getRowVariable().getType() == IndependentVariable.DATE_TIME_TYPE) {
            firstDataColumn = 2;
            // Date and Time plus one per curve; 3 labels give 5 headers.
            int columnCount = curveLabels.length + 2;
            headers = new String[columnCount];
            headers[0] = "Date";
            headers[1] = "Time";

            for(int i = 0; i < curveLabels.length; ++i) {
               headers[i + 2] = curveLabels[i];
            }

            boolean[] editable;
            Arrays.fill(editable = new boolean[headers.length], true);
            this._sreDateAndTimeModel = new SeasonalRecWithTimeTableModel(headers, editable);
            this._sreHeaders = headers;
            this._sreEditable = editable;
            // The date-and-time model takes the whole default time.
            this._sreDateAndTimeModel.setSeasonalRecord(ext, defaultTime);
            this._sreDateAndTimeModel.setUnitSystem(clientUnitSystem);
            this._sreTableModel = this._sreDateAndTimeModel;
         } else {
            // Other row types reuse a model built earlier, preferring date-and-time when one
            // exists.
            if(this._sreDateAndTimeModel == null) {
               this._sreTableModel = this._sreDateModel;
            } else {
               this._sreTableModel = this._sreDateAndTimeModel;
            }
         }

         if(ext.size() < 5) {
            // The test is against 5 but padding is to 10. Example: 3 entries append 7 rows, while
            // 5 to 9 entries append none.
            this._sreTable.appendRows(10 - ext.size());
         }

         // The cached model chosen above is installed here, so each branch must set
         // _sreTableModel.
         this._sreTable.setModel(this._sreTableModel);
         this._sreTable.setEditable(true);
         this._sreTable.setDisplayUnitsSystem(clientUnitSystem);
         this._sreTable.setUnitsHeaderRenderer();
         // Groups, renderers and editors must be redone after setModel because the columns are
         // new.
         this.refreshTableFormat(firstDataColumn);
      }

   }

   /**
    * Rebuilds and installs a model for new curve labels. The first two columns are copied by
    * position. From column 2 on, new columns take the values of an old column with the same name
    * (case ignored).
    */
   final RmaTableModel rebuildTable(String[] columnValues) {
      // If the independent variable, its row variable, or a date or date-time row type is missing,
      // this empty plain model is the one filled and installed below.
      RmaTableModel newModel = new RmaTableModel();
      // First curve column passed to refreshTableFormat: 1 for date only, 2 when a time column
      // exists.
      int x_type = 1;
      int curve_length = columnValues.length;
      if(this.zonePanel._independentVariable != null && this.zonePanel._independentVariable.getRowVariable() != null && this.zonePanel._independentVariable.getRowVariable().getType() == IndependentVariable.DATE_TIME_TYPE) {
         x_type = 2;
         // Date, Time, then one per label; two labels give four headers.
         String[] headers = new String[curve_length+2];
         headers[0] = "Date";
         headers[1] = "Time";

         for(int i = 0; i < columnValues.length; ++i) {
            headers[i + 2] = String.valueOf(columnValues[i]);
         }

         boolean[] editable;
         Arrays.fill(editable = new boolean[headers.length], true);
         newModel = new SeasonalRecWithTimeTableModel(headers, editable);
         SeasonalRecordExt ext;
         (ext = new SeasonalRecordExt()).setUnitSystem(ClientApp.app().getClientUnitSystem());
         // The empty record carries the y parameter and the new labels so the model builds one
         // column per label.
         ext.setParameterId(this.zonePanel._yParamId);
         ext.setCurveLabels(columnValues);
         // As in setData, the date-and-time model takes the whole default time, while the
         // date-only branch below takes only its first five characters.
         String defaultTime = this.zonePanel.getDefaultTime();
         ((SeasonalRecWithTimeTableModel)newModel).setSeasonalRecord(ext, defaultTime);
      } else if(this.zonePanel._independentVariable != null && this.zonePanel._independentVariable.getRowVariable() != null && this.zonePanel._independentVariable.getRowVariable().getType() == IndependentVariable.DATE_TYPE) {
         // Date, then one per label; two labels give three headers.
         String[] headers = new String[curve_length+1];
         headers[0] = "Date";

         for(int i = 0; i < columnValues.length; ++i) {
            headers[i + 1] = String.valueOf(columnValues[i]);
         }

         boolean[] editable;
         Arrays.fill(editable = new boolean[headers.length], true);
         newModel = new SeasonalRecordTableModel(headers, editable);
         SeasonalRecordExt ext;
         (ext = new SeasonalRecordExt()).setUnitSystem(ClientApp.app().getClientUnitSystem());
         ext.setParameterId(this.zonePanel._yParamId);
         ext.setCurveLabels(columnValues);
         String defaultTime = this.zonePanel.getDefaultTime();
         ((SeasonalRecordTableModel)newModel).setSeasonalRecord(ext, defaultTime.substring(0, 5));
      }

      int i;
      // Columns 0 and 1 are copied row by row by position. In the date-only layout column 1 is the
      // first curve, so its values follow position, not name.
      for(i = 0; i < this._sreTable.getRowCount(); ++i) {
         newModel.setValueAt(this._sreTable.getValueAt(i, 0), i, 0);
         newModel.setValueAt(this._sreTable.getValueAt(i, 1), i, 1);
      }

      // Name matching starts at column 2, past the date and time columns.
      if(newModel.getColumnCount() > 1 && this._sreTable.getColumnCount() > 1) {
         for(i = 2; i < newModel.getColumnCount(); ++i) {
            String columnName = newModel.getColumnName(i);

            for(int j = 2; j < this._sreTable.getColumnCount(); ++j) {
               if(columnName.equalsIgnoreCase(this._sreTable.getColumnName(j))) {
                  for(int k = 0; k < this._sreTable.getRowCount(); ++k) {
                     newModel.setValueAt(this._sreTable.getValueAt(k, j), k, i);
                  }
                  // The first old column with the same name wins; later duplicates are ignored.
                  break;
               }
            }
         }
      }

      this._sreTableModel = newModel;
      this._sreTable.setModel(newModel);
      // Formatting must follow setModel because the column objects are new. x_type tells
      // refreshTableFormat where the curve columns begin.
      this.refreshTableFormat(x_type);
      return newModel;
   }

   /**
    * Regroups columns from firstDataColumn onward under the y header and installs matching
    * editors. With a time column, date and time get zone-free renderers and editors and the first
    * row's date and time are locked. Otherwise column 0 gets a day-month editor and only the first
    * row's date is locked.
    */
   private void refreshTableFormat(int firstDataColumn) {
      TableColumnModel columnModel = this._sreTable.getColumnModel();
      // Old groups refer to columns that may no longer exist, so they are cleared before the group
      // is rebuilt.
      this._sreTableHeader.removeAllColumnGroups();
      this._sreColumnGroup = new ColumnGroup(new TwoVariableTableHeaderRender(), this.zonePanel._yParamString + this.zonePanel.getAdditionalYParamString() + " (%S" + this.zonePanel.getAdditionalYUnitsString() + ")");

      for(int i = firstDataColumn; i < columnModel.getColumnCount(); ++i) {
         this._sreColumnGroup.add(columnModel.getColumn(i));
      }

      this._sreTableHeader.addColumnGroup(this._sreColumnGroup);
      this._sreTable.setTableHeader(this._sreTableHeader);
      this._sreTable.setUnitsHeaderRenderer();
      if(firstDataColumn == 2) {
         RmaDateTimeRenderer datRend = new RmaDateTimeRenderer(0, "ddMMM");
         // Time-zone adjustment off, so stored wall-clock values display unchanged.
         datRend.setIgnoreTimeZoneAdjustments(true);
         this._sreTable.getColumnModel().getColumn(0).setCellRenderer(datRend);
         RmaDateTimeRenderer timeRend = new RmaDateTimeRenderer(1);
         timeRend.setIgnoreTimeZoneAdjustments(true);
         this._sreTable.getColumnModel().getColumn(1).setCellRenderer(timeRend);
         RmaDateTimeEditor ed = new RmaDateTimeEditor(new RmaJCalendarField("ddMMM", ""));
         ed.setIgnoreTimeZoneAdjustments(true);
         this._sreTable.getColumnModel().getColumn(0).setCellEditor(ed);
         RmaDateTimeEditor eTime = new RmaDateTimeEditor(new RmaJ24HourTimeField());
         eTime.setIgnoreTimeZoneAdjustments(true);
         this._sreTable.getColumnModel().getColumn(1).setCellEditor(eTime);
         // In this layout the values start at column 2, so the double editor goes there rather
         // than on column 1.
         this._sreTable.setDoubleCellEditor(2);
         this._sreTable.setCellEnabled(false, 0, 0);
         this._sreTable.setCellEnabled(false, 0, 1);
      } else {
         this._sreTable.setDoubleCellEditor(1);
         this._sreTable.setDateCellEditor(0, "DDMMM");
         this._sreTable.setHorizontalAlignment(2, 0);
         this._sreTable.setCellEnabled(false, 0, 0);
      }

      // Both layouts keep the first row fixed, matching the locked first-row cells set above.
      this._sreTable.setFirstFixedRow(true);
   }

   /**
    * Builds, without installing, a date-only model over ext. Other row types return null.
    */
   final RmaTableModel rebuildTableModel(SeasonalRecordExt ext, String[] columnValues) {
      String defaultTime = this.zonePanel.getDefaultTime();
      if(this.zonePanel._independentVariable != null && this.zonePanel._independentVariable.getRowVariable() != null && this.zonePanel._independentVariable.getRowVariable().getType() == IndependentVariable.DATE_TYPE) {
         int length = columnValues.length;
         String[] headers = new String[length + 1];
         headers[0] = this._sreHeaders[0];
         // When at least one label is given, the loop below overwrites this second header with the
         // first label.
         headers[1] = this._sreHeaders[1];

         for(int i = 0; i < columnValues.length; ++i) {
            headers[i + 1] = String.valueOf(columnValues[i]);
         }

         boolean[] editable;
         Arrays.fill(editable = new boolean[headers.length], true);
         SeasonalRecordTableModel model = new SeasonalRecordTableModel(headers, editable);
         // Only the five-character day-month part of the default time is passed, as in setData's
         // date-only branch.
         model.setSeasonalRecord(ext, (defaultTime = this.zonePanel.getDefaultTime()).substring(0, 5));
         return model;
      } else {
         return null;
      }
   }

   /**
    * The record counts as data only when it has at least two times and a valid first-curve value
    * in some row. The scan ends as empty at the first row with no values. Example: times {t1, t2}
    * with rows [[missing], [5.0]] skip row 0 and find row 1, so the table is not empty.
    */
   boolean isEmpty() {
      if(!(this._sreTable.getModel() instanceof SeasonalRecordTableModel) && !(this._sreTable.getModel() instanceof SeasonalRecWithTimeTableModel)) {
         return true;
      } else {
         SeasonalRecordExt ext = (SeasonalRecordExt)this.saveTable();
         double[][] dataArray;
         if((dataArray = ext.getDataArray()) != null && dataArray.length > 0) {
            int[] timeArray;
            if((timeArray = ext.getTimeArray()) != null && timeArray.length >= 2) {
               int rowCount = dataArray.length;

               for(int i = 0; i < rowCount; ++i) {
                  if(dataArray[i].length <= 0) {
                     return true;
                  }

                  // Only the first curve, index 0, is tested in each row; values in other curves
                  // do not make the table non-empty.
                  if(RMAConst.isValidValue(dataArray[i][0])) {
                     return false;
                  }
               }

               return true;
            } else {
               return true;
            }
         } else {
            return true;
         }
      }
   }

   /**
    * Works for either seasonal model, date only or date and time.
    */
   public void convertTableValues(int paramId) {
      if(this.zonePanel._currentZone == null) {
         return;
      }

      if(!(this._sreTable.getModel() instanceof SeasonalRecWithTimeTableModel) && !(this._sreTable.getModel() instanceof SeasonalRecordTableModel)) {
         return;
      }

      Storage sf = this.zonePanel._currentZone.getReservoirElement().getStorageFunction();
      // convertTableRows changes only ParamDouble cells from column 1 on, so in the date-and-time
      // layout the Time column is converted only if it holds such values.
      this.convertTableRows(paramId, (RmaTableModel)this._sreTable.getModel(), sf);
   }

   /**
    * Null without a current zone or when the model is neither seasonal kind. Curve labels are
    * taken from the independent variable, so they follow the last accepted column values.
    */
   Object saveTable() {
      if(this.zonePanel._currentZone == null) {
         return null;
      } else {
         this._sreTable.commitEdit(true);
         RmaTableModel model = (RmaTableModel)this._sreTable.getModel();
         // The saved record is tagged with the client unit system, the same system setData put the
         // incoming record into.
         int clientUnitSystem = ClientApp.app().getClientUnitSystem();
         SeasonalRecordExt ext = new SeasonalRecordExt();
         ext.setUnitSystem(clientUnitSystem);
         SeasonalRecordTableModel dateModel;
         SeasonalRecWithTimeTableModel dateAndTimeModel;
         // The date-only model type is tested first. A model of neither seasonal kind, including
         // the plain fallback from rebuildTable, saves as null.
         if(model instanceof SeasonalRecordTableModel) {
            dateModel = (SeasonalRecordTableModel)model;
            dateModel.storeData(ext);
            ext.setCurveLabels(this.zonePanel._independentVariable.getTwoVariableColumnValues());
            return ext;
         } else if(model instanceof SeasonalRecWithTimeTableModel) {
            dateAndTimeModel = (SeasonalRecWithTimeTableModel)model;
            dateAndTimeModel.storeData(ext);
            dateAndTimeModel.storeData(ext);
            ext.setCurveLabels(this.zonePanel._independentVariable.getTwoVariableColumnValues());
            return ext;
         } else {
            return null;
         }
      }
   }
}
