/*
 * Draws mass injection sites on the map at the points their reach name and station give along the
 * stream alignment, each as an icon rotated to match the centerline slope there. It also handles
 * hit-testing, selection highlights, popup menus and the creation of new sites. draw() looks up
 * the StreamAlignmentGlyph on the map panel and caches it in _alignGlyph. The site lookups in
 * getReferencePoint, findSite and drawSelectedSite then use that cached glyph without checking it,
 * so draw must have found one first. The current client mode supplies the set manager _setMgr. It
 * decides whether a site is drawn normally, grayed or skipped, and which set a newly created site
 * joins. Selections live in _selectionList and are painted as highlights after all sites.
 */
package hec.rss.wq.map;

import hec.appInterface.AppDaddy;
import hec.appInterface.ApplicationFrame;
import hec.clientapp.client.ClientApp;
import hec.clientapp.model.StreamAlignment;
import hec.gui.NameDialog;
import hec.map.LayerSelectionFactory;
import hec.map.LocalPt;
import hec.map.MapGlyph;
import hec.map.MapLabelItem;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.appInterface.MapApplicationModule;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;
import hec.model.StreamJunction;
import hec.model.StreamNode;
import hec.rss.client.RssSystemGlyph;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.wq.client.WaterQualityDPData;
import hec.rss.wq.client.massinjection.FindSitesForGeometry;
import hec.rss.wq.client.massinjection.MassInjectionDrawPropData;
import hec.rss.wq.client.massinjection.MassInjectionMapGlyphSelection;
import hec.rss.wq.client.massinjection.PlaceMassInjectionSiteDialog;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.massinjection.MassInjectionManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqenginecore.massinjection.MassInjectionSiteData;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import rma.swing.text.DssPathnamePartDocument;

/**
 *
 * MassInjectionManagerGlyph.java
 *
 * Map Glyph for displaying a MassInjectionManager
 *
 **/
public class MassInjectionManagerGlyph extends MapGlyph
{
    /**
     * Model whose site list is drawn and searched; it is also handed to the base class, whose
     * getMap is what getMassInjectionManager returns.
     */
    private MassInjectionManager _siteMap;
    /**
     * Icon shape used both for drawing and for hit-testing; replaced on every draw, so hit bounds
     * after the first paint come from the larger icon.
     */
    private MassInjectionIcon _miIcon;
    /**
     * Cached by findStreamGlyph; reach lookups elsewhere dereference it directly.
     */
    private StreamAlignmentGlyph _alignGlyph;
    /**
     * Cached only by findSysGlyph, which createMassInjectionSite calls before searching for
     * junction elements.
     */
    private RssSystemGlyph _sysGlyph;
    /**
     * Current selection; contains relies on Selection equality to avoid adding the same site
     * twice.
     */
    private List<Selection> _selectionList = new ArrayList<Selection>();
    /**
     * Active set manager taken from the client mode; when it or its set is null, no set filtering
     * applies.
     */
    private MassInjectionSetManager _setMgr;

    static{
	// Runs once at class load so the layer selection factory can map this glyph class to its
	// selection class.
	LayerSelectionFactory.addMapping(MassInjectionManagerGlyph.class.getName(), MassInjectionMapGlyphSelection.class.getName());
    }
    /**
     * Constructor
     *
     * @param mapPanel
     *            the map panel this glyph resides on
     * @param siteMap
     *            The wq site map for this glyph
     */
    public MassInjectionManagerGlyph(MapPanel mapPanel, MassInjectionManager siteMap)
    {
	super(mapPanel, siteMap);
	_siteMap = siteMap;

	// Starting icon size, in effect until the first draw swaps in the size-20 icon.
	_miIcon = new MassInjectionIcon(14);
    }

    /**
     * get the icon for drawing on the map
     */
    public Path2D getIcon()
    {
	return _miIcon;
    }

