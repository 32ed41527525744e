/*
 * Shows a DSS record picked in an embedded TimeSeriesPanel as a G2dPanel plot under a refresh
 * button. Each replot rebuilds a DssDataSource from the panel's current path and file, then clips
 * the read to a time window. That window comes from the simulation mode if it has one, or else
 * from the source. The containers read are grouped by unit string, and each group becomes one
 * viewport. When nothing can be read, a two-point placeholder series spanning the window or the
 * current year is plotted instead. Replots run on construction, on path selection, on the refresh
 * button and on fillPanel.
 */
package hec.rss.wq.dataSources.dss;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.data.TimeWindow;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.DataContainer;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;
import hec.rss.client.RSimSimulationMode;
import hec.rss.wq.dataSources.timeSeries.DssDataSource;
import hec.rss.wq.dataSources.timeSeries.TimeSeriesPanel;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.dataSource.timeSeries.DssData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import mil.army.usace.hec.metadata.UnitUtil;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJPanel;

public final class DssPlotPanel extends RmaJPanel {

	/**
	 * Yields the parameter on one line and the units in parentheses below it, e.g. {"Flow", "cfs"}
	 * gives "Flow\n(cfs)".
	 */
	private static final MessageFormat labelFormat = new MessageFormat("{0}\n({1})");
	private TimeSeriesPanel _dssPanel;
	private G2dPanel _plotPanel;
	private String _parameterLabel = "";
	private boolean _legendVisible;
	private RmaJButton _refreshPlotButton;

	public DssPlotPanel() {
		this(true, true);
	}

	/**
	 * The order matters: addListeners and plotDataSource both use the components that
	 * buildComponents creates.
	 */
	public DssPlotPanel(boolean showPath, boolean showFile) {
		super(new GridBagLayout());
		buildComponents(showPath, showFile);
		addListeners();
		plotDataSource(getDssDataSource());
	}

	private void addListeners() {
		// Replots from a fresh data source every time the path selection changes, so the plot
		// follows the current panel contents.
		_dssPanel.setSelectedPathListener(() -> plotDataSource(getDssDataSource()));
		_refreshPlotButton.addActionListener(event -> plotDataSource(getDssDataSource()));
	}

	/**
	 * Builds a new DssData and wrapper on every call; nothing is cached between plots.
	 */
	private DssDataSource getDssDataSource() {
		var data = new DssData();
		data.setDssPath(_dssPanel.getDssPath());
		data.setDssFilePath(_dssPanel.getDssFilePath());
		return new DssDataSource(data);
	}

	private void buildComponents(boolean showPath, boolean showFile) {
		GridBagConstraints constraints = new GridBagConstraints();

		// DSS data panel
		_dssPanel = new TimeSeriesPanel(showPath, showFile);
		constraints.gridx = GridBagConstraints.RELATIVE;
		constraints.gridy = GridBagConstraints.RELATIVE;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = .001D;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = RmaInsets.INSETS5505;
		add(_dssPanel, constraints);

		// refresh plot button
		_refreshPlotButton = new RmaJButton(WqI18n.create("Parameter.TimeSeriesEditor.RefreshPlotButton").getText());
		constraints.gridx = GridBagConstraints.RELATIVE;
		constraints.gridy = GridBagConstraints.RELATIVE;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = .001D;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(5, 5, 0, 35);
		add(_refreshPlotButton, constraints);

		// plot panel
		_plotPanel = new G2dPanel();
		constraints.gridx = GridBagConstraints.RELATIVE;
		constraints.gridy = GridBagConstraints.RELATIVE;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = .001D;
		constraints.weighty = .001D;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = RmaInsets.INSETS5555;
		add(_plotPanel, constraints);
	}

	/**
	 * Sets the y-axis label for the plot
	 * 
	 * @param label The label to set on the axis
	 */
	public final void setParameterLabel(String label) {
		// Null is stored as "", so later isBlank checks never see null. The new label only shows
		// up at the next replot.
		_parameterLabel = label != null ? label : "";
	}

	/**
	 * Set whether or not to draw the legend
	 * 
	 * @param visible True if the legend should be drawn; false if not
	 */
	public final void setLegendVisible(boolean visible) {
		_legendVisible = visible;
	}

	/**
	 * Rebuilds the whole plot from scratch: window, containers, groups by units, viewports, then
	 * the panel.
	 */
	private void plotDataSource(DssDataSource dataSource) {
		if (dataSource == null) {
			return;
		}

		// The panel is hidden while its contents are cleared and rebuilt, and finalizePlotPanel
		// shows it again.
		_plotPanel.setVisible(false);
		_plotPanel.clearPanel();
		var plotLayout = new PlotLayout();
		var bounds = collectBoundingTimeWindow(dataSource);
		List<DataContainer> containers = new ArrayList<>();

		// With no series at all, a placeholder is still plotted so the axes for the selected
		// parameter appear.
		if (dataSource.getTimeSeries().isEmpty()) {
			containers.add(buildDefaultTimeSeriesContainer(bounds));
		} else {
			containers = fetchDataContainers(dataSource, bounds);
			// The profile branch of fetchDataContainers returns a one-element immutable list, so
			// this add is only reached on the mutable ArrayList.
			if (containers.isEmpty()) {
				containers.add(buildDefaultTimeSeriesContainer(bounds));
			}
		}

		var collection = organizeDataContainers(dataSource, containers);
		configureViewports(plotLayout, collection, dataSource);
		finalizePlotPanel(plotLayout);
	}

