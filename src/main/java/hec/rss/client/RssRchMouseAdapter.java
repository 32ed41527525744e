/*
 * Lets the user create and edit reaches of a reservoir network on a map. A control-release creates
 * a start node snapped to a stream and enters creating mode. Mouse moves then draw a rubber-band
 * line in XOR mode, clamped along that stream, and the next release creates the end node and the
 * reach. A double-click on a write-locked network selects a reach for editing; a press picks its
 * reference point or a line point, a drag moves it while redrawing the impact region, and a
 * release clears the pick.
 */
package hec.rss.client;

import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.LocalRegion;
import hec.map.MapCanvas;
import hec.map.MapGlyph;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;
import hec.rss.model.Element;
import hec.rss.model.ReachElement;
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

public class RssRchMouseAdapter extends MapMouseAdapter implements MouseListener, MouseMotionListener
{
	public final static String POINTER_CURSOR = "ReachCursor"; //cursor name
	RssSystemGlyph _sysglyph = null;
	StreamAlignmentGlyph _alignglyph = null;
	/**
	 * Snapped screen points of the reach being drawn; it is cleared when a new reach starts, then
	 * gets the start point and the end point.
	 */
	Vector _ptVec = new Vector();
	/**
	 * _creatingRch spans from the start-node release to a successful end-node release or a cancel;
	 * _editingRch is set only by a double-click that selected a reach.
	 */
	boolean _creatingRch = false, _editingRch = false;
	/**
	 * _pt0 is the snapped start point and _pt the last snapped end point, so a release with them
	 * equal means the line never moved; _selectedPt is null unless a press picked a point.
	 */
	LocalPt _beginPt = new LocalPt(), _endPt = new LocalPt(), _pt = new LocalPt(), _pt0 = new LocalPt(), _selectedPt = null;
	WorldPt _selectedWPt = null;
	LocalRect _lrc = new LocalRect();
	WorldRect _wrc = new WorldRect();
	ReachElement _reach = null;
	StreamElement _stream = null;
	RssNode _rchNode0 = null, _rchNode1 = null;
	boolean _moving = false;
	Cursor _reachCursor;

	static int[] _xpt = new int[4], _ypt = new int[4];
	/**
	 * Scratch vertex arrays for the region outline, which is why drawRegion stops at 4000 points.
	 */
	static int _xp[] = new int[4000], _yp[] = new int[4000];

