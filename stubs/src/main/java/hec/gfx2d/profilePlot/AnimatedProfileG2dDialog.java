// Stand-in for the maker's plot library: profile plot dialog.
package hec.gfx2d.profilePlot;

public class AnimatedProfileG2dDialog extends hec.gfx2d.G2dDialog {
}
