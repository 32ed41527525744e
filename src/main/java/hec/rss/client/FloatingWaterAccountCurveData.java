/*
 * Holds one account's maximum and actual storage time series, plus the bucket geometry and water
 * depth pushed in through updateBucketValues, which then notifies observers. isTimeSeriesDataValid
 * reports whether both series have a container with values and times. The value getters assume
 * that holds, because they dereference the data sets without checks. The G2dData plotting methods
 * return empty arrays, fixed axis names and fixed bounds, so the curve values are read through the
 * package-private getters instead.
 */
package hec.rss.client;

import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;
import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;

import java.util.Arrays;

import rma.util.RMAConst;

public class FloatingWaterAccountCurveData extends G2dData{
	
	private final String _name;
	private final TimeSeriesDataSet _maxCurve;
	private final TimeSeriesDataSet _actualCurve;
	private final FloatingWaterAccountBucketDrawingProperties _drawingProperties;
	
	private double _width;
	private double _height;
	private double _leftX;
	private double _lowerY;
	
	private double _waterDepth;
	
	FloatingWaterAccountCurveData(final String name, final TimeSeriesDataSet maxCurve, final TimeSeriesDataSet actualCurve,
			final FloatingWaterAccountBucketDrawingProperties drawingProperties) {
		
		_name = name;
		_maxCurve = maxCurve;
		_actualCurve = actualCurve;
		_drawingProperties = drawingProperties;
	}
	

	/**
	 * The five values are only stored here; until the first call they stay at 0, since the
	 * constructor does not set them.
	 */
	void updateBucketValues(final double width, final double height, final double leftX, final double lowerY, final double waterDepth) {
		_width = width;
		_height = height;

		_leftX = leftX;
		_lowerY = lowerY;
		
		_waterDepth = waterDepth;
		
		setChanged();
		notifyObservers("update data");
	}

	

	boolean isTimeSeriesDataValid() {
		if (isTimeSeriesDataSetValid(_maxCurve) && isTimeSeriesDataSetValid(_actualCurve)) {
			return true;			
		}
		return false;
	}
	
	/**
	 * Rejects a null set, a null container, or null values or times; empty arrays still pass.
	 */
	private boolean isTimeSeriesDataSetValid(final TimeSeriesDataSet dataSet) {
		if (dataSet == null) {
			return false;
		}
		TimeSeriesContainer timeSeriesContainer;
		if ((timeSeriesContainer = dataSet.getData()) == null) {
			return false;
		}
		if (timeSeriesContainer.getValues() == null) {
			return false;
		}
		if (timeSeriesContainer.getTimes() == null) {
			return false;
		}
		return true;
	}
	
	FloatingWaterAccountBucketDrawingProperties getDrawingProperties() {
		return _drawingProperties;
	}

	public double[] getXValues() {
		return new double[0];
	}

	public double[] getYValues(int plot) {
		return new double[0];
	}

	@Override
	public String getXAxisName() {
		return "XAxis";
	}

	@Override
	public String getYAxisName() {
		return "YAxis";
	}

	public int getXAxisType() {
		return 0;
	}

	public int getYAxisType() {
		return 0;
	}

	public void load() {
	}

	public void unload() {
	}
	
	public String getName() {
		return _name;
	}

	@Override
	public WorldRect getBounds() {
		// The bounds do not depend on the data; WorldRect gets left, top (max y), right and bottom
		// (min y) in that order.
		final double minXValue = 0;
		final double maxXValue = 10.0;
		final double minYValue = 0;
		final double maxYValue = 14.0;
		
		return new WorldRect(minXValue, maxYValue, maxXValue, minYValue);
	}
	
	TimeSeriesDataSet getMaxCurve() {
		return _maxCurve;
	}
	
	TimeSeriesDataSet getActualCurve() {
		return _actualCurve;
	}

	double getBucketWidth() {
		return _width;
	}

	double getBucketHeight() {
		return _height;
	}

	double getLeftX() {
		return _leftX;
	}

	double getLowerY() {
		return _lowerY;
	}

	double getWaterDepth() {
		return _waterDepth;
	}
	
	/**
	 * Unlike getActualCurveValue, this reads through the container's getValue with no length
	 * check.
	 */
	double getMaxCurveValue(int timestep) {
		return getMaxCurve().getData().getValue(timestep);
	}
	
	double getActualCurveValue(int timestep) {
		double[] values = getActualCurve().getData().getValues();
		// A curve with no value at this time step counts as 0.
		return (values != null && timestep < values.length) ? values[timestep] : 0;
	}

	double getMaxMaxCurveValue() {
		return getRecordMaximum(getMaxCurve());
	}
	
	double getMaxActualCurveValue() {
		return getRecordMaximum(getActualCurve());
	}
	
	/**
	 * Undefined values are dropped before taking the maximum, so {2.0, undefined, 5.0} gives 5.0;
	 * if every value is undefined or the array is empty, getAsDouble throws
	 * NoSuchElementException.
	 */
	private double getRecordMaximum(final TimeSeriesDataSet set) {
		return Arrays.stream(set.getData().getValues())
			    .filter(d -> {
			        if (!RMAConst.isUndefinedValue(d)) {
			        	return true;
			        }
			        return false;
			    }).max().getAsDouble();
	}
}
