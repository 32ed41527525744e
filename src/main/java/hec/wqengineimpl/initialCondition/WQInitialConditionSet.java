/*
 * Holds one named set of water-quality initial conditions in two nested maps, both keyed first by
 * constituent id. Subdomain conditions are keyed further by depth and then by subdomain ref;
 * boundary conditions are keyed by boundary ref. Add, set, clear and remove methods change these
 * maps, and the getters walk every constituent to collect depths, refs or conditions. For JSON the
 * maps are skipped and written as flat DepthEntry and BoundaryEntry lists, which the matching
 * setters rebuild by clearing and re-adding. A separate interpolated junction map is supplied from
 * outside and only read here.
 */
package hec.wqengineimpl.initialCondition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.InitialCondition;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.InterpICValue;
import hec.wqenginecore.InterpolationType;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqengineimpl.geometry.WQSubDomainBoundaryRef;
import hec.wqengineimpl.geometry.WQSubDomainRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import rma.services.annotations.ServiceProvider;

/**
 * Written with a named type property that TypeResolver resolves; the nested Resolver class
 * registers this class with it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQInitialConditionSet implements InitialConditionSet
{

    /**
     * Registered as a TypeResolver.TypeResolverRegistration service and hands this class to
     * BaseRegistration.
     */
    @ServiceProvider(service=TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {
        public Resolver()
        {
            super(WQInitialConditionSet.class);
        }
    }
    
    private String _name = "";
    private String _description = "";
    
    /**
     * Defaults are LINEAR for reservoirs and ONEWAYFORWARD for reaches; the setters accept any
     * value, including null.
     */
    private InterpolationType _reservoirInterpolationType = InterpolationType.LINEAR;
    private InterpolationType _riverInterpolationType = InterpolationType.ONEWAYFORWARD;
    
    /**
     * Constituent id, then depth, then subdomain ref, then condition. The outer two levels keep
     * insertion order, while addCondition makes the ref level a HashMap. JSON persists this map
     * through the subDomainEntries property.
     */
    @JsonIgnore
    private Map<Integer, Map<Double, Map<WQSubDomainRef, InitialCondition>>> _reservoirConditionMap = new LinkedHashMap<>();
    /**
     * Constituent id, then boundary ref, then condition, with HashMap inner maps; persisted
     * through the boundaryEntries property.
     */
    @JsonIgnore
    private Map<Integer, Map<WQSubDomainBoundaryRef, InitialCondition>> _junctionConditionMap = new LinkedHashMap<>();
    
    /**
     * Stays null until setInterpolatedJunctionICMap is called; clear() does not touch it.
     */
    @JsonIgnore
    private Map<Integer, Map<SubDomainBoundaryRef, InterpICValue>> _interpolatedJunctionICMap = null;

    @Override
    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getDescription()
    {
        return _description;
    }

    @JsonIgnore
    public Set<Integer> getConstituentIds()
    {
        // Get a list of all constituent IDs referenced by this class
        Set<Integer> retval = new LinkedHashSet<>();
        // Removing or clearing conditions never drops an emptied inner map, so an id can still
        // appear here after all its conditions are gone. Reservoir ids come first.
        retval.addAll(this._reservoirConditionMap.keySet());
        retval.addAll(this._junctionConditionMap.keySet());
        return retval;
    }
    
    public void setDescription(String description)
    {
        _description = description;
    }

    @Override
    public InterpolationType getReservoirInterpolationType()
    {
        return _reservoirInterpolationType;
    }

    public void setReservoirInterpolationType(InterpolationType reservoirInterpolationType)
    {
        _reservoirInterpolationType = reservoirInterpolationType;
    }

    public InterpolationType getReachInterpolationType()
    {
        return _riverInterpolationType;
    }

    public void setReachInterpolationType(InterpolationType reachInterpolationType)
    {
        _riverInterpolationType = reachInterpolationType;
    }

    @Override
    public Set<Double> getDepths(SubDomainRef sdRef)
    {
        // The TreeSet sorts ascending and merges depths shared by several constituents. For
        // example, depth 5.0 under constituent 1 plus 2.0 and 5.0 under constituent 2 gives [2.0,
        // 5.0].
        Set<Double> retval = new TreeSet<>();
        for(Map<Double, Map<WQSubDomainRef, InitialCondition>> depthMap : _reservoirConditionMap.values())
        {
            for(Entry<Double, Map<WQSubDomainRef, InitialCondition>> entry : depthMap.entrySet())
            {
                Double depth = entry.getKey();
                Map<WQSubDomainRef, InitialCondition> icMap = entry.getValue();
                // Matching depends on the equals and hashCode of the WQSubDomainRef keys.
                if(icMap.containsKey(sdRef))
                    retval.add(depth);
            }
        }
        return Collections.unmodifiableSet(retval);
    }

    /**
     * The constituent is ignored, so the result equals getDepths(sdRef).
     */
    public Set<Double> getDepths(SubDomainRef sdRef, Constituent constituent)
    {
        return getDepths(sdRef);
    }

    /**
     * Always false, whatever arguments are passed.
     */
    public boolean getIsDepth(SubDomainRef element, int constituentId)
    {
        return false;
    }

    /**
     * Always null, whatever arguments are passed.
     */
    public String getUnits(SubDomainRef element, int constituentId)
    {
        return null;
    }

    public Collection<InitialCondition> getConditions(SubDomainRef element, Double depth)
    {
        // Looks up the depth and then the element for each constituent, dropping levels that are
        // missing. The result is a Set, so it does not follow constituent order and collapses
        // equal conditions.
        return _reservoirConditionMap.values().stream().map(m -> m.get(depth)).filter(Objects::nonNull).map(m -> m.get(element)).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    /**
     * Each new condition is filed under its own constituent id, so two conditions with the same id
     * leave only the later one.
     */
    public void setConditions(SubDomainRef element, Double depth, Collection<InitialCondition> conditions)
    {
        // Clear existing conditions
        clearConditions(element, depth);
        
        // Add new conditions
        for(InitialCondition condition : conditions)
            addCondition(element, depth, condition);
    }

    public void clearConditions(SubDomainRef element, Double depth)
    {
        // Clear it for each constituent
        for(Entry<Integer, Map<Double, Map<WQSubDomainRef, InitialCondition>>> entry : _reservoirConditionMap.entrySet())
        {
            Map<Double, Map<WQSubDomainRef, InitialCondition>> depthMap = entry.getValue();
            if(depthMap != null)
            {
                // The depth must match a stored Double key exactly; a value that is off by
                // rounding finds nothing.
                Map<WQSubDomainRef, InitialCondition> domainMap = depthMap.get(depth);
                if(domainMap != null)
                    domainMap.remove(element);
            }
        }
    }

    public void clearConditions(SubDomainRef element)
    {
        // Clear it for each constituent
        _reservoirConditionMap.entrySet().stream().map(Entry::getValue).filter(Objects::nonNull).map(Map::values).filter(Objects::nonNull).flatMap(Collection::stream).forEach(map -> map.remove(element));
    }

    @Override
    public Collection<InitialCondition> getConditions(SubDomainBoundaryRef junc)
    {
        // Gives at most one condition per constituent that has an entry for junc.
        return _junctionConditionMap.values().stream().map(m -> m.get(junc)).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    /**
     * Clears junc for every constituent first, then files each condition under its own constituent
     * id.
     */
    public void setConditions(SubDomainBoundaryRef junc, Collection<InitialCondition> conditions)
    {
        // Clear existing conditions
        clearConditions(junc);
        
        // Add new conditions
        for(InitialCondition condition : conditions)
            addCondition(junc, condition);
    }

    public void clearConditions(SubDomainBoundaryRef junc)
    {
        for(Map<WQSubDomainBoundaryRef, InitialCondition> boundMap : _junctionConditionMap.values())
        {
            boundMap.remove(junc);
        }
    }

    @Override
    public InitialCondition getCondition(SubDomainRef element, Double depth, int constituentId)
    {
        InitialCondition retval = null;
        // Returns null if the constituent, the depth or the element is absent.
        Map<Double, Map<WQSubDomainRef, InitialCondition>> depthMap = _reservoirConditionMap.get(constituentId);
        if(depthMap != null)
        {
            Map<WQSubDomainRef, InitialCondition> map = depthMap.get(depth);
            if(map != null)
                retval = map.get(element);
        }
        return retval;
    }

    public void addCondition(SubDomainRef element, Double depth, InitialCondition ic)
    {
        // The condition's own constituent id picks the outer key, so ic must not be null. The cast
        // below throws ClassCastException for any other SubDomainRef implementation.
        Map<Double, Map<WQSubDomainRef, InitialCondition>> map = _reservoirConditionMap.computeIfAbsent(ic.getConstituentId(), v -> new LinkedHashMap<>());
        Map<WQSubDomainRef, InitialCondition> icMap = map.computeIfAbsent(depth, v -> new HashMap<>());
        icMap.put((WQSubDomainRef)element, ic);        
    }

    public void removeCondition(SubDomainRef element, Double depth, int constituentId)
    {
        // Other SubDomainRef implementations are silently ignored here, whereas addCondition would
        // throw for them.
        if(element instanceof WQSubDomainRef)
        {
            Map<Double, Map<WQSubDomainRef, InitialCondition>> depthMap = _reservoirConditionMap.get(constituentId);
            Map<WQSubDomainRef, InitialCondition> elementMap = null;
            if(depthMap != null)
                elementMap = depthMap.get(depth);
            
            if(elementMap != null)
                elementMap.remove(element);
        }
    }

    @Override
    public InitialCondition getCondition(SubDomainBoundaryRef junc, int constituentId)
    {
        InitialCondition retval = null;
        // Returns null if the constituent or the junction is absent.
        Map<WQSubDomainBoundaryRef, InitialCondition> map = _junctionConditionMap.get(constituentId);
        if(map != null)
            retval = map.get(junc);
        
        return retval;
    }

    public void addCondition(SubDomainBoundaryRef junc, InitialCondition ic)
    {
        // Same rules as the subdomain version: the id comes from ic, and refs that are not
        // WQSubDomainBoundaryRef fail the cast.
        Map<WQSubDomainBoundaryRef, InitialCondition> map = _junctionConditionMap.computeIfAbsent(ic.getConstituentId(), v -> new HashMap<>());
        map.put((WQSubDomainBoundaryRef)junc, ic);
    }

    public void removeCondition(SubDomainBoundaryRef junc, int constituentId)
    {
        // Refs that are not WQSubDomainBoundaryRef are silently ignored.
        if(junc instanceof WQSubDomainBoundaryRef)
        {
            Map<WQSubDomainBoundaryRef, InitialCondition> juncMap = _junctionConditionMap.get(constituentId);       
            if(juncMap != null)
                juncMap.remove(junc);
        }
    }
    
    
    
//==============
// Helper / Convenience Functions
//==============    
    
    @JsonIgnore
    public Set<SubDomainRef> getSubDomainRefs()
    {
        // Get all of the subdomain refs for every constituent
        return _reservoirConditionMap.values().stream().map(Map::values).flatMap(Collection::stream).map(Map::keySet).flatMap(Collection::stream).collect(Collectors.toSet());
    }
    
    /**
     * Marked JsonIgnore, so this derived set is never written out.
     */
    @Override
    @JsonIgnore
    public Set<SubDomainBoundaryRef> getSubDomainBoundaryRefs()
    {
        // Get all of the subdomain boundary refs for every constituent
        return _junctionConditionMap.values().stream().map(Map::keySet).flatMap(Collection::stream).collect(Collectors.toSet());
    }
    
    /**
     * Delegates through the element's ref, so element must not be null.
     */
    public Set<Double> getDepths(SubDomain element)
    {
        return this.getDepths(element.getRef());
    }
    
    public Collection<InitialCondition> getConditions(SubDomain element, Double depth)
    {
        return this.getConditions(element.getRef(), depth);
    }
    
    /**
     * Empties both condition maps but keeps the interpolated junction map, the name and the
     * interpolation types.
     */
    public void clear()
    {
        clearBoundaryConditions();
        clearSubDomainConditions();
    }
    public void clearBoundaryConditions()
    {
        _junctionConditionMap.clear();
    }
    public void clearSubDomainConditions()
    {
        _reservoirConditionMap.clear();
    }
    
    @Override
    @JsonIgnore
    public String toString()
    {
        // Returns the name, which is "" unless setName has been called.
        return this.getName();
    }
    
    
//==============
// Data Class
//==============    
    
    public List<DepthEntry> getSubDomainEntries()
    {
        // Flattens the map into one DepthEntry per depth, ref and condition, walking constituents
        // and depths in insertion order. The constituent id is not stored, because
        // setSubDomainEntries reads it back from each condition.
        List<DepthEntry> retval = new ArrayList<>();
        
        for(Entry<Integer, Map<Double, Map<WQSubDomainRef, InitialCondition>>> entry : _reservoirConditionMap.entrySet())
        {
            Map<Double, Map<WQSubDomainRef, InitialCondition>> depthMap = entry.getValue();
            
            for(Entry<Double, Map<WQSubDomainRef, InitialCondition>> depthEntry : depthMap.entrySet())
            {
                Double depth = depthEntry.getKey();
                Map<WQSubDomainRef, InitialCondition> icMap = depthEntry.getValue();
                
                for(Entry<WQSubDomainRef, InitialCondition> icEntry : icMap.entrySet())
                {                    
                    WQSubDomainRef ref = icEntry.getKey();
                    InitialCondition ic = icEntry.getValue();
                    
                    // Throws ClassCastException if a stored condition is not a WQInitialCondition.
                    retval.add(new DepthEntry(depth, ref, (WQInitialCondition)ic));
                    
                }
            }            
        }
        
        return retval;
    }
    public void setSubDomainEntries(List<DepthEntry> entries)
    {
        // Clearing first makes a deserialized list replace the current contents rather than merge
        // with them.
        _reservoirConditionMap.clear();
        
        for(DepthEntry entry : entries)
            this.addCondition(entry.getRef(), entry.getDepth(), entry.getInitialCondition());
    }
    
    
    public List<BoundaryEntry> getBoundaryEntries()
    {
        // Each BoundaryEntry records the map's constituent key. setBoundaryEntries ignores that
        // field and re-keys by the condition's own id.
        List<BoundaryEntry> retval = new ArrayList<>();
        
        for(Entry<Integer, Map<WQSubDomainBoundaryRef, InitialCondition>> entry : _junctionConditionMap.entrySet())
        {
            Integer constId = entry.getKey();
            Map<WQSubDomainBoundaryRef, InitialCondition> refMap = entry.getValue();
            
            for(Entry<WQSubDomainBoundaryRef, InitialCondition> refEntry : refMap.entrySet())
            {                    
                WQSubDomainBoundaryRef ref = refEntry.getKey();
                InitialCondition ic = refEntry.getValue();
                
                retval.add(new BoundaryEntry(constId, ref, (WQInitialCondition)ic));
            }
            
        }
        
        return retval;
    }
    public void setBoundaryEntries(List<BoundaryEntry> entries)
    {
        // Clears first, as setSubDomainEntries does, so the list becomes the whole boundary
        // content.
        _junctionConditionMap.clear();     
        for(BoundaryEntry entry : entries)
            this.addCondition(entry.getRef(), entry.getInitialCondition());
    }
    
    //===============
    // interpolation type
    //==============
    @JsonIgnore
    public void setInterpolatedJunctionICMap(Map<Integer, Map<SubDomainBoundaryRef, InterpICValue>> interpolatedICMap){
        // Keeps the caller's map by reference, so later changes the caller makes to it show up in
        // getInterpolatedIC.
        _interpolatedJunctionICMap = interpolatedICMap;
    }
    
    @JsonIgnore
    @Override
    public boolean hasInterpolatedJunctionICMap(){
        // False when the map is unset or empty.
        return _interpolatedJunctionICMap != null && _interpolatedJunctionICMap.isEmpty() == false;
    }
    
    @JsonIgnore
    @Override
    public InterpICValue getInterpolatedIC(Integer constitId, SubDomainBoundaryRef sdRef){
        // Returns null when the map is unset, the constituent is absent, or the ref is absent.
        if (_interpolatedJunctionICMap != null){
            Map<SubDomainBoundaryRef, InterpICValue> map = _interpolatedJunctionICMap.get(constitId);
            if(map != null)
                return map.get(sdRef);
        }
        return null;
    }
    
        /**
     * Checks to see if an initial condition is valid for the InitialConditionSet
     *
     * @param wqGeo the wq geo type props
     * @param constitSet constituent set
     * @return a check of the initial condition set
     */
    public WQConsistencyCheck checkConsistency(Geometry wqGeo,ConstituentSet constitSet)
    {
        // A new checker wraps this set on every call, and its result is returned unchanged.
        WQInitialConditionSetChecker checker = new WQInitialConditionSetChecker(this);
        return checker.checkConsistency(wqGeo, constitSet);
    }

    /**
     * JSON form of one subdomain condition, with a no-arg constructor and setters for
     * deserialization.
     */
    public static class DepthEntry
    {
        double _depth;
        WQSubDomainRef _ref;
        WQInitialCondition _initialCondition;
        
        public DepthEntry()
        {
            
        }
        /**
         * The depth is unboxed into a primitive double, so a null depth throws
         * NullPointerException.
         */
        public DepthEntry(Double depth, WQSubDomainRef ref, WQInitialCondition ic)
        {
            _depth = depth;
            _ref = ref;
            _initialCondition = ic;
        }
        
        public double getDepth() {
            return _depth;
        }
        public void setDepth(double depth) {
            this._depth = depth;
        }
        public WQSubDomainRef getRef() {
            return _ref;
        }
        public void setRef(WQSubDomainRef ref) {
            this._ref = ref;
        }
        public WQInitialCondition getInitialCondition() {
            return _initialCondition;
        }
        public void setInitialCondition(WQInitialCondition initialCondition) {
            this._initialCondition = initialCondition;
        }
    }

    @Override
    public String getIConditionDataType(int constituentId, SubDomainRef subDomainRef)
    {
        // Always "PairedData", whatever constituent or subdomain is passed.
        return "PairedData";
    }
    
    /**
     * JSON form of one boundary condition, with a no-arg constructor and setters for
     * deserialization.
     */
    public static class BoundaryEntry
    {
        int _constituentId;
        WQSubDomainBoundaryRef _ref;
        WQInitialCondition _initialCondition;
        
        public BoundaryEntry()
        {
            
        }
        /**
         * A null constId throws NullPointerException when it is unboxed into the int field.
         */
        public BoundaryEntry(Integer constId, WQSubDomainBoundaryRef ref, WQInitialCondition ic)
        {
            this._constituentId = constId;
            this._ref = ref;
            this._initialCondition = ic;
        }

        public int getConstituentId() {
            return _constituentId;
        }

        public void setConstituentId(int constituentId) {
            this._constituentId = constituentId;
        }

        public WQSubDomainBoundaryRef getRef() {
            return _ref;
        }

        public void setRef(WQSubDomainBoundaryRef ref) {
            this._ref = ref;
        }

        public WQInitialCondition getInitialCondition() {
            return _initialCondition;
        }

        public void setInitialCondition(WQInitialCondition initialCondition) {
            this._initialCondition = initialCondition;
        }

    }
}
