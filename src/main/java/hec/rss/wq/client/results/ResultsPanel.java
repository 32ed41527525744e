/*
 * Shows water-quality results for one location and constituent from an HDF5 output file. The upper
 * side of a split pane holds an HTML legend, observed-data controls and a profile plot; the lower
 * side holds a time series plot above a time-by-elevation contour plot and its color bar. setData
 * reads dates, water surface elevations, day offsets, cell elevations and constituent values into
 * package fields, builds the contour plot and its levels, and gathers observed DSS profiles. The
 * Listener reads those fields on each pointer move, and the profile combo box and Show Profiles
 * check box feed back into it.
 */
package hec.rss.wq.client.results;

import com.ixnebex.paint.isoclineg2dplot.IsoclineContoursG2dObject;
import com.ixnebex.paint.isoclineg2dplot.IsoclineG2dObject;
import com.ixnebex.paint.isoclineg2dplot.PointerMouseAdapter;
import com.ixnebex.paint.isoclinepaint.DoubleArrayFunction;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.model.TSDataSet;
import hec.data.Parameter;
import hec.data.Units;
import hec.geometry.LocalPt;
import hec.geometry.WorldPt;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dGlyphFactory;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.TitleDrawProp;
import hec.gfx2d.ToolbarButtonProp;
import hec.gfx2d.ViewportLayout;
import hec.gfx2d.ViewportToolbar;
import hec.gfx2d.ViewportToolbarProp;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.Element;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.wq.dataSources.pairedData.SelectionTypeUtils;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsVariable;
import hec.wqengineimpl.observed.WQObsStation;
import hec.wqengineimpl.observed.WQObsStationNetworkElement;
import hec.wqengineimpl.observed.WQObsStationSet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import mil.army.usace.hec.metadata.UnitUtil;
import mil.army.usace.hec.metadata.UnitsConversionException;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;
import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.hdf5lib.exceptions.HDF5LibraryException;
import ncsa.hdf.hdf5lib.structs.H5A_info_t;

import rma.services.ServiceLookup;
import rma.services.units.UnitsComponent;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJPanel;
import rma.swing.RmaNavigationPanel;
import rma.swing.list.RmaListModel;
import rma.util.RMAIO;

public class ResultsPanel extends JPanel implements UnitsComponent
{
    /**
     * DEPTH matches the x parameter of depth-based observed profiles; the other constants name
     * HDF5 groups, datasets and attributes in the results file.
     */
    final static public String DEPTH = "DEPTH";
    final static public String GEOMETRY_SUBDOMAINS = "/Geometry/Subdomains/";
    final static public String CELL_CENTER_COORDINATE = "Cell Center Coordinate";
    final static public String RESULTS_SUBDOMAINS = "/Results/Subdomains/";
    public static final String WATER_SURFACE_ELEVATION = "Water Surface Elevation";
    public static final String TIME = "Time";
    /**
     * Constituent values, with one row per date stamp and one column per cell in _elevations
     * order; cells holding _invalidDataValue count as no data.
     */
    double[][] _zvalues = new double[0][0];
    /**
     * First and last date stamps, read as local date-times and converted with a UTC offset
     * wherever epoch seconds are needed.
     */
    LocalDateTime _startDate;
    LocalDateTime _endDate;
    /**
     * Cell elevations, taken as the last coordinate of each cell center; the Listener's binary
     * search needs them in ascending order.
     */
    double[] _elevations = new double[0];
    /**
     * Offsets of each row from _startDate, in days.
     */
    double[] _times = new double[0];
    /**
     * Water surface elevation per row; cells at or above it are treated as dry.
     */
    double[] _wse = new double[0];
    /**
     * Invalid-data flag from the /Results group, compared with == against each value.
     */
    double _invalidDataValue = 0.0;
    private ResultsPanel$Listener _listener;
    /**
     * Six placeholders, filled at the end of setData: simulation, alternative, location, file
     * name, constituent and units.
     */
    MessageFormat _legendFormat;
    private RssAlt _alternative;

    private WQObsStationSet _obsStationSet;
    private List<PairedDataSet> _obsPairedDataSets = new ArrayList();
    private List<Element> _locationElems;
    /**
     * Observed profiles per constituent name. setData fills a constituent's list only while no
     * entry exists for it, so later calls reuse that list.
     */
    HashMap<String, List<PairedDataSet>> _obsPDCsForConstituents = new HashMap();
    private RmaNavigationPanel _obsNaviationPanel;
    /**
     * Profile chosen in the combo box; each setData call clears it.
     */
    PairedDataSet _selectedObsPDSet;
    /**
     * Last pointer position seen by the Listener, replayed by showProfilesChecked.
     */
    Double _prevGradientPlotX;
    Double _prevGradientPlotY;
    private RssRun _rssRun;
    private String _location = "";
    private WaterQualityIsoclineGlyph _wqIsoGlyph;
    RmaJCheckBox _showProfilesCheckBox;
    /**
     * Observed profile times in minutes since the HecTime reference date, kept in the same order
     * as the sorted profile list.
     */
    private List<Double> _obsTimes = new ArrayList();
    /**
     * Minutes value of the selected profile's E part.
     */
    double _selectedObsTime;
    RmaJCheckBox _showPlotLegendCheckBox;
    JCheckBox showContourLines;
    String waterQualityValueParameter = "";
    JEditorPane htmlPane;
    JPanel legendPanel;
    G2dPanel tempGradientPanel;
    G2dPanel depthTempPanel;
    G2dPanel tempTimeSeriesPanel;
    IsoclineContoursG2dObject contours;
    double minDepthBounds;
    double maxDepthBounds;
    /**
     * Elevation range of the hovered profile, written by the Listener.
     */
    double minDepthElevationBounds;
    double maxDepthElevationBounds;
    /**
     * Smallest and largest valid values in wet cells over all rows; both side plots use them as
     * fixed value bounds.
     */
    double minZValue;
    double maxZValue;
    NavigableMap<LocalDateTime, double[][]> dateToDepthTemperature;
    NavigableMap<Double, TimeSeriesContainer> depthTempTs;
    DoubleArrayFunction wseFunction;
    String waterQualityValueUnits;
    String waterQualityLocationUnits;
    ColorGradientPanel colorBarLegend;
    PairedDataSet depthTempPDC;
    TimeSeriesDataSet constituentTimeSeries;
    String displayUnitsString;
    /**
     * Unit system for the elevation shown in the title; it starts as 1 and changes through
     * setDisplayUnitsSystem.
     */
    int displayUnitsSystem;
    /**
     * Elevation under the pointer, in the file's units.
     */
    double pointOverDepth;
    /**
     * Title pattern taking the parameter, axis name, elevation and units.
     */
    MessageFormat timeSeriesPlotTitleFormat;

    static {
        // Maps the plot object classes to the glyph classes that draw them. setData casts the
        // contour glyph to WaterQualityIsoclineGlyph and the Listener looks for
        // WaterQualityProfileDotGlyph, and both rely on this mapping.
        G2dGlyphFactory.addMapping(WQIsoclineG2dObject.class.getName(), WaterQualityIsoclineGlyph.class.getName());
        G2dGlyphFactory.addMapping(WQConstituentTSProfilePoint.class.getName(), WaterQualityProfileDotGlyph.class.getName());
    }

