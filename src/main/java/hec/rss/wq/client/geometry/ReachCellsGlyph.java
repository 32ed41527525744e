/*
 * Map layer that draws the cell faces of a geometry's reaches on the map. For each reach in extent
 * that has face ratios, it turns those ratios into world points along the reach's line in the
 * network. It then converts each point to screen pixels and draws a small X there. The colour
 * comes from the shared reach-cell draw properties for the nearest scale.
 */
package hec.rss.wq.client.geometry;

import hec.map.LayerSelectionFactory;
import hec.map.LocalPt;
import hec.map.MapGlyph;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.WorldPt;
import hec.rss.model.Element;
import hec.rss.model.ReachElement;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.ConnectionMap;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.WaterQualityDPData;
import hec.wqenginecore.geometry.SubDomain;

import java.awt.Graphics;

/**
 * Map layer that marks the cell faces of the geometry's reaches in extent with a small tick.
 */
public class ReachCellsGlyph extends MapGlyph {

  static {
    // Runs once when the class loads, tying this glyph class to `ReachCellsGlyphSelection` for the
    // layer list.
    LayerSelectionFactory.addMapping(ReachCellsGlyph.class.getName(), ReachCellsGlyphSelection.class.getName());
  }

  /**
   * Half the size of each mark in pixels, so each X spans 7 pixels across.
   */
  private static final int TICK = 3;

  public ReachCellsGlyph(MapPanel mapPanel, ReachCellsMapObject mapObject) {
    super(mapPanel, mapObject);
  }

  @Override
  public void draw(Graphics g, MapScale scale) {
    ReachCellsMapObject cells = (ReachCellsMapObject) getMap();
    RssSystem network = cells.getGeometry().getNetwork();
    // With no network there is no reach line to place faces on, so nothing is drawn.
    if (network == null) {
      return;
    }
    RssWQGeometry geometry = cells.getGeometry().getRssWqGeometry();
    g.setColor(ReachCellsDrawPropData.getInstance(WaterQualityDPData.getNearestScale()).getColor());
    for (SubDomain reach : geometry.getReaches()) {
      Element element = network.getElement(reach.getElementId());
      // Skipped: elements that are not reaches, reaches out of extent and reaches with no face
      // ratios.
      if (!(element instanceof ReachElement) || !geometry.isInExtent(reach) || reach.getXFace() == null) {
        continue;
      }
      double[][] faces = ConnectionMap.getCoordinatesFromRatios(ConnectionMap.getWorldLine((ReachElement) element), reach.getXFace());
      for (double[] face : faces) {
        LocalPt pt = scale.wp2lp(new WorldPt(face[0], face[1]));
        // Two diagonals form an X. A face at pixel (100, 50) gives lines (97, 47)–(103, 53) and
        // (97, 53)–(103, 47).
        g.drawLine(pt.x - TICK, pt.y - TICK, pt.x + TICK, pt.y + TICK);
        g.drawLine(pt.x - TICK, pt.y + TICK, pt.x + TICK, pt.y - TICK);
      }
    }
  }
}
