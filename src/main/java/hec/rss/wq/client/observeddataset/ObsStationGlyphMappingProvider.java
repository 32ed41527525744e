/*
 * Declares, through the service-provider annotation, that map objects of the ObsDatasetManager
 * type are drawn by ObsStationMapGlyph. Both methods return fully qualified class names.
 */
package hec.rss.wq.client.observeddataset;

import hec.map.MapGlyphFactory;
import hec.rss.wq.model.ObsDatasetManager;

import rma.services.annotations.ServiceProvider;

@ServiceProvider(service= MapGlyphFactory.MapGlyphMappingProvider.class)
public class ObsStationGlyphMappingProvider implements MapGlyphFactory.MapGlyphMappingProvider {

    public String getMapObjectInterfaceClass() {
        return ObsDatasetManager.class.getName();
    }

    public String getMapGlyphClass() {
        return ObsStationMapGlyph.class.getName();
    }
}
