// Stand-in for the maker's hec.statistics library (LogNormalClipDist): the log normal distribution with its values clipped to a minimum and/or maximum.
package hec.statistics;

public class LogNormalClipDist extends LogNormalDist implements ClipDist
{
    public LogNormalClipDist()
    {
        clip = new ClipData(this);
    }

    public LogNormalClipDist(double mean, double stdv)
    {
        super(mean, stdv);
        clip = new ClipData(this);
    }

    @Override
    protected String tag()
    {
        return "LogNormalClipDist";
    }
}
