/*
 * Builds a window that shows a run's yield analysis one row per iteration, with labels above the
 * table that describe the run and File menu commands to export, print, preview and close. The
 * constructor calls `init`, which gathers the title labels and the rules and reads the analysis
 * data, and then `buildControls`, `buildMenus`, `createTableHeaders` and `fillTable`. The order
 * matters: the headers need `_table` from `buildControls`, and they need `_iterations`,
 * `_isReverseYield` and `_rules` from `init`. Before adding rows, `fillTable` reads the paired
 * data again. Numeric values equal to `-Float.MAX_VALUE` mark missing data and show as blank
 * cells.
 */
package hec.rss.client.reports;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.io.Identifier;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeWindow;
import hec.rss.model.ReverseYieldAnalysisBase;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.ScheduledHydropowerOpRule;
import hec.rss.model.YieldAnalysis;
import hec.rss.model.YieldAnalysisData;
import hec.rss.model.YieldAnalysisRuleRef;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListModel;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJFrame;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextArea;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaJTableExportDialog;
import rma.swing.table.RmaTableModel;
import rma.swing.table.TableExportOptions;
import rma.util.RMAIO;

/**
 * Meets the `PrintableReport` contract through `printReport`, `printPreviewReport` and
 * `exportReport`, and listens to its own File menu items through `actionPerformed`.
 */
public class YieldAnalysisReportDialog extends RmaJFrame implements PrintableReport, ActionListener { 

	JMenuBar _menuBar;
	JMenu _fileMnu;
	JMenuItem _printPreviewItem;
	JMenuItem _printItem;
	JMenuItem _exportItem;
	JMenuItem _closeCmd;
	private RmaJTableExportDialog _exportOptionsDialog;
	/**
	 * Sixteen column titles filled by `createTableHeaders` in display order; embedded newlines
	 * split a title over several header lines.
	 */
	String []_headers;
	
  protected RmaJTable _table;
  
  protected RmaJTextArea _footerTxtArea;
  
  private RssRun _run;
  private String _wkspPath;
  /**
   * Eight fixed label slots. Slot 0 is the workspace or forecast, 1 the alternative, 2 to 4 the
   * time window, 5 the reservoir, 6 the rule names and 7 the iteration count. Slots that `init`
   * leaves null are skipped by `buildControls`.
   */
  private Object[] _titleCriteria = new Object[8];
  		
	protected ManagerProxyListContainer _wksp;
	/**
	 * Total iteration count taken from the yield data in `init`; it sets both the number of table
	 * rows and the number of row-header entries.
	 */
	private int _iterations = 0;
	private String[] _ruleNames;
	private List<YieldAnalysisRuleRef> _rules;
	private YieldAnalysisData _yieldAnalysisData;

	/**
	 * Picks storage or demand wording, the read method for the paired data, and what column 5
	 * holds.
	 */
	private boolean _isReverseYield;
	private GroupableTableHeader _header;
  /**
   * If `init` fails it has already shown a message, and the constructor returns before any
   * controls, menus or size are set. `frame` is used only to place the window.
   */
  public YieldAnalysisReportDialog(Frame frame,RssRun run,
  								ManagerProxyListContainer wksp)
  {
  	super();
  	_wksp = wksp;
  	_run = run;
  	_wkspPath = run.getWorkspacePath();
  	
  	
  	setTitle("Yield Analysis Summary");
  	if(!init())
  		return;
  	buildControls();
  	buildMenus();
  	//creates column headers
  	createTableHeaders();
  	fillTable();
  	setSize(1000,getPreferredSize().height);
  	setLocationRelativeTo(frame);
  	
  }

	/**
	 * Builds the run file path as workspace + "/rss/" + name + ".rssrun" and asks the manager to
	 * open it for the current user. For example, "/w" and "base" give "/w/rss/base.rssrun". It
	 * returns null when the open fails or throws a `RemoteException`, after printing a note to
	 * standard output.
	 */
	protected Identifier getRunId(String runFileName, String wkspPath, RmiFileManager manager) {

	    String runPathName = wkspPath + "/rss/" + runFileName + ".rssrun";
	    Identifier runId = new Identifier(runPathName);
	    Identifier openedId = null;
	    try {
	      openedId = manager.openFile(ClientApp.app().getUser(), runId);
	      if (openedId == null) {
	        System.out.println("Failed to open PriroVan run file " + runId.getPath());
	      }
	    } 
	    catch (RemoteException e) {
	      System.out.println("RemoteException opening " + runPathName + " error " + e);
	      openedId = null;
	    }
	    return openedId;
	  }

