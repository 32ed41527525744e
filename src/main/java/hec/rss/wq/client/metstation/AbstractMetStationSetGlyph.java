/*
 * Draws the met stations of a MetData map object as filled icons on a map panel, labels them, and
 * finds the station under a local pixel point for tooltips and popup menus. The subclass's
 * stationDrawQuery picks the stations that draw paints. Each icon is centered on its station's
 * geometry centroid in local pixels, and the station stored by setSelectedStation is highlighted.
 * findStation and getMenuActions use the same shape choice and centering through
 * computeLocalBoundGeometry, so hit tests follow the painted icon. getBounds pads the data bounds
 * by one icon width so icons at the edges fit.
 */
package hec.rss.wq.client.metstation;

import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.MapGlyph;
import hec.map.MapLabelItem;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.crs.CRSException;
import hec.rss.client.RssSystemGlyph;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssSystem;
import hec.rss.wq.client.WaterQualityDPData;
import hec.rss.wq.client.WqClientMode;
import hec.rss.wq.client.geometry.GeometryMapGlyph;
import hec.rss.wq.model.MetData;
import hec.wqengineimpl.metstation.WQMetStation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import rma.swing.event.ReflectMultiListener;

public abstract class AbstractMetStationSetGlyph extends MapGlyph {

  /**
   * Icon side in local pixels; it is also the padding added in getBounds, and half of it (12, by
   * integer division) is the centering offset.
   */
  private static final int STATION_ICON_WIDTH = 25;

  private static final Shape HALF_DIAMOND_LEFT =
      new HalfDiamondLeft((double) STATION_ICON_WIDTH, (double) STATION_ICON_WIDTH);

  private static final Shape HALF_DIAMOND_RIGHT =
      new HalfDiamondRight((double) STATION_ICON_WIDTH, (double) STATION_ICON_WIDTH);
  private static final Shape DIAMOND = new Diamond((double) STATION_ICON_WIDTH, (double) STATION_ICON_WIDTH);
  /**
   * Radius is 25 / 2 = 12 by integer division.
   */
  private static final Shape CIRCLE = new Circle(STATION_ICON_WIDTH / 2);

  /**
   * Station painted with a yellow fill and black outline; it is matched against each drawn station
   * with equals.
   */
  private WQMetStation _selectedStation;

  private ReflectMultiListener _objectPopupListener;

  /**
   * Builds the origin point shapes that stand in when a station has no icon.
   */
  GeometryFactory _geometryFactory = new GeometryFactory();


  public AbstractMetStationSetGlyph(MapPanel mapPanel, MetData metDataSet ) {
    super(mapPanel, metDataSet );
  }

  @Override
  public WorldRect getBounds() {
    // The padding is applied in local pixels and converted back, so its world size depends on the
    // current scale. For example, a local box from 100 to 200 becomes 75 to 225 on each axis.
    WorldRect wr = super.getBounds();
    MapScale scale = _mapPanel.scale(this);
    LocalRect lr = scale.wr2lr(wr);

    lr.l -= STATION_ICON_WIDTH;
    lr.r += STATION_ICON_WIDTH;

    lr.t -= STATION_ICON_WIDTH;
    lr.b += STATION_ICON_WIDTH;

    return scale.lr2wr(lr);
  }

  @Override
  public String getToolTipText(WorldPt wp, MouseEvent e) {

    // Icon shapes exist only in local pixels, so the world point is converted before the hit test.
    WQMetStation station = findStation(getMapPanel().scale(this).wp2lp(wp));

    if (station == null) {
      return null;
    } else {
      return "Met Station: " + station.getName();
    }
  }

  /**
   * Find the station that is under the click point
   * @param localPtClicked the local point clicked on
   * @return WQMetStation the station found under the clicked point,
   * or null if none found.
   */
  public WQMetStation findStation(LocalPt localPtClicked) {

    // The predicate tests every station that getStations offers, not only those passing
    // stationDrawQuery or isActive. When icons overlap, the first station in the returned list
    // wins.
    Point2D.Double pt = new Point2D.Double(localPtClicked.x, localPtClicked.y);
    Predicate<WQMetStation> stationPredicate =
        (WQMetStation metStation) -> {
          Shape localBoundGeom = computeLocalBoundGeometry(metStation);
          return localBoundGeom.contains(pt);
        };

    MetData metDataSet = (MetData) getMap();
    List<WQMetStation> closestStationFound =
        metDataSet.getStations(stationPredicate);
    if (!closestStationFound.isEmpty()) {
      return closestStationFound.get(0);

    }
    return null;
  }

