/*
 * A blue solid curve for surplus flow, width 1.5 with no points. The plot dialog passed to the
 * constructor is kept as the checkbox panel to notify, and getLabel gives the common flow label
 * template.
 */
package hec.rss.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesDataSet;

import java.awt.Color;

import rma.util.RmaDrawConst;

public class WaterAccountCurveFlowSurplus extends WaterAccountCurveBase
{

  WaterAccountCurveFlowSurplus(WaterAccountPlotDialog accountPlotDialog, TimeSeriesDataSet dataSet)
  {
    super(accountPlotDialog, dataSet);
    G2dLineProperties lineProperties = new G2dLineProperties();
    lineProperties._lineWidth = 1.5f;
    lineProperties._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
    lineProperties._lineColor = Color.BLUE;
    lineProperties._drawPoints = false;
    this.lineProperties = lineProperties;
   
  }


  @Override
  public String getLabel()
  {return "Flow (%S)";
  }
}
