/*
 * Holds a set of meteorological stations, saves and loads it through a Jackson mapper, reports the
 * stations' map extent, and turns the stations' selected data sources into input time-series
 * record proxies. Before extraction it computes derived cloud cover and solar radiation for those
 * stations. The station set in _metStationSet is the state shared by every method. The overridden
 * setters copy the manager's name, description and index into that set, and readFile copies them
 * back out after loading. Derived series are named by one DSS path pattern, and both
 * getActiveTSRecordProxies and computeStationDerivedData build paths to the same pattern.
 */
package hec.rss.wq.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.io.DSSIdentifier;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.map.MapGlyphFactory;
import hec.map.MapIdentifier;
import hec.map.MapObjectInterface2;
import hec.map.MapToolSet;
import hec.map.WorldRect;
import hec.map.crs.CoordinateReferenceSystem;
import hec.model.RunTimeWindow;
import hec.rss.model.RssAlt;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.elevation.ElevationData;
import hec.wqenginecore.dataSource.latlong.LatLongData;
import hec.wqenginecore.dataSource.obs.ObservedData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.ObjectMapperUtil;
import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqenginecore.metstation.MetVariable;
import hec.wqenginecore.metstation.MetVariableTypes;
import hec.wqengineimpl.metstation.WQMetStation;
import hec.wqengineimpl.metstation.WQMetStationSet;
import hec.wqengineimpl.metstation.variable.Cloudiness;
import hec.wqengineimpl.metstation.variable.ShortWaveRadiation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

public class MetData extends Manager implements MapObjectInterface2, WQTSDataProvider {
    static {
        // Runs once, when the class is loaded, and registers this class name against a glyph class
        // name with the map glyph factory.
        MapGlyphFactory.addMapping(
                "hec.rss.wq.model.MetData",
                "hec.rss.wq.client.metstation.MetStationMapGlyph");
    }
    public static final Logger logger = Logger.getLogger(MetData.class.getName());
    public static final int CURRENT_VERSION = 1;
    public static final String FILE_EXT = ".met";
    @JsonProperty
    private int _version = -1;
    /**
     * Both readFile and setMetStationSet replace this set outright, so a reference taken earlier
     * from getMetStationSet can point to a set that is no longer in use.
     */
    WQMetStationSet _metStationSet = null;
    MapIdentifier _mapIdentifier = null;
    public MetData(){
        _metStationSet = new WQMetStationSet();
        _mapIdentifier = new MapIdentifier();
        // setMapIdentifier ignores its argument, so this identifier, created as shown, stays for
        // the life of the object.
        _mapIdentifier.setMapShown(true);
    }

    @Override
    public void setIndex(int i) {
        super.setIndex(i);
        // Keeps the set's id in step with the manager index; readFile relies on this pairing when
        // it copies the id back.
        _metStationSet.setId(i);
    }

    @Override
    public void setName(String s) {
        super.setName(s);
        _metStationSet.setName(s);
    }

    @Override
    public void setDescription(String s) {
        super.setDescription(s);
        _metStationSet.setDescription(s);
    }

    public void init() { }

    public List<WQMetStation> getStations(java.util.function.Predicate<WQMetStation> predicate){
        // Delegates the filtering to the station set; the predicate is applied there.
        return _metStationSet.getStations(predicate);
    }

    public WQMetStationSet getMetStationSet() {
        return _metStationSet;
    }

    public void setMetStationSet(WQMetStationSet _defaultMetStationSet) {
        // Unlike the overridden setters, this copies none of the manager's name, description or
        // index into the new set.
        this._metStationSet = _defaultMetStationSet;
        setModified(true);
    }


