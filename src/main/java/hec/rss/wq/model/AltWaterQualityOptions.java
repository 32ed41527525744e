/*
 * Holds the settings for one water quality run of an alternative: a run flag, time step values,
 * solver options, output variable options and references to nine managers (constituents, observed
 * data, met data, mass injection, dispersion, parameters, geometry, initial and boundary
 * conditions). The settings persist as key=value entries between a begin and an end marker, and
 * readData parses that same block back. Each reference is resolved on demand into a loaded manager
 * through an alternative's proxy list, by class name and id. saveManagersAs copies every
 * referenced manager under a name prefix into another container and returns new options that point
 * at the copies. refreshData instead updates this alternative's managers from a source
 * alternative, copying any whose names no longer match. Geometry and constituents are handled
 * before the managers that store their ids.
 */
package hec.rss.wq.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.model.RunTimeWindow;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.wqenginecore.OutputVariableOptions;
import hec.wqenginecore.parameter.ParameterSet;
import hec.wqengineimpl.geometry.WQMetAssignmentSet;
import hec.wqengineimpl.parameter.WQParameterSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.util.RMAIO;

/**
 * <p>RSS Water Quality Options
 * <p>All managers and configuration parameters needed to run a single RSS WQ simulation
 * <p>If there are no managers are TS within them this entity is non functional, e.g. the
 * default state of this class is _runWq = false
 */
public class AltWaterQualityOptions implements Cloneable
{
	/**
	 * Shared by every instance for warnings and errors raised while refreshing, copying files and
	 * deleting managers.
	 */
	public static final Logger logger = Logger.getLogger(AltWaterQualityOptions.class.getName());
	
	/**
	 * readData stops at the first line that contains this text anywhere, so nothing after the end
	 * marker is parsed.
	 */
	public static final String WATER_QUALITY_END = "WaterQualityEnd";
	/**
	 * Written first by writeData; readData does not look for it and starts parsing at whatever
	 * line the reader is on.
	 */
	public static final String WATER_QUALITY_BEGIN = "WaterQualityBegin";
	/**
	 * Name of the subfolder that copyFile creates under the destination root and puts copied files
	 * into.
	 */
	private static final String RAS_FOLDER = "ras-exports";
	/**
	 * False until set, read or copied from another options object, so new options do not ask for a
	 * run.
	 */
	private boolean _runWq;
	/**
	 * Each reference holds a manager class, an id, a name and a base id, and -1 marks an unset id.
	 * The ids index managers in an alternative's proxy list.
	 */
	private ManagerRef<ConstituentSetManager> _constituentRef;
	private ManagerRef<ObsDatasetManager> _obsDataRef;
	private ManagerRef<MetData> _metDataRef;
	private ManagerRef<MassInjectionSetManager> _massInjectionRef;
	private ManagerRef<DispersionSetManager> _dispCoefRef;
	private ManagerRef<ParameterSetManager> _paramsRef;
	private ManagerRef<WqGeometry> _geoRef;
	private ManagerRef<InitialConditionSetManager> _icRef;
	private ManagerRef<BoundaryConditionSetManager> _bcRef;
	/**
	 * These four defaults match the fallback values readData passes when parsing these keys.
	 */
	private int _numberThreads = 1;
	private int _numOutputTimeSteps = 1;
	private boolean _preserveConcentration = true;
	private boolean _firstOrderSolution = true;
	/**
	 * Written and read as a nested block. clone and refreshData give the receiver its own clone,
	 * and saveManagersAs copies values into the new object's own instance.
	 */
	private OutputVariableOptions _outputVaribleOpts;
	/**
	 * Defaults to false here, but readData parses this key with a fallback argument of true.
	 */
	private boolean _coupledFlowWQCompute = false;
	/**
	 * -1 marks an unset value, and getTimestepMinutes returns -1 while this or the increment is
	 * negative.
	 */
	private int _timeStep = -1;
	private int _timestepIncrement = -1;
	
	/**
	 * Assigned only by saveObsDataAs, on the options object that receives the copy. While it is
	 * null, updateObsStationNetworkElements does nothing.
	 */
	private ObsDatasetManager _obsDataSetMgr;
	/**
	 * Holds the same nine reference objects as the fields, in a fixed order. getWQTSDataProviders
	 * walks it, and clone rebuilds it so that it holds the clone's own copies.
	 */
	private List<ManagerRef<? extends Manager>> _managerRefs;
	
	/**
	 * Output options are created before the references so that no field is left null. Every id
	 * starts at -1 and every name at null.
	 */
	public AltWaterQualityOptions()
	{
		_outputVaribleOpts = new OutputVariableOptions();
		initManagerRefs();
	}
	
	/**
	 * Each reference gets this object as its owner and a manager class for proxy lookups. The list
	 * order set here is the order clone repeats when it rebuilds the list.
	 */
	private void initManagerRefs()
	{
		_constituentRef = new ManagerRef<>(this, ConstituentSetManager.class);
		_obsDataRef = new ManagerRef<>(this, ObsDatasetManager.class);
		_metDataRef = new ManagerRef<>(this, MetData.class);
		_massInjectionRef = new ManagerRef<>(this, MassInjectionSetManager.class);
		_dispCoefRef = new ManagerRef<>(this, DispersionSetManager.class);
		_paramsRef = new ManagerRef<>(this, ParameterSetManager.class);
		_geoRef = new ManagerRef<>(this, WqGeometry.class);
		_icRef = new ManagerRef<>(this, InitialConditionSetManager.class);
		_bcRef = new ManagerRef<>(this, BoundaryConditionSetManager.class);
		_managerRefs = new ArrayList<>();
		
		_managerRefs.add(_constituentRef);
		_managerRefs.add(_obsDataRef);
		_managerRefs.add(_metDataRef);
		_managerRefs.add(_massInjectionRef);
		_managerRefs.add(_dispCoefRef);
		_managerRefs.add(_paramsRef);
		_managerRefs.add(_geoRef);
		_managerRefs.add(_icRef);
		_managerRefs.add(_bcRef);
	}
	
	/**
	 * Sets a flag designating if WQ model should be run
	 * 
	 * @param runWq true if the model should be run
	 */
	public void setRunWq(boolean runWq)
	{
		_runWq = runWq;
	}
	
	/**
	 * If this entity is functional and should be run
	 * @return true of functional and active
	 */
	public boolean shouldRunWq()
	{
		return _runWq;
	}
	
	/**
	 * Writes batch wq options data to ascii text file.
	 *
	 * @param fout A BufferedWriter
	 */
	public void writeData(BufferedWriter fout)
	{
		if(fout == null)
		{
			return;
		}
		RMAIO.fout(fout, WATER_QUALITY_BEGIN);
		RMAIO.fout(fout, "RunWq=" + _runWq);
		RMAIO.fout(fout, "TimeStep=" + _timeStep);
		RMAIO.fout(fout, "TimeStepIncrement=" + _timestepIncrement);
		
		// An entry appears only when set: a name when not null, an id or base id when not
		// negative. For example, a geometry reference with name "Geo", id 3 and base id -1 writes
		// WqGeometry=Geo and WqGeometryId=3 only, so readData leaves the base id at its current
		// value.
		if (_constituentRef.managerName != null)
		{RMAIO.fout(fout, "Constituent=" + _constituentRef.managerName);}
		if (_constituentRef.managerId >= 0)
		{RMAIO.fout(fout, "ConstituentId=" + _constituentRef.managerId);}
		if (_constituentRef.baseId >= 0)
		{RMAIO.fout(fout, "ConstituentBaseId=" + _constituentRef.baseId);}
		
		if (_obsDataRef.managerName != null)
		{RMAIO.fout(fout, "ObsData=" + _obsDataRef.managerName);}
		if (_obsDataRef.managerId >= 0)
		{RMAIO.fout(fout, "ObsDataId=" + _obsDataRef.managerId);}
		if (_obsDataRef.baseId >= 0)
		{RMAIO.fout(fout, "ObsDataBaseId=" + _obsDataRef.baseId);}
		
		if (_icRef.managerName != null)
		{RMAIO.fout(fout, "InitialConditions=" + _icRef.managerName);}
		if (_icRef.managerId >= 0)
		{RMAIO.fout(fout, "InitialConditionsId=" + _icRef.managerId);}
		if (_icRef.baseId >= 0)
		{RMAIO.fout(fout, "InitialConditionsBaseId=" + _icRef.baseId);}
		
		if (_bcRef.managerName != null)
		{RMAIO.fout(fout, "BoundaryConditions=" + _bcRef.managerName);}
		if (_bcRef.managerId >= 0)
		{RMAIO.fout(fout, "BoundaryConditionsId=" + _bcRef.managerId);}
		if (_bcRef.baseId >= 0)
		{RMAIO.fout(fout, "BoundaryConditionsBaseId=" + _bcRef.baseId);}
		
		if (_metDataRef.managerName != null)
		{RMAIO.fout(fout, "MetData=" + _metDataRef.managerName);}
		if (_metDataRef.managerId >= 0)
		{RMAIO.fout(fout, "MetDataId=" + _metDataRef.managerId);}
		if (_metDataRef.baseId >= 0)
		{RMAIO.fout(fout, "MetDataBaseId=" + _metDataRef.baseId);}
		
		if (_massInjectionRef.managerName != null)
		{RMAIO.fout(fout, "MassInjection=" + _massInjectionRef.managerName);}
		if (_massInjectionRef.managerId >= 0)
		{RMAIO.fout(fout, "MassInjectionId=" + _massInjectionRef.managerId);}
		if (_massInjectionRef.baseId >= 0)
		{RMAIO.fout(fout, "MassInjectionBaseId=" + _massInjectionRef.baseId);}
		
		if (_dispCoefRef.managerName != null)
		{RMAIO.fout(fout, "DispersionCoef=" + _dispCoefRef.managerName);}
		if (_dispCoefRef.managerId >= 0)
		{RMAIO.fout(fout, "DispersionCoefId=" + _dispCoefRef.managerId);}
		if (_dispCoefRef.baseId >= 0)
		{RMAIO.fout(fout, "DispersionCoefBaseId=" + _dispCoefRef.baseId);}
		
		if (_paramsRef.managerName != null)
		{RMAIO.fout(fout, "Parameters=" + _paramsRef.managerName);}
		if (_paramsRef.managerId >= 0)
		{RMAIO.fout(fout, "ParametersId=" + _paramsRef.managerId);}
		if (_paramsRef.baseId >= 0)
		{RMAIO.fout(fout, "ParametersBaseId=" + _paramsRef.baseId);}
		
		if (_geoRef.managerName != null)
		{RMAIO.fout(fout, "WqGeometry=" + _geoRef.managerName);}
		if (_geoRef.managerId >= 0)
		{RMAIO.fout(fout, "WqGeometryId=" + _geoRef.managerId);}
		if (_geoRef.baseId >= 0)
		{RMAIO.fout(fout, "WqGeometryBaseId=" + _geoRef.baseId);}
		
		// These keys are always written, so readData always restores them from a file this method
		// produced.
		RMAIO.fout(fout, "NumberThreads=" + _numberThreads);
		RMAIO.fout(fout, "OutputSteps=" + _numOutputTimeSteps);
		RMAIO.fout(fout, "PreserveConcentration=" + _preserveConcentration);
		RMAIO.fout(fout, "FirstOrderSolution=" + _firstOrderSolution);
		// The nested block is written by the output options themselves. readData hands the reader
		// back to them when it meets the OutputVariablesBegin key.
		_outputVaribleOpts.writeOutputVariableOptions(fout);
		RMAIO.fout(fout, "CoupledFlowWQCompute=" + _coupledFlowWQCompute);
		
		RMAIO.fout(fout, WATER_QUALITY_END);
	}
	

