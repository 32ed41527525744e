/*
 * A dialog that lets the user pick a start date, end date and time step, then plots capacity
 * factors for every element that has outages in a capacity schedule. setSystem must be called
 * before a schedule is given, because element lookup and path building read the system.
 * setCapacitySchedule takes the earliest outage start and latest outage end as the default window,
 * or the run time window when one is passed, and then calls updatePlotAction. updatePlotAction
 * builds the window, asks buildCapacityFactorArray for one zero-based series per outage plus one
 * combined series per element, and draws them all in a single viewport. Popup copies of the plot
 * are made through OutagePopupPlotCreator.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.geometry.Axis;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLine;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.PopupPlotCreator;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.intContainer;
import hec.io.TimeSeriesContainer;
import hec.lang.DSSPathString;
import hec.model.RepeatInterval;
import hec.model.RunTimeWindow;
import hec.rss.model.CapacityOutage;
import hec.rss.model.CapacitySchedule;
import hec.rss.model.Element;
import hec.rss.model.ModelConst;
import hec.rss.model.RssSystem;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.DateTimePanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.event.ReflectMultiListener;
import rma.util.RMAIO;

/**
 * Dialog that plots the capacity factor time series of the outages
 * in a capacity schedule.
 */
public class CapacityTabulateDialog extends RmaJDialog {

  // Components
  private DateTimePanel _startTimePanel;
  private DateTimePanel _endTimePanel;
  private RmaJComboBox _timeStepCombo;
  private G2dPanel _plotPanel;
  private ButtonCmdPanel _cmdPanel;
  private List _outages;
  private ReflectMultiListener _listener;

  /**
   * Shared by the plot panel's createPopupPlot override, so every popup the panel opens goes
   * through this creator.
   */
  PopupPlotCreator _popupPlotCreator = new OutagePopupPlotCreator(this);
  
  /** Valid types of time intervals */
  private static final String[] timeStepLabels =  {
    "15 Minute",
    "30 Minute",
    "1 Hour",
    "3 Hours",
    "6 Hours",
    "12 Hours",
    "1 Day"};
  
  /**
   * Read by buildCapacityFactorArray and constructTSRecordProxyDssPath, so it must be set before
   * setCapacitySchedule triggers a plot.
   */
  private RssSystem _system;
  /**
   * Stays null until a non-empty schedule is given; while null, updatePlotAction draws nothing.
   */
  private CapacitySchedule _schedule;

  /** Create a new dialog with the specified parent, title and modality. */
  public CapacityTabulateDialog(java.awt.Frame parent, String title, boolean modal) {
    // buildControls runs in both constructors, so every component field is non-null once
    // construction returns.
    super(parent, title, modal);
    buildControls();
  }
  
  /** Create a new dialog with the specified parent, title and modality. */
  public CapacityTabulateDialog(java.awt.Dialog parent, String title, boolean modal) {
    super(parent, title, modal);
    buildControls();
  }

//----  private methods --------

