/*
 * Holds one water-quality initial condition set, saved as JSON along with the ids of the geometry
 * and constituent set it refers to. The manager's name and description mirror the wrapped set: the
 * getters read from the set and the setters copy the value into it. setSet converts older
 * WQInitialConditionSet data to WQInitialConditionSet2 as it is read, so each write only has to
 * stamp the current version. getActivePDCRecords walks the reservoir sources by constituent and
 * subdomain and turns each DSS-backed selection into an input record. The geometry and
 * constituents it needs are found by id through the proxy list.
 */
package hec.rss.wq.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.jsontype.NamedType;

import hec.clientapp.model.ManagerProxy;
import hec.heclib.dss.DSSPathname;
import hec.io.Identifier;
import hec.model.RunTimeWindow;
import hec.rss.model.PDCDataSet;
import hec.rss.model.PDCRecord;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssSystem;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.dataSources.pairedData.PairedCurveDataSource;
import hec.rss.wq.dataSources.pairedData.SelectionTypeUtils;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqengineimpl.initialCondition.InitialConditionsSourceSelection;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet2;
import hec.wqengineimpl.initialCondition.WQMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class InitialConditionSetManager extends JsonManager implements ConstituentManager, GeometryManager,
        WQPDCDataProvider {
    /**
     * Written into _version by updateToCurrentVersion before each save.
     */
    public static final int CURRENT_VERSION = 2;
    public static final Logger logger = Logger.getLogger(InitialConditionSetManager.class.getName());
    public static final String EXT = ".initialCondSet";
    public static final String SUBDIR = "wq/";
    
    /**
     * Stays -1 until loaded from a file or stamped by updateToCurrentVersion on write.
     */
    @JsonProperty
    private int _version = -1;    

    @JsonProperty
    private InitialConditionSet _initialConditionSet;
    
    /**
     * Id of the geometry manager, looked up in the proxy list by getGeometry.
     */
    @JsonProperty
    private int _geometryId;
    /**
     * Id of the constituent set manager, looked up in the proxy list by getConstituentSet.
     */
    @JsonProperty
    private int _constituentId;
    

    @JsonIgnore
    public InitialConditionSet getSet() {
        return getInitialConditionSet();
    }

    /**
     * This method is reading in the json of either WQInitialConditionSet or WQInitialConditionSet2.  It Normalizes the
     * data to be consistent across new versions(WQInitialConditionSet2) and previous versions (WQInitialConditionSet)
     * by converting a WQInitialConditionSet into a WQInitialConditionSet2.
     */
    @JsonDeserialize(as = WQInitialConditionSet.class)
    public void setSet(InitialConditionSet set) {
        // A WQInitialConditionSet is rebuilt as a WQInitialConditionSet2; a set that is already
        // WQInitialConditionSet2 is kept as given.
        Object ics = set;
        if (ics instanceof WQInitialConditionSet) {
            ics = WQInitialConditionSet2.build((WQInitialConditionSet) ics);
        }
        // After the field is assigned, setName and setDescription copy the values back into the
        // new set. A null set clears both to empty strings.
        if (ics != null) {
            _initialConditionSet = (InitialConditionSet) ics;
            setName(_initialConditionSet.getName());
            setDescription(_initialConditionSet.getDescription());
        } else {
            _initialConditionSet = null;
            setName("");
            setDescription("");
        }
    }

    /**
     * Registers both set classes under their simple class names so a type name in the JSON selects
     * the matching class.
     */
    @Override
    protected ObjectMapper getNewObjectMapper(Identifier id) {

        ObjectMapper objectMapper = super.getNewObjectMapper(id);
        objectMapper.registerSubtypes(new NamedType[] {new NamedType(WQInitialConditionSet.class, "WQInitialConditionSet")});
        objectMapper.registerSubtypes(new NamedType[] {new NamedType(WQInitialConditionSet2.class, "WQInitialConditionSet2")});
        return objectMapper;
    }

    /**
     * Takes the same path as setSet, including conversion and the name and description sync.
     */
    public void setInitialConditionSet(InitialConditionSet set) {
        setSet(set);
        
    }
    
    @JsonTypeInfo(use = Id.NAME)
    public InitialConditionSet getInitialConditionSet() {
        return _initialConditionSet;
    }
    
    /**
     * The name comes from the wrapped set, not from the base manager, and is an empty string when
     * there is no set; the base class holds only a copy made by setName.
     */
    @JsonProperty
    @Override
    public String getName() {
        String name = "";
        InitialConditionSet set = getSet();
        if (set != null) {
            name = set.getName();
        }
        return name;
    }
    @JsonProperty
    @Override
    public String getDescription() {
        String desc = "";
        InitialConditionSet set = getSet();
        if (set != null) {
            desc = set.getDescription();
        }
        return desc;
    }
    
    /**
     * The value is stored in the base manager first and then copied into the set. This only
     * happens when the set is one of the two known classes; any other InitialConditionSet keeps
     * its own description, which getDescription then returns.
     */
    @Override
    public void setDescription(String description) {
        super.setDescription(description);
        //Keep the description in the InitialConditionSet in sync with the manager.
        InitialConditionSet set = getSet();
        if (set instanceof WQInitialConditionSet) {
            WQInitialConditionSet wqset = (WQInitialConditionSet) set;
            wqset.setDescription(super.getDescription());
        }
        if (set instanceof WQInitialConditionSet2) {
            WQInitialConditionSet2 wqset = (WQInitialConditionSet2) set;
            wqset.setDescription(super.getDescription());
        }
    }
    
    /**
     * The same sync as setDescription: store in the base manager, then copy into the set only for
     * the two known set classes.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        
        //Keep the name in the InitialConditionSet in sync with the manager.
        
        InitialConditionSet set = getSet();
        if (set instanceof WQInitialConditionSet) {
            WQInitialConditionSet wqset = (WQInitialConditionSet) set;
            wqset.setName(super.getName());
        }
        if (set instanceof WQInitialConditionSet2) {
            WQInitialConditionSet2 wqset = (WQInitialConditionSet2) set;
            wqset.setName(super.getName());
        }
    }

    @Override
    public void setGeometryId(int id) {
        _geometryId = id;
    }

    @Override
    public int getGeometryId() {
        return _geometryId;
    }

    /**
     * Loads the manager through its proxy on every call; returns null when the proxy list has no
     * entry for _geometryId.
     */
    @JsonIgnore
    @Override
    public WqGeometry getGeometry() {
        ManagerProxy proxy = _proxyList.getManagerProxy(WqGeometry.class.getName(), _geometryId);
        if (proxy != null) {
            return (WqGeometry) proxy.loadManager(null, null);
        }
        return null;
    }

    @Override
    public void setConstituentSetId(int id) {
        _constituentId = id;
    }

    @Override
    public int getConstituentSetId() {
        return _constituentId;
    }

    /**
     * As with getGeometry, the manager is loaded through the proxy on each call and is null when
     * no proxy matches _constituentId.
     */
    @JsonIgnore
    @Override
    public ConstituentSetManager getConstituentSet() {
        ManagerProxy proxy = _proxyList.getManagerProxy(ConstituentSetManager.class.getName(), _constituentId);
        if (proxy != null) {
            return (ConstituentSetManager) proxy.loadManager(null, null);
        }
        return null;
    }

    /**
     * Only stamps the version, because setSet has already converted older data during reading.
     */
    @Override
    protected void updateToCurrentVersion() {
        //Conversion of older sets is done in setSet() during deserialization.
        _version = CURRENT_VERSION;
        
    }

    /**
     * Returns an empty list unless the set is a WQInitialConditionSet2 with a non-empty reservoir
     * source map and a geometry that can be found. The outer map goes from constituent id to an
     * inner map, which goes from subdomain reference to source selection. Only selections whose
     * chosen data is DssData produce a record. For example, two constituents each with three
     * reservoirs all on DSS give six records.
     */
    @Override
    @Nonnull
    public List<PDCRecord> getActivePDCRecords(PDCDataSet pdc, @CheckForNull RunTimeWindow rtw, RssSystem rss) {
        List<PDCRecord> recs = new ArrayList<>();
        InitialConditionSet set = getInitialConditionSet();
        if (! (set instanceof WQInitialConditionSet2)) {
            return recs;
        }
        WQInitialConditionSet2 wqics = (WQInitialConditionSet2) set;
        WQMap map = wqics.getReservoirSourcesMap();
        if (map == null || map.isEmpty()) {
            return recs;
        }
        // Checked once here because buildRecord calls getGeometry() again for each record and uses
        // its result directly.
        if (getGeometry() == null) {
            logger.warning("Cannot find geometry for geometry id:" + getGeometryId());
            return recs;
        }
        for ( Object o : map.entrySet() ) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
            Integer conId = (Integer) entry.getKey();
            WQMap subMap = (WQMap) entry.getValue();
            if (subMap == null || subMap.isEmpty()) {
                continue;
            }
            for (Object o2 : subMap.entrySet() ) {
                Map.Entry<?, ?> e2 = (Map.Entry<?, ?>) o2;
                SubDomainRef ref = (SubDomainRef) e2.getKey();
                InitialConditionsSourceSelection selection = (InitialConditionsSourceSelection) e2.getValue();
                // Null references and selections are skipped, as are selections whose data is not
                // DSS.
                if (ref != null && selection != null) {
                    Data data = (Data) selection.getSelected();
                    if (data instanceof DssData) {
                        DssData dss = (DssData) data;
                        // The constituent may be null here; buildRecord then names the record with
                        // "null" and takes the parameter from the DSS path.
                        recs.add(buildRecord(dss, ref, getConstituent(conId), rtw));
                    }
                }
            }
        }
        return recs;
    }

    @CheckForNull
    private Constituent getConstituent(Integer conId) {
        ConstituentSet consSet = null;
        Constituent con = null;
        ConstituentSetManager consSetMgr = getConstituentSet();
        if (consSetMgr != null) {
            consSet = consSetMgr.getSet();
            if (consSet != null) {
                con = consSet.getConstituent(conId);
                if (con == null) {
                    logger.log(Level.WARNING, "Cannot find matching Constituent for id:{0} in "
                            + "ConstituentSet:{1} from ConstituentSetManager: {2}, {3}",
                            new Object[] {conId, consSet.getName(), ((JsonManager) consSetMgr).getName(), getConstituentSetId()});
                }
            } else {
                logger.warning("Cannot find ConstituentSet from ConstituentSetManager:" + ((JsonManager) consSetMgr).getName());
            }
        } else {
            logger.warning("Cannot find ConstituentSetManager for constituent set id:"+ getConstituentSetId());
        }
        return con;
    }



    /**
     * Builds one input record from a DSS source. The index comes from the subdomain id. Name and
     * description are built from the subdomain and constituent names: reservoir "Lake" and
     * constituent "Temp" give "Lake-Temp" and "Constituent:Temp, Reservoir:Lake".
     */
    private PDCRecord buildRecord(@Nonnull DssData data, @Nonnull SubDomainRef ref, @CheckForNull Constituent con, @CheckForNull RunTimeWindow window) {
        PDCDataSet.RecordBuilder builder = new PDCDataSet.RecordBuilder();
        
        //dss time series are always input.
        builder.withIsInput(true);
        builder.withDssFilename(data.getDssFilePath());
        String path = data.getDssPath();
        // For paired curve data the dssPath may contain "*" for Parts E and F,
        // so resolve it for the sim time window
        DataSource thisDataSrc = DataSourceFactory.createDataSource(data);
        if (thisDataSrc instanceof PairedCurveDataSource) {
            PairedCurveDataSource baseDataSrc = (PairedCurveDataSource) thisDataSrc;
            // Only paired curve sources are re-resolved against the run window; for any other
            // source the stored path is used as is.
            path = baseDataSrc.resolveDssPath(SelectionTypeUtils.toTimeWindow(window), data.getDssFilePath(), null);
        }
        builder.withDssPathname(path);
        // The subdomain is found inside the geometry held by the RSS model, so getGeometry must
        // not be null here; getActivePDCRecords checks this first.
        SubDomain sub = ref.getSubDomain(getGeometry().getRssWqGeometry());
        builder.withIndex(sub.getId());
        String refName = sub.getName();
        String conStr = con == null ? "null" : con.getName();
        builder.withName(refName +"-"+conStr);
        builder.withDescription("Constituent:" + conStr + ", Reservoir:"+refName);
        // With a constituent, the parameter name, units and variable id come from it. The variable
        // id is WQID_OFFSET plus the constituent id.
        if (con != null) {
            builder.withParamName(con.getDisplayName());
            builder.withUnits(con.getUnit());
            //Use a unique number that is kind of like a cwms var ID, offset by 2000.
            builder.withVarId(RssModelVariableConstants.WQID_OFFSET+con.getId());
        } else {
            // Without a constituent, the parameter name falls back to the C part of the DSS path.
            builder.withParamName(new DSSPathname(path).getCPart());
        }
       return builder.build();
    }

    /**
     * Paths are always resolved relative to the base of the workspace, not the wq module.
     */
    @Override
    protected boolean alwaysRelativeToBase() {
        return true;
    }
}
