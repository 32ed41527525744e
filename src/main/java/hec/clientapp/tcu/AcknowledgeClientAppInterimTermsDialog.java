/*
 * Adapts the shared interim-terms acknowledgement dialog to this client application by supplying
 * the application's preference node and version properties, both taken from the running ClientApp
 * instance.
 */
package hec.clientapp.tcu;

import hec.clientapp.client.ClientApp;
import hec.tcu.AcknowledgeInterimTermsFileDialog;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Properties;
import java.util.prefs.Preferences;

import rma.util.RMAIO;

public class AcknowledgeClientAppInterimTermsDialog extends AcknowledgeInterimTermsFileDialog {
    public AcknowledgeClientAppInterimTermsDialog(Window window, String helpID, Path tcuFileVersion) {
        super(window, helpID, tcuFileVersion);
    }

    @Override
    protected Preferences getApplicationPreferenceNode() {
        return ClientApp.app().getAppPreferences();
    }

    @Override
    protected Properties getAppVersionProperties() {
        // Version properties are read relative to the runtime class of the ClientApp instance.
        return RMAIO.getAppVersionProperties(ClientApp.app().getClass());
    }
}
