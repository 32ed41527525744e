// Stand-in for the maker's hec.lang.DataObjectReference: a data-list object referred to by id and class.
package hec.lang;

import hec.model.CommonDataListContainer;
import hec.model.DataList;
import hec.model.DataObject;

import java.io.Serializable;

public class DataObjectReference implements Serializable {
    public long id;
    public String className;
    private transient DataObject _object;

    public DataObjectReference(long id, String className) {
        this.id = id;
        this.className = className;
    }

    /** Finds the object in the data list of its class, beside the owner's list; true when found. */
    public boolean loadObjectRef(DataObject owner) {
        DataList ownerList = owner == null ? null : owner.getDataList();
        CommonDataListContainer container = ownerList == null ? null : ownerList.getCommonDataListContainer();
        DataList list = container == null ? null : container.getDataList(className);
        _object = list == null ? null : list.getObject(id);
        return _object != null;
    }

    public DataObject getObject() {
        return _object;
    }
}
