// Stand-in for the maker's hec.statistics library (LogNormalDist): the log normal distribution, handed on to Apache Commons Math.
package hec.statistics;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

/**
 * ln(X) is normal with the given mean and standard deviation; parametrization 2 gives the mean
 * and standard deviation of X itself.
 */
public class LogNormalDist extends MultiParametrizadDist
{
    public LogNormalDist()
    {
        this(0, 1);
    }

    public LogNormalDist(double mean, double stdv)
    {
        super(mean, stdv);
    }

    /** the factor from this distribution's log to the natural log */
    protected double logFactor()
    {
        return 1;
    }

    @Override
    protected RealDistribution real()
    {
        return new LogNormalDistribution(null, params[0] * logFactor(), params[1] * logFactor());
    }

    @Override
    public double[] getParams2()
    {
        double mu = params[0] * logFactor();
        double s = params[1] * logFactor();
        double mean = Math.exp(mu + s * s / 2);
        return new double[] {mean, mean * Math.sqrt(Math.expm1(s * s))};
    }

    @Override
    public void setParams2(double[] params2)
    {
        double cv = params2[1] / params2[0];
        double s2 = Math.log1p(cv * cv);
        params = new double[] {(Math.log(params2[0]) - s2 / 2) / logFactor(), Math.sqrt(s2) / logFactor()};
    }

    @Override
    public String getType()
    {
        return "LogNormal";
    }

    @Override
    public String[] getParamNames()
    {
        return new String[] {"Mean (log)", "Stdv (log)"};
    }

    @Override
    public String[] getParamNames2()
    {
        return new String[] {"Mean", "Stdv"};
    }
}
