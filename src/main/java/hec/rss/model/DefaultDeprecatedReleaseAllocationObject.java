package hec.rss.model;

import hec.heclib.util.intContainer;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper class to support old files with setting the release allocations through the table keyed by controller index.
 */
class DefaultDeprecatedReleaseAllocationObject implements AsciiSerializable, ReleaseAllocationObject{

	ReleaseAllocationSetRef ref;
	final OpSet owner;
	DefaultDeprecatedReleaseAllocationObject(OpSet opSet) {
		owner=opSet;
		ref = null;
	}
	public ReleaseAllocationSetRef getReleaseAllocationSetRef() {
		if(ref==null) {
			// The set is built once from the table entries present at the first call. Entries
			// added to the table later do not appear in it.
			ReleaseAllocationSet set = new ReleaseAllocationSet("Allocation Set 1", "Default Release Allocation Set created to wrap around existing Release Allocations");
			Set<Map.Entry<intContainer, ReleaseAllocation>> eIs = owner._releaseAllocationTable.entrySet();

			for(Object eIo:eIs) {
				Map.Entry<intContainer, ReleaseAllocation>eI=(Map.Entry<intContainer, ReleaseAllocation>)eIo;
				set.addReleaseAllocation(eI.getKey().value, eI.getValue());
			}
			ref = new ReleaseAllocationSetRef(set);
		}
		return ref;
	}

	@Override
	public boolean initializeCompute(RunTimeWindow runTimeWindow) {
		return true;//do nothing
	}
	@Override
	public void updateParentData() {
		//the whole point of this wrapper class is to hold a reference to the release allocation set
	}
	@Override
	public void setParent(ReservoirOp parent) {
		//do nothing, the whole point of this wrapper class is to 
		//hold a reference to the release allocation set
	}
	@Override
	public void validate() throws VerifyError {
		//intentionally does nothing
	}
	@Override
	public List<ReleaseAllocationSet> getAllReleaseAllocationSets() {
		// ref stays null until getReleaseAllocationSetRef has run, so that method is called
		// here to build it.
		return Collections.singletonList(getReleaseAllocationSetRef().getReleaseAlloctionSet());
	}
	@Override
	public ReleaseAllocationSet getActiveReleaseAllocationSet(RunTimeStep step) {
		return getReleaseAllocationSetRef().getReleaseAlloctionSet();
	}

	public Object getFieldObject(Field field) {
		try {
			return  field.get(this);
		} catch (IllegalAccessException e) {
			// not accessible
		}
		// Fields that cannot be read give null.
		return null;
	}

	public boolean setFieldObject(Field field, Object value) {
		try {
			field.set(this, value);
			return true;
		} catch (IllegalAccessException e) {
			// not accessible
		} catch (IllegalArgumentException e) {
			// wrong value type
		}

		// Fields that cannot be set give false.
		return false;
	}
	@Override
	public Object getReference() {
		return ref;
	}
}
