// Stand-in for the maker's hec.statistics library (GammaClipDist): the gamma distribution with its values clipped to a minimum and/or maximum.
package hec.statistics;

public class GammaClipDist extends GammaDist implements ClipDist
{
    public GammaClipDist()
    {
        clip = new ClipData(this);
    }

    public GammaClipDist(double shape, double scale)
    {
        super(shape, scale);
        clip = new ClipData(this);
    }
}
