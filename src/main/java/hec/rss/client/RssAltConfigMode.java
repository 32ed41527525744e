/*
 * Lets the user pick an alternative and one of its runs, edit the network elements on the map,
 * start a compute, and plot or report the results. The constructor builds the menu, a control
 * panel with two combo boxes and time-window labels, and the map tool buttons. Menu items, buttons
 * and map popups all report to actionPerformed, which dispatches on component names and item
 * texts. The fields alternative and run hold the current selection, and updateManagerMaps copies
 * the system and time series set out of the alternative, refreshes the labels and hands the loaded
 * managers to the map. populateManagerChoice and populateRunChoice rebuild the boxes with this
 * listener detached and return identifier vectors that itemStateChanged reads by the box's
 * selected index.
 */
package hec.rss.client;

import hec.client.RenameDlg;
import hec.client.RunObserver;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.HecClientFrame;
import hec.clientapp.client.HecG2dDialog;
import hec.clientapp.client.ManagerChooser;
import hec.clientapp.client.RmiProgressImpl;
import hec.clientapp.client.RmiTextFileReaderJDialog;
import hec.clientapp.model.Manager;
import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.dssgui.ListSelection;
import hec.heclib.dss.DataReference;
import hec.heclib.dss.Group;
import hec.heclib.util.intContainer;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.map.ButtonGifStrings;
import hec.map.LocalPt;
import hec.map.MapToolPanel;
import hec.map.MousePanAdapter;
import hec.model.Node;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.model.TsDataSetName;
import hec.properties.HECProperties;
import hec.rss.model.ControlStructure;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.JunctionElement;
import hec.rss.model.ModelConst;
import hec.rss.model.Operations;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.server.DiversionEditorDlg;
import hec.rss.server.JunctionDialog;
import hec.rss.server.NameRssAltDialog;
import hec.rss.server.ReachDlg;
import hec.rss.server.RssComputeFrame;
import hec.rss.server.RssSpecifyReleaseDialog;
import hec.rss.server.TSDataSetDialog;
import hec.server.NameDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.swing.RmaJComboBox;

/**
 * Registers itself as the action listener for every menu item, button and popup entry it builds,
 * as the item listener of both combo boxes and as the run observer given to computes. All user
 * input and compute completion therefore arrive at methods of this one object.
 */
public class RssAltConfigMode extends ClientMode implements RunObserver, ActionListener, ItemListener {

   	/**
   	 * Reservoir editor window, created on first use by openReservoirEditor or openReservoirDialog
   	 * and then reused, with the current system handed to it before each showing.
   	 */
   	private ReservoirJFrame reservoirFrame = null;


	/**
	 * reachDialog and diversionDialog are created once and reused; junctionDialog is replaced by a
	 * new dialog on every showJunctionDialog call.
	 */
	private ReachDlg reachDialog = null;
	private JunctionDialog junctionDialog = null;
	private TSDataSetDialog tsDataSetDialog = null;
	private DiversionEditorDlg diversionDialog = null;
	/**
	 * Run editor created on the first Run Edit press and reused, receiving the current run each
	 * time it is shown.
	 */
	private RssComputeFrame computeFrame = null;

	/**
	 * Loaded or created by resetWorkspace, and passed to the map ahead of the other managers by
	 * updateManagerMaps when present.
	 */
	private StreamAlignment streamAlignment = null;
	/**
	 * The alternative and run being worked on; switching either one loads the new manager first
	 * and unloads the previous one from the workspace afterwards.
	 */
	private RssAlt alternative = null;
	/**
	 * Copied from the current alternative by updateManagerMaps, so code reading these fields
	 * depends on that method having run after the alternative changed.
	 */
	private RssSystem rssSystem = null;
	/**
	 * Reset to null by resetWorkspace and passed to the unsaved-change checks and saves that run
	 * before switching or computing.
	 */
	private Operations operations = null;
	private RssRun run = null;
	private TSDataSet inputTSDataSet = null;

	private Vector systemManagerList = new Vector();
	private Vector tsManagerList = new Vector();

	/**
	 * Identifiers returned by populateManagerChoice; itemStateChanged reads it with the
	 * alternative box's selected index, which lines up as long as no identifier without a name was
	 * skipped while filling the box.
	 */
	private Vector alternativeIdentifiers = new Vector();

	/**
	 * Run identifiers in run box order, built by populateRunChoice from the current alternative's
	 * run list.
	 */
	private Vector runIdentifiers = new Vector();

	/**
	 * Both boxes are filled only by populateManagerChoice and populateRunChoice, which detach this
	 * listener while rebuilding so that filling a box does not load managers.
	 */
	private RmaJComboBox alternativeChoice = new RmaJComboBox();
	private RmaJComboBox runChoice = new RmaJComboBox();

	/**
	 * The text of these labels is rewritten by updateManagerMaps; operationsLabel is kept up to
	 * date there but is never placed on the control panel.
	 */
	private JLabel systemLabel;
	private JLabel operationsLabel;
	private JLabel tsDataSetLabel;
	private JLabel lookbackLabel;
	private JLabel startTimeLabel;
	private JLabel endTimeLabel;

	/**
	 * Release overrides dialog, replaced on every menu request; runComplete refreshes it and
	 * modeClosing disposes it.
	 */
	private transient RssSpecifyReleaseDialog releaseDialog = null;
	
	/**
	 * Progress display and its wrapper are created on the first Compute and reused; on a networked
	 * client the display is exported so the compute can report back to it.
	 */
	private transient RmiProgressImpl progressDisplay = null;
	private transient RemoteWrapper remoteWrapper = null;

	/**
	 * Each report frame is replaced by a new one on every request, with a visible old frame hidden
	 * first.
	 */
	private RssSummaryJFrame reservoirSummaryFrame = null;
	private RssSummaryJFrame junctionSummaryFrame = null;
	private RssSummaryJFrame stageSummaryFrame = null;
	/**
	 * Log viewer for the current run, replaced on each View Compute Log request.
	 */
	private RmiTextFileReaderJDialog logReaderDialog = null;

	public RssAltConfigMode(HecClientFrame frame) {
		// The menu, control panel and map tools are built in that order once the base mode holds
		// the frame, since buildMapTools reads the frame's map panel.
		super(frame);
		buildMenu();
		buildControlPanel();
		buildMapTools();
	}

	protected void buildMenu()	{
		// Menu items are matched in actionPerformed by their setName value, not by their label, so
		// a name changed here must be changed there too.
		setMenuName("Alternative Configuration");

		// Alternative menu
		JMenu alternativeMenu = new JMenu("Alternative");
		alternativeMenu.setMnemonic((int) 'A');
		// New
		JMenu altMenu = new JMenu("Alternative");
		altMenu.setMnemonic((int) 't');
		// Alternative submenu; each item reports to this object, which dispatches on the item
		// name.
		JMenuItem item = new JMenuItem("New", KeyEvent.VK_N);
		item.setName("altNew");
		item.addActionListener(this);
		altMenu.add(item);
		// Open
		item = new JMenuItem("Open", KeyEvent.VK_O);
		item.setName("altOpen");
		item.addActionListener(this);
		altMenu.add(item);
		// Save
		item = new JMenuItem("Save", KeyEvent.VK_S);
		item.setName("altSave");
		item.addActionListener(this);
		altMenu.add(item);
		// Save As
		item = new JMenuItem("Save As", KeyEvent.VK_A);
		item.setName("altSaveAs");
		item.addActionListener(this);
		altMenu.add(item);
		// Delete
		item = new JMenuItem("Delete", KeyEvent.VK_D);
		item.setName("altDelete");
		item.addActionListener(this);
		altMenu.add(item);
		// Rename
		item = new JMenuItem("Rename", KeyEvent.VK_R);
		item.setName("altRename");
		// The Rename items start disabled.
		item.setEnabled(false);
		item.addActionListener(this);
		altMenu.add(item);
		alternativeMenu.add(altMenu);

		// Run menu
		JMenu runMenu = new JMenu("Run");
		// Run submenu built the same way; its Release Overrides entry opens a dialog that needs a
		// current run.
		runMenu.setMnemonic((int) 'R');
		// New
		item = new JMenuItem("New", KeyEvent.VK_N);
		item.setName("runNew");
		item.addActionListener(this);
		runMenu.add(item);
		// Open
		item = new JMenuItem("Open", KeyEvent.VK_O);
		item.setName("runOpen");
		item.addActionListener(this);
		runMenu.add(item);
		// Save
		item = new JMenuItem("Save", KeyEvent.VK_S);
		item.setName("runSave");
		item.addActionListener(this);
		runMenu.add(item);
		// Save As
		item = new JMenuItem("Save As", KeyEvent.VK_A);
		item.setName("runSaveAs");
		item.addActionListener(this);
		runMenu.add(item);
		// Delete
		item = new JMenuItem("Delete", KeyEvent.VK_D);
		item.setName("runDelete");
		item.addActionListener(this);
		runMenu.add(item);
		// Rename
		item = new JMenuItem("Rename", KeyEvent.VK_R);
		item.setName("runRename");
		item.setEnabled(false);
		item.addActionListener(this);
		runMenu.add(item);
		runMenu.addSeparator();
		// Release Overrides
		item = new JMenuItem("Release Overrides", (int) 'e');
		item.setName("runSpecifyRelease");
		item.addActionListener(this);
		runMenu.add(item);
		alternativeMenu.add(runMenu);

		alternativeMenu.addSeparator();

		// Reservoir Summary Report
		item = new JMenuItem("Reservoir Summary Report", KeyEvent.VK_E);
		// Report items: the name picks the report kind that actionPerformed passes to
		// RssSummaryJFrame, 0 for reservoir, 1 for flow and 2 for stage summaries, while the
		// decision report goes through showDecisionReport instead.
		item.setName("resSumReport");
		item.addActionListener(this);
		alternativeMenu.add(item);
		// Release Decision Summary Report
		item = new JMenuItem("Release Decision Summary Report", KeyEvent.VK_D);
		item.setName("decisionSumReport");
		item.addActionListener(this);
		alternativeMenu.add(item);
		// Flow Summary Report
		item = new JMenuItem("Flow Summary Report", KeyEvent.VK_F);
		item.setName("jctSumReport");
		item.addActionListener(this);
		alternativeMenu.add(item);
		// Stage Summary Report
		item = new JMenuItem("Stage Summary Report", KeyEvent.VK_S);
		item.setName("stageSumReport");
		item.addActionListener(this);
		alternativeMenu.add(item);		
		item = new JMenuItem("View Compute Log", KeyEvent.VK_L);
		item.setName("viewComputeLog");
		item.addActionListener(this);
		alternativeMenu.add(item);

		alternativeMenu.addSeparator();
		// Save All hands off to the workspace's saveAllManagers.
		item = new JMenuItem("Save All", KeyEvent.VK_L);
		item.setName("saveAll");
		item.addActionListener(this);
		alternativeMenu.add(item);

		setMenu(alternativeMenu);
	}

