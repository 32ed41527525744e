// Stand-in for the maker's hec.io.dbf.DbfRecordQuery: which records of a DBF file a read or delete is for.
package hec.io.dbf;

import java.io.Serializable;
import java.util.Locale;
import java.util.Vector;

/**
 * Records chosen by id (field 0) or by name (field 1, without regard to case); a query with
 * neither chooses every record.
 */
public class DbfRecordQuery implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Integer[] _ids;
    private final String[] _names;

    DbfRecordQuery(Integer[] ids, String[] names) {
        _ids = ids == null ? null : ids.clone();
        _names = names == null ? null : names.clone();
    }

    /** Whether the query chooses the record. */
    public boolean matches(DbfRecord record) {
        Vector data = record == null ? null : record.getData();
        if (data == null) {
            return false;
        }
        if (_ids != null) {
            Object id = data.isEmpty() ? null : data.get(0);
            if (!(id instanceof Number)) {
                return false;
            }
            for (Integer i : _ids) {
                if (i != null && i.intValue() == ((Number) id).intValue()) {
                    return true;
                }
            }
            return false;
        }
        if (_names != null) {
            Object name = data.size() < 2 ? null : data.get(1);
            if (name == null) {
                return false;
            }
            String n = name.toString().trim().toUpperCase(Locale.ROOT);
            for (String s : _names) {
                if (s != null && s.trim().toUpperCase(Locale.ROOT).equals(n)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    String describe() {
        if (_ids != null) {
            return "ids " + java.util.Arrays.toString(_ids);
        }
        if (_names != null) {
            return "names " + java.util.Arrays.toString(_names);
        }
        return "all records";
    }
}
