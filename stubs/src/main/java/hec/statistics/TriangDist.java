// Stand-in for the maker's hec.statistics library (TriangDist): the triangular distribution, handed on to Apache Commons Math.
package hec.statistics;

import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.TriangularDistribution;

public class TriangDist extends AbstractContDist
{
    public TriangDist()
    {
        this(0, 0.5, 1);
    }

    public TriangDist(double min, double mostLikely, double max)
    {
        super(min, mostLikely, max);
    }

    public double getLeft()
    {
        return params[0];
    }

    public double getRight()
    {
        return params[2];
    }

    @Override
    protected RealDistribution real()
    {
        return new TriangularDistribution(null, params[0], params[1], params[2]);
    }

    @Override
    public String getType()
    {
        return "Triangular";
    }

    @Override
    public String[] getParamNames()
    {
        return new String[] {"Min", "Most Likely", "Max"};
    }
}
