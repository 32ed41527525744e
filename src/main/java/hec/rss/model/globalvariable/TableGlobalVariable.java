/*
 * Wraps a table-valued global variable whose data lives in an AltTableGlobalData that initializeGv
 * binds from the network's input or output data set, and exposes it to scripts as typed table
 * objects, axis names and raw ordinate arrays. The table type and the first entries of the
 * independent and dependent name/value lists decide which wrapper getTable builds and which
 * parameter names and units are written onto the shared PairedDataContainer. Output variables
 * cache the built wrapper until a setter replaces data or ordinates. Input variables ignore every
 * scripted setter and rebuild the wrapper on each getTable call. Cloning gives new lists of cloned
 * pairs, and reflection hooks read and write fields directly.
 */
package hec.rss.model.globalvariable;

import hec.data.Parameter;
import hec.io.PairedDataContainer;
import hec.lang.annotation.Scriptable;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.SeasonalPairedValues;
import hec.model.SeasonalRecord;
import hec.rss.model.GVDataSet;
import hec.rss.model.NameValuePair;
import hec.rss.model.RssSystem;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jdom.Element;

/**
 * A GlobalVariable holding table data, either a Simple Lookup Table, a
 * Two-Variable Lookup Table or a Report.
 */
public class TableGlobalVariable extends BaseGlobalVariable {

  /**
   * Chooses the wrapper getTable builds and how curve counts and axis names are read; setTableType
   * ignores null, so this default holds until a non-null type is set.
   */
  private TableType _tableType = TableType.SIMPLELOOKUPTABLE;
  /**
   * Independent axes: the value of entry 0 is the X parameter name, and a value of "Seasonal Date"
   * switches lookups to seasonal wrappers. A two-variable table keeps its Y parameter name in
   * entry 1.
   */
  private List<NameValuePair<String>> _independentList = new ArrayList<NameValuePair<String>>();
  /**
   * Dependent parameters: entry 0 gives the Y name for simple tables and the Z name for
   * two-variable tables, while reports use every entry.
   */
  private List<NameValuePair<String>> _dependentList = new ArrayList<NameValuePair<String>>();
  /**
   * Only stored, reported and read through isDSS here; nothing in this class uses it to change how
   * table data is fetched.
   */
  private boolean _isDSS = true;
  private boolean _seasonalData = false;

  /**
   * cached table value for output GlobalVariables
   */
  private transient Object cachedTable;

  /**
   * Only stored and returned in this class.
   */
  private long _modifiedTime;

  /**
   * default constructor
   */
  public TableGlobalVariable() {
  }

  public TableGlobalVariable(RssSystem system) {
    super(system);
  }

  /**
   * returns a deep clone of a TableGlobalVariable
   *
   * @return deep clone of TableGlobalVariable
   */
  @Override
  public TableGlobalVariable clone() {

    // super.clone gives the copy; both lists are then replaced with new lists of cloned pairs, so
    // adding or removing entries in the clone leaves this object's lists untouched.
    TableGlobalVariable clone = (TableGlobalVariable) super.clone();
    clone.setTableType(this.getTableType());
    clone.setIndependentList(cloneList(this.getIndependentList()));
    clone.setDependentList(cloneList(this.getDependentList()));

    return clone;
  }

  /**
   * Builds a new list holding pair.clone() of each entry in order; the input is first copied into
   * list2, and iteration runs over that copy.
   */
  private List<NameValuePair<String>> cloneList(List<NameValuePair<String>> list) {
    List<NameValuePair<String>> clonedList = new ArrayList<NameValuePair<String>>();
    List<NameValuePair<String>> list2 = new ArrayList<NameValuePair<String>>();
    list2.addAll(list);

    for (int i = 0; i < list2.size(); i++) {
      NameValuePair<String> pair = list2.get(i);
      clonedList.add(pair.clone());
    }
    return clonedList;
  }

  /**
   * get the GlobalVariableType
   *
   * @return GlobalVariableType.TABLE
   */
  @Override
  @Scriptable
  public GlobalVariableType getType() {
    return GlobalVariableType.TABLE;
  }

