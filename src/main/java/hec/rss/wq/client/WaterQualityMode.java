package hec.rss.wq.client;

import com.vividsolutions.jts.geom.Geometry;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.client.HecClientFrame;
import hec.clientapp.client.ManagerChooser;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.StreamAlignment;
import hec.event.ModifiableListener;
import hec.gui.NameDialog;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.map.ButtonGifStrings;
import hec.map.LocalPt;
import hec.map.MapGlyphFactory;
import hec.map.MapToolPanel;
import hec.map.MousePanAdapter;
import hec.rss.client.AbstractAlternativeEditor;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.RSS;
import hec.rss.client.PriroVanAdvancedOptionsPanel;
import hec.rss.map.PriroVanPointerMouseAdapter;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.wq.client.boundarycondition.BoundaryConditionEditorDialog;
import hec.rss.wq.client.constituentSet.ConstituentSetEditor;
import hec.rss.wq.client.dispersionCoeff.client.DispersionCoefEditor;
import hec.rss.wq.client.geometry.GeometryEditor;
import hec.rss.wq.client.geometry.GeometryMapGlyph;
import hec.rss.wq.client.geometry.ReachCellsMapObject;
import hec.rss.wq.client.initialcondition.InitialConditionsEditor;
import hec.rss.wq.client.massinjection.MassInjectionEditor;
import hec.rss.wq.client.massinjection.MassInjectionSiteMouseHandler;
import hec.rss.wq.client.metstation.MetStationSetDialog;
import hec.rss.wq.client.metstation.MetStationSetMapTool;
import hec.rss.wq.client.metstation.NewMetStationSetPanel;
import hec.rss.wq.client.observeddataset.NewObsStationSetPanel;
import hec.rss.wq.client.observeddataset.ObservedStationMouseHandler;
import hec.rss.wq.client.observeddataset.ObservedStationNamedType;
import hec.rss.wq.client.observeddataset.ObservedStationSetDialog;
import hec.rss.wq.client.wqParameters.ParameterSetEditor;
import hec.rss.wq.map.CrossSectionManagerGlyph;
import hec.rss.wq.map.MassInjectionManagerGlyph;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.CrossSectionManager;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.model.massinjection.MassInjectionManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.rss.wq.ui.OkCancelDialog;
import hec.rss.wq.util.WqI18n;
import hec.watershed.map.StationMouseTool;
import hec.watershed.model.Station;
import hec.watershed.model.StationSet;
import hec.watershed.model.StationSetDataList;
import hec.watershed.model.StationSetDataObject;
import hec.wqenginecore.ConstituentSet;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.metstation.WQMetStation;
import hec.wqengineimpl.observed.WQObsStation;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.lang.Modifiable;
import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTextField;
import rma.swing.RmaValidComponent;
import rma.swing.event.ReflectMultiListener;
import rma.swing.list.RmaListModel;
import rma.swing.text.FilenameDocument;
import rma.util.RMAIO;

/**
 * The water quality client mode.
 * <p>
 * The mode builds the <b>menu bar</b>, the map toolbar and the frame toolbar,
 * keeps the managers currently selected for the mode (geometry, met data,
 * observed data and mass injection sets) and <b>launches the editors of the
 * module</b> through its {@link WaterQualityEditors} launcher. It also
 * initializes or resets its state when a workspace is loaded.
 */
public class WaterQualityMode extends ClientMode implements WqClientMode {

  /**
   * Placeholder entry that fillManagerCombo puts at index 0 of every manager combo.
   * mgrComboActionPerformed tests for it by reference, so selecting it means "no manager". It is
   * static and is replaced each time a mode is constructed.
   */
  private static ManagerProxy _noManagerProxy;

  private final String _modeName;
  /**
   * the module logger
   */
  public static final Logger logger = Logger.getLogger(WaterQualityMode.class
          .getName());

  /**
   * The name of the module
   */
  public static final String MODELNAME = "rss";

  private JMenu _wqMenu;
  private JMenu _injectionsMenu;
  private JMenu _obsDataMenu;
  private ReflectMultiListener _listener;

  private JCheckBoxMenuItem _editConfigMenuItem;

  private AlternativeEditor _alternativeEditor;

  private JToggleButton _networkLockButton;

  private JLabel _networkLabel;
  private RmaJTextField _networkFld;

  private JLabel _geometryLabel;

  private RmaJComboBox<ManagerProxy> _geometryCombo;
  private RmaListModel<ManagerProxy> _geometryComboListModel;

  private JLabel _metDataSetLabel;
  private RmaJComboBox<ManagerProxy> _metDataSetCombo;
  private RmaListModel<ManagerProxy> _metDataSetComboListModel;

  private JLabel _obsDataSetLabel;
  private RmaJComboBox<ManagerProxy> _obsDataSetCombo;
  private RmaListModel<ManagerProxy> _obsDataSetComboListModel;
  private JLabel _massInjectLabel;
  private RmaJComboBox<ManagerProxy> _massInjectCombo;

  // Model Objects
  /**
   * The stream alignment information associated with this module
   */
  protected StreamAlignment _alignment;

  /**
   * The wq system network associated with the WqModule
   */
  private RssSystem _network;

  /**
   * The wq system geometry associated with the WqModule
   */
  private WqGeometry _geometry;
  private ReachCellsMapObject _wqCells;

  /**
   * The collection of met station data associated with this WqModule
   */
  private MetData _metData;

  /**
   * The observed station data associated with this WqModule
   */
  private ObsDatasetManager _observedDatasetManager;

  private ModifiableListener _modifiableListener;

  private PriroVanAdvancedOptionsPanel _advancedOptionsPanel;

  // editor screen pointers
  private ConstituentSetEditor _constituentSetEditor;
  private GeometryEditor _geoEditor;
  private MetStationSetDialog _metStationSetDialog;
  private ParameterSetEditor _parameterSetEditor;
  private DispersionCoefEditor _dispersionSetEditor;
  private InitialConditionsEditor _initCondEditor;
  private BoundaryConditionEditorDialog _boundaryConditionsEditor;

  private WaterQualityEditors _editorLaucher;

  //Mass Injection
  private MassInjectionManager _massInjectionMgr;

  /**
   * used to hold current massInjectionSet being displayed
   */
  private MassInjectionSetManager _massInjectionSet;

  private RmaListModel<ManagerProxy> _massInjectComboListModel;

  /**
   * Constructor. Registers the map glyphs of the module's managers, builds
   * the menus and toolbars and creates the WaterQualityEditors launcher.
   *
   * @param frame
   *          set to HecClientFrame
   */
  public WaterQualityMode(HecClientFrame frame) {
    super(frame);

    // Maps each manager class to its glyph class, so the map can draw these managers once they are
    // passed to resetManagerMaps.
    MapGlyphFactory.addMapping(CrossSectionManager.class.getName(),
            CrossSectionManagerGlyph.class.getName());
    MapGlyphFactory.addMapping(MassInjectionManager.class.getName(),
            MassInjectionManagerGlyph.class.getName());
    MapGlyphFactory.addMapping(WqGeometry.class.getName(), GeometryMapGlyph.class
            .getName());

    // The placeholder proxy is built before the frame toolbar, whose combos are filled with it
    // later.
    Identifier id = new Identifier();
    id.setName("");
    _noManagerProxy = new ManagerProxy(id);

    _constituentSetEditor = null;
    _editConfigMenuItem = new JCheckBoxMenuItem();
    _modeName = WqI18n.create("WqModule.Name").getText();
    setMenuName(_modeName);
    _listener = new ReflectMultiListener();

    // Kept in a field so the same listener instance can be removed from the previous manager when
    // the current one changes.
    _modifiableListener = (Modifiable mod, boolean isModified)
            -> this.mgrModifiedStateChanged(mod, isModified);
    // The menu item and the reflect listener must exist before the menus and toolbars are built;
    // the frame toolbar shares the item's model.
    createModeMenu();
    createModeToolbar();
    createFrameToolBar();
    _editorLaucher = new WaterQualityEditors();
  }

  /**
   * return the widget that manages the display and access to the editors for
   * this widget.
   *
   * @return WaterQualityEditors, the widget that displays and returns editors
   *         for user to edit the content of the module
   */
  @Override
  public WaterQualityEditors getEditorLaucher() {
    return _editorLaucher;
  }

  private void createModeMenu() {
    // this is the model menu (Water Quality) that appears directly in the menu bar
    _wqMenu = WqI18n.create("WqModule.Name").createMenu();
    addMenu(_wqMenu);

    //Geometry
    JMenuItem geometryItem = WqI18n.create("WqModule.MenuItem.Geometry").createMenuItem();
    // The action is bound by method name as a string. Renaming displayGeometryEditor needs this
    // string changed as well, and the same holds for each menu item below.
    geometryItem.addActionListener(_listener.add(this, geometryItem,
            "displayGeometryEditor"));
    _wqMenu.add(geometryItem);

    // constituentSets
    _wqMenu.addSeparator();
    JMenuItem constituentsItem = WqI18n.create("WqModule.Menu.Constituents").createMenuItem();
    constituentsItem.addActionListener(_listener.add(this, constituentsItem,
            "displayWqConstituentsEditor"));
    _wqMenu.add(constituentsItem);

    // parameters
    JMenuItem wqParametersItem = WqI18n.create("WqModule.Menu.WqParameters").createMenuItem();
    wqParametersItem.addActionListener(_listener.add(this, wqParametersItem,
            "displayWqParameterEditor"));
    _wqMenu.add(wqParametersItem);

    //met data
    _wqMenu.addSeparator();
    JMenuItem metDataItem = WqI18n.create("WqModule.Menu.MetData").createMenuItem();
    metDataItem.addActionListener(_listener.add(this, metDataItem,
            "displayMetDataSetEditor"));
    _wqMenu.add(metDataItem);

    // observed data
    JMenuItem obsDataItem = WqI18n.create("WqModule.Menu.ObjData").createMenuItem();
    obsDataItem.addActionListener(_listener.add(this, obsDataItem,
            "displayObservedDataSetEditor"));
    _wqMenu.add(obsDataItem);

    //boundary conditions
    _wqMenu.addSeparator();
    JMenuItem boundaryItem = WqI18n.create("WqModule.Menu.BC").createMenuItem();
    boundaryItem.addActionListener(_listener.add(this, boundaryItem,
            "displayBoundaryConditionEditor"));
    _wqMenu.add(boundaryItem);

    //initial conditions
    JMenuItem initialCondItem = WqI18n.create("WqModule.Menu.IC").createMenuItem();
    initialCondItem.addActionListener(_listener.add(this, initialCondItem,
            "displayInitialConditionsEditor"));
    _wqMenu.add(initialCondItem);

    JMenuItem massInjectionItem = WqI18n.create("WqModule.Menu.MassInjections").createMenuItem();
    massInjectionItem.addActionListener(_listener.add(this, massInjectionItem,
            "displayMassInjectionsEditor"));
    _wqMenu.add(massInjectionItem);

    _wqMenu.addSeparator();

    // Disperision Coefficients Item
    JMenuItem dispersionItem = WqI18n.create("WqModule.Menu.DispParameters").createMenuItem();
    dispersionItem.addActionListener(_listener.add(this, dispersionItem,
            "displayDispersionCoeffEditor"));
    _wqMenu.add(dispersionItem);
    _wqMenu.addSeparator();

    // wqTsTable
    JMenuItem wqTsTableItem = WqI18n.create("WqModel.MenuItem.WqTsTable").createMenuItem();
    // Component name, separate from the localized text shown to the user.
    wqTsTableItem.setName("WQ Inputs Viewer");
    wqTsTableItem.addActionListener(_listener.add(this, wqTsTableItem, "displayWqInputsDialog"));
    _wqMenu.add(wqTsTableItem);

    JMenu alternativesMenu = WqI18n.create("WqModule.Menu.Alternative").createMenu();
    JMenuItem alternativeEditMenuItem = WqI18n.create("WqModule.Menu.Edit").createMenuItem();
    alternativeEditMenuItem.setName("Sim_Alternative");
    alternativeEditMenuItem.addActionListener(_listener.add(this,
            alternativeEditMenuItem, "displayAlternativeEditor"));
    alternativesMenu.add(alternativeEditMenuItem);
    addMenu(alternativesMenu);

  }

