/*
 * Draws a legend for a WaterQualityColorContour. setColorGradient stores the contour and repaints.
 * paintComponent then maps each pixel row between the margins linearly onto the range of the break
 * values, asks the contour for that value's color, outlines the bar, and labels each break at its
 * own row.
 */
package hec.rss.wq.client.results;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;

import javax.swing.JPanel;

/**
 * Legend of a contour plot: a vertical bar in the colors of the gradient, from its lowest break
 * value at the bottom to its highest at the top, with the break values beside it.
 */
public class ColorGradientPanel extends JPanel {

    private static final int BAR_WIDTH = 20;
    private static final int MARGIN = 10;

    private WaterQualityColorContour _gradient;

    public ColorGradientPanel() {
        setPreferredSize(new Dimension(80, 200));
    }

    public void setColorGradient(WaterQualityColorContour gradient) {
        _gradient = gradient;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (_gradient == null) {
            return;
        }
        // The first break is drawn at the bottom and the last at the top, so the labels line up
        // with the bar only when the breaks ascend. A missing contour or an empty list leaves the
        // panel blank.
        List<Double> breaks = _gradient.getBreakValues();
        if (breaks.isEmpty()) {
            return;
        }
        double min = breaks.get(0);
        double max = breaks.get(breaks.size() - 1);
        int top = MARGIN;
        int bottom = getHeight() - MARGIN;
        for (int y = top; y <= bottom; y++) {
            // Example: top 10, bottom 190, min 0, max 18 gives row 100 the value 18 - 18*90/180 =
            // 9. A bar with no height takes min, so there is no division by zero.
            double value = bottom == top ? min : max - (max - min) * (y - top) / (bottom - top);
            g.setColor(_gradient.getColorAt(value));
            g.drawLine(MARGIN, y, MARGIN + BAR_WIDTH, y);
        }
        g.setColor(Color.BLACK);
        g.drawRect(MARGIN, top, BAR_WIDTH, bottom - top);
        FontMetrics fm = g.getFontMetrics();
        for (Double value : breaks) {
            // This is the inverse of the fill mapping, so value 9 lands at 190 - 0.5*180 = 100.
            // With equal min and max, every label sits at the bottom.
            int y = max == min ? bottom : (int) (bottom - (value - min) / (max - min) * (bottom - top));
            g.drawLine(MARGIN + BAR_WIDTH, y, MARGIN + BAR_WIDTH + 4, y);
            g.drawString(String.format("%.2f", value), MARGIN + BAR_WIDTH + 6, y + fm.getAscent() / 2);
        }
    }
}
