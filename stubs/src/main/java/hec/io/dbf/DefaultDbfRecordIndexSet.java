// Stand-in for the maker's hec.io.dbf.DefaultDbfRecordIndexSet: a set of DBF record ids.
package hec.io.dbf;

public class DefaultDbfRecordIndexSet extends DbfRecordQuery {
    private static final long serialVersionUID = 1L;

    DefaultDbfRecordIndexSet(Integer[] ids) {
        super(ids == null ? new Integer[0] : ids, null);
    }

    /** Prints the ids to standard output. */
    public void printData() {
        System.out.println("DefaultDbfRecordIndexSet: " + describe());
    }
}