  private void buildControls() {
    // Holds the reflective binding that connects the Update Plot button to updatePlotAction.
    _listener = new ReflectMultiListener();
    
    getContentPane().setLayout(new GridBagLayout());

    // Top panel of date and time step controls
    JPanel stepPanel = new JPanel(new GridBagLayout());
    // One constraints object is reused for every component, so each block resets every field it
    // relies on rather than inheriting the previous block's values.
    GridBagConstraints gbc1 = new GridBagConstraints();
    gbc1.gridx = 0;
    gbc1.gridy = 0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.anchor = GridBagConstraints.NORTHWEST;
    gbc1.fill = GridBagConstraints.HORIZONTAL;
    gbc1.weightx = 1.0;
    gbc1.weighty = 0.0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.insets = RmaInsets.insets(5,5,0,5);
    // The date and step controls sit in row 0 of the content pane and stretch only horizontally.
    getContentPane().add(stepPanel, gbc1);

    JLabel startTimeLabel = new JLabel("Start Date:");
    startTimeLabel.setDisplayedMnemonic('S');
    gbc1.gridx = 0;
    gbc1.gridy = 0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.anchor = GridBagConstraints.NORTHWEST;
    gbc1.fill = GridBagConstraints.HORIZONTAL;
    gbc1.weightx = 0.0;
    gbc1.weighty = 0.0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.insets = RmaInsets.insets(5,5,0,5);
    stepPanel.add(startTimeLabel,gbc1);

    // Each date panel shows times in the client zone while holding data in the workspace zone, so
    // the chosen times match the zone of the plotted series.
    _startTimePanel = new DateTimePanel(1, "", "Time:", "DDMMMYYYY");
    startTimeLabel.setLabelFor(_startTimePanel);
    _startTimePanel.setTimeZone(ClientApp.app().getClientTimeZone());
    _startTimePanel.setDataTimeZone(ClientApp.Workspace().getTimeZone());
    gbc1.gridx = 1;
    gbc1.gridy = 0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.anchor = GridBagConstraints.NORTHWEST;
    gbc1.fill = GridBagConstraints.NONE;
    gbc1.weightx = 0.0;
    gbc1.weighty = 0.0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.insets = RmaInsets.insets(5,5,0,5);
    stepPanel.add(_startTimePanel,gbc1);


    JLabel endTimeLabel = new JLabel("End Date:");
    endTimeLabel.setDisplayedMnemonic('E');
    gbc1.gridx = 0;
    gbc1.gridy = 1;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.anchor = GridBagConstraints.NORTHWEST;
    gbc1.fill = GridBagConstraints.NONE;
    gbc1.weightx = 0.0;
    gbc1.weighty = 0.0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.insets = RmaInsets.insets(5,5,0,5);
    stepPanel.add(endTimeLabel,gbc1);

    _endTimePanel = new DateTimePanel(1, "", "Time:", "DDMMMYYYY");
    endTimeLabel.setLabelFor(_endTimePanel);
    _endTimePanel.setTimeZone(ClientApp.app().getClientTimeZone());
    _endTimePanel.setDataTimeZone(ClientApp.Workspace().getTimeZone());
    gbc1.gridx = 1;
    gbc1.gridy = 1;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.anchor = GridBagConstraints.NORTHWEST;
    gbc1.fill = GridBagConstraints.HORIZONTAL;
    gbc1.weightx = 0.0;
    gbc1.weighty = 0.0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.insets = RmaInsets.insets(5,5,0,5);
    stepPanel.add(_endTimePanel,gbc1);

    JLabel timeStepLabel = new JLabel("Time Step:");
    timeStepLabel.setDisplayedMnemonic('T');
    gbc1.gridx = 2;
    gbc1.gridy = 0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.anchor = GridBagConstraints.NORTHWEST;
    gbc1.fill = GridBagConstraints.NONE;
    gbc1.weightx = 0.0;
    gbc1.weighty = 0.0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.insets = RmaInsets.insets(5,5,0,5);
    stepPanel.add(timeStepLabel,gbc1);

    _timeStepCombo = new RmaJComboBox(timeStepLabels);
    // "1 Hour" is index 2, the same index setCapacitySchedule falls back to when the run window's
    // step has no matching label.
    _timeStepCombo.setSelectedItem("1 Hour");
    timeStepLabel.setLabelFor(_timeStepCombo);
    gbc1.gridx = 3;
    gbc1.gridy = 0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.anchor = GridBagConstraints.NORTHWEST;
    gbc1.fill = GridBagConstraints.NONE;
    gbc1.weightx = 0.0;
    gbc1.weighty = 0.0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.insets = RmaInsets.insets(5,5,0,5);
    stepPanel.add(_timeStepCombo,gbc1);

    
    JButton updatePlotButton = new JButton("Update Plot");
    updatePlotButton.setMnemonic('U');
    gbc1.gridx = 3;
    gbc1.gridy = 1;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.anchor = GridBagConstraints.NORTHWEST;
    gbc1.fill = GridBagConstraints.NONE;
    gbc1.weightx = 0.0;
    gbc1.weighty = 0.0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.insets = RmaInsets.insets(5,5,0,5);
    stepPanel.add(updatePlotButton,gbc1);

    
    // A fixed 400 by 400 size serves as both the preferred and the minimum size, so pack never
    // shrinks the plot below it.
    _plotPanel = new G2dPanel() {
      Dimension _preferredSize = new Dimension(400,400);
      
      public Dimension getPreferredSize() {
        return _preferredSize;
      }
      public Dimension getMinimumSize() {
        return _preferredSize;
      }
      protected G2dDialog createPopupPlot() {
        // Popup creation is delegated to the shared creator, and the result is registered with the
        // panel through addPopupWindow.
        G2dDialog pp = _popupPlotCreator.createPopupPlot(this);
        addPopupWindow(pp);
        return pp;
      }
    };
    gbc1.gridx = 0;
    gbc1.gridy = 1;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.anchor = GridBagConstraints.NORTHWEST;
    gbc1.fill = GridBagConstraints.BOTH;
    gbc1.weightx = 1.0;
    gbc1.weighty = 1.0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.insets = RmaInsets.insets(5,5,0,5);
    // Only the plot takes weight on both axes, so resizing the dialog grows the plot and not the
    // controls.
    getContentPane().add(_plotPanel,gbc1);

    _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.CLOSE_BUTTON);
    gbc1.gridx = 0;
    gbc1.gridy = 2;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.anchor = GridBagConstraints.SOUTHWEST;
    gbc1.fill = GridBagConstraints.HORIZONTAL;
    gbc1.weightx = 1.0;
    gbc1.weighty = 0.0;
    gbc1.gridheight = 1;
    gbc1.gridwidth = 1;
    gbc1.insets = RmaInsets.insets(5,5,0,5);
    getContentPane().add(_cmdPanel,gbc1);
    
