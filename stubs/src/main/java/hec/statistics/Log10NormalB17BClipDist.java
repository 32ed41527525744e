// Stand-in for the maker's hec.statistics library (Log10NormalB17BClipDist): the clipped base-10 log normal distribution, written as a Log10NormalClipDist.
package hec.statistics;

public class Log10NormalB17BClipDist extends Log10NormalClipDist
{
    public Log10NormalB17BClipDist()
    {
    }

    public Log10NormalB17BClipDist(double mean, double stdv)
    {
        super(mean, stdv);
    }
}
