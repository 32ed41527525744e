// Stand-in for the maker's UI library: histogram plot dialog.
package hec.client;

public class HistogramPlotDialog extends hec.gfx2d.G2dDialog {
}
