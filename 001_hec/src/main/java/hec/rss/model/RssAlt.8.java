package hec.rss.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.util.intContainer;
import hec.io.Identifier;
import hec.io.PairedDataContainer;
import hec.lang.UserId;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.compute.DefaultComputeLauncher;
import hec.rss.compute.PriroVanComputeLauncher;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AltInputReportItem;
import hec.rss.model.reports.AlternativeInputReport;
import hec.rss.plugins.model.AltPluginData;
import hec.rss.plugins.model.MissingAltPluginData;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.model.ObsDatasetManager;
import hec.util.XMLUtilities;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <p>Description: The class inorporating the user's alternative input</p>
 */
public class RssAlt extends Manager implements AltInputReportInfc, Cloneable
{
  /**
   * Transient fields are not serialized with the alternative and must be set again after loading,
   * as with setSystem and setTSDataSets.
   */
  private transient RssSystem system = null;

  private transient TSDataSet inputTSDataSet = null;
  private transient TSDataSet outputTSDataSet = null;

  private transient intContainer intHolder = new intContainer();

  boolean _computeHoldout = false;
  boolean _computeUnReg = true;

  private boolean _useYieldAnalysis = false;
  private YieldAnalysisType _selectedYieldAnalysis = YieldAnalysisType.RESERVOIR;
  private ReservoirYieldAnalysis _reservoirYieldAnalysis;
  private ReverseReservoirYieldAnalysis _reverseReservoirYieldAnalysis;
  private WaterAccountYieldAnalysis _waterAccountYieldAnalysis;
  private ReverseWaterAccountYieldAnalysis _reverseWaterAccountYieldAnalysis;
  private ReservoirStorageVsYieldAnalysis _reservoirStorageVsYieldAnalysis;

  private transient WaterAccountSet waterAccountSet;
  /**
   * Integer.MIN_VALUE means no water account set is selected.
   */
  private int _waterAccountSetIndex = Integer.MIN_VALUE;

  private List<AltPluginData> _pluginDataList = new ArrayList<AltPluginData>();

  private List<TsVariant> _inputTsVariants = new ArrayList<TsVariant>();

  private AltWaterQualityOptions _wqOpts;

  /**
   * Holds the most recently built or loaded observed WQ set. The getObsWQTSDataSet methods replace
   * it.
   */
  transient TSDataSet dataSet;

  private String _obsWQDataPath;


