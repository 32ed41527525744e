package hec.rss.script;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.ClientWorkspace;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.ClientAppCheck;
import hec.script.ScriptManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.csinterface.RMIScheduler;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAIO;

/**
 * Scripting wrapper class for PriroVan client that is independent of the CWMS specific classes
 *
 */
public class ClientAppWrapper
{
  /**
   * Protected so that subclasses such as PriroVan can extend this class; all members are static.
   */
  protected ClientAppWrapper()
  {
  }

  /**
   * Open a workspace file
   *
   * @param fileName The name of the workspace file to open. If it is not a full path, the file is looked up under
   *          the application's base directory. If null, nothing is opened.
   */
  public static ClientWorkspace openWatershed(String fileName)
  {
    // Every method here checks for the client application first and, without one, prints a message
    // and returns without doing the work.
    if (!ClientAppCheck.haveClientApp())
    {
      System.out.println("openWatershed: functionality not available outside of the CWMS environment");
      return null;
    }
    if (fileName == null)
    {
      System.out.println("openWatershed:no Watershed file specified.");
      return null;
    }
    else if (ClientApp.app() == null)
    {
      System.out.println("openWatershed:no ClientApp");
      return null;
    }

    // Build the full path name from the name entered by the user
    RmiFileManager manager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
    String fullPathName = "";
    // A relative name is mapped to startDir/base/<dir>/<dir>.wksp, where <dir> is the converted
    // name. For example, start dir "/app" and converted name "ws" give "/app/base/ws/ws.wksp".
    if (RMAIO.isFullPath(fileName))
    {
      fullPathName = fileName;
    }
    else
    {
      String startDir = ClientApp.app().getAppStartDir();
      String wsDirName = RMAIO.userNameToFileName(fileName);
      StringBuffer sb = new StringBuffer(startDir);
      sb.append("/");
      sb.append("base");
      sb.append("/");
      sb.append(wsDirName);
      sb.append("/");
      sb.append(wsDirName);
      sb.append(".wksp");
      fullPathName = sb.toString();
    }

    System.out.println("openWatershed:opening workspace file " + fullPathName);

    Identifier appId = new Identifier(fullPathName);
    Identifier newFile;
    try
    {
      RmiFileManager rmiFileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
      newFile = rmiFileManager.openFile(ClientApp.app().getUser(), appId);
    }
    catch (RemoteException e)
    {
      System.out.println("openWatershed:rmi error opening file " + appId.getPath() + " " + e);
      return null;
    }
    if (newFile == null)
    {
      System.out.println("openWatershed:failed to open watershed file " + appId.getPath());
      return null;
    }

    // Now that the workspace file has been opened use it to create its identifier
    HecFile hecFile = newFile.getFile();
    String line, tag, stringValue;
    BufferedReader bReader = hecFile.getBufferedReader();
    System.out.println("openWatershed:creating Identifier for " + hecFile.getPath());

    try
    {
      // The workspace file is read as tag=value lines. Only WorkspaceName and WorkspaceDescription
      // are used, and a later line with the same tag replaces an earlier one. Any read error
      // returns null before the workspace is opened.
      line = bReader.readLine();
      while (line != null)
      {
        line = line.trim();
        tag = RMAIO.getType(line, "=");
        stringValue = RMAIO.getParam(line, "=");
        if (tag.compareTo("WorkspaceName") == 0)
        {
          newFile.setName(stringValue);
        }
        else if (tag.compareTo("WorkspaceDescription") == 0)
        {
          newFile.setDescription(stringValue);
        }
        line = bReader.readLine();
      }
      bReader.close();
    }
    catch (Exception e)
    {
      System.out.println("openWatershed:Error Reading File  " + e);
      e.printStackTrace();
      return null;
    }

    boolean opened = false;
    try
    {
      opened = ClientApp.app().openWorkspace(newFile, true);
    }
    catch (Exception e)
    {
      System.out.println("openWatershed:exception opening watershed " + e);
    }
    // A failed open is only logged. The method still returns ClientApp.Workspace(), which may be
    // null or a workspace opened earlier, so a non-null result does not prove this file opened.
    if (!opened)
    {
      System.out.println("openWatershed:ClientApp.openWorkspace returned false");
    }
    return ClientApp.Workspace();
  }

  /**
   * Return true if a workspace file has been opened.
   */
  public static boolean isWatershedOpened()
  {
    if (!ClientAppCheck.haveClientApp()) {
      System.out.println("isWatershedOpened: functionality not available outside of the CWMS environment");
      return false;
    }

    if (ClientApp.Workspace() != null) {
      return true;
    }

    return false;
  }

