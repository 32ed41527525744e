/*
 * Plots, for one reservoir at a time, a time series of the storage lying at or below a chosen
 * threshold temperature, read from a water quality output file. setData loads the file and fills
 * the reservoir combo box, and selecting a reservoir makes ReservoirActionListener call fillForm.
 * fillForm builds a per-date chain from threshold temperature to elevation to storage and plots it
 * at the lowest valid temperature. Moving the slider maps its 0–100 position to a temperature,
 * updates the threshold shared through _thresholdTemperature, and replots while keeping the
 * current zoom.
 */
package hec.rss.wq.client.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.model.pv.CurryFunction;
import hec.rss.wq.model.pv.DiscreteFunctionLookup;
import hec.rss.wq.model.pv.PairedDataContinuousFunction;
import hec.rss.wq.model.pv.PiecewiseFunction;
import hec.rss.wq.ui.FileChooserField;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.list.RmaListModel;
import rma.util.RMAIO;

public class ColdWaterPoolVolumeDialog extends RmaJDialog
{

	private ReservoirElevationStorageProvider _elevationStorageProvider;

	private File _outputFile;
	
	/**
	 * Maps a date to a storage volume; built in fillForm and reused by every slider replot.
	 */
	Function<Object, Double> _coldPoolFunction;
	Function<Double, Double> _sliderScaleToTempFunction;
	/**
	 * Carries the current threshold into the cold pool chain; a setValue here changes what every
	 * later apply of _coldPoolFunction uses.
	 */
	CurryFunction _thresholdTemperature;
		
	private String _temperatureUnits;

	/**
	 * Storage-axis limits taken from the first and last storage entries of the reservoir table;
	 * both stay 0 until fillForm runs.
	 */
	double _minStorage;
	double _maxStorage;
	
	private FileChooserField _fileChooserField;
	
	RmaJComboBox<String> _reservoirComboBox;
		
	G2dPanel _plotPanel;
	
	private JSlider _temperatureSlider;
	
	/**
	 * Created by setData; fillForm and the slider handler read it, so setData must run before any
	 * reservoir is filled.
	 */
	WaterQualityColdWaterPoolData data = null;
	
	/**
	 * True while fillForm is rebuilding the slider, so the change events it fires are ignored.
	 */
	boolean fillForm = false;
		
	/**
	 * Last recorded storage-axis range: the full storage range after a fill, the axis's actual
	 * range after each slider move.
	 */
	double _zoomMax = Double.NEGATIVE_INFINITY;
	double _zoomMin = Double.NEGATIVE_INFINITY;

	public ColdWaterPoolVolumeDialog(Window owner, boolean modal) {
		super(owner, modal);
		setTitle("Cold Water Pool Volume");
		
			buildComponents();
	}