  @Override
  public void outputReport(AlternativeInputReport aInputReport, org.jdom.Element id)
  {
    id.setAttribute("Alt_Name", getDisplayName());
    id.setAttribute("Description", getDescription());

    if (((AltInputReportItem) aInputReport.getReportItems().get(AltInputReportEnums.INPUT_DATA)).isSelected())
    {
      // input data node
      org.jdom.Element inputDataNode = new org.jdom.Element("Input_Data");
      id.addContent(inputDataNode);

      if (((AltInputReportItem) aInputReport.getReportItems().get(AltInputReportEnums.RUN_CONTROLS)).isSelected())
      {
        // tab node
        org.jdom.Element runControlNode = new org.jdom.Element("Run_Control_Tab");
        inputDataNode.addContent(runControlNode);

        runControlNode.setAttribute("Time_Step", getTimeStepString());

        // A flow compute type of 2 is written as Instantaneous and 1 as Period Average. Any other
        // value writes no attribute.
        if (this.getFlowComputeType() == 2)
        {
          runControlNode.setAttribute("Flow_Computation_Method", "Instantaneous");
        }
        else if (this.getFlowComputeType() == 1)
        {
          runControlNode.setAttribute("Flow_Computation_Method", "Period Average");
        }

        runControlNode.setAttribute("Compute_Unreg_Flows", Boolean.toString(_computeUnReg));
        runControlNode.setAttribute("Compute_Holdouts", Boolean.toString(_computeHoldout));
        runControlNode.setAttribute("Log_Level", Integer.toString(getLogLevel()));
      }
      else
      {
        // The alternative type attribute is written only when run controls are not reported.
        inputDataNode.setAttribute("Alternative_Type", "Standard");
      }

      if (((AltInputReportItem) aInputReport.getReportItems().get(AltInputReportEnums.OPERATIONS)).isSelected())
      {
        // tab node
        org.jdom.Element operationsNode = new org.jdom.Element("Operations_Tab");
        inputDataNode.addContent(operationsNode);

        //reservoir system operations
        ReservoirSysOp[] rso = this.getSystem().getReservoirSysOps();
        if (rso != null && rso.length > 0)
        {
          org.jdom.Element rsSystemsNode = new org.jdom.Element("Reservoir_Systems");
          operationsNode.addContent(rsSystemsNode);

          for (int i = 0; i < rso.length; ++i)
          {
            org.jdom.Element rsNode = new org.jdom.Element("Reservoir_System");
            rsSystemsNode.addContent(rsNode);

            rsNode.setAttribute("ReservoirSystemName", rso[i].getName());

            int index = getResSysOpSetSelection(rso[i].getIndex());
            ResSystemOpSet setx = rso[i].getSystemOpSet(index);
            // No StorageBalance attribute is written when the selected system op set is missing.
            if (setx != null)
            {
              rsNode.setAttribute("StorageBalance", setx.getName());
            }
          }
        }

        //reservoir operations
        org.jdom.Element rsoperationsNode = new org.jdom.Element("Reservoir_Operation_Sets");
        operationsNode.addContent(rsoperationsNode);

        String[] names = system.getReservoirNames();
        for (int i = 0; i < names.length; ++i)
        {
          ReservoirElement rez = system.findReservoir(names[i]);
          if (rez != null)
          {
            org.jdom.Element rsOpNode = new org.jdom.Element("Reservoir_System");
            rsoperationsNode.addContent(rsOpNode);
            rsOpNode.setAttribute("Reservoir_Name", names[i]);

            ReservoirOp rOp = rez.getReservoirOp();
            if (rOp != null)
            {
              rOp.getOperationSets();
              int index = getResOpSetSelection(rez.getIndex());
              OpSet set = rOp.getOperationSet(index);
              rsOpNode.setAttribute("Operation_Set", set._name);
              rsOpNode.setAttribute("Operation_Set_Description", set._description);
            }
          }
        }
      }

      if (((AltInputReportItem) aInputReport.getReportItems().get(AltInputReportEnums.LOOKBACK)).isSelected())
      {
        // lookback tab node
        org.jdom.Element lookbackNode = new org.jdom.Element("Lookback_tab");
        inputDataNode.addContent(lookbackNode);

        final Vector hindcastData = getHindcastData();
        for (int i = 0; i < hindcastData.size(); ++i)
        {
          HindcastData hindcast = (HindcastData) hindcastData.get(i);
          if (hindcast != null)
          {
            org.jdom.Element lookbackElement = new org.jdom.Element("Lookback");
            lookbackNode.addContent(lookbackElement);
            lookbackElement.setAttribute("Location", system.getNameForKeyString(hindcast.getObjectKey()));
            lookbackElement.setAttribute("Variable", RssModelVariableSet.getModelVariable(hindcast._varId).
              getName());
            lookbackElement.setAttribute("Type", hindcast.getTypeName());
            lookbackElement.setAttribute("Default_Values", hindcast.getValueString());
          }
        }
      }

      if (((AltInputReportItem) aInputReport.getReportItems().get(AltInputReportEnums.TIMESERIES)).isSelected())
      {
        // timeseries tab node
        org.jdom.Element timeseriesNode = new org.jdom.Element("TimeSeries_tab");
        inputDataNode.addContent(timeseriesNode);

        system.updateTSProxyList();
        // This local variable shadows the dataSet field, and the field is left unchanged.
        final TSDataSet dataSet = (TSDataSet) getInputITSDataSet();
        final Vector tsProxyList = system.getActiveTSProxies(null, 1);
        if (tsProxyList != null)
        {
          for (int i = 0; i < tsProxyList.size(); ++i)
          {
            TSRecordProxy tsRec = (TSRecordProxy) tsProxyList.elementAt(i);
            if (tsRec != null)
            {
              org.jdom.Element tsNode = new org.jdom.Element("TimeSeries");
              timeseriesNode.addContent(tsNode);
              tsNode.setAttribute("Name", system.getNameForKeyString(tsRec.getName()));
              tsNode.setAttribute("Variable", RssModelVariableSet.getVariableName(tsRec.getVariableId()));
              hec.model.TSRecord record = dataSet.getTSRecord(tsRec.getName(), tsRec.getVariableId());
              if (record != null)
              {
                tsNode.setAttribute("File_Name", record.getDSSFilename());
                tsNode.setAttribute("Pathname", record.getDSSPathname());
                // Raw time series values are written only for proxies that have a matching record
                // in the input set.
                if (((AltInputReportItem) aInputReport.getReportItems().get(AltInputReportEnums.TIMESERIES_DATA)).isSelected())
                {
                  org.jdom.Element timeSeriesDataNode = new org.jdom.Element("Time_Series_Data");
                  tsNode.addContent(timeSeriesDataNode);

                  XMLUtilities.createArrayElements(timeSeriesDataNode, record.getTimeArray());
                  XMLUtilities.createArrayElements(timeSeriesDataNode, record.getTSArray());
                }
              }
            }
          }
        }
      }

      if (((AltInputReportItem) aInputReport.getReportItems().get(AltInputReportEnums.OBSERVED)).isSelected())
      {
        org.jdom.Element observedNode = new org.jdom.Element("Observed_Tab");
        inputDataNode.addContent(observedNode);

        TSDataSet dataSet = getObservedTSDataSet();
        Vector obsData;
        // No observed entries are written when there is no observed set or it has no record list.
        if (dataSet != null && (obsData = dataSet.getTSRecords()) != null)
        {
          for (int i = 0; i < obsData.size(); ++i)
          {
            org.jdom.Element obs = new org.jdom.Element("Observed");
            observedNode.addContent(obs);
            TSRecord rec = (TSRecord) obsData.get(i);
            obs.setAttribute("Location", system.getNameForKeyString(rec.getName()));
            obs.setAttribute("Variable", RssModelVariableSet.getVariableName(rec.getVariableId()));
            obs.setAttribute("DSSFile", rec.getDSSFilename());
            obs.setAttribute("Pathname", rec.getDSSPathname());

            if (((AltInputReportItem) aInputReport.getReportItems().get(AltInputReportEnums.OBESERVED_TIMESERIES_DATA)).isSelected())
            {
              org.jdom.Element timeSeriesDataNode = new org.jdom.Element("Observed_Time_Series_Data");
              obs.addContent(timeSeriesDataNode);

              XMLUtilities.createArrayElements(timeSeriesDataNode, rec.getTimeArray());
              XMLUtilities.createArrayElements(timeSeriesDataNode, rec.getTSArray());
            }
          }
        }
      }

      if (((AltInputReportItem) aInputReport.getReportItems().get(AltInputReportEnums.HOTSTART)).isSelected())
      {
        org.jdom.Element hotStartNode = new org.jdom.Element("Hotstart_Tab");
        inputDataNode.addContent(hotStartNode);
        getHotstartOptions().outputReport(aInputReport, inputDataNode);
      }

      if (((AltInputReportItem) aInputReport.getReportItems().get(AltInputReportEnums.DSS_OUTPUT)).isSelected())
      {
        org.jdom.Element outputNode = new org.jdom.Element("DSS_Output_Tab");
        inputDataNode.addContent(outputNode);

        DssOutputData outputData = getWriteDSSOutputDataTable();
        outputData.outputReport(aInputReport, outputNode);
      }

      // computing plugins report their own input
      for (int i = 0; i < _pluginDataList.size(); i++)
      {
        AltPluginData pluginAlt = _pluginDataList.get(i);
        // Plugins that do not compute, and MissingAltPluginData placeholders, are left out. Each
        // remaining plugin writes under an element named by its type.
        if (pluginAlt.useCompute() == false || pluginAlt instanceof MissingAltPluginData)
          continue;
        String type = pluginAlt.getType();
        org.jdom.Element node = new org.jdom.Element(type);
        inputDataNode.addContent(node);
        pluginAlt.outputReport(aInputReport, node);
      }

    }

    // Global variables are reported whether or not the input data section is selected.
    if (((AltInputReportItem) aInputReport.getReportItems().get(AltInputReportEnums.ALT_GLOBAL_VARS)).isSelected())
    {
      org.jdom.Element varsNode = new org.jdom.Element("Global_Variables");
      id.addContent(varsNode);
      AltGlobalVarData varData = getGlobalVariablesTable();
      varData.outputReport(aInputReport, varsNode);
    }

  }

