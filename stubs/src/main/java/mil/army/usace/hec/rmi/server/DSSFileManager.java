// Stand-in for the maker's mil.army.usace.hec.rmi.server.DSSFileManager: the server's access to DSS files, through the DSS library (hec.heclib).
package mil.army.usace.hec.rmi.server;

import hec.heclib.dss.CondensedReference;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecPairedData;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.io.DSSArrayContainer;
import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;
import hec.io.TextContainer;
import hec.io.TimeSeriesContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

/**
 * Reads and writes the records of DSS files of this machine for the clients. Time series are read
 * in the time window of the identifier when it has one.
 */
public class DSSFileManager extends PortableRmiObject implements DSSManager
{
	public DSSFileManager() throws RemoteException
	{
		super();
	}

	@Override
	public boolean isAlive()
	{
		return true;
	}

	@Override
	public boolean fileAccessible(String fileName)
	{
		if (fileName == null)
		{
			return false;
		}
		// A file that doesn't exist yet is accessible when it can be made in its folder.
		File f = new File(fileName).getAbsoluteFile();
		if (!f.exists())
		{
			File parent = f.getParentFile();
			return parent == null || parent.isDirectory() || parent.mkdirs();
		}
		return f.canRead();
	}

	private static HecTimeSeries timeSeries(DSSIdentifier id)
	{
		HecTimeSeries ts = new HecTimeSeries();
		if (ts.setDSSFileName(id.getFileName(), true) != 0)
		{
			return null;
		}
		ts.setPathname(id.getDSSPath());
		if (id.getStartTime() != null && id.getEndTime() != null && id.getStartTime().isDefined() && id.getEndTime().isDefined())
		{
			ts.setTimeWindow(id.getStartTime(), id.getEndTime());
		}
		return ts;
	}

	@Override
	public TimeSeriesContainer readTS(DSSIdentifier id, boolean trimMissing)
	{
		HecTimeSeries ts = timeSeries(id);
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		return ts != null && ts.read(tsc, trimMissing) == 0 ? tsc : null;
	}

	@Override
	public DSSArrayContainer read(DSSIdentifier id)
	{
		TimeSeriesContainer tsc = readTS(id, false);
		if (tsc == null)
		{
			return null;
		}
		DSSArrayContainer c = new DSSArrayContainer();
		c.setFileName(id.getFileName());
		c.setDSSPath(id.getDSSPath());
		c.setTimeWindow(id.getStartTime(), id.getEndTime());
		c.setUnits(tsc.units);
		c.setType(tsc.type);
		c.timeArray = tsc.times;
		c.dataArray = tsc.values;
		c.numberValues = tsc.numberValues;
		c.numberRead = tsc.numberValues;
		return c;
	}

	@Override
	public PairedDataContainer readPairedDataContainer(DSSIdentifier id)
	{
		HecPairedData pd = new HecPairedData();
		if (pd.setDSSFileName(id.getFileName(), true) != 0)
		{
			return null;
		}
		pd.setPathname(id.getDSSPath());
		PairedDataContainer pdc = new PairedDataContainer();
		pdc.fullName = id.getDSSPath();
		return pd.read(pdc) == 0 ? pdc : null;
	}

	@Override
	public int write(TimeSeriesContainer tsc)
	{
		HecTimeSeries ts = new HecTimeSeries();
		if (tsc == null || ts.setDSSFileName(tsc.fileName) != 0)
		{
			return -1;
		}
		ts.setPathname(tsc.fullName);
		return ts.write(tsc);
	}

	@Override
	public int write(PairedDataContainer pdc)
	{
		HecPairedData pd = new HecPairedData();
		if (pdc == null || pd.setDSSFileName(pdc.fileName) != 0)
		{
			return -1;
		}
		pd.setPathname(pdc.fullName);
		return pd.write(pdc);
	}

	@Override
	public int write(DSSIdentifier id, double[] values, int numberValues, boolean storeAsDoubles, boolean compress)
	{
		return write(id, values, numberValues, storeAsDoubles, compress, true);
	}

	/** Regular values at the interval of the pathname's E part, from the identifier's start time. */
	@Override
	public int write(DSSIdentifier id, double[] values, int numberValues, boolean storeAsDoubles, boolean compress, boolean overwrite)
	{
		int interval = HecTimeSeriesBase.getIntervalFromEPart(new DSSPathname(id.getDSSPath()).getEPart());
		if (interval <= 0 || id.getStartTime() == null || values == null)
		{
			return -1;
		}
		int n = Math.min(numberValues, values.length);
		int[] times = new int[n];
		for (int i = 0; i < n; i++)
		{
			times[i] = id.getStartTime().value() + i * interval;
		}
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		tsc.set(Arrays.copyOf(values, n), times);
		tsc.fullName = id.getDSSPath();
		tsc.fileName = id.getFileName();
		tsc.interval = interval;
		tsc.storedAsdoubles = storeAsDoubles;
		tsc.compressData = compress;
		return write(tsc);
	}

	private static HecDSSUtilities utilities(String fileName, boolean mustExist)
	{
		HecDSSUtilities u = new HecDSSUtilities();
		return u.setDSSFileName(fileName, mustExist) == 0 ? u : null;
	}

