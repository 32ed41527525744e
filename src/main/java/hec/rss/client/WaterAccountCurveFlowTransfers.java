/*
 * A green solid curve for flow transfers, width 1.5 and without points. The plot dialog supplied
 * here is what the base notifies when this curve's checkbox changes, and the label is the shared
 * flow template.
 */
package hec.rss.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesDataSet;

import java.awt.Color;

import rma.util.RmaDrawConst;

public class WaterAccountCurveFlowTransfers extends WaterAccountCurveBase
{

  WaterAccountCurveFlowTransfers(WaterAccountPlotDialog accountPlotDialog, TimeSeriesDataSet dataSet)
  {
    super(accountPlotDialog, dataSet);
    G2dLineProperties lineProperties = new G2dLineProperties();
    lineProperties._lineWidth = 1.5f;
    lineProperties._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
    lineProperties._lineColor = Color.GREEN;
    lineProperties._drawPoints = false;
    this.lineProperties = lineProperties;
  }

  @Override
  public String getLabel()
  {return "Flow (%S)";
  }
}