  private String getComputingAltPluginType()
  {
    AltPluginData alt = getComputingAltPluginData();
    if (alt != null)
      return alt.getType();
    return null;
  }

  /**
   * If more than one plugin is marked for compute, the first in list order is used.
   */
  private AltPluginData getComputingAltPluginData()
  {
    int size = _pluginDataList.size();
    for (int i = 0; i < size; i++)
    {
      AltPluginData data = _pluginDataList.get(i);
      if (data.useCompute())
      {
        return data;
      }
    }
    return null;
  }

  public PriroVanComputeLauncher getComputeLauncher()
  {
    // the system property forces the default compute
    if (Boolean.getBoolean("PriroVan.UseDefaultCompute"))
    {
      return new DefaultComputeLauncher();
    }
    PriroVanComputeLauncher launcher = null;
    AltPluginData pluginData = getComputingAltPluginData();
    if (pluginData != null)
    {
      launcher = pluginData.getComputeLauncher();
    }
    // Falls back to the default launcher when no plugin computes or when the computing plugin
    // supplies no launcher.
    if (launcher == null)
    {
      launcher = new DefaultComputeLauncher();
    }
    return launcher;
  }

  public void setSystem(RssSystem aSystem)
  {
    system = aSystem;
  }

  public void setTSDataSets(TSDataSet inputData, TSDataSet outputData)
  {
    inputTSDataSet = inputData;
    outputTSDataSet = outputData;
  }

