/*
 * Lets the user draw new reservoirs onto a stream network on the map and edit existing ones with
 * the mouse and the Escape key. The field _mode (READY, CREATING or EDITING) routes every mouse
 * event to a per-mode handler. A Control-click in READY starts a reservoir at a point snapped onto
 * the nearest reach. Mouse moves then rubber-band an XOR line to a snapped tentative point,
 * Control-releases commit nodes, and a plain release commits the last node and asks the stream
 * alignment glyph to validate the node list before the system glyph builds the reservoir. A
 * double-click enters EDITING, where the reference point or a region point can be dragged and
 * region points inserted or removed. The scratch fields _pt, _pt0, _pt1, _wpt and _node are shared
 * across handlers and carry state from one event to the next.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.MapCanvas;
import hec.map.MapGlyph;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;
import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import rma.swing.RmaImage;

public class RssResMouseAdapter extends MapMouseAdapter  implements KeyListener,
	MouseListener, MouseMotionListener
{
	/**
	 * Built once in init and bound to Escape under the key "resEscapeKey" in the map panel's
	 * action map; abort removes that binding.
	 */
	private Action _escapeAction;
	/**
	 * Stays null if the cursor image could not be loaded; getCursor then falls back to the
	 * superclass cursor.
	 */
	private Cursor _resCursor;
	public static final String POINTER_CURSOR = "ReservoirCursor";
	/**
	 * Values of _mode; each mouse handler below is chosen by it.
	 */
	public static final int READY = 0;
	public static final int CREATING = 1;
	public static final int EDITING = 2;

	/**
	 * Static, so all instances share one pair of buffers; drawPt overwrites all four entries
	 * before each fill.
	 */
	static int _xpt[] = new int[4];
	static int _ypt[] = new int[4];
	/**
	 * Latest accepted mouse point in local coordinates; in CREATING it is the free end of the
	 * rubber-band line and the position addReservoirNode commits.
	 */
	LocalPt _pt = new LocalPt();
	WorldPt _wpt = new WorldPt();
	/**
	 * Anchor of the rubber-band line, i.e. the local position of the most recently committed node.
	 */
	LocalPt _pt0 = new LocalPt();
	LocalPt _pt1 = new LocalPt();
	WorldPt _wpt0 = new WorldPt();
	/**
	 * World positions of committed nodes, kept parallel to _nodeVec so the same index refers to
	 * the same node in both.
	 */
	Vector	_wptList = new Vector();
	Vector	_nodeVec = new Vector();
	RssNode	_selectedNode = null;
	/**
	 * Local and world position of the point being dragged in EDITING; for region points
	 * _selectedWPt is the very element held in the region's pts vector.
	 */
	LocalPt	_selectedPt = null;
	WorldPt	_selectedWPt = null;
	LocalRect _lrc = new LocalRect();
	WorldRect _wrc = new WorldRect();
	/**
	 * Scratch node holding the stream data of the current snapped position; it is copied into a
	 * fresh RssNode before being stored.
	 */
	RssNode	_node = new RssNode();
	ReservoirElement _reservoir;

	int	_mode = READY;
	/**
	 * True while a rubber-band line is on screen, so the next move must XOR it away before drawing
	 * a new one.
	 */
	boolean _moving = false;
	RssSystemGlyph _sysglyph = null;
	StreamAlignmentGlyph _alignglyph = null;

/**
 * The cursor hotspot is the image's top-left corner; a load failure is only printed and leaves the
 * adapter usable.
 */
public RssResMouseAdapter (MapPanel map, MapCanvas canvas)
{
	super(map,canvas);
	try {
		Image img = RmaImage.loadURLImage(canvas, 
							 "Images/pointers/ReservoirCursor.gif");
		_resCursor = Toolkit.getDefaultToolkit().createCustomCursor(img,
									new Point(0,0),POINTER_CURSOR);
	} catch (Exception e) {
		System.out.println("init:failed to find cursor image: "+
			"Images/pointer/ReservoirCursor.gif. Error:"+e);
	}
}

/**
 * The null checks make repeated init calls reuse the action and register the binding only once;
 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape fire while focus is anywhere inside the map
 * panel.
 */