    /**
     * draw the map layer
     *
     * @param g
     *            the graphics device
     * @param scale
     *            the mapscale
     */
    public void draw(Graphics g, MapScale scale)
    {
	// Without a model or a stream alignment glyph on the panel there is nowhere to place sites, so
	// nothing is drawn.
	if (_siteMap == null)
	    return;
	if (!findStreamGlyph())
	    return;
	_miIcon = new MassInjectionIcon(20);
	
	// Becomes the draw flag for drawSite: true in water quality mode and any other mode, false
	// only in simulation mode. In any other mode _setMgr keeps whatever was last set.
	boolean wqtype = true;
	hec.clientapp.client.ClientMode cmode = ClientApp.frame().getCurrentMode();
	if(cmode instanceof hec.rss.wq.client.WaterQualityMode)
	{
	    hec.rss.wq.client.WaterQualityMode mode = (hec.rss.wq.client.WaterQualityMode)cmode;
	    setSelectedMassInjectionSetManager(mode.getMassInjectionSetManager());
	}
	else if(cmode instanceof hec.rss.client.RSimSimulationMode)
	{

	    hec.rss.client.RSimSimulationMode mode = (hec.rss.client.RSimSimulationMode)cmode;
	    setSelectedMassInjectionSetManager(mode.getMassInjectionSetManager());
	    wqtype = false;
	}

	// draw in the background
	List set = _siteMap.getMassInjectionSites();
	
	// _paintOk lets the base class stop painting partway through the list.
	for (int i = 0; _paintOk && i < set.size(); i++)
	{
	    WQMassInjectionSite site = (WQMassInjectionSite) set.get(i);
	    if (site == null)
		continue;
	    drawSite(g, scale, site, wqtype);
	}


	// Highlights are painted after every site so they sit on top; selections holding anything
	// other than a site are skipped.
	for (int i = 0; _paintOk && i < _selectionList.size(); i++)
	{
	    MapGlyph.Selection sel = _selectionList.get(i);
	    if (sel.object == null || !(sel.object instanceof WQMassInjectionSite))
		continue;
	    drawSelectedSite(g, scale, (WQMassInjectionSite) sel.object, false, sel.editing);
	}
    }

    /**
     * Shows the selected set manager's name in place of the base description whenever a set
     * manager is present.
     */
    public String getDescription(){
	String descr = super.getDescription();
	JsonManager mgr = getSelectedMassInjectionSetManager();
	if(mgr != null){
	    descr = mgr.getName();
	}
	return descr;
    }
    /**
     * Draw a site.
     *
     * @param g
     *            the graphics device
     * @param scale
     *            the map scale
     * @param site
     *            the site object
     * @param draw
     *            true to draw sites outside the selected set in light gray
     *            instead of skipping them
     */

