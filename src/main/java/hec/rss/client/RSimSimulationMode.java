/*
 * Client-side simulation mode for a reservoir-system model: it builds this mode's Edit, Reports,
 * Simulation, Alternative and View menu entries and routes them to element editors, report
 * windows, plots, water-quality editors and computes. Fixed items are bound by method name through
 * _listener, while items rebuilt per run carry the run name in their name or action command and
 * come back through actionPerformed. Most state derives from _activeSimRun, set by
 * setActiveSimRun, so getNetwork, getRssRun() and the water-quality getters return null until a
 * run is active. Run files are loaded on demand by getRssRun(String), which records names it
 * cannot open for checkRuns to report.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.appInterface.AppDaddy;
import hec.client.RunObserver;
import hec.client.TextFileEditorDialog;
import hec.clientapp.client.AbstractSimulationMode;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.client.HecClientFrame;
import hec.clientapp.client.PopupMenuHandler;
import hec.clientapp.client.RemoteFileChooser;
import hec.clientapp.client.RmiProgressImpl;
import hec.clientapp.client.SimTrialRunTreeNode;
import hec.clientapp.client.SimulationMode;
import hec.clientapp.client.SimulationRunDetailsPanel;
import hec.clientapp.client.SimulationRunTreeNode;
import hec.clientapp.client.SimulationTree;
import hec.clientapp.client.SimulationTreeCellRenderer;
import hec.clientapp.client.SimulationTreeNode;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationExtract;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.SimulationTrialRun;
import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.data.TimeWindow;
import hec.event.ActiveRunChangeListener;
import hec.event.ModifiableListener;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dTimeSeriesLine;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.map.MapGlyph;
import hec.map.MapMouseAdapter;
import hec.model.AltItem;
import hec.model.RunInfo;
import hec.model.RunTimeWindow;
import hec.model.StreamElement;
import hec.properties.HECProperties;
import hec.rss.RssRmiWorkspace;
import hec.rss.client.globalvariable.GlobalVariableEditor;
import hec.rss.client.reports.AlternativeInputReportEditor;
import hec.rss.client.reports.UserReportEditor;
import hec.rss.client.reports.UserReportViewerFrame;
import hec.rss.client.reports.YieldAnalysisReportDialog;
import hec.rss.map.PriroVanPointerMouseAdapter;
import hec.rss.model.ComputeStatus;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.OpSet;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.ReservoirStorageVsYieldAnalysis;
import hec.rss.model.RssAlt;
import hec.rss.model.RssNode;
import hec.rss.model.RssRun;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSimulationRun;
import hec.rss.model.RssSystem;
import hec.rss.model.SimulationExtractModel;
import hec.rss.model.StorageZoneRef;
import hec.rss.model.WaterAccountSet;
import hec.rss.model.YieldAnalysisType;
import hec.rss.server.DiversionEditorDlg;
import hec.rss.server.JunctionDialog;
import hec.rss.server.ReachDlg;
import hec.rss.server.RssAdvancedOptions;
import hec.rss.wq.client.WaterQualityEditors;
import hec.rss.wq.client.WqClientMode;
import hec.rss.wq.client.WqTsTable;
import hec.rss.wq.client.boundarycondition.BoundaryConditionEditorDialog;
import hec.rss.wq.client.constituentSet.ConstituentSetEditor;
import hec.rss.wq.client.dispersionCoeff.client.DispersionCoefEditor;
import hec.rss.wq.client.geometry.GeometryEditor;
import hec.rss.wq.client.geometry.ReachCellsMapObject;
import hec.rss.wq.client.geometry.ReachWaterQualitySegmentPopupMenuHandler;
import hec.rss.wq.client.initialcondition.InitialConditionsEditor;
import hec.rss.wq.client.massinjection.MassInjectionEditor;
import hec.rss.wq.client.metstation.MetStationSetDialog;
import hec.rss.wq.client.observeddataset.ObservedStationNamedType;
import hec.rss.wq.client.observeddataset.ObservedStationSetDialog;
import hec.rss.wq.client.observeddataset.ObservedStationSimulationPopupMenuHandler;
import hec.rss.wq.client.wqParameters.ParameterSetEditor;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.CrossSectionManager;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.model.ReachWaterQualitySegment;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.model.massinjection.MassInjectionManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeries;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeriesGlyph;
import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.lang.Modifiable;
import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.ClosableDialog;
import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTextArea;
import rma.swing.RmaJTextField;
import rma.swing.event.ReflectMultiListener;
import rma.swing.tree.CheckBoxNode;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Acts as its own ActionListener for the menu items rebuilt per run and for log items. As a
 * ModifiableListener it watches both the active alternative and the network shown in the toolbar,
 * so changes to either refresh the run details panel, and changes to the network also update the
 * name field.
 */