  /**
   * If the data is DSS output the dss filename
   *
   * @return String filename
   */
  @Scriptable
  public String getDSSFilename() {
    // Filename and pathname both come from the bound AltTableGlobalData; before initializeGv binds
    // one, or when other data is bound, both return null.
    if (super.globalVariableData instanceof AltTableGlobalData) {
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      return data.getDSSFilename();
    } else {
      return null;
    }
  }

  /**
   * If the data is DSS output the dss pathname
   *
   * @return String pathname
   */
  @Scriptable
  public String getDSSPathname() {
    if (super.globalVariableData instanceof AltTableGlobalData) {
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      return data.getDSSPathname();
    } else {
      return null;
    }
  }

  /**
   * get the Table Data for an input or output Table
   *
   * @return Table Data (either PairedValues, PairedValueExt, SeasonalRecord, SeasonalPairedValues
   * or the PairedDataContainer itself) for the GlobalVariable
   */
  @Scriptable
  public Object getTable() {
    // Output variables return the cached wrapper once one exists; input variables skip the cache
    // and build a fresh wrapper on every call.
    if (!isInput() && cachedTable != null) {
      return cachedTable;
    }
    if (super.globalVariableData instanceof AltTableGlobalData) {
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();
      if (pdc == null) {
        return null;
      }
      // Names and units are written onto the shared container on every rebuild, so both lists must
      // be non-empty; these lines run before the try block, so an IndexOutOfBoundsException from
      // an empty list leaves this method instead of being reported.
      int unitSystem = super._network.getUnitSystem();
      pdc.xparameter = _independentList.get(0).getValue();
      // Units come from Parameter for the network's current unit system, so each rebuild picks up
      // the system in force at that moment.
      pdc.xunits = Parameter.getUnitsStringForSystem(pdc.xparameter, unitSystem);
      pdc.yparameter = _dependentList.get(0).getValue();
      pdc.yunits = Parameter.getUnitsStringForSystem(pdc.yparameter, unitSystem);
      try {
        Object table = null;
        // Simple lookup and two-variable tables pick their wrapper from the first independent
        // value; a report always wraps the whole container in PairedValuesExt.
        switch (getTableType()) {
          case SIMPLELOOKUPTABLE:
            table = getSimpleLookupTableValue(pdc);
            break;
          case TWOVARIABLELOOKUP:
            table = getTwoVariableLookupValue(pdc);
            break;
          case REPORT:
            PairedValuesExt report = new PairedValuesExt();
            report.setUnitSystem(super._network.getUnitSystem());
            report.setData(pdc);
            table = report;
            break;
        }
        // If no case set a wrapper, the raw container is returned instead, so callers may receive
        // a PairedDataContainer.
        if (table == null) {
          table = pdc;
        }
        if (!isInput()) {
          cachedTable = table;
        }
        return table;
      } catch (Exception e) {
        super._network.printErrorMessage("Failed to get Table for GlobalVariable " + getName() + " Error:" + e);
        return null;
      }
    }
    return null;
  }

  /**
   * Example: a first independent value of "Seasonal Date" yields SeasonalPairedValues; any other
   * value, or an empty list, yields PairedValuesExt. Both get the network unit system and the
   * whole container.
   */
  private Object getTwoVariableLookupValue(PairedDataContainer pdc) {
    List<NameValuePair<String>> independentList = getIndependentList();
    if (independentList.size() > 0) {
      NameValuePair<String> nvp = independentList.get(0);
      if ("Seasonal Date".equals(nvp.getValue())) {
        SeasonalPairedValues seasonalPairedValues = new SeasonalPairedValues();
        seasonalPairedValues.setUnitSystem(super._network.getUnitSystem());
        seasonalPairedValues.setData(pdc);
        return seasonalPairedValues;
      }
    }
    PairedValuesExt pve = new PairedValuesExt();
    pve.setUnitSystem(super._network.getUnitSystem());
    pve.setData(pdc);
    return pve;
  }

