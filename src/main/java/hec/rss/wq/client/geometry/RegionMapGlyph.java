/*
 * Draws the water quality regions of a geometry on the map through a private RssSystemGlyph that
 * renders only the reaches and reservoirs referenced by non-default regions. The constructor takes
 * the RssSystem from the first workspace manager proxy of that class. It also takes a clone of the
 * current module's PriroVan drawing attributes and turns off diversions and junctions. Each draw
 * rescales a shared color contour to the range of region ids and installs a new
 * WaterQualityDrawPropData as the reach and reservoir provider, then draws each referenced
 * element. selectElements replaces the stored selection with the elements inside a geometry.
 */
package hec.rss.wq.client.geometry;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.appInterface.AppDaddy;
import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.map.MapGlyph;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.ModeDrawingAttributeSet;
import hec.rss.client.RssDrawingAttributeSet;
import hec.rss.client.RssSystemGlyph;
import hec.rss.model.Element;
import hec.rss.model.GeometryContainsReservoirElementPredicate;
import hec.rss.model.GeometryContainsWorldLinePredicate;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.WaterQualityDPData;
import hec.rss.wq.model.WqGeometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import rma.util.ColorContour;

/**
 * Map glyph that colors the PriroVan reaches and reservoirs belonging to each non-default water
 * quality region. It draws them through its own RssSystemGlyph.
 */
public class RegionMapGlyph extends MapGlyph {

  /**
   * Stays null when the workspace has no manager proxy for RssSystem; draw then does nothing and
   * selectElements returns at once.
   */
  RssSystem _rssSystem;
  RssSystemGlyph _systemGlyph;

  RssDrawingAttributeSet _rssDas;

  /**
   * Holds the elements chosen by the last selectElements call; that call clears it and refills it.
   */
  List<Element> _selectedElements = new ArrayList();

  public RegionMapGlyph(MapPanel mapPanel_, RegionMapObject mapObject_) {
    super(mapPanel_, mapObject_);

    RegionMapObject regionMapObject = (RegionMapObject) getMap();
    WqGeometry wqGeometry = regionMapObject.getGeometry();

    int networkId = wqGeometry.getNetworkId();
    Vector<ManagerProxy> proxyList = ClientApp.Workspace().getManagerProxyList("rss", RssSystem.class.getName());
    if (proxyList.isEmpty()==false) {
      // Only the first proxy is used, and its manager is loaded by the proxy id when it is not
      // loaded yet.
      _rssSystem = (RssSystem)proxyList.get(0).getManager();
      if (_rssSystem == null) {
        _rssSystem = (RssSystem)proxyList.get(0).loadManager(RssSystem.class.getName(), proxyList.get(0).getId());
      }
      _systemGlyph = new RssSystemGlyph(getMapPanel(), _rssSystem);
    }

    ModeDrawingAttributeSet moduleDas = ModeDrawingAttributeSet.getModeAttributeSet(AppDaddy.getFrame().getCurrentModule().toString());
    if (moduleDas != null) {
      _rssDas = (RssDrawingAttributeSet) moduleDas.getModelAttributeSet("PriroVan");
      if (_rssDas != null) {
        // The clone lets the attribute changes below affect only this glyph, not the module's
        // shared attribute set.
        _rssDas = (RssDrawingAttributeSet)_rssDas.clone();
      }
      _rssDas.setAttribute("Diversions", Boolean.FALSE);
      _rssDas.setAttribute("Diversions", Boolean.FALSE);
      _rssDas.setAttribute("Junctions", Boolean.FALSE);

      if (_systemGlyph != null)
        _systemGlyph.setDrawingAttributeSet(_rssDas);
    }
  }

  @Override
  public void draw(Graphics g, MapScale scale) {

    RegionMapObject regionMapObject = (RegionMapObject) getMap();
    WqGeometry wqGeometry = regionMapObject.getGeometry();

    RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
    if (_systemGlyph != null) {
      WQRegionSet regionSet = rssWqGeometry.getRegionSet();
      // The default region is dropped here, so it neither widens the id range nor has its elements
      // drawn.
      List<WQRegion> regions = regionSet.getRegions().stream()
              .filter(region -> region != regionSet.getDefaultRegion())
              .collect(Collectors.toList());

      List<Integer> ids = regions.stream().map(v -> v.getId())
              .collect(Collectors.toList());

      int min = Integer.MAX_VALUE;
      int max = Integer.MIN_VALUE;
      for( Integer value : ids ) {
        min = Integer.min(min, value);
        max = Integer.max(max, value);
      }

      // color contour spans the range of region ids
      int scaleIdx = WaterQualityDPData.getNearestScale();
      // The RegionsDrawPropData instance for the nearest scale supplies both the contour and the
      // transparency; setMaxValue and setMinValue below change that instance's contour.
      RegionsDrawPropData current = RegionsDrawPropData.getInstance(scaleIdx);
      ColorContour contour = current.getColorContour();

      // A single region id, for example 4, would give min 4 and max 4; raising max to 5 keeps the
      // contour range non-empty.
      if (max - min == 0)
        max = max + 1;

      contour.setMaxValue(max);
      contour.setMinValue(min);
      // The transparency is scaled to an alpha from 0 to 255, and the cast truncates; for example,
      // 0.5 gives 127.
      RegionMapGlyph$WaterQualityDrawPropData dp = new RegionMapGlyph$WaterQualityDrawPropData(this, regionSet, contour, (int)(255.0*current.getTransparency()));

      _systemGlyph.setReservoirDataProvider(dp);
      _systemGlyph.setReachDataProvider(dp);

      // An element listed in several regions is drawn once for each of them, and each time the
      // provider colors it from the first region that holds it.
      for (WQRegion region : regions) {
        Set<SubDomainRef> elements = region.getElements();
        Iterator<SubDomainRef> iterator = elements.iterator();
        while (iterator.hasNext()) {
          SubDomainRef ref = iterator.next();
          SubDomain subDomain = ref.getSubDomain(rssWqGeometry);
          // A reference with no subdomain in this geometry is skipped, and elements that are
          // neither reaches nor reservoirs are not drawn.
          if (subDomain != null) {
            int elementId = subDomain.getElementId();
            Element e = _rssSystem.getElement(elementId);
            if (e instanceof ReachElement) {
              _systemGlyph.drawReach(g, scale, (ReachElement) e);
            } else if (e instanceof ReservoirElement) {
              _systemGlyph.drawReservoir(g, scale, (ReservoirElement) e);
            }
          }
        }
      }
    }
  }

  /**
   * Replaces the current selection with the reaches and reservoirs contained in the geometry.
   * Nothing changes when no PriroVan system was found.
   */
  public void selectElements(Geometry geometry) {
    if (_rssSystem == null) {
      return;
    }

    // Reaches are matched by their world line and reservoirs by their own predicate, each against
    // the same selection geometry.
    List reaches = _rssSystem.findReaches(new GeometryContainsWorldLinePredicate(geometry, new GeometryFactory()));
    List<ReservoirElement> reservoirs = _rssSystem.findReservoirs(new GeometryContainsReservoirElementPredicate(geometry, new GeometryFactory()));

    List<Element> selectedElements = new ArrayList();
    selectedElements.addAll(reaches);
    selectedElements.addAll(reservoirs);

    _selectedElements.clear();
    _selectedElements.addAll(selectedElements);
    // The new selection is handed to the system glyph as one list of reaches followed by
    // reservoirs.
    _systemGlyph.addSelections(selectedElements, true);
  }
}