public void init()
{
	super.init();
	if (_escapeAction == null)
		_escapeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				escapeKeyAction();
			}
		};
    if (_mapPanel.getActionMap().get("resEscapeKey") == null)
		{
		_mapPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
			put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "resEscapeKey");
		_mapPanel.getActionMap().put("resEscapeKey", _escapeAction);
		}
}

/**
 * In READY, Escape does nothing.
 */
protected void escapeKeyAction() {
	switch (_mode) {
		case CREATING:
			removeRecentReserviorNode();
			break;
		case EDITING:
			abortEditing();
			break;
	}
}


/**
 * Clears _sysglyph first so a glyph removed from the manager list is not kept; takes the first
 * RssSystemGlyph found and skips null entries.
 */
boolean findRssSystemGlyph() {
	MapGlyph mapGlyph = null;
	List glyphList;

	_sysglyph = null;
	glyphList = _mapPanel.managerGlyphList();
	for (int i=0; i < glyphList.size(); i++) {
		if ((mapGlyph = (MapGlyph)glyphList.get(i)) != null)
			if (mapGlyph instanceof RssSystemGlyph) {
				_sysglyph = (RssSystemGlyph) mapGlyph;
				break;
			}
	}
	if (_sysglyph == null)
		return false;
	return true;
}
/**
 * Same scan as findRssSystemGlyph, for the first StreamAlignmentGlyph.
 */
protected boolean findStreamAlignmentGlyph() {
	List glyphList;
	MapGlyph mapGlyph = null;

	_alignglyph = null;
	glyphList = _mapPanel.managerGlyphList();
	for (int i=0; i < glyphList.size(); i++) {
		if ((mapGlyph = (MapGlyph)glyphList.get(i)) != null)
			if (mapGlyph instanceof StreamAlignmentGlyph) {
				_alignglyph = (StreamAlignmentGlyph) mapGlyph;
				break;
			}
	}
	if (_alignglyph == null)
		return false;
	return true;
}
/**
 * Returns to READY and drops any drag selection; _reservoir and the node lists are left as they
 * are.
 */
public void abort()
{
	super.abort();
	_selectedNode = null;
	_selectedPt = null;
	_selectedWPt = null;
	_mode = READY;
	_moving = false;
	_mapPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
		remove(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
	_mapPanel.getActionMap().remove("resEscapeKey");
}

/**
 * Each of the five mouse methods below dispatches on _mode in the same way.
 */
public void mouseReleased(MouseEvent e)
{
	if (_mode == READY)
		readyMouseReleased(e);
	else if (_mode == CREATING)
		creatingMouseReleased(e);
	else if (_mode == EDITING)
		editingMouseReleased(e);
}
public void mousePressed(MouseEvent e)
{
	if (_mode == READY)
		readyMousePressed(e);
	else if (_mode == CREATING)
		creatingMousePressed(e);
	else if (_mode == EDITING)
		editingMousePressed(e);
}
public void mouseMoved(MouseEvent e)
{
	if (_mode == READY)
		readyMouseMoved(e);
	else if (_mode == CREATING)
		creatingMouseMoved(e);
	else if (_mode == EDITING)
		editingMouseMoved(e);
}
public void mouseDragged(MouseEvent e)
{
	if (_mode == READY)
		readyMouseDragged(e);
	else if (_mode == CREATING)
		creatingMouseDragged(e);
	else if (_mode == EDITING)
		editingMouseDragged(e);
}
public void mouseClicked(MouseEvent e)
{
	if (_mode == READY)
		readyMouseClicked(e);
	else if (_mode == CREATING)
		creatingMouseClicked(e);
	else if (_mode == EDITING)
		editingMouseClicked(e);
}
public void keyPressed(KeyEvent e)
{
}
/**
 * Same Escape handling as escapeKeyAction, for key events delivered to this adapter as a
 * KeyListener.
 */
public void keyReleased(KeyEvent e)
{
	if (_mode == CREATING) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			removeRecentReserviorNode();
		}
	} else if (_mode == EDITING) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			abortEditing();
		}
	}
}
public void keyTyped(KeyEvent e)
{
}

//--------------------------------------------------------------------------------
//	READY mode
//--------------------------------------------------------------------------------
void readyMouseReleased(MouseEvent e)
{
}
/**
 * Both tests are needed because isPopupTrigger is platform dependent and may be true only on press
 * or only on release.
 */
