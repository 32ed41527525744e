/*
 * A horizontal slider whose positions 0 to n-1 index the entries of a HecTimeArray, converting
 * between position and time for the dialog's field and Go button.
 */
package hec.rss.client;

import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class FloatingWaterAccountJSlider extends JSlider {
	
	private final HecTimeArray _timeSeries;
	private final int _intervalInMinutes;
	
	FloatingWaterAccountJSlider(final HecTimeArray timeSeries, final int timeStepInterval) {
		// The maximum is numberElements - 1, so 97 times give positions 0 to 96.
		super(SwingConstants.HORIZONTAL, 0, timeSeries.numberElements() - 1, 0);

		_timeSeries = timeSeries;
		_intervalInMinutes = timeStepInterval;

		setPaintTicks(false);
		setPaintLabels(false);
		setSnapToTicks(false);
		setPaintLabels(false);
	}
	
	HecTime getFirstTime() {
		return _timeSeries.elementAt(0);
	}
	
	HecTime getLastTime() {
		return _timeSeries.elementAt(_timeSeries.numberElements() - 1);
	}

	public String getTimeStepString(int timeStepInt) {
		HecTime timeStep;
		String timeStepWithComma;
		String timeStepStringAsInt;
		
		// Commas and colons are removed from the dateAndTime(4) text so it can go straight into
		// the field that the Go button parses.
		timeStepWithComma = (timeStep = _timeSeries.elementAt(timeStepInt)).dateAndTime(4);
		timeStepStringAsInt = timeStepWithComma.replace(",", "");
		return timeStepStringAsInt.replace(":", "");
	}

	int getTimeStepInt(HecTime timeStep) {
		HecTime firstTimeStep;
		
		firstTimeStep = _timeSeries.elementAt(0);
		
		// The number of _intervalInMinutes intervals from the first time to timeStep becomes the
		// slider position.
		return firstTimeStep.computeNumberIntervals(timeStep, _intervalInMinutes);
	}
}
