/*
 * Runs the reservoir network module of the client frame. It builds the Edit, Network, Alternative
 * and Reports menus, the map tool buttons and the toolbar name fields, and sends menu and popup
 * actions to handler methods, either through the reflective listener or by matching the item text
 * in actionPerformed. All of it works on one shared RssSystem held in network, which may be null.
 * setNetwork and newNetwork replace it by releasing the old lock, unloading the old manager and
 * moving the modifiable listener, and updateManagerMaps then refreshes the toolbar, the menu
 * states and the map. Editing depends on allowEditingItem: lockConfiguration takes or releases the
 * file lock for it, and updateGUIState enables the save and edit items to match. Map popups,
 * double clicks and report double clicks all lead to the same cached element dialogs, and
 * refreshMode forgets a dialog once it is hidden.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.appInterface.AppDaddy;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.client.HecClientFrame;
import hec.clientapp.client.PopupMenuHandler;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.StreamAlignment;
import hec.event.ModifiableListener;
import hec.gui.NameDialog;
import hec.gui.RenameDlg;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.lang.UserId;
import hec.map.ButtonGifStrings;
import hec.map.LocalPt;
import hec.map.MapGlyph;
import hec.map.MapToolPanel;
import hec.map.MousePanAdapter;
import hec.map.MouseZoomAdapter;
import hec.map.WorldPt;
import hec.rss.client.globalvariable.GlobalVariableEditor;
import hec.rss.client.reports.AlternativeInputReportEditor;
import hec.rss.map.PriroVanPointerMouseAdapter;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.Element;
import hec.rss.model.ElementOp;
import hec.rss.model.JunctionElement;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.model.SystemHydropowerOpRule;
import hec.rss.model.TandemSysOpRule;
import hec.rss.server.DiversionEditorDlg;
import hec.rss.server.JunctionDialog;
import hec.rss.server.ReachDlg;
import hec.rss.util.NetworkElementDeleteComparator;
import hec.watershed.client.ManagerChooser;
import hec.watershed.model.Condition;
import hec.watershed.model.Study;
import hec.watershed.model.StudyDataList;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.rmi.client.FileLockInfoJDialog;
import mil.army.usace.hec.rmi.client.RmiFileDialog;
import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.dbf.DbfFile;
import mil.army.usace.hec.rmi.security.HecSecurityManager;
import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.lang.Modifiable;
import rma.swing.DefaultJPanel;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJMenuLabel;
import rma.swing.RmaJTextField;
import rma.swing.WindowUtilities;
import rma.swing.event.ReflectMultiListener;
import rma.swing.text.DssPathnamePartDocument;
import rma.swing.text.FilenameDocument;
import rma.util.RMAIO;

/**
 * ModifiableListener lets modifiedStateChanged put an asterisk after the network name when the
 * network is edited. RssReportsTableListener lets double clicks in the element list reports open
 * the matching editor through reportDoubleClicked.
 */
public class RSimNetworkMode extends ClientMode implements ModifiableListener, RSimBaseMode, RssReportsTableListener
{
  private static final FluentLogger logger = FluentLogger.forEnclosingClass();

	/**
	 * Accepts any name whose first character is not a colon, so "Main" passes and ":Main" does
	 * not. Only openNetwork uses this looser filter. The other choosers use
	 * "^[#_a-zA-Z0-9][^:].*", which also needs a letter, digit, '#' or '_' first.
	 */
	public static final String NO_WAT_NAMES_FILTER = "[^:].*";
  public static final String MODE_NAME = "Reservoir Network";

  /**
   * Model key passed to every workspace manager call in this class. It is also the first folder of
   * the path built by getNetworkPath.
   */
  public static final String MODELNAME = "rss";

  /**
   * These three constants and NETWORK_EXTENSION are always passed together to setManagerType, so
   * every chooser lists the same kind of manager.
   */
  public static final String NETWORK_CLASSNAME = RssSystem.class.getName();
  public static final String NETWORK_TYPENAME = MODE_NAME;
  public static final String NETWORK_EXTENSION = "rsys";

	/**
	 * The selected state of this checkbox is the module's editing flag. isNetworkLocked and
	 * hasWriteLock both return it, and the lock toggle button on the toolbar shares its model. It
	 * is created here, before createMenus and createFrameToolBar run, because both of them use it.
	 */
	protected JCheckBoxMenuItem allowEditingItem;
	/**
	 * The third argument of each add call names the method of this class that the menu item runs.
	 * If such a handler is renamed, its string has to be changed too.
	 */
	protected ReflectMultiListener listener;
	/**
	 * Set only by the reach popup and read by breakReach to place the new junction. While it is
	 * null, breakReach returns without doing anything.
	 */
	private LocalPt lastPopupPt;

	protected Study study;
	/**
	 * The network this module shows and edits, or null. When it is null, updateManagerMaps
	 * disables most menu items and shows "none" in the toolbar.
	 */
	RssSystem network;

	/**
	 * Loaded by openStreamAlignment. addManagerMaps draws it under the network, and canOpen locks
	 * it.
	 */
	protected StreamAlignment streamAlignment;

  private PriroVanAdvancedOptionsPanel advancedOptionsPanel;
  private StateVariableDialog stateVariableDialog;
  private WaterAccountSetEditor waterAccountSetEditor;

  private JMenuItem saveItem;
  private JMenu reportsMenu;
  private JMenuItem updateConfigItem;
  private JMenuItem saveAsItem;
  private JMenuItem editItem;
  private JMenuItem importElementsItem;
  private JMenuItem importNetworkItem;
  private JMenu altInputReportMenu;

  private JMenuItem renameItem;
  private JLabel networkLabel;
  private RmaJTextField networkField;
  /**
   * Callback filled in by lockManager when the lock is taken. lockConfiguration hands it back to
   * unlockManager when the lock is released.
   */
  private RmiFileCallBackImpl lockCallback;

  private JLabel configLabel;
  private RmaJTextField configField;

  private JToggleButton lockButton;

  private JMenuItem diversionsItem;
  private JMenuItem reachesItem;
  private JMenuItem reservoirsItem;
  private JMenuItem junctionsItem;
  private JMenuItem verticalDatumItem;
  private JMenuItem systemsItem;
  private JMenuItem stateVariablesItem;
	private JMenuItem waterAccountSetsItem;

  private NodeReportDlg nodeReportDlg;
  private ConnectivityDlg connectivityDlg;

  /**
   * Built on first display and reused after that. refreshMode clears it once the editor is hidden.
   */
  private AlternativeEditor alternativeEditor = null;

  private ReachDlg reachDlg;
  private JunctionDialog junctionDialog;
  private ReservoirJFrame reservoirFrame;
  private DiversionEditorDlg diversionDlg;
  private ReservoirSystemJDialog reservoirSystemDialog;
  private RSimPopupMenuHandler popupMenuHandler;
  private JMenuItem importAlternativeItem;
  public Boolean plotting = Boolean.FALSE;
  private JMenuItem globalVariablesItem;
  private GlobalVariableEditor globalVariableEditor;

	/**
	 * The main module, which cannot be closed and is named plainly MODE_NAME.
	 */
	public RSimNetworkMode(HecClientFrame frame) {
		this(frame, false);
	}

	/**
	 * @param canClose true when this is an additional network module that can be closed
	 */
	protected RSimNetworkMode(HecClientFrame frame, boolean canClose) {
		super(frame);

		listener = new ReflectMultiListener();
		allowEditingItem = new JCheckBoxMenuItem();
		allowEditingItem.setSelected(true);

		// Counts the modes already in the frame whose menu name starts with MODE_NAME. The new
		// mode is added to the frame only after construction, so with just the main module present
		// the count is 1 and the new module is named "Reservoir Network1". With the main module
		// and one extra module present it is named "Reservoir Network2".
		if (canClose) {
			int count = 0;
			ClientMode[] modes = _frame.getModes();
			for (int i = 0; i < modes.length; i++)
				if (modes[i].menuName().startsWith(MODE_NAME))
					count++;
			setMenuName(MODE_NAME + count);
		} else {
			setMenuName(MODE_NAME);
		}

		// The unlock icon is set before createFrameToolBar, because the lock toggle button is
		// built from it.
		_unlockIcon = RmaImage.getImageIcon("Images/smallUnLock.gif");

		// Order matters here. The menus create the items that createFrameToolBar and
		// updateManagerMaps later enable or disable.
		createMenus(canClose);
		createMapTools();
		createFrameToolBar();
	}

  /**
	 * createMenus - create the menu elements
	 * @param addCloseMode whether the Close Module menu item should be added
	 */
	protected void createMenus(boolean addCloseMode) {
		// The items kept in fields are the ones whose enabled state updateManagerMaps and
		// updateGUIState change later. Items held only in the local item variable keep their
		// state.
		JMenuItem item;
		JMenu menu;

    reservoirsItem = new JMenuItem("Reservoirs...", KeyEvent.VK_R);
    reservoirsItem.setName("Edit_Reservoirs");
    reservoirsItem.addActionListener(listener.add(this, reservoirsItem, "editReservoir"));
    addEditMenuItem(reservoirsItem);

    reachesItem = new JMenuItem("Reaches...", KeyEvent.VK_E);
    reachesItem.setName("Edit_Reaches");
    reachesItem.addActionListener(listener.add(this, reachesItem, "editReach"));
    addEditMenuItem(reachesItem);

    junctionsItem = new JMenuItem("Junctions...", KeyEvent.VK_J);
    junctionsItem.setName("Edit_Junctions");
    junctionsItem.addActionListener(listener.add(this, junctionsItem, "editJunction"));
    addEditMenuItem(junctionsItem);

    diversionsItem = new JMenuItem("Diversions...", KeyEvent.VK_D);
    diversionsItem.setName("Edit_Diversions");
    diversionsItem.addActionListener(listener.add(this, diversionsItem, "editDiversion"));
    addEditMenuItem(diversionsItem);

    // The item is always created because updateManagerMaps enables and disables it. It is placed
    // in the Edit menu only when the system property PriroVan.UsesVerticalDatum is "true".
    verticalDatumItem = new JMenuItem("Vertical Datum...", KeyEvent.VK_V);
    verticalDatumItem.setName("Edit_Vertical_Datum");
    verticalDatumItem.addActionListener(listener.add(this, verticalDatumItem, "editVerticalDatum"));
    if (Boolean.getBoolean("PriroVan.UsesVerticalDatum")) {
      addEditMenuItem(verticalDatumItem);
    }

    systemsItem = new JMenuItem("Reservoir Systems...", KeyEvent.VK_S);
    systemsItem.setName("Edit_Systems");
    systemsItem.addActionListener(listener.add(this, systemsItem, "editReservoirSysOps"));
    addEditMenuItem(systemsItem);


    addEditMenuSeparator();
    // The state variable, global variable and water account items need a network.
    // updateManagerMaps disables them when none is open, and their handlers read the network.
    stateVariablesItem = new JMenuItem("State Variables...", KeyEvent.VK_V);
    stateVariablesItem.addActionListener(listener.add(this, stateVariablesItem, "editStateVariables"));
    addEditMenuItem(stateVariablesItem);

		globalVariablesItem = new JMenuItem("Global Variables...", KeyEvent.VK_G);
		globalVariablesItem.addActionListener(listener.add(this, globalVariablesItem, "editGlobalVariables"));
		addEditMenuItem(globalVariablesItem);

		waterAccountSetsItem = new JMenuItem("Water Account Sets...", KeyEvent.VK_W);
		waterAccountSetsItem.addActionListener(listener.add(this, waterAccountSetsItem, "editWaterAccountSets"));
    addEditMenuItem(waterAccountSetsItem);


    importElementsItem = new JMenuItem("Import Element Properties...", KeyEvent.VK_I);
    importElementsItem.setName("Net_Import_Elements");
    importElementsItem.addActionListener(listener.add(this, importElementsItem, "importProperties"));
    addEditMenuItem(importElementsItem);

    // Display the importAlternative menu item only if the property is present
    if (Boolean.getBoolean("PriroVan.AllowAlternativeImport")) {
      importAlternativeItem = new JMenuItem("Import Alternative");
      importAlternativeItem.setName("Alt_Import");
      importAlternativeItem.addActionListener(listener.add(this, importAlternativeItem, "importAlternative"));
      this.addEditMenuItem(importAlternativeItem);
    }

		allowEditingItem.setText("Allow Network Editing");
    // A listener is attached only when the security manager's permission check returns 4.
    // Otherwise the checkbox gets its text but runs no handler when it is toggled.
    if (HecSecurityManager.getSecurityManager().checkPermission("Res.SystemConfigurationModule", "configure") == 4)
    {
      allowEditingItem.setMnemonic(KeyEvent.VK_N);
      allowEditingItem.setName("editConfiguration");
      allowEditingItem.addActionListener(listener.add(this, allowEditingItem, "editConfiguration"));

    }

		// Only modules opened as extra copies get a Close Module item. The main module, built with
		// false, never does.
		if (addCloseMode) {
			addEditMenuSeparator();
			JMenuItem closeItem = new JMenuItem("Close Module");
			closeItem.setName("closeModule");
			closeItem.addActionListener(listener.add(this, closeItem, "closeModule"));
			addEditMenuItem(closeItem);
		}


		// Network Menu
		menu = new JMenu("Network");
		menu.setMnemonic('N');

		item = new JMenuItem("New...", KeyEvent.VK_N);
		item.setName("Net_New");
		item.addActionListener(listener.add(this, item, "newNetwork"));
		menu.add(item);

		item = new JMenuItem("Open...", KeyEvent.VK_O);
		item.setName("Net_Open");
		item.addActionListener(listener.add(this, item, "openNetwork"));
		menu.add(item);

		// Opening into a separate module is offered only when the system property
		// PriroVan.MultipleNetworkModes is "true".
		if (Boolean.getBoolean("PriroVan.MultipleNetworkModes")){
			item = new JMenuItem("Open in New Module", KeyEvent.VK_I);
			item.setName("Net_Open_New_Module");
			item.addActionListener(listener.add(this, item, "openNetworkNewModule"));
			menu.add(item);
		}

		editItem = new JMenuItem("Edit", KeyEvent.VK_E);
		editItem.setName("Net_Edit");
		editItem.addActionListener(listener.add(this, editItem, "editNetwork"));
		menu.add(editItem);

		saveItem = new JMenuItem("Save", KeyEvent.VK_S);
		saveItem.setName("Net_Save");
		saveItem.addActionListener(listener.add(this, saveItem, "saveNetwork"));
		menu.add(saveItem);

		saveAsItem = new JMenuItem("Save As...", KeyEvent.VK_A);
		saveAsItem.setName("Net_SaveAs");
		// Save As and Rename start disabled. updateGUIState enables them once lockConfiguration
		// has taken the write lock.
		saveAsItem.setEnabled(false);
		saveAsItem.addActionListener(listener.add(this, saveAsItem, "saveAsNetwork"));
		menu.add(saveAsItem);

		renameItem = new JMenuItem("Rename...", KeyEvent.VK_R);
		renameItem.setName("Net_Rename");
		renameItem.setEnabled(false);
		renameItem.addActionListener(listener.add(this, renameItem, "renameNetwork"));
		menu.add(renameItem);

		menu.addSeparator();
		// Disabled when no network is open. Otherwise its state follows the lock through
		// updateGUIState.
		updateConfigItem = new JMenuItem("Update Network from Configuration", KeyEvent.VK_U);
		updateConfigItem.setName("Net_UpdateConfig");
		updateConfigItem.addActionListener(listener.add(this, updateConfigItem, "updateConfiguration"));
		menu.add(updateConfigItem);

		menu.addSeparator();
    importNetworkItem = new JMenuItem("Import Network...", KeyEvent.VK_I);
    importNetworkItem.setName("Net_Import_Elements");
    importNetworkItem.addActionListener(listener.add(this, importNetworkItem, "importNetwork"));
    menu.add(importNetworkItem);

		menu.addSeparator();
		// Unlike the other Network items, Delete Networks is never disabled, because it works on
		// networks picked in its own chooser rather than on the open one.
		item = new JMenuItem("Delete Networks...", KeyEvent.VK_D);
		item.setName("Net_Delete");
		item.addActionListener(listener.add(this, item, "deleteNetworks"));
		menu.add(item);
		addMenu(menu);

		/**************************** Alternative ****************************/
		menu = new JMenu("Alternative");
		menu.setMnemonic('A');

		item = new JMenuItem("Edit...", KeyEvent.VK_E);
		item.setName("Sim_Alternative");
		item.addActionListener(listener.add(this, item, "displayAlternativeEditor"));
		menu.add(item);

		addMenu(menu);

		// Reports Menu
		reportsMenu = new JMenu("Reports");
		reportsMenu.setMnemonic(KeyEvent.VK_R);

		item = new JMenuItem("Reservoir List", KeyEvent.VK_R);
		item.setName("Rep_Reservoir");
		item.addActionListener(listener.add(this, item, "displayReservoirList"));
		reportsMenu.add(item);

		item = new JMenuItem("Reach List", KeyEvent.VK_E);
		item.setName("Rep_Reach");
		item.addActionListener(listener.add(this, item, "displayReachList"));
		reportsMenu.add(item);

		item = new JMenuItem("Junction List", KeyEvent.VK_J);
    item.setName("Rep_Junction");
    item.addActionListener(listener.add(this, item, "displayJunctionList"));
    reportsMenu.add(item);

		item = new JMenuItem("Diversion List", KeyEvent.VK_D);
		item.setName("Rep_Diversion");
		item.addActionListener(listener.add(this, item, "displayDiversionList"));
		reportsMenu.add(item);

		reportsMenu.addSeparator();
		// Advanced report submenu. The connectivity, node list and optional network report items
		// sit here.
		JMenu subMenu = new JMenu("Advanced");
		subMenu.setMnemonic('A');
		reportsMenu.add(subMenu);

		JMenu subSubMenu = new JMenu("Network Connectivity");
		subSubMenu.setMnemonic(KeyEvent.VK_N);
		subMenu.add(subSubMenu);

		item = new JMenuItem("All Elements", KeyEvent.VK_A);
		item.addActionListener(listener.add(this, item, "displayConnectivityTable"));
		item.setName("Rep_Network");
		subSubMenu.add(item);

		item = new JMenuItem("Selected Elements", KeyEvent.VK_S);
		item.addActionListener(listener.add(this, item, "displaySelectedElementsConnectivityTable"));
		item.setName("Rep_Network");
		subSubMenu.add(item);

		item = new JMenuItem("Node List", KeyEvent.VK_N);
		item.setName("Rep_Node");
		item.addActionListener(listener.add(this, item, "displayNodeTable"));
		subMenu.add(item);

		// The network report item exists only when the system property PriroVan.HasNetworkReport is
		// "true".
		if (Boolean.getBoolean("PriroVan.HasNetworkReport"))
		{
			item = new JMenuItem("Network Report", KeyEvent.VK_R);
			item.setName("network_report");
			item.addActionListener(listener.add(this, item, "saveNetworkReport"));
			subMenu.add(item);

		}
		reportsMenu.addSeparator();
		// Left empty here. updateAltInputReportMenu fills it with one item for each alternative
		// tied to the current network.
		altInputReportMenu = new JMenu("Alternative Input");
		subMenu.setMnemonic('t');
		reportsMenu.add(altInputReportMenu);
		addMenu(reportsMenu);
	}