void readyMousePressed(MouseEvent e)
{
	if (e.isPopupTrigger())
		showPopupMenu(e);
	else if (pressedButton3(e))
		showPopupMenu(e);
}
void readyMouseMoved(MouseEvent e)
{
	super.mouseMoved(e);
}
void readyMouseDragged(MouseEvent e)
{
}
void readyMouseClicked(MouseEvent e)
{
	// Control is tested first, so a Control double-click starts creation rather than editing.
	if (e.isControlDown()) {
		initiateCreateReservoir(e);
	} else if (e.getClickCount() == 2) {
		selectReservoirForEditing(e);
	} else {
		selectReservoir(e);
	}
}
//--------------------------------------------------------------------------------
//	CREATING mode
//--------------------------------------------------------------------------------
void creatingMouseReleased(MouseEvent e)
{
	// A Control-release adds a node and stays in CREATING; a plain release adds the final node and
	// finishes. Example: Control-click at A, Control-release at B, release at C gives nodes A, B,
	// C and then a reservoir.
	if (e.isControlDown()) {
		addReservoirNode(e);
	} else {
		addReservoirNode(e);
		createReservoir(e);
	}
}
void creatingMousePressed(MouseEvent e)
{
	if (e.isPopupTrigger())
		showPopupMenu(e);
	else if (pressedButton3(e))
		showPopupMenu(e);
}
/**
 * Drawing the same XOR line or diamond twice restores the pixels, so the old rubber band is
 * redrawn first to erase it.
 */
void creatingMouseMoved(MouseEvent e)
{
	Graphics g = _mapCanvas.getGraphics();
	g.setXORMode(Color.white);

	if (_moving) {
		// erase old line and point
		g.drawLine(_pt0.x,_pt0.y,_pt.x,_pt.y);
		drawPt(_pt,true);
	}
	_moving = true;
	_pt1.init(e.getX(),e.getY());

	// _alignglyph and _sysglyph were set by initiateCreateReservoir before the mode became
	// CREATING.
	StreamElement stream = _alignglyph.findNearestReach(_pt1);
	if (stream != null) {
		WorldPt wpt = _mapPanel.scale().lp2wp(_pt1);
		stream.getLine().getNearestLocation(wpt,_wpt);
		_mapPanel.scale().wp2lp(_wpt,_pt1);
	}
	// only move the point where no reservoir or reach exists, or onto a junction
	if ((_sysglyph.findReservoir(_wpt) == null && _sysglyph.findReach(_wpt) == null)
			|| _sysglyph.findJunction(_wpt) != null) {
		// _pt and _node change only when the snapped spot is free or on a junction; otherwise the
		// marker stays at its last valid place, and addReservoirNode commits that place.
		_pt.init(_pt1);
		if (stream != null) {
			_node.setStream(stream);
			_node.setStreamIndex(stream.getIndex());
			_node.setStreamName(stream.getName());
			_node.setStreamStation(stream.getStationByLocation(_wpt));
			_node.setStreamCoord(stream.getCoordByLocation(_wpt));
			_node.setLocation(_wpt);
		}
	}
	// draw lines
	g.drawLine(_pt0.x,_pt0.y,_pt.x,_pt.y);

	// draw point
	drawPt(_pt,true);
	// getGraphics returns a new context on each call, so it is reset and disposed here.
	g.setPaintMode();
	g.dispose();
}
void creatingMouseDragged(MouseEvent e)
{
}
void creatingMouseClicked(MouseEvent e)
{
}