  public void setReservoirYieldAnalysis(ReservoirYieldAnalysis analysis)
  {
    this._reservoirYieldAnalysis = analysis;
  }

  public void setReverseReservoirYieldAnalysis(ReverseReservoirYieldAnalysis analysis)
  {
    this._reverseReservoirYieldAnalysis = analysis;
  }

  public void setWaterAccountYieldAnalysis(WaterAccountYieldAnalysis analysis)
  {
    this._waterAccountYieldAnalysis = analysis;
  }

  public void setReverseWaterAccountYieldAnalysis(ReverseWaterAccountYieldAnalysis analysis)
  {
    this._reverseWaterAccountYieldAnalysis = analysis;
  }

  public void setReservoirStorageVsYieldAnalysis(ReservoirStorageVsYieldAnalysis analysis)
  {
    this._reservoirStorageVsYieldAnalysis = analysis;
  }

  /**
   * While yield analysis is enabled, the selection must not be null. getYieldAnalysis switches on
   * it, and a switch on null throws NullPointerException.
   */
  public void setSelectedYieldAnalysis(YieldAnalysisType selectedYieldAnalysis)
  {
    this._selectedYieldAnalysis = selectedYieldAnalysis;
  }

  public ReservoirYieldAnalysis getReservoirYieldAnalysis()
  {
    return _reservoirYieldAnalysis;
  }

