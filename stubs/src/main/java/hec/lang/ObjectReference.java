// Stand-in for the maker's hec.lang.ObjectReference: an object referred to by its id, with the object once found.
package hec.lang;

import java.io.Serializable;

public class ObjectReference implements Serializable {
    /** The id of the object; Integer.MIN_VALUE when there is none. */
    public int id = Integer.MIN_VALUE;
    private transient Object _object;

    public Object getObject() {
        return _object;
    }

    public void setObject(Object object) {
        _object = object;
    }

    /** Forgets the object and its id. */
    public void clear() {
        id = Integer.MIN_VALUE;
        _object = null;
    }
}
