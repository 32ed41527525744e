/*
 * Access to a numbered, named set of ObsStation entries and its active subset, where only the
 * description can be set and the consistency check takes a water-temperature index, a geometry and
 * a constituent set.
 */
package hec.wqenginecore.observed;

import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.geometry.Geometry;

import java.util.List;

public interface ObsStationSet {
    int getId();
    String getName();

    String getDescription();
    List<ObsStation> getStations();
    List<ObsStation> getActiveStations();

    void setDescription(String s);

    public WQConsistencyCheck checkConsistency(int waterTempIndex, Geometry geo, ConstituentSet constituentSet);

}
