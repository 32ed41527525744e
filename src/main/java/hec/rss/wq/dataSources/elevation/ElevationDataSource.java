/*
 * Supplies a constant elevation as a time series: two points holding the same value at the start
 * and end of a requested window. The value and units come from ElevationData unless the lazily
 * built ElevationDataSourcePanel has reported edits. A listener copies those edits into the
 * package-visible units and elevationValue fields, and they then take precedence. After each copy,
 * the listener fires "TimeSeriesProperty" through changeSupport to every listener registered here.
 * Validation and saving go to the panel, and do nothing if no panel was ever created.
 */
package hec.rss.wq.dataSources.elevation;

import hec.data.TimeWindow;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.dataSources.DataSourcePanel;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.elevation.ElevationData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import rma.util.RMAConst;

public class ElevationDataSource implements TimeSeriesDataSource {
	private final ElevationData elevationData;
	ElevationDataSourcePanel panel = null;
	PropertyChangeSupport changeSupport = new PropertyChangeSupport(ElevationDataSource.this);
	private ElevationDataSource$ElevationDataPanelPropertyChangeListener panelListener = new ElevationDataSource$ElevationDataPanelPropertyChangeListener(this);
	/**
	 * These two fields stay null until the panel listener copies values in. While null, the values
	 * from elevationData are used.
	 */
	String units = null;
	Double elevationValue = null;

	public ElevationDataSource(ElevationData elvData) {
		elevationData = elvData;
	}

	@Override
	public JComponent getComponent() {
		return getPanel();
	}

	@Override
	public List<TimeSeriesContainer> getTimeSeries(ParameterMap parameters) {
		// The parameters must contain a time window, because its start and end dates become the
		// two times.
		var timeWindow = parameters.get(TIME_WINDOW_PARAMETER);
		// A value edited in the panel overrides the stored elevation.
		final double cfs = elevationValue != null ? elevationValue : elevationData.getElevation();

		// Invalid values give an empty list instead of a series.
		if (!RMAConst.isValidValue(cfs)) {
			return Collections.emptyList();
		}

		// Times are passed as text in the "ddMMMyyyy HHmm" pattern, formatted from the window's
		// dates.
		final SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");
		HecTimeArray x = new HecTimeArray();
		x.setSize(2);
		x.set(0, sdf.format(timeWindow.getStartDate()));
		x.set(1, sdf.format(timeWindow.getEndDate()));
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		tsc.set(new double[] { cfs, cfs }, x);
		tsc.units = units != null ? units : elevationData.getUnits();
		return Collections.singletonList(tsc);
	}

	/**
	 * Builds a window over the current calendar year and delegates to getTimeSeries(ParameterMap).
	 */
	@Override
	public List<TimeSeriesContainer> getTimeSeries() {
		// Default to the whole current calendar year
		final int year = Calendar.getInstance().get(Calendar.YEAR);
		final SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");
		TimeWindow timeWindow = null;
		try {
			// "2400" on the last day is accepted because SimpleDateFormat is lenient by default,
			// and it rolls over to midnight at the start of the next year.
			timeWindow = new TimeWindow(sdf.parse("01JAN" + year + " 0000"), true, sdf.parse("31DEC" + year + " 2400"),
					true);

			var parameters = new ParameterMap();
			parameters.put(TIME_WINDOW_PARAMETER, timeWindow);
			return getTimeSeries(parameters);
		} catch (ParseException e) {
			// On a parse failure, the trace is printed and an empty list is returned.
			e.printStackTrace();
		}

		return Collections.emptyList();
	}

	@Override
	public TimeWindow getTimeWindow() {
		// No window of its own. Callers must supply one or fall back, as the no-argument
		// getTimeSeries does.
		return null;
	}

	public ElevationData getElevationData() {
		return elevationData;
	}

	/**
	 * The panel is created once, filled from elevationData, and hooked to a listener that copies
	 * its edits back here. Later calls return that same panel.
	 */
	public ElevationDataSourcePanel getPanel() {
		if (panel == null) {
			panel = new ElevationDataSourcePanel();
			panel.fillPanel(elevationData);
			panel.addPropertyChangeListener(new ElevationDataSource$ElevationDataPanelPropertyChangeListener(this));
		}

		return panel;
	}

	@Override
	public String getName() {
		return elevationData.getName();
	}

	@Override
	public void validateData() throws IOException {
		if (panel != null) {
			panel.validateData();
		}
	}

	@Override
	public void save() throws IOException {
		if (panel != null) {
			panel.save();
		}
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public DataSourcePanel getSourceComponent() {
		return getPanel();
	}

	@Override
	public Object getData() {
		return getElevationData();
	}
}
