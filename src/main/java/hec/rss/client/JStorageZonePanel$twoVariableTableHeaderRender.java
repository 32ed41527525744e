/*
 * Header renderer that runs the standard units substitution, then fills the first remaining %S in
 * the header with elevation units for the client's unit system. The text is returned unchanged
 * when no %S is left.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;

import javax.swing.JTable;

import rma.swing.table.UnitsHeaderRenderer;

class JStorageZonePanel$twoVariableTableHeaderRender extends UnitsHeaderRenderer {
   final JStorageZonePanel zonePanel;


   public JStorageZonePanel$twoVariableTableHeaderRender(JStorageZonePanel panel) {
      this.zonePanel = panel;
   }

   protected String replaceUnitTemplate(JTable table, String val, int col) {
      String rstr = super.replaceUnitTemplate(table, val, col);
      int ual = ClientApp.app().getClientUnitSystem();
      String assUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, ual);
      // Only the first occurrence is replaced.
      int a = rstr.indexOf("%S");
      if(a == -1) {
         return rstr;
      } else {
         StringBuffer sb = new StringBuffer(rstr);
         sb.replace(a, a+2, assUnits);
         return sb.toString();
      }
   }
}
