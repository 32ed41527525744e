/*
 * A pink solid demand curve of width 1.5 without points. It accepts any WaterAccountPlotBase,
 * which the base keeps as the checkbox panel to notify, and it returns the shared flow label
 * template.
 */
package hec.rss.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesDataSet;

import java.awt.Color;

import rma.util.RmaDrawConst;

public class WaterAccountCurveDemand extends WaterAccountCurveBase
{
  WaterAccountCurveDemand(WaterAccountPlotBase accountPlotDialog, TimeSeriesDataSet dataSet)
  {
    super(accountPlotDialog, dataSet);
    G2dLineProperties lineProperties = new G2dLineProperties();
    lineProperties._lineWidth = 1.5f;
    lineProperties._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
    lineProperties._lineColor = Color.PINK;
    lineProperties._drawPoints = false;
    this.lineProperties = lineProperties;
  }

  @Override
  public String getLabel()
  {return "Flow (%S)";
  }
}
