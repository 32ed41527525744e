// SKELETON
package hec.io;

public class TimeSeriesContainerVertDatum {
}
