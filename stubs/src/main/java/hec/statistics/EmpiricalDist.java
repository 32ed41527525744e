// Stand-in for the maker's hec.statistics library (EmpiricalDist): a distribution given by a table of values and their cumulative probabilities.
package hec.statistics;

import java.io.BufferedWriter;
import java.util.Arrays;

/**
 * The table's values ascend with their cumulative probabilities. LINEAR interpolates between the
 * rows; STEP holds each row's value up to its cumulative probability.
 */
public class EmpiricalDist extends AbstractContDist
{
    public enum InterpType
    {
        LINEAR, STEP
    }

    private InterpType interpType = InterpType.LINEAR;
    private double[] cumProbs;

    public EmpiricalDist()
    {
        this(new double[0], new double[0]);
    }

    public EmpiricalDist(InterpType interpType)
    {
        this();
        this.interpType = interpType;
    }

    public EmpiricalDist(double[] cumProbs, double[] values)
    {
        super(values.clone());
        this.cumProbs = cumProbs.clone();
    }

    public EmpiricalDist(InterpType interpType, double[] cumProbs, double[] values)
    {
        this(cumProbs, values);
        this.interpType = interpType;
    }

    public InterpType getInterpType()
    {
        return interpType;
    }

    public void setInterpType(InterpType interpType)
    {
        this.interpType = interpType;
    }

    public double[] getCumProbs()
    {
        return cumProbs;
    }

    public void setCumProbs(double[] cumProbs)
    {
        this.cumProbs = cumProbs.clone();
    }

    public double[] getValues()
    {
        return params;
    }

    public void setValues(double[] values)
    {
        params = values.clone();
    }

    public double[] getExceedProbs()
    {
        double[] exceed = new double[cumProbs.length];
        for (int i = 0; i < exceed.length; i++)
        {
            exceed[i] = 1 - cumProbs[i];
        }
        return exceed;
    }

    public int getNumRows()
    {
        return Math.min(cumProbs.length, params.length);
    }

    public double getValue(int row)
    {
        return params[row];
    }

    public double getCumProb(int row)
    {
        return cumProbs[row];
    }

    @Override
    protected double cdf(double x)
    {
        int n = getNumRows();
        if (n == 0 || x < params[0])
        {
            return 0;
        }
        for (int i = 1; i < n; i++)
        {
            if (x < params[i])
            {
                if (interpType == InterpType.STEP)
                {
                    return cumProbs[i - 1];
                }
                return cumProbs[i - 1] + (cumProbs[i] - cumProbs[i - 1]) * (x - params[i - 1]) / (params[i] - params[i - 1]);
            }
        }
        return cumProbs[n - 1];
    }

    @Override
    protected double pdf(double x)
    {
        int n = getNumRows();
        for (int i = 0; i < n; i++)
        {
            if (interpType == InterpType.STEP && x == params[i])
            {
                return cumProbs[i] - (i > 0 ? cumProbs[i - 1] : 0);
            }
            if (interpType == InterpType.LINEAR && i > 0 && x >= params[i - 1] && x < params[i])
            {
                return (cumProbs[i] - cumProbs[i - 1]) / (params[i] - params[i - 1]);
            }
        }
        return 0;
    }

    @Override
    protected double inv(double p)
    {
        int n = getNumRows();
        if (n == 0)
        {
            return Double.NaN;
        }
        if (p <= cumProbs[0])
        {
            return params[0];
        }
        for (int i = 1; i < n; i++)
        {
            if (p <= cumProbs[i])
            {
                if (interpType == InterpType.STEP)
                {
                    return params[i];
                }
                return params[i - 1] + (params[i] - params[i - 1]) * (p - cumProbs[i - 1]) / (cumProbs[i] - cumProbs[i - 1]);
            }
        }
        return params[n - 1];
    }

    @Override
    public String getType()
    {
        return "Empirical";
    }

    /** one name a row */
    @Override
    public String[] getParamNames()
    {
        String[] names = new String[params.length];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = "Value" + (i + 1);
        }
        return names;
    }

    @Override
    public Object clone()
    {
        EmpiricalDist copy = (EmpiricalDist) super.clone();
        copy.cumProbs = cumProbs.clone();
        return copy;
    }

    @Override
    protected void readField(String key, String value)
    {
        if (key.equals("InterpType"))
        {
            interpType = InterpType.valueOf(value);
            cumProbs = new double[0];
            params = new double[0];
        }
        else if (key.equals("Row"))
        {
            String[] pair = value.split(",");
            int n = cumProbs.length;
            cumProbs = Arrays.copyOf(cumProbs, n + 1);
            params = Arrays.copyOf(params, n + 1);
            cumProbs[n] = Double.parseDouble(pair[0]);
            params[n] = Double.parseDouble(pair[1]);
        }
    }

    @Override
    protected void writeFields(BufferedWriter writer)
    {
        line(writer, "InterpType:" + interpType);
        for (int i = 0; i < getNumRows(); i++)
        {
            line(writer, "Row:" + cumProbs[i] + "," + params[i]);
        }
    }
}
