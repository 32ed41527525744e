// Stand-in for the maker's plot library: interpolation line tool.
package hec.dataui.tx.awt;

public class InterpolationLineAdapter extends java.awt.event.MouseAdapter {
}
