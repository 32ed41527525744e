// Stand-in for the maker's hec.io.dbf.DbfResultSet: the outcome of a DBF write or delete.
package hec.io.dbf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The index keys (record ids, as Integer) of the records touched, and the errors met. */
public class DbfResultSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Serializable[] _keys;
    private final List<String> _errors;

    public DbfResultSet(Serializable[] indexTagKeys, List<String> errors) {
        _keys = indexTagKeys == null ? new Serializable[0] : indexTagKeys.clone();
        _errors = errors == null ? new ArrayList<>() : new ArrayList<>(errors);
    }

    public Serializable[] getIndexTagKeys() {
        return _keys.clone();
    }

    public int getErrorCount() {
        return _errors.size();
    }

    public List getErrors() {
        return new ArrayList<>(_errors);
    }

    /** An error message, or null when there is no such error. */
    public String getError(int index) {
        return index >= 0 && index < _errors.size() ? _errors.get(index) : null;
    }
}
