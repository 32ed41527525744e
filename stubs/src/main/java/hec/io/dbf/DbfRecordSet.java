// Stand-in for the maker's hec.io.dbf.DbfRecordSet: records laid out by a DBF header.
package hec.io.dbf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DbfRecordSet implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The layout of the records. */
    final AsciiSerializableDbfHeader _header;
    private final List<DbfRecord> _records = new ArrayList<>();

    public DbfRecordSet(AsciiSerializableDbfHeader header) {
        _header = header;
    }

    public void add(DbfRecord record) {
        _records.add(record);
    }

    /** The record at an index, or null when there is none. */
    public DbfRecord get(int index) {
        return index >= 0 && index < _records.size() ? _records.get(index) : null;
    }

    public int size() {
        return _records.size();
    }
}