    private void drawSite(Graphics g, MapScale scale, WQMassInjectionSite site, boolean draw)
    {
	if (site == null)
	    return;
	// A site whose reach is unknown or whose station gives no valid point cannot be placed, so it
	// is skipped.
	StreamElement streamGlyph = _alignGlyph.findReach(site.getStreamName());
	if(streamGlyph == null)
	    return;
	
	WorldPt refWp = streamGlyph.getLocationByStation(site.getStreamStation());
	if (refWp == null || !refWp.isValid())
	    return;

	// Draw properties are keyed by the nearest map scale; without them the icon is black, the name
	// is drawn, and the panel font is used.
	int scaleNum = WaterQualityDPData.getNearestScale();
	int cX = scale.e2x(refWp.e);
	int cY = scale.n2y(refWp.n);

	MassInjectionDrawPropData dp = MassInjectionDrawPropData.getInstance(scaleNum);
	Color color = Color.BLACK;
	if (dp != null)
	{
	    color = dp.getColor();
	}
	// With a set present, only its members keep the scale color. Without a set, the flag decides:
	// when true every site is drawn normally. When false, as in simulation mode with no set, every
	// site is skipped. Non-members are grayed when the flag is true and skipped when it is false.
	if(!siteInSelectedSet(site, draw)){
	    if(draw){
		color = Color.LIGHT_GRAY;
	    }
	    else{
		return;
	    }
	    
	}
	
	//find angle of centerline at location of site
	StreamElement alignedrf = streamGlyph.getAlignment().findReach(refWp, 5.0);
	// The alignment reach within 5.0 of the site point supplies the local line geometry; without
	// one the icon's angle can't be found.
	if(alignedrf == null){
	    return;
	}
	double coord = alignedrf.getCoordByStation(site.getStreamStation());
	WorldPt slopePt = new WorldPt();
	WorldPt convPt = new WorldPt();
	double angle = 0;

	// getSlopeAtCoord fills slopePt with the line direction at the site's coordinate; if it fails
	// the site is not drawn.
	boolean slope = alignedrf.getLine().getSlopeAtCoord(coord, convPt, slopePt);
	if(!slope){
	    return;
	}
	//if northpart is 0 link is along roughly north south so rotate 90 deg
	if(slopePt.e == 0){
	    // A zero east component means the division below would be by zero, so a vertical reach
	    // gets a quarter turn directly.
	    angle = Math.PI/2;
	} else {
	    // atan of n/e gives an angle in (-π/2, π/2), so a reach and its reverse draw the same way;
	    // for example e=1, n=1 gives π/4.
	    angle = Math.atan(slopePt.n/slopePt.e);
	}

	g.setColor(color);
	// The bounds give the offset below. The canvas moves to the site point and shifts by
	// (-sin·maxX, -cos·maxY), then rotates by -angle because screen y grows downward. At angle 0
	// the shift is (0, -maxY), which lifts the icon above the point. The saved transform is
	// restored afterwards so later drawing is unaffected.
	Rectangle2D iconBounds = _miIcon.getBounds2D();

	//dirty but I only know this works with a rotation about a single point
	AffineTransform origAT = ((Graphics2D)g).getTransform();

	//rotate and translate about reference point
	AffineTransform at = new AffineTransform(origAT);
	((Graphics2D)g).setTransform(at);
	((Graphics2D)g).translate(cX, cY);
	((Graphics2D)g).translate(-Math.sin(angle) * iconBounds.getMaxX(), -Math.cos(angle) * iconBounds.getMaxY());

	((Graphics2D)g).rotate(-angle);
	((Graphics2D)g).fill(_miIcon);
	((Graphics2D)g).setTransform(origAT);


	// With no draw properties the name is drawn by default.
	boolean drawName = (dp != null) ? dp.getDrawName() : true;
	Font nameFont = (dp != null) ? dp.getNameFont() : _mapPanel.getFont();
	// draw the name
	if (drawName)
	{

	    // The label is queued on the viewport slightly offset from the site point, at a level just
	    // above this glyph, rather than drawn here.
	    MapLabelItem item = new MapLabelItem(site.getName(), cX, cY, 6, 7,
		    _glyphLevel + .3f, nameFont, Color.BLACK, null, g);
	    _mapPanel.viewport().addMapLabelItem(item);
	}
    }

