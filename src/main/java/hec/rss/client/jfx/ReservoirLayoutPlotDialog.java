/*
 * Shows a reservoir system as a JavaFX scene inside a Swing frame: a plot of the reservoirs on the
 * left, a schematic of the element graph on the right, and a time slider below that drives both. A
 * caller supplies the data through fillPanel with a system operation or setRssSystem with a system
 * and run time window, optionally after setSystemBalance. Each path builds the element graph,
 * picks the reservoir array, creates a hierarchical layout and hands it to setData, which shows
 * the frame and builds the scene later on the JavaFX thread. The fields hold state shared by the
 * scene builders and the combo and slider listeners: the selected system rule, plot type and
 * schematic type decide which graph, reservoirs, plot model and layout are current. Changing a
 * combo rebuilds the affected model or layout, and moving the slider redraws both canvases for the
 * chosen time step.
 */
package hec.rss.client.jfx;

import hec.heclib.util.HecTime;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.client.DiversionElementGraphNodeFilter;
import hec.rss.client.JunctionElementConfluenceGraphNodeFilter;
import hec.rss.client.JunctionElementControlGraphNodeFilter;
import hec.rss.client.JunctionElementGraphNodeFilter;
import hec.rss.client.ReachElementGraphFilter;
import hec.rss.client.ReservoirElementGraphNodeFilter;
import hec.rss.client.graph.filter.OrNodeFilter;
import hec.rss.client.graph.hierarchical.HierarchicalLayout;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.Element;
import hec.rss.model.ElementGraph;
import hec.rss.model.OpRule;
import hec.rss.model.ResSystemOpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.RssSystem;
import hec.rss.model.SystemHydropowerRule;
import hec.rss.model.SystemStorageDefinition;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

import javax.swing.JFrame;

import rma.swing.RmaImage;
import rma.swing.RmaJFrame;

public class ReservoirLayoutPlotDialog extends JFrame
{
    /**
     * Schematic option strings; getLayout compares its argument to these with equals, so any other
     * string falls through to reservoirs only.
     */
    public static final String SCHEMATIC_RESONLY = "Reservoirs Only";
    public static final String SCHEMATIC_KEYELEM = "Key Elements";
    public static final String SCHEMATIC_ALLELEM = "All Elements";
    /**
     * Selection meaning every reservoir in the system. buildElementGraph and buildResArray compare
     * against this constant by reference, which matches because _systemSelection starts as this
     * object and the system combo adds this same object to its list.
     */
    public static final String SYSTEM_ALLIMPLICIT = "All Reservoirs";
    /**
     * Plot type strings passed unchanged to RssSystemStoragePlotModel; the combo lists them in the
     * order storage, percent of zone, elevation.
     */
    public static final String PLOTTYPE_STOR = "Storage";
    public static final String PLOTTYPE_ELEV = "Elevation";
    public static final String PLOTTYPE_PERCENTZONE = "Percent of Zone";

    /**
     * Swing component that hosts the JavaFX scene; setData adds it to the frame and initFX fills
     * it on the JavaFX thread.
     */
    final JFXPanel _fxPanel = new JFXPanel();
    /**
     * Its value is a time-step index into _rtw, from 0 up to the window's step count; its listener
     * redraws both canvases.
     */
    final Slider _timeSlider = new Slider();
    final ReservoirCanvas _resCanvas = new ReservoirCanvas();
    final PlotCanvas _plotCanvas = new PlotCanvas();

    /**
     * Display name of the chosen system rule, which is also the key into _systemSourceMap.
     */
    String _systemSelection = SYSTEM_ALLIMPLICIT;
    String _plotType = PLOTTYPE_STOR;
    String _schematicType = SCHEMATIC_KEYELEM;

    RssSystem _system;
    private ReservoirSysOp _sysOp;
    ResSystemOpSet _systemBalance;
    RunTimeWindow _rtw;
    ElementGraph _elemGraph;
    /**
     * Reservoirs the plot model draws and the graph is restricted to; while null or empty,
     * buildElementGraph rebuilds it from the current selection.
     */
    ReservoirElement[] _resArray;

