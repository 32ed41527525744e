/*
 * Wraps a water-quality boundary condition set so it can be saved as JSON together with links to a
 * geometry and a constituent set. Both links are stored as integer ids and resolved on demand
 * through the shared proxy list. Name and description are read from the wrapped set. Writes go to
 * the base manager and, when the set is a WQBoundaryConditionSet, to the set as well. After a
 * successful file read, each boundary condition is given an ambient data source if it lacks one.
 * The time-series provider method turns active, DSS-backed boundary conditions into input record
 * proxies, labelled with constituent details when the constituent set resolves.
 */
package hec.rss.wq.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.dss.DSSPathname;
import hec.io.Identifier;
import hec.rss.model.RssModelVariableConstants;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.ambient.AmbientData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqengineimpl.boundaryconditions.WQBoundaryConditionSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Managed Collection of hec.wqenginecore.BoundaryCondition
 */
public class BoundaryConditionSetManager extends JsonManager implements ConstituentManager, GeometryManager, WQTSDataProvider {

    public static final String EXT = ".boundaryCondSet";
    public static final String SUBDIR = "wq/";

    /**
     * Serialized format version; starts at -1 and is set to 1 by updateToCurrentVersion.
     */
    @JsonProperty
    private int _version = -1;

    /**
     * Jackson is told to read and write this interface-typed field as a WQBoundaryConditionSet,
     * the concrete type it needs to rebuild it.
     */
    @JsonProperty
    @JsonDeserialize(as = WQBoundaryConditionSet.class)
    @JsonSerialize(as = WQBoundaryConditionSet.class)
    private BoundaryConditionSet _set;

    /**
     * Id of the WqGeometry manager this set applies to, looked up in the proxy list by
     * getGeometry.
     */
    @JsonProperty
    private int _geometryId;

    /**
     * Id of the ConstituentSetManager whose constituents label the boundary conditions, looked up
     * by getConstituentSet.
     */
    @JsonProperty
    private int _constituentSetId;

    /**
     * Leaves _set null, so getName and getDescription return empty strings until a set is
     * assigned.
     */
    public BoundaryConditionSetManager() {
        super();
    }

    /**
     * Takes the manager name from the set, so a null set fails here with a NullPointerException.
     */
    public BoundaryConditionSetManager(BoundaryConditionSet set) {
        super(set.getName());
        _set = set;
    }

    /**
     * Acts only when the base read succeeds. It then appends a new AmbientData to each boundary
     * condition's data-source list that holds none, changing that list in place. It expects _set
     * to be non-null after a successful read.
     */
    @Override
    public boolean readFile(Identifier id) {
        boolean retval = super.readFile(id);
        if (retval) {
            for (BoundaryCondition bc : _set.getBoundaryConditions()) {
                List<Data> dataSources = bc.getDataSources();
                // A condition that already has one or more AmbientData sources keeps them and gets
                // no extra one.
                boolean hasAmbient = dataSources.stream().anyMatch((source) -> source instanceof AmbientData);
                if (!hasAmbient) {
                    dataSources.add(new AmbientData());
                }
            }
        }

        return retval;
    }

    public BoundaryConditionSet getSet() {
        return _set;
    }

    /**
     * Replaces the set without touching the base name or description, unlike
     * ConstituentSetManager.setSet.
     */
    public void setSet(BoundaryConditionSet set) {
        _set = set;
    }

    /**
     * Serialized as a property and read from the wrapped set rather than from the base manager;
     * empty when no set is held.
     */
    @JsonProperty
    @Override
    public String getName() {
        String retval = "";
        if (_set != null) {
            retval = _set.getName();
        }
        return retval;
    }

    @JsonProperty
    @Override
    public String getDescription() {
        String retval = "";
        if (_set != null) {
            retval = _set.getDescription();
        }
        return retval;
    }

    /**
     * Updates the base manager first, then copies the text onto the set only if it is a
     * WQBoundaryConditionSet. With any other set type, getDescription keeps returning the set's
     * own text.
     */
    @Override
    public void setDescription(String desc) {
        super.setDescription(desc);
        if (_set instanceof WQBoundaryConditionSet) {
            WQBoundaryConditionSet wqSet = (WQBoundaryConditionSet) _set;
            wqSet.setDescription(desc);
        }
    }

