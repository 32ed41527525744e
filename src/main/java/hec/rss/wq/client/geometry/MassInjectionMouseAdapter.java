/*
 * A map mouse tool for placing mass injection sites on stream reaches and sliding them along their
 * reach. A Ctrl+release creates a site on the reach under the pointer, and a right click or popup
 * trigger opens the site menu. A double-click puts the site under the pointer into edit mode and
 * looks up its reach by name. After that, a press inside the site's rotated icon box starts a
 * move, each drag snaps an XOR marker onto the stream line, and the release moves the site there.
 * The fields _editingRegion, _site, _stream, _moving and _pt carry this state from one mouse event
 * to the next. abort clears the editing flags and the site.
 */
package hec.rss.wq.client.geometry;

import hec.clientapp.client.ClientApp;
import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.LocalRegion;
import hec.map.MapCanvas;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;
import hec.rss.client.RSS;
import hec.rss.wq.map.MassInjectionManagerGlyph;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;

import rma.swing.RmaImage;

public class MassInjectionMouseAdapter extends MapMouseAdapter
{
	/**
	 * Stays null when the cursor image fails to load, and getCursor then returns null.
	 */
	private Cursor _mouseCursor;

	private StreamAlignmentGlyph _alignGlyph;
	private MassInjectionManagerGlyph _sysglyph;

	private boolean _creatingRegion;
	private boolean _editingRegion;
	private WQMassInjectionSite _site;
	private boolean _moving;

	private LocalPt _selectedPt = null;
	private LocalPt _pt = new LocalPt();
	private LocalPt _pt0 = new LocalPt();

	private StreamElement _stream = null;
	private WorldPt _selectedWPt;

	private LocalRect _lrc = new LocalRect();
	private WorldRect _wrc = new WorldRect();

	/**
	 * Static scratch buffers that every draw call reuses, across all instances. _xp/_yp hold at
	 * most 4000 vertices, matching the loop limit in drawRegion.
	 */
	static int[] _xpt = new int[4];
	static int[] _ypt = new int[4];
	static int[] _xp = new int[4000];
	static int[] _yp = new int[4000];

