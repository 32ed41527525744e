/*
 * Left half of that diamond: a triangle from the left tip to the top and bottom points.
 */
package hec.rss.wq.client.observeddataset;

import java.awt.geom.Path2D;

class HalfDiamondLeft
  extends Path2D.Double
{
  HalfDiamondLeft(double width, double height)
  {
    moveTo(0.0D, height / 2.0D);
    lineTo(width / 2.0D, 0.0D);
    lineTo(width / 2.0D, height);
    closePath();
  }
}