    /**
     * Same two-step update as setDescription; other set types keep their own name, which getName
     * keeps returning.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        if (_set instanceof WQBoundaryConditionSet) {
            WQBoundaryConditionSet wqSet = (WQBoundaryConditionSet) _set;
            wqSet.setName(name);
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
     * Finds the proxy by class name and _geometryId and loads the manager on every call; returns
     * null when no proxy matches.
     */
    @Override
    public WqGeometry getGeometry() {
        ManagerProxy mProxy = _proxyList.getManagerProxy(WqGeometry.class.getName(), _geometryId);
        if (mProxy != null) {
            return (WqGeometry) mProxy.loadManager(null, null);
        }
        return null;
    }

    @Override
    public void setConstituentSetId(int id) {
        _constituentSetId = id;
    }

    @Override
    public int getConstituentSetId() {
        return _constituentSetId;
    }

    /**
     * Same lookup as getGeometry, by class name and _constituentSetId; returns null when no proxy
     * matches.
     */
    @Override
    public ConstituentSetManager getConstituentSet() {
        ManagerProxy mProxy = _proxyList.getManagerProxy(ConstituentSetManager.class.getName(), _constituentSetId);
        if (mProxy != null) {
            return (ConstituentSetManager) mProxy.loadManager(null, null);
        }
        return null;
    }

    /**
     * Only stamps version 1; no stored fields are converted.
     */
    @Override
    protected void updateToCurrentVersion() {
        _version = 1;
    }

    @Override
    public List<TSRecordProxy> getActiveTSRecordProxies(TSDataSet tsDataSet) {
        // Builds one input proxy for each boundary condition whose boundary is in the geometry's
        // extent and whose selected source is DSS data. Other source types and boundaries outside
        // the extent produce nothing. Requires _set, which is dereferenced directly; without a
        // resolvable geometry nothing is built.
        List<TSRecordProxy> retList = new ArrayList();
        if (getGeometry() == null) {
            return retList;
        }

        // Resolved once before the loop. When it is null, each proxy takes its parameter name from
        // the DSS C part instead.
        ConstituentSetManager csMan = getConstituentSet();

        // loop through list of BoundaryConditions
        for (BoundaryCondition boundCond: _set.getBoundaryConditions()) {
            SubDomainBoundaryRef boundRef = boundCond.getBoundaryRef();
            SubDomainBoundary subDomainBoundary = this.getGeometry().getRssWqGeometry().getBoundary(boundRef);
            // Boundaries not flagged as in the extent are skipped.
            boolean isActive = subDomainBoundary.getInExtent();
            if (isActive) {
                Data selectedData = boundCond.getSelectedDataSource();
                if (selectedData != null) {
                    String type = selectedData.getType();
                    // The source type is matched by its string name before the cast to DssData.
                    if ("DSSData".equals(type)) {
                        DssData dssData = (DssData) selectedData;
                        TSRecordProxy proxy = new TSRecordProxy();
                        proxy.setInput(true);
                        String proxyDescription = "SubDomainBoundary:" + subDomainBoundary.getName() +
                                               ", BoundaryConditionSetManager:" + this.getName();
                        proxy.setDescription(proxyDescription);

                        proxy.setDSSPathname(dssData.getDssPath());
                        proxy.setDSSFilename(dssData.getDssFilePath());
                        // The boundary's id becomes the proxy index, tying each proxy to its
                        // boundary.
                        proxy.setIndex(subDomainBoundary.getId());

                        // Set the user-friendly type/"B-part"
                        proxy.setName(subDomainBoundary.getName());

                        // Parsed only to supply the C part when no constituent is found.
                        DSSPathname path = new DSSPathname(dssData.getDssPath());
                        proxy.setTSDataSet(tsDataSet);

                        // Get the constituent name and set the proxy parameter name
                        if (csMan != null) {
                            int constituentId = boundCond.getConstituentId();
                            ConstituentSet cs = csMan.getSet();
                            Constituent con = cs.getConstituent(constituentId);
                            if (con != null) {
                                proxy.setParamName(con.getDisplayName());
                                proxy.setUnits(con.getUnit());
                                // The variable id is the constituent id shifted by WQID_OFFSET;
                                // for example, constituent id 3 gives WQID_OFFSET + 3.
                                proxy.setVariableId(RssModelVariableConstants.WQID_OFFSET + con.getId());
                            } else {
                                proxy.setParamName(path.getCPart());
                            }
                        } else {
                            proxy.setParamName(path.getCPart());
                        }

                        // Add proxy to the return list
                        retList.add(proxy);

                    }
                }
            }
        }

        // return list of proxies
        return retList;
    }

    @Override
    protected boolean alwaysRelativeToBase() {
        return true;
    }

}
