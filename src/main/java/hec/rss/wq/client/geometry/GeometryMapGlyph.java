/*
 * Draws a water quality geometry over its RSS network, colouring network elements by region, and
 * gives the map a right-click menu for editing the geometry's extent and regions. The constructor
 * finds the network and builds _systemGlyph; draw hands that glyph a WaterQualityDrawPropData for
 * the current regions, then draws the lazily built child glyphs. Clicks and area selections keep
 * _selectedElements in step with the system glyph's highlighted selection. boundaryPopupMenu must
 * run before any menu action, as it extends that selection and records _elementAtPopupLocation;
 * handlers then edit the extent or region set directly or open an OkCancelDialog whose validator
 * and listener apply the change.
 */
package hec.rss.wq.client.geometry;

import com.google.common.graph.MutableValueGraph;
import com.google.common.graph.ValueGraph;
import com.google.common.graph.ValueGraphBuilder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.appInterface.AppDaddy;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.model.ManagerProxy;
import hec.lang.NamedType;
import hec.map.LayerSelectionFactory;
import hec.map.LocalPt;
import hec.map.MapGlyph;
import hec.map.MapGlyphFactory.MapGlyphMappingProvider;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.ModeDrawingAttributeSet;
import hec.map.ModelDrawingAttributeSet;
import hec.map.ModelDrawingAttributeSetFactory;
import hec.map.WorldPt;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;
import hec.rss.client.RssDrawingAttributeSet;
import hec.rss.client.RssSystemGlyph;
import hec.rss.model.Element;
import hec.rss.model.ElementIndexFilter;
import hec.rss.model.GeometryContainsReservoirElementPredicate;
import hec.rss.model.GeometryContainsWorldLinePredicate;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.WaterQualityDPData;
import hec.rss.wq.client.WaterQualityEditors;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.map.CrossSectionManagerGlyph;
import hec.rss.wq.model.CrossSectionManager;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.ui.OkCancelDialog;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Extent;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqengineimpl.geometry.SubDomainElementIdFilter;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.geometry.WQGeometry;
import hec.wqengineimpl.geometry.WQSubDomainRef;
import hec.wqengineimpl.region.WQDefaultRegion;
import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.services.annotations.ServiceProvider;
import rma.swing.RmaJMenuLabel;
import rma.swing.event.ReflectMultiListener;
import rma.util.ColorContour;

public class GeometryMapGlyph extends MapGlyph
{
	/**
	 * Network the geometry is drawn over. It is set only in the constructor and stays null when
	 * the workspace lists no rss systems; in that case selection and the popup menu do nothing.
	 */
	RssSystem _rssSystem;
	
	/**
	 * Draws the network elements and holds their highlighted selection. It is created right after
	 * _rssSystem is found, so the two are set together.
	 */
	RssSystemGlyph _systemGlyph;
	
	/**
	 * Elements the menu actions work on. objectSelect, selectElements, boundaryPopupMenu and
	 * clearSelection change it alongside the system glyph's selection, and the region and extent
	 * handlers read it.
	 */
	List<Element> _selectedElements = new ArrayList<Element>();
	
	/**
	 * Taken from the current module's Geometry attribute set. While it is null, isShown reports
	 * false and setShown is ignored, so the network is not drawn.
	 */
	RssDrawingAttributeSet _rssDas;

	/**
	 * Child glyphs, built on the first call to glyphVector and reused after that.
	 */
	private Vector<MapGlyph> 	_glyphVector;
	
	/**
	 * Element under the last right click: a junction when a reach was also hit, otherwise the
	 * reach, otherwise the reservoir. The upstream and downstream removals, removeFromRegion and
	 * deleteRegion start from it.
	 */
	Element _elementAtPopupLocation;
	
	/**
	 * Rebuilt on every call to boundaryPopupMenu.
	 */
	JPopupMenu _jPopupMenu;
	JPopupMenu _objectPopupMenu;
	
	/**
	 * Replaced on every popup. It routes each menu item's action to the handler method whose name
	 * is given when the item is bound.
	 */
	private ReflectMultiListener		_boundaryPopupMenuListener;

	/**
	 * Refreshed at each draw for the nearest display scale.
	 */
	ExtentDrawPropData _extentDrawPropData = null;
	
	/**
	 * Runs at class load. It registers, by class name, the selection class for this glyph and the
	 * attribute set for the Geometry property page, so the map framework can find both before any
	 * instance exists.
	 */
	static
	{
		LayerSelectionFactory.addMapping(GeometryMapGlyph.class.getName(), GeometryMapGlyphSelection.class.getName());
		
		// Map the geometry property page id to the WqGeometryAttributeSet
		ModelDrawingAttributeSetFactory.addMapping(
				"Geometry", 
				WqGeometryAttributeSet.class.getName());

	}
	
	/**
	 * Looks up the rss system whose proxy index equals the geometry's network id, falling back to
	 * loading the first listed one. It then builds the system glyph and binds it to the current
	 * module's Geometry attribute set.
	 */
	public GeometryMapGlyph(MapPanel mapPanel, WqGeometry geometry) {
		super(mapPanel, geometry);

		String mapName = new String();
					
		WqGeometry wqGeometry = (WqGeometry)getMap();
				
		//get rss system from workspace
		Vector<ManagerProxy> workspaceRssReaches;
		int networkId = wqGeometry.getNetworkId();
		
		workspaceRssReaches = ClientApp.Workspace().getManagerProxyList("rss", RssSystem.class.getName());
		if (workspaceRssReaches.isEmpty()== false) {
			// Matching is by proxy index, not by id, and the first match wins.
			for (ManagerProxy item: workspaceRssReaches)
			{
				RssSystem manager = (RssSystem)item.getManager();
				
				if (item.getIndex()== networkId)
				{
					_rssSystem = manager;
					break;
				}
			}
			
			// no matching network, fall back to the first one
			if (_rssSystem==null)
			{
				_rssSystem=(RssSystem)workspaceRssReaches.get(0).loadManager(RssSystem.class.getName(), workspaceRssReaches.get(0).getId());
			}
			
			_systemGlyph = new RssSystemGlyph(getMapPanel(), _rssSystem);
		}
			
		// get attribute set from application
		ModeDrawingAttributeSet modeDas = ModeDrawingAttributeSet.getModeAttributeSet(AppDaddy.getFrame().getCurrentModule().toString());
		// Without a mode attribute set, _rssDas stays null and isShown keeps the network hidden.
		if (modeDas != null)
		{
			_rssDas = (RssDrawingAttributeSet) modeDas.getModelAttributeSet("Geometry");
			
			if (_systemGlyph != null)
				_systemGlyph.setDrawingAttributeSet(_rssDas);
		}
		
		_junctionsNotInExtent = new ArrayList<JunctionElement>();
	}
	
	
	/**
	 * Rebuilds the region colouring on each paint. The colour contour's range is set from the
	 * smallest and largest non-default region ids. A new WaterQualityDrawPropData then serves as
	 * the system glyph's provider for reservoirs, reaches and junctions before it draws.
	 */
	@Override
	public void draw(Graphics g, MapScale scale)
	{
		int nearestScale = WaterQualityDPData.getNearestScale();
		// Both the extent and the region draw settings are fetched for the nearest scale on every
		// draw.
		_extentDrawPropData = ExtentDrawPropData.getInstance(nearestScale);
		
		WqGeometry wqGeometry = (WqGeometry)getMap();
		
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		// The network and its colouring are drawn only when shown and a network was found; the
		// child glyphs below are drawn either way.
		if (isShown() && _systemGlyph != null)
		{
			WQRegionSet regionSet = rssWqGeometry.getRegionSet();
			
			// get region ids but must filter out the default region
			List<WQRegion> pregions = regionSet.getRegions();
			pregions = pregions.stream()
					.filter(reg -> reg != regionSet.getDefaultRegion())
					.collect(Collectors.toList());
			List<Integer> regionIds = pregions.stream().map(r1 -> r1.getId()).collect(Collectors.toList());
			
			// find min and max region ids so contours can be created. The default region needs to be excluded
			int minRegionId = Integer.MAX_VALUE;
			int maxRegionId = Integer.MIN_VALUE;
			for (Integer nextRegionId : regionIds)
			{
				minRegionId = Integer.min(minRegionId, nextRegionId);
				maxRegionId = Integer.max(maxRegionId, nextRegionId);
			}
			
			WaterQualityDrawPropData waterQualityDrawPropData;
			RegionsDrawPropData regionsDrawPropData = RegionsDrawPropData.getInstance(nearestScale);
			ColorContour colorContour = regionsDrawPropData.getColorContour();
			// The stored transparency is a fraction; for example, 0.5 becomes (int)127.5 = 127 on
			// the 0 to 255 scale.
			int transparency = (int)(regionsDrawPropData.getTransparency() * 255);
			
			// make sure min and max differ
			if ((maxRegionId - minRegionId) == 0)
				maxRegionId++;
			// For a single region with id 4, min and max both start as 4, max is bumped to 5, and
			// the contour spans 4 to 5.
			colorContour.setMaxValue(maxRegionId);
			colorContour.setMinValue(minRegionId);
			
			// The junctions recorded by removeUpstreamElements are passed in here along with the
			// region set.
			waterQualityDrawPropData = new WaterQualityDrawPropData(wqGeometry, regionSet, _junctionsNotInExtent, colorContour, transparency);

			_systemGlyph.setReservoirDataProvider(waterQualityDrawPropData);
			_systemGlyph.setReachDataProvider(waterQualityDrawPropData);
			_systemGlyph.setJunctionDataProvider(waterQualityDrawPropData);
			_systemGlyph.draw(g, scale);
		}
					

		// boundaries
		List<SubDomain> geoSubDomains = rssWqGeometry.getSubDomainList()
				.stream()
				.filter(sd1 -> sd1 instanceof WQGeoSubDomain)
				.collect(Collectors.toList());
		StreamAlignmentGlyph streamAlignmentGlyph = getStreamAlignmentGlyph();
		if (streamAlignmentGlyph != null)
			streamAlignmentGlyph.getStreamAlignment();
		
		//-- Draw sub glyphs if shown
		for(MapGlyph mapGlyph : glyphVector())
		{
			if(mapGlyph.isShown())
				mapGlyph.draw(g, scale);
		}
	}

