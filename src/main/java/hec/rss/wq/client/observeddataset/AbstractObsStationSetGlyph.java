/*
 * Draws the observed stations of an ObsDatasetManager as map icons and resolves mouse positions
 * back to a station. A subclass's stationDrawQuery picks which stations draw renders. Each icon is
 * centred on the station's icon location when one is set and not exactly (0,0), otherwise on its
 * geometry centroid. findStation hit-tests in local pixels and backs the tooltip, popup menu and
 * menu actions. The station stored by setSelectedStation is drawn highlighted on the next draw.
 */
package hec.rss.wq.client.observeddataset;

import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.HecClientFrame;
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
import hec.rss.wq.client.geometry.GeometryMapGlyph;
import hec.rss.wq.client.metstation.StationSetDrawPropData;
import hec.rss.wq.model.ObsDatasetManager;
import hec.wqengineimpl.observed.WQObsStation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.Action;

/**
 * Observed Station map glyph object.
 */
public abstract class AbstractObsStationSetGlyph extends MapGlyph {
	
	/**
	 * Icons are 25 pixels square. The diamond shapes span 0..25 from the origin, so they are
	 * translated by half the size to centre them, while CIRCLE is centred on the origin.
	 */
	private static final int STATION_ICON_WIDTH = 25;
	private static final int STATION_ICON_HEIGHT = STATION_ICON_WIDTH;
	private static final Shape HALF_DIAMOND_LEFT = new HalfDiamondLeft(STATION_ICON_WIDTH, STATION_ICON_HEIGHT);
	private static final Shape HALF_DIAMOND_RIGHT = new HalfDiamondRight(STATION_ICON_WIDTH, STATION_ICON_HEIGHT);
	private static final Shape DIAMOND = new Diamond(STATION_ICON_WIDTH, STATION_ICON_HEIGHT);
	private static final Shape CIRCLE = new Circle(STATION_ICON_WIDTH / 2.0);
	/**
	 * Used only to build the fallback point shape in computeLocalBoundGeometry.
	 */
	private GeometryFactory _geometryFactory;
	private WQObsStation _selectedStation;

	AbstractObsStationSetGlyph(MapPanel mapPanel, ObsDatasetManager obsDatasetManager) {
		super(mapPanel, obsDatasetManager);
		_geometryFactory = new GeometryFactory();
	}
	
	/**
	 * Pads the bounds by 25 local pixels on every side, so icons centred on edge stations stay
	 * inside them. The padding goes through local pixels, so it is constant on screen at any zoom.
	 */
	@Override
	public WorldRect getBounds() {
		WorldRect worldBoundRect = super.getBounds();
		MapScale scale;
		LocalRect localRect = (scale = _mapPanel.scale(this)).wr2lr(worldBoundRect);
		localRect.l -= 25;
		localRect.r += 25;
		localRect.t -= 25;
		localRect.b += 25;
		return scale.lr2wr(localRect);
	}
	
	/**
	 * The hit station is selected before the current client mode builds its menu for it. Returns
	 * false when no station is under the point.
	 */
	public boolean objectPopupMenu(LocalPt p, int modifier) {
		WQObsStation station;
		if ((station = findStation(p)) != null) {
			objectSelect(p, modifier);
			HecClientFrame frame;
			ClientMode mode;
			return (mode = (frame = ClientApp.frame()).getCurrentMode()).objectPopupMenu(new ObservedStationNamedType(station), p);
		}
		return false;
	}

	@Override
	public String getToolTipText(WorldPt p, MouseEvent e) {
		WQObsStation station;
		// findStation works in local pixels, so the world point is converted first. A null result
		// means no tooltip is shown.
		if ((station = findStation(getMapPanel().scale(this).wp2lp(p))) == null) {
			return null;
		}
		return "Observed Station: " + station.getName();
	}