  /**
   * Open a watershed through the ClientApp.
   */
  public static boolean openWatershed() {
    if (!ClientAppCheck.haveClientApp()) {
      System.out.println("openWatershed: functionality not available outside of the CWMS environment");
      return false;
    }

    return ClientApp.app().openWorkspace();
  }

  /**
   * Return the opened watershed
   */
  public static ClientWorkspace getWatershed() {
    if (!ClientAppCheck.haveClientApp()) {
      System.out.println("getWatershed: functionality not available outside of the CWMS environment");
      return null;
    }

    return (ClientApp.Workspace());
  }

  /**
   * Close opened workspace
   */
  public static boolean closeWatershed() {
    // Closes only when a client application exists and a workspace is open; otherwise it returns
    // false.
    if (isWatershedOpened()) {
      System.out.println("closeWatershed: closing " + ClientApp.Workspace().getWorkspaceConfigFile(""));
      ClientApp.Workspace().close();
      return true;
    }
    return false;
  }

  /**
   * Execute the command on the local machine. This call will return immediately after executing the
   * command, it will not wait for the command to finish.
   *
   * @param command The command to be executed.
   * @return true if the command was successfully invoked; false otherwise.
   */
  public static boolean localExec(String command) {
    Runtime rt = Runtime.getRuntime();
    String cmd;

    try {
      // When getOSType returns 2 the command runs as given; otherwise it is run through the command
      // interpreter, prefixed with "start".
      // A true result means only that the process was launched; its outcome is not checked.
      if (RMAIO.getOSType() == 2) {
        cmd = command;
        rt.exec(cmd);
      }
      else {
        cmd = "cmd /c start " + command;
        rt.exec(cmd);
      }
    }
    catch (IOException e) {
      System.out.println("localExec: io error " + e + " running " + command);
      return false;
    }
    return true;
  }

  /**
   * Return the active module
   */
  public static ClientMode getCurrentModule() {
    if (!ClientAppCheck.haveClientApp()) {
      System.out.println("getCurrentModule: functionality not available outside of the CWMS environment");
      return null;
    }

    if (ClientApp.frame() != null) {
      return ClientApp.frame().getCurrentMode();
    }

    return null;
  }

  /**
   * Set the specified module as the active module
   */
  public static boolean selectModule(String moduleName) {
    if (!ClientAppCheck.haveClientApp()) {
      System.out.println("selectModule: functionality not available outside of the CWMS environment");
      return false;
    }
    if (moduleName == null) {
      return false;
    }

    if (ClientApp.frame() == null) {
      return false;
    }
    else {
      return ClientApp.frame().selectMode(moduleName);
    }
  }

  /**
   * Make the requested module the active module.
   *
   * @param moduleID Mode id for requested mode.
   */
  public static void selectModule(int moduleID) {
    if (!ClientAppCheck.haveClientApp()) {
      System.out.println("selectModule: functionality not available outside of the CWMS environment");
      return;
    }
    // Negative ids are ignored silently.
    if (moduleID < 0) {
      return;
    }

    if (ClientApp.frame() == null) {
      return;
    }
    else {
      ClientApp.frame().selectMode(moduleID);
    }
  }

  /**
   * Download the specified script module into the active project
   *
   * @param moduleName name of the module to be downloaded.
   * @return true if successfully downloaded to the active project.
   */
  public static boolean getScriptModule(String moduleName) {
    if (!ClientAppCheck.haveClientApp()) {
      System.out.println("getScriptModule: functionality not available outside of the CWMS environment");
      return true;
    }

    boolean b = false;
    // A null or empty name returns false without asking the script manager.
    if (moduleName != null && moduleName.length() > 0) {
      ScriptManager sm = ClientApp.Workspace().getScriptManager();
      b = sm.downLoadModule(moduleName);
    }
    return b;
  }

  /**
   * Return the title name of the opened watershed
   */
  public static String getWatershedName() {
    if (!ClientAppCheck.haveClientApp()) {
      System.out.println("getWatershedName: functionality not available outside of the CWMS environment");
      return null;
    }

    if (ClientApp.Workspace() != null) {
      return ClientApp.Workspace().getTitleName();
    }
    return null;
  }

  /**
   * Print the message to the Scheduler Log.
   */
  public static void printLogMessage(String message) {
    if (!ClientAppCheck.haveClientApp()) {
      System.out.println("printLogMessage: functionality not available outside of the CWMS environment");
      return;
    }

    // Falls back to the local scheduler's log when there is no RMI scheduler or the remote call
    // fails, so the message is still written.
    RMIScheduler sched = ClientApp.app().getScheduler().getRMIScheduler();
    if (sched == null) {
      ClientApp.app().getScheduler().logMessage(message);
      return;
    }
    try {
      sched.logMessage(message);
    }
    catch (RemoteException e) {
      ClientApp.app().getScheduler().logMessage(message);
    }
  }

}
