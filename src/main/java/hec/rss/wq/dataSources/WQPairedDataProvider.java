/*
 * Turns a water-quality Data definition into a PairedDataContainer for one subdomain and
 * constituent. Each call builds a DataSource through DataSourceFactory and goes on only when that
 * source is a PairedDataDataSource. It then puts a time window taken from WQTime into a
 * ParameterMap. For DssData with a PDCDataSet, a matching PDCRecord supplies the DSS file and path
 * to read; otherwise the source returns its own default paired data. The integer-id lookups keep
 * each container they find in a per-instance cache, while the string lookups read again on every
 * call.
 */
package hec.rss.wq.dataSources;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.flogger.FluentLogger;

import hec.data.TimeWindow;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;
import hec.rss.model.PDCDataSet;
import hec.rss.model.PDCRecord;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.PairedDataDataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.PairedDataProvider;
import hec.wqenginecore.WQTime;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.timeSeries.DssData;

import java.util.HashMap;
import java.util.Map;

public class WQPairedDataProvider implements PairedDataProvider
{

	public static final FluentLogger logger = FluentLogger.forEnclosingClass();

	private final PDCDataSet pdcDataSet;
	private final WQTime wqTime;

	/**
	 * Maps subdomain id to constituent id to container. It is excluded from JSON and Java
	 * serialization.
	 */
	@JsonIgnore
	private transient Map<Integer, Map<Integer, PairedDataContainer>> _cacheMap;

	public WQPairedDataProvider(PDCDataSet pdcSet, WQTime wqTime)
	{
		this.pdcDataSet = pdcSet;
		this.wqTime = wqTime;
		_cacheMap = new HashMap<>();
	}

	/**
	 * Uses the WQTime given to the constructor in place of a per-call time.
	 */
	public PairedDataContainer getDataValues(Data data, String subdomain, String parameter)
	{
		return getDataValues(data, wqTime, subdomain, parameter);
	}