	private void buildComponents()
	{
		this.getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints gbc = null;
		JLabel label = null;

		/*
		 * Base Scenario Path
		 */
		gbc = new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=RmaInsets.INSETS5500;
		label = new JLabel("Water Quality Output");
		this.getContentPane().add(label, gbc);

		// Used for displaying the base scenario water quality file.
		_fileChooserField = new FileChooserField();

		gbc = new GridBagConstraints();
		gbc.gridx=1;
		gbc.gridy=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=RmaInsets.INSETS5505;
		this.getContentPane().add(_fileChooserField, gbc);
		_fileChooserField.setEnabled(false);
		
		_reservoirComboBox = new RmaJComboBox<>();
		_reservoirComboBox.addActionListener(new ReservoirActionListener(this));
	
		gbc = new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=1;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=RmaInsets.INSETS5505;
		label = new JLabel("Reservoir Names");
		this.getContentPane().add(label, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx=1;
		gbc.gridy=1;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=1;
		gbc.weighty=0;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=RmaInsets.INSETS5505;
		this.getContentPane().add(_reservoirComboBox, gbc);

		// Keeps the storage axis (axis 2) fixed to the reservoir storage range when limits are reset
		_plotPanel = new G2dPanel() {
			@Override
			public void resetAllDataLimits() {
				super.resetAllDataLimits();
				// Equal limits mean no reservoir has been filled yet (both start at 0), so the
				// default limits are kept.
				if (_minStorage != _maxStorage) {
					_plotPanel.getAxisTics(2).getAxis()
							.setMinMax(_minStorage, _maxStorage);
					_plotPanel.getAxisTics(2).getAxis()
							.computeTicInterval();
				}
			}
		};
		_plotPanel.buildDefaultComponents();

		gbc = new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=2;
		gbc.gridwidth=2;
		gbc.gridheight=1;
		gbc.weightx=1;
		gbc.weighty=1;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.insets=RmaInsets.INSETS5555;
		this.getContentPane().add(_plotPanel, gbc);

		_temperatureSlider = new JSlider();
		_temperatureSlider.addChangeListener(event -> tempSliderChanged());
		_temperatureSlider.setBorder(new TitledBorder("Threshold Temperature Selector"));

		gbc = new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=3;
		gbc.gridwidth=2;
		gbc.gridheight=1;
		gbc.weightx=1;
		gbc.weighty=0;
		gbc.anchor=GridBagConstraints.SOUTH;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=RmaInsets.INSETS5555;
		this.getContentPane().add(_temperatureSlider, gbc);

		return;
	}

	/**
	 * Setting the combo box selection fires ReservoirActionListener, so choosing a reservoir here
	 * also runs fillForm and draws the first plot.
	 */
	public void setData(File waterQualityFile, List<String> reservoirNames, ReservoirElevationStorageProvider elevationStorageProvider, String reservoirName)
	{
		
		_outputFile = waterQualityFile;

		_fileChooserField.setText(_outputFile.getAbsolutePath());

		// TODO: Move this to a background worker thread.
		data = new WaterQualityColdWaterPoolData(_outputFile);
				
		_elevationStorageProvider = elevationStorageProvider;
						
		_reservoirComboBox.setModel(new RmaListModel<>(true, reservoirNames));

		if (reservoirName != null && !reservoirName.isEmpty())
		{
			_reservoirComboBox.setSelectedItem(reservoirName);
		} else {
			// With no name given, the first reservoir is chosen; an empty list gives index -1,
			// leaving nothing selected, and the listener returns without filling.
			_reservoirComboBox.setSelectedIndex(reservoirNames.size()>0 ? 0 : -1);
		}
								
	}
		
	private void tempSliderChanged()
	{
		
		// fillForm's setMinimum, setMaximum and setValue calls fire change events before
		// _sliderScaleToTempFunction is built, which on the first fill is still null.
		if (fillForm) {
			// Ignore slider events when form filling is underway...
			return;
		}
		
		long value = _temperatureSlider.getValue();
				
		double threshold = _sliderScaleToTempFunction.apply((double)value);
		
		// Rounds the mapped temperature to one decimal, e.g. 12.347 becomes 12.3, which is also
		// the value shown in the series name.
		threshold = RMAIO.round(threshold, 1);
		
		_thresholdTemperature.setValue(threshold);
		// Records the storage axis's current actual range before the replot.
		_zoomMin = _plotPanel.getAxisTics(2).getAxis().getActMin();
		_zoomMax = _plotPanel.getAxisTics(2).getAxis().getActMax();

		// storeBounds false makes plotFunction restore the user's current zoom after rebuilding.
		plotFunction(threshold, _temperatureUnits, data.dates, _coldPoolFunction, false);
		
	}

	final void fillForm(String reservoirName) throws IOException
	{

		fillForm = true;
		
		try {
		
			// outletElevation - Lowest outlet elevation
			double[] outletElevations = data.getElevations(reservoirName);
		
			double[] waterSurfaceElevations = data.getWaterSurfaceElevations(reservoirName);
		
			HecTime[] dates = data.getElevationTemperatureDates();
		
			double[][] elevationTemperatures = data.getElevationTemperatures(reservoirName);
		
			String temperatureUnits = data.getTemperatureUnits(reservoirName); // TODO: Our HDFTables return null either for missing datasets or empty attribute.  We should return an exception for missing datasets or empty attributes.
			_temperatureUnits = temperatureUnits;
		
			// Determine minimum and maximum values for the slider...
			double minTemp = Double.MAX_VALUE;
			double maxTemp = Double.MIN_VALUE;
		
			// i runs over dates and j over outlets; a cell counts only when it is not the -9999
			// no-data value and its outlet lies below that date's water surface, so exposed
			// outlets do not widen the slider range.
			for (int i=0; i<elevationTemperatures.length; ++i)
			{
				for (int j=0; j<elevationTemperatures[i].length; ++j)
				{
					if ((elevationTemperatures[i][j]  != -9999) && (outletElevations[j] < waterSurfaceElevations[i]))
					{
						minTemp = Double.min(minTemp, elevationTemperatures[i][j]);
						maxTemp = Double.max(maxTemp, elevationTemperatures[i][j]);
					}
				}
			}
		
			double[] elevationCullArray = data.getWaterSurfaceElevations(reservoirName);
		
			// Row 0 holds elevations, row 1 holds storages
			double[][] original = _elevationStorageProvider.getElevationStorage(reservoirName);
				
			// Converts an elevation to a storage using the provider's table.
			PairedDataContinuousFunction elevationStorageFunction = new PairedDataContinuousFunction(original[0], original[1]);
			
			_minStorage = original[1][0];
			_maxStorage = original[1][original[1].length-1];
			_zoomMin = _minStorage;
			_zoomMax = _maxStorage;
									
			// Top level function. Food for thought Using a Discrete function and fetching cached entries is equivalent speed wise
			List<Function<Double,Double>> elevationCUllFunctionList = new ArrayList<>();
						
			for (int elevationIndex=0; elevationIndex<elevationTemperatures.length; ++elevationIndex)
			{
				// Generate ElevationToTemperature lookup function
				PairedDataContinuousFunction elevationTemperatureFunction = new PairedDataContinuousFunction(elevationTemperatures[elevationIndex], outletElevations);
				
				// A copy is needed because the lambda below can only capture an effectively final
				// variable, and elevationIndex changes with each pass.
				int cullIndex = elevationIndex;
				// Generate predicate to measure if array of outlet elevation temperature data contains a] no data or b] temp value > last outlet
				// elevation temperature, if so we clip the given array at
				// that index and call it a day.
				PiecewisePredicate maxTemperatureTest = new PiecewisePredicate(elevationTemperatures[cullIndex]);
				// Constant elevation function for use when a] no data or b] temp value > last outlet elevation
				Function<Double, Double> constWSEFunction = (Double aDouble) -> elevationCullArray[cullIndex];
				// When the threshold exceeds this date's peak outlet temperature, the water
				// surface elevation is used instead of an interpolated outlet elevation.
				elevationCUllFunctionList.add(new PiecewiseFunction(maxTemperatureTest, constWSEFunction, elevationTemperatureFunction));
			}
			
			// Function to generate a time series of elevation clip functions
			DiscreteFunctionLookup<Double, Double> timeSeriesElevationCulls = new DiscreteFunctionLookup<>(dates, elevationCUllFunctionList);
					
			// Constant threshold temperature function that can feed us into final reservoir storage lookup function
			_thresholdTemperature = new CurryFunction(minTemp);

			// ColdPoolFunction processes time series from the base scenario to a volume
			_coldPoolFunction = timeSeriesElevationCulls.andThen(_thresholdTemperature).andThen(elevationStorageFunction);
		
			// storeBounds true so the first plot keeps the full time and storage ranges instead of
			// an older zoom.
			plotFunction(minTemp, temperatureUnits, dates, _coldPoolFunction, true);
		
			_temperatureSlider.setMinimum(0);
			_temperatureSlider.setMaximum(100);
			_temperatureSlider.setValue(0);
			// Built after the slider range is fixed, from its 0 and 100 ends and the minTemp to
			// maxTemp range found above.
			_sliderScaleToTempFunction = new SliderScaleToTempFunction(_temperatureSlider.getMinimum(), _temperatureSlider.getMaximum(), minTemp, maxTemp);
		
		} finally {
			// Cleared in finally so a failed read does not leave slider events ignored for good.
			fillForm = false;
		}

	}

	/**
	 * maxTemp is the threshold being plotted; it appears only in the series name.
	 */
	private void plotFunction(double maxTemp, String temperatureUnits, HecTime[] dates, Function<Object, Double> coldPoolFunction, boolean storeBounds)
	{
	
		int i = 0;
		
		double[] volumes = new double[dates.length];
	
		long[] timeStamps = new long[dates.length];
	
		TimeSeriesContainer _timeSeriesContainer = new TimeSeriesContainer();
		
		for (HecTime date : dates)
		{
		
			// Null dates are skipped without advancing i, so the filled part of each array stays
			// packed.
			if (date == null) { continue; }
			
			timeStamps[i] = date.value();
		
			Double tempVol = coldPoolFunction.apply(date);
			
			// A null volume becomes -Float.MAX_VALUE so every kept date still has an entry.
			volumes[i++] = (tempVol != null) ? tempVol : -Float.MAX_VALUE;
			
		}
		
		_timeSeriesContainer.set(volumes, timeStamps);

		_timeSeriesContainer.units = "Storage(ac-ft)";
		
		G2dLineProperties line = new G2dLineProperties();

		line.setDrawLine(false);
		line.setDrawPoints(true);
		line.setPointLineColor(Color.red);

		line.setSymbolType(33);

		Vector<G2dLineProperties> lines = new Vector<>();

		lines.add(line);

		TimeSeriesDataSet set = new TimeSeriesDataSet(_timeSeriesContainer);
		set.setName("Cold Water Pool Storage at or below " + maxTemp + " " + _temperatureUnits);
		
		double zoomMin,zoomMax,tZoomMin,tZoomMax;
		 
		// Axis 2 is the storage axis, axis 0 the time axis
		zoomMin = _plotPanel.getAxisTics(2).getAxis().getViewMin();
		// The current view of the storage axis (2) and time axis (0) is read before
		// buildComponents replaces the plot.
		zoomMax = _plotPanel.getAxisTics(2).getAxis().getViewMax();

		tZoomMin = _plotPanel.getAxisTics(0).getAxis().getViewMin();
		tZoomMax = _plotPanel.getAxisTics(0).getAxis().getViewMax();
		
		// Hidden while the components are rebuilt and the axes reset, then shown again once they
		// are done.
		_plotPanel.setVisible(false);
		_plotPanel.buildComponents(Collections.singletonList(set), lines); // TODO: Draw elevation values instead when option is chosen...
		// Pins the storage axis to the reservoir's range so volumes compare across thresholds.
		_plotPanel.getAxisTics(2).getAxis().setMinMax(_minStorage, _maxStorage);
		_plotPanel.getAxisTics(2).getAxis().computeTicInterval();
		
		// Restoring the saved view and switching off automatic limits keeps the storage axis from
		// being recomputed from the new data.
		if (!storeBounds) {
			_plotPanel.getAxisTics(2).getAxis().zoomIn(zoomMin, zoomMax);
			_plotPanel.getAxisTics(0).getAxis().zoomIn(tZoomMin, tZoomMax);
			_plotPanel.getAxisTics(2).getAxis().setAutomaticMaximumOff();
			_plotPanel.getAxisTics(2).getAxis().setAutomaticMinimumOff();
		}
		
		_plotPanel.setVisible(true);

	}

	// Test main...
	public static void main(String[] args)
	{
		
		// Opens the dialog on its own with an empty reservoir name, so setData selects the first
		// listed reservoir.
		ColdWaterPoolVolumeDialog dialog = new ColdWaterPoolVolumeDialog(null, true);
		dialog.setData(new File("J:\\temp\\WaterQuality\\WS05_SampleWatershed\\rss\\S1\\rss\\RT-Normal-0.h5"),
				Arrays.asList("Lake Mendocino", "Lake Sonoma"), new SimpleReservoirElevationProvider(),"");
		dialog.setLocation(500,500);
		dialog.setSize(500,500);
		dialog.setVisible(true);

	}

	// A class that returns true if a given value exceeds maximum temperature for an outlet in lowest -> highest order
	static class PiecewisePredicate implements Predicate {

		private double[] values;
		private int peakIndex = -1;

		public PiecewisePredicate(double[] values) {
			this.values = values;
		}

		public boolean exceedsMaximum(Double x) {

			// The peak index is found once, on the first call, and reused afterwards.
			if (peakIndex == -1) {

				double peakTemperature = Double.MIN_VALUE;

				for (int index = 0; index < values.length; ++index) {

					// No-data entries are skipped, and ties keep the first index; for values {10,
					// -9999, 14, 12} the peak is index 2 (14), so 15 tests true and 14 tests
					// false.
					if ((values[index] == -9999) || (values[index] <= peakTemperature)) {
						continue;
					}

					peakIndex = index;
					peakTemperature = values[index];

				}
			}

			// With no valid temperatures the predicate never fires, so the interpolated function
			// is used.
			if (peakIndex == -1) { return false; }

			if (x > values[peakIndex]) { return true; }

			return false;

		}

		@Override
		public boolean test(Object object) {
			return exceedsMaximum((Double) object);
		}

	}

	/**
	 * Supplies a reservoir's elevation-storage table; fillForm takes the first and last storage
	 * entries as the axis limits.
	 */
	public interface ReservoirElevationStorageProvider
	{
		
		double[][] getElevationStorage(String reservoirName);
		
	}

	static class ReservoirActionListener implements ActionListener
	{
		private ColdWaterPoolVolumeDialog dialog;

		ReservoirActionListener(ColdWaterPoolVolumeDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(ActionEvent event) {

			// Fired both by user selection and by setData's programmatic selection; a null item
			// means nothing is selected.
			String selectedReservoirName = (String) dialog._reservoirComboBox.getSelectedItem();

			if (selectedReservoirName == null) { return; }

			try
			{

				dialog.fillForm(selectedReservoirName);

			}
			catch (IOException ioe)
			{

				// Read failures are shown to the user, and the dialog stays open with its previous
				// plot.
				RMAIO.postError(dialog, ioe.getMessage());

			}

		}

	}

}
