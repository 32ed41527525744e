// Stand-in for the maker's plot library: profile data.
package hec.gfx2d.profilePlot;

public class ProfileDataG2dObject extends hec.gfx2d.G2dData {
}
