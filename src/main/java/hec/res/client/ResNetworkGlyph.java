package hec.res.client;

import hec.appInterface.AppDaddy;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.HecClientFrame;
import hec.gui.NameDialog;
import hec.lang.NamedType;
import hec.map.LocalPt;
import hec.map.MapGlyph;
import hec.map.MapLabelItem;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.ModeDrawingAttributeSet;
import hec.map.ModelDrawingAttributeSet;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.WorldRegion;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;
import hec.model.StreamSegment;
import hec.watershed.res.model.DiversionElement;
import hec.watershed.res.model.Element;
import hec.watershed.res.model.JunctionElement;
import hec.watershed.res.model.ReachElement;
import hec.watershed.res.model.ResAlt;
import hec.watershed.res.model.ResNetwork;
import hec.watershed.res.model.ResNode;
import hec.watershed.res.model.ReservoirDamElement;
import hec.watershed.res.model.ReservoirElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import rma.swing.RmaImage;
import rma.swing.text.DssPathnamePartDocument;

/** 
 * Represent a ResNetwork for drawing and editing on a MapPanel.
 * Uses parent map coords and a separate Selection vector; drawing
 * and editing methods are consistent with StreamAlignmentGlyph methods.
 * The glyph wraps the network object.
 * <P>
 *
 *	@see			hec.map.MapGlyph, hec.map.MapPanel
 */
