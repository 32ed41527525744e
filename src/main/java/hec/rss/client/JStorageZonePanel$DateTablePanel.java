/*
 * Shows a two-column seasonal table of day-month dates against one value, backed by a
 * SeasonalRecordTableModel. setData loads a SeasonalRecord using the first five characters of the
 * owning panel's default time. saveTable commits any open edit and writes the rows into a fresh
 * SeasonalRecord, and isEmpty and convertTableValues build on that commit. The inline table
 * override rejects date sequences that span more than a year, and the panel listens to its own
 * table's editor and change events through the base class.
 */
package hec.rss.client;

import hec.heclib.util.HecTime;
import hec.model.SeasonalRecord;
import hec.model.SeasonalRecordTableModel;
import hec.rss.model.Storage;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ScrollPaneConstants;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

class JStorageZonePanel$DateTablePanel extends JStorageZonePanel$ZoneTablePanel {
   RmaJTable _dateTable;
   final JStorageZonePanel zonePanel;


   JStorageZonePanel$DateTablePanel(final JStorageZonePanel panel) {
      super(panel, new GridBagLayout());
      this.zonePanel = panel;
      // Same one-year check as JStorageZonePanel$1: the editing cell's uncommitted value is used,
      // each wrap to an earlier date bumps the year from 1900, and after a wrap any date past the
      // first row's posts an error and fails validation.
      this._dateTable = new RmaJTable(this) {
         public boolean isValid(boolean validate) {
            Object editorValue = null;
            int editingRow = this.getEditingRow();
            if(editingRow != -1 && this.getEditingColumn() == 0) {
               editorValue = this.getCellEditor().getCellEditorValue();
            }

            String previousDate = "";
            int year = 1900;
            int[] firstJulian = new int[1];

            for(int row = 0; row < this.getNumRows(); ++row) {
               Object cellValue;
               String dateString;
               if((cellValue = row == editingRow?editorValue:this.getValueAt(row, 0)) != null && !(dateString = cellValue.toString()).equals("")) {
                  String dateWithYear;
                  if(row == 0) {
                     previousDate = dateWithYear = dateString + Integer.toString(year);
                     HecTime.datjul(dateWithYear, firstJulian);
                  } else {
                     int[] currentJulian = new int[1];
                     int[] previousJulian = new int[1];
                     HecTime.datjul(dateString, currentJulian);
                     HecTime.datjul(previousDate, previousJulian);
                     if(currentJulian[0] < previousJulian[0]) {
                        ++year;
                     }

                     previousDate = dateString;
                     dateWithYear = dateString + Integer.toString(year);
                     if(year - 1900 > 0) {
                        if(currentJulian[0] > firstJulian[0]) {
                           RMAIO.postError(panel, "Cannot enter multi-year data.");
                           return false;
                        }
                     }
                  }
               }
            }

            return true;
         }
      };
      // The column parameter lookup returns -1 for indexes outside colParamId instead of indexing
      // past the array.
      this._dateTable.setModel(new SeasonalRecordTableModel(panel._colLabels2, new boolean[]{true, true}) {
         public int getColumnParameter(int column) {
            return column >= 0 && column < this.colParamId.length?this.colParamId[column]:-1;
         }
      });
      this._dateTable.setUnitsHeaderRenderer();
      this._dateTable.setDoubleCellEditor(1);
      // Column 0 edits as a DDMMM date and column 1 as a double.
      this._dateTable.setDateCellEditor(0, "DDMMM");
      this._dateTable.setHorizontalAlignment(2, 0);
      this._dateTable.setNumRows(10);
      this._dateTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      // The first row's date cell is locked, shaded grey and fixed, so the user cannot change row
      // 0's date.
      this._dateTable.setCellEnabled(false, 0, 0);
      this._dateTable.setFirstFixedRow(true);
      this._dateTable.setCellBackground(0, 0, Color.lightGray);
      this.add(this._dateTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(5, 0, 5, 2), 0, 0));
      this._dateTable.addCellEditorListener(this);
      this._dateTable.addTableChangeListener(this);
   }

   /**
    * Column 0 takes the owning panel's x parameter and column 1 the given parameter, while any
    * further columns keep what the model already had. The header is repainted so the label's units
    * refresh.
    */
   public void updateParameterColumnLabel(String param_label, int paramid) {
      this._dateTable.setColumnLabel(1, param_label);
      SeasonalRecordTableModel model = (SeasonalRecordTableModel)this._dateTable.getModel();
      int columnCount = model.getColumnCount();
      int[] param_array = new int[columnCount];
      param_array[0] = this.zonePanel._xParamId;

      for(int i = 1; i < columnCount; ++i) {
         param_array[i] = i == 1?paramid:model.getColumnParameter(i);
      }

      model.setColumnParameters(param_array);
      this._dateTable.getTableHeader().repaint();
   }

   public void clearPanel() {
      this._dateTable.clearCells();
   }

   void setData(Object data) {
      if(data instanceof SeasonalRecord) {
         SeasonalRecord record = (SeasonalRecord)data;
         String defaultTime = this.zonePanel.getDefaultTime();
         // Only the first five characters of the default time are passed on, and a shorter string
         // throws StringIndexOutOfBoundsException.
         String date = defaultTime.substring(0, 5);
         SeasonalRecordTableModel model = (SeasonalRecordTableModel)this._dateTable.getModel();
         model.setSeasonalRecord(record, date);
      }

   }

   /**
    * Commits a pending edit first so the value being typed is stored too.
    */
   Object saveTable() {
      this._dateTable.commitEdit(true);
      SeasonalRecord record = new SeasonalRecord();
      SeasonalRecordTableModel model = (SeasonalRecordTableModel)this._dateTable.getModel();
      model.storeData(record);
      return record;
   }

   /**
    * Built on saveTable, so it also commits any open edit; fewer than two stored entries count as
    * empty.
    */
   boolean isEmpty() {
      SeasonalRecord record = (SeasonalRecord)this.saveTable();
      return record.size() >= 2?false:true;
   }

   public void convertTableValues(int paramId) {
      if(this.zonePanel._currentZone == null) {
         return;
      }

      if(!(this._dateTable.getModel() instanceof SeasonalRecordTableModel)) {
         return;
      }

      Storage sf = this.zonePanel._currentZone.getReservoirElement().getStorageFunction();
      SeasonalRecordTableModel model = (SeasonalRecordTableModel)this._dateTable.getModel();
      // The open edit is committed before conversion so the typed value is converted along with
      // the rest.
      this._dateTable.commitEdit(true);
      this.convertTableRows(paramId, model, sf);
   }
}
