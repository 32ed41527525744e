package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.TSRecordProxy;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.dbf.AsciiSerializableDbfHeader;
import hec.io.dbf.DbfResultSet;
import hec.io.dbf.DefaultDbfRecordIndexSet;
import hec.lang.Logger;
import hec.lang.UserId;
import hec.map.MapObjectInterface;
import hec.model.CommonDataList;
import hec.model.ComputeCanceledCallback;
import hec.model.TSManager;
import hec.watershed.model.Condition;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import mil.army.usace.hec.rmi.io.dbf.DbfFile;
import rma.util.IntVector;
import rma.util.RMAIO;

public class RssSystem extends Manager implements MapObjectInterface,
        ComputeCanceledCallback, TSManager, RssReturnStatusConstants {

    private static List sharedList;
    Vector _nodeVector = new Vector();
    Vector _elementVector = new Vector();

    private transient RssAlt alternative = null;
    private transient Operations operations = null;

    private transient Condition condition;
    private transient CommonDataList commonDataList;
    private transient CommonDataList reservoirSysOpDataList;
    private transient DbfFile dbfFile;
    private transient DbfFile resSysOpDbfFile;
    private transient Vector pendingSysOps;
    private transient boolean conversionOccurred;

    private DownstreamOptions _defaultDownstreamOptions = new DownstreamOptions();

    private transient boolean forceModified = false;

    /**
     * Reservoirs are gathered first, and the tree is then walked down from each one.
     */
    private void updatePowerPlantFlows() {
        // Convert adjustable flows with a power plant into PowerPlantFlow functions, starting at each reservoir
        List<Element> elementList = new ArrayList<Element>();
        Element e = null;
        for (int ne = 0; ne < _elementVector.size(); ne++) {
            e = (Element) _elementVector.elementAt(ne);
            if (e instanceof ReservoirElement) {
                elementList.add(e);
            }
        }
        for (int ne = 0; ne < elementList.size(); ne++) {
            updatePowerPlantFlows((ReservoirElement) elementList.get(ne));
        }
    }

    private void updatePowerPlantFlows(Element e) {
        if (e == null) {
            return; // stop recursion
        }
        Function f = e.getFunction();
        // Functions that are already PowerPlantFlow are skipped, so running this again does not
        // convert them twice. The new name is taken from the top parent reservoir and given to
        // both the function and its element.
        if (!(f instanceof PowerPlantFlow)
                && (f instanceof AdjustableFlow)
                && (((AdjustableFlow) f).hasPowerPlant())) {
            PowerPlantFlow pp = new PowerPlantFlow(e);
            String name = ((ReservoirElement) e.getTopParent()).getNextPowerPlantName();
            ((AdjustableFlow) pp).copyInto((AdjustableFlow) f);
            pp.setName(name);
            e.setName(name);
            e.setFunction(pp);
        }

        // Iterate Children to Power Plants
        Vector childElementVector = e.getElementVector();
        for (int ne = 0; ne < childElementVector.size(); ne++) {
            updatePowerPlantFlows((Element) childElementVector.get(ne)); // recursive call
        }
    }

    /**
     * Only nodes that have proxy 4 are converted, and proxy 0 is added when missing. With
     * downstream key "K" and proxy 4 named "L", the node and proxy 0 become "K~L", and proxy 4
     * keeps "L".
     */
    private void addOutputFlowProxyToLocalFlowNodes() {
        TSRecordProxy recordProxy = null;
        TSRecordProxy recordProxy1 = null;
        RssNode node = null;
        int nodeCount = _nodeVector.size();
        for (int inode = 0; inode < nodeCount; inode++) {
            node = (RssNode) _nodeVector.elementAt(inode);
            if (node == null) {
                continue;
            }
            recordProxy = node.getTSRecordProxy(4);
            if (recordProxy == null) {
                continue;
            }
            // save local name
            String localFlowName = recordProxy.getName();
            recordProxy1 = node.getTSRecordProxy(0);
            if (recordProxy1 == null) {
                node.addTSRecordProxy(0);
                recordProxy1 = node.getTSRecordProxy(0);
            }
            // create new name
            String flowName = getKeyStringForObject(node.getDownstreamElement()) + "~" + recordProxy.getName();
            node.setName(flowName);
            recordProxy1.setName(node.getName());
            // This restores the saved local name after the node is renamed.
            recordProxy.setName(localFlowName);
            setModified(true);
        }
    }

    /**
     * Rule reference tables are refreshed in every op set of every reservoir, and the system is
     * marked modified even if nothing changed.
     */
    private void updateRuleRefTables() {
        int sizee = _elementVector.size();
        Object o = null;
        for (int ne = 0; ne < sizee; ne++) {
            o = _elementVector.get(ne);
            if (o instanceof ReservoirElement) {
                ReservoirElement resElem = (ReservoirElement) o;
                ReservoirOp resOp = resElem.getReservoirOp();
                Vector opSets = resOp.getOperationSets();
                int sizee2 = opSets.size();
                for (int o2 = 0; o2 < sizee2; o2++) {
                    OpSet os = (OpSet) opSets.get(o2);
                    os.updateRuleRefTables();
                }
            }
        }
        setModified(true);
    }

    /**
     * Only zones without an independent variable are given one: type 3 with time series options
     * for time series zones, type 0 otherwise. The conversion flag and the modified state are set
     * only if at least one zone changed.
     */
    private void updateZoneFunction() {
        String key = hec.rss.model.ReservoirElement.class.getName();
        Vector elementVector = getElementVectorByClass(key);
        boolean flag = false;
        if (elementVector != null) {
            int sizee = elementVector.size();
            for (int ne = 0; ne < sizee; ne++) {
                ReservoirElement resElem = (ReservoirElement) elementVector.get(ne);
                ReservoirOp resOp = resElem.getReservoirOp();
                Vector opSets = resOp.getOperationSets();
                int sizee2 = opSets.size();
                for (int o2 = 0; o2 < sizee2; o2++) {
                    OpSet os = (OpSet) opSets.elementAt(o2);
                    Vector zoneVector = os.getZoneVector();
                    int nz = zoneVector.size();
                    for (int z = 0; z < nz; z++) {
                        StorageZone zone = (StorageZone) zoneVector.elementAt(z);
                        if (zone.getIndependentVariable() == null) {
                            if (zone.isTimeSeries()) {
                                IndependentVariable iv = new IndependentVariable(3);
                                zone.setIndependentVariable(iv);
                                iv.setTimeSeriesOptions(true);
                            } else {
                                zone.setIndependentVariable(new IndependentVariable(0));
                            }
                            flag = true;
                        }
                    }
                }
            }
            if (flag) {
                conversionOccurred = true;
                setModified(true);
            }
        }
    }

    /**
     * Every dam element of a reservoir gets the suffix "~L&O". If the name contains "~Unctrl", the
     * text from one character before that marker is dropped first, so "Dam ~Unctrl" becomes
     * "Dam~L&O".
     */
    private void renameDamElements() {
        int sizee = _elementVector.size();
        Object o = null;
        for (int ne = 0; ne < sizee; ne++) {
            o = _elementVector.get(ne);
            if (o instanceof ReservoirElement) {
                Element resElem = (Element) o;
                int nchild = resElem.getChildElementCount();
                for (int cne = 0; cne < nchild; cne++) {
                    Element curChild = resElem.getChildElementAt(cne);
                    if (curChild instanceof ReservoirDamElement) {
                        Element damElement = ((ReservoirDamElement) curChild).getDamElement();
                        if (damElement != null) {
                            String elemName = damElement.getName();
                            int ucidx = elemName.indexOf("~Unctrl");
                            if (ucidx >= 0) {
                                elemName = elemName.substring(0, ucidx - 1);
                                damElement.setName(elemName + "~L&O");
                            } else {
                                damElement.setName(elemName + "~L&O");
                            }
                        }
                    }
                }
            }
        }
        setModified(true);
    }

    /**
     * Without an alternative there is no op set selection, so the answer is false. A negative
     * selection for a reservoir means it is skipped.
     */
    public boolean hasDownstreamGoals() {
        if (alternative == null) {
            return false;
        }
        Vector resElemVector = getElementVectorByClass(ReservoirElement.class);
        Enumeration eResOps = resElemVector.elements();
        while (eResOps.hasMoreElements()) {
            ReservoirElement re = (ReservoirElement) eResOps.nextElement();
            int index = alternative.getResOpSetSelection(re.getIndex());
            if (index >= 0) {
                if (re.hasDownstreamGoals(index)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean backupFile(String backupPath) {
        // If the base backup fails, false is returned at once. Otherwise the result comes from the
        // lists: the common data list's result, ORed with the sys op list's result. With neither
        // list present, the base result stands.
        boolean success = false;
        boolean successAdj = false;
        success = super.backupFile(backupPath);
        if (!success) {
            return false;
        }
        if (commonDataList != null) {
            successAdj = commonDataList.backupData(backupPath);
            success = successAdj;
        }
        if (reservoirSysOpDataList != null) {
            successAdj = reservoirSysOpDataList.backupData(backupPath);
            success |= successAdj;
        }
        return success;
    }

    @Override
    public Manager saveManagerAs(String fullPath, String fullOldPath, ManagerProxyListContainer managerProxyListContainer) {
        ManagerProxyList managerList = managerProxyListContainer.getManagerProxyList(_proxyList.getModel());
        RssSystem newMan = (RssSystem) managerList.newManager(this.getClass().getName());
        Identifier newId = getSaveAsId(fullPath, fullOldPath, newMan.getIndex());
        return saveManagerAs(fullPath, fullOldPath, managerProxyListContainer, newId, newMan);
    }

    public Manager saveManagerAs(String fullPath, String fullOldPath, ManagerProxyListContainer managerProxyListContainer,
                                 Identifier inId, RssSystem newMan) {
        // A null id or target manager returns null and changes nothing.
        if ((inId == null) || (newMan == null)) {
            return null;
        }
        ManagerProxyList originalProxyList = managerProxyListContainer.getManagerProxyList(_proxyList.getModel());
        ManagerProxyList newProxyList = newMan.getProxyList(); // save orig id and proxy list
        newMan.setProxyList(this.getProxyList());
        Identifier origPath = newMan._identifier;
        newMan._identifier = this.getIdentifier();
        // keep the access id the same
        int accessId = newMan.getIndex();

        // The copy reads this system's data while it holds this system's identifier and proxy
        // list. The sys ops are loaded before its own identifier is put back, because the sys op
        // file name is built from _identifier.
        newMan.readFile(this.getIdentifier());
        newMan.getReservoirSysOps();
        newMan._identifier = origPath;

        Identifier newId = newMan.getIdentifier();
        newId.copy(inId);
        newMan.setProxyList(newProxyList); // restore new proxy list
        if (fullOldPath != null) {
            newMan.getIdentifier().setName(fullOldPath + ":" + this.getName());
            newMan.setName(fullOldPath + ":" + this.getName());
        } else {
            newMan.getIdentifier().setName(inId.getName());
            newMan.setName(inId.getName());
        }
        newMan.setDescription(this.getDescription());
        newMan._defaultDownstreamOptions = this._defaultDownstreamOptions;
        // This runs after the new identifier and name are set, so the ops are written to dbf files
        // named after the new path.
        newMan.resetAndSaveOperations();
        // restore the access id
        newMan.setIndex(accessId);
        // The copy is saved with forceModified cleared.
        newMan.forceModified = false;
        boolean success = false;
        success = originalProxyList.saveManager(UserId.getUserId(), newMan);
        if (!success) {
            System.out.println(getName() + ".saveManagerAs: ERROR failed to save new Manager");
        }
        // The copy is unloaded after saving whether or not the save succeeded; the global variable
        // tables are copied after that.
        originalProxyList.unloadManager(newMan.getIdentifier());
        newMan.copyGlobalVariableTables(this);
        return newMan;
    }

    @Override
    public boolean refreshData(Manager mgr) {
        if (!(mgr instanceof RssSystem)) {
            return false;
        }
        RssSystem parentMgr = (RssSystem) mgr;
        // load old data to ensure loaded
        getReservoirSysOps();
        parentMgr.getReservoirSysOps();

        // first get old Op IDs
        IntVector opOIds = new IntVector();
        IntVector sysOpOIds = new IntVector();
        Vector resElemVector = getElementVectorByClass(ReservoirElement.class);
        ReservoirElement re = null;
        for (int ne = 0; ne < resElemVector.size(); ne++) {
            re = (ReservoirElement) resElemVector.get(ne);
            if (re._resOpDbfId >= 0) {
                opOIds.add(re._resOpDbfId);
            }
            if (re._resSysOpId > -1) {
                sysOpOIds.add((int) re._resSysOpId);
            }
        }
        String previousName = this.getName();
        String previousDescript = this.getDescription();
        int previousIndex = this.getIndex();
        this.setName(mgr.getName());
        ManagerProxyList previousPL = this.getProxyList();
        this.setProxyList(mgr.getProxyList());
        Identifier previousId = this.getIdentifier();
        this._identifier = parentMgr.getIdentifier();
        // This system's dbf handles are set aside and cleared, so the read and sys op load below
        // open the parent's files, which are named from the parent identifier now in _identifier.
        DbfFile localDbfFile = this.dbfFile;
        DbfFile localResSysOpDbfFile = this.resSysOpDbfFile;
        this.dbfFile = null;
        this.resSysOpDbfFile = null;
        readFile(parentMgr.getIdentifier());
        Vector localPendingSysOps = pendingSysOps;
        pendingSysOps = null;
        getReservoirSysOps();
        // The handles are put back only so resetAndSaveOperations can close them and write new
        // records under this system's own path. The old records are deleted afterwards, because
        // the resave assigns new ids.
        this.dbfFile = localDbfFile;
        this.resSysOpDbfFile = localResSysOpDbfFile;
        // this restored
        this._identifier = previousId;
        this.setProxyList(previousPL);
        // now make sure we didn't over write name and description
        this.getIdentifier().setName(previousName);
        this.setName(previousName);
        this.setDescription(previousDescript);
        this.setIndex(previousIndex);
        resetAndSaveOperations();
        boolean debug = Logger.canDebug("PriroVanOperations");
        //  	Delete old record from Ops.dbf
        DbfFile origFile;
        List errorReports;
        DbfResultSet results;
        if (opOIds.size() > 0) {
            Integer[] ids = new Integer[opOIds.size()];
            opOIds.copyInto(ids);
            AsciiSerializableDbfHeader dbfAsciiHdr = new AsciiSerializableDbfHeader();
            DefaultDbfRecordIndexSet DeleteOps = dbfAsciiHdr.buildDbfRecordIndexSet(ids);
            origFile = getResOpDbfFile();
            if (origFile != null) {
                if (debug) {
                    printMessage(getName() + ".refreshData: deleting old ResOps ");
                    DeleteOps.printData();
                }
                results = origFile.deleteRecords(DeleteOps);
                if (results.getErrorCount() > 0) {
                    errorReports = results.getErrors();
                    if (errorReports != null) {
                        printMessage(getName() + ".refreshData: Errors from deleting old ResOps:");
                        for (int x = 0; x < errorReports.size(); x++) {
                            String error = errorReports.get(x).toString();
                            printMessage(error);
                        }
                    }
                }
            }
        }
//  	Delete old record from SysOps.dbf
        if (sysOpOIds.size() > 0) {
            Integer[] ids = new Integer[sysOpOIds.size()];
            sysOpOIds.copyInto(ids);
            AsciiSerializableDbfHeader dbfAsciiHdr = new AsciiSerializableDbfHeader();
            DefaultDbfRecordIndexSet DeleteSysOps = dbfAsciiHdr.buildDbfRecordIndexSet(ids);
            origFile = getResSysOpDbfFile();
            if (origFile != null) {
                if (debug) {
                    printMessage(getName() + ".refreshData: deleting old ResSysOps ");
                    DeleteSysOps.printData();
                }
                results = origFile.deleteRecords(DeleteSysOps);
                if (results.getErrorCount() > 0) {
                    errorReports = results.getErrors();
                    if (errorReports != null) {
                        printMessage(getName() + ".refreshData: Errors from deleting old ResSysOps:");
                        for (int x = 0; x < errorReports.size(); x++) {
                            String error = errorReports.get(x).toString();
                            printMessage(error);
                        }
                    }
                }
            }
        }
        // The manager is saved after the stale dbf records are removed.
        if (!_proxyList.saveManager(UserId.getUserId(), this)) {
            System.out.println(this.getName() + ".refreshData: save failed");
        }
        // The parent's global variable tables file overwrites this system's file.
        copyGlobalVariableTables(parentMgr);
        return true;
    }

    public void copyGlobalVariableTables(RssSystem mgr) {
        String fromPath = mgr.getGlobalVariableTablesFile();
        String toPath = this.getGlobalVariableTablesFile();
        try {
            // The destination file is created first so the copy has a target. An IOException is
            // logged as a warning and never thrown to the caller.
            if (!Files.exists(Paths.get(toPath))) {
                Files.createFile(Paths.get(toPath));
            }
            getDSSFileManager().copyFile(fromPath, toPath);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(RssSystem.class.getName()).log(Level.WARNING,
                "Error copying global variable tables file\nfrom " + fromPath + "\nto " + toPath, ex);
        }
    }

    public String getGlobalVariableTablesFile() {
        if (this.getIdentifier() == null) {
            return "";
        }
        // For a system named "Base:Alt" whose file sits in directory D, this gives
        // D/Base_Alt-GlobalVariableTables.dss. A ":" is replaced because save-as names take the
        // form "oldPath:name". With no identifier, an empty string is returned.
        Path mgrPath = Paths.get(this.getIdentifier().getPath(), "");
        Path dssPath = mgrPath.getParent()
                .resolve(this.getName().replace(":", "_") + "-GlobalVariableTables.dss");
        return dssPath.toString();
    }

    /**
     * This removes the ops dbf and its .mdx/.dbt siblings, then the same for the sys ops dbf, then
     * the .rsys file and the paired data DSS file. Each failure is only reported as a warning, and
     * deletion goes on.
     */
    public void deleting() {
        boolean success = false;
        // Delete external *.dbf and it's associated files
        DbfFile dbfFile = getResOpDbfFile();
        String dbfFileName = dbfFile.getAbsolutePath();
        if (dbfFile != null && dbfFile.exists()) {
            try {
                success = getFileManager().deleteFile(dbfFileName);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Ops *.dbf file " + dbfFileName);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirOp *.dbf file"
                    + dbfFileName + " Error:" + ex);
            }
        }
        // The sibling names come from string replacement on the dbf path: X.dbf becomes X.mdx,
        // then X.dbt.
        String associatedFile = dbfFileName.replace(".dbf", ".mdx");
        File aFile = new File(associatedFile);
        if (aFile.exists()) {
            try {
                success = getFileManager().deleteFile(associatedFile);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Ops *.mdx file " + associatedFile);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirOp *.mdx file"
                    + associatedFile + " Error:" + ex);
            }
        }
        associatedFile = associatedFile.replace(".mdx", ".dbt");
        aFile = new File(associatedFile);
        if (aFile.exists()) {
            try {
                success = getFileManager().deleteFile(associatedFile);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Ops *.dbt file " + associatedFile);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirOp *.dbt file"
                    + associatedFile + " Error:" + ex);
            }
        }
        dbfFile = getResSysOpDbfFile();
        dbfFileName = dbfFile.getAbsolutePath();
        if (dbfFile != null && dbfFile.exists()) {
            try {
                success = getFileManager().deleteFile(dbfFileName);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Sys Ops *.dbf file " + dbfFileName);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirSysOp *.dbf file"
                    + dbfFileName + " Error:" + ex);
            }
        }
        associatedFile = dbfFileName.replace(".dbf", ".mdx");
        aFile = new File(associatedFile);
        if (aFile.exists()) {
            try {
                success = getFileManager().deleteFile(associatedFile);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Sys Ops *.mdx file " + associatedFile);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirSysOp *.mdx file"
                    + associatedFile + " Error:" + ex);
            }
        }
        associatedFile = associatedFile.replace(".mdx", ".dbt");
        aFile = new File(associatedFile);
        if (aFile.exists()) {
            try {
                success = getFileManager().deleteFile(associatedFile);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Sys Ops *.dbt file " + aFile.getPath());
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirSysOp *.dbt file"
                    + associatedFile + " Error:" + ex);
            }
        }
        // Delete *.rsys itself via FileManager
        HecFile hecFile = getIdentifier().getFile();
        if (hecFile != null && hecFile.exists()) {
            try {
                success = getFileManager().deleteFile(hecFile.getPath());
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete *.rsys file " + hecFile.getPath());
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting *.rsys file" + hecFile.getPath()
                    + " Error:" + ex);
            }
        }
        Identifier id = new Identifier(getDssPairedDataFilePath());
        try {
            // The paired data file is opened to get its resolved identifier, then closed in the
            // DSS manager before it is deleted.
            Identifier openedId = getFileManager().openFile(UserId.getUserId(), id);
            if (openedId != null) {
                getDSSFileManager().close(openedId.getPath());
                success = getFileManager().deleteFile(openedId.getPath());
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete RssSystem's Paired Data *.dss file " + openedId.getPath());
                }
            }
        } catch (RemoteException ex) {
            printWarningMessage(getName() + ".deleting: Error deleting RssSystem's Paired Data *.dss file"
                + id.getPath() + " Error:" + ex);
        }
    }

    @Override
    public void renamed(Identifier oldId) {
        super.renamed(oldId);
        if (oldId == null) {
            return;
        }
        resetAndSaveOperations();
    }

    /**
     * Closes the operation dbf files and resaves all reservoir operations and reservoir
     * system operations, updating the ids held by the reservoir elements.
     */
    public void resetAndSaveOperations() {
        try {
            if (dbfFile != null) {
                dbfFile.close();
            }
            if (resSysOpDbfFile != null) {
                resSysOpDbfFile.close();
            }
        } catch (IOException e) {
        }
        // Dropping the cached handles makes the next getResOpDbfFile/getResSysOpDbfFile reopen
        // files named from the current _identifier, which may have changed through a rename or
        // save-as. Close failures are ignored because the handles are discarded anyway.
        dbfFile = null;
        resSysOpDbfFile = null;
        boolean debug = Logger.canDebug("PriroVanOperations");
        // For all ReservoirOps force save for new ID's
        for (int ne = 0; ne < _elementVector.size(); ne++) {
            Object o = _elementVector.get(ne);
            if (o instanceof ReservoirElement) {    // only if proper element type
                ReservoirElement e = (ReservoirElement) o;
                ReservoirOp op = e.getReservoirOp();
                int opIdOld = e._resOpDbfId;
                // The stored id is cleared and the op saved with -1, so every op gets a fresh
                // record in the file that matches the current identifier. The old record is left
                // where it was; refreshData deletes such records itself.
                e._resOpDbfId = -1;
                op.setName(e.getResOpName());
                int opIdNew = saveReservoirOp(op, -1);
                e._resOpDbfId = opIdNew;
                if (debug) {
                    System.out.println("resetAndSaveOperations: ResElem " + e.getName() + " had Op id=" + opIdOld + " now has Op id=" + opIdNew);
                }
            }
        }

        // Resave each ResSysOp and update the ids of its associated ResElems
        ReservoirSysOp[] sysOps = getReservoirSysOps();
        Vector resElemVector = getElementVectorByClass(ReservoirElement.class);
        for (int ns = 0; ns < sysOps.length; ns++) {
            ReservoirSysOp sysOp = sysOps[ns];
            int origId = sysOp.getIndex();
            int newId = saveReservoirSysOp(sysOp, origId);
            // find all associated ResElems
            ReservoirElement re = null;
            // Can't use Vector foreach mechanism because element must be removed from resElemVector
            for (int nre = resElemVector.size() - 1; nre >= 0; nre--) {
                re = (ReservoirElement) resElemVector.get(nre);
                if (re._resSysOpId == origId) {
                    if (debug) {
                        System.out.println("resetAndSaveOperations: ResElem " + re.getName() + " had SysOp id=" + re._resSysOpId + " now has SysOp id=" + newId);
                    }
                    re._resSysOpId = newId;
                    resElemVector.remove(nre);        // remove ResElem from local working set in order to continue scanning backwards
                }
            }
        }
        setModified(true);
    }

    /**
     * The result is the identifier's directory, "/", its file name without extension, then
     * "Op.dbf". A system file S.rsys in directory D gives D/SOp.dbf.
     */
    protected String getResOpDbfFileName() {
        String path = RMAIO.getDirectoryFromPath(_identifier.getPath());
        path = path.concat("/").concat(RMAIO.getFileNameNoExtension(_identifier.getPath()));
        path = path.concat("Op.dbf");
        return path;
    }

    /**
     * Same scheme as the ops file with "SysOp.dbf" appended, so D/S.rsys gives D/SSysOp.dbf.
     */
    protected String getResSysOpDbfFileName() {
        String path = RMAIO.getDirectoryFromPath(_identifier.getPath());
        path = path.concat("/").concat(RMAIO.getFileNameNoExtension(_identifier.getPath()));
        path = path.concat("SysOp.dbf");
        return path;
    }

    /**
     * The handle is opened lazily and cached until resetAndSaveOperations clears it.
     */
    public DbfFile getResOpDbfFile() {
        if (dbfFile == null) {
            dbfFile = getDbfFile(getResOpDbfFileName());
        }
        return dbfFile;
    }

    public DbfFile getResSysOpDbfFile() {
        if (resSysOpDbfFile == null) {
            resSysOpDbfFile = getDbfFile(getResSysOpDbfFileName());
        }
        return resSysOpDbfFile;
    }


}