    public ResultsPanel() {
        // Each label is bold and is followed by its placeholder and a line break.
        _legendFormat = new MessageFormat("<b>" + WqI18n.create("WqContourPlot.Legend.Simulation.Label").getText() + "</b> {0}<br><b>" + WqI18n.create("WqContourPlot.Legend.Alternative.Label").getText() + "</b> {1}<br><b>" + WqI18n.create("WqContourPlot.Legend.Reservoir.Label").getText() + "</b> {2}<br><b>" + WqI18n.create("WqContourPlot.Legend.Hdf5File.Label").getText() + "</b> {3}<br><b>" + WqI18n.create("WqContourPlot.Legend.Constituent.Label").getText() + "</b> {4}<br><b>" + WqI18n.create("WqContourPlot.Legend.ConstituentUnit.Label").getText() + "</b> {5}<br>");
        this.dateToDepthTemperature = new TreeMap();
        this.wseFunction = null;
        this.displayUnitsSystem = 1;
        this.depthTempPDC = null;
        this.constituentTimeSeries = null;
        this.pointOverDepth = 0.0;
        this.timeSeriesPlotTitleFormat = new MessageFormat("{0} at {1} : {2} {3}");
        // The components must exist before addListeners attaches to the check boxes.
        this.buildComponents();
        this.addListeners();
        // setSelected fires no ActionEvent, so this only sets the initial state and does not run
        // showProfilesChecked.
        this._showProfilesCheckBox.setSelected(true);
    }

    private void addListeners() {
        this._showProfilesCheckBox.addActionListener((event) -> {
            this.showProfilesChecked();
        });
        this._showPlotLegendCheckBox.addActionListener((event) -> {
            this.showPlotLegendChecked();
        });
    }

    /**
     * Shows or hides the profile plot's legend; when the legend is shown it is moved to position 7
     * each time, as the Listener also does.
     */
    private void showPlotLegendChecked() {
        this.depthTempPanel.setLegendVisible(this._showPlotLegendCheckBox.isSelected());
        if (this._showPlotLegendCheckBox.isSelected()) {
            this.depthTempPanel.moveLegendToPosition(7);
        }

    }

