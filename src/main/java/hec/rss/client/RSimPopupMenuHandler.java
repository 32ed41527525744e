/*
 * Builds and handles the right-click popup menus for reservoir, junction, reach, diversion and
 * diverted-outlet elements on the map, and opens the plots, water quality result dialogs and edit
 * dialogs those menus offer. objectPopupMenu stores the clicked objects in _selectedObjs, builds
 * menu items whose action commands have the form type:cmd:name, and registers this object as their
 * listener. actionPerformed later splits that command and finds the matching element again in
 * _selectedObjs, so the selection must be set before any item fires. Plot items gather time series
 * proxies or records from the selected runs and hand them to PlotDialog, G2dDialog or a water
 * quality dialog. Plugins can add menus per element class through a static table, and user plot
 * types are read from remote storage and cached until plotTypesChanged clears the cache.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.client.HecClientFrame;
import hec.clientapp.client.PopupMenuHandler;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.SimulationTrialRun;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.event.PlotTypeChangedEvent;
import hec.event.PlotTypeListener;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.profilePlot.ProfileDataG2dObject;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DataReference;
import hec.heclib.dss.Group;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.NamedType;
import hec.lang.UserId;
import hec.map.LocalPt;
import hec.model.ModelVariable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.client.graph.tree.TreeNode;
import hec.rss.client.jfx.ReservoirLayoutPlotDialog;
import hec.rss.client.systsplot.SystemTSPlotFrame;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.ControlStructure;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.ElementGraph;
import hec.rss.model.ElementGraph.ElementGraphNode;
import hec.rss.model.Function;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.ReservoirOutletElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssNode;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.Spillway;
import hec.rss.model.Storage;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.server.DiversionEditorDlg;
import hec.rss.server.JunctionDialog;
import hec.rss.server.ReachDlg;
import hec.rss.wq.client.results.ColdWaterPoolVolumeDialog;
import hec.rss.wq.client.results.DssTimeSeriesResultsDialog;
import hec.rss.wq.client.results.ProfilePlotDialog;
import hec.rss.wq.client.results.TimeSeriesResultsDialog;
import hec.rss.wq.client.results.TimeSeriesResultsDialog.SetFilter;
import hec.rss.wq.client.results.WQProfileDataRecords;
import hec.rss.wq.client.results.WaterQualityResultsContourDialog;
import hec.watershed.res.model.PlottableObject;
import hec.wqengineimpl.geometry.WQGeoSubDomain;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.EventListenerList;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.model.PreferencesManager;

import rma.swing.RmaJMenuLabel;
import rma.swing.RmaJPopupMenu;
import rma.swing.WindowUtilities;
import rma.util.RMAIO;

/**
 * One instance serves one mode; it is the popup handler, the action listener for every item it
 * creates, the menu listener of the user plots menu, and a plot type listener that invalidates its
 * cached user plot list.
 */
public class RSimPopupMenuHandler implements PopupMenuHandler,PlotTypeListener,RssModelVariableConstants,ActionListener, MenuListener{
    /**
     * Command tokens placed in the middle part of reservoir, diversion and diverted outlet action
     * commands; actionPerformed compares them with equals, while plotReservoir, plotDiversion and
     * plotDivertedOutlet match them as substrings with indexOf.
     */
    public static final String REGULATED_FLOWS = "regulatedflows";
    public static final String OUTLETS = "outlets";
    public static final String RELEASE = "release";
    public static final String SPILL = "spill";
    public static final String ELEVATION = "elevation";
    public static final String STORAGE = "storage";
    public static final String DEFAULT = "default";
    public static final String USER_DEFINED = "User Plots";
    /**
     * Names of system properties read with Boolean.getBoolean, so a menu appears only when the JVM
     * is started with the property set to "true" in any letter case, for example
     * -DShowStorageBalanceMenu=true.
     */
    public static final String SHOW_STORAGE_BALANCE_MENU_PROPERTY = "ShowStorageBalanceMenu";
    public static final String SHOW_SYSTEM_STORAGE_MENUS_PROPERTY = "ShowSystemStorageMenus";
    /**
     * Static, so it is shared by every handler: element class name, then element name (the empty
     * string meaning any element of that class), then the plugin menus registered for that pair.
     */
    private static Map<String, Map<String, List<JMenu>>> _pluginMenuTable = new HashMap<>();
    /**
     * Static list of plot type listeners added through addPlotTypeListener on any instance;
     * addPlotTypeListeners attaches every one of them to each PlotDialog it sets up.
     */
    private static EventListenerList _listenerList = new EventListenerList();
    /**
     * False until buildUserDefinedPlotMenu has scanned the storage locations; plotTypesChanged
     * sets it back to false so the next opening of the user plots menu scans again.
     */
    private boolean _userDefinedMenuBuilt;
    /**
     * Created once and then reused by every popup this handler builds; its contents are rebuilt in
     * menuSelected each time it is opened.
     */
    private JMenu _userDefinedMenu;
    /**
     * Cache of the PlotMenuItems built from the plot type files; it holds items for all element
     * types, and buildUserDefinedPlotMenu filters them per element.
     */
    private Vector _userPlotMenus = new Vector();
    RSimBaseMode _mode;
    /**
     * Set by objectPopupMenu, setSelectedElements or plotReservoir and read later by the action
     * handlers to find elements by name, so its contents must still match the open popup when an
     * item is chosen.
     */
    NamedType[] _selectedObjs;
    ReservoirJFrame _resDlg = null;
    ReachDlg _reachDlg = null;
    JunctionDialog _juncDlg = null;
    DiversionEditorDlg _divDlg = null;
    HecClientFrame _frame = null;
    /**
     * Memo for insertNodes: maps each element already placed in the tree to its TreeNode, so an
     * element reached along two upstream paths gets one node that is attached under both parents.
     */
    Map<Element, TreeNode> insertedNodes = new HashMap<>();

    /**
     * The popup is shown on this frame's map panel viewport.
     */
    public RSimPopupMenuHandler(RSimBaseMode mode){
	_mode = mode;
	_frame = RSS.frame();
	}
    
