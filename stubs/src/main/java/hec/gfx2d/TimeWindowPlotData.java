// Stand-in for the maker's plot library: time window marker.
package hec.gfx2d;

public class TimeWindowPlotData extends G2dData {
}
