// Stand-in for the maker's plot library: interpolation line.
package hec.dataui.tx.awt;

public class InterpolationLineData extends hec.gfx2d.G2dData {
}
