/*
 * Triangle of width size and height size·sin(π/4), with its apex at positive y, plus a 3-unit-wide
 * tail rectangle extending past the apex.
 */
package hec.rss.wq.map;

import java.awt.geom.Path2D;

public class MassInjectionIcon extends Path2D.Double
{
  public MassInjectionIcon(double size)
  {
    // With size 10, ysize is about 7.07, so the apex sits at y 3.54 and the tail ends at 7.07.
    double ysize = size * Math.sin(Math.PI / 4.0);
    moveTo(-size / 2.0, -ysize / 2.0);
    lineTo(size / 2.0, -ysize / 2.0);
    lineTo(0, -ysize / 2.0 + ysize);
    closePath();
   //add tail
    moveTo(-2,-ysize / 2.0);
    lineTo(1,-ysize / 2.0);
    lineTo(1,-ysize / 2.0+1.5*ysize);
    lineTo(-2,-ysize / 2.0+1.5*ysize);
    closePath();
  }
}