	public PairedDataContainer getDataValues(Data data, WQTime wqTime, String subDomain, String parameter)
	{
		PairedDataContainer pdc = null;
		if(data != null)
		{
			final DataSource pdDataSource = DataSourceFactory.createDataSource(data);
			if(pdDataSource instanceof PairedDataDataSource)
			{
				final PairedDataDataSource pairedDataSource = (PairedDataDataSource) pdDataSource;
				ParameterMap parameterMap = new ParameterMap();
				// When wqTime is null this is null, and the null window is still stored in the
				// map.
				TimeWindow timeWindow = createTimeWindow(wqTime);
				parameterMap.put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, timeWindow);
				// Only DssData with a non-null pdcDataSet can produce a record; every other case
				// falls through to the default read.
				PDCRecord pairedDataRecord = findRecordForData(data, subDomain, parameter);
				if(pairedDataRecord != null)
				{
					pdc = pairedDataSource.getPairedData(parameterMap, pairedDataRecord.getDSSFilename(), pairedDataRecord.getDSSPathname());
				}
				else
				{
					pdc = pairedDataSource.getPairedData(parameterMap);
				}
			}
			else
			{
				logger.atWarning().log("Built DataSource is not of type PairedDataDataSource, its:" + pdDataSource);
			}
		}
		else
		{
			logger.atWarning().log("Supplied Data is null");
		}
		return pdc;
	}

	/**
	 * _cacheMap is left as it is, so cached containers outlive a reset.
	 */
	public void reset()
	{
		// Nothing to do.
	}

	/**
	 * Uses the stored WQTime, like the string overload.
	 */
	public PairedDataContainer getDataValues(Data data, int subdomainId, int parameter)
	{
		return getDataValues(data, wqTime, subdomainId, parameter);
	}

	public PairedDataContainer getDataValues(Data data, WQTime wqTime, int subdomainId, int parameter)
	{
		PairedDataContainer pdc = null;
		if(data != null)
		{
			final DataSource pdDataSource = DataSourceFactory.createDataSource(data);
			if(pdDataSource instanceof PairedDataDataSource)
			{
				final PairedDataDataSource pairedDataSource = (PairedDataDataSource) pdDataSource;
				ParameterMap parameterMap = new ParameterMap();
				TimeWindow timeWindow = createTimeWindow(wqTime);
				parameterMap.put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, timeWindow);
				// The lookup below assigns the record inside the condition. If data is not DssData
				// or pdcDataSet is null, the check stops early, so the record stays null and
				// nothing is logged.
				PDCRecord pairedDataRecord = null;
				// Constituent ids are stored in the PDC data set offset by 2000
				if(data instanceof DssData &&
						pdcDataSet != null &&
						(pairedDataRecord = pdcDataSet.getPDCRecord(subdomainId, parameter + RssModelVariableConstants.WQID_OFFSET)) == null)
				{
					logger.atInfo().log("Failed to find PDC record for subDomainId:" +
							subdomainId + " constituentId:" + parameter + " in " + pdcDataSet.getName());
				}

				if(pairedDataRecord != null)
				{
					// The cache is checked before any read. Its keys are the raw subdomain and
					// constituent ids, without the offset and without data or wqTime. So a repeat
					// call with the same ids returns the first container found, even if a
					// different time was passed.
					Map<Integer, PairedDataContainer> wqCache = _cacheMap.get(subdomainId);
					if(wqCache != null)
					{
						PairedDataContainer pairedDataContainer = wqCache.get(parameter);
						if(pairedDataContainer != null)
						{
							return pairedDataContainer;
						}
					}

					final String pdcPathname = pairedDataRecord.getDSSPathname();
					pdc = pairedDataSource.getPairedData(parameterMap, pairedDataRecord.getDSSFilename(), pdcPathname);
					// Only non-null containers are cached, so a failed read is tried again on the
					// next call.
					if(pdc != null)
					{
						pdcDataSet.printLogMessage("Using WQ IC PDC Record " + pdc +
								" for subdomain " + subdomainId + " constituent " + parameter);
						if(wqCache == null)
						{
							wqCache = new HashMap<>();
							_cacheMap.put(subdomainId, wqCache);
						}
						wqCache.put(parameter, pdc);
					}
				}
				else
				{
					// Results read without a record are never cached.
					pdc = pairedDataSource.getPairedData(parameterMap);
				}
			}
			else
			{
				logger.atWarning().log("Built DataSource is not of type PairedDataDataSource, it's:" + pdDataSource);
			}
		}
		else
		{
			logger.atWarning().log("Supplied Data is null for constituent id " + parameter);
		}
		return pdc;
	}

	/**
	 * Gives a window that includes both the start and the end time, or null when no WQTime is
	 * given.
	 */
	private static TimeWindow createTimeWindow(WQTime wqTime)
	{
		TimeWindow timeWindow = null;
		if(wqTime != null)
		{
			HecTime startTime = new HecTime(wqTime.getStartTimeString());
			HecTime endTime = new HecTime(wqTime.getEndTimeString());
			timeWindow = new TimeWindow(startTime.getJavaDate(0), true, endTime.getJavaDate(0), true);
		}
		return timeWindow;
	}

	private PDCRecord findRecordForData(Data data, String subdomain, String constituent)
	{
		PDCRecord pairedDataRecord = null;
		if(data instanceof DssData)
		{
			pairedDataRecord = findPDCRecord(subdomain, constituent);
		}
		return pairedDataRecord;
	}

	private PDCRecord findPDCRecord(String subdomain, String constituent)
	{
		PDCRecord pairedDataRecord = null;
		if(pdcDataSet != null)
		{
			// First tries the combined key, then the subdomain alone. For example, subdomain
			// "Pool" and constituent "Temp" try "Pool-Temp" and then "Pool". The subdomain must be
			// non-null.
			String key = subdomain.concat("-").concat(constituent);
			pairedDataRecord = pdcDataSet.getPDCRecord(key, constituent);
			if(pairedDataRecord == null)
			{
				pairedDataRecord = pdcDataSet.getPDCRecord(subdomain, constituent);
			}

			if(pairedDataRecord == null)
			{
				logger.atInfo().log("Failed to find PDC record for " + subdomain + " " + constituent +
						" in " + pdcDataSet.getName());
			}
		}
		return pairedDataRecord;
	}

	/**
	 * The wqTime argument is not used. The result is 0 when data is null or the built source is
	 * not a PairedDataDataSource.
	 */
	public int getCurve(Data data, WQTime wqTime, String subDomain, String parameter)
	{
		int curve = 0;
		if(data != null)
		{
			final DataSource pdDataSource = DataSourceFactory.createDataSource(data);
			if(pdDataSource instanceof PairedDataDataSource)
			{
				final PairedDataDataSource pairedDataSource = (PairedDataDataSource) pdDataSource;
				final PDCRecord pairedDataRecord = findRecordForData(data, subDomain, parameter);
				if(pairedDataRecord != null)
				{
					curve = pairedDataRecord.getCurveIndex();
				}
				else
				{
					// With no record, the source is asked for its own curve, with null passed as
					// its argument.
					curve = pairedDataSource.getCurve(null);
				}
			}
			else
			{
				logger.atWarning().log("Built DataSource is not of type PairedDataDataSource, its:" + pdDataSource);
			}
		}
		else
		{
			logger.atWarning().log("Supplied Data is null");
		}
		return curve;
	}

	/**
	 * Returns curve index 0 for any arguments.
	 */
	public int getCurve(Data data, WQTime wqTime, int subdomainId, int parameter)
	{
		return 0;
	}
}
