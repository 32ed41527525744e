// Stand-in for the maker's hec.model.AbstractDataObject: the base of objects kept in data lists.
package hec.model;

import hec.lang.DataObjectReference;
import hec.lang.NamedType;

import java.util.ArrayList;
import java.util.List;

/**
 * A named object with an id in its data list, loaded lazily. Subclasses load their own data in
 * loadData and call this one, which marks the object loaded.
 */
public abstract class AbstractDataObject extends NamedType implements DataObject {
    private static final long serialVersionUID = 1L;

    protected long _id = Long.MIN_VALUE;
    protected transient DataList _dataList;
    protected transient boolean _loaded;
    protected transient boolean _outOfDateData;
    private List<DataObjectReference> _references = new ArrayList<>();

    public AbstractDataObject() {
    }

    public AbstractDataObject(long id, DataList list) {
        _id = id;
        _dataList = list;
    }

    @Override
    public long getId() {
        return _id;
    }

    @Override
    public void setId(long id) {
        _id = id;
    }

    @Override
    public DataList getDataList() {
        return _dataList;
    }

    @Override
    public void setDataList(DataList list) {
        _dataList = list;
    }

    @Override
    public boolean isLoaded() {
        return _loaded;
    }

    @Override
    public boolean loadData() {
        _loaded = true;
        _outOfDateData = false;
        return true;
    }

    @Override
    public boolean reload() {
        _outOfDateData = true;
        return loadData();
    }

    @Override
    public boolean delete() {
        return _dataList != null && _dataList.removeObject(_id);
    }

    /** Takes the other object's name, description and id. */
    public void copyInto(DataObject other) {
        setName(other.getName());
        setDescription(other.getDescription());
        _id = other.getId();
        setModified(true);
    }

    @Override
    public void copyInto(DataStruct data) {
        if (data instanceof DataObject) {
            copyInto((DataObject) data);
        } else if (data instanceof DataObjectProxy) {
            setName(((DataObjectProxy) data).name);
            _id = data.getId();
        }
    }

    @Override
    public void addObjectReference(DataObjectReference ref) {
        _references.add(ref);
    }

    @Override
    public DataObjectReference[] getObjectReferences() {
        return _references.toArray(new DataObjectReference[0]);
    }

    @Override
    public void removeObjectReference(int index) {
        _references.remove(index);
    }
}