	/**
	 * Returns false only when there is no alternative, no yield analysis or no rule references; in
	 * those cases the caller builds nothing. Before that point it has already filled the
	 * workspace, alternative and time labels.
	 */
	private boolean init() {
		if(_wksp != null)
	  	{
	  		// The "rss" app type labels the workspace by the file-name part of its path; any other
	  		// type uses the container's `toString`.
	  		if("rss".equals(ClientApp.app().getAppType()))
	  			_titleCriteria[0] = new RmaJLabel("Simulation: " + RMAIO.getFileFromPath(_run.getWorkspacePath())); 
	  		else
	  			_titleCriteria[0] = new RmaJLabel("Forecast: " + _wksp.toString()); 	
	  	}
	  	RssAlt alt;
	  	// `alt` is assigned here and tested again below. Note that the label text uses the run's
	  	// name.
	  	if((alt = _run.getAlternative()) != null)
	  		_titleCriteria[1] = new RmaJLabel("Alternative: " + _run.getName()); 
	  	
	  	// Watershed time zone used to format the three window times as "dd MMM yyyy kk:mm".
	  	TimeZone tz = ClientApp.Workspace().getWatershedTimeZone();
	  	RunTimeWindow window;
	  	if((window= _run.getRunTimeWindow()) != null)
	  	{
	  		String prefix = "Start Time: ";
	  		_titleCriteria[2] = new RmaJLabel("Lookback:  ", window.getLookbackTime(),tz,"dd MMM yyyy kk:mm");
	  		// Only the "cavi" app type relabels the start time as the forecast time.
	  		if("cavi".equals(ClientApp.app().getAppType()))
	  			prefix = "Forecast Time: ";
	  		_titleCriteria[3] = new RmaJLabel(prefix, window.getStartTime(),tz,"dd MMM yyyy kk:mm");	
	  		_titleCriteria[4] = new RmaJLabel("End Time:  ", window.getEndTime(),tz,"dd MMM yyyy kk:mm");
	  	}
	  	
	  	YieldAnalysis analysis;
			
			// The `||` short-circuits, so `analysis` is only assigned when the alternative exists.
			if(alt == null || (analysis = alt.getYieldAnalysis()) == null)
			{
		  	JOptionPane.showMessageDialog(this, "No active yield analysis for this alternative.",
	                                      "No Results To Report", JOptionPane.INFORMATION_MESSAGE);
	  		return false;
			}
			
			_rules = analysis.getYieldAnalysisRuleRefs();
			_isReverseYield = analysis instanceof ReverseYieldAnalysisBase;
			if(_rules.isEmpty())
			{
		  	JOptionPane.showMessageDialog(this, "This alternative and analysis have no results to show.",
	                                      "No Results To Report", JOptionPane.INFORMATION_MESSAGE);
	  		return false;				
			}
			

  			// Each rule not yet initialized is initialized against the alternative's system before
  			// its name is read. With one rule, its name is appended once and the loop breaks. With
  			// several, each name is followed by the literal text "/n"; for example, rules A and B
  			// give "Yield Analysis Rule: A/nB/n".
  			_ruleNames = new String[_rules.size()];
	  		
	  		String ruleNames = "Yield Analysis Rule: ";
	  		for(int i = 0 ; i < _rules.size(); i++)
	  		{
	  			if(!_rules.get(i).isInitialized())
	  				_rules.get(i).initializeData(_run.getAlternative().getSystem());
	  			if(_rules.size()==1)
	  			{
		  			ruleNames += _rules.get(i).getRuleName();
		  			_ruleNames[0] = _rules.get(i).getRuleName();
	  				break;
	  			}
	  			else
	  			{
		  			ruleNames +=_rules.get(i).getRuleName()+"/n";
		  			_ruleNames[i] = _rules.get(i).getRuleName();
	  			}
	  		}
	  		// The reservoir label comes from the first rule only.
	  		_titleCriteria[5] = new RmaJLabel("Reservoir: " + _rules.get(0).getLocationName());
	  		_titleCriteria[6] = new RmaJLabel(ruleNames);
	  		_yieldAnalysisData = analysis.getYieldAnalysisData();
	  		
	  		// The paired data must be read before `getTotalIterations`, because the iteration
	  		// count comes from that data.
	  		if(_isReverseYield)
	  			_yieldAnalysisData.readPairedDataReverse(_run,(ReverseYieldAnalysisBase)analysis);
	  		else
	  			_yieldAnalysisData.readPairedData(_run,analysis);
	  		_iterations = _yieldAnalysisData.getTotalIterations();
	  		_titleCriteria[7] = new RmaJLabel("Maximum Number of Iterations: " + _iterations);
 		return true;

	}
  