    //region file
    @Override
    public boolean writeFile(Identifier identifier) {
        // Calls the superclass first; a null identifier then returns true without writing anything
        // and leaves the modified flag as it was.
        super.writeFile(identifier);

        if (identifier == null){
            return true;
        }
        _version = CURRENT_VERSION;

        // May be null when no workspace path is found; the mapper is still built with it.
        String basePath = getBasepath(identifier);
        ObjectMapper objectMapper = ObjectMapperUtil.getNewObjectMapper(basePath);
        ObjectWriter objectWriter = objectMapper.writerFor(WQMetStationSet.class);

        String path = identifier.getFile().getPath();
        File file = new File(path);
        File parentDir = file.getParentFile();
        // Creates missing parent directories so that opening the output stream does not fail on a
        // new path.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // The stream is closed by try-with-resources; on any exception the method logs, reports,
        // returns false and leaves the object marked modified.
        try(OutputStream fileOut = new FileOutputStream(identifier.getFile().getPath())){
            objectWriter.writeValue(fileOut, _metStationSet);
        } catch (Exception e){
            logger.log(Level.WARNING, "Error writing stations set", e);
            printErrorMessage("Failed to write file " + identifier.getPath());
            return false;
        }
        // Cleared only after a successful write.
        setModified(false);
        return true;
    }

    /**
     * Walks remote wrapper, workspace, the child workspace named by an empty string, then its base
     * workspace, and returns that base workspace's path. A missing link anywhere gives null with
     * an INFO log. Any exception, including a failed cast, gives null with a WARNING log, so
     * callers never see an exception of type Exception from here.
     */
    private String getBasepath(Identifier identifier) {
        String basePath = null;
        try{
            RemoteWrapper remoteWrapper = getWorkspace();
            RmiWorkspace workspace = null;
            if (null != remoteWrapper){
                workspace = (RmiWorkspace)remoteWrapper.getRemote();
                if (null != workspace) {
                    HecRmiWorkspace hecWorkspace = (HecRmiWorkspace) workspace.getChildWorkspace("");
                    if (null != hecWorkspace){
                        RmiWorkspace baseWorkspace = hecWorkspace.getBaseWorkspace();
                        if (null != baseWorkspace) {
                            basePath = baseWorkspace.getWorkspacePath();
                        }
                    }
                }
            }
            if (null == basePath){
                logger.log(Level.INFO, "Workspace path information not found for path relativization: {0}", identifier.getPath());
            }
        } catch (Exception e){
            logger.log(Level.WARNING, e, () -> "Error getting workspace path information for path relativization: " + " " +identifier.getPath());
        }
        return basePath;
    }

    @Override
    public boolean readFile(Identifier identifier) {
        super.readFile(identifier);
        // Each read builds a new mapper with the current workspace base path.
        String basePath = getBasepath(identifier);
        ObjectMapper objectMapper = ObjectMapperUtil.getNewObjectMapper(basePath);

        ObjectReader objectReader = objectMapper.readerFor(WQMetStationSet.class);
        String path = identifier.getFile().getPath();
        File file = new File(path);
        // If the file does not exist the current set is kept and the method still goes on and
        // returns true.
        if (true == file.exists()) {
            try(FileInputStream fileIn = new FileInputStream(identifier.getFile().getPath())){
                _metStationSet = objectReader.readValue(fileIn);
            } catch (Exception e) {
                logger.log(Level.WARNING, e, ()-> "Error reading stations set from file:" + file.getAbsolutePath());
                printErrorMessage("Failed to read file " + identifier.getPath());
                // Returns before the elevation refresh and the name copy, so the previous set
                // stays in use when parsing fails.
                return false;
            }
        }
        // Loaded elevation sources are overwritten with their station's reference elevation before
        // the set is used.
        updateDataSourceElevations();
        // The overridden setters write these same values back into the set while also updating the
        // manager.
        setDescription(_metStationSet.getDescription());
        setName(_metStationSet.getName());
        setIndex(_metStationSet.getId());
        // Cleared last, after the setters have run, so the freshly loaded state counts as
        // unmodified.
        setModified(false);
        return true;
    }

    /**
     * Visits every data source of every variable of every station; only ElevationData sources
     * change, each taking the reference elevation of the station that owns it.
     */
    private void updateDataSourceElevations() {
        List<MetStation> metStations = _metStationSet.getStations();
        for (MetStation metStation : metStations) {
            List<MetVariable> variables = metStation.getVariables();
            for (MetVariable variable : variables) {
                List<Data> dataSources = variable.getDataSources();
                for (Data data : dataSources) {
                    if (data instanceof ElevationData) {
                        ElevationData elevData = (ElevationData)data;
                        elevData.setElevation(metStation.getReferenceElevation());
                    }
                }
            }
        }
    }

    public MapToolSet getMapTools() {
        // No map tools are supplied.
        return null;
    }

