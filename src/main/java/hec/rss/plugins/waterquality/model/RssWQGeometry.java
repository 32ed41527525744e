package hec.rss.plugins.waterquality.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.data.TimeWindow;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.lang.annotation.Scriptable;
import hec.map.WorldPt;
import hec.model.Interpolate;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.StreamElement;
import hec.model.TSRecord;
import hec.model.ValuePair;
import hec.rss.client.WaterControlPortGeometry;
import hec.rss.client.WaterControlPortRowItem;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.ContinuousIntakeControlDevice;
import hec.rss.model.ControlStructure;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.ElementGraph;
import hec.rss.model.Function;
import hec.rss.model.GatedIntakeControlDevice;
import hec.rss.model.IntakeGeometry;
import hec.rss.model.IntakeOpeningType;
import hec.rss.model.JunctionElement;
import hec.rss.model.OutletGroupElement;
import hec.rss.model.PowerPlantFlow;
import hec.rss.model.PumpFlow;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.Routing;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssNode;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.Spillway;
import hec.rss.model.Storage;
import hec.rss.model.TimeStepRoutingElement;
import hec.rss.model.TimeStepUtil;
import hec.rss.model.WaterControlDevice;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.model.WQRun;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.InitialCondition;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.InterpICValue;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.WQEngineAdapter;
import hec.wqenginecore.WQException;
import hec.wqenginecore.WQFlowComputeType;
import hec.wqenginecore.WQReachHydro;
import hec.wqenginecore.WQResHydro;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.ElevStorInterpType;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqenginecore.geometry.WQControlDevice;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomainBoundary;
import hec.wqengineimpl.geometry.WQGeoSubDomainJunction;
import hec.wqengineimpl.geometry.WQGeometry;
import hec.wqengineimpl.region.WQRegionSet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.metadata.UnitUtil;
import mil.army.usace.hec.metadata.UnitsConversionException;

/**
 * WQGeometry subclass for use in HEC-PriroVan
 */

