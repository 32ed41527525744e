// Stand-in for the maker's hec.io.DataContainer: the names shared by the data containers of DSS records.
package hec.io;

import java.io.Serializable;

/** The record's full pathname, its file and the pathname parts it is named by. */
public class DataContainer implements Serializable, Cloneable {
    public String fullName;
    public String fileName;
    public String watershed;
    public String location;
    public String parameter;
    public String version;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
