/*
 * Describes humidity as a meteorological variable. Its nine units cover relative humidity in
 * percent, dew-point or wet-bulb temperature in Celsius or Fahrenheit, and four pressure units. It
 * has a fixed allowed range of 0 to 100. Constant, table, DSS time series and Excel sources are
 * built, each sharing the full unit list. A nested registration exposes the type to TypeResolver
 * by simple class name.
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

public class Humidity extends WQMetVariable{
	
	public Humidity(){
		super(MetVariableTypes.HUMIDITY.getName());
	}
	
	@Override
	@JsonIgnore
	public String[] getUnits(){
		// The list mixes three kinds of quantity: a percentage, dew-point or wet-bulb
		// temperatures, and pressures. The unit chosen therefore decides which quantity the number
		// stands for.
		return new String[]{"Relative Humidity, %","Dewpt T, deg C", "Dewpt T, deg F","Wetbulb T, deg C", "Wetbulb T, deg F","mm-hg","in-hg","mb","psi"};
	}
	
	@Override
	@JsonIgnore
	public double getMinAllowedVal(){
		// 0 to 100 is returned whichever of the nine units is selected, since neither bound looks
		// at a unit.
		return 0;
	}

	@Override
	@JsonIgnore
	public double getMaxAllowedVal(){
		return 100;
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
	public static class HumidityTypeResolverRegistration implements TypeResolver.TypeResolverRegistration{
		public Class getTypeClass() {
			return Humidity.class;
		}
		public String getTypeId() {
			return Humidity.class.getSimpleName();
		}
	}
}
