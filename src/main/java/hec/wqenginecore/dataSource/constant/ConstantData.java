/*
 * Data subtype holding one constant number, written to JSON as "value", with negative infinity
 * marking a value that was never set. Defined requires both units and a value accepted by
 * RMAConst.isValidValue, and empty means unset or rejected. The copy constructor copies the base
 * fields first and then sets the value, units and compute type again.
 */
package hec.wqenginecore.dataSource.constant;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;
import rma.util.RMAConst;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConstantData extends Data {

	public static final String TYPE = "ConstantData";
	public static final String NAME = "Constant Value";

	@JsonProperty("value")
	private double _constantValue = Double.NEGATIVE_INFINITY;

	@ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
	public static class ConstantDataTypeResolverRegistration implements TypeResolver.TypeResolverRegistration {
		@Override
		public Class getTypeClass() {
			return ConstantData.class;
		}

		@Override
		public String getTypeId() {
			return ConstantData.class.getSimpleName();
		}
	}

	public ConstantData() {
		super(TYPE, NAME);
	}

	public ConstantData(ConstantData constantData) {
		super(constantData);
		setConstantValue(constantData.getConstantValue());
		setAvailableUnits(constantData.getAvailableUnits());
		setUnits(constantData.getUnits());
		// Stores this instance's own getCompType() result, which was already copied from the
		// source in the base constructor.
		setCompType(getCompType());
	}

	@JsonIgnore
	public double getConstantValue() {
		return _constantValue;
	}

	public void setConstantValue(double constantValue) {
		_constantValue = constantValue;
	}

	@Override
	@JsonIgnore
	public boolean isDefined() {
		return  super.isDefined() && RMAConst.isValidValue(_constantValue);
	}

	@Override
	@JsonIgnore
	public boolean isEmpty() {
		// Empty when the value is still the negative-infinity default, and also whenever
		// RMAConst.isValidValue rejects it.
		return  getConstantValue() == Double.NEGATIVE_INFINITY || !RMAConst.isValidValue(getConstantValue());
	}

	@Override
	@JsonIgnore
	public ConstantData copy() {
		return new ConstantData(this);
	}
}