	/**
	 * Reads batch wq options data from an ascii text file.
	 * @param fin the input stream
	 */
	public void readData(BufferedReader fin)
	{
		// A null reader leaves every field unchanged.
		if(fin == null)
		{
			return;
		}

		try
		{
			String inline = null;
			// Lines are read until the end marker or the end of the stream. Keys are matched
			// ignoring case, and unknown keys are skipped. Fields whose keys are absent keep their
			// current values rather than being reset.
			while((inline = fin.readLine()) != null)
			{
				if(inline.contains(WATER_QUALITY_END))
				{
					return;
				}

				// Each line is split at "=" into a key and a value, and the key selects the field.
				String type = RMAIO.getType(inline, "=");
				String param = RMAIO.getParam(inline, "=");

				// Boolean.parseBoolean gives true only for "true" in any case, so any other value
				// turns the run flag off.
				if("RunWq".equalsIgnoreCase(type))
				{_runWq = Boolean.parseBoolean(param);}
				else if("TimeStep".equalsIgnoreCase(type))
				{_timeStep = RMAIO.parseInt(param);}
				else if("TimeStepIncrement".equalsIgnoreCase(type))
				{_timestepIncrement = RMAIO.parseInt(param);}
				else if ("Constituent".equalsIgnoreCase(type))
				{_constituentRef.managerName = param;}
				else if ("ConstituentId".equalsIgnoreCase(type))
				{_constituentRef.managerId = RMAIO.parseInt(param, -1);}
				else if ("ConstituentBaseId".equalsIgnoreCase(type))
				{_constituentRef.baseId = RMAIO.parseInt(param, -1);}
				else if ("InitialConditions".equalsIgnoreCase(type))
				{_icRef.managerName = param;}
				else if ("InitialConditionsId".equalsIgnoreCase(type))
				{_icRef.managerId = RMAIO.parseInt(param, -1);}
				else if ("InitialConditionsBaseId".equalsIgnoreCase(type))
				{_icRef.baseId = RMAIO.parseInt(param, -1);}
				else if ("BoundaryConditions".equalsIgnoreCase(type))
				{_bcRef.managerName = param;}
				else if ("BoundaryConditionsId".equalsIgnoreCase(type))
				{_bcRef.managerId = RMAIO.parseInt(param, -1);}
				else if ("BoundaryConditionsBaseId".equalsIgnoreCase(type))
				{_bcRef.baseId = RMAIO.parseInt(param, -1);}
				else if ("ObsData".equalsIgnoreCase(type))
				{_obsDataRef.managerName = param;}
				else if ("ObsDataId".equalsIgnoreCase(type))
				{_obsDataRef.managerId = RMAIO.parseInt(param, -1);}
				else if ("ObsDataBaseId".equalsIgnoreCase(type))
				{_obsDataRef.baseId = RMAIO.parseInt(param, -1);}
				else if ("MetData".equalsIgnoreCase(type))
				{_metDataRef.managerName = param;}
				else if ("MetDataId".equalsIgnoreCase(type))
				{_metDataRef.managerId = RMAIO.parseInt(param, -1);}
				else if ("MetDataBaseId".equalsIgnoreCase(type))
				{_metDataRef.baseId = RMAIO.parseInt(param, -1);}
				else if ("MassInjection".equalsIgnoreCase(type))
				{_massInjectionRef.managerName = param;}
				else if ("MassInjectionId".equalsIgnoreCase(type))
				{_massInjectionRef.managerId = RMAIO.parseInt(param, -1);}
				else if ("MassInjectionBaseId".equalsIgnoreCase(type))
				{_massInjectionRef.baseId = RMAIO.parseInt(param, -1);}
				else if ("DispersionCoef".equalsIgnoreCase(type))
				{_dispCoefRef.managerName = param;}
				else if ("DispersionCoefId".equalsIgnoreCase(type))
				{_dispCoefRef.managerId = RMAIO.parseInt(param, -1);}
				else if ("DispersionCoefBaseId".equalsIgnoreCase(type))
				{_dispCoefRef.baseId = RMAIO.parseInt(param, -1);}
				else if ("Parameters".equalsIgnoreCase(type))
				{_paramsRef.managerName = param;}
				else if ("ParametersId".equalsIgnoreCase(type))
				{_paramsRef.managerId = RMAIO.parseInt(param, -1);}
				else if ("ParametersBaseId".equalsIgnoreCase(type))
				{_paramsRef.baseId = RMAIO.parseInt(param, -1);}
				else if ("WqGeometry".equalsIgnoreCase(type))
				{_geoRef.managerName = param;}
				else if ("WqGeometryId".equalsIgnoreCase(type))
				{_geoRef.managerId = RMAIO.parseInt(param, -1);}
				else if ("WqGeometryBaseId".equalsIgnoreCase(type))
				{_geoRef.baseId = RMAIO.parseInt(param, -1);}
				else if ("NumberThreads".equalsIgnoreCase(type))
				{_numberThreads = RMAIO.parseInt(param, 1);}
				else if ("OutputSteps".equalsIgnoreCase(type))
				{_numOutputTimeSteps = RMAIO.parseInt(param, 1);}
				else if ("PreserveConcentration".equalsIgnoreCase(type))
				{_preserveConcentration = RMAIO.parseBoolean(param, true);}
				else if ("FirstOrderSolution".equalsIgnoreCase(type))
				{_firstOrderSolution = RMAIO.parseBoolean(param, true);}
				else if ("OutputVariablesBegin".equalsIgnoreCase(type))
				{_outputVaribleOpts.readOutputVariableOptions(fin);}
				else if ("CoupledFlowWQCompute".equalsIgnoreCase(type))
				{_coupledFlowWQCompute = RMAIO.parseBoolean(param, true);}
			}
		}
		catch (IOException ex)
		{
			// On a read error the message is printed. Fields already parsed keep their new values
			// and the rest keep their old ones.
			System.out.println("WaterQualityOptions.readData:Exception reading file " + ex);
		}
	}
	
	/**
	 * Geometry name accessor
	 * @return the name of _geoRef
	 */
	public String getGeometryName()
	{
		return _geoRef.managerName;
	}
	
	/**
	 * Sets _geoRef name
	 * @param geometryName to set
	 */
	public void setGeometryName(String geometryName)
	{
		_geoRef.managerName = geometryName;
	}
	
	/**
	 * sets the geometry id
	 * @param geometryId to set
	 */
	public void setGeometryId(int geometryId)
	{
		_geoRef.managerId = geometryId;
	}
	
	/**
	 * Gets the Geometry id
	 * @return _geoRef id
	 */
	public int getGeometryId()
	{
		return _geoRef.managerId;
	}
	
	/**
	 * Gets the assocaited ParameterSetManager identified by the current _paramsRef id;
	 * @param alt the alt
	 * @return assocaited ParameterSetManager
	 */
	public ParameterSetManager getParameterSetManager(RssAlt alt)
	{
		// Resolved through getManager, so the result is null when the alternative's proxy list has
		// no parameter set manager with this id.
		return (ParameterSetManager) getManager(alt, ParameterSetManager.class, _paramsRef.managerId);
	}
	
	/**
	 * Get parameters name
	 * @return _paramsRef name
	 */
	public String getParametersName()
	{
		return _paramsRef.managerName;
	}
	
	/**
	 * Set parameters name
	 * @param paramsName to set
	 */
	public void setParametersName(String paramsName)
	{
		_paramsRef.managerName = paramsName;
	}
	
	/**
	 * Sets paramset id
	 * @param parametersId to set
	 */
	public void setParametersId(int parametersId)
	{
		_paramsRef.managerId = parametersId;
	}
	
	/**
	 * Gets the parameters id
	 * @return _paramsRef id
	 */
	public int getParametersId()
	{
		return _paramsRef.managerId;
	}
	
	/**
	 * Gets the associated InitialConditionSetManager for the current _icRef id;
	 * @param alt the Alt
	 * @return InitialConditionSetManager associated
	 */
	public InitialConditionSetManager getInitialConditionsSetManager(RssAlt alt)
	{
		// Null when the alternative has no initial condition manager with the current id.
		return (InitialConditionSetManager) getManager(alt, InitialConditionSetManager.class, _icRef.managerId);
	}
	
	/**
	 * Gets the Initial conditions name
	 * @return _icRefname
	 */
	public String getIcName()
	{
		return _icRef.managerName;
	}
	
	/**
	 * Sets the name of the InitialConditional managerRef from
	 * @param icName to set
	 */
	public void setIcName(String icName)
	{
		_icRef.managerName = icName;
	}
	
	/**
	 * Get IC Id
	 * @return _icRef id
	 */
	public int getIcId()
	{
		return _icRef.managerId;
	}
	
	/**
	 * Sets the id of the InitialConditional managerRef from
	 * @param icId to set
	 */
	public void setIcId(int icId)
	{
		_icRef.managerId = icId;
	}
	
	/**
	 * Disp coeff name
	 * @return _dispCoefRef name
	 */
	public String getDispersionCoefName()
	{
		return _dispCoefRef.managerName;
	}
	
	/**
	 * The Associated dispersion coef set manager for the current _dispCoefRef managerId
	 * @param alt the alt
	 * @return associated DispersionSetManager
	 */
	public DispersionSetManager getDispersionSetManager(RssAlt alt)
	{
		// Null when the alternative has no dispersion manager with the current id.
		return (DispersionSetManager) getManager(alt,DispersionSetManager.class, _dispCoefRef.managerId);
	}
	
	/**
	 * Sets the disp coeff manager id
	 * @param id to set
	 */
	public void setDispersionCoefId(int id)
	{
		// Setters change only the id or the name; the base id is set by the save-as methods alone.
		_dispCoefRef.managerId = id;
	}
	
	public int getDispersionCoefId()
	{
		return _dispCoefRef.managerId ;
	}
	

	/**
	 * Sets the disp coeff manager name
	 * @param name to set
	 */
	public void setDispersionCoefName(String name)
	{
		_dispCoefRef.managerName = name;
	}
	
	/**
	 * Mass injection name accessor
	 * @return _massInjectionRef name
	 */
	public String getMassInjectionName()
	{
		return _massInjectionRef.managerName;
	}
	
	/**
	 * Set mass injection name
	 * @param name mass injection name to set
	 */
	public void setMassInjectionName(String name)
	{
		_massInjectionRef.managerName = name;
	}
	
	/**
	 * Sets the current massInjection plan id
	 * @param id to set
	 */
	public void setMassInjectionId(int id)
	{
		_massInjectionRef.managerId = id;
	}
	
	/**
	 * Gets the current massInjection plan id
	 * @return _massInjectionRef id
	 */
	public int getMassInjectionId()
	{
		return _massInjectionRef.managerId;
	}
	
	/**
	 * Get MetData name
	 * @return _metDataRef name
	 */
	public String getMetDataName()
	{
		return _metDataRef.managerName;
	}
	
	/**
	 * Met data name setter
	 * @param metDataName name to set
	 */
	public void setMetDataName(String metDataName)
	{
		_metDataRef.managerName = metDataName;
	}
	
	/**
	 * Met data id setter
	 * @param metDataId to set
	 */
	public void setMetDataId(int metDataId)
	{
		_metDataRef.managerId = metDataId;
	}
	
	/**
	 * Met data id accessor
	 * @return _metDataRef id
	 */
	public int getMetDataId()
	{
		return _metDataRef.managerId;
	}
	
	/**
	 * Gets the Observed data nam
	 * @return _obsDataRef name
	 */
	public String getObservedDataName()
	{
		return _obsDataRef.managerName;
	}
	
	/**
	 * Sets _obsDataRef name
	 * @param obsDataName to set
	 */
	public void setObservedDataName(String obsDataName)
	{
		_obsDataRef.managerName = obsDataName;
	}
	
	
	/**
	 * Sets _obsDataRef id
	 * @param obsDataId to set
	 */
	public void setObservedDataId(int obsDataId)
	{
		_obsDataRef.managerId = obsDataId;
	}
	
