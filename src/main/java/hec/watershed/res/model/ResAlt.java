package hec.watershed.res.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.io.Identifier;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Reservoir alternative.
 */
public abstract class ResAlt extends Manager
{
	/** handle to associated network manager */
	protected transient ResNetwork _network = null;

	/** handles to Input/Output time series */
	protected transient TSDataSet _inputTSData = null;
	protected transient TSDataSet _outputTSData = null;
    protected transient TSDataSet _observedTSData = null;

	/** network manager name */
	protected String _networkPath = "";
	/** network manager index */
	protected int _networkId = -1;

	/** Input/Output time series names */
	protected String _inputTSDataPath = "";
	protected String _outputTSDataPath = "";
    
    protected String _observedTSDataPath = "";
    
	/** simulation runs associated with this alternative */
	protected Vector _runList = new Vector<>();
    
    /**
     * Subclasses name the ResNetwork class the proxy list loads or opens for this alternative.
     */
    public abstract String getNetworkClassName();

	/**
	 * Constructs a new ResAlt with default settings.
	 */
	public ResAlt()
	{
		super();
	}

	/**
	 * Constructs a new ResAlt with the given name.
	 */
	public ResAlt(String name)
	{
		super(name);
	}

	/**
	 * Returns the network manager, loading it by index or by path if needed.
	 */
	public ResNetwork getNetwork()
	{
		// The network is resolved lazily and cached. An index of -1 means it has never been
		// resolved, so it is loaded by path.
		if (_network == null)
		{
			if (_networkId == -1)
			{
				Identifier id = new Identifier(_networkPath);

                try
				{
    				// On RemoteException _network stays null and null is returned; the next call
    				// tries again.
    				_network = (ResNetwork)_proxyList.loadManager(getNetworkClassName(), id);
				}
				catch (RemoteException re)
				{
					printErrorMessage("PrmAlt.getNetwork - RemoteException" + re);
					printMessage("Failed to load ResNetwork " + _networkPath);
				}

				if(_network != null)
				{
					// Storing the index lets later calls open the network by index. The
					// alternative is marked modified so the index gets saved.
					_networkId = _network.getIndex();			
	    						
					setModified(true);
				}
			}
			else
			{
				// Opening by index can give null; then it falls back to the path and stores the
				// new index.
				_network = (ResNetwork)_proxyList.openManager(getNetworkClassName(), _networkId);

				// maybe it has been deleted since it was last opened
				if (_network == null)
				{
					Identifier id = new Identifier(_networkPath);

                    try
                    {
                        _network = (ResNetwork)_proxyList.loadManager(getNetworkClassName(), id);
                    }
                    catch (RemoteException re)
                    {
                        printErrorMessage("PrmAlt.getNetwork - RemoteException" + re);
                        printMessage("Failed to load ResNetwork " + _networkPath);
                    }

					if(_network != null)
					{
						_networkId = _network.getIndex();			

						setModified(true);
					}
				}
			}
		}
		return _network;
	}

	public TSDataSet getInputTSDataSet()
	{
		// Cached after the first successful load; a failed load leaves null and the next call
		// retries.
		if(_inputTSData != null)
		{
			return _inputTSData;
		}
		
		Identifier id = new Identifier(_inputTSDataPath);
		
        try
        {
            _inputTSData = (TSDataSet)_proxyList.loadManager("hec.clientapp.model.TSDataSet", id);
        }
		catch (RemoteException re)
		{
			printErrorMessage("ResAlt.getInputTSData - RemoteException" + re);
			printMessage("Failed to load Input TSDataSet" + _inputTSDataPath);
		}
		
        return _inputTSData;
	}

	/**
	 * Returns the name of the river network manager associated with this alternative;
     * does not get the manager
	 * @return
	 */
	public String getNetworkName()
	{
        if (_network != null)
        {
            return _network.getName();
        }
        else
        {
            return _networkPath;
        }
	}

	public String getObservedTSDataName()
	{
        if (_observedTSData != null)
        {
            return _observedTSData.getName();
        }
        else
        {
            return _observedTSDataPath;
        }
	}

    public String getObservedTSDataPath()
    {
        return _observedTSDataPath;
    }
    
