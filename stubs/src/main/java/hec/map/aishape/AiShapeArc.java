// Stand-in for the maker's map library: a polyline shape of a shape file.
package hec.map.aishape;

import java.util.List;
import java.util.Vector;

import hec.map.WorldLine;

public class AiShapeArc extends AiShapeObject {
    AiShapeArc(int shapeType, List<WorldLine> parts) {
        super(shapeType, parts);
    }

    /** The arc's parts as lines. */
    public Vector<WorldLine> getArcLines() {
        return new Vector<>(_parts);
    }
}
