/*
 * A closed diamond path inside a w by h box, with vertices at the midpoints of the box's four
 * edges.
 */
package hec.rss.wq.client.observeddataset;

import java.awt.geom.Path2D;

class ObsStationMapGlyphSelection$Diamond extends Path2D.Double
{
  public ObsStationMapGlyphSelection$Diamond( double w, double h)
  {
    moveTo( 0, h / 2);
    lineTo( w / 2, 0);
    lineTo( w, h / 2);
    lineTo( w / 2, h);
    closePath();
  }
}
