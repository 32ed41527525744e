/*
 * Draws one model variable's editable time series, with its supporting series, in a G2dPanel and
 * keeps the plot in step with the tab's table. fillForm and refreshData(true) first run
 * buildPlotData, which gathers plot lines, a verify data set and a PlotLayout into fields. They
 * then run buildPlotComponents, which rebuilds the panel from that layout and adds table-range
 * glyphs and edit tools. refreshData() compares the plotted series names with the variable's
 * supporting list and chooses between that full rebuild and reloadPlotData, which only pushes new
 * values into existing glyphs. Point selections and drawn interpolation lines from the plot are
 * handed back to the tab panel.
 */
package hec.rss.plugins.opsupport.client;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.dataui.tx.awt.InterpolationLineData;
import hec.dataui.tx.awt.InterpolationLineGlyph;
import hec.dataui.tx.awt.ScrollViewData;
import hec.dataui.tx.awt.ScrollViewGlyph;
import hec.dataui.tx.awt.VerifyTimeSeriesGlyph;
import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dGlyphDrawProp;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPolygonProperties;
import hec.gfx2d.ObjectSelectionEvent;
import hec.gfx2d.ObjectSelectionListener;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ToolbarButtonProp;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DSSPathname;
import hec.io.TimeSeriesContainer;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.RssRun;
import hec.rss.plugins.opsupport.model.OSVariableTSRef;
import hec.rss.plugins.opsupport.model.OSVerifyTSDataSet;
import hec.rss.plugins.opsupport.model.OpSupportModelVariable;
import hec.rss.plugins.opsupport.model.OpSupportTabConfig;
import hec.rss.plugins.opsupport.model.OsiDataType;
import hec.rss.plugins.opsupport.model.OsiDataTypeFactory;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import rma.services.ServiceLookup;
import rma.services.tz.TimeZoneDisplayService;
import rma.services.units.UnitsDisplayService;
import rma.swing.RmaGridBagConstraints;

public class OpSupportPlotPanel extends JPanel implements ObjectSelectionListener {

    OpSupportTabPanel _tabPanel;
    MyG2dPanel _plot1;
    /**
     * Created on the first build that finds an editable series and reused afterwards; while it is
     * null, buildPlotComponents adds no scroll-view glyphs.
     */
    private ScrollViewData _scrollViewData = null;
    private List<G2dObject> _plotVec;
    private List<G2dObject> _plotVecWithComparison;
    private List<Color> _colorVec;
    /**
     * Null makes buildPlotComponents fall back to the panel's default components, as happens
     * before the first fillForm or when no model variable exists.
     */
    private PlotLayout _plotLayout;
    private List<OpSupportPlotLine> _plotLines;
    /**
     * Index of the model variable being plotted; each lookup that returns null resets it to 0, so
     * it can drift from the index the caller asked for.
     */
    private int _editMVIndex = 0;
    /**
     * Set only when the editable container has times; it gates the edit toolbar buttons in
     * buildPlotComponents.
     */
    private boolean _hasEditableTimeSeries;
    private OpSupportTabConfig _tabConfig;
    /**
     * Built only for an editable series; while it is null, reloadPlotData does nothing and
     * refreshData(false) still does a full rebuild.
     */
    private OSVerifyTSDataSet _vts;
    private TimeSeriesContainer _tsc;
    /**
     * A single instance is kept so that buildPlotComponents can remove the same listener it added
     * on the previous build.
     */
    FocusListener _plotFocusListener = new PlotFocusListener(this);

    /**
     * The plot is built here with no layout, so it shows default components until fillForm
     * supplies data.
     */
    public OpSupportPlotPanel(OpSupportTabPanel t) {
        super();
        _tabPanel = t;
        buildComponents();
    }

