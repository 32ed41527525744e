/*
 * A black solid guide curve of width 1.5 without points, set explicitly rather than left to the
 * base default. It accepts any WaterAccountPlotBase as the panel to notify, and it shares the
 * storage label template.
 */
package hec.rss.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesDataSet;

import java.awt.Color;

import rma.util.RmaDrawConst;

public class WaterAccountCurveGuideCurve extends WaterAccountCurveBase
{

  WaterAccountCurveGuideCurve(WaterAccountPlotBase accountPlotDialog, TimeSeriesDataSet dataSet)
  {
    super(accountPlotDialog, dataSet);
    G2dLineProperties lineProperties = new G2dLineProperties();
    lineProperties._lineWidth = 1.5f;
    lineProperties._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
    lineProperties._lineColor = Color.BLACK;
    lineProperties._drawPoints = false;
    this.lineProperties = lineProperties;
    
  }

  @Override
  public String getLabel()
  {return "Stor (%S)";
  }
}