    /** Creates the appropriate popup menu for the selected objects in the clientFrame
     * @param selectedObjs objects from which popup was called
     */ 
    @Override
    public boolean objectPopupMenu(NamedType[] selectedObjs,LocalPt pt){
	// A null or empty selection builds no popup and reports false to the caller.
	if(selectedObjs== null || selectedObjs.length <= 0) return false;
	JPopupMenu popup = new RmaJPopupMenu();
        // set _selectedObjs to the objects for which the popup will be generated
        _selectedObjs = selectedObjs;

	// Compares exact runtime classes with equals, so a subclass and its superclass count as
	// different classes and take the mixed-selection path.
	boolean allSameClass = true;
	if(selectedObjs.length > 1){
	    Class firstClass = selectedObjs[0].getClass();
	    for(int i = 1; i < selectedObjs.length; i++)
		if(!selectedObjs[i].getClass().equals(firstClass)){
			allSameClass = false;
		}
	}
	
	// A single selection gets a name label and an Edit/View properties item at the top; several
	// objects of one class get only the plot items and a "Multiple Selections" label.
	boolean singleSelection = (selectedObjs.length == 1);
        if (allSameClass) {
            NamedType selectedObj = selectedObjs[0];

        if(!singleSelection){
            popup.add(new RmaJMenuLabel("Multiple Selections"));
            popup.addSeparator();
        }

		// Objects of one class get the full item list inline, including the user plots submenu
		// from getPlotList; a class not handled here leaves the popup empty, so false is returned.
		if (selectedObj instanceof ReservoirElement){
			addMenuItems(popup,  getMenuItems((ReservoirElement)selectedObj, true,singleSelection), false);
			popup.addSeparator();
		} else if (selectedObj instanceof JunctionElement){
			addMenuItems(popup,  getMenuItems((JunctionElement)selectedObj, true,singleSelection), false);
		} else if (selectedObj instanceof ReachElement) {
			addMenuItems(popup,  getMenuItems((ReachElement)selectedObj, true,singleSelection), false);
		} else if (selectedObj instanceof DiversionElement) {
			addMenuItems(popup,  getMenuItems((DiversionElement)selectedObj, true,singleSelection), false);
		} else if (selectedObj instanceof DivertedOutletElement) {
			addMenuItems(popup,  getMenuItems((DivertedOutletElement)selectedObj, true,singleSelection), false);
		}
        } else {
		// Mixed classes get one "Plot" item for all of them and then one submenu per element type,
		// built from the first element of each type; only here are the user plots menu and the
		// Delete item added at the top level.
		popup.add(new RmaJMenuLabel("Multiple Selections"));
		popup.addSeparator();

		JMenuItem plot;
		plot = new JMenuItem("Plot");
		// The third part "all" is not an element name; actionPerformed routes the "defaultplot"
		// command to defaultPlotElements, which works on the whole selection.
		plot.setActionCommand("all:defaultplot:all");
		plot.setToolTipText("Default Plot for Elements selected");
		plot.addActionListener(this);
		popup.add(plot);
		popup.addSeparator();
		// Bits 0 to 3 mark which type submenus were already added, so ten selected reservoirs
		// still produce a single "Reservoir Plots" submenu.
		BitSet bs = new BitSet(4); //  turn bit on to indicate group alread added
		for(int i = 0; i < selectedObjs.length; i++){
			NamedType element = selectedObjs[i];
			if((element instanceof ReservoirElement) && !bs.get(0)){
				JMenu m = new JMenu("Reservoir Plots");
				m.setToolTipText("Reservoir specific plots");
				// Passing false for the user plot flag keeps each type submenu free of its own
				// copy of the user plots menu, which is added once below instead.
				addMenuItems(m,popup,getMenuItems((ReservoirElement)element, false,false), (i != 0));
				bs.set(0);
			} else if((element instanceof JunctionElement) && !bs.get(1)){
				JMenu m = new JMenu("Junction Plots");
				m.setToolTipText("Junction specific plots");
				addMenuItems(m,popup,getMenuItems((JunctionElement)element, false,false), (i != 0));
				bs.set(1);
			} else if((element instanceof ReachElement) && !bs.get(2)){
				JMenu m = new JMenu("Reach Plots");
				m.setToolTipText("Reach specific plots");
				addMenuItems(m,popup,getMenuItems((ReachElement)element, false,false), (i != 0));
				bs.set(2);
			} else if((element instanceof DiversionElement) && !bs.get(3)){
				JMenu m = new JMenu("Diversion Plots");
				m.setToolTipText("Diversion specific plots");
				addMenuItems(m,popup,getMenuItems((DiversionElement)element, false,false), (i != 0));
				bs.set(3);
			} else if((element instanceof DivertedOutletElement) && !bs.get(3)){
				JMenu m = new JMenu("Diverted Outlet Plots");
				m.setToolTipText("Diverted Outlet specific plots");
				addMenuItems(m,popup,getMenuItems((DivertedOutletElement)element, false,false), (i != 0));
				bs.set(3);
			} 
	    }
	    // In simulation mode the shared user plots menu is appended; its entries are filled in
	    // only when it is opened, through menuSelected.
	    if(_mode instanceof RSimSimulationMode) {
		// add user defined plot menu
		JMenu userDefinedPlotMNU = createUserDefinedMenu();
		popup.addSeparator();
		popup.add(userDefinedPlotMNU);
	    } 
	    
	    if(_mode instanceof RSimNetworkMode){ // add delete menuItem
		popup.addSeparator();
		// add delete menu
		JMenuItem deleteMenuItem = new JMenuItem("Delete");
		// The Delete item is created in every case but enabled only while the mode reports the
		// network as locked.
		deleteMenuItem.setEnabled(_mode.isNetworkLocked());
		deleteMenuItem.setActionCommand("delete:all:all");
		deleteMenuItem.addActionListener(this);
		popup.add(deleteMenuItem);
	    }
	}

	// A popup is shown, and true is returned, only when at least one component was added.
	if (popup.getComponentCount() > 0) {
        	popup.show(_frame.getMapPanel().viewport(), pt.x, pt.y);
		return true;
	} else {
		return false;
	}
    }

/**
 * The caller must be in simulation mode because _mode is cast without a check; without a current
 * RssRun an error is posted and no dialog opens.
 */
protected void displaySystemTSPlot(ReservoirElement res){
	RSimSimulationMode mode = (RSimSimulationMode)_mode;
	RssSystem sys = mode.getNetwork();
	RssRun run = mode.getRssRun();
	if(run == null){
		RMAIO.postError(mode.getFrame(), "Unable to get RssRun from RSimSimulationMode.");
		return;
	}
	// Post-processing is initialised before the run time window is read, and the window read
	// afterwards is the one given to the plot.
	run.initForPostProcessing();
	RunTimeWindow tw = run.getRunTimeWindow();
	SystemTSPlotFrame dlg = new SystemTSPlotFrame(_frame, "System TS Plot");
	dlg.setSystem(sys, tw);
	dlg.setSize(1000, 600);
	dlg.setLocationRelativeTo(_frame);
	dlg.setVisible(true);
}

protected void displayProfilePlot(Element selectedObj){
	RSimSimulationMode mode = (RSimSimulationMode)_mode;
	RssRun run = mode.getRssRun();
	displayProfilePlot(selectedObj, run);
}

/**
 * Static so it can be called without a handler; on an IOException while reading the results it
 * posts the message and returns null instead of a dialog.
 */
public static ProfilePlotDialog displayProfilePlot(Element selectedObj, RssRun run){
		String path = run.getOutputFile(false);
		String shortName = RMAIO.userNameToFileName(run.getName());
		// The water quality results file sits in the same directory as the run's output file and
		// is named from the run name through RMAIO.userNameToFileName, with the extension ".h5".
		File f = new File(new File(path).getParentFile(), shortName + ".h5");
		WQProfileDataRecords wq2DData;
		try {
			wq2DData = new WQProfileDataRecords(f, selectedObj.getName());
			wq2DData.setType(2);
		} catch (IOException e) {
			RMAIO.postError(ClientApp.frame(), e.getMessage());
			return null;
		}
		ProfileDataG2dObject profileData = new ProfileDataG2dObject(wq2DData, selectedObj.getName());
		
		//Specify what to plot
		List list = profileData.getParameterNames();
		// Picks the water temperature parameter when one exists; with no match the index is -1 and
		// the first parameter is used instead.
		int location = getWaterTemperatureIdx(list);
		// An empty parameter list, or a null first entry, skips the Y data request, but the dialog
		// is still built and shown.
		if(!list.isEmpty() && list.get(0) != null){
			profileData.getYData(0, list.get(location >= 0 ? location : 0).toString());
		}
		
		
		profileData.setName(selectedObj.getName());
		Vector vData = new Vector();
		vData.add(profileData);
		ProfilePlotDialog dlg = new ProfilePlotDialog(ClientApp.frame(), "Water Quality Profile Plot", true, vData, new Vector(), false, true);
		dlg.setSize(1500, 750);
		dlg.setLocationRelativeTo(ClientApp.frame());
		dlg.setVisible(true);
		return dlg;

}
	/**
	 * Returns the index of the first non-null entry whose text contains "water temperature" in any
	 * letter case, or -1; for ["Flow", null, "Water Temperature (C)"] it returns 2.
	 */
	private static int getWaterTemperatureIdx(List aList){
		int idx = -1;
		List list = aList;
		if(!list.isEmpty()){
			for(int i = 0; i < list.size(); i++){
				Object obj = list.get(i);
				if(obj == null) continue;
				String str = obj.toString();
				if(str.toLowerCase().contains("Water Temperature".toLowerCase())){
					return i;
				}
			}
		}
		return idx;
	}

public void displayReachWaterQualityPlots(Element element){
	RSimSimulationMode mode = (RSimSimulationMode)_mode;
	RssRun run = mode.getRssRun();
	SimulationPeriod sps = mode.getSimulation();
	RunTimeWindow rtw = sps.getRunTimeWindow();
	int gmtOffset = sps.getGmtOffset();
	displayReachWaterQualityPlots(element, run, rtw, gmtOffset);
}

/**
 * Shows the water quality time series for one reach cell only, read from the run's ".h5" results
 * file; missing geometry or an IOException posts an error and returns null.
 */
public static TimeSeriesResultsDialog displayReachWaterQualityPlots(Element element, RssRun run, RunTimeWindow rtw, int gmtOffset){
	String path = run.getOutputFile(false);
	String shortName = RMAIO.userNameToFileName(run.getName());
	File f = new File(new File(path).getParentFile(), shortName + ".h5");
	
	RssAlt alt = run.getAlternative();
	RssWQGeometry geom = alt.getWaterQualityOptions().getGeometryManager(alt).getRssWqGeometry();
	
	// Without water quality geometry for the run's alternative there is nothing to map the reach
	// onto, so the method stops before building a dialog.
	if(geom == null){
		RMAIO.postError(ClientApp.frame(), "Unable to find WQ Geometry for " + element.getName());
		return null;
	}
	
	//Determine the last WQ cell of the reach
	WQGeoSubDomain subDomain = geom.getWQSubdomain(element);
	// Cells are counted from zero, so a reach split into 12 cells filters on cell 11; a subdomain
	// with no cells would give -1.
	int lastCell = subDomain.getNumCells() - 1;
	
	SetFilter<Integer> setFilter = new SetFilter(Collections.singleton(lastCell));
	
	TimeSeriesResultsDialog resultsDialog = new TimeSeriesResultsDialog(ClientApp.frame(), "Plot WQ Time Series", false);
	try {
		resultsDialog.setData(f, element.getName(), setFilter);
	} catch (IOException e) {
		RMAIO.postError(ClientApp.frame(), e.getMessage());
		return null;
	}
	
	//Set the time window of the plot
	HecTime startTime = new HecTime(rtw.getStartDateString());
	HecTime endTime = new HecTime(rtw.getEndDateString());
	HecTime lookBackTime = new HecTime(rtw.getLookbackDateString());
	
	resultsDialog.plotTimeWindow(new RunTimeWindow(startTime, endTime, lookBackTime), gmtOffset, "Time of Simulation");
	
	//Setup the dialog
	resultsDialog.setLocationRelativeTo(ClientApp.frame());
	resultsDialog.setSize(1500, 750);
	resultsDialog.setVisible(true);
	
	return resultsDialog;
}
	/**
	 * Does nothing outside simulation mode; the static overload reads the junction's results for
	 * every run returned by the mode.
	 */
	public void displayJunctionWaterQualityPlots(JunctionElement junction){
		if(!(_mode instanceof RSimSimulationMode)) return;
		RSimSimulationMode resMode = (RSimSimulationMode)_mode;
		Vector<RssRun> runs = resMode.getRssRuns(true, true);
		displayJunctionWaterQualityPlots(runs, junction);
		
	}
	/**
	 * An IOException while loading the data posts an error and leaves the dialog unshown.
	 */
	public static void displayJunctionWaterQualityPlots(Vector<RssRun> runs, JunctionElement junction){
		DssTimeSeriesResultsDialog resultsDialog = new DssTimeSeriesResultsDialog(ClientApp.frame(), "Plot WQ Time Series", false);
		try {
			resultsDialog.setData(runs, junction);
		} catch (IOException e) {
			RMAIO.postError(ClientApp.frame(), "Exception plotting WQ Time Series results. Exception:" + e.getMessage());
			return;
		}
		
		//Setup the dialog
		resultsDialog.setLocationRelativeTo(ClientApp.frame());
		resultsDialog.setSize(1500, 750);
		resultsDialog.setVisible(true);
	}
	protected void displayColdWaterPool(Element element){
		RSimSimulationMode mode = (RSimSimulationMode)_mode;
		SimulationRun simRun = mode.getActiveRun();
		RssRun run = mode.getRssRun();
		displayColdWaterPool(run, element);
	}

	/**
	 * The element name is passed to the dialog along with the names of every reservoir in the
	 * run's network.
	 */
	public static ColdWaterPoolVolumeDialog displayColdWaterPool(RssRun run, Element element){
		String path = run.getOutputFile(false);
		String shortName = RMAIO.userNameToFileName(run.getName());
		File f = new File(new File(path).getParentFile(), shortName + ".h5");

		RssSystem system = run.getNetwork();
		String[] resNames = system.getReservoirNames();
		ColdWaterPoolVolumeDialog coldWaterVolDialog = new ColdWaterPoolVolumeDialog(ClientApp.frame(), false);
		// The dialog reads each reservoir's elevation-storage table from the network.
		coldWaterVolDialog.setData(f, Arrays.asList(resNames), new RSimReservoirElevationStorageProvider(system), element.getName());
		coldWaterVolDialog.setTitle("Cold Water Pool");
		coldWaterVolDialog.setSize(1500, 750);
		coldWaterVolDialog.setLocationRelativeTo(ClientApp.frame());
		coldWaterVolDialog.setVisible(true);

		return coldWaterVolDialog;
	}
	protected void displayWaterQualityFlowTemp(Element element, int varID){
		if(!(_mode instanceof RSimSimulationMode)) return;
		RSimSimulationMode resMode = (RSimSimulationMode)_mode;
		Vector<RssRun> runs = resMode.getRssRuns(true, true);
		displayWaterQualityFlowTemp(runs, element, varID);


	}
	/**
	 * For each run and each proxy, the record is loaded for the run's time window and added, then
	 * a second series is read from the same DSS file under the same path with only the C part
	 * changed, so the list can hold pairs of series.
	 */
	public static G2dDialog displayWaterQualityFlowTemp(Vector<RssRun> runs, Element element, int varID){
		// A ModelVariable carrying only the variable id is enough for the element to look up
		// matching time series record proxies across all the given runs.
		ModelVariable varType = new ModelVariable("", "", varID, 0);

		Vector listOfProxies = new Vector();
		element.getTSRecords(varType, listOfProxies, runs);
		List<TSRecordProxy> proxyList = new ArrayList<TSRecordProxy>(listOfProxies);

		Vector<TimeSeriesContainer> listOfTSC = new Vector<TimeSeriesContainer>();
		// Proxies without a record in a run's output data are skipped for that run alone; the
		// other runs are still searched.
		for(Iterator<RssRun> runIt = runs.iterator(); runIt.hasNext();){
			RssRun run = runIt.next();
			TSDataSet tsRecs = run.getOutputTSData();
			tsRecs.getDSSFileManager();
			for(Iterator<TSRecordProxy> proxyIt = proxyList.iterator(); proxyIt.hasNext();){
				TSRecordProxy pr = proxyIt.next();
				TSRecord rec = tsRecs.getTSRecord(pr.getName(), pr.getVariableId());
				if(rec == null) continue;
				rec.initialize(run.getRunTimeWindow());
				rec.loadTSData();
				TimeSeriesContainer tsc = rec.getTimeSeriesContainer();
				listOfTSC.add(tsc);

				String fullName = tsc.getFullName();

				DSSPathname dsspathname = new DSSPathname(fullName);
				// The C part of a DSS pathname names the parameter, so /A/B/FLOW/D/E/F/ becomes
				// /A/B/Temp-Water Temperature/D/E/F/ while the location and time parts stay the
				// same.
				dsspathname.setCPart("Temp-Water Temperature");

				DSSIdentifier itemid = new DSSIdentifier();
				itemid.setDSSPath(dsspathname.toString());
				itemid.setFileName(tsc.fileName);

				HecTimeSeries tsObj = new HecTimeSeries();
				TimeSeriesContainer tsContainer = new TimeSeriesContainer();
				tsContainer.fileName = itemid.getFileName();
				tsContainer.fullName = itemid.getDSSPath();
				tsObj.setRetrieveAllTimes(true);
				int status = tsObj.read(tsContainer, true);
				// A read status of -2 or lower drops the temperature series; any higher status
				// keeps it, even when the flow series was already added.
				if(status > -2){
					listOfTSC.add(tsContainer);
				}

			}
		}

		String title = "Water Temperature" + " - " + element.getName();
		G2dDialog g2dTemperature = new G2dDialog(ClientApp.frame(), title, false, listOfTSC);
		g2dTemperature.setSize(1500, 750);
		g2dTemperature.setLocationRelativeTo(ClientApp.frame());
		g2dTemperature.setVisible(true);

		return g2dTemperature;
	}
/**
 * Builds the simulation and run names for the contour dialog; without a simulation both names stay
 * empty.
 */
public void displayWaterQualityColorContour(Element element){
	RSimSimulationMode resMode = (RSimSimulationMode)_mode;
	SimulationRun simRun = resMode.getActiveRun();
	SimulationPeriod sps = resMode.getSimulation();
	String simulationName = sps != null ? sps.getName() : "";
	String runName = "";
	if (sps != null) {
		// A trial run is labelled with its parent run's user name followed by its own, for example
		// "Base; Trial 3".
		if(simRun instanceof SimulationTrialRun) {
			runName = ((SimulationTrialRun)simRun).getRunParent().getUserName() + "; " + resMode.getActiveRun().getUserName();
		} else {
			runName = simRun.getUserName();
		}
	}
	RssRun rssRun = resMode.getRssRun();
	displayWaterQualityColorContour(element, rssRun, simulationName, runName);
}
	
