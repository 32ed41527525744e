// Stand-in for the maker's mil.army.usace.hec.rmi.gfx2d.SimpleDSSData: plot data read from a DSS record through a DSS manager.
package mil.army.usace.hec.rmi.gfx2d;

import hec.data.Parameter;
import hec.gfx2d.G2dData;
import hec.io.DSSIdentifier;
import hec.model.ModelVariable;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

/**
 * Data of a DSS record (file, pathname and time window), read when loaded; it can carry the model
 * variable it shows.
 */
public abstract class SimpleDSSData extends G2dData
{
	private static final long serialVersionUID = 1L;

	protected transient DSSManager _dssManager;
	protected DSSIdentifier _dssId;
	protected ModelVariable _modelVariable;
	protected boolean _loaded;

	protected SimpleDSSData(DSSManager dssManager, DSSIdentifier id)
	{
		_dssManager = dssManager;
		_dssId = id;
		if (id != null && id.getDSSPath() != null)
		{
			name = id.getDSSPath();
		}
	}

	public DSSIdentifier getDSSIdentifer()
	{
		return _dssId;
	}

	public ModelVariable getModelVariable()
	{
		return _modelVariable;
	}

	public void setModelVariable(ModelVariable variable)
	{
		_modelVariable = variable;
	}

	public boolean isLoaded()
	{
		return _loaded;
	}

	/** Marks the data read (false: it is read again by the next load). */
	public void setLoaded(boolean loaded)
	{
		_loaded = loaded;
	}

	/** The number of values read. */
	public abstract int size();

	/** Takes the parameter and unit system the units name. */
	protected void setUnits(String units)
	{
		yunits = units == null ? "" : units;
		Parameter p = Parameter.getParameterForUnitsString(yunits);
		if (p != null)
		{
			setYParameterId(p.getParameterId());
			setUnitSystem(yunits.equalsIgnoreCase(Parameter.getUnitsStringForSystem(p.getParameterId(), 2)) ? 2 : 1);
		}
	}
}
