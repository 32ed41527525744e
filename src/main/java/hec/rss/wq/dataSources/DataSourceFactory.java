/*
 * Maps a water-quality Data definition to the matching UI DataSource by checking its runtime type
 * and wrapping it in the matching source class. Both paired-data providers call it and then test
 * the result's type, so a null here reaches them as a failed type check.
 */
package hec.rss.wq.dataSources;

import hec.rss.wq.dataSources.ambient.AmbientDataSource;
import hec.rss.wq.dataSources.constant.ConstantDataSource;
import hec.rss.wq.dataSources.elevation.ElevationDataSource;
import hec.rss.wq.dataSources.excel.ExcelDataSource;
import hec.rss.wq.dataSources.latlong.LatLongDataSource;
import hec.rss.wq.dataSources.obs.ComputedCloudinessDataSource;
import hec.rss.wq.dataSources.pairedData.PairedCurveDataSource;
import hec.rss.wq.dataSources.pairedData.PairedDataSource;
import hec.rss.wq.dataSources.table.TableDataSource;
import hec.rss.wq.dataSources.timeSeries.DssDataSource;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.ambient.AmbientData;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.elevation.ElevationData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.latlong.LatLongData;
import hec.wqenginecore.dataSource.obs.ObservedData;
import hec.wqenginecore.dataSource.pairedData.PairedCurveData;
import hec.wqenginecore.dataSource.pairedData.PairedData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;

public class DataSourceFactory
{
	/**
	 * Private so the class is never instantiated and is used only through its static method.
	 */
	private DataSourceFactory()
	{
	}

	/**
	 * The checks run in a fixed order and the first instanceof match wins, so an object that
	 * passes more than one check is handled by the earliest. Null input fails every check and
	 * returns null.
	 */
	public static DataSource createDataSource(Data data)
	{
		if(data instanceof TableData)
		{
			return new TableDataSource((TableData) data);
		}
		else if(data instanceof PairedCurveData)
		{
			return new PairedCurveDataSource((PairedCurveData) data);
		}
		else if(data instanceof PairedData)
		{
			return new PairedDataSource((PairedData) data);
		}
		else if(data instanceof ObservedData)
		{
			// ObservedData is wrapped as a computed-cloudiness source, not as a plain time-series
			// source.
			return new ComputedCloudinessDataSource((ObservedData) data);
		}
		else if(data instanceof DssData)
		{
			return new DssDataSource((DssData) data);
		}
		else if(data instanceof ConstantData)
		{
			return new ConstantDataSource((ConstantData) data);
		}
		else if(data instanceof ElevationData)
		{
			return new ElevationDataSource((ElevationData) data);
		}
		else if(data instanceof ExcelData)
		{
			return new ExcelDataSource((ExcelData) data);
		}
		else if(data instanceof LatLongData)
		{
			return new LatLongDataSource((LatLongData) data);
		}
		else if(data instanceof AmbientData)
		{
			return new AmbientDataSource((AmbientData) data);
		}
		else
		{
			// Any other Data subtype, or null, yields no source.
			return null;
		}
	}
}
