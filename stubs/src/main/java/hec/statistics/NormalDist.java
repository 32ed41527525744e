// Stand-in for the maker's hec.statistics library (NormalDist): the normal distribution, handed on to Apache Commons Math.
package hec.statistics;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

public class NormalDist extends AbstractContDist
{
    public NormalDist()
    {
        this(0, 1);
    }

    public NormalDist(double mean, double stdv)
    {
        super(mean, stdv);
    }

    @Override
    protected RealDistribution real()
    {
        return new NormalDistribution(null, params[0], params[1]);
    }

    @Override
    public String getType()
    {
        return "Normal";
    }

    @Override
    public String[] getParamNames()
    {
        return new String[] {"Mean", "Stdv"};
    }
}