    private boolean _showResTree = true;
    private boolean _showTimeSlider = true;

    private Insets _labelInsets = new Insets(5, 5, 5, 5);

    /**
     * Maps each system rule name to its OpRule; it is refilled each time the system combo is
     * built.
     */
    private Map<String, Object> _systemSourceMap = new HashMap<String, Object>();

    /**
     * The default plot over the run, or the reservoirs alone over one year.
     */
    public enum ResPlotMode
    {
        /**
         * RES_ONLY_1YEAR drops the schematic pane, turns off plot curves, shortens the time label
         * to five characters and lowers the minimum frame width to 500; with no window given it
         * also falls back to the default year.
         */
        DEFAULT, RES_ONLY_1YEAR
    }

    ResPlotMode _plotMode;

    Label _timeLabel;

    /**
     * Current schematic layout. It is replaced whenever the system or schematic selection changes
     * and is handed to _resCanvas by initPlotCanvas and the listeners; it is null while no element
     * graph exists.
     */
    HierarchicalLayout mRoot = null;

    private final Label _systemComboLabel = new Label("Reservoir System Selection: ");
    private final Label _plotcomboLabel = new Label("Plot As: ");
    private Label _schematicComboLabel;

    private ComboBox<String> _schematicCombo;
    private ComboBox<String> _systemCombo;
    private ComboBox<String> _plotCombo;


    /**
     * Default mode keeps the schematic pane and the plot curves visible.
     */
    public ReservoirLayoutPlotDialog(Frame par, String title)
    {
        super(title);
        _plotMode = ResPlotMode.DEFAULT;
        initFrameSize(par);
    }

    public ReservoirLayoutPlotDialog(Frame par, String title, ResPlotMode mode)
    {
        super(title);
        _plotMode = mode;

        // Must be set before the scene is built, since buildSplitPane reads this flag.
        if(_plotMode == ResPlotMode.RES_ONLY_1YEAR)
            _showResTree = false;
        initFrameSize(par);
    }

    private void initFrameSize(Frame par)
    {
        initIcon();
        // The one-year mode has no schematic pane, so it allows a frame 500 rather than 650 pixels
        // wide.
        if(_plotMode == ResPlotMode.RES_ONLY_1YEAR)
            setMinimumSize(new Dimension(500, 500));
        else
            setMinimumSize(new Dimension(650, 500));
    }

    /**
     * Call before the scene is built. A non-null set makes every plot model use its system storage
     * definition and hides the system and schematic combos in buildTopBox.
     */
    public void setSystemBalance(ResSystemOpSet resSysBalanceSet)
    {
        _systemBalance = resSysBalanceSet;
    }

    private void initIcon()
    {
        // The image is loaded relative to this class; when it is found it also becomes RmaJFrame's
        // default icon, and when it is missing nothing changes.
        Image image = RmaImage.loadURLImage(this, "Images/rss.gif");
        if(image != null)
        {
            setIconImage(image);
            RmaJFrame.setDefaultIconImage(image);
        }
    }

    /**
     * Takes the reservoirs straight from the operation, so buildElementGraph keeps them unless the
     * list is empty. It then builds the graph and the layout for the current schematic type and
     * shows the frame.
     */
    public void fillPanel(ReservoirSysOp op)
    {
        _sysOp = op;
        _system = op.getSystem();
        List reservoirs = _sysOp.getReservoirList();
        _resArray = new ReservoirElement[reservoirs.size()];
        reservoirs.toArray(_resArray);

        buildElementGraph();
        HierarchicalLayout root = getLayout(_schematicType);
        setData(root);
    }

    /**
     * A null window in default mode leaves any earlier _rtw in place; createScene and
     * initTimeSlider still load the default year if it stays null.
     */
    public void setRunTimeWindow(RunTimeWindow rtw)
    {
        if(rtw != null)
            _rtw = rtw;
        else if(_plotMode == ResPlotMode.RES_ONLY_1YEAR)
            loadDefaultTimeWindow();

    }

