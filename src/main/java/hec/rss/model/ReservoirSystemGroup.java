/*
 * Models one reservoir and the link network below it, and computes for a run period a storage
 * balance and the hydropower generation that follows from it. The constructor calls buildLinks,
 * which finds the local inflow nodes. initialize then ties in linked groups, active outlets,
 * plants and their flow containers, and creates the working time step. For each period,
 * computeDecision sums inflow, loss and release/power-flow limit volumes, computeEndStorage sets
 * the target end storage, initPeriod resets pump volumes and reads start storage, and
 * computeBalance followed by computePower derives release, end storage and energy. Results stay in
 * transient fields that the accessors and the delimited writers read.
 */
package hec.rss.model;

import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAConst;
import rma.util.RMAIO;

@SuppressWarnings("serial")
public class ReservoirSystemGroup implements RssModelVariableConstants {
	// factors converting summed flow * seconds to volume for english and SI unit systems
	public static final double DSDT_TO_FLOW_ENGLISH = 43560.0;
	public static final double DSDT_TO_FLOW_SI = 1.0;
	/**
	 * Static, so all groups share one value; each constructor given a reservoir overwrites it, and
	 * every volume sum divides flow times seconds by it.
	 */
	public static double unitFactor = DSDT_TO_FLOW_ENGLISH;

	// group hierarchical structures
	private ReservoirSystem reservoirSystem;
	private ReservoirElement element;
	/**
	 * Filled by buildLinks with the reservoir's outlet children; other groups search this list in
	 * initialize.
	 */
	List<ReservoirSystemGroup$ResOutlet> outlets = new ArrayList<>();
	private ReservoirSystemGroup$Hub rootHub;
	List<ReservoirSystemGroup$Hub> hubs = new ArrayList<>();
	/**
	 * Hub.addLinks appends every new link here, and buildLinks then picks the inflow nodes from
	 * these links.
	 */
	List<ReservoirSystemGroup$Link> links = new ArrayList<>();
	/**
	 * End nodes of links that reach no downstream hub, held once each; sumInflows adds their flows
	 * as local inflow.
	 */
	private List<RssNode> nodes = new ArrayList<>();
	List<Element> elements = new ArrayList<>();
	private List<ReservoirSystemGroup$ResOutlet> activeOutlets = new ArrayList<>();
	/**
	 * Groups whose release volume computeBalance adds as upstream volume, computing them first
	 * when needed; no group is listed twice.
	 */
	private List<ReservoirSystemGroup> linkedGroups = new ArrayList<>();
	private transient boolean initialized;

	// *** DECISION values
	private transient RunTimeStep runStep;
	/**
	 * One container per power plant, in the same order as plants; each array is indexed by run
	 * step.
	 */
	private transient doubleArrayContainer[] flowContainers;
	private transient boolean usePreviousStorage;
	private transient SystemHydropowerOpRule opRule;
	private transient double flowSum;
	private transient double pumpInVolume;
	private transient double pumpOutVolume;
	/**
	 * Set by sumInflows and sumLosses during computeDecision; computeBalance starts its inflow and
	 * loss totals from them.
	 */
	private transient double localInflowVolume;
	private transient double localLossVolume;
	private transient double guideCurveStorage;
	private transient double initialStorage;
	/**
	 * Set by computeDecision only when hasPump is true; distributePumpIn never lets pumpInVolume
	 * exceed it.
	 */
	private transient double pumpbackCapacity;
	//  power sum series
	private transient double[] powerSeriesA;
	/**
	 * A holds energy from minimum power flows and B energy from maximum ones; computePower fills
	 * them only while usePreviousStorage is set, using the same slots as flowSeriesA/B.
	 */
	private transient double[] powerSeriesB;
	private transient double sumPowerA;
	private transient double sumPowerB;
	//  min/max power flow volumes, zeroed if the clear flag is set
	private transient double minFlowSum;
	private transient double maxFlowSum;
	//  min/max release volumes
	private transient double minReleaseSum;
	/**
	 * computeBalance clamps the release volume into the range from minReleaseSum to maxReleaseSum.
	 */
	private transient double maxReleaseSum;
	//	elevation at start of interval
	private transient double previousElevation;
	//	elevation at end of interval
	private transient double currentElevation;
	//  min/max power flow volume series
	private transient double[] flowSeriesA;
	/**
	 * Per-step volumes of minimum (A) and maximum (B) power flow. computeDecision writes slots
	 * lastStep through firstStep - 1, and computePower reads the same slots.
	 */
	private transient double[] flowSeriesB;
	/**
	 * Set by initialize; computePower splits the plant flow evenly among these plants.
	 */
	private transient PowerPlant[] plants;
	private transient double pumpbackMinVolume;
	/**
	 * Set by computeEndStorage or setEndStorage; computeBalance subtracts it from the start
	 * storage.
	 */
	private transient double endStorage;
	/**
	 * Created by the full constructor, or on first use by addInGroup or addOutGroup.
	 */
	private transient List<ReservoirSystemGroup> inGroups;
	private transient List<ReservoirSystemGroup> outGroups;
	private transient double startStorage;
	/**
	 * Storage left after the release, never below zero; computePower treats it as the storage at
	 * the end of the window.
	 */
	private transient double balanceVolume;
	private transient double inflowVolume;
	private transient double lossVolume;
	private transient double upstreamStorageSum;
	/**
	 * Negative infinity after initPeriod until computeBalance stores the clamped release volume.
	 */
	private transient double computedStorage;
	/**
	 * The release volume capped by maxFlowSum, i.e. the part that passes through the plants.
	 */
	private transient double finalStorage;
	private transient double totalPower;
	private transient double firstStepPower;
	/**
	 * When set, computeBalance zeroes both power flow limits, which caps finalStorage at zero.
	 */
	private transient boolean clearFlowLimits;
	private transient boolean hasPump;
	/**
	 * Set by setActiveRule; it decides whether totalPower is reported by getRegulatedEnergy or by
	 * getPower.
	 */
	private transient boolean active;
	private transient boolean storageOnly;
	/**
	 * Flows derived in computePower from finalStorage and computedStorage over the window.
	 */
	private transient double plantFlow;
	private transient double releaseFlow;