	/*************************************************************************
	** createMapTools
	** Precondition: none
	** Postcondition: creates Map Tools
	**************************************************************************/
	protected void createMapTools() {
		// A single GridBagConstraints object is reused for every button. Changes to insets or
		// weighty therefore carry over to the buttons added after them.
		GridBagConstraints gbc;
		ButtonGifStrings bgs;

		setMapTools(new MapToolPanel(_frame.getMapPanel()));

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;

    JToggleButton pointerBtn = new JToggleButton();
    bgs = new ButtonGifStrings();
    bgs.up = "Images/Point.gif";
    bgs.down = "Images/Point.gif";
    bgs.over = "Images/Point.gif";
    bgs.on = "Images/Point.gif";
    bgs.toolTipText = "Pointer Tool";
    bgs.borderPainted = true;
    // The adapter is given as a class name, not an instance. Each tool button is paired with the
    // mouse adapter class that handles map clicks while the tool is active.
    bgs.adapter = PriroVanPointerMouseAdapter.class.getName();
    _mapTools.addToolButton(pointerBtn, bgs, gbc);

    // Add Zoom button
    JToggleButton zoomBtn = new JToggleButton();
    bgs = new ButtonGifStrings();
    bgs.up = "Images/ZoomUp.gif";
    bgs.down = "Images/ZoomDown.gif";
    bgs.over = "Images/ZoomUp.gif";
    bgs.on = "Images/ZoomDown.gif";
    bgs.toolTipText = "Zoom Tool";
    bgs.borderPainted = true;
    bgs.adapter = MouseZoomAdapter.class.getName();
    bgs.cursorType = Cursor.CROSSHAIR_CURSOR;
    _mapTools.addToolButton(zoomBtn, bgs, gbc);

		// The pan tool is added only when the Map.HasPanMouseTool system property is "true". Its
		// images and adapter come from MousePanAdapter's defaults.
		if (Boolean.getBoolean("Map.HasPanMouseTool")){
			// Add Pan button
			JToggleButton panBtn = new JToggleButton();
			bgs = MousePanAdapter.buildDefaultButtonGifStrings();
			_mapTools.addToolButton(panBtn, bgs, gbc);
		}

    JToggleButton reservoirBtn = new JToggleButton();
    bgs = new ButtonGifStrings();
    bgs.up = "Images/Icons/rss/reservoir.gif";
    bgs.down = "Images/Icons/rss/reservoirSel.gif";
    bgs.over = "Images/Icons/rss/reservoir.gif";
    bgs.on = "Images/Icons/rss/reservoirSel.gif";
    bgs.toolTipText = "Reservoir Tool";
    bgs.borderPainted = true;
    bgs.adapter = RssResMouseAdapter.class.getName();
    // A top inset of 10 separates the element tools from the pointer and zoom tools above them.
    // The diverted outlet button resets it to 0 for the buttons that follow.
    gbc.insets = new Insets(10,0,0,0);
    _mapTools.addToolButton(reservoirBtn, bgs, gbc);

    JToggleButton divertedOutletBtn = new JToggleButton();
    bgs = new ButtonGifStrings();
    bgs.up = "Images/Icons/rss/divertedoutlet.gif";
    bgs.down = "Images/Icons/rss/divertedoutletSel.gif";
    bgs.over = "Images/Icons/rss/divertedoutlet.gif";
    bgs.on = "Images/Icons/rss/divertedoutletSel.gif";
    bgs.toolTipText = "Diverted Outlet Tool";
    bgs.borderPainted = true;
    bgs.adapter = RssDivOutletMouseAdapter.class.getName();
    gbc.insets = new Insets(0,0,0,0);
    _mapTools.addToolButton(divertedOutletBtn, bgs, gbc);

    JToggleButton reachBtn = new JToggleButton();
    bgs = new ButtonGifStrings();
    bgs.up = "Images/Icons/rss/reach.gif";
    bgs.down = "Images/Icons/rss/reachSel.gif";
    bgs.over = "Images/Icons/rss/reach.gif";
    bgs.on = "Images/Icons/rss/reachSel.gif";
    bgs.toolTipText = "Reach Tool";
    bgs.borderPainted = true;
    bgs.adapter = RssRchMouseAdapter.class.getName();
    gbc.insets = new Insets(0,0,0,0);
    _mapTools.addToolButton(reachBtn, bgs, gbc);

    JToggleButton junctionBtn = new JToggleButton();
    bgs = new ButtonGifStrings();
    bgs.up = "Images/Icons/rss/junction.gif";
    bgs.down = "Images/Icons/rss/junctionSel.gif";
    bgs.over = "Images/Icons/rss/junction.gif";
    bgs.toolTipText = "Junction Tool";
    bgs.on = "Images/Icons/rss/junctionSel.gif";
    bgs.borderPainted = true;
    bgs.adapter = RssJuncMouseAdapter.class.getName();
    _mapTools.addToolButton(junctionBtn, bgs, gbc);

    JToggleButton diversionBtn = new JToggleButton();
    bgs = new ButtonGifStrings();
    bgs.up = "Images/Icons/rss/diversion.gif";
    bgs.down = "Images/Icons/rss/diversionSel.gif";
    bgs.over = "Images/Icons/rss/diversion.gif";
    bgs.toolTipText = "Diversion Tool";
    bgs.on = "Images/Icons/rss/diversionSel.gif";
    bgs.borderPainted = true;
    bgs.adapter = RssDiversionMouseAdapter.class.getName();
    _mapTools.addToolButton(diversionBtn, bgs, gbc);

    JToggleButton connectivityBtn = new JToggleButton();
    bgs = new ButtonGifStrings();
    bgs.up = "Images/rss/connectivityUp.gif";
    bgs.down = "Images/rss/connectivitySel.gif";
    bgs.over = "Images/rss/connectivityUp.gif";
    bgs.toolTipText = "Network Connectivity Tool";
    bgs.on = "Images/rss/connectivitySel.gif";
    bgs.borderPainted = true;
    bgs.adapter = RssNetworkConnectivityAdapter.class.getName();
    // Giving only the last button a vertical weight of 1.0 lets it take the leftover height. With
    // anchor NORTH, the whole column of tools then stays packed at the top of the panel.
    gbc.weighty = 1.0;
    gbc.insets = new Insets(10,0,0,0);
    _mapTools.addToolButton(connectivityBtn, bgs, gbc);

    // Index 0 is the first button added, the pointer tool, so the map starts in selection mode.
    _mapTools.forceSelectButton(0);
  }

  /**
   * Builds read-only fields that updateManagerMaps and modifiedStateChanged fill with the network
   * name and configuration name.
   */
  public void createFrameToolBar() {
		// Network
		networkLabel = new JLabel();
		networkLabel.setText("Network:");
		networkLabel.setToolTipText("Active Reservoir Network Name");
		addToolBarComponent(networkLabel);
		networkField = new RmaJTextField();
		networkField.setEditable(false);
		// The preferred size is widened to 125 pixels, and the same Dimension object also sizes
		// the configuration field, so both fields are equally wide.
		Dimension d = networkField.getPreferredSize();
		d.width = 125;
		networkField.setMinimumSize(d);
		networkField.setPreferredSize(d);
		networkField.setToolTipText("Active Reservoir Network Name");
		addToolBarComponent(networkField);

		lockButton = new JToggleButton(_unlockIcon);
		Insets insets = RmaInsets.insets(0, 0, 0, 0);
		lockButton.setMargin(insets);
		lockButton.setSelectedIcon(_lockIcon);
		lockButton.setToolTipText("Reservoir Network Locked Status");
		// Sharing the checkbox's button model means the toolbar toggle and the Allow Network
		// Editing item are always selected together. The selected state shows the lock icon.
		lockButton.setModel(allowEditingItem.getModel());

		// Configuration
		configLabel = new JLabel();
		configLabel.setText("Configuration:");
		configLabel.setToolTipText("Configuration associated with the Reservoir Network");
		addToolBarComponent(configLabel);
		configField = new RmaJTextField();
		configField.setEditable(false);
		configField.setMinimumSize(d);
		configField.setPreferredSize(d);
		configField.setToolTipText("Configuration associated with the Reservoir Network");
		addToolBarComponent(configField);
	}

	/*
	** getScriptableName
	** Accessor
	** returns scriptable name
	*/
	public String getScriptableName() {
		// Key used in Scriptable Shell
		return "Reservoir Network";
	}

	public void newNetwork() {
		// A result of zero or less from the unsaved changes check stops here, before the chooser
		// opens.
		if (checkAndSaveManagerChanges(MODELNAME, network, NETWORK_CLASSNAME, NETWORK_TYPENAME) <= 0)
			return;

		RssSystemManagerChooser chooser = new RssSystemManagerChooser(_frame, true, 3, 3L);
		// "Lake1" and "_x" match this name pattern, while "-Lake" and ":x" do not. The
		// FilenameDocument limits what can be typed in the name field.
		chooser.setNameFilter("^[#_a-zA-Z0-9][^:].*");
		chooser.setNameDocument(new FilenameDocument());
		chooser.setTitle("Create New Reservoir Network");
		chooser.setManagerType(MODELNAME, NETWORK_CLASSNAME, NETWORK_TYPENAME, NETWORK_EXTENSION);

		chooser.setVisible(true);
		if (!chooser.ok())
			return;

		Identifier ri = chooser.getIdentifier();
		if (ri == null)
			return;
		String name = ri.getName();
		String desc = ri.getDescription();

		// The identifier comes from the workspace for the chosen name, so the network is stored
		// where the workspace expects a manager of this model and extension.
		Identifier id = ClientApp.Workspace().getManagerIdentifier(MODELNAME, NETWORK_CLASSNAME, name, NETWORK_EXTENSION);
		id.setDescription(desc);

		// The configuration picked in the chooser is later linked to the open study through
		// network.setConfiguration.
		Condition condition = chooser.getConfiguration();

		// This local variable hides the field. The field is reached through mode.network below.
		RssSystem network = null;

		network = (RssSystem) ClientApp.Workspace().newManager(MODELNAME, NETWORK_CLASSNAME);
		RSimNetworkMode mode = this;
		if (network != null) {
			network.setIdentifier(id);
			network.setName(id.getName());
			// A new network needs an open study. When there is no study list or no open study, the
			// method returns after newManager, without saving the new manager.
			Study openStudy = null;
			ClientWorkspace wk = ClientApp.Workspace();
			if (wk != null) {
				StudyDataList slist = (StudyDataList) wk.getDataListContainer().getDataList(Study.class.getName());
				if (slist != null) {
					openStudy = (Study)
							slist.getOpenStudy();
				}
				if (slist != null && openStudy != null) {
					network.setConfiguration(openStudy, condition);
				} else {
					System.out.println("openStudy: Failed to find StudyDataList");
					return;
				}
				// The new network is saved before the current one is replaced. If the save fails,
				// the module keeps its current network.
				boolean result = ClientApp.Workspace().saveManagerAs(MODELNAME, network, id);
				if (!result) {
					ClientApp.app().postError("Unable to create new Reservoir Network", "Error Creating network");
					return;
				}
				// The old network is let go in the same steps as in setNetwork. The lock is
				// released first, which may ask about saving changes, then the manager is unloaded
				// and the listener removed.
				if (mode.network != null) {
					mode.lockConfiguration(false);
					RSS.Workspace().unloadManager(MODELNAME, mode.network.getIdentifier());
					mode.network.removeModifiableListener(mode);
				}
				mode.network = network;
				mode.network.addModifiableListener(mode);
				mode.updateManagerMaps();
				// The modified flag is cleared last, so the newly saved network does not show an
				// asterisk or ask to be saved.
				mode.network.setModified(false);
			}
		}
	}

	/**
	 * Opens a chosen network in a new, closable module instead of replacing this module's network,
	 * so this module's unsaved changes are not checked.
	 */
	public void openNetworkNewModule() {
        try {
            RssSystemManagerChooser chooser = new RssSystemManagerChooser(_frame, true, 4, 1L);
            chooser.setNameFilter("^[#_a-zA-Z0-9][^:].*");
            chooser.setTitle("Open Reservoir Network");
            chooser.setManagerType(MODELNAME, NETWORK_CLASSNAME, NETWORK_TYPENAME, NETWORK_EXTENSION);

            chooser.setVisible(true);
            if (!chooser.ok())
                return;

            // determine the Identifier of the chosen Network
            Identifier nid = chooser.getIdentifier();
            if (nid == null)
                return;

            // Picking the network already open in this module is refused, so the same manager is
            // not held by two modules.
            if (network != null)
                if (network.getIdentifier().equals(nid)) {
                    System.out.println("networks are the same");
                    return;
                }

            // open that Network
            RssSystem network;
            network = (RssSystem) ClientApp.Workspace().openManager(MODELNAME, nid);
            if (network == null) {
                ClientApp.app().postError("Unable to open Reservoir Network", "Error opening Network");
                return;
            }

            RSimNetworkMode mode = new RSimNetworkMode(_frame, true);
            _frame.addMode(mode);
            mode.mapTools().setEnabled(true);
            // Selects the last mode in the frame's list, which is where the new module is expected
            // after addMode.
            _frame.selectMode(_frame.getModes().length - 1);
            // The new module is selected before its network is set because updateManagerMaps
            // returns early unless the mode is current. This order lets the new network's maps and
            // toolbar show at once.
            mode.setNetwork(network);
            mode.mapTools().setEnabled(true);
        } finally {
            _frame.setDefaultCursor();
        }
    }

	public void openNetwork() {
		// The current network's unsaved changes are dealt with before the chooser opens. A result
		// of zero or less cancels the whole open.
		if (checkAndSaveManagerChanges(MODELNAME, network, NETWORK_CLASSNAME, NETWORK_TYPENAME) <= 0)
			return;

		_frame.setWaitCursor();

		try {
			RssSystemManagerChooser chooser = new RssSystemManagerChooser(_frame, true, 4, 1L);
			chooser.setNameFilter(NO_WAT_NAMES_FILTER);
			chooser.setTitle("Open Reservoir Network");
			chooser.setManagerType(MODELNAME, NETWORK_CLASSNAME, NETWORK_TYPENAME, NETWORK_EXTENSION);

			chooser.setVisible(true);
			if (!chooser.ok())
				return;

			// determine the Identifier of the chosen Network
			Identifier nid = chooser.getIdentifier();
			if (nid == null)
				return;

			// A return inside the try skips updateAltInputReports below, so the Alternative Input
			// menu is rebuilt only after a network was picked.
			openNetwork(nid);
		} finally {
			_frame.setDefaultCursor();
		}

		updateAltInputReports();
	}

