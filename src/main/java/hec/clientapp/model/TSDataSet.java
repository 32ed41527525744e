package hec.clientapp.model;

import hec.io.HecFile;
import hec.io.Identifier;
import hec.model.RunTimeWindow;
import hec.model.TSManager;
import hec.model.TSRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * A set of time-series records (TSRecordImpl), each naming a DSS record, for the locations of a
 * model: an alternative's input, output or observed data. Its file holds a few
 * "TSDataSet key=value" lines and then each record's lines (see AbstractTSRecord.writeData), after
 * a "TSRecord Class=" line naming the record's class.
 */
public class TSDataSet extends Manager
{
	private static final long serialVersionUID = 1L;

	protected Vector<TSRecord> _tsRecords = new Vector<>();
	protected String _altName = "";
	protected int _type = 0;
	protected boolean _compressData = false;
	protected String _parentPath;
	protected String _parentClass;

	public TSDataSet()
	{
		super();
	}

	// ---- records ----------------------------------------------------------------------------

	public Vector getTSRecords()
	{
		return _tsRecords;
	}

	public int getTSRecordCount()
	{
		return _tsRecords.size();
	}

	/** The record of that name and model variable, null when there is none. */
	public TSRecord getTSRecord(String name, int variableId)
	{
		for (TSRecord r : _tsRecords)
		{
			if (r.getVariableId() == variableId && name != null && name.equals(r.getName()))
			{
				return r;
			}
		}
		return null;
	}

	/** The record of that name and parameter, null when there is none. */
	public TSRecord getTSRecord(String name, String paramName)
	{
		for (TSRecord r : _tsRecords)
		{
			if (name != null && name.equals(r.getName()) && paramName != null && paramName.equalsIgnoreCase(r.getParamName()))
			{
				return r;
			}
		}
		return null;
	}

	/** The record whose DSS pathname has these B and C parts. */
	public TSRecord getTSRecordByPathParts(String bPart, String cPart)
	{
		for (TSRecord r : _tsRecords)
		{
			String[] parts = hec.model.AbstractTSRecord.parseDssPath(r.getDSSPathname());
			if (parts != null && parts.length > 2 && parts[1].equalsIgnoreCase(bPart) && parts[2].equalsIgnoreCase(cPart))
			{
				return r;
			}
		}
		return null;
	}

	/**
	 * The record of that name and variable, made and added when there is none.
	 */
	public TSRecord createTSRecord(String name, int variableId, String paramName)
	{
		TSRecord r = getTSRecord(name, variableId);
		if (r != null)
		{
			return r;
		}
		TSRecordImpl rec = TSRecordImplFactory.createTSRecord(this, variableId);
		rec.setName(name);
		rec.setParamName(paramName);
		rec.setVariableId(variableId);
		_tsRecords.add(rec);
		setModified(true);
		return rec;
	}

	/** The records the proxies stand for (matched by name and variable). */
	public Vector getFilteredTSRecords(Vector proxies)
	{
		Vector<TSRecord> v = new Vector<>();
		if (proxies == null)
		{
			return v;
		}
		for (Object o : proxies)
		{
			if (o instanceof TSRecord)
			{
				TSRecord p = (TSRecord) o;
				TSRecord r = getTSRecord(p.getName(), p.getVariableId());
				if (r != null && !v.contains(r))
				{
					v.add(r);
				}
			}
		}
		return v;
	}

	/** Reads the data of the records the proxies stand for; false when one fails. */
	public boolean loadFilteredTSRecords(Vector proxies)
	{
		boolean ok = true;
		for (Object r : getFilteredTSRecords(proxies))
		{
			ok &= ((TSRecord) r).loadTSData();
		}
		return ok;
	}

	/**
	 * Reads the data of the record of that name and variable over the time window ("start end",
	 * each a date and time as RunTimeWindow writes them; empty for the record's own window) and
	 * returns the record, or null when there is no such record or the read fails.
	 */
	public TSRecord loadTSRecord(String name, int variableId, String timeWindow)
	{
		return loadRecord(getTSRecord(name, variableId), timeWindow);
	}

	/** As loadTSRecord(String, int, String), the record found by name and parameter. */
	public TSRecord loadTSRecord(String name, String paramName, String timeWindow)
	{
		return loadRecord(getTSRecord(name, paramName), timeWindow);
	}

