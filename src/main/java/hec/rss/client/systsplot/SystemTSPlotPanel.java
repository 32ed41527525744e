package hec.rss.client.systsplot;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.geometry.Axis;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dGlyphDrawProp;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPolygonProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.Element;
import hec.rss.model.ElementGraph;
import hec.rss.model.OpRule;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.SystemHydropowerRule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.services.ServiceLookup;
import rma.services.tz.TimeZoneDisplayService;
import rma.services.units.UnitsDisplayService;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.util.RmaDrawConst;

/**
 * Panel to show plots of system and reservoir operations for a specified system rule.
 *
 */
public class SystemTSPlotPanel extends RmaJPanel implements Observer 
{
	public static final Color[] SYSPLOTCOLOR = new Color[] 
	{
		Color.blue,
		Color.red,
		Color.green.darker(),
		Color.magenta,
		Color.orange,
		Color.cyan,
		new Color(64, 128, 225),
		new Color(225, 128, 68),
		new Color(128, 64, 225),
		new Color(128, 225, 68),
		new Color(225, 64, 128),
		new Color(64, 225, 128)		
	};
	public static final int[] SYSPLOTSYMBOL = new int[] 
	{
		0,
		1,
		4,
		2,
		3,
		5,
		6,
		7,
		10,
		8,
		9,
		11
		
	};
	public static final float[][] SYSPLOTLINESTYLE = new float[][] 
	{
		RmaDrawConst.SOLID_STYLE_PATTERN,
		RmaDrawConst.DASH_STYLE_PATTERN,
		RmaDrawConst.DOT_STYLE_PATTERN,
		RmaDrawConst.DASHDOT_STYLE_PATTERN,
		RmaDrawConst.DASHDOTDOT_STYLE_PATTERN,
	};
	/** Index for lineProperties drawn for a system location.*/
	public static final int LP_LOC_SYS = 0;
	/** Index for lineProperties drawn for a reservoir.*/
	public static final int LP_LOC_RES = 1;
	/** Index for lineProperties drawn for a reservoir target curve.*/
	public static final int LP_LOC_TAR = 2;
	/** Index for lineProperties drawn for a balance coefficient curve.*/
	public static final int LP_COEF_BAL = 3;
	/** Index for lineProperties drawn from a storage curve.*/
	public static final int LP_STOR = 4;
	/** Index for lineProperties drawn from a balanced storage curve.*/
	public static final int LP_STOR_BAL = 5;
	/** Index for lineProperties drawn from a storage zones.*/
	public static final int LP_STOR_ZONE = 6;
	/** Index for lineProperties drawn from a pool inflow curve.*/
	public static final int LP_FLOW_IN = 7;
	/** Index for lineProperties drawn from a pool outflow curve.*/
	public static final int LP_FLOW_OUT = 8;
	/** Index for lineProperties drawn for a maximum limit curve.*/
	public static final int LP_LIMIT_MAX = 9;
	/** Index for lineProperties drawn for a minimum limit curve.*/
	public static final int LP_LIMIT_MIN = 10;
	/** Index for lineProperties drawn for a target curve.*/
	public static final int LP_LIMIT_TAR = 11;

	/** Current system for which data is shown from  */
	private RssSystem _system;
	/** Current run time window */
	RunTimeWindow _rtw;
	/** Currently selected rule */
	private OpRule _rule;
	/** Current system ElementGraph  */
	private ElementGraph _elemGraph;
	/** Array of reservoirs for the currently selected rule */
	private ReservoirElement[] _resArray;
	
	/** ComboBox to select a system operations rule */	
	RmaJComboBox _ruleCombo;
	/** G2dPanel to show the system and reservoir operations plot */
	G2dPanel _g2dPanel;
	private PlotLayout _plotLayout;
	/** Slider to control which time slot should be shown */
	JSlider _timeSlider;
	/** Label to display the current time for the selected time slot. */
	RmaJLabel _currentTime;
	
	/**
	 * Default constructor
	 */
	public SystemTSPlotPanel()
	{
		buildComponents();
	}
	