    private void loadDefaultTimeWindow()
    {
        // One year of daily steps, starting Jan 2 of the current year
        Calendar cal =  GregorianCalendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        cal.set(year, 0,2, 0, 0, 0);
        HecTime startTime = new HecTime(cal);
        // Moving to the same date of the next year and back one day makes the window end on Jan 1
        // of the next year.
        cal.set(Calendar.YEAR, year+1);
        cal.add(Calendar.DAY_OF_YEAR, -1);
        HecTime endTime = new HecTime(cal);
        _rtw = new RunTimeWindow(startTime, endTime, null);
        // The lookback time equals the start, leaving no span before the window.
        _rtw.setLookbackTime(startTime);
        _rtw.setTimeStep(1, 3);
        // Steps are computed only after the time step is set, because initTimeSlider reads
        // getNumSteps from the result.
        _rtw.computeSteps();

    }

    /**
     * Unlike fillPanel, this leaves _resArray as it was, so on first use buildElementGraph fills
     * it from the current system selection.
     */
    public void setRssSystem(RssSystem system, RunTimeWindow rtw)
    {
        this._system = system;
        setRunTimeWindow(rtw);
        buildElementGraph();
        HierarchicalLayout root = getLayout(_schematicType);
        setData(root);
    }

    /**
     * Rebuilds the graph from _system on each call, so an earlier restriction is dropped.
     * Reservoirs are gathered only when _resArray is null or empty, which is why the system
     * listener clears it first.
     */
    void buildElementGraph()
    {
        if(_system == null)
        {
            _elemGraph = null;
            return;
        }

        _elemGraph = _system.buildElementGraph(0, true, false);

        if (_resArray == null || _resArray.length == 0)
            buildResArray();

        // Any rule name restricts the graph to that rule's reservoirs; the all-reservoirs choice
        // keeps the whole graph.
        if (_systemSelection != SYSTEM_ALLIMPLICIT)
            _elemGraph.restrictToElements(_resArray);

    }

    /**
     * Fills _resArray for the current selection: every reservoir element for the all-reservoirs
     * choice, otherwise the reservoirs of the mapped rule when it is a downstream or system
     * hydropower rule. Any other rule type, an unknown name or an empty list leaves it null.
     */
    private void buildResArray()
    {
        Object obj;
        List reservoirs = null;

        if (_systemSelection == SYSTEM_ALLIMPLICIT)
        {
            Vector<ReservoirElement> resVector = _system.getElementVectorByClass(ReservoirElement.class);
            if (resVector == null || resVector.size() <= 0)
            {
                _resArray = null;
                return;
            }

            _resArray = new ReservoirElement[resVector.size()];
            for (int ndx = 0; ndx < resVector.size(); ndx++)
            {
                ReservoirElement res = resVector.get(ndx);
                // A null entry leaves its slot null, so the array keeps the vector's length and
                // order.
                if (res != null)
                    _resArray[ndx] = resVector.get(ndx);
            }
            return;
        }

        // Names come from initSystemComboBox; when two rules share a name, this returns the one
        // put last.
        obj = _systemSourceMap.get(_systemSelection);

        if (obj instanceof DownstreamOpRule)
        {
            DownstreamOpRule downRule = (DownstreamOpRule) obj;
            // Each element is cast to ReservoirElement, so the rule's list must hold only
            // reservoirs or the cast throws.
            reservoirs = downRule.getReservoirs(null);
            if (reservoirs == null || reservoirs.size() <= 0)
            {
                _resArray = null;
                return;
            }

            _resArray = new ReservoirElement[reservoirs.size()];
            for (int ndx = 0; ndx < reservoirs.size(); ndx++)
                _resArray[ndx] = (ReservoirElement) reservoirs.get(ndx);
            return;
        }

        if (obj instanceof SystemHydropowerRule)
        {
            SystemHydropowerRule hydroRule = (SystemHydropowerRule) obj;
            reservoirs = hydroRule.getReservoirs(null);
            if (reservoirs == null || reservoirs.size() <= 0)
            {
                _resArray = null;
                return;
            }

            _resArray = new ReservoirElement[reservoirs.size()];
            for (int ndx = 0; ndx < reservoirs.size(); ndx++)
                _resArray[ndx] = (ReservoirElement) reservoirs.get(ndx);
            return;

        }

        _resArray = null;
    }