	/**
	 * Lays out a single column: each component uses gridy RELATIVE so it lands below the previous
	 * one, and REMAINDER width ends its row. The two combo boxes take gridwidth 1 in column 0 so
	 * the Edit button that follows, at gridx 1 with REMAINDER, shares their row.
	 */
	protected void buildControlPanel()	{
		GridBagConstraints c;
		JLabel label;
		JButton button;
		JSeparator sep;
		// insets1 gives a 5 pixel top gap between groups, insets2 a 2 pixel top and 5 pixel left
		// gap, and insets3 only the 5 pixel left indent used for the run detail lines.
		Insets insets1 = new Insets(5, 0, 0, 0);
		Insets insets2 = new Insets(2, 5, 0, 0);
		Insets insets3 = new Insets(0, 5, 0, 0);

		label = new JLabel("Alternative Configuraton");
		label.setOpaque(true);
		label.setBackground(new Color(0, 128, 128));
		label.setForeground(Color.white);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets1;
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridheight = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		addControlPanelComponent(label, c);

		sep = new JSeparator();
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets1;
		c.weighty = 0.0;
		c.gridheight = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		addControlPanelComponent(sep, c);

		//Alternative Choice
		label = new JLabel("Alternative");
		label.setDisplayedMnemonic((int) 'l');
		// setLabelFor makes the label's mnemonic move focus into the combo box.
		label.setLabelFor(alternativeChoice);
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets1;
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		addControlPanelComponent(label, c);

		alternativeChoice.setName("alternativeChoice");
		// This listener is removed and re-added by the populate methods around every rebuild of
		// the box.
		alternativeChoice.addItemListener(this);
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = new Insets(2, 0, 0, 0);
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		addControlPanelComponent(alternativeChoice, c);

		// The Edit button sits right of the box with weightx 0, so the box takes all the extra
		// width.
		button = new JButton("Edit");
		button.setMnemonic((int) 'E');
		button.addActionListener(this);
		// Button names are what actionPerformed compares against.
		button.setName("AlternativesEdit");
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 1;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets2;
		c.weighty = 0.0;
		c.weightx = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		addControlPanelComponent(button, c);

		//Impact Region Set
		systemLabel = new JLabel("Impact Region Set");
		// Shows the system path once an alternative is loaded; it has a mnemonic but no
		// setLabelFor target, so the mnemonic moves no focus.
		systemLabel.setDisplayedMnemonic((int) 'I');
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets2;
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		addControlPanelComponent(systemLabel, c);

		//Operations (label is not added to the panel)
		operationsLabel = new JLabel("Operations");
		// updateManagerMaps still writes this label's text, so removing the label means changing
		// that method too.
		operationsLabel.setDisplayedMnemonic((int) 'O');
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets2;
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;

		//TSDataSet Label
		tsDataSetLabel = new JLabel("Hydrograph Time Series");
		// Shows the alternative's data set path after updateManagerMaps runs.
		tsDataSetLabel.setDisplayedMnemonic((int) 'H');
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets2;
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		addControlPanelComponent(tsDataSetLabel, c);

		//Run
		sep = new JSeparator();
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets1;
		c.weighty = 0.0;
		c.gridheight = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		addControlPanelComponent(sep, c);

		// The Run label's mnemonic focuses the run box.
		label = new JLabel("Run");
		label.setDisplayedMnemonic((int) 'R');
		label.setLabelFor(runChoice);
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets1;
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		addControlPanelComponent(label, c);

		runChoice.setName("runChoice");
		runChoice.addItemListener(this);
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = new Insets(0, 0, 0, 0);
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		addControlPanelComponent(runChoice, c);

		button = new JButton("Edit");
		button.setMnemonic((int) 'd');
		button.addActionListener(this);
		button.setName("RunEdit");
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 1;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets3;
		c.weighty = 0.0;
		c.weightx = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		addControlPanelComponent(button, c);

		//Run Time Window Information
		lookbackLabel = new JLabel("Lookback Time");
		// The time window lines start with placeholder text and are rewritten from the run's
		// RunTimeWindow by updateManagerMaps and by Run New.
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets3;
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		addControlPanelComponent(lookbackLabel, c);

		startTimeLabel = new JLabel("Start Time");
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets3;
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		addControlPanelComponent(startTimeLabel, c);

		endTimeLabel = new JLabel("End Time");
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets3;
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		addControlPanelComponent(endTimeLabel, c);

		//Compute Button
		button = new JButton("Compute");
		// Compute gets a 15 pixel top gap that sets it apart from the run details.
		button.setMnemonic((int) 'C');
		button.addActionListener(this);
		button.setName("Compute");
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = new Insets(15, 0, 0, 0);
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		addControlPanelComponent(button, c);

		button = new JButton("View Output");
		button.setMnemonic((int) 'O');
		button.addActionListener(this);
		button.setName("ViewOutput");
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = insets1;
		// weighty 1.0 on the last component takes all spare vertical space, and with anchor NORTH
		// it keeps the whole column packed at the top.
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		addControlPanelComponent(button, c);
	}

	/**
	 * Builds pointer, zoom and pan toggle buttons on a new MapToolPanel over the frame's map
	 * panel. Each button's mouse behaviour comes from the adapter class name in its
	 * ButtonGifStrings, and the pointer, at index 0, starts selected.
	 */
	protected void buildMapTools()	{
		setMapTools(new MapToolPanel(_frame.getMapPanel()));

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.NONE;

		JToggleButton pointer = new JToggleButton();
		ButtonGifStrings up0 = new ButtonGifStrings();
		// The pointer uses one image for all four button states.
		up0.up = "Images/Point.gif";
		up0.down = "Images/Point.gif";
		up0.over = "Images/Point.gif";
		up0.on = "Images/Point.gif";
		up0.borderPainted = true;
		up0.adapter = "hec.map.PointerMouseAdapter";
		_mapTools.addToolButton(pointer, up0, c);

		JToggleButton zoom = new JToggleButton();
		ButtonGifStrings up1 = new ButtonGifStrings();
		up1.up = "Images/ZoomUp.gif";
		up1.down = "Images/ZoomDown.gif";
		up1.over = "Images/ZoomUp.gif";
		up1.on = "Images/ZoomDown.gif";
		up1.borderPainted = true;
		up1.adapter = "hec.map.MouseZoomAdapter";
		_mapTools.addToolButton(zoom, up1, c);

		JToggleButton pan = new JToggleButton();
		// The pan button takes its images and adapter from the pan adapter's defaults.
		ButtonGifStrings up2 = MousePanAdapter.buildDefaultButtonGifStrings();
		// Set just before the last button is added so that button takes the spare vertical space
		// and the tools stay at the top.
		c.weighty = 1.0;
		_mapTools.addToolButton(pan, up2, c);

		_mapTools.selectButton(0);
	}

