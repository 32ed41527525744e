// Stand-in for the maker's UI library: rename dialog (client flavour of hec.gui.RenameDlg).
package hec.client;

import java.awt.Dialog;
import java.awt.Frame;

public class RenameDlg extends hec.gui.RenameDlg {
    public RenameDlg(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public RenameDlg(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }
}
