/*
 * A blue solid inflow curve of width 1.5 without points. Any WaterAccountPlotBase may be passed in
 * as the panel to notify on selection changes, and the label is the shared flow template.
 */
package hec.rss.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesDataSet;

import java.awt.Color;

import rma.util.RmaDrawConst;

public class WaterAccountCurveInflow extends WaterAccountCurveBase
{

  WaterAccountCurveInflow(WaterAccountPlotBase accountPlotDialog, TimeSeriesDataSet dataSet)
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
