/*
 * A map glyph that draws only the stations passing WQObsStation::isObserved and sets the selected
 * station when the map is clicked.
 */
package hec.rss.wq.client.observeddataset;

import hec.lang.NamedType;
import hec.map.LayerSelectionFactory;
import hec.map.LocalPt;
import hec.map.MapGlyphFactory;
import hec.map.MapPanel;
import hec.rss.wq.model.ObsDatasetManager;
import hec.wqengineimpl.observed.WQObsStation;

import java.util.function.Predicate;

public class ObsStationMapGlyph extends AbstractObsStationSetGlyph {

  public ObsStationMapGlyph(MapPanel mapPanel, ObsDatasetManager service) {
    super(mapPanel, service);
  }

  @Override
  protected Predicate<WQObsStation> stationDrawQuery() {
    return WQObsStation::isObserved;
  }

  @Override
  public NamedType objectSelect(LocalPt pt, int state) {
    // Takes the station under the clicked point from the ObsStationMapGlyph found on the map panel
    // and repaints. The base selection still runs afterwards.
    ObsStationMapGlyph glyph = (ObsStationMapGlyph)_mapPanel.findGlyphOfClass(ObsStationMapGlyph.class, true);
    if (glyph != null) {
      setSelectedStation(glyph.findStation(pt));
      _mapPanel.paintMap();
    }
    return super.objectSelect(pt, state);
  }

  static {
    // Runs when the class loads. It registers this glyph for the manager type and
    // ObsStationMapGlyphSelection as its layer selection.
    MapGlyphFactory.addMapping(ObsDatasetManager.class.getName(), ObsStationMapGlyph.class.getName());
    LayerSelectionFactory.addMapping(ObsStationMapGlyph.class.getName(), ObsStationMapGlyphSelection.class.getName());
  }
}
