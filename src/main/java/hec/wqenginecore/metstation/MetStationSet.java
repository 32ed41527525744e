/*
 * Read-only view of a numbered, named set of MetStation entries, giving all stations and the
 * active ones, a consistency check and a data-blending flag.
 */
package hec.wqenginecore.metstation;

import hec.wqenginecore.WQConsistencyCheck;

import java.util.List;

public interface MetStationSet {
    int getId();
    List<MetStation> getStations();
    List<MetStation> getActiveStations();
    String getName();
    String getDescription();
    WQConsistencyCheck checkConsistency();
    boolean getDataBlending();
}
