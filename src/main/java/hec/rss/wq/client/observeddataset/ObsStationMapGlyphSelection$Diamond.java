package hec.rss.wq.client.observeddataset;

import java.awt.geom.Path2D;

/**
 * Diamond inscribed in a w by h box, with vertices at the side midpoints; for 16 by 16 they are
 * (0,8), (8,0), (16,8) and (8,16).
 */
class ObsStationMapGlyphSelection$Diamond extends Path2D.Double
{
  public ObsStationMapGlyphSelection$Diamond( double w, double h)
  {
    moveTo( 0, (double)h / 2);
    lineTo( (double)w / 2, 0);
    lineTo( (double)w, (double)h / 2);
    lineTo( (double)w / 2, (double)h);
    closePath();
  }
}
