/*
 * Shows a summary report table for RSS runs, simulation runs or supplied table data. Each
 * constructor stores its inputs and builds an RssSummaryJPanel with the client's display units.
 * Those given runs also set the title from the report type and warn about runs whose files failed
 * to open. makeForm then adds an Options menu whose items open a new frame for a chosen time or
 * rebuild the panel after the collection editor. _rsp is replaced by updateReport and
 * selectCollectionRun, and _collectionLists is rebuilt on every makeForm.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.AbstractSimulation;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.SimulationRun;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.model.RunInfo;
import hec.rss.model.RssRun;
import hec.rss.plugins.model.AltPluginData;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;

@SuppressWarnings({"unused", "UseOfObsoleteCollectionType", "CallToThreadDumpStack"})
public class RssSummaryJFrame extends RssReportsJFrame {
	
	// Panel currently shown; updateReport and selectCollectionRun replace it, so references to an
	// earlier panel go stale.
	private RssSummaryJPanel _rsp;
	
	// Stays -1 for the table-data constructor, which keeps the Specify Time item out of the
	// Options menu.
	private int _reportType = -1;
	// Set only by the specified-time constructor; updateTimeZone parses it with HecTime to relabel
	// the value column.
	private String _reportTime = null;

	// Filled by setDateStrings and read only in updateTimeZone's checks.
	private String _lookbackDateStr;
	private String _startTimeDateStr;
	private String _endTimeDateStr;
	private String[] _titleHeader; // header used for the title
	
	// Holds one list per plugin data entry with useCompute set, across all runs in order. It is
	// cleared and refilled in makeForm and handed to the collection editor.
	private List<List<String>> _collectionLists = new ArrayList<List<String>>();

		// selectCollectionRun rebuilds from these run-name fields when _runNames is set, otherwise
		// from the simulation fields below.
		private String _forecastPath = null;
		private Vector _runNames;
	private List<SimulationRun> _simRuns;
	private String _simulationPath;
	private AbstractSimulation _sim;
	private ManagerProxyListContainer _wksp;
		
	public static final int REPORT_RESERVOIR 	= 0;
	public static final int REPORT_FLOW			= 1;
	public static final int REPORT_STAGE		= 2;
	// Shares the value 0 with REPORT_RESERVOIR, so a test against either constant matches both
	// report kinds.
	public static final int REPORT_DECISION	 	= 0;
	public static final int REPORT_POWER		= 4;
	// Highest code offered Specify Time; updateTimeZone treats any code above it as a
	// specified-time report.
	public static final int REPORT_GATES	 	= 7;

	// Specified-time codes are the base report codes plus 8, so REPORT_FLOW (1) becomes 9; power
	// and gates have their own codes.
	public static final int SPECIFIED_TIME_REPORT_RESERVOIR		= REPORT_RESERVOIR + 8;
	public static final int SPECIFIED_TIME_REPORT_FLOW			= REPORT_FLOW + 8;
	public static final int SPECIFIED_TIME_REPORT_STAGE			= REPORT_STAGE + 8;
	public static final int SPECIFIED_TIME_REPORT_POWER			= 11;
	public static final int SPECIFIED_TIME_REPORT_GATES	 		= 12;

	
	// Indexed by report type, so every type passed in, including specified-time codes, must be a
	// valid index here.
	private static String[] titles = RssSummaryJPanel.reportNames;
	
	@SuppressWarnings("CallToThreadDumpStack")
	public RssSummaryJFrame(Vector runvec, String wkspPath, int reportType, ManagerProxyListContainer wksp, String[] titleHeader){
		super(runvec,wkspPath,reportType, wksp);
		_reportType = reportType;
		_forecastPath = wkspPath;
		_runNames = runvec;
		_wksp = wksp;
System.out.println("This is the report type "+_reportType);
		
		setTitle(titles[_reportType]);

		_rsp = new RssSummaryJPanel(runvec,wkspPath,reportType,wksp, titleHeader);
		_rsp.rTbl_table.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		// The boolean result is ignored; the only effect of failed runs is the warning dialog.
		checkRuns(_rsp.getFailedRunNames());
		
		makeForm(_rsp);
	}
	
	public RssSummaryJFrame(Vector runvec, String wkspPath, int reportType, ManagerProxyListContainer wksp) {
		
		super(runvec,wkspPath,reportType, wksp);
		
		_reportType = reportType;
		_forecastPath = wkspPath;
		_runNames = runvec;
		_wksp = wksp;

		setTitle(titles[_reportType]);

		_rsp = new RssSummaryJPanel(runvec,wkspPath,reportType,wksp);
		_rsp.rTbl_table.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		checkRuns(_rsp.getFailedRunNames());
		
		makeForm(_rsp);
	}

	// Calls the no-argument superclass constructor and leaves _runNames null, so a later
	// collection rebuild uses the simulation runs.
	public RssSummaryJFrame(List<SimulationRun> simRuns, String simulationPath, AbstractSimulation sim, int reportType) {
		_reportType = reportType;
		_simRuns = simRuns;
		_sim = sim;
		_simulationPath = simulationPath;

		setTitle(titles[_reportType]);
		_rsp = new RssSummaryJPanel(simRuns, sim, simulationPath, reportType);
		_rsp.rTbl_table.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		checkRuns(_rsp.getFailedRunNames());
		makeForm(_rsp);
	}

	//for specified time
	@SuppressWarnings("CallToThreadDumpStack")
	public RssSummaryJFrame(Vector runvec, String wkspPath, int reportType, ManagerProxyListContainer wksp, String specificTime){
		super(runvec,wkspPath,reportType, wksp);
		
		_runNames = runvec;
		_reportType = reportType;
		_reportTime = specificTime;
		_forecastPath = wkspPath;
		_wksp = wksp;

		setTitle(titles[_reportType]);

		_rsp = new RssSummaryJPanel(runvec,wkspPath,reportType,wksp, specificTime);
		_rsp.rTbl_table.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		checkRuns(_rsp.getFailedRunNames());

		makeForm(_rsp);
	}

	// No workspace path is given, so _forecastPath stays null for any later rebuild.
	public RssSummaryJFrame(Vector vec, int reportType){
		super(vec, reportType);

		_runNames = vec;
		_reportType = reportType;
		setTitle(titles[_reportType]);

		_rsp = new RssSummaryJPanel(vec,reportType);
		_rsp.rTbl_table.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		checkRuns(_rsp.getFailedRunNames());
		
		makeForm(_rsp);
	}
	
	// No report type or failed-run check here; the column names become _titleHeader and the
	// parameter titles hides the static title array.
	public RssSummaryJFrame(String[] colnames, String[] rownames, Object[][] data, 
							String[] titles, int[] dates, boolean checkBoxValues) {
		super(colnames, rownames, checkBoxValues);
		_rsp = new RssSummaryJPanel(colnames, rownames, data, titles, dates, checkBoxValues);
		_rsp.rTbl_table.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		_titleHeader = colnames;
		makeForm(_rsp);
	}
	
	public void updateReport(String[] colnames, String[] rownames, Object[][] data, 
			String[] titles, int[] dates, boolean checkBoxValues) {
		super.updateReport(colnames, rownames, checkBoxValues);
		// Old panel is emptied before the new one is built and passed to makeForm.
		_rsp.removeAll();		
		_rsp = new RssSummaryJPanel(colnames, rownames, data, titles, dates, checkBoxValues);
		_rsp.rTbl_table.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		_titleHeader = colnames;
		makeForm(_rsp);
	}

	
	// Appends a blank row, then a label and the target wrapped as a power ParamDouble in the
	// frame's unit system.
	public void addTargetFootNotes(double target) {
		RmaJTable table = super.getTable();
		table.appendRow();
		Vector<Object> values = new Vector<Object>(2);
		values.add("Target Power /nGeneration: ");
		values.add(new ParamDouble(target, Parameter.PARAMID_POWER, super.getUnitDisplaySystem()));
		table.appendRow(values);
	}			

	public void listLocations() {
		_rsp.listLocations();
	}
	
	// With no names it returns true and shows nothing. For two names the message reads "files",
	// "Alternatives" and "haven't", each name on its own line, and it returns false.
	private boolean checkRuns(List runfiles) {
		int size = runfiles.size();
		if(size == 0) return true;
		
		String listStr = "";
		for(int i=0; i<size; i++) {
			listStr = listStr.concat("<br>").concat((String) runfiles.get(i));
		}
		
		String msg = "<html>Failed to open PriroVan Run file"+(size>1?"s":"")
		+" for:<br>"
		+listStr
		+"<br><br><hr>Alternative"+(size>1?"s":"")+" probably "
		+(size>1?"haven't":"hasn't")+" been computed.</html>";
		
		JOptionPane.showMessageDialog(ClientApp.frame(), msg, "Missing Run File", JOptionPane.WARNING_MESSAGE);
		
		return false;
	}

	 // Collects collection numbers from every non-null run's plugin data that has useCompute set,
	 // one list per plugin. The Options menu is added for a standard report or when at least one
	 // list was collected.
	 @Override
	 protected void makeForm(RssReportsJPanel rp){
		 super.makeForm(rp);
		 // makeForm runs again after updateReport and selectCollectionRun, so clearing stops lists
		 // from piling up.
		 _collectionLists.clear();

			// Holds only the last list gathered, which alone decides the menu when there is no
			// standard report type.
			List<String> temp = null;


			if (_rsp._runvec != null) {
					for (int ii=0;ii<_rsp._runvec.size(); ii++) {
						RunInfo pinfo = (RunInfo)_rsp._runvec.get(ii);
						RssRun run = (RssRun)pinfo.run;
						// Runs that could not be opened have no run object and contribute no
						// lists.
						if (run == null) {
							continue;
						}

						List pluginSenseData = run.getAlternative().getPluginDataList();
						if(pluginSenseData != null && !pluginSenseData.isEmpty()){
							for (int jj = 0; jj < pluginSenseData.size(); jj++) {	
								AltPluginData apd = (AltPluginData) pluginSenseData.get(jj);
								if(apd.useCompute()){
									temp =  apd.getCollectionNumbers(run.getAlternative(), run.getRunTimeWindow().getStartTime());
									// A null result is stored as an empty list so the entries keep
									// one slot per computed plugin.
									_collectionLists.add(temp == null ? new ArrayList<String>() : temp);
								}
							}
						}
					}
			}
			 
		 
			// Example: with report type -1, the menu appears only if the final list gathered is
			// non-empty, even when earlier lists had numbers.
			if ((_reportType != -1 && _reportType <= 7) || ((temp != null) && (temp.size()>0)) ) {
				JMenu optionsMenu = new JMenu("Options");
				optionsMenu.setMnemonic(KeyEvent.VK_O);
				if(_reportType != -1 && _reportType <= 7) {
					JMenuItem item_SpecifyTime = new JMenuItem("Specify Time",KeyEvent.VK_S);
					optionsMenu.add(item_SpecifyTime);
					item_SpecifyTime.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							specifyReportTime();
						}
					});
				}
					if (_collectionLists != null && _collectionLists.size() > 0){
						JMenuItem item_pluginOptions = new JMenuItem("Set Collection Run",KeyEvent.VK_C);
						optionsMenu.add(item_pluginOptions);
						item_pluginOptions.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								selectCollectionRun();
							}
						});
					}
				// Added to the menu bar that the superclass makeForm provides.
				getJMenuBar().add(optionsMenu);
			}
	 }
	
	// Modal dialog defaulting to the first run's start time, or the current time when there are no
	// runs; a null first run leaves the default unset.
	void specifyReportTime() {
		SpecifyTimeDialog dlg = new SpecifyTimeDialog(this, true); // modal
		
		// set date/time on dialog to start time of run
		TimeZone timezone = ClientApp.Workspace().getWatershedTimeZone();
		if (_rsp._runvec != null && _rsp._runvec.size() > 0) {
			RunInfo pinfo = (RunInfo)_rsp._runvec.get(0);	
			RssRun run = (RssRun)pinfo.run;
			if (run != null) {			
				dlg.setDateTime(run.getRunTimeWindow().getStartTime(), timezone);
			}	
		} 
		else {	// new forecast
			dlg.setDateTime(new HecTime(), timezone);
		}

		dlg.setTitle("Specify Report Time");
		dlg.setVisible(true);   // dialog is modal, runs here and doesn't continue till returns from here

		if (dlg.isCanceled())
			return;
	
		
		HecTimeArray specificTime = dlg.getTimeArray();
		// Power 4 maps to 11, gates 7 to 12, and other types add 8, so flow 1 becomes 9 and
		// reservoir/decision 0 becomes 8.
		int specifiedType = _reportType == REPORT_POWER ? SPECIFIED_TIME_REPORT_POWER
			: _reportType == REPORT_GATES ? SPECIFIED_TIME_REPORT_GATES : _reportType+8;
		// Only the first chosen time is used, formatted as a string and passed to a new
		// specified-time frame; this frame stays open.
		RssSummaryJFrame rrframe = new RssSummaryJFrame(_rsp.getRunNames(), _rsp.getWkspPath(), specifiedType, _rsp.getWorkspace(), specificTime.element(0).dateAndTime(104));
		rrframe.setLocationRelativeTo(ClientApp.frame());
		rrframe.setVisible(true);
		
	}

	public void selectCollectionRun() {
			// When the editor returns, the panel is rebuilt from stored inputs rather than updated
			// in place.
			SummaryReportCollectionOptionsEditor rpoe = new SummaryReportCollectionOptionsEditor(this,_rsp._runvec,_collectionLists);

			rpoe.setVisible(true);
		
			_rsp.removeAll();		

			if(_runNames != null){
				// Run-name reports are rebuilt through the specified-time constructor with an
				// empty time.
				_rsp = new RssSummaryJPanel(_runNames,_forecastPath, _reportType, _wksp, "");
			}
			else if(_simRuns != null){
				// If neither run-name nor simulation inputs were stored, the emptied panel is
				// reused as it is.
				_rsp = new RssSummaryJPanel(_simRuns, _sim, _simulationPath, _reportType);
			}
			
			_rsp.rTbl_table.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
			makeForm(_rsp);
			setVisible(true);
	}
		
	 @Override
	 public boolean updateTimeZone(Container aSource) {
		boolean result = super.updateTimeZone(aSource);
		if (aSource == this) {
			if (_reportType > REPORT_GATES && _reportTime != null) {
				TimeZone timezone = ClientApp.Workspace().getWatershedTimeZone();
				HecTime time = new HecTime(_reportTime);
				// Offset is converted from milliseconds to minutes; a raw offset of -28800000
				// gives -480.
				Date ldt = time.getJavaDate(timezone.getRawOffset() / 60000);
				SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy kk:mm");
				// Parsed in the watershed zone but shown in the viewer's zone chosen on RmaJFrame.
				dateTimeFormat.setTimeZone(RmaJFrame.getTimeZone());    // format date for viewer
				String dateTimeString = dateTimeFormat.format(ldt);	
				_rsp.getTable().getColumnModel().getColumn(1).setHeaderValue(dateTimeString);
			}
			if (_reportType == RssSummaryJFrame.REPORT_DECISION && _titleHeader != null && _titleHeader.length >= 3 && _lookbackDateStr != null && _startTimeDateStr != null) {
				String ett = _endTimeDateStr;
			}
		}  
		return result;
	} 
	 
	public void setDateStrings(String lookbackDateStr, String startTimeDateStr, String endTimeDateStr) {
		
		_lookbackDateStr = lookbackDateStr;
		_startTimeDateStr = startTimeDateStr;
		_endTimeDateStr = endTimeDateStr;
	} 
	
	
}
