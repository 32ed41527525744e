/*
 * Represents a trial run that remembers its parent run by index and concrete class name, and
 * reloads that parent on demand from the simulation's proxy list. setRunParent keeps the cached
 * parent, index and class name in step, and getRunParent uses the index to decide whether a parent
 * exists at all. Changes to the current and accepted flags mark this run modified, and setModified
 * passes a true flag on to the owning simulation. Reflective field access tries this object first
 * and falls back to the superclass when that fails.
 */
package hec.clientapp.model;

import hec.io.Identifier;
import hec.lang.ModelReference;

import java.lang.reflect.Field;

/*
 * A trial run whose parent is a SimulationRun, looked up by class name and index.
 */
public class SimulationTrialRun extends SimulationRun implements TrialRun
{

    /**
     * -1 means there is no parent, and getRunParent then returns null without a lookup.
     */
    private int m_parentIndex  = -1;
    /**
     * Transient, so it is not serialized and starts as null after loading; getRunParent rebuilds
     * it from the class name and index.
     */
    private transient SimulationRun m_runParent = null;
    private boolean m_isBaseTrial = false;
    private String _trialKey;
    private int _trialPosition = -1;
    private boolean _current = false;
    /**
     * Empty until set; getRunParent passes it to openManager as the class to open.
     */
    private String m_simulationRunClassName = "";
    
    public static String FILE_EXT = ".trun";
    private boolean _accepted;//indicates if the trial has been accepted and applied.


    public SimulationTrialRun()
    {
        super();
    }
    
    public void setSimulationRunClassName(String name){
    	m_simulationRunClassName = name;
    }
    
    public SimulationTrialRun(boolean isBaseTrial)
    {
        this();
        m_isBaseTrial = isBaseTrial;
    }    

    public void setIsBaseTrial(boolean isBaseTrial)
    {
        m_isBaseTrial = isBaseTrial;
    }

    /**
     * Copies the parent's index and runtime class name so the parent can be reopened later;
     * passing null resets the index to -1 but leaves the stored class name unchanged.
     */
    public void setRunParent(SimulationRun runParent)
    {
        m_runParent = runParent;
        if (m_runParent != null)
        {
            m_parentIndex = m_runParent.getIndex();
            this.setSimulationRunClassName(runParent.getClass().getName());
        }
        else
        {
            m_parentIndex = -1;
        }
    }

    /**
     * If the simulation is missing or the lookup fails, this prints a message and returns null,
     * and the next call retries because the cache is still null.
     */
    public SimulationRun getRunParent()
    {
        if (m_parentIndex == -1) return null;
        if (m_runParent == null) // not loaded yet, open it from the simulation's proxy list
        {
        	// The cast throws ClassCastException unless getSimulation() returns a
        	// SimulationPeriod.
        	if (getSimulation() != null)
        		m_runParent = (SimulationRun)((SimulationPeriod)getSimulation()).getProxyList().openManager(this.m_simulationRunClassName, m_parentIndex);
        	if (m_runParent == null)
        		System.out.println("getRunParent:failed to get SimulationRun Parent"+" class="+m_simulationRunClassName+" index="+m_parentIndex );
        }
        
        return m_runParent;
    }
    
    /**
     * Falls back to an empty string when the parent cannot be resolved.
     */
    public String getModelAltWorkspaceName()
    {
        SimulationRun parent = getRunParent();
        if (parent != null)
        {
            return parent.getModelAltWorkspaceName();
        }
        return "";
    }
    
    public String getTrialRunClassName() {
    	return this.getClass().getName();
    	
    }

    public Identifier getIdentifier()
    {
        return super.getIdentifier();
    }

    public void setActiveTrial(boolean activeTrial)
    {
        setActiveRun(activeTrial);
    }

    public void setCurrentTrial(boolean currentTrial)
    {
        _current = currentTrial;
        setModified(true);
    }

    /**
     * Only a true flag reaches the simulation, so clearing it here leaves the simulation marked
     * modified.
     */
    @Override
    public void setModified(boolean modified)
    {
        super.setModified(modified);
        if (modified && this.getSimulation() != null)
        {
            this.getSimulation().setModified(modified);
        }
    }

    public boolean isBaseTrial()
    {
        return m_isBaseTrial;
    }

    public boolean isActiveTrial()
    {
        return isActiveRun();
    }

    public boolean isCurrentTrial()
    {
        return _current;
    }

    public String toString()
    {
        return getUserName();
    }

    public String getKey()
    {
        return getTrialKey();
    }
    /**
     * Finds the model alternative's reference, then looks up its proxy by lowercased workspace
     * name, class name and newId; returns null if either the alternative or the proxy is missing.
     */
    public String getModel(String preferredPrgName)
    {
        ModelAlt alt = this.getModelAlt(preferredPrgName);
        if (alt == null) return null;
        ModelReference ref = alt.getModelRef();
        ManagerProxy proxy = this._proxyList.getManagerProxy(ref.wkspName.toLowerCase(), ref.className, ref.newId);
        if (proxy != null) return proxy.getName();
        return null;
    }
    
    public String getFileExtension() {
        return FILE_EXT;
    }
    
    
    public String getTrialKey()
    {
        return _trialKey;
    }

    public void setTrialKey(String trialKey)
    {
        _trialKey = trialKey;
    }

    public void setTrialPosition(int trialPos)
    {
        this._trialPosition= trialPos;
    }

    public int getTrialPosition()
    {
        return _trialPosition;

    }

    /**
     * Returns true when the field can be set directly on this object; an access or argument error
     * instead passes the call to the superclass.
     */
    @Override
    public boolean setFieldObject(Field fld, Object fobj)
    {
        try
        {
            fld.set(this, fobj);
            return true;
        }
        catch (IllegalAccessException ex)
        {
        }
        catch (IllegalArgumentException ex)
        {
        }
        return super.setFieldObject(fld, fobj);
    }

    /**
     * Only IllegalAccessException falls back to the superclass; any other exception from fld.get
     * propagates.
     */
    @Override
    public Object getFieldObject(Field fld)
    {
        try
        {
            return fld.get(this);
        }
        catch (IllegalAccessException ex)
        {
        }
        return super.getFieldObject(fld);
    }

    /**
     * Marks this run modified, which also marks the simulation modified.
     */
    public void setAccepted(boolean isAccepted)
    {
        _accepted = isAccepted;
        setModified(true);
    }

    public boolean isAccepted()
    {
        return _accepted;
    }

}
