/*
 * Registers, as a MapGlyphFactory mapping provider, the class names that pair RegionMapObject map
 * objects with the RegionMapGlyph that draws them.
 */
package hec.rss.wq.client.geometry;

import hec.map.MapGlyphFactory;

import rma.services.annotations.ServiceProvider;

@ServiceProvider(service = MapGlyphFactory.MapGlyphMappingProvider.class)
public class RegionMapGlyph$RegionMapGlypyMappingProvider implements MapGlyphFactory.MapGlyphMappingProvider {
  public String getMapObjectInterfaceClass() {
    return RegionMapObject.class.getName();
  }

  public String getMapGlyphClass() {
    return RegionMapGlyph.class.getName();
  }
}
