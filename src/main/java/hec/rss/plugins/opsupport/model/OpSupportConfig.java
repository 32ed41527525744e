/*
 * Holds a saved operations-support setup and links it to a run for computing. The saved part is
 * the column width, decimal precision, lookback-protection default, a list of tab configs, line
 * styles keyed by pathname and an actions/scripts list. read parses a stream of "Type:param" lines
 * until "OSConfigEnd", and write emits the same keys in an order read accepts. initCompute must be
 * called with a run before loadTSProxy, because it initializes the run's input, reg-output and
 * observed data sets that loadTSProxy selects from. clone deep-copies tabs, their variables and
 * line styles, and relinks each copy to its new parent.
 */
package hec.rss.plugins.opsupport.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.gfx2d.G2dLineProperties;
import hec.lang.NamedType;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSRecordImpl;
import hec.rss.plugins.opsupport.client.ActionOrScript;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import rma.util.RMAIO;

public class OpSupportConfig extends NamedType implements OpSupportObject
{
  /**
   * Selector values for loadTSProxy's tsDataType; any other value selects no data set, so
   * loadTSProxy returns null.
   */
  public static final int INPUT_TSDATA = 0;
  public static final int OUTPUT_TSDATA = 1;
  public static final int OBS_TSDATA = 2;

  /**
   * The constructor sets these to 100 and 1; write saves both and read restores them.
   */
  int _columnWidth;
  int _decimalPrecision;

  /**
   * read replaces this with a fresh list, while setTabConfigList clears and refills the existing
   * list object.
   */
  List<OpSupportTabConfig> _tabConfigList;

  /**
   * Transient fields are not saved by write; setters or initCompute fill them after loading.
   */
  private transient RssSystem rssSystem;
  private transient OSAltPluginData osAltPluginData;
  private transient RssAlt rssAlt; // non-persistent
  private transient RssRun rssRun; // non-persistent

  /**
   * initCompute fills these from the current run; loadTSProxy picks one by its type constant.
   */
  private transient TSDataSet observedTSData;
  private transient TSDataSet inputTSData;
  private transient TSDataSet regOutputTSData;
  /**
   * Arrays keyed by path, created on first request by getOverrideArray.
   */
  private transient HashMap<String, double[]> overrideMap = new HashMap<String, double[]>();
  /**
   * This live flag is neither saved nor marks the config modified; _protectLookbackDefault is the
   * saved value, and read copies it into this flag.
   */
  private boolean _protectLookback;
  private boolean _protectLookbackDefault = true;
  private boolean _computeOnClear = true;
  private RSimSimulationMode _simMode;
  /**
   * Built with true here; clone builds a new instance instead of sharing this one.
   */
  private OpSupportActionsScripts _actionsScriptsList = new OpSupportActionsScripts(true);

  /**
   * Line styles keyed by pathname; write and clone both visit every entry.
   */
  private Map<String, G2dLineProperties> _lineProperties = new HashMap<String, G2dLineProperties>();


  /**
   * Repeated calls with one path return the same array, so length only matters on the first call.
   * For example, ("A", 10) followed by ("A", 20) returns the 10-element array both times.
   */
  public double[] getOverrideArray(String path, int length)
  {
    double[] values = overrideMap.get(path);
    if (values == null)
    {
      values = new double[length];
      overrideMap.put(path, values);
    }
    return values;
  }


  /**
   * Returns the list of the actions/scripts.
   */
  public List<ActionOrScript> getActionsScriptsList()
  {
    return _actionsScriptsList.getList();
  }


  /**
   * Returns flag indicating whether "no actions" is selected.
   */
  public boolean getNoActionValue()
  {
    return _actionsScriptsList.noActionsValue();
  }

  /**
   * Sets flag indicating whether "no actions" is selected.
   */
  public void setNoActionValue(boolean value)
  {
    _actionsScriptsList.setNoActionsValue(value);
  }

  public void setActionsScriptsList(List<ActionOrScript> list)
  {
    _actionsScriptsList.setList(list);
  }

  /**
   * Use this if you want universal access to actions/scripts.
   */
  public OpSupportActionsScripts getActionsScripts()
  {
    return _actionsScriptsList;
  }


  /**
   * These methods are used to access the actions scripts list using the
   * generic action scripts table model.
   */
  public List<ActionOrScript> getListNoHierarchy()
  {
    return _actionsScriptsList.getList();
  }

  public void moveObject(ActionOrScript as, boolean upDown)
  {
    _actionsScriptsList.moveObjectInList(as, upDown);
  }

