// Stand-in for the maker's hec.statistics library (TriangClipDist): the triangular distribution with its values clipped to a minimum and/or maximum.
package hec.statistics;

public class TriangClipDist extends TriangDist implements ClipDist
{
    public TriangClipDist()
    {
        clip = new ClipData(this);
    }

    public TriangClipDist(double min, double mostLikely, double max)
    {
        super(min, mostLikely, max);
        clip = new ClipData(this);
    }
}
