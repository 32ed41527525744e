/*
 * Seasonal plot data whose bounds come from the superclass, except that a bounds value s of
 * exactly 0.0 is changed to -1.0 on the returned object.
 */
package hec.rss.client;

import hec.geometry.WorldRect;
import hec.gfx2d.SimpleSeasonalData;

class JStorageZonePanel$SimpleSeasonData2 extends SimpleSeasonalData {
   final JStorageZonePanel zonePanel;

   JStorageZonePanel$SimpleSeasonData2(JStorageZonePanel panel) {
      this.zonePanel = panel;
   }

   public WorldRect getBounds() {
      WorldRect bounds;
      if((bounds = super.getBounds()) != null && bounds.s == 0.0D) {
         bounds.s = -1.0D;
      }

      return bounds;
   }
}
