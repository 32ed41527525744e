/*
 * Keeps one observed-station set for a dataset and stores it as JSON, using a Jackson reader and
 * writer that are built around the workspace base path. Name, index and description setters are
 * mirrored into the station set. Non-profile station variables that are backed by DSS data become
 * time-series proxies. Profile stations with constituent variables become paired-data records: one
 * per element of the current network and per DSS path the run window selects. getPairedData reads
 * those records back as containers sorted by date, and the map extent is the union of the station
 * geometry envelopes.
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
import hec.data.TimeWindow;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.Identifier;
import hec.io.PairedDataContainer;
import hec.map.MapGlyphFactory;
import hec.map.MapIdentifier;
import hec.map.MapObjectInterface2;
import hec.map.MapToolSet;
import hec.map.WorldRect;
import hec.map.crs.CoordinateReferenceSystem;
import hec.model.RunTimeWindow;
import hec.rss.model.Element;
import hec.rss.model.PDCDataSet;
import hec.rss.model.PDCDataSet.RecordBuilder;
import hec.rss.model.PDCRecord;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssSystem;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.dataSources.pairedData.PairedCurveDataSource;
import hec.rss.wq.dataSources.pairedData.SelectionTypeUtils;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.ObjectMapperUtil;
import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsVariable;
import hec.wqengineimpl.observed.WQObsConstituentVariable;
import hec.wqengineimpl.observed.WQObsStation;
import hec.wqengineimpl.observed.WQObsStationNetworkElement;
import hec.wqengineimpl.observed.WQObsStationSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.Remote;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import mil.army.usace.hec.rmi.server.DSSFileManager;

/**
 * Models the file structure and behaviour of WQ observed datasets.
 */
public class ObsDatasetManager extends Manager implements MapObjectInterface2, WQPDCDataProvider, WQTSDataProvider {
public static final Logger logger = Logger. getLogger (ObsDatasetManager.class.getName ());
/**
 * Stamped into _version just before each write.
 */
public static final int CURRENT_VERSION = 1;
public  static final String FILE_EXT = ".obs";

/**
 * Used by toDate to parse the text from HecTime.dateAndTime(4); the pattern expects day, month
 * abbreviation and year, then a comma, then hour and minute.
 */
private static final SimpleDateFormat commaDateFormat = new SimpleDateFormat("ddMMMyyyy, HH:mm");
/**
 * Used by compareDates on PairedDataContainer date text; it is the same pattern as above but
 * without the comma.
 */
private static final SimpleDateFormat spacedDateFormat = new SimpleDateFormat("ddMMMyyyy HH:mm");

  /**
   * Serialized through Jackson; it stays -1 until writeFile sets it to CURRENT_VERSION.
   */
  @SuppressWarnings ("unused")
  @JsonProperty private int _version = -1;

  /**
   * Holds all of the dataset's content and is what gets written and read as JSON; readFile,
   * setObsStationSet and refreshData each replace it wholesale.
   */
  WQObsStationSet _obsStationSet = null;
    /**
     * Created in the constructor with the map shown; setMapIdentifier ignores its argument, so
     * this same instance is returned for the manager's lifetime.
     */
    MapIdentifier _mapIdentifier = null;


    static {
        // Runs once when the class loads and registers the glyph class the map uses to draw this
        // manager.
        MapGlyphFactory.addMapping(ObsDatasetManager.class.getName(), "hec.rss.wq.client.observeddataset.ObsStationMapGlyph");
    }

    /**
     * Starts with an empty station set, so the getters and setters work before any file is read.
     */
    public ObsDatasetManager() {
        _obsStationSet = new WQObsStationSet();
        _mapIdentifier = new MapIdentifier();
        _mapIdentifier.setMapShown(true);
    }
    /**
     * Keeps the station set's id in step with the manager index; name and description are mirrored
     * the same way.
     */
    @Override
    public void setIndex(int index) {
       
        super.setIndex(index);
        _obsStationSet.setId(index);
    }
    
  @Override
  public void setName (String name) {
     super.setName(name);
     _obsStationSet.setName(name);
  }
  
    @Override
    public void setDescription(String description) {
       super.setDescription(description);
       _obsStationSet.setDescription(description);
    }

  public void init () {

  }

    public List<WQObsStation> getStations(Predicate<WQObsStation> predicate) {
        return _obsStationSet.getStations(predicate);
    }
    
  public WQObsStationSet getObsStationSet () {
      return _obsStationSet;
  }