	public boolean hasChildGlyphs() {
		return true;
	}
	
	/**
	 * Builds the child glyph list once. It always includes a reach cells glyph, plus a cross
	 * section glyph when the geometry has a cross section manager with a non-empty RAS file that
	 * the remote file manager reports as existing. Because the list is cached, a RAS file that
	 * appears later is not picked up by this instance.
	 */
	@Override
	public Vector<MapGlyph> glyphVector() {
		
		if (_glyphVector == null)
		{
			Vector<MapGlyph> glyphList = new Vector<MapGlyph>();
						
			ReachCellsGlyph glyph = new ReachCellsGlyph(_mapPanel, new ReachCellsMapObject((WqGeometry) getMap()));
					
			glyphList.add(glyph);
			
			CrossSectionManager crossSectionManager = ((WqGeometry) getMap()).getCrossSectionManager();
			
			if (crossSectionManager != null) {
				String tempRasFile = crossSectionManager.getRasFile();
				if (tempRasFile != null && !tempRasFile.isEmpty()) {
					
					RmiFileManager remote = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
					
					try {
						if (remote.fileExists(tempRasFile)) {
							glyphList.add(new CrossSectionManagerGlyph(_mapPanel, crossSectionManager));
						}
					} catch (RemoteException e) {
						Logger.getLogger(RssSystemGlyph.class.getName()).log(Level.FINE,
								"File '" +tempRasFile+ "' does not exist. Ignoring Cross Section glyph draw.", e);
					}
										
				}
				
			}
			
			_glyphVector = glyphList;
		}
		
		return _glyphVector;
		
	}
		
	@Override
	public boolean isShown() {
		if (_rssDas == null)
			// init not complete, so don't draw
			return false;
		return _rssDas.isShown();
	}
	
	@Override
	public void setShown(boolean flag) {
		if (_rssDas == null)
			// init not complete, so don't process
			return ;
		_rssDas.setShown(flag);
	}
	
	/**
	 * Area selection. It replaces _selectedElements with every reach and reservoir accepted by the
	 * two predicates built on the given shape, then hands the same list to the system glyph with
	 * true, the flag objectSelect passes for a plain click.
	 */
	public void selectElements(Geometry geometry) {
		
		if (_rssSystem == null)
			return;
		
		List<ReachElement> selectedReaches = _rssSystem.findReaches(new GeometryContainsWorldLinePredicate(geometry, new GeometryFactory()));
		
		List<ReservoirElement> selectedReservoirs = _rssSystem.findReservoirs(new GeometryContainsReservoirElementPredicate(geometry, new GeometryFactory()));
		
		List <Element> selectedElements = new ArrayList<Element>();
		
		selectedElements.addAll(selectedReaches);
		
		selectedElements.addAll(selectedReservoirs);
		
		// Junctions never enter an area selection.
		_selectedElements.clear();
		_selectedElements.addAll(selectedElements);
		
		
		_systemGlyph.addSelections(selectedElements,true);
		
	}
	
	@Override
	public ModelDrawingAttributeSet getAttributeSet() {
		return _rssDas;
	}
	
	/**
	 * Hit test for a click. A hit replaces _selectedElements unless Shift or Control is held, in
	 * which case it is appended. The system glyph's own selection is replaced only when neither
	 * Shift nor Control is held.
	 */
	@Override
	public NamedType objectSelect(LocalPt windowsPt, int modifiers)
	{
		if (_systemGlyph == null)
			return null;
		
		MapScale scale = getMapPanel().scale(this);
		GeometryFactory _geometryFactory = new GeometryFactory();
		WorldPt worldPt = scale.lp2wp(windowsPt);
		
		_geometryFactory.createPoint(new Coordinate(worldPt.e, worldPt.n) );
		
		boolean isShiftKeyDown = isControlDown(modifiers) || isShiftDown(modifiers);
		
		//-- Check System Glyph
		NamedType namedType = null;		

		// Only the system glyph is hit-tested, and any hit is treated as an Element.
		namedType = _systemGlyph.findObject(windowsPt);
		if (namedType != null)
		{
			List<Element> selectedReaches = Collections.singletonList((Element) namedType);
			if (!isShiftKeyDown)
				_selectedElements.clear();
			_selectedElements.addAll(selectedReaches);
			_systemGlyph.addSelections(selectedReaches, !isShiftKeyDown);
			
			return namedType;
		}
					
		//-- nothing found ... unselect all system glyph objects
		_selectedElements.clear();
		_systemGlyph.clearSelection();
		
		return null;
	}
	
	/**
	 * Opens the initial conditions editor through the mode's editor launcher; outside
	 * WaterQualityMode it does nothing.
	 */
	public void editInitialConditions() {
		
		ClientMode clientMode = ClientApp.frame().getCurrentMode();
		
		WaterQualityMode waterQualityMode = null;
		
		if (clientMode instanceof WaterQualityMode) {
			waterQualityMode = (WaterQualityMode) clientMode;
			
			WaterQualityEditors launcher = waterQualityMode.getEditorLaucher();
			
			launcher.displayInitialConditionsEditor();
						
		}
		
	}
	