	/** Creates new RssRchMouseAdapter 
	 * @param canvas */
	public RssRchMouseAdapter(MapPanel panel, MapCanvas canvas)
	{
		super(panel, canvas);


		try 
		{
			// If loading fails, _reachCursor stays null and getCursor falls back to the inherited
			// cursor.
			Image img = RmaImage.loadURLImage(canvas, "Images/pointers/"+POINTER_CURSOR+".gif");
			_reachCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(0, 0),POINTER_CURSOR );
		} 
		catch (Exception ex) 
		{
			System.out.println("init:failed to find cursor image: Images/pointer/ReachCursor.gif. Error:" + ex);
		}
	}

	/** called when adapter gets control. Search for Glyph for later editing */
	public void init() { findGlyph(); }

	/** called when adapter loses control */
	public void abort()
	{

		// Rescans first so the selection is cleared on the system glyph the panel holds now.
		findGlyph();
		if (_sysglyph != null) _sysglyph.clearSelection();
		_creatingRch = false;
		_editingRch = false;
		_reach = null;
	}

	///////////////////////////////////
	/** look for glyphs to perform edit, return true if found both */
	boolean findGlyph()
	{

		// Both are reset so a glyph no longer in the panel is not kept; if only one is found it
		// stays set, but the method returns false.
		_sysglyph = null;
		_alignglyph = null;
		MapGlyph glyph;

		List list = _mapPanel.managerGlyphList();
		for (int i = 0; i < list.size(); i++)
		{
			if ( (glyph = (MapGlyph)list.get(i)) != null)
			{
				if (glyph instanceof RssSystemGlyph) _sysglyph = (RssSystemGlyph) glyph;
				if (glyph instanceof StreamAlignmentGlyph) _alignglyph = (StreamAlignmentGlyph) glyph;
				if (_sysglyph != null && _alignglyph != null)
				{
					return true;
				}
			}
		}
		return false;

	}

	/** implements MouseListener.mouseReleased(MouseEvent)  */
	public void mouseReleased(MouseEvent m)
	{
		//check if we're creating a reach
		if (_creatingRch)
		{
			// Cancel: the start node is deleted only if it has no upstream or downstream element,
			// so a node that already belongs to the network is kept.
			if (_pt.equals(_pt0))
			{
				//no movement: drop the start node if it is not connected
				_creatingRch = false;
				if (_rchNode0!=null && _rchNode0.getUpstreamElement() == null && _rchNode0.getDownstreamElement()==null)
					_sysglyph.getDeleteNode(_rchNode0);
				_rchNode0 = null;
				_rchNode1 = null;
				_moving = false;
				return;
			} else
			{ //get node 1 but don't set
				// If no end node can be made here, creating mode stays on so the user can release
				// at another point.
				_rchNode1 = _sysglyph.createReachNode(_pt, _stream, _rchNode0);
				if (_rchNode1!=null)
				{
					_creatingRch = false;
					// The reach ends on the node's own location, not on the mouse point.
					_pt = _mapPanel.scale().wp2lp(_rchNode1.getLocation()); //snaps to end location

					_ptVec.addElement(new LocalPt(_pt));
					_sysglyph.createReach(_rchNode0, _rchNode1, _pt);

					_rchNode0 = null;
					_rchNode1 = null;
					_stream = null;
					_moving = false;
					return;
				}
			}
		} //begin Reach
		else if ( (!_creatingRch) && m.isControlDown())
		{
			if ( !findGlyph())
			{
				JOptionPane.showMessageDialog(RSS.frame(), "Please create/open a Reservoir Network first");
				return;
			}

			if (!_sysglyph.isWriteLocked())
			{
				JOptionPane.showMessageDialog(_mapPanel, "You must first lock the Reservoir Network.", "Cannot Create Reach", JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			_ptVec.removeAllElements();
			_pt0.init(m.getX(), m.getY());
			_pt.init(_pt0);

			//check if can create reachNode
			_rchNode0 = _sysglyph.createReachNode(_pt, null, null);
			if (_rchNode0!=null)
			{
				_creatingRch = true;
				_stream = _alignglyph.findReach(_rchNode0.getStreamIndex());
				_mapPanel.printStatus("Creating Reach on Stream " + _stream.getName());
				// Snaps the rubber-band origin to the node, so mouseMoved draws from the node
				// itself.
				_pt0 = _mapPanel.scale().wp2lp(_rchNode0.getLocation());
				_pt.init(_pt0); //snap to node pt
				drawPt(_pt, true);
				_moving = false;
				_ptVec.addElement(new LocalPt(_pt));
				return;
			}
		} else
		{
			// A release after a drag ends the pick and repaints the whole map to replace the XOR
			// drawing.
			if (_selectedPt != null)
			{
				_selectedPt = null;
				_selectedWPt = null;
				_mapPanel.paintMap();
				return;
			} else
			if ( !m.isPopupTrigger())
			{ //not right-button click
				pressedButton3(m);
			}
		}
	}

	/** implements MouseListener.mousePressed(MouseEvent) */
	public void mousePressed(MouseEvent m)
	{
		// The popup is offered before the edit check, so a popup press on a reach being edited can
		// also pick a point.
		if (m.isPopupTrigger() || pressedButton3(m))
		{
			LocalPt lp;

			if ( !findGlyph()) return;
			lp = new LocalPt(m.getX(), m.getY());

			_sysglyph.reachPopupMenu(lp);
		}
		if ( (!_creatingRch) && _editingRch && _reach != null)
		{ //drag Node
			_pt.init(m.getX(), m.getY());
			_pt0.init(_pt);

			//logic for if pt is a node, or if it's a gridPt
			LocalPt lpt = new LocalPt();

			WorldPt wpt = ((Element)_reach).getReferencePt();

			_mapPanel.scale().wp2lp(wpt, lpt);
			// The reference point is matched within an 8-pixel box around the press; a press at
			// (100,100) covers 92..108 on both axes.
			_lrc.init(_pt.x-8, _pt.y-8, _pt.x+8, _pt.y+8);
			if (_lrc.contains(lpt)) 
			{
				_selectedPt = lpt;
				_selectedWPt = wpt;
				return;
			} else
			{ //gridPt
				// Line points use a tighter 3-pixel box, and the first point inside it wins.
				_lrc.init(_pt.x-3, _pt.y-3, _pt.x+3, _pt.y+3);
				for (int i = 0; i < _reach.getLine().pts.size(); i++)
				{
					WorldPt gwPt = (WorldPt)_reach.getLine().pts.elementAt(i);
					if (gwPt != null)
					{
						_mapPanel.scale().wp2lp(gwPt, lpt);
						if (_lrc.contains(lpt))
						{
							_selectedPt = lpt;
							_selectedWPt = gwPt;
							return;
						}
					}
				}
			}
		}
	}

	/** implements MouseListener.mouseMoved(MouseEvent)  */
	public void mouseMoved(MouseEvent m)
	{
		if (_creatingRch && _rchNode0 != null)
		{
			Graphics mg = _mapCanvas.getGraphics();
			// XOR with white lets the same line and marker drawn twice restore the pixels, so
			// redrawing the last frame erases it before the new one is drawn.
			mg.setXORMode(new Color(255, 255, 255));
			mg.drawLine(_pt0.x, _pt0.y, _pt.x, _pt.y); //erase line from 0 to pt
			// The marker was drawn only when _pt differed from _pt0, so it is erased under the
			// same test.
			if ( !_pt.equals(_pt0)) drawPt(_pt, true); //erase last pt (only if pt moved)

			_moving = true;
			LocalPt l = new LocalPt(m.getX(), m.getY());
			WorldPt w = _mapPanel.scale().lp2wp(l);
			//snap to reach
			double dnsc = _stream.getLine().getCoordAtLocation(w);
			// The stream coordinate is clamped between the next downstream node and the start
			// node; with the start at 500 and that node at 200, a mouse at 600 gives 500 and a
			// mouse at 100 gives 200.
			if (dnsc>=_rchNode0.getStreamCoord()) dnsc = _rchNode0.getStreamCoord();
			//check if there's a dnNode.
			RssNode dnNode = _sysglyph.findDownstreamNode(_stream, _rchNode0.getStreamCoord());
			if (dnNode!=null) { if (dnsc < dnNode.getStreamCoord()) dnsc = dnNode.getStreamCoord(); }

			_pt.init(_mapPanel.scale().wp2lp(_stream.getLocationByCoord(dnsc))); //lp - snap to stream
			//draw new line
			mg.drawLine(_pt0.x, _pt0.y, _pt.x, _pt.y); //now draw line to current pt
			if ( !_pt.equals(_pt0)) drawPt(_pt, true);

			mg.setPaintMode();
			mg.dispose();
		} else
			super.mouseMoved(m);
	}

	/** implements MouseListener.mouseDragged(MouseEvent)  */
	public void mouseDragged(MouseEvent m)
	{
		if (_selectedPt != null && _reach!=null)
		{
			// The first XOR call erases the old region and the second draws the region after the
			// point has moved.
			drawImpactRegion(_reach, true); //erase impact 
			_selectedPt.init(m.getX(), m.getY());
			_mapPanel.scale().lp2wp(_selectedPt, _selectedWPt);
			//redraw
			drawImpactRegion(_reach, true); //paint new impact region
		}

	}

	/** implements MouseListener.mouseClicked(MouseEvent) */
	public void mouseClicked(MouseEvent m)
	{
		if (!this._creatingRch)
		{
			if (m.getClickCount() == 2)
			{ //select reach for editing
				if (!findGlyph()) return;

				if (!_sysglyph.isWriteLocked())
				{
					JOptionPane.showMessageDialog(_mapPanel, "You must first lock the Reservoir Network.", "Cannot Edit Reach", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				_pt.init(m.getX(), m.getY());
				// A double-click selects for editing; a single click only selects, passing the
				// shift state through, and leaves editing mode off.
				ReachElement relem = _sysglyph.selectReach(_pt, false, true); //no toggle
				if (relem != null) _editingRch = true;
				else 
					_editingRch = false;

				_reach = relem;
				return;
			} else
				if (!_editingRch)
				{
					if (!findGlyph()) return;
					_pt.init(m.getX(), m.getY());
					ReachElement _reach2 = _sysglyph.selectReach(_pt, m.isShiftDown(), false);
					_editingRch = false;
					_reach = _reach2;
				}
		}
	}

	void drawPt(LocalPt p, boolean erase)
	{
		Graphics mg = _mapCanvas.getGraphics();
		if (erase) mg.setXORMode(new Color(255, 255, 255));
		else mg.setColor(Color.black);

		// Diamond vertices 5 pixels left, below, right and above p; for p=(10,10) they are (5,10),
		// (10,15), (15,10) and (10,5).
		_xpt[0]=p.x-5;
		_ypt[0]=p.y;
		_xpt[1]=p.x;
		_ypt[1]=p.y+5;
		_xpt[2]=p.x+5;
		_ypt[2]=p.y;
		_xpt[3]=p.x;
		_ypt[3]=p.y-5;

		mg.fillPolygon(_xpt, _ypt, 4);

		mg.setPaintMode();
		mg.dispose();
	}
	/** draws a marker at each region point and the outline through them */
	void drawRegion(LocalRegion lr, boolean erase)
	{
		Graphics mg = _mapCanvas.getGraphics();
		int nx = 0, j;
		if (erase) mg.setXORMode(new Color(255, 255, 255));
		else mg.setColor(Color.black);

		LocalPt p;

		// Null points are skipped, so nx can stay below j and the outline joins only the points
		// that were drawn.
		for (j=0; j<lr.pts.size() && j<4000; j++)
		{
			if ( (p = (LocalPt)lr.pts.elementAt(j)) != null)
			{
				_xpt[0]=p.x-5;
				_ypt[0]=p.y;
				_xpt[1]=p.x;
				_ypt[1]=p.y+5;
				_xpt[2]=p.x+5;
				_ypt[2]=p.y;
				_xpt[3]=p.x;
				_ypt[3]=p.y-5;
				mg.fillPolygon(_xpt, _ypt, 4);
				_xp[nx] = p.x;
				_yp[nx] = p.y;
				nx++;
			}

		}

		mg.drawPolygon(_xp, _yp, nx);
		mg.setPaintMode();
		mg.dispose();
	}
	void drawImpactRegion(ReachElement re, boolean erase)
	{
		if (_sysglyph == null || re==null) return;

		Graphics mg = _mapCanvas.getGraphics();
		
		// Drawing is left to the system glyph, which also gets the erase flag and whether a reach
		// is being edited.
		_sysglyph.drawSelectedReach(mg, _mapPanel.scale(), re, erase, _editingRch);
		mg.dispose();
	}
	
	public Cursor getCursor() 
	{
		if (_reachCursor==null) return super.getCursor();
		return _reachCursor;
	}

} //end class
