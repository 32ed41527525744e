/*
 * Declares the remote contract for a workspace shared over Java RMI: identity, lock and users,
 * files, the manager proxy list and its order, map extents and coordinate system, path conversion,
 * data lists, child workspaces and export. Because it extends Remote, every method declares
 * RemoteException, and WorkspaceConstants supplies shared constants. Many of the mutating calls
 * take a clientId string first, while getters and some operations, such as addUser, deleteFile and
 * setStreamAlignmentUnits, do not. Clients register RmiWkspCallBack objects through addCallBack
 * and remove them through removeCallBack.
 */
package hec.clientapp.rmi.csinterface;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.io.Identifier;
import hec.map.MapIdentifier;
import hec.map.WorldRect;
import hec.map.transform.CoordinateInfo;
import hec.model.AltItem;
import hec.model.WkspExportOptions;
import hec.supplemental.model.WorkspaceConstants;
import hec.util.ExportResults;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

public interface RmiWorkspace
        extends Remote, WorkspaceConstants
{

    // Constants
    final static String UNLOCKED = "UNLOCKED";

    // Operations

    /**
     * getter - identifier
     */
    Identifier getIdentifier()
            throws RemoteException;

    /**
     * getter - unit system
     */
    int getUnitSystem()
            throws RemoteException;

    int getGmtOffset()
            throws RemoteException;

    /**
     * setter - identifier
     */
    void setIdentifier(String clientId,
                       Identifier wkspIdent)
            throws RemoteException;

    /**
     * getter - check if workspace is locked
     *
     * @return String
     * workspace user name
     */
    String getLockedBy()
            throws RemoteException;

    /**
     * Returns a typed remote file manager, unlike getDSSFileManager, which returns a generic
     * RemoteWrapper.
     */
    RmiFileManager getFileManager()
            throws RemoteException;

    RemoteWrapper getDSSFileManager()
            throws RemoteException;

    String[] list(String fileType)
            throws RemoteException;

    /**
     * Same as list(String) but also takes an absolute directory path.
     */
    String[] list(String fileType,
                  String absDirPath)
            throws RemoteException;

    /**
     * Works on the workspace named by wkspIdent and returns an Identifier for the resulting file.
     */
    Identifier openFile(String fileName,
                        Identifier wkspIdent)
            throws RemoteException;

    Identifier newFile(String fileName,
                       Identifier wkspIdent)
            throws RemoteException;

    /**
     * Marked deprecated; the overload that takes a workspace Identifier instead of a file type is
     * the alternative.
     */
    @Deprecated
    Identifier openFile(String fileName,
                        String fileType)
            throws RemoteException;

    /**
     * Copies the named target from the workspace identified by oldWkspIdent to the one identified
     * by newWkspIdent, and reports the outcome as a boolean.
     */
    boolean copyFile(String targetName,
                     Identifier oldWkspIdent,
                     Identifier newWkspIdent)
            throws RemoteException;

    /**
     * Returns a raw Vector, so callers must cast its elements.
     */
    Vector getRemoteFileIDList(String targetName,
                               String fileType,
                               String absDirPath)
            throws RemoteException;

    /*
     * setter - workspace title
     */
    void changeName(String clientId,
                    String newName)
            throws RemoteException;

    String getName()
            throws RemoteException;

    String getDescription()
            throws RemoteException;

    void setDescription(String clientId,
                        String description)
            throws RemoteException;

    /**
     * Neither addUser nor removeUser takes a clientId; only addUser reports a result.
     */
    boolean addUser(String name)
            throws RemoteException;

    void removeUser(String name)
            throws RemoteException;

    Vector getUsers()
            throws RemoteException;

    // Saves DB to Workspace
    void saveWorkspace(String clientId)
            throws RemoteException;

    void closeWorkspace(String clientId)
            throws RemoteException;

    String getWorkspacePath()
            throws RemoteException;

    String getWorkspaceType()
            throws RemoteException;

    String getError()
            throws RemoteException;

    void setError(String clientId,
                  String error)
            throws RemoteException;

    /**
     * Returns another remote workspace selected by alternative name.
     */
    RmiWorkspace getChildWorkspace(String altName)
            throws RemoteException;

    /**
     * Looks up a single manager by class name and identifier, while getManagers returns the whole
     * proxy list.
     */
    Manager getManager(String className,
                       Identifier manIdent)
            throws RemoteException;

    void addManager(String clientId,
                    ManagerProxy mp)
            throws RemoteException;

    /**
     * One removeManager overload takes an Identifier and returns a boolean, the other takes the
     * proxy itself and returns nothing.
     */
    boolean removeManager(String clientId,
                          Identifier mp)
            throws RemoteException;

    void removeManager(String clientId,
                       ManagerProxy mp)
            throws RemoteException;

    ManagerProxyList getManagers()
            throws RemoteException;

    /**
     * Replaces the whole proxy list in one call, in contrast to addManager and removeManager.
     */
    void setManagers(String clientId,
                     ManagerProxyList mpl)
            throws RemoteException;

    WorldRect getExtents()
            throws RemoteException;

    CoordinateInfo getCoordSys()
            throws RemoteException;

    boolean getGrowToExtents()
            throws RemoteException;

    String getIconQualityInformation()
            throws RemoteException;

    void setIconQualityInformation(String clientId)
            throws RemoteException;

    /**
     * The extent, coordinate system and grow-to-extents setters each return a boolean result.
     */
    boolean setExtents(String clientId,
                       WorldRect rect)
            throws RemoteException;

    boolean setCoordSys(String clientId,
                        CoordinateInfo coordInfo)
            throws RemoteException;

    boolean setGrowToExtents(String clientId,
                             boolean value)
            throws RemoteException;

    /**
     * Maps are handled one MapIdentifier at a time here, or as a whole raw Vector through setMaps.
     */
    boolean addMap(String clientId,
                   MapIdentifier map)
            throws RemoteException;

    boolean removeMap(String clientId,
                      MapIdentifier map)
            throws RemoteException;

    Vector getMaps()
            throws RemoteException;

    boolean setMaps(String clientId,
                    Vector maps)
            throws RemoteException;

    void addCallBack(RmiWkspCallBack clientObj)
            throws RemoteException;

    void removeCallBack(RmiWkspCallBack clientObj)
            throws RemoteException;

    boolean isFullPath(String path)
            throws RemoteException;

    /**
     * makeAbsolutePath and getRelativePath convert paths in opposite directions.
     */
    String makeAbsolutePath(String relativePath)
            throws RemoteException;

    String getRelativePath(String path)
            throws RemoteException;

    String getTitleName()
            throws RemoteException;

    String getParentTitleName()
            throws RemoteException;

    Vector getModelInputPathnames(String programName)
            throws RemoteException;

    String lnSeparator()
            throws RemoteException;

    boolean checkUser(String clientId)
            throws RemoteException;

    boolean deleteFile(String fileName,
                       Identifier wkspIdent)
            throws RemoteException;

    long getCurrentTime()
            throws RemoteException;

    /**
     * Modification times are longs keyed by a manager Identifier; this setter returns a boolean
     * result.
     */
    boolean setManagersModifiedTime(String clientId,
                                    Identifier manIdent,
                                    long time)
            throws RemoteException;

    long getManagersModifiedTime(Identifier manIdent)
            throws RemoteException;

    String getUrl()
            throws RemoteException;

    RmiDataListContainer getDataList()
            throws RemoteException;

    RmiDataListContainer createDataListContainer()
            throws RemoteException;

    String getProperty(String name)
            throws RemoteException;

    TimeZone getTimeZone()
            throws RemoteException;

    Vector getOpenChildWorkspaces()
            throws RemoteException;

    /**
     * The order is a raw List of identifiers, and getManagerOrder returns it the same way.
     */
    boolean setManagerOrder(String clientId,
                            List identifiers)
            throws RemoteException;

    List getManagerOrder()
            throws RemoteException;

    int getNextManagerIndex()
            throws RemoteException;

    /**
     * Also declares IllegalArgumentException, an unchecked exception that callers may need to
     * handle alongside RemoteException.
     */
    AltItem copyModelAltTo(String origAltWorkspaceName,
                           String newWorkspacePath,
                           String newAltWorkspaceName,
                           AltItem currentModelAlt,
                           String newModelAltName)
            throws IllegalArgumentException, RemoteException;

    /**
     * Both openWorkspace and newWorkspace return another remote workspace for the given identifier
     * and pathname.
     */
    RmiWorkspace openWorkspace(Identifier wkspIdent,
                               String workspacePathname)
            throws RemoteException;

    RmiWorkspace newWorkspace(Identifier wkspIdent,
                              String workspacePathname)
            throws RemoteException;

    /**
     * Identifies the manager by class name, old name and numeric id within the workspace given by
     * oldWkspIdent.
     */
    boolean renameManager(String clientId,
                          String managerClassName,
                          String oldName,
                          int managerId,
                          Identifier oldWkspIdent)
            throws RemoteException;


    String getWorkspaceFile()
            throws RemoteException;

    void addWorkspaceMapping(String workspaceType, String mappingClass)
            throws RemoteException;

	/**
	 * Exports the workspace as described by the options and returns an ExportResults.
	 */
	ExportResults export(WkspExportOptions wkspExportOptions) throws RemoteException;

    String getStreamAlignmentUnits()
            throws RemoteException;

    void setStreamAlignmentUnits(String units)
            throws RemoteException;

	String getWorkspaceVersion()
			throws RemoteException;

}