    public void setMapIdentifier(MapIdentifier mapIdentifier) {

    }

    public MapIdentifier getMapIdentifier() {
        return _mapIdentifier;
    }

    public void setExtent(WorldRect worldRect) {

    }

    public WorldRect getExtent() {
        // Stays null when no WQMetStation has a geometry, so callers get null for an empty set.
        WorldRect worldRect = null;
        List<MetStation> stations = _metStationSet.getStations();
        for (MetStation station : stations) {
            if (station instanceof WQMetStation){
                WQMetStation stationIst = (WQMetStation) station;
                Geometry geom = stationIst.getGeometry();
                if (null != geom) {
                    Envelope envelope = geom.getEnvelopeInternal();
                    if (null == worldRect) {
                        worldRect = new WorldRect();
                        // Arguments go as min X, max Y, max X, min Y; for example, points at (1,2)
                        // then (5,8) start a rectangle at (1,2,1,2) and the next step grows it by
                        // (5,8,5,8).
                        worldRect.init(envelope.getMinX(), envelope.getMaxY(), envelope.getMaxX(), envelope.getMinY());
                    } else {
                        worldRect.grow(new WorldRect(envelope.getMinX(), envelope.getMaxY(), envelope.getMaxX(), envelope.getMinY()));
                    }
                }
            }
        }
        return worldRect;
    }

    @Override
    public void load() throws IOException {

    }

    @Override
    public void unload() {

    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return null;
    }

    //endregion


    //region TS Input

    public Data getSelectedData(MetVariable metVar){
        // Picks the first data source whose name equals the selected name; Objects.equals lets a
        // null name match a null selection, and no match returns null.
        String selectedDataSourceName = metVar.getSelectedDataSourceName();
        List<Data> dataSources = metVar.getDataSources();
        Optional<Data> obs = dataSources.stream().filter(ds -> Objects.equals(ds.getName(), selectedDataSourceName)).findFirst();
        return obs.orElse(null);
    }