	// buffers for decision engine results
	private double[] valueA;
	/**
	 * One-slot output arrays passed to DecisionEngine.recordLimits; computeDecision reads valueA
	 * as the minimum limit and valueB as the maximum.
	 */
	private double[] valueB;
	private double[] valueC;

	// empty constructor
	public ReservoirSystemGroup() {
		// Leaves element, runStep and the group lists unset; inGroups and outGroups appear only
		// when addInGroup or addOutGroup creates them.
		this.initialized = false;
		this.hasPump = false;
	}

	public ReservoirSystemGroup(ReservoirSystem system, ReservoirElement resElement, ReservoirElement[] elements) {
		this.initialized = false;
		this.hasPump = false;
		this.reservoirSystem = system;
		this.element = resElement;
		// A null reservoir returns here: no lists are made, the unit factor is unchanged and no
		// links are built.
		if (resElement == null) {
			return;
		}
		this.inGroups = new ArrayList<>();
		this.outGroups = new ArrayList<>();
		// Unit system 1 selects the english factor and any other value selects the SI factor; the
		// write is static, so the most recently built group decides it for all groups.
		ReservoirSystemGroup.unitFactor = (((Element) resElement).getSystem().getUnitSystem() == 1) ? 43560.0 : 1.0;
		this.buildLinks(elements);
	}

	final void setClearFlowLimits(boolean clearLimits) {
		this.clearFlowLimits = clearLimits;
	}

	/**
	 * Writes nine column headers, each prefixed by delim and named after the reservoir;
	 * writeStorageValues writes the matching values in the same order. A null writer writes
	 * nothing.
	 */
	public void writeStorageHeaders(BufferedWriter buffWriter, String delim) throws IOException {
		if (buffWriter == null) {
			return;
		}
		String name = this.element.getName();
		buffWriter.write(String.valueOf(delim) + name + "_eopStorEst");
		buffWriter.write(String.valueOf(delim) + name + "_VolIN");
		buffWriter.write(String.valueOf(delim) + name + "_VolLOSS");
		buffWriter.write(String.valueOf(delim) + name + "_VolUP");
		buffWriter.write(String.valueOf(delim) + name + "_VolRel");
		buffWriter.write(String.valueOf(delim) + name + "_VolPow");
		buffWriter.write(String.valueOf(delim) + name + "_eopStor");
		buffWriter.write(String.valueOf(delim) + name + "_GenLocal");
		buffWriter.write(String.valueOf(delim) + name + "_GenLocalNextStep");
	}

