/*
 * Tests whether a map feature lies inside a fixed JTS geometry by passing its line shape to a
 * world-line containment check. World lines are tested directly, world regions through their
 * outline, and every other object fails.
 */
package hec.rss.model;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.map.WorldLine;
import hec.map.WorldRegion;

import java.util.function.Predicate;

public class GeometryContainsReservoirElementPredicate implements Predicate<Object> {

    private GeometryContainsWorldLinePredicate worldLinePredicate;

    public GeometryContainsReservoirElementPredicate(Geometry geometry,
                                                     GeometryFactory factory) {
        worldLinePredicate = new GeometryContainsWorldLinePredicate(geometry, factory);
    }

    @Override
    public boolean test(Object o) {
        if (o instanceof WorldLine) {
            return worldLinePredicate.containsWorldLine((WorldLine) o);
        }
        if (o instanceof WorldRegion) {
            // A region counts as inside when its outline line is contained by the geometry.
            return worldLinePredicate.containsWorldLine(((WorldRegion) o).getOutline());
        }
        // Null also lands here, since instanceof is false for null.
        return false;
    }
}
