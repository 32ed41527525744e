/*
 * Holds a named group of constituents keyed by integer id, with lookup, membership tests and a
 * consistency check against a set of met stations.
 */
package hec.wqenginecore;

import hec.wqenginecore.metstation.MetStationSet;

import java.util.Collection;

public interface ConstituentSet {
    int size();

    String getName();

    String getDescription();

    Collection<Constituent> getConstituentList();

    void addConstituent(Constituent constituent);

    Constituent getConstituent(Integer constituentId);

    WQConsistencyCheck checkConsistency(MetStationSet metStationSet);

    boolean hasConstituent(Integer constituentId);

    boolean usesNSM1();
}
