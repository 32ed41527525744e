/*
 * Keeps a simulation's settings, its chosen alternatives, its runs and the compute times of each
 * alternative, and reads and writes them as key=value lines in one file. The runs live in the
 * proxy lists inherited from ManagerProxyListManager. getSimulationRuns opens those whose class is
 * a run but not a trial, and the other run queries build on it. computeRun hands each model
 * alternative of a run, in model position order, to the computable workspace of its model. It
 * records each outcome in one of three time maps and then saves the simulation. readFile rebuilds
 * the lists from the file, filing each proxy block under the model named by the last "Model=" line
 * before it, which is the order writeProxies writes them in.
 */
package hec.clientapp.model;

import hec.clientapp.rmi.csinterface.ComputableRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.util.HecTime;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.model.AltItem;
import hec.model.RunTimeWindow;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

import rma.util.RMAIO;

/**
 * A simulation over a time window: the alternatives chosen for it, its runs (one per alternative,
 * SimulationRun, with their trials) and the copies of the managers they use, all in the
 * simulation's folder, and the DSS file the results are written to. Computing a run computes each
 * of its model alternatives in the model's workspace, and the time of each compute is kept.
 */
public class SimulationPeriod extends AbstractSimulation
{
	private static final long serialVersionUID = 1L;
	/** The class of the simulation extracts (see getSimulationExtract). */
	private static String _simulationExtractClass = "hec.rss.model.SimulationExtractModel";

	protected RunTimeWindow _runTimeWindow = new RunTimeWindow();
	/**
	 * setTimestep and readFile both copy this and _timeIncrementType into the time window, so the
	 * fields and the window stay in step.
	 */
	protected int _timestep = 1;
	/** The unit of the time step (see RunTimeWindow). */
	protected int _timeIncrementType = 2;
	/**
	 * A name relative to the simulation's folder; getOutputDSSFilePath resolves it through
	 * makeAbsolutePath, so an absolute name is used as it stands.
	 */
	protected String _outputDSSFileName = "simulation.dss";
	protected String _referenceResultsPath;
	protected Vector<String> _alternatives = new Vector<>();
	/**
	 * Passed to the workspace as ComputeInfo.doCompute for every alternative; it is not written to
	 * the simulation's file.
	 */
	protected boolean _computeAll = false;
	/** Time of the last compute of each alternative, keyed "altNameIndex|model". */
	protected Map<String, Long> _computeTimes = new Hashtable<>();
	/**
	 * Filled by computeRun when a compute ends in failure, with the same key form as
	 * _computeTimes, and written as FailedComputeTime lines.
	 */
	protected Map<String, Long> _failedComputeTimes = new Hashtable<>();
	protected Map<String, Long> _canceledComputeTimes = new Hashtable<>();

	public SimulationPeriod()
	{
		super();
	}

	/**
	 * The field is static, so from the next getSimulationExtract call on, every SimulationPeriod
	 * uses the new class.
	 */
	public static void setSimulationExtractClass(String className)
	{
		_simulationExtractClass = className;
	}

	// ---- the time window -------------------------------------------------------------------

	public RunTimeWindow getRunTimeWindow()
	{
		return _runTimeWindow;
	}

	public void setRunTimeWindow(RunTimeWindow window)
	{
		// The window is kept as given, and setTimestep later writes the time step into this same
		// object.
		_runTimeWindow = window;
		setModified(true);
	}

	public String getStartDateString()
	{
		return _runTimeWindow.getStartDateString();
	}

	public String getEndDateString()
	{
		return _runTimeWindow.getEndDateString();
	}

	public String getLookbackDateString()
	{
		return _runTimeWindow.getLookbackDateString();
	}

	public int getTimestep()
	{
		return _timestep;
	}

	public int getTimeIncrementType()
	{
		return _timeIncrementType;
	}

	public void setTimestep(int timestep, int timeIncrementType)
	{
		_timestep = timestep;
		_timeIncrementType = timeIncrementType;
		_runTimeWindow.setTimeStep(timestep, timeIncrementType);
		setModified(true);
	}

	// ---- alternatives and runs -------------------------------------------------------------------

