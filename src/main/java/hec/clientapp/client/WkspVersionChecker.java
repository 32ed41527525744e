/*
 * Decides whether a workspace may be opened by comparing the version stored in its file with the
 * running application version. shouldOpenWorkspace locates the file, fetching it through the
 * remote file manager when the identifier has no local file, and scans it for the name and version
 * lines. It hands these to checkWkspVersion, which compares the leading version parts produced by
 * getVersionArray. When the workspace is older or holds no version, displayOlderWatershedMsg asks
 * the user through a MessageWithLink dialog. Any failure to reach or read the file lets the
 * workspace open.
 */
package hec.clientapp.client;

import com.google.common.flogger.FluentLogger;

import hec.io.Identifier;
import hec.lang.UserId;
import hec.server.AppVersion;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAIO;

public class WkspVersionChecker {
  private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

  private static final String UPGRADE_URL =
      "https://www.hec.usace.army.mil/confluence/PriroVanDocs/upgrading-to-a-new-version-of-hec-prirovan";
  /**
   * Workspace being checked; when it is null, every check passes.
   */
  private final Identifier _wkspId;

  public WkspVersionChecker(Identifier id) {
    _wkspId = id;
  }

  /*
   * Determines if watershed should be opened, depending on the watershed version. Checks the first number
   * of the AppVersion by default.This behavior can be changed with the command line flag OldWkspVersionCheckIndex.
   * If the check fails, a popup prompting the user to confirm or cancel opening the watershed is shown. If they choose
   * to open the watershed, or it passes the version check automatically, true is returned .
   */
  public boolean shouldOpenWorkspace() {
    if (_wkspId == null) {
      return true;
    }

    Identifier openedId = _wkspId;
    // An identifier with no local file is treated as held on the RMI server, so the file is opened
    // remotely and the returned identifier is read instead.
    if (_wkspId.getFile() == null) {
      // wksp is on rmi server, need to fetch the file contents
      RmiFileManager rmiFm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
      Identifier openId = null;

      try {
        openId = rmiFm.openFile(UserId.getUserId(), _wkspId);
      } catch (RemoteException e) {
        LOGGER.atWarning().log(
            "Unable to open workspace file %s, Error:%s", _wkspId.getPath(), e.getMessage());
        // Errors and a null result from the server both let the workspace open rather than block
        // it.
        return true;
      }

      if (openId == null) {
        // unable to open file
        return true;
      }
      openedId = openId;
    }

    BufferedReader reader = openedId.getFile().getBufferedReader();
    String wkspVersion = null;
    String wkspName = "unknown";
    String line;
    try {
      // Scanning stops at the first AppVersion line, so a WorkspaceName line after it is never
      // seen and the name stays "unknown"; a file with no AppVersion line leaves the version null.
      while ((line = reader.readLine()) != null) {
        if (line.startsWith("WorkspaceName")) {
          wkspName = RMAIO.getParam(line, "=");
        } else if (line.startsWith("AppVersion")) {
          wkspVersion = RMAIO.getParam(line, "=");
          break;
        }
      }

      return checkWkspVersion(wkspName, wkspVersion);
    } catch (IOException ioe) {
      LOGGER.atWarning().log(
          "Error reading workspace file %s, Error:%s", _wkspId.getPath(), ioe.getMessage());
      return true;
    }
  }

  private boolean checkWkspVersion(String wkspName, String wkspVersion) {
    String appVersion = AppVersion.getAppVersion();

    int[] appVersionArray = getVersionArray(appVersion);
    int[] wkspVersionArray = getVersionArray(wkspVersion);
    // e.g. if AppVersion is 3.5.90 then OldWkspVersionCheckIndex = 1 means will check if Workspace is version 2.x or lower, 2 = 3.4.x or lower
    int octets = Integer.getInteger("OldWkspVersionCheckIndex", 1);

    // Compares parts from the left over the first octets positions. App 3.5.90 against workspace
    // 3.4.2 passes with octets 1 (3 equals 3) but warns with octets 2 (5 > 4). A workspace 4.0
    // returns true at once because it is newer. A workspace version with fewer parts than octets
    // falls through to true.
    if (appVersionArray != null && wkspVersionArray != null) {
      if (wkspVersionArray.length >= octets) {
        for (int i = 0; i < octets; i++) {
          if (appVersionArray[i] > wkspVersionArray[i]) {
            return displayOlderWatershedMsg(wkspName, appVersion, wkspVersion);
          } else if (appVersionArray[i] < wkspVersionArray[i]) {
            return true;
          }
        }
        return true;
      }
    } else if (appVersionArray != null) {
      // Watersheds pre 3.5 didn't put the version in the file
      return displayOlderWatershedMsg(wkspName, appVersion, wkspVersion);
    }

    return true;
  }

