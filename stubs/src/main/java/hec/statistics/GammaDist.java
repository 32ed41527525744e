// Stand-in for the maker's hec.statistics library (GammaDist): the gamma distribution, handed on to Apache Commons Math.
package hec.statistics;

import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

public class GammaDist extends AbstractContDist
{
    public GammaDist()
    {
        this(1, 1);
    }

    public GammaDist(double shape, double scale)
    {
        super(shape, scale);
    }

    @Override
    protected RealDistribution real()
    {
        return new GammaDistribution(null, params[0], params[1]);
    }

    @Override
    public String getType()
    {
        return "Gamma";
    }

    @Override
    public String[] getParamNames()
    {
        return new String[] {"Shape", "Scale"};
    }
}