	/**
	 * Sets the current system and run time window
	 * 
	 * @param system - the system for which rules are displayed
	 * @param rtw - the current run time window
	 */
	public void setSystem(RssSystem system, RunTimeWindow rtw)
	{
		_system = system;
		_rtw = rtw;
		// The fields are kept even when either is null. Only the rebuild is skipped, so an earlier
		// plot stays on screen.
		if(_system == null || _rtw == null)
		{
			return;
		}
		
		// The panel is hidden while the combo is refilled and the plots rebuilt, then shown once
		// the time zone and units are applied.
		this.setVisible(false);
		_ruleCombo.removeAllItems();
		List rules = _system.getSystemRules();
		for (Object rule : rules)
		{
			_ruleCombo.addItem(rule);
		}
		
		_timeSlider.setMinimum(0);
		// The maximum is inclusive, so the slider has numSteps+1 positions, from 0 to numSteps.
		_timeSlider.setMaximum(_rtw.getNumSteps());
		// Integer division: 240 steps give a major spacing of 24 and a minor spacing of 2. Fewer
		// than 10 steps make both spacings 0.
		_timeSlider.setMajorTickSpacing(_rtw.getNumSteps()/10);
		_timeSlider.setMinorTickSpacing(_timeSlider.getMajorTickSpacing()/10);
		// The slider starts after the lookback steps, at the first step past the lookback period.
		_timeSlider.setValue(_rtw.getNumLookbackSteps());
		buildPlots((OpRule)_ruleCombo.getSelectedItem());
        TimeZoneDisplayService tzService = ServiceLookup.getTimeZoneDisplayService();
        UnitsDisplayService udService = ServiceLookup.getUnitsDisplayService();

        // The time zone and display units are applied after buildPlots, because buildPlots
        // replaces the panel's components.
        _g2dPanel.setTimeZone(tzService.getTimeZone());
        _g2dPanel.setDisplayUnitsSystem(udService.getDisplayUnitsSystem());

		this.setVisible(true);
	}
	

	/**
	 * Defines and adds the components for the panel
	 */
	private void buildComponents()
	{
		this.removeAll();
		this.setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(400, 200));

		RmaJPanel panel = new RmaJPanel();
		panel.setLayout(new FlowLayout());
		panel.add(new RmaJLabel("System Rule Selection"));

		_ruleCombo = new RmaJComboBox();
		panel.add(_ruleCombo);
		
		this.add(panel, BorderLayout.NORTH);
		
		_g2dPanel = new G2dPanel();
		JScrollPane g2dPanelScroller = new JScrollPane(_g2dPanel);
		// The plot grows only in height, so it scrolls vertically.
		g2dPanelScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.add(g2dPanelScroller, BorderLayout.CENTER);
		
		// add a panel for the time selection
		panel = new RmaJPanel();
		panel.setLayout(new GridBagLayout());
		
