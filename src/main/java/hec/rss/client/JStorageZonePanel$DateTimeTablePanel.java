/*
 * Shows a three-column seasonal table of date, time and value backed by a
 * SeasonalRecWithTimeTableModel, where each row's date and time columns show one HecTime held in
 * an HecTimeArray. setData passes the owning panel's full default time to the model. saveTable
 * commits any open edit before writing a new SeasonalRecord, and isEmpty and convertTableValues
 * rely on that same commit. The inline table merges a date or time pasted alone with the other
 * half already in the row, and checks that an edited date follows the one above it.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.model.SeasonalRecWithTimeTableModel;
import hec.model.SeasonalRecord;
import hec.rss.model.Storage;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.ScrollPaneConstants;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJ24HourTimeField;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJTable;
import rma.swing.table.RmaDateTimeEditor;
import rma.swing.table.RmaDateTimeRenderer;
import rma.util.RMAIO;

class JStorageZonePanel$DateTimeTablePanel extends JStorageZonePanel$ZoneTablePanel {
   RmaJTable _dateTimeTable;
   String[] _colLabels = new String[]{"Date", "Time", "Top Elevation (%S)"};
   final JStorageZonePanel zonePanel;

   JStorageZonePanel$DateTimeTablePanel(final JStorageZonePanel zp) {
      super(zp, new GridBagLayout());
      this.zonePanel = zp;
      this._dateTimeTable = new RmaJTable(this) {
         // Value columns paste normally, and row 0 is the fixed anchor row that ignores pastes.
         // For date or time columns the pasted text replaces one half of the row's time, while the
         // other half comes from the existing HecTime, or from 01JAN and 0100 when it is
         // undefined. For example, pasting 1200 into column 1 of a row holding 15MAR 0600 yields
         // 15MAR 1200.
         protected int pasteCell(String value, int row, int column) {
            if(column > 1) {
               return super.pasteCell(value, row, column);
            } else if(row == 0) {
               return 0;
            } else {
               HecTimeArray times = (HecTimeArray)this.getModel().getValueAt(row, column);
               HecTime time = times.element(0);
               SimpleDateFormat format = new SimpleDateFormat("ddMMM HHmm");
               Date date = null;
               String datePart = column == 0?value:(time.isDefined()?time.date(4).substring(0, 5):"01JAN");
               String timePart = column == 1?value:(time.isDefined()?time.time().replace(':', "".toCharArray()[0]):"0100");
               // Parsing uses the workspace time zone, and that zone's raw offset is passed along
               // with the resulting Date to HecTime.
               TimeZone timeZone = ClientApp.Workspace().getTimeZone();

               try {
                  format.setTimeZone(timeZone);
                  date = format.parse(datePart + " " + timePart);
               } catch (Exception e) {
                  ;
               }

               // An unparseable paste is reported on standard output and leaves the cell
               // unchanged; every branch here returns 0.
               if(date == null) {
                  System.out.println("ERROR with Date/Time Parse");
                  return 0;
               } else {
                  times.set(0, new HecTime(date, timeZone.getRawOffset() / '\uea60'));
                  this.getModel().setValueAt(times, row, column);
                  return 0;
               }
            }
         }

         // Compares the editing row's date with the row above using HecTime. When it is not
         // strictly later, an error is posted and the edit is cancelled, which discards the entry.
         // Every path returns true, so rejection happens through the cancel and not through the
         // return value.
         public boolean isValid(boolean validate) {
            String current = null;
            int previousRow = -1;
            int editingRow = this.getEditingRow();
            if(editingRow != -1) {
               previousRow = editingRow - 1;
            }

            Object value = this.getValueAt(editingRow, 0);
            if(editingRow > 0 && value != null && !(current = value.toString()).equals("")) {
               String previous;
               if(previousRow == -1) {
                  previous = this.getValueAt(previousRow + 1, 0).toString();
               } else {
                  previous = this.getValueAt(previousRow, 0).toString();
               }

               HecTime currentTime = new HecTime(current);
               HecTime previousTime = new HecTime(previous);
               if(currentTime.greaterThan(previousTime)) {
                  return true;
               } else {
                  RMAIO.postError(zp, "Cannot enter multi-year data.");
                  this.cellEditor.cancelCellEditing();
                  return true;
               }
            } else {
               return true;
            }
         }
      };
      this._dateTimeTable.setModel(new SeasonalRecWithTimeTableModel(this._colLabels, new boolean[]{true, true, true}) {
         public int getColumnParameter(int column) {
            return column >= 0 && column < this.colParamId.length?this.colParamId[column]:-1;
         }
      });
      this._dateTimeTable.setUnitsHeaderRenderer();
      // Each date and time renderer and editor is set to ignore time zone adjustments, so display
      // and editing treat the values the same way.
      RmaDateTimeRenderer datRend = new RmaDateTimeRenderer(0, "ddMMM");
      datRend.setIgnoreTimeZoneAdjustments(true);
      this._dateTimeTable.getColumnModel().getColumn(0).setCellRenderer(datRend);
      RmaDateTimeRenderer timeRend = new RmaDateTimeRenderer(1);
      timeRend.setIgnoreTimeZoneAdjustments(true);
      this._dateTimeTable.getColumnModel().getColumn(1).setCellRenderer(timeRend);
      RmaDateTimeEditor ed = new RmaDateTimeEditor(new RmaJCalendarField("ddMMM", ""));
      ed.setIgnoreTimeZoneAdjustments(true);
      this._dateTimeTable.getColumnModel().getColumn(0).setCellEditor(ed);
      RmaDateTimeEditor timeEd = new RmaDateTimeEditor(new RmaJ24HourTimeField());
      timeEd.setIgnoreTimeZoneAdjustments(true);
      this._dateTimeTable.getColumnModel().getColumn(1).setCellEditor(timeEd);
      this._dateTimeTable.setDoubleCellEditor(2);
      // Both the date and time cells of row 0 are locked and the row is fixed, so the first entry
      // cannot be edited here.
      this._dateTimeTable.setCellEnabled(false, 0, 0);
      this._dateTimeTable.setCellEnabled(false, 0, 1);
      this._dateTimeTable.setFirstFixedRow(true);
      this._dateTimeTable.setNumRows(10);
      this._dateTimeTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      this._dateTimeTable.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      this.add(this._dateTimeTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(5, 0, 5, 2), 0, 0));
      this._dateTimeTable.addCellEditorListener(this);
      this._dateTimeTable.addTableChangeListener(this);
   }

   /**
    * Column 0 takes the owning panel's x parameter and column 2, the value column, takes the given
    * parameter; column 1 keeps its existing parameter.
    */
   public void updateParameterColumnLabel(String param_label, int paramid) {
      this._dateTimeTable.setColumnLabel(2, param_label);
      this._dateTimeTable.getModel();
      SeasonalRecWithTimeTableModel model = (SeasonalRecWithTimeTableModel)this._dateTimeTable.getModel();
      int columnCount = model.getColumnCount();
      int[] param_array = new int[columnCount];
      param_array[0] = this.zonePanel._xParamId;

      for(int i = 1; i < columnCount; ++i) {
         param_array[i] = i == 2?paramid:model.getColumnParameter(i);
      }

      model.setColumnParameters(param_array);
      this._dateTimeTable.getTableHeader().repaint();
   }

   public void clearPanel() {
      this._dateTimeTable.clearCells();
   }

   public void setYParameterName(String name) {
   }

   void setData(Object data) {
      if(data instanceof SeasonalRecord) {
         SeasonalRecord seasonalRec = (SeasonalRecord)data;
         // Unlike the date-only panel, this hands the whole default time string to the model.
         String dateTime = this.zonePanel.getDefaultTime();
         SeasonalRecWithTimeTableModel tableModel = (SeasonalRecWithTimeTableModel)this._dateTimeTable.getModel();
         tableModel.setSeasonalRecord(seasonalRec, dateTime);
      }

   }

   Object saveTable() {
      this._dateTimeTable.commitEdit(true);
      SeasonalRecord record = new SeasonalRecord();
      SeasonalRecWithTimeTableModel model = (SeasonalRecWithTimeTableModel)this._dateTimeTable.getModel();
      model.storeData(record);
      return record;
   }

   /**
    * Goes through saveTable, so any open edit is committed; fewer than two stored entries count as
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

      if(!(this._dateTimeTable.getModel() instanceof SeasonalRecWithTimeTableModel)) {
         return;
      }

      Storage sf = this.zonePanel._currentZone.getReservoirElement().getStorageFunction();
      SeasonalRecWithTimeTableModel model = (SeasonalRecWithTimeTableModel)this._dateTimeTable.getModel();
      this._dateTimeTable.commitEdit(true);
      this.convertTableRows(paramId, model, sf);
   }
}