	/**
	 * Makes a two-point series from window start to window end so an empty plot still has a time
	 * axis and units.
	 */
	private TimeSeriesContainer buildDefaultTimeSeriesContainer(TimeWindow bounds) {
		var tsc = new TimeSeriesContainer();

		// Set start time
		if (bounds != null && bounds.getStartDate() != null) {
			// Each end of the window falls back on its own, so a window with only a start date
			// gets the start from it and the end from the year-end default.
			tsc.setStartTime(HecTime.fromInstant(bounds.getStartDate().toInstant(), ZoneId.of("UTC")));
		} else {
			// Add fake start time equal to start of year, UTC
			int currentYear = Year.now().getValue();
			LocalDate startOfYear = LocalDate.of(currentYear, 1, 1);
			Instant startInstant = startOfYear.atStartOfDay(ZoneOffset.UTC).toInstant();
			tsc.setStartTime(HecTime.fromInstant(startInstant, ZoneId.of("UTC")));
		}

		// Set end time
		if (bounds != null && bounds.getEndDate() != null) {
			tsc.setEndTime(HecTime.fromInstant(bounds.getEndDate().toInstant(), ZoneId.of("UTC")));
		} else {
			// Add fake end time equal to end of year, UTC
			int currentYear = Year.now().getValue();
			LocalDate lastDayOfYear = LocalDate.of(currentYear, 12, 31);
			LocalDateTime endOfDay = lastDayOfYear.atTime(23, 59, 59, 999999999);
			Instant endInstant = endOfDay.atZone(ZoneOffset.UTC).toInstant();
			tsc.setEndTime(HecTime.fromInstant(endInstant, ZoneId.of("UTC")));
		}

		// Set value data
		double[] values = new double[2];
		values[0] = -3.402823466E38F;
		values[1] = -3.402823466E38F;
		tsc.setValues(values);
		HecTimeArray times = new HecTimeArray(2);
		times.setElementAt(tsc.getStartTime(), 0);
		times.setElementAt(tsc.getEndTime(), 1);
		tsc.setTimes(times);

		// Set unit and parameter data
		DSSPathname pathname = new DSSPathname(_dssPanel.getDssPath());
		// The parameter comes from the pathname C part. If that part is blank, flow is used, and
		// the units follow the workspace unit system.
		String parameter = pathname.getCPart();

		if (parameter == null || parameter.isBlank()) {
			parameter = Parameter.getParamString(Parameter.PARAMID_FLOW);
		}

		String units = Parameter.getUnitsStringForSystem(parameter, ClientApp.Workspace().getUnitSystem());
		tsc.setUnits(units);
		tsc.parameter = parameter;

		return tsc;
	}

	/**
	 * A non-null window from an RSimSimulationMode replaces the data source's own window.
	 * Otherwise the source window is kept, which may be null.
	 */
	private TimeWindow collectBoundingTimeWindow(DssDataSource dataSource) {
		// Get the current bounding time window; simulation mode wins over data source
		TimeWindow bounds = dataSource.getTimeWindow();
		var mode = ClientApp.frame().getCurrentMode();

		if (mode instanceof RSimSimulationMode rsim) {
			var simTime = rsim.getSimTimeWindow();

			if (simTime != null) {
				bounds = simTime;
			}
		}

		return bounds;
	}

	/**
	 * Profile data is read as one paired-data container, and everything else as time series. Both
	 * reads are clipped to bounds only when bounds is non-null.
	 */
	private List<DataContainer> fetchDataContainers(DssDataSource dataSource, TimeWindow bounds) {
		// Read data either by the bounding window or over the entire time window
		List<DataContainer> containers = new ArrayList<>();

		if (bounds != null) {
			var parameters = new ParameterMap();
			parameters.put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, bounds);

			if (dataSource.getDssData() != null && dataSource.getDssData().isProfileData()) {
				containers = Collections.singletonList(dataSource.getPairedData(parameters));
			} else {
				containers.addAll(dataSource.getTimeSeries(parameters));
			}
		} else if (dataSource.getDssData() != null && dataSource.getDssData().isProfileData()) {
			containers = Collections.singletonList(dataSource.readPairedData());
		} else {
			containers.addAll(dataSource.getTimeSeries());
		}

