// Stand-in for the maker's hec.io.Identifier: names a workspace file by path, with a name, description and class.
package hec.io;

import java.io.File;
import java.io.Serializable;

/** A file of the workspace: its path, the name and description shown for it, and the class it holds. */
public class Identifier implements Serializable, Cloneable {
    public String _path;
    public String _name;
    public String _description;
    public String _className;
    public boolean _directory;
    private HecFile _file;

    public Identifier() {
        this("");
    }

    public Identifier(String path) {
        _path = path;
        _name = path == null ? "" : nameOf(path);
        _description = "";
    }

    public Identifier(String path, HecFile file) {
        this(path);
        _file = file;
    }

    public Identifier(Identifier other) {
        copy(other);
    }

    private static String nameOf(String path) {
        String f = new File(path).getName();
        int dot = f.lastIndexOf('.');
        return dot > 0 ? f.substring(0, dot) : f;
    }

    /** Takes the other identifier's path, name, description and class. */
    public void copy(Identifier other) {
        _path = other._path;
        _name = other._name;
        _description = other._description;
        _className = other._className;
        _directory = other._directory;
        _file = other._file;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
        _file = null;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getClassName() {
        return _className;
    }

    public void setClassName(String className) {
        _className = className;
    }

    public boolean isDirectory() {
        return _directory;
    }

    public void setIsDirectory(boolean directory) {
        _directory = directory;
    }

    /** The file set (which goes with the identifier to a client), else a plain file at the path. */
    public HecFile getFile() {
        if (_file == null) {
            String path = _path;
            return new HecFile() {
                @Override
                public String getPath() {
                    return path;
                }
            };
        }
        return _file;
    }

    public void setFile(HecFile file) {
        _file = file;
        if (file != null) {
            _path = file.getPath();
        }
    }

    public long lastModified() {
        return new File(_path).lastModified();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && java.util.Objects.equals(((Identifier) o)._path, _path);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(_path);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return _name;
    }
}
