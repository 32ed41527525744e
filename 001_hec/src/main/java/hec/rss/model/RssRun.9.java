package hec.rss.model;

import com.google.common.flogger.FluentLogger;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordImpl;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.data.IVerticalDatum;
import hec.io.AsciiSerializable;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.VerticalDatumContainer;
import hec.lang.DSSPathString;
import hec.lang.UserId;
import hec.model.AbstractTSRecord;
import hec.model.TSRecord;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.reports.AltInputReportInfc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.metadata.VerticalDatumException;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import mil.army.usace.hec.rmi.io.HecAsciiSerializer;
import rma.util.RMAIO;

/**
 * The RssRun class provides the interface to an RSS model run.
 * It inherits various Manager and Interface classes to read, write, perform forecasts,
 * save as, compute, etc.
 */
public class RssRun extends Manager implements AsciiSerializable,
                                               RssModelVariableConstants,
                                               RssReturnStatusConstants,
                                               AltInputReportInfc,
                                               Serializable,
                                               Runnable,
                                               Callable {

  private static final FluentLogger FLOGGER = FluentLogger.forEnclosingClass();

  int _version = 0;

  /**
   * Path of the alternative used by this run.
   */
  String _altPath = "";

  /**
   * Flag for calculating cumulative flow (and adding back missing local flow)
   */
  boolean _computeCumLoc = true;

  /**
   * Flag for calculating unregulated flow
   */
  boolean _computeUnReg = true;

  /**
   * Flag for computing holdout flow
   */
  boolean _computeHoldout = false;

  /**
   * Level of logging (0 - 5 where 5 logs all information)
   */
  int _logLevel = 3;

  /**
   * Overriding time series data for reservoir conditions.
   */
  transient ReleaseOverrides _releaseOverrides = null;
  transient ReleaseOverrides _elevationOverrides = null;
  transient ReleaseOverrides _gateOverrides = null;
  transient ReleaseOverrides _capacityOverrides = null;
  private ReleaseOverrides _storageOverrides;
  private ReleaseOverrides _elevStorageOverrides;
  transient ReleaseOverrides _diversionOverrides = null;

  /**
   * F-part positions for input and model data.
   */
  private int _inputPos = 0;
  private int _modelPos = 3;

  /**
   * Set by owner.
   */
  transient RssAlt _alt;
  transient RssSystem _system;


  /**
   * TSDataSet for the regulated output.  This is where the regulated time
   * series records are kept.
   */
  transient TSDataSet _regOutputTSData = null;

  /**
   * Output after a computation.
   */
  transient RssOutput _output = null;

  // Multiplied by a record's input data position to get the length of its F-part.
  transient int _fpartMultiplier = 2;

  /**
   * While this is true, readFile leaves the run untouched.
   */
  private transient boolean _computing;

  protected PDCDataSet createForecastInputPDCData(PDCDataSet original, String inDssFile, String inFPart) {

    String dssFileName = getDSSOutputFile();
    printMessage("Creating Simulation Input PairedDataContainers." + " Using DSSFile=" + dssFileName);
    PDCDataSet cpy = new PDCDataSet();
    cpy.setWorkspace(getWorkspace());
    cpy.setUserInterface(getUserInterface());
    cpy.setProxyList(original.getProxyList());

    cpy.setName(original.getName());
    cpy.setDescription(original.getDescription() + " (Simulation)");
    // The identifier is copied only when the original has one.
    if (original.getIdentifier() != null) {
      cpy.setIdentifier(original.getIdentifier());
    }

    List<PDCRecord> originalList = original.getAll();
    List<PDCRecord> newList = new ArrayList<>();
    // Null records are dropped from the copy.
    for (PDCRecord originalRecord : originalList) {
      if (originalRecord == null) {
        continue;
      }
      //create copy for calculation side
      String dssFilename = originalRecord.getDSSFilename();

      PDCDataSet.RecordBuilder builder = new PDCDataSet.RecordBuilder().from(originalRecord);
      // Records with an empty DSS filename keep it empty. All others are redirected to this run's
      // DSS output file.
      if (!dssFilename.isEmpty()) {
        builder = builder.withDssFilename(dssFileName);
      }
      PDCRecord newRecord = builder.build();
      newList.add(newRecord);
    }
    cpy.addAll(newList);
    return cpy;
  }

  /**
   * Null entries are skipped. A variable with no matching data in sourceData keeps its current
   * data, and a warning is logged.
   */
  protected void matchUpInputGvData(List<GlobalVariable> gvs, GVDataSet sourceData) {
    for (int i = 0; i < gvs.size(); i++) {
      GlobalVariable gv = gvs.get(i);
      if (gv == null) {
        continue;
      }

      GlobalVariableData gvd = sourceData.getGlobalVariableData(gv.getIndex(), gv.getType());
      if (gvd == null) {
        printLogMessage("WARNING: Failed to initialize GlobalVariable " + gv.getName());
      } else {
        gv.setGlobalVariableData(gvd);
      }
    }
  }

  protected TSDataSet createForecastInputTSData(TSDataSet original, String inDssFile, String inFPart) {
    TSDataSet cpy = new TSDataSet();
    cpy.setName("RssRun's " + original.getName());

    cpy.setWorkspace(getWorkspace());
    cpy.setProxyList(getProxyList());
    cpy.setUserInterface(_uiWrapper);

    // Log level 5 or higher adds this detail message.
    if (_logLevel >= 5) {
      printLogMessage("Creating Forecast Input TSData with DssFile='" + inDssFile + "' FPart='" + inFPart + "'");
    }

    Vector originalTSRecords = original.getTSRecords();
    for (int i = 0; i < originalTSRecords.size(); i++) {
      TSRecord originalTSRecord = (TSRecord) originalTSRecords.elementAt(i);
      if (originalTSRecord == null) {
        continue;
      }

      TSRecord cpyTSRecord = cpy.createTSRecord(
              originalTSRecord.getName(),
              originalTSRecord.getVariableId(),
              originalTSRecord.getParamName()
      );

      cpyTSRecord.setInputDataPos(originalTSRecord.getInputDataPos());
      cpyTSRecord.setDSSFilename(inDssFile);

      // The F-part is shortened according to the record's kind of data.
      String dssPath = originalTSRecord.getDSSPathname();
      if (dssPath != null) {
        String[] parts = AbstractTSRecord.parseDssPath(dssPath);
        // Null path parts become empty strings so that cleanPathParts and setDSSPathname get all
        // six parts. Index 5 is the F-part.
        for (int pNo = 0; pNo < 6; pNo++) {
          if (parts[pNo] == null) {
            parts[pNo] = "";
          }
        }

        // Default data keeps only the first _inputPos characters of the F-part when _inputPos is
        // positive. Observed data, and default data when _inputPos is 0, keep the F-part from the
        // original path. All other records keep inputDataPos * _fpartMultiplier characters, e.g.
        // position 3 with multiplier 2 keeps the first 6. inFPart must be at least that long, or
        // substring throws.
        if (originalTSRecord.isDefaultData() && _inputPos > 0) {
          parts[5] = inFPart.substring(0, _inputPos);
        } else if (originalTSRecord.isObservedData() || originalTSRecord.isDefaultData()) {
        } else {
          parts[5] = inFPart.substring(0, originalTSRecord.getInputDataPos() * _fpartMultiplier);
        }
        DSSPathString.cleanPathParts(parts);
        cpyTSRecord.setDSSPathname(parts);
      }
    }

    return cpy;
  }

  /**
   * This writes RssOutput data to a HecFile.
   * @param inIdentifier A handle to the HecFile used to store the data.
   * @return True is write was successful, false otherwise.
   */
  public boolean writeOutput(Identifier inIdentifier) {

    // Returns false, without throwing, when there is no output, no file, no writer, or the write
    // fails.
    if (_output == null) {
      printErrorMessage("RssRun.writeOutput: No output available");
      return false;
    }

    inIdentifier.getPath();

    HecFile hecFile = inIdentifier.getFile();
    if (hecFile == null) {
      printErrorMessage("RssRun.writeOutput: Failed to get file " + inIdentifier.getPath());
      return false;
    }

    System.out.println("opening " + hecFile.getPath());

    try {
      BufferedWriter out = hecFile.getBufferedWriter();
      if (out == null) {
        return false;
      }
      HecAsciiSerializer stream = new HecAsciiSerializer(out);
      stream.serializeObject(_output);
      out.flush();
      out.close();
      hecFile.save();

    } catch (IOException ex) {
      printErrorMessage("RssRun.writeOutput: Failed to open file " + inIdentifier.getPath());
      return false;
    }
    return true;
  }

  private void writeOutputTSRecords(TSDataSet set) {
    OutputVerticalDatumType outputDatum = _alt.getOutputVerticalDatumType();
    boolean isAsDefined = OutputVerticalDatumType.AS_DEFINED.equals(outputDatum);
    Vector records = set.getTSRecords();
    // With AS_DEFINED no record is converted, but every record is still written below. A record
    // whose datum info cannot be read, or whose conversion fails, is written as it is.
    for (int i = 0; i < records.size() && !isAsDefined; i++) {
      TSRecord record = (TSRecord) records.elementAt(i);
      if (record instanceof IVerticalDatum) {
        IVerticalDatum din = (IVerticalDatum) record;
        try {
          din.getVerticalDatumInfo();
        } catch (VerticalDatumException ve) {
          continue;
        }
        if (record.getDSSPathname() != null) {
          try {
            din.toVerticalDatum(outputDatum.toString());
          } catch (VerticalDatumException ve) {
            Logger.getLogger(RssRun.class.getName()).log(Level.FINE, null, ve);
          }
        }
      }
    }
    set.writeTSRecords();
  }

  private void writeFilteredOutputTSRecords(int noResults, TSDataSet set) {
    Vector activeRecords = _system.getActiveTSProxies(null, 0, noResults);
    HashMap<TSRecordProxy, Boolean> writtenTsRecordList = new HashMap<>();

    DssOutputData dssOutputData = _alt.getWriteDSSOutputDataTable();
    OutputVerticalDatumType outputDatum = _alt.getOutputVerticalDatumType();
    OutputVerticalDatumType.AS_DEFINED.equals(outputDatum);

    List records = set.getTSRecords();

    for (int i = 0; i < records.size(); i++) {
      TSRecord record = (TSRecord) records.get(i);
      if (record instanceof IVerticalDatum) {
        IVerticalDatum din = (IVerticalDatum) record;
        try {
          din.getVerticalDatumInfo();
        } catch (VerticalDatumException ve) {
          continue;
        }

        VerticalDatumContainer vc = din.getVerticalDatumContainer();
        if (vc != null) {
          try {
            String vert = vc.getNativeVerticalDatum();
            String none = VerticalDatumType.UNSPECIFIED.toString();
            // Records whose native datum is unspecified lose their datum info and container, and
            // are not converted.
            if (vert.equals(none)) {
              din.setVerticalDatumInfo(null);
              din.setVerticalDatumContainer(null);
              continue;
            }
          } catch (VerticalDatumException ve) {
            ve.printStackTrace();
          }

          if (record.getDSSPathname() != null) {
            // AS_DEFINED matches no case, so those records keep their datum unchanged.
            switch (outputDatum) {
              case NAVD88:
                try {
                  din.toNAVD88();
                  VerticalDatumSettings vs = new VerticalDatumSettings();
                  vs.setType(VerticalDatumType.NAVD88);
                  vs.setUnits(vc.unit);
                  // The new container keeps the old units and the NGVD29-to-NAVD88 shift, taken
                  // from the container read before conversion. For example, a NAVD88 offset of 1.5
                  // and an NGVD29 offset of 0.3 give a shift of 1.2.
                  vs.setNGVDShiftToNAVD88(vc.getNAVD88Offset() - vc.getNGVD29Offset());
                  vc = new VerticalDatumContainer(vs.toVerticalDatumXml());
                  TSRecordImpl recIn = (TSRecordImpl) record;
                  recIn.setVerticalDatumContainer(vc);
                } catch (VerticalDatumException ve) {
                  Logger.getLogger(RssRun.class.getName()).log(Level.FINE, null, ve);
                }
                break;
              case NGVD29:
                try {
                  TSRecordImpl recIn = (TSRecordImpl) record;
                  recIn.toNGVD29();
                  VerticalDatumSettings vs = new VerticalDatumSettings();
                  vs.setType(VerticalDatumType.NGVD29);
                  vs.setUnits(vc.unit);
                  vs.setNGVDShiftToNAVD88(vc.getNAVD88Offset() - vc.getNGVD29Offset());
                  vc = new VerticalDatumContainer(vs.toVerticalDatumXml());
                  recIn = (TSRecordImpl) record;
                  recIn.setVerticalDatumContainer(vc);
                } catch (VerticalDatumException ve) {
                  Logger.getLogger(RssRun.class.getName()).log(Level.FINE, null, ve);
                }
                break;
              case UNSPECIFIED:
                try {
                  TSRecordImpl recIn = (TSRecordImpl) record;
                  recIn.setVerticalDatumInfo(null);
                  recIn.setVerticalDatumContainer(null);
                } catch (VerticalDatumException ve) {
                  ve.printStackTrace();
                }
            }
          }
        }
      }
    }

    // When noResults is 2, the table's write-all flag is forced off so that records are filtered
    // one by one. The finally block restores the caller's setting even if a write throws.
    boolean prevWriteAll = dssOutputData.writeAll();
    if (noResults == 2) {
      dssOutputData.setWriteAllDSSOutput(false);
    }

    try {
      for (int i = 0; i < activeRecords.size(); i++) {
        TSRecordProxy proxy = (TSRecordProxy) activeRecords.elementAt(i);
        if (proxy == null) {
          continue;
        }

        // With write-all on, the whole set is written once and the proxy loop ends.
        if (dssOutputData.writeAll()) {
          set.writeTSRecords();
          break;
        }

        if (!dssOutputData.writeRecord(proxy)) {
          continue;
        }

        if (noResults == 2) {
          if (proxy.getVariableId() == 197) {
            continue;
          }
        }

        // A proxy listed more than once among the active records is written only once.
        if (writtenTsRecordList.containsKey(proxy)) {
          continue;
        }

        // A record without a DSS pathname or filename is marked as handled and is not written.
        // Only a missing record or a failed write logs a warning.
        if ( (proxy.getTSRecord() != null)
            &&  (!isValidToWrite(proxy.getTSRecord()) || proxy.getTSRecord().writeTSData()) ) {
          writtenTsRecordList.put(proxy, Boolean.TRUE);
        } else {
          FLOGGER.atWarning().log("TSDataSet.writeTSRecords(): writeTSData failed or record missing for " + proxy);
        }
      }
    } finally {
      if (noResults == 2) {
        dssOutputData.setWriteAllDSSOutput(prevWriteAll);
      }
    }
  }

  /**
   * A record is written only when both its DSS pathname and its filename are non-null and
   * non-empty.
   */
  private boolean isValidToWrite(TSRecord tsRecord) {
    String pathName = tsRecord.getDSSPathname();
    if (pathName == null || pathName.isEmpty()) {
      FLOGGER.atFine().log("TSRecord " + tsRecord + " missing its DSS Pathname");
      return false;
    }

    String filename = tsRecord.getDSSFilename();
    if (filename == null || filename.isEmpty()) {
      FLOGGER.atFine().log("TSRecord " + tsRecord + " missing its DSS Filename");
      return false;
    }

    return true;
  }

  /**
   * Writes a hecfile from the model data.
   *
   * @param inIdentifier - an idenifier of an open hecfile into which to write the model data.
   * @return true, if the file written successfully, false otherwise.
   */
  @Override
  public boolean writeFile(Identifier inIdentifier) {

    if (getReadOnly()) {
      System.out.println("File " + inIdentifier.getFile().getPath() + " is marked readonly");
      return false;
    }

    // Edited override tables are stored before the run itself is serialized. Each table is handed
    // this run first.
    if (_releaseOverrides != null && _releaseOverrides.isModified()) {
      _releaseOverrides.setRun(this);
      _releaseOverrides.storeOverrides();
    }
    if (_diversionOverrides != null && _diversionOverrides.isModified()) {
      _diversionOverrides.setRun(this);
      _diversionOverrides.storeOverrides();
    }
    if (_elevationOverrides != null && _elevationOverrides.isModified()) {
      _elevationOverrides.setRun(this);
      _elevationOverrides.storeOverrides();
    }
    if (_gateOverrides != null && _gateOverrides.isModified()) {
      _gateOverrides.setRun(this);
      _gateOverrides.storeOverrides();
    }
    if (_capacityOverrides != null && _capacityOverrides.isModified()) {
      _capacityOverrides.setRun(this);
      _capacityOverrides.storeOverrides();
    }
    if (_elevStorageOverrides != null && _elevStorageOverrides.isModified()) {
      _elevStorageOverrides.setRun(this);
      _elevStorageOverrides.storeOverrides();
    }
    if (_storageOverrides != null && _storageOverrides.isModified()) {
      _storageOverrides.setRun(this);
      _storageOverrides.storeOverrides();
    }


    // This version is written into the file. readFile applies its upgrades to files saved with a
    // lower version.
    _version = 1001;

    HecFile hecFile = inIdentifier.getFile();
    System.out.println("writing " + hecFile.getPath());

    // Reloading is blocked while the file is being written, so reLoadFile cannot read a
    // half-written file. The finally block re-enables it on every path.
    setReloadOk(false);
    try {
      BufferedWriter out = hecFile.getBufferedWriter();
      HecAsciiSerializer stream = new HecAsciiSerializer(out);
      stream.serializeObject(this);
      out.flush();
      out.close();
      hecFile.save();
    } catch (IOException ex) {
      printMessage("Failed to open file " + inIdentifier.getPath());
      return false;
    } finally {
      setReloadOk(true);
    }

    // The modified flag is cleared only after a successful write. A failed write leaves the run
    // marked modified.
    setModified(false);
    setReloadOk(true);
    return true;
  }

  /**
   * Reloads the model from a hecfile, if reloading is allowed.
   *
   * @param inIdentifier - an idenifier of an open hecfile for reading
   * @return true, if the model was read successfully, false otherwise.
   */
  @Override
  public boolean reLoadFile(Identifier inIdentifier) {
    if (getReloadOk()) {
      // The cached regulated output is dropped so that it is rebuilt from the reloaded run.
      _regOutputTSData = null;
      return readFile(inIdentifier);
    }
    return false;
  }

  /**
   * Reads the model from a hecfile.
   *
   * @param inIdentifier - an idenifier of an open hecfile for reading
   * @return true, if the model was read successfully, false otherwise.
   */
  @Override
  public boolean readFile(Identifier inIdentifier) {

    // While a compute is in progress, reading is skipped and reported as success, so the run's
    // state is not replaced mid-compute.
    if (_computing) {
      return true;
    }

    HecFile hecFile = inIdentifier.getFile();
    System.out.println("opening " + hecFile.getPath());

    boolean status;

    _output = null;

    try {
      BufferedReader in = hecFile.getBufferedReader();
      HecAsciiDeserializer stream = new HecAsciiDeserializer(in);
      status = stream.deserializeObject(this);
      in.close();
    } catch (IOException ex) {
      printErrorMessage("Failed to open file " + inIdentifier.getPath());
      return false;
    }

    // The run is marked unmodified even when deserialization reports failure. The version upgrades
    // below still run, and false is returned.
    setModified(false);
    if (status == false) {
      printErrorMessage("Failed to correctly read file " + inIdentifier.getPath());
    }
    // Files older than version 1000 stored the alternative path in another form and are converted
    // to a relative path. Files older than 1001 always get _computeCumLoc turned on.
    if (_version < 1000) {
      _altPath = getRelativePath(_altPath);
    }
    if (_version < 1001) {
      _computeCumLoc = true;
    }
    return (status);
  }

  /**
   * Returns the base time only, without the alternative's time and without the Long.MAX_VALUE
   * mapping.
   */
  public long getRunModifiedTime() {
    return super.getLastModifiedTime();
  }

  /**
   * in sets how much of the F-part default input data keeps. 0 leaves the default data's F-part as
   * it was.
   */
  public void setFpartPos(int in, int out) {
    _inputPos = in;
    _modelPos = out;
  }

  /**
   * Non-default, non-observed records keep inputDataPos times this many F-part characters.
   */
  public void setFpartMultiplier(int inMultiplier) {
    _fpartMultiplier = inMultiplier;
  }

  @Override
  public long getLastModifiedTime() {
    long lastModifiedTime = super.getLastModifiedTime();
    // Long.MAX_VALUE from the base class is passed on as 0 before the alternative's modification
    // time is taken into account.
    if (lastModifiedTime == Long.MAX_VALUE) {
      lastModifiedTime = 0;
    }

    long modTime = getModTime(_altPath, RssAlt.class.getName(), lastModifiedTime);
    return modTime;
  }

  public boolean getComputeUnReg() {
    return _computeUnReg;
  }

  /**
   * Changing a compute flag or the log level marks the run modified, so the next save writes it.
   */
  public void setComputeUnReg(boolean in) {
    _computeUnReg = in;
    setModified(true);
  }

  public boolean getComputeHoldout() {
    return _computeHoldout;
  }

  public void setComputeHoldout(boolean in) {
    _computeHoldout = in;
    setModified(true);
  }

  public boolean getComputeCumLoc() {
    return _computeCumLoc;
  }

  public void setComputeCumLoc(boolean in) {
    _computeCumLoc = in;
    setModified(true);
  }

  public int getLogLevel() {
    return _logLevel;
  }

  public void setLogLevel(int in) {
    _logLevel = in;
    setModified(true);
  }

  @Override
  public boolean isModified() {
    // Pending edits in any loaded override table count as unsaved changes, matching the tables
    // that writeFile stores.
    if (super.isModified()) {
      return true;
    }
    if (_releaseOverrides != null && _releaseOverrides.isModified()) {
      return true;
    }
    if (_diversionOverrides != null && _diversionOverrides.isModified()) {
      return true;
    }
    if (_elevationOverrides != null && _elevationOverrides.isModified()) {
      return true;
    }
    if (_gateOverrides != null && _gateOverrides.isModified()) {
      return true;
    }
    if (_capacityOverrides != null && _capacityOverrides.isModified()) {
      return true;
    }
    if (_elevStorageOverrides != null && _elevStorageOverrides.isModified()) {
      return true;
    }
    if (_storageOverrides != null && _storageOverrides.isModified()) {
      return true;
    }

    return false;
  }

  /**
   * Saves the manager (model) as a different name. Expects the manager file to
   * be open.
   *
   * @param parent - The desired parent directory in which to save the model
   * @param run_name - The desired name of the model
   * @param proxy_list_container - the list to which to add the manager
   * @return - the saved manager if the save was successful, null otherwise.
   */
  @Override
  public Manager saveManagerAs(String parent, String run_name,
                               ManagerProxyListContainer proxy_list_container) {
    RmiFileManager fileManager = getFileManager();
    if (fileManager == null) {
      return null;
    }

    // Without a container, the one that owns this run's proxy list is used.
    if (proxy_list_container == null) {
      proxy_list_container = _proxyList.getContainer();
    }

    ManagerProxyList managerProxyList = proxy_list_container.getManagerProxyList(_proxyList.getModel());
    Manager newManager = managerProxyList.newManager(getClass().getName());

    Identifier id = getSaveAsId(parent, run_name, newManager.getIndex());
    if (id == null) {
      return null;
    }

    newManager.getIdentifier().copy(id);
    newManager.getIdentifier().setName(run_name);
    // The index is kept before readFile, which deserializes the source run onto the new manager.
    // Name, description and index are set again afterwards.
    int index = newManager.getIndex();
    newManager.readFile(this.getIdentifier());
    newManager.setName(run_name);
    newManager.setDescription(this.getDescription());
    newManager.setIndex(index);
    newManager.setModified(true);
    managerProxyList.saveManager(UserId.getUserId(), newManager);
    // The manager is unloaded after saving. It is written again only if it is still marked
    // modified.
    managerProxyList.unloadManager(newManager.getIdentifier()); // just saved
    if (newManager.isModified()) {
      newManager.writeFile(newManager.getIdentifier());
    }

    return newManager;
  }

  /**
   * To save a manager (model) to a different name, a different identifier must
   * be created.
   *
   * @param parent - The desired parent directory in which to save the model
   * @param runName - The desired name of the model
   * @param index - The desired index for the model
   * @param sourceId - a source id whose directory is used when no parent is given
   * @return - an identifier for the model when saved under a different name
   */
  protected Identifier getSaveAsId(String parent, String runName, int index, Identifier sourceId) {

    String fileName = runName + ".rssrun";

    // A relative parent is made absolute through the workspace. If the remote call fails, the
    // relative path is kept. With no parent, sourceId must be non-null and supplies the directory.
    if (parent != null) {
      if (!RMAIO.isFullPath(parent)) {
        RmiWorkspace workspace = (RmiWorkspace) (_Workspace.getRemote());
        try {
          parent = workspace.makeAbsolutePath(parent);
        } catch (RemoteException ex) {
          System.out.println("getSaveAsId: RMI error making absolute path " + ex);
        }
      }
    } else {
      parent = RMAIO.getDirectoryFromPath(sourceId.getPath());
    }
    String path = parent + "/" + fileName;

    Identifier id = new Identifier(path);
    // The identifier takes this run's name and description. saveManagerAs then renames it to the
    // new run name.
    id.setName(this.getName());
    id.setDescription(this.getDescription());

    return id;
  }
}
