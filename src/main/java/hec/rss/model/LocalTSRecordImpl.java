package hec.rss.model;

import hec.clientapp.model.TSRecordImpl;
import hec.heclib.util.HecTime;
import hec.io.DSSArrayContainer;
import hec.io.TimeSeriesContainer;
import hec.io.TimeSeriesContainerVertDatum;
import hec.model.LocalTSRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.Arrays;

import mil.army.usace.hec.metadata.VerticalDatum;
import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * In-memory time series record. The data is held locally, so the
 * load, read and write methods do nothing and always return true.
 */
public class LocalTSRecordImpl extends TSRecordImpl implements LocalTSRecord
{
	public LocalTSRecordImpl()
	{
		super();
	}

	/**
	 * creates a record of the given size with every value set to defaultValue
	 * @param timeSize
	 * @param defaultValue
	 */
	public LocalTSRecordImpl(int timeSize, double defaultValue)
	{
		// call super with null
		super(null, 0);
		// Both arrays are sized first so the fill covers every step. A timeSize of 0 gives an
		// empty record.
		_timeArray.setSize(timeSize);
		_dataArray.setSize(timeSize);
		Arrays.fill(_dataArray.array, defaultValue);
	}

	public LocalTSRecordImpl(TimeSeriesContainer container)
	{
		super(null, 0);
		load(container);
	}
	/**
	 * sets the _timeArray, _dataArray and other values
	 * from the given TimeSeriesContainer
	 * @param container
	 */
	private void load(TimeSeriesContainer container)
	{
		// A null container leaves the record empty. A zero or negative count only prints a
		// message.
		if(container==null) return;
		if(container.numberValues<=0) {
			System.out.println("load:no data in" + " TimeSeriesContainer");
			return;
		}

		// set size
		_dataArray.setSize(container.numberValues);
		// set values
		_dataArray.array = container.values;
		_timeArray.array = container.times;

		_dssPathname = container.fullName;
		_dssFilename = container.fileName;
		_units = container.units;
		_unitsType = container.type;


		//now populate _dssArray
		_dssArray = new DSSArrayContainer();
		// _dssArray shares the same two arrays as this record.
		_dssArray.dataArray = _dataArray.array;
		_dssArray.timeArray = _timeArray.array;
		_dssArray.numberValues = container.numberValues;
		_dssArray.setUnits(_units);
		_dssArray.setType(_unitsType);
		_dssArray.numberRead = container.numberValues;
		_dssArray.setDSSPath(_dssPathname);
		_dssArray.setFileName(_dssFilename);

		// Datum info is copied only for containers implementing VerticalDatum. Any exception,
		// including a failed cast, is printed and loading continues.
		if (container instanceof VerticalDatum) {
			try {
				_dssArray.
					setVerticalDatumInfo(
							((TimeSeriesContainerVertDatum)container).
								getVerticalDatumInfo());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Start and end come from the first and last entries of the times array, so it must be in
		// time order. At least one value is guaranteed by the count check above.
		_startTime = new HecTime(_timeArray.array[0]);
		_endTime=new HecTime(_timeArray.array[_timeArray.array.length-1]);
		_beginDate = _startTime.julian();
		_beginTime = _startTime.minute();
	}


	/**
	 * Data is already in memory, so every load, read and write is a no-op reporting success.
	 */
	public boolean loadRawTSData(DSSManager dssMgr)
	{
		return true;
	}

	public boolean loadRawTSData(RemoteWrapper server)
	{
		return true;
	}

	public boolean loadTSData(DSSManager dssMgr, HecTime startTime, HecTime endTime)
	{
		return true;
	}


	public boolean loadTSData(DSSManager dssMgr)
	{
		return true;
	}

	public boolean loadTSData(RemoteWrapper server, HecTime startTime, HecTime endTime)
	{
		return true;
	}

	public boolean loadTSData(RemoteWrapper server)
	{
		return true;
	}


	public boolean readData(BufferedReader in)
	{
		return true;
	}

	public boolean readDataFromRas(BufferedReader in)
	{
		return true;
	}

	public boolean writeData(BufferedWriter out)
	{
		return true;
	}

	public boolean writeDataToRas(BufferedWriter out)
	{
		return true;
	}


}