  /**
   * An empty independent list or a non-seasonal first value gives PairedValues over the whole
   * container; only "Seasonal Date" takes the SeasonalRecord path, which uses just the first
   * curve.
   */
  private Object getSimpleLookupTableValue(PairedDataContainer pdc) {

    List<NameValuePair<String>> independentList = getIndependentList();
    if (independentList.size() <= 0) {
      PairedValues seasonalRecord = new PairedValues();
      seasonalRecord.setUnitSystem(super._network.getUnitSystem());
      seasonalRecord.setData(pdc);
      return seasonalRecord;
    }

    NameValuePair<String> nvp = independentList.get(0);
    if ("Seasonal Date".equals(nvp.getValue())) {
      SeasonalRecord seasonalRecord = new SeasonalRecord();
      seasonalRecord.setUnitSystem(super._network.getUnitSystem());
      // TODO: Seasonal records have problems if non-integral x-ordinates
      // values are used
      int[] xValues = new int[pdc.xOrdinates.length];
      // Each x ordinate is cast to int, which truncates toward zero: 45.9 becomes 45 and -0.5
      // becomes 0.
      for (int i = 0; i < xValues.length; i++) {
        xValues[i] = (int) pdc.xOrdinates[i];
      }
      // Only yOrdinates[0] is passed, so any further curves in the container are left out of the
      // seasonal record.
      seasonalRecord.setArrays(xValues, pdc.yOrdinates[0]);
      // The first label becomes the curve label only when labels are flagged as used and at least
      // one exists.
      if (pdc.labelsUsed && pdc.labels != null && pdc.labels.length > 0) {
        seasonalRecord.setCurveLabel(pdc.labels[0]);
      }
      return seasonalRecord;
    } else {
      PairedValues seasonalRecord = new PairedValues();
      seasonalRecord.setUnitSystem(super._network.getUnitSystem());
      seasonalRecord.setData(pdc);
      return seasonalRecord;
    }
  }

  /**
   * Requires AltTableGlobalData to be bound, a non-null container and non-empty lists; it writes
   * the same names and units as getTable and returns the container itself, not a wrapper.
   */
  public PairedDataContainer getPairedDataContainer() {
    AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
    PairedDataContainer pdc = data.getPairedData();

    int unitSystem = super._network.getUnitSystem();
    pdc.xparameter = _independentList.get(0).getValue();
    pdc.xunits = Parameter.getUnitsStringForSystem(pdc.xparameter, unitSystem);
    pdc.yparameter = _dependentList.get(0).getValue();
    pdc.yunits = Parameter.getUnitsStringForSystem(pdc.yparameter, unitSystem);
    return pdc;
  }

  /**
   * set the Table data for the output GlobalVariable.
   *
   * @param pairedDataContainer the Table data for the output GlobalVariable
   */
  @Scriptable
  public void setTable(PairedDataContainer pairedDataContainer) {
    // Input variables ignore this. The cache is cleared even when the argument is null, so the
    // next getTable on an output variable rebuilds from whatever data is bound.
    if (isInput()) {
      return;
    }
    cachedTable = null;
    if (pairedDataContainer != null) {
      if (super.globalVariableData instanceof AltTableGlobalData) {
        AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
        data.setPairedData(pairedDataContainer);
      }
    }
  }

  /**
   * Stored only when the table type is SIMPLELOOKUPTABLE, where the argument must be non-null
   * because its container is read; for other types the call just clears the cache.
   */
  @Scriptable
  public void setTable(PairedValues pairedValuesContainer) {
    if (isInput()) {
      return;
    }
    cachedTable = null;
    if (this.getTableType() == TableType.SIMPLELOOKUPTABLE) {
      PairedDataContainer pairedDataContainer = pairedValuesContainer.getPairedDataContainer();
      if (super.globalVariableData instanceof AltTableGlobalData) {
        AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
        data.setPairedData(pairedDataContainer);
      }
    }
  }

  /**
   * Accepted for two-variable and report tables; for a simple lookup table the call only clears
   * the cache.
   */
  @Scriptable
  public void setTable(PairedValuesExt pairedValuesExt) {
    if (isInput()) {
      return;
    }
    cachedTable = null;
    if (this.getTableType() == TableType.TWOVARIABLELOOKUP || this.getTableType() == TableType.REPORT) {
      PairedDataContainer pairedDataContainer = pairedValuesExt.getPairedDataContainer();
      if (super.globalVariableData instanceof AltTableGlobalData) {
        AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
        data.setPairedData(pairedDataContainer);
      }
    }
  }

  /**
   * @return the TableType of this GlobalVariable
   */
  @Scriptable
  public TableType getTableType() {
    return _tableType;
  }

  /**
   * @return the TableType as a String
   */
  @Scriptable
  public String getTableTypeAsString() {
    return _tableType.toString();
  }

