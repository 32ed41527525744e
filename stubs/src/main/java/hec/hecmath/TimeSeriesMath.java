// SKELETON
package hec.hecmath;

public class TimeSeriesMath {
}
