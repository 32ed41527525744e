// Stand-in for the maker's map library: a shape of a shape file, with its parts' points and its attribute row.
package hec.map.aishape;

import java.util.List;

import hec.map.WorldLine;

public class AiShapeObject {
    /** The parts, each as a line of world points. */
    final List<WorldLine> _parts;
    final int _shapeType;
    Attribute _attribute;

    AiShapeObject(int shapeType, List<WorldLine> parts) {
        _shapeType = shapeType;
        _parts = parts;
    }

    public Attribute getAttribute() {
        return _attribute;
    }
}
