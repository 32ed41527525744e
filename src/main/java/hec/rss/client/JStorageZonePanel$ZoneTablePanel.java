/*
 * Base panel for the storage zone tables. It holds the owning panel, listens to table edits and
 * changes, and supplies default setData, saveTable and isEmpty that subclasses override.
 * convertTableRows holds the shared elevation-storage conversion, which each subclass's
 * convertTableValues feeds with its model and the zone's storage function.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.Storage;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.lang.RmaMath;
import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;
import rma.swing.table.RmaTableModel;
import rma.util.RMAConst;

public class JStorageZonePanel$ZoneTablePanel extends JPanel implements CellEditorListener, TableChangeListener {
   final JStorageZonePanel zonePanel;


   JStorageZonePanel$ZoneTablePanel(JStorageZonePanel panel, LayoutManager layout) {
      super(layout);
      this.zonePanel = panel;
   }

   public void convertTableValues(int paramId) {
   }

   /**
    * Converts every valid ParamDouble outside column 0 through the storage function: to elevation
    * when paramId is elevation, otherwise to storage. It then keeps about as many digits as the
    * old value had. For example, 1234.5 with a found precision of 1 gives exp 5; a result of
    * 12.3456 has 2 integer digits, so newFigs is 3 and the stored value is 12.3. Non-positive
    * inputs skip the rounding and take their precision from the new value. Invalid values and
    * other cell types are left as they are.
    */
   public void convertTableRows(int paramId, RmaTableModel model, Storage sf) {
      int rows = model.getRowCount();
      int cols = model.getColumnCount();

      for(int c = 1; c < cols; ++c) {
         for(int r = 0; r < rows; ++r) {
            Object val = model.getValueAt(r, c);
            if(val instanceof ParamDouble) {
               if(RMAConst.isValidValue(((ParamDouble)val).getValue())) {
                  ParamDouble pDbl = (ParamDouble)val;
                  double db = pDbl.getValue();
                  int numDigits = ParamDouble.findPrecision(db);
                  int exp = (int)Math.floor(Math.log10(db)) + numDigits + 1;
                  double newVal = 0.0D;
                  if(paramId == Parameter.PARAMID_ELEV) {
                     newVal = sf.storageToElevation(db);
                  } else {
                     newVal = sf.elevationToStorage(db);
                  }

                  int newFigs = db > 0.0D ? Math.max(1, exp - (int)(Math.floor(Math.log10(newVal)) + 1.0D)) : ParamDouble.findPrecision(newVal);
                  if(db > 0.0D) {
                     newVal = RmaMath.roundToSignificantDigits(newVal, newFigs);
                  }
                  ParamDouble pds = new ParamDouble(newVal, paramId);
                  pds.setPrecision(newFigs);
                  pds.setUnitSystem(pDbl.getUnitSystem());
                  model.setValueAt(pds, r, c);
               }
            }
         }
      }

   }

   public void editingCanceled(ChangeEvent e) {
   }

   public void editingStopped(ChangeEvent e) {
   }

   public void tableDataChanged(TableUpdateEvent e) {
      ClientApp.app().getClientUnitSystem();
   }

   void setData(Object data) {
   }

   Object saveTable() {
      return null;
   }

   boolean isEmpty() {
      return false;
   }
}
