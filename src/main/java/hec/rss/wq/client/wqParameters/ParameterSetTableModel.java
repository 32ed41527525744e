/*
 * Shows the parameters and parameter options of every library used by a constituent set as rows of
 * an editable Swing table. Each row has group, name and units columns, then a type/value/theta
 * triple for the base setting and one more triple for each region of the geometry. fillModel
 * builds the rows from the parameter set at the constituent set's index, reusing cached
 * TableParameter and TableParameterOption objects keyed by id, while buildHeaders lays out the
 * columns and ties each region to its first column. getValueAt and setValueAt decode a column by
 * taking it modulo three for type, value or theta and rounding it down to a multiple of three to
 * find the owning region. Edits land in the row objects, which callers read back through
 * getParameterForRow and getParameterOptionsRows.
 */
package hec.rss.wq.client.wqParameters;

import hec.rss.model.StateVariable;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.Region;
import hec.wqenginecore.RegionSet;
import hec.wqenginecore.SeasonalVariationData;
import hec.wqenginecore.StateVariableIdentifier;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.parameter.Parameter;
import hec.wqenginecore.parameter.ParameterOption;
import hec.wqenginecore.parameter.ParameterOptionSetting;
import hec.wqenginecore.parameter.ParameterSet;
import hec.wqenginecore.parameter.ParameterSetting;
import hec.wqenginecore.parameter.ParameterSettingValue;
import hec.wqenginecore.parameter.WQParameterTimeSeriesType;
import hec.wqenginecore.parameter.WQParameterType;
import hec.wqengineimpl.WQLibraryRegistryImpl;
import hec.wqengineimpl.libraries.BaseWQLibrary;
import hec.wqengineimpl.parameter.WQParameter;
import hec.wqengineimpl.parameter.WQParameterOption;
import hec.wqengineimpl.parameter.WQParameterSetting;
import hec.wqengineimpl.parameter.WQParameterSettingDSSValue;
import hec.wqengineimpl.parameter.WQParameterSettingDoubleValue;
import hec.wqengineimpl.parameter.WQParameterSettingSeasonalVariationValue;
import hec.wqengineimpl.parameter.WQParameterSettingStateVariableValue;
import hec.wqengineimpl.parameter.WQParameterSettingTimeSeriesValue;
import hec.wqengineimpl.parameter.WQParameterSettingValue;
import hec.wqengineimpl.region.WQDefaultRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.awt.EventQueue;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringEscapeUtils;

import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Table model for editing a water quality parameter set, with a type, value and theta
 * column for the base values and for each region.
 * */
public class ParameterSetTableModel extends AbstractRmaTableModel {

    /**
     * Every value group spans three columns, so from BASE_TYPE_COL on, column % 3 gives 0 for
     * type, 1 for value and 2 for theta; the base group is columns 3, 4 and 5 and the first region
     * group is 6, 7 and 8.
     */
    public static final int NUM_OF_VALUE_COLS = 3;
    /**
     * GROUP_COL and PARAMETER_COL double as the remainders 0 and 1 (type and value) in the column
     * arithmetic further down.
     */
    public static final int GROUP_COL = 0;
    public static final int PARAMETER_COL = 1;
    public static final int UNITS_COL = 2;
    /**
     * Same index as BASE_VALUE_COL; on an option row this cell holds the base option selection
     * rather than a number.
     */
    public static final int COMBO_COL = 4;

    /**
     * Positions inside one type/value/theta group, matching column % NUM_OF_VALUE_COLS.
     */
    public static final int TYPE_COL_INDEX      = 0;
    public static final int VALUE_COL_INDEX     = 1;
    public static final int THETA_COL_INDEX     = 2;
    public static final int BASE_TYPE_COL       = 3;
    public static final int BASE_VALUE_COL      = 4;
    public static final int BASE_THETA_COL      = 5;

    /**
     * getSet on this manager is indexed by the constituent set's index to pick the ParameterSet
     * that saved settings are read from.
     */
    private ParameterSetManager _paramSet;
    /**
     * Taken from the parameter set once, in the constructor; its region set drives both the column
     * layout and the size of each row's region arrays.
     */
    private WqGeometry _geometry;
    private ConstituentSetManager _constituentSet;

    /**
     * One entry per parameter or option, in sorted library-name order with each library's
     * parameters before its options; cleared and rebuilt by every fillModel.
     */
    private List<TableRow> _rows = new ArrayList<>();
    /**
     * Keyed by parameter id and kept across fillModel calls, so an id seen before keeps its edited
     * object instead of being reread from the set.
     */
    private Map<Integer, TableParameter> _parameters = new HashMap<>();
    /**
     * Same caching rule as _parameters, keyed by option id.
     */
    private Map<Integer, TableParameterOption> _parameterOptions = new HashMap<>();

    /**
     * Created lazily by getLibrary and reused for every later lookup.
     */
    private WQLibraryRegistryImpl _library;
    /**
     * Keys are the first (type) column of each region group, e.g. 6 for the first region given
     * columns and 9 for the second; only regions that buildHeaders gives columns appear.
     */
    private Map<Integer, Region> _col2RegionMap = new HashMap<>();
    /**
     * Used to find the parent window for the validation dialogs in isValidValue.
     */
    private RmaJTable _table;

