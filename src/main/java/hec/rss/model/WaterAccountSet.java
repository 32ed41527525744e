package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.io.AsciiSerializable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A set of water accounts.
 */
public class WaterAccountSet implements AsciiSerializable {

    private String _name;				// name of the set
    private String _description;				// description of the set
    private List<StorageZoneRef> _resZoneRefs = null; // reservoir storage zone agent consumes/releases water
    private List<WaterAccount> _waterAccounts; // water accounts for various users
    private int _index;				// index of this particular waterAccountSet
    /**
     * Only ever increases, so deleting an account does not free its index.
     */
    private int _nextWaterAcountIndex = 0; // the next index to use for a new water account
    /**
     * Set on the first compute block: true only when every account uses percent of con, and true
     * for an empty set.
     */
    private boolean _allAcctsUsePctOfCon;

    /**
     * Leaves both lists null. getSize and getWaterAccounts(reservoir) allow that, but
     * containsReservoirOpSet and initialize need the reference list set first.
     */
    public WaterAccountSet() {
    }

    /**
     * Matches on reservoir index and op set id and ignores whether the reference is active.
     */
    public boolean containsReservoirOpSet(int reservoirIndex, int opIndex) {
        for (int i = 0; i < _resZoneRefs.size(); i++) {
            StorageZoneRef ref = _resZoneRefs.get(i);
            if (ref.getReservoirIndex() == reservoirIndex && ref.getOpsetId() == opIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a water account in this set has a rule that refers to the reservoir.
     *
     * @param reservoir ReservoirElement
     * @return true if the reservoir is used
     */
    public boolean containsReservoir(ReservoirElement reservoir) {
        // Only active references count, and the first active reference for the reservoir decides
        // the result.
        if (_resZoneRefs == null || _waterAccounts == null) {
            return false;
        }
        for (int i = 0; i < _resZoneRefs.size(); i++) {
            StorageZoneRef ref = _resZoneRefs.get(i);
            if (!ref.isActive()) {
                continue;
            }
            if (ref.getReservoirIndex() == reservoir.getIndex()) {
                for (int k = 0; k < _waterAccounts.size(); k++) {
                    WaterAccount account = _waterAccounts.get(k);
                    List<YieldAnalysisRuleRef> references = account.getRuleRefs();
                    if (references == null) {
                        continue;
                    }
                    for (int j = 0; j < references.size(); j++) {
                        YieldAnalysisRuleRef rRef = references.get(j);
                        // A reservoir owner matches by index; a downstream rule matches when the
                        // reservoir is among the rule's reservoirs.
                        if (rRef.getRuleOwner() instanceof ReservoirElement) {
                            ReservoirElement element = (ReservoirElement) rRef.getRuleOwner();
                            if (element.getIndex() == reservoir.getIndex()) {
                                return true;
                            }
                        } else if (rRef.getRuleOwner() instanceof DownstreamOp && rRef.getRule() instanceof DownstreamOpRule) {
                            DownstreamOpRule rule = (DownstreamOpRule) rRef.getRule();
                            ReservoirElement[] reservoirs = rule.reservoirs;
                            if (reservoirs == null) {
                                return false;
                            }
                            for (int m = 0; m < reservoirs.length; m++) {
                                ReservoirElement reservoirElement = reservoirs[m];
                                if (reservoirElement.getIndex() == reservoir.getIndex()) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Construct a WaterAccountSet
     *
     * @param name name of the set
     * @param description description of the set
     * @param references reservoir storage zone references
     * @param index index of the set
     */
    public WaterAccountSet(String name, String description, List<StorageZoneRef> references, int index) {
        setName(name);
        setDescription(description);
        // The caller's list is kept as given, not copied, while the account list always starts
        // empty.
        _resZoneRefs = references;
        _index = index;
        _waterAccounts = new ArrayList<>();
    }

    /**
     * Obtain the index of this set.
     *
     * @return index number for this set
     */
    public int getIndex() {
        return _index;
    }

    /**
     * How many water accounts in this set ?
     *
     * @return int
     */
    public int getSize() {
        if (_waterAccounts == null) {
            return 0;
        }
        return _waterAccounts.size();
    }

    /**
     * How many water accounts belong to this reservoir ?
     *
     * @param reservoir ReservoirElement
     *
     * @return int
     */
    public int getSize(ReservoirElement reservoir) {
        // Counts accounts with a rule tied to the reservoir; 0 when the set lacks references or
        // accounts.
        List<WaterAccount> accts = getWaterAccounts(reservoir);
        if (accts == null) {
            return 0;
        }
        return accts.size();
    }

    /**
     * Set the name of this waterAccountSet to newName.
     *
     * @param newName name of this set
     */
    public void setName(String newName) {
        _name = newName;
    }

    /**
     * Return the name of this waterAccountSet.
     *
     * @return name of this waterAccountSet
     */
    public String getName() {
        return _name;
    }

    /**
     * Set the description of this waterAccountSet
     *
     * @param description description of this set
     */
    public void setDescription(String description) {
        _description = description;
    }

    /**
     * Return the description of this waterAccountSet
     *
     * @return description
     */
    public String getDescription() {
        return _description;
    }

    public void setResZoneRefs(List<StorageZoneRef> resZoneRefs) {
        // Stored as given, so later changes the caller makes to the list show through.
        _resZoneRefs = resZoneRefs;
    }

    public List<StorageZoneRef> getResZoneRefs() {
        return _resZoneRefs;
    }

    public boolean getAllAcctsUsePctOfCon() {
        return _allAcctsUsePctOfCon;
    }

    public void setAllAcctsUsePctOfCon(boolean usePct) {
        _allAcctsUsePctOfCon = usePct;
    }

    /**
     * Whether the storage zone reference is in this set
     *
     * @param ref StorageZoneRef
     */
    public boolean containsReservoirOpSet(StorageZoneRef ref) {
        // Relies on StorageZoneRef equality and needs a non-null reference list.
        if (_resZoneRefs.contains(ref)) {
            return true;
        }

        return false;
    }

    public void setWaterAccounts(List<WaterAccount> accts) {
        _waterAccounts = accts;
    }

    public List<WaterAccount> getWaterAccounts() {
        return _waterAccounts;
    }

    /**
     * Add a WaterAccount to this WaterAccountSet
     *
     * @param acct WaterAccount
     */
    public void addWaterAccount(WaterAccount acct) {
        // Creating the list here lets accounts be added to a set built with the no-argument
        // constructor; an account equal to one already present is skipped.
        if (_waterAccounts == null) {
            _waterAccounts = new ArrayList<>();
        }
        if (_waterAccounts != null && !_waterAccounts.contains(acct)) {
            _waterAccounts.add(acct);
        }
    }

    /**
     * Return all water accounts that belong to this reservoir.
     *
     * @param reservoir ReservoirElement
     * @return the matching water accounts, or null if the set has no references or accounts
     */
    public List<WaterAccount> getWaterAccounts(ReservoirElement reservoir) {
        // Null, not empty, when the set lacks references or accounts; an empty list means no
        // account has a rule on this reservoir.
        if (_resZoneRefs == null || _waterAccounts == null) {
            return null;
        }
        List<WaterAccount> acctList = new ArrayList<>();
        for (int i = 0; i < _resZoneRefs.size(); i++) {
            StorageZoneRef ref = _resZoneRefs.get(i);
            if (!ref.isActive()) {
                continue;
            }
            if (ref.getReservoirIndex() == reservoir.getIndex()) {
                for (int j = 0; j < _waterAccounts.size(); j++) {
                    WaterAccount acct = _waterAccounts.get(j);
                    List<YieldAnalysisRuleRef> references = acct.getRuleRefs();
                    if (references == null) {
                        continue;
                    }
                    for (int k = 0; k < references.size(); k++) {
                        YieldAnalysisRuleRef rRef = references.get(k);
                        if (rRef.getRuleOwner() instanceof ReservoirElement) {
                            ReservoirElement element = (ReservoirElement) rRef.getRuleOwner();
                            if (element != null && (element.getIndex() == reservoir.getIndex()) && !acctList.contains(acct)) {
                                acctList.add(acct);
                            }
                        } else if (rRef.getRuleOwner() instanceof DownstreamOp) {
                            DownstreamOpRule rule = (DownstreamOpRule) rRef.getRule();
                            List<ReservoirElement> resses = new ArrayList<>();
                            // The rule fills the list with its reservoirs.
                            rule.getReservoirs(resses);
                            for (int m = 0; m < resses.size(); m++) {
                                ReservoirElement element = resses.get(m);
                                if (element != null && (element.getIndex() == reservoir.getIndex()) && !acctList.contains(acct)) {
                                    acctList.add(acct);
                                }
                            }
                        }
                    }
                }
                // The first active reference for the reservoir ends the scan; each account appears
                // once, in account order.
                return acctList;
            }
        }
        return acctList;
    }

    /**
     * Create a new WaterAccount
     *
     * @param name - the name of the new WaterAccount
     * @param description - a description for the new WaterAccount
     * @param index index passed to the new WaterAccount
     *
     * @return the newly created WaterAccount
     *
     */
    public WaterAccount createNewWaterAccount(String name, String description, int index) {
        // The set's counter supplies the fourth argument and is used up even if an equal account
        // is already present and not added.
        int acctIndex = this.nextWaterAccountIndex();
        WaterAccount newOp = new WaterAccount(name, description, index, acctIndex);
        addWaterAccount(newOp);
        return newOp;
    }

    /**
     * Rename a WaterAccount
     *
     * @param name - the old name of the WaterAccount
     * @param newName - the new name of the WaterAccount
     */
    public void renameWaterAccount(String name, String newName) {
        // The name must exist in the set; getWaterAccount returns null otherwise.
        WaterAccount waterAccount = getWaterAccount(name);
        waterAccount.setName(newName);
    }

    /**
     * Delete an WaterAccount
     *
     * @param op - the WaterAccount to delete
     */
    public void deleteWaterAccount(WaterAccount op) {
        // Looks up by name, so the account removed is the first with op's name, not necessarily op
        // itself.
        WaterAccount operationToBeRemoved = getWaterAccount(op.getName());
        if (operationToBeRemoved == null) {
            return;
        }
        _waterAccounts.remove(operationToBeRemoved);
    }

    /**
     * Return the WaterAccount with the given name, return null if name is not in my list.
     *
     * @return WaterAccount named name
     * @param name WaterAccount name being requested
     */
    public WaterAccount getWaterAccount(String name) {
        if (_waterAccounts == null) {
            return null;
        }

        for (int i = 0; i < _waterAccounts.size(); i++) {
            WaterAccount wa = _waterAccounts.get(i);
            // Exact, case-sensitive match, and the first match wins; every account needs a
            // non-null name.
            if (wa.getName().equals(name)) {
                return wa;
            }
        }

        return null;
    }

        /**
     * Return the WaterAccount with index index, return null if not in the set.
     *
     * @return WaterAccount
     * @param index int
     */
    public WaterAccount getWaterAccountSet(int index) {
        if (_waterAccounts != null) {
            for (int i = 0; i < _waterAccounts.size(); i++) {
                WaterAccount operation = _waterAccounts.get(i);
                // Matches the account's own index, not its position in the list.
                if (operation.getIndex() == index) {
                    return operation;
                }
            }
        }

        return null;
    }

    /**
     * Get and increment next index for this variable.
     *
     * @return index
     */
    public int nextWaterAccountIndex() {
        // First call returns 0, the next 1, and so on.
        int index = _nextWaterAcountIndex;
        _nextWaterAcountIndex++;
        return index;
    }

    /**
     * Returns the name of this <code>WaterAccountSet</code>.
     *
     * @return <code>String</code> name for display
     */
    @Override
    public String toString() {
        return _name;
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies fields shallowly, so both lists are replaced below; the index,
            // counter and percent flag carry over as they are.
            WaterAccountSet clone = (WaterAccountSet) super.clone();
            clone.setName(_name);
            clone.setDescription(_description);
            // give the clone its own lists so the copies are not added to this set's lists
            clone._waterAccounts = _waterAccounts == null ? null : new ArrayList<>();
            clone._resZoneRefs = _resZoneRefs == null ? null : new ArrayList<>();

            if (_waterAccounts != null) {
                for (int i = 0; i < _waterAccounts.size(); i++) {
                    WaterAccount account = _waterAccounts.get(i);
                    WaterAccount clonedOp = (WaterAccount) account.clone();
                    // addWaterAccount skips a clone equal to one already added.
                    clone.addWaterAccount(clonedOp);
                }
            }
            if (_resZoneRefs != null) {
                for (int i = 0; i < _resZoneRefs.size(); i++) {
                    StorageZoneRef ref = _resZoneRefs.get(i);
                    StorageZoneRef clonedRef = (StorageZoneRef) ref.clone();
                    clone._resZoneRefs.add(clonedRef);
                }
            }

            return clone;
        } catch (CloneNotSupportedException ex) {
            System.out.println(ex);
            return null;
        }
    }

    /**
     * Provides access to the value of the object variable for this waterAccountSet
     *
     * @param field to access for value
     *
     * @return object value.
     */
    public Object getFieldObject(Field field) {
        Object value;
        try {
            // An inaccessible field also yields null, so null cannot tell failure from a null
            // value.
            value = field.get(this);
        } catch (IllegalAccessException e) {
            return null;
        }
        return value;
    }

    /**
     * Set the value of the object variable for this waterAccountSet
     *
     * @param field object variable to set.
     * @param value the value the variable is to have.
     * @return true if success, else false
     */
    public boolean setFieldObject(Field field, Object value) {
        try {
            // Returns false on an access or type mismatch, and the field keeps its old value.
            field.set(this, value);
        } catch (IllegalAccessException ex) {
            return false;
        } catch (IllegalArgumentException ex) {
            return false;
        }

        return true;
    }

    public void initialize(RssSystem system, RunTimeWindow window) {
        // Both lists must be non-null here.
        List<WaterAccount> accts = getWaterAccounts();
        for (int i = 0; i < accts.size(); i++) {
            WaterAccount acc = accts.get(i);
            acc.initialize();
        }
        int blockCounter = system.getComputeElemBlockCounter();
        // Only the first compute block, counter 0, rebuilds the percent flag and the default
        // accounts; later blocks re-initialize each reservoir's existing default account.
        if (blockCounter == 0) {
            // record whether every account in the set uses percent of con
            boolean allPct = true;
            for (int i = 0; i < accts.size(); i++) {
                if (!accts.get(i).usePercentOfCon()) {
                    allPct = false;
                    break;
                }
            }
            setAllAcctsUsePctOfCon(allPct);
            createDefaultWaterAccounts(system, window);
        } else {
            for (int i = 0; i < _resZoneRefs.size(); i++) {
                StorageZoneRef ref = _resZoneRefs.get(i);
                // Every reference must point at a ReservoirElement, or the cast fails.
                ReservoirElement element = (ReservoirElement) system.getElement(ref.getReservoirIndex());
                WaterAccount defaultAcct = element.getDefaultWaterAccount();
                if (defaultAcct != null) {
                    defaultAcct.initializeDefault();
                }
            }
        }
    }

    /**
     * For each referenced reservoir used by some account's rules, builds a default account holding
     * the op-set rules no other account claims, with output records in the run's DSS file, and
     * stores it on the reservoir. These accounts are not added to this set.
     */
    private void createDefaultWaterAccounts(RssSystem system, RunTimeWindow window) {
        String waType = "Default Water Account";
        for (int i = 0; i < _resZoneRefs.size(); i++) {
            StorageZoneRef ref = _resZoneRefs.get(i);
            ReservoirElement element = (ReservoirElement) system.getElement(ref.getReservoirIndex());
            // Reservoirs that no account's rules touch get no default account.
            boolean hasRes = this.containsReservoir(element);

            if (hasRes) {
                String waAcctName = element.getName() + " - Default Water Account";
                WaterAccount defaultAcct = new WaterAccount(waAcctName, waType, -1, -1);
                defaultAcct.setDefaultFlag(true);
                defaultAcct.setSystem(system);

                ((RssTSLocationObject) defaultAcct).clearTSProxyList();
                ((RssTSLocationObject) defaultAcct).updateTSProxyList();
                Vector<TSRecordProxy> activeTSProxies = new Vector<>();
                defaultAcct.getActiveTSProxies(activeTSProxies, 0);
                for (int k = 0; k < activeTSProxies.size(); k++) {
                    TSRecordProxy tsRecordProxy = activeTSProxies.elementAt(k);
                    if (tsRecordProxy != null) {
                        TSRecord tsRecord = system.getRssRun().getOutputTSData().createTSRecord(
                                tsRecordProxy.getName(), tsRecordProxy.getVariableId(), tsRecordProxy.getParamName());
                        if (tsRecord != null) {
                            tsRecord.initialize(window);
                            tsRecord.setDSSFilename(system.getRssRun().getDSSOutputFile());
                            String DSSPathname = system.getRssRun().constructTSRecordProxyDssPath(
                                    tsRecordProxy, "-REG");
                            tsRecord.setDSSPathname(DSSPathname);

                            // Period-average windows are stored as PER-AVER and all others as
                            // INST-VAL.
                            if (window.isPerAvgTimeStep()) {
                                tsRecord.setUnitsType("PER-AVER");
                            } else {
                                tsRecord.setUnitsType("INST-VAL");
                            }

                            // set the proper units for the acc param.
                            int varId = tsRecordProxy.getVariableId();
                            // Units follow the system's unit system; if the lookup fails, the
                            // error is printed and the record keeps its units.
                            try {
                                int pid = RssModelVariableSet.getModelVariable(varId).getParamId();
                                String unitsString = Parameter.getParameter(pid).getUnitsStringForSystem(system.getUnitSystem());
                                tsRecord.setUnits(unitsString);
                            } catch (DataSetIllegalArgumentException ex) {
                                System.out.println(ex);
                            }
                        }
                    }
                }
                defaultAcct.initializeDefault();
                List<YieldAnalysisRuleRef> finalList = new ArrayList<>();
                List<YieldAnalysisRuleRef> ruleRefs = YieldAnalysisRuleRef.createReservoirRuleRefs(
                        element, element.getReservoirOp().getOperationSet(ref.getOpsetId()));

                //prune rules that are already in other wateraccounts
                List<WaterAccount> allAccts = getWaterAccounts();
                for (int j = 0; j < ruleRefs.size(); j++) {
                    YieldAnalysisRuleRef newRef = ruleRefs.get(j);
                    boolean contains = false;

                    boolean done = false;
                    for (int k = 0; k < allAccts.size(); k++) {
                        // Only accounts that use this reservoir are checked, and a rule counts as
                        // taken when both its rule name and location name match.
                        if (allAccts.get(k).usesReservoir(element)) {
                            List<YieldAnalysisRuleRef> refs = allAccts.get(k).getRuleRefs();
                            for (int n = 0; n < refs.size(); n++) {
                                if (refs.get(n).getRuleName().equals(newRef.getRuleName()) && refs.get(n).getLocationName().equals(newRef.getLocationName())) {
                                    contains = true;
                                    done = true;
                                    break;
                                }
                            }
                            if (done) {
                                break;
                            }
                        }
                    }
                    if (!contains) {
                        finalList.add(newRef);
                    }

                }
                defaultAcct.setRuleRefs(finalList);
                defaultAcct.initializeRules(system);
                element.setDefaultWaterAccount(defaultAcct);
            }
        }
    }
}
