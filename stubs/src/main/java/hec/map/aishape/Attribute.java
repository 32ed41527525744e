// Stand-in for the maker's map library: a shape's row of the shape file's attribute table.
package hec.map.aishape;

import java.util.List;

public class Attribute {
    private final List<Field> _fields;

    Attribute(List<Field> fields) {
        _fields = fields;
    }

    /** The value in the column, or null for a column out of range. */
    public Field getField(int column) {
        return column >= 0 && column < _fields.size() ? _fields.get(column) : null;
    }
}