  public ReverseReservoirYieldAnalysis getReverseReservoirYieldAnalysis()
  {
    return _reverseReservoirYieldAnalysis;
  }

  public WaterAccountYieldAnalysis getWaterAccountYieldAnalysis()
  {
    return _waterAccountYieldAnalysis;
  }

  public ReverseWaterAccountYieldAnalysis getReverseWaterAccountYieldAnalysis()
  {
    return _reverseWaterAccountYieldAnalysis;
  }

  public ReservoirStorageVsYieldAnalysis getReservoirStorageVsYieldAnalysis()
  {
    return _reservoirStorageVsYieldAnalysis;
  }

  public YieldAnalysisType getSelectedYieldAnalysis()
  {
    return _selectedYieldAnalysis;
  }

  public YieldAnalysis getYieldAnalysis()
  {
    // Returns null whenever yield analysis is turned off, even if analyses are stored. It is also
    // null when the selected kind has no analysis set.
    if (!_useYieldAnalysis)
    {
      return null;
    }

    YieldAnalysis yieldAnalysis = null;
    switch (_selectedYieldAnalysis)
    {
      case RESERVOIR:
        yieldAnalysis = _reservoirYieldAnalysis;
        break;
      case WATER_ACCOUNT:
        yieldAnalysis = _waterAccountYieldAnalysis;
        break;
      case REVERSE_RESERVOIR:
        yieldAnalysis = _reverseReservoirYieldAnalysis;
        break;
      case REVERSE_WATER_ACCOUNT:
        yieldAnalysis = _reverseWaterAccountYieldAnalysis;
        break;
      case RESERVOIR_STORAGE_VS_YIELD_ANALYSIS:
        yieldAnalysis = _reservoirStorageVsYieldAnalysis;
        break;
    }
    return yieldAnalysis;
  }

  public void setWaterAccountSet(WaterAccountSet set)
  {
    // A null set clears the selection back to the Integer.MIN_VALUE sentinel.
    if (set == null)
    {
      _waterAccountSetIndex = Integer.MIN_VALUE;
      return;
    }
    _waterAccountSetIndex = set.getIndex();
  }

  public WaterAccountSet getWaterAccountSet()
  {
    // The set is looked up from the system by index on every call, and the stored field is reset
    // first. The result is always current for the index, and null when no set is selected.
    waterAccountSet = null;
    if (_waterAccountSetIndex != Integer.MIN_VALUE)
    {
      waterAccountSet = getSystem().getWaterAccountSet(_waterAccountSetIndex);
    }
    return waterAccountSet;
  }

  /**
   * The index is stored as given. getWaterAccountSet resolves it through the system.
   */
  public void setWaterAccountSetIndex(int index)
  {
    _waterAccountSetIndex = index;
  }

  public int getWaterAccountSetIndex()
  {
    return _waterAccountSetIndex;
  }

  /**
   * Get the names of TS variants for this alternative.
   */
  public List<String> getInputTSVariantNames()
  {
    // The names come out in the same order as the variant list.
    List<String> names = new ArrayList<String>(_inputTsVariants.size());
    for (int index = 0; index < _inputTsVariants.size(); index++)
    {
      names.add(_inputTsVariants.get(index).getName());
    }
    return names;
  }

  public List<TsVariant> getInputTSVariants()
  {
    // Returns the live list, so changes made by callers change this alternative's variants.
    return _inputTsVariants;
  }

  /**
   * Get the variant used in this Alternative that matches the given name
   */
  public TsVariant getTsVariant(String variantName)
  {
    if (variantName == null)
    {
      return null;
    }
    for (int index = 0; index < _inputTsVariants.size(); index++)
    {
      TsVariant v;
      v = _inputTsVariants.get(index);
      if (variantName.equals(v.getName()))
      {
        return v;
      }
    }
    // Returns null when no variant has the name; a message is printed.
    System.out.println("getTsVarient:no Variant for " + variantName + " found.");
    return null;
  }