	/**
	 * Opens the boundary condition editor through the mode's editor launcher; outside
	 * WaterQualityMode it does nothing.
	 */
	public void editBoundaryConditions() {
		
		ClientMode clientMode = ClientApp.frame().getCurrentMode();
		
		WaterQualityMode waterQualityMode = null;
		
		if (clientMode instanceof WaterQualityMode) {
			
			waterQualityMode = (WaterQualityMode) clientMode;
			
			WaterQualityEditors launcher = waterQualityMode.getEditorLaucher();
			
			launcher.displayBoundaryConditionEditor();
						
		}
		
	}
	
	/**
	 * Finds the reservoir at a world point. When the stream alignment has a reach there and the
	 * point maps onto it (any value but NEGATIVE_INFINITY), the reservoir is looked up by that
	 * reach's index and station. In every other case the lookup falls back to the point itself.
	 * Callers need a non-null _rssSystem, which boundaryPopupMenu checks first.
	 */
	public ReservoirElement findReservoir(WorldPt worldPt) {
		
		ReservoirElement reservoir = null;
		
		StreamAlignmentGlyph streamAlignmentGlyph = getStreamAlignmentGlyph();
		
		if (streamAlignmentGlyph != null) {
			
			StreamElement streamElement = streamAlignmentGlyph.findReach(worldPt);
		
			if (streamElement != null) {
			
				double coordAtLoc = streamElement.getLine().getCoordAtLocation(worldPt);
				
				if (coordAtLoc != Double.NEGATIVE_INFINITY) {
					
					reservoir = _rssSystem.findReservoir(streamElement.getIndex(), coordAtLoc);
									
				} else {
					
					reservoir = _rssSystem.findReservoir(worldPt);
					
				}
				
			} else {
				
				reservoir = _rssSystem.findReservoir(worldPt);
				
			}
						
		} else {
		
			reservoir = _rssSystem.findReservoir(worldPt);
		
		}
		
		return reservoir;
		
	}

	
	/**
	 * Right-click handler. It hit-tests reaches, junctions and reservoirs near the point, adds any
	 * new reach or reservoir hit to the selection, and builds a menu whose items are enabled from
	 * the current selection and regions. It returns false whether or not a menu is shown.
	 */
	public boolean boundaryPopupMenu(LocalPt windowsPt, int modifiers)
	{				
		if (_rssSystem == null)
			return false;
		
		MapScale scale = _mapPanel.scale(this);	
		WorldPt worldPoint = scale.lp2wp(new LocalPt(windowsPt.x, windowsPt.y));
		
		int width = 5;
		
		// Five pixels are turned into a world distance by converting screen x 0 and 5 and taking
		// the difference; at 20 world units per pixel, the search radius is 100.
		double searchRadius = scale.x2e(0);
		double search = scale.x2e(0 + width);
		double radius = search - searchRadius;
		
		Element reach = _rssSystem.findReach(worldPoint, radius);
		Element reservoir = findReservoir(worldPoint);
			
		_jPopupMenu = new JPopupMenu();
			
		JunctionElement junctionElement = _rssSystem.findJunction(worldPoint, radius);
		
		JMenuItem deleteAllMenuItem = new JMenuItem(WqI18n.create("WqModule.DeleteAllRegions.MenuItem").getText());
		deleteAllMenuItem.addActionListener(e -> deleteAllRegions());
		
		
		// When nothing is within reach, the menu holds only Delete All Regions.
		if (reach ==  null && reservoir == null && junctionElement == null)
		{
			_jPopupMenu.add(deleteAllMenuItem);
			_jPopupMenu.show(_mapPanel.getViewportPanel(), windowsPt.x, windowsPt.y);
			return false;
		}
		
		List<Element> selectedReaches = new ArrayList<Element>();
		// A hit reach and reservoir are appended to the existing selection rather than replacing
		// it. A junction is highlighted in the system glyph but never enters _selectedElements.
		if (reach != null) {
			if (_selectedElements.contains(reach) == false) {
				selectedReaches.add(reach);
				_selectedElements.add(reach);
			}
		}
		
		if (junctionElement != null) {
			selectedReaches.add(junctionElement);
		}
		
		if (reservoir != null)
		{
			if (_selectedElements.contains(reservoir) == false) {
				selectedReaches.add(reservoir);
				_selectedElements.add(reservoir);
			}
		}
		
		// false adds these highlights without dropping the ones already shown.
		_systemGlyph.addSelections(selectedReaches, false);
	
		Element element = null;
		if (reach != null)
			element = reach;
		else
			element = reservoir;
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
			
		// Only a reach or reservoir can supply the region label, so a hit on a junction alone
		// returns here and shows no menu.
		if (element == null)
			return false;
		
		List<SubDomain> subDomainList = rssWqGeometry
				.getSubDomainList()
				.stream()
				.filter(new SubDomainElementIdFilter(element.getIndex()))
				.collect(Collectors.toList());
		
		// The element's first subdomain decides which region name heads the menu.
		SubDomain targetSd = subDomainList.isEmpty() ? null : subDomainList.iterator().next();
		WQSubDomainRef subDomainRef = rssWqGeometry.buildRef(targetSd);
		
		String name = null;
		
		WQRegion subDomainRegion = regionSet.getRegion(subDomainRef);
		
		if (subDomainRegion != null) {
			name = subDomainRegion.getName();
			
		}
			
		// A junction is used only when a reach was hit as well; with a junction and a reservoir
		// but no reach, the reservoir is used.
		if (reach != null) {
			
			if (junctionElement != null)
				_elementAtPopupLocation = junctionElement;
			else 
				_elementAtPopupLocation = reach; // Note favor reach over reservoir
		}
			
		else if (reservoir != null)
			_elementAtPopupLocation = reservoir;
		else 
			_elementAtPopupLocation = null;
		
		// Each item names the handler method of this class it calls, so renaming a handler such as
		// replaceExtent means changing its string here too.
		_boundaryPopupMenuListener = new ReflectMultiListener();
				
		if (name != null)
		{
			RmaJMenuLabel regionJMenuLabel = new RmaJMenuLabel(name);
			_jPopupMenu.add(regionJMenuLabel);
		}
		
		RmaJMenuLabel extentJMenuLabel = new RmaJMenuLabel("   Extent");
		Font startFont = extentJMenuLabel.getFont();

		Font lFont = startFont.deriveFont(Font.BOLD);
		extentJMenuLabel.setFont(lFont);	
		_jPopupMenu.add(extentJMenuLabel);

		JMenuItem replaceItem = new JMenuItem("      Replace...");
		ActionListener listener = _boundaryPopupMenuListener.add(this, replaceItem,"replaceExtent");	
		replaceItem.addActionListener(listener);
		// Replace needs at least one selected element.
		replaceItem.setEnabled(_selectedElements.isEmpty() == false);
		_jPopupMenu.add(replaceItem);

		JMenuItem addToExtent = new JMenuItem("      Add to...");
		listener = _boundaryPopupMenuListener.add(this, addToExtent, "addToExtent");
		addToExtent.addActionListener(listener);
		// Enabled only when no selected element has a subdomain in any region, the default one
		// included.
		addToExtent.setEnabled(isAddToExtentEnabled());
		_jPopupMenu.add(addToExtent);

		boolean enableUpstreamAndDownstreamRemoval = false;
		
		// Upstream and downstream removal are enabled for a junction, or for an element with a
		// subdomain in some region, the default one included.
		if (_elementAtPopupLocation != null)
		{
			if (_elementAtPopupLocation instanceof JunctionElement) {
				enableUpstreamAndDownstreamRemoval = true;
			}
			else if (isAselectedElementNotInTheExtent(Collections.singletonList(_elementAtPopupLocation)) == false)
				enableUpstreamAndDownstreamRemoval = true;
		}					
		
		JMenuItem removeUpstreamElements = new JMenuItem("      Remove Upstream Elements From...");
		
		listener = _boundaryPopupMenuListener.add(this, removeUpstreamElements,"removeUpstreamElements");	
		removeUpstreamElements.addActionListener(listener);
		removeUpstreamElements.setEnabled(enableUpstreamAndDownstreamRemoval);
		_jPopupMenu.add(removeUpstreamElements);

		JMenuItem removeDownstreamElements = new JMenuItem("      Remove Downstream Elements From...");
		removeDownstreamElements.setEnabled(enableUpstreamAndDownstreamRemoval);

		listener = _boundaryPopupMenuListener.add(this, removeDownstreamElements,"removeDownstreamElements");
		removeDownstreamElements.addActionListener(listener);
		_jPopupMenu.add(removeDownstreamElements);


		RmaJMenuLabel regionJMenuLabel = new RmaJMenuLabel("   Region");
		regionJMenuLabel.setFont(lFont);
		_jPopupMenu.add(regionJMenuLabel);

		JMenuItem viewReport = new JMenuItem("      View Report...");
		viewReport.setEnabled(isRegionReportEnabled());
		listener = _boundaryPopupMenuListener.add(this, viewReport, "viewReportRegion");
		viewReport.addActionListener(listener);
		_jPopupMenu.add(viewReport);
		
		JMenuItem createRegionMenuItem = new JMenuItem("      Create...");
		listener = _boundaryPopupMenuListener.add(this, createRegionMenuItem, "createRegion");
		createRegionMenuItem.addActionListener(listener);
		_jPopupMenu.add(createRegionMenuItem);
		
		JMenuItem renameRegionMenuItem = new JMenuItem("      Rename...");
		listener = _boundaryPopupMenuListener.add(this, renameRegionMenuItem, "renameRegion");
		renameRegionMenuItem.addActionListener(listener);
		// Rename, Remove from and Delete share one test: some selected element has a subdomain in
		// a non-default region.
		renameRegionMenuItem.setEnabled(isRenameRegionEnabled());
		_jPopupMenu.add(renameRegionMenuItem);
		
		JMenuItem addToRegionMenuItem = new JMenuItem("      Add to...");
		// Add to only needs one non-default region to exist.
		addToRegionMenuItem.setEnabled(getRegionCountExcludingDefault() > 0);
		listener = _boundaryPopupMenuListener.add(this, addToRegionMenuItem, "addToRegion");
		addToRegionMenuItem.addActionListener(listener);
		_jPopupMenu.add(addToRegionMenuItem);
		
		JMenuItem removeFromRegionMenuItem = new JMenuItem("      Remove from...");
		removeFromRegionMenuItem.setEnabled(isASelectedElementsContainedInARegion());
		listener = _boundaryPopupMenuListener.add(this, removeFromRegionMenuItem, "removeFromRegion");
		removeFromRegionMenuItem.addActionListener(listener);
		_jPopupMenu.add(removeFromRegionMenuItem);
		
		JMenuItem deleteRegionMenuItem = new JMenuItem("      Delete...");
		deleteRegionMenuItem.setEnabled(isDeleteRegionEndabled());
		listener = _boundaryPopupMenuListener.add(this, deleteRegionMenuItem, "deleteRegion");
		deleteRegionMenuItem.addActionListener(listener);
		_jPopupMenu.add(deleteRegionMenuItem);
		
		_jPopupMenu.addSeparator();
		
		_jPopupMenu.add(deleteAllMenuItem);
		
		_jPopupMenu.show(_mapPanel.getViewportPanel(), windowsPt.x, windowsPt.y);

		return false;
	}

