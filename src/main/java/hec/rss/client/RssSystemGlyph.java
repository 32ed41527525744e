/*
 * Draws the elements of an RssSystem (reservoirs, reaches, junctions, diversions and diverted
 * outlets) on a map panel, and handles picking, selecting, creating and moving them. draw() paints
 * each kind of element in a fixed order, using colours and widths from per-element draw-data
 * providers, and then paints the selected elements on top in yellow. Mouse handlers convert a
 * pixel point to world coordinates and look up an element within a few pixels. Selections are kept
 * as Selection objects in _selectionList, and popups and double-clicks are passed to the current
 * MapApplicationModule. Selection changes are sent to, and received from, other glyphs through a
 * GraphicElementSelectionEventSupport that the constructor registers with the shared
 * GraphicElementSelector. init() must run after construction: it snaps junction nodes onto the
 * stream alignment and installs the Ctrl+F find action, which abort() removes again.
 */
package hec.rss.client;

import hec.appInterface.AppDaddy;
import hec.appInterface.ApplicationFrame;
import hec.clientapp.client.ClientApp;
import hec.clientapp.model.StreamAlignment;
import hec.gui.NameDialog;
import hec.lang.NamedType;
import hec.map.AreaSymbol;
import hec.map.LayerSymbol;
import hec.map.LineSymbol;
import hec.map.LocalPt;
import hec.map.MapGlyph;
import hec.map.MapGlyph.Selection;
import hec.map.MapLabelItem;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.ModeDrawingAttributeSet;
import hec.map.ModelDrawingAttributeSet;
import hec.map.ModelDrawingAttributeSetFactory;
import hec.map.PointSymbol;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.WorldRegion;
import hec.map.appInterface.MapApplicationModule;
import hec.map.selection.GraphicElementSelection;
import hec.map.selection.GraphicElementSelectionEvent;
import hec.map.selection.GraphicElementSelectionEventListener;
import hec.map.selection.GraphicElementSelectionEventNotifier;
import hec.map.selection.GraphicElementSelectionEventSupport;
import hec.map.selection.GraphicElementSelector;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;
import hec.model.StreamJunction;
import hec.model.StreamNode;
import hec.model.StreamSegment;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.JunctionElement;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.Routing;
import hec.rss.model.RssAlt;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.model.StreamNameMapper;
import hec.rss.model.TimeStepRoutingElement;
import hec.rss.model.TimeStepUtil;
import hec.rss.server.RoutingPanel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import lombok.SneakyThrows;
import rma.lang.RmaMath;
import rma.swing.FindDialog;
import rma.swing.FindListener;
import rma.swing.RmaColor;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAConst;