		panel.add(new RmaJLabel("Time Selection"), new GridBagConstraints(0, 0, 1, 1, 0, 0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		_timeSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 100, 10);
		_timeSlider.setPaintTicks(true);
		panel.add(_timeSlider);
		panel.add(_timeSlider, new GridBagConstraints(1, 0, 1, 1, 1, 0, 
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		// This is placeholder text. The slider listener replaces it with the selected step's date.
		_currentTime = new RmaJLabel("01JUL2016 1200");
		panel.add(_currentTime, new GridBagConstraints(2, 0, 1, 1, 0, 0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		this.add(panel, BorderLayout.SOUTH);

// Add listeners
		_ruleCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Changing a combo selection fires a DESELECTED event and then a SELECTED event.
				// Only SELECTED triggers a rebuild, so each change rebuilds once.
				if(e.getStateChange() != ItemEvent.SELECTED)
				{
					return;
				}
				
				// user picked a new rule. refresh the plot
				SystemTSPlotPanel.this.setVisible(false);
				buildPlots((OpRule)_ruleCombo.getSelectedItem());
		        TimeZoneDisplayService tzService = ServiceLookup.getTimeZoneDisplayService();
		        UnitsDisplayService udService = ServiceLookup.getUnitsDisplayService();

		        _g2dPanel.setTimeZone(tzService.getTimeZone());
		        _g2dPanel.setDisplayUnitsSystem(udService.getDisplayUnitsSystem());

		        SystemTSPlotPanel.this.setVisible(true);
			}
		});

		_timeSlider.addChangeListener(new ChangeListener()
		{
			/**
			 * {@inheritDoc}
			 */
			public void stateChanged(ChangeEvent e)
			{
				// The step index is counted within the run time window, so the label shows the
				// date of the slider position.
				RunTimeStep step = new RunTimeStep(_rtw);
				step.setStep(_timeSlider.getValue());
				_currentTime.setText(step.dateTimeString());
			}
		});
	}
	
	
	/**
	 * Builds the plots for the specified rule
	 * 
	 * @param rule the rule to use 
	 */
	public void buildPlots(OpRule rule)
	{
		// _rule is stored before the null checks because buildElementGraph reads it to choose
		// which reservoirs to show.
		_rule = rule;
		if(_system == null || _g2dPanel == null)
		{
			return;
		}
		
		// first build the reservoir element graphs and find the elements within them
		buildElementGraph();
		
// Build View
		// open plot layout and add viewports
		if(_resArray==null || _resArray.length <= 0)
		{
			_g2dPanel.buildDefaultComponents();
			return;
		}
		
		int resNum = _resArray.length;
		if(resNum <=0)
		{
			return;
		}
		// Each reservoir asks for 200 pixels of height, so 4 reservoirs request 800 pixels and the
		// scroll pane takes over.
		_g2dPanel.setMinimumSize(new Dimension(400, 50*resNum));
		_g2dPanel.setPreferredSize(new Dimension(400, 200*resNum));
		_g2dPanel.revalidate();

		_plotLayout = new PlotLayout();
		_plotLayout.setTitle("System Time Series Plot");
		
		// first view port is for mass balance coefficients
		// last view port is for downstream requirement or power generation targets
		
		// create a viewport with storage and release axes for every reservoir
		ViewportLayout[] viewportLayouts = new ViewportLayout[resNum+2];
		int vptLayoutIndex = 0;
		viewportLayouts[vptLayoutIndex] = _plotLayout.addViewport();
		viewportLayouts[vptLayoutIndex].setAxisName("Y1", "Balance");
		viewportLayouts[vptLayoutIndex].setAxisLabel("Y1", "Resevoir Balance\nStorage Coefficient");
		vptLayoutIndex++;
		
		for (int i = 0; i < _resArray.length; ++i, vptLayoutIndex++)
		{
			viewportLayouts[vptLayoutIndex] = _plotLayout.addViewport();
			viewportLayouts[vptLayoutIndex].setAxisName("Y1", "Stor"+i);
			viewportLayouts[vptLayoutIndex].setAxisName("Y2", "Release"+i);
			viewportLayouts[vptLayoutIndex].setAxisLabel("Y1", _resArray[i].getName()+"\nStorage (%S)");
			viewportLayouts[vptLayoutIndex].setAxisLabel("Y2", "Flow (%S)");
		}
		
		viewportLayouts[vptLayoutIndex] = _plotLayout.addViewport();
		viewportLayouts[vptLayoutIndex].setAxisName("Y1", "Target");
		viewportLayouts[vptLayoutIndex].setAxisLabel("Y1",
			(_rule != null ? _rule.getName()+"\n" : "")+"Target (%S)");
		
		Vector proxyVec = new Vector();
		Vector elementVec = new Vector();
		// The run element is passed as the element filter for the reservoir time series lookups
		// below.
		elementVec.add(_system.getRssRun());
		TSDataSet regOutputData = _system.getRssRun().getRegOutputTSData();
		// The output data set is initialized to the current window before any loadTSRecord call.
		regOutputData.initialize(_rtw);
		if(_rule != null)
		{
			// build marker line for conservation check
			G2dMarkerProperties markerProps = new G2dMarkerProperties();
			markerProps._name = "Conservation";
			markerProps.drawLabel = true;
			markerProps.markerLabel = "Conservation";
			markerProps.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			markerProps.setLineWidth(1.5f);
			for (ViewportLayout layout : viewportLayouts)
			{
				if(layout != null)
				{
					viewportLayouts[0].addMarkerLine("Y1", 2.0, markerProps);
				}
			}

			// Mass balance parameter or time series (not both)
			String rpid = _rule.getTSProxyName();
			TSRecordProxy tsProxy = ((RssTSLocationObject)_rule).getTSRecordProxy(rpid+"-Final", 167);
			if(tsProxy != null)
			{
				TSRecord tsRec = regOutputData.loadTSRecord(tsProxy.getName(), tsProxy.getVariableId(),
					_system.getRssRun().getTimeWindowString());
				G2dLineProperties lineProps = getLineProperties(0, LP_LOC_SYS, LP_COEF_BAL);
				TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet(tsRec.getTimeSeriesContainer());
				tsDataSet.setName("System Balance");
				viewportLayouts[0].addCurve("Y1", tsDataSet, lineProps);
			}

			// balance coefficient for each reservoir
			proxyVec.clear();
			if(_rule instanceof DownstreamOpRule)
			{
				DownstreamOpRule downstreamRule = (DownstreamOpRule)_rule;
				downstreamRule.getTSRecordProxyVecResVar(proxyVec, 167);
			}
			else if(_rule instanceof SystemHydropowerRule)
			{
				SystemHydropowerRule powerRule = (SystemHydropowerRule)_rule;
				powerRule.getTSRecordProxyVecResVar(proxyVec, 167);
			}
			for (int i = 0; i < proxyVec.size(); i++)
			{
				TSRecordProxy proxy = (TSRecordProxy)proxyVec.get(i);
				TSRecord tsRec = regOutputData.loadTSRecord(proxy.getName(), proxy.getVariableId(), 
					_system.getRssRun().getTimeWindowString());
				G2dLineProperties lineProps = getLineProperties(i+1, LP_LOC_RES, LP_COEF_BAL);
				TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet(tsRec.getTimeSeriesContainer());
				// The balance proxies are paired with reservoirs by position. The rule must return
				// them in the same order as getReservoirs, or curves get the wrong reservoir
				// names.
				tsDataSet.setName(_resArray[i].getName());
				viewportLayouts[0].addCurve("Y1", tsDataSet, lineProps);
			}
		}
		
		// get the storage proxies if any
		Vector storageTSProxies = new Vector();
		if(_rule instanceof DownstreamOpRule)
		{
			DownstreamOpRule downstreamRule = (DownstreamOpRule)_rule;
			downstreamRule.getTSRecordProxyVecResVar(storageTSProxies, 89);
		}
		else if(_rule instanceof SystemHydropowerRule)
		{
			SystemHydropowerRule powerRule = (SystemHydropowerRule)_rule;
			powerRule.getTSRecordProxyVecResVar(storageTSProxies, 89);
		}
		
		// loop through all reservoirs and add time series and lines to each one
		for (int itr = 0; itr < _resArray.length; itr++)
		{
			proxyVec.clear();
			// pool inflow
			((Element)_resArray[itr]).getTSRecords(RssModelVariableSet.getModelVariable(12), proxyVec, elementVec);
			if(proxyVec.size() > 0)
			{
				TSRecordProxy proxy = (TSRecordProxy)proxyVec.get(0);
				TSRecord tsRec = regOutputData.loadTSRecord(proxy.getName(), proxy.getVariableId(), 
					_system.getRssRun().getTimeWindowString());
				G2dLineProperties lineProps = getLineProperties(itr+1, LP_LOC_RES, LP_FLOW_IN);
				TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet(tsRec.getTimeSeriesContainer());
				tsDataSet.setName("Pool Inflow");
				viewportLayouts[itr+1].addCurve("Y2", tsDataSet, lineProps);
			}

			// pool outflow
			proxyVec.clear();
			((Element)_resArray[itr]).getTSRecords(RssModelVariableSet.getModelVariable(21), proxyVec, elementVec);
			if(proxyVec.size() > 0)
			{
				TSRecordProxy proxy = (TSRecordProxy)proxyVec.get(0);
				TSRecord tsRec = regOutputData.loadTSRecord(proxy.getName(), proxy.getVariableId(), 
					_system.getRssRun().getTimeWindowString());
				G2dLineProperties lineProps = getLineProperties(itr+1, LP_LOC_RES, LP_FLOW_OUT);
				TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet(tsRec.getTimeSeriesContainer());
				tsDataSet.setName("Pool Outflow");
				viewportLayouts[itr+1].addCurve("Y2", tsDataSet, lineProps);
			}

			// balanced storage if any
			if(storageTSProxies.size() > itr)
			{
				TSRecordProxy proxy = (TSRecordProxy)storageTSProxies.get(itr);
				TSRecord tsRec = regOutputData.loadTSRecord(proxy.getName(), proxy.getVariableId(), 
					_system.getRssRun().getTimeWindowString());
				G2dLineProperties lineProps = getLineProperties(itr+1, LP_LOC_RES, LP_STOR_BAL);
				TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet(tsRec.getTimeSeriesContainer());
				tsDataSet.setName("Balanced Storage");
				viewportLayouts[itr+1].addCurve("Y1", tsDataSet, lineProps);
			}
			
			// actual storage
			proxyVec.clear();
			((Element)_resArray[itr]).getTSRecords(RssModelVariableSet.getModelVariable(11), proxyVec, elementVec);
			if(proxyVec.size() > 0)
			{
				TSRecordProxy proxy = (TSRecordProxy)proxyVec.get(0);
				TSRecord tsRec = regOutputData.loadTSRecord(proxy.getName(), proxy.getVariableId(), 
					_system.getRssRun().getTimeWindowString());
				G2dLineProperties lineProps = getLineProperties(itr+1, LP_LOC_RES, LP_STOR);
				TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet(tsRec.getTimeSeriesContainer());
				tsDataSet.setName("Storage");
				viewportLayouts[itr+1].addCurve("Y1", tsDataSet, lineProps);
			}
		}
		
		if(_rule instanceof DownstreamOpRule)
		{
			TSRecordProxy tsProxy;
			G2dLineProperties lineProps;
			// A limit type of 2 selects the maximum-limit series with its fill style. Any other
			// value falls back to the minimum limit.
			if(_rule.getRuleLimitType() == 2)
			{
				tsProxy = ((RssTSLocationObject)_rule).getTSRecordProxy(81);
				lineProps = getLineProperties(0, LP_LOC_SYS, LP_LIMIT_MAX);
			}
			else
			{
				tsProxy = ((RssTSLocationObject)_rule).getTSRecordProxy(82);
				lineProps = getLineProperties(0, LP_LOC_SYS, LP_LIMIT_MIN);
			}
			if(tsProxy != null)
			{
				TSRecord tsRec = regOutputData.loadTSRecord(tsProxy.getName(), tsProxy.getVariableId(),
					_system.getRssRun().getTimeWindowString());

				TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet(tsRec.getTimeSeriesContainer());
				tsDataSet.setName("Flow Limit");
				viewportLayouts[viewportLayouts.length-1].addCurve("Y1", tsDataSet, lineProps);
			}

			// add line for the actual flow at the location
			tsProxy =  _rule.getTargetTSRecordProxy();
			if(tsProxy != null)
			{
				TSRecord tsRec = regOutputData.loadTSRecord(tsProxy.getName(), tsProxy.getVariableId(), 
						_system.getRssRun().getTimeWindowString());
				lineProps = getLineProperties(0, LP_LOC_SYS, LP_LIMIT_TAR);
				TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet(tsRec.getTimeSeriesContainer());
				tsDataSet.setName("Downstream Flow");
				viewportLayouts[viewportLayouts.length-1].addCurve("Y1", tsDataSet, lineProps);
			}
		}
		else if(_rule instanceof SystemHydropowerRule)
		{
			String rpid = _rule.getTSProxyName();
			TSRecordProxy tsProxy = ((RssTSLocationObject)_rule).getTSRecordProxy(rpid, 157);
			G2dLineProperties lineProps = getLineProperties(0, LP_LOC_SYS, LP_LIMIT_MIN);
			if(tsProxy != null)
			{
				TSRecord tsRec = regOutputData.loadTSRecord(tsProxy.getName(), tsProxy.getVariableId(), 
					_system.getRssRun().getTimeWindowString());

				TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet(tsRec.getTimeSeriesContainer());
				tsDataSet.setName("Generation Target");
				viewportLayouts[viewportLayouts.length-1].addCurve("Y1", tsDataSet, lineProps);
			}

			// add line for the cummulative generation during the period
			tsProxy =  ((RssTSLocationObject)_rule).getTSRecordProxy(rpid, 156);
			if(tsProxy != null)
			{
				TSRecord tsRec = regOutputData.loadTSRecord(tsProxy.getName(), tsProxy.getVariableId(), 
						_system.getRssRun().getTimeWindowString());
				lineProps = getLineProperties(0, LP_LOC_SYS, LP_LIMIT_TAR);
				TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet(tsRec.getTimeSeriesContainer());
				tsDataSet.setName("Period Generation");
				viewportLayouts[viewportLayouts.length-1].addCurve("Y1", tsDataSet, lineProps);
			}
		}
		
		// add new time marks
		int timeInt = _system.getRssRun().getRunTimeWindow().getStartTime().value();
		G2dMarkerProperties markerProps = new G2dMarkerProperties();
		markerProps.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
		markerProps.setLineWidth(1.0f);
		for (ViewportLayout layout : viewportLayouts)
		{
			if(layout != null)
			{
				layout.addMarkerLine("X1", timeInt, markerProps);
			}
		}
		
		// build plot
		_g2dPanel.buildComponents(_plotLayout);
			
		// add a scroll view glyph to each viewport that has curves
		Viewport[] viewports = _g2dPanel.getViewports();
		G2dLineProperties redlineProps = new G2dLineProperties();
		redlineProps._lineColor = Color.red;
		redlineProps._lineWidth = 1.5f;
		
		G2dLineProperties gralyLineProps = new G2dLineProperties();
		gralyLineProps._lineColor = Color.gray;
		gralyLineProps._lineWidth = 1.5f;

		Vector vpropVec = new Vector();
		Vector vpropVecLoc = new Vector();
		Vector vpropVecPool = new Vector();
		if(_rule instanceof DownstreamOpRule)
		{
			DownstreamOpRule downstreamRule = (DownstreamOpRule)_rule;
			// These vectors are filled for downstream rules only. The per-viewport lookups below
			// fetch the same series again by reservoir index.
			downstreamRule.getTSRecordProxyVecResVar(vpropVec, 198);
			downstreamRule.getTSRecordProxyVecResVar(vpropVecLoc, 199);
			downstreamRule.getTSRecordProxyVecResVar(vpropVecPool, 200);
		}

		// The viewports array can be null if the panel built nothing, so it is checked on every
		// pass.
		for (int itr = 0; viewports !=null && itr < viewports.length; itr++)
		{
			if(viewports[itr] == null)
			{
				continue;
			}
			Vector vpGlyphs = viewports[itr].getGlyphVector();
			if(vpGlyphs.size() <= 0)
			{
				continue; // nothing to display on the viewport
			}
			SysTSScrollViewData useItem = new SysTSScrollViewData();
			// The scroll glyph takes its data object from the first glyph already on the viewport,
			// so viewports with no curves were skipped above.
			useItem.setData(_timeSlider, _rtw, ((G2dGlyph)vpGlyphs.get(0)).getG2dObject());
			if(_rule instanceof DownstreamOpRule)
			{
				DownstreamOpRule downstreamRule = (DownstreamOpRule)_rule;
				// reservoir viewports only, not the first or last one
				if(itr>0 && itr < viewports.length-1)
				{
					TSRecordProxy proxy;
					TSRecord tsRec;
					proxy = downstreamRule.getTSRecordProxyResVar(itr-1, 198);
					tsRec = regOutputData.loadTSRecord(proxy.getName(), proxy.getVariableId(), 
						_system.getRssRun().getTimeWindowString());
					
					TimeSeriesContainer tsMissing = tsRec.getTimeSeriesContainer();
					proxy = downstreamRule.getTSRecordProxyResVar(itr-1, 199);
					tsRec = regOutputData.loadTSRecord(proxy.getName(), proxy.getVariableId(), 
						_system.getRssRun().getTimeWindowString());
					
					TimeSeriesContainer tsMissingLoc = tsRec.getTimeSeriesContainer();
					proxy = downstreamRule.getTSRecordProxyResVar(itr-1, 200);
					tsRec = regOutputData.loadTSRecord(proxy.getName(), proxy.getVariableId(), 
						_system.getRssRun().getTimeWindowString());

					TimeSeriesContainer tsMissingPool = tsRec.getTimeSeriesContainer();
					useItem.setRouteTS(tsMissing, tsMissingLoc, tsMissingPool);
				}
			}

			viewports[itr].getGlyphVector();
			// add glyph to each viewport that scrolls with the run time window
			SysTSScrollViewGlyph useGlyph = new SysTSScrollViewGlyph(viewports[itr], useItem, viewports[itr].getScale()); 

			G2dGlyphDrawProp gdProps = useGlyph.getProperties();
			gdProps.lineProperties = new ArrayList();
			gdProps.lineProperties.add(redlineProps);
			gdProps.lineProperties.add(gralyLineProps);
			gdProps.polygonProperties = new G2dPolygonProperties();
			gdProps.polygonProperties.setDrawBackground(true);
			gdProps.polygonProperties.setLineColor(Color.green.brighter());
			gdProps.polygonProperties.setBackgroundColor(Color.lightGray);
			gdProps.polygonProperties.setBackgroundFill(0);
			gdProps.polygonProperties.setAlphaComposite(0.25f);
			useGlyph.setProperties(gdProps);
			useGlyph.setLegendItemsVisible(false);

			// insert the new glyph at the index position specified
			viewports[itr].insertG2dGlyph(useGlyph, 0);
			// turn off double buffering for the viewport
			viewports[itr].setDoubleBuffered(false);
		}
				
		_g2dPanel.moveLegendToPosition(7);
		if(_g2dPanel.getLegendPanel() != null)
		{
			_g2dPanel.getLegendPanel().refreshLegendItems();
		}

		if(viewports != null && viewports.length > 0)
		{
			// Only the first viewport's X axis is observed. Zoom notices arrive through update.
			viewports[0].getAxis("X1").addObserver(this);
		}
		
// now show the panel
		_g2dPanel.revalidate();
	}
	
	/**
	 * Builds the element graphs for the current system
	 */
	void buildElementGraph()
	{
		if(_system == null)
		{
			_elemGraph = null;
			return;
		}
		
		_elemGraph = _system.buildElementGraph(0, true, false);
		if(_rule == null)
		{
			// no rule selected, use all reservoir elements
			Vector vec = _system.getElementVectorByClass(ReservoirElement.class);
			if(vec != null && vec.size() > 0)
			{
				_resArray = new ReservoirElement[vec.size()];
				for (int i = 0; i < vec.size(); i++)
				{
					_resArray[i] = (ReservoirElement)vec.get(i);
				}
			}
			else
			{
				_resArray = null;
			}
		}
		else
		{
			// find all reservoirs to use for this rule
			OpRule rule = _rule;
			if(rule instanceof DownstreamOpRule)
			{
				DownstreamOpRule downstreamRule = (DownstreamOpRule)rule;
				List indepVars = downstreamRule.getReservoirs(null);
				if(indepVars != null && indepVars.size() > 0)
				{
					_resArray = new ReservoirElement[indepVars.size()];
					for (int i = 0; i < indepVars.size(); i++)
					{
						_resArray[i] = (ReservoirElement)indepVars.get(i);
					}
				}
				else
				{
					_resArray = null;
				}
			}
			else if(rule instanceof SystemHydropowerRule)
			{
				SystemHydropowerRule hydropowerRule = (SystemHydropowerRule)rule;
				List indepVars = hydropowerRule.getReservoirs(null);
				if(indepVars != null && indepVars.size() > 0)
				{
					_resArray = new ReservoirElement[indepVars.size()];
					for (int i = 0; i < indepVars.size(); i++)
					{
						_resArray[i] = (ReservoirElement)indepVars.get(i);
					}
				}
				else
				{
					_resArray = null;
				}
			}
			else
			{
				_resArray = null;
			}
		}
		
		if(_rule != null)
		{
			// The graph is narrowed to the rule's reservoirs only when a rule is selected. With no
			// rule, it keeps every element.
			_elemGraph.restrictToElements(_resArray);
		}
	}

	/**
	 * Returns the appropriate G2dLineProperties 
	 * @param index	- index of the color, symbol, etc to use.
	 * @param widthType - The type of location this is - line weight is based on it
	 * @param styleType - line style or symbol
	 * @return	- the G2dLineProperties for the type of data specified
	 */
	protected G2dLineProperties getLineProperties(int index, int widthType, int styleType)
	{
		G2dLineProperties lineProps = new G2dLineProperties();
		// Colors wrap modulo the table length. Index 0 is used for system-level curves and
		// reservoirs start at 1, so index 13 gets the same color as index 1 (red).
		int realIndex = index % SYSPLOTCOLOR.length;
		lineProps._lineColor = SYSPLOTCOLOR[realIndex];
		
		// find line width for this type
		switch(widthType)
		{
			case LP_LOC_SYS:
				lineProps._lineWidth = 2.0f;
				break;
			case LP_LOC_RES:
				lineProps._lineWidth = 1.0f;
				break;
			case LP_LOC_TAR:
				lineProps._lineWidth = 1.5f;
				break;
			default:
				// An unknown location type gets a hairline width instead of failing.
				lineProps._lineWidth = 0.1f;
				break;
		}
		
		// set symbol and style
		switch(styleType)
		{
			case LP_FLOW_IN:
				// Inflow is darkened twice so it can be told apart from outflow, which uses the
				// same reservoir color. The point colors are taken after darkening.
				lineProps._lineColor = lineProps._lineColor.darker().darker();
				lineProps._drawPoints = true;
				lineProps._autoSkipPoints = true;
				// The symbol table also has 12 entries, so each reservoir's symbol cycles in step
				// with its color.
				lineProps._symbolType = SYSPLOTSYMBOL[index%SYSPLOTSYMBOL.length];
				lineProps._pointLineColor= lineProps._lineColor;
				lineProps._pointFillColor = lineProps._lineColor.brighter();
				lineProps._symbolSize = 5;
				break;
				
			case LP_FLOW_OUT:
				lineProps._drawPoints = true;
				lineProps._autoSkipPoints = true;
				lineProps._symbolType = SYSPLOTSYMBOL[index%SYSPLOTSYMBOL.length];
				lineProps._pointLineColor= lineProps._lineColor;
				lineProps._pointFillColor = lineProps._lineColor.brighter();
				lineProps._symbolSize = 5;
				break;
				
			case LP_STOR:
				// Storage curves override the width set by location type, so they are always drawn
				// at 1.5.
				lineProps._lineWidth = 1.5f;
				break;
				
			case LP_STOR_BAL:
				lineProps._lineWidth = 1.5f;
				lineProps._lineStylePattern = RmaDrawConst.DOT_STYLE_PATTERN;
				break;
				
			case LP_STOR_ZONE:
				lineProps._lineStylePattern = RmaDrawConst.DASHDOT_STYLE_PATTERN;
				break;
				
			// for polypath style line properties
			case LP_LIMIT_MAX:
				lineProps._lineColor = lineProps._lineColor.brighter();
				lineProps._fillType= 1;
				lineProps._fillColor= lineProps._lineColor;
				lineProps._fillPattern = 3;
				break;
				
			// for polypath style line properties
			case LP_LIMIT_MIN:
				lineProps._lineColor = lineProps._lineColor.brighter();
				lineProps._fillType= 2;
				lineProps._fillColor= lineProps._lineColor;
				lineProps._fillPattern = 4;
				break;

		}
		return lineProps;
	}

	
	/**
	 * Zooms the plot to show all data
	 */
	public void zoomToAll()
	{
		_g2dPanel.zoomToAll();
	}
	
	public G2dPanel getG2dPanel() 
	{
		return _g2dPanel;
	}

	@Override
	public void update(Observable o, Object arg) 
	{
		// Only zoom notices from an axis are handled. Everything else is ignored.
		if(o instanceof Axis && arg == "NEW_ZOOM")
		{
			System.out.println("Got zoom msg");
		}
	}

}
