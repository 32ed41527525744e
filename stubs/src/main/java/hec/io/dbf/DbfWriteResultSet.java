// Stand-in for the maker's hec.io.dbf.DbfWriteResultSet: the outcome of a DBF write.
package hec.io.dbf;

import java.io.Serializable;
import java.util.List;

public class DbfWriteResultSet extends DbfResultSet {
    private static final long serialVersionUID = 1L;

    public DbfWriteResultSet(Serializable[] indexTagKeys, List<String> errors) {
        super(indexTagKeys, errors);
    }
}
