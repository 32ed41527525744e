/*
 * Describes atmospheric pressure as a meteorological variable, with seven pressure units and a
 * fixed allowed range of 0.838 to 1.086. It builds the same constant, table, DSS and Excel sources
 * as the other variables, each offering the pressure units. It also adds an elevation source that
 * offers only feet or metres. A nested registration exposes the type to TypeResolver by simple
 * class name.
 */
package hec.wqengineimpl.metstation.variable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.elevation.ElevationData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.metstation.MetVariableTypes;
import hec.wqengineimpl.metstation.WQMetVariable;

import java.util.ArrayList;
import java.util.Collection;

import rma.services.annotations.ServiceProvider;

public class AtmosphericPressure extends WQMetVariable{
	
	public AtmosphericPressure(){
		super(MetVariableTypes.ATMOSPHERIC_PRESSURE.getName());
	}
	
	@Override
	@JsonIgnore
	public String[] getUnits(){
		// Every data source except the elevation one receives this list, so adding a unit here
		// extends all four at once.
		return new String[]{"atm","bar","kPa","mb","mm-hg","in-hg","psi"};
	}
	
	@Override
	@JsonIgnore
	public double getMinAllowedVal(){
		// The range 0.838 to 1.086 is returned whichever of the seven units is selected, because
		// no unit enters either bound.
		return 0.838;
	}

	@Override
	@JsonIgnore
	public double getMaxAllowedVal(){
		return 1.086;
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
		
		
		// Unlike the other sources, the elevation source takes length units, ft or m, rather than
		// the pressure list.
		ElevationData ed = new ElevationData();
		ed.setAvailableUnits(new String[]{"ft","m"});
		addDataSource(ed);
		
		return dataSourceSet;
	}
	
	@ServiceProvider(service=TypeResolver.TypeResolverRegistration.class)
	public static class AtmosphericPressureTypeResolverRegistration implements TypeResolver.TypeResolverRegistration{
		public Class getTypeClass() {
			return AtmosphericPressure.class;
		}
		public String getTypeId() {
			return AtmosphericPressure.class.getSimpleName();
		}
	}
}
