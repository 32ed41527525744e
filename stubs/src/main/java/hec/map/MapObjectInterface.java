// Stand-in for the maker's map library: data drawn as a map layer.
package hec.map;

import java.io.IOException;

import hec.map.crs.CoordinateReferenceSystem;

public interface MapObjectInterface {
    String getName();

    MapIdentifier getMapIdentifier();

    /** Data whose identifier and extent are its own keep them as they are. */
    default void setMapIdentifier(MapIdentifier id) {
    }

    WorldRect getExtent();

    default void setExtent(WorldRect extent) {
    }

    /** Data held in memory has nothing to load or unload. */
    default void load() throws IOException {
    }

    default void unload() {
    }

    /** Null: the data is in the map's coordinates. */
    default CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return null;
    }
}
