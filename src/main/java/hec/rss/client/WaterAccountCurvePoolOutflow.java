/*
 * Defines the plot curve for an allocation pool's outflow. Over the given time series it draws a
 * solid red line of width 1.5 with no point markers.
 */
package hec.rss.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesDataSet;

import java.awt.Color;

import rma.util.RmaDrawConst;

/**
 * This curve represents the Allocation Pool Outflow
 */
public class WaterAccountCurvePoolOutflow extends WaterAccountCurveBase {



    WaterAccountCurvePoolOutflow(WaterAccountPlotBase plotBase, TimeSeriesDataSet tsDataSet) {
        super(plotBase, tsDataSet);
        G2dLineProperties lineProps = new G2dLineProperties();
        lineProps._lineWidth = 1.5F;
        lineProps._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
        // This is the same red used by the maximum storage curve, but that curve carries a storage
        // label rather than this flow label.
        lineProps._lineColor = Color.RED;
        lineProps._drawPoints = false;
        lineProperties = lineProps;
    }




    @Override
    public String getLabel() {
        // The %S token is returned as it is, and no formatting happens in this class.
        return "Flow (%S)";
    }
}