public class RSimSimulationMode extends AbstractSimulationMode implements RunObserver, SimulationMode,
		ActiveRunChangeListener, ModifiableListener, RSimBaseMode, RssReportsTableListener, WqClientMode, ActionListener {
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();
	public final static String MODE_NAME = "Simulation";
	private static final String SIMULATION_TYPE = "Simulation";
	/**
	 * Fully qualified name of RssSimRun, handed out by getSimulationRunClass.
	 */
	private static final String SIMULATION_RUN_CLASS = RssSimRun.class.getName();
	WaterAccountPlotDialog _waterAccountPlotDialog;
	WaterAccountMultipleReservoirsPlotDialog _waterAccountMultipleReservoirsPlotDialog;
	JMenu _roMenu;
	JMenu _computeLogsMenu;
	JMenuItem _editDiversionsMenuItem;
	JMenuItem _editReservoirsMenuItem;
	JMenuItem _editReachesMenuItem;
	JMenuItem _releaseDecisionMenuItem;
	JMenuItem _editJunctionsMenuItem;
	JMenuItem _editVerticalDatumMenuItem;
	JMenuItem _editResSysOpMenuItem;
	JMenuItem _editStateVariablesMenuItem;
	JMenuItem _editWaterAccountSetsMenuItem;
	ElementListReport _reservoirListReport;
	ElementListReport _reachListReport;
	ElementListReport _junctionListReport;
	ElementListReport _diversionListReport;
	ConnectivityDlg _connectivityDlg;
	/**
	 * m_alternativeEditor backs displayAlternativeEditor and m_singleAlternativeEditor backs
	 * displaySingleAlternativeEditor; each is built on first use, refilled from the simulation on
	 * every call and closed by closeAlternativeEditor.
	 */
	AlternativeEditor m_alternativeEditor = null;
	AlternativeEditor m_singleAlternativeEditor = null;
	protected JCheckBoxMenuItem _editConfigMenuItem;
	private WaterAccountSetEditor _waterAccountSetEditor;

	/** ********************* Monitoring Variables ******************************** */
	RssSimulationRun _activeSimRun;
	RssSummaryJFrame _repRssSumm = null;
	RssSummaryJFrame _repJctSumm = null;
	RssSummaryJFrame _repStageSumm = null;
	RssSummaryJFrame _powerReport;
	RssSummaryJFrame _gatesReport;
	RssSpecifyOverridesDialog _specRelDlg;
	/**
	 * Names of runs whose files getRssRun(String) could not open. getRssRuns and getActiveRssRuns
	 * reset it before each batch so checkRuns warns about that batch only; it is null until the
	 * first failure or batch.
	 */
	private List<String> _failedRunNames;
	private RSimPopupMenuHandler _popupMenuHandler;

	/**
	 * Network currently shown in the toolbar field and listened to for modification;
	 * updateManagerMaps keeps it in step with getNetwork so the listener can be moved off the
	 * previous network.
	 */
	RssSystem _network;

	/** ********************* Modification Variables ******************************** */
	ReachDlg _reachDlg;
	JunctionDialog fillForm;

	ReservoirJFrame _resDlg;
	DiversionEditorDlg _divDlg;
	JunctionDialog _juncDlg;
	StateVariableDialog _stateVariableDialog;

	/**
	 * Both options panels are built lazily by getModuleOptionsPanels and the same instances are
	 * returned on later calls, so any state they hold survives reopening the options.
	 */
	private PriroVanComputeOptionsPanel _computeOptionsPanel;
	private PriroVanAdvancedOptionsPanel _advancedOptionsPanel;

	/* ********************* GUI Variables ******************************** */
	HecClientFrame _parent;
	RmiFileCallBackImpl _networkCallBack;
	ReservoirSystemJDialog _resSysOpsDlg;

	private JMenu _userReportsMenu;
	private JMenuItem _editUserReportsMenuItem;
	/**
	 * Built on first use by menuEditUserReports; resetWorkspace clears it, and refreshMode clears
	 * it when hidden, so a new workspace gets a new editor.
	 */
	private UserReportEditor _userReportEditor;
	JMenuItem _saveResultsMenu;
	JMenuItem _runDssCompareMenu;

	private JMenuItem _editRunPropMenuItem;
	private RssSimEditDialog _runEditDialog;
	private SimulationListReport _simulationsReport;
	private JMenuItem _replaceFromBaseMenuItem;
	private JLabel _networkLabel;
	private RmaJTextField _networkTxt;
	private JMenuItem _extractMenu;
	private JMenu _altInputReportMenu;
	private JMenu _yieldAnalysisMenu;
	private JMenu _waterAccountPlotMenu;
	private JMenu _waterAccountMultipleReservoirsPlotMenu;
	private JMenu _floatingWaterAccountPlotMenu;
	FloatingWaterAccountDialog _floatingWaterAccountDialog;
	private JMenuItem _debugV4ReportMenu;
	private JCheckBoxMenuItem _setPlotsToRefreshMenu;
	private JMenu _wqEditorsMenu;
	private JMenu _wqDebugReportsMenu;
	/**
	 * Lives for the whole mode: setSimulation passes it each workspace, and resetEditors is called
	 * on it before computes, extracts and replace-from-base, after simulation edits, on workspace
	 * resets and when the mode closes.
	 */
	private WaterQualityEditors _wqEditorLauncher;
	/**
	 * Reopened by resetWorkspace through openMassInjectionManager and left null when the workspace
	 * lists no mass injection manager; addManagerMaps draws it only when water quality is
	 * computed.
	 */
	private MassInjectionManager _massInjectionMgr;
	private JMenuItem _editGlobalVariablesMenuItem;
	private GlobalVariableEditor _globalVariableDialog;

	public RSimSimulationMode(HecClientFrame frame) {
		super(frame);
		_parent = frame;
		// Menu items are bound through this listener by method-name strings, so renaming any bound
		// method means updating its string too.
		_listener = new ReflectMultiListener();
		_editConfigMenuItem = new JCheckBoxMenuItem();
		setMenuName(MODE_NAME);
		createFrameToolBar();

		_wqEditorLauncher = new WaterQualityEditors();

		// Observed-station and water-quality reach-segment map objects get dedicated popup
		// handlers keyed by their class.
		addPopupMenuHandler(ObservedStationNamedType.class, new ObservedStationSimulationPopupMenuHandler(this));
		addPopupMenuHandler(ReachWaterQualitySegment.class, new ReachWaterQualitySegmentPopupMenuHandler(this));
		// Listening on the Reports menu itself means the per-run submenus, the log list and the
		// overrides list reflect the runs and files present when the menu opens, at the cost of
		// reopening run files each time.
		_reportsMenu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// refresh the run dependent report menus while the reports menu is shown
				updateMenus();
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});

	}

	@Override
	public DefaultJPanel[] getModuleOptionsPanels() {
		// Worked example: if the base class returns 3 panels and a workspace is open, panelCount
		// is 5, with the inherited panels at 0 to 2, advanced options at 3 and compute options at
		// 4. With no workspace it is 4 and the compute options are left out. A null array from the
		// base class counts as 0 panels.
		boolean hasWorkspace = ClientApp.Workspace() != null;
		DefaultJPanel[] optionsPanels = super.getModuleOptionsPanels();
		int optCount = optionsPanels != null ? optionsPanels.length : 0;

		// one slot for the advanced options, plus one for the compute options when a workspace is open
		int panelCount = optCount + 1;
		if (hasWorkspace) {
			panelCount++;
		}

		DefaultJPanel[] panels = new DefaultJPanel[panelCount];
		for (int i = 0; i < optCount; i++) {
			panels[i] = optionsPanels[i];
		}

		if (_advancedOptionsPanel == null) {
			_advancedOptionsPanel = new PriroVanAdvancedOptionsPanel();
		}

		panels[optCount] = _advancedOptionsPanel;
		if (hasWorkspace) {
			if (_computeOptionsPanel == null) {
				_computeOptionsPanel = new PriroVanComputeOptionsPanel();
			}

			// panels.length - 1 equals optCount + 1 here, the slot right after the advanced
			// options.
			panels[panels.length - 1] = _computeOptionsPanel;
		}

		return panels;
	}

	public void nodeSelected(CheckBoxNode node) {
		updateMenus();
	}

	public void createFrameToolBar() {
		// The toolbar gets a label and a read-only field; updateManagerMaps and
		// modifiedStateChanged later write the network name into the field, with a trailing
		// asterisk while the network is modified.
		_networkLabel = new JLabel();
		_networkLabel.setText("Network:");
		_networkLabel.setToolTipText("Active Reservoir Network Name");
		addToolBarComponent(_networkLabel);

		_networkTxt = new RmaJTextField();
		_networkTxt.setEditable(false);
		// Width is pinned to 125 pixels for both minimum and preferred size while height keeps the
		// field's own preference, so long network names do not widen the toolbar.
		Dimension d = _networkTxt.getPreferredSize();
		d.width = 125;
		_networkTxt.setMinimumSize(d);
		_networkTxt.setPreferredSize(d);
		_networkTxt.setToolTipText("Active Reservoir Network Name");
		addToolBarComponent(_networkTxt);
	}

	/**
	 * Boolean.getBoolean reads a JVM system property and yields false when it is absent, so the
	 * pan tool is enabled only when the property is set to true.
	 */
	protected boolean hasPanMouseAdapter() {
		return Boolean.getBoolean("Map.HasPanMouseTool");
	}

	protected Class<? extends MapMouseAdapter> getPointerMouseToolClass() {
		return PriroVanPointerMouseAdapter.class;
	}

	@Override
	protected void createModeMenu() {
		super.createModeMenu();
		// Both Simulation-menu items are inserted at index 4: Replace from Base goes in first, and
		// Simulation List is then inserted at the same index, ending up just above it.
		_replaceFromBaseMenuItem = new JMenuItem("Replace from Base...", KeyEvent.VK_B);
		_replaceFromBaseMenuItem.addActionListener(_listener.add(this, _replaceFromBaseMenuItem, "replaceFromBaseAction"));
		_simMenu.insert(_replaceFromBaseMenuItem, 4);

		JMenuItem jmenuItem = new JMenuItem("Simulation List...", KeyEvent.VK_S);
		jmenuItem.addActionListener(_listener.add(this, jmenuItem, "displaySimulationsReport"));
		_simMenu.insert(jmenuItem, 4);

		// =========== Edit Menu============
		_editReservoirsMenuItem = new JMenuItem("Reservoirs...", KeyEvent.VK_R);
		// The reservoir, reach, junction, diversion and system items, and the later variable,
		// water account and run items, are all enabled or disabled by updateComputeButton
		// according to whether a run is active.
		_editReservoirsMenuItem.setName("Edit_Reservoirs");
		_editReservoirsMenuItem.addActionListener(_listener.add(this, _editReservoirsMenuItem, "editReservoir"));
		addEditMenuItem(_editReservoirsMenuItem);

		_editReachesMenuItem = new JMenuItem("Reaches...", 'e');
		_editReachesMenuItem.setName("Edit_Reaches");
		_editReachesMenuItem.addActionListener(_listener.add(this, _editReachesMenuItem, "editReach"));
		addEditMenuItem(_editReachesMenuItem);

		_editJunctionsMenuItem = new JMenuItem("Junctions...", KeyEvent.VK_J);
		_editJunctionsMenuItem.setName("Edit_Junctions");
		_editJunctionsMenuItem.addActionListener(_listener.add(this, _editJunctionsMenuItem, "editJunction"));
		addEditMenuItem(_editJunctionsMenuItem);

		_editDiversionsMenuItem = new JMenuItem("Diversions...", KeyEvent.VK_D);
		_editDiversionsMenuItem.setName("Edit_Diversions");
		_editDiversionsMenuItem.addActionListener(_listener.add(this, _editDiversionsMenuItem, "editDiversion"));
		addEditMenuItem(_editDiversionsMenuItem);

		_editVerticalDatumMenuItem = new JMenuItem("Vertical Datum...", KeyEvent.VK_V);
		_editVerticalDatumMenuItem.setName("Edit_Vertical_Datum");
		_editVerticalDatumMenuItem.addActionListener(_listener.add(this, _editVerticalDatumMenuItem, "editVerticalDatum"));

		// The vertical datum item is always created because updateComputeButton enables it. It is
		// only added to the menu when the system property PriroVan.UsesVerticalDatum is true.
		if (Boolean.getBoolean("PriroVan.UsesVerticalDatum"))
			addEditMenuItem(_editVerticalDatumMenuItem);

		_editResSysOpMenuItem = new JMenuItem("Reservoir Systems...", KeyEvent.VK_S);
		_editResSysOpMenuItem.setName("Edit_Systems");
		_editResSysOpMenuItem.addActionListener(_listener.add(this, _editResSysOpMenuItem, "editReservoirSysOps"));
		addEditMenuItem(_editResSysOpMenuItem);
		addEditMenuSeparator();
		// Add Water Quality Menus first
		_wqEditorsMenu = new JMenu("Water Quality");
		// Starts hidden; updateWQMenus shows and enables it only while the active alternative has
		// water-quality options that say water quality should run.
		_wqEditorsMenu.setMnemonic('W');
		_wqEditorsMenu.setVisible(false);
		addEditMenuItem(_wqEditorsMenu);
		// populate Water Quality Editor menu items
		createWaterQualityMenus();

		// Add Rss menus back
		_editStateVariablesMenuItem = new JMenuItem("State Variables...", KeyEvent.VK_V);
		_editStateVariablesMenuItem.addActionListener(_listener.add(this, _editStateVariablesMenuItem, "editStateVariables"));
		addEditMenuItem(_editStateVariablesMenuItem);

		// water account stuff
		_editGlobalVariablesMenuItem = new JMenuItem("Global Variables...", KeyEvent.VK_G);
		_editGlobalVariablesMenuItem.addActionListener(_listener.add(this, _editGlobalVariablesMenuItem, "editGlobalVariables"));
		addEditMenuItem(_editGlobalVariablesMenuItem);

		_editWaterAccountSetsMenuItem = new JMenuItem("Water Account Sets...", KeyEvent.VK_V);
		_editWaterAccountSetsMenuItem.addActionListener(_listener.add(this, _editWaterAccountSetsMenuItem, "editWaterAccountSets"));
		addEditMenuItem(_editWaterAccountSetsMenuItem);

		addEditMenuSeparator();
		// Disabled until updateComputeButton sees an active run; editRunProperties also disables
		// it when invoked without one.
		_editRunPropMenuItem = new JMenuItem("Run...", KeyEvent.VK_R);
		_editRunPropMenuItem.setEnabled(false);
		_editRunPropMenuItem.addActionListener(_listener.add(this, _editRunPropMenuItem, "editRunProperties"));
		addEditMenuItem(_editRunPropMenuItem);

		// =================== Reports Menu ===================
		addEditMenuSeparator();
		// The five summary reports share one pattern: the current simulation plus every rss run
		// name from getRssRunNames(true) go to the report factory, which builds the window.
		JMenuItem jmenuItem2 = new JMenuItem("Reservoir Summary", KeyEvent.VK_R);
		jmenuItem2.addActionListener(_listener.add(this, jmenuItem2, "displayReservoirSummaryReport"));
		_reportsMenu.add(jmenuItem2);

		jmenuItem2 = new JMenuItem("Flow Summary", KeyEvent.VK_F);
		jmenuItem2.addActionListener(_listener.add(this, jmenuItem2, "displayFlowSummaryReport"));
		_reportsMenu.add(jmenuItem2);

		jmenuItem2 = new JMenuItem("Power Summary", KeyEvent.VK_F);
		jmenuItem2.addActionListener(_listener.add(this, jmenuItem2, "displayPowerSummaryReport"));
		_reportsMenu.add(jmenuItem2);

		jmenuItem2 = new JMenuItem("Gates Summary", KeyEvent.VK_F);
		jmenuItem2.addActionListener(_listener.add(this, jmenuItem2, "displayGatesSummaryReport"));
		_reportsMenu.add(jmenuItem2);

		jmenuItem2 = new JMenuItem("Stage Summary", KeyEvent.VK_S);
		jmenuItem2.addActionListener(_listener.add(this, jmenuItem2, "displayStageSummaryReport"));
		_reportsMenu.add(jmenuItem2);

		_reportsMenu.addSeparator();
		// Disabled without an active run; the report it opens uses only the first rss model of the
		// active run.
		_releaseDecisionMenuItem = new JMenuItem("Release Decision", KeyEvent.VK_D);
		_releaseDecisionMenuItem.addActionListener(_listener.add(this, _releaseDecisionMenuItem, "menuResReleaseDecisionReport"));
		_reportsMenu.add(_releaseDecisionMenuItem);

		_reportsMenu.addSeparator();
		// The user reports submenu starts with the Edit item and a separator; buildUserReportMenu
		// adds the report entries, whose userReport action command is what actionPerformed and
		// displayUserReportByName look for.
		_userReportsMenu = new JMenu("User Reports");
		_userReportsMenu.setMnemonic(KeyEvent.VK_U);
		_reportsMenu.add(_userReportsMenu);

		_reportsMenu.addSeparator();
		_editUserReportsMenuItem = new JMenuItem("Edit...");
		_editUserReportsMenuItem.addActionListener(_listener.add(this, _editUserReportsMenuItem, "menuEditUserReports"));
		_userReportsMenu.add(_editUserReportsMenuItem);
		_userReportsMenu.addSeparator();

		// Filled by getMenuLogFiles with one item per log file under the simulation's rss folder,
		// then narrowed by syncMenusWithTree to the runs selected in the tree, each time the
		// Reports menu opens.
		_computeLogsMenu = new JMenu("Compute");
		_computeLogsMenu.setMnemonic('C');
		_reportsMenu.add(_computeLogsMenu);

		// The element list reports get this mode as callback, so a double click in a list comes
		// back through reportDoubleClicked and opens the matching editor.
		JMenu networkMenu = new JMenu("Network");
		networkMenu.setMnemonic('N');

		jmenuItem2 = new JMenuItem("Reservoir List", KeyEvent.VK_R);
		jmenuItem2.setName("Rep_Reservoir");
		jmenuItem2.addActionListener(_listener.add(this, jmenuItem2, "displayReservoirList"));
		networkMenu.add(jmenuItem2);

		jmenuItem2 = new JMenuItem("Reach List", KeyEvent.VK_E);
		jmenuItem2.setName("Rep_Reach");
		jmenuItem2.addActionListener(_listener.add(this, jmenuItem2, "displayReachList"));
		networkMenu.add(jmenuItem2);

		jmenuItem2 = new JMenuItem("Junction List", KeyEvent.VK_J);
		jmenuItem2.setName("Rep_Junction");
		jmenuItem2.addActionListener(_listener.add(this, jmenuItem2, "displayJunctionList"));
		networkMenu.add(jmenuItem2);

		jmenuItem2 = new JMenuItem("Diversion List", KeyEvent.VK_D);
		jmenuItem2.setName("Rep_Diversion");
		jmenuItem2.addActionListener(_listener.add(this, jmenuItem2, "displayDiversionList"));
		networkMenu.add(jmenuItem2);

		networkMenu.addSeparator();

		JMenu advancedMenu = new JMenu("Advanced");
		advancedMenu.setMnemonic('A');
		networkMenu.add(advancedMenu);

		jmenuItem2 = new JMenuItem("Network Connectivity", KeyEvent.VK_N);
		jmenuItem2.setName("Rep_Network");
		jmenuItem2.addActionListener(_listener.add(this, jmenuItem2, "displayConnectivityTable"));
		advancedMenu.add(jmenuItem2);

		_reportsMenu.addSeparator();
		_reportsMenu.add(networkMenu);

		// Refresh All Plots reloads the data of every visible time-series plot through
		// refreshPlots.
		jmenuItem2 = new JMenuItem("Refresh All Plots", KeyEvent.VK_P);
		jmenuItem2.setName("plotRefresh");
		jmenuItem2.addActionListener(_listener.add(this, jmenuItem2, "refreshPlots"));
		_reportsMenu.add(jmenuItem2);

		_reportsMenu.addSeparator();
		// Alternative Input, Storage Yield Analysis, Water Account Plot and Floating Water Account
		// Plot start empty; updateMenus fills them with one entry or submenu per run.
		_altInputReportMenu = new JMenu("Alternative Input");
		_altInputReportMenu.setMnemonic('t');
		_reportsMenu.add(_altInputReportMenu);

		_reportsMenu.addSeparator();
		_yieldAnalysisMenu = new JMenu("Storage Yield Analysis");
		_yieldAnalysisMenu.setMnemonic('y');
		_reportsMenu.add(_yieldAnalysisMenu);

		_waterAccountPlotMenu = new JMenu("Water Account Plot");
		_reportsMenu.add(_waterAccountPlotMenu);
		_floatingWaterAccountPlotMenu = new JMenu("Floating Water Account Plot");
		_reportsMenu.add(_floatingWaterAccountPlotMenu);

		_reportsMenu.addSeparator();
		// This item bypasses _listener and calls the report factory directly with the main frame.
		_debugV4ReportMenu = new JMenuItem("Debug Report for recent v4 Compute", KeyEvent.VK_B);
		_debugV4ReportMenu.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				PriroVanReportsFactory.displayDebugReportForRecentV4Compute(getFrame());
			}
		});
		_reportsMenu.add(_debugV4ReportMenu);

		// Hidden like the Edit menu's Water Quality submenu; updateWQMenus toggles both together
		// and updateWQReportMenu fills this one with one log item per run.
		_wqDebugReportsMenu = new JMenu("Water Quality");
		_wqDebugReportsMenu.setVisible(false);
		_reportsMenu.add(_wqDebugReportsMenu);

		addMenu(_reportsMenu);

		// =================== Simulation Menu ===================
		_simMenu.addSeparator();
		// Refilled by makeReleaseOverrideMenu with one item per run and disabled by
		// updateComputeButton when no run is active.
		_roMenu = new JMenu("Overrides");
		_roMenu.setMnemonic(KeyEvent.VK_O);
		_simMenu.add(_roMenu);

		// Calls runSimulationExtract; updateComputeButton enables it only while a run is active.
		_extractMenu = new JMenuItem("Rerun Extract");
		_extractMenu.addActionListener(_listener.add(this, _extractMenu, "runSimulationExtract"));
		_extractMenu.setMnemonic(KeyEvent.VK_R);
		_simMenu.add(_extractMenu);

		// ================== Alternative Tests ==========
		_saveResultsMenu = new JMenuItem("Save Reference Results");
		// The two testing items start disabled and hidden; checkTestingComponentsState decides
		// their visibility now and again each time the Alternative menu opens, so a changed
		// property is picked up on the next opening.
		_saveResultsMenu.setToolTipText("Saves the Active Run's output to the reference results directory");
		_alternativeMenu.add(_saveResultsMenu);
		_saveResultsMenu.setEnabled(false);
		_saveResultsMenu.addActionListener(_listener.add(this, _saveResultsMenu, "saveAlternativeResults"));

		_runDssCompareMenu = new JMenuItem("DSS Results Comparison");
		_alternativeMenu.add(_runDssCompareMenu);
		_runDssCompareMenu.setEnabled(false);
		_runDssCompareMenu.addActionListener(_listener.add(this, _runDssCompareMenu, "runDssComparison"));
		checkTestingComponentsState();
		_alternativeMenu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				checkTestingComponentsState();
			}

			@Override
			public void menuDeselected(MenuEvent e) {

			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});

		// The checkbox state is pushed to the plots open at the moment it is toggled; plots opened
		// afterwards keep their own refresh setting.
		_setPlotsToRefreshMenu = new JCheckBoxMenuItem("Set All Plots to Refresh");
		addViewMenuItem(_setPlotsToRefreshMenu);
		_setPlotsToRefreshMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setPlotsToRefreshAction();
			}
		});
	}

	/**
	 * Each water-quality item takes its label from a WqI18n key and calls the display method of
	 * the same role by name; separators group geometry, constituents and parameters, met and
	 * observed data, conditions and injections, dispersion, and the inputs table.
	 */
	private void createWaterQualityMenus() {
		JMenuItem menuItem;
		menuItem = WqI18n.create("WqModule.MenuItem.Geometry").createMenuItem();
		menuItem.addActionListener(_listener.add(this, menuItem, "displayGeometryEditor"));
		_wqEditorsMenu.add(menuItem);
		_wqEditorsMenu.addSeparator();
		menuItem = WqI18n.create("WqModule.Menu.Constituents").createMenuItem();
		menuItem.addActionListener(_listener.add(this, menuItem, "displayWqConstituentsEditor"));
		_wqEditorsMenu.add(menuItem);
		menuItem = WqI18n.create("WqModule.Menu.WqParameters").createMenuItem();
		menuItem.addActionListener(_listener.add(this, menuItem, "displayWqParameterEditor"));
		_wqEditorsMenu.add(menuItem);
		_wqEditorsMenu.addSeparator();
		menuItem = WqI18n.create("WqModule.Menu.MetData").createMenuItem();
		menuItem.addActionListener(_listener.add(this, menuItem, "displayMetDataSetEditor"));
		_wqEditorsMenu.add(menuItem);
		menuItem = WqI18n.create("WqModule.Menu.ObjData").createMenuItem();
		menuItem.addActionListener(_listener.add(this, menuItem, "displayObservedDataSetEditor"));
		_wqEditorsMenu.add(menuItem);
		_wqEditorsMenu.addSeparator();
		menuItem = WqI18n.create("WqModule.Menu.BC").createMenuItem();
		menuItem.addActionListener(_listener.add(this, menuItem, "displayBoundaryConditionEditor"));
		_wqEditorsMenu.add(menuItem);
		menuItem = WqI18n.create("WqModule.Menu.IC").createMenuItem();
		menuItem.addActionListener(_listener.add(this, menuItem, "displayInitialConditionsEditor"));
		_wqEditorsMenu.add(menuItem);
		menuItem = WqI18n.create("WqModule.Menu.MassInjections").createMenuItem();
		menuItem.addActionListener(_listener.add(this, menuItem, "displayMassInjectionEditor"));
		_wqEditorsMenu.add(menuItem);
		_wqEditorsMenu.addSeparator();
		menuItem = WqI18n.create("WqModule.Menu.DispParameters").createMenuItem();
		menuItem.addActionListener(_listener.add(this, menuItem, "displayDispersionCoeffEditor"));
		_wqEditorsMenu.add(menuItem);
		_wqEditorsMenu.addSeparator();
		menuItem = WqI18n.create("WqModel.MenuItem.WqTsTable").createMenuItem();
		menuItem.addActionListener(_listener.add(this, menuItem, "displayWqInputsDialog"));
		_wqEditorsMenu.add(menuItem);

	}

	/**
	 * Only PlotDialog instances among the visible G2d dialogs are changed; other plot dialog types
	 * are left alone.
	 */
	protected void setPlotsToRefreshAction() {
		Vector<G2dDialog> openPlots = G2dDialog.getVisibleDialogs();
		boolean value = _setPlotsToRefreshMenu.isSelected();
		for (int i = 0; i < openPlots.size(); i++) {
			if (openPlots.get(i) instanceof PlotDialog) {
				PlotDialog npc = (PlotDialog) openPlots.get(i);
				npc.setRefresh(value);
			}
		}
	}

	public void editRunProperties() {
		// Without an active run the item is disabled and a warning posted, so a stale enabled
		// state corrects itself on first use.
		if (_activeSimRun == null) {
			_editRunPropMenuItem.setEnabled(false);
			ClientApp.app().postWarning("Please set a Run active before attempting to edit it", "No Active Run");
			return;
		}

		RssAlt rssAlt = _activeSimRun.getRssAlt();
		RssRun rssRun = getRssRun();
		// A new non-modal dialog is built each time, filled with the active alternative and the
		// run from getRssRun(); editability comes from checkModePermission(3).
		_runEditDialog = new RssSimEditDialog(_frame, false);
		_runEditDialog.fillForm(rssAlt, rssRun);
		_runEditDialog.setEditable(checkModePermission(3));
		_runEditDialog.setVisible(true);
	}

	private void checkTestingComponentsState() {
		HECProperties props = ClientApp.app().getProperties();
		// Both conditions are needed: the computeTesting system property and the
		// computeTestingEnabled application property. A missing application property parses as
		// false, and without the system property the items are hidden whatever the property says.
		if (Boolean.getBoolean("computeTesting") && props != null) {
			String enabled = props.getProp("computeTestingEnabled");
			boolean isEnabled = Boolean.parseBoolean(enabled);
			_saveResultsMenu.setVisible(isEnabled);
			_runDssCompareMenu.setVisible(isEnabled);
		} else {// ensure they are never seen outside of testing
			_saveResultsMenu.setVisible(false);
			_runDssCompareMenu.setVisible(false);

		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Items rebuilt per run carry their data two ways: overrides items use the fixed name
		// ReleaseOverrides with the run name as action command, while every other dynamic item has
		// a fixed action command and holds the run name or file path as its name.
		Object obj = e.getSource();
		if (obj instanceof JMenuItem) {
			JMenuItem source = (JMenuItem) obj;

			String source_ReleaseOverrides = "ReleaseOverrides";

			String name = source.getName();

			if (source_ReleaseOverrides.equals(name)) {
				releaseOverride(source.getActionCommand());
				return;
			}

			// Log items store the file path as their name. This branch and the overrides branch
			// return early and skip super.actionPerformed; the report branches below fall through
			// to it.
			if ("viewLog".equals(source.getActionCommand())) {
				viewLog(source.getName());
				return;
			}

			if ("userReport".equals(source.getActionCommand())) {
				displayUserReport(source.getName());
			} else if ("altInputReportAction".equals(source.getActionCommand())) {
				altInputReportAction(source.getName());
			} else if ("wqDebugReportAction".equals(source.getActionCommand())) {
				wqDebugReportAction(source.getName());
			} else if ("yieldAnalysisOuputSummaryReportAction".equals(source.getActionCommand())) {
				yieldAnalysisOuputSummaryReportAction(source.getName());
			} else if ("yieldAnalysisOuputPlotAction".equals(source.getActionCommand())) {
				yieldAnalysisOuputPlotAction(source.getName());
			} else if ("yieldResultPlotAction".equals(source.getActionCommand())) {
				yieldResultPlotAction(source.getName());
			} else if ("waterAccountPlotAction".equals(source.getActionCommand())) {
				waterAccountPlotAction(source.getName());
			} else if ("floatingWaterAccountPlotAction".equals(source.getActionCommand())) {
				floatingWaterAccountPlotAction(source.getName());

			}
		}

		// Reached for every other event, including non-menu sources, so the base class still
		// handles its own commands.
		super.actionPerformed(e);
	}

	public String getScriptableName() {
		return "Simulation";
	}

	/**
	 * Like the other summary reports, this passes every rss run name, not just the active run's.
	 */
	public RssSummaryJFrame displayReservoirSummaryReport() {
		return PriroVanReportsFactory.displayReservoirSummaryReport(getSimulation(), getRssRunNames(true));
	}

	public RssSummaryJFrame displayGatesSummaryReport() {
		return PriroVanReportsFactory.displayGatesSummaryReport(getSimulation(), getRssRunNames(true));
	}

	public RssSummaryJFrame displayPowerSummaryReport() {
		return PriroVanReportsFactory.displayPowerSummaryReport(getSimulation(), getRssRunNames(true));
	}

	/**
	 * Captures the simulation and run names before the editor opens; a canceled editor returns
	 * null, otherwise the regular power summary is shown for those captured values.
	 */
	public RssSummaryJFrame displayPowerReportEditor() {
		SimulationPeriod simulation = getSimulation();
		Vector<?> rssRunNames = getRssRunNames(true);
		PowerReportEditor popup = new PowerReportEditor(_parent);
		popup.setLocationRelativeTo(_parent);
		popup.setVisible(true);
		popup.getReportType();

		if (popup.isCanceled())
			return null;

		return PriroVanReportsFactory.displayPowerSummaryReport(simulation, rssRunNames);
	}

	public RssSummaryJFrame displayFlowSummaryReport() {
		return PriroVanReportsFactory.displaySimFlowSummaryReport(getSimulation(), getRssRunNames(true));
	}

	public RssSummaryJFrame displayStageSummaryReport() {
		return PriroVanReportsFactory.displayStageSummaryReport(getSimulation(), getRssRunNames(true));
	}

	public void menuResReleaseDecisionReport() {
		// Menu entry point: a null alternative name is passed on to the decision report.
		menuResReleaseDecisionReport_Action(null);
	}

	/**
	 * Chain: simulation, active run, its first rss model name, the loaded run, its alternative,
	 * then the system. Each missing link prints a message and returns, and the finally block
	 * restores the cursor on every path, including the early returns inside the try.
	 */
	public void menuResReleaseDecisionReport_Action(String modelAltName) {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			System.out.println("releaseDecisionReport: no Simulation!");
			return;
		}

		SimulationRun simRun;
		if ((simRun = (SimulationRun) _activeSimRun) == null) {
			System.out.println("releaseDecisionReport: no Run found");
			return;
		}

		try {
			_frame.setWaitCursor();
			Vector<?> v = simRun.getModelNames("rss");
			RssRun rssRun = null;
			if (v != null && v.size() > 0)
				rssRun = getRssRun(v.elementAt(0).toString());

			if (rssRun == null) {
				System.out.println("releaseDecisionReport: failed to find RssRun " + simRun.getName());
				return;
			}

			RssAlt rssAlt;
			if ((rssAlt = rssRun.getAlternative()) == null) {
				System.out.println("releaseDecisionReport: failed to find RssAlt " + simRun.getModel("rss"));
				return;
			}

			RssSystem rssSystem = rssAlt.getSystem();

			new RSSDecisionSummaryReport(rssSystem, rssAlt, rssRun, modelAltName);
		} finally {
			_frame.setDefaultCursor();
		}
	}

	public void displayAlternativeEditor(String type) {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			ClientApp.app().postWarning("Please create/open a Simulation before editing Alternatives", "No Simulation");
			return;
		}

		try {
			_frame.setWaitCursor();

			// The editor is created once and placed relative to the main frame; later calls refill
			// it from the simulation and select the requested alternative type.
			if (m_alternativeEditor == null) {
				m_alternativeEditor = new AlternativeEditor(_frame, false);
				m_alternativeEditor.setLocationByPlatform(true);
				m_alternativeEditor.setLocationRelativeTo(_frame);
			}
			m_alternativeEditor.fillForm((ManagerProxyListContainer) workspace);
			m_alternativeEditor.setSelectedAlternative(type);
			m_alternativeEditor.setVisible(true);
			m_alternativeEditor.toFront();
		} finally {
			_frame.setDefaultCursor();
		}
	}

	public void displaySingleAlternativeEditor(String type) {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			ClientApp.app().postWarning("Please create/open a Simulation before editing Alternatives", "No Simulation");
			return;
		}

		try {
			_frame.setWaitCursor();
			if (m_singleAlternativeEditor == null) {
				m_singleAlternativeEditor = new AlternativeEditor(_frame, false);
				m_singleAlternativeEditor.setLocationByPlatform(true);
				m_singleAlternativeEditor.setLocationRelativeTo(_frame);
			}
			m_singleAlternativeEditor.fillForm((ManagerProxyListContainer) workspace);
			m_singleAlternativeEditor.setSelectedAlternative(type);
			m_singleAlternativeEditor.setVisible(true);
			// Briefly forcing always-on-top around toFront and requestFocus brings an already open
			// editor above other windows, then releases it so it does not stay pinned above them.
			m_singleAlternativeEditor.setAlwaysOnTop(true);
			m_singleAlternativeEditor.toFront();
			m_singleAlternativeEditor.requestFocus();
			m_singleAlternativeEditor.setAlwaysOnTop(false);
		} finally {
			_frame.setDefaultCursor();
		}
	}

	public ElementListReport displayReservoirList() {
		return PriroVanReportsFactory.displayReservoirList(getNetwork(), this);
	}

	public ElementListReport displayReachList() {
		return PriroVanReportsFactory.displayReachList(getNetwork(), this);
	}

	@Override
	public void modeClosing() {
		// Only visible dialogs are handled. Known editor types first run their own cancel or close
		// path; then a modified ClosableDialog is closed through closeDialog, otherwise a
		// system-closable dialog is just hidden. Water-quality editors are reset after the loop.
		Vector<RmaJDialog> dialogs = RmaJDialog.getOpenWindows();
		RmaJDialog jd;

		for (int i = 0, ii = dialogs.size(); i < ii; ++i) { // in case they used the X to close the
															// dialog
			jd = dialogs.get(i);
			if (jd != null && jd.isVisible()) {

				if (jd != null && jd.isVisible()) {
					if (jd instanceof ReservoirJFrame)
						((ReservoirJFrame) jd).cmdCancel_Action();
					if (jd instanceof JunctionDialog)
						((JunctionDialog) jd).handleCancelAction();
					if (jd instanceof DiversionEditorDlg) {
						((DiversionEditorDlg) jd).diversionComboChanged();
						((DiversionEditorDlg) jd).closeDialog();
					}
					if (jd instanceof ReachDlg) {
						((ReachDlg) jd).reachChoice_StateChange();
						((ReachDlg) jd).closeDialog();
					}
					if (jd instanceof AlternativeEditor)
						((AlternativeEditor) jd).AlternativeEditor_Closing();
				}

				if (jd.isModified() && jd instanceof ClosableDialog)
					((ClosableDialog) jd).closeDialog();
				else if (jd.isSystemClosable())
					jd.setVisible(false);
			}
		}

		_wqEditorLauncher.resetEditors();

	}

	@Override
	public void modeOpening() {

		super.modeOpening();
		// After the base class opens the mode, the run details panel is refilled for the tree's
		// selection and the testing items are rechecked.
		updateSimRunDetailsPanel();
		checkTestingComponentsState();

	}

	public ElementListReport displayJunctionList() {
		return PriroVanReportsFactory.displayJunctionList(getNetwork(), this);
	}

	public ElementListReport displayDiversionList() {
		return PriroVanReportsFactory.displayDiversionList(getNetwork(), this);
	}

	public ConnectivityDlg displayConnectivityTable() {
		return PriroVanReportsFactory.displayConnectivitySummaryReport(getSimulation(), getRssRunNames(true), getNetwork());
	}

	/**
	 * Type codes 0 to 3 select the editor; any other value does nothing, so a new element list
	 * type needs its own case here.
	 */
	@Override
	public void reportDoubleClicked(int type, String elementName) {
		switch (type) {
		case 0: // reservoir
			editReservoir(elementName);
			break;
		case 1: // reach
			editReach(elementName);
			break;
		case 2: // junction
			editJunction(elementName);
			break;
		case 3: // diversion
			editDiversion(elementName);
			break;
		default:
			break;
		}
	}

	/**
	 * Visible element editors follow the enabled flag. The state variable dialog is not switched;
	 * its reference is dropped instead, and editStateVariables builds a new dialog on its next
	 * call.
	 */
	@Override
	public void updateGUIState(boolean enabled) {

		if (_resDlg != null && _resDlg.isVisible()) {
			_resDlg.setEditable(enabled);
		}
		if (_reachDlg != null && _reachDlg.isVisible()) {
			_reachDlg.setEditable(enabled);
		}
		if (_divDlg != null && _divDlg.isVisible()) {
			_divDlg.setEditable(enabled);
		}
		if (_juncDlg != null && _juncDlg.isVisible()) {
			_juncDlg.setEditable(enabled);
		}
		if (_stateVariableDialog != null && _stateVariableDialog.isVisible()) {
			_stateVariableDialog = null;
		}

	}

	/**
	 * Returns true for every request, so editConfiguration never reverts the checkbox.
	 */
	@Override
	public boolean lockConfiguration(boolean enabled) {
		return true;
	}

	private List<?> getRssRunNamesVector() {
		return getRssRunNames(false);
	}

	/**
	 * Returns null when no simulation is open, when neither run file can be opened, or when
	 * loading a new manager fails; each failure posts or prints its own message.
	 */
	public RssRun getRssRun(String runName) {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null)
			return null;

		Identifier rssRunID = null;
		// The run is looked for under two paths in the simulation's rss folder: first the name
		// passed through userNameToFileName, then the name as given, both with the .rssrun
		// extension.
		String fName = RMAIO.userNameToFileName(runName);
		String fileOld = workspace.getSimulationPath() + "/rss/" + runName + ".rssrun";
		String fileNew = workspace.getSimulationPath() + "/rss/" + fName + ".rssrun";
		Identifier id = new Identifier();
		String[] rssFile = { fileNew, fileOld };

		RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		// search for new-name file first
		for (int i = 0; i < rssFile.length; i++) {
			id.setPath(rssFile[i]);
			// A RemoteException ends the lookup at once with an error message and null, and the
			// name is not added to _failedRunNames, so checkRuns will not list it.
			try {
				rssRunID = fileManager.openFile(ClientApp.app().getUser(), id);
			} catch (RemoteException e) {
				System.out.println("RemoteException opening " + fileOld + " error " + e);
				ClientApp.app().postError("Error opening PriroVan run file.", "Can't find Run");
				return null;
			}
			if (rssRunID != null) {
				break;
			}
		}

		// Only a file missing under both paths lands here; the list is created on first use so
		// direct callers work even before any batch reset.
		if (rssRunID == null) {
			System.out.println("Failed to open PriroVan Run file for " + runName);
			if (_failedRunNames == null)
				_failedRunNames = new ArrayList<String>();
			_failedRunNames.add(runName);
			return null;
		}

		RssRun rssRun;
		// An already open manager for the identifier is reused as is. Otherwise a new manager is
		// created, read from the file, given the file's name and description, pointed at the
		// simulation's output DSS file and saved to the workspace.
		if ((rssRun = (RssRun) workspace.openManager("rss", rssRunID)) == null) {
			if ((rssRun = (RssRun) workspace.newManager("rss", RssRun.class.getName())) == null) {
				ClientApp.app().postError("Failed to load PriroVan run file.", "Error Loading");
				return null;
			}

			rssRun.getIdentifier().setPath(rssRunID.getPath());
			rssRun.readFile(rssRunID);
			rssRun.getIdentifier().setName(rssRun.getName());
			rssRun.getIdentifier().setDescription(rssRun.getDescription());
			// The output path joins the simulation folder and its output DSS file name, e.g. /sim
			// and out.dss give /sim/out.dss.
			rssRun.setDSSOutputFile(workspace.getSimulationPath() + "/" + workspace.getOutputDSSFileName());
			workspace.saveManager("rss", rssRun);
		}
		return rssRun;
	}

	public String getRunName(String modelName) {
		if (modelName == null || modelName.length() == 0)
			return modelName;
		if (_simulationTree.hasTrials())
			return modelName;

		return modelName;
	}

	/**
	 * Run names for the rss model; includeAll is passed to the base getRunNames, and callers read
	 * each entry as a RunInfo with runName and simRunName.
	 */
	public Vector<?> getRssRunNames(boolean includeAll) {
		return getRunNames(includeAll, "rss");
	}

	/**
	 * Resets _failedRunNames so a warning covers only this call. Runs that fail to load are
	 * omitted, so the result can be shorter than the name list; with logFailures false, as the
	 * menu builders use, checkRuns is skipped.
	 */
	public Vector<RssRun> getRssRuns(boolean includeAll, boolean logFailures) {
		Vector<?> runNames = getRssRunNames(includeAll);
		Vector<RssRun> rssRuns = new Vector<RssRun>(runNames.size());

		_failedRunNames = new ArrayList<String>();
		for (int i = 0; i < runNames.size(); i++) {
			RssRun rssRun;
			if ((rssRun = getRssRun(((RunInfo) runNames.get(i)).runName)) != null)
				rssRuns.add(rssRun);
		}

		if (logFailures)
			checkRuns(_failedRunNames);

		return rssRuns;
	}

	public Vector<RssRun> getActiveRssRuns() {
		return getActiveRssRuns(true);
	}

	/**
	 * With no active run the names are null and treated as empty, giving an empty vector and,
	 * since nothing failed, no warning.
	 */
	public Vector<RssRun> getActiveRssRuns(boolean logFailures) {
		Vector<RunInfo> runNames = getActiveRssRunNames();
		if (runNames == null)
			runNames = new Vector<RunInfo>();
		Vector<RssRun> rssRuns = new Vector<RssRun>(runNames.size());

		_failedRunNames = new ArrayList<String>();
		for (int i = 0; i < runNames.size(); i++) {
			RssRun rssRun;
			if ((rssRun = getRssRun(runNames.get(i).runName)) != null)
				rssRuns.add(rssRun);
		}

		if (logFailures)
			checkRuns(_failedRunNames);

		return rssRuns;
	}

	/**
	 * Returns null rather than an empty vector when no run is active; each RunInfo pairs one rss
	 * model name with the active run's display text.
	 */
	public Vector<RunInfo> getActiveRssRunNames() {
		SimulationRun activeRun;
		if ((activeRun = getActiveRun()) == null)
			return null;

		Vector<RunInfo> modelNames = new Vector<RunInfo>();

		String simName = activeRun.toString();
		Vector<?> runs = activeRun.getModelNames("rss");
		RunInfo runInfo;
		for (int i = 0; i < runs.size(); i++) {
			runInfo = new RunInfo((String) runs.get(i), simName);
			if (!modelNames.contains(runs.get(i)))
				modelNames.add(runInfo);
		}

		return modelNames;
	}

	/**
	 * Same construction as getActiveRssRunNames but for any given run; computeRun uses it to find
	 * the run whose compute status it checks.
	 */
	public Vector<RunInfo> getRunInfo(SimulationRun activeRun) {
		if (activeRun == null)
			return null;

		Vector<RunInfo> modelNames = new Vector<RunInfo>();

		String simName = activeRun.toString();
		Vector<?> runs = activeRun.getModelNames("rss");
		RunInfo runInfo;
		for (int i = 0; i < runs.size(); i++) {
			runInfo = new RunInfo((String) runs.get(i), simName);
			if (!modelNames.contains(runs.get(i)))
				modelNames.add(runInfo);
		}

		return modelNames;
	}

	/**
	 * Returns true with no message for an empty list. Worked example: names A and B give msg
	 * <br>A<br>B and the plural wording files, Alternatives and haven't; a single name uses the
	 * singular forms and hasn't.
	 */
	private boolean checkRuns(List<String> runNames) {
		int size = runNames.size();
		if (size == 0)
			return true;

		String msg = "";
		for (int i = 0; i < size; i++)
			msg = msg.concat("<br>").concat(runNames.get(i));

		ClientApp.app().postWarning("<html>Failed to open PriroVan Run file" + (size > 1 ? "s" : "")
				+ " for:<br>" + msg + "<br><br><hr>Alternative" + (size > 1 ? "s" : "")
				+ " probably " + (size > 1 ? "haven't" : "hasn't") + " been computed.</html>", "Missing Run File");
		return false;
	}

	/**
	 * Only the first rss model name of the active run is used; null without an active run or when
	 * that run cannot be loaded.
	 */
	public RssRun getRssRun() {
		SimulationRun simRun;
		if ((simRun = (SimulationRun) _activeSimRun) == null)
			return null;

		Vector<?> v = simRun.getModelNames("rss");
		RssRun rssRun = null;
		if (v != null && v.size() > 0)
			rssRun = getRssRun(v.elementAt(0).toString());

		return rssRun;
	}

	/**
	 * The network is the active run's system, so every editor that needs it posts a message or
	 * does nothing until a run is set active.
	 */
	@Override
	public RssSystem getNetwork() {
		if (_activeSimRun == null)
			return null;

		return _activeSimRun.getRssSystem();
	}

	/**
	 * Called when the Reports menu opens and when a tree checkbox node is selected. The yield and
	 * both water-account menus each call getRssRuns, so run files are opened once per menu; the
	 * log menu is rebuilt before syncMenusWithTree filters it so the filter sees the new items.
	 */
	protected void updateMenus() {
		makeReleaseOverrideMenu();
		updateAltInputReportMenu();
		updateWQReportMenu();
		updateYieldAnalysisMenu();
		updateWaterAccountPlotMenu();
		updateFloatingWaterAccountPlotMenu();
		getMenuLogFiles(_computeLogsMenu, "rss", "*.log,*.html", "viewLog", true, true);
		syncMenusWithTree();

	}

	private void makeReleaseOverrideMenu() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null)
			return;

		// Without a simulation the old items are left in place; with no runs the menu ends up
		// empty.
		if (_roMenu.getItemCount() > 0)
			_roMenu.removeAll();

		List<?> runNames;
		int size;
		if ((size = (runNames = getRssRunNames(false)).size()) <= 0)
			return;

		RunInfo runInfo;
		JMenuItem ja;
		for (int i = 0; i < size; i++) {
			runInfo = (RunInfo) runNames.get(i);
			// The item shows the simulation run name while its action command holds the model run
			// name that releaseOverride(String) loads.
			ja = new JMenuItem(runInfo.simRunName);
			ja.setActionCommand(runInfo.runName);
			ja.setName("ReleaseOverrides");
			ja.addActionListener(this);
			_roMenu.add(ja);
		}
	}

	/**
	 * One item per run, labelled with the simulation run name and named with the model run name,
	 * which wqDebugReportAction matches to find the log.
	 */
	public void updateWQReportMenu() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null)
			return;

		_wqDebugReportsMenu.removeAll();

		List<?> runNames;
		int size;
		if ((size = (runNames = getRssRunNames(false)).size()) <= 0)
			return;

		RunInfo runInfo;
		JMenuItem ja;
		for (int i = 0; i < size; i++) {
			runInfo = (RunInfo) runNames.get(i);
			ja = new JMenuItem(runInfo.simRunName);
			ja.setActionCommand("wqDebugReportAction");
			ja.setName(runInfo.runName);
			ja.addActionListener(this);

			_wqDebugReportsMenu.add(ja);
		}

	}

	/**
	 * Same layout as the water-quality report menu; altInputReportAction opens a report for the
	 * run whose name matches the clicked item.
	 */
	public void updateAltInputReportMenu() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null)
			return;

		_altInputReportMenu.removeAll();

		List<?> runNames;
		int size;
		if ((size = (runNames = getRssRunNames(false)).size()) <= 0)
			return;

		RunInfo runInfo;
		JMenuItem ja;
		for (int i = 0; i < size; i++) {
			runInfo = (RunInfo) runNames.get(i);
			ja = new JMenuItem(runInfo.simRunName);
			ja.setActionCommand("altInputReportAction");
			ja.setName(runInfo.runName);
			ja.addActionListener(this);

			_altInputReportMenu.add(ja);
		}

	}

	public void updateYieldAnalysisMenu() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null)
			return;

		if (_yieldAnalysisMenu == null)
			return;

		// The menu is emptied before the run check, so with no runs it stays empty but keeps its
		// previous enabled state; otherwise it is disabled and enabled again only when some run's
		// alternative uses yield analysis.
		_yieldAnalysisMenu.removeAll();

		Vector<?> runs;
		if ((runs = getRssRuns(true, false)) == null)
			return;

		int size;
		if ((size = runs.size()) <= 0)
			return;

		_yieldAnalysisMenu.setEnabled(false);

		Object obj;
		RssRun rssRun;
		RssAlt rssAlt;
		JMenu subMenu;
		JMenuItem ja;
		for (Object run : runs) {
			obj = run;
			if (!(obj instanceof RssRun))
				continue;
			rssRun = (RssRun) obj;
			if ((rssAlt = rssRun.getAlternative()) == null)
				continue;
			if (!rssAlt.useYieldAnalysis())
				continue;

			_yieldAnalysisMenu.setEnabled(true);
			subMenu = new JMenu(rssRun.getName());

			// Each qualifying run gets a submenu named after the run, holding an output summary
			// item and a results plot item that both carry the run name as item name.
			ja = new JMenuItem("Output Summary Report");
			ja.setName(rssRun.getName());
			ja.setActionCommand("yieldAnalysisOuputSummaryReportAction");
			ja.addActionListener(this);
			subMenu.add(ja);

			ja = new JMenuItem("Results Plots");
			ja.setActionCommand("yieldResultPlotAction");
			ja.setName(rssRun.getName());
			ja.addActionListener(this);
			subMenu.add(ja);

			_yieldAnalysisMenu.add(subMenu);
		}

	}

	private void updateWaterAccountPlotMenuItems() {
		_waterAccountPlotMenu.removeAll();

		Vector<?> runs;
		if ((runs = getRssRuns(true, false)) == null || runs.size() <= 0) {

			_waterAccountPlotMenu.setEnabled(false);
			return;
		}

		Object obj;
		RssRun rssRun;
		RssAlt rssAlt;
		for (Object run : runs) {
			obj = run;
			if (!(obj instanceof RssRun))
				continue;
			rssRun = (RssRun) obj;
			if ((rssAlt = rssRun.getAlternative()) == null)
				continue;

			if (rssAlt.getWaterAccountSetIndex() == Integer.MIN_VALUE)
				continue;
			System.out.println(rssAlt.getDisplayName());
			System.out.println(rssAlt.getWaterAccountSetIndex());

			JMenu mi = new JMenu(rssRun.getName());
			JMenuItem mi2 = new JMenuItem("Water Account Plot");
			mi2.setActionCommand("waterAccountPlotAction");
			mi2.setName(rssRun.getName());
			mi.add(mi2);

			_waterAccountPlotMenu.add(mi);

		}

		_waterAccountPlotMenu.setEnabled(_waterAccountPlotMenu.getMenuComponentCount() > 0);
	}

	private void updateWaterAccountPlotMenu() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null)
			return;

		if (_waterAccountPlotMenu == null)
			return;

		_waterAccountPlotMenu.removeAll();

		Vector<?> runs;
		if ((runs = getRssRuns(true, false)) == null)
			return;

		int size;
		if ((size = runs.size()) <= 0)
			return;

		_waterAccountPlotMenu.setEnabled(false);
		RssRun rssRun;
		RssAlt rssAlt;
		JMenu subMenu;
		JMenuItem ja;
		for (int i = 0; i < size; i++) {
			if (!(runs.get(i) instanceof RssRun))
				continue;

			rssRun = (RssRun) runs.get(i);

			if ((rssAlt = rssRun.getAlternative()) == null)
				continue;

			// Only alternatives whose water account set has at least one entry qualify; a run
			// without an alternative or with an empty set gets no submenu.
			if (rssAlt.getWaterAccountSet() == null || rssAlt.getWaterAccountSet().getSize() <= 0)
				continue;

			_waterAccountPlotMenu.setEnabled(true);
			subMenu = new JMenu(rssRun.getName());

			ja = new JMenuItem("Water Account Plot");
			ja.setActionCommand("waterAccountPlotAction");
			ja.setName(rssRun.getName());
			ja.addActionListener(this);
			subMenu.add(ja);

			_waterAccountPlotMenu.add(subMenu);
		}

	}

	private void updateFloatingWaterAccountPlotMenu() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null)
			return;

		if (_floatingWaterAccountPlotMenu == null)
			return;

		_floatingWaterAccountPlotMenu.removeAll();

		Vector<?> runs;
		if ((runs = getRssRuns(true, false)) == null)
			return;

		int size;
		if ((size = runs.size()) <= 0)
			return;

		_floatingWaterAccountPlotMenu.setEnabled(false);
		RssRun rssRun;
		RssAlt rssAlt;
		JMenu subMenu;
		JMenuItem ja;
		for (int i = 0; i < size; i++) {
			if (!(runs.get(i) instanceof RssRun))
				continue;

			rssRun = (RssRun) runs.get(i);

			if ((rssAlt = rssRun.getAlternative()) == null)
				continue;

			// Any non-null water account set qualifies here, even an empty one, unlike the Water
			// Account Plot menu which needs at least one entry.
			if (rssAlt.getWaterAccountSet() == null)
				continue;

			_floatingWaterAccountPlotMenu.setEnabled(true);
			subMenu = new JMenu(rssRun.getName());

			ja = new JMenuItem("Floating Water Account Plot");
			ja.setActionCommand("floatingWaterAccountPlotAction");
			ja.setName(rssRun.getName());
			ja.addActionListener(this);
			subMenu.add(ja);

			_floatingWaterAccountPlotMenu.add(subMenu);
		}

	}

	/**
	 * Finds the clicked run among the rss run names, loads it and opens its water-quality engine
	 * log in a text viewer; a run that cannot be loaded ends the search.
	 */
	@SuppressWarnings("unused")
	private void wqDebugReportAction(String simRunName) {
		List<?> runNames = getRssRunNames(false);
		RunInfo runInfo;

		for (int i = 0; i < runNames.size(); i++) {
			runInfo = (RunInfo) runNames.get(i);
			if (!runInfo.runName.equals(simRunName))
				continue;

			RssRun rssRun;

			if ((rssRun = getRssRun(runInfo.runName)) == null)
				return;

			// The log sits beside the run's output file and is named after the run. Example:
			// output path /sim/rss/out/x.out and a run named Base give
			// /sim/rss/out/Base.wqEngineLog.
			String path = rssRun.getOutputFile(false);
			File f = new File(path);
			f = f.getParentFile();
			f = new File(f, rssRun.getName() + ".wqEngineLog");
			RmiFileManager fManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			Identifier textFileID = new Identifier(f.getAbsolutePath());

			try {
				textFileID = fManager.openFile(ClientApp.app().getUser(), textFileID);
			} catch (RemoteException e) {
				e.printStackTrace();
				ClientApp.app().postError("Error opening Water Quality Log file. "+e, "Error");
				return;
			}

			// The returned identifier's file is checked for existence before the viewer opens; a
			// missing file gets an error message instead.
			HecFile hf = textFileID.getFile();
			if (hf != null && hf.exists()) {

				TextFileEditorDialog _textEditView = new TextFileEditorDialog(getFrame(), false, // modal
						textFileID, false);

				_textEditView.pack();
				_textEditView.setSize(950, 600);
				_textEditView.setLocationRelativeTo(getFrame());
				_textEditView.setVisible(true);
			} else {
				ClientApp.app().postError("Error opening Water Quality Log file.", "Error");
			}
		}

	}

	private void altInputReportAction(String runName) {
		List<?> runNames = getRssRunNames(false);
		RunInfo runInfo;

		for (int i = 0; i < runNames.size(); i++) {

			runInfo = (RunInfo) runNames.get(i);
			if (!runInfo.runName.equals(runName))
				continue;

			// An input report opens for each RunInfo whose run name matches the clicked item's
			// name.
			AlternativeInputReportEditor aire = new AlternativeInputReportEditor(getFrame(), getRssRun(runInfo.runName));
			aire.setLocationRelativeTo(getFrame());
			aire.setVisible(true);
		}
	}

	private void yieldAnalysisOuputSummaryReportAction(String runName) {
		ClientWorkspace clientWorkspace = ClientApp.Workspace();
		List<?> runNames = getRssRunNames(false);
		RunInfo runInfo;

		for (int i = 0; i < runNames.size(); i++) {
			runInfo = (RunInfo) runNames.get(i);
			if (!runInfo.runName.equals(runName)) {
				continue;
			}

			// The summary dialog gets the loaded run together with the client workspace.
			YieldAnalysisReportDialog yieldAnalysisReportDialog = new YieldAnalysisReportDialog(getFrame(),
					getRssRun(runInfo.runName), clientWorkspace);
			yieldAnalysisReportDialog.setVisible(true);
		}
	}

	private void yieldAnalysisOuputPlotAction(String runName) {
		List<?> runNames = getRssRunNames(false);
		RunInfo runInfo;

		for (int i = 0; i < runNames.size(); i++) {
			runInfo = (RunInfo) runNames.get(i);
			if (!runInfo.runName.equals(runName)) {
				continue;
			}

			getRssRun(runInfo.runName);
			PlotDialog _plotFrame = new PlotDialog(getFrame(), "Yield Analysis Plot", false);
			_plotFrame.setLocationRelativeTo(getFrame());
			_plotFrame.setVisible(true);
		}
	}

	private void yieldResultPlotAction(String runName) {
		List<?> runNames = getRssRunNames(false);
		RunInfo runInfo;

		for (Object run : runNames) {
			runInfo = (RunInfo) run;
			if (!runInfo.runName.equals(runName)) {
				continue;
			}

			RssRun rssRun = getRssRun(runInfo.runName);

			// RESERVOIR_STORAGE_VS_YIELD_ANALYSIS gets a single plot built from the stored data
			// set; any other selected type gets the combined dialog of trial results, storage
			// convergence and flow convergence plots.
			if (rssRun.getAlternative().getSelectedYieldAnalysis() == YieldAnalysisType.RESERVOIR_STORAGE_VS_YIELD_ANALYSIS) {
				ReservoirStorageVsYieldAnalysis reservoirStorageVsYieldAnalysis = rssRun.getAlternative()
						.getReservoirStorageVsYieldAnalysis();

				ReservoirVsYieldAnalysisPlotDialog g2dDialog;
				g2dDialog = new ReservoirVsYieldAnalysisPlotDialog(getFrame(),
						createDataSetVector(reservoirStorageVsYieldAnalysis, rssRun));
				g2dDialog.setLocationRelativeTo(getFrame());
				g2dDialog.setTitle("Reservoir Storage vs Yield Analysis");
				g2dDialog.setVisible(true);
				continue;
			} else {
				YieldAnalysisResultsPlotDialog g2dDialog = new YieldAnalysisResultsPlotDialog(new YieldTrialResultsPlot(rssRun),
						new YieldStorageConvergencePlot(rssRun), new YieldFlowConvergencePlot(rssRun));
				g2dDialog.setLocationRelativeTo(getFrame());
				g2dDialog.setTitle("Yield Result Plots");
				g2dDialog.setVisible(true);
			}

		}

	}

	private void waterAccountPlotAction(String runName) {
		List<?> runNames = getRssRunNames(false);

		for (Object run : runNames) {
			RunInfo runInfo = (RunInfo) run;
			if (!runInfo.runName.equals(runName)) {
				continue;
			}

			RssRun rssRun = getRssRun(runInfo.runName);
			WaterAccountSet waterAccountSet = rssRun.getAlternative().getWaterAccountSet();

			if (waterAccountSet == null) {
				continue;
			}

			// The dialog depends on how many storage zone references are active: two or more use
			// the multiple-reservoir plot, zero or one the single plot. Example: three references
			// with two active give 2, so the multiple-reservoir dialog opens.
			int numberActive = getWaterAccountActiveReservoirs(waterAccountSet);

			if (numberActive > 1) {
				_waterAccountMultipleReservoirsPlotDialog = new WaterAccountMultipleReservoirsPlotDialog();
				_waterAccountMultipleReservoirsPlotDialog.fillDialog(rssRun);
				_waterAccountMultipleReservoirsPlotDialog.setTitle("Water Account Multiple Reservoirs Plot -" + rssRun.getDisplayName());
				_waterAccountMultipleReservoirsPlotDialog.setLocationRelativeTo(getFrame());
				_waterAccountMultipleReservoirsPlotDialog.setVisible(true);
			} else {
				_waterAccountPlotDialog = new WaterAccountPlotDialog();
				_waterAccountPlotDialog.fillDialog(rssRun);
				_waterAccountPlotDialog.setTitle("Water Account Plot - " + rssRun.getDisplayName());
				_waterAccountPlotDialog.setLocationRelativeTo(getFrame());
				_waterAccountPlotDialog.setVisible(true);
			}

		}

	}

	/**
	 * Counts references whose isActive() is true; inactive ones are ignored.
	 */
	private int getWaterAccountActiveReservoirs(WaterAccountSet waterAccountSet) {
		int count = 0;
		List<StorageZoneRef> list = waterAccountSet.getResZoneRefs();
		for (StorageZoneRef s : list) {
			if (s.isActive()) {
				count++;
			}
		}
		return count;
	}

	private void floatingWaterAccountPlotAction(String runName) {
		List<?> runNames = getRssRunNames(false);

		for (Object run : runNames) {
			RunInfo runInfo = (RunInfo) run;

			if (!runInfo.runName.equals(runName)) {
				continue;
			}

			RssRun rssRun = getRssRun(runInfo.runName);
			WaterAccountSet waterAccountSet = rssRun.getAlternative().getWaterAccountSet();

			if (waterAccountSet == null) {
				continue;
			}

			// A new floating water account dialog is built for each request and replaces the one
			// kept in the field.
			_floatingWaterAccountDialog = new FloatingWaterAccountDialog(getFrame(), false);
			_floatingWaterAccountDialog.fillDialog(rssRun);
			_floatingWaterAccountDialog.setLocationRelativeTo(getFrame());
			_floatingWaterAccountDialog.setTitle("Floating Water Account Plot");
			_floatingWaterAccountDialog.setVisible(true);
		}
	}

	/**
	 * Wraps the data set stored for this run in a one-element vector, the form the
	 * storage-vs-yield plot dialog takes.
	 */
	private Vector createDataSetVector(ReservoirStorageVsYieldAnalysis vsYieldAnalysis, RssRun rssRun) {
		Vector vector = new Vector();

		vector.add(vsYieldAnalysis.readStoredDataSet(rssRun));

		return vector;

	}

	public void releaseOverride(String modelName) {
		RssRun rssRun;
		// Overrides need computed results: a run that cannot be loaded or whose last status is
		// NOT_COMPUTED gets a warning instead of the dialog.
		if ((rssRun = getRssRun(modelName)) == null || rssRun.getLastComputeStatus() == ComputeStatus.NOT_COMPUTED) {
			ClientApp.app().postWarning("<html>No Compute Results found. The Alternative <b>" + modelName + "</b> must be computed before using Overrides.</html>",
					"Overrides Unavailable");
			return;
		}
		releaseOverride(rssRun);
	}

	void releaseOverride(RssRun rssRun) {
		// Only one overrides dialog is kept: an open one is hidden and disposed before the run is
		// locked for the new one.
		if (_specRelDlg != null) {
			_specRelDlg.setVisible(false);
			_specRelDlg.dispose();
		}

		// lockManager returns the lock callback through this one-element array, and the new dialog
		// receives it; if locking fails nothing opens.
		RmiFileCallBackImpl[] rmi = new RmiFileCallBackImpl[1];

		if (!lockManager(rssRun, "Failed to lock PriroVan Run " + rssRun.getName(), null, null, rmi))
			return;

		_specRelDlg = new RssSpecifyOverridesDialog(_frame, false);

		_specRelDlg.setRun(rssRun);
		_specRelDlg.setLockCallback(rmi[0]);
		_specRelDlg.setVisible(true);

		// The dialog is non-modal, so the run manager is unloaded from the workspace right after
		// it opens; the dialog works on the run object it was given.
		SimulationPeriod workspace = getSimulation();
		workspace.unloadManager("rss", rssRun.getIdentifier());
	}

	@Override
	protected void updateComputeButton() {
		super.updateComputeButton();
		SimulationPeriod workspace;

		// With no simulation every listed item is disabled; otherwise they all follow whether the
		// simulation tree has an active run, read from the tree rather than from _activeSimRun.
		if ((workspace = getSimulation()) == null) {
			_editDiversionsMenuItem.setEnabled(false);
			_editReservoirsMenuItem.setEnabled(false);
			_editReachesMenuItem.setEnabled(false);
			_editJunctionsMenuItem.setEnabled(false);
			_editResSysOpMenuItem.setEnabled(false);
			_releaseDecisionMenuItem.setEnabled(false);
			_editRunPropMenuItem.setEnabled(false);
			_editStateVariablesMenuItem.setEnabled(false);
			_editGlobalVariablesMenuItem.setEnabled(false);
			_editVerticalDatumMenuItem.setEnabled(false);
			_editWaterAccountSetsMenuItem.setEnabled(false);
			_replaceFromBaseMenuItem.setEnabled(false);
			_extractMenu.setEnabled(false);
			_roMenu.setEnabled(false);
			return;
		}

		SimulationRun activeRun;
		boolean state = (activeRun = _simulationTree.getActiveRun()) != null;

		_editDiversionsMenuItem.setEnabled(state);
		_editReservoirsMenuItem.setEnabled(state);
		_editReachesMenuItem.setEnabled(state);
		_editJunctionsMenuItem.setEnabled(state);
		_editResSysOpMenuItem.setEnabled(state);
		_releaseDecisionMenuItem.setEnabled(state);
		_editRunPropMenuItem.setEnabled(state);
		_editStateVariablesMenuItem.setEnabled(state);
		_editVerticalDatumMenuItem.setEnabled(state);
		_editGlobalVariablesMenuItem.setEnabled(state);
		_editWaterAccountSetsMenuItem.setEnabled(state);
		_replaceFromBaseMenuItem.setEnabled(state);
		_extractMenu.setEnabled(state);

		_roMenu.setEnabled(state);

	}

	@Override
	public String getGlyphClassName() {
		return SimulationRunGlyph.class.getName();
	}

	/** ************************* RunObserver Interface ************************ */
	@Override
	public void runComplete(Object message) {
		if (getSimulation() != null) // the compute wrote the runs' files: they are read again
			getSimulation().getManagerProxyList("rss", RssRun.class.getName()).forEach(mp -> mp.dropManager());
		super.runComplete(message);
		updateSimRunDetailsPanel();
		// Water-quality menus are refreshed only for the exact message Compute Complete, and
		// through the event queue so the menu change happens on the Swing thread.
		if ("Compute Complete".equals(message)) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateWQMenus(getActiveRssAlt());
				}
			});
		}
	}

	/**
	 * Closes the application's open dialogs, then runs the exit action of each visible alternative
	 * editor and hides it.
	 */
	protected void closeAlternativeEditor() {
		ClientApp.app().closeOpenDialogs();

		if (m_alternativeEditor != null && m_alternativeEditor.isVisible()) {
			m_alternativeEditor.menuItemExit_Action();
			m_alternativeEditor.setVisible(false);
		}

		if (m_singleAlternativeEditor != null && m_singleAlternativeEditor.isVisible()) {
			m_singleAlternativeEditor.menuItemExit_Action();
			m_singleAlternativeEditor.setVisible(false);
		}
	}

	protected String getWorkspaceType() {
		return "rss";
	}

	protected String getSimulationType() {
		return SIMULATION_TYPE;
	}

	protected String getSimulationRunClass() {
		return SIMULATION_RUN_CLASS;
	}

	/**
	 * A new extract model on the client workspace for each call; runSimulationExtract reads its
	 * errors afterwards.
	 */
	public SimulationExtract getExtractModel() {
		return new SimulationExtractModel(ClientApp.Workspace());
	}

	/**
	 * Built lazily and reused; resetWorkspace clears it so the next call builds one for the new
	 * workspace.
	 */
	@Override
	public PopupMenuHandler getPopupMenuHandler() {
		if (_popupMenuHandler == null) {
			_popupMenuHandler = new RSimPopupMenuHandler(this);
		}

		return _popupMenuHandler;
	}

	@Override
	public void editReservoir() {
		// Picks which reservoir to edit: the reservoir selected on the simulation map glyph,
		// otherwise the network's first reservoir. Without the glyph nothing happens; without a
		// network or reservoirs a message is posted.
		MapGlyph mapGlyph;
		// check if simulation glyph present
		if ((mapGlyph = _frame.getMapPanel().findGlyphOfClass(getGlyphClassName())) == null)
			return;

		NamedType namedType;
		if ((namedType = mapGlyph.getSelectedObject()) != null && (namedType instanceof ReservoirElement)) {
			editReservoir(namedType.getName());
			return;
		}

		RssSystem network;
		if ((network = this.getNetwork()) == null) {
			RMAIO.postError(_frame, "Please open/create a network first");
			return;
		}

		String[] reservoirName;
		if ((reservoirName = network.getReservoirNames()) != null && reservoirName.length > 0) {
			editReservoir(reservoirName[0]);
			return;
		}

		RMAIO.postWarning(_frame, "No Reservoirs in current Network to edit");
	}

	/**
	 * Builds settings providers from the network's reservoirs and junctions only; in the combined
	 * list all reservoirs come before all junctions whatever their order in the network.
	 */
	public void editVerticalDatum() {
		RssSystem system = getNetwork();

		List reservoirProviders = new ArrayList<>();
		List junctionProviders = new ArrayList<>();

		for (Object obj : system.getElementVector()) {
			if (obj instanceof ReservoirElement) {
				reservoirProviders.add(new ReservoirElementVerticalDatumSettingsProvider(((ReservoirElement) obj)));
			} else if (obj instanceof JunctionElement) {
				junctionProviders.add(new JunctionElementVerticalDatumSettingsProvider((JunctionElement) obj));
			}
		}

		List combinedProviders = new ArrayList<>();
		combinedProviders.addAll(reservoirProviders);
		combinedProviders.addAll(junctionProviders);

		EditVerticalDatumAction action = new EditVerticalDatumAction(combinedProviders);
		action.showDialog();
	}

	@Override
	public void editReservoir(String resName) {
		_frame.setWaitCursor();

		try {
			// firstVisible marks a dialog built in this call, so its size is fixed as minimum only
			// on its first showing.
			boolean firstVisible = false;
			if (_resDlg != null) {
				// A reused dialog with unsaved edits prompts before switching; an answer of 0
				// saves, any other answer continues without saving.
				if (_resDlg.isModified()) {
					int ans = RMAIO.postYesNoWarning(_resDlg, "Items have changed! Would you like to Save?");
					if (ans == 0) {
						_resDlg.saveForm();
					}
				}
			} else {
				_resDlg = new ReservoirJFrame((JFrame) AppDaddy.getFrame(), false); // parent, modal
				_resDlg.setLocationRelativeTo((JFrame) AppDaddy.getFrame());
				firstVisible = true;
			}

			RssSystem system = this.getNetwork();

			// initDlg returning false ends the call; the finally block still restores the cursor
			// and repaints.
			if (!_resDlg.initDlg(getNetwork())) {
				return;
			}

			SimulationRun activeRun = getActiveRun();

			if (activeRun instanceof RssSimulationRun) {
				RssSimulationRun simRun = (RssSimulationRun) activeRun;
				_resDlg.setAlternative(simRun.getRssAlt());
			}

			// Editing is allowed only while this mode holds the write lock; every element editor
			// below follows the same rule.
			_resDlg.setEditable(hasWriteLock());

			if (resName != null) {
				_resDlg.selectReservoir(resName);
			}

			// The operation set shown is the one the active alternative selects for this
			// reservoir's index, looked up through the reservoir's ReservoirOp.
			RssAlt alt = _activeSimRun.getRssAlt();

			if (system != null && alt != null) {
				ReservoirElement ri;
				int opName;
				ReservoirOp rop;
				ri = system.findReservoir(resName);

				rop = null;
				if (ri != null) {
					rop = ri.getReservoirOp();
				}

				if (rop != null) {
					rop.getOperationSets();
					opName = alt.getResOpSetSelection(ri.getIndex());
					OpSet os = rop.getOperationSet(opName);
					_resDlg.setSelectedOpSet(os);
				}

				if (getSimulation() != null) {
					_resDlg.setRunTimeWindow(getSimulation().getRunTimeWindow());
				}
			}

			_resDlg.setVisible(true);

			if (firstVisible) {
				Dimension d = _resDlg.getSize();
				// this gives non-negative size for scroll bars
				_resDlg.setMinimumSize(d);
				_resDlg.setSize(d);

			}
			// The always-on-top toggle brings the dialog above other windows once and then
			// releases it.
			_resDlg.setAlwaysOnTop(true);
			_resDlg.toFront();
			_resDlg.requestFocus();
			_resDlg.setAlwaysOnTop(false);

		} finally {
			_frame.setDefaultCursor();
			_frame.repaint();
		}
	}

	@Override
	public void editReach() {
		MapGlyph mapGlyph;
		if ((mapGlyph = _frame.getMapPanel().findGlyphOfClass(getGlyphClassName())) == null)
			return;

		NamedType namedType;
		// A selection that is not a reach, or no selection, falls through to the network's first
		// reach.
		if ((namedType = mapGlyph.getSelectedObject()) instanceof ReachElement) {
			editReach(namedType.getName());
			return;
		}

		RssSystem network;
		if ((network = this.getNetwork()) == null) {
			RMAIO.postError(_frame, "Please open/create a network first");
			return;
		}

		String[] reachName;
		if ((reachName = network.getReachNames()) != null && reachName.length > 0) {
			editReach(reachName[0]);
			return;
		}

		RMAIO.postWarning(_frame, "No Reaches in current Network to edit");
	}

	@Override
	public void editReach(String arcName) {
		_frame.setWaitCursor();

		try {

			// The reach dialog is reused; the network is set before initDlg on each call so the
			// dialog reflects the active run's current system.
			if (_reachDlg == null) {
				_reachDlg = new ReachDlg(_frame, false);
			}

			_reachDlg.setSystem(this.getNetwork());

			if (!_reachDlg.initDlg()) {
				return;
			}

			SimulationRun activeRun = getActiveRun();

			if (activeRun instanceof RssSimulationRun) {
				RssSimulationRun simRun = (RssSimulationRun) activeRun;
				_reachDlg.setAlternative(simRun.getRssAlt());
			}

			_reachDlg.setEditable(hasWriteLock());

			if (arcName != null) {
				_reachDlg.selectReach(arcName);
			}

			_reachDlg.setVisible(true);

			_reachDlg.setAlwaysOnTop(true);
			_reachDlg.toFront();
			_reachDlg.requestFocus();
			_reachDlg.setAlwaysOnTop(false);

		} finally {
			_frame.setDefaultCursor();
		}

	}

	/**
	 * Same choice as the reservoir and reach editors: the diversion selected on the map glyph,
	 * else the network's first diversion.
	 */
	@Override
	public void editDiversion() {
		MapGlyph mapGlyph;
		if ((mapGlyph = _frame.getMapPanel().findGlyphOfClass(getGlyphClassName())) == null)
			return;

		NamedType namedType;
		if ((namedType = mapGlyph.getSelectedObject()) instanceof DiversionElement) {
			editDiversion(namedType.getName());
			return;
		}

		RssSystem network;
		if ((network = this.getNetwork()) == null) {
			RMAIO.postError(_frame, "Please open/create a network first");
			return;
		}

		String[] divName;
		if ((divName = network.getDiversionNames()) != null && divName.length > 0) {
			editDiversion(divName[0]);
			return;
		}

		RMAIO.postWarning(_frame, "No Diversions in current Network to edit");

	}

	@Override
	public void editDiversion(String divName) {
		_frame.setWaitCursor();
		try {
			if (_divDlg == null) {
				_divDlg = new DiversionEditorDlg(_frame, false);
			}

			_divDlg.setRssSystem(this.getNetwork());

			if (!_divDlg.initDlg()) {
				return;
			}

			SimulationRun activeRun = getActiveRun();
			if (activeRun instanceof RssSimulationRun) {
				RssSimulationRun simRun = (RssSimulationRun) activeRun;
				_divDlg.setAlternative(simRun.getRssAlt());
			}

			// The dialog is shown only if hidden, so a call on an open dialog just switches the
			// selection and brings it forward.
			_divDlg.selectDiversion(divName);
			_divDlg.setEditable(hasWriteLock());

			if (!_divDlg.isVisible())
				_divDlg.setVisible(true);

			_divDlg.setAlwaysOnTop(true);
			_divDlg.toFront();
			_divDlg.requestFocus();
			_divDlg.setAlwaysOnTop(false);

		} finally {
			_frame.setDefaultCursor();
		}

	}

	@Override
	public void editDivertedOutlet(String resName) {
		// Opens the reservoir editor on the reservoir that owns the named diverted outlet. If no
		// outlet matches, the call returns after initDlg without showing the dialog; unlike
		// editReservoir there is no unsaved-change prompt and the minimum size is fixed on every
		// call.
		_frame.setWaitCursor();

		try {
			if (_resDlg == null) {
				_resDlg = new ReservoirJFrame(_frame, false); // parent, modal
			}

			RssSystem system = this.getNetwork();

			if (!_resDlg.initDlg(getNetwork())) {
				return;
			}

			_resDlg.setEditable(hasWriteLock());

			RssAlt alt = _activeSimRun.getRssAlt();

			if (system != null && alt != null) {
				Element element = system.findDivertedOutlet(resName);
				ReservoirElement res = null;

				if (element == null) {
					return;
				}

				// The outlet's parent is taken as a ReservoirElement; its index chooses the op set
				// the alternative selects.
				res = (ReservoirElement) element.getParent();
				_resDlg.selectReservoir(res.getName());

				int opName;
				ReservoirOp rop = null;

				if (res != null) {
					rop = res.getReservoirOp();
				}

				if (rop != null) {
					rop.getOperationSets();
					opName = alt.getResOpSetSelection(res.getIndex());
					OpSet os = rop.getOperationSet(opName);
					_resDlg.setSelectedOpSet(os);
				}
			}

			_resDlg.setVisible(true);

			Dimension d = _resDlg.getSize();
			// this gives non-negative size for scroll bars
			_resDlg.setMinimumSize(d);
			_resDlg.setSize(d);
		} finally {
			_frame.setDefaultCursor();
			_frame.repaint();
		}
	}

	/**
	 * Same choice as the other editors: the junction selected on the map glyph, else the network's
	 * first junction.
	 */
	@Override
	public void editJunction() {
		MapGlyph mapGlyph;
		if ((mapGlyph = _frame.getMapPanel().findGlyphOfClass(getGlyphClassName())) == null)
			return;

		NamedType namedType;
		if ((namedType = mapGlyph.getSelectedObject()) instanceof JunctionElement) {
			editJunction(namedType.getName());
			return;
		}

		RssSystem network;
		if ((network = this.getNetwork()) == null) {
			RMAIO.postError(_frame, "Please open/create a network first");
			return;
		}

		String[] juncName;
		if ((juncName = network.getJunctionNames()) != null && juncName.length > 0) {
			editJunction(juncName[0]);
			return;
		}

		RMAIO.postWarning(_frame, "No Junctions in current Network to edit");

	}

	@Override
	public void editJunction(String junName) {
		_frame.setWaitCursor();

		try {

			if (_juncDlg == null) {
				_juncDlg = new JunctionDialog(_frame, false);
			}

			_juncDlg.setRssSystem(this.getNetwork());

			if (!_juncDlg.initDlg()) {
				return;
			}

			// Junctions cannot be moved from this mode.
			_juncDlg.setAllowJunctionMovement(false);
			_juncDlg.setEditable(hasWriteLock());

			if (junName != null) {
				_juncDlg.selectJunction(junName);
			}

			_juncDlg.toFront();
			_juncDlg.setVisible(true);

			// The size is forced to 650 by 700 after showing and the dialog re-centred on its
			// parent, on every call.
			Dimension junctionDimension = new Dimension(650, 700);

			_juncDlg.setSize(junctionDimension);
			_juncDlg.setPreferredSize(junctionDimension);
			_juncDlg.setMinimumSize(junctionDimension);
			_juncDlg.setLocationRelativeTo(_juncDlg.getParent());

			_juncDlg.setAlwaysOnTop(false);

		} finally {
			_frame.setDefaultCursor();
		}

	}

	public void editReservoirSysOps() {
		_frame.setWaitCursor();
		try {
			RssSystem network = getNetwork();

			if (network == null) {
				RMAIO.postWarning(_frame, "No Network selected");
				return;
			}

			// Built once: on first use the network's run is set to the active run's rss run before
			// initDlg, and a failed initDlg returns without showing. A later call for a different
			// network clears and reinitialises the same dialog.
			if (_resSysOpsDlg == null) {
				_resSysOpsDlg = new ReservoirSystemJDialog(_frame, "Reservoir System Editor - Network: " + network.getName(), false);
				network.getRssRun();
				network.setRssRun(getRssRun());

				_resSysOpsDlg.setSystem(network);
				if (!_resSysOpsDlg.initDlg()) {
					return;
				}
			} else if (_resSysOpsDlg.getSystem() != network) {
				_resSysOpsDlg.clearForm();
				_resSysOpsDlg.setSystem(network);
				_resSysOpsDlg.initDlg();
			}

			_resSysOpsDlg.setVisible(true);

		} finally {
			_frame.setDefaultCursor();
		}
	}

	public void editGlobalVariables() {
		RssSystem network;
		if ((network = this.getNetwork()) == null) {
			System.out.println("editGlobalVariables:no network selected");
			RMAIO.postError(_frame, "Please open/create a network first");
			return;
		}

		// The global variable editor is reused and refilled from the current network on each call.
		if (_globalVariableDialog == null) {
			_globalVariableDialog = new GlobalVariableEditor(_frame);
		}
		_globalVariableDialog.fillForm(network);
		_globalVariableDialog.setEditable(hasWriteLock());
		_globalVariableDialog.setVisible(true);

	}

	public void editStateVariables() {
		RssSystem network;
		if ((network = this.getNetwork()) == null) {
			RMAIO.postError(_frame, "Please open/create a network first");
			return;
		}

		_frame.setWaitCursor();

		try {

			if (_stateVariableDialog == null) {
				_stateVariableDialog = new StateVariableDialog(_frame, false);
			}

			// A new dialog replaces any previous one on every call, so the form is always filled
			// fresh from the network.
			_stateVariableDialog = new StateVariableDialog(_frame, false);
			_stateVariableDialog.fillForm(getNetwork());
			_stateVariableDialog.setEditable(hasWriteLock());
			_stateVariableDialog.setVisible(true);

		} finally {
			_frame.setDefaultCursor();
		}
	}

	public void editWaterAccountSets() {
		RssSystem network;
		if ((network = this.getNetwork()) == null) {
			RMAIO.postError(_frame, "Please open/create a network first");
			return;
		}

		// A new editor is built each time; it is marked unmodified after filling so that loading
		// the set list does not count as an edit.
		_waterAccountSetEditor = new WaterAccountSetEditor(_frame, false, getNetwork());
		_waterAccountSetEditor.fillForm(getNetwork().getWaterAccountSetList(), null);
		_waterAccountSetEditor.setEditable(hasWriteLock());
		_waterAccountSetEditor.setModified(false);
		_waterAccountSetEditor.setVisible(true);
	}

	@Override
	public void editConfiguration() {
		// The checkbox has already toggled when this runs; if the lock is refused the toggle is
		// undone.
		boolean enabled = _editConfigMenuItem.isSelected();
		if (!lockConfiguration(enabled))
			_editConfigMenuItem.setSelected(!enabled); // undo toggle
	}

	/**
	 * Locked whenever any run is active, the same condition under which getNetwork returns a
	 * system.
	 */
	@Override
	public boolean isNetworkLocked() {
		if (_activeSimRun != null)
			return true;

		return false;
	}

	protected void syncMenusWithTree() {
		// Selected runs are compared by their toString text, which must match the log item labels
		// produced by convertRunIDtoName for items to stay visible.
		Vector<?> runs = _simulationTree.getSelectedRuns();
		Vector<String> names = new Vector<String>(runs.size());
		for (int i = 0; i < runs.size(); i++) {
			names.add(runs.get(i).toString());
		}
		syncMenuWithTree(_computeLogsMenu, names);
	}

	void syncMenuWithTree(JMenu menu, Vector<String> names) {
		// Synchronised on the menu, as getMenuLogFiles is, so a rebuild and a filter of the same
		// menu do not interleave.
		synchronized (menu) {
			int size = menu.getMenuComponentCount();
			LOGGER.atInfo().log("syncMenuWithTree:menu size = " + size);
			JMenuItem menuItem;
			Component component;
			for (int i = 0; i < size; i++) {
				LOGGER.atInfo().log("syncMenuWithTree:menu size now = " + menu.getMenuComponentCount());
				component = menu.getMenuComponent(i);
				// Separators and other non-item components keep their visibility, and any visible
				// one also counts toward enabling the menu in the second loop.
				if (!(component instanceof JMenuItem)) {
					continue;
				}

				menuItem = (JMenuItem) component;
				menuItem.setVisible(names.contains(menuItem.getText()));
			}

			boolean enable = false;
			for (int i = 0; i < size; i++) {
				component = menu.getMenuComponent(i);
				if (component.isVisible()) {
					enable = true;
					break;
				}
			}

			menu.setEnabled(enable);
		}
	}

	public void getMenuLogFiles(JMenu menu, String logDir, String fileFilters, String actionCommand, boolean trim,
			boolean runID) {

		synchronized (menu) {
			// The menu is emptied before the checks, so without a simulation or file manager it is
			// left empty.
			SimulationPeriod workspace = getSimulation();
			menu.removeAll();
			if (workspace == null)
				return;

			RmiFileManager fileManager;
			if ((fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote()) == null) {
				System.out.println("getMenuLogsFiles: ERROR no RmiFileManager! ");
				return;
			}

			try {
				// fileFilters is a comma list: *.log,*.html gives the two filters *.log and
				// *.html.
				Vector<String> filterVec = new Vector<String>();
				StringTokenizer st = new StringTokenizer(fileFilters, ",");
				while (st.hasMoreTokens()) {
					filterVec.add(st.nextToken());
				}

				String dir = workspace.getSimulationPath() + "/" + logDir;
				Vector<?> fileVec;
				if ((fileVec = fileManager.getRemoteFileIDList(ClientApp.app().getUser(), dir, filterVec)) == null)
					return;

				// of files sharing a base name, keep only the most recently modified
				Vector<Identifier> tmpVec = new Vector<Identifier>(fileVec.size());
				Identifier fileID;
				// Worked example: fileVec holds a.log modified at 5 and a.html at 9. At i = 1,
				// a.html finds a.log with the same base name and a different path and is newer, so
				// a.html is kept and a.log removed. At i = 0 only a.html remains, has no earlier
				// file and is already kept, so the menu shows one item a.
				for (int i = fileVec.size() - 1; i >= 0; --i) {
					fileID = (Identifier) fileVec.get(i);

					String fileName = RMAIO.getPathNoExtension(fileID.getPath());
					boolean found = false;
					Identifier innerFileID;
					String innerFileName;
					if (i > 0) {
						for (int j = i - 1; j >= 0; --j) {
							innerFileID = (Identifier) fileVec.get(j);
							innerFileName = RMAIO.getPathNoExtension(innerFileID.getPath());
							if (innerFileName.equals(fileName) && !fileID.getPath().equals(innerFileID.getPath())) {
								if (fileID.lastModified() > innerFileID.lastModified()) {
									tmpVec.add(fileID);
									fileVec.remove(innerFileID);
								} else {
									tmpVec.add(innerFileID);
									fileVec.remove(i);
								}
								found = true;
								break;
							}
						}
					}

					if (!found && !tmpVec.contains(fileID)) {
						tmpVec.add(fileID);
					}
				}

				Identifier id;
				String logName;
				JMenuItem ja;
				// Null entries are skipped. The label is the file name without extension, mapped
				// to a run's user name when runID is true; the full path goes to the tooltip and
				// to the item name, which actionPerformed hands to viewLog.
				for (int i = 0; i < tmpVec.size(); i++) {
					id = tmpVec.get(i);
					if (id == null)
						continue;
					logName = id.getName();
					logName = RMAIO.getFileNameNoExtension(logName);

					if (runID)
						logName = convertRunIDtoName(logName);

					ja = new JMenuItem(logName);
					ja.setName(id.getPath());
					ja.setActionCommand(actionCommand);
					ja.setToolTipText(id.getPath());
					ja.addActionListener(this);
					menu.add(ja);
				}
			} catch (RemoteException e) {
				System.out.println("getMenuLogFiles: RMI Error getting directory listing from FileManager " + e);
			}
		}// sync
	}

	/*
	 * Maps a run file name back to the user name of the matching simulation run or trial run.
	 */
	String convertRunIDtoName(String runID) {
		// Returns its input for null or empty names, without a simulation, or when the simulation
		// has no runs.
		if (runID == null || runID.length() == 0)
			return runID;

		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return runID;
		}

		Vector<?> simRuns;
		int size;
		if ((simRuns = workspace.getSimulationRuns()) == null || (size = simRuns.size()) == 0)
			return runID;

		SimulationRun simRun;
		Vector<?> trials;
		SimulationTrialRun trialRun;
		for (int i = 0, ii = size; i < ii; ++i) {
			simRun = (SimulationRun) simRuns.get(i);

			if (simRun == null)
				continue;

			// Runs are compared before their trials, each by its name converted with
			// userNameToFileName; the first match returns its user name, and an unmatched name
			// comes back unchanged.
			if (RMAIO.userNameToFileName(simRun.getName()).equals(runID))
				return simRun.getUserName();

			if ((trials = simRun.getTrials()) == null || (size = trials.size()) == 0)
				continue;

			for (int j = 0, jj = size; j < jj; ++j) {
				trialRun = (SimulationTrialRun) trials.get(j);

				if (trialRun == null)
					continue;
				if (RMAIO.userNameToFileName(trialRun.getName()).equals(runID))
					return trialRun.getUserName();
			}

		}
		return runID;
	}

	/**
	 * Follows the map glyph tree from the simulation run glyph to the system glyph, selects the
	 * reservoir there and lets the popup menu handler draw the plot; any missing level prints a
	 * message and returns null.
	 */
	public G2dDialog plotReservoir(String resName, String component) {
		SimulationRunGlyph simRunGlyph;

		if ((simRunGlyph = (SimulationRunGlyph) _frame.getMapPanel()
				.findGlyphOfClass(SimulationRunGlyph.class.getName())) == null) {
			System.out.println("plotReservoir: failed to find SimulationGlyph");
			return null;
		}

		RssSystemGlyph systemGlyph;
		if ((systemGlyph = (RssSystemGlyph) simRunGlyph.findGlyphOfClass(RssSystemGlyph.class.getName())) == null) {
			System.out.println("plotReservoir: failed to find RssSystemGlyph");
			return null;
		}

		ReservoirElement res;
		if ((res = systemGlyph.selectReservoir(resName, false, false)) == null) {
			System.out.println("plotReservoir: failed to find Reservoir " + resName);
			return null;
		}

		RSimPopupMenuHandler rmph = (RSimPopupMenuHandler) getPopupMenuHandler();
		return rmph.plotReservoir(res, component);
	}

	@Override
	public void resetWorkspace() {
		super.resetWorkspace();
		// Per-workspace state is dropped: the shared DP data, the popup handler and the user
		// report editor are cleared so they are rebuilt for the new workspace.
		RssSystemDPData.reset();
		_popupMenuHandler = null;
		_userReportEditor = null;
		_networkTxt.setEditable(false);
		// The user reports menu is rebuilt from the workspace's rss/reports folder, the same
		// folder menuEditUserReports and displayUserReportByName use.
		if (ClientApp.Workspace() != null)
			buildUserReportMenu(ClientApp.Workspace().getWorkspacePath() + "/rss/reports");
		_massInjectionMgr = null;
		if (_wqEditorLauncher != null) {
			_wqEditorLauncher.resetEditors();
		}
		// The mass injection manager is reopened for the new workspace after the old reference is
		// cleared; a failure leaves the field null.
		openMassInjectionManager();
	}

	/**
	 * Opens only the first MassInjectionManager listed for the rss workspace. Returns false
	 * without a workspace or when opening fails, which also shows a message; when none is listed
	 * the field stays null and true is returned.
	 */
	private boolean openMassInjectionManager() {
		ClientWorkspace workspace;
		if ((workspace = ClientApp.Workspace()) == null)
			return false;

		Vector<?> IDs;
		Identifier ID;
		if ((IDs = workspace.getManagerIDList("rss", MassInjectionManager.class.getName())).size() > 0
				&& (ID = (Identifier) IDs.elementAt(0)) != null) {
			_massInjectionMgr = (MassInjectionManager) workspace.openManager("rss", ID);
			if (_massInjectionMgr == null) {
				JOptionPane.showMessageDialog(this._frame, "Failed to Open Mass Injection Manager");
				return false;
			}
		}
		return true;
	}

	/**
	 * Hidden editor dialogs are released so the next edit call builds them afresh; visible ones
	 * are kept.
	 */
	public void refreshMode() {

		if (_resDlg != null && !_resDlg.isVisible()) {
			_resDlg = null;
		}

		if (_reachDlg != null && !_reachDlg.isVisible()) {
			_reachDlg = null;
		}

		if (_juncDlg != null && !_juncDlg.isVisible()) {
			_juncDlg = null;
		}

		if (_divDlg != null && !_divDlg.isVisible()) {
			_divDlg = null;
		}

		if (_stateVariableDialog != null && !_stateVariableDialog.isVisible()) {
			_stateVariableDialog = null;
		}

		if (_resSysOpsDlg != null && !_resSysOpsDlg.isVisible()) {
			_resSysOpsDlg = null;
		}

		if (_userReportEditor != null && !_userReportEditor.isVisible()) {
			_userReportEditor = null;
		}
	}

	public void setActiveSimRun(SimulationRun simRun) {

		// Only an RssSimulationRun becomes active; any other run, including null, clears
		// _activeSimRun.
		if (simRun instanceof RssSimulationRun) {
			final RssSimulationRun currentSimRun = (RssSimulationRun) simRun;
			RssAlt alt = currentSimRun.getRssAlt();
			// Water-quality menus are refreshed even when the same run is set again.
			updateWQMenus(alt);
			final RssSystem currentSystem = currentSimRun.getRssSystem();
			// The network conversion check and the listener change happen only when the run
			// changes.
			if (currentSimRun != _activeSimRun) {
				NetworkConversionMessage.NetworkChangeStatus status =
				NetworkConversionMessage.confirmNetworkConversion(currentSystem);
				// When the conversion has to be saved, the system is saved and the alternative's
				// stored system index and path are brought in line with it; the alternative itself
				// is saved only if that left it modified.
				if (status == NetworkConversionMessage.NetworkChangeStatus.ShouldBeSaved) {
					SimulationPeriod workspace = getSimulation();
					workspace.saveManager("rss", currentSystem);
					if (alt != null) {
						if (alt.getSystemIndex() != currentSystem.getIndex()) {
							alt.setSystemIndex(currentSystem.getIndex());
						}
						if (alt.getSystemPath() != currentSystem.getPath()) {
							alt.setSystemPath(currentSystem.getPath());
						}
						if (alt.isModified()) {
							workspace.saveManager("rss", alt);
						}

					}
				}
				// Add/Remove us as a listener if necessary.
				if (alt != null) {
					// This mode listens to the new alternative so its changes refresh the run
					// details panel, and stops listening to the previous run's alternative.
					alt.addModifiableListener(this);
				}
				RssAlt oldAlt;
				if (_activeSimRun != null && (oldAlt = _activeSimRun.getRssAlt()) != null) {
					oldAlt.removeModifiableListener(this);
				}
				
			}
			_activeSimRun = currentSimRun;
		} else {
			_activeSimRun = null;
		}
	}

	/**
	 * Both water-quality menus, editors and debug reports, are shown and enabled only when the
	 * alternative has water-quality options and shouldRunWq is true; a null alternative hides
	 * them.
	 */
	private void updateWQMenus(RssAlt alt) {
		boolean visible = false;
		if (alt != null) {
			visible = alt.hasWaterQualityOptions() && alt.getWaterQualityOptions().shouldRunWq();
		}
		_wqEditorsMenu.setVisible(visible);
		_wqEditorsMenu.setEnabled(visible);
		_wqDebugReportsMenu.setVisible(visible);
		_wqDebugReportsMenu.setEnabled(visible);

	}

	/**
	 * Returns the run set through setActiveSimRun, which can differ from the simulation tree's
	 * active run used by updateComputeButton.
	 */
	public SimulationRun getActiveRun() {
		return (SimulationRun) _activeSimRun;
	}

	/**
	 * Converts the simulation's run time window to a TimeWindow; null without a simulation or
	 * without a run time window.
	 */
	public TimeWindow getSimTimeWindow() {
		TimeWindow tw = null;
		SimulationPeriod sp = getSimulation();
		if (sp != null) {
			RunTimeWindow rtw = getSimulation().getRunTimeWindow();
			if (rtw != null) {
				HecTime sTime = rtw.getStartTime();
				HecTime eTime = rtw.getEndTime();
				Date sDate = sTime.getJavaDate(0);
				Date eDate = eTime.getJavaDate(0);
				tw = new TimeWindow(sDate, true, eDate, true);
			}
		}
		return tw;
	}

	/**
	 * Trial runs get the trial node type, every other run the regular rss run node.
	 */
	@Override
	public SimulationRunTreeNode newSimulationRunTreeNode(SimulationRun simRun, JTree tree) {
		if (simRun instanceof SimulationTrialRun) {
			return new RssSimTrialRunTreeNode((SimulationTrialRun) simRun, tree);
		}
		return new RssSimulationRunTreeNode(simRun, tree);
	}

	/**
	 * The tree uses the rss tree class with the shared cell renderer.
	 */
	protected SimulationTree createSimulationTree(SimulationTreeNode rootNode) {
		SimulationTree simTree = new RssSimulationTree(rootNode);
		simTree.setCellRenderer(new SimulationTreeCellRenderer());
		return simTree;
	}

	/**
	 * Needs both a simulation and an active run. The editor is reused, pointed at the workspace's
	 * rss/reports folder, the active run's rss run and its network, and the menu is rebuilt after
	 * it opens so new reports appear.
	 */
	public void menuEditUserReports() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			ClientApp.app().postWarning("Please open a Simulation before attempting to display a report",
					"No Simulation");
			return;
		}

		SimulationRun activeRun;
		if ((activeRun = (SimulationRun) _activeSimRun) == null) {
			ClientApp.app().postWarning("Please set a Run active before attempting to display a report",
					"No Forecast Run");
			return;
		}

		if (_userReportEditor == null) {
			_userReportEditor = new UserReportEditor(_frame);
		}
		String reportPath = ClientApp.Workspace().getWorkspacePath() + "/rss/reports";
		_userReportEditor.setReportDirectory(reportPath);
		RssRun rssRun = getRssRun();
		_userReportEditor.setRun(rssRun);
		_userReportEditor.setNetwork(getNetwork());
		_userReportEditor.setVisible(true);
		buildUserReportMenu(reportPath);
	}

	public void buildUserReportMenu(String reportDirectory) {
		PriroVanReportsFactory.buildUserReportMenu(reportDirectory, _userReportsMenu, this);
	}

	/**
	 * The menu is rebuilt first so newly saved reports are found. Only items with the userReport
	 * action command are compared, case-insensitively against their text, and the first match's
	 * name, the report path, is displayed; no match prints a message and returns null.
	 */
	public UserReportViewerFrame displayUserReportByName(String reportName, boolean visible) {
		_userReportsMenu.getMenuComponentCount();
		buildUserReportMenu(ClientApp.Workspace().getWorkspacePath() + "/rss/reports");
		Component component;

		int count = _userReportsMenu.getMenuComponentCount();

		for (int i = 0; i < count; ++i) {
			component = _userReportsMenu.getMenuComponent(i);
			if (!(component instanceof JMenuItem)) {
				continue;
			}
			JMenuItem menuItem = (JMenuItem) component;
			if ("userReport".equals(menuItem.getActionCommand())) {
				if (reportName.equalsIgnoreCase(menuItem.getText())) {
					return displayUserReport(menuItem.getName(), visible);
				}
			}
		}
		System.out.println("displayUserReportByName:failed to find script item " + reportName);
		return null;
	}

	/**
	 * Shows the report at once; the two-argument form lets callers keep it hidden.
	 */
	public UserReportViewerFrame displayUserReport(String reportPath) {

		return PriroVanReportsFactory.displayUserReport(getSimulation(), (SimulationRun) _activeSimRun, getRssRun(),
				reportPath, true);
	}

	public UserReportViewerFrame displayUserReport(String reportPath, boolean visible) {
		return PriroVanReportsFactory.displayUserReport(getSimulation(), (SimulationRun) _activeSimRun, getRssRun(),
				reportPath, visible);
	}

	/**
	 * Uses this mode's own simulation dialog with the table border title from getTablePanelBorder.
	 */
	protected hec.clientapp.client.CreateSimulationDialog getSimulationDialog(Frame parent, boolean modal) {
		SimulationDialog dialog = new SimulationDialog(parent, modal);
		dialog.setTablePanelBorderTitle(getTablePanelBorder());
		return dialog;
	}

	public void runSimulationExtract() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			ClientApp.app().postWarning("Please open a Simulation first", "No Simulation");
			return;
		}
		// Water-quality editors are reset before extracting. Success needs both runExtract
		// returning true and no errors recorded by the extract model; otherwise the recorded
		// errors are reported.
		if (_wqEditorLauncher != null) {
			_wqEditorLauncher.resetEditors();
		}
		_frame.setWaitCursor();
		try {
			SimulationExtract extract;
			extract = getExtractModel();

			if (workspace.runExtract(extract) && !((SimulationExtractModel) extract).hasError())
				_frame.printMessage("Extract Complete.");
			else {
				tellUserAboutExtractErrors(((SimulationExtractModel) extract).getErrors());
			}

		} finally {
			_frame.setDefaultCursor();
		}
	}

	private void tellUserAboutExtractErrors(List<String> errors) {
		if (_frame != null && _frame.isVisible()) {// no dialog if the frame isn't shown
			// Dialogs appear only with a visible frame: the first dialog comes up first, and only
			// when it is not canceled does the second dialog list the errors, one per line. The
			// log line and status message are written in every case.
			ExtractFailuresDialog d = new ExtractFailuresDialog(_frame);
			d.setVisible(true);
			if (!d.wasCanceled()) {
				RmaJDialog errorsDialog = new RmaJDialog(_frame, "Extract Errors", false);
				Container pane = errorsDialog.getContentPane();
				pane.setLayout(new GridBagLayout());
				StringBuilder string = new StringBuilder();
				for (int i = 0; i < errors.size(); i++) {
					string.append(errors.get(i)).append("\n");
				}
				RmaJTextArea textArea = new RmaJTextArea(string.toString());
				textArea.setEditable(false);
				// The text area row takes all spare space in both directions; the Close button row
				// below has weighty 0 so it keeps its height and stretches only horizontally.
				GridBagConstraints gbcText = new GridBagConstraints();
				gbcText.gridx = GridBagConstraints.RELATIVE;
				gbcText.gridy = GridBagConstraints.RELATIVE;
				gbcText.gridwidth = GridBagConstraints.REMAINDER;
				gbcText.weightx = 1.0;
				gbcText.weighty = 1.0;
				gbcText.anchor = GridBagConstraints.NORTHWEST;
				gbcText.fill = GridBagConstraints.BOTH;
				gbcText.insets = RmaInsets.INSETS5505;
				JScrollPane pane2 = new JScrollPane(textArea);
				pane.add(pane2, gbcText);
				ButtonCmdPanel btn = new ButtonCmdPanel(ButtonCmdPanel.CLOSE_BUTTON);
				gbcText.gridx = GridBagConstraints.RELATIVE;
				gbcText.gridy = GridBagConstraints.RELATIVE;
				gbcText.gridwidth = GridBagConstraints.REMAINDER;
				gbcText.weightx = 1.0;
				gbcText.weighty = 0.0;
				gbcText.anchor = GridBagConstraints.SOUTHWEST;
				gbcText.fill = GridBagConstraints.HORIZONTAL;
				gbcText.insets = RmaInsets.INSETS5555;
				pane.add(btn, gbcText);
				// Close disposes the non-modal errors dialog.
				btn.addCmdPanelListener(new ButtonCmdPanelListener() {
					@Override
					public void buttonCmdActionPerformed(ActionEvent event) {
						errorsDialog.dispose();
					}
				});
				errorsDialog.pack();
				errorsDialog.setSize(900, 400);
				errorsDialog.setLocationRelativeTo(_frame);
				errorsDialog.setVisible(true);
			}
		}
		LOGGER.atInfo().log("Errors Occurred in the Simulation Extract");
		ClientApp.frame().printMessage("Errors Occurred in the Simulation Extract");
	}

	public void saveAlternativeResults() {
		SimulationRun activeRun;

		// Copies the active run's results into the reference results folder: the run's DSS records
		// into a DSS file of the same name, then the run's output file.
		if ((activeRun = getActiveRun()) == null) {
			ClientApp.app().postWarning("No Active Run", "Warning");
			return;
		}

		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			ClientApp.app().postWarning("No Simulation Selected", "Warning");
			return;
		}

		// prompt to continue
		int rVal = JOptionPane.YES_OPTION;
		// With no visible frame the confirmation is skipped and YES assumed, so the save also
		// works without a user interface.
		if (ClientApp.frame() != null && ClientApp.frame().isVisible()) {
			rVal = JOptionPane.showConfirmDialog(_frame,
					"Saving the reference results will overwrite any previous reference results.\n"
							+ "Are you sure?",
					"Confirm Save", JOptionPane.YES_NO_OPTION);
		}

		if (rVal != JOptionPane.YES_OPTION)
			return;

		String dssResultsFolder = workspace.getReferenceResultsPath();
		String refDssPath = dssResultsFolder + "/" + workspace.getOutputDSSFileName();
		DSSManager dssFileManager = workspace.getDSSFileManager();
		DSSIdentifier testDSSID = new DSSIdentifier(workspace.getOutputDSSFilePath());
		DSSIdentifier refDSSID = new DSSIdentifier(refDssPath);

		Vector<?> dssPathNames;
		try {
			// Finds the pathnames in the output DSS file that belong to the active run's key; a
			// RemoteException here ends the save.
			dssPathNames = dssFileManager.searchDSSPaths(testDSSID, "", "", "", "", "", activeRun.getKey());
		} catch (RemoteException e) {
			System.out.println("saveAlternativeResults:Error searching dss paths. RemoteException " + e);
			e.printStackTrace();
			return;
		}

		RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		if (dssPathNames != null && dssPathNames.size() > 0) {

			// try to create the file
			try {
				// The reference file is created only when missing; a null identifier from newFile
				// stops the save, while a RemoteException is printed and the copy is still
				// attempted.
				if (!fileManager.fileExists(refDssPath)) {
					Identifier refFileId = new Identifier(refDssPath);
					refFileId = fileManager.newFile(ClientApp.app().getUser(), refFileId);
					if (refFileId == null) {
						ClientApp.app().postError("Failed to create reference results dss file\n" + refDssPath, "Error");
						return;
					}
				}
			} catch (RemoteException e) {
				System.out.println("saveAlternativeResults:Error creating results DSS file. RemoteException " + e);
				e.printStackTrace();
			}

			int nSaved;
			try {
				nSaved = dssFileManager.copyRecordsFrom(workspace.getOutputDSSFilePath(), refDssPath, dssPathNames);
				// Reports copied against found records, e.g. Saved 40 of 42 pathnames followed by
				// the reference file path.
				ClientApp.app().postMessage("Saved " + nSaved + " of " + dssPathNames.size() + " pathnames to " + refDssPath, "", -1);

			} catch (RemoteException e) {
				System.out.println("saveAlternativeResults:Error saving results. RemoteException " + e);
				e.printStackTrace();
			}
		} else
			ClientApp.app().postMessage("No pathnames found", "", -1);

		RssRun activeRss;

		// The run's output file is copied into the same folder under its own file name; a missing
		// file or failed copy posts an error.
		if ((activeRss = getRssRun()) != null) {
			String outFilePath = activeRss.getOutputFile(true);
			try {
				if (fileManager.fileExists(outFilePath)) {
					String newPath = dssResultsFolder + "/" + RMAIO.getFileFromPath(outFilePath);
					if (!fileManager.copyFile(new Identifier(outFilePath), new Identifier(newPath)))
						ClientApp.app().postError("Failed to copy RssOut file to " + newPath, "Copy Failed");
				} else
					ClientApp.app().postError("Failed to find RssOutFile " + outFilePath, "Missing File");
				return;

			} catch (RemoteException e) {
				System.out.println("saveAlternativeResults:Error copying RssOut file. RemoteException " + e);
				e.printStackTrace();
				return;
			}

		}
	}

	/**
	 * Lets the user pick a *.out file, starting in the reference results folder, and opens the
	 * comparison dialog for it; closing the chooser without OK does nothing.
	 */
	public void runDssComparison() {
		RemoteFileChooser _fileDlg = new RemoteFileChooser(_frame, true); // parent, modal

		SimulationPeriod workspace = getSimulation();
		_fileDlg.setPath(workspace.getReferenceResultsPath());
		_fileDlg.setFile("*.out");
		_fileDlg.setWorkspace(ClientApp.Workspace());
		_fileDlg.setFileManager((RmiFileManager) ClientApp.app().getFileManager().getRemote());

		_fileDlg.fillDialog();
		_fileDlg.setTitle("Select Results output");
		_fileDlg.setVisible(true);

		if (!_fileDlg.ok()) {
			return;
		}

		Identifier resultsFile = _fileDlg.getIdentifier();

		AltDssComparisonDlg dssDialog = new AltDssComparisonDlg(_frame, workspace, resultsFile);
		dssDialog.setVisible(true);
	}

	/**
	 * Displays a basic simulation list report, refreshing it if it already exists.
	 */
	public void displaySimulationsReport() {
		if (_simulationsReport == null)
			_simulationsReport = new SimulationListReport(_frame);
		else
			_simulationsReport.fillForm();
		_simulationsReport.setVisible(true);
	}

	public boolean switchModeOk() {
		if (_simulation != null) {
			// An answer of 0 or less cancels the switch; otherwise the simulation's managers are
			// reloaded and the manager maps rebuilt.
			int answer = checkAndSaveManagerChanges(ClientApp.app().getAppType(), _simulation, _simulation.getClass().getName(), SIMULATION_TYPE, false);

			if (answer <= 0) {
				return false; // cancel mode switch
			}

			_simulation.reloadManagers();
			updateManagerMaps();
		}

		return true;
	}

	public void replaceFromBaseAction() {
		// The simulation is saved before the modal copy dialog opens; a canceled dialog skips the
		// water-quality refresh.
		saveSimulation();
		CopySimulationDataDialog copyDataDlg = new CopySimulationDataDialog(ClientApp.frame(), true);
		copyDataDlg.setRefreshData();
		if (getSimulation() != null)
			copyDataDlg.setSimulation(getSimulation());

		copyDataDlg.setVisible(true);
		if (copyDataDlg.isCanceled())
			return;

		updateAfterReplaceFromBase();
	}

	/**
	 * Replaced data can change the water-quality setup, so editors are reset and the menus
	 * recomputed from the active alternative.
	 */
	void updateAfterReplaceFromBase() {
		if (_wqEditorLauncher != null) {
			_wqEditorLauncher.resetEditors();
		}
		updateWQMenus(getActiveRssAlt());
	}

	/**
	 * The alternative of the active run, or null when the active run is not an RssSimulationRun.
	 */
	public RssAlt getActiveRssAlt() {
		SimulationRun simRun = getActiveRun();
		if (simRun instanceof RssSimulationRun) {
			final RssSimulationRun currentSimRun = (RssSimulationRun) simRun;
			return currentSimRun.getRssAlt();
		}
		return null;
	}
	
	@Override
	public boolean computeRun(SimulationRun simRun, int cpuCount, boolean waitForComplete, boolean overwriteLog) {
		ModelAlt modelAlt = simRun.getModelAlt("rss");

		RssRun rssRun;
		RssAlt rssAlt;

		if (_wqEditorLauncher != null) {
			_wqEditorLauncher.resetEditors();
		}
		// A run without an rss alternative goes straight to the base compute with no checks or
		// prompts.
		if (modelAlt == null || (rssAlt = (RssAlt) modelAlt.getManager()) == null)
			return super.computeRun(simRun, cpuCount, waitForComplete, overwriteLog);

		// Both the timestep and its increment must differ from -1 for the timestep to count as
		// defined. In that case only the flow method is reported: FLOW_COMPUTE_INSTANT means
		// instantaneous and any other value means period average.
		if (rssAlt.getTimestep() != -1 && rssAlt.getTimestepIncrement() != -1)// a timestep has been defined
		{
			// A defined timestep only reports the chosen flow method; the prompts and settings
			// below run only for the undefined case.
			if (rssAlt.getFlowComputeType() == RssAlt.FLOW_COMPUTE_INSTANT)
				rssAlt.printMessage("User-Determined Flow Computation Method: Instantaneous");
			else
				rssAlt.printMessage("User-Determined Flow Computation Method: Period Average");
		} else {
			// Set computeOptions.
			if ((rssRun = getRssRun(simRun.getName())) != null) {
				// Only on the undefined-timestep path are the run's holdout, unregulated and log
				// level options copied into the alternative.
				rssAlt.setComputeHoldout(rssRun.getComputeHoldout());
				rssAlt.setComputeUnReg(rssRun.getComputeUnReg());
				rssAlt.setLogLevel(rssRun.getLogLevel());
			}

			// Use the run's timestep, otherwise the one from the head water.
			int seconds;
			// steap holds the step as the two numbers later passed to setTimeStep; it comes from
			// the run time window when its step is valid, otherwise from the alternative's
			// headwater step, and seconds and timestep describe the same step.
			String timestep;
			int[] steap;
			if (rssRun != null && rssRun.getRunTimeWindow() != null
					&& RMAConst.isValidValue(rssRun.getRunTimeWindow().getTimeStep())) {
				seconds = rssRun.getRunTimeWindow().getTimeStepSeconds();
				timestep = rssRun.getRunTimeWindow().getTimeStepString(0);
				steap = RunTimeWindow.getTimeStep(timestep);
			} else {
				steap = RssAlt.getHeadwaterTimeStep(rssAlt);
				timestep = RunTimeWindow.getTimeStepString(steap[0], steap[1]);
				seconds = RunTimeWindow.getTimeStepSeconds(steap[0], steap[1]);
			}
			// The system is pointed at the run that supplied the options, which may be null.
			RssSystem system;
			if ((system = rssAlt.getSystem()) != null) {
				system.setRssRun(rssRun);
			}

			// Set the flow compute type.
			int computeType = rssAlt.getFlowComputeType(seconds);
			// The flow compute type depends on the step length in seconds. Code 1 is labelled
			// period average and turns per-average flow on below; 2 is labelled instantaneous; any
			// other value is called default, and like 2 it turns per-average flow off.
			String computeTypeText = "default";
			switch (computeType) {
			case 1:
				computeTypeText = "period average";
				break;
			case 2:
				computeTypeText = "instantanteous";
				break;
			default:
				break;
			}
			// Prompt for acceptance of timestep and compute type
			int rVal = JOptionPane.OK_OPTION;
			// With a visible frame the user must confirm the derived step; without one the choice
			// is printed and the compute goes ahead. Cancel returns false before anything is set
			// on the alternative.
			if (ClientApp.frame() != null && ClientApp.frame().isVisible()) {
				rVal = JOptionPane.showConfirmDialog(_frame,
						"<html>" + simRun.getUserName() + "'s timestep is undefined."
								+ "<br>To set it to the simulation's timestep of <b>" + timestep
								+ "</b><br>with a flow compute type of <b>" + computeTypeText + "</b><br> and continue the compute, select OK."
								+ "<br>To set it to something else, select Cancel<br>and edit " + simRun.getUserName() + "'s in the Alternative Editor",
						"Undefined TimeStep", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			} else {
				System.out.println(simRun.getUserName() + "'s timestep is undefined. It is being set to the simulation's timestep of "
						+ timestep + " with a flow compute type of " + computeTypeText);
			}

			if (rVal != JOptionPane.OK_OPTION)
				return false;

			// The alternative keeps the accepted step and flow type for this and later computes.
			rssAlt.setTimeStep(steap[0], steap[1]);
			rssAlt.setPerAvgFlow(computeType == 1);
		}

		// Only for background computes with a visible frame: the last compute time recorded for
		// the alternative is compared with the run's last modification time.
		if (!waitForComplete && getFrame().isVisible()) {
			AltItem item = RunDetailsUtilities.findAltItem(simRun);
			// The compute-time key joins the alternative name and index, e.g. Base and 2 give
			// Base2; without an alternative item both parts are empty.
			String altName = "";
			String altIndex = "";
			if (item != null) {
				altName = item.getAltName();
				altIndex = Integer.toString(item.getAltIndex());
			}

			long computeTime = getSimulation().getAltComputeTime(altName + altIndex, "rss");

			List<RunInfo> models = getRunInfo(simRun);

			if (models != null && !models.isEmpty() && (rssRun = getRssRun(models.get(0).runName)) != null) {
				ComputeStatus rssRunStatus = rssRun.getLastComputeStatus();
				// Worked example: compute time 1000 and last modified 2000 marks the run changed
				// and computes without asking. Compute time 3000 and last modified 2000 asks
				// whether to re-compute, and No returns false. Compute time 0, modified 0 and
				// status NOT_COMPUTED asks nothing and keeps the caller's waitForComplete; the
				// other two cases wait for completion.
				if (computeTime < rssRun.getLastModifiedTime()) {
					rssRunStatus = ComputeStatus.CHANGED;
					waitForComplete = true;
				} else if (computeTime != 0L || rssRunStatus == ComputeStatus.SUCCESSFUL
						|| rssRunStatus == ComputeStatus.SKIPPED) {
					String message = "<html><b>" + simRun.getUserName()
							+ "</b> has not been changed since its last successful compute.<br><br>Continue with re-compute?</html>";
					String label = "Confirm Compute for " + simRun.getUserName();
					Window topWindow = RmaJFrame.getTopWindow();
					if (topWindow == null) {
						topWindow = getFrame();
					}
					if (JOptionPane.showConfirmDialog(topWindow, message, label, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
						return false;
					}
					waitForComplete = true;
				}
			}
		}
		return super.computeRun(simRun, cpuCount, waitForComplete, overwriteLog);
	}

	/**
	 * Re-links every network node to the stream reach of its stream index in the simulation's
	 * alignment, then resets each junction's stream. Nodes whose index has no reach keep their
	 * stream; without a network or alignment nothing is relinked and the details panel is not
	 * refreshed.
	 */
	protected void simulationEditComplete() {
		RssSystem system = this.getNetwork();

		if (_wqEditorLauncher != null) {
			_wqEditorLauncher.resetEditors();
		}
		if (system == null) { // no system!
			return;
		}

		// _alignment is shared with addManagerMaps, which puts it first in the map layer list.
		_alignment = _simulation.getStreamAlignment();
		if (_alignment == null) { // no alignment!
			return;
		}

		Vector<?> rssNodes = system.getNodeVector();

		int rssIndex;
		StreamElement st;
		RssNode node;
		for (int i = 0; i < rssNodes.size(); i++) {
			node = (RssNode) rssNodes.get(i);

			rssIndex = node.getStreamIndex();
			st = _alignment.findReach(rssIndex);
			if (st == null) {
				continue;
			}
			node.setStream(st);
		}
		
		// Junctions are reset only after every node has been given its new stream.
		JunctionElement junction;
		Vector<?> junctions = system.getElementVectorByClass(JunctionElement.class);
		for (int j = 0; j < junctions.size(); j++) {
			junction = (JunctionElement) junctions.get(j);
			junction.resetStream();

		}
		updateSimRunDetailsPanel();
	}
	
	@Override
	public void updateManagerMaps() {
		super.updateManagerMaps();
		RssSystem system = getNetwork();
		// When the network changes, the listener is removed from the previous network before the
		// new one is registered, so modification events come from the network shown.
		if(system  != _network) {
			if(_network != null) {
				_network.removeModifiableListener(this);
			}
			
		}
		_network = system;
		// The field shows the name with a trailing asterisk while modified, e.g. Main* for an
		// unsaved network named Main, and none without a network.
		if(_network != null) {
			_network.addModifiableListener(this);
			if(_network.isModified()) {
				_networkTxt.setText(_network.getName()+"*");
			} else {
				_networkTxt.setText(_network.getName());
			}
			_networkTxt.setCaretPosition(0);
			setNetworkFieldToolTip(_network.getDescription());
		} else {
			_networkTxt.setText("none");
			setNetworkFieldToolTip(null);
		}
	}

	/**
	 * Map layers in list order: alignment, then the water-quality layers, each only when
	 * shouldComputeWaterQuality is true, then the active run.
	 */
	public void addManagerMaps() {
		Vector<Object> managerMaps = new Vector<Object>();

		if (_alignment != null) {
			managerMaps.addElement(_alignment);
		}

		// Only add the following manager maps if water quality is enabled!
		if (_massInjectionMgr != null && shouldComputeWaterQuality()) {
			managerMaps.add(_massInjectionMgr);
		}

		WqGeometry geometry = getGeometryDataManager();
		if (geometry != null && shouldComputeWaterQuality()) {
			managerMaps.add(new ReachCellsMapObject(geometry));
			CrossSectionManager csm = geometry.getCrossSectionManager();
			if(csm != null) {
				String rasFile = csm.getRasFile();
				// Cross sections are added only when a RAS file is named and exists through the
				// remote file manager; a RemoteException during the check is logged at FINE and
				// the cross sections are left off the map.
				if (rasFile != null && !rasFile.isEmpty()) {
					RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
					try {
						if(fileManager.fileExists(rasFile)){
							managerMaps.add(csm);
						}
					} catch (RemoteException e) {
						Logger.getLogger(RssSystemGlyph.class.getName()).log(Level.FINE, "RAS Cross Section File does not exist. Ignoring glyph draw.", e);
					}
				}	
			}
		}

		MetData metData = getMetDataManager();
		if (metData != null && shouldComputeWaterQuality()) {
			managerMaps.add(metData);
		}

		ObsDatasetManager observedDataSetManager = getObservedDataSetManager();
		if (observedDataSetManager != null && shouldComputeWaterQuality()) {
			managerMaps.add(observedDataSetManager);
		}

		if (getActiveRun() != null) {
			managerMaps.addElement(getActiveRun());
		}

		// The map panel receives the whole list at once, then glyph states are taken again from
		// the toolbar.
		_frame.getMapPanel().resetManagerMaps(managerMaps);
		_frame.setGlyphStateFromToolbar();
	}

	@Override
	public MetStationSetDialog displayMetDataSetEditor(MetData metData) {
		return _wqEditorLauncher.displayMetDataSetEditor(metData);
	}

	/**
	 * Unlike getObservedDataSetManager, this skips the workspace's advanced water-quality option
	 * and only needs an active rss alternative with water-quality options.
	 */
	@Override
	public ObsDatasetManager getSelectedObsDataSet() {
		SimulationRun simRun = getActiveRun();
		if (simRun instanceof RssSimulationRun) {
			RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
			RssAlt alt = rssSimulationRun.getRssAlt();
			if (alt == null) {
				return null;
			}
			if (alt.hasWaterQualityOptions()) {
				AltWaterQualityOptions waterQualityOptions = alt.getWaterQualityOptions();
				return waterQualityOptions.getObservedDataSetManager(alt);
			}
		}
		return null;
	}

	private void setNetworkFieldToolTip(String description) {
		RssSystem rssSystem = getNetwork();
		// Tooltip rules: no description gives just the network name; a description gives the bold
		// name, a rule and the description converted to HTML with its first six characters dropped
		// before this method's own html prefix is added; with no network the default text is used.
		if (description == null || description.length() == 0) {
			if (rssSystem != null) {
				_networkTxt.setToolTipText(rssSystem.getName());
				return;
			}
		} else {
			String htmlDescription = RMAIO.toHtmlString(description);
			htmlDescription = htmlDescription.substring(6);
			if (rssSystem != null) {
				String text = "<html><b>" + rssSystem.getName() + "</b><br><hr>" + htmlDescription;
				_networkTxt.setToolTipText(text);
				return;
			}
		}
		_networkTxt.setToolTipText("Active Reservoir Network Name");

	}
	
	@Override
	public void modifiedStateChanged(Modifiable object, boolean modified) {
		// The details panel is refreshed for any watched object, network or alternative; the name
		// field changes only for the displayed network.
		updateSimRunDetailsPanel();
		if (object != _network) {
			return;
		}
		if(_network.isModified()) {
			_networkTxt.setText(_network.getName()+"*");
		} else {
			_networkTxt.setText(_network.getName());
		}
	}

	/**
	 * Fills the details panel for the selected tree node: a trial node gives its trial run and a
	 * regular run node its run; any other selection leaves the panel as it is.
	 */
	private void updateSimRunDetailsPanel() {
		Object selectedNode = _simulationTree.getLastSelectedPathComponent();
		SimulationRun currentRun = null;
		if (selectedNode instanceof SimTrialRunTreeNode) {
			SimTrialRunTreeNode trialNode = (SimTrialRunTreeNode) selectedNode;
			currentRun = trialNode.getTrialSimulationRun();
		} else if (selectedNode instanceof SimulationRunTreeNode) {
			SimulationRunTreeNode normalNode = (SimulationRunTreeNode) selectedNode;
			currentRun = normalNode.getSimulationRun();
		}

		if(currentRun != null) {
			getSimRunDetailsPanel().fillPanel(getSimulation(), currentRun);
		}
		
	}

	/**
	 * For each visible plot, every DSS time-series glyph in every viewport is marked unloaded,
	 * loaded again and its line rebuilt from the new times and values; each viewport is marked
	 * dirty and the plot repainted once.
	 */
	public void refreshPlots() {// this comes from the reports menu
		Vector<G2dDialog> openPlots = G2dDialog.getVisibleDialogs();
		for (int i=0; i < openPlots.size(); i++) {
			G2dDialog dialog = openPlots.get(i);
			Viewport viewports[] = dialog.getPlotpanel().getViewports();
			for (int j=0; j < viewports.length; j++) {
				Vector<?> glyphs = viewports[j].getGlyphVector();
				for (int k=0; k < glyphs.size(); k++) {
					G2dGlyph glyph = (G2dGlyph)glyphs.get(k);
					if (glyph instanceof SimpleDSSTimeSeriesGlyph) {
						SimpleDSSTimeSeriesGlyph tsGlyph = (SimpleDSSTimeSeriesGlyph)glyph;
						SimpleDSSTimeSeries timeSeries = (SimpleDSSTimeSeries)tsGlyph.getG2dObject();
						timeSeries.setLoaded(false);
						timeSeries.load();
						G2dTimeSeriesLine line = (G2dTimeSeriesLine)tsGlyph.getLine();
						line.clearLineData();
						line.setRawTimeSeriesData(timeSeries.tdata, timeSeries.ydata, null);
					}
				}
				viewports[j].setDirty();
			}
			dialog.getPlotpanel().paintGfx();
		}
	}
	@Override
	protected RmiProgressImpl createComputeProgress(SimulationRun run, Frame frame) {
		// RssSimulationRun computes use the ensemble progress window; if its constructor throws,
		// null is returned rather than the base progress.
		if(run instanceof RssSimulationRun){
			try {
				return new EnsembleRmiProgressImpl(frame);
			} catch (RemoteException e) {
				return null;// have nothing else to fall back to
			}
		}
		return super.createComputeProgress(run, frame);
	}

	/**
	 * Opens the log at the given path in a non-modal text viewer, in HTML mode when the path ends
	 * with .html; null paths are ignored.
	 */
	public void viewLog(String logPath) {
		if (logPath == null)
			return;

		_frame.setWaitCursor();
		try {
			Identifier fileId = new Identifier(logPath);

			Identifier textFileID = ClientApp.app().openRemoteFileID(fileId);

			EnsembleRmiTextFileReaderJDialog jfile = new EnsembleRmiTextFileReaderJDialog(_frame, false,
					textFileID.getName());
			jfile.setHTTPText(textFileID.getPath().endsWith(".html"));

			jfile.fillForm(textFileID);
			jfile.setLocationRelativeTo(_frame);
			jfile.setVisible(true);
		} finally {
			_frame.setDefaultCursor();
		}

	}

	@Override
	public boolean setSimulation(SimulationPeriod workspace) {
		boolean result = super.setSimulation(workspace);
		// The water-quality editor launcher is handed every new simulation, whatever the base
		// class returned.
		this._wqEditorLauncher.setWorkspace(workspace);
		return result;
	}

	/**
	 * The water-quality display methods share one shape: null without a simulation, otherwise the
	 * launcher gets the matching manager, which is null when water quality is not computed for the
	 * active alternative.
	 */
	public GeometryEditor displayGeometryEditor() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		WqGeometry geom = getGeometryDataManager();
		return _wqEditorLauncher.displayGeometryEditor(geom);
	}

	public ConstituentSetEditor displayWqConstituentsEditor() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		ConstituentSetManager csmgr = getConstituentSetManager();
		return _wqEditorLauncher.displayWqConstituentsEditor(csmgr);
	}

	public DispersionCoefEditor displayDispersionCoeffEditor() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		DispersionSetManager dsm = getDispersionSetManager();
		return _wqEditorLauncher.displayDispersionCoeffEditor(dsm);
	}

	/**
	 * The inputs table needs water quality to be computed and an active rss alternative with
	 * water-quality options; otherwise nothing opens and null is returned.
	 */
	public WqTsTable displayWqInputsDialog() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		if (shouldComputeWaterQuality()) {// Must check Advanced options and alternative here
			SimulationRun simRun = getActiveRun();
			if (simRun instanceof RssSimulationRun) {
				RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
				RssAlt alt = rssSimulationRun.getRssAlt();
				if (alt == null) {
					return null;
				}
				if (alt.hasWaterQualityOptions()) {
					return _wqEditorLauncher.displayWqTsTable(alt);
				}
			}
		}
		return null;
	}

	/**
	 * Same as the overload taking MetData, with the manager looked up from the active alternative.
	 */
	public MetStationSetDialog displayMetDataSetEditor() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		MetData metData = getMetDataManager();
		return _wqEditorLauncher.displayMetDataSetEditor(metData);
	}

	public BoundaryConditionEditorDialog displayBoundaryConditionEditor() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		BoundaryConditionSetManager boundaryConditionSetManager = getBoundaryConditionSetManager();
		return _wqEditorLauncher.displayBoundaryConditionEditor(boundaryConditionSetManager);
	}

	public MassInjectionEditor displayMassInjectionEditor() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		MassInjectionSetManager massInjectionSetManager = getMassInjectionSetManager();
		return _wqEditorLauncher.displayMassInjectionEditor(massInjectionSetManager);
	}

	public ObservedStationSetDialog displayObservedDataSetEditor() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		ObsDatasetManager observedDataSetManager = getObservedDataSetManager();
		return _wqEditorLauncher.displayObservedDataSetEditor(observedDataSetManager);
	}

	public InitialConditionsEditor displayInitialConditionsEditor() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		InitialConditionSetManager initialConditionsSetManager = getInitialConditionsSetManager();
		return _wqEditorLauncher.displayInitialConditionsEditor(initialConditionsSetManager);
	}

	public ParameterSetEditor displayWqParameterEditor() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		ParameterSetManager wqParameterSetMgr = getParameterSetManager();
		return _wqEditorLauncher.displayWqParameterEditor(wqParameterSetMgr);
	}

	/**
	 * The run details panel for this mode is the rss variant.
	 */
	protected SimulationRunDetailsPanel createSimulationRunDetailsPanel() {
		return new RSSSimRunDetailsPanel();
	}

	/**
	 * Null unless a simulation is open, shouldComputeWaterQuality is true and the active run is an
	 * RssSimulationRun whose alternative has water-quality options; the geometry manager then
	 * comes from those options for that alternative.
	 */
	public WqGeometry getGeometryDataManager() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		if (shouldComputeWaterQuality()) {// Must check Advanced options and alternative here
			SimulationRun simRun = getActiveRun();
			if (simRun instanceof RssSimulationRun) {
				RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
				RssAlt alt = rssSimulationRun.getRssAlt();
				if (alt == null) {
					return null;
				}
				if (alt.hasWaterQualityOptions()) {
					AltWaterQualityOptions waterQualityOptions = alt.getWaterQualityOptions();
					return waterQualityOptions.getGeometryManager(alt);
				}
			}
		}
		return null;
	}

	/**
	 * Same gate as getGeometryDataManager, returning the observed data set manager;
	 * getSelectedObsDataSet gives the same manager without the compute check.
	 */
	public ObsDatasetManager getObservedDataSetManager() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		if (shouldComputeWaterQuality()) {
			SimulationRun simRun = getActiveRun();
			if (simRun instanceof RssSimulationRun) {
				RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
				RssAlt alt = rssSimulationRun.getRssAlt();
				if (alt == null) {
					return null;
				}
				if (alt.hasWaterQualityOptions()) {
					AltWaterQualityOptions waterQualityOptions = alt.getWaterQualityOptions();
					return waterQualityOptions.getObservedDataSetManager(alt);
				}
			}
		}
		return null;
	}

	/**
	 * Same gate; returns the mass injection set manager that the mass injection editors open.
	 */
	@Override
	public MassInjectionSetManager getMassInjectionSetManager() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		if (shouldComputeWaterQuality()) {// Must check Advanced options and alternative here
			SimulationRun simRun = getActiveRun();
			if (simRun instanceof RssSimulationRun) {
				RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
				RssAlt alt = rssSimulationRun.getRssAlt();
				if (alt == null) {
					return null;
				}
				if (alt.hasWaterQualityOptions()) {
					AltWaterQualityOptions waterQualityOptions = alt.getWaterQualityOptions();
					return waterQualityOptions.getMassInjectionSetManager(alt);
				}
			}
		}
		return null;
	}

	/**
	 * Passes the given site along with the set manager, which may be null under the same gate.
	 */
	@Override
	public MassInjectionEditor displayMassInjectionEditor(WQMassInjectionSite massInjectionSite) {
		MassInjectionSetManager massInjectionSetManager = getMassInjectionSetManager();
		return _wqEditorLauncher.displayMassInjectionEditor(massInjectionSetManager, massInjectionSite);
	}

	/**
	 * The workspace-level manager opened by openMassInjectionManager, separate from the
	 * per-alternative set manager.
	 */
	@Override
	public MassInjectionManager getMassInjectionMgr() {
		return _massInjectionMgr;
	}

	@Override
	public WaterQualityEditors getEditorLaucher() {
		return _wqEditorLauncher;
	}

	/**
	 * Same gate; returns the initial condition sets of the active alternative.
	 */
	public InitialConditionSetManager getInitialConditionsSetManager() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		if (shouldComputeWaterQuality()) {// Must check Advanced options and alternative here
			SimulationRun simRun = getActiveRun();
			if (simRun instanceof RssSimulationRun) {
				RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
				RssAlt alt = rssSimulationRun.getRssAlt();
				if (alt == null) {
					return null;
				}
				if (alt.hasWaterQualityOptions()) {
					AltWaterQualityOptions waterQualityOptions = alt.getWaterQualityOptions();
					return waterQualityOptions.getInitialConditionsSetManager(alt);
				}
			}
		}
		return null;
	}

	/**
	 * Same gate; returns the water-quality parameter sets of the active alternative.
	 */
	public ParameterSetManager getParameterSetManager() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		if (shouldComputeWaterQuality()) {// Must check Advanced options and alternative here
			SimulationRun simRun = getActiveRun();
			if (simRun instanceof RssSimulationRun) {
				RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
				RssAlt alt = rssSimulationRun.getRssAlt();
				if (alt == null) {
					return null;
				}
				if (alt.hasWaterQualityOptions()) {
					AltWaterQualityOptions waterQualityOptions = alt.getWaterQualityOptions();
					return waterQualityOptions.getParameterSetManager(alt);
				}
			}
		}
		return null;
	}

	/**
	 * Same gate; returns the boundary condition sets of the active alternative.
	 */
	public BoundaryConditionSetManager getBoundaryConditionSetManager() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		if (shouldComputeWaterQuality()) {// Must check Advanced options and alternative here
			SimulationRun simRun = getActiveRun();
			if (simRun instanceof RssSimulationRun) {
				RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
				RssAlt alt = rssSimulationRun.getRssAlt();
				if (alt == null) {
					return null;
				}
				if (alt.hasWaterQualityOptions()) {
					AltWaterQualityOptions waterQualityOptions = alt.getWaterQualityOptions();
					return waterQualityOptions.getBcManager(alt);
				}
			}
		}
		return null;
	}

	/**
	 * Same gate; returns the met data of the active alternative, which addManagerMaps also draws.
	 */
	public MetData getMetDataManager() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		if (shouldComputeWaterQuality()) {// Must check Advanced options and alternative here
			SimulationRun simRun = getActiveRun();
			if (simRun instanceof RssSimulationRun) {
				RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
				RssAlt alt = rssSimulationRun.getRssAlt();
				if (alt == null) {
					return null;
				}
				if (alt.hasWaterQualityOptions()) {
					AltWaterQualityOptions waterQualityOptions = alt.getWaterQualityOptions();
					return waterQualityOptions.getMetDataManager(alt);
				}
			}
		}
		return null;
	}

	/**
	 * Same gate; returns the constituent sets of the active alternative.
	 */
	public ConstituentSetManager getConstituentSetManager() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		if (shouldComputeWaterQuality()) {// Must check Advanced options and alternative here
			SimulationRun simRun = getActiveRun();
			if (simRun instanceof RssSimulationRun) {
				RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
				RssAlt alt = rssSimulationRun.getRssAlt();
				if (alt == null) {
					return null;
				}
				if (alt.hasWaterQualityOptions()) {
					AltWaterQualityOptions waterQualityOptions = alt.getWaterQualityOptions();
					return waterQualityOptions.getConstituentSetManager(alt);
				}
			}
		}
		return null;
	}

	/**
	 * Same gate; returns the dispersion coefficient sets of the active alternative.
	 */
	public DispersionSetManager getDispersionSetManager() {
		SimulationPeriod workspace;
		if ((workspace = getSimulation()) == null) {
			return null;
		}
		if (shouldComputeWaterQuality()) {// Must check Advanced options and alternative here
			SimulationRun simRun = getActiveRun();
			if (simRun instanceof RssSimulationRun) {
				RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
				RssAlt alt = rssSimulationRun.getRssAlt();
				if (alt == null) {
					return null;
				}
				if (alt.hasWaterQualityOptions()) {
					AltWaterQualityOptions waterQualityOptions = alt.getWaterQualityOptions();
					return waterQualityOptions.getDispersionSetManager(alt);
				}
			}
		}
		return null;
	}

	/**
	 * True only when the base workspace's rss advanced options enable water quality and the active
	 * alternative asks for it; either RemoteException gives false with a printed message.
	 */
	public boolean shouldComputeWaterQuality() {
		RssRmiWorkspace workspace = (RssRmiWorkspace) ClientApp.Workspace().getChildWorkspace("rss");

		try {// always work with the base workspace
			// If the child workspace is an HecRmiWorkspace, the rss workspace is taken from its
			// base workspace instead; otherwise the current one is kept.
			RmiWorkspace wksp = workspace.getChildWorkspace("");
			if (wksp instanceof HecRmiWorkspace) {
				HecRmiWorkspace hecRmiWorkspace = (HecRmiWorkspace) wksp;
				workspace = (RssRmiWorkspace) hecRmiWorkspace.getBaseWorkspace().getChildWorkspace("rss");
			}
		} catch (RemoteException e) {
			System.out.println("shouldComputeWaterQuality:exception getting base wksp options" + e);
			return false;
		}
		RssAdvancedOptions advancedOptions = null;

		try {
			if (workspace != null) {
				advancedOptions = workspace.getRssAdvancedOptions();
			}
		} catch (RemoteException e) {
			System.out.println("shouldComputeWaterQuality:exception getting advanced options" + e);
			return false;
		}

		// Missing advanced options count as water quality switched off.
		if (advancedOptions == null || !advancedOptions.hasWaterQuality()) {
			return false;
		}
		return doesAltUseWaterQuality();
	}

	/**
	 * Checks only the active alternative: it must belong to an rss run, have water-quality
	 * options, and have shouldRunWq true.
	 */
	public boolean doesAltUseWaterQuality() {
		SimulationRun simRun = getActiveRun();
		if (simRun instanceof RssSimulationRun) {
			RssSimulationRun rssSimulationRun = (RssSimulationRun) simRun;
			RssAlt alt = rssSimulationRun.getRssAlt();
			if (alt == null) {
				return false;
			}
			if (alt.hasWaterQualityOptions()) {
				AltWaterQualityOptions waterQualityOptions = alt.getWaterQualityOptions();
				return waterQualityOptions.shouldRunWq();
			}
		}
		return false;
	}

}
