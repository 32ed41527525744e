/*
 * Handles mouse gestures for selecting, creating and moving watershed stations on the map. A click
 * selects a station through the study-system glyph; a double click puts it in edit mode and finds
 * the stream reach under or nearest the station. A press on the icon or snap point starts a move,
 * drags draw XOR feedback (snapping observed stations onto the reach), and the release writes the
 * icon location, geometry and stream station and name. Every handler first refreshes _ssGlyph with
 * findStationSetGlyph. The handlers share _station, _stream and the _editingStation and _moving
 * flags, so a move needs the order double click, press, drag, release.
 */
package hec.watershed.client;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.MapCanvas;
import hec.map.MapGlyph;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.WorldPt;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;
import hec.model.StreamNode;
import hec.watershed.model.Station;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.List;

public class StationMouseAdapter extends MapMouseAdapter 
{
	public StationMouseAdapter( MapPanel mapPanel, MapCanvas mapCanvas)
	{
		super( mapPanel, mapCanvas);

	}

    /**
     * Local pixel point of the stream snap during a drag: set from the cursor while the snap point
     * is dragged, copied from the station's stored snap point while the icon is dragged, and
     * cleared when there is no reach to snap to.
     */
    private LocalPt _snapToStreamPoint;
    /**
     * Snap marker built for a double-clicked station at its geometry, for a new station at its
     * release point, and again on every drawStation call; mouseReleased stores it on the station
     * and uses its snap-to-stream point as the drop location when there was no drag.
     */
    private ObsStationSnapPoint _snapDrawPoint;
    /**
     * True when the press fell outside the icon box but on the station's snap point; drag and
     * release then move the stream geometry instead of the icon, and a completed move resets it to
     * false.
     */
    private boolean _snapPointClicked;
    
    /**
     * Station handled by the last completed move; mouseClicked does not rebuild the snap marker
     * when this same station is double-clicked again.
     */
    private Station _prevStation;


	StreamAlignmentGlyph _alignmentGlyph		= null;
	StreamElement _stream		= null;
    
	Station _station = null;
	
	/**
	 * Set by a double click and cleared by a single click or a click on empty space; mousePressed
	 * and mouseDragged act only while it is true.
	 */
	boolean _editingStation = false;
	/**
	 * Set when a press hits the icon or snap point, or right after a new station is created;
	 * mouseReleased commits a move only while it is set.
	 */
	boolean _moving = false;