//--------------------------------------------------------------------------------
//	EDITING mode
//--------------------------------------------------------------------------------
void editingMouseReleased(MouseEvent e)
{
	// The node's old stream data is copied into tempNode, with a new WorldPt, so it can be
	// restored if the new position is rejected.
	if (_selectedNode != null) {
		// remember the old node location
		RssNode tempNode = new RssNode();
		tempNode.setStream(_selectedNode.getStream());
		tempNode.setStreamIndex(_selectedNode.getStreamIndex());
		tempNode.setStreamName(_selectedNode.getStreamName());
		tempNode.setStreamStation(_selectedNode.getStreamStation());
		tempNode.setStreamCoord(_selectedNode.getStreamCoord());
		tempNode.setLocation(new WorldPt(_selectedNode.getLocation()));
		
		// move the node to its new location
		_selectedNode.setStream(_node.getStream());
		_selectedNode.setStreamIndex(_node.getStreamIndex());
		_selectedNode.setStreamName(_node.getStreamName());
		_selectedNode.setStreamStation(_node.getStreamStation());
		_selectedNode.setStreamCoord(_node.getStreamCoord());
		_selectedNode.setLocation(new WorldPt(_node.getLocation()));

		Vector dirVector = new Vector();
		Vector segVector = new Vector();
		// Returns null on success and fills the direction and segment vectors; otherwise it
		// returns the message shown to the user.
		String faultMsg = _alignglyph.getStreamSegmentsByNodes(
				((Element)_reservoir).getNodeVector(),dirVector,segVector);
		if (faultMsg != null) {
			// can't move node
			JOptionPane.showMessageDialog(_mapPanel,faultMsg,
				"Cannot change reservoir node location",JOptionPane.INFORMATION_MESSAGE);
			// change node back
			_selectedNode.setStream(tempNode.getStream());
			_selectedNode.setStreamIndex(tempNode.getStreamIndex());
			_selectedNode.setStreamName(tempNode.getStreamName());
			_selectedNode.setStreamStation(tempNode.getStreamStation());
			_selectedNode.setStreamCoord(tempNode.getStreamCoord());
			_selectedNode.setLocation(new WorldPt(tempNode.getLocation()));
		} else {
			((Element)_reservoir).getNodeDirVector().removeAllElements();
			((Element)_reservoir).getNodeDirVector().addAll(dirVector);
			_reservoir.setStreamSegmentVector(segVector);
		}
		_selectedNode = null;
		_mapPanel.paintMap();
	}
	// Ends a reference-point or region-point drag; the repaint replaces the XOR preview with the
	// real drawing.
	if (_selectedPt != null) {
		_selectedPt = null;
		_selectedWPt = null;
		_mapPanel.paintMap();
	}
}
void editingMousePressed(MouseEvent e)
{
	// Control+Shift is tested before Control alone, or the Control branch would catch both.
	if (e.isPopupTrigger()) 
		showPopupMenu(e);
	else if (pressedButton3(e))
		showPopupMenu(e);
	else if (e.isControlDown() && e.isShiftDown()) {
		// Control+Shift+LeftButton removes the nearest point
		_pt.init(e.getX(),e.getY());
		WorldPt wpt = _mapPanel.scale().lp2wp(_pt);
		// Tolerance is the world width of 5 pixels, so it follows the zoom; if one pixel spans 10
		// world units, maxDist is 50.
		double maxDist = _mapPanel.scale().x2e(_pt.x+5) -
			 _mapPanel.scale().x2e(_pt.x); 
		
		_reservoir.getRegion().removePt(wpt,maxDist);
		_mapPanel.paintMap();
	} else if (e.isControlDown()) {
		// Control+LeftButton inserts a point nearest the reservoir
		_pt.init(e.getX(),e.getY());
		WorldPt wpt = _mapPanel.scale().lp2wp(_pt);
		double maxDist = _mapPanel.scale().x2e(_pt.x+5) -
			 _mapPanel.scale().x2e(_pt.x); 
		_reservoir.getRegion().insertPt(wpt,maxDist);
		drawReservoir(_reservoir,false,false);
	} else {
		// select the reference point or a region point for dragging
		_pt.init(e.getX(),e.getY());
		// _pt0 records the press position.
		_pt0.init(_pt);
		LocalPt lpt = new LocalPt();
		boolean found = false;

		// set up rectangle
		_lrc.init(_pt.x-8,_pt.y-8,_pt.x+8,_pt.y+8);

		// find reference point
		WorldPt wpt = ((Element)_reservoir).getReferencePt();
		// The reference point is tested first with a ±8 pixel box, so it wins over region points,
		// which need a hit within ±3 pixels.
		_mapPanel.scale().wp2lp(wpt,lpt);
		if (_lrc.contains(lpt)) {
			_selectedPt = lpt;
			_selectedWPt = wpt;
			found = true;
		}

		// find region points
		if (!found) {
			_lrc.init(_pt.x-3,_pt.y-3,_pt.x+3,_pt.y+3);
			final int npts = _reservoir.getRegion().pts.size();
			for (int i = 0; i < npts; i++) {
				// region pt found
				// make it available to be dragged
				wpt = (WorldPt) _reservoir.getRegion().pts.elementAt(i);
				if (wpt != null) {
					_mapPanel.scale().wp2lp(wpt,lpt);
					if (_lrc.contains(lpt)) {
						_selectedPt = lpt;
						_selectedWPt = wpt;
						found = true;
						break;
					}
				}
			}
		}
	}
}
void editingMouseMoved(MouseEvent e)
{
	super.mouseMoved(e);
}
void editingMouseDragged(MouseEvent e)
{
	Graphics g;

	// A node drag follows its own reach, found by the stored stream index, and may not enter a
	// different reservoir; a position inside another reservoir leaves the marker where it was.
	if (_selectedNode != null && _reservoir != null) {
		// Adjust node lines
		g = _mapCanvas.getGraphics();
		g.setXORMode(Color.white);
		drawPt(_pt,true);	// erase old node location

		_pt1.init(e.getX(),e.getY());
		// Snap point to align with reach
		StreamElement stream = _alignglyph.findReach(_selectedNode.getStreamIndex());
		if (stream != null) {
			WorldPt wpt = _mapPanel.scale().lp2wp(_pt1);
			stream.getLine().getNearestLocation(wpt,_wpt);
			_mapPanel.scale().wp2lp(_wpt,_pt1);
		}

		// Can't cross other reservoirs
		ReservoirElement reservoir = _sysglyph.findReservoir(_wpt);
		if (reservoir == null || reservoir == _reservoir) {
			_pt.init(_pt1);
			// save node location if reservoir is this one
			if (stream != null) {
				// Only station, coordinate and location are refreshed here; editingMouseReleased
				// copies every _node field onto the selected node.
				_node.setStreamStation(stream.getStationByLocation(_wpt));
				_node.setStreamCoord(stream.getCoordByLocation(_wpt));
				_node.setLocation(new WorldPt(_wpt));
			}
		}
		// draw point
		drawPt(_pt,true);

		// clean up xor
		g.setPaintMode();
		g.dispose();
	} else if (_selectedPt != null && _reservoir != null) {
		// redraw the old reference point
		drawReservoir(_reservoir,true,false);
		// adjust the reference point
		_selectedPt.init(e.getX(),e.getY());
		// Writes the new world position into _selectedWPt, changing the reservoir's point
		// directly.
		_mapPanel.scale().lp2wp(_selectedPt,_selectedWPt);
		// redraw the new reference point
		drawReservoir(_reservoir,true,false);
	}
}
void editingMouseClicked(MouseEvent e)
{
	// A double-click on empty space leaves EDITING, since selectReservoirForEditing sets READY
	// when nothing is hit.
	if (e.getClickCount() == 2) 
		selectReservoirForEditing(e);
}