  public void addObject(ActionOrScript as)
  {
    _actionsScriptsList.addObject(as);
  }

  public void removeObject(ActionOrScript as)
  {
    _actionsScriptsList.removeObject(as);
  }

  public void resetActions()
  {
    _actionsScriptsList.resetList();
  }

  public void clearActions()
  {
    _actionsScriptsList.clearList();
  }

  /**
   * Inverted on purpose: enabling actions clears the "no actions" flag, and disabling sets it.
   */
  public void setActionsEnabled(boolean value)
  {
    _actionsScriptsList.setNoActionsValue(!value);
  }

  public RssRun getRssRun()
  {
    return rssRun;
  }

  /**
   * Synchronizes this to the parent model.
   */
  public void setModified(boolean modified)
  {
    // Only a true value is passed on to the alternative; clearing the flag here leaves the
    // alternative's flag as it was.
    super.setModified(modified);
    if (modified && rssAlt != null)
    {
      rssAlt.setModified(modified);
    }
  }

  /**
   * The current list object is kept and refilled, so later changes to the caller's list do not
   * alter the tabs.
   */
  public void setTabConfigList(List<OpSupportTabConfig> list)
  {
    _tabConfigList.clear();
    _tabConfigList.addAll(list);
  }

  /**
   * Starts from a shallow super.clone and then replaces each shared collection, so the copy can be
   * edited on its own. On CloneNotSupportedException it prints a message and returns null.
   */
  public OpSupportConfig clone()
  {
    try
    {
      OpSupportConfig clone = (OpSupportConfig) super.clone();
      clone._columnWidth = _columnWidth;
      clone._decimalPrecision = _decimalPrecision;

      // A new actions container whose list receives the same ActionOrScript references, plus the
      // no-actions flag.
      clone._actionsScriptsList = new OpSupportActionsScripts(true);
      clone._actionsScriptsList.getList().addAll(_actionsScriptsList.getList());
      clone._actionsScriptsList.setNoActionsValue(_actionsScriptsList.noActionsValue());

      if (_tabConfigList != null)
      {
        clone._tabConfigList = new ArrayList<OpSupportTabConfig>();
        for (OpSupportTabConfig tab : _tabConfigList)
        {
          // Each tab clone gets a fresh variable list and is pointed at the new config before its
          // variables are cloned, so each variable clone links to the tab clone rather than the
          // original tab.
          OpSupportTabConfig tabClone = tab.clone();
          tabClone._varList = new ArrayList<OpSupportModelVariable>();
          tabClone.setOSConfig(clone);
          tabClone.resetAndAddActionsOrScriptsList(tab.getListNoHierarchy());
          tabClone.setNoActionValue(tab.getNoActionValue());
          for (OpSupportModelVariable var : tab.getModelVariableList())
          {
            OpSupportModelVariable varClone = var.clone();
            varClone.setTabConfig(tabClone);
            varClone.resetAndAddActionsOrScriptsList(var.getListNoHierarchy());
            varClone.setNoActionValue(var.getNoActionValue());
            tabClone._varList.add(varClone);
          }
          clone._tabConfigList.add(tabClone);
        }
      }

      // Each style value is cloned too, so editing a style on the copy does not change the
      // original.
      clone._lineProperties = new HashMap<String, G2dLineProperties>();
      Set entries = _lineProperties.entrySet();
      for (Iterator ir = entries.iterator(); ir.hasNext();)
      {
        Map.Entry entry = (Map.Entry) ir.next();
        clone._lineProperties.put((String) entry.getKey(),
                                  ((G2dLineProperties) entry.getValue()).clone());
      }
      return clone;
    }
    catch (CloneNotSupportedException e)
    {
      System.out.println("OpSupportConfig.clone: Error in clone " + e);
    }
    return null;
  }


  /**
   * The tab list starts empty here; buildDefaultConfig is not called by this constructor.
   */
  public OpSupportConfig()
  {
    _columnWidth = 100;
    _decimalPrecision = 1;
    _tabConfigList = new ArrayList<OpSupportTabConfig>();
  }

  /**
   * Appends three named tabs to the existing list without checking for names already present.
   */
  private void buildDefaultConfig()
  {
    _tabConfigList.add(new OpSupportTabConfig(this, "Tributary Inflow"));
    _tabConfigList.add(new OpSupportTabConfig(this, "Local Inflow"));
    _tabConfigList.add(new OpSupportTabConfig(this, "Reservior Releases"));
  }