  private void createModeToolbar() {

    // tools for the map work here

    GridBagConstraints gbc;
    MapToolPanel mapTools = new MapToolPanel(_frame.getMapPanel());
    setMapTools(mapTools);

    // These constraints are shared by the pointer, zoom, pan and station tools. Changes made for
    // one carry over to the buttons added after it.
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.NONE;

    {
      JToggleButton b = new JToggleButton();
      ButtonGifStrings g = new ButtonGifStrings();
      g.up = "Images/Point.gif";
      g.down = "Images/Point.gif";
      g.over = "Images/Point.gif";
      g.on = "Images/Point.gif";
      g.toolTipText = "Pointer Tool";
      g.borderPainted = true;
      g.adapter = PriroVanPointerMouseAdapter.class.getName();
      mapTools.addToolButton(b, g, gbc);
    }
    {
      JToggleButton b = new JToggleButton();
      ButtonGifStrings g = new ButtonGifStrings();
      g.up = "Images/ZoomUp.gif";
      g.down = "Images/ZoomDown.gif";
      g.over = "Images/ZoomUp.gif";
      g.on = "Images/ZoomDown.gif";
      g.toolTipText = "Zoom Tool";
      g.borderPainted = true;
      g.adapter = "hec.map.MouseZoomAdapter";
      g.cursorType = Cursor.CROSSHAIR_CURSOR;
      mapTools.addToolButton(b, g, gbc);
    }
    // Boolean.getBoolean reads the system property, so the pan tool appears only when
    // Map.HasPanMouseTool is set to "true".
    if (Boolean.getBoolean("Map.HasPanMouseTool")) {
      JToggleButton b = new JToggleButton();
      ButtonGifStrings g = MousePanAdapter.buildDefaultButtonGifStrings();
      gbc.weighty = 0.0;
      mapTools.addToolButton(b, g, gbc);
    }

    {
      // region definition tool button

      ButtonGifStrings g = new ButtonGifStrings();
      g.up = "Images/rss/wq/RegionToolYellow_dashedlines23.png";
      g.down = "Images/rss/wq/RegionToolYellow_dashedlines23.png";
      g.over = "Images/rss/wq/RegionToolYellow_dashedlines23.png";
      g.on = "Images/rss/wq/RegionToolYellow_dashedlines23.png";
      g.toolTipText = "Use to create or edit WQ Extent and Regions";
      g.adapter = "hec.rss.wq.client.geometry.GeometryMouseAdapter";
      g.borderPainted = true;

      JToggleButton b = new JToggleButton();
      // Own constraints, so the 10-pixel top gap for the region tool does not carry over to the
      // shared constraints.
      GridBagConstraints gbc2 = new GridBagConstraints();
      gbc2.gridx = 0;
      gbc2.gridy = GridBagConstraints.RELATIVE;
      gbc2.weightx = 0;
      gbc2.weighty = 0;
      gbc2.anchor = GridBagConstraints.NORTH;
      gbc2.fill = GridBagConstraints.NONE;
      gbc2.insets = new Insets(10, 0, 0, 0);
      mapTools.addToolButton(b, g, gbc2);
    }

    {
      // Mass injection tool
      ButtonGifStrings g = new ButtonGifStrings();
      g.up = "Images/rss/wq/massInjectionTool23.png";
      g.down = "Images/rss/wq/massInjectionTool23.png";
      g.over = "Images/rss/wq/massInjectionTool23.png";
      g.on = "Images/rss/wq/massInjectionTool23.png";
      g.toolTipText = "Mass Injection Tool";
      g.adapter = "hec.rss.wq.client.geometry.MassInjectionMouseAdapter";
      g.borderPainted = true;

      JToggleButton b = new JToggleButton();
      GridBagConstraints gbc2 = new GridBagConstraints();
      gbc2.gridx = 0;
      gbc2.gridy = GridBagConstraints.RELATIVE;
      gbc2.weightx = 0;
      gbc2.weighty = 0;
      gbc2.anchor = GridBagConstraints.NORTH;
      gbc2.fill = GridBagConstraints.NONE;
      // No gap: the mass injection tool sits directly under the region tool.
      gbc2.insets = new Insets(0, 0, 0, 0);
      mapTools.addToolButton(b, g, gbc2);
    }
    {
      // The station tool keeps its own images; only its adapter is replaced so map clicks go to
      // the met station map tool.
      StationMouseTool g = new StationMouseTool();
      ((ButtonGifStrings) g).adapter = MetStationSetMapTool.class.getName();
      JToggleButton b = new JToggleButton();
      // The shared constraints are changed only for this last button. weighty 1 gives it all spare
      // vertical space, so the NORTH-anchored buttons above stay packed at the top.
      gbc.weighty = 1;
      gbc.insets = new Insets(10, 0, 0, 0);
      mapTools.addToolButton(b, g, gbc);
    }
  }

  private void createFrameToolBar() {

    Dimension d;
    JPanel panel = new JPanel(new GridBagLayout());
    addToolBarComponent(panel);

    // Localized "none" text shown in the network field until a network is loaded.
    String s = WqI18n.create("WqModule.Text.None").getText();
    _networkLabel = WqI18n.create("WqModule.Label.Network").createJLabel();

    GridBagConstraints gbc = new GridBagConstraints(GridBagConstraints.RELATIVE,
            GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, RmaInsets.INSETS0505, 0, 0);

    panel.add(_networkLabel, gbc);
    _networkFld = new RmaJTextField(s);
    _networkFld.setEditable(false);
    d = _networkFld.getPreferredSize();
    // Minimum and preferred widths are both fixed at 125, so the field keeps its width whatever
    // name it shows. The combos below use the same width.
    d.width = 125;
    _networkFld.setMinimumSize(d);
    _networkFld.setPreferredSize(d);
    _networkFld.setToolTipText(WqI18n.create("WqModule.ToolTip.NoNetwork").getText());

    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE,
            GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0505, 0, 0);

    panel.add(_networkFld, gbc);

    _geometryLabel = WqI18n.create("WqModule.Label.Geometry").createJLabel();

    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE,
            GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, RmaInsets.INSETS0505, 0, 0);

    panel.add(_geometryLabel, gbc);

    _geometryCombo = new RmaJComboBox<ManagerProxy>();
    d = _geometryCombo.getPreferredSize();
    d.width = 125;
    _geometryCombo.setMinimumSize(d);
    _geometryCombo.setPreferredSize(d);

    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE,
            GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0505, 0, 0);

    panel.add(_geometryCombo, gbc);

    _geometryCombo.addActionListener((ActionEvent e) -> {
      this.geometryComboActionPerformed();
    });

    //Space
    JLabel space = new JLabel("");
    // REMAINDER ends the first toolbar row after network and geometry. Met data, observed data and
    // mass injection fields start on a second row, and the mass injection combo ends that row.
    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE,
            GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1,
            0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0505, 0, 0);
    panel.add(space, gbc);

    _metDataSetLabel = WqI18n.create("WqModule.Label.MetDataSet").createJLabel();

    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE,
            GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0);

    panel.add(_metDataSetLabel, gbc);

    _metDataSetCombo = new RmaJComboBox<ManagerProxy>();
    d = _metDataSetCombo.getPreferredSize();
    d.width = 125;
    _metDataSetCombo.setMinimumSize(d);
    _metDataSetCombo.setPreferredSize(d);

    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE,
            GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5505, 0, 0);

    panel.add(_metDataSetCombo, gbc);

    _metDataSetCombo.addActionListener((ActionEvent e) -> this.metDataSetComboActionPerformed());

    //Obs Data Set
    _obsDataSetLabel = WqI18n.create("WqModule.Label.ObsDataSet").createJLabel();

    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE,
            GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0);

    panel.add(_obsDataSetLabel, gbc);

    _obsDataSetCombo = new RmaJComboBox<ManagerProxy>();
    d = _obsDataSetCombo.getPreferredSize();
    d.width = 125;
    _obsDataSetCombo.setMinimumSize(d);
    _obsDataSetCombo.setPreferredSize(d);

    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE,
            GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5505, 0, 0);

    panel.add(_obsDataSetCombo, gbc);

    _obsDataSetCombo.addActionListener((ActionEvent e) -> this.obsDataSetComboActionPerformed());

// Mass injection
    _massInjectLabel = WqI18n.create("WqModule.Label.MassInjection").createJLabel();

    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE,
            GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0);

    panel.add(_massInjectLabel, gbc);

    _massInjectCombo = new RmaJComboBox<ManagerProxy>();
    d = _massInjectCombo.getPreferredSize();
    d.width = 125;
    _massInjectCombo.setMinimumSize(d);
    _massInjectCombo.setPreferredSize(d);

    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE,
            GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1.0, 0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5505, 0, 0);

    panel.add(_massInjectCombo, gbc);

    _massInjectCombo.addActionListener((ActionEvent e) -> this.massInjectionSetComboActionPerformed());

    _networkLockButton = new JToggleButton(_unlockIcon);
    Insets inset = RmaInsets.insets(0, 0, 0, 0);
    _networkLockButton.setMargin(inset);
    _networkLockButton.setSelectedIcon(_lockIcon);
    _networkLockButton.setToolTipText("Reservoir Network Locked Status");
    // The lock button shares the edit-config menu item's button model, so selecting or enabling
    // one changes the other. updateManagerMaps drives both through the menu item. The menu item
    // must therefore exist before this method runs.
    _networkLockButton.setModel(_editConfigMenuItem.getModel());

    _geometryCombo.addActionListener((ActionEvent e) -> updateManagerComboBoxToolTipListener((JComboBox) e.getSource()));

    // update the network field tool tip when the geometry selection is changed
    _geometryCombo.addActionListener((ActionEvent e) -> updateUpdateNetworkFieldTipListener((JComboBox) e.getSource()));

    _metDataSetCombo.addActionListener((ActionEvent e) -> updateManagerComboBoxToolTipListener((JComboBox) e.getSource()));

    _obsDataSetCombo.addActionListener((ActionEvent e) -> updateManagerComboBoxToolTipListener((JComboBox) e.getSource()));

