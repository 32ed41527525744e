/*
 * A 16 by 16 legend icon that paints the observed-station diamond on a white square, colored from
 * the drawing properties for the nearest map scale.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.client.WaterQualityDPData;
import hec.rss.wq.client.metstation.StationSetDrawPropData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

class ObsStationMapGlyphSelection$StationIcon implements Icon {
    private Color background;
    private ObsStationMapGlyphSelection owner;

    ObsStationMapGlyphSelection$StationIcon(ObsStationMapGlyphSelection selection) {
      owner = selection;
      background = Color.WHITE;
     }


    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
      StationSetDrawPropData dpd = StationSetDrawPropData.getInstance(WaterQualityDPData.getNearestScale());
      Color col;
      // When no drawing properties exist for that scale, the owning selection's default color is
      // used instead.
      if (dpd != null) {
        col = dpd.getObservedStationColor();
      } else {
        col = owner.observerdColor;
      }
      g.setColor(background);
      // The diamond is defined at the origin, so the graphics is translated to x,y first. The
      // closing translate undoes this, leaving the caller's Graphics as it was.
      g.translate(x, y);
      g.fillRect(0, 0, getIconWidth(), getIconHeight());
      g.setColor(col);
      Graphics2D g2d= (Graphics2D)g;
      // The shared diamond is 16 by 16, the same as the icon, so it spans the whole icon.
      g2d.fill(ObsStationMapGlyphSelection.diamond);
      g.translate(-x, -y);

    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  }