	/**
	 * Gets _obsDataRef id
	 * @return _obsDataRef id
	 */
	public int getObservedDataId()
	{
		return _obsDataRef.managerId;
	}
	
	/**
	 * get the associated cconsituntSetManager fpr the current _constituentRef id
	 * @param alt the Alt
	 * @return associated constituent manager
	 */

	public ConstituentSetManager getConstituentSetManager(RssAlt alt)
	{
		// Null when the alternative has no constituent manager with the current id.
		return (ConstituentSetManager) getManager(alt, ConstituentSetManager.class, _constituentRef.managerId);
	}
	
	/**
	 * Gets the constituent name
	 * @return _constituentRef name
	 */
	public String getConstituentName()
	{
		return _constituentRef.managerName;
	}
	
	/**
	 * sets the constituent name
	 * @param name to set
	 */
	public void setConstituentName(String name)
	{
		_constituentRef.managerName = name;
	}
	
	/**
	 * sets the constituent ID
	 * @param id to set
	 */
	public void setConstituentId(int id)
	{
		_constituentRef.managerId = id;
	}
	
	/**
	 * gets _constituentRef id
	 * @return associated id
	 */
	public int getConstituentId()
	{
		return _constituentRef.managerId;
	}
	

	/**
	 * Get bc name
	 * @return _bcRef name
	 */
	public String getBcName()
	{
		return _bcRef.managerName;
	}
	
	/**
	 *Sets _bcRef id
	 * @param id to set
	 */
	public void setBcId(int id)
	{
		_bcRef.managerId = id;
	}
	
	/**
	 * Gets bc id
	 * @return bc id
	 */
	public int getBcId()
	{
		return _bcRef.managerId;
	}
	
	/**
	 * Sets _bcRef name
	 * @param name to set
	 */
	public void setBcName(String name)
	{
		_bcRef.managerName = name;
	}
	
	/**
	 * Clones this entity
	 */
	@Override
	public AltWaterQualityOptions clone()
	{
		AltWaterQualityOptions clone = null;
		try
		{
			clone = (AltWaterQualityOptions) super.clone();
			clone._outputVaribleOpts = _outputVaribleOpts.clone();
			clone._bcRef = _bcRef.copy();
			clone._constituentRef = _constituentRef.copy();
			clone._dispCoefRef = _dispCoefRef.copy();
			clone._geoRef = _geoRef.copy();
			clone._icRef = _icRef.copy();
			clone._massInjectionRef = _massInjectionRef.copy();
			clone._metDataRef = _metDataRef.copy();
			clone._obsDataRef = _obsDataRef.copy();
			clone._outputVaribleOpts = _outputVaribleOpts.clone();
			clone._paramsRef = _paramsRef.copy();
			// The copied list would still hold this object's references, so a new list is built
			// from the clone's copies in the order initManagerRefs uses.
			clone._managerRefs = new ArrayList<>();
			clone._managerRefs.add(clone._constituentRef);
			clone._managerRefs.add(clone._obsDataRef);
			clone._managerRefs.add(clone._metDataRef);
			clone._managerRefs.add(clone._massInjectionRef);
			clone._managerRefs.add(clone._dispCoefRef);
			clone._managerRefs.add(clone._paramsRef);
			clone._managerRefs.add(clone._geoRef);
			clone._managerRefs.add(clone._icRef);
			clone._managerRefs.add(clone._bcRef);
		}
		catch (CloneNotSupportedException ex)
		{
			// This object implements Cloneable, so super.clone does not throw here. Only in that
			// branch would null be returned.
			System.out.println("AltWaterQualityOptions.clone:exception " + ex);
		}
		return clone;
	}
		