  /**
   * Gets the menu actions for the station under the given point
   * @param lp the local point clicked on
   * @return List<Action>
   */
  public List<Action> getMenuActions(LocalPt lp) {
    List<Action> actions = new ArrayList<>();

      Point2D.Double pt = new Point2D.Double(lp.x, lp.y);
      Predicate<WQMetStation> stationPredicate =
          (WQMetStation metStation) -> {
            Shape localBoundGeom = computeLocalBoundGeometry(metStation);
            return localBoundGeom.contains(pt);
          };

      MetData metDataSet = (MetData) getMap();
      List<WQMetStation> closestStationFound =
          metDataSet.getStations(stationPredicate);
      if (closestStationFound != null && !closestStationFound.isEmpty()) {
        WQMetStation station = closestStationFound.get(0);
        // Only met stations get the action, and it edits the whole MetData rather than the single
        // station.
        if(station.isMetStation()){
          actions.add(new OpenMetEditorAction(this));
        }
      }

    return actions;
  }


  /**
   * Computes the station's icon shape placed at the station's local position
   */
  private Shape computeLocalBoundGeometry(WQMetStation metStation) {


    // A null station, like a station with no icon further down, yields a shape built from a single
    // point at the origin rather than null.
    if (metStation == null) {
      Geometry geometry = _geometryFactory.createPoint(new Coordinate(0, 0));
      return new ShapeWriter().toShape(geometry);
    }



    Geometry geom = metStation.getGeometry();
    // The centroid anchors the icon, so a station with line or area geometry still gets one icon
    // at its center.
    Point pt = geom.getCentroid();

    // convert to local pt
    LocalPt localPt = getMapPanel().scale(this).wp2lp(new WorldPt(pt.getX(), pt.getY()));
    metStation.getGeometry();
    Shape shp = stationToShape(metStation);
    // A station that is not a met station has no icon; it gets a point shape at the origin instead
    // of null, so the caller's contains call still has a shape to test.
    if (shp == null) {
      return new ShapeWriter().toShape(_geometryFactory.createPoint(new Coordinate(0, 0)));
    }
    int[] offsets = new int[2];
    offsets[0] = localPt.x;
    offsets[1] = localPt.y;

    // For a centroid at local (300, 200), the translation is (288, 188), so the 25 pixel icon
    // spans 288 to 313 and 188 to 213.
    AffineTransform af = AffineTransform.getTranslateInstance(offsets[0] - STATION_ICON_WIDTH / 2,
        offsets[1] - STATION_ICON_WIDTH / 2);

    Shape localBound = af.createTransformedShape(shp);
    return localBound;
  }

  protected abstract Predicate<WQMetStation> stationDrawQuery();

  /**
   * An unobserved met station gets the full diamond, an observed one gets the right half, and any
   * other station gets null.
   */
  private Shape stationToShape(WQMetStation station) {

    Shape shp = null;
    if(station.isMetStation() && !station.isObserved()){
      shp = DIAMOND;
    } else if(station.isMetStation() && station.isObserved()) {
      shp = HALF_DIAMOND_RIGHT;
    }

    return shp;
  }

  @Override
  public void draw(Graphics g, MapScale scale) {

    // The geometry glyph gives access to the system, so junctions near a station can be redrawn on
    // top of its icon.
    GeometryMapGlyph systemGlyph = (GeometryMapGlyph) getMapPanel().findGlyphOfClass(GeometryMapGlyph.class, true);
    RssSystem system = null;

    RssSystemGlyph rssGlyph = null;
    if (systemGlyph != null && systemGlyph.getSystemGlyph() != null) {
       rssGlyph = systemGlyph.getSystemGlyph();
      system = (RssSystem) rssGlyph.getMap();
    }


    MetData metDataSet = (MetData) getMap();
    List<WQMetStation> stationsToDraw =
        metDataSet.getMetStationSet().getStations(stationDrawQuery());


    List<String> allLabels = new ArrayList<>();
    List<LocalPt> allLocalPts = new ArrayList<>();

    // Reused for every station; it holds the current centroid for both placement and the junction
    // search.
    WorldPt annoWp = new WorldPt();


    int[] offsets = new int[2];
    Color drawColor = new Color(0xA2, 0x5E, 0xC8);
    // Draw properties, including color, name font and whether names are shown, are chosen by the
    // nearest zoom scale.
    int zoomLevel = WaterQualityDPData.getNearestScale();
    StationSetDrawPropData metstationDrawProps = StationSetDrawPropData.getInstance(zoomLevel);

    if(metstationDrawProps != null){
      drawColor = metstationDrawProps.getMetStationColor();
    }
    Font nameFont = metstationDrawProps.getNameFont();
    if(nameFont == null) {
      nameFont = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
    }

    for (WQMetStation station : stationsToDraw) {
      allLabels.clear();
      allLocalPts.clear();

      WQMetStation metStation = station;

      // Inactive stations are skipped even when the draw query selected them.
      if (!metStation.isActive()) {
        continue;
      }

      Geometry geom = metStation.getGeometry();
      Shape shp = stationToShape(metStation);

      Point pt = null;
      try {
         pt = geom.getCentroid();
    		annoWp.e = pt.getX();
        annoWp.n = pt.getY();
    		LocalPt lpt = transformPointToLocal(annoWp);
        offsets[0] = lpt.x;
        offsets[1] = lpt.y;
      } catch (CRSException e) {
        e.printStackTrace();
        return;
      }

      AffineTransform af = AffineTransform.getTranslateInstance(offsets[0] - STATION_ICON_WIDTH / 2,
              offsets[1] - STATION_ICON_WIDTH / 2);

      Shape localBound = af.createTransformedShape(shp);
      g.setColor(drawColor);


        // Only the selected station gets an outline; every other icon is just filled with the draw
        // color.
        if (_selectedStation != null && _selectedStation.equals(station)) {
          g.setColor(Color.yellow);
          ((Graphics2D) g).fill(localBound);
          g.setColor(Color.black);
          ((Graphics2D) g).setStroke(new BasicStroke(1));
          ((Graphics2D) g).draw(localBound);
        } else {
          ((Graphics2D) g).fill(localBound);
        }

      if(system != null){
        // A junction found within 5.0 world units of the centroid is drawn again so it stays
        // visible over the icon.
        JunctionElement junction = system.findJunction(annoWp, 5.0);
        if (junction != null) {
          rssGlyph.drawJunction(g, scale, junction);
        }
      }



      // Names are queued as labels half a level above this glyph rather than drawn directly, and
      // each one is anchored at the icon center.
      float nameDrawLevel = _glyphLevel+0.5f;
      if (metstationDrawProps.isDrawName()) {
        _mapPanel.viewport().addMapLabelItem(new MapLabelItem(metStation.getName(),
                offsets[0],
                offsets[1],
                0,
                16,
                nameDrawLevel,
                nameFont,
                Color.black,
                null,
                false,
                g));
      }




    }
  }

