/*
 * Registered as a map glyph service so that the map pairs MetData objects with MetStationMapGlyph,
 * both given by fully qualified class name.
 */
package hec.rss.wq.client.metstation;

import hec.map.MapGlyphFactory;
import hec.rss.wq.model.MetData;

import rma.services.annotations.ServiceProvider;

@ServiceProvider(service=MapGlyphFactory.MapGlyphMappingProvider.class)
public class MetStationGlyphMappingProvider
  implements MapGlyphFactory.MapGlyphMappingProvider
{
  public String getMapObjectInterfaceClass()
  {
    return MetData.class.getName();
  }
  
  public String getMapGlyphClass()
  {
    return MetStationMapGlyph.class.getName();
  }
}
