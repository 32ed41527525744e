/*
 * Keeps the time state behind a scroll window on the system time-series plot: it reads a slider
 * position, turns that step into a time through the run time window, and offsets it by per-step
 * values from three time series. setData stores the slider and window, takes axis names and a
 * parameter id directly or from another plotted object, and registers this object as the slider's
 * change listener. On each slider change getScrollSettings recomputes the window bounds, and
 * observers are notified only if a bound moved. SysTSScrollViewGlyph reads the same bounds, plus
 * the lag and current-time positions, each time it draws. Offsets stay zero until setRouteTS
 * supplies the series.
 */
package hec.rss.client.systsplot;

import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dObject;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.model.RunTimeWindow;

import java.awt.event.AdjustmentEvent;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
This class represents a numeric glyph that is used to show a scroll bar in time series data display.  It
is responsible only for managing data - nothing about screen attributes typically nor drawing.
@see  SystemTSPlotPanel
*/
 
public class SysTSScrollViewData extends G2dData implements G2dObject, ChangeListener {

	public int[] _times;
	public double[] _ydata;
	public int _numberValues;
	public double[] _xdataOrg;
	public double[] _ydataOrg;
	int _xAxisType = 0;
	int _yAxisType = 0;
	int _lastRow = -1;
	int _firstRow = -1;
	int _selectedRow = -1;
	int _icolumn = -1;
	/**
	 * Static, so every instance shares one scratch buffer; the listener callbacks use only the
	 * boolean that getScrollSettings returns, not the bounds written into it.
	 */
	private static double[] scrollBuffer = new double[2];
	boolean _plotXvsY = false;
	boolean _loaded = false;
	G2dObject _g2dObject = null;
	JSlider _timeSlider = null;
	RunTimeWindow _rtw = null;
	/**
	 * Per-step series read at the slider value: lag positions the lag line, min offset sets the
	 * window's last bound, max offset sets its first bound.
	 */
	private TimeSeriesContainer _lagTSContainer;
	private TimeSeriesContainer _minoffTSContainer;
	private TimeSeriesContainer _maxoffTSContainer;

/**
This constructor sets the parameters to default values.
*/
		public SysTSScrollViewData() {
			this.name = "ScrollView Data";
			this.yunits = "yunits";
			this.xunits = "min";
		}

public void setData(JSlider timeSlider, RunTimeWindow rtw, double x, double y, String xname, String yname, int ipar) {
	_timeSlider = timeSlider;
	_rtw = rtw;
	xunits = xname;
	yunits = yname;
	setYParameterId(ipar);
	updateTimes();
	// Removing before adding keeps a single registration when setData is called again with the
	// same slider, so one slider move is not handled twice.
	_timeSlider.removeChangeListener(this);
	_timeSlider.addChangeListener(this);
	// Bounds are cleared and "reset data" is sent so observers redraw with the new settings.
	bounds = null;
	setChanged( );
	notifyObservers( "reset data" );
}

/**
 * Takes axis names, parameter id and GMT offset from obj when it is non-null, else placeholder
 * names and -1, then delegates to the overload without obj.
 */
public void setData(JSlider timeSlider, RunTimeWindow rtw, double x, double y, G2dObject obj) {
	_g2dObject = obj;
	String xname = "xunits";
	String yname = "yunits";
	int ipar = -1;
	if(_g2dObject != null) {
		xname = obj.getXAxisName();
		yname = obj.getYAxisName();
		ipar = obj.getYParameterId();
		setGmtOffset(obj.getGmtOffset());
	}
	setData(timeSlider, rtw, x, y, xname, yname, ipar);
}

public void setData(JSlider timeSlider, RunTimeWindow rtw, String xname, String yname, int ipar) {
	_timeSlider = timeSlider;
	_rtw = rtw;
	xunits = xname;
	yunits = yname;
	setYParameterId(ipar);
	updateTimes();
	_timeSlider.removeChangeListener(this);
	_timeSlider.addChangeListener(this);
	bounds = null;
	setChanged( );
	notifyObservers( "reset data" );
}

public void setData(JSlider timeSlider, RunTimeWindow rtw, G2dObject obj) {
	_g2dObject = obj;
	String xname = "xunits";
	String yname = "yunits";
	int ipar = -1;
	if(_g2dObject != null) {
		xname = obj.getXAxisName();
		yname = obj.getYAxisName();
		ipar = obj.getYParameterId();
		setGmtOffset(obj.getGmtOffset());
	}
	setData(timeSlider, rtw, xname, yname, ipar);
}

public boolean getScrollSettings(double[] values) {
	if(_timeSlider == null)
		return false;
	int jmin, imin;
	jmin = imin = _timeSlider.getValue();
	if(_rtw != null) {
		// The slider value is a step index; the run time window maps it to a time, read back as an
		// integer at granularity 1, while the raw step is kept in jmin. Without a window the step
		// itself is used as the time.
		HecTime htime = new HecTime(_rtw.getTimeAtStep(imin));
		htime.setTimeGranularity(1);
		imin = htime.value();
	}
	int lag = 0;
	int lead = 0;
	if(_minoffTSContainer != null) {
		// Indexed by the step jmin, not by the time, so each offset series needs a value for every
		// slider step.
		lag = (int)_minoffTSContainer.values[jmin];
	}
	if(_maxoffTSContainer != null) {
		lead = (int)_maxoffTSContainer.values[jmin];
	}
	int first = 0;
	int last = 0;
	// Results of zero or below stay 0. Example: time 1000, lead 120 and lag 30 give first 880 and
	// last 970; with time 100 and lead 120, first stays 0.
	if(imin - lead > 0)
		first = imin - lead;
	if(imin - lag > 0)
		last = imin - lag;
	values[0] = first;
	values[1] = last;
	boolean reload = false;
	// The cached bounds are updated on every call, including calls made while drawing, so reload
	// is true only when a bound differs from the previous call.
	if(first != _firstRow) {
		reload = true;
		_firstRow = first;
	}
	if(last != _lastRow) {
		reload = true;
		_lastRow = last;
	}
	return reload;
}
private void updateTimes() {
}

/**
Return the x axis name.
@return the name of the x axis.
*/
@Override
public String getXAxisName() {
	return "Minutes";
}

/**
Return the y axis name.
@return the y units.
*/
@Override
public String getYAxisName() {
	return yunits;
}

public int getXAxisType() {
	return 1;
}

public int getYAxisType() {
	return 0;
}

public void setXAxisType(int axisType) {
	_xAxisType = axisType;
}

public void setYAxisType(int axisType) {
	_yAxisType = axisType;
}

@Override
public int getYParameterId() {
	return -1;
}

@Override
public int getUnitSystem() {
	return 0;
}

public void load() {}

public void unload() {
}

@Override
public WorldRect getBounds() {
	return null;
}

public void adjustmentValueChanged(AdjustmentEvent e) {
	boolean reload = getScrollSettings(scrollBuffer);
	if(reload) {
	setChanged( );
	notifyObservers( "Table Scroll" );
	clearChanged( );
	}
	
}

public int getLagSelection() {
	if(_timeSlider == null)
		return 0;
	int jmin, imin;
	jmin = imin = _timeSlider.getValue();
	if(_rtw != null) {
		HecTime htime = new HecTime(_rtw.getTimeAtStep(imin));
		htime.setTimeGranularity(1);
		imin = htime.value();
	}
	double lag = 0;
	if(_lagTSContainer != null) {
		lag = _lagTSContainer.values[jmin];
	}
	// Example: time 1000 and a lag of 45.6 give 954.4, rounded to 954.
	return (int)Math.round(imin - lag);
}

/**
Show current time on system graph
@return the current slider time in minutes.
*/
public int getRowSelection() {
	if(_timeSlider == null)
		return 0;
	int imin = _timeSlider.getValue();
	if(_rtw != null) {
		HecTime htime = new HecTime(_rtw.getTimeAtStep(imin));
		htime.setTimeGranularity(1);
		imin = htime.value();
	}
	return imin;
}

@Override
public void stateChanged(ChangeEvent ce) {
		// Observers hear "Slider Moved" only when the window bounds actually changed; a move that
		// leaves both bounds the same causes no repaint.
		boolean reload = getScrollSettings(scrollBuffer);
		if(reload) {
		setChanged( );
		notifyObservers( "Slider Moved" );
		clearChanged( );
		}
}

public void setRouteTS(TimeSeriesContainer lagTSC, TimeSeriesContainer minTSC, TimeSeriesContainer maxTSC) {
	_lagTSContainer = lagTSC;
	_minoffTSContainer = minTSC;
	_maxoffTSContainer = maxTSC;
}

}