  /**
   * Lays the frame out in three grid rows: titles at row 0, then the table at row 1, which takes
   * the extra space through its weights, then the footer at row 2.
   */
  private void buildControls()
  {
  	this.setLayout(new GridBagLayout());
  	Insets inset_33 = new Insets(3,3,0,3);
  	Insets inset_03 = new Insets(0,3,0,3);
  	Insets inset_03x3 = new Insets(0,3,3,3);
  	Insets inset_3x3 = new Insets(3,3,3,3);
  	
  	JPanel titlePanel = new JPanel(new GridBagLayout());
  	GridBagConstraints title_gbc = new GridBagConstraints();
  	title_gbc.gridx = 0;
  	title_gbc.gridy = 0;
  	title_gbc.anchor = GridBagConstraints.NORTHWEST;
  	title_gbc.insets = new Insets(5,5,5,5);
  	this.add(titlePanel,title_gbc);
  	String labeltext = new String("");
  	for(int i = 0; i < _titleCriteria.length;i++)
  	{
  		if(_titleCriteria[i] == null )
  			continue;
  		
  		JLabel label;
  		// Entries that are not labels would be wrapped through `toString`; every entry `init` sets
  		// is already an `RmaJLabel`.
  		if( _titleCriteria[i] instanceof JLabel)
  			label = (JLabel)_titleCriteria[i];
  		else
  			label = new JLabel(_titleCriteria[i].toString());
  		labeltext += "\n " + label.getText();
  		// Rows start at 8 (length + i) and keep slot order. Skipped null slots leave empty grid
  		// rows, which take no height.
  		titlePanel.add(label, new RmaGridBagConstraints(0,_titleCriteria.length + i,1,1,1.0,0.0,GridBagConstraints.WEST,
  																		GridBagConstraints.HORIZONTAL,inset_03,0,0));
  	}

	
  	_table = new RmaJTable(this);
  	// This header type is relied on by the cast in `createTableHeaders`, so replacing it would
  	// break the column grouping.
  	_table.setTableHeader(new GroupableTableHeader(_table.getColumnModel()));
  	// Disabled so the report is display-only.
  	_table.setEnabled(false);
    _table.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
  	
  	  JPanel tablePanel = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();

      gbc.gridx=0;
      gbc.gridy=0;
      gbc.weighty      = 1.0;
      gbc.weightx      = 1.0;
      gbc.anchor       = GridBagConstraints.NORTHWEST;
      gbc.fill         = GridBagConstraints.BOTH;
      gbc.insets       = new Insets(0,0,0,0);
      // The scroll pane is added instead of the bare table so the grouped header is shown.
      tablePanel.add(_table.getScrollPane(),gbc);

      gbc = new GridBagConstraints();
      gbc.gridx=0;
      gbc.gridy=1;
      gbc.weighty      = 1.0;
      gbc.weightx      = 1.0;
      gbc.anchor       = GridBagConstraints.CENTER;
      gbc.fill         = GridBagConstraints.BOTH;
      gbc.insets       = new Insets(5,5,5,5);
      this.add(tablePanel,gbc);
      
      JPanel footerTextPanel = new JPanel(new GridBagLayout());
      
      RmaGridBagConstraints rgbc = new RmaGridBagConstraints();
      // Within this class nothing writes text to the footer area.
      _footerTxtArea = new RmaJTextArea();
      rgbc.gridx     = 0;
      rgbc.gridy     = 0;
      rgbc.gridwidth = 1;
      rgbc.anchor    = GridBagConstraints.NORTHWEST;
      rgbc.fill      = GridBagConstraints.BOTH;
      rgbc.insets    = RmaInsets.insets(5,5,0,0);
      footerTextPanel.add(_footerTxtArea,rgbc);
      
      rgbc = new RmaGridBagConstraints();
      rgbc.gridx = 0;
      rgbc.gridy = 2;
      rgbc.gridwidth = 1;
      rgbc.anchor    = GridBagConstraints.NORTHWEST;
      rgbc.fill      = GridBagConstraints.BOTH;
      rgbc.insets    = RmaInsets.insets(5,5,0,0);
      
      this.add(footerTextPanel,rgbc);
  }
  