    public MassInjectionMouseAdapter(MapPanel mapPanel, MapCanvas mapCanvas)
	{
        super(mapPanel, mapCanvas);

		try
		{
			String src = "Images/rss/wq/massInjectionCursor.gif";
			Image img = RmaImage.loadURLImage(mapCanvas, src);
			// The hotspot (0,0) is the image's top-left pixel.
			_mouseCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(0, 0), "Region Tool");
		}
		catch (Exception e)
		{
			System.out.println("init:failed to find cursor image: " + "Images/rss/wq/massInjectionCursor.gif" + ". Error:" + e);
		}
	}

    @Override
	public Cursor getCursor()
	{
		return _mouseCursor;
	}

    @Override
	public void init()
	{
		findSiteGlyph();
		findStreamGlyph();
	}

    @Override
	public void abort()
	{
		_creatingRegion = false;
		_editingRegion = false;
	    _site = null;
	}

	boolean findSiteGlyph()
	{
		// findGlyphOfClass looks the glyph up by class name. When no such glyph is on the map it
		// yields null, and callers then do nothing.
		_sysglyph = (MassInjectionManagerGlyph)_mapPanel.findGlyphOfClass(MassInjectionManagerGlyph.class.getName());
		return _sysglyph == null ? false : true;
	}

	boolean findStreamGlyph()
	{
		_alignGlyph = (StreamAlignmentGlyph)_mapPanel.findGlyphOfClass(StreamAlignmentGlyph.class.getName());
		return _alignGlyph == null ? false : true;
	}

    @Override
	public void mouseReleased(MouseEvent e)
	{
		if (findSiteGlyph() == false)
			return;

		// Finishes a move. _pt holds the last snapped pixel point from mousePressed or
		// mouseDragged. That point is turned into a world point, projected to a line coordinate
		// and station, and passed to moveSite. The returned site replaces _site so that later
		// edits target it.
		if (_moving && _site != null)
		{
	       	WorldPt wpt = _mapPanel.scale().lp2wp(_pt);
			double coord = _stream.getLine().getCoordAtLocation(wpt);
			double station = _stream.getStationByCoord(coord);
			WQMassInjectionSite site2 = _sysglyph.moveSite(_site, wpt, _stream, coord, station);
			_site = site2;

			_moving = false;
			_mapPanel.paintMap();
			return;
		}

		// While _creatingRegion is set, every release is ignored, whether or not Ctrl is held.
		if (_creatingRegion && e.isControlDown())
		{
			return;
		}

		if (_creatingRegion && !e.isControlDown())
		{
			return;
		}

		// A Ctrl+release outside edit mode creates a site, which needs a stream alignment glyph on
		// the map.
		if (!_editingRegion && !_creatingRegion && e.isControlDown())			// create a mass injection site
		{
			if (findStreamGlyph() == false)
			{
				RSS.app();
	        	JOptionPane.showMessageDialog(ClientApp.frame(), "Please create a Stream Alignment first");
	        	return;
	        }

			_pt0.init(e.getX(), e.getY());
			_pt.init(_pt0);
			WorldPt wpt0 = _selectedWPt = _mapPanel.scale().lp2wp(_pt0);

			// findReach returns null when the clicked world point is not on any reach, and no site
			// is created then.
			StreamElement reach = _alignGlyph.findReach(_selectedWPt);
			if (reach == null)
			{
				JOptionPane.showMessageDialog(_mapPanel, "Mass Injection Sites must be placed on a stream", "Cannot Create Mass Injection SIte", JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			reach.getStationByLocation(wpt0);
			WQMassInjectionSite ms = _sysglyph.createMassInjectionSite(_pt, reach);
			// A null result from createMassInjectionSite leaves the manager unmodified and skips
			// the repaint.
			if (ms == null)
				return;

			_sysglyph.getMassInjectionManager().setModified(true);
			_mapPanel.paintMap();
			return;
		}

		if (_selectedPt == null)
		{
			if (e.isPopupTrigger() || pressedButton3(e))
			{
				if (findSiteGlyph() == false)
					return;
			}
		}
	}

    @Override
	public void mousePressed(MouseEvent e)
	{
		// The menu is opened on press, at the click's pixel point, before any create or move logic
		// runs.
		if (e.isPopupTrigger() || pressedButton3(e))
		{
			if (findSiteGlyph() == false)
				return;

			LocalPt pt1 = new LocalPt(e.getX(), e.getY());
			_sysglyph.sitePopupMenu(pt1);
			return;
		}

		// Equivalent to _creatingRegion || Ctrl held. Ctrl gestures are handled only on release.
		if (_creatingRegion || !_creatingRegion && e.isControlDown())
			return;

		// A move can start only after a double-click has put a site into edit mode and its reach
		// was found.
		if (_editingRegion && _site != null && _stream != null)
		{
			_pt.init(e.getX(), e.getY());
			_pt0.init(_pt);
			LocalPt lpt = new LocalPt();
			WorldPt wpt = _sysglyph.getReferencePoint(_site);
			_mapPanel.scale().wp2lp(wpt, lpt);

			_lrc.init(_pt.x - 8, _pt.y - 8, _pt.x + 8, _pt.y + 8);

			WorldPt wpt0 = _mapPanel.scale().lp2wp(_pt);
			WorldLine line = _stream.getLine();
			double coord = line.getCoordAtLocation(wpt0);
			double station = _stream.getStationByCoord(coord);

			WorldPt wsp = new WorldPt();
			WorldPt wtp = new WorldPt();
			boolean atEndorSlope = line.getSlopeAtCoord(coord, wsp, wtp);

			// The angle is the stream tangent: π/2 when getSlopeAtCoord returns false or the east
			// component is 0, otherwise atan(n/e). For example, n=1 and e=1 give π/4.
			double angle = Math.PI/2.0;
			if (!atEndorSlope)
				angle = Math.PI/2.0;
			else if (wtp.e == 0.0)
				angle = Math.PI/2.0;
			else
				angle = Math.atan(wtp.n/wtp.e);

			Path2D path = _sysglyph.getIcon();
			Rectangle2D rc = path.getBounds2D();
			// The icon bounds are padded by 5 px per side, so a 20×10 icon gives a 30×20 hit box.
			Rectangle2D rect = new Rectangle2D.Double(rc.getX() - 5, rc.getY() - 5, rc.getWidth() + 10, rc.getHeight() + 10);
			AffineTransform af = new AffineTransform();
			// With angle π/2 the second shift is (-maxX, 0), because sin is 1 and cos is 0. The
			// box is then rotated by -angle about the site's reference point.
			af.translate(lpt.x,lpt.y);
			af.translate(-(Math.sin(angle))*rect.getMaxX(), -(Math.cos(angle))*rect.getMaxY());
			af.rotate(-angle);
			Shape sh2 = af.createTransformedShape(rect);

			Graphics g = _mapCanvas.getGraphics();

			// A hit snaps the marker onto the stream at the press's line coordinate and draws it
			// in XOR. Drawing the same square again restores the pixels, which mouseDragged relies
			// on.
			if (sh2.contains(new Point2D.Double(_pt.x, _pt.y)))
			{
				WorldPt wpt1 = _stream.getLocationByCoord(coord);
				LocalPt lpt1 = _mapPanel.scale().wp2lp(wpt1);

				_pt.init(lpt1);
				g.setXORMode(new Color(255,255,255));
				g.fillRect(_pt.x - 5, _pt.y - 5, 10, 10);
				g.setPaintMode();
				g.dispose();

				_moving = true;
			}
		}
	}

    @Override
	public void mouseMoved(MouseEvent e)
	{
	}

    @Override
	public void mouseDragged(MouseEvent e)
	{
		// The old square at _pt is erased with XOR, the pointer is projected onto the line and
		// back to pixels, and the square is redrawn there. This keeps _pt equal to the point
		// mouseReleased will use.
		if (_editingRegion && _site != null)
		{
			if (_moving)
			{
				Graphics g = _mapCanvas.getGraphics();
				g.setXORMode(new Color(255,255,255));
				g.fillRect(_pt.x - 5, _pt.y - 5, 10, 10);

				LocalPt lpt1 = new LocalPt(e.getX(), e.getY());
				WorldPt wpt1 = _mapPanel.scale().lp2wp(lpt1);
				WorldLine line = _stream.getLine();
				double coord = line.getCoordAtLocation(wpt1);
				double station = _stream.getStationByCoord(coord);

				WorldPt wpt = _stream.getLocationByCoord(coord);
				LocalPt lpt2 = _mapPanel.scale().wp2lp(wpt);

				_pt.init(lpt2);
				g.fillRect(_pt.x - 5, _pt.y - 5, 10, 10);
				g.setPaintMode();
				g.dispose();
				return;
			}
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		// The first selectSite call with both flags false finds the site under the pointer. Only
		// on a hit is it called again with the last flag true, and then edit mode begins.
		if (!_creatingRegion && e.getClickCount() == 2)
		{
			if (findSiteGlyph() == false)
			{
				RSS.app();
	        	JOptionPane.showMessageDialog(ClientApp.frame(), "No Mass Injection Site MapGlyph found");
	        	return;
	        }

			_pt.init(e.getX(), e.getY());
			WQMassInjectionSite site = _sysglyph.selectSite(_pt, false, false);
			if (site != null)
			{
				_sysglyph.selectSite(_pt, false, true);
				_editingRegion = true;
				// The reach is found by the site's stream name through _alignGlyph, which init or
				// a create must have located.
				_stream = getStream(site);
			}
			else
			{
				_editingRegion = false;
				_stream = null;
			}
			_site = site;
			return;
		}

		// A single click outside edit mode only records the site under the pointer, or null,
		// without entering edit mode.
		if (!_editingRegion)
		{
			if (findSiteGlyph() == false)
				return;
			_pt.init(e.getX(), e.getY());

			WQMassInjectionSite site = _sysglyph.selectSite(_pt, false, false);
			_editingRegion = false;
	    	_site = site;
	    	return;
	    }
	}

	private StreamElement getStream(WQMassInjectionSite site)
	{
		if (site == null)
			return null;
		StreamElement reach = _alignGlyph.findReach(site.getStreamName());
		return reach;
	}

	/**
	 * Draws a diamond of radius 3 px. For pt (10,10) the vertices are (7,10), (10,13), (13,10) and
	 * (10,7). In erase mode XOR is used, so a second call restores the pixels.
	 */
	void drawPt(LocalPt pt, boolean erase)
	{
		Graphics g = _mapCanvas.getGraphics();
		if (erase)
			g.setXORMode(new Color(255,255,255));
		else
			g.setColor(Color.black);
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

	void drawRegion(LocalRegion region, boolean erase)
	{
		Graphics g = _mapCanvas.getGraphics();
		if (erase)
			g.setXORMode(new Color(255,255,255));
		else
			g.setColor(Color.black);

		int numpts =  0;
		// Null points are skipped, so numpts counts only the points drawn, and at most 4000 points
		// are read.
		for (int ii = 0; ii < region.pts.size() && ii < 4000; ii++)
		{
			LocalPt pt1 = (LocalPt) region.pts.elementAt(ii);
			if (pt1 == null)
				continue;

			_xpt[0] = pt1.x - 3;
			_ypt[0] = pt1.y;
			_xpt[1] = pt1.x;
			_ypt[1] = pt1.y + 3;
			_xpt[2] = pt1.x + 3;
			_ypt[2] = pt1.y;
			_xpt[3] = pt1.x;
			_ypt[3] = pt1.y - 3;
			g.fillPolygon(_xpt, _ypt, 4);

			_xp[numpts] = pt1.x;
			_yp[numpts] = pt1.y;
			numpts++;
		}

		g.drawPolygon(_xp, _yp, numpts);

		g.setPaintMode();
		g.dispose();
	}

	/**
	 * Hands drawing to the glyph along with the current edit-mode flag. Does nothing when the
	 * glyph or the site is null.
	 */
	void drawSite(WQMassInjectionSite site, boolean erase)
	{
		if (_sysglyph == null || site == null)
			return;

		Graphics g = _mapCanvas.getGraphics();
		_sysglyph.drawSelectedSite(g, _mapPanel.scale(), site, erase, _editingRegion);
		g.dispose();
	}
}
