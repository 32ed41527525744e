/*
 * Holds the settings of one mass injection site: which constituents are injected, injection data
 * for each constituent keyed by constituent id, where the site sits in the geometry, and the
 * injection type and reservoir placement values. The site is placed either by a subdomain
 * reference or by a junction reference. Each of those setters clears the other, so at most one is
 * set and the lookup for the other kind returns null. Asking for data by constituent creates it on
 * demand with a default set of data sources. copyFrom merges another site's ids and data into this
 * one, and the nested Resolver registers the class so Jackson can write its type by name.
 */
package hec.wqengineimpl.massInjection;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqenginecore.geometry.SubDomainJunctionRef;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.massinjection.MassInjectionConstituentData;
import hec.wqenginecore.massinjection.MassInjectionReservoirType;
import hec.wqenginecore.massinjection.MassInjectionSiteData;
import hec.wqenginecore.massinjection.MassInjectionType;
import hec.wqengineimpl.geometry.WQSubDomainJunctionRef;
import hec.wqengineimpl.geometry.WQSubDomainRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME,include=JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQMassInjectionSiteData implements MassInjectionSiteData {
    @ServiceProvider(service=TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration{
        public Resolver() {
            super(WQMassInjectionSiteData.class);
        }
    }
    /**
     * Kept apart from _constituentIds, so an id can be selected without having data, or have data
     * while not selected.
     */
    private Map<Integer, WQMassInjectionConstituentData> _constituentData = new HashMap<>();
    /**
     * Ids of the constituents chosen for this site; a set, so duplicate ids collapse to one.
     */
    private Set<Integer> _constituentIds = new HashSet<>();
    private SubDomainRef _subDomainRef;
    private SubDomainJunctionRef _subDomainJunctionRef;
    private MassInjectionType _massInjectionType;
    private MassInjectionReservoirType _massInjectionReservoirType;
    private double _reservoirInjectionElevation;
    private double _reservoirInjectionDepth;

    /**
     * Replaces the selection with the ids of the given constituents, and null clears it. The data
     * map is left as it is, and JSON uses the id form instead.
     */
    @JsonIgnore
    public void setConstituents(List<Constituent> constituents) {
        _constituentIds.clear();
        if(constituents != null){
            _constituentIds.addAll(constituents.stream().map(c -> c.getId()).collect(Collectors.toList()));
        }
    }

    public void setConstituentIds(Collection<Integer> constituentIds) {
        _constituentIds.clear();
        if(constituentIds != null){
            _constituentIds.addAll(constituentIds);
        }
    }
    
    /**
     * A read-only view over the live set, so later changes to the selection show through it.
     */
    @Override
    public Set<Integer> getConstituentIds(){
        return Collections.unmodifiableSet(_constituentIds);
    }

    /**
     * Keeps the order of allConstituents and drops ids that have no matching constituent; for
     * example, ids {2,5} checked against constituents 1, 2 and 3 give [2].
     */
    @JsonIgnore
    public List<Constituent> getConstituents(List<Constituent> allConstituents) {
        return allConstituents.stream().filter(c -> _constituentIds.contains(c.getId())).collect(Collectors.toList());
    }

    /**
     * A null constituent is never selected.
     */
    public boolean hasConstituent(Constituent c) {
        if(c != null) {
            return _constituentIds.contains(c.getId());
        }
        return false;
    }

    /**
     * Unlike the int overload, this creates and stores data when none exists for the constituent's
     * id. The new data is seeded with default data sources named after the constituent, so a
     * second call returns the same object. A null constituent gives null.
     */
    public MassInjectionConstituentData getMassInjectionConstituentData(Constituent constituent) {
        if(constituent == null)
            return null;
        int id = constituent.getId();
        MassInjectionConstituentData constituentData = _constituentData.get(id);
        if(constituentData == null) {
            constituentData = new WQMassInjectionConstituentData();
            constituentData.setDataSources(createDataSources(constituent.getName()));
            addMassInjectionConstituentData(id, (WQMassInjectionConstituentData) constituentData);
        }
        return constituentData;
    }
    
    /**
     * A lookup only; it returns null for an id with no stored data and creates nothing.
     */
    @Override
    public MassInjectionConstituentData getMassInjectionConstituentData(int constituentId){
        return _constituentData.get(constituentId);
    }

    /**
     * Replaces any data already stored under the id.
     */
    public void addMassInjectionConstituentData(int id, WQMassInjectionConstituentData constituentData) {
        _constituentData.put(id, constituentData);
    }
    
    /**
     * Builds the default sources in a fixed order: a table whose variable name is the constituent
     * name, a DSS source constructed with false, an Excel source and a constant source.
     */
    static List<Data> createDataSources(String constituentName) {
        List<Data> dataSources = new ArrayList<>();
        TableData tableData = new TableData();
        tableData.setVariableName(constituentName);
        dataSources.add(tableData);
        DssData dssData = new DssData(false);
        dataSources.add(dssData);
        dataSources.add(new ExcelData());
        dataSources.add(new ConstantData());
        return dataSources;
    }
    
    /**
     * Choosing a subdomain drops any junction, so the site holds one kind of location at a time;
     * the concrete reference class used by JSON is fixed here.
     */
    @JsonDeserialize(as=WQSubDomainRef.class)
    public void setSubDomainRef(SubDomainRef sdRef) {
        _subDomainRef = sdRef;
        _subDomainJunctionRef = null;
    }
    
    @JsonSerialize(as=WQSubDomainRef.class)
    public SubDomainRef getSubDomainRef() {
        return _subDomainRef;
    }
    
    @JsonDeserialize(as=WQSubDomainJunctionRef.class)
    public void setSubDomainJunctionRef(SubDomainJunctionRef sdbRef) {
        _subDomainJunctionRef = sdbRef;
        _subDomainRef = null;
    }
    
    @JsonSerialize(as=WQSubDomainJunctionRef.class)
    public SubDomainJunctionRef getSubDomainJunctionRef() {
        return _subDomainJunctionRef;
    }

    /**
     * Null when the site is placed at a junction or not placed at all.
     */
    @Override
    public SubDomain getSubDomain(Geometry geometry) {
        if(_subDomainRef != null)
            return _subDomainRef.getSubDomain(geometry);
        return null;
    }

    @Override
    public SubDomainJunction getSubDomainJunction(Geometry geometry) {
        if(_subDomainJunctionRef != null)
            return _subDomainJunctionRef.getJunction(geometry);
        return null;
    }

    /**
     * Merges rather than replaces. Ids are unioned, and ids held only by this site keep their
     * data. Keys new to this site get a copy built with the constituent's name from
     * allConstituents, while keys already present copy into the existing object. A source of any
     * other MassInjectionSiteData type is ignored, and location, types, elevation and depth are
     * not copied.
     */
    public void copyFrom(MassInjectionSiteData fromSiteData, List<Constituent> allConstituents) {
        if(fromSiteData instanceof WQMassInjectionSiteData == false)
            return;
        WQMassInjectionSiteData fromWQData = (WQMassInjectionSiteData)fromSiteData;
        _constituentIds.addAll(fromWQData._constituentIds);
        Set<Map.Entry<Integer, WQMassInjectionConstituentData>> eSet = fromWQData._constituentData.entrySet();
        Iterator<Map.Entry<Integer, WQMassInjectionConstituentData>> iter = eSet.iterator();
        while(iter.hasNext()) {
            Map.Entry<Integer, WQMassInjectionConstituentData> entry = iter.next();
            Integer key = entry.getKey();
            if(!_constituentData.containsKey(key)) {
                WQMassInjectionConstituentData newData = new WQMassInjectionConstituentData(entry.getValue(), getConstituentName(key, allConstituents));
                _constituentData.put(key, newData);
            } else {
                WQMassInjectionConstituentData data = _constituentData.get(key);
                data.copyFrom(fromWQData._constituentData.get(key));
            }
        }
    }

    /**
     * Returns the first constituent whose id equals the key, or null when none matches; the
     * Integer key is unboxed for the comparison.
     */
    private String getConstituentName(Integer key, List<Constituent> allConstituents) {
        Optional<Constituent> constituent = allConstituents.stream().filter(c -> c.getId() == key).findFirst();
        if(constituent.isPresent())
            return constituent.get().getName();
        return null;
    }
    
     /**
      * The map is read-only, but the data objects in it are the stored ones and can still be
      * changed.
      */
     public Map<Integer, WQMassInjectionConstituentData>  getConstituentData() {
        return Collections.unmodifiableMap(_constituentData);
    }
    
    /**
     * Copies the entries into the existing map, so later changes to the caller's map do not reach
     * this site; null empties it.
     */
    public void setConstituentData(Map<Integer, WQMassInjectionConstituentData> constituentData){
        _constituentData.clear();
        if(constituentData != null){
            _constituentData.putAll(constituentData);
        }   
    }

    public MassInjectionType getMassInjectionType() {
        return _massInjectionType;
    }

    public void setMassInjectionType(MassInjectionType type) {
        _massInjectionType = type;
    }

    @Override
    public MassInjectionReservoirType getMassInjectionReservoirType() {
        return _massInjectionReservoirType;
    }

    public void setMassInjectionReservoirType(MassInjectionReservoirType type) {
        _massInjectionReservoirType = type;
    }

    public double getReservoirInjectionDepth() {
        return _reservoirInjectionDepth;
    }

    @Override
    public double getReservoirInjectionElevation() {
        return _reservoirInjectionElevation;
    }

    public void setReservoirInjectionDepth(double value) {
        _reservoirInjectionDepth = value;
    }

    public void setReservoirInjectionElevation(double value) {
        _reservoirInjectionElevation = value;
    }
}
