package hec.clientapp.tcu;

import hec.tcu.AcknowledgeInterimTermsFileDialog;
import hec.tcu.CheckForInterimTermsAction;

import java.awt.Window;
import java.nio.file.Path;

public class CheckForClientAppInterimTermsAction extends CheckForInterimTermsAction {
    public CheckForClientAppInterimTermsAction(Window window) {
        super(window);
    }

    /**
     * Factory override so the base action shows the ClientApp version of the dialog.
     */
    @Override
    protected AcknowledgeInterimTermsFileDialog createDialog(Window window, String helpID, Path tcuFileVersion) {
        return new AcknowledgeClientAppInterimTermsDialog(window, helpID, tcuFileVersion);
    }
}
