// Stand-in for the maker's hec.statistics library (UnifClipDist): the uniform distribution with its values clipped to a minimum and/or maximum.
package hec.statistics;

public class UnifClipDist extends UnifDist implements ClipDist
{
    public UnifClipDist()
    {
        clip = new ClipData(this);
    }

    public UnifClipDist(double min, double max)
    {
        super(min, max);
        clip = new ClipData(this);
    }
}