	@Override
	public int writeTextData(DSSIdentifier id, TextContainer text)
	{
		HecDSSUtilities u = utilities(id.getFileName(), false);
		if (u == null || text == null)
		{
			return -1;
		}
		text.fullName = id.getDSSPath();
		text.fileName = id.getFileName();
		return u.writeText(text);
	}

	@Override
	public TextContainer readTextData(DSSIdentifier id)
	{
		HecDSSUtilities u = utilities(id.getFileName(), true);
		return u == null ? null : u.readText(id.getDSSPath());
	}

	private static Vector<String> catalog(String fileName, String pattern)
	{
		HecDSSUtilities u = utilities(fileName, true);
		return u == null ? new Vector<>() : new Vector<>(Arrays.asList(u.getCatalog(true, pattern)));
	}

	@Override
	public Vector searchDSSPaths(DSSIdentifier id)
	{
		return catalog(id.getFileName(), id.getDSSPath());
	}

	@Override
	public Vector searchDSSPaths(DSSIdentifier id, String fPart)
	{
		DSSPathname p = new DSSPathname(id.getDSSPath());
		p.setFPart(fPart);
		return catalog(id.getFileName(), p.getPathname());
	}

	@Override
	public Vector searchDSSPaths(DSSIdentifier id, String a, String b, String c, String d, String e, String f)
	{
		return catalog(id.getFileName(), "/" + a + "/" + b + "/" + c + "/" + d + "/" + e + "/" + f + "/");
	}

	@Override
	public String[] getPathnameList(DSSIdentifier id, boolean condensed)
	{
		return catalog(id.getFileName(), null).toArray(new String[0]);
	}

	@Override
	public List<CondensedReference> getCondensedCatalog(String fileName)
	{
		List<CondensedReference> refs = new ArrayList<>();
		for (String p : catalog(fileName, null))
		{
			refs.add(new CondensedReference(p, p));
		}
		return refs;
	}

	@Override
	public int recordType(DSSIdentifier id)
	{
		if (readPairedDataContainer(id) != null)
		{
			return 200;
		}
		TimeSeriesContainer tsc = readTS(new DSSIdentifier(id.getFileName(), id.getDSSPath()), false);
		if (tsc != null)
		{
			return tsc.interval > 0 ? 100 : 110;
		}
		return readTextData(id) != null ? 300 : 0;
	}

	@Override
	public boolean getTimeSeriesExtents(DSSIdentifier id, HecTime start, HecTime end)
	{
		TimeSeriesContainer tsc = readTS(new DSSIdentifier(id.getFileName(), id.getDSSPath()), true);
		if (tsc == null || tsc.numberValues == 0)
		{
			return false;
		}
		start.set(tsc.times[0]);
		end.set(tsc.times[tsc.numberValues - 1]);
		return true;
	}

	@Override
	public boolean getTSRecordInfo(DSSIdentifier id, HecTime start, HecTime end, stringContainer units, stringContainer type)
	{
		TimeSeriesContainer tsc = readTS(new DSSIdentifier(id.getFileName(), id.getDSSPath()), true);
		if (tsc == null)
		{
			return false;
		}
		units.string = tsc.units;
		type.string = tsc.type;
		if (tsc.numberValues > 0)
		{
			start.set(tsc.times[0]);
			end.set(tsc.times[tsc.numberValues - 1]);
		}
		return true;
	}

	@Override
	public int copyRecordsFrom(String fromFile, String toFile, Vector<?> pathnames)
	{
		int copied = 0;
		for (Object o : pathnames)
		{
			DSSIdentifier id = new DSSIdentifier(fromFile, o.toString());
			PairedDataContainer pdc = readPairedDataContainer(id);
			TimeSeriesContainer tsc = pdc == null ? readTS(id, false) : null;
			TextContainer text = pdc == null && tsc == null ? readTextData(id) : null;
			int status = -1;
			if (pdc != null)
			{
				pdc.fileName = toFile;
				status = write(pdc);
			}
			else if (tsc != null)
			{
				tsc.fileName = toFile;
				status = write(tsc);
			}
			else if (text != null)
			{
				status = writeTextData(new DSSIdentifier(toFile, o.toString()), text);
			}
			if (status == 0)
			{
				copied++;
			}
		}
		return copied;
	}

	@Override
	public int delete(String fileName, Vector<String> pathnames)
	{
		HecDSSUtilities u = utilities(fileName, true);
		if (u == null)
		{
			return -1;
		}
		int failed = 0;
		for (String p : pathnames)
		{
			if (u.delete(p) != 0)
			{
				failed++;
			}
		}
		return failed;
	}

	@Override
	public boolean copyFile(String fromFile, String toFile)
	{
		try
		{
			File to = new File(toFile);
			if (to.getAbsoluteFile().getParentFile() != null)
			{
				to.getAbsoluteFile().getParentFile().mkdirs();
			}
			Files.copy(new File(fromFile).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			System.out.println("DSSFileManager.copyFile: " + e);
			return false;
		}
	}

	/** Nothing stays open between calls. */
	@Override
	public void close(String fileName)
	{
	}

	/** The store has no size limit to raise. */
	@Override
	public void setDssFileSizeHuge(String fileName)
	{
	}
}