    /**
     * True for set members when a set is active. With no set, the result is just the flag, so
     * callers passing false treat every site as outside the set.
     */
    private boolean siteInSelectedSet(WQMassInjectionSite site, boolean hideUnselectedSites){
	if(_setMgr != null && _setMgr.getSet() != null){
	    return _setMgr.getSet().hasMassInjectionSite(site.getId());
	}
	else if(hideUnselectedSites){
	    return true;
	}
	return false;
    }
    /**
     * Implement highlight slot which comprises creating a rubber band handles
     * etc.
     */
    public void drawSelectedSite(Graphics g, MapScale scale, WQMassInjectionSite site, boolean xor, boolean editing)
    {
	// Draws a highlight: the icon is filled yellow and outlined, with optional corner handles.
	// Placement and rotation follow drawSite, but unlike drawSite this method never skips a site
	// for being outside the set.
	if (site == null)
	    return;
	// Null when the site's reach name is not found on the alignment glyph.
	WorldPt refWp = getReferencePoint(site);
	if (refWp == null || !refWp.isValid())
	    return;

	//need to do the rotation


	int left = _miIcon.getBounds().width / 2;
	// Half the icon's integer width and height, used to place the handles in the rotated frame.
	int bottom = _miIcon.getBounds().height / 2;

	int cX = scale.e2x(refWp.e);
	int cY = scale.n2y(refWp.n);
	Color color = Color.BLACK;

	// The outline is gray for sites counted in the set (or for every site when no set is active)
	// and black otherwise.
	if(siteInSelectedSet(site, true)){
	    color = Color.GRAY;
	}

	//find angle of centerline at location of site
	StreamElement streamGlyph = _alignGlyph.findReach(site.getStreamName());
	if(streamGlyph == null){
	    return;
	}
	StreamElement alignedrf = streamGlyph.getAlignment().findReach(refWp, 5.0);
	if(alignedrf == null){
	    return;
	}
	double coord = alignedrf.getCoordByStation(site.getStreamStation());
	WorldPt slopePt = new WorldPt();
	WorldPt convPt = new WorldPt();
	double angle = 0;

	boolean slope = alignedrf.getLine().getSlopeAtCoord(coord, convPt, slopePt);
	if(!slope){
	    return;
	}
	//if northpart is 0 link is along roughly north south so rotate 90 deg
	if(slopePt.e == 0){
	    angle = Math.PI/2;
	} else {
	    angle = Math.atan(slopePt.n/slopePt.e);
	}

	// The fill is yellow and the outline, drawn next, uses the color picked above.
	g.setColor(Color.YELLOW);
	Rectangle2D iconBounds = _miIcon.getBounds2D();

	//dirty but I only know this works with a rotation about a single point
	AffineTransform origAT = ((Graphics2D)g).getTransform();

	//rotate and translate about reference point
	AffineTransform at = new AffineTransform(origAT);
	((Graphics2D)g).setTransform(at);
	((Graphics2D)g).translate(cX, cY);
	((Graphics2D)g).translate(-Math.sin(angle) * iconBounds.getMaxX(), -Math.cos(angle) * iconBounds.getMaxY());

	((Graphics2D)g).rotate(-angle);
	((Graphics2D)g).fill(_miIcon);
	g.setColor(color);
	((Graphics2D)g).draw(_miIcon);

	// XOR mode, when requested, only affects drawing after this point, that is the handles; paint
	// mode is restored at the end.
	if (xor)
	    g.setXORMode(XOR_COLOR);
	if (editing)
	{
	    // draw the resize handles
	    g.setColor(Color.black);
	    // Four 5×5 squares just outside the corners of the half-size box. With left=10 and
	    // bottom=10 they sit at (-15,-15), (-15,10), (10,-15) and (10,10) in the rotated frame.
	    g.fillRect(-left - 5, -bottom - 5, 5, 5);
	    g.fillRect(-left - 5, bottom, 5, 5);
	    g.fillRect(left, -bottom - 5, 5, 5);
	    g.fillRect(left, bottom, 5, 5);
	}
	((Graphics2D)g).setTransform(origAT);


	int scaleNum = WaterQualityDPData.getNearestScale();
	Font nameFont = _mapPanel.getFont();

	MassInjectionDrawPropData dp = MassInjectionDrawPropData.getInstance(scaleNum);
	if (dp != null)
	{
	    nameFont = dp.getNameFont();
	}

	// draw the name
	MapLabelItem item = new MapLabelItem(site.getName(), cX, cY, 6, 7,
		_glyphLevel + .3f, _mapPanel.getFont(), Color.BLACK, null, g);
	// Label is queued the same way as in drawSite, at the unrotated site point.
	_mapPanel.viewport().addMapLabelItem(item);

	if (xor)
	    g.setPaintMode();
    }

    /**
     * Looks up and caches the system glyph on the panel; returns whether one exists.
     */
    boolean findSysGlyph()
    {
	_sysGlyph = (RssSystemGlyph) _mapPanel.findGlyphOfClass(RssSystemGlyph.class.getName());
	if (_sysGlyph == null)
	    return false;
	return true;
    }

    /**
     * Re-run on every draw, so the cache follows the glyph currently on the panel and drawing
     * stops if it is removed.
     */
    boolean findStreamGlyph()
    {
	_alignGlyph = (StreamAlignmentGlyph) _mapPanel.findGlyphOfClass(StreamAlignmentGlyph.class.getName());
	if (_alignGlyph == null)
	    return false;
	return true;
    }