    /**
     * Records the type even when no graph exists, so later rebuilds use it. Without a graph it
     * returns null, and the canvases then receive null as their layout.
     */
    public HierarchicalLayout<Element> getLayout(String type)
    {
        _schematicType = type;
        if(_elemGraph == null)
        {
            return null;
        }
        HierarchicalLayout<Element> hierarchicalLayout =
                new HierarchicalLayout<Element>(_elemGraph, false, true, 0, 0);

        //Set Up Filters
        if (SCHEMATIC_ALLELEM.equals(type))
        {
            // All elements shows reservoirs, reaches, every junction and diversions.
            hierarchicalLayout.setNodeFilter(new OrNodeFilter(new ReservoirElementGraphNodeFilter(),
                                                              new ReachElementGraphFilter(),
                                                              new JunctionElementGraphNodeFilter(),
                                                              new DiversionElementGraphNodeFilter()));
        }
        else if (SCHEMATIC_KEYELEM.equals(type))
        {
            // Key elements drops reaches and keeps only confluence and control junctions, along
            // with reservoirs and diversions.
            hierarchicalLayout.setNodeFilter(new OrNodeFilter(new ReservoirElementGraphNodeFilter(),
                                                              new JunctionElementConfluenceGraphNodeFilter(),
                                                              new JunctionElementControlGraphNodeFilter(),
                                                              new DiversionElementGraphNodeFilter()));
        }
        else
        {
            // Any other string, including reservoirs only, shows reservoirs alone.
            hierarchicalLayout.setNodeFilter(new OrNodeFilter(new ReservoirElementGraphNodeFilter()));
        }
        return hierarchicalLayout;
    }

