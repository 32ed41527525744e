// SKELETON
package hec.io;

public class TimeSeriesContainer {
}
