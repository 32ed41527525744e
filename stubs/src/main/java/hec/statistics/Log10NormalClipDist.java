// Stand-in for the maker's hec.statistics library (Log10NormalClipDist): the base-10 log normal distribution with its values clipped to a minimum and/or maximum.
package hec.statistics;

public class Log10NormalClipDist extends Log10NormalB17BDist implements ClipDist
{
    public Log10NormalClipDist()
    {
        clip = new ClipData(this);
    }

    public Log10NormalClipDist(double mean, double stdv)
    {
        super(mean, stdv);
        clip = new ClipData(this);
    }

    @Override
    protected String tag()
    {
        return "Log10NormalClipDist";
    }
}