  private boolean displayOlderWatershedMsg(String wkspName, String appVersion, String wkspVersion) {
    // Setting the system property NoOldWkspVersionCheck to true suppresses the dialog and opens
    // the workspace.
    if (Boolean.getBoolean("NoOldWkspVersionCheck")) {
      return true;
    }

    StringBuilder msg = new StringBuilder();
    msg.append("<html>The watershed <b>");
    msg.append(wkspName);
    msg.append("</b> was last saved in ");
    if (wkspVersion == null || wkspVersion.isEmpty()) {
      msg.append("a version of HEC-PriroVan prior to v3.5");
    } else {
      msg.append("HEC-PriroVan <b>");
      msg.append(wkspVersion);
      msg.append("</b>.");
    }
    msg.append("<br>Opening it in the current HEC-PriroVan version <b>");
    msg.append(appVersion);
    msg.append(
        "</b> may cause the watershed to be auto-saved and upgraded, making it incompatible with older PriroVan versions.");
    msg.append("<br>Before proceeding, please make a backup copy of this watershed.");
    msg.append("<br><br><b>Proceed with caution.</b><br>");
    // The link is added only when the desktop can open a browser, since the pane's listener relies
    // on Desktop.browse.
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      msg.append("<a href=\"");
      msg.append(UPGRADE_URL);
      msg.append("\">");
      msg.append("For More Information" + "</a> ");
    }

    Object[] options = {"Continue", "Don't Open Watershed"};
    // Option 1 is the default button, so pressing Enter declines. Only "Continue" (index 0)
    // returns true; closing the dialog returns false.
    int opt =
        JOptionPane.showOptionDialog(
            ClientApp.frame(),
            new MessageWithLink(msg.toString()),
            "Watershed Version Incompatibility Warning",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            options,
            options[1]);
    if (0 == opt) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Splits on dots and parses each part with -1 as the fallback value, so "3.5.90" becomes {3, 5,
   * 90}. A null string yields null, which checkWkspVersion treats as no version.
   */
  private static int[] getVersionArray(String versionString) {
    if (versionString == null) {
      return null;
    }

    String[] versionArray = versionString.split("\\.");
    if (versionArray == null) {
      return null;
    }

    int[] intVersionArray = new int[versionArray.length];
    for (int i = 0; i < versionArray.length; i++) {
      intVersionArray[i] = RMAIO.parseInt(versionArray[i], -1);
    }

    return intVersionArray;
  }

  /**
   * Read-only HTML pane used as dialog content so the message can show bold text and a clickable
   * link that look like an ordinary label.
   */
  public static class MessageWithLink extends JEditorPane {
    private static final long serialVersionUID = 1L;

    public MessageWithLink(String htmlBody) {
      super(
          "text/html",
          "<html><body style=\"" + getStyle() + "\">" //
              + htmlBody //
              + "</body></html>");
      addHyperlinkListener(
          new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
              if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                try {
                  Desktop.getDesktop().browse(e.getURL().toURI());
                } catch (IOException | URISyntaxException ex) {
                  LOGGER.atWarning().log("Unable to open link %s, Error %s", e.getURL(), ex.getMessage());                }
              }
            }
          });
      setEditable(false);
      setBorder(null);
    }

    /**
     * Builds an inline CSS string from a fresh JLabel's font family, weight, point size and
     * background colour, for example "font-size:12pt;background-color: rgb(238,238,238);", so the
     * pane blends with the option dialog.
     */
    static StringBuffer getStyle() {
      // for copying style
      JLabel label = new JLabel();
      Font font = label.getFont();
      Color color = label.getBackground();

      StringBuffer style =
          new StringBuffer("font-family:" + font.getFamily() + ";");

      style.append("font-weight:" + (font.isBold() ? "bold" : "normal") + ";");

      style.append("font-size:" + font.getSize() + "pt;");

      // background color
      style.append(
          "background-color: rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue()
              + ");");

      return style;
    }
  }
}