    /**
     * Derives the site's world position from its reach name and station; returns null when the
     * reach is not found.
     */
    public WorldPt getReferencePoint(WQMassInjectionSite site)
    {
	StreamElement streamGlyph = _alignGlyph.findReach(site.getStreamName());
	if(streamGlyph != null){
	    return (streamGlyph.getLocationByStation(site.getStreamStation()));
	}
	return null;
    }

    /**
     * Move a mass injection site
     *
     * @param site
     *            the mass injection site
     * @param pt
     *            the location
     * @param streamGlyph
     *            the reach
     * @param streamCoord
     *            the stream coordinate
     * @param streamStation
     *            the new stream station
     */
    public WQMassInjectionSite moveSite(WQMassInjectionSite site, WorldPt pt, StreamElement streamGlyph,
	    double streamCoord, double streamStation)
    {
	// Only the reach name and new station are stored on the site; its drawn position is always
	// derived from them. The same site object is returned.
	if (_siteMap == null || site == null)
	    return site;

	LocalPt lpt = _mapPanel.scale().wp2lp(pt);
	Point2D p1 = new Point2D.Double(_mapPanel.scale().x2e(lpt.x + 8), lpt.y);
	Point2D p2 = new Point2D.Double(_mapPanel.scale().x2e(lpt.x), lpt.y);

	
	site.setStreamStation(streamGlyph.getName(),streamStation);
	return site;
    }