  /**
   * Blank lines are skipped and unrecognized types are ignored. Tabs and line styles are reset
   * first, so a read replaces rather than merges them. Nested readers consume their own blocks
   * from the same reader before control returns here.
   */
  public void read(BufferedReader reader)
  throws IOException
  {
    _tabConfigList = new ArrayList<OpSupportTabConfig>();
    _lineProperties = new HashMap<String, G2dLineProperties>();
    boolean foundOldActions = false;
    for (String line = reader.readLine(); line != null; line = reader.readLine())
    {
      if(line.length()==0) continue;
      String type = RMAIO.getType(line, ":");
      String param = RMAIO.getParam(line, ":");
      // Reaching the end marker is the normal exit. The actions list is initialized only if no
      // "ActionsBegin" block was read, and the modified flag is cleared because the state now
      // matches the file.
      if (type.equals("OSConfigEnd"))
      {
        setModified(false);

        if(!foundOldActions)
        {
          _actionsScriptsList.initialize();
        }
        setModified(false);
        return;
      }
			else if(type.equals("SupportingLineStylesBegin"))
			{
				// Each "SupportingLineStyleBegin:" to "SupportingLineStyleEnd:" block adds one map
				// entry, and readProperties consumes lines up to "LineProperties End:". If the
				// stream ends before "SupportingLineStylesEnd:", line becomes null and equals
				// throws NullPointerException.
				line = reader.readLine();
				while (!line.equals("SupportingLineStylesEnd:"))
				{
					if (line.equals("SupportingLineStyleBegin:"))
					{
						line = reader.readLine();
						String pathname = null;
						G2dLineProperties props = null;
						while (!line.equals("SupportingLineStyleEnd:"))
						{
							type = RMAIO.getType(line, ":");
							param = RMAIO.getParam(line, ":");
							if (type.equals("Name"))
							{
								pathname = param;
							}
							else if (type.equals("LineProperties Begin"))
							{
								props = new G2dLineProperties();
								props.readProperties(reader, "LineProperties End:");
							}
							line = reader.readLine();
						}
						// A block lacking a Name or LineProperties line is still stored, with a
						// null key or null value.
						_lineProperties.put(pathname, props);
					}
					line = reader.readLine();
				}
			}
      else if(type.equals("ColumnWidth"))
      {
        _columnWidth = Integer.parseInt(param);
      }
      else if (type.equals("DecimalPrecision"))
      {
        _decimalPrecision = Integer.parseInt(param);
      }
      else if (type.equals("ProtectLookback"))
      {
        // Both flags take the saved value, so the live setting starts from the default after
        // loading.
        _protectLookbackDefault = Boolean.parseBoolean(param);
        _protectLookback = _protectLookbackDefault;
      }
      else if (type.equals("OSTabConfig"))
      {
        // The tab reads its own block from the shared reader, which leaves the reader positioned
        // after that block.
        OpSupportTabConfig tabConfig = new OpSupportTabConfig(this, param);
        tabConfig.read(reader);
        _tabConfigList.add(tabConfig);
      }
      else if("ActionsBegin".equals(line))
      {
        // Matched against the whole line rather than the parsed type, so only the exact text
        // "ActionsBegin" starts this block.
        foundOldActions = true;
        _actionsScriptsList.readIn(reader);
      }
    }
  }

  /**
   * Writes keys that read recognizes, with "OSConfigEnd" last. ProtectLookback comes from the
   * saved default, not the live flag.
   */
  public void write(BufferedWriter writer)
  {
    RMAIO.fout(writer, "ColumnWidth:" + Integer.toString(_columnWidth));
    RMAIO.fout(writer, "DecimalPrecision:" + Integer.toString(_decimalPrecision));
    RMAIO.fout(writer, "ProtectLookback:" + Boolean.toString(_protectLookbackDefault));

    RMAIO.fout(writer, "SupportingLineStylesBegin:");
    Set entries = _lineProperties.entrySet();
    for (Iterator it = entries.iterator(); it.hasNext();)
    {
      Map.Entry entry = (Map.Entry) it.next();

      RMAIO.fout(writer, "SupportingLineStyleBegin:");
      RMAIO.fout(writer, "Name:" + (String) entry.getKey());
      RMAIO.fout(writer, "LineProperties Begin:");
      G2dLineProperties props = (G2dLineProperties) entry.getValue();
      props.writeProperties(writer, null);
      RMAIO.fout(writer, "LineProperties End:");
      RMAIO.fout(writer, "SupportingLineStyleEnd:");
    }
    RMAIO.fout(writer, "SupportingLineStylesEnd:");

    // A null tab list returns early, so the actions and "OSConfigEnd" are not written and the
    // modified flag stays set.
    if (_tabConfigList == null) return;

    for (OpSupportTabConfig config : _tabConfigList)
    {
      RMAIO.fout(writer, "OSTabConfig:" + config.getName());
      config.write(writer);
    }

    _actionsScriptsList.writeOut(writer);

    RMAIO.fout(writer, "OSConfigEnd");
    // Clears modified only after a full write.
    setModified(false);
  }

