// Stand-in for Java Advanced Imaging (not served by a registry): bilinear interpolation between four samples.
package javax.media.jai;

public class InterpolationBilinear {

    /**
     * s00 and s01 are the samples of the upper row (left, right), s10 and s11 of the lower row;
     * xfrac and yfrac are the fractions of the way from left to right and from upper to lower.
     */
    public double interpolate(double s00, double s01, double s10, double s11, float xfrac, float yfrac) {
        double upper = s00 + (s01 - s00) * xfrac;
        double lower = s10 + (s11 - s10) * xfrac;
        return upper + (lower - upper) * yfrac;
    }
}