  /**
   * @return true if the TableType is Report
   */
  @Scriptable
  public boolean isReportTable() {
    if (TableType.REPORT == getTableType()) {
      return true;
    }
    return false;
  }

  /**
   * @param tableType - the TableType for this GlobalVariable
   */
  public void setTableType(TableType tableType) {
    // A null argument leaves the current type unchanged.
    if (tableType != null) {
      _tableType = tableType;
    }
  }

  /**
   * @return the number of dependent parameters
   */
  @Scriptable
  public int getNumDependentParameters() {
    return getDependentList().size();
  }

  /**
   * @return the number of independent parameters
   */
  @Scriptable
  public int getNumIndependentParameters() {
    return getIndependentList().size();
  }

  /**
   * One Y parameter for simple and two-variable tables, the dependent count for reports, and -1 if
   * the type matches none of these.
   */
  @Scriptable
  public int getNumYParameters() {
    TableType table = getTableType();
    if (TableType.SIMPLELOOKUPTABLE == table) {
      return 1;
    } else if (TableType.TWOVARIABLELOOKUP == table) {
      return 1;
    } else if (TableType.REPORT == table) {
      return getNumDependentParameters();
    }
    return -1;
  }

  /**
   * @return the number of Curves in the Table
   */
  @Scriptable
  public int getNumYCurves() {
    // A report returns 0, and unbound data or a missing container returns -1. For a two-variable
    // table one ordinate is subtracted: a container reporting 5 gives 4.
    if (super.globalVariableData instanceof AltTableGlobalData) {
      if (isReportTable()) {
        return 0;
      }
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();
      if (pdc != null) {

        int n = pdc.getNumberOrdinates();
        if (getTableType() == TableType.TWOVARIABLELOOKUP) {
          n = n - 1;
        }

        return n;
      }
    }
    return -1;
  }

  /**
   * @return the number of rows in the PairedDataContainer
   */
  @Scriptable
  public int getNumRows() {
    // -1 means no container is available; otherwise the container's ordinate count.
    if (super.globalVariableData instanceof AltTableGlobalData) {
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();
      if (pdc != null) {
        return pdc.getNumberOrdinates();
      }
    }
    return -1;
  }

  /**
   * return the name of the X axis parameter
   *
   * @return name of X axis parameter
   */
  @Scriptable
  public String getXParameter() {
    // Reads entry 0 of the independent list; null when that list is empty.
    if (!_independentList.isEmpty()) {
      NameValuePair<String> pair = _independentList.get(0);
      return pair.getValue();
    }
    return null;
  }

  /**
   * return the name of the Z axis parameter
   *
   * @return name of Z axis parameter
   */
  @Scriptable
  public String getZParameter() {
    // Non-null only for a two-variable table with a dependent entry; the Z name is the first
    // dependent value, while getYParameter reads the second independent value.
    if (getTableType() == TableType.TWOVARIABLELOOKUP) { // includes
      // Seasonal Date
      // Lookup
      // Tables.

      if (!_dependentList.isEmpty()) {
        NameValuePair<String> pair = _dependentList.get(0);
        return pair.getValue();
      }
    }
    return null;
  }

  /**
   * return the name of the Y axis parameter
   *
   * @return name of Y axis parameter
   */
  @Scriptable
  public String getYParameter() {
    // A two-variable table reads independent entry 1 and so needs two independent entries; other
    // types read dependent entry 0 and return null when there is none.
    if (getTableType() == TableType.TWOVARIABLELOOKUP) {
      NameValuePair<String> pair = _independentList.get(1);
      return pair.getValue();
    } else if (!_dependentList.isEmpty()) {
      NameValuePair<String> pair = _dependentList.get(0);
      return pair.getValue();
    }
    return null;
  }

  /**
   * return the name of the Y axis parameter at a certain index in the PairedDataContainer
   *
   * @param index - index for the Y Parameter
   * @return the name of the Y axis parameter at the index
   */
  @Scriptable
  public String getYParameter(int index) {
    // A negative or out-of-range index returns null instead of throwing; with two dependent
    // entries, index 2 gives null.
    if (_dependentList.isEmpty() || index < 0 || index >= _dependentList.size()) {
      return null;
    }
    NameValuePair<String> pair = _dependentList.get(index);
    return pair.getValue();
  }