	/**
	 * After a Yes, deletes every region except the default one and repaints.
	 */
	private void deleteAllRegions() {
		
		String titleString = WqI18n.create("WqModule.DeleteAllRegions.Title").getText();
		String messageString = WqI18n.create("WqModule.DeleteAllRegions.Message").getText();
		
		int confirmation = JOptionPane.showConfirmDialog(_mapPanel.getViewportPanel(), messageString, titleString, JOptionPane.YES_NO_OPTION);
		
		if (confirmation == JOptionPane.YES_OPTION) {
			
			WqGeometry wqGeometry = (WqGeometry) getMap();
			RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
			WQRegionSet regionSet = rssWqGeometry.getRegionSet();
			
			// get region ids but must filter out the default region
			List<WQRegion> pregions = regionSet.getRegions();
			pregions = pregions.stream()
					.filter(reg -> reg != regionSet.getDefaultRegion())
					.collect(Collectors.toList());
			
			// The loop runs over the collected copy, so deleting from the set while looping does
			// not disturb the iteration.
			for (WQRegion region : pregions) {
				regionSet.delete(region);
			}
			
			_mapPanel.paintMap();
		}
		
	}
	
	private boolean isDeleteRegionEndabled() {
		return isASelectedElementsContainedInARegion();
	}
	
	private boolean isRenameRegionEnabled() {
		return isASelectedElementsContainedInARegion();
	}
	
	private boolean isAddToRegionEnabled() {
		return isASelectedElementNotContainedInARegion();
	}
	
	private boolean isRegionReportEnabled() {
		return true;
	}
	
	private boolean isAddToExtentEnabled() {
		return isAselectedElementNotInTheExtent();
	}
	
	/**
	 * Junctions collected by removeUpstreamElements for the draw data provider. The list starts
	 * empty in the constructor and is only appended to afterwards, so a junction can appear more
	 * than once.
	 */
	List<JunctionElement> _junctionsNotInExtent = new ArrayList<JunctionElement>();
	
	/**
	 * Handles every element upstream of _elementAtPopupLocation. Junctions are recorded in
	 * _junctionsNotInExtent; for each other element, the refs of its subdomains are taken out of
	 * the region set. It then rebuilds the extent's boundaries and junctions, marks the geometry
	 * modified and repaints.
	 */
	public void removeUpstreamElements() {
		
		if (_elementAtPopupLocation == null)
			return;		

		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
				
		Vector <Element> upstreamVector = _rssSystem.getUpstreamElements(_elementAtPopupLocation);

		for (Object object: upstreamVector)
		{
			Element element = (Element)object;
			
			if ( element instanceof JunctionElement)
			{
				_junctionsNotInExtent.add((JunctionElement)element);
				continue;
			}
			
			// Subdomains are matched by element id against this single element.
			SubdomainElementFilter filter = new SubdomainElementFilter(this, Collections.singletonList(element));
			
			List<SubDomain> subDomainList = (List<SubDomain>)rssWqGeometry
					.getSubDomainList()
					.stream()
					.filter(filter)
					.collect(Collectors.toList());
			
			for (SubDomain next : subDomainList) {
				WQSubDomainRef subDomainRef = rssWqGeometry.buildRef(next);
				regionSet.remove(subDomainRef);
			}
			
		}

		// The two updates run once, after the last removal.
		rssWqGeometry.updateBoundariesForExtent();
		rssWqGeometry.updateWQJunctionsForExtent();
		
		wqGeometry.setModified(true);

		_mapPanel.paintMap();
		
		
	}
	
