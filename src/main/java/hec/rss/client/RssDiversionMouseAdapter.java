/*
 * Turns mouse gestures on the map into creation and editing of diversions in the reservoir network
 * glyph found among the map panel's glyphs. A control-press on a junction starts a diversion, and
 * further presses add vertices. The first release without control finishes it, adding a downstream
 * node only if that release lands on a junction. A double-click selects a diversion for editing; a
 * press then grabs its inflow end, free outflow end or a vertex, drags redraw in XOR mode, and the
 * release commits the position and marks the system modified. The shared fields _pt, _pt0,
 * _selectedPt and the mode flags carry each gesture from press through drag to release.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.LocalRegion;
import hec.map.MapCanvas;
import hec.map.MapGlyph;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.model.StreamElement;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import rma.swing.RmaImage;

/**
 * Mouse adapter for creating and editing diversions on the map.
 *
 */
public class RssDiversionMouseAdapter extends MapMouseAdapter implements MouseListener, MouseMotionListener
{
	/**
	 * Base name of the cursor image under Images/pointers and also the name given to the custom
	 * cursor.
	 */
	public static final String POINTER_CURSOR = "DiversionCursor";
	
	/**
	 * Reset to null at the start of every findGlyph call, so code reads it only after findGlyph
	 * has returned true.
	 */
	RssSystemGlyph _sysglyph = null;
	
	// General:
	Vector _ptVec = new Vector();
	
	// Creating diversions:
	boolean _creatingDiv = false;
	// Editing diversions:
	boolean _editingDiv = false;
	/**
	 * Set when a press grabs an outflow end that has no downstream node; the release then snaps
	 * the end to a junction or leaves it free.
	 */
	boolean _movingOutflow = false;
	/**
	 * Set when a press grabs the inflow end; mouseDragged then limits the end to positions along
	 * _stream.
	 */
	boolean _movingInflow = false;
	boolean _toolTipShowing = false;
	/**
	 * Passed to createDiversion: 2 when the starting press hit a junction, 0 when it missed.
	 */
	int _inFlowType = 0;
	LocalPt _beginPt = new LocalPt();
	LocalPt _endPt = new LocalPt();
	/**
	 * Anchor of the XOR rubber-band line; _pt is its moving end, so both must be redrawn
	 * identically to erase it.
	 */
	LocalPt _pt0 = new LocalPt();
	LocalPt _pt = new LocalPt();
	/**
	 * Screen position of the grabbed end or vertex; mouseDragged converts it into _selectedWPt,
	 * and a non-null value makes the release connect the element.
	 */
	LocalPt _selectedPt = null;
	WorldPt _selectedWPt = null;
	
	/**
	 * Hit-test box around the click: 8 pixels each way for the two ends, 3 pixels for vertices.
	 */
	LocalRect _lrc = new LocalRect();
	WorldRect _wrc = new WorldRect();
	
	DiversionElement _diversionElem;
	/**
	 * _divNode0 is the upstream node made by the starting press; _divNode1 is the downstream node
	 * made on release, or null.
	 */
	RssNode _divNode1, _divNode0;
	/**
	 * Upstream node grabbed for moving; while non-null, the release writes stream coordinate,
	 * index, name, station and location into it.
	 */
	RssNode _selectedNode = null;
	StreamElement _stream = null;
	
	private Cursor _divCursor;
	
	/**
	 * Static scratch buffers shared by every instance: four diamond corners, and up to 4000
	 * outline vertices for drawRegion.
	 */
	static int _xpt[] = new int[4];
	static int _ypt[] = new int[4];
	static int _xp[] = new int[4000];
	static int _yp[] = new int[4000];

	
	/**
	 * Constructor
	 * @param mapPanel
	 * @param mapCanvas
	 */
	public RssDiversionMouseAdapter(MapPanel mapPanel, MapCanvas mapCanvas) 
	{
		super(mapPanel, mapCanvas);
		
		// If the image fails to load, _divCursor stays null and getCursor falls back to the
		// superclass cursor.
		try
		{
			Image image = RmaImage.loadURLImage(mapCanvas, "Images/pointers/" + POINTER_CURSOR +".gif");
			_divCursor = 
				Toolkit.getDefaultToolkit().createCustomCursor(image , new Point(0, 0), POINTER_CURSOR);
		}
		catch(Exception e)
		{
			System.out.println("init:failed to find cursor image: Images/pointer/" +
				POINTER_CURSOR + ".gif. Error:" + e);
		}
		
	}
	