//--------------------------------------------------------------------------------
//	Other methods
//--------------------------------------------------------------------------------


void removeRecentReserviorNode()
{
	Graphics g = _mapCanvas.getGraphics();
	// With one entry or none (only the start point), creation is cancelled and the repaint clears
	// the XOR graphics. Example with three nodes A, B, C: C's marker and the B–C segment are
	// erased, index 2 is removed, and the rubber band is redrawn from B.
	final int last = _wptList.size();
	if (last <= 1) {
		// starting over
		_wptList.removeAllElements();
		_mode = READY;
		_moving = false;
		_mapPanel.paintMap();
		return;
	}
	g.setXORMode(Color.white);

	// erase point and lines
	if (_moving) {
		drawPt(_pt,true);
		g.drawLine(_pt0.x,_pt0.y,_pt.x,_pt.y);
	}
	drawPt(_pt0,true);

	// erase old segment
	WorldPt wpt = (WorldPt) _wptList.elementAt(last-2);
	// _pt1 is reused to hold the previous node's local position, which becomes the new anchor.
	_mapPanel.scale().wp2lp(wpt,_pt1);
	g.drawLine(_pt0.x,_pt0.y,_pt1.x,_pt1.y);

	// remove element
	_wptList.removeElementAt(last-1);
	_nodeVec.removeElementAt(last-1);

	// redraw old point and line
	_pt0.init(_pt1);
	if (_moving) {
		g.setXORMode(Color.white);

		// draw lines
		g.drawLine(_pt0.x,_pt0.y,_pt.x,_pt.y);
		// draw point
		drawPt(_pt,true);
	}
	// clean up mode
	g.setPaintMode();
	g.dispose();
}


