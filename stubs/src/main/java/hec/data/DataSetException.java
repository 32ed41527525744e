// Stand-in for the maker's hec.data.DataSetException: a data set or units problem.
package hec.data;

public class DataSetException extends Exception {
    public DataSetException(String message) {
        super(message);
    }
}