	/**
	 * A station with an icon location other than null or exactly (0,0) is hit-tested against a
	 * 50x50-pixel box around that location. A station without one is hit-tested against its icon shape at the geometry
	 * centroid. All stations the manager matches are tested, not only those draw() renders. The
	 * first match in the manager's order wins.
	 */
	public WQObsStation findStation(LocalPt p) {
		Predicate<WQObsStation> lp = (station -> {
			WorldPt stationLoc;
			if (((stationLoc = station.getStationIconLocation()) != null) && ((stationLoc.e != 0.0D) || (stationLoc.n != 0.0D))) {
				return computeLocalBoundRect(stationLoc, 25).contains(p);
			}
			return computeLocalBoundGeometry(station).contains(new Point2D.Double(p.x, p.y));
		});
		
		ObsDatasetManager obsDatasetManager;
		List<WQObsStation> stations;
		if (!(stations = (obsDatasetManager = (ObsDatasetManager) getMap()).getStations(lp)).isEmpty()) {
			return stations.get(0);
		}
		return null;
	}
	
	
	/**
	 * Maps the world point to a zero-size local rectangle and widens any zero dimension by
	 * halfBoxSize on each side. For example, a point at local (100,200) with halfBoxSize 25
	 * becomes (75,175)-(125,225). A null point gives an empty rectangle at the origin.
	 */
	private LocalRect computeLocalBoundRect(WorldPt p, int halfBoxSize) {
		if (p == null) {
			return new LocalRect(0, 0, 0, 0);
		}
		WorldRect worldRect = new WorldRect(p.e, p.n, p.e, p.n);
		MapScale scale;
		LocalRect lr = (scale = getMapPanel().scale(this)).wr2lr(worldRect);
		int left = lr.l;
		int right = lr.r;
		int top = lr.t;
		int bottom = lr.b;
		if (lr.width() == 0) {
			left = lr.l - halfBoxSize;
			right = lr.l + halfBoxSize;
		}
		if (lr.height() == 0) {
			top = lr.t - halfBoxSize;
			bottom = lr.t + halfBoxSize;
		}
		return new LocalRect(left, top, right, bottom);
	}
	
	/**
	 * Returns an empty list when nothing is hit or the station is not observed. Otherwise it holds
	 * one editor action bound to that station.
	 */
	public List<Action> getMenuActions(LocalPt p) {
		List<Action> actions = new ArrayList<>();
		WQObsStation station;
		if ((station = findStation(p)) == null) {
			return actions;
		}
		if (station.isObserved()) {
			OpenObsEditorAction openEditor;
			(openEditor = new OpenObsEditorAction(this)).setSelectedStation(station);
			actions.add(openEditor);
		}
		return actions;
	}
	
	public void setSelectedStation(WQObsStation station) {
		_selectedStation = station;
	}

	/**
	 * Places the station's icon shape centred on its geometry centroid in local pixels. It uses an
	 * integer offset of 12, so it sits half a pixel off from draw's 12.5. A null station, or a
	 * station with no icon shape, yields ShapeWriter's shape for a point at the origin.
	 */
	private Shape computeLocalBoundGeometry(WQObsStation station) {
		if (station == null) {
			return new ShapeWriter().toShape(_geometryFactory.createPoint(new Coordinate(0.0D, 0.0D)));
		}
		LocalPt lp;
		{
			Point c = station.getGeometry().getCentroid();
			WorldPt clocation = new WorldPt(c.getX(), c.getY());
			lp = getMapPanel().scale(this).wp2lp(clocation);
		}
		Shape baseShape;
		if ((baseShape = stationToShape(station)) == null) {
			return new ShapeWriter().toShape(_geometryFactory.createPoint(new Coordinate(0.0D, 0.0D)));
		}
		int[] anchorOffset = { lp.x, lp.y };
		{
			int iconXOffset = anchorOffset[0] - 12;
			int iconYOffset = anchorOffset[1] - 12;
			AffineTransform t;
			return (t = AffineTransform.getTranslateInstance(iconXOffset, iconYOffset)).createTransformedShape(baseShape);
		}
	}

	/**
	 * Selects the stations that draw renders. It is not applied by findStation.
	 */
	protected abstract Predicate<WQObsStation> stationDrawQuery();

	/**
	 * An observed non-met station gets the diamond, and an observed met station gets the left
	 * half-diamond. Any unobserved station gets null.
	 */
	private Shape stationToShape(WQObsStation station) {
		if ((!station.isMetStation()) && (station.isObserved())) {
			return DIAMOND;
		}
		if ((station.isMetStation()) && (station.isObserved())) {
			return HALF_DIAMOND_LEFT;
		}
		return null;
	}

