/*
 * Holds a constituent id and an optional override value for an initial condition, serialized with
 * a type property through the nested Resolver registration.
 */
package hec.wqengineimpl.initialCondition;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.InitialCondition;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQInitialCondition implements InitialCondition {

    @ServiceProvider(service= TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {
        public Resolver()
        {
            super(WQInitialCondition.class);
        }
    }

    private int _constituentId;
    /**
     * Null means no override; PairedDepth.addCondition treats a null override as removing the
     * depth, while PairedDepth.getConditions always sets a number here.
     */
    private Double _override;

    /**
     * Jackson builds instances through this constructor from constituentId, then sets override
     * through setOverride, so override stays null when that property is absent.
     */
    @JsonCreator
    public WQInitialCondition(@JsonProperty("constituentId") int constituentId){
        _constituentId = constituentId;
    }

    @Override
    public int getConstituentId(){
        return _constituentId;
    }

    @Override
    public Double getOverride(){
        return _override;
    }

    public void setConstituentId(int constituentId){
        _constituentId = constituentId;
    }

    public void setOverride(Double override) {
        _override = override;
    }
}
