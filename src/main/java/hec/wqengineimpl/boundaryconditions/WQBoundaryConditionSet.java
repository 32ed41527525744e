/*
 * Holds a named collection of boundary conditions tied to a geometry identifier, and answers
 * lookups by boundary reference, by constituent id, or by both, by stream-filtering that one
 * collection. Lookups that return a single condition return it only when exactly one condition
 * qualifies, so zero or duplicate matches both come back as null. Jackson writes the set with a
 * type-name property, through the Resolver registration, and reads and writes the elements as
 * WQBoundaryCondition. checkConsistency walks the inflow boundaries in the geometry's extent
 * against each advected constituent. It records errors for constant or DSS data sources that are
 * undefined, negative, or have temperature units that cannot be converted.
 */
package hec.wqengineimpl.boundaryconditions;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.data.Units;
import hec.io.Identifier;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqengineimpl.geometry.WQGeometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQBoundaryConditionSet implements BoundaryConditionSet {

    /**
     * Hands this class to the TypeResolver base registration, and the annotation exposes it as a
     * TypeResolverRegistration service, so the JSON type name can be mapped back to this class.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    static public class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQBoundaryConditionSet.class);
        }
    }
    private String _name;
    private String _description;
    /**
     * Starts as an empty ArrayList so add and remove work on a fresh set; setBoundaryConditions
     * swaps in the caller's list, and the lookups also allow for it being null.
     */
    private Collection<BoundaryCondition> _boundaryConditions = new ArrayList<>();
    /**
     * Stays null until setGeometryReference is called; getGeometryIdentifier returns it as stored.
     */
    private Identifier _geometryReference = null;

    @Override
    public Identifier getGeometryIdentifier() {
        return _geometryReference;
    }

    public void setGeometryReference(Identifier geometryProxyIdentifier) {
        _geometryReference = geometryProxyIdentifier;
    }

    @Override
    public void setName(String name) {
        _name = name;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setDescription(String description) {
        _description = description;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    /**
     * Derived from the conditions, so it is left out of JSON; duplicate ids collapse, e.g. three
     * conditions for constituents 1, 1 and 2 give {1, 2}.
     */
    @JsonIgnore
    public Set<Integer> getConstituentIds() {
        return _boundaryConditions.stream().
                map(bc -> bc.getConstituentId()).
                collect(Collectors.toSet());
    }

    /**
     * Keeps the given list itself rather than a copy, so later add/removeBoundaryConditions change
     * the caller's list, and an unmodifiable list would make them throw
     * UnsupportedOperationException.
     */
    public void setBoundaryConditions(List<BoundaryCondition> boundaryConditions) {
        _boundaryConditions = boundaryConditions;
    }

    @Override
    public Collection<BoundaryCondition> getBoundaryConditions(SubDomainBoundaryRef ref) {
        List<BoundaryCondition> retval;
        // A null or empty collection short-circuits to an immutable empty list, which callers must
        // not modify.
        if (_boundaryConditions == null || _boundaryConditions.isEmpty()) {
            retval = Collections.emptyList();
        } else {
            // Objects.equals compares refs with equals(), and a null ref matches only conditions
            // whose own ref is null.
            retval = _boundaryConditions.stream()
                    .filter(bc -> Objects.equals(ref, bc.getBoundaryRef()))
                    .collect(Collectors.toList());
        }
        return retval;
    }

    @Override
    public Collection<BoundaryCondition> getBoundaryConditions(int constituentId) {
        List<BoundaryCondition> retval;
        if (_boundaryConditions == null || _boundaryConditions.isEmpty()) {
            retval = Collections.emptyList();
        } else {
            retval = _boundaryConditions.stream()
                    .filter(bc -> Objects.equals(constituentId, bc.getConstituentId()))
                    .collect(Collectors.toList());
        }
        return retval;
    }

    @Override
    public BoundaryCondition getBoundaryCondition(int constituentId, SubDomainBoundaryRef boundaryRef) {
        List<BoundaryCondition> retval;
        if (_boundaryConditions == null || _boundaryConditions.isEmpty()) {
            retval = Collections.emptyList();
        } else {
            retval = _boundaryConditions.stream()
                    .filter(bc -> Objects.equals(constituentId, bc.getConstituentId()))
                    .filter(bc -> Objects.equals(boundaryRef, bc.getBoundaryRef()))
                    .collect(Collectors.toList());
        }
        // Requires exactly one match: two conditions stored for constituent 1 at the same boundary
        // make this return null, the same as none.
        if (retval.size() == 1) {
            return retval.get(0);
        } else {
            return null;
        }
    }

    /**
     * Matches only on the junction id of the boundary reference, not the whole ref, and only for
     * RIVER_INFLOW or RESERVOIR_INFLOW_IN_NETWORK boundaries; any other boundary type yields null.
     */
    public BoundaryCondition getRiverInflowBoundaryCondition(Constituent constit, SubDomainBoundary boundary) {
        List<BoundaryCondition> retval;
        if (_boundaryConditions == null || _boundaryConditions.isEmpty()) {
            retval = Collections.emptyList();
        } else {
            if (boundary.getBoundaryType() == BoundaryType.RIVER_INFLOW ||
                boundary.getBoundaryType() == BoundaryType.RESERVOIR_INFLOW_IN_NETWORK) {

                int constituentId = constit.getId();
                SubDomainBoundaryRef boundaryRef = boundary.getRef();

                // Every stored condition reached here must carry a non-null boundary ref, since
                // its junction id is read directly.
                retval =_boundaryConditions.stream()
                            .filter(bc -> Objects.equals(constituentId, bc.getConstituentId()))
                                .filter(bc -> Objects.equals(boundaryRef.getJnctId(), bc.getBoundaryRef().getJnctId()))
                                .collect(Collectors.toList());
            }
            else {
                retval = Collections.emptyList();
            }
        }
        // Same single-match rule: more than one condition at the junction for this constituent
        // gives null.
        if (retval.size() == 1) {
            return retval.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the live collection, so callers' edits change this set; on JSON read and write, each
     * element is treated as WQBoundaryCondition.
     */
    @Override
    @JsonDeserialize(contentAs = WQBoundaryCondition.class)
    @JsonSerialize(contentAs = WQBoundaryCondition.class)
    public Collection<BoundaryCondition> getBoundaryConditions() {
        return _boundaryConditions;
    }

    /**
     * Asks the geometry for boundaries of the two in-network inflow types only.
     */
    @JsonIgnore
    public List<SubDomainBoundary> getExternalBoundaries(WQGeometry wqGeo) {
        // Get List<SubDomainBoundary> of SubDomainBoundary instances which are external boundary types:
        //   BoundaryType.RIVER_INFLOW_IN_NETWORK
        //   BoundaryType.RESERVOIR_INFLOW_IN_NETWORK
        Set<BoundaryType> types = EnumSet.of(BoundaryType.RIVER_INFLOW_IN_NETWORK,
                                            BoundaryType.RESERVOIR_INFLOW_IN_NETWORK);
        return wqGeo.getBoundaries(types);
    }

    /**
     * Returns null when the geometry reports no downstream subdomain for the boundary id.
     */
    private String getDownstreamSubDomainName(int boundaryId, WQGeometry wqGeo) {
        String name = null;
        SubDomain sd = wqGeo.getDownstreamSubDomain(boundaryId);
        if (sd != null)
            name = sd.getName();
        return name;
    }

    public Map<Integer,String> getDownstreamSubDomainNames(Collection<Integer> boundaryIds, WQGeometry wqGeo) {
        // LinkedHashMap keeps the iteration order of the map the geometry returns; ids the
        // geometry leaves out of its map are absent from the result.
        Map<Integer,String> retval = new LinkedHashMap<>();
        Map<Integer,SubDomain> boundaryIdToSubDomain = wqGeo.getDownstreamSubDomains(boundaryIds);
        for (Map.Entry<Integer,SubDomain> entry : boundaryIdToSubDomain.entrySet()) {
            retval.put(entry.getKey(), entry.getValue().getName());
        }
        return retval;
    }

    /**
     * Delegates to the geometry with LOCAL_INFLOW as the single type.
     */
    @JsonIgnore
    public List<SubDomainBoundary> getLocalInflowBoundaries(WQGeometry wqGeo) {
        // Get List<SubDomainBoundary> of SubDomainBoundary instances which are BoundaryType.LOCAL_INFLOW
        BoundaryType[] boundaryTypes = {BoundaryType.LOCAL_INFLOW};
        return wqGeo.getBoundaries(Arrays.asList(boundaryTypes));
    }

    @JsonIgnore
    @Override
    public String toString() {return getName();}

    @Override
    public Collection<BoundaryCondition> getBoundaryConditions(SubDomainBoundary boundary) {
        // Delegates to the ref-based lookup, so the boundary must be non-null.
        return getBoundaryConditions(boundary.getRef());
    }

    @Override
    public Collection<BoundaryCondition> getBoundaryConditions(Constituent constituent) {
        // A null constituent gives an empty list instead of throwing; the two-argument
        // getBoundaryCondition below dereferences both of its arguments.
        Collection<BoundaryCondition> retval = Collections.emptyList();
        if (constituent != null) 
            retval = getBoundaryConditions(constituent.getId());
        return retval;
    }
    
    @Override
    public BoundaryCondition getBoundaryCondition(Constituent constituent, SubDomainBoundary boundary) {
        return getBoundaryCondition(constituent.getId(), boundary.getRef());
    }

    @Override
    public void addBoundaryConditions(Collection<BoundaryCondition> boundaryConditions) {
        // With the default ArrayList, duplicates are kept, and a duplicate then makes the
        // single-result lookups return null.
        _boundaryConditions.addAll(boundaryConditions);
    }



    @Override
    public void removeBoundaryConditions(Collection<BoundaryCondition> boundaryConditions) {
        // removeAll drops every stored element equal to any element of the argument, including all
        // duplicates.
        _boundaryConditions.removeAll(boundaryConditions);
    }

    @Override
    public WQConsistencyCheck checkConsistency(Geometry geo, ConstituentSet constitSet) {
        // Dependent data: Geometry, ConstituentSet
        String datasetName = "Water Quality Boundary Condition Set: " + getName();
        WQConsistencyCheck consistencyCheck = new WQConsistencyCheck(datasetName);
        // Each missing dependency ends the check at once with a single error, so a null geometry
        // hides any problem with the constituent set.
        if (geo == null) {
            consistencyCheck.addErrorMessage("Missing dependent Water Quality Geometry");
            return consistencyCheck;
        }
        if (constitSet == null) {
            consistencyCheck.addErrorMessage("Missing dependent Constituent Set");
            return consistencyCheck;
        }
        List<SubDomainBoundary> sdBounds = geo.getBoundariesInExtent();
        Collection<Constituent> constitList = constitSet.getConstituentList();
        for (SubDomainBoundary sdBound : sdBounds) {
            // Only inflow boundaries and advected constituents are examined, and a
            // boundary/constituent pair with no condition is not an error.
            if (sdBound.isInflow()) {
                for (Constituent constit : constitList) {
                    if (constit.getIsAdvected()) {
                        BoundaryCondition bc = getBoundaryCondition(constit, sdBound);
                        if (bc == null) 
                            continue;  // no BC defined for this Constituent & subdomain
                        Data dataSrc = bc.getSelectedDataSource();
                        if (dataSrc instanceof ConstantData) {
                            double val = ((ConstantData) dataSrc).getConstantValue();
                            // NEGATIVE_INFINITY marks an unset constant; it is tested before the <
                            // 0.0 branch because it is negative too, so an unset value gets only
                            // the "no defined" message.
                            if (val == Double.NEGATIVE_INFINITY) {
                                String errorMessage = "Subdomain Boundary: " + sdBound.getName() +
                                        " has no defined constant value boundary condition for constituent " + constit.getDisplayName();
                                consistencyCheck.addErrorMessage(errorMessage);
                            }
                            else if (val < 0.0) {
                                String errorMessage = "Subdomain Boundary: " + sdBound.getName() +
                                        " has constant boundary condition value < 0.0 for constituent " + constit.getDisplayName();
                                consistencyCheck.addErrorMessage(errorMessage);
                            }
                        }
                        else if (dataSrc instanceof DssData) {
                            DssData dssData = (DssData)dataSrc;
                            // A missing DSS file or path adds an error, but checking goes on to
                            // the units of the same source.
                            if (dssData.getDssFilePath() == null || dssData.getDssPath() == null) {
                                String errorMessage = "Subdomain Boundary: " + sdBound.getName() +
                                        " has no defined DSS file or path for constituent " + constit.getDisplayName();
                                consistencyCheck.addErrorMessage(errorMessage);
                            }
                            String units = dssData.getUnits();
                            // constituent id 1 is water temperature
                            if (constit.getId() == Constituent.TEMPERATURE_CONSTIT_ID) {
                                if (!Units.canConvertBetweenUnits(units, "deg C")) {
                                    String errorMessage = "Subdomain Boundary: " + sdBound.getName() +
                                            " has units for water temperature: " + units + " which can't be converted to deg C";
                                    consistencyCheck.addErrorMessage(errorMessage);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Holds every message gathered; data sources that are neither ConstantData nor DssData add
        // none.
        return consistencyCheck;
    }

}
