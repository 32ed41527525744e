// SKELETON
package hec.data;

public class TimeWindow {
}
