// Stand-in for the maker's dBase file library (CodeBase): a numeric field of an open dBase file.
package codebase;

public class Field4double {
    private final Data4jni _data;
    private final int _index;

    /** The named field of the file. */
    public Field4double(Data4jni data, String name) throws Error4usage {
        _data = data;
        _index = data == null ? -1 : data.fieldIndex(name);
        if (_index < 0) {
            throw new Error4usage("No field " + name);
        }
    }
}