  /**
   * if a TwoVariableLookupTable get the 'Z' axis
   *
   * @return the values at the 'Z' axis
   */
  public double[] getYParameterValues() {
    // this is only for TwoVariableLookupTables
    if (getTableType() == TableType.TWOVARIABLELOOKUP) {
      // Requires AltTableGlobalData to be bound. With two or more curves it returns the second y
      // ordinate array; with one curve or no container it returns null.
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();
      if (pdc != null) {
        if (pdc.getNumberCurves() > 1) {
          return pdc.getYOridnates()[1];
        }
      }
    }
    return null;
  }

  /**
   * get all the Y axis parameter names
   *
   * @return the Y axis parameter names
   */
  @Scriptable
  public List<String> getYParameters() {
    // Returns a new list of the dependent values in order, so changing it leaves the dependent
    // list as it was.
    List<String> yParListString = _dependentList.stream().map(nvp -> nvp.getValue())
        .collect(Collectors.toList());
    return yParListString;
  }

  /**
   * get the Y values at an index in the Table
   *
   * @param index - the index for the desired Y values
   * @return the values at the index for all X values
   */
  @Scriptable
  public double[] getYValues(int index) {
    if (super.globalVariableData instanceof AltTableGlobalData) {
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();
      if (pdc != null) {
        // The index is checked against numberCurves: 0 to numberCurves-1 return the stored row
        // array itself, and anything else gives null.
        return index < 0 || index >= pdc.numberCurves ? null : pdc.yOrdinates[index];
      }
    }
    return null;
  }

  /**
   * get the X ordinates of the PairedDataContainer
   *
   * @return the X ordinates of the PairedDataContainer
   */
  @Scriptable
  public double[] getXValues() {
    if (super.globalVariableData instanceof AltTableGlobalData) {
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();
      if (pdc != null) {
        // Returns the container's own x array reference.
        return pdc.xOrdinates;
      }
    }
    return null;
  }

  /**
   * get the number of x ordinates in the Table
   *
   * @return the number of x ordinates in the Table
   */
  @Scriptable
  public int getNumXValues() {
    if (super.globalVariableData instanceof AltTableGlobalData) {
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();
      if (pdc != null) {
        return pdc.getNumberOrdinates();
      }
    }
    return -1;
  }

  /**
   * @return the number of curves for a Simple Lookup or Two-Variable Lookup Table, 0 for a Report,
   * -1 otherwise
   */
  @Scriptable
  public int getNumYValues() {
    if (super.globalVariableData instanceof AltTableGlobalData) {
      TableType tableType = getTableType();
      // Both lookup types report the container's curve count, whereas getNumYCurves uses the
      // ordinate count; a report gives 0, and -1 means no data or no container.
      if ((TableType.SIMPLELOOKUPTABLE == tableType) || (TableType.TWOVARIABLELOOKUP == tableType)) {
        AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
        PairedDataContainer pdc = data.getPairedData();
        if (pdc != null) {
          return pdc.getNumberCurves();
        }
      } else if (TableType.REPORT == tableType) {
        return 0;
      }
    }
    return -1;
  }

  /**
   * set the X name of the PairedDataContainer
   *
   * @param name - the X name for the Table
   */
  @Scriptable
  public void setXParameter(String name) {
    // Only output variables with a bound container change; the name goes both to the container and
    // to independent entry 0, which is created with an empty name if the list is empty.
    if (isInput()) {
      return;
    }
    if (super.globalVariableData instanceof AltTableGlobalData) {
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();
      if (pdc != null) {
        pdc.xparameter = name;
      } else {
        return;
      }
    } else {
      return;
    }
    if (_independentList.size() == 0) {
      NameValuePair<String> pair = new NameValuePair<String>("", name);
      _independentList.add(pair);
    } else {
      NameValuePair<String> pair = _independentList.get(0);
      pair.setValue(name);
    }
  }

