/*
 * Declares what a geometry answers about its subdomains, the boundaries between them and its
 * junctions. Each can be reached by integer index or through a reference object, as a full list or
 * as a list filtered to the extent. The interface also hands out the region set and met
 * assignments, and runs a consistency check that takes a WQConsistencyCheck and returns one.
 */
package hec.wqenginecore.geometry;

import hec.wqenginecore.Region;
import hec.wqenginecore.RegionSet;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.metstation.MetStationSet;

import java.util.List;

public interface Geometry {
    int getId();

    List<SubDomainBoundary> getBoundariesList();
    List<SubDomainBoundary> getBoundariesInExtent();

    void updateBoundariesForExtent();

    List<SubDomain> getSubDomainList();
    List<SubDomain> getSubDomainsInExtent();
    List<SubDomainJunction> getWQJunctionsInExtent();

    SubDomainJunction getWQJunction(int i);
    SubDomainBoundary getBoundary(int i);

    boolean isInExtent(SubDomain subDomain);
    boolean isWQJnctInExtent(SubDomainJunction subDomainJunction);

    SubDomain getSubDomain(SubDomainRef subDomainRef);
    SubDomain getSubDomain(int i);
    SubDomainBoundary getBoundary(SubDomainBoundaryRef subDomainBoundaryRef);

    /**
     * Each buildRef overload returns the reference type that the matching getSubDomain or
     * getBoundary overload takes as its argument; RegionRef has no lookup declared here.
     */
    SubDomainRef buildRef(SubDomain subDomain);
    SubDomainBoundaryRef buildRef(SubDomainBoundary subDomainBoundary);
    SubDomainJunctionRef buildRef(SubDomainJunction subDomainJunction);
    RegionRef buildRef(Region region);

    RegionSet getRegionSet();
    MetAssignmentSet getMetAssignmentSet();

    WQConsistencyCheck checkConsistency(WQConsistencyCheck wqConsistencyCheck, MetStationSet metStationSet);

    int findCellForStreamStation(SubDomain sub, double targetStation);
    List<SubDomainJunction> getJunctionsList();
}