  public int getColumnWidth()
  {
    return _columnWidth;
  }

  /**
   * Unlike setProtectLookback and setComputeOnClear, this setter and setDecimalPrecision mark the
   * config modified.
   */
  public void setColumnWidth(int w)
  {
    _columnWidth = w;
    setModified(true);
  }

  public int getDecimalPrecision()
  {
    return _decimalPrecision;
  }

  public void setDecimalPrecision(int dp)
  {
    _decimalPrecision = dp;
    setModified(true);
  }

  public void setRssSystem(RssSystem rssSystem)
  {
    this.rssSystem = rssSystem;
  }

  public RssSystem getRssSystem()
  {
    return rssSystem;
  }

  public int getTabCount()
  {
    if (_tabConfigList == null) return 0;
    return _tabConfigList.size();
  }

  /**
   * pos is not range-checked; an out-of-range value throws IndexOutOfBoundsException from the
   * list.
   */
  public OpSupportTabConfig getTabConfig(int pos)
  {
    if (_tabConfigList == null) return null;
    return _tabConfigList.get(pos);
  }

  public void deleteTab(int pos)
  {
    // Out-of-range positions are ignored without marking the config modified.
    if (pos < 0 || pos >= _tabConfigList.size()) return;
    _tabConfigList.remove(pos);
    setModified(true);
  }

  /**
   * Names are compared case-insensitively, so addTab("local inflow") after "Local Inflow" returns
   * the existing tab and does not mark the config modified.
   */
  public OpSupportTabConfig addTab(String name)
  {
    // protect against duplicate type
    OpSupportTabConfig otc = getTabConfig(name);
    if (otc != null) return otc;

    if (_tabConfigList == null) _tabConfigList = new ArrayList<OpSupportTabConfig>();

    otc = new OpSupportTabConfig(this, name);
    _tabConfigList.add(otc);
    setModified(true);
    return otc;
  }

  public OpSupportTabConfig getTabConfig(String name)
  {
    if (name == null || _tabConfigList == null) return null;
    for (OpSupportTabConfig ost : _tabConfigList)
    {
      if (name.equalsIgnoreCase(ost.getName())) return ost;
    }
    return null;
  }

  public void setOSPluginData(OSAltPluginData data)
  {
    osAltPluginData = data;
  }

  public void setRssAlt(RssAlt rssAlt)
  {
    this.rssAlt = rssAlt;
  }

  public RssAlt getRssAlt()
  {
    return rssAlt;
  }

  public void setRssRun(RssRun rssRun)
  {
    this.rssRun = rssRun;
  }


  public OSAltPluginData getOSAltPluginData()
  {
    return osAltPluginData;
  }


  public void initCompute(RssRun rssRun)
  {
    setRssRun(rssRun);
    initCompute();
  }

  /**
   * Does nothing without a run or a tab list. Only input and output data are cleared before the
   * three data sets are fetched and initialized, and each tab is initialized afterward.
   */
  public void initCompute()
  {
    if (rssRun == null || _tabConfigList == null) return;

    rssRun.clearInputTSData();
    rssRun.clearOutputTSData();

    inputTSData = rssRun.getInputTSData();
    if (inputTSData != null)
    {
      initTSDataSet(rssRun, inputTSData);
    }

    regOutputTSData = rssRun.getRegOutputTSData();
    if (regOutputTSData != null)
    {
      initTSDataSet(rssRun, regOutputTSData);
    }

    observedTSData = rssRun.getObservedTSData();
    if (observedTSData != null)
    {
      initTSDataSet(rssRun, observedTSData);
    }

    for (OpSupportTabConfig tabConfig : _tabConfigList)
    {
      tabConfig.initCompute(rssRun);
    }

  }