    /**
     * Replaces the whole set and marks the manager modified so it gets saved; the manager's name,
     * index and description are not pushed into the new set here.
     */
    public void setObsStationSet(WQObsStationSet obsStationSet) {
        _obsStationSet = obsStationSet;
        setModified(true);
    }
    

  /**
   * Serializes only the station set, after the superclass write. A null identifier returns true
   * with nothing written. Missing parent folders are created first. On any exception the error is
   * logged and shown, false is returned, and the modified flag stays as it was.
   */
  @Override
  public boolean writeFile (Identifier identifier) {

    super.writeFile(identifier);
    if (identifier == null) {
        return true;
    }
    _version = CURRENT_VERSION;
    // The base path is null if the workspace lookup failed; either way it is handed to the mapper
    // factory.
    String basePath = getBasepath(identifier);
    ObjectMapper objectMapper = ObjectMapperUtil.getNewObjectMapper(basePath);

    ObjectWriter writer = objectMapper.writerFor(WQObsStationSet.class);
    
    String fname = identifier.getFile().getPath();
    File out = new File(fname);

    File parentFile = out.getParentFile();
    if (!parentFile.exists()) {
      parentFile.mkdirs();
    }

    try (OutputStream fos = new FileOutputStream(identifier.getFile().getPath())) {

      writer.writeValue(fos, _obsStationSet);
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Error writing stations set", ex);
      printErrorMessage("Failed to write file "+identifier.getPath());
      return false;
    } 
    // Cleared only after a successful write.
    setModified(false);
    return true;
  }

  /**
   * Walks from this manager's workspace to its remote, then to the child workspace named by an
   * empty string, then to that child's base workspace path. Any exception, including a cast that
   * does not hold, is logged and yields null; the identifier is used only in the message.
   */
  private String getBasepath(Identifier identifier) {
    String basePath = null;
    try {
      RmiWorkspace remote = (RmiWorkspace) getWorkspace().getRemote();
      HecRmiWorkspace childWorkspace = (HecRmiWorkspace) remote.getChildWorkspace("");
      basePath = childWorkspace.getBaseWorkspace().getWorkspacePath();
    } catch (Exception ex) {
      logger.log(Level.WARNING, ex, ()->"Error getting workspace path information for path reletivization:  "+identifier.getPath());
    }
    return basePath;
  }

  @Override
  public boolean readFile (Identifier identifier) {
    super.readFile(identifier);

    String basePath = getBasepath(identifier);
    ObjectMapper objectMapper = ObjectMapperUtil.getNewObjectMapper(basePath);
    ObjectReader reader = objectMapper.readerFor(WQObsStationSet.class);
    
    //create new station set, read file
    String fname = identifier.getFile().getPath();
    File in = new File(fname);

    if (in.exists()) {
      try (FileInputStream fis = new FileInputStream(identifier.getFile().getPath())){
        _obsStationSet = reader.readValue(fis);

      } catch (Exception ex) {
        logger.log(Level.WARNING, ex, ()->"Error reading stations set from file:"+in.getAbsolutePath());
        printErrorMessage("Failed to read file "+identifier.getPath());
        return false;
      }
    }

    // Copies the file's description up to the manager; setDescription also writes it back into the
    // station set.
    setDescription(_obsStationSet.getDescription());
    setModified(false);
    return true;
  }

  @Override
  public MapToolSet getMapTools () {
    return null;
  }

  @Override
  public void setMapIdentifier (MapIdentifier mapIdentifier) {
    
  }

  @Override
  public MapIdentifier getMapIdentifier () {
    return _mapIdentifier;
  }


  @Override
  public void setExtent (WorldRect extent) {

  }

  /**
   * Unions the envelopes of every WQObsStation that has geometry, and returns null when none does.
   * WorldRect receives min x, max y, max x, min y in that order, and each later envelope is grown
   * into the first.
   */
  @Override
  public WorldRect getExtent () {
    WorldRect extent = null;
    for (ObsStation station : _obsStationSet.getStations()) {
      if (station instanceof WQObsStation) {
        WQObsStation wqObsStation = (WQObsStation) station;
        Geometry geometry = wqObsStation.getGeometry();
        if (geometry != null) {
          Envelope worldEnvelope = geometry.getEnvelopeInternal();
          if (extent == null) {
            extent = new WorldRect();
            extent.init(worldEnvelope.getMinX(), worldEnvelope.getMaxY(), worldEnvelope.getMaxX(), worldEnvelope.getMinY());
          } else {
            extent.grow(new WorldRect(worldEnvelope.getMinX(), worldEnvelope.getMaxY(), worldEnvelope.getMaxX(), worldEnvelope.getMinY()));
          }
        }
      }
    }
    return extent;
  }

