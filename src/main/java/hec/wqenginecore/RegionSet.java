package hec.wqenginecore;

import java.util.List;

/**
 * The regions of a geometry. Every subdomain is in one region; those put in no named region are in
 * the default region, which comes first in getRegions.
 */
public interface RegionSet {
    List<? extends Region> getRegions();

    Region getRegion(int id);

    Region getDefaultRegion();
}