  /**
   * Initializes the set with the run's time window, then attaches the run to each RssTSRecordImpl;
   * other record types are left unchanged.
   */
  private void initTSDataSet(RssRun rssRun, TSDataSet tsDataSet)
  {
    // The data set is initialized with the run's own time window
    RunTimeWindow minRTW = rssRun.getRunTimeWindow();
    tsDataSet.initialize(minRTW);

    List tsRecords = tsDataSet.getTSRecords();
    int count = tsRecords.size();
    for (int i = 0; i < count; ++i)
    {
      TSRecord tsr = (TSRecord) tsRecords.get(i);
      if (tsr instanceof RssTSRecordImpl)
      {
        ((RssTSRecordImpl) tsr).setRssRun(rssRun);
      }
    }
  }


  /**
   * Returns null for a null proxy, an unknown type, a data set not yet set by initCompute, a
   * missing record, or any exception, which is printed. Otherwise it loads data from the run's
   * lookback time to its end time.
   */
  public TSRecord loadTSProxy(TSRecordProxy tsRecProxy, int tsDataType)
  {
    if (tsRecProxy == null) return null;
    TSDataSet tsDataSet = null;
    switch (tsDataType)
    {
      case INPUT_TSDATA:
        tsDataSet = inputTSData;
        break;
      case OUTPUT_TSDATA:
        tsDataSet = regOutputTSData;
        break;
      case OBS_TSDATA:
        tsDataSet = observedTSData;
        break;
    }

    if (tsDataSet == null)
    {
      return null;
    }

    try
    {
      TSRecord tsRecord = tsDataSet.getTSRecord(tsRecProxy.getName(), tsRecProxy.getVariableId());

      if (tsRecord == null)
      {
        return null;
      }
      tsRecord.loadTSData(rssRun.getRunTimeWindow().getLookbackTime(),
                          rssRun.getRunTimeWindow().getEndTime());
      return tsRecord;
    }
    catch (Exception e)
    {
      System.out.println("OpSupportConfig: Failed to get load ts record for run " +
                         tsRecProxy.getName());
    }
    return null;
  }


  public List<OpSupportTabConfig> getTabConfigList()
  {
    return _tabConfigList;
  }

  public boolean getProtectLookback()
  {
    return _protectLookback;
  }

  public void setProtectLookback(boolean protectLookback)
  {
    _protectLookback = protectLookback;
  }

  public boolean getComputeOnClear()
  {
    return _computeOnClear;
  }

  public void setComputeOnClear(boolean computeOnClear)
  {
    _computeOnClear = computeOnClear;
  }

  public boolean getProtectLookbackDefault()
  {
    return _protectLookbackDefault;
  }

  public void setProtectLookbackDefault(boolean protectLookbackDefault)
  {
    _protectLookbackDefault = protectLookbackDefault;
    setModified(true);
  }


  /**
   * A step is in the lookback when it is at most the lookback count. With 3 lookback steps, steps
   * up to 3 return true and 4 returns false. With no run the count is -1, so only steps of -1 or
   * less return true.
   */
  public boolean stepIsInLookback(int step)
  {
    if (step <= getNumLookbackSteps()) return true;
    return false;
  }


  /**
   * Returns -1 when no run has been set.
   */
  public int getNumLookbackSteps()
  {
    RssRun run = getRssRun();
    if (run == null) return -1;
    RunTimeWindow runTimeWindow = run.getRunTimeWindow();
    return runTimeWindow.getNumLookbackSteps();
  }


  public G2dLineProperties getLineProperties(String pathname)
  {
    return _lineProperties.get(pathname);
  }

  /**
   * Returns the live map, so changes made through it show up in write and clone.
   */
  public Map<String, G2dLineProperties> getLinePropertiesMap()
  {
    return _lineProperties;
  }

  /**
   * If props is null, the value is removed
   */
  public void setLineProperties(String pathname, G2dLineProperties props)
  {
    // A null pathname is ignored. Neither branch marks the config modified.
    if (pathname == null)
    {
      return;
    }
    if (props == null)
    {
      _lineProperties.remove(pathname);
      return;
    }
    _lineProperties.put(pathname, props);
  }

  /**
   * Each tab receives the vector returned by the previous tab, so tabs may add to it or replace
   * it. The vector is returned unchanged when there is no tab list.
   */
  public Vector getActiveTSProxies(Vector v, int fpart, RssAlt rssAlt)
  {
    if (_tabConfigList == null) return v;
    for (OpSupportTabConfig tab : _tabConfigList)
    {
      v = tab.getActiveTSProxies(v, fpart, rssAlt);
    }

    return v;
  }

}
