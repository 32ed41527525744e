/*
 * Holds one constituent's name and unit suffix, which ProfilePlotFile fills from a comma-separated
 * header entry.
 */
package hec.rss.plugins.w2.io;

public class ProfileConstituent {

    String name = "";
    /**
     * Stays empty when the header entry has no comma.
     */
    String suffix = "";

    public ProfileConstituent(ProfilePlotFile file) {}
}
