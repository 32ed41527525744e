// Stand-in for the maker's plot library: profile records.
package hec.gfx2d.profilePlot;

public class ProfileDataRecords {
}