    /**
     * Top of the split: row 0 holds the legend, row 1 the observed-data controls and row 2 the
     * profile plot. Bottom: column 1 holds the time series above the contour plot, and column 2
     * holds the color bar beside the contour plot.
     */
    private void buildComponents() {
        this.setLayout(new GridBagLayout());
        JSplitPane splitPane = new JSplitPane();
        splitPane.setDividerLocation(0.33);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(0, 0, 0, 0);
        this.add(splitPane, constraints);
        JPanel topPanel = new JPanel(new GridBagLayout());
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        splitPane.setTopComponent(topPanel);
        splitPane.setBottomComponent(bottomPanel);
        // Prefers the contour panel's size. tempGradientPanel is assigned further down, so this
        // relies on layout asking for the size only after construction.
        this.legendPanel = new JPanel() {
            public Dimension getPreferredSize() {
                return ResultsPanel.this.tempGradientPanel.getPreferredSize();
            }
        };
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(5, 5, 0, 0);
        topPanel.add(this.legendPanel, constraints);
        this.legendPanel.setLayout(new GridBagLayout());
        this.htmlPane = new JEditorPane();
        this.htmlPane.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(this.htmlPane);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(5, 5, 0, 5);
        this.legendPanel.add(scrollPane, constraints);
        // HTML content lets the legend built in setData show bold labels and line breaks.
        this.htmlPane.setContentType("text/html");
        JPanel obsControlsPanel = new RmaJPanel(new GridBagLayout());
        JPanel navigationControlsPanel = new RmaJPanel(new GridBagLayout());
        // RELATIVE grid positions place each following control next to the previous one.
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(5, 5, 0, 5);
        navigationControlsPanel.add(new JLabel(WqI18n.create("WqContourPlot.ObsData.ObsDataControl.Label").getText()), constraints);
        this._obsNaviationPanel = new RmaNavigationPanel();
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.001D;
        constraints.weighty = 0.001D;
        constraints.insets = RmaInsets.INSETS5505;
        navigationControlsPanel.add(this._obsNaviationPanel, constraints);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.001D;
        constraints.insets = RmaInsets.INSETS0000;
        obsControlsPanel.add(navigationControlsPanel, constraints);
        RmaJPanel profileControlsPanel = new RmaJPanel(new GridBagLayout());
        this._showProfilesCheckBox = new RmaJCheckBox(WqI18n.create("WqContourPlot.ObsData.ShowProfiles.Label").getText());
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.insets = RmaInsets.INSETS0555;
        profileControlsPanel.add(this._showProfilesCheckBox, constraints);
        this._showPlotLegendCheckBox = new RmaJCheckBox(WqI18n.create("WqContourPlot.ObsData.ShowPlotLegend.Label").getText());
        // The legend check box starts selected, matching the profile plot legend that the Listener
        // turns on.
        this._showPlotLegendCheckBox.setSelected(true);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.insets = RmaInsets.INSETS0555;
        profileControlsPanel.add(this._showPlotLegendCheckBox, constraints);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.001D;
        constraints.weighty = 0.001D;
        constraints.insets = RmaInsets.INSETS0000;
        obsControlsPanel.add(profileControlsPanel, constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(5, 5, 0, 5);
        topPanel.add(obsControlsPanel, constraints);
        // Takes the height of the contour panel, which is assigned later in this method.
        this.depthTempPanel = new G2dPanel() {
            public Dimension getPreferredSize() {
                Dimension dimension = super.getPreferredSize();
                dimension.height = ResultsPanel.this.tempGradientPanel.getPreferredSize().height;
                return dimension;
            }
        };
        this.depthTempPanel.setTitle("");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.SOUTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(5, 5, 5, 0);
        topPanel.add(this.depthTempPanel, constraints);
        this.tempGradientPanel = new G2dPanel();
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.NORTHEAST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(5, 5, 5, 0);
        bottomPanel.add(this.tempGradientPanel, constraints);
        this.colorBarLegend = new ColorGradientPanel();
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.NORTHEAST;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(5, 5, 5, 5);
        bottomPanel.add(this.colorBarLegend, constraints);
        this.tempTimeSeriesPanel = new G2dPanel();
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.SOUTHEAST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(5, 5, 0, 5);
        bottomPanel.add(this.tempTimeSeriesPanel, constraints);
    }

    /**
     * Pushes the Show Profiles state to the contour glyph and the navigation panel. It then
     * replays the last pointer position so the profile and time series plots redraw with or
     * without observed data.
     */
    private void showProfilesChecked() {
        boolean selected = this._showProfilesCheckBox.isSelected();
        if (this._wqIsoGlyph != null) {
            this._wqIsoGlyph.setShowProfiles(selected);
        }

        this._obsNaviationPanel.setEnabled(selected);
        // _listener stays null until the first setData call.
        if (this._listener != null) {
            this._listener.pointOver(this._prevGradientPlotX, this._prevGradientPlotY);
        }

    }

    /**
     * Works only while the application is in RSimSimulationMode, taking the run from that mode; in
     * any other mode the call does nothing.
     */
    public void setData(File h5File, String simulationName, String alternativeName, String location, String constituentName) throws IOException {
        ClientMode mode = ClientApp.frame().getCurrentMode();
        if (mode instanceof RSimSimulationMode) {
            this.setData(h5File, simulationName, ((RSimSimulationMode)mode).getRssRun(), location, constituentName);
        }

    }

    /**
     * Reads the results for the location and constituentName, rebuilds every plot and the legend,
     * and refreshes the observed profiles. The file is opened read-only and closed in the finally
     * block; any exception inside is logged and rethrown as an IOException.
     */
    public void setData(File hdf5File, String simulationName, RssRun rssRun, String location, String constituentName) throws IOException {
        this._selectedObsPDSet = null;
        this.waterQualityValueParameter = constituentName;
        this._alternative = rssRun.getAlternative();
        this._rssRun = rssRun;
        // When the alternative has no observed data manager, _obsStationSet keeps whatever an
        // earlier call stored.
        ObsDatasetManager obsDatasetManager = this._alternative.getWaterQualityOptions().getObservedDataSetManager(this._alternative);
        if (obsDatasetManager != null) {
            this._obsStationSet = obsDatasetManager.getObsStationSet();
        }

        // Default value, replaced below by the Units attribute of the water surface dataset.
        this.waterQualityLocationUnits = "ft";
        DateTimeFormatter sourceFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd, HH:mm");
        // -1 marks the file as not opened, so the finally block closes only a handle that was
        // obtained.
        int fileHandle = -1;

        try {
            fileHandle = H5.H5Fopen(hdf5File.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT);
            if (fileHandle < 0) {
                throw new IOException("Unable to open Water Quality Output file: " + hdf5File.getAbsolutePath());
            }

            String[] datesStrings = readTimeDateStamps(fileHandle);
            // With no date stamps an error dialog is shown and the run time window's start and end
            // become the two date strings, so two rows are read.
            if (datesStrings.length == 0) {
                String message = WqI18n.create("WqContourPlot.Legend.NoHDF5Data.Label").format(hdf5File.getName());
                String title = WqI18n.create("WqContourPlot.Legend.NoHDF5Data.Title").getText();
                JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
                RunTimeWindow runTimeWindow = this._rssRun.getRunTimeWindow();
                LocalDateTime start = runTimeWindow.getStartTime().getLocalDateTime();
                LocalDateTime end = runTimeWindow.getEndTime().getLocalDateTime();
                datesStrings = new String[]{start.format(sourceFormatter), end.format(sourceFormatter)};
            }

            // The first and last stamps are taken as start and end, so the stamps must be in time
            // order.
            this._startDate = LocalDateTime.parse(datesStrings[0], sourceFormatter);
            this._endDate = LocalDateTime.parse(datesStrings[datesStrings.length - 1], sourceFormatter);
            String wseDatasetPath = RMAIO.concatPath("/Results/Subdomains/" + location, "Water Surface Elevation");
            // readDataset1D keeps one value per date stamp.
            this._wse = readDataset1D(fileHandle, wseDatasetPath, datesStrings);
            String timeDatapath = "/Results/Subdomains/Time";
            this._times = readDataset1D(fileHandle, timeDatapath, datesStrings);
            int dataset = H5.H5Dopen(fileHandle, wseDatasetPath, HDF5Constants.H5P_DEFAULT);
            // Units text of the water surface dataset, decoded with the platform charset and
            // trimmed; displayUnitsString starts as the same text.
            int unitsAttribute = H5.H5Aopen(dataset, "Units", HDF5Constants.H5T_NATIVE_DOUBLE);
            int dataType = H5.H5Aget_type(unitsAttribute);
            H5A_info_t info = H5.H5Aget_info(unitsAttribute);
            byte[] unitsData = new byte[(int)info.data_size];
            H5.H5Aread(unitsAttribute, dataType, unitsData);
            this.waterQualityLocationUnits = new String(unitsData);
            this.waterQualityLocationUnits = this.waterQualityLocationUnits.trim();
            this.displayUnitsString = this.waterQualityLocationUnits;
            H5.H5Aclose(unitsAttribute);
            H5.H5Dclose(dataset);
            // The handles start at -1 so the inner finally closes only what was opened.
            int group_id = -1;
            int att_id = -1;

            try {
                group_id = H5.H5Gopen(fileHandle, "/Results", HDF5Constants.H5P_DEFAULT);
                att_id = H5.H5Aopen(group_id, "Invalid data flag", HDF5Constants.H5T_NATIVE_DOUBLE);
                int typeId = H5.H5Aget_type(att_id);
                double[] iwsVal = new double[1];
                H5.H5Aread(att_id, typeId, iwsVal);
                // This value is later compared with == against every constituent value.
                this._invalidDataValue = iwsVal[0];
            } finally {
                if (att_id > 0) {
                    H5.H5Aclose(att_id);
                }

                if (group_id > 0) {
                    H5.H5Gclose(group_id);
                }

            }

            // false keeps every coordinate row, because rows here are cells, not time steps.
            double[][] coordinates = readDataset2D(fileHandle, RMAIO.concatPath("/Geometry/Subdomains/" + location, "Cell Center Coordinate"), datesStrings, false);
            this._elevations = new double[coordinates.length];
            double maxElevation = Double.NEGATIVE_INFINITY;
            double minElevation = Double.POSITIVE_INFINITY;

            // the elevation of a cell is the last component of its center coordinate
            for(int i = 0; i < coordinates.length; ++i) {
                this._elevations[i] = coordinates[i][coordinates[i].length - 1];
                maxElevation = Math.max(this._elevations[i], maxElevation);
                minElevation = Math.min(this._elevations[i], minElevation);
            }

            // With no cells both bounds stay at their infinities; they become 0 and 0 so the plot
            // rectangle is finite.
            if (minElevation == Double.POSITIVE_INFINITY) {
                minElevation = 0.0D;
            }

            if (maxElevation == Double.NEGATIVE_INFINITY) {
                maxElevation = Math.max(minElevation, 0.0D);
                if (maxElevation < minElevation) {
                    maxElevation = minElevation;
                }
            }

            String path = "/Results/Subdomains/" + location + "/" + this.waterQualityValueParameter;
            // true trims the rows to the number of date stamps, matching _wse.
            this._zvalues = readDataset2D(fileHandle, path, datesStrings, true);
            this.waterQualityValueUnits = readDatasetUnits(fileHandle, path);
            this.maxZValue = Double.NEGATIVE_INFINITY;
            this.minZValue = Double.POSITIVE_INFINITY;
            // Constituent names containing "boundary" get levels from value percentiles instead of
            // the full range.
            boolean useStdDevs = constituentName.contains("boundary");
            List<Double> zValues = new ArrayList();

            for(int r = 0; r < this._zvalues.length; ++r) {
                for(int c = 0; c < this._zvalues[r].length; ++c) {
                    // Only values not flagged invalid, in cells below that row's water surface,
                    // count toward the range.
                    if (this._zvalues[r][c] != this._invalidDataValue && this._elevations[c] < this._wse[r]) {
                        this.maxZValue = Math.max(this._zvalues[r][c], this.maxZValue);
                        this.minZValue = Math.min(this._zvalues[r][c], this.minZValue);
                        if (useStdDevs) {
                            zValues.add(this._zvalues[r][c]);
                        }
                    }
                }
            }

            double calldMin = 1.0D;
            double calldMax = 0.0D;
            if (useStdDevs) {
                Collections.sort(zValues);
                if (!zValues.isEmpty()) {
                    // These are indices into the ascending sort. With 200 values, calldMax is
                    // value 2 and calldMin is value 198, near the low and high ends; the min
                    // clamps the index when there are few values. With no values they stay 1.0 and
                    // 0.0.
                    calldMax = zValues.get(Math.min(zValues.size() - 1, (int)Math.ceil(1.0D / 100.0D * (double)zValues.size())));
                    calldMin = zValues.get(Math.min(zValues.size() - 1, (int)Math.ceil(99.0D / 100.0D * (double)zValues.size())));
                }
            }

            // If no wet cell holds a valid value, the range becomes 0 to 0, which the level choice
            // below handles.
            if (this.minZValue == Double.POSITIVE_INFINITY) {
                this.minZValue = 0.0D;
            }

            if (this.maxZValue == Double.NEGATIVE_INFINITY) {
                this.maxZValue = Math.max(this.minZValue, 0.0D);
                if (this.maxZValue < this.minZValue) {
                    this.maxZValue = this.minZValue;
                }
            }

            // HecTime values for the start and end stamps, built from day-month-year and
            // hour-minute text; endTime is a copy of the one built from _endDate.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("ddMMMyyyy");
            DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HHmm");
            HecTime startWseTime = new HecTime(dateFormatter.format(this._startDate), timeFormatter.format(this._startDate));
            HecTime wseTime = new HecTime(startWseTime);
            HecTime startTime = new HecTime(dateFormatter.format(this._endDate), timeFormatter.format(this._endDate));
            HecTime endTime = new HecTime(startTime);
            int[] times = new int[this._times.length];

            // West is the start and east the end, in UTC epoch seconds; north is the highest and
            // south the lowest cell elevation.
            WorldRect r = new WorldRect(
                    this._startDate.toEpochSecond(ZoneOffset.UTC), maxElevation,
                    this._endDate.toEpochSecond(ZoneOffset.UTC), minElevation);

            String plotName = constituentName + " (" + this.waterQualityValueUnits + ")";
            // Uses the workspace GMT offset when an application workspace exists, otherwise 0.
            IsoclineG2dObject g2dIsoclinePlot = new WQIsoclineG2dObject() {
                public int getGmtOffset() {
                    return ClientApp.app() != null && ClientApp.app().getWorkspace() != null ? ClientApp.app().getWorkspace().getGmtOffset() : 0;
                }
            };
            g2dIsoclinePlot.setYAxisName(WqI18n.create("WqContourPlot.Elevation.Label").getText());
            g2dIsoclinePlot.setYParameterId(Parameter.PARAMID_ELEV);
            // A new Listener is made for each plot object built here.
            this._listener = new ResultsPanel$Listener(this);
            g2dIsoclinePlot.addPointOverListener(this._listener);
            g2dIsoclinePlot.setName(plotName);
            // The function covers elevation and time over the value grid and treats the invalid
            // flag as no data.
            IsoclineFunction function = new IsoclineFunction(this._elevations, this._startDate, this._endDate, this._zvalues, this._wse);
            function.setNoDataValue(this._invalidDataValue);
            g2dIsoclinePlot.setData(function, r);
            // Builds the profile and time series plots once, at the start time and the first
            // cell's elevation, before the user moves the pointer; with no cells the elevation is
            // 0.
            this._listener.pointOver((double)this._startDate.toEpochSecond(ZoneOffset.UTC), this._elevations.length > 0 ? this._elevations[0] : 0.0D);
            Color minColor = new Color(0, 0, 0, 0);
            Color maxColor = Color.BLUE;
            List<Double> levels = new ArrayList();

            // _times holds the offsets from the start date in days
            int i;
            // Example: a _times value of 1.25 lands 108000 seconds after the start.
            for(i = 0; i < times.length; ++i) {
                HecTime sampleTime = new HecTime(wseTime);
                sampleTime.addSeconds((int)(86400.0D * this._times[i]));
                times[i] = sampleTime.value();
            }

            // Observed paired data is requested for the span from start to end, with a lookback of
            // one hour before the start.
            HecTime lookbackTime = new HecTime(wseTime);
            lookbackTime.subtractHours(1);
            RunTimeWindow timeWindow = new RunTimeWindow(wseTime, endTime, lookbackTime);
            List<PairedDataContainer> dssObsPairedData = this._alternative.getObsWQPairedData(timeWindow);
            this._location = location;
            // Built only while null, so the elements found on the first call are kept for later
            // calls.
            if (this._locationElems == null) {
                this._locationElems = new ArrayList();
                // Takes the element whose display name equals the location, ignoring case,
                // followed by all of its descendants.
                Element locationElem = ObsDatasetManager.collectElements(this._alternative.getSystem()).stream().filter((element) -> {
                    return element.getDisplayName().equalsIgnoreCase(location);
                }).findFirst().orElse(null);
                if (locationElem != null) {
                    this._locationElems.add(locationElem);
                    List<Element> descendants = ObsDatasetManager.collectDescendants(locationElem);
                    this._locationElems.addAll(descendants);
                }
            }

            // Each observed container becomes a plot data set; buildObsPDC changes the containers
            // in place.
            this._obsPairedDataSets = this.buildObsPairedDataSets(dssObsPairedData);
            // The empty list is put in the map first because buildObsPDCsForElementAndConstituent
            // adds to the list it gets from the map.
            if (this._obsStationSet != null && this._locationElems != null && this._obsPDCsForConstituents.get(this.waterQualityValueParameter) == null) {
                this._obsPDCsForConstituents.put(this.waterQualityValueParameter, new ArrayList());
                Iterator stationIterator = this._obsStationSet.getStations().iterator();

                while(stationIterator.hasNext()) {
                    ObsStation obsStation = (ObsStation)stationIterator.next();
                    if (obsStation instanceof WQObsStation) {
                        WQObsStation wqObsStation = (WQObsStation)obsStation;
                        this.buildObsPDCsForConstituent(wqObsStation, dssObsPairedData);
                    }
                }
            }

            List<PairedDataSet> obsPairedDataSets = (List)this._obsPDCsForConstituents.get(this.waterQualityValueParameter);
            if (obsPairedDataSets == null) {
                obsPairedDataSets = new ArrayList();
            }

            this._obsTimes = new ArrayList();
            // Records the time of each profile; sets without paired data add no time.
            Iterator pairedDataSetIterator = ((List)obsPairedDataSets).iterator();

            while(pairedDataSetIterator.hasNext()) {
                PairedDataSet pairedDataSet = (PairedDataSet)pairedDataSetIterator.next();
                PairedDataSet obsPDSet = pairedDataSet;
                PairedDataContainer obsPDC = obsPDSet._pairedData;
                if (obsPDC != null) {
                    DSSPathname pathname = new DSSPathname(obsPDC.fullName);
                    Instant eTime = SelectionTypeUtils.parseInstant(pathname.getEPart(), ZoneId.of("UTC"));
                    long mins = minutesSinceReference(eTime.atZone(ZoneId.of("UTC")).toLocalDateTime());
                    this._obsTimes.add((double)mins);
                }
            }

            // Sorts the times and the profile list together, so the combo box and the glyph list
            // the profiles in time order.
            this.sortPairedDataSet((List)obsPairedDataSets, this._obsTimes);
            WaterQualityColorContour colorGradient;
            // Heat flux constituents get three levels symmetric about zero: a nice maximum M over
            // the larger absolute bound gives -M, 0 and M, colored blue, light gray and red.
            if (constituentName.equals("q_latent") || constituentName.equals("q_sensible") || constituentName.equals("q_solar_in") || constituentName.equals("q_sediment")) {
                double maxValue = Math.max(Math.abs(this.minZValue), Math.abs(this.maxZValue));
                ResultsPanel$NiceScale scale = new ResultsPanel$NiceScale(this, 0.0D, maxValue, 3.0D);
                double max = scale.getNiceMax();
                levels.add(-max);
                levels.add(0.0D);
                levels.add(max);
                colorGradient = new WaterQualityColorContour(levels, Arrays.asList(Color.BLUE, Color.LIGHT_GRAY, Color.RED), minColor, maxColor, Color.RED);
            } else if (useStdDevs) {
                // Seven evenly spaced levels run from calldMax to calldMin, with six colors: with
                // 2 and 14 the step is 2 and the levels are 2, 4, ..., 14.
                double delta = (calldMin - calldMax) / 6.0D;
                List<Color> plutoColors = Arrays.asList(Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.ORANGE, Color.RED);

                for(i = 0; i < 7; ++i) {
                    levels.add(calldMax + (double)i * delta);
                }

                colorGradient = new WaterQualityColorContour(levels, plutoColors, minColor, maxColor, Color.RED);
            } else {
                ResultsPanel$NiceScale scale;
                double delta;
                // A range of exactly zero gets four fixed small levels so the levels still differ.
                if (this.minZValue == 0.0D && this.maxZValue == 0.0D) {
                    levels.add(0.0D);
                    levels.add(0.001D);
                    levels.add(0.002D);
                    levels.add(0.003D);
                } else {
                    // Otherwise four levels start at the nice minimum and step by the nice
                    // spacing, for about four ticks.
                    scale = new ResultsPanel$NiceScale(this, this.minZValue, this.maxZValue, 4.0D);
                    delta = scale.getSpacing();
                    levels.add(scale.getNiceMin());
                    levels.add(scale.getNiceMin() + delta);
                    levels.add(scale.getNiceMin() + 2.0D * delta);
                    levels.add(scale.getNiceMin() + 3.0D * delta);
                }

                colorGradient = new WaterQualityColorContour(levels, Arrays.asList(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED), minColor, maxColor, Color.RED);
            }

            // The invalid flag is marked as the gradient's undefined value.
            colorGradient.setUndefinedValue(this._invalidDataValue);
            g2dIsoclinePlot.setColorGradient(colorGradient);
            this.colorBarLegend.setColorGradient(colorGradient);
            // The water surface series uses the row times computed above.
            TimeSeriesContainer wseContainer = new TimeSeriesContainer();
            wseContainer.numberValues = this._wse.length;
            wseContainer.times = times;
            wseContainer.values = this._wse;
            if (ClientApp.app() != null && ClientApp.app().getWorkspace() != null) {
                wseContainer.timeZoneRawOffset = ClientApp.app().getWorkspace().getWatershedTimeZone().getRawOffset();
            }

            wseContainer.units = constituentName + " (" + this.waterQualityValueUnits + ")";
            TimeSeriesDataSet wseTimeSeries = new TimeSeriesDataSet(wseContainer) {
                public WorldRect getBounds() {
                    return null;
                }
            };
            wseTimeSeries.setXParameterId(Parameter.PARAMID_ELEV);
            wseTimeSeries.setUnitSystem(Units.getUnitSystemForUnits(this.waterQualityLocationUnits));
            wseTimeSeries.setName("Water Surface Elevation");
            PlotLayout layout = new PlotLayout();
            ViewportLayout viewportLayout = layout.addViewport();
            viewportLayout.addCurve("Y1", g2dIsoclinePlot);
            // Hidden while the contour panel is rebuilt, and shown again after the toolbar is set.
            this.tempGradientPanel.setVisible(false);
            this.tempGradientPanel.buildComponents(layout);
            this.tempGradientPanel.setLegendVisible(false);
            // The cast relies on the glyph mapping registered in the static block.
            this._wqIsoGlyph = (WaterQualityIsoclineGlyph)this.tempGradientPanel.getViewports()[0].getGlyphForObject(g2dIsoclinePlot);
            // Tooltips evaluate the same contour function at the mouse position.
            this._wqIsoGlyph.setToolTipProvider(new ResultsPanel$WQToolTipProvider(this, this.tempGradientPanel, g2dIsoclinePlot, constituentName, this.waterQualityValueUnits));
            this._wqIsoGlyph.setObsProfileTimes(this._obsTimes);
            // The bounds are the cell elevation range found above.
            this._wqIsoGlyph.setBounds(minElevation, maxElevation);
            TitleDrawProp titleDrawProp = new TitleDrawProp();
            titleDrawProp.setLabel(plotName);
            titleDrawProp.setFontSize(14);
            titleDrawProp.setMaxFontSize(14);
            titleDrawProp.setMinFontSize(14);
            titleDrawProp.setDrawTitle(true);
            this.tempGradientPanel.getTitlePanel().setProperties(titleDrawProp);
            // Toolbar with two tools: a pointer tool using PointerMouseAdapter and a zoom tool
            // using the named zoom adapter class.
            ViewportToolbar toolbar = this.tempGradientPanel.getViewportToolbar();
            ViewportToolbarProp toolbarProps = new ViewportToolbarProp();
            ToolbarButtonProp pointToolProps = new ToolbarButtonProp();
            pointToolProps.up = "Images/Point.gif";
            pointToolProps.down = "Images/Point.gif";
            pointToolProps.over = "Images/Point.gif";
            pointToolProps.on = "Images/Point.gif";
            pointToolProps.adapter = PointerMouseAdapter.class.getName();
            toolbarProps.addButtonProp(pointToolProps);
            ToolbarButtonProp zoomToolProps = new ToolbarButtonProp();
            zoomToolProps.up = "Images/ZoomUp.gif";
            zoomToolProps.down = "Images/ZoomDown.gif";
            zoomToolProps.over = "Images/ZoomUp.gif";
            zoomToolProps.on = "Images/ZoomDown.gif";
            zoomToolProps.adapter = "hec.gfx2d.G2dZoomAdapter";
            toolbarProps.addButtonProp(zoomToolProps);
            toolbar.configureToolbar(toolbarProps);
            this.tempGradientPanel.setVisible(true);
            // Selecting the first profile fires obsDataSelectionChanged, which moves the contour
            // pointer to that profile.
            this.updateNavigationPanel((List)obsPairedDataSets);
            // Then the last pointer position is replayed with the current Show Profiles state.
            this.showProfilesChecked();
            StringBuilder htmlLegend = new StringBuilder();
            htmlLegend.append("<html><head><style>div.a {     text-indent: 10px;    white-space: nowrap}</style></head><body>");
            // The argument order must match the six placeholders of _legendFormat.
            htmlLegend.append(this._legendFormat.format(new String[]{simulationName, this._alternative.getName(), location, hdf5File.getName(), constituentName, this.waterQualityValueUnits}));
            htmlLegend.append("</body></html>");
            this.htmlPane.setText(htmlLegend.toString());
            System.out.println("Finished.");
        } catch (Exception e) {
            // Any failure, including a RuntimeException from buildObsPDC, is logged and rethrown
            // as an IOException with its message and cause.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Exception ocurred during plotting of WQ Contour Plot", e);
            throw new IOException(e.getMessage(), e);
        } finally {
            try {
                // A failure to close throws a new IOException, which replaces any exception
                // already leaving the try block.
                if (fileHandle >= 0) {
                    H5.H5Fclose(fileHandle);
                }

            } catch (HDF5LibraryException closeException) {
                throw new IOException("error closing results file: " + hdf5File.getAbsolutePath() + "\n" + closeException.getMessage());
            }
        }

    }

    /**
     * Reads the Units string attribute of the dataset at the path, decoding its storage bytes as
     * UTF-8. trim removes padding spaces and NUL bytes, so "mg/L" followed by NULs returns "mg/L".
     */
    public static String readDatasetUnits(int hdf5FileId, String path) throws HDF5LibraryException, UnsupportedEncodingException {
        int datasetId = H5.H5Dopen(hdf5FileId, path, HDF5Constants.H5P_DEFAULT);
        int attId_Units = H5.H5Aopen(datasetId, "Units", HDF5Constants.H5T_C_S1);
        int typeId_Units = H5.H5Aget_type(attId_Units);
        long storageSize = H5.H5Aget_storage_size(attId_Units);
        byte[] unitsData = new byte[(int)storageSize];
        H5.H5Aread(attId_Units, typeId_Units, unitsData);
        String units = (new String(unitsData, "UTF8")).trim();
        H5.H5Aclose(attId_Units);
        H5.H5Dclose(datasetId);
        return units;
    }

    /**
     * Reads each fixed-length string of the Time Date Stamp dataset, taking the element size from
     * the dataset type and the count from its first dimension, read through a Fortran string type;
     * blank entries are then dropped. The number returned sets how many rows of the other datasets
     * setData uses.
     */
    public static String[] readTimeDateStamps(int hdf5FileId) throws HDF5Exception {
        long[] bytesPerStringDims = new long[1];
        long[] storageDims = new long[1];
        String timeDateStampPath = "/Results/Subdomains/Time Date Stamp";
        int datasetId = H5.H5Dopen(hdf5FileId, timeDateStampPath, HDF5Constants.H5P_DEFAULT);
        int dataType = H5.H5Dget_type(datasetId);
        int size = H5.H5Tget_size(dataType);
        int dataSpace = H5.H5Dget_space(datasetId);
        H5.H5Sget_simple_extent_dims(dataSpace, bytesPerStringDims, storageDims);
        int filetype = H5.H5Tcopy(HDF5Constants.H5T_FORTRAN_S1);
        H5.H5Tset_size(filetype, size);
        int memspace = H5.H5Screate_simple(1, bytesPerStringDims, storageDims);
        String[] dateStrings = new String[(int)bytesPerStringDims[0]];
        H5.H5Dread_string(datasetId, filetype, memspace, dataSpace, HDF5Constants.H5P_DEFAULT, dateStrings);
        H5.H5Sclose(memspace);
        H5.H5Sclose(dataSpace);
        H5.H5Tclose(filetype);
        H5.H5Dclose(datasetId);
        H5.H5Tclose(dataType);
        return removeBlankStrings(dateStrings);
    }

    /**
     * Reorders both lists in place by time; obsTimes.get(i) must belong to pairedDataSets.get(i),
     * and only obsTimes.size() data sets remain. List.sort is stable, so equal times keep their
     * order. Example: times 30, 10, 20 give indices 1, 2, 0 and times 10, 20, 30.
     */
    private void sortPairedDataSet(List<PairedDataSet> pairedDataSets, List<Double> obsTimes) {
        List<Integer> indices = new ArrayList(obsTimes.size());

        for(int i = 0; i < obsTimes.size(); ++i) {
            indices.add(i);
        }

        indices.sort(new Comparator<Integer>() {
            private List<Double> values = obsTimes;

            public int compare(Integer o1, Integer o2) {
                return Double.compare(this.values.get(o1), this.values.get(o2));
            }
        });
        List<Double> sortedTimes = new ArrayList(Collections.nCopies(obsTimes.size(), (Object)null));
        List<PairedDataSet> sortedPDCs = new ArrayList(Collections.nCopies(obsTimes.size(), (Object)null));

        int sortIndex;
        for(int i = 0; i < obsTimes.size(); ++i) {
            sortIndex = indices.get(i);
            sortedTimes.set(i, obsTimes.get(sortIndex));
            sortedPDCs.set(i, pairedDataSets.get(sortIndex));
        }

        obsTimes.clear();
        obsTimes.addAll(sortedTimes);
        pairedDataSets.clear();
        pairedDataSets.addAll(sortedPDCs);
    }

    /**
     * Keeps the strings whose trimmed form is not empty, untrimmed and in order; a null element
     * throws NullPointerException.
     */
    public static String[] removeBlankStrings(String[] array) {
        List<String> cleaned = new ArrayList();
        String[] strings = array;
        int length = array.length;

        for(int i = 0; i < length; ++i) {
            String s = strings[i];
            if (!s.trim().isEmpty()) {
                cleaned.add(s);
            }
        }

        return cleaned.toArray(new String[0]);
    }

    /**
     * Each call installs a new combo box over the given profiles in their sorted order; choosing
     * an item calls obsDataSelectionChanged.
     */
    private void updateNavigationPanel(List<PairedDataSet> obsPairedDataSets) {
        RmaListModel dataModel = new RmaListModel();
        dataModel.addAll(obsPairedDataSets);
        RmaJComboBox listCombo = new RmaJComboBox(dataModel);
        listCombo.addActionListener(this::obsDataSelectionChanged);
        this._obsNaviationPanel.fillForm(listCombo);
        this._obsNaviationPanel.repaint();
        if (!obsPairedDataSets.isEmpty()) {
            // Fires the combo box's action listener, so the first profile becomes
            // _selectedObsPDSet; an empty list leaves nothing selected.
            listCombo.setSelectedIndex(0);
        }

    }

    /**
     * Looks at each station variable whose display name equals the current constituent, ignoring
     * case, and whose selected data is DSS data. For each one it finds the station's network
     * element for this alternative's system index and adds the matching profiles. It returns once
     * the variables run out.
     */
    private void buildObsPDCsForConstituent(WQObsStation obsStation, List<PairedDataContainer> dssObsPairedData) {
        Iterator variables = obsStation.getVariables().iterator();

        while(true) {
            Data data;
            do {
                ObsVariable obsVariable;
                do {
                    if (!variables.hasNext()) {
                        return;
                    }

                    obsVariable = (ObsVariable)variables.next();
                } while(!obsVariable.getDisplayName().equalsIgnoreCase(this.waterQualityValueParameter));

                data = obsVariable.getSelectedData();
            } while(!(data instanceof DssData));

            DssData dssData = (DssData)data;
            WQObsStationNetworkElement networkElement = obsStation.getNetworkElements().stream().filter((ne) -> {
                return ne.getNetworkId() == this._alternative.getSystem().getIndex();
            }).findFirst().orElse(null);
            if (networkElement != null) {
                this.buildObsPDCsForElementAndConstituent(networkElement, dssObsPairedData, dssData);
            }
        }
    }

    /**
     * Only the first location element whose index equals the network element's id is used. For it,
     * each observed container from the same DSS file, ignoring case, whose pathname matches the
     * variable's path apart from the D and E parts is added. A container is skipped when a set
     * with the same file and full pathname is already listed.
     */
    private void buildObsPDCsForElementAndConstituent(WQObsStationNetworkElement networkElement, List<PairedDataContainer> dssObsPairedData, DssData dssData) {
        Iterator elements = this._locationElems.iterator();

        while(elements.hasNext()) {
            Element element = (Element)elements.next();
            if (element.getIndex() == networkElement.getElementId()) {
                Iterator containers = dssObsPairedData.iterator();

                while(containers.hasNext()) {
                    PairedDataContainer obsPairedData = (PairedDataContainer)containers.next();
                    if (obsPairedData.fileName.equalsIgnoreCase(dssData.getDssFilePath()) && this.profilePathsMatchIgnoreEAndDPart(obsPairedData.fullName, dssData.getDssPath())) {
                        List<PairedDataSet> pairedDataSets = (List)this._obsPDCsForConstituents.get(this.waterQualityValueParameter);
                        if (!pairedDataSets.stream().anyMatch((pd) -> {
                            return pd._pairedData.fileName.equalsIgnoreCase(obsPairedData.fileName) && pd._pairedData.fullName.equalsIgnoreCase(obsPairedData.fullName);
                        })) {
                            pairedDataSets.add(this.buildObsPDC(obsPairedData));
                        }
                    }
                }

                return;
            }
        }

    }

    /**
     * Compares two DSS pathnames ignoring case and their D and E parts, so every profile date of
     * one record matches: /A/B/C/D1/E1/F/ and /a/b/c/D2/E2/F/ match.
     */
    private boolean profilePathsMatchIgnoreEAndDPart(String profilePathname, String dssPathname) {
        DSSPathname profilePath = new DSSPathname(profilePathname);
        DSSPathname dssPath = new DSSPathname(dssPathname);
        profilePath.setEPart("");
        dssPath.setEPart("");
        profilePath.setDPart("");
        dssPath.setDPart("");
        return profilePath.getPathname().equalsIgnoreCase(dssPath.getPathname());
    }

    /**
     * Handles a combo box choice: stores the profile and its time and passes the time to the
     * contour glyph. It then moves the glyph's pointer to the profile's time at the middle cell's
     * elevation, for example cell 4 of 9. Items other than PairedDataSet are ignored.
     */
    private void obsDataSelectionChanged(ActionEvent event) {
        if (event != null && event.getSource() instanceof RmaJComboBox) {
            Object obj = ((RmaJComboBox)event.getSource()).getSelectedItem();
            if (obj instanceof PairedDataSet) {
                this._selectedObsPDSet = (PairedDataSet)obj;
                DSSPathname pathname = new DSSPathname(this._selectedObsPDSet._pairedData.fullName);
                this._selectedObsTime = parseDssTimeMinutes(pathname.getEPart());
                this._wqIsoGlyph.setSelectedProfileTime(this._selectedObsTime);
                double depth = 0.0D;
                if (this._elevations.length > 0) {
                    int mid = this._elevations.length / 2;
                    depth = this._elevations[mid];
                }

                double obsEpochSeconds = (double)SelectionTypeUtils.parseInstant(pathname.getEPart(), ZoneId.of("UTC")).getEpochSecond();
                WorldPt worldPt = new WorldPt(obsEpochSeconds, depth);
                // World time and elevation are converted to glyph pixel coordinates through the
                // glyph's scale before pointerOver is called.
                LocalPt localPt = new LocalPt((double)this._wqIsoGlyph.getScale().e2x(worldPt.e), (double)this._wqIsoGlyph.getScale().n2y(worldPt.n));
                this._wqIsoGlyph.pointerOver(localPt);
            }

        }
    }

    /**
     * Parses a DSS E part in UTC and returns whole minutes since the HecTime reference date,
     * computed the same way as _obsTimes so the two compare directly.
     */
    public static double parseDssTimeMinutes(String ePart) {
        Instant eTime = SelectionTypeUtils.parseInstant(ePart, ZoneId.of("UTC"));
        long mins = minutesSinceReference(eTime.atZone(ZoneId.of("UTC")).toLocalDateTime());
        return (double)mins;
    }

    // minutes elapsed since the HecTime base date
    private static long minutesSinceReference(LocalDateTime dt) {
        LocalDateTime refDate = (new HecTime(0, 11)).getLocalDateTime();
        Duration d = Duration.between(refDate, dt);
        return d.toMinutes();
    }

    /**
     * Splits on a single space: "<date> <time>" gives HecTime(date, time), text with no space
     * gives a date-only HecTime, and parts beyond two are ignored.
     */
    private HecTime getHecTimeFromString(String date) {
        String[] parts = date.split(" ");
        HecTime hecTime;
        if (parts.length > 1) {
            hecTime = new HecTime(parts[0], parts[1]);
        } else {
            hecTime = new HecTime(parts[0]);
        }

        return hecTime;
    }

    /**
     * Makes one data set per container, in input order.
     */
    private List<PairedDataSet> buildObsPairedDataSets(List<PairedDataContainer> pairedDataContainers) {
        List<PairedDataSet> pairedDataSets = new ArrayList();
        Iterator containers = pairedDataContainers.iterator();

        while(containers.hasNext()) {
            PairedDataContainer pairedDataContainer = (PairedDataContainer)containers.next();
            pairedDataSets.add(this.buildObsPDC(pairedDataContainer));
        }

        return pairedDataSets;
    }

    /**
     * Turns one observed profile container into a plot data set and changes the container in
     * place. Axes are switched for depth or elevation profiles, and values are converted to the
     * model's unit system. Depths become elevations below the pool elevation at the profile time.
     */
    private PairedDataSet buildObsPDC(PairedDataContainer pairedDataContainer) {
        boolean isDepth = "DEPTH".equalsIgnoreCase(pairedDataContainer.xparameter);
        boolean needXYSwitch = isDepth || Parameter.getParameter(Parameter.PARAMID_ELEV).getParameter().equalsIgnoreCase(pairedDataContainer.xparameter);
        if (needXYSwitch) {
            pairedDataContainer.switchXyAxis = true;
        }

        TSDataSet pathToTSRecords = this._rssRun.getOutputTSData();
        Vector tsRecords = pathToTSRecords.getTSRecords();
        // Stays -1.0 when no pool elevation record matches, so a depth d then becomes -1.0 - d.
        double ratingExtension = -1.0D;
        Iterator records = tsRecords.iterator();

        while(records.hasNext()) {
            Object obj = records.next();
            if (!(obj instanceof TSRecord)) {
                continue;
            }

            TSRecord tSRecord = (TSRecord)obj;
            DSSPathname pathname = new DSSPathname(tSRecord.getDSSPathname());
            DSSPathname profileDSSPathname = new DSSPathname(pairedDataContainer.fullName);
            // The first output record whose B part is the location plus "-pool" and whose C part
            // is "Elev" supplies the pool elevation.
            if (pathname.getBPart().equalsIgnoreCase(this._location + "-pool") && pathname.getCPart().equalsIgnoreCase("Elev")) {
                String eDatePart = profileDSSPathname.getEPart();
                DSSIdentifier tsIdentifier = new DSSIdentifier();
                tsIdentifier.setFileName(tSRecord.getDSSFilename());
                tsIdentifier.setDSSPath(tSRecord.getDSSPathname());
                HecTime dssProfileHecTime = this.getHecTimeFromString(eDatePart);
                // Reads from one record interval before the profile time to one interval after it.
                int interval = HecTimeSeriesBase.getIntervalFromEPart(pathname.getEPart());
                HecTime startTime = new HecTime(dssProfileHecTime);
                startTime.subtract(interval);
                HecTime endTime = new HecTime(dssProfileHecTime);
                endTime.add(interval);
                tsIdentifier.setTimeWindow(startTime, endTime);

                try {
                    TimeSeriesContainer timeSeriesContainer = ClientApp.Workspace().getDssFileManager().readTS(tsIdentifier, false);
                    // Takes the first value, or the middle value when exactly three come back; an
                    // empty result throws ArrayIndexOutOfBoundsException.
                    ratingExtension = timeSeriesContainer.values[0];
                    if (timeSeriesContainer.values.length == 3) {
                        ratingExtension = timeSeriesContainer.values[1];
                    }
                } catch (RemoteException | FileNotFoundException e) {
                    // Read failures become a RuntimeException, which setData wraps as an
                    // IOException.
                    throw new RuntimeException(e);
                }
                break;
            }
        }

        this.convertObsPdcUnits(pairedDataContainer);
        if (isDepth) {
            // Converts depth to elevation: a pool of 100.0 and a depth of 5.0 give 95.0.
            for(int i = 0; i < pairedDataContainer.xOrdinates.length; ++i) {
                pairedDataContainer.xOrdinates[i] = ratingExtension - pairedDataContainer.xOrdinates[i];
            }
        }

        PairedDataSet pairedDataSet = new PairedDataSet(pairedDataContainer) {
            public String getYAxisName() {
                return "Elevation (%S)";
            }

            public String getXAxisName() {
                return ResultsPanel.this.waterQualityValueParameter + " (" + ResultsPanel.this.waterQualityValueUnits + ") ";
            }
        };
        // Y is elevation, in the unit system of the file's location units.
        pairedDataSet.setYParameterId(Parameter.PARAMID_ELEV);
        pairedDataSet.setUnitSystem(Units.getUnitSystemForUnits(this.waterQualityLocationUnits));
        return pairedDataSet;
    }

    /**
     * Converts the container's value column in place to the unit system of the model's units and
     * relabels its units, naming system 1 English and system 2 SI. Other target systems leave it
     * unchanged. A conversion error is logged and the values are plotted unconverted.
     */
    private void convertObsPdcUnits(PairedDataContainer pairedDataContainer) {
        try {
            double[] pdcValues = pairedDataContainer.yOrdinates[0];
            String sourceUnits = UnitUtil.getBestMatch(pairedDataContainer.yunits);
            Parameter parameter = Parameter.getParameterForUnitsString(sourceUnits);
            int sourceUnitsSystem = UnitUtil.getUnitSystemForUnits(sourceUnits);
            String targetUnits = UnitUtil.getBestMatch(this.waterQualityValueUnits);
            int targetUnitsSystem = UnitUtil.getUnitSystemForUnits(targetUnits);
            if (targetUnitsSystem != 1 && targetUnitsSystem != 2) {
                return;
            }

            UnitUtil.convertUnits(pdcValues, parameter.getParameterId(), sourceUnitsSystem, targetUnitsSystem);
            pairedDataContainer.yunits = UnitUtil.getUnitsInUnitSystem(targetUnitsSystem == 1 ? "English" : "SI", sourceUnits);
        } catch (UnitsConversionException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Could not determine units to convert to. Plotting without unit conversion", e);
        }

    }

    /**
     * Returns null for every unit system.
     */
    public String getDisplayUnitsString(int unitsSystem) {
        return null;
    }

    /**
     * Converts the stored pointer elevation from the file's unit system to the new one and
     * rewrites the time series title with it; a conversion error prints a stack trace and the
     * title shows .00.
     */
    public void setDisplayUnitsSystem(int unitSystem) {
        this.displayUnitsSystem = unitSystem;
        this.displayUnitsString = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, unitSystem);
        int unitSysForSelectedUnit = Units.getUnitSystemForUnits(this.waterQualityLocationUnits);
        double newDepth = 0.0D;

        try {
            newDepth = Units.convertUnits(this.pointOverDepth, Parameter.PARAMID_ELEV, unitSysForSelectedUnit, unitSystem);
        } catch (hec.data.UnitsConversionException e) {
            e.printStackTrace();
        }

        DecimalFormat decimalFormat = new DecimalFormat("###.00");
        String yParameter = "Elevation";
        String title = this.timeSeriesPlotTitleFormat.format(new String[]{this.waterQualityValueParameter, yParameter, decimalFormat.format(newDepth), this.displayUnitsString});
        this.tempTimeSeriesPanel.setTitle(title);
        this.tempTimeSeriesPanel.repaint();
        ServiceLookup.getUnitsDisplayService().updateUnitSystem(this);
    }