	/**
	 * A double click selects the station for editing and, for a different station with a geometry,
	 * puts a fresh snap marker at that geometry in local pixels; a single click selects without
	 * editing. For a selected station the reach containing its geometry centroid is looked up,
	 * with the nearest reach as the fallback.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if(!this.findStationSetGlyph())
			return;

		LocalPt pt = new LocalPt();
		pt.init(e.getX(), e.getY());
		
		Station station = null;

        if(e.getClickCount()==2){

			station = _ssGlyph.selectStation(pt, false, true);
			_editingStation = true;
			_station = station;
			if (_station != null && _prevStation != _station && _station.getGeometry() != null) {
				_snapDrawPoint = new ObsStationSnapPoint(5);
				Geometry geometry = _station.getGeometry();
				_snapDrawPoint.setSnapToStreamPoint(_mapPanel.scale().wp2lp( 
							new WorldPt(geometry.getCoordinate().x,
								geometry.getCoordinate().y)));
			}
		} else {

			if(!this.findStationSetGlyph())
				return;

			station = _ssGlyph.selectStation(pt, false, false);
			_editingStation = false;
			_station = station;
		}

		// Clicking empty space clears the reach, so a later drag cannot snap to a stream.
		if (station == null) {
				
			_editingStation = false;
			_stream = null;  
			
		} else {

			// A station with no icon location gets one at its geometry's first coordinate, so the
			// hit test in mousePressed has a point to test against.
			if (_station.getStationIconLocation() == null
				&& _station.getGeometry() != null) {
				// no icon location yet: place the icon at the station geometry
				Geometry geometry = station.getGeometry();
				_station.setStationIconLocation(new WorldPt(geometry.getCoordinate().x,
					geometry.getCoordinate().y));
			}

			// The reach kept in _stream is used for snapping while dragging and for the stream
			// station and name written on release.
			_alignmentGlyph = (StreamAlignmentGlyph)_mapPanel.findGlyphOfClass(StreamAlignmentGlyph.class.getName());
			if(_alignmentGlyph != null && station.getGeometry() != null) {
				Geometry geometry = station.getGeometry();
				Point centroid = geometry.getCentroid();
				_stream = _alignmentGlyph.findReach(new WorldPt(centroid.getX(), 
					centroid.getY()));
				if (_stream == null) {
					_stream = _alignmentGlyph.findNearestReach(new WorldPt(centroid.getX(), 
						centroid.getY()));
				}
			}
		}
		
		_mapPanel.paintMap();		
	}
	
	
	/**
	 * Starts a move only for a station in edit mode whose icon location is known; the press must
	 * fall within 8 pixels of the icon on both axes or on the station's snap point, otherwise
	 * nothing changes.
	 */
	public void mousePressed(MouseEvent e)
	{
		if( _editingStation && _station != null)
		{
			if(!this.findStationSetGlyph())
				return;

			LocalPt pt = new LocalPt();
			pt.init(e.getX(), e.getY());
			
			WorldPt wpt = _station.getStationIconLocation();
			LocalRect localRect = new LocalRect();
			LocalPt stationLocalPt = new LocalPt();

            if( ( wpt==null ))
                return;
            
			_mapPanel.scale().wp2lp(wpt, stationLocalPt);



			// Example: for an icon at local (100, 50) the box runs from (92, 42) to (108, 58), so
			// a press at (105, 55) starts a move and one at (120, 50) does so only if it hits the
			// snap point.
			localRect.init(stationLocalPt.x-8, stationLocalPt.y-8, stationLocalPt.x+8, stationLocalPt.y+8);

			if(!localRect.contains(pt))
            {
				_snapPointClicked = (_station.getSnapPoint() != null &&
					_station.getSnapPoint().isClicked(e));
				if (!_snapPointClicked) {									
					return;
				}
            }
			_mapPanel.viewport().setCursor(Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR));

			Graphics g = _mapCanvas.getGraphics();
			// XOR painting lets the same 10 by 10 square be erased later by painting it again at
			// the same spot.
			g.setXORMode(new Color(0xFFFFFF));
			g.fillRect(pt.x-5, pt.y-5, 10, 10);
			g.setPaintMode();
			g.dispose();
			_moving = true;
	    }
	}
	
	LocalPt _dragPt = new LocalPt();

	/**
	 * Gives rubber-band feedback: the square and connector at the previous drag point are painted
	 * again in XOR to erase them, the new point is worked out, and both are painted at it. For an
	 * observed station with a reach, the cursor is turned into a stream station value and back
	 * into a world point, so the snap end follows the reach.
	 */
	public void mouseDragged(MouseEvent e)
	{
		super.mouseDragged(e);
		LocalPt pt = new LocalPt();
		pt.init(e.getX(),e.getY());

		if(!this.findStationSetGlyph())
			return;

		MapScale scl = _mapPanel.scale(_ssGlyph);
		Graphics g = _mapCanvas.getGraphics();

		if( _station != null && _editingStation && _moving) {
			
            // erase old station icon
            if( _dragPt!=null)
            {
                g.setXORMode(new Color(0xFFFFFF));
                g.fillRect(_dragPt.x-5, _dragPt.y-5, 10, 10);

				drawStation(scl, g);
            }
            else
                _dragPt = new LocalPt();
			
			if (_station.isObservedStation() && _stream != null) {
				
				double stationByLocation = _stream.getStationByLocation(scl.lp2wp(pt));
				WorldPt wp = _stream.getLocationByStation(stationByLocation);
				// A station with no geometry gets one at the projected point, so drawStation has a
				// stream end for the connector.
				if (_station.getGeometry() == null) {
					_station.setGeometry(new GeometryFactory().createPoint(new Coordinate(wp.e, wp.n)));
				}

				if (_snapPointClicked) {
					if (_snapToStreamPoint == null) {
						_snapToStreamPoint = new LocalPt();
					}
					_station.setGeometry(new GeometryFactory().createPoint(new Coordinate(wp.e, wp.n)));
            		_snapToStreamPoint.init(pt);
					// While the snap point is dragged, the feedback square follows the projected
					// stream point rather than the raw cursor.
					_dragPt.init(scl.wp2lp(wp));
				} else {
					 //move the icon
					_station.setStationIconLocation(scl.lp2wp(pt));
					_dragPt.init(pt);
					// While the icon is dragged, the snap end stays where the station's stored
					// snap marker puts it.
					if (_station.getSnapPoint() != null && _station.getSnapPoint().getSnapToStreamPoint() != null) {
						_snapToStreamPoint  = _station.getSnapPoint().getSnapToStreamPoint();
					} else {
						_snapToStreamPoint = null;		
					}									
				}
				
			} else {
				// Met stations, and stations without a reach, follow the cursor with no snapping.
				_dragPt.init(pt);		
				_snapToStreamPoint = null;		
			}
			
       	    g.fillRect(_dragPt.x-5, _dragPt.y-5, 10, 10);

			drawStation(scl, g);			
		}

    }
    
    /**
     * Draws the connector from the icon location to the geometry centroid in the observed-station
     * color (or the current color when that is null), then a black snap marker at the stream end.
     * It needs _ssGlyph already set, and it draws nothing unless the station is observed, a reach
     * is known and both locations exist.
     */
    private void drawStation(MapScale scl, Graphics g){
		//draw line from station icon to stream
		if (_stream != null && _station.isObservedStation() && _station.getGeometry() != null 
			&& _station.getStationIconLocation() != null) {
			LocalPt stationIconPt = scl.wp2lp(_station.getStationIconLocation());                              
			Point geoPoint = _station.getGeometry().getCentroid();
			LocalPt streamPt = scl.wp2lp(new WorldPt(geoPoint.getX(), geoPoint.getY()));
			Color color = _ssGlyph._stationSetData.getObservedStationColor();
			if (color != null)
				g.setColor(color);		
			g.drawLine(stationIconPt.x,stationIconPt.y,streamPt.x,streamPt.y);
				
			g.setColor(Color.BLACK);

			_snapDrawPoint = new ObsStationSnapPoint(5);                          
			_snapDrawPoint.draw(g, streamPt);
    	}    
    }
    /**
     * Ends a gesture: a control-release creates a station unless one is already at the point, the
     * right button or popup trigger opens the station menu, and otherwise a pending move is
     * committed. The move returns early when no reach or no station is found.
     */
    public void mouseReleased(MouseEvent e)
	{
		if(!this.findStationSetGlyph())
			return;

		boolean newStation = false;
        
		LocalPt pt = new LocalPt();
		pt.init(e.getX(), e.getY());

		if(e.isControlDown())
		{
			// if there's already a Station at this point, return.
			Station station = _ssGlyph.findStation(pt);
			if(station!=null)
				return;
			// create a new station and add it to the study system. retrieve the newly created station.
			_station = _ssGlyph.createStation(pt); 
			newStation = true;
		}
		else if(e.isPopupTrigger() || javax.swing.SwingUtilities.isRightMouseButton(e))
			_ssGlyph.stationPopupMenu(pt);
			
		else if(_moving)
		{	
			WorldPt lp2wp = new WorldPt();
			// lp2wp receives the release point projected onto the nearest reach's line.
			StreamElement reach = _alignmentGlyph == null ? null : _alignmentGlyph.findNearestReach(pt);
	 		if(reach==null)
				return;
	 		reach.getLine().getNearestLocation( _mapPanel.scale(_ssGlyph).lp2wp(pt), lp2wp);
	 		
	 		String streamName = "";
	 		
			if(_station==null)
				_station = _ssGlyph.findStation(pt);
	 		
	 		if(_station==null)
	 			return;
			
			boolean ignoreGeometrySet = false;			

	 		if (_station == _prevStation && _station.isObservedStation() != _prevStation.isObservedStation()) {
	 			ignoreGeometrySet = true;
	 		}
	 		
	 		// Geometry is rewritten only when the drag began on the snap point; icon drags keep
	 		// the stream location.
	 		if (!_snapPointClicked) {
	 			ignoreGeometrySet = true;
	 		}
			
	 		if (!ignoreGeometrySet) {
				_station.setGeometry(new GeometryFactory().createPoint(new Coordinate(lp2wp.e, lp2wp.n)));
	 		}
			
			_prevStation = _station;
				
			// A drag point at the origin counts as no drag, so the station is dropped at its snap
			// marker instead.
			if (_dragPt != null && (_dragPt.x != 0 || _dragPt.y != 0)) {	
				//moving
				WorldPt wp = null;
				// Snap drag: the station takes the snap marker, and its geometry goes to the last
				// drag point, which mouseDragged put on the reach.
				if (_station.isObservedStation() //regular snap
					&& _snapPointClicked) {
					
					if (_station.isObservedStation()) {
						_station.setSnapPoint(_snapDrawPoint);
						wp = _mapPanel.scale(_ssGlyph).lp2wp(_dragPt);
						if (!ignoreGeometrySet) {
							_station.setGeometry(new GeometryFactory().createPoint(new Coordinate(wp.e, wp.n)));
						}
					}
				} else {//icon snap
					
					// Icon drag: the icon goes to the drag point, and the geometry source is the
					// snap marker's point for observed stations and the drag point for met
					// stations, still subject to ignoreGeometrySet.
					_station.setStationIconLocation(_mapPanel.scale(_ssGlyph).lp2wp(_dragPt));					
					LocalPt lp = _snapDrawPoint.getSnapToStreamPoint();
					if (!_station.isObservedStation()) {
						lp = _dragPt;
					
					}
					wp = _mapPanel.scale(_ssGlyph).lp2wp(lp); 
					if (!ignoreGeometrySet) {
						_station.setGeometry(new GeometryFactory().createPoint(new Coordinate(wp.e, wp.n)));					
					}
				}
				// The stream station is measured at the new point along the reach found at click
				// or creation, and that reach's name is stored with it.
				if (_stream != null && wp != null) {

					double stationByLocation = _stream.getStationByLocation(wp);
	
					streamName = _stream.getName();
					_station.setStreamStation(stationByLocation);
	 				_station.setStreamName(streamName);
				}
			} else if (_snapDrawPoint != null && _snapDrawPoint.getSnapToStreamPoint() != null){
			//drop the station in place
				_station.setSnapPoint(_snapDrawPoint);
				WorldPt wp  = _mapPanel.scale(_ssGlyph).lp2wp(_snapDrawPoint.getSnapToStreamPoint()); 

				if (!ignoreGeometrySet) {
					_station.setGeometry(new GeometryFactory().createPoint(new Coordinate(wp.e, wp.n)));
				}
				if (_stream != null && _snapPointClicked) {
					// On a drop in place the station is measured at the projected release point
					// lp2wp rather than at the snap marker.
					double stationByLocation = _stream.getStationByLocation(lp2wp);

					streamName = _stream.getName();
					_station.setStreamStation(stationByLocation);
	 				_station.setStreamName(streamName);

				}
					
				
			}
			// Clearing these ends the gesture; the next drag allocates a fresh drag point.
			_moving = false;
			_dragPt = null;
			_snapPointClicked = false;

				_mapPanel.paintMap();
		}

		// A new station goes straight into the moving state at the click point, with a snap marker
		// there. Its reach is the stream of the nearest reach's downstream node, or its upstream
		// node when there is none. A release is then replayed so the move branch commits the
		// placement, but only when a stream alignment glyph exists.
		if(newStation) {
			_moving = true;
			_dragPt = new LocalPt();
			_dragPt.init(pt);

			_snapDrawPoint = new ObsStationSnapPoint(5);
			_snapDrawPoint.setSnapToStreamPoint(_dragPt);
			MapScale scale = _mapPanel.scale(_ssGlyph);
			WorldPt wp = scale.lp2wp(_dragPt);

	
			_alignmentGlyph = (StreamAlignmentGlyph)_mapPanel.findGlyphOfClass(StreamAlignmentGlyph.class.getName());
			if(_alignmentGlyph != null) {
				StreamElement elem = _alignmentGlyph.getStreamAlignment().findNearestReach(wp, new WorldPt());
				if (elem != null) {
					StreamNode streamNode = elem.getDownstreamNode();
					if (streamNode == null) {
						streamNode = elem.getUpstreamNode();	
					}
					if(streamNode!=null) {
						_stream = streamNode.getStream();	
					}
				}

   				// With no modifiers the replayed event skips the control and right-button
   				// branches, and newStation is false inside it, so it does not recurse again.
   				MouseEvent newE = new MouseEvent(_mapPanel.viewport(),
                                                    MouseEvent.MOUSE_RELEASED,
                                                    System.currentTimeMillis(),
                                                    0,
                                                    pt.x, pt.y,
                                                    1, false);
   				mouseReleased(newE);
			}
		}

		_mapPanel.viewport().setCursor( this.getCursor());
	}

	StudySystemGlyph _ssGlyph = null;

	/**
	 * Rescans the map's combined glyph list on each call and keeps the first StudySystemGlyph,
	 * clearing the old reference first so a glyph no longer on the map is not kept; when none is
	 * found it prints a message to standard output and returns false.
	 */
	protected boolean findStationSetGlyph()
	{
		_ssGlyph = null;

		List gvec = _mapPanel.cloneCombinedGlyphList();

        for( int i=0; i< gvec.size(); ++i)
        {
            MapGlyph g = (MapGlyph) gvec.get(i);
            if( (g!=null) && (g instanceof StudySystemGlyph))
            {
                _ssGlyph = (StudySystemGlyph) g;
                break;
            }
        }

        if(_ssGlyph == null)
   		{
   			System.out.println("StationMouseAdapter:failed to find StudySystemGlyph");
   			return false;
   		}

		return true;
	}

}