    private static final Logger LOG = Logger.getLogger(ParameterSetEditor.class.getName());


    /**
     * @param parent table that shows this model
     * @param paramSet parameter sets to edit
     * @param constSet constituent set whose libraries supply the parameters
     * */
    public ParameterSetTableModel(RmaJTable parent, ParameterSetManager paramSet, ConstituentSetManager constSet) {
        super();
        _table = parent;
        _paramSet = paramSet;
        // A null manager leaves the geometry null, which gives no region columns, and fillModel
        // then returns an empty table.
        if (_paramSet != null) {
            _geometry = _paramSet.getGeometry();
        }

        // setConstituentSet already fills the rows once; buildHeaders then sets the columns and
        // the second fillModel rebuilds the rows, reusing the cached parameter objects.
        setConstituentSet(constSet);
        buildHeaders();
        fillModel();
    }
    public WqGeometry getGeometry() { return _geometry; }

    /**
     * Rebuilds the rows at once from the new set; the columns are not rebuilt, so the region
     * layout stays as the constructor made it.
     */
    public void setConstituentSet(ConstituentSetManager name) {
        _constituentSet = name;
        fillModel();

    }

    @Override
    public boolean isCellEditable(int row, int col) {

        // Rows past the end and the group, name and units columns are never editable.
        if (row >= _rows.size()) {
            return false;
        }
        if (col > UNITS_COL) {
            TableRow tableRow = _rows.get(row);
            TableParameterOption option = tableRow.getOption();
            // Option rows open only the base selection cell (COMBO_COL) and each region's value
            // cell; their type and theta cells stay closed, e.g. column 7 (7 % 3 = 1) is open,
            // column 8 is not.
            if (option != null) {
                if (col == COMBO_COL) {
                    return true;

                } else if (col > COMBO_COL) {
                    if ((col % NUM_OF_VALUE_COLS) == PARAMETER_COL) {
                        return true;
                    }

                }
                return false;
            }

            //Parameter
            Parameter parameter = tableRow.getParameter();
            // For a parameter row every cell past units is open except a theta cell (remainder 2)
            // whose parameter has the -9999.0 "no default theta" sentinel; e.g. column 5 or 8 is
            // then closed.
            int complexity = col % NUM_OF_VALUE_COLS;
            //has no default theta
            if (complexity == THETA_COL_INDEX &&
                    parameter != null && (parameter.getDefaultTheta().doubleValue() == -9999.0)) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void fillModel() {
        // Rows are rebuilt from scratch, but _parameters and _parameterOptions are kept, so
        // earlier edits survive a refill.
        _rows.clear();

        // With no constituent set or parameter set the table is left empty, and listeners are
        // still told so any shown rows disappear.
        if (_constituentSet == null || _paramSet == null) {
            fireTableDataChanged();
            return;
        }

        ConstituentSet modelConsts = _constituentSet.getSet();
        Collection<Constituent> allConstituents = modelConsts.getConstituentList();

        // numOfRegions counts every region in the set, including ones buildHeaders gives no
        // columns, so row arrays are indexed by position in the full region list.
        int numOfRegions = 0;
        if (_geometry != null) {
            RssWQGeometry geo = _geometry.getRssWqGeometry();
            if (geo != null) {
                RegionSet regionSet = geo.getRegionSet();
                if (regionSet != null) {
                    numOfRegions = regionSet.getRegions().size();
                }
            }
        }

        //First gather all the library names used by the constituents
        Set<String> allLibraryNames = new TreeSet<>();
        // The TreeSet drops repeated library names and sorts them, so each library is visited once
        // and rows come out in library-name order.
        for (Constituent c : allConstituents) {
            allLibraryNames.add(c.getLibraryName());
        }

        Iterator iter = allLibraryNames.iterator();
        // The ParameterSet at the same index as the constituent set supplies the saved base and
        // region settings.
        ParameterSet params = _paramSet.getSet(((JsonManager)_constituentSet).getIndex());
        while (iter.hasNext()) {
            String libName = (String)iter.next();
            BaseWQLibrary library = getLibrary(libName);
            // A library name the registry cannot resolve contributes no rows.
            if (library == null) {
                continue;
            }
            Set<Parameter> allParams = library.getParameters(modelConsts);
            if (allParams != null) {

                for (Parameter allParam : allParams) {
                    ParameterSetting paramSetting = params.getParameterSetting(allParam.getId());
                    // A parameter with no saved setting gets one built from its default value and
                    // default theta, so it still gets a row; this setting lives only in the row,
                    // the set is not changed.
                    if(paramSetting == null) {
                        paramSetting = new WQParameterSetting(allParam.getId());
                        WQParameterSettingValue paramSettingValue = new WQParameterSettingDoubleValue(allParam.getDefaultValue());
                        ((WQParameterSetting) paramSetting).setParameterValue(paramSettingValue);
                        ((WQParameterSetting) paramSetting).setTheta(allParam.getDefaultTheta());
                    }

                    // Only WQParameterSetting settings produce rows; any other setting type is
                    // skipped.
                    if (paramSetting instanceof WQParameterSetting) {
                        WQParameterSetting settingCopy = (WQParameterSetting) paramSetting;
                        TableParameter tableParam = _parameters.get(allParam.getId());
                        WQParameterSettingValue paramSettingValue = settingCopy.getParameterValue();
                        
                        // Saved value and theta are copied in only when the id is first cached; on
                        // a later fillModel the cached object with its edits is reused and the set
                        // is not read again for the base values.
                        if (tableParam == null) {
                            String groupName = library.getParameterGroupName(allParam.getGroupId());
                            tableParam = new TableParameter((WQParameter) allParam, groupName);
                            if (paramSettingValue != null){
                                tableParam.setSettingValue(paramSettingValue);
                            }
                            Double theta = paramSetting.getTheta();
                            if (theta != null) {
                                tableParam.setTheta(theta.doubleValue());
                            }
                            _parameters.put(allParam.getId(), tableParam);
                        }
                        // Each fill gives the row fresh region arrays sized to the full region
                        // count and then reads the region settings into them, so region values are
                        // reread every time.
                        TableRow row = new TableRow(tableParam);
                        row.initRegions(numOfRegions);
                        fillParameterRegionValues(row);
                        _rows.add(row);
                    }
                }
            }

            Set<ParameterOption> allParameterOptions = library.getParameterOptions(modelConsts);
            if (allParameterOptions != null) {
                for (ParameterOption paramOption : allParameterOptions) {
                    // As with parameters, the saved base selection is read only when the option id
                    // is first cached.
                    TableParameterOption tableOpt = _parameterOptions.get(paramOption.getId());
                    if (tableOpt == null) {
                        String groupName = library.getParameterGroupName(paramOption.getGroupId());
                        ParameterOptionSetting setting = params.getParameterOptionSetting(paramOption.getId());
                        tableOpt = new TableParameterOption((WQParameterOption)paramOption, groupName);
                        if (setting != null) {
                            // A saved option id is paired with its display name from the option's
                            // map; an id missing from the map gives a null name.
                            Integer selection = setting.getOption();
                            if (selection != null) {
                                Map<Integer, String> options = paramOption.getOptions();
                                String opt = options.get(selection);
                                ParamOptSelection paramOptSelection = new ParamOptSelection(selection, opt);
                                tableOpt.setSelection(paramOptSelection);
                            }
                        }
                        _parameterOptions.put(paramOption.getId(), tableOpt);
                    }
                    TableRow row = new TableRow(tableOpt);
                    // Region options live in a map keyed by region id that initRegions leaves
                    // alone, so the ones filled here survive the initRegions call right after.
                    fillParameterOptionRegionValues(row);
                    row.initRegions(numOfRegions);
                    _rows.add(row);
                }
            }
        }
        // One data-changed event covers all libraries once every row is built.
        fireTableDataChanged();
    }

    /**
     * Gives an option row one TableParameterOption per region, keyed by region id; each copy
     * starts at the option's default and then takes the region's saved selection, if any. With no
     * geometry or region set nothing is added and getValueAt shows those cells empty.
     */
    private void fillParameterOptionRegionValues(TableRow tableRow) {
        TableParameterOption option = tableRow.getOption();

        ParameterSet params = _paramSet.getSet(((JsonManager)_constituentSet).getIndex());
        RssWQGeometry geo = null;
        if (_geometry != null) {
            geo = _geometry.getRssWqGeometry();
        }
        WQRegionSet regionSet = null;
        if (geo != null) {
            regionSet = geo.getRegionSet();
        }
        if (regionSet != null) {
            List<Region> regions = (List) regionSet.getRegions();
            Iterator<Region> iter = regions.iterator();

            TableParameterOption tableOption = tableRow.getOption();

            while(iter.hasNext()) {
                Region region = iter.next();
                TableParameterOption regionOption = new TableParameterOption(tableOption, option.getGroupName());

                // Passing buildRef(region) asks the set for this region's setting rather than the
                // base one.
                ParameterOptionSetting setting = params.getParameterOptionSetting(option.getId(), regionSet.buildRef(region));
                if (setting != null) {
                    Integer selection = setting.getOption();
                    if (selection != null) {
                        Map<Integer, String> options = tableOption.getOptions();
                        String opt = options.get(selection);
                        ParamOptSelection paramOptSelection = new ParamOptSelection(selection, opt);
                        regionOption.setSelection(paramOptSelection);
                    }
                }
                tableRow.putRegionOption(region.getId(), regionOption);
            }
        }
    }


    /**
     * Copies each region's saved type, theta and value into the row by position in the region
     * list, counting every region whether or not it has columns; parts with no saved setting keep
     * the defaults initRegions set.
     */
    private void fillParameterRegionValues(TableRow tableRow) {
        TableParameter tableParam = tableRow.getParameter();

        ParameterSet params = _paramSet.getSet(((JsonManager)_constituentSet).getIndex());
        RssWQGeometry geo = null;
        if (_geometry != null) {
            geo = _geometry.getRssWqGeometry();
        }
        WQRegionSet regionSet = null;
        if (geo != null) {
            regionSet = geo.getRegionSet();
        }
        if (regionSet != null) {
            List<Region> regions = (List) regionSet.getRegions();
            Iterator<Region> iter = regions.iterator();

            int count = 0;
            while(iter.hasNext()) {
                Region region = iter.next();
                WQParameterSetting setting = (WQParameterSetting)params.getParameterSetting(tableParam.getId(), regionSet.buildRef(region));
                if (setting != null) {
                    WQParameterType paramType = setting.getType();
                    WQParameterSettingValue settingValue = setting.getParameterValue();
                    Double theta = setting.getTheta();
                    if (paramType != null) {
                        tableRow.setRegionType(count, paramType);
                    }
                    if (theta != null) {
                        tableRow.setRegionTheta(count, theta.doubleValue());
                    }
                    // putRegionValue files the value under its own type key, next to the defaults
                    // held for the other types.
                    if (settingValue != null) {
                        tableRow.putRegionValue(count, settingValue);
                    }
                }
                count++;
            }
        }

    }

    /**
     * Empties the table without clearing the id caches, so a later fillModel brings rows back with
     * their edited objects.
     */
    public void clearAll() {
        _rows.clear();
        fireTableDataChanged();
    }

    /**
     * The first call creates the registry and later calls reuse it; the looked-up library is cast
     * to BaseWQLibrary.
     */
    private BaseWQLibrary getLibrary(String name) {
        if (_library == null) {
            _library = new WQLibraryRegistryImpl();
        }
        return (BaseWQLibrary) _library.getLibrary(name);
    }

    /**
     * Returns base type, value, theta and option selections to their defaults; region columns are
     * not touched. Cell-update events are collected while rows change and posted afterwards
     * through EventQueue.invokeLater, one for each changed cell.
     */
    public void resetDefaults() {
        java.util.List<Runnable> runnables = new ArrayList<Runnable>();
        for (int i = 0; i < _rows.size(); i++) {
            TableRow row = _rows.get(i);
            TableParameter param = row.getParameter();
            final int rowIndex = i;
            if (param != null) {
                WQParameterType defaultType = param.getDefaultType();
            
                Double defaultTheta = param.getDefaultTheta();
                Double defaultValue = param.getDefaultValue();
                // A default theta of -9999.0 means the parameter has none, so theta is left as it
                // is.
                if (defaultTheta.doubleValue() != -9999.0 && defaultTheta.doubleValue() != param.getTheta()) {
                    param.setTheta(defaultTheta.doubleValue());
                    runnables.add(() -> fireTableCellUpdated(rowIndex, BASE_THETA_COL));
                }
                // A difference in value or type replaces the setting with a new double value
                // holding the default, so a Table or TimeSeries setting goes back to Value, and
                // both type and value cells are refreshed.
                if (param.getSettingValue().getValue() != defaultValue || param.getSettingValue().getType() != defaultType){
                    WQParameterSettingDoubleValue newValue = new WQParameterSettingDoubleValue();
                    newValue.setValue(defaultValue);
                    param.setSettingValue(newValue);
                    runnables.add(() -> fireTableCellUpdated(rowIndex, BASE_TYPE_COL));
                    runnables.add(() -> fireTableCellUpdated(rowIndex, BASE_VALUE_COL));
                }

            } else {
                TableParameterOption option = row.getOption();
                if (option != null) {
                    // The default option id and its display name form the reference selection; the
                    // type and value cells are refreshed only when the current selection differs.
                    int defaultOption = option.getDefaultOption();
                    Map<Integer, String> displayNames = option.getOptions();
                    String optionStr = displayNames.get(defaultOption);
                    ParamOptSelection defaultSelection = new ParamOptSelection(defaultOption, optionStr);
                    ParamOptSelection selection = option.getSelection();
                    if (!selection.equals(defaultSelection)) {
                        option.setSelection(defaultSelection);
                        runnables.add(() -> fireTableCellUpdated(rowIndex, BASE_TYPE_COL));
                        runnables.add(() -> fireTableCellUpdated(rowIndex, BASE_VALUE_COL));
                    }
                }
            }
        }
        // Events are queued only after every row has been reset, so each listener callback sees
        // the final state.
        for (int i = 0; i < runnables.size(); ++i) {
            EventQueue.invokeLater(runnables.get(i));
        }
    }

    /**
     * Fills the assembly name into the path pattern, e.g. "ABC" gives resources/WQDLL_ABC.param.
     */
    protected String getParamFile(String assemblyName) {
        MessageFormat format = new MessageFormat("resources/WQDLL_{0}.param");
        Object[] args = new Object[] { assemblyName };
        String paramFile = format.format(args);
        return paramFile;
    }

    @Override
    public int getRowCount() {
        return _rows.size();
    }

    /**
     * Out-of-range cells get no tip; with hasElementType set the group and name columns show ids,
     * and value columns show ranges for Value cells or the value's text for Table and TimeSeries
     * cells.
     */
    public String getToolTipText(boolean hasElementType, int row, int col) {
        if (row >= 0 && row < _rows.size()) {
            if (col < 0 || col >= getColumnCount()) {
                return null;
            }

            if (hasElementType && col < UNITS_COL) {
                TableRow tableRow = _rows.get(row);
                TableParameter param = tableRow.getParameter();
                if (param != null) {
                    return "Parameter="+param.getName()+" ID="+param.getId()+" GroupID="+param.getGroupId();
                }

                TableParameterOption option = tableRow.getOption();
                if (option != null) {
                    ParamOptSelection selection = option.getSelection();
                    return "Parameter Option="+option.getName()+" ID="+option.getId()+" GroupId="+
                            option.getGroupId()+" Selection ID="+selection.getOptionValue();
                }
            }

            if (col > UNITS_COL) {
                // isValueColumn keeps value cells (remainder 1), and getType reads their type from
                // the cell to the left.
                if (isValueColumn(col)) {
                    TableRow tableRow = _rows.get(row);
                    TableParameter param = tableRow.getParameter();
                    String toolTip = "";
                    if (param != null && WQParameterType.Value == getType(row, col)) {//Regular value
                        //Normal range
                        if ((param.getNormalMin() != null) && (param.getNormalMin() != -9999)) {
                            toolTip = "<html>Normal Range: "+
                                param.getNormalMin()+" to "+param.getNormalMax();
                        }

                        if ((param.getAbsMin() != null) && (param.getAbsMin() != -9999)) {
                            if (!toolTip.isEmpty()) {
                                toolTip += "<br>";
                            }
                            toolTip += "Absolute Range: "+
                                param.getAbsMin()+" to "+param.getAbsMax();
                        }
                        // When neither range is set, the method falls through to null.
                        if (!toolTip.isEmpty()) {
                            return toolTip;
                        }
                        
                    } else if ((WQParameterType.Table == getType(row, col)) || (WQParameterType.TimeSeries == getType(row, col))) {
                        Object value = getValueAt(row, col);
                        if (value != null) {
                            return value.toString();
                        }
                    } 

                }
            }
        }
        return null;
    }

    // The col passed into this method is a value column.  So the type
    // is found in the preceding column.
    WQParameterType getType(int row, int col) {
        // E.g. value column 7 reads its type from column 6, and base value column 4 from column 3.
        return (WQParameterType)getValueAt(row, col-1);
    }

    /**
     * True for columns 1, 4, 7, 10 and so on; callers use it only above UNITS_COL, where it means
     * a value cell.
     */
    boolean isValueColumn(int col) {
        if ((col % NUM_OF_VALUE_COLS) == PARAMETER_COL) {
            return true;
        }
        return false;
    }

    /**
     * Returns the row's TableParameter, or its TableParameterOption when it has no parameter, or
     * null for a row out of range.
     */
    public Object getParameterForRow(int row) {
        if (row < 0 || row >= _rows.size()) {
            return null;
        }
        TableRow tableRow = _rows.get(row);
        Object retval = tableRow.getParameter();
        if (retval == null) {
            retval = tableRow.getOption();
        }
        return retval;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Out-of-range rows and columns read as null rather than throwing.
        if (row < 0 || row >= _rows.size()) {
            return null;
        }

        if (column < 0 || column >= getColumnCount()) {
            return null;
        }

        TableRow tableRow = _rows.get(row);
        TableParameter param = tableRow.getParameter();
        switch (column) {
            case GROUP_COL:
                // Option rows have no parameter, so the fixed columns fall back to the option's
                // group and name, and units stay blank.
                if (param != null) {
                    return param.getGroupName();
                }
                return tableRow.getOption().getGroupName();
            case PARAMETER_COL:
                if (param != null) {
                    return param.getDescription();
                }
                return tableRow.getOption().getName();
            case UNITS_COL:
                if (param != null) {
                    String unitString = param.getUnits();
                    return StringEscapeUtils.unescapeJava(unitString);
                }
                return "";
            case BASE_TYPE_COL:
                if (param != null) {
                    return param.getCurrentType();
                }
                // Option rows report Value in the base type column.
                return WQParameterType.Value;
            case BASE_VALUE_COL:
                if (param != null) {
                    ParameterSettingValue<?> value = param.getSettingValue();
                    // Value settings that are null or invalid come back as null, so the cell shows
                    // empty.
                    return getParamValueInTable(value, param.getCurrentType());
                }
                if (tableRow.getOption() != null) {
                    TableParameterOption opt = tableRow.getOption();
                    return opt.getSelection();
                }
                return null;
            case BASE_THETA_COL:
                if (param == null) {
                    return null;
                }
                double theta = param.getTheta();
                // The -9999.0 sentinel is shown as an empty cell.
                if (theta == -9999.0) {
                    return null;
                }
                return Double.valueOf(theta);
            default:
                // Past the base columns, column % 3 picks type, value or theta of the region that
                // owns the column.
                if (column > BASE_VALUE_COL) {
                    //Options here
                    if (tableRow.getOption() != null) {
                        if ((column % NUM_OF_VALUE_COLS) == PARAMETER_COL) {
                            int colId = getRegionIdForCol(column);
                            TableParameterOption opt = tableRow.getRegionOption(colId);
                            if (opt != null) {
                                return opt.getSelection();
                            }

                        } else if ((column % NUM_OF_VALUE_COLS) == GROUP_COL) {
                            return tableRow.getRegionType(getRegionIdForCol(column));
                        }
                    } else {
                        //Parameter here
                        if (tableRow.getParameter() != null) {
                            int regionIndex = getRegionIndexForCol(column);
                            if ((column % NUM_OF_VALUE_COLS) == GROUP_COL) {
                                return tableRow.getRegionType(regionIndex);
                            } else if ((column % NUM_OF_VALUE_COLS) == PARAMETER_COL) {
                                return getValueForRegion(tableRow, regionIndex);
                            } else if ((column % NUM_OF_VALUE_COLS) == THETA_COL_INDEX) {
                                double rtheta = tableRow.getRegionTheta(regionIndex);
                                // Region thetas start as negative infinity from initRegions and
                                // appear only when RMAConst.isValidValue accepts them; otherwise
                                // the cell is empty.
                                if (RMAConst.isValidValue(rtheta)) {
                                    return Double.valueOf(rtheta);
                                }
                            } else {
                                throw new IllegalArgumentException("Invalid column index: " + column);
                            }

                        }
                    }
                }
        }
        return null;
    }

    /**
     * Reads the value the row holds for the region's current type and shapes it the same way as a
     * base value.
     */
    private Object getValueForRegion(TableRow tableRow, int index) {
        ParameterSettingValue<?> rValue = tableRow.getRegionValue(index);
        WQParameterType rType = tableRow.getRegionType(index);
        return getParamValueInTable(rValue, rType);
    }

    /**
     * For a Value setting, a null or invalid double reads as null so the cell is blank, while a
     * valid double falls through to the return; any other type gives whatever getValue returns. A
     * null setting also reads as null.
     */
    private Object getParamValueInTable(ParameterSettingValue<?> value, WQParameterType paramType) {
        Object retval = null;
        if (value != null){
            switch(paramType){
                case Value:
                    if (value.getValue() == null){
                        return retval;
                    }
                    if (!RMAConst.isValidValue(((Double)value.getValue()).doubleValue())){
                        return retval;
                    }
                }
            retval = value.getValue();
        }
        return retval;
    }

    private int getRegionIdForCol(int col) {
        // Rounds the column down to its group's type column, e.g. column 10 gives 9, the second
        // region group; a column with no mapped region gives -1.
        int basecol = (col / NUM_OF_VALUE_COLS) * NUM_OF_VALUE_COLS;
        Region region = _col2RegionMap.get(basecol);
        if (region != null) {
            return region.getId();
        }
        return -1;
    }

    /**
     * Maps any column of a region group to that region's position in the region set, the index
     * the rows keep region values under. Returns -1 when the column belongs to no region.
     */
    private int getRegionIndexForCol(int col) {
        Region region = _col2RegionMap.get((col / NUM_OF_VALUE_COLS) * NUM_OF_VALUE_COLS);
        if (region == null) {
            return -1;
        }
        // indexOf works on the full region list, so a region without columns before this one still
        // moves the index up by one.
        List<Region> regions = (List) _geometry.getRssWqGeometry().getRegionSet().getRegions();
        return regions.indexOf(region);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // The group, name and units columns cannot be written.
        if (column <= UNITS_COL) {
            return;
        }
        TableRow tableRow = _rows.get(row);
        // Option rows reach only this branch and the next, the cells isCellEditable opens for
        // them; the selection object replaces the old one as is.
        if (column == COMBO_COL && tableRow.getOption() != null) {
            if (value instanceof ParamOptSelection) {
                ParamOptSelection selection = (ParamOptSelection)value;
                tableRow.getOption().setSelection(selection);
            }
        } else if ((column > COMBO_COL) && ((column % NUM_OF_VALUE_COLS) == PARAMETER_COL) && tableRow.getOption() != null) {
            if (value instanceof ParamOptSelection) {
                ParamOptSelection selection = (ParamOptSelection)value;
                // Region options are keyed by region id, not by position.
                TableParameterOption option = tableRow.getRegionOption(getRegionIdForCol(column));
                option.setSelection(selection);
            }
        } else if (column == BASE_TYPE_COL) {
            TableParameter param = tableRow.getParameter();
            WQParameterType oldType = param.getCurrentType();
            WQParameterType newType = (WQParameterType) value;
            if (oldType != newType) {
                // Changing the base type throws away the old value and starts from the factory
                // default for the new type, e.g. switching to Table gives a new seasonal-variation
                // value.
                ParameterSettingValue<?> newValue = DefaultTypeValuesFactory.createDefaultValue(newType);
                param.setSettingValue(newValue);
            }
        } else if (column == BASE_VALUE_COL) {
            TableParameter param = tableRow.getParameter();
            WQParameterType type = param.getCurrentType();
            // Double edits are parsed and then checked by isValidValue, which shows a modal dialog
            // and leaves the old value when the check fails.
            if (type == WQParameterType.Value) {//Const double value
                double newVal = RMAIO.parseDouble(value);
                if (isValidValue(param, newVal)) {
                    WQParameterSettingDoubleValue settingValue = (WQParameterSettingDoubleValue) param.getSettingValue();
                    settingValue.setValue(newVal);
                }
            } else if ((type == WQParameterType.Table) && (value instanceof SeasonalVariationData)){//table
                SeasonalVariationData seasonalVariationData = (SeasonalVariationData) value;
                WQParameterSettingSeasonalVariationValue svValue = (WQParameterSettingSeasonalVariationValue) param.getSettingValue();
                svValue.setValue(seasonalVariationData);
            } else if (type == WQParameterType.TimeSeries){//time series
                WQParameterSettingTimeSeriesValue oldValue = (WQParameterSettingTimeSeriesValue)param.getSettingValue();
                if (oldValue != null){
                    // The setter lets updateTimeSeriesValue swap in a new setting when the
                    // time-series kind changes.
                    updateTimeSeriesValue(oldValue, value, t -> param.setSettingValue(t));
                }
            }
        } else if (column == BASE_THETA_COL) {
            TableParameter param = tableRow.getParameter();
            // Base theta is stored without any range check.
            param.setTheta(RMAIO.parseDouble(value));
        } else {
            // regionCol is the position in the region set of the region that owns this column.
            int regionCol = getRegionIndexForCol(column);
            if ((column % NUM_OF_VALUE_COLS) == GROUP_COL) {
                // Unlike the base type column, a region type change keeps the values of every type
                // in the row, so switching back shows the earlier value.
                changeRegionType(tableRow, regionCol, (WQParameterType)value);
                // The region branches are the ones in this method that mark the row modified.
                tableRow.setModified(true);
            } else if ((column % NUM_OF_VALUE_COLS) == THETA_COL_INDEX) {
                double newVal = RMAIO.parseDouble(value);
                tableRow.setRegionTheta(regionCol, newVal);
                tableRow.setModified(true);
            } else if ((column % NUM_OF_VALUE_COLS) == PARAMETER_COL) {
                setRegionValue(tableRow, regionCol, value);
                tableRow.setModified(true);
            }
        }
        fireTableCellUpdated(row, column);
    }

    /**
     * Changes only the region's type; the row keeps one value per type, so getRegionValue then
     * returns the value held for the new type.
     */
    private void changeRegionType(TableRow tableRow, int region, WQParameterType type) {
        WQParameterType oldType = tableRow.getRegionType(region);
        WQParameterType newType = type;
        if (oldType != newType) {
            tableRow.setRegionType(region, newType);
        }
    }

    /**
     * Writes into the value object held for the region's current type; with no such object the
     * edit is dropped, and unlike the base value no range check or dialog runs.
     */
    private void setRegionValue(TableRow tableRow, int region, Object value) {
        WQParameterType type = tableRow.getRegionType(region);
        if (type == WQParameterType.Value) {//Const double value
            double newVal = RMAIO.parseDouble(value);
            WQParameterSettingDoubleValue valueObj = (WQParameterSettingDoubleValue)tableRow.getRegionValue(region);
            if (valueObj != null) {
                valueObj.setValue(newVal);
            }
        } else if (type == WQParameterType.Table && value instanceof SeasonalVariationData){//table
            SeasonalVariationData seasonalVariationData = (SeasonalVariationData) value;
            WQParameterSettingSeasonalVariationValue valueObj = (WQParameterSettingSeasonalVariationValue)tableRow.getRegionValue(region);
            if (valueObj != null) {
                valueObj.setValue(seasonalVariationData);
            }
        } else if (type == WQParameterType.TimeSeries){//time series
            WQParameterSettingTimeSeriesValue oldValue = (WQParameterSettingTimeSeriesValue)tableRow.getRegionValue(region);
            if (oldValue != null){
                updateTimeSeriesValue(oldValue, value, t -> tableRow.putRegionValue(region, t));
            }
        }
    }

    /**
     * Handles DssData and StateVariable values: a setting of the same time-series kind is updated
     * in place, a different kind is replaced through setter with a new setting; any other value is
     * ignored.
     */
    private void updateTimeSeriesValue(WQParameterSettingTimeSeriesValue<?> settingValue, Object value, Consumer<WQParameterSettingTimeSeriesValue<?>> setter){
        WQParameterTimeSeriesType timeSeriesType = settingValue.getTimeSeriesType();
        if (value instanceof DssData){
            DssData timeSeries = (DssData) value;
            if (timeSeriesType != WQParameterTimeSeriesType.DSS) {
                WQParameterSettingDSSValue newSetting = new WQParameterSettingDSSValue();
                newSetting.setValue(timeSeries);
                setter.accept(newSetting);
            } else {
                ((WQParameterSettingDSSValue) settingValue).setValue(timeSeries);
            }
        } else if (value instanceof StateVariable){
            StateVariable stateVariable = (StateVariable) value;
            if (timeSeriesType == WQParameterTimeSeriesType.StateVariable){
                ((WQParameterSettingStateVariableValue) settingValue).setValue(new StateVariableIdentifier(stateVariable.getName(), stateVariable.getIndex()));
            } else {
                WQParameterSettingStateVariableValue newSetting = new WQParameterSettingStateVariableValue();
                // The identifier is built from the state variable's name and index.
                newSetting.setValue(new StateVariableIdentifier(stateVariable.getName(), stateVariable.getIndex()));
                setter.accept(newSetting);
            }
        }
    }
    /**
     * Undefined values pass without checks; otherwise the value must be non-negative and within
     * the absolute range, and each failure shows a modal information dialog parented to the
     * table's window.
     */
    private boolean isValidValue(TableParameter param, double newVal) {
        Double minVal = param.getAbsMin();
        Double maxVal = param.getAbsMax();
        boolean rval = true;
        Window parentWindow = SwingUtilities.windowForComponent(_table);
        if (RMAConst.isUndefinedValue(newVal)) {
            return true;
        }
        // Parameters with ids 1002 and 1005 are exempt from the non-negative rule.
        if ((newVal < 0) && ((param.getId() != 1002) && (param.getId() != 1005))) {
            JOptionPane.showMessageDialog(parentWindow, 
                WqI18n.create("Param.ParamSetPanel.Msg.ValueGreaterThanZero").format(param.getDescription()), 
                WqI18n.create("Param.ParamSetPanel.Msg.ValueGreaterThanZero.Title").getText(), 
                JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // A bound of -9999.0 means no bound on that side.
        if ((minVal != null) && (minVal.doubleValue() != -9999.0)) {
            if (newVal < minVal) {
                rval = false;
            }
        }
        if ((maxVal != null) && (maxVal.doubleValue() != -9999.0)) {
            if (newVal > maxVal) {
                rval = false;
            }
        }
        // E.g. absMin 0, absMax 10 and a new value of 12 set rval false, and the dialog names the
        // parameter with its range 0.0 to 10.0.
        if (!rval) {
            JOptionPane.showMessageDialog(parentWindow,
                WqI18n.create("Param.ParamSetPanel.Msg.InvalidValue").format(
                        new Object[] {param.getDescription(), minVal, maxVal}),
                WqI18n.create("Param.ParamSetPanel.Msg.InvalidValue.Title").getText(),
                JOptionPane.INFORMATION_MESSAGE);
        }
        return rval;
    }

    /**
     * Maps row index to the option of each option row; parameter rows are left out, so the keys
     * can have gaps.
     */
    public Map<Integer, ParameterOption> getParameterOptionsRows() {
        Map<Integer, ParameterOption> options = new HashMap<>();
        for (int i = 0; i < _rows.size(); i++) {
            TableRow row = _rows.get(i);
            if (row.getOption() != null) {
                options.put(Integer.valueOf(i), row.getOption());
            }

        }
        return options;
    }

    /**
     * Lays out six fixed headers, then a type/value/theta triple for each region that is a
     * WQDefaultRegion or has elements; other regions get no columns. E.g. with two such regions
     * the map becomes {6: first, 9: second} and there are twelve headers.
     */
    private void buildHeaders() {
        _col2RegionMap.clear();
        java.util.List<String> headerNames = new java.util.ArrayList<String>();
        headerNames.add(WqI18n.create("Param.ParamSetPanel.Header.Group").getText());
        headerNames.add(WqI18n.create("Param.ParamSetPanel.Header.Name").getText());
        headerNames.add(WqI18n.create("Param.ParamSetPanel.Header.Units").getText());
        
        headerNames.add(WqI18n.create("Param.ParamSetPanel.Header.Type").getText());
        headerNames.add(WqI18n.create("Param.ParamSetPanel.Header.Value").getText());
        headerNames.add(WqI18n.create("Param.ParamSetPanel.Header.Theta").getText());
        
        int colIndex = BASE_THETA_COL + 1;
        if (_geometry != null) {
            RssWQGeometry geo = _geometry.getRssWqGeometry();
            if (geo != null) {
                RegionSet regions = geo.getRegionSet();
                if (regions != null) {
                    Collection<Region> regionList = (List) regions.getRegions();
                    Iterator<Region> regionIter = regionList.iterator();
                    while (regionIter.hasNext()) {
                        Region region = regionIter.next();
                        if ((region instanceof WQDefaultRegion) ||
                        ((region.getElements() != null) && (!region.getElements().isEmpty()))) {
                            _col2RegionMap.put(colIndex, region);
                            headerNames.add(WqI18n.create("Param.ParamSetPanel.Header.Type").getText());
                            headerNames.add(WqI18n.create("Param.ParamSetPanel.Header.Value").getText());
                            headerNames.add(WqI18n.create("Param.ParamSetPanel.Header.Theta").getText());
                            colIndex += NUM_OF_VALUE_COLS;
                        }
                    }
                }
            }
        }
        m_columnNames = headerNames.toArray(new String[headerNames.size()]);
    }
    public ConstituentSetManager getConstituentSet() { return _constituentSet; }
}
