/*
 * Data subtype holding one elevation, written to JSON as "elevation", with negative infinity as
 * its unset default. A nested registration class lets TypeResolver map the id "ElevationData" to
 * this class. Copying runs the base copy constructor for the shared fields and then takes the
 * elevation, and isEmpty is not overridden, so it reports false even when no elevation is set.
 */
package hec.wqenginecore.dataSource.elevation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;
import rma.util.RMAConst;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ElevationData  extends Data {

	public static final String TYPE = "ElevationData";
	public static final String NAME = "Elevation";

	@ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
	public static class ElevationDataTypeResolverRegistration implements TypeResolver.TypeResolverRegistration {
		@Override
		public Class getTypeClass() {
			return ElevationData.class;
		}

		@Override
		public String getTypeId() {
			return ElevationData.class.getSimpleName();
		}
	}

	@JsonProperty("elevation")
	private double _elevation = Double.NEGATIVE_INFINITY;

	public ElevationData() {
		super(TYPE, NAME);
	}

	public ElevationData(ElevationData elevationData) {
		super(elevationData);
		_elevation = elevationData.getElevation();
	}

	@Override
	@JsonIgnore
	public boolean isDefined() {
		// Both units and an elevation accepted by RMAConst.isValidValue are required, so the unset
		// default does not count as defined.
		return  super.isDefined() && RMAConst.isValidValue(_elevation);
	}

	@JsonIgnore
	public double getElevation() {
		return _elevation;
	}

	public void setElevation(double elevation) {
		_elevation = elevation;
	}

	@Override
	@JsonIgnore
	public ElevationData copy() {
		return new ElevationData(this);
	}
}