	@Override
	public void init()
	{
		findGlyph();
	}
	
	@Override
	public void abort()
	{
		// Clears the selection and both mode flags so the next gesture starts fresh.
		findGlyph();
		if( _sysglyph != null )
		{
			_sysglyph.clearSelection();
		}		
		_creatingDiv = false;
		_editingDiv = false;
		_diversionElem = null;
	}
	
	/**
	 * Scans the manager glyph list, skipping nulls, and keeps the first RssSystemGlyph; returns
	 * whether one was found.
	 */
	boolean findGlyph()
	{
		List glyphs;
		MapGlyph mg;
		_sysglyph = null;
		glyphs = _mapPanel.managerGlyphList();
		for(int i = 0; i < glyphs.size(); i++)
		{
			if((mg = (MapGlyph) glyphs.get(i)) != null)
			{
				if( mg instanceof RssSystemGlyph )
				{
					_sysglyph = (RssSystemGlyph) mg;
					break;
				}
			}
		}
		if( _sysglyph == null )
		{
			return false;
		}
		return true;
	}

	WorldPt findJunction( LocalPt pt )
	{
		if( !findGlyph() )
			return null;

		WorldPt wpt = _mapPanel.scale().lp2wp(pt);
		// Search tolerance equals the world width of 5 pixels at the current scale; if one pixel
		// spans 10 world units, the tolerance is 50.
		double mileage = _mapPanel.scale().x2e(pt.x + 5) - _mapPanel.scale().x2e(pt.x);
		Element elem;
		if( (elem = _sysglyph.findJunction( wpt, mileage )) == null )
			return null;
		
		// Returns the junction's reference point, so callers snap the click onto the junction.
		return elem.getReferencePt();
	}

	/**
	 * Returns the query point itself, not the reservoir's location, when a reservoir lies there.
	 */
	WorldPt findReservoir( WorldPt wpt )
	{
		if( !findGlyph() )
			return null;

		ReservoirElement elem;
		if( (elem = _sysglyph.findReservoir( wpt )) == null )
			return null;
		
		return wpt;
	}
	
