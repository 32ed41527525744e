/*
 * Routes an upstream inflow series through a channel split into equal subreaches, using a
 * storage-outflow table and the storage-indication (modified Puls) method. The table is turned
 * into a per-subreach indication-to-outflow table on the first compute after initialization. Each
 * step then passes the inflow through the subreaches in order, carrying every subreach's previous
 * outflow between steps in shared arrays. Unit handling keeps the stored table in the routing's
 * unit system, and reflection accessors expose fields for generic reading and writing.
 */
package hec.rss.model;

import hec.data.DataSetException;
import hec.data.Parameter;
import hec.data.Units;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.model.ValuePair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PulsChannelRouting extends Routing {
   

	/**
	 * Storage in x and outflow in y for the whole reach; each subreach gets one share of the
	 * storage.
	 */
	PairedValues _storOutflowTable = new PairedValues();
	int _numberStorageOutflow;
	int _numberReaches = 5;

	/**
	 * Transient data members
	 */


	private transient PairedValues storageIndicationTable;
	/**
	 * Outflow of each subreach at the previous step; sized to _numberReaches by initialize or
	 * setnumberReaches.
	 */
	private transient double[] previousReachFlows;
	private transient double[] reachOutflows;
	/**
	 * Scratch buffers for one compute call; they grow to nstep and never shrink.
	 */
	private transient double[] upstreamInflow = new double[2];
	private transient double[] downstreamOutflow = new double[2];
	/**
	 * False until the first compute after initialize or setnumberReaches; while false, compute
	 * seeds the subreach flows and rebuilds the indication table.
	 */
	private transient boolean reachesPrimed = false;
	private transient boolean isSI = true;
	/**
	 * 0.3048 metres per foot cubed gives cubic metres per cubic foot.
	 */
	private static double cubicFeetToCubicMeters = Math.pow(0.3048, 3.0);
	private static double acreFeetToCubicMeters = 1233.4817230346482;

	/**
	 * Constructor for PulsChannelRouting Function
	 */

	public PulsChannelRouting() {
		super();
	}

	public PulsChannelRouting(Element parent) {
		super(parent);
	}

	/**
	 * Set up references to specific class structures required for serialization.
	 * For example, if a data member is a pointer to another object, it may not be
	 * serialized correctly unless (and maybe only if) a client serializing it calls
	 * this method.
	 */
	public void setupForSerialization() {
		// When the table is null, only the parent's setup runs.
		super.setupForSerialization();

		if (_storOutflowTable == null) {
			return;
		}

		DSSPathname dsspath = new DSSPathname();
		dsspath.setAPart(this.getElement().getSystem().getName());
		dsspath.setBPart(getOutputBPart());
		dsspath.setCPart(Parameter.getParamString(Parameter.PARAMID_ELEV) + "-"
				+ Parameter.getParamString(Parameter.PARAMID_FLOW));

		String fName = this.getElement().getSystem().getDssPairedDataFilePath();
		String pName = dsspath.getPathname();

		// Ties the table to a DSS record in the system's paired-data file, with storage as x and
		// flow as y.
		_storOutflowTable.setDssIdentifer(new DSSIdentifier(fName, pName));
		_storOutflowTable.setParamXId(Parameter.PARAMID_STOR);
		_storOutflowTable.setParamYId(Parameter.PARAMID_FLOW);
		_storOutflowTable.setUnitSystem(getUnitSystem());
	}

	/**
	 * Creates a clone of the PulsChannelRouting object.
	 */
	@Override
	public synchronized Object clone() {
		PulsChannelRouting p2 = (PulsChannelRouting) super.clone();
		if (_storOutflowTable != null) {
			// Deep-copies the table so edits to the clone's table do not reach this object.
			p2._storOutflowTable = (PairedValues) _storOutflowTable.clone();
		}
	    
		return p2;
	}

	@Override
	public int computeRouting(RunTimeStep timeStep) {
		isSI = getUnitSystem() == 2;

		final int tstep = timeStep.step;
		final int nstep = timeStep.nstep;
		timeStep.getTimeStepMinutes();

		// Only grows the buffers; a smaller nstep reuses the longer arrays and ignores their tail.
		if (nstep > upstreamInflow.length) {
			upstreamInflow = new double[nstep];
			downstreamOutflow = new double[nstep];
		}

		// Takes nstep inflows starting at the run's current step tstep.
		System.arraycopy(_tsUpstrm, tstep, upstreamInflow, 0, nstep);
		// Prime the routing if necessary
		if (!reachesPrimed) {
			for (int i = 0; i < _numberReaches; i++) {
				// Seeds every subreach with the first inflow, so routing starts from a steady
				// state at that flow.
				previousReachFlows[i] = _tsUpstrm[timeStep.step];
			}
			// The table is rebuilt only while unprimed, so a table change takes effect after
			// initialize or setnumberReaches resets the flag.
			buildStorageIndicationTable(timeStep.getTimeStepSeconds());
		}

		byte[] lineBuffer = new byte[81];
		// Compute the routing
		for (int t = 0; t < nstep; t++) {
			double i0 = upstreamInflow[t]; // current inflow
			double im1 = 0; // previous inflow
			if (t > 0)
				im1 = upstreamInflow[t - 1];
			else
				im1 = upstreamInflow[0];
			downstreamOutflow[t] = computeRoutingStep(im1, i0, timeStep);

			// Save any hotstart files
			if (timeStep != null && this.getSystem().createHotstart) {
				if (this.getSystem().shouldSaveHotstartAtTimeStep(t, timeStep.flag)) {
					List<Element> fakeList = new ArrayList<Element>(1);
					fakeList.add(this.getElement().getTopParent());
					this.getSystem().checkSaveHotstart(t, timeStep.flag, fakeList);
				}
			}

			// Save the element state at this step
			if (t == (timeStep.rtw.getForecastSteps() - timeStep.rtw.getNumRoutingSteps() - 1)) {
				element.saveElementState(4);
			}
		}

		String debugText = "";
		if ("".length() > 0) {
			System.out.println("PulsChannelRouting");
			System.out.println(debugText);
		}

		if (!reachesPrimed) {
			for (int i = 0; i < _numberReaches; i++) {
				// computeRoutingStep has already copied reachOutflows here, so this only repeats
				// it before marking the reaches primed.
				previousReachFlows[i] = reachOutflows[i];
			}
			reachesPrimed = true;
		}

		for (int k = 0; k < nstep; k++) {
			// Writes the results back into the downstream series at the same offset tstep the
			// inflows were read from.
			_tsDnstrm[k + tstep] = downstreamOutflow[k];
		}

		return checkForecastCalc(timeStep, true);
	}

	/**
	 * Routes one time step through every subreach in turn; the outflow of subreach i becomes the
	 * inflow of subreach i+1.
	 */
	private double computeRoutingStep(double prevUpstreamInflow, double upstreamInflow, RunTimeStep runTimeStep) {
		int nr = _numberReaches;
		double prevImAdj = prevUpstreamInflow;
		double iImAdj = upstreamInflow;
		double iM = 0.5 * (prevUpstreamInflow + upstreamInflow);
		double previous_out;
		boolean isPerAvgStep = runTimeStep.isPerAvgTimeStep();
		storageIndicationTable.getXValue(prevUpstreamInflow);
		for (int i = 0; i < nr; i++) {
			if (isPerAvgStep)
				iM = iImAdj;
			else
				iM = 0.5 * (prevImAdj + iImAdj);

			// get the reach outflow and storage values
			previous_out = previousReachFlows[i];
			double previous_indicator = storageIndicationTable.getXValue(previous_out);
			// Indicator S/dt + O/2 for the new step: previous indicator minus previous outflow
			// plus mean inflow; e.g. previous outflow 10 with indicator 40 and mean inflow 14
			// gives 44.
			double X2 = previous_indicator - previous_out + iM;
			if (X2 < 0) {
				// Clamped at zero so the lookup stays at or above the table's zero indicator.
				X2 = 0.;
			}
			double Y2 = storageIndicationTable.getYValue(X2);
			reachOutflows[i] = Y2;
			// The next subreach sees this subreach's previous and new outflow as its inflow pair.
			prevImAdj = previous_out;
			iImAdj = Y2;
		}

		// transfer the values from this timestep to the previous values
		for (int i = 0; i < nr; i++)
			previousReachFlows[i] = reachOutflows[i];

		return reachOutflows[nr - 1];
	}

	public boolean initialize() {
		boolean err = super.initialize();
		if (!err)
			return false;

		String refresh = System.getProperty("SKIP_INITIALIZE");
		// The per-subreach state is reset only when SKIP_INITIALIZE is unset or "true"; any other
		// value keeps the current state.
		if ((refresh == null) || (refresh.equals("true"))) {
			reachesPrimed = false;
			previousReachFlows = new double[_numberReaches];
			reachOutflows = new double[_numberReaches];
		} else {
			return true;
		}

		return true;
	}

	/**
	 * Builds a table mapping the indicator S/n * factor/dt + O/2 to outflow O, with S the stored
	 * storage, n the subreach count and dt the step in seconds.
	 */
	private void buildStorageIndicationTable(double oneTSSecond) {
		double factor = 1.;
		if (this.getUnitSystem() == 1) {
			String srcUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_STOR, 2);
			String srcFlowUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, 2);
			String stdUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_STOR, 1);
			String stdFlowUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, 1);

			try {
				double fS = hec.data.Units.getScalarFactor(stdFlowUnits, srcFlowUnits);
				double fL = hec.data.Units.getScalarFactor(stdUnits, srcUnits);
				// In unit system 1 this converts storage over flow units into seconds; if a factor
				// lookup fails, the error is printed and factor stays 1.
				factor = fL / fS;
			} catch (DataSetException dse) {
				System.out.println(dse.getMessage());
				this.element.getSystem().printErrorMessage(dse.getMessage());
				dse.printStackTrace();
			}
		}

		double timeFract = factor / oneTSSecond;

		int size = _storOutflowTable.size();
		Vector<?> vp = _storOutflowTable.getDataVector();
		storageIndicationTable = new PairedValues();
		for (int i = 0; i < size; i++) {
			ValuePair valuePair = (ValuePair) vp.elementAt(i);
			if (valuePair != null) {
				double L = valuePair.yval;
				double X = valuePair.xval / _numberReaches;
				// E.g. storage 1000 over 5 subreaches, factor 1, dt 100 s and outflow 4 gives 200
				// * 0.01 + 2 = 4.
				double I = X * timeFract + 0.5 * L;
				storageIndicationTable.addPair(I, L);
			}
		}
	}

	public void setstorOutflowTable(PairedValues _storOutflowTable) {
		// A table with unit system 0 is adopted as this routing's system and labelled storage
		// against flow.
		if (_storOutflowTable.getUnitSystem() == 0) {
			_storOutflowTable.setUnitSystem(getUnitSystem());
			_storOutflowTable.setParamXId(Parameter.PARAMID_STOR);
			_storOutflowTable.setParamYId(Parameter.PARAMID_FLOW);
			this._storOutflowTable = _storOutflowTable;
			return;
		}

		if (_storOutflowTable.getUnitSystem() == getUnitSystem()) {
			this._storOutflowTable = _storOutflowTable;
			return;
		}

		PairedValues stdPV = new PairedValues();
		Vector<?> vp = _storOutflowTable.getDataVector();
		for (int i = 0; i < vp.size(); i++) {
			ValuePair valuePair = (ValuePair) vp.elementAt(i);
			// Storage is scaled from acre-feet and flow from cubic feet to cubic metres, building
			// a new table rather than changing the given one.
			stdPV.addPair(valuePair.xval * acreFeetToCubicMeters, valuePair.yval * cubicFeetToCubicMeters);
		}
		this._storOutflowTable = stdPV;
	}

	public void setnumberReaches(int in_numberReaches) {
		// Zero or negative counts, including Integer.MIN_VALUE, become a single subreach.
		if ((in_numberReaches == Integer.MIN_VALUE) || (in_numberReaches <= 0))
			_numberReaches = 1;
		else
			_numberReaches = in_numberReaches;
		// Discards the previous subreach flows, so the next compute primes again.
		previousReachFlows = new double[_numberReaches];
		reachOutflows = new double[_numberReaches];

		reachesPrimed = false;
	}

	public PairedValues getstorOutflowTable() {
		// Relabels the stored table in place before returning it, so callers always see the
		// current unit system.
		_storOutflowTable.setUnitSystem(getUnitSystem());
		_storOutflowTable.setParamXId(Parameter.PARAMID_STOR);
		_storOutflowTable.setParamYId(Parameter.PARAMID_FLOW);
		return _storOutflowTable;
	}

	public int getnumberReaches() {
		return _numberReaches;
	}

	public void setIsSI(boolean b) {
		isSI = b;
	}

	public void convertToWatershedUnits() {
		// A unit system of 2 returns at once; otherwise every pair is converted from system-2
		// units to system-1 units.
		if (this.getUnitSystem() == 2) {
			return;
		}

		String warehouseStor = Parameter.getUnitsStringForSystem(Parameter.PARAMID_STOR, 2);
		String watershedStor = Parameter.getUnitsStringForSystem(Parameter.PARAMID_STOR, 1);
		String warehouseFlow = Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, 2);
		String watershedFlow = Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, 1);

		// Convert the storage-outflow table
		PairedValues pValues = new PairedValues();
		Vector<?> srvValues = _storOutflowTable.getDataVector();
		for (int i = 0; i < srvValues.size(); i++) {
			ValuePair srvpv = (ValuePair) srvValues.elementAt(i);
			try {
				double stor = Units.convertUnits(srvpv.xval, warehouseStor, watershedStor);
				double outflow = Units.convertUnits(srvpv.yval, warehouseFlow, watershedFlow);

				System.out.println("PulsChannelRouting - Storage Outflow Table (" + stor + "," + outflow + ")");

				pValues.addPair(stor, outflow);
			} catch (DataSetException dse) {
				System.out.println(dse.getMessage());
				this.element.getSystem().printErrorMessage(dse.getMessage());
				dse.printStackTrace();
			}
		}
		_storOutflowTable = pValues;
	}

	@Override
	public Object getFieldObject(Field f) {
		try {
			// Reads the field directly and falls back to the parent when access is denied.
			return (f.get(this));
		} catch (IllegalAccessException e) {
			return super.getFieldObject(f);
		}
	}

	@Override
	public boolean setFieldObject(Field f, Object value) {
		try {
			// Falls back to the parent when access is denied or the value does not fit the field.
			f.set(this, value);
			return true;
		} catch (IllegalAccessException e) {
			return super.setFieldObject(f, value);
		} catch (IllegalArgumentException exc) {
			return super.setFieldObject(f, value);
		}
	}
}