  public void setSelectedStation(WQMetStation cwmsStation) {
    _selectedStation = cwmsStation;
  }

  WQMetStation getSelectedStation() {
    return _selectedStation;
  }

  /**
   * A polyline with one vertex per degree, 361 in all, centered on the origin, so it spans -radius
   * to radius.
   */
  static class Circle extends Path2D.Double
  {

    public Circle(double radius){
      for(int i  = 0; i<=360; i++){
        double x = radius * Math.cos(Math.toRadians(i));
        double y = radius * Math.sin(Math.toRadians(i));
        if(i == 0){
          this.moveTo(x,y);
        } else {
          this.lineTo(x,y);
        }
      }

      this.closePath();
    }
  }

  /**
   * Vertices sit at the edge midpoints of a width by height box whose corner is at the origin; as
   * an Icon it outlines itself at the given position.
   */
  public static class Diamond extends Path2D.Double implements Serializable, Icon {

    private double _width;
    private double _height;

    public Diamond(double width, double height){
      _width = width;
      _height = height;
      draw(width, height);
    }

    private void draw(double width, double height){
      this.moveTo(0,height/2);
      this.lineTo(width/2,0);
      this.lineTo(width,height/2);
      this.lineTo(width/2,height);
      this.closePath();
    }

    @Override  public void paintIcon(Component c, Graphics g, int x, int y) {
      g.translate(x,y);

      // The path is cleared and rebuilt before drawing, and the translation is undone afterwards
      // so the caller's Graphics keeps its origin.
      reset();
      draw(_width, _height);
      ((Graphics2D)g).draw(Diamond.this);
      g.translate(-x,-y);
    }

    @Override  public int getIconWidth() {
      return (int)_width;
    }

    @Override  public int getIconHeight() {
      return (int)_height;
    }
  }

  /**
   * Left half of the diamond, cut along the vertical line at width / 2, with its point facing
   * left.
   */
  static class HalfDiamondLeft extends Path2D.Double
  {

    public HalfDiamondLeft(double width, double height){
      this.moveTo(0, height/2);
      this.lineTo(width/2,0);
      this.lineTo(width/2,height);
      this.closePath();
    }
  }

  /**
   * Right half of the same diamond, pointing right; the shared cut line at width / 2 keeps both
   * halves inside the full diamond's box.
   */
  static class HalfDiamondRight extends Path2D.Double
  {

    public HalfDiamondRight(double width, double height){
      this.moveTo(width/2,0);
      this.lineTo(width,height/2);
      this.lineTo(width/2,height);
      this.closePath();
    }
  }

  static class OpenMetEditorAction extends AbstractAction {

    /**
     * Kept so the MetData is read from the glyph when the action runs.
     */
    final AbstractMetStationSetGlyph glyph;

    public OpenMetEditorAction(AbstractMetStationSetGlyph glyph) {
      super("Edit Met Dataset...");
      this.glyph = glyph;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      ClientMode mode = ClientApp.frame().getCurrentMode();

      // In any other client mode the action does nothing.
      if (mode instanceof WqClientMode) {
        ((WqClientMode) mode).displayMetDataSetEditor((MetData) glyph.getMap());
      }
    }
  }

}