// Mass Injection
    _massInjectCombo.addActionListener((ActionEvent e) -> updateManagerComboBoxToolTipListener((JComboBox) e.getSource()));
  }

  /**
   * Resolving the geometry selection may open that geometry from the workspace. The placeholder, a
   * failed open or a geometry without a network leaves the tip empty.
   */
  private void updateUpdateNetworkFieldTipListener(JComboBox combo) {

    WqGeometry geomMgr = (WqGeometry) mgrComboActionPerformed(_geometryCombo);
    _networkFld.setToolTipText("");
    RssSystem network;
    if ((geomMgr != null) && (null != (network = geomMgr.getNetwork()))) {
      String text = "<html><b>" + network.getName() + "</b></html>";
      _networkFld.setToolTipText(text);
    }
  }

  /**
   * A null selection clears the tooltip; otherwise the item's text is shown in bold.
   */
  private void updateManagerComboBoxToolTipListener(JComboBox combo) {
    Object obj = combo.getSelectedItem();
    if (obj == null) {
      combo.setToolTipText("");
      return;
    }
    String text = "<html><b>" + obj.toString() + "</b></html>";
    combo.setToolTipText(text);
  }

  /**
   * Only the network, geometry and met data are reflected, matched by reference against the
   * current fields.
   */
  private void mgrModifiedStateChanged(Modifiable mod, boolean isModified) {
    if (mod == null) {
      return;
    }
    if (mod == _network) {
      updateMgrField(_network, _networkFld, isModified);
    } else if (mod == _geometry) {
      updateMgrField(_geometry, _geometryCombo, isModified);
    } else if (mod == _metData) {
      updateMgrField(_metData, _metDataSetCombo, isModified);
    }
  }

  /**
   * A null manager shows the localized "none" text. A modified manager gets an asterisk: "Net1"
   * becomes "Net1*".
   */
  private static void updateMgrField(Manager mgr, RmaJTextField field,
          boolean isModified) {
    if (mgr == null) {
      field.setText(WqI18n.create("WqModule.Text.None").getText());
      return;
    }
    StringBuilder s = new StringBuilder(mgr.getName());
    if (isModified == true) {
      s.append("*");
    }
    field.setText(s.toString());
  }

  private static void updateMgrField(Manager mgr, RmaJComboBox<ManagerProxy> combo,
          boolean isModified) {
    // A null manager clears the selection to index -1, which is not the placeholder entry.
    if (mgr == null) {
      combo.setSelectedIndex(-1);
      return;
    }
    ManagerProxy proxy = ClientApp.Workspace().getManagerProxy(MODELNAME,
            mgr.getIdentifier());
    RmaListModel<ManagerProxy> model = (RmaListModel<ManagerProxy>) combo.getModel();
    // The proxy is added when the combo does not list it yet. The modified flag is not shown in a
    // combo.
    if (model.contains(proxy) == false) {
      combo.addItem(proxy);
    }
    // JComboBox.setSelectedItem fires the combo's action listeners even when the item is already
    // selected. For the geometry combo those listeners call back into setGeometry. The check stops
    // a selection that is already correct from firing them again.
    if ((combo.getSelectedItem() == null) || !combo.getSelectedItem().equals(proxy)) {
      combo.setSelectedItem(proxy);
    }
  }

  /**
   * create a new observed dataset object and add it to the workspace.
   * <p>
   * the method shows a dialog where the name, the description and the
   * stations of the new observed data set are chosen from the observed
   * stations of the workspace.
   *
   * @param window object the new editor will be centered over
   * @return the new observed dataset manager.
   */
  ObsDatasetManager obsDatasetNew(Window window) {
    String typeName = WqI18n.create("ObsData.Type").getText();
    String title = WqI18n.create("ObsData.Title.New").getText();

    // get the observed stations of the first station set, sorted by name
    StationSetDataList stationSetList = (StationSetDataList) ClientApp.Workspace().getDataListContainer().getDataList(StationSet.class.getName());
    // Precondition: the workspace holds at least one station set; only the first one is used. An
    // empty data list makes this index throw.
    StationSetDataObject firstStationSetDO = (StationSetDataObject) stationSetList.getObjectArray()[0];
    StationSet stationSet = firstStationSetDO.getStationSet();
    // Only stations flagged as observed are offered. They are sorted by name with a case-sensitive
    // comparison, so "b" sorts after "Z".
    List<Station> observedStations = stationSet.getFeatures((Station s) -> s.isObservedStation()).stream().sorted(Comparator.comparing(Station::getName)).collect(Collectors.toList());
    NewObsStationSetPanel sp = new NewObsStationSetPanel();
    sp.setStations(observedStations);
    OkCancelDialog dialog = new OkCancelDialog(window, sp, Dialog.ModalityType.APPLICATION_MODAL);
    dialog.setTitle(title);
    dialog.setSize(470, 410);
    dialog.setDefaultSize(470, 410);
    dialog.setMinimumSize(new Dimension(470, 410));
    dialog.setLocationRelativeTo(ClientApp.frame());
    // add the validation routine.
    dialog.addValidator(() -> {
      // Runs when OK is pressed, and each failed rule throws with a localized message. Observed
      // and met datasets share one name space: a new name may match neither type, and
      // hasManagerWithName compares ignoring case.
      String dataSetName = sp.getName();
      if (dataSetName == null || dataSetName.isEmpty()) {
        throw new IOException(WqI18n.create("ObsData.Editor.Error.New.Name.Empty").getText());
      }
      if (hasManagerWithName(dataSetName, ObsDatasetManager.class.getName())) {
        String message = WqI18n.create("ObsData.Editor.Error.New.Name.Repeat").getText();
        throw new IOException(message);
      }
      if (hasManagerWithName(dataSetName, MetData.class.getName())) {
        String message = WqI18n.create("MetData.Menu.RepeatName").getText();
        throw new IOException(message);
      }
      List<Station> selectedObsStationsList = sp.getSelectedStations();
      if (selectedObsStationsList == null || selectedObsStationsList.isEmpty()) {
        String message = WqI18n.create("ObsData.Editor.Error.New.Station.None").getText();
        throw new IOException(message);
      }
    });
    //display the dialog
    dialog.setVisible(true);
    // evaluate dialog return status to see if OK was pressed. (cancel halts construction of the new data set)
    int returnStatus = dialog.getReturnStatus();
    // A return status of 1 means OK was pressed. Any other value ends the method without creating
    // files or managers.
    if (returnStatus != 1) {
      return null;
    }

    String name = sp.getName();
    String descript = sp.getDescription();

    List<Station> selectedStations = sp.getSelectedStations();
    List<Station> availableStaions = sp.getAvailableStations();

    String fname = RMAIO.userNameToFileName(name);

    File wSpaceDir = new File(ClientApp.Workspace().getWorkspacePath());
    File rssDir = new File(wSpaceDir, MODELNAME);
    File wqDir = new File(rssDir, "wq");
    File wqHomeFile = new File(wqDir, fname + ".obs");
    Identifier newNetworkID = new Identifier(wqHomeFile.getAbsolutePath());
    newNetworkID.setName(name);
    newNetworkID.setClassName(ObsDatasetManager.class.getName());
    newNetworkID.setDescription(descript);

    ObsDatasetManager dataSet;
    dataSet = (ObsDatasetManager) ClientApp.Workspace().newManager(MODELNAME, ObsDatasetManager.class.getName());
    if (null == dataSet) {
      return null;
    }
    // update all of the observed Stations with the active state and a unique ID.
    Preferences prefs = Preferences.userNodeForPackage(WQObsStation.class);
    // The next station id comes from the user's preferences, not from the workspace, so ids keep
    // increasing across every observed dataset this user creates. For example, a stored value of
    // 10 with 3 selected and 2 available stations gives ids 10 to 14 and stores 15.
    int id = prefs.getInt("NextObsStationId", 0);

    // Selected stations are numbered first and marked active; the remaining available stations
    // follow and are marked inactive. The returned id feeds the next call so no id repeats.
    id = addWQObsStations(selectedStations, true, dataSet, id);
    id = addWQObsStations(availableStaions, false, dataSet, id);

    // Stored only after both lists are numbered, so the next dataset continues after the last id
    // handed out here.
    prefs.putInt("NextObsStationId", id);

    dataSet.setIdentifier(newNetworkID);
    dataSet.setName(newNetworkID.getName());
    dataSet.setDescription(newNetworkID.getDescription());

    ClientWorkspace ws = ClientApp.Workspace();
    if (ws == null) {
      return null;
    }
    boolean ok = ClientApp.Workspace().saveManagerAs(MODELNAME, dataSet, newNetworkID);
    if (ok == false) {
      String message = WqI18n.create("WqModule.Msg.FailedCreateMgr").format(typeName);
      String title2 = WqI18n.create("WqModule.Msg.FailedCreateMgr.Title").getText();
      ClientApp.app().postError(message, title2);
      return null;
    }
    // Only after a successful save does the new dataset become current. Selecting its proxy fires
    // obsDataSetComboActionPerformed, which reloads _observedDatasetManager from the combo.
    _observedDatasetManager = dataSet;
    ManagerProxy comboProxy = _observedDatasetManager.getProxyList().getManager(_observedDatasetManager.getIdentifier());
    _obsDataSetComboListModel.addElement(comboProxy);
    _obsDataSetCombo.setSelectedItem(comboProxy);
    // The workspace is saved as well as the manager file, so the new dataset is listed the next
    // time the workspace is loaded.
    ClientApp.Workspace().saveWorkspace();
    return dataSet;
  }

  /**
   * add the stations from the provided list to the new observed dataset
   * manager..
   *
   * @param stations where WQObsStation views will be the basis of the new
   *          ObsStation objects
   * @param active state to set active field of observed dataset object to
   * @param manager the Observed Dataset Manager where the objects should be
   *          added
   * @param id the id for the next station to use. the id is incremented for
   *          each station added.
   * @return the id for the next station after the added ones.
   */
  private int addWQObsStations(List<Station> stations, boolean active, ObsDatasetManager manager, int id) {
    // Copies one station into a new WQObsStation. The first station gets the id passed in, and the
    // returned value is one past the last id used.
    for (Station gsStation : stations) {
      WQObsStation obs = new WQObsStation();
      obs.setId(id++);
      obs.setActive(active);
      obs.setName(gsStation.getName());
      obs.setDescription(gsStation.getDescription());
      // JTS Geometry.clone is a deep copy, so later edits to the dataset's station geometry do not
      // move the workspace station.
      obs.setGeometry((Geometry) gsStation.getGeometry().clone());
      obs.setStationIconLocation(gsStation.getStationIconLocation());
      obs.setIsProfileStation(gsStation.isProfileStation());
      obs.setStreamStation(gsStation.getStreamStation());
      obs.setNearestMeridian(gsStation.getNearestMeridian());
      obs.setLatitude(gsStation.getLatitude());
      obs.setLongitude(gsStation.getLongitude());
      obs.setReferenceElevation(gsStation.getElevation());
      obs.setIsMetStation(gsStation.isMetStation());
      obs.setIsObserved(gsStation.isObservedStation());
      obs.setStreamName(gsStation.getStreamName());

      manager.getObsStationSet().getStations().add(obs);
    }
    return id;
  }

  /**
   * create a new Met Data manager from the met stations of the workspace.
   *
   * @param window window the displayed critical elements
   * @return null if there was an issue or the created object.
   */
  MetData metDataSetNew(Window window) {
    String typeName = WqI18n.create("MetData.Type").getText();
    String title = WqI18n.create("MetData.Title.New").getText();

    StationSetDataList stationSetList = (StationSetDataList) ClientApp.Workspace().getDataListContainer().getDataList(StationSet.class.getName());
    StationSetDataObject firstStationSetDO = (StationSetDataObject) stationSetList.getObjectArray()[0];
    StationSet stationSet = firstStationSetDO.getStationSet();
    List<Station> metStations = stationSet.getFeatures((Station s) -> s.isMetStation()).stream().collect(Collectors.toList());
    // Case-sensitive name order, the same as the observed station list.
    metStations.sort(new Comparator<Station>() {
      @Override
      public int compare(Station o1, Station o2) {
        return o1.getName().compareTo(o2.getName());
      }

    });

    NewMetStationSetPanel sp = new NewMetStationSetPanel();
    sp.setStations(metStations);

    OkCancelDialog dialog = new OkCancelDialog(window, sp, Dialog.ModalityType.APPLICATION_MODAL);
    dialog.setTitle(title);
    dialog.setSize(470, 410);
    dialog.setDefaultSize(470, 410);
    dialog.setMinimumSize(new Dimension(470, 410));
    dialog.setLocationRelativeTo(ClientApp.frame());
    // add the validation routine.
    dialog.addValidator(() -> {
      String dataSetName = sp.getName();
      if (dataSetName == null || dataSetName.isEmpty()) {
        String message = WqI18n.create("MetData.Menu.EmptyName").getText();
        throw new IOException(message);
      }
      if (hasManagerWithName(dataSetName, MetData.class.getName())) {
        String message = WqI18n.create("MetData.Menu.RepeatName").getText();
        throw new IOException(message);
      }
      if (hasManagerWithName(dataSetName, ObsDatasetManager.class.getName())) {
        String message = WqI18n.create("ObsData.Editor.Error.New.Name.Repeat").getText();
        throw new IOException(message);
      }
      List<Station> selectedMetStationsList = sp.getSelectedStations();
      if (selectedMetStationsList == null || selectedMetStationsList.isEmpty()) {
        String message = WqI18n.create("MetData.Menu.EmptyStations").getText();
        throw new IOException(message);
      }
    });

    dialog.setVisible(true);
    // evaluate dialog return status to see if OK was pressed. (cancel halts construction of the new data set)
    int returnStatus = dialog.getReturnStatus();
    if (returnStatus != 1) {
      return null;
    }

    String name = sp.getName();
    String descript = sp.getDescription();

    List<Station> selectedStations = sp.getSelectedStations();
    List<Station> availableStaions = sp.getAvailableStations();

    String fname = RMAIO.userNameToFileName(name);

    File wSpaceDir = new File(ClientApp.Workspace().getWorkspacePath());
    File rssDir = new File(wSpaceDir, MODELNAME);
    File wqDir = new File(rssDir, "wq");
    // The dot check only matters for an extension without a leading dot. "met" would become
    // ".met", while ".met" is kept as is.
    String ext = ".met";
    // make sure the extension always has a dot in front of it.
    String fext = ext.length() > 0 && ext.charAt(0) == '.' ? ext : "." + ext;

    File wqHomeFile = new File(wqDir, fname + fext);
    Identifier newID = new Identifier(wqHomeFile.getAbsolutePath());
    newID.setName(name);
    newID.setClassName(MetData.class.getName());
    newID.setDescription(descript);

    MetData dataSet;
    dataSet = (MetData) ClientApp.Workspace().newManager(MODELNAME, MetData.class.getName());
    if (null == dataSet) {
      return null;
    }
    // update all of the met Stations with the active state and a unique ID.
    Preferences prefs = Preferences.userNodeForPackage(WQMetStation.class);
    int id = prefs.getInt("NextMetStationId", 0);

    // Selected met stations are active, the rest inactive. Unlike observed stations, only name,
    // description, location, elevation and the met/observed flags are copied.
    for (Station gsStation : selectedStations) {
      WQMetStation obs = new WQMetStation();
      obs.setId(id++);
      obs.setActive(true);
      obs.setName(gsStation.getName());
      obs.setDescription(gsStation.getDescription());
      obs.setGeometry((Geometry) gsStation.getGeometry().clone());
      obs.setNearestMeridian(gsStation.getNearestMeridian());
      obs.setLatitude(gsStation.getLatitude());
      obs.setLongitude(gsStation.getLongitude());
      obs.setReferenceElevation(gsStation.getElevation());
      obs.setIsMetStation(gsStation.isMetStation());
      obs.setIsObserved(gsStation.isObservedStation());
      dataSet.getMetStationSet().getStations().add(obs);
    }
    for (Station gsStation : availableStaions) {
      // these are not considered active
      WQMetStation obs = new WQMetStation();
      obs.setActive(false);
      obs.setId(id++);
      obs.setName(gsStation.getName());
      obs.setDescription(gsStation.getDescription());
      obs.setGeometry((Geometry) gsStation.getGeometry().clone());
      obs.setNearestMeridian(gsStation.getNearestMeridian());
      obs.setLatitude(gsStation.getLatitude());
      obs.setLongitude(gsStation.getLongitude());
      obs.setReferenceElevation(gsStation.getElevation());
      obs.setIsMetStation(gsStation.isMetStation());
      obs.setIsObserved(gsStation.isObservedStation());

      dataSet.getMetStationSet().getStations().add(obs);
    }
    // Written after both loops, so ids stay unique across later met datasets created by this user.
    prefs.putInt("NextMetStationId", id);

    dataSet.setIdentifier(newID);
    dataSet.setName(newID.getName());
    dataSet.setDescription(newID.getDescription());

    ClientWorkspace ws = ClientApp.Workspace();
    if (ws == null) {
      return null;
    }
    boolean ok = ClientApp.Workspace().saveManagerAs(MODELNAME, dataSet, newID);
    if (ok == false) {
      String message = WqI18n.create("WqModule.Msg.FailedCreateMgr").format(typeName);
      String title2 = WqI18n.create("WqModule.Msg.FailedCreateMgr.Title").getText();
      ClientApp.app().postError(message, title2);
      return null;
    }
    // Becomes the current met data. Selecting its proxy fires metDataSetComboActionPerformed,
    // which reloads _metData from the combo and redraws the map.
    _metData = dataSet;

    // add this manager to the list, then make it the default
    ManagerProxy proxy = _metData.getProxyList().getManager(_metData.getIdentifier());
    _metDataSetComboListModel.addElement(proxy);
    _metDataSetCombo.setSelectedItem(proxy);
    ClientApp.Workspace().saveWorkspace();
    return dataSet;

  }

  /**
   * get a list with the existing names of managers of a given name.
   *
   * @param className the class name of the managers to retrieve the names of.
   * @return the list of names.
   */
  public List<String> getExistingNames(String className) {
    // A null list from the workspace gives an empty result. Entries that are not Identifiers are
    // skipped.
    List list = ClientApp.Workspace().getManagerIDList(MODELNAME, className);
    List<Identifier> iDsList = new ArrayList();
    if (list != null) {
      for (Object obj : list) {
        if (obj instanceof Identifier) {
          iDsList.add((Identifier) obj);
        }
      }
    }
    List<String> nameList = iDsList.stream().map(do1 -> do1.getName()).collect(Collectors.toList());

    return nameList;

  }

  /**
   * check if workspace has a manager with the given name.
   *
   * @param name the manager name to check
   * @param className the classname id of the manager.
   * @return true if there is a manager of the className type in the workspace
   *         with that name.
   */
  public boolean hasManagerWithName(String name, String className) {
    boolean has = false;
    Vector v = ClientApp.Workspace().getManagerIDList(MODELNAME, className);
    if (null != v) {
      for (Object obj : v) {
        Identifier id = (Identifier) obj;
        // Case-insensitive: "Lake" matches an existing "LAKE". The name must not be null. A null
        // list from the workspace means no match.
        if (name.equalsIgnoreCase(id.getName())) {
          has = true;
          break;
        }
      }
    }
    return has;
  }

  /**
   * launch and display the observed dataset editor for the selected observed
   * dataset.
   *
   * @return the dialog where the observed dataset editor is hosted.
   */
  public ObservedStationSetDialog displayObservedDataSetEditor() {
    return this.displayObservedDataSetEditor(_observedDatasetManager);
  }

  /**
   * display the observed edtior for a specific dataset.
   *
   * @param mgr the manager for the observed dataset.
   * @return the dialog displaying the observed dataset editor.
   */
  public ObservedStationSetDialog displayObservedDataSetEditor(ObsDatasetManager mgr) {
    return this.displayObservedDataSetEditor(mgr, null);
  }

  /**
   * display the observed station editor for a specific station.
   *
   * @param mgr the manager for the station
   * @param station the station to display
   * @return the dialog displaying the observed dataset editor.
   */
  public ObservedStationSetDialog displayObservedDataSetEditor(ObsDatasetManager mgr, WQObsStation station) {
    return _editorLaucher.displayObservedDataSetEditor(mgr, station);
  }

  /**
   * display the select met stations dialog.
   *
   * @return the dialog
   */
  public MetStationSetDialog displayMetDataSetEditor() {
    return displayMetDataSetEditor(_metData);
  }

  /**
   * display the met data set dialog
   *
   * @param manager the Met Data manager.
   * @return the dialog
   */
  @Override
  public MetStationSetDialog displayMetDataSetEditor(MetData manager) {
    return _editorLaucher.displayMetDataSetEditor(manager);
  }

  /**
   *
   * @return the obs data set in use by the module.
   */
  @Override
  public ObsDatasetManager getSelectedObsDataSet() {
    return _observedDatasetManager;
  }

  /**
   * display the mass injection dialog for the selected mass injection set.
   *
   * @return the mass injection editor.
   */
  public MassInjectionEditor displayMassInjectionsEditor() {
    return _editorLaucher.displayMassInjectionEditor(_massInjectionSet);
  }

  /**
   * display a mass injection editor and select the input site therein.
   *
   * @param site the site to be selected when the editor is displayed.
   * @return the mass injection editor.
   */
  @Override
  public MassInjectionEditor displayMassInjectionEditor(WQMassInjectionSite site) {
    return _editorLaucher.displayMassInjectionEditor(_massInjectionSet, site);
  }

  /**
   * Deletes observed datasets after a Yes answer and removes their proxies from the combo. Returns
   * the names actually deleted.
   */
  List<String> obsDatasetDelete(Window window, ObsDatasetManager manager) {
    MessageFormat mform = new MessageFormat("<html><body>Ok to delete Observed Dataset <b>{0}</bold>?</b></body></html>");
    // The confirmation names the single manager passed in, although the loop below deletes every
    // dataset with that name.
    int status = RMAIO.postYesNoMessage(window, mform.format(new String[]{manager.getName()}), "Confirm Delete");
    if (status != 0) {
      // Collections.EMPTY_LIST is immutable, so callers must not add to the result when the user
      // declines. A status of 0 is the Yes answer.
      return Collections.EMPTY_LIST;
    }
    List fullObsDataList = ClientApp.Workspace().getManagerIDList(MODELNAME, ObsDatasetManager.class.getName());
    // Every observed dataset whose name equals the manager's name exactly (case-sensitive) is
    // deleted, not only the manager passed in.
    List currentObsDataSets = (List<Identifier>) fullObsDataList.stream().filter(do1 -> ((Identifier) do1).getName().equals(manager.getName())).collect(Collectors.toList());
    List<Identifier> deletedIDs = new ArrayList();
    for (int i = 0; i < currentObsDataSets.size(); i++) {
      Identifier iden = (Identifier) currentObsDataSets.get(i);
      /*deleting this manager closes and reopens with a different index.
      this affects the _obsDataSetCombo index as its model only has one value
      that is in the workspace
      */
      boolean ok = ClientApp.Workspace().deleteManager(MODELNAME, iden, true);
      if (ok == true) {
        deletedIDs.add(iden);
      } else {
        System.out.println("Unable to delete specified Observed Dataset " + iden.getPath());
      }

    }

    // remove all instances in the Obs Data Combo Model from the
    // workspace that were deleted
    List<ManagerProxy> mproxies = new ArrayList();
    List<String> removedNames = new ArrayList();
    for (Identifier iden : deletedIDs) {
      removedNames.add(iden.getName());
      for (ManagerProxy mp : _obsDataSetComboListModel.getList()) {
        if (mp.getName().equals(iden.getName())) {
          mproxies.add(mp);
        }
      }
      boolean wasSelected = false;
      //remove all instances of mproxies (should only be one instance)

      for (ManagerProxy mproxy : mproxies) {
        if (mproxy == (ManagerProxy) _obsDataSetComboListModel.getSelectedItem()) {
          wasSelected = true;
        }
        _obsDataSetComboListModel.removeElement(mproxy);
      }
      if (wasSelected) {
        int n = _obsDataSetCombo.getItemCount();
        // Index 0 is the placeholder entry whenever the model came from fillManagerCombo, so
        // removing the selected dataset leaves the combo on "no dataset".
        _obsDataSetCombo.setSelectedIndex(n > 0 ? 0 : -1);
      }
    }

    return removedNames;
  }

  /**
   * remove the input met data from the workspace and update the GUI as needed.
   *
   * @param window the parent of the dialog that posts confirm delete message
   * @param manager the manager to be removed.
   * @return the names of the deleted data sets.
   */
  public List<String> metDatasetDelete(Window window, MetData manager) {
    MessageFormat mform = new MessageFormat("<html><body>Ok to delete Meteorological Dataset <b>{0}</bold>?</b></body></html>");
    int status = RMAIO.postYesNoMessage(window, mform.format(new String[]{manager.getName()}), "Confirm Delete");
    if (status != 0) {
      return Collections.EMPTY_LIST;
    }

    // get all of the MetData sets with identifers.
    List fullMetList = ClientApp.Workspace().getManagerIDList(MODELNAME, MetData.class.getName());
    List currentMetDataSets = (List<Identifier>) fullMetList.stream().filter(do1 -> ((Identifier) do1).getName().equals(manager.getName())).collect(Collectors.toList());

    List<Identifier> deletedIDs = new ArrayList();
    for (int i = 0; i < currentMetDataSets.size(); i++) {
      Identifier iden = (Identifier) currentMetDataSets.get(i);
      /*deleting this manager closes and reopens with a different index.
      this affects the _metDataSetCombo index as its model only has one value
      that is in the workspace
      */
      boolean ok = ClientApp.Workspace().deleteManager(MODELNAME, iden, true);
      if (ok == true) {
        deletedIDs.add(iden);
      } else {
        System.out.println("Unable to delete specified Meteorological Dataset " + iden.getPath());
      }
    }

    // remove all instances in the Met Data Combo Model from the
    // workspace that were deleted
    List<ManagerProxy> mproxies = new ArrayList();
    List<String> removedNames = new ArrayList();
    for (Identifier iden : deletedIDs) {
      removedNames.add(iden.getName());
      for (ManagerProxy mp : _metDataSetComboListModel.getList()) {
        if (mp.getName().equals(iden.getName())) {
          mproxies.add(mp);
        }
      }
      boolean wasSelected = false;
      //remove all instances of mproxies (should only be one instance)
      for (ManagerProxy mproxy : mproxies) {
        if (mproxy == (ManagerProxy) _metDataSetComboListModel.getSelectedItem()) {
          wasSelected = true;
        }
        _metDataSetComboListModel.removeElement(mproxy);
      }
      if (wasSelected) {
        int n = _metDataSetCombo.getItemCount();
        _metDataSetCombo.setSelectedIndex(n > 0 ? 0 : -1);
      }
    }
    return removedNames;

  }

  /**
   * rename the selected observed data set
   *
   * @param parent the parent of the name dialog
   * @param mgr manager of the input obsesrved data to rename
   * @param currentName the name of the input manager
   * @param currentDescript the descript for the input manager
   * @return the renamed manager, or null if nothing was renamed.
   */
  ObsDatasetManager obsDataSetRename(Window parent, ObsDatasetManager mgr, String currentName, String currentDescript) {

    if (mgr == null) {
      return null;
    }
    String title = WqI18n.create("ObsData.Editor.Rename.Title").getText();
    NameDialog dialog;
    // The parent must be a JFrame or a JDialog; any other Window type fails the cast.
    if (parent instanceof JFrame) {
      dialog = new NameDialog((JFrame) parent, title, true, NameDialog.DESCRIPTION);
    } else {
      dialog = new NameDialog((JDialog) parent, title, true, NameDialog.DESCRIPTION);
    }
    dialog.setName(currentName);
    dialog.setDescription(currentDescript);
    dialog.setLocationRelativeTo(ClientApp.frame());
    addExistingNames(dialog, ObsDatasetManager.class.getName());
    dialog.setVisible(true);
    if (dialog.isCanceled()) {
      return null;  // user Canceled
    }
    String newName = dialog.getName();
    String filename = MODELNAME + File.separator + "wq";
    // The new identifier points to rss/wq/<new name>.obs in the workspace.
    Identifier newID = ClientApp.Workspace().getManagerIdentifier(filename,
            ObsDatasetManager.class.getName(), newName, ".obs");
    newID.setDescription(dialog.getDescription());
    // FIXME - could be Ufid instead of Identifier

    mgr.setDescription(dialog.getDescription());

    RmiFileManager ufm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
    Identifier iden;

    try {
      // The new file is created through the remote file manager before the workspace rename, so a
      // name whose file already exists is refused here.
      iden = ufm.newFile(ClientApp.app().getUser(), newID);
    } catch (RemoteException ex) {
      System.out.println("rename Observed Data: RemoteException " + ex);
      ex.printStackTrace();
      return null;
    }
    // A null result means the file already exists or could not be created. The two cases post
    // different errors and both stop the rename.
    if (iden == null) {
      // either file already existing or permissions problems
      try {
        if (ufm.fileExists(newID.getPath())) {
          // file existing
          System.out.println("renameObservedData: found exising meterological data file " + newID.getPath()
                  + ". So stopped rename process");
          ClientApp.app().postError("Renaming of meteorological data failed.\n" + "An existing meteorological data file named "
                  + newID.getPath() + " was found.", "Rename Failed");
          return null;
        }
      } catch (RemoteException ex) {
        System.out.println("renameObservedData: RemoteException " + ex);
        ex.printStackTrace();
        return null;
      }
      // open failed
      System.out.println("renameObservedData: failed to open file " + newID.getPath());
      ClientApp.app().postError("Renaming of meteorological data failed.\n" + "Failed to open file" + newID.getPath(), "Rename Failed");

      return null;
    }

    try {
      // The wait cursor is reset in the finally block on every exit, including a failed rename.
      _frame.setWaitCursor();
      boolean ok = ClientApp.Workspace().renameManager(MODELNAME, mgr, iden);
      if (!ok) {
        return null;
      }
      ManagerProxy proxy = ClientApp.Workspace().getManagerProxy(MODELNAME, iden);
      // Selecting the renamed proxy fires the observed combo listener, which makes the renamed
      // manager current again.
      _obsDataSetCombo.setSelectedItem(proxy);
      _obsDataSetCombo.repaint();
      return (ObsDatasetManager) proxy.getManager();
    } finally {
      _frame.setDefaultCursor();
    }
  }

  /**
   * rename the currently selected met data set
   *
   * @param parent parent of the name dialog
   * @param mgr manager for the met dat ato rename
   * @param currentName current name of the manager
   * @param currentDescript current description for the manager
   * @return the renamed manager, or null if nothing was renamed.
   */
  public MetData metDataSetRename(Window parent, MetData mgr, String currentName, String currentDescript) {

    if (mgr == null) {
      return null;
    }

    NameDialog dialog;
    if (parent instanceof JFrame) {
      dialog = new NameDialog((JFrame) parent, "Rename Meteorological Dataset", true, NameDialog.DESCRIPTION);
    } else {
      dialog = new NameDialog((JDialog) parent, "Rename Meteorological Dataset", true, NameDialog.DESCRIPTION);
    }
    dialog.setName(currentName);
    dialog.setDescription(currentDescript);
    dialog.setLocationRelativeTo(ClientApp.frame());
    addExistingNames(dialog, MetData.class.getName());
    dialog.setVisible(true);
    if (dialog.isCanceled()) {
      return null;  // user Canceled
    }
    String newName = dialog.getName();
    String filename = MODELNAME + File.separator + "wq";
    Identifier newID = ClientApp.Workspace().getManagerIdentifier(filename,
            MetData.class.getName(), newName, ".met");
    newID.setDescription(dialog.getDescription());
    // FIXME - could be Ufid instead of Identifier

    mgr.setDescription(dialog.getDescription());

    RmiFileManager ufm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
    Identifier iden;

    try {
      iden = ufm.newFile(ClientApp.app().getUser(), newID);
    } catch (RemoteException ex) {
      System.out.println("renameMeteoroligical Data: RemoteException " + ex);
      ex.printStackTrace();
      return null;
    }
    if (iden == null) {
      // either file already existing or permissions problems
      try {
        if (ufm.fileExists(newID.getPath())) {
          // file existing
          System.out.println("renameMeterologicalData: found exising meterological data file " + newID.getPath()
                  + ". So stopped rename process");
          ClientApp.app().postError("Renaming of meteorological data failed.\n" + "An existing meteorological data file named "
                  + newID.getPath() + " was found.", "Rename Failed");
          return null;
        }
      } catch (RemoteException ex) {
        System.out.println("renameMeterologicalData: RemoteException " + ex);
        ex.printStackTrace();
        return null;
      }
      // open failed
      System.out.println("renameMeterologicalData: failed to open file " + newID.getPath());
      ClientApp.app().postError("Renaming of meteorological data failed.\n" + "Failed to open file" + newID.getPath(), "Rename Failed");

      return null;
    }

    try {
      _frame.setWaitCursor();
      boolean ok = ClientApp.Workspace().renameManager(MODELNAME, mgr, iden);
      if (!ok) {
        return null;
      }
      ManagerProxy proxy = ClientApp.Workspace().getManagerProxy(MODELNAME, iden);
      _metDataSetCombo.setSelectedItem(proxy);
      _metDataSetCombo.repaint();
      return (MetData) proxy.getManager();
    } finally {
      _frame.setDefaultCursor();
    }
  }

  /**
   * Save the contents of the selected manager to a new manager.
   *
   * @param parent the parent of the name Dialog
   * @param mgr the manager to copy the object from.
   * @param currentName the current name of the manager
   * @param currentDescript the current description of the manager
   * @return the new manager, or null if none was created.
   */
  ObsDatasetManager obsDataSetSaveAs(Window parent, ObsDatasetManager mgr, String currentName, String currentDescript) {

    if (mgr == null) {
      return null;
    }

    String title = WqI18n.create("ObsData.Editor.SaveAs.Title").getText();
    NameDialog dialog;
    if (parent instanceof JFrame) {
      dialog = new NameDialog((JFrame) parent, title, true, NameDialog.DESCRIPTION);
    } else {
      dialog = new NameDialog((JDialog) parent, title, true, NameDialog.DESCRIPTION);
    }
    dialog.setName(currentName);
    dialog.setDescription(currentDescript);
    dialog.setLocationRelativeTo(ClientApp.frame());
    addExistingNames(dialog, ObsDatasetManager.class.getName());
    dialog.setVisible(true);
    if (dialog.isCanceled()) {
      return null;  // user Canceled
    }
    try {
      ClientWorkspace ws = ClientApp.Workspace();
      String desc = dialog.getDescription();
      String name = dialog.getName();

      Identifier iden = ws.getManagerIdentifier(MODELNAME + File.separator + "wq", ObsDatasetManager.class.getName(), name, ".obs");

      // always create an Ufid with new Identifier
      Identifier iden2 = ws.newRemoteFileID(new Identifier(iden.getPath()));
      // newRemoteFileID gives null when the file cannot be created new; the existing file at that path
      // is then opened and reused.
      if (iden2 == null) {
        iden2 = ws.openRemoteFileID(new Identifier(iden.getPath()));
      }

      iden.setFile(iden2.getFile());
      iden.setDescription(desc);

      // get the original proxy
      ManagerProxy original = ws.getManagerProxy(MODELNAME, ObsDatasetManager.class.getName(), mgr.getIndex());
      // The source manager must be registered in the workspace under its index. Otherwise nothing
      // is created.
      if (null == original) {
        System.out.println("saveAsNetwork: failed to find ManagerProxy for " + ((Manager) mgr).getName());
        return null;
      }
      // now create another manager
      ObsDatasetManager net = (ObsDatasetManager) ws.newManager(MODELNAME, ObsDatasetManager.class.getName());
      if (null == net) {
        JOptionPane.showMessageDialog(parent, "Failed to create new Observed Dataset", "Error", JOptionPane.ERROR_MESSAGE);
        return null;
      }

      net.setIdentifier(iden);
      net.setName(iden.getName());
      net.setDescription(iden.getDescription());
      // Writes the contents of mgr under the new manager's identifier.
      ws.saveManagerAs(MODELNAME, mgr, net);

      // get the proxy of the new manager.
      ManagerProxy comboProxy = ws.getManagerProxy(MODELNAME, ObsDatasetManager.class.getName(), net.getIndex());
      // The proxy is fetched by the new manager's index after the copy.
      net.setIdentifier(iden);
      net.setName(iden.getName());
      net.setDescription(iden.getDescription());

      // the file was written by saveManagerAs
      net.setModified(false);

      // add this manager to the list
      _obsDataSetComboListModel.addElement(comboProxy);

      // make this be the current one
      _obsDataSetCombo.setSelectedItem(comboProxy);
      return net;
    } finally {
      _frame.setDefaultCursor();
    }
  }

  /**
   * save as the a new metdata set.
   *
   * @param parent parent for the name dialog
   * @param mgr the manager for the met data set to copy.
   * @param currentName the name of the manager
   * @param currentDescript the description of the manager
   * @return the new manager, or null if none was created.
   */
  public MetData metDataSetSaveAs(Window parent, MetData mgr, String currentName, String currentDescript) {

    if (mgr == null) {
      return null;
    }

    NameDialog dialog;
    if (parent instanceof JFrame) {
      dialog = new NameDialog((JFrame) parent, "Save As Meteorological Dataset", true, NameDialog.DESCRIPTION);
    } else {
      dialog = new NameDialog((JDialog) parent, "Save As Meteorological Dataset", true, NameDialog.DESCRIPTION);
    }
    dialog.setName(currentName);
    dialog.setDescription(currentDescript);
    dialog.setLocationRelativeTo(ClientApp.frame());
    addExistingNames(dialog, MetData.class.getName());
    dialog.setVisible(true);
    if (dialog.isCanceled()) {
      return null;  // user Canceled
    }
    try {
      ClientWorkspace ws = ClientApp.Workspace();
      String desc = dialog.getDescription();
      String name = dialog.getName();

      Identifier iden = ws.getManagerIdentifier(MODELNAME + File.separator + "wq", MetData.class.getName(), name, ".met");

      // always create an Ufid with new Indentifier
      Identifier iden2 = ws.newRemoteFileID(new Identifier(iden.getPath()));
      if (iden2 == null) {
        iden2 = ws.openRemoteFileID(new Identifier(iden.getPath()));
      }

      iden.setFile(iden2.getFile());
      iden.setDescription(desc);

      // get the original proxy
      ManagerProxy original = ws.getManagerProxy(MODELNAME, MetData.class.getName(), mgr.getIndex());
      if (null == original) {
        System.out.println("saveAsNetwork: failed to find ManagerProxy for " + ((Manager) mgr).getName());
        return null;
      }
      // now create another manager
      MetData net = (MetData) ws.newManager(MODELNAME, MetData.class.getName());
      if (null == net) {
        JOptionPane.showMessageDialog(parent, "Failed to create new Meterological Dataset", "Error", JOptionPane.ERROR_MESSAGE);
        return null;
      }

      net.setIdentifier(iden);
      net.setName(iden.getName());
      net.setDescription(iden.getDescription());
      ws.saveManagerAs(MODELNAME, mgr, net);

      // get the proxy of the new manager.
      ManagerProxy comboProxy = ws.getManagerProxy(MODELNAME, MetData.class.getName(), net.getIndex());
      net.setIdentifier(iden);
      net.setName(iden.getName());
      net.setDescription(iden.getDescription());

      // the file was written by saveManagerAs
      net.setModified(false);

      // add this manager to the list
      _metDataSetComboListModel.addElement(comboProxy);

      // make this be the current one
      _metDataSetCombo.setSelectedItem(comboProxy);
      return net;
    } finally {
      _frame.setDefaultCursor();
    }
  }

  /**
   * display the wq geometry editor. This is the editor that allows definition
   * of the WQ grid and WQ Regions.
   *
   * @return the displayed editor
   * @see WaterQualityEditors#displayGeometryEditor
   */
  public GeometryEditor displayGeometryEditor() {
    return _editorLaucher.displayGeometryEditor(_geometry);
  }

  /**
   * set the wq geometry manager as current for the module and show in combo box
   * if not present already.
   *
   * @param mgr the geometry to make current
   */
  public void setGeometry(WqGeometry mgr) {
    // Compared by reference, so reselecting the current geometry does nothing.
    if (mgr != _geometry) {
      String typeName = WqI18n.create("Geometry.Type").getText();
      int ok = checkAndSaveManagerChanges(MODELNAME, _geometry, WqGeometry.class.getName(), typeName, false);
      // Zero or less from the save check keeps the current geometry. No listeners, network or map
      // change.
      if (ok <= 0) {
        return;
      }
      // The modifiable listener moves from the old geometry to the new one, so only the current
      // geometry updates the toolbar.
      if (_geometry != null) {
        _geometry.removeModifiableListener(_modifiableListener);
      }
      // _geometry is assigned before updateMgrField selects its proxy in the combo. When that
      // selection fires geometryComboActionPerformed, setGeometry sees the same manager and
      // returns at once instead of recursing.
      _geometry = mgr;
      if (_geometry != null) {
        // The network follows the geometry through its network id. If no RssSystem proxy has that
        // id, there is no network.
        int id = _geometry.getNetworkId();
        ManagerProxy mgrProxy = ClientApp.Workspace().getManagerProxy(MODELNAME, RssSystem.class.getName(), id);
        if (mgrProxy != null) {
          _network = (RssSystem) mgrProxy.loadManager(null, null);
        } else {
          _network = null;
        }
      } else {
        _network = null;
      }
      updateManagerMaps();

      if (_geometry != null) {
        // Cleared before the listener is attached, so this reset does not itself trigger
        // mgrModifiedStateChanged.
        _geometry.setModified(false);
        updateMgrField(_geometry, _geometryCombo, _geometry.isModified());
        _geometry.addModifiableListener(_modifiableListener);
        // The reach cell map object is rebuilt for each new geometry.
        _wqCells = new ReachCellsMapObject(_geometry);

      }
    }

  }

  /**
   * get the wq geometry manager that is set as current
   *
   * @return the current geometry
   */
  public WqGeometry getGeometry() {
    return _geometry;
  }

  /**
   * Makes a mass injection set current. It follows the same save-check and listener rules as
   * setGeometry; zero or less from the save check keeps the current set.
   */
  public void setMassInjectionSet(MassInjectionSetManager mgr) {
    if (mgr != _massInjectionSet) {
      int ok;
      String typeName = WqI18n.create("MI.Type").getText();
      if ((ok = checkAndSaveManagerChanges(MODELNAME, _massInjectionSet, MassInjectionSetManager.class.getName(), typeName)) <= 0) {
        return;
      }
      if (_massInjectionSet != null) {
        _massInjectionSet.removeModifiableListener(_modifiableListener);
      }
      _massInjectionSet = mgr;

      // tell the glyph which mass injection set is selected.
      MassInjectionManagerGlyph glyph = (MassInjectionManagerGlyph) _frame.getMapPanel().findGlyphOfClass(MassInjectionManagerGlyph.class.getName());
      // The glyph is told now, and again by updateMassInjectionGlyph after updateManagerMaps
      // rebuilds the map glyphs.
      if (glyph != null) {
        glyph.setSelectedMassInjectionSetManager(_massInjectionSet);
      }

      updateManagerMaps();

      if (_massInjectionSet != null) {
        _massInjectionSet.setModified(false);
        updateMgrField(_massInjectionSet, _massInjectCombo, _massInjectionSet.isModified());
        _massInjectionSet.addModifiableListener(_modifiableListener);
      }
    }

  }

  /**
   * display a manager dialog to select the wq geometry to open.
   *
   * @return the opened geometry or null if no geometry was selected.
   */
  public WqGeometry geometryOpen() {
    String typeName = WqI18n.create("Geometry.Type").getText();
    String title = WqI18n.create("Geometry.Title.Open").getText();
    // openManager returns the current geometry when the user cancels or opening fails. setGeometry
    // then does nothing because the manager is unchanged.
    WqGeometry mgr = (WqGeometry) openManager(_geometry, WqGeometry.class.getName(), typeName, title, ".geometry");
    setGeometry(mgr);
    return mgr;
  }

  /**
   * launches a dialog to allow the user to select the managers to delete.
   *
   * @param window
   * @param className
   * @param typeName
   * @param extension
   * @param title
   * @return a list of the identifiers deleted, but will never return null.
   */
  public List<Identifier> deleteManager(Window window, String className, String typeName, String extension, String title) {

    ManagerChooser chooser = new ManagerChooser(window, true,
            2, 1L);

    chooser.setMultipleSelectionsAllowed(true);
    chooser.setTitle(title);
    // Lists only names whose first character is #, _, a letter or a digit and whose second
    // character is not a colon. "Lake1" and "#x" pass; "A:b" does not.
    chooser.setNameFilter("^[#_a-zA-Z0-9][^:].*");
    chooser.setManagerType(MODELNAME, className, typeName, extension);
    chooser.setVisible(true);
    if (!chooser.ok()) {
      return Collections.emptyList();  // user canceled
    }
    int size = 0;
    Vector idList = chooser.getIdentifierList();
    if (0 == (size = idList.size())) {
      System.out.println("No " + typeName + " selected to delete");
      return Collections.emptyList();
    }
    List<Identifier> deleted = new ArrayList();
    for (int i = 0; i < size; ++i) {
      Identifier id = (Identifier) idList.get(i);
      // Stops at the first failed delete and returns the identifiers deleted so far. Later
      // selections are left in place.
      if (!ClientApp.Workspace().deleteManager(MODELNAME, id, true)) {
        System.out.println("Unable to delete specified " + typeName + " " + id.getPath());
        return deleted;
      }
      deleted.add(id);
    }
    return deleted;
  }

  /**
   * launch the initial conditons editor.
   *
   * @return the initial condition editor.
   * @see WaterQualityEditors#displayInitialConditionsEditor
   */
  public InitialConditionsEditor displayInitialConditionsEditor() {
    return _editorLaucher.displayInitialConditionsEditor();
  }

  /**
   * launch the boundary condition editor.
   *
   * @return the boundary condition editor dialog
   */
  public BoundaryConditionEditorDialog displayBoundaryConditionEditor() {
    return _editorLaucher.displayBoundaryConditionEditor();
  }

  /**
   * display the dispersion coefficient editor
   *
   * @return the dispersion coefficent editor.
   * @see WaterQualityEditors#displayDispersionCoeffEditor
   */
  public DispersionCoefEditor displayDispersionCoeffEditor() {
    return _editorLaucher.displayDispersionCoeffEditor();
  }

  /**
   * Called when the mode is closing. Resets the editors before closing.
   */
  @Override
  public void modeClosing() {
    // Editors are reset before the base class closes the mode.
    _editorLaucher.resetEditors();
    super.modeClosing();
  }

  /**
   * The mode is put in the frame when the watershed has water quality, after the watershed was
   * opened, so it takes that watershed here.
   */
  @Override
  public void modeOpening() {
    super.modeOpening();
    resetWorkspace();
  }

  /**
   * The mode became the current one: the map shows its managers.
   */
  @Override
  public void modeSelected() {
    super.modeSelected();
    updateManagerMaps();
  }

  /**
   * Resets all the existing editors so they will be initialized again.
   *
   * @see WaterQualityEditors#resetEditors
   */
  public void refreshMode() {
    _editorLaucher.resetEditors();
  }

  /**
   * calls update content on super class and then call updateManagerMaps
   */
  @Override
  public void updateWorkspace() {
    super.updateWorkspace();
    updateManagerMaps();
  }

  /**
   * Resolves the observed combo selection. The placeholder, no selection or a failed open leave no
   * observed dataset on the map. Unlike geometry, there is no save prompt here.
   */
  private void obsDataSetComboActionPerformed() {

    _observedDatasetManager = null;
    _observedDatasetManager = (ObsDatasetManager) mgrComboActionPerformed(_obsDataSetCombo);
    updateManagerMaps();
  }

  private void metDataSetComboActionPerformed() {

    _metData = null;
    _metData = (MetData) mgrComboActionPerformed(_metDataSetCombo);
    updateManagerMaps();
  }

  private void geometryComboActionPerformed() {
    // Goes through setGeometry, so pending geometry changes are checked and the network follows
    // the new geometry.
    setGeometry((WqGeometry) mgrComboActionPerformed(_geometryCombo));
    updateManagerMaps();
  }

  private void massInjectionSetComboActionPerformed() {
    setMassInjectionSet((MassInjectionSetManager) mgrComboActionPerformed(_massInjectCombo));
    // Only a repaint is needed here; setMassInjectionSet has already reset the manager maps when
    // the set changed.
    _frame.getMapPanel().paintMap();

  }

  /**
   * Turns the selected proxy into its manager. It returns null for no selection or the
   * placeholder. A proxy whose manager is not loaded yet is opened through the workspace, and a
   * failed open gives null.
   */
  private static Manager mgrComboActionPerformed(RmaJComboBox<ManagerProxy> combo) {
    ManagerProxy proxy = (ManagerProxy) combo.getSelectedItem();
    if ((null == proxy) || (proxy == _noManagerProxy)) {
      return null;
    }
    Manager mgr = proxy.getManager();

    if (null == mgr) {
      // open the manager
      mgr = ClientApp.Workspace().openManager(MODELNAME, proxy.getId());
      if (null == mgr) {
        return null;
      }
    }
    return mgr;
  }

  /**
   * Resets the state of the mode for the current workspace. One of the things
   * this method does is set the text field for the network to not editable.
   */
  @Override
  public void resetWorkspace() {
    super.resetWorkspace();

    // The network field stays read-only even when there is no workspace.
    _networkFld.setEditable(false);

    ClientWorkspace ws = ClientApp.Workspace();
    if (ws == null) {
      return;
    }

    _network = null;
    updateMgrField(_network, _networkFld, false);

    _geometry = null;
    _wqCells = null;

    _alignment = null;
    // The stream alignment must open before anything else. On failure the mode stops here, and the
    // combos keep their previous models.
    if (openStreamAlignment(false) == false) {
      return;
    }

    // used for Mass Injections
    _massInjectionMgr = null;
    // There is one workspace-wide mass injection site manager, opened or created before the mass
    // injection set combo is filled.
    this.openMassInjectionManager();

    // The met station dialog belongs to the previous workspace, so it is closed and dropped. It is
    // created again on next use.
    if (null != _metStationSetDialog) {
      _metStationSetDialog.setVisible(false);
      _metStationSetDialog.dispose();
      _metStationSetDialog = null;
    }

    _metData = null;
    // Each fill replaces the combo's model, and the model fields are reassigned to match; other
    // methods add to and remove from these models directly.
    _metDataSetComboListModel = fillManagerCombo(MetData.class.getName(), _metDataSetCombo);

    _geometryComboListModel = fillManagerCombo(WqGeometry.class.getName(), _geometryCombo);

// Observed Dataset
    _observedDatasetManager = null;
    _obsDataSetComboListModel = fillManagerCombo(ObsDatasetManager.class.getName(), _obsDataSetCombo);

    _massInjectComboListModel = fillManagerCombo(MassInjectionSetManager.class.getName(), _massInjectCombo);

    super.resetWorkspace();
    // Runs after the combos are filled, so the map shows only the alignment, network and mass
    // injection sites until a selection is made.
    updateManagerMaps();

    // set the workspace for all the editors.
    _editorLaucher.setWorkspace(ws);
  }

  /**
   * fill the managers of a certain class name, sorted by name, into a combo
   * box, preceded by an empty entry.
   *
   * @param className the class name of the managers to list.
   * @param combo the combo box
   * @return the list model created for the combo box.
   */
  private static RmaListModel<ManagerProxy> fillManagerCombo(String className, RmaJComboBox<ManagerProxy> combo) {

    ClientWorkspace ws = ClientApp.Workspace();
    Vector<ManagerProxy> proxies = ws.getManagerProxyList(MODELNAME, className);
    // Sorted by name, case-sensitive, before the placeholder is put in front.
    proxies.sort(Comparator.comparing(ManagerProxy::getName));

    RmaListModel<ManagerProxy> model = new RmaListModel<>(false, proxies);
    // The placeholder always sits at index 0, so index 0 means "no manager" in every combo filled
    // here.
    model.add(0, _noManagerProxy);
    combo.setModel(model);
    return model;
  }

  @Override
  public void updateManagerMaps() {
    // Does nothing while another mode is current, so that mode's map layers are left alone.
    if (_frame.getCurrentMode() != this) {
      return;
    }

    if (_network != null) {

      updateMgrField(_network, _networkFld, _network.isModified());
      // With a network loaded, the edit-config item and the lock button that shares its model are
      // both selected and enabled.
      _editConfigMenuItem.setSelected(true);
      _editConfigMenuItem.setEnabled(true);
    } else {
      updateMgrField(_network, _networkFld, false);
      // Without a network, the item is disabled and its selected state is left as it was.
      _editConfigMenuItem.setEnabled(false);
    }
    addManagerMaps();
    _frame.getMapPanel().paintMap();
  }

  /**
   * update the content in basemap panels to contain the map objects of the
   * managers currently held by the mode.
   */
  public void addManagerMaps() {
    Vector mgrs = new Vector();

    if (_alignment != null) {
      mgrs.addElement(_alignment);
    }
    if (_network != null) {
      mgrs.addElement(_network);
    }
    if (_geometry != null) {
      mgrs.addElement(_geometry);
    }
    if (_metData != null) {
      mgrs.addElement(_metData);
    }
    if (_observedDatasetManager != null) {
      mgrs.addElement(_observedDatasetManager);
    }
    if (_massInjectionMgr != null) {
      mgrs.addElement(_massInjectionMgr);
    }
    // The map is reset to exactly the managers listed here; a null field simply leaves its layer
    // off. The selected mass injection set is not listed; it reaches the map only through the
    // glyph.
    _frame.getMapPanel().resetManagerMaps(mgrs);

// updates the buttons of the currently selected tool 
    _frame.setGlyphStateFromToolbar();

    // Deferred to the event queue so it runs after the current event has been handled. By then the
    // mass injection glyph rebuilt by resetManagerMaps can be found and told the selected set.
    EventQueue.invokeLater(() -> {
      this.updateMassInjectionGlyph();       
    });
  }

  /**
   * Passes the selected mass injection set to the glyph currently on the map, if there is one.
   */
  private void updateMassInjectionGlyph() {
    MassInjectionManagerGlyph glyph = (MassInjectionManagerGlyph) _frame.getMapPanel().findGlyphOfClass(MassInjectionManagerGlyph.class.getName());
    if (glyph != null) {
      glyph.setSelectedMassInjectionSetManager(_massInjectionSet);
    }
  }

  /**
   * create a new manager. this method launches the ManagerChooser and thereby
   * allows the user to name a new manager of the class in the rss model and
   * create it. It calls
   * {@link #createNewManager(Manager, String, String, String, String, String, RmaValidComponent, Window) }
   * with no sub directory, no type field and the frame as parent.
   *
   * @param manager the object type that is displayed in the managers dialog.
   *          this should either be null or a existing manager.
   * @param className the name of the class to be created. the manager chooser
   *          is populated with these items in the list window.
   * @param typeName the short name to use in naming the object type.
   * @param title the title to use in the manager browser.
   * @param extension the file extension to use in writing the file. this can
   *          include or omit a dot...it is corrected if the dot is missing.
   * @return the new manager, or the input manager if none was created.
   */
  protected Manager createNewManager(Manager manager, String className, String typeName, String title, String extension) {
    // Uses no sub directory, no type field and the frame as parent.
    return createNewManager(manager, className, typeName, title, extension, "", null, _frame);
  }

  /**
   * create a new manager. this method launches the ManagerChooser and thereby
   * allows the user to name a new manager of the class in the rss model and
   * create it.
   *
   * @param manager the object type that is displayed in the managers dialog.
   *          this should either be null or a existing manager.
   * @param className the name of the class to be created. the manager chooser
   *          is populated with these items in the list window.
   * @param typeName the short name to use in naming the object type.
   * @param title the title to use in the manager browser.
   * @param extension the file extension to use in writing the file. this can
   *          include or omit a dot...it is corrected if the dot is missing.
   * @param subdir the sub directory under the rss directory of the workspace
   *          where the new manager will be stored.
   * @param typeField the field holding the manager type. this is populated with
   *          the suggested manager type name.
   * @param window the window to use as the parent of the name chooser.
   * @return the new manager, or the input manager if none was created.
   */
  protected Manager createNewManager(Manager manager, String className, String typeName, String title, String extension,
          String subdir, RmaValidComponent typeField, Window window) {
    // Pending changes to the current manager are settled first. Zero or less returns the current
    // manager unchanged.
    int ok = checkAndSaveManagerChanges(MODELNAME, manager, className, typeName);
    if (ok <= 0) {
      return manager;
    }
    ManagerChooser chooser = new ManagerChooser(window, true, 3, 1L) {

      @Override
      protected void managerTypeSelectionChanged() {
        String className = getManagerTypeSelectedPath();
        if (null == className) {
          return;
        }
        // Shows the simple class name of the chosen type. For example, "hec.rss.wq.model.MetData"
        // becomes "MetData".
        if (typeField != null && typeField instanceof RmaJTextField) {
          ((RmaJTextField) typeField).setText(className.substring(className.lastIndexOf('.') + 1));
          typeField.setValid();
        }
      }

    };
    if (typeField != null) {
      // A non-null type field must also be a JPanel, because it is installed as the chooser's
      // accessory panel.
      chooser.setAccessoryPanel((JPanel) typeField);
    }
    chooser.setNameFilter("^[#_a-zA-Z0-9][^:].*");
    chooser.setNameDocument(new FilenameDocument());
    chooser.setTitle(title);
    chooser.setManagerType(MODELNAME, className, typeName, extension);
    chooser.pack();
    chooser.setVisible(true);
    if (!chooser.ok()) {
      return manager;    // user canceled
    }
    Identifier iden = chooser.getIdentifier();
    if (iden == null) {
      return manager;
    }
    String desc = iden.getDescription();
    String name = iden.getName();
    // The trimmed name is used for the file name and the identifier.
    name = name.trim();
    String fname = RMAIO.userNameToFileName(name);
    File wSpaceDir = new File(ClientApp.Workspace().getWorkspacePath());
    File rssDir = new File(wSpaceDir, MODELNAME);
    if (subdir != null && !subdir.isEmpty()) {
      rssDir = new File(rssDir, subdir);
    }
    String ext;
    // Makes sure the extension has a leading dot: "geometry" becomes ".geometry", ".geometry" is
    // kept, and an empty extension becomes ".".
    if (extension.length() > 0 && extension.charAt(0) == '.') {
      ext = extension;
    } else {
      ext = "." + extension;
    }
    File wqHomeFile = new File(rssDir, fname + ext);
    Identifier newID = new Identifier(wqHomeFile.getAbsolutePath());
    newID.setName(name);
    newID.setClassName(className);
    newID.setDescription(desc);
    Manager newMgr = ClientApp.Workspace().newManager(MODELNAME, className);
    if (null == newMgr) {
      return manager;
    }
    newMgr.setIdentifier(newID);
    newMgr.setName(iden.getName());
    newMgr.setDescription(iden.getDescription());
    ClientWorkspace ws = ClientApp.Workspace();
    if (ws == null) {
      return manager;
    }
    boolean saveOK = ClientApp.Workspace().saveManagerAs(MODELNAME, newMgr, newID);
    if (saveOK == false) {
      String message = WqI18n.create("WqModule.Msg.FailedCreateMgr").format(typeName);
      String title2 = WqI18n.create("WqModule.Msg.FailedCreateMgr.Title").getText();
      ClientApp.app().postError(message, title2);
      return manager;
    }
    // The previous manager is unloaded only after the new one has been saved. Every earlier
    // failure returns the previous manager still loaded.
    if (manager != null) {
      // unload the previous manager
      RSS.Workspace().unloadManager(MODELNAME, manager.getIdentifier());
    }

    return newMgr;

  }

  /**
   * launch the manager chooser to open an existing manager. Returns the
   * current manager if the changes to it could not be settled, the chooser
   * was canceled or the chosen manager could not be opened.
   *
   * @param manager the current manager. Return current manager if user cancels.
   * @param className the name of the class
   * @param typeName a short name to use in naming the arguments of the class
   * @param title the title to use for the manager browser.
   * @param extension the file extension to use in writing the file.
   * @return the readin manager.
   */
  protected Manager openManager(Manager manager, String className, String typeName, String title, String extension) {
    // Pending changes are settled before the wait cursor is shown. A refusal returns the current
    // manager without opening the chooser.
    int ok = checkAndSaveManagerChanges(MODELNAME, manager, className, typeName);
    if (ok <= 0) {
      return manager;
    }
    _frame.setWaitCursor();
    try {
      ManagerChooser chooser = new ManagerChooser(_frame, true, 4, 1L);
      chooser.setTitle(title);
      chooser.setManagerType(MODELNAME, className, typeName, extension);
      chooser.setVisible(true);
      if (!chooser.ok()) {
        return manager;    // user canceled
      }
      Identifier iden = chooser.getIdentifier();
      if (iden == null) {
        return manager;
      }
      Manager newMgr;
      newMgr = openManager(iden, typeName);
      if (newMgr != null) {
        return newMgr;
      }
      return manager;
    } finally {
      // The finally block restores the cursor and refreshes the menus on every path, including
      // cancel.
      _frame.setDefaultCursor();
      updateMenus();
    }

  }

  /**
   * Open the manager of the specified identifier. Shows an error message if the
   * manager is null.
   *
   * @param iden the Identifer for the manger to open.
   * @param typeName the type name for the manager. This is used inside an error
   *          message.
   * @return the opened manager for the identifier passed in.
   */
  public Manager openManager(Identifier iden, String typeName) {
    Manager newMgr;
    newMgr = ClientApp.Workspace().openManager(MODELNAME, iden);
    // A failed open posts an error and returns null; callers keep their current manager.
    if (newMgr == null) {
      String message = WqI18n.create("WqModule.Msg.FailedOpenMgr").format(typeName);
      String title = WqI18n.create("WqModule.Msg.FailedOpenMgr.Title").getText();
      ClientApp.app().postError(message, title);
    }
    return newMgr;//null if not opened
  }

  /**
   * Hook for subclasses to update their New, Save, Save As, Rename and Delete items; it does
   * nothing here.
   */
  protected void updateMenus() {
    // Override New, Save, SaveAs, Rename and Delete
  }

  /**
   * Opens or creates the workspace's stream alignment. It returns false only when there is no
   * workspace or a listed alignment fails to open.
   */
  protected boolean openStreamAlignment(boolean create) {
    ClientWorkspace ws = ClientApp.Workspace();
    if (ws == null) {
      return false;
    }
    // Looked up without the module name, unlike the other managers of this mode.
    Vector listIDs = ws.getManagerIDList(StreamAlignment.class.getName());
    Identifier iden;
    // With no alignment listed, a new manager is created with the relative path "stream.align". It
    // is filled from <workspace>/stream.align when that file can be opened.
    if (listIDs.size() <= 0) {
      _alignment = (StreamAlignment) ws.newManager(StreamAlignment.class.getName());
      iden = _alignment.getIdentifier();
      iden.setPath("stream.align");
      RmiFileManager ufm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
      Identifier iden2 = new Identifier(ClientApp.Workspace().getWorkspacePath() + "/stream.align");
      Identifier iden3;
      try {
        iden3 = ufm.openFile(ClientApp.app().getUser(), iden2);
        if (null != iden3) {
          System.out.println("openStreamAlignment:found existing stream.align file.");
          _alignment.readFile(iden3);
          iden.setName(_alignment.getName());
          iden.setDescription(_alignment.getDescription());
        }
      } catch (RemoteException ex) {
        System.out.println("openStreamAlignment: Exception opening stream.align file. RemoteException " + ex);
      }
      // A RemoteException while reading is only printed. The new alignment is saved in any case,
      // empty or filled.
      ws.saveManager(_alignment);
    } else {
      // Only the first listed alignment is used.
      iden = (Identifier) listIDs.elementAt(0);
      if (null != iden) {
        _alignment = (StreamAlignment) ws.openManager(iden);
        if (_alignment == null) {
          String s = WqI18n.create("WqModule.Msg.FailedOpenAlignment").getText();
          ClientApp.app().postMessage(s, "", -1);
          return false;
        }
      }
    }
    return true;
  }

  /**
   * launch the WQ parameter (grid setup and etc) set editor.
   *
   * @return the parameter set editor.
   * @see WaterQualityEditors#displayWqParameterEditor
   */
  public ParameterSetEditor displayWqParameterEditor() {
    return _editorLaucher.displayWqParameterEditor();
  }

  /**
   * launch the constituent set editor.
   *
   * @return the constituent set editor.
   * @see WaterQualityEditors#displayWqConstituentsEditor
   */
  public ConstituentSetEditor displayWqConstituentsEditor() {
    return _editorLaucher.displayWqConstituentsEditor();
  }

  /**
   * Delete the selected constituent set manager. This method requests the user
   * to confirm the delete action.
   *
   * @param parent the parent of the confirm dialog
   * @param manager the manager to delete
   * @return the list of deleted identifiers. As 0 or 1 items are deleted, the
   *         list will only have 0 or 1 entries.
   *
   */
  List<Identifier> constituentSetDelete(HecClientFrame parent, ConstituentSetManager manager) {
    List<Identifier> retval = new ArrayList();
    // Deletes only the manager passed in, so the result holds zero or one identifier.
    int result = JOptionPane.showConfirmDialog(parent, WqI18n.create("Constituent.Delete").format(manager.getName()), WqI18n.create("Constituent.Delete.Title").getText(), JOptionPane.YES_NO_OPTION);
    if (result == JOptionPane.YES_OPTION) {
      Identifier iden = manager.getIdentifier();
      boolean ok = ClientApp.Workspace().deleteManager(MODELNAME, iden, true);
      if (ok == true) {
        retval.add(iden);
      }
    }

    return retval;

  }

  /**
   * set the existing names of the managers of the input className on the
   * dialog.
   *
   * @param dia the dialog that is holding the names
   * @param clsname the name of the class to use for lisitng the existing names
   */
  public static void addExistingNames(NameDialog dia, String clsname) {
    // Gives the dialog the names already in use for this manager class.
    Vector<Identifier> idens = ClientApp.Workspace().getManagerIDList(MODELNAME, clsname);
    List<String> names = idens.stream().map(iden -> iden.getName()).collect(Collectors.toList());
    dia.setExistingNames(names);
  }

  /**
   * Rename the existing constituent manager.
   *
   * @param parent for the display of the rename dialog
   * @param mgr to be renamed
   * @return null if not done.
   */
  ConstituentSetManager constituentSetRename(HecClientFrame parent, ConstituentSetManager mgr) {
    ConstituentSetManager newMgr = null;
    if (mgr != null) {
      // Pending edits are saved under the current file before the rename.
      if (((Manager) mgr).isModified() == true) {
        ClientApp.Workspace().saveManager(MODELNAME, mgr);
      }
      NameDialog dia = new NameDialog(parent, WqI18n.create("Constituent.Rename.Title").getText(), true, NameDialog.DESCRIPTION);
      addExistingNames(dia, ConstituentSetManager.class.getName());

      ConstituentSet set = null;
      if (mgr != null) {
        set = mgr.getSet();
      }
      if (set != null) {
        // The dialog starts from the name and description of the constituent set, not those of the
        // manager.
        dia.setName(set.getName());
        dia.setDescription(set.getDescription());
        dia.setVisible(true);
        if (dia.isCanceled() == false) {
          newMgr = constituentSetRename(mgr, dia.getName(), dia.getDescription());
        }
      }
    }
    return newMgr;
  }

  /**
   * do the actual rename operation for the constituent manager.
   *
   * @param mgr the manager to be renamed.
   * @param newName the newname
   * @param newDesc the new description
   * @return the modified manager.
   */
  private static ConstituentSetManager constituentSetRename(ConstituentSetManager mgr, String newName, String newDesc) {
    ConstituentSetManager retval = null;
    Identifier newID = ClientApp.Workspace().getManagerIdentifier(MODELNAME, ConstituentSetManager.class.getName(), newName, ".constituentSet");
    newID.setDescription(newDesc);
    String newpath = getManagerPath(newName, WQ_SUB, ".constituentSet");
    newID.setPath(newpath);
    RmiFileManager ufm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
    Identifier iden;
    try {
      iden = ufm.newFile(ClientApp.app().getUser(), newID);

      // A null result means the file exists or could not be opened. Each case posts its own error
      // and returns null.
      if (null == iden) {
        // either file already exists or perms problem
        if (ufm.fileExists(newID.getPath())) {
          //file existing
          String message = WqI18n.create("Constituent.Rename.Exists").format(newID.getPath());
          String title = WqI18n.create("Constituent.Rename.Error.Title").getText();
          ClientApp.app().postError(message, title);
          return null;
        } else {
          String message = WqI18n.create("Constituent.Rename.Open").format(newID.getPath());
          String title = WqI18n.create("Constituent.Rename.Error.Title").getText();
          ClientApp.app().postError(message, title);
          return null;
        }
      }

    } catch (RemoteException ex) {
      logger.log(Level.WARNING, "rename: RemoteException ", ex);
      return null;
    }

    // The manager takes the name from the identifier returned by the file manager before the
    // workspace rename.
    mgr.setName(iden.getName());
    mgr.setDescription(newDesc);
    // rename the current manager
    boolean ok = ClientApp.Workspace().renameManager(MODELNAME, mgr, iden);
    if (ok == true) {
      retval = mgr;
    }
    return retval;
  }

  /**
   * save as the selected constituent set. this method shows a name dialog then
   * does the save as on the input manager.
   *
   * @param parent the parent for the name dialog
   * @param manager the manager to save as.
   * @return the new constituent set manager, or null if none was created.
   */
  ConstituentSetManager constituentSetSaveAs(Frame parent, ConstituentSetManager manager) {
    if (manager == null) {
      return null;
    }
    // The source is saved first, so the copy includes its pending edits.
    if (manager.isModified()) {
      ClientApp.Workspace().saveManager(MODELNAME, manager);
    }

    String title = WqI18n.create("Constituent.SaveAs.Title").format(manager.getName());
    NameDialog dialog = new NameDialog(parent, title, true, NameDialog.DESCRIPTION);
    dialog.setName(manager.getName());
    dialog.setDescription(manager.getDescription());
    dialog.setLocationRelativeTo(ClientApp.frame());
    addExistingNames(dialog, ConstituentSetManager.class.getName());
    dialog.setVisible(true);
    if (dialog.isCanceled()) {
      return null;  // user Canceled
    }
    ClientWorkspace workspace = ClientApp.Workspace();

    String desc = dialog.getDescription();
    String name = dialog.getName();
    // An empty name is refused with a message; nothing is created.
    if (name.length() == 0) {
      JOptionPane.showMessageDialog(parent, WqI18n.create("Constituent.SaveAs.InvalidName").getText());
      return null;
    }
    Identifier mgrID = workspace.getManagerIdentifier(MODELNAME, ConstituentSetManager.class.getName(), name, ".constituentSet");
    String path = getManagerPath(name, WQ_SUB, ".constituentSet");
    mgrID.setPath(path);
    Identifier iden2 = workspace.newRemoteFileID(new Identifier(mgrID.getPath()));
    // If the file cannot be created new, the existing file at that path is opened and reused.
    if (iden2 == null) {
      iden2 = workspace.openRemoteFileID(new Identifier(mgrID.getPath()));
    }

    mgrID.setFile(iden2.getFile());
    mgrID.setDescription(desc);

    // get the original proxy
    ManagerProxy original = workspace.getManagerProxy(MODELNAME, ConstituentSetManager.class.getName(), manager.getIndex());
    // The source manager must be registered in the workspace under its index. Otherwise nothing is
    // created.
    if (null == original) {
      logger.log(Level.WARNING, "saveAs: failed to find ManagerProxy for {0}", manager.getName());
      return null;
    }

    // now create another manager
    ConstituentSetManager net = (ConstituentSetManager) workspace.newManager(MODELNAME, ConstituentSetManager.class.getName());
    if (null == net) {
      JOptionPane.showMessageDialog(parent, "Failed to create new Constituent Set", "Error", JOptionPane.ERROR_MESSAGE);
      return null;
    }

    // restore the index of the new manager after saveManagerAs
    int  ii = net.getIndex();
    // The index is read before saveManagerAs and restored afterwards. Identifier, name and
    // description are also set again, so the copy keeps its own identity after its contents were
    // written from the source manager.
    net.setIdentifier(mgrID);
    net.setName(mgrID.getName());
    net.setDescription(mgrID.getDescription());
    workspace.saveManagerAs(MODELNAME, manager, net);

    // Identity is reapplied after the copy, and the copy is then saved under its own identifier.
    net.setIndex(ii);
    net.setIdentifier(mgrID);
    net.setName(mgrID.getName());
    net.setDescription(mgrID.getDescription());
    
    // A failed save is only logged. The workspace is saved and the new manager returned
    // regardless.
    boolean saved = workspace.saveManager(MODELNAME,net);
    if (!saved) {
      logger.log(Level.WARNING, "saveAs: Failed to save new Constituent Set:{0}", net.getName());
    }

    // make sure the workspace gets saved.
    workspace.saveWorkspace();

    return net;

  }

  /**
   * Create a new constituent set and add it to the module.
   *
   * @param parent where the constituent will be created
   * @return the new cranted constituent set.
   */
  ConstituentSetManager constituentSetNew(Frame parent) {
    NameDialog dialog = new NameDialog(parent, WqI18n.create("Constituent.New.Title").getText(), true, NameDialog.DESCRIPTION);
    dialog.setExistingNames(getExistingNames(ConstituentSetManager.class.getName()));
    dialog.setVisible(true);
    if (dialog.isCanceled()) {
      return null;
    }
    return constituentSetNew(dialog.getName(), dialog.getDescription());

  }

  /**
   * Creates and saves a new constituent set manager under rss/wq. Returns null on a duplicate name
   * or a failed save.
   */
  private ConstituentSetManager constituentSetNew(String name, String desc) {
    // A name already in use, compared ignoring case, returns null without a message.
    if (hasManagerWithName(name, ConstituentSetManager.class.getName())) {
      return null;  // the name on this manager already exists!
    }
    ClientWorkspace ws = ClientApp.Workspace();
    ConstituentSetManager mgr = (ConstituentSetManager) ws.newManager(MODELNAME, ConstituentSetManager.class.getName());
    ConstituentSet set = new WQConstituentSet(name, desc);
    mgr.setSet(set);

    Identifier mgrID = mgr.getIdentifier();
    mgrID.setName(mgr.getName());
    mgrID.setDescription(set.getDescription());
    String path = getManagerPath(mgr.getName(), WQ_SUB, ".constituentSet");
    mgrID.setPath(path);

    boolean ok = ClientApp.Workspace().saveManagerAs(MODELNAME, mgr, mgrID);
    if (ok == false) {
      String typeName = WqI18n.create("Constituent.Type").getText();
      String message = WqI18n.create("WqModule.Msg.FailedCreateMgr").format(typeName);
      String title = WqI18n.create("WqModule.Msg.FailedCreateMgr.Title").getText();
      ClientApp.app().postError(message, title);
      return null;
    }
    return mgr;

  }
