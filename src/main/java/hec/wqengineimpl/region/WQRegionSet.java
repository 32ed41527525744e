/*
 * Manages a geometry's regions: one fixed default region with id 0 plus named regions with ids
 * from 1 up, where subdomains not held by a named region belong to the default. Regions call back
 * through their parent to reach the default region, and this set routes moves, deletions and
 * removals through those region methods. getRegions lists the default first; setRegions splits an
 * id-0 entry back out and copies its members into the existing default instead of replacing it.
 * Jackson keeps named regions as a managed list and the default region is not written through
 * getDefaultRegion.
 */
package hec.wqengineimpl.region;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.Region;
import hec.wqenginecore.RegionSet;
import hec.wqenginecore.geometry.RegionRef;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqengineimpl.geometry.WQRegionRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQRegionSet implements RegionSet {
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQRegionSet.class);
        }
    }
    /**
     * Matches the id WQDefaultRegion passes to its super constructor, which is how setRegions and
     * getRegion(int) find it.
     */
    public static final int DEFAULT_ID = 0;
    /**
     * Made once in the constructor; setDefaultRegion copies members into it rather than swapping
     * it.
     */
    private final WQRegion _defaultRegion;
    /**
     * Carried into every RegionRef from buildRef.
     */
    private int _geometryId; 
    /**
     * Named regions only; the default region is held separately.
     */
    @JsonManagedReference
    private List<WQRegion> _regions = new ArrayList<>();

    public WQRegionSet() {
        // Passes this set as the default region's parent before construction finishes.
        _defaultRegion = new WQDefaultRegion(this);    
    }
    public WQRegionSet(Collection<? extends SubDomainRef> domainList) {
        this();
        // All starting subdomains begin in the default region.
        _defaultRegion.addAll(domainList);
    }
    public int getGeometryId(){
        return _geometryId;
    }
    public void setGeometryId(int geometryId){
        _geometryId = geometryId;
    }

    public WQRegion createRegion(String name, String description) {
        // next id after the highest in use, so ids stay unique after deletions
        int nextId = _regions.stream().mapToInt(WQRegion::getId).max().orElse(DEFAULT_ID) + 1;
        // With ids 1 and 4 in use the new region gets 5; with none it gets 1, so it never collides
        // with DEFAULT_ID.
        WQRegion retval = new WQRegion(nextId, this, name, description);
        _regions.add(retval);
        return retval;
    }

    public void delete(WQRegion region) {
        if (region == _defaultRegion) {
            throw new IllegalArgumentException("Cannot delete the default region");
        }
        if (region != null) {
            Collection<SubDomainRef> elements = region.getElements();
            // A named region's removeAll already hands the refs it holds to the default region;
            // the copy avoids iterating the live view while it shrinks.
            region.removeAll(new ArrayList<>(elements));
            _defaultRegion.addAll(elements);
            _regions.remove(region);
        }
    }
    public void addToDefault(SubDomainRef domain){
        _defaultRegion.add(domain);
    }
    public void addToDefault(Collection<SubDomainRef> c){
        _defaultRegion.addAll(c);
    }
    public void move(SubDomainRef domain, WQRegion dest) {
        // getRegion falls back to the default, so owner is never null; a named owner first moves
        // the ref into the default, then dest.add pulls it out.
        WQRegion owner = getRegion(domain);
        owner.remove(domain);
        dest.add(domain);
    }

    public WQRegion getRegion(SubDomainRef domainRef) {
        WQRegion retval = null;
        // Scans every named region and keeps the last match; a ref held by none is reported as in
        // the default region.
        for (WQRegion region : _regions) {
            if (region.contains(domainRef)) {
                retval = region;
            }
        }
        if (retval == null) {
            retval = _defaultRegion;
        }
        return retval;
    }

    @JsonIgnore
    @Override
    public WQRegion getDefaultRegion() {
        return _defaultRegion;
    }
    public void setDefaultRegion(final WQRegion newDefault){
        // Copied first because clear empties the default region, and when newDefault is that same
        // region its view would be empty afterwards.
        List<SubDomainRef> elements = new ArrayList<>(newDefault.getElements());
        _defaultRegion.clear();
        _defaultRegion.addAll(elements);
    }
    @Override
    public List<WQRegion> getRegions() {
        List<WQRegion> retval = new ArrayList<>();
        // Default first, then named regions in creation order.
        retval.add(_defaultRegion);
        if (!_regions.isEmpty()) {
            retval.addAll(_regions);
        }
        return Collections.unmodifiableList(retval);
    }
    /**
     * Only the first id-0 entry supplies default members; other id-0 entries are dropped, and the
     * rest replace the named list as given.
     */
    public void setRegions(List<WQRegion> regions){
        
        // find existing default 
        WQRegion newDefault = regions.stream()
                .filter(r -> r.getId() == DEFAULT_ID)
                .findFirst().orElse(null);
        _regions.clear();
        _regions.addAll(regions.stream()
                .filter(r -> r.getId() != DEFAULT_ID)
                .collect(Collectors.toList()));
        if(newDefault != null){
            setDefaultRegion(newDefault);
        }

    }
    public RegionRef buildRef(Region region){
        return new WQRegionRef(_geometryId, region.getId(), region.getName());
    }
    public Region getRegion(RegionRef ref){
        return ref.getRegion(this);
    }
    @Override
    public Region getRegion(int id) {
        // An unknown nonzero id gives null.
        if(id == DEFAULT_ID) {
            return _defaultRegion;
        } else {
            return _regions.stream()
                    .filter(r -> id == r.getId())
                    .findFirst().orElse(null);
        }
    }
    public void addToDefaultIfAbsent(Collection<? extends SubDomainRef> refs){
        for(SubDomainRef ref : refs) {
           addToDefaultIfAbsent(ref);
        }
    }
    /**
     * Adds only when no named region holds the ref; a ref already in a named region stays there.
     */
    public void addToDefaultIfAbsent(SubDomainRef ref){
        WQRegion region = getRegion(ref);
        if(region == _defaultRegion){
            _defaultRegion.add(ref);
        }
    }
    public boolean contains(SubDomainRef ref){
        return getRegions().stream()
                .anyMatch(r -> r.contains(ref));
    }
    public void remove(SubDomainRef ref){
        // Each named region's remove hands the ref to the default region, which is removed from
        // last so the ref ends up in no region.
        _regions.stream().forEach(r -> r.remove(ref));
        _defaultRegion.remove(ref);
    }
    public void removeAll(Collection<? extends SubDomainRef> refs){
        _regions.stream().forEach(r -> r.removeAll(refs));
        _defaultRegion.removeAll(refs);
    }
    
    @JsonIgnore
    public List<WQRegion> getNonDefaultRegions(){
        // Read-only view of the live list of named regions, without the default.
        return Collections.unmodifiableList(_regions);
    }
    
}
