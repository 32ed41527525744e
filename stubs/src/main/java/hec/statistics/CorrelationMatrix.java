// Stand-in for the maker's hec.statistics library (CorrelationMatrix): the correlations of a named set of variables; its eigenvalues are handed on to Apache Commons Math.
package hec.statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;

/**
 * A symmetric matrix over the keys with 1 on the diagonal; an entry never set counts as 0.
 */
public class CorrelationMatrix implements Cloneable
{
    private List<String> keys;
    private String correlationSetName;
    private Map<String, Double> entries = new HashMap<>();

    public CorrelationMatrix(List<String> keys, String correlationSetName)
    {
        this.keys = new ArrayList<>(keys);
        this.correlationSetName = correlationSetName;
    }

    public List<String> getKeys()
    {
        return keys;
    }

    public String getCorrelationSetName()
    {
        return correlationSetName;
    }

    public void setCorrelationSetName(String correlationSetName)
    {
        this.correlationSetName = correlationSetName;
    }

    private static String pair(String key1, String key2)
    {
        return key1.compareTo(key2) <= 0 ? key1 + "\u0000" + key2 : key2 + "\u0000" + key1;
    }

    public void setCorEntry(String key1, String key2, Double value)
    {
        entries.put(pair(key1, key2), value);
    }

    public Double getCorEntry(String key1, String key2)
    {
        if (key1.equals(key2))
        {
            return 1.0;
        }
        return entries.get(pair(key1, key2));
    }

    /** takes the correlations of the pairs of keys both matrices hold */
    public void fillInCorrelations(CorrelationMatrix other)
    {
        for (String k1 : keys)
        {
            for (String k2 : keys)
            {
                if (!k1.equals(k2) && other.keys.contains(k1) && other.keys.contains(k2) && other.getCorEntry(k1, k2) != null)
                {
                    setCorEntry(k1, k2, other.getCorEntry(k1, k2));
                }
            }
        }
    }

    /** the matrix in key order, unset or undefined entries as 0 */
    private double[][] getMatrix()
    {
        int n = keys.size();
        double[][] m = new double[n][n];
        for (int i = 0; i < n; i++)
        {
            for (int j = 0; j < n; j++)
            {
                Double d = getCorEntry(keys.get(i), keys.get(j));
                m[i][j] = d == null || d.isNaN() ? 0 : d;
            }
        }
        return m;
    }

    public double[] calculateEigenvalues()
    {
        if (keys.isEmpty())
        {
            return new double[] {0};
        }
        return new EigenDecomposition(MatrixUtils.createRealMatrix(getMatrix())).getRealEigenvalues();
    }

    /**
     * Decomposes the matrix as L L^T; the matrix may be positive semi-definite. Returns false if
     * it is not; L is written into lower when that is not null.
     */
    public boolean cholesky(double[][] lower)
    {
        double[][] a = getMatrix();
        int n = a.length;
        double[][] l = new double[n][n];
        for (int j = 0; j < n; j++)
        {
            double d = a[j][j];
            for (int k = 0; k < j; k++)
            {
                d -= l[j][k] * l[j][k];
            }
            if (d < -1e-9)
            {
                return false;
            }
            l[j][j] = Math.sqrt(Math.max(d, 0));
            for (int i = j + 1; i < n; i++)
            {
                double s = a[i][j];
                for (int k = 0; k < j; k++)
                {
                    s -= l[i][k] * l[j][k];
                }
                if (l[j][j] > 1e-12)
                {
                    l[i][j] = s / l[j][j];
                }
                else if (Math.abs(s) > 1e-9)
                {
                    return false;
                }
            }
        }
        if (lower != null)
        {
            for (int i = 0; i < n; i++)
            {
                System.arraycopy(l[i], 0, lower[i], 0, n);
            }
        }
        return true;
    }

    public boolean isValid()
    {
        return cholesky(null);
    }

    @Override
    public CorrelationMatrix clone()
    {
        try
        {
            CorrelationMatrix copy = (CorrelationMatrix) super.clone();
            copy.keys = new ArrayList<>(keys);
            copy.entries = new HashMap<>(entries);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
