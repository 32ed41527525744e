package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.io.dbf.AsciiSerializableDbfHeader;
import hec.io.dbf.DbfRecord;
import hec.io.dbf.DbfRecordSet;
import hec.io.dbf.DbfResultSet;
import hec.lang.Logger;
import hec.lang.NamedType;
import hec.map.MapIdentifier;
import hec.map.MapObjectInterface;
import hec.map.WorldRect;
import hec.model.CommonDataList;
import hec.model.ComputeCanceledCallback;
import hec.model.DataStruct;
import hec.model.ModelVariable;
import hec.model.TSManager;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.model.RssComputeWQObsStation;
import hec.rss.wq.model.WQRun;
import hec.watershed.model.Condition;
import hec.wqenginecore.Constituent;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomainBoundary;
import hec.wqengineimpl.geometry.WQGeoSubDomainJunction;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import mil.army.usace.hec.rmi.io.dbf.DbfFile;

public class RssSystem extends Manager implements MapObjectInterface,
        ComputeCanceledCallback, TSManager, RssReturnStatusConstants {

    private static List sharedList;

    List<StateVariable> _stateVariableList = new ArrayList<StateVariable>();

    Vector _nodeVector = new Vector();
    Vector _elementVector = new Vector();
    private transient RssRun run = null;
    private transient RssAlt alternative = null;
    private transient Operations operations = null;
    private transient Condition condition;
    private transient Vector cachedVector = null;

    private transient DbfFile dbfFile;

    private transient DbfFile resSysOpDbfFile;

    /**
     * Renumbers this system's reservoir system operations and keeps each reservoir's _resSysOpId
     * pointing at the renumbered operation.
     */
    private void convertResSysOps() {
        CommonDataList cdl = getReservoirSysOpDataList();
        DataStruct[] records = cdl.getObjectArray();
        // A null array ends the conversion silently. An empty array still runs the whole pass.
        if (records == null) {
            return;
        }

        printMessage("Converting Reservoir System Operations...");
        Vector vec = getElementVectorByClass(ReservoirElement.class);

        ArrayList sentinelledOps = new ArrayList();

        for (int i = 0; i < records.length; i++) {
            String tmpName = ((ReservoirSysOp) records[i]).getName();
            // The system name plus "_" may appear anywhere in the operation name, not only at its
            // start. For a system "A", both "A_op" and "XA_op" are taken.
            if (tmpName.indexOf(getName() + "_") >= 0) {
                ((ReservoirSysOp) records[i]).setRssSystem(this);
                sentinelledOps.add(records[i]);

            }
        }

        // Each collected operation gets a new index and is saved under it. Every reservoir still
        // pointing at the operation's old id is then moved to that index.
        for (int i = 0; i < sentinelledOps.size(); i++) {
            ReservoirSysOp resSysOp = (ReservoirSysOp) sentinelledOps.get(i);
            int index = getNextResSysOpId();
            resSysOp.setIndex(index);
            saveReservoirSysOp(resSysOp, index);
            // Walk backwards so that vec.remove(j) does not skip the element that slides into slot
            // j. Each matched reservoir is removed so that a later operation cannot remap it a
            // second time.
            for (int j = vec.size() - 1; j >= 0; j--) {
                ReservoirElement resEl = (ReservoirElement) vec.get(j);
                resEl.getReservoirOp();
                if (resEl._resSysOpId == resSysOp.getId()) {
                    resEl._resSysOpId = index;
                    resEl.setModified(true);
                    vec.remove(j);
                }
            }
        }

        // lets null these out if we couldn't find a ResSysOp associated with it.
        for (int i = 0; i < vec.size(); i++) {
            ReservoirElement resEl = (ReservoirElement) vec.get(i);
            resEl.getReservoirOp();
            resEl._resSysOpId = -1;
        }

        printMessage("Reservoir System Operation Convertion Complete");
    }

    /**
     * Returns -1 for a null operation or when no DBF file is available. Otherwise returns the key
     * from saveOp.
     */
    int saveReservoirSysOp(ReservoirSysOp operations, int resSysOpId) {
        if (operations == null) {
            return -1;
        }
        DbfFile resSysOpDbfFile = getResSysOpDbfFile();
        if (resSysOpDbfFile == null) {
            printMessage("saveReservoirSysOp: Error saving ResSysOp "
                    + operations.getName() + " No ReservoirSysOp Dbf File");
            return -1;
        }
        // An id of -1 asks for the next free id, which is also stored as the operation's index.
        if (resSysOpId == -1) {
            resSysOpId = getNextResSysOpId();
            operations.setIndex(resSysOpId);
        }

        return saveOp(operations, resSysOpId, resSysOpDbfFile);
    }

    /**
     * Writes one record holding the operation's index, name, description and serialized text, in
     * that order. Returns the first index key written, or -1.
     */
    private int saveOp(NamedType operations, int opId, DbfFile dbfFile) {

        long t1 = System.currentTimeMillis();
        if (Logger.canDebug("PriroVanOperations")) {
            printMessage("saveOp: saving Operations to " + dbfFile.getPath());
        }

        if (dbfFile == null) {
            printMessage("saveOp: Error unable to save, DBF File not available.");
            return -1;
        }

        // setup the buffer
        StringBuffer buffer = serializeObjectToString(operations);

        // create an ascii serializable dbf to write...
        AsciiSerializableDbfHeader dbfHeader = new AsciiSerializableDbfHeader();

        // build up our record set...
        DbfRecordSet records = dbfHeader.buildDbfRecordSet();

        Vector rltList = new Vector();
        rltList.add(new Integer(operations.getIndex()));
        rltList.add(operations.getName());
        rltList.add(operations.getDescription());
        rltList.add(buffer);

        records.add(new DbfRecord(rltList));

        // write it. . . 
        DbfResultSet rset = dbfFile.writeRecords(records);
        try {
            dbfFile.close();
        } catch (IOException e) {
            printMessage("closeDbfFile: Error closing DBFfile  " + dbfFile.getPath() + " Error:" + e);
            e.printStackTrace();
        }

        if (Logger.canDebug("PriroVanOperations")) {
            long t3 = System.currentTimeMillis();
            printMessage("saveOp: saving "
                    + operations.getName() + " took " + (t3 - t1) + "ms");
        }

        // A null result set means the write failed.
        if (rset != null) {
            Object[] keys = rset.getIndexTagKeys();
            return ((Integer) keys[0]).intValue();
        }
        // problem writing to dbf
        return -1;
    }

    int saveReservoirOp(ReservoirOp operations, int resOpId) {
        if (operations == null) {
            return -1;
        }
        DbfFile resOpDbfFile = getResOpDbfFile();
        if (resOpDbfFile == null) {
            printMessage("saveReservoirOp: Error saving ResOp "
                    + operations.getName() + " No ReservoirOp Dbf File");
            return -1;
        }

        // Same rule as for system operations: -1 takes the next free id.
        if (resOpId == -1) {
            resOpId = getNextResOpId();
            operations.setIndex(resOpId);
        }

        return saveOp(operations, resOpId, resOpDbfFile);
    }

    public void setMapIdentifier(MapIdentifier aIdentifier) {
    }

    public MapIdentifier getMapIdentifier() {
        MapIdentifier rv = new MapIdentifier(getIdentifier());
        // Marks the identifier as belonging to a manager rather than a map object.
        rv.setIsManager(true);
        return rv;
    }

    public void setExtent(WorldRect aExtent) {
    }

    /**
     * @return a new, empty {@link WorldRect}
     */
    public WorldRect getExtent() {
        WorldRect rv = new WorldRect();
        return rv;
    }

    public void load() throws IOException {
    }

    public void unload() {
    }

    /**
     * If the first close throws, the second file is not closed. Both references are cleared either
     * way.
     */
    public void unloading() {
        try {
            if (dbfFile != null) {
                dbfFile.close();
            }

            if (resSysOpDbfFile != null) {
                resSysOpDbfFile.close();
            }
        } catch (IOException e) {
        }
        dbfFile = null;
        resSysOpDbfFile = null;

    }

    /**
     * Only reservoirs contribute. Each one adds its storage function's proxy 21, then its own
     * non-null proxies that are not inputs.
     */
    public Vector getFlowContolTSRecordProxies() {
        Vector vector = new Vector();

        for (int i = 0; i < _elementVector.size(); i++) {
            Element el = (Element) _elementVector.elementAt(i);
            if (el instanceof ReservoirElement) {
                RssTSLocationObject obj = (RssTSLocationObject) ((ReservoirElement) el).getStorageFunction();
                vector.addElement(obj.getTSRecordProxy(21));
                Vector temp = el.getFlowContolTSRecordProxies();
                if (temp == null) {
                    continue;
                }
                for (int j = 0; j < temp.size(); j++) {
                    TSRecordProxy proxy = (TSRecordProxy) temp.elementAt(j);
                    if (proxy == null || proxy.isInput()) {
                        continue;
                    }
                    vector.addElement(temp.elementAt(j));
                }
            }
        }
        return vector;
    }

    public Vector getDivContolTSRecordProxies() {
        Vector vector = new Vector();

        for (int i = 0; i < _elementVector.size(); i++) {
            Element el = (Element) _elementVector.elementAt(i);
            if (!(el instanceof DiversionElement)) {
                continue;
            }
            // Only the first child element of each diversion is searched.
            Element divEl = el.getChildElementAt(0);
            Vector temp = divEl.getFlowContolTSRecordProxies();
            if (temp == null) {
                continue;
            }
            for (int j = 0; j < temp.size(); j++) {
                TSRecordProxy proxy = (TSRecordProxy) temp.elementAt(j);
                if (proxy == null || proxy.isInput()) {
                    continue;
                }
                vector.addElement(temp.elementAt(j));
            }
        }
        return vector;
    }

    /**
     * clears all the ts proxies for each element, node, and state variable
     */
    public void clearTSProxyList() {
        int vectorSize = _nodeVector.size();
        RssNode node = null;
        for (int i = 0; i < vectorSize; i++) {
            node = (RssNode) _nodeVector.elementAt(i);
            if (node != null) {
                node.clearTSProxyList();
            }
        }

        vectorSize = _elementVector.size();
        Element element = null;
        for (int i = 0; i < vectorSize; i++) {
            element = (Element) _elementVector.elementAt(i);
            if (element != null) {
                element.clearTSProxyList();
            }
        }

        vectorSize = _stateVariableList.size();
        StateVariable sv = null;
        for (int i = 0; i < vectorSize; i++) {
            sv = (StateVariable) _stateVariableList.get(i);
            if (sv != null) {
                sv.clearTSProxyList();
            }
        }

        clearWaterAccountProxyList();

    }

    /**
     * Marks all the water account time series as no longer in use.
     */
    private void clearWaterAccountProxyList() {
        // clear water accounts
        if (alternative != null) {
            int wsID = alternative.getWaterAccountSetIndex();

            // Integer.MIN_VALUE marks an alternative with no water account set.
            if (wsID != Integer.MIN_VALUE) {
                WaterAccountSet ws = getWaterAccountSet(wsID);

                for (int i = 0; i < ws.getWaterAccounts().size(); i++) {
                    WaterAccount wa = (WaterAccount) ws.getWaterAccounts().get(i);
                    if (wa != null) {
                        wa.clearTSProxyList();
                    }
                }
                int vectorSize = _elementVector.size();
                Element element = null;
                for (int i = 0; i < vectorSize; i++) {
                    element = (Element) _elementVector.elementAt(i);
                    if (element instanceof ReservoirElement) {
                        ReservoirElement resE = (ReservoirElement) element;
                        WaterAccount wa = resE.getDefaultWaterAccount();
                        if (wa != null) {
                            wa.clearTSProxyList();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears and then rebuilds the time series proxy list.
     */
    public void updateTSProxyList() {
        // Clearing runs first, so proxies are rebuilt from an empty list. Nodes are only cleared
        // here, not rebuilt.
        clearTSProxyList();
        int vectorSize = _elementVector.size();
        Element element = null;
        for (int i = 0; i < vectorSize; i++) {
            element = (Element) _elementVector.elementAt(i);
            if (element != null) {
                element.updateTSProxyList();
            }
        }
        vectorSize = _stateVariableList.size();
        StateVariable sv = null;
        for (int i = 0; i < vectorSize; i++) {
            sv = (StateVariable) _stateVariableList.get(i);
            if (sv != null) {
                sv.updateTSProxyList();
            }
        }

        if (run != null && run.getAlternative() != null) {           
            if (WQUtilities.shouldComputeWaterQuality(run, run.getAlternative().getWaterQualityOptions())) {
                AltWaterQualityOptions altWQOptions = alternative.getWaterQualityOptions();
                List<ModelVariable> mvs = addWQModelVariables(
                        altWQOptions.getConstituentSetManager(alternative).getSet().getConstituentList());
                for (Object object : _elementVector) {
                    Element elem = (Element) object;
                    elem.updateWQTSProxyList(mvs);
                    if (elem instanceof ReservoirElement resE) {
                        if (resE.hasWaterControlDeviceOnRes()) {
                            List adjustableFlows = new ArrayList(resE.getElementsByClass(AdjustableFlow.class, null));
                            for (Object af : adjustableFlows) {
                                Element flowElem = (Element) af;
                                if (!flowElem.hasWaterControlDevice()) {
                                    continue;
                                }
                                WaterControlDevice wcd = flowElem.getWaterControlDevice();
                                // Each water control device is given the alternative's system
                                // before it rebuilds its proxies.
                                wcd.setSystem(alternative.getSystem());
                                wcd.updateTSProxyList();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns one model variable per constituent, in the collection's order. Newly built variables
     * are also added to RssModelVariableSet.
     */
    public List<ModelVariable> addWQModelVariables(Collection<Constituent> constituents) {
        List<ModelVariable> mvs = new ArrayList();
        for (Constituent constituent : constituents) {
            // Constituent ids are offset by 2000 to form the model variable id; constituent 5
            // becomes 2005. A variable already registered under that id is reused, not rebuilt.
            int constituentId = constituent.getId() + 2000;
            ModelVariable mv = RssModelVariableSet.getModelVariable(constituentId);
            if(mv != null){
                mvs.add(mv);
                continue;
            }
            String shortName = constituent.getDisplayName();
            // A null or empty display name falls back to the constituent name.
            if(shortName == null || shortName.isEmpty()){
                shortName = constituent.getName();
            }
            String unitString = "mg/l";
            // A unit ending in "C" is taken as temperature. Every other unit is reported as
            // "mg/l".
            if(constituent.getUnit().endsWith("C")){
                unitString = "deg C";
            }
            Parameter param = Parameter.getParameterForUnitsString(unitString);
            // If the unit string maps to no parameter, concentration is used.
            int paramId = Parameter.PARAMID_CONC;
            if (param != null) {
                paramId = param.getParameterId();
            }
            
            mv = new ModelVariable(constituentId, "Node", shortName, shortName, paramId, 0, true, unitString, "INST-VAL");
            RssModelVariableSet.addModelVariable(mv);
            mvs.add(mv);
        }
        return mvs;
    }

    public void applyHindcastData(Vector hindcastData) {
        if (hindcastData == null) {
            return;
        }
        int size = hindcastData.size();
        for (int i = 0; i < size; i++) {
            HindcastData hd = (HindcastData) hindcastData.elementAt(i);
            // Keys that resolve to nothing, or to a type not listed here, are skipped. The first
            // matching type wins.
            NamedType namedType = getObjectForKeyString(hd.getObjectKey());
            if (namedType != null) {
                if (namedType instanceof RssNode) {
                    RssNode node = (RssNode) namedType;
                    node.applyHindcastData(hd);
                } else if (namedType instanceof Element) {
                    Element elem = (Element) namedType;
                    elem.applyHindcastData(hd);
                } else if (namedType instanceof Function) {
                    Function func = (Function) namedType;
                    func.applyHindcastData(hd);
                } else if (namedType instanceof OpController) {
                    OpController opCon = (OpController) namedType;
                    opCon.applyHindcastData(hd);
                } else if (namedType instanceof OpRule) {
                    OpRule opRule = (OpRule) namedType;
                    opRule.applyHindcastData(hd);
                } else if (namedType instanceof StateVariable) {
                    StateVariable sv = (StateVariable) namedType;
                    sv.applyHindcastData(hd);
                } else if (namedType instanceof WaterAccount) {
                    WaterAccount wa = (WaterAccount) namedType;
                    wa.applyHindcastData(hd);
                }
            }
        }
    }

    @Override
    public Vector getObservedDataTSProxies(Vector vector) {
        // The vector must be non-null whenever an active element has observed data, since results
        // are added to it directly.
        int vectorSize = _elementVector.size();
        Element element = null;
        Vector tempVector = null;
        for (int i = 0; i < vectorSize; i++) {
            element = (Element) _elementVector.elementAt(i);
            if (element == null || !element.isActive()) {
                continue;
            }
            tempVector = element.getObsDataVector();
            if (tempVector != null) {
                vector.addAll(tempVector);
            }
        }
        return vector;
    }

    @Override
    public Vector getActiveTSProxies(Vector vector, int useAllElements) {
        return getActiveTSProxies(vector, useAllElements, 0);
    }

    public Vector getActiveTSProxies(
            Vector vector, int useAllElements, int updateTSList) {
        // A null vector is replaced by a new one. Results are otherwise appended to the caller's
        // vector, which is also returned.
        if (vector == null) {
            vector = new Vector();
        }
        // update ts proxy list to include hindcast data
        if (alternative != null) {
            applyHindcastData(alternative.getHindcastData());
        }

        int vectorSize = _nodeVector.size();
        RssNode node = null;
        for (int i = 0; i < vectorSize; i++) {
            node = (RssNode) _nodeVector.elementAt(i);
            if (node != null && node.isActive()) {
                node.getActiveTSProxies(vector, useAllElements);
            }
        }

        vectorSize = _elementVector.size();
        Element element = null;
        for (int i = 0; i < vectorSize; i++) {
            element = (Element) _elementVector.elementAt(i);
            if (element != null && element.isActive()) {
                element.getActiveTSProxies(vector, useAllElements);
                // Get the time series for points along reservoirs with water control devices
                // Decide by if its water quality is requested to be run.
                if (run != null && run.shouldComputeWaterQuality()) {
                    if (element instanceof ReservoirElement) {
                        ReservoirElement resE = (ReservoirElement) element;
                        if (resE.hasWaterControlDeviceOnRes()) {
                            List adjustableFlows = new ArrayList(resE.getElementsByClass(AdjustableFlow.class, null));
                            for (Object af : adjustableFlows) {
                                Element flowElem = (Element) af;
                                if (flowElem.hasWaterControlDevice() == false) {
                                    continue;
                                }
                                WaterControlDevice wcd = flowElem.getWaterControlDevice();
                                wcd.getActiveTSProxies(vector, useAllElements);
                            }
                        }
                    }
                }
            }
        }

        // Any nonzero updateTSList leaves out state variable and water account proxies.
        if (updateTSList == 0) {
            vectorSize = _stateVariableList.size();
            StateVariable sv = null;
            for (int i = 0; i < vectorSize; i++) {
                sv = (StateVariable) _stateVariableList.get(i);
                if (sv != null) {
                    sv.getActiveTSProxies(vector, useAllElements);
                }
            }
        }

        if (updateTSList == 0) {
            if (alternative != null && alternative.getWaterAccountSet() != null) {
                WaterAccountSet waterAccountSet = alternative.getWaterAccountSet();
                for (int i = 0; i < waterAccountSet.getWaterAccounts().size(); i++) {
                    WaterAccount wa = (WaterAccount) waterAccountSet.getWaterAccounts().get(i);

                    // Accounts with no system are attached to this one before their proxies are
                    // built.
                    if (wa.getSystem() == null) {
                        wa.setSystem(this);
                    }
                    // Accounts of the set follow the alternative's yield analysis setting.
                    // Reservoir default accounts below always pass false.
                    wa.updateTSProxyList(alternative.useYieldAnalysis());
                    wa.getActiveTSProxies(vector, useAllElements);
                }

                int vectorSize2 = _elementVector.size();
                Element element2 = null;
                for (int itX = 0; itX < vectorSize2; itX++) {
                    element2 = (Element) _elementVector.elementAt(itX);
                    if (element2 instanceof ReservoirElement) {
                        ReservoirElement resE = (ReservoirElement) element2;
                        WaterAccount wa = resE.getDefaultWaterAccount();
                        if (wa != null) {
                            if (wa.getSystem() == null) {
                                wa.setSystem(this);
                            }
                            wa.updateTSProxyList(false);
                            wa.getActiveTSProxies(vector, useAllElements);
                        }
                    }
                }
            }
        }

        // The alternative's simulation records always come last.
        if (alternative != null) {
            // return all of the simulation records
            alternative.getActiveTSProxies(vector, useAllElements);
        }

        return vector;
    }

    /**
     * Returns the output water quality time series proxies of the active
     * elements that lie within the water quality extent, followed by those of
     * the run's output observation stations.
     */
    public List<TSRecordProxy> getActiveWaterQualityTSProxies(WQRun run) {
        List<TSRecordProxy> proxies = new ArrayList();
        RssWQGeometry wqGeom = run.getRssWQGeometry();
        for (int i = 0; i < _elementVector.size(); i++) {
            Element element = (Element) _elementVector.elementAt(i);
            if (element == null || !element.isActive()) {
                continue;
            }
            int id = element.getIndex();
            if (element instanceof ReachElement) {
                WQGeoSubDomain wqGeom2 = wqGeom.getWQReach(id);
                if (wqGeom2 != null && wqGeom.isInExtent(wqGeom2) == true) {
                    RssNode n2 = element.getDownstreamNode();
                    proxies.addAll(n2.getActiveOutputWQTSProxies());
                }
            } else if (element instanceof JunctionElement junction) {
                WQGeoSubDomainJunction wqGeomJunc = wqGeom.getWQJunction(id);
                if (wqGeomJunc != null && wqGeomJunc.getInExtent() == true) {
                    RssNode n2 = element.getDownstreamNode();
                    proxies.addAll(n2.getActiveOutputWQTSProxies());
                    Vector diversionBoundaries = new Vector();
                    Vector diversions = junction.getDiversions(null);
                    int diversionCount = diversions.size();
                    for (int d = 0; d < diversionCount; d++) {
                        DiversionElement diversion = (DiversionElement) diversions.elementAt(d);
                        RssNode n1 = ((Element) diversion).getUpstreamNode();
                        String topoName = RssWQGeometry.formBoundaryName(junction, diversion);
                        WQGeoSubDomainBoundary wqGeomBoundary = wqGeom.getWQSubdomainBoundaryByName(topoName);
                        if (wqGeomBoundary != null && wqGeomBoundary.getInExtent()) {
                            proxies.addAll(n1.getActiveOutputWQTSProxies());
                        }
                    }
                }
            } else if (element instanceof ReservoirElement reservoir) {
                WQGeoSubDomain wqGeom2 = wqGeom.getWQSubdomain(element);
                if (wqGeom2 != null && wqGeom.isInExtent(wqGeom2) == true) {
                    ArrayList<RssNode> resOutputNodes = run.getReservoirOutletNodes(reservoir);
                    for (RssNode n2 : resOutputNodes) {
                        // Called only for its effect before the output proxies are read. The
                        // returned vector is discarded.
                        n2.getActiveTSProxies(null, 0);
                        proxies.addAll(n2.getActiveOutputWQTSProxies());
                    }
                }
            }
        }        
        // Observation stations are appended for every station, whatever the extent or element
        // activity. A node may therefore appear twice.
        List<RssComputeWQObsStation> obsStations = run.getOutputObsStations();
        for (RssComputeWQObsStation obsStation : obsStations) {
            RssNode n2 = obsStation.getNode();
            proxies.addAll(n2.getTSRecordProxies());
        }
        return proxies;
    }

    @Deprecated
    public Vector getTSRecordProxies() {
        // Rebuilds the proxy list first, then asks for proxies of all elements.
        updateTSProxyList();
        Vector vector = getActiveTSProxies(null, 1);
        return vector;
    }

    @Deprecated
    public Vector getTSRecordProxies(boolean updateTSList) {
        int ts = 1;
        if (updateTSList == false) {
            ts = 0;
        }
        // The flag is passed as useAllElements, so true gives 1 and false gives 0. The
        // three-argument overload's updateTSList stays 0, so state variables and water accounts
        // are always included.
        Vector vector = getActiveTSProxies(null, ts);
        return vector;
    }
}
