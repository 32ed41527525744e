// Stand-in for the maker's hec.data.DataSetIllegalArgumentException: an unknown parameter or unit name.
package hec.data;

public class DataSetIllegalArgumentException extends DataSetException {
    public DataSetIllegalArgumentException(String message) {
        super(message);
    }
}