	/**
	 * Tells whether the extent's elements still form one connected piece once excludedElements are
	 * taken away. It collects the elements of the extent's subdomains and their downstream element
	 * ids. Each collected element is linked to the top parent of the element below each of its
	 * downstream nodes; the excluded indices are then dropped and the components counted. An
	 * element that neither links nor is linked to never becomes a node, and an empty graph counts
	 * as connected.
	 */
	private boolean isConnected(Extent extent, List<Element> excludedElements) {
		
		Collection<SubDomainRef> selectedElements = extent.getElements();
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		
		RssSystem rssSystem = wqGeometry.getNetwork();
		
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		Set<Integer> removedElements = new TreeSet<Integer>();
		
		for (Element ele: excludedElements) {
			removedElements.add(ele.getIndex());
		}
		
		Set<Element> connectedElements = new HashSet<Element>();
		
		for (SubDomainRef subDomainRef: selectedElements) {
			
			SubDomain subDomain = subDomainRef.getSubDomain(rssWqGeometry);
			
			Element ele = rssSystem.getElement(subDomain.getElementId());
			
			connectedElements.add(ele);
			
			List<Integer> elementList = subDomain.getDownstreamElemIds();
			
			for (Integer nextElementId: elementList) {
				ele = rssSystem.getElement(nextElementId);
				
				connectedElements.add(ele);

			}
		}
		
		// The graph is undirected, so flow direction does not matter when counting components.
		MutableValueGraph<Integer, String> graph = ValueGraphBuilder.undirected().build();
						
		List<RssNode> nodes = new ArrayList<RssNode>();

		for (Element ele: connectedElements) {
			
			// find an elements downstream node
			int index = ele.getIndex();
			 
			// Cleared first so only this element's downstream nodes are scanned.
			nodes.clear();
			ele.getDownstreamNodes(nodes);
			
			for (int nodeIdx = 0; nodeIdx < nodes.size(); nodeIdx++) {
				RssNode nextNode = nodes.get(nodeIdx);
				
				Element node = nextNode.getDownstreamElement();
				
				if (node != null)
				{
					// Edges go to the top parent, so nested elements collapse onto their parent's
					// index.
					node = node.getTopParent();				
					
					graph.putEdgeValue(index, node.getIndex(), "");
				}
			}
		}
		
		for (Element ele: excludedElements) {
			// Removing a node also drops its edges. A chain 1-2-3 with 2 excluded leaves 1 and 3
			// apart, giving two components and false.
			graph.removeNode(ele.getIndex());
		}
		
		Map<Integer, Set<Integer>> connectedComponents = new HashMap<Integer, Set<Integer>>();
		
		Set<Integer> nodesLeft = graph.nodes();
		
		if (nodesLeft.isEmpty()) {
			return true;
		}
		
		int componentIndex = 0;
		
		// Each node not yet in a component seeds a new one, which addConnectedNodes fills.
		for (Integer leftNode: nodesLeft) {
			
			boolean exists = false;
			
			Collection<Set<Integer>> existingNodeSets = connectedComponents.values();
					
			for (Set<Integer> nextNodeSet: existingNodeSets) {
				
				if(nextNodeSet.contains(leftNode) ) {
					exists = true;
					break;
				}
					
			}
			
			
			if (exists == false) {
								
				Set<Integer> nextList = connectedComponents.computeIfAbsent(componentIndex, key -> new TreeSet<Integer>());
				
				nextList.add(leftNode);
				
				addConnectedNodes(leftNode, graph, nextList);
												
				componentIndex++;
				
			}
			
		}
		
		// connected when the remaining nodes form a single component
		return connectedComponents.size() == 1;
	}
	
	/**
	 * Depth-first fill of one component. Set.add returns false for a node already present, which
	 * stops the recursion from revisiting it. Recursion depth can grow with the component's size.
	 */
	private void addConnectedNodes(int from, ValueGraph<Integer, String> graph, Set<Integer> nodes) {
		
		Set<Integer> nextLevel = graph.adjacentNodes(from);
		
		for (Integer nextLevelNode: nextLevel) {
			
			boolean added = nodes.add(nextLevelNode);
			
			if (added==true) {
				addConnectedNodes(nextLevelNode, graph, nodes);
			}
			
		}		
		
	}
	
	/**
	 * Works like removeUpstreamElements but walks downstream, and junctions are skipped rather
	 * than recorded.
	 */
	private void removeDownstreamElements() {
		
		if (_elementAtPopupLocation == null)
			return;		

		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
		
		Vector <Element> downstreamVector = _rssSystem.getDownstreamElements(_elementAtPopupLocation);

		for (Object object: downstreamVector)
		{
			Element element = (Element)object;
			
			if ( element instanceof JunctionElement)
			{
				continue;
			}
			
			SubdomainElementFilter filter = new SubdomainElementFilter(this, Collections.singletonList(element));
			
			List<SubDomain> subDomainList = (List<SubDomain>)rssWqGeometry
					.getSubDomainList()
					.stream()
					.filter(filter)
					.collect(Collectors.toList());
			
			for (SubDomain next : subDomainList) {
				WQSubDomainRef subDomainRef = rssWqGeometry.buildRef(next);
				regionSet.remove(subDomainRef);
			}
			
		}
		
		rssWqGeometry.updateBoundariesForExtent();
		rssWqGeometry.updateWQJunctionsForExtent();
		
		wqGeometry.setModified(true);

		_mapPanel.paintMap();
		
	}
	
	/**
	 * Returns true at the first subdomain in a non-default region whose element id matches a
	 * selected element's index. Otherwise it returns false, including when nothing is selected.
	 */
	private boolean isASelectedElementsContainedInARegion() {
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
		
		// get region ids but must filter out the default region
		List<WQRegion> pregions = regionSet.getRegions();
		pregions = pregions.stream()
				.filter(reg -> reg != regionSet.getDefaultRegion())
				.collect(Collectors.toList());
								
		for (WQRegion region : pregions) {
			Set<SubDomainRef> subDomains = region.getElements();
			Iterator iterator = subDomains.iterator();

			while(iterator.hasNext()) {
								
				SubDomainRef nextRef = (SubDomainRef)iterator.next();
				SubDomain subDomain = nextRef.getSubDomain(rssWqGeometry);
								
				long count = _selectedElements.stream()
					.filter(new ElementIndexFilter(subDomain.getElementId()))
					.count();
				
				if (count > 0) {
					return true;
				}
				
			}

		}
		
		return false;
	}
	
	/**
	 * Number of regions other than the default.
	 */
	private int getRegionCountExcludingDefault() {
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
		
		// get region ids but must filter out the default region
		List<WQRegion> pregions = regionSet.getRegions();
		pregions = pregions.stream()
				.filter(reg -> reg != regionSet.getDefaultRegion())
				.collect(Collectors.toList());
		
		return pregions.size();
	}
	
	private boolean isASelectedElementNotContainedInARegion() {

		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
		
		// get region ids but must filter out the default region
		List<WQRegion> pregions = regionSet.getRegions();
		pregions = pregions.stream()
				.filter(reg -> reg != regionSet.getDefaultRegion())
				.collect(Collectors.toList());
				
		return isASelectedElementNotContainedInARegion(pregions);
		
	}
	
	/**
	 * Checks only the given elements, against all regions, the default included.
	 */
	private boolean isAselectedElementNotInTheExtent(List<Element> elements) {
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
		
		return isASelectedElementNotContainedInARegion(elements, regionSet.getRegions());
		
	}
	
	/**
	 * Add to extent uses this form: the whole selection against every region, the default
	 * included.
	 */
	private boolean isAselectedElementNotInTheExtent() {
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
		
		return isASelectedElementNotContainedInARegion( regionSet.getRegions());
		
	}
	
	private boolean isASelectedElementNotContainedInARegion(List<WQRegion> regions) {
				
		return isASelectedElementNotContainedInARegion(_selectedElements, regions);
		
	}
	
