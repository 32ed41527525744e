/*
 * Defines a DSS-backed data source that adds an optional cloudiness DSS path and file name to the
 * base class's state. Jackson writes and reads it with a type-name property through the custom
 * resolver, and the nested registration class lets that resolver find it. Copies are made through
 * the copy constructor, which carries over the base state and both cloudiness strings.
 */
package hec.wqenginecore.dataSource.obs;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class ObservedData extends DssData {
    /**
     * Published as a service-provider registration, handing ObservedData.class to the base
     * registration for the resolver.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() { super(ObservedData.class);}
    }
    /**
     * Both cloudiness fields start as null and are omitted from JSON until set.
     */
    @JsonProperty(value="cloudinessDSSPath")
    private String _cloudinessDSSPath;
    @JsonProperty(value="cloudinessDSSFileName")
    private String _cloudinessDSSFileName;
    public static final String TYPE = "ObservedData";
    /**
     * NAME is the display label; TYPE is the type string passed to the base class.
     */
    public static final String NAME = "Compute from ObsSW and Lat-Long";
    public ObservedData() {
        super(TYPE, NAME);

    }
    /**
     * Base state is copied by super(data) first, then the two cloudiness strings are assigned.
     */
    public ObservedData(ObservedData data) {
        super(data);
        _cloudinessDSSPath = data._cloudinessDSSPath;
        _cloudinessDSSFileName = data._cloudinessDSSFileName;
    }
    /**
     * Builds the copy through the copy constructor, so the result keeps this subclass type and its
     * cloudiness fields.
     */
    @Override
    public ObservedData copy() {return new ObservedData(this);}

    public String getCloudinessDSSPath() {
        return _cloudinessDSSPath;
    }

    /**
     * Passing null is accepted and makes the field drop out of JSON output again.
     */
    public void setCloudinessDSSPath(String cloudinessDSSPath) {
        this._cloudinessDSSPath = cloudinessDSSPath;
    }

    public String getCloudinessDSSFileName() {
        return _cloudinessDSSFileName;
    }

    public void setCloudinessDSSFileName(String cloudinessDSSFileName) {
        this._cloudinessDSSFileName = cloudinessDSSFileName;
    }

}
