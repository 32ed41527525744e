/*
 * Maps each met station set id to a WQStationSetAssignments, which maps subdomain references to
 * met station ids, so a lookup goes by set id and then by reference. The LinkedHashMap keeps sets
 * in insertion order for getEntries and the id views. JSON goes through getEntries and setEntries
 * as a list of Entry pairs.
 */
package hec.wqengineimpl.geometry;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.geometry.MetAssignmentSet;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.Entry;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQMetAssignmentSet implements MetAssignmentSet
{
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {

        public Resolver()
        {
            super(WQMetAssignmentSet.class);
        }
    }

    private Map<Integer, WQStationSetAssignments> _mappings = new LinkedHashMap<>();

    /**
     * Returns null both when the set id is unknown and when the reference has no station in that
     * set.
     */
    public Integer getMetStationId(int stationSetId, SubDomainRef ref)
    {
        Integer retval = null;
        WQStationSetAssignments assignments = _mappings.get(stationSetId);
        if (assignments != null)
        {
            retval = assignments.getMetStationId(ref);
        }
        return retval;
    }

    /**
     * A null reference is ignored. The set is created on demand, and a null station id removes the
     * reference but leaves the set, possibly empty, in the map.
     */
    public void setMetStationId(int stationSetId, WQSubDomainRef ref, Integer id)
    {
        if (ref != null)
        {
            WQStationSetAssignments assignments = _mappings.computeIfAbsent(stationSetId, (v) -> new WQStationSetAssignments());
            assignments.setMetStationId(ref, id);
        }
    }

    /**
     * Unlike getMetStationId, an unknown set id gets an empty set created and stored, so calling
     * this adds the id to getMetStationSetIds. The returned map is the set's own map, so edits go
     * straight into it.
     */
    public Map<WQSubDomainRef, Integer> getMetStationMap(int stationSetId)
    {
        WQStationSetAssignments assignments = _mappings.computeIfAbsent(stationSetId, (v) -> new WQStationSetAssignments());
        return assignments.getMetStationMap();
    }

    /**
     * A null or empty map drops the whole set; otherwise the set is replaced by a new one built
     * from a copy of the entries.
     */
    public void setMetStationMap(int stationSetId, Map<WQSubDomainRef, Integer> associations)
    {
        if (associations == null || associations.isEmpty())
        {
            _mappings.remove(stationSetId);
        }
        else
        {
            _mappings.put(stationSetId, new WQStationSetAssignments(associations));
        }
    }

    /**
     * Read-only view; getStationSetIds below returns the key set itself, where removals change the
     * mappings.
     */
    @JsonIgnore
    public Set<Integer> getMetStationSetIds()
    {
        return Collections.unmodifiableSet(_mappings.keySet());
    }

    public void setEntries(List<Entry<Integer, WQStationSetAssignments>> entries)
    {
        Entry.setEntries(_mappings, entries);
    }

    public List<Entry<Integer, WQStationSetAssignments>> getEntries()
    {
        return Entry.fromMapEntries(_mappings.entrySet());
    }

    /**
     * Returns an empty, unmodifiable set when the set id is unknown.
     */
    public Set<WQSubDomainRef> getSubDomainRefs(int stationSetId)
    {
        Set<WQSubDomainRef> retval = Collections.emptySet();
        WQStationSetAssignments assignments = _mappings.get(stationSetId);
        if (assignments != null)
        {
            retval = assignments.getSubDomainRefs();
        }
        return retval;
    }

    /**
     * Union across all sets in set order; a reference assigned in several sets appears once, where
     * first seen.
     */
    @JsonIgnore
    public Set<WQSubDomainRef> getSubDomainRefs()
    {
        Set<WQSubDomainRef> retval = new LinkedHashSet<>();
        for (Integer stationSetId : _mappings.keySet())
        {
            retval.addAll(getSubDomainRefs(stationSetId));
        }
        return retval;
    }

    @JsonIgnore
    public Set<Integer> getStationSetIds()
    {
        return _mappings.keySet();
    }
}