	public String[] getAlternatives()
	{
		return _alternatives.toArray(new String[0]);
	}

	public void setAlternatives(String[] names)
	{
		// A null array gives an empty list; the names go into a new Vector, so later changes to
		// the array don't reach it.
		_alternatives = new Vector<>();
		if (names != null)
		{
			for (String n : names)
			{
				_alternatives.add(n);
			}
		}
		setModified(true);
	}

	/** The runs of the simulation (not the trials). */
	public Vector getSimulationRuns()
	{
		Vector<SimulationRun> runs = new Vector<>();
		for (ManagerProxyList list : _lists.values())
		{
			// Iterates a copy of each proxy list, so opening a manager can't disturb the loop;
			// every matching run is opened, so this call loads all runs.
			for (ManagerProxy mp : new Vector<>(list))
			{
				if (isRunClass(mp.getClassName(), false))
				{
					Manager m = mp.openManager();
					if (m instanceof SimulationRun)
					{
						runs.add((SimulationRun) m);
					}
				}
			}
		}
		return runs;
	}

	private static boolean isRunClass(String className, boolean trial)
	{
		// With trial false it accepts classes that extend SimulationRun but not
		// SimulationTrialRun; with true it accepts only trial runs. A class that can't be found or
		// loaded, or a null name, gives false instead of an exception.
		try
		{
			Class<?> c = Class.forName(className);
			return SimulationRun.class.isAssignableFrom(c) && trial == SimulationTrialRun.class.isAssignableFrom(c);
		}
		catch (ClassNotFoundException | LinkageError | NullPointerException e)
		{
			return false;
		}
	}

	public SimulationRun getSimulationRun(String name)
	{
		for (Object o : getSimulationRuns())
		{
			SimulationRun r = (SimulationRun) o;
			// Either the name or the user name matches, and the first run in proxy-list order wins
			// when two share one.
			if (r.getName().equals(name) || r.getUserName().equals(name))
			{
				return r;
			}
		}
		return null;
	}

	public Vector getTrialRuns()
	{
		Vector<SimulationRun> trials = new Vector<>();
		for (Object o : getSimulationRuns())
		{
			trials.addAll(((SimulationRun) o).getTrials());
		}
		return trials;
	}

	public Vector getTrialRunNames()
	{
		Vector<String> names = new Vector<>();
		for (Object o : getTrialRuns())
		{
			names.add(((SimulationRun) o).getUserName());
		}
		return names;
	}

	/** Name and index of each run. */
	public SimRunInfo[] getAlternativeInfo()
	{
		Vector runs = getSimulationRuns();
		// The array follows the order of getSimulationRuns, which is the proxy lists' order, not
		// the order of the runs' indexes.
		SimRunInfo[] info = new SimRunInfo[runs.size()];
		for (int i = 0; i < info.length; i++)
		{
			SimulationRun r = (SimulationRun) runs.get(i);
			info[i] = new SimRunInfo(r.getName(), r.getIndex());
		}
		return info;
	}

	// ---- results and their files -----------------------------------------------------------------

	public String getOutputDSSFileName()
	{
		return _outputDSSFileName;
	}

	public String getOutputDSSFilePath()
	{
		return makeAbsolutePath(_outputDSSFileName);
	}

	public String getReferenceResultsPath()
	{
		return _referenceResultsPath;
	}

	public void setReferenceResultsPath(String path)
	{
		_referenceResultsPath = path;
	}

	@Override
	public DSSManager getDSSFileManager()
	{
		// The inherited manager is preferred. Only when it is null is the base workspace (""
		// model) asked over RMI, and a remote failure there gives null.
		DSSManager m = super.getDSSFileManager();
		if (m == null)
		{
			RmiWorkspace w = getChildWorkspace("");
			try
			{
				m = w == null ? null : (DSSManager) w.getDSSFileManager().getRemote();
			}
			catch (java.rmi.RemoteException e)
			{
				m = null;
			}
		}
		return m;
	}

