/*
 * Diamond through the edge midpoints of a width-by-height box whose top-left corner is the origin.
 */
package hec.rss.wq.client.observeddataset;

import java.awt.geom.Path2D;

class Diamond
  extends Path2D.Double
{
  Diamond(double width, double height)
  {
    moveTo(0.0D, height / 2.0D);
    lineTo(width / 2.0D, 0.0D);
    lineTo(width, height / 2.0D);
    lineTo(width / 2.0D, height);
    closePath();
  }
}
