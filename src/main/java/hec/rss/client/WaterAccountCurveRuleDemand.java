/*
 * Defines the plot curve for the system rule demand. Over the given time series it draws a solid
 * orange line of width 1.5 with no point markers.
 */
package hec.rss.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesDataSet;

import java.awt.Color;

import rma.util.RmaDrawConst;

/**
 * This curve represents the System Rule Demand
 */
public class WaterAccountCurveRuleDemand extends WaterAccountCurveBase {



    WaterAccountCurveRuleDemand(WaterAccountPlotBase plotBase, TimeSeriesDataSet tsDataSet) {
        super(plotBase, tsDataSet);
        G2dLineProperties lineProps = new G2dLineProperties();
        lineProps._lineWidth = 1.5F;
        lineProps._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
        lineProps._lineColor = Color.ORANGE;
        lineProps._drawPoints = false;
        // This is set only after the base constructor finishes, so it overrides any line
        // properties placed by the base class.
        lineProperties = lineProps;
    }

    @Override
    public String getLabel() {
        // The curve uses the flow label, the same text that the pool inflow and outflow curves
        // return.
        return "Flow (%S)";
    }
}
