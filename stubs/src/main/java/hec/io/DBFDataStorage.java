// Stand-in for the maker's hec.io.DBFDataStorage: a data list's objects kept in the class's DBF file of a workspace.
package hec.io;

import hec.model.DataObject;
import hec.model.DataStruct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects, by id, in the file DBFFileNameFactory names for the class under the workspace
 * (kept here as a serialized map rather than dBase records). Objects must be Serializable.
 * Every change is written at once.
 */
public class DBFDataStorage extends AbstractDataStorage {
    private final File _file;
    private final Map<Long, Object> _objects = new LinkedHashMap<>();

    public DBFDataStorage(String workspacePath, String className) {
        String name = DBFFileNameFactory.getFileNameforClass(className);
        _file = new File(workspacePath, name == null ? "rss/data.dbf" : name);
    }

    /** Reads the file when there is one; true unless it cannot be read. */
    @Override
    @SuppressWarnings("unchecked")
    public boolean init() {
        _objects.clear();
        if (!_file.isFile()) {
            return true;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(_file))) {
            _objects.putAll((Map<Long, Object>) in.readObject());
            return true;
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            System.out.println("DBFDataStorage.init: cannot read " + _file + ": " + e);
            return false;
        }
    }

    /** Stores the object under a new id (set on a DataObject) and returns the id, or -1. */
    @Override
    public long addNewObject(Object obj) {
        if (!(obj instanceof Serializable)) {
            return -1;
        }
        long id = 1;
        for (long k : _objects.keySet()) {
            id = Math.max(id, k + 1);
        }
        if (obj instanceof DataObject) {
            ((DataObject) obj).setId(id);
        }
        _objects.put(id, obj);
        return save() ? id : -1;
    }

    /** Stores a DataStruct under its id. */
    @Override
    public boolean storeObject(Object obj) {
        if (!(obj instanceof DataStruct) || !(obj instanceof Serializable)) {
            return false;
        }
        _objects.put(((DataStruct) obj).getId(), obj);
        return save();
    }

    @Override
    public Object loadObject(long id, String className) {
        return _objects.get(id);
    }

    /** The first object of that name. */
    @Override
    public Object loadObject(String name, String className) {
        for (Object o : _objects.values()) {
            if (o instanceof DataObject && name != null && name.equals(((DataObject) o).getName())) {
                return o;
            }
        }
        return null;
    }

    @Override
    public boolean removeObject(long id, String className) {
        return _objects.remove(id) != null && save();
    }

    @Override
    public Object[] getDataObjectIdList(String className) {
        return _objects.keySet().toArray();
    }

    @Override
    public DataStruct[] getObjectList(String className) {
        List<DataStruct> out = new ArrayList<>();
        for (Object o : _objects.values()) {
            if (o instanceof DataStruct) {
                out.add((DataStruct) o);
            }
        }
        return out.toArray(new DataStruct[0]);
    }

    @Override
    public boolean save() {
        File dir = _file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_file))) {
            out.writeObject(new LinkedHashMap<>(_objects));
            return true;
        } catch (IOException e) {
            System.out.println("DBFDataStorage.save: cannot write " + _file + ": " + e);
            return false;
        }
    }
}
