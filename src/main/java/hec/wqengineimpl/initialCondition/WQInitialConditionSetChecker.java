/*
 * Validates an initial condition set against a water quality geometry and a constituent set. Every
 * problem found is added to a single WQConsistencyCheck instead of stopping at the first one.
 * checkConsistency runs the interpolation-option, reservoir and junction checks in that order, and
 * each of them reads the same wrapped set. Reservoir checks go per reservoir subdomain and
 * constituent, using either depth-keyed overrides or a DSS source selection, while junction checks
 * go per boundary reference stored in the set. Further helpers build groups of river boundaries by
 * walking RIVER_2_RIVER links outward from inflow and reservoir-outlet boundaries, and test each
 * group for at least one usable value.
 */
package hec.wqengineimpl.initialCondition;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.InitialCondition;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.InterpICValue;
import hec.wqenginecore.InterpolationType;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.geometry.SubDomainType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class WQInitialConditionSetChecker {

    /**
     * The set under inspection; every check reads it and none replaces it.
     */
    private final InitialConditionSet _ics;

    public WQInitialConditionSetChecker(InitialConditionSet ics) {
        this._ics = ics;
    }

    /**
     * Returns a check named after the set. A null geometry or constituent set yields exactly one
     * error and no further checks, since every later step dereferences both.
     */
    public WQConsistencyCheck checkConsistency(Geometry wqGeo, ConstituentSet constitSet) {
        String datasetName = "Water Quality Initial Condition Set: " + _ics.getName();
        WQConsistencyCheck consistencyCheck = new WQConsistencyCheck(datasetName);

        if (wqGeo == null) {
            consistencyCheck.addErrorMessage("Missing dependent Water Quality Geometry");
            return consistencyCheck;
        }
        if (constitSet == null) {
            consistencyCheck.addErrorMessage("Missing dependent Constituent Set");
            return consistencyCheck;
        }

        // Check Interpolation Options
        checkInterpolationOptions(consistencyCheck);

        // Check Reservoir Initial Condition values
        checkReservoirData(consistencyCheck, wqGeo, constitSet);

        // Check Junction Initial Condition values
        checkJunctionData(consistencyCheck, wqGeo, constitSet);

        return consistencyCheck;
    }

    /**
     * LAPLACE interpolation is reported separately for reservoirs and for reaches, so a set that
     * uses it for both gets two messages; every other interpolation type passes.
     */
    private void checkInterpolationOptions(WQConsistencyCheck consistencyCheck) {
        // Check Resevoir option
        if (_ics.getReservoirInterpolationType() == InterpolationType.LAPLACE) {
            String errorMessage = "Reservoir Interpolation Type: Laplace Solution not supported yet";
            consistencyCheck.addErrorMessage(errorMessage);
        }

        // Check River option
        if (_ics.getReachInterpolationType() == InterpolationType.LAPLACE) {
            String errorMessage = "River Interpolation Type: Laplace Solution not supported yet";
            consistencyCheck.addErrorMessage(errorMessage);
        }
    }

    /**
     * Only RESERVOIR_1DV subdomains in the geometry's extent are checked. Each constituent of each
     * reservoir is routed by its stored data type, and any type other than "DSSData", including
     * null, goes to the depth-based check.
     */
    private void checkReservoirData(WQConsistencyCheck consistencyCheck, Geometry wqGeo, ConstituentSet constitSet) {
        List<SubDomain> subDoms = wqGeo.getSubDomainsInExtent();
        Collection<Constituent> constits = constitSet.getConstituentList();
        for (SubDomain sd : subDoms) {
            if (sd.getType() != SubDomainType.RESERVOIR_1DV) {
                // Skip anything that is not a reservoir.
                continue;
            }
            SubDomainRef ref = sd.getRef();
            // Depths are fetched once per reservoir and shared by all of its constituents.
            Set<Double> depths = _ics.getDepths(ref);
            for (Constituent constit : constits) {
                String dataType = _ics.getIConditionDataType(constit.getId(), ref);
                if (!"DSSData".equals(dataType)) {
                    checkReservoirConstituentData(consistencyCheck, sd, constit, depths, ref);
                } else {
                    checkDSSReservoirConstituentData(consistencyCheck, sd, constit, ref);
                }
            }
        }
    }

    /**
     * Passes if any depth has a condition whose override is non-null and at least zero. For
     * example, overrides of null at 0 m and 2.5 at 5 m pass, while a lone -1 or an empty depth set
     * fails with one message.
     */
    private void checkReservoirConstituentData(WQConsistencyCheck consistencyCheck, SubDomain sd, Constituent constit, Set<Double> depths, SubDomainRef ref) {
        boolean hasValidVal = false;
        for (Double depth : depths) {
            InitialCondition ic = _ics.getCondition(ref, depth, constit.getId());
            if (ic == null) {
                continue;
            }
            if (ic.getOverride() != null && ic.getOverride() >= 0) {
                hasValidVal = true;
                break;
            }
        }
        if (!hasValidVal) {
            String errorMessage = "Reservoir: " + sd.getName() + " has no valid initial condition defined for Constituent: " + constit.getDisplayName();
            consistencyCheck.addErrorMessage(errorMessage);
        }
    }

    /**
     * Emits the same reservoir message for a missing DSS selection, a non-DSS entry, a blank
     * record path or a blank file path.
     */
    private void checkDSSReservoirConstituentData(WQConsistencyCheck consistencyCheck, SubDomain sd, Constituent constit, SubDomainRef ref) {

        // Precondition: this branch requires the set to be a WQInitialConditionSet2, otherwise the
        // cast throws ClassCastException.
        WQInitialConditionSet2 ics2 = (WQInitialConditionSet2) _ics;
        InitialConditionsSourceSelection<Data> sourceSelection = ics2.getSourceSelection(constit.getId(), ref);
        if (sourceSelection == null || !sourceSelection.containsKey("DSS")) {
            String errorMessage = "Reservoir: " + sd.getName() + " has no valid initial condition defined for Constituent: " + constit.getDisplayName();
            consistencyCheck.addErrorMessage(errorMessage);
        } else {
            Data dssData = sourceSelection.get("DSS");
            if (dssData == null || !dssData.getType().equals("DSSData")) {
                String errorMessage = "Reservoir: " + sd.getName() + " has no valid initial condition defined for Constituent: " + constit.getDisplayName();
                consistencyCheck.addErrorMessage(errorMessage);
            } else {
                DssData dss = (DssData) dssData;
                // The path and file checks are independent, so an entry with both blank adds the
                // message twice. Because of trim, whitespace-only values count as blank.
                if (dss.getDssPath() == null || dss.getDssPath().trim().isEmpty()) {
                    String errorMessage = "Reservoir: " + sd.getName() + " has no valid initial condition defined for Constituent: " + constit.getDisplayName();
                    consistencyCheck.addErrorMessage(errorMessage);
                }
                if (dss.getDssFilePath() == null || dss.getDssFilePath().trim().isEmpty()) {
                    String errorMessage = "Reservoir: " + sd.getName() + " has no valid initial condition defined for Constituent: " + constit.getDisplayName();
                    consistencyCheck.addErrorMessage(errorMessage);
                }
            }
        }
    }

    
    
    /**
     * Every constituent is tested against every boundary group, so the number of errors can grow
     * with constituents times groups.
     */
    private void checkReachData(WQConsistencyCheck consistencyCheck, Geometry wqGeo, ConstituentSet constitSet) {
        List<List<SubDomainBoundary>> boundaryGroups = createReachBoundaryGroupings(wqGeo);
        Collection<Constituent> constituentList = constitSet.getConstituentList();
        for(Constituent constit : constituentList){
            for(List<SubDomainBoundary> boundaryGroup : boundaryGroups){
                checkReachBoundaryGroupData(consistencyCheck, constit, boundaryGroup);
            }
        }
        
    }

    
    /**
     * One usable value anywhere in the group satisfies the whole group for this constituent. The
     * error names only the group's first boundary.
     */
    private void checkReachBoundaryGroupData(WQConsistencyCheck consistencyCheck, Constituent constit, List<SubDomainBoundary> boundaryGroup){
        boolean hasValidVal = false;
        for(SubDomainBoundary sdb : boundaryGroup){
            SubDomainBoundaryRef sdbRef = sdb.getRef();
            Collection<InitialCondition> ics = _ics.getConditions(sdbRef);
            for(InitialCondition ic : ics){
                if(ic.getConstituentId() != constit.getId()){// NOT the looked for constituent
                    continue;
                }
                // The interpolated value is looked up only once the boundary holds a condition for
                // this constituent, and it is tried before the override. Either one must be
                // non-null and at least zero.
                InterpICValue interpValue = _ics.getInterpolatedIC(constit.getId(), sdbRef);
                if (interpValue != null && interpValue.getValue() != null && interpValue.getValue() >= 0){
                    hasValidVal = true;
                    break;
                } else if(ic.getOverride() != null && ic.getOverride() >= 0){
                    hasValidVal = true;
                    break;
                }
            }
            // Stops scanning the remaining boundaries as soon as one has passed.
            if (hasValidVal){
                break;
            }
        }         
        if (!hasValidVal) {
            String errorMessage = "Junction Group including " + boundaryGroup.get(0).getName()+ " has no valid initial conditions defined for Constituent: " + constit.getDisplayName();
            consistencyCheck.addErrorMessage(errorMessage);
        }        
    }


    /**
     * Iterates the boundary references held by the set, not the geometry's boundaries, so a
     * boundary with no stored conditions is never reported. Without an interpolated junction map
     * every pair passes. With one, a pair passes if its interpolated value or its override is
     * non-null and at least zero.
     */
    @JsonIgnore
    private void checkJunctionData(WQConsistencyCheck consistencyCheck, Geometry wqGeo, ConstituentSet constitSet) {
        Set<SubDomainBoundaryRef> sdbRefs = _ics.getSubDomainBoundaryRefs();
        List<SubDomainBoundary> sdBounds = wqGeo.getBoundariesInExtent();
        Collection<Constituent> constits = constitSet.getConstituentList();
        boolean hasInterpVals = _ics.hasInterpolatedJunctionICMap();
        for (SubDomainBoundaryRef sdbr : sdbRefs) {
            for (Constituent constit : constits) {
                boolean hasValidVal = false;
                InitialCondition ic = _ics.getCondition(sdbr, constit.getId());
                if (hasInterpVals) {
                    InterpICValue interpValue = _ics.getInterpolatedIC(constit.getId(), sdbr);
                    if (interpValue != null && interpValue.getValue() != null && interpValue.getValue() >= 0){
                        hasValidVal = true;
                    }
                } else {
                    hasValidVal = true;
                }
                // The override can rescue a pair whose interpolated value is missing or negative;
                // a null condition simply leaves the flag unchanged.
                if (ic != null && ic.getOverride() != null && ic.getOverride() >= 0) {
                    hasValidVal = true;
                }
                if (!hasValidVal) {
                    // The geometry boundary is looked up only to label the message. If no boundary
                    // in the extent matches the reference, the message shows "null" through string
                    // concatenation.
                    SubDomainBoundary sdb = sdBounds.stream().filter(b -> b.getRef().equals(sdbr)).findFirst().orElse(null);
                    String errorMessage = "Junction: " + sdb + " has no valid initial condition defined for Constituent: " + constit.getDisplayName();
                    consistencyCheck.addErrorMessage(errorMessage);
                }
            }
        }
    }

    /**
     * Starts one grouping from each RIVER_INFLOW, RIVER_INFLOW_IN_NETWORK or RESERVOIR_2_RIVER
     * boundary, so several such boundaries on one connected reach build the same group more than
     * once.
     */
    @JsonIgnore
    private List<List<SubDomainBoundary>> createReachBoundaryGroupings(Geometry geo) {
        List<SubDomain> subDomains = geo.getSubDomainsInExtent();
        List<SubDomainBoundary> sdBounds = geo.getBoundariesInExtent();
        List<List<SubDomainBoundary>> groupings = new ArrayList<>();
        List<BoundaryType> checkTheseBoundaries = new ArrayList<>();
        checkTheseBoundaries.add(BoundaryType.RIVER_INFLOW);
        checkTheseBoundaries.add(BoundaryType.RIVER_INFLOW_IN_NETWORK);
        checkTheseBoundaries.add(BoundaryType.RESERVOIR_2_RIVER);
        // For each SDB of one of the check boundary types, create a grouping of subdomains 
        // and their boundaries.
        for (SubDomainBoundary sdBound : sdBounds) {
            if (checkTheseBoundaries.contains(sdBound.getBoundaryType())) {
                // Create a subdomain grouping list
                List<SubDomain> sdGrouping = createSubdomainGrouping(sdBound, subDomains, sdBounds);
                // Given the subdomain grouping, create the group boundary list.
                List<SubDomainBoundary> sdbGroupBounds = getGroupBounds(sdGrouping, sdBounds);
                // Set flag to determine if adding this subdomain to groupings is appropriate.
                boolean addGroup = true;
                // Only add if we haven't already seen this grouping
                for (List<SubDomainBoundary> sdbg : groupings) {
                    // A candidate is dropped if it contains the first boundary of any group
                    // already kept. For example, if inflow A yields a kept group starting with A,
                    // and a later outlet yields a group that also contains A, the second group is
                    // discarded.
                    if (sdbGroupBounds.contains(sdbg.get(0))) {
                        addGroup = false;
                        break;
                    }
                }
                if (addGroup) {
                    groupings.add(sdbGroupBounds);
                }
            }
        }
        return groupings;
    }

    // A grouping of subdomains includes all the non-local subdomain boundaries that
    // touch that grouping.
    private List<SubDomainBoundary> getGroupBounds(List<SubDomain> groupSDs, List<SubDomainBoundary> allSDBList) {
        // Each non-local boundary appears once, in the order of the full boundary list, when its
        // upstream or downstream subdomain id belongs to the group. Local boundaries are left out
        // even when they touch the group.
        List<SubDomainBoundary> outputSDBList = new ArrayList<>();
        for (SubDomainBoundary sdb : allSDBList) {
            int usId = sdb.getUpstreamSubDomainId();
            int dsId = sdb.getDownstreamSubDomainId();
            for (SubDomain sd : groupSDs) {
                int sdId = sd.getId();
                if (usId == sdId || dsId == sdId) {
                    if (!outputSDBList.contains(sdb)) {
                        if (!sdb.isLocal()) {
                            outputSDBList.add(sdb);
                        }
                    }
                }
            }
        }
        return outputSDBList;
    }

    // For a given SubDomainBoundary, group all related subdomains (generally
    // connected by river-river boundaries)
    private List<SubDomain> createSubdomainGrouping(SubDomainBoundary sdBound, List<SubDomain> subDomains, List<SubDomainBoundary> sdBounds) {
        // Expands breadth-first from the starting boundary. usedBounds records every boundary ever
        // queued, including the start, so no boundary is expanded twice and the loop ends once a
        // pass finds nothing new.
        List<SubDomain> sdGrouping = new ArrayList<>();
        List<SubDomainBoundary> activeBounds = new ArrayList<>();
        List<SubDomainBoundary> usedBounds = new ArrayList<>();
        activeBounds.add(sdBound);
        usedBounds.add(sdBound);
        boolean foundNewSD = true;
        while (foundNewSD) {
            // Run through the boundaries and find connected boundaries
            // and update active bounds with only previously unused connected boundaries
            activeBounds = addConnectedSubDomains(activeBounds, usedBounds, sdGrouping, subDomains, sdBounds);
            // When there are no more active bounds, get all the boundary connections worked
            // out.
            if (activeBounds.isEmpty()) {
                foundNewSD = false;
            }
        }
        return sdGrouping;
    }

    // Populate a list of active bounds by finding river/river adjacent boundaries to
    // the inputs.
    private List<SubDomainBoundary> addConnectedSubDomains(List<SubDomainBoundary> activeSdbList, List<SubDomainBoundary> usedSdbList, List<SubDomain> groupSDList, List<SubDomain> allSDList, List<SubDomainBoundary> allSDBList) {
        // Each pass finds subdomains whose upstream or downstream element ids include an active
        // boundary's junction id. New non-reservoir subdomains are added to the group, and their
        // unused RIVER_2_RIVER boundaries are queued.
        List<Integer> inputSdbIdList = new ArrayList<>();
        List<SubDomainBoundary> outputSdbList = new ArrayList<>(activeSdbList);
        for (SubDomainBoundary sdbound : activeSdbList) {
            int sdbJnctId = sdbound.getJnctId();
            inputSdbIdList.add(sdbound.getId());
            for (SubDomain sd : allSDList) {
                List<Integer> usJnctIds = sd.getUpstreamElemIds();
                List<Integer> dsJnctIds = sd.getDownstreamElemIds();
                if (usJnctIds.contains(sdbJnctId) || dsJnctIds.contains(sdbJnctId)) {
                    if (!groupSDList.contains(sd)) {
                        // Reservoirs stay out of the group, so later passes visit them again.
                        // Their boundaries are already in the used list, however, and are not
                        // queued twice.
                        if (sd.getType() != SubDomainType.RESERVOIR_1DV) {
                            groupSDList.add(sd);
                        }
                        // Get boundaries for subdomain
                        // Find river 2 river bounds for subdomain
                        for (SubDomainBoundary sdb : allSDBList) {
                            int usId = sdb.getUpstreamSubDomainId();
                            int dsId = sdb.getDownstreamSubDomainId();
                            boolean usesSD = usId == sd.getId() || dsId == sd.getId();
                            boolean inList = outputSdbList.contains(sdb) || usedSdbList.contains(sdb);
                            if (usesSD && !inList) {
                                if (sdb.getBoundaryType() == BoundaryType.RIVER_2_RIVER) {
                                    if (!outputSdbList.contains(sdb)) {
                                        outputSdbList.add(sdb);
                                        usedSdbList.add(sdb);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Removes, by id, the boundaries that were active this pass, so the returned list holds
        // only newly found boundaries. For example, active [A] that discovers B and C returns [B,
        // C]; an empty result ends the expansion.
        List<SubDomainBoundary> outputSdbList2 = new ArrayList<>(outputSdbList);
        for (Integer sdbId : inputSdbIdList) {
            for (SubDomainBoundary sdb : outputSdbList) {
                if (sdb.getId() == sdbId) {
                    outputSdbList2.remove(sdb);
                }
            }
        }
        return outputSdbList2;
    }
}
