/*
 * Holds one initial condition for a constituent in a subdomain, either as a single value or as
 * paired elevation and value arrays. Its type name is registered with TypeResolver so that Jackson
 * can write and restore it polymorphically.
 */
package hec.wqengineimpl.initialCondition;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.SimpleInitialCondition;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQSimpleInitialCondition implements SimpleInitialCondition {
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQSimpleInitialCondition.class);
        }
    }

    private int _constituentId;
    private int _subdomainId;
    /**
     * Paired by index with _elevValues; nothing here checks that the two arrays have equal length.
     */
    private double[] _elevs;
    private double[] _elevValues;
    /**
     * Defaults to 0.0 until set.
     */
    private double _value;

    /**
     * Only the two ids are set here; both arrays stay null and the value stays 0.0 until their
     * setters run.
     */
    @JsonCreator
    public WQSimpleInitialCondition(int constituentId, int subdomainId) {
        _constituentId = constituentId;
        _subdomainId = subdomainId;
    }

    public int getConstituentId() {
        return _constituentId;
    }

    public void setConstituentId(int constituentId) {
        _constituentId = constituentId;
    }

    public int getSubdomainId() {
        return _subdomainId;
    }

    public void setSubdomainId(int subdomainId) {
        _subdomainId = subdomainId;
    }

    public double[] getElevs() {
        return _elevs;
    }

    /**
     * Stores the caller's array reference, so later edits to that array show through this object.
     */
    public void setElevs(double[] elevs) {
        this._elevs = elevs;
    }

    public double[] getElevValues() {
        return _elevValues;
    }

    public void setElevValues(double[] elevValues) {
        this._elevValues = elevValues;
    }

    public double getValue() {
        return _value;
    }

    public void setValue(double value) {
        this._value = value;
    }
}
