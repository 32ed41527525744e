/*
 * Draws the open study's computation points and the watershed's stations on the map, and handles
 * picking, selecting and creating stations and the station popup menu for the station tool. A
 * computation point is placed by finding its reach in the stream alignment glyph on the same map
 * panel and taking the location at its stream station. Stations are read afresh from the first
 * object of the workspace's StationSet data list on every call. The selected station is the only
 * state kept between calls. Creating, editing or deleting a station marks the set modified, saves
 * it through its data list and repaints.
 */
package hec.watershed.client;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.StreamAlignment;
import hec.map.LocalPt;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.WorldPt;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.DataStruct;
import hec.model.StreamElement;
import hec.watershed.model.ComputationPoint;
import hec.watershed.model.ComputationPointLayer;
import hec.watershed.model.Station;
import hec.watershed.model.StationSet;
import hec.watershed.model.StationSetDataList;
import hec.watershed.model.StationSetDataObject;
import hec.watershed.model.Study;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Draws a watershed study on the map: its computation points on the streams and its stations, in
 * the colors of the study drawing properties. Stations are found, selected and created here for
 * the station mouse tool; they are kept in the watershed's first station set.
 */
public class StudySystemGlyph extends StudySystemMapGlyph
{
	/** Pixels around a station's icon that pick it. */
	private static final int PICK = 6;

	/**
	 * Shared instances, so a change made in any of them shows at the next draw.
	 */
	StudyReservoirDPData resDPData = StudyReservoirDPData.getData();
	StudyLeveeDPData _leveeData = StudyLeveeDPData.getData();
	StudyDiversionDPData _diversionData = StudyDiversionDPData.getData();
	StudyChannelModDPData _channelModDpData = StudyChannelModDPData.getData();
	StudyCompPtDPData _compPtData = StudyCompPtDPData.getData();
	StudyStationSetDPData _stationSetData = StudyStationSetDPData.getData();

	private final Study _study;
	private final StudyDrawingAttributeSet _attributeSet = new StudyDrawingAttributeSet();
	private final List<ComputationPointLayer> _compPtLayers;
	private Station _selectedStation;

	public StudySystemGlyph(MapPanel mapPanel, Study study)
	{
		super(mapPanel, null);
		_study = study;
		_attributeSet.setGlyph(this);
		// A single fixed layer, named and iconed after the attribute set's computation point
		// entry.
		_compPtLayers = Collections.singletonList(new ComputationPointLayer(StudyDrawingAttributeSet.COMPUTATION_POINTS,
				_attributeSet.getIcon(StudyDrawingAttributeSet.COMPUTATION_POINTS)));
	}

	@Override
	protected Object getDataObject()
	{
		return _study;
	}

	@Override
	public String getName()
	{
		return _study == null ? "Study" : _study.getName();
	}

	@Override
	public StudyDrawingAttributeSet getAttributeSet()
	{
		return _attributeSet;
	}

	@Override
	public List<ComputationPointLayer> getComputationPointLayers()
	{
		return _compPtLayers;
	}

	private StreamAlignment getStreamAlignment()
	{
		// Finds the stream alignment through its glyph on this map panel; without one, computation
		// points are not drawn.
		StreamAlignmentGlyph g = _mapPanel == null ? null
				: (StreamAlignmentGlyph) _mapPanel.findGlyphOfClass(StreamAlignmentGlyph.class.getName());
		return g == null ? null : g.getStreamAlignment();
	}

	private static StationSetDataObject getStationSetObject()
	{
		if (ClientApp.Workspace() == null)
		{
			return null;
		}
		StationSetDataList list = (StationSetDataList) ClientApp.Workspace().getDataListContainer()
				.getDataList(StationSet.class.getName());
		DataStruct[] sets = list == null ? null : list.getObjectArray();
		// Only the first station set is used; a missing list or an empty one gives null.
		return sets == null || sets.length == 0 ? null : (StationSetDataObject) sets[0];
	}

