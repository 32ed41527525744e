// Stand-in for the maker's UI library: a data list changed (of what kind, and which object when one).
package hec.event;

public class DataListEvent extends java.util.EventObject {
    private final int _type;
    private final long _id;

    public DataListEvent(Object source, int type) {
        this(source, type, -1);
    }

    public DataListEvent(Object source, int type, long id) {
        super(source);
        _type = type;
        _id = id;
    }
}
