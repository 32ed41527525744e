/*
 * Holds one region's set of subdomain refs inside a parent WQRegionSet and keeps the parent's
 * default region in step: adding to a named region pulls the ref out of the default region, and
 * removing it hands the ref back. Every add, remove and clear reaches the default region through
 * _parent, so the parent must be set before these are called. Jackson writes id and parent through
 * the creator, links the parent as a back reference, and writes members through getElements as
 * WQSubDomainRef.
 */
package hec.wqengineimpl.region;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.Region;
import hec.wqenginecore.geometry.RegionRef;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqengineimpl.geometry.WQSubDomainRef;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQRegion implements Region{
    /**
     * Registers the class with TypeResolver so the type id written by JsonTypeInfo resolves back
     * to WQRegion.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQRegion.class);
        }
    }
    private final int _id;
    private String _name = "";
    private String _description;
    /**
     * Not written as a field; members go in and out of JSON through getElements and setElements,
     * and LinkedHashSet keeps insertion order.
     */
    @JsonIgnore
    protected Set<SubDomainRef> _subDomains = new LinkedHashSet<>();
    /**
     * Paired with the managed list in WQRegionSet, so Jackson leaves it out of output and fills it
     * from the enclosing set when reading.
     */
    @JsonBackReference
    protected WQRegionSet _parent;

    /**
     * Name stays "" and description null here until setters run.
     */
    @JsonCreator
    public WQRegion(@JsonProperty("id") int id, @JsonProperty("parent") WQRegionSet parent) {
        _id = id;
        _parent = parent;
    }

    public WQRegion(int id, WQRegionSet parent, String name, String description) {
        _id = id;
        _parent = parent;
        _name = name;
        _description = description;
    }

    public void setName(String name) {
        _name = name;
    }
    
    public void setParent(WQRegionSet set){
        _parent = set;
    }

    public void setDescription(String desc) {
        _description = desc;
    }

    @Override
    public int getId() {
        return _id;
    }

    @Override
    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    @JsonSerialize(contentAs = WQSubDomainRef.class)
    @JsonDeserialize(contentAs = WQSubDomainRef.class)
    @Override
    public Set<SubDomainRef> getElements() {
        // Read-only view of the live set, so it changes with later adds and removes; callers that
        // modify while iterating must copy first.
        return Collections.unmodifiableSet(_subDomains);
    }

    /**
     * Replaces members directly without touching the default region, unlike addAll.
     */
    public void setElements(Collection<? extends SubDomainRef> c) {
        _subDomains.clear();
        _subDomains.addAll(c);
    }

    /**
     * Taking the ref out of the default region first means adding ref A to region 3 while A sits
     * in the default leaves A only in region 3.
     */
    public void add(SubDomainRef domain) {
        WQRegion defaultRegion = _parent.getDefaultRegion();
        // The default region will automatically add replace anything it sees.
        if (defaultRegion != this) {
            defaultRegion.remove(domain);
        }
        _subDomains.add(domain);
    }

    public void remove(SubDomainRef domain) {

        // Only a ref this region holds is handed to the default region; an absent ref is ignored.
        if (_subDomains.contains(domain)) {
            _subDomains.remove(domain);
            WQRegion defaultRegion = _parent.getDefaultRegion();
            if (defaultRegion != this){
                defaultRegion.add(domain);
            }

        }
    }

    public void removeAll(Collection<? extends SubDomainRef> c) {
        // Keeps only refs held here, so with c = {A, B} and only A held, just A leaves and goes to
        // the default region.
        LinkedHashSet<? extends SubDomainRef> contains = new LinkedHashSet(c);
        contains.retainAll(_subDomains);
        _subDomains.removeAll(contains);
        WQRegion defaultRegion = _parent.getDefaultRegion();
        if (defaultRegion != this && !contains.isEmpty()) {
            defaultRegion.addAll(contains);
        }
    }

    public void addAll(Collection<? extends SubDomainRef> c) {
        WQRegion defaultRegion = _parent.getDefaultRegion();
        if(defaultRegion != this && !c.isEmpty()) {
            defaultRegion.removeAll(c);
        }
        _subDomains.addAll(c);
    }

    /**
     * Members are handed to the default region through the parent before the set is emptied, so
     * they stay assigned somewhere.
     */
    public void clear() {
        if (!_subDomains.isEmpty()) {
            _parent.addToDefault(_subDomains);
            _subDomains.clear();
        }
    }

    public boolean contains(SubDomainRef ref) {
        return _subDomains.contains(ref);
    }

    /**
     * The parent adds its geometry id to this region's id and name.
     */
    public RegionRef buildRef() {
        return _parent.buildRef(this);
    }

}