  /**
   * A null list is replaced with a new Vector. Each plugin receives the current list and may
   * return a different one, which is passed on to the next plugin.
   */
  public Vector getActiveTSProxies(Vector allList, int type)
  {
    if (allList == null)
    {
      allList = new Vector();
    }
    if (this._pluginDataList != null)
    {
      for (AltPluginData altPluginData : this._pluginDataList)
      {
        allList = altPluginData.getActiveTSProxies(allList, type);
      }
    }
    return allList;
  }

  public AltWaterQualityOptions getWaterQualityOptions()
  {
    // Options are created on first access. hasWaterQualityOptions checks for them without creating
    // them.
    if (_wqOpts == null)
    {
      _wqOpts = new AltWaterQualityOptions();
    }
    return _wqOpts;
  }

  public boolean hasWaterQualityOptions()
  {
    if (_wqOpts != null)
    {
      return true;
    }
    return false;
  }

  public String getObsWQDataPath()
  {
    return _obsWQDataPath;
  }

  public void setObsWQDataSetPath(String s)
  {
    _obsWQDataPath = s;
    // Changing the path marks the alternative modified.
    setModified(true);
  }

  public TSDataSet getObsWQTSDataSet(TsVariant variant)
  {
    if (variant == null)
    {
      return getObsWQTSDataSet();
    }
    boolean hasNondefaultInput = variant.hasNonDefaultInput();
    String n = variant.getName();
    return getObsWQTSDataSet(n, hasNondefaultInput);
  }

  public TSDataSet getObsWQTSDataSet(String varname, boolean hasNondefaultInput)
  {
    // A null or empty variant name falls back to the unsaved default observed WQ set.
    if (varname == null || varname.isEmpty())
    {
      return getObsWQTSDataSet();
    }

    String dataSetName = getName().concat("-").concat(varname);

    // The cached set is reused only when its name is "<alternative name>-<variant name>". For
    // example, alternative "Base" with variant "Wet" matches a cached set named "Base-Wet". Any
    // other cached set is replaced by loading the variant's file.
    if (dataSet != null && dataSetName.equals(dataSet.getName()))
    {
      List<TSRecord> recs = getObsWQTSRecordsFromManagers();
      ensureWqTsDataIsUptoDate(dataSet, recs);
      return dataSet;
    }
    System.out.println("getObsWQTSDataSet:loading Obs WQ TSDataSet for Variant " + varname);

    String filePath = createInputDataPath(varname, ".wqits", "Obs");
    Identifier identifier = new Identifier(filePath);
    TSDataSet tsData = null;
    try
    {
      // A RemoteException is logged and tsData stays null, so the method then goes on to create a
      // new set, just as for a missing file.
      tsData = (TSDataSet) _proxyList.loadManager(TSDataSet.class.getName(), identifier);
    }
    catch (RemoteException re)
    {
      printErrorMessage("RssAlt.getObsWQTSData - RemoteException" + re);
      printMessage("Failed to load Obs WQ TSDataSet" + filePath + " for variant " + varname);
    }
    if (tsData == null)
    {
      System.out.println("getObsWQTSDataSet:creating Obs WQ TS Variant " + filePath);
      tsData = (TSDataSet) _proxyList.newManager("rss", TSDataSet.class.getName());
      if (tsData == null)
      {
        printErrorMessage("Failed to create ObsWQTSDataSet for Variant " + varname);
        return null;
      }
      // The identifier and the set get the same "<alternative>-<variant>" name, so the cache check
      // above matches the next time this variant is requested.
      identifier.setName(dataSetName);
      tsData.setName(dataSetName);
      tsData.setDescription(this.getDescription() + " (Obs WQ TS Data Set for " + varname + ")");

      // A new variant set starts with the records of the default observed WQ set. This call also
      // replaces the cached dataSet, so dataSet is reassigned below once the save succeeds.
      TSDataSet temp = getObsWQTSDataSet();
      if (temp != null)
      {
        tsData.appendTSRecords((TSDataSet) temp);
      }

      if (_proxyList.saveManagerAs("rss", tsData, identifier) == false)
      {
        printErrorMessage("Failed to save ObsWQTSDataSet for Variant " + varname +
                          " to file " + filePath);
      }
      else
      {
        // The workspace is saved so that it records the newly created data set file. A failure
        // here is only printed and does not stop the method.
        RmiWorkspace workspace = (RmiWorkspace) getWorkspace().getRemote();
        try
        {
          workspace.saveWorkspace(UserId.getUserId());
        }
        catch (RemoteException ex)
        {
          System.out.println("getObsWQTSDataSet:error saving RmiWorkspace " + ex);
        }
        // Rereads the set from its saved identifier before caching it, so the cached copy holds
        // what was stored.
        tsData.readFile(tsData.getIdentifier());
        dataSet = tsData;

        List<TSRecord> recs = getObsWQTSRecordsFromManagers();
        ensureWqTsDataIsUptoDate(dataSet, recs);
      }
    }
    else
    {
      dataSet = tsData;
      List<TSRecord> recs = getObsWQTSRecordsFromManagers();
      ensureWqTsDataIsUptoDate(dataSet, recs);
    }
    final TsVariant tsVariant = new TsVariant(varname);
    tsVariant.setHasNonDefaultInput(hasNondefaultInput);

    // A variant is added only if an equal one is not already listed. Adding one marks the
    // alternative modified and saves it right away, even though this method is otherwise a getter.
    if (!_inputTsVariants.contains(tsVariant))
    {
      _inputTsVariants.add(tsVariant);
      this.setModified(true);
      this.getProxyList().saveManager(UserId.getUserId(), this);
    }

    return dataSet;
  }

