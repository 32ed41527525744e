/*
 * Holds a hotstart snapshot of a lossy Puls routing: the per-subreach loss-adjusted outflows and
 * the working discharge. saveState copies the routing's current arrays into this object, and
 * restoreState copies them back into slot 0 of the routing's saved arrays. Reflection accessors
 * let the snapshot fields be serialized.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;

public class PulsChannelRoutingWLossesHotstartState extends RoutingHotstartState implements AsciiSerializable {

	private double[] _finalSubreachOutflow;
	private double[] _workingDischarge;

	public PulsChannelRoutingWLossesHotstartState() {
		super();
	}

	public PulsChannelRoutingWLossesHotstartState(PulsChannelRoutingWithLosses r) {
		super(r);
	}


	@Override
	public boolean restoreState() {
		Function r = getRouting();
		// A routing of any other type is reported and the restore fails.
		if (!(r instanceof PulsChannelRoutingWithLosses)) {
			printErrorMessage("Routing type mismatch during hotstart restore for Reach " + r.getElement()
					+ " expecting routing of " + this + " but have " + r);
			return false;
		}
		PulsChannelRoutingWithLosses rlpr = (PulsChannelRoutingWithLosses) r;
		
		// Nothing is copied when either saved array is null or empty, yet the restore still
		// reports success.
		if (rlpr.savedLossAdjustedOutflows != null && 0 < rlpr.savedLossAdjustedOutflows.length) {
			if (rlpr.savedOutflows != null && 0 < rlpr.savedOutflows.length) {
				double[] subreachOutflow_wLoss = (double[]) rlpr.savedLossAdjustedOutflows[0];
				// Expects both snapshot arrays to be filled, by saveState or by field restore,
				// before this runs.
				if (subreachOutflow_wLoss == null || subreachOutflow_wLoss.length != _finalSubreachOutflow.length)
					rlpr.savedLossAdjustedOutflows[0] = new double[_finalSubreachOutflow.length];
				double[] tmpArr = (double[]) rlpr.savedLossAdjustedOutflows[0];
				System.arraycopy(_finalSubreachOutflow, 0, tmpArr, 0, _finalSubreachOutflow.length);

				double[] dischargeForTs = (double[]) rlpr.savedOutflows[0];
				if (dischargeForTs == null || dischargeForTs.length != _workingDischarge.length)
					rlpr.savedOutflows[0] = new double[_workingDischarge.length];
				tmpArr = (double[]) rlpr.savedOutflows[0];
				System.arraycopy(_workingDischarge, 0, tmpArr, 0, _workingDischarge.length);
			}
		}	
		return true;
	}

	/**
	 * The routing must be a PulsChannelRoutingWithLosses; the cast is not checked. The snapshot is
	 * taken only when t indexes both saved arrays.
	 */
	public void saveState(int t) {
		Function r = getRouting();
		PulsChannelRoutingWithLosses rlpr = (PulsChannelRoutingWithLosses) r;
		 
		if (rlpr.savedLossAdjustedOutflows != null && t < rlpr.savedLossAdjustedOutflows.length) {
			if (rlpr.savedOutflows != null && t < rlpr.savedOutflows.length) {
			// The snapshot array is reallocated only when its length changes, and otherwise
			// reused.
			if (_finalSubreachOutflow == null || _finalSubreachOutflow.length != rlpr.lossAdjustedOutflows.length)
				_finalSubreachOutflow = new double[rlpr.lossAdjustedOutflows.length];
			System.arraycopy(rlpr.lossAdjustedOutflows, 0, _finalSubreachOutflow, 0, rlpr.lossAdjustedOutflows.length);

			if (_workingDischarge == null || _workingDischarge.length != rlpr.outflows.length)
				_workingDischarge = new double[rlpr.outflows.length];
			System.arraycopy(rlpr.outflows, 0, _workingDischarge, 0, rlpr.outflows.length);
			}
		}

	}
	
	public Object getFieldObject(Field f) {
		try {
			// The field is read directly; when access is denied the parent handles it.
			return (f.get(this));

		} catch (IllegalAccessException e) {
		}
		
		return super.getFieldObject(f);
	}

	public boolean setFieldObject(Field f, Object value) {
		try {
			// Access or type failures fall through to the parent's setter.
			f.set(this, value);
			return true;

		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException exc) {
		}
		
		return super.setFieldObject(f, value);
	}
}