  /**
   * Every item registers this frame as its listener, and `actionPerformed` routes by source
   * identity. The shortcuts are Ctrl+E for export, Ctrl+P for print, Ctrl+Shift+O for preview and
   * Ctrl+W for close. Print and Print Preview share the mnemonic 'p'.
   */
  public void buildMenus()
  {
  	_menuBar = new JMenuBar();
  	_fileMnu = new JMenu("File");
  	_fileMnu.setMnemonic('f');
  	 _exportItem = new JMenuItem("Export",KeyEvent.VK_E);
     _exportItem.setAccelerator(KeyStroke.getKeyStroke(
     KeyEvent.VK_E, ActionEvent.CTRL_MASK, false));   
     _exportItem.addActionListener(this);
     _fileMnu.add(_exportItem);
     _fileMnu.addSeparator();
     
     _printItem = new JMenuItem("Print",'p');
     _printItem.setAccelerator(KeyStroke.getKeyStroke(
     KeyEvent.VK_P, ActionEvent.CTRL_MASK, false));   
     _printItem.addActionListener(this);
     _fileMnu.add(_printItem);
     
     _printPreviewItem = new JMenuItem("Print Preview",'p');
     _printPreviewItem.setAccelerator(
     KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));   
     _printPreviewItem.addActionListener(this);
     _fileMnu.add(_printPreviewItem);
     
     _fileMnu.addSeparator();
     _closeCmd = new JMenuItem("Close",'c');
     _closeCmd.setAccelerator(KeyStroke.getKeyStroke(
     KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));   
     _closeCmd.addActionListener(this);
     _fileMnu.add(_closeCmd);
     
     _menuBar.add(_fileMnu);
     