	@Override
	public int getGmtOffset()
	{
		RmiWorkspace w = getChildWorkspace("");
		try
		{
			// Without a base workspace the inherited offset is used, and a remote failure gives 0.
			return w == null ? super.getGmtOffset() : w.getGmtOffset();
		}
		catch (java.rmi.RemoteException e)
		{
			return 0;
		}
	}

	/** The stream alignment of the watershed. */
	public StreamAlignment getStreamAlignment()
	{
		ManagerProxyListContainer parent = getParentContainer();
		if (parent == null)
		{
			return null;
		}
		// Takes the first StreamAlignment proxy in the parent's base list and opens it; with none,
		// or with a manager of another class, the result is null.
		Vector<ManagerProxy> proxies = parent.getManagerProxyList("", StreamAlignment.class.getName());
		Manager m = proxies.isEmpty() ? null : proxies.get(0).getManager();
		return m instanceof StreamAlignment ? (StreamAlignment) m : null;
	}

	/** The extract of the results of this simulation for the container's watershed. */
	public SimulationExtract getSimulationExtract(ManagerProxyListContainer container)
	{
		try
		{
			// The named class needs a public constructor taking a ManagerProxyListContainer. Any
			// reflective failure, or a class that isn't a SimulationExtract, is reported and gives
			// null.
			return (SimulationExtract) Class.forName(_simulationExtractClass).getConstructor(ManagerProxyListContainer.class)
					.newInstance(container);
		}
		catch (ReflectiveOperationException | ClassCastException | LinkageError e)
		{
			printErrorMessage("No simulation extract: " + e);
			return null;
		}
	}

	public boolean runExtract(SimulationExtract extract)
	{
		return extract != null && extract.runExtract(this);
	}

	/** Reads the simulation's workspace folder again (base directory given for a moved watershed). */
	public boolean loadWorkspace(String workspaceName, String baseDirectory)
	{
		reloadManagers();
		return reLoadFile();
	}

	// ---- computing ---------------------------------------------------------------------------

	public void setComputeAll(boolean computeAll)
	{
		_computeAll = computeAll;
	}

	private static String key(String alt, String model)
	{
		// The model is lower-cased so lookups ignore its case: alt "Base2" with model "RSS" gives
		// "Base2|rss", and a null model gives "Base2|".
		return alt + "|" + (model == null ? "" : model.toLowerCase());
	}

	public long getAltComputeTime(String alt, String model)
	{
		return _computeTimes.getOrDefault(key(alt, model), 0L);
	}

	public long getAltFailedComputeTime(String alt, String model)
	{
		return _failedComputeTimes.getOrDefault(key(alt, model), 0L);
	}

	public long getAltCanceledComputeTime(String alt, String model)
	{
		return _canceledComputeTimes.getOrDefault(key(alt, model), 0L);
	}

	/** When the run of that index was last computed, 0 when it wasn't. */
	public long getLastComputeTime(int runIndex)
	{
		// Takes the latest compute time over the alternatives of every run with that index; an
		// alternative never computed adds 0.
		long t = 0;
		for (Object o : getSimulationRuns())
		{
			SimulationRun r = (SimulationRun) o;
			if (r.getIndex() == runIndex)
			{
				for (Object a : r.getAltList())
				{
					AltItem item = (AltItem) a;
					t = Math.max(t, getAltComputeTime(item.getAltName() + item.getAltIndex(), item.getProgram()));
				}
			}
		}
		return t;
	}

