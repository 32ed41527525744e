package hec.rss.wq.model;

import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqengineimpl.observed.WQObsStation;
import hec.wqengineimpl.observed.WQObsStationNetworkElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Where in the water quality compute an observed station's computed values come from: the
 * network element the station is mapped to gives the engine location (a cell of a reach, a
 * junction, a boundary or a reservoir outlet) and the node whose output records receive them.
 */
public class RssComputeWQObsStation {

    private final WQObsStation _obsStation;
    private RssNode _node;
    private RssComputeWQObsStation$ObsStatOutputGeomType _geometryType;
    private int _engineId = -1;
    private int _outputIndex = 0;
    private int _subIndex = 1;
    private boolean _active = false;
    private final List<String> _warnings = new ArrayList<>();

    public RssComputeWQObsStation(WQObsStation obsStation) {
        _obsStation = obsStation;
    }

    /**
     * Finds the station's element in the computed network and its place in the geometry. A station
     * that cannot be placed stays inactive, with a warning saying why.
     */
    public void init(RssSystem system, WQRun wqRun, RssWQGeometry geo, Collection<Constituent> constituents) {
        _active = false;
        _warnings.clear();
        _geometryType = null;
        _engineId = -1;
        String name = _obsStation.getName();
        WQObsStationNetworkElement networkElement = null;
        for (WQObsStationNetworkElement ne : _obsStation.getNetworkElements()) {
            if (ne.getNetworkId() == system.getIndex()) {
                networkElement = ne;
            }
        }
        Element element = networkElement != null ? system.getElement(networkElement.getElementId()) : null;
        if (element == null) {
            _warnings.add(WqI18n.create("WQRun.ObsStation.NoElement.Warning").format(name));
            return;
        }
        _node = element.getDownstreamNode() != null ? element.getDownstreamNode() : element.getUpstreamNode();
        if (element instanceof ReachElement || element instanceof ReservoirElement) {
            SubDomain sub = geo.getWQSubdomain(element);
            if (sub == null || !geo.isInExtent(sub)) {
                _warnings.add(WqI18n.create("WQRun.ObsStation.NotInExtent.Warning").format(name, element.getName()));
                return;
            }
            _engineId = sub.getId();
            if (element instanceof ReachElement) {
                _geometryType = RssComputeWQObsStation$ObsStatOutputGeomType.REACH;
                _subIndex = sub.getNumCells();
                _outputIndex = geo.findCellForStreamStation(sub, _obsStation.getStreamStation());
            } else {
                // The outflow of the outlet whose node the station's records are written to.
                _geometryType = RssComputeWQObsStation$ObsStatOutputGeomType.RES_OUTLET;
                List<RssNode> outlets = wqRun.getReservoirOutletNodes((ReservoirElement) element);
                _subIndex = outlets.size();
                _outputIndex = Math.max(0, outlets.indexOf(_node));
                if (_outputIndex < outlets.size()) {
                    _node = outlets.get(_outputIndex);
                }
            }
        } else if (element instanceof JunctionElement) {
            for (SubDomainJunction junction : geo.getWQJunctionsInExtent()) {
                if (junction.getJnctId() == element.getIndex()) {
                    _geometryType = RssComputeWQObsStation$ObsStatOutputGeomType.JUNCTION;
                    _engineId = junction.getId();
                }
            }
            // A junction with a single flow path has no WQ junction, only the boundary through it.
            if (_geometryType == null) {
                for (SubDomainBoundary boundary : geo.getBoundariesInExtent()) {
                    if (boundary.getJnctId() == element.getIndex()) {
                        _geometryType = RssComputeWQObsStation$ObsStatOutputGeomType.BOUNDARY;
                        _engineId = boundary.getId();
                        break;
                    }
                }
            }
            if (_geometryType == null) {
                _warnings.add(WqI18n.create("WQRun.ObsStation.NotInExtent.Warning").format(name, element.getName()));
                return;
            }
        } else {
            _warnings.add(WqI18n.create("WQRun.ObsStation.ElementType.Warning").format(name, element.getName()));
            return;
        }
        if (_node == null) {
            _warnings.add(WqI18n.create("WQRun.ObsStation.NoElement.Warning").format(name));
            return;
        }
        if (constituents.stream().noneMatch(_obsStation::hasConstituent)) {
            _warnings.add(WqI18n.create("WQRun.ObsStation.NoConstituent.Warning").format(name));
        }
        _active = true;
    }

    public boolean isActive() {
        return _active;
    }

    public List<String> getWarnings() {
        return _warnings;
    }

    public WQObsStation getObsStation() {
        return _obsStation;
    }

    public RssComputeWQObsStation$ObsStatOutputGeomType getGeometryType() {
        return _geometryType;
    }

    public RssNode getNode() {
        return _node;
    }

    /**
     * The engine id of the subdomain, junction or boundary the values are read from.
     */
    public int getEngineId() {
        return _engineId;
    }

    /**
     * The reach cell or reservoir outlet read, out of getSubIndex() values.
     */
    public int getOutputIndex() {
        return _outputIndex;
    }

    public int getSubIndex() {
        return _subIndex;
    }
}