	private static TSRecord loadRecord(TSRecord r, String timeWindow)
	{
		if (r == null)
		{
			return null;
		}
		boolean ok;
		String[] parts = timeWindow == null ? new String[0] : timeWindow.trim().split("\\s+");
		if (parts.length >= 2 && parts.length % 2 == 0)
		{
			int half = parts.length / 2;
			hec.heclib.util.HecTime start = new hec.heclib.util.HecTime(String.join(" ", java.util.Arrays.copyOfRange(parts, 0, half)));
			hec.heclib.util.HecTime end = new hec.heclib.util.HecTime(String.join(" ", java.util.Arrays.copyOfRange(parts, half, parts.length)));
			ok = start.isDefined() && end.isDefined() ? r.loadTSData(start, end) : r.loadTSData();
		}
		else
		{
			ok = r.loadTSData();
		}
		return ok ? r : null;
	}

	/** Reads the data of every record; false when one fails. */
	public boolean loadTSRecords()
	{
		boolean ok = true;
		for (TSRecord r : _tsRecords)
		{
			ok &= r.loadTSData();
		}
		return ok;
	}

	/**
	 * Writes the data of every record to its DSS record; false when one fails. A record given no
	 * DSS pathname or file (one the run has no output path for) is not written.
	 */
	public boolean writeTSRecords()
	{
		boolean ok = true;
		for (TSRecord r : _tsRecords)
		{
			if (r.getDSSPathname() == null || r.getDSSPathname().isEmpty() || r.getDSSFilename() == null || r.getDSSFilename().isEmpty())
			{
				continue;
			}
			if (r instanceof TSRecordImpl)
			{
				((TSRecordImpl) r).setCompressData(_compressData);
			}
			ok &= r.writeTSData();
		}
		return ok;
	}

	/** Drops the data of every record. */
	public void unloadTSRecord()
	{
		for (TSRecord r : _tsRecords)
		{
			if (r instanceof TSRecordImpl)
			{
				((TSRecordImpl) r).unloadTSData();
			}
		}
	}

	public void clearTSRecordList()
	{
		_tsRecords.clear();
		setModified(true);
	}

	/** Adds copies of the records of another set that this one doesn't hold. */
	public void appendTSRecords(TSDataSet other)
	{
		if (other == null)
		{
			return;
		}
		for (TSRecord r : other._tsRecords)
		{
			// a record of the same location and variable but another DSS record (another
			// alternative's input) is appended too
			if (holds(r))
			{
				continue;
			}
			TSRecordImpl copy = r instanceof TSRecordImpl ? copyOf((TSRecordImpl) r) : null;
			if (copy != null)
			{
				copy.setTSDataSet(this);
				_tsRecords.add(copy);
			}
		}
		setModified(true);
	}

	/** True when this set has a record of the same name, variable and DSS pathname. */
	private boolean holds(TSRecord r)
	{
		for (TSRecord h : _tsRecords)
		{
			if (h.getVariableId() == r.getVariableId() && java.util.Objects.equals(h.getName(), r.getName())
					&& java.util.Objects.equals(h.getDSSPathname(), r.getDSSPathname()))
			{
				return true;
			}
		}
		return false;
	}

	private static TSRecordImpl copyOf(TSRecordImpl r)
	{
		try
		{
			return r.getClass().getConstructor(TSRecordImpl.class).newInstance(r);
		}
		catch (ReflectiveOperationException e)
		{
			return new TSRecordImpl(r);
		}
	}

	/**
	 * Adds a record for each of the manager's proxies this set doesn't hold, of the proxy's name,
	 * variable and parameter.
	 */
	public void updateTSRecordVector(TSManager manager)
	{
		Vector proxies = manager.getTSRecordProxies();
		if (proxies == null)
		{
			return;
		}
		for (Object o : proxies)
		{
			if (o instanceof TSRecordProxy && ((TSRecordProxy) o).isInput())
			{
				TSRecordProxy p = (TSRecordProxy) o;
				createTSRecord(p.getName(), p.getVariableId(), p.getParamName());
			}
		}
	}

	/** Sets every record to the run's time window; true when done (the records are not read). */
	public boolean initialize(RunTimeWindow window)
	{
		for (TSRecord r : _tsRecords)
		{
			r.initialize(window);
		}
		return true;
	}

	/** Moves the records' time windows to the run's. */
	public void shiftDataSet(RunTimeWindow window)
	{
		initialize(window);
	}

