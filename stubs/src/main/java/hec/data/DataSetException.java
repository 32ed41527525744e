// SKELETON
package hec.data;

public class DataSetException extends Exception {
    public DataSetException(String message) {
        super(message);
    }
}