	public void openNetwork(Identifier id) {
		// open that Network
		RssSystem network;
		network = (RssSystem) ClientApp.Workspace().openManager(MODELNAME, id);
		if (network == null) {
			ClientApp.app().postError("Unable to open Reservoir Network", "Error opening Network");
			return;
		}
		// Networks from older builds are checked here. ShouldBeSaved sets the network and saves it
		// at once. DoNoSave only logs, and any other status just sets the network.
		NetworkConversionMessage.NetworkChangeStatus status = NetworkConversionMessage.confirmNetworkConversion(network);
		if (status == NetworkConversionMessage.NetworkChangeStatus.ShouldBeSaved) {
			setNetwork(network);
			saveNetwork();
			return;
		} else if (status == NetworkConversionMessage.NetworkChangeStatus.DoNoSave) {
			logger.atInfo().log("Network %s is from an older build and user doesn't want to save it",network.getName());
		}

		setNetwork(network);
	}

	/**
	 * A null argument is allowed and clears the module. The old network is unlocked and unloaded
	 * before the swap, and the listener moves with the swap, so only the current network updates
	 * the name field.
	 */
	public void setNetwork(RssSystem rssnetwork) {
		if (network != null) {
			lockConfiguration(false);
			RSS.Workspace().unloadManager(MODELNAME, network.getIdentifier());
		}
		if (network != null)
			network.removeModifiableListener(this);
		network = rssnetwork;
		if (network != null)
			network.addModifiableListener(this);
		updateManagerMaps();
	}

	/**
	 * Picks an alternative of this model with a chooser, opens it and shows it in an edit dialog.
	 * The finally block restores the default cursor on every exit path.
	 */
	public void editRssAlt() {
		try {
			// Chose a Reservoir Alternative to edit
			ManagerChooser chooser = new ManagerChooser(_frame, true, 4, 1L);
			chooser.setNameFilter("^[#_a-zA-Z0-9][^:].*");
			chooser.setTitle("Open Reservoir Alternative");
			chooser.setManagerType(MODELNAME, RssAlt.class.getName(), "Alternative", "ralt");

			chooser.setVisible(true);
			if (!chooser.ok())
				return;

			// determine the Identifier of the chosen Alternative
			Identifier id = chooser.getIdentifier();
			if (id == null)
				return;

			// open that Alternative
			RssAlt alt;
			alt = (RssAlt) ClientApp.Workspace().openManager(MODELNAME, id);
			if (alt == null) {
				ClientApp.app().postError("Unable to open Reservoir Network", "Error opening Alternative");
				return;
			}

			// make an edit dialog
			editRssAlt(ClientApp.frame(), alt);
		} finally {
			_frame.setDefaultCursor();
		}
	}


	// edit RssAlt
	public void editRssAlt(JFrame frame, RssAlt alt) {
		// The dialog is not modal, so this method returns while the dialog is still open.
		RssSimEditDialog dialog = new RssSimEditDialog(frame, false);
		dialog.fillForm(alt, null);
		dialog.setVisible(true);
	}

	public void saveNetwork() {
		// When saveManager reports failure, the Save As dialog opens instead, so the user can
		// store the network under another identity.
		boolean saved = RSS.Workspace().saveManager(MODELNAME, network);
		if (!saved)
			saveAsNetwork();
	}

	/**
	 * Only the description can be changed. It is written to both the network and its identifier,
	 * and the workspace is marked modified so the change is offered for saving.
	 */
	public void editNetwork() {
		if (network == null)
			return;

		RenameDlg dlg = new RenameDlg(_frame, "Edit Network", true);
		dlg.setName(network.getName());
		dlg.setNameEditable(false);
		dlg.setDescription(network.getIdentifier().getDescription());
		dlg.setFileNameVisible(false);
		dlg.setVisible(true);
		if (dlg.getCanceled())
			return;

		String desc = dlg.getDescription();
		network.setDescription(desc);
		network.getIdentifier().setDescription(desc);
		updateNameToolTip(desc);
		ClientApp.Workspace().setModified(true);
	}

  /**
   * Joins MODELNAME, "networks" and the file-name form of the user's name. For a name N the result
   * is rss/networks/ followed by that file-name form.
   */
  protected String getNetworkPath(String name) {
		String path = RMAIO.concatPath(MODELNAME, "networks");
		path = RMAIO.concatPath(path, RMAIO.userNameToFileName(name));
		return path;
	}

	/**
	 * Save As does not copy the network. It creates an empty manager only to get a new proxy,
	 * moves the current in-memory network from the old proxy to the new one under the new
	 * identifier, and then saves it. Nothing here deletes the file under the old identifier.
	 */
	public void saveAsNetwork() {
		if (network == null)
			return;

		ClientWorkspace wk = ClientApp.Workspace();

		// Run the choser
		RssSystemManagerChooser chooser = new RssSystemManagerChooser(_frame, true, 5, 1L);
		chooser.setTitle("Save Reservoir Network As");
		chooser.setNameFilter("^[#_a-zA-Z0-9][^:].*");
		chooser.setNameDocument(new FilenameDocument());
		chooser.setManagerType(MODELNAME, NETWORK_CLASSNAME, NETWORK_TYPENAME, NETWORK_EXTENSION);
		chooser.setName(network.getName());
		// A blank or missing description is replaced with "Copy of <name>" as the suggested
		// description for the new network.
		if (network.getDescription() == null || network.getDescription().trim().length() == 0)
			chooser.setDescription("Copy of " + network.getName());
		else
			chooser.setDescription(network.getDescription());
		chooser.setVisible(true);
		if (!chooser.ok())
			return;

		try {
			_frame.setWaitCursor();

			// Determine the new network Identifier
			Identifier chooserId = chooser.getIdentifier();
			String desc = chooserId.getDescription();
			String name = chooserId.getName();
			if (name.length() == 0) {
				JOptionPane.showMessageDialog(_frame, "The network must have a valid name.");
				return;
			}
			// The new identifier's path comes from getNetworkPath, so the saved copy goes under
			// rss/networks/.
			Identifier newId = wk.getManagerIdentifier(getNetworkPath(chooserId.getName()), NETWORK_CLASSNAME,
					chooserId.getName(), NETWORK_EXTENSION);
			newId.setDescription(desc);

			// get old proxy
			ManagerProxy oldProxy = wk.getManagerProxy(MODELNAME, NETWORK_CLASSNAME, network.getIndex());
			if (oldProxy == null) {
				System.out.println("saveAsNetwork: failed to find ManagerProxy for " + network.getName());
				return;
			}

			// create new network
			RssSystem newNetwork;
			// Only this placeholder manager's proxy is used. The manager itself is replaced
			// through setManager below.
			newNetwork = (RssSystem) wk.newManager(MODELNAME, NETWORK_CLASSNAME);
			if (newNetwork == null) {
				JOptionPane.showMessageDialog(_frame, "Failed to create new Network", "Error", JOptionPane.OK_OPTION);
				return;
			}

			// get new proxy
			ManagerProxy newProxy = wk.getManagerProxy(MODELNAME, NETWORK_CLASSNAME, newNetwork.getIndex());
			// If no proxy is found for the placeholder, the swap is skipped and the current
			// network is saved again under its existing identity.
			if (newProxy != null && oldProxy != null) {
				network.getReservoirSysOps();

				// assign ID and manager to the RMA map and unload one being replaced
				newProxy.setId(newId);
				// dropManager fails while other observers still reference the network. In that
				// case the placeholder entry is deleted and Save As stops, leaving the network
				// under its old identity.
				boolean unloaded = oldProxy.dropManager();
				if (!unloaded) {
					System.out.println("saveAsNetwork: too many references " + oldProxy.getObserverCount() + " to "
							+ network + " to saveAs");
					JOptionPane.showMessageDialog(_frame,
							"Save As network failed due to an internal error.\n"
									+ "Try saving and closing the network and then reopening it.", "Internal Error",
							JOptionPane.WARNING_MESSAGE);
					wk.deleteManager(MODELNAME, newId);
					return;
				}
				newProxy.setManager(network);
				// The operations are reset and saved only after the proxy holds the network, so
				// they are written under the new identity.
				network.resetAndSaveOperations();
			}

			if (!wk.saveManager(MODELNAME, network)) {
				System.out.println("saveAsNetwork: Failed to save new network " + network.getName());
				ClientApp.app().postError("Unable to save Reservoir Network " + network.getName(), "Error Saving Network");
			}
		} finally {
			_frame.setDefaultCursor();
		}
		// Runs only when Save As got past every early return, and refreshes the toolbar name for
		// the new identity.
		updateManagerMaps();
	}

	public void renameNetwork() {
		if (network == null)
			return;

		String orgName = network.getName();
		// A copy of the old identifier is kept before the rename, so deleteRenamedFiles can still
		// find the old DSS file and scripts folder afterwards.
		Identifier renameId = new Identifier(network.getIdentifier());

		ManagerChooser chooser = new RssSystemManagerChooser(_frame, true, 6, 1L);
		chooser.setTitle("Rename Reservoir Network As");
		chooser.setNameFilter("^[#_a-zA-Z0-9][^:].*");
		chooser.setManagerType(MODELNAME, NETWORK_CLASSNAME, NETWORK_TYPENAME, NETWORK_EXTENSION);
		chooser.setName(orgName);
		chooser.setDescription(network.getIdentifier().getDescription());

		chooser.setVisible(true);
		if (!chooser.ok())
			return;

		Identifier newId = chooser.getIdentifier();

		// Now let's rename the network;
		RmiFileManager fm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		Identifier id = null;
		try {
			// The new file is created first. A null result means no file was made, and the next
			// step tells apart a name already in use from any other failure.
			id = fm.newFile(ClientApp.app().getUser(), newId);
		} catch (RemoteException e) {
			System.out.println("renameNetwork: RemoteException " + e);
			e.printStackTrace();
			return;
		}

		if (id == null) {
			try {
				if(fm.fileExists(newId)) {
					System.out.println("renameNetwork: found exising network file "+ newId.getPath() +". So stopped rename process");
					ClientApp.app().postError("Renaming of Network failed.\n" +
							"An existing network file named " + newId.getPath() + " was found.","Rename Failed");
					return;
				}else {
					System.out.println("renameNetwork: failed to open file " + newId.getPath());
					ClientApp.app().postError("Renaming of Network failed.\n" +
							"Failed to open file" + newId.getPath(),"Rename Failed");
					return;
				}
			} catch (RemoteException e) {
				System.out.println("renameNetwork: RemoteException "+e);
				e.printStackTrace();
				return;
			}
		}

		try
		{
			_frame.setWaitCursor();

			// The operation table paths are read, and their files closed, before renameManager.
			// The old tables can then be deleted once the rename succeeds.
			String origOpFilePath = getResOpPath();
			String origSysOpFilePath = getResSysOpPath();

			// The old files are removed only when the rename succeeds. On failure the network and
			// its old files stay as they were.
			boolean result = ClientApp.Workspace().renameManager(MODELNAME, network, id);
			if (result)
			{
				deleteDerivedFiles(origOpFilePath);
				deleteDerivedFiles(origSysOpFilePath);
				deleteRenamedFiles(fm, renameId);
				updateManagerMaps();
			}
		}

		finally
		{
			_frame.setDefaultCursor();
		}
	}

	/**
	 * Returns the path of the system operations table, or null when the network has none. The file
	 * is closed as a side effect. A failed close is only printed, and the path is still returned.
	 */
	private String getResSysOpPath()
	{
		String filePath = null;
		DbfFile dbfFile = network.getResSysOpDbfFile();
		if (dbfFile != null)
		{
			filePath = dbfFile.getPath();
			try
			{
				dbfFile.close();
			}
			catch (IOException e)
			{
				 System.out.println("IOException closing ResSysOp file:" + filePath);
			}
		}
		// The caller passes this path to deleteDerivedFiles, which accepts null and then does
		// nothing.
		return filePath;
	}

	/**
	 * Same steps as getResSysOpPath, applied to the reservoir operations table.
	 */
	private String getResOpPath()
	{
		String filePath = null;
		DbfFile dbfFile = network.getResOpDbfFile();
		if (dbfFile != null)
		{
			filePath = dbfFile.getPath();
			try
			{
				dbfFile.close();
			}
			catch (IOException e)
			{
				 System.out.println("IOException closing ResSysOp file:" + filePath);
			}
		}
		return filePath;
	}

	/**
	 * Removes what the old identity left behind: the DSS file beside the old network file, then
	 * the scripts folder, then the folder itself if it is empty.
	 */
	private void deleteRenamedFiles(RmiFileManager fm, Identifier orgId)
	{
		String baseFilePath = RMAIO.getFileNameNoExtension(orgId.getPath());
		String directory = RMAIO.getDirectoryFromPath(orgId.getPath());

		// The DSS path is the old file's base name with ".dss" added, joined to the old file's
		// folder.
		String dssPath = RMAIO.concatPath(directory, baseFilePath + ".dss");
		DSSManager dssManager = network.getDSSFileManager();
		try
		{
			// The file is closed in the DSS manager before it is deleted. A RemoteException from
			// the close skips the delete but still goes on to deleteScripts.
			dssManager.close(dssPath);
			fm.deleteFile(dssPath);
		}
		catch (RemoteException ex)
		{
			System.out.println("deleteRenamedFiles: RemoteException " + ex);
			ex.printStackTrace();
		}
		deleteScripts(fm, directory);
	}

	private void deleteDerivedFiles(String filePath)
	{
		if (filePath != null)
		{
			// The set holds the table path and the same base name with the .dbf, .dbt and .mdx
			// extensions. When the table itself is the .dbf file, the duplicate path collapses to
			// one entry, and the LinkedHashSet keeps the order of insertion.
			LinkedHashSet<String> filesToDelete = new LinkedHashSet<>();
			filesToDelete.add(filePath);
			String fileName = RMAIO.getFileNameNoExtension(filePath);
			String directory = RMAIO.getDirectoryFromPath(filePath);
			String[] extensions = new String[]{".dbf", ".dbt", ".mdx"}; //for indexed dbf files
			for (int i = 0; i < extensions.length; i++)
			{
				String childFile = RMAIO.concatPath(directory, fileName + extensions[i]);
				filesToDelete.add(childFile);
			}
			deleteFiles(filesToDelete);
		}
	}

