/*
 * Holds a named system operation set as two keyed tables: per-reservoir operation set references
 * (OpSetRef) and system storage zones (SystemStorageZone). Both tables are keyed by an
 * intContainer that wraps an index taken from a per-table counter. Reservoirs are found through
 * the transient parent ReservoirSysOp given by setParent; until it is set, the storage queries
 * return negative infinity or null. Zone storage is found by interpolating a zone's upper-bound
 * elevation at a simulation time and converting it through the reservoir's storage function. Most
 * lookups set this object as parent of the zone or reference they return, and clone re-parents its
 * deep copies the same way.
 */
package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.heclib.util.intContainer;
import hec.io.AsciiSerializable;
import hec.lang.NamedType;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rma.util.RMAConst;

public class ResSystemOpSet extends NamedType implements AsciiSerializable,
		AltInputReportInfc, Serializable {
	/**
	 * Maps intContainer(OpSetRef index) to OpSetRef; entries are added through addReservoirOpSet
	 * with indices from _nextOpSetRefId.
	 */
	private Hashtable _operationSetRefs = null;

	/**
	 * Maps intContainer(zone index) to SystemStorageZone; the key must match the zone's own
	 * getIndex so that getStorageZone(int) and deleteSystemStorageZone find it.
	 */
	private Hashtable _systemStorageZones = null;
	/**
	 * Next index to hand out for each table, starting at 1; copySystemStorageZones raises the zone
	 * counter past any imported index so new zones do not overwrite existing keys.
	 */
	private int _nextStorageZoneId = 1;
	private int _nextOpSetRefId = 1;

	/**
	 * Transient, so it is not written by Java serialization; after reading, setParent must be
	 * called again or every reservoir lookup yields null.
	 */
	private transient ReservoirSysOp reservoirSysOp = null;

	public ResSystemOpSet() {
		super();
		this._systemStorageZones = new Hashtable();
		this._operationSetRefs = new Hashtable();
	}

	public ResSystemOpSet(int index, String name, String description) {
		super();
		setIndex(index);
		setName(name);
		setDescription(description);
		this._systemStorageZones = new Hashtable();
		this._operationSetRefs = new Hashtable();
	}

	/**
	 * Sums one zone's storage over every reservoir of the parent; values that
	 * RMAConst.isValidValue rejects are skipped, so a reservoir with no bounds for the zone adds
	 * nothing. Example: storages 100, 250 and an invalid one give 350; an empty reservoir list
	 * gives 0.
	 */
	public double getSysZoneStorage(HecTime simulationTimeHecTime, int zoneIndex) {
		double sysStorage;

		if (reservoirSysOp == null)
			return Double.NEGATIVE_INFINITY;
		int[] reservoirIndex = reservoirSysOp.getReservoirIDs();
		if (reservoirIndex == null)
			return Double.NEGATIVE_INFINITY;

		sysStorage = 0;
		for (int i = 0; i < reservoirIndex.length; i++) {
			double resZoneStorage = getResZoneStorage(simulationTimeHecTime, zoneIndex, reservoirIndex[i]);

			if (RMAConst.isValidValue(resZoneStorage)) {
				sysStorage += resZoneStorage;
			}
		}
		return sysStorage;
	}

	/**
	 * Each missing link (zone, bounds for this reservoir, upper bound, reservoir) yields
	 * NEGATIVE_INFINITY; only the upper bound is used, so the result is storage up to the zone top
	 * at that time.
	 */
	public double getResZoneStorage(HecTime simulationTimeHecTime, int zoneIndex,
			int reservoirIndex) {
		SystemStorageZone storageZone = getStorageZone(zoneIndex);
		if (storageZone == null)
			return Double.NEGATIVE_INFINITY;
		ZoneBounds zoneBounds = storageZone.getStorageZoneBounds(reservoirIndex);
		if (zoneBounds == null)
			return Double.NEGATIVE_INFINITY;
		StorageZone upperBound = zoneBounds.getUpperBound();
		if (upperBound == null)
			return Double.NEGATIVE_INFINITY;
		double reservoirElev = upperBound.getInterpolateElev(simulationTimeHecTime);
		ReservoirElement reservoir = getReservoir(reservoirIndex);
		if (reservoir == null)
			return Double.NEGATIVE_INFINITY;
		return reservoir.getStorageFunction().elevationToStorage(reservoirElev);
	}

	/**
	 * Sums each reservoir's maximum storage from its storage function, skipping invalid values; 0
	 * when the parent has no reservoirs.
	 */
	public double getMaxSystemStorage() {
		if (reservoirSysOp == null)
			return Double.NEGATIVE_INFINITY;
		int[] reservoirIndex = reservoirSysOp.getReservoirIDs();
		if (reservoirIndex == null)
			return Double.NEGATIVE_INFINITY;

		double sysMaxStorage = 0;
		for (int i = 0; i < reservoirIndex.length; i++) {
			double reservoirMaxStorage = getMaxReservoirStorage(reservoirIndex[i]);
			if (RMAConst.isValidValue(reservoirMaxStorage))
				sysMaxStorage += reservoirMaxStorage;
		}
		return sysMaxStorage;
	}

	public double getMaxReservoirStorage(int reservoirIndex) {
		ReservoirElement reservoirElement = getReservoir(reservoirIndex);
		if (reservoirElement == null)
			return Double.NEGATIVE_INFINITY;
		return reservoirElement.getStorageFunction().getMaxStorage();
	}

	/**
	 * Builds the reservoir array in the order of getReservoirIDs; an ID with no reservoir leaves a
	 * null entry that the parent's getZoneSystemDefinition receives.
	 */
	public SystemStorageDefinition getSystemStorageDefinition() {
		if (reservoirSysOp == null)
			return null;
		int[] reservoirIndex = reservoirSysOp.getReservoirIDs();
		ReservoirElement[] resArray = new ReservoirElement[reservoirIndex.length];
		for (int i = 0, n = reservoirIndex.length; i < n; i++)
			resArray[i] = getReservoir(reservoirIndex[i]);
		SystemStorageDefinition definition = reservoirSysOp
				.getZoneSystemDefinition(this, resArray);
		return definition;
	}

	/**
	 * Fills the storage-area matrix from the zone definition: rows are storage levels, columns are
	 * reservoirs in getReservoirIDs order plus one final total column. The matrix must hold at
	 * least totalZones + 2 rows and one column per reservoir plus one. For each zone, row
	 * zoneStart is its bottom and row zoneStart + count is its top.
	 */
	public double[][] getResStoragePattern(HecTime simulationTimeHecTime) {
		if (reservoirSysOp == null)
			return null;

		int[] reservoirIndex = reservoirSysOp.getReservoirIDs();
		ReservoirElement[] resArray = new ReservoirElement[reservoirIndex.length];
		for (int i = 0, n = reservoirIndex.length; i < n; i++)
			resArray[i] = getReservoir(reservoirIndex[i]);

		SystemStorageDefinition ssd = reservoirSysOp.getZoneSystemDefinition(this,
				resArray);
		double[][] resStoragePattern = ssd.getStorageAreas();

		int zoneStart = 0;
		int totalZones = 0;
		SystemStorageZone[] zoneArray = ssd.getZones();
		int[] reservoirsPerZone = ssd.getZoneReservoirCounts();
		for (int i = 0; i < zoneArray.length; i++) {
			totalZones += reservoirsPerZone[i];

			for (int j = 0, n = reservoirIndex.length; j < n; j++) {
				ReservoirElement reservoir = resArray[j];
				Storage reservoirStorageFunction = reservoir.getStorageFunction();

				ZoneBounds zoneBounds = zoneArray[i].getStorageZoneBounds(reservoir
						.getIndex());
				if (zoneBounds == null)
					continue;
				StorageZone upperBound = zoneBounds.getUpperBound();
				if (upperBound == null)
					continue;
				double reservoirElev = upperBound
						.getInterpolateElev(simulationTimeHecTime);

				// Top row of this zone for reservoir j, from the upper-bound elevation at the
				// given time.
				resStoragePattern[zoneStart + reservoirsPerZone[i]][j] = reservoirStorageFunction
						.elevationToStorage(reservoirElev);

				SystemReservoirStorage rhs = zoneArray[i]
						.getSystemStorage(reservoir.getIndex());
				double[] sysZoneStorageValues = rhs.getStorageValues();
				int iterations = Math.min(reservoirsPerZone[i],
						sysZoneStorageValues.length);
				// Fills the rows between bottom and top by percentage; value 0 is skipped because
				// the top row is already set. Example: count 3, bottom 1000, top 3000, values
				// [100, 50, 25]: row zoneStart+2 = 1000 + 0.5 × 2000 = 2000, row zoneStart+1 =
				// 1000 + 0.25 × 2000 = 1500.
				for (int m = 1; m < iterations; m++) {
					resStoragePattern[zoneStart + reservoirsPerZone[i] - m][j] = resStoragePattern[zoneStart][j]
							+ (sysZoneStorageValues[m] / 100.0)
							* (resStoragePattern[zoneStart + reservoirsPerZone[i]][j] - resStoragePattern[zoneStart][j]);
				}
			}
			// This zone's top row becomes the next zone's bottom row, so zones stack without gaps.
			zoneStart = zoneStart + reservoirsPerZone[i];
		}
		// Writes each row's total across reservoirs into the last column, for rows 0 through
		// totalZones + 1.
		for (int i = 0; i < totalZones + 2; i++) {
			resStoragePattern[i][reservoirIndex.length] = 0;
			for (int j = 0; j < reservoirIndex.length; j++) {
				resStoragePattern[i][reservoirIndex.length] += resStoragePattern[i][j];
			}
		}

		return resStoragePattern;
	}

	public void setParent(ReservoirSysOp reservoirSystemOp) {
		this.reservoirSysOp = reservoirSystemOp;
	}

	public ReservoirSysOp getReservoirSystemOp() {
		return this.reservoirSysOp;
	}

	/**
	 * Returns null while no parent is set; otherwise the parent resolves the ID.
	 */
	public ReservoirElement getReservoir(int reserovirIndex) {
		if (this.reservoirSysOp == null)
			return null;
		return this.reservoirSysOp.getReservoirById(reserovirIndex);
	}

	/**
	 * super.clone copies only references, so both tables are rebuilt from cloned entries, each
	 * re-parented to the copy; entries whose clone is null are dropped. The parent ReservoirSysOp
	 * stays shared between original and copy.
	 */
	@Override
	public Object clone() {
		try {
			ResSystemOpSet newResSystemOpSet = (ResSystemOpSet) super.clone();
			newResSystemOpSet.reservoirSysOp = this.reservoirSysOp;
			newResSystemOpSet._nextOpSetRefId = this._nextOpSetRefId;
			newResSystemOpSet._nextStorageZoneId = this._nextStorageZoneId;
			// copy _operationSetRefs
			Enumeration enumeration = _operationSetRefs.elements();
			newResSystemOpSet._operationSetRefs = new Hashtable();
			while (enumeration.hasMoreElements()) {
				OpSetRef opSetRef = (OpSetRef) enumeration.nextElement();
				opSetRef = (OpSetRef) opSetRef.clone();
				if (opSetRef != null) {
					opSetRef.setParent(newResSystemOpSet);
					newResSystemOpSet._operationSetRefs.put(new intContainer(opSetRef
							.getIndex()), opSetRef);
				}
			}

			// copy _systemStorageZones
			enumeration = _systemStorageZones.elements();
			newResSystemOpSet._systemStorageZones = new Hashtable();
			while (enumeration.hasMoreElements()) {
				SystemStorageZone systemStorage = (SystemStorageZone) enumeration
						.nextElement();
				systemStorage = (SystemStorageZone) systemStorage.clone();
				if (systemStorage != null) {
					systemStorage.setParent(newResSystemOpSet);
					newResSystemOpSet._systemStorageZones.put(new intContainer(
							systemStorage.getIndex()), systemStorage);
				}
			}
			return newResSystemOpSet;
		} catch (CloneNotSupportedException e) {
			System.out.println("Clone Error when cloning ResSystemOpSet"
					+ this.getName());
			System.out.println(e.getMessage());
			return null;
		}
	}

	/**
	 * Puts the source's zone objects themselves into this table, without cloning or re-parenting
	 * them; an existing zone with the same index is replaced. Example: source indices 2 and 5 with
	 * counter 3 leave the counter at 6.
	 */
	public void copySystemStorageZones(ResSystemOpSet source) {
		if (source == null)
			return;

		Enumeration enumeration = source._systemStorageZones.elements();
		while (enumeration.hasMoreElements()) {
			SystemStorageZone systemStorageZone = (SystemStorageZone) enumeration
					.nextElement();
			if (this._nextStorageZoneId <= systemStorageZone.getIndex())
				this._nextStorageZoneId = systemStorageZone.getIndex() + 1;
			this._systemStorageZones.put(new intContainer(systemStorageZone
					.getIndex()), systemStorageZone);
		}
	}

	public void deleteSystemStorageZone(int zoneIndex) {
		intContainer intC = new intContainer(zoneIndex);
		_systemStorageZones.remove(intC);
	}

	/**
	 * A blank name or null description yields null before any index is used. The parent must be
	 * set, because its reservoir list is read directly. Each reservoir with an OpSetRef gets
	 * bounds whose upper bound is the first zone of its referenced op set, no lower bound, and one
	 * storage value of 100; reservoirs without a reference are skipped.
	 */
	public SystemStorageZone addNewSystemStorageZone(String name, String description) {
		if (name == null || name.trim().equals("") || description == null) {
			return null;
		}

		int zoneIndex = getNextStorageZoneIndex();

		SystemStorageZone systemStorageZone = new SystemStorageZone(zoneIndex,
				name, description);
		systemStorageZone.setParent(this);
		int[] reservoirArray = reservoirSysOp.getReservoirIDs();
		for (int j = 0; j < reservoirArray.length; j++) {
			ReservoirElement reservoirElement = reservoirSysOp
					.getReservoirById(reservoirArray[j]);
			OpSetRef opSetRef = this.getOpSetReferences(reservoirElement);
			if (opSetRef == null)
				continue;
			OpSet opSet = opSetRef.getOpSet();
			Vector zones = opSet.getZoneVector();
			// Requires the referenced op set to have at least one zone.
			StorageZone refZone = (StorageZone) zones.get(0);
			systemStorageZone.addStorageZoneBounds(reservoirElement, new ZoneBounds(
					reservoirElement.getIndex(), opSetRef.getOpSetID(), refZone, null));
			SystemReservoirStorage rhs = new SystemReservoirStorage();
			rhs.addStorageValue(100d);
			systemStorageZone.addSystemReservoirStorage(reservoirElement, rhs);
		}

		_systemStorageZones.put(new intContainer(zoneIndex), systemStorageZone);

		return systemStorageZone;
	}

	/**
	 * Re-parents the stored zone on each lookup so that its later calls reach this set.
	 */
	public SystemStorageZone getStorageZone(int index) {
		SystemStorageZone sz = (SystemStorageZone) _systemStorageZones
				.get(new intContainer(index));
		if (sz != null)
			sz.setParent(this);
		return sz;
	}

	/**
	 * Compares names without case and returns the first match in Hashtable order, which is
	 * unspecified when names repeat.
	 */
	public SystemStorageZone getStorageZone(String zoneName) {
		if (zoneName == null)
			return null;

		Enumeration enumeration = _systemStorageZones.elements();
		while (enumeration.hasMoreElements()) {
			SystemStorageZone systemStorageZone = (SystemStorageZone) enumeration
					.nextElement();
			if (systemStorageZone.getName().equalsIgnoreCase(zoneName)) {
				systemStorageZone.setParent(this);
				return systemStorageZone;
			}
		}
		return null;
	}

	/**
	 * IDs come in Hashtable key order, not sorted.
	 */
	public int[] getStorageZoneIDs() {
		int[] indexArray = new int[_systemStorageZones.size()];
		Enumeration enumeration = _systemStorageZones.keys();
		int index = 0;

		while (enumeration.hasMoreElements()) {
			intContainer intC = (intContainer) enumeration.nextElement();
			indexArray[index++] = intC.value;
		}
		return indexArray;
	}

	public boolean doesStorageZoneNameExist(String zoneName) {

		if (zoneName == null)
			return false;

		Enumeration enumeration = _systemStorageZones.elements();
		while (enumeration.hasMoreElements()) {
			SystemStorageZone systemStorageZone = (SystemStorageZone) enumeration
					.nextElement();
			if (systemStorageZone.getName().equalsIgnoreCase(zoneName)) {
				return true;
			}
		}
		return false;
	}

	public void removeRuleRef(SystemStorageZone systemStorageZone,
			SystemOpRule systemOpRule) {
		if (systemStorageZone == null || systemOpRule == null) {
			return;
		}
		systemStorageZone.removeRuleRef(systemOpRule);
	}

	/**
	 * Removes the rule from every zone in this set.
	 */
	public void removeAllRuleRef(SystemOpRule systemOpRule) {
		if (systemOpRule == null)
			return;

		Enumeration enumeration = _systemStorageZones.elements();
		while (enumeration.hasMoreElements()) {
			SystemStorageZone systemStorageZone = (SystemStorageZone) enumeration
					.nextElement();
			systemStorageZone.removeRuleRef(systemOpRule);
		}
	}

	/**
	 * Post-increment: returns the current value and advances, so each call uses up an index even
	 * if the caller discards it.
	 */
	public int getNextStorageZoneIndex() {
		return this._nextStorageZoneId++;
	}

	private int getNextOpSetRefIndex() {
		return this._nextOpSetRefId++;
	}

	public void addReservoirReferenceSpace() {
	}

	/**
	 * Removes a reservoir everywhere in this set: its op set references, then its storage values
	 * and zone bounds in each zone.
	 */
	public void deleteReservoirReferences(int index) {
		deleteOpSetRefByReservoirID(index);
		Enumeration enumeration;

		if ((enumeration = _systemStorageZones.elements()) == null)
			return;
		while (enumeration.hasMoreElements()) {
			SystemStorageZone so = (SystemStorageZone) enumeration.nextElement();
			so.deleteSystemStorage(index);
			so.deleteZoneBounds(index);
		}
	}

	/**
	 * Returns the collection of all the ReservoirElement operation set references
	 * within the system operation set
	 * 
	 * @return An array of OpSetRef objects for the system operation set
	 */
	public OpSetRef[] getOpSetReferenceArray() {
		OpSetRef[] refArray = new OpSetRef[_operationSetRefs.size()];
		Enumeration enumeration = _operationSetRefs.elements();
		int index = 0;
		while (enumeration.hasMoreElements()) {
			refArray[index] = (OpSetRef) enumeration.nextElement();
			refArray[index].setParent(this);
			index++;
		}
		return refArray;
	}

	/**
	 * Returns the ReservoirElement operation set reference (OpSetRef) within the
	 * system operation set specified by the reference index.
	 * 
	 * @param index
	 *            The index of the OpSetRef within the system operation set
	 * @return The specified OpSetRef
	 */
	public OpSetRef getOpSetReferences(int index) {
		OpSetRef ref = (OpSetRef) _operationSetRefs.get(new intContainer(index));
		if (ref != null)
			ref.setParent(this);
		return ref;
	}

	/**
	 * Deletes the specified ReservoirElement operation set reference
	 * 
	 * @param reservoirElement
	 *            The ReservoirElement for which the OpSetRef should be deleted
	 */
	public void deleteOpSetRefByReservoir(ReservoirElement reservoirElement) {
		if (reservoirElement == null)
			return;
		deleteOpSetRefByReservoirID(reservoirElement.getIndex());
	}

	/**
	 * Compares the reservoir index stored in each reference and removes every matching entry by
	 * its own key.
	 */
	public void deleteOpSetRefByReservoirID(int reservoirIndex) {
		Enumeration e1 = _operationSetRefs.elements();
		while (e1.hasMoreElements()) {
			OpSetRef opSetRef = (OpSetRef) e1.nextElement();
			if (opSetRef.getReserovirIndex() == reservoirIndex) {
				_operationSetRefs.remove(new intContainer(opSetRef.getIndex()));
			}
		}
	}

	/**
	 * Returns the OpSetRef for the specified ReservoirElement.
	 * 
	 * @param temp
	 *            The ReservoirElement for which to retrieve the OpSetRef
	 * @return The OpSetRef for the specified ReservoirElement
	 */
	public OpSetRef getOpSetReferences(ReservoirElement temp) {
		// A reference matches only if its op set name is known to the reservoir's ReservoirOp and
		// its reservoir index equals the reservoir's index; the first match in Hashtable order
		// wins.
		if (temp == null)
			return null;
		ReservoirOp resOp = temp.getReservoirOp();
		if (resOp == null)
			return null;
		OpSetRef[] refArray = getOpSetReferenceArray();
		for (int i = 0; i < refArray.length; i++) {
			OpSetRef opSetRef = refArray[i];
			OpSet opSet = opSetRef.getOpSet();
			if (opSet == null)
				continue;
			if (resOp.doesOpSetExist(opSet.getName())
					&& (opSetRef.getReserovirIndex() == temp.getIndex())) {
				opSetRef.setParent(this); // set the parent every time
				return opSetRef;
			}
		}
		return null;
	}

	/**
	 * Adds a ReservoirElement operation set reference
	 * 
	 * @param opSet
	 *            The OpSet to reference from the system operation set
	 */
	public void addReservoirOpSet(OpSet opSet) {

		if (opSet == null) {
			return;
		}

		// Create a new OpSetRef
		OpSetRef opSetRef = new OpSetRef(this, getNextOpSetRefIndex(), opSet);

		// Place it in the _operationSetRefs Hashtable with the proper index
		_operationSetRefs.put(new intContainer(opSetRef.getIndex()), opSetRef);

	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Reads the field reflectively and falls back to NamedType when access is refused.
	 */
	@Override
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			return super.getFieldObject(field);
		}
	}

	/**
	 * Also falls back to NamedType when the value does not fit the field's type.
	 */
	@Override
	public boolean setFieldObject(Field field, Object fieldObject) {
		try {
			field.set(this, fieldObject);
			return true;
		} catch (IllegalAccessException e) {
			return super.setFieldObject(field, fieldObject);
		} catch (IllegalArgumentException iae) {
			return super.setFieldObject(field, fieldObject);
		}
	}

	/**
	 * Writes name and description attributes, then one SystemStorageZone child per zone in
	 * Hashtable order, re-parenting each zone before it writes itself.
	 */
	@Override
	public void outputReport(AlternativeInputReport report, org.jdom.Element outputElement) {
		outputElement.setAttribute("Name", getName());
		outputElement.setAttribute("Description", getDescription());
		Enumeration enumeration = _systemStorageZones.elements();
		while (enumeration.hasMoreElements()) {
			SystemStorageZone ssz = (SystemStorageZone) enumeration.nextElement();
			org.jdom.Element element = new org.jdom.Element("SystemStorageZone");
			outputElement.addContent(element);
			ssz.setParent(this);
			ssz.outputReport(report, element);
		}

	}
}
