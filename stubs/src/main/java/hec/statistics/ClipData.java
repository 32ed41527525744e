// Stand-in for the maker's hec.statistics library (ClipData): the minimum and maximum a clipped distribution's values are held to.
package hec.statistics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * The bounds of a clipped distribution. Each bound is in force only while its clip flag is set;
 * its probability is the share of the unclipped distribution that lies beyond it.
 */
public class ClipData implements Cloneable
{
    private boolean minClip;
    private boolean maxClip;
    private double minVal = Double.NEGATIVE_INFINITY;
    private double maxVal = Double.POSITIVE_INFINITY;
    private double minProb = 0;
    private double maxProb = 1;
    /** the distribution clipped, which gives the probabilities of the bounds; null if none */
    transient AbstractContDist owner;

    public ClipData()
    {
    }

    ClipData(AbstractContDist owner)
    {
        this.owner = owner;
    }

    public boolean hasMinClip()
    {
        return minClip;
    }

    public void setMinClip(boolean minClip)
    {
        this.minClip = minClip;
    }

    public boolean hasMaxClip()
    {
        return maxClip;
    }

    public void setMaxClip(boolean maxClip)
    {
        this.maxClip = maxClip;
    }

    public double getMinVal()
    {
        return minVal;
    }

    public void setMinVal(double minVal)
    {
        this.minVal = minVal;
    }

    public double getMaxVal()
    {
        return maxVal;
    }

    public void setMaxVal(double maxVal)
    {
        this.maxVal = maxVal;
    }

    /** the probability of a value at or below the minimum */
    public double getMinProb()
    {
        return owner == null ? minProb : owner.cdf(minVal);
    }

    public void setMinProb(double minProb)
    {
        this.minProb = minProb;
        if (owner != null)
        {
            minVal = owner.inv(minProb);
        }
    }

    /** the probability of a value at or below the maximum */
    public double getMaxProb()
    {
        return owner == null ? maxProb : owner.cdf(maxVal);
    }

    public void setMaxProb(double maxProb)
    {
        this.maxProb = maxProb;
        if (owner != null)
        {
            maxVal = owner.inv(maxProb);
        }
    }

    boolean below(double x)
    {
        return minClip && x < minVal;
    }

    boolean above(double x)
    {
        return maxClip && x > maxVal;
    }

    /** x held to the bounds in force */
    double clip(double x)
    {
        if (below(x))
        {
            return minVal;
        }
        return above(x) ? maxVal : x;
    }

    public String[] getClipParamNames()
    {
        if (minClip && maxClip)
        {
            return new String[] {"Min", "Max"};
        }
        return minClip ? new String[] {"Min"} : maxClip ? new String[] {"Max"} : new String[0];
    }

    public double[] getClipParamVals()
    {
        if (minClip && maxClip)
        {
            return new double[] {minVal, maxVal};
        }
        return minClip ? new double[] {minVal} : maxClip ? new double[] {maxVal} : new double[0];
    }

    /** e.g. "Min=3.00,(5%)Max=10.00(2%)" for the format "%.2f" */
    public String getSummary(String format)
    {
        String[] names = getClipParamNames();
        double[] values = getClipParamVals();
        if (names.length == 0)
        {
            return "No clipping";
        }
        DecimalFormat percent = new DecimalFormat("##.##");
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < names.length; i++)
        {
            buf.append(names[i]).append('=').append(String.format(format, values[i])).append(i < names.length - 1 ? "," : "");
            if (names[i].equals("Min"))
            {
                buf.append('(').append(percent.format(getMinProb() * 100)).append("%)");
            }
            else
            {
                buf.append('(').append(percent.format(100 - getMaxProb() * 100)).append("%)");
            }
        }
        return buf.toString();
    }

    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** reads the lines after "ClipDataBegin" up to "ClipDataEnd" */
    public void read(BufferedReader reader)
    {
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                String key = AbstractContDist.key(line);
                String value = AbstractContDist.value(line);
                if (key.equals("ClipDataEnd"))
                {
                    break;
                }
                switch (key)
                {
                    case "MinClip":
                        minClip = Boolean.parseBoolean(value);
                        break;
                    case "MinVal":
                        minVal = Double.parseDouble(value);
                        break;
                    case "MaxClip":
                        maxClip = Boolean.parseBoolean(value);
                        break;
                    case "MaxVal":
                        maxVal = Double.parseDouble(value);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (IOException e)
        {
            System.out.println("Failed to read ClipData " + e);
        }
    }

    public void write(BufferedWriter writer)
    {
        AbstractContDist.line(writer, "ClipDataBegin");
        AbstractContDist.line(writer, "MinClip:" + minClip);
        AbstractContDist.line(writer, "MinVal:" + minVal);
        AbstractContDist.line(writer, "MaxClip:" + maxClip);
        AbstractContDist.line(writer, "MaxVal:" + maxVal);
        AbstractContDist.line(writer, "ClipDataEnd");
    }
}
