/*
 * Tests whether a world point lies inside a fixed JTS geometry by building a JTS point from it and
 * asking the geometry whether it contains that point.
 */
package hec.rss.model;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import hec.map.WorldPt;

import java.util.function.Predicate;

public class GeometryContainsWorldPointPredicate implements Predicate {

    private final GeometryFactory factory;
    private Geometry geometry;

    public GeometryContainsWorldPointPredicate(Geometry geometry,
                                               GeometryFactory factory) {
        this.geometry = geometry;
        // With no factory given, a default JTS factory builds the points.
        this.factory = factory != null ? factory : new GeometryFactory();
    }

    public boolean containsWorldPoint(WorldPt pt) {
        // The point's e value becomes the x coordinate and its n value the y coordinate.
        Point point = factory.createPoint(new Coordinate(pt.e, pt.n));
        // Under JTS rules, a point lying only on the boundary is not contained.
        return geometry.contains(point);
    }

    @Override
    public boolean test(Object o) {
        return containsWorldPoint((WorldPt) o);
    }
}
