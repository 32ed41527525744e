package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.ReservoirElement;
import hec.rss.model.StorageZone;
import hec.rss.model.StorageZoneRef;
import hec.rss.model.YieldAnalysis;
import hec.rss.model.YieldAnalysisRuleRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * Adds a reservoir and storage zone table to the yield demand panel. Columns are 0 reservoir, 2
 * zone and getResToleranceColumn() tolerance, and rule table rows match _ruleRefList by index.
 */
abstract class ReservoirYieldDemandPanelBase extends YieldDemandPanelBase {
    
    RmaJTable            _resZoneTable;
    ReservoirElement _selectedReservoir;

    ReservoirYieldDemandPanelBase(AlternativeEditor editor) {
        super(editor);       
    }
    
    /**
     * Gets the table of targets as map with the reservoir element as the key and the storage zone ref as the value.
     * @return The map of reservoir/zone information for the YieldAnalysis
     */
    Map<ReservoirElement, StorageZoneRef> getZoneData() {

        StorageZoneRef szRef;

        int rows = _resZoneTable.getRowCount();

        Map<ReservoirElement, StorageZoneRef> map = new HashMap<ReservoirElement, StorageZoneRef>();
        // Commits any open cell edit first, so a value still being typed is included.
        _resZoneTable.commitEdit(true);
        for (int i = 0; i < rows; i++) {

            // Rows without a StorageZone in column 2 are skipped. The key is the zone's own
            // reservoir, not the value in column 0.
            if (_resZoneTable.getValueAt(i, 2) instanceof StorageZone) {
                szRef = new StorageZoneRef((StorageZone) _resZoneTable.getValueAt(i, 2));

                Object valueObj = _resZoneTable.getValueAt(i, getResToleranceColumn());
                // A row with no tolerance is dropped entirely, so its reservoir gets no map entry.
                if (valueObj == null) {
                    continue;
                }

                ParamDouble tolerance = (ParamDouble) valueObj;
                szRef.setTolerance(tolerance.getValue());

                // If a reservoir has more than one row, the first one wins.
                if (!(map.containsKey(szRef.getStorageZone().getReservoirElement()))) {
                    map.put(szRef.getStorageZone().getReservoirElement(), szRef);
                }
            }
        }
        return map;
    }
    
    /**
     * Takes the Map of ReservoirElement/StorageZoneRef pairs and the list of gui objects and combines them into the list of YieldAnalysisRuleRef's.
     * @param resMap The map of reservoir/zone information for the YieldAnalysis
     * @return The list of rule reference objects for the current YieldAnalysis 
     */
    List<YieldAnalysisRuleRef> getRuleRefList(Map<ReservoirElement, StorageZoneRef> resMap) {
        YieldAnalysisRuleRef ruleRef;

        int rows = _selectedRulesTable.getRowCount();

        List<YieldAnalysisRuleRef> list = new ArrayList<YieldAnalysisRuleRef>();
        _selectedRulesTable.commitEdit(true);
        for (int i = 0; i < rows; i++) {
            // Depends on _ruleRefList matching the table row for row. addRuleToSelectedRulesTable
            // appends to both together to keep that true.
            ruleRef = _ruleRefList.get(i);
            ruleRef.setTolerence(getToleranceAtRow(i));
            List<StorageZoneRef> zoneRefList = new ArrayList<StorageZoneRef>();
            // Rules that are equal to one already in the list are added only once.
            if (!(list.contains(ruleRef))) {
                List<ReservoirElement> resList = ruleRef.getReservoirList(_alternative);
                for (ReservoirElement res : resList) {
                    // Reservoirs with no zone entry add nothing, so a rule's zone list may be
                    // empty.
                    if (resMap.containsKey(res)) {
                        zoneRefList.add(resMap.get(res));
                    }
                }
                ruleRef.setZones(zoneRefList);
                list.add(ruleRef);
            }
        }
        return list;
    }
    
    /**
     * Gets the target tolerance at a certain row in the Targets Table.
     * @param row The row of interest.
     * @return The tolerance of the target in row passed in.
     */
    private double getToleranceAtRow(int row) {
        return RMAIO.parseDouble(_selectedRulesTable.getValueAt(row, 1));
    }

    /**
     * Package-private so that a subclass with a different table layout can move the tolerance
     * column.
     */
    int getResToleranceColumn() {
        return 3;
    }
    