	/**
	 * Returns false as soon as any region holds a subdomain of any listed element, and true
	 * otherwise. An empty element list or region list therefore gives true, and a single contained
	 * element is enough for false.
	 */
	private boolean isASelectedElementNotContainedInARegion(List<Element> elements, List<WQRegion> regions) {

		 WqGeometry wqGeometry = (WqGeometry) getMap();
		 RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		for (WQRegion region: regions) {
			
			Set<SubDomainRef> elementSet = region.getElements();
			
			SubDomain subDomain = null;
			
			Iterator regionElements = elementSet.iterator();
			
			while(regionElements.hasNext()) {
				
				SubDomainRef ref = (SubDomainRef) regionElements.next();
				
				subDomain = ref.getSubDomain(rssWqGeometry);
				
				long count = elements.stream().filter(new ElementIndexFilter(subDomain.getElementId())).count();
				
				if (count > 0) {
					return false;
				}
				
			}
			
			
		}
		
		return true;
	}

	
	/**
	 * After an OK, removes from the extent the ref of every subdomain not belonging to a selected
	 * element and adds any missing ref of those that do. With extent {A, B} and a selection
	 * covering B and C, A is removed and C added, leaving {B, C}.
	 */
	private void replaceExtent() {
		
		String message = "Do you want to replace the Extent with the selected Network Elements?";
		String title = "Warning";
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int messageType = JOptionPane.QUESTION_MESSAGE;
		
		int showConfirmDialog = JOptionPane.showConfirmDialog(getMapPanel(), message, title, optionType, messageType);
		
		if (showConfirmDialog != JOptionPane.OK_OPTION) {
			return;
		}
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		rssWqGeometry.getRegionSet();
		
		Extent extent = wqGeometry.getRssWqGeometry().getGeometryExtent();
		
		// The filter and its negation split the full subdomain list into two disjoint parts.
		List<SubDomain> outExtentSubDomains = rssWqGeometry
				.getSubDomainList(new SubdomainElementFilter(this, _selectedElements).negate());
		
		List<SubDomain> inExtentSubDomains = rssWqGeometry
				.getSubDomainList(new SubdomainElementFilter(this, _selectedElements));
				
		List<SubDomainRef> inExtentSubDomainRefs = new ArrayList<SubDomainRef>();
		
		for (SubDomain sd: inExtentSubDomains) {
			SubDomainRef sdRef = rssWqGeometry.buildRef(sd);
			inExtentSubDomainRefs.add(sdRef);
		}
			
		outExtentSubDomains.stream().forEach(element -> extent.remove(rssWqGeometry.buildRef(element)));
		
		for (SubDomainRef  subDomainRef: inExtentSubDomainRefs) {
						
			if (extent.contains(subDomainRef) == false) {
				extent.add(subDomainRef);
			}			
			
		}

		// Boundaries and junctions are rebuilt only after the extent has its final membership.
		rssWqGeometry.updateBoundariesForExtent();
		
		rssWqGeometry.updateWQJunctionsForExtent();
		
		wqGeometry.setModified(true);

		_mapPanel.paintMap();		
		
		
	}
	
	
	
	/**
	 * Adds refs for the selected elements' subdomains that are missing from the extent, with no
	 * confirmation. When the selection has no subdomains, nothing happens.
	 */
	private void addToExtent() {
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		rssWqGeometry.getRegionSet();
		
		Extent extent = wqGeometry.getRssWqGeometry().getGeometryExtent();
		
		List <SubDomain> subDomains = rssWqGeometry.getSubDomainList(new SubdomainElementFilter(this, _selectedElements)); 
		
		if (subDomains.isEmpty())
			return;
		
		for (SubDomain next : subDomains) {
			WQSubDomainRef ref = rssWqGeometry.buildRef(next);
			if (extent.contains(ref) == false) {
				extent.add(ref);
			}
		}
		
		// The message lists every matched subdomain, including ones that were already in the
		// extent.
		String message = "The following Sub Domains were added to the extent: ";
		
		for (SubDomain next : subDomains) {
			
			message = message + "\n" + "\t" + next.getName() ;
		}

		// showMessageDialog blocks until dismissed, so the boundary and junction updates and the
		// repaint follow the user's click.
		JOptionPane.showMessageDialog(getMapPanel(), message, "Extent", JOptionPane.INFORMATION_MESSAGE);
		
		rssWqGeometry.updateBoundariesForExtent();
		
		rssWqGeometry.updateWQJunctionsForExtent();
		
		wqGeometry.setModified(true);

		_mapPanel.paintMap();		
		

	}
	
