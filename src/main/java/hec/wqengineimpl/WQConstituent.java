/*
 * Describes one water-quality constituent: an integer id, short name, display name, unit, library
 * name, reference value and three transport flags (advected, injected, evaporated). Jackson writes
 * it with a name-based type id stored as a property, and TypeResolver resolves that id through the
 * registration the nested Resolver supplies. Identity is id, name and library name only. Sets and
 * maps keyed by constituents, such as those the library registry builds, therefore treat two
 * instances that differ only in display name, unit, reference value or flags as one.
 */
package hec.wqengineimpl;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.Objects;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQConstituent implements Constituent {

    /**
     * Declared as a service provider of TypeResolver.TypeResolverRegistration; its constructor
     * passes this class to the base registration so the type id written in JSON maps back to
     * WQConstituent.
     */
    @ServiceProvider(service=TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() { super(WQConstituent.class); }
    }

    //required
    private int _id = Integer.MIN_VALUE;
    private String _name = "";

    public WQConstituent() {   }

    public void setId(int id)
    {
        _id = id;
    }
    public void setName(String name)
    {
        _name = name;
    }
    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }
    public void setUnit(String unit)
    {
        _unit = unit;
    }
    public void setLibraryName(String libraryName)
    {
        _libraryName = libraryName;
    }
    public void setReferenceValue(Double referenceValue)
    {
        _referenceValue = referenceValue;
    }

    //optional
    private String _displayName = "";
    private String _unit = "";
    private String _libraryName = "";
    /**
     * Negative infinity is the default reference value, and the five-argument constructor passes
     * the same value on.
     */
    private Double _referenceValue = Double.NEGATIVE_INFINITY;

    /**
     * No constructor takes the flags: a new constituent is advected and injected but not
     * evaporated until the setters change it.
     */
    private Boolean _isAdvected = true;
    private Boolean _isInjected = true;
    private Boolean _isEvaporated = false;

    public WQConstituent(int id, String shortName, String displayName, String unit, String lib)
    {
        this(id, shortName, displayName, unit, lib, Double.NEGATIVE_INFINITY);
    }

    public WQConstituent(int id, String shortName, String displayName, String unit, String lib, Double ref)
    {
        _id = id;
        _name = shortName;
        _displayName = displayName;
        _unit = unit;
        _libraryName = lib;
        _referenceValue = ref;
    }

    @Override
    public int getId()
    {
        return _id;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public String getDisplayName()
    {
        return _displayName;
    }

    @Override
    public String getUnit()
    {
        return _unit;
    }

    @Override
    public String getLibraryName()
    {
        return _libraryName;
    }

    public Double getReferenceValue()
    {
        return _referenceValue;
    }


    @Override
    public Boolean getIsAdvected() {
        return _isAdvected;
    }

    public void setIsAdvected(Boolean isAdvected) {
        _isAdvected = isAdvected;
    }

    public Boolean getIsInjected() {
        return _isInjected;
    }

    public void setIsInjected(Boolean isInjected) {
        _isInjected = isInjected;
    }

    public Boolean getIsEvaporated() {
        return _isEvaporated;
    }

    public void setIsEvaporated(Boolean isEvaporated) {
        _isEvaporated = isEvaporated;
    }

    /**
     * Display name, unit, reference value and the three flags are left out, matching hashCode; two
     * constituents with id 3, name "DO" and the same library name are equal whatever their display
     * names.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WQConstituent that = (WQConstituent) o;
        return _id == that._id &&
                Objects.equals(_name, that._name) &&
                Objects.equals(_libraryName, that._libraryName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_id, _name, _libraryName);
    }

    /**
     * The constructor copies the six descriptive fields, and the flags are set afterwards because
     * no constructor takes them; the result equals this object.
     */
    public Constituent copy()
    {
        WQConstituent copy = new WQConstituent(_id, _name, _displayName, _unit, _libraryName, _referenceValue);
        copy.setIsAdvected(getIsAdvected());
        copy.setIsInjected(getIsInjected());
        copy.setIsEvaporated(getIsEvaporated());
        return copy;
    }

    /**
     * Returns the display name, which is empty unless a constructor or setDisplayName supplied
     * one.
     */
    @Override
    public String toString() {
        return _displayName;
    }
}