	/**
	 * Computes each model alternative of the run, in program order, in the model's workspace.
	 *
	 * @param cpuCount not used
	 * @return true when every alternative computed (or was skipped as unchanged)
	 */
	public boolean computeRun(SimulationRun run, int cpuCount)
	{
		boolean ok = true;
		List<AltItem> items = new ArrayList<>();
		for (Object o : run.getAltList())
		{
			items.add((AltItem) o);
		}
		// List.sort is stable, so programs run in position order and items that share a position
		// keep their list order.
		items.sort((a, b) -> Integer.compare(a.getModelPosition(), b.getModelPosition()));
		for (AltItem item : items)
		{
			ModelAlt alt = run.getModelAlt(item);
			if (alt == null || alt.getModelRef() == null)
			{
				printErrorMessage("No alternative " + item.getAltName() + " for " + item.getProgram());
				ok = false;
				continue;
			}
			// The workspace is found by the model reference's workspace name, not by the item's
			// program. A workspace that can't compute fails only this item, and the loop goes on.
			RmiWorkspace w = getChildWorkspace(alt.getModelRef().wkspName);
			if (!(w instanceof ComputableRmiWorkspace))
			{
				printErrorMessage("No workspace computes " + item.getProgram());
				ok = false;
				continue;
			}
			// The alternative name followed by its index, e.g. "Base" and 2 with program "RSS"
			// give "Base2|rss", the same form getLastComputeTime builds.
			String key = key(item.getAltName() + item.getAltIndex(), item.getProgram());
			ComputeInfo info = new ComputeInfo();
			info.modelRef = alt.getModelRef();
			info.altname = alt.getName();
			info.modelAltname = run.getName();
			info.modelPosition = item.getModelPosition();
			info.nameMultiplier = run.getModelNameLength();
			info.programName = item.getProgram();
			info.runTimeWindow = _runTimeWindow;
			info.ioTimeStep = _timestep;
			info.ioTimeIncrement = _timeIncrementType;
			info.timeZoneOffset = getGmtOffset();
			info.forecastpath = getSimulationPath();
			info.simRunPath = run.getPath();
			info.outputDSSFileName = getOutputDSSFileName();
			info.doCompute = _computeAll;
			// The last successful compute time of this alternative, 0 when there is none.
			info.modelAltComputeTime = getAltComputeTime(item.getAltName() + item.getAltIndex(), item.getProgram());
			info.user = UserId.getUserId();
			info.uiWrapper = run.getUserInterface();
			int result;
			try
			{
				result = ((ComputableRmiWorkspace) w).computeAlternative(info);
			}
			catch (Exception e)
			{
				printErrorMessage("Compute of " + item.getAltName() + " failed: " + e);
				// Any exception from the remote compute takes the failure branch below, since 2 is
				// none of 0, 1 and 3.
				result = 2;
			}
			long now = System.currentTimeMillis();
			// A result of 0 records a success time. A result of 3 records a cancel and skips the
			// remaining alternatives. A result of 1 changes no time and leaves ok as it is, and
			// any other value takes the failure branch.
			if (result == 0)
			{
				_computeTimes.put(key, now);
			}
			else if (result == 3)
			{
				_canceledComputeTimes.put(key, now);
				ok = false;
				break;
			}
			else if (result != 1)
			{
				// the run fails as a whole: its alternatives computed before show the failure too
				for (AltItem computed : items)
				{
					String k = key(computed.getAltName() + computed.getAltIndex(), computed.getProgram());
					_computeTimes.remove(k);
					_failedComputeTimes.put(k, now);
				}
				ok = false;
			}
		}
		// The simulation is saved whatever the outcome, so the new compute, cancel and failure
		// times reach its file.
		setModified(true);
		saveManager();
		return ok;
	}

	// ---- the file ------------------------------------------------------------------------------