void initiateCreateReservoir(MouseEvent e)
{

	// Creation starts only when a system glyph exists, it is write-locked, an alignment glyph
	// exists, the spot is free or a junction, and a reach is near; _mode becomes CREATING only
	// after all of these pass.
	if (!findRssSystemGlyph()) {
		RSS.app();
		JOptionPane.showMessageDialog(
			ClientApp.frame(),"Please create/open a Reservoir Network first");
		return;
	}
	if (!_sysglyph.isWriteLocked()) {
		JOptionPane.showMessageDialog(_mapPanel,
			"You must first lock the reservoir network.","Cannot create reservoir",
			JOptionPane.INFORMATION_MESSAGE);
		return;
	}
	if (!findStreamAlignmentGlyph())
		return;

	_pt.init(e.getX(),e.getY());

	// a reservoir or reach may not already exist here, unless at a junction
	_mapPanel.scale().lp2wp(_pt,_wpt);
	if ((_sysglyph.findReservoir(_wpt) != null || _sysglyph.findReach(_wpt) != null)
			&& _sysglyph.findJunction(_wpt) == null) {
		// we cannot add this here!
		JOptionPane.showMessageDialog(_mapPanel,
			"A reservoir or reach already exists at this location",
			"Cannot create reservoir",JOptionPane.INFORMATION_MESSAGE);
		return;
	}

	StreamElement stream = _alignglyph.findReach(_pt);
	if (stream != null) {
		// set up for action
		_wptList.removeAllElements();
		_nodeVec.removeAllElements();

		// align first endpoint with a rss stream
		_mapPanel.scale().lp2wp(_pt,_wpt);
		// The start point is snapped onto the reach so the first node lies on the stream.
		stream.getLine().getNearestLocation(_wpt,_wpt0);
		_mapPanel.scale().wp2lp(_wpt0,_pt0);

		// save this endpoint
		_wptList.addElement(new WorldPt(_wpt0));

		// save stream node
		_node.setStream(stream);
		_node.setStreamIndex(stream.getIndex());
		_node.setStreamName(stream.getName());
		_node.setStreamStation(stream.getStationByLocation(_wpt0));
		_node.setStreamCoord(stream.getCoordByLocation(_wpt0));

		// A fresh copy is stored because _node keeps changing as the mouse moves.
		RssNode node = new RssNode();
		node.setStream(_node.getStream());
		node.setStreamIndex(_node.getStreamIndex());
		node.setStreamName(_node.getStreamName());
		node.setStreamStation(_node.getStreamStation());
		node.setStreamCoord(_node.getStreamCoord());
		node.setLocation(new WorldPt(_wpt0));
		_nodeVec.addElement(node);

		drawPt(_pt0,false);
		_pt.init(_pt0);

		_mode = CREATING;
	} else
		JOptionPane.showMessageDialog(_mapPanel,
			"Click near a stream to begin creating a reservoir.",
			"Cannot create reservoir",JOptionPane.INFORMATION_MESSAGE);
}

void addReservoirNode(MouseEvent e)
{
	// Commits _pt, the last accepted snapped point, rather than the event's coordinates.
	_mapPanel.scale().lp2wp(_pt,_wpt);
	WorldPt lastwpt = (WorldPt) _wptList.lastElement();

	// check to keep from adding same point twice!
	if (lastwpt != null && _wpt.equals(lastwpt)) {
		// tell user they must move the mouse before they can add another node
		Toolkit.getDefaultToolkit().beep(); 
		return;
	}

	// remember selected point
	_wptList.addElement(new WorldPt(_wpt));
	// remember stream
	RssNode node = new RssNode();
	node.setStream(_node.getStream());
	node.setStreamIndex(_node.getStreamIndex());
	node.setStreamName(_node.getStreamName());
	node.setStreamStation(_node.getStreamStation());
	node.setStreamCoord(_node.getStreamCoord());
	node.setLocation(new WorldPt(_node.getLocation()));
	_nodeVec.addElement(node);

	// draw point and initiate dragging
	drawPt(_pt,false);
	_pt0.init(_pt);
	// The next move starts a new rubber band from the new anchor without erasing anything.
	_moving = false;
}


