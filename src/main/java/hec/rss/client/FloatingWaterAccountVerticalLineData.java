/*
 * Holds the position of a vertical marker as a times array from a plotted series and a current
 * index into it. updateXValue stores a new index and notifies observers with "update data".
 * getXValue returns the time at that index. The axis names and bounds are null, the axis types are
 * 0, and load and unload do nothing.
 */
package hec.rss.client;

import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;

public class FloatingWaterAccountVerticalLineData extends G2dData {

	/**
	 * Only the reference is stored, not a copy of the array.
	 */
	private final int[] _times;
	/**
	 * Defaults to 0, so before any update getXValue returns the first time.
	 */
	private int _timeStepIndex;

	// ==================================================

	FloatingWaterAccountVerticalLineData(int[] times) {
		_times = times;
	}

	// ==================================================

	void updateXValue(int timeStepIndex) {
		_timeStepIndex = timeStepIndex;
		setChanged();
		notifyObservers("update data");
	}
	
	int getXValue() {
		// An index outside the array throws ArrayIndexOutOfBoundsException; for example, index 5
		// fails on a 5-element array.
		return _times[_timeStepIndex];
	}

	// ==================================================

	@Override
	public String getXAxisName() {
		return null;
	}

	@Override
	public String getYAxisName() {
		return null;
	}

	public int getXAxisType() {
		return 0;
	}

	public int getYAxisType() {
		return 0;
	}
	
	// ==================================================

	public void load() {
	}

	public void unload() {
	}

	@Override
	public WorldRect getBounds() {
		return null;
	}

}
