// Stand-in for the maker's hec.lang.NamedType: a named, described, indexed object that reports changes to observers.
package hec.lang;

import hec.io.AsciiSerializable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Objects;
import java.util.Observable;

/**
 * Name, description and index, with a modified flag. Observers are told "NAME_CHANGED" and
 * "DESCRIPTION_CHANGED" when those change. Fields are read and set for the ASCII serializer by
 * reflection.
 */
public class NamedType extends Observable implements Serializable, Cloneable, AsciiSerializable, Comparable {
    private static final long serialVersionUID = 1L;

    public String _name;
    protected String _description;
    public int _index = -1;
    protected transient boolean _modified;
    protected transient boolean _valid = true;

    public NamedType() {
        this("", "");
    }

    public NamedType(String name) {
        this(name, "");
    }

    public NamedType(String name, String description) {
        _name = name;
        _description = description;
    }

    public NamedType(NamedType other) {
        this(other == null ? "" : other._name, other == null ? "" : other._description);
        if (other != null) {
            _index = other._index;
        }
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        if (!Objects.equals(_name, name)) {
            _name = name;
            setChanged();
            notifyObservers("NAME_CHANGED");
        }
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        if (!Objects.equals(_description, description)) {
            _description = description;
            setChanged();
            notifyObservers("DESCRIPTION_CHANGED");
        }
    }

    /** The name as shown to the user. */
    public String getDisplayName() {
        return getName();
    }

    public int getIndex() {
        return _index;
    }

    public void setIndex(int index) {
        _index = index;
    }

    /** Whether the object is usable; true unless set otherwise. */
    public boolean isValid() {
        return _valid;
    }

    public void setValid(boolean valid) {
        _valid = valid;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        _modified = modified;
    }

    @Override
    public Object getFieldObject(Field field) {
        try {
            field.setAccessible(true);
            return field.get(this);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean setFieldObject(Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(this, value);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return getName();
    }

    /** Named types sort by their names. */
    @Override
    public int compareTo(Object o) {
        String name = getName();
        String other = o instanceof NamedType ? ((NamedType) o).getName() : String.valueOf(o);
        return name == null ? (other == null ? 0 : -1) : other == null ? 1 : name.compareTo(other);
    }
}
