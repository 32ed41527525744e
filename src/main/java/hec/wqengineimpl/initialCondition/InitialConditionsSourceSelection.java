/*
 * Keeps named candidate sources in the order they were first added, together with the key of the
 * one currently chosen. It serializes as the selected key followed by the entries list, with a
 * type property handled by TypeResolver through the nested Resolver registration. Callers add
 * sources with put and choose one with setSelectedKey, and getSelected looks up whatever key is
 * set. putAndSelectIfInvalidSelection checks the current choice first and only installs and
 * selects a supplied default when that choice is missing or null.
 */
package hec.wqengineimpl.initialCondition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.jackson.Entry;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
@JsonPropertyOrder({"selectedKey", "entries"})
public class InitialConditionsSourceSelection<T> {

    // Registered as a TypeResolver.TypeResolverRegistration service provider that names this class
    // for the type id declared on it.
    @ServiceProvider(service= TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {
        public Resolver()
        {
            super(InitialConditionsSourceSelection.class);
        }
    }

    private String _selectedKey;

    public String getSelectedKey() {
        return _selectedKey;
    }
    
    public void setSelectedKey(String sourceName) {
        _selectedKey = sourceName;
    }

    @JsonIgnore
    private Map<String, T> _sources = new LinkedHashMap<>();

    @JsonIgnore
    public Collection<String> keySet() { return Collections.unmodifiableSet(_sources.keySet());}

    public void put(String sourceName, T source) {
        _sources.put(sourceName, source);
    }

    public T get(String sourceName) {
        return _sources.get(sourceName);
    }

    @JsonIgnore
    public T getSelected(){
        return _sources.get(_selectedKey);
    }

    public boolean containsKey(String sourceName){
        return _sources.containsKey(sourceName);
    }

    private boolean containsNonNullValueForKey(String sourceName){
        boolean retval = false;
        if(containsKey(sourceName)){
            retval = get(sourceName) != null;
        }
        return retval;
    }

    @JsonIgnore
    public boolean hasValidSelection(){
        String selectedKey = getSelectedKey();
        // A key that is present but mapped to null counts as an invalid selection, so containsKey
        // alone is not enough.
        return containsKey(selectedKey) && containsNonNullValueForKey(selectedKey);
    }

    public void setEntries(List<Entry<String, T>> entries) {
        Entry.setEntries(_sources, entries);
    }

    public List<Entry<String, T>> getEntries() {
        return Entry.fromMapEntries(_sources.entrySet());
    }

    // Example: if "a" is selected and mapped to null, the supplier runs, its value is stored under
    // supplierKey and that key is selected; if "a" holds a non-null value, the supplier is never
    // called.
    public T putAndSelectIfInvalidSelection(Supplier<? extends T> supplier, String supplierKey){
        if(!hasValidSelection()){
            put(supplierKey, supplier.get());
            setSelectedKey(supplierKey);
        }
        return getSelected();
    }
}
