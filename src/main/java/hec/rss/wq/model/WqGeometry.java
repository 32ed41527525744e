package hec.rss.wq.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.map.MapIdentifier;
import hec.map.MapObjectInterface2;
import hec.map.MapToolSet;
import hec.map.WorldRect;
import hec.map.crs.CoordinateReferenceSystem;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.util.WqI18n;
import hec.ui.ProgressListener;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.WQException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The water quality geometry manager: the RssWQGeometry built from a reservoir network (its
 * reaches and reservoirs as subdomains, the boundaries and junctions between them, the regions),
 * with the network it came from, its cross-section set and the RAS steady flow table that gives
 * reach areas and widths.
 */
public class WqGeometry extends JsonManager implements MapObjectInterface2 {
    public static final String FILE_EXT = ".geometry";
    public static final int CURRENT_VERSION = 1;

    @JsonProperty
    private int _version = -1;
    @JsonProperty
    private int _networkId = -1;
    @JsonProperty
    private int _crossSectionManagerId = -1;
    @JsonProperty
    private Path _steadyFlowPath;
    @JsonProperty
    private RssWQGeometry _rssWqGeometry;

    private MapIdentifier _mapIdentifier;

    public WqGeometry() {
        super();
    }

    /**
     * The engine geometry; an empty one is made for a geometry no network has been imported into.
     */
    public RssWQGeometry getRssWqGeometry() {
        if (_rssWqGeometry == null) {
            _rssWqGeometry = new RssWQGeometry(getIndex());
        }
        return _rssWqGeometry;
    }

    /**
     * Builds the engine geometry from the network: a subdomain for each reach and reservoir, the
     * boundaries between them and the local flows, and the junctions. Errors and warnings of the
     * network's consistency check go to the progress listener.
     */
    public void importSystem(RssSystem system, ProgressListener progress) throws WQException {
        RssWQGeometry geo = new RssWQGeometry(getIndex());
        geo.createGeometry(system);
        geo.createBoundaries(system);
        geo.createLocalBoundaries(system);
        geo.associateBoundaries();
        geo.associateJncts();
        geo.updateBoundariesForExtent();
        geo.updateWQJunctionsForExtent();
        WQConsistencyCheck check = geo.checkRssSystemConsistency(system);
        if (progress != null && check != null) {
            for (String msg : check.getErrorMessages()) {
                progress.progress(msg, ProgressListener.MessageType.ERROR);
            }
            for (String msg : check.getWarningMessages()) {
                progress.progress(msg, ProgressListener.MessageType.WARNING);
            }
        }
        _rssWqGeometry = geo;
        setModified(true);
    }

    /**
     * Checks the geometry against the network being computed: it must have been built from it and
     * have its RAS steady flow table.
     */
    public WQConsistencyCheck checkConsistency(RssSystem system) {
        WQConsistencyCheck check = new WQConsistencyCheck(WqI18n.create("ConsistencyCheck.Geom.Manager.Header").format(getName()));
        if (system.getIndex() != _networkId) {
            check.addErrorMessage(WqI18n.create("ConsistencyCheck.Geom.OtherNetwork").format(getName(), system.getName()));
        }
        if (_steadyFlowPath == null || !Files.isRegularFile(_steadyFlowPath)) {
            check.addErrorMessage(WqI18n.create("ConsistencyCheck.Geom.NoSteadyFlow").format(_steadyFlowPath));
        }
        return check;
    }

    public int getNetworkId() {
        return _networkId;
    }

    public void setNetworkId(int networkId) {
        _networkId = networkId;
        setModified(true);
    }

    /**
     * The reservoir network this geometry was built from, or null when it is not in the workspace.
     */
    public RssSystem getNetwork() {
        return (RssSystem) loadManager(RssSystem.class.getName(), _networkId);
    }

    public int getCrossSectionManagerId() {
        return _crossSectionManagerId;
    }

    public void setCrossSectionManagerId(int id) {
        _crossSectionManagerId = id;
        setModified(true);
    }

    public CrossSectionManager getCrossSectionManager() {
        return (CrossSectionManager) loadManager(CrossSectionManager.class.getName(), _crossSectionManagerId);
    }

    private Object loadManager(String className, int id) {
        ManagerProxyList proxyList = getProxyList();
        if (proxyList == null || id < 0) {
            return null;
        }
        ManagerProxy proxy = proxyList.getManagerProxy(className, id);
        return proxy != null ? proxy.loadManager(null, null) : null;
    }

    public Path getSteadyFlowPath() {
        return _steadyFlowPath;
    }

    public void setSteadyFlowPath(Path steadyFlowPath) {
        _steadyFlowPath = steadyFlowPath;
        setModified(true);
    }

    /**
     * Sets the RAS steady flow table and loads it into the engine geometry, so a table that
     * cannot be read is reported here.
     */
    public void updateSteadyFlowPath(Path steadyFlowPath, int unitSystem) throws WQException {
        if (steadyFlowPath != null && Files.isRegularFile(steadyFlowPath)) {
            getRssWqGeometry().loadFlowTable(steadyFlowPath, unitSystem);
        }
        setSteadyFlowPath(steadyFlowPath);
    }

    @Override
    protected void updateToCurrentVersion() {
        _version = CURRENT_VERSION;
    }

    @Override
    public MapToolSet getMapTools() {
        return null;
    }

    @Override
    public void setMapIdentifier(MapIdentifier mapIdentifier) {
        _mapIdentifier = mapIdentifier;
    }

    @Override
    public MapIdentifier getMapIdentifier() {
        if (_mapIdentifier == null) {
            _mapIdentifier = new MapIdentifier(getIdentifier());
            _mapIdentifier.setMapShown(true);
            _mapIdentifier.setIsManager(true);
        }
        return _mapIdentifier;
    }

    @Override
    public void setExtent(WorldRect extent) {
    }

    /**
     * The extent of the network the geometry covers.
     */
    @Override
    public WorldRect getExtent() {
        RssSystem network = getNetwork();
        return network != null ? network.getExtent() : null;
    }

    @Override
    public void load() throws IOException {
    }

    @Override
    public void unload() {
    }

    @Override
    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        RssSystem network = getNetwork();
        return network != null ? network.getCoordinateReferenceSystem() : null;
    }
}