	/** The stations of the watershed's station set. */
	public List<Station> getStations()
	{
		StationSetDataObject obj = getStationSetObject();
		// With no station set, the new empty list is not kept, so adding to it stores nothing.
		return obj == null || obj.getStationSet() == null ? new ArrayList<>() : obj.getStationSet().getFeatures();
	}

	/** Where the station's icon goes: its icon location, else its point. */
	private static WorldPt iconLocation(Station s)
	{
		if (s.getStationIconLocation() != null)
		{
			return s.getStationIconLocation();
		}
		// The point geometry is the fallback; with neither, the station is skipped when drawing
		// and picking.
		return s.getGeometry() == null ? null : new WorldPt(s.getGeometry().getX(), s.getGeometry().getY());
	}

	@Override
	public void draw(Graphics g, MapScale scale)
	{
		if (_attributeSet.isAttributeShown(StudyDrawingAttributeSet.COMPUTATION_POINTS))
		{
			drawComputationPoints(g, scale);
		}
		if (_attributeSet.isAttributeShown(StudyDrawingAttributeSet.STATIONS))
		{
			for (Station s : getStations())
			{
				drawStation(g, scale, s);
			}
		}
	}

	private void drawComputationPoints(Graphics g, MapScale scale)
	{
		StreamAlignment alignment = getStreamAlignment();
		Object[] points = _study == null ? null : _study.getComputationPointList();
		if (alignment == null || points == null)
		{
			return;
		}
		int w = _compPtData.compPtWidth;
		for (Object o : points)
		{
			ComputationPoint cp = (ComputationPoint) o;
			// A point whose stream id matches no reach is skipped.
			StreamElement reach = alignment.findReach(cp.getStreamId());
			if (reach == null)
			{
				continue;
			}
			LocalPt p = scale.wp2lp(reach.getLocationByStation(cp.getStreamStation()));
			g.setColor(_compPtData.fillColor);
			// Centers the circle on the point: with width 9 and the point at (100, 50), the box
			// starts at (96, 46) and is 9 pixels wide.
			g.fillOval(p.x - w / 2, p.y - w / 2, w, w);
			drawName(g, p, cp.getName(), _compPtData.drawName, _compPtData.nameFont);
		}
	}

	private void drawStation(Graphics g, MapScale scale, Station s)
	{
		WorldPt wp = iconLocation(s);
		if (wp == null)
		{
			return;
		}
		LocalPt p = scale.wp2lp(wp);
		// Color follows the met flag; any station that is not a met station is drawn as observed.
		Color c = s.isMetStation() ? _stationSetData.getMetStationColor() : _stationSetData.getObservedStationColor();
		// Upward triangle with the same half-size as the pick box: at (100, 50) the corners are
		// (94, 56), (106, 56) and (100, 44).
		int[] xs = {p.x - PICK, p.x + PICK, p.x};
		int[] ys = {p.y + PICK, p.y + PICK, p.y - PICK};
		g.setColor(c);
		g.fillPolygon(xs, ys, 3);
		// Identity comparison: the outline is red only for the very object held as selected.
		g.setColor(s == _selectedStation ? Color.red : Color.black);
		g.drawPolygon(xs, ys, 3);
		drawName(g, p, s.getName(), _stationSetData.isDrawName(), _stationSetData.getNameFont());
	}

	private void drawName(Graphics g, LocalPt p, String name, boolean draw, java.awt.Font font)
	{
		// A name is drawn only when the kind's own flag is on and the map's labels attribute is
		// shown as well.
		if (draw && name != null && _attributeSet.isAttributeShown(StudyDrawingAttributeSet.LABELS))
		{
			g.setColor(Color.black);
			g.setFont(font);
			// Starts 8 pixels right of the point, clear of the icon, with the text baseline on the
			// point's y.
			g.drawString(name, p.x + PICK + 2, p.y);
		}
	}

