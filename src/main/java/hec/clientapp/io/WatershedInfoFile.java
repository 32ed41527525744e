/*
 * Appends records of watershed actions to WatershedInfo.md in the current workspace directory,
 * going through the RMI file manager. getWatershedInfoIdentifier opens or creates the file and
 * caches its identifier. addRecord formats a header line and comment, and writeRecord appends
 * them, so nothing is written until that identifier has been obtained.
 */
package hec.clientapp.io;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.heclib.util.HecTime;
import hec.io.Identifier;
import hec.lang.UserId;

import java.io.BufferedWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAIO;

/**
 * Used to write records of watershed actions to the WatershedInfo.md file
 * in the workspace. Each record holds the watershed name, time, user,
 * PriroVan version and action, followed by a comment.
 */
public class WatershedInfoFile {
  public static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();
  public static final String WATERSHED_INFO_FILE = "WatershedInfo.md";
  public static final String START_OF_RECORD = "# ";
  public static final String FIELD_SEPARATOR = " | ";
  public static final String COMMENT = "#";

  private Identifier _openId;
  private HecTime _time = new HecTime();
  /**
   * Read once in the constructor from the app version properties; it is "unknown" when they are
   * missing.
   */
  private String _version;

  public WatershedInfoFile() {
    _version = getVersion();
  }

  public void close() {
  }

  private String getVersion() {
    Properties props = RMAIO.getAppVersionProperties(ClientApp.app().getClass());
    if (props != null) {
      return props.getProperty("fullVersion");
    } else {
      return "unknown";
    }
  }

  public Identifier getWatershedInfoIdentifier() {
    // The identifier is cached after the first successful open, so later calls skip the server.
    if (_openId != null) return _openId;

    String mdPath = getWatershedInfoFilename();
    Identifier id = new Identifier(mdPath);
    RmiFileManager fm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();

    try {
      _openId = fm.openFile(UserId.getUserId(), id);
      if (_openId == null) {
        _openId = fm.newFile(UserId.getUserId(), id);
        // Runs after _openId is set so the creation record can be written; the false flag keeps
        // the file from starting with a blank line.
        addRecord("Created", "Watershed Info File Created", false);
      }
    } catch (RemoteException e) {
    }

    if (_openId == null) return null;

    return _openId;
  }

  private BufferedWriter getWriter() {
    if (_openId == null) return null;

    // An existing non-empty file is appended to; an empty or missing file gets a fresh writer.
    if (_openId.getFile().exists() && (_openId.getFile().length() != 0)) {
      return _openId.getFile().getAppendedBufferedWriter();
    } else {
      return _openId.getFile().getBufferedWriter();
    }
  }

  public String addRecord(String action, String comment) {
    return addRecord(action, comment, true);
  }

  /**
   * A null comment writes nothing and returns "". The header line looks like "# name | date time |
   * user | version | action | ", and the comment follows on the next line. The record is returned
   * only if it was written.
   */
  public String addRecord(String action, String comment, boolean prefixNewLine) {
    if (comment == null)
      return "";

    StringBuilder builder = new StringBuilder();

    if (prefixNewLine)
      builder.append(System.getProperty("line.separator"));

    builder.append(START_OF_RECORD);
    builder.append(ClientApp.Workspace().getName());
    builder.append(FIELD_SEPARATOR);
    _time.setCurrent();
    // Commas are stripped from the formatted date and time.
    builder.append(RMAIO.removeChar(_time.dateAndTime(4), ','));
    builder.append(FIELD_SEPARATOR);
    builder.append(UserId.getUserId());
    builder.append(FIELD_SEPARATOR);
    builder.append(_version);
    builder.append(FIELD_SEPARATOR);
    builder.append(action);
    builder.append(FIELD_SEPARATOR);
    builder.append(System.getProperty("line.separator"));

    builder.append(comment);

    String record = builder.toString();

    if (writeRecord(record))
      return record;
    else
      return "";
  }

  private boolean writeRecord(String record) {
    BufferedWriter writer = getWriter();
    if (writer != null) {
      try {
        writer.write(record);
        writer.newLine();
        // Each record opens and closes its own writer, so close has nothing to release.
        writer.close();
        return true;
      } catch (IOException e) {
        LOGGER.atInfo().log("Failed to write WatershedInfo Record. Error %s", e);
        return false; // failed to write
      }
    }
    return false; // failed to get writer
  }

  public static String getWatershedInfoFilename() {
    // Returns null when no workspace is open.
    if (ClientApp.Workspace() == null)
      return null;

    String wkspPath = ClientApp.Workspace().getWorkspacePath();
    String mdPath = RMAIO.concatPath(wkspPath, WATERSHED_INFO_FILE);

    return mdPath;
  }
}