    /**
     * Does nothing.
     */
    public void setDisplayScaleFactor(int unitSystem, double scaleFactor) {
    }

    /**
     * Reads a 2D double dataset in row-major order. With removeExtraZeros only the first
     * dateStrings.length rows are kept, and any of those rows the file lacks stay 0.0; otherwise
     * all rows are returned. Element [i][j] comes from flat index i * columns + j, so with 3
     * columns [2][1] is index 7. Any failure, including the IOExceptions thrown here, is rethrown
     * wrapped in a new IOException.
     */
    public static double[][] readDataset2D(int hdf5FileId, String path, String[] dateStrings, boolean removeExtraZeros) throws IOException {
        try {
            int datasetId = H5.H5Dopen(hdf5FileId, path, HDF5Constants.H5P_DEFAULT);
            if (datasetId < 0) {
                throw new IOException("Unable to open dataset at path: " + path);
            } else {
                long[] bytesPerStringDims = new long[2];
                long[] storageDims = new long[2];
                int datasetSpace = H5.H5Dget_space(datasetId);
                H5.H5Sget_simple_extent_dims(datasetSpace, bytesPerStringDims, storageDims);
                H5.H5Sclose(datasetSpace);
                double[][] wse2DArray = new double[(int)bytesPerStringDims[0]][(int)bytesPerStringDims[1]];
                double[] wse1DArray = new double[(int)(bytesPerStringDims[0] * bytesPerStringDims[1])];
                int status = H5.H5Dread(datasetId, HDF5Constants.H5T_NATIVE_DOUBLE, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, wse1DArray);
                H5.H5Dclose(datasetId);
                double[][] wse2DArrayTruncated;
                if (removeExtraZeros) {
                    wse2DArrayTruncated = new double[dateStrings.length][(int)bytesPerStringDims[1]];
                } else {
                    wse2DArrayTruncated = new double[(int)bytesPerStringDims[0]][(int)bytesPerStringDims[1]];
                }

                if (status >= 0) {
                    for(int i = 0; i < wse2DArray.length; ++i) {
                        if (!removeExtraZeros || i < dateStrings.length) {
                            for(int j = 0; j < wse2DArray[i].length; ++j) {
                                double val = wse1DArray[i * wse2DArray[i].length + j];
                                wse2DArrayTruncated[i][j] = val;
                            }
                        }
                    }

                    return wse2DArrayTruncated;
                } else {
                    throw new IOException("Unable to read dataset at path: " + path);
                }
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Reads the first dimension of a dataset as doubles and returns its first dateStrings.length
     * values; more dates than values raise an index error that is rethrown as an IOException.
     */
    public static double[] readDataset1D(int hdf5FileId, String path, String[] dateStrings) throws IOException {
        try {
            int datasetId = H5.H5Dopen(hdf5FileId, path, HDF5Constants.H5P_DEFAULT);
            if (datasetId < 0) {
                throw new IOException("Unable to open dataset at path: " + path);
            } else {
                int datasetSpace = H5.H5Dget_space(datasetId);
                int datasetType = H5.H5Dget_type(datasetId);
                long[] data_dims = new long[2];
                long[] storageDims = new long[2];
                H5.H5Sget_simple_extent_dims(datasetSpace, data_dims, storageDims);
                H5.H5Sclose(datasetSpace);
                H5.H5Tclose(datasetType);
                double[] wse = new double[(int)data_dims[0]];
                int status = H5.H5Dread(datasetId, HDF5Constants.H5T_NATIVE_DOUBLE, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, wse);
                if (status < 0) {
                    throw new IOException("Unable to read dataset at path: " + path);
                } else {
                    H5.H5Dclose(datasetId);
                    String[] dateStringList = dateStrings;
                    double[] wse1D = wse;
                    List<Double> wseList = new ArrayList();

                    for(int i = 0; i < dateStringList.length; ++i) {
                        double wseValue = wse1D[i];
                        wseList.add(wseValue);
                    }

                    return wseList.stream().mapToDouble(Double::doubleValue).toArray();
                }
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

}
