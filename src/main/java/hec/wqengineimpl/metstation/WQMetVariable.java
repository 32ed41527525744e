package hec.wqengineimpl.metstation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.elevation.ElevationData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.metstation.MetVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Class representing a meteorological variable and its available data sources
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
@JsonIgnoreProperties(value="datasource")
public abstract class WQMetVariable implements MetVariable {
    @JsonIgnore
    private final String type;

    @JsonProperty("dataSources")
    private List<Data> dataSources = new ArrayList<>();

    @JsonProperty("selectedDataSourceName")
    private String _selectedDataSourceName;

    /**
     * Copy of data sources for editing menu, is only used before applying changes
     */
    @JsonIgnore
    private List<Data> _dataSourcesCopy;

    /**
     * Constructor which creates data sources for the variable
     */
    protected WQMetVariable(String type){
        // The field initializer has already created the empty dataSources list before this body
        // runs, so createDataSources can add to it. Because this runs in the base constructor, a
        // subclass's getUnits is called before that subclass's own fields are set.
        this.type = type;
        _selectedDataSourceName = "";
        createDataSources();
    }

    /**
     *
     * @return abbreviation name of the variable type
     */
    @Override
    public String getType() {
        return type;
    }

    /**
     * Returns the name of the current selected data source.
     *
     * @return current selected data source name
     */
    @Override
    public String getSelectedDataSourceName() {
        return _selectedDataSourceName;
    }

    /**
     * @deprecated use setSelectedDataSourceName
     */
    @Deprecated
    public void setSelectedDataSourcename(String name) {
        setSelectedDataSourceName(name);
    }
    /**
     * Sets the selected data source by name.
     * @param name name of the data source
     */
    public void setSelectedDataSourceName(String name) {
        _selectedDataSourceName = name;
    }

    /**
     * Returns the data source on a variable which matches the name.
     * @return data source.
     */
    @Override
    @JsonIgnore
    public Data getSelectedData(){
        String name = getSelectedDataSourceName();
        // Returns null when no source has the selected name, which includes the default "". If
        // names repeat, the first match in list order wins.
        return getDataSources().stream().filter(d->Objects.equals(d.getName(), name)).findFirst().orElse(null);
    }

    /**
     *
     * @return List of available units
     */
    @JsonIgnore
    public abstract String[] getUnits();

    /**
     * Used to populate and add available data sources
     **/
    protected Collection<Object> createDataSources(){
        Collection<Object> dataSourceSet = new ArrayList<>();
        // Every source gets the same list of available units from the subclass.
        String[] units = getUnits();
        // table data
        TableData tableData = new TableData();
        tableData.setAvailableUnits(units);
        addDataSource(tableData);

        DssData tsData = new DssData();
        tsData.setAvailableUnits(units);
        addDataSource(tsData);

        ExcelData excelData = new ExcelData();
        excelData.setAvailableUnits(units);
        addDataSource(excelData);

        // constant data
        ConstantData constantData = new ConstantData();
        constantData.setAvailableUnits(units);
        addDataSource(constantData);

        // elevation data
        ElevationData ed = new ElevationData();
        ed.setAvailableUnits(units);
        addDataSource(ed);



        return dataSourceSet;
    }

    /**
     * Adds a data source to the variable
     */
    protected void addDataSource(Data obj) {
        Objects.requireNonNull(obj, "Null Datasource being added.");
        dataSources.add(obj);
    }

    /**
     *
     * @return list of data sources of the variable, with table data named after the variable type
     *
     */
    @Override
    public List<Data> getDataSources(){
        // Table data is renamed after the variable type on every read. That includes reads through
        // getSelectedData and getDataSourcesCopy, so copies carry the name too.
        for (Data data: dataSources) {
            if (data instanceof TableData) {
                ((TableData)data).setVariableName(getType());
            }
        }
        return dataSources;
    }

    /**
     * get copy of data sources
     */
    @JsonIgnore
    public List<Data> getDataSourcesCopy() {
        // The copy is made once and then reused. Repeated calls return the same edited copies
        // until applyDataSourcesChanges or clearCopy resets it.
        if (_dataSourcesCopy == null) {
            _dataSourcesCopy = new ArrayList<>();
            for (Data data: getDataSources()) {
                // Each source is copied through Data.copy, so edits made to the copy stay out of
                // the live list until they are applied.
                _dataSourcesCopy.add(data.copy());
            }
        }
        return _dataSourcesCopy;
    }

    /**
     * Always returns null.
     */
    protected <T> T lookup(Class<T> clazz){
        return null;
    }
    
    

    //Set data sources according to copy data sources
    @JsonIgnore
    public void applyDataSourcesChanges() {
        if (_dataSourcesCopy != null) {     // _dataSourcesCopy can be null if user does not open editing menu and hit apply
            dataSources.clear();            // remove current data sources
            dataSources.addAll(getDataSourcesCopy());
            // Resetting the copy means the next edit starts from a fresh copy of the applied
            // sources.
            _dataSourcesCopy = null;
        }
    }

    /**
     * Clear the data source copy
     */
    public void clearCopy(){
        _dataSourcesCopy = null;
    }
}
