// Stand-in for the maker's hec.io.dbf.DbfRecord: one record of a DBF file, its field values in header order.
package hec.io.dbf;

import java.io.Serializable;
import java.util.Vector;

/** Field values in the order of the header's fields (id, name, description, data). */
public class DbfRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Vector _data;

    public DbfRecord(Vector data) {
        _data = data == null ? new Vector() : data;
    }

    /** The field values (the record's own vector). */
    public Vector getData() {
        return _data;
    }

    /** Prints the field values, one a line, to standard output. */
    public void printData() {
        System.out.println("DbfRecord: " + _data.size() + " fields");
        for (int i = 0; i < _data.size(); i++) {
            Object o = _data.get(i);
            String text = String.valueOf(o);
            if (text.length() > 80) {
                text = text.substring(0, 77) + "...";
            }
            System.out.println("  " + i + ": " + (o == null ? "null" : o.getClass().getSimpleName()) + " " + text);
        }
    }
}
