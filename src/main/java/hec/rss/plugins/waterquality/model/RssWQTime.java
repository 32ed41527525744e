/*
 * Fills the inherited water-quality timing fields from a run time window, then derives the
 * water-quality sub-step and the current time of each step. setWQTimeFromRTW has to run before
 * setWQTimeStep and setCurrentTimeForStep, because both read the hydrologic step length that it
 * stores. setTimeOffset shifts step counting for restored runs and reads the current step left by
 * the last setCurrentTimeForStep call.
 */
package hec.rss.plugins.waterquality.model;

import hec.heclib.util.HecTime;
import hec.model.RunTimeWindow;
import hec.rss.model.TimeStepUtil;
import hec.wqenginecore.WQTime;

import java.time.Duration;

public class RssWQTime extends WQTime
{

	private int timeStepUnit;
	
	/**
	 * Initialize WQTime from RTW
	 * 
	 * @param rtw
	 */
	public void setWQTimeFromRTW(RunTimeWindow rtw)
	{
		_startTime = rtw.getStartTime().dateAndTime(-13);
		_endTime = rtw.getEndTime().dateAndTime(-13);
		_lookbackTime = rtw.getLookbackTime().dateAndTime(-13);
		_deltaTinSec = rtw.getTimeStepSeconds();
		_nSteps= rtw.getForecastSteps();
		_nLookbackSteps = rtw.getNumLookbackSteps();

		// A window loaded this way starts with no restore offset and no steps to redo.
		_offset = 0;
		_redoSteps = 0;
	}
	

	/**
	 * Set the WQ time step
	 * @param wqTimeStep Can be -1 to use the hydrologic time step
	 * @param timeStepUnit 0 = seconds, 1 = minutes, 2 = hours, 3 = days
	 */
	public void setWQTimeStep(int wqTimeStep, int timeStepUnit) {
		this.timeStepUnit = timeStepUnit;
		Duration duration;
		switch (timeStepUnit)
		{
			case 0:
				duration = Duration.ofSeconds(wqTimeStep);
				break;
			case 1:
				duration = Duration.ofMinutes(wqTimeStep);
				break;
			case 2:
				duration = Duration.ofHours(wqTimeStep);
				break;
			case 3:
				duration = Duration.ofDays(wqTimeStep);
				break;
			// Any unit code outside 0 to 3 falls back to the duration of
			// TimeStepUtil.TIME_STEP_ALL.
			default:
				duration = TimeStepUtil.TIME_STEP_ALL.getDuration();
				break;
		}
		if (wqTimeStep != -1) {
			_wqDeltaTinSec = duration.getSeconds();
		} else {
			_wqDeltaTinSec = _deltaTinSec;
		}
		
		// Example: a 3600 s hydrologic step with a 15-minute water-quality step gives 3600 / 900 =
		// 4 sub-steps per hydrologic step.
		_wqStepsPerHydroStep = (int)Math.round(_deltaTinSec / _wqDeltaTinSec);
	}
	

	/**
	 * Set the current time for the step
	 * @param step
	 * @param wqStep
	 */
	public void setCurrentTimeForStep(int step, int wqStep)
	{
		int currentNumberOfTimeSteps = step + _offset;
		HecTime startTime = new HecTime(_startTime);
		int seconds = currentNumberOfTimeSteps * (int)_deltaTinSec;
		// Example: step 2, offset 0, 3600 s hydrologic step, 900 s water-quality step and wqStep 1
		// give 7200 + 900 = 8100 s past the start.
		seconds += wqStep * (int)_wqDeltaTinSec;
		startTime.addSeconds(seconds);
		_currentTime = startTime.dateAndTime(-13);
		// Elapsed days from the start; 8100 s gives 0.09375.
		_currentTimeDays = seconds / (60.0 * 60 * 24) ;
		_currentStep = currentNumberOfTimeSteps;
	}
	
	/***
	 * Set the offset for restored runs
	 * @param rtw
	 * @param restoredRTW
	 */
	public void setTimeOffset(RunTimeWindow rtw, RunTimeWindow restoredRTW)
	{
		long restoredStart = rtw.getStartTime().getTimeInMillis();
		long currentStartTime = restoredRTW.getStartTime().getTimeInMillis();

		// Start times are in milliseconds, so the difference is turned into seconds and then into
		// hydrologic steps; 7200 s with 3600 s steps gives an offset of 2.
		long difference = restoredStart - currentStartTime;
		difference /= 1000;
		int tmpOffset = (int)difference;
		tmpOffset = (int)Math.round(tmpOffset / _deltaTinSec);
		_offset = tmpOffset;
		
		_nLookbackSteps = rtw.getNumLookbackSteps();

		// When the offset is zero or negative, _redoSteps keeps its earlier value.
		if (_offset > 0)
		{
			_redoSteps = _currentStep - _offset;
		}
	}
}