	/**
	 * Dispatches in two stages: button presses by component name, ending with a return, then menu
	 * items, first by the fixed names from buildMenu and then by item text for popup entries,
	 * whose names hold "Kind: element". The text tests are ordered, with exact texts such as
	 * "Edit" before the prefix tests on "Plot", and each Plot branch picks the element kind from
	 * the start of the item name.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		Object obj = evt.getSource();
		if (obj instanceof JButton)	{
			JButton button = (JButton) obj;
			if (button.getName().compareTo("AlternativesEdit") == 0) {
				// The wait cursor is set first, so every early return below restores the default
				// cursor itself.
				ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				NameRssAltDialog dlg = new NameRssAltDialog(_frame,true);
				dlg.setEditingMode(0);
				dlg.setTitle("Edit Alternative");
				dlg.setNameLabel("Name");
				// With no alternative loaded the dialog is built but never shown.
				if (alternative == null) {
					ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
				}
				dlg.setName(alternative.getName());
				dlg.setDescription(alternative.getDescription());

				// Editing needs at least one system and one time series set in the workspace; each
				// missing list ends the edit with a message.
				Vector vect = ClientApp.app().Workspace().getManagerIDList("rss","hec.rss.model.RssSystem");
				if(vect == null || vect.size() <= 0)	{
					ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					JOptionPane.showMessageDialog(_frame, "Please create a Reservoir System first");
					return;
				}
				dlg.setSystemIDList(vect);

				vect = ClientApp.app().Workspace().getManagerIDList("rss","hec.model.TSDataSet");
				if(vect == null || vect.size() <= 0)	{
					ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					JOptionPane.showMessageDialog(_frame, "Please create a Input Time Series first");
					return;
				}

				dlg.setTSDataSetIDList(vect);
				// Preselects the alternative's current system and time series set by name.
				dlg.selectSystem(alternative.getSystem().getName());
				dlg.selectTimeSeries(alternative.getInputTSDataSet().getName());
				dlg.setEditingAlternative(alternative);
				ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				dlg.setVisible(true);
				// After the dialog closes without cancel, this method writes back only the
				// description and the operation-set choices.
				if(!dlg.isCanceled())
				{
					alternative.setDescription(dlg.getDescription());
					Hashtable lastIndex = dlg.getOpSetIndex();
					if(lastIndex !=null)
					{
						// Clearing first means a set deselected in the dialog is removed rather
						// than kept beside the new choices.
						alternative.clearAllResOpSetSelection();
						//add the selected operation sets to the alternative
						Enumeration e = lastIndex.keys();
						intContainer intc;
						while (e.hasMoreElements()) {
							intc=(intContainer) e.nextElement();
							Integer selected = (Integer) lastIndex.get(intc);
							// Each entry passes its intContainer key's hashCode() and the Integer
							// chosen for it.
							alternative.addResOpSetSelection(intc.hashCode(),selected);
						}
					}
				}
			}
			if (button.getName().compareTo("RunEdit") == 0) {
				// computeFrame is created on the first press and reused for later runs; without a
				// run nothing opens.
				if(run != null)	{
					if(computeFrame == null)
						computeFrame = new RssComputeFrame(_frame);
					if(computeFrame != null)	{
						computeFrame.setRunObj(run);
						computeFrame.setVisible(true);
					}
				}
			}
			else if (button.getName().compareTo("RunSave") == 0) {
				saveRun(evt);
			}
			else if (button.getName().compareTo("Compute") == 0) {
				// A compute needs a run and a successful validateManagers, which may prompt for or
				// save unsaved managers first.
				if(run == null)
					return;
				if(validateManagers() == false)
					return;

				// A new compute starts only when no progress dialog is showing; a visible one is
				// brought to the front instead.
				if (progressDisplay == null  ||progressDisplay.getDialog() == null
					  ||  progressDisplay.getDialog().isVisible() == false) {
					// The progress display and wrapper are made once; when networked the display
					// is exported and the wrapper marked exported so the compute can call back
					// into it, and the display reports to this object as run observer.
					if(progressDisplay == null || remoteWrapper == null)	{
						remoteWrapper = new RemoteWrapper();
						try {
							progressDisplay = new RmiProgressImpl(ClientApp.app().frame());
							if (ClientApp.app().networked)	{
								progressDisplay.exportServer();
								remoteWrapper.setExported(true);
							}
							remoteWrapper.setRemote(progressDisplay);
							progressDisplay.addRemoteWrapper(remoteWrapper);
							progressDisplay.setRunObserver(this);
						} catch (RemoteException ex) {
							ex.printStackTrace();
						}
					}
					// Links both ways before starting: the progress display computes this run, and
					// the run sends progress through the wrapper and completion to runComplete.
					progressDisplay.setCompute(run);
					run.setUserInterface(remoteWrapper);
					run.setComputeObserver(this);


					// Without a remote file manager the block below is skipped, so no compute is
					// started.
					RmiFileManager rmiFileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
					if (rmiFileManager != null) {
						// The log path is workspace path + "/rss/" + run name + extension; a run
						// named Base with HTML logs enabled gives "<workspace>/rss/Base.html", the
						// same name viewComputeLog opens.
						String filename = ClientApp.app().Workspace().getWorkspacePath()+"/rss/"+run.getName()+this.getLogFileExtension();
						Identifier logIdentifier = new Identifier(filename);
						Identifier idf = null;
						try {
							// see if we can open the file, otherwise create new one
							idf = rmiFileManager.openFile(ClientApp.app().getUser(), logIdentifier);
							if (idf == null) {
								idf = rmiFileManager.newFile(ClientApp.app().getUser(), logIdentifier);
							}
							// When neither call yields a file the compute is abandoned before
							// makeCall.
							if (idf == null)
							{
									progressDisplay.getDisplay().printWarningMessage("Failed to get log file");
									return;
							}

							System.out.println("setLogFile: logfile now " + filename);
							progressDisplay.getDisplay().setLogFile(idf.getFile());
						} catch (RemoteException e) {
							// A remote failure here only prints a warning; makeCall still runs,
							// with no log file set.
							System.out.println("setLogFile: rmi error opening/creating logfile " + e);
							progressDisplay.getDisplay().printWarningMessage("Error opening/creating logfile");
						}

						progressDisplay.makeCall();
					}
				}
				else
				{
					progressDisplay.getDialog().toFront();
				}
			}
        	else if (button.getName().compareTo("ViewOutput") == 0) {
                // Opens a DSS file selection window in its remembered directory or the client's
                // default directory, opens rssout.dss in that directory and, when a run with a
                // time window is current, limits the view to the span from lookback time to end
                // time.
                boolean networked =  ClientApp.app().networked;
                ListSelection ls = new ListSelection("DSS-VUE", 2, false, networked);
				String directory = ls.getDirectory();
				if (directory == null) directory = ClientApp.app().getDssListDefaultDir();
                ls.setDirectory(directory);
                ls.setVisible(true);
                ls.openDSSFile(directory + "/rssout.dss");
                RunTimeWindow rtw;
                if (run != null) {
                    rtw = run.getRunTimeWindow();
                    if (rtw != null)
                        ls.setTimeWindow(rtw.getLookbackTime(),rtw.getEndTime(),true);
                }
            }
			// Ends button handling so the menu-item tests below are never reached for a button.
			return;
		}

		if (obj instanceof JMenuItem)	{
			JMenuItem item = (JMenuItem) obj;
			if (item.getName().compareTo("altNew") == 0) {
				// Before a new alternative replaces the current one, unsaved changes to the
				// system, time series set and run are offered for saving; a result of zero or less
				// abandons the command.
				if(checkAndSaveManagerChanges("rss", rssSystem,
				  "hec.rss.model.RssSystem", "Rss System") <= 0)
					return;
				if(checkAndSaveManagerChanges("rss", inputTSDataSet,
				  "hec.model.TSDataSet", "Hydrograph Time Series Set") <= 0)
					return;
				if(checkAndSaveManagerChanges("rss", run,
				  "hec.rss.model.RssRun", "Run") <= 0)
					return;

				String mgrAppName = "rss";
				String mgrTypeName = "hec.rss.model.RssAlt";
				String defFileExt = "ralt";
				String mgrTitle = "PriroVan Alternative";
				// Filled by createAlternativeIdentifier with the chosen system in slot 0 and the
				// time series set in slot 1, while resOpIndex receives the operation-set choices.
				Identifier[] idf = new Identifier[3];
				Hashtable resOpIndex = new Hashtable();

				//get name/description here
				Identifier alternativeID = null;
				if ((alternativeID = createAlternativeIdentifier(
					mgrTitle, alternativeIdentifiers, "",idf, resOpIndex)) == null)
					return;

				String name;
				if ((name = alternativeID.getName()) == null || name.length() == 0)
					return;
				// The workspace builds the file identifier from the name and the "ralt" extension;
				// the new manager is saved there at once, and a failed save leaves the current
				// alternative in place.
				Identifier path = ClientApp.app().Workspace().getManagerIdentifier(
				  mgrAppName, mgrTypeName,name, defFileExt);
				path.setDescription(alternativeID.getDescription());

				Manager manager = ClientApp.app().Workspace().newManager(mgrAppName, mgrTypeName);
				boolean success = ClientApp.app().Workspace().saveManagerAs(
				  mgrAppName,manager,path);
				if (!success)	{
					System.out.println("Unable to save " + mgrTitle);
					return;
				}

				if (manager != null) {
					// The previous alternative is unloaded before the new one takes its place.
					if (alternative != null)
						RSS.app().Workspace().unloadManager("rss", alternative.getIdentifier());

					alternative = (RssAlt) manager;
					// System and data set are stored as paths relative to the alternative,
					// matching what updateManagerMaps reads back through getRelativePath.
					alternative.setSystemPath(alternative.makeRelativePath(idf[0].getPath()));
					alternative.setDataSetPath(alternative.makeRelativePath(idf[1].getPath()));
					Enumeration e = resOpIndex.keys();
					intContainer intc;
					while (e.hasMoreElements()) {
						intc=(intContainer) e.nextElement();
						Integer selected = (Integer) resOpIndex.get(intc);
						alternative.addResOpSetSelection(intc.hashCode(),selected);
					}

					Identifier altIdentifier = alternative.getIdentifier();
					alternativeIdentifiers = populateManagerChoice("hec.rss.model.RssAlt", alternativeChoice,
					  altIdentifier);
					// A new alternative has no runs yet, so the run is cleared and the run box
					// rebuilt before the map is refreshed.
					run = null;
					populateRunChoice(altIdentifier);
					updateManagerMaps();
				}
			}
			else if (item.getName().compareTo("altOpen") == 0) {
				// Unsaved system, operations, time series and run changes are offered for saving
				// before choosing; a result of zero or less cancels the open.
				if(checkAndSaveManagerChanges("rss", rssSystem,
				  "hec.rss.model.RssSystem", "Impact Region System") <= 0)
					return;
				if(checkAndSaveManagerChanges("rss", operations,
				  "hec.rss.model.Operations", "PriroVan Operations") <= 0)
					return;
				if(checkAndSaveManagerChanges("rss", inputTSDataSet,
				  "hec.model.TSDataSet", "Hydrograph Time Series Set") <= 0)
					return;
				if(checkAndSaveManagerChanges("rss", run,
				  "hec.rss.model.RssRun", "Run") <= 0)
					return;
				Manager alt = chooseManager("rss",alternative,
				  "hec.rss.model.RssAlt","Alternative");

				// Selecting the chosen alternative in the box fires itemStateChanged, which does
				// the loading; if it is already the selected entry no event fires and nothing
				// reloads.
				if (alt != null)	{
					Identifier altIdentifier = ((RssAlt) alt).getIdentifier();
					selectManagerInBox(alternativeChoice,altIdentifier,alternativeIdentifiers);
				}
			}
			else if (item.getName().compareTo("altSave") == 0) {
				// When the plain save fails the user is sent to Save As to pick a target.
				if(!ClientApp.app().Workspace().saveManager("rss", alternative))
					saveAlternativeAs();

				// The box is rebuilt here only when a run is current.
				if (run != null)	{
					Identifier altIdentifier = alternative.getIdentifier();
					alternativeIdentifiers = populateManagerChoice("hec.rss.model.RssAlt", alternativeChoice,
					  altIdentifier);
				}
			}
			else if (item.getName().compareTo("altSaveAs") == 0) {
				saveAlternativeAs();
			}
			else if (item.getName().compareTo("altDelete") == 0) {
				// ManagerChooser in mode 2 picks the alternative to delete; a null identifier
				// means nothing was chosen.
				ManagerChooser dlg = new ManagerChooser(_frame, true);
				dlg.setMode(2);
				dlg.setTitle("HEC-PriroVan - Delete Alternative");
				dlg.setManagerType("rss", "hec.rss.model.RssAlt", "Alternative");
				dlg.setVisible(true);
				Identifier idf = dlg.getIdentifier();
				if (idf == null) {
					System.out.println("Unable to delete specified manager");
					return;
				}

				// The alternative is opened only to read its run names; every workspace run
				// manager whose name equals one of them is collected for deletion.
				RssAlt altDelete = (RssAlt) ClientApp.app().Workspace().openManager("rss", idf);
				Vector runIDList = ClientApp.app().Workspace().getManagerIDList("rss", "hec.rss.model.RssRun");
				Vector runList = altDelete.getRunList();
				Vector listToDelete = new Vector();
				if (runList != null)	{
					for (int i = 0; i < runList.size(); i++) {
						String runName = (String) runList.elementAt(i);
						for (int j = 0; j < runIDList.size(); j++)	{
							Identifier id = (Identifier) runIDList.elementAt(j);
							if (id.getName().compareTo(runName) == 0)	{
								listToDelete.addElement(id);
							}
						}
					}
				}

				// A run that fails to delete is reported on the console, and the alternative is
				// still deleted.
				for (int i = 0; i < listToDelete.size(); i++)	{
					Identifier id = (Identifier) listToDelete.elementAt(i);
					boolean success = ClientApp.app().Workspace().deleteManager("rss", id);
					if (!success)	{
						System.out.println("Unable to delete run manager -> " + id.getName());
					}
				}

				boolean success = ClientApp.app().Workspace().deleteManager("rss", idf);
				if (success)	{
					// The box entry is removed by name; the current alternative and run are
					// cleared only when no entry is left.
					alternativeChoice.removeItem(idf.getName());
					if (alternativeChoice.getItemCount() == 0) 	{
						alternative = null;
						run = null;
						runIdentifiers = populateRunChoice(null);
						updateManagerMaps();
					}
					// The identifier list is reread from the workspace instead of through
					// populateManagerChoice.
					alternativeIdentifiers = ClientApp.app().Workspace().getManagerIDList(
					  "rss", "hec.rss.model.RssAlt");
				}
				else	
					System.out.println("Unable to delete specified manager");
			}
			else if (item.getName().compareTo("altRename") == 0) {
				// The identifier is found by the name shown in the box; idf stays null for an
				// empty list, and found stays false when no name matches.
				String value = (String) alternativeChoice.getSelectedItem();
				Vector listIds = ClientApp.app().Workspace().getManagerIDList(
				  "rss", "hec.rss.model.RssAlt");
				Identifier idf = null;
				boolean found = false;
				for (int i = 0; i < listIds.size(); i++) {
					idf = (Identifier) listIds.elementAt(i);
					if (value.compareTo(idf.getName()) == 0) {
						found = true;
						break;
					}
				}

				if (idf == null || found == false) {
					System.out.println("Unable to rename non-existent alternative");
					return;
				}

				RenameDlg dlg = new RenameDlg(_frame, "Rename Alternative", true);
				dlg.setName(idf.getName());
				dlg.setDescription(idf.getDescription());
				if (idf.getFile() != null)
					dlg.setFileName(idf.getFile().getName());
				dlg.setVisible(true);
				// Only the in-memory Identifier's name and description change before the box is
				// rebuilt; this method makes no workspace call to rename the file.
				if (!dlg.getCanceled())	{
					idf.setName(dlg.getName());
					idf.setDescription(dlg.getDescription());
					populateManagerChoice("hec.rss.model.RssAlt",alternativeChoice,idf);
				}
			}
			else if (item.getName().compareTo("runNew") == 0) {
				// A run belongs to an alternative, so one must be loaded first.
				if(alternative==null)
				{
					//dialog to indicate that an alternative must be created before run
					JOptionPane.showMessageDialog(_frame, "You must create an alternative before creating a run.","",JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					// createNewManager asks for a run name among runIdentifiers and returns null
					// on cancel, which ends the command.
					RssRun newRun = (RssRun) createNewManager("rss", run,
					  "hec.rss.model.RssRun", "rssrun","PriroVan Run", runIdentifiers);
					if (newRun == null)
						return;

					if (run != null) {
						RSS.app().Workspace().unloadManager("rss", run.getIdentifier());
					}
					run = newRun;
					// The run records the alternative's full path and the alternative lists the
					// run by name, which is how populateRunChoice finds it later.
					run.setAltPath(alternative.getIdentifier().getPath());
					Identifier runIdentifier = run.getIdentifier();
					alternative.addRun(runIdentifier.getName());
					runIdentifiers = populateRunChoice(runIdentifier);

					RunTimeWindow rtw = run.getRunTimeWindow();
					lookbackLabel.setText("Lookback: " + rtw.getLookbackTimeString());
					startTimeLabel.setText("Start Time: " + rtw.getStartTimeString());
					endTimeLabel.setText("End Time: " + rtw.getEndTimeString());
					updateManagerMaps();
				}
			}
			else if (item.getName().compareTo("runOpen") == 0) {
				// After the chosen run is loaded, the alternative stored in its path is opened and
				// selected in the box.
				Manager runManager  = chooseManager("rss", run,
				  "hec.rss.model.RssRun", "PriroVan Run");
				if (runManager != null)	{
					if (run != null)
						RSS.app().Workspace().unloadManager("rss", run.getIdentifier());

					run = (RssRun) runManager;
					String path = run.getAltPath();
					Identifier altIdentifier = new Identifier(path);
					RssAlt alt = (RssAlt) ClientApp.app().Workspace().openManager("rss", altIdentifier);
					if (alt != null) {
						alt.getName();
						// This selection fires itemStateChanged, which loads that alternative and
						// replaces run with its first run; the check below puts the chosen run
						// back and unloads the one the event loaded.
						selectManagerInBox(alternativeChoice, alt.getIdentifier(),alternativeIdentifiers);
					}
					if (run != runManager) {
						if (run != null)
							RSS.app().Workspace().unloadManager("rss", run.getIdentifier());
						run = (RssRun) runManager;
					}
					runIdentifiers = populateRunChoice(run.getIdentifier());
					updateManagerMaps();
				}
			}
			else if (item.getName().compareTo("runSave") == 0) {
				saveRun(evt);
			}
			else if (item.getName().compareTo("runSaveAs") == 0) {
				saveRunAs();
			}
			else if (item.getName().compareTo("runDelete") == 0) {
				// Deletes the current run's manager and its entry in the alternative's run list,
				// then opens the first remaining run, if any.
				if (run == null)
					return;
				Identifier idf = run.getIdentifier();
				String runName = idf.getName();

				boolean success = ClientApp.app().Workspace().deleteManager("rss", idf);
				if (success) {
					alternative.deleteRun(runName);
					runIdentifiers = populateRunChoice(null);
					if (runIdentifiers.size() > 0) {
						idf = (Identifier) runIdentifiers.elementAt(0);
						run = (RssRun) ClientApp.app().Workspace().openManager("rss", idf);
					}
					else
						run = null;
					updateManagerMaps();
				}
				else
					System.out.println("Unable to delete specified manager");
			}
			else if (item.getName().compareTo("runRename") == 0) {
				// Works like the alternative rename, but also renames the entry in the
				// alternative's run list, since that list supplies the names populateRunChoice
				// shows.
				String value = (String) runChoice.getSelectedItem();
				Vector listIds = ClientApp.app().Workspace().getManagerIDList(
				  "rss", "hec.rss.model.RssRun");
				Identifier idf = null;
				boolean found = false;
				for (int i = 0; i < listIds.size(); i++) {
					idf = (Identifier) listIds.elementAt(i);
					if (value.compareTo(idf.getName()) == 0) {
						found = true;
						break;
					}
				}

				if (idf == null || found == false) {
					System.out.println("Unable to rename non-existent run");
					return;
				}

				RenameDlg dlg = new RenameDlg(_frame, "Rename Run", true);
				dlg.setName(idf.getName());
				dlg.setDescription(idf.getDescription());
				if (idf.getFile() != null)
					dlg.setFileName(idf.getFile().getName());
				dlg.setVisible(true);
				if (!dlg.getCanceled())	{
					idf.setName(dlg.getName());
					idf.setDescription(dlg.getDescription());
					alternative.renameRun(value,idf.getName());
					runIdentifiers = populateRunChoice(idf);
				}
			}
			else if (item.getName().compareTo("resSumReport") == 0) {
				// Each summary report gets a one-element vector holding the current run; the
				// second argument picks the report kind.
				if(reservoirSummaryFrame != null && reservoirSummaryFrame.isVisible())
				{
					reservoirSummaryFrame.setVisible(false);
				}
				Vector runv = new Vector();
				runv.add(run);
				reservoirSummaryFrame =  new RssSummaryJFrame(runv,0);
				reservoirSummaryFrame.setLocationRelativeTo(ClientApp.frame());
				reservoirSummaryFrame.setVisible(true);
			}
			else if (item.getName().compareTo("decisionSumReport") == 0) {
				// A null name asks for the decision report without a selected element.
				showDecisionReport(null);
			}
			else if (item.getName().compareTo("jctSumReport") == 0) {
				if(junctionSummaryFrame != null && junctionSummaryFrame.isVisible())
				{
					junctionSummaryFrame.setVisible(false);
				}
				Vector runv = new Vector();
				runv.add(run);
				junctionSummaryFrame =  new RssSummaryJFrame(runv,1);
				junctionSummaryFrame.setLocationRelativeTo(ClientApp.frame());
				junctionSummaryFrame.setVisible(true);
			}
			else if (item.getName().compareTo("stageSumReport") == 0) {
				if(stageSummaryFrame != null && stageSummaryFrame.isVisible())
				{
					stageSummaryFrame.setVisible(false);
				}
				Vector runv = new Vector();
				runv.add(run);
				stageSummaryFrame =  new RssSummaryJFrame(runv,2);
				stageSummaryFrame.setLocationRelativeTo(ClientApp.frame());
				stageSummaryFrame.setVisible(true);
			}
			else if (item.getName().compareTo("saveAll") == 0) {
				ClientApp.app().Workspace().saveAllManagers();
			}
			else if (item.getText().equals("Edit")) {
				// Popup item names look like "Reservoir: Lake A"; indexOf(": ") is 9 there, so ndx
				// becomes 11 and substring gives "Lake A". The kind before the colon picks the
				// editor.
				String name = item.getName();
				int ndx = name.indexOf(": ");
				if (ndx < 0)
					return;
				ndx += 2;
				// indexOf(...) == 0 tests that the name starts with the kind.
				if(name.indexOf("Junction") == 0)
					showJunctionDialog(name.substring(ndx));
				else if(name.indexOf("Reservoir") == 0)
					openReservoirEditor(name.substring(ndx));
				else if(name.indexOf("Reach") == 0)
					showReachDialog(name.substring(ndx));
				else if(name.indexOf("Diversion") == 0)
					showDiversionDialog(name.substring(ndx));
			}
			else if (item.getText().equals("Plot Flow")) {
				// The item name is passed as the plot title and "Flow" or "Stage" as the series
				// type.
				plotRunTimeSeries(item.getName(),"Flow");
			}
			else if (item.getText().equals("Plot Stage")) {
				plotRunTimeSeries(item.getName(),"Stage");
			}
			else if (item.getText().indexOf("Plot") == 0 && item.getName().indexOf("Junction") == 0 ) {
				// Junction plots read the element from _selectedObjects, which showJunctionPopup
				// set to that junction just before showing the menu; the item text chooses the
				// series.
				String name = item.getName();
				int ndx = name.indexOf(": ");
				if (ndx < 0) {
					return;
				}
				ndx += 2;
				String label = item.getText();
				String juncName = name.substring(ndx);
				name = label;
				String objname = name;
				if (_selectedObjects.size() <= 0) {
					return;
				}
				Vector tslist = new Vector();
				boolean optionDlg = false;

				JunctionElement elem = (JunctionElement) _selectedObjects.elementAt(0);
				// Reg/Unreg Flow takes the downstream node's flow proxies for both flag values and
				// turns on optionDlg, which adds the unregulated and cumulative local data sets to
				// the plot.
				if (objname.indexOf("Reg/Unreg Flow") >= 0) {
					Node node = elem.getDownstreamNode();
					TSRecordProxy proxy = node.getTSRecordProxy("Flow",true);
					if (proxy != null)
						tslist.addElement(proxy);
					proxy = node.getTSRecordProxy("Flow",false);
					if (proxy != null)
						tslist.addElement(proxy);
					name = juncName+" Reg/Unreg Flow";
					optionDlg = true;
				}
				else if (objname.indexOf("Regulated Flows") >= 0) {
					// Collects both flow proxies of every non-null node of the element.
					Vector _nodes = elem.getNodeVector();
					for (int i = 0; i < _nodes.size(); i++) {
						Node usNode = (Node) _nodes.elementAt(i);
						if (usNode == null)
							continue;
						TSRecordProxy proxy = usNode.getTSRecordProxy("Flow",true);
						if (proxy != null)
							tslist.addElement(proxy);
						proxy = usNode.getTSRecordProxy("Flow",false);
						if (proxy != null)
							tslist.addElement(proxy);
					}
					name = juncName+" Regulated Flows";
				}
				else if (objname.indexOf("Plot Reg/Unreg Stage") >= 0) {
					// The junction's function is cast to reach its stage proxy, requested only
					// with the false flag.
					Function fnc = elem.getFunction();
					TSRecordProxy proxy = ((RssTSLocationObject)fnc).getTSRecordProxy(ModelConst.STAGE_TYPE_NAME,false);
					if (proxy != null)
						tslist.addElement(proxy);
					name = juncName+" Reg/Unreg Stage";
					optionDlg = true;
				}
				plotFlowsWithOption(tslist,name,optionDlg);
			}//end of Junction
			else if (item.getText().indexOf("Plot") == 0 && item.getName().indexOf("Reach") == 0) {
				String name = item.getName();
				int ndx = name.indexOf(": ");
				if (ndx < 0)
					return;
				ndx += 2;
				String label = item.getText();
				String rchName = name.substring(ndx);
				name = label;
				String objname = name;
				if (_selectedObjects.size() <= 0)
					return;
				Vector tslist = new Vector();

				// Only Regulated Flows gathers series; with any other text plotFlows gets an empty
				// list and returns at once.
				ReachElement elem = (ReachElement) _selectedObjects.elementAt(0);
				if (objname.indexOf("Regulated Flows") >= 0) {
					Vector _nodes = elem.getNodeVector();
					for (int i = 0; i < _nodes.size(); i++) {
						Node usNode = (Node) _nodes.elementAt(i);
						if (usNode == null)
							continue;
						TSRecordProxy proxy = usNode.getTSRecordProxy("Flow",true);
						if (proxy != null)
							tslist.addElement(proxy);
                        proxy = usNode.getTSRecordProxy("Flow",false);
						if (proxy != null)
							tslist.addElement(proxy);
					}
					name = rchName+" Regulated Flows";
				}
				plotFlows(tslist,name);
			}
			else if (item.getText().indexOf("Plot") == 0 && item.getName().indexOf("Diversion") == 0) {
				String name = item.getName();
				int ndx = name.indexOf(": ");
				if (ndx < 0)
					return;
				ndx += 2;
				// The item text and element name are handed over; plotDiversionFlows takes the
				// element itself from _selectedObjects.
				plotDiversionFlows(item.getText(),name.substring(ndx));
			}
			else if (item.getText().indexOf("Plot") == 0 &&  item.getName().indexOf("Reservoir") == 0 ) {
				// Reservoir branches are tested in order against the item text, so "Plot Regulated
				// Flows" is caught by the first test before "Release" or any later text can match.
				String name = item.getName();
				int ndx = name.indexOf(": ");
				if (ndx < 0)
					return;
				ndx += 2;
				String label = item.getText();
				String resName = name.substring(ndx);
				name = label;
				String objname = name;
				if (_selectedObjects.size() <= 0)
					return;
				Vector tslist = new Vector();

				ReservoirElement elem = (ReservoirElement) _selectedObjects.elementAt(0);
				if (objname.indexOf("Regulated Flows") >= 0) {
					Vector _nodes = elem.getNodeVector();
					for (int i = 0; i < _nodes.size(); i++) {
						Node usNode = (Node) _nodes.elementAt(i);
						if (usNode == null)
							continue;
						// Reservoir nodes use the one-argument proxy lookup instead of asking for
						// a flag.
						TSRecordProxy proxy = usNode.getTSRecordProxy("Flow");
						if (proxy != null)
							tslist.addElement(proxy);
					}
					name = resName+" Regulated Flows";
				}
				else if (objname.indexOf("Outlets") >= 0) {
					// Outlets gathers the reservoir's downstream flow, then the downstream flows
					// of its Outlet, Spill and Dam parts; a missing node at any step returns
					// before anything is plotted.
					Node node = elem.getDownstreamNode();
					if (node == null)
						return;
					TSRecordProxy proxy = node.getTSRecordProxy("Flow");
					if (proxy != null)
						tslist.addElement(proxy);
					Element flowElem = elem.findElement("Outlet");
					node = flowElem.getDownstreamNode();
					if (node == null)
						return;
					proxy = node.getTSRecordProxy("Flow",false);
					if (proxy != null)
						tslist.addElement(proxy);

					flowElem = elem.findElement("Spill");
					node = flowElem.getDownstreamNode();
					if (node == null)
						return;
					proxy = node.getTSRecordProxy("Flow");
					if (proxy != null)
						tslist.addElement(proxy);

					flowElem = elem.findElement("Dam");
					node = flowElem.getDownstreamNode();
					if (node == null)
						return;
					proxy = node.getTSRecordProxy("Flow");
					if (proxy != null)
						tslist.addElement(proxy);

					name = resName+" Outlets";
				}
				else if (objname.indexOf("Release") >= 0) {
					// Release plots both flag variants of the Outlet part's downstream flow.
					Element flowElem = elem.findElement("Outlet");
					Node node = flowElem.getDownstreamNode();
					if (node == null)
						return;
					TSRecordProxy proxy;
					proxy = node.getTSRecordProxy("Flow",true);
					if (proxy != null)
						tslist.addElement(proxy);
					proxy = node.getTSRecordProxy("Flow",false);
					if (proxy != null)
						tslist.addElement(proxy);
					name = resName+" Release";
				}
				else if (objname.indexOf("Spill") >= 0) {
					Element flowElem = elem.findElement("Spill");
					Node node = flowElem.getDownstreamNode();
					if (node == null)
						return;
					TSRecordProxy proxy = node.getTSRecordProxy("Flow");
					if (proxy != null)
						tslist.addElement(proxy);
					name = resName+" Spillway";
				}
				else if (objname.indexOf("Elevation") >= 0) {
					// Elevation and Storage read both flag variants from the reservoir's storage
					// function and append the reservoir name directly to the item text to form the
					// title.
					RssTSLocationObject fnc = elem.getStorageFunction();
					TSRecordProxy proxy = fnc.getTSRecordProxy(ReservoirElement.ELEVATION,true);
					if (proxy != null) {
						tslist.addElement(proxy);
					}
					proxy = fnc.getTSRecordProxy(ReservoirElement.ELEVATION,false);
					if (proxy != null) {
						tslist.addElement(proxy);
					}
					name += resName;
				}
				else if (objname.indexOf("Storage") >= 0) {
					RssTSLocationObject fnc = elem.getStorageFunction();
					TSRecordProxy proxy = fnc.getTSRecordProxy(ReservoirElement.STORAGE,true);
					if (proxy != null) {
						tslist.addElement(proxy);
					}
					proxy = fnc.getTSRecordProxy(ReservoirElement.STORAGE,false);
					if (proxy != null) {
						tslist.addElement(proxy);
					}
					name += resName;
				}

				plotFlows(tslist,name);
			}
			else if (item.getText().equals("Release Decision Report")) {
				// The element name after ": " selects the reservoir for the decision report.
				String name = item.getName();
				int ndx = name.indexOf(": ");
				if (ndx < 0)
					return;
				ndx += 2;
				showDecisionReport(name.substring(ndx));
			}
			else if (item.getName().equals("runSpecifyRelease")) {
				// Without a run the dialog is not created.
				if(run == null)	{
					JOptionPane.showMessageDialog(ClientApp.app().frame(),
					  "Please create or open a run first.", "No Run",
					  JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// A new non-modal dialog each time; keeping it in releaseDialog lets runComplete
				// refresh it and modeClosing dispose it.
				releaseDialog = new RssSpecifyReleaseDialog(ClientApp.app().frame(),false);
				releaseDialog.setRun(run);
				releaseDialog.setVisible(true);
			} else if (item.getName().compareTo("editDiversion") == 0) {
				// Opens the diversion editor without preselecting an element.
				showDiversionDialog(null);
			} else if (item.getName().equals("viewComputeLog")) {
				viewComputeLog();
			}

		}
	}	//end actionPerformed

	/**
	 * A combo change fires a DESELECTED event for the old item and a SELECTED one for the new;
	 * only SELECTED events are handled, and a negative index means nothing is selected.
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.DESELECTED)
			return;
		try {
			if (!(evt.getSource() instanceof RmaJComboBox))
				return;
			RmaJComboBox combo = (RmaJComboBox) evt.getSource();
			int ndx = combo.getSelectedIndex();
			if (ndx < 0)
				return;

			if (combo == alternativeChoice) {
				// Unsaved alternative, system, time series and run changes are offered first; a
				// result of zero or less stops the switch.
				if(checkAndSaveManagerChanges("rss", alternative,
				  "hec.rss.model.RssAlt", "Alternative") <= 0)
					return;
				if(checkAndSaveManagerChanges("rss", rssSystem,
				  "hec.rss.model.RssSystem", "Impact Region System") <= 0)
					return;
				if(checkAndSaveManagerChanges("rss", inputTSDataSet,
				  "hec.model.TSDataSet", "Hydrograph Time Series Set") <= 0)
					return;
				if(checkAndSaveManagerChanges("rss", run,
				  "hec.rss.model.RssRun", "Run") <= 0)
					return;

				ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				RssAlt oldAlt = alternative;
				// The box index picks the identifier, which relies on alternativeIdentifiers being
				// in box order.
				Identifier altIdf = (Identifier) alternativeIdentifiers.elementAt(ndx);
				alternative = (RssAlt) ClientApp.app().Workspace().openManager("rss", altIdf);

				// Rebuilding the run box detaches this listener, so the first run is opened here
				// rather than by a nested event.
				runIdentifiers = populateRunChoice(null);
				if (runIdentifiers.size() > 0) {
					Identifier runIdf = (Identifier) runIdentifiers.elementAt(0);
					run = (RssRun) ClientApp.app().Workspace().openManager("rss", runIdf);
				}
				else
					run = null;

				updateManagerMaps();

				ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				// The old alternative is unloaded only after the new one and its first run are
				// loaded and the map updated.
				if (oldAlt != null)
					ClientApp.app().Workspace().unloadManager("rss", oldAlt.getIdentifier());
				return;
			}
			if (combo == runChoice) {
				if(checkAndSaveManagerChanges("rss", run,
				  "hec.rss.model.RssRun", "Run") <= 0)
					return;
				RssRun oldRun = run;

				// The same index rule applies to runs, with the old run unloaded after the map is
				// updated.
				Identifier runIdf = (Identifier) runIdentifiers.elementAt(ndx);
				run = (RssRun) ClientApp.app().Workspace().openManager("rss", runIdf);
				updateManagerMaps();

				if (oldRun != null)
					ClientApp.app().Workspace().unloadManager("rss", oldRun.getIdentifier());
			}
		}
		catch (Exception ex ) {
			// Any exception only restores the default cursor; fields already changed keep their
			// new values.
			ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Takes the same steps as openReservoirEditor: hand the current system to the reused reservoir
	 * frame, stop if initDlg fails, select the named reservoir when one is given, show it and fix
	 * its minimum size to the size it opened at.
	 */
	public void openReservoirDialog(String name) {
		ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (reservoirFrame == null)
			reservoirFrame = new ReservoirJFrame(ClientApp.app().frame(),false);

		if (reservoirFrame == null) {
			ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		reservoirFrame.setSystem(rssSystem);
		if (!reservoirFrame.initDlg()) {
			ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		if (name != null)
			reservoirFrame.selectReservoir(name);
		reservoirFrame.setVisible(true);
		Dimension size = reservoirFrame.getSize();
		reservoirFrame.setMinimumSize(size);
		reservoirFrame.setSize(size);

		ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}


	/**
	 * ManagerChooser in mode 1 picks the save target with the "falt" extension; a null identifier
	 * cancels. An existing target needs confirmation, otherwise a fresh manager is made and given
	 * the chosen identifier.
	 */
	private void saveAlternativeAs() {
		ManagerChooser dlg = new ManagerChooser(_frame, true);
		dlg.setMode(1);
		dlg.setTitle("HEC-PriroVan - Save Alternative");
		dlg.setManagerType("rss", "hec.rss.model.RssAlt", "Alternative", "falt");
		dlg.setVisible(true);
		Identifier idf = dlg.getIdentifier();
		if (idf == null)
			return;
		
		RssAlt newAlt = (RssAlt) ClientApp.app().Workspace().openManager("rss", idf);
		if (newAlt == null)	{
			newAlt = (RssAlt) ClientApp.app().Workspace().newManager("rss", "hec.rss.model.RssAlt");

			if (newAlt == null) 	{
				JOptionPane.showConfirmDialog(_frame, "Unabable to create a new Alternative!",
				  "Warning!", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
				return;
			}
			newAlt.setIdentifier(idf);			
		}	else

		{
			int ans = JOptionPane.showConfirmDialog(_frame,
			  "Alternative Manager Already Exists! Overwrite? \nThis may affect other users accessing this manager",
			  "Warning!", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			// 1 is JOptionPane.NO_OPTION, so choosing No cancels.
			if (ans == 1)
				return;
		}

		// The current alternative's content is written into newAlt, the old one is unloaded
		// through both the ClientApp.app() and RSS.app() workspaces, and newAlt becomes current
		// even when the save reports failure.
		boolean success = ClientApp.app().Workspace().saveManagerAs("rss", alternative, newAlt);
		if(alternative!=null)
			ClientApp.app().Workspace().unloadManager("rss",alternative.getIdentifier());
		if (alternative != null)
			RSS.app().Workspace().unloadManager("rss", alternative.getIdentifier());

		alternative = newAlt;
		if (!success)
		{
			System.out.println("Unable to save manager");
	  JOptionPane.showConfirmDialog(_frame, "Unable to save manager",
						"Warning!", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE);
		}

		// The box is rebuilt with the new identifier selected and the run cleared, and the
		// workspace itself is then saved so the new manager is recorded.
		alternativeIdentifiers = populateManagerChoice("hec.rss.model.RssAlt",
		  alternativeChoice, idf);
		run = null;
		populateRunChoice(idf);
		updateManagerMaps();


	  try{
               ClientApp.app().Workspace().getData().saveWorkspace(ClientApp.app().getUser());

	  }
	  catch(Exception ex){
		  JOptionPane.showConfirmDialog(_frame, "Unable to Save PriroVan configuration",
					"Warning!", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE);
	  }
	}

	/**
	 * Needs a current run, because its identifier is read after saving; a failed plain save falls
	 * back to Save As.
	 */
	private void saveRun(ActionEvent evt) {
		if(!ClientApp.app().Workspace().saveManager("rss",run))
			saveRunAs();

		runIdentifiers = populateRunChoice(run.getIdentifier());
	}

	/**
	 * Picks a target with ManagerChooser mode 1 and the "rssrun" extension. runExists records
	 * whether the target already existed, which decides whether the alternative must gain a new
	 * run entry.
	 */
	private void saveRunAs() {
		ManagerChooser dlg = new ManagerChooser(_frame, true);
		dlg.setMode(1);
		dlg.setTitle("HEC-PriroVan - Save Run");
		dlg.setManagerType("rss", "hec.rss.model.RssRun", "PriroVan Run", "rssrun");
		dlg.setVisible(true);
		Identifier idf = dlg.getIdentifier();
		if (idf == null)
			return;

		boolean runExists = true;
		RssRun newRun = (RssRun) ClientApp.app().Workspace().openManager("rss", idf);
		if (newRun == null) 	{
			newRun = (RssRun) ClientApp.app().Workspace().newManager("rss", "hec.rss.model.RssRun");
			if (newRun == null) 	{
				JOptionPane.showConfirmDialog(_frame, "Unabable to create a new Run!",
				  "Warning!",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE);
				return;
			}
			newRun.setIdentifier(idf);
			runExists=false;
		}
		else
		{
			int ans = JOptionPane.showConfirmDialog(_frame,
			  "Run Manager Already Exists! Overwrite?   \nThis may affect other users accessing this manager.",
			  "Warning!", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			// 1 is NO_OPTION, so choosing No cancels the overwrite.
			if (ans == 1)
				return;
		}
		// Copies the current run into newRun, unloads the old run and makes newRun current, named
		// after the chosen identifier.
		boolean success = ClientApp.app().Workspace().saveManagerAs("rss", run, newRun);
		if(run!=null)
			ClientApp.app().Workspace().unloadManager("rss",run.getIdentifier());
		run = newRun;
		if (!success)
			System.out.println("Unable to save manager");

			newRun.setName(idf.getName());

		run = newRun;
		if (!success)	{
			System.out.println("Unable to save manager");
		}

		//a newly created run is added to the alternative
		if(runExists==false)
			alternative.addRun(idf.getName());


		// Rebuilds the run box with the saved run selected, then saves the workspace.
		runIdentifiers = populateRunChoice(idf);
	  try{
               ClientApp.app().Workspace().getData().saveWorkspace(ClientApp.app().getUser());


	  }
	  catch(Exception ex){
		  JOptionPane.showConfirmDialog(_frame, "Unable to Save PriroVan configuration",
					"Warning!", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE);
	  }

	}

	private void showDecisionReport(String selObjectName)
	{
		// The report object does its work in its constructor; the instance is not kept.
		new RSSDecisionSummaryReport(rssSystem,alternative,run,selObjectName);

	}

	/**
	 * After a compute finishes, an open release dialog is handed the run again so it shows the new
	 * results.
	 */
	@Override
	public void runComplete(Object obj) {
		if (releaseDialog != null && releaseDialog.isVisible())
			releaseDialog.setRun(run);
	}

	/**
	 * Fills a box with the names of every workspace manager of mgrType and selects the entry
	 * matching idf, by path when the entry has one and by name otherwise. For idf with path
	 * ".../b.ralt" and list entries a, b, c where only b has that path, index 1 is selected.
	 */
	public Vector populateManagerChoice(String mgrType, RmaJComboBox choice, Identifier idf) {
		Vector vect = ClientApp.app().Workspace().getManagerIDList("rss", mgrType);
		Identifier idf1;
		int selectNdx = -1;

		// Detaching the listener keeps removeAllItems, addItem and setSelectedIndex from
		// triggering itemStateChanged and reloading managers.
		choice.removeItemListener(this);

		choice.removeAllItems();

		for (int i = 0; i < vect.size(); i++) {
			idf1 = (Identifier) vect.elementAt(i);
			// Entries without a name are left out of the box, but i keeps counting, so selectNdx
			// is an index into the list.
			if (idf1 == null || idf1.getName() == null)
				continue;

			choice.addItem(idf1.getName());
			if (idf != null) {
				if (idf1.getPath() != null) {
					if (idf1.getPath().equals(idf.getPath()))
						selectNdx = i;
				}
				else {
					if (idf1.getName().equals(idf.getName()))
						selectNdx = i;
				}
			}
		}

		// With no match the box keeps whatever selection filling it produced.
		if(selectNdx >= 0) {
			choice.setSelectedIndex(selectNdx);
		}
		choice.addItemListener(this);

		// The whole list is returned, skipped entries included.
		return vect;
	}


	/**
	 * Fills the run box from the current alternative's run names and returns, in the same order,
	 * the workspace run identifiers whose names match. The returned list lines up with the box
	 * only when each run name matches exactly one identifier.
	 */
	public Vector populateRunChoice(Identifier idf) {
		Vector vect = ClientApp.app().Workspace().getManagerIDList("rss", "hec.rss.model.RssRun");
		Vector idList = new Vector();
		// With no alternative the box is cleared and an empty list returned.
		if(alternative == null) {
			if (runChoice.getItemCount() > 0)
				runChoice.removeAllItems();
			return idList;
		}
		Vector foo = alternative.getRunList();
		runChoice.removeItemListener(this);
		if (runChoice.getItemCount() > 0)
			runChoice.removeAllItems();

		// With no run list the workspace's full run list is returned.
		if (foo == null)
			return vect;

		for (int i = 0; i < foo.size(); i++) {
			String runName = (String) foo.elementAt(i);
			runChoice.addItem(runName);
			for (int j = 0; j < vect.size(); j++)	{
				Identifier tmpIdf = (Identifier) vect.elementAt(j);
				if (tmpIdf.getName().equals(runName))
					idList.addElement(tmpIdf);
			}

		}

		// The requested run is selected by name, otherwise the first run in the list.
		if (idf != null)
			runChoice.setSelectedItem(idf.getName());
		else if (foo.size() > 0)
			runChoice.setSelectedItem(foo.elementAt(0));
		runChoice.addItemListener(this);
		return idList;
	}

	/**
	 * Selects the last entry of vect matching selected, by path or by name when the entry has no
	 * path, then refreshes the map. While this listener is attached, a change of selection fires
	 * itemStateChanged, which loads that manager.
	 */
	public void selectManagerInBox(RmaJComboBox choice, Identifier selected, Vector vect) {
		Identifier idf;
		int selectNdx = -1;
		for (int i = 0; i < vect.size(); i++) {
			idf = (Identifier) vect.elementAt(i);
			if (idf == null || idf.getName() == null || selected == null)
				continue;
			if (idf.getPath() != null) {
				if (idf.getPath().equals(selected.getPath()))
					selectNdx = i;
			}
			else {
				if (idf.getName().equals(selected.getName()))
					selectNdx = i;
			}
		}

		if (selectNdx >= 0)
			choice.setSelectedIndex(selectNdx);

		updateManagerMaps();
	}

	/**
	 * Shows the name dialog until it returns a name not used by any identifier, compared without
	 * case, so "Base" is refused when "BASE" exists. Cancel or an empty name returns null; the
	 * returned Identifier carries only the trimmed name and description.
	 */
	protected Identifier getUserSpecifiedName(String mgrType, Vector identifiers) {
		NameDialog dlg = new NameDialog(_frame, true);

		dlg.setTitle("Create a New " + mgrType);
		dlg.setNameLabel("Name");
		dlg.setLocation(100, 100);
		String name = "";
		String description = "";
		boolean validName = false;
		while (!validName)	{
			dlg.setVisible(true);
			if (dlg.isCanceled())
				return null;

			name = dlg.getName().trim();
			description = dlg.getDescription().trim();

			if (name.length() == 0)	{
				return null;
			}

			validName = true;
			for (int i = 0; i < identifiers.size(); i++) {
				Identifier idf = (Identifier) identifiers.elementAt(i);
				if (name.equalsIgnoreCase(idf.getName()))	{
					JOptionPane.showMessageDialog(_frame, name + " is used by another " + mgrType
					  + ", enter a unique name.", "Duplicate Name", JOptionPane.ERROR_MESSAGE);
					validName = false;
					break;
				}
			}
		}
		dlg.dispose();
		Identifier idf = new Identifier();
		idf.setName(name);
		idf.setDescription(description);
		return idf;
	}

	/**
	 * After the base update both boxes are rebuilt with the current alternative and run still
	 * selected, then the map is refreshed.
	 */
	@Override
	public void updateWorkspace() {
		super.updateWorkspace();
		Identifier altidf = null;
		if(alternative != null)
			altidf = alternative.getIdentifier();
		alternativeIdentifiers =
		  populateManagerChoice("hec.rss.model.RssAlt", alternativeChoice,altidf);

		Identifier runIdf = null;
		if (run != null)
			runIdf = run.getIdentifier();
	    runIdentifiers = populateRunChoice(runIdf);
		updateManagerMaps();
	}

	/**
	 * With no workspace nothing further changes. Otherwise the stream alignment is opened from the
	 * first listed one or created with path "stream.align", every manager field is cleared, and
	 * the first alternative and its first run are opened directly, so the mode does not rely on
	 * box events.
	 */
	@Override
	public void resetWorkspace() {
		super.resetWorkspace();
		if(ClientApp.app().Workspace() == null)
			return;

		streamAlignment = null;
		Vector vect = ClientApp.app().Workspace().getManagerIDList("hec.model.StreamAlignment");
		Identifier idf = null;
		if (vect.size() <= 0) {
			streamAlignment = (StreamAlignment) ClientApp.app().Workspace().newManager("hec.model.StreamAlignment");
			idf = streamAlignment.getIdentifier();
			idf.setPath("stream.align");
		}
		else if ((idf = (Identifier) vect.elementAt(0)) != null) {
			streamAlignment = (StreamAlignment) ClientApp.app().Workspace().openManager(idf);
		}

		rssSystem = null;
		operations = null;
		inputTSDataSet = null;
		run = null;
		alternative = null;

		// The box is filled with no identifier to match before the first alternative is opened.
		alternativeIdentifiers = populateManagerChoice("hec.rss.model.RssAlt", alternativeChoice, null);
		if (alternativeIdentifiers.size() > 0) {
			idf = (Identifier) alternativeIdentifiers.elementAt(0);
			alternative = (RssAlt) ClientApp.app().Workspace().openManager("rss", idf);
			selectManagerInBox(alternativeChoice, idf, alternativeIdentifiers);
		}

		runIdentifiers = populateRunChoice(null);
		if (runIdentifiers.size() > 0) {
			idf = (Identifier) runIdentifiers.elementAt(0);
			run = (RssRun) ClientApp.app().Workspace().openManager("rss", idf);
			selectManagerInBox(runChoice, idf, runIdentifiers);
		}
	}

	/**
	 * Rewrites the panel labels from the alternative's paths and the run's time window, blank when
	 * either is missing, and copies the system and time series set out of the alternative.
	 */
	@Override
	public void updateManagerMaps()	{
		if(alternative != null)	{
			systemLabel.setText("System: " + alternative.getRelativePath(alternative.getSystemPath()));
			operationsLabel.setText("Operations: " + alternative.getRelativePath(alternative.getOperationsPath()));
			tsDataSetLabel.setText("TSDataSet: " + alternative.getRelativePath(alternative.getDataSetPath()));
			rssSystem = alternative.getSystem();
			inputTSDataSet = alternative.getInputTSDataSet();
		}
		else {
			systemLabel.setText("System: ");
			operationsLabel.setText("Operations: ");
			tsDataSetLabel.setText("TSDataSet: ");
		}

		if(run != null) {
			RunTimeWindow rtw = run.getRunTimeWindow();
			lookbackLabel.setText("Lookback: " + rtw.getLookbackTimeString());
			startTimeLabel.setText("Start Time: " + rtw.getStartTimeString());
			endTimeLabel.setText("End Time: " + rtw.getEndTimeString());
		}
		else {
			lookbackLabel.setText("Lookback: ");
			startTimeLabel.setText("Start Time: ");
			endTimeLabel.setText("End Time: ");
		}

		// Managers go to the map in the order stream alignment, system, time series set, run; the
		// map is reset and repainted only when this mode is the frame's current mode.
		Vector mgrs = new Vector();

		if (streamAlignment != null)
			mgrs.addElement(streamAlignment);
		if (rssSystem != null)
			mgrs.addElement(rssSystem);
		if (inputTSDataSet != null)
			mgrs.addElement(inputTSDataSet);

		if (run != null)
			mgrs.addElement(run);
         if (_frame.getCurrentMode() == this ) {
                _frame.getMapPanel().resetManagerMaps(mgrs);
                _frame.getMapPanel().paintMap();

         }
	}

	/**
	 * Checks that at least one system and one time series set exist, then shows the dialog until a
	 * name not used by any identifier, compared without case, is given. Results come back three
	 * ways: the returned Identifier holds name and description, idf[0] and idf[1] receive the
	 * selected system and time series set, and resOpIndex receives the operation-set choices.
	 * Cancel, an empty name or a missing list returns null with the outputs untouched.
	 */
	protected Identifier createAlternativeIdentifier(String mgrType, Vector identifiers, String initName,Identifier[] idf, Hashtable resOpIndex) {
		NameRssAltDialog dlg = new NameRssAltDialog(_frame,true);
		dlg.setTitle("Create a New " + mgrType);
		dlg.setNameLabel("Name");
		if(initName != null)
			dlg.setName(initName);
		dlg.setLocation(100, 100);
		Vector vect  = ClientApp.app().Workspace().getManagerIDList("rss", "hec.rss.model.RssSystem");
		if(vect == null || vect.size() <= 0)	{
			JOptionPane.showMessageDialog(_frame, "Please create a Reservoir System first");
			return null;
		}
		dlg.setSystemIDList(vect);
		vect  = ClientApp.app().Workspace().getManagerIDList("rss", "hec.rss.model.Operations");
		if(vect ==null || vect.size() <= 0)	{
			// an alternative may be created without operations
		}
		dlg.setOperationsIDList(vect);

		vect = ClientApp.app().Workspace().getManagerIDList("rss", "hec.model.TSDataSet");
		if(vect == null || vect.size() <= 0)	{
			JOptionPane.showMessageDialog(_frame, "Please create a Input Time Series first");
			return null;
		}
		dlg.setTSDataSetIDList(vect);

		String name = "";
		String description = "";
		boolean validName = false;
		while (!validName)	{
			dlg.setVisible(true);
			if (dlg.isCanceled())
				return null;

			name = dlg.getName().trim();
			description = dlg.getDescription().trim();
			if (name.length() == 0)
				return null;

			validName = true;
			for (int i = 0; i < identifiers.size(); i++) {
				Identifier idf1 = (Identifier) identifiers.elementAt(i);
				if (name.equalsIgnoreCase(idf1.getName()))	{
					JOptionPane.showMessageDialog(_frame, name + " is used by another " + mgrType
					  + ", enter a unique name.", "Duplicate Name", JOptionPane.ERROR_MESSAGE);
					validName = false;
					break;
				}
			}
		}

		Identifier idf1 = new Identifier();
		idf1.setName(name);
		idf1.setDescription(description);
		idf[0] = dlg.getSelectedSystem();
		idf[1] = dlg.getSelectedTSDataSet();

		resOpIndex.putAll(dlg.getOpSetIndex());

		return idf1;
	}

	/**
	 * Checks managers in the order system, operations, time series set, alternative, run. A status
	 * of 0 stops with false, a status of 2 saves every later manager without checking it and
	 * returns true, and any other value moves on. For example, 2 from the time series check saves
	 * the run and alternative and skips their checks.
	 */
	public boolean validateManagers() {
		int systemStatus = checkAndSaveManagerChanges("rss",
		  rssSystem, "hec.rss.model.RssSystem", "PriroVan System");
		if (systemStatus == 2){
			//save everything
			ClientApp.app().Workspace().saveManager("rss",operations);
			ClientApp.app().Workspace().saveManager("rss",inputTSDataSet);
			ClientApp.app().Workspace().saveManager("rss",run);
			ClientApp.app().Workspace().saveManager("rss",alternative);

			return true;
		}
		if (systemStatus == 0) {
			return false;
		}
		int resOpStatus = checkAndSaveManagerChanges("rss",
		  operations, "hec.rss.model.Operations", "PriroVan Operations");
		if (resOpStatus == 2){
			//save everything
			ClientApp.app().Workspace().saveManager("rss",inputTSDataSet);
			ClientApp.app().Workspace().saveManager("rss",run);
			ClientApp.app().Workspace().saveManager("rss",alternative);
			return true;
		}
		if (resOpStatus == 0) {
			return false;
		}
		int tsDataStatus = checkAndSaveManagerChanges("rss",
		  inputTSDataSet, "hec.model.TSDataSet", "Hydrograph Time Series Set");
		if (tsDataStatus == 2){
			//save rest
			ClientApp.app().Workspace().saveManager("rss",run);
			ClientApp.app().Workspace().saveManager("rss",alternative);
			return true;
		}
		if (tsDataStatus == 0) {
			return false;
		}
		int altStatus = checkAndSaveManagerChanges("rss",
		  alternative, "hec.rss.model.RssAlt", "Alternative");
		if (altStatus == 2){
			//save rest
			ClientApp.app().Workspace().saveManager("rss",run);
			return true;
		}
		if (altStatus == 0) {
			return false;
		}
		int runStatus = checkAndSaveManagerChanges("rss",
		  run, "hec.rss.model.RssRun", "PriroVan Run");
		if (runStatus == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Returns true after a popup is shown, false for object types that have none.
	 */
	@Override
	public boolean objectPopupMenu(NamedType obj, LocalPt pt) {
			if(obj instanceof	JunctionElement)
				return showJunctionPopup((JunctionElement) obj, pt);
			else if(obj instanceof	ReachElement)
				return showReachPopup((ReachElement) obj, pt);
			else if(obj instanceof	ReservoirElement)
				return showReservoirPopup((ReservoirElement) obj, pt);
			else if(obj instanceof	DiversionElement)
				return showDiversionPopup((DiversionElement) obj, pt);

			return false;
	}

	/**
	 * The junction becomes the only selected object, which the plot branches of actionPerformed
	 * read back. Every item is named "Junction: <name>" so actionPerformed can recover both kind
	 * and element, and the first item only shows that name with no listener. The stage item
	 * appears only for junctions with a rating curve.
	 */
	public boolean showJunctionPopup(JunctionElement elem, LocalPt pt) {
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(elem);


        String name = "Junction: " + elem.getName();

		JPopupMenu popup = new JPopupMenu(elem.getName());

		JMenuItem info = new JMenuItem(name);

		popup.add(info);

		popup.addSeparator();
		JMenuItem item = new JMenuItem("Edit");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		popup.addSeparator();

		// Regulated Flow
		item = new JMenuItem("Plot Reg/Unreg Flow");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		// Regulated Flow
		item = new JMenuItem("Plot Regulated Flows");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		if(elem.hasRatingCurve()) {
			item = new JMenuItem("Plot Reg/Unreg Stage");
			item.setName(name);
			item.addActionListener(this);
			popup.add(item);
		}

		popup.show(_frame.getMapPanel().viewport(), pt.x, pt.y);

		return true;
	}   //end showJunctionPopup

	/**
	 * Same pattern for a reach, with Edit and Regulated Flows entries.
	 */
	public boolean showReachPopup(ReachElement elem, LocalPt pt) {
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(elem);

        String name = "Reach: " + elem.getName();
		JPopupMenu popup = new JPopupMenu(elem.getName());

		JMenuItem info = new JMenuItem(name);

		popup.add(info);

		popup.addSeparator();
		JMenuItem item = new JMenuItem("Edit");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		popup.addSeparator();

		// Regulated Flow
		item = new JMenuItem("Plot Regulated Flows");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		popup.show(_frame.getMapPanel().viewport(), pt.x, pt.y);

		return true;
	}  // end ShowReachPopup

	/**
	 * Reservoir popup with six plot entries and the decision report; each text must match a branch
	 * of the reservoir plot handling in actionPerformed.
	 */
	public boolean showReservoirPopup(ReservoirElement elem, LocalPt pt) {
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(elem);

        String name = "Reservoir: " + elem.getName();

		JPopupMenu popup = new JPopupMenu(elem.getName());

		JMenuItem info = new JMenuItem(name);

		popup.add(info);

		popup.addSeparator();
		JMenuItem item = new JMenuItem("Edit");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		popup.addSeparator();

		item = new JMenuItem("Plot Regulated Flows");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		item = new JMenuItem("Plot Outlets");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		item = new JMenuItem("Plot Release");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		item = new JMenuItem("Plot Spill");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		item = new JMenuItem("Plot Elevation");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		item = new JMenuItem("Plot Storage");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		popup.addSeparator();

		item = new JMenuItem("Release Decision Report");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		popup.show(_frame.getMapPanel().viewport(), pt.x, pt.y);

		return true;
	}  // end ShowReservoirPopup

		/**
		 * Diversion popup; its plot entry goes to plotDiversionFlows.
		 */
		public boolean showDiversionPopup(DiversionElement elem, LocalPt pt) {
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(elem);

        String name = "Diversion: " + elem.getName();

		JPopupMenu popup = new JPopupMenu(elem.getName());

		JMenuItem info = new JMenuItem(name);

		popup.add(info);

		popup.addSeparator();
		JMenuItem item = new JMenuItem("Edit");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		popup.addSeparator();

		// Regulated Flow
		item = new JMenuItem("Plot Regulated Flows");
		item.setName(name);
		item.addActionListener(this);
		popup.add(item);

		popup.show(_frame.getMapPanel().viewport(), pt.x, pt.y);

		return true;
	}   //end showDiversionPopup

	/**
	 * Double-click opens the editor for junctions, reaches and reservoirs, while other types only
	 * become the selection; false is returned in every case.
	 */
	@Override
	public boolean objectDoubleClick(NamedType obj, LocalPt pt) {
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(obj);
		if(obj instanceof	JunctionElement)
			showJunctionDialog(obj.getName());
		if(obj instanceof	ReachElement)
			showReachDialog(obj.getName());
		if(obj instanceof	ReservoirElement)
			openReservoirEditor(obj.getName());
		return false;
	} //end objectDoubleClick

  /**
   * Builds a new non-modal dialog each time, hands it the current system and preselects the named
   * junction; after showing, it is sized to 650 by 700 and centred on its parent.
   */
  public void showJunctionDialog(String selJunction)
  {
	  ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	  junctionDialog = new JunctionDialog(_frame,false);
	  junctionDialog.setRssSystem(rssSystem);
	  if( selJunction != null)	{
		 junctionDialog.selectJunction(selJunction);
	  }
	  ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	  junctionDialog.setVisible(true);
	  Dimension size = new Dimension(650,700);
	  junctionDialog.setSize(size);
	  junctionDialog.setPreferredSize(size);
	  junctionDialog.setMinimumSize(size);
	  junctionDialog.setLocationRelativeTo(junctionDialog.getParent());
	  junctionDialog.setAlwaysOnTop(false);
  }
  public void showDiversionDialog(String selElement)
  {
	  // The dialog is created once, and the wait cursor is set only on that first creation.
	  if( diversionDialog == null)	{
		ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		diversionDialog = new DiversionEditorDlg(_frame,false);
	  }
	  diversionDialog.setRssSystem(rssSystem);
	  if( selElement != null)	{
		 diversionDialog.selectDiversion(selElement);
	  }
	  ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	  // Showing only when hidden keeps an open dialog from being shown again.
	  if( diversionDialog.isVisible() == false)		{
		 diversionDialog.setVisible(true);
	  }
  }
	//plot the flows of the diversion element and of its control structure
	public void plotDiversionFlows(String title, String juncName) {

		// Uses the diversion stored in _selectedObjects: both flow variants at the first node of
		// its control structure's element, then both at the diversion's downstream node, titled
		// with juncName.
		if (_selectedObjects.size() <= 0)
			return;
		Vector tslist = new Vector();

		DiversionElement elem = (DiversionElement) _selectedObjects.elementAt(0);
		Element diversionElem = elem;
		// The control structure is cast to Function to reach its element.
		ControlStructure control =   elem.getControlElement();
		Node node;
		if( (node =   ((Function)control).getElement().getNode(0)) !=null)
	  {
				TSRecordProxy proxy = node.getTSRecordProxy("Flow",true);
				if (proxy != null)
					tslist.addElement(proxy);
				proxy = node.getTSRecordProxy("Flow",false);
				if (proxy != null)
					tslist.addElement(proxy);
	  }

	 //main diversion element
	  if( (node =   diversionElem.getDownstreamNode()) !=null)
	  {
				TSRecordProxy proxy = node.getTSRecordProxy("Flow",true);
				if (proxy != null)
					tslist.addElement(proxy);
				proxy = node.getTSRecordProxy("Flow",false);
				if (proxy != null)
					tslist.addElement(proxy);
	   }

		plotFlows(tslist,juncName);
	}


	/**
	 * Reused dialog, re-initialised with the current system on each call before the named reach is
	 * selected.
	 */
	public void showReachDialog(String selReach)
  {

	  ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	  if( reachDialog == null)	 {
		  reachDialog = new ReachDlg(_frame,false);
	  }
	  reachDialog.setSystem(rssSystem);
	  reachDialog.initForm();
	  if(selReach != null)	{
		 reachDialog.selectReach(selReach);
	  }
	  ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	  if( reachDialog.isVisible() == false)		{
		 reachDialog.setVisible(true);
	  }
  }
	/**
	 * Sets the wait cursor first and restores it on each exit; initDlg returning false ends the
	 * call without showing the frame. Fixing the minimum size to the opening size stops the window
	 * from shrinking below it.
	 */
	public void openReservoirEditor(String resName)
  {
	ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	if (reservoirFrame == null)
		reservoirFrame = new ReservoirJFrame(ClientApp.app().frame(),false);

	if (reservoirFrame == null) {
		ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return;
	}

	reservoirFrame.setSystem(rssSystem);
	if (!reservoirFrame.initDlg()) {
		ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return;
	}

	if (resName != null)
		reservoirFrame.selectReservoir(resName);
	reservoirFrame.setVisible(true);
	Dimension size = reservoirFrame.getSize();
	reservoirFrame.setMinimumSize(size);
	reservoirFrame.setSize(size);

	ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

	/**
	 * Plots one series of the selected element's downstream node, preferring the run's output
	 * record and falling back to its input record. The DSS file is the record's file name under
	 * the workspace path; for tstype "Flow" and title "Reservoir: Lake A" the plot is titled "Flow
	 * at Reservoir: Lake A". Remote errors end the call without a plot.
	 */
	public void plotRunTimeSeries(String title, String tstype) {
		if (rssSystem == null
			|| run == null ||
			run.getInputTSData() == null || run.getOutputTSData() == null)
			return;
		if (_selectedObjects.size() <= 0)
			return;

		Element elem = (Element) _selectedObjects.elementAt(0);
		Node node = elem.getDownstreamNode();
		if (node == null)
			return;

		TSRecordProxy proxy = node.getTSRecordProxy(tstype);
		if (proxy == null)
			return;

		TSRecord record = run.getOutputTSData().getTSRecord(proxy.getName(),tstype);
		if (record == null)
			record = run.getInputTSData().getTSRecord(proxy.getName(),tstype);
		if (record == null)
			return;

		RmiWorkspace rmiWorkspace = (RmiWorkspace) inputTSDataSet.getWorkspace().getRemote();

		try {

			String watershedPath = rmiWorkspace.getWorkspacePath();
			String filename = watershedPath + File.separator + record.getDSSFilename();
			String pathname = record.getDSSPathname();
			Vector references = new Vector();
			references.addElement(new DataReference(pathname, filename));
			String oTitle = tstype+" at "+title;
			String timeWindow=run.getTimeWindowString();
			Group group = new Group(oTitle,references, timeWindow);
			HecG2dDialog g2d = new HecG2dDialog(_frame,oTitle,false,group);
			g2d.setVisible(true);
		}
		catch (Exception ex) {
			System.out.println("ABC fix this");
			return;
		}

	} //end plotRunTimeSeries

	/**
	 * Plots without the unregulated and cumulative local data sets.
	 */
	public void plotFlows(Vector tslist, String title) {
		plotFlowsWithOption(tslist,title,false);
	}

	/**
	 * Builds one DataReference for every pair of proxy and data set that has a record, so two
	 * proxies over four data sets give up to eight curves. The data sets are the run's input and
	 * regulated output, plus unregulated and cumulative local output when includeOptions is set.
	 */
	public void plotFlowsWithOption(Vector tslist, String title, boolean includeOptions)
	{
		if (tslist.size() <= 0)
			return;
		if (rssSystem == null || run == null)
			return;

		int i;

		Vector datasets = new Vector();

		if (run.getInputTSData() != null)
			datasets.addElement(run.getInputTSData());

		if (run.getRegOutputTSData() != null)
			datasets.addElement(run.getRegOutputTSData());
		if (includeOptions && run.getUnregOutputTSData() != null)
			datasets.addElement(run.getUnregOutputTSData());
		if (includeOptions && run.getCumLocOutputTSData() != null)
			datasets.addElement(run.getCumLocOutputTSData());

		if (datasets.size() == 0)
			return;

		try {
			RmiWorkspace rmiWorkspace = (RmiWorkspace) run.getWorkspace().getRemote();

			Vector references = new Vector();
			for (i = 0; i < tslist.size(); i++) {
				TSRecordProxy proxy = (TSRecordProxy) tslist.elementAt(i);
				if (proxy == null)
					continue;

		String watershedPath = rmiWorkspace.getWorkspacePath();

				for (int j = 0; j < datasets.size(); j++) {
					TSDataSet dataset = (TSDataSet) datasets.elementAt(j);
					TSRecord record = dataset.getTSRecord(proxy.getName(), proxy.getParamName());
					if (record == null)
						continue;

					String filename = watershedPath + "/" + record.getDSSFilename();
					String pathname = record.getDSSPathname();

					DataReference ref = new DataReference(pathname,filename);
					// Each reference carries the workspace's GMT offset.
					ref.setGmtOffset(ClientApp.app().Workspace().getGmtOffset());
					references.addElement(ref);
				}
			}

			if (references.size() == 0)
				return;

			String groupTitle = "Run: " + run.getName();

			String timeWindow=run.getTimeWindowString();
			Group group = new Group(groupTitle,references, timeWindow);
			String pTitle = groupTitle+"-"+title;
			// The title gets the current clock time with minutes padded to two digits, so 3:07 PM
			// shows as "3:07PM"; Calendar.HOUR runs from 0 to 11.
			GregorianCalendar gc = new GregorianCalendar();
			String minutes = ""+gc.get(GregorianCalendar.MINUTE);
			if (minutes.length() < 2)
				minutes = "0" + minutes;
			pTitle += " "+gc.get(GregorianCalendar.HOUR)+":"+minutes+(gc.get(GregorianCalendar.AM_PM) == 0 ? "AM": "PM");

			HecG2dDialog g2d = new HecG2dDialog(_frame,pTitle,false,group);
			g2d.setVisible(true);
		}
		catch (Exception ex) {
			// Any failure while gathering records or building the plot is reported on the console
			// and nothing is shown.
			System.out.println("Failed to get DSS records for plot.");
			return;
		}
	} //end plotflows

		/**
		 * Builds a plot from data set names: each name whose F part lacks "OBS" has it replaced by
		 * the run's output F part, and all references point at rssout.dss in the workspace's rss
		 * folder. An F part of "OBS-GAGE" stays as is, any other is rewritten. The dialog is
		 * returned and shown only when showDialog is set.
		 */
		public HecG2dDialog createScriptPlot(Vector tslist, String title, boolean showDialog,
								Vector styleNames) {
			if (run == null)
			{
				JOptionPane.showMessageDialog(_frame, "You must execute a run before using this script.", "", JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
			Vector references = new Vector();
			String watershedPath;
			RmiWorkspace rmiWorkspace;
			try {
				rmiWorkspace = (RmiWorkspace) run.getWorkspace().getRemote();
				watershedPath = rmiWorkspace.getWorkspacePath();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(_frame, "Failed to get Watershed Path, cannot create plot.", "", JOptionPane.INFORMATION_MESSAGE);
				return null;
			}

			String resOutPath = watershedPath+"/rss/rssout.dss";

			Enumeration enu = tslist.elements();
			while (enu.hasMoreElements()) {
				TsDataSetName tsName = (TsDataSetName) enu.nextElement();
				if (tsName.fromOracle())
					continue;
				String fPart = tsName.fPart();
				if (fPart.indexOf("OBS") < 0)
					tsName.setFPart(run.getOutputFPart());
				String pathname = tsName.getPathname();
				DataReference ref = new DataReference(pathname,resOutPath);
				references.addElement(ref);
			}

			String groupTitle = title+" - Run: "+run.getName();
			String timeWindow=run.getTimeWindowString();
			Group group = new Group(groupTitle, references, timeWindow);
			String pTitle = groupTitle;
			GregorianCalendar gc = new GregorianCalendar();
			String minutes = ""+gc.get(GregorianCalendar.MINUTE);
			if (minutes.length() < 2)
				minutes = "0" + minutes;
			pTitle += " "+gc.get(GregorianCalendar.HOUR)+":"+minutes+(gc.get(GregorianCalendar.AM_PM) == 0 ? "AM": "PM");
			HecG2dDialog g2d = new HecG2dDialog(_frame,pTitle,false,group,styleNames);
			if (showDialog)
				g2d.setVisible(true);
			return g2d;
	} // end createScriptPlot

	//close the dialogs of this mode before the mode changes
	@Override
	public void modeClosing()
	{
		// Disposing and clearing the field means runComplete skips the dialog until a new one is
		// opened.
		if (releaseDialog != null && releaseDialog.isVisible())
		{
			releaseDialog.setVisible(false);
			releaseDialog.dispose();
			releaseDialog = null;
		}
	}

	//show the compute log of the selected run
	public void viewComputeLog() {
		//skip if no run is selected
		if(run==null)
		{
			JOptionPane.showMessageDialog(_frame, "No Run Selected");
			return;
		}
		//close existing logDialog
		if(logReaderDialog!=null && logReaderDialog.isVisible())
			logReaderDialog.setVisible(false);

		// Opens the same log path the Compute button set up, workspace + "/rss/" + run name +
		// extension, in a new non-modal reader; a visible earlier reader is hidden first, and an
		// ".html" path is shown as HTML.
		String filename = ClientApp.app().Workspace().getWorkspacePath()+"/rss/"+run.getName()+this.getLogFileExtension();

		_frame.setWaitCursor();
		Identifier fl = new Identifier(filename);
		logReaderDialog=new RmiTextFileReaderJDialog(_frame,false,run.getName()+" log file");
		logReaderDialog.setHTTPText(fl.getPath().endsWith(".html"));
		logReaderDialog.fillForm(fl);
		_frame.setDefaultCursor();
		logReaderDialog.setVisible(true);
		_frame.repaint();

	}
	/**
	 * Returns ".html" only when the client.useHtmlForLogs property equals "true" ignoring case,
	 * and ".log" when properties are missing or the value is anything else.
	 */
	public String getLogFileExtension() {
		HECProperties prop = ClientApp.app().getProperties();
		if (prop == null)
			return ".log";
		String usehtml = prop.getProp("client.useHtmlForLogs");
		if (usehtml != null && usehtml.equalsIgnoreCase("true"))
			return ".html";
		return ".log";
	}



}
