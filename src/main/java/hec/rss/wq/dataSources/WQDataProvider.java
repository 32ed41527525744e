package hec.rss.wq.dataSources;

import hec.clientapp.model.TSDataSet;
import hec.data.TimeWindow;
import hec.heclib.util.HecTime;
import hec.hecmath.HecMathException;
import hec.io.DSSIdentifier;
import hec.io.TimeSeriesContainer;
import hec.model.TSRecord;
import hec.rss.wq.dataSources.timeSeries.DssDataSource;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.DataProvider;
import hec.wqenginecore.WQTime;
import hec.wqenginecore.dataSource.Data;

import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class WQDataProvider implements DataProvider
{

	public static final Logger logger = Logger.getLogger(WQDataProvider.class.getName());
	/**
	 * Key under which the WQTime is passed to data sources through the ParameterMap.
	 */
	public static final ParameterMap.Id<WQTime> WQ_TIME_PARAMETER = new ParameterMap.Id<>();
	private TSDataSet dataSet;

	public WQDataProvider()
	{
	}

	public WQDataProvider(TSDataSet dataSet)
	{
		this();
		this.dataSet = dataSet;
	}

	@Override
	public double[] getDataValues(Data data, WQTime wqTime, String subdomain, String parameter)
	{
		// With no subdomain object, addParameters is skipped and only the name is used.
		return loadDataValues(data, wqTime, null, subdomain, parameter);
	}

	/**
	 * subdomain must be non-null; its toString() becomes the name for record lookup and logging.
	 */
	public double[] getDataValues(Data data, WQTime wqTime, @Nonnull Object subdomain, String parameter)
	{
		return loadDataValues(data, wqTime, subdomain, subdomain.toString(), parameter);
	}

	/**
	 * Returns null when the source is not time-series, when no matching record is found, or when
	 * the source returns other than exactly one container.
	 */
	public double[] loadDataValues(Data data, WQTime wqTime, Object subdomain, String subDomainName, String parameter)
	{
		double[] vals = null;

		logger.info("Looking for WQ Time Series data for " + subDomainName + " - " + parameter);

		HecTime startTime = new HecTime(wqTime.getStartTimeString());
		HecTime endTime = new HecTime(wqTime.getEndTimeString());

		final DataSource timeSeriesDataSource = DataSourceFactory.createDataSource(data);
		if(timeSeriesDataSource instanceof TimeSeriesDataSource)
		{
			final TimeSeriesDataSource tsDataSource = (TimeSeriesDataSource) timeSeriesDataSource;
			ParameterMap parameterMap = new ParameterMap();
			if(parameterMap.get(TimeSeriesDataSource.TIME_WINDOW_PARAMETER) == null)
			{
				// Both ends of the window are inclusive.
				TimeWindow timeWindow = new TimeWindow(startTime.getJavaDate(0), true, endTime.getJavaDate(0), true);
				parameterMap.put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, timeWindow);
			}
			parameterMap.put(WQ_TIME_PARAMETER, wqTime);
			if(subdomain != null)
			{
				timeSeriesDataSource.addParameters(parameterMap, subdomain);
			}
			List<TimeSeriesContainer> tsContainers = tsDataSource.getTimeSeries(parameterMap);
			// With a data set, these three types read values from its record, and tsContainers are
			// not used.
			if(dataSet != null && ("DSSData".equals(data.getType()) ||
					"LatLongData".equals(data.getType()) || "ObservedData".equals(data.getType())))
			{
				TSRecord timeSeries = findTSRecord(subDomainName, parameter);
				if(timeSeries != null)
				{
					timeSeries.getTSArray();
					// Interval in minutes. The cast applies before the division, e.g. 90.5 s
					// becomes 90 and then 1 minute; anything under 60 s gives 0.
					vals = timeSeries.getInterpolatedTSArray(startTime, endTime, (int)wqTime.getWQDeltaTinSec()/60);
				}
				else
				{
					String message = "Failed to find matching Water Quality Time Series Record in '" + dataSet + "' for " +
							subDomainName + " - " + parameter;
					logger.warning(message);
					dataSet.printWarningMessage(message);
				}
			}
			else if(tsContainers.size() == 1)
			{
				// Only a single container is used; zero or several leave vals null.
				TimeSeriesContainer tsContainer = tsContainers.get(0);
				try
				{
					tsContainer = DssDataSource.trimTimeSeries(tsContainer, startTime, endTime);
					vals = tsContainer.getValues();
				}
				catch(HecMathException e)
				{
					// If trimming fails, the untrimmed values over the full series are returned.
					vals = tsContainer.getValues();
				}
			}
		}
		return vals;
	}

	/**
	 * Provides the DSSFile and Path combo identifier for a DSS-Data based
	 * time-series NOT a latlong-data based time-series.
	 * Will return null for time-series not based on DSS (such as ObservedData or latlong data based TS).
	 *
	 * @param data         Data definition defining what time-series is being requested. Used to
	 *                     discover if the time-series is based on a TimeSeriesDataSource subclass or not.
	 * @param subdomain    Sub-domain identifier this is the value that is used to find the matching TSRecord.
	 * @param parameter    Water Quality Constituent parameter used to find the matching TSRecord.
	 *
	 * @return DSSIdentifier representing the combination of the DSS-File and Path for the data that will be used.
	 */
	public DSSIdentifier getLocationFileAndPath(Data data, String subdomain, String parameter)
	{
		DSSIdentifier dssFileAndPath = null;
		final DataSource timeSeriesDataSource = DataSourceFactory.createDataSource(data);
		// Only DSSData qualifies here, unlike loadDataValues, which also uses records for
		// LatLongData and ObservedData.
		if(timeSeriesDataSource instanceof TimeSeriesDataSource && dataSet != null &&
				"DSSData".equals(data.getType()))
		{
			TSRecord timeSeries = findTSRecord(subdomain, parameter);
			if(timeSeries != null)
			{
				dssFileAndPath = new DSSIdentifier(timeSeries.getDSSFilename(), timeSeries.getDSSPathname());
			}
		}
		return dssFileAndPath;
	}

	/**
	 * Tries "subDomain-parameter" first, then subDomain alone, e.g. "Res1-Temp" then "Res1".
	 * dataSet must be non-null; callers check this.
	 */
	private TSRecord findTSRecord(String subDomain, String parameter)
	{
		String key = subDomain + "-" + parameter;
		TSRecord timeSeries = dataSet.getTSRecord(key, parameter);
		if(timeSeries == null)
		{
			timeSeries = dataSet.getTSRecord(subDomain, parameter);
		}
		return timeSeries;
	}

}
