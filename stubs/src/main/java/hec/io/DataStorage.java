// Stand-in for the maker's hec.io.DataStorage: where a data list keeps its data objects.
package hec.io;

import hec.model.DataObject;
import hec.model.DataStruct;

import java.lang.reflect.Method;

/** Stores the objects of one class for a data list, by id. */
public interface DataStorage {
    boolean init();

    /** Drops what was read and reads the data again. */
    boolean reload();

    /** Stores a new object and returns its id. */
    long addNewObject(Object obj);

    DataObject addNewObject2(Object obj);

    boolean storeObject(Object obj);

    Object loadObject(long id, String className);

    Object loadObject(String name, String className);

    boolean removeObject(long id, String className);

    /** The ids of the stored objects of a class. */
    Object[] getDataObjectIdList(String className);

    /** The stored objects of a class, or proxies for them. */
    DataStruct[] getObjectList(String className);

    boolean backupData(String backupDir, DataObject obj);

    int getObjectCount();

    boolean save();

    void workspaceClosing();

    Object callNativeMethod(Object args);

    Method[] getMethodsByName(String methodName);
}