  /**
   * set the Y name of the PairedDataContainer
   *
   * @param name - the Y name for the Table
   */
  @Scriptable
  public void setYParameter(String name) {
    if (isInput()) {
      return;
    }
    if (super.globalVariableData instanceof AltTableGlobalData) {
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();
      if (pdc != null) {
        // The name goes to curve slot 1 for a two-variable table and to slot 0 otherwise.
        int index = 0;
        if (getTableType() == TableType.TWOVARIABLELOOKUP) {
          index = 1;
        }
        // A missing parameters array is created with one slot per curve before the name is
        // written, so slot 1 needs at least two curves.
        if (pdc.parameters == null) {
          pdc.parameters = new String[pdc.getNumberCurves()];
        }
        pdc.parameters[index] = name;
        // Pads the dependent list with empty pairs until its size equals index: for index 1 and an
        // empty list one pair is added; for index 0 nothing is added.
        while (_dependentList.size() < index) {
          NameValuePair<String> pair = new NameValuePair<String>("", "");
          _dependentList.add(pair);
        }
        // A two-variable table writes the name to its second independent entry; other types write
        // it to the first dependent entry. The entry must already exist.
        NameValuePair<String> pair = getTableType() == TableType.TWOVARIABLELOOKUP
            ? _independentList.get(index) : _dependentList.get(index);
        pair.setValue(name);
      } else {
        return;
      }
    } else {
      return;
    }
  }

  /**
   * set the Y parameter names
   *
   * @param yparams - the Y parameter names for the Table
   */
  @Scriptable
  public void setYParameters(String[] yparams) {
    // Null or empty input changes nothing, and input variables ignore the call.
    if (yparams == null || yparams.length == 0) {
      return;
    }
    if (isInput()) {
      return;
    }
    if (super.globalVariableData instanceof AltTableGlobalData) {
      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();
      if (pdc != null) {
        if (pdc.parameters == null) {
          pdc.parameters = new String[pdc.getNumberCurves()];
        }
        // Only as many names as both arrays hold are copied: with 3 parameter slots and 5 names,
        // names 0 to 2 are written.
        int num = Math.min(pdc.parameters.length, yparams.length);
        System.arraycopy(yparams, 0, pdc.parameters, 0, num);
        // For a two-variable table the first name becomes independent entry 1 and a second name
        // becomes dependent entry 0; other types copy names into existing dependent entries in
        // order and never grow the list.
        if (getTableType() == TableType.TWOVARIABLELOOKUP) {
          NameValuePair<String> pair = _independentList.get(1);
          pair.setValue(yparams[0]);
          if (yparams.length > 1) {
            NameValuePair<String> pair2 = _dependentList.get(0);
            pair2.setValue(yparams[1]);
          }
        } else {
          for (int i = 0; i < yparams.length && i < _dependentList.size(); i++) {
            NameValuePair<String> pair = _dependentList.get(i);
            pair.setValue(yparams[i]);
          }
        }
      } else {
        return;
      }
    } else {
      return;
    }
  }

  public List<NameValuePair<String>> getIndependentList() {
    return _independentList;
  }

  public void setIndependentList(List<NameValuePair<String>> independentList) {
    _independentList = independentList;
  }

  public List<NameValuePair<String>> getDependentList() {
    return _dependentList;
  }

  public void setDependentList(List<NameValuePair<String>> dependentList) {
    _dependentList = dependentList;
  }

  public boolean isDSS() {
    return _isDSS;
  }

  public void setIsDSS(boolean isDSS) {
    this._isDSS = isDSS;
  }

