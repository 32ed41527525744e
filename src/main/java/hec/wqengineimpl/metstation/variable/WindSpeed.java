/*
 * Describes wind speed as a meteorological variable. It has five speed units and a fixed allowed
 * range of 0 to 120. It builds the constant, table, DSS time series and Excel data sources, each
 * offering the same unit list. A nested registration exposes the type to TypeResolver under its
 * simple class name.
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

public class WindSpeed extends WQMetVariable{
	
	public WindSpeed(){
		super(MetVariableTypes.WIND_SPEED.getName());
	}
	
	@Override
	@JsonIgnore
	public String[] getUnits(){
		// @JsonIgnore keeps units out of JSON, and a new array is built on each call.
		return new String[]{"m/s","ft/s","mph","kph","knots"};
	}
	
	@Override
	@JsonIgnore
	public double getMinAllowedVal(){
		// 0 to 120 is returned whichever of the five units is selected, since neither bound takes
		// a unit into account.
		return 0;
	}

	@Override
	@JsonIgnore
	public double getMaxAllowedVal(){
		return 120;
	}
	
	
	@Override
	protected Collection<Object> createDataSources() {
		Collection<Object> dataSourceSet = new ArrayList<>();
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
	public static class WindSpeedTypeResolverRegistration implements TypeResolver.TypeResolverRegistration{
		public Class getTypeClass() {
			return WindSpeed.class;
		}
		public String getTypeId() {
			return WindSpeed.class.getSimpleName();
		}
	}
}