    private void buildComponents() {
        GridBagLayout gridBagLayout2 = new GridBagLayout();
        this.setLayout(gridBagLayout2);
        Insets insets2 = new Insets(5, 5, 5, 5);
        
        // The plot must exist before buildPlotComponents runs, because that method returns at once
        // when the plot is null.
        _plot1 = new MyG2dPanel(this);
        buildPlotComponents();
        add(_plot1, new RmaGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                insets2, 0, 0));         
        
    }

    /**
     * A null config is stored and nothing else changes, so later refresh calls also return early
     * until a real config arrives.
     */
    public void fillForm(OpSupportTabConfig config, int varIndex){
        _tabConfig = config; 
        if (_tabConfig == null){
            return;
        }
        // Data must be built first, because buildPlotComponents reads the layout, scroll data and
        // editable flag that buildPlotData sets.
        buildPlotData(varIndex);            
        buildPlotComponents();
        
        // Time zone and display units are applied after the rebuild so that they reach the freshly
        // built components.
        TimeZoneDisplayService tzService = ServiceLookup.getTimeZoneDisplayService();
        UnitsDisplayService unitsService = ServiceLookup.getUnitsDisplayService();
        _plot1.setTimeZone(tzService.getTimeZone());
        _plot1.setDisplayUnitsSystem(unitsService.getDisplayUnitsSystem());
           
    }  
    
   /**
    * Rebuilds the panel from the current layout, then layers on the table-range glyphs and edit
    * tools; the panel is hidden while it is cleared and rebuilt.
    */
   private void buildPlotComponents(){
        if (_plot1 == null){
            return;
        }
        // Listeners are removed first and re-added at the end, so repeated rebuilds leave one
        // registration of each.
        _plot1.removeObjectSelectionListener(this);
        _plot1.removeFocusListener(_plotFocusListener);
        
        _plot1.setVisible(false);
        _plot1.clearPanel();
        if (_plotLayout == null) {
            _plot1.buildDefaultComponents();
        } else {
            _plot1.buildComponents(_plotLayout);
        }

        OsiDataTypeFactory osiFactory = OsiDataTypeFactory.getFactory();
        // Display options come from the OsiDataTypeFactory; a data type it does not return counts
        // as not drawn.
        G2dLineProperties visibleAreaProps = osiFactory.getLineProperties("ALL", "Visible Table Range");
        G2dLineProperties timeVisProps =  osiFactory.getLineProperties("ALL", "Time Associated with Selected Table Row");
        OsiDataType visibleFunction = osiFactory.getDataType("ALL", "Visible Table Range");
        boolean drawVisible = visibleFunction != null ? visibleFunction.isDrawn() : false;
        OsiDataType timeTypeFunction = osiFactory.getDataType("ALL", "Time Associated with Selected Table Row");
        boolean drawTimeType = timeTypeFunction != null ? timeTypeFunction.isDrawn() : false;
         Viewport[] viewports = _plot1.getViewports();
        // One glyph serves both the visible-range box and the selected-row time line, so it is
        // added when either is wanted, and the part that is not wanted has its drawing switched
        // off.
        if (drawVisible || drawTimeType) {
            if (!drawVisible) {
                visibleAreaProps._drawLine = false;
                visibleAreaProps._drawPoints = false;
                visibleAreaProps.setFillType(0);
            }
            if (!drawTimeType) {
                timeVisProps._drawLine = false;
                timeVisProps._drawPoints = false;
            }
             // The loop is skipped until an editable series has created the scroll data, and it
             // adds one glyph to each viewport.
             for (int i = 0; _scrollViewData != null && viewports != null && i < viewports.length; i++) {
                viewports[i].getGlyphVector();
                ScrollViewGlyph svg = new ScrollViewGlyph(viewports[i], _scrollViewData, viewports[i].getScale());
                G2dGlyphDrawProp p = svg.getProperties();
                // The polygon takes its colours and fill from the visible-range properties, while
                // the line list carries only the selected-row time properties.
                p.polygonProperties = new G2dPolygonProperties();
                p.lineProperties = new ArrayList();
                p.lineProperties.add(timeVisProps);
                // A fill type of 0 means no background, which is also what the not-drawn branch
                // above sets.
                p.polygonProperties.setDrawBackground(visibleAreaProps.getFillType() != 0);
                p.polygonProperties.setLineColor(visibleAreaProps.getLineColor());
                p.polygonProperties.setBackgroundColor(visibleAreaProps.getFillColor());
                p.polygonProperties.setBackgroundFill(visibleAreaProps.getFillPattern());
                svg.setProperties(p);
                // The glyph is placed at the start of the viewport's glyph list rather than
                // appended.
                viewports[i].insertG2dGlyph(svg, 0);
                viewports[i].setDoubleBuffered(false);
            }
        }
       
       // check for editable time series and revised/selected draw types      
        OsiDataType revisedFunction = osiFactory.getDataType("ALL", "Revised Time Series");
        boolean drawRevised = revisedFunction != null ? revisedFunction.isDrawn() : false;
        OsiDataType selectedFunction = osiFactory.getDataType("ALL", "Selected Data Point");
        boolean drawSelected = selectedFunction != null ? selectedFunction.isDrawn() : false;
        // Edit tools are offered only under the same condition on which buildPlotData added the
        // verify data set as a plot line, so the tools always have a series to act on.
        if (_hasEditableTimeSeries &&  (drawRevised || drawSelected)){
            ToolbarButtonProp edit = new ToolbarButtonProp();
            edit.up = "Images/edit.gif";
            edit.down = "Images/edit.gif"; 
            edit.over = "Images/edit.gif"; 
            edit.on = "Images/edit.gif";
            // Adapters are named by class name strings rather than passed as objects.
            edit.adapter = "hec.dataui.tx.awt.ValidationEditAdapter";
            edit.toolTipText = "Single Point Edit";
            _plot1.addTool(edit);
            ToolbarButtonProp edit1 = new ToolbarButtonProp();
            edit1.up = "Images/drawLine.gif";
            edit1.down = "Images/drawLine.gif";
            edit1.over = "Images/drawLine.gif";
            edit1.on = "Images/drawLine.gif";
            edit1.adapter = "hec.dataui.tx.awt.InterpolationLineAdapter";
            edit1.toolTipText = "Multi-point Edit";
            _plot1.addTool(edit1);
        }
        _plot1.addObjectSelectionListener(this);
        _plot1.addFocusListener(_plotFocusListener);
        _plot1.setVisible(true);  
        
   }     
   
   /**
    * Refreshes values in the glyphs already on the plot without rebuilding the layout; refreshData
    * uses it when the set of plotted series is unchanged.
    */
   public void reloadPlotData(){
        // A negative index is rejected here, while a valid index whose variable is missing falls
        // back to variable 0 below.
        if (_tabConfig == null || _editMVIndex < 0 || _vts == null) {
            return;
        }
        OpSupportModelVariable mv = _tabConfig.getModelVariable(_editMVIndex);
        if (mv == null) {
            // make sure we have something...
            _editMVIndex = 0;
            mv = _tabConfig.getModelVariable(_editMVIndex);
        }
        
        if (mv == null){
            return;
        }
        boolean drawstyleIsPeraver = false;
        TimeSeriesContainer tsc = mv.getEditableTSContainer();
        // The verify data set receives new values only when the container has values; otherwise it
        // keeps its old ones.
        if (tsc != null && tsc.values != null){
            _vts.setDataValues(tsc.values);
            if (OsiDataTypeFactory.PER_AVER.equals(tsc.type)) {
                drawstyleIsPeraver = false;
            } else {
                drawstyleIsPeraver = true;
            }
        }
        G2dLineProperties editable = OsiDataTypeFactory.getFactory().getLineProperties("ALL", "Editable Time Series", "", drawstyleIsPeraver, true);
        Vector v = new Vector();
        // A fresh set of plot lines is built only to supply current data, which is then copied
        // into existing glyphs by name.
        mv.getSupportingPlotTSRecords(v, editable);
        for (OpSupportPlotLine pl : (Vector<OpSupportPlotLine>)v) {
            Viewport[] viewports = _plot1.getViewports();
            for (Viewport vp : viewports) {
                Vector glyphs = vp.getGlyphVector();
                for (Iterator it = glyphs.iterator(); it.hasNext();) {
                    G2dGlyph g2dGlyph = (G2dGlyph) it.next();
                    G2dGlyph glyph = g2dGlyph;
                    G2dObject g2dObj = glyph.getG2dObject();
                    // A match needs an equal object name and a TimeSeriesDataSet glyph; its times
                    // and first curve's y values are replaced, and the break stops at the first
                    // match in each viewport.
                    if (pl.getG2dObject().getName().equals(g2dObj.getName()) && (g2dObj instanceof TimeSeriesDataSet)) {
                        ((TimeSeriesDataSet)g2dObj).times = ((TimeSeriesDataSet)pl.getG2dObject()).times;
                        ((TimeSeriesDataSet)g2dObj).ydata = pl.getG2dObject().getYValues(0);
                        glyph.update(null, "reset data");
                        break;
                    }
                }
            }
        }
   }
    
   /**
    * Gathers everything the plot will show into _plotLines and turns it into a new _plotLayout,
    * creating the verify data set and scroll data when the variable has an editable series.
    */
   private void buildPlotData(int varIndex) {
     if (_tabConfig == null || _tabPanel == null) {
            return;
        }
        // The requested index is stored before lookup, so a missing variable leaves the index at 0
        // through the fallback below.
        _editMVIndex = varIndex;
        OpSupportModelVariable mv = _tabConfig.getModelVariable(_editMVIndex);
        if (mv == null) {
            // make sure we have something...
            _editMVIndex = 0;
            mv = _tabConfig.getModelVariable(0);
        }
        // With no variable at all, the layout is cleared so that buildPlotComponents shows default
        // components.
        if (mv == null) {
            _plotLayout =  null;
            return;
        }

        OsiDataTypeFactory osiDataTypeFactory = OsiDataTypeFactory.getFactory();
        boolean drawstyleIsPeraver = false;
        RssRun run = _tabConfig.getOsConfig().getRssRun();
        RunTimeWindow rtw = run.getRunTimeWindow();
        // The verify data set spans the run from the lookback time to the end time.
        int startTimeGmt = rtw.getLookbackTime().value();
        int endTimeGmt = rtw.getEndTime().value();

        _plotLines = new ArrayList<OpSupportPlotLine>();
        // Lines and the editable flag are reset on every build, so stale lines from a previous
        // variable never carry over.
        _hasEditableTimeSeries = false;
        _tsc = mv.getEditableTSContainer();
        if (_tsc != null && _tsc.times != null) {
            _hasEditableTimeSeries = true;
            if (OsiDataTypeFactory.PER_AVER.equals(_tsc.type)) {
                drawstyleIsPeraver = false;
            } else {
                drawstyleIsPeraver = true;
            }
         }

        G2dLineProperties editable = osiDataTypeFactory.getLineProperties("ALL", "Editable Time Series", "", drawstyleIsPeraver, true);
        OsiDataType editableTypeFunction = osiDataTypeFactory.getDataType("ALL", "Editable Time Series");
        boolean drawEditable = editableTypeFunction != null ? editableTypeFunction.isDrawn() : false;
        // Null line properties are passed on to getSupportingPlotTSRecords when the editable
        // series is configured as not drawn.
        if (!drawEditable){
            editable = null;
        }
        mv.getSupportingPlotTSRecords(_plotLines, editable);
        if (_hasEditableTimeSeries){
            _vts = new OSVerifyTSDataSet(startTimeGmt, endTimeGmt, null, _tsc);
            try {
                Parameter p = new Parameter(_tsc.getParameterName());
                // If the parameter name cannot be parsed, the error is logged and the build
                // carries on without a y parameter id.
                _vts.setYParameterId(p.getParameterId());
            } catch (DataSetIllegalArgumentException ex) {
                Logger.getLogger(OpSupportPlotPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            _vts.setDirectEdit(true);
            G2dLineProperties revised = OsiDataTypeFactory.getFactory().getLineProperties("ALL", "Revised Time Series", "", drawstyleIsPeraver, true);
            G2dLineProperties selected = OsiDataTypeFactory.getFactory().getLineProperties("ALL", "Selected Data Point", "", drawstyleIsPeraver, true);
            _vts.setSelectedDrawProperties(selected);
            OsiDataType revisedFunction = osiDataTypeFactory.getDataType("ALL", "Revised Time Series");
            boolean drawRevised = revisedFunction != null ? revisedFunction.isDrawn() : false;
             OsiDataType selectedFunction = osiDataTypeFactory.getDataType("ALL", "Selected Data Point");
            boolean drawSelected = selectedFunction != null ? selectedFunction.isDrawn() : false;

            // The verify data set gets a line of its own only when revised or selected points are
            // drawn; the one that is not drawn keeps its properties but with line and points
            // turned off.
            if (drawRevised || drawSelected) {
                if (!drawRevised) {
                    revised._drawLine = false;
                    revised._drawPoints = false;
                }
                if (!drawSelected) {
                    selected._drawLine = false;
                    selected._drawPoints = false;
                }
                // Three properties in order, revised and then selected twice; curves past the end
                // of the list get defaults in the layout loop below.
                List l = new ArrayList();
                l.add(revised);
                l.add(selected);
                l.add(selected);
                _plotLines.add(new OpSupportPlotLine(mv.getViewport(), _vts, l));
            }

            // An interpolation line is always added for an editable series, in the same viewport
            // as the variable, whatever the draw flags say.
            InterpolationLineData ild = new InterpolationLineData(_vts);
            G2dLineProperties line = OsiDataTypeFactory.getFactory().getLineProperties("ALL", "Selected Data Point", "", drawstyleIsPeraver, true);
            _plotLines.add(new OpSupportPlotLine(mv.getViewport(), ild, line));

            if (_scrollViewData == null) {
                _scrollViewData = new ScrollViewData();
            }
            // The scroll view is tied to the tab's table and its scroll pane, so the plot can show
            // which rows are visible.
            _scrollViewData.setData(_tabPanel.getTablePanel().getTable(), _tabPanel.getTablePanel().getTable().getScrollPane(), 0, _vts);
        }
                      
       
       
 
        _plotLayout = new PlotLayout();
        _plotLayout.setTitle(mv.getName());
        // Stays -1 when there are no lines, which gives zero-length arrays and a layout with only
        // a title.
        int highestViewportNumber = -1;
        for (OpSupportPlotLine opspl : _plotLines) {
            int vpn = opspl.getViewport();
            if (highestViewportNumber < vpn) {
                highestViewportNumber = vpn;
            }
        }

        // Marks each viewport number that has a line; vpl is freshly allocated here, so the null
        // test is true for every line.
        int[] vpHasCurves = new int[highestViewportNumber + 1];
        ViewportLayout[] vpl = new ViewportLayout[highestViewportNumber + 1];           
        for (OpSupportPlotLine opspl : _plotLines) {
            int vpn = opspl.getViewport();
            if (vpl[vpn] == null) {
                vpHasCurves[vpn] = 1;
            }
        }

        // Layout viewports are added in ascending number with empty numbers skipped; for example,
        // lines in viewports 0 and 2 give flags {1,0,1}, and axes named Y1Axis0 and Y1Axis2 on the
        // first and second layout viewports.
        for (int j = 0; j < vpHasCurves.length; j++) {
            if (vpHasCurves[j] > 0) {
                vpl[j] = _plotLayout.addViewport();
                vpl[j].setAxisName("Y1", "Y1Axis" + j);
                vpl[j].setAxisName("Y2", "Y2Axis" + j);
            }
        }
        
        // Get DataTypeFactory - make sure to reset it first.
        DataTypeFactory.getFactory().reset();
        // The shared factory is reset before use so that defaults from an earlier build do not
        // carry over.
        DataTypeFactory dataTypeFactory = DataTypeFactory.getFactory(); 
        
        for (OpSupportPlotLine opspl : _plotLines) {
             G2dObject g2d = opspl.getG2dObject();
             String type = g2d.getYAxisName();
            ViewportLayout curVpl = vpl[opspl.getViewport()];
            curVpl.getAxisName("Y1");
            curVpl.getAxisName("Y2");

            int total = g2d.getCurveCount();
            List lineProperties = opspl.getLineProperties();
            List localLineProperties = new ArrayList();
            // Each curve uses its supplied property when one is present and non-null; otherwise it
            // gets a factory default.
            for (int i = 0; i < total; i++) {
                if (lineProperties != null && i < lineProperties.size() && lineProperties.get(i) != null) {
                    localLineProperties.add((G2dLineProperties) lineProperties.get(i));
                } else {
                    String param = null;
                    if (g2d instanceof TimeSeriesDataSet) {
                        param = dataTypeFactory.getParameter(((TimeSeriesDataSet)  g2d).getData().parameter);
                    }
                    G2dLineProperties single = dataTypeFactory.getLineProperties(g2d, param, true);
                    // 1 = period-average step style, 0 = instantaneous
                    if (rtw.isPerAvgTimeStep() && !type.toUpperCase().startsWith("ELEV") && !type.toUpperCase().startsWith("STOR")) {
                        single.setLineStepStyle(1);
                    } else {
                        single.setLineStepStyle(0);
                    }
                    localLineProperties.add(single);
                }
            }

            List y1List = curVpl.getY1Data("X1");
            List y2List = curVpl.getY2Data("X1");
            // A curve goes on Y1 when Y1 is empty or its first curve has the same parameter id,
            // otherwise on Y2 under the same rule; a third parameter id in one viewport is not
            // added at all.
            if (y1List == null || y1List.size() == 0 || ((G2dData) y1List.get(0)).getYParameterId() == g2d.getYParameterId()) {
                curVpl.addCurve("Y1", g2d, localLineProperties);
            } else if (y2List == null || y2List.size() == 0 || ((G2dData) y2List.get(0)).getYParameterId() == g2d.getYParameterId()) {
                curVpl.addCurve("Y2", g2d, localLineProperties);
            }
          }      
          OsiDataType startFunction = osiDataTypeFactory.getDataType("ALL", "Start of Forecast");
          boolean drawStart = startFunction != null ? startFunction.isDrawn() : false;
           // The start-of-forecast marker goes on every viewport that was built, at the run's
           // start time rather than its lookback time.
           if (drawStart) {
            int startTime = _tabConfig.getOsConfig().getRssRun().getRunTimeWindow().getStartTime().value();
            G2dMarkerProperties _markerProperties = OsiDataTypeFactory.getFactory().getMarkerProperties("ALL", "Start of Forecast");
            for (ViewportLayout vp : vpl) {
                if (vp != null) {
                    vp.addMarkerLine("X1", startTime, _markerProperties);
                }
            }
        }
       

    }

 /**
  * Chooses between a full rebuild and a value-only reload by checking whether the plotted series
  * still match the variable's supporting series.
  */
 public void refreshData() {
        // check to see if contents has changed        
        if (_tabConfig == null) {
            return;
        }
        OpSupportModelVariable mv = _tabConfig.getModelVariable(_editMVIndex);
        if (mv == null) {
            // make sure we have something...
            _editMVIndex = 0;
            mv = _tabConfig.getModelVariable(0);
        }
        // With no variable, the full rebuild clears the layout.
        if (mv == null) {
            refreshData(true);
            return;
        }
        // Only TimeSeriesDataSet objects are counted, keyed by their full DSS name.
        Vector plotObjs = _plot1.getPlotObjects();
        ArrayList<String> curPlobjs = new ArrayList<String>();
        for (Object obj : plotObjs) {
            if (obj instanceof TimeSeriesDataSet) {
                curPlobjs.add(((TimeSeriesDataSet) obj).getData().fullName);
            }
        }        
        List<OSVariableTSRef> supplementalPlotList = mv.getSupportingTSRefList();

        // look at list to see if matches other
        if (supplementalPlotList.size() != curPlobjs.size()){
            refreshData(true);
            return;
        }else{
            ArrayList<String> plotObjs2 = new ArrayList<String>();
            for (OSVariableTSRef ts2 : supplementalPlotList){
                TSRecord rec = ts2.getTSRecord();
                if (rec != null){
                    plotObjs2.add(rec.getTimeSeriesContainer().fullName);
                }else{
                    // A reference without a record is skipped, so its name is missing from the
                    // list and can force a rebuild below.
                    System.out.println("WARNING: Did not find TSRecord for Supplemental Plot Variable: " + ts2.toString());
                }
            }
            
            // Each plotted name must match some supporting name; the check runs one way only, so
            // with equal counts a duplicate can hide a supporting series that is not plotted.
            for (String curs : curPlobjs){
                boolean badName = true;
                for (String s2 : plotObjs2){
                    boolean match = DSSPathname.areSamePathnames(curs, s2, false);
                    if (match) {
                        badName = false;
                    }
                }
                if (badName){
                    refreshData(true);
                    return;
                }
            }
        }
        // Same series as before, so only the values need refreshing.
        refreshData(false);
    }

    
    /**
     * True forces a rebuild from buildPlotData onward; false reloads values into existing glyphs,
     * but a missing verify data set still forces a rebuild because reloadPlotData needs it.
     */
    public void refreshData(boolean buildAllData) {
        if (_tabConfig == null) {
            return;
        }
       
        if (_vts == null || buildAllData) {
           buildPlotData(_editMVIndex);                   
           buildPlotComponents();
        }else{     
            reloadPlotData();
            _plot1.paintGfx();
        } 
           UnitsDisplayService unitsService = ServiceLookup.getUnitsDisplayService();
        // Units are reapplied on both paths, then the plot is repainted, so the reload path paints
        // twice.
        unitsService.updateUnitSystem(_plot1);
        _plot1.paintGfx();
    }
    
    /**
     * Passes plot edits back to the tab panel: selected verify points become table row selections,
     * and a drawn interpolation line is applied to the current variable.
     */
    @Override
    public void objectSelectionChanged(ObjectSelectionEvent e) {
        if (e != null && e.getSource() instanceof VerifyTimeSeriesGlyph) {
            int[] selectRows = null;
            VerifyTimeSeriesGlyph g = (VerifyTimeSeriesGlyph) e.getSource();
            selectRows = g.getSelectedPoints();
            // An empty selection leaves the table selection unchanged.
            if (selectRows == null || selectRows.length <= 0) {
                return;
            }
           _tabPanel.setSelectedRows(selectRows);
        } else if (e != null && e.getSource() instanceof InterpolationLineGlyph) {
            InterpolationLineGlyph g = (InterpolationLineGlyph) e.getSource();
            double[][] lineValues = g.getInterpolationLine();
            if (lineValues != null) {
                // The first row of the line values goes as x values and the second as y values, so
                // the glyph must return at least two rows.
                _tabPanel.interpolateToLine(_editMVIndex, lineValues[0], lineValues[1]);
            }
        }
    }
        
}
