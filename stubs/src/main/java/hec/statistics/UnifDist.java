// Stand-in for the maker's hec.statistics library (UnifDist): the uniform distribution, handed on to Apache Commons Math.
package hec.statistics;

import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.UniformRealDistribution;

/**
 * Uniform distribution whose real() gives a Commons Math UniformRealDistribution from params[0] to
 * params[1].
 */
public class UnifDist extends AbstractContDist
{
    public UnifDist()
    {
        this(0, 1);
    }

    public UnifDist(double min, double max)
    {
        super(min, max);
    }

    public double getLeft()
    {
        return params[0];
    }

    public double getRight()
    {
        return params[1];
    }

    @Override
    protected RealDistribution real()
    {
        return new UniformRealDistribution(null, params[0], params[1]);
    }

    @Override
    public String getType()
    {
        return "Uniform";
    }

    @Override
    public String[] getParamNames()
    {
        return new String[] {"Min", "Max"};
    }
}