	public void writeStorageValues(BufferedWriter buffWriter, String delim) throws IOException {
		if (buffWriter == null) {
			return;
		}
		// Values follow the header order: endStorage goes under _eopStorEst, computedStorage under
		// _VolRel, finalStorage under _VolPow and balanceVolume under _eopStor, each to two
		// decimals.
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.endStorage, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.inflowVolume, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.lossVolume, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.upstreamStorageSum, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.computedStorage, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.finalStorage, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.balanceVolume, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.totalPower, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.firstStepPower, 2));
	}

	// initialization of data for a period's balance and power computations
	final void initPeriod(RunTimePeriod period) {
		// Marks the release as not computed yet; a downstream group's computeBalance then balances
		// this group before adding its value.
		this.computedStorage = Double.NEGATIVE_INFINITY;
		// Pump volumes restart at zero; a later distributePumpIn on this group or another group
		// may set them.
		this.pumpInVolume = 0.0;
		this.pumpOutVolume = 0.0;
		Storage sf = this.element.getStorageFunction();
		// Needs the runStep that initialize creates, so initialize must run first.
		this.runStep.setStep(period.step.step);
		this.startStorage = sf.getPreviousStorage(this.runStep);
	}

	// computes the release volume and end storage, computing linked groups first
	final double computeBalance(RunTimePeriod period) {
		// Totals start from the local sums that computeDecision stored.
		this.inflowVolume = this.localInflowVolume;
		this.lossVolume = this.localLossVolume;
		this.upstreamStorageSum = 0.0;
		int uSize = this.linkedGroups.size();
		// Linked groups are balanced recursively on demand, and their release volumes count as
		// inflow from upstream.
		for (int u = 0; u < uSize; ++u) {
			ReservoirSystemGroup g = this.linkedGroups.get(u);
			if (!RMAConst.isValidValue(g.computedStorage)) {
				g.computeBalance(period);
			}
			this.upstreamStorageSum += g.computedStorage;
		}
		if (this.hasPump) {
			// Offers the full pump capacity; distributePumpIn sets pumpInVolume and charges the
			// source groups' pumpOutVolume.
			final double pump = this.pumpbackCapacity;
			this.distributePumpIn(period, pump);
		}
		// Release volume equals start minus target end storage plus all inflow minus loss plus net
		// pumping. For example, start 100, end 80, inflow 30, upstream 10, loss 5 and no pumping
		// give 55.
		this.computedStorage = this.startStorage - this.endStorage + this.inflowVolume + this.upstreamStorageSum - this.lossVolume + this.pumpInVolume - this.pumpOutVolume;
		// Clamped into the release limits; with maxReleaseSum 50, the 55 above becomes 50.
		if (this.computedStorage > this.maxReleaseSum) {
			this.computedStorage = this.maxReleaseSum;
		} else if (this.computedStorage < this.minReleaseSum) {
			this.computedStorage = this.minReleaseSum;
		}
		this.finalStorage = this.computedStorage;
		if (this.clearFlowLimits) {
			this.maxFlowSum = (this.minFlowSum = 0.0);
		}
		// Only the upper power-flow limit is applied, so finalStorage never exceeds
		// computedStorage.
		if (this.finalStorage > this.maxFlowSum) {
			this.finalStorage = this.maxFlowSum;
		}
		// Storage left after the clamped release; continuing the example, 100 + 30 + 10 - 5 - 50 =
		// 85.
		this.balanceVolume = this.startStorage + this.inflowVolume + this.upstreamStorageSum - this.lossVolume - this.computedStorage + this.pumpInVolume - this.pumpOutVolume;
		// A negative balance is floored at zero, so computePower never interpolates below empty.
		if (this.balanceVolume < 0.0) {
			this.balanceVolume = 0.0;
		}
		return this.balanceVolume;
	}

	// computes the group's generation over the period
	//	returns the total, keeps the first step value
	final double computePower(RunTimePeriod period) {
		Storage sf = this.element.getStorageFunction();
		this.runStep.setStep(period.step.step);
		// The storage path runs from startStorage (set by initPeriod) to balanceVolume (set by
		// computeBalance), so computeBalance must run first.
		final double s0 = this.startStorage;
		double s2 = this.balanceVolume;
		if (s2 < 0.0) {
			s2 = 0.0;
		}
		this.previousElevation = sf.getPreviousElevation(this.runStep);
		this.currentElevation = sf.storageToElevation(s2);
		if (this.plants != null && this.plants.length > 0) {
			// Head reference is the reservoir elevation minus the effective elevation of the first
			// plant's flow element, floored at zero; every plant uses it.
			double effDischargeElev = sf.getElevation(this.runStep) - ((Function) this.plants[0].getAdjustableFlow()).getElement().getEffectiveElev(this.runStep);
			if (effDischargeElev < 0.0) {
				effDischargeElev = 0.0;
			}
			// The window length is firstStep - lastStep, cut to the steps left in the run. With 10
			// steps in total and the current step at 8, remainingSteps is 3.
			int nSteps = period.firstStep - period.lastStep;
			final int remainingSteps = period.step.getTotalNumSteps() - period.step.getStep() + 1;
			if (remainingSteps < nSteps) {
				nSteps = remainingSteps;
			}
			final int pSize = this.plants.length;
			// Storage changes by the same amount each step; from 100 to 70 over 3 steps, ds is
			// -10.
			final double ds = (s2 - s0) / nSteps;
			double e3 = this.previousElevation;
			double s3 = s0;
			double pos = 0.0;
			final int ts = period.step.getTimeStepSeconds();
			// Spreads the plant volume evenly over the window, converts it to a flow with
			// Storage.DSDT_TO_Q, and then splits that flow evenly among the plants.
			final double flowPer = this.finalStorage / (nSteps * ts) * Storage.DSDT_TO_Q;
			final double flow = flowPer / this.plants.length;
			this.plantFlow = flowPer;
			this.releaseFlow = this.computedStorage / (nSteps * ts) * Storage.DSDT_TO_Q;
			this.totalPower = 0.0;
			double pow = 0.0;
			double flowA = 0.0;
			double flowB = 0.0;
			this.sumPowerA = 0.0;
			this.sumPowerB = 0.0;
			// Each step uses the mean of the elevations at its start and end storage as head, and
			// sums each plant's power times the step length in hours.
			for (int ss = 0; ss < nSteps; ++ss) {
				this.runStep.setStep(period.step.step + ss);
				// Slot index into the A/B series, matching the slots computeDecision wrote for
				// this window.
				final int ts2 = ss + period.lastStep;
				final double e4 = e3;
				final double s4 = s3;
				s3 += ds;
				e3 = sf.storageToElevation(s3);
				final double avgElev = (e4 + e3) * 0.5;
				final double effHead = avgElev - effDischargeElev;
				pow = 0.0;
				// In this mode each step also evaluates the stored minimum and maximum volumes,
				// converted back to per-plant flows, and rebuilds those slots from zero.
				if (this.usePreviousStorage) {
					flowA = this.flowSeriesA[ts2] / ts * Storage.DSDT_TO_Q / pSize;
					this.powerSeriesA[ts2] = 0.0;
					flowB = this.flowSeriesB[ts2] / ts * Storage.DSDT_TO_Q / pSize;
					this.powerSeriesB[ts2] = 0.0;
				}
				for (int pn = 0; pn < pSize; ++pn) {
					final double tailH = this.plants[pn].getTailwaterElevation(this.runStep);
					pos = this.plants[pn].calculatePower(flow, effHead, tailH);
					pow += pos * ts / 3600.0;
					if (this.usePreviousStorage) {
						pos = this.plants[pn].calculatePower(flowA, effHead, tailH);
						final double[] powerSeriesA = this.powerSeriesA;
						powerSeriesA[ts2] += pos * ts / 3600.0;
						this.sumPowerA += pos * ts / 3600.0;
						pos = this.plants[pn].calculatePower(flowB, effHead, tailH);
						final double[] powerSeriesB = this.powerSeriesB;
						powerSeriesB[ts2] += pos * ts / 3600.0;
						this.sumPowerB += pos * ts / 3600.0;
					}
				}
				this.totalPower += pow;
				// Only the first step's energy is kept separately; writeStorageValues reports it
				// as _GenLocalNextStep.
				if (ss == 0) {
					this.firstStepPower = pow;
				}
			}
			return this.totalPower;
		}
		// With no plants, energy is zero, and in previous-storage mode every series slot below
		// firstStep is zeroed.
		this.totalPower = 0.0;
		this.firstStepPower = 0.0;
		if (this.usePreviousStorage) {
			for (int n = 0; n < period.firstStep; ++n) {
				this.powerSeriesA[n] = 0.0;
				this.powerSeriesB[n] = 0.0;
			}
		}
		return this.totalPower;
	}

	// balances the group for its end storage, then computes its generation
	final double computeEnergy(RunTimePeriod period) {
		// The order matters: computePower reads balanceVolume and finalStorage, which
		// computeBalance sets.
		this.computeBalance(period);
		return this.computePower(period);
	}

	// generation of a group the active rule regulates, 0 for any other
	final double getRegulatedEnergy(RunTimePeriod period) {
		return this.active ? this.totalPower : 0.0;
	}

	// generation of a group the active rule does not regulate, 0 for one it does
	final double getPower(RunTimePeriod period) {
		return this.active ? 0.0 : this.totalPower;
	}

	// generation over the period last computed
	final double getEnergy(RunTimePeriod period) {
		return this.totalPower;
	}

	// the most the plants can generate in one step; none for a group that contributes storage only
	final double getMaxGeneration() {
		// Sums capacity times step hours; two plants of capacity 50 over a 3600 s step give 100.
		// runStep must already exist.
		double max = 0.0;
		if (this.storageOnly || this.plants == null) {
			return max;
		}
		for (PowerPlant plant : this.plants) {
			max += plant.getCapacity() * this.runStep.getTimeStepSeconds() / 3600.0;
		}
		return max;
	}

	// accessor
	//	plant flow of the period last computed
	final double getFlow() {
		return this.plantFlow;
	}

	// accessor
	//	release of the period last computed
	final double getRelease() {
		return this.releaseFlow;
	}

	// marks whether a system hydropower rule regulates this group, and which
	final void setActiveRule(boolean isActive, SystemHydropowerOpRule rule) {
		this.active = isActive;
		this.opRule = rule;
	}

	final boolean isActive() {
		return this.active;
	}

	/**
	 * A storage-only group reports zero from getMaxGeneration.
	 */
	final void setStorageOnly(boolean storageOnly) {
		this.storageOnly = storageOnly;
	}

	// accessor
	//	gets first step power
	final double getFirstStepPower() {
		return this.firstStepPower;
	}

	// accessor
	final double getComputedStorage() {
		return this.computedStorage;
	}

	// accessor
	final double getEndStorage() {
		return this.endStorage;
	}

	// adds a group to the in-group list
	final void addInGroup(ReservoirSystemGroup g) {
		// Created on first use, because a group made with the empty constructor or a null
		// reservoir has no list yet.
		if (this.inGroups == null) {
			this.inGroups = new ArrayList<>();
		}
		this.inGroups.add(g);
	}

	// adds a group to the out-group list
	final void addOutGroup(ReservoirSystemGroup g) {
		if (this.outGroups == null) {
			this.outGroups = new ArrayList<>();
		}
		this.outGroups.add(g);
	}

	// accessor
	final void setEndStorage(double end) {
		this.endStorage = end;
	}

	final void computeEndStorage(RunTimePeriod period) {
		// Step of the last slot of the window; with step 5, lastStep 2 and firstStep 6 this is 8.
		this.runStep.step = period.step.step - period.lastStep + period.firstStep - 1;
		this.endStorage = this.element.getStorageFunction().getStorage(this.runStep);
		// In previous-storage mode the target becomes the previous storage at the current step,
		// replacing the value just read.
		if (this.usePreviousStorage) {
			this.runStep.step = period.step.step;
			this.endStorage = this.element.getStorageFunction().getPreviousStorage(this.runStep);
		}
	}

	// accessor
	public double getInitialStorage() {
		return this.initialStorage;
	}

	// writes headers of pumped storage related data
	public void writePumpHeaders(BufferedWriter buffWriter, String delim) throws IOException {
		// Nineteen headers, matched in order by writePumpValues; a null writer writes nothing.
		if (buffWriter == null) {
			return;
		}
		String name = this.element.getName();
		buffWriter.write(String.valueOf(delim) + name + "_prevGen");
		buffWriter.write(String.valueOf(delim) + name + "_pumpInVolume");
		buffWriter.write(String.valueOf(delim) + name + "_pumpOutVolume");
		buffWriter.write(String.valueOf(delim) + name + "_localInflowVol");
		buffWriter.write(String.valueOf(delim) + name + "_resLossVol");
		buffWriter.write(String.valueOf(delim) + name + "_gcStorTarget");
		buffWriter.write(String.valueOf(delim) + name + "_stor0");
		buffWriter.write(String.valueOf(delim) + name + "_pumpVolCap");
		buffWriter.write(String.valueOf(delim) + name + "_pumpVolMin");
		buffWriter.write(String.valueOf(delim) + name + "_minGen");
		buffWriter.write(String.valueOf(delim) + name + "_maxGen");
		buffWriter.write(String.valueOf(delim) + name + "_minGenVol");
		buffWriter.write(String.valueOf(delim) + name + "_maxGenVol");
		buffWriter.write(String.valueOf(delim) + name + "_minRelVol");
		buffWriter.write(String.valueOf(delim) + name + "_maxRelVol");
		buffWriter.write(String.valueOf(delim) + name + "_minVolPat");
		buffWriter.write(String.valueOf(delim) + name + "_maxVolPat");
		buffWriter.write(String.valueOf(delim) + name + "_elev0");
		buffWriter.write(String.valueOf(delim) + name + "_elev1");
	}

	// writes values of pumped storage related data
	public void writePumpValues(BufferedWriter buffWriter, String delim) throws IOException {
		if (buffWriter == null) {
			return;
		}
		// flowSum goes under _prevGen, sumPowerA and sumPowerB under _minGen and _maxGen, and the
		// power-flow and release sums under the four Vol headers.
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.flowSum, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.pumpInVolume, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.pumpOutVolume, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.localInflowVolume, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.localLossVolume, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.guideCurveStorage, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.initialStorage, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.pumpbackCapacity, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.pumpbackMinVolume, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.sumPowerA, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.sumPowerB, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.minFlowSum, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.maxFlowSum, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.minReleaseSum, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.maxReleaseSum, 2));
		// Each series column lists every slot to one decimal, separated by spaces; with no series
		// an empty field is still written, so later columns stay aligned.
		String strout = "";
		if (flowSeriesA != null) {
			strout = RMAIO.setPrecision2(this.flowSeriesA[0], 1);
			for (int s = 1, sSize = flowSeriesA.length; s < sSize; ++s) {
				strout = String.valueOf(strout) + " " + RMAIO.setPrecision2(this.flowSeriesA[s], 1);
			}
		}
		buffWriter.write(String.valueOf(delim) + strout);
		if (flowSeriesA != null) {
			strout = RMAIO.setPrecision2(this.flowSeriesB[0], 1);
			for (int s = 1, sSize = flowSeriesA.length; s < sSize; ++s) {
				strout = String.valueOf(strout) + " " + RMAIO.setPrecision2(this.flowSeriesB[s], 1);
			}
		}
		buffWriter.write(String.valueOf(delim) + strout);
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.previousElevation, 2));
		buffWriter.write(String.valueOf(delim) + RMAIO.setPrecision2(this.currentElevation, 2));
	}

	//	sets "compute previous interval storage amount" flag and the op rule used for testing steps
	public void setUsePreviousStorage(boolean isPrevious, SystemHydropowerOpRule rule) {
		// The rule goes to testOperationStep when computeDecision gets no engine. The flag
		// switches computePower to per-step series evaluation and computeEndStorage to the
		// previous storage.
		this.opRule = rule;
		this.usePreviousStorage = isPrevious;
	}

	// accessor
	public boolean isUsePreviousStorage() {
		return this.usePreviousStorage;
	}

	// sums the plant flows of the steps preceding the current step
	public double computeFlowSum(RunTimePeriod period) {
		// Sums plant flows over the lastStep steps before the current step; the value is stored
		// and reported by getFlowSum.
		double flowSum = 0.0;
		for (int s = 0; s < period.lastStep; ++s) {
			// With step 3 and lastStep 5, ts runs over -2, -1, 0, 1, 2; the negative steps are
			// skipped, so only 0, 1 and 2 count.
			final int ts = period.step.step - (period.lastStep - s);
			if (ts < 0) {
				continue;
			}
			for (int f = 0; f < this.flowContainers.length; ++f) {
				// Values that RMAConst.isValidValue rejects are left out instead of ending the
				// sum.
				if (RMAConst.isValidValue(this.flowContainers[f].array[ts])) {
					flowSum += this.flowContainers[f].array[ts];
				}
			}
		}
		return this.flowSum = flowSum;
	}

	public double getFlowSum() {
		return this.flowSum;
	}

	// sums the plant flows from the current step to the end of the period
	public double computeFutureFlowSum(RunTimePeriod period) {
		double flowSum = 0.0;
		// Covers firstStep - lastStep steps from the current step, cut to the run length; the
		// result is returned but not stored.
		int nSteps = period.firstStep - period.lastStep;
		final int maxSteps = period.step.rtw.getNumSteps();
		if (nSteps > maxSteps) {
			nSteps = maxSteps;
		}
		for (int f = 0, fSize = this.flowContainers.length; f < fSize; ++f) {
			for (int s = 0; s < nSteps; ++s) {
				final int ts = period.step.step + s;
				if (ts > maxSteps) {
					break;
				}
				if (RMAConst.isValidValue(this.flowContainers[f].array[ts])) {
					flowSum += this.flowContainers[f].array[ts];
				}
			}
		}
		return flowSum;
	}

	public double computeStartStorage(RunTimePeriod period) {
		// Start of the window is lastStep steps back, clamped to step 0 near the start of the run.
		int ts = period.step.step - period.lastStep;
		if (ts < 0) {
			ts = 0;
		}
		this.runStep.setStep(ts);
		return this.element.getStorageFunction().getPreviousStorage(this.runStep);
	}

	// collects volumes and release/power flow limits for the period
	public void computeDecision(RunTimePeriod passPeriod, DecisionEngine engine, SystemHydropowerRule rule) {
		// Pump volumes restart at zero because every call recomputes the limits and pump capacity.
		this.pumpInVolume = 0.0;
		this.pumpOutVolume = 0.0;
		// Works on a copy of the period step, so moving it back lastStep steps leaves
		// passPeriod.step unchanged.
		RunTimeStep lastStep = new RunTimeStep(passPeriod.step);
		lastStep.setStep(passPeriod.step.step - passPeriod.lastStep);
		// Sets localInflowVolume and localLossVolume over the window, ready for computeBalance.
		this.sumInflows(lastStep, passPeriod.lastStep, passPeriod.firstStep);
		this.sumLosses(lastStep, passPeriod.lastStep, passPeriod.firstStep);
		this.initialStorage = this.computeStartStorage(passPeriod);
		// Guide-curve storage is read at the end of the window, capped at the last run step.
		this.runStep.step = passPeriod.step.step;
		this.runStep.step += passPeriod.firstStep - passPeriod.lastStep;
		final int sMax = passPeriod.step.rtw.getNumSteps();
		if (this.runStep.step > sMax) {
			this.runStep.step = sMax;
		}
		this.guideCurveStorage = this.element.getReservoirOp(false).getGuideCurveStorage(this.runStep);
		final double guideCurveTargetStorage = this.guideCurveStorage;

		if (engine != null) {
			// Arrays grow to at least firstStep slots, because slots lastStep through firstStep -
			// 1 are written below.
			if (this.powerSeriesB == null || this.powerSeriesB.length < passPeriod.firstStep) {
				this.powerSeriesB = new double[passPeriod.firstStep];
				this.powerSeriesA = new double[passPeriod.firstStep];
				this.flowSeriesB = new double[passPeriod.firstStep];
				this.flowSeriesA = new double[passPeriod.firstStep];
			}
			if (this.valueA == null) {
				this.valueA = new double[1];
				this.valueB = new double[1];
				this.valueC = new double[1];
			}
			this.element.getReservoirOp(false);
			final int sMax2 = passPeriod.step.rtw.getNumSteps();
			this.sumPowerB = 0.0;
			this.sumPowerA = 0.0;
			this.minFlowSum = 0.0;
			this.maxFlowSum = 0.0;
			this.minReleaseSum = 0.0;
			this.maxReleaseSum = 0.0;
			final int ts = passPeriod.step.getTimeStepSeconds();
			new OpValue();
			for (int s = passPeriod.lastStep; s < passPeriod.firstStep; ++s) {
				// The evaluated step is kept within 1 and the run length.
				int sv = passPeriod.step.step + (s - passPeriod.lastStep);
				if (sv <= 0) {
					sv = 1;
				}
				if (sv > sMax2) {
					sv = sMax2;
				}
				this.runStep.step = sv;
				// The engine fills valueA with the minimum and valueB with the maximum; the same
				// limit serves as both the release and the power-flow bound.
				engine.recordLimits(rule, this.element, this.runStep, this.valueA, this.valueB, this.valueC, 0);
				final double maxValue = this.valueB[0];
				final double maxFlow = this.valueB[0];
				final double minValue = this.valueA[0];
				final double minFlow = this.valueA[0];
				// Flow times seconds over unitFactor gives volume; 1000 over 3600 s with the
				// english factor adds about 82.64.
				this.maxReleaseSum += maxValue * ts / ReservoirSystemGroup.unitFactor;
				this.minReleaseSum += minValue * ts / ReservoirSystemGroup.unitFactor;
				this.maxFlowSum += maxFlow * ts / ReservoirSystemGroup.unitFactor;
				this.minFlowSum += minFlow * ts / ReservoirSystemGroup.unitFactor;
				this.flowSeriesB[s] = maxFlow * ts / ReservoirSystemGroup.unitFactor;
				this.flowSeriesA[s] = minFlow * ts / ReservoirSystemGroup.unitFactor;
			}
		} else {
			if (this.powerSeriesB == null || this.powerSeriesB.length < passPeriod.firstStep) {
				this.powerSeriesB = new double[passPeriod.firstStep];
				this.powerSeriesA = new double[passPeriod.firstStep];
				this.flowSeriesB = new double[passPeriod.firstStep];
				this.flowSeriesA = new double[passPeriod.firstStep];
			}
			ReservoirOp op2 = this.element.getReservoirOp(false);
			final int sMax2 = passPeriod.step.rtw.getNumSteps();
			this.sumPowerB = 0.0;
			this.sumPowerA = 0.0;
			this.minFlowSum = 0.0;
			this.maxFlowSum = 0.0;
			this.minReleaseSum = 0.0;
			this.maxReleaseSum = 0.0;
			final int ts = passPeriod.step.getTimeStepSeconds();
			OpValue value = new OpValue();
			for (int s = passPeriod.lastStep; s < passPeriod.firstStep; ++s) {
				int sv = passPeriod.step.step + (s - passPeriod.lastStep);
				if (sv <= 0) {
					sv = 1;
				}
				if (sv > sMax2) {
					sv = sMax2;
				}
				this.runStep.step = sv;
				// Without an engine, the operation is tested at the step, the maximum release is
				// distributed, and the resulting power flow becomes the maximum flow.
				op2.testOperationStep(this.runStep, 2, 8, this.opRule);
				final double maxValue = op2.getController().getCurMaxOpValue(passPeriod.step).value;
				value.value = maxValue;
				value.type = 2;
				value.ruleid = -13;
				op2.getController().distributeRelease(this.runStep, value);
				final double maxFlow = op2.getController().getCurLimitPowerFlow(this.runStep, 2);
				// The step is tested again before the minimum release is read and distributed.
				op2.testOperationStep(this.runStep, 2, 8, this.opRule);
				final double minValue = op2.getController().getCurMinOpValue(passPeriod.step).value;
				value.value = minValue;
				value.type = 0;
				value.ruleid = -14;
				op2.getController().distributeRelease(this.runStep, value);
				final double minFlow = op2.getController().getCurLimitPowerFlow(this.runStep, 0);
				this.maxReleaseSum += maxValue * ts / ReservoirSystemGroup.unitFactor;
				this.minReleaseSum += minValue * ts / ReservoirSystemGroup.unitFactor;
				this.maxFlowSum += maxFlow * ts / ReservoirSystemGroup.unitFactor;
				this.minFlowSum += minFlow * ts / ReservoirSystemGroup.unitFactor;
				this.flowSeriesB[s] = maxFlow * ts / ReservoirSystemGroup.unitFactor;
				this.flowSeriesA[s] = minFlow * ts / ReservoirSystemGroup.unitFactor;
			}
		}
		// Pump volume limits are computed only for reservoirs reporting a pump, over the same
		// window.
		if (this.hasPump) {
			this.runStep.setStep(passPeriod.step.step);
			this.pumpbackCapacity = this.element.calcPumpbackVolCap(this.runStep, passPeriod.lastStep, passPeriod.firstStep);
			this.pumpbackMinVolume = this.element.calcPumpbackVolMin(this.runStep, passPeriod.lastStep, passPeriod.firstStep);
		}

	}

	// sums a series over the period as volume, negative infinity if a value is missing
	private static double sumTimeSeries(double[] series, RunTimeStep startTS, int lastStep, int firstStep) {
		// Returns negative infinity as soon as one value in range is missing; callers then add
		// nothing from that series.
		double sum = 0.0;
		// End step is exclusive; when the window runs past the run, it becomes numSteps + 1 so the
		// last step is still summed.
		int maxStep = startTS.step + firstStep - lastStep;
		if (maxStep > startTS.rtw.getNumSteps()) {
			maxStep = startTS.rtw.getNumSteps() + 1;
		}
		final double ts = startTS.getTimeStepSeconds();
		// Period-average series count each value over a full step.
		if (startTS.isPerAvgTimeStep()) {
			for (int s = startTS.step; s < maxStep; ++s) {
				if (!RMAConst.isValidValue(series[s])) {
					return Double.NEGATIVE_INFINITY;
				}
				sum += series[s] * ts;
			}
		} else {
			for (int s = startTS.step; s < maxStep; ++s) {
				if (!RMAConst.isValidValue(series[s])) {
					return Double.NEGATIVE_INFINITY;
				}
				// Instantaneous series use the trapezoid with the previous value: 10 then 20 adds
				// 15 times the step length, while step 0 has no previous value and counts alone.
				if (s > 0) {
					sum += (series[s - 1] + series[s]) * 0.5 * ts;
				} else {
					sum += series[s] * ts;
				}
			}
		}
		final double value = sum / ReservoirSystemGroup.unitFactor;
		return value;
	}

	public double sumInflows(RunTimeStep startTS, int lastStep, int firstStep) {
		// Sums the flow series of each inflow node that buildLinks collected, stored as
		// localInflowVolume.
		int size = this.nodes.size();
		this.localInflowVolume = 0.0;
		for (int n = 0; n < size; ++n) {
			RssNode node = this.nodes.get(n);
			// VID_NODE_FLOW selects the node's flow series.
			double[] flowSeries = node.getTSArray(VID_NODE_FLOW);
			double value = sumTimeSeries(flowSeries, startTS, lastStep, firstStep);
			if (RMAConst.isValidValue(value)) {
				this.localInflowVolume += value;
			}
		}
		return this.localInflowVolume;
	}

	public double sumLosses(RunTimeStep startTS, int lastStep, int firstStep) {
		double[] series;
		this.localLossVolume = 0.0;
		// Loss is evaporation plus seepage; a missing array or a series with a gap adds nothing.
		if ((series = this.element.getStorageFunction().getEvapArray()) != null) {
			double value = sumTimeSeries(series, startTS, lastStep, firstStep);
			if (RMAConst.isValidValue(value)) {
				this.localLossVolume += value;
			}
		}
		if ((series = this.element.getStorageFunction().getSeepArray()) != null) {
			double value = sumTimeSeries(series, startTS, lastStep, firstStep);
			if (RMAConst.isValidValue(value)) {
				this.localLossVolume += value;
			}
		}
		return this.localLossVolume;
	}

	public double getMinReleaseSum() {
		return this.minReleaseSum;
	}

	public double getMaxReleaseSum() {
		return this.maxReleaseSum;
	}

	public void copyPowerSeries(double[] max, double[] min) {
		// Copies maximum-flow energy into max and minimum-flow energy into min; if any array is
		// null the call returns without copying.
		if (max == null || min == null || this.powerSeriesB == null || this.powerSeriesA == null) {
			return;
		}
		// Lengths must match exactly, otherwise the targets are left unchanged.
		if (max.length != this.powerSeriesB.length || min.length != this.powerSeriesA.length) {
			return;
		}
		System.arraycopy(this.powerSeriesB, 0, max, 0, max.length);
		System.arraycopy(this.powerSeriesA, 0, min, 0, min.length);
	}

	//	splits the pumped inflow volume among the source reservoirs of active pump rules
	public void distributePumpIn(RunTimePeriod period, double volume) {
		// Volume is capped at the pump capacity.
		if (volume > this.pumpbackCapacity) {
			volume = this.pumpbackCapacity;
		}
		this.pumpInVolume = volume;
		// Active rules are taken at the elevation computePower last stored.
		List<OpRule> rules = this.element.getReservoirOp().getActiveRules(period.step, this.previousElevation, null);
		int rsize = rules.size();
		List<ReservoirElement> sourceReservoirs = new ArrayList<>();
		for (int r = 0; r < rsize; ++r) {
			OpRule rule = rules.get(r);
			if (rule instanceof PumpOpRule) {
				PumpOpRule pumpRule = (PumpOpRule) rule;
				ReservoirElement res = pumpRule.getSourceReservoir();
				// A source reservoir named by several pump rules is counted once.
				if (!sourceReservoirs.contains(res)) {
					sourceReservoirs.add(res);
				}
			}
		}
		rsize = sourceReservoirs.size();
		for (int r = 0; r < rsize; ++r) {
			ReservoirElement res = sourceReservoirs.get(r);
			ReservoirSystemGroup g = this.reservoirSystem.findGroup(res);
			if (g != null) {
				// Pumped volume is split evenly; 90 over 3 source groups gives each a
				// pumpOutVolume of 30, replacing any earlier value.
				final double rVol = this.pumpInVolume / rsize;
				g.pumpOutVolume = rVol;
			}
		}
	}


	// collects outlets, builds the hub/link network and the local inflow nodes
	public void buildLinks(ReservoirElement[] elements) {
		// Without a reservoir nothing is built.
		if (this.element == null) {
			return;
		}
		this.hasPump = this.element.hasPump();
		int eCount = ((Element) this.element).getChildElementCount();
		Element cElement = null;
		for (int c = 0; c < eCount; ++c) {
			cElement = ((Element) this.element).getChildElementAt(c);
			// Only outlet children go into outlets; all other child elements are ignored.
			if (cElement instanceof ReservoirOutletElement) {
				this.outlets.add(new ReservoirSystemGroup$ResOutlet((ReservoirOutletElement) cElement, this));
			}
		}
		// Hubs and links are rebuilt from scratch, starting from a root hub with no in-link.
		this.hubs.clear();
		this.links.clear();
		this.rootHub = new ReservoirSystemGroup$Hub(this, null, (Element) this.element);
		this.hubs.add(this.rootHub);
		this.rootHub.addLinks(elements, false);
		int linkCount = this.links.size();
		this.nodes.clear();
		for (int c = 0; c < linkCount; ++c) {
			final ReservoirSystemGroup$Link link = this.links.get(c);
			// Links with no downstream hub end at local inflow nodes, and each node is kept once.
			if (link.downstreamHub == null && !this.nodes.contains(link.endNN)) {
				this.nodes.add(link.endNN);
			}
		}
	}

	// accessor
	public ReservoirElement getElement() {
		return this.element;
	}

	public void initialize(RunTimeWindow window) {
		// Creates the runStep that the period methods need, so this must run before them.
		this.runStep = new RunTimeStep(window);
		this.activeOutlets.clear();
		int size = this.elements.size();
		for (int m = 0; m < size; ++m) {
			Element e = this.elements.get(m);
			// Each element leads to the group of its top parent; elements whose top parent has no
			// group are skipped.
			ReservoirSystemGroup g = this.reservoirSystem.findGroup(e.getTopParent());
			if (g != null) {
				if (!this.linkedGroups.contains(g)) {
					this.linkedGroups.add(g);
				}
				ReservoirSystemGroup$ResOutlet outlet = null;
				int oSize = g.outlets.size();
				for (int o = 0; o < oSize; ++o) {
					final ReservoirSystemGroup$ResOutlet out = g.outlets.get(o);
					// Outlets match by identity, so only the exact outlet object becomes active.
					if (out.outlet == e) {
						outlet = out;
						break;
					}
				}
				if (outlet != null) {
					this.activeOutlets.add(outlet);
				}
			}
		}
		this.plants = this.element.getPowerPlants();
		this.flowContainers = new doubleArrayContainer[this.plants.length];
		for (int i = 0; i < this.plants.length; ++i) {
			// Each plant's adjustable-flow location supplies the container that computeFlowSum and
			// computeFutureFlowSum read.
			this.flowContainers[i] = ((RssTSLocationObject) this.plants[i].getAdjustableFlow()).getTSContainer(0x35);
		}
	}



}