void createReservoir(MouseEvent e)
{
	String faultMsg = null;
	Vector dirVector = new Vector();
	Vector regionVec = new Vector();
	// The nodes must resolve to stream segments; on failure the repaint wipes the preview, and the
	// mode returns to READY either way.
	faultMsg = _alignglyph.getStreamSegmentsByNodes(_nodeVec,dirVector,regionVec);
	if (faultMsg != null) {
		JOptionPane.showMessageDialog(_mapPanel,faultMsg,
			"Cannot create reservoir",JOptionPane.INFORMATION_MESSAGE);
		// need to erase points and lines
		_mapPanel.paintMap();
	} else {
		// convert wpt list into local coords for drawing purposes.
		Vector vec = new Vector();
		// The system glyph receives the outline in local coordinates, converted from the stored
		// world points.
		for (int i=0; i < _wptList.size(); i++)
			vec.addElement(_mapPanel.scale().wp2lp((WorldPt)_wptList.elementAt(i)));
		_sysglyph.createReservoir(vec,_nodeVec,dirVector,regionVec);
	}
	_mode = READY;
	_moving = false;
}

void showPopupMenu(MouseEvent e)
{
	if (!findRssSystemGlyph())
		return;
	_pt.init(e.getX(),e.getY());
	_sysglyph.reservoirPopupMenu(_pt);
}

void selectReservoir(MouseEvent e)
{
	if (!findRssSystemGlyph())
		return;
	_pt.init(e.getX(),e.getY());
	ReservoirElement reservoir = _sysglyph.selectReservoir(_pt,false,false);
	setReservoir(reservoir);
}

/**
 * State is reset before the glyph lookup, so editing ends even when no system glyph is found.
 */
void abortEditing() {
	_selectedPt = null;
	_selectedWPt = null;
	setReservoir(null);
	_mode = READY;
	if (!findRssSystemGlyph())
		return;
	_sysglyph.clearSelection();
}

void selectReservoirForEditing(MouseEvent e)
{
	if (!findRssSystemGlyph())
		return;
	// Editing requires the network to be write-locked; EDITING is entered only when a reservoir is
	// hit.
	if (!_sysglyph.isWriteLocked()) {
		JOptionPane.showMessageDialog(_mapPanel,
			"You must first lock the watershed configuration.",
			"Cannot edit reservoir",JOptionPane.INFORMATION_MESSAGE);
		return;
	}

	// enter editing mode only if a reservoir was selected
	_pt.init(e.getX(),e.getY());
	ReservoirElement reservoir = _sysglyph.selectReservoir(_pt,false,true);
	if (reservoir != null)
		_mode = EDITING;
	else
		_mode = READY;
	setReservoir(reservoir);
}

synchronized void drawPt(LocalPt pt, boolean change)
{
	// With change true the diamond is XOR-drawn so a second call erases it; otherwise it is
	// painted in black.
	Graphics g = _mapCanvas.getGraphics();
	if (change)
		g.setXORMode(Color.white);
	else
		g.setColor(Color.black);

	// set up points
	_xpt[0] = pt.x - 5;
	_ypt[0] = pt.y;
	_xpt[1] = pt.x;
	_ypt[1] = pt.y + 5;
	_xpt[2] = pt.x + 5;
	_ypt[2] = pt.y;
	_xpt[3] = pt.x;
	_ypt[3] = pt.y - 5;
	g.fillPolygon(_xpt,_ypt,4);

	// clean up
	g.setPaintMode();
	g.dispose();
}

void drawReservoir(ReservoirElement reservoir,boolean erase, boolean doIcon)
{
	// Does nothing until findRssSystemGlyph has found a glyph; the glyph is told whether EDITING
	// is active.
	if (_sysglyph == null || reservoir == null)
		return;

	Graphics g = _mapCanvas.getGraphics();
	_sysglyph.drawSelectedReservoir(g,_mapPanel.scale(),reservoir,erase,_mode == EDITING,doIcon);
	// clean up
	g.dispose();
}
private void setReservoir(ReservoirElement reservoir) {
	_reservoir = reservoir;
}

public Cursor getCursor() {

	if (_resCursor == null)
		return super.getCursor();
	else
		return _resCursor;
}

}
