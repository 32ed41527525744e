// Stand-in for the maker's mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeries: a DSS time-series record to plot.
package mil.army.usace.hec.rmi.gfx2d;

import hec.gfx2d.G2dGlyphFactory;
import hec.io.DSSIdentifier;
import hec.io.TimeSeriesContainer;

import java.rmi.RemoteException;
import java.util.Arrays;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

/**
 * The times (minutes) and values of the record in the identifier's time window, read by load.
 */
public class SimpleDSSTimeSeries extends SimpleDSSData
{
	private static final long serialVersionUID = 1L;

	static
	{
		G2dGlyphFactory.addMapping(SimpleDSSTimeSeries.class, SimpleDSSTimeSeriesGlyph.class);
	}

	public int[] tdata = new int[0];
	public double[] ydata = new double[0];
	public int numberValues;
	/** The data type of the record (e.g. INST-VAL, PER-AVER). */
	public String ytype = "";
	private TimeSeriesContainer _tsc;

	public SimpleDSSTimeSeries(DSSManager dssManager, DSSIdentifier id)
	{
		super(dssManager, id);
		setXAxisType(1);
	}

	/** Reads the record, unless it was read. */
	@Override
	public void load()
	{
		if (_loaded || _dssManager == null || _dssId == null)
		{
			return;
		}
		try
		{
			setData(_dssManager.readTS(_dssId, false));
		}
		catch (RemoteException | java.io.FileNotFoundException e)
		{
			System.out.println("SimpleDSSTimeSeries: can't read " + _dssId.getDSSPath() + " " + e);
		}
		_loaded = true;
	}

	/** Plots the container's times and values. */
	void setData(TimeSeriesContainer tsc)
	{
		_tsc = tsc;
		if (tsc == null)
		{
			tdata = new int[0];
			ydata = new double[0];
			numberValues = 0;
		}
		else
		{
			numberValues = Math.min(tsc.times == null ? 0 : tsc.times.length, tsc.values == null ? 0 : tsc.values.length);
			tdata = Arrays.copyOf(tsc.times == null ? new int[0] : tsc.times, numberValues);
			ydata = Arrays.copyOf(tsc.values == null ? new double[0] : tsc.values, numberValues);
			ytype = tsc.type == null ? "" : tsc.type;
			setUnits(tsc.units);
		}
		setChanged();
		notifyObservers();
	}

	public TimeSeriesContainer getTimeSeriesContainer()
	{
		return _tsc;
	}

	@Override
	public int size()
	{
		return numberValues;
	}

	@Override
	public double[] getXValues()
	{
		double[] x = new double[numberValues];
		for (int i = 0; i < numberValues; i++)
		{
			x[i] = tdata[i];
		}
		return x;
	}

	@Override
	public double[] getYValues(int curve)
	{
		return Arrays.copyOf(ydata, numberValues);
	}
}
