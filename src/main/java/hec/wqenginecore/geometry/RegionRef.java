package hec.wqenginecore.geometry;

import hec.wqenginecore.Region;
import hec.wqenginecore.RegionSet;

/**
 * Refers to a region of a region set; the region is looked up in the set passed in.
 */
public interface RegionRef {
    Region getRegion(RegionSet set);
}