    /**
     * Create a new site
     *
     * @param po
     *            The point where the site icon will be placed
     */
    public WQMassInjectionSite createMassInjectionSite(LocalPt po, StreamElement streamGlyph)
    {
	// Asks for a name, adds the site to the model, places it on a reach or junction, then adds it
	// to the active set if its location matches the set's geometry. Returns null without a model
	// or when the dialog is canceled.
	if (_siteMap == null)
	    return null;
	// Refreshes _sysGlyph so junction elements can be searched below.
	findSysGlyph();
	WorldPt refWp = _mapPanel.scale(this).lp2wp(po);
	StreamJunction foundJct = _alignGlyph.findStreamJunction(streamGlyph, po);
	JunctionElement jctElem = null;
	if (_sysGlyph != null)
	{
	    LocalPt pt = _mapPanel.scale().wp2lp(refWp);
	    // Tolerance is the world width of 3 pixels here; if one pixel spans 2 world units, the
	    // tolerance is 6.
	    double screenTol = _mapPanel.scale().x2e(pt.x + 3) - _mapPanel.scale().x2e(pt.x);
	    jctElem = _sysGlyph.findJunction(refWp, screenTol);
	}
	NameDialog dlg = null;
	// A plain name dialog is enough when no junction is near the click; otherwise the placement
	// dialog lets the user choose the reach or a junction.
	if (foundJct == null && jctElem == null)
	    dlg = new NameDialog(ClientApp.frame(), true);
	else
	{
	    // When the stream junction and the junction element sit at the same reference point, only
	    // the stream junction is offered.
	    dlg = new PlaceMassInjectionSiteDialog(ClientApp.frame(), true, streamGlyph);
	    // we don't need double setting jct items.
	    if (foundJct != null && jctElem != null
		    && foundJct.getLocation().equals(((Element) jctElem).getReferencePt()))
		jctElem = null;
	    ((PlaceMassInjectionSiteDialog) dlg).setJunctions(foundJct, jctElem);
	}
	dlg.setNameFieldDocument(new DssPathnamePartDocument());
	dlg.setName("");
	dlg.setDescription("");
	dlg.setTitle("Name New Mass Injection Site");
	dlg.setExistingNames(_siteMap.getMassInjectionSiteNames());
	dlg.setVisible(true);
	// Canceling leaves the model unchanged.
	if (dlg.isCanceled())
	    return null;

	String siteName = dlg.getName();
	String desc = dlg.getDescription();

	// The site joins the model before its location is set, so every branch below fills in reach
	// and station.
	WQMassInjectionSite site = _siteMap.addMassInjectionSite(siteName, desc);
	if (dlg instanceof PlaceMassInjectionSiteDialog)
	{
	    PlaceMassInjectionSiteDialog locDialog = (PlaceMassInjectionSiteDialog) dlg;
	    Object locObj = locDialog.getSelectedObject();
	    // At a stream junction the site goes on the node with the largest stream coordinate; with
	    // coordinates 100, 250 and 180 the node at 250 wins. The node vector must hold at least
	    // one node.
	    if (locObj != null && locObj == foundJct){
		Vector items = foundJct.getNodeVector();
		StreamNode sn = (StreamNode)items.get(0);
		for (int i = 1; i < items.size(); i++)
		{
		    StreamNode n2 = (StreamNode) items.get(i);
		    if (n2.getStreamCoord() > sn.getStreamCoord())
			sn = n2;
		}
		StreamElement stream = sn.getStream();
		site.setStreamStation(sn.getStation());
		site.setStreamName(stream.getName());
		site.setAtJunction(true);
	    }else if (locObj instanceof StreamElement){
		StreamElement stream = (StreamElement)locObj;
		site.setStreamStation(stream.getStationByLocation(refWp));
		site.setStreamName(stream.getName());
	    }else if (locObj != null && locObj == jctElem)
	    {
		double station = jctElem.getStreamStation();
		StreamElement stream = jctElem.getStream();
		site.setStreamStation(station);
		site.setStreamName(stream.getName());
		site.setAtJunction(true);
	    }
	    else
		site.setStreamStation(streamGlyph.getName(), streamGlyph.getStationByLocation(refWp));
	}
	else
	    site.setStreamStation(streamGlyph.getName(), streamGlyph.getStationByLocation(refWp));


	// With an active set, the site is added to it only if FindSitesForGeometry matches it to the
	// set's geometry. The matched subdomain or subdomain junction reference is then stored in the
	// site data.
	if (_setMgr != null && _setMgr.getSet() != null)
	{
	    //do find sites
	    FindSitesForGeometry task = new FindSitesForGeometry();
	    
	    List<WQMassInjectionSite> siteList = new ArrayList<WQMassInjectionSite>();
	    siteList.add(site);
	    
	    // A one-element list, so at most this site comes back.
	    List<WQMassInjectionSite> results = task.findSites(_setMgr.getGeometry(), siteList, (StreamAlignment)_alignGlyph.getMap());
	    if(results.size() > 0){
		Object locObj = task.getMatchFor(results.get(0));
		_setMgr.getSet().addMassInjectionSite(results.get(0));
	    
		MassInjectionSiteData sd = null;
		if(locObj != null)
		    sd = _setMgr.getSet().getMassInjectionSiteData(results.get(0));
		if(sd != null){
		    if(locObj instanceof SubDomain){
			sd.setSubDomainRef(((SubDomain) locObj).getRef());
		    }
		    else if(locObj instanceof SubDomainJunction){
			sd.setSubDomainJunctionRef(((SubDomainJunction) locObj).getRef());
		    }
		}
	    }
	}



	return site;
    }

    /**
     * Get the MassInjectionManager for this glyph
     *
     * @return wq site map
     */
    public MassInjectionManager getMassInjectionManager()
    {
	// Same object as the model passed to the constructor, obtained through the base class.
	return (MassInjectionManager) getMap();
    }

    /**
     * Popup menu for a site
     */
    public boolean sitePopupMenu(LocalPt pt)
    {
	// Selects the site within 5 pixels of the point as the sole selection, highlights it and opens
	// the module's popup for it. Returns false when no site is there.
	if (_siteMap == null || pt == null)
	    return false;
	// Tolerance is the world width of 5 pixels at the clicked point.
	double screenTol = _mapPanel.scale().x2e(pt.x + 5) - _mapPanel.scale().x2e(pt.x);
	WQMassInjectionSite site = findSite(_mapPanel.scale().lp2wp(pt), screenTol);
	if (site == null)
	    return false;


	_selectionList.clear();
	Selection selection = new Selection(this, site, false);
	_selectionList.add(selection);
	// The highlight is drawn on both the screen and the buffered graphics so it shows at once and
	// is kept in the buffer.
	Graphics g = _mapPanel.viewport().getGraphics();
	drawSelectedSite(g, _mapPanel.scale(), site, false, false);
	g = _mapPanel.viewport().getBufferedGraphics();
	drawSelectedSite(g, _mapPanel.scale(), site, false, false);

	ApplicationFrame app = AppDaddy.getFrame();
	// The current module must be a MapApplicationModule, or the cast throws.
	MapApplicationModule appModule = (MapApplicationModule) app.getCurrentModule();
	appModule.objectPopupMenu(site, pt);
	return true;
    }

