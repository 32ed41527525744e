/*
 * A blue solid curve for pumpback flow, drawn at width 1.5 without points. The plot dialog given
 * here becomes the panel the base class notifies about selection changes, and the flow label
 * template is shared.
 */
package hec.rss.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesDataSet;

import java.awt.Color;

import rma.util.RmaDrawConst;

public class WaterAccountCurveFlowPumpback extends WaterAccountCurveBase
{

  WaterAccountCurveFlowPumpback(WaterAccountPlotDialog accountPlotDialog, TimeSeriesDataSet dataSet)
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
