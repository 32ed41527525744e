// Stand-in for the maker's hec.io.AsciiSerializable: an object the ASCII serializer writes field by field.
package hec.io;

import java.lang.reflect.Field;

/**
 * The serializer reads and sets an object's fields through these two methods, so a class can
 * reach its own private fields and convert values.
 */
public interface AsciiSerializable {
    /** The field's value in this object. */
    Object getFieldObject(Field field);

    /** Sets the field in this object; false when it could not be set. */
    boolean setFieldObject(Field field, Object value);
}
