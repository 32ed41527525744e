package hec.rss.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.util.intContainer;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.model.WQPDCDataProvider;
import hec.rss.wq.model.WQTSDataProvider;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.model.wqParameters.ParameterSetManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class RssAlt extends Manager implements AltInputReportInfc,Cloneable
{
  private transient        TSDataSet                inputTSDataSet = null;
  
  private transient intContainer      intHolder         = new intContainer();

  /**
   * Unlike the cached data sets, the variant list is not transient, so it is persisted with the
   * alternative.
   */
  private List<TsVariant> _inputTsVariants = new ArrayList<>();

  private transient TSDataSet   inputTSData   = null;
  private transient PDCDataSet  pdcDataSet = null;
  private String _inputWQTSDataPath;
  private PDCDataSet _obsWQPDCData;
  
  private String createInputTSDataPath(String variant)
  {
    return createInputDataPath(variant,".fits");
  }

  /**
   * Returns an empty list when there is no system, even if a provider is given.
   */
  private List<TSRecordProxy> collectWQTSRecords(WQTSDataProvider mover, TSDataSet tsDataSet)
  {
    RssSystem system = getSystem();
    if (mover == null || system == null)
    {
      return Collections.emptyList();
    }

    return mover.getActiveTSRecordProxies(tsDataSet, this);
  }

  /**
   * The default set is rebuilt in place on every call. The cached object is cleared and refilled
   * from the met, mass-injection, boundary-condition and parameter managers in that order, so
   * earlier references to it see the new contents.
   */
  public TSDataSet getInputWQTSDataSet()
  {
    if (inputTSData == null)
    {
      inputTSData = new TSDataSet();
      this.inputTSData.setName( "WQInput for " + getName().concat("-WQ"));
      this.inputTSData.setWorkspace(this.getWorkspace());
    }
    else
    {
      inputTSData.clearTSRecordList();
    }

    MetData metMgr = getWaterQualityOptions().getMetDataManager(this);
    if (metMgr != null)
    {
      inputTSData.getTSRecords().addAll(collectWQTSRecords(metMgr, inputTSData));
    }

    MassInjectionSetManager massInjMgr = getWaterQualityOptions().getMassInjectionSetManager(this);
    if (massInjMgr != null)
    {
      inputTSData.getTSRecords().addAll(collectWQTSRecords(massInjMgr, inputTSData));
    }
    
    BoundaryConditionSetManager bcsMgr = getWaterQualityOptions().getBcManager(this);
    if (bcsMgr != null)
    {
      inputTSData.getTSRecords().addAll(collectWQTSRecords(bcsMgr, inputTSData));
    }

    // Only the met, mass-injection and boundary-condition records are numbered, starting at 1.
    // Parameter-set records are appended afterwards and get no index from this method.
    indexTSRecords(inputTSData.getTSRecords());
    
    ParameterSetManager pMgr = getWaterQualityOptions().getParameterSetManager(this);
      if (pMgr != null)
      {
        inputTSData.getTSRecords().addAll(collectWQTSRecords(pMgr, inputTSData));
      }
    
    return inputTSData;
  }


  public PDCDataSet getInputWQPDCDataSet(TsVariant variant)
  {
    if (variant == null)
    {
      return getInputWQPDCDataSet(getRunTimeWindow());
    }
    return getInputWQPDCDataSet(variant.getName(), variant.hasNonDefaultInput());
  }

  /**
   * Returns null when there is no system or the system has no run.
   */
  @Nullable
  private RunTimeWindow getRunTimeWindow()
  {
    RunTimeWindow window = null;
    RssSystem system = getSystem();
    if (system != null)
    {
      RssRun rssRun = system.getRssRun();
      if (rssRun != null)
      {
        window = rssRun.getRunTimeWindow();
      }
    }
    return window;
  }

  public PDCDataSet getInputWQPDCDataSet()
  {
    return getInputWQPDCDataSet(getRunTimeWindow());
  }

  /**
   * This follows the same reuse pattern for paired data. window may be null and is passed to the
   * initial-condition provider unchanged.
   */
  public PDCDataSet getInputWQPDCDataSet(@CheckForNull RunTimeWindow window)
  {
    if (pdcDataSet == null)
    {
      pdcDataSet = new PDCDataSet();
      pdcDataSet.setName( "WQInput Paired Data for " + getName());
      pdcDataSet.setWorkspace(this.getWorkspace());
    }
    else
    {
      pdcDataSet.clear();
    }

    InitialConditionSetManager ics = getWaterQualityOptions().getInitialConditionsSetManager(this);
    if (ics != null)
    {
      pdcDataSet.addAll(collectWQPDCRecords(ics, pdcDataSet, window));
    }
    return pdcDataSet;
  }

  private List<PDCRecord> collectWQPDCRecords(WQPDCDataProvider provider, PDCDataSet pdcdataset, @CheckForNull RunTimeWindow window)
  {
    if (provider == null)
    {
      return Collections.emptyList();
    }

    return provider.getActivePDCRecords(pdcdataset, window,getSystem());
  }

  /**
   * Each element is cast to TSRecord, so any other element type throws ClassCastException.
   */
  private void indexTSRecords(Vector tsRecords)
  {
    if (tsRecords == null)
    {
      return;
    }

    for (int i = 0; i < tsRecords.size(); i++)
    {
      TSRecord alias = (TSRecord)tsRecords.get(i);
      alias.setIndex(i+1);
    }
  }
  
  public TSDataSet getInputWQTSDataSet(TsVariant variant)
  {
    if (variant == null)
    {
      return getInputWQTSDataSet();
    }
    return getInputWQTSDataSet(variant.getName(), variant.hasNonDefaultInput());
  }

  public String getInputWQTSDataPath()
  {
	  return _inputWQTSDataPath;
  }
  
  public void setWQDataSetPath(String path)
  {
	  _inputWQTSDataPath = path;
	  setModified(true);
  }
  

  /**
   * A null or empty variant name falls back to the default set.
   */
  public TSDataSet getInputWQTSDataSet(String variantName, boolean isNonDefault)
  {
    if (variantName == null || variantName.isEmpty())
    {
      return getInputWQTSDataSet();
    }
    String dsName = getName().concat("-").concat(variantName);

    // A data set already loaded under "<alternative name>-<variant>", e.g. "Base-Wet", is reused
    // after syncing it with the managers, without reading the file.
    if (inputTSData != null && dsName.equals(inputTSData.getName()))
    {
    	List<TSRecord> stats = getWQTSRecordsFromManagers();
    	ensureWqTsDataIsUptoDate(inputTSData, stats);
      return inputTSData;
    }

    System.out.println("getInputWQTSDataSet:loading Input WQ TSDataSet for Variant " + variantName);
    String inputTSDataPath = createInputDataPath(variantName,".wqits");

    Identifier ifcId = new Identifier(inputTSDataPath);

    TSDataSet tsDataSet = null;
    // A RemoteException is only reported. The method then falls through to creating a new data set
    // as if none existed.
    try
    {
      tsDataSet = (TSDataSet)_proxyList.loadManager(TSDataSet.class.getName(), ifcId);
    }
    catch (RemoteException re)
    {
      printErrorMessage("RssAlt.getWQInputTSData - RemoteException" + re);
      printMessage("Failed to load Input WQTSDataSet" + inputTSDataPath + " for variant " + variantName);
    }

    if (tsDataSet == null)
    {
      System.out.println("getWQInputTSDataSet:creating InputTS Variant " + inputTSDataPath);
      tsDataSet = (TSDataSet) _proxyList.newManager("rss",TSDataSet.class.getName());
      if (tsDataSet == null)
      {
    	printErrorMessage("Failed to create InputWQTSDataSet for Variant " + variantName);
        // null is returned only when no data set can be created, so callers must handle it.
        return null;
      }

      ifcId.setName(dsName);
      tsDataSet.setName(dsName);
      tsDataSet.setDescription(getDescription() + " (TS Data Set for " + variantName + ")");
      // This call clears and refills inputTSData with the default records, so the new variant
      // starts as a copy of the default set. If the save below fails, inputTSData is still that
      // default set, and that set is what this method returns.
      TSDataSet existingTSDataSet = getInputWQTSDataSet();
      if (existingTSDataSet != null)
      {
        tsDataSet.appendTSRecords(existingTSDataSet);
      }
      
      if (!_proxyList.saveManagerAs("rss", tsDataSet,ifcId))
      {
        printErrorMessage("Failed to save IntputWQTSDataSet for Variant " + variantName + " to file " + inputTSDataPath);
      }
      else
      {
        // A failed workspace save is only logged; the data set is still reread and kept.
        RmiWorkspace rssWorkspace = (RmiWorkspace)getWorkspace().getRemote();
        try
        {
          rssWorkspace.saveWorkspace(UserId.getUserId());
        }
        catch (RemoteException ex)
        {
          System.out.println("getInputWQTSDataSet:error saving RmiWorkspace " + ex);
        }

        // The data set is re-read from its identifier after the save.
        tsDataSet.readFile(tsDataSet.getIdentifier());
        inputTSData = tsDataSet;
      }
    }
    else
    {
      inputTSData = tsDataSet;
      
      List<TSRecord> stats = getWQTSRecordsFromManagers();
    	ensureWqTsDataIsUptoDate(inputTSData, stats);
    }
    
    // Registration relies on TsVariant equality. A variant not yet listed is added, marks this
    // alternative modified and is saved at once through the proxy list.
    TsVariant attr = new TsVariant(variantName);
    attr.setHasNonDefaultInput(isNonDefault);
    if ( !_inputTsVariants.contains(attr) )
    {
      _inputTsVariants.add(attr);
      this.setModified(true);
      getProxyList().saveManager(UserId.getUserId(), this);
    }
    
    cleanTsRecords(inputTSData);
    
    if (inputTSData != null)
    {
      inputTSData.setUserInterface(getUserInterface());
    }
    return inputTSData;
  }

  public PDCDataSet getInputWQPDCDataSet(String variantName, boolean isNonDefault)
  {
    if (variantName == null || variantName.isEmpty())
    {
      return getInputWQPDCDataSet(getRunTimeWindow());
    }

    String dsName = getName().concat("-").concat(variantName);
    if (pdcDataSet != null && dsName.equals(pdcDataSet.getName()))
    {
      List<PDCRecord> stats = getWQPDCRecordsFromManagers();
      ensureWqPDCDataIsUptoDate(pdcDataSet, stats);

      return pdcDataSet;
    }

    System.out.println("getInputWQPDCDataSet:loading Input WQ PDCDataSet for Variant " + variantName);
    String inputPDCDataPath = createInputDataPath(variantName,".wqipd");

    Identifier ifcId = new Identifier(inputPDCDataPath);

    PDCDataSet tempPdcDataSet = null;
    try
    {
      tempPdcDataSet = (PDCDataSet)_proxyList.loadManager(PDCDataSet.class.getName(), ifcId);
    }
    catch (RemoteException re)
    {
      printErrorMessage("RssAlt.getWQInputTSData - RemoteException" + re);
      printMessage("Failed to load Input WQTSDataSet" + inputPDCDataPath + " for variant " + variantName);
    }

    if (tempPdcDataSet == null)
    {
      System.out.println("getInputWQPDCDataSet:creating InputTS Variant " + inputPDCDataPath);
      tempPdcDataSet = (PDCDataSet) _proxyList.newManager("rss",PDCDataSet.class.getName());
      if (tempPdcDataSet == null)
      {
    	printErrorMessage("Failed to create InputWQPDCDataSet for Variant " + variantName);
        return null;
      }

      ifcId.setName(dsName);
      tempPdcDataSet.setName(dsName);
      tempPdcDataSet.setDescription(getDescription() + " (PDC Data Set for " + variantName + ")");
      // This rebuilds pdcDataSet as the default initial-condition set and copies its records into
      // the new variant. If the save fails, pdcDataSet keeps holding the default set.
      PDCDataSet existingPDCDataSet = getInputWQPDCDataSet(getRunTimeWindow());
      if (existingPDCDataSet != null)
      {
    	  tempPdcDataSet.addAll(existingPDCDataSet.getAll());
      }
      
      if (!_proxyList.saveManagerAs("rss", tempPdcDataSet,ifcId))
      {
        printErrorMessage("Failed to save InputWQPDCDataSet for Variant " + variantName + " to file " + inputPDCDataPath);
      }
      else
      {
        RmiWorkspace rssWorkspace = (RmiWorkspace)getWorkspace().getRemote();
        try
        {
          rssWorkspace.saveWorkspace(UserId.getUserId());
        }
        catch (RemoteException ex)
        {
          System.out.println("getInputWQPDCDataSet:error saving RmiWorkspace " + ex);
        }

        tempPdcDataSet.readFile(tempPdcDataSet.getIdentifier());
        pdcDataSet = tempPdcDataSet;
      }
    }
    else
    {
      pdcDataSet = tempPdcDataSet;
      List<PDCRecord> stats = getWQPDCRecordsFromManagers();
    	ensureWqPDCDataIsUptoDate(pdcDataSet, stats);
    }

    TsVariant attr = new TsVariant(variantName);
    attr.setHasNonDefaultInput(isNonDefault);
    if ( !_inputTsVariants.contains(attr) )
    {
      _inputTsVariants.add(attr);
      this.setModified(true);
      getProxyList().saveManager(UserId.getUserId(), this);
    }
    cleanPDCRecords(pdcDataSet);
    
    return pdcDataSet;
  }

  public PDCDataSet getObsWQPDCDataSet(TsVariant variant)
  {
    if (variant == null)
    {
      return getObsWQPDCDataSet();
    }
    return getObsWQPDCDataSet(variant.getName(), variant.hasNonDefaultInput(), getRunTimeWindow());
  }
  public PDCDataSet getObsWQPDCDataSet(TsVariant variant,RunTimeWindow w)
  {
    if (variant == null)
    {
      return getObsWQPDCDataSet(w);
    }
    return getObsWQPDCDataSet(variant.getName(), variant.hasNonDefaultInput(), w);
  }
  public PDCDataSet getObsWQPDCDataSet(String variantName, boolean isNonDefault)
  {
	  RunTimeWindow w = getRunTimeWindow();
	  return getObsWQPDCDataSet(variantName, isNonDefault, w);
  }
  
  public PDCDataSet getObsWQPDCDataSet(String variantName, boolean isNonDefault,RunTimeWindow w)
  {
    if (variantName == null || variantName.isEmpty())
    {
      return getObsWQPDCDataSet();
    }

    String dsName = getName().concat("-").concat(variantName);
    // The observed set is kept in its own field, so the input and observed sets for the same
    // variant name are cached separately.
    if (_obsWQPDCData != null && dsName.equals(_obsWQPDCData.getName()))
    {
      List<PDCRecord> stats = getObsWQPDCRecordsFromManagers(w);
      ensureWqPDCDataIsUptoDate(_obsWQPDCData, stats);

      return _obsWQPDCData;
    }

    System.out.println("getInputWQPDCDataSet:loading Input WQ PDCDataSet for Variant " + variantName);
    // This uses the same ".wqipd" extension as the input paired data, with "Obs" passed as the
    // extra argument to createInputDataPath.
    String inputPDCDataPath = createInputDataPath(variantName,".wqipd","Obs");

    Identifier ifcId = new Identifier(inputPDCDataPath);

    PDCDataSet tempPdcDataSet = null;
    try
    {
      tempPdcDataSet = (PDCDataSet)_proxyList.loadManager(PDCDataSet.class.getName(), ifcId);
    }
    catch (RemoteException re)
    {
      printErrorMessage("RssAlt.getObsWQPDCDataSet - RemoteException" + re);
      printMessage("Failed to load Input ObsWQPDCSDataSet" + inputPDCDataPath + " for variant " + variantName);
    }

    if (tempPdcDataSet == null)
    {
      System.out.println("getObsWQPDCDataSet:creating obsPDC Variant " + inputPDCDataPath);
      tempPdcDataSet = (PDCDataSet) _proxyList.newManager("rss",PDCDataSet.class.getName());
      if (tempPdcDataSet == null)
      {
    	printErrorMessage("Failed to create ObsWQPDCSDataSet for Variant " + variantName);
        return null;
      }

      ifcId.setName(dsName);
      tempPdcDataSet.setName(dsName);
      tempPdcDataSet.setDescription(getDescription() + " (PDC Data Set for " + variantName + ")");
      PDCDataSet existingPDCDataSet = getObsWQPDCDataSet();
      if (existingPDCDataSet != null)
      {
    	  tempPdcDataSet.addAll(existingPDCDataSet.getAll());
      }
      
      if (!_proxyList.saveManagerAs("rss", tempPdcDataSet,ifcId))
      {
        printErrorMessage("Failed to save ObsWQPDCSDataSet for Variant " + variantName + " to file " + inputPDCDataPath);
      }
      else
      {
        RmiWorkspace rssWorkspace = (RmiWorkspace)getWorkspace().getRemote();
        try
        {
          rssWorkspace.saveWorkspace(UserId.getUserId());
        }
        catch (RemoteException ex)
        {
          System.out.println("getObsWQPDCDataSet:error saving RmiWorkspace " + ex);
        }

        tempPdcDataSet.readFile(tempPdcDataSet.getIdentifier());
        _obsWQPDCData = tempPdcDataSet;
      }
    }
    else
    {
      _obsWQPDCData = tempPdcDataSet;
      List<PDCRecord> stats = getObsWQPDCRecordsFromManagers(w);
    	ensureWqPDCDataIsUptoDate(_obsWQPDCData, stats);
    }

    TsVariant attr = new TsVariant(variantName);
    attr.setHasNonDefaultInput(isNonDefault);
    if ( !_inputTsVariants.contains(attr) )
    {
      _inputTsVariants.add(attr);
      this.setModified(true);
      getProxyList().saveManager(UserId.getUserId(), this);
    }
    
    cleanPDCRecords(_obsWQPDCData);
    
    return _obsWQPDCData;
  }


  private void ensureWqTsDataIsUptoDate(TSDataSet inputTsData, List<TSRecord> tSRecords)
  {
  	if (inputTsData == null)
  	{
  		return;
  	}
  	
  	List<TSRecord> storedRecords = inputTsData.getTSRecords();
    // This drops null entries from the data set's own record list. The null filter on tSRecords
    // below also changes the caller's list.
    storedRecords.removeIf(Objects::isNull);
    
    System.out.println("ensureInputWqTsDataIsUptoDate:have " + storedRecords.size() + " stored WQ TS Records in " + inputTsData.getName());

		tSRecords.removeIf(Objects::isNull);
		System.out.println("ensureInputWqTsDataIsUptoDate:have " + tSRecords.size() + " WQ TS Records from WQ managers");

		List<TSRecord> toAdd = new ArrayList<TSRecord>(tSRecords);
		// toRemove is a snapshot taken before any adds, so records added below are never removal
		// candidates. toAdd ends up as the manager records with no stored match, and toRemove as
		// the stored records no manager supplies. Both are matched by name and parameter name.
		List<TSRecord> toRemove = new ArrayList<TSRecord>(storedRecords);

		removeAllTSRecords(toAdd, storedRecords);
		if (!toAdd.isEmpty())
		{
			this.printMessage("ensureInputWqTsDataIsUptoDate:have " + toAdd.size() + " new TS Records from WQ managers");
		}
		this.printMessage("ensureInputWqTsDataIsUptoDate:have " + toAdd.size() + " new TS Records to add to " + inputTsData.getName());
		for (int i = 0; i < toAdd.size(); i++)
		{
			TSRecord addRec = toAdd.get(i);
			// The data is copied through a write/read round trip into a record created in this
			// data set, so the stored record does not share the manager's object. An IOException
			// from close is ignored.
			StringWriter strWr = new StringWriter(1000);
			BufferedWriter bufWr = new BufferedWriter(strWr);
			addRec.writeData(bufWr);
			try
			{
				bufWr.close();
			}
			catch (IOException e)
			{
			}

			TSRecord newRec = inputTsData.createTSRecord(addRec.getName(), addRec.getVariableId(), addRec.getParamName());
			this.printMessage("ensureInputWqTsDataIsUptoDate:add " + newRec + " new TS Record to " + inputTsData.getName());
			StringReader strRdr = new StringReader(strWr.toString());
			BufferedReader bufRdr = new BufferedReader(strRdr);
			newRec.readData(bufRdr);
			inputTsData.setModified(true);
		}

		removeAllTSRecords(toRemove, tSRecords);
		if (!toRemove.isEmpty())
		{
			System.out.println("ensureInputWqTsDataIsUptoDate:have " + toRemove.size() + " deleted TS Records from WQ managers");
			this.printMessage("ensureInputWqTsDataIsUptoDate:have " + toRemove.size() + " TS Records to delete from " + inputTsData.getName());
		}
		for (int i = 0; i < toRemove.size(); i++)
		{
			TSRecord storedRecord = toRemove.get(i);
			// The record is looked up again by name and parameter so that the instance removed is
			// the one held by the data set.
			TSRecord dsRecord = inputTsData.getTSRecord(storedRecord.getName(), storedRecord.getParamName());
			if (dsRecord != null)
			{
				storedRecords.remove(dsRecord);
				this.printMessage("ensureInputWqTsDataIsUptoDate:removing " + dsRecord + " TS Record from " + inputTsData.getName());
			inputTsData.setModified(true);
			}
		}
    
    // The set is saved whenever it is flagged modified, including when it was already flagged
    // before this call.
    if (inputTsData.isModified())
    {
      inputTsData.getProxyList().saveManager(UserId.getUserId(),inputTsData);
    }
  }

  private void ensureWqPDCDataIsUptoDate(PDCDataSet inputPDCDataSet, List<PDCRecord> pdcRecords)
  {
  	if (inputPDCDataSet == null)
  	{
  		return;
  	}
  	
    List<PDCRecord> storedRecords = inputPDCDataSet.getAll();
    storedRecords.removeIf(Objects::isNull);
    
		// Unlike the time-series version, pdcRecords is not filtered for nulls here.
		List<PDCRecord> toAdd = new ArrayList<PDCRecord>(pdcRecords);
		List<PDCRecord> toRemove = new ArrayList<PDCRecord>(storedRecords);

		removeAllPDCRecords(toAdd, storedRecords);
		if (!toAdd.isEmpty())
		{
			System.out.println("ensureInputWqPDCDataIsUptoDate:have " + toAdd.size() + " new PDC Records from WQ managers");
		}
		for (int i = 0; i < toAdd.size(); i++)
		{
			PDCRecord addRec = toAdd.get(i);
			// getOrCreate reuses a record with the same name, variable and parameter if present,
			// and copyValues overwrites its values from the manager's record.
			PDCRecord newRec = inputPDCDataSet.getOrCreate(addRec.getName(), addRec.getVariableId(), addRec.getParamName());
			PDCDataSet.copyValues(addRec, newRec);
			inputPDCDataSet.setModified(true);
		}

		removeAllPDCRecords(toRemove, pdcRecords);
		if (!toRemove.isEmpty())
		{
			System.out.println("ensureInputWqPDCDataIsUptoDate:have " + toRemove.size() + " deleted PDC Records from WQ managers");
		}

		for (PDCRecord storedRecord : toRemove)
		{
			PDCRecord dsRecord = inputPDCDataSet.getRecord(storedRecord.getName(), storedRecord.getParamName());
			if (dsRecord != null)
			{
				storedRecords.remove(dsRecord);
				inputPDCDataSet.setModified(true);
			}
		}
    
    //make sure no duplicates
		LinkedHashSet<PDCRecord> recordSet = new LinkedHashSet<PDCRecord>(storedRecords);
		// LinkedHashSet keeps the first occurrence of each equal record, in order. What counts as
		// a duplicate depends on PDCRecord equals and hashCode.
		if (recordSet.size() != storedRecords.size())
		{
			storedRecords.clear();
			storedRecords.addAll(recordSet);
			inputPDCDataSet.setModified(true);
		}
    
    if (inputPDCDataSet.isModified())
    {
      inputPDCDataSet.getProxyList().saveManager(UserId.getUserId(),inputPDCDataSet);
    }

  }

  private List<PDCRecord> getWQPDCRecordsFromManagers()
  {
    List<PDCRecord> pdcRecords = new ArrayList<>();

    InitialConditionSetManager ics = getWaterQualityOptions().getInitialConditionsSetManager(this);
    if (ics != null)
    {
      pdcRecords.addAll(collectWQPDCRecords(ics, pdcDataSet, getRunTimeWindow()));
    }
    return pdcRecords;
  }

  
  private List<PDCRecord> getObsWQPDCRecordsFromManagers(RunTimeWindow w)
  {
    List<PDCRecord> pdcRecords = new ArrayList<>();

    ObsDatasetManager ics = getWaterQualityOptions().getObservedDataSetManager(this);
    if (ics != null)
    {
      pdcRecords.addAll(collectWQPDCRecords(ics, pdcDataSet, w));
    }
    return pdcRecords;
  }
  /**
   * Uses the same four managers in the same order as getInputWQTSDataSet(), but collects into a
   * fresh list without clearing or indexing anything.
   */
  private List<TSRecord> getWQTSRecordsFromManagers()
  {
    List<TSRecord> tSRecords = new ArrayList<>();

    MetData metMgr = getWaterQualityOptions().getMetDataManager(this);
    if (metMgr != null)
    {
      tSRecords.addAll(collectWQTSRecords(metMgr, inputTSData));
    }

    MassInjectionSetManager massInjMgr = getWaterQualityOptions().getMassInjectionSetManager(this);
    if (massInjMgr != null)
    {
      tSRecords.addAll(collectWQTSRecords(massInjMgr, inputTSData));
    }
    
    BoundaryConditionSetManager bcsMgr = getWaterQualityOptions().getBcManager(this);
    if (bcsMgr != null)
    {
      tSRecords.addAll(collectWQTSRecords(bcsMgr,inputTSData));
    }

    ParameterSetManager pMgr = getWaterQualityOptions().getParameterSetManager(this);
    if (pMgr != null)
    {
      tSRecords.addAll(collectWQTSRecords(pMgr,inputTSData));
    }
    
    return tSRecords;
  }


  /**
   * Removes from orig each non-null record whose name and parameter name both equal those of a
   * non-null record in toRemove. Nulls in orig are kept. With orig [A/temp, B/flow] and toRemove
   * [B/flow], orig ends as [A/temp]. A record in orig with a null name or parameter name throws
   * NullPointerException when compared. Cost is the size of orig times the size of toRemove.
   */
  private void removeAllTSRecords(List<TSRecord> orig, List<TSRecord> toRemove)
  {
    Iterator<TSRecord> it = orig.iterator();
    while (it.hasNext())
    {
      TSRecord origRecord = it.next();
      if (origRecord == null)
      {
        continue;
      }
      String origName = origRecord.getName();
      String origParam = origRecord.getParamName();
      for (TSRecord removeRec : toRemove)
      {
        if (removeRec == null)
        {
          continue;
        }

        if ( origName.equals(removeRec.getName()) && origParam.equals(removeRec.getParamName()) )
        {
          it.remove();
          break;
        }

      }
    }
  }

}