	/**
	 * Refresh the options with source alt based on the association with destAlt
	 * @param destAlt destination alt
	 * @param srcAlt source alt
	 * @return true if refresh ok
	 */
	public boolean refreshData(RssAlt destAlt, RssAlt srcAlt)
	{
		// With either alternative missing, nothing is changed and true is returned. A source
		// alternative without options returns false before anything is copied.
		if(destAlt == null || srcAlt == null)
		{
			return true;
		}
		AltWaterQualityOptions waterQualityOptions = srcAlt.getWaterQualityOptions();
		if(waterQualityOptions == null)
		{
			return false;
		}
		
		// Scalar settings are copied before the workspace paths are looked up, so they stay copied
		// even if a later step returns false.
		_firstOrderSolution = waterQualityOptions._firstOrderSolution;
		_numberThreads = waterQualityOptions._numberThreads;
		_numOutputTimeSteps = waterQualityOptions._numOutputTimeSteps;
		_outputVaribleOpts = waterQualityOptions._outputVaribleOpts.clone();
		_preserveConcentration = waterQualityOptions._preserveConcentration;
		_coupledFlowWQCompute = waterQualityOptions._coupledFlowWQCompute;
		_timeStep = waterQualityOptions._timeStep;
		_timestepIncrement = waterQualityOptions._timestepIncrement;
		_runWq = waterQualityOptions._runWq;
		
		srcAlt.getProxyList();
		destAlt.getProxyList();
		// The source workspace path is read over RMI. A remote failure is logged and leaves the
		// path null, which returns false.
		RmiWorkspace wsPack = (RmiWorkspace) srcAlt.getWorkspace().getRemote();
		String srcPath = null;
		try
		{
			srcPath = wsPack.getWorkspacePath();
		}
		catch (RemoteException ex)
		{
			logger.log(Level.WARNING, "Failed to get source watershed path during refresh of " + destAlt + ". Exception", ex);
		}
		if(srcPath == null)
		{
			return false;
		}
		
		wsPack = (RmiWorkspace) destAlt.getWorkspace().getRemote();
		String destPath = null;
		try
		{
			destPath = wsPack.getWorkspacePath();
		}
		catch (RemoteException ex)
		{
			logger.log(Level.WARNING, "failed to get destination watershed path during refresh of " + destAlt + ". Exception", ex);
		}
		if(destPath == null)
		{
			return false;
		}
		// Only the destination path gets the "rss" folder appended, for example "/ws/A" becomes
		// "/ws/A/rss" through RMAIO.concatPath. The source path is passed on as read.
		if(!destPath.endsWith("rss"))
		{
			destPath = RMAIO.concatPath(destPath, "rss");
		}
		// Copies are added to the destination alternative's container, and its modified flag later
		// decides whether the workspace is saved.
		ManagerProxyListContainer container = destAlt.getProxyList().getContainer();
		// The prefix is the destination name before its last colon, for example "Sim:Alt1" gives
		// "Sim". A name without a colon gives null.
		String prefix = getPrefix(destAlt.getName());
		
		// Geometry comes first, met data next (its assignments need both geometries), then
		// constituents. Boundary and initial conditions, dispersion, parameters and mass injection
		// read the geometry and constituent ids these steps may have replaced. The individual
		// results are not combined into the return value.
		refreshGeometry(srcAlt, destAlt, srcPath, destPath, prefix, container);
		refreshMetData(srcAlt, destAlt, srcPath, destPath, prefix, container);
		refreshConstituentSet(srcAlt, destAlt, srcPath, destPath, prefix, container);
		refreshBoundaryConditionSet(srcAlt, destAlt, srcPath, destPath, prefix, container);
		refreshInitialConditionsSet(srcAlt, destAlt, srcPath, destPath, prefix, container);
		refreshDispersionSet(srcAlt, destAlt, srcPath, destPath, prefix, container);
		refreshParameterSet(srcAlt, destAlt, srcPath, destPath, prefix, container);
		refreshObservedData(srcAlt, destAlt, srcPath, destPath, prefix, container);
		refreshMassInjection(srcAlt, destAlt, srcPath, destPath, prefix, container);
		
		// The workspace is saved only when some step set the modified flag, which happens when a
		// manager was copied rather than refreshed.
		if(container.isModified())
		{
			RemoteWrapper destWs = destAlt.getWorkspace();
			if(destWs.getObject() instanceof RmiWorkspace)
			{
				RmiWorkspace rmiWs = (RmiWorkspace) destWs.getObject();
				try
				{
					// Saved under the current user id, and a remote failure only prints its stack
					// trace.
					rmiWs.saveWorkspace(UserId.getUserId());
				}
				catch (RemoteException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		// Acts only when _obsDataSetMgr is set, which refreshObservedData does when it copies an
		// observed data set into this object.
		updateObsStationNetworkElements(destAlt.getSystem(), srcAlt.getSystem());
		
		return true;
	}

	
	/**
	 * Refreshes the mass injection set of the destination alt from the source alt,
	 * or saves a copy of the source set when the names differ.
	 */
	private boolean refreshMassInjection(RssAlt srcAlt, RssAlt destAlt, String srcPath, String destPath, String prefix, ManagerProxyListContainer container)
	{
		// Source and destination names are compared without their prefixes. For example,
		// "Sim:Loads" in the destination matches "Loads" in the source.
		AltWaterQualityOptions waterQualityOptions = srcAlt.getWaterQualityOptions();
		ManagerRef sourceRef = waterQualityOptions._massInjectionRef;
		String srcName = getRealName(sourceRef.managerName);
		String destName = getRealName(_massInjectionRef.managerName);
		boolean ok = true;
		
		//refresh the managers if the names are still the same
		//if they are different, save the manager currently part of that Alternative
		if (srcName != null && srcName.equals(destName))
		{
			ok = refreshData(srcAlt, destAlt, srcPath, waterQualityOptions._massInjectionRef, _massInjectionRef);
			if(!ok)
			{
				logger.log(Level.WARNING, "Refresh for WQ MassInjection Set " + _massInjectionRef + " failed");
			}

			// The refreshed manager is rewired to this object's geometry and constituent ids,
			// which the earlier refresh steps already brought up to date.
			MassInjectionSetManager massInjectionSet = getMassInjectionSetManager(destAlt);
			if(massInjectionSet != null)
			{
				massInjectionSet.setGeometryId(_geoRef.managerId);
				massInjectionSet.setConstituentSetId(_constituentRef.managerId);
			}
		}
		else if (sourceRef.managerId >= 0)
		{
			// Passing this object as the target makes the copy's index and name replace the
			// destination reference.
			MassInjectionSetManager manager = saveMassInjectionAs(srcAlt, RMAIO.concatPath(destPath, "wq/"), prefix, container,  _geoRef.managerId, _constituentRef.managerId, sourceRef.managerId, this);
			if (manager == null)
			{
				logger.log(Level.WARNING, "Creating WQ MassInjection Set failed during refresh of " + destAlt);
				ok = false;
			}
			else
			{
				container.setModified(true);
			}
		}
		else
		{
			// Only the id is cleared; the name stays, so later name comparisons can still match.
			_massInjectionRef.managerId = -1;
			logger.log(Level.INFO, "No WQ MassInjection Set to refresh for " + destAlt);
		}
		return ok;
	}
	
	
	private boolean refreshObservedData(RssAlt srcAlt, RssAlt destAlt, String srcPath, String destPath, String prefix, ManagerProxyListContainer container)
	{
		// Follows the same three cases as mass injection but rewires nothing afterwards. Element
		// network ids are remapped inside the shared refreshData helper instead.
		AltWaterQualityOptions waterQualityOptions = srcAlt.getWaterQualityOptions();
		ManagerRef sourceRef = waterQualityOptions._obsDataRef;
		String srcName = getRealName(sourceRef.managerName);
		String destName = getRealName(_obsDataRef.managerName);
		boolean ok = true;
		
		//refresh the managers if the names are still the same
		//if they are different, save the manager currently part of that Alternative
		if (srcName != null && srcName.equals(destName))
		{
			ok = refreshData(srcAlt, destAlt, srcPath, waterQualityOptions._obsDataRef, _obsDataRef);
			if(!ok)
			{
				logger.log(Level.WARNING, "Refresh for WQ ObservedData Set " + _obsDataRef + " failed");
			}
		}
		else if (sourceRef.managerId >= 0)
		{
			// The copy also sets _obsDataSetMgr on this object, which the final network element
			// update in refreshData uses.
			ObsDatasetManager obsData = saveObsDataAs(srcAlt, RMAIO.concatPath(destPath, "wq"), prefix, container, sourceRef.managerId, this);
			if (obsData == null)
			{
				logger.log(Level.WARNING, "Creating WQ ObservedData Set failed during refresh of " + destAlt);
				ok = false;
			}
			else
			{
				container.setModified(true);
			}
			
		}
		else
		{
			_obsDataRef.managerId = -1;
			logger.log(Level.INFO, "No WQ ObservedData Set to refresh for " + destAlt);
		}
		return ok;
	}
	
	private boolean refreshParameterSet(RssAlt srcAlt, RssAlt destAlt, String srcPath, String destPath, String prefix, ManagerProxyListContainer container)
	{
		// Unlike observed data, mass injection and met data, there is no empty-source case. When
		// the names differ, a copy is always attempted, even with a source id of -1.
		AltWaterQualityOptions waterQualityOptions = srcAlt.getWaterQualityOptions();
		ManagerRef sourceRef = waterQualityOptions._paramsRef;
		String srcName = getRealName(sourceRef.managerName);
		String destName = getRealName(_paramsRef.managerName);
		boolean ok = true;
		
		//refresh the managers if the names are still the same
		//if they are different, save the manager currently part of that Alternative
		if (srcName != null && srcName.equals(destName))
		{
			ok = refreshData(srcAlt, destAlt, srcPath, waterQualityOptions._paramsRef, _paramsRef);
			if(!ok)
			{
				logger.log(Level.WARNING, "Refresh for WQ Parameter Set " + _paramsRef + " failed");
			}
			// Both managers are loaded fresh. If either is missing, the parameter sets are left as
			// they are.
			ParameterSetManager paramSetManager = getParameterSetManager(destAlt);
			ParameterSetManager srcParamSetManager = srcAlt.getWaterQualityOptions().getParameterSetManager(srcAlt);
			if (paramSetManager != null)
			{
				if(srcParamSetManager != null)
				{	
					// The source set stored under the source constituent id is moved under the
					// destination constituent id. For example, with source constituent id 2 and
					// destination id 5, the set read at key 2 becomes the only set, at key 5,
					// after clearSet.
					ParameterSet set = srcParamSetManager.getSet(srcAlt.getWaterQualityOptions().getConstituentId());
					paramSetManager.clearSet();
					paramSetManager.setSet(_constituentRef.managerId, (WQParameterSet) set);
				}
				
				// The geometry id is applied and the manager saved through its own proxy list even
				// when no source parameter set was found.
				paramSetManager.setGeometryId(_geoRef.managerId);
				paramSetManager.setModified(true);
				paramSetManager.getProxyList().saveManager(UserId.getUserId(), paramSetManager);
			}
		}
		else
		{
			ParameterSetManager manager = saveParameterSetAs(srcAlt, RMAIO.concatPath(destPath, "wq/"), prefix, container,  _geoRef.managerId, _constituentRef.managerId, sourceRef.managerId, this);
			if (manager == null)
			{
				logger.log(Level.WARNING, "Creating WQ Parameter Set failed during refresh of " + destAlt);
				ok = false;
			}
			else
			{
				container.setModified(true);
			}
		}
		return ok;
	}
	
	private boolean refreshDispersionSet(RssAlt srcAlt, RssAlt destAlt, String srcPath, String destPath, String prefix, ManagerProxyListContainer container)
	{
		// When names match, the refreshed manager is only rewired to the destination geometry.
		// When they differ, a copy is always attempted.
		AltWaterQualityOptions waterQualityOptions = srcAlt.getWaterQualityOptions();
		ManagerRef sourceRef = waterQualityOptions._dispCoefRef;
		String srcName = getRealName(sourceRef.managerName);
		String destName = getRealName(_dispCoefRef.managerName);
		boolean ok = true;
		
		//refresh the managers if the names are still the same
		//if they are different, save the manager currently part of that Alternative
		if (srcName != null && srcName.equals(destName))
		{
			ok = refreshData(srcAlt, destAlt, srcPath, waterQualityOptions._dispCoefRef, _dispCoefRef);
			if(!ok)
			{
				logger.log(Level.WARNING, "Refresh for WQ DispersionCoef Set " + _dispCoefRef + " failed");
			}
			DispersionSetManager mgr = getDispersionSetManager(destAlt);
			if(mgr != null)
			{
				mgr.setGeometryId(_geoRef.managerId);
				mgr.setModified(true);
				mgr.getProxyList().saveManager(UserId.getUserId(), mgr);
			}
		}
		else
		{
			DispersionSetManager dispersion = saveDispersionSetAs(srcAlt, RMAIO.concatPath(destPath, "wq/"), prefix, container,  _geoRef.managerId, sourceRef.managerId, this );
			if (dispersion == null)
			{
				logger.log(Level.WARNING, "Creating WQ DispersionCoef Set failed during refresh of " + destAlt);
				ok = false;
			}
			else
			{
				container.setModified(true);
			}
		}
		return ok;
	}
	
	private boolean refreshInitialConditionsSet(RssAlt srcAlt, RssAlt destAlt, String srcPath, String destPath, String prefix, ManagerProxyListContainer container)
	{
		// Initial conditions store both a geometry id and a constituent set id, so both are
		// rewired after a refresh in place.
		AltWaterQualityOptions waterQualityOptions = srcAlt.getWaterQualityOptions();
		ManagerRef sourceRef = waterQualityOptions._icRef;
		String srcName = getRealName(sourceRef.managerName);
		String destName = getRealName(_icRef.managerName);
		boolean ok = true;
		
		//refresh the managers if the names are still the same
		//if they are different, save the manager currently part of that Alternative
		if (srcName != null && srcName.equals(destName))
		{
			ok = refreshData(srcAlt, destAlt, srcPath, waterQualityOptions._icRef, _icRef);
			if(!ok)
			{
				logger.log(Level.WARNING, "Refresh for WQ InitialConditions Set " + _icRef + " failed");
			}
			InitialConditionSetManager mgr = getInitialConditionsSetManager(destAlt);
			if(mgr != null)
			{
				mgr.setGeometryId(_geoRef.managerId);
				mgr.setConstituentSetId(_constituentRef.managerId);
				mgr.setModified(true);
				mgr.getProxyList().saveManager(UserId.getUserId(), mgr);
			}
		}
		else
		{
			InitialConditionSetManager manager = saveInitialConditionsAs(srcAlt, RMAIO.concatPath(destPath, "wq/"), prefix, container,  _geoRef.managerId, _constituentRef.managerId, sourceRef.managerId, this);
			if (manager == null)
			{
				logger.log(Level.WARNING, "Creating WQ InitialConditions Set failed during refresh of " + destAlt);
				ok = false;
			}
			else
			{
				container.setModified(true);
			}
		}
		return ok;
	}
	
	private boolean refreshBoundaryConditionSet(RssAlt srcAlt, RssAlt destAlt, String srcPath, String destPath, String prefix, ManagerProxyListContainer container)
	{
		// Same pattern as initial conditions: refresh and rewire both ids when names match,
		// otherwise copy with the destination ids.
		AltWaterQualityOptions waterQualityOptions = srcAlt.getWaterQualityOptions();
		ManagerRef sourceRef = waterQualityOptions._bcRef;
		String srcName = getRealName(sourceRef.managerName);
		String destName = getRealName(_bcRef.managerName);
		boolean ok = true;
		
		//refresh the managers if the names are still the same
		//if they are different, save the manager currently part of that Alternative
		if (srcName != null && srcName.equals(destName))
		{
			ok = refreshData(srcAlt, destAlt, srcPath, waterQualityOptions._bcRef, _bcRef);
			if(!ok)
			{
				logger.log(Level.WARNING, "Refresh for WQ BoundaryCondition Set " + _bcRef + " failed");
			}
			BoundaryConditionSetManager mgr = getBcManager(destAlt);
			if(mgr != null)
			{
				mgr.setGeometryId(_geoRef.managerId);
				mgr.setConstituentSetId(_constituentRef.managerId);
				mgr.setModified(true);
				mgr.getProxyList().saveManager(UserId.getUserId(), mgr);
			}
		}
		else
		{
			BoundaryConditionSetManager manager = saveBoundaryConditionAs(srcAlt, RMAIO.concatPath(destPath, "wq/"), prefix, container,  _geoRef.managerId, _constituentRef.managerId, sourceRef.managerId, this);
			if (manager == null)
			{
				logger.log(Level.WARNING, "Creating WQ BoundaryCondition Set failed during refresh of " + destAlt);
				ok = false;
			}
			else
			{
				container.setModified(true);
			}
			
		}
		return ok;
	}
	
	private boolean refreshConstituentSet(RssAlt srcAlt, RssAlt destAlt, String srcPath, String destPath, String prefix, ManagerProxyListContainer container)
	{
		// Constituents store no other manager ids, so a matching name only needs a refresh. This
		// runs before the managers that take _constituentRef.managerId.
		AltWaterQualityOptions waterQualityOptions = srcAlt.getWaterQualityOptions();
		ManagerRef sourceRef = waterQualityOptions._constituentRef;
		String srcName = getRealName(sourceRef.managerName);
		String destName = getRealName(_constituentRef.managerName);
		boolean ok = true;
		
		//refresh the managers if the names are still the same
		//if they are different, save the manager currently part of that Alternative
		if (srcName != null && srcName.equals(destName))
		{
			ok = refreshData(srcAlt, destAlt, srcPath, waterQualityOptions._constituentRef, _constituentRef);
			if(!ok)
			{
				logger.log(Level.WARNING, "Refresh for WQ Constituent Set " + _constituentRef + " failed");
			}
		}
		else
		{
			ConstituentSetManager manager = saveConstituentSetAs(srcAlt, RMAIO.concatPath(destPath, "wq/"), prefix, container, sourceRef.managerId, this);
			if (manager == null)
			{
				logger.log(Level.WARNING, "Creating WQ Constituent Set failed during refresh of " + destAlt);
				ok = false;
			}
			else
			{
				container.setModified(true);
			}
		}
		return ok;
	}
	
	private boolean refreshMetData(RssAlt srcAlt, RssAlt destAlt, 
		String srcWsPath, String destWsPath, String prefix, ManagerProxyListContainer container)
	{
		// The met data names are compared without their prefixes, like every other refresh step.
		AltWaterQualityOptions waterQualityOptions = srcAlt.getWaterQualityOptions();
		ManagerRef sourceMetDataRef = waterQualityOptions._metDataRef;
		String srcMetDataName = getRealName(sourceMetDataRef.managerName);
		String destMetDataName = getRealName(_metDataRef.managerName);
		boolean ok = true;
		
		//refresh the met data if the names are still the same
		//if they are different, save the manager currently part of that Alternative
		if (srcMetDataName != null && srcMetDataName.equals(destMetDataName))
		{
			ok = refreshData(srcAlt, destAlt, srcWsPath, waterQualityOptions._metDataRef, _metDataRef);
			if(!ok)
			{
				logger.log(Level.WARNING, "Refresh for WQ MetData " + _metDataRef + " failed");
			}
			// Both geometries are looked up after refreshGeometry has run, so the destination
			// geometry reflects its new id.
			WqGeometry destGeometry = getGeometryManager(destAlt);
			WqGeometry srcGeometry = waterQualityOptions.getGeometryManager(srcAlt);
			MetData destMetData = getMetDataManager(destAlt);
			if (destMetData != null && destGeometry != null && srcGeometry != null)
			{
				// Station assignments of the source met data are carried over to the destination
				// met data id in the destination geometry. The met data is saved only when all
				// three managers are found.
				updateMetDataAssignments(destMetData, srcAlt, srcGeometry, destGeometry);
				destMetData.getProxyList().saveManager(UserId.getUserId(), destMetData);
			}
		}
		else if (sourceMetDataRef.managerId >= 0)
		{
			// The copy is given both geometries so that saveMetDataAs can move the station
			// assignments to the new met data id.
			MetData manager = saveMetDataAs(srcAlt, RMAIO.concatPath(destWsPath, "wq"), prefix, container, getGeometryManager(destAlt), waterQualityOptions.getGeometryManager(srcAlt), sourceMetDataRef.managerId, this);
			if (manager == null)
			{
				logger.log(Level.WARNING, "Creating WQ MetData failed during refresh of " + destAlt);
				ok = false;
			}
			else
			{
				container.setModified(true);
			}
			
		}
		else
		{
			// The source has no met data, so the destination id is cleared and its name kept.
			_metDataRef.managerId = -1;
			logger.log(Level.INFO, "No WQ MetData Set to refresh for " + destAlt);
		}
		return ok;
	}
	
	private boolean refreshGeometry(RssAlt srcAlt, RssAlt destAlt, 
		String srcWsPath, String destWsPath, String prefix, ManagerProxyListContainer container)
	{
		AltWaterQualityOptions waterQualityOptions = srcAlt.getWaterQualityOptions();
		ManagerRef sourceGeoRef = waterQualityOptions._geoRef;
		String srcGeoName = getRealName(sourceGeoRef.managerName);
		String destGeoName = getRealName(_geoRef.managerName);
		// The destination alternative's system index becomes the geometry's network id on both
		// paths.
		int networkId = destAlt.getSystemIndex();
		// Geometry managers are kept under "wq/geometry" below the destination path, and the
		// cross-section manager copy goes there too.
		String wqDirPath = RMAIO.concatPath(destWsPath, "wq/geometry");
		boolean ok = true;
		
		//refresh the geometry if the names are still the same
		//if they are different, save the manager currently part of that Alternative
		if (srcGeoName != null && srcGeoName.equals(destGeoName))
		{
			
			ok = refreshData(srcAlt, destAlt, srcWsPath, waterQualityOptions._geoRef, _geoRef);
			if(!ok)
			{
				logger.log(Level.WARNING, "Refresh for WQ Geometry " + _geoRef + " failed");
				// Besides the log, the failure is reported through the source alternative's error
				// message output.
				srcAlt.printErrorMessage("Refresh of WQ Geometry " + _geoRef + " failed");
			}
			WqGeometry geometry = getGeometryManager(destAlt);
			// The source geometry is found by the source options' geometry id in the source proxy
			// list.
			WqGeometry mySourceGeo = (WqGeometry) getManager(srcAlt, WqGeometry.class, srcAlt.getWaterQualityOptions().getGeometryId());
			if(geometry != null)
			{
				if(mySourceGeo != null)
				{
					Path p = mySourceGeo.getSteadyFlowPath();
					if(p != null)
					{
						// copyFile returns the first copied path or null; on null the destination
						// keeps its current steady flow path.
						String newFile = copyFile(p.toString(), destWsPath, srcAlt.getFileManager());
						if(newFile != null)
						{
							geometry.setSteadyFlowPath(Paths.get(newFile));
						}
					}
				}

				geometry.setNetworkId(networkId);
				// Finds or copies the prefixed cross-section manager and points the geometry at it
				// before the geometry is saved.
				saveGeometryCrossSectionManager(prefix, geometry, srcAlt, wqDirPath, container);
				geometry.getProxyList().saveManager(UserId.getUserId(), geometry);
			}
		}
		else
		{
			// Copies under wqDirPath with the destination network id, and this object's geometry
			// reference takes the copy's index and name.
			WqGeometry manager = saveGeometryAs(srcAlt, wqDirPath, prefix, container, networkId, sourceGeoRef.managerId, this);

			if (manager == null)
			{
				logger.log(Level.WARNING, "Creating WQ Geometry failed during refresh of " + destAlt);
				ok = false;
			}
			else
			{
				container.setModified(true);
			}

		}
		return ok;
	}


	private boolean refreshData(RssAlt srcAlt, RssAlt destAlt, 
		String srcWsPath, ManagerRef sourceManagerRef, ManagerRef destManagerRef)
	{
		Class clazz = sourceManagerRef.managerClass;
		String managerClassName = clazz.getName();
		// Names are checked again here, so a call with different names returns false without
		// loading anything.
		String srcManagerName = getRealName(sourceManagerRef.managerName);
		String destManagerName = getRealName(destManagerRef.managerName);
		
		boolean refreshOK = false;
		if(srcManagerName == null || !srcManagerName.equals(destManagerName))
		{
			return refreshOK;
		}
		
		// The destination is loaded from this object's ids, while the source is resolved through
		// the source alternative's own options and reference.
		Manager dest = getManager(destAlt, destManagerRef.managerClass, destManagerRef.managerId);
		Manager src = srcAlt.getWaterQualityOptions().getManager(srcAlt, sourceManagerRef);
		// A missing source is only logged; the destination manager's refreshData is still called
		// with it.
		if(src == null)
		{
			logger.log(Level.WARNING, "Failed to find source WQ manager " + destManagerRef + " during refresh");
		}
		if(dest != null)
		{
			refreshOK = dest.refreshData(src);
			// Observed data sets also get their element network ids remapped from the source
			// system to the destination system after the refresh.
			if(dest instanceof ObsDatasetManager)
			{
				ObsDatasetManager obsManager = (ObsDatasetManager) dest;
				obsManager.updateElementNetworkIds(destAlt.getSystem(), srcAlt.getSystem());
			}
		}
		else
		{
			refreshOK = false;
			logger.log(Level.WARNING, "Failed to find dest WQ manager " + destManagerRef + " during refresh");
		}
		
		return refreshOK;
	}
	
	/**
	 * Returns the text before the last colon, for example "A:B:Geo" gives "A:B". Null input or a
	 * name without a colon gives null.
	 */
	private static String getPrefix(String name)
	{
		if(name == null)
		{
			return null;
		}
		int index = name.lastIndexOf(':');
		if(index >= 0)
		{
			return name.substring(0, index);
		}
		return null;
	}

	
	/**
	 * Returns the text after the last colon, for example "A:B:Geo" gives "Geo". A name without a
	 * colon is returned unchanged, and null stays null.
	 */
	private static String getRealName(String fullName)
	{
		if(fullName == null)
		{
			return null;
		}
		int index = fullName.lastIndexOf(':');
		if(index >= 0)
		{
			return fullName.substring(index + 1);
		}
		return fullName;
	}
	
	/**
	 * Creates a manager of the given class in the "rss" proxy list, sets its name, description and
	 * path on both the manager and its identifier, and saves it.
	 */
	private static Manager createManager(ManagerProxyList proxyList, String className, String name, String description, String wsPath)
	{
		Manager manager = proxyList.newManager("rss", className);
		manager.setName(name);
		Identifier id = manager.getIdentifier();
		id.setName(name);
		id.setDescription(description);
		id.setPath(wsPath);
		manager.saveManager();
		return manager;
	}
	
	private static List<ManagerProxy> getManagerProxies(ManagerProxyList proxyList, String className)
	{
		// Collects one proxy per identifier that the proxy list reports for the class, in list
		// order.
		List proxies = new ArrayList<ManagerProxy>();
		Vector ids = proxyList.getManagerIDList(className);
		for (Object idObject : ids)
		{
			Identifier id = (Identifier) idObject;
			proxies.add(proxyList.getManager(id));
		}
		return proxies;
	}

	/**
	 * Saves these options managers as copies with managerPrefix and options configured based
	 * on the current options' managers. 
	 * @param simAlt the alternative holding the managers to copy
	 * @param absSimWSPath directory the copies are saved in
	 * @param managerPrefix prefix for the names of the copies
	 * @param container container of the copied managers
	 * @param waterQualityNetworkId network id assigned to the copied geometry
	 * @return the options referencing the copied managers
	 */
	public AltWaterQualityOptions saveManagersAs(RssAlt simAlt, String absSimWSPath, String managerPrefix, ManagerProxyListContainer container, int waterQualityNetworkId)
	{
		// The new options start with every reference unset. Each successful copy fills in one
		// reference, and a failed copy leaves it at -1 and null.
		AltWaterQualityOptions altWqOptions = new AltWaterQualityOptions();
		
		// The geometry is copied first because its index is handed to the met data, boundary,
		// initial condition, dispersion, parameter and mass injection copies.
		WqGeometry geometry = saveGeometryAs(simAlt, RMAIO.concatPath(absSimWSPath, "wq/geometry"), managerPrefix, container, waterQualityNetworkId, _geoRef.managerId, altWqOptions);
		// This alternative's own geometry is the source whose met station assignments are carried
		// over to the copy.
		WqGeometry sourceGeometry = getGeometryManager(simAlt);
		saveMetDataAs(simAlt, RMAIO.concatPath(absSimWSPath, "wq"), managerPrefix, container, geometry, sourceGeometry, _metDataRef.managerId, altWqOptions);
		ConstituentSetManager constituents = saveConstituentSetAs(simAlt, RMAIO.concatPath(absSimWSPath, "wq/"), managerPrefix, container, _constituentRef.managerId, altWqOptions);
		// -1 stands for a failed copy, and the save methods skip setting an id that is -1.
		int conId = -1;
		if(constituents != null)
		{
			conId = constituents.getIndex();
		}
		int geoId = -1;
		if(geometry != null)
		{
			geoId = geometry.getIndex();
		}
		saveBoundaryConditionAs(simAlt, RMAIO.concatPath(absSimWSPath, "wq/"), managerPrefix, container, geoId, conId, _bcRef.managerId, altWqOptions);
		saveInitialConditionsAs(simAlt, RMAIO.concatPath(absSimWSPath, "wq/"), managerPrefix, container, geoId, conId, _icRef.managerId, altWqOptions);
		saveDispersionSetAs(simAlt, RMAIO.concatPath(absSimWSPath, "wq/"), managerPrefix, container, geoId, _dispCoefRef.managerId, altWqOptions);
		saveParameterSetAs(simAlt, RMAIO.concatPath(absSimWSPath, "wq/"), managerPrefix, container, geoId, conId, _paramsRef.managerId, altWqOptions);
		saveMassInjectionAs(simAlt, RMAIO.concatPath(absSimWSPath, "wq/"), managerPrefix, container,  geoId, conId, _massInjectionRef.managerId, altWqOptions);
		saveObsDataAs(simAlt, RMAIO.concatPath(absSimWSPath, "wq/"), managerPrefix, container, _obsDataRef.managerId, altWqOptions);
		
		// Scalar settings are copied after the managers. The new options also hold the copied
		// observed data manager in _obsDataSetMgr.
		altWqOptions._firstOrderSolution = _firstOrderSolution;
		altWqOptions._numberThreads = _numberThreads;
		altWqOptions._numOutputTimeSteps = _numOutputTimeSteps;
		altWqOptions._preserveConcentration = _preserveConcentration;
		altWqOptions._runWq = _runWq;

		// Values are copied into the new object's own output options, so the two objects do not
		// share them.
		altWqOptions.getOutputVariableOptions().copyFrom(_outputVaribleOpts);
		altWqOptions._coupledFlowWQCompute = _coupledFlowWQCompute;
		altWqOptions._timeStep = _timeStep;
		altWqOptions._timestepIncrement = _timestepIncrement;
				
		return altWqOptions;
	}
	
	private ObsDatasetManager saveObsDataAs(RssAlt simAlt, String absSimWSPath, String managerPrefix, ManagerProxyListContainer container, int obsDataManagerId, AltWaterQualityOptions altWqOptions)
	{
		// Returns null when the source proxy or copy is missing, and the target reference is then
		// left unchanged.
		ObsDatasetManager obsDataManager = (ObsDatasetManager)saveManagerAs(simAlt, absSimWSPath, managerPrefix, container, ObsDatasetManager.class.getName(), obsDataManagerId);
		if(obsDataManager != null)
		{
			altWqOptions.setObservedDataId(obsDataManager.getIndex());
			// The base id comes from this object's current id, not from the id argument. During
			// refresh, this object is also the target.
			altWqOptions._obsDataRef.baseId = _obsDataRef.managerId;
			altWqOptions.setObservedDataName(obsDataManager.getName());
			altWqOptions._obsDataSetMgr = obsDataManager;
		}
		return obsDataManager;
	}
	
	private MassInjectionSetManager saveMassInjectionAs(RssAlt simAlt, String absSimWSPath, String managerPrefix, ManagerProxyListContainer container, int geometryId, int constituentId, int massInjectionId, AltWaterQualityOptions altWqOptions)
	{
		// Geometry and constituent ids are applied only when not -1. The copy is saved again only
		// if one of them marked it modified.
		MassInjectionSetManager manager = (MassInjectionSetManager)saveManagerAs(simAlt, absSimWSPath, managerPrefix, container, MassInjectionSetManager.class.getName(), massInjectionId);
		if(manager != null)
		{
			altWqOptions.setMassInjectionId(manager.getIndex());
			altWqOptions._massInjectionRef.baseId = _massInjectionRef.managerId;
			altWqOptions.setMassInjectionName(manager.getName());
			if(geometryId != -1)
			{
				manager.setGeometryId(geometryId);
				manager.setModified(true);
			}
			if(constituentId != -1)
			{
				manager.setConstituentSetId(constituentId);
				manager.setModified(true);
			}
			if(manager.isModified())
			{
				manager.getProxyList().saveManager(UserId.getUserId(), (Manager) manager);
			}
		}
		return manager;
	}

	private ParameterSetManager saveParameterSetAs(RssAlt simAlt, String absSimWSPath, String managerPrefix, ManagerProxyListContainer container, int geometryId, int constituentId, int parameterId, AltWaterQualityOptions altWqOptions)
	{
		// The copy takes the parameter sets of the source as they are, until a constituent id is
		// given.
		ParameterSetManager newParamManager = (ParameterSetManager)saveManagerAs(simAlt, absSimWSPath, managerPrefix, container, ParameterSetManager.class.getName(), parameterId);
		if(newParamManager != null)
		{
			altWqOptions.setParametersId(newParamManager.getIndex());
			altWqOptions._paramsRef.baseId = _paramsRef.managerId;
			altWqOptions.setParametersName(newParamManager.getName());
			
			if(constituentId != -1)
			{
				// Source managers are loaded through simAlt's options using this object's
				// parameter and constituent ids.
				ParameterSetManager sourceParamSet = (ParameterSetManager) simAlt.getWaterQualityOptions().getManager(simAlt, ParameterSetManager.class, _paramsRef.managerId);
				ConstituentSetManager sourceConstituents = (ConstituentSetManager) simAlt.getWaterQualityOptions().getManager(simAlt, ConstituentSetManager.class, _constituentRef.managerId);			
				if(sourceParamSet != null && sourceConstituents != null)
				{
					// The set stored under the source constituents' index becomes the only set,
					// under the new constituent id. For example, source index 2 and new id 7 move
					// the set at key 2 to key 7.
					ParameterSet paramSet = sourceParamSet.getSet(sourceConstituents.getIndex());
					newParamManager.clearSet();
					newParamManager.setSet(constituentId, (WQParameterSet) paramSet);
				}			
			}

			if(geometryId != -1)
			{
				newParamManager.setGeometryId(geometryId);
				newParamManager.setModified(true);
			}
			
			if(newParamManager.isModified())
			{
				newParamManager.getProxyList().saveManager(UserId.getUserId(), (Manager) newParamManager);
			}
		}
		else
		{
			System.out.println("saveParameterSetAs:failed to create new ParameterSetManager " + 
				getParametersName() + " for Alternative " + simAlt);
		}
		return newParamManager;
	}
	
	private DispersionSetManager saveDispersionSetAs(RssAlt simAlt, String absSimWSPath, String managerPrefix, ManagerProxyListContainer container, int geometryId, int dispersionId, AltWaterQualityOptions altWqOptions)
	{
		// Dispersion copies take only a geometry id and are saved again only when it was applied.
		DispersionSetManager newDispersionManager = (DispersionSetManager)saveManagerAs(simAlt, absSimWSPath, managerPrefix, container, DispersionSetManager.class.getName(), dispersionId);
		if(newDispersionManager != null)
		{
			altWqOptions.setDispersionCoefId(newDispersionManager.getIndex());
			altWqOptions._dispCoefRef.baseId = _dispCoefRef.managerId;
			altWqOptions.setDispersionCoefName(newDispersionManager.getName());

			if(geometryId != -1)
			{
				newDispersionManager.setGeometryId(geometryId);
				newDispersionManager.setModified(true);
			}
			
			if(newDispersionManager.isModified())
			{
				newDispersionManager.getProxyList().saveManager(UserId.getUserId(), (Manager) newDispersionManager);
			}
		}
		else
		{
			System.out.println("saveDispersionSetAs:failed to create new DispersionSetManager " + 
				getDispersionCoefName() + " for Alternative " + simAlt);
		}
		return newDispersionManager;
	}

	private InitialConditionSetManager saveInitialConditionsAs(RssAlt simAlt, String absSimWSPath, String managerPrefix, ManagerProxyListContainer container, int geometryId, int constituentId, int initialConditionsId, AltWaterQualityOptions altWqOptions)
	{
		// Initial condition copies get the geometry and constituent ids when they are not -1, and
		// are saved only when either was applied.
		InitialConditionSetManager newInitialConditionManager = (InitialConditionSetManager)saveManagerAs(simAlt, absSimWSPath, managerPrefix, container, InitialConditionSetManager.class.getName(), initialConditionsId);
		if(newInitialConditionManager != null)
		{
			altWqOptions.setIcId(newInitialConditionManager.getIndex());
			altWqOptions._icRef.baseId = _icRef.managerId;
			altWqOptions.setIcName(newInitialConditionManager.getName());
			
			if(geometryId != -1)
			{
				newInitialConditionManager.setGeometryId(geometryId);
				newInitialConditionManager.setModified(true);
			}
			
			if(constituentId != -1)
			{
				newInitialConditionManager.setConstituentSetId(constituentId);
				newInitialConditionManager.setModified(true);
			}
			
			if(newInitialConditionManager.isModified())
			{
				newInitialConditionManager.getProxyList().saveManager(UserId.getUserId(), (Manager) newInitialConditionManager);
			}
		}
		else
		{
			System.out.println("saveInitialConditionsAs:failed to create new InitialConditionSetManager " + 
				getIcName() + " for Alternative " + simAlt);
		}
		return newInitialConditionManager;
	}
	
	private BoundaryConditionSetManager saveBoundaryConditionAs(RssAlt simAlt, String absSimWSPath, String managerPrefix, ManagerProxyListContainer container, int geometryId, int constituentId, int boundaryConditionId, AltWaterQualityOptions altWqOptions)
	{
		// Same rewiring as initial conditions: geometry and constituent ids applied when not -1,
		// then saved if modified.
		BoundaryConditionSetManager newBoundaryConditionManager = (BoundaryConditionSetManager)saveManagerAs(simAlt, absSimWSPath, managerPrefix, container, BoundaryConditionSetManager.class.getName(), boundaryConditionId);
		if(newBoundaryConditionManager != null)
		{
			altWqOptions.setBcId(newBoundaryConditionManager.getIndex());
			altWqOptions._bcRef.baseId = _bcRef.managerId;
			altWqOptions.setBcName(newBoundaryConditionManager.getName());
			
			if(geometryId != -1)
			{
				newBoundaryConditionManager.setGeometryId(geometryId);
				newBoundaryConditionManager.setModified(true);
			}
			
			if(constituentId != -1)
			{
				newBoundaryConditionManager.setConstituentSetId(constituentId);
				newBoundaryConditionManager.setModified(true);
			}
			
			if(newBoundaryConditionManager.isModified())
			{
				newBoundaryConditionManager.getProxyList().saveManager(UserId.getUserId(), (Manager) newBoundaryConditionManager);
			}
		}
		else
		{
			System.out.println("saveBoundaryConditionAs:failed to create new BoundaryConditionSetManager " + 
				getBcName() + " for Alternative " + simAlt);
		}
		return newBoundaryConditionManager;
	}
	
	private ConstituentSetManager saveConstituentSetAs(RssAlt simAlt, String absSimWSPath, String managerPrefix, ManagerProxyListContainer container, int constituentId, AltWaterQualityOptions altWqOptions)
	{
		// Constituent copies hold no other manager ids, so only the reference is updated and the
		// copy saved if already flagged.
		ConstituentSetManager newConstituents = (ConstituentSetManager)saveManagerAs(simAlt, absSimWSPath, managerPrefix, container, ConstituentSetManager.class.getName(), constituentId);
		if(newConstituents != null)
		{
			altWqOptions.setConstituentId(newConstituents.getIndex());
			altWqOptions._constituentRef.baseId = _constituentRef.managerId;
			altWqOptions.setConstituentName(newConstituents.getName());
			
			if(newConstituents.isModified())
			{
				newConstituents.getProxyList().saveManager(UserId.getUserId(), (Manager) newConstituents);
			}
		}
		else
		{
			System.out.println("saveConstituentSetAs:failed to create new ConstituentSetManager " + 
				getConstituentName() + " for Alternative " + simAlt);
		}
		return newConstituents;
	}

	private MetData saveMetDataAs(RssAlt simAlt, String absSimWSPath, String managerPrefix, ManagerProxyListContainer container, WqGeometry newGeometry, WqGeometry simGeometry, int metDataId, AltWaterQualityOptions altWqOptions)
	{
		// After the reference is set, the station assignments for the old met data id are placed
		// under the copy's index in the new geometry.
		MetData newMetDataManager = (MetData)saveManagerAs(simAlt, absSimWSPath, managerPrefix, container, MetData.class.getName(), metDataId);
		if(newMetDataManager != null)
		{
			altWqOptions.setMetDataId(newMetDataManager.getIndex());
			altWqOptions._metDataRef.baseId = _metDataRef.managerId;
			altWqOptions.setMetDataName(newMetDataManager.getName());
			updateMetDataAssignments(newMetDataManager, simAlt, simGeometry, newGeometry);
			if(newMetDataManager.isModified())
			{
				newMetDataManager.getProxyList().saveManager(UserId.getUserId(), (Manager) newMetDataManager);
			}
		}
		else
		{
			System.out.println("saveMetDataAs:failed to create new MetData " + 
				getMetDataName() + " for Alternative " + simAlt);
		}
		return newMetDataManager;
	}
	
	private void updateMetDataAssignments(MetData newMetData, RssAlt simAlt, WqGeometry simGeometry, WqGeometry newGeometry)
	{
		// Does nothing unless both geometries exist. A new geometry without an RssWQGeometry
		// prints a message and leaves the assignments alone.
		if(newGeometry != null && simGeometry != null)
		{
			RssWQGeometry rwq = newGeometry.getRssWqGeometry();
			if(rwq == null)
			{
				System.out.println("updateMetDataAssignments:failed to get the RssWqGeometry from " +
					newGeometry.getName() + " MetData Assignments not updated");
			}
			else
			{
				WQMetAssignmentSet assignments = rwq.getMetAssignmentSet();
				AltWaterQualityOptions simOptions = simAlt.getWaterQualityOptions();
				MetData metDataManager = simOptions.getMetDataManager(simAlt);
				// The met data id is taken from simAlt's options, not from the id the copy was
				// made from.
				int metDataId = metDataManager.getIndex();
				WQMetAssignmentSet simAssignments = simGeometry.getRssWqGeometry().getMetAssignmentSet();
				Set ids = simAssignments.getMetStationSetIds();
				// Acts only when the source geometry's assignment set has stations for that met
				// data id. The map is then read from the new geometry's assignment set and stored
				// again under the new met data index. For example, a map at key 4 is also stored
				// at key 9.
				if(ids.contains(metDataId))
				{
					Map metStationMap = assignments.getMetStationMap(metDataId);
					if(metStationMap != null)
					{
						assignments.setMetStationMap(newMetData.getIndex(), metStationMap);
						newGeometry.setModified(true);
						// Only the geometry is marked modified and saved here; the met data copy
						// is saved by the caller.
						newGeometry.getProxyList().saveManager(UserId.getUserId(), newGeometry);
					}
				}
			}
		}
	}

	private WqGeometry saveGeometryAs(RssAlt simAlt, String absSimWSPath, String managerPrefix, ManagerProxyListContainer container, int waterQualityNetworkId, int geoId, AltWaterQualityOptions altWqOptions)
	{
	
		// The source geometry is resolved through simAlt's options, not through the id argument.
		WqGeometry newGeometry = (WqGeometry)saveManagerAs(simAlt, absSimWSPath, managerPrefix, container, WqGeometry.class.getName(), geoId);
		WqGeometry simGeometry = simAlt.getWaterQualityOptions().getGeometryManager(simAlt);
		if(newGeometry != null)
		{
			// The steady flow file is copied into the ras-exports folder two directory levels
			// above the manager path. If that copy fails, the copy keeps the source path.
			Path p = simGeometry.getSteadyFlowPath();
			if(p != null)
			{
				//copy the steady flow file two directory levels above the manager path
				String localWsPath = RMAIO.getDirectoryFromPath(absSimWSPath);
				String newWsPath = RMAIO.getDirectoryFromPath(localWsPath);
				String newFile = copyFile(p.toString(), newWsPath, simAlt.getFileManager());
				if(newFile != null)
				{
					p = Paths.get(newFile);
				}
			}
			newGeometry.setSteadyFlowPath(p);
			// The cross-section manager is copied or reused first, so the geometry has its new
			// cross-section id when it is saved below.
			saveGeometryCrossSectionManager(managerPrefix, newGeometry, simAlt, absSimWSPath, container);

			altWqOptions.setGeometryId(newGeometry.getIndex());
			altWqOptions.setGeometryName(newGeometry.getName());
			altWqOptions._geoRef.baseId = _geoRef.managerId;
			// The network id is set just before the single save, so the copy is stored with it.
			newGeometry.setNetworkId(waterQualityNetworkId);
			newGeometry.getProxyList().saveManager(UserId.getUserId(), newGeometry);


		}
		else
		{
			System.out.println("saveGeometryAs:failed to create new WqGeometry " + 
				getGeometryName() + " for Alternative " + simAlt);
		}
		return newGeometry;
	}
	
	private void saveGeometryCrossSectionManager(String managerPrefix, WqGeometry newGeometry, RssAlt simAlt, String absSimWSPath, ManagerProxyListContainer container)
	{
		//look for an existing CrossSectionManager with the prefixed name of the simGeometry's
		//CrossSectionManager; create a copy if there is none, then copy its ras file
		WqGeometry simGeometry = simAlt.getWaterQualityOptions().getGeometryManager(simAlt);
		// Stays -1 when there is no source geometry, and is then passed to saveManagerAs as the id
		// to copy.
		int id = -1;
		CrossSectionManager newCrossSectionManager = null;
		CrossSectionManager simCrossSectionManager = null;
		if(simGeometry != null)
		{
			id = simGeometry.getCrossSectionManagerId();
			simCrossSectionManager = simGeometry.getCrossSectionManager();
			String mName = null;
			if(simCrossSectionManager != null)
			{
				mName = simCrossSectionManager.getName();
				// Builds the prefixed name in the form getPrefix and getRealName split. For
				// example, prefix "Sim" and name "XS" give "Sim:XS".
				if(managerPrefix != null) mName = managerPrefix + ":" + mName;
			}
			if(mName != null)
			{
				ManagerProxyListContainer c = newGeometry.getProxyList().getContainer();
				// Searches the new geometry's container for a cross-section manager already copied
				// under that name, so repeated refreshes reuse it rather than copying it again.
				newCrossSectionManager = (CrossSectionManager)findExistingManager(c, mName, CrossSectionManager.class.getName());
			}
		}
		
		//if it is no longer there, save the old one
		if(newCrossSectionManager == null)
		{
			// No earlier copy was found, so the source cross-section manager is copied into the
			// same directory as the geometry.
			newCrossSectionManager = (CrossSectionManager)saveManagerAs(simAlt, absSimWSPath, managerPrefix, container, CrossSectionManager.class.getName(), id);
			//update the ras file
			if(newCrossSectionManager != null && simCrossSectionManager != null)
			{
				String wksCsPath = simCrossSectionManager.getRasFile();
				String pathToMove;
				if(wksCsPath != null)
				{
					String pathToSimGeo;
					// The ras file goes two directory levels above the manager directory, the same
					// place saveGeometryAs copies the steady flow file.
					pathToSimGeo = RMAIO.getDirectoryFromPath(absSimWSPath);
					pathToMove = RMAIO.getDirectoryFromPath(pathToSimGeo);
					pathToMove = copyFile(wksCsPath, pathToMove, simAlt.getFileManager());

				}
				else
				{
					// A null ras file stays null on the copy.
					pathToMove = wksCsPath;
				}
				newCrossSectionManager.setRasFile(pathToMove);
				newCrossSectionManager.getProxyList().saveManager(UserId.getUserId(), newCrossSectionManager);
			}
		}
		else
		{
			// An existing copy is reused, but its ras file is copied again from the source manager
			// and re-pointed.
			String wksCsPath = simCrossSectionManager.getRasFile(), pathToMove;
			if(wksCsPath != null)
			{
				String pathToSimGeo;
				pathToSimGeo = RMAIO.getDirectoryFromPath(absSimWSPath);
				pathToMove = RMAIO.getDirectoryFromPath(pathToSimGeo);
				pathToMove = copyFile(wksCsPath, pathToMove, simAlt.getFileManager());
			}
			else
			{
				pathToMove = wksCsPath;
			}
			newCrossSectionManager.setRasFile(pathToMove);
			newCrossSectionManager.getProxyList().saveManager(UserId.getUserId(), newCrossSectionManager);
		}
		
		if(newCrossSectionManager != null)
		{
			// The geometry is linked to the cross-section copy by index and marked modified. The
			// caller saves the geometry.
			newGeometry.setCrossSectionManagerId(newCrossSectionManager.getIndex());
			newGeometry.setModified(true);
		}
		else
		{
			System.out.println("saveGeometryAs:failed to copy Geometry's CrossSectionManager to Simulation");
		}
	}

		
	private static String copyFile(String srcPath, String destinationRootDirectory, RmiFileManager fileManager)
	{
		//find all matching shp files (.shp, .shx, .etc) if necessary and put them in a ras-exports directory
		List<String> filesToCopy;
		// A .shp path brings along every file that shares its base name. Any other path is copied
		// alone.
		if(srcPath.toLowerCase().endsWith(".shp"))
		{
			//include all matching files
			filesToCopy = findMatchingFiles(srcPath, fileManager);
		}
		else
		{
			filesToCopy = new ArrayList<String>();
			filesToCopy.add(srcPath);
		}
		
		List<String> newPaths = new ArrayList<String>();
		for(int i = 0; i < filesToCopy.size(); i++)
		{
			String s = filesToCopy.get(i);
			// Each file keeps its name and goes into destinationRootDirectory/ras-exports. For
			// example, "/a/river.shp" and root "/ws" give "/ws/ras-exports/river.shp".
			Identifier srcFile = new Identifier(s);
			String srcFileName = RMAIO.getFileFromPath(s);
			String rasDir = RMAIO.concatPath(destinationRootDirectory, RAS_FOLDER);
			Identifier destFile = new Identifier(RMAIO.concatPath(rasDir, srcFileName));
			boolean success;
			try
			{
				// Failures and remote errors are logged per file and the loop goes on, so one bad
				// file does not stop the others.
				success = fileManager.copyFile(srcFile, destFile);
				if(success)
				{
					newPaths.add(destFile.getPath());
				}
				else
				{
					logger.severe("Failed to copy file from " + srcFile.getPath() + " to "  + destFile.getPath());
				}
			}
			catch(RemoteException ex)
			{
				logger.severe("error copying file from " + srcFile.getPath() + " to "  + destFile.getPath() + " error:" + ex);
			}
		}
		if(newPaths.size() > 0)
		{
			// Only the first successful copy is returned. For a .shp, the list starts with the
			// .shp itself, so its copy comes first when it succeeds.
			return newPaths.get(0);
		}
		
		return null;
	}
	
	private static List<String> findMatchingFiles(String srcPath, RmiFileManager fileManager)
	{
		List<String> ret = new ArrayList<String>();
		// The given path is always first in the list and stays there even when the listing fails.
		ret.add(srcPath);
		String srcDir = RMAIO.getDirectoryFromPath(srcPath);
		String shpName = RMAIO.getFileNameNoExtension(srcPath);
		// Lists the source directory for the base name with any extension. For example,
		// "river.shp" gives the pattern "river.*".
		String filePattern = shpName + ".*";
		String[] names;
		try
		{
			names = fileManager.list(srcDir, filePattern);
		}
		catch (RemoteException ex)
		{
			logger.severe("Error getting file listing for " + srcDir + " Error:" + ex);
			return ret;
		}
		if(names != null)
		{
			for(int i = 0; i < names.length; i++)
			{
				ret.add(RMAIO.concatPath(srcDir, names[i]));
			}
		}
		return ret;
	}
	
	private Manager findExistingManager(ManagerProxyListContainer proxyListContainer, String name, String managerClassName)
	{
		// Scans the "rss" proxies of the given class and loads the first one whose name equals the
		// full prefixed name. Null if none matches.
		Vector vProxies = proxyListContainer.getManagerProxyList("rss", managerClassName);
		Manager manager;
		for(int j = 0; j < vProxies.size(); j++)
		{
			ManagerProxy p = (ManagerProxy) vProxies.get(j);
			if(p != null)
			{
				if(name.equals(p.getName()))
				{
					manager = p.loadManager(null, null);
					return manager;
				}
			}
		}
		return null;
	}
	
	private Manager saveManagerAs(RssAlt simAlt, String absSimWSPath, String managerPrefix, ManagerProxyListContainer container, String className, int managerId)
	{
		// One trailing slash is removed, so "/ws/rss/wq/" becomes "/ws/rss/wq" before the copy.
		if(absSimWSPath.endsWith("/"))
		{
			absSimWSPath = absSimWSPath.substring(0, absSimWSPath.length() - 1);
		}
		
		// The source is looked up by class name and id in simAlt's proxy list. A missing proxy or
		// a failed load gives null.
		ManagerProxy mngrProxy = simAlt.getProxyList().getManagerProxy(className, managerId);
		Manager newManager;
		if(mngrProxy != null)
		{
			Manager sourceManager = mngrProxy.loadManager(null, null);
			if(sourceManager != null)
			{
				newManager = sourceManager.saveManagerAs(absSimWSPath, managerPrefix, container);
				if(newManager != null)
				{
					// A successful copy marks the container modified, which refreshData checks
					// before saving the workspace.
					container.setModified(true);
				}
			}
			else
			{
				newManager = null;
			}
		}
		else
		{
			newManager = null;
		}
		
		return newManager;
	}

	
	/**
	 * Get the WQtsDataContainers used in each of our wq Managers
	 * @param a the alt
	 * @return managers that are WQTSDataProviders
	 */
	public List<WQTSDataProvider> getWQTSDataProviders(RssAlt a)
	{
		List<WQTSDataProvider> providers = new ArrayList<>();
		// References are visited in list order. Unset or missing managers come back null and fail
		// the instanceof test, so they are skipped.
		for(ManagerRef ref : _managerRefs)
		{
			Manager mgr = getManager(a, ref);
			if(mgr instanceof WQTSDataProvider)
			{
				providers.add((WQTSDataProvider) mgr);
			}
		}
		return providers;
	}

	/**
	 * Gets the bc manager associated with this alternative
	 * @param alt the alt
	 * @return associated manager or null if not found
	 */
	public BoundaryConditionSetManager getBcManager(RssAlt alt)
	{
		BoundaryConditionSetManager bcManager = (BoundaryConditionSetManager) getManager(alt, BoundaryConditionSetManager.class, _bcRef.managerId);
		return bcManager;
	}
	
	/**
	 * Get this alt's current geo manager
	 * @param alt the alt
	 * @return associated manager or null if not found
	 */
	public WqGeometry getGeometryManager(RssAlt alt)
	{
		WqGeometry geoManager = (WqGeometry) getManager(alt, WqGeometry.class, _geoRef.managerId);
		return geoManager;
	}
	
	/**
	 * Gets met data manager associated w/ this alt
	 * @param alt the alt
	 * @return associated manager or null if not found
	 */
	public MetData getMetDataManager(RssAlt alt)
	{
		MetData metDataManager = (MetData) getManager(alt, MetData.class, _metDataRef.managerId);
		return metDataManager;
	}
	
	/**
	 * Get the current MassInjectionSetManager associated w/ the wq options and the input 
	 * alt
	 * @param alt the alt
	 * @return asscoaited manager or null if not found
	 */
	public MassInjectionSetManager getMassInjectionSetManager(RssAlt alt)
	{
		MassInjectionSetManager massInjectionManager = (MassInjectionSetManager)getManager(alt, MassInjectionSetManager.class, _massInjectionRef.managerId);
		return massInjectionManager;
	}
	
	/**
	 * Get this alt obs dataset manager
	 * @param alt the alt
	 * @return associated manager or null if not found
	 */
	public ObsDatasetManager getObservedDataSetManager(RssAlt alt)
	{
		ObsDatasetManager obsManager = (ObsDatasetManager) getManager(alt, ObsDatasetManager.class, _obsDataRef.managerId);
		return obsManager;
	}
	
	
	/**
	 * Loads the manager through its proxy on each call. Null when the proxy list has no proxy for
	 * that class name and id.
	 */
	private <T extends Manager> Manager getManager(RssAlt alt,  Class<T> clazz, int managerId)
	{
		Manager manager = null;
		ManagerProxy mp = alt.getProxyList().getManagerProxy(clazz.getName(), managerId);
		if(mp != null)
		{
			manager = mp.loadManager(null, null);
			return manager;
		}
		return null;	
	}
	
	private Manager getManager(RssAlt alt, ManagerRef managerRef)
	{
		// Uses the class and id stored in the reference; its name is not consulted.
		return getManager(alt, managerRef.managerClass, managerRef.managerId);
	}
	
	/**
	 * Number of wq threads
	 * @return number of wq threads
	 */
	public int getNumberThreads()
	{
		return _numberThreads;
	}
	
	/**
	 * Sets the number of wq threads
	 * @param numberThreads to set
	 */
	public void setNumberThreads(int numberThreads)
	{
		_numberThreads = numberThreads;
	}
	
	/**
	 * Get number of output time steps
	 * @return _numOutputTimeSteps
	 */
	public int getNumberOutputTimeSteps()
	{
		return _numOutputTimeSteps;
	}
	
	/**
	 * Sets number output steps
	 * @param numOutputTimeSteps to set
	 */
	public void setNumberOutputTimeSteps(int numOutputTimeSteps)
	{
		_numOutputTimeSteps = numOutputTimeSteps;
	}

	/**
	 * Get the preserve concentration boolean
	 * @return _preserveConcentration
	 */
	public boolean getPreserveConcentration()
	{
		return _preserveConcentration;
	}
	
	/**
	 * Sets the preserve concentration boolean
	 * @param preserveConcentration to set
	 */
	public void setPreserveConcentration(boolean preserveConcentration)
	{
		_preserveConcentration = preserveConcentration;
	}
	
	/**
	 * gets the Firt order solution boolean
	 * @return firstOrderSolution
	 */
	public boolean getFirstOrderSolution()
	{
		return _firstOrderSolution;
	}
	
	/**
	 * sets first order solution bool
	 * @param firstOrderSolution boolean to set
	 */
	public void setFirstOrderSolution(boolean firstOrderSolution)
	{
		_firstOrderSolution = firstOrderSolution;
	}
	
	/**
	 * Gets _outputVaribleOpts
	 * @return output variable opts
	 */
	public OutputVariableOptions getOutputVariableOptions()
	{
		return _outputVaribleOpts;
	}
	
	/**
	 * gets a boolean that is true if flow and wq are computed coupled
	 * @return coupledFlowWqCompute boolean
	 */
	public boolean getCoupledFlowWQCompute()
	{
		return _coupledFlowWQCompute;
	}
	
	/**
	 * sets a boolean designating if flow and wq are computed coupled
	 * @param coupledFlowWQCompute boolean
	 */
	public void setCoupledFlowWQCompute(boolean coupledFlowWQCompute)
	{
		_coupledFlowWQCompute = coupledFlowWQCompute;
	}
		
	/**
	 * Change all station elements in the dataset based on the original network to the
	 * new network
	 * @param originalNetwork the original network
	 * @param newNetwork the new network
	 */
	public void updateObsStationNetworkElements(RssSystem originalNetwork, RssSystem newNetwork)
	{
		// Does nothing unless an observed data manager was copied into this object and both
		// systems are given.
		if(_obsDataSetMgr != null && originalNetwork != null && newNetwork != null)
		{
			_obsDataSetMgr.updateElementNetworkIds(originalNetwork, newNetwork);
		}
	}
		
	/**
	 * Deletes all Managers associated with our key Mangers from their simulation period:
	 * ie: Constituent, BC, geometry, etc
	 * @param simAlt the simulation alternative
	 * @return true if all deletions good.
	 */
	public boolean deleteManagers(RssAlt simAlt)
	{
		ManagerProxyListContainer proxyListContainer = simAlt.getProxyList().getContainer();
		// Deletion is only done when the alternative's container is a simulation period; otherwise
		// nothing is deleted and false is returned.
		if(!(proxyListContainer instanceof SimulationPeriod))
		{
			return false;
		}
		SimulationPeriod simPeriod = (SimulationPeriod)proxyListContainer;
		boolean ok = true;
		// &= evaluates every call, so all nine deletions are attempted even after one fails. An
		// unset reference counts as a failure, so true needs all nine set and deleted.
		ok &= deleteManager(_constituentRef, simPeriod, simAlt);
		ok &= deleteManager(_obsDataRef, simPeriod, simAlt);
		ok &= deleteManager(_metDataRef, simPeriod, simAlt);
		ok &= deleteManager(_massInjectionRef, simPeriod, simAlt);
		ok &= deleteManager(_dispCoefRef, simPeriod, simAlt);
		ok &= deleteManager(_paramsRef, simPeriod, simAlt);
		ok &= deleteManager(_geoRef, simPeriod, simAlt);
		ok &= deleteManager(_icRef, simPeriod, simAlt);
		ok &= deleteManager(_bcRef, simPeriod, simAlt);
		
		return ok;
		
	}
	
	private boolean deleteManager(ManagerRef<?> managerRef, SimulationPeriod simPeriod, RssAlt simAlt)
	{
		boolean deleteOK = false;
		// An unset or null reference deletes nothing and reports false.
		if(managerRef == null || managerRef.managerId == -1)
		{
			return deleteOK;
		}
		try
		{
			Manager toDelete = getManager(simAlt, managerRef);
			if(toDelete == null)
			{
				logger.warning("Failed to find for deletion WQ manager " + managerRef + " in Alternative " + simAlt + " for simulation " + simPeriod);
				return false;
			}
			else
			{
				// Deletes from the "rss" list of the simulation period. Only on success is the id
				// reset to -1; the name and base id are kept.
				deleteOK = simPeriod.deleteManager("rss", toDelete.getIdentifier(), true);
				if(deleteOK == true)
				{
					managerRef.managerId = -1;
				}
				else
				{
					logger.warning("Failed to delete WQ manager " + managerRef + " in Alternative " + simAlt + " for simulation " + simPeriod);
				}
				
			}
		}
		catch(Exception ex)
		{
			// Any exception during lookup or deletion is logged and reported as false rather than
			// thrown.
			logger.warning("Exception " + ex + " during deletion of " + managerRef + " in Alternative " + simAlt + " for simulation " + simPeriod);
			deleteOK = false;
		}
		
		return deleteOK;
	}
	
	
	/**
	 * sets the timestep
	 * @param timeStep to set
	 */
	public void setTimestep(int timeStep)
	{
		_timeStep = timeStep;
	}
	
	/**
	 * sets the timeststep increment
	 * @param timestepIncrement to set
	 */
	public void setTimestepIncrement(int timestepIncrement)
	{
		_timestepIncrement = timestepIncrement;
	}
	
	/**
	 * Timestep id accessor
	 * @return _timeStep
	 */
	public int getTimestep()
	{
		return _timeStep;
	}
	
	/**
	 * Timestep increment accessor
	 * @return _timestepIncrement
	 */
	public int getTimestepIncrement()
	{
		return _timestepIncrement;
	}
	
	/**
	 * Gets the time step
	 * @return time step; -1 if no timestep has been inited
	 */
	public int getTimestepMinutes()
	{
		// Returns -1 until both values are set, which is the case after construction. Otherwise a
		// RunTimeWindow converts the pair to minutes.
		if(_timeStep < 0 || _timestepIncrement < 0)
		{
			return -1;
		}
		RunTimeWindow timeRef = new RunTimeWindow();
		timeRef.setTimeStep(_timeStep, _timestepIncrement);
		return timeRef.getTimeStepMinutes();
	}

	/**
	 * Reference to a WQ manager by class, id and name, together with the id
	 * of the manager it was copied from.
	 */
	static class ManagerRef<T extends Manager> implements Cloneable
	{
		/**
		 * -1 means unset. Getters, deletion and writeData all treat a negative id as no manager.
		 */
		public int managerId = -1;
		public String managerName;
		/**
		 * Id of the manager the current one was copied from, set by the save-as methods and -1
		 * otherwise.
		 */
		public int baseId = -1;
		/**
		 * Its name is the class name used to find the manager's proxy in a proxy list.
		 */
		public Class<T> managerClass;
		/**
		 * Kept only for the copy constructor fallback.
		 */
		private AltWaterQualityOptions _options;

		public ManagerRef(AltWaterQualityOptions options, Class<T> managerClass)
		{
			_options = options;
			this.managerClass = managerClass;
		}

		/**
		 * Copies every field of another reference and takes a new owner. copy uses it only if
		 * field-by-field cloning fails.
		 */
		private ManagerRef(AltWaterQualityOptions options, ManagerRef<T> ref)
		{
			_options = options;
			managerId = ref.managerId;
			baseId = ref.baseId;
			managerName = ref.managerName;
			managerClass = ref.managerClass;
		}

		/**
		 * Copies this reference
		 * @return the copy
		 */
		@SuppressWarnings("unchecked")
		public ManagerRef<T> copy()
		{
			try
			{
				return (ManagerRef<T>) super.clone();
			}
			catch (CloneNotSupportedException ex)
			{
				return new ManagerRef<>(_options, this);
			}
		}

		@Override
		public String toString()
		{
			// Used in log messages to name the reference with its class, name, id and base id.
			return "ManagerRef: " + managerClass + " Name=" + managerName + " ID=" + managerId + " BaseId=" + baseId;
		}

		@Override
		public Object clone() throws CloneNotSupportedException
		{
			return copy();
		}
	}
}
