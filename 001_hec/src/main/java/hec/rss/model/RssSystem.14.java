package hec.rss.model;

import codebase.Error4usage;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.io.AsciiSerializable;
import hec.io.Identifier;
import hec.io.dbf.AsciiSerializableDbfHeader;
import hec.lang.UserId;
import hec.lang.annotation.Scriptable;
import hec.map.MapObjectInterface;
import hec.map.crs.CoordinateReferenceSystem;
import hec.model.ComputeCanceledCallback;
import hec.model.RunTimeWindow;
import hec.model.TSManager;
import hec.model.TSRecord;
import hec.watershed.model.Condition;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import mil.army.usace.hec.rmi.io.HecAsciiSerializer;
import mil.army.usace.hec.rmi.io.dbf.DbfFile;
import mil.army.usace.hec.rmi.io.dbf.DbfIdentifier;
import rma.util.RMAIO;

public class RssSystem extends Manager
  implements MapObjectInterface, ComputeCanceledCallback, TSManager, RssReturnStatusConstants
{
  private static List sharedList;
  Vector _elementVector = new Vector();

  private Map _systemHydropowerRuleTable = null;
  private Hashtable _downstreamOpTable = null;

  /**
   * Transient fields are not written by Java serialization and start at their defaults after
   * reading.
   */
  private transient RssAlt alternative = null;
  private transient Operations operations = null;
  private transient Condition condition;
  private transient Hashtable recordCache = null;
  transient String description = null;

  private transient HecAsciiDeserializer asciiDeserializer;
  private transient HecAsciiSerializer asciiSerializer;
  private transient boolean computeCanceled;
  private transient Map<String, HotstartContainer> hotstartContainers = new HashMap();

  /**
   * -1 means no fixed save step; shouldSaveHotstartAtTimeStep checks for it before comparing.
   */
  private transient int hotstartSaveStep = -1;
  private transient int[] blockOrder;
  private transient boolean conversionOccurred;

  private List<WaterAccountSet> _waterAccountSetList;
  private int _nextWaterAcountSetIndex = 0;

  protected DbfFile getDbfFile(String fileName)
  {
    DbfIdentifier identifier = new DbfIdentifier(fileName);

    Identifier id = null;
    try {
      // Opens an existing file first and creates one only if none is registered under this name.
      id = getFileManager().openFile(UserId.getUserId(), identifier);
      if (id == null)
        id = getFileManager().newFile(UserId.getUserId(), identifier);
    }
    catch (RemoteException rEx) {
      printMessage(getName() + "getDbfFile: RMI Error getting DBFfile  " + rEx);
      // An RMI failure, a failed open or create, or a DBF creation error all yield null after a
      // message.
      return null;
    }
    if (id == null) {
      printMessage(getName() + ".getDbfFile: failed to open " + fileName);
      return null;
    }
    DbfFile dbfFile = (DbfFile)id.getFile();
    // A file object with nothing on disk gets an empty DBF written with a default header. A null
    // file is returned as is.
    if ((dbfFile != null) && (!dbfFile.exists())) {
      AsciiSerializableDbfHeader header = new AsciiSerializableDbfHeader();
      try
      {
        dbfFile.createDbfFile(header, header.getTag4infoContainer());
      } catch (Error4usage e) {
        printMessage(getName() + ".getDbfFile: Error creating DBF file " + fileName + " Error:" + e);
        return null; }
    }
    return dbfFile;
  }

  public boolean deserializeString(AsciiSerializable serializable, String serializedString)
  {
    try
    {
      // The deserializer is built once and reused. Class mapping and file managers are set only on
      // first creation, and later calls just reset the reader.
      if (this.asciiDeserializer == null) {
        this.asciiDeserializer = new HecAsciiDeserializer(new BufferedReader(new StringReader(serializedString)));

        // Text naming "hec.model.TSRecordProxy" is read into the TSRecordProxy class imported
        // here.
        this.asciiDeserializer.addClassMapping("hec.model.TSRecordProxy", TSRecordProxy.class.getName());
        this.asciiDeserializer.setDssFileManager(getDSSFileManager());
        this.asciiDeserializer.setFileManager(getFileManager());
      } else {
        StringReader sR = new StringReader(serializedString.toString());
        BufferedReader br = new BufferedReader(sR);
        this.asciiDeserializer.reset(br);
      }

      // Set on every call so the workspace path always follows the current identifier.
      this.asciiDeserializer.setWorkspacePath(RMAIO.getDirectoryFromPath(getIdentifier().getPath()));

      return this.asciiDeserializer.deserializeObject(serializable);
    } catch (Exception e) {
    }
    // Any exception while reading is swallowed, so false covers both a parse failure and an
    // unsuccessful deserialize.
    return false;
  }

  public StringBuffer serializeObjectToString(AsciiSerializable objectToSerialize)
  {
    StringBuffer serializedString = null;
    try {
      StringWriter sW = new StringWriter();
      BufferedWriter bw = new BufferedWriter(sW);
      if (this.asciiSerializer == null) {
        this.asciiSerializer = new HecAsciiSerializer(bw);
        this.asciiSerializer.setDssFileManager(getDSSFileManager());
        this.asciiSerializer.setFileManager(getFileManager());
      } else {
        this.asciiSerializer.reset(bw);
      }

      this.asciiSerializer.setWorkspacePath(RMAIO.getDirectoryFromPath(getIdentifier().getPath()));
      this.asciiSerializer.serializeObject(objectToSerialize);
      // The BufferedWriter holds output until flushed; reading the StringWriter before this would
      // return partial text.
      bw.flush();
      // The returned buffer is the StringWriter's own; null comes back after an IOException.
      serializedString = sW.getBuffer();
    }
    catch (IOException ioEx)
    {
    }

    return serializedString;
  }

  public void setComputeCanceled(boolean computeCanceled) {
    this.computeCanceled = computeCanceled;
  }

    public boolean isComputeCanceled() {
        return this.computeCanceled;
    }

    /**
     * retrieves TimeSeriesLocation object given the type of object and its name
     * @param elementType type of time series object "Junction", "Reach", etc
     * @param elementName name of time series object
     * @return TimeSeriesLocation for this object
     */
    public RssTSLocation getTimeSeriesLocation(String elementType, String elementName) {
        List searchVector;

        if (elementType == null || elementName == null) {
            System.out.println("RssSystem.getTimeSeries: one or more null arguments " +
                "elementType=" + elementType + " elementName=" + elementName);
                return null;
        }

        // Type names are matched ignoring case; only these four are recognised.
        if ("Reach".equalsIgnoreCase(elementType))
            searchVector = getElementVectorByClass(ReachElement.class);
        else if ("Reservoir".equalsIgnoreCase(elementType))
            searchVector = getElementVectorByClass(ReservoirElement.class);
        else if ("Diversion".equalsIgnoreCase(elementType))
            searchVector = getElementVectorByClass(DiversionElement.class);
        else if ("Junction".equalsIgnoreCase(elementType))
            searchVector = getElementVectorByClass(JunctionElement.class);
        else {
            System.out.println("RssSystem.getTimeSeries: unknown element type " +
                elementType + " elementName=" + elementName);
            return null;
        }

        if (searchVector == null || searchVector.size() == 0) {
            System.out.println("RssSystem.getTimeSeries: no " + elementType +
                " elements found in network ");
                return null;
        }

    /* Pull out the first matching element if we find one.... */
        int nUniqueElements = searchVector.size();

        // Returns the first element whose name matches ignoring case; later elements with the same
        // name are never reached.
        for (int i=0;i<nUniqueElements;i++) {
            Element locF = (Element)searchVector.get(i);
            if (elementName.equalsIgnoreCase(locF.getName())) {
                return locF;
            }
        }

        return null;
    }

    /**
     * retrieves TimeSeriesLocation object given the type of object and its name
     * @param elementType type of time series object - higher level classification
     * @param elementName name of time series object
     * @return TimeSeriesLocation for this object
     */
    public RssTSLocation getTimeSeriesLocation(int elementType, String elementName) {
        List searchVector;

        // Unlike the string overload, a null or unknown type is not checked for null, only the
        // name.
        if (elementName == null) {
            System.out.println("RssSystem.getTimeSeriesLocation: null element name");
            return null;
        }
        // 0 = reach, 1 = reservoir, 3 = diversion, 2 = junction
        if (0 == elementType) {
            searchVector = getElementVectorByClass(ReachElement.class);
        } else if (1 == elementType)
            searchVector = getElementVectorByClass(ReservoirElement.class);
        else if (3 == elementType)
            searchVector = getElementVectorByClass(DiversionElement.class);
        else if (2 == elementType)
            searchVector = getElementVectorByClass(JunctionElement.class);
        else {
            System.out.println("RssSystem.getTimeSeriesLocation: unknown element type " +
                elementType + " elementName=" + elementName);
            return null;
        }

        if (searchVector == null || searchVector.size() == 0) {
            System.out.println("RssSystem.getTimeSeriesLocation: no " + elementType +
                " elements found in network ");
                return null;
        }

    /* Pull out the first matching element if we find one.... */
        int nUniqueElements = searchVector.size();

        for (int i=0;i<nUniqueElements;i++) {
            Element locF = (Element)searchVector.get(i);
            if (elementName.equalsIgnoreCase(locF.getName())) {
                return locF;
            }
        }

    return null;
    }

    @Scriptable
    public TSRecord getTimeSeries(String elementType, String elementName,
    String childElementName, String TimeSeriesParam) {
        return getTimeSeries(elementType, elementName, childElementName, TimeSeriesParam, false);
    }

    @Scriptable
    public TSRecord getTimeSeries(String elementType, String elementName,
    String childElementName, String timeSeriesParam, String source) {
    // Without a source, the lookup goes through the cached element search instead of the run's
    // path parts.
    if ((source == null) || (source.isEmpty())) {
        return getTimeSeries(elementType, elementName, childElementName, timeSeriesParam, false);
    }

        TSRecord ts = null;
        RssRun run = getRssRun();
        int logLevel ;
        if (run == null)
            return null;

    logLevel = run.getLogLevel() ;

        // Source is lowercased, so "REG" and "reg" both match. Unknown sources use the same lookup
        // as "reg" but never append the pool suffix.
        switch (source.toLowerCase()) {
            case "reg":
                String pathPart = elementName;
                // Only a "pool" child changes the path part, e.g. "Dam" becomes "Dam-pool" with
                // the child's own casing.
                if ("pool".equalsIgnoreCase(childElementName))
                    pathPart = pathPart.concat("-").concat(childElementName);
                ts = run.getTSRecordByPathParts(pathPart, timeSeriesParam);
                break;
            case "unreg":
                // Unregulated records carry the parameter with "-UNREG" appended, e.g.
                // "Flow-UNREG"; cumulative local ones use "-CUMLOC".
                ts = run.getUnregOutputTSData().
                            getTSRecordByPathParts(elementName, timeSeriesParam + "-" + "UNREG");
                break;
            case "cumloc":
                ts = run.getCumLocOutputTSData().
                            getTSRecordByPathParts(elementName, timeSeriesParam + "-" + "CUMLOC");
                break;
            default:
                ts = run.getTSRecordByPathParts(elementName, timeSeriesParam);
        }
        return ts;

    }


    @Scriptable
    public TSRecord getTimeSeries(int elementType, String elementName,
    String channelElementName, int ParameterId)   {
        TSDataSet tsDS;

    TSRecord ts = null;
        RssRun run = getRssRun();
        if (run == null)
            return null;

        boolean log = (run.getLogLevel() == 10)?true:false;

        switch (elementType){
            case 0:
                tsDS = run.getRegOutputTSData();
                break;
            case 1:
                tsDS = run.getUnregOutputTSData();
                break;
            case 4:
                tsDS = run.getCumLocOutputTSData();
                break;
            default:
                tsDS = run.getOutputTSData();
        }

        Element ce=null;
        RssTSLocation tsf = getTimeSeriesLocation(elementName, channelElementName);
        if (tsf instanceof Element) {
            ce = (Element)tsf;
        } else {
                return null;
        }

        if (tsDS != null){
            int nTimeSeriesCount = tsDS.getTSRecordCount(); /* need to get Date / Index for this */
            Vector tsV = tsDS.getTSRecords();

            for (int i=0;i<nTimeSeriesCount;i++) {
                TSRecord ftsr = (TSRecord) tsV.get(i) ;

                String checkName = null;

                if (ftsr != null) {
                    checkName = getNameForKeyString(ftsr.getName());
                    int pid = ftsr.getVariableId();
                    if (log) System.out.println("getTimeSeries: checking " + checkName +
                    "(" + pid + ") against " + channelElementName +
                    "(" + ParameterId + ")");
                    if (channelElementName.equalsIgnoreCase(checkName)) {
                        if (ParameterId == pid) {
                            ts = ftsr;
                            break;
                        }
                    }
                }
            }
        }

        return ts   ;
    }

    @Scriptable
    public TSRecord getTimeSeries(int elementType, String elementName, String channelElementName,
    String childElementName, String TimeSeriesParam)   {

        TSDataSet tsDS;

    TSRecord ts = null;
        RssRun run = getRssRun();
        if (run == null)
            return null;

        boolean log = (run.getLogLevel() == 10)?true:false;

        // 0 reads regulated output, 1 unregulated, 4 cumulative local; any other value falls back
        // to the general output set.
        switch (elementType){
            case 0:
                tsDS = run.getRegOutputTSData();
                break;
            case 1:
                tsDS = run.getUnregOutputTSData();
                break;
            case 4:
                tsDS = run.getCumLocOutputTSData();
                break;
            default:
                tsDS = run.getOutputTSData();
        }

        String recordName = null;
        // A child starting with "_" is appended directly, e.g. "X" and "_a" give "X_a". Any other
        // child is joined with a dash, e.g. "X-Pool".
        if (childElementName != null && childElementName.length() > 0) {
            recordName = channelElementName;
            if (childElementName.startsWith("_"))
                recordName = recordName + childElementName;
            else
                recordName = recordName + "-" + childElementName;
        } else {
            recordName = channelElementName;
        }

        Element ce=null;
        RssTSLocation tsf = getTimeSeriesLocation(elementName, channelElementName);
        if (tsf instanceof Element) {
            ce = (Element)tsf;
        } else {
                return null;
        }

        if (tsDS != null){
            int nTimeSeriesCount = tsDS.getTSRecordCount(); /* need to get Date / Index for this */
            Vector tsV = tsDS.getTSRecords();

            for (int i=0;i<nTimeSeriesCount;i++) {
                TSRecord ftsr = (TSRecord) tsV.get(i) ;

                String checkName = null;

                if (ftsr != null) {
                    checkName = getNameForKeyString(ftsr.getName());
                    if (log) System.out.println("getTimeSeries: checking " + checkName +
                    "(" + ftsr.getParamName() + ") against " + childElementName +
                    "(" + TimeSeriesParam + ")");
                    if (recordName.equalsIgnoreCase(checkName)) {
                        if (TimeSeriesParam.equalsIgnoreCase(ftsr.getParamName())) {
                            ts = ftsr;
                            break;
                    }
                    }
                }
            }
        }
        return ts   ;
    }
    

    @Scriptable
    public TSRecord getTimeSeries(String elementType, String elementName,
    String childElementName, String TimeSeriesParam, boolean forceCreate) {
        TSRecord theTS = null;
    String lkey;


    // The cache is read only when it holds entries, and only non-null records are stored, so a
    // failed lookup is repeated on every call. A null child name becomes the text "null" in the
    // key, e.g. "ReachR1nullFlow".
    if( (recordCache != null) && (!recordCache.isEmpty()))
        theTS = (TSRecord)recordCache.get(elementType + elementName + childElementName + TimeSeriesParam);

    if (theTS == null) {
        TSRecordProxy theTSProxy = getTSRecordProxy(elementType, elementName,
        childElementName, TimeSeriesParam, forceCreate);
        if (theTSProxy != null) {
        theTS = theTSProxy.getTSRecord();
        if ((recordCache != null) && ( theTS != null) ) {
            lkey = elementType + elementName + childElementName + TimeSeriesParam;
            recordCache.put(lkey, theTS);
            }
        }
    }
        return theTS;
    }


    /**
     *  Retrieves TSProxy object for a time series record contained within a simulation.
     *
     * @param   elementType   type of element
     * @param   elementName   element name
     * @param   childElementName  child element name
     * @param   TimeSeriesParam   parameter name of time series
     * @param   forceCreate     force creating the time series if none exist
     * @return  TSRecordProxy with time series information
     */
    public TSRecordProxy getTSRecordProxy(String elementType, String elementName,
        String childElementName, String TimeSeriesParam, boolean forceCreate)
    {
        RssTSLocation tsf ;
        boolean log;

        tsf = getTimeSeriesLocation(elementType, elementName);
        if (tsf == null)
            return null;

        log = isDebug();

        if (TimeSeriesParam == null) {
            System.out.println("getTimeSeries: null argument TimeSeriesParam=" + TimeSeriesParam);
            return null;
        }
        if (log) System.out.println("getTimeSeries: elementType=" + elementType + " elementName=" + elementName +
        " childElementName=" + childElementName + " TimeSeriesParam=" + TimeSeriesParam);

        Element el = null;

        if (tsf instanceof Element) {
            el = (Element)tsf;
        } else {
                return null;
        }

        // With an empty parameter the record name stays the bare child name. Otherwise it is
        // "element-child", e.g. "Dam-Pool", or just the element name when there is no child.
        String recordName = childElementName;
        String qualifier = null;
        String lName = null;

    if (TimeSeriesParam.length() > 0) {
            if (childElementName != null && childElementName.length() > 0) {
                qualifier = childElementName;
                recordName = elementName + "-" + qualifier;
            } else {
                qualifier = null;
                recordName = elementName;
            }
        }

        if (log) System.out.println("getTimeSeries: checking element " + el.getName());
            // getTimeSeriesLocation already matched this name ignoring case, so this holds
            // whenever an element was found.
            if (elementName.equalsIgnoreCase(el.getName())) {
            TSRecordProxy theTSProxy = null;
            TSRecord theTS = null;
            Vector tsV;

            tsV = buildTSProxies(forceCreate, el);

            theTSProxy = findTsRecordProxy(tsV, log, recordName, TimeSeriesParam);

            if (theTSProxy != null)
                theTS = theTSProxy.getTSRecord();

            if (theTS != null)
                return theTSProxy;

            /* last ditch effort */
            lName = elementName + TimeSeriesParam;
            theTSProxy = findTsRecordProxy(tsV, log, lName, lName);

            if (theTSProxy != null)
                theTS = theTSProxy.getTSRecord();

            if (theTS != null)
                return theTSProxy;
        }
        return null;
    }

    /**
     * Log level 10 turns on tracing; with no run it stays off.
     */
    private boolean isDebug() {
        boolean debug = false;
        RssRun run = getRssRun();
        if (run != null) {
            debug = (run.getLogLevel() == 10);
        }
        return debug;
    }

    private Vector buildTSProxies(boolean forceCreate, Element el) {
        Vector tsV;
        // Kind 0 is collected normally and kind 1 with forceCreate. Downstream nodes get the same
        // kind as the element.
        int pType = 0 ;
        if (forceCreate)
            pType = 1 ;
        tsV = new Vector();

        tsV = el.getActiveTSProxies(tsV, pType);
        List downLinks;
        downLinks = el.getDownstreamNodes(null);

        int nLinks = downLinks.size();
        for (int i=0;i<nLinks;i++) {
            RssNode ln = (RssNode)downLinks.get(i);
            if (forceCreate)
                ln.getActiveTSProxies(tsV,1);
            else
                ln.getActiveTSProxies(tsV,pType);
        }
        return tsV;
    }

    private Vector buildTsProxies(Element el) {
        List downLinks;
        // Proxies of kind 1 are collected before kind 0, element before downstream nodes, and this
        // order decides which duplicate a search finds first.
        Vector tsV = el.getActiveTSProxies(null, 1);

        tsV = el.getActiveTSProxies(tsV, 0);

        downLinks = el.getDownstreamNodes(null);
        for (Object o : downLinks) {
            if (o instanceof RssNode) {
                RssNode ln = (RssNode) o;
                ln.getActiveTSProxies(tsV, 1);
                ln.getActiveTSProxies(tsV, 0);
            }
        }

        return tsV;
    }

    /**
     * The first proxy whose stripped name and parameter both match, ignoring case, wins. Callers
     * build tsV so that the element's own proxies come before those of its downstream nodes.
     */
    private TSRecordProxy findTsRecordProxy(Vector tsV, boolean log, String recordName, String TimeSeriesParam) {
        int rc;

        String checkName;
        String TimeSeriesParamCheck;
        TSRecordProxy theTSProxy;

        rc = tsV.size();
        for (int j=0;j<rc;j++) {
            theTSProxy = (TSRecordProxy)tsV.get(j);

            if (theTSProxy != null) {
                checkName = getNameForKeyString(theTSProxy.getName());
                TimeSeriesParamCheck = theTSProxy.getParamName();
                if (log) System.out.println("getTimeSeries: checking " + checkName +
                "(" + TimeSeriesParamCheck +
                ") against " + recordName +
                "(" + TimeSeriesParam + ")");
                if (recordName.equalsIgnoreCase(checkName)) {
                    if (TimeSeriesParam.equalsIgnoreCase(TimeSeriesParamCheck)) {
                        return theTSProxy;
                    }
                }
            }
        }
        return null;
    }

    public TSRecord getTimeSeries(int elementType, String elementName, int variableId) {
        TSRecord theTS = null;
        String lkey;

        if ( recordCache != null) {
            // Key is type, name and id joined as text, e.g. type 0, name "R1", id 5 gives "0R15".
            // The same key is built again below when storing.
            theTS = (TSRecord)recordCache.get(elementType + elementName + variableId);
            if (theTS != null) {
                return theTS;
            }
        }

        RssTSLocation tsf = getTimeSeriesLocation(elementType, elementName);
        if (tsf == null)
            return null;

        boolean log = isDebug();

        if (log) System.out.println("getTimeSeries: elementType=" + elementType +
            " elementName=" + elementName + " VID=" + variableId);

        Element el = null;

        if (tsf instanceof Element) {
            el = (Element)tsf;
        } else {
                return null;
        }

        if (log) System.out.println("getTimeSeries: checking element " + el.getName());
        if (elementName.equalsIgnoreCase(el.getName())) {
            TSRecordProxy theTSProxy;
            Vector tsV = buildTsProxies(el);

            for (Object o : tsV) {
                if (o instanceof TSRecordProxy) {
                    theTSProxy = (TSRecordProxy)o;
                    String checkName = getNameForKeyString(theTSProxy.getName());

                    if (log) System.out.println("getTimeSeries: checking " + checkName +
                    "(" + theTSProxy.getIndex() + ")" +
                    " against " + variableId);
                    // This compares the raw proxy name, not the stripped checkName, so a proxy
                    // matches only when its whole name equals the element name. checkName is used
                    // only in the trace line.
                    if (elementName.equalsIgnoreCase(theTSProxy.getName())) {
                        if (variableId == theTSProxy.getIndex()) {
                            theTS = theTSProxy.getTSRecord();
                            if ((recordCache != null) && ( theTS != null) ) {
                                lkey = elementType + elementName + variableId;
                                recordCache.put(lkey, theTS);
                            }
                            return theTS;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Built lazily and shared by all instances; every caller receives the same list object, so
     * changes to it are seen everywhere.
     */
    public static List getTimeSeriesSignatures()
    {
        if (sharedList == null) {
      sharedList = new ArrayList();
      String signature = "getTimeSeries(java.lang.String,java.lang.String,java.lang.String,java.lang.String)";
      sharedList.add(signature);
    }
        return sharedList;
    }

    public void writeHotstartStates(RunTimeWindow window)
    {
        // Each container decides for itself, through canSave, whether this window is one it saves.
        if (alternative.getHotstartOptions().shouldCreateHotstart()) {
            Collection<HotstartContainer> containers = hotstartContainers.values();
            Iterator<HotstartContainer> i = containers.iterator();
            while (i.hasNext()) {
                HotstartContainer container = i.next();
                if (container.canSave(window)) {
                    container.saveFile();
                }
            }
        }
    }

    public boolean shouldSaveHotstartAtTimeStep(int t, int timeStepType){
        // The && pairs bind tighter than ||, so a step is saved either when it equals the fixed
        // save step and its type is not 3, or when it appears in blockOrder whatever its type.
        // blockOrder must be sorted ascending for binarySearch to find it. A fixed step of -1
        // turns only the first test off.
        if (hotstartSaveStep != -1 && t == hotstartSaveStep && timeStepType != 3
      || blockOrder != null && Arrays.binarySearch(blockOrder, t) >= 0)
            return true;

        return false;
    }


    @Scriptable
    /**
     * returns list of all headwater junctions in this RssNetwork
     * @return list of headwater junctions
     */
    public List<JunctionElement> getHeadwaterJunctions(){
    // A junction counts as headwater only when it has an upstream node and that node has no
    // upstream element. Junctions without an upstream node are left out. Order follows
    // _elementVector.
    List<JunctionElement> headwaterList = new ArrayList<JunctionElement>();
    Element e;
    JunctionElement ee;
    RssNode next;
        int nE = _elementVector.size();

        for (int i=0;i<nE;i++) {
        e = (Element) _elementVector.get(i);
            if (e instanceof JunctionElement){
                ee = (JunctionElement)e;
                next = ee.getUpstreamNode();


            if (next != null) {
                    if (next.getUpstreamElement() == null){
                headwaterList.add(ee);
            }
                }
        }
    }
        return headwaterList;
    }

    public boolean didConversionOccur() {
        return conversionOccurred;
    }

    public void setWaterAccountSetList(List<WaterAccountSet> set) {
        _waterAccountSetList = set;
        // Replacing the whole list marks the network modified.
        setModified(true);
    }

    public List<WaterAccountSet> getWaterAccountSetList() {
        return _waterAccountSetList;
    }

    /**
    * adds a water account set to this network if it is not already present
    * @param set the water account set to add
    */
    public void addWaterAccountSet(WaterAccountSet set) {
        if (_waterAccountSetList == null) {
            _waterAccountSetList = new ArrayList<WaterAccountSet>();
        }
        // Duplicates are detected with equals, so an equal set is not added twice.
        if (!_waterAccountSetList.contains(set)) {
            _waterAccountSetList.add(set);
        }
    }

    /**
     * Matches on the set's own index, not its position in the list.
     */
    public WaterAccountSet getWaterAccountSet(int index) {
        if (_waterAccountSetList != null) {
            WaterAccountSet set;
            for (int i = 0; i < _waterAccountSetList.size(); i++) {
                set = _waterAccountSetList.get(i);
                if (set.getIndex() == index) {
                    return set;
                }
            }
        }
        return null;
    }


    /**
     * @return the next index for any water account sets added to this network
     */
    public int nextWaterAccountSetIndex() {
        // Post-increment: returns the current value and then advances it, so the first call gives
        // 0.
        return (_nextWaterAcountSetIndex++);
    }

    @Override
    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return null;
    }

    public List<OpRule> getSystemRules() {
        List<OpRule> rules = new ArrayList<OpRule>();

        // Downstream rules come first, hydropower rules after. Order within each group follows
        // table iteration, which these maps do not fix.
        if (_downstreamOpTable != null) {
            Collection<DownstreamOp> set = _downstreamOpTable.values();
            Iterator<DownstreamOp> iter = set.iterator();
            DownstreamOp op;
            while (iter.hasNext()) {
                op = iter.next();
                // Only the first rule of each downstream operation is returned.
                OpRule rule = op.getDownstreamOpRule(0);
                if (rule != null) {
                    rules.add(op.getDownstreamOpRule(0));
                }
            }
        }
        if (_systemHydropowerRuleTable != null) {
            Collection<OpRule> set = _systemHydropowerRuleTable.values();
            Iterator<OpRule> iter = set.iterator();
            OpRule rule;
            while (iter.hasNext()) {
                rule = iter.next();
                rules.add(rule);
            }
        }
        return rules;
    }


}