public class RssSystemGlyph extends MapGlyph
implements GraphicElementSelectionEventListener, GraphicElementSelectionEventNotifier,
		   RssGlyph, ActionListener, FindListener {





	/**
	 * Network drawn and edited by this glyph; set once by the constructor. Every lookup and
	 * creation method defers to it, and most public entry points return early while it is null.
	 */
	RssSystem _sysmap = null;
	/**
	 * Supplies per-reach colours, widths and flags to drawReach and drawSelectedReach. The
	 * constructor sets a SimpleDrawDataProvider, and setReachDataProvider can replace it.
	 */
	RssSystemGlyph$ReachDrawDataProvider _reachDrawDataProvider;
	/**
	 * Supplies per-reservoir fill, outline, reach width and dam width to drawReservoir and
	 * drawSelectedReservoir.
	 */
	RssSystemGlyph$ReservoirDrawDataProvider _reservoirDrawDataProvider;
	/**
	 * Supplies junction sizes and colours. It is also asked with a null element for default data,
	 * which sets the pick buffer when nodes are created.
	 */
	RssSystemGlyph$JunctionDrawDataProvider _junctionDrawDataProvider;
    /**
     * Diversion widths and colours for the current map scale. draw() recomputes it on every paint,
     * getDiversionData fills it lazily, and drawEndArrow reads it without checking, so it must be
     * set before any diversion is drawn.
     */
    RssSystemDPDiversionData _diversionData;


	/**
	 * Current selection in selection order. contains() and remove() depend on how Selection
	 * defines equality, and element 0 is what getSelectedObject reports.
	 */
	List<Selection> _selectionList = new ArrayList<>();

	/**
	 * Images are static, so every glyph instance shares them and loads them only on the first
	 * construction. drawReservoir draws a fallback dot only while _impactImage is null.
	 */
	static Image _impactImage = null;
	static Image _reachImage = null;
	static Image _tsImage = null;

	/**
	 * This glyph's own copy of the mode's drawing attributes. It decides which kinds
	 * ("Reservoirs", "Reaches", "Junctions", "Diversions") are drawn and can be picked. It stays
	 * null when the current mode has no attribute set.
	 */
	RssDrawingAttributeSet _rssDas = null;

    /**
     * The find action and its type chooser are built on first use. The chooser must exist before
     * selectFirstRecord or selectLastRecord is called.
     */
    private AbstractAction _findAction;
    private JPanel _findTypePanel;
    private RmaJComboBox _findTypeCombo;

	/**
	 * Element highlighted by the last tooltip lookup. It is redrawn in normal style on the next
	 * lookup, so only one hover highlight shows at a time.
	 */
	private Element _lastElement;
    /**
     * Read from the system property NetworkGlyph.HighlightElements. When it is true, hovering over
     * an element draws it as selected.
     */
    private boolean _highlightElements;

    /**
     * Sends selection events to registered listeners, including the shared GraphicElementSelector
     * added in the constructor.
     */
    private GraphicElementSelectionEventSupport _geSupport =
        new GraphicElementSelectionEventSupport();

	/**
	 * Scratch vertex arrays for the small diamonds drawn in drawSelectedReservoir. They are
	 * static, so all instances share them and overwrite them for each vertex.
	 */
	static int _xpt[] = new int[4];
	static int _ypt[] = new int[4];

	static {
		// Registers the map layer symbols for junctions, reaches, reservoirs and diversions under
		// layer ids 3 to 6. This runs once, when the class is loaded.
		LayerSymbol.addLayerSymbol(3,
								   new RssSystemGlyph$ResJunctionSymbol());
		LayerSymbol.addLayerSymbol(4,
								   new RssSystemGlyph$ResReachSymbol());
		LayerSymbol.addLayerSymbol(5,
								   new RssSystemGlyph$ResReservoirSymbol());
        LayerSymbol.addLayerSymbol(6,
								   new RssSystemGlyph$ResDiversionSymbol());
		// the network's drawing attributes in each mode (the sets this glyph's constructor asks for)
		ModelDrawingAttributeSetFactory.addMapping("PriroVan", RssDrawingAttributeSet.class.getName());
	}


	@SneakyThrows
	public RssSystemGlyph(MapPanel mapPanel, RssSystem map) {
		super(mapPanel, map);
        // All three providers start as one SimpleDrawDataProvider type bound to this glyph, so
        // drawing works before any setter is called.
        _reservoirDrawDataProvider = new RssSystemGlyph$SimpleDrawDataProvider(this);
        _reachDrawDataProvider = new RssSystemGlyph$SimpleDrawDataProvider(this);
        _junctionDrawDataProvider = new RssSystemGlyph$SimpleDrawDataProvider(this);
        _sysmap = map;
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case.
        _highlightElements = Boolean.getBoolean("NetworkGlyph.HighlightElements");

        // Both the impact image and the reach image are loaded from the same resource. Each is
        // loaded only if an earlier instance has not already set it.
        if (_impactImage == null) {
            _impactImage = RmaImage.loadURLImage(mapPanel, "Images/fia3.gif");
        }
        if (_reachImage == null) {
            _reachImage = RmaImage.loadURLImage(mapPanel, "Images/fia3.gif");
        }
        if (_tsImage == null) {
            _tsImage = RmaImage.loadURLImage(mapPanel, "Images/modelup.gif");
        }

        // The attribute set is looked up by the current module's string form. With none, the
        // constructor returns early, leaving _rssDas null and the selector not registered as a
        // listener.
        ModeDrawingAttributeSet mdas = ModeDrawingAttributeSet.getModeAttributeSet(AppDaddy.getFrame().getCurrentModule().toString());
        if (mdas == null) {
            return;
        }

        // Clones the mode's "PriroVan" set, so visibility changes made through this glyph go to
        // its own copy.
        _rssDas = (RssDrawingAttributeSet) mdas.getModelAttributeSet("PriroVan");
        if (_rssDas != null) {
            _rssDas = (RssDrawingAttributeSet) _rssDas.clone();
        }
        // Selection events fired through _geSupport reach the shared selector from here on.
        _geSupport.addListener(GraphicElementSelector.getInstance());
	}

    /**
     * Replaces the attribute set without cloning, so later changes through this glyph also change
     * the caller's object.
     */
    public void setDrawingAttributeSet(RssDrawingAttributeSet das) {
        _rssDas = das;
    }

	/**
	 * Locks the system with code 1, then removes the Ctrl+F binding and the "findElement" action
	 * that init() installed. close() calls this as well.
	 */
	public void abort() {
        if (_sysmap != null) {
            _sysmap.setLocked(1);
        }

        _mapPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                         .remove(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				InputEvent.CTRL_DOWN_MASK));
        _mapPanel.getActionMap().remove("findElement");
    }

    /**
     * With a stream alignment present, node streams are resolved first. The fix-ups then work on
     * resolved streams. Setting the property PriroVan.NoFixUpNodeLocations skips both location
     * fix-ups.
     */
    @Override
    public void init() {
        // The superclass init runs first, so the map and panel state it sets up are ready before
        // nodes are adjusted.
        super.init();
        RssSystem rssSys = (RssSystem) getMap();
        StreamAlignmentGlyph aligGlyph;

        // The adjustments need both a stream alignment glyph on the panel and a system. Without
        // them, node positions are left exactly as loaded.
        if ((aligGlyph = getStreamAlignmentGlyph()) != null && rssSys != null) {
            // resolve the streams of the nodes against the stream alignment
            StreamNameMapper.resolveNodeStreams(rssSys, rssSys.getAlignment());
            if (!Boolean.getBoolean("PriroVan.NoFixUpNodeLocations")) {
                // Confluences are fixed first, so the station pass below works from node locations
                // that are already snapped.
                fixJunctionLocationsAtConfluences(rssSys);
                Vector elements = rssSys.getElementVectorByClass( JunctionElement.class);
                for (int i = 0; i < elements.size(); i++) {
                    JunctionElement el = (JunctionElement) elements.get(i);
                    StreamElement stream;
                    if ((stream = el.getStream()) != null) {
                        // Projects the junction's reference point onto its stream to get a station
                        // and converts that to a line coordinate. For example, a reference point
                        // at station 1200 becomes the coordinate matching station 1200, such as
                        // 0.35.
                        double station = stream.getStationByLocation(el.getReferencePt());
                        double xsCoord = stream.getCoordByStation(station);
                        List nodes = el.getNodeVector();
                        for (int j = 0; j < nodes.size(); j++) {
                            RssNode rn = (RssNode) nodes.get(j);
                            // Only nodes on the junction's own stream are moved onto that
                            // coordinate; nodes on other streams keep theirs. The comparison is
                            // exact, so any difference at all resets both the coordinate and the
                            // station.
                            if (rn.getStreamCoord() != xsCoord && rn.getStreamIndex() == stream.getIndex()) {
                                rn.setStreamCoord(xsCoord);
                                rn.setStreamStation(station);
                            }
                        }
                    }
                }
            }
        }

        _findAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                findAction();
            }
        };
        // Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Ctrl+F works whenever focus is
        // anywhere inside the map panel. Running init again replaces the same binding instead of
        // adding a second one.
        _mapPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK),
                "findElement");
        _mapPanel.getActionMap().put("findElement", _findAction);
    }

    /**
     * Shows the find dialog with a chooser for the element type.
     */
    protected void findAction() {
        // The type panel and its combo box are built once and reused by every later dialog, so the
        // combo keeps the last type chosen. Its four entries must match the strings that
        // findElement tests.
        if (_findTypePanel == null) {
            _findTypePanel = new JPanel(new GridBagLayout());
            JLabel label = new JLabel("Element Type");
            GridBagConstraints c;

            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.NONE;
            c.insets = RmaInsets.INSETS5005;
            _findTypePanel.add(label, c);

            Vector<String> items = new Vector<>();
            items.add("Reservoir");
            items.add("Reach");
            items.add("Junction");
            items.add("Diversion");
            _findTypeCombo = new RmaJComboBox(items);

            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 1;
            c.weighty = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = RmaInsets.INSETS5505;
            _findTypePanel.add(_findTypeCombo, c);
        }

        // The dialog is non-modal and uses this glyph as its FindListener, so its searches arrive
        // in selectFirstRecord and selectLastRecord.
        FindDialog dialog = new FindDialog(ClientApp.frame(), false, this);
        GridBagConstraints cc;

        cc = new GridBagConstraints();
        cc.gridx=0;
        cc.gridy=1;
        cc.weightx=1;
        cc.weighty=0;
        cc.gridwidth=2;
        cc.anchor = GridBagConstraints.NORTHWEST;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.insets = RmaInsets.INSETS5555;
        // The type panel is added at grid row 1, spanning two columns and stretching horizontally.
        dialog.getContentPane().add(_findTypePanel, cc);

        dialog.setShowOptions(false);
        dialog.setTitle("Find Element");
        dialog.pack();
        dialog.setLocationRelativeTo(getMapPanel());
        dialog.setVisible(true);
    }

    public void close() {
        abort();
    }

    @Override
    public NamedType findObject(LocalPt point) {
		// Converts the pixel point with the panel's current scale and uses the world-point search,
		// so both overloads give the same result.
		if (_sysmap == null ||
			point == null) {
			return null;
		}
		return findObject(_mapPanel.scale().lp2wp(point));
	}

	public NamedType findObject(WorldPt point) {
		if (_sysmap == null ||
			point == null) {
			return null;
		}

		// Search buffer is the world width of five pixels at the current scale. For example, at 2
		// map units per pixel the buffer is 10 units.
		double buffer = _mapPanel.scale().x2e(5) - _mapPanel.scale().x2e(0);
		NamedType object = null;

        // Kinds are tried in a fixed order: junction, reach, reservoir, diverted outlet,
        // diversion. The first hit wins, so a junction on top of a reach is picked ahead of the
        // reach. Each kind is tried only while it is shown.
        if (_rssDas.isAttributeShown("Junctions")) {
            object = _sysmap.findJunction(point, buffer);
        }
		if (object == null &&
            _rssDas.isAttributeShown("Reaches")) {
			object = findReach(point, buffer);
		}
		if (object == null &&
		    _rssDas.isAttributeShown("Reservoirs")) {
			// The reservoir test takes no buffer: it uses the stream-based or area test in
			// findReservoir(WorldPt).
			object = findReservoir(point);
		}
		// Diverted outlets follow the "Reservoirs" flag rather than a flag of their own, the same
		// as when draw() paints a selected outlet.
		if (object == null &&
		    _rssDas.isAttributeShown("Reservoirs")) {
			object = findDivertedOutlet(point, buffer);
		}
		if (object == null &&
		     _rssDas.isAttributeShown("Diversions")) {
			object = findDiversion(point, buffer);
		}
		return object;
	}

	/**
	 * Handles a popup request. A hit that is not yet selected replaces the whole selection, while
	 * a hit that is already selected keeps any multi-selection, so the module can act on all
	 * selected elements at once.
	 */
	public boolean objectPopupMenu(LocalPt lp, int modifier) {
		NamedType object = findObject(lp);
		if (object == null) {
			return false;
		} else {
			Selection sel = new Selection(this, object, false);
			if (!_selectionList.contains(sel)) {
				this.clearSelection();
				_selectionList.add(sel);
			}
			// The highlight is drawn straight onto the screen graphics and onto the buffered
			// image, so it shows at once and survives the next blit of the buffer without a full
			// repaint.
			drawSelectedElement(_mapPanel.viewport().getGraphics(),
								_mapPanel.scale(),
								(Element) object);
            drawSelectedElement(_mapPanel.viewport().getBufferedGraphics(),
                    _mapPanel.scale(), (Element) object);


			ApplicationFrame appFrame = 	(ApplicationFrame)AppDaddy.getFrame();
			MapApplicationModule mam = (MapApplicationModule)appFrame.getCurrentModule();

			// With one selection the module gets that object; otherwise it gets the whole array
			// from getSelections(), in selection order.
			if(_selectionList.size() == 1) {
				return mam.objectPopupMenu(object, lp);
			} else {
				return mam.objectPopupMenu(getSelections(), lp);
			}

		}
	}

	/**
	 * Clicking adds to the selection without clearing it. A new hit is highlighted and announced
	 * to listeners as an addition.
	 */
	@Override
	public NamedType objectSelect(LocalPt lp, int modifier) {
		NamedType object = findObject(lp);
		if (object != null) {
			Selection sel = new Selection(this, object, false);
			boolean found = _selectionList.contains(sel);
			if (!found) {
				_selectionList.add(sel);
				drawSelectedElement(_mapPanel.viewport().getGraphics(),
							_mapPanel.scale(),
							(Element) object);
                drawSelectedElement(_mapPanel.viewport().getBufferedGraphics(),
                        _mapPanel.scale(), (Element) object);
                this._geSupport.addToSelection(_geSupport, buildEvent(object));
            } else if (found) {
				// Clicking an element that is already selected removes it only while Shift is held
				// and Meta is not. A full repaint then erases its highlight.
				if (isShiftDown(modifier) &&
		 		   	(modifier & InputEvent.META_MASK) == 0) {
					_selectionList.remove(sel);
					_mapPanel.paintMap();
				}
			}
		} else {
			// A click on empty map clears the local selection and tells listeners that the
			// selection was cleared.
			this.clearSelection();
            _geSupport.clearSelection(_geSupport, null);
        }
		return object;

	}

    /**
     * Sets the provider that drawReservoir and drawSelectedReservoir ask for each reservoir's
     * colours and widths.
     */
    public void setReservoirDataProvider(
            RssSystemGlyph$ReservoirDrawDataProvider rdp) {
        Objects.nonNull(rdp);
        _reservoirDrawDataProvider = rdp;
    }

    /**
     * Sets the provider that drawReach and drawSelectedReach ask for each reach's colours and
     * widths.
     */
    public void setReachDataProvider(RssSystemGlyph$ReachDrawDataProvider rdp) {
        Objects.nonNull(rdp);
        _reachDrawDataProvider = rdp;
    }

    /**
     * Sets the provider used by drawJunction, by the control-point squares in drawReservoir, and,
     * with a null element, for default junction sizes.
     */
    public void setJunctionDataProvider(RssSystemGlyph$JunctionDrawDataProvider jdp) {
        _junctionDrawDataProvider = jdp;
    }

    /**
     * Wraps the description from buildSelection in an event, as sent through _geSupport when
     * objectSelect adds a new hit.
     */
    protected GraphicElementSelectionEvent buildEvent(NamedType nt) {
        GraphicElementSelection sel = buildSelection(nt);
        GraphicElementSelectionEvent ev =
            new GraphicElementSelectionEvent();
        ev.setSelection(sel);
        return ev;
    }

    /**
     * The source is always "PriroVan". Type and alternative name are filled only for Elements, and
     * the alternative name only when the system has an alternative.
     */
    protected GraphicElementSelection buildSelection(NamedType nt) {
        GraphicElementSelection ges = new GraphicElementSelection();
        ges.setName(nt.getName());
        ges.setSrc("PriroVan");
        if (nt instanceof Element) {
            Element el = (Element) nt;
            ges.setType(el.getElementType());
            RssSystem sys = el.getSystem();
            RssAlt alt = sys.getAlternative();
            if (alt != null) {
                ges.setAltName(alt.getName());
            }
        }
        return ges;
    }


	/**
	 * Always makes the hit the only selection and highlights it before passing it to the module.
	 * Returns true whenever something was hit, whatever the module does with it.
	 */
	public boolean objectDoubleClick(LocalPt lp, int modifier) {
		NamedType object = findObject(lp);
		if (object == null) {
			return false;
		}

		_selectionList.clear();
		Selection sel = new Selection(this, object, false);
		_selectionList.add(sel);

		drawSelectedElement(_mapPanel.viewport().getGraphics(),
				_mapPanel.scale(),
				(Element) object);

        drawSelectedElement(_mapPanel.viewport().getBufferedGraphics(),
                _mapPanel.scale(), (Element) object);

        ApplicationFrame appFrame = 	(ApplicationFrame) AppDaddy.getFrame();
		MapApplicationModule mam = (MapApplicationModule) appFrame.getCurrentModule();
		mam.objectDoubleClick(object, lp);

		return true;
	}

	/**
	 * Looks only for junctions. The buffer is the world width of five pixels measured from the
	 * click's own x position, rather than from pixel 0.
	 */
	public boolean junctionPopupMenu(LocalPt lp) {
		if (_sysmap == null ||
			lp == null) {
			return false;
		}

		double buffer = _mapPanel.scale().x2e(lp.x + 5) -
			_mapPanel.scale().x2e(lp.x);
		WorldPt wp = _mapPanel.scale().lp2wp(lp);
		JunctionElement object = null;
		if ((object = _sysmap.findJunction(wp, buffer)) != null) {

			// A junction popup always replaces the selection with that single junction.
			_selectionList.clear();
			Selection sel = new Selection(this, object, false);
			_selectionList.add(sel);
			drawSelectedJunction(_mapPanel.viewport().getGraphics(),
					_mapPanel.scale(),
					object,
					false,false);
            drawSelectedJunction(_mapPanel.viewport().getBufferedGraphics(),
                    _mapPanel.scale(), object, false, false);

			ApplicationFrame appFrame = 	(ApplicationFrame)AppDaddy.getFrame();
			MapApplicationModule mam = (MapApplicationModule)appFrame.getCurrentModule();
			// The module's return value is ignored; the method reports true because a junction was
			// found.
			mam.objectPopupMenu(object, lp);

			return true;
		}

		return false;
	}


	/**
	 * Same flow as junctionPopupMenu, but restricted to reaches and with the reach highlighted.
	 */
	public boolean reachPopupMenu(LocalPt lp) {
		if (_sysmap == null ||
			lp == null) {
			return false;
		}
		double buffer = _mapPanel.scale().x2e(lp.x + 5) - _mapPanel.scale().x2e(lp.x);
		WorldPt wp = _mapPanel.scale().lp2wp(lp);
		ReachElement object = null;
		if ((object = findReach(wp, buffer)) != null) {

			_selectionList.clear();
			Selection sel = new Selection(this, object, false);
			_selectionList.add(sel);
			drawSelectedReach(_mapPanel.viewport().getGraphics(),
					_mapPanel.scale(),
					object,
					false,false);
            drawSelectedReach(_mapPanel.viewport().getBufferedGraphics(),
                    _mapPanel.scale(), object, false, false);

			ApplicationFrame appFrame = 	(ApplicationFrame)AppDaddy.getFrame();
			MapApplicationModule mam = (MapApplicationModule)appFrame.getCurrentModule();
			mam.objectPopupMenu(object, lp);
			return true;
		}

		return false;
	}

	/**
	 * Same flow for reservoirs. findReservoir takes no buffer, because it tests the stream under
	 * the point or the reservoir area.
	 */
	public boolean reservoirPopupMenu(LocalPt lp) {
		if (_sysmap == null ||
			lp == null) {
			return false;
		}

		WorldPt wp = _mapPanel.scale().lp2wp(lp);
		ReservoirElement object = null;

		if ((object = findReservoir(wp)) != null) {

			_selectionList.clear();
			Selection sel = new Selection(this, object, false);
			_selectionList.add(sel);
			drawSelectedReservoir(_mapPanel.viewport().getGraphics(),
								  _mapPanel.scale(),
								  object,
								  false,false);
            drawSelectedReservoir(_mapPanel.viewport().getBufferedGraphics(),
                    _mapPanel.scale(), object, false, false);

			ApplicationFrame appFrame = (ApplicationFrame)AppDaddy.getFrame();
			MapApplicationModule mam = (MapApplicationModule)appFrame.getCurrentModule();
			mam.objectPopupMenu(object, lp);

			return true;
		}
		return false;
	}

	/**
	 * Same flow for the diverted outlets of reservoirs, using a five-pixel buffer.
	 */
	public boolean divertedOutletPopupMenu(LocalPt lp) {
		if (_sysmap == null ||
			lp == null) {
			return false;
		}

		double buffer = _mapPanel.scale().x2e(lp.x + 5) - _mapPanel.scale().x2e(lp.x);
		WorldPt wp = _mapPanel.scale().lp2wp(lp);
		DivertedOutletElement object = null;
		if ((object = findDivertedOutlet(wp, buffer)) != null) {

			_selectionList.clear();
			Selection sel = new Selection(this, object, false);
			_selectionList.add(sel);
			drawSelectedDivertedOutlet(_mapPanel.viewport().getGraphics(),
					_mapPanel.scale(),
					object,
					false,false);
            drawSelectedDivertedOutlet(_mapPanel.viewport().getBufferedGraphics(),
                    _mapPanel.scale(), object, false, false);

			ApplicationFrame appFrame = (ApplicationFrame)AppDaddy.getFrame();
			MapApplicationModule mam = (MapApplicationModule)appFrame.getCurrentModule();
			mam.objectPopupMenu(object, lp);
			return true;
		}

		return false;
	}


	/**
	 * Same flow for diversions, using a five-pixel buffer.
	 */
	public boolean diversionPopupMenu(LocalPt lp) {
		if (_sysmap == null ||
			lp == null) {
			return false;
		}

		double buffer = _mapPanel.scale().x2e(lp.x + 5) - _mapPanel.scale().x2e(lp.x);
		WorldPt wp = _mapPanel.scale().lp2wp(lp);
		DiversionElement object = null;
		if ((object = findDiversion(wp, buffer)) != null) {

			_selectionList.clear();
			Selection sel = new Selection(this, object, false);
			_selectionList.add(sel);
			drawSelectedDiversion(_mapPanel.viewport().getGraphics(),
					_mapPanel.scale(),
					object,
					false,false);
            drawSelectedDiversion(_mapPanel.viewport().getBufferedGraphics(),
                    _mapPanel.scale(), object, false, false);

			ApplicationFrame appFrame = (ApplicationFrame)AppDaddy.getFrame();
			MapApplicationModule mam = (MapApplicationModule)appFrame.getCurrentModule();
			mam.objectPopupMenu(object, lp);
			return true;
		}
		return false;

	}


	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
	}


	@Override
	public boolean isShown() {
		// Visibility is stored in the attribute set. Without one, the glyph reports itself hidden.
		if (_rssDas == null) {
			return false;
		}
		return _rssDas.isShown();
	}



	@Override
	public void setShown(boolean shown) {
		// Without an attribute set there is nothing to store visibility in, so the call has no
		// effect.
		if (_rssDas == null) {
			return;
		}
		_rssDas.setShown(shown);
	}

	/**
	 * Redraws each selected element in its normal style straight onto the screen before emptying
	 * the list. Listeners are told the selection was cleared even when it was already empty, but
	 * the map is repainted only if something was selected.
	 */
	@Override
	public void clearSelection() {
		int size = _selectionList.size();
		boolean paint = size > 0;
		if (size > 0) {
			Graphics g = _mapPanel.viewport().getGraphics();
			for (int i = 0; i < size; i++) {
				Selection sel = _selectionList.get(i);
				drawElement(g, _mapPanel.scale(), (Element) sel.object);
			}
		}
		_selectionList.clear();
        _geSupport.clearSelection(_geSupport, null);

        if (paint) {
			_mapPanel.paintMap();
		}
	}

	/**
	 * Removes the first Selection holding this very object (compared by identity, not equals) and
	 * stops, so the loop index never runs past a removed entry. Listeners are not told, and the
	 * map is repainted only when an entry was removed.
	 */
	public void clearSelection(Object object) {
		boolean found = false;
		for (int i = 0; i < _selectionList.size(); i++) {
			Selection sel = _selectionList.get(i);
			if (sel != null && sel.object == object) {
				_selectionList.remove(sel);
				found = true;
				break;
			}
		}
		if (found) _mapPanel.paintMap();
	}


	/**
	 * Same as the object form, but matches on element name. The name must not be null, since
	 * equals is called on it.
	 */
	@Override
	public void clearSelection(String name) {
		boolean found = false;
		for (int i = 0; i < _selectionList.size(); i++) {
			Selection sel = _selectionList.get(i);
			if (sel != null && name.equals(((NamedType) sel.object).getName())) {
				_selectionList.remove(sel);
				found = true;
				break;
			}
		}
		if (found) _mapPanel.paintMap();
	}



	/**
	 * Uses the same five-pixel world buffer as findObject.
	 */
	public JunctionElement findJunction(WorldPt point) {

		double buffer = _mapPanel.scale().x2e(5) - _mapPanel.scale().x2e(0);
		return _sysmap.findJunction(point, buffer);

	}

	public JunctionElement findJunction(WorldPt wpt, double buffer) {
		return _sysmap.findJunction(wpt, buffer);
	}


	public ReservoirElement findReservoir(LocalPt lp) {
		return findReservoir(_mapPanel.scale().lp2wp(lp));
	}

	/**
	 * The stream test needs an alignment glyph, a stream under the point, and a projection of the
	 * point onto that stream. NEGATIVE_INFINITY from getCoordAtLocation means the point could not
	 * be projected, and the area test is used instead.
	 */
	public ReservoirElement findReservoir(WorldPt wpt) {
        StreamAlignmentGlyph streamGlyph;
        StreamElement element;

		// look for reservoir on the stream clicked on first, fall back to 2D test
        double xsCoord;
		if ((streamGlyph = getStreamAlignmentGlyph()) != null &&
            (element = streamGlyph.findReach(wpt)) != null &&
            (xsCoord = element.getLine().getCoordAtLocation(wpt)) != Double.NEGATIVE_INFINITY) {
            return _sysmap.findReservoir(element.getIndex(), xsCoord);
        } else {
                return _sysmap.findReservoir(wpt);
        }
	}

	/**
	 * A null name returns null without asking the system.
	 */
	public ReservoirElement findReservoir(String res) {
        if (res == null) {
            return null;
        }
		return _sysmap.findReservoir(res);
	}

	/**
	 * Replaces the whole selection with one object and repaints. No selection event is sent.
	 */
	public void setSelection(Object obj, boolean editable) {
		Selection sel = new Selection(this, obj, editable);
		_selectionList.clear();
		_selectionList.add(sel);
		_mapPanel.paintMap();
	}

	/**
	 * Adds the object only when it is not already selected, then repaints in every case.
	 */
	public void addSelection(Object obj, boolean editable) {
		Selection sel = new Selection(this, obj, editable);
		if (!_selectionList.contains(sel)) {
			_selectionList.add(sel);
		}
		_mapPanel.paintMap();
	}

	/**
	 * Adds one Selection per element without checking whether it is already there, and always
	 * repaints. A null list still clears first when clear is true.
	 */
	public void addSelections(List<Element> obj, boolean clear) {
		if (clear) {
			_selectionList.clear();
		}
		if (obj == null) {
			_mapPanel.paintMap();
			return;
		}
		for (int i = 0; i < obj.size(); i++) {
			Selection sel = new Selection(this, obj.get(i), false);
			_selectionList.add(sel);
		}
		_mapPanel.paintMap();
	}

	/**
	 * Returns the selected objects in selection order. An empty selection gives a new zero-length
	 * array, never null.
	 */
	@Override
	public NamedType[] getSelections() {

		int size = _selectionList.size();
		if (size == 0) {
			return new NamedType[0];
		}
		NamedType[] selections = new NamedType[_selectionList.size()];
		for (int i = 0; i < size; i++) {
			Selection s = _selectionList.get(i);
			selections[i] = (NamedType) s.object;
		}
		return selections;
	}


	/**
	 * With addTo false the list is cleared before the null checks, so a null point still empties
	 * the selection, but without a repaint.
	 */
	public ReservoirElement selectReservoir(LocalPt lp, boolean addTo, boolean editMode) {
		if (!addTo) {
			_selectionList.clear();
		}
		if (_sysmap == null ||
			lp == null) {
			return null;
		}

		WorldPt wp = _mapPanel.scale().lp2wp(lp);
		ReservoirElement reservoir = null;
		if ((reservoir = findReservoir(wp)) != null) {


			// only add the reservoir if it is not already selected
			Selection sel = new Selection(this, reservoir, editMode);
			if (!_selectionList.contains(sel)) {
				_selectionList.add(sel);
			}

			// When adding to a selection, only the new highlight is drawn, directly on the screen,
			// and that Graphics is disposed. Replacing the selection needs a full repaint to erase
			// the old highlights.
			if (addTo) {
				Graphics g = _mapPanel.viewport().getGraphics();
				drawSelectedReservoir(g, _mapPanel.scale(), reservoir,false,editMode);
				g.dispose();
			} else {
				_mapPanel.paintMap();
			}
		} else {
			// A miss while replacing still repaints, because the selection was cleared above. A
			// miss while adding leaves the map as it is.
			if (!addTo) {
				_mapPanel.paintMap();
			}
		}

		// Return the reservoir selected
		return reservoir;
	}

	/**
	 * Same flow as the pixel-point form, but the reservoir is looked up by name.
	 */
	public ReservoirElement selectReservoir(String name, boolean addTo, boolean editMode) {
		if (!addTo) {
			_selectionList.clear();
		}
		if (_sysmap == null ||
			name == null) {
			return null;
		}

		ReservoirElement reservoir = null;
		if ((reservoir = findReservoir(name)) != null) {
			// only add the reservoir if it is not already selected
			Selection sel = new Selection(this, reservoir, editMode);
			if (!_selectionList.contains(sel)) {
				_selectionList.add(sel);
			}

			if (addTo) {
				Graphics g = _mapPanel.viewport().getGraphics();
				drawSelectedReservoir(g, _mapPanel.scale(), reservoir,false,editMode);
				g.dispose();
			} else {
				_mapPanel.paintMap();
			}
		} else {
			if (!addTo) {
				_mapPanel.paintMap();
			}
		}

		// Return the reservoir selected
		return reservoir;
	}

	/**
	 * Same flow as selectReservoir, for junctions, with a five-pixel buffer measured at the click.
	 */
	public JunctionElement selectJunction(LocalPt lp, boolean addTo, boolean editMode) {
		if (!addTo) {
			_selectionList.clear();
		}
		if (_sysmap == null ||
			lp == null) {
			return null;
		}

		double buffer = _mapPanel.scale().x2e(lp.x + 5) - _mapPanel.scale().x2e(lp.x);
		WorldPt wp = _mapPanel.scale().lp2wp(lp);
		JunctionElement junction = null;
		if ((junction = _sysmap.findJunction(wp, buffer)) != null) {
			Selection sel = new Selection(this, junction, editMode);
			if (!_selectionList.contains(sel)) {
				_selectionList.add(sel);
			}

			if (addTo) {
				Graphics g = _mapPanel.viewport().getGraphics();
				drawSelectedJunction(g, _mapPanel.scale(), junction,false,editMode);
				g.dispose();
			} else {
				_mapPanel.paintMap();
			}
		} else {
			if (!addTo) {
				_mapPanel.paintMap();
			}
		}
		return junction;
	}

	/**
	 * Asks for a name, creates a reservoir from the stream segment point lists, and gives it a
	 * three-point region around its downstream node. Only the first entry of pti is read, to
	 * measure a five-pixel buffer. An empty or null list does nothing.
	 */
	public void createReservoir(Vector pti, Vector segptx, Vector segpty, Vector<StreamSegment> segs) {
		if (_sysmap == null ||
			pti == null) {
			return;
		}

		if (pti.size() <= 0) {
			return;
		}

		WorldRegion region = new WorldRegion();
		LocalPt lp = (LocalPt)pti.elementAt(0);
		double buffer = _mapPanel.scale().x2e(lp.x + 5) - _mapPanel.scale().x2e(lp.x);

		ReservoirElement reservoir = null;

		// The modal dialog is seeded with the next default name for element kind 1; junctions use
		// kind 2 and diversions kind 3. It also receives every existing element as its list of
		// existing names.
		NameDialog d = new NameDialog((JFrame)AppDaddy.getFrame(),true);
		d.setNameFieldDocument(new DssPathnamePartDocument());
		d.setName(_sysmap.getNextDefaultName(1));
		d.setDescription("");
		d.setTitle("Name New Reservoir");

		d.setExistingNames(_sysmap.getElementVector());
		d.setVisible(true);

		if (!d.isCanceled()) {
			String name = d.getName();
			String desc = d.getDescription();
			// The empty region created above is passed in here, and its points are added only
			// after the reservoir exists.
			reservoir = _sysmap.createReservoir(region, segptx, segpty, buffer, name, desc);
			reservoir.setStreamSegmentVector(segs);
			RssNode bottomNode = reservoir.getDownstreamNode();
			// The region is a triangle around the downstream node's pixel position: 15 pixels
			// right, 20 pixels up, and 15 pixels left. For example, a node at (100,200) gives
			// (115,200), (100,180) and (85,200), converted back to world points.
			LocalPt localCentroid = _mapPanel.scale().wp2lp(bottomNode.getLocation());

			double ce = _mapPanel.scale().x2e(localCentroid.x + 15);
			double cn = _mapPanel.scale().y2n(localCentroid.y);

			region.pts.addElement(new WorldPt(ce, cn));

			ce = _mapPanel.scale().x2e(localCentroid.x);
			cn = _mapPanel.scale().y2n(localCentroid.y - 20);

			region.pts.addElement(new WorldPt(ce, cn));

			ce = _mapPanel.scale().x2e(localCentroid.x - 15);
			cn = _mapPanel.scale().y2n(localCentroid.y);

			region.pts.addElement(new WorldPt(ce, cn));
			reservoir.setRegion(region);
		}

		// Repaints whether the dialog was accepted or cancelled.
		_mapPanel.paintMap();
	}


	/**
	 * Draws a reservoir in four layers: its area polygon, bands along the streams it covers, dam
	 * faces, and then its reference marker, label, diverted outlets and control-point squares.
	 * Nothing is drawn without a stream alignment glyph.
	 */
	public void drawReservoir(Graphics g, MapScale scale, ReservoirElement reservoir) {
		StreamAlignmentGlyph streamGlyph;

		if ((streamGlyph = getStreamAlignmentGlyph()) == null) {
            return;
        }
		if (reservoir == null) {
			return;
		}

		RssSystemDPReservoirData rd = _reservoirDrawDataProvider.getReservoirDrawData(reservoir);
        WorldRegion ad = reservoir.getRegion();
		// One extra slot is reserved, because the downstream node is appended as the polygon's
		// last vertex.
		int ptx[] = new int[ad.pts.size() + 1];
		int pty[] = new int[ad.pts.size() + 1];
		int ptcnt = 0;
		for (; ptcnt < ad.pts.size(); ptcnt++) {
			WorldPt pt = (WorldPt)ad.pts.elementAt(ptcnt);
			// Conversion stops at the first null region point, so only the points before it are
			// used.
			if (pt == null) {
				break;
			}
			ptx[ptcnt] = scale.e2x(pt.e);
			pty[ptcnt] = scale.n2y(pt.n);
		}

		RssNode bottomNode = reservoir.getDownstreamNode();
		if (bottomNode != null) {
			WorldPt pt = bottomNode.getLocation();
			ptx[ptcnt] = scale.e2x(pt.e);
			pty[ptcnt] = scale.n2y(pt.n);
			ptcnt++;
		}

		// The area is filled at 60% opacity so the map beneath stays visible, and the previous
		// composite is put back afterwards. Plain Graphics gets an opaque fill instead.
		if(ptcnt > 0 && rd.drawRPolygon) {
			if (g instanceof Graphics2D) {
				Graphics2D g2 = (Graphics2D) g;
				Composite oldComp = g2.getComposite();
				AlphaComposite alpha =
					AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
											   0.6f);
				g.setColor(rd.fillColor);
				g2.setComposite(alpha);
				g2.fillPolygon(ptx, pty, ptcnt);
                if (oldComp != null) {
                    g2.setComposite(oldComp);
                }
            } else {
                g.setPaintMode();
                g.setColor(rd.fillColor);
                g.fillPolygon(ptx, pty, ptcnt);
            }
			g.setColor(rd.outlineColor);
			g.drawPolygon(ptx, pty, ptcnt);
		}

		List nodes = reservoir.getNodeVector();
		List dirs = reservoir.getNodeDirVector();
		int nodeCount = nodes.size();
		// Stream bands are drawn at two thirds of the provider's reach width.
		double reachWidth = rd.reachWidth / 1.5;

		List<StreamSegment> segs = reservoir.getStreamSegmentVector();
		if (segs != null) {
			int segCount = segs.size();
			StreamSegment seg;
			StreamElement stream;
			// check for stream being resolvable on client side
			for (int i = 0; i < segCount; i++) {
				if ((seg = segs.get(i)) != null && seg.stream == null) {
					// if stream name found but not available as a streamelement
					// attempt to resolve it
					StreamNameMapper.resolveNodeStreams(_sysmap,
                                                        _sysmap.getAlignment());
					break;
				}
			}
			for (int i = 0; i < segCount; i++) {
				if ((seg = segs.get(i)) != null && (stream = seg.stream) != null) {
					double from, to;
					// A segment end with a station uses that station converted to a line
					// coordinate; NEGATIVE_INFINITY means no station, so the stored coordinate is
					// used. Segments whose two ends are equal have zero length and are skipped.
					if (seg.downstreamStation != Double.NEGATIVE_INFINITY) {
						from = stream.getCoordByStation(seg.downstreamStation);
					} else {
						from = seg.downstreamCoord;
					}
					if (seg.upstreamStation != Double.NEGATIVE_INFINITY) {
						to = stream.getCoordByStation(seg.upstreamStation);
					} else {
						to = seg.upstreamCoord;
					}
					if (from == to) continue;

					WorldLine wl = stream.getLineSegment(from, to);
                    // The band polygon needs two entries per line point, one for each side, so the
                    // arrays are grown to twice the point count. For example, a 12-point line
                    // needs 24 entries.
                    if (ptx.length < wl.pts.size() << 1) {
                        ptx = new int[wl.pts.size() << 1];
                        pty = new int[wl.pts.size() << 1];
                    }
					int count = wl.getLocalRegionArrays(scale, ptx, pty, reachWidth);
					if (count <= 0) {
						continue;
					}

					g.setPaintMode();
					g.setColor(rd.fillColor.darker());
					g.fillPolygon(ptx, pty, count);
					g.setColor(rd.outlineColor.darker());
					g.drawPolygon(ptx, pty, count);
				}
			}
		} else {
			RssNode node;
			RssNode other;
			StreamElement stream;
			double from, to;
			// Without stored segments, each node's band runs to the first other node found on the
			// same stream. For example, with nodes at coordinates 0.2 and 0.6, the node at 0.6
			// draws 0.2 to 0.6, and the node at 0.2 skips, because its partner's coordinate is not
			// lower.
			for (int i = 0; i < nodeCount; i++) {
				if ((node = (RssNode) nodes.get(i)) != null && (stream = node.getStream()) != null) {
					to = node.getStreamCoord();
					from = Double.NEGATIVE_INFINITY;
					for (int j = 0; j < nodeCount; j++) {
						if (i != j && ((other = (RssNode) nodes.get(j)) != null) &&
							other.getStreamIndex() == node.getStreamIndex()) {
							from = other.getStreamCoord();
							break;
						}
					}

					// A node with no partner on its stream reaches to an end of the stream: from 0
					// up to the node when its direction is 1, otherwise from the node to 1.
					if (from == Double.NEGATIVE_INFINITY) {
						int dir = reservoir.getNodeDir(i);
						if (dir == 1) {
							from = 0.0;
						} else {
							from = to;
							to = 1.0;
						}
					} else if (from >= to) {
                        continue;
                    }
					WorldLine wl = stream.getLineSegment(from, to);
                    if (ptx.length < wl.pts.size() << 1) {
                        ptx = new int[wl.pts.size() << 1];
                        pty = new int[wl.pts.size() << 1];
                    }
					int count = wl.getLocalRegionArrays(scale, ptx, pty, reachWidth);
					if (count <= 0) {
						continue;
					}

					g.setPaintMode();
					g.setColor(rd.fillColor.darker());
					g.fillPolygon(ptx, pty, count);
					g.setColor(rd.outlineColor.darker());
					g.drawPolygon(ptx, pty, count);

				}
			}
		}

		// Draw dam face last
		if (rd.minDrawWidth > 0) {
			// The dam face is a quadrilateral centred on each dam's downstream node, 4·boxSize
			// long and boxSize wide, with the long side turned by the stream slope. For example, a
			// minDrawWidth of 6 gives a boxSize of 4, so the face is 16 by 4 pixels. Adding 0.5
			// before the int cast rounds to the nearest pixel.
			double boxSize = (double) rd.minDrawWidth / 1.5;
			WorldPt slopeVec =  new WorldPt();
			WorldPt pt =  new WorldPt();
			List nl = reservoir.getElementsByClass(ReservoirDamElement.class, null);
			for (int i = 0; i < nl.size(); i++) {
				Element node = (Element) nl.get(i);
				RssNode rn;
				StreamElement strm;
				if ((rn = node.getDownstreamNode()) != null) {
					LocalPt lpt = _mapPanel.scale().wp2lp(rn.getLocation());
					if ((strm = rn.getStream()) != null) {
                        strm.getLine().getSlopeAtCoord(rn.getStreamCoord(),
                                slopeVec, pt);
						Color c = g.getColor();
						g.setColor(rd.drawColor);
						ptx[0] = (int) (lpt.x - pt.n * boxSize * 2 +
                                pt.e * boxSize / 2 + 0.5);
						ptx[1] = (int) (lpt.x - pt.n * boxSize * 2 -
                                pt.e * boxSize / 2 + 0.5);
						ptx[2] = (int) (lpt.x + pt.n * boxSize * 2 -
                                pt.e * boxSize / 2 + 0.5);
						ptx[3] = (int) (lpt.x + pt.n * boxSize * 2 +
                                pt.e * boxSize / 2 + 0.5);
						pty[0] = (int) (lpt.y - pt.e * boxSize * 2 -
                                pt.n * boxSize / 2 + 0.5);
						pty[1] = (int) (lpt.y - pt.e * boxSize * 2 +
                                pt.n * boxSize / 2 + 0.5);
						pty[2] = (int) (lpt.y + pt.e * boxSize * 2 +
                                pt.n * boxSize / 2 + 0.5);
						pty[3] = (int) (lpt.y + pt.e * boxSize * 2 -
                                pt.n * boxSize / 2 + 0.5);
						g.fillPolygon(ptx, pty, 4);
						g.setColor(c);
					}
				}
			}
		}

		WorldPt refPt = reservoir.getReferencePt();

		// A missing or invalid reference point is replaced by a copy of the second region point,
		// and that copy is stored on the reservoir for later draws.
		if (refPt == null || !refPt.isValid()) {
			if (ad.pts.size() > 1) {
				refPt = (WorldPt) ad.pts.get(1);
				reservoir.setReferencePt(new WorldPt(refPt));
			}
		}

		int refX = scale.e2x(refPt.e);
		int refY = scale.n2y(refPt.n);
		// The red and blue dot appears only when the impact image failed to load.
		if(_impactImage == null) {
			g.setColor(Color.red);
			g.fillOval(refX - 2, refY - 2, 4, 4);
			g.setColor(Color.blue);
			g.drawOval(refX - 2, refY - 2, 4, 4);
		}

		if (rd.drawName) {
            // The label is queued with the viewport, not painted here, at 10 pixels right and 4
            // pixels down from the reference point. Its level is 0.1 above the glyph, lower than
            // junction labels at 0.3.
            _mapPanel.viewport().addMapLabelItem(new MapLabelItem(reservoir.getName(), refX + 10, refY + 4,
                    reservoir.getLabelPosition(), 5, _glyphLevel + 0.1f,
                    rd.nameFont, rd.outlineColor, null, g));
		}

		// Diverted outlets are drawn as part of their reservoir; draw() has no separate pass for
		// them.
		List children = reservoir.getDivertedOutlets();
		int numChildren = children.size();
		for (int i = 0; i < numChildren; i++) {
			drawDivertedOutlet(g, scale, (DivertedOutletElement) children.get(i));
		}

		// With an alternative loaded, each downstream-control rule in the reservoir's selected op
		// set marks its control junction with a light-gray square. drawJunction draws that square
		// itself only when there is no alternative.
		RssAlt altrn = _sysmap.getAlternative();
		if(altrn != null) {
			int curOpSetIndex = altrn.getResOpSetSelection(reservoir.getIndex());
			Vector<OpRule> ruleVector = new Vector<>();
			reservoir.getDownstreamRules(curOpSetIndex, ruleVector);
			int numRules = ruleVector.size();
			for (int r = 0; r < numRules; r++) {
				OpRule r1 = ruleVector.elementAt(r);
				if (r1 instanceof DownstreamCntrlOpRule) {
					DownstreamCntrlOpRule downstreamCntrlRule = (DownstreamCntrlOpRule) r1;
					int streamNodeID = downstreamCntrlRule.getDownstreamControlLocationID();
					RssNode sn1 =_sysmap.getNode(streamNodeID);
					if(sn1 == null) {
						System.out.println("Error -  Reservoir: " + reservoir.getName()+ ", Rule: "
							+ r1.getName() + ", stream node ID: " + streamNodeID
							+ "  is not valid.");
					} else {
						JunctionElement controlJunction = null;
						// The control node may sit on either side of a junction, so the junction
						// is taken from its upstream element first and from its downstream element
						// second.
						if (sn1.getUpstreamElement() instanceof JunctionElement) {
							controlJunction = (JunctionElement) sn1.getUpstreamElement();
						} else if (sn1.getDownstreamElement() instanceof JunctionElement) {
							controlJunction = (JunctionElement) sn1.getDownstreamElement();
						}

						if(controlJunction != null) {
							RssSystemDPJunctionData jd = _junctionDrawDataProvider.getJunctionDrawData(controlJunction);
							int drawSizeCont = jd.junctionWidth;

							// The square's half-side is 1.8 times the junction radius. For
							// example, a junction width of 10 gives a radius of 5, a half-side of
							// 9 and an 18-pixel square.
							int sizeCont = (int)(drawSizeCont/(double)2);

							WorldPt pt1;
							if ((pt1 = controlJunction.getReferencePt()) != null && pt1.isValid()) {
								int sx1 = scale.e2x(pt1.e);
								int sy1 = scale.n2y(pt1.n);
								int squareSize = (int)(((double)sizeCont)*1.8);
								int squareSizeTwice = 2 * squareSize;
								g.setColor(Color.LIGHT_GRAY);
								g.fillRect(sx1 - squareSize, sy1 - squareSize,
										squareSizeTwice, squareSizeTwice);
								g.setColor(jd.outlineColor);
								g.drawRect(sx1 - squareSize, sy1 - squareSize,
										squareSizeTwice, squareSizeTwice);

							}
						}
					}
				}
			}
		}
	}


	/**
	 * Highlights with the area filled; the six-argument form can turn the fill off.
	 */
	public void drawSelectedReservoir(Graphics g, MapScale scale,
									  ReservoirElement reservoir,
									  boolean editing,
									  boolean vertexEdit) {
		this.drawSelectedReservoir(g, scale, reservoir, editing, vertexEdit, true);
	}

	public void drawSelectedReservoir(Graphics g, MapScale scale,
									  ReservoirElement reservoir,
									  boolean editing, boolean vertexEdit, boolean fill) {

		LocalPt lp = new LocalPt();
		RssSystemDPReservoirData rd = _reservoirDrawDataProvider.getReservoirDrawData(reservoir);

		int ptCount = 0;
        // At most 4000 region vertices are converted. Unlike drawReservoir, null points are
        // skipped instead of ending the polygon.
        int MAX_REGION_SIZE = 4000;
		int numPts = Math.min(reservoir.getRegion().pts.size(), MAX_REGION_SIZE);
		int ptx[] = new int[numPts + 1];
		int pty[] = new int[numPts + 1];
		for (int i = 0; i < numPts; i++) {
			WorldPt pt = (WorldPt)reservoir.getRegion().pts.elementAt(i);
			if (pt == null) {
				continue;
			}
			scale.wp2lp(pt, lp);
			ptx[ptCount] = lp.x;
			pty[ptCount] = lp.y;
			ptCount++;
		}

		RssNode bottomNode = reservoir.getDownstreamNode();
		if (bottomNode != null) {
			WorldPt pt = bottomNode.getLocation();
			ptx[ptCount] = scale.e2x(pt.e);
			pty[ptCount] = scale.n2y(pt.n);
			ptCount++;
		}

		if (fill) {
			if (g instanceof Graphics2D) {
				Graphics2D g2 = (Graphics2D) g;
				Composite oldComp = g2.getComposite();
				AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
																  0.6f);
				g.setColor(Color.yellow);
				g2.setComposite(alpha);
				g2.fillPolygon(ptx, pty, ptCount);
                if (oldComp != null) {
                    g2.setComposite(oldComp);
                }
            } else {
                // Plain Graphics in editing mode fills with XOR, so drawing the same shape again
                // removes it. Paint mode is restored right after.
                if (editing) {
                    g.setXORMode(XOR_COLOR);
                }
                g.setColor(Color.yellow);
                g.fillPolygon(ptx, pty, ptCount);
                g.setPaintMode();
            }
		}
		if (editing) {
			g.setXORMode(XOR_COLOR);
		}
		g.setColor(rd.outlineColor);
		g.drawPolygon(ptx, pty, ptCount);

		// In vertex-edit mode, each polygon vertex gets a filled diamond reaching 3 pixels out
		// from it, including the appended downstream-node vertex.
		if (vertexEdit) {
			for (int i = 0; i < ptCount; i++) {
				_xpt[0] = ptx[i] - 3;
				_ypt[0] = pty[i] ;

				_xpt[1] = ptx[i];
				_ypt[1] = pty[i] + 3;

				_xpt[2] = ptx[i] + 3;
				_ypt[2] = pty[i];

				_xpt[3] = ptx[i];
				_ypt[3] = pty[i] - 3;
				g.fillPolygon(_xpt, _ypt, 4);
			}
		}
		ReservoirElement res = reservoir;
		Vector nodes = res.getNodeVector();
		Vector directions = res.getNodeDirVector();
		int nodeCount = nodes.size();
		double reachWidth = rd.reachWidth / 1.5;
        StreamAlignmentGlyph streamGlyph = getStreamAlignmentGlyph();
		Vector<StreamSegment> segments = res.getStreamSegmentVector();
		// Segment bands follow the same coordinate rules as drawReservoir, but are filled yellow
		// to show the selection.
		if (segments != null) {
			int segCount = segments.size();
			for (int i = 0; i < segCount; i++) {
				StreamSegment segment = segments.elementAt(i);
				StreamElement stream;
				if (segment != null && (stream = segment.stream) != null) {
					double from, to;
					if (segment.downstreamStation != Double.NEGATIVE_INFINITY) {
						from = stream.getCoordByStation(segment.downstreamStation);
					} else {
						from = segment.downstreamCoord;
					}
					if (segment.upstreamStation != Double.NEGATIVE_INFINITY) {
						to = stream.getCoordByStation(segment.upstreamStation);
					} else {
						to = segment.upstreamCoord;
					}
					if (from == to) continue;

					WorldLine wl = stream.getLineSegment(from, to);
                    if (ptx.length < wl.pts.size() << 1) {
                        ptx = new int[wl.pts.size() << 1];
                        pty = new int[wl.pts.size() << 1];
                    }
					ptCount = wl.getLocalRegionArrays(scale, ptx, pty, reachWidth);
					if (ptCount <= 0) {
						continue;
					}

					g.setColor(Color.yellow);
					g.fillPolygon(ptx, pty, ptCount);
					g.setColor(rd.outlineColor.darker());
					g.drawPolygon(ptx, pty, ptCount);
				}
			}
		} else {
			RssNode node;
			RssNode other;
			StreamElement stream;
			double from, to;

			for (int i = 0; i < nodes.size(); i++) {
				node = (RssNode) nodes.elementAt(i);
				if (node == null || (stream = node.getStream()) == null) {
					continue;
				}

				to = node.getStreamCoord();
				from = Double.NEGATIVE_INFINITY;
				for (int j = 0; j < nodes.size(); j++) {
					if (i != j && ((other = (RssNode) nodes.elementAt(j)) != null) &&
						other.getStreamIndex() == node.getStreamIndex()) {
						from = other.getStreamCoord();
						break;
					}
				}

				// Unlike drawReservoir, a node with no partner on its stream always draws from
				// coordinate 0, whatever its direction, and is skipped when 0 is not below its own
				// coordinate.
				if (from == Double.NEGATIVE_INFINITY) {
					from = 0.0;
				}
				if (from >= to) {
					continue;
				}
				WorldLine wl = stream.getLineSegment(from, to);
                if (ptx.length < wl.pts.size() << 1) {
                    ptx = new int[wl.pts.size() << 1];
                    pty = new int[wl.pts.size() << 1];
                }
				int count = wl.getLocalRegionArrays(scale, ptx, pty, reachWidth);
				if (count <= 0) {
					continue;
				}

				g.setColor(Color.yellow);
				g.fillPolygon(ptx, pty, count);
				g.setColor(rd.outlineColor.darker());
				g.drawPolygon(ptx, pty, count);
			}
		}

		WorldPt slopeVec =  new WorldPt();
		WorldPt pt =  new WorldPt();
		// Here the dam face uses the band width as its box size, and it is filled yellow with a
		// blue outline.
		double boxSize = reachWidth;
		Vector nl = res.getElementsByClass(ReservoirDamElement.class, null);
		for (int i = 0; i < nl.size(); i++) {
			Element node = (Element) nl.elementAt(i);
			RssNode rn;
			StreamElement strm;
			if ((rn = node.getDownstreamNode()) != null) {
				LocalPt lpt = _mapPanel.scale().wp2lp(rn.getLocation());
				if ((strm = rn.getStream()) != null) {
					strm.getLine().getSlopeAtCoord(rn.getStreamCoord(),
												  slopeVec, pt);
					Color c = g.getColor();
					g.setColor(Color.yellow);

					ptx[0] = (int)(lpt.x - pt.n * boxSize * 2 + pt.e * boxSize / 2 + 0.5);
					ptx[1] = (int)(lpt.x - pt.n * boxSize * 2 - pt.e * boxSize / 2 + 0.5);
					ptx[2] = (int)(lpt.x + pt.n * boxSize * 2 - pt.e * boxSize / 2 + 0.5);
					ptx[3] = (int)(lpt.x + pt.n * boxSize * 2 + pt.e * boxSize / 2 + 0.5);
					pty[0] = (int)(lpt.y - pt.e * boxSize * 2 - pt.n * boxSize / 2 + 0.5);
					pty[1] = (int)(lpt.y - pt.e * boxSize * 2 + pt.n * boxSize / 2 + 0.5);
					pty[2] = (int)(lpt.y + pt.e * boxSize * 2 + pt.n * boxSize / 2 + 0.5);
					pty[3] = (int)(lpt.y + pt.e * boxSize * 2 - pt.n * boxSize / 2 + 0.5);

					g.fillPolygon(ptx, pty, 4);
					g.setColor(Color.blue);
					g.drawPolygon(ptx, pty, 4);
					g.setColor(c);
				}
			}
		}
		WorldPt refPt = reservoir.getReferencePt();
		int refX = scale.e2x(refPt.e);
		int refY = scale.n2y(refPt.n);
		// The reference point gets a 6-pixel handle only in vertex-edit mode.
		if(vertexEdit) {
			g.setColor(Color.yellow);
			g.fillOval(refX - 3, refY - 3, 6, 6);
			g.setColor(Color.blue);
			g.drawOval(refX - 3, refY - 3, 6, 6);
		}

		if (editing) {
			g.setPaintMode();
		}

	}


	/**
	 * A top-level glyph asks the panel for its level. A child glyph keeps the level set by its
	 * parent.
	 */
	public float getGlyphLevel() {
		if (_parentGlyph == null) {
			return _mapPanel.getGlyphLevel(this);
		} else {
			return _glyphLevel;
		}
	}


	@Override
	public void draw(Graphics g, MapScale scale) {
		if (_sysmap == null) {
			return;
		}
		// The level is refreshed on every paint, because label priorities are computed as offsets
		// from it.
		_glyphLevel = getGlyphLevel();
		Vector elements = _sysmap.getElementVector();

        // Diversion draw data is chosen again on each paint, so diversion widths follow the
        // current zoom.
        _diversionData = getDiversionDataForCurrentScale();
        int numElements = elements.size();

		// Draw the Reservoirs and Reaches first
		for (int i = 0; _paintOk && i < numElements; i++) {
			Element r = (Element) elements.get(i);
			if (r == null) continue;
			if (r instanceof ReservoirElement) {
				if (_rssDas.isAttributeShown("Reservoirs")) {
					ReservoirElement rElement = (ReservoirElement) r;
					drawReservoir(g, scale, rElement);
				}
			} else if (r instanceof ReachElement) {
				if (_rssDas.isAttributeShown("Reaches")) {
					ReachElement rElement = (ReachElement) r;
					drawReach(g, scale, rElement);
				}
			}
		}

		// Draw Junctions next
		for (int i = 0; _paintOk && i < numElements; i++) {
			Element r = (Element) elements.get(i);
			if (r == null) continue;
			if (r instanceof JunctionElement) {
				if (_rssDas.isAttributeShown("Junctions")) {
					JunctionElement jElement = (JunctionElement) r;
					drawJunction(g, scale, jElement);
				}
			}
		}

		// Draw Diversions next
		for (int i = 0; _paintOk && i < numElements; i++) {
			Element r = (Element) elements.get(i);
			if (r == null) continue;
			if (r instanceof DiversionElement) {
				if (_rssDas.isAttributeShown("Diversions")) {
					DiversionElement rElement = (DiversionElement) r;
					drawDiversion(g, scale, rElement);
				}
			}
		}


        //Draw Selected Objects on Top
		for (int i = 0; _paintOk && i < _selectionList.size(); i++) {
			Selection seln = _selectionList.get(i);
			if (seln.object == null) {
				continue;
			}
			if (seln.object instanceof ReservoirElement) {
				ReservoirElement res = (ReservoirElement) seln.object;
				if (_rssDas.isAttributeShown("Reservoirs")) {
					drawSelectedReservoir(g, scale, res, false, seln.editing);
				}
			} else if (seln.object instanceof ReachElement) {
				if (_rssDas.isAttributeShown("Reaches")) {
					drawSelectedReach(g, scale, (ReachElement) seln.object, false, seln.editing);
				}
			} else if (seln.object instanceof JunctionElement) {
				if (_rssDas.isAttributeShown("Junctions")) {
					drawSelectedJunction(g, scale, (JunctionElement) seln.object, false, seln.editing);
				}
			} else if (seln.object instanceof DiversionElement) {
				if (_rssDas.isAttributeShown("Diversions")) {
					drawSelectedDiversion(g, scale, (DiversionElement) seln.object, false, seln.editing);
				}
			} else if(seln.object instanceof DivertedOutletElement) {
				if (_rssDas.isAttributeShown("Reservoirs")) {
					drawSelectedDivertedOutlet(g, scale, (DivertedOutletElement) seln.object, false, seln.editing);
				}
			}
		}
	}

	/**
	 * Draws the highlight without editing or vertex handles.
	 */
	protected void drawSelectedElement(Graphics gr, MapScale scale, Element element) {
		drawSelectedElement(gr, scale, element, false, false);
	}

	/**
	 * Picks the highlight routine by element type. Diverted outlets get their normal drawing here,
	 * not the selected style.
	 */
	protected void drawSelectedElement(Graphics gr, MapScale scale, Element element,
			boolean editing, boolean vertexEdit) {
		if (element instanceof ReservoirElement) {
			ReservoirElement res = (ReservoirElement) element;
				drawSelectedReservoir(gr, scale, res, editing, vertexEdit);
		} else if(element instanceof ReachElement) {
			drawSelectedReach(gr, scale, (ReachElement)element, editing, vertexEdit);
		}
		else if(element instanceof DiversionElement) {
			drawSelectedDiversion(gr, scale, (DiversionElement)element, editing, vertexEdit);
		}
		else if(element instanceof JunctionElement) {
			drawSelectedJunction(gr, scale, (JunctionElement)element, editing, vertexEdit);
		} else if(element instanceof DivertedOutletElement) {
			drawDivertedOutlet(gr, scale, (DivertedOutletElement)element);
		}
	}

	/**
	 * Draws an element in its normal style. clearSelection and the tooltip hover use it to paint
	 * over a highlight.
	 */
	protected void drawElement(Graphics gr, MapScale scale, Element element) {
		if (element instanceof ReservoirElement) {
			ReservoirElement res = (ReservoirElement) element;
			drawReservoir(gr, scale, res);
		} else if(element instanceof ReachElement) {
			drawReach(gr, scale, (ReachElement)element);
		}
		else if(element instanceof DiversionElement) {
			drawDiversion(gr, scale, (DiversionElement)element);
		}
		else if(element instanceof JunctionElement) {
			drawJunction(gr, scale, (JunctionElement)element);
		} else if(element instanceof DivertedOutletElement) {
			drawDivertedOutlet(gr, scale, (DivertedOutletElement)element);
		}
	}

    /**
     * For each junction at a stream confluence, moves every node onto one snap location and
     * recomputes its station and coordinate there. The snap location is the known stream
     * junction's location, or else the point on the stream under the junction's outgoing node.
     */
    private void fixJunctionLocationsAtConfluences(RssSystem sys) {
        if (sys == null) {
            return;
        }

        Vector elements = sys.getElementVectorByClass(JunctionElement.class);
        StreamAlignmentGlyph streamGlyph = getStreamAlignmentGlyph();
        JunctionElement je;
        RssNode node;

        // The scale comes from the panel for this glyph, because the snap location must be turned
        // into pixels to find stream junctions.
        MapScale scale = getMapPanel().scale(this);

        for (int i = 0; i < elements.size(); i++) {
            je = (JunctionElement) elements.get(i);
            if (!atStreamJunction(je)) {
                continue;
            }


            List nodes = je.getNodeVector();
            if (nodes.size() > 0) {
                int downstreamNode = -1;
                List dirs = je.getNodeDirVector();

                WorldPt snapLoc = null;
                StreamJunction sj;
                if (je.getStreamJunctionId() >= 0 &&
                        streamGlyph != null && (sj =
                        streamGlyph.findStreamJunction(je.
                        getStreamJunctionId())) != null) {
                    snapLoc = sj.getLocation();
                }

                // The outgoing node has direction 1 at coordinate 0, or direction 0 at coordinate
                // 1, within 1e-6. For example, a direction-1 node at 0.0000004 counts. dirs is
                // read in step with nodes, so both lists must have the same order and length.
                for (int k = 0; k < dirs.size(); k++) {
                    node = (RssNode) nodes.get(k);
                    if ((dirs.get(k).equals(1) &&
                        RmaMath.equals(0, node.getStreamCoord(), 1e-06)) ||
                        (dirs.get(k).equals(0) &&
                        RmaMath.equals(1, node.getStreamCoord(), 1e-06))) {
                        downstreamNode = k;
                        break;
                    }
                }

                // A junction with neither a known stream junction nor such a node is left as it
                // is.
                if (downstreamNode >= 0 || snapLoc != null) {
                    if (snapLoc == null) {
                        node = (RssNode) nodes.get(downstreamNode);
                        double streamCoord = node.getStreamCoord();
                        snapLoc = node.getStream().getLocationByCoord(streamCoord);
                    }
                    LocalPt snapLp = scale.wp2lp(snapLoc);
                    // try to fix locations for all nodes on this junction
                    for (int nodendx = 0; nodendx < nodes.size(); nodendx++) {
                        node = (RssNode) nodes.get(nodendx);
                        // Each node gets its own clone of the snap point, so later moves of one
                        // node do not move the others.
                        if (!node.getLocation().equals(snapLoc)) {
                            node.setLocation((WorldPt) snapLoc.clone());
                            StreamElement stream = node.getStream();

                            node.setStreamStation(stream.getStationByLocation(snapLoc));
                            node.setStreamCoord(stream.getCoordByLocation(snapLoc));
                            StreamJunction sj2;

                            // A junction with no stream-junction id (-1) takes the id of a stream
                            // junction found at the snap pixel, so later runs go straight to that
                            // location.
                            if (je.getStreamJunctionId() == -1 && (sj2 =
                                streamGlyph.findStreamJunction(stream, snapLp)) != null) {
                                je.setStreamJunctionId(sj2.getIndex());
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns true if attached to StreamJunction flag is set on the element, or
     * if there are stream nodes on the element from more than one stream
     * element or at the end of a stream element where a stream junction is found.
     *
     * @param e The element to test
     * @return true if the element is attached to a stream junction
     */
    private boolean atStreamJunction(JunctionElement e) {
        // A junction with no nodes and no stream-junction id is not at a stream junction.
        // Nodes on different streams are compared by identity.
        if (e.getStreamJunctionId() >= 0) {
            return true;
        }
        StreamElement stream;

        List nodes = e.getNodeVector();
        StreamAlignmentGlyph streamGlyph;
        // The endpoint test needs an alignment glyph. Without one, only the check for nodes on
        // different streams below is applied.
        if ((streamGlyph = getStreamAlignmentGlyph()) != null) {

            MapScale scale = getMapPanel().scale(this);

            // test to see if we are or are close to a stream endpoint or confluence
            for (int i = 0; i < nodes.size(); i++) {
                RssNode node = (RssNode)nodes.get(i);
                double streamCoord = node.getStreamCoord();
                // The endpoint test uses exact equality with 0 or 1, unlike the 1e-6 tolerance in
                // fixJunctionLocationsAtConfluences.
                if (streamCoord == 1 || streamCoord == 0) {
                    stream = node.getStream();
                    WorldPt snapLoc = stream.getLocationByCoord(streamCoord);
                    LocalPt snapLp = scale.wp2lp(snapLoc);
                    if (streamGlyph.findStreamJunction(stream, snapLp) !=
                        null) {
                        return true;
                    }
                }
            }
        }


        if (nodes.isEmpty()) {
            return false;
        }
        stream = ((RssNode)nodes.get(0)).getStream();
        for (int i = 1; i < nodes.size(); i++) {
            RssNode node = (RssNode)nodes.get(i);
            if (node.getStream() != stream) {
                return true;
            }
        }
        return false;
    }



    public void drawJunction(Graphics g, MapScale scale, JunctionElement junction) {
        RssSystemDPJunctionData drawData = _junctionDrawDataProvider.getJunctionDrawData(junction);
        if (junction == null) {
            return;
        }
        if (drawData == null) {
            getJunctionData();
        }

        // A negative junction width hides the junction. The radius is half the width, truncated: a
        // width of 9 gives a radius of 4 and a 9-pixel oval starting 4 pixels up and left of the
        // point.
        int scaleIndex = drawData.junctionWidth;
        if (scaleIndex < 0) return;
        int jsize = drawData.junctionWidth;
        int jradius = (int) (drawData.junctionWidth / 2.0);

        WorldPt pt;
        // Nothing is drawn for a junction with a missing or invalid reference point.
        if ((pt = junction.getReferencePt()) != null && pt.isValid()) {
            int dpx = scale.e2x(pt.e);
            int dpy = scale.n2y(pt.n);
			// draw square indicating downstream control point of reservoir is at
			if(_sysmap.getAlternative() == null &&
			   junction.isDownstreamControlLocation()) {
				int squareSize = (int)(((double)jradius)*1.8);
				int squareSizeTwice = 2 * squareSize;
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(dpx - squareSize, dpy - squareSize, squareSizeTwice, squareSizeTwice);
				g.setColor(drawData.outlineColor);
				g.drawRect(dpx - squareSize, dpy - squareSize,
                        squareSizeTwice, squareSizeTwice);
			}

            // A junction with local flows gets a white ring behind it with 1.5 times the radius.
            // For example, a radius of 4 gives a 12-pixel ring.
            if (junction.getLocalFlowVector().size() > 0) {
                int dot = (int) (jradius * 1.5);
                int dotSize = dot * 2;
                g.setColor(Color.white);
                g.fillOval(dpx - dot, dpy - dot, dotSize, dotSize);
                g.setColor(drawData.outlineColor);
                g.drawOval(dpx - dot, dpy - dot, dotSize, dotSize);
            }
			Color fillColor = drawData.fillColor;
			// A per-junction colour name replaces the provider's fill when it parses. A name that
			// does not parse falls back to the provider colour.
			String colorString = junction.getFillColorName();
			if (colorString != null) {
				fillColor = RmaColor.parseColorString(colorString);
				if (fillColor == null) {
					fillColor = drawData.fillColor;
				}
			}
			g.setColor(fillColor);
			g.fillOval(dpx - jradius, dpy - jradius, jsize, jsize);
			g.setColor(drawData.outlineColor);
			g.drawOval(dpx - jradius, dpy - jradius, jsize, jsize);
			if(drawData.drawName) {
                // The label is offset by 1.5 radii plus 3 pixels and queued 0.3 above the glyph
                // level, higher than reservoir labels.
                _mapPanel.viewport().addMapLabelItem(new MapLabelItem(junction.getName(),
                        dpx,  dpy, junction.getLabelPosition(), (int)(jradius * 1.5 + 3),
                        _glyphLevel + 0.3f, drawData.nameFont, drawData.fillColor, null, g));
            }

        }
    }


    /**
     * Takes its size from the scale-based junction table, not from the provider. A width of 0
     * draws nothing.
     */
    public void drawSelectedJunction(Graphics g, MapScale scale, JunctionElement junction,
            boolean editing, boolean vertexEdit) {
        if (junction == null) {
            return;
        }
        RssSystemDPJunctionData drawData = getJunctionDataForCurrentScale();
        if (drawData.junctionWidth == 0) {
            return;
        }

        int jsize = drawData.junctionWidth;
        int jradius = (int) (drawData.junctionWidth / 2.0);

        WorldPt pt;
        if ((pt = junction.getReferencePt()) != null && pt.isValid()) {
            int dpx = scale.e2x(pt.e);
            int dpy = scale.n2y(pt.n);
            g.setColor(Color.yellow);
            g.fillOval(dpx - jradius, dpy - jradius, jsize, jsize);
            g.setColor(drawData.outlineColor);
            g.drawOval(dpx - jradius, dpy - jradius, jsize, jsize);
            if (editing) {
                g.setXORMode(XOR_COLOR);
            }
            // Vertex-edit handles are four black 5-pixel squares just outside the corners of the
            // junction's bounding box. When editing, they are drawn in XOR mode.
            if (vertexEdit) {
                g.setColor(Color.black);
                g.fillRect(dpx - jradius - 5, dpy - jradius - 5, 5, 5);
                g.fillRect(dpx - jradius - 5, dpy + jradius, 5, 5);
                g.fillRect(dpx + jradius, dpy - jradius - 5, 5, 5);
                g.fillRect(dpx + jradius, dpy + jradius, 5, 5);
            }
            if (editing) {
                g.setPaintMode();
            }
        }
    }

    /**
     * The five-pixel buffer is measured at the click. Finding and highlighting are shared with
     * incoming selection events through selectElement.
     */
    public ReachElement selectReach(LocalPt lp, boolean addTo, boolean editMode) {

        double pixelSize = _mapPanel.scale().x2e(lp.x + 5) - _mapPanel.scale().x2e(lp.x);
        if (!addTo) {
            _selectionList.clear();
        }
        if (_sysmap == null || lp == null) {
            return null;
        }

        WorldPt wp = _mapPanel.scale().lp2wp(lp);
		ReachElement reach = findReach(wp, pixelSize);
        selectElement(addTo, editMode, reach);
		return reach;
	}

    /**
     * Adds the element unless it is already selected. When adding to a selection, only its
     * highlight is drawn, straight onto the screen. Otherwise the map is fully repainted. A null
     * element with addTo true changes nothing.
     */
    protected void selectElement(boolean addTo, boolean editMode, Element draw) {
        if (draw != null) {
            // only add the element if it is not already selected
            Selection sel = new Selection(this, draw, editMode);
            if (!_selectionList.contains(sel)) {
                _selectionList.add(sel);
            }

            if (!addTo) {
                _mapPanel.paintMap();
            } else {
                Graphics g = _mapPanel.viewport().getGraphics();
                drawSelectedElement(g, _mapPanel.scale(), draw, false, editMode);
                g.dispose();
            }
        } else if (!addTo) {
            _mapPanel.paintMap();
        }
    }


    /**
     * Finds a reach using a five-pixel buffer measured at the click.
     */
    public ReachElement findReach(LocalPt lp) {
		double buffer = _mapPanel.scale().x2e(lp.x + 5) - _mapPanel.scale().x2e(lp.x);
        WorldPt wp = _mapPanel.scale().lp2wp(lp);
        return _sysmap.findReach(wp, buffer);
    }


    /**
     * Finds a reach using the five-pixel buffer measured at pixel 0, as findObject does.
     */
    public ReachElement findReach(WorldPt wp) {
        double buffer = _mapPanel.scale().x2e(5) - _mapPanel.scale().x2e(0);
        return _sysmap.findReach(wp, buffer);
    }

    public ReachElement findReach(WorldPt wp, double buffer) {

		return _sysmap.findReach(wp, buffer);
	}


	/**
	 * Draws a reach as a band along its stream between its two end nodes, with an optional flow
	 * arrow, red end dots and an optional name written along the stream. Nothing is drawn without
	 * a stream alignment glyph.
	 */
	public void drawReach(Graphics g, MapScale scale, ReachElement reach) {
        RssNode from;
        RssNode to;

        WorldPt tempPt;

        StreamElement stream = null;

        if (getStreamAlignmentGlyph() == null) {
            return;
        }
        if (reach == null) {
            return;
        }
        // A reach missing either end node is reported on the console and skipped.
        if ((from = reach.getUpstreamNode()) == null ||
            (to = reach.getDownstreamNode()) == null) {
            System.out.println(
                    "\nWarning, error in reach " + reach.getName() + " connectivity!\n");
            return;
        }
		if (getStreamAlignmentGlyph() != null) {
			stream = from.getStream();
		}

		RssSystemDPReachData rd = _reachDrawDataProvider.getReachDrawData(reach);

        WorldLine wl;
        if (stream != null) {
            // Equal end stations mean a zero-length reach: a console warning is printed and
            // nothing is drawn. The band runs from the downstream node's coordinate to the
            // upstream node's coordinate.
            if (from.getStreamStation() == to.getStreamStation()) {
                    System.out.println(
                            "RssSystemGlyph.drawReach: Warning, reach" +
                            reach.getName() + " has zero length!");
                return;
            }
			double upstacoord = from.getStreamCoord();
			wl = stream.getLineSegment(to.getStreamCoord(), upstacoord);
		} else {
			// When the upstream node has no stream, the reach is drawn as a straight line between
			// the two node locations.
			wl = new WorldLine();
			wl.pts.addElement(from.getLocation());
			wl.pts.addElement(to.getLocation());
		}

		double reachWidth = rd.reachWidth / 2.0;

		Color fillColor = rd.fillColor;
		String colorString = reach.getFillColorName();
		// A per-reach colour name replaces the provider's fill when it parses.
		if (colorString != null) {
			fillColor = RmaColor.parseColorString(colorString);
			if (fillColor == null) {
				fillColor = rd.fillColor;
			}
		}
		drawLine(g, wl, scale, reachWidth, fillColor, null);

		// The flow arrow is placed at the middle (coordinate 0.5) of the reach line.
		if (rd.drawReachArrow) {
			g.setColor(rd.fillColor);
            WorldPt slopeVec = new WorldPt();
            WorldPt pt = new WorldPt();
            wl.getSlopeAtCoord(0.5, slopeVec, pt);
            drawArrow(g, scale, slopeVec, pt);
        }

        tempPt = from.getLocation();
        WorldPt toLocation = to.getLocation();
        int px = scale.e2x(tempPt.e);
            int py = scale.n2y(tempPt.n);
            g.setColor(Color.red);
            g.fillOval(px-2, py-2, 4, 4);
			g.setColor(rd.outlineColor);
			g.drawOval(px-2, py-2, 4, 4);

            px = scale.e2x(toLocation.e);
            py = scale.n2y(toLocation.n);
            g.setColor(Color.red);
            g.fillOval(px-2, py-2, 4, 4);
			g.setColor(rd.outlineColor);
			g.drawOval(px-2, py-2, 4, 4);

            // The name is centred on the average of the two node coordinates, written along the
            // whole stream line and queued 0.4 above the glyph level. It needs a resolved stream.
            if (rd.drawReachName && stream != null) {
                    double midpt = (from.getStreamCoord() + to.getStreamCoord()) / 2;

				g.setColor(rd.fillColor);
				Font saveFont = g.getFont();
				g.setFont(rd.nameFont);
				drawConformingString(g, scale, stream.getLine(), reach.getName(),
						midpt, (int)reachWidth, g.getFont(), rd.outlineColor,
						1,_glyphLevel + 0.4f);
				g.setFont(saveFont);

			}
    }

	/**
	 * Uses the same geometry as drawReach, drawn yellow with a blue outline and black 3-pixel
	 * vertex handles in vertex-edit mode. Unlike drawReach, it still draws, as a straight line,
	 * when no alignment glyph exists.
	 */
	public void drawSelectedReach(Graphics g, MapScale scale,
								  ReachElement reach,
								  boolean editing, boolean vertexEdit) {

        RssNode from;
        RssNode to;

        StreamAlignmentGlyph streamAlignGlyph = getStreamAlignmentGlyph();
        if (reach == null) {
            return;
        }

        if ((from = reach.getUpstreamNode()) == null ||
            (to = reach.getDownstreamNode()) == null) {
            System.out.println(
                    "\nWarning, error in reach " + reach.getName() + " connectivity!\n");
            return;
        }
		RssSystemDPReachData rd = _reachDrawDataProvider.getReachDrawData(reach);

		WorldLine wl;
		StreamElement stream = null;

		if (streamAlignGlyph != null) {
			stream = from.getStream();
		}
		if (stream != null) {
			if (from.getStreamStation() == to.getStreamStation()) {
				System.out.println("RssSystemGlyph.drawReach: Warning, reach" +
								   reach.getName() + " has zero length!");
				return;
			}
			double upstacoord = from.getStreamCoord();
			wl = stream.getLineSegment(to.getStreamCoord(), upstacoord);
		} else {
			wl = new WorldLine();
			wl.pts.addElement(from.getLocation());
			wl.pts.addElement(to.getLocation());
		}

		Color fillColor = Color.yellow;
		Color outlineColor = Color.blue;

		drawLine(g, wl, scale, rd.reachWidth / 2.0,
					fillColor, outlineColor, vertexEdit,
					Color.black,3,editing);
		if (editing) {
			g.setPaintMode();
		}
	}


	/**
	 * Removes the node from the system; nothing is redrawn.
	 */
	public void getDeleteNode(RssNode node) {
		_sysmap.deleteNode(node);
	}


	/**
	 * Finds or creates the node for one end of a new reach, at the stream point under the click.
	 * Returns null when the click is off every stream, is off the required stream, or does not
	 * project onto it.
	 */
	public RssNode createReachNode(LocalPt lp, StreamElement stream, RssNode stfrom) {
		if (lp == null) {
			return null;
		}

        StreamAlignmentGlyph aligMap;
        if ((aligMap = getStreamAlignmentGlyph()) == null) {
            return null;
        }

        StreamElement stream2;
        if ((stream2 = aligMap.findReach(lp, stream)) == null) {
            return null;
        }

		if (stream != null) {
			if (stream2 != stream) {
				return null;
			}
		}

		WorldPt wPt = _mapPanel.scale().lp2wp(lp);
		double coord;
		if ((coord = stream2.getLine().getCoordAtLocation(wPt)) ==
			Double.NEGATIVE_INFINITY) {
			return null;
		}

		// With the first node already placed, the second must lie at a lower coordinate, the end
		// that drawReach treats as downstream. For example, a first node at 0.7 accepts a click at
		// 0.4 and rejects one at 0.8.
		if (stfrom != null) {
			if (stfrom.getStreamCoord() <= coord) {
				return null;
			}
		}

        // The junction search buffer is half the default junction width in pixels, converted to
        // world units.
        RssSystemDPJunctionData drawData = _junctionDrawDataProvider.getJunctionDrawData(null);

		double buffer =  _mapPanel.scale().x2e(lp.x + (int)(drawData.junctionWidth / 2.0)) -
				_mapPanel.scale().x2e(lp.x);

        JunctionElement jel;
        if ((jel = _sysmap.findJunction(wPt, buffer)) != null) {
            RssNode st;
            // For the first end, a junction's outgoing node is reused only if no element leaves it
            // yet. For the second end, or a junction without an outgoing node, the point snaps to
            // the junction's reference point.
            if (stfrom == null && (st = jel.getDownstreamNode()) != null) {
					// has to be a downstream node
					if (st.getDownstreamElement() != null) return null;
					return st;
            } else {
				wPt = jel.getReferencePt();
				coord = stream2.getLine().getCoordAtLocation(wPt);
			}
        }

		ReservoirElement res = null;
		// Away from a junction, clicks inside a reservoir or on a stretch already covered by a
		// reach are refused.
		if (jel == null &&
			(res = findReservoir(wPt)) != null) {
			return null;
		}

		ReachElement reach = null;
		if (jel == null &&
			res == null &&
			(reach = _sysmap.findReach( stream2.getIndex(), coord)) != null) {
			return null;
		}

		// The new node gets its stream index, name, coordinate and station from the stream, but is
		// not attached to any element yet.
		RssNode rn = _sysmap.createNode(stream2.getLocationByCoord(coord));
		rn.setStreamIndex(stream2.getIndex());
		rn.setStreamName(stream2.getName());
		rn.setStreamCoord(coord);
		rn.setStreamStation(stream2.getStationByCoord(coord));
		return rn;
	}

	/**
	 * Keeps whichever junction lies nearer the node. A tie keeps je2, the junction already chosen.
	 */
	private JunctionElement closestJunction(
                                      RssNode from,
                                      JunctionElement je1,
                                      JunctionElement je2){
		if(je2 == null){
			return je1;
		}
		WorldPt pt0 = from.getLocation();
		if(pt0.distToPoint(je1.getReferencePt()) <
		  pt0.distToPoint(je2.getReferencePt())){
			return je1;
		}
		else{
			return je2;
		}
	}

    /**
     * Finds junctions near both ends of a new reach, or creates the missing ones through name
     * dialogs. The flags mark junctions this method created, or whose creation was cancelled, so
     * createReach knows what to remove if the reach is not finished.
     */
    RssSystemGlyph$NewJunctionContainer findOrCreateJunctions(RssNode from, RssNode to) {
        RssSystemGlyph$NewJunctionContainer ret = new RssSystemGlyph$NewJunctionContainer();
        LocalPt lp = _mapPanel.scale().wp2lp(from.getLocation());
		// Each end is searched within a square whose half-size is half the default junction width.
		// A junction already taken for one end is not used for the other.
		double buffer = _mapPanel.scale().x2e(lp.x + (int)(getJunctionData().junctionWidth / 2.0)) - _mapPanel.scale().x2e(lp.x);

        WorldRect rect1 = new WorldRect(from.getLocation(), buffer);
        WorldRect rect2 = new WorldRect(to.getLocation(), buffer);
        List junctions = _sysmap.getElementVectorByClass(JunctionElement.class);
        for (int i = 0; i < junctions.size(); i++) {
            JunctionElement thisElement = (JunctionElement) junctions.get(i);
            if (thisElement != ret.secondJunction &&
                    rect1.contains(thisElement.getReferencePt())) {
				JunctionElement closest = closestJunction(from,thisElement, ret.firstJunction);
				ret.firstJunction = closest;
            } else if (thisElement != ret.firstJunction &&
                    rect2.contains(thisElement.getReferencePt())) {
				JunctionElement closest = closestJunction(to,thisElement, ret.secondJunction);
				ret.secondJunction = closest;
            }
        }
        // When both junctions exist, the reach's first node joins the first junction with
        // direction 0, and its second node joins the second junction with direction 1.
        if(ret.firstJunction != null && ret.secondJunction != null){
			System.out.println("findOrCreateJunctions:found " + ret.firstJunction + " and " + ret.secondJunction);
			ret.firstJunction.addNode(from,0);
			ret.secondJunction.addNode(to,1);
			RssNode downNode = ret.secondJunction.getDownstreamNode();
			// If the second junction's outgoing node sits on another stream at a coordinate below
			// 0.01, it is moved onto the new reach's stream at the reach's end position.
			boolean moveDownNodeToDownStreamJunction =
				downNode != null &&
				downNode.getStreamIndex() != to.getStreamIndex() &&
				downNode.getStreamCoord() < .01;
			if(moveDownNodeToDownStreamJunction){
				downNode.setStream(to.getStream());
				downNode.setStreamIndex(to.getStreamIndex());
				downNode.setStreamName(to.getStreamName());
				downNode.setStreamStation(to.getStreamStation());
				downNode.setStreamCoord(to.getStreamCoord());
			}
			return ret;
		}
        if (ret.firstJunction == null) {
            WorldPt pt = from.getLocation();
            ret.firstJunction = this.createJunctionElement(pt);
            // A cancelled first junction marks both ends as new, so createReach removes both
            // nodes.
            if (ret.firstJunction == null) {
                ret.firstJunctionFlag = true;
                if (ret.secondJunction == null) {
                    ret.secondJunctionFlag = true;
                }
                return ret;
            }
            from.setStreamStation(to.getStream().getStationByLocation(pt));
            ret.firstJunction.addNode(from, 0);
            ret.firstJunctionFlag = true;
        }
        if (ret.secondJunction == null) {
            WorldPt pt = to.getLocation();
            ret.secondJunction = this.createJunctionElement(pt);
            if (ret.secondJunction == null) {
                ret.secondJunctionFlag = true;
                return ret;
            }
            to.setStreamStation(to.getStream().getStationByLocation(pt));
            ret.secondJunction.addNode(to, 1);
            ret.secondJunctionFlag = true;
            // A newly created second junction also gets a fresh outgoing node (direction 0) at the
            // same place and stream position, ready for the next reach.
            RssNode from2 = _sysmap.createNode(to.getLocation());
            from2.setStreamIndex(to.getStreamIndex());
            from2.setStreamName(to.getStreamName());
            from2.setStreamCoord(to.getStreamCoord());
            from2.setStreamStation(to.getStreamStation());
            ret.secondJunction.addNode(from2, 0);
        }
        return ret;
    }

    /**
     * Asks for a name and creates a junction at the point. Near a stream junction it offers,
     * checked by default, to snap there, and uses the stream whose node has the largest
     * coordinate. Returns null when cancelled.
     */
    JunctionElement createJunctionElement(WorldPt pt) {
        StreamAlignmentGlyph leftBankGlyph = getStreamAlignmentGlyph();
        StreamJunction sj = null;
        StreamElement se = null;
        StreamNode maxSn = null;
        if (leftBankGlyph != null) {
            LocalPt lp = _mapPanel.scale(this).wp2lp(pt);
            se = leftBankGlyph.findReach(pt);

            MapScale scale = _mapPanel.scale(this);

            // The stream junction search buffer is the world width of five pixels at the point.
            double buffer = Math.abs(scale.lp2wp(new LocalPt(lp.x + 5, lp.y)).e -
                                     scale.lp2wp(new LocalPt(lp.x, lp.y)).e);
            sj = ((StreamAlignment) leftBankGlyph.getMap()).findStreamJunction(se, pt,buffer);
            if (sj != null) {
                Vector nodes = sj.getNodeVector();
                maxSn = (StreamNode) nodes.get(0);
                for (int i = 1; i < nodes.size(); i++) {
                    StreamNode sn = (StreamNode) nodes.get(i);
                    if (sn.getStreamCoord() > maxSn.getStreamCoord()) {
                        maxSn = sn;
                    }
                }
                se = maxSn.getStream();
            }
        }

        JunctionElement junction = null;
        NameDialog d = new NameDialog((JFrame) AppDaddy.getFrame(), true);
        RmaJCheckBox snapToSj = null;
        if (sj != null) {
            JPanel panel = new JPanel(new GridBagLayout());

            snapToSj = new RmaJCheckBox("Snap To Stream Junction");
            Vector nodes = sj.getNodeVector();
            StringBuilder tiptext;
            tiptext = new StringBuilder();
            // The tooltip is HTML naming the chosen stream and every stream that meets at the
            // stream junction.
            tiptext.append("<html>New Junction will be placed on <b>" + se.getName());
            tiptext.append("</b>");
            tiptext.append("<br>At the Stream Junction with the following Streams:");
            for (int i = 0; i < nodes.size(); i++) {
                StreamNode node2 = (StreamNode) nodes.get(i);
                StreamElement strm = node2.getStream();
                if (strm != null) {
                    tiptext.append("<br>").append(strm.getName());
                }
            }
            tiptext.append("</html>");
            snapToSj.setToolTipText(tiptext.toString());
            snapToSj.setSelected(true);

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = GridBagConstraints.RELATIVE;
            gbc.gridy = GridBagConstraints.RELATIVE;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1;
            gbc.weighty = 0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = RmaInsets.INSETS5505;
            panel.add(snapToSj, gbc);
            d.addAuxilaryPanel(panel);

        }


        d.setNameFieldDocument(new DssPathnamePartDocument());
        d.setName(_sysmap.getNextDefaultName(2));
        d.setDescription("");
        d.setTitle("Name New Junction");

        d.setExistingNames(_sysmap.getElementVector());
        d.setVisible(true);

        if (!d.isCanceled()) {
            String name = d.getName();
            String desc = d.getDescription();

            junction = _sysmap.newJunctionElement(name);
            if (junction != null) {
                junction.setDescription(desc);
            }
            // The junction starts with one direction-0 node at the chosen stream node's location,
            // on that stream.
            if (maxSn != null) {
                double station = se.getStationByLocation(maxSn.getLocation());
                RssNode node2 = _sysmap.createNode(maxSn.getLocation());
                node2.setStream(se);
                junction.addNode(node2, 0);
            }

            if (snapToSj != null && snapToSj.isSelected()) {
                // init overwrites the caller's point object itself, so the caller sees the snapped
                // location too.
                pt.init(sj.getLocation());
                junction.setStreamJunctionId(sj.getIndex());
            }

            if (se != null) {
                junction.setStreamStation(se, se.getStationByLocation(pt));
            }
        }

        return junction;
    }

    /**
     * Builds a reach between two placed nodes: it finds or creates the end junctions, asks for a
     * name, and creates the reach. If either step fails or is cancelled, the nodes and junctions
     * made along the way are deleted.
     */
    public void createReach(RssNode fromNode, RssNode toNode, LocalPt lp) {
        RssSystemGlyph$NewJunctionContainer njc;
        if(_sysmap == null ||
           fromNode == null ||
           toNode == null){
			return;
		}

        if ((njc = findOrCreateJunctions(fromNode, toNode)).firstJunction == null || njc.secondJunction == null) {
            if (njc.firstJunctionFlag) {
                _sysmap.deleteNode(fromNode);
                if (njc.firstJunction != null) {
                    _sysmap.deleteJunction(njc.firstJunction.getName());
                }
            }
            if (njc.secondJunctionFlag) {
                _sysmap.deleteNode(toNode);
                if (njc.secondJunction != null) {
                    _sysmap.deleteJunction(njc.secondJunction.getName());
                }

            }

            return;
        }
        NameDialog d = new NameDialog((JFrame) AppDaddy.getFrame(), true);
        d.setNameFieldDocument(new DssPathnamePartDocument());
        // The default reach name is "<first junction> to <second junction>".
        d.setName(njc.firstJunction.getName() + " to " + njc.secondJunction.getName());
        d.setDescription("");
        d.setTitle("Name New Reach");

        d.setExistingNames(_sysmap.getElementVector());
        d.setVisible(true);

        if (d.isCanceled()) {
            if (njc.firstJunctionFlag) {
                _sysmap.deleteNode(fromNode);
                _sysmap.deleteJunction(njc.firstJunction.getName());
            }
            if (njc.secondJunctionFlag) {
                _sysmap.deleteNode(toNode);
                _sysmap.deleteJunction(njc.secondJunction.getName());
            }
            return;
        }

        String name = d.getName();
        ReachElement reach = _sysmap.createReach(njc.firstJunction, njc.secondJunction, fromNode, toNode, name);
        if (reach == null) {
            return;
        }
        reach.setDescription(d.getDescription());
        // The new reach and both junctions are drawn into the buffered image, and paintImage only
        // copies that image to the screen.
        drawReach(_mapPanel.viewport().getBufferedGraphics(), _mapPanel.scale(), reach);
        drawJunction(_mapPanel.viewport().getBufferedGraphics(), _mapPanel.scale(), njc.firstJunction);
        drawJunction(_mapPanel.viewport().getBufferedGraphics(), _mapPanel.scale(), njc.secondJunction);

        _mapPanel.paintImage();
    }

    /**
     * Looks the node up by stream index and coordinate.
     */
    public RssNode findDownstreamNode(StreamElement stream, double coord) {
        return _sysmap.findDownstreamNode(stream.getIndex(), coord);
    }

    public RssNode findUpstreamNode(StreamElement stream, double coord) {
        return _sysmap.findUpstreamNode(stream.getIndex(), coord);
    }

    // draws a simple line arrow at pt pointing along the slope vector
    public void drawArrow(Graphics g, MapScale scale, WorldPt pt, WorldPt slopeVec) {
        // Screen y grows downward, so the north part of the direction is negated. The shaft is 20
        // pixels along the direction, shifted 10 pixels to one side, with two short barbs at one
        // end.
        WorldPt dir = new WorldPt(slopeVec);
        dir.n = -dir.n;
        int px = scale.e2x(pt.e);
        int py = scale.n2y(pt.n);
        int tipX = px + (int) (-1.0 * dir.n * 10.0 - dir.e * 20.0 / 2.0);
        int tipY = py + (int) (1.0 * dir.e * 10.0 - dir.n * 20.0 / 2.0);
        g.drawLine(tipX, tipY, px + (int) (-1.0 * dir.n * 10.0 + dir.e * 20.0 / 2.0),
                py + (int) (1.0 * dir.e * 10.0 + dir.n * 20.0 / 2.0));
        g.drawLine(tipX, tipY, tipX - (int) (-dir.n * 3.0 - dir.e * 5.0), tipY - (int) (dir.e * 3.0 - dir.n * 5.0));
        g.drawLine(tipX, tipY, tipX - (int) (dir.n * 3.0 - dir.e * 5.0), tipY - (int) (-dir.e * 3.0 - dir.n * 5.0));
    }

    // draws the filled arrow head at the end of a diversion line
    public void drawEndArrow(Graphics g, MapScale scale, WorldPt pt, WorldPt slopeVec,
            boolean selected, boolean connected) {
        // The arrowhead is a triangle with its point at pt, 2.5 diversion widths long and 2 widths
        // across. For example, a width of 4 gives a head 10 pixels long and 8 pixels wide.
        double length = _diversionData.diversionWidth * 2.5;
        double halfWidth = _diversionData.diversionWidth;
        WorldPt dir = new WorldPt(slopeVec);
        dir.n = -dir.n;
        int px = scale.e2x(pt.e);
        int py = scale.n2y(pt.n);
        Polygon arrow = new Polygon();
        // A connected line is filled with the connected colour and a selected one with yellow.
        // Otherwise the caller's current colour is kept for the fill.
        if (connected) {
            g.setColor(_diversionData.conColor);
        } else if (selected) {
            g.setColor(Color.yellow);
        }
        arrow.addPoint(px + (int) (-dir.n * halfWidth - dir.e * length), py + (int) (dir.e * halfWidth - dir.n * length));
        arrow.addPoint(px, py);
        arrow.addPoint(px + (int) (dir.n * halfWidth - dir.e * length), py + (int) (-dir.e * halfWidth - dir.n * length));
        g.fillPolygon(arrow);
        // The outline uses the outline colour whenever connected, and the disconnected colour
        // otherwise.
        if (connected && selected) {
            g.setColor(_diversionData.outlineColor);
        } else if (connected) {
            g.setColor(_diversionData.outlineColor);
        } else {
            g.setColor(_diversionData.disConColor);
        }
        g.drawPolygon(arrow);
    }

    @Deprecated
    public RssNode createReservoirNode(LocalPt lp, StreamElement stream, Vector nodes) {
        if (lp == null) {
            return null;
        }

        StreamAlignmentGlyph aligMap;
        if ((aligMap = getStreamAlignmentGlyph()) == null) {
            return null;
        }

        StreamElement stream2;
        if ((stream2 = aligMap.findReach(lp, null)) == null) {
            return null;
        }

        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                RssNode node = (RssNode) nodes.elementAt(i);
            }
        }

        WorldPt wPt = _mapPanel.scale().lp2wp(lp);
        double coord;
        if ((coord = stream2.getLine().getCoordAtLocation(wPt)) ==
            Double.NEGATIVE_INFINITY) {
            return null;
        }

        RssSystemDPJunctionData drawData = getJunctionData();

        double buffer = _mapPanel.scale().x2e(lp.x + (int)(drawData.junctionWidth / 2.0)) -
                _mapPanel.scale().x2e(lp.x);

        JunctionElement jel;
        if ((jel = _sysmap.findJunction(wPt, buffer)) != null) {
            RssNode st;
            if (nodes != null && (st = jel.getDownstreamNode()) != null) {
                if (st.getDownstreamElement() != null) return null;
                return st;
            } else {
                wPt = jel.getReferencePt();
                coord = stream2.getLine().getCoordAtLocation(wPt);
            }
        }

        ReservoirElement res = null;
        if (jel == null &&
            (res = findReservoir(wPt)) != null) {
            return null;
        }

        ReachElement reach = null;
        if (jel == null &&
            res == null &&
            (reach = _sysmap.findReach(stream2.getIndex(), coord)) != null) {
            return null;
        }

        RssNode rn = _sysmap.createNode(stream2.getLocationByCoord(coord));
        rn.setStreamIndex(stream2.getIndex());
        rn.setStreamName(stream2.getName());
        rn.setStreamCoord(coord);
        rn.setStreamStation(stream2.getStationByCoord(coord));
        return rn;
    }

    // draws the string along an offset copy of the line, one character at a time
    public void drawConformingString(Graphics g, MapScale scale, WorldLine line, String text, double coord) {
        // Coordinates outside 0 to 1 draw nothing.
        if (coord < 0.0 || coord > 1.0) {
            return;
        }
        double lineLength = line.getLength();
        WorldPt firstPt = (WorldPt) line.pts.elementAt(0);
        // The line's world length is converted to pixels along the east axis. The text takes one
        // font height per character. For example, 10 characters of 12-pixel height on a 200-pixel
        // line take 0.6 of its coordinate range, 0.2 to 0.8 around 0.5.
        double pixelLength = scale.e2x(firstPt.e + lineLength) - scale.e2x(firstPt.e);
        double pixelsPerUnit = pixelLength / lineLength;
        double coordPerPixel = 1.0 / pixelLength;
        FontMetrics fm = g.getFontMetrics();
        int height = fm.getHeight();
        int ascent = fm.getAscent();
        fm.getMaxAdvance();
        int numChars = text.length();
        double textCoordLength = numChars * height * coordPerPixel;
        double halfHeight = height / pixelsPerUnit / 2.0;
        double coordStep = height * coordPerPixel / 2.0;
        // The text follows a copy of the line set off sideways by one font height. It is built by
        // stepping half a height at a time each way from the centre and pulling each point back to
        // that distance from its nearest point on the line.
        double offset = halfHeight * 2.0;
        WorldLine textLine = new WorldLine();
        double startCoord = coord - textCoordLength / 2.0;
        double endCoord = coord + textCoordLength / 2.0;
        WorldPt centerPt = new WorldPt();
        WorldPt centerSlope = new WorldPt();
        line.getSlopeAtCoord(coord, centerPt, centerSlope);
        WorldPt offsetPt = new WorldPt(centerPt.e - offset * 1.0 * centerSlope.n,
                centerPt.n + offset * 1.0 * centerSlope.e);
        textLine.pts.addElement(offsetPt);
        WorldPt prevPt = offsetPt;
        WorldPt prevSlope = centerSlope;
        WorldPt nearestPt = new WorldPt();
        for (double c = coord - coordStep; c >= startCoord; c -= coordStep) {
            prevPt = new WorldPt(prevPt.e - prevSlope.e * halfHeight, prevPt.n - prevSlope.n * halfHeight);
            double dist = line.getNearestLocation(prevPt, nearestPt);
            double de = prevPt.e - nearestPt.e;
            double dn = prevPt.n - nearestPt.n;
            prevPt.init(nearestPt.e + de * offset / dist, nearestPt.n + dn * offset / dist);
            textLine.pts.insertElementAt(prevPt, 0);
            double nearestCoord = line.getCoordAtLocation(nearestPt);
            prevSlope = new WorldPt();
            line.getSlopeAtCoord(nearestCoord, nearestPt, prevSlope);
        }
        WorldPt nextPt = offsetPt;
        WorldPt nextSlope = centerSlope;
        for (double c = coord + coordStep; c <= endCoord; c += coordStep) {
            nextPt = new WorldPt(nextPt.e + nextSlope.e * halfHeight, nextPt.n + nextSlope.n * halfHeight);
            double dist = line.getNearestLocation(nextPt, nearestPt);
            double de = nextPt.e - nearestPt.e;
            double dn = nextPt.n - nearestPt.n;
            nextPt.init(nearestPt.e + de * offset / dist, nearestPt.n + dn * offset / dist);
            textLine.pts.addElement(nextPt);
            double nearestCoord = line.getCoordAtLocation(nearestPt);
            nextSlope = new WorldPt();
            line.getSlopeAtCoord(nearestCoord, nearestPt, nextSlope);
        }
        Color background = _mapPanel.viewport().getBackground();
        Color textColor = g.getColor();
        char[] chars = new char[numChars + 1];
        text.getChars(0, numChars, chars, 0);
        double charSpacing = 1.0 / numChars;
        int direction = 1;
        // When the offset copy runs from east to west, characters are placed from its far end, so
        // the text reads left to right.
        if (textLine.getFirstPt().e > textLine.getLastPt().e) {
            direction = -1;
        }
        WorldPt charPt = new WorldPt();
        WorldPt charSlope = new WorldPt();
        double coordPerTextPixel = 1.0 / (textLine.getLength() * pixelsPerUnit);
        double charPos = 0.0;
        if (direction < 0) {
            charPos = 1.0;
        }
        int[] xs = new int[numChars];
        int[] ys = new int[numChars];
        for (int i = 0; i < numChars; i++) {
            textLine.getSlopeAtCoord(charPos, charPt, charSlope);
            xs[i] = scale.e2x(charPt.e);
            ys[i] = scale.n2y(charPt.n);
            int charWidth = fm.charWidth(chars[i]) + 1;
            if (Math.abs(charSlope.n) / Math.abs(charSlope.e) >= (double) height / charWidth) {
                charPos += direction * ascent * coordPerTextPixel;
            } else {
                charPos += (double) direction * charWidth / Math.abs(charSlope.e) * coordPerTextPixel;
            }
        }
        double backPos = 0.5;
        textLine.getSlopeAtCoord(0.5, charPt, charSlope);
        // Characters are placed outward from the middle of the offset line, so the label stays
        // centred. Where the line is steeper than height over width, a character advances by the
        // ascent; otherwise by its width over the slope's east part, which keeps the horizontal
        // spacing equal to the character width.
        for (int i = numChars / 2 - 1; i >= 0; i--) {
            int charWidth = fm.charWidth(chars[i]) + 1;
            if (Math.abs(charSlope.n) / Math.abs(charSlope.e) >= (double) height / charWidth) {
                backPos -= direction * ascent * coordPerTextPixel;
            } else {
                backPos -= (double) direction * charWidth / Math.abs(charSlope.e) * coordPerTextPixel;
            }
            textLine.getSlopeAtCoord(backPos, charPt, charSlope);
            xs[i] = scale.e2x(charPt.e);
            ys[i] = scale.n2y(charPt.n);
        }
        double forwardPos = 0.5;
        for (int i = numChars / 2; i < numChars; i++) {
            textLine.getSlopeAtCoord(forwardPos, charPt, charSlope);
            xs[i] = scale.e2x(charPt.e);
            ys[i] = scale.n2y(charPt.n);
            int charWidth = fm.charWidth(chars[i]);
            if (Math.abs(charSlope.n) / Math.abs(charSlope.e) >= (double) height / charWidth) {
                forwardPos += direction * ascent * coordPerTextPixel;
            } else {
                forwardPos += (double) direction * charWidth / Math.abs(charSlope.e) * coordPerTextPixel;
            }
        }
        // Background-coloured boxes are drawn under every character first, so lines beneath do not
        // show through the text.
        g.setColor(background);
        for (int i = 0; i < numChars; i++) {
            int charWidth = fm.charWidth(chars[i]) + 1;
            g.fillRect(xs[i], ys[i] - ascent, charWidth, height);
        }
        g.setColor(textColor);
        for (int i = 0; i < numChars; i++) {
            g.drawChars(chars, i, 1, xs[i], ys[i]);
        }
    }

	@Override
	public void setDiversionData(RssSystemDPDiversionData dd){
		_diversionData = dd;
	}
    /**
     * The map scale is truncated to an int before the matching reach entry is looked up.
     */
    final RssSystemDPReachData getReachDataForCurrentScale() {
        int scale = (int)_mapPanel.viewport().computeMapScale();
        return RssSystemDPReachData.findReachDataAtLeastScale(scale);
    }

    final RssSystemDPJunctionData getJunctionDataForCurrentScale() {
        int scale = (int)_mapPanel.viewport().computeMapScale();
        return RssSystemDPJunctionData.findJunctionDataAtLeastScale(scale);
    }


    @Override
	public RssSystemDPJunctionData getJunctionData() {
        return _junctionDrawDataProvider.getJunctionDrawData(null);
    }

    public RssSystemDPReservoirData getReservoirData() {
        return _reservoirDrawDataProvider.getReservoirDrawData(null);
    }

	final RssSystemDPReservoirData getReservoirDataForCurrentScale() {
		int scale = (int)_mapPanel.viewport().computeMapScale();
		return RssSystemDPReservoirData.getDataAtOrAboveScale(scale);
	}

	@Override
	public RssSystemDPDiversionData getDiversionData() {
		// Filled from the current scale only when draw() has not set it yet.
		if(_diversionData == null){
			_diversionData = getDiversionDataForCurrentScale();
		}
		return _diversionData;
	}


	private RssSystemDPDiversionData getDiversionDataForCurrentScale() {
        int scale = (int)_mapPanel.viewport().computeMapScale();
        return RssSystemDPDiversionData.getDataForScale(scale);
    }


	/**
	 * Moves a junction to a dropped point. Dropped on another junction, it can be merged into that
	 * one; near a stream junction, it can be snapped there. Reservoirs connected to the resulting
	 * junction then recompute their segments. Returns the junction that remains.
	 */
	public JunctionElement moveJunction(JunctionElement je,
										WorldPt pt0,
										StreamElement se,
										double coord,
										double station) {
		if (_sysmap == null ||
			je == null) {
			return je;
		}
		LocalPt lpt = _mapPanel.scale(this).wp2lp(pt0);

		// checking to see if it was dropped at an existing junction
		double buffer =  _mapPanel.scale(this).x2e(lpt.x + 8) -
				_mapPanel.scale(this).x2e(lpt.x);

		JunctionElement jel;
		if ((jel = _sysmap.findJunction(pt0, buffer)) != null &&
			jel != je) {
			// ask whether to connect the dropped junction to the existing one
			int option;
			// 0 is YES_OPTION. Choosing No leaves both junctions unmoved and unmerged.
			if ((option = JOptionPane.showConfirmDialog(_mapPanel,
														"Connect Junctions " +
														je.getName() + " and " +
														jel.getName() + "?",
														"Connect?",
														JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE)) == 0) {
				// After a merge, the surviving junction becomes the only selection, in edit mode,
				// and both junctions take the new station.
				_selectionList.clear();
				Selection sel = new Selection(this, jel, true);
				_selectionList.add(sel);

				je.setStreamStation(se, station);
				jel.addJunction(je);
				jel.setStreamStation(se, station);
				je = jel;
				_sysmap.setModified(true);
			}
		} else {
			StreamAlignmentGlyph aligGlyph;
			StreamJunction sj;
			if ((sj = (aligGlyph = getStreamAlignmentGlyph()).findStreamJunction(se, lpt)) != null) {

				int option;
				if ((option = JOptionPane.showConfirmDialog(ClientApp.frame(),
					"Snap Junction " + je.getName() + " to Stream Junction?",
					"Snap Junction",
						   JOptionPane.YES_NO_OPTION)) == 0) {
					// Snapping replaces the drop station with the stream junction's own station
					// and records the stream junction's id.
					station = se.getStationByLocation(sj.getLocation());
					je.setStreamJunctionId(sj.getIndex());
				}
			}

			je.setStreamStation(se, station);
			_sysmap.setModified(true);
		}

		// Connected reservoirs update their segments, because their stream extents depend on where
		// their junctions lie.
		Vector children = je.getConnectedElements();
		int listCount = children.size();
		for (int i = 0; i < listCount; i++) {
			Element e = null;
			if ((e = (Element) children.elementAt(i)) instanceof
				ReservoirElement) {
				ReservoirElement re1 = (ReservoirElement) e;
				re1.updateSegments();
			}
		}

		return je;
	}


	/**
	 * Creates a diverted outlet on the parent reservoir, named with the parent's next outlet name.
	 * On success it draws the outlet into the buffer and copies that to the screen; on failure it
	 * repaints everything.
	 */
	public void createDivertedOutlet(RssNode from,RssNode to,
									 Vector pti, int rawCoord,
									 ReservoirElement parent) {
		if (_sysmap == null || pti == null) {
			return;
		}

		if (pti.size() <= 0) {
			return;
		}

		String name = parent.getNextDivertedOutletName();

		DivertedOutletElement outlet = null;
		outlet = parent.createDivertedOutlet(from, to, pti, 0);
		if(outlet != null) {
			outlet.setName(name);
			drawDivertedOutlet(_mapPanel.viewport().getBufferedGraphics(),_mapPanel.scale(),outlet);

			_mapPanel.paintImage();
		} else {
			_mapPanel.paintMap();
		}
	}

	/**
	 * Asks for a name and creates a diversion between two nodes. Cancelling deletes the upstream
	 * node, and the downstream node if there is one.
	 */
	public void createDiversion(RssNode from,RssNode to, Vector pti, int rawCoord) {
		if (_sysmap == null ||
			pti == null) {
			return;
		}

		if (pti.size() <= 0) {
			return;
		}

		DiversionElement diversion = null;

		NameDialog dlog = new NameDialog((JFrame)AppDaddy.getFrame(),true);
		dlog.setNameFieldDocument(new DssPathnamePartDocument());
		dlog.setName(_sysmap.getNextDefaultName(3));
		dlog.setDescription("");
        dlog.setTitle("Name New Diversion");

		dlog.setExistingNames(_sysmap.getElementVector());
        dlog.setVisible(true);

		if (dlog.isCanceled()) {
			_sysmap.deleteNode(from);
			if (to != null) {
				_sysmap.deleteNode(to);
			}
		} else {
			String name = dlog.getName();
			String desc = dlog.getDescription();

			diversion = _sysmap.createDiversion(from, to, pti, 0);
			// rawCoord is stored as the diversion's inflow type.
			diversion.setInflowType(rawCoord);
			diversion.setName(name);
			diversion.setDescription(desc);

		}
		if(diversion != null) {
			drawDiversion(_mapPanel.viewport().getBufferedGraphics(),_mapPanel.scale(),diversion);

			_mapPanel.paintImage();
		} else {
			_mapPanel.paintMap();
		}
	}

	public void connectDivertedOutletElement(DivertedOutletElement disp, LocalPt lp) {

	}

	public void connectDiversionElement(DiversionElement diversion, LocalPt lp) {

	}

	public DivertedOutletElement findDivertedOutlet(WorldPt pt, double pixSize) {
		DivertedOutletElement de = null;
		if((de = _sysmap.findDivertedOutlet(pt, pixSize)) != null) {
			return de;
		}
		return null;
	}

	public DiversionElement findDiversion(WorldPt pt, double pixSize) {
		DiversionElement de = null;
		if((de = _sysmap.findDiversion(pt, pixSize)) != null) {
			return de;
		}
		return null;
	}

	/**
	 * Same flow as selectReservoir, for diverted outlets, with a five-pixel buffer at the click.
	 */
	public DivertedOutletElement selectDivertedOutlet(LocalPt lp, boolean addTo, boolean editMode) {
		if (!addTo) {
			_selectionList.clear();
		}
		if (_sysmap == null ||
			lp == null) {
			return null;
		}

		WorldPt wp = _mapPanel.scale().lp2wp(lp);
		DivertedOutletElement outlet = null;
		if ((outlet = findDivertedOutlet(wp,
									   _mapPanel.scale().x2e(lp.x + 5) -
									   _mapPanel.scale().x2e(lp.x))) != null) {
			Selection sel = new Selection(this, outlet, editMode);
			if (!_selectionList.contains(sel)) {
				_selectionList.add(sel);
			}

			if (addTo) {
				Graphics g = _mapPanel.viewport().getGraphics();
				drawSelectedDivertedOutlet(g, _mapPanel.scale(), outlet, false, editMode);
				g.dispose();
			} else {
				_mapPanel.paintMap();
			}
		} else {
			if (!addTo) {
				_mapPanel.paintMap();
			}
		}

		return outlet;
	}

	/**
	 * Draws a selected diverted outlet as a yellow band along its line, with optional vertex
	 * diamonds and an end arrowhead. Nothing is drawn when the outlet has no tail node.
	 */
	public void drawSelectedDivertedOutlet(Graphics g, MapScale scale,
										   DivertedOutletElement diversion,
										   boolean editing,
										   boolean vertexEdit) {
		if (diversion == null) {
			return;
		}

		WorldLine wl = diversion.getLine();
		RssNode upStreamNode = diversion.getTailNode();
		RssNode downNode = diversion.getDownstreamNode();
		if(upStreamNode == null) {
			return;
		}
		if (_diversionData == null) {
			getDiversionData();
		}
		if (wl != null) {
			double reachWidth = _diversionData.diversionWidth / 1.5;
			if (upStreamNode != null) {
					// The stored line's end points are overwritten in place with the node
					// locations, so the line follows nodes that have moved. The last point follows
					// only a downstream node that lies on a stream.
					wl.getFirstPt().init(upStreamNode.getLocation());
			}
			if (downNode != null) {
				if(downNode.getStream() != null) {
					wl.getLastPt().init(downNode.getLocation());
				}
			}
			int ptx[] = new int[wl.pts.size() << 1];
			int pty[] = new int[wl.pts.size() << 1];
			int count = wl.getLocalRegionArrays(scale, ptx, pty, reachWidth);
			if(editing) {
				g.setXORMode(XOR_COLOR);
			} else {
				g.setColor(Color.yellow);
			}
			if (count > 0) {
					g.setColor(Color.yellow);
					g.fillPolygon(ptx, pty, count);
					g.setColor(Color.yellow);
					g.drawPolygon(ptx, pty, count);
				if (_diversionData.drawName) {
					drawConformingString(g, scale, diversion.getLine(),
										 diversion.getName(), 0.5, (int)
										 reachWidth, _diversionData.nameFont, _diversionData.fillColor,
										 1, _glyphLevel + .35f);
                }
			}

			int[] px = new int[4];
			int[] py = new int[4];
			// vertex markers for editing

		    if(vertexEdit) {
				g.setColor(Color.black);
				// Vertex diamonds reach out two thirds of the diversion width from each point of
				// the line.
				int squareSize = (int)(((double)_diversionData.diversionWidth)/1.5);
				for(int i = 0; i < wl.pts.size(); i++) {
					WorldPt iPt = (WorldPt) wl.pts.elementAt(i);
					LocalPt lpt = _mapPanel.scale().wp2lp(iPt);
					px[0] = lpt.x - squareSize;
					py[0] = lpt.y;

					px[1] = lpt.x;
					py[1] = lpt.y + squareSize;

					px[2] = lpt.x + squareSize;
					py[2] = lpt.y;

					px[3] = lpt.x;
					py[3] = lpt.y -  squareSize;

					g.fillPolygon(px, py, 4);
				}
			}
		}
		WorldPt dir = new WorldPt();
		WorldPt norm = new WorldPt();
		// The arrowhead sits at the line's last point and points along the slope at coordinate 1.
		// It shows as connected only when the downstream node lies on a stream.
		wl.getSlopeAtCoord(1, dir, norm);
		// draw the arrow at the end of the line
		boolean drawConnection = false;
		if(downNode != null && downNode.getStream() != null) {
			drawConnection = true;
		}
		drawEndArrow(g, scale, wl.getLastPt(),
					 norm, true, drawConnection);
		if (editing) {
			g.setPaintMode();
		}
    }

    /**
     * Reports the first selection, or null when nothing is selected.
     */
    @Override
    public NamedType getSelectedObject() {
        if (_selectionList == null) {
            return null;
        } else if (_selectionList.isEmpty()) {
            return null;
        }
        Selection item = _selectionList.get(0);

        return (NamedType) item.object;
    }

    /**
     * Same flow as selectReservoir, for diversions, with a five-pixel buffer at the click.
     */
    public DiversionElement selectDiversion(LocalPt lp, boolean addTo, boolean editMode) {
		if (!addTo) {
			_selectionList.clear();
		}
		if (_sysmap == null ||
			lp == null) {
			return null;
		}

		WorldPt wp = _mapPanel.scale().lp2wp(lp);
		DiversionElement diversion = null;
		if ((diversion = findDiversion(wp,
									   _mapPanel.scale().x2e(lp.x + 5) -
									   _mapPanel.scale().x2e(lp.x))) != null) {
			Selection sel = new Selection(this, diversion, editMode);
			if (!_selectionList.contains(sel)) {
				_selectionList.add(sel);
			}

			if (addTo) {
				Graphics g = _mapPanel.viewport().getGraphics();
				drawSelectedDiversion(g, _mapPanel.scale(), diversion, false, editMode);
				g.dispose();
			} else {
				_mapPanel.paintMap();
			}
		} else {
			if (!addTo) {
				_mapPanel.paintMap();
			}
		}

		return diversion;
	}

	/**
	 * Draws a selected diversion in yellow. A diversion width of 0 or less draws nothing. Unlike
	 * diverted outlets, the last point follows any downstream node, whether or not it lies on a
	 * stream.
	 */
	public void drawSelectedDiversion(Graphics g, MapScale scale,
									  DiversionElement diversion,
									  boolean editing,
									  boolean vertexEdit) {
		if (diversion == null) {
			return ;
		}

		if (_diversionData == null) {
			getDiversionData();
		}
		if( _diversionData.diversionWidth <= 0) {
			return;
		}

		WorldLine wl = diversion.getLine();
		RssNode upNode = diversion.getUpstreamNode();
		RssNode downNode = diversion.getDownstreamNode();
		if(upNode == null) {
			return;
		}

		if (wl != null) {
			double reachWidth = _diversionData.diversionWidth / 1.5;

			if (upNode != null) {
				wl.getFirstPt().init(upNode.getLocation());
			}

			if (downNode != null) {
				wl.getLastPt().init(downNode.getLocation());
			}
			int ptx[] = new int[wl.pts.size() << 1];
			int pty[] = new int[wl.pts.size() << 1];
			int count = wl.getLocalRegionArrays(scale, ptx, pty, reachWidth);
			if(editing) {
				g.setXORMode(XOR_COLOR);
			} else {
				 g.setColor(diversion.getLineColor());
			}
			if (count > 0) {
				g.setColor(Color.yellow);
				g.fillPolygon(ptx, pty, count);
				g.setColor(Color.yellow);
				g.drawPolygon(ptx, pty, count);
				if (_diversionData.drawName) {
					drawConformingString(g, scale, diversion.getLine(),
										 diversion.getName(), 0.5, (int)
										 reachWidth, _diversionData.nameFont, _diversionData.fillColor,
										 1, _glyphLevel + .35f);
				}
			}

			int[] px = new int[4];
			int[] py = new int[4];
			// vertex markers for editing

			if(vertexEdit) {
				g.setColor(Color.black);
				int squareSize = (int)(((double)_diversionData.diversionWidth)/ 1.5);
				for(int i = 0; i < wl.pts.size(); i++) {
					WorldPt iPt = (WorldPt) wl.pts.elementAt(i);
					LocalPt lpt = _mapPanel.scale().wp2lp(iPt);
					px[0] = lpt.x - squareSize;
					py[0] = lpt.y;

					px[1] = lpt.x;
					py[1] = lpt.y + squareSize;

					px[2] = lpt.x + squareSize;
					py[2] = lpt.y;

					px[3] = lpt.x;
					py[3] = lpt.y -  squareSize;

					g.fillPolygon(px, py, 4);
				}
			}
		}

		WorldPt dir = new WorldPt();
		WorldPt norm = new WorldPt();
		wl.getSlopeAtCoord(1, dir, norm);
		// draw the arrow at the end of the line
		drawEndArrow(g, scale, wl.getLastPt(),
					 norm, true, downNode != null);

		if (editing) {
			g.setPaintMode();
		}

    }

	/**
	 * Draws a diverted outlet as a dark blue band from its tail node to its downstream node. The
	 * arrowhead colour is set here, before drawEndArrow, because an unconnected outlet keeps that
	 * colour as its fill.
	 */
	public void drawDivertedOutlet(Graphics g, MapScale scale,
								   DivertedOutletElement diversion) {
		RssNode nd = diversion.getTailNode();
		RssNode downNode = diversion.getDownstreamNode();
		if (_diversionData == null) {
			getDiversionData();
		}
		WorldLine wl = diversion.getLine();
		double reachWidth = _diversionData.diversionWidth / 1.5;
		if (nd != null) {
			wl.getFirstPt().init(nd.getLocation());
		}
		if (downNode != null) {
			if(downNode.getStream() != null) {
				wl.getLastPt().init(downNode.getLocation());
			}
		}
		int ptx[] = new int[wl.pts.size() << 1];
		int pty[] = new int[wl.pts.size() << 1];
		int count = wl.getLocalRegionArrays(scale, ptx, pty, reachWidth);
		if (count > 0) {

			g.setPaintMode();
			g.setColor(Color.blue.darker());
			g.fillPolygon(ptx, pty, count);
			if (_diversionData.drawName) {
				drawConformingString(g, scale, diversion.getLine(),
									 diversion.getName(), 0.5, (int)
									 reachWidth, _diversionData.nameFont,_diversionData.fillColor,
									 1, _glyphLevel + .35f);
			}
		}

		WorldPt dir = new WorldPt();
		WorldPt norm = new WorldPt();
		wl.getSlopeAtCoord(1, dir, norm);
		// draw the arrow at the end of the line
		if(downNode != null && downNode.getStream() != null) {
			g.setColor(_diversionData.conColor);
		} else {
			g.setColor(_diversionData.disConColor);
		}
		drawEndArrow(g, scale, wl.getLastPt(), norm, false, downNode != null);
	}

	/**
	 * Draws a diversion with its per-element colour when that colour parses. A diversion width of
	 * 0 or less draws nothing. The end arrowhead uses the connected colour whenever a downstream
	 * node exists.
	 */
	public void drawDiversion(Graphics g, MapScale scale,
								   DiversionElement diversion) {

		RssNode upNode = diversion.getUpstreamNode();
		RssNode downNode = diversion.getDownstreamNode();
		if (_diversionData == null) {
			getDiversionData();
		}
		if( _diversionData.diversionWidth <= 0) {
			return;
		}
		WorldLine wl = diversion.getLine();
		double reachWidth = _diversionData.diversionWidth / 1.5;
		if (upNode != null) {
			wl.getFirstPt().init(upNode.getLocation());
		}
		if (downNode != null) {
				wl.getLastPt().init(downNode.getLocation());
		}
		int ptx[] = new int[wl.pts.size() << 1];
		int pty[] = new int[wl.pts.size() << 1];

		int count = wl.getLocalRegionArrays(scale, ptx, pty, reachWidth);
		if (count > 0) {

			g.setPaintMode();
			Color fillColor = _diversionData.fillColor;
			String colorString = diversion.getFillColorName();
			if (colorString != null) {
				fillColor = RmaColor.parseColorString(colorString);
				if (fillColor == null) {
					fillColor = _diversionData.fillColor;
				}
			}
			g.setColor(fillColor);
			g.fillPolygon(ptx, pty, count);
			if (_diversionData.drawName) {
				drawConformingString(g, scale, diversion.getLine(),
									 diversion.getName(), 0.5, (int)
									 reachWidth, _diversionData.nameFont,_diversionData.fillColor,
									 1, _glyphLevel + .35f);
			}
		}
		upNode.getLocation();

		WorldPt dir = new WorldPt();
		WorldPt norm = new WorldPt();
		wl.getSlopeAtCoord(1, dir, norm);
		// draw the arrow at the end of the line
		if(downNode != null) {
			g.setColor(_diversionData.conColor);
		} else {
			g.setColor(_diversionData.disConColor);
		}
		drawEndArrow(g, scale, wl.getLastPt(), norm, false, downNode != null);
	}


	/**
	 * Creates a diversion's starting node only at a junction that has an outgoing node. The new
	 * node copies that node's location, station, stream and coordinate and joins the junction with
	 * direction 1. Any other click returns null.
	 */
	public RssNode createDiversionNode(LocalPt lp, RssNode upNode) {
		WorldPt pt = _mapPanel.scale().lp2wp(lp);
        StreamAlignmentGlyph aligMap;
        if ((aligMap = getStreamAlignmentGlyph()) == null) {
            return null;
        }

		StreamElement stream;
        if ((stream = aligMap.findReach(lp, null)) == null) {
            return null;
        }

		double xsCoord;
		if ((xsCoord = stream.getLine().getCoordAtLocation(pt)) ==
			Double.NEGATIVE_INFINITY) {
			return null;
		}


		RssSystemDPJunctionData drawData = getJunctionData();

		double buffer =  _mapPanel.scale().x2e(lp.x + (int)(drawData.junctionWidth / 2.0)) -
				_mapPanel.scale().x2e(lp.x);

        JunctionElement jel;
        if ((jel = _sysmap.findJunction(pt, buffer)) != null) {
            RssNode lNode;
            if ((lNode = jel.getDownstreamNode()) != null) {

                RssNode rn = _sysmap.createNode(pt);
				rn.setLocation(lNode.getLocation());
				rn.setStreamStation(lNode.getStreamStation());
				rn.setStream(lNode.getStream());
				rn.setStreamCoord(lNode.getStreamCoord());
				jel.addNode(rn, 1);
				return rn;
            } else {
                pt = jel.getReferencePt();
				xsCoord = stream.getLine().getCoordAtLocation(pt);
            }
        }
		return null;
	}

	/**
	 * At the outlet end (upNode given), it behaves like createDiversionNode at a junction. At the
	 * tail end, the click must fall inside a reservoir, and the node is placed on the stream at
	 * the clicked coordinate.
	 */
	public RssNode createDivOutletNode(LocalPt lp, RssNode upNode) {
		WorldPt pt = _mapPanel.scale().lp2wp(lp);
		ReservoirElement res = null;
        StreamAlignmentGlyph aligMap;
        if ((aligMap = getStreamAlignmentGlyph()) == null) {
            return null;
        }

		StreamElement stream;
        if ((stream = aligMap.findReach(lp, null)) == null) {
            return null;
        }

		double xsCoord;
		if ((xsCoord = stream.getLine().getCoordAtLocation(pt)) ==
			Double.NEGATIVE_INFINITY) {
			return null;
		}

		RssSystemDPJunctionData drawData = getJunctionData();

		double buffer =  _mapPanel.scale().x2e(lp.x + (int)(drawData.junctionWidth / 2.0)) -
				_mapPanel.scale().x2e(lp.x);
		if(upNode != null) {
			JunctionElement jun = null;
			if((jun = _sysmap.findJunction(pt, buffer)) != null) {
				RssNode lNode;
				if ((lNode = jun.getDownstreamNode()) != null) {

					RssNode rn = _sysmap.createNode(pt);
					rn.setLocation(lNode.getLocation());
					rn.setStreamStation(lNode.getStreamStation());
					rn.setStream(lNode.getStream());
					rn.setStreamCoord(lNode.getStreamCoord());
					jun.addNode(rn, 1);
					return rn;
				} else {
					pt = jun.getReferencePt();
					stream.getLine().getCoordAtLocation(pt);
				}
			}
		} else {
			res = findReservoir(pt);
		}
		if(res != null) {
			RssNode rn = _sysmap.createNode(pt);
			rn.setStreamIndex(stream.getIndex());
			rn.setStreamName(stream.getName());
			rn.setStreamCoord(xsCoord);
			rn.setStreamStation(stream.getStationByCoord(xsCoord));
			return rn;
		} else {
			return null;
		}
	}



	@Override
    public ModelDrawingAttributeSet getAttributeSet() {
        return _rssDas;
    }

	/**
	 * Returns the HTML tooltip for the element under the point. When hover highlighting is on, it
	 * first restores the previously highlighted element and then highlights the new one on both
	 * the screen and the buffer.
	 */
	@Override
	public String getToolTipText(WorldPt wp, MouseEvent event) {
		if (_sysmap == null || wp == null) {
			return null;
		}

        NamedType object = findObject(wp);

        if (_highlightElements && _lastElement != null) {
            drawElement(_mapPanel.viewport().getGraphics(),
                        _mapPanel.scale(),
                        _lastElement);
            drawElement(_mapPanel.viewport().getBufferedGraphics(),
                    _mapPanel.scale(), _lastElement);
        }
        if (object == null) {
            _lastElement = null;
			return null;
		}
        if (_highlightElements) {
            drawSelectedElement(_mapPanel.viewport().getGraphics(),
                            _mapPanel.scale(),
                            (Element) object);
            drawSelectedElement(_mapPanel.viewport().getBufferedGraphics(),
                    _mapPanel.scale(), (Element) object);
        }

        _lastElement = (Element) object;

			// Detailed tooltips need Alt, Ctrl and Shift all held. The non-short-circuit & still
			// gives the plain AND of the three.
			boolean showDetailedToolTips =
					(event.isAltDown() & event.isControlDown() & event.isShiftDown());

			if(object instanceof ReservoirElement) {
				ReservoirElement re = (ReservoirElement)object;
				RssAlt altrn = re.getSystem().getAlternative();
				String opset = "";
				// The op set shown is the one the alternative selects for this reservoir. Without
				// an alternative, or without a matching set, no op set line is added.
				if(altrn != null) {
					int curOpSetIndex = altrn.getResOpSetSelection(re.getIndex());
					OpSet opSet = re.getReservoirOp().getOperationSet(curOpSetIndex);
					if(opSet != null) {
						opset = "<br><b>Operations Set: </b>" + opSet.getName();
					}
				}
				return "<html><b>Reservoir: </b>"
				+ object.getName()
				+ (opset != null ? opset : "")
				+ "</html>";
			} else if(object instanceof ReachElement) {
				ReachElement reach = (ReachElement)object;
				boolean timestepTypesVary[] = {false};
				Routing r = getRouting(reach, timestepTypesVary);
				int seepageType = reach.getSeepageType();
				String seepageString = "None";
				// Seepage type 0 shows a constant only when that value is valid, type 1 shows
				// "Function of Flow", and any other type shows "None".
				if(seepageType == 0) {
					double half;
					if(RMAConst.isValidValue(half = reach.getConstSeepage())) {
                        seepageString = "Constant-" + half;
                    }
				} else if(seepageType == 1) {
					seepageString = "Function of Flow";
				}
				String routingString = "";
				if(r != null) {
					routingString = r.toString();
				} else if(timestepTypesVary[0]) {
					routingString = "Routing Method and/or Parameters vary by Timestep";
				}
				if(showDetailedToolTips) {
					ReachElement re = (ReachElement)object;
					RssNode downNode = re.getDownstreamNode();
					RssNode upNode = re.getUpstreamNode();
					String toolTip = "<html><b>Reach: </b>"
							+ object.getName()
							+ "<br><b>Routing: </b>"
							+ routingString
							+ "<br><b>Losses: </b>"
							+ seepageString
							+ addNodeInfo("UpstreamNode: ", upNode)
							+ addNodeInfo("DownStreamNode: ", downNode);
					return toolTip;
				} else {
					return "<html><b>Reach:</b> " + object.getName() +
							"<br><b>Routing:</b> " + routingString+
							"<br><b>Losses:</b> "+ seepageString+
							"</html>";
				}
			} else if(object instanceof JunctionElement) {
				JunctionElement je = (JunctionElement)object;
				List localFlows = je.getLocalFlowVector();
				String flowString = "<b>Local Flows: </b>";
				if(localFlows == null || localFlows.size() == 0) {
					flowString += "None";
				} else {
					for(int i = 0; i < localFlows.size(); i++) {
						// Each local flow is a string array: the first entry is shown, then the
						// second after "x".
						String pathname[] = (String[])localFlows.get(i);
						flowString += "<br>" + pathname[0] + " [x" + pathname[1] + "]";
					}
				}
				if(showDetailedToolTips) {
					JunctionElement je2 = (JunctionElement)object;
					RssNode downNode = je2.getDownstreamNode();
					String toolTip = "<html><b>Junction:</b>" + object.getName()
							+"<br>" + flowString
							+ addNodeInfo("DownstreamNode:", downNode);
					List nodeVector = ((JunctionElement)object).getNodeVector();
					// The detailed junction tooltip lists the downstream node first and then every
					// other node.
					for(int n = 0; n < nodeVector.size(); n++) {
						RssNode n1 = (RssNode)nodeVector.get(n);
						if(n1 == downNode) continue;
						toolTip += addNodeInfo("Node:", n1);
					}
					return toolTip;
				} else {
					return "<html><b>Junction: </b>"
					+ object.getName()
					+ "<br>"
					+ flowString;
				}
			} else if(object instanceof DiversionElement) {
				DiversionElement diversion = (DiversionElement)object;

                boolean timestepTypesVary[] = {false};
				// A diversion's routing is taken from the reach element it holds.
				Routing r = getRouting(((TimeStepRoutingElement)diversion.getReachElement()), timestepTypesVary);
				diversion.getController();
				String routingString = "";
				if(r != null) {
					routingString = "<b>Routing:</b>" + r.toString();
				} else if(timestepTypesVary[0]) {
					routingString = "<b>Routing:</b>Routing Method and/or Parameters vary by Timestep";
				}
				if(showDetailedToolTips) {
					RssNode upNode = ((DiversionElement)object).getUpstreamNode();
					String toolTip = "<html><b>Diversion:</b>" + diversion.getName()
							+"<br>" + routingString
							+ addNodeInfo("InflowNode:", upNode);
					RssNode downNode;
					if((downNode = ((DiversionElement)object).getDownstreamNode()) != null) {
						toolTip += addNodeInfo("OutflowNode:", downNode);
					}
					return toolTip;
				} else {
					return "<html><b>Diversion: </b> " + object.getName()
					+ "<br>"
					+ routingString
					+ "</html>";

				}
			}
        return null;
	}


	/**
	 * Picks the routing to show. With an alternative, it takes the function whose timestep name
	 * matches the alternative's formatted timestep, ignoring case; in RSimNetworkMode mode the
	 * alternative is ignored. Otherwise it takes the first timestep that holds a Routing, and last
	 * of all the element's own function.
	 */
	private Routing getRouting(TimeStepRoutingElement tsre, boolean timestepTypesVary[]) {
		if(tsre == null) {
			return null;
		}
		Routing r = null;
		RssAlt alt = ((Element) tsre).getSystem().getAlternative();
		if(ClientApp.frame().getCurrentMode() instanceof RSimNetworkMode) {
			alt = null;
		}
		if(alt == null) {
			r = getDefaultRouting(tsre, timestepTypesVary);
		}  else {
			String altString = RoutingPanel.formatTimeStep(alt.getTimestep(),
				  alt.getTimestepIncrement());

			if(altString != null) {
				Duration durations[] = tsre.getDefinedTimeStepDurations();
				List list = new ArrayList(Arrays.asList(durations));
				Routing f = (Routing) ((Element) tsre).getFunction();
				for(Object duration : list) {
					if(altString.equalsIgnoreCase(TimeStepUtil.findByDuration((Duration)duration).toString())) {
						r = (Routing)tsre.getFunction((Duration)duration, f);
						break;
					}
				}
			}

			if(r == null) {
				r = getDefaultRouting(tsre, timestepTypesVary);
			}
		}
		if(r == null) {
			r = (Routing)(((Element)tsre).getFunction());
		}
		return r;
	}

	private Routing getDefaultRouting(TimeStepRoutingElement tsre, boolean timestepTypesVary[]) {
		Routing r = null;
		Duration durations[] = tsre.getDefinedTimeStepDurations();
		for(Duration duration : durations) {
			Function temp = tsre.getFunction(duration, null);
			if(temp instanceof Routing) {
				r = (Routing)temp;
				break;
			}
		}
		// The varies-by-timestep flag is set only here: true when more than one timestep duration
		// is defined.
		timestepTypesVary[0] = durations.length > 1;
		return r;
	}
	/**
	 * Builds an HTML fragment with the node and its id, station and coordinate, or "none" for a
	 * null node.
	 */
	private String addNodeInfo(String prefix, RssNode rn) {
		if(rn == null) {
			return "<br><br><b>" + prefix + "</b>none";
		}
		return "<br><br><b>" + prefix + "</b>" + rn
				+ "<br><b>id:</b>" + rn.getIndex()
				+ "<br><b>Station:</b>" + rn.getStreamStation()
				+ "<br><b>Coord:</b>" + rn.getStreamCoord();
	}

	/**
	 * The panel is searched on every call. A null result turns off stream-based drawing, picking
	 * and node creation.
	 */
	protected StreamAlignmentGlyph getStreamAlignmentGlyph() {
        return (StreamAlignmentGlyph)
				_mapPanel.findGlyphOfClass(StreamAlignmentGlyph.class.getName());
    }

    @Override
    public boolean containsSelection(Object obj) {
        // Only Elements can be selected here, so any other object reports false at once.
        if (!(obj instanceof Element)) {
            return false;
        }
        Selection sel = new Selection(this, obj, false);
        return _selectionList.contains(sel);
    }

    /**
     * Called by the find dialog. The mode and drag flags are ignored; the type comes from the
     * combo built in findAction.
     */
    public boolean selectFirstRecord(String name, boolean editMode, boolean addTo, boolean okToDragEdit) {
        return findAndSelectElement((String) _findTypeCombo.getSelectedItem(), name);
    }

    private boolean findAndSelectElement(String type, String name) {
        Element el = null;
        el = findElement(type, name);

        if (el != null) {
            // A found element is zoomed to on this glyph. The return value only says whether the
            // name was found.
            PriroVanElementMapSelector.zoomToElement(el, this);
        }

        if (el == null) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Looks up an element of the given type by name.
     *
     * @param type the element type as shown in the find dialog
     * @param nm the element name
     * @return the element found, or null
     */
    protected Element findElement(String type, String nm) {
        Element el = null;
        if ("Reservoir".equals(type)) {
            el = _sysmap.findReservoir(nm);
        } else if ("Reach".equals(type)) {
            el = _sysmap.findReach(nm);
        } else if ("Diversion".equals(type)) {
            el = _sysmap.findDiversion(nm);
        } else if ("Junction".equals(type)) {
            el = _sysmap.findJunction(nm);
        }
        return el;
    }

    public boolean selectLastRecord(String name, boolean addTo, boolean okToDragEdit) {
        return findAndSelectElement((String) _findTypeCombo.getSelectedItem(), name);
    }

    /**
     * Handles a selection made in another glyph. Type "Point" is looked up as a junction, and the
     * element is added to the selection with only its highlight drawn. selectElement sends no
     * event, so the change is not echoed back to listeners.
     */
    @Override
    public void selectionChange(Object source, GraphicElementSelectionEvent ev) {
        GraphicElementSelection selection = ev.getSelection();
        String type = selection.getType();
        if ("Point".equals(type)) {
            type = "Junction";
        }
        selectElement(true, false, findElement(type, selection.getName()));
    }

    @Override
    public void addToSelection(Object source, GraphicElementSelectionEvent ev) {
        GraphicElementSelection selection = ev.getSelection();
        selectElement(true, false, findElement(selection.getType(), selection.getName()));
    }

    @Override
    public void clearSelection(Object source, GraphicElementSelectionEvent ev) {
        clearSelection();
    }

    @Override
    public void addListener(GraphicElementSelectionEventListener l) {
        _geSupport.addListener(l);
    }

    @Override
    public void removeListener(GraphicElementSelectionEventListener l) {
        _geSupport.removeListener(l);
    }

    public static void initIcons() {
    }







}
