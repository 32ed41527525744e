/*
 * Tests whether a world line lies inside a fixed JTS geometry by turning the line into a JTS
 * LineString through the factory and asking the geometry whether it contains that string.
 */
package hec.rss.model;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

import hec.map.WorldLine;

import java.util.function.Predicate;

public class GeometryContainsWorldLinePredicate implements Predicate {

    private final GeometryFactory factory;
    private Geometry geometry;

    public GeometryContainsWorldLinePredicate(Geometry geometry,
                                              GeometryFactory factory) {
        this.geometry = geometry;
        // With no factory given, a default JTS factory builds the line strings.
        this.factory = factory != null ? factory : new GeometryFactory();
    }

    public boolean containsWorldLine(WorldLine line) {
        LineString string = factory.createLineString(new WorldLineCoordinateSequence(line, factory));
        // Under JTS rules, a line lying only on the geometry's boundary is not contained.
        return geometry.contains(string);
    }


    @Override
    public boolean test(Object o) {
        // The argument must be a WorldLine, since any other type fails the cast.
        return containsWorldLine((WorldLine) o);
    }
}