	/** The station whose icon is at the pixel, or null. */
	public Station findStation(LocalPt pt)
	{
		if (_mapPanel == null)
		{
			return null;
		}
		MapScale scale = _mapPanel.scale(this);
		for (Station s : getStations())
		{
			WorldPt wp = iconLocation(s);
			if (wp != null)
			{
				LocalPt p = scale.wp2lp(wp);
				// A 13-by-13-pixel square around the icon point; when icons overlap, the first
				// station in list order wins.
				if (Math.abs(p.x - pt.x) <= PICK && Math.abs(p.y - pt.y) <= PICK)
				{
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * Selects the station at the pixel (none when there is none there).
	 *
	 * @param add keep the selection made before
	 * @param editing the station is selected to be edited
	 */
	public Station selectStation(LocalPt pt, boolean add, boolean editing)
	{
		Station s = findStation(pt);
		// Without add, a click on empty map clears the selection; with add, it keeps the earlier
		// one.
		if (!add || s != null)
		{
			_selectedStation = s;
		}
		if (_mapPanel != null)
		{
			_mapPanel.paintMap();
		}
		return s;
	}

	@Override
	public void clearSelection()
	{
		super.clearSelection();
		_selectedStation = null;
	}

	/** Makes a station at the pixel, adds it to the station set and saves it. */
	public Station createStation(LocalPt pt)
	{
		StationSetDataObject obj = getStationSetObject();
		if (obj == null || obj.getStationSet() == null || _mapPanel == null)
		{
			return null;
		}
		// The pixel is turned into map coordinates with this glyph's own scale.
		WorldPt wp = _mapPanel.scale(this).lp2wp(pt);
		Station station = new Station();
		// Numbered from the current count, e.g. a set of 3 stations gives "Station 4".
		station.setName("Station " + (obj.getStationSet().getFeatures().size() + 1));
		station.setGeometry(new GeometryFactory().createPoint(new Coordinate(wp.e, wp.n)));
		// The geometry and the icon location start at the same point.
		station.setStationIconLocation(wp);
		obj.getStationSet().getFeatures().add(station);
		// Saved before the selection changes and the map repaints.
		saveStations(obj);
		_selectedStation = station;
		_mapPanel.paintMap();
		return station;
	}

	private static void saveStations(StationSetDataObject obj)
	{
		// The modified flag is set even when the data list cannot save the object.
		obj.setModified(true);
		if (obj.getDataList() instanceof StationSetDataList)
		{
			((StationSetDataList) obj.getDataList()).saveObject(obj);
		}
	}

	/** The menu of the station at the pixel: whether it is a met station, and delete it. */
	public boolean stationPopupMenu(LocalPt pt)
	{
		Station s = findStation(pt);
		StationSetDataObject obj = getStationSetObject();
		// Returns false, with no menu, when no station is under the pixel.
		if (s == null || obj == null || _mapPanel == null)
		{
			return false;
		}
		JPopupMenu menu = new JPopupMenu(s.getName());
		JMenuItem delete = new JMenuItem("Delete " + s.getName());
		delete.addActionListener(e ->
		{
			// Removes the station only after the user answers yes.
			if (JOptionPane.showConfirmDialog(_mapPanel, "Delete station " + s.getName() + "?", "Delete Station",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				obj.getStationSet().getFeatures().remove(s);
				saveStations(obj);
				_mapPanel.paintMap();
			}
		});
		// The check box starts in the station's current met state.
		JCheckBoxMenuItem met = new JCheckBoxMenuItem("Met Station", s.isMetStation());
		met.addActionListener(e ->
		{
			s.setMetStation(met.isSelected());
			saveStations(obj);
			_mapPanel.paintMap();
		});
		menu.add(met);
		menu.add(delete);
		menu.show(_mapPanel.viewport(), pt.x, pt.y);
		// True tells the caller that a menu was shown.
		return true;
	}
}
