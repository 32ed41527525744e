// Stand-in for the maker's mil.army.usace.hec.rmi.gfx2d.SimpleDSSDataFactory: makes the plot data of DSS records.
package mil.army.usace.hec.rmi.gfx2d;

import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;

import java.util.ArrayList;
import java.util.List;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

/**
 * Reads records through a DSS manager, in a time window ("start, end" as HecTime reads them).
 */
public class SimpleDSSDataFactory
{
	private final DSSManager _dssManager;

	public SimpleDSSDataFactory(DSSManager dssManager)
	{
		_dssManager = dssManager;
	}

	private static DSSIdentifier id(String file, String path, String timeWindow)
	{
		DSSIdentifier id = new DSSIdentifier(file, path);
		if (timeWindow != null && !timeWindow.isEmpty())
		{
			id.setTimeWindow(timeWindow);
		}
		return id;
	}

	/** The time series of the record, loaded. */
	public SimpleDSSData newSimpleDSSData(String file, String path, String timeWindow)
	{
		SimpleDSSTimeSeries ts = new SimpleDSSTimeSeries(_dssManager, id(file, path, timeWindow));
		ts.load();
		return ts;
	}

	/**
	 * The record's collection, loaded, when members (ids put in the F part as "C:id|F", in place of
	 * the member the path names) are given; else the time series of the record.
	 */
	public SimpleDSSData newSimpleDSSData(String file, String path, String timeWindow, List<String> collections)
	{
		if (collections == null || collections.isEmpty())
		{
			return newSimpleDSSData(file, path, timeWindow);
		}
		List<DSSIdentifier> members = new ArrayList<>();
		for (String member : collections)
		{
			DSSPathname p = new DSSPathname(path);
			p.setCollectionSequence(member);
			members.add(id(file, p.getPathname(), timeWindow));
		}
		SimpleDSSTimeSeriesCollection c = new SimpleDSSTimeSeriesCollection(_dssManager, id(file, path, timeWindow), members);
		c.load();
		return c;
	}
}