    /**
     * Popup menu for a site object
     */
    public boolean objectPopupMenu(LocalPt pt, int modifiers)
    {
	// An existing multi-selection is kept when the clicked site already belongs to it; otherwise
	// the selection is replaced by this site alone.
	WQMassInjectionSite site = findSite(pt);
	if (site == null)
	    return false;
	MapGlyph.Selection selection = new Selection(this, site, false);
	if (!_selectionList.contains(selection))
	{
	    clearSelection();
	    _selectionList.add(selection);
	}

	Graphics g = _mapPanel.viewport().getGraphics();
	drawSelectedSite(g, _mapPanel.scale(), site, false, false);
	g = _mapPanel.viewport().getBufferedGraphics();
	drawSelectedSite(g, _mapPanel.scale(), site, false, false);

	ApplicationFrame app = AppDaddy.getFrame();
	MapApplicationModule appModule = (MapApplicationModule) app.getCurrentModule();
	// One selected site opens the single-object menu; several pass the whole selection list.
	if (_selectionList.size() == 1)
	{
	    return appModule.objectPopupMenu(site, pt);
	}
	else
	{
	    List<Selection> appList = _selectionList;
	    return appModule.objectPopupMenu(appList, pt);
	}
    }

    /**
     * Clear any existing selection
     */
    public void clearSelection()
    {
	// Redraws each selected site in its normal look, then clears the list and repaints the map if
	// there was anything to clear.
	int count = _selectionList.size();
	boolean repaint = count > 0;
	if (count > 0)
	{
	    Graphics g = _mapPanel.viewport().getGraphics();
	    for (int i = 0; i < count; i++)
	    {
		Selection sel = _selectionList.get(i);
		WQMassInjectionSite site = (WQMassInjectionSite) sel.object;
		drawSite(g, _mapPanel.scale(), site, true);
	    }
	}
	_selectionList.clear();
	if (repaint)
	    _mapPanel.paintMap();
    }

    /**
     * Select a WQ site
     *
     * @param pt
     *            the tolerance point
     * @param incremental
     *            true to build locator list incrementally
     * @param editing
     *            true to select the site for editing
     */
    public WQMassInjectionSite selectSite(LocalPt pt, boolean incremental, boolean editing)
    {
	// A non-incremental selection starts empty, even if no site ends up found.
	if (!incremental)
	    _selectionList.clear();
	if (_siteMap == null || pt == null)
	    return null;
	double screenTol = _mapPanel.scale().x2e(pt.x + 5) - _mapPanel.scale().x2e(pt.x);
	WQMassInjectionSite site = findSite(_mapPanel.scale().lp2wp(pt), screenTol);
	if (site == null)
	{
	    // The repaint erases the highlights that were just dropped.
	    if (!incremental)
		_mapPanel.paintMap();
	    return null;
	}
	Selection sel = new Selection(this, site, editing);

	if (!_selectionList.contains(sel))
	    _selectionList.add(sel);
	// Incremental selection draws only the new highlight directly; otherwise a full repaint shows
	// the new selection.
	if (incremental)
	{
	    Graphics g = _mapPanel.viewport().getGraphics();
	    drawSelectedSite(g, _mapPanel.scale(), site, false, editing);
	    // The graphics obtained from the viewport is released after use.
	    g.dispose();
	}
	else
	{
	    _mapPanel.paintMap();
	}
	return site;
    }

    /**
     * Find a site from a local point
     *
     * @param pt
     *            the local point
     * @return the found site or null if none
     */
    public WQMassInjectionSite findSite(LocalPt pt)
    {
	if (_siteMap == null || pt == null)
	    return null;

	WorldPt refWp = _mapPanel.scale().lp2wp(pt);
	return findSite(refWp);
    }

