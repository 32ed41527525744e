/*
 * Describes cloudiness as a meteorological variable measured as a single dimensionless fraction
 * from 0 to 1. The unit is held in a public constant, and a static accessor reads it, so other
 * code can use the default unit without an instance. It builds five data sources: constant, table,
 * DSS time series, Excel and observed data. Each source offers that one unit. A nested
 * registration exposes the type to TypeResolver by simple class name.
 */
package hec.wqengineimpl.metstation.variable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.obs.ObservedData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.metstation.MetVariableTypes;
import hec.wqengineimpl.metstation.WQMetVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rma.services.annotations.ServiceProvider;

public class Cloudiness extends WQMetVariable{
	/**
	 * UNITS is the only unit offered. getUnits and getDefaultUnits both return it, so changing it
	 * changes both.
	 */
	public static final String UNITS="Fraction, 0-1";
	public static final String C_PART="Cloud Cover";
	
	public Cloudiness(){
		super(MetVariableTypes.CLOUDINESS.getName());
	}
	
	@Override
	@JsonIgnore
	public String[] getUnits(){
		return new String[]{UNITS};
	}
	
	/**
	 * Static, so the default unit is reachable without creating a Cloudiness.
	 */
	public static String getDefaultUnits(){
		return UNITS;
	}
	@JsonIgnore
	public String getVariableType(){
		return MetVariableTypes.CLOUDINESS.getName();
	}
	
	@Override
	@JsonIgnore
	public double getMinAllowedVal(){
		// The 0 to 1 range matches the fraction unit, so 0 and 1 are both accepted as bounds.
		return 0;
	}

	@Override
	@JsonIgnore
	public double getMaxAllowedVal(){
		return 1;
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
		
		ObservedData observedData = new ObservedData();
		observedData.setAvailableUnits(units);
		addDataSource(observedData);
		
		return dataSourceSet;
	}
	
	@Override
	public List<Data> getDataSources(){
		List<Data> dataSources = super.getDataSources();
		for(Data dataSource : dataSources){
			if(dataSource instanceof ConstantData){}
		}
		return dataSources;
	}
	
	@ServiceProvider(service=TypeResolver.TypeResolverRegistration.class)
	public static class CloudinessTypeResolverRegistration implements TypeResolver.TypeResolverRegistration{
		public Class getTypeClass() {
			return Cloudiness.class;
		}
		public String getTypeId() {
			return Cloudiness.class.getSimpleName();
		}
	}
}