//Annotations for Jackson JSON-Java object mapping
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
@JsonTypeInfo(use = Id.NAME, include = As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class RssWQGeometry extends WQGeometry implements RssModelVariableConstants {

    // serialize these
    private ReachCellLengthDefinition _reachLengthDefinition = new ReachCellLengthDefinition();
    private ReservoirLayerHeightDefinition _reservoirHeightDefinition = new ReservoirLayerHeightDefinition();
    private ConnectionSet _connectionSet = new ConnectionSet();
    // don't serialize these
    @JsonIgnore
    private Map<SubDomainBoundary, TSRecord> _localFlowMap = new HashMap<>();
    /**
     * These run-time maps are rebuilt by initHydro and not serialized. initHydro must run before
     * setHydroForStep, or the local inflow, diversion and outflow lookups throw WQException.
     */
    @JsonIgnore
    private Map<SubDomainBoundary, TSRecord> _divFlowMap = new HashMap<>();
    @JsonIgnore
    private Map<SubDomainBoundary, List<TSRecord>> _outflowMap = new HashMap<>();
    @JsonIgnore
    private Map<SubDomainBoundary, TSRecord> _inNetworkInflowMap = new HashMap<>();
    @JsonIgnore
    private Map<WQGeoSubDomain, WQRoutingTable> _routingTableMap = new HashMap<>();
    /**
     * True when flow and water quality are not computed together. In that case getLocalDiversion
     * negates the stored diversion values.
     */
    @JsonIgnore
    private transient boolean _diversionFromDSS = false;
    @JsonIgnore
    private static final Logger LOGGER = Logger.getLogger(RssWQGeometry.class.getName());

    /**
     * Jackson builds the object from the id property. The remaining fields are filled directly,
     * because field visibility is ANY.
     */
    @JsonCreator()
    public RssWQGeometry(@JsonProperty("id") int geometryId) {
        super(geometryId);
    }

    /**
     * creates the Water Quality Geometry
     * connectivity info is obtained from the PriroVan Element Graph
     * WQGeoSubDomains, WQGeoSubDomainJunctions and Control Devices are created for the WQGeometry
     * 
     * @param system: the PriroVan network system
     * @throws WQException
     */
    public void createGeometry(RssSystem system) throws WQException {
        if (system == null) {
            throw new WQException("Null RssSystem passed to RssWQGeometry.createGeometry()");
        }

        // Buidling the ElementGraph requires a good system
        ElementGraph graph;
        try {
            // Any failure building the graph is rethrown as WQException with the cause kept.
            graph = system.buildElementGraph(0, false);
        } catch (Exception e) {
            throw new WQException("Failed to build Element Graph", e);
        }

        // Sorting first makes getOrderedElementIds return the graph order, and the subdomain and
        // junction numbering depends on that order.
        graph.sortGraphs();
        int[] elemsInOrder = graph.getOrderedElementIds();
        // One counter numbers reaches, reservoirs and junctions together in graph order, so the
        // ids in _subDomainList can have gaps. For example, reach, junction, reservoir get 0, 1
        // and 2, and the junction's 1 is not in the subdomain list.
        int index = 0;
        for (int elemid : elemsInOrder) {
            Element element = system.getElementByOrder(elemid);
            if (element instanceof ReachElement) {
                ReachElement wqReach = (ReachElement) element;
                double reachLength = ConnectionMap.getReachElemLength(wqReach, system);
                // A length of exactly zero also takes the error branch.
                if (reachLength > 0) {
                    WQGeoSubDomain wqSubDom = createReachSubDomain(index, wqReach, reachLength, 1000.);
                    if (wqSubDom == null) {
                        throw new WQException(
                                "Error in creation of WQ Reach from Network Reach " + wqReach.getDisplayName());
                    } else {
                        _subDomainList.add(wqSubDom);
                        index++;
                    }
                } else {
                    throw new WQException(
                            "Water Quality Subdomain Reach: " + wqReach.getName() + " has length < 0");
                }
            } else if (element instanceof ReservoirElement) {
                ReservoirElement wqRes = (ReservoirElement) element;
                // The first discretization uses the global height. applyReservoirHeightDefinition
                // can redo it per subdomain.
                WQGeoSubDomain wqSubDom = createReservoirSubDomain(index, wqRes,
                        this.getReservoirHeightDefinition().getGlobalHeight());

                _subDomainList.add(wqSubDom);
                index++;
            } else if (element instanceof JunctionElement) {
                JunctionElement juncElem = (JunctionElement) element;
                WQGeoSubDomainJunction junc = createWQJunction(index, juncElem);
                _subDomainJnctList.add(junc);
                index++;
            }
        }

        // Every subdomain joins the default region after all have been created.
        fillDefaultRegion();

        // Junctions alone do not count. A system with no reach or reservoir is rejected.
        if (_subDomainList.isEmpty()) {
            throw new WQException("No WQ subdomains identified for PriroVan System " + system.getDisplayName());
        }
    }

    /**
     * returns the Water Quality Subdomain corresponding to the input PriroVan element id
     * 
     * @param elemId: PriroVan System element id
     * @return the water quality subdomain associated with the input PriroVan element, or null
     */
    public WQGeoSubDomain getWQReach(int elemId) {
        WQGeoSubDomain reach = null;
        // Returns the first reach with that element id, or null.
        reach = (WQGeoSubDomain) getReaches().stream().filter(sub -> {
            if (sub.getElementId() == elemId) {
                return true;
            }
            return false;
        }).findFirst().orElse(null);
        return reach;
    }

    /**
     * creates the default region, which is used if no regions are specified by the user. All subdomains are
     * added to the region. The region has the same ID as the network geometry.
     */
    private void fillDefaultRegion() {
        WQRegionSet regionSet = this.getRegionSet();
        regionSet.setGeometryId(this.getId());

        for (WQGeoSubDomain sub : (List<WQGeoSubDomain>) (List) _subDomainList) {
            // addToDefaultIfAbsent keeps repeated calls from adding a subdomain twice.
            regionSet.addToDefaultIfAbsent(this.buildRef(sub));
        }
    }

    /**
     * controls the creation of the boundaries that connect adjacent water quality subdomains
     * 
     * @param system: the PriroVan system used to create the geometry
     * @throws WQException
     */
    public boolean createBoundaries(RssSystem system) throws WQException {
        if (_subDomainList == null) {
            return false;
        }
        // These boundary ids start at 0. The local boundaries created later continue from
        // getNumSubdomainBoundaries(), so this method must run before createLocalBoundaries.
        int boundIndex = 0;
        for (Iterator it = _subDomainList.iterator(); it.hasNext();) {
            WQGeoSubDomain subDom1 = (WQGeoSubDomain) it.next();
            int id1 = subDom1.getId();

            // check contiguity to other subdomains
            List upstElemIds = subDom1.getUpstreamElemIds();
            // An element id that is upstream of subDom1 and downstream of another subdomain is the
            // shared element linking the two, and it becomes an in-network boundary.
            for (Iterator it2 = upstElemIds.iterator(); it2.hasNext();) {
                Integer upstElemId = (Integer) it2.next();
                boolean upstStrmElemExists = false;
                for (Iterator it3 = _subDomainList.iterator(); it3.hasNext();) {
                    WQGeoSubDomain subDom2 = (WQGeoSubDomain) it3.next();
                    int id2 = subDom2.getId();
                    if (id2 == id1) {
                        continue;
                    }
                    List downstElemIds = subDom2.getDownstreamElemIds();
                    for (Iterator it4 = downstElemIds.iterator(); it4.hasNext();) {
                        Integer downstElemId = (Integer) it4.next();
                        if (downstElemId.intValue() == upstElemId.intValue()) {
                            upstStrmElemExists = true;
                            // Boundaries are keyed as (upstream, downstream). The same pair is
                            // reached again from the other subdomain's downstream loop, and this
                            // check keeps it from being added twice.
                            boolean boundExists = checkBoundaryExists(id2, id1);
                            if (!boundExists) {
                                BoundaryType boundType = WQGeoSubDomainBoundary
                                        .determineType(subDom2, subDom1, false);
                                String boundName = getElementName(system, subDom2, upstElemId, boundType);
                                WQGeoSubDomainBoundary bound = new WQGeoSubDomainBoundary(this, boundIndex,
                                        boundName, subDom2, subDom1, upstElemId.intValue(), boundType);
                                _subDomainBoundaryList.add(bound);
                                boundIndex++;
                            }
                        }
                    }
                }
                // No subdomain feeds this element, so the boundary enters from outside with no
                // upstream subdomain. The network-boundary flag is true only for a junction with
                // no upstream element at all.
                if (!upstStrmElemExists) {
                    boolean upstNetworkBoundary = false;
                    Element elem = system.getElement(upstElemId); // generally returns element corresponding to
                                                                 // given junction id
                    if (elem instanceof JunctionElement) {
                        JunctionElement jnctElem = (JunctionElement) elem;
                        upstNetworkBoundary = upstreamNetworkBoundary(jnctElem);
                    }

                    WQGeoSubDomainBoundary bound = new WQGeoSubDomainBoundary(this, boundIndex,
                            getElementName(system, upstElemId.intValue()), null, subDom1, upstNetworkBoundary,
                            upstElemId.intValue());
                    _subDomainBoundaryList.add(bound);
                    boundIndex++;
                }
            }

            // check contiguity to other subdomains
            List downstElemIds = subDom1.getDownstreamElemIds();
            for (Iterator it2 = downstElemIds.iterator(); it2.hasNext();) {
                Integer downstElemId = (Integer) it2.next();
                boolean downstStrmElemExists = false;
                for (Iterator it3 = _subDomainList.iterator(); it3.hasNext();) {
                    WQGeoSubDomain subDom2 = (WQGeoSubDomain) it3.next();
                    int id2 = subDom2.getId();
                    if (id2 == id1) {
                        continue;
                    }
                    List upstElemIds2 = subDom2.getUpstreamElemIds();
                    for (Iterator it4 = upstElemIds2.iterator(); it4.hasNext();) {
                        Integer upstElemId = (Integer) it4.next();
                        if (upstElemId.intValue() == downstElemId.intValue()) {
                            downstStrmElemExists = true;
                            boolean boundExists = checkBoundaryExists(id1, id2);
                            if (!boundExists) {
                                BoundaryType boundType = WQGeoSubDomainBoundary
                                        .determineType(subDom1, subDom2, false);
                                String boundName = getElementName(system, subDom1, downstElemId, boundType);
                                WQGeoSubDomainBoundary bound = new WQGeoSubDomainBoundary(this, boundIndex,
                                        boundName, subDom1, subDom2, downstElemId.intValue(), boundType);
                                _subDomainBoundaryList.add(bound);
                                boundIndex++;
                            }
                        }
                    }
                }
                // No subdomain lies below this element, so it becomes an outflow boundary with no
                // downstream subdomain.
                if (!downstStrmElemExists) {
                    WQGeoSubDomainBoundary bound = new WQGeoSubDomainBoundary(this, boundIndex,
                            getElementName(system, downstElemId.intValue()), subDom1, null, false,
                            downstElemId.intValue());
                    _subDomainBoundaryList.add(bound);
                    boundIndex++;
                }
            }
        }

        // Runs after all boundaries exist. Every boundary entering a 1D vertical reservoir gets
        // the along-stream distance to that reservoir's downstream node. An unreachable dam
        // throws.
        for (Iterator it1 = _subDomainBoundaryList.iterator(); it1.hasNext();) {
            WQGeoSubDomainBoundary subDomBound = (WQGeoSubDomainBoundary) it1.next();
            int downSubDomId = subDomBound.getDownstreamSubDomainId();
            // Downstream ids below zero mark a boundary with no downstream subdomain and are
            // skipped.
            if (downSubDomId >= 0) {
                WQGeoSubDomain downSubDom = this.getSubDomain(downSubDomId);
                if (downSubDom != null) {
                    if (downSubDom.getType() == SubDomainType.RESERVOIR_1DV) {
                        double distToResDam = this.getDistToReservoirDam(system, subDomBound);
                        subDomBound.setDistToResDam(distToResDam);
                    }
                }
            }
        }

        // An empty boundary list is reported on the console and returned as false, not thrown.
        if (_subDomainBoundaryList.isEmpty()) {
            System.out.println("Error: No WQ subdomains boundaries identified");
            return false;
        }

        return true;

    }

    /**
     * calls the getElementName junction and element id to get the element name
     * 
     * @param system: PriroVan network system
     * @param subDomBand: subdomain for adjacent domain
     * @param elemId the id of the element of the boundary, the downstream element for upstream boundary, the upstream
     *            element for the downstream boundary
     * @param boundType:
     *            type of WQ subdomain boundary
     * @return the name of the element
     */
    public String getElementName(RssSystem system, WQGeoSubDomain subDomBand, Integer elemId,
            BoundaryType boundType) {
        String elemName = getElementName(system, elemId);

        String divertedOutletName = null;
        // Reservoir-exit boundaries take the diverted outlet's name when one links this reservoir
        // to the junction. Otherwise they keep the element's name.
        if (BoundaryType.RESERVOIR_2_RIVER.equals(boundType)
                || BoundaryType.RESERVOIR_2_RESERVOIR.equals(boundType)) {
            divertedOutletName = getDivertedOutletName(system, subDomBand.getElementId(), elemId);
            if (divertedOutletName != null) {
                elemName = divertedOutletName;
            } 
        }
        return elemName;
    }

    /**
     * @param system: PriroVan network system
     * @param reservoirId: the id of the original reservoir from where this outlet came
     * @param juncId: the reach junction id
     * @return the name of the diverted outlet, or null
     */
    public String getDivertedOutletName(RssSystem system, Integer reservoirId, Integer juncId) {
        String name = null;
        Element element = system.getElement(juncId);
        if (element instanceof JunctionElement) {
            JunctionElement juncElement = (JunctionElement) element;

            element = system.getElement(reservoirId);
            if (element instanceof ReservoirElement) {
                ReservoirElement resElement = (ReservoirElement) element;
                List upstreamNodes = juncElement.getUpstreamNodes(null);
                if (upstreamNodes != null && !upstreamNodes.isEmpty()) {
                    for (Iterator it = upstreamNodes.iterator(); it.hasNext();) {
                        RssNode upNode = (RssNode) it.next();
                        Element upElem = upNode.getUpstreamElement();
                        if (upElem != null) {
                            Element parent = upElem.getParent();
                            // Matches only elements inside a diverted outlet whose top parent is
                            // this reservoir. There is no break, so the last match wins.
                            if (parent instanceof DivertedOutletElement) {
                                Element topParent = upElem.getTopParent();
                                if (topParent.equals(resElement)) {
                                    name = system.getNameForKeyString(upElem.getName());
                                }
                            }
                        }
                    }
                }
            }
        }

        return name;
    }

    /**
     * decides if the junction element is adjacent to a water quality subdomain, using the PriroVan upstream nodes of the
     * junction
     * if any of the junction upstream nodes connects two stream elements, then this junction is not a boundary
     * 
     * @param jnctElem: the PriroVan junction element to check
     * @return true if this junction is a boundary; else false
     */
    private boolean upstreamNetworkBoundary(JunctionElement jnctElem) {
        // A junction with no upstream nodes, or only nodes without an upstream element, is a
        // network boundary.
        boolean isUpstreamNwBoundary = true; // assume it is a boundary, and check
        List upNodes = jnctElem.getUpstreamNodes(null);
        for (Iterator it = upNodes.iterator(); it.hasNext();) {
            RssNode upNode = (RssNode) it.next();
            Element upElem = upNode.getUpstreamElement();
            if (upElem == null) { // the element does not exist
                continue;
            } else { // there is an upstream element
                isUpstreamNwBoundary = false;
                break;
            }
        }

        return isUpstreamNwBoundary;
    }

    /**
     * gets the name of the element, by related the junction id to the element name
     * 
     * @param system: PriroVan network system
     * @param subDomBand: subdomain for adjacent domain
     * @return the name of the element
     */
    protected String getElementName(RssSystem system, SubDomainBoundary subDomBand) {
        String elemName = null;
        Element elem = getElement(system, subDomBand);
        if (elem != null) {
            elemName = elem.getName();
        }

        return elemName;
    }

    /**
     * gets the name of the element
     * 
     * @param system: PriroVan network system
     * @param elemId : the junction id of the subdomain adjacent to this boundary
     * @return the element name
     */
    protected String getElementName(RssSystem system, int elemId) {
        String elemName = null;
        Element elem = system.getElement(elemId);
        if (elem != null) {
            elemName = elem.getName();
        }

        return elemName;
    }

    /**
     * gets the PriroVan element based on the junction id of a WQ adjacent subdomain
     * 
     * @param system: the PriroVan network system
     * @param subDomBand: subdomain adjacent to this boundary
     * @return the element
     */
    protected Element getElement(RssSystem system, SubDomainBoundary subDomBand) {
        Element elem = null;
        // The junction id is an element index. For diverted-outlet boundaries it is the outlet's
        // index, so getJunctionElement returns null for them.
        int jnctId = subDomBand.getJnctId();
        elem = system.getElement(jnctId);

        return elem;
    }

    public JunctionElement getJunctionElement(RssSystem system, SubDomainBoundary subDomBand) {
        JunctionElement jnctElem = null;
        Element elem = getElement(system, subDomBand);
        if (elem instanceof JunctionElement) {
            jnctElem = (JunctionElement) elem;
        }

        return jnctElem;
    }

    /**
     * creates a reservoir subdomain ( currently 1d)
     * 
     * @param index: subdomain index
     * @param wqRes: the Water quality reservoir object
     * @param maxCellHt: the maximum specified length given by user for cell (in physical units)
     * @return the reservoir sub-domain
     * @throws WQException
     */
    private WQGeoSubDomain createReservoirSubDomain(int index, ReservoirElement wqRes, double maxCellHt)
            throws WQException {

        WQGeoSubDomain wqSubDom = new WQGeoSubDomain(index, wqRes.getDisplayName(), this, wqRes.getIndex());

        List upNodes = wqRes.getUpstreamNodes(null);
        List downNodes = wqRes.getDownstreamNodes(null);
        for (Iterator it = upNodes.iterator(); it.hasNext();) {
            RssNode upNode = (RssNode) it.next();
            Element upElem = upNode.getUpstreamElement();
            wqSubDom.addUpstreamElemId(upElem.getIndex());
        }

        for (Iterator it = downNodes.iterator(); it.hasNext();) {
            RssNode downNode = (RssNode) it.next();
            Element downElem = downNode.getDownstreamElement();
            wqSubDom.addDownstreamElemId(downElem.getIndex());
        }

        Storage resStorageFunction = wqRes.getStorageFunction();
        resStorageFunction.initElevStorAndElevAreaPV(); // make sure to do this, determines conic bottom elevation
        double resMinElev = this.getReservoirMinElevation(wqRes);
        double resMaxElev = this.getReservoirMaxElevation(wqRes);
        double depth = resMaxElev - resMinElev;
        wqSubDom.discretizeReservoir(maxCellHt, depth);

        // Needs at least one upstream and one downstream node. Cells span the reservoir's minimum
        // to maximum elevation along the line between the first of each.
        RssNode upNode = (RssNode) upNodes.get(0);
        RssNode downNode = (RssNode) downNodes.get(0);
        WorldPt upLoc = upNode.getLocation();
        WorldPt downLoc = downNode.getLocation();
        wqSubDom.createCellCenters(upLoc.e, upLoc.n, downLoc.e, downLoc.n, resMinElev, resMaxElev);

        // pass storage data
        this.setResStorageElevAreaData(wqRes, wqSubDom, resMaxElev);

        // pass outlet geometry data
        this.setResOutletGeom(wqRes, wqSubDom);

        // pass data for water control devices
        addWQControlDevices(wqRes, wqSubDom);

        return wqSubDom;
    }

    /**
     * phases: passes res storage-elevation data, surface area data from PriroVan -> Rss Geometry -> WQ Java Geometry ->
     * Fortran
     * 
     * @param wqRes: PriroVan reservoir
     * @param wqSubDom: Water Quality subdomain associated with Reservoir
     * @param resMaxElev: reservoir maximum elevation
     */
    public void setResStorageElevAreaData(ReservoirElement wqRes, WQGeoSubDomain wqSubDom, double resMaxElev)
            throws WQException {

        Storage resStorFunc = wqRes.getStorageFunction();
        PairedValues resStVsElevOrig = resStorFunc.getElevationStorageValues();
        PairedValues areaVsElevOrig = resStorFunc.getElevationAreaValues(); // instantiates paired values

        // Row count is the original pairs, plus one bottom row when the first storage is positive,
        // plus one top row when resMaxElev is above the table's last elevation. For example, 5
        // pairs with first storage 100 and a dam above the last elevation give 7 rows.
        int numOrigRows = resStVsElevOrig.getPairCount();
        int numTotRows = numOrigRows; // init
        if (resStVsElevOrig.getValuePair(0).yval > 0.) {
            numTotRows++;
        }

        if (resMaxElev > resStVsElevOrig.getLastValuePair().xval) {
            numTotRows++;
        }

        double[][] elevStor = new double[numTotRows][2];
        double[][] elevArea = new double[numTotRows][2];
        int adjust = 0;
        // Shifts the original pairs down one row, so row 0 is free for the computed zero-storage
        // entry.
        if (resStVsElevOrig.getValuePair(0).yval > 0.) { // zero storage (empty pool) not at bottom
            adjust++;
        }

        // first load original entries from storage function, if present
        for (int i = 0; i < numOrigRows; i++) {
            ValuePair valPair = resStVsElevOrig.getValuePair(i);
            elevStor[i + adjust][0] = valPair.xval;
            elevStor[i + adjust][1] = valPair.yval;

            // Reads the area table with the storage table's row index, so the area table needs at
            // least as many pairs, in the same order.
            ValuePair areaVsElevValuePair = areaVsElevOrig.getValuePair(i);
            elevArea[i + adjust][0] = areaVsElevValuePair.xval;
            elevArea[i + adjust][1] = areaVsElevValuePair.yval;
        }

        // Adds a zero-storage row at the bottom when the table's first storage is positive. With
        // conic interpolation, the bottom is the first elevation minus the conic depth, with the
        // conic bottom area. Otherwise the first segment is extrapolated to zero storage: slope =
        // (S1 - S0) / (E1 - E0) and bottom = E0 - S0 / slope. For example, E0 = 100, S0 = 50, E1 =
        // 110, S1 = 150 give slope 10 and bottom 95, with a bottom area of 0.
        if (resStVsElevOrig.getValuePair(0).yval > 0.) { // zero storage (empty pool) not at bottom, add pool entry
            double bottElev = 0., bottArea = 0.;
            double slope = 0.;
            if (resStorFunc.useConicInterpolation()) {
                double conicHeight = resStorFunc.calcInitialConicDepth();
                bottElev = elevStor[adjust][0] - conicHeight;
                bottArea = resStorFunc.calcConicBottomArea();
            } else {
                // The linear branch needs at least two storage pairs.
                slope = (elevStor[adjust + 1][1] - elevStor[adjust][1])
                        / (elevStor[adjust + 1][0] - elevStor[adjust][0]);
                bottElev = elevStor[adjust][0] - (elevStor[adjust][1]) / slope;
            }

            elevStor[0][0] = bottElev;
            elevStor[0][1] = 0.;

            elevArea[0][0] = bottElev;
            elevArea[0][1] = bottArea;
        }

        // The top row is computed from the storage function at resMaxElev, which lies beyond the
        // table.
        if (resMaxElev > resStVsElevOrig.getLastValuePair().xval) {
            elevStor[numTotRows - 1][0] = resMaxElev;
            elevStor[numTotRows - 1][1] = resStorFunc.elevationToStorage(resMaxElev);

            elevArea[numTotRows - 1][0] = resMaxElev;
            elevArea[numTotRows - 1][1] = resStorFunc.elevationToArea(resMaxElev);
        }

        wqSubDom.setElevStorData(elevStor);
        wqSubDom.setElevAreaData(elevArea);

        // The interpolation type goes with the table, so the engine reads the extra bottom row the
        // same way it was built.
        if (resStorFunc.useConicInterpolation()) {
            wqSubDom.setElevStorInterpType(ElevStorInterpType.CONIC.id());
        } else {
            wqSubDom.setElevStorInterpType(ElevStorInterpType.LINEAR.id());
        }

    }

    /**
     * returns true if any of the yval are not valid; false if there are no issues
     * 
     * @param pv
     * @return
     */
    private boolean checkAreaPairedData(PairedValues pv) {
        boolean badPairedData = false;

        for (int i = 0; i < pv.getPairCount(); i++) {
            ValuePair valPair = pv.getValuePair(i);
            // The -0.01 tolerance accepts small negative round-off as valid area.
            if (valPair.yval < -0.01) {
                badPairedData = true;
                break;
            }
        }

        return badPairedData;
    }

    /**
     * allocates the data and array memory for the objects associated with the WQ control device.
     * 
     * @param wqRes: PriroVan reservoir
     * @param wqSubDom: Water Quality subdomain associated with Reservoir
     */
    public void addWQControlDevices(ReservoirElement wqRes, WQGeoSubDomain wqSubDom) {
        // Device ids start at 0 for each reservoir and follow the adjustable flow order. Only
        // gated and continuous devices take an id.
        int numWQControlDevices = 0; // init

        Element resElem = (Element) wqRes;
        if (wqRes.hasWaterControlDeviceOnRes()) {
            // could directly analyze the branch structure for the device but this is sufficient for now
            List adjFlows = new ArrayList(resElem.getElementsByClass(AdjustableFlow.class, null));

            for (Iterator it = adjFlows.iterator(); it.hasNext();) {
                Element adFlowElem = (Element) it.next();

                if (adFlowElem.hasWaterControlDevice()) {
                    WaterControlDevice wcDev = adFlowElem.getWaterControlDevice();

                    // A gated device gets one level per port level, and a continuous device gets
                    // exactly one.
                    if (wcDev instanceof GatedIntakeControlDevice) {
                        GatedIntakeControlDevice gated = (GatedIntakeControlDevice) wcDev;
                        int numPortLevels = gated.getNumberOfPortLevels();
                        WQControlDevice wqcd = new WQControlDevice(numWQControlDevices, numPortLevels);
                        // the water release element who provides ppercentage to TCD subcomponents
                        passWQControlDeviceData(wcDev, wqcd, adFlowElem, wqSubDom.getResReleaseElemId());
                        wqSubDom.addWqControlDevice(wqcd);
                        numWQControlDevices++;
                    } else if (wcDev instanceof ContinuousIntakeControlDevice) {
                        WQControlDevice wqcd = new WQControlDevice(numWQControlDevices, 1); // intake is 1 continuous
                                                                                            // elevation
                        // the water release element who provides ppercentage to TCD subcomponents
                        passWQControlDeviceData(wcDev, wqcd, adFlowElem, wqSubDom.getResReleaseElemId());
                        wqSubDom.addWqControlDevice(wqcd);
                        numWQControlDevices++;
                    }
                }
            }
        }

    }

    /**
     * sets the location of the river outlet (i.e. gates, power plants, spillways) on the reservoir subdomain
     * 
     * @param wqRes: PriroVan reservoir whose intakes are transferred to WQ subdomain
     * @param wqSubDom: WQ subdomain which is written to Fortran data
     */
    public void setResOutletGeom(ReservoirElement wqRes, WQGeoSubDomain wqSubDom) {
        List outletElev = this.getReservoirOutletElevations(wqRes);
        List outletArea = this.getReservoirOutletAreas(wqRes);
        List resRelIds = this.getReservoirOutletIds(wqRes);

        double minElev = this.getReservoirMinElevation(wqRes);
        double maxElev = this.getReservoirMaxElevation(wqRes);
        // because outlet elevations are used to create WQCellCenter heights, they must not be outside of this subdomain
        for (Iterator outletIt = outletElev.iterator(); outletIt.hasNext();) {
            List outletsPerLevel = (List) outletIt.next();
            for (int j = 0; j < outletsPerLevel.size(); j++) {
                double outElev = (double) outletsPerLevel.get(j);
                double adjElev = Math.min(outElev, maxElev);
                adjElev = Math.max(adjElev, minElev);
                outletsPerLevel.set(j, adjElev);
            }
        }
        wqSubDom.setOutletElevData(outletElev);

        wqSubDom.setOutletAreaData(outletArea);
        wqSubDom.setResReleaseElemId(resRelIds);

        // numOutlets is the total across all outlet groups.
        int numOutlets = 0;
        for (Iterator it = outletElev.iterator(); it.hasNext();) {
            List<Double> levelElevList = (List<Double>) it.next();
            numOutlets += levelElevList.size();
        }
        wqSubDom.setNumOutlets(numOutlets);

    }

    /**
     * passes the associated information (geometry and id information) from the wc device to the wq control device
     * 
     * @param wcDev: priroVan model waterControlDevice
     * @param wqcd: wq representation of waterControlDevice
     * @param adjFlowElem: the element associated with the water control device
     * @param resRelElemIds: the water control device may have multiple sources, so this can hold multiple ids that
     *            corresponds
     *            to the water valves
     */
    private void passWQControlDeviceData(WaterControlDevice wcDev, WQControlDevice wqcd, Element adjFlowElem,
            List<List<Integer>> resRelElemIds) {

        wqcd.setRssReleaseElemId(adjFlowElem.getIndex());

        // Finds the (group, position) of the release element in the outlet ids. When it is absent,
        // the parent and child indices are not set.
        boolean found = false;
        for (int i = 0; i < resRelElemIds.size(); i++) {
            List<Integer> levelList = resRelElemIds.get(i);
            for (int j = 0; j < levelList.size(); j++) {
                int resRelId = levelList.get(j);
                if (adjFlowElem.getIndex() == resRelId) {
                    wqcd.setParentOutletIdx(i);
                    wqcd.setChildOutletIdx(j);
                    found = true;
                    break;
                }
            }

            if (found) {
                break;
            }
        }

        if (wcDev instanceof GatedIntakeControlDevice) {
            GatedIntakeControlDevice gated = (GatedIntakeControlDevice) wcDev;
            passWQControlDeviceGeom(gated, wqcd);
        } else if (wcDev instanceof ContinuousIntakeControlDevice) {
            // A continuous device gets one placeholder port with all sizes 0. The same array is
            // passed for invert, height, width and diameter.
            double invertElevation[] = { 0. };
            wqcd.setNumPortLevels(1);
            wqcd.setPortInvertElevation(invertElevation);
            wqcd.setPortGeomRectangular(new boolean[] { false });
            wqcd.setPortHeight(invertElevation);
            wqcd.setPortWidth(invertElevation);
            wqcd.setPortDiameter(invertElevation);
            wqcd.setNumPortsPerLevel( new int[] { 1 } );// not used so just put 1
        }
    }

    /**
     * passes the associated geometry information from the priroVan water control device to the wq control device
     * 
     * @param gated: priroVan model gated intake control device
     * @param wqcd: wq representation of waterControlDevice
     */
    public void passWQControlDeviceGeom(GatedIntakeControlDevice gated, WQControlDevice wqcd) {
        int numPortLevels = gated.getNumberOfPortLevels();
        double[] invert = new double[numPortLevels];
        double[] height = new double[numPortLevels];
        double[] width = new double[numPortLevels];
        double[] diameter = new double[numPortLevels];
        boolean[] isRectangular = new boolean[numPortLevels];
        int[] numPortLevel = new int[numPortLevels];

        List portRows = gated.getPortRows();
        // Assumes the port rows hold at least numPortLevels rows. Rectangular ports leave diameter
        // at 0, and circular ports leave height and width at 0.
        for (int k = 0; k < numPortLevels; k++) {
            WaterControlPortRowItem waterPortRow = (WaterControlPortRowItem) portRows.get(k);
            invert[k] = waterPortRow.getInvertElevation();
            numPortLevel[k] = waterPortRow.getNumOfPorts();
            WaterControlPortGeometry portGeom = waterPortRow.getGeometry();
            if (portGeom.getOpeningType() == IntakeOpeningType.Rectangular) {
                isRectangular[k] = true;
                height[k] = portGeom.getHeight();
                width[k] = portGeom.getWidth();
            } else {
                isRectangular[k] = false;
                diameter[k] = portGeom.getDiameter();
            }
        }

        wqcd.setNumPortLevels(numPortLevels);
        wqcd.setPortInvertElevation(invert);
        wqcd.setPortGeomRectangular(isRectangular);
        wqcd.setPortHeight(height);
        wqcd.setPortWidth(width);
        wqcd.setPortDiameter(diameter);
        wqcd.setNumPortsPerLevel(numPortLevel);
    }

    /**
     * gets the outlet elevations of the gates, spillways and intakes from the reservoir
     * 
     * @param wqRes: the PriroVan reservoir whose outlets are being compared
     * @return a list of lists<Double>. The outermost list is a list of the different reservoir outlets and each inner
     *         list item represents the different outflow elevations for each outlet
     */
    private List<List<Double>> getReservoirOutletElevations(ReservoirElement wqRes) {
        // The outer list has one entry per reservoir outlet element, in the order of
        // getReservoirOutletElements. getReservoirOutletAreas and getReservoirOutletIds walk the
        // same elements with the same type test and recursion, so group i and position j refer to
        // the same structure in all three lists.
        List<List<Double>> outletElevation = new ArrayList<List<Double>>();

        List resOutFlows = wqRes.getReservoirOutletElements(null);
        for (int i = 0; i < resOutFlows.size(); i++) {
            Element resOutFlow = (Element) resOutFlows.get(i);
            List<Double> levelElev = new ArrayList<Double>();
            getReservoirOutletElevations(resOutFlow.getElementVector(), levelElev);
            outletElevation.add(levelElev);
        }
        return outletElevation;
    }

    /**
     * gets the outlet elevations of the gates, spillways and intakes from the reservoir from the outlet element vector
     * 
     * @param resOutFlow: the reservoir outlet element vector
     * @param outletsElev: the PriroVan reservoir intakes associated with this outlet element vector
     * 
     */
    private void getReservoirOutletElevations(Vector resOutFlow, List<Double> outletsElev) {
        // loop through reservoir outlet structure and keep looking for elevation for WQControlDevice Flows
        for (int j = 0; j < resOutFlow.size(); j++) {
            Element nextElem = (Element) resOutFlow.get(j);
            Function nextFunction = nextElem.getFunction();
            if ((nextFunction instanceof PowerPlantFlow) || (nextFunction instanceof PumpFlow)
                    || (nextFunction instanceof Spillway) || (nextFunction instanceof AdjustableFlow)) {
                ControlStructure cntlStruct = (ControlStructure) nextFunction;
                IntakeGeometry intakeGeom = cntlStruct.getIntakeGeometry();
                Double elevation = 0.;
                if (intakeGeom.getIntakeOpeningType() == IntakeOpeningType.Rectangular) {
                    // The outlet elevation is the center of the opening: invert plus half the
                    // height or diameter. For example, invert 100 with diameter 4 gives 102. Other
                    // opening types give 0.
                    elevation = intakeGeom.getInvertElevation() + 0.5 * intakeGeom.getRectangularLength();
                } else if (intakeGeom.getIntakeOpeningType() == IntakeOpeningType.Circular) {
                    elevation = intakeGeom.getInvertElevation() + 0.5 * intakeGeom.getCircularDiameter();
                }
                outletsElev.add(elevation);
            } else if (nextElem instanceof OutletGroupElement) {
                this.getReservoirOutletElevations(nextElem.getElementVector(), outletsElev);
            }
        }
    }

    /**
     * gets the outlet areas of the gates, spillways and intakes from the reservoir
     * 
     * @param wqRes: the PriroVan reservoir whose outlets are being compared
     * @return a list of lists<Double>. The outermost list is a list of the different reservoir outlets and each inner
     *         list item represents the different outflow areas for each outlet
     */
    private List<List<Double>> getReservoirOutletAreas(ReservoirElement wqRes) {
        List<List<Double>> outletArea = new ArrayList<List<Double>>();

        List resOutFlows = wqRes.getReservoirOutletElements(null);
        for (int i = 0; i < resOutFlows.size(); i++) {
            Element flowElem = (Element) resOutFlows.get(i);
            List<Double> outletsArea = new ArrayList<Double>();
            this.getReservoirOutletAreas(flowElem.getElementVector(), outletsArea);
            outletArea.add(outletsArea);

        }
        return outletArea;
    }

    /**
     * gets the areas of the gates, spillways and intakes from the reservoir
     * 
     * @param resOutFlow: the PriroVan reservoir outlet structures
     * @param outletsArea: receives the areas associated with the reservoir outlet structures
     */
    private void getReservoirOutletAreas(Vector resOutFlow, List<Double> outletsArea) {
        // loop through reservoir outlet structure and keep looking for areas for WQControlDevice Flows
        for (int j = 0; j < resOutFlow.size(); j++) {
            Element nextElem = (Element) resOutFlow.get(j);
            Function nextFunction = nextElem.getFunction();
            if ((nextFunction instanceof PowerPlantFlow) || (nextFunction instanceof PumpFlow)
                    || (nextFunction instanceof Spillway) || (nextFunction instanceof AdjustableFlow)) {
                ControlStructure cntlStruct = (ControlStructure) nextFunction;
                IntakeGeometry intakeGeom = cntlStruct.getIntakeGeometry();
                Double area = 0.;
                if (intakeGeom.getIntakeOpeningType() == IntakeOpeningType.Rectangular) {
                    // Rectangular area is length * width. Circular area is pi * d^2 / 4, so d = 4
                    // gives about 12.57. Other types give 0, which the consistency check warns
                    // about.
                    area = intakeGeom.getRectangularLength() * intakeGeom.getRectangularWidth();
                } else if (intakeGeom.getIntakeOpeningType() == IntakeOpeningType.Circular) {
                    area = 0.25 * Math.PI * Math.pow(intakeGeom.getCircularDiameter(), 2);
                }
                outletsArea.add(area);
            } else if (nextElem instanceof OutletGroupElement) {
                this.getReservoirOutletAreas(nextElem.getElementVector(), outletsArea);
            }
        }
    }

    /**
     * gets the outlet IDs of the gates, spillways and intakes from the reservoir that layer 1 will allocate their TCD
     * 
     * @param wqRes: the PriroVan reservoir whose outlet ids are being compared
     * @return a list of lists<Integer>. The outermost list is a list of the different reservoir outlets and each inner
     *         list item represents the different outflow ids for each outlet
     */
    private List<List<Integer>> getReservoirOutletIds(ReservoirElement wqRes) {
        List<List<Integer>> resMasterOutletRel = new ArrayList<>();
        List resMasterOutlet = wqRes.getReservoirOutletElements(null);
        for (int i = 0; i < resMasterOutlet.size(); i++) {
            Element resMasterFlow = (Element) resMasterOutlet.get(i);
            List<Integer> levelRel = new ArrayList<Integer>();
            // Copies the element vector into a list for the List<Element> parameter.
            getReservoirOutletIds(new ArrayList(resMasterFlow.getElementVector()), levelRel);
            resMasterOutletRel.add(levelRel);
        }
        return resMasterOutletRel;
    }

    /**
     * get the outlet element ids from the gates and spillways from the reservoir
     * 
     * @param resOutFlowElements: the PriroVan reservoir outlet control structure elements
     * @param resOutletIds: receives the ids associated with the reservoir outlet structures
     */
    private void getReservoirOutletIds(List<Element> resOutFlowElements, List<Integer> resOutletIds) {
        // loop through reservoir outlet structure and keep looking for ids for WQControlDevice Flows
        Iterator it = resOutFlowElements.iterator();
        while (it.hasNext()) {
            Element nextElem = (Element) it.next();
            Function nextFunction = nextElem.getFunction();
            if ((nextFunction instanceof PowerPlantFlow) || (nextFunction instanceof PumpFlow)
                    || (nextFunction instanceof Spillway) || (nextFunction instanceof AdjustableFlow)) {
                resOutletIds.add(nextElem.getIndex());
            } else if (nextElem instanceof OutletGroupElement) {
                this.getReservoirOutletIds(new ArrayList(nextElem.getElementVector()), resOutletIds);
            }
        }

    }

    /**
     * Gets the elevations of the bottom of each 1D cell. The elevations of the top layer are these elevations plus the
     * height
     * of the top layer.
     * 
     * @return array of length maxCellCount giving bottom elevations of layers
     */
    public double[] getReservoirLayerElevations(int subDomain) {
        // An unknown subdomain gives an empty array. Otherwise it returns numCells + 1 elevations:
        // the table bottom plus running cell lengths. For example, bottom 95 and lengths 5, 5, 10
        // give 95, 100, 105, 115.
        double[] elevations = new double[0];
        WQGeoSubDomain wqRes = this.getSubDomain(subDomain);
        if (wqRes != null) {
            int maxCellCount = wqRes.getNumCells() + 1;
            elevations = new double[maxCellCount];
            double currentElevation;
            double[][] storageElevations = wqRes.getElevStorData();
            double[] cellLength = wqRes.getCellLength();
            currentElevation = storageElevations[0][0];
            elevations[0] = currentElevation;
            for (int i = 0; i < maxCellCount - 1; i++) {
                currentElevation += cellLength[i];
                elevations[i + 1] = currentElevation;
            }
        }

        return elevations;
    }

    /**
     * gets the reservoir minimum elevation
     * 
     * @param wqRes: The PriroVan Reservoir object
     * @return the minimum elevation of the PriroVan reservoir
     */
    public static double getReservoirMinElevation(ReservoirElement wqRes) {
        double minResElevation;
        Storage storage = wqRes.getStorageFunction();
        PairedValues elevStorPV = storage.getElevationStorageValues();
        double zeroStorageElev = elevStorPV.getValuePair(0).xval;

        // A first storage below 0.1 counts as an empty pool, and its elevation is the bottom.
        // Otherwise the bottom is extrapolated as in setResStorageElevAreaData. Using pair 1
        // instead of pair 0 gives the same point on a straight line: 110 - 150 / 10 = 95 in the
        // same example.
        if (elevStorPV.getValuePair(0).yval < 0.1) {
            minResElevation = zeroStorageElev;
        } else {
            if (storage.useConicInterpolation()) {
                double conicDepth = storage.calcInitialConicDepth();
                minResElevation = zeroStorageElev - conicDepth;
            } else {
                double slope = (elevStorPV.getValuePair(1).yval - elevStorPV.getValuePair(0).yval)
                        / (elevStorPV.getValuePair(1).xval - elevStorPV.getValuePair(0).xval);
                minResElevation = elevStorPV.getValuePair(1).xval - (elevStorPV.getValuePair(1).yval / slope);
            }
        }
        return minResElevation;
    }

    /**
     * gets the reservoir maximum elevation using the top of dam elevations, or the maximum storage elevation if no
     * dam elevation is defined.
     * 
     * @param wqRes: The PriroVan Reservoir object
     * @return the maximum elevation of the PriroVan reservoir
     */
    public static double getReservoirMaxElevation(ReservoirElement wqRes) {
        // Takes the highest top-of-dam value over the dam elements and ignores NEGATIVE_INFINITY.
        // Because this starts at 0, a top of dam at or below zero is treated as no dam, and the
        // last storage-table elevation is used instead.
        double maxResElevation = 0;
        // first, check the dam elements
        List resOutFlows = wqRes.getReservoirOutletElements(null);
        for (int i = 0; i < resOutFlows.size(); i++) {
            Element nextElem = (Element) resOutFlows.get(i);
            if (nextElem instanceof ReservoirDamElement) {
                ReservoirDamElement damElem = (ReservoirDamElement) nextElem;
                double minElev = damElem.getDamFunction().getTopOfDam();
                if(minElev != Double.NEGATIVE_INFINITY) {
                    maxResElevation = Math.max(maxResElevation, minElev);
                }                
            }
        }

        // second, if no dam elevations exist, use the storage pairs maximum elevation
        if (maxResElevation == 0) {
            PairedValues elevStorPV = wqRes.getStorageFunction().getElevationStorageValues();
            int numPBins = elevStorPV.getPairCount();
            maxResElevation = elevStorPV.getValuePair(numPBins - 1).xval;
        }

        return maxResElevation;

    }

    /**
     * calculate the flow distance between this reservoir boundary and the dam of the next reservoir
     * 
     * @param system: the PriroVan network system
     * @param inBoundary: the boundary upstream of the reservoir
     * @return the distance along the stream alignment, in user units
     * @throws WQException
     */
    private double getDistToReservoirDam(RssSystem system, WQGeoSubDomainBoundary inBoundary) throws WQException {
        // first get junction that is on the river or reservoir
        Element inBoundElem = system.findElement(inBoundary.getJnctId());
        // The cast assumes the boundary's junction id names a JunctionElement. The distance runs
        // from that junction's downstream node station to the station of the downstream
        // reservoir's own downstream node.
        JunctionElement inBoundJunction = (JunctionElement) inBoundElem;
        RssNode upNode = inBoundJunction.getDownstreamNode();
        StreamElement streamElem = upNode.getStream();
        double upJnctStation = upNode.getStreamCoord();

        // get the reservoir that is downstream of this reservoir boundary
        WQGeoSubDomain downResSubDom = getSubDomain(inBoundary.getDownstreamSubDomainId());
        int downResElemId = downResSubDom.getElementId();
        ReservoirElement downRes = system.findReservoir(downResElemId);
        RssNode resDownNode = downRes.getDownstreamNode();
        StreamElement resDownStreamElem = resDownNode.getStream();
        double resDamStation = resDownNode.getStreamCoord();

        StreamAlignment alignment = system.getAlignment();
        double distToResDam = alignment.findDistanceBetween(streamElem, upJnctStation, resDownStreamElem,
                resDamStation);
        // findDistanceBetween signals "no path along the alignment" with -Float.MAX_VALUE. That
        // case is logged and thrown, so createBoundaries fails for a reservoir that cannot be
        // reached along the stream alignment.
        if (distToResDam == -Float.MAX_VALUE) {
            String msg = "Cannot determine distance to reservoir dam along stream alignment";
            LOGGER.log(Level.SEVERE, msg);
            throw new WQException(msg);
        } else {
            double lengthFactor = ConnectionMap.getStreamAlignLenConversionFactor(system); // converts model units to
                                                                                           // user units
            distToResDam *= lengthFactor;
        }

        return distToResDam;

    }

    /**
     * creates a reach subdomain
     * readjusts reach length near ends and provides default specifications
     * 
     * @param wqSubDomIndex: subdomain index
     * @param wqResElem: the PriroVan WQ reach object
     * @param length: the reach length
     * @param maxCellLength: the maximum specified length for cell (in physical units)
     * @return the reach subdomain
     * @throws WQException
     */
    private WQGeoSubDomain createReachSubDomain(int wqSubDomIndex, ReachElement wqResElem, double length,
            double maxCellLength) throws WQException {
        WQGeoSubDomain wqSubDom = null;
        if (wqResElem != null) {
            try {
                RssNode upNode = wqResElem.getUpstreamNode();
                RssNode downNode = wqResElem.getDownstreamNode();
                // If a node or its adjacent element is missing, this returns null, and
                // createGeometry throws.
                if (upNode != null && downNode != null) {
                    Element upElem = upNode.getUpstreamElement();
                    Element downElem = downNode.getDownstreamElement();

                    if (upElem != null && downElem != null) {
                        wqSubDom = new WQGeoSubDomain(wqSubDomIndex, wqResElem.getDisplayName(), this,
                                wqResElem.getIndex());

                        wqSubDom.addUpstreamElemId(upElem.getIndex()); // must add upstream element
                        wqSubDom.addDownstreamElemId(downElem.getIndex()); // and downstream element for checks

                        wqSubDom.createDefaultReach(length, maxCellLength);

                        wqSubDom.setUpstreamStation(upNode.getStreamStation());
                        wqSubDom.setDownstreamStation(downNode.getStreamStation());

                        // we don't have the cross section information yet

                        WorldPt upLoc = upNode.getLocation();
                        WorldPt downLoc = downNode.getLocation();
                        // Reaches get zero vertical extent; only the horizontal line between the
                        // nodes is used.
                        wqSubDom.createCellCenters(upLoc.e, upLoc.n, downLoc.e, downLoc.n, 0, 0);
                    }
                }
            } catch (Exception e) {
                // Any failure while building is rethrown with the reach's name.
                throw new WQException(
                        "Error creating WQ Reach for Network Reach " + wqResElem.getDisplayName(), e);
            }
        }
        return wqSubDom;
    }

    /**
     * Creates the WQ junction associated with the PriroVan junction element
     * 
     * @param juncNum : water quality subdomain index
     * @param wqJunc : the PriroVan junction element
     * @return the water quality junction associated with the input PriroVan junction element
     */
    private WQGeoSubDomainJunction createWQJunction(int juncNum, JunctionElement wqJunc) {
        WQGeoSubDomainJunction junc = new WQGeoSubDomainJunction(this, juncNum, wqJunc.getDisplayName(),
                wqJunc.getIndex());

        return junc;

    }

    /**
     * the main control that creates the local boundary information. The route is
     * contained in reach boundaries.
     * 
     * @param system: PriroVan network system
     */
    public void createLocalBoundaries(RssSystem system) throws WQException {
        Iterator it = _subDomainList.iterator();
        while (it.hasNext()) {
            WQGeoSubDomain subDom = (WQGeoSubDomain) it.next();

            if (subDom.getType() == SubDomainType.REACH_1D) {
                createLocalBoundariesReach(subDom, system);
            } else if (subDom.getType() == SubDomainType.RESERVOIR_1DV) {
                createLocalBoundariesRes(subDom, system);
            }
        }

        // connect bc ids to outlets for each reservoir
        for (Iterator it2 = _subDomainList.iterator(); it2.hasNext();) {
            WQGeoSubDomain subDom = (WQGeoSubDomain) it2.next();
            if (subDom.getType() != SubDomainType.RESERVOIR_1DV) {
                continue;
            }
            ArrayList outletBoundIdList = new ArrayList();
            ReservoirElement resElem = (ReservoirElement) system.getElement(subDom.getElementId());
            List outletElems = resElem.getReservoirOutletElements(null);
            for (int i = 0; i < outletElems.size(); i++) {
                Element outletElem = (Element) outletElems.get(i);
                RssNode downNode = outletElem.getDownstreamNode();
                for (Iterator it3 = _subDomainBoundaryList.iterator(); it3.hasNext();) {
                    WQGeoSubDomainBoundary inBound = (WQGeoSubDomainBoundary) it3.next();
                    int upSubDomId = inBound.getUpstreamSubDomainId();
                    int jnctId = inBound.getJnctId();

                    boolean upMatch = upSubDomId == subDom.getId();

                    boolean downMatch = false;
                    if (downNode != null && downNode.getDownstreamElement() != null) {
                        downMatch = (downNode.getDownstreamElement().getIndex() == jnctId);
                    } else {
                        downMatch = (jnctId == outletElem.getIndex());
                    }

                    if (upMatch && downMatch) {
                        outletBoundIdList.add(inBound.getId());
                        break;
                    }

                }
            }
            // Each top-level outlet element must match exactly one boundary. One outlet without a
            // match makes the id list shorter than the outlet elevation list, and the whole
            // geometry creation fails.
            if (outletBoundIdList.size() == subDom.getOutletElev().size()) {
                subDom.setOutletBCIds(outletBoundIdList);
            } else {
                throw new WQException(
                        "Water Quality Geometry creation error: Outlet BC id length != outlet elevation length");
            }

        }
    }

    /**
     * Creates local (non-network) boundaries for the reach. The local boundary properties are obtained from the
     * associated
     * upstream PriroVan junction. The route is
     * contained in reach boundaries.
     * 
     * @param subDom: PriroVan network subdomain
     * @return false if a channel bifurcation is found, else true
     */
    public boolean createLocalBoundariesReach(WQGeoSubDomain subDom, RssSystem system) {
        // Local boundary ids continue after the boundaries already in the list.
        int annot = this.getNumSubdomainBoundaries();

        int domId = subDom.getId();
        List upstBoundList = findUpstreamBoundaries(domId);
        // this is the junction property for this reach, i.e. diversions and inflows are connected to a junction
        int jnctId = ((WQGeoSubDomainBoundary) upstBoundList.get(0)).getJnctId();
        Element upElem = system.getElement(jnctId);
        if (upElem instanceof JunctionElement) {
            JunctionElement juncElem = (JunctionElement) upElem;
            Vector localFlowVect = juncElem.getLocalFlowVector();
            for (Iterator it3 = localFlowVect.iterator(); it3.hasNext();) { // check for other (i.e. non-network)
                                                                            // upstream elements, i.e. boundaries
                Object globalObj = it3.next();
                // Only String[] entries in the local flow vector are local inflows, and element 0
                // is the name. The boundary name has the form "junction - local", which
                // updateLocalFlowMap strips back off. Both sides must keep that format.
                if (globalObj instanceof String[]) {
                    String[] localFlow = (String[]) globalObj;
                    String boundName = formBoundaryName(juncElem, localFlow[0]);

                    WQGeoSubDomainBoundary boundNew = new WQGeoSubDomainBoundary(this, annot, boundName,
                            null, subDom, jnctId, BoundaryType.LOCAL_INFLOW);

                    _subDomainBoundaryList.add(boundNew);
                    annot++;
                }
            }

            Vector diverts = new Vector();
            diverts = juncElem.getDiversions(null);
            int size = diverts.size();

            for (int i = 0; i < size; i++) {
                DiversionElement localDiversion = (DiversionElement) diverts.elementAt(i);
                String divName = localDiversion.getName();
                String boundName = formBoundaryName(juncElem, localDiversion);
                // A diversion leaves the reach, so the reach is upstream and there is no
                // downstream subdomain.
                WQGeoSubDomainBoundary boundNew = new WQGeoSubDomainBoundary(this, annot, boundName, subDom,
                        null, jnctId, BoundaryType.LOCAL_DIVERSION);
                _subDomainBoundaryList.add(boundNew);

                // Records the junction the diversion flows into.
                RssNode divNode = ((Element) localDiversion).getDownstreamNode();
                if (divNode != null) {
                    int divOutId = divNode.getDownstreamElement().getIndex();
                    boundNew.setDsDiversionJnctId(divOutId);
                }

                annot++;
            }
        }

        // check for other (i.e. non-network) downstream boundaries
        List dnstBoundList = findDownstreamBoundaries(domId);

        // The downstream junction's local flows are attached here only at the end of the extent.
        // Elsewhere they belong to the next subdomain, which sees that junction as its upstream
        // junction.
        boolean isEndOfRssNetwork = isEndOfExtent(dnstBoundList);

        if (isEndOfRssNetwork) {
            jnctId = ((WQGeoSubDomainBoundary) dnstBoundList.get(0)).getJnctId();
            Element downElem = system.getElement(jnctId);
            if (downElem instanceof JunctionElement) {
                JunctionElement juncElem = (JunctionElement) downElem;
                Vector localFlowVect = juncElem.getLocalFlowVector();
                for (Iterator it3 = localFlowVect.iterator(); it3.hasNext();) {
                    Object globalObj = it3.next();
                    if (globalObj instanceof String[]) {
                        String[] localFlow = (String[]) globalObj;
                        String boundName = formBoundaryName(juncElem, localFlow[0]);
                        WQGeoSubDomainBoundary boundNew = new WQGeoSubDomainBoundary(this, annot, boundName, null,
                                subDom, jnctId, BoundaryType.LOCAL_INFLOW);
                        _subDomainBoundaryList.add(boundNew);
                        annot++;
                    }

                }

                Vector diverts = new Vector();
                diverts = juncElem.getDiversions(null);
                int size = diverts.size();

                for (int i = 0; i < size; i++) {
                    DiversionElement localDiversion = (DiversionElement) diverts.elementAt(i);
                    String boundName = formBoundaryName(juncElem, localDiversion);
                    RssNode divDownstreamNode = localDiversion.getDownstreamNode();
                    WQGeoSubDomain downSubDom = null;
                    if (divDownstreamNode != null) {
                        Element localDownElem = divDownstreamNode.getDownstreamElement();
                        List downstreamSubDomains = findDownstreamSubDomains(localDownElem.getIndex());
                        // A diversion feeding more than one subdomain stops the method with false.
                        // Boundaries already added stay in the list.
                        if (downstreamSubDomains.size() > 1) {
                            System.out.println("Error in WQ Geometry: Channel bifurcations not supported");
                            System.out.println("Junction: " + localDownElem.getName());
                            return false;
                        }
                        if (downstreamSubDomains.size() == 1) {
                            downSubDom = (WQGeoSubDomain) downstreamSubDomains.get(0);
                        }
                    }

                    WQGeoSubDomainBoundary boundNew = new WQGeoSubDomainBoundary(this, annot, boundName, subDom,
                            downSubDom, jnctId, BoundaryType.LOCAL_DIVERSION);

                    _subDomainBoundaryList.add(boundNew);
                    annot++;
                }
            }
        }

        return true;
    }

    /**
     * determine if this lateral inflow junction is on the "end" of the reach extent, i.e. one of the boundaries is a
     * river or reservoir outflow
     * 
     * @param boundPrev: a list of upstream or downstream boundaries that have already been found
     * @return true if this junction is the end of an extent
     */
    private boolean isEndOfExtent(List boundPrev) {
        boolean inNetwork = false;
        Iterator it = boundPrev.iterator();
        while (it.hasNext()) {
            WQGeoSubDomainBoundary bound = (WQGeoSubDomainBoundary) it.next();
            if (bound.getBoundaryType() == BoundaryType.RIVER_OUTFLOW
                    || bound.getBoundaryType() == BoundaryType.RESERVOIR_OUTFLOW) {
                inNetwork = true;
                break;
            }
        }

        return inNetwork;
    }

    /**
     * Creates local (non-network) boundaries for the reservoir. The local boundary properties are obtained from the
     * associated
     * upstream PriroVan junction. The route is
     * contained in reach boundaries.
     * 
     * @param subDom: PriroVan network subdomain
     * @return true
     */
    public boolean createLocalBoundariesRes(WQGeoSubDomain subDom, RssSystem system) {
        int annot = this.getNumSubdomainBoundaries();

        // The reservoir is found by the subdomain's name, so names must match the PriroVan element.
        ReservoirElement resElem = system.findReservoir(subDom.getName());

        // this is the junction property for this reach, i.e. diversions and inflows are connected to a junction
        List upstBoundList = findUpstreamBoundaries(subDom.getId());

        // list of junctions that have been found so this doesn't double count a diversion and an inflow
        Set foundJunctions = new HashSet();

        Iterator it = upstBoundList.iterator();
        while (it.hasNext()) {
            WQGeoSubDomainBoundary bound = (WQGeoSubDomainBoundary) it.next();
            int jnctId = bound.getJnctId();

            // A reservoir can have several upstream boundaries at one junction. Without this
            // check, that junction's inflows and diversions would be added once per boundary.
            if (foundJunctions.contains(jnctId)) {
                continue;
            }
            foundJunctions.add(jnctId);

            Element upElem = system.getElement(jnctId);

            if (upElem instanceof JunctionElement) {
                JunctionElement juncElem = (JunctionElement) upElem;
                Vector localFlowVect = juncElem.getLocalFlowVector();

                for (Iterator it3 = localFlowVect.iterator(); it3.hasNext();) { // check for local inflows
                    Object globalObj = it3.next();
                    if (globalObj instanceof String[]) {
                        String[] localFlow = (String[]) globalObj;
                        String boundName = formBoundaryName(juncElem, localFlow[0]);

                        WQGeoSubDomainBoundary boundNew = new WQGeoSubDomainBoundary(this, annot, boundName,
                                null, subDom, jnctId, BoundaryType.LOCAL_INFLOW);

                        _subDomainBoundaryList.add(boundNew);
                        annot++;
                    }

                }

                Vector diverts = new Vector();
                diverts = juncElem.getDiversions(null);

                int size = diverts.size();

                for (int i = 0; i < size; i++) {
                    DiversionElement localDiversion = (DiversionElement) diverts.elementAt(i);

                    String divDivName = formBoundaryName(juncElem, localDiversion);

                    RssNode divDownstreamNode = localDiversion.getDownstreamNode();
                    // With a downstream node, the diversion is stored by element ids: the
                    // reservoir's subdomain id and the index of the element it flows into.
                    if (divDownstreamNode != null) {
                        Element localDownElem = divDownstreamNode.getDownstreamElement();

                        WQGeoSubDomainBoundary boundNew = new WQGeoSubDomainBoundary(this, annot, divDivName,
                                subDom.getId(), localDownElem.getIndex(), jnctId,
                                BoundaryType.LOCAL_DIVERSION);
                        _subDomainBoundaryList.add(boundNew);
                    } else {
                        WQGeoSubDomainBoundary boundNew = new WQGeoSubDomainBoundary(this, annot, divDivName, subDom,
                                null, jnctId, BoundaryType.LOCAL_DIVERSION);
                        _subDomainBoundaryList.add(boundNew);
                    }

                    annot++;

                }
            }
        }

        List divertedOutlets = resElem.getDivertedOutlets();
        if (!divertedOutlets.isEmpty()) {
            for (int i = 0; i < divertedOutlets.size(); i++) {
                DivertedOutletElement resDivOutletElem = (DivertedOutletElement) divertedOutlets.get(i);
                RssNode divDownstreamNode = resDivOutletElem.getDownstreamNode();


                // A diverted outlet with no downstream node becomes a DIVERTED_OUTLET boundary
                // whose junction id is the outlet's own index. createLocalBoundaries and
                // setResHydroForStep both match on that id.
                if (divDownstreamNode == null) {
                    String fullName = ((Element) resDivOutletElem).getFullName();
                    WQGeoSubDomainBoundary boundNew = new WQGeoSubDomainBoundary(this, annot, fullName, subDom,
                            null, resDivOutletElem.getIndex(), BoundaryType.DIVERTED_OUTLET);
                    _subDomainBoundaryList.add(boundNew);
                    annot++;
                }
            }
        }

        return true;
    }

    /**
     * Forms the Element name, which is a concatenation of the JunctionElement name and the associated local flow name
     */
    public static String formBoundaryName(JunctionElement j, String localGlobalName) {
        // The " - " separator must match the prefix removed in updateLocalFlowMap and
        // updateLocalDivMap.
        String boundName = j.getName() + " - " + localGlobalName;
        return boundName;
    }

    /**
     * Forms the Element name, which is a concatenation of the JunctionElement name and the associated Diversion name
     */
    public static String formBoundaryName(JunctionElement j, DiversionElement div) {
        String boundName = j.getName() + " - " + div.getName();
        return boundName;
    }

    /**
     * create hydrographs arrays for each timestep, data enters the WQ java/Fortran code
     * 
     * @param system: PriroVan network system
     * @param currentRun: PriroVan simulation for this calculation; a RUN segment of time
     * @param wqEngineAdapter: water quality engine adapter
     * @throws WQException
     */
    public void initHydro(RssSystem system, RssRun currentRun, WQRun wqRun, WQEngineAdapter wqEngineAdapter,
            WQFlowComputeType wqFlowComputeType) throws WQException {
        // Clearing first stops records from a previous run's output from being used in this one.
        _localFlowMap.clear();
        _divFlowMap.clear();
        _outflowMap.clear();
        _inNetworkInflowMap.clear();

        for (Iterator boundIt = this.getBoundariesInExtent().iterator(); boundIt.hasNext();) {
            SubDomainBoundary inBound = (SubDomainBoundary) boundIt.next();
            JunctionElement jnct = this.getJunctionElement(system, inBound);
            // Boundaries whose junction id is not a JunctionElement, such as diverted-outlet
            // boundaries, get no flow record.
            if (jnct == null) {
                continue;
            }

            BoundaryType boundType = inBound.getBoundaryType();

            if (boundType == BoundaryType.LOCAL_INFLOW) {
                updateLocalFlowMap(system, currentRun, jnct, inBound);
                continue;
            } else if (boundType == BoundaryType.LOCAL_DIVERSION) {
                updateLocalDivMap(currentRun, jnct, inBound);
                continue;
            } else if (boundType == BoundaryType.RESERVOIR_OUTFLOW
                    || boundType == BoundaryType.RIVER_OUTFLOW) {
                updateOutflowMap(currentRun, jnct, inBound);
                continue;
            } else {
                int downStreamSubDomainId = inBound.getDownstreamSubDomainId();
                // Only in-network boundaries with a downstream subdomain id above 0 get a record.
                // Any other boundary reads 0 from getInNetworkInflow.
                if (downStreamSubDomainId > 0) {
                    updateInNetworkFlowMap(currentRun, jnct, inBound);
                    continue;
                }
            }

        }

        for (Iterator subDomIt = this.getSubDomainsInExtent().iterator(); subDomIt.hasNext();) {
            SubDomain subDom = (SubDomain) subDomIt.next();
            WQGeoSubDomain geoSubDom = (WQGeoSubDomain) subDom;
            geoSubDom.createHydro();

            if (geoSubDom.getType() == SubDomainType.REACH_1D) {
                initReachHydro(subDom, system, currentRun);
            } else if (subDom.getType() == SubDomainType.RESERVOIR_1DV) {
                initResHydro(subDom, system, currentRun, wqRun, wqEngineAdapter, wqFlowComputeType);
            }
        }

        // Set last. Only getLocalDiversion reads this flag, and nothing earlier in this method
        // calls it.
        _diversionFromDSS = !(currentRun.getAlternative().getWaterQualityOptions().getCoupledFlowWQCompute());

    }

    private void updateLocalFlowMap(RssSystem system, RssRun currentRun, JunctionElement jnct,
            SubDomainBoundary inBound) {
        TSRecord inFlowRec = null;

        TSDataSet regOutputTS = currentRun.getRegOutputTSData();
        String jnctNamePlusHyphen = jnct.getName() + " - ";
        // Removes the "junction - " prefix by its length to recover the local flow name.
        int localNameStart = jnctNamePlusHyphen.length();
        String localBoundName = inBound.getName().substring(localNameStart);

        Vector localFlowVect = jnct.getLocalFlowVector();
        for (Iterator it3 = localFlowVect.iterator(); it3.hasNext();) { // check for other (i.e. non-network) upstream
                                                                        // elements, i.e. boundaries
            Object localFlowObj = it3.next();
            if (localFlowObj instanceof String[]) {
                String[] localFlow = (String[]) localFlowObj;
                String localFlowName = localFlow[0];
                if (localFlowName.equals(localBoundName)) {
                    // Element 3 of the local flow entry is parsed as a node id. A non-integer
                    // value throws NumberFormatException.
                    int hydroId = Integer.parseInt(localFlow[3]);
                    RssNode node = system.getNode(hydroId);
                    inFlowRec = regOutputTS.getTSRecord(node.getTSRecordProxy(VID_NODE_FLOW).getName(), VID_NODE_FLOW);
                    // Only a matching name creates an entry. Without one, getLocalInflow throws
                    // for this boundary.
                    _localFlowMap.put(inBound, inFlowRec);

                    break;
                }

            }

        }

    }

    private void updateLocalDivMap(RssRun currentRun, JunctionElement jnct, SubDomainBoundary inBound) {
        TSRecord inDivRec = null;

        TSDataSet regOutputTS = currentRun.getRegOutputTSData();
        String jnctNamePlusHyphen = jnct.getName() + " - ";
        String localBoundName = inBound.getName();
        // Removes the junction prefix added by formBoundaryName to recover the diversion name.
        String localDiverName = localBoundName.startsWith(jnctNamePlusHyphen)
                ? localBoundName.substring(jnctNamePlusHyphen.length()) : localBoundName;

        Vector diverts = new Vector();
        diverts = jnct.getDiversions(null);
        int size = diverts.size();

        for (int i = 0; i < size; i++) {
            DiversionElement loc = (DiversionElement) diverts.get(i);
            Element localElemDiv = loc;
            String locDivName = loc.getName();
            if (locDivName.equals(localDiverName)) {
                RssNode localDivNode = localElemDiv.getNode(0);
                inDivRec = regOutputTS.getTSRecord(localDivNode.getTSRecordProxy(VID_NODE_FLOW).getName(), VID_NODE_FLOW);
                _divFlowMap.put(inBound, inDivRec);
                break;
            }
        }

    }

    /**
     * maps the outflow boundary to the time series records of the junction's downstream nodes
     */
    private void updateOutflowMap(RssRun currentRun, JunctionElement jnct, SubDomainBoundary boundPrev) {
        TSDataSet regOutputTS = currentRun.getRegOutputTSData();
        List outflowRecList = new ArrayList();

        // outflow must associate with the outgoing routes for these gate structures
        List downstreamNodes = ((Element)jnct).getDownstreamNodes(null);
        int size = downstreamNodes.size();
        for (int i = 0; i < size; i++) {
            RssNode outFlowRouteNode = (RssNode) downstreamNodes.get(i);
            if (outFlowRouteNode != null) {
                TSRecord outFlowRec = regOutputTS.getTSRecord(outFlowRouteNode.getTSRecordProxy(VID_NODE_FLOW).getName(), VID_NODE_FLOW);
                outflowRecList.add(outFlowRec);
            }
        }

        _outflowMap.put(boundPrev, outflowRecList);

    }

    private void updateInNetworkFlowMap(RssRun currentRun, JunctionElement jnct,
            SubDomainBoundary boundIn) {
        TSDataSet regOutputTS = currentRun.getRegOutputTSData();

        WQGeoSubDomain upstreamSubDomain = this.getSubDomain(boundIn.getUpstreamSubDomainId());
        // When the upstream subdomain is a reservoir, flow reaches the junction from an element
        // nested in a dam or diverted outlet. The match is then made on that parent's parent, not
        // on the element itself.
        boolean inNetCornerCutter = false;
        if (upstreamSubDomain != null && upstreamSubDomain.getType() == SubDomainType.RESERVOIR_1DV) {
            inNetCornerCutter = true;
        }

        TSRecord inFlowRec = null;
        if (jnct != null) {
            List regOutputNodes = ((Element) jnct).getUpstreamNodes(null);
            int size = regOutputNodes.size();
            for (int j = 0; j < size; j++) {
                RssNode inFlowRouteNode = (RssNode) regOutputNodes.get(j);
                if (inFlowRouteNode != null) {
                    Element inElement = inFlowRouteNode.getUpstreamElement();
                    if (inElement != null) {
                        boolean match = false;
                        if (inNetCornerCutter == false) {
                            if (inElement.getIndex() == upstreamSubDomain.getElementId()) {
                                match = true;
                            }

                        } else {
                            Object upElemParent = inElement.getParent();

                            if (upElemParent instanceof ReservoirDamElement) {
                                ReservoirDamElement upResDamParent = (ReservoirDamElement) inElement
                                        .getParent();
                                Element parent = upResDamParent.getParent();
                                if (parent.getIndex() == upstreamSubDomain.getElementId()) {
                                    match = true;
                                }

                            } else if (inElement.getParent() instanceof DivertedOutletElement) {
                                DivertedOutletElement divertedOutletElement = (DivertedOutletElement) inElement
                                        .getParent();
                                Element parent = divertedOutletElement.getParent();
                                if (parent.getIndex() == upstreamSubDomain.getElementId()) {
                                    match = true;
                                }
                            }
                        }

                        if (match) {
                            String inflowRouteNodeName = inFlowRouteNode.getTSRecordProxy(VID_NODE_FLOW).getName();
                            inFlowRec = regOutputTS.getTSRecord(inflowRouteNodeName, VID_NODE_FLOW);
                            // Each match overwrites the previous one, so the last matching
                            // upstream node wins.
                            _inNetworkInflowMap.put(boundIn, inFlowRec);
                        }
                    }
                }
            }
        }

    }

    /**
     * initializes the reach hydrographs from the facesFlows, calculate the subreach flows
     * 
     * @param subDom: WQ subdomain that contains a reach
     * @param system: PriroVan network system
     * @param currentRun: PriroVan simulation for this calculation; a RUN segment of time
     * @throws WQException
     */
    private void initReachHydro(SubDomain subDom, RssSystem system, RssRun currentRun) throws WQException {
        // this is initializing everything in the reach - like the xr array, cell center crossections, etc
        boolean verboseOutputFlowRouting = currentRun.getAlternative().getWaterQualityOptions()
                .getCoupledFlowWQCompute();

        // The routing table is built once per initHydro and kept per reach, replacing any earlier
        // one.
        WQRoutingTable routingTable = new WQRoutingTable(this, (WQGeoSubDomain) subDom);
        routingTable.init();
        this._routingTableMap.put((WQGeoSubDomain) subDom, routingTable);

        TSDataSet regOutputTS = currentRun.getRegOutputTSData();
        WQReachHydro reachHydro = subDom.getReachHydro();

        Element element = system.findReach(subDom.getName());
        Function function = element.getFunction();
        if (function instanceof Routing) {

            Routing routingFunc = (Routing) function;
            if (verboseOutputFlowRouting) {
                // With the coupled compute, the hydrograph uses the routing function's subreach
                // count. Otherwise it uses a single subreach.
                reachHydro.init(subDom, routingFunc.getNumberSubreaches(), 7); // sets
                                                                               // hydrograph length
            } else {
                reachHydro.init(subDom, 1, 7); // sets hydrograph length
            }
            RssNode nodeUp = element.getNode(0);
            TSRecordProxy tsRecIdUp = nodeUp.getTSRecordProxy(VID_NODE_FLOW);
            TSRecord tsRecUp = regOutputTS.getTSRecord(tsRecIdUp.getName(), VID_NODE_FLOW);
            double[] up = tsRecUp.getTSArray();
            double flowUp = up[0];

            double[] subReachFlows = null;
            if (verboseOutputFlowRouting) {
                // n subreaches have n + 1 boundary flows. The uncoupled case has just the reach
                // inflow and outflow.
                subReachFlows = new double[routingFunc.getNumberSubreaches() + 1]; // number of routing subreaches
            } else {
                subReachFlows = new double[2]; // number of routing subreaches
            }
            // The run starts steady: every subreach flow equals the upstream flow at step 0.
            Arrays.fill(subReachFlows, flowUp);
            reachHydro.setSubreachFlow(subReachFlows);
            // set faces flows from hydro
            double[] interpolateHydro = reachHydro.interpolateHydro(subReachFlows);
            // Face flows must be set before setReachHydraulicProperties, which reads getFlow(f) to
            // look up areas and widths.
            for (int f = 0; f < subDom.getNumFaces(); f++) {
                reachHydro.setFlowFace(f, interpolateHydro[f]);
            }

            // set values for data needed during the simulation run
            this.setReachHydraulicProperties(subDom);

            // set cell volumes
            double[] cellVolsForFlow2 = routingTable.getCellVolsForTotalVol(routingTable.getTotalVolForFlow(flowUp));

            reachHydro.setCellVol(cellVolsForFlow2);

        } else {
            throw new WQException("Routing function not found for WQ reach " + subDom.getName());
        }
    }

    /**
     * Set initial cell volumes for reaches based on the face cross section areas
     */
    public void setInitialCellVolumes() {

        for (Iterator reachIt = this.getSubDomainsInExtent().iterator(); reachIt.hasNext();) {
            SubDomain reach = (SubDomain) reachIt.next();
            if (reach.getType() == SubDomainType.REACH_1D) {

                WQReachHydro reachHydro = reach.getReachHydro();
                double[] faceValues = reachHydro.getXSArea();

                // A reach has one more face than cells. Each cell's volume is the mean of its two
                // face areas times its length. For example, areas 10 and 14 with length 100 give
                // 1200.
                int numCells = faceValues.length - 1; // number of faces
                int[][] cellFaces = reach.getCellFaces();
                double[] cellLength = reach.getCellLength();

                double[] xsVolumeArray = new double[numCells];
                for (int f = 0; f < numCells; f++) {
                    int faceUp = cellFaces[f][0];
                    int faceDn = cellFaces[f][1];

                    double avgArea = 0.5 * (faceValues[faceUp] + faceValues[faceDn]);
                    xsVolumeArray[f] = avgArea * cellLength[f];
                }

                reachHydro.setCellVol(xsVolumeArray);
            }
        }
    }

    /**
     * Set key hydraulic properties for reach - values interpolated from the face of the cell
     * For the reservoir, defaults will be used, but the data pointers must still be set up. But for the reach,
     * the cross section area (xsArea) and surface width (sysWidth) must be updated through the simulation time interval
     * 
     * @param subDom WQ subdomain that contains a reach
     * @throws WQException
     */
    private void setReachHydraulicProperties(SubDomain subDom) throws WQException {

        WQReachHydro reachHydro = subDom.getReachHydro();

        // these are not defined for reservoirs
        WQGeoSubDomain wqReach = (WQGeoSubDomain) subDom;
        double[] xras = wqReach.getXRAS();
        double[] xrasFaces = wqReach.getXFace();
        int numXRAS = xras.length;
        int numXRASFaces = xrasFaces.length;

        // Without XRAS points, every face uses the single RAS cross-section, evaluated at that
        // face's own flow.
        if (numXRAS == 0) {
            String singleRiver = wqReach.getSingleRASRiver();
            String singleReach = wqReach.getSingleRASReach();
            String singleStation = wqReach.getSingleRASStation();
            for (int f = 0; f < subDom.getNumFaces(); f++) {
                double DOF_DXS = getRASSteadyFlowXSArea(singleRiver, singleReach, singleStation,
                        reachHydro.getFlow(f));
                double DOF_WFS = getRASSteadyFlowTopWidth(singleRiver, singleReach, singleStation,
                        reachHydro.getFlow(f));

                reachHydro.setXSAreaFace(f, DOF_DXS);
                reachHydro.setSfcWidthFace(f, DOF_WFS);
            }

        } else {
            // reverse values
            for (int i=0; i<numXRAS; i++) {
                // Maps each fraction x to 1 - x. For example, 0.25 becomes 0.75.
                xras[i] = 1 - xras[i];
            }
            
            for (int i=0; i<numXRASFaces; i++) {
                xrasFaces[i] = 1 - xrasFaces[i];
            }

            String[] riverRAS = wqReach.getXRASRiver();
            // After reversal, index 0 is treated as the downstream end and the last index as the
            // upstream end.
            String riverRASDN = riverRAS[0];
            String riverRASUP = riverRAS[riverRAS.length - 1];

            String[] reachRAS = wqReach.getXRASReach();
            String reachRASDN = reachRAS[0];
            String reachRASUP = reachRAS[reachRAS.length - 1];

            String[] stationRAS = wqReach.getXRASStation();
            String stationRASDN = stationRAS[0];
            String stationRASUP = stationRAS[stationRAS.length - 1];

            for (int f = 0; f < subDom.getNumFacesInternal(); f++) {
                // only needed for interpolation points
                double RPOINT = xrasFaces[f + 1];

                double FLOWX = Math.abs(reachHydro.getFlow(f)); // shouldn't use negative flow values

                boolean foundMatch = false;
                double DOF_DXS = 0;
                double DOF_WFS = 0;
                
                // if this face corresponds exactly to a XR array point, get the exact values from a HEC-RAS simulation
                for (int rs = 0; rs < numXRAS; rs++) {
                    // A face within 1e-6 of a cross-section takes that section's values directly,
                    // with no interpolation.
                    if (Math.abs(RPOINT - xras[rs]) < 0.000001) {
                        foundMatch = true;
                        String river = riverRAS[rs];
                        String reach = reachRAS[rs];
                        String station = stationRAS[rs];
                        DOF_DXS = getRASSteadyFlowXSArea(river, reach, station, FLOWX);
                        DOF_WFS = getRASSteadyFlowTopWidth(river, reach, station, FLOWX);
                        break;
                    }
                }

                if (!foundMatch) {
                    int IRPOINT = Interpolate.bisearch(xras, RPOINT, numXRAS);

                    // A negative search result lies below the first point and uses the downstream
                    // section. An index at or past the last pair uses the upstream section.
                    if (IRPOINT < 0) {
                        // we are extrapolating RAS area

                        String river = riverRASDN;
                        String reach = reachRASDN;
                        String station = stationRASDN;

                        DOF_DXS = getRASSteadyFlowXSArea(river, reach, station, FLOWX);
                        DOF_WFS = getRASSteadyFlowTopWidth(river, reach, station, FLOWX);
                    } else if (IRPOINT >= numXRAS - 1) {
                        String river = riverRASUP;
                        String reach = reachRASUP;
                        String station = stationRASUP;

                        DOF_DXS = getRASSteadyFlowXSArea(river, reach, station, FLOWX);
                        DOF_WFS = getRASSteadyFlowTopWidth(river, reach, station, FLOWX);
                    } else {
                        // first point
                        String river = riverRAS[IRPOINT];
                        String reach = reachRAS[IRPOINT];
                        String station = stationRAS[IRPOINT];

                        double xsa1 = getRASSteadyFlowXSArea(river, reach, station, FLOWX);
                        double sfw1 = getRASSteadyFlowTopWidth(river, reach, station, FLOWX);

                        // second point
                        String river2 = riverRAS[IRPOINT + 1];
                        String reach2 = reachRAS[IRPOINT + 1];
                        String station2 = stationRAS[IRPOINT + 1];

                        double xsa2 = getRASSteadyFlowXSArea(river2, reach2, station2, FLOWX);
                        double sfw2 = getRASSteadyFlowTopWidth(river2, reach2, station2, FLOWX);

                        // interpolation
                        DOF_DXS = (RPOINT - xras[IRPOINT]) * (xsa2 - xsa1) / (xras[IRPOINT + 1] - xras[IRPOINT])
                                + xsa1;
                        DOF_WFS = (RPOINT - xras[IRPOINT]) * (sfw2 - sfw1) / (xras[IRPOINT + 1] - xras[IRPOINT])
                                + sfw1;
                    }
                }

                reachHydro.setXSAreaFace(f, DOF_DXS);
                reachHydro.setSfcWidthFace(f, DOF_WFS);
            }


            // now for the first-last faces
            int DN_FACE = subDom.getNumFacesInternal();
            double FLOWDN = Math.abs(reachHydro.getFlow(DN_FACE));
            String riverDN = riverRASDN;
            String reachDN = reachRASDN;
            String stationDN = stationRASDN;

            double DOF_DXSDN = getRASSteadyFlowXSArea(riverDN, reachDN, stationDN, FLOWDN);
            double DOF_WFSDN = getRASSteadyFlowTopWidth(riverDN, reachDN, stationDN, FLOWDN);

            reachHydro.setXSAreaFace(DN_FACE, DOF_DXSDN);
            reachHydro.setSfcWidthFace(DN_FACE, DOF_WFSDN);

            int UP_FACE = subDom.getNumFacesInternal() + 1;
            double FLOWUP = Math.abs(reachHydro.getFlow(UP_FACE));
            String riverUP = riverRASUP;
            String reachUP = reachRASUP;
            String stationUP = stationRASUP;

            double DOF_DXSUP = getRASSteadyFlowXSArea(riverUP, reachUP, stationUP, FLOWUP);
            double DOF_WFSUP = getRASSteadyFlowTopWidth(riverUP, reachUP, stationUP, FLOWUP);

            reachHydro.setXSAreaFace(UP_FACE, DOF_DXSUP);
            reachHydro.setSfcWidthFace(UP_FACE, DOF_WFSUP);
        }
    }

    /**
     * initializes the reservoir hydrographs from the facesFlows; creates default settings for the Water Control
     * Devices
     * 
     * @param subDom: WQ subdomain that contains a reservoir
     * @param system: PriroVan network system
     * @param currentRun: PriroVan simulation for this calculation; a RUN segment of time
     * @param wqRun: the associated WQ simulation run
     * @param wqEngineAdapter: interface between PriroVan and the WQ engine
     * @param wqFlowComputeType: co-compute or post-process
     * @throws WQException
     */
    private void initResHydro(SubDomain subDom, RssSystem system, RssRun currentRun, WQRun wqRun,
            WQEngineAdapter wqEngineAdapter, WQFlowComputeType wqFlowComputeType) throws WQException {

        WQResHydro resHydro = subDom.getResHydro();
        resHydro.init(subDom, 7, wqEngineAdapter);

        // Step 0 storage and flows are loaded before the devices are configured.
        setResHydroForStep(subDom, system, currentRun, wqRun, wqEngineAdapter, wqFlowComputeType, 0);

        List wqDevices = subDom.getWqControlDevices();
        if (wqDevices != null) {
            for (Iterator it = wqDevices.iterator(); it.hasNext();) {
                WQControlDevice wqDev = (WQControlDevice) it.next();

                // initially, put all the flow in the first gate (total outflow, not intake
                int numPortLevels = wqDev.getNumPortLevels();
                double[] flowRatios = new double[numPortLevels];
                Arrays.fill(flowRatios, 0.);
                // All of the initial flow goes to the first port level, so each device needs at
                // least one level.
                flowRatios[0] = 1.;
                resHydro.setTCDFlowRatios(flowRatios, wqDev.getId());

                // now, get elevations from the associated WQControlDevice object
                Element rssReleaseElem = system.getElement(wqDev.getRssReleaseElemId());
                WaterControlDevice wcDev = rssReleaseElem.getWaterControlDevice();
                if (wcDev instanceof ContinuousIntakeControlDevice) { // for these, need to advance the WQCD intake
                                                                       // elevation
                    ContinuousIntakeControlDevice contInDevice = (ContinuousIntakeControlDevice) wcDev;
                    // The maximum intake is either an elevation, or a depth below the step-0 pool
                    // that is never lower than the reservoir bottom. For example, pool 150, range
                    // 20 and bottom 100 give 130, while a range of 60 gives 100.
                    if (contInDevice.useElevationForMaxIntake()) {
                        double[] maxElevation = new double[1];
                        maxElevation[0] = contInDevice.getMaxIntake();
                        wqEngineAdapter.reallocateWQControlDeviceElevs(subDom, wqDev, 1, maxElevation);
                    } else {
                        double intakeRange = contInDevice.getMaxIntake();
                        double[] maxElevation = null;
                        ReservoirElement wqResElem = (ReservoirElement) system.getElement(subDom.getElementId());
                        
                        RunTimeStep rtStep = new RunTimeStep();
                        rtStep.step = 0;                      
                        double reservoirElevation = wqResElem.getStorageFunction().getElevation(rtStep);

                        double resMinElev = getReservoirMinElevation(wqResElem);

                        maxElevation = new double[1];
                        maxElevation[0] = Math.max(reservoirElevation - intakeRange, resMinElev);
                        wqEngineAdapter.reallocateWQControlDeviceElevs(subDom, wqDev, 1, maxElevation);
                    }

                }

            }
        }
    }

    /**
     * gets the combined junction local inflow for the water quality boundary in this time step
     * 
     * @param subDomBand: subdomain boundary band where local inflow is calculated
     * @param step: time step number, where 0 equals the first timeblock; This value can come from opposite ends of a
     *            run
     *            (the RssWQRun step values) or when a run is a smaller portion of the simulation time window (GUI) (the
     *            WQRun stpe value)
     * @return the summation of the local inflows for the water quality boundary
     * @throws WQException
     */
    private double getLocalInflow(SubDomainBoundary subDomBand, int step) throws WQException {
        double value = 0.;
        TSRecord tsRec = null;

        tsRec = _localFlowMap.get(subDomBand);
        if (tsRec != null) {
            value = tsRec.getValue(step);

        } else {
            throw new WQException("Failed to find local inflow for Water Quality Boundary " + subDomBand.getName()
                    + "Timestep " + step);
        }

        return value;
    }

    /**
     * gets the combined junction local diversion for the water quality bandary in the current time step
     * 
     * @param subDomBand: subdomain boundary band where local inflow is calculated
     * @param step: time step number, where 0 equals the first timeblock
     * @return the summation of the local diversion for the water quality boundary
     */
    private double getLocalDiversion(SubDomainBoundary subDomBand, int step) throws WQException {
        double value = 0.;
        TSRecord tsRec = null;

        tsRec = _divFlowMap.get(subDomBand);
        if (tsRec != null) {
            // Negates the value in the uncoupled case. For example, 5 becomes -5.
            if (_diversionFromDSS) {
                value = -1.0 * tsRec.getValue(step);
            } else {
                value = tsRec.getValue(step);
            }
        } else {
            throw new WQException("Failed to find local inflow for Water Quality Boundary " + subDomBand.getName()
                    + "Timestep " + step);
        }

        return value;
    }

    /**
     * gets the in-network inflow for the water quality boundary from the TSRecord mapped to it
     * 
     * @param subDomBound: subdomain boundary band where hydroBound values are read (external)
     * @param step: time step number, where 0 equals the first timeblock
     * @return the in-network inflow, or 0 if none is mapped
     */
    private double getInNetworkInflow(SubDomainBoundary subDomBound, int step) {

        double value = 0.;
        TSRecord tsRec = null;

        // Unlike inflows, diversions and outflows, a boundary with no record gives 0 here instead
        // of throwing.
        tsRec = _inNetworkInflowMap.get(subDomBound);
        if (tsRec != null) {
            value = tsRec.getValue(step);
        }

        return value;
    }

    /**
     * gets the combined junction outflow for the water quality boundary in the current time step, used by both Reservoir
     * and River outflow
     * 
     * @param subDomBound: subdomain boundary band where hydroBound values are read (external)
     * @param step: time step number, where 0 equals the first timeblock
     * @return the summation of the outflows for the water quality boundary
     */
    private double getOutflow(SubDomainBoundary subDomBound, int step) throws WQException {

        double value = 0.;
        List outflows = null;

        outflows = _outflowMap.get(subDomBound);
        if (outflows != null) {
            for (Iterator it = outflows.iterator(); it.hasNext();) {
                TSRecord outTsRec = (TSRecord) it.next();
                double outflowValue = outTsRec.getValue(step);
                value += outflowValue;
            }
        } else {
            throw new WQException("Failed to find outflow for Water Quality Boundary " + subDomBound.getName()
                    + "Timestep " + step);
        }

        return value;
    }

    /**
     * Get the user water quality subdomain from the PriroVan Element object
     * 
     * @param element : PriroVan Element object associated with water quality object
     * @return water quality subdomain
     */
    @Scriptable
    public WQGeoSubDomain getWQSubdomain(Element element) {
        if (_subDomainList == null) {
            return null;
        }

        for (Iterator it = _subDomainList.iterator(); it.hasNext();) {
            WQGeoSubDomain sub = (WQGeoSubDomain) it.next();
            if (sub.getElementId() == element.getIndex()) {
                return sub;
            }
        }
        return null;
    }

    /**
     * get the water quality subdomain boundary that is associated with this qName
     * 
     * @param qName
     * @return
     */
    public WQGeoSubDomainBoundary getWQSubdomainBoundaryByName(String qName) {

        if (_subDomainBoundaryList == null) {
            return null;
        }

        for (Iterator it = _subDomainBoundaryList.iterator(); it.hasNext();) {
            WQGeoSubDomainBoundary bound = (WQGeoSubDomainBoundary) it.next();
            if (bound.getName() != null && bound.getName().equals(qName))
                return bound;
        }

        return null;

    }

    /**
     * get the water control device on the reservoir of the associated reservoir rssGeom
     * 
     * @param element: adjustable flow element
     */
    @Scriptable
    public WQControlDevice getWQControlDevice(Element element) {
        WQControlDevice rangeWqcd = null;
        Element topParent = element.getTopParent();
        if (topParent instanceof ReservoirElement) {
            WQGeoSubDomain wqSubdom = this.getWQSubdomain(topParent);
            if (wqSubdom != null) {
                List wqCtlDevices = wqSubdom.getWqControlDevices();
                for (Iterator it = wqCtlDevices.iterator(); it.hasNext();) {
                    WQControlDevice wqcdTest = (WQControlDevice) it.next();
                    if (wqcdTest.getRssReleaseElemId() == element.getIndex()) {
                        rangeWqcd = wqcdTest;
                        break;
                    }

                }
            }
        }
        return rangeWqcd;
    }

    /**
     * Returns WQGeoSubDomain with matching name
     * 
     * @param name
     * @return
     */
    public WQGeoSubDomain getSubdom(String name) {

        if (_subDomainList == null) {
            return null;
        }

        for (Iterator it = _subDomainList.iterator(); it.hasNext();) {
            WQGeoSubDomain sub = (WQGeoSubDomain) it.next();
            if (sub.getName().equals(name)) {
                return sub;
            }
        }
        return null;
    }

    public void setHydroForStep(RssSystem system, RssRun currentRun, WQRun wqRun, WQEngineAdapter wqEngineAdapter,
            WQFlowComputeType wqFlowComputeType, int step) throws WQException {
        // Subdomains are updated before boundary flows. step must be at least 1, because reach
        // updates read step - 1.
        for (Iterator subDomIt = this.getSubDomainsInExtent().iterator(); subDomIt.hasNext();) {
            SubDomain subDom = (SubDomain) subDomIt.next();
            WQGeoSubDomain geoSubDom = (WQGeoSubDomain) subDom;

            if (geoSubDom.getType() == SubDomainType.REACH_1D) {
                setReachHydroForStep(subDom, system, currentRun, step);
            } else if (subDom.getType() == SubDomainType.RESERVOIR_1DV) {
                setResHydroForStep(subDom, system, currentRun, wqRun, wqEngineAdapter, wqFlowComputeType, step);
            }
        }

        for (Iterator boundIt = this.getBoundariesInExtent().iterator(); boundIt.hasNext();) {
            SubDomainBoundary subDomBand = (SubDomainBoundary) boundIt.next();
            WQGeoSubDomainBoundary geomBound = (WQGeoSubDomainBoundary) subDomBand;
            setBoundaryFlowsForStep(geomBound, step);
        }

    }

    private void setReachHydroForStep(SubDomain subDom, RssSystem system, RssRun currentRun, int step)
            throws WQException {
        boolean verboseOutputFlowRouting = currentRun.getAlternative().getWaterQualityOptions()
                .getCoupledFlowWQCompute();
        WQReachHydro reachHydro = subDom.getReachHydro();

        Element element = system.findReach(subDom.getName());
        Function function = element.getFunction();
        Routing routingFunc = (Routing) function;

        RssNode nodeUp = element.getNode(0);
        RssNode nodeDn = element.getNode(1);
        TSRecordProxy tsRecIdUp = nodeUp.getTSRecordProxy(VID_NODE_FLOW);
        TSDataSet regOutputTS = currentRun.getRegOutputTSData();
        TSRecord tsRecUp = regOutputTS.getTSRecord(tsRecIdUp.getName(), VID_NODE_FLOW);
        double[] up = tsRecUp.getTSArray();
        // Reads step - 1, so step 0 throws ArrayIndexOutOfBoundsException.
        double upval = up[step - 1];
        double uptoo = up[step];

        TSRecordProxy tsRecIdDn = nodeDn.getTSRecordProxy(VID_NODE_FLOW);
        TSRecord tsRecDn = regOutputTS.getTSRecord(tsRecIdDn.getName(), VID_NODE_FLOW);
        double[] dn = tsRecDn.getTSArray();
        double dnval = dn[step];

        double[] subReachFlows = null;
        if (verboseOutputFlowRouting) {
            // Coupled runs take the routing function's own subreach flows. Otherwise only the
            // inflow at this step and the outflow at this step are used.
            subReachFlows = routingFunc.getSubreachFlowArray(uptoo, dnval, step);
        } else {
            subReachFlows = new double[2]; // number of routing subreaches
            subReachFlows[0] = uptoo;
            subReachFlows[subReachFlows.length - 1] = dnval;
        }
        reachHydro.setSubreachFlow(subReachFlows);
        // set faces flows from hydro
        double[] interpolateHydro = reachHydro.interpolateHydro(subReachFlows);
        for (int f = 0; f < subDom.getNumFacesInternal(); f++) {
            // Internal faces take interpolateHydro[f + 1], which skips the upstream end value.
            reachHydro.setFlowFace(f, interpolateHydro[f + 1]);
        }

        // The flow faces after the internal ones get the upstream flow first, then the downstream
        // flow.
        for (int f = 0; f < subDom.getNumFacesFlow(); f++) {
            int idx = subDom.getNumFacesInternal() + f;
            if (f == 0) {
                reachHydro.setFlowFace(idx, uptoo);
            } else {
                reachHydro.setFlowFace(idx, dnval);
            }
        }

        // set values for data needed during the simulation run
        this.setReachHydraulicProperties(subDom);

        // now calculate the water quality subdomain cell volume changes
        this.updateCellVolumes(interpolateHydro, reachHydro, currentRun);

    }

    /**
     * adjusts the cell volumes by the flow difference across each cell over one time step
     * 
     * @param interpolateHydro
     * @param reachHydro
     */
    public void updateCellVolumes(double[] interpolateHydro, WQReachHydro reachHydro, RssRun currentRun) {
        // adjusts the cell volumes based on accretions
        double[] oldVols = reachHydro.getCellVol();
        double WQ_cacheTime = currentRun.getRunTimeWindow().getTimeStepSeconds();

        // calculate cell accretions for each cell
        int numCells = oldVols.length;
        double[] newVols = new double[numCells];

        for (int f = 0; f < numCells; f++) {
            double accretion;
            double accProd = WQ_cacheTime;

            // Cell volume change is (inflow face - outflow face) * step seconds. For example, 10
            // in and 8 out over 3600 s add 7200. interpolateHydro needs at least cells + 1
            // entries.
            accretion = interpolateHydro[f] - interpolateHydro[f + 1];
            accProd *= accretion;

            newVols[f] = oldVols[f] + accProd;
        }

        // update the cell volumes
        reachHydro.setCellVol(newVols);
    }

    public double[] distributeHydro(double flowUp, double flowDn, WQRoutingTable routingTable, RssRun currentRun,
            WQReachHydro reachHydro) {
        double WQ_cacheTime = currentRun.getRunTimeWindow().getTimeStepSeconds();

        // The total volume change is spread by the routing table. The face flows are then backed
        // out so each cell's in-minus-out matches its change. For example, flowUp 10 and a cell
        // gain of 3600 over 3600 s give 9 at the next face.
        double deltaVol = (flowUp - flowDn) * WQ_cacheTime;

        double[] cellVols = reachHydro.getCellVol();
        int arraySize = cellVols.length;

        double totalVol = Arrays.stream(cellVols).sum();
        double[] newCellVols = routingTable.getCellVolsForTotalVol(totalVol + deltaVol);
        double[] cellFlows = new double[arraySize + 1];
        cellFlows[0] = flowUp;

        for (int f = 0; f < arraySize; f++) {
            double roundVolDiff = newCellVols[f] - cellVols[f];
            cellFlows[f + 1] = cellFlows[f] - roundVolDiff / WQ_cacheTime;

        }

        return cellFlows;
    }

    /**
     * sets the WQresHydro object associated with a specific time step
     * 
     * @param subDom: WQ subdomain
     * @param system: PriroVan network system
     * @param currentRun: PriroVan simulation for this calculation; a RUN segment of time
     * @param wqRun: water quality simulation tht spawned this more specific run
     * @param wqEngineAdapter: transfers data between PriroVan and the WQ engine
     * @param wqFlowComputeType: the type of run - co-compute or post-process
     * @param step: the RunTimeStep identified in the current PriroVan run
     * @throws WQException
     */
    private void setResHydroForStep(SubDomain subDom, RssSystem system, RssRun currentRun, WQRun wqRun,
            WQEngineAdapter wqEngineAdapter, WQFlowComputeType wqFlowComputeType, int step) throws WQException {
        TSDataSet regOutputTS = currentRun.getRegOutputTSData();
        ReservoirElement wqRes = system.findReservoir(subDom.getName());
        WQResHydro resHydro = subDom.getResHydro();

        resHydro.setSeepage(this.getSeepage(step, regOutputTS, wqRes));
        resHydro.setEvapPrecip(getEvapPrecip(step, regOutputTS, wqRes));
        double resStorage = this.getStorage(step, regOutputTS, wqRes);
        double resElevation = this.getElev(step, regOutputTS, wqRes);
        resHydro.setStorage(resStorage);

        int[] flowFaceBoundaryIdx = subDom.getArrayFlowFaceBoundaryIdx();
        int numFaceBound = flowFaceBoundaryIdx.length;
        double[] accretionFlow = new double[numFaceBound];
        Arrays.fill(accretionFlow, 0.);

        for (int i = 0; i < numFaceBound; i++) {
            int subDomainBandId = flowFaceBoundaryIdx[i];
            WQGeoSubDomainBoundary subDomBand = this.getBoundary(subDomainBandId);
            if (subDomBand != null) {
                // An unmapped local inflow throws here.
                if (subDomBand.getBoundaryType() == BoundaryType.LOCAL_INFLOW) {
                    double localInflowValue = this.getLocalInflow(subDomBand, step);
                    accretionFlow[i] = localInflowValue;

                } else if (subDomBand.isInflow(subDom)) { // in- network inflow
                    double inFlowValue = this.getInNetworkInflow(subDomBand, step);
                    accretionFlow[i] = inFlowValue;
                } else { // add all the outlets
                    int jnctId = subDomBand.getJnctId();
                    List reservoirOutletElements = wqRes.getReservoirOutletElements(null);
                    for (int n = 0; n < reservoirOutletElements.size(); n++) {
                        Object resOutletElem = reservoirOutletElements.get(n);
                        if (resOutletElem instanceof ReservoirDamElement) {
                            ReservoirDamElement damElem = (ReservoirDamElement) resOutletElem;
                            RssNode tailWater = damElem.getTailwaterElement().getDownstreamNode();
                            int downJnctId = tailWater.getDownstreamElement().getIndex();
                            if (downJnctId == jnctId) {
                                TSRecord damOutTSRec = regOutputTS.getTSRecord(damElem.getTailwaterElement()
                                        .getDownstreamNode().getTSRecordProxy(VID_NODE_FLOW).getName(), VID_NODE_FLOW);
                                double[] damOut = damOutTSRec.getTSArray();

                                accretionFlow[i] += damOut[step];
                            }
                        } else if (resOutletElem instanceof DivertedOutletElement) {
                            boolean match = false;
                            DivertedOutletElement divertedOutlet = (DivertedOutletElement) resOutletElem;
                            RssNode downNode = divertedOutlet.getDownstreamNode();
                            if (downNode != null) {
                                int downJnctId = downNode.getDownstreamElement().getIndex();
                                if (downJnctId == jnctId) {
                                    match = true;
                                }
                            } else { // if there is no downstream node, then the diverted outlet is already in contact
                                     // with a downstream subdomain
                                int downSubDomId = subDomBand.getDownstreamSubDomainId();
                                if (downSubDomId == -2) {
                                    if (divertedOutlet.getIndex() == jnctId) {
                                        match = true;
                                    }
                                }
                            }

                            if (match) {
                                TSRecord divOutTSRec = regOutputTS.getTSRecord(divertedOutlet.getTailNode()
                                        .getTSRecordProxy(VID_NODE_FLOW).getName(), VID_NODE_FLOW);
                                double[] divOut = divOutTSRec.getTSArray();
                                accretionFlow[i] += divOut[step];

                            }
                        }
                    }
                }
            }
        }
        resHydro.setFlows(accretionFlow);

        // put outlet flows in resHydro
        ArrayList<Double> reservoirOutletFlows = getReservoirOutletFlows(wqRes, regOutputTS, step);
        resHydro.setOutletFlows(reservoirOutletFlows);

        // set control devices
        List wqDevices = subDom.getWqControlDevices();
        if (wqDevices != null) {
            for (Iterator it = wqDevices.iterator(); it.hasNext();) {
                WQControlDevice wqDev = (WQControlDevice) it.next();

                // calculate how much flow corresponds to this WQ control device
                int totalOutletIdx = this.getTCDTotalOutletIdx(wqDev, (WQGeoSubDomain) subDom);
                double outletFlow = reservoirOutletFlows.get(totalOutletIdx);

                // calculate how many levels are below the WQ control device
                double[] wqcdLevels = wqEngineAdapter.getWQCDInletLevels(subDom, wqDev);
                int wqcdNumLevels = wqcdLevels.length;
                int levelsBelow = 0;
                // Counts device inlet levels strictly below the pool surface at this step.
                for (double wqcdLevel : wqcdLevels) {
                    if (resElevation > wqcdLevel) {
                        levelsBelow++;
                    }
                }

                // these are the default values, unless we are coupled and can go with a WQRule
                if (step <= currentRun.getRunTimeWindow().getNumLookbackSteps() + 1) {
                    double[] defaultFlows = wqDev.evenlyDistributeFlows(outletFlow, wqcdNumLevels, levelsBelow);
                    resHydro.setTCDFlows(defaultFlows, wqDev.getId());
                } else { // we have a rule
                    boolean verboseOutputFlowRouting = currentRun.isCoupledWQCompute();
                    int releaseElementId = wqDev.getRssReleaseElemId();
                    Element releaseElement = system.getElement(releaseElementId);
                    if (releaseElement != null) {
                        if (verboseOutputFlowRouting) {
                            double tcdFlowRatioSum = resHydro.getTotalTCDFlowRatios(wqDev.getId());
                            // Ratios that differ from 1 by more than 0.01, with flow above 0.1,
                            // fall back to even flows. Those flows are written back into a gated
                            // device for this step. Continuous devices are not written back.
                            if (Math.abs(tcdFlowRatioSum - 1) > 0.01 && outletFlow > 0.1) {
                                currentRun.printWarningMessage("Script-calculated WQCD flow ratios at "
                                        + subDom.getName() + " don't account for all flow. Using evenly distributed flows.");
                                currentRun.printWarningMessage("Release element: " + releaseElement.getDisplayName());
                                currentRun.printWarningMessage("Sum of WQCD Flow Ratios: " + tcdFlowRatioSum);
                                currentRun.printWarningMessage(
                                        "Time: " + currentRun.getRunTimeWindow().getTimeAtStep(step).toString());
                                double[] defaultFlows = wqDev.evenlyDistributeFlows(outletFlow, wqcdNumLevels,
                                        levelsBelow);
                                resHydro.setTCDFlows(defaultFlows, wqDev.getId());

                                WaterControlDevice wcDev = releaseElement.getWaterControlDevice();
                                if (wcDev instanceof GatedIntakeControlDevice) {
                                    // now put back the corrected flows
                                    GatedIntakeControlDevice gatedDevice = (GatedIntakeControlDevice) wcDev;
                                    gatedDevice.setFlows(step, defaultFlows);
                                }

                            } else {
                                // flow ratio arrays are written directly from the TCD script
                                // so all there to do is reset the flows
                                resHydro.setTCDFlowFromRatios(outletFlow, wqDev.getId());
                                double[] tcdFlows = resHydro.getTCDFlows(wqDev.getId());

                                WaterControlDevice wcDev = releaseElement.getWaterControlDevice();
                                if (wcDev instanceof GatedIntakeControlDevice) {
                                    // now put back the corrected flows
                                    GatedIntakeControlDevice gatedDevice = (GatedIntakeControlDevice) wcDev;
                                    gatedDevice.setFlows(step, tcdFlows);
                                }

                            }

                        } else {
                            // Post-process runs warn at every step and use even flows.
                            currentRun.printWarningMessage("WQ Rules in post-process WQ compute not supported yet. Reservoir: "
                                    + wqRes.getName() + ". Using evenly distributed flows.");
                            double[] tcdFlows = wqDev.evenlyDistributeFlows(outletFlow, wqcdNumLevels, levelsBelow);
                            resHydro.setTCDFlows(tcdFlows, wqDev.getId());
                        }

                    } else {
                        throw new WQException(
                                "Release element not found for Water Quality Control Device on reservoir "
                                        + wqRes.getName() + ". Release elem id: " + releaseElementId);
                    }
                }
            }
        }
    }

    private ArrayList<Double> getReservoirOutletFlows(ReservoirElement wqRes, TSDataSet regOutputTS, int step) {
        ArrayList<Double> outletFlows = new ArrayList<Double>();
        List resMasterOutlet = wqRes.getReservoirOutletElements(null);

        for (int i = 0; i < resMasterOutlet.size(); i++) {
            Element resMasterFlow = (Element) resMasterOutlet.get(i);
            this.getReservoirOutletFlows(resMasterFlow.getElementVector(), regOutputTS, step, outletFlows);
        }

        return outletFlows;
    }

    // gets the flow value at that timestep from the element vector
    private void getReservoirOutletFlows(Vector resOutFlowVector, TSDataSet regOutputTS, int step,
            ArrayList<Double> outletFlows) {
        for (int j = 0; j < resOutFlowVector.size(); j++) {
            Element nextElem = (Element) resOutFlowVector.get(j);
            RssNode destNode = nextElem.getDownstreamNode();
            Function nextFunction = nextElem.getFunction();
            // The same element types as the elevation, area and id walks add a flow here. The flat
            // index from getTCDTotalOutletIdx is read against this list.
            if ((nextFunction instanceof PowerPlantFlow) || (nextFunction instanceof PumpFlow)
                    || (nextFunction instanceof Spillway) || (nextFunction instanceof AdjustableFlow)) {
                TSRecord rec = regOutputTS.getTSRecord(destNode.getTSRecordProxy(VID_NODE_FLOW).getName(), VID_NODE_FLOW);
                double[] flowRecArray = rec.getTSArray();
                double flowValue = flowRecArray[step];
                outletFlows.add(flowValue);
            } else if (nextElem instanceof OutletGroupElement) {
                getReservoirOutletFlows(nextElem.getElementVector(), regOutputTS, step, outletFlows);
            }
        }
    }

    /**
     * gets the amount of flow in the WQ Control Device relative to the total reservoir release. This determines how much
     * the total flow is multiplied by to determine the amount of flow that passes by this WQ Control Device port.
     * 
     * @param wqDev: Water Quality Control Device that represents a PriroVan gate
     * @param subDom: PriroVan network object containing the reservoir upon which the gate is applied
     * @return the index value associated with the total flow for this WQControlDevice
     */
    private int getTCDTotalOutletIdx(WQControlDevice wqDev, WQGeoSubDomain subDom) {

        // Returns the flat position of the device's release element across all outlet groups. For
        // example, groups [[4, 7], [9]] and id 9 give 2. If the id is absent, the result is the
        // total count of ids, 3 in this example. That index is used to read the flat flow list
        // from getReservoirOutletFlows.
        int ssOutflowElemIndex = 0;
        boolean found = false;

        List<List<Integer>> resMasterOutletRel = subDom.getResReleaseElemId();
        int wqcdOutletId = wqDev.getRssReleaseElemId();
        for (Iterator it1 = resMasterOutletRel.iterator(); it1.hasNext();) {
            List<Integer> level = ((List<Integer>) it1.next());
            for (Iterator it2 = level.iterator(); it2.hasNext();) {
                Integer outlet = (Integer) it2.next();
                // Integer compared with int unboxes, so this is a numeric comparison, not a
                // reference comparison.
                if (outlet == wqcdOutletId) {
                    found = true;
                    break;

                } else {
                    ssOutflowElemIndex++;
                }
            }

            if (found) {
                break;
            }
        }

        return ssOutflowElemIndex;
    }

    /**
     * get the PriroVan Element flow from the TSRecordProxy
     * 
     * @param subDomBand: WQ subdomain boundary whose flow is used
     * @param step: current simulation time step
     * @throws WQException
     */
    private void setBoundaryFlowsForStep(WQGeoSubDomainBoundary subDomBand, int step) throws WQException {
        BoundaryType boundType = subDomBand.getBoundaryType();
        double value = 0.;
        switch (boundType) {
        case LOCAL_INFLOW: { // Local inflow
            double globalInflow = this.getLocalInflow(subDomBand, step);
            subDomBand.setSavedFlow(globalInflow);
        }
            break;
        case LOCAL_DIVERSION: {
            double globalInflow = this.getLocalDiversion(subDomBand, step);
            subDomBand.setSavedFlow(globalInflow);
        }
            break;
        case RESERVOIR_OUTFLOW:
        case RIVER_OUTFLOW: {
            double outFlow = this.getOutflow(subDomBand, step);
            subDomBand.setSavedFlow(outFlow);
        }
            break;
        case RESERVOIR_INFLOW_IN_NETWORK:
        case RIVER_INFLOW_IN_NETWORK: {
            value = this.getInNetworkInflow(subDomBand, step);
            subDomBand.setSavedFlow(value);
        }
            break;
        default:
            break;
        }
    }

    /**
     * gets the storage values from the PriroVan TSDataset for the reservoir;
     * 
     * @param step: time step number, where 0 equals the first timeblock
     * @param regOutputTS: the PriroVan output time series associated with this PriroVan simulation run
     * @param wqRes: The PriroVan Reservoir object
     * @return the storage
     */
    private double getStorage(int step, TSDataSet regOutputTS, ReservoirElement wqRes) {
        double value = 0.;

        RssTSLocationObject rssGeomRes = (RssTSLocationObject) wqRes.getStorageFunction();
        TSRecordProxy tsRecProxyStorage = rssGeomRes.getTSRecordProxy(VID_POOL_STOR);
        TSRecord storageTsRec = regOutputTS.getTSRecord(tsRecProxyStorage.getName(), VID_POOL_STOR);
        double[] storageTSArray = storageTsRec.getTSArray();
        value = storageTSArray[step];

        return value;
    }

    /**
     * gets the elevation values from the PriroVan TSDataset for the reservoir in Rss Units;
     * 
     * @param step: time step number, where 0 equals the first timeblock
     * @param regOutputTS: the PriroVan output time series associated with this specific run
     * @param wqRes: The PriroVan Reservoir object
     * @return the elevation value in PriroVan Units
     */
    private double getElev(int step, TSDataSet regOutputTS, ReservoirElement wqRes) {
        double value = 0.;

        RssTSLocationObject rssGeomRes = (RssTSLocationObject) wqRes.getStorageFunction();
        TSRecordProxy tsRecProxyElev = rssGeomRes.getTSRecordProxy(VID_POOL_ELEV);
        TSRecord elevTsRec = regOutputTS.getTSRecord(tsRecProxyElev.getName(), VID_POOL_ELEV);
        double[] elevTSArray = elevTsRec.getTSArray();
        value = elevTSArray[step];

        return value;
    }

    /**
     * gets the evaporation-precipitation forcing from the PriroVan TSDataset for the reservoir
     * 
     * @param step: time step number, where 0 equals the first timeblock
     * @param regOutputTS: the regulation output containing the PriroVan reservoir data
     * @param wqRes: the PriroVan reservoir element
     * @return the evaporation precipitation, or 0 if undefined
     * 
     */
    private double getEvapPrecip(int step, TSDataSet regOutputTS, ReservoirElement wqRes) {

        double value = 0.;

        int evapType = wqRes.getStorageFunction().getEvapType();
        // An evaporation type of -1, or no record, gives 0.
        if (evapType != -1) {
            RssTSLocationObject rssGeomRes = (RssTSLocationObject) wqRes.getStorageFunction();
            TSRecordProxy tsRecProxyEvap = rssGeomRes.getTSRecordProxy(VID_POOL_EVAP);
            TSRecord evapTSRec = regOutputTS.getTSRecord(tsRecProxyEvap.getName(),
                    VID_POOL_EVAP);
            if (evapTSRec != null) {
                double[] evapOutTS = evapTSRec.getTSArray();
                value = evapOutTS[step];
                // The missing value is replaced by 0.
                if (value == -Float.MAX_VALUE) {
                    value = 0.;
                }
            }
        }

        return value;
    }

    // this comes in for each timestep
    private double getSeepage(int step, TSDataSet regOutputTS, ReservoirElement wqRes) {

        double value = 0.;

        int seepageType = wqRes.getStorageFunction().getSeepageType();
        // A seepage type of -1, or no record, gives 0.
        if (seepageType != -1) {
            RssTSLocationObject rssGeomRes = (RssTSLocationObject) wqRes.getStorageFunction();
            TSRecordProxy tsRecProxySeepage = rssGeomRes.getTSRecordProxy(VID_POOL_SEEP);
            TSRecord seepageTSRec = regOutputTS.getTSRecord(tsRecProxySeepage.getName(),
                    VID_POOL_SEEP);
            if (seepageTSRec != null) {
                double[] seepageOutTS = seepageTSRec.getTSArray();
                value = seepageOutTS[step];
                if (value == -Float.MAX_VALUE) {
                    value = 0.;
                }
            }
        }

        return value;
    }

    public void setReachLengthDefinition(ReachCellLengthDefinition reachLengthDef) {
        this._reachLengthDefinition = reachLengthDef;
    }

    public void setReservoirHeightDefinition(ReservoirLayerHeightDefinition reservoirLayerHeightDefinition) {
        this._reservoirHeightDefinition = reservoirLayerHeightDefinition;
    }

    public void applyReservoirHeightDefinition(RssSystem system) throws WQException {

        List subDomsInExtent = this.getSubDomainsInExtent();

        ReservoirElement wqRes;
        // Global applies one height to every reservoir and does nothing when the height is null.
        // Cell centers and boundary associations are rebuilt after each new discretization.
        switch (_reservoirHeightDefinition.getType()) {
        case Global: { // set same layer thickness for every reservoir
            Double fullThicknessHeight = _reservoirHeightDefinition.getGlobalHeight();
            if (fullThicknessHeight != null) {
                for (Iterator subIt = subDomsInExtent.iterator(); subIt.hasNext();) {
                    SubDomain sub = (SubDomain) subIt.next();
                    if (sub.getType().equals(SubDomainType.RESERVOIR_1DV)) {
                        Element elem = system.getElement(sub.getElementId());
                        wqRes = (ReservoirElement) elem;
                        WQGeoSubDomain wqSub = (WQGeoSubDomain) sub;
                        double elevBottom = getReservoirMinElevation(wqRes);
                        double elevTop = getReservoirMaxElevation(wqRes);
                        double depth = elevTop - elevBottom;

                        wqSub.discretizeReservoir(fullThicknessHeight, depth);

                        this.updateCellCenters(wqSub, wqRes, elevBottom, elevTop);

                        this.associateBoundaries(wqSub, false);
                    }
                }
            }
        }
            break;
        case SubDomain: { // for each subdomain layer thickness
            for (Iterator subIt = subDomsInExtent.iterator(); subIt.hasNext();) {
                SubDomain sub = (SubDomain) subIt.next();
                if (sub.getType().equals(SubDomainType.RESERVOIR_1DV)) {
                    Element elem = system.getElement(sub.getElementId());
                    wqRes = (ReservoirElement) elem;
                    WQGeoSubDomain wqSub = (WQGeoSubDomain) sub;

                    double elevBottom = getReservoirMinElevation(wqRes);
                    double elevTop = getReservoirMaxElevation(wqRes);

                    ReservoirLayerSpacingType spacingType = _reservoirHeightDefinition
                            .getSpacingType(wqSub.getRef());
                    if (spacingType == ReservoirLayerSpacingType.CONSTANT) {
                        Double height = _reservoirHeightDefinition.getConstantHeight(wqSub.getRef());
                        // A null constant height leaves the reservoir unchanged, while missing
                        // variable heights throw.
                        if (height != null) {

                            wqSub.discretizeReservoir(height, elevTop - elevBottom);
                            this.updateCellCenters(wqSub, wqRes, elevBottom, elevTop);
                            this.associateBoundaries(wqSub, false);
                        }
                    } else {
                        List<Double> varHeight = _reservoirHeightDefinition.getVariableHeights(wqSub.getRef());

                        if (!(varHeight == null)) {
                            wqSub.discretizeReservoir(varHeight, elevBottom, elevTop);
                            this.updateCellCenters(wqSub, wqRes, elevBottom, elevTop);
                            this.associateBoundaries(wqSub, false);
                        } else {
                            throw new WQException(
                                    "Variable reservoir layer elevations missing for subdomain " + sub.getName());
                        }
                    }
                }
            }
        }
            break;
        default:
            break;
        }

    }

    private void updateCellCenters(WQGeoSubDomain wqSub, ReservoirElement wqRes, double elevBottom,
            double elevTop) {
        List upNodes = wqRes.getUpstreamNodes(null);
        List downNodes = wqRes.getDownstreamNodes(null);

        // Cell centers lie on the line between the first upstream and first downstream node, so
        // both lists must be non-empty.
        RssNode upNode = (RssNode) upNodes.get(0);
        RssNode downNode = (RssNode) downNodes.get(0);
        WorldPt upLoc = upNode.getLocation();
        WorldPt downLoc = downNode.getLocation();
        wqSub.createCellCenters(upLoc.e, upLoc.n, downLoc.e, downLoc.n, elevBottom, elevTop);
    }

    public ReachCellLengthDefinition getReachLengthDefinition() {
        return _reachLengthDefinition;
    }

    public ReservoirLayerHeightDefinition getReservoirHeightDefinition() {
        return _reservoirHeightDefinition;
    }

    public void setConnectionSet(ConnectionSet connectionSet) {

        this._connectionSet = connectionSet;
    }

    public ConnectionSet getConnectionSet() {
        return _connectionSet;
    }

    /**
     * get the inflow boundaries in the extent, grouped by their junction
     * 
     * @param system
     * 
     * @return
     */
    public Map<JunctionElement, List<SubDomainBoundary>> getBoundariesForBCEd(RssSystem system) {
        Map<JunctionElement, List<SubDomainBoundary>> jnctBound = new HashMap<JunctionElement, List<SubDomainBoundary>>();

        if (_subDomainBoundaryList != null) {

            for (Iterator boundIt = _subDomainBoundaryList.iterator(); boundIt.hasNext();) {
                WQGeoSubDomainBoundary bound = (WQGeoSubDomainBoundary) boundIt.next();
                // Only inflow boundaries in the extent are grouped, and boundaries whose element
                // is not a junction are skipped.
                if (bound.isInflow() && bound.getInExtent()) {
                    JunctionElement jnctElem = this.getJunctionElement(system, bound);
                    if (jnctElem != null) {
                        List<SubDomainBoundary> subDomBands = jnctBound.computeIfAbsent(jnctElem,
                                k -> new ArrayList<SubDomainBoundary>());
                        subDomBands.add(bound);
                    }
                }

            }

        }

        return jnctBound;
    }

    /**
     * given a water quality sub-domain node station, find the closest cell upstream of the node; this will be used for
     * gauged output
     * 
     * @param subDom
     * @param wqGaugeStation
     */
    public int findCellForStreamStation(SubDomain subDom, double wqGaugeStation) {
        int closestCellIndex = 0;

        if (subDom.getType() != SubDomainType.REACH_1D) {
            return 0;
        }
        double upReachStation = subDom.getUpstreamStation();
        double dnReachStation = subDom.getDownstreamStation();

        // Fraction measured from the downstream station: 0 at downstream, 1 at upstream. For
        // example, up 1000, down 0 and gauge 250 give 0.25, clamped to [0, 1].
        double percentUpStream = (wqGaugeStation - dnReachStation) / (upReachStation - dnReachStation);
        percentUpStream = Math.min(percentUpStream, 1.0);
        percentUpStream = Math.max(percentUpStream, 0.0);

        // go from dn to up - when you find a match exit loop
        double[] xFace = subDom.getXFace();
        int numCells = subDom.getNumCells();
        for (int c = 0; c < numCells; c++) {
            // Returns the first cell whose start fraction is at least the gauge fraction.
            // Non-reaches and no match give 0.
            double cellStartPercentUp = 1 - xFace[c + 1];
            if (cellStartPercentUp >= percentUpStream) {
                closestCellIndex = c;
                break;
            }
        }

        return closestCellIndex;
    }

    /**
     * Interpolate the boundary condition inputs into the model-generated ICs for the simulation
     * 
     * @param system
     * @param list
     * @param icSet
     * @param constituentSet
     * @param bcSet
     * @param runTimeWindow
     */
    public void interpolateICSet(RssSystem system, List<SubDomainBoundary> list, InitialConditionSet icSet,
            WQConstituentSet constituentSet, BoundaryConditionSet bcSet, RunTimeWindow runTimeWindow) {
        // Any null argument returns without touching icSet.
        if (system == null || list == null || icSet == null || constituentSet == null || bcSet == null
                || runTimeWindow == null) {
            return;
        }
        List<Constituent> constituents = constituentSet.getConstituentList();
        HecTime startTime = runTimeWindow.getStartTime();
        HecTime endTime = runTimeWindow.getEndTime();

        Map<Integer, Map<SubDomainBoundaryRef, InterpICValue>> icInterpConstituent = new HashMap<Integer, Map<SubDomainBoundaryRef, InterpICValue>>();

        for (Constituent constituent : constituents) {
            Map<SubDomainBoundaryRef, InterpICValue> jnctIC = new HashMap<SubDomainBoundaryRef, InterpICValue>();
            for (SubDomainBoundary domBound : list) {
                SubDomainBoundaryRef jnctRef = domBound.getRef();
                InitialCondition initCond = icSet.getCondition(jnctRef, constituent.getId());
                // Boundaries without an initial condition get no entry and are skipped in the
                // second pass.
                if (initCond != null) {
                    Double interpIC = null;
                    boolean interp = false;
                    if (initCond != null) {
                        interpIC = initCond.getOverride();
                    }

                    // Priority is the user override, then the first value of the first boundary
                    // condition for the same constituent and junction. If neither exists, the
                    // entry is marked for interpolation.
                    if (interpIC == null) {
                        BoundaryCondition icBC = bcSet.getBoundaryConditions().stream()
                                .filter(bc -> {
                                    if ((constituent.getId() == bc.getConstituentId())
                                            && (domBound.getJnctId() == bc.getBoundaryRef()
                                                    .getJnctId())) {
                                        return true;
                                    }
                                    return false;
                                }).findFirst().orElse(null);

                        interpIC = getBoundaryConditionValue(icBC, startTime, endTime);
                    }

                    if (interpIC == null) { // the user-input IC and BC are missing, so the IC needs to be interpolated
                        interp = true;
                    }

                    InterpICValue icInterp = new InterpICValue(interpIC, interp);
                    jnctIC.put(jnctRef, icInterp);
                }
            }
            icInterpConstituent.put(constituent.getId(), jnctIC);
        }

        for (Constituent constituent : constituents) {
            Map<SubDomainBoundaryRef, InterpICValue> jnctIC = icInterpConstituent.get(constituent.getId());
            for (SubDomainBoundary domBound : list) {
                InterpICValue icInterpValue = jnctIC.get(domBound.getRef());
                if (icInterpValue != null && icInterpValue.isInterp()) {
                    int jnctId = domBound.getJnctId();
                    Element element = system.getElement(jnctId);
                    List downstreamElements = new ArrayList<>(); // default
                    if (element instanceof JunctionElement) {
                        downstreamElements = system.getDownstreamElements(element);
                    }

                    boolean foundDownstreamJunction = false;
                    int downstreamIdx = -1;
                    Double downstreamIC = null;
                    // Walks outward until it reaches a reservoir or the first junction with a
                    // value that is not itself marked for interpolation.
                    for (Object object : downstreamElements) {
                        if (object instanceof JunctionElement) {
                            for (SubDomainBoundary downBoundID : list) {
                                if (downBoundID.getJnctId() == ((Element) object).getIndex()) {
                                    InterpICValue interpICValue = jnctIC.get(downBoundID.getRef());
                                    if (interpICValue != null) {
                                        if (!interpICValue.isInterp()) {
                                            downstreamIC = interpICValue.getValue();
                                            downstreamIdx = ((Element) object).getIndex();
                                            foundDownstreamJunction = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (object instanceof ReservoirElement) {
                            break;
                        }
                        if (foundDownstreamJunction) {
                            break;
                        }
                    }

                    int upstreamIdx = -1;
                    Double upstreamIC = null;
                    // upstream search
                    boolean foundUpstreamJunction = false;
                    List upstreamElements = new ArrayList<>(); // default
                    if (element instanceof JunctionElement) {
                        upstreamElements = system.getUpstreamElements(element);
                    }
                    for (Object object : upstreamElements) {
                        if (object instanceof JunctionElement) {
                            for (SubDomainBoundary junction : list) {
                                if (junction.getJnctId() == ((Element) object).getIndex()) {
                                    InterpICValue interpICValue = jnctIC.get(junction.getRef());
                                    if (interpICValue != null) {
                                        if (!interpICValue.isInterp()) {
                                            upstreamIC = interpICValue.getValue();
                                            upstreamIdx = ((Element) object).getIndex();
                                            foundUpstreamJunction = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (object instanceof ReservoirElement) {
                            // stop the search at a reservoir
                            break;
                        }
                        if (foundUpstreamJunction) {
                            break;
                        }
                    }

                    // With both neighbours the value is their average, for example 10 and 14 give
                    // 12. With one neighbour it takes that value, and with neither it keeps null.
                    if (upstreamIdx > 0 && downstreamIdx > 0) { // both
                        double value = (upstreamIC + downstreamIC) / 2;
                        icInterpValue.setValue(value);
                    } else if (upstreamIdx > 0) { // upstream
                        icInterpValue.setValue(upstreamIC);
                    } else if (downstreamIdx > 0) { // downstream
                        icInterpValue.setValue(downstreamIC);
                    } // else they remain unchanged
                }

            }
        }

        // now set the interpolated values in the set
        icSet.setInterpolatedJunctionICMap(icInterpConstituent);

    }

    private static Double getBoundaryConditionValue(BoundaryCondition bc, HecTime startTime, HecTime endTime) {
        if (bc != null) {
            Data ds = bc.getSelectedDataSource();
            DataSource dataSource = DataSourceFactory.createDataSource(ds);

            if (dataSource instanceof TimeSeriesDataSource) {
                TimeSeriesDataSource tsDataSource = (TimeSeriesDataSource) dataSource;

                ParameterMap parameters = new ParameterMap();

                TimeWindow timeWindow = new TimeWindow(startTime.getJavaDate(0), true, endTime.getJavaDate(0),
                        true);
                parameters.put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, timeWindow);

                List<TimeSeriesContainer> timeSeriesList = tsDataSource.getTimeSeries(parameters);
                if (timeSeriesList != null && !timeSeriesList.isEmpty()) {
                    TimeSeriesContainer tsc = timeSeriesList.get(0);
                    if (tsc != null && tsc.numberValues > 0) {
                        double value = tsc.values[0];
                        // Constituent 1 is converted to deg C. A failed conversion is logged and
                        // the raw value kept.
                        if (bc.getConstituentId() == 1) { // celsius temperature
                            try {
                                value = UnitUtil.convertUnits(tsc.values[0], tsc.units, "deg C");
                            } catch (UnitsConversionException e) {
                                LOGGER.log(Level.WARNING, "Cannot convert units for time series data: "
                                        + tsc.fullName + " from " + tsc.units + " to deg C");
                            }
                        }
                        // Uses only the first value in the run window. No condition, a
                        // non-time-series source or no values give null.
                        return value;
                    }
                }

            }
        }

        return null;
    }

    /**
     * tests the consistency between the WQ geometry and the associated rssSystem
     */
    public WQConsistencyCheck checkRssSystemConsistency(RssSystem system) {
        String dbName = "PriroVan Network: " + system.getName();
        WQConsistencyCheck check = new WQConsistencyCheck(dbName);

        for (Iterator sdIt = this.getSubDomainsInExtent().iterator(); sdIt.hasNext();) {
            SubDomain subDom = (SubDomain) sdIt.next();
            if (subDom.getType() == SubDomainType.RESERVOIR_1DV) {
                ReservoirElement resElem = (ReservoirElement) system.getElement(subDom.getElementId());
                if (resElem == null) {
                    check.addErrorMessage("Reservoir: " + subDom.getName() + " not found in PriroVan system");
                    continue;
                }

                Storage storFunction = resElem.getStorageFunction();
                if (storFunction == null) {
                    check.addErrorMessage("Reservoir: " + resElem.getName() + " is missing Storage Function data");
                    continue;
                }
                PairedValues storVsArea = storFunction.getElevationAreaValues(); // surface pools
                boolean badPairedValues = checkAreaPairedData(storVsArea);
                if (storVsArea.getPairCount() == 0 || badPairedValues) {
                    check.addErrorMessage(
                            WqI18n.create("RssWQGeom.StorageElevAreaData.Msg").format(resElem.getDisplayName()));
                } else {
                    double[][] elevArea = subDom.getElevAreaData();
                    if (elevArea.length > 0) { // at this point in the check process, this should have been previously
                                               // filled
                        int numElevs = elevArea[0].length;
                        boolean noAreaData = false;
                        for (int i = 0; i < numElevs; i++) {
                            if (elevArea[1][i] < -0.1) {
                                noAreaData = true;
                                break;
                            }
                        }

                        if (noAreaData) {
                            check.addErrorMessage("Reservoir: " + resElem.getName()
                                    + " does not have pool area data incorporated into the WQ geometry. Use the Update From Network button in the WQ Geometry");
                        }
                    }

                    // make sure none of the reservoir outlets are below the bottom of the reservoir

                    List<List<Double>> outletElev = this.getReservoirOutletElevations(resElem);
                    double minElev = this.getReservoirMinElevation(resElem);
                    double maxElev = this.getReservoirMaxElevation(resElem);
                    // because outlet elevations are used to create WQCellCenter heights, they must not be outside of
                    // this subdomain
                    for (Iterator outletIt = outletElev.iterator(); outletIt.hasNext();) {
                        List<Double> outletLevel = (List<Double>) outletIt.next();
                        for (Iterator levIt = outletLevel.iterator(); levIt.hasNext();) {
                            Double outElev = (Double) levIt.next();
                            // Outlets outside the reservoir range are only warnings, because
                            // setResOutletGeom clamps them.
                            if (outElev < minElev) {
                                check.addWarningMessage("Reservoir: " + resElem.getName()
                                        + " has outlet below minimum reservoir elevation. Minimum res elevation used.");
                            } else if (outElev > maxElev) {
                                check.addWarningMessage("Reservoir: " + resElem.getName()
                                        + " has outlet above maximum reservoir elevation. Max res elevation used.");
                            }
                        }
                    }

                    List<List<Double>> outletArea = this.getReservoirOutletAreas(resElem);
                    for (Iterator outletIt = outletArea.iterator(); outletIt.hasNext();) {
                        List<Double> outletLevel = (List<Double>) outletIt.next();
                        for (Iterator levIt = outletLevel.iterator(); levIt.hasNext();) {
                            Double outArea = (Double) levIt.next();
                            if (outArea <= 0.) {
                                check.addWarningMessage(
                                        "Reservoir: " + resElem.getName() + " has outlet area of zero");

                            }
                        }
                    }
                }
            }
        }

        for (Iterator sdIt = this.getSubDomainsInExtent().iterator(); sdIt.hasNext();) {
            SubDomain subDom = (SubDomain) sdIt.next();
            if (subDom.getType() == SubDomainType.REACH_1D) {
                ReachElement reachElem = (ReachElement) system.getElement(subDom.getElementId());
                if (reachElem == null) {
                    check.addErrorMessage("Reach: " + subDom.getName() + " not found in PriroVan system");
                    continue;
                }

                // function can't be null
                Function function = null;
                // Casts every reach to TimeStepRoutingElement. It prefers the all-steps duration,
                // else the first of several defined durations. A single non-matching duration is
                // an error.
                Duration[] definedTimeStepDurations = ((TimeStepRoutingElement) reachElem)
                        .getDefinedTimeStepDurations();
                if (definedTimeStepDurations != null) {
                    Duration timeStepDuration = TimeStepUtil.TIME_STEP_ALL.getDuration();
                    if (!Arrays.stream(definedTimeStepDurations)
                            .anyMatch((candidate) -> candidate.equals(timeStepDuration))) {
                        // With several durations and none matching all steps, the first defined
                        // duration's routing is checked.
                        if (definedTimeStepDurations.length > 1) {
                            // pick the 1st one
                            function = ((TimeStepRoutingElement) reachElem)
                                    .getFunction(definedTimeStepDurations[0], null);
                        } else {
                            check.addErrorMessage("Can't identify routing method for reach: " + reachElem.getName());
                            continue;
                        }

                    } else {
                        function = ((TimeStepRoutingElement) reachElem).getFunction(timeStepDuration, null);
                    }
                } else {
                    function = reachElem.getFunction();
                }

                if (function == null) {
                    check.addErrorMessage("Can't identify routing method for reach: " + reachElem.getName());
                }
            }
        }

        return check;

    }

    public static void main(String[] args) {

        String msg = "Unable to create default reservoir with the following spacing : Height=%s, Max Cell Height=%s";

        String formattedString = String.format(msg, 0, 1);
    }

}
