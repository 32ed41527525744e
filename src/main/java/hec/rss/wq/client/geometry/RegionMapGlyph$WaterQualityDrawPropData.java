/*
 * Supplies the draw settings for each reach and reservoir. An element held by a non-default water
 * quality region gets that region's contour color with a fixed alpha, and any other element gets
 * the library's default settings. Each lookup scans the element references of every region against
 * the RssWQGeometry of the glyph's map object. The two getters each reuse one cloned data object
 * and overwrite its colors on every call, so a returned object is only valid until the next call.
 */
package hec.rss.wq.client.geometry;

import hec.rss.client.RssSystemDPReachData;
import hec.rss.client.RssSystemDPReservoirData;
import hec.rss.client.RssSystemGlyph;
import hec.rss.client.RssSystemGlyph$ReachDrawDataProvider;
import hec.rss.client.RssSystemGlyph$ReservoirDrawDataProvider;
import hec.rss.model.Element;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.WqGeometry;
import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.awt.Color;
import java.util.List;

import rma.util.ColorContour;
import rma.util.WaterDepthColorContour;

public class RegionMapGlyph$WaterQualityDrawPropData implements RssSystemGlyph$ReachDrawDataProvider, RssSystemGlyph$ReservoirDrawDataProvider {

  private final int alpha;
  private final ColorContour colorContour;
  private final WQRegionSet regionSet;
  private RssSystemDPReservoirData reservoirData;
  private RssSystemDPReachData reachData;
  private RegionMapGlyph glyph;

  public RegionMapGlyph$WaterQualityDrawPropData(RegionMapGlyph glyph_, WQRegionSet regionSet_, ColorContour colorContour_, int alpha_) {
    // determine color scale
    this.glyph = glyph_;
    // A null contour falls back to a water depth contour, so getElementColor never reads a null
    // contour.
    colorContour = colorContour_ != null ? colorContour_ : new WaterDepthColorContour();
    alpha = alpha_;
    regionSet = regionSet_;
    try {
      // The clones give this provider its own copies to recolor, leaving the objects returned by
      // getDefaultData and getLatest unchanged; if cloning fails, the trace is printed and the
      // field stays null.
      this.reservoirData = (RssSystemDPReservoirData) RssSystemDPReservoirData.getDefaultData().clone();
      this.reachData = (RssSystemDPReachData) RssSystemDPReachData.getLatest().clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

  }

  private Color getElementColor(Element e) {
    RegionMapObject regionMapObject = (RegionMapObject) glyph.getMap();
    WqGeometry wqGeometry = regionMapObject.getGeometry();
    RssWQGeometry rssWQGeometry = wqGeometry.getRssWqGeometry();
    rssWQGeometry.getGeometryExtent();
    List<WQRegion> regions = regionSet.getRegions();
    for (WQRegion wqRegion : regions) {
      // Counts the references whose subdomain in this geometry has the element's index as its
      // element id; a reference with no subdomain in this geometry never matches.
      long matches = wqRegion.getElements().stream()
              .filter(ref -> {
                if (ref.getSubDomain(rssWQGeometry) != null
                    && (ref.getSubDomain(rssWQGeometry).getElementId() == e.getIndex())) {
                  return true;
                }
                return false;
              })
              .count();
      // The first region in list order that holds the element decides its color; the default
      // region returns null, so its elements are drawn with default settings.
      if (matches > 0) {
        if (regionSet.getDefaultRegion() == wqRegion) {
          return null;
        } else {
          // The region id is looked up on the contour whose range draw sets to the span of region
          // ids, and only the contour's red, green and blue are kept before the alpha is applied.
          Color c = colorContour.getColor(wqRegion.getId());
          return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
        }
      }
    }
    return null;
  }

  @Override
  public RssSystemDPReservoirData getReservoirDrawData(ReservoirElement element) {
    Color color = getElementColor(element);
    if (color != null) {
      // The same reservoirData object is returned for every colored reservoir, so each call
      // replaces the colors of the previous result.
      reservoirData.drawColor = color;
      reservoirData.fillColor = color;
      reservoirData.outlineColor = color.darker();
      return reservoirData;
    }
    return RssSystemDPReservoirData.getDefaultData();
  }

  @Override
  public RssSystemDPReachData getReachDrawData(ReachElement element) {
    Color color = getElementColor(element);
    if (color != null) {
      // Only fill and outline are set for reaches, with the outline a darker shade of the fill.
      reachData.fillColor = color;
      reachData.outlineColor = color.darker();
      return reachData;
    }
    return RssSystemDPReachData.getLatest();
  }
}
