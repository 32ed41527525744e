package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.LocalRegion;
import hec.map.MapCanvas;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssNode;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import rma.swing.RmaImage;

/**
 * Map mode for junctions. Ctrl-release on a stream creates a junction, a double-click picks one
 * for editing, and press, drag and release on that junction moves it along its stream. Right-press
 * opens the junction popup.
 */
public class RssJuncMouseAdapter extends MapMouseAdapter
   implements MouseListener, MouseMotionListener
{
	public static final String POINTER_CURSOR = 
		"JunctionCursor";
	RssSystemGlyph _sysglyph = null;
	StreamAlignmentGlyph _alignGlyph;
	Vector _ptVec = new Vector();
	Vector _nodeVec = new Vector();
	boolean _creatingRegion = false;
	boolean _editingRegion = false;
	LocalPt _beginPt = new LocalPt(), _endPt = new LocalPt();
	LocalPt _pt = new LocalPt(), _pt0 = new LocalPt();
	LocalPt _selectedPt = null;
	WorldPt _selectedWPt = null;
	LocalRect _lrc = new LocalRect();
	WorldRect _wrc = new WorldRect();
	JunctionElement _junc = null;
	StreamElement _stream = null;
	boolean _moving = false;
	private Cursor _juncCursor;
	/**
	 * These static scratch arrays are shared by every instance. _xp and _yp hold 4000 points,
	 * which is why drawRegion stops at 4000.
	 */
	static int[] _xpt = new int[4], _ypt=new int[4];
	static int[] _xp = new int[4000], _yp=new int[4000];
   public RssJuncMouseAdapter(MapPanel mapPanel, MapCanvas mapCanvas)
	{
		super(mapPanel, mapCanvas);
		try
		{
			java.awt.Image cursorImage = RmaImage.loadURLImage(mapCanvas, 
				"Images/pointers/JunctionCursor.gif");
			// The hotspot is the image's top-left pixel. If loading fails, _juncCursor stays null
			// and getCursor falls back to the inherited cursor.
			_juncCursor = java.awt.Toolkit.getDefaultToolkit().
				createCustomCursor(cursorImage, new java.awt.Point(0,0),POINTER_CURSOR);
		}
		catch (Exception e)
		{
			System.out.println("init:failed to find cursor image: "+
				"Images/pointer/JunctionCursor.gif. Error:"+e);
		}
	}
	/* (non-Javadoc)
	 * @see hec.map.MapMouseAdapter#init()
	 * Sets the system glyph variable with the first system glyph in map
	 */
	public void init()
	{
		findRssSystemGlyph();
	}
	/* (non-Javadoc)
	 * @see hec.map.MapMouseAdapter#abort()
	 * Aborts the adapter by clearing all selections in the map
	 */
	public void abort()
	{
		findRssSystemGlyph();
		if (_sysglyph != null)
			_sysglyph.clearSelection();
		_creatingRegion = false;
		_editingRegion = false;
		_junc = null;
	}
	/**
	 * Returns false if no stream alignment glyph found.
	 * @return Whether or not a stream alignment glyph was found
	 */
	boolean findStreamGlyph()
	{
		_alignGlyph = (StreamAlignmentGlyph)_mapPanel.findGlyphOfClass(
			StreamAlignmentGlyph.class.getName());
		if (_alignGlyph == null)
		{
			return false;
		}
		return true;
	}
	/**
	 * Returns false if no system glyph found.
	 * @return Whether or not a system glyph was found
	 */
	boolean findRssSystemGlyph()
	{
		_sysglyph = (RssSystemGlyph)_mapPanel.findGlyphOfClass(
			RssSystemGlyph.class.getName());
		if (_sysglyph == null)
		{
			return false;
		}
		return true;
	}
	/* (non-Javadoc)
	 * @see hec.map.MapMouseAdapter#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent evt)
	{
		// if user has moved an existing junction
		if (_moving && _junc != null)
		{
			// _pt holds the snapped and clamped spot last drawn by mouseDragged, so the release
			// commits the marker the user saw, not the raw release point.
			WorldPt wpt = _mapPanel.scale().lp2wp(_pt);
			StreamElement stream = _stream;

			double streamCoord = stream.getLine().getCoordAtLocation(wpt);
			double streamStation = stream.getStationByCoord(streamCoord);
			_junc = _sysglyph.moveJunction(_junc, wpt, stream, 
				streamCoord, streamStation);

			_moving = false;
			_mapPanel.paintMap();
			return;
		}
		// nothing to do while a region is being created
		else if ((_creatingRegion && evt.isControlDown()) ||
				(_creatingRegion && !evt.isControlDown()))
		{
			return;
		}
		// ctrl-click on a stream: create a new junction
		else if (!_creatingRegion && !_editingRegion && evt.isControlDown())
		{
			if (!findRssSystemGlyph())
			{
				RSS.app();
				JOptionPane.showMessageDialog(ClientApp.frame(), 
					"Please create/open a Reservoir Network first");
				return;
			}
			if (!findStreamGlyph())
			{
				RSS.app();
				JOptionPane.showMessageDialog(ClientApp.frame(), 
					"Please create a Stream Alignment first");
				return;
			}
			if (!_sysglyph.isWriteLocked())
			{
				JOptionPane.showMessageDialog(_mapPanel, 
					"You must first lock the Reservoir Network.", 
					"Cannot Create Junction",
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			_pt0.init(evt.getX(), evt.getY());
			_pt.init(_pt0);
			_selectedWPt = _mapPanel.scale().lp2wp(_pt0);
			StreamElement stream;
			// A null result means the click hit no reach of the stream alignment.
			if ((stream = _alignGlyph.findReach(_selectedWPt)) == null) // mouse click not on stream
			{
				JOptionPane.showMessageDialog(_mapPanel, 
					"Junctions must be placed on a stream", 
					"Cannot Create Junction",
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// The point must lie on a stream, but not inside an existing network reach or
			// reservoir.
			if (_sysglyph.findReach(_selectedWPt) != null)
			{
				JOptionPane.showMessageDialog(_mapPanel,
					"Junctions cannot be placed in a Reach", 
					"Cannot Create Junction",
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (_sysglyph.findReservoir(_selectedWPt) != null)
			{
				JOptionPane.showMessageDialog(_mapPanel,
					"Junctions cannot be placed in a Reservoir", 
					"Cannot Create Junction",
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// This is the station of the click along the stream. Taking the location for that
			// station puts the junction on the stream line, not at the raw click.
			double streamCoord = stream.getStationByLocation(_selectedWPt);
			WorldPt junctionPt = stream.getLocationByStation(streamCoord);
			_junc = _sysglyph.createJunctionElement(junctionPt);
			// On a null result nothing is added and the map is not marked modified.
			if (_junc == null)
				return;
			// A junction with no nodes gets one downstream node at its own location. If the new
			// junction already reports a stream, that stream replaces the clicked one for the node
			// and station.
			if (_junc.getNodeCount() == 0 )
			{
				if (_junc.getStream() != null)
					stream = _junc.getStream();
				double newStreamCoord = stream.getStationByLocation(junctionPt);
				RssNode node = _sysglyph._sysmap.createNode(junctionPt);
				node.setStream(stream);
				_junc.addNode(node, RssNode.DOWNSTREAM);
				_junc.setStreamStation(stream, newStreamCoord);
			}
			_sysglyph._sysmap.setModified(true);
			_mapPanel.paintMap();
			return;

		}
		else if (_selectedPt == null && (evt.isPopupTrigger() || pressedButton3(evt)))
		{
			if (! findRssSystemGlyph()) return;
		}
	}
		
	/* (non-Javadoc)
	 * @see hec.map.MapMouseAdapter#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent evt)
	{
		// Popup triggers arrive on press on some platforms and on release on others, so both the
		// trigger and button 3 are checked.
		if (evt.isPopupTrigger() || pressedButton3(evt))
		{
			if (!findRssSystemGlyph())
				return;

			LocalPt lpt = new LocalPt(evt.getX(), evt.getY());
			_sysglyph.junctionPopupMenu(lpt);
			return;
		}
		// ctrl-press: nothing to do
		else if (!_creatingRegion && !_creatingRegion && evt.isControlDown())
			return;

		// no existing junction selected for editing
		else if (!_creatingRegion && !_editingRegion)
			return;

		// mouse press on the junction being edited
		else if (!_creatingRegion && _editingRegion && _junc !=null && _stream!=null)
		{
			_pt.init(evt.getX(), evt.getY());
			_pt0.init(_pt);
			// We have a _junc variable waiting. What we have to do is find out
			// if we clicked on an existing region or point
			// the point reference is the current location
			LocalPt lpt0 = new LocalPt();
			WorldPt rpt = _junc.getReferencePt();
			_mapPanel.scale().wp2lp(rpt, lpt0);
			// This is a 17x17 pixel box around the press. A press at (100,100) covers 92..108 on
			// each axis. The move starts only if the junction's reference point falls inside it.
			_lrc.init(_pt.x - 8, _pt.y - 8, _pt.x + 8, _pt.y + 8);
			if (!_lrc.contains(lpt0))
				return;
			else // move junction
			{
				
				WorldPt wpt = _mapPanel.scale().lp2wp(_pt);
				StreamElement stream = _stream;

				double streamCoord = stream.getLine().getCoordAtLocation(wpt);
				double streamStation = stream.getStationByCoord(streamCoord);
				// The marker starts at the nearest location on the junction's stream, not under
				// the cursor.
				LocalPt lp = _mapPanel.scale().wp2lp(_stream.getLocationByCoord(streamCoord));

				_pt.init(lp);
				Graphics g = _mapCanvas.getGraphics();
				// XOR with white means drawing the same 10x10 square twice restores the pixels.
				// mouseDragged erases the marker by redrawing it at _pt, so _pt must always hold
				// the last drawn spot.
				g.setXORMode(new java.awt.Color(255, 255, 255));
				g.fillRect(_pt.x - 5, _pt.y - 5, 10, 10);
				g.setPaintMode();
				g.dispose();
				_moving = true;
				return;
			}
		}

	}
	/* (non-Javadoc)
	 * Handles mouse movement
	 */
	public void mouseMoved(MouseEvent evt)
	{
		if (_creatingRegion)
		{
			return;
		}
	}
	/* (non-Javadoc)
	 * handles mouse drag
	 */
	public void mouseDragged(MouseEvent evt)
	{
		if (_editingRegion && _junc != null && _moving){
			// move junction to new mouse location
			// erase old junction marker
			Graphics g = _mapCanvas.getGraphics();
			g.setXORMode(new java.awt.Color(255, 255, 255));
			g.fillRect(_pt.x - 5, _pt.y - 5, 10, 10);
			//get new junc location
			LocalPt rawlPt =new LocalPt(evt.getX(), evt.getY());
			WorldPt rawWorldPt = _mapPanel.scale().lp2wp(rawlPt);
			StreamElement stream = _stream;

			double streamCoord = stream.getLine().getCoordAtLocation(rawWorldPt);
			double streamStation = stream.getStationByCoord(streamCoord);
			// check if new coord will cause an order change
			double downStreamNodeCoord = _junc.getDownstreamNode().getStreamCoord();			
				
			if ( streamCoord < downStreamNodeCoord)
			{
				RssNode upStreamNode = 
					_sysglyph.findDownstreamNode(_stream, downStreamNodeCoord);			
				if (upStreamNode != null)
				{
					if ( streamCoord < upStreamNode.getStreamCoord())
					{
						streamCoord = upStreamNode.getStreamCoord();
					}
				}
			}
			else
			{
				RssNode downStreamNode = 
					_sysglyph.findUpstreamNode(_stream, downStreamNodeCoord);			
				if (downStreamNode != null)
				{
					if ( streamCoord > downStreamNode.getStreamCoord())
					{
						streamCoord = downStreamNode.getStreamCoord();
					}
				}
			}

			LocalPt lp = _mapPanel.scale().wp2lp(_stream.getLocationByCoord(streamCoord));

			_pt.init(lp);
			// Still in XOR mode, this draws the new marker that the next drag or the release
			// relies on.
			g.fillRect(_pt.x - 5, _pt.y - 5, 10, 10);
			g.setPaintMode();
			g.dispose();
			return;
		}
	}
	/* (non-Javadoc)
	 * Handles mouse clicks
	 */
	public void mouseClicked(MouseEvent evt)
	{
		JunctionElement junc = null;
		// double click on junction: edit existing junction
		if (!_creatingRegion && evt.getClickCount() == 2)
		{
			if (!findRssSystemGlyph())
			{
				RSS.app();
				JOptionPane.showMessageDialog(ClientApp.frame(), 
					"Please create/open a Reservoir Network first");
				return;
			}
			if (!_sysglyph.isWriteLocked())
			{
				JOptionPane.showMessageDialog(_mapPanel, 
					"You must first lock the Reservoir Network.", 
					"Cannot Edit Junction",
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			_pt.init (evt.getX(), evt.getY());
			junc = _sysglyph.selectJunction(_pt, false, false);
			// Only a computation point id of Long.MIN_VALUE can be edited here. A junction with
			// any other id gets the message instead and editing is not turned on.
			if (junc != null && junc.getComputationPointId()==Long.MIN_VALUE)
			{
				_sysglyph.selectJunction(_pt, false, true);
				_editingRegion = true;
				_stream = junc.getStream();
			}
			else if (junc != null)
			{
				JOptionPane.showMessageDialog(_mapPanel, 
				"Edit the Common Computation Point associated with this Junction in the Watershed Setup Module, then update this Network", 
				"PriroVan Message", 
				JOptionPane.INFORMATION_MESSAGE);
				_editingRegion = false;
				_stream = null;
			}
			else 
			{
				_editingRegion = false;
				_stream = null;
			}
			_junc = junc;
			return;
			
		}
		// A single click outside edit mode only selects the junction under the cursor, or clears
		// the selection when there is none.
		if (!_editingRegion){
			if (!findRssSystemGlyph())
				return;
			_pt.init(evt.getX(), evt.getY());
			junc = _sysglyph.selectJunction(_pt,false, false);
			_editingRegion = false;
			_junc = junc;
		}

	}
	/**
	 * Draws lines for point
	 * @param lpt  LocalPt for the drawPt lines
	 * @param xor Boolean defining mode as xor
	 */
	void drawPt(LocalPt lpt, boolean xor)
	{
		Graphics g = _mapCanvas.getGraphics();
		if (xor)
			g.setXORMode(new java.awt.Color(255, 255, 255));
		else
			g.setColor(Color.black);
		// This is a diamond with corners 3 pixels left, below, right and above the point.
		_xpt[0] = lpt.x-3; _ypt[0] = lpt.y;
		_xpt[1] = lpt.x; _ypt[1] = lpt.y+3;
		_xpt[2] = lpt.x+3; _ypt[2] = lpt.y;
		_xpt[3] = lpt.x; _ypt[3] = lpt.y-3;
		g.fillPolygon(_xpt, _ypt, 4);
		g.setPaintMode();
		g.dispose();
	}
	/**
	 * Draws lines for region
	 * @param lRgn  LocalRegion for the drawRegion lines
	 * @param xor Boolean defining mode as xor
	 */
	void drawRegion(LocalRegion lRgn, boolean xor)
	{
		LocalPt lpt;
		Graphics g = _mapCanvas.getGraphics();
		if (xor)
			g.setXORMode(new java.awt.Color(255, 255, 255));
		else
			g.setColor(Color.black);
		int n = 0;
		// The loop stops at 4000 to fit _xp and _yp. Null points are skipped, so n counts only
		// drawn vertices.
		for (int i=0; i<lRgn.pts.size() && i<4000; i++)
		{
			if (((lpt= (LocalPt)lRgn.pts.elementAt(i)) != null))
			{
				_xpt[0] = lpt.x-3; _ypt[0] = lpt.y;
				_xpt[1] = lpt.x; _ypt[1] = lpt.y+3;
				_xpt[2] = lpt.x+3; _ypt[2] = lpt.y;
				_xpt[3] = lpt.x; _ypt[3] = lpt.y-3;
				g.fillPolygon(_xpt, _ypt, 4);
				_xp[n] = lpt.x;
				_yp[n++] = lpt.y;
			}
		}
		g.drawPolygon(_xp, _yp, n);
		g.setPaintMode();
		g.dispose();
	}	
	/**
	 * Used to draw junction.
	 * @param junc JunctionElement
	 * @param xor Boolean defining mode as xor
	 */
	void drawJunc(JunctionElement junc, boolean xor)
	{
		// Without a system glyph or a junction this does nothing.
		if (_sysglyph==null || junc==null) 
			return;
		Graphics g = _mapCanvas.getGraphics();
		_sysglyph.drawSelectedJunction(g, _mapPanel.scale(), junc, xor, _editingRegion);
		g.dispose();
	}
	
	public Cursor getCursor()
	{
		if (_juncCursor == null)
			return super.getCursor();
		else
			return _juncCursor;
	}
}
