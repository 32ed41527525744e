/*
 * Builds a Swing report panel for RSS runs: a title block, a table and a hidden footer, with
 * print, preview and export passed on to the table. getRunVec turns run names into
 * workspace-relative ".rssrun" files through the remote file manager, then opens or creates "rss"
 * managers in the workspace and wraps each run in a RunInfo. It also records each run's identifier
 * for closeRuns and collects the names that failed. init reads the first list entry to fill the
 * title and the time-window criteria, and makeForm then lays everything out and sets the print
 * title text. Run lookup must finish before init, because init reads the list that getRunVec
 * fills.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.AbstractSimulation;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.SimulationRun;
import hec.io.Identifier;
import hec.model.RunInfo;
import hec.model.RunTimeWindow;
import hec.rss.client.reports.PrintableReport;
import hec.rss.model.RssRun;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextArea;
import rma.swing.print.PageText;
import rma.swing.table.GroupableTableHeader;
import rma.util.RMAIO;

public class RssReportsJPanel extends JPanel implements PrintableReport
{
	
	/**
	 * Report table; its own scroll pane, held in _sp, is what gets placed in the layout.
	 */
	protected RmaJTable rTbl_table;
	protected RmaJTextArea _footerTxtArea;
	private JScrollPane _sp;
	/**
	 * RunInfo entries built by getRunVec; makeForm turns column auto-resize off when it holds more
	 * than one.
	 */
	protected List _runvec = null;
	/**
	 * Identifiers of every run that was opened or created, so closeRuns can unload each manager
	 * later.
	 */
	private List<Identifier> _runsIdsVector = null;
	private Vector _runNames;
	private String _wkspPath;
	/**
	 * Two title lines: index 0 gives the workspace or alternative context, index 1 gives the
	 * alternative or run name, or is blank for several runs.
	 */
	private String[] titleHeader = new String[2];
	/**
	 * Lookback, start (or forecast) time and end time labels; makeForm skips any null slot.
	 */
	private Object[] titleCriteria = new Object[3];
	/**
	 * Names whose run file or run manager could not be obtained; reset by each getRunVec call that
	 * rebuilds the list.
	 */
	private List<String> _failedRunNames;

	protected ManagerProxyListContainer _wksp;

	/**
	 * Stores the workspace first, because getRunVec and init both read it; init receives the
	 * _runvec that the lookup just filled.
	 */
	public RssReportsJPanel(Vector runs, String wkspPath, int type, ManagerProxyListContainer wksp)
	{
		_wksp = wksp;
		_runNames = runs;
		_wkspPath = wkspPath;
		getRunVec(runs, wkspPath, wksp);
		init(_runvec, type);
	}
	
	
	/**
	 * The entries are used as given, with no file lookup, so no identifiers are recorded for
	 * closeRuns.
	 */
	public RssReportsJPanel(Vector vec, int table_type)
	{
		_wksp = ClientApp.Workspace();
		init(vec, table_type);
	}
	
	/**
	 * Caller supplies the title and criteria text directly, so init is skipped and makeForm lays
	 * out an empty table.
	 */
	public RssReportsJPanel(String[] title, String[] criteria, boolean groupSummarizations)
	{
		_wksp = ClientApp.Workspace();
		if(groupSummarizations)
		{
			rTbl_table = new RmaJTable(this);
			GroupableTableHeader groupHeader = new GroupableTableHeader(rTbl_table.getColumnModel());
			rTbl_table.setTableHeader(groupHeader);
		}
		else
		{
			rTbl_table = new RmaJTable(this);
		}
		// _sp must be set before makeForm, which sets its scroll-bar policies and adds it to the
		// panel.
		_sp = rTbl_table.getScrollPane();
		rTbl_table.setUnitsHeaderRenderer();
		titleHeader = title;
		titleCriteria = criteria;
		makeForm();
	}
	
	public RssReportsJPanel(List<SimulationRun> vec, int table_type, AbstractSimulation wksp, String path)
	{
		_wksp = wksp;
		
		_runvec = getRunVec(vec, path, wksp);
		init(_runvec, table_type);
	}
		
	
	/**
	 * Unloads each recorded run from the "rss" manager list, skipping null identifiers; relies on
	 * _runsIdsVector having been filled by getRunVec.
	 */
	public void closeRuns(){
		if (_wksp == null) return;
		for (int i= 0; i < _runsIdsVector.size(); i++)
		{
			Identifier id = _runsIdsVector.get(i);
			if (id != null)
				_wksp.unloadManager("rss", id);
		}
	}
	
	public List getRunVec(Vector vec, String wkspPath)
	{
		return getRunVec(vec, wkspPath, _wksp);
	}
	
	/**
	 * A SimulationRun entry replaces the collected list with its own "rss" model names, so later
	 * RunInfo entries append to that list and an earlier list is dropped. Each name is then tried
	 * first as an escaped file name, then as typed.
	 */
	public List getRunVec(List<SimulationRun> vec, String wkspPath, AbstractSimulation wksp)
	{	
		List runInfoVec = new ArrayList();
		RmiFileManager fManager = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
		List modelNames = new ArrayList();
		_runvec = new ArrayList();
		_runsIdsVector = new Vector();
		_failedRunNames = new ArrayList();
		for (int i = 0; i < vec.size(); i++)
		{
			Object obj = vec.get(i);
			if (obj instanceof SimulationRun)
			{
				SimulationRun rssSimRun  = (SimulationRun)obj;
				modelNames = rssSimRun.getModelNames("rss");
				int alts = modelNames.size();
			}
			else if(obj instanceof RunInfo)
			{
				RunInfo runInfo = (RunInfo)obj;
				modelNames.add(runInfo.runName);
			}
		}
		List tempRunVec = null;
		int size = modelNames.size();
		// With two or more names, results are gathered in tempRunVec and appended at the end; with
		// one or none they go straight into _runvec. The order is the same either way.
		if (size > 1)
			tempRunVec = new ArrayList(size);
		for (int i = 0; i< size; i++)
		{		
			String runName = (String)modelNames.get(i);
			String escapedOldRunName = RMAIO.userNameToFileName(runName);
			Identifier id = getRunId(escapedOldRunName, wkspPath, fManager);
			if (id == null)
			{
				// Reopen with the unescaped run name.
				id = getRunId(runName, wkspPath, fManager);
			}
			if (id == null)
			{
				System.out.println("Failed to open PriroVan Run file for " + runName);
				_failedRunNames.add(runName);
				continue;
			}
			// The output DSS path comes from the simulation itself, unlike the Vector overload,
			// which uses forecast.dss in the workspace folder.
			RssRun run = getRssRun(wksp, id, runName,
					wksp.getOutputDSSFilePath());
			if (run != null){
				RunInfo ri = new RunInfo(run.getName(), run.getDisplayName());
				ri.run = run;
				if (tempRunVec != null)
					tempRunVec.add(ri);
				else
					_runvec.add(ri);
				_runsIdsVector.add(run.getIdentifier());
			}
		}
		if (tempRunVec != null)
		{
			_runvec.addAll(tempRunVec);
		}
		
		// Returns the field itself, so the caller and the panel share one list.
		return _runvec;

	}

	/**  Open the run in the workspace, or create and read it when it is not loaded yet.
	 * 
	 * @param wksp
	 * @param id
	 * @param name
	 * @param outputDssPath
	 * @return RssRun, or null if the run could not be created
	 */
	private RssRun getRssRun(ManagerProxyListContainer wksp, Identifier id, String name, String outputDssPath)
	{
		// openManager returns a run the workspace already has loaded; a new run gets the
		// identifier, its file contents and the output path. Name and run id are set in both
		// cases, so they match the requested name.
		RssRun run = (RssRun)wksp.openManager("rss", id);
		if (run == null)
		{
			run = (RssRun) wksp.newManager("rss", RssRun.class.getName() );
			if (run == null)
			{
				System.out.println("Failed to load PriroVan run from "+ id.getPath());
				_failedRunNames.add(name);
				return null;
			}
			run.setIdentifier(id);
			run.readFile(id);
			run.setDSSOutputFile(outputDssPath);
		}
		run.setName(name);
		run.setRunId(name);
		return run;
	}
	
		
	/**
	 * Builds the list only once: if _runvec is already set, it is returned unchanged. RssRun
	 * entries are used directly; any other entry's toString is looked up as a run name, and the
	 * entry itself must be a RunInfo, which receives the opened run.
	 */
	public List getRunVec(Vector vec, String wkspPath, ManagerProxyListContainer wksp)
	{	

		System.out.println("getRunVec:have " + vec.size() + " runs");
		if (_runvec == null)
		{
			_runvec = new Vector();
			_runsIdsVector = new Vector();
			RmiFileManager fManager = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
			_failedRunNames = new ArrayList();
			for (int i = 0; i < vec.size(); i++)
			{
				Object o = vec.get(i);
				if (o == null)
				{
					System.out.println("getRunVec:run " + i + " is null");
					continue;
				}
				System.out.println("getRunVec:run " + i + " is a " + o.getClass());
				if (o instanceof RssRun)
				{
					RssRun run = (RssRun)o;
					RunInfo ri = new RunInfo(run.getName(),
							run.getDisplayName());
					ri.run = run;
					_runvec.add(ri);
					_runsIdsVector.add(run.getIdentifier());
					continue;
				}
				String runName = o.toString();
				String escapedOldRunName = RMAIO.userNameToFileName(runName);
				Identifier id = getRunId(escapedOldRunName, wkspPath, fManager);
				if (id == null)
				{
					// Reopen with the unescaped run name.
					id = getRunId(runName, wkspPath, fManager);
				}
				RunInfo ri = (RunInfo)vec.get(i);
				if (id == null)
				{
					System.out.println("Failed to open PriroVan Run file for " + runName);
					_failedRunNames.add(runName);
					continue;
				}
				RssRun run = (RssRun)wksp.openManager("rss", id);
				if (run == null)
				{
					run = (RssRun) wksp.newManager("rss", RssRun.class.getName() );
					if (run == null)
					{
						System.out.println("Failed to load PriroVan run from "+ id.getPath());
						_failedRunNames.add(runName);
						continue;
					}
					run.setIdentifier(id);
					run.readFile(id);
					// output is read from forecast.dss in the workspace folder
					run.setDSSOutputFile(wkspPath + "/forecast.dss");
				}
				run.setName(runName);
				run.setRunId(runName);
				
				_runsIdsVector.add(run.getIdentifier());
				ri.run = run;
				_runvec.add(ri);
			}
		}
		return _runvec;
	}
	
	public List getFailedRunNames()
	{
		return _failedRunNames;
	}
	/**
	 * Asks the remote file manager, as the current user, for wkspPath/rss/<name>.rssrun. A null
	 * result or a RemoteException yields null, which callers treat as "try the unescaped name" or
	 * as a failure.
	 */
	protected Identifier getRunId(String adjustedRunName,  String wkspPath, RmiFileManager fManager)
	{
		String fileName= wkspPath + "/rss/" + adjustedRunName + ".rssrun"; 
		Identifier fileId = new Identifier(fileName);
		Identifier id = null;
		try {
			id = fManager.openFile(ClientApp.app().getUser(), fileId);
			if (id == null)
			{
				System.out.println("Failed to open PriroVan run file " + fileId.getPath());
			}
		} catch (RemoteException e) {
			System.out.println("RemoteException opening " + fileName + " error " + e);
		}
		return id;
	}
	
	private void init(List vec, int table_type)
	{

		/*
		 * Unless the table type is 3, a missing or single-entry list gets a
		 * plain RmaJTable. Otherwise the table gets a groupable header with
		 * a multi-line header renderer.
		 */
		if (table_type != 3 &&
				(vec == null || vec.size() <= 1))
		{
			rTbl_table = new RmaJTable(this);
		}
		else
		{
			rTbl_table = new RmaJTable(this);
			GroupableTableHeader groupHeader = new GroupableTableHeader(rTbl_table.getColumnModel());
			rTbl_table.setTableHeader(groupHeader);
			rTbl_table.setMlHeaderRenderer();
		}
		_sp = rTbl_table.getScrollPane();
		// With several runs, columns keep their widths and the scroll pane's horizontal bar
		// appears instead of squeezing the columns.
		if (vec != null && vec.size() > 1)
			rTbl_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		RunInfo theRunInfo = null;
		List runList = new ArrayList();

		if (vec != null)
		{	
			if (vec.size() > 0)
			{
				// Only the first element is inspected. It may be a RunInfo, an RssRun, or else it
				// is treated as a List of RunInfo, in which case theRunInfo ends as the list's
				// last entry.
				Object o = vec.get(0);
				runList.clear();

				if (o instanceof RunInfo)
					runList.add((RssRun)(theRunInfo = (RunInfo)o).run);
				else
					if (o instanceof RssRun)
					{
						theRunInfo = null;
						runList.add((RssRun)o);
					}
				else
				{
					List runInfoList = (List)o;
					for (int i = 0; i < runInfoList.size(); i++)
					{
						theRunInfo = (RunInfo)runInfoList.get(i);
						runList.add((RssRun)theRunInfo.run);
					}
				}

				// Each non-null run overwrites the same title and criteria slots, so the last run
				// in runList decides the text shown.
				for (int i = 0; i < runList.size(); i++)
				{	
					RssRun theRun = (RssRun)runList.get(i);

					if (theRun == null)
						continue;

					//Set the title Header

					if (_wksp != null){
						// App type "rss" labels the context "Simulation"; any other type labels it
						// "Forecast".
						if ("rss".equals(ClientApp.app().getAppType()))
							titleHeader[0] = "Simulation: " + _wksp.toString();
						else
							titleHeader[0] = "Forecast: " + _wksp.toString();
					}
					else{
						theRun.getAlternative();
						titleHeader[0] = "Alternative: " + theRun.getReportKey();
					}
					// A single entry holding one RunInfo gives "Alternative:\n<report key>", and a
					// single RssRun gives "Run: <name>"; several entries leave line two blank.
					if (vec.size() == 1){
						if (theRunInfo != null)
							titleHeader[1] = "Alternative:\n" + 
							((RssRun)theRunInfo.run).getReportKey();
						else
							titleHeader[1] = "Run: " + theRun.getName();
					}
					else
						titleHeader[1] = "";

					// The time zone comes from the global ClientApp workspace, not from _wksp.
					TimeZone tZone = ClientApp.Workspace().getWatershedTimeZone();

					// set the run time window
					RunTimeWindow rtw = theRun.getRunTimeWindow();
					// A null time window leaves the criteria slots as they were, which makeForm
					// then skips.
					if(rtw != null)
					{
						String label = "Start Time: ";
						titleCriteria[0] = new RmaJLabel("Lookback:  ", rtw.getLookbackTime(), tZone, "dd MMM yyyy kk:mm");

						// The "cavi" app shows the start time as the forecast time.
						if ("cavi".equals(ClientApp.app().getAppType()))
							label = "Forecast Time: ";
						titleCriteria[1] = new RmaJLabel(label, rtw.getStartTime(), tZone, "dd MMM yyyy kk:mm");
						titleCriteria[2] = new RmaJLabel("End Time:  ", rtw.getEndTime(), tZone, "dd MMM yyyy kk:mm");
					}

				}
				
			}
			else{
				// An empty list still shows a message; a null list leaves the titles as they were.
				titleHeader[0] = "No valid data available";
			}
		}
		makeForm();
	}

	/**
	 * Rows of the panel's GridBagLayout: 0 is the title panel, 1 is the table scroll pane with the
	 * larger vertical weight, and 2 is the footer panel.
	 */
	private void makeForm()
	{
		String t_string = new String();

		JPanel panel = new JPanel(new GridBagLayout());
		JPanel spacePanel = new JPanel(new GridBagLayout());
		JPanel footerPanel = new JPanel(new GridBagLayout());
		

		Insets ins_2 = new Insets(3,3,0,3);
		Insets ins_1 = new Insets(0,3,0,3);
		Insets ins_0 = new Insets(0,3,3,3);
		Insets mainIns = new Insets(3,3,3,3);
		setSize(450,330);
		setLayout(new GridBagLayout());
		_sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		_sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rTbl_table.setEnabled(false);
		
		add(panel, new RmaGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER, 
    	GridBagConstraints.HORIZONTAL, mainIns,0,0));		
		
		JLabel rL_2;
		// Print title text: the workspace title, then each header line, each prefixed by "\n ".
		t_string = new String("Workspace: "+ ClientApp.Workspace().getTitleName());
		for (int i = 0; i < titleHeader.length; i++)
		{
			rL_2 = new JLabel(titleHeader[i]);
			Font font = rL_2.getFont();
			rL_2.setFont(new Font(font.getName(), font.getStyle(), font.getSize() + 1));
			t_string += ( "\n "+ titleHeader[i]);
        	// The first row gets top padding, the last gets bottom padding and middle rows get
        	// neither; with the usual two headers, only the first two branches run.
        	if (i == 0)
        		panel.add(rL_2, new RmaGridBagConstraints(0,  i,   1,  1,  0,  0,GridBagConstraints.CENTER, 
        				GridBagConstraints.NONE, ins_2,0,0));	
        	else if( i == (titleHeader.length - 1))
        		panel.add(rL_2, new RmaGridBagConstraints(0,  i,   1,  1,  0,  0,GridBagConstraints.CENTER, 
        				GridBagConstraints.NONE, ins_0,0,0));	
        	else
        		panel.add(rL_2, new RmaGridBagConstraints(0,  i,   1,  1,  0,  0,GridBagConstraints.CENTER, 
        				GridBagConstraints.NONE, ins_1,0,0));
		}
		
		// The title text is used as the print title.
		PageText newTitleText = new PageText(t_string, 0);
		rTbl_table.setPrintTitle(newTitleText);
		t_string = new String();
		for (int i = 0; i < titleCriteria.length; i++){
			if (titleCriteria[i] != null){
				JLabel rL_3 = null;
				if (titleCriteria[i] instanceof JLabel)
					rL_3 = (JLabel)titleCriteria[i];
				else
					rL_3 = new JLabel(titleCriteria[i].toString());
				t_string += ("\n "+ rL_3.getText());
				// Criteria rows follow the header rows at gridy titleHeader.length + i, so a null
				// slot leaves its row index unused.
				panel.add(rL_3, new RmaGridBagConstraints(0,  titleHeader.length + i,   1,  1,  1,  0,GridBagConstraints.WEST, 
						GridBagConstraints.HORIZONTAL, ins_1,0,0));
			}
		}
		
		// The criteria text is printed as additional info.
		t_string = t_string + "\n ";
		newTitleText = new PageText(t_string, 2);
		// The criteria lines, ending with a trailing blank line, are attached to the table as
		// extra print text.
		rTbl_table.setPrintOtherInfo(newTitleText);
		
        /////////////////////////////////////////////////////////////////////////  
        //  Add table to the panel       
        ///////////////////////////////////////////////////////////////////////// 
        add(_sp, new RmaGridBagConstraints(0,1,1,1,1,2,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                mainIns,0,0));
		
        // Repeated here for panels whose runs were loaded before makeForm; the three-argument
        // title constructor has a null _runvec and skips it.
        if (_runvec != null && _runvec.size() > 1)
        	rTbl_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        /////////////////////////////////////////////////////////////////////////  
        //  Footer text area, placed in a panel below the table that starts hidden.
        /////////////////////////////////////////////////////////////////////////  
        RmaGridBagConstraints areaGBC = new RmaGridBagConstraints();
        _footerTxtArea = new RmaJTextArea();
        areaGBC.gridx = 0;
        areaGBC.gridy = 0;
        areaGBC.gridwidth = 1;
        areaGBC.anchor = GridBagConstraints.NORTHWEST;
        areaGBC.fill = GridBagConstraints.BOTH;
        areaGBC.insets = RmaInsets.insets(10,10,0,0);
        footerPanel.add(_footerTxtArea, areaGBC);
        
        RmaGridBagConstraints gbc = new RmaGridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.insets(10,10,0,0);
        
        add( footerPanel, gbc);
        // The footer panel starts hidden, and only its text area is kept, in _footerTxtArea.
        footerPanel.setVisible(false);
	
	}

	/**
	 * Print the current table data
	 */
	public void printReport()
	{
		// Printing, preview and export all use the table together with the print title and other
		// text set in makeForm.
		rTbl_table.printData();
	}

	/**
	 * print the table data in print preview window
	 */
	public void printPreviewReport()
	{
		rTbl_table.printPreview();
	}

	/**
	 * Print the report data to a file.
	 */
	public void exportReport()
	{
		rTbl_table.exportData();
	}
	
	public RmaJTable getTable(){
		return rTbl_table;
	}
	
	/**
	 * Set only by the constructor that looks up runs by name; null otherwise.
	 */
	public Vector getRunNames()
	{
		return _runNames;
	}
	/**
	 * Like getRunNames, set only by the name-lookup constructor.
	 */
	public String getWkspPath()
	{
		return _wkspPath;
	}
	
	public ManagerProxyListContainer getWorkspace(){
		return _wksp;
	}

}