    // The listener is bound by the method name string, so renaming updatePlotAction would silently
    // unhook the button.
    updatePlotButton.addActionListener(
        _listener.add(CapacityTabulateDialog.this,updatePlotButton,"updatePlotAction"));

    _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
      public void buttonCmdActionPerformed(ActionEvent e) {
        // Close only hides the dialog, so its components and the last schedule stay in place for
        // the next time it is shown.
        setVisible(false);
      }
    });

    pack();
  }
  
  public void updatePlotAction() {
    // The finally block below restores the cursor on every exit, including the early returns for a
    // missing schedule or reversed times.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
    if(_schedule == null) {
      return;
    }
    HecTimeArray startTime = _startTimePanel.getDateTime();
    HecTimeArray endTime = _endTimePanel.getDateTime();
    // Only the first entry of each panel's time array is used as the window bound.
    HecTime t1  = startTime.element(0);
    HecTime t2  = endTime.element(0);
    // Equal start and end times pass this check; only an end strictly before the start is
    // rejected.
    if(t2.lessThan(t1)) {
      JOptionPane.showMessageDialog(this,
          "End Time must be after Start Time", 
          "Invalid Times",JOptionPane.WARNING_MESSAGE);
      return;
    }
    
    int tsinc = getTimestep();
    int tsunit = getTimeStepType();
    // The window converts the selected step into a step count, and buildCapacityFactorArray sizes
    // every series from that count.
    RunTimeWindow rtw = new RunTimeWindow();
    rtw.setStartTime(t1);
    rtw.setEndTime(t2);
    rtw.setTimeStep(tsinc, tsunit);
    int numSteps = rtw.getNumSteps();
    
    List tscArray = buildCapacityFactorArray(rtw);
    List tsds = new ArrayList(tscArray.size());
    for(int i=0; i<tscArray.size(); ++i) {
      TimeSeriesContainer tsc = (TimeSeriesContainer)tscArray.get(i);
      TimeSeriesDataSet tsds1 = new TimeSeriesDataSet(tsc);
      if(tsc.timeZoneID != null) {
        // The raw offset is in milliseconds, so integer division by 3600000 gives whole hours; for
        // example, -18000000 becomes -5.
        tsds1.setGmtOffset(tsc.timeZoneRawOffset/3600000);
      }
      tsds.add(tsds1);
    }
    
    PlotLayout pl = new PlotLayout();
    pl.setToolbarOff();
    // A single viewport takes the full height, and every curve goes on the Y1 axis.
    ViewportLayout vpl = pl.addViewport(100.0);
    for(int i=0; i<tsds.size(); ++i) {
      vpl.addCurve("Y1", (TimeSeriesDataSet)tsds.get(i));
    }
    // Rebuilding from a new layout replaces the curves from any earlier plot.
    _plotPanel.buildComponents(pl);  
    
    Viewport viewports[] = _plotPanel.getViewports();
    Vector glyphVector  = viewports[0].getGlyphVector();
    Axis axis = viewports[0].getAxis("Y1");
    // Automatic scaling is turned off and the axis is fixed at -0.1 to 1.0, so a factor of zero
    // draws just above the bottom edge instead of on it.
    axis.setAutomaticMaximumOff();
    axis.setAutomaticMinimumOff();
    axis.setMaximumLimit(1.0);
    axis.setMinimumLimit(-0.1);
    
    viewports[0].getAxisTics("Y1");
    
    for(int i=0; i<tsds.size(); ++i) {
      TimeSeriesDataSet ds = (TimeSeriesDataSet)tsds.get(i);
      // Per-outage series carry versions such as "Outage 1", which are longer than one character,
      // so they are drawn filled below the line. The combined series takes its version from the
      // path's sixth part, built empty, so it is drawn as a thick line instead.
      boolean isParticipation = ds._timeSeries.version.length() > 1;
      for(int j=0; j<glyphVector.size(); j++){
        G2dGlyph currentGlyph = (G2dGlyph)glyphVector.get(j);
        G2dObject g2dObject = currentGlyph.getG2dObject();
        if(g2dObject instanceof TimeSeriesDataSet) {
          TimeSeriesDataSet ds1 = (TimeSeriesDataSet)g2dObject;
          // Glyphs are matched to data sets by object identity, so only the glyph made from this
          // exact data set is restyled.
          if(ds==ds1) {
            G2dLine line = currentGlyph.getLine();
            if(isParticipation) {
              line.setFillColor(line.getLineColorString());
              line.setFillType("below");
            }
            else {
              line.setLineWidth(5.f);
            }
          }
        }
      }
    }
    axis.computeScaling(0., 1.0 );
    _plotPanel.paintGfx();
    _plotPanel.revalidate();
  }
  finally {
    setCursor(Cursor.getDefaultCursor());
  }
  }

  /**
   * Returns, for each element key in the schedule's outage map, that element's per-outage series
   * followed by its combined series. In the combined series each step holds the lowest factor any
   * active outage gives for that step, and steps no outage touches stay at 1.0.
   */
  protected List buildCapacityFactorArray(RunTimeWindow rtw) {
    Map capacityOutageMap = _schedule.getCapacityOutages();
    List tscBuildList = new ArrayList();
    int numCapOuts = capacityOutageMap.size();
    Set capOutElementIndexSet = capacityOutageMap.keySet();
    Iterator it = capOutElementIndexSet.iterator();

    int numSteps = rtw.getNumSteps();
    List allTsList = new ArrayList();
    DSSPathname pathname = new DSSPathname();
    
    RmiWorkspace ws;
    // If the remote workspace call fails, the offset stays 0 and the series are built with no zone
    // offset.
    long gmToffset = 0;
    try {
      ws = (RmiWorkspace)_system.getWorkspace().getRemote();
      gmToffset = ws.getTimeZone().getRawOffset();
    }
    catch (RemoteException e) {
      System.out.println("buildCapacityFactorArray: failed to get TZ offset " + e);
    }
        
    while (it.hasNext()) {
      intContainer elionworkIndexCont = (intContainer)it.next();

      // Keys are intContainer element indexes; a key with no matching element is reported and
      // skipped, so it adds no series.
      Element el = _system.getElement(elionworkIndexCont.value);
      if (el == null) {
        System.out.println("buildCapacityFactorArray: failed to find element for Index="+elionworkIndexCont.value);
        continue;
      }

      // A fresh values array is made for each element; the times array is reused below by that
      // element's outage series.
      double tscValues[] = new double[numSteps];
      int tscTimes[] = new int[numSteps];

      TSRecordProxy tsRecProxy = el.getTSRecordProxy(127);
      pathname.setPathname(constructTSRecordProxyDssPath(tsRecProxy, "CAPACITY-FACTOR", rtw));
      TimeSeriesContainer tsc = new TimeSeriesContainer();
      tsc.fullName = pathname.pathname();
      tsc.watershed = pathname.aPart();
      tsc.location = pathname.bPart();
      tsc.parameter = pathname.cPart();
      tsc.version = pathname.fPart();
      tsc.type = "PER-AVER";
      tsc.timeZoneRawOffset = (int)gmToffset;
      tsc.numberValues = numSteps;
      tsc.units = "Factor";
      tsc.startTime = rtw.getStartTime().value();
      tsc.endTime   = rtw.getEndTime().value();
      tsc.interval  = rtw.getTimeStepMinutes();
      // Times step forward from the window start by the step length; for example, with a start of
      // 1000 and a 60-minute step, the times are 1000, 1060, 1120 and so on.
      tscTimes[0] = tsc.startTime;
      for (int i=1; i<tscTimes.length; ++i) {
        tscTimes[i] = tscTimes[i-1] + tsc.interval;
      }
      tsc.times = tscTimes;
      tsc.fullName = pathname.pathname();
      // Every step starts at a factor of 1.0, meaning full capacity, until an outage lowers it.
      Arrays.fill(tscValues, 1.0);
      
      List capOutList = (List)capacityOutageMap.get(elionworkIndexCont);
      
      int numInd = capOutList.size();
      HecTime st  = new HecTime();
      HecTime et = new HecTime();
      
      // build time series and tabulation for each outage
      for(int i=0; i<numInd; ++i) {
        CapacityOutage capOut = (CapacityOutage)capOutList.get(i);
        RepeatInterval ri = capOut.getRepeatInterval();
        // Each outage gets its own series on the same path parts, told apart only by its version
        // string.
        TimeSeriesContainer tscThisOutage = new TimeSeriesContainer();
        tscThisOutage.watershed = pathname.aPart();
        tscThisOutage.location = pathname.bPart();
        tscThisOutage.parameter = pathname.cPart();
        // Outages are numbered from 1 in list order, and the repeat interval text is appended in
        // parentheses when the outage has one.
        tscThisOutage.version = "Outage " + (i+1) + (ri!=null?"("+ri.toString()+")" : "");
        tscThisOutage.type = "PER-AVER";
        tscThisOutage.timeZoneRawOffset = (int)gmToffset;
        tscThisOutage.units = "Factor";
        tscThisOutage.startTime = rtw.getStartTime().value();
        tscThisOutage.endTime   = rtw.getEndTime().value();
        tscThisOutage.interval = rtw.getTimeStepMinutes();
        tscThisOutage.numberValues = numSteps;
        // All series for one element point to the same times array; each refill writes the same
        // values, since start and step do not change.
        tscTimes[0] = tscThisOutage.startTime;
        for (int n=1; n<tscTimes.length; ++n) {
          tscTimes[n] = tscTimes[n-1] + tscThisOutage.interval;
        }
        tscThisOutage.times =  tscTimes;
        tscThisOutage.values =  new double[numSteps];
        // Per-outage series start at 0.0 and take a value only at steps where the outage factor
        // differs from 1.0.
        Arrays.fill(tscThisOutage.values, 0.0);
        // Added before the element's combined series, so in the returned list each element's
        // outages come ahead of its combined curve.
        tscBuildList.add(tscThisOutage);
        
       // Test to See if Capacity Outage is Active or not 
        if(capOut.isActive()) {
          st.set(rtw.getStartTime());
          // Each step spans from st to st plus one step length; et becomes the next step's start,
          // so steps follow each other with no gap.
          for(int n=0; n<numSteps; ++n) {
            et.set(st);
            et.add(rtw.getTimeStepMinutes());
            double value = capOut.getFactorForStep(st, et);
            if(value != 1.0) {
              tscThisOutage.values[n] = value;
            }
            // Passes on every factor, including 1.0, and lets fillCapacityArray keep the lowest
            // one.
            fillCapacityArray(n, tscValues, value);
            st.set(et);
          }
        }
      }    
      tsc.values = tscValues;
      tscBuildList.add(tsc);
    }
    return tscBuildList;
  }

  /**
   * Keeps the lowest factor seen at a step; a cell still at 1.0 always takes the new value. For
   * example, 1.0 then 0.5 gives 0.5, and a later 0.7 leaves it at 0.5.
   */
  private void fillCapacityArray(int at, double[] capArray, double value) {
    if(capArray[at]==1.0 || capArray[at]>value) {
      capArray[at] = value;
    }
    return;
  }

  private void fillCapacityArray(HecTime t1, HecTime t2, RunTimeWindow rtw, double capArray[], double outages[], double value) {
    // Get Time Step for Start Time and End Time
     int st = rtw.getStepAtTime(t1);
     int et = rtw.getStepAtTime(t2);
     
     int numSteps = rtw.getNumSteps();
     
     if(st>numSteps) return;
     if(st<0&&et<0) return;
     
     HecTime tt1 = rtw.getTimeAtStep(st);
     HecTime tt2 = st!=et ? rtw.getTimeAtStep(et): new HecTime(tt1);
     if(st==et) tt2.add(rtw.getTimeIncrement()*60);
     
     if(!tt1.equalTo(t1) || !tt2.greaterThan(t2)) {
       long t1t = tt1.value();
       long t2t = tt2.value();
       long t11t = t1.value();
       long t21t = t2.value();
     }
     
     if(st<0) st=0;
     if(et>=numSteps) et=numSteps;
     
     if(st>et) return;
     
     double tphi = -value;
     tphi = -17.0 + tphi;
    
     for(int i=st; i<et; ++i) {
       if(capArray[i]==1.0 || capArray[i]<tphi) {
         capArray[i]=tphi;
         outages[i] = value;
      }
    }
    return;
  }

  /**
   * Loads a schedule, sets the date panels and step combo, and plots at once. A null or empty
   * schedule clears the plot but keeps the previous schedule field unchanged.
   */
  public void setCapacitySchedule(CapacitySchedule cs, RunTimeWindow rtw) {
    if(cs==null || cs.getCapacityOutages().size()==0) {
      _plotPanel.buildComponents(new ArrayList(0), false, false);
      return;
    }
    _schedule  = cs;
    HecTime startTime = new HecTime();
    HecTime endTime = new HecTime();
    Map capOutages = _schedule.getCapacityOutages();
    Iterator it = capOutages.values().iterator();
    List capList;
    if(it.hasNext()) {
      capList = (List)it.next();
    }
    else {
      return;
    }
    
    // The first outage of the first list seeds the range; the loop below widens it to the earliest
    // start and latest end across all lists.
    if(capList.size()>0) {
      CapacityOutage capOutage= (CapacityOutage)capList.get(0);
      startTime.set(capOutage.getStartTime());
      endTime.set(capOutage.getEndTime());
    }
    
    // The do-while visits the first list already taken and then every remaining list, breaking
    // once the iterator is exhausted.
    do {
      for(int i = 0; i<capList.size(); ++i) {
        CapacityOutage capOutage = (CapacityOutage)capList.get(i);
        if(capOutage.getStartTime().lessThan(startTime)) {
          startTime.set(capOutage.getStartTime());
        }
        if(capOutage.getEndTime().greaterThan(endTime)) {
          endTime.set(capOutage.getEndTime());
        }
      }
      if(!it.hasNext()) {
        break;
      }
      capList = (List)it.next();
    }
    while(true);
    
    // A run window overrides the outage range: the lookback time becomes the start and the
    // window's end becomes the end.
    if(rtw!=null) {
      startTime.set(rtw.getLookbackTime());
      endTime.set(rtw.getEndTime());
      int current = _timeStepCombo.getSelectedIndex();
      String timeStep = rtw.getTimeStepString(1);
      // Index 2 ("1 Hour") is used when no label matches the window's step string
      // case-insensitively.
      int newInd = 2;
      for(int i=0; i<timeStepLabels.length; ++i) {
        if(timeStepLabels[i].equalsIgnoreCase(timeStep)) {
          newInd = i;
          break;
        }
      }
      _timeStepCombo.setSelectedIndex(newInd);
      // If the combo reports no selection after the change, the previous selection is restored.
      int confirm = _timeStepCombo.getSelectedIndex();
      if(confirm<0) {
        _timeStepCombo.setSelectedIndex(current);
      }
    }
    // Both panels get the workspace zone, the same zone used for their data time zone during
    // construction.
    TimeZone tz = ClientApp.Workspace().getTimeZone();
    _endTimePanel.setDateTime(endTime, tz);
    _startTimePanel.setDateTime(startTime, tz);
    // Plots straight away using the values just placed in the panels.
    updatePlotAction();
  }
  /**
   * 
   * @param system the system whose elements the outages refer to
   */
  public void setSystem(RssSystem system) {
    _system = system;
  }
  
  /**
   * Get the time step from the time step combo box.
   * 
   * @return The time step for hourly, minute and second intervals.
   */
  public int getTimestep()
  {
    // Parses the number before the first space, defaulting to 1; for example, "3 Hours" gives 3
    // and "15 Minute" gives 15.
    String sval = (String) _timeStepCombo.getSelectedItem();
    int retval = 1;
    int i = sval==null? -1 : sval.indexOf(' ');
    if (i>=0) {
      retval = RMAIO.parseInt(sval.substring(0,i), 1);
    }
    return retval;
  }
  /**
   * Get the units time step from the time step combo box.
   * 
   * @return The time step for units of minutes, hours or a day.
   */
  public int getTimeStepType()
  {
    // Maps the word after the first space to a unit code; for example, "3 Hours" gives 2 and "1
    // Day" gives 3. An unrecognised word or no space leaves the default of 2.
    String sval = (String) _timeStepCombo.getSelectedItem();
    // 0 = seconds, 1 = minutes, 2 = hours, 3 = days
    int retval = 2;
    int i = sval==null? -1 : sval.indexOf(' ');
    if (i>=0) {
        String tyval = sval.substring(i).trim();
        if (tyval.equalsIgnoreCase("Hour")) {
            retval = 2;
        }        
        else if (tyval.equalsIgnoreCase("Hours")) {
          retval = 2;
        }
        else if (tyval.equalsIgnoreCase("Minute")) {
          retval = 1;
        }
        else if (tyval.equalsIgnoreCase("Minutes")) {
          retval = 1;
        }
        else if (tyval.equalsIgnoreCase("Day")) {
          retval = 3;
        }
        else if (tyval.equalsIgnoreCase("Second")) {
          retval = 0;
        }
    }
    return retval;
  }

  /**
   * Builds a six-part path with an empty first and sixth part, the element's name from the system
   * as the second part, a parameter as the third, and the window's start date and step strings as
   * the fourth and fifth.
   */
  public String constructTSRecordProxyDssPath(
      TSRecordProxy tsRecProxy, String note, RunTimeWindow rtw) {

    String[] str = new String[6];

    str[0] = "";
    // The proxy name is turned into a display name through the system.
    str[1] = _system.getNameForKeyString(tsRecProxy.getName());
    str[2] = tsRecProxy.getParamName();
    // A FLOW or Flow parameter always gets the note appended unless the note is "-REG". For other
    // parameters, stage and elevation get the note appended, storage is kept as is, and an empty
    // parameter becomes the note itself; any other parameter is left unchanged. For example, with
    // note "CAPACITY-FACTOR", "Flow" becomes "FlowCAPACITY-FACTOR".
    if( (!str[2].equals("FLOW") &&
        !str[2].equals("Flow")) ||
        note.equals("-REG")) {
      if((str[2].equals(ModelConst.STAGE_TYPE_NAME)) &&
          !note.equals("-REG"))
        str[2] = str[2] + note;
      else
        if ((str[2].equals( ModelConst.ELEV_TYPE_NAME))  &&
            !note.equals("-REG"))
              str[2] = str[2] + note;
        else
          if (str[2].equals(ModelConst.STORAGE_TYPE_NAME))
            str[2] = ModelConst.STORAGE_TYPE_NAME;
          else
            if (str[2].equals( ModelConst.ELEV_TYPE_NAME))
              str[2] = ModelConst.ELEV_TYPE_NAME;
            else
              if (str[2].length() == 0) {
                str[2] = note;
              }
    }
    else
      str[2] = str[2] + note;

    // The start date and step strings come from the run window, so the path changes with the
    // window the user chose.
    str[3] = rtw.getStartDateString();
    str[4] = rtw.getTimeStepString(0);
    str[5] = "";

    String dataPath = DSSPathString.getPathname(str);

    return dataPath;

  }

  /**
   * Creates the popup window for the dialog's plot panel; it keeps no reference to the dialog.
   */
  public static class OutagePopupPlotCreator implements PopupPlotCreator{
    public OutagePopupPlotCreator(CapacityTabulateDialog capTab) {
    }
    
    /**
     * If a G2dDialog is the parent, that dialog is returned.
     * Otherwise a new G2dDialog is created and returned. The new
     * G2dDialog uses the G2dPanel's plotObjects Vector and
     * linePropertiesObjects Vector.
     */
    public G2dDialog createPopupPlot(G2dPanel plotPanel) {
      // Check to see if we have a parent. If we do we can use it.
      Window parentWindow =  SwingUtilities.windowForComponent(plotPanel);
      // When the panel already lives inside a G2dDialog, that same dialog is returned instead of
      // opening another window.
      if(parentWindow instanceof G2dDialog) {
        return (G2dDialog)parentWindow;
      }

      // Get the plot objects and return null if there is not data
      Vector plotObjects = plotPanel.getPlotObjects();
      // With nothing to plot, the user is warned and null is returned, so the caller gets no
      // window.
      if(plotObjects==null || plotObjects.size()==0) {
        final String msg = "There is no data to plot";
        Container parent = parentWindow==null ? plotPanel : parentWindow;
        JOptionPane.showMessageDialog(parent,msg,"Warning!",JOptionPane.WARNING_MESSAGE);
        return null;
      }
      
      // Create the dialog, set the line properties, and set the return value
      Vector linePropertiesObjects = plotPanel.getLinePropertyObjects();
      // The new dialog is built from the panel's own plot object and line property vectors, which
      // are matched below by position.
      G2dDialog pp = new G2dDialog(null, "",false, plotObjects, linePropertiesObjects);
      Viewport viewports[] = pp.getPlotpanel().getViewports();
      Vector glyphVector  = viewports[0].getGlyphVector();
      for(int i=0; i<glyphVector.size(); i++){
        G2dGlyph currentGlyph = (G2dGlyph)glyphVector.get(i);
        for(int j=0; j<plotObjects.size(); j++){
          // A glyph's object is matched by identity to a plot object, and the line property at
          // that same index is applied to the glyph's line.
          if(plotObjects.get(j)==currentGlyph.getG2dObject()){
            G2dLineProperties property = (G2dLineProperties)linePropertiesObjects.get(j);
            G2dLine line = currentGlyph.getLine();
            line.setProperties(property);
          }
        }
      }
      // Centres the popup over the parent window, or places it by the usual null rule when there
      // is no parent.
      pp.setLocationRelativeTo(parentWindow);
      return pp;
    }

  }
  
}