	@Override
	public boolean readFile(Identifier id)
	{
		HecFile f = id == null ? null : id.getFile();
		if (f == null || !f.exists())
		{
			return false;
		}
		// These are cleared first so that the file's proxies and alternatives replace those held.
		_lists.clear();
		_alternatives.clear();
		// Proxy blocks read before any "Model=" line go to the base list ""; each "Model=" line
		// then applies to every block after it.
		String model = "";
		HecTime start = null;
		HecTime end = null;
		HecTime lookback = null;
		try (BufferedReader reader = f.getBufferedReader())
		{
			String line;
			while (reader != null && (line = reader.readLine()) != null)
			{
				if (line.indexOf("ManagerProxyBegin") >= 0)
				{
					// readProxy consumes the whole block up to its ManagerProxyEnd line, so none
					// of the block's lines reach the switch below.
					readProxy(model, reader);
					continue;
				}
				String k = RMAIO.getType(line, "=");
				String v = RMAIO.getParam(line, "=");
				switch (k)
				{
					case "Simulation Name": setName(v); break;
					case "Simulation Description": setDescription(v.replace('|', '\n')); break;
					case "ModifiedTime": setLastModifiedTime(RMAIO.parseLong(v, 0)); break;
					case "StartTime": start = new HecTime(v); break;
					case "EndTime": end = new HecTime(v); break;
					case "LookbackTime": lookback = new HecTime(v); break;
					case "TimeStep": _timestep = RMAIO.parseInt(v, 1); break;
					case "TimeIncrement": _timeIncrementType = RMAIO.parseInt(v, 2); break;
					case "OutputDSSFile": _outputDSSFileName = v; break;
					case "ReferenceResults": _referenceResultsPath = v; break;
					case "Alternative": _alternatives.add(v); break;
					case "ComputeTime": putTime(_computeTimes, v); break;
					case "FailedComputeTime": putTime(_failedComputeTimes, v); break;
					case "CanceledComputeTime": putTime(_canceledComputeTimes, v); break;
					case "Model": model = v; break;
					default: break;
				}
			}
		}
		catch (IOException e)
		{
			printErrorMessage("Error reading simulation " + f.getPath() + " " + e);
			return false;
		}
		// The window is replaced only when all three times were read; otherwise the current window
		// is kept. In both cases it gets the file's time step.
		if (start != null && end != null && lookback != null)
		{
			_runTimeWindow = new RunTimeWindow(start, end, lookback);
		}
		_runTimeWindow.setTimeStep(_timestep, _timeIncrementType);
		setModified(false);
		return true;
	}

	private static void putTime(Map<String, Long> map, String v)
	{
		// The last comma separates key from time, so "Base2|rss,1700" puts 1700 under "Base2|rss".
		// A value with no comma, or one starting with a comma, is skipped.
		int sep = v.lastIndexOf(',');
		if (sep > 0)
		{
			map.put(v.substring(0, sep), RMAIO.parseLong(v.substring(sep + 1), 0));
		}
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
		try (BufferedWriter w = f.getBufferedWriter())
		{
			if (w == null)
			{
				return false;
			}
			RMAIO.fout(w, "Simulation Name=" + getName());
			RMAIO.fout(w, "Simulation Description=" + (getDescription() == null ? "" : getDescription().replace('\n', '|')));
			writeLastModTime(w);
			// The three times are written only when the window has a start time; readFile needs
			// all three to rebuild the window.
			if (_runTimeWindow.getStartTime() != null)
			{
				RMAIO.fout(w, "StartTime=" + _runTimeWindow.getStartTime().dateAndTime(4));
				RMAIO.fout(w, "EndTime=" + _runTimeWindow.getEndTime().dateAndTime(4));
				RMAIO.fout(w, "LookbackTime=" + _runTimeWindow.getLookbackTime().dateAndTime(4));
			}
			RMAIO.fout(w, "TimeStep=" + _timestep);
			RMAIO.fout(w, "TimeIncrement=" + _timeIncrementType);
			RMAIO.fout(w, "OutputDSSFile=" + _outputDSSFileName);
			if (_referenceResultsPath != null)
			{
				RMAIO.fout(w, "ReferenceResults=" + _referenceResultsPath);
			}
			for (String a : _alternatives)
			{
				RMAIO.fout(w, "Alternative=" + a);
			}
			writeTimes(w, "ComputeTime", _computeTimes);
			writeTimes(w, "FailedComputeTime", _failedComputeTimes);
			writeTimes(w, "CanceledComputeTime", _canceledComputeTimes);
			// Proxy blocks go last, each preceded by its "Model=" line, so readFile files them
			// under the right model.
			writeProxies(w);
		}
		catch (IOException e)
		{
			printErrorMessage("Error writing simulation " + f.getPath() + " " + e);
			return false;
		}
		f.save();
		return true;
	}

	private static void writeTimes(BufferedWriter w, String name, Map<String, Long> map) throws IOException
	{
		for (Map.Entry<String, Long> e : map.entrySet())
		{
			// One line per entry in the form name=key,time, which putTime parses back at the last
			// comma.
			RMAIO.fout(w, name + "=" + e.getKey() + "," + e.getValue());
		}
	}
}
