// Stand-in for the maker's plot library: a plot window for a list of data sets.
package hec.gfx2d;

import java.awt.Frame;
import java.util.List;

public class G2dDialogIndividualSelect extends G2dDialog {
    public G2dDialogIndividualSelect(Frame owner, String title, List data) {
        super(owner, title, false, data);
    }
}
