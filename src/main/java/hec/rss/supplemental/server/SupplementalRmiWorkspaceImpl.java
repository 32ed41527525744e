/*
 * Keeps a supplemental compute workspace whose state is the per-group lists of programs that run,
 * a second per-group list of every known program, and a counter per group for issuing program
 * indexes. readConfiguration parses the workspace file for index counters and manager proxies,
 * then calls loadModels to fill both program tables from their own serialized files under the
 * workspace's supplemental folder. writeConfiguration writes the same file back and calls
 * saveModels. Callers look up, replace, add or remove programs by group name; "cavi" is the
 * default group. computeAlternative writes an argument file for one program and then relays the
 * text of that program's log file to the client.
 */
package hec.rss.supplemental.server;

import hec.clientapp.model.ComputeInfo;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.server.RmiWorkspaceImpl;
import hec.clientapp.supplemental.SupplementalRmiWorkspace;
import hec.clientapp.supplemental.model.SupplementalProgramAlt;
import hec.heclib.util.intContainer;
import hec.io.DSSIdentifier;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.lang.UserId;
import hec.model.ModelConstants;
import hec.supplemental.model.ProgramOrderItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import mil.army.usace.hec.rmi.io.HecAsciiSerializer;

import rma.util.RMAIO;
import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.RmiWorkspacePropLoggingMarker;

