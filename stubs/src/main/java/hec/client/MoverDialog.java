// Stand-in for the maker's UI library: mover dialog (client flavour of hec.gui.MoverDialog).
package hec.client;

import java.awt.Dialog;
import java.awt.Frame;

public class MoverDialog extends hec.gui.MoverDialog {
    public MoverDialog(Frame owner, boolean modal, String title) {
        super(owner, modal, title);
    }

    public MoverDialog(Dialog owner, boolean modal, String title) {
        super(owner, modal, title);
    }
}
