// Stand-in for the maker's map library: a map file (a layer's data read from a file named by its map identifier).
package hec.map;

import hec.map.crs.CoordinateReferenceSystem;

public abstract class MapObject implements MapObjectInterface {
    private MapIdentifier _id;
    private WorldRect _extent;

    @Override
    public String getName() {
        return _id == null ? null : _id.getName();
    }

    @Override
    public MapIdentifier getMapIdentifier() {
        return _id;
    }

    @Override
    public void setMapIdentifier(MapIdentifier id) {
        _id = id;
    }

    @Override
    public WorldRect getExtent() {
        return _extent;
    }

    @Override
    public void setExtent(WorldRect extent) {
        _extent = extent;
    }

    @Override
    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return null;
    }
}