public class SupplementalRmiWorkspaceImpl extends RmiWorkspaceImpl implements SupplementalRmiWorkspace
  , ModelConstants {
    /**
     * Messages logged through this marker are the raw configuration lines read in
     * readConfiguration, at fine level.
     */
    private static final MarkingClassLogger workspaceLogger = MarkingClassLogger.forMarkingClass(RmiWorkspacePropLoggingMarker.class);

  // stores current models
  protected Vector _models = new Vector(); //holds ProgramOrderItems
  /**
   * Maps a group name to the Vector of ProgramOrderItems that is active for that group; persisted
   * to programs.conf through _modelsId.
   */
  protected Hashtable _modelsTable = new Hashtable(); // programGroup --> _models
  protected Identifier _modelsId; //id of file where _modelsTable is persisted
  // stores all models, even if not active
  protected Identifier _allModelsId; //id where _allModels is persisted
  /**
   * Maps a group name to an intContainer holding the last index issued for that group;
   * getNextModelIndex increments it and writeConfiguration persists it.
   */
  private Hashtable _modelIndexes = new Hashtable();
  /**
   * Maps a group name to every program known for the group, including ones not in _modelsTable;
   * persisted to allPrograms.conf.
   */
  private Hashtable _allModelsTable = new Hashtable();


  // Message Keywords
  public static final String NO_MESSAGE = "[No Message]";
  /**
   * Section markers in a program's log file. A line equal to one of these, ignoring case and
   * surrounding blanks, starts a new message of that kind in computeAlternative.
   */
  public static final String LOG_MESSAGE = "[Log Message]";
  public static final String ERROR_MESSAGE = "[Error Message]";


  public SupplementalRmiWorkspaceImpl(int computePort) throws RemoteException {
    super(computePort);
    _typeOfWorkspace = "supplemental";
  }

  public SupplementalRmiWorkspaceImpl(Integer computePort) throws RemoteException {
    this(computePort.intValue());
  }

  /**
   * Uses the fixed compute port 8089, then binds the workspace to the given file, records the user
   * as lock holder and registers them. A failure in addUser is only printed, so the object is
   * still returned.
   */
  public SupplementalRmiWorkspaceImpl(String username, Identifier workspaceId) throws RemoteException {
    this(8089);

    setIdentifier(username, workspaceId);
    _lockedBy = username;
    try {
      addUser(username);
    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }


  /**
   * Returns true whenever the identifier has a file, even if readConfiguration then returns early
   * because the file cannot be read.
   */
  public boolean load() {
    HecFile file = identifier.getFile();
    if (file != null) {
      readConfiguration();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Reads lines of the form written by writeConfiguration. "ModelIndex=cavi,5" stores 5 as the
   * counter for group "cavi". A ModelIndex line with no comma marks the file as older, so the
   * counters are rebuilt after the models load.
   */
  private synchronized void readConfiguration() {
    HecFile file = identifier.getFile();
    if (file == null) {
      return;
    }

    if (!file.canRead()) {
      return;
    }

    boolean recalculateModelIndexes = false;

    //read new config file
    try {
      BufferedReader fin = file.getBufferedReader();
      String st = fin.readLine();
      while (st != null) {
        st = st.trim();
        workspaceLogger.atFine().log(st);

        String type = RMAIO.getType(st, "=");
        String param = RMAIO.getParam(st, "=");

        // The proxy block spans several lines, so the reader is handed over and readManagerProxy
        // consumes lines from it before this loop resumes.
        if (st.indexOf("ManagerProxyBegin") >= 0) {
          readManagerProxy(fin);
        } else if (type.equals("ModelIndex")) {
          if (param.indexOf(",") >= 0) {
            String index = RMAIO.getType(param, ",");
            String i = RMAIO.getParam(param, ",");
            intContainer value = new intContainer(RMAIO.parseInt(i));
            _modelIndexes.put(index, value);
          } else {
            recalculateModelIndexes = true;
          }
        }

        st = fin.readLine();
      }
      // The program tables must be loaded before the fixups below, since both fixups read
      // _modelsTable.
      loadModels();
      fin.close();
    } catch (Exception e) {
      System.out.println("Remote Exception.");
      System.out.println(e.getMessage());
      e.printStackTrace();
    }

    if (recalculateModelIndexes) {
      fixupModelIndexs();
    }

    // When allPrograms.conf held nothing, every active list is copied, so each active program also
    // counts as known.
    if (_allModelsTable.size() == 0) {
      fixupAllModelsTable();
    }
 }

  private void fixupAllModelsTable() {
    Enumeration keys = _modelsTable.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object modelsObj = _modelsTable.get(key);
      // Cloned so that later edits to one table's Vector do not show in the other.
      _allModelsTable.put(key, ((Vector) modelsObj).clone());
    }

  }

  /**
   * Sets each group's counter to the largest index found in its active list. For items indexed 2,
   * 5 and 3 the counter becomes 5. If the largest index is 0 or below, or the list is empty, no
   * counter is stored, and getNextModelIndex later starts that group at 1.
   */
  private void fixupModelIndexs() {
    //We haven't saved a model index to the config file yet
    //  so go through the models and find the largest index
    System.out.println("SupplementalRmiWorkspace: found old style ModelIndex entry. fixing");
    Enumeration e = _modelsTable.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      Vector v = (Vector) _modelsTable.get(key);
      if (v != null) {
        int next = -1;

        for (int i = 0; i < v.size(); i++) {
          ProgramOrderItem poi = (ProgramOrderItem) v.get(i);
          next = Math.max(next, poi.getIndex());
        }

        if (next > 0) {
          _modelIndexes.put(key, new intContainer(next));
        }
      }
    }
}

  public void saveWorkspace(String fname) throws RemoteException {
    HecFile file = identifier.getFile();
    if (file != null) {
      System.out.println("Save the Workspace " + getTitleName());
      writeConfiguration(file);
      return;
    }

    System.out.println("Workspace " + getName() + " not Saved.");
  }

  /**
   * Writes one ModelIndex line per group and a blank line, then each manager proxy and another
   * blank line. The program tables go to their own files through saveModels after this file is
   * closed. Any exception is printed and not rethrown.
   */
  protected synchronized void writeConfiguration(HecFile file) {
    try {
      BufferedWriter fout = file.getBufferedWriter();
      Enumeration keys = _modelIndexes.keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        intContainer value = (intContainer)_modelIndexes.get(key);
        RMAIO.fout(fout, "ModelIndex="+key+","+value.value);
      }
      RMAIO.fout(fout,"");

      for (int i = 0; i < _managerProxys.size(); i++) {
        ManagerProxy mp = _managerProxys.elementAt(i);
        mp.write(fout);
      }
      RMAIO.fout(fout,"");
      fout.close();

      saveModels();
    } catch (Exception e) {
      System.out.println("Exception trying to write configuration");
      System.out.println(e.getMessage()+"...."+e.toString());
      e.printStackTrace();
    }
  }

  /**
   * set the list of models of the "cavi" group.
   */
  public synchronized boolean setModels(Vector models, String groupName) throws
      RemoteException {
      return setModels(models, "cavi", groupName);
  }
  /**
   * Replaces the contents of the existing Vector in place, so any holder of that Vector sees the
   * new list. The list is keyed by groupName. programGroup is only checked for null. The one-group
   * overload passes "cavi" here, so its lists always land under "cavi".
   */
  public synchronized boolean setModels(Vector models, String groupName, String programGroup) throws RemoteException
  {
    if (models == null || programGroup == null) return false;
    Vector newModels = (Vector)_modelsTable.get(groupName);
    if (newModels == null) {
      newModels = new Vector();
      _modelsTable.put(groupName, newModels);
    }
    else {
      newModels.clear();
    }
    newModels.addAll(models);
    intContainer icont = null;
    synchronized (_modelIndexes) {
      icont = (intContainer)_modelIndexes.get(groupName);
      if (icont == null) {
        icont = new intContainer(1);
        _modelIndexes.put(groupName, icont);
      }
    }
    // Walks backward so that removing an entry does not shift the entries still to be visited.
    // Entries that are not ProgramOrderItems are dropped. The counter is raised to the largest
    // remaining index. With the counter at 1 and items indexed 4 and 7 it becomes 7, and the next
    // getNextModelIndex returns 8.
    int i=newModels.size()-1;
    while (i >= 0) {
      Object mo = newModels.get(i);
      if (!(mo instanceof ProgramOrderItem)) {
        newModels.remove(i);
      }
      else {
        ProgramOrderItem poi = (ProgramOrderItem)mo;
        if (poi.getIndex() > icont.value)
          icont.value = poi.getIndex();
      }
      i--;
    }

    return true;
  }

  /**
   * @return the list of models of the "cavi" group.
   */
  public Vector getModels() throws RemoteException {
    return getModels("cavi");
  }

  /**
   * A group that is missing or empty gets its default programs first. The table is read again
   * afterwards because createDefaultModels stores a new Vector rather than filling the old one.
   */
  public Vector getModels(String groupName) {
	if (groupName == null) return null;
    Vector models = (Vector)_modelsTable.get(groupName);
    if ((models == null)
        || models.size() == 0) {
      createDefaultModels(groupName);
    }
    return (Vector)_modelsTable.get(groupName);
  }

  public Vector getOrderedModels(String programGroup) throws
      RemoteException {
      return getModels(programGroup);
  }

  public Vector getOrderedModels() throws RemoteException {
    return getModels();
  }


  /**
   * saveModels
   *
   * Write _models to persistent object file
   */
  protected boolean saveModels() throws RemoteException
  {
    // setModelsId's result is not checked here, so programs.conf is written even when the file was
    // only just created.
    if (_modelsTable != null) {
      setModelsId();
      try {
        BufferedWriter out = _modelsId.getFile().getBufferedWriter();
        HecAsciiSerializer asciiSer = new HecAsciiSerializer(out);
        asciiSer.serializeObject(_modelsTable);
        out.close();
      }
      catch (Exception e) {
        System.out.println("saveModels: error writing file " + _modelsId.getPath() +
                           " Error " + e);
      }
    }

    // do the same for allModels
    boolean foundId = setAllModelsId();
    if (foundId) {
      try {
        BufferedWriter out = _allModelsId.getFile().getBufferedWriter();
        HecAsciiSerializer asciiSer = new HecAsciiSerializer(out);
        asciiSer.serializeObject(_allModelsTable);
        out.close();
      }
      catch (Exception e) {
        System.out.println("saveModels: error writing file " + _allModelsId.getPath() +
                           " Error " + e);
        return false;
      }
    }
    else {
      return false;
    }

    return true;
  }

  /**
   * loadModels
   *
   * read _models from persistent object file
   */
  protected void loadModels() throws RemoteException
  {
    try {
       // A models.conf file holds a single list for the "cavi" group. Its contents are moved into
       // _modelsTable, saved in the per-group files, and the old file is deleted. The early return
       // skips reading programs.conf on this run.
       File modelFile = new File(getWorkspacePath()+"/supplemental/models.conf");
       if (modelFile.exists()) {
         FileReader filereader = new FileReader(modelFile);
         BufferedReader bufferedreader = new BufferedReader(filereader);
         HecAsciiDeserializer asciiDes = new HecAsciiDeserializer(bufferedreader);
         asciiDes.deserializeObject(_models);
         bufferedreader.close();
         _modelsTable.put("cavi", _models.clone());
         _models.clear();

         saveModels();
         modelFile.delete();
         return;
       }


     } catch (Exception ex) {
           ex.printStackTrace();
    }


    // allPrograms.conf is read before programs.conf. Both deserialize into the existing tables, so
    // entries already present are kept unless the file holds the same key.
    boolean foundId = setAllModelsId();
    if (foundId) {
        try {
          BufferedReader in = _allModelsId.getFile().getBufferedReader();
          HecAsciiDeserializer asciiDes = new HecAsciiDeserializer(in);
          asciiDes.deserializeObject(_allModelsTable);
          in.close();
        }
        catch (Exception e) {
          System.out.println("loadModelOrder: error reading file " + _allModelsId.getPath() +
                             " Error " + e);
        }
    }

    foundId = setModelsId();
    if (foundId) {
      try {
        BufferedReader in = _modelsId.getFile().getBufferedReader();
        HecAsciiDeserializer asciiDes = new HecAsciiDeserializer(in);
        asciiDes.deserializeObject(_modelsTable);
        in.close();
      }
      catch (Exception e) {
        System.out.println("loadModelOrder: error reading file " + _modelsId.getPath() +
                           " Error " + e);
        return;
      }
    }
    else {
      createDefaultModels();
    }
  }

  /**
   * Caches the file's identifier in _allModelsId. Returns true when the id was already cached or
   * the file opened. Returns false when the file had to be created, when creation failed, or on an
   * RMI error.
   */
  private boolean setAllModelsId() {
    if (_allModelsId != null) return true;
    boolean foundId = false;
    Identifier id = new Identifier(getWorkspacePath()+"/supplemental/allPrograms.conf");
    try {
      RmiFileManager fileManager = getFileManager();
      Identifier openId = fileManager.openFile(UserId.getUserId(), id);
      if (openId == null) {
        Identifier newId = fileManager.newFile(UserId.getUserId(), id);
        if (newId != null) {
          _allModelsId = newId;
          foundId = false;
        }
      }
      else {
        _allModelsId = openId;
        foundId = true;
      }
    }
    catch (RemoteException re) {
      System.out.println("setAllModelsId: rmi error opening file " + id.getPath() +
                         " error " + re);
      return false;
    }

    return foundId;
  }

  /**
   * Same contract as setAllModelsId, but for programs.conf and _modelsId.
   */
  private boolean setModelsId() {
    if (_modelsId != null) return true;
    boolean foundId = false;
    Identifier id = new Identifier(getWorkspacePath()+"/supplemental/programs.conf");
    try {
      RmiFileManager fileManager = getFileManager();
      Identifier openId = fileManager.openFile(UserId.getUserId(), id);
      if (openId == null) {
        Identifier newId = fileManager.newFile(UserId.getUserId(), id);
        if (newId != null) {
          _modelsId = newId;
          foundId = false;
        }
      }
      else {
        _modelsId = openId;
        foundId = true;
      }
    }
    catch (RemoteException re) {
      System.out.println("setModelOrderId: rmi error opening file " + id.getPath() +
                         " error " + re);
      foundId = false;
    }

    return foundId;
  }

  /**
   * A group with no counter starts at 1, so the first call returns 1 and later calls return 2, 3
   * and so on. Returns -1 for a null group.
   */
  public int getNextModelIndex(String group) {
    if (group == null) {
      System.out.println("getNextModelIndex: error null model");
      return -1;
    }
    intContainer value = (intContainer)_modelIndexes.get(group);
    synchronized (_modelIndexes) {
      if (value == null) {
        value = new intContainer(1);
        _modelIndexes.put(group, value);
        return value.value;
      }
      else {
        value.value+=1;
        return value.value;
      }
    }
  }

  protected void createDefaultModels()
  {
    createDefaultModels("cavi");
  }

  /**
   * Group names are matched without regard to case. Each known group gets a fixed default list
   * that is also copied into the all-programs table. Any other group gets an empty active list and
   * no all-programs entry.
   */
  protected void createDefaultModels(String programGroup)
  {
    if (programGroup.equalsIgnoreCase("cavi")) {
      createDefaultCAVIModels();
    }
    else if (programGroup.equalsIgnoreCase("rss")) {
      createDefaultRSSModels();
    }
    else if (programGroup.equalsIgnoreCase("fia")) {
      createDefaultFIAModels();
    }
    else if ("resprm".equalsIgnoreCase(programGroup)) {
      createDefaultResPrmModels();
    }
    else if (programGroup.equalsIgnoreCase("rma")) {
      createDefaultRMAModels();
    }
    else {
      createEmptyModels(programGroup);
    }
  }

  private void createEmptyModels(String programGroup) {
    Vector models = new Vector();
    _modelsTable.put(programGroup, models);
  }

  private void createDefaultResPrmModels() {
    Vector models = new Vector();
    ProgramOrderItem poi = new ProgramOrderItem("ResPRM", "Reservoir Op.", true, -1);
    // The index is taken from the "resprm" counter, so a rebuilt default gets the next number
    // rather than reusing an old one.
    poi.setIndex(getNextModelIndex("resprm"));
    models.addElement(poi);
    _modelsTable.put("resprm", models);
    _allModelsTable.put("resprm", models.clone());
  }

  private void createDefaultRSSModels() {
    Vector models = new Vector();
    ProgramOrderItem poi = new ProgramOrderItem("RSS", "Reservoir Op.", true, -1);
    poi.setIndex(getNextModelIndex("rss"));
    models.addElement(poi);
    _modelsTable.put("rss", models);
    _allModelsTable.put("rss", models.clone());
  }

  private void createDefaultFIAModels() {
    Vector models = new Vector();
    ProgramOrderItem poi = ProgramOrderItem.FIA_MODEL;
    poi.setIndex(getNextModelIndex("fia"));
    models.addElement(poi);
    _modelsTable.put("fia", models);
    _allModelsTable.put("fia", models.clone());
  }

  /**
   * Builds a chain of three items. Each item after the first passes the previous item's index as
   * its last constructor argument. On a fresh counter the indexes are 1, 2 and 3, and the second
   * and third items receive 1 and 2.
   */
  private void createDefaultRMAModels() {
      Vector models = new Vector();
      ProgramOrderItem hec5qPoi = new ProgramOrderItem(ProgramOrderItem.HEC5Q_MODEL.getName(), "Water Quality", true, -1);
      hec5qPoi.setIndex(getNextModelIndex("rma"));
      ProgramOrderItem rma2Poi = new ProgramOrderItem(ProgramOrderItem.RMA2_MODEL.getName(), "", true, hec5qPoi.getIndex());
      rma2Poi.setIndex(getNextModelIndex("rma"));
      ProgramOrderItem rma11Poi = new ProgramOrderItem(ProgramOrderItem.RMA11_MODEL.getName(), "", true, rma2Poi.getIndex());
      rma11Poi.setIndex(getNextModelIndex("rma"));

      models.add(hec5qPoi);
      models.add(rma2Poi);
      models.add(rma11Poi);
      _modelsTable.put("rma", models);
      _allModelsTable.put("rma", models.clone());
    }


  /**
   * Assigns each item from getProgramOrderItems the next "cavi" index in list order. That list
   * object itself becomes the active list, and a separate Vector copy becomes the all-programs
   * entry.
   */
  private void createDefaultCAVIModels() {
    List models = ProgramOrderItem.getProgramOrderItems();
    for (int i=0; i<models.size(); i++) {
          ProgramOrderItem poi = (ProgramOrderItem)models.get(i);
          poi.setIndex(getNextModelIndex("cavi"));
    }
    _modelsTable.put("cavi", models);
    Vector allModels = new Vector(models.size());
    allModels.addAll(models);
    _allModelsTable.put("cavi", allModels);
  }

  /**
   * Returns 2 on every failure path. Looks up the alternative through the manager proxies and
   * finds the program by name in the "cavi" group. It then writes an argument file of key=value
   * lines to <forecastpath>/supplemental/<program>-<alternative>.args, catalogs and closes
   * forecast.dss, and forwards the program's log messages to the client.
   */
  public int computeAlternative(ComputeInfo cInfo) throws RemoteException {
    if (cInfo == null) {
      System.out.println(getWorkspaceType()+".computeAlternative: no ComputeInfo supplied");
      return 2;
    }


    SupplementalProgramAlt sAlt = null;
    try {
      ModelReference mr = cInfo.modelRef;
      if (mr == null) {
        printErrorMessage(cInfo.uiWrapper, "Failed to find ModelReference for "+cInfo.modelAltname);
        System.out.println("supplemental.computeAlternative: no ModelReference in ComputeInfo");
        return 2;
      }
      try {
        sAlt = (SupplementalProgramAlt)_managerProxys.openManager("supplemental", mr.className, mr.newId);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      if (sAlt == null) {
        System.out.println("Failed to load Supplemental Alt "+cInfo.modelAltname);
        printErrorMessage(cInfo.uiWrapper, "Failed to load Supplemental Alternative "+cInfo.modelAltname);
       return 2;
      }
    }
    catch (Exception e) {
      System.out.println("supplemental.computeAlternative: Exception getting SupplementalAlternative "+e);
      printErrorMessage(cInfo.uiWrapper, "Exception retrieving SupplementalAlternative");
      return 2;
    }
    String programName = cInfo.programName;
    ProgramOrderItem program = null;
    if ((program = findProgram(programName)) == null) {
    	printErrorMessage(cInfo.uiWrapper, "Unable to find Supplemental Program "+programName);
    	printErrorMessage(cInfo.uiWrapper, "Compute Failed");
    	return 2;
    }
    String cmd = program.getScript();
    if (cmd == null) {
    	printErrorMessage(cInfo.uiWrapper, "No Executable for "+programName+" specified");
    	return 2;
    }
    Runtime.getRuntime();


    String computeFileName = cInfo.forecastpath+File.separator+"supplemental"
    	+File.separator+
    	RMAIO.userNameToFileName(cInfo.programName)+"-"+
    	RMAIO.userNameToFileName(sAlt.getName()+".args");
    printMessage(cInfo.uiWrapper, "Argument File is "+computeFileName);

    String altName = null;
    try {
    	// With a limit of 3, "a:b:c:d" splits into a, b and "c:d", so the text after the second
    	// colon is kept. A name with fewer than two colons throws, and the whole name is used.
    	altName = sAlt.getName().split(":",3)[2];
    }
    catch (Exception ex) {
    	altName = sAlt.getName();
    }

    PrintWriter fout = null;
    try {
      fout = new PrintWriter(new FileWriter(computeFileName));
      // computeType 0, 1 and 2 map to Forecast, Simulation and WAT. ioTimeIncrement 0 to 3 maps to
      // seconds, minutes, hours and days.
      fout.println("ComputeType="+
    		  (cInfo.computeType == 0 ? "Forecast" :
    		  (cInfo.computeType == 1 ? "Simulation" :
    		   (cInfo.computeType == 2 ? "WAT" : "Invalid Compute Type"))));
      fout.println("ProgramName="+cInfo.programName);
      fout.println("ProgramAlternative="+ altName);
      fout.println("ModelAlternative="+cInfo.modelAltname);
      fout.println("Alternative="+cInfo.altname);
      fout.println("RunTimeWindow="+cInfo.runTimeWindow.toString());
      fout.println("IOTimeStep="+cInfo.ioTimeStep+" "+
		   (cInfo.ioTimeIncrement == 3 ? "Days(s)" :
		    (cInfo.ioTimeIncrement == 2 ? "Hour(s)" :
		     (cInfo.ioTimeIncrement == 1 ? "Minute(s)" :
		      (cInfo.ioTimeIncrement == 0 ? "Second(s)" : "Invalid Time Increment")))));
      fout.println("TimeZoneOffset=" + cInfo.timeZoneOffset + " Hour(s)");
      fout.println("InputPosition="+cInfo.inputPosition*cInfo.nameMultiplier);
      fout.println("ModelPosition="+cInfo.modelPosition*cInfo.nameMultiplier);
      fout.println("ForecastPath="+cInfo.forecastpath);
      fout.println("ForecastDSSFile="+cInfo.forecastpath+"/forecast.dss");
      // The F-part prefixes are the leading characters of the model alternative name, position
      // times multiplier characters long. A position of 2 with a multiplier of 8 keeps 16
      // characters.
      fout.println("InputFPart="+cInfo.modelAltname.substring(0,(cInfo.inputPosition*cInfo.nameMultiplier)));
      fout.println("OutputFPart="+cInfo.modelAltname.substring(0,(cInfo.modelPosition*cInfo.nameMultiplier)));
      fout.println("User="+cInfo.user);
      fout.println("ClientDisplay="+cInfo.clientDisplay);
      fout.println("ForceRecompute="+cInfo.doCompute);
      // User-supplied arguments are appended verbatim after the fixed keys, so they may span
      // several lines.
      if (sAlt.getUserSpecifiedProgramArgs() != null)
    	fout.println(sAlt.getUserSpecifiedProgramArgs());
      fout.close();
    }
    catch (IOException ioe) {
      System.out.println("supplemental.computeAlternative: IO Error opening/writing compute file "+
                         computeFileName + "Error "+ioe);
      printErrorMessage(cInfo.uiWrapper, "IO Error creating/writing compute file "+ioe);
      return 2;
    }

    StringBuffer b =new StringBuffer(cmd);
    b.append(" ");
    b.append(computeFileName);
    String commandLine = b.toString();
    System.out.println("computeAlternative: cmd is [" + commandLine + "]");

    printMessage(cInfo.uiWrapper, "Running "+cmd);

    // save lastModified for the corresponding .log file
    // create log file name
    String logFileName = computeFileName.replaceFirst("\\.args$", ".log");
    File logFile = new File(logFileName);
    Long lastModified = null;
    if (logFile.exists()) {
      lastModified = new Long(logFile.lastModified());
    }

    try
    {
    	String dssFileName = cInfo.forecastpath + "/forecast.dss";
    	System.out.println("computeAlternative:cataloging forecast dss file "+ dssFileName);
    	DSSIdentifier dssFileId = new DSSIdentifier(dssFileName);
    	String[] paths = null;
    	// Lists the pathnames of forecast.dss through the remote DSS manager and then closes the
    	// file. Any failure here is reported as a failure running the command and ends the
    	// compute.
    	DSSManager dssManager = (DSSManager)getDSSFileManager().getRemote();
    	paths = dssManager.getPathnameList(dssFileId,true);
    	if ( paths != null )
    	{
    	    System.out.println("computeAlternative:found " + paths.length + " in dss file " + dssFileName);
    	}
    	else
    	{
            System.out.println("computeAlternative:no paths returned for dss file " + dssFileName);
    	}
        dssManager = (DSSManager)getDSSFileManager().getRemote();
    	dssManager.close(dssFileName);

    }
    catch (Exception ex){
      System.out.println("computeAlternative: error running "+cmd+" error "+ex);
      printErrorMessage(cInfo.uiWrapper, "Error running "+cmd);
      printErrorMessage(cInfo.uiWrapper, "Compute Failed");
      return 2;
    }

    //get contents of log file and deal
    try {
        if (logFile.exists()) {
          // The log is parsed only if it is new or its modification time is later than the earlier
          // snapshot.
          if ((lastModified == null) || (logFile.lastModified() > lastModified.longValue())) {
            BufferedReader reader = new BufferedReader(new FileReader(logFile));
            String line;
            String messageType = NO_MESSAGE;
            StringBuffer message = new StringBuffer("");
            line = reader.readLine();
            while (line != null) {
              String trimmed = line.trim();
              // A marker line flushes the text gathered so far under the previous marker's type,
              // then starts a new section. Text under [No Message], or before any marker, is
              // dropped. For example, the lines "[Error Message]", "bad input" and "[Log Message]"
              // send "bad input" to the client as an error.
              if (trimmed.equalsIgnoreCase(NO_MESSAGE) ||
                  trimmed.equalsIgnoreCase(LOG_MESSAGE) ||
                  trimmed.equalsIgnoreCase(ERROR_MESSAGE)) {
                if (message.length() > 0) {
                  if (messageType.equalsIgnoreCase(LOG_MESSAGE)) {
                    printMessage(cInfo.uiWrapper, message.toString());
                  }
                  else if (messageType.equalsIgnoreCase(ERROR_MESSAGE)) {
                    printErrorMessage(cInfo.uiWrapper, message.toString());
                  }
                }
                messageType = trimmed;
                message.setLength(0);
              }
              else {
                message.append(line).append("\n");
              }
              line = reader.readLine();
            }
            reader.close();
            // The last section has no closing marker, so it is flushed here after the loop.
            if (message.length() > 0) {
              if (messageType.equalsIgnoreCase(LOG_MESSAGE)) {
                printMessage(cInfo.uiWrapper, message.toString());
              }
              else if (messageType.equalsIgnoreCase(ERROR_MESSAGE)) {
                printErrorMessage(cInfo.uiWrapper, message.toString());
              }
            }
          }
        }

    }
    catch (Exception ex) {
        System.out.println("computeAlternative: error processing log file "+ex);
    }

    int exitValue = -1;
    System.out.println("computeAlternative: exit value for "+cmd+" is "+exitValue);
    printErrorMessage(cInfo.uiWrapper, cmd+" returned "+exitValue);
    printErrorMessage(cInfo.uiWrapper, "Compute Failed");
    return 2;
  }

  public ProgramOrderItem findProgram(String name) {
    return findProgram("cavi", name);
  }

  /**
   * updateProgram with the content of poi. Currently only script is updated
   * @param poi ProgramOrderitem
   * @return boolean true if updated
   */
  public boolean updateProgram(ProgramOrderItem poi) {
    if (poi == null) return false;
    ProgramOrderItem inMemPoi = findProgram(poi.getName());
    if (inMemPoi == null) {
      System.out.println("findProgram:failed to find ProgramOrderItem "+poi);
      return false;
    }
    inMemPoi.setScript(poi.getScript());
    setModified(true);
    return true;
  }

  /**
   * Group and name must both be non-empty. A group with no list gets its defaults first. Names are
   * compared with equals, so case matters, and the first match is returned.
   */
  public ProgramOrderItem findProgram(String programGroup, String name)
  {
    //look up the group's models to find the name
    if (programGroup == null || programGroup.length() <= 0) {
        System.out.println("findProgram: null or empty key recieved");
        return null;
    }
    if (name == null || name.length() <= 0) {
        System.out.println("findProgram: null or empty program recieved");
        return null;
    }
    Vector models = (Vector)_modelsTable.get(programGroup);
    if (models == null) {
      createDefaultModels(programGroup);
      models = (Vector)_modelsTable.get(programGroup);
      if (models == null) return null;
    }
    for (int i=0; i<models.size(); i++) {
      ProgramOrderItem m = (ProgramOrderItem)models.elementAt(i);
      if (m != null && m.getName().equals(name)) return m;
    }
	return null;
  }
  
  /**
   * Returns the stored Vector itself, not a copy, or null for an unknown group.
   */
  public Vector getAllPrograms(String group)
  {
	  if (group == null) return null;
	  return (Vector)_allModelsTable.get(group);
  }

  /**
   * Creates the group's all-programs list on first use. Returns false for a duplicate by equals,
   * leaving the list unchanged. The active list in _modelsTable is not touched.
   */
  public boolean addProgram(String group, ProgramOrderItem item) {
    if (group == null || item == null) return false;
    Vector programs = null;
    synchronized (_allModelsTable) {
    	programs = (Vector)_allModelsTable.get(group);
	    if (programs == null) {
	    	programs = new Vector();
	    	_allModelsTable.put(group, programs);
	    }
	    if (programs.contains(item)) return false;
	    programs.add(item);
    }
    return true;
  }

  /**
   * Removes the item only from the all-programs list. Returns false when the group or the item is
   * absent.
   */
  public boolean deleteProgram(String group, ProgramOrderItem item) {
    if (group == null || item == null) return false;
    Vector programs = null;
    synchronized (_allModelsTable) {
    	programs = (Vector)_allModelsTable.get(group);
	    if (programs == null) return false;
	    if (!programs.contains(item)) return false;
	    return programs.remove(item);
    }

  }

}
