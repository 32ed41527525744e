// Stand-in for the maker's hec.model.DataObjectProxy: a data-list object's id, name and class without its data.
package hec.model;

import java.io.Serializable;

public class DataObjectProxy implements DataStruct, Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String className;
    private transient DataObject _data;

    public DataObjectProxy() {
    }

    public DataObjectProxy(DataObject obj) {
        id = obj.getId();
        name = obj.getName();
        className = obj.getClass().getName();
        _data = obj;
    }

    @Override
    public long getId() {
        return id;
    }

    /** The object the proxy was made from, when it is at hand. */
    public DataObject getData() {
        return _data;
    }

    @Override
    public String toString() {
        return name;
    }
}