	@Override
	public void draw(Graphics g, MapScale scale) {
		GeometryMapGlyph glyph;
		// The geometry glyph, when present, supplies the RssSystem whose junctions are redrawn
		// over the station icons.
		GeometryMapGlyph gglyph = glyph = (GeometryMapGlyph) getMapPanel().findGlyphOfClass(GeometryMapGlyph.class, true);
		RssSystem sys = null;
		RssSystemGlyph sysGlyph = null;
		if (gglyph != null) {
			sys = (RssSystem) (sysGlyph = glyph.getSystemGlyph()).getMap();
		}
		ObsDatasetManager obsDatasetManager;
		List<WQObsStation> stations = (obsDatasetManager = (ObsDatasetManager) this.getMap()).getObsStationSet().getStations(stationDrawQuery());
		List<Object[]> innerKeys = new ArrayList();
		List<Path2D> shapes = new ArrayList();
		
		WorldPt cloc = new WorldPt();
		int[] anchorOffset = new int[2];
		// These are the fallback colour and font. They are used when there are no draw properties
		// for the nearest scale, or those properties have no font.
		Color dfltColor = new Color(37, 143, 203);
		int scale2 = WaterQualityDPData.getNearestScale();
		StationSetDrawPropData stationSetDP;
		if ((stationSetDP = StationSetDrawPropData.getInstance(scale2)) != null) {
			dfltColor = stationSetDP.getObservedStationColor();
		}
		Font font = stationSetDP != null ? stationSetDP.getNameFont() : null;
		if (font == null) {
			font = new Font("SansSerif", Font.PLAIN, 10);
		}
		for (WQObsStation station : stations) {
			innerKeys.clear();
			shapes.clear();
			// Inactive stations are skipped entirely: no icon, leader line or label.
			if (!station.isActive()) {
				continue;
			}
			Geometry geometry = station.getGeometry();
			WorldPt stationLoc = station.getStationIconLocation();
			Shape baseShape = stationToShape(station);
			try {
				{
					Point centroid = geometry.getCentroid();
					cloc.e = centroid.getX();
					cloc.n = centroid.getY();
					// cloc keeps the centroid for the later junction lookup, even when the icon is
					// anchored at the icon location.
					LocalPt lcoord = transformPointToLocal(cloc);
					if ((stationLoc != null) && ((stationLoc.e != 0.0D) || (stationLoc.n != 0.0D))) {
						lcoord = transformPointToLocal(stationLoc);
					}
					anchorOffset[0] = lcoord.x;
					anchorOffset[1] = lcoord.y;
				}
			} catch (CRSException ex) {
				// A coordinate conversion failure ends the whole draw, so stations later in the
				// list are not drawn.
				ex.printStackTrace();
				return;
			}
			// Centres the 25-pixel icon on the anchor. For an anchor at (100,200), the top-left
			// corner is (87.5,187.5).
			double iconXOffset = anchorOffset[0] - STATION_ICON_WIDTH / 2.0D;
			double iconYOffset = anchorOffset[1] - STATION_ICON_HEIGHT / 2.0D;
			AffineTransform t;
			Shape finalShape = (t = AffineTransform.getTranslateInstance(iconXOffset, iconYOffset)).createTransformedShape(baseShape);
			g.setColor(dfltColor);
			// The selected station is filled yellow with a 1-pixel black outline. Every other
			// station is only filled in the set colour.
			if ((_selectedStation != null) && (_selectedStation.equals(station))) {
				g.setColor(Color.yellow);
				((Graphics2D) g).fill(finalShape);
				g.setColor(Color.black);
				((Graphics2D) g).setStroke(new BasicStroke(1.0F));
				((Graphics2D) g).draw(finalShape);
			} else {
				((Graphics2D) g).fill(finalShape);
			}
			JunctionElement junction;
			// Any junction within 5.0 of the station centroid is redrawn on top of the icon.
			if ((sys != null) && ((junction = sys.findJunction(cloc, 5.0D)) != null)) {
				sysGlyph.drawJunction(g, scale, junction);
			}
			// When the icon is moved off the geometry, a line links the icon location to the
			// centroid.
			if ((stationLoc != null) && ((stationLoc.e != 0.0D) || (stationLoc.n != 0.0D))) {
				LocalPt locationPt = scale.wp2lp(stationLoc);
				Point center = station.getGeometry().getCentroid();
				LocalPt centerPt = scale.wp2lp(new WorldPt(center.getX(), center.getY()));
				g.setColor(dfltColor);
				g.drawLine(locationPt.x, locationPt.y, centerPt.x, centerPt.y);				
			}
			// Labels sit half a level above this glyph. They are queued on the viewport rather
			// than painted here, placed at the icon anchor.
			float level = _glyphLevel + 0.5F;
			MapLabelItem maplabel = new MapLabelItem(station.getName(), anchorOffset[0], anchorOffset[1], 0, 16, level, font, Color.black, null, false, g);
			_mapPanel.viewport().addMapLabelItem(maplabel);
		}
	}
	
	public WQObsStation getSelectedStation() {
		return _selectedStation;
	}

}