	/**
	 * Opens the geometry editor on its region panel; outside WaterQualityMode it returns without
	 * doing anything.
	 */
	private void viewReportRegion() {
			
		ClientMode clientMode = ClientApp.frame().getCurrentMode();
		
		WaterQualityEditors launcher = null;
		
		if (clientMode instanceof WaterQualityMode) {
			
			WaterQualityMode waterQualityMode = (WaterQualityMode) clientMode;
			
			launcher = waterQualityMode.getEditorLaucher();
			
						
		} 
		
		if (launcher == null) {
			return;
		}
		
		WqGeometry wqGeometry = (WqGeometry)getMap();
				
		GeometryEditor geoEditor = launcher.displayGeometryEditor(wqGeometry);
		
		geoEditor.showRegionPanel();
	}
	
	
	/**
	 * Sorts every reach and reservoir subdomain into those of selected elements and the rest. It
	 * asks what to do with selected ones already in a non-default region, then opens the Create
	 * New Region dialog. subDomainRefMap ends up with a ref for every subdomain sorted here, so
	 * CreateRegionListener can map back whatever the user picks.
	 */
	private void createRegion() {
		
		if (_rssSystem == null)
			return;
						
		List<Element> elements = (List<Element>) _rssSystem.getElementVector().stream()
				.filter(ele -> (ele instanceof ReservoirElement || ele instanceof ReachElement))
				.collect(Collectors.toList());
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
		
		List<SubDomain> selectedSubDomainsInRegions = new ArrayList<SubDomain>();
		
		Collection<WQRegion> wqRegions = regionSet.getRegions();
		
		// sub domains of the elements that are not selected
		List<SubDomain> unselectedSubDomains = new ArrayList<SubDomain>();
		
		// selected sub domains that are not in a region yet
		List<SubDomain> selectedSubDomains = new ArrayList<SubDomain>();
		
		List<SubDomain> subDomainList = rssWqGeometry.getSubDomainList();
		
		List<WQRegion> wqGeoRegions = (List<WQRegion>) wqRegions;
		
		Map<SubDomain, SubDomainRef> subDomainRefMap = new HashMap<SubDomain, SubDomainRef>();
				
		for (Element ele: _selectedElements) {
			
			// Whatever remains in elements after this loop is unselected.
			elements.remove(ele);
			
			SubDomainElementIdFilter elementFilter = new SubDomainElementIdFilter(ele.getIndex());

			for (SubDomain sd: subDomainList) {
				
				if (elementFilter.test(sd) == false)
					continue;
				
				boolean isInRegion = false;
							
				WQSubDomainRef ref = rssWqGeometry.buildRef(sd);

				subDomainRefMap.put(sd, ref);
				
				for (WQRegion wqRegion: wqGeoRegions) {
					// The default region is skipped by type here.
					if (wqRegion instanceof WQDefaultRegion)
						continue;
					
					if (wqRegion.contains(ref)) {
						isInRegion = true;
						selectedSubDomainsInRegions.add(sd);

						break;
					}
				}
				
				if (isInRegion == false) {
					selectedSubDomains.add(sd);
				}
				
			}
		}
		
		for (Object obj: elements) {
			
			Element ele = (Element)obj;
			
			SubDomainElementIdFilter elementFilter = new SubDomainElementIdFilter(ele.getIndex());
			
			List<SubDomain> nextSubDomains = subDomainList
					.stream()
					.filter(elementFilter)
					.collect(Collectors.toList());
		
		unselectedSubDomains.addAll(nextSubDomains);
		
		for (SubDomain sd: nextSubDomains) {
			SubDomainRef ref = rssWqGeometry.buildRef(sd);
			subDomainRefMap.put(sd, ref);
		}
		
		}
		
		if (selectedSubDomainsInRegions.isEmpty() == false) {
			
			String messageInRegions = WqI18n.create("network.elements.exist.in.region.messge").getText();
			String inRegionsStr = "";
			
			for (SubDomain nextSD: selectedSubDomainsInRegions) {
				inRegionsStr += ("         " + nextSD.getName() + "\n");
			}
						
			messageInRegions = MessageFormat.format(messageInRegions, inRegionsStr);
						
			String elementExistsMessageTitle = WqI18n.create("network.elements.exist.in.region.title").getText();
			
			int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
 			
			int showConfirmDialog = JOptionPane.showConfirmDialog(getMapPanel(), messageInRegions, elementExistsMessageTitle, optionType);
			
			// Cancel aborts. No moves the already-assigned subdomains to the unselected side. Any
			// other answer, closing the dialog included, keeps them selected.
			if (showConfirmDialog ==JOptionPane.CANCEL_OPTION ) {
				return;
			} else if (showConfirmDialog ==JOptionPane.NO_OPTION) {
				unselectedSubDomains.addAll(selectedSubDomainsInRegions);
			} else {
				selectedSubDomains.addAll(selectedSubDomainsInRegions);
			}

		}
		
		CreateNewRegionPanel createNewRegionPanel = new CreateNewRegionPanel();
		
		createNewRegionPanel.setData(unselectedSubDomains, selectedSubDomains);
				
		Window window = SwingUtilities.windowForComponent(getMapPanel());
		
		// APPLICATION_MODAL, so setVisible blocks until the dialog closes.
		OkCancelDialog dialog = new OkCancelDialog(window, createNewRegionPanel, Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setTitle("Create New Region");
		dialog.addValidator(new CreateRegionValidator(createNewRegionPanel, regionSet));
		// This listener is added without a property name, which is why CreateRegionListener checks
		// for ReturnStatus itself.
		dialog.addPropertyChangeListener(new CreateRegionListener(this, createNewRegionPanel, subDomainRefMap, regionSet, wqGeometry));
		dialog.setSize(470, 410);
		dialog.setDefaultSize(470, 410);
		dialog.setMinimumSize(new Dimension(470,410));
		dialog.setLocationRelativeTo(getMapPanel());
		dialog.setVisible(true);

		
	
	}

	/**
	 * Offers the non-default regions for renaming. RenameRegionValidator checks the entry and
	 * RenameRegionListener applies it.
	 */
	private void renameRegion(){

		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
		
		RenameRegionPanel renameRegionPanel = new RenameRegionPanel();
		
		List<WQRegion> wqGeoRegions = regionSet.getRegions().stream()
				.filter(wqRegion -> wqRegion != regionSet.getDefaultRegion())
				.collect(Collectors.toList());
		
		renameRegionPanel.setRegionList(wqGeoRegions);
				
		Window window = SwingUtilities.windowForComponent(getMapPanel());
		
		OkCancelDialog dialog = new OkCancelDialog(window, renameRegionPanel, Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setTitle("Rename Region");
		dialog.addValidator(new RenameRegionValidator(renameRegionPanel, regionSet));
		dialog.addPropertyChangeListener(new RenameRegionListener(renameRegionPanel));

		dialog.setSize(450,350);
		dialog.setMinimumSize(new Dimension(450,350));
		dialog.setLocationRelativeTo(getMapPanel());
		dialog.setVisible(true);

	}

	/**
	 * Collects the subdomains of each element in order, skipping null elements; an element listed
	 * twice contributes its subdomains twice.
	 */
	private List<SubDomain> elementsToSubDomains(WQGeometry wqGeoemetry, List<Element> elements) {
	
		List <SubDomain> subDomains = new ArrayList<SubDomain>();
		
		for (Element ele: elements) {
			if (ele == null)
				continue;
			
			List<SubDomain> nextSubDomains = wqGeoemetry.getSubDomainList(new SubDomainElementIdFilter(ele.getIndex()));
			subDomains.addAll(nextSubDomains);
		}

		return subDomains;
	}
	
	/**
	 * Free subdomains go straight into excludedWithConfirmation, which the panel shows as selected;
	 * AddToRegionListener moves the panel's selected items into the chosen region.
	 */
	private void addToRegion() {
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
				
		List<SubDomain> selectedSubDomains = elementsToSubDomains(rssWqGeometry, _selectedElements); 

		
		List<WQRegion> regionsNonDefault = regionSet.getRegions().stream()
				.filter(reg -> reg != regionSet.getDefaultRegion())
				.collect(Collectors.toList());
				
		List<SubDomain> existing = new ArrayList<SubDomain>();
		List<SubDomain> selectedInRegionsToRemove = new ArrayList<SubDomain>();
		
		// A subdomain in a non-default region is added to existing once per region holding it.
		for (SubDomain sd: selectedSubDomains) {
			WQSubDomainRef ref = rssWqGeometry.buildRef(sd);
			
			for (WQRegion wqRegion: regionsNonDefault) {
				if (wqRegion.contains(ref)) {
					existing.add(sd);
					selectedInRegionsToRemove.add(sd);
				}
			}
			
		}
		
		// What is left here belongs to no non-default region.
		selectedSubDomains.removeAll(selectedInRegionsToRemove);
				
		List<SubDomain> includedWithConfirmation = new ArrayList<SubDomain>();
		List<SubDomain> excludedWithConfirmation = new ArrayList<SubDomain>();
		
		excludedWithConfirmation.addAll(selectedSubDomains);
		
		if (existing.isEmpty() == false) {
			
			String elementExistsMessageTitle = WqI18n.create("network.elements.exist.in.region.title").getText();
			String messageInRegions = WqI18n.create("network.elements.exist.in.region.messge").getText();
			String inRegionsStr = "";
			
			for (SubDomain nextSD: existing) {
				inRegionsStr += ("         " + nextSD.getName() + "\n");
			}
						
			messageInRegions = MessageFormat.format(messageInRegions, inRegionsStr);

			
			int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
			 			
			int showConfirmDialog = JOptionPane.showConfirmDialog(getMapPanel(), messageInRegions, elementExistsMessageTitle, optionType);
			
			// Cancel aborts. No puts the already-assigned subdomains in includedWithConfirmation.
			// Any other answer, closing included, adds them to excludedWithConfirmation along with
			// the free ones.
			if (showConfirmDialog == JOptionPane.CANCEL_OPTION) {
				return;
			} else if (showConfirmDialog == JOptionPane.NO_OPTION) {
				includedWithConfirmation.addAll(existing);
			} else {
				excludedWithConfirmation.addAll(existing);
			}

		}
				
		AddElementToRegionPanel addElementToRegionPanel = new AddElementToRegionPanel();
		
		addElementToRegionPanel.setData(regionsNonDefault, includedWithConfirmation, excludedWithConfirmation);
		
		Window window = SwingUtilities.windowForComponent(getMapPanel());

		OkCancelDialog displayDialog = new OkCancelDialog(window, addElementToRegionPanel, Dialog.ModalityType.APPLICATION_MODAL);
		
		displayDialog.setTitle(WqI18n.create("AddToRegion.Title").getText());
		displayDialog.setSize(new Dimension(620, 500));
		displayDialog.setMinimumSize(new Dimension(620, 500));
		
		// Registered for ReturnStatus only, so AddToRegionListener need not check the property
		// name.
		displayDialog.addPropertyChangeListener("ReturnStatus", 
				new AddToRegionListener(addElementToRegionPanel, excludedWithConfirmation, rssWqGeometry, regionSet));
		
		displayDialog.setLocationRelativeTo(window);
		// The dialog is modal, so this returns only after it is closed.
		displayDialog.setVisible(true);
		
		Set<SubDomainRef> subIddmns = regionSet.getRegions().get(0).getElements();
		
		SubDomainRef actualSubDomainRef = subIddmns.iterator().next();
		SubDomain subDoamin = actualSubDomainRef.getSubDomain(rssWqGeometry);
		
		_mapPanel.repaint();
				
	}

	/**
	 * For each non-default region holding a selected subdomain, gathers two lists: index 0 for its
	 * members that are not selected and index 1 for the selected ones. It then opens the Remove
	 * from Region dialog on that map.
	 */
	private void removeFromRegion() {
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();

		List<WQRegion> regionsNonDefault = regionSet.getRegions().stream()
				.filter(reg -> reg != regionSet.getDefaultRegion())
				.collect(Collectors.toList());
				
		List<SubDomain> selectedSubDomains = elementsToSubDomains(rssWqGeometry, _selectedElements); 
		
		WQRegion preferredRegion = null;
		
		// When there is one, the region holding the first subdomain of the right-clicked element
		// is shown first.
		if (_elementAtPopupLocation != null) {
			List<SubDomain> popupSubDomains = elementsToSubDomains(rssWqGeometry, Collections.singletonList(_elementAtPopupLocation)); 

			if (popupSubDomains.isEmpty() == false) {
			
				WQSubDomainRef ref = rssWqGeometry.buildRef(popupSubDomains.get(0));
							
				for (WQRegion nextRegion: regionsNonDefault) {
					if (nextRegion.contains(ref)) {
						preferredRegion = nextRegion;
						break;
					}
				}
			}
			
		}
								
		Map<WQRegion, List<List<SubDomain>>> matchingRegionAndElements = new HashMap<WQRegion, List<List<SubDomain>>>();

		List<WQRegion> matchingRegions = new ArrayList<WQRegion>();
		
		for (SubDomain sd: selectedSubDomains) {
			WQSubDomainRef ref = rssWqGeometry.buildRef(sd);
			
			for (WQRegion wqRegion: regionsNonDefault) {
				
				if (wqRegion.contains(ref) == false) {
					continue;
				}
								
				List<List<SubDomain>> existingMatchingSubDomain = matchingRegionAndElements.get(wqRegion);
				
				// On first sight of a region, list 0 is filled with all its members, and selected
				// ones are then moved to list 1 one by one. A region holding a, b and c, with a
				// selection of a and c, ends as [b] and [a, c].
				if (existingMatchingSubDomain == null) {
					existingMatchingSubDomain = new ArrayList<List<SubDomain>>();
					existingMatchingSubDomain.add(new ArrayList<SubDomain>());
					existingMatchingSubDomain.add(new ArrayList<SubDomain>());
					
					matchingRegionAndElements.put(wqRegion, existingMatchingSubDomain);

					Set<SubDomainRef> subDomainRefs = wqRegion.getElements();
					
					for (SubDomainRef subDomRef : subDomainRefs) {
						List<SubDomain> firstList = existingMatchingSubDomain.get(0);
						
						firstList.add(subDomRef.getSubDomain(rssWqGeometry));
					}
					
				}
				
				List<SubDomain> targetList = existingMatchingSubDomain.get(1);
				
				targetList.add(sd);
				
				existingMatchingSubDomain.get(0).remove(sd);
				
				// Added once per matching subdomain, so a region can appear here several times.
				matchingRegions.add(wqRegion);

			}
			
		}

		WQRegion regionToShow = null;
		if (preferredRegion != null) {
			regionToShow = preferredRegion;
		} else if (matchingRegions.isEmpty() == false)  {
			regionToShow = matchingRegions.get(0);
		}
			
		RemoveElementsFromRegionPanel removeElements = new RemoveElementsFromRegionPanel();
		
		removeElements.setData(matchingRegions, regionToShow, matchingRegionAndElements);
		
		Window window = SwingUtilities.windowForComponent(getMapPanel());

		OkCancelDialog displayDialog = new OkCancelDialog(window, removeElements, Dialog.ModalityType.APPLICATION_MODAL);
		
		displayDialog.setTitle(WqI18n.create("RemoveFromRegion.Title").getText());
		displayDialog.setSize(new Dimension(620, 500));
		displayDialog.setMinimumSize(new Dimension(620, 500));
		
		// RemoveFromRegionListener removes each region's list 1 when the dialog returns a non-zero
		// status.
		displayDialog.addPropertyChangeListener("ReturnStatus", 
				new RemoveFromRegionListener(this, removeElements, rssWqGeometry));
		
		displayDialog.setLocationRelativeTo(window);
		displayDialog.setVisible(true);
		
		Set<SubDomainRef> subIddmns = regionSet.getRegions().get(0).getElements();
		
		SubDomainRef actualSubDomainRef = subIddmns.iterator().next();
		SubDomain subDoamin = actualSubDomainRef.getSubDomain(rssWqGeometry);
				
	}

	/**
	 * Opens the Delete Region dialog on the non-default regions. It preselects the region holding
	 * the first subdomain of the right-clicked element, when there is one.
	 */
	private void deleteRegion() {
		
		WqGeometry wqGeometry = (WqGeometry) getMap();
		RssWQGeometry rssWqGeometry = wqGeometry.getRssWqGeometry();
		
		WQRegionSet regionSet = rssWqGeometry.getRegionSet();
		
		List<WQRegion> regionsNonDefault = regionSet.getRegions().stream()
				.filter(reg -> reg != regionSet.getDefaultRegion())
				.collect(Collectors.toList());
		
		DeleteRegionPanel deleteRegion = new DeleteRegionPanel();
		
		WQSubDomainRef ref = null;
		
		List<SubDomain> subDomains = rssWqGeometry.getSubDomainList()
				.stream()
				.filter(new SubDomainElementIdFilter(_elementAtPopupLocation.getIndex()))
				.collect(Collectors.toList());

		if (subDomains.isEmpty() == false) {
			SubDomain sd = subDomains.get(0);
			ref = rssWqGeometry.buildRef(sd);
		}
		
		WQRegion sdRegion = null;
		
		for (int i = 0; i < regionsNonDefault.size(); i++) {
						
			if (regionsNonDefault.get(i).contains(ref)) {
				sdRegion = regionsNonDefault.get(i);
				break;
			}
			
		}
		
		deleteRegion.setData(regionsNonDefault, sdRegion);
		
		Window window = SwingUtilities.windowForComponent(getMapPanel());

		OkCancelDialog displayDialog = new OkCancelDialog(window, deleteRegion, Dialog.ModalityType.APPLICATION_MODAL);
		
		displayDialog.setTitle(WqI18n.create("DeleteRegion.Title").getText());
		Dimension deleteRegionDimensions = new Dimension( 320, 110);

		displayDialog.setMinimumSize(deleteRegionDimensions);
		displayDialog.setPreferredSize(deleteRegionDimensions);
		
		// pack sizes the dialog using the preferred size just set.
		displayDialog.pack();

		displayDialog.addPropertyChangeListener("ReturnStatus", 
				new DeleteRegionListener(deleteRegion, regionSet));
		
		displayDialog.setLocationRelativeTo(window);
		displayDialog.setVisible(true);
		
	}
	
	public RssSystemGlyph getSystemGlyph() {
		return _systemGlyph;
	}


	/**
	 * Clears both selections; the system glyph is checked for null because it is absent when no
	 * network was found.
	 */
	@Override
	public void clearSelection()
	{
		_selectedElements.clear();
		if (_systemGlyph != null)
			_systemGlyph.clearSelection();
	}

	/**
	 * Looks up the stream alignment glyph on the map panel by class name; draw and findReservoir
	 * both handle a null result.
	 */
	protected StreamAlignmentGlyph getStreamAlignmentGlyph()
	{
		Object mapGlyph = _mapPanel.findGlyphOfClass(StreamAlignmentGlyph.class.getName());
		return (StreamAlignmentGlyph)mapGlyph;
	}

	/**
	 * Registered as a service so the map glyph factory can pair WqGeometry map objects with this
	 * glyph class.
	 */
	@ServiceProvider(service=MapGlyphMappingProvider.class)
	public static class GeometrypMapGlypyMappingProvider implements MapGlyphMappingProvider {

		@Override
		public String getMapObjectInterfaceClass() 
		{
			return WqGeometry.class.getName();
		}

		@Override
		public String getMapGlyphClass() 
		{
			return GeometryMapGlyph.class.getName();
		}

	}
}
