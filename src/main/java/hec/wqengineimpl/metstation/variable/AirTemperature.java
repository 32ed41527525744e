/*
 * Describes air temperature as a meteorological variable. It offers two temperature units and a
 * fixed allowed range of -140 to 140. It has four kinds of data source, constant, table, DSS time
 * series and Excel, and each one is given the same unit list. A nested registration class exposes
 * the type to TypeResolver under its simple class name, so it can be identified in JSON.
 */
package hec.wqengineimpl.metstation.variable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.metstation.MetVariableTypes;
import hec.wqengineimpl.metstation.WQMetVariable;

import java.util.ArrayList;
import java.util.Collection;

import rma.services.annotations.ServiceProvider;

public class AirTemperature extends WQMetVariable{
	
	public AirTemperature(){
		super(MetVariableTypes.AIR_TEMPERATURE.getName());
	}
	
	@Override
	@JsonIgnore
	public String[] getUnits(){
		return new String[]{"deg C","deg F"};
	}
	
	@Override
	@JsonIgnore
	public double getMinAllowedVal(){
		// The same bound holds whichever of the two units is selected, since no unit is consulted
		// here or in getMaxAllowedVal.
		return -140;
	}

	@Override
	@JsonIgnore
	public double getMaxAllowedVal(){
		return 140;
	}
	
	
	@Override
	protected Collection<Object> createDataSources() {
		Collection<Object> dataSourceSet = new ArrayList<Object>();
		String[] units = getUnits();
		
		ConstantData constantData = new ConstantData();
		constantData.setAvailableUnits(units);
		addDataSource(constantData);
		
		TableData tableData = new TableData();
		tableData.setAvailableUnits(units);
		addDataSource(tableData);
		
		DssData tsData = new DssData();
		tsData.setAvailableUnits(units);
		addDataSource(tsData);
		
		ExcelData excelData = new ExcelData();
		excelData.setAvailableUnits(units);
		addDataSource(excelData);
		
		return dataSourceSet;
	}
	
	@ServiceProvider(service=TypeResolver.TypeResolverRegistration.class)
	public static class AirTemperatureTypeResolverRegistration implements TypeResolver.TypeResolverRegistration{
		public Class getTypeClass() {
			return AirTemperature.class;
		}
		public String getTypeId() {
			return AirTemperature.class.getSimpleName();
		}
	}
}