	@Override
	public void mouseReleased( MouseEvent e )
	{
		// Release cases are tried in priority order: finishing a new diversion, committing a moved
		// inflow node, then committing a grabbed end or vertex.
		if ( !findGlyph() )
		{
			return;
		}
		else if( _creatingDiv && !e.isControlDown() )
		{
			LocalPt lpt;
			WorldPt wpt;
			_creatingDiv = false;
			lpt = new LocalPt(e.getX(), e.getY());
			wpt = _mapPanel.scale().lp2wp(lpt);

			if( (wpt = findJunction(lpt)) != null )
			{
				lpt = _mapPanel.scale().wp2lp( wpt );
				// The downstream node is created at the snapped junction position, not at the raw
				// release point.
				_divNode1 = _sysglyph.createDiversionNode(lpt, _divNode0);
			}
			else
				_divNode1 = null;
			
			// Called whether or not a junction was hit; a miss passes a null downstream node.
			_sysglyph.createDiversion( _divNode0, _divNode1, _ptVec, _inFlowType );
		}
		else if( _selectedNode != null )
		{
			// _pt holds the last position set by mouseDragged, which was already snapped onto the
			// stream.
			WorldPt wpt = _mapPanel.scale().lp2wp(_pt);
			StreamElement stream = _stream;
			double coord = stream.getLine().getCoordAtLocation(wpt);

			_selectedNode.setStreamCoord( coord );
			_selectedNode.setStreamIndex( stream.getIndex() );
			_selectedNode.setStreamName( stream.getName() );
			_selectedNode.setStreamStation(stream.getStationByCoord(coord));
			_selectedNode.setLocation(wpt);

			_selectedNode = null;
			_selectedPt = null;
			_selectedWPt = null;
			_movingInflow = false;
			// Relies on _diversionElem, set by the double-click that began editing.
			_diversionElem.getSystem().setModified(true);
			_mapPanel.paintMap();
		}
		else if( _selectedPt != null )
		{
			DiversionElement dns = _diversionElem;
			// Runs for any grabbed point; only an outflow move also changes nodes below.
			_sysglyph.connectDiversionElement( dns, _selectedPt );
			if( _movingOutflow )
			{
				LocalPt lpt;
				WorldPt wpt;
				lpt = new LocalPt(e.getX(), e.getY());
				wpt = _mapPanel.scale().lp2wp(lpt);

				if( (wpt = findJunction(lpt)) != null )
				{
					RssNode node;
					if( (node = _diversionElem.getDownstreamNode()) != null )
					{
						// An existing downstream node is moved rather than duplicated.
						node.setLocation(wpt);
					}
					else
					{
						lpt = _mapPanel.scale().wp2lp( wpt );
						_divNode1 = _sysglyph.createDiversionNode(lpt, _divNode0);
						_diversionElem.addNode(_divNode1, 0);
					}
					// The line's last point follows the junction so the drawn line ends at the
					// node.
					_diversionElem.getLine().getLastPt().init(wpt);
				}
				else 
				{
					RssNode node;
					if((node = _diversionElem.getDownstreamNode()) != null)
					{
						// Releasing away from any junction detaches the outflow end.
						_diversionElem.removeNode(node);
					}
				}
				
				_diversionElem.getSystem().setModified(true);
				
			}
			
			_selectedPt = null;
			_selectedWPt = null;
			_movingOutflow = false;
			
			_mapPanel.paintMap();
			
			_diversionElem.getSystem().setModified(true);
		}
		else if( !e.isPopupTrigger() )
		{
			pressedButton3( e );
		}
	}