    /**
     * Find a site from a world point
     */
    private WQMassInjectionSite findSite(WorldPt pt)
    {
	if (_siteMap == null || pt == null)
	    return null;
	// Default tolerance is the world width of 5 pixels.
	double screenTol = _mapPanel.scale().x2e(5) - _mapPanel.scale().x2e(0);
	return findSite(pt, screenTol);
    }

    /**
     * Find a site from a world point
     */

    private WQMassInjectionSite findSite(WorldPt pt, double tol)
    {
	// Hit-testing happens in local pixels. Each placeable site's icon bounds are transformed just
	// as drawSite transforms the icon, and the first site whose box contains the point is
	// returned.
	WorldRect wr = new WorldRect(pt, tol);
	MapScale mscale = _mapPanel.scale(this);
	LocalPt testPt = mscale.wp2lp(pt);

	List set = _siteMap.getMassInjectionSites();
	Iterator it = set.iterator();
	while (it.hasNext())
	{
	    WQMassInjectionSite site = (WQMassInjectionSite) it.next();
	    if (site == null)
		continue;
	    StreamElement streamGlyph = _alignGlyph.findReach(site.getStreamName());
	    if(streamGlyph == null)
		continue;
	    
	    WorldPt refWp = streamGlyph.getLocationByStation(site.getStreamStation());
	    if (refWp == null || !refWp.isValid())
		continue;
	    LocalPt refPt = mscale.wp2lp(refWp);

	    //find angle of centerline at location of site
	    StreamElement alignedrf = streamGlyph.getAlignment().findReach(refWp, 5.0);
	    if(alignedrf == null){
		continue;
	    }
	    double coord = alignedrf.getCoordByStation(site.getStreamStation());
	    WorldPt slopePt = new WorldPt();
	    WorldPt convPt = new WorldPt();
	    double angle = 0;

	    boolean slope = alignedrf.getLine().getSlopeAtCoord(coord, convPt, slopePt);
	    // Unlike drawing, a failed slope lookup does not skip the site; it is tested as if the
	    // reach were vertical.
	    if(!slope){
		angle = Math.PI/2;
	    } else if(slopePt.e == 0){
		//if northpart is 0 link is along roughly north south so rotate 90 deg
		angle = Math.PI/2;
	    } else {
		angle = Math.atan(slopePt.n/slopePt.e);
	    }

	    Rectangle2D iconBounds = _miIcon.getBounds2D();

	    //dirty but I only know this works with a rotation about a single point
	    AffineTransform at = new AffineTransform();

	    //rotate and translate about reference point
	    at.translate(refPt.x, refPt.y);
	    at.translate(-Math.sin(angle) * iconBounds.getMaxX(), -Math.cos(angle) * iconBounds.getMaxY());
	    at.rotate(-angle);
	    // The hit area is the rotated bounding rectangle, so clicks in the icon's empty corners
	    // still count.
	    Shape mask = at.createTransformedShape(_miIcon.getBounds2D());
	    if(mask.contains(new Point2D.Double(testPt.x, testPt.y))){
		return site;
	    }
	}
	return null;
    }
    
    /**
     * Also overwritten on every draw while in water quality or simulation mode.
     */
    public void setSelectedMassInjectionSetManager(MassInjectionSetManager mgr){
	_setMgr = mgr;
    }
    public MassInjectionSetManager getSelectedMassInjectionSetManager(){
	return _setMgr;
    }

    // ToolTipText support
    public String getToolTipText(WorldPt pt, MouseEvent evt)
    {
	// Shows the name of the site under the cursor, using the 5-pixel default tolerance.
	if (_siteMap == null || pt == null)
	    return null;
	WQMassInjectionSite site = findSite(pt);
	if (site != null)
	    return site.getName();
	return null;
    }

    /**
     * Set the current selection to the given site
     */
    public void setSelection(WQMassInjectionSite site, boolean editing)
    {
	// Replaces any selection with this single site and repaints.
	Selection sel = new Selection(this, site, editing);
	_selectionList.clear();
	_selectionList.add(sel);
	_mapPanel.paintMap();
    }

}