  @Override
  public void load () throws IOException {

  }

  @Override
  public void unload () {

  }

  @Override
  public CoordinateReferenceSystem getCoordinateReferenceSystem () {
    return null;
  }

    /**
     * Gathers variables from stations, then makes one input proxy per variable whose selected data
     * is DssData; other data types are skipped. The parameter name comes from the C part of the
     * DSS path.
     */
    @Override
    public List<TSRecordProxy> getActiveTSRecordProxies(TSDataSet parent) {
        List<TSRecordProxy> proxies = new ArrayList<>();
        List<? extends ObsStation> stations = _obsStationSet.getStations();
        List<ObsVariable> obsVars = new ArrayList<>();

        for (int i = 0; i < stations.size(); i++) {
            ObsStation station = stations.get(i);
            // Stations of other types contribute all their variables; a WQObsStation contributes
            // only when it is not a profile station, since profile stations are handled by
            // getActivePDCRecords.
            if (!(station instanceof WQObsStation)){
                obsVars.addAll(station.getVariables());
                continue;
            }
            if(!((WQObsStation) station).isProfileStation()){
                obsVars.addAll(station.getVariables());
            }   
        }
        
        for (ObsVariable obsVar : obsVars) {
            Data obsData = obsVar.getSelectedData();
            if (obsData instanceof DssData) {
                DssData dssData = (DssData) obsData;
                TSRecordProxy proxy = new TSRecordProxy();
                proxy.setInput(true);
                proxy.setDSSPathname(dssData.getDssPath ());
                proxy.setDSSFilename (dssData.getDssFilePath ());
                DSSPathname dssPath = new DSSPathname(dssData.getDssPath());
                proxy.setUnits(dssData.getUnits());
                proxy.setName(obsVar.getDisplayName());
                proxy.setTSDataSet(parent);
                proxy.setParamName(dssPath.getCPart());
                if (obsVar instanceof WQObsConstituentVariable) {
                    // constituent variable ids are offset by 2000
                    int cid = ((WQObsConstituentVariable) obsVar).getConstituentId();
                    proxy.setVariableId(RssModelVariableConstants.WQID_OFFSET+cid);
                }
                proxies.add(proxy);
            }
        }
        return proxies;
    }

    /**
     * Uses only WQObsStation profile stations, each expanded against the flattened element tree of
     * the given system. The records are both added to parent and returned.
     */
    @Override
    public List<PDCRecord> getActivePDCRecords(PDCDataSet parent, RunTimeWindow runWindow, RssSystem system){
        List<PDCRecord> records = new ArrayList<>();
        List<? extends ObsStation> stations = _obsStationSet.getStations();
        // Flattened once here, so every station's element lookup searches the same set.
        Set<Element> allElements = collectElements(system);

        for (ObsStation station : stations) {
            if (!(station instanceof WQObsStation)){ continue; }
            if(((WQObsStation) station).isProfileStation()){
                records.addAll(buildProfileRecord((WQObsStation) station, allElements, system, runWindow));
            }
        }
        parent.addAll(records);
        return records;
    }

    /**
     * Builds the records against a throwaway PDCDataSet, then reads each unique record's paired
     * data through the DSS file manager.
     */
    public List<PairedDataContainer> getPairedData(RssSystem system, RunTimeWindow runWindow){
        List<PDCRecord> records = getActivePDCRecords(new PDCDataSet(), runWindow, system);
        return readProfiles(records);
    }

