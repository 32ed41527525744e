package hec.clientapp.model;

import hec.event.ModifiableListener;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.map.MapIdentifier;
import hec.map.MapObjectInterface;
import hec.map.WorldRect;
import hec.model.AltItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import mil.army.usace.hec.rmi.io.HecAsciiSerializer;

import rma.lang.Modifiable;

/**
 * A run of a simulation: one alternative (a ModelAlt) of each model program, in program order,
 * and its trials. In a simulation its name is made of the alternatives' names, each padded with
 * '-' to getModelNameLength() characters, one more than the alternative editor pads them to; a
 * model's compute takes the name up to the end of its part as its F part. The run's file holds
 * its fields as the ascii serializer writes them.
 */
public class SimulationRun extends Manager implements ModifiableListener, MapObjectInterface
{
	private static final long serialVersionUID = 1L;
	private static String _defaultModelAltClassName = ModelAlt.class.getName();
	public static final int MODEL_NAME_LENGTH = 11;

	/** The alternatives (AltItem) of the run, by model position. */
	protected Vector _altList = new Vector();
	/** The trials (TrialReference) of the run. */
	protected Vector _trialList = new Vector();
	protected transient Vector _trials;
	protected String _userName;
	protected boolean _activeRun = false;
	/** The id of the watershed configuration (Condition) the run is for. */
	protected long _configurationId = Long.MIN_VALUE;
	private transient Vector<ModifiableListener> _runListeners;

	public SimulationRun()
	{
		super();
	}

	public static void setDefaultModelAltClassName(String className)
	{
		_defaultModelAltClassName = className;
	}

	public static String getDefaultModelAltClassName()
	{
		return _defaultModelAltClassName;
	}

	/** The workspace of the run's model alternatives. */
	public String getModelAltWorkspaceName()
	{
		return "";
	}

	public String getTrialRunClassName()
	{
		return SimulationTrialRun.class.getName();
	}

	public void init()
	{
	}

	/** The run is being let go; subclasses release what they opened. */
	public void unloading()
	{
	}

	public int getModelNameLength()
	{
		return MODEL_NAME_LENGTH;
	}

	public void setConfigurationId(long id)
	{
		_configurationId = id;
		setModified(true);
	}

	// ---- as a map object: the map shows the run (its models' glyphs) --------------------------

	@Override
	public MapIdentifier getMapIdentifier()
	{
		MapIdentifier id = new MapIdentifier(getIdentifier());
		id.setIsManager(true);
		return id;
	}

	/** The run has no extent of its own. */
	@Override
	public WorldRect getExtent()
	{
		return new WorldRect();
	}

	/** The name the user knows the run by. */
	public String getUserName()
	{
		return _userName != null && !_userName.isEmpty() ? _userName : getName();
	}

	public void setUserName(String userName)
	{
		_userName = userName;
	}

	public String getKey()
	{
		return getName();
	}

	public Vector getAltList()
	{
		return _altList;
	}

	public void setAltList(Vector altList)
	{
		_altList = altList == null ? new Vector() : altList;
		setModified(true);
	}

	public boolean isActiveRun()
	{
		return _activeRun;
	}

	public void setActiveRun(boolean active)
	{
		_activeRun = active;
	}

	/** The simulation the run belongs to (its proxy list's container), null when none. */
	public Simulation getSimulation()
	{
		return _proxyList != null && _proxyList.getContainer() instanceof Simulation ? (Simulation) _proxyList.getContainer() : null;
	}

	/** The run's alternative of a program (e.g. "rss"), null when it has none. */
	public ModelAlt getModelAlt(String program)
	{
		for (Object o : _altList)
		{
			AltItem item = (AltItem) o;
			if (item.getProgram() != null && item.getProgram().equalsIgnoreCase(program))
			{
				return getModelAlt(item);
			}
		}
		return null;
	}

	/** The ModelAlt an alternative item names, opened from the run's proxy list. */
	public ModelAlt getModelAlt(AltItem item)
	{
		if (item == null || _proxyList == null)
		{
			return null;
		}
		String model = getModelAltWorkspaceName();
		ManagerProxy mp = _proxyList.getManagerProxy(model.isEmpty() ? null : model, _defaultModelAltClassName, item.getAltIndex());
		if (mp == null)
		{
			mp = _proxyList.getManagerProxy(model.isEmpty() ? null : model, ModelAlt.class.getName(), item.getAltIndex());
		}
		Manager m = mp == null ? null : mp.getManager();
		return m instanceof ModelAlt ? (ModelAlt) m : null;
	}

	/** The name of the manager the program's alternative refers to. */
	public String getModel(String program)
	{
		ModelAlt alt = getModelAlt(program);
		ManagerProxy mp = alt == null ? null : alt.getManagerProxy();
		return mp == null ? null : mp.getName();
	}

	/**
	 * The names of the model runs of the run's alternatives, program (null for all) by program:
	 * the run's name up to the end of the alternative's part, as the model's compute names its run.
	 */
	public Vector getModelNames(String program)
	{
		Vector<String> v = new Vector<>();
		for (Object o : _altList)
		{
			AltItem item = (AltItem) o;
			if (program == null || program.equalsIgnoreCase(item.getProgram()))
			{
				v.add(getName().substring(0, Math.min(getName().length(), item.getModelPosition() * getModelNameLength())));
			}
		}
		return v;
	}

	/** The trials of the run (the trial runs of the proxy list whose parent it is), by position. */
	public Vector getTrials()
	{
		if (_trials == null)
		{
			_trials = new Vector();
			if (_proxyList != null)
			{
				for (ManagerProxy mp : _proxyList.getManagerProxyList(getTrialRunClassName()))
				{
					Manager m = mp.openManager();
					if (m instanceof SimulationTrialRun && ((SimulationTrialRun) m).getRunParent() == this)
					{
						_trials.add(m);
					}
				}
				_trials.sort((a, b) -> Integer.compare(((SimulationTrialRun) a).getTrialPosition(), ((SimulationTrialRun) b).getTrialPosition()));
			}
		}
		return _trials;
	}

	public void addModifiableListener(ModifiableListener l)
	{
		if (_runListeners == null)
		{
			_runListeners = new Vector<>();
		}
		if (!_runListeners.contains(l))
		{
			_runListeners.add(l);
		}
		super.addModifiableListener(l);
	}

	/** Tells the run's listeners that one of its alternatives changed. */
	protected void notifyModifiableListeners(ModelAlt alt, boolean modified)
	{
		if (_runListeners != null)
		{
			for (ModifiableListener l : new Vector<>(_runListeners))
			{
				l.modifiedStateChanged(alt, modified);
			}
		}
	}

	/** A manager the run watches changed. */
	public void modifiedStateChanged(Modifiable source, boolean modified)
	{
	}

	@Override
	public boolean readFile(Identifier id)
	{
		HecFile f = id == null ? null : id.getFile();
		if (f == null || !f.exists())
		{
			return false;
		}
		try (BufferedReader reader = f.getBufferedReader())
		{
			if (reader == null || !new HecAsciiDeserializer(reader).deserializeObject(this))
			{
				return false;
			}
		}
		catch (IOException e)
		{
			printErrorMessage("Error reading " + f.getPath() + " " + e);
			return false;
		}
		_trials = null;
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
		try (BufferedWriter w = f.getBufferedWriter())
		{
			if (w == null || !new HecAsciiSerializer(w).serializeObject(this))
			{
				return false;
			}
		}
		catch (IOException e)
		{
			printErrorMessage("Error writing " + f.getPath() + " " + e);
			return false;
		}
		f.save();
		return true;
	}
}
