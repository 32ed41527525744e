// Stand-in for the maker's hec.io.AbstractDataStorage: a data storage with nothing to do for the optional operations.
package hec.io;

import hec.model.DataObject;

import java.lang.reflect.Method;

public abstract class AbstractDataStorage implements DataStorage {
    @Override
    public DataObject addNewObject2(Object obj) {
        long id = addNewObject(obj);
        return obj instanceof DataObject && id >= 0 ? (DataObject) obj : null;
    }

    /** Without a name index, no object is found by name. */
    @Override
    public Object loadObject(String name, String className) {
        return null;
    }

    @Override
    public boolean backupData(String backupDir, DataObject obj) {
        return false;
    }

    @Override
    public int getObjectCount() {
        Object[] ids = getDataObjectIdList(null);
        return ids == null ? 0 : ids.length;
    }

    @Override
    public void workspaceClosing() {
    }

    @Override
    public Object callNativeMethod(Object args) {
        return null;
    }

    @Override
    public Method[] getMethodsByName(String methodName) {
        return null;
    }

    /** Drops what was read, so the objects are read again; true when it could. */
    public boolean reload() {
        return init();
    }
}