  @Override
  public boolean initializeGv() {
    if (super._network == null) {
      return false;
    }
    GVDataSet gvDataSet = null;
    if (isInput()) {
      gvDataSet = super._network.getInputGvDataSet();
    } else {
      gvDataSet = super._network.getOutputGVDataSet();
    }
    if (gvDataSet != null) {
      GlobalVariableData data = gvDataSet.getGlobalVariableData(_index, getType());
      if (data instanceof AltTableGlobalData) {
        super.globalVariableData = data;
        super.globalVariableData.setGlobalVariable(this);
        AltTableGlobalData globalData = (AltTableGlobalData) data;
        PairedDataContainer pdc = globalData.getPairedData();
        // A null container only triggers a warning; the method still returns true.
        if (pdc == null) {
          getNetwork().printWarningMessage(
              "Failed to create table data for Output Table GlobalVariable " + getName());
        }
        // For an output variable this re-stores the same container when it is non-null; for an
        // input variable it returns at once. Clearing the cache afterward makes the first getTable
        // build from the newly bound data.
        setTable(pdc);
        cachedTable = null;
        return true;

      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  protected String getComputeMsg() {
    // Calls getTable, so for an output variable building this message can also fill the cache.
    StringBuilder sb = new StringBuilder();
    sb.append(getType() + " Global Variable:" + getName());
    Object table = getTable();
    if (table != null) {
      sb.append(" Value:" + table.toString());
    }
    return sb.toString();
  }

  public void setSeasonalData(boolean seasonalData) {
    this._seasonalData = seasonalData;
  }

  public boolean isSeasonalData() {
    return _seasonalData;
  }

  public void setModifiedTime(long modifiedTime) {
    this._modifiedTime = modifiedTime;
  }

  public long getModifiedTime() {
    return _modifiedTime;
  }

  @Override
  public String getDescriptiveText() {
    // Uses the display name from TableType.toString, giving text such as "Output Report Global
    // Variable " followed by the variable name.
    return (isInput() ? "Input " : "Output ") + getTableType() + " Global Variable " + getName();
  }

  @Override
  public void outputReport(AlternativeInputReport report, Element element) {
    // Adds the table type and the DSS and seasonal flags as attributes, then one child element
    // each for independent and dependent variables.
    super.outputReport(report, element);
    element.setAttribute("TableType", getTableTypeAsString());
    element.setAttribute("IsDss", String.valueOf(isDSS()));
    element.setAttribute("SeasonalData", String.valueOf(isSeasonalData()));
    List<NameValuePair<String>> independentList = getIndependentList();
    Element independentVars = new Element("IndependentVariables");
    element.addContent(independentVars);

    // Attributes are numbered from 1: two independent entries give IndyVar1ParamName,
    // IndyVar1ParamType, IndyVar2ParamName and IndyVar2ParamType, taken from each pair's name and
    // value.
    for (int i = 0; i < independentList.size(); i++) {
      independentVars.setAttribute("IndyVar" + (i + 1) + "ParamName",
          (independentList.get(i)).getName());
      independentVars.setAttribute("IndyVar" + (i + 1) + "ParamType",
          independentList.get(i).getValue());
    }
    List<NameValuePair<String>> dependList = getDependentList();
    Element dependVars = new Element("DependentVariables");
    element.addContent(dependVars);

    for (int i = 0; i < dependList.size(); i++) {

      dependVars.setAttribute("DepVar" + (i + 1) + "ParamName",
          (dependList.get(i)).getName());
      dependVars.setAttribute("DepVar" + (i + 1) + "ParamType",
          dependList.get(i).getValue());

    }
  }

  @Scriptable
  public void setXValues(double[] xVals) {

    // Output only: the new x ordinates go to the bound container and the cache is cleared so the
    // next getTable wraps them again; without a container nothing changes.
    if (isInput()) {
      return;
    }

    if (super.globalVariableData instanceof AltTableGlobalData) {

      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();

      if (pdc != null) {
        pdc.setXOrdinates(xVals);
        cachedTable = null;
      }
    }
  }

  @Scriptable
  public void setYValues(double[][] yVals) {

    // Same rules as setXValues, applied to the y ordinate rows.
    if (isInput()) {
      return;
    }

    if (super.globalVariableData instanceof AltTableGlobalData) {

      AltTableGlobalData data = (AltTableGlobalData) super.globalVariableData;
      PairedDataContainer pdc = data.getPairedData();

      if (pdc != null) {
        pdc.setYOrdinates(yVals);
        cachedTable = null;
      }
    }
  }

  @Override
  public Object getFieldObject(Field field) {
    // Reads the field reflectively on this object and falls back to the superclass on
    // IllegalAccessException.
    try {
      return field.get(this);
    } catch (IllegalAccessException e) {
      return super.getFieldObject(field);
    }
  }

  @Override
  public boolean setFieldObject(Field field, Object object) {
    try {
      // Writes the field reflectively; an access failure or a value of the wrong type defers to
      // the superclass, whose result is returned.
      field.set(this, object);
      return true;
    } catch (IllegalAccessException | IllegalArgumentException e) {
      return super.setFieldObject(field, object);
    }

  }

  @Override
  public GlobalVariable cloneGlobalVariable() {
    // Delegates to clone, so the copy gets its own lists of cloned pairs.
    return clone();
  }
}
