/*
 * Holds a table of string dates paired with double values as a Data source, which Jackson writes
 * as "dates" and "values" arrays and TypeResolver maps under the id "TableData". setTimeSeries
 * sets both arrays together and keeps them the same length. isDefined needs both arrays filled,
 * while isEmpty looks only at values. copy goes through the copy constructor, which passes the
 * source's arrays to setTimeSeries, so the copy shares those array instances rather than cloning
 * them.
 */
package hec.wqenginecore.dataSource.table;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

public class TableData extends Data
{
    @JsonProperty("dates")
    String[] _dates = new String[0];
    @JsonProperty("values")
    double[] _values = new double[0];

    /**
     * Not serialized, so the copy constructor has to carry it over by hand.
     */
    @JsonIgnore
    String _variableName = "";

    public final static String TYPE = "TableData";
    public final static String NAME = "Table Data";

    public TableData()
    {
        super(TYPE, NAME);
    }

    public TableData(TableData tableData)
    {
        super(tableData);
        setVariableName(tableData.getVariableName());
        setDescription(tableData.getDescription());
        setAvailableUnits(tableData.getAvailableUnits());
        setTimeSeries(tableData.getDates(),tableData.getValues());
    }

    public String[] getDates()
    {
        return _dates;
    }

    public double[] getValues()
    {
        return _values;
    }

    @Override
    public boolean isDefined()
    {
        if(super.isDefined() ==false)
        {
            return false;
        }

        if(_dates == null || _dates.length == 0)
        {
            return false;
        }

        if(_values == null || _values.length == 0)
        {
            return false;
        }

        return true;
    }
    /**
     * Null arguments become empty arrays first, so passing null for both clears the series. A
     * mismatch such as 3 dates with 2 values throws before any assignment and leaves the old
     * arrays in place.
     */
    public void setTimeSeries(String[] dates, double[] values)
    {
        if(dates == null)
        {
            dates = new String[0];
        }

        if(values == null)
        {
            values = new double[0];
        }

        if(dates.length != values.length)
        {
            throw new RuntimeException("Invalid Table Data Time Series: arrays must be of equals size");
        }

        _dates = dates;
        _values = values;
    }

    @JsonIgnore
    public String getVariableName()
    {
        return _variableName;
    }

    public void setVariableName(String name)
    {
        _variableName = name;
    }

    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class TableDataTypeResolverRegistration implements TypeResolver.TypeResolverRegistration
    {
        @Override
        public Class getTypeClass() { return TableData.class; }

        @Override
        public String getTypeId() { return TableData.class.getSimpleName(); }
    }

    @Override
    @JsonIgnore
    public boolean isEmpty()
    {
        // A table that has dates but no values still counts as empty here.
        return _values == null || _values.length == 0;
    }

    @Override
    @JsonIgnore
    public TableData copy()
    {
        return new TableData(this);
    }
}
