/*
 * Base table panel for the rule panel's table editors. It holds the owning rule panel, and when a
 * cell edit stops or table data changes it replots that panel and resets the plot's display unit
 * system to the client's. Its data hooks do nothing and return null or false; the seasonal paired
 * values panel overrides them.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.G2dData;

import java.awt.LayoutManager;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;

public class RulePanel$RuleTablePanel extends JPanel implements CellEditorListener, TableChangeListener {
   final RulePanel rulePanel;

   RulePanel$RuleTablePanel(RulePanel rulePanel, LayoutManager layout) {
      super(layout);
      this.rulePanel = rulePanel;
      // A non-null tooltip registers the panel with Swing's tooltip manager, so
      // getToolTipText(MouseEvent) below gets called.
      this.setToolTipText("");
   }

   /**
    * A canceled edit leaves the data as it was, so nothing is replotted.
    */
   public void editingCanceled(ChangeEvent e) {
   }

   public void editingStopped(ChangeEvent e) {
      this.rulePanel.plotTable();
      int sysType = ClientApp.app().getClientUnitSystem();
      this.rulePanel._plotPanel.setDisplayUnitsSystem(sysType);
   }

   public void tableDataChanged(TableUpdateEvent e) {
      this.rulePanel.plotTable();
      int sysType = ClientApp.app().getClientUnitSystem();
      this.rulePanel._plotPanel.setDisplayUnitsSystem(sysType);
   }

   void setData(Object data) {
   }

   G2dData getPlotObjects() {
      return null;
   }

   Object saveTable() {
      return null;
   }

   boolean isEmpty() {
      return false;
   }

   void rebuildTableColumnLabels() {
   }

   public String getToolTipText(MouseEvent event) {
      // Only with Alt, Ctrl and Shift all held does the tooltip show the panel class and size;
      // returning null shows no tooltip.
      if (event.isAltDown() && event.isControlDown() && event.isShiftDown()) {
         StringBuilder msg = new StringBuilder();
         msg.append("<html>Panel Class:");
         msg.append(this.getClass().getName());
         msg.append("<br>Size:");
         msg.append(this.getSize());
         msg.append("</html>");
         return msg.toString();
      } else {
         return null;
      }
   }
}
