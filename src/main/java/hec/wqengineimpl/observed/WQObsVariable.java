/*
 * Abstract base for observed variables: each one keeps a list of data sources and the name of the
 * selected source, and Jackson writes a type id so the concrete subclass is restored. Subclasses
 * call addDataSources from their constructors, which appends a table, a DSS time-series, an Excel
 * and a constant source, each offered the subclass's current units. getDataSources refreshes the
 * table and DSS settings before it returns the live list, and getSelectedData searches that list
 * by name.
 */
package hec.wqengineimpl.observed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.observed.ObsVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public abstract class WQObsVariable implements ObsVariable
{
    
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {
        
        public Resolver()
        {
            super(WQObsVariable.class);
        }
        
    }
    
    @JsonProperty("datasource")
    protected List<Data> _dataSources = new ArrayList<>();
    @JsonProperty("selectedDataSourceName")
    private String _selectedDataSourceName = "";
    
    /**
     * <p>
     * Package-private no-args constructor.
     * Derived classes must provide a public no-args constructor and add their own data sources.
     * </p>
     */
    WQObsVariable()
    {
    }
    
    public void setSelectedDataSourceName(String selectedDataSourceName)
    {
        _selectedDataSourceName = selectedDataSourceName;
    }
    
    private void addDataSource(Data obj)
    {
        // A null source is rejected with a NullPointerException before anything is added.
        Objects.requireNonNull(obj, "Null Datasource being added.");
        
        _dataSources.add(obj);
    }
    
    public List<Data> getDataSources()
    {
        // On every call, table sources are reset to the current display name and DSS sources to
        // not having interpreted units, so these values follow the variable rather than whatever
        // was stored.
        for (Data data : _dataSources)
        {
            if (data instanceof TableData)
            {
                ((TableData) data).setVariableName(getDisplayName());
            }
            else if (data instanceof DssData)
            {
                ((DssData) data).setHasInterpretedUnits(false);
            }
        }
        return _dataSources;
    }
    
    public String getSelectedDataSourceName()
    {
        return _selectedDataSourceName;
    }
    
    @JsonIgnore
    public Data getSelectedData()
    {
        String name = getSelectedDataSourceName();

        // Matches names with Objects.equals; if no source matches, the result is null, and with
        // duplicate names the first in list order wins.
        hec.wqenginecore.dataSource.Data selectedData = getDataSources().stream()
                .filter(d -> Objects.equals(d.getName(), name)).findFirst().orElse(null);
        
        return selectedData;
    }
    
    protected void addDataSources()
    {
        // getUnits is the subclass override, called here during construction, so it sees only the
        // fields the subclass assigned before calling this method.
        String[] units = new String[]
        {
            getUnits()
        };
        
        // Appends without clearing, so a caller that rebuilds the sources must clear _dataSources
        // first, as setConstituentId does.
        TableData tableData = new TableData();
        tableData.setAvailableUnits(units);
        addDataSource(tableData);
        
        DssData tsData = new DssData(false);
        tsData.setAvailableUnits(units);
        addDataSource(tsData);
        
        ExcelData excelData = new ExcelData();
        excelData.setAvailableUnits(units);
        addDataSource(excelData);
        
        ConstantData constantData = new ConstantData();
        constantData.setAvailableUnits(units);
        addDataSource(constantData);
    }

}
