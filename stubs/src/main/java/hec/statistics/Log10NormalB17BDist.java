// Stand-in for the maker's hec.statistics library (Log10NormalB17BDist): the distribution whose base-10 log is normal.
package hec.statistics;

public class Log10NormalB17BDist extends LogNormalDist
{
    public Log10NormalB17BDist()
    {
        this(0, 1);
    }

    public Log10NormalB17BDist(double mean, double stdv)
    {
        super(mean, stdv);
    }

    @Override
    protected double logFactor()
    {
        return Math.log(10);
    }

    @Override
    public String getType()
    {
        return "Log10Normal";
    }

    @Override
    public String[] getParamNames()
    {
        return new String[] {"Mean (log10)", "Stdv (log10)"};
    }
}
