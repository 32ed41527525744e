/*
 * A curve for actual storage data. Besides a solid green line of width 1.5 without points, it sets
 * a fill type, a fill pattern and a yellow fill colour, and it returns the same storage label
 * template as the guide curve.
 */
package hec.rss.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesDataSet;

import java.awt.Color;

import rma.util.RmaDrawConst;

/**
 * Extension of {@link WaterAccountCurveBase} used specifically for 
 * actual storage data
 */
public class WaterAccountCurveActualStorage extends WaterAccountCurveBase
{

  WaterAccountCurveActualStorage(WaterAccountCheckboxPanel checkboxListener, TimeSeriesDataSet dataSet)
  {
    super(checkboxListener, dataSet);
    G2dLineProperties lineProperties = new G2dLineProperties();
    lineProperties._lineWidth = 1.5f;
    lineProperties._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
    lineProperties._lineColor = Color.GREEN;
    lineProperties._drawPoints = false;
    lineProperties._fillType = 2;
    lineProperties._fillPattern = 0;
    lineProperties._fillColor = Color.YELLOW;
    // Stored in the base field so that getLineProperties returns these settings instead of the
    // black default.
    this.lineProperties = lineProperties;
    
  }

  @Override
  public String getLabel()
  {return "Stor (%S)";}
  
}