		return containers;
	}

	/**
	 * Groups plot objects by unit string, so each key turns into its own viewport. A null
	 * container matches neither branch and is skipped.
	 */
	private Map<String, List<G2dObject>> organizeDataContainers(DssDataSource dataSource, List<DataContainer> containers) {
		Map<String, List<G2dObject>> collection = new HashMap<>();

		for (var container : containers) {
			String units = null;
			G2dObject o = null;

			if (container instanceof TimeSeriesContainer tsc) {
				// A time series with null units is grouped under "".
				units = tsc.units != null ? tsc.units : "";
				o = createTimeSeriesDataSet(tsc, dataSource.getName());
			} else if (container instanceof PairedDataContainer pdc) {
				// Paired data is keyed as y over x units, e.g. yunits "ft" and xunits "F" give
				// "ft/F".
				units = pdc.yunits + "/" + pdc.xunits;
				o = createPairedDataSet(pdc, dataSource.getName());
			}

			if (o != null) {
				collection.computeIfAbsent(units, k -> new ArrayList<>()).add(o);
			}
		}

		return collection;
	}

	private G2dObject createTimeSeriesDataSet(TimeSeriesContainer tsc, String name) {
		var dataSet = new TimeSeriesDataSet(tsc);
		dataSet.setName(name);
		return dataSet;
	}

	private G2dObject createPairedDataSet(PairedDataContainer pdc, String name) {
		var dataSet = new PairedDataSet(pdc);
		dataSet.setName(name);
		dataSet.xunits = pdc.xunits;
		dataSet.yunits = pdc.yunits;
		return dataSet;
	}

	/**
	 * Viewports follow HashMap iteration order, so their order on screen is not fixed.
	 */
	private void configureViewports(PlotLayout plotLayout, Map<String, List<G2dObject>> collection, DssDataSource dataSource) {
		for (var entry : collection.entrySet()) {
			configureViewport(plotLayout.addViewport(), entry, dataSource);
		}
	}

	/**
	 * Labels Y1 from the group's units, applies the profile X axis setup if needed, then puts
	 * every object of the group on Y1.
	 */
	private void configureViewport(ViewportLayout viewportLayout, Entry<String, List<G2dObject>> entry, DssDataSource dataSource) {
		// Set the label on the Y axis
		String units = entry.getKey();
		var parameter = Parameter.getParameterForUnitsString(units);
		// A non-blank label set through setParameterLabel wins. Otherwise the parameter is looked
		// up from the units, and if none matches the label is just the units line.
		String yLabel = _parameterLabel.isBlank() ? parameter != null ? parameter.getParameter() : "" : _parameterLabel;
		viewportLayout.setAxisLabel("Y1", labelFormat.format(new String[] { yLabel, units }));

		// Check for profile data
		if (dataSource.getDssData() != null) {
			if (dataSource.getDssData().isProfileData()) {
				// Set the label on the X axis
				configureProfileData(viewportLayout, entry);
			}
		}

		// Set curves on the viewport
		for (var data : entry.getValue()) {
			viewportLayout.addCurve("Y1", data);
		}
	}

	/**
	 * Only the first object of the group is checked. Its x units and y parameter set up the axes
	 * for the whole viewport.
	 */
	private void configureProfileData(ViewportLayout viewportLayout, Entry<String, List<G2dObject>> entry) {
		// We have profile data and the X parameter is in the G2dObject
		var data = entry.getValue();

		if (!data.isEmpty() && data.get(0) instanceof PairedDataSet pds) {
			// Set the label on the X axis
			String units = UnitUtil.getBestMatch(pds.xunits);
			// The X label uses _parameterLabel even when it is blank, with the x units replaced by
			// UnitUtil's best match.
			viewportLayout.setAxisLabel("X1", labelFormat.format(new String[] { _parameterLabel, units }));

			// Y1 is reversed when the y parameter is depth, so depth values grow downward.
			if (pds.getYParameterId() == Parameter.PARAMID_DEPTH) {
				viewportLayout.setAxisReversed("Y1", true);
			}
		}
	}

	/**
	 * The legend setting is applied only after buildComponents has created the plot components
	 * from the layout.
	 */
	private void finalizePlotPanel(PlotLayout plotLayout) {
		_plotPanel.buildComponents(plotLayout);

		// Set the legend visibility
		if (_plotPanel.getLegendPanel() != null) {
			_plotPanel.setLegendVisible(_legendVisible);
		}

		_plotPanel.setVisible(true);
		_plotPanel.revalidate();
	}

	public final String getDssPath() {
		return _dssPanel.getDssPath();
	}

	public final String getDssFilePath() {
		return _dssPanel.getDssFilePath();
	}

	/**
	 * Loads the given data into the selection panel, then replots right away from the new path and
	 * file.
	 */
	public final void fillPanel(DssData data) {
		_dssPanel.fillPanel(data);
		plotDataSource(getDssDataSource());
	}
}
