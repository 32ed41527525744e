// Stand-in for the maker's map library: one value of a shape's attribute row.
package hec.map.aishape;

public class Field {
    private final AiShapeFieldDescriptor _descriptor;
    private final Object _value;

    Field(AiShapeFieldDescriptor descriptor, Object value) {
        _descriptor = descriptor;
        _value = value;
    }

    /** A String, or a Double for numeric columns (null when empty). */
    public Object getValue() {
        return _value;
    }

    @Override
    public String toString() {
        return _descriptor + "=" + _value;
    }
}