public class ResNetworkGlyph extends MapGlyph
  implements ActionListener {
ResNetwork _sysmap = null;
ResNetworkDPJunctionData 	_junctionData = ResNetworkDPJunctionData.getInstance();
ResNetworkDPReachData 		_reachData = ResNetworkDPReachData.getInstance();
ResNetworkDPReservoirData  	_reservoirData = ResNetworkDPReservoirData.getInstance();
ResNetworkDPDiversionData  	_diversionData = ResNetworkDPDiversionData.getInstance();
Vector<Selection> _selectionVector = new Vector<Selection>();
ResAlt _resAlt = null;
transient int _glyphLevel=0;

static Image _impactImage = null;
static Image _reachImage = null;
static Image _tsImage = null;
ResDrawingAttributeSet _rssDas = null;

protected MapGlyph _parentGlyph;

/**
 * Constructor
 *
 * @param		mp  MapPanel that GlyphSet belongs to
 * @param		sys  ResNetwork object to be wrapped
 */
public ResNetworkGlyph(MapPanel mp, ResNetwork sys) {
	super(mp, sys);
	// When the lock is refused, _sysmap stays null. Every method that checks it then does nothing,
	// and abort releases no lock.
	if (!sys.setLocked(3)) {
        JOptionPane.showMessageDialog(mp, "Unable to display RSS System Schematic.\n" +
        		"Currently being edited.");
		return;
	}
	_sysmap = sys;
	// The images are static, so they are loaded once and shared by all instances.
	if (_impactImage==null)
		_impactImage = RmaImage.loadURLImage("Images/fia3.gif");
	if (_reachImage==null)
		_reachImage = RmaImage.loadURLImage("Images/fia3.gif");
	if (_tsImage==null)
		_tsImage = RmaImage.loadURLImage("Images/modelup.gif");
	ClientApp.app();
	ModeDrawingAttributeSet mdas = ModeDrawingAttributeSet.getModeAttributeSet(ClientApp.frame().getCurrentMode().toString());
	// Without attribute sets for the current mode, _rssDas stays null and isShown reports false.
	if (mdas==null)return;
	_rssDas = (ResDrawingAttributeSet)mdas.getModelAttributeSet("ResPRM");
	
}


public void abort() {
	// _sysmap is set only after the lock succeeded, so this releases only a lock the constructor
	// took.
	if (_sysmap!=null)
		_sysmap.setLocked(1);
}

public void close() {
	abort();
}

/**
 * See if the user clicked on a GlyphSet object, return it if so.
 *
 * @param			sp  local point of mouse click
 * @return			an object (JunctionElement, ReachElement, ReservoirElement,
 * 					DiversionElement), null if none
 */
@Override
public NamedType findObject(LocalPt sp) {
	if (_sysmap!=null && sp!=null)
		return findObject(_mapPanel.scale().lp2wp(sp));
	else
		return null;
}

/**
 * See if the user clicked on a GlyphSet object, return it if so.
 *
 * @param			wp  world point of mouse click
 * @return			an object (JunctionElement, ReachElement, ReservoirElement,
 * 					DiversionElement), null if none
 */
public NamedType findObject(WorldPt wp){
	
	if (_sysmap==null || wp==null) return null;
	
	// The tolerance is 5 pixels in world units at the current scale; at 10 world units per pixel
	// it is 50.
	double searchDistance =
			_mapPanel.scale().x2e(5)-
			_mapPanel.scale().x2e(0);
	Object result = null;
	// Categories are tried in the order junctions, reaches, reservoirs, diversions, and the first
	// hit wins. A junction on a reach is therefore picked over the reach. Hidden categories are
	// skipped so their elements cannot be picked. Reservoirs are matched without any tolerance.
	if(_rssDas.isAttributeShown("Junctions"))
	{
		result = _sysmap.findJunction(wp,searchDistance);
	}
	if (result == null)
	{
		if(_rssDas.isAttributeShown("Reaches"))
			result = findReach(wp,searchDistance);
	}
	if (result == null)
	{
		if(_rssDas.isAttributeShown("Reservoirs"))
			result = findReservoir(wp);
	}
	
	if (result == null)
	{
		if(_rssDas.isAttributeShown("Diversions"))
			result = findDiversion(wp,searchDistance);
	}
	
	return (NamedType)result;
}
	
/**
 * See if the user clicked on a GlyphSet object, if so show a popup menu
 * and return true;
 *
 * @param			sp  local point of mouse click
 * @param			buttonNumber  button number
 * @return			true if popup was displayed, false if not
 */
public boolean objectPopupMenu(LocalPt sp, int buttonNumber) {
	
	// Clicking an object outside the selection replaces the selection with it. Clicking one
	// already selected keeps the whole selection, and the popup then acts on every selected
	// object.
	NamedType object = findObject(sp);
	if (object==null) return false;			// no object to select
	Selection select =
		new Selection(this, object, false);
	if (!_selectionVector.contains(select)) {
		clearSelection();
		_selectionVector.addElement(select);
	}
	_mapPanel.paintMap();
	// Waits so the highlight is on screen before the popup opens.
	_mapPanel.waitforPaintComplete();
	ClientApp.app();
	HecClientFrame frame = ClientApp.frame();
	ClientMode currentMode = frame.getCurrentMode();
	if (_selectionVector.size()==1)
		return currentMode.objectPopupMenu(object, sp);
	else 
		return currentMode.objectPopupMenu(getSelections(), sp);
}

@Override
public NamedType  objectSelect(LocalPt sp, int buttonNumber){
	
	// Clicking an unselected object adds it without clearing the others, and clicking empty space
	// clears everything. Shift on an already selected object removes it, unless bit 4 of
	// buttonNumber is set. The object is returned even when it was just deselected.
	NamedType object = findObject(sp);
	if (object==null)		// no object to select
	{
		clearSelection();
		return null;
	}

	Selection select = new Selection(this, object, false);
	boolean searchOK = _selectionVector.contains(select);
	if(!searchOK)
	{
		_selectionVector.addElement(select);
		_mapPanel.paintMap();
	}
	else if(searchOK && isShiftDown(buttonNumber) && (buttonNumber & 4) == 0)
	{
		_selectionVector.remove(select);
		_mapPanel.paintMap();
	}

	return object;// indicate success
}

/**
 * See if the user clicked on a GlyphSet object, if so pass the double click
 * to the current mode and return true;
 *
 * @param			sp  local point of mouse click
 * @param			buttonNumber  button number
 * @return			true if edit doubleclick was handled, false if not
 */
public boolean objectDoubleClick(LocalPt sp, int buttonNumber) {
	
	NamedType object = findObject(sp);
	
	if (object==null) return false;			// no object to select
	
	// Replaces the selection with only the clicked object.
	_selectionVector.removeAllElements();
	Selection select =
		new Selection(this, object, false);
	_selectionVector.addElement(select);
	_mapPanel.paintMap();
	ClientApp.app();
	HecClientFrame frame = ClientApp.frame();
	ClientMode currentMode = frame.getCurrentMode();
	currentMode.objectDoubleClick(object,sp);
	
	return true;		// object was handled
}


/**
 * Show a popup menu if the user clicked on a JunctionElement and
 * return true;
 *
 * @param			sp  local point of mouse click
 * @return			true if a junction was found, false if not
 */
public boolean junctionPopupMenu(LocalPt sp) {

	if (_sysmap==null || sp==null)
		return false;
	
	double searchDistance =
			_mapPanel.scale().x2e(sp.x+5)-
			_mapPanel.scale().x2e(sp.x);

	WorldPt wp = _mapPanel.scale().lp2wp(sp);
	JunctionElement object;
	if ((object = _sysmap.findJunction(wp,searchDistance)) != null) {
		_selectionVector.removeAllElements();
		Selection select =
			new Selection(this, object, false);
		_selectionVector.addElement(select);
		_mapPanel.paintMap();
		_mapPanel.waitforPaintComplete();
		ClientApp.app();
		HecClientFrame frame = ClientApp.frame();
		ClientMode currentMode = frame.getCurrentMode();
		currentMode.objectPopupMenu(object, sp);
		return true;
	}
	return false;
}


/**
 * Show a popup menu if the user clicked on a ReachElement and
 * return true;
 *
 * @param			sp  local point of mouse click
 * @return			true if a reach was found, false if not
 */
public boolean reachPopupMenu(LocalPt sp) {

	if (_sysmap==null || sp==null)
		return false;
	
	double searchDistance =
			_mapPanel.scale().x2e(sp.x+5)-
			_mapPanel.scale().x2e(sp.x);

	WorldPt wp = _mapPanel.scale().lp2wp(sp);
	ReachElement object;
	if ((object = findReach(wp,searchDistance)) != null) {
		_selectionVector.removeAllElements();
		Selection select =
			new Selection(this, object, false);
		_selectionVector.addElement(select);
		_mapPanel.paintMap();
		_mapPanel.waitforPaintComplete();
		ClientApp.app();
		HecClientFrame frame = ClientApp.frame();
		ClientMode currentMode = frame.getCurrentMode();
		currentMode.objectPopupMenu(object, sp);
		return true;
	}
	return false;
}


/**
 * Show a popup menu if the user clicked on a ReservoirElement and
 * return true;
 *
 * @param			sp  local point of mouse click
 * @return			true if a reservoir was found, false if not
 */
public boolean reservoirPopupMenu(LocalPt sp) {

	if (_sysmap==null || sp==null)
		return false;
	
	double searchDistance =
			_mapPanel.scale().x2e(sp.x+5)-
			_mapPanel.scale().x2e(sp.x);

	WorldPt wp = _mapPanel.scale().lp2wp(sp);
	ReservoirElement object;
	if ((object = findReservoir(wp)) != null) {
		_selectionVector.removeAllElements();
		Selection select =
			new Selection(this, object, false);
		_selectionVector.addElement(select);
		_mapPanel.paintMap();
		_mapPanel.waitforPaintComplete();
		ClientApp.app();
		HecClientFrame frame = ClientApp.frame();
		ClientMode currentMode = frame.getCurrentMode();
		currentMode.objectPopupMenu(object, sp);
		return true;
	}
	return false;
}


/**
 * Show a popup menu if the user clicked on a DiversionElement and
 * return true;
 *
 * @param			sp  local point of mouse click
 * @return			true if a diversion was found, false if not
 */
public boolean diversionPopupMenu(LocalPt sp) {

	if (_sysmap==null || sp==null)
		return false;
	
	double searchDistance =
			_mapPanel.scale().x2e(sp.x+5)-
			_mapPanel.scale().x2e(sp.x);

	WorldPt wp = _mapPanel.scale().lp2wp(sp);
	DiversionElement object;
	if ((object = findDiversion(wp,searchDistance)) != null) {
		_selectionVector.removeAllElements();
		Selection select =
			new Selection(this, object, false);
		_selectionVector.addElement(select);
		_mapPanel.paintMap();
		_mapPanel.waitforPaintComplete();
		ClientApp.app();
		HecClientFrame frame = ClientApp.frame();
		ClientMode currentMode = frame.getCurrentMode();
		currentMode.objectPopupMenu(object, sp);
		return true;
	}
	return false;
}


	/**
 * event listener for object popup menu item
 */
@Override
public void actionPerformed(ActionEvent e) {
	
	Object source = e.getSource();
	if (source instanceof MenuItem) {
		MenuItem mi = (MenuItem)source;
		String lab = mi.getName();
	}
}

/**
 * return the state of the glyphSet
 */
@Override
public boolean isShown() { 
	if (_rssDas==null)return false;
	return _rssDas.isShown(); 
}

/**
 * set the state of the glyphSet
 */
@Override
public void setShown(boolean tf) { 
	if (_rssDas==null)return;
	_rssDas.setShown(tf); 
}

/**
 * set the Alternative for viewing results
 */
public void setAlternative(ResAlt a) { 
	_resAlt = a; 
}
/**
 * get the Alternative for viewing results
 */
public ResAlt getAlternative() { 
	return _resAlt; 
}

/**
 * clear all reservoir Selections
 */
@Override
public void clearSelection() {
	_selectionVector.removeAllElements();
	_mapPanel.paintMap();
}

/**
 * Remove Selection from the selection vector
 */
public void clearSelection(Object obj) {
	boolean found = false;
	for (int i=0; i<_selectionVector.size(); i++ ) {
		Selection select = 
				_selectionVector.elementAt(i);
		// Matched by identity, and only the first match is removed. The map is repainted only when
		// something was removed.
		if (select!=null && select.object == obj) {
			_selectionVector.removeElement(select);
			found = true;
			break;
		}
	}
	if (found) _mapPanel.paintMap();
}

/**
 * Remove Selection from the selection vector
 */
@Override
public void clearSelection(String name) {
	boolean found = false;

	for (int i=0; i<_selectionVector.size(); i++ ) {
		Selection select = 
				_selectionVector.elementAt(i);
		// name must not be null.
		if (select!=null && name.equals(((NamedType)select.object).getName())){
			_selectionVector.removeElement(select);
			found = true;
			break;
		}
	}
	if (found) _mapPanel.paintMap();
}

/**
 * find a junction near the supplied world point
 */	
public JunctionElement findJunction(WorldPt wp) {
	double searchDistance = 
			_mapPanel.scale().x2e(5)-
			_mapPanel.scale().x2e(0);
	return _sysmap.findJunction(wp,searchDistance);
}
	
/**
 * Determine if a JunctionElement is found near the specified point.
 *
 * @param           wp  worldPt object
 * @param		searchDistance  desired distance in world coordinates
 * @return          A JunctionElement record if one is found (usually there
 * will be zero or one).  Otherwise null.
 */
public JunctionElement findJunction(WorldPt wp, double searchDistance) {
	return _sysmap.findJunction(wp,searchDistance);
}

/**
 * find a reservoir at the supplied local point
 */	
public ReservoirElement findReservoir(LocalPt sp) {
	return findReservoir(_mapPanel.scale().lp2wp(sp));
}
	
/**
 * Determine if a ReservoirElement is found near the specified point.
 *
 * @param           wp  worldPt object
 * @return          A ReservoirElement record if one is found (usually there
 * will be zero or one).  Otherwise null.
 */
public ReservoirElement findReservoir(WorldPt wp) {
	// A point on a stream is matched by stream index and coord. The region test runs only when
	// there is no stream alignment glyph, no reach under the point, or no coord for it. A point on
	// a stream inside no reservoir gives null without trying the region.
	StreamAlignmentGlyph sag=null;
	StreamElement reach=null;
	double streamCoord = Double.NEGATIVE_INFINITY;
	if ((sag = getStreamAlignmentGlyph())!=null) {
		if ((reach = sag.findReach(wp))!=null) {
			if ((streamCoord=reach.getLine().getCoordAtLocation(wp))!=Double.NEGATIVE_INFINITY) {
				return _sysmap.findReservoir(reach.getIndex(),streamCoord);
			}
		}
	}
	return _sysmap.findReservoir(wp);
}

/**
 * find a reservoir if it matches the supplied name
 */
public ReservoirElement findReservoir(String name) {
	if (name==null) return null;
	return _sysmap.findReservoir(name);
}

/**
 * make the object the only selection
 * @param tf set drawing mode to edit
 */
public void setSelection(Object obj, boolean tf) {
	Selection select = 
			new Selection(this, obj, tf);
	_selectionVector.removeAllElements();
	_selectionVector.addElement(select);
	_mapPanel.paintMap();
}

/**
 * add the object to the selection list
 * @param editing set drawing mode to edit
 */
public void addSelection(Object obj, boolean editing) {
	Selection select = 
			new Selection(this, obj, editing);
	// Repaints even when the object was already selected.
	if (!_selectionVector.contains(select))
		_selectionVector.addElement(select);
	_mapPanel.paintMap();
}

/**
 * get selections
 */
@Override
public NamedType[] getSelections() {
	// Order follows the selection order, and getSelectedObject returns the first entry.
	int n = _selectionVector.size();
	if (n==0) return new NamedType[0];
	NamedType[] array = new NamedType[_selectionVector.size()];
	for (int i=0;i<n;i++) {
		Selection sel = _selectionVector.get(i);
		array[i]=(NamedType)sel.object;
	}
	return array;
}

/**
 * Select a ReservoirElement by getting it and creating a new Selection object
 *  from the ReservoirElement object.
 *  Add the Selection object to our selection vector
 *
 * @param pt  LocalPt object
 * @return  the ReservoirElement found, null if none
 */
public ReservoirElement selectReservoir(LocalPt pt, boolean addSelection, boolean editing) {

	// The selection is cleared before the null checks. A null point with addSelection false still
	// empties it, without a repaint.
	if (!addSelection) 
		_selectionVector.removeAllElements();
		
	if ( (_sysmap == null) || (pt == null) )
		return null;
	
	ReservoirElement obj;
	if ((obj = findReservoir(_mapPanel.scale().lp2wp(pt)))!=null) {
		Selection select = new Selection(this, obj, editing);
		if (!_selectionVector.contains(select)) {
			_selectionVector.addElement(select);
		}
		// When adding, only the new highlight is drawn straight onto the viewport instead of
		// repainting the map; the Graphics is disposed afterwards.
		if (addSelection) {
			Graphics g = _mapPanel.viewport().getGraphics();
			drawSelectedReservoir(g, _mapPanel.scale(),  obj, false, editing);
			g.dispose();
		} else {
			_mapPanel.paintMap();		
		}
	} else {
		if (!addSelection)
			_mapPanel.paintMap();	
	}
	return obj;
}

/**
 * Select a ReservoirElement by getting it and creating a new Selection object
 *  from the ResevoirElement object.
 *  Add the Selection object to our selection vector
 *
 * @param name  reservoir name
 * @return  the ReservoirElement found, null if none
 */
public ReservoirElement selectReservoir(String name, boolean addSelection, boolean editing) {

	if (!addSelection) 
		_selectionVector.removeAllElements();
		
	if ( (_sysmap == null) || (name == null) )
		return null;
	
	ReservoirElement obj;
	if ((obj = findReservoir(name))!=null) {
		Selection select = new Selection(this, obj, editing);
		if (!_selectionVector.contains(select)) {
			_selectionVector.addElement(select);
		}
		if (addSelection) {
			Graphics g = _mapPanel.viewport().getGraphics();
			drawSelectedReservoir(g, _mapPanel.scale(),  obj, false, editing);
			g.dispose();
		} else {
			_mapPanel.paintMap();		
		}
	} else {
		if (!addSelection)
			_mapPanel.paintMap();	
	}
	return obj;
}

/**
 * Select a JunctionElement by getting it and creating a new Selection object
 *  from the Junction object.
 *  Add the Selection object to our selection vector
 *
 * @param pt  LocalPt object
 * @return  the JunctionElement found, null if none
 */
public JunctionElement selectJunction(LocalPt pt, boolean addSelection, boolean editing) {

	if (!addSelection) 
		_selectionVector.removeAllElements();
		
	if ( (_sysmap == null) || (pt == null) )
		return null;
	
	double searchDistance = _mapPanel.scale().x2e(pt.x+5)-_mapPanel.scale().x2e(pt.x);
	WorldPt sPt = _mapPanel.scale().lp2wp(pt);
	
	JunctionElement obj;
	if ((obj = _sysmap.findJunction(sPt,searchDistance))!=null) {
		Selection select = new Selection(this, obj, editing);
		if (!_selectionVector.contains(select)) {
			_selectionVector.addElement(select);
		}
		if (addSelection) {
			Graphics g = _mapPanel.viewport().getGraphics();
			drawSelectedJunction(g, _mapPanel.scale(),  obj, false, editing);
			g.dispose();
		} else {
			_mapPanel.paintMap();		
		}
	} else {
		if (!addSelection) {
			_mapPanel.paintMap();
		}
	}
	return obj;
}

/**
 * Creates a reservoir region for given points and nodes
 * @param vec points in local coords
 */
public void createReservoir(Vector vec, 
		Vector nodes, Vector nodeDir, Vector segments) {

	// vec holds LocalPt, and only its first point is read, to set the width to 5 pixels in world
	// units. The region starts empty and gets its points after creation. Cancelling the dialog
	// creates nothing but still repaints.
	if (_sysmap==null || vec==null)return;
	if (vec.size()<=0)return;
	WorldRegion r = new WorldRegion();
	LocalPt pt = (LocalPt)vec.elementAt(0);
	double width = _mapPanel.scale().x2e(pt.x+5)-_mapPanel.scale().x2e(pt.x);
	ReservoirElement res = null;
	ClientApp.app();
	NameDialog dlg = new NameDialog(ClientApp.frame(),true);
	int lengthLimit;
	// A limit of 0 keeps the dialog's default name field. Here getNameLengthLimit returns 0, so a
	// limit comes only from an override.
	if ((lengthLimit = getNameLengthLimit(1))!=0) {
		DssPathnamePartDocument doc = new DssPathnamePartDocument();
		doc.setLength(lengthLimit);
		dlg.setNameFieldDocument(doc);
	}
	
	dlg.setName(_sysmap.getNextDefaultName(1));
	dlg.setDescription("");
	dlg.setTitle("Name New Reservoir");
	Vector<String> hold = new Vector<String>();
	String[] names = _sysmap.getReservoirNames();
	if (names!=null && names.length>0) {
		for (int i=0;i<names.length;i++)
			hold.add(names[i]);
	}
	dlg.setExistingNames(hold);
	dlg.setVisible(true);
	if (!dlg.isCanceled()) {
		String name = dlg.getName();
		String description = dlg.getDescription();
		res = _sysmap.createReservoir(r,nodes,nodeDir,width,name,description);
		res.setStreamSegmentVector(segments);
		// add some region points for drawing icon under the node
		WorldPt wp = res.getDownstreamNode().getLocation();
		LocalPt lp = _mapPanel.scale().wp2lp(wp);
		double we = _mapPanel.scale().x2e(lp.x+15);
		double wn = _mapPanel.scale().y2n(lp.y);
		r.pts.addElement(new WorldPt(we,wn));
		we = _mapPanel.scale().x2e(lp.x);
		wn = _mapPanel.scale().y2n(lp.y-20);
		r.pts.addElement(new WorldPt(we,wn));
		we = _mapPanel.scale().x2e(lp.x-15);
		wn = _mapPanel.scale().y2n(lp.y);
		r.pts.addElement(new WorldPt(we,wn));
		res.setRegion(r);
	}		
	_mapPanel.paintMap();

}

/**
 * Closure Method to draw this Reservoir
 */
public void drawReservoir(Graphics g, MapScale scale, ReservoirElement res) {
	
	// Draws the reservoir region polygon closed through its downstream node, then its stream
	// portions in darker colours. After that it draws a gray bar for each dam and the name label.
	// Nothing is drawn without a stream alignment glyph.
	int i;
	StreamAlignmentGlyph sag=null;

	if ((sag = getStreamAlignmentGlyph())==null) return;
	if (res==null) return;

	WorldRegion r = res.getRegion();
	int nPts = 0;
	// one extra slot for the downstream node point
	int[] x = new int[r.pts.size()+1];
	int[] y = new int[r.pts.size()+1];
	WorldPt wp;
	StreamSegment seg;
	
	for (i=0;i<r.pts.size();i++) {
		// Region points stop at the first null, and later points are not drawn.
		if ((wp=(WorldPt)r.pts.elementAt(i))==null) break;
		x[i] = scale.e2x(wp.e);
		y[i] = scale.n2y(wp.n);
	}
	nPts=i;
	
	// add point for the icon
	
	ResNode node = null;
	if ((node=res.getDownstreamNode())!=null) {
		wp=node.getLocation();
		x[i] = scale.e2x(wp.e);
		y[i] = scale.n2y(wp.n);
		++i;
		++nPts;
	}

	if (nPts>0) {
	    g.setPaintMode();
		g.setColor(_reservoirData.fillColor);
		g.fillPolygon(x,y,nPts);
		g.setColor(_reservoirData.outlineColor);
		g.drawPolygon(x,y,nPts);
	}
		
	// draw the region's active stream portions
	
	Vector<ResNode> nodes = res.getNodeVector();
	java.util.Vector<Integer> dirs = res.getNodeDirVector();
	StreamElement reach;
	double r1,r2;
	int nNodes = nodes.size();
	WorldLine line;
	ResNode resNode;
	// Stream bands are drawn at two thirds of the reach width, so reachWidth 12 gives 8.
	double width = _reachData.reachWidth/1.5;
	Vector<StreamSegment> segs = res.getStreamSegmentVector();
	if (segs!=null) {
		int nSegs = segs.size();
		for (int s=0;s<nSegs;s++) {
			if ((seg=segs.elementAt(s))==null) continue;
			if ((reach = sag.findReach(seg.streamIndex))==null) continue;
			// A station, when set, takes priority over the stored coord; NEGATIVE_INFINITY marks
			// an unset station.
			if (seg.downstreamStation!=Double.NEGATIVE_INFINITY)
				r1 = reach.getCoordByStation(seg.downstreamStation);
			else
				r1 = seg.downstreamCoord;
			if (seg.upstreamStation!=Double.NEGATIVE_INFINITY)
				r2 = reach.getCoordByStation(seg.upstreamStation);
			else
				r2 = seg.upstreamCoord;
			if (r1==r2) continue;
			line = reach.getLineSegment(r1,r2);
			// getLocalRegionArrays needs two entries per line point. The arrays grow when a
			// segment has more points than they hold, and they never shrink.
			if (x.length<(line.pts.size()<<1)) {
				x = new int[line.pts.size()<<1];
				y = new int[line.pts.size()<<1];
			}
			if ((nPts = line.getLocalRegionArrays(scale,x,y,width))<=0)
				continue;
			// draw it
			g.setPaintMode();
			g.setColor(_reservoirData.fillColor.darker());
			g.fillPolygon(x,y,nPts);
			g.setColor(_reservoirData.outlineColor.darker());
			g.drawPolygon(x,y,nPts);
		}
	} else { 
		// Without stored segments, each node is paired with the first other node on the same
		// stream. A pair is drawn once, from the lower coord to the higher, because the node with
		// the higher coord is skipped. A node with no partner runs to coord 0 when its direction
		// is 1, and to coord 1 otherwise.
		for (int n=0;n<nNodes;n++) {
			if ((resNode = nodes.elementAt(n))==null) continue;
			if ((reach = sag.findReach(resNode.getStreamIndex()))==null) continue;
			
			// draw coords from this node to next or 0 or 1 as appropriate.
			
			r2 = resNode.getStreamCoord();
			r1 = Double.NEGATIVE_INFINITY;
			for (int j=0;j<nNodes;j++) {
				ResNode otherNode;
				if ( (n!=j) && (otherNode=nodes.elementAt(j))!=null) {
					if (otherNode.getStreamIndex()==resNode.getStreamIndex()) {
						r1 = otherNode.getStreamCoord();
						break;
					}
				}
			}
			if (r1==Double.NEGATIVE_INFINITY) {
				int dir = res.getNodeDir(n);
				if (dir== 1) {				//upstream or downstream end
					r1 = 0.0;
				} else {
					r1 = r2;
					r2 = 1.0;
				}
			} else if (r1>=r2) continue;
			line = reach.getLineSegment(r1,r2);
			if (x.length<(line.pts.size()<<1)) {
				x = new int[line.pts.size()<<1];
				y = new int[line.pts.size()<<1];
			}
			if ((nPts = line.getLocalRegionArrays(scale,x,y,width))<=0)
				continue;
			// draw it
			g.setPaintMode();
			g.setColor(_reservoirData.fillColor.darker());
			g.fillPolygon(x,y,nPts);
			g.setColor(_reservoirData.outlineColor.darker());
			g.drawPolygon(x,y,nPts);
		}
	}
	WorldPt slope = new WorldPt();
	WorldPt normal = new WorldPt();
	// draw the dam for each ReservoirDamElement
	Vector<Element> dams = res.getElementsByClass(ReservoirDamElement.class,null);
	for (int d=0;d<dams.size();d++) {
		Element e = dams.elementAt(d);
		ResNode node2 = null;
		if ((node2 = e.getDownstreamNode())!=null) {
			LocalPt pt = _mapPanel.scale().wp2lp(node2.getLocation());
			StreamElement reachElement=null;
			if ((reachElement=sag.findReach(node2.getStreamIndex()))!=null) {
				reachElement.getLine().getSlopeAtCoord(node2.getStreamCoord(), slope, normal);
				// draw the dam
				Color c = g.getColor();
				g.setColor(Color.gray);
				// The dam is a rectangle centred on the node, 4*width across the stream and width
				// along it; adding 0.5 rounds to the nearest pixel. With width 8 and a normal of
				// (e=1, n=0), the corners are x+4, x-4, x-4, x+4 and y-16, y-16, y+16, y+16. x and
				// y must hold at least four entries here.
				x[0] = (int) (pt.x-normal.n*width*2+normal.e*width/2+0.5);
				x[1] = (int) (pt.x-normal.n*width*2-normal.e*width/2+0.5);
				x[2] = (int) (pt.x+normal.n*width*2-normal.e*width/2+0.5);
				x[3] = (int) (pt.x+normal.n*width*2+normal.e*width/2+0.5);
				y[0] = (int) (pt.y-normal.e*width*2-normal.n*width/2+0.5);
				y[1] = (int) (pt.y-normal.e*width*2+normal.n*width/2+0.5);
				y[2] = (int) (pt.y+normal.e*width*2+normal.n*width/2+0.5);
				y[3] = (int) (pt.y+normal.e*width*2-normal.n*width/2+0.5);
				g.fillPolygon(x,y,4);
				g.setColor(c);
			}
		}
	}
	WorldPt wp2 = res.getReferencePt();
	int sx = scale.e2x(wp2.e);
	int sy = scale.n2y(wp2.n);

	// The reference point dot is drawn only when the shared image did not load.
	if (_impactImage==null) {
		g.setColor(Color.red);
		g.fillOval(sx-2, sy-2, 4, 4);
		g.setColor(Color.blue);
		g.drawOval(sx-2, sy-2, 4, 4);
	}

	// Add the name as label on upper level
	_mapPanel.viewport().addMapLabelItem(new MapLabelItem(
			res.getName(),
			sx+10, sy+4,
			_glyphLevel+0.1f,
			_reservoirData.nameFont,
			_reservoirData.outlineColor,
			null,
			g));

}

/**
 * Closure Method to draw this Reservoir when selected
 */
public void drawSelectedReservoir(Graphics g, MapScale scale,  ReservoirElement res, boolean xor, boolean edit) {
	
	// This is the highlight version of drawReservoir, in yellow. Region points beyond 4000 are
	// ignored, and null points are skipped rather than ending the polygon. When xor is set, the
	// fill and outline are XOR-drawn and paint mode is restored at the end.
	LocalPt pt;
	WorldPt wp;
	ResNode node;
	StreamSegment seg;
	int i;
	int nPts = 0;
	pt = new LocalPt();
	int[] x = new int[4000];
	int[] y = new int[4000];

	for (i=0;i<res.getRegion().pts.size() && i<4000;i++) {
		if ((wp=(WorldPt)res.getRegion().pts.elementAt(i))==null) continue;
		scale.wp2lp(wp,pt);
		x[nPts] = pt.x;
		y[nPts] = pt.y;
		++nPts;
	}
	if ((node=res.getDownstreamNode())!=null) {
		wp=node.getLocation();
		x[nPts] = scale.e2x(wp.e);
		y[nPts] = scale.n2y(wp.n);
		++nPts;
	}
	if (xor)
		g.setXORMode(new Color(255,255,255));
	g.setColor(Color.yellow);
	g.fillPolygon(x,y,nPts);
	
	// Paint mode clears the XOR state, and XOR is then set again for the outline.
	g.setPaintMode();
	if (xor)
		g.setXORMode(new Color(255,255,255));
	g.setColor(Color.blue);
	g.drawPolygon(x,y,nPts);
	// Edit handles are 6-pixel diamonds on every polygon vertex, including the downstream node.
	if (edit) {
		int[] xpoly = new int[4];
		int[] ypoly = new int[4];
		int np = 4;
		for (int j=0;j<nPts;j++) {
			xpoly[0] = x[j]-3;
			ypoly[0] = y[j];
			xpoly[1] = x[j];
			ypoly[1] = y[j]+3;
			xpoly[2] = x[j]+3;
			ypoly[2] = y[j];
			xpoly[3] = x[j];
			ypoly[3] = y[j]-3;
			g.fillPolygon(xpoly,ypoly,np);
		}
	}
	
	// draw the region's active stream portions
	
	ReservoirElement reservoir = res;
	Vector<ResNode> nodes = reservoir.getNodeVector();
	java.util.Vector<Integer> dirs = reservoir.getNodeDirVector();
	StreamElement reach;
	double r1,r2;
	int nNodes = nodes.size();
	WorldLine line;
	ResNode resNode;
	double width = _reachData.reachWidth/1.5;
	StreamAlignmentGlyph streamAlignmentGlyph = 
		getStreamAlignmentGlyph();
	
	Vector<StreamSegment> segs = res.getStreamSegmentVector();
	int nSegs;
	if (segs!=null) {
		nSegs = segs.size();
		for (int s=0;s<nSegs;s++) {
			if ((seg=segs.elementAt(s))==null) continue;
			// streamAlignmentGlyph is used without a check, so a stream alignment glyph must exist
			// whenever stored segments are present.
			if ((reach = streamAlignmentGlyph.findReach(seg.streamIndex))==null) continue;
			if (seg.downstreamStation!=Double.NEGATIVE_INFINITY)
				r1 = reach.getCoordByStation(seg.downstreamStation);
			else
				r1 = seg.downstreamCoord;
			if (seg.upstreamStation!=Double.NEGATIVE_INFINITY)
				r2 = reach.getCoordByStation(seg.upstreamStation);
			else
				r2 = seg.upstreamCoord;
			if (r1==r2) continue;
			line = reach.getLineSegment(r1,r2);
			if (x.length<(line.pts.size()<<1)) {
				x = new int[line.pts.size()<<1];
				y = new int[line.pts.size()<<1];
			}
			if ((nPts = line.getLocalRegionArrays(scale,x,y,width))<=0)
				continue;
			// draw it
			g.setColor(Color.yellow);
			g.fillPolygon(x,y,nPts);
			g.setColor(_reservoirData.outlineColor.darker());
			g.drawPolygon(x,y,nPts);
			
		}
	} else {
		// Unlike drawReservoir, the stream comes from the node itself, and an unpaired node always
		// runs from coord 0. Only pairs whose lower coord comes first are drawn.
		for (int n=0;n<nodes.size();n++) {
			if ((resNode = nodes.elementAt(n))==null) continue;
			if ((reach = resNode.getStream())==null) continue;
			
			// draw coords from this node to next or 0 or 1 as appropriate.
			
			r2 = resNode.getStreamCoord();
			r1 = Double.NEGATIVE_INFINITY;
			for (int j=0;j<nodes.size();j++) {
				ResNode otherNode;
				if ( (n!=j) && (otherNode=nodes.elementAt(j))!=null) {
					if (otherNode.getStreamIndex()==resNode.getStreamIndex()) {
						r1 = otherNode.getStreamCoord();
						break;
					}
				}
			}
			if (r1==Double.NEGATIVE_INFINITY) {
				r1 = 0;
			} 
			if  (r1<r2) {
				line = reach.getLineSegment(r1,r2);
				if (x.length<(line.pts.size()<<1)) {
					x = new int[line.pts.size()<<1];
					y = new int[line.pts.size()<<1];
				}
				if ((nPts = line.getLocalRegionArrays(scale,x,y,width))<=0)
					continue;
				// draw it
				g.setColor(Color.yellow);
				g.fillPolygon(x,y,nPts);
				g.setColor(_reservoirData.outlineColor.darker());
				g.drawPolygon(x,y,nPts);
			}
		}
	}
	
	WorldPt slope = new WorldPt();
	WorldPt normal = new WorldPt();
	// draw the dam for each ReservoirDamElement
	Vector<Element> dams = res.getElementsByClass(ReservoirDamElement.class,null);
	for (int d=0;d<dams.size();d++) {
		Element e = dams.elementAt(d);
		ResNode node2 = null;
		if ((node2 = e.getDownstreamNode())!=null) {
			LocalPt lp = _mapPanel.scale().wp2lp(node2.getLocation());
			StreamElement reachElement=null;
			if (streamAlignmentGlyph!=null && (reachElement=streamAlignmentGlyph.findReach(node2.getStreamIndex()))!=null) {
				reachElement.getLine().getSlopeAtCoord(node2.getStreamCoord(), slope, normal);
				// draw the dam
				Color c = g.getColor();
				g.setColor(Color.yellow);
				x[0] = (int) (lp.x-normal.n*width*2+normal.e*width/2+0.5);
				x[1] = (int) (lp.x-normal.n*width*2-normal.e*width/2+0.5);
				x[2] = (int) (lp.x+normal.n*width*2-normal.e*width/2+0.5);
				x[3] = (int) (lp.x+normal.n*width*2+normal.e*width/2+0.5);
				y[0] = (int) (lp.y-normal.e*width*2-normal.n*width/2+0.5);
				y[1] = (int) (lp.y-normal.e*width*2+normal.n*width/2+0.5);
				y[2] = (int) (lp.y+normal.e*width*2+normal.n*width/2+0.5);
				y[3] = (int) (lp.y+normal.e*width*2-normal.n*width/2+0.5);
				g.fillPolygon(x,y,4);
				g.setColor(Color.blue);
				g.drawPolygon(x,y,4);
				g.setColor(c);
			}
		}
	}
	
	if (xor)
		g.setPaintMode();
}


@Override
public void draw(Graphics g, MapScale scale) {

	// Layers paint in this order: reservoirs and reaches, then junctions, then diversions, then
	// selection highlights. Junction icons therefore sit over reaches, and highlights over
	// everything. Each loop stops as soon as _paintOk turns false. Elements in a category hidden
	// by _rssDas are neither drawn nor highlighted.
	if (_sysmap==null) return;
	int i;
	// Refreshed on every draw. Label levels are offsets from it: +0.1 reservoirs, +0.3 junctions,
	// +0.35 diversions, +0.4 reaches.
	_glyphLevel = _mapPanel.getGlyphLevel(this);
	
	//reservoirs
	
	Vector<Element> vec = _sysmap.getElementVector();
	for (i=0; _paintOk && i<vec.size(); i++) {
		Element obj;
		if ((obj=vec.elementAt(i))==null) continue;
		if(obj instanceof ReservoirElement)
		{
			if(_rssDas.isAttributeShown("Reservoirs"))
				drawReservoir(g, scale,  (ReservoirElement)obj);
		}
		else if(obj instanceof ReachElement)
		{
			if(_rssDas.isAttributeShown("Reaches"))
				drawReach(g, scale,  (ReachElement)obj);
		}
	}
	
	// junctions
	
	for (i=0; _paintOk && i<vec.size(); i++) {
		Element obj;
		if ((obj=vec.elementAt(i))==null) continue;
		if(obj instanceof JunctionElement)
		{
			if(_rssDas.isAttributeShown("Junctions"))
				drawJunction(g, scale, (JunctionElement)obj);
		}
	}
	
	// diversions
	
	for (i=0; _paintOk && i<vec.size(); i++) {
		Element obj;
		if ((obj=vec.elementAt(i))==null) continue;
		if(obj instanceof DiversionElement)
		{
			if(_rssDas.isAttributeShown("Diversions"))
				drawDiversion(g, scale,  (DiversionElement)obj);
		}
	}

	// draw any selected overlays

	for (i=0; _paintOk && i<_selectionVector.size(); i++) {
		Selection sel = 
				_selectionVector.elementAt(i);
		if (sel.object==null) continue;
		if (sel.object instanceof ReservoirElement)
		{
			ReservoirElement obj=(ReservoirElement)sel.object;
			if(_rssDas.isAttributeShown("Reservoirs"))
				drawSelectedReservoir(g, scale,  obj, false, sel.editing);
		} else if (sel.object instanceof ReachElement) {
			if(_rssDas.isAttributeShown("Reaches"))
				drawSelectedReach(g, scale,  (ReachElement)sel.object, false, sel.editing);
		} else if (sel.object instanceof JunctionElement) {
			if(_rssDas.isAttributeShown("Junctions"))
				drawSelectedJunction(g, scale,  (JunctionElement)sel.object, false, sel.editing);
		} else if (sel.object instanceof DiversionElement) {
			if(_rssDas.isAttributeShown("Diversions"))
				drawSelectedDiversion(g, scale,  (DiversionElement)sel.object, false, sel.editing);
		}
	}
}


/**
 * Closure Method to draw this Junction
 */
public void drawJunction(Graphics g, MapScale scale, JunctionElement jnc) {
	
	if (jnc==null) return;
	WorldPt wp;
	int w = _junctionData.junctionWidth;
	// h is half the icon width so the circle is centred; junctionWidth 10 gives a 10-pixel circle
	// starting at sx-5.
	int h = (int)(_junctionData.junctionWidth/2.);

	if ((wp=jnc.getReferencePt())==null || !wp.isValid()) return;
	
	int sx = scale.e2x(wp.e);
	int sy = scale.n2y(wp.n);

	// Junctions with local flows get a white halo 1.5 times the icon size. With h 5, w1 is 7 and
	// the ring is 14 pixels across.
	if (jnc.getLocalFlowVector().size()>0){
		int w1 = (int)(h*1.5);
		int w2 = w1*2;
		g.setColor(Color.white);
		g.fillOval(sx-w1,sy-w1, w2,w2);
		g.setColor(_junctionData.outlineColor);
		g.drawOval(sx-w1,sy-w1, w2,w2);
	}

	g.setColor(_junctionData.fillColor);
	g.fillOval(sx-h,sy-h, w,w);
	g.setColor(_junctionData.outlineColor);
	g.drawOval(sx-h,sy-h, w,w);

	if(_junctionData.drawName)
	{
		// The label offset is int(1.5*h)+3, which is 10 pixels for h 5 and clears the halo.
		MapLabelItem item = new MapLabelItem(
				jnc.getName(),
				sx, sy,
				jnc.getLabelPosition(),
				(int)((1.5*h) + 3),
				_glyphLevel+0.3f,
				_junctionData.nameFont,
				_junctionData.fillColor,
				null,
				g);
		_mapPanel.viewport().addMapLabelItem(item);
	}
}


/**
 * Closure Method to draw this Junction when selected
 */
public void drawSelectedJunction(Graphics g, MapScale scale,  
		JunctionElement jnc, boolean xor, boolean edit) {
	
	if (jnc==null) return;
	WorldPt wp;
	int w = _junctionData.junctionWidth;
	int h = (int)(_junctionData.junctionWidth/2.);

	if ((wp=jnc.getReferencePt())==null || !wp.isValid()) return;
	
	int sx = scale.e2x(wp.e);
	int sy = scale.n2y(wp.n);

	g.setColor(Color.yellow);
	g.fillOval(sx-h,sy-h, w,w);
	g.setColor(_junctionData.outlineColor);
	g.drawOval(sx-h,sy-h, w,w);
	// XOR is switched on only after the fill and outline, so only the edit handles are XOR-drawn.
	if (xor)
		g.setXORMode(new Color(255,255,255));
	if (edit) {
		g.setColor(Color.black);
		// The handles are four 5-pixel squares just outside the corners of the icon's bounding
		// box.
		g.fillRect(sx-h-5,sy-h-5,5,5);
		g.fillRect(sx-h-5,sy+h,5,5);
		g.fillRect(sx+h,sy-h-5,5,5);
		g.fillRect(sx+h,sy+h,5,5);
	}
	if (xor)
		g.setPaintMode();
}


/**
 * Select a ReachElement by getting it and creating a new Selection object
 *  from the ReachElement object.
 *  Add the Selection object to our selection vector
 *
 * @param pt  LocalPt object
 * @return  the ReachElement found, null if none
 */
public ReachElement selectReach(LocalPt pt, boolean addSelection, boolean editing) {

	double searchDistance = _mapPanel.scale().x2e(pt.x+5)-_mapPanel.scale().x2e(pt.x);
	System.out.println("selectReach: pt="+pt+" add="+addSelection+" editing="+editing);

	if (!addSelection) 
		_selectionVector.removeAllElements();
		
	if ( (_sysmap == null) || (pt == null) )
		return null;
	
	ReachElement obj;
	if ((obj = findReach(_mapPanel.scale().lp2wp(pt),searchDistance))!=null) {
		Selection select = new Selection(this, obj, editing);
		if (!_selectionVector.contains(select)) {
			_selectionVector.addElement(select);
		}
		if (addSelection) {
			Graphics g = _mapPanel.viewport().getGraphics();
			drawSelectedReach(g, _mapPanel.scale(),  obj, false, editing);
			g.dispose();
		} else {
			_mapPanel.paintMap();		
		}
	} else {
		if (!addSelection)
			_mapPanel.paintMap();	
	}
	return obj;
}

/**
 * Determine if a ReachElement is found near the specified point.
 * @param pt  LocalPt object
 * @return  a ReachElement object if one is found (usually there
 * will be one).  Otherwise null.
 */
public ReachElement findReach(LocalPt pt) {
	
	double searchDistance = _mapPanel.scale().x2e(pt.x+5)-_mapPanel.scale().x2e(pt.x);
	WorldPt wp = _mapPanel.scale().lp2wp(pt);
	return _sysmap.findReach(wp,searchDistance);
}

/**
 * Determine if a ReachElement is found near the specified point.
 *
 * @param           wp  worldPt object
 * @return          A ReachElement record if one is found (usually there
			will be zero or one).  Otherwise null.
 */
public ReachElement findReach(WorldPt wp) {
	double searchDistance =
			_mapPanel.scale().x2e(5)-
			_mapPanel.scale().x2e(0);
	return _sysmap.findReach(wp,searchDistance);
}

/**
 * Determine if a ReachElement is found near the specified point.
 *
 * @param           wp  worldPt object
 * @param				searchDistance float in distance units
 * @return          A ReachElement record if one is found (usually there
			will be zero or one).  Otherwise null.
 */
public ReachElement findReach(WorldPt wp, double searchDistance) {

	return _sysmap.findReach(wp,searchDistance);
}


/**
 * Closure Method to draw this Reach
 */
public void drawReach(Graphics g, MapScale scale, ReachElement reach) {
	
	StreamAlignmentGlyph sag=null;
	if ((sag = getStreamAlignmentGlyph())==null) return;
	if (reach==null) return;
	// Both nodes are required. The line comes from the upstream node's stream, so both ends must
	// lie on that stream.
	ResNode up = reach.getUpstreamNode();
	ResNode down = reach.getDownstreamNode();
	if ( (up==null) || (down == null) ) {
		System.out.println("\nWarning, error in reach "+reach.getName()+" connectivity!\n");
		return;
	}

	WorldLine line;

	StreamElement reachStream = null;
	if (sag!=null)
		reachStream = sag.findReach(up.getStreamIndex());
	if (reachStream!=null) {
		// Zero length is detected by equal stations.
		if (up.getStreamStation()==down.getStreamStation()) {
			System.out.println("ResNetworkGlyph.drawReach: Warning, reach"+
				reach.getName()+" has zero length!");
			return;
		}
		double r1,r2;
		// The segment runs from the downstream coord to the upstream coord, so the upstream node
		// holds the higher coord.
		r2 = up.getStreamCoord();
		r1 = down.getStreamCoord();
		line = reachStream.getLineSegment(r1,r2);
	}
	else {									//hack
		// With no stream, the reach is a straight line between the node locations.
		line = new WorldLine();
		line.pts.addElement(up.getLocation());
		line.pts.addElement(down.getLocation());
	}
	WorldPt wp;

	double width = _reachData.reachWidth/2.0;
	int nPts = 0;
	int[] x = new int[line.pts.size()<<1];
	int[] y = new int[line.pts.size()<<1];
	if ((nPts = line.getLocalRegionArrays(scale,x,y,width))> 0) {
		g.setPaintMode();
		g.setColor(_reachData.fillColor);
		g.fillPolygon(x,y,nPts);
		if (reach.isActive(_resAlt))
			g.setColor(_reachData.outlineColor);
		else
			g.setColor(_reachData.inactiveOutlineColor);
		g.drawPolygon(x,y,nPts);
	}
	
	g.setColor(_reachData.fillColor);
	WorldPt v = new WorldPt();
	WorldPt n = new WorldPt();
	// v receives the midpoint location and n the direction at coord 0.5, matching drawArrow's at
	// and v.
	line.getSlopeAtCoord(0.5,v,n);
	drawArrow(g,scale,v,n);
	
	wp = up.getLocation();
	WorldPt downLocation = down.getLocation();
	int sx1 = scale.e2x(wp.e);
	int sy1 = scale.n2y(wp.n);
	g.setColor(Color.red);
	g.fillOval(sx1-2, sy1-2, 4, 4);
	g.setColor(_reachData.outlineColor);
	g.drawOval(sx1-2, sy1-2, 4, 4);
	
	int sx2 = scale.e2x(downLocation.e);
	int sy2 = scale.n2y(downLocation.n);

	g.setColor(Color.red);
	g.fillOval(sx2-2, sy2-2, 4, 4);
	g.setColor(_reachData.outlineColor);
	g.drawOval(sx2-2, sy2-2, 4, 4);

	// The name is drawn only when the reach follows a stream, centred at the midpoint coord; the
	// font is restored afterwards.
	if (_reachData.drawReachName && reachStream!=null){
		double streamCoord = (up.getStreamCoord() +	down.getStreamCoord())/2.0;
		g.setColor(_reachData.fillColor);
		Font f = g.getFont();
		g.setFont(_reachData.nameFont);
		drawConformingString(
				g, scale, reachStream.getLine(),
				reach.getName(),
				streamCoord,
				(int)width,
				g.getFont(),
				_reachData.outlineColor,
				1,
				_glyphLevel+0.4f);
		g.setFont(f);
	}
}


public void drawReachDeprecated(Graphics g, MapScale scale, ReachElement reach) {
	
	if (reach==null) return;

	WorldLine line = reach.getLine();
	WorldPt wp;

	int nPts = 0;
	int[] x = new int[line.pts.size()<<1];
	int[] y = new int[line.pts.size()<<1];
	if ((nPts = line.getLocalRegionArrays(scale,x,y))> 0) {
		g.setPaintMode();
		g.setColor(new Color(0,128,255));
		g.fillPolygon(x,y,nPts);
		g.setColor(Color.blue);
		g.drawPolygon(x,y,nPts);
	}
	
	wp = reach.getReferencePt();
	int sx = scale.e2x(wp.e);
	int sy = scale.n2y(wp.n);

	if (_reachImage==null) {
		g.setColor(_reachData.fillColor);
		g.fillOval(sx-2, sy-2, 4, 4);
		g.setColor(Color.blue);
		g.drawOval(sx-2, sy-2, 4, 4);
	}
	g.setColor(_reachData.fillColor);
	g.drawString(reach.getName(),sx+10,sy+4);
}


/**
 * Closure Method to draw this Reach if selected
 */
public void drawSelectedReach(Graphics g, MapScale scale, ReachElement reach, boolean xor, boolean edit) {
	
	StreamAlignmentGlyph sag=
		getStreamAlignmentGlyph();
	if (reach==null) return;
	ResNode up = reach.getUpstreamNode();
	ResNode down = reach.getDownstreamNode();
	if ( (up==null) || (down == null) ) {
		System.out.println("\nWarning, error in reach "+reach.getName()+" connectivity!\n");
		return;
	}
	
	StreamElement reachStream = null;
	if (sag!=null)
		reachStream = sag.findReach(up.getStreamIndex());
	WorldLine line;
	if (reachStream!=null) {
		if (up.getStreamStation()==down.getStreamStation()) {
			System.out.println("ResNetworkGlyph.drawReach: Warning, reach"+
				reach.getName()+" has zero length!");
			return;
		}
		double r1,r2;
		r2 = up.getStreamCoord();
		r1 = down.getStreamCoord();
		line = reachStream.getLineSegment(r1,r2);
	}
	else {									//hack
		line = new WorldLine();
		line.pts.addElement(up.getLocation());
		line.pts.addElement(down.getLocation());
	}
	WorldPt wp;

	int nPts = 0;
	int[] x = new int[line.pts.size()<<1];
	int[] y = new int[line.pts.size()<<1];
	// No width is passed here, unlike drawReach.
	nPts = line.getLocalRegionArrays(scale,x,y);
	// The fill comes before setPaintMode, so it uses whatever mode the Graphics already has.
	g.setColor(Color.yellow);
	g.fillPolygon(x,y,nPts);
	g.setPaintMode();
	if (xor)
		g.setXORMode(new Color(255,255,255));
	if (reach.isActive())
		g.setColor(Color.blue);
	else
		g.setColor(_reachData.inactiveOutlineColor);
	g.drawPolygon(x,y,nPts);
	// Edit handles are 6-pixel black dots on both end nodes.
	if (edit) {
		wp = up.getLocation();
		WorldPt downLocation = down.getLocation();
		int sx1 = scale.e2x(wp.e);
		int sy1 = scale.n2y(wp.n);
		g.setColor(Color.black);
		g.fillOval(sx1-3, sy1-3, 6, 6);
		g.drawOval(sx1-3, sy1-3, 6, 6);
		
		int sx2 = scale.e2x(downLocation.e);
		int sy2 = scale.n2y(downLocation.n);
		g.setColor(Color.black);
		g.fillOval(sx2-3, sy2-3, 6, 6);
		g.drawOval(sx2-3, sy2-3, 6, 6);
	}
	if (xor)
		g.setPaintMode();
}


public void getDeleteNode(ResNode node) {
	_sysmap.deleteNode(node);
}
	

/**
 * Create a reach node on the stream yielded by the supplied
 * wp if wp is near enough to the stream
 * except: if jstream is supplied, node must be on stream
 * @param sp click point
 * @param jstream supplied stream, may be null
 * @param rnode supplied node, may be null
 * @return the newly created node
 */
 
public ResNode createReachNode(LocalPt sp, StreamElement jstream, ResNode rnode) {
	
	// Returns a node on the stream under sp, or null. The stream must match jstream when one is
	// given, and the click must project onto the stream line. With rnode given, the new coord must
	// be below rnode's coord. A click near a junction reuses its free downstream node or snaps to
	// it. Without a junction, a click inside a reservoir or on an existing reach is refused.
	StreamElement stream=null;
	WorldPt wp = null;
	if (sp==null) return null;
	StreamAlignmentGlyph sag=null;
	if ((sag = getStreamAlignmentGlyph())==null) return null;
	if ((stream = sag.findReach(sp, jstream))==null)
		return null;
	if (jstream!=null && stream!=jstream) return null;
	wp = _mapPanel.scale().lp2wp(sp);
	double streamCoord = Double.NEGATIVE_INFINITY;
	streamCoord=stream.getLine().getCoordAtLocation(wp);
	// getCoordAtLocation returns NEGATIVE_INFINITY when the point is not on this line.
	if (streamCoord==Double.NEGATIVE_INFINITY) return null;
	// Equal coords are refused too, which keeps the reach length nonzero.
	if (rnode!=null && (rnode.getStreamCoord()<=streamCoord)) {
		return null;
	}
	// Snapping tolerance is half the junction icon width in pixels, converted to world units.
	double searchDistance =
			_mapPanel.scale().x2e((int)(sp.x+_junctionData.junctionWidth/2))-
			_mapPanel.scale().x2e(sp.x);
	JunctionElement junction;
	ResNode node;
	if ((junction = _sysmap.findJunction(wp,searchDistance))!=null) {
		// The junction's downstream node is reused only while it has no downstream element; a node
		// that already starts an element gives null.
		if (rnode==null && ((node=junction.getDownstreamNode())!=null)) {
			if (node.getDownstreamElement()!=null) {
				return null;
			} else
				return node;
		} else {
			// Otherwise the node snaps to the junction's reference point, re-projected onto this
			// stream.
			wp = junction.getReferencePt();
			streamCoord=stream.getLine().getCoordAtLocation(wp);
		}
	}
	ReservoirElement res = null;
	if (junction==null && (res=findReservoir(wp))!=null) {
		return null;
	} else {
		ReachElement reach;
		if (junction==null && res==null &&
	    (reach=_sysmap.findReach(stream.getIndex(), streamCoord))!=null) {
			return null;
		}
	}
	// Index, name, coord and station are all set, so the node can later be matched by coord or by
	// station.
	ResNode newNode = _sysmap.createNode(
			stream.getLocationByCoord(streamCoord));
	newNode.setStreamIndex(stream.getIndex());
	newNode.setStreamName(stream.getName());
	newNode.setStreamCoord(streamCoord);
	newNode.setStreamStation(stream.getStationByCoord(streamCoord));
	return newNode;
}


/**
 * return the closest junction pointer to node
 */
private JunctionElement closestJunction(
	ResNode node, JunctionElement j1, JunctionElement j2) {
	// j1 must be non-null, and ties go to j2.
	if (j2==null) return j1;
	WorldPt wp = node.getLocation();
	if (wp.distToPoint(j1.getReferencePt())<
		wp.distToPoint(j2.getReferencePt()))
		return j1;
	return j2;
}


/**
 * Finds a junction near each end of a new reach, or prompts for a new one. The tolerance is half
 * the junction icon width, converted to world units at the node; junctionWidth 10 gives the world
 * length of 5 pixels. A junction inside both squares is taken as upstream, because the downstream
 * test is an else-branch. The delete flags tell createReach which nodes and junctions it must
 * remove if the reach is not made.
 */
ResNetworkGlyph.NewJunctions findOrCreateJunctions(ResNode node, ResNode downstreamNode) {
	ResNetworkGlyph.NewJunctions returnVal = new ResNetworkGlyph.NewJunctions();
	//1st, check if each junction already exists
	LocalPt lp;
	lp = _mapPanel.scale().wp2lp(node.getLocation());
	double workingDistance = _mapPanel.scale().x2e(lp.x + (int)(_junctionData.junctionWidth/2)) -
							 _mapPanel.scale().x2e(lp.x);
	WorldRect workingRect = new WorldRect(node.getLocation(), workingDistance);
	WorldRect downstreamWRect = new WorldRect(downstreamNode.getLocation(), workingDistance);
	Vector vec = _sysmap.getElementVector();
	for (int i = 0; i<vec.size(); i++) {
		Element obj;
		if (((obj=(Element)vec.get(i))==null) ||
			!(obj instanceof JunctionElement))
			continue;
		JunctionElement j = (JunctionElement) obj;
		if ((j!=returnVal.downstreamJunction) && workingRect.contains(j.getReferencePt())) {
			// When several junctions fall in the square, the one nearest to node wins.
			returnVal.upstreamJunction = closestJunction(node, j, returnVal.upstreamJunction);
			// put the node at the junction and check if we already
			// gave it another node (dispose that node if it's unconnected)
			ResNode n = returnVal.upstreamJunction.getDownstreamNode();
			// A downstream node already on this junction that leads nowhere is disposed before
			// node is added. This leaves the junction with only one open downstream node.
			if ((n!=null) && n.getDownstreamElement()==null)
				n.dispose();
			// add this node
			returnVal.upstreamJunction.addNode(node, 0);
		} else if ((j!=returnVal.upstreamJunction) && (downstreamWRect.contains(j.getReferencePt()))) {
			 returnVal.downstreamJunction = closestJunction(downstreamNode, j, returnVal.downstreamJunction);
			 returnVal.downstreamJunction.addNode(downstreamNode, 1);
			 // put the corresponding node at this junction's open upstream node
			 ResNode n = returnVal.downstreamJunction.getDownstreamNode();
			 // The downstream junction may already have a downstream node on another stream, below
			 // coord 0.01. That node is moved onto the new reach's stream at downstreamNode's
			 // position.
			 if ((n!=null) && (n.getStreamIndex()!=downstreamNode.getStreamIndex())
				 			&& (n.getStreamCoord() < 0.01)) {
				n.setStream(downstreamNode.getStream());
				n.setStreamIndex(downstreamNode.getStreamIndex());
				n.setStreamName(downstreamNode.getStreamName());
				n.setStreamStation(downstreamNode.getStreamStation());
				n.setStreamCoord(downstreamNode.getStreamCoord());
			 }
		}
	}
	// create a new junction if needed
	if (returnVal.upstreamJunction==null) {
		// createJunctionElement returns null when its dialog is cancelled, and the caller must
		// then delete the nodes it passed in.
		returnVal.upstreamJunction = createJunctionElement();
		if (returnVal.upstreamJunction==null) {
			returnVal.deleteUpstream = true;				// need to delete node
			if (returnVal.downstreamJunction==null) {
				returnVal.deleteDownstream = true;			// delete downstream node too
			}
			return returnVal;
		}
		// add this node
		returnVal.upstreamJunction.addNode(node, 0);
		// This flag is set on success too, so cancelling the reach name later removes this new
		// junction and its node.
		returnVal.deleteUpstream = true;					// delete the node
	}
	if (returnVal.downstreamJunction==null) {
		returnVal.downstreamJunction = createJunctionElement();
		if (returnVal.downstreamJunction==null) {
			returnVal.deleteDownstream = true;				// delete downstream node too
			return returnVal;
		}
		returnVal.downstreamJunction.addNode(downstreamNode, 1);
		returnVal.deleteDownstream = true;					// delete node
		// put the reach downstream node here
		ResNode n = _sysmap.createNode(downstreamNode.getLocation());
		n.setStreamIndex(downstreamNode.getStreamIndex());
		n.setStreamName(downstreamNode.getStreamName());
		n.setStreamCoord(downstreamNode.getStreamCoord());
		n.setStreamStation(downstreamNode.getStreamStation());
		returnVal.downstreamJunction.addNode(n,0);
	}
	return returnVal;
}


JunctionElement createJunctionElement() {
	// Null when the dialog is cancelled or when the network returns no junction for the name.
	JunctionElement junction = null;
	NameDialog dlg = new NameDialog((JFrame)AppDaddy.getFrame(),true);
	dlg.setNameFieldDocument(new DssPathnamePartDocument());
	dlg.setName(_sysmap.getNextDefaultName(2));
	dlg.setDescription("");
	dlg.setTitle("Name New Junction");
	dlg.setVisible(true);
	if (!dlg.isCanceled()) {
		String name = dlg.getName();
		String description = dlg.getDescription();
		junction = _sysmap.newJunctionElement(name);
		if (junction!=null)
			junction.setDescription(description);
	}
	return junction;
}


	
/**
 * Create a new reach on the world, from node to node
 * @param node new upstream node (used if upstream junction didn't exist)
 * @param downstreamNode new downstream node (used if downstream junction didn't exist)
 * @param at starting point
 */
public void createReach(ResNode node, ResNode downstreamNode, LocalPt at) {
	
	if (_sysmap==null || node==null || downstreamNode==null) return;
	NewJunctions newJ = findOrCreateJunctions(node, downstreamNode);
	// Only the nodes and junctions flagged by findOrCreateJunctions are removed, so junctions that
	// already existed stay.
	if (newJ.upstreamJunction==null || newJ.downstreamJunction==null) {
		if (newJ.deleteUpstream) {			// delete the nodes and junction
			_sysmap.deleteNode(node);
			if (newJ.upstreamJunction!=null) {
				_sysmap.deleteJunction(newJ.upstreamJunction.getName());
			}
		}
		if (newJ.deleteDownstream) {			// delete the nodes and junction
			_sysmap.deleteNode(downstreamNode);
			if (newJ.downstreamJunction!=null) {
				_sysmap.deleteJunction(newJ.downstreamJunction.getName());
			}
		}
		return;
	}
	ClientApp.app();
	NameDialog dlg = new NameDialog(ClientApp.frame(),true);
	dlg.setName(_sysmap.getNextDefaultName(0));
	dlg.setDescription("");
	dlg.setTitle("Name New Reach");
	Vector<String> hold = new Vector<String>();
	String[] names = _sysmap.getReachNames();
	if (names!=null && names.length>0) {
		for (int i=0;i<names.length;i++)
			hold.add(names[i]);
	}
	dlg.setExistingNames(hold);
	dlg.setVisible(true);
	// Cancelling the reach name removes whatever was created for this reach.
	if (dlg.isCanceled()) {
		if (newJ.deleteUpstream) {			// delete the nodes and junction
			_sysmap.deleteNode(node);
			_sysmap.deleteJunction(newJ.upstreamJunction.getName());
		}
		if (newJ.deleteDownstream) {			// delete the nodes and junction
			_sysmap.deleteNode(downstreamNode);
			_sysmap.deleteJunction(newJ.downstreamJunction.getName());
		}
		return;
	}
	String name = dlg.getName();
	ReachElement newReach = _sysmap.createReach
			(newJ.upstreamJunction, newJ.downstreamJunction, node, downstreamNode, name);
	if (newReach == null) 
		return;
	newReach.setDescription(dlg.getDescription());
	_mapPanel.paintMap();
}


/**
 * find a downstream node at the specified stream-station
 * @param station model station
 */
public ResNode findDownstreamNode(StreamElement stream, double station) {
	return _sysmap.findDownstreamNode(stream.getIndex(),station);
}


/**
 * find a upstream node at the specified stream-station
 * @param station model station
 */
public ResNode findUpstreamNode(StreamElement stream, double station) {
	return _sysmap.findUpstreamNode(stream.getIndex(),station);
}


/**
 * Draw an arrowhead on the stream at the supplied coordinate,
 * oriented in the direction of the slope
 *
 * @param			at  position to draw head
 * @param			v  unit vector (stream direction)
 */
public void drawArrow(Graphics g, MapScale scale, WorldPt at, WorldPt v) {
	WorldPt n = new WorldPt(v);
	// North is negated because screen y grows downward while northing grows upward.
	n.n = -n.n;
	int x = scale.e2x(at.e);
	int y = scale.n2y(at.n);
	int len = 20;
	int size = 10;
	// The shaft is 20 pixels along the direction, offset 10 pixels to one side of at. The head
	// sits at x1, the end opposite v, so it points against v. With v=(e=1,n=0), the shaft runs
	// from (x-10,y+10) to (x+10,y+10), and the head strokes end at (x-5,y+7) and (x-5,y+13).
	int x1 = x + (int) (-1*n.n*size-n.e*len/2);
	int y1 = y + (int) (1*n.e*size-n.n*len/2);
	int x2 = x + (int) (-1*n.n*size+n.e*len/2);
	int y2 = y + (int) (1*n.e*size+n.n*len/2);
	g.drawLine(x1,y1,x2,y2);
	g.drawLine(x1,y1,
			x1-(int) (-n.n*3-n.e*5),
			y1-(int) (n.e*3-n.n*5));
	g.drawLine(x1,y1,
			x1-(int) (n.n*3-n.e*5),
			y1-(int) (-n.e*3-n.n*5));
}


/**
 * Draw an arrowhead on the stream at the supplied worldPoint,
 * oriented in the direction of the slope 'affinity'.
 *
 * @param			at  world location of arrowhead
 * @param			v  unit vector (stream direction)
 * @param			outline1Only  true when drawn as selected
 * @param			directionIsKnown  true when the end is connected
 */
public void drawEndArrow(Graphics g, MapScale scale, WorldPt at, WorldPt v,
		boolean outline1Only, boolean directionIsKnown) {
	double height   = _diversionData.diversionWidth*2.5;
	double halfbase = _diversionData.diversionWidth;
	double we1 = v.e;
	double wn1 = v.n;
	WorldPt n = new WorldPt(v);
	n.n = -n.n;
	int x = scale.e2x(at.e);
	int y = scale.n2y(at.n);
	Polygon poly = new Polygon();

    // When the direction is unknown and outline1Only is false, the fill keeps the caller's colour.
    if (directionIsKnown) {
        g.setColor(_diversionData.conColor);
    } else if (outline1Only) {
        g.setColor(Color.yellow);
    }

	// A triangle with its tip at at and its base height pixels back along the direction;
	// diversionWidth 4 gives height 10 and base 8.
	poly.addPoint(x+ (int) (-n.n*halfbase-n.e*height),
					y+ (int) (n.e*halfbase-n.n*height));
	poly.addPoint(x,y);
	poly.addPoint(x+ (int) (n.n*halfbase-n.e*height),
					y+ (int) (-n.e*halfbase-n.n*height));

    g.fillPolygon(poly);

	if (directionIsKnown && (outline1Only))
        g.setColor(_diversionData.outlineColor);
	else if (directionIsKnown)
        g.setColor(_diversionData.outlineColor);
	else
        g.setColor(_diversionData.disConColor);

    g.drawPolygon(poly);
}


/**
 * Create a new reservoir node ARCHAIC
 */
@Deprecated
public ResNode createReservoirNode(LocalPt sp, StreamElement jreach, java.util.Vector nodes) {
	
	StreamElement stream=null;
	WorldPt wp = null;
	if (sp==null) return null;
	StreamAlignmentGlyph sag=null;
	if ((sag = getStreamAlignmentGlyph())==null) return null;
	if ((stream = sag.findReach(sp, null))==null)
		return null;
	if (nodes!=null) {
		for (int i=0;i<nodes.size();i++) {
			ResNode n = (ResNode)nodes.elementAt(i);
		}
	}
	wp = _mapPanel.scale().lp2wp(sp);
	double streamCoord = Double.NEGATIVE_INFINITY;
	streamCoord=stream.getLine().getCoordAtLocation(wp);
	if (streamCoord==Double.NEGATIVE_INFINITY) return null;
	double searchDistance =
			_mapPanel.scale().x2e((int)(sp.x+_junctionData.junctionWidth/2))-
			_mapPanel.scale().x2e(sp.x);
	JunctionElement junction;
	ResNode node;
	if ((junction = _sysmap.findJunction(wp,searchDistance))!=null) {
		if (nodes!=null && ((node=junction.getDownstreamNode())!=null)) {
			if (node.getDownstreamElement()!=null) {
				return null;
			} else
				return node;
		} else {
			wp = junction.getReferencePt();
			streamCoord=stream.getLine().getCoordAtLocation(wp);
		}
	}
	ReservoirElement res = null;
	if (junction==null && (res=findReservoir(wp))!=null) {
		return null;
	} else {
		ReachElement reach;
		if (junction==null && res==null &&
	    (reach=_sysmap.findReach(stream.getIndex(), streamCoord))!=null) {
			return null;
		}
	}
	ResNode newNode = _sysmap.createNode(
			stream.getLocationByCoord(streamCoord));
	newNode.setStreamIndex(stream.getIndex());
	newNode.setStreamCoord(streamCoord);
	newNode.setStreamStation(stream.getStationByCoord(streamCoord));
	return newNode;
}


/**
 * Draw a String along a WorldLine.
 * The characters are placed along a line offset from the supplied
 * line, following its slope; each character's background is first
 * filled with the viewport background color.
 *
 * @param			g  graphics object
 * @param			scale  MapScale object to map screen to world
 * @param			wl  world line the string follows
 * @param			s  string to draw
 * @param			location  0-1 coord of midpoint of string along line
 */
public void drawConformingString(Graphics g, MapScale scale, WorldLine wl,
		String s, double location) {

	// Draws s centred at coord location (0 to 1) along wl, one character at a time, on a copy of
	// wl offset to one side, so the label bends with the line. Any location outside 0 to 1 returns
	// at once. wl needs at least one point and s should not be empty.
	double coord,lineLength,pixelPerWorld,worldPerPixel;
	WorldPt wp,v,n;
	int i;
	if (location<0||location>1) return;		// bad parameter
	lineLength = wl.getLength();
	wp = (WorldPt)wl.pts.elementAt(0);
	double wp1x = wp.e;
	double wp2x = wp.e+lineLength;
	int lp1x = scale.e2x(wp1x);
	int lp2x = scale.e2x(wp2x);
	// screenLength is the pixel width of a span as long as the line, laid out east-west.
	// worldPerPixel is the fraction of the whole line per pixel, not world units. A 1000-unit line
	// spanning 200 pixels gives pixelPerWorld 0.2 and worldPerPixel 0.005.
	double screenLength = lp2x-lp1x;
	pixelPerWorld = screenLength/lineLength;
	worldPerPixel = 1.0/screenLength;
	FontMetrics fm = g.getFontMetrics();
	int height = fm.getHeight();
	int ascent = fm.getAscent();
	int descent = fm.getDescent();
	int maxwidth = fm.getMaxAdvance();
	int nChars = s.length();
	// This is the coord span the label needs, counting each character as one line height wide.
	// Height 12 and 5 characters give 60 pixels. At 0.005 per pixel the label covers 0.3 of the
	// line, from location-0.15 to location+0.15.
	double stringCoordLength = height*nChars*worldPerPixel;
	double newLineCoordWidth = height/pixelPerWorld/2.0;
	double controlLineCoordSep = height*worldPerPixel/2.0;
	double newLineWorldWidth = newLineCoordWidth*2.0;
	WorldLine newLine = new WorldLine();
	double start = location - stringCoordLength/2.0;
	double end   = location + stringCoordLength/2.0;
	n = new WorldPt();
	v = new WorldPt();
	wl.getSlopeAtCoord(location,n,v);
	// The offset line starts at the point at location, moved newLineWorldWidth along the direction
	// turned 90 degrees counterclockwise.
	wp = new WorldPt(n.e-1*newLineWorldWidth*v.n,
					 n.n+1*newLineWorldWidth*v.e);		//CCW90
	newLine.pts.addElement(wp);
	WorldPt firstPt = wp;
	WorldPt firstSlope = v;
	WorldPt wp2 = new WorldPt();
	// Walks backward in steps of half a line height. Each point is re-projected to stay
	// newLineWorldWidth from wl, and the slope is re-read at its nearest point, so the offset line
	// follows bends instead of one straight tangent.
	for (coord=location-controlLineCoordSep;
	     coord>=start;
	     coord-=controlLineCoordSep) {
		wp = new WorldPt(wp.e-v.e*newLineCoordWidth,
						wp.n-v.n*newLineCoordWidth);
		double dist = wl.getNearestLocation(wp,wp2);
		double px = wp.e - wp2.e;
		double py = wp.n - wp2.n;
		wp.init(wp2.e + px*newLineWorldWidth/dist, wp2.n + py*newLineWorldWidth/dist);
		newLine.pts.insertElementAt(wp,0);
		double nearCoord = wl.getCoordAtLocation(wp2);
		v = new WorldPt();
		wl.getSlopeAtCoord(nearCoord,wp2,v);
	}
	// The forward walk restarts from the first offset point and its slope, not from where the
	// backward walk ended.
	wp = firstPt;
	v = firstSlope;
	for (coord=location+controlLineCoordSep;
	     coord<=end;
	     coord+=controlLineCoordSep) {
		wp = new WorldPt(wp.e+v.e*newLineCoordWidth,
						wp.n+v.n*newLineCoordWidth);
		double dist = wl.getNearestLocation(wp,wp2);
		double px = wp.e - wp2.e;
		double py = wp.n - wp2.n;
		wp.init(wp2.e + px*newLineWorldWidth/dist, wp2.n + py*newLineWorldWidth/dist);
		newLine.pts.addElement(wp);
		double nearCoord = wl.getCoordAtLocation(wp2);
		v = new WorldPt();
		wl.getSlopeAtCoord(nearCoord,wp2,v);
	}

	Color c = _mapPanel.viewport().getBackground();
	Color old = g.getColor();
	char[] ch = new char[nChars+1];
	s.getChars(0,nChars,ch,0);
	
	double location_d = 1.0/nChars;
	int direction = 1;
	// When the offset line runs westward, characters are stepped from its far end so the text
	// still reads left to right.
	if(newLine.getFirstPt().e > newLine.getLastPt().e) direction = -1;
	WorldPt new_pt = new WorldPt();
	WorldPt new_normal = new WorldPt();
	// This is the fraction of newLine per pixel; each character step is a pixel count times this
	// value.
	double dist = 1.0/(newLine.getLength()*pixelPerWorld);
	double location1 = 0.0;
	if(direction < 0)location1 = 1.0;
	int [] cx= new int[nChars];
	int [] cy= new int[nChars];
	int width;
	double ratio;
	
	//Get the start position for each char
	for (i=0;i<nChars; i++) {
		newLine.getSlopeAtCoord(location1,new_pt, new_normal);
		cx[i] = scale.e2x(new_pt.e);
		cy[i] = scale.n2y(new_pt.n);
		width=fm.charWidth(ch[i]);
		width++;
		// Steep parts of the line advance by the font ascent. Shallow parts advance by the
		// character width divided by the east part of the normal, so characters neither stack nor
		// spread apart.
		ratio = Math.abs(new_normal.n)/Math.abs(new_normal.e);
		if(ratio >= (double)height/width)
			location1 = location1 + (double)(direction*(ascent))*dist;
		else
			location1 = location1 + (double)(direction*width)/Math.abs(new_normal.e)*dist;
	}
	
	// Final positions are laid out from the middle of newLine outward. The first half of the
	// string goes backward from 0.5 and the second half forward, which keeps the label centred
	// whatever its length.
	location1 = 0.5;
	newLine.getSlopeAtCoord(location1,new_pt, new_normal);
	//Then get the backword position;
	for (i=nChars/2-1;i>=0; i--) {
		width=fm.charWidth(ch[i]);
		width++;
		ratio = Math.abs(new_normal.n)/Math.abs(new_normal.e);
		if(ratio >= (double)height/width)
			location1 = location1 - (double)(direction*(ascent))*dist;
		else
			location1 = location1 - (double)(direction*width)/Math.abs(new_normal.e)*dist;
		newLine.getSlopeAtCoord(location1,new_pt, new_normal);
		cx[i] = scale.e2x(new_pt.e);
		cy[i] = scale.n2y(new_pt.n);
	}

	//Then get the forward position;
	location1 = 0.5;
	for (i=nChars/2; i<nChars; i++) {
		newLine.getSlopeAtCoord(location1,new_pt, new_normal);
		cx[i] = scale.e2x(new_pt.e);
		cy[i] = scale.n2y(new_pt.n);
		width=fm.charWidth(ch[i]);
		ratio = Math.abs(new_normal.n)/Math.abs(new_normal.e);
		if(ratio >= (double)height/width)
			location1 = location1 + (double)(direction*(ascent))*dist;
		else
			location1 = location1 + (double)(direction*width)/Math.abs(new_normal.e)*dist;
	}

	//first set background color, second draw the chars
	g.setColor(c);
	// All background boxes are filled before any character is drawn, so no box can cover a
	// neighbouring character.
	for (i=0;i<nChars; i++) {
		width=fm.charWidth(ch[i]);
		width++;
		g.fillRect(cx[i], cy[i]-ascent, width, height);
	}
	g.setColor(old);
	for (i=0;i<nChars; i++) {
		g.drawChars(ch,i,1,cx[i], cy[i]);
	}
	return;
}

/**
 * Set ReachData which draws reaches and nodes on the Reservoir
 */
public void setReachData(ResNetworkDPReachData rR) {
	_reachData = rR;
}

/**
 * Set JunctionData which draws junction node icons on the map
 */
public void setJunctionData(ResNetworkDPJunctionData nD) {
	_junctionData = nD;
}

/**
 * Set ReservoirData which draws reservoir region on the Reservoir
 */
public void setReservoirData(ResNetworkDPReservoirData rR) {
	_reservoirData = rR;
}
	
/**
 * Set DiversionData 
 */
public void setDiversionData(ResNetworkDPDiversionData rD) {
	_diversionData = rD;
}
	
/**
 * Get ReachData which draws reaches and nodes on the Reservoir
 */
public ResNetworkDPReachData getReachData()
{
	return _reachData;
}

/**
 * Get JunctionData which draws junction node icons on the map
 */
public ResNetworkDPJunctionData getJunctionData()
{
	return _junctionData;
}

/**
 * Get ReservoirData which draws reservoir region on the Reservoir
 */
public ResNetworkDPReservoirData getReservoirData()
{
	return _reservoirData;
}

/**
 * Get DiversionData 
 */
public ResNetworkDPDiversionData getDiversionData()
{
	return _diversionData;
}

/**
 * get the stream alignment glyph belonging to the parent
 */
protected StreamAlignmentGlyph getStreamAlignmentGlyph() {
	StreamAlignmentGlyph sag=null;
	// Null when the map has no stream alignment glyph; callers that draw along streams stop early.
	sag = (StreamAlignmentGlyph)_mapPanel.findGlyphOfClass(StreamAlignmentGlyph.class.getName());
	return sag;
}


/**
 * Move the junction to another location.
 * Reassign all stream references.
 * 
 * @param junction  movee
 * @param worldPt new location
 * @param newStreamElement  stream to move it to
 * @param newCoord  new location on that stream
 * 
 * @return the junction (useful for move overrides that
 * support merging junctions)
 *
 */
public JunctionElement moveJunction(
	JunctionElement junction, WorldPt worldPt,
	StreamElement newStreamElement,
	double newStreamStation, double newStreamCoord) {
	
	// Junctions within 8 pixels merge. If another junction lies there and the user agrees, it
	// absorbs junction, both move, and it becomes the only selection in edit mode. Callers must
	// continue with the returned junction. Declining leaves junction where it was. Reservoirs
	// connected to the result have their segments rebuilt.
	if (_sysmap==null||junction==null)
		return junction;
	
	JunctionElement result = null;
	
	LocalPt localPt = 
		_mapPanel.scale().wp2lp(worldPt);
	double width =
			_mapPanel.scale().x2e(localPt.x+8)-
			_mapPanel.scale().x2e(localPt.x);
	if ((result=_sysmap.findJunction(worldPt, width))!=null &&
		(result!=junction)){
		int choice =
			JOptionPane.showConfirmDialog(
				ClientApp.frame(),
				"Connect Junctions " +
				junction.getName() +
				" and " +
				result.getName() +
				"?",
				"Connect?",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (choice == JOptionPane.YES_OPTION) {
			_selectionVector.removeAllElements();
			Selection select =
				new Selection(this, result, true);
			_selectionVector.addElement(select);
			junction.setStreamStation(newStreamElement, newStreamCoord);
			
			// Result junction now connects the two junction.
			
			result.addJunction(junction);
			result.setStreamStation(newStreamElement, newStreamCoord);
			
			// If junction was in the schematic, it is now gone --
			// set it to the updated result junction
			
			junction = result;
		}
	} else
		junction.setStreamStation(newStreamElement, newStreamCoord);
	
	// we will update any reservoirs -- no way to get the
	// stream inside the element, so just do all junction reservoirs
	
	Vector<Element> connected = junction.getConnectedElements();
	int nConnected = connected.size();
	for (int c=0;c<nConnected;c++) {
		Element oe;
		if ((oe=connected.elementAt(c)) instanceof ReservoirElement)
			((ReservoirElement)oe).updateSegments();
	}
	return junction;
}


/**
 * Create a junction at the supplied point
 * @param sp click point
 */
public void createJunction(LocalPt sp, StreamElement stream) {
	
	// stream must not be null. The click is snapped onto the stream through a station round trip.
	// The node is created before the name dialog opens.
	if (sp==null) return;
	StreamAlignmentGlyph sag=null;
	if ((sag = getStreamAlignmentGlyph())==null) return;
	WorldPt wp=stream.getLocationByStation(stream.getStationByLocation(_mapPanel.scale().lp2wp(sp)));
	ResNode node = _sysmap.createNode(wp);
	node.setStreamIndex(stream.getIndex());
	double coord = stream.getLine().getCoordAtLocation(wp);
	node.setStreamCoord(coord);
	node.setStreamStation(stream.getStationByCoord(coord));
	ClientApp.app();
	NameDialog dlg = new NameDialog(ClientApp.frame(),true);
	int len = getNameLengthLimit(2);
	if (len!=0) {		
		DssPathnamePartDocument doc = new DssPathnamePartDocument();
		doc.setLength(len);
		dlg.setNameFieldDocument(doc);
	}
	dlg.setName(_sysmap.getNextDefaultName(2));
	dlg.setDescription("");
	dlg.setTitle("Name New Junction");
	dlg.setVisible(true);
	if (!dlg.isCanceled()) {
		String name = dlg.getName();
		String description = dlg.getDescription();
		_sysmap.createJunction(null,node,0.0,name,description);
	}
}

/**
 * Hook for connecting a diversion element to the schematic; does nothing here.
 * @param divElem the DiversionElement
 * @param lp LocalPt
 */
public void connectDiversionElement(DiversionElement divElem, LocalPt lp) {}


/**
 * Create a new diversion on the world, from outlet node to inlet node
 * @param divStart diversion start node (outlet)
 * @param divEnd diversion end node (inlet)
 * @param segments the stream segments the diversion path follows
 * @param inflowType input diversion manually or from a river
 */
public void createDiversion(ResNode divStart, 
	ResNode divEnd, Vector segments, int inflowType) {
	
	if (_sysmap==null || segments==null) return;
	if (segments.size()<=0)return;
	WorldRegion r = new WorldRegion();

	ClientApp.app();
	NameDialog dlg = new NameDialog(ClientApp.frame(),true);
	int len = getNameLengthLimit(3);
	if (len!=0) {		
		DssPathnamePartDocument doc = new DssPathnamePartDocument();
		doc.setLength(len);
		dlg.setNameFieldDocument(doc);
	}
	dlg.setName(_sysmap.getNextDefaultName(3));
	dlg.setDescription("");
	dlg.setTitle("Name New Diversion");
	dlg.setVisible(true);
	if (!dlg.isCanceled()) {
		String name = dlg.getName();
		String description = dlg.getDescription();
		DiversionElement divertEl = _sysmap.createDiversion (divStart,divEnd,segments,0.0,name,description);
		divertEl.setInflowType(inflowType);
	}
	_mapPanel.paintMap();
}


/**
 * Create a new diversion on the world, from outlet node to inlet node
 * @param divStart diversion start node (outlet)
 * @param divEnd diversion end node (inlet)
 * @param segments the stream segments the diversion path follows
 * @param inflowType input diversion manually or from a river
 * @param resElem the reservoir element where divStart resides
 */
public void createDiversion(ResNode divStart, 
	ResNode divEnd, Vector segments, int inflowType, 
	ReservoirElement resElem) {
	
	if (_sysmap==null || segments==null) return;
	if (segments.size()<=0)return;
	WorldRegion r = new WorldRegion();

	ClientApp.app();
	NameDialog dlg = new NameDialog(ClientApp.frame(),true);
	int len = getNameLengthLimit(3);
	if (len!=0) {		
		DssPathnamePartDocument doc = new DssPathnamePartDocument();
		doc.setLength(len);
		dlg.setNameFieldDocument(doc);
	}
	dlg.setName(_sysmap.getNextDefaultName(3));
	dlg.setDescription("");
	dlg.setTitle("Name New Diversion");
	dlg.setVisible(true);
	if (!dlg.isCanceled()) {
		String name = dlg.getName();
		String description = dlg.getDescription();
		DiversionElement divertEl = _sysmap.createDiversion (divStart,divEnd,segments,0.0,name,description);
		divertEl.setInflowType(inflowType);
	}
	_mapPanel.paintMap();
}

/**
 * 0 means no limit, and callers install a length-limited document only when the value is nonzero.
 * Each caller passes the same code it gives getNextDefaultName.
 */
public int getNameLengthLimit(int elementType) {
	return 0;
}

/**
 * find a diversion closest to this world point (within searchDistance)
 * @param wp the world point
 * @param searchDistance desired distance in world coordinates
 * @return the diversion closest to the point, null if there is none
 */
public DiversionElement findDiversion(WorldPt wp, double searchDistance) {
	DiversionElement divElem = null;
	divElem =  _sysmap.findDiversion(wp,searchDistance);
	return divElem;
}
	

@Override
public NamedType getSelectedObject(){
	if(_selectionVector == null || _selectionVector.isEmpty())
		return null;
	Selection first = _selectionVector.firstElement();
	return (NamedType)first.object;
}

/**
 * See if the user clicked on a DiversionElement, and if so
 * add it to the selection list.
 *
 * @param			pt  local point of mouse click
 * @return			the DiversionElement found, null if none
 */
public DiversionElement selectDiversion(LocalPt pt, boolean addSelection, boolean editing) {
	if (!addSelection) 
		_selectionVector.removeAllElements();
		
	if ( (_sysmap == null) || (pt == null) )
		return null;
	
	
	DiversionElement obj;
	// The tolerance is 5 pixels at the click.
	if ((obj = findDiversion(_mapPanel.scale().lp2wp(pt),_mapPanel.scale().x2e(pt.x+5)-_mapPanel.scale().x2e(pt.x)))!=null) {
		Selection select = new Selection(this, obj, editing);
		if (!_selectionVector.contains(select)) {
			_selectionVector.addElement(select);
		}
		if (addSelection) {
			Graphics g = _mapPanel.viewport().getGraphics();
			drawSelectedDiversion(g, _mapPanel.scale(),  obj, false, editing);
			g.dispose();
		} else {
			_mapPanel.paintMap();		
		}
	} else {
		if (!addSelection){
			_mapPanel.paintMap();
		}
	}
	return obj;
}


/**
 * Draw a diversion in Selection selected mode
 *
 * @param			g  graphics object
 * @param			scale  Map scale
 * @param			divElem  the diversion
 */
public void drawSelectedDiversion(Graphics g, MapScale scale,  
		DiversionElement divElem, boolean xor, boolean edit) {

	if (divElem==null) return;
	WorldLine wLine = divElem.getLine();
	ResNode upstreamNode = divElem.getUpstreamNode();
	ResNode downstreamNode = divElem.getDownstreamNode();
	if(upstreamNode == null) return;
	if (wLine != null) {

		double width = _diversionData.diversionWidth/1.5;
		// End points are set to the node locations before the outline is computed, so the line
		// ends at the nodes.
		if (upstreamNode!=null)
			wLine.getFirstPt().init(upstreamNode.getLocation());
		if (downstreamNode!=null)
			wLine.getLastPt().init(downstreamNode.getLocation());

		int nPts = 0;
		int x2[]= new int[wLine.pts.size()<<1];
		int y2[]= new int[wLine.pts.size()<<1];
		nPts = wLine.getLocalRegionArrays(scale,x2,y2,width);
		if (xor)
			g.setXORMode(new Color(255,255,255));
		else
			g.setColor(divElem.getLineColor());
		if (nPts> 0) {
			g.setColor(Color.yellow);
			g.fillPolygon(x2,y2,nPts);
			g.setColor(Color.yellow);
			g.drawPolygon(x2,y2,nPts);
			if (_diversionData.drawName) {
				Font f = g.getFont();
				drawConformingString(
					g, scale, divElem.getLine(),
					divElem.getName(), 0.5, (int)width,
					_diversionData.nameFont,
					_diversionData.fillColor,
					1,
					_glyphLevel+0.35f);
			}
		}
		// Draw the midpt handles
		int xpoly[] = new int[4];
		int ypoly[] = new int[4];
		int np = 4;
		int size;
		if (edit) {
			g.setColor(Color.black);
			size = (int)(_diversionData.diversionWidth/1.5);
			for (int i=0;i<wLine.pts.size();i++) {
				WorldPt pt = (WorldPt)wLine.pts.elementAt(i);
				LocalPt lpt = _mapPanel.scale().wp2lp(pt);
				xpoly[0] = lpt.x-size;
				ypoly[0] = lpt.y;
				xpoly[1] = lpt.x;
				ypoly[1] = lpt.y+size;
				xpoly[2] = lpt.x+size;
				ypoly[2] = lpt.y;
				xpoly[3] = lpt.x;
				ypoly[3] = lpt.y-size;
				g.fillPolygon(xpoly,ypoly,np);
			}
		}
	}
	// draw the end arrow, colored by whether the downstream end is connected
	if (wLine != null) {
		WorldPt v = new WorldPt();
		WorldPt n = new WorldPt();
		wLine.getSlopeAtCoord(1.0,v,n);
		WorldPt wLastPt1 = wLine.getLastPt();

		// The arrow colour depends on whether the downstream end is connected.
		drawEndArrow(g,scale,wLastPt1,n, true, downstreamNode!=null);
	}

	if(xor)
		g.setPaintMode();
}

/**
 * Draw a diversion
 *
 * @param			g  graphics object
 * @param			scale  Map scale
 * @param			divElem  the diversion
 */
public void drawDiversion(Graphics g, MapScale scale,  
		DiversionElement divElem) {
	
	// divElem must not be null.
	ResNode upstreamNode = divElem.getUpstreamNode();
	ResNode downstreamNode = divElem.getDownstreamNode();

	WorldLine wLine = divElem.getLine();
	if(wLine == null)
	{
		System.out.println("drawDiversion: no world line for diversion "+divElem.getName());
		return;
	}
	if((wLine.getFirstPt() == null) || (wLine.getLastPt() == null))
	{
		System.out.println("drawDiversion: invalid world line for diversion "+divElem.getName());
		return;
	}
	double width = _diversionData.diversionWidth/1.5;
	if (upstreamNode!=null)
		wLine.getFirstPt().init(upstreamNode.getLocation());
	if (downstreamNode!=null)
		wLine.getLastPt().init(downstreamNode.getLocation());

	int nPts = 0;
	int x2[]= new int[wLine.pts.size()<<1];
	int y2[]= new int[wLine.pts.size()<<1];
	if ((nPts = wLine.getLocalRegionArrays(scale,x2,y2,width))> 0) {
		g.setPaintMode();
		g.setColor(_diversionData.fillColor);
		g.fillPolygon(x2,y2,nPts);
		if (_diversionData.drawName) {
			Font f = g.getFont();
			drawConformingString(
				g, scale, divElem.getLine(),
				divElem.getName(), 0.5, (int)width,
				_diversionData.nameFont,
				_diversionData.fillColor,
				1,
				_glyphLevel+0.35f);
		}
	}

	if (upstreamNode!=null) upstreamNode.getLocation();
	
	WorldPt v = new WorldPt();
	WorldPt n = new WorldPt();
	wLine.getSlopeAtCoord(1.0,v,n);

	if(downstreamNode != null)
		g.setColor(_diversionData.conColor);
	else
	{
		g.setColor(_diversionData.disConColor);
	}
	drawEndArrow(g,scale,wLine.getLastPt(),n, false, downstreamNode!=null);
	
}

/**
 * Creates and returns an internal reach inflow node on the divertElement
 *
 * @param			sp  local point of mouse click
 * @param			node  existing diversion node, may be null
 * @return the newly created reach inflow node
 */
 
public ResNode createDiversionNode(LocalPt sp, ResNode node) {	
	StreamElement stream=null;
	WorldPt wp = null;
	// sp must not be null. A node is made only for a click within half a junction width of a
	// junction that has a downstream node. It copies that node's position and stream, and is added
	// with 0 when node is null, with 1 otherwise. Any other click gives null.
	wp = _mapPanel.scale().lp2wp(sp);
	StreamAlignmentGlyph sag=null;
	if ((sag = getStreamAlignmentGlyph())==null) return null;
	if ((stream = sag.findReach(sp, null))==null)
		return null;
	double streamCoord = Double.NEGATIVE_INFINITY;
	streamCoord=stream.getLine().getCoordAtLocation(wp);
	if (streamCoord==Double.NEGATIVE_INFINITY) return null;
	double searchDistance =
			_mapPanel.scale().x2e((int)(sp.x+_junctionData.junctionWidth/2))-
			_mapPanel.scale().x2e(sp.x);
	JunctionElement junction;
	ResNode newNode = null;
	if ((junction = _sysmap.findJunction(wp,searchDistance))!=null) {
		ResNode nodeFound;
		if ((nodeFound=junction.getDownstreamNode())!=null) {
			newNode  = _sysmap.createNode(wp);
			newNode.setLocation(nodeFound.getLocation());			// set the location to the junction node's location
			newNode.setStreamStation(nodeFound.getStreamStation());
			newNode.setStream(nodeFound.getStream());
			newNode.setStreamIndex(nodeFound.getStreamIndex());
			newNode.setStreamCoord(nodeFound.getStreamCoord());
			if(node == null)
				junction.addNode(newNode, 0);
			else
				junction.addNode(newNode, 1);
		} else {
			wp = junction.getReferencePt();
			streamCoord=stream.getLine().getCoordAtLocation(wp);
		}
	}
	return newNode;
}

/**
 * Creates and returns an internal reach Outlet node on the divertElement
 *
 * @param			sp  local point of mouse click
 * @param			newNode  existing diversion node, may be null
 * @return the newly created reach Outlet node
 */
 
public ResNode createDivOutletNode(LocalPt sp, ResNode newNode) {	
	StreamElement stream=null;
	WorldPt wp = null;
	// With newNode null, the click must be inside a reservoir. The node is made at the click
	// point, not snapped to the line, and added to the reservoir with 0. With newNode given, the
	// click must hit a junction that has a downstream node, and a copy of that node is added with
	// 1. A junction without one gives null.
	wp = _mapPanel.scale().lp2wp(sp);
	ReservoirElement reservoir = null;
	StreamAlignmentGlyph sag=null;
	if ((sag = getStreamAlignmentGlyph())==null) return null;
	if ((stream = sag.findReach(sp, null))==null)
		return null;
	double streamCoord = Double.NEGATIVE_INFINITY;
	streamCoord=stream.getLine().getCoordAtLocation(wp);
	if (streamCoord==Double.NEGATIVE_INFINITY) return null;
	double searchDistance =
			_mapPanel.scale().x2e((int)(sp.x+_junctionData.junctionWidth/2))-
			_mapPanel.scale().x2e(sp.x);
	if (newNode == null) {
		reservoir = findReservoir(wp);
	} else {
		JunctionElement junction;
		if ((junction = _sysmap.findJunction(wp,searchDistance))!=null) {
			ResNode nodeFound;
			if ((nodeFound=junction.getDownstreamNode())!=null) {
				newNode  = _sysmap.createNode(wp);
				newNode.setLocation(nodeFound.getLocation());			// set the location to the junction node's location
				newNode.setStreamStation(nodeFound.getStreamStation());
				newNode.setStream(nodeFound.getStream());
				newNode.setStreamIndex(nodeFound.getStreamIndex());
				newNode.setStreamCoord(nodeFound.getStreamCoord());
				junction.addNode(newNode, 1);
				return newNode;
			} else {
				wp = junction.getReferencePt();
				streamCoord=stream.getLine().getCoordAtLocation(wp);
			}
		}
	}
	if (reservoir!=null) {
		newNode = _sysmap.createNode(wp);
		newNode.setStreamIndex(stream.getIndex());
		newNode.setStreamCoord(streamCoord);
		newNode.setStreamStation(stream.getStationByCoord(streamCoord));
		reservoir.addNode(newNode, 0);
		return newNode;
	}
	return null;
}

/**
 * return the ModelDrawingAttributeSet which controls
 * the visibility and drawing appearance of the element
 * set.
 */
@Override
public ModelDrawingAttributeSet getAttributeSet() {
	return _rssDas;
}



@Override
public String getToolTipText(WorldPt wp, MouseEvent e) {
	NamedType object;
	if (_sysmap == null || wp==null) return null;
	
	// Uses the same priority as findObject, so the tip names whatever a click would pick.
	if ((object = findObject(wp))!=null) {
		if (object instanceof ReservoirElement) {
			return "Reservoir: "+object.getName();
		} else if (object instanceof ReachElement) {
			return "<html>Reach: "+
						object.getName() + "<br>Status: " +
						(((Element)object).isActive()? 
							" Active" : " <font=+0 color=red>Inactive</font>" )+
					"</html>";
		} else if (object instanceof JunctionElement) {
			return "Junction: "+object.getName();
		} else if( object instanceof DiversionElement) {
			return "Diversion: " + object.getName();
		}
	}
	return null;
}


public void setParentGlyph(MapGlyph glyph) {
	_parentGlyph = glyph;
}

/**
 * Junctions found or created for a new reach, and whether each
 * end's node and junction must be deleted if the reach is not made.
 */
/**
 * The junctions found or made at the two ends of a new element, and whether each was made (so it
 * is deleted again when the element can't be made). Not named NewJunctionContainer: the file
 * ResNetworkGlyph$NewJunctionContainer.java holds a class of that binary name.
 */
class NewJunctions {
JunctionElement upstreamJunction;
boolean deleteUpstream;
JunctionElement downstreamJunction;
boolean deleteDownstream;
}

}
