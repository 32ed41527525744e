/*
 * Exposes one fixed release allocation set through the ReleaseAllocationObject interface that
 * ReleaseAllocationConditionalBlockRef also implements. The set is active at every time step.
 * Parent updates, setParent and validation do nothing, and initializeCompute always succeeds.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("serial")
public class ReleaseAllocationSetRef implements AsciiSerializable, ReleaseAllocationObject
{
	/**
	 * May be null, which is what the no-argument constructor leaves.
	 */
	private ReleaseAllocationSet _ras;
	
	public ReleaseAllocationSetRef()
	{
		_ras = null;
	}
	
	public ReleaseAllocationSetRef(ReleaseAllocationSet ras)
	{
		_ras = ras;
	}
	
	@Override
	public Object getReference()
	{
		return _ras;
	}
	
	public ReleaseAllocationSet getReleaseAlloctionSet()
	{
		return _ras;
	}

	/*
	 * (non-Javadoc)
	 * @see hec.rss.model.ReleaseAllocationObject#getAllReleaseAllocationSets()
	 */
	@Override
	public List<ReleaseAllocationSet> getAllReleaseAllocationSets()
	{
		// An immutable one-entry list; when no set is wrapped it holds a single null rather than
		// being empty.
		return Collections.singletonList(_ras);
	}

	/*
	 * (non-Javadoc)
	 * @see hec.rss.model.ReleaseAllocationObject#getActiveReleaseAllocationSet(hec.model.RunTimeStep)
	 */
	@Override
	public ReleaseAllocationSet getActiveReleaseAllocationSet(RunTimeStep runTimeStep)
	{
		// Ignores the time step, since no conditions are evaluated.
		return _ras;
	}

	/*
	 * (non-Javadoc)
	 * @see hec.rss.model.ReleaseAllocationObject#updateParentData()
	 */
	@Override
	public void updateParentData()
	{
	}

	@Override
	public void setParent(ReservoirOp rule)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see hec.rss.model.ReleaseAllocationObject#initializeCompute(hec.model.RunTimeWindow)
	 */
	@Override
	public boolean initializeCompute(RunTimeWindow runTimeWindow)
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see hec.rss.model.ReleaseAllocationObject#validate()
	 */
	@Override
	public void validate() throws VerifyError
	{
	}

	public Object getFieldObject(Field field)
	{
		Object obj = null;
		try
		{
			// An inaccessible field yields null; setFieldObject returns false on access or type
			// errors.
			obj = field.get(this);
		}
		catch(IllegalAccessException e)
		{
		}
		return obj;
	}

	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
			field.set(this, value);
		}
		catch(IllegalAccessException e)
		{
			return false;
		}
		catch(IllegalArgumentException e)
		{
			return false;
		}
		return true;
	}
}