	/**
	 * Average, min and max of each record's values, keyed "label|name|parameter" (the order the
	 * summary reports, RssOutput, read them in).
	 */
	public Hashtable getTSRecordSummaryTable(String label)
	{
		Hashtable<String, double[]> table = new Hashtable<>();
		for (TSRecord r : _tsRecords)
		{
			double[] v = r.getTSArray();
			if (v == null || v.length == 0)
			{
				continue;
			}
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			double sum = 0;
			int n = 0;
			for (double d : v)
			{
				if (!rma.util.RMAConst.isValidValue(d))
				{
					continue;
				}
				min = Math.min(min, d);
				max = Math.max(max, d);
				sum += d;
				n++;
			}
			if (n > 0)
			{
				table.put(label + "|" + r.getName() + "|" + r.getParamName(), new double[] {sum / n, min, max});
			}
		}
		return table;
	}

	// ---- attributes --------------------------------------------------------------------------

	public String getAltName()
	{
		return _altName;
	}

	public void setAltName(String altName)
	{
		_altName = altName;
	}

	/** 1 for period-average data, 0 for instantaneous. */
	public int getType()
	{
		return _type;
	}

	public void setType(int type)
	{
		_type = type;
	}

	public void setCompressData(boolean compress)
	{
		_compressData = compress;
	}

	/** The path of the manager (e.g. a network) the set belongs to. */
	public String getParentPath()
	{
		return _parentPath;
	}

	/** Ties the set to the manager (path and class) it belongs to. */
	public void setParentPath(String path, String className)
	{
		_parentPath = path;
		_parentClass = className;
		setModified(true);
	}

	/** Takes the records of another set in place of this one's. */
	public boolean refreshData(TSDataSet source)
	{
		if (source == null)
		{
			return false;
		}
		_tsRecords.clear();
		appendTSRecords(source);
		_altName = source._altName;
		_type = source._type;
		setModified(true);
		return true;
	}

	@Override
	public boolean refreshData(Manager source)
	{
		return source instanceof TSDataSet && refreshData((TSDataSet) source);
	}

	// ---- the file ---------------------------------------------------------------------------

	@Override
	public boolean readFile(Identifier id)
	{
		HecFile f = id == null ? null : id.getFile();
		if (f == null || !f.exists())
		{
			return false;
		}
		_tsRecords.clear();
		try (BufferedReader reader = f.getBufferedReader())
		{
			String line;
			while (reader != null && (line = reader.readLine()) != null)
			{
				String key = RMAIO.getType(line, "=");
				String value = RMAIO.getParam(line, "=");
				switch (key)
				{
					case "TSDataSet Name": setName(value); break;
					case "TSDataSet Description": setDescription(value.replace('|', '\n')); break;
					case "ModifiedTime": setLastModifiedTime(RMAIO.parseLong(value, 0)); break;
					case "TSDataSet AltName": _altName = value; break;
					case "TSDataSet Type": _type = RMAIO.parseInt(value, 0); break;
					case "TSDataSet CompressData": _compressData = Boolean.parseBoolean(value); break;
					case "TSDataSet Parent": _parentPath = makeAbsolutePath(value); break;
					case "TSDataSet ParentClass": _parentClass = value; break;
					case "TSRecord Class":
						TSRecordImpl rec = TSRecordImplFactory.createTSRecord(value, this, _tsRecords.size());
						rec.readData(reader);
						_tsRecords.add(rec);
						break;
					default: break;
				}
			}
		}
		catch (IOException e)
		{
			printErrorMessage("Error reading time-series data set " + f.getPath() + " " + e);
			return false;
		}
		setModified(false);
		return true;
	}

	@Override
	public boolean writeFile(Identifier id)
	{
		super.writeFile(id);
		HecFile f = id == null ? null : id.getFile();
		if (f == null)
		{
			return false;
		}
		try (BufferedWriter writer = f.getBufferedWriter())
		{
			if (writer == null)
			{
				return false;
			}
			line(writer, "TSDataSet Name=" + getName());
			line(writer, "TSDataSet Description=" + (getDescription() == null ? "" : getDescription().replace('\n', '|')));
			writeLastModTime(writer);
			line(writer, "TSDataSet AltName=" + _altName);
			line(writer, "TSDataSet Type=" + _type);
			line(writer, "TSDataSet CompressData=" + _compressData);
			if (_parentPath != null)
			{
				line(writer, "TSDataSet Parent=" + getRelativePath(_parentPath));
				line(writer, "TSDataSet ParentClass=" + _parentClass);
			}
			for (TSRecord r : _tsRecords)
			{
				line(writer, "TSRecord Class=" + r.getClass().getName());
				r.writeData(writer);
			}
		}
		catch (IOException e)
		{
			printErrorMessage("Error writing time-series data set " + f.getPath() + " " + e);
			return false;
		}
		f.save();
		return true;
	}

	private static void line(BufferedWriter w, String s) throws IOException
	{
		w.write(s);
		w.newLine();
	}
}
