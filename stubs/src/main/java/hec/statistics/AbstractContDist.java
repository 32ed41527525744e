// Stand-in for the maker's hec.statistics library (AbstractContDist): base of the continuous distributions; the math is handed on to Apache Commons Math.
package hec.statistics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import org.apache.commons.math3.distribution.RealDistribution;

/**
 * A continuous distribution given by its parameters (getParamNames/getParamVals), read and
 * written as a "&lt;Tag&gt;Begin", one "Name:value" line per parameter and "&lt;Tag&gt;End" block.
 * A clipped distribution (ClipDist) also holds a ClipData: values below its minimum or above its
 * maximum are set to that bound.
 */
public abstract class AbstractContDist implements ContDist, Cloneable
{
    protected double[] params;
    /** the clip bounds of a ClipDist, null for an unclipped distribution */
    ClipData clip;

    protected AbstractContDist(double... params)
    {
        this.params = params;
    }

    public abstract String[] getParamNames();

    /** the name the block is written under */
    protected String tag()
    {
        return getClass().getSimpleName();
    }

    /** the Commons Math distribution for the current parameters */
    protected RealDistribution real()
    {
        throw new UnsupportedOperationException(getType());
    }

    /** the distribution's own (unclipped) CDF */
    protected double cdf(double x)
    {
        return real().cumulativeProbability(x);
    }

    protected double pdf(double x)
    {
        return real().density(x);
    }

    protected double inv(double p)
    {
        return real().inverseCumulativeProbability(Math.min(1, Math.max(0, p)));
    }

    public double[] getParamVals()
    {
        return params;
    }

    public void setParamVals(double[] paramVals)
    {
        params = paramVals.clone();
    }

    public double getPDF(double x)
    {
        try
        {
            if (clip != null && (clip.below(x) || clip.above(x)))
            {
                return 0;
            }
            return pdf(x);
        }
        catch (RuntimeException e)
        {
            return Double.NaN;
        }
    }

    public double getCDF(double x)
    {
        try
        {
            if (clip != null && clip.below(x))
            {
                return 0;
            }
            if (clip != null && clip.hasMaxClip() && x >= clip.getMaxVal())
            {
                return 1;
            }
            return cdf(x);
        }
        catch (RuntimeException e)
        {
            return Double.NaN;
        }
    }

    public double invCDF(double probability)
    {
        try
        {
            double x = inv(probability);
            return clip == null ? x : clip.clip(x);
        }
        catch (RuntimeException e)
        {
            return Double.NaN;
        }
    }

    /** the mean, taken over the quantiles so that clipping is accounted for */
    public double getExpectedValue()
    {
        int n = 2000;
        double sum = 0;
        for (int i = 0; i < n; i++)
        {
            sum += invCDF((i + 0.5) / n);
        }
        return sum / n;
    }

    /** e.g. "Mean=10.00,Stdv=2.00" for the format "%.2f" */
    public String getSummaryDef(String format)
    {
        String[] names = getParamNames();
        double[] vals = getParamVals();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < names.length && i < vals.length; i++)
        {
            buf.append(i > 0 ? "," : "").append(names[i]).append('=').append(String.format(format, vals[i]));
        }
        return buf.toString();
    }

    public ClipData getClipData()
    {
        return clip;
    }

    public String[] getClipParamNames()
    {
        return clip == null ? new String[0] : clip.getClipParamNames();
    }

    public double[] getClipParamVals()
    {
        return clip == null ? new double[0] : clip.getClipParamVals();
    }

    public String getSummaryClip(String format)
    {
        return clip == null ? getSummaryDef(format) : clip.getSummary(format);
    }

    @Override
    public Object clone()
    {
        try
        {
            AbstractContDist copy = (AbstractContDist) super.clone();
            copy.params = params == null ? null : params.clone();
            if (clip != null)
            {
                copy.clip = (ClipData) clip.clone();
                copy.clip.owner = copy;
            }
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void read(BufferedReader reader)
    {
        String end = tag() + "End";
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                String key = key(line);
                if (key.equals(end))
                {
                    break;
                }
                if (key.equals("ClipDataBegin") && clip != null)
                {
                    clip.read(reader);
                }
                else if (!line.isEmpty())
                {
                    readField(key, value(line));
                }
            }
        }
        catch (IOException e)
        {
            System.out.println("Failed to read " + tag() + " data " + e);
        }
    }

    /** reads one "key:value" line of the block; unknown keys are skipped */
    protected void readField(String key, String value)
    {
        String[] names = getParamNames();
        for (int i = 0; i < names.length && i < params.length; i++)
        {
            if (names[i].equals(key))
            {
                params[i] = Double.parseDouble(value);
            }
        }
    }

    public void write(BufferedWriter writer)
    {
        line(writer, tag() + "Begin");
        writeFields(writer);
        if (clip != null)
        {
            clip.write(writer);
        }
        line(writer, tag() + "End");
    }

    protected void writeFields(BufferedWriter writer)
    {
        String[] names = getParamNames();
        for (int i = 0; i < names.length && i < params.length; i++)
        {
            line(writer, names[i] + ":" + params[i]);
        }
    }

    static String key(String line)
    {
        int i = line.indexOf(':');
        return (i < 0 ? line : line.substring(0, i)).trim();
    }

    static String value(String line)
    {
        int i = line.indexOf(':');
        return i < 0 ? "" : line.substring(i + 1).trim();
    }

    static void line(BufferedWriter writer, String text)
    {
        try
        {
            writer.write(text);
            writer.newLine();
        }
        catch (IOException e)
        {
            System.out.println("Failed to write distribution data " + e);
        }
    }

    @Override
    public String toString()
    {
        return getType();
    }
}
