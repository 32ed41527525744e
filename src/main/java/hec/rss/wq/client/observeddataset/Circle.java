/*
 * Approximates a circle of the given radius, centred on the origin, with 361 points one degree
 * apart.
 */
package hec.rss.wq.client.observeddataset;

import java.awt.geom.Path2D;

class Circle
  extends Path2D.Double
{
  Circle(double radius)
  {
    for (int i = 0; i <= 360; i++)
    {
      double x = radius * Math.cos(Math.toRadians(i));
      double y = radius * Math.sin(Math.toRadians(i));
      if (i==0)
      {
        moveTo(x, y);
      }
      else
      {
        lineTo(x, y);
      }
    }
    closePath();
  }
}
