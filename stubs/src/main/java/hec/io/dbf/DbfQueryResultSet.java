// Stand-in for the maker's hec.io.dbf.DbfQueryResultSet: the records a DBF query found.
package hec.io.dbf;

public class DbfQueryResultSet extends DbfRecordSet {
    private static final long serialVersionUID = 1L;

    public DbfQueryResultSet(AsciiSerializableDbfHeader header) {
        super(header);
    }
}