    /**
     * Stores the layout, sets up and shows the Swing frame on the caller's thread, and defers
     * scene building to the JavaFX thread. The scene reads whatever fields are set when the
     * runnable runs, and each call adds _fxPanel again and queues a fresh scene.
     */
    public void setData(HierarchicalLayout root)
    {
        this.mRoot = root;
        this.add(_fxPanel);

        setSize(1000, 500);
        setLocationByPlatform(true);
        setVisible(true);
        setAlwaysOnTop(true);

        Platform.runLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    initFX(_fxPanel);
                                }
                            });

    }

    /**
     * Runs on the JavaFX thread through setData's Platform.runLater; the new scene replaces any
     * earlier one in the panel.
     */
    final void initFX(JFXPanel fxPanel)
    {
        // This method is invoked on the JavaFX thread
        Scene scene = createScene();
        fxPanel.setScene(scene);
    }

    /**
     * Order matters here. The combos must exist before buildTopBox adds them, the time window must
     * exist before the plot model and slider read it, and initTimeSlider must create _timeLabel
     * before the time box adds it.
     */
    private Scene createScene()
    {
        // initSystemComboBox reads the rules of _system, so _system must be set before the scene
        // is built.
        initOptionControls();

        if(_rtw == null)
            loadDefaultTimeWindow();

        initPlotCanvas();


        VBox vbox = new VBox();
        vbox.setPadding(new Insets(10, 10, 10, 10));
        Scene scene = new Scene(vbox, Color.ALICEBLUE);

        HBox topBox = buildTopBox();
        Accordion optionAccordian = new Accordion();
        TitledPane optionPane = new TitledPane("System Plot Options", topBox);
        // The options start collapsed; the user expands the pane to reach the combos.
        optionPane.setExpanded(false);
        optionAccordian.getPanes().add(optionPane);
        vbox.getChildren().add(optionAccordian);

        initTimeSlider();
        SplitPane splitTopPane = buildSplitPane();

        vbox.getChildren().add(splitTopPane);
        // Only the split pane grows vertically, so extra height goes to the plot and schematic,
        // not to the options or the slider.
        vbox.setVgrow(splitTopPane, Priority.ALWAYS);
        HBox.setHgrow(splitTopPane, Priority.ALWAYS);

        if(_showTimeSlider)
        {
            HBox timeBox = new HBox();
            timeBox.setPadding(new Insets(5, 0, 0,75));
            HBox.setHgrow(_timeSlider, Priority.ALWAYS);
            timeBox.getChildren().add(_timeSlider);
            // Keeps room for the date text while the slider takes the rest of the row.
            _timeLabel.setMinSize(75, 25);
            timeBox.getChildren().add(_timeLabel);
            vbox.getChildren().add(timeBox);

        }

        vbox.layout();

        return (scene);
    }

    /**
     * Curves are hidden in the one-year mode and shown otherwise. The model takes the current
     * system, graph, window, plot type and reservoirs, plus the balance's storage definition when
     * a balance is set. The current layout also goes to the schematic canvas.
     */
    private void initPlotCanvas()
    {
        if(_plotMode == ResPlotMode.RES_ONLY_1YEAR)
        {
            _plotCanvas.setShowCurves(false);
        }
        else
        {
            _plotCanvas.setShowCurves(true);
        }
        if(_systemBalance != null)
        {
            SystemStorageDefinition def = _systemBalance.getSystemStorageDefinition();
            RssSystemStoragePlotModel model = new RssSystemStoragePlotModel(_system,
                                                                            _elemGraph,
                                                                            _rtw,
                                                                            _plotType,
                                                                            _resArray,
                                                                            def,
                                                                            false);
            _plotCanvas.setModel(model);
        }
        else
        {
            RssSystemStoragePlotModel model = new RssSystemStoragePlotModel(_system,
                                                                            _elemGraph,
                                                                            _rtw,
                                                                            _plotType,
                                                                            _resArray);
            _plotCanvas.setModel(model);
        }


        _resCanvas.setLayout(mRoot);
    }

    /**
     * The plot goes on the left in a scroll pane that fits its viewport. The schematic goes on the
     * right only when _showResTree is set, with the split at the middle; otherwise the split pane
     * holds the plot alone.
     */
    private SplitPane buildSplitPane()
    {
        SplitPane splitTopPane = new SplitPane();
        StackPane paneLeft =  new StackPane();
        StackPane paneRight = new StackPane();

        ScrollPane plotScroll = new ScrollPane();
        plotScroll.setFitToWidth(true);
        plotScroll.setFitToHeight(true);

        plotScroll.setContent(_plotCanvas);
        paneLeft.getChildren().add(plotScroll);
        if(_showResTree)
        {
            paneRight.getChildren().add(_resCanvas);
            splitTopPane.getItems().addAll(paneLeft, paneRight);
            splitTopPane.setDividerPositions(0.5);
        }
        if(!_showResTree)
        {
            splitTopPane.getItems().add(paneLeft);
        }

        // Both canvases are laid out once so they draw before any listener fires; the schematic is
        // laid out even when it is not in the pane.
        _plotCanvas.layoutChildren();
        _resCanvas.layoutChildren();

        return splitTopPane;
    }

    /**
     * With a system balance set, only the plot-type label and combo appear.
     */
    private HBox buildTopBox()
    {
        HBox topHbox = new HBox();
        topHbox.setPadding(new Insets(10, 10, 10, 10));

        if(_systemBalance == null)
        {
            topHbox.getChildren().add(_systemComboLabel);
            topHbox.getChildren().add(_systemCombo);
        }

        topHbox.getChildren().add(_plotcomboLabel);
        topHbox.getChildren().add(_plotCombo);

        if(_systemBalance == null)
        {
            topHbox.getChildren().add(_schematicComboLabel);
            topHbox.getChildren().add(_schematicCombo);
        }

        return topHbox;

    }

    private void initOptionControls()
    {
        initSystemComboBox();
        initPlotComboBox();
        initSchematicComboBox();

    }

    /**
     * Changing the schematic only rebuilds the layout from the existing graph and redraws the
     * schematic; the plot stays as it is.
     */
    private void initSchematicComboBox()
    {
        _schematicComboLabel = new Label("Schematic Drawing Option: ");
        ObservableList<String> schematicOptions =
                FXCollections.observableArrayList(
                        SCHEMATIC_RESONLY,
                        SCHEMATIC_KEYELEM,
                        SCHEMATIC_ALLELEM
                );
        _schematicCombo = new ComboBox<String>(schematicOptions);
        _schematicCombo.setValue(_schematicType);

        _schematicCombo.valueProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue)
            {
                onSchematicChanged(ov, oldValue, newValue);
            }

            public void onSchematicChanged(ObservableValue ov, String oldValue, String newValue)
            {
                _schematicType = newValue;

                mRoot = getLayout(_schematicType);
                _resCanvas.setLayout(mRoot);
                _resCanvas.layoutChildren();
            }
        });


        _schematicComboLabel.setAlignment(Pos.CENTER);
        _schematicComboLabel.setPadding(_labelInsets);
    }

    /**
     * Changing the plot type rebuilds the plot model with the same graph and reservoirs, using the
     * balance's storage definition when a balance is set, then redraws the plot.
     */
    private void initPlotComboBox()
    {
        ObservableList<String> plotOptions =
                FXCollections.observableArrayList(
                        PLOTTYPE_STOR,
                        PLOTTYPE_PERCENTZONE,
                        PLOTTYPE_ELEV
                );
        _plotCombo = new ComboBox<String>(plotOptions);
        _plotCombo.setValue(_plotType);

        _plotCombo.valueProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue)
            {
                onPlotTypeChanged(ov, oldValue, newValue);
            }

            public void onPlotTypeChanged(ObservableValue ov, String oldValue, String newValue)
            {
                _plotType = newValue;
                if(_systemBalance != null)
                {
                    SystemStorageDefinition def = _systemBalance.getSystemStorageDefinition();
                    _plotCanvas.setModel(new RssSystemStoragePlotModel(_system,
                                                                    _elemGraph,
                                                                    _rtw,
                                                                    _plotType,
                                                                    _resArray,
                                                                    def,
                                                                    false));
                }
                else
                {
                    _plotCanvas.setModel(new RssSystemStoragePlotModel(_system,
                                                                    _elemGraph,
                                                                    _rtw,
                                                                    _plotType,
                                                                    _resArray));
                }

                _plotCanvas.layoutChildren();
            }
        });


        _plotcomboLabel.setAlignment(Pos.CENTER);
        _plotcomboLabel.setPadding(_labelInsets);

    }

    /**
     * Lists every system rule by name, followed by the all-reservoirs choice, and records each
     * name's rule for buildResArray. The listener rebuilds everything that depends on the
     * selection: reservoirs, graph, plot model and schematic layout.
     */
    private void initSystemComboBox()
    {
        String systemTypeStr;

        List opRuleList = _system.getSystemRules();
        ObservableList<String> systemOptions = FXCollections.observableArrayList();
        // Cleared first so that names from an earlier build do not linger. With duplicate names
        // the list shows both entries, but the map keeps only the last rule.
        _systemSourceMap.clear();
        for (Object ruleObj : opRuleList)
        {
            OpRule rule = (OpRule) ruleObj;

            systemTypeStr = rule.getName();
            _systemSourceMap.put(systemTypeStr, rule);
            systemOptions.add(systemTypeStr);
        }

        systemOptions.add(SYSTEM_ALLIMPLICIT);

        _systemCombo = new ComboBox<String>(systemOptions);
        _systemCombo.setValue(_systemSelection);

        _systemCombo.valueProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue)
            {
                onSystemSelectionChanged(ov, oldValue, newValue);
            }

            public void onSystemSelectionChanged(ObservableValue ov, String oldValue, String newValue)
            {
                _systemSelection = newValue;
                // Clearing the array makes buildElementGraph gather reservoirs for the new
                // selection; without it the previous array would be kept.
                _resArray = null;
                //Update the element graph, plot and schematic.
                buildElementGraph();
                if(_systemBalance != null)
                {
                    SystemStorageDefinition def = _systemBalance.getSystemStorageDefinition();
                    _plotCanvas.setModel(new RssSystemStoragePlotModel(_system,
                                                                    _elemGraph,
                                                                    _rtw,
                                                                    _plotType,
                                                                    _resArray,
                                                                    def,
                                                                    false));
                }
                else
                {
                    _plotCanvas.setModel(new RssSystemStoragePlotModel(_system,
                                                                    _elemGraph,
                                                                    _rtw,
                                                                    _plotType,
                                                                    _resArray));
                }
                _plotCanvas.layoutChildren();

                mRoot = getLayout(_schematicType);
                _resCanvas.setLayout(mRoot);
                _resCanvas.layoutChildren();
            }
        });

        _systemComboLabel.setAlignment(Pos.CENTER);
        _systemComboLabel.setPadding(_labelInsets);


    }

    /**
     * The slider spans steps 0 to getNumSteps and starts at the count of lookback steps. If no
     * window was set, the default year is loaded first.
     */
    private void initTimeSlider()
    {
        if(_rtw == null)
            loadDefaultTimeWindow();
        int numTimes = _rtw.getNumSteps();
        int startTime = _rtw.getNumLookbackSteps();
        _timeSlider.setMin(0);
        _timeSlider.setMax(numTimes);
        _timeSlider.setValue(startTime);
        _timeSlider.setShowTickLabels(true);
        _timeSlider.setShowTickMarks(true);


        // Integer division by 30. With 366 steps this gives major ticks every 12 steps and a block
        // increment of 36. With fewer than 30 steps the tick unit is 1.
        _timeSlider.setMajorTickUnit(Math.max(1, numTimes/30));
        _timeSlider.setMinorTickCount(10);
        // A tenth of the steps by integer division; below 10 steps this is 0.
        _timeSlider.setBlockIncrement(numTimes/10);
        // Widths follow the frame's width at build time: with the 1000 pixels that setData sets,
        // that is 125 minimum and 500 preferred.
        _timeSlider.setMinWidth(getWidth()/8);
        _timeSlider.setPrefWidth(getWidth()/2);


        // The label briefly holds the slider value, then shows the date of step 0.
        _timeLabel = new Label(Double.toString(_timeSlider.getValue()));
        RunTimeStep rts = new RunTimeStep(_rtw);
        String dateTimeStr = rts.dateTimeString(0);
        _timeLabel.setText(dateTimeStr);


        _timeSlider.valueProperty().addListener(new ChangeListener<Number>()
        {
            @Override public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val)
            {
                onTimeStepChanged(ov, old_val, new_val);
            }

            // The step is truncated to an int for the label and the zone, while the plot time and
            // schematic colours take it as a long. In the one-year mode the label keeps only the
            // first five characters of the date string; without a window it shows the raw value to
            // two decimals.
            public void onTimeStepChanged(ObservableValue<? extends Number> ov, Number old_val, Number new_val)
            {
                if(_rtw != null)
                {
                    int timeStep = new_val.intValue();
                    RunTimeStep rts = new RunTimeStep(_rtw);
                    String dateTimeStr = rts.dateTimeString(timeStep);
                    if(_plotMode == ResPlotMode.RES_ONLY_1YEAR)
                        _timeLabel.setText(dateTimeStr.substring(0,5));
                    else
                        _timeLabel.setText(dateTimeStr);
                }
                else
                    _timeLabel.setText(String.format("%.2f", new_val));
                // The zone, time and schematic colours all update from the same step, then each
                // canvas is laid out again to repaint.
                _plotCanvas.refreshZone(new_val.intValue());
                _plotCanvas.setTime((long)new_val.doubleValue());
                _plotCanvas.layoutChildren(); //repaint
                _resCanvas.initColors((long)new_val.doubleValue());
                _resCanvas.layoutChildren();
            }
        });

        // Tick labels show the first five characters of each tick step's date string, built from
        // _rtw as it stands when the label is drawn.
        StringConverter<Double> converter = new StringConverter<Double>()
        {
            @Override
            public String toString(Double time)
            {
                return toDateLabel(time);
            }
            @Override
            public Double fromString(String string)
            {
                return parseValue(string);
            }

            String toDateLabel(Double value)
            {
                int timeVal = value.intValue();
                RunTimeStep rts = new RunTimeStep(_rtw);
                return rts.dateTimeString(timeVal).substring(0, 5);
            }

            Double parseValue(String s)
            {
                return null;
            }
        };
        _timeSlider.setLabelFormatter(converter);

    }

}