	@Override
	public void mousePressed( MouseEvent e )
	{
		// Popup handling is not exclusive: a popup press still falls through to the mode checks
		// below.
		if( (e.isPopupTrigger() || pressedButton3(e)) && !e.isControlDown() )
		{
			if ( !findGlyph() )
				return;
			LocalPt lpt = new LocalPt(e.getX(), e.getY());
			_sysglyph.diversionPopupMenu(lpt);
		}
		// During creation each press becomes a vertex, and the previous point becomes the new
		// rubber-band anchor.
		if( _creatingDiv )
		{
			WorldPt wpt;
			_pt0.init( _pt );			
			_pt.init( e.getX(), e.getY() );
			drawPt( _pt, true);
			wpt = _mapPanel.scale().lp2wp(new LocalPt(_pt));
			_ptVec.addElement(wpt);
		}
		else if( _editingDiv && e.isControlDown() && e.isShiftDown() )
		{
			_pt.init( e.getX(), e.getY() );
			WorldPt wpt = _mapPanel.scale().lp2wp(_pt);
			double deltaE = 
				_mapPanel.scale().x2e(_pt.x+5) - _mapPanel.scale().x2e(_pt.x);
			// Removes a vertex within 5 pixels' world width of the click.
			_diversionElem.getLine().removePt(wpt, deltaE);
			_diversionElem.getSystem().setModified(true);
			_mapPanel.paintMap();
		}
		else if ( _editingDiv && e.isControlDown() && _diversionElem != null )
		{
			_pt.init( e.getX(), e.getY() );
			WorldPt wpt = _mapPanel.scale().lp2wp(_pt);
			double deltaE = 
				_mapPanel.scale().x2e(_pt.x+5) - _mapPanel.scale().x2e(_pt.x);

			_diversionElem.getLine().insertPt(wpt, deltaE);
			_diversionElem.getSystem().setModified(true);
			drawDiversionElement(_diversionElem, false);
		}
		else if( !_creatingDiv && e.isControlDown() )
		{
			if ( !findGlyph() )
			{
				RSS.app();
				JOptionPane.showMessageDialog(ClientApp.frame(),
						"Please create/open a Reservoir Network first");
				return;
			}		
			else if ( !_sysglyph.isWriteLocked() )
			{
				JOptionPane.showMessageDialog(_mapPanel, 
					"You must first lock the Reservoir Network.", 
					"Cannot Create Diversion",
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			LocalPt lpt;
			WorldPt wpt;
			
			lpt = new LocalPt(e.getX(), e.getY());
			wpt = _mapPanel.scale().lp2wp(lpt);
			
			if( (wpt = findJunction(lpt)) == null )
			{
				_inFlowType = 0;
				return;
			}
			
			_inFlowType = 2;
			lpt = _mapPanel.scale().wp2lp( wpt );
			_pt0.init( lpt );			
			_pt.init( _pt0 );
			drawPt( _pt, true);

			// Creation begins only if a node was created; otherwise _creatingDiv stays false.
			_divNode0 = _sysglyph.createDiversionNode(_pt, null);

			_ptVec.removeAllElements();
			wpt = _mapPanel.scale().lp2wp(new LocalPt(_pt));			
			if( _divNode0 != null )
			{
				_creatingDiv = true;
				// The point list always begins at the upstream node's location.
				_ptVec.addElement(_divNode0.getLocation());
			}
		}
		else if( _editingDiv && _diversionElem != null )
		{
			_pt.init( e.getX(), e.getY() );
			_pt0.init( _pt );
			LocalPt pt = new LocalPt();
			WorldPt wpt = _diversionElem.getReferencePt();
			_mapPanel.scale().wp2lp(wpt, pt);
			_lrc.init( _pt.x -8, _pt.y -8,_pt.x +8, _pt.y +8 );
			if( _lrc.contains( pt ) )
			{
				// Grabbed the inflow end: move it along its stream
				if( (_selectedNode = _diversionElem.getUpstreamNode()) == null )
					return;
				_stream = _selectedNode.getStream();
				// Snaps the drag start onto the stream at the reference point's coordinate.
				double coordAtLocation = 
					_stream.getLine().getCoordAtLocation(wpt);
				_stream.getStationByCoord( coordAtLocation );
				WorldPt dnStreamPt = _stream.getLocationByCoord(coordAtLocation);
				pt = _mapPanel.scale().wp2lp( dnStreamPt );
				_pt.init( pt );
				_movingInflow = true;
				_movingOutflow = false;
				_selectedPt = pt;
				_selectedWPt = wpt;
				return;
			}
			else
			{
				_movingInflow = false;
				wpt = _diversionElem.getLine().getLastPt();

				_mapPanel.scale().wp2lp(wpt, pt);
				_lrc.init( _pt.x -8, _pt.y -8,_pt.x +8, _pt.y +8 );
				if( _lrc.contains( pt ) )
				{
					// Grabbed the outflow end
					if( _diversionElem.getDownstreamNode() != null )
						return;
					_movingOutflow = true;
					_selectedPt = pt;
					_selectedWPt = wpt;
				}
				else
				{
					// Look for a line vertex under the cursor
					_movingOutflow = false;
					_lrc.init( _pt.x -3, _pt.y -3,_pt.x +3, _pt.y +3 );
					DiversionElement dns = _diversionElem;					
					WorldPt dwpt;
					// Vertices are tested in line order, and the first one inside the box wins.
					for( int i = 0; i < dns.getLine().pts.size(); i++ )
					{
						if( (dwpt = (WorldPt) dns.getLine().pts.elementAt(i)) != null )
						{
							_mapPanel.scale().wp2lp(dwpt,pt);
							if( _lrc.contains(pt) )
							{
								_selectedPt = pt;
								_selectedWPt = dwpt;
								return;
							}
						}							
					}
					
				}					
			}
			// Reached only when the outflow end was grabbed or nothing matched; inflow and vertex
			// grabs return earlier.
			_diversionElem.getSystem().setModified(true);
		}
	}

	@Override
	public void mouseMoved( MouseEvent e )
	{
		Graphics g;
		if( _creatingDiv )
		{
			g = _mapCanvas.getGraphics();
			// XOR drawing lets redrawing the old segment erase it before drawing the new one.
			g.setXORMode( new Color(255,255,255) );
			g.drawLine(_pt0.x, _pt0.y, _pt.x, _pt.y);
			_pt.init(e.getX(),e.getY());
			g.drawLine(_pt0.x, _pt0.y, _pt.x, _pt.y);
			g.setPaintMode();
			g.dispose();
		}
	}

	@Override
	public void mouseDragged( MouseEvent e )
	{
		Graphics g;
		// Inflow dragging applies only to diversions whose inflow type is 1.
		if ( _selectedNode != null && _diversionElem != null && _diversionElem.getInflowType() == 1 )
		{
				g = _mapCanvas.getGraphics();
				g.setXORMode( new Color(255,255,255) );
				g.drawLine(_pt0.x, _pt0.y, _pt.x, _pt.y);
				if( !_pt.equals(_pt0) )
					drawPt( _pt, true);
				LocalPt lpt = new LocalPt( e.getX(), e.getY() );
				WorldPt wpt = _mapPanel.scale().lp2wp( lpt );
				WorldPt targetPt = wpt;
				Element outflowElement;
				// Dragging stops updating while the cursor is not over a reservoir.
				if( (outflowElement = _sysglyph.findReservoir( wpt )) == null )
					return;
				double outflowStation =
					outflowElement.getDownstreamNode().getStreamCoord();
				
				double targetStation =
					_diversionElem.getLine().getCoordAtLocation(targetPt);
				if( _movingInflow )
				{
					wpt = _mapPanel.scale().lp2wp( lpt );
					StreamElement stream = _stream;
					double coord = stream.getLine().getCoordAtLocation(wpt);
					stream.getStationByCoord( coord );
					double dnStreamstation =
					 ((Element) _diversionElem).getUpstreamNode().getStreamCoord();
					// Rejects the move when the upstream node's coordinate is below the
					// reservoir's downstream node coordinate.
					if( dnStreamstation < outflowStation )
					{
						return;
					}
					else if( coord < dnStreamstation )
					{
						RssNode node;
						if( (node = _sysglyph.findDownstreamNode( stream, dnStreamstation )) != null 
							&& coord < node.getStreamCoord() )
						{
							System.out.println( "downstream" );
							return;
						}
					}
					else
					{
						RssNode node;
						if( (node = _sysglyph.findUpstreamNode( stream, dnStreamstation )) != null 
							&& coord > node.getStreamCoord() )
						{
							System.out.println( "upstream" );
							return;
						}
					}
					// Snaps the drag position onto the stream line at the chosen coordinate.
					lpt = _mapPanel.scale().wp2lp( stream.getLocationByCoord(coord) );
					wpt = _mapPanel.scale().lp2wp( lpt );
				}
				_pt.init( lpt );			
				g.drawLine(_pt0.x, _pt0.y, _pt.x, _pt.y);
				if( !_pt.equals(_pt0) )
					drawPt( _pt, true);
				g.setPaintMode();
				g.dispose();
		}
		else if( _selectedPt != null && _diversionElem != null  )
		{
			drawDiversionElement( _diversionElem, true );
			_selectedPt.init(e.getX(),e.getY());
			_mapPanel.scale().lp2wp(_selectedPt, _selectedWPt);
			drawDiversionElement( _diversionElem, true );
		}
	}
	
	@Override
	public void mouseClicked( MouseEvent e )
	{
		// Clicks are ignored while a diversion is being created.
		if( !_creatingDiv )
		{
			if (e.getClickCount() == 2) 
			{
				if ( !findGlyph() )
				{
					RSS.app();
					JOptionPane.showMessageDialog(ClientApp.frame(),
							"Please create/open a Reservoir Network first");
					return;
				}
				else if( !_sysglyph.isWriteLocked() )
				{
					JOptionPane.showMessageDialog(_mapPanel, 
						"You must first lock the Reservoir Network.", 
						"Cannot Edit Diversion",
						JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				_pt.init(e.getX(), e.getY());
				DiversionElement divElement; 
				divElement = _sysglyph.selectDiversion(_pt, false, true);
				if( divElement != null )
				{
					_editingDiv = true;
					long projectId = divElement.getDiversionProjectId();
					// Long.MIN_VALUE marks a diversion with no linked project; linked diversions
					// are reselected with different flags and refused for editing.
					if( projectId != Long.MIN_VALUE )
					{
						_sysglyph.selectDiversion(_pt, false, false);
						JOptionPane.showMessageDialog(_mapPanel, 
							"This diversion is associated with a Watershed Diversion Project.\n" +
							"Please edit the diversion in the Watershed Setup Module, then update this Network", 
							"Cannot Edit Diversion",
							JOptionPane.INFORMATION_MESSAGE);
						_editingDiv = false;
						divElement = null;
					}
				}
				else
					_editingDiv = false;
				
				// Null when nothing was hit or the diversion is linked, which makes later edit
				// branches skip.
				_diversionElem = divElement;
				return;
			}
			else if( !_editingDiv )
			{
				if ( !findGlyph() )
					return;
				
				_pt.init(e.getX(), e.getY());
				DiversionElement divElement = 
					_sysglyph.selectDiversion(_pt, false, false);
				_editingDiv = false;
				_diversionElem = divElement;
			}
		}
	}

	/**
	 * Draw a plotting symbol.
	 */
	void drawPt(LocalPt pt, boolean xor)
	{
		Graphics g;
		
		g = _mapCanvas.getGraphics();
		if( xor )
			g.setXORMode( new Color(255,255,255) );
		else
			g.setColor(Color.black);
		
		// Corners of a diamond 3 pixels from the centre; for (10,10) they are (7,10), (10,13),
		// (13,10), (10,7).
		_xpt[0] = pt.x - 3;
		_ypt[0] = pt.y;
		_xpt[1] = pt.x;
		_ypt[1] = pt.y + 3;
		_xpt[2] = pt.x + 3;
		_ypt[2] = pt.y;
		_xpt[3] = pt.x;
		_ypt[3] = pt.y - 3;
		g.fillPolygon(_xpt, _ypt, 4);
		g.setPaintMode();
		g.dispose();
	}

	/**
	 * Draw a region's points and outline.
	 */
	void drawRegion(LocalRegion rgn, boolean xor)
	{
		Graphics g;
		LocalPt pt;
		int np = 0;
		
		g = _mapCanvas.getGraphics();
		{
			if( xor )
				g.setXORMode( new Color(255,255,255) );
			else
				g.setColor(Color.black);
			
			// Null points are skipped, and at most 4000 are taken to fit the static outline
			// buffers.
			for(int i = 0; i < rgn.pts.size() && i < 4000; i++)
			{
				if((pt = (LocalPt) rgn.pts.elementAt(i)) != null)
				{
					_xpt[0] = pt.x - 3;
					_ypt[0] = pt.y;
					_xpt[1] = pt.x;
					_ypt[1] = pt.y + 3;
					_xpt[2] = pt.x + 3;
					_ypt[2] = pt.y;
					_xpt[3] = pt.x;
					_ypt[3] = pt.y - 3;
					g.fillPolygon(_xpt, _ypt, 4);
					
					_xp[np] = pt.x;
					_yp[np] = pt.y;
					np++;
				}
			}
			g.drawPolygon( _xp, _yp, np );
			g.setPaintMode();
			g.dispose();
		}		
	}

	/**
	 * Draws through the glyph; with erasing true the shape is XOR-drawn so a second identical call
	 * removes it, and the current _editingDiv flag is passed along.
	 */
	void drawDiversionElement( DiversionElement elem, boolean erasing )
	{
		Graphics g;
		if (_sysglyph == null || elem == null) return;
		g = _mapCanvas.getGraphics();
		_sysglyph.drawSelectedDiversion(g, 
				_mapPanel.scale(), elem, erasing, _editingDiv);
		g.dispose();
	}

	/**
	 * Return the image for the current cursor.<P>
	 *
	 * @return the cursor's image.
	 */
	@Override
	public Cursor getCursor()
	{
		// Falls back to the superclass cursor when the custom image failed to load.
		if( _divCursor == null )
			return super.getCursor();
		return _divCursor;
	}
}