	public TSDataSet getObservedTSDataSet()
    {
        if(_observedTSData != null)
        {
            return _observedTSData;
        }
		
		// A null path returns null without any load attempt.
		if(_observedTSDataPath == null)
		{
			return null;
		}

		Identifier id = new Identifier(_observedTSDataPath);
        try
        {
            _observedTSData = (TSDataSet)_proxyList.loadManager("hec.clientapp.model.TSDataSet", id);
        }
		catch (RemoteException re)
		{
			printErrorMessage("ResAlt.getObservedTSData - RemoteException" + re);
			printMessage("Failed to load Observed TSDataSet" + _observedTSDataPath);
		}

        return _observedTSData;
 	}
	
	public String getInputTSDataName()
	{
        if (_inputTSData != null)
        {
            return _inputTSData.getName();
        }
        else
        {
            return _inputTSDataPath;
        }
	}
	
	public String getInputTSDataPath()
	{
		return _inputTSDataPath;
	}

	public String getOutputTSDataName()
	{
        if (_outputTSData != null)
        {
            return _outputTSData.getName();
        }
        else
        {
            return _outputTSDataPath;
        }
	}

	/**
	 *
     * @param id
	 */
	public void setNetworkId(int id)
	{
        // Unloading the cached network makes the next getNetwork resolve by the new index instead
        // of returning the old manager.
        if (_network != null)
        {
            _proxyList.unloadManager(_network.getIdentifier());
            _network = null;
        } 
	 	_networkId = id;
		setModified(true);
	}

	/**
	 *
     * @param path
	 */
	public void setNetworkPath(String path)
	{
        if (_network != null)
        {
            _proxyList.unloadManager(_network.getIdentifier());
            _network = null;
        } 
		// The stored index is cleared, so getNetwork resolves the network by this path.
		_networkId = -1;
		_networkPath = path;
		setModified(true);
	}

	public int getNetworkId() 
	{
		return _networkId;
	}

	public String getNetworkPath()
	{
		return _networkPath;
	}

	/**
	 * Clears the run list and rereads the file, if reloading is allowed.
	 *
     * @param id
     * @return 
	 */
	public boolean reLoadFile(Identifier id)
	{
		// When reloading is not allowed, the run list is left as is and false is returned.
		if(_reloadOk)
		{
			_runList.removeAllElements();
						
			return readFile(id);
		}
		else
		{
			return false;
		}
	}

	//------------------------------------------------------------
	// run methods
	//------------------------------------------------------------

	/**
	 * Add a run to this alternative.
	 *
     * @param run
	 */
	public void addRun(String run)
	{
		// Null and duplicate runs are ignored without marking the alternative modified.
		if((run == null) || (_runList.contains(run)))
		{
			return;
		}

		_runList.addElement(run);
		setModified(true);
	}

	/**
	 * Returns a new Vector containing the runs for this alternative.
     * @return 
	 */
	public Vector getRunList()
	{	
		// Callers get a copy, so changing it leaves this alternative's run list alone.
		return (Vector)_runList.clone();
	}

	/**
	 * Deletes a run from this alternative.
	 *
     * @param run
	 */
	public void deleteRun(String run)
	{
		if(run == null)
		{
			return;
		}
		// Marked modified even when the run was not in the list.
		_runList.removeElement(run);
		setModified(true);
	}

	/**
	 * Rename a run for this alternative.
	 *
     * @param old
     * @param newName
	 */
	public void renameRun(String old, String newName)
	{
		if((old == null) || (newName == null))
		{
			return;
		}

		// The new name goes to the end of the list, not to the old position. It is added even when
		// old is absent or newName is already present.
		_runList.removeElement(old);
		_runList.addElement(newName);
		setModified(true);
	}
    
    public void unloading()
    {
        unloadManagers();
    }
    
    /**
     * Releases each manager this alternative loaded and clears its handle, so the getters load it
     * again.
     */
    protected void unloadManagers()
	{
		if(_network != null)
		{
			_proxyList.unloadManager(_network.getIdentifier());
			_network = null;
		}
		
		if(_inputTSData != null)
		{
			_proxyList.unloadManager(_inputTSData.getIdentifier());
			_inputTSData= null;
		}	
        
        if(_observedTSData != null)
		{
			_proxyList.unloadManager(_observedTSData.getIdentifier());
			_observedTSData = null;
		}	
}
}
