/*
 * Supplies starting values per constituent for each subdomain and subdomain boundary, organised by
 * depth, with separate interpolation choices for reservoirs and reaches. Conditions are looked up
 * either by subdomain reference plus depth and constituent id, or by boundary reference and
 * constituent id. A map of interpolated junction values, keyed first by constituent id and then by
 * boundary, can be attached later, and callers can test for it before reading single values from
 * it. The three junction members are left out of JSON.
 */
package hec.wqenginecore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqenginecore.geometry.SubDomainRef;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface InitialConditionSet {
    String getName();

    String getDescription();

    Set<Integer> getConstituentIds();

    InterpolationType getReservoirInterpolationType();

    InterpolationType getReachInterpolationType();

    Set<Double> getDepths(SubDomain subdomain);

    Set<Double> getDepths(SubDomainRef subdomain);

    Set<Double> getDepths(SubDomainRef subdomain, Constituent constituent);

    Collection<InitialCondition> getConditions(SubDomainRef subdomain, Double depth);

    Collection<InitialCondition> getConditions(SubDomainBoundaryRef subdomain);

    InitialCondition getCondition(SubDomainRef subdomain, Double depth, int constituentId);

    InitialCondition getCondition(SubDomainBoundaryRef subdomain, int constituentId);

    boolean getIsDepth(SubDomainRef subdomain, int constituentId);

    String getUnits(SubDomainRef subdomain, int constituentId);

    Set<SubDomainRef> getSubDomainRefs();

    Set<SubDomainBoundaryRef> getSubDomainBoundaryRefs();

    WQConsistencyCheck checkConsistency(Geometry geoState, ConstituentSet constituentSet);

    @JsonIgnore
    void setInterpolatedJunctionICMap(Map<Integer, Map<SubDomainBoundaryRef, InterpICValue>> iterpolatedJunctionICMap);

    @JsonIgnore
    boolean hasInterpolatedJunctionICMap();

    @JsonIgnore
    InterpICValue getInterpolatedIC(Integer constituentId, SubDomainBoundaryRef boundaryRef);

    String getIConditionDataType(int constituentId, SubDomainRef subdomain);

}