	/**
	 * Opens a non-modal contour plot of the element's water quality results; an IOException while
	 * loading posts the message and returns null.
	 */
	public static WaterQualityResultsContourDialog displayWaterQualityColorContour(Element element, RssRun rssRun, String simName, String runName){
		String path = rssRun.getOutputFile(false);
		String shortName = RMAIO.userNameToFileName(rssRun.getName());
		File f = new File(new File(path).getParentFile(), shortName + ".h5");

		WaterQualityResultsContourDialog wqrcd = new WaterQualityResultsContourDialog(ClientApp.frame(), false);
		try {
			wqrcd.setData(f, simName, element.getName(), rssRun);
		} catch(IOException e){
			RMAIO.postError(ClientApp.frame(), e.getMessage());
			return null;
		}
		wqrcd.setTitle( "Water Quality Contour Plot");
		wqrcd.setLocation(500, 500);
		wqrcd.setSize(1500, 750);
		wqrcd.setVisible(true);
		
		return wqrcd;
	}
/**
 * Same steps as the system time series plot, but the network is shown in the reservoir layout plot
 * dialog.
 */
protected void displaySystemStoragePlot(ReservoirElement res){
	RSimSimulationMode mode = (RSimSimulationMode)_mode;
	RssSystem sys = mode.getNetwork();
	RssRun run = mode.getRssRun();
	if(run == null){
		RMAIO.postError(mode.getFrame(), "Unable to get RssRun from RSimSimulationMode.");
		return;
	}
	run.initForPostProcessing();
	RunTimeWindow tw = run.getRunTimeWindow();
	ReservoirLayoutPlotDialog dlg = new ReservoirLayoutPlotDialog(_frame, "Reservoir System Plot");
	dlg.setRssSystem(sys, tw);
	dlg.setSize(1000, 600);
	dlg.setLocationRelativeTo(_frame);
	dlg.setVisible(true);
}
/**
 * Walks the element graph upstream depth first, adding each upstream element as a child of the
 * current tree node; an element met again is linked under the new parent without being walked a
 * second time.
 */
private void insertNodes(ElementGraphNode node, TreeNode<Element> treeNode){
	List upStreamNodes = node.getUpstreamNodes();

	for(Iterator upNodesIt = upStreamNodes.iterator();upNodesIt.hasNext();){
		ElementGraphNode upNode = (ElementGraphNode)upNodesIt.next();
		// Because the map entry is stored before the recursive call, a loop in the graph meets an
		// element that is already mapped and stops.
		if(insertedNodes.get(upNode.getElement()) != null){
			treeNode.addChild(insertedNodes.get(upNode.getElement()));
			continue;
		}
		TreeNode<Element> newTreeNode = new TreeNode<Element>(upNode.getElement());
		treeNode.addChild(newTreeNode);
		insertedNodes.put(upNode.getElement(), newTreeNode);
		insertNodes(upNode, newTreeNode);
	}
}
/**
 * The diversion plot items are added only in simulation mode; in network mode a single selection
 * still gets its name label and edit item.
 */
private Vector getMenuItems(DiversionElement ele, boolean includeUserPlotMenu, boolean singleSelected){
	Vector menuItems = new Vector();
	String name = ele.getName();
	if(singleSelected){
		menuItems.addElement(new RmaJMenuLabel(name));
		menuItems.add(new JSeparator());
		JMenuItem edit = new JMenuItem(getEditViewString() + "Diversion Properties");
		edit.setActionCommand("diversion:edit:" + name);
		edit.addActionListener(this);
		menuItems.addElement(edit);
		menuItems.add(new JSeparator());
	}
	if(_mode instanceof RSimSimulationMode){
		// The "oldPlotMenu" system property switches between a single fixed "Plot" item and the
		// plot type list from getPlotList.
		if(Boolean.getBoolean("oldPlotMenu")){
			// add the basic plot item
			JMenuItem plot = new JMenuItem("Plot");
			plot.setActionCommand("diversion:default:" + name);
			plot.addActionListener(this);
			menuItems.addElement(plot);
		} else {
			getPlotList(ele, menuItems, includeUserPlotMenu );
		}
	}
	return menuItems;
}
private Vector getMenuItems(DivertedOutletElement ele, boolean includeUserPlotMenu, boolean singleSelected){
	Vector menuItems = new Vector();
	// The menu label and action commands use the parent's name joined to the outlet's own name
	// with a dash, for example "Dam-Gate1".
	String name = ((Element)ele).getParent().getName() + "-" + ele.getName();
	if(singleSelected){
		menuItems.addElement(new RmaJMenuLabel(name));
		menuItems.add(new JSeparator());
		JMenuItem edit = new JMenuItem(getEditViewString() + "Diverted Outlet Properties");
		edit.setActionCommand("divertedoutlet:edit:" + name);
		edit.addActionListener(this);
		menuItems.addElement(edit);
		menuItems.add(new JSeparator());
	}
	if(_mode instanceof RSimSimulationMode){
		if(Boolean.getBoolean("oldPlotMenu")){
			// add the basic plot item
			JMenuItem plot = new JMenuItem("Plot");
			plot.setActionCommand("divertedoutlet:default:" + name);
			plot.addActionListener(this);
			menuItems.addElement(plot);
		} else {
			getPlotList(ele, menuItems, includeUserPlotMenu);
		}
	}
	return menuItems;
}
/**
 * Unlike the other element types, reservoir plot items and the Release Decision Report item are
 * added whatever the mode.
 */
public Vector getMenuItems(ReservoirElement res, boolean includeUserPlotMenu, boolean singleSelected){
	Vector menuItems = new Vector();
	String name = res.getName();
	if(singleSelected){
		menuItems.addElement(new RmaJMenuLabel(name));
		menuItems.add(new JSeparator());
		JMenuItem edit = new JMenuItem(getEditViewString() + "Reservoir Properties");
		edit.setActionCommand("res:edit:" + name);
		edit.addActionListener(this);
		menuItems.addElement(edit);
		menuItems.add(new JSeparator());
	}
	JMenuItem plot;
	// In the old menu each fixed item carries one of the command constants, which actionPerformed
	// passes on to plotReservoir.
	if(Boolean.getBoolean("oldPlotMenu")){
		// add the basic plot item
		plot = new JMenuItem("Plot");
		plot.setActionCommand("res:default:" + name);
		plot.addActionListener(this);
		menuItems.addElement(plot);
		// add the plot selected regulated Flows
		plot = new JMenuItem("Plot Regulated Flows");
		plot.setActionCommand("res:regulatedflows:" + name);
		plot.addActionListener(this);
		menuItems.addElement(plot);
		// add the plot outlets
		plot = new JMenuItem("Plot Outlets");
		plot.setActionCommand("res:outlets:" + name);
		plot.addActionListener(this);
		menuItems.addElement(plot);
		// add the plot release 
		plot = new JMenuItem("Plot Release");
		plot.setActionCommand("res:release:" + name);
		plot.addActionListener(this);
		menuItems.addElement(plot);
		// add the plot spill 
		plot = new JMenuItem("Plot Spill");
		plot.setActionCommand("res:spill:" + name);
		plot.addActionListener(this);
		menuItems.addElement(plot);
		// add the plot elevation
		plot = new JMenuItem("Plot Elevation");
		plot.setActionCommand("res:elevation:" + name);
		plot.addActionListener(this);
		menuItems.addElement(plot);
		// add the plot storage
		plot = new JMenuItem("Plot Storage");
		plot.setActionCommand("res:storage:" + name);
		plot.addActionListener(this);
		menuItems.addElement(plot);
	} else {
		getPlotList(res, menuItems, includeUserPlotMenu );
	}
	// Entries after this separator follow the plot items whichever plot menu style is in use.
	menuItems.add(new JSeparator());
	// add the Release Decision Report 
	plot = new JMenuItem("Release Decision Report");
	plot.setActionCommand("res:releasedecisionreport:" + name);
	plot.addActionListener(this);
	menuItems.addElement(plot);
	// The two system-wide plots appear only when the ShowSystemStorageMenus property is set to
	// true.
	if(Boolean.getBoolean(SHOW_SYSTEM_STORAGE_MENUS_PROPERTY)){
		// add system storage plot
		plot = new JMenuItem("System Storage Plot");
		plot.setActionCommand("reservoir:systemstorageplot:" + name);
		plot.addActionListener(this);
		menuItems.addElement(plot);
		// add system ts plot
		plot = new JMenuItem("System Time Series Plot");
		plot.setActionCommand("reservoir:systemtsplot:" + name);
		plot.addActionListener(this);
		menuItems.addElement(plot);
	}
	return menuItems;
}
/**
 * The name label and edit item appear only for a single selection, and the plot list only in
 * simulation mode.
 */
private Vector getMenuItems(ReachElement reach, boolean includeUserPlotMenu,boolean singleSelected){
	Vector menuItems = new Vector();
	if(singleSelected){
		String name = reach.getName();
		menuItems.addElement(new RmaJMenuLabel(name));
		menuItems.add(new JSeparator());
		JMenuItem edit = new JMenuItem(getEditViewString() + "Reach Properties");
		edit.setActionCommand("reach:edit:" + name);
		edit.addActionListener(this);
		menuItems.addElement(edit);
		menuItems.add(new JSeparator());
	}
	if(_mode instanceof RSimSimulationMode){
		getPlotList(reach, menuItems, includeUserPlotMenu);
	} 
	
	return menuItems;
}
/**
 * Appends plot items for the element to menuItems and returns a vector that also holds the plugin
 * menus; callers must use the returned vector, though the same items are also added to the one
 * passed in.
 */
private Vector getPlotList(Element e, Vector menuItems, boolean includeUserPlotMenu ){
	// Old style: one PlotMenuItem per model variable, each with the variable attached, and an
	// action command of object type, variable name and element name.
	if(Boolean.getBoolean("oldPlotMenu")){
		// generate list of modelVariables from the element
		Vector modelVars = new Vector();
		e.getModelVariables(modelVars);
		// add PlotMenuItem (a menuItem with a modelVar attached to it) 
		for(int i = 0; i < modelVars.size(); i++){
			ModelVariable var = (ModelVariable)modelVars.get(i);
			if(var == null) continue;
			PlotMenuItem plot = new PlotMenuItem("Plot " + var.getName()); // should give menuItem the name that will show up on menu
			plot.setModelVariable(var);
			plot.setElement(e);
			plot.setActionCommand(var.getObjectType() + ":" + var.getName()  + ":" + e.getName());
			plot.addActionListener(this);
			menuItems.addElement(plot);
		}
		return menuItems;
	}

	// New style: one item per plot type name of the element, all sharing the command "plot";
	// actionPerformed recovers which plot was picked from the item's text.
	Vector list = e.getPlotTypeNames();
	if((e instanceof ReservoirElement)){
	
		ReservoirElement res = (ReservoirElement)e;
	
		// remove power plot type if no power plant
		if(!res.hasPowerPlant()){
			// The "Power" plot type is offered only for reservoirs that have a power plant.
			list.removeElement("Power");
		}
	
	}

	for(int i = 0; i < list.size(); i++){
		Object obj  = list.get(i);
		if(obj == null) continue;
		String ptn = obj.toString();
		PlotMenuItem plot = null;
		// The "default" plot type shows as plain "Plot"; static plotElement later maps an empty
		// name after the "Plot" prefix back to the default type.
		if(DEFAULT.equals(ptn)){
			plot = new PlotMenuItem("Plot");
			plot.setToolTipText("Default plot for " + e.getElementType());
		} else {// should give menuItem the name that will show up on menu
			plot = new PlotMenuItem("Plot " + ptn);
		}
		
		plot.setElement(e);
		// The first part is the element type string, which findElement compares with each selected
		// element's getElementType to find the element again.
		plot.setActionCommand(e.getElementType() + ":plot:" + e.getName());
		plot.addActionListener(this);
		menuItems.addElement(plot);
	}
	
	if((e instanceof ReservoirElement)){
		RSimSimulationMode mode = (RSimSimulationMode)_mode;
		RssRun run = mode.getRssRun();
		// Water quality items are offered only when the current run exists and is set to compute
		// water quality.
		if(run != null && run.shouldComputeWaterQuality()){
			PlotMenuItem plot = new PlotMenuItem("Plot WQ Color Contour");
			plot.setElement(e);
			plot.setActionCommand(e.getElementType() + ":plotWQCC:" + e.getName());
			plot.addActionListener(this);
			menuItems.addElement(plot);
			
			plot = new PlotMenuItem("Plot Cold Water Pool");
			plot.setElement(e);
			plot.setActionCommand(e.getElementType() + ":plotCWP:" + e.getName());
			plot.addActionListener(this);
			menuItems.addElement(plot);
			
			plot = new PlotMenuItem("Plot Outlet Temperature");
			plot.setElement(e);
			plot.setActionCommand(e.getElementType() + ":plotOutletTemp:" + e.getName());
			plot.addActionListener(this);
			menuItems.addElement(plot);
		}
		ReservoirElement res = (ReservoirElement)e;
		// The Storage Balance submenu needs both a reservoir system operation and the
		// ShowStorageBalanceMenu property set to true.
		if(res.getReservoirSysOp() != null && Boolean.getBoolean(SHOW_STORAGE_BALANCE_MENU_PROPERTY)){
			JMenu storageBalanceItem = buildStorageBalanceMenu(res);
			menuItems.add(storageBalanceItem);
		}
	} else if((e instanceof ReachElement)){
		RSimSimulationMode mode = (RSimSimulationMode)_mode;
		RssRun run = mode.getRssRun();
		if(run != null && run.shouldComputeWaterQuality()){
			PlotMenuItem plot = new PlotMenuItem("Plot WQ Time Series");
			plot.setElement(e);
			plot.setActionCommand(e.getElementType() + ":plotWQTS:" + e.getName());
			plot.addActionListener(this);
			menuItems.addElement(plot);
			
			plot = new PlotMenuItem("Plot WQ Profile");
			plot.setElement(e);
			plot.setActionCommand(e.getElementType() + ":plotWQPP:" + e.getName());
			plot.addActionListener(this);
			menuItems.addElement(plot);
		}
	} else if((e instanceof JunctionElement)){
		RSimSimulationMode mode = (RSimSimulationMode)_mode;
		RssRun run = mode.getRssRun();
		if(run != null && run.shouldComputeWaterQuality()){
			PlotMenuItem plot = new PlotMenuItem("Plot WQ Time Series");
			plot.setElement(e);
			plot.setActionCommand(e.getElementType() + ":plotJWQTS:" + e.getName());
			plot.addActionListener(this);
			menuItems.addElement(plot);
			
			plot = new PlotMenuItem("Plot Temperature");
			plot.setElement(e);
			plot.setActionCommand(e.getElementType() + ":plotTotalOutletTemp:" + e.getName());
			plot.addActionListener(this);
			menuItems.addElement(plot);
		}
	} 
	
	// add userDefinedPlots item if requested
	if(includeUserPlotMenu)
		menuItems.addElement(createUserDefinedMenu());
	
	// add plugin menus
	menuItems = addPluginMenus(e, menuItems);
	// Plugin menus for the element's class are appended after all built-in items, so they always
	// sit at the bottom.
	return menuItems;
}

/**
 * Builds a submenu of six storage balance index plots for one reservoir; the middle part of each
 * action command holds spaces, which StringTokenizer keeps because only ":" is a delimiter.
 */
private JMenu buildStorageBalanceMenu(ReservoirElement reservoirElement){
JMenu storageBalanceItem = new JMenu("Storage Balance");

PlotMenuItem plot = new PlotMenuItem("System Balance with Lag");
plot.setToolTipText("System Balance with Lag");
plot.setElement(reservoirElement);
plot.setActionCommand(((Element)reservoirElement).getElementType() + ":system balance with lag:" + reservoirElement.getName());
plot.addActionListener(this);

storageBalanceItem.add(plot);
// percent of zone storage
plot = new PlotMenuItem("Percent of Zone Storage");
plot.setToolTipText("Percent of Zone Storage");
plot.setElement(reservoirElement);
plot.setActionCommand(((Element)reservoirElement).getElementType() + ":percent of zone storage:" + reservoirElement.getName());
plot.addActionListener(this);

storageBalanceItem.add(plot);
//Elevation Difference in Relation to Top of Conservation
plot = new PlotMenuItem("Elevation Difference Relative to GC");
plot.setToolTipText("Elevation Difference in Relation to Top of Conservation");
plot.setElement(reservoirElement);
plot.setActionCommand(((Element)reservoirElement).getElementType() + ":elev diff:" + reservoirElement.getName());
plot.addActionListener(this);

storageBalanceItem.add(plot);
// Coefficient Balance Index
plot = new PlotMenuItem("Coefficient Balance Index");
plot.setToolTipText("Coefficient Balance Index");
plot.setElement(reservoirElement);
plot.setActionCommand(((Element)reservoirElement).getElementType() + ":coeff balance index:" + reservoirElement.getName());
plot.addActionListener(this);

storageBalanceItem.add(plot);
// System Zone Index
plot = new PlotMenuItem("System Zone Index");
plot.setToolTipText("System Zone Index");
plot.setElement(reservoirElement);
plot.setActionCommand(((Element)reservoirElement).getElementType() + ":system zone index:" + reservoirElement.getName());
plot.addActionListener(this);

storageBalanceItem.add(plot);
// System Storage Balance Index
plot = new PlotMenuItem("System Storage Balance Index");
plot.setToolTipText("System Storage Balance Index");
plot.setElement(reservoirElement);
plot.setActionCommand(((Element)reservoirElement).getElementType() + ":system storage balance index:" + reservoirElement.getName());
plot.addActionListener(this);

storageBalanceItem.add(plot);

return storageBalanceItem;
}

/**
 * Appends the plugin menus registered for the element's class and its superclass.
 */
private Vector addPluginMenus(Element e, Vector menuItems) {
	// A null element or list is returned unchanged with no plugin menus added.
	if(e == null || menuItems == null) return menuItems;
	String className = e.getClass().getName();
	// Menus registered for this element's name come before those registered for every element of
	// the class, found under the empty-string key.
	Map table = _pluginMenuTable.get(className);
	if(table != null){
		List list = (List)table.get(e.getName());
		List list2 = (List)table.get("");
		if(list != null)
			menuItems.addAll(list);
		if(list2 != null)
			menuItems.addAll(list2);
	}
	// look for superclass table
	Class superClass = e.getClass().getSuperclass();
	// Only the direct superclass is searched, so a menu registered for a class two levels up is
	// not found; with addElementMenu(ReservoirElement.class, null, m), a direct subclass of
	// ReservoirElement gets m too.
	if(superClass != null){
		String superClassName = superClass.getName();
		table = _pluginMenuTable.get(superClassName);
		if(table != null){
			List list = (List)table.get(e.getName());
			List list2 = (List)table.get("");
			if(list != null)
				menuItems.addAll(list);
			if(list2 != null)
				menuItems.addAll(list2);
		}
	}
	
	return menuItems;
}
/**
 * Returns the same JMenu instance every time; Swing keeps a component in one container at a time,
 * so adding it to a new popup takes it out of the previous one.
 */
JMenu createUserDefinedMenu(){
		// The menu listener is added only when the menu is created, so menuSelected is registered
		// once however many popups use the menu.
		if(_userDefinedMenu == null){
				_userDefinedMenu = new JMenu(USER_DEFINED);
				_userDefinedMenu.setToolTipText("Plots defined by the user");
			_userDefinedMenu.addMenuListener(this);
		}
	return _userDefinedMenu;
}
/**
 * In simulation mode the old style gives fixed regulated flow and stage items, which
 * actionPerformed sends to plotJunction; the new style uses the plot type list.
 */
private Vector getMenuItems(JunctionElement junc,boolean includeUserPlotMenu, boolean singleSelected){
	Vector menuItems = new Vector();
	String name = junc.getName();
	if(singleSelected){
		menuItems.addElement(new RmaJMenuLabel(name));
		menuItems.add(new JSeparator());
		JMenuItem edit = new JMenuItem(getEditViewString() +"Junction Properties");
		edit.setActionCommand("junction:edit:" + name);
		edit.addActionListener(this);
		menuItems.addElement(edit);
		menuItems.add(new JSeparator());
	}
	if(_mode instanceof RSimSimulationMode){
		if(Boolean.getBoolean("oldPlotMenu")){
			JMenuItem plot = new JMenuItem("Plot Regulated Flow");
			plot.setActionCommand("junction:plotregulatedflows:" + name);
			plot.addActionListener(this);
			menuItems.addElement(plot);
			plot = new JMenuItem("Plot Regulated Stage");
			plot.setActionCommand("junction:plotregulatedstage:" + name);
			plot.addActionListener(this);
			menuItems.addElement(plot);
		} else {
			getPlotList(junc, menuItems,  includeUserPlotMenu );
		}
	}
	return menuItems;
}
/**
 * Appends the items straight to the popup; when separate is true a separator comes first.
 */
private void addMenuItems(JPopupMenu menu, Vector menuItems, boolean separate){
	if(menuItems == null) return;
	if(separate) menu.addSeparator();
	for(int i = 0; i< menuItems.size(); i++){
		Object obj = menuItems.elementAt(i);
		// Anything that is neither a JMenuItem nor a JSeparator, such as a menu label, is added as
		// a plain Component; an entry that is not a Component would throw ClassCastException.
		if(obj instanceof JMenuItem)
			menu.add((JMenuItem)obj);
		else if(obj instanceof JSeparator)
			menu.add((JSeparator)obj);
		else
			menu.add((Component)obj);
	}
}
/**
 * Places the type submenu among the other submenus and routes the items: PlotMenuItems go into the
 * submenu, while other menu items and separators go to the end of the popup itself.
 */
private void addMenuItems(JMenu menu, JPopupMenu popup, Vector menuItems, boolean separate){
	if(menuItems == null) return;
	// The mixed-selection popup starts with four components (label, separator, Plot item,
	// separator), so the search for a slot begins at index 4.
	int idx = 4;
	boolean inserted = false;
	while(idx < popup.getComponentCount()){
		Component comp = popup.getComponent(idx);
		if(!(comp instanceof JMenu)){
			popup.insert(menu, idx);
			inserted = true;
			break;
		}
		idx++;
	}
	if(!inserted)popup.add(menu);

	// Entries that are not menu items or separators are dropped here; for a reservoir, the Release
	// Decision Report item lands at the end of the popup, outside the submenu.
	for(int i = 0; i< menuItems.size(); i++){
		Object obj = menuItems.elementAt(i);
		if(obj instanceof PlotMenuItem)
			menu.add((PlotMenuItem)obj);
		else if(obj instanceof JMenuItem)
			popup.add((JMenuItem)obj);
		else if(obj instanceof JSeparator)
			popup.add((JSeparator)obj);
		
	}
}
@Override
public void menuCanceled(MenuEvent e) {
}
@Override
public void menuDeselected(MenuEvent e) {
}
@Override
public void menuSelected(MenuEvent e) {
		// Fills the user plots menu just before it opens, so its items match the objects selected
		// at that moment rather than when the popup was built.
		Object obj = e.getSource();
		if(!(obj instanceof JMenu)) return;
		JMenu menu = (JMenu)obj;
		// user defind menu
		if(USER_DEFINED.equals(menu.getText())){
			// Clearing first keeps items from earlier selections from piling up in the reused
			// menu.
			menu.removeAll();
			BitSet bs = new BitSet(4); //  turn bit on to indicate group was already added
			// build and add the appropriate (User Defined) menu items to menu based on selected objects
			Vector items = new Vector();
			for(int i = 0; i< _selectedObjs.length; i++){
				Element ele = (Element)_selectedObjs[i];
				// Element type ids are taken as one-based; an id of 0 or less gives a negative
				// index and adds nothing, and each type gets its items only once even when many of
				// its elements are selected.
				int idx = ele.getElementTypeId() - 1;
				if(idx >= 0 && !bs.get(idx)){ // only one set of items per element type
					buildUserDefinedPlotMenu(items, ele);
					bs.set(idx);
				} 
			}
			
			// Collections.sort uses the items' natural order, so the menu items must be mutually
			// comparable or the sort throws.
			Collections.sort(items);
			for(int i = 0; i< items.size(); i++){
				menu.add((JMenuItem)items.get(i));
			}
		}			
}
/**
 * The cmd checks come first and apply to any type, so "reservoir:plot:Lake" goes to plotElement,
 * not the reservoir branch; only commands not matched there fall through to the type-specific
 * branches.
 */
@Override
public void actionPerformed(ActionEvent e){
	// get action command and verify that it is correct size
	// action commands have the form type:cmd:objName
	String actionCommand = e.getActionCommand();
	if(actionCommand == null) return;
	// StringTokenizer skips empty tokens, so " :userPlot: " yields the three tokens " ",
	// "userPlot" and " " and passes the count check; "res:edit:Lake" gives type "res", cmd "edit"
	// and name "Lake".
	StringTokenizer tok = new StringTokenizer(actionCommand,":");
	if(tok.countTokens() < 3) return;
	String type = tok.nextToken();
	String cmd  = tok.nextToken();
	String objName = tok.nextToken();
	// Every source must be a JMenuItem; the generic plot branch uses its text as the plot type
	// name.
	JMenuItem menuItem = (JMenuItem)e.getSource();

	// findElement returns null when no selected element matches both name and type, and
	// plotElement then returns without plotting.
	if(cmd.equals("plot")){
		Element ele = findElement(objName, type);
		plotElement(ele,menuItem.getText());	
	}else if(cmd.equals("plotWQTS")){
		Element ele = findElement(objName, type);
		displayReachWaterQualityPlots(ele);
	}else if(cmd.equals("plotJWQTS")){
		Element ele = findElement(objName, type);
		if(!(ele instanceof JunctionElement)) 
			return;
		displayJunctionWaterQualityPlots((JunctionElement)ele);
	}else if(cmd.equals("plotWQPP")){
		Element ele = findElement(objName, type);
		displayProfilePlot(ele);
	}else if(cmd.equals("plotWQCC")){
		Element ele = findElement(objName, type);
		displayWaterQualityColorContour(ele);
	}else if(cmd.equals("plotCWP")){
		Element ele = findElement(objName, type);
		displayColdWaterPool(ele);
	}else if(cmd.equals("plotOutletTemp")){
		Element ele = findElement(objName, type);
		// The number is the variable id that the static displayWaterQualityFlowTemp uses to look
		// up the element's time series proxies.
		displayWaterQualityFlowTemp(ele, 40);
	}else if(cmd.equals("plotTotalOutletTemp")){
		Element ele = findElement(objName, type);
		displayWaterQualityFlowTemp(ele, 110);
	}else if(cmd.equals("systemstorageplot")){
		Element ele = findElement(objName, type);
		displaySystemStoragePlot((ReservoirElement)ele);
	}else if(cmd.equals("systemtsplot")){
		Element ele = findElement(objName, type);
		displaySystemTSPlot((ReservoirElement)ele);
	}else if(cmd.equals("defaultplot")){
		// get selected elements and plot plottable objects 
		defaultPlotElements();
	}else if(cmd.equals("userPlot")){
		// User plot items store the plot type file path in the component name and the title in the
		// text.
		JMenuItem mi = (JMenuItem)e.getSource();
		plotElements(mi.getName(), mi.getText());
	} else if(type.equalsIgnoreCase("res")||type.equalsIgnoreCase("reservoir")){
		if(cmd.equals("edit")){
			editReservoir(objName);
		}else if(REGULATED_FLOWS.equals(cmd)
					|| OUTLETS.equals(cmd)
					|| RELEASE.equals(cmd)
					|| SPILL.equals(cmd)
					|| ELEVATION.equals(cmd)
					|| STORAGE.equals(cmd)
					|| DEFAULT.equals(cmd)){
			plotReservoir(objName, cmd);
		} else if(cmd.equals("releasedecisionreport")){
			releaseDecisionReport(objName);
		}
	}else if(type.equalsIgnoreCase("diversion")){
		if(cmd.equals("edit")){
			editDiversion(objName);
		}else if(DEFAULT.equals(cmd)){
			plotDiversion(objName, cmd);
		}
	}else if(type.equalsIgnoreCase("divertedoutlet")){
		if(cmd.equals("edit")){
			editDivertedOutlet(objName);
		}else if(DEFAULT.equals(cmd)){
			plotDivertedOutlet(objName, cmd);
		}
	}else if(type.equalsIgnoreCase("reach")){
		if(cmd.equals("edit")){
			editReach(objName);
		}else if(e.getSource() instanceof PlotMenuItem){
			PlotMenuItem pmi = (PlotMenuItem)e.getSource();
			plotReach(pmi.getModelVariable(), objName, cmd);
		}
	}else if(type.equalsIgnoreCase("junction")){
		if(cmd.equals("edit")){
			editJunction(objName);
		}else if(e.getSource() instanceof PlotMenuItem){
			PlotMenuItem pmi = (PlotMenuItem)e.getSource();
			plotJunction(pmi.getModelVariable(), objName, cmd);
		}else if(cmd.equals("plotregulatedflows") ||  cmd.equals("plotregulatedstage")){
			plotJunction(null, objName, cmd);
		}
	} else if(type.equals("delete") && cmd.equals("all")){
		// Deletion covers all selected objects, not only the one under the pointer.
		deleteSelectedObjects();
	}
}
/**
 * Builds the user defined plot menu items for the given element.
 */
void buildUserDefinedPlotMenu(Vector menuItems, Element e){
	// A null list returns before the cache is built; a null element builds the cache and then adds
	// nothing.
	if(menuItems == null) return; // dont think this should happen
	
	// if menu not already built, do it	
	if( _userDefinedMenuBuilt == false){
			// Plot type files live under a subdirectory named after the application type, for
			// example "/" followed by that type, inside each storage location directory.
			String appPath = "/".concat(RSS.app().getAppType());
	
			// The cache is cleared before the scan so a rebuild after plotTypesChanged does not
			// keep items from files that were removed.
			_userPlotMenus.clear();
			// get plotTypes from each storage location
			getPlotTypes(_userPlotMenus, appPath, 0, e);
			// All four storage locations are scanned in order and their items are appended to one
			// list; a location with no directory adds nothing.
			getPlotTypes(_userPlotMenus, appPath, 1, e);
			getPlotTypes(_userPlotMenus, appPath, 2, e);
			getPlotTypes(_userPlotMenus, appPath, 3, e);
			// Set even when no files were found, so an empty result is also cached until
			// plotTypesChanged.
			_userDefinedMenuBuilt = true;
	}

	// now add appropriate menuItems based on selected element
	if(e == null) return;
	// Matches as a bit mask: a plot type id of 3 (binary 011) matches elements of type 1, 2 or 3,
	// but not type 4, since 3 & 4 is 0.
	int elementTypeID = e.getElementTypeId();
	for(int i = 0; i < _userPlotMenus.size(); i++){
		PlotMenuItem plot = (PlotMenuItem)_userPlotMenus.get(i);
		int plotObjType = plot.getElementTypeId();
		if((plotObjType & elementTypeID) == elementTypeID)
			menuItems.add(plot);
	}
}
/**
 * Adds a menu item for each plot type file found at the given storage location.
 */
void getPlotTypes(Vector list, String appPath, int locationType, Element element){
	// it's ok for this to return null , this location is not implemented
	String dir = PreferencesManager.getDirectoryForLocation(locationType);
	// Locations with no directory are skipped quietly.
	if(dir == null) return;
	// The application path is appended to the location directory before the remote file search.
	dir = dir.concat(appPath);
	// build plotTypes menus
	RmiFileManager fileMgr = (RmiFileManager)RSS.app().getFileManager().getRemote();
	Vector plotTypeIDList;
	try {
		// Lists the "*.plotType" files visible to the current user in that directory on the remote
		// file manager.
		plotTypeIDList = fileMgr.getRemoteFileIDList(UserId.getUserId(),
			dir, "*.plotType");
		if(plotTypeIDList == null) return;
	} catch(Exception e){
		// Any remote failure is printed and the location is skipped; the other locations are still
		// scanned.
		System.out.println("getPlotTypes: RMI Error with FileManager " + e);
		return;
	}
	for(int i = 0; i < plotTypeIDList.size(); i++){
		Identifier plotTypeID = (Identifier)plotTypeIDList.get(i);
		
		String plotTypeTitle = plotTypeID.getName();
		// Removes the extension: "3-Flow.plotType" becomes "3-Flow".
		if(plotTypeTitle.endsWith(".plotType")){
			int j = plotTypeTitle.indexOf(".plotType");
			plotTypeTitle = plotTypeTitle.substring(0, j);
		}
			
		// File names must be "<typeId>-<plot name>"; a name with no dash is skipped, and only the
		// first dash splits, so "1-Flow-Stage" gives type "1" and name "Flow-Stage".
		int dash = plotTypeTitle.indexOf("-");
		if(dash == -1){
			System.out.println("getPlotTypes: invalid plottype name " + plotTypeTitle);
			continue;
		}
		String typeID = plotTypeTitle.substring(0,dash);
		String plotTypeName = plotTypeTitle.substring(dash + 1);
		// A type part that does not parse as an integer yields -1 and the file is skipped.
		int elementTypeID = RMAIO.parseInt(typeID, -1);
		if(elementTypeID == -1){
			System.out.println("getPlotTypes: invalid element type id " + elementTypeID + " for " + plotTypeID.getName());
			continue;
		}
		JMenuItem item;
		// A plot named "default" appears as "Plot" in the menu.
		if(DEFAULT.equals(plotTypeName))
			item = new PlotMenuItem("Plot", elementTypeID);
		else
			item = new PlotMenuItem(plotTypeName, elementTypeID);
		
		// The file path stored as the component name is what actionPerformed passes to
		// plotElements when the item is chosen.
		item.setName(plotTypeID.getPath());
		// The blank first and third parts are there only so the command splits into the three
		// tokens actionPerformed requires.
		item.setActionCommand(" :userPlot: ");
		item.addActionListener(this);
		_userPlotMenus.add(item);
	}
}

/**
 * Editing is handed to the mode, which opens the editor for the named element.
 */
private void editReservoir(String objName){
	_mode.editReservoir(objName);
}
public void editReach(String objName){

	_mode.editReach(objName);

}
public void editDiversion(String objName){

	_mode.editDiversion(objName);

}
public void editDivertedOutlet(String objName){

	_mode.editDivertedOutlet(objName);

}

public void editJunction(String objName){
	_mode.editJunction(objName);
}

/**
 * The junction is found again in the current selection by name; regulated flows take one proxy
 * from each node of the junction, and regulated stage takes one proxy from the junction's
 * function.
 */
void plotJunction(ModelVariable var, String objName, String cmd){
	if(_selectedObjs == null || _selectedObjs.length <= 0) return;

	Vector tsRecords = new Vector();
	boolean singleRun = false;

	// find the object in the first selected run
	JunctionElement junc = null;
	for(int i = 0; i< _selectedObjs.length; i++){
		if(_selectedObjs[i].getName().equals(objName)
			&& _selectedObjs[i] instanceof JunctionElement){
			junc = (JunctionElement)_selectedObjs[i];
			break;
		}
	}
	if(junc == null) return; // object not found
	String plotTitle = cmd;
	
	if(cmd.indexOf("plotregulatedflows") >= 0){
		// handle double/triple case
		Vector nodeVec = junc.getNodeVector();
		for(int i=0; i<nodeVec.size(); i++){
			RssNode nd = (RssNode)nodeVec.elementAt(i);
			if(nd == null) continue;
			// When a node has no proxy for the first variable id, a second id is tried before the
			// node is skipped.
			TSRecordProxy proxy = nd.getTSRecordProxy(0);
			if(proxy == null){
				proxy = nd.getTSRecordProxy(4);
			}
			if(proxy != null)
				tsRecords.addElement(proxy);
		}
		plotTitle = objName + " Regulated Flows";
	} else if (cmd.indexOf("plotregulatedstage") >= 0){
		Object obj = ((RssTSLocationObject)junc.getFunction()).getTSRecordProxy(66);
		if(obj !=  null)
			tsRecords.addElement(obj);
		plotTitle = objName + " Regulated Stage";
		// This flag is passed to plotTSRecords as its plotAll argument, which also adds the
		// unregulated and cumulative-local data sets of each run.
		singleRun = true;
	}
	plotTSRecords(tsRecords, plotTitle, singleRun);
}

/**
 * The reach's records for the given variable are gathered and plotted under the cmd text as title;
 * a reach not found in the selection prints a message and plots nothing.
 */
void plotReach(ModelVariable var, String objName, String cmd){
	if(_selectedObjs == null || _selectedObjs.length <= 0) return;

	Vector tsRecords = new Vector();

	// find the object in the selected runs
	ReachElement reach = null;
	for(int i = 0; i< _selectedObjs.length; i++){
		if(_selectedObjs[i].getName().equals(objName)
			&& _selectedObjs[i] instanceof ReachElement){
			reach = (ReachElement)_selectedObjs[i];
			break;
		}
	}
	if(reach == null){
		System.out.println("plotReach: failed to find Reach for " + objName);
		return;
	}
	tsRecords = reach.getTSRecords(var, tsRecords);
	String plotTitle = cmd;
	plotTSRecords(tsRecords, plotTitle);
}

/**
 * Appends storage-zone proxies from every selected run, using each run's own copy of the reservoir
 * and its chosen operation set; with no operation on the given reservoir, outside simulation mode,
 * or with no runs, the list is returned as it came.
 */
Vector getStorageZoneTSProxies(ReservoirElement res, Vector tsRecords){
	if(tsRecords == null){
		 tsRecords = new Vector();
	 }
	ReservoirOp ressysop = res.getReservoirOp();
	if(ressysop == null){
		return tsRecords;
	}
	if(!(_mode instanceof RSimSimulationMode)) return tsRecords;
	RSimSimulationMode mode = (RSimSimulationMode)_mode;
	RssSystem sys2Plot = mode.getNetwork();
	if(sys2Plot == null) return tsRecords; // do nothing
	
	// The run names come from the mode's selected runs, the same names that plotTSRecords later
	// walks through.
	Vector names = mode.getRssRunNames(true);
	int numRuns = names.size();
	if(numRuns <= 0) return tsRecords; // do nothing
	
	// for each run, get the reservoir operation option
	// get the operation set for each option
	// for each operation set get the zone tsproxies
	for(int i = 0; i < numRuns; i++){
		RssRun run = mode.getRssRun(names.elementAt(i).toString());
		if(run == null) continue;
		RssAlt alt = run.getAlternative();
		if(alt == null) continue;
		// get the reservoir Op option for this reservoir
		int resOpOption = alt.getResOpSetSelection(res.getIndex());
		
		// The operation set index above is chosen from the reservoir's index, but the reservoir
		// itself is looked up again by name in this run's own system.
		RssSystem sys = alt.getSystem();
		if(sys == null) continue;
		// find reservoir
		ReservoirElement aRes = sys.findReservoir(res.getName());
		if(aRes == null) continue;
		ReservoirOp resOp = aRes.getReservoirOp();
		if(resOp == null) continue;
		// get operation set
		// get RssTSLocationObject for res op function
		//get proxy of zoneStorage
		// add tsrecord to list
		RssTSLocationObject resOpSetFunc = resOp.getOperationSet(resOpOption);
		if(resOpSetFunc == null) continue;
		// The location object's proxy list is refreshed before proxies are read from it.
		resOpSetFunc.updateTSProxyList();
		resOpSetFunc.getTSRecordProxyVec(76, tsRecords);
		// Each run's rss manager is unloaded as soon as its proxies have been read.
		mode.getSimulation().unloadManager("rss", run.getIdentifier());
	}
	return tsRecords;
}

/**
 * Finds the named reservoir in the current selection and plots it; a name not found prints a
 * message and plots nothing.
 */
void plotReservoir(String objName, String cmd){
	if(_selectedObjs == null || _selectedObjs.length <= 0) return;
	// find the object in the first selected run
	ReservoirElement res = null;
	for(int i = 0; i< _selectedObjs.length; i++){
		if(_selectedObjs[i].getName().equals(objName)
			&& _selectedObjs[i] instanceof ReservoirElement){
			res = (ReservoirElement)_selectedObjs[i];
			break;
		}
	}
	if(res == null){
		System.out.println("plotReservoir: failed to find res element " + objName);
		return;
	}
	
	plotReservoir(res, cmd);
}
/**
 * Maps a plot command to a set of time series proxies and plots them; an unknown command, or an
 * outlet, release or spillway element with no downstream node, returns null without a plot.
 */
public G2dDialog plotReservoir(ReservoirElement res, String cmd){
	// With no selection at all, the reservoir becomes the selection, because plotTSRecords reads
	// _selectedObjs to build its plot objects.
	if(_selectedObjs == null){
		_selectedObjs = new NamedType[1];
		_selectedObjs[0] = res;
	}
	
	Vector tsRecords = new Vector();
	String plotTitle = null;
	
	String objName = res.getName();


	// add each proxy of tinterest to tsRecords
	if(cmd.indexOf(DEFAULT) >= 0){
		// The default plot joins the storage-zone proxies of every selected run with three proxies
		// from the reservoir's storage function.
		tsRecords = getStorageZoneTSProxies(res, tsRecords);
		RssTSLocationObject storageFunc = (RssTSLocationObject)res.getStorageFunction();
		TSRecordProxy proxy = storageFunc.getTSRecordProxy(10);
		if(proxy != null)
			tsRecords.addElement(proxy);
		proxy = storageFunc.getTSRecordProxy(12);
		if(proxy != null)
			tsRecords.addElement(proxy);
		proxy = storageFunc.getTSRecordProxy(21);
		if(proxy != null)
			tsRecords.addElement(proxy);
		plotTitle = objName + " Elevation-Inflow-Outflow";
	} else if(cmd.indexOf(REGULATED_FLOWS) >= 0){
		// handle double/triple case
		Vector nodeVec = ((Element)res).getNodeVector();
		// Takes one proxy per node of the reservoir, skipping null nodes and nodes without that
		// proxy.
		for(int i=0; i<nodeVec.size(); i++){
			RssNode nd = (RssNode)nodeVec.elementAt(i);
			if(nd == null) continue;
			TSRecordProxy proxy = nd.getTSRecordProxy(0);
			if(proxy != null)
				tsRecords.addElement(proxy);
		}
		plotTitle = objName + " Regulated Flows";
	} else if(cmd.indexOf(OUTLETS) >= 0){
		
		Vector outletElements = ((Element)res).getElementsByClass(ReservoirOutletElement.class, null);
		for(int i=0; i< outletElements.size(); i++){
			Element outEle = (Element)outletElements.elementAt(i);
			RssNode outletNode = outEle.getDownstreamNode();
			if(outletNode != null){
				TSRecordProxy tsproxy = outletNode.getTSRecordProxy(0);
				if(tsproxy != null)
					tsRecords.addElement(tsproxy);
			} else {
				// One outlet without a downstream node stops the whole plot, even when other
				// outlets already gave proxies.
				return null;
			}
		}
		plotTitle = objName + " Outlets";
	} else if(cmd.indexOf(RELEASE) >= 0){
		
		Vector releaseElements = ((Element)res).getElementsByClass(AdjustableFlow.class, null);
		for(int i=0; i< releaseElements.size(); i++){
			Element outEle = (Element)releaseElements.elementAt(i);
			RssNode releaseNode = outEle.getDownstreamNode();
			if(releaseNode != null){
				TSRecordProxy tsproxy = releaseNode.getTSRecordProxy(0);
				if(tsproxy != null)
					tsRecords.addElement(tsproxy);
			} else {
				return null;
			}
		}
		plotTitle = objName + " Release";
	}  else if(cmd.indexOf(SPILL) >= 0){
		
		Vector spillwayElements = ((Element)res).getElementsByClass(Spillway.class, null);
		for(int i=0; i< spillwayElements.size(); i++){
			Element outEle = (Element)spillwayElements.elementAt(i);
			RssNode spillwayNode = outEle.getDownstreamNode();
			if(spillwayNode != null){
				TSRecordProxy tsproxy = spillwayNode.getTSRecordProxy(0);
				if(tsproxy != null)
					tsRecords.addElement(tsproxy);
			} else {
				return null;
			}
		}
		plotTitle = objName + " Spillway";
	} else if(cmd.indexOf(ELEVATION) >= 0){
		Storage ss = res.getStorageFunction();
		TSRecordProxy proxy = ((RssTSLocationObject)ss).getTSRecordProxy(10);
		if(proxy != null)
			tsRecords.addElement(proxy);
		plotTitle = objName + " Elevation";
	} else if(cmd.indexOf(STORAGE) >= 0){
		Storage ss = res.getStorageFunction();
		TSRecordProxy proxy = ((RssTSLocationObject)ss).getTSRecordProxy(11);
			if(proxy != null)
				tsRecords.addElement(proxy);
		plotTitle = objName + " Storage";
	} else {
			// Commands are matched as substrings in the order of the checks above, so the first
			// constant found inside cmd decides the plot.
			System.out.println("plotReservoir: unknown plot type " + cmd);
			System.out.println("plotReservoir known plot type are [" +
				DEFAULT + ", " +
				REGULATED_FLOWS + ", " +
				OUTLETS + ", " +
				RELEASE + ", " +
				SPILL + ", " +
				ELEVATION + ", " +
				STORAGE +
				"]");
			return null;
	}

	// now make plot
	return plotTSRecords(tsRecords, plotTitle);
}

/**
 * The default diversion plot uses one proxy from the downstream node of the diversion's control
 * element; any other command only prints a message.
 */
void plotDiversion(String objName, String cmd){
	if(_selectedObjs == null || _selectedObjs.length <= 0) return;

	Vector tsRecords = new Vector();

	// find the object in the first selected run
	DiversionElement div = null;
	for(int i = 0; i< _selectedObjs.length; i++){
		if(_selectedObjs[i].getName().equals(objName)
			&& _selectedObjs[i] instanceof DiversionElement){
			div = (DiversionElement)_selectedObjs[i];
			break;
		}
	}
	if(div == null){
		System.out.println("plotDiversion: failed to find diversion element " + objName);
		return;
	}

	// add each proxy of tinterest to tsRecords
	if(cmd.indexOf(DEFAULT) >= 0){
		// The control structure is cast to Function to reach its element, so the diversion's
		// control element must be a Function.
		ControlStructure controlElement = div.getControlElement();
		Element ce = ((Function)controlElement).getElement();
		RssNode nd = ce.getDownstreamNode();
		TSRecordProxy proxy = nd.getTSRecordProxy(0);
		if(proxy != null)
			tsRecords.addElement(proxy);
		// now make plot
		String plotTitle = objName + " Diversion";
		plotTSRecords(tsRecords, plotTitle);
	} else {
		System.out.println("plotReservoir: unknown plot type " + cmd);
	}
}

/**
 * The default plot uses one proxy from the outlet's first node; other commands print a message
 * only.
 */
void plotDivertedOutlet(String objName, String cmd){
	if(_selectedObjs == null || _selectedObjs.length <= 0) return;

	Vector tsRecords = new Vector();

	// find the object in the first selected run
	DivertedOutletElement div = null;
	for(int i = 0; i< _selectedObjs.length; i++){
		if(_selectedObjs[i].getName().equals(objName)
			&& _selectedObjs[i] instanceof DivertedOutletElement){
			div = (DivertedOutletElement)_selectedObjs[i];
			break;
		}
	}
	if(div == null){
		System.out.println("plotDivertedOutlet: failed to find diversion element " + objName);
		return;
	}

	// add each proxy of tinterest to tsRecords
	if(cmd.indexOf(DEFAULT) >= 0){
		RssNode nd = div.getNode(0);
		TSRecordProxy proxy = nd.getTSRecordProxy(0);
		if(proxy != null)
			tsRecords.addElement(proxy);
		// now make plot
		String plotTitle = objName + " Diverted Outlet";
		plotTSRecords(tsRecords, plotTitle);
	} else {
		System.out.println("plotReservoir: unknown plot type " + cmd);
	}
}
/**
 * Finds the selected element with the given name and element type.
 */
public Element findElement(String name,String type) { 
	// Returns the first selected object whose name and element type both match, or null after
	// printing a message; every selected object must be an Element, since each one is cast.
	if(_selectedObjs == null || _selectedObjs.length <= 0) return null;
	Element ele = null;
	for(int i = 0; i< _selectedObjs.length; i++){
		if(_selectedObjs[i].getName().equals(name)
			&& ((Element)_selectedObjs[i]).getElementType().equals(type)){
			ele = (Element)_selectedObjs[i];
			break;
		}
	}
	if(ele == null){
		System.out.println("findElement: failed to find element " + name + " type=" + type);
		return null;
	}

	return ele;
}
/**
 * Returns the simulation's time window string, or null outside simulation mode.
 */
public String getTimeWindow(){
	
	if(!(_mode instanceof RSimSimulationMode)) return null;
	// get runs
	RSimSimulationMode mode = (RSimSimulationMode)_mode;
	return mode.getSimulation().getTimeWindowString();
}

/**
 * Collects the time series data sets of each selected run.
 */
Vector getTSDataList(boolean plotAll){
	// Outside simulation mode, or when no runs are selected, an empty vector is returned; the
	// no-runs case also shows a message dialog.
	Vector tsDataList = new Vector();
	if(!(_mode instanceof RSimSimulationMode)) return tsDataList;
	RSimSimulationMode mode = (RSimSimulationMode)_mode;
	Vector names = mode.getRssRunNames(true);
	int numRuns = names.size();
	System.out.println("getTSDataList: plotting " + numRuns + " runs");

	if(numRuns <= 0){
		String modelName = "PriroVan";
		noRunsSelectedMessage(modelName);
		return tsDataList; // do nothing
	}

	for(int i = 0; i < numRuns; i++){
		RssRun run = mode.getRssRun(names.elementAt(i).toString());
		if(run == null){
			System.out.println("getTSDataVector: failed to find RssRun " + names.elementAt(i).toString());
			continue;
		}
		// For each run, input, regulated output and observed data sets are added when present;
		// plotAll also adds unregulated output and cumulative local output.
		if(run.getInputTSData() != null)
			tsDataList.addElement(run.getInputTSData());
		if(run.getRegOutputTSData() != null)
			tsDataList.addElement(run.getRegOutputTSData());
		if(run.getObservedTSData() != null)
			tsDataList.addElement(run.getObservedTSData());
		if(plotAll){
			if(run.getUnregOutputTSData() != null)
				tsDataList.addElement(run.getUnregOutputTSData());
			if(run.getCumLocOutputTSData() != null)
				tsDataList.addElement(run.getCumLocOutputTSData());
		}
		// The run's rss manager is unloaded after its data sets are collected.
		mode.getSimulation().unloadManager("rss", run.getIdentifier());
	}
	return tsDataList;
}
/**
 * Opens the user defined plot type for the selected elements.
 */
public PlotDialog plotElements(String plotTypeTitle, String title){
	// Opens the user plot type at the given path for the selected plottable objects; returns null
	// for a null path or outside simulation mode.
	if(plotTypeTitle == null) return null;
	if(!(_mode instanceof RSimSimulationMode)) return null;
	// get runs
	RSimSimulationMode mode = (RSimSimulationMode)_mode;

	PlotDialog pltDlg  = new PlotDialog(_frame, title, false);
	int numEle = _selectedObjs.length;
	addPlotTypeListeners(pltDlg,this);
	// Data sets are collected without the unregulated and cumulative-local sets, since plotAll is
	// false here.
	pltDlg.setTSDataList(getTSDataList(false));
	
	Vector plottableObjs = new Vector(numEle);
	for(int i = 0; i< numEle; i++){	
		if(_selectedObjs[i] instanceof PlottableObject){
			plottableObjs.add(_selectedObjs[i]);
		}
	}
	pltDlg.setRssRuns(mode.getRssRuns(true, true));
	pltDlg.setTimeWindow(getTimeWindow());
	pltDlg.setPlotObjects(plottableObjs);
	
	// The plot type is opened from an Identifier built from the stored file path.
	Identifier ID = new Identifier(plotTypeTitle);
	
	pltDlg.openPlotType(ID);
	HecTime sTime = new HecTime(mode.getSimulation().getStartDateString());
	HecTime eTime =	new HecTime(mode.getSimulation().getEndDateString());
	HecTime lookbackTime = new HecTime(mode.getSimulation().getLookbackDateString());
	// The plot is set to the simulation's start, end and lookback times with the simulation's GMT
	// offset.
	pltDlg.plotTimeWindow(new RunTimeWindow(sTime,eTime,lookbackTime),mode.getSimulation().getGmtOffset(), "Time of Simulation");
	pltDlg.setVisible(true);
	_frame.repaint();
	
	return pltDlg;
}
/**
 * The given listener is attached first, then every listener in the shared static list; a null
 * listener is skipped.
 */
private static void addPlotTypeListeners( PlotDialog pltDlg , PlotTypeListener ptl){
	if(ptl != null)
		pltDlg.addPlotTypeListener(ptl);
	
	PlotTypeListener[] listeners = _listenerList.getListeners(PlotTypeListener.class);
	if(listeners == null) return;
	for(int i = 0; i < listeners.length; i++){
		pltDlg.addPlotTypeListener(listeners[i]);
	}
}
/**
 * Plots the element with the named plot type for the selected runs.
 */
void plotElement(Element selectedObj, String plotType){
	// Uses the simulation's run time window for the start, end and lookback times, and only the
	// selected objects that are PlottableObjects.
	if(selectedObj == null || plotType == null) return;
	if(!(_mode instanceof RSimSimulationMode)) return;
	// get runs
	RSimSimulationMode mode = (RSimSimulationMode)_mode;
	Vector running = mode.getRssRuns(true, true);
	
	HecTime sTime = new HecTime(mode.getSimulation().getRunTimeWindow().getStartTimeString());
	HecTime eTime =	new HecTime(mode.getSimulation().getRunTimeWindow().getEndTimeString());
	HecTime lookbackTime = new HecTime(mode.getSimulation().getRunTimeWindow().getLookbackTimeString());
	
	//create Vector of plottable objects selected 
	int numEle = _selectedObjs.length;
	Vector plottableObjs = new Vector(numEle);
	for(int i = 0; i< numEle; i++){	
		if(_selectedObjs[i] instanceof PlottableObject){
			plottableObjs.add(_selectedObjs[i]);
		}
	}
	plotElement(selectedObj,plotType,running,lookbackTime, sTime, eTime, mode.getSimulation().getGmtOffset(), this, plottableObjs );
	// Once the plot is open, each run's rss manager is unloaded.
	for(int i = 0; i < running.size(); i++)
	mode.getSimulation().unloadManager("rss", ((RssRun)running.get(i)).getIdentifier());
	_frame.repaint();
}
/**
 * Static entry point: opens the element's named plot type file in a non-modal PlotDialog for the
 * given runs and time window; it returns early on missing times or when the plot type fails to
 * open.
 */
public static void plotElement(Element selectedObj, String plotType, Vector running,HecTime aLookbackTime,  HecTime aStart, HecTime anEnd, 
	int gmtOffset, PlotTypeListener ptl, Vector plottableObjs){

		
	String title = "";
	//get userDefinesPlotTypeName
	if(plotType.startsWith("Plot")){
		// Strips a leading "Plot": "Plot Power" gives the type and title "Power", and "Plot" alone
		// gives an empty string.
		int plotEnd = plotType.indexOf("Plot")+4; // 4 is for ("Plot").length
		title = plotType = plotType.substring(plotEnd).trim();//remove Plot from title
	}
	// An empty type name means the element's default plot type, titled "Default Plot".
	if(plotType == null || plotType.length() == 0){
		plotType = DEFAULT;//get user defined default
		title = "Default Plot";
	}
	
		
		//Get list of objects selected
	String objects = new String();
	for(int i= 0;i<plottableObjs.size();i++){
		objects = objects + " " + plottableObjs.get(i).toString() + ",";
	}
	// With title "Power" and objects A and B the dialog title becomes "Power - A, B,".
	String dlgTitle = title + " -" + objects ;
	
	BufferedReader br = selectedObj.getPlotTypeFile(plotType);
	PlotDialog pltDlg  = new PlotDialog(ClientApp.frame(), dlgTitle, false);
	addPlotTypeListeners(pltDlg,ptl);
	
	pltDlg.setRssRuns(running);
	String timeWindow = "";
	// When a lookback time exists the window runs from lookback to end; otherwise both start and
	// end are needed, or a warning is shown and no plot opens.
	if(aLookbackTime != null){			
			//Setup time window for plot
		timeWindow = aLookbackTime.dateAndTime(104) + " " + anEnd.dateAndTime(104);
	} else {
		if(aStart == null || anEnd == null){
			JOptionPane.showMessageDialog(ClientApp.frame(),
				"Missing timewindow information for plot.\n" + "Start time=" + aStart + "\n End Time=" + anEnd,
				"Missing Timewindow", JOptionPane.WARNING_MESSAGE);

			return;
		}
		timeWindow = aStart.dateAndTime(104) + " " + anEnd.dateAndTime(104);
	}
		pltDlg.setTimeWindow(timeWindow);
	pltDlg.setPlotObjects(plottableObjs);
	
	
	// When the plot type file cannot be opened the dialog is never shown.
	if(!(pltDlg.openPlotType(br))) return;
	
	//Plot time window
	pltDlg.plotTimeWindow(new RunTimeWindow(aStart,anEnd,aLookbackTime),gmtOffset, "Time of Simulation");
	
	WindowUtilities.toFront(pltDlg);
	pltDlg.setVisible(true);
}
/**
 * get selected elements and plot plottable objects 
 */
public void defaultPlotElements(){
	// Plots every selected PlottableObject with the dialog's default setup; only this handler is
	// added as listener, not the shared static listeners.
	if(_selectedObjs == null) return;
	if(!(_mode instanceof RSimSimulationMode)) return;
	// get runs
	RSimSimulationMode resMode = (RSimSimulationMode)_mode;
	String title = "Plot -";
	//create Vector of plottable objects selected, 
	int numEle = _selectedObjs.length;
	Vector plottableObjs = new Vector(numEle);
	for(int i = 0; i< numEle; i++){	
		if(_selectedObjs[i] instanceof PlottableObject){
			plottableObjs.add(_selectedObjs[i]);
			title += " " + _selectedObjs[i].toString() + ",";
		}
	}
	// The title grows per object: for A and B it is "Plot - A, B," before the time is added.
	PlotDialog pltDlg = new PlotDialog(_frame, title, false,plottableObjs,resMode.getRssRuns(true, true),getTimeWindow());
	pltDlg.addPlotTypeListener(this);
	//Update the title of the dialog
	title += "-";
	
	//Get current time
	GregorianCalendar calendar = new GregorianCalendar();
	int minute =  calendar.get(Calendar.MINUTE);		
	String temp = "" + minute;
	
	// Minutes are padded to two digits, so 7 becomes "07".
	if(temp.length() < 2)
		temp = "0" + temp;	
		
	// Calendar.HOUR runs from 0 to 11, so 3:07 in the afternoon gives "Plot - A, B,- 3:07PM" and
	// 12:05 in the afternoon gives "0:05PM".
	pltDlg.setTitle(title + " " + calendar.get(Calendar.HOUR) + ":" +  temp + ((calendar.get(Calendar.AM_PM) == Calendar.AM)?"AM":"PM"));
	
	
	HecTime sTime = new HecTime(resMode.getSimulation().getStartDateString());
	HecTime eTime =	new HecTime(resMode.getSimulation().getEndDateString());
	HecTime lookbackTime = new HecTime(resMode.getSimulation().getLookbackDateString());
	//Set the run time window for the plot
	pltDlg.plotTimeWindow(new RunTimeWindow(sTime,eTime,lookbackTime),resMode.getSimulation().getGmtOffset(), "Time of Simulation");
	pltDlg.setVisible(true);
	_frame.repaint();
}


/**
 * Collects the time series data of the selected runs; no plot is shown.
 */
public void plotElement(Element selectedObj, ModelVariable var){
	// Returns when the element or variable is null, outside simulation mode, without a network, or
	// with no selected runs, the last case after showing a message.
	if(selectedObj == null || var == null) return;
	if(!(_mode instanceof RSimSimulationMode)) return;
	// get runs
	RSimSimulationMode mode = (RSimSimulationMode)_mode;
	RssSystem sysRun = mode.getNetwork();
	if(sysRun == null){
		System.out.println("plotTSRecords: no network found");
		return;
	}
	Vector running = null;
	running = mode.getRssRunNames(true);

	int numRuns = running.size();
	System.out.println("plotElement: plotting " + numRuns + " runs");

	if(numRuns <= 0){
		String modelName = "PriroVan";
		noRunsSelectedMessage(modelName);
		return; // do nothing
	}

	String plotTitleAddition = "Run: ";
	String timeWindow = null;
	for(int i = 0; i < numRuns; i++){
		RssRun run = mode.getRssRun(running.elementAt(i).toString());
		if(run == null){
			System.out.println("plotTSRecords: failed to find RssRun " + running.elementAt(i).toString());
			continue;
		}
		if(timeWindow == null){
			timeWindow = run.getTimeWindowString();
		}
		Vector tsDataList = new Vector();
		if(run.getInputTSData() != null)
			tsDataList.addElement(run.getInputTSData());
		if(run.getRegOutputTSData() != null)
			tsDataList.addElement(run.getRegOutputTSData());
		if(run.getObservedTSData() != null)
			tsDataList.addElement(run.getObservedTSData());
		mode.getSimulation().unloadManager("rss", run.getIdentifier());
		// A run with none of the three data sets ends the whole method at once, leaving later runs
		// unchecked.
		if(tsDataList.size()== 0) return;
		
	}
	
	GregorianCalendar calendar = new GregorianCalendar();
	int minute =  calendar.get(Calendar.MINUTE);		
	String temp = "" + minute;
			
	if(temp.length() < 2)
		temp = "0" + temp;	
	String title = plotTitleAddition + " " + calendar.get(Calendar.HOUR) + ":" +  temp + ((calendar.get(Calendar.AM_PM) == Calendar.AM)?"AM":"PM");
	
}
/**
 * Plots without the unregulated and cumulative-local data sets.
 */
public G2dDialog plotTSRecords(Vector plotTSList, String title){
	return plotTSRecords(plotTSList, title, false);
}
/**
 * build a Vector of the selected runs and get a time series record for each run
 */
public G2dDialog plotTSRecords(Vector plotTSList, String title, boolean plotAll){
	// Returns null for an empty proxy list, outside simulation mode, without a network, with no
	// selected runs, when a run has no data sets, or when no DSS record was found.
	if(plotTSList.size() <= 0) return null;

	if(!(_mode instanceof RSimSimulationMode)) return null;
	// get runs
	RSimSimulationMode mode = (RSimSimulationMode)_mode;
	RssSystem sysRun = mode.getNetwork();
	if(sysRun == null){
		System.out.println("plotTSRecords: no network found");
		return null;
	}
	Vector running = null;
	running = mode.getRssRunNames(true);

	int numRuns = running.size();
	System.out.println("plotTSRecords: plotting " + numRuns + " runs");

	if(numRuns <= 0){
		String modelName = "PriroVan";
		noRunsSelectedMessage(modelName);
		return null; // do nothing
	}

	// now make one run at a time. use the first to set the windows and screen
	String plotTitleAddition = "Run: ";
	String timeWindow = null;
	RunTimeWindow rtw = null;
	int gmtOffset = 0;
	Vector dssRecords = new Vector();
	Vector tsDataList = new Vector();

	ClientWorkspace ws = RSS.Workspace();
	// The watershed time zone's raw offset is turned into whole hours by integer division:
	// -28,800,000 ms gives -8, while +5:30 (19,800,000 ms) gives 5.
	int gmtFromTimeZone = ws.getWatershedTimeZone().getRawOffset()/3600000;

	for(int i = 0; i < numRuns; i++){
		RssRun run = mode.getRssRun(running.elementAt(i).toString());
		if(run == null){
			System.out.println("plotTSRecords: failed to find RssRun " + running.elementAt(i).toString());
			continue;
		}
		// The first run that resolves fixes the time window string used for the record group.
		if(timeWindow == null){
			timeWindow = run.getTimeWindowString();
		}
		if(rtw == null){
			
			rtw = new RunTimeWindow(run.getRunTimeWindow());
			gmtOffset = run.getGmtOffset();
		}
		// The data set list is cleared for each run, so after the loop it holds only the last
		// run's sets, and that is what the dialog receives.
		tsDataList.clear();
		if(run.getInputTSData() != null)
			tsDataList.addElement(run.getInputTSData());
		if(run.getRegOutputTSData() != null)
			tsDataList.addElement(run.getRegOutputTSData());
		if(run.getObservedTSData() != null)
			tsDataList.addElement(run.getObservedTSData());
		if(plotAll){
			if(run.getUnregOutputTSData() != null)
				tsDataList.addElement(run.getUnregOutputTSData());
			if(run.getCumLocOutputTSData() != null)
				tsDataList.addElement(run.getCumLocOutputTSData());
		}
		mode.getSimulation().unloadManager("rss", run.getIdentifier());
		// A run whose data sets are all null ends the method with null, even if earlier runs
		// already gave records.
		if(tsDataList.size()== 0) return null;
		try{
			for(int j= 0; j <plotTSList.size(); j++){
				TSRecordProxy proxy = (TSRecordProxy)plotTSList.elementAt(j);
				if(proxy == null) continue;
				for(int k = 0; k< tsDataList.size(); k++){
					TSDataSet ds = (TSDataSet)tsDataList.elementAt(k);
					// Every proxy is looked up in every data set of the run, so one proxy can give
					// several DSS references, one per data set that holds the record.
					TSRecord record = ds.getTSRecord(proxy.getName(), proxy.getVariableId());
					if(record == null) continue;
					String fileName = record.getDSSFilename();
					String path = record.getDSSPathname();
					System.out.println("plotTSRecords: file="+fileName + "\n path="+path);
					DataReference ref = new DataReference(path, fileName);
					// Each reference carries the watershed time zone's hour offset worked out
					// before the loop.
					ref.setGmtOffset(gmtFromTimeZone);
					dssRecords.addElement(ref);
				}
			}
		} catch (Exception e){
			// A failure while collecting one run's records is printed, and the loop goes on with
			// the next run.
			System.out.println("Failed to get DSS records for run " +run+" plot.");
		}	
	}
	// Without any DSS reference there is nothing to plot, so no dialog is built.
	if(dssRecords.size() == 0) return null;
	// All references from all runs go into one group labelled "Run: " with the first run's time
	// window.
	Group g = new Group(plotTitleAddition, dssRecords, timeWindow);
	title = plotTitleAddition + "-" + title;
	GregorianCalendar calendar = new GregorianCalendar();
	int minute =  calendar.get(Calendar.MINUTE);		
	String temp = "" + minute;
			
	if(temp.length() < 2)
		temp = "0" + temp;	
	// The final title reads, for example, "Run: -Lake Regulated Flows 3:07PM", with the same hour
	// and minute format as defaultPlotElements.
	title = title + " " + calendar.get(Calendar.HOUR) + ":" +  temp + ((calendar.get(Calendar.AM_PM) == Calendar.AM)?"AM":"PM");
	PlotDialog pltDlg  = new PlotDialog(_frame, title, false, g);
	int numEle = _selectedObjs.length;
	// The dialog also receives the selected plottable objects and the simulation's own start, end
	// and lookback times.
	pltDlg.setTSDataList(tsDataList);
	
	//create Vector of plottable objects selected, 
	Vector plottableObjs = new Vector(numEle);
	for(int i = 0; i< numEle; i++){	
		if(_selectedObjs[i] instanceof PlottableObject){
			plottableObjs.add(_selectedObjs[i]);
		}
	}
	pltDlg.setPlotObjects(plottableObjs);

	HecTime sTime = new HecTime(mode.getSimulation().getStartDateString());
	HecTime eTime =	new HecTime(mode.getSimulation().getEndDateString());
	HecTime lookbackTime = new HecTime(mode.getSimulation().getLookbackDateString());
	pltDlg.plotTimeWindow(new RunTimeWindow(sTime,eTime,lookbackTime),mode.getSimulation().getGmtOffset(), "Time of Simulation");
	pltDlg.setVisible(true);
	_frame.repaint();
	
	return pltDlg;
}

/**
 * The report is produced by the mode; outside simulation mode the request is ignored.
 */
public void releaseDecisionReport(String objName){
	if(_mode instanceof RSimSimulationMode){
		RSimSimulationMode mode = (RSimSimulationMode)_mode;
		mode.menuResReleaseDecisionReport_Action(objName);
	}
}
/**
 * Shows an information dialog over the application frame saying that no selected run holds a model
 * of the given type.
 */
private void noRunsSelectedMessage(String modelName){
 JOptionPane.showMessageDialog( RSS.frame(),
		"No Runs Selected or no selected Runs contain " + modelName + " models",
		"No Runs Found",
		JOptionPane.INFORMATION_MESSAGE);
}

/**
 * Edit items read "Edit ..." when the mode holds the write lock and "View ..." otherwise.
 */
protected String getEditViewString(){
	if(_mode.hasWriteLock()){
		return "Edit ";
	}
	return "View ";
}
/**
 * Works only in network mode and only after the user confirms; every selected object must be an
 * Element, since each one is cast.
 */
protected void deleteSelectedObjects(){
	if(_selectedObjs == null || _selectedObjs.length == 0) return;
	if(!(_mode instanceof RSimNetworkMode)) return;
	RSimNetworkMode mode = (RSimNetworkMode)_mode;
	int input = JOptionPane.showConfirmDialog(_frame,"Delete all selected Network elements?","Confirm Deletion",JOptionPane.YES_NO_OPTION);
	// Deletion goes ahead only when the answer is YES.
	if(input != JOptionPane.YES_OPTION) return;
	Element ele;
	// The first pass deletes diversions, reservoirs, reaches and diverted outlets; junctions are
	// skipped here and removed in the second pass.
	for(int i= 0; i< _selectedObjs.length; i++){
		ele = (Element)_selectedObjs[i];
		if(ele instanceof DiversionElement){
			mode.deleteDiversion(ele.getName(), false);
		} else if (ele instanceof ReservoirElement){
			mode.deleteReservoir(ele.getName(), false);
		} else if (ele instanceof ReachElement) {
			mode.deleteReach(ele.getName(), false);
		} else if (ele instanceof DivertedOutletElement) {
			mode.deleteDivertedOutlet(ele.getName(), false);
		}
	}
	// do junction last
	for(int i= 0; i< _selectedObjs.length; i++){
		ele = (Element)_selectedObjs[i];
		if(ele instanceof JunctionElement)
			mode.deleteJunction(ele.getName(), false);
	}
}

@Override
public void plotTypesChanged(PlotTypeChangedEvent e){
	// Only the cache flag changes; the next opening of the user plots menu rebuilds the cached
	// plot items from storage.
	_userDefinedMenuBuilt = false;
}

/**
 * Allows plugins to add plot menus to elements at the bottom of the elements plot menu.
 * @param eleClass
 * @param eleName
 * @param menu
 */
public static <T extends Element> void addElementMenu(Class<T> eleClass, String eleName, JMenu menu){
	// Registers a plugin menu for one element name, or for all elements of the class when the name
	// is null; the map and list for each key are created on first use.
	if(eleClass == null || menu == null) return;
	String className = eleClass.getName();
	Map table = _pluginMenuTable.get(className);
	if(table == null){
		table = new HashMap();
		_pluginMenuTable.put(className, table);
	}
	// A null name is stored under the empty string, which addPluginMenus reads as "every element
	// of this class".
	if(eleName == null)
		eleName = "";
	List list = (List)table.get(eleName);
	if(list == null){
		list = new ArrayList();
		table.put(eleName, list);
	}
	// Registering the same menu twice adds it twice, and it then shows up twice in the item list.
	list.add(menu);
}
/**
 * Replaces the selection that action handlers search; called with no arguments it sets an empty
 * array, which those handlers treat as no selection.
 */
public void setSelectedElements(Element... e){
	_selectedObjs = e;
}
public void addPlotTypeListener(PlotTypeListener ptl){
	if(ptl == null) return;
	// Adds to the static list, so the listener reaches PlotDialogs set up through
	// addPlotTypeListeners by any handler instance.
	_listenerList.add(PlotTypeListener.class, ptl);
}
public void removePlotTypeListener(PlotTypeListener ptl){
	// Removes the listener from the shared static list; dialogs it was already attached to keep
	// it.
	_listenerList.remove(PlotTypeListener.class, ptl);
}
}