// path of the wq subdir in the reservoir sub dir in the workspace.

  private static final String WQ_SUB = "wq/";

  /**
   * get the full path of a manager file. This method takes a name for the file
   * and returns the absolute path to it under the rss directory of the
   * workspace.
   *
   * @param name the user name without the extension information but may contain
   *          directory information
   * @param parent a sub folder under the rss directory, ending with a slash.
   * @param ext the extension to add to the fil.
   * @return the full path including base directory.
   */
  public static String getManagerPath(String name, String parent, String ext) {
    String testpath = RMAIO.concatPath(MODELNAME, parent.concat(RMAIO.userNameToFileName(name)).concat(ext));
    testpath = ClientApp.Workspace().makeAbsolutePath(testpath);
    return testpath;
  }

  /**
   * launch and display the Alternaitve Editor dialog.
   *
   * @return the dialog with the alternatives
   */
  public AlternativeEditor displayAlternativeEditor() {
    return this.displayAlternativeEditor(null);
  }

  /**
   * launch and display (or setVisible) the Alternaitve Editor dialog and select
   * the specified alternative.
   *
   * @param alt the Alternative to select
   * @return the dialog
   */
  public AlternativeEditor displayAlternativeEditor(RssAlt alt) {
    List networks = ClientApp.Workspace().getManagerIDList(MODELNAME, RssSystem.class.getName());
    // At least one network must exist in the workspace; otherwise a warning is posted and null is
    // returned.
    if (networks.size() <= 0) {
      String s = WqI18n.create("WqModule.Msg.CreateNetwork").getText();
      String s2 = WqI18n.create("WqModule.Msg.CreateNetwork.Title").getText();
      ClientApp.app().postWarning(s, s2);
      return null;
    }
    try {
      _frame.setWaitCursor();
      // The editor is created once and reused. It is placed a quarter of the way into the frame: a
      // frame at x 100 and 800 wide puts it at x 300.
      if (_alternativeEditor == null) {
        _alternativeEditor = new AlternativeEditor(_frame, false);
        _alternativeEditor.setLocationByPlatform(true);
        // place the dialog a quarter of the way into the frame
        _alternativeEditor.setLocation(_frame.getX() + _frame.getWidth() / 4, _frame.getY() + _frame.getHeight() / 4);
      }
      // Refilled from the workspace on every call, so the list reflects managers added since the
      // last display.
      _alternativeEditor.fillForm(ClientApp.Workspace());

      // select this alternative in the list
      if (alt != null) {
        _alternativeEditor.setSelectedAlternative(alt.getName());
      } else {
        _alternativeEditor.setSelectedAlternative(null);
      }

      ((AbstractAlternativeEditor) _alternativeEditor).setVisible(true);
      // bring the modeless dialog to the front
      _alternativeEditor.setAlwaysOnTop(true);
      _alternativeEditor.toFront();
      _alternativeEditor.requestFocus();
      // Always-on-top is set only long enough to raise the modeless dialog over other windows,
      // then released.
      _alternativeEditor.setAlwaysOnTop(false);
    } finally {
      _frame.setDefaultCursor();
    }
    return _alternativeEditor;
  }


  /**
   * Adds the advanced options panel after the panels supplied by the base class.
   */
  @Override
  public DefaultJPanel[] getModuleOptionsPanels() {
    DefaultJPanel[] panels = super.getModuleOptionsPanels();
    // A null array from the base class counts as no panels. For example, 2 base panels give an
    // array of 3 with the advanced panel last.
    int length = panels != null ? panels.length : 0;
    DefaultJPanel[] newPanels = new DefaultJPanel[length + 1];
    for (int i = 0; i < length; ++i) {
      newPanels[i] = panels[i];
    }
    // The advanced options panel is created once and returned on every later call.
    if (_advancedOptionsPanel == null) {
      _advancedOptionsPanel = new PriroVanAdvancedOptionsPanel();
    }
    newPanels[newPanels.length - 1] = _advancedOptionsPanel;
    return newPanels;
  }

  /**
   * refresh the content of the geometry field
   */
  public void refreshGeometryField() {
    if (_geometry != null) {
      // The combo update runs later on the event thread, and it reads _geometry at that time.
      EventQueue.invokeLater(() -> {
        updateMgrField(_geometry, _geometryCombo, _geometry.isModified());
      });
    }

  }

  /**
   * remove a geometry from the combo box.
   *
   * @param proxy the proxy to be deleted.
   */
  public void geometryDeleted(ManagerProxy proxy) {
    if (proxy == null) {
      return;
    }
    _geometryCombo.removeItem(proxy);
  }

  /**
   * A null proxy is ignored.
   */
  public void massInjectionSetDeleted(ManagerProxy proxy) {
    if (proxy == null) {
      return;
    }
    _massInjectCombo.removeItem(proxy);
  }

  /**
   * Checks each manager type in a fixed order and stops at the first type where a save check
   * returns zero. The mass injection site manager is saved only when every type passes.
   */
  public boolean validateManagers() {
    boolean retval;
    retval = validateManagers(MetData.class.getName(), "Meteorological Data");
    if (!retval) {
      return retval;
    }
    retval = validateManagers(WqGeometry.class.getName(), WqI18n.create("Geometry.Type").getText());
    if (!retval) {
      return retval;
    }
    retval = validateManagers(InitialConditionSetManager.class.getName(), WqI18n.create("IC.Type").getText());
    if (!retval) {
      return retval;
    }
    retval = validateManagers(BoundaryConditionSetManager.class.getName(), WqI18n.create("BC.Type").getText());
    if (!retval) {
      return retval;
    }
    retval = validateManagers(ObsDatasetManager.class.getName(), WqI18n.create("ObsData.Type").getText());
    if (!retval) {
      return retval;
    }
    retval = validateManagers(ParameterSetManager.class.getName(), WqI18n.create("Parameter.Type").getText());
    if (!retval) {
      return retval;
    }
    retval = validateManagers(ConstituentSetManager.class.getName(), WqI18n.create("Constituent.Type").getText());
    if (!retval) {
      return retval;
    }
    retval = validateManagers(DispersionSetManager.class.getName(), WqI18n.create("Dispersion.Type").getText());
    if (!retval) {
      return retval;
    }
    retval = validateManagers(MassInjectionSetManager.class.getName(), WqI18n.create("MI.Type").getText());
    if (!retval) {
      return retval;
    }

    // save the mass injection manager without asking if it was modified
    if ((_massInjectionMgr != null) && (_massInjectionMgr.isModified())) {
      // Saved without a prompt, and only when modified.
      ClientApp.Workspace().saveManager(MODELNAME, _massInjectionMgr);
    }

    return retval;

  }

  /**
   * Checks the modified managers of one class for saving. Only loaded managers are considered; one
   * not loaded has no changes.
   */
  protected boolean validateManagers(String clsname, String typeName) {
    List object = ClientApp.Workspace().getManagerIDList(MODELNAME, clsname);
    // create a list of models to save
    List<Manager> mods = new ArrayList();
    List<String> typeNames = new ArrayList(); // this could be derived from the models but is here for simplification
    for (Object o : object) {
      Identifier iden = (Identifier) o;
      ManagerProxy proxy = ClientApp.Workspace().getManager(MODELNAME, iden);
      if (proxy != null) {
        Manager mgr = proxy.getManager();
        if (mgr != null) {
          if (mgr.isModified()) {
            mods.add(mgr);
            typeNames.add(typeName);
          }
        }
      }
    }
    boolean retval = true;
    for (int i = 0; i < mods.size(); ++i) {
      int ok = checkAndSaveManagerChanges(MODELNAME, mods.get(i), clsname, typeNames.get(i), false);
      // Only a result of zero stops the checks and returns false. Other results move on to the
      // next manager.
      if (ok == 0) {
        retval = false;
        break;
      }
    }
    return retval;
  }

  /**
   * Opens or creates the single mass injection site manager of the workspace.
   */
  private boolean openMassInjectionManager() {
    ClientWorkspace ws = ClientApp.Workspace();
    if (ws == null) {
      return false;
    }
    Vector listIDs = ws.getManagerIDList(MODELNAME, MassInjectionManager.class.getName());
    Identifier iden;
    // With none listed, a manager is created with a fixed name and the path
    // <workspace>/rss/wq/massInjectionSites.massInject.
    if (listIDs.size() <= 0) {
      _massInjectionMgr = (MassInjectionManager) ws.newManager(MODELNAME, MassInjectionManager.class.getName());

      _massInjectionMgr.setName("Mass Injection Sites");
      iden = _massInjectionMgr.getIdentifier();
      iden.setName("Mass Injection Sites");
      iden.setDescription("Manager to hold Watershed Mass Injection Sites");
      iden.setPath(ws.getWorkspacePath() + "/"+MODELNAME+"/wq/massInjectionSites.massInject");

      try {
        RmiFileManager ufm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();

        // An existing file at that path is read into the new manager, which must also be a
        // JsonManager.
        if (ufm.fileExists(iden.getPath())) {
          logger.log(Level.INFO, "found existing massInjections file. " + iden.getPath() + " reading...");
          Identifier iden3 = ufm.openFile(ClientApp.app().getUser(), iden);
          if (null != iden3) {
            ((JsonManager) _massInjectionMgr).readFile(iden3);
          }
        }
      } catch (RemoteException ex) {
        logger.log(Level.WARNING, "openMassInjectionManager: error reading " + iden.getPath() + " file ", ex);
      }
      // The manager and the workspace are both saved, so later loads find the manager listed.
      ws.saveManager(MODELNAME, _massInjectionMgr);
      ws.saveWorkspace();
    } else {
      // Only the first listed mass injection manager is used. A failed open shows a message and
      // returns false.
      iden = (Identifier) listIDs.elementAt(0);
      if (null != iden) {
        _massInjectionMgr = (MassInjectionManager) ws.openManager(MODELNAME, iden);
        if (_massInjectionMgr == null) {
          JOptionPane.showMessageDialog(_frame, "Failed to Open Mass Injection Manager");
          return false;
        }
      }
    }
    return true;
  }

  /**
   * called from the map to support right clicking on an object in the map to
   * induce a popup menu.
   *
   * @param type the manager type that is being right clicked.
   * @param pt the point where the popup menu is displayed.
   * @return true if the menu was displayed false if not.
   */
  @Override
  public boolean objectPopupMenu(NamedType type, LocalPt pt) {
    // Mass injection sites are tested first. Any other type returns false so the map tool can
    // handle the click.
    if (type instanceof WQMassInjectionSite) {
      return this.objectPopupMenu((WQMassInjectionSite) type, pt);
    }
    if (type instanceof ObservedStationNamedType) {
      return this.objectPopupMenu((ObservedStationNamedType) type, pt);
    }
    return false;
  }

  /**
   * call the observed station mouse handler for processing observed station
   * requests.
   *
   * @param type the site of the observed station that was right clicked.
   * @param pt the point where the menu should be shown.
   * @return true if the mouse handler was successful in showing the requested
   *         menu. If false, the map tool adapter can process the even.
   */
  public boolean objectPopupMenu(ObservedStationNamedType type, LocalPt pt) {
    // A new handler is built for each popup request.
    ObservedStationMouseHandler handler = new ObservedStationMouseHandler(this);
    return handler.showSiteMenu(type, pt);
  }

  /**
   * call the mass injection mouse handler for processing site requests.
   *
   * @param site the site of the site that was right clicked.
   * @param pt the point where the menu should be shown.
   * @return true if the mouse handler was successful in showing the requested
   *         menu. If false, the map tool adapter can process the even.
   */
  public boolean objectPopupMenu(WQMassInjectionSite site, LocalPt pt) {
    MassInjectionSiteMouseHandler handler = new MassInjectionSiteMouseHandler(this);
    return handler.showSiteMenu(site, pt);
  }

  /**
   * return the Mass Injection Manager.
   *
   * @return the Mass Injection Manager currently in the mode.
   */
  public MassInjectionManager getMassInjectionManager() {
    return _massInjectionMgr;
  }

  /**
   * get the stream alignment attached to this module.
   *
   * @return the stream alignement currently associated with the mode workspace.
   */
  public StreamAlignment getStreamAlignment() {
    return _alignment;
  }

  /**
   * return the Mass Injection model Manager that is selected in the mgr combo.
   *
   * @return the _massInjectionSet
   */
  @Override
  public MassInjectionSetManager getMassInjectionSetManager() {
    return _massInjectionSet;
  }

  /**
   * return the Mass Injection Data Manager.
   *
   * @return the _massInjectionMgr
   */
  @Override
  public MassInjectionManager getMassInjectionMgr() {
    return _massInjectionMgr;
  }

  /**
   * display the WQ inputs time series table.
   *
   * @return the WQ time series table for the client workspace
   */
  public WqTsTable displayWqInputsDialog() {
    return _editorLaucher.displayWqTsTable(ClientApp.Workspace());
  }

  /**
   * get the name of the mode used for identification in scripts.
   *
   * @return the name of the mode
   */
  public String getScriptableName() {
    // The localized mode name, the same text as the mode's menu.
    return _modeName;
  }
}