	/**
	 * Each path is checked for existence before deletion. A RemoteException on one path is
	 * printed, and the loop goes on with the rest.
	 */
	private static void deleteFiles(Collection<String> filesToDelete)
	{
		RmiFileManager fm = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
		for (Iterator<String> it = filesToDelete.iterator(); it.hasNext();)
		{
			String path = it.next();
			try
			{
				if (fm.fileExists(path))
				{
					fm.deleteFile(path); //Delete the binary file
				}
			}
			catch (RemoteException ex)
			{
				System.out.println("RemoteException deleting file:" + path);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Deletes each file listed in the scripts subfolder, then that subfolder, and then the parent
	 * folder only when a second listing finds it empty or returns null. Any RemoteException ends
	 * the remaining steps.
	 */
	private static void deleteScripts(RmiFileManager fm, String directory)
	{
		Vector vfiles;
		try
		{
			String scriptsDir = RMAIO.concatPath(directory, "scripts");
			vfiles = fm.getRemoteFileIDList(UserId.getUserId(), scriptsDir, (String)null);
			for (Iterator it = vfiles.iterator(); it.hasNext();)
			{
				Identifier fileId = (Identifier)it.next();
				fm.deleteFile(fileId.getPath());
			}
			fm.deleteDirectory(RMAIO.concatPath(directory, "scripts"));
			vfiles = fm.getRemoteFileIDList(UserId.getUserId(), directory, (String)null);
			if (vfiles == null || vfiles.isEmpty())
			{
				fm.deleteDirectory(directory);
			}
		}
		catch (RemoteException ex1)
		{
			System.out.println("deleteScripts: RemoteException " + ex1);
			ex1.printStackTrace();
		}
	}

	/**
	 * JOptionPane.OK_OPTION and YES_OPTION share the value 0, so the YES button runs the update.
	 * The map is repainted and awaited whichever button is pressed.
	 */
	public void updateConfiguration() {
		if (network == null)
			return;

		// confirm the update with the user
		int result = JOptionPane.showConfirmDialog(_frame,
				"Warning: Updating the Network from the Watershed Configuration can move elements\n"
				+ " and change their names -- possibly invalidating the Network.\n"
				+ "Are you sure you want to Update the Network from the Configuration?",
				"Confirm Network Update from Configuration", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		// update configuration
		if (result == JOptionPane.OK_OPTION) {
			network.updateConfiguration();
		}
		_frame.getMapPanel().paintMap();
		_frame.getMapPanel().waitforPaintComplete();
		_frame.repaint();
	}

	public void deleteNetworks() {
		// run the chooser
		ManagerChooser chooser = new RssSystemManagerChooser(_frame, true, 2, 1L);
		// Several networks can be picked. They are deleted one by one in the order the chooser
		// returns them.
		chooser.setMultipleSelectionsAllowed(true);
		chooser.setTitle("PriroVan - Delete Networks");
		chooser.setNameFilter("^[#_a-zA-Z0-9][^:].*");
		chooser.setManagerType(MODELNAME, NETWORK_CLASSNAME, NETWORK_TYPENAME, NETWORK_EXTENSION);

		chooser.setVisible(true);
		if (!chooser.ok())
			return;

		// check to see if selections made, if so delete them.
		Vector ids = chooser.getIdentifierList();
		int n = ids.size();
		if (n == 0) {
			System.out.println("No Networks selected to delete");
			return;
		}
		for (int i = 0; i < n; i++) {
			Identifier id = (Identifier) ids.get(i);

			// The first failed deletion ends the loop. Later selections stay undeleted, and
			// updateManagerMaps is not run.
			boolean result = ClientApp.Workspace().deleteManager(MODELNAME, id, true);
			if (!result) {
				System.out.println("Unable to delete specified network " + id.getPath());

				return;
			}

			// check to see if it the current one, if so, set to null
			if (network != null && network.getIdentifier().getPath().equals(id.getPath()))
				network = null;
		}
		updateManagerMaps();
	}

	/**
	 * Sends the popup request to the overload for the element's concrete type. It returns false
	 * for any other type, so the caller knows no menu was shown.
	 */
	@Override
	public boolean objectPopupMenu(NamedType element, LocalPt pt) {
		if (element instanceof JunctionElement) {
			return objectPopupMenu((JunctionElement) element, pt);
		} else if (element instanceof ReachElement) {
			return objectPopupMenu((ReachElement) element, pt);
		} else if (element instanceof ReservoirElement) {
			return objectPopupMenu((ReservoirElement) element, pt);
		} else if (element instanceof DiversionElement) {
			return objectPopupMenu((DiversionElement) element, pt);
		} else if (element instanceof DivertedOutletElement) {
			return objectPopupMenu((DivertedOutletElement) element, pt);
		}
		return false;
	}

	public boolean objectPopupMenu(JunctionElement element, LocalPt pt) {
		// The right-clicked element replaces the whole selection, so later selection-based actions
		// work on it alone.
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(element);

		// Long.MIN_VALUE marks a junction with no computation point id. A junction that has one
		// cannot be renamed from this menu. deleteJunction also warns about such junctions.
		boolean ccpconnected = true;
		if (element.getComputationPointId() != Long.MIN_VALUE)
			ccpconnected = false;

		String typeName = "Junction";

		JPopupMenu popUpMenu = new JPopupMenu(element.getName());
		boolean editable = allowEditingItem.isSelected();

		// add label
		popUpMenu.add(new RmaJMenuLabel(element.getName()));

		// add properties
		popUpMenu.addSeparator();
		// The item text chooses the handler in actionPerformed. "Edit" and "View" both lead to the
		// same editor, which decides whether editing is allowed from hasWriteLock.
		JMenuItem property = new JMenuItem((editable ? "Edit " : "View ") + typeName + " Properties");
		Font myFont = property.getFont();
		property.setFont(new Font(myFont.getName(), Font.BOLD, myFont.getSize())); // make bold
		// Each item's component name carries the element name, which actionPerformed reads back
		// with getName.
		property.setName(element.getName()); // action command
		property.addActionListener(this);
		popUpMenu.add(property);

		popUpMenu.addSeparator();
		JMenuItem renametxt = new JMenuItem("Rename " + typeName + "...");
		renametxt.setEnabled(editable && ccpconnected);
		renametxt.setName(element.getName()); // action command
		renametxt.addActionListener(this);
		popUpMenu.add(renametxt);

		// add Delete menu item
		JMenuItem deletetxt = new JMenuItem("Delete " + typeName);
		deletetxt.setEnabled(editable);
		deletetxt.setName(element.getName()); // action command
		deletetxt.addActionListener(this);
		popUpMenu.add(deletetxt);

		// add delete selected item
		popUpMenu.addSeparator();
		// The bulk delete item is added only when more than one element is selected on the map.
		addDeleteSelectedItem(popUpMenu, editable);

		JMenuItem importIt = new JMenuItem("Import Properties...");
		importIt.addActionListener(this);
		importIt.setEnabled(editable);
		popUpMenu.add(importIt);

		JMenuItem connectivity = new JMenuItem("Connectivity");
		connectivity.addActionListener(this);

		// display menu
		popUpMenu.show(_frame.getMapPanel().viewport(), pt.x, pt.y);

		return true;
	}

	/**
	 * Adds a bulk delete item when the network glyph has two or more selections. The action looks
	 * up the glyph and its selections again when clicked, so the selection is read at that moment
	 * rather than when the popup was built.
	 */
	private void addDeleteSelectedItem(JPopupMenu popUpMenu, boolean editable)
	{
		RssSystemGlyph glyph = (RssSystemGlyph)ClientApp.frame().getMapPanel().findGlyphOfClass(RssSystemGlyph.class.getName(), false);
		if (glyph != null)
		{
			NamedType[] selections = glyph.getSelections();
			if (selections != null && selections.length > 1)
			{
				JMenuItem deleteSelected = new JMenuItem("Delete Selected Network Elements...");
				deleteSelected.setEnabled(editable);
				deleteSelected.setName("DeleteSelectedElements");
				deleteSelected.addActionListener(event ->
				{
					RssSystemGlyph rssSystemGlyph = (RssSystemGlyph)ClientApp.frame().getMapPanel().findGlyphOfClass(RssSystemGlyph.class.getName(), false);
					if (rssSystemGlyph != null)
					{
						NamedType[] namedTypes = rssSystemGlyph.getSelections();
						DeleteSelectedElementsDialog dlg = new DeleteSelectedElementsDialog(_frame, true);
						// The warnings array runs parallel to the selections, so the dialog can
						// show each element's warning beside it. Entries stay null for elements
						// with nothing to report.
						String[] warningMsgs = namedTypes == null ? new String[0] : new String[namedTypes.length];
						if (namedTypes != null)
						{
							for (int nt = 0; nt < namedTypes.length; ++nt)
							{
								if (namedTypes[nt] instanceof JunctionElement)
								{
									JunctionElement jct1 = (JunctionElement)namedTypes[nt];
									List<Element> connectedElems = jct1.getConnectedElements();
									// Connected elements that are also selected are removed from
									// the list. What remains is only the connections that would be
									// left behind. For example, a junction joined to reaches R1
									// and R2, with R1 also selected, leaves R2, and the warning
									// uses the singular wording.
									for (Iterator<Element> it = connectedElems.iterator(); it.hasNext();)
									{
										Element connected = it.next();
										for (int nt2 = 0; nt2 < namedTypes.length; ++nt2)
										{
											if (namedTypes[nt2] == connected)
											{
												it.remove();
											}
										}
									}
									if (!connectedElems.isEmpty())
									{
										//display warning;
										boolean isPlural = connectedElems.size() > 1;
										StringBuilder sb = new StringBuilder();
										// The warning is HTML so it can list each leftover
										// connected element on its own line, with its type and
										// name.
										sb.append("<html>Need to also delete the ").append(isPlural ? "Elements" : "Element").append(" that ").append(isPlural ? "are" : "is").append(" connected to ").append(jct1.getName()).append(". The following ").append(isPlural ? "Elements " : "Element ").append(isPlural ? "are" : "is").append(" not selected to be deleted:").append("<br>");
										for (int e = 0; e < connectedElems.size(); ++e)
										{
											sb.append(connectedElems.get(e).getElementType()).append(": ").append(connectedElems.get(e).getName()).append("<br>");
										}
										sb.append("</html>");
										warningMsgs[nt] = sb.toString();
									}
								}else
								{
									warningMsgs[nt] = null;
								}

							}
						}
						dlg.fillForm(namedTypes, warningMsgs);
						dlg.setVisible(true);
						if (!dlg.isCanceled())
						{
							List<Element> selectedElems2Delete = dlg.getSelectedElements();
							if (selectedElems2Delete != null)
							{
								// The deletion order set by the comparator matters, because
								// deleteJunction refuses a junction that still has connected
								// elements. Each delete is called with confirm false, so the
								// dialog's one confirmation stands in for the per-element prompts.
								selectedElems2Delete.sort(new NetworkElementDeleteComparator());
								for (int s4d = 0; s4d < selectedElems2Delete.size(); ++s4d)
								{
									Element delete = selectedElems2Delete.get(s4d);
									if (delete instanceof JunctionElement)
									{
										deleteJunction(((JunctionElement)delete).getName(), false);
									}
									else if (delete instanceof ReachElement)
									{
										deleteReach(((ReachElement)delete).getName(), false);
									}
									else if (delete instanceof DiversionElement)
									{
										deleteDiversion(((DiversionElement)delete).getName(), false);
									}
									else if (delete instanceof DivertedOutletElement)
									{
										deleteDivertedOutlet(((DivertedOutletElement)delete).getName(), false);
									}
									else if (delete instanceof ReservoirElement)
									{
										deleteReservoir(((ReservoirElement)delete).getName(), false);
									}
								}
							}
						}
					}
				});
				popUpMenu.add(deleteSelected);
				popUpMenu.addSeparator();
			}
		}
	}

	public boolean objectPopupMenu(ReachElement element, LocalPt pt) {
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(element);

		// popupPoint must be saved for use in breakReach
		lastPopupPt = pt;
		// Unlike the other element menus, reach items depend only on the editing flag, with no
		// project or computation point check.
		boolean editable = allowEditingItem.isSelected();

		String typeName = "Reach";

		JPopupMenu popUpMenu = new JPopupMenu(element.getName());

		// add label
		popUpMenu.add(new RmaJMenuLabel(element.getName()));

		// add properties
		popUpMenu.addSeparator();
		JMenuItem property = new JMenuItem((editable ? "Edit " : "View ") + typeName + " Properties");
		Font myFont = property.getFont();
		property.setFont(new Font(myFont.getName(), Font.BOLD, myFont.getSize())); // make bold
		property.setName(element.getName()); // action command
		property.addActionListener(this);
		popUpMenu.add(property);

		// add Rename menu item
		popUpMenu.addSeparator();
		JMenuItem renametxt = new JMenuItem("Rename " + typeName + "...");
		renametxt.setEnabled(editable);
		renametxt.setName(element.getName()); // action command
		renametxt.addActionListener(this);
		popUpMenu.add(renametxt);

		// add Break menu item
		JMenuItem breakrchtxt = new JMenuItem("Break " + typeName);
		breakrchtxt.setEnabled(editable);
		breakrchtxt.setName(element.getName()); // action command
		breakrchtxt.addActionListener(this);
		popUpMenu.add(breakrchtxt);

		// add Delete menu item
		JMenuItem deletetxt = new JMenuItem("Delete " + typeName);
		deletetxt.setEnabled(editable);
		deletetxt.setName(element.getName()); // action command
		deletetxt.addActionListener(this);
		popUpMenu.add(deletetxt);

		// add delete selected item
		popUpMenu.addSeparator();
		addDeleteSelectedItem(popUpMenu, editable);

		JMenuItem importIt = new JMenuItem("Import Properties...");
		importIt.addActionListener(this);
		importIt.setEnabled(editable);
		popUpMenu.add(importIt);

		JMenuItem connectivity = new JMenuItem("Connectivity");
		connectivity.addActionListener(this);

		// display menu
		popUpMenu.show(_frame.getMapPanel().viewport(), lastPopupPt.x, lastPopupPt.y);

		return true;
	}

	public boolean objectPopupMenu(ReservoirElement element, LocalPt pt) {
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(element);

		// Long.MIN_VALUE marks a reservoir not tied to a watershed project. A reservoir tied to
		// one cannot be renamed from this menu.
		boolean r = true;
		if (element.getReservoirProjectId() != Long.MIN_VALUE)
			r = false;

		String typeName = "Reservoir";

		boolean editable = allowEditingItem.isSelected();
		JPopupMenu popUpMenu = new JPopupMenu(element.getName());

		// add label
		popUpMenu.add(new RmaJMenuLabel(element.getName()));

		// add properties
		popUpMenu.addSeparator();
		JMenuItem property = new JMenuItem((editable ? "Edit " : "View ") + typeName + " Properties");
		Font myFont = property.getFont();
		property.setFont(new Font(myFont.getName(), Font.BOLD, myFont.getSize())); // make bold
		property.setName(element.getName()); // action command
		property.addActionListener(this);
		popUpMenu.add(property);

		// add Rename menu item
		popUpMenu.addSeparator();
		JMenuItem renametxt = new JMenuItem("Rename " + typeName + "...");
		renametxt.setName(element.getName()); // action command
		renametxt.addActionListener(this);
		renametxt.setEnabled(editable && r);
		popUpMenu.add(renametxt);

		// add Delete menu item
		JMenuItem deletetxt = new JMenuItem("Delete " + typeName);
		deletetxt.setEnabled(editable);
		deletetxt.setName(element.getName()); // action command
		deletetxt.addActionListener(this);
		popUpMenu.add(deletetxt);

		// add delete selected item
		popUpMenu.addSeparator();
		addDeleteSelectedItem(popUpMenu, editable);

		JMenuItem importIt = new JMenuItem("Import Properties...");
		importIt.addActionListener(this);
		importIt.setEnabled(editable);
		popUpMenu.add(importIt);

		JMenuItem connectivity = new JMenuItem("Connectivity");
		connectivity.addActionListener(this);

		// display menu
		popUpMenu.show(_frame.getMapPanel().viewport(), pt.x, pt.y);

		return true;
	}

	public boolean objectPopupMenu(DiversionElement element, LocalPt pt) {
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(element);

		boolean editable = allowEditingItem.isSelected();

		// A diversion tied to a watershed diversion project cannot be renamed or disconnected
		// here. disconnectOutFlow also refuses such diversions.
		boolean r = true;
		if (element.getDiversionProjectId() != Long.MIN_VALUE)
			r = false;

		String typeName = "Diversion";
		JPopupMenu popUpMenu = new JPopupMenu(element.getName());

		// add label
		popUpMenu.add(new RmaJMenuLabel(element.getName()));

		// add properties
		popUpMenu.addSeparator();
		JMenuItem property = new JMenuItem((editable ? "Edit " : "View ") + typeName + " Properties");
		Font myFont = property.getFont();
		property.setFont(new Font(myFont.getName(), Font.BOLD, myFont.getSize())); // make bold
		property.setName(element.getName()); // action command
		property.addActionListener(this);
		popUpMenu.add(property);

		// add Rename menu item
		popUpMenu.addSeparator();
		JMenuItem renametxt = new JMenuItem("Rename " + typeName + "...");
		renametxt.setEnabled(editable && r);
		renametxt.setName(element.getName()); // action command
		renametxt.addActionListener(this);
		popUpMenu.add(renametxt);

		// add Delete menu item
		JMenuItem deletetxt = new JMenuItem("Delete " + typeName);
		deletetxt.setEnabled(editable);
		deletetxt.setName(element.getName()); // action command
		deletetxt.addActionListener(this);
		popUpMenu.add(deletetxt);

		// add delete selected item
		addDeleteSelectedItem(popUpMenu, editable);

		// Disconnect Outflow
		if (((Element) element).getDownstreamNode() != null) {
			JMenuItem disconnecttxt = new JMenuItem("Disconnect Outflow");
			disconnecttxt.setName(element.getName());
			disconnecttxt.setEnabled(editable && r);
			disconnecttxt.addActionListener(this);
			popUpMenu.add(disconnecttxt);
		}

		popUpMenu.addSeparator();
		JMenuItem importIt = new JMenuItem("Import Properties...");
		importIt.addActionListener(this);
		importIt.setEnabled(editable);
		popUpMenu.add(importIt);

		JMenuItem connectivity = new JMenuItem("Connectivity");
		connectivity.addActionListener(this);

		// display menu
		popUpMenu.show(_frame.getMapPanel().viewport(), pt.x, pt.y);

		return true;
	}

	/**
	 *
	 * @param element DivertedOutletElement
	 * @param pt LocalPt
	 * @return boolean
	 */
	public boolean objectPopupMenu(DivertedOutletElement element, LocalPt pt) {
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(element);

		boolean editable = allowEditingItem.isSelected();

		boolean r = true;
		if (element.getDiversionProjectId() != Long.MIN_VALUE)
			r = false;

		String typeName = "Diverted Outlet";
		// Outlets are labeled "<parent>-<outlet>", for example "Dam-Spill" for outlet Spill on
		// reservoir Dam. This composite string is the name that actionPerformed passes on to the
		// diverted outlet handlers.
		String elementName = ((Element) element).getParent().getName() + "-" + element.getName();
		JPopupMenu popUpMenu = new JPopupMenu(elementName);

		// add label
		popUpMenu.add(new RmaJMenuLabel(elementName));

		// add properties
		popUpMenu.addSeparator();
		JMenuItem property = new JMenuItem((editable ? "Edit " : "View ") + typeName + " Properties");
		Font myFont = property.getFont();
		property.setFont(new Font(myFont.getName(), Font.BOLD, myFont.getSize())); // make bold
		property.setName(elementName); // action command
		property.addActionListener(this);
		popUpMenu.add(property);

		// add Rename menu item
		popUpMenu.addSeparator();
		JMenuItem renametxt = new JMenuItem("Rename " + typeName + "...");
		renametxt.setEnabled(editable && r);
		renametxt.setName(elementName); // action command
		renametxt.addActionListener(this);
		popUpMenu.add(renametxt);

		// add Delete menu item
		JMenuItem deletetxt = new JMenuItem("Delete " + typeName);
		deletetxt.setEnabled(editable);
		deletetxt.setName(elementName); // action command
		deletetxt.addActionListener(this);
		popUpMenu.add(deletetxt);

		// add delete selected item
		addDeleteSelectedItem(popUpMenu, editable);

		// Disconnect Diverted Outlet
		if (((Element) element).getDownstreamNode() != null) {
			JMenuItem disconnecttxt = new JMenuItem("Disconnect " + typeName);
			disconnecttxt.setName(elementName);
			disconnecttxt.setEnabled(editable && r);
			disconnecttxt.addActionListener(this);
			popUpMenu.add(disconnecttxt);
		}

		popUpMenu.addSeparator();
		JMenuItem importIt = new JMenuItem("Import Properties...");
		importIt.addActionListener(this);
		importIt.setEnabled(editable);
		popUpMenu.add(importIt);

		JMenuItem connectivity = new JMenuItem("Connectivity");
		connectivity.addActionListener(this);

		// display menu
		popUpMenu.show(_frame.getMapPanel().viewport(), pt.x, pt.y);

		return true;
	}

	/**
	 *
	 * @param element NamedType
	 * @param pt LocalPt
	 * @return boolean
	 */
	@Override
	public boolean objectDoubleClick(NamedType element, LocalPt pt) {
		// Opens the editor that matches the element's type. It always returns false.
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(element);

		if (element instanceof JunctionElement) {
			editJunction(element.getName());
		} else if (element instanceof ReachElement) {
			editReach(element.getName());
		} else if (element instanceof ReservoirElement) {
			editReservoir(element.getName());
		} else if (element instanceof DiversionElement) {
			editDiversion(element.getName());
		} else if (element instanceof DiversionElement) {
			editReservoir(element.getName());
		}
		return false;
	}

	public void renameElement(Element item, String name) {
		if (network == null || item == null)
			return;

		NameDialog nameDlg = new NameDialog(_frame, true);
		// The name field uses a document for DSS pathname parts, which limits the characters a new
		// name may contain.
		nameDlg.setNameFieldDocument(new DssPathnamePartDocument());
		nameDlg.setName(item.getName());
		nameDlg.setDescription(item.getDescription());
		nameDlg.setTitle(name);
		// The network's element list is passed so the dialog can compare the new name with
		// existing element names.
		nameDlg.setExistingNames(network.getElementVector());
		nameDlg.setVisible(true);
		if (nameDlg.isCanceled())
			return;

		String newname = nameDlg.getName();
		item.setName(newname);
		item.setDescription(nameDlg.getDescription());
		// The rename only marks the network modified, and the map is repainted so the new label
		// shows.
		network.setModified(true);
		_frame.getMapPanel().paintMap();
	}

	public void breakReach(String name) {
		if (network == null)
			return;

		// breakReach needs the click point from the reach popup. Without one, no split position is
		// known.
		if (lastPopupPt == null)
			return;

		ReachElement elem = network.findReach(name);
		if (elem == null)
			return;

		// verify with user Intention to break reach
		int result = JOptionPane.showConfirmDialog(_frame, "Break Reach " + name + "?", "Confirm break",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result != JOptionPane.OK_OPTION)
			return;

		// run name dialog for new junction
		NameDialog dlg = new NameDialog(_frame, true);
		// The suggested junction name comes from the network's default name sequence. The user may
		// replace it in the dialog.
		dlg.setName(network.getNextDefaultName(2));
		dlg.setDescription("");
		dlg.setTitle("Name New Junction");
		dlg.setVisible(true);
		if (dlg.isCanceled())
			return;
		String newName = dlg.getName();
		String desc = dlg.getDescription();

		// make sure junction is created Okay
		JunctionElement junction = network.newJunctionElement(newName);
		// The junction is made before the split, and the reach is only broken if the junction was
		// created.
		if (junction == null) {
			network.printMessage("Failed to create Junction, cannot break reach");
			return;
		}
		junction.setDescription(desc);

		// break reach into 2 segments, connected by new junction
		WorldPt p = _frame.getMapPanel().scale().lp2wp(lastPopupPt);
		// The saved popup point is in screen coordinates, so the map scale converts it to world
		// coordinates before the reach is split there.
		network.breakReach(elem, p, junction);
	}

	public void deleteReach(String name, boolean confirm) {
		if (network == null)
			return;

		// verify with user intention to delete reach
		int result = 0;
		// result starts at 0, which equals JOptionPane.OK_OPTION. With confirm false, no dialog
		// appears and the delete goes ahead. With confirm true, anything but YES cancels.
		if (confirm)
			result = JOptionPane.showConfirmDialog(_frame, "Delete Reach " + name + "?", "Confirm Delete",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result != JOptionPane.OK_OPTION)
			return;

		// remove from selected glyph
		RssSystemGlyph glyph = (RssSystemGlyph)
				_frame.getMapPanel().findGlyphOfClass(RssSystemGlyph.class.getName());
		// The reach is cleared from the glyph's selection before it is removed, so the selection
		// does not keep a deleted element.
		if (glyph != null)
			glyph.clearSelection(name);

		// delete and repaint map
		network.deleteReach(name);
		_frame.getMapPanel().paintMap();
	}

	public void deleteJunction(String name, boolean confirm) {
		if (network == null)
			return;

		JunctionElement elem = network.findJunction(name);
		if (elem == null)
			return;

		// This check runs even when confirm is false. A junction with connected elements is never
		// deleted here, whether it comes from the popup or from the bulk delete.
		if (elem.hasConnectedElements()) {
			String notice = "Cannot delete Junction " + name + " because it is connected to other elements.\n" +
					"Delete connected elements first.";
			JOptionPane.showMessageDialog(_frame, notice, "", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// verify with user intention to delete junction
		int result = 0;
		// A junction with a computation point id gets a stronger warning. As in deleteReach,
		// confirm false leaves result at OK_OPTION.
		if (confirm) {
			String message;
			if (elem.getComputationPointId() != Long.MIN_VALUE)
				message = "Junction " + name +
						" is associated with a Common Computation Point,\nare you sure you want to delete it?";
			else
				message = "Delete Junction " + name + "?";
			result = JOptionPane.showConfirmDialog(_frame, message, "Confirm Delete", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
		}
		if (result != JOptionPane.OK_OPTION)
			return;

		RssSystemGlyph glyph = (RssSystemGlyph)
				_frame.getMapPanel().findGlyphOfClass(RssSystemGlyph.class.getName());
		if (glyph != null)
			glyph.clearSelection(name);

		network.deleteJunction(name);
		_frame.getMapPanel().paintMap();
	}

	public void deleteReservoir(String name, boolean confirm) {
		if (network == null)
			return;

		ReservoirElement elem = network.findReservoir(name);
		if (elem == null)
			return;

		// Same confirmation scheme as deleteReach. A reservoir tied to the watershed configuration
		// gets a stronger prompt.
		int result = 0;
		if (confirm) {
			String message;
			if (elem.getReservoirProjectId() != Long.MIN_VALUE)
				message = "Reservoir " + name +
						" is associated with the Watershed Configuration,\nare you sure you want to delete it?";
			else
				message = "Delete Reservoir " + name + "?";

			result = JOptionPane.showConfirmDialog(_frame, message, "Confirm Delete", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
		}

		if (result != JOptionPane.OK_OPTION)
			return;

		RssSystemGlyph glyph = (RssSystemGlyph)
				_frame.getMapPanel().findGlyphOfClass(RssSystemGlyph.class.getName());
		if (glyph != null)
			glyph.clearSelection(name);

		network.deleteReservoir(name);
		_frame.getMapPanel().paintMap();
	}

	@Override
	public void  editDivertedOutlet(String name)
	{
		if (network == null)
		{
			return;
		}
		// Diverted outlets have no editor of their own. The parent reservoir's editor is opened
		// instead.
		Element element = network.findDivertedOutlet(name);
		if (element != null) {
			name = element.getParent().getName();
			editReservoir(name);
		} else {
			String msg = "editDivertedOutlet:failed to find DivertedOutlet ";
			msg = msg + name + " in network " + network.getName();
			System.out.println(msg);
		}
	}

	public void disconnectDivertedOutlet(String name) {
		if (network == null)
			return;

		DivertedOutletElement element = network.findDivertedOutlet(name);
		if (element == null)
			return;
		// Outlets tied to a watershed diversion project are refused. The message sends the user to
		// the watershed setup module.
		if (element.getDiversionProjectId() != Long.MIN_VALUE) {
			String message = "This diverted outlet is associated with a Watershed Diversion Project.\n"
					+ "Please edit the diversion in the Watershed Setup Module, then update this Network";
			JOptionPane.showMessageDialog(_frame, message, "PriroVan Message", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The node is detached from the outlet, and from any junction found within a distance of
		// 1.0 of the node's location.
		RssNode downStreamNode = ((Element) element).getDownstreamNode();
		if (downStreamNode != null) {
			((Element) element).removeNode(downStreamNode);
			Element junction = network.findJunction(downStreamNode.getLocation(), 1.0);
			if (junction != null)
				junction.removeNode(downStreamNode);

			// move the end point of the outlet line away from the node
			WorldPt pt = new WorldPt(downStreamNode.getLocation());
			// The outlet line's end is moved 10 units north and 10 units east of the old node, so
			// it no longer sits on the junction. A node at e=100, n=200 leaves the end at e=110,
			// n=210.
			pt.n += 10.0;
			pt.e += 10.0;
			element.getLine().getLastPt().init(pt);
			_frame.getMapPanel().paintMap();
		}
	}

	public void deleteDivertedOutlet(String name, boolean confirm) {
		if (network == null)
			return;

		DivertedOutletElement element = network.findDivertedOutlet(name);
		if (element == null)
			return;

		// Rules that refer to the outlet or to any of its children are gathered first. They are
		// named in the confirmation and deleted after the outlet. Rules are only gathered when the
		// parent is a reservoir.
		int result = 0;
		List rules = new ArrayList();
		Element parentElem = ((Element) element).getParent();
		if (parentElem instanceof ReservoirElement) {
			ReservoirElement reservoir = (ReservoirElement) parentElem;
			List elemRules = reservoir.findRulesFor(element);
			rules.addAll(elemRules);
			int count = ((Element) element).getChildElementCount();
			for (int i = 0; i < count; i++) {
				Element childElem = ((Element) element).getChildElementAt(i);
				elemRules = reservoir.findRulesFor(childElem);
				rules.addAll(elemRules);
			}
		}

		// verify with user intention to delete diverted outlet
		if (confirm) {
			String message;
			if (element.getDiversionProjectId() != Long.MIN_VALUE)
				message = "<html>Diverted Outlet " + name +
						" is associated with the Watershed Configuration,<br>are you sure you want to delete it?";
			else
				message = "<html>Delete Diverted Outlet " + name + "?";
			// Each rule to be deleted is listed on its own line in the HTML message, with "rules"
			// in the plural when there are two or more.
			if (rules.size() > 0) {
				StringBuilder sb = new StringBuilder();
				int size = rules.size();
				if (size > 0) {
					System.out.println("deleteTreeNode:rules=" + rules);
					sb.append("<br><br>The following rule" + (size > 1 ? "s" : "") + " will also be deleted:");
					for (int i = 0; i < size; i++) {
						OpRule rule = (OpRule) rules.get(i);
						sb.append("<br>").append(rule.getName());
					}
					sb.append("</html>");
				}
				if (sb.length() > 0)
					message += sb;
			}
			result = JOptionPane.showConfirmDialog(_frame, message, "Confirm Delete", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
		}
		if (result != JOptionPane.OK_OPTION)
			return;

		// Unlike the other deletes, the glyph selection is cleared by element rather than by name.
		RssSystemGlyph glyph = (RssSystemGlyph)
				_frame.getMapPanel().findGlyphOfClass(RssSystemGlyph.class.getName());
		if (glyph != null)
			glyph.clearSelection(element);

		Element treeNode = ((Element) element).getParent();

		// The outlet is removed from its parent, and cleanVectors is called before the rules are
		// deleted.
		treeNode.removeChild(element);
		network.cleanVectors();

		// The rules are deleted only after the outlet itself has been removed.
		for (int i = 0; i < rules.size(); i++) {
			OpRule rule = (OpRule) rules.get(i);
			deleteRule(rule);
		}
		_frame.getMapPanel().paintMap();
	}

	/**
	 * Removes a rule from its element's operations. The remaining cleanup depends on the rule's
	 * type: downstream rules go through the system, and hydropower and tandem rules are also
	 * removed from the other systems.
	 */
	public void deleteRule(OpRule rule) {
		if (rule == null)
			return;

		// The index is read before deleteOpRule, so the op set and controller clean-up below use
		// the value the rule had before it was removed.
		int ruleIndex = rule.getIndex();
		OpController controller = rule.getController();
		ElementOp elemOps = controller.getElementOp();
		elemOps.deleteOpRule(rule);

		// True for every rule that is not a downstream rule, and for downstream control rules. For
		// these, the references to the rule are removed from every operation set, and then from
		// the controller.
		if (!(rule instanceof DownstreamOpRule) || (rule instanceof DownstreamCntrlOpRule)) {
			Vector opsets = elemOps.getOperationSets();
			if (opsets == null)
				return;

			for (int i = 0; i < opsets.size(); i++) {
				OpSet set = (OpSet) opsets.elementAt(i);
				set.removeAllRuleRef(controller.getIndex(), ruleIndex);
			}
			controller.deleteRule(ruleIndex);
		}

		if (rule instanceof DownstreamOpRule) {
			// For a plain downstream rule, the controlling id is its own index. For a control rule
			// it is the parent rule's index. Together with the location id, this removes every
			// downstream rule tied to that controlling rule.
			int contID = rule.getIndex();
			if (rule instanceof DownstreamCntrlOpRule)
				contID = ((DownstreamCntrlOpRule) rule).getParentRuleIndex();
			int locationID = ((DownstreamOpRule) rule).getDownstreamControlLocationID();
			// deletes all downstream rules associated with this controlling rule
			RssSystem system = elemOps.getOperationsElement().getSystem();
			system.deleteDownstreamOpRule(locationID, contID);
			return;
		}

		// Downstream rules have already returned above. A hydropower system rule removes its
		// siblings in other systems through the parent rule index.
		if (rule instanceof SystemHydropowerOpRule) {
			// remove rules in other systems
			int parentIndex = ((SystemHydropowerOpRule) rule).getParentRuleIndex();
			RssSystem system = elemOps.getOperationsElement().getSystem();
			system.deleteSystemHydropowerRule(parentIndex);
			return;
		}

		// Tandem rules are cleaned up the same way, through their parent index.
		if (rule instanceof TandemSysOpRule) {
			// remove rules in other systems
			int parent = ((TandemSysOpRule) rule).getParentIndex();
			RssSystem system = elemOps.getOperationsElement().getSystem();
			system.deleteTandemOpParent(parent);
			return;
		}
	}

	public void disconnectOutFlow(String name) {
		if (network == null)
			return;
		DiversionElement elem = network.findDiversion(name);
		if (elem == null)
			return;

		// Diversions tied to a watershed diversion project are refused, as in the popup, which
		// disables this item for them.
		if (elem.getDiversionProjectId() != Long.MIN_VALUE) {
			String message = "This diversion is associated with a Watershed Diversion Project.\n"
					+ "Please edit the diversion in the Watershed Setup Module, then update this Network";
			JOptionPane.showMessageDialog(_frame, message, "PriroVan Message", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		RssNode downStreamNode = ((Element) elem).getDownstreamNode();
		if (downStreamNode != null) {
			// The outflow end is moved 10 by 10 units away from its node. There is no repaint
			// here, because actionPerformed repaints the map after every popup action.
			elem.disconnectDownstream(10.0, 10.0);
		}
	}

	public void deleteDiversion(String name, boolean confirm) {
		if (network == null)
			return;

		DiversionElement elem = network.findDiversion(name);
		if (elem == null)
			return;

		// Same confirmation scheme as deleteReach. A diversion tied to the watershed configuration
		// gets a stronger prompt.
		int result = 0;
		if (confirm) {
			String message;
			if (elem.getDiversionProjectId() != Long.MIN_VALUE)
				message = "Diversion " + name +
						" is associated with the Watershed Configuration,\nare you sure you want to delete it?";
			else
				message = "Delete Diversion " + name + "?";

			result = JOptionPane.showConfirmDialog(_frame, message, "Confirm Delete", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
		}

		if (result != JOptionPane.OK_OPTION)
			return;

		RssSystemGlyph glyph = (RssSystemGlyph)
				_frame.getMapPanel().findGlyphOfClass(RssSystemGlyph.class.getName());
		if (glyph != null)
			glyph.clearSelection(name);

		network.deleteDiversion(name);
		_frame.getMapPanel().paintMap();
	}

	/*************************************************************************
	** updateWorkspace - override ClientMode.updateWorkspace
	** Postcondition: updates workspace related menu items
	*************************************************************************/
	@Override
	public void updateWorkspace() {
		super.updateWorkspace();
		// After the workspace changes, the toolbar, menus and map are refreshed for the current
		// network.
		updateManagerMaps();
	}

	/*************************************************************************
	** resetWorkspace - override ClientMode.resetWorkspace
	** Postcondition: reloads the open Study and the Stream Alignment
	**************************************************************************/
	@Override
	public void resetWorkspace() {
		// Clears the network and stream alignment and loads the alignment again from the new
		// workspace. The study is read before and after the alignment is opened.
		super.resetWorkspace();

		updateStudy(false);
		networkField.setEditable(false);
		configField.setEditable(false);

		ClientWorkspace wk = ClientApp.Workspace();
		if (wk == null)
			return;

		// The network reference is dropped without unlocking or unloading it. The workspace is
		// being reset underneath it.
		network = null;
		streamAlignment = null;
		// If the alignment cannot be opened, the second study update, the second reset and the
		// RssSystemDPData reset are all skipped.
		if (!openStreamAlignment(false))
			return;

		updateStudy(false);
		super.resetWorkspace();

		RssSystemDPData.reset();
	}

	/**
	 * updateManagerMaps - update the toolbar fields, menu states and map for the current network
	 */
	@Override
	public void updateManagerMaps() {
		// Only the current mode may draw its managers on the shared map, so a module in the
		// background changes nothing here.
		if (_frame.getCurrentMode() != this)
			return;

		if (network != null) {
			if (network.isModified())
				networkField.setText(network.getName() + "*");
			else
				networkField.setText(network.getName());
			// The caret is moved to position 0 so the start of a long name stays visible in the
			// narrow field.
			networkField.setCaretPosition(0);

			Condition config = network.getConfiguration();
			if (config != null)
				configField.setText(config.getName());
			else
				configField.setText("none");
			configField.setCaretPosition(0);

			updateNameToolTip(network.getDescription());
			// The editing flag is selected and editConfiguration tries to take the write lock. If
			// the lock fails, the flag is unselected again. So each refresh with a network open
			// tries to lock it.
			allowEditingItem.setSelected(true);
			editConfiguration();

			diversionsItem.setEnabled(true);
			reachesItem.setEnabled(true);
			reservoirsItem.setEnabled(true);
			junctionsItem.setEnabled(true);
			systemsItem.setEnabled(true);
			verticalDatumItem.setEnabled(true);
			stateVariablesItem.setEnabled(true);
			globalVariablesItem.setEnabled(true);
			waterAccountSetsItem.setEnabled(true);
			importElementsItem.setEnabled(true);
			allowEditingItem.setEnabled(true);
		} else {
			// With no network, everything that needs one is disabled, including the Reports menu,
			// and Import Network stays enabled. updateGUIState enables the Reports menu again when
			// the lock changes.
			networkField.setText("none");
			updateNameToolTip(null);
			configField.setText("none");

			saveItem.setEnabled(false);
			editItem.setEnabled(false);
			saveAsItem.setEnabled(false);
			renameItem.setEnabled(false);
			updateConfigItem.setEnabled(false);
			importNetworkItem.setEnabled(true);

			diversionsItem.setEnabled(false);
			reachesItem.setEnabled(false);
			reservoirsItem.setEnabled(false);
			junctionsItem.setEnabled(false);
			verticalDatumItem.setEnabled(false);
			systemsItem.setEnabled(false);
			stateVariablesItem.setEnabled(false);
			waterAccountSetsItem.setEnabled(false);
			globalVariablesItem.setEnabled(false);
			importElementsItem.setEnabled(false);
			allowEditingItem.setEnabled(false);
			reportsMenu.setEnabled(false);
		}
		// The map managers are reset and the map repainted in both branches, so a closed network
		// disappears from the map.
		addManagerMaps();
		_frame.getMapPanel().paintMap();
	}

	protected void updateAltInputReports() {
		updateAltInputReportMenu();
	}

	/**
	 * updateAltInputReportMenu - update the altInputReportsMenu
	 *
	 */
	public void updateAltInputReportMenu() {

		// Every alternative in the workspace is opened to read the network it belongs to. A system
		// index of -1 means the alternative is not assigned, and it gets no menu item.
		ClientWorkspace wk = ClientApp.Workspace();
		Vector alts = wk.getManagerIDList(MODELNAME, RssAlt.class.getName());

		altInputReportMenu.removeAll();
		for (int i = 0; i < alts.size(); i++) {
			RssAlt alt = (RssAlt) wk.openManager(MODELNAME, (Identifier) alts.get(i));
			if (alt != null && alt != null) {
				// need to check if alternative is assigned to the network
				if(alt.getSystemIndex() != -1 ) {
					// Only alternatives whose system index equals the open network's index are
					// listed. This comparison reads the network, so it needs a network whenever an
					// assigned alternative exists.
					if (alt.getSystemIndex() == this.network.getIndex()){
						JMenuItem menuItem = new JMenuItem(alt.getName());
						// The action command marks these items for actionPerformed, which finds
						// the alternative again by the item text.
						menuItem.setActionCommand("altInputReportAction");
						menuItem.addActionListener(this);
						altInputReportMenu.add(menuItem);
					}
				}
			}
		}
	}

	/**
	 * updateNameTooltip
	 *
	 * @param tdesc String
	 */
	private void updateNameToolTip(String tdesc) {
		// Without a description, the tooltip is the network name, or a generic label when no
		// network is open.
		if (tdesc == null || tdesc.length() == 0) {
			if (network == null)
				networkField.setToolTipText("Active Reservoir Network Name");
			else
				networkField.setToolTipText(network.getName());
		} else {
			// The description is turned into HTML. The first six characters, the "<html>" prefix,
			// are cut off so a bold network name and a rule can go in front of it. This branch
			// reads network and needs a network.
			String desc = RMAIO.toHtmlString(tdesc);
			desc = desc.substring("<html>".length());
			desc = "<html><b>" + network.getName() + "</b><br><hr>" + desc;

			networkField.setToolTipText(desc);
		}

	}

	/** The mode became the current one: the map shows its stream alignment and network. */
	@Override
	public void modeSelected() {
		// Called when the user switches to this module. The map then shows this module's managers
		// in place of the previous module's.
		updateManagerMaps();
	}

	public void addManagerMaps() {
		// The stream alignment is added before the network. Either may be missing, and an empty
		// list clears the map's managers.
		Vector maps = new Vector();
		if (streamAlignment != null)
			maps.addElement(streamAlignment);
		if (network != null) {
			maps.addElement(network);
		}

		_frame.getMapPanel().resetManagerMaps(maps);
		// The glyph state is applied again from the toolbar after the managers are reset.
		_frame.setGlyphStateFromToolbar();
	}

  @Override
  public DefaultJPanel[] getModuleOptionsPanels()
  {
    ClientWorkspace workspace = ClientApp.Workspace();
    DefaultJPanel[] subpanels = super.getModuleOptionsPanels();
    // The super class's panels are copied into an array one element longer, and the advanced
    // options panel goes in the last slot. Two inherited panels give an array of three, with the
    // new panel at index 2.
    int oldN = subpanels != null ? subpanels.length : 0;
    DefaultJPanel[] highlighterPanels = new DefaultJPanel[oldN + 1];
    for (int i = 0; i < oldN; i++)
    {
      highlighterPanels[i] = subpanels[i];

    }
    // The options panel is created once and reused, so its settings stay between openings.
    if (advancedOptionsPanel == null)
    {
      advancedOptionsPanel = new PriroVanAdvancedOptionsPanel();
    }
    highlighterPanels[highlighterPanels.length - 1] = advancedOptionsPanel;
    return highlighterPanels;
  }
  /*************************************************************************
	** updateGUIState
	** Postcondition: Updates enable/disable flags for current mode's menus
	**               and selected dialogs.
	*************************************************************************/
	@Override
	public void updateGUIState(boolean locked) {
    // Only dialogs that are currently visible are switched between editable and read-only. Hidden
    // dialogs get the state when they are opened next.
    if (reservoirFrame != null && reservoirFrame.isVisible())
      reservoirFrame.setEditable(locked);

		if (reachDlg != null && reachDlg.isVisible())
			reachDlg.setEditable(locked);

		if (diversionDlg != null && diversionDlg.isVisible())
			diversionDlg.setEditable(locked);

		if (junctionDialog != null && junctionDialog.isVisible())
			junctionDialog.setEditable(locked);
    if (this.stateVariableDialog != null && stateVariableDialog.isVisible())
      stateVariableDialog.setEditable(locked);

		// The locked flag turns the Network file commands on or off. The Reports menu is enabled
		// either way, because reports only read the network.
		saveItem.setEnabled(locked);
		editItem.setEnabled(locked);
		saveAsItem.setEnabled(locked);
		renameItem.setEnabled(locked);
		updateConfigItem.setEnabled(locked);
		importNetworkItem.setEnabled(locked);

		reportsMenu.setEnabled(true);
	}


	/**
	 * Handles lock notices. The message is split on "|" into at least three tokens: a resource
	 * name, an action and a user, as in "res|unlocked|userA". Only an "unlocked" action from
	 * another user is acted on, and only while editing is selected.
	 */
	public void notify(String msg) {
		if (!allowEditingItem.isSelected())
		{
      return;
    }

    System.out.println(msg);
		StringTokenizer st = new StringTokenizer(msg, "|");
		// Messages with fewer than three tokens are ignored.
		if (st.countTokens() < 3)
		{
      return;
    }

    String saname = st.nextToken();
		String action = st.nextToken();
		String name = st.nextToken();
		if (action.equalsIgnoreCase("unlocked") && !name.equals(ClientApp.app().getUser())) {
			// another user released the network; offer to take over editing
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					int opt = 0;
					// When the manager is not locked, the editing flag is cleared and the lock
					// released. If that release fails, the user is warned, and a result of 1
					// disables the editing item.
					boolean checkLock = RMAIO.checkForLockedManager(network,"Failed to unlock Reservoir Network ");
					if(!checkLock) {
						allowEditingItem.setSelected(false);
						boolean result = lockConfiguration(false);
						if (!result){
							String errMsg = "<html><b>Essential file(s) requiring write permission could not"
								+"<br>be locked for editing. Module disabled until unlocked file(s)"
								+"<br>become available. If necessary, additional locking details can"
								+"<br>be found via this module's dependency:clock resource.</b></html>";

							opt = RMAIO.postYesNoWarning((java.awt.Component) AppDaddy.getFrame(),errMsg);
							if (opt == 1){
								allowEditingItem.setEnabled(false);
								return;
							}
						}
					}
					// Only the first visible dialog in this order is handled: reservoir, reach,
					// diversion, junction, then state variables. The dialog is closed and reopened
					// with editing allowed, if the user agrees and canOpen succeeds.
					if (reservoirFrame != null && reservoirFrame.isVisible()) {
						String qmsg = "You will have to reopen the Reservoir Dialog to edit now.\n" +
								"Is that okay?";
						opt = RMAIO.postYesNoWarning((java.awt.Component) AppDaddy.getFrame(), qmsg);
						if (opt == JOptionPane.NO_OPTION)
							return;
						reservoirFrame.closeDialog();
						reservoirFrame = null;
						boolean enableEditing = canOpen();
						if (enableEditing)
							editReservoir(network, null, true);
					} else if (reachDlg != null && reachDlg.isVisible()) {
						String qmsg = "You will have to reopen the reach to edit now.\n" +
								"Is that okay?";
						opt = RMAIO.postYesNoWarning((java.awt.Component) AppDaddy.getFrame(), qmsg);
						if (opt == JOptionPane.NO_OPTION)
							return;

						reachDlg.closeDialog();
						reachDlg = null;
						boolean enableEditing = canOpen();
						if (enableEditing)
							editReach(network, null, true);
					} else if (diversionDlg != null && diversionDlg.isVisible()) {
						String qmsg = "You will have to reopen the diversion to edit now.\n" +
								"Is that okay?";
						opt = RMAIO.postYesNoWarning((java.awt.Component) AppDaddy.getFrame(), qmsg);
						if (opt == JOptionPane.NO_OPTION)
							return;
						diversionDlg.closeDialog();
						diversionDlg = null;
						boolean enableEditing = canOpen();
						if (enableEditing)
							editDiversion(network, null, true);
					} else if (junctionDialog != null && junctionDialog.isVisible()) {
						String qmsg = "You will have to reopen the junction to edit now.\n" + "Is that okay?";
						opt = RMAIO.postYesNoWarning((java.awt.Component) AppDaddy.getFrame(), qmsg);
						if (opt == JOptionPane.NO_OPTION)
							return;
						junctionDialog.handleCancelAction();
						junctionDialog = null;
						boolean enableEditing = canOpen();
						if (enableEditing)
							editJunction(network, null, true);
					} else if (stateVariableDialog != null && stateVariableDialog.isVisible()) {
						// The state variable dialog is not reopened. It is told about the change
						// in edit mode through an event instead.
						stateVariableDialog.editModeStateChange(new EditModeEvent(saname, name));
					}
				}
			});
			return;
		}

	}


	/*************************************************************************
	** workspaceClosing
	** Postcondition: returns true to allow closing, false to prevent.
	**************************************************************************/
	@Override
	public boolean workspaceClosing() {
		// The super class's result is not used. Closing is blocked only when the lock cannot be
		// released, for example when the user cancels the save prompt.
		super.workspaceClosing();
		if (allowEditingItem.isSelected()) {
			if (!lockConfiguration(false))
				return false;
		}
		// The stream alignment's lock is changed by passing 1 to setLocked before the workspace
		// closes.
		if (streamAlignment != null)
			streamAlignment.setLocked(1);
		return true;
	}

	/*************************************************************************
	** modeClosing
	** Postcondition: closes all map tool popup dialogs
	*************************************************************************/
	@Override
	public void modeClosing() {
		// close any open dialogs
    if (reservoirFrame != null && reservoirFrame.isVisible()) {
      // Each visible editor is cancelled or closed before the module goes away. Hidden ones are
      // left alone.
      reservoirFrame.cmdCancel_Action();
    }

		if (junctionDialog != null && junctionDialog.isVisible()) {
			junctionDialog.handleCancelAction();
		}

		if (diversionDlg != null && diversionDlg.isVisible()) {
			diversionDlg.diversionComboChanged();
			diversionDlg.closeDialog();
		}

		if (connectivityDlg != null && connectivityDlg.isVisible()) {
			connectivityDlg.closeDialog();
		}

		if (reachDlg != null && reachDlg.isVisible()) {
			reachDlg.reachChoice_StateChange();
			reachDlg.closeDialog();
		}
	}

	/*************************************************************************
	** canOpen
	** Postcondition: returns true to allow the mode to open, false to
	** 		prevent
	*************************************************************************/
	public boolean canOpen() {
		// With no workspace, opening is allowed. With no stream alignment loaded, it is refused.
		ClientWorkspace wk = ClientApp.Workspace();
		if (wk == null)
			return true;
		if (streamAlignment == null) {
			String sName = this.toString();
			System.out.println(sName + ".canOpen:Stream Alignment to display");
			return false;
		}
		// A failed alignment lock only counts while the frame is visible. The dialog's first
		// button, "OK", refuses at once. "More Info" first shows who holds the lock and unloads
		// the alignment from the "main" model.
		if (!streamAlignment.setLocked(3) && _frame.isVisible()) {
			String sName = this.toString();
			System.out.println(sName + ".canOpen:Unable to display Stream Alignment");
			System.out.println("Unable to display Stream Alignment. Currently being edited.");
			int option = JOptionPane.showOptionDialog(_frame, "Unable to display Stream Alignment.\nCurrently being edited.",
					"Lock Failed", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE, null, new Object[]{"OK", "More Info"}, "OK");

			if (option == 0)
				return false;

			FileLockInfoJDialog finfoDlg = new FileLockInfoJDialog(_frame);
			RmiFileManager rmaFM = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			finfoDlg.setFileManager(rmaFM);
			finfoDlg.setUserId(ClientApp.app().getUser());
			Vector lockInfo = null;
			try {
				lockInfo = rmaFM.getLockers(streamAlignment.getIdentifier());
			} catch (RemoteException ex) {
				System.out.println("Failed to get Lock info for Stream Alignment " + ex);
			}
			finfoDlg.fillForm(streamAlignment.getIdentifier(), lockInfo);
			finfoDlg.pack();
			finfoDlg.setVisible(true);
			wk.unloadManager("main", streamAlignment.getIdentifier());
			return false;
		}
		return true;
	}

	@Override
	public boolean lockConfiguration(boolean fg){
		// Takes the write lock when fg is true and releases it when fg is false. It ends with
		// updateGUIState(fg) on every successful path. A false result means the state did not
		// change, and the caller must undo its checkbox.
		RmiFileManager rmaFM = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		// Without a file manager, or without a network, taking the lock succeeds at once, with no
		// lock held.
		if (fg){
			if (rmaFM == null)
				return true;

			// A one-element array lets lockManager hand back the callback. It is kept for the
			// matching unlockManager call.
			RmiFileCallBackImpl[] callback = new RmiFileCallBackImpl[1];
			if (network != null){
				boolean result = lockManager(network,"Failed to lock Res System", null, allowEditingItem, callback);
				if (!result)
					return false;

				lockCallback = callback[0];
			}

		}else{
			if (network != null) {
				// A modified network prompts before the release. Cancel keeps the lock and returns
				// false. Yes saves. No, or closing the dialog with CLOSED_OPTION, goes to the
				// default branch, which reloads the file and discards the edits.
				if (network.isModified()) {
					String msg = "Network has changed. Save Changes?";
					int result = JOptionPane.showConfirmDialog(_frame, msg, "Save", JOptionPane.YES_NO_CANCEL_OPTION);
					switch (result) {
						case JOptionPane.CANCEL_OPTION:
							return false;
						case JOptionPane.YES_OPTION:
							if (network != null) {
								if (network.isModified()) {
									saveNetwork();
								}
							}
							break;
						default:
							try {
								_frame.setWaitCursor();
								network.reLoadFile();
							} finally {
								_frame.setDefaultCursor();
							}
							break;
					}
				}
			}
			// The stored callback goes back to unlockManager. If unlocking fails, the return comes
			// before the selection and the GUI state are touched.
			if (!unlockManager(network,"failed to unlock Reservoir Network ", lockCallback, allowEditingItem))
				return false;

			// The map selection is cleared after unlocking, so no element stays selected for
			// editing without the lock.
			RssSystemGlyph glyph = (RssSystemGlyph)
					_frame.getMapPanel().findGlyphOfClass(RssSystemGlyph.class.getName());
			if (glyph != null)
				glyph.clearSelection();

			_frame.getMapPanel().paintMap();
		}
		updateGUIState(fg);
		return true;
	}
	/**
	 * actionPerformed - handles the popup and report menu items
	 *
	 * @param e ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Popup items are sent to their handlers by their visible text, with the element name
		// taken from the component name. Any change to a popup label must be made here as well.
		Object obj = e.getSource();
		if (!(obj instanceof JMenuItem))
			return;

		JMenuItem item = (JMenuItem) e.getSource();
		String elementName = item.getName();
		String menutxt = item.getText();

		// Rename items are matched with startsWith because their labels end with "...". "Rename
		// Diversion" does not match "Rename Diverted Outlet", so the two stay apart.
		if (menutxt.equals("Edit Reservoir Properties") || menutxt.equals("View Reservoir Properties")) {
			editReservoir(elementName);
		} else if (menutxt.startsWith("Rename Reservoir")) {
			ReservoirElement res = network.findReservoir(elementName);
			if (res == null)
				return;

			renameElement(res, "Rename Reservoir");
		} else if (menutxt.equals("Delete Reservoir")) {
			deleteReservoir(elementName, true);
		} else if (menutxt.equals("Edit Reach Properties") || menutxt.equals("View Reach Properties")) {
			editReach(elementName);
		} else if (menutxt.startsWith("Rename Reach")) {
			ReachElement res = network.findReach(elementName);
			if (res == null)
				return;

			renameElement(res, "Rename Reach");
		} else if (menutxt.equals("Break Reach")) {
			breakReach(elementName);
		} else if (menutxt.equals("Delete Reach")) {
			deleteReach(elementName, true);
		} else if ("editJunction".equals(elementName)) {
			editJunction(null);
		} else if (menutxt.equals("Edit Junction Properties") || menutxt.equals("View Junction Properties")) {
			editJunction(elementName);
		} else if (menutxt.startsWith("Rename Junction")) {
			JunctionElement junc = network.findJunction(elementName);
			if (junc == null)
				return;
			renameElement(junc, "Rename Junction");
		} else if (menutxt.equals("Delete Junction")) {
			deleteJunction(elementName, true);
		} else if ("editDiversion".equals(elementName)) {
			editDiversion(null);
		} else if (menutxt.equals("Edit Diversion Properties") || menutxt.equals("View Diversion Properties")) {
			editDiversion(elementName);
		} else if (menutxt.startsWith("Rename Diversion")) {
			DiversionElement res = network.findDiversion(elementName);
			if (res == null)
				return;

			renameElement(res, "Rename Diversion");
		} else if (menutxt.equals("Delete Diversion")) {
			deleteDiversion(elementName, true);
		} else if (menutxt.equals("Disconnect Outflow")) {
			disconnectOutFlow(elementName);
		} else if (menutxt.equals("Edit Diverted Outlet Properties") || menutxt.equals("View Diverted Outlet Properties")) {
			editDivertedOutlet(elementName);
		} else if (menutxt.startsWith("Rename Diverted Outlet")) {
			DivertedOutletElement res = network.findDivertedOutlet(elementName);
			if (res == null)
				return;

			renameElement(res, "Rename Diverted Outlet");
		} else if (menutxt.equals("Delete Diverted Outlet")) {
			deleteDivertedOutlet(elementName, true);
		} else if(menutxt.equals("Disconnect Diverted Outlet")) {
			disconnectDivertedOutlet(elementName);
		} else if("Import Properties...".equals(menutxt)) {
			importProperties();
		} else if(item.getActionCommand().equals("altInputReportAction")) {
			// Every workspace alternative is opened, and a report window opens for each one whose
			// name equals the item text.
			String text = menutxt;
      RSimNetworkMode mode = this;
      ClientWorkspace wk = ClientApp.Workspace();
      Vector alts = wk.getManagerIDList(MODELNAME, RssAlt.class.getName());
      for (int i = 0; i < alts.size(); i++) {
        RssAlt alt = (RssAlt) wk.openManager(MODELNAME, (Identifier) alts.get(i));
        if (alt != null && alt.getName().equals(text)){
          AlternativeInputReportEditor reportFrame = new AlternativeInputReportEditor(mode.getFrame(),alt);
          reportFrame.setLocationRelativeTo(mode.getFrame());
          reportFrame.setVisible(true);
        }
      }
		}
		// Every handled action ends with a repaint, so handlers such as disconnectOutFlow can rely
		// on it.
		_frame.getMapPanel().paintMap();
		_frame.repaint();
	}

  /**
   * displayReservoirList - show reservoir list in ReportFrame
   *
   */
  public ElementListReport displayReservoirList() {
    // The report factory receives this module as its listener, so double clicks in the report come
    // back through reportDoubleClicked.
    return PriroVanReportsFactory.displayReservoirList(getNetwork(),this);
  }

  /**
   * displayReachList - show reach list in ReportFrame
   *
   */
  public ElementListReport displayReachList() {
    return PriroVanReportsFactory.displayReachList(getNetwork(),this);
  }

  /**
   * displayJunctionList - show junction list in ReportFrame
   *
   */
  public ElementListReport displayJunctionList() {
    return PriroVanReportsFactory.displayJunctionList(getNetwork(),this);
  }

	/**
	 * displayAlternativeEditor
	 *
	 * @return AlternativeEditor
	 */
	public AlternativeEditor displayAlternativeEditor() {
		return displayAlternativeEditor(null);
	}

	/**
	 * displayAlternativeEditor
	 *
	 * @param alt RssAlt
	 * @return AlternativeEditor
	 */
	public AlternativeEditor displayAlternativeEditor(RssAlt alt) {

		ClientWorkspace wk = ClientApp.Workspace();
		// An alternative must belong to a network, so the editor is refused while the workspace
		// has no network managers.
		if (wk.getManagerIDList(MODELNAME, NETWORK_CLASSNAME).size() <= 0) {
			JOptionPane.showMessageDialog(_frame, "Please create a Network before creating an Alternative",
					"No Networks", JOptionPane.WARNING_MESSAGE);
			return null;
		}

		try {
			_frame.setWaitCursor();
			// The editor is created once and placed a quarter of the frame's size down and right
			// of the frame's corner. Later calls refill and reshow the same window.
			if (alternativeEditor == null) {
				alternativeEditor = new AlternativeEditor(_frame, false);
				alternativeEditor.setLocationByPlatform(true);
				alternativeEditor.setLocation(_frame.getX() + _frame.getWidth() / 4,
						_frame.getY() + _frame.getHeight() / 4);
			}

			alternativeEditor.fillForm(ClientApp.Workspace());
			if (alt != null)
				alternativeEditor.setSelectedAlternative(alt.getName());
			else
				alternativeEditor.setSelectedAlternative(null);
			alternativeEditor.setVisible(true);

			// Setting always-on-top and then clearing it brings the reused window above other
			// windows without keeping it pinned there.
			alternativeEditor.setAlwaysOnTop(true);
			alternativeEditor.toFront();
			alternativeEditor.requestFocus();
			alternativeEditor.setAlwaysOnTop(false);
		} finally {
			_frame.setDefaultCursor();
		}
		return alternativeEditor;
	}


	public ElementListReport displayDiversionList() {
		return PriroVanReportsFactory.displayDiversionList(getNetwork(), this);
	}


  public void displayNodeTable() {
    System.out.println("Opening Node Table");
    if (network == null) {
      JOptionPane.showMessageDialog(_frame, "You must open a Network before opening the Node Table");
      return;
    }

    try {
      _frame.setWaitCursor();
      // The node report dialog is reused, and filled again from the current network on each call.
      if (nodeReportDlg == null)
        nodeReportDlg = new NodeReportDlg();

      nodeReportDlg.fillForm(network);
      nodeReportDlg.setLocationRelativeTo(_frame);
      nodeReportDlg.setVisible(true);
    } finally {
      _frame.setDefaultCursor();
    }
  }

  public void displayConnectivityTable() {
    System.out.println("Opening Connectivity Table");
    if (network == null) {
      JOptionPane.showMessageDialog(_frame, "You must open a Network before opening the Connectivity Table");
      return;
    }

    try {
      _frame.setWaitCursor();
      if (connectivityDlg == null)
        connectivityDlg = new ConnectivityDlg();

      connectivityDlg.fillForm(network);
      connectivityDlg.setLocationRelativeTo(_frame);
      connectivityDlg.setVisible(true);
    } finally {
      _frame.setDefaultCursor();
    }
  }

	/**
	 * displaySelectedElementsConnectivityTable - Display Connectivity Table for selected Network Elements
	 */
	public void displaySelectedElementsConnectivityTable()
	{
		// With no network glyph on the map, nothing happens at all, not even the missing network
		// message.
		MapGlyph mapGlyph = _frame.getMapPanel().findGlyphOfClass(getGlyphClassName());
		if (mapGlyph != null)
		{
			// The selected elements from the glyph, not the whole network, fill the connectivity
			// dialog. This dialog is shared with displayConnectivityTable.
			List selectedElements = Arrays.asList(mapGlyph.getSelections());
			System.out.println("Opening Connectivity Table");
			if (network == null)
			{
				JOptionPane.showMessageDialog(_frame, "You must open a Network before opening the Connectivity Table");
				return;
			}

			try
			{
				_frame.setWaitCursor();
				if (connectivityDlg == null)
					connectivityDlg = new ConnectivityDlg();

				connectivityDlg.fillForm(selectedElements);
				connectivityDlg.setLocationRelativeTo(_frame);
				connectivityDlg.setVisible(true);
			}
			finally
			{
				_frame.setDefaultCursor();
			}
		}
	}

	@Override
	public void reportDoubleClicked(int type, String name)
	{
		// The type codes from the report table are 0 for reservoir, 1 for reach, 2 for junction
		// and 3 for diversion. Any other code is ignored.
		switch (type)
		{
			case 0: // reservoir
				editReservoir(name);
				break;
			case 1: // reach
				editReach(name);
				break;
			case 2: // junction
				editJunction(name);
				break;
			case 3: // diversion
				editDiversion(name);
				break;
			default:
				break;
		}
	}

  /**
   * With editing off, there is nothing to save and validation passes. With editing on, a result of
   * 0 from the save check blocks the caller.
   */
  public boolean validateManagers(){
    if (!isNetworkLocked()) return true;

    int msgResult = checkAndSaveManagerChanges(MODELNAME, network, NETWORK_CLASSNAME, "Res Network",false);
    if(msgResult == 0) {
      return false;
    }


    return true;
  }

  @Override
  public PopupMenuHandler getPopupMenuHandler() {
    // The popup handler is created on first use and kept for this module.
    if (popupMenuHandler == null) {
      this.popupMenuHandler = new RSimPopupMenuHandler(this);
    }
    return popupMenuHandler;
  }

  @Override
  public boolean isNetworkLocked() {
    return allowEditingItem.isSelected();
  }

  @Override
  public void editConfiguration() {
    // The lock is made to match the new state of the checkbox. If the user ticks the box and the
    // lock fails, the box is unticked again, so the checkbox always shows the real lock state.
    boolean result = isNetworkLocked();
    if (!lockConfiguration(result))
      allowEditingItem.setSelected(!result);
  }

  @Override
  public void editReservoir() {
    // An editor opens for the reservoir selected on the map. With another selection it opens for
    // the network's first reservoir, and a warning appears when the network has none. No glyph
    // means nothing is done.
    MapGlyph mapGlyph = _frame.getMapPanel().findGlyphOfClass(getGlyphClassName());
    if (mapGlyph == null)
      return;
    NamedType selectedElement = mapGlyph.getSelectedObject();
    if (selectedElement instanceof ReservoirElement) {
      String reservoirName = selectedElement.getName();
      editReservoir(reservoirName);
      return;
    }

    RssSystem network = getNetwork();
    if (network == null) {
      RMAIO.postError(_frame,"Please open/create a network first");
      return;
    }

    String[] reservoirs = network.getReservoirNames();
    if (reservoirs != null && reservoirs.length > 0) {
      editReservoir(reservoirs[0]);
    } else {
      RMAIO.postWarning(_frame, "No Reservoirs in current Network to edit");
    }
  }
  @Override
  public void editReservoir(String element){
    // Whether the form can be edited follows the write lock, so the form opens read-only while
    // editing is off.
    editReservoir(getNetwork(),element, hasWriteLock());
  }
  public void editReservoir(RssSystem network,String element, boolean fg) {
    _frame.setWaitCursor();
    try {
      boolean showForm = false;
      // An existing frame is reused, and its unsaved edits are offered for saving before it is
      // filled again. A new frame is placed relative to the application frame.
      if (reservoirFrame != null) {
        if (reservoirFrame.isModified()) {
          String qmsg = "Items have changed! Would you like to Save?";
          int opt = RMAIO.postYesNoWarning(reservoirFrame, qmsg);
          if (opt == JOptionPane.YES_OPTION)
            reservoirFrame.saveForm();
        }
      } else {
        reservoirFrame = new ReservoirJFrame((JFrame) AppDaddy.getFrame(),false);
        reservoirFrame.setLocationRelativeTo((JFrame) AppDaddy.getFrame());
        showForm = true;
      }
			// If initDlg fails, the method returns and the finally block still restores the
			// cursor. The frame stays cached in the field.
			if (!reservoirFrame.initDlg(network)) return;

      reservoirFrame.setEditable(fg);
      if (element != null)
        reservoirFrame.selectReservoir(element);

      reservoirFrame.setVisible(true);
			// Only on first display, the frame's packed size becomes its minimum size, so it
			// cannot be shrunk below its layout.
			if(showForm) {

				Dimension preferredSize = reservoirFrame.getSize();
				reservoirFrame.setMinimumSize(preferredSize);
				reservoirFrame.setSize(preferredSize);
			}

			 bringToFront(reservoirFrame);
    } finally {
      _frame.setDefaultCursor();
      _frame.repaint();
    }
  }

  @Override
  public void editReach() {
    MapGlyph mapGlyph = _frame.getMapPanel().findGlyphOfClass(getGlyphClassName());
    if (mapGlyph == null)
      return;
    NamedType selectedElement = mapGlyph.getSelectedObject();
    if (selectedElement instanceof ReachElement) {
      editReach(selectedElement.getName());
      return;
    }

    RssSystem network = getNetwork();
    if (network == null) {
      RMAIO.postError(_frame,"Please open/create a network first");
      return;
    }

    String[] reaches = network.getReachNames();
    if (reaches != null && reaches.length > 0) {
      editReach(reaches[0]);
    } else {
      RMAIO.postWarning(_frame, "No Reaches in current Network to edit");
    }
  }
  @Override
  public void editReach(String eName) {
    editReach(getNetwork(), eName, hasWriteLock());
  }

  public void editReach(RssSystem network,String eName, boolean fg) {
    _frame.setWaitCursor();
    try {
      // A new reach dialog is made on every call and replaces the field. Unlike the other editors,
      // it is not reused.
      reachDlg = new ReachDlg((JFrame) AppDaddy.getFrame(), false);
      reachDlg.setSystem(network);
			if (!reachDlg.initDlg()) return;

			reachDlg.setEditable(fg);
      if (eName != null)
        reachDlg.selectReach(eName);
      reachDlg.setVisible(true);
			bringToFront(reachDlg);

			reachDlg.isCanceled();
    } finally {
      _frame.setDefaultCursor();
    }
  }

  @Override
  public void editDiversion() {
    MapGlyph mapGlyph = _frame.getMapPanel().findGlyphOfClass(getGlyphClassName());
    if (mapGlyph == null)
      return;
    NamedType selectedElement = mapGlyph.getSelectedObject();
    if (selectedElement != null && selectedElement instanceof DiversionElement) {
      editDiversion(selectedElement.getName());
      return;
    }

    RssSystem network = getNetwork();
    if (network == null) {
      RMAIO.postError(_frame,"Please open/create a network first");
      return;
    }

    String[] diversions = network.getDiversionNames();
    if (diversions != null && diversions.length > 0) {
      editDiversion(diversions[0]);
    } else {
      RMAIO.postWarning(_frame, "No Diversions in current Network to edit");
    }
  }
  @Override
  public void editDiversion(String eName){
    editDiversion(getNetwork(),eName, hasWriteLock());
  }
  public void editDiversion(RssSystem network,String element, boolean fg) {
    _frame.setWaitCursor();
    try {
      // The diversion dialog is reused. selectDiversion is called even when element is null.
      if (diversionDlg == null) {
        diversionDlg = new DiversionEditorDlg((JFrame) AppDaddy.getFrame(), false);
      }
      diversionDlg.setRssSystem(network);
			if (!diversionDlg.initDlg()) return;

			String selectedDiversion = element;
      diversionDlg.selectDiversion(selectedDiversion);
      diversionDlg.setEditable(fg);
      if (!diversionDlg.isVisible()) {
        diversionDlg.setVisible(true);
      }
			bringToFront(diversionDlg);
    } finally {
      _frame.setDefaultCursor();
    }
  }

  @Override
  public void editJunction() {
    MapGlyph mapGlyph = _frame.getMapPanel().findGlyphOfClass(getGlyphClassName());
    if (mapGlyph == null)
      return;
    NamedType selectedElement = mapGlyph.getSelectedObject();
    if (selectedElement != null && selectedElement instanceof JunctionElement) {
      editJunction(selectedElement.getName());
      return;
    }

    RssSystem network = getNetwork();
    if (network == null) {
      RMAIO.postError(_frame,"Please open/create a network first");
      return;
    }
    String[] junctions = network.getJunctionNames();
    if (junctions != null && junctions.length > 0) {
      editJunction(junctions[0]);
    } else {
      RMAIO.postWarning(_frame, "No Junctions in current Network to edit");
    }
  }
  @Override
  public void editJunction(String eName){
    editJunction(getNetwork(),eName, hasWriteLock());
  }
  public void editJunction(RssSystem network,String element, boolean fg) {
    _frame.setWaitCursor();
    try {
      // The junction dialog is reused. After being shown it is forced to 650 by 700 pixels and
      // centered on its parent each time.
      if (junctionDialog == null) {
        junctionDialog = new JunctionDialog((JFrame) AppDaddy.getFrame(),false);
      }
      junctionDialog.setRssSystem(network);
			if (!junctionDialog.initDlg()) return;

			junctionDialog.setEditable(fg);
      if (element!=null)
        junctionDialog.selectJunction(element);
      junctionDialog.setVisible(true);

      Dimension preferredSize = new Dimension(650,700);
      junctionDialog.setSize(preferredSize);
      junctionDialog.setPreferredSize(preferredSize);
      junctionDialog.setMinimumSize(preferredSize);
      junctionDialog.setLocationRelativeTo(junctionDialog.getParent());
			bringToFront(junctionDialog);
    } finally {
      _frame.setDefaultCursor();
    }
  }

  @Override
  public RssSystem getNetwork(){
    return network;
  }

  @Override
  public String getGlyphClassName() {
    return RssSystemGlyph.class.getName();
  }

  /**
   * Only the network glyph can be edited, and only while the write lock is held.
   */
  public boolean hasWriteLock(MapGlyph glyph) {
    if (glyph instanceof RssSystemGlyph)
      return hasWriteLock();
    return false;
  }

  @Override
  public boolean hasWriteLock() {
    return allowEditingItem.isSelected();
  }

	public void editVerticalDatum()
	{
		RssSystem rssSystem = getNetwork();
		// Reservoirs and junctions are collected into separate lists and joined with reservoirs
		// first. Other element types get no vertical datum settings.
		List reservoirDatumElements = new ArrayList<>();
		List junctionDatumElements = new ArrayList<>();
		// getNetwork is not checked for null. The Vertical Datum item is disabled by
		// updateManagerMaps whenever no network is open.
		for (Object object : rssSystem.getElementVector())
		{
			if (object instanceof ReservoirElement)
			{
				reservoirDatumElements.add(new ReservoirElementVerticalDatumSettingsProvider((ReservoirElement)object));
			}
			else if (object instanceof JunctionElement)
			{
				junctionDatumElements.add(new JunctionElementVerticalDatumSettingsProvider((JunctionElement)object));
			}
		}
		List all = new ArrayList<>();
		all.addAll(reservoirDatumElements);
		all.addAll(junctionDatumElements);
		EditVerticalDatumAction verticalDatumAction = new EditVerticalDatumAction(all);
		verticalDatumAction.showDialog();
	}

  public void editReservoirSysOps() {
    editReservoirSysOps(getNetwork());
  }
  public void editReservoirSysOps(RssSystem network) {
    _frame.setWaitCursor();
    try {
			if(network == null) {
				RMAIO.postWarning(_frame, "No Network selected");
				return;
			}
			// The system dialog is reused while it shows the same network object. For another
			// network its form is cleared and set up again.
			if (reservoirSystemDialog == null) {
        reservoirSystemDialog = new ReservoirSystemJDialog(_frame,"Reservoir System Editor - Network: " + network.getName(),false);
        reservoirSystemDialog.setSystem(network);
        if (!reservoirSystemDialog.initDlg()) return;

			}
			else if(reservoirSystemDialog.getSystem() != network) {
				reservoirSystemDialog.clearForm();
				reservoirSystemDialog.setSystem(network);
				reservoirSystemDialog.initDlg();
			}
			reservoirSystemDialog.setVisible(true);
    } finally {
      _frame.setDefaultCursor();
    }
	}

  /**
   * editStateVariables
   */
  public void editStateVariables() {
    RssSystem network = getNetwork();
    if (network == null) {
      System.out.println("editStateVariables:no network selected");
      RMAIO.postError(_frame, "Please open/create a network first");
      return;
    }

    _frame.setWaitCursor();
    try {
      // The dialog is reused and filled again on each call, with editing allowed only under the
      // write lock.
      if(stateVariableDialog == null) {
        stateVariableDialog = new StateVariableDialog(_frame,false);
      }

      stateVariableDialog.fillForm(network);
      stateVariableDialog.setEditable(hasWriteLock());
    }
    finally {
      _frame.setDefaultCursor();
    }
    // The window is shown after the cursor is restored.
    stateVariableDialog.setVisible(true);
		bringToFront(stateVariableDialog);
  }

	public void editGlobalVariables() {
		RssSystem network = getNetwork();
		if (network == null) {
			System.out.println("editGlobalVariables:no network selected");
			RMAIO.postError(_frame, "Please open/create a network first");
			return;
		}
		// The global variable editor is created once, then refilled and made editable to match the
		// write lock on each call.
		if (globalVariableEditor == null)
		{
			globalVariableEditor = new GlobalVariableEditor(_frame);
		}

		globalVariableEditor.fillForm(network);
		globalVariableEditor.setEditable(hasWriteLock());

		globalVariableEditor.setVisible(true);
		bringToFront(globalVariableEditor);
	}
	/**
	 * editWaterAccountSets - open the editor windows
	 *
	 */
	public void editWaterAccountSets() {
    // A new editor is made on every call, and the field only keeps the latest one. There is no
    // null check, so the menu item being disabled without a network is what protects this call.
    waterAccountSetEditor = new WaterAccountSetEditor(_frame, false, network);
    waterAccountSetEditor.fillForm(network.getWaterAccountSetList(),null);
    waterAccountSetEditor.setEditable(hasWriteLock());
    waterAccountSetEditor.setVisible(true);
    // The modified flag is cleared after the editor is filled and shown, so loading the sets does
    // not count as a user change.
    waterAccountSetEditor.setModified(false);
    bringToFront(waterAccountSetEditor);
	}

	/**
	 * updateStudy - get the open Study from the workspace
	 *
	 */
	protected void updateStudy(boolean checkCCP) {
		// The module's study is set to the study open in the workspace. If no study list exists,
		// the field keeps its previous value.
		ClientWorkspace wk = ClientApp.Workspace();
		if (wk == null)
			return;

		StudyDataList slist = (StudyDataList) wk.getDataListContainer().getDataList(Study.class.getName());
		if (slist != null) {
			study = (Study) slist.getOpenStudy();
		} else {
			System.out.println("openStudy: Failed to find StudyDataList");
		}

		if (study == null)
			return;
	}

	/**
	 * openStreamAlignment
	 *
	 * @param force boolean
	 * @return boolean
	 */
	protected boolean openStreamAlignment(boolean force) {
		ClientWorkspace wk = ClientApp.Workspace();
		if (wk == null)
			return false;
		// When the workspace has no stream alignment manager, a new one is made. Its data is read
		// from an existing stream.align file in the workspace folder if one exists, and the
		// manager is saved either way. Otherwise the first listed alignment is opened.
		Vector ids = wk.getManagerIDList(StreamAlignment.class.getName());
		if (ids.size() <= 0) {
			streamAlignment = (StreamAlignment)
					wk.newManager(StreamAlignment.class.getName());
			Identifier streamId = streamAlignment.getIdentifier();
			// The manager's path is set to "stream.align", the same file name as the workspace
			// file that the next lines try to read.
			streamId.setPath("stream.align");

			RmiFileManager fm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			Identifier alignId = new Identifier(ClientApp.Workspace().getWorkspacePath() + "/stream.align");
			try {
				// A null result means no file was opened. The manager then keeps the defaults from
				// newManager and is saved with them.
				Identifier openId = fm.openFile(ClientApp.app().getUser(), alignId);
				if (openId != null) {
					System.out.println("openStreamAlignment:found existing stream.align file.");
					streamAlignment.readFile(openId);
					streamId.setName(streamAlignment.getName());
					streamId.setDescription(streamAlignment.getDescription());
				}
			} catch (RemoteException ex) {
				System.out.println("openStreamAlignment: Exception opening stream.align file. RemoteException " + ex);
			}

			wk.saveManager(streamAlignment);
		} else {
			// Only the first alignment id is used. A null id leaves streamAlignment unchanged and
			// still returns true.
			Identifier id = (Identifier) ids.elementAt(0);
			if (id != null) {
				streamAlignment = (StreamAlignment) wk.openManager(id);
				if (streamAlignment == null) {
					JOptionPane.showMessageDialog(_frame, "Failed to Open Stream Alignment");
					return false;
				}
			}
		}
		return true;
	}

	public void refreshMode() {
		// Drops the references to hidden dialogs, so the next edit call builds a fresh one instead
		// of reusing a stale window.
		if (reservoirFrame != null && !reservoirFrame.isVisible())
			reservoirFrame = null;

		if (reachDlg != null && !reachDlg.isVisible())
			reachDlg = null;

		if (junctionDialog != null && !junctionDialog.isVisible())
			junctionDialog = null;

		if (diversionDlg != null && !diversionDlg.isVisible())
			diversionDlg = null;

		if (this.stateVariableDialog != null && !stateVariableDialog.isVisible())
			stateVariableDialog = null;

		if (reservoirSystemDialog != null && !reservoirSystemDialog.isVisible())
			reservoirSystemDialog = null;

    if (alternativeEditor != null && !alternativeEditor.isVisible()) {
      alternativeEditor = null;
    }


		if (nodeReportDlg != null && !nodeReportDlg.isVisible())
			nodeReportDlg = null;

		if (connectivityDlg != null && !connectivityDlg.isVisible())
			connectivityDlg = null;
	}

	/**
	 * Only changes to the current network are shown. The dirty argument is not read, and the name
	 * field reflects network.isModified at the time of the call.
	 */
	@Override
	public void modifiedStateChanged(Modifiable src, boolean dirty) {
		if (src == network) {
			if (network.isModified())
				networkField.setText(network.getName() + "*");
			else
				networkField.setText(network.getName());
		}
	}

	public void importProperties() {
		RssSystemGlyph glyph = (RssSystemGlyph)
				_frame.getMapPanel().findGlyphOfClass(RssSystemGlyph.class.getName());
		if (glyph == null)
			return;

		// The elements selected on the map go to the import dialog as the targets for the imported
		// properties.
		NamedType[] selections = glyph.getSelections();

		ImportNetworkDialog dlg = new ImportNetworkDialog(_frame, true);
		dlg.setNetwork(getNetwork());
		dlg.setSelectedElements(selections);
		dlg.setVisible(true);
		// The dialog is modal, so dispose runs only after the user closes it.
		dlg.dispose();
	}

  public void importNetwork() {
    ImportNetworkDialog2 dlg = new ImportNetworkDialog2(_frame, true);
    dlg.setVisible(true);
    dlg.dispose();
  }

	protected void bringToFront(Window frameOrDialog){
		WindowUtilities.toFront(frameOrDialog);
	}

	public void saveNetworkReport() {
		RssSystem rssNetwork = getNetwork();
		if (rssNetwork == null)
			return;

		RmiFileDialog fileDlg = new RmiFileDialog(_frame, true);
		fileDlg.setSaveTitle();
		fileDlg.setTitle("Save Network Report");
		// The default report file is the network name with ".rpt" added.
		fileDlg.setDefaultFilename(rssNetwork.getName() + ".rpt");
		fileDlg.setVisible(true);
		if (fileDlg.isCanceled())
			return;

		Identifier id = fileDlg.getIdentifier();
		if (id == null)
			return;

		// An identifier without a file is resolved by opening the existing file, or by creating it
		// when opening fails.
		if (id.getFile() == null) {
			Identifier curId = ClientApp.app().openFile(id, false);
			if (curId == null) {
				curId = ClientApp.app().createFile(id);
			}
			id = curId;
		}
		NetworkReport report = new NetworkReport(rssNetwork, id);
		// The report writes to the resolved identifier. Failure is shown in an error dialog and
		// nothing is retried.
		if (!report.writeReport())
			ClientApp.app().postError("Error saving network report", "Error");
	}


  /**
   * importAlternative - open the dialog to import an alternative.
   * The menu item is shown only when the "PriroVan.AllowAlternativeImport" property is set.
   */
  public void importAlternative() {
    // The import dialog is modal and handles the whole import itself.
    ImportAlternativeDialog importAltDialog = new ImportAlternativeDialog(ClientApp.frame(), true);
    importAltDialog.setVisible(true);
  }
}
