/*
 * Validates the first table column as a run of day-month date strings that must fit in one year. A
 * wrap to an earlier date is allowed, but once it happens any row past the first row's date posts
 * an error and fails validation.
 */
package hec.rss.client;

import hec.heclib.util.HecTime;

import java.awt.Component;

import rma.swing.RmaJTable;
import rma.util.RMAIO;

class JStorageZonePanel$1 extends RmaJTable {
   final JStorageZonePanel zonePanel;


   JStorageZonePanel$1(JStorageZonePanel panel, Component component, Object[] headers) {
      super(component, headers);
      this.zonePanel = panel;
   }

   /**
    * Uses the live editor value for a row being edited in column 0, so an uncommitted entry is
    * checked instead of the stale model value.
    */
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
               // A date earlier than the one above marks a wrap into the next year, and year
               // counts those wraps up from 1900.
               if(currentJulian[0] < previousJulian[0]) {
                  ++year;
               }

               previousDate = dateString;
               dateWithYear = dateString + Integer.toString(year);
               // After a wrap, a Julian day past the first row's would make the data span more
               // than one year, so it is rejected.
               if(year - 1900 > 0) {
                  if(currentJulian[0] > firstJulian[0]) {
                     RMAIO.postError(this.zonePanel, "Cannot enter multi-year data.");
                     return false;
                  }
               }
            }
         }
      }

      return true;
   }
}