    /**
     * Records that pdcsMatch treats as equal are read only once. A record is skipped when the DSS
     * file manager's remote is not a DSSFileManager. The containers are then sorted with
     * compareDates.
     */
    private List<PairedDataContainer> readProfiles(List<PDCRecord> pdcRecords) {
        List<PairedDataContainer> profiles = new ArrayList<>();
        List<PDCRecord> unique = filterDuplicatePDCRecords(pdcRecords);
        for (PDCRecord record : unique) {
            DSSIdentifier id = new DSSIdentifier();
            id.setDSSPath(record.getDSSPathname());
            id.setFileName(record.getDSSFilename());
            id.setUnits(record.getUnits());
            Remote remote = getDSSFileManagerWrapper().getRemote();
            if(remote instanceof DSSFileManager){
                 profiles.add(((DSSFileManager)remote).readPairedDataContainer(id));
            }
        }
        profiles.sort(this::compareDates);
        return profiles;
    }
    /**
     * Orders containers by their date text, parsed with the spaced pattern. Null or empty dates
     * sort last, and two of them compare equal. A parse failure is logged and treated as equal.
     * For example, "01JAN2020 12:00" sorts before "05MAR2020 08:00", and both sort before an empty
     * date.
     */
    private int compareDates(PairedDataContainer o1, PairedDataContainer o2) {
        String dateString1 = o1.date;
        String dateString2 = o2.date;
        if ((dateString1 == null || dateString1.isEmpty()) && 
                (dateString2 == null || dateString2.isEmpty())) {
            return 0;
        }
        if (dateString1 == null || dateString1.isEmpty()){
            return 1;
        }
        if (dateString2 == null || dateString2.isEmpty()){
            return -1;
        }
        try {
            Date date1 = spacedDateFormat.parse(dateString1);
            Date date2 = spacedDateFormat.parse(dateString2);
            return date1.compareTo(date2);
        } catch (ParseException ex) {
            logger.log(Level.WARNING, ex, () -> "Error parsing date: "+dateString1+" or "+dateString2);
        }
        return 0;
    }

    /**
     * Keeps the first record of each group that pdcsMatch considers equal, in the original order;
     * each record is checked against every record already kept.
     */
    private List<PDCRecord> filterDuplicatePDCRecords(List<PDCRecord> records) {
        List<PDCRecord> unique = new ArrayList<>();
        for (PDCRecord record : records) {
            // The negated noneMatch is true when a kept record already matches this one.
            boolean alreadyExists = !unique.stream().noneMatch( r-> {
                return pdcsMatch(r, record);
            });
            if(!alreadyExists){
                unique.add(record);
            }
        }
        return unique;
    }

    /**
     * Two records match when their DSS file names are equal ignoring case and their pathnames are
     * equal once the D part is blanked.
     */
    private boolean pdcsMatch(PDCRecord a, PDCRecord b) {
        boolean filesMatch = a.getDSSFilename().equalsIgnoreCase (b.getDSSFilename());
        if (!filesMatch) {
            return false;
        }
        boolean profilesMatch = profilePathsMatch(a.getDSSPathname(), b.getDSSPathname());
        if (!profilesMatch) {
            return false;
        }
        return true;
    }

    /**
     * Blanking the D part on both sides makes paths that differ only there compare equal, ignoring
     * case; for example /A/B/C/01JAN2020/E/F/ and /a/b/c/02JAN2020/e/f/ match.
     */
    private boolean profilePathsMatch(String pathnameA, String pathnameB) {
        DSSPathname aPathname = new DSSPathname(pathnameA);
        DSSPathname bPathname = new DSSPathname(pathnameB);
        aPathname.setDPart ("");
        bPathname.setDPart ("");
        return aPathname.getPathname ().equalsIgnoreCase (bPathname.getPathname ());
    }

    /**
     * Uses only constituent variables whose selected data is DssData, and expands each one over
     * all of the station's network elements.
     */
    private List<PDCRecord> buildProfileRecord(WQObsStation station, 
            Set<Element> allElements, RssSystem system, RunTimeWindow window) {
      List<PDCRecord> records = new ArrayList<>();
      for (ObsVariable variable : station.getVariables()) {
          if (!(variable instanceof WQObsConstituentVariable))
              continue;
          List<WQObsStationNetworkElement> elements = station.getNetworkElements();
          Data selectedData = variable.getSelectedData();
          if (!(selectedData instanceof DssData))
              continue;
          DssData dssData = (DssData) selectedData;
          records.addAll(buildRecordsForElement(allElements, system, (WQObsConstituentVariable)variable, 
                  dssData, elements, window));
      }
      return records;
    }

