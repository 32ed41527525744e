/*
 * Decides, after a reservoir network is opened, whether a conversion applied to it should be
 * saved. When a conversion occurred and the main frame is showing, it formats an HTML warning with
 * the network name, the version it was last saved with and the running version, then maps the
 * user's two-button choice to a status. Without a visible frame it only logs the conversion. Every
 * other case, including a null system, yields NoSaveNeeded.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.rss.model.RssSystem;

import javax.swing.JOptionPane;

public class NetworkConversionMessage {
    private static final FluentLogger logger = FluentLogger.forEnclosingClass() ;
    /**
     * The %s placeholders are filled in order: network name, last-saved version, running version.
     * The leading html tag lets JOptionPane render the bold text and line breaks.
     */
    public static final String SAVE_NETWORK_ON_OPEN_MSG = "<html>"
        + "<b>WARNING</b>: The Reservoir Network, <b>%s</b> (last saved with version %s), has been updated to include new "
        + "features and enhancements in the current PriroVan version %s.<br>"
        + "Saving the revised network will make it incompatible with older versions of PriroVan, "
        + "potentially leading to irreversible data loss.<br><br>"
        + "Proceed with caution and ensure you are using the appropriate PriroVan version before saving.<br>"
        + "Selecting Continue Without Saving incurs the risk of accidental or auto-saves. "
        ;

    /**
     * The three outcomes: the user chose to save, the user declined or closed the prompt, or no
     * prompt was needed.
     */
    public enum NetworkChangeStatus {
        ShouldBeSaved,
        DoNoSave,
        NoSaveNeeded;
    }

    public static NetworkChangeStatus confirmNetworkConversion(RssSystem system) {
        if (system != null && system.didConversionOccur()) {
            String[] options = new String[]{
                "Save Now", 
                "Continue Without Saving"
            };
            // A prompt is shown only when the main frame exists and is visible. Otherwise the
            // conversion is just logged, and the method still returns NoSaveNeeded.
            if (RSS.frame() != null && RSS.frame().isVisible()) {
                String lastSavedInPriroVanVersion = system.getLastSavedInPriroVanVersion();
                // A version string that starts with "6" and ends with "R" is replaced by a
                // descriptive phrase before it goes into the message.
                if (lastSavedInPriroVanVersion.startsWith("6") && lastSavedInPriroVanVersion.endsWith("R")) {
                    lastSavedInPriroVanVersion = "a version prior to HEC-PriroVan v3.5";
                }
                String message = String.format(SAVE_NETWORK_ON_OPEN_MSG, 
                    system.getName(), 
                    lastSavedInPriroVanVersion, RSS.getPriroVanVersion());
                // The last argument makes "Continue Without Saving" (index 1) the initially
                // selected button.
                int result = JOptionPane.showOptionDialog(RSS.frame(), 
                    message, 
                    "Confirm Conversion", 
                    JOptionPane.YES_NO_OPTION, 
                    JOptionPane.WARNING_MESSAGE, 
                    null, 
                    options, 
                    options[1]);
                // YES_OPTION equals 0, the index of "Save Now". Closing the dialog returns
                // CLOSED_OPTION, which falls through to DoNoSave.
                if (result == JOptionPane.YES_OPTION) {
                    return NetworkChangeStatus.ShouldBeSaved;
                } else {
                    return NetworkChangeStatus.DoNoSave;
                }
            } else {
                logger.atInfo().log("The reservoir network: %s has been updated to conform with several new enhancements and features.", system.getName());
            }
        }
        return NetworkChangeStatus.NoSaveNeeded;
    }
}