    @Override
    public List<TSRecordProxy> getActiveTSRecordProxies(TSDataSet tsDataSet, RssAlt activeAlt) {
        // For each active station and each MetVariableTypes value, the first variable whose type
        // string equals that type's name is used, so each type adds at most one proxy per station.
        List<TSRecordProxy> proxies = new ArrayList<>();
        List<MetStation> activeStations = _metStationSet.getActiveStations();
        hec.rss.model.RssModelVariableSet.addModelVariable(null);
        for (MetStation metStation : activeStations) {
            List<MetVariable> variables = metStation.getVariables();
            for (MetVariableTypes varType : MetVariableTypes.values()) {
                MetVariable metVar = null;
                // A station with a null variable list produces no proxies.
                if (variables != null) {
                    metVar = variables.stream().filter(v -> v.getType().equals(varType.getName())).findFirst().orElse(null);
                }
                // Computed cloud cover: the path is built the same way computeCloudiness builds
                // it, with station name as B part, "Cloud Cover" as C part and the set name after
                // its colon as F part.
                if (metVar != null && "Compute from ObsSW and Lat-Long".equals(metVar.getSelectedDataSourceName())) {
                    TSRecordProxy tsProxy = new TSRecordProxy();
                    tsProxy.setInput(true);
                    tsProxy.setIndex(metStation.getId());
                    tsProxy.setDescription("MetStation:" + metStation.getName() + ", MetData:" + this.getName());
                    DSSPathname dssPathname = new DSSPathname();
                    dssPathname.setBPart(metStation.getName());
                    dssPathname.setCPart("Cloud Cover");
                    String interval = CloudinessUtils.DSS_OUTPUT_INTERVAL;
                    if (null != activeAlt) {
                        // Without an active alternative the proxy gets no DSS file name.
                        tsProxy.setDSSFilename(activeAlt.getInputMetDataDSSFileName());
                    }
                    dssPathname.setFPart(getNameAfterColon(_metStationSet));
                    // The E part is rebuilt from the cloudiness output interval: the interval is
                    // read from that E-part string, multiplied by 60 and passed back with the
                    // constant 7.
                    dssPathname.setEPart(DSSPathname.getRegularTsEPartFromInterval(7, HecTimeSeriesBase.getIntervalFromEPart(interval)*60, new int[1]));
                    tsProxy.setDSSPathname(dssPathname.getPathname());
                    tsProxy.setParamName(metVar.getType());
                    tsProxy.setUnits(Cloudiness.getDefaultUnits());
                    tsProxy.setName(metStation.getName() + "-" + metVar.getType());
                    tsProxy.setTSDataSet(tsDataSet);
                    proxies.add(tsProxy);
                } else {
                    if (metVar != null && "DSS".equals(metVar.getSelectedDataSourceName())){
                        // A DSS source already names its own file, path and units, so they are
                        // copied from the selected DssData as stored.
                        DssData ds = (DssData)getSelectedData(metVar);
                        TSRecordProxy tsProxy = new TSRecordProxy();
                        tsProxy.setInput(true);
                        tsProxy.setIndex(metStation.getId());
                        tsProxy.setDescription("MetStation:" + metStation.getName() + ", MetData:" + this.getName());
                        tsProxy.setDSSPathname(ds.getDssPath());
                        tsProxy.setDSSFilename(ds.getDssFilePath());
                        tsProxy.setParamName(metVar.getType());
                        tsProxy.setUnits(ds.getUnits());
                        tsProxy.setName(metStation.getName() + "-" + metVar.getType());
                        tsProxy.setTSDataSet(tsDataSet);
                        proxies.add(tsProxy);
                    } else {
                        // Computed radiation: the C part "Irrad" matches the one
                        // computeSolarRadiation writes to.
                        if (metVar != null && "Lat-Long".equals(metVar.getSelectedDataSourceName())) {
                            LatLongData llData = (LatLongData) getSelectedData(metVar);
                            TSRecordProxy tsProxy = new TSRecordProxy();
                            tsProxy.setInput(true);
                            tsProxy.setIndex(metStation.getId());
                            tsProxy.setDescription("MetStation:" + metStation.getName() + ", MetData:" + this.getName());
                            DSSPathname dssPathname = new DSSPathname();
                            dssPathname.setBPart(metStation.getName());
                            dssPathname.setCPart("Irrad");
                            // The E part comes from the source's compute interval, truncated to
                            // int and multiplied by 60.
                            String interval = DSSPathname.getRegularTsEPartFromInterval( 7, (int) llData.getComputeInterval() * 60, new int[1]);
                            dssPathname.setEPart(interval);
                            if (null != activeAlt) {
                                tsProxy.setDSSFilename(activeAlt.getInputMetDataDSSFileName());
                            }
                            dssPathname.setFPart(getNameAfterColon(_metStationSet));
                            tsProxy.setDSSPathname(dssPathname.getPathname());
                            tsProxy.setParamName(metVar.getType());
                            tsProxy.setUnits(ShortWaveRadiation.getDefaultComputedUnits());
                            tsProxy.setName(metStation.getName() + "-" + metVar.getType());
                            tsProxy.setTSDataSet(tsDataSet);
                            proxies.add(tsProxy);
                        }
                    }
                }
            }
        }
        return proxies;
    }

    /**
     * Returns the text after the first colon only when that colon is past the first character:
     * "Alt1:Met" gives "Met", "a:b:c" gives "b:c", while ":Met" and "Met" come back unchanged.
     */
    private static String getNameAfterColon(MetStationSet metSet) {
        String dsetName = metSet.getName();
        int index = dsetName.indexOf(":");
        if (index > 0) {
            dsetName = dsetName.substring(index+1);
        }
        return dsetName;
    }

    @Override
    public List<String> prepareForExtract(RunTimeWindow rtw, RssAlt activeAlt, DSSManager dssManager) {
        String interval = CloudinessUtils.DSS_OUTPUT_INTERVAL;
        return computeStationDerivedData(_metStationSet, rtw, activeAlt.getInputMetDataDSSFileName(), dssManager, interval);
    }

