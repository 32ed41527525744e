/*
 * Declares a named set of boundary conditions tied to one geometry by its identifier, with bulk
 * add and remove and lookups by constituent, by boundary, or by both together. Each lookup comes
 * in two forms: one takes an id or ref, the other takes the constituent or boundary object.
 */
package hec.wqenginecore;

import hec.io.Identifier;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;

import java.util.Collection;

/**
 * A named set of boundary conditions for the geometry it refers to, looked up by constituent,
 * by boundary, or by both.
 */
public interface BoundaryConditionSet {
    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    Identifier getGeometryIdentifier();

    Collection<BoundaryCondition> getBoundaryConditions();

    Collection<BoundaryCondition> getBoundaryConditions(int constituentId);

    Collection<BoundaryCondition> getBoundaryConditions(Constituent constituent);

    Collection<BoundaryCondition> getBoundaryConditions(SubDomainBoundaryRef boundaryRef);

    Collection<BoundaryCondition> getBoundaryConditions(SubDomainBoundary boundary);

    /**
     * Returns a single condition for one constituent and boundary, where the collection lookups
     * return every condition that matches.
     */
    BoundaryCondition getBoundaryCondition(int constituentId, SubDomainBoundaryRef boundaryRef);

    BoundaryCondition getBoundaryCondition(Constituent constituent, SubDomainBoundary boundary);

    void addBoundaryConditions(Collection<BoundaryCondition> boundaryConditions);

    void removeBoundaryConditions(Collection<BoundaryCondition> boundaryConditions);

    /**
     * Findings come back as a WQConsistencyCheck, whose errors stop a compute and whose warnings
     * do not.
     */
    WQConsistencyCheck checkConsistency(Geometry geo, ConstituentSet constituentSet);
}
