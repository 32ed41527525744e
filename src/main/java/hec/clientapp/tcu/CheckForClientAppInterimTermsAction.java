/*
 * Adapts the generic interim-terms check to this client application. The factory method makes the
 * check build the ClientApp-specific dialog, and both the check and the dialog return the same
 * preference node, so they read and write the same stored value.
 */
package hec.clientapp.tcu;

import hec.clientapp.client.ClientApp;
import hec.tcu.AcknowledgeInterimTermsFileDialog;
import hec.tcu.CheckForInterimTermsAction;

import java.awt.Window;
import java.nio.file.Path;
import java.util.prefs.Preferences;

public class CheckForClientAppInterimTermsAction extends CheckForInterimTermsAction {
    public CheckForClientAppInterimTermsAction(Window window) {
        super(window);
    }

    @Override
    protected AcknowledgeInterimTermsFileDialog createDialog(Window window, String helpID, Path tcuFileVersion) {
        return new AcknowledgeClientAppInterimTermsDialog(window, helpID, tcuFileVersion);
    }

    /**
     * The ClientApp preference node, where the dialog keeps the acknowledgement.
     */
    @Override
    protected Preferences getPreferenceNode() {
        return ClientApp.app().getAppPreferences();
    }
}
