// Stand-in helper for the maker's rma.util color contours: a contour blended between fixed colors.
package rma.util;

import java.awt.Color;

/** A contour whose colors blend evenly through a list of colors from min to max. */
abstract class GradientColorContour extends ColorContour {
    protected abstract Color[] colors();

    @Override
    protected double[] getRGB0(double val, double min, double max) {
        double[] rgb = new double[3];
        getRGB0(rgb, val, min, max);
        return rgb;
    }

    @Override
    protected void getRGB0(double[] rgb, double val, double min, double max) {
        Color[] c = colors();
        double f = Math.max(0, Math.min(1, fraction(val, min, max))) * (c.length - 1);
        int i = Math.min(c.length - 2, (int) f);
        double t = f - i;
        rgb[0] = c[i].getRed() + t * (c[i + 1].getRed() - c[i].getRed());
        rgb[1] = c[i].getGreen() + t * (c[i + 1].getGreen() - c[i].getGreen());
        rgb[2] = c[i].getBlue() + t * (c[i + 1].getBlue() - c[i].getBlue());
    }
}