    public static List<String> computeStationDerivedData(MetStationSet stationSet, RunTimeWindow rtw, String dssFilename, DSSManager dssManager, String interval) {
        // Failures are gathered as messages rather than thrown, so one failing station does not
        // stop the rest.
        List<String> errors = new ArrayList<>();
        if (null ==  stationSet){
            // A null set or a set with no active stations returns an empty list and computes
            // nothing.
            return errors;
        }
        List<MetStation> activeStations = stationSet.getActiveStations();
        if (null == activeStations || activeStations.isEmpty()){
            return errors;
        }
        // One pathname and one identifier are shared by all stations; the F part is set once, and
        // each compute method overwrites B and C and sets the path before use.
        DSSPathname dssPathname = new DSSPathname();
        dssPathname.setFPart(getNameAfterColon(stationSet));
        DSSIdentifier dssIdentifier = new DSSIdentifier(dssFilename);
        for (MetStation station : activeStations) {
            // Only WQMetStation instances are handled, and of their variables only Cloudiness and
            // ShortWaveRadiation are computed.
            if (station instanceof WQMetStation) {
                WQMetStation wqStation = (WQMetStation)station;
                List<MetVariable> variables = wqStation.getVariables();
                for (MetVariable metVariableAny : variables) {
                    if (metVariableAny instanceof Cloudiness){
                        Cloudiness cloudiness = (Cloudiness)metVariableAny;
                        errors.addAll(computeCloudiness(stationSet, rtw, dssManager, wqStation, dssPathname, dssIdentifier, cloudiness, interval));
                    } else {
                        if (metVariableAny instanceof ShortWaveRadiation) {
                            ShortWaveRadiation shortWaveRad = (ShortWaveRadiation) metVariableAny;
                            errors.addAll(computeSolarRadiation(stationSet, rtw, dssManager, wqStation, dssPathname, dssIdentifier, shortWaveRad));
                        }
                    }
                }
            }
        }
        return errors;
    }

    private static List<String> computeSolarRadiation(MetStationSet stationSet, RunTimeWindow rtw, DSSManager dssManager, WQMetStation wqStation, DSSPathname dssPathname, DSSIdentifier dssIdentifier, ShortWaveRadiation shortWaveRad) {
        List<String> errors = new ArrayList<>();
        // Computes only when the selected source is LatLongData; any other source gives an empty
        // list and no message.
        Data selectedData = shortWaveRad.getSelectedData();
        if (selectedData instanceof LatLongData) {
            LatLongData latLongData = (LatLongData) selectedData;
            dssPathname.setBPart(wqStation.getName());
            dssPathname.setCPart("Irrad");
            dssIdentifier.setDSSPath(dssPathname.getPathname());
            try {
                // Computes over the run window into the path just set on the shared identifier, in
                // the default computed units.
                SolarRadiationUtils.computeForRunWindow(rtw, null, ShortWaveRadiation.getDefaultComputedUnits(), latLongData, dssIdentifier, dssManager);
            } catch (SolarRadiationComputeException ex) {
                // The station set and station names are added to the exception message so the
                // caller can tell which station failed.
                errors.add("Error computing solar radiation for: " + stationSet.getName() + " - " + wqStation.getName() + ".\n" + ex.getMessage());
            }
        }
        return errors;
    }

    private static List<String> computeCloudiness(MetStationSet stationSet, RunTimeWindow rtw, DSSManager dssManager, WQMetStation wqStation, DSSPathname dssPathname, DSSIdentifier dssIdentifier, Cloudiness cloudiness, String interval) {
        List<String> errors = new ArrayList<>();
        // Computes only when the selected source is ObservedData; any other source is skipped
        // without a message.
        Data selectedData = cloudiness.getSelectedData();
        if (selectedData instanceof ObservedData) {
            dssPathname.setBPart(wqStation.getName());
            dssPathname.setCPart("Cloud Cover");
            dssIdentifier.setDSSPath(dssPathname.getPathname());
            try {
                // The computed series' full name and file name are stored back on the observed
                // source, so after this call that source records where its cloud cover was
                // written.
                TimeSeriesContainer tsContainer = CloudinessUtils.computeObservedCloudiness(rtw, cloudiness, wqStation, dssIdentifier, dssManager, interval);
                ((ObservedData)selectedData).setCloudinessDSSPath(tsContainer.fullName);
                ((ObservedData)selectedData).setCloudinessDSSFileName(tsContainer.fileName);
            } catch (CloudinessComputeException ex) {
                errors.add("Error computing cloudiness for: " + stationSet.getName() + " - " + wqStation.getName() + ".\n" + ex.getMessage());
            }
        }
        return errors;
    }

}
