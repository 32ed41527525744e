/*
 * Holds a named segment of a reach, with its segment index, reach name, and geometry in world and
 * local coordinates, all set by the constructor.
 */
package hec.rss.wq.model;

import com.vividsolutions.jts.geom.Geometry;

import hec.lang.NamedType;

/**
 * Immutable model of a reach water quality segment.
 */
public class ReachWaterQualitySegment extends NamedType {

    private Geometry _localGeometry;
    private Geometry _worldGeometry;
    private final int _segmentIndex;
    private final String _reachName;
    
    /**
     * There are no setters, and the geometries are stored as given, so the caller and this object
     * share the same Geometry instances.
     */
    public ReachWaterQualitySegment(String name, String reachName, int index, 
            Geometry worldGeometry, Geometry localGeometry) {
        _name = name;
        _segmentIndex = index;
        _localGeometry = localGeometry;
        _worldGeometry = worldGeometry;
        _reachName = reachName;
    }

    public String getReachName() {
        return _reachName;
    }

    public int getSegmentIndex() {
        return _segmentIndex;
    }

    public Geometry getLocalGeometry() {
        return _localGeometry;
    }

    public Geometry getWorldGeometry() {
        return _worldGeometry;
    }
}
