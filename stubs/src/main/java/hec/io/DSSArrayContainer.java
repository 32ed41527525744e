// Stand-in for the maker's hec.io.DSSArrayContainer: a DSS time-series record read as time and value arrays.
package hec.io;

/** The record's identification with the values read: times in minutes, and the counts. */
public class DSSArrayContainer extends DSSIdentifier {
    public int[] timeArray;
    public double[] dataArray;
    public int numberValues;
    public int numberRead;
}
