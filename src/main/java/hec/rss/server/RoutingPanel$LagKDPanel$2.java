/*
 * Each time a cell edit on the k table finishes, the owning panel's k data is refreshed from that
 * table, passing indices 0 and 1. Cancelled edits change nothing.
 */
package hec.rss.server;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

class RoutingPanel$LagKDPanel$2 implements CellEditorListener {
   private RoutingPanel$LagKDPanel owner;

   RoutingPanel$LagKDPanel$2(RoutingPanel$LagKDPanel panel) {
      this.owner = panel;
   }

   @Override
  public void editingCanceled(ChangeEvent e) {
   }

   @Override
  public void editingStopped(ChangeEvent e) {
      this.owner._kData.setData(this.owner._kTable, 0, 1);
   }
}