    /**
     * Gets the first reservoir found in the table of targets.
     * @return The First reservoir in the table, or null if a reservoir isn't found.
     */
    ReservoirElement getSelectedReservoir() {
        // Only row 0 is looked at. Later rows never count as the selected reservoir.
        if (_resZoneTable.getRowCount() > 0) {
            if (_resZoneTable.getValueAt(0, 0) instanceof ReservoirElement) {
                return (ReservoirElement) _resZoneTable.getValueAt(0, 0);
            }
        }
        return null;
    }
    /**
     * Adds a rule to the TargetsTab when an add button is pressed on the GUI.
     * @param ruleRef Rule reference to add to the Targets table.
     * @param selected True if the reference is selected.
     */
    void addRuleToSelectedRulesTable(YieldAnalysisRuleRef ruleRef, boolean selected) {

        _ruleRefList.add(ruleRef);
        Vector<Object> rowData = new Vector<Object>();

        // Display text is "<location> - <rule>", for example "Dam A - Supply".
        rowData.add(ruleRef.getLocationName() + " - " + ruleRef.getRuleName());
        ParamDouble pd;
        // The type string must match exactly. Any other type gets a flow tolerance.
        if ("Local Hydropower".equals(ruleRef.getRuleTypeString())) {
            pd = new ParamDouble(ruleRef.getTolerance(), _paramPower, _alternative.getUnitSystem());
        } else {
            pd = new ParamDouble(ruleRef.getTolerance(), _paramFlow, _alternative.getUnitSystem());
        }
        rowData.add(pd);
        // Row layout: name, tolerance, units string, then the selected flag.
        rowData.add(Parameter.getUnitsStringForSystem(pd.getParameterId(), pd.getUnitSystem()));

        rowData.add(Boolean.valueOf(selected));
        _selectedRulesTable.appendRow(rowData);
    }
    
    /**
     * Gets the tolerance data from the first reservoir found in the table of targets.
     * @return The tolerance data with reservoir from the first reservoir found in the table of targets, or null if tolerance of the reservoir is not found.
     */
    ParamDouble getTolerance() {
        if (_resZoneTable.getRowCount() > 0) {
            if (_resZoneTable.getValueAt(0, getResToleranceColumn()) instanceof ParamDouble) {
                return (ParamDouble) _resZoneTable.getValueAt(0, getResToleranceColumn());
            }
        }
        return null;
    }

    /**
     * Gets the StorageZone data from the first reservoir found in the table of targets.
     * @return The StorageZone data from the first reservoir found in the table of targets, or null if the zone of the reservoir is not found.
     */
    StorageZone getSelectedZone() {
        if (_resZoneTable.getRowCount() > 0) {
            if (_resZoneTable.getValueAt(0, 2) instanceof StorageZone) {
                return (StorageZone) _resZoneTable.getValueAt(0, 2);
            }
        }
        return null;
    }
    
    /**
     * Gets all YieldAnalysisRuleRefs that have reservoirs that are related to the selected reservoir.
     * @param yieldAnalysis The current {@link YieldAnalysis} object.
     * @return All the YieldAnalysisRuleRefs related to the selected reservoir.
     */
    List<YieldAnalysisRuleRef> getAllReservoirRules( YieldAnalysis yieldAnalysis) {
        List<YieldAnalysisRuleRef> list = new ArrayList<>();
        // With no alternative the result is empty, even if yieldAnalysis has saved rules.
        if (_alternative == null) {
            return list;
        }
        
        // Saved rules go in first, so they win over the alternative's matching rules in the
        // duplicate check.
        if (yieldAnalysis != null) {
            list.addAll(yieldAnalysis.getYieldAnalysisRuleRefs());
        }
        
        List<YieldAnalysisRuleRef> wsList = _alternative.getYieldAnalysisWaterSupplyRules();
        List<YieldAnalysisRuleRef> hpList = _alternative.getYieldAnalysisHydropowerRules();

        for (YieldAnalysisRuleRef r : wsList) {
            if (!doesRuleAlreadyExist(_alternative, list, r)) {
                list.add(r);
            }
        }
        for (YieldAnalysisRuleRef r : hpList) {
            if (!doesRuleAlreadyExist(_alternative, list, r)) {
                list.add(r);
            }
        }
        return filterRulesForSelectedReservoir(list);
    }
    
    /**
     * Gets all the rules that are associated with the selected reservoir.
     * @param rules The rules to filter.
     * @return All the rules that are associated with the selected reservoir, or the rules passed in if no reservoir is selected.
     */
    private List<YieldAnalysisRuleRef> filterRulesForSelectedReservoir(List<YieldAnalysisRuleRef> rules) {
        List<YieldAnalysisRuleRef> list = new ArrayList<YieldAnalysisRuleRef>();
        if (_selectedReservoir != null) {
            
            // Reservoirs are matched by index rather than by object identity.
            int reservoirId = _selectedReservoir.getIndex();

            for (YieldAnalysisRuleRef r : rules) {
                List<ReservoirElement> list1 = r.getReservoirList(_alternative);
                for (ReservoirElement res : list1) {
                    if (res.getIndex() == reservoirId) {
                        list.add(r);
                        // The break adds a rule once, even if it lists the reservoir more than
                        // once.
                        break;
                    }
                }
            }
        } else
            return rules;
        return list;
    }
}