  private List<TSRecord> getObsWQTSRecordsFromManagers()
  {
    List tsRecs = new ArrayList();

    ObsDatasetManager dataSetManager = this.getWaterQualityOptions().getObservedDataSetManager(this);
    if (dataSetManager != null)
    {
      // Reads the field dataSet, not a parameter, so callers must assign dataSet before calling
      // this method, as the code does just before each call.
      tsRecs.addAll(collectWQTSRecords(dataSetManager, this.dataSet));
    }

    return tsRecs;
  }

  public TSDataSet getObsWQTSDataSet()
  {
    // Always builds a fresh in-memory set and overwrites the cached dataSet. Calling this drops
    // any variant set cached earlier, so the next variant request loads its file again.
    dataSet = new TSDataSet();
    dataSet.setName("WQobs for " + this.getName());
    dataSet.setWorkspace(this.getWorkspace());
    ObsDatasetManager dataSetManager = this.getWaterQualityOptions().getObservedDataSetManager(this);
    if (dataSetManager != null)
    {
      List<TSRecordProxy> recs = collectWQTSRecords(dataSetManager, dataSet);
      dataSet.getTSRecords().addAll(recs);
    }

    return dataSet;
  }

  public List<PairedDataContainer> getObsWQPairedData()
  {
    RunTimeWindow runWTimeWindow = getRunTimeWindow();
    return getObsWQPairedData(runWTimeWindow);
  }

  public List<PairedDataContainer> getObsWQPairedData(RunTimeWindow timeWindow)
  {
    List<PairedDataContainer> container = new ArrayList<PairedDataContainer>();
    // When there is no observed data set manager, an empty list is returned instead of null.
    ObsDatasetManager dataSetManager = this.getWaterQualityOptions().getObservedDataSetManager(this);
    if (dataSetManager != null)
    {
      container = dataSetManager.getPairedData(getSystem(), timeWindow);
    }
    return container;
  }

  public PDCDataSet getObsWQPDCDataSet()
  {
    return getObsWQPDCDataSet(getRunTimeWindow());
  }
}
