/*
 * Right half of that diamond: a triangle from the top point to the right tip to the bottom point.
 */
package hec.rss.wq.client.observeddataset;

import java.awt.geom.Path2D;

class HalfDiamondRight
  extends Path2D.Double
{
  HalfDiamondRight(double width, double height)
  {
    moveTo(width / 2.0D, 0.0D);
    lineTo(width, height / 2.0D);
    lineTo(width / 2.0D, height);
    closePath();
  }
}
