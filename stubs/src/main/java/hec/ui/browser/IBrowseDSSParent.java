// Stand-in for the maker's DSS browser: a window that takes pathnames picked in a DSS browser.
package hec.ui.browser;

import java.util.Vector;

public interface IBrowseDSSParent {
    /** Adds the picked records (hec.heclib.dss.DataReference). */
    void addPathnames(Vector paths);

    /** Replaces the records shown by the picked ones. */
    void replacePathnames(Vector paths);
}
