package hec.wqenginecore;

import hec.io.PairedDataContainer;
import hec.wqenginecore.dataSource.Data;

/**
 * Paired Data provider interface
 * Retrieve paired data for the run
 *
 */
public interface PairedDataProvider {
	/**
	 * Get paired data data values
	 * @param wqPairedData - the paried data definition
	 * @param parameterName - the name of the parameter 
	 * @param timeseriesName - the name of the timeseries data 
	 * @return PairedDataContainer
	 */
	PairedDataContainer getDataValues(Data wqPairedData, String parameterName, String timeseriesName);

	/**
	 * Get paired data data values
     * @param data - the paried data definition
	 * @param wqRTW - the Run Time Window
	 * @param parameterName - the name of the parameter 
	 * @param timeseriesName - the name of the timeseries data 
	 * @return PairedDataContainer
	 */
	PairedDataContainer getDataValues(Data data, WQTime wqRTW, 
			String parameterName, String timeseriesName);

	/**
	 * Get paired data data values
	 * @param data - the paried data definition
	 * @param locationStep - the location step number
	 * @param constituent - the constituent
	 * @return PairedDataContainer
	 */
	PairedDataContainer getDataValues(Data data, 
			int locationStep, int constituent);

	/**
	 * Get paired data data values
	 * @param data - the paried data definition
	 * @param wqRTW - the Run Time Window
	 * @param locationStep - the location step number
	 * @param constituent - the constituent
	 * @return PairedDataContainer
	 */
	PairedDataContainer getDataValues(Data data, WQTime wqRTW, 
			int locationStep, int constituent);
	
	/**
	 * Get paired data "current" curve number - aka what index into the array of curves
	 * @param data - the paried data definition
	 * @param wqRTW - the Run Time Window
	 * @param parameterName - the name of the parameter
	 * @param timeseriesName - the name of the timeseries data
	 * @return int
	 */
	int getCurve(Data data, WQTime wqRTW, 
			String parameterName, String timeseriesName);

	/**
	 * Curve-index counterpart of the location-step getDataValues overloads. It selects the curve
	 * within the run time window by location step and constituent number, not by parameter and
	 * timeseries name.
	 */
	int getCurve(Data data, WQTime wqRTW,
				  int locationStep, int constituent);
}
