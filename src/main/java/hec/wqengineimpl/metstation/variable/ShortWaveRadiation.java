/*
 * Describes shortwave radiation as a meteorological variable. It has four units taken from the
 * ShortWaveRadiationUnits enum and an allowed range of 0 to 2000. Besides the constant, table, DSS
 * and Excel sources, it builds a latitude/longitude source and keeps it in a field. The latitude,
 * longitude and meridian setters then forward to that same object. Jackson type information and a
 * BaseRegistration subclass let the type be identified through TypeResolver.
 */
package hec.wqengineimpl.metstation.variable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.latlong.LatLongData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.metstation.MetVariableTypes;
import hec.wqenginecore.metstation.ShortWaveRadiationUnits;
import hec.wqengineimpl.metstation.WQMetVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rma.services.annotations.ServiceProvider;

/**
 * Jackson writes the type id as a property inside the JSON object and resolves it through
 * TypeResolver, which uses the Resolver registration below.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class ShortWaveRadiation extends WQMetVariable {

	/**
	 * Assigned only in createDataSources, so it stays null until that method runs. All three
	 * setters below read it.
	 */
	private LatLongData latLongData;
	
	@ServiceProvider(service=TypeResolver.TypeResolverRegistration.class)
	public static class Resolver extends TypeResolver.BaseRegistration{
		public Resolver(){
			super(ShortWaveRadiation.class);
		}
	}

	public ShortWaveRadiation(){
		super(MetVariableTypes.SHORTWAVE_RADIATION.getName());
	}

	@Override
	@JsonIgnore
	public String[] getUnits() {
		// Unit strings come from the enum's toString, with watts per square metre first, matching
		// getDefaultComputedUnits.
		return new String[]{ShortWaveRadiationUnits.WATTS_PER_M2.toString(),
							ShortWaveRadiationUnits.CAL_PER_CM2_PER_DAY.toString(),
							ShortWaveRadiationUnits.MJ_PER_M2_PER_DAY.toString(),
							ShortWaveRadiationUnits.LANGLEY_PER_MIN.toString()};
	}
	
	@JsonIgnore
	public static String getDefaultComputedUnits(){
		return ShortWaveRadiationUnits.WATTS_PER_M2.toString();
	}

	@Override
	public List<Data> getDataSources(){
		return super.getDataSources();
	}
	
	@Override
	@JsonIgnore
	public double getMinAllowedVal(){
		// 0 to 2000 is returned whichever of the four units is selected, because neither bound
		// consults a unit.
		return 0;
	}

	@Override
	@JsonIgnore
	public double getMaxAllowedVal(){
		return 2000;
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
		
		latLongData = new LatLongData();
		latLongData.setAvailableUnits(units);
		addDataSource(latLongData);
		return dataSourceSet;
	}
	
	/**
	 * Requires createDataSources to have run first, since latLongData is null until then.
	 */
	public void setLatitude(Double newValue){
		latLongData.setLatitude(newValue);
	}
	
	public void setLongitude(Double newValue){
		latLongData.setLongitude(newValue);		
	}
	
	/**
	 * Has the same precondition as setLatitude. The meridian is passed through as an Integer with
	 * no check here.
	 */
	public void setNearestMeridian(Integer newValue){
		latLongData.setNearestMeridian(newValue);
	}
	
}
