/*
 * A mutable holder for one reach's dispersion inputs, keyed by reach id. The no-argument
 * constructor leaves the reach id at 0 and all three coefficients at NEGATIVE_INFINITY, the
 * not-given marker. A coefficient that was never set therefore reads as NEGATIVE_INFINITY rather
 * than 0.
 */
package hec.wqenginecore.dispersion;

/**
 * The dispersion coefficients of one reach: a constant value, or the values at its upper and lower
 * ends. NEGATIVE_INFINITY means not given.
 */
public class ReachDispersionValues
{
    private int _reachId;
    /**
     * This is the constant along the reach; the two end values below give the upper and lower ends
     * for a linear interpolation.
     */
    private double _constant = Double.NEGATIVE_INFINITY;
    private double _upperEnd = Double.NEGATIVE_INFINITY;
    private double _lowerEnd = Double.NEGATIVE_INFINITY;

    public ReachDispersionValues()
    {
    }

    /**
     * Stores the values as given, with no checks; pass NEGATIVE_INFINITY for any coefficient that
     * is not given.
     */
    public ReachDispersionValues(int reachId, double constant, double upperEnd, double lowerEnd)
    {
        _reachId = reachId;
        _constant = constant;
        _upperEnd = upperEnd;
        _lowerEnd = lowerEnd;
    }

    public int getReachId()
    {
        return _reachId;
    }

    public void setReachId(int reachId)
    {
        _reachId = reachId;
    }

    public double getConstant()
    {
        return _constant;
    }

    public void setConstant(double constant)
    {
        _constant = constant;
    }

    public double getUpperEnd()
    {
        return _upperEnd;
    }

    public void setUpperEnd(double upperEnd)
    {
        _upperEnd = upperEnd;
    }

    public double getLowerEnd()
    {
        return _lowerEnd;
    }

    public void setLowerEnd(double lowerEnd)
    {
        _lowerEnd = lowerEnd;
    }
}
