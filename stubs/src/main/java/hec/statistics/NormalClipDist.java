// Stand-in for the maker's hec.statistics library (NormalClipDist): the normal distribution with its values clipped to a minimum and/or maximum.
package hec.statistics;

public class NormalClipDist extends NormalDist implements ClipDist
{
    public NormalClipDist()
    {
        clip = new ClipData(this);
    }

    public NormalClipDist(double mean, double stdv)
    {
        super(mean, stdv);
        clip = new ClipData(this);
    }
}
