/*
 * Holds one station set's mapping from subdomain reference to met station id, in insertion order;
 * WQMetAssignmentSet stores one per set id. Setting a null station id removes the reference
 * instead of storing null. JSON goes through the entries list marked with JsonGetter and
 * JsonSetter, while the map and reference-set views are ignored.
 */
package hec.wqengineimpl.geometry;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.Entry;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQStationSetAssignments
{
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {
        public Resolver()
        {
            super(WQStationSetAssignments.class);
        }
    }

    /**
     * Keyed by WQSubDomainRef, so lookups depend on that class's equals and hashCode;
     * getMetStationId accepts any SubDomainRef but only finds keys equal to a stored one.
     */
    private Map<WQSubDomainRef, Integer> _assignments = new LinkedHashMap<>();

    /**
     * Copies the given entries; a null map throws NullPointerException from putAll.
     */
    public WQStationSetAssignments(Map<? extends WQSubDomainRef, Integer> associations)
    {
        _assignments.putAll(associations);
    }

    public WQStationSetAssignments()
    {
    }

    @JsonIgnore
    public Map<WQSubDomainRef, Integer> getMetStationMap()
    {
        // Returns the live map, so edits by the caller change these assignments.
        return _assignments;
    }

    public Integer getMetStationId(SubDomainRef ref)
    {
        return _assignments.get(ref);
    }

    public void setMetStationId(WQSubDomainRef ref, Integer stationId)
    {
        if (stationId == null)
        {
            _assignments.remove(ref);
        }
        else
        {
            _assignments.put(ref, stationId);
        }
    }

    @JsonIgnore
    public Set<WQSubDomainRef> getSubDomainRefs()
    {
        // Read-only view that still reflects later changes to the assignments.
        return Collections.unmodifiableSet(_assignments.keySet());
    }

    @JsonGetter
    public List<Entry<WQSubDomainRef, Integer>> getEntries()
    {
        return Entry.fromMapEntries(_assignments.entrySet());
    }

    @JsonSetter
    public void setEntries(List<Entry<WQSubDomainRef, Integer>> entries)
    {
        Entry.setEntries(_assignments, entries);
    }

}
