/*
 * Defines the plot curve for the summed system guide curve. Over the given series it draws a solid
 * black line of width 1.5 with no point markers.
 */
package hec.rss.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesDataSet;

import java.awt.Color;

import rma.util.RmaDrawConst;

/**
 * This curve represents the System Guide Curve 
 */
public class WaterAccountCurveSystemGuideCurve extends WaterAccountCurveBase {

    /**
     * The multiple-reservoirs dialog builds this curve from the index-wise sum of each active
     * reservoir's guide curve series.
     */
    WaterAccountCurveSystemGuideCurve(WaterAccountMultipleReservoirsPlotDialog dialog, TimeSeriesDataSet tsDataSet) {
        super(dialog, tsDataSet);
        G2dLineProperties lineProps = new G2dLineProperties();
        lineProps._lineWidth = 1.5F;
        lineProps._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
        lineProps._lineColor = Color.BLACK;
        lineProps._drawPoints = false;
        // These are the same width, pattern and colour as the system actual storage curve, so only
        // the data distinguishes the two lines.
        lineProperties = lineProps;


    }

    @Override
    public String getLabel() {
        return "Stor (%S)";
    }
}