     this.setJMenuBar(_menuBar);  	
  }
      
  /**
   * Fills three arrays indexed by column: titles, tooltips and parameter ids. An id of -1 marks
   * columns with no physical parameter, such as factors, pass/fail tests and dates. It then
   * installs an empty model, the row header, the nested column groups and the per-column
   * precision.
   */
  private void createTableHeaders()
  {
  	//The Header Title and Tool Tips
  	String [] toolTips = new String[16];
  	int[] paramIds = new int[16];
  	_headers = new String[16];
  	_headers[0] = "Min Factor";
  	toolTips[0] = "Min Factor";
  	paramIds[0] = -1;
  	
  	_headers[1] = "Max Factor";
  	toolTips[1] = "Max Factor";
  	paramIds[1] = -1;
  	
  	_headers[2] = "Trial Factor";
  	paramIds[2] = -1;
  	
  	_headers[3] = "Decreasing\nScale Ratio";
  	paramIds[3] = -1;
  	
  	_headers[4] = "Increasing\nScale Ratio";
  	paramIds[4] = -1;
  	
  	if(_isReverseYield)
  	{
	  	toolTips[2] = "<html>Storage scale = increase/decrease in water supply pool storage, <br>given as a fraction of the maximum/minimum allowable storage. <br><br>0 indicates no change in the pool storage. <br>+1 indicates an increase to the maximum allowable storage. <br>-1 indicates a decrease to the minimum allowable storage.</html>";
	  	toolTips[3] = "<html>Heuristic Decrease Scale Ratio = new storage scale<br>calculated based on remaining con pool storage</html>";
	  	toolTips[4] = "<html>Heuristic Increase Scale Ratio = new storage scale<br>calculated based on accumulated demand shortage during the critical period.</html>";
  	}
  	else
  	{
	  	toolTips[2] = "Demand scale = Multiplicative factor by which rule demand is increased or decreased.";
	  	toolTips[3] = "<html>Heuristic Decrease Scale Ratio = previous demand scale<br>multiplied by a factor based on accumulated demand shortage during the critical period.<br>(1 - max(accumulated demand shortage / accumulated demand))</html>";
	  	toolTips[4] = "<html>Heuristic Increase Scale Ratio = previous demand scale<br>multiplied by a factor based on the minimum storage during the critical period.<br>(1 + min(remaining storage / accumulated demand))</html>";
  	}
  	// The demand columns are treated as power when the first rule is a scheduled hydropower rule,
  	// and as flow otherwise.
  	int demandParamId = Parameter.PARAMID_FLOW;
  		if( _rules.get(0).getRule() instanceof ScheduledHydropowerOpRule)
  			demandParamId = Parameter.PARAMID_POWER;
  	// Column 5 holds average con pool storage for reverse yield analyses and average simulation
  	// rule demand otherwise.
  	if(_isReverseYield)
  	{
  		_headers[5] = "Average\nCon Pool\nStorage\n(%S)";
  		toolTips[5] = "Average Con Pool Storage";
  		paramIds[5] = Parameter.PARAMID_STOR;
  	}
  	else
  	{
  		_headers[5] = "Average\nSimulation\nRule Demand\n(%S)";
  		toolTips[5] = "Average Simulation Rule Demand";
  		paramIds[5] = demandParamId;
  	}
  		
  	_headers[6] = "Lower Limit of Con\nPool\n(%S)";
  	toolTips[6] = "Lower Limit of Con Pool";
  	paramIds[6] = Parameter.PARAMID_STOR;
  	
  	_headers[7]="Simulated\nMinimum\nStorage\n(%S)";
  	toolTips[7] = "Simulated Minimum Storage";
  	paramIds[7] = Parameter.PARAMID_STOR;
  	
  	_headers[8]="Lower Limit of Con\nPool + Storage\n Tolerance\n(%S)";
  	toolTips[8] = "Lower Limit of Con Pool + Storage Tolerance";
  	paramIds[8] = Parameter.PARAMID_STOR;
  	
  	_headers[9] = "Storage\nConvergence\nTest\n(Pass/Fail)";
  	toolTips[9] = "Storage Convergence Test (Pass/Fail)";
  	paramIds[9] = -1;
  	
  	_headers[10]="Maximum Demand\nShortage\n(%S)";
  	toolTips[10] = "Max Shortage = max(rule demand - rule delivery, 0.0)";
  	paramIds[10] = demandParamId;
  	
  	_headers[11] = "Rule\nTolerance\n(%S)";
  	toolTips[11] = "Rule Tolerance";
  	paramIds[11] = demandParamId;
  	
  	_headers[12] = "Rule\nConvergence\nTest\n(Pass/Fail)";
  	toolTips[12] = "Rule Convergence Test (Pass/Fail)";
  	paramIds[12] = -1;
  	
  	_headers[13] = "Start Date";
  	toolTips[13] = "Start Date";
  	paramIds[13] = -1;
  	
  	_headers[14] = "Min Date";
  	toolTips[14] = "Min Date";
  	paramIds[14] = -1;
  	
  	_headers[15] = "End Date";
  	toolTips[15] = "End Date";
  	paramIds[15] = -1;
  	
  	//making all cells false
  	boolean[] cs = new boolean[_headers.length];
    for(int i=0;i<_headers.length;++i)
    	cs[i] = false;
    
    // The model starts with no rows; `fillTable` adds them later with `setRow`.
    _table.setModel(new RmaTableModel(_headers,new Object[][] {},cs));
    ((RmaTableModel)_table.getModel()).setColumnParameters(paramIds);
    _table.setMlHeaderRenderer();
    _table.setUnitsHeaderRenderer();
    _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    
    String[] rowHeaderTitle = new String[1];
    rowHeaderTitle[0] = "\n\n\nIteration\nNumber";
    // When the iteration count equals `Integer.MIN_VALUE`, everything below is skipped: the row
    // header, groups, tooltips and precision.
    if(_iterations == Integer.MIN_VALUE)
    	return;
    // Row labels count from 1; for example, 3 iterations give labels 1, 2 and 3 in a header 70
    // wide.
    Object[][] rowHeaderData = new Object[_iterations][1];
    for(int i = 0; i < rowHeaderData.length; i++)
    	rowHeaderData[i][0] = i + 1;
    
    _table.setViewportRowHeader(rowHeaderTitle,rowHeaderData,null,null,70);
    
    _header = (GroupableTableHeader)_table.getTableHeader();
    String demandOrStorage = "Demand";
    if(_isReverseYield)
    	demandOrStorage = "Storage";
    	
    // Builds the group tree. "Estimate Factors" holds "Bisection Method", which covers "Scale
    // Limits" (columns 0–1) and "Scale" (column 2), plus "Heuristic Method" (columns 3–4). The
    // column indexes must stay aligned with the order of `_headers`.
    ColumnGroup factorLimits = new ColumnGroup(demandOrStorage + " Scale Limits");
    factorLimits.add(_table.getColumnModel().getColumn(0));
    factorLimits.add(_table.getColumnModel().getColumn(1));
    
    ColumnGroup factorEstimate = new ColumnGroup(demandOrStorage + " Scale");
    factorEstimate.add(_table.getColumnModel().getColumn(2));
    
    ColumnGroup heuristics = new ColumnGroup("Heuristic Method");
    heuristics.add(_table.getColumnModel().getColumn(3));
    heuristics.add(_table.getColumnModel().getColumn(4));
    
    ColumnGroup bisection = new ColumnGroup("Bisection Method");
    bisection.add(factorLimits);
    bisection.add(factorEstimate);
    
    ColumnGroup low = new ColumnGroup(demandOrStorage + " Estimate Factors");
    low.add(bisection);
    low.add(heuristics);
    
    _header.addColumnGroup(low);
    
    // "Simulation Results" covers column 5 and three subgroups: storage convergence (columns 6–9),
    // rule convergence (10–12) and critical period dates (13–15).
    ColumnGroup soln = new ColumnGroup("Simulation Results");
    soln.add(_table.getColumnModel().getColumn(5));
    
    ColumnGroup storConv = new ColumnGroup("Storage Convergence");
    storConv.add(_table.getColumnModel().getColumn(6));
    storConv.add(_table.getColumnModel().getColumn(7));
    storConv.add(_table.getColumnModel().getColumn(8));
    storConv.add(_table.getColumnModel().getColumn(9));
    soln.add(storConv);
    
    ColumnGroup ruleConv = new ColumnGroup("Rule Convergence");
    ruleConv.add(_table.getColumnModel().getColumn(10));
    ruleConv.add(_table.getColumnModel().getColumn(11));
    ruleConv.add(_table.getColumnModel().getColumn(12));
    soln.add(ruleConv);
    
    ColumnGroup critSoln = new ColumnGroup("Critical Period");
    critSoln.add(_table.getColumnModel().getColumn(13));
    critSoln.add(_table.getColumnModel().getColumn(14));
    critSoln.add(_table.getColumnModel().getColumn(15));
    soln.add(critSoln);
    
    _header.addColumnGroup(soln);
    
    _header.setToolTipStrings(toolTips);
    
    // Factors get 6 decimals, column 5 gets 2, the storage columns 6–8 get 1, and the shortage and
    // tolerance columns get 2. The pass/fail and date columns keep the table default.
    _table.setColumnPrecision(0, 6);
    _table.setColumnPrecision(1, 6);
    _table.setColumnPrecision(2, 6);
    _table.setColumnPrecision(3, 6);
    _table.setColumnPrecision(4, 6);
    _table.setColumnPrecision(5, 2);
    _table.setColumnPrecision(6, 1);
    _table.setColumnPrecision(7, 1);
    _table.setColumnPrecision(8, 1);

    _table.setColumnPrecision(10, 2);
    _table.setColumnPrecision(11, 2);
  }
  
  /**
   * Reads the paired data with the same branch `init` used. It then builds one 16-value row per
   * iteration in column order; the data getters take 1-based iteration numbers.
   */
  private void fillTable() {
  	YieldAnalysis analysis = _run.getAlternative().getYieldAnalysis();
  	if(_isReverseYield)
  		_yieldAnalysisData.readPairedDataReverse(_run,(ReverseYieldAnalysisBase)analysis);
  	else
  		_yieldAnalysisData.readPairedData(_run,analysis);

  	// -Float.MAX_VALUE marks a missing value
  	for (int i = 1; i < _iterations + 1 ; i++){
  		
  		Vector row = new Vector();
  		// Each numeric getter is compared with the missing marker before use, and missing values
  		// become empty strings.
  		if(_yieldAnalysisData.getLowerScale(i) == -Float.MAX_VALUE)
  			row.add("");
  		else
  			row.add(_yieldAnalysisData.getLowerScale(i));
  		
  		if(_yieldAnalysisData.getUpperScale(i) == -Float.MAX_VALUE)
  			row.add("");
  		else
  			row.add(_yieldAnalysisData.getUpperScale(i));
  		
  		if(_yieldAnalysisData.getStartScale(i) == -Float.MAX_VALUE)
  			row.add("");
  		else
  			row.add(_yieldAnalysisData.getStartScale(i));
  		
  		if(_yieldAnalysisData.getHeuristicRatioDecr(i) == -Float.MAX_VALUE)
  			row.add("");
  		else
  			row.add(_yieldAnalysisData.getHeuristicRatioDecr(i));
  		
  		if(_yieldAnalysisData.getHeuristicRatioIncr(i) == -Float.MAX_VALUE)
  			row.add("");
  		else
  			row.add(_yieldAnalysisData.getHeuristicRatioIncr(i));
  		
  		if(_isReverseYield)
  		{
    		if(_yieldAnalysisData.getAvgConPoolStorage(i) == -Float.MAX_VALUE)
    			row.add("");
    		else
    			row.add(_yieldAnalysisData.getAvgConPoolStorage(i));
  			
  		}
  		else
  		{
    		// Column 5 for a forward analysis is the average starting rule demand times that
    		// iteration's start scale; for example, 100 × 0.8 gives 80. Only the average is
    		// checked against the missing marker.
    		if(_yieldAnalysisData.getAvgStartingRuleDemand() == -Float.MAX_VALUE)
    			row.add("");
    		else
    			row.add(_yieldAnalysisData.getAvgStartingRuleDemand() * _yieldAnalysisData.getStartScale(i));
  		}
  		// The lower con pool limit takes no iteration argument, so every row shows the same value,
  		// wrapped with the storage parameter and the workspace unit system.
  		if(_yieldAnalysisData.getLowerLimitStor() == -Float.MAX_VALUE)
  			row.add("");
  		else
  			row.add(new ParamDouble(_yieldAnalysisData.getLowerLimitStor(),Parameter.PARAMID_STOR,_wksp.getUnitSystem()));
  		if(_yieldAnalysisData.getMinStorage(i)== -Float.MAX_VALUE)
  			row.add("");
  		else
  			row.add(new ParamDouble(_yieldAnalysisData.getMinStorage(i),Parameter.PARAMID_STOR, _wksp.getUnitSystem(),4));
  		if(_yieldAnalysisData.getLowerLimitStorTol() == -Float.MAX_VALUE)
  			row.add("");
  		else
  			row.add(new ParamDouble(_yieldAnalysisData.getLowerLimitStorTol(),Parameter.PARAMID_STOR,_wksp.getUnitSystem(),4));
  		
  		// Storage passes only when the data's test is true and the minimum storage is not
  		// negative. A missing minimum does not fail the test. For example, a true test with a
  		// minimum of -5 gives "Fail".
  		if (_yieldAnalysisData.getStorageTolTest(i) == true){
  			double storage = _yieldAnalysisData.getMinStorage(i);
  			if (storage != -Float.MAX_VALUE && storage < 0)
  			{	
  				row.add("Fail");
  			}
  			else
  				row.add("Pass");
  		}
  		else
  			row.add("Fail");
  		
  		// Same power-or-flow choice as `createTableHeaders`, made from the first rule, so the
  		// shortage and tolerance values match their header units.
  		int demandParamId = _rules.get(0).getRule() instanceof ScheduledHydropowerOpRule ? Parameter.PARAMID_POWER : Parameter.PARAMID_FLOW;
  		if (_yieldAnalysisData.getMaxDemandShortage(i) == -Float.MAX_VALUE)
  			row.add("");
  		else
  			row.add(new ParamDouble(_yieldAnalysisData.getMaxDemandShortage(i),demandParamId, _wksp.getUnitSystem()));
  		
  		if (_yieldAnalysisData.getLimitingRuleTol(i) == -Float.MAX_VALUE)
  			row.add("");
  		else
			row.add(new ParamDouble(_yieldAnalysisData.getLimitingRuleTol(i),demandParamId, _wksp.getUnitSystem()));

  		if (_yieldAnalysisData.getRuleTest(i) == true)
  			row.add("Pass");
  		else
  			row.add("Fail");
  		
  		// A null critical period date becomes a blank cell.
  		if (_yieldAnalysisData.getStartCritDate(i) == null)
  			row.add("");
  		else
  			row.add(_yieldAnalysisData.getStartCritDate(i));
  		
  		if (_yieldAnalysisData.getMinCritDate(i) == null)
  			row.add("");
  		else
  			row.add(_yieldAnalysisData.getMinCritDate(i));
  		
  		if (_yieldAnalysisData.getEndCritDate(i) == null)
  			row.add("");
  		else
  			row.add(_yieldAnalysisData.getEndCritDate(i));
  		
  		// The loop counts from 1, so the row index is i - 1.
  		_table.setRow(i-1,row);
  		
    	
    }
    //adjusts the column widths
    _table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);	
  }
  
	/**
	 * Printing and preview both delegate to the table's own support.
	 */
	public void printReport() {
		_table.printData();
	}
	
	@Override
	public void printPreviewReport()
	{
	  	_table.printPreview();
	}

	public RmaJTable getTable() {
		return _table;
	}
	
  public String getWkspPath() {
  	  return _wkspPath;
    }
  
  public ManagerProxyListContainer getWorkspace()
  {
  	return _wksp;
  }

  /**
   * Compares the source by identity against the four menu items; any other source is ignored.
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
  		Object source = event.getSource();

  		if(source == _closeCmd)
        	CloseCmd_Action();
      else if(source == _exportItem) 
          exportReport();
      else if(source == _printItem) 
      		printReport();
      else if(source == _printPreviewItem) 
      		printPreviewReport();
  }
  
  /**
   * Kept for callers of the old name; it behaves exactly like `exportReport`.
   */
  @Deprecated
  public void exportReportAction()
	{
		exportReport();
	}
	
  /**
   * Creates the export options dialog on first use and reuses it afterward. Cancelling it,
   * cancelling the file chooser or choosing no file ends the export without writing. The chooser
   * starts in the process's working directory, and a wait cursor is shown while it is created.
   */
  @Override
  public void exportReport()
  {
  	if(_exportOptionsDialog == null)
  	{
  		_exportOptionsDialog = RmaJTableExportDialog.getExportDialog(_table);
  	}
  	
  	_exportOptionsDialog.setVisible(true);
  	if(_exportOptionsDialog.isCanceled())
  		return;

  	Frame frame;
  	if((frame = JOptionPane.getFrameForComponent(this)) != null)
	    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  	JFileChooser fileChooser = new JFileChooser();
  	fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
  	
  	if(frame != null)
  		frame.setCursor(Cursor.getDefaultCursor());
  	
  	if(fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
  		return;
  	File file;
  	if((file = fileChooser.getSelectedFile()) == null)
  		return;
  	
  	exportReportAction(file,_exportOptionsDialog.getExportOptions());
  }
  
  /**
   * Marked scriptable so the file and options can be supplied without dialogs. `FileWriter`
   * replaces any existing file content. It returns false with a message only when the file cannot
   * be opened; otherwise the table writes the data and errors on close are ignored.
   */
  @Scriptable
  public boolean exportReportAction(File file,TableExportOptions options)
  {	
		BufferedWriter bw;
		try
		{
			bw = new BufferedWriter( new FileWriter(file));
		}
		catch(IOException e)
		{
			System.out.println("exportData: failed to open file " + file.getPath() + " error " + e);
    	JOptionPane.showMessageDialog(this,"Failed to open export file " + file.getPath());
			return false;
		}
		
		_table.exportData(bw,options);

    try{bw.close();}catch(IOException e){}
		
    return true;
  }
  
  /**
   * Writes each element's `toString` on its own line, then one blank line when the model was not
   * empty. For example, two elements give three lines. It returns false after printing the error
   * on any `IOException`.
   */
  private boolean writeListModel(BufferedWriter bw,ListModel model)
  {
  	try
  	{
	  	int i;
	  	for(i = 0; i < model.getSize();i++)
	  	{
	  		String txt = model.getElementAt(i).toString();
  			bw.write(txt);
  			bw.newLine();
	  	}
	  	if(i > 0)
	  		bw.newLine();
	  	return true;
  	}
  	catch(IOException e)
  	{
  		System.out.println("writeListModel:Error writing report info " + e);
  		return false;
  	}
  	
  }
  /**
   * Hides the window, then disposes it to release its native resources.
   */
  void CloseCmd_Action()
  {
    setVisible(false);
    dispose();
  }
  
}
