/*
 * Plot panel whose popup plot opens as a dialog titled "Storage Zones: " and is shown right away.
 */
package hec.rss.client;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;

class JStorageZonePanel$MyG2dPanel extends G2dPanel {
   final JStorageZonePanel zonePanel;

   JStorageZonePanel$MyG2dPanel(JStorageZonePanel panel) {
      this.zonePanel = panel;
   }

   public void showPopupPlot() {
      G2dDialog dialog = this.createPopupPlot();
      dialog.setTitle("Storage Zones: ");
      dialog.setVisible(true);
   }
}
