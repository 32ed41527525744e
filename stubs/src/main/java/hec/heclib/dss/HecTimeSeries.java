// SKELETON
package hec.heclib.dss;

public class HecTimeSeries {
}
