package hec.wqenginecore.geometry;

import java.util.Set;

/**
 * For each met station set, by its id, the met station assigned to each subdomain.
 */
public interface MetAssignmentSet {
    Set<? extends SubDomainRef> getSubDomainRefs(int stationSetId);

    Integer getMetStationId(int stationSetId, SubDomainRef ref);
}
