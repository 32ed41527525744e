// Stand-in for the maker's hec.io.dbf.AsciiSerializableDbfHeader: the DBF layout for ascii-serialized objects.
package hec.io.dbf;

import codebase.Tag4info;

import java.io.Serializable;

/**
 * Four fields a record: FD_ID (numeric id), NAME, DESCRIPTION and DATA (the object's ascii
 * serialization, a memo). A DBF file reads the id back as a Double and the texts as Strings.
 */
public class AsciiSerializableDbfHeader implements Serializable {
    private static final long serialVersionUID = 1L;

    /** An empty record set of this layout. */
    public DbfRecordSet buildDbfRecordSet() {
        return new DbfRecordSet(this);
    }

    /** A query for every record. */
    public DbfRecordQuery buildDbfRecordIdQuery() {
        return new DbfRecordQuery(null, null);
    }

    /** A query for the records with these ids. */
    public DbfRecordQuery buildDbfRecordIdQuery(Integer[] ids) {
        return new DbfRecordQuery(ids == null ? new Integer[0] : ids, null);
    }

    /** A query for the records with these names. */
    public DbfRecordQuery buildDbfRecordNameQuery(String[] names) {
        return new DbfRecordQuery(null, names == null ? new String[0] : names);
    }

    public DefaultDbfRecordIndexSet buildDbfRecordIndexSet(Integer[] ids) {
        return new DefaultDbfRecordIndexSet(ids);
    }

    /** The indexes of the file (on FD_ID and NAME), for creating it. */
    public Tag4info getTag4infoContainer() {
        return new Tag4info();
    }
}
