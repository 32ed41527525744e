// SKELETON
package hec.data;

public class DataSetIllegalArgumentException extends DataSetException {
    public DataSetIllegalArgumentException(String message) {
        super(message);
    }
}
