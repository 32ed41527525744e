/*
 * Adapts a WqGeometry to the map object interface for the regions layer. The extent and coordinate
 * reference system are read from the geometry on each call. The name is fixed, there is no tool
 * set, and load, unload and setExtent do nothing.
 */
package hec.rss.wq.client.geometry;

import hec.map.MapIdentifier;
import hec.map.MapObjectInterface2;
import hec.map.MapToolSet;
import hec.map.WorldRect;
import hec.map.crs.CoordinateReferenceSystem;
import hec.rss.wq.model.WqGeometry;

import java.io.IOException;

/**
 * Map object for the regions layer of a water quality geometry.
 */
public class RegionMapObject implements MapObjectInterface2 {

  private MapIdentifier _mapIdentifier;
  private final WqGeometry _geometry;

  public RegionMapObject(WqGeometry geometry) {
    _geometry = geometry;
    // The identifier is built from the geometry's identifier once; setMapIdentifier later replaces
    // only this field and leaves the geometry unchanged.
    _mapIdentifier = new MapIdentifier(_geometry.getMapIdentifier());
  }

  public WqGeometry getGeometry() {
    return _geometry;
  }


  @Override
  public MapToolSet getMapTools() {
    // Returns null, so this layer offers no map tools.
    return null;
  }

  @Override
  public void setMapIdentifier(MapIdentifier identifier) {
    _mapIdentifier = identifier;
  }

  @Override
  public MapIdentifier getMapIdentifier() {
    return _mapIdentifier;
  }

  @Override
  public String getName() {
    return "Regions";
  }

  @Override
  public void setExtent(WorldRect extent) {
  }

  @Override
  public WorldRect getExtent() {
    // The extent always follows the geometry, and values passed to setExtent are ignored.
    return _geometry.getExtent();
  }

  @Override
  public void load() throws IOException {
    // nothing to load
  }

  @Override
  public void unload() {
  }

  @Override
  public CoordinateReferenceSystem getCoordinateReferenceSystem() {
    return _geometry.getCoordinateReferenceSystem();
  }
}
