// Stand-in for the maker's map library: data drawn as a map layer.
package hec.map;

import java.io.IOException;

import hec.map.crs.CoordinateReferenceSystem;

public interface MapObjectInterface {
    String getName();

    MapIdentifier getMapIdentifier();

    void setMapIdentifier(MapIdentifier id);

    WorldRect getExtent();

    void setExtent(WorldRect extent);

    void load() throws IOException;

    void unload();

    CoordinateReferenceSystem getCoordinateReferenceSystem();
}
