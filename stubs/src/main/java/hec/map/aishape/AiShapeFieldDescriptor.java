// Stand-in for the maker's map library: a column of a shape file's attribute table (its toString is the column name).
package hec.map.aishape;

public class AiShapeFieldDescriptor {
    final String _name;
    final char _type;
    final int _length;
    final int _decimals;

    AiShapeFieldDescriptor(String name, char type, int length, int decimals) {
        _name = name;
        _type = type;
        _length = length;
        _decimals = decimals;
    }

    @Override
    public String toString() {
        return _name;
    }
}
