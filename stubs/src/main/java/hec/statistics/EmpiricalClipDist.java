// Stand-in for the maker's hec.statistics library (EmpiricalClipDist): the empirical distribution with its values clipped to a minimum and/or maximum.
package hec.statistics;

public class EmpiricalClipDist extends EmpiricalDist implements ClipDist
{
    public EmpiricalClipDist()
    {
        clip = new ClipData(this);
    }

    public EmpiricalClipDist(double[] cumProbs, double[] values)
    {
        super(cumProbs, values);
        clip = new ClipData(this);
    }

    public EmpiricalClipDist(InterpType interpType, double[] cumProbs, double[] values)
    {
        super(interpType, cumProbs, values);
        clip = new ClipData(this);
    }
}