    /**
     * Uses only station elements whose network id equals the system index. Each must find an
     * element with the same index in allElements; the first match wins, and entries with no match
     * are skipped. A record whose file and pathname, ignoring case, are already in this list is
     * dropped.
     */
    private List<PDCRecord> buildRecordsForElement(Set<Element> allElements, RssSystem system, 
            WQObsConstituentVariable variable, DssData dssData,
            List<WQObsStationNetworkElement> elements, RunTimeWindow window) {
        List<PDCRecord> records = new ArrayList<>();
        for (WQObsStationNetworkElement networkElement : elements) {
            if (networkElement.getNetworkId() != system.getIndex()) {
                continue;
            }
            Element element = allElements.stream().filter(e -> {
              if (e.getIndex() == networkElement.getElementId()) {
                return true;
              }
              return false;
            }).findFirst().orElse(null);

            if (null == element) {
                continue;
            }

            for (PDCRecord pdcRecord : buildRecords(dssData, element, variable, window)) {
                if(!containsRecord(records, pdcRecord)){
                    records.add(pdcRecord);
                }
            }
        }
        return records;
    }

    /**
     * Compares the file and the full pathname, ignoring case; unlike pdcsMatch, the D part counts
     * here.
     */
    private boolean containsRecord(List<PDCRecord> list, PDCRecord otherRecord) {
        boolean exists = false;
        for (PDCRecord pdcRecord : list) {
            if (pdcRecord.getDSSFilename().equalsIgnoreCase(otherRecord.getDSSFilename()) && 
                    pdcRecord.getDSSPathname().equalsIgnoreCase(otherRecord.getDSSPathname())) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Returns one PDCRecord for each selected record path matching the given element
     * @param dssData original data from constituent
     * @param element element being attempted to be matched
     * @param runWindow run window
     * @param wqConstituentTypeVariable constituent to submit in record, null if date records
     * @return list of individual pdc records
     */
    private List<PDCRecord> buildRecords(@Nonnull DssData dssData, @Nonnull Element element,
            @CheckForNull WQObsConstituentVariable wqConstituentTypeVariable, 
            @CheckForNull final RunTimeWindow runWindow) {
        List<PDCRecord> records = new ArrayList<>();
        // SelectionTypeUtils supplies the pathnames for this file, path and window; each one
        // becomes a copy of the DSS data that carries just that path.
        List<String> pathNames = SelectionTypeUtils.filterPathsByRunWindow(dssData.getDssFilePath(), dssData.getDssPath(), runWindow);

        for (String pathName : pathNames) {
            DssData newDssData = new DssData();
            newDssData.setDssFilePath(dssData.getDssFilePath());
            newDssData.setDssPath(pathName);
            newDssData.setUnits(dssData.getUnits());
            newDssData.setAvailableUnits(dssData.getAvailableUnits());
            newDssData.setName(dssData.getName());
            PDCRecord record = buildRecord(newDssData, element, wqConstituentTypeVariable, runWindow);
            // Null results from buildRecord are dropped.
            if (null != record) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * Builds one input record for an element. For a paired-curve data source, the stored path is
     * resolved against a window running from lookback time to end time, with both ends included;
     * other sources keep the raw path. The name joins constituent, element and data name with
     * colons, using the text null when there is no constituent.
     */
    private PDCRecord buildRecord(@Nonnull DssData dssData, @Nonnull Element element,
            @CheckForNull WQObsConstituentVariable wqConstituent, @CheckForNull final RunTimeWindow window){
    
        PDCDataSet.RecordBuilder builder = new PDCDataSet.RecordBuilder ();
        builder.withIsInput(true);
        builder.withDssFilename(dssData.getDssFilePath());

        String rawPathname = dssData.getDssPath();

        DataSource dataSource = DataSourceFactory.createDataSource(dssData);
        if(dataSource instanceof PairedCurveDataSource){
            PairedCurveDataSource pairedCurveData = (PairedCurveDataSource)dataSource;
            TimeWindow timeWindow = null;
            // Without a run window, the time window passed to resolveDssPath stays null.
            if (null != window) {
                Date startDate = toDate(window.getLookbackTime());
                Date endDate = toDate(window.getEndTime());
                timeWindow = new TimeWindow(startDate, true, endDate, true);
            }

            rawPathname = pairedCurveData.resolveDssPath(timeWindow, dssData.getDssFilePath(), null);
        }
        builder.withDssPathname(rawPathname);

        builder.withIndex(element.getIndex ());
        String elementName = element.getDisplayName();
        String constituentName = wqConstituent == null ? "null" : wqConstituent.getDisplayName();
        builder.withName(constituentName+":"+elementName+":"+dssData.getName());
        builder.withDescription("Constituent:"+constituentName+", Network Element:"+elementName);

        // With a constituent, the param name, units and variable id come from it and the DSS data.
        // Without one, the param name is the C part of the resolved path.
        if (wqConstituent != null) {
            builder.withParamName(wqConstituent.getDisplayName());
            String units = dssData.getUnits();
            // Empty units fall back to the first available unit.
            if (units.isEmpty()) {
                units = dssData.getAvailableUnits()[0];
            }
            builder.withUnits(units);
            builder.withVarId(RssModelVariableConstants.WQID_OFFSET + wqConstituent.getConstituentId());
        }
        else {
            String paramName = new DSSPathname(rawPathname).getCPart();
            builder.withParamName(paramName);
        }

        return builder.build ();
    }

    /**
     * Converts through HecTime's style-4 text and the comma pattern; a parse failure is logged and
     * yields null, which buildRecord then passes into the TimeWindow.
     */
    private Date toDate(HecTime lookbackTime) {
        Date date = null;
        try {
            date = commaDateFormat.parse(lookbackTime.dateAndTime(4));
        } catch (ParseException ex) {
            logger.log(Level.WARNING, ex, ()->"Error parsing date: "+lookbackTime.dateAndTime(4));
        }
        return date;
    }

  /**
   * Flattens the system's top-level elements and all their descendants, depth first, into an
   * insertion-ordered set, so each element appears once; entries that are not Elements are
   * ignored.
   */
  public static Set<Element> collectElements (RssSystem rssSystem) {
    Set<Element> allElements = new LinkedHashSet<>();
    for (Object e : rssSystem.getElementVector()) {
      if (e instanceof Element) {
        Element element = (Element) e;
        allElements.add(element);
        allElements.addAll(collectDescendants(element));
      }
    }
    return allElements;
  }

  /**
   * Pre-order, depth first: each child comes before its own descendants. For example, A with
   * children B (which holds C) and D yields B, C, D.
   */
  public static List<Element> collectDescendants (Element element) {
    List<Element> descendants = new ArrayList<>();
    if (element == null) return descendants; // <-- null safety
    for (int i = 0; i < element.getChildElementCount(); i++) {
      Element child = element.getChildElementAt(i);
      descendants.add(child);
      descendants.addAll(collectDescendants(child));  // recurse
    }
    return descendants;
  }
  
    /**
     * Only another ObsDatasetManager can be copied; any other type is logged and rejected. Builds
     * a fresh set with the other set's name, id, description and a new list of its user-defined
     * variables. Each WQObsStation is added as a copy-constructed station, and other station types
     * are not carried over. The superclass refresh runs last.
     */
    @Override
    public boolean refreshData(Manager otherManager) {
        if (!(otherManager instanceof ObsDatasetManager)) {
            logger.log(Level.INFO, () -> "can't refresh from type " + otherManager.getClass().getName() + " when I'm a " + this.getClass().getName());
            return false;
        }
        ObsDatasetManager otherObsDatasetManager = (ObsDatasetManager) otherManager;

        WQObsStationSet otherStationSet = otherObsDatasetManager.getObsStationSet();
        _obsStationSet = new WQObsStationSet();
        _obsStationSet.setDescription(otherStationSet.getDescription());
        _obsStationSet.setName(otherStationSet.getName());
        _obsStationSet.setId(otherStationSet.getId());
        _obsStationSet.setUserDefinedVariables(new ArrayList<>(otherStationSet.getUserDefinedVariables()));

        for (ObsStation obsStation : otherStationSet.getStations()) {
            if(obsStation instanceof WQObsStation){
                WQObsStation wqObsStation = new WQObsStation((WQObsStation)obsStation);
                _obsStationSet.addStation(wqObsStation);
            }
        }

      return super.refreshData(otherManager);
  }

  /**
   * Moves every station network element that points at newNetwork's index over to target's index,
   * then writes the file at once. If either system is null, nothing happens, not even the write.
   */
  void updateElementNetworkIds (RssSystem target, RssSystem newNetwork) {
    if (target == null || newNetwork == null) return;

    List<? extends ObsStation> stations = _obsStationSet.getStations();
    for (ObsStation station : stations) {
      if (!(station instanceof WQObsStation)) continue;

      WQObsStation wqObsStation = (WQObsStation) station;

      List<WQObsStationNetworkElement> networkElements = wqObsStation.getNetworkElements();
      for (WQObsStationNetworkElement networkElement : networkElements) {
        if (networkElement.getNetworkId() == newNetwork.getIndex()) {
          networkElement.setNetworkId(target.getIndex());
        }
      }
    }
    writeFile(getIdentifier());
  }

}
