/*
 * Keeps a named group of reservoirs that are run as one system, together with the system operation
 * sets that belong to it, and splits a system-wide coefficient, flow or storage among the member
 * reservoirs. Members are held as an ordered list of IDs, and each member points back to this
 * object through setReservoirSysOp. The static balance and table entry points check the storage
 * definition type first. Type 0 uses a three-row table built from each reservoir's inactive, guide
 * curve and top zones. Other types go to a member's system operation, which uses the zone table of
 * the operation set the current alternative selects, or the default table when there is no such
 * set. Each balance fills a table of storage by row and reservoir plus a totals column, then
 * interpolates linearly between the two rows that bracket the target.
 */
package hec.rss.model;

import hec.heclib.util.intContainer;
import hec.io.AsciiSerializable;
import hec.model.DataObject;
import hec.model.PairedValues;
import hec.model.RunTimeStep;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import rma.util.RMASort;

/**
 * Equality and hash codes rest only on getIndex(), so two instances with the same index compare
 * equal even when their reservoirs or operation sets differ.
 */
public class ReservoirSysOp extends AbstractReservoirOp implements AsciiSerializable, RssReturnStatusConstants, Serializable {

    public static final int CONTROLLER_ID_OFFSET = 1000;
    int _reservoirSysId;
    /**
     * Member reservoir IDs, each wrapped in an intContainer; position in this list is the order
     * that raisePriority moves toward index 0 and lowerPriority moves toward the end, and
     * addReservoir appends at the end.
     */
    private Vector _reservoirIndex = null;
    private String _userName = "";
    /**
     * Transient, so it is not serialized and must be set again with setRssSystem before any lookup
     * by ID or name; clearReservoirs, getReservoirList and getUnitSystem dereference it without a
     * null check.
     */
    private transient RssSystem rssSystem = null;
    /**
     * System operation sets keyed by an intContainer of each set's own index; every path that
     * stores a set here also sets that set's parent to this object.
     */
    private Hashtable _systemOpSetTable = null;
    /**
     * Next ID handed out by createNewSystemOpSet; it starts at 1, and getSystemOpSetIDs pushes it
     * past any larger ID already in the table.
     */
    private int _nextIndex = 1;
    /**
     * Set only by setActiveOpSet, and null when the given ID has no entry in the table.
     */
    private transient ResSystemOpSet activeOpSet;

    public ReservoirSysOp() {
        _reservoirIndex = new Vector();
        _systemOpSetTable = new Hashtable();
    }

    /**
     * Storage balance modes; getStorageBalanceMode below returns DEFAULT_BALANCE in every case.
     */
    public static final int DEFAULT_BALANCE = 0;
    public static final int ZONE_BALANCE = 1;

    public static int getStorageBalanceMode()
    {
        return DEFAULT_BALANCE;
    }

    /**
     * Maps a coefficient onto a storage for each reservoir. Returns 1 when there is no definition.
     * Type 0 definitions use the three-row default table. Any other type goes to the system
     * operation of the first non-null element that has one; when no element has one, the result
     * stays 1 and outputs is not touched. On a 0 return, only the selected entries of outputs are
     * written.
     */
    public static int computeSystemBalanceForCoef(RssSystem system, ReservoirElement[] elements, boolean[] selected,
                                          RunTimeStep runTimeStep, SystemStorageDefinition systemStorageDefinition, 
                                          double coefficient, double[] outputs)
    {

        int status = 1;

        if (systemStorageDefinition==null)
        {
            return 1;
        }

        if (systemStorageDefinition.getDefinitionType() == 0)
        {
            return computeDefaultBalanceForCoef(system,elements,selected,runTimeStep,systemStorageDefinition,
                                        coefficient,outputs);
        }
        else
        {
            ReservoirSysOp reservoirSysOp;
            for (int i = 0; i < elements.length; i++)
            {
                if(elements[i]==null)
                {
                    continue;
                }
                // The first member with a system operation decides the zone table, and the loop
                // stops there.
                reservoirSysOp = elements[i].getReservoirSysOp();
                if(reservoirSysOp!=null)
                {
                    return reservoirSysOp.getZoneSystemBalanceForCoef(system,elements,selected,runTimeStep,systemStorageDefinition,
                                                                  coefficient,outputs);
                }
            }
        }

            return status;

        }

    /**
     * Fills rows 0, 1 and 2 of the definition's storage table with each selected reservoir's
     * storage at its inactive, guide curve and top zone for this time step. It totals them into
     * column elements.length and then reads each reservoir's storage at the coefficient. The table
     * is written in place, so the definition passed in keeps these values after the call, and each
     * row needs elements.length + 1 columns.
     */
    public static int computeDefaultBalanceForCoef(RssSystem system, ReservoirElement[] elements,
            boolean[] selected, RunTimeStep runTimeStep, SystemStorageDefinition systemStorageDefinition,
            double coefficient, double[] outputs)
    {
        int numRes = elements.length;

        double[][] storageTable = systemStorageDefinition.getStorageAreas(); //parameters are storageTable[zone][reservoir]
        // Column numRes holds the totals over selected reservoirs and must be cleared before the
        // loop adds to it.
        storageTable[0][numRes] = 0.0;
        storageTable[1][numRes] = 0.0;
        storageTable[2][numRes] = 0.0;

        zoneLoop:
                       for (int res = 0; res < numRes; res++)
                {
                    // Unselected or null reservoirs keep whatever their column already held and
                    // add nothing to the totals.
                    if (!selected[res] || elements[res] == null)
                    {
                        continue zoneLoop;
                    }
                    ReservoirElement reservoir = elements[res];
                    Storage storageFunction = elements[res].getStorageFunction();
                    // Zone storages come from the reservoir's own active operation set, not from a
                    // system operation set.
                    OpSet opSet = reservoir.getReservoirOp(false).getActiveOpSet();
                    double elevation;
                    double storage;
                    StorageZone zone = opSet.getInactiveZone();
                    if (zone != null)
                    {
                        elevation = zone.getElevation(runTimeStep);
                        storage = storageFunction.elevationToStorage(elevation);
                        storageTable[0][res] = storage;
                    }
                    else
                    {
                        // Without an inactive zone the bottom row is empty storage.
                        storageTable[0][res] = 0.0;
                    }
                    zone = opSet.getGuideCurveZone();
                    // Kept so the top-row step can tell whether the top zone is the guide curve
                    // zone itself.
                    StorageZone zoneGuide = zone;
                    // Without a guide curve zone the middle row is set 0.001 above the bottom row,
                    // so rows 0 and 1 never coincide. Otherwise the interpolation in the flow
                    // balance could divide by a zero difference when no selected reservoir has a
                    // guide curve.
                    if (zone != null)
                    {
                        elevation = zone.getElevation(runTimeStep);
                        storage = storageFunction.elevationToStorage(elevation);
                        storageTable[1][res] = storage;
                    }
                    else
                    {
                        // space for flow calcs.
                        storageTable[1][res] = storageTable[0][res] +.001;
                    }
                    zone = opSet.getTopZone();

                    // A missing top zone, or a top zone that is the same object as the guide curve
                    // zone, makes the top row the reservoir's maximum storage, so row 2 never just
                    // repeats row 1.
                    if (zone != null && zone != zoneGuide)
                    {
                        elevation = zone.getElevation(runTimeStep);
                        storage = storageFunction.elevationToStorage(elevation);
                        storageTable[2][res] = storage;
                    }
                    else
                    {
                        storageTable[2][res] = storageFunction.getMaxStorage();
                    }
                    storageTable[0][numRes] += storageTable[0][res];
                    storageTable[1][numRes] += storageTable[1][res];
                    storageTable[2][numRes] += storageTable[2][res];
                }



        // limit the coefficient to the range 1..3
        if (coefficient < 1)
        {
            coefficient = 1;
        }

        if (coefficient > 3)
        {
            coefficient = 3;
        }
        // integer part
        int high = (int) coefficient; // yes...cast drops fraction

        // Coefficient 1 selects row 0, 2 selects row 1 and 3 selects row 2. For 1.5, high is 1 and
        // fraction is 0.5, so a reservoir with rows 100 and 300 gets 100 + 0.5 × 200 = 200.
        double fraction = coefficient - high;

        // if we hit the max as minimum, set it so that it return the max.
        if (high>=3&&fraction==0)
        {
            // Exactly 3 would make high point at row 3, which is past the table; high 2 with
            // fraction 1 returns row 2 instead.
            fraction = 1.0;
            high--;
        }

        // Storage index 0 interpolates the storages directly. Any other index first passes each
        // storage through the reservoir's paired curve, which createSystemStorageDefinition sets
        // up.
        if (systemStorageDefinition.getStorageIndex() == 0)
        {
            for (int res = 0; res < numRes; res++)
            {
                if (!selected[res])
                {
                    continue;
                }
                // high - 1 is the lower row because coefficients count rows from 1.
                outputs[res] = storageTable[high - 1][res]+
                    ((fraction) * (storageTable[high][res] - storageTable[high - 1][res]));
            }
        }
        else
        {
            // the storage values to return must be computed by
            // inspecting the pool storage at the time.
            double [][] volumes = systemStorageDefinition.getStorageVolumes(); //parameters are storageTable[zone][reservoir]
            // Needs one PairedValues per reservoir column and a volumes array shaped like the
            // storage table; createSystemStorageDefinition allocates both.
            PairedValues [] vArray = systemStorageDefinition.getPairedValues(); //indexed off of reservoir
            volumes[0][numRes] = 0.0;
            volumes[1][numRes] = 0.0;
            volumes[2][numRes] = 0.0;
            // table values are in order, sorted by elevation.
            for (int res = 0; res < numRes; res++)
            {
                if (!selected[res]||elements[res] == null)
                {
                    continue;
                }
                PairedValues pv = vArray[res];
                for (int v = 0;v<3;v++)
                {
                    // Each row's storage is mapped through that reservoir's curve by cubic spline.
                    // Only the per-reservoir volumes feed outputs; the totals are built alongside
                    // them.
                    volumes[v][res] = pv.interpolateValueCubicSpline(storageTable[v][res]);
                    volumes[v][numRes] += volumes[v][res];
                }
            }
            for (int res = 0; res < numRes; res++)
            {
                if (!selected[res])
                {
                    continue;
                }

                outputs[res] = volumes[high-1][res]+
                    ((fraction) * (volumes[high][res] - volumes[high - 1][res]));
            }
        }
        return 0;
    }

    /**
     * Coefficient balance over the zone table of the system operation set that the current
     * alternative selects for this operation's index. Without an alternative or a matching set, it
     * falls back to the default three-row balance. Rows run from row 0, through one block per
     * system storage zone in the definition's order, to the maximum storage row; row 0 and the
     * last row come from the definition. Coefficient c selects row c, and fractions interpolate
     * between neighbouring rows. Returns 1 when a selected reservoir has no upper bound zone in
     * some system zone.
     */
    public int getZoneSystemBalanceForCoef(RssSystem system, ReservoirElement[] elements, boolean[] selected,
            RunTimeStep runTimeStep, SystemStorageDefinition systemStorageDefinition,
            double coefficient, double[] outputs)
    {
        RssAlt currentAlternative = system.getAlternative();
        if (currentAlternative == null)
        {
            return computeDefaultBalanceForCoef(system,elements,selected,
                    runTimeStep,systemStorageDefinition,coefficient,outputs);
        }
        int resSysOpSetId =
                currentAlternative.getResSysOpSetSelection(getIndex());
        // The operation set is only checked for null here; the rows themselves are built from the
        // zones stored in the definition.
        ResSystemOpSet bsOpSet = getSystemOpSet(resSysOpSetId);
            if (bsOpSet == null)
        {
            return computeDefaultBalanceForCoef(system,elements,selected,
                    runTimeStep,systemStorageDefinition,coefficient,outputs);
        }

        double[][] storageTable =
                systemStorageDefinition.getStorageAreas(); //parameters are storageTable[zone][reservoir]

        int numRes = elements.length;

        // table is the row holding the top of the previous zone block, which is the base of the
        // current one; it starts at row 0.
        int table = 0;
        int tableSize = 0;

        // Per-zone row counts in the same order as getZones(); getZoneSystemDefinition sorts the
        // two arrays together.
        int [] tableSizes = systemStorageDefinition.getZoneReservoirCounts();

        SystemStorageZone [] ssz = systemStorageDefinition.getZones();
        for (int i = 0; i < ssz.length; i++)
        {
            tableSize += tableSizes[i];
            zoneLoop:
                for (int res = 0; res < numRes; res++)
                {
                    if (!selected[res])
                    {
                        continue zoneLoop;
                    }
                    ReservoirElement reservoir = elements[res];
                    Storage storageFunction = elements[res].getStorageFunction();
                    ZoneBounds zb = ssz[i].getStorageZoneBounds(reservoir.getIndex());
                    StorageZone zone = zb.getUpperBound();

                    if (zone == null)
                    {
                       system.printErrorMessage("Reservior System Operations - Reservior: " +reservoir.getName()+
                                "'s zone is null");
                       system.printErrorMessage("System Storage balance computation cannot be completed");
                       return 1;
                    }
                    double elevation = zone.getElevation(runTimeStep);
                    double storage = storageFunction.elevationToStorage(elevation);
                    // The zone's own storage goes in the top row of its block, table +
                    // tableSizes[i].
                    storageTable[table + tableSizes[i]][res] = storage;
                    SystemReservoirStorage srs = ssz[i].getSystemStorage(reservoir.getIndex());
                    double [] sVals = srs.getStorageValues();
                    // When the reservoir has fewer percentages than the block has rows, only incr
                    // - 1 rows below the top are filled, and the rows nearest the base keep
                    // whatever the table already held.
                    int incr = Math.min(tableSizes[i],sVals.length);

                    if (tableSizes[i]!=sVals.length)
                    {
                       system.printWarningMessage("Number of rows balance data (" + tableSizes[i]+
                                 ") for System Storage Zone:"+ssz[i] +" Reservoir:"+reservoir+ " StorageZone:"+zone +
                                 " is not the same for all reservoirs utilized in the system balance.");
                       system.printWarningMessage("System Storage balance computation will be affected");
                    }
                    // Percentages fill the block from the top down, with sVals[j] landing j rows
                    // below the zone top at base + percent of the span; sVals[0] is never read.
                    // Example: base 100, top 300, a block of 3 and sVals[1] = 60, sVals[2] = 20
                    // give 300, 220 and 140 from the top row down.
                    for (int j = 1; j<incr;j++)
                    {
                        double percent = sVals[j];
                        storageTable[table + tableSizes[i] - j][res] =
                                storageTable[table][res]+(percent /100.0* (storageTable[table + tableSizes[i]][res] -
                                                            storageTable[table][res]));
                    }
                }
                table += tableSizes[i];
            }
            // tableSize now counts every row, from row 0 through the maximum storage row.
            tableSize += 2; // lowest and highest storages
            // The coefficient is shifted by one so that it indexes rows from 0, then clamped to
            // 1..tableSize. Coefficient 2.25 gives tableLimit 3.25, high 3 and fraction 0.25, so
            // each output lies a quarter of the way from row 2 to row 3.
            double tableLimit = coefficient+1;
            if (tableLimit < 1)
            {
                tableLimit = 1;
            }
            if (tableLimit > tableSize)
            {
                tableLimit = tableSize;
            }
            // integer part
            int high = (int) tableLimit;

            double fraction = tableLimit - high;

            // if we hit the max as minimum, set it so that it return the max.
            if (high>=tableSize&&fraction==0)
            {
                // At the top clamp, high would be tableSize, one row past the table; high - 1 with
                // fraction 1 returns the last row.
                fraction = 1.0;
                high--;
            }

            if (systemStorageDefinition.getStorageIndex() == 0)
            {
                // Totals are rebuilt here for every row over the selected reservoirs, including
                // row 0 and the maximum row taken from the definition.
                for (int j = 0; j < tableSize; j++)
                {
                    storageTable[j][numRes] = 0.0;
                    for (int k = 0; k < numRes; k++)
                    {
                        if (!selected[k])
                        {
                            continue;
                        }
                        storageTable[j][numRes] += storageTable[j][k];
                    }
                }
                for (int res = 0; res < numRes; res++)
                {
                    if (!selected[res])
                    {
                        continue;
                    }
                    outputs[res] = storageTable[high-1][res]+
                        ((fraction) * (storageTable[high][res] - storageTable[high-1][res]));
                }
            }
            else
            {
                // the storage values to return must be computed by
                // inspecting the pool storage at the time.
                double [][] volumes =
                        systemStorageDefinition.getStorageVolumes(); //parameters are storageTable[zone][reservoir]
                PairedValues [] vArray =
                        systemStorageDefinition.getPairedValues(); //indexed off of reservoir

                // Only the totals column is cleared; volume entries of skipped reservoirs keep
                // their earlier values.
                for (int m = 0; m < tableSize; m++)
                {
                    volumes[m][numRes] = 0.0;

                }

                // table values are in order, sorted by elevation.
                for (int res = 0; res < numRes; res++)
                {
                    if (!selected[res]||elements[res] == null)
                    {
                        continue;
                    }
                    PairedValues pv = vArray[res];
                    for (int k = 0;k<tableSize;k++)
                    {
                        volumes[k][res] = pv.interpolateValueCubicSpline(storageTable[k][res]);
                        volumes[k][numRes] += volumes[k][res];
                    }
                }
                for (int res = 0; res < numRes; res++)
                {
                    if (!selected[res])
                    {
                        continue;
                    }

                    outputs[res] = volumes[high-1][res]+
                        ((fraction) * (volumes[high][res] - volumes[high-1][res]));

                }
            }
        return 0;
    }
    
    
    /**
     * Flow-based balance that does not report the resulting coefficient.
     */
    public static int computeSystemBalance(RssSystem system, ReservoirElement[] elements, boolean[] selected, RunTimeStep runTimeStep, 
                    SystemStorageDefinition systemStorageDefinition, double[] flows, double[] outputs, double balanceLimit) 
    {
    	return computeSystemBalanceWithOutputs(system, elements, selected, runTimeStep, 
    							                  systemStorageDefinition,  flows, outputs, balanceLimit, null, null); 
    }

    /**
     * Dispatches like computeSystemBalanceForCoef, but the target is the sum of the selected
     * reservoirs' flows adjusted by balanceLimit instead of a coefficient. When zoneCompIdx or
     * zoneStorageIdx is non-null, its first element receives the fractional row position where the
     * target landed.
     */
    public static int computeSystemBalanceWithOutputs(RssSystem system, ReservoirElement[] elements, boolean[] selected,
                                          RunTimeStep runTimeStep, SystemStorageDefinition systemStorageDefinition, 
                                          double[] flows, double[] outputs, double balanceLimit, double[] zoneCompIdx, double[] zoneStorageIdx)
    {

        int status = 1;

        if (systemStorageDefinition==null)
        {
            return 1;
        }

        if (systemStorageDefinition.getDefinitionType() == 0)
        {
            return computeDefaultBalanceWithOutputs(system,elements,selected,runTimeStep,systemStorageDefinition,
                                        flows,outputs,balanceLimit, zoneCompIdx, zoneStorageIdx);
        }
        else
        {
            ReservoirSysOp reservoirSysOp;
            for (int i = 0; i < elements.length; i++)
            {
                if(elements[i]==null)
                {
                    continue;
                }
                reservoirSysOp = elements[i].getReservoirSysOp();
                if(reservoirSysOp!=null)
                {
                    return reservoirSysOp.getZoneSystemBalance(system,elements,selected,runTimeStep,systemStorageDefinition,
                                                                  flows,outputs,balanceLimit, zoneCompIdx, zoneStorageIdx);
                }
            }
        }

            return status;

        }

    /**
     * Builds the same three-row table as computeDefaultBalanceForCoef, adds up flows[] for the
     * selected non-null reservoirs, and finds where that sum sits among the row totals. The
     * reported coefficient uses the same 1..3 scale, so passing it back to
     * computeDefaultBalanceForCoef with storage index 0 gives these outputs again when the target
     * lies inside the table.
     */
    public static int computeDefaultBalanceWithOutputs(RssSystem system, ReservoirElement[] elements,
            boolean[] selected, RunTimeStep runTimeStep, SystemStorageDefinition systemStorageDefinition,
            double[] flows, double[] outputs, double balanceLimit, double[] zoneCompIdx, double[] zoneStorageIdx)
    {
        int numRes = elements.length;
        double [][] storageTable = systemStorageDefinition.getStorageAreas(); //parameters are storageTable[zone][reservoir]

        double coefficient=0;
        double flow = 0;
        storageTable[0][numRes] = 0.0;
        storageTable[1][numRes] = 0.0;
        storageTable[2][numRes] = 0.0;

        zoneLoop:for (int res = 0; res < numRes; res++)
        {
            if (!selected[res] || elements[res] == null)
            {
                continue zoneLoop;
            }
            ReservoirElement reservoir = elements[res];
            Storage storageFunction = elements[res].getStorageFunction();
            OpSet opSet = reservoir.getReservoirOp(false).getActiveOpSet();
            double elevation;
            double storage;
            StorageZone zone = opSet.getInactiveZone();
            if (zone != null)
            {
                elevation = zone.getElevation(runTimeStep);
                storage = storageFunction.elevationToStorage(elevation);
                storageTable[0][res] = storage;
            }
            else
            {
                storageTable[0][res] = 0.0;
            }
            zone = opSet.getGuideCurveZone();
            StorageZone zoneGuide = zone;
            if (zone != null)
            {
                elevation = zone.getElevation(runTimeStep);
                storage = storageFunction.elevationToStorage(elevation);
                storageTable[1][res] = storage;
            }
            else
            {
                // space for flow calcs.
                storageTable[1][res] = storageTable[0][res] +.001;
            }
            zone = opSet.getTopZone();

            if (zone != null && zone != zoneGuide)
            {
                elevation = zone.getElevation(runTimeStep);
                storage = storageFunction.elevationToStorage(elevation);
                storageTable[2][res] = storage;
            }
            else
            {
                storageTable[2][res] = storageFunction.getMaxStorage();
            }
            storageTable[0][numRes] += storageTable[0][res];
            storageTable[1][numRes] += storageTable[1][res];
            storageTable[2][numRes] += storageTable[2][res];
            flow+=flows[res];  // the sum of all flows is Q for our column.
        }



    if (systemStorageDefinition.getStorageIndex() == 0)
    {
        double indexPercentage;

        // The target is floored at 0, so a negative balanceLimit larger than the flow sum aims at
        // empty storage.
        if((indexPercentage = flow+balanceLimit)<0)
        {
            indexPercentage = 0;
        }

        int j=0;

		// j ends as the first row whose total reaches the target, or 2 when none does. The loop
		// adds 1 before breaking and the decrement below takes it back, while a loop that runs out
		// leaves j at 3. Totals 100, 300 and 500 with target 250 give j = 1.
		for (j =0; j < 3; j++)
        {
		  if (storageTable[j][numRes] >= indexPercentage)
          {
			  j++;
			  break;
		  }
		}

		j--;
		// desired flow must lie between j-1 and j...
        if(j==0)  // shortage!
        {
           // A target at or below the bottom total pins every selected reservoir to its bottom row
           // and reports coefficient 1.
           coefficient = 1;
		   for (int res = 0; res < numRes; res++)
           {
            if (!selected[res])
            {
                continue;
            }
            outputs[res] = storageTable[j][res];
           }
        }
        else
        {
           // With totals 100 and 300 and target 250, index is 150 / 200 = 0.75 and the coefficient
           // is 1.75. A target above the top total gives an index above 1 and extrapolates past
           // row 2.
           double index = (indexPercentage-storageTable[j-1][numRes])/
                       (storageTable[j][numRes]-storageTable[j-1][numRes]);
           coefficient = j+index;
           for (int res = 0; res < numRes; res++)
           {
            if (!selected[res])
            {
                continue;
            }
            outputs[res] = storageTable[j-1][res]+
                        (index * (storageTable[j][res]-storageTable[j-1][res]));
           }
        }
    }
    else
    {
        // the storage values to return must be computed by
		// inspecting the pool storage at the time.

		double [][] volumes = systemStorageDefinition.getStorageVolumes(); //parameters are storageTable[zone][reservoir]
		PairedValues [] vArray = systemStorageDefinition.getPairedValues(); //indexed off of reservoir
		volumes[0][numRes] = 0.0;
		volumes[1][numRes] = 0.0;
		volumes[2][numRes] = 0.0;
		// table values are in order, sorted by elevation.
		flow = 0;
        for (int res = 0; res < numRes; res++)
        {
            if (!selected[res]||elements[res] == null)
            {
                continue;
            }
            PairedValues pv = vArray[res];
            for (int v = 0;v<3;v++)
            {
                volumes[v][res] = pv.interpolateValueCubicSpline(storageTable[v][res]);
                volumes[v][numRes] += volumes[v][res];
            }
            flow+=flows[res];  // the sum of all flows is Q for our column.
        }

        // This branch subtracts balanceLimit instead of adding it, and it does not floor the
        // target at 0.
        double indexPercentage = flow-balanceLimit;

		int j=0;

		for (j =0; j < 3; j++)
        {
		  if (volumes[j][numRes] >= indexPercentage)
          {
			  j++;
			  break;
		  }
		}

		j--;
		// desired flow must lie between j-1 and j...
        if(j==0)  // shortage!
        {
           coefficient = 1;
		   for (int res = 0; res < numRes; res++)
           {
            if (!selected[res])
            {
                continue;
            }
            outputs[res] = volumes[j][res];
           }
        }
        else
        {
           double index = (indexPercentage-volumes[j-1][numRes])/
                       (volumes[j][numRes]-volumes[j-1][numRes]);
           coefficient = j+index;
           for (int res = 0; res < numRes; res++)
           {
            if (!selected[res])
            {
                continue;
            }
            // Here each output is the reservoir's flow minus the interpolated volume, while the j
            // == 0 branch above returns the bare volume.
            outputs[res] = flows[res] - (volumes[j-1][res]+
                        (index * (volumes[j][res]-volumes[j-1][res])));
           }
        }
    }

	// Both index outputs receive the same coefficient.
	if(zoneCompIdx!=null)
    {
        zoneCompIdx[0]=coefficient;
    }

	if(zoneStorageIdx!=null)
    {
        zoneStorageIdx[0]=coefficient;
    }

    return 0;
}

    /**
     * Flow-based balance over the zone table. Rows are built as in getZoneSystemBalanceForCoef,
     * the selected flows are summed into a target, and the reported coefficient is the fractional
     * row position of that target on the scale getZoneSystemBalanceForCoef accepts. Falls back to
     * the default balance without an alternative or a selected operation set, and returns 1 when a
     * selected reservoir has no upper bound zone.
     */
    public int getZoneSystemBalance(RssSystem system, ReservoirElement[] elements, 
            boolean[] selected, RunTimeStep runTimeStep, 
            SystemStorageDefinition systemStorageDefinition,
            double[] flows, double[] outputs, double balanceLimit, 
            double[] zoneCompIdx, double[] zoneStorageIdx)
    {
        RssAlt currentAlternative = system.getAlternative();
        if (currentAlternative == null)
        {
            return computeDefaultBalanceWithOutputs(system,elements,selected, runTimeStep,
                                      systemStorageDefinition,flows, outputs,balanceLimit, zoneCompIdx, zoneStorageIdx);
            
        }
        int resSysOpSetId = currentAlternative.getResSysOpSetSelection(getIndex());
        ResSystemOpSet bsOpSet = getSystemOpSet(resSysOpSetId);
            if (bsOpSet == null)
        {
            return computeDefaultBalanceWithOutputs(system,elements,selected,runTimeStep,
                                      systemStorageDefinition,flows,outputs,balanceLimit, zoneCompIdx, zoneStorageIdx);
        }

        double [][] storageTable = systemStorageDefinition.getStorageAreas(); //parameters are storageTable[zone][reservoir]

        int numRes = elements.length;

        int table = 0;
        int tableSize = 0;
        double flow = 0;
        double coefficient = 0;
        int [] tableSizes = systemStorageDefinition.getZoneReservoirCounts();

        SystemStorageZone [] ssz = systemStorageDefinition.getZones();
        for (int i = 0; i < ssz.length; i++)
        {
            tableSize += tableSizes[i];
            zoneLoop:for (int res = 0; res < numRes; res++)
            {
                if (!selected[res])
                {
                    continue zoneLoop;
                }
                ReservoirElement reservoir = elements[res];
                Storage storageFunction = elements[res].getStorageFunction();
                ZoneBounds zb = ssz[i].getStorageZoneBounds(reservoir.getIndex());
                StorageZone zone = zb.getUpperBound();
                if (zone == null)
                {
                    system.printErrorMessage("Reservior System Operations - Reservior: " +reservoir.getName()+
                                "'s zone is null");
                    system.printErrorMessage("System Storage balance computation cannot be completed");
                    return 1;
                }
                double elevation = zone.getElevation(runTimeStep);
                double storage = storageFunction.elevationToStorage(elevation);
                storageTable[table + tableSizes[i]][res] = storage;
                SystemReservoirStorage srs = ssz[i].getSystemStorage(reservoir.getIndex());
                double [] sVals = srs.getStorageValues();
                int incr = Math.min(tableSizes[i],sVals.length);
                if (tableSizes[i]!=sVals.length)
                {
                    system.printWarningMessage("Number of rows balance data (" + tableSizes[i]+
                              ") for System Storage Zone:"+ssz[i] +" Reservoir:"+reservoir+ " StorageZone:"+zone +
                              " is not the same for all reservoirs utilized in the system balance.");
                    system.printWarningMessage("System Storage balance computation will be affected");
                }
                for (int j = 1; j<incr;j++)
                {
                    double percent = sVals[j];
                    storageTable[table + tableSizes[i] - j][res] =
                            storageTable[table][res]+(percent /100.0* (storageTable[table + tableSizes[i]][res] -
                                                                     storageTable[table][res]));
                }
            }
            table += tableSizes[i];
        }
        tableSize += 2; // picks up the min and max at the ends
        
        if (systemStorageDefinition.getStorageIndex() == 0)
        {
            for (int j = 0; j < tableSize; j++)
            {
                storageTable[j][numRes] = 0.0;
                for (int k = 0; k < numRes; k++)
                {
                    if (!selected[k])
                    {
                        continue;
                    }
                    storageTable[j][numRes] += storageTable[j][k];
                }
            }
            for (int res = 0; res < numRes; res++)
			{
				if (!selected[res])
				{
					continue;
				}
				flow+=flows[res];  // the sum of all flows is Q for our column.
			}

            double indexPercentage;

			// Floored at 0, as in the default balance.
			if((indexPercentage = flow+balanceLimit)<0)
            {
                indexPercentage = 0;
            }

			int j=0;

			// The search starts at row 1 so that row j - 1 is at least row 0. j ends as the first
			// row whose total reaches the target, or as the last row when none does.
			for (j =1; j < tableSize; j++)
			{
			  if (storageTable[j][numRes] >= indexPercentage)
			  {
				  j++;
				  break;
			  }
			}

            j--;
			// desired flow must lie between j-1 and j...
			double index = (indexPercentage-storageTable[j-1][numRes])/
					   (storageTable[j][numRes]-storageTable[j-1][numRes]);
			// Subtracting 1 turns the upper row index into a row position counted from 0. Totals
			// 0, 200, 400 and 1000 with target 300 give j = 2, index 0.5 and coefficient 1.5,
			// which getZoneSystemBalanceForCoef maps back to halfway between rows 1 and 2.
			coefficient = j+index-1;
			for (int res = 0; res < numRes; res++)
			{
				if (!selected[res])
				{
					continue;
				}
				outputs[res] = storageTable[j-1][res]+
							(index * (storageTable[j][res]-storageTable[j-1][res]));
			}
        }
        else
        {
           // the storage values to return must be computed by
		   // inspecting the pool storage at the time.
		   double [][] volumes =
             		systemStorageDefinition.getStorageVolumes(); //parameters are storageTable[zone][reservoir]
           PairedValues [] vArray =
             		systemStorageDefinition.getPairedValues(); //indexed off of reservoir

		   for (int m = 0; m < tableSize; m++)
           {
               volumes[m][numRes] = 0.0;

           }

		   // table values are in order, sorted by elevation.
		   flow = 0;
           for (int res = 0; res < numRes; res++)
           {
               if (!selected[res]||elements[res] == null)
               {
                   continue;
               }
               PairedValues pv = vArray[res];
               for (int k = 0;k<tableSize;k++)
               {
                   volumes[k][res] = pv.interpolateValueCubicSpline(storageTable[k][res]);
                   volumes[k][numRes] += volumes[k][res];
               }
               flow+=flows[res];  // the sum of all flows is Q for our column.
           }

		   // As in the default balance, the volume branch subtracts balanceLimit and does not
		   // floor the target.
		   double indexPercentage = flow-balanceLimit;

		   int j=0;

		   for (j =1; j < tableSize; j++)
		   {
			  if (volumes[j][numRes] >= indexPercentage)
			  {
				  j++;
				  break;
			  }
		   }

		   j--;
		   // desired flow must lie between j-1 and j...

			double index = (indexPercentage-volumes[j-1][numRes])/
					   (volumes[j][numRes]-volumes[j-1][numRes]);
			coefficient = j+index-1;
			for (int res = 0; res < numRes; res++)
			{
				if (!selected[res])
				{
					continue;
				}
				// Output is the reservoir's flow minus its interpolated volume.
				outputs[res] = flows[res] - (volumes[j-1][res]+
							(index * (volumes[j][res]-volumes[j-1][res])));
			}
        }

    	if(zoneCompIdx!=null)
		{
			zoneCompIdx[0]=coefficient;
		}

		if(zoneStorageIdx!=null)
		{
			zoneStorageIdx[0]=coefficient;
		}

    return 0;

}
    
    /**
     * Builds the balance definition for the given reservoirs without a selection.
     */
    public static SystemStorageDefinition getSystemStorageDefinition(RssSystem system, ReservoirElement[] elements)
    {
        return getSystemStorageDefinitionForZones(system, elements, null);
    }

    /**
     * Returns the zone definition of the shared system operation when every element has one and
     * all share one index, and the three-row default definition otherwise. Returns null for a null
     * system; for null or empty elements it prints an error and returns null.
     */
    public static SystemStorageDefinition getSystemStorageDefinitionForZones(RssSystem system, ReservoirElement[] elements,
                                                                    boolean[] selected)
    {
        if (system == null)
        {
            return null;
        }
        if (elements == null)
        {
            system.printErrorMessage("ReservoirSysOp.getSystemBalance: Error,"+
                            " null arguments");
            return null;
        }
        if (elements.length <= 0)
        {
            system.printErrorMessage("ReservoirSysOp.getSystemBalance: Error,"+
                            " no reservoirs given to balance");
            return null;
        }
        ReservoirSysOp baseReservoirSysOp = null;
        ReservoirSysOp reservoirSysOp;
        // A single element with no system operation, or with a different index from the earlier
        // ones, is enough to fall back to the default definition.
        for (ReservoirElement re : elements)
        {
            reservoirSysOp = re.getReservoirSysOp();
            // this locks the system storage / zone balances
            // so that all reservoirs in the balance must
            // be part of the same system reservoir system operation.
            if (reservoirSysOp == null ||
                ((baseReservoirSysOp != null && (reservoirSysOp.getIndex() != baseReservoirSysOp.getIndex()))))
            {
                baseReservoirSysOp = null;
                break;
            }
            baseReservoirSysOp = reservoirSysOp;
        }
        if (baseReservoirSysOp == null)
        {
            return createDefaultStorageDefinition(system,elements);
        }
        return baseReservoirSysOp.getZoneSystemDefinition(system, elements);
    }

    /**
     * Builds a definition as getSystemStorageDefinition does, then attaches the paired curves and
     * a zero-filled volumes array of the same shape. Setting storage index 1 sends every later
     * balance with this definition through the volume branches. Returns null when there are no
     * elements or the storage table is empty.
     */
    public static SystemStorageDefinition createSystemStorageDefinition(RssSystem system, ReservoirElement[] elements,
            PairedValues[] pairedValues)
    {
        if (system == null || elements == null || elements.length==0)
             {
                 return null;
             }
        SystemStorageDefinition definition = getSystemStorageDefinition(system, elements);
        double [][] table = definition.getStorageAreas();
        if (table==null||table.length==0||table[0]==null)
        {
            return null;
        }
        double [][] storageVolumes = new double[table.length][table[0].length];
        definition.setStorageVolumes(storageVolumes);
        definition.setPairedValues(pairedValues);
        definition.setStorageIndex(1);
        return definition;
    }

    /**
     * Three rows by elements.length + 1 columns: row 0 is zero, row 2 is each reservoir's maximum
     * storage, and row 1 stays zero until a balance fills it; the last column totals rows 0 and 2.
     * Definition type 0 routes every dispatcher to the default methods.
     */
    public static SystemStorageDefinition createDefaultStorageDefinition(RssSystem system, ReservoirElement[] elements)
    {
        int zoneCount = 3;
        int numRes = elements.length;

        // header
        double [][] x = new double[zoneCount][numRes+1];

        ReservoirElement reservoir;
        Storage storageFunction;
        for (int i = 0; i < numRes; i++)
        {
            reservoir = elements[i];
            storageFunction = reservoir.getStorageFunction();
            x[0][i] = 0.0;
            x[2][i] = storageFunction.getMaxStorage();
            x[0][numRes] += x[0][i];
            x[2][numRes] += x[2][i];
        }
        SystemStorageDefinition definition = new SystemStorageDefinition();
        definition.setStorageAreas(x);
        definition.setDefinitionType(0);
        return definition;
    }

    /**
     * Falls back to the default definition when there is no current alternative or the alternative
     * selects no operation set held here.
     */
    public SystemStorageDefinition getZoneSystemDefinition(RssSystem system, ReservoirElement[] elements)
    {
        RssAlt currentAlternative = system.getAlternative();
        if (currentAlternative == null)
        {
            return createDefaultStorageDefinition(system,elements);
        }
        int resSysOpSetId = currentAlternative.getResSysOpSetSelection(getIndex());
        ResSystemOpSet bsOpSet = getSystemOpSet(resSysOpSetId);
        if (bsOpSet == null)
        {
            return createDefaultStorageDefinition(system,elements);
        }
        return getZoneSystemDefinition(bsOpSet, elements);
    }

    /**
     * Builds the zone table skeleton for an operation set. Each system storage zone gets as many
     * rows as the shortest percentage list among reservoirs that have an upper bound zone in it.
     * The zones, their counts and their sort keys are then reordered together, keyed on the summed
     * storage at each zone's first elevation. Only row 0 (zero) and the last row (maximum storage)
     * are filled here; the balance methods fill the rest at each time step.
     */
    public SystemStorageDefinition getZoneSystemDefinition(ResSystemOpSet bsOpSet, ReservoirElement[] elements)
    {
        int numRes = elements.length;

        int [] zoneIds = bsOpSet.getStorageZoneIDs();
        SystemStorageZone [] zones = new SystemStorageZone[zoneIds.length];
        double [] zoneTopStorages = new double[zoneIds.length];
        int totalReservoirs = 0;
        int [] zoneReservoirCounts = new int[zoneIds.length];
        for (int i = 0; i < zoneIds.length; i++)
        {
            zones[i] = bsOpSet.getStorageZone(zoneIds[i]);
            // Starts at Integer.MAX_VALUE so the first reservoir with values sets the count and
            // later ones can only lower it.
            int reservoirs = Integer.MAX_VALUE; // our algo will find in smallest number of vals.
            for (int j = 0; j<numRes;j++)
            {
                ReservoirElement zAssociate = elements[j];
                 ZoneBounds zb = zones[i].getStorageZoneBounds(zAssociate.getIndex());
                StorageZone zone = null;
                if (zb!=null)
                {
                    zone = zb.getUpperBound();
                }
                if (zone != null)
                {
                    double elevation = zone.getFirstElevation();
                    // Accumulates the storage at each zone's first
                    // elevation, and that sum is the sort key.
                    zoneTopStorages[i] += zAssociate.getStorageFunction().elevationToStorage(elevation);
                    SystemReservoirStorage srs = zones[i].getSystemStorage(zAssociate.getIndex());
                    double [] vals = srs.getStorageValues();
                    if (vals.length<reservoirs)
                    {
                        reservoirs = vals.length;
                    }
                }
                else
                {
                    // A reservoir without a zone sets the count to 0 only if no earlier reservoir
                    // had one; after that the count cannot rise, so the zone gets no rows. A
                    // missing zone after a found one leaves the count unchanged.
                    if (reservoirs==Integer.MAX_VALUE)
                    {
                        reservoirs = 0;
                    }
                }
            }
            // totalReservoirs ends as the number of zone rows across all zones, excluding the zero
            // row and the maximum row.
            totalReservoirs+=reservoirs;
            zoneReservoirCounts[i] = reservoirs;
        }
        //sort
        RMASort.quickSort(zoneTopStorages, zones, zoneReservoirCounts, true);

        // header
        double [][] x = new double[totalReservoirs+2][numRes+1];

        ReservoirElement reservoir;
        Storage storageFunction;
        for (int i = 0; i < numRes; i++)
        {
            reservoir = elements[i];
            storageFunction = reservoir.getStorageFunction();
            x[0][i] = 0.0;
            // Row totalReservoirs + 1 is the last row, holding maximum storage.
            x[totalReservoirs+1][i] = storageFunction.getMaxStorage();
        }
        SystemStorageDefinition definition = new SystemStorageDefinition();
        definition.setStorageAreas(x);
        definition.setZoneReservoirCounts(zoneReservoirCounts);
        definition.setZones(zones);
        definition.setDefinitionType(1);
        return definition;
    }

    
    
    /**
     * Current-storage balance over a Vector of reservoirs with no offset.
     */
    public static int computeSystemBalanceVector(RssSystem system, Vector reservoirs, RunTimeStep runTimeStep, 
                                                boolean[] selected, double[] results)
    {
    	return computeSystemBalanceVectorWithOffset(system,reservoirs,runTimeStep, selected, results, 0);
    }
        
        
    /**
     * Splits the summed current storage of the selected reservoirs, plus balanceLimit, across
     * them. Returns 1 with an error message on null arguments, an empty vector, or arrays whose
     * length differs from the vector's size. The zone balance runs only when all selected
     * reservoirs share one system operation; otherwise the default three-row balance runs.
     */
    public static int computeSystemBalanceVectorWithOffset(RssSystem system, Vector reservoirs, RunTimeStep runTimeStep, 
                boolean[] selected, double[] results, double balanceLimit)
    {
        if (system == null)
        {
            return 1;
        }
        if (reservoirs == null || runTimeStep == null || selected == null || results == null)
        {
            system.printErrorMessage("ReservoirSysOp.getSystemBalance: Error,"+
                            " null arguments");
            return 1;
        }
        if (reservoirs.isEmpty())
        {
            system.printErrorMessage("ReservoirSysOp.getSystemBalance: Error,"+
                            " no reservoirs given to balance");
            return 1;
        }
        if (reservoirs.size()!=results.length || reservoirs.size() != selected.length)
        {
            system.printErrorMessage("ReservoirSysOp.getSystemBalance: Error,"+
                            " number of reservoirs does not match length of arrays");
            return 1;
        }
        ReservoirSysOp baseReservoirSysOp = null;
        int numRes = reservoirs.size();
        ReservoirElement re;
        ReservoirSysOp reservoirSysOp;
        for (int i = 0; i < numRes; i++)
        {
            if (!selected[i])
            {
                continue;
            }
            re = (ReservoirElement)reservoirs.elementAt(i);
            reservoirSysOp = re.getReservoirSysOp();
            // this locks the system storage / zone balances
            // so that all reservoirs in the balance must
            // be part of the same system reservoir system operation.
            if (reservoirSysOp == null ||
                ((baseReservoirSysOp != null && (reservoirSysOp.getIndex() != baseReservoirSysOp.getIndex()))))
            {
                baseReservoirSysOp = null;
                break;
            }
            baseReservoirSysOp = reservoirSysOp;
        }
        if (baseReservoirSysOp == null)
        {
            return computeDefaultBalanceVector(system, reservoirs, runTimeStep, selected, results, balanceLimit);
        }
        else
        {
            return baseReservoirSysOp.getZoneSystemBalance(system, reservoirs, runTimeStep, selected, results, balanceLimit);
        }
    }
    
    /**
     * Balances the selected reservoirs between the inactive, guide curve and
     * top zones of their active operation sets.
     */
    public static int computeDefaultBalanceVector(RssSystem system, Vector reservoirs, RunTimeStep runTimeStep, 
    			boolean[] selected,  double[] results, double balanceLimit)
    {

        // Unlike the array variants, this builds its own table and ignores any stored definition;
        // row totals and the target both cover selected reservoirs only.
        int numRes = reservoirs.size();
        double [] currentStorages = new double[numRes];

        double [][] x = new double[3][numRes+1]; //parameters are x[zone][reservoir]
        ReservoirElement reservoir;
        Storage storageFunction;
        double elevation;
        double storage;
        OpSet currentOperation;
        StorageZone zone,zoneGuide;
        double targetStorage = 0;

        for (int i = 0; i < numRes; i++)
        {
            if (!selected[i])
            {
                continue;
            }
            reservoir = (ReservoirElement)reservoirs.get(i);
            storageFunction = reservoir.getStorageFunction();
            currentOperation = reservoir.getReservoirOp(false).getActiveOpSet();
            zone = currentOperation.getInactiveZone();

            if (zone != null)
            {
                elevation = zone.getElevation(runTimeStep);
                storage = storageFunction.elevationToStorage(elevation);
                x[0][i] = storage;
            }
            else
            {
                x[0][i] = 0.0;
            }
            zone = currentOperation.getGuideCurveZone();
            zoneGuide = zone;
            if (zone != null)
            {
                elevation = zone.getElevation(runTimeStep);
                storage = storageFunction.elevationToStorage(elevation);
                x[1][i] = storage;
            }
            else
            {
                // space for flow calcs.
                x[1][i] = x[0][i] +.001;
            }
            zone = currentOperation.getTopZone();
            if (zone != null && zone != zoneGuide)
            {
                elevation = zone.getElevation(runTimeStep);
                storage = storageFunction.elevationToStorage(elevation);
                x[2][i] = storage;
            }
            else
            {
                x[2][i] = storageFunction.getMaxStorage();
            }
            x[0][numRes] += x[0][i];
            x[1][numRes] += x[1][i];
            x[2][numRes] += x[2][i];

            // The sum of the current storages plus
            // balanceLimit is the target placed on the table.
            currentStorages[i] = storageFunction.getStorage(runTimeStep);
            targetStorage+=currentStorages[i];
        }

		int j=0;

            if((targetStorage = targetStorage+balanceLimit)<0)
            {
                targetStorage = 0;
            }

		// Starting at row 1, j becomes the first row whose total reaches the target, or 2 if none
		// does. A target under the row 0 total gives a negative fraction and results below each
		// inactive row.
		for (j =1; j < 3; j++)
        {
		  if (x[j][numRes] >= targetStorage)
          {
			  j++;
			  break;
		  }
		}

		j--;

        // Example: totals 100, 300 and 500 with current storages summing to 400 give j = 2 and
        // fraction 0.5, so each reservoir gets the midpoint of its guide curve and top storages.
        double fraction = (targetStorage-x[j-1][numRes])/
        (x[j][numRes]-x[j-1][numRes]);

        for (int res = 0; res < numRes; res++)
        {
            if (!selected[res])
            {
                continue;
            }
            results[res] = x[j-1][res]+
                        (fraction * (x[j][res]-x[j-1][res]));
        }
        return 0;
    }

    /**
     * Builds the zone table directly from the operation set the current alternative selects,
     * without a stored definition, then places the summed current storage of the selected
     * reservoirs plus balanceLimit on it. Row counts and sort keys use every reservoir in the
     * vector, selected or not. Each reservoir's bounds, upper bound zone and storage values are
     * read without null checks, so all of them must be present for every system zone.
     */
    public int getZoneSystemBalance(RssSystem system, Vector reservoirs, RunTimeStep runTimeStep, 
    							   boolean[] selected, double[] results, double balanceLimit)
    {

        RssAlt currentAlternative = system.getAlternative();
        if (currentAlternative == null)
        {
            return computeDefaultBalanceVector(system, reservoirs, runTimeStep, selected, results, balanceLimit);
        }
        int resSysOpSetId =
                currentAlternative.getResSysOpSetSelection(getIndex());
        ResSystemOpSet bsOpSet = getSystemOpSet(resSysOpSetId);
        if (bsOpSet == null)
        {
            return computeDefaultBalanceVector(system, reservoirs, runTimeStep, selected, results, balanceLimit);
        }
        int numRes = reservoirs.size();
        int [] zoneIds = bsOpSet.getStorageZoneIDs();
        SystemStorageZone [] zones = new SystemStorageZone[zoneIds.length];
        double [] zoneTopStorages = new double[zoneIds.length];
        int totalReservoirs = 0;
        int [] zoneReservoirCounts = new int[zoneIds.length];
        for (int i = 0; i < zoneIds.length; i++)
        {
            zones[i] = bsOpSet.getStorageZone(zoneIds[i]);
            // The count is the minimum values length over all reservoirs, so every sVals[j] read
            // in the fill loop below stays in range.
            int reservoirs2 = Integer.MAX_VALUE; // our algo will find in smallest number of vals.
            for (int j = 0; j<numRes;j++)
            {
                ReservoirElement zAssociate = (ReservoirElement)reservoirs.elementAt(j);
                ZoneBounds zb = zones[i].getStorageZoneBounds(zAssociate.getIndex());
                StorageZone zone = zb.getUpperBound();
                double elevation = zone.getFirstElevation();
                zoneTopStorages[i] += zAssociate.getStorageFunction().
                        elevationToStorage(elevation);
                SystemReservoirStorage srs = zones[i].getSystemStorage(zAssociate.getIndex());
                double [] vals = srs.getStorageValues();
                if (vals.length<reservoirs2)
                {
                    reservoirs2 = vals.length;
                }
            }
            totalReservoirs+=reservoirs2;
            zoneReservoirCounts[i] = reservoirs2;
        }
        //sort
        RMASort.quickSort(zoneTopStorages, zones, zoneReservoirCounts, true);
        // header
        double [][] x = new double[totalReservoirs+2][numRes+1]; //parameters are x[zone][reservoir]
        ReservoirElement resOnHeader;
        Storage funcOnHeader;
        for (int i = 0; i < numRes; i++)
        {
            resOnHeader = (ReservoirElement)reservoirs.get(i);
            funcOnHeader = resOnHeader.getStorageFunction();
            x[0][i] = 0.0;
            // just send the maximum for total capacity, we are doing percentages
            x[totalReservoirs+1][i] = funcOnHeader.getMaxStorage();
        }
        double [] curResStorageTops = new double[numRes];
        int table = 0;
        for (int i = 0; i < zones.length; i++)
        {
            for (int res = 0; res < numRes; res++)
            {
                if (!selected[res])
                {
                    continue;
                }
                ReservoirElement reservoir = (ReservoirElement)reservoirs.get(res);
                Storage storageFunction = reservoir.getStorageFunction();
                ZoneBounds zb = zones[i].getStorageZoneBounds(reservoir.getIndex());
                StorageZone zone = zb.getUpperBound();
                double elevation = zone.getElevation(runTimeStep);
                double storage = storageFunction.elevationToStorage(elevation);
                // Zone top storage goes in the block's top row, and percentages fill downward from
                // it as in the array variants.
                x[table + zoneReservoirCounts[i]][res] = storage;

                SystemReservoirStorage srs = zones[i].getSystemStorage(reservoir.getIndex());
                double [] sVals = srs.getStorageValues();

                for (int j = 1; j<zoneReservoirCounts[i];j++)
                {
                    double percent = sVals[j];
                    x[table + zoneReservoirCounts[i] - j][res] =
                            x[table][res]+(percent /100.0* (x[table + zoneReservoirCounts[i]][res] -
                                                                     x[table][res]));
                }
            }
            table += zoneReservoirCounts[i];
        }
        // Totals cover selected reservoirs only; x is newly allocated, so the totals column starts
        // at zero.
        for (int i = 0; i < totalReservoirs + 2; i++)
        {
            for (int res = 0; res < numRes; res++)
            {
                if (!selected[res])
                {
                    continue;
                }
                x[i][numRes] += x[i][res];
            }
        }

        double flow = 0;
        for (int i = 0; i < numRes; i++)
        {
            if (!selected[i])
            {
                continue;
            }
            ReservoirElement rElem = (ReservoirElement)reservoirs.elementAt(i);
            curResStorageTops[i] = rElem.getStorageFunction().getStorage(runTimeStep);
            flow+=curResStorageTops[i];
        }


        // compensate for balance limit
            if((flow = flow+balanceLimit)<0)
            {
                flow = 0;
            }

        int h =1;

		// h is found as in the default vector balance: the first row from 1 whose total reaches
		// the target, or the last row when none does.
		for (h =1; h < totalReservoirs + 2; h++)
        {
		  if (x[h][numRes] >= flow)
          {
			  h++;
			  break;
		  }
		}

		h--;

		double fraction = (flow-x[h-1][numRes])/
		(x[h][numRes]-x[h-1][numRes]);

        for (int res = 0; res < numRes; res++)
        {
            if (!selected[res])
            {
                continue;
            }
            results[res] = x[h-1][res]+
                        (fraction * (x[h][res]-x[h-1][res]));
        }
        return 0;
    }

    /**
     * Selects the set stored under bsOpSetId, or clears the selection when there is none.
     */
    public void setActiveOpSet(int bsOpSetId)
    {
        activeOpSet = (ResSystemOpSet) _systemOpSetTable.get(new intContainer(
                bsOpSetId));
    }

    public RssSystem getSystem()
    {
        return rssSystem;
    }

    /**
     * The unit system (metric or english) of the reservoir system this operation belongs to.
     * Requires setRssSystem to have been called.
     */
    public int getUnitSystem()
    {
        return rssSystem.getUnitSystem();
    }

    public OpController newController()
    {
        return null;
    }

    public void deleteControllerReferences(int i_deleted)
    {
        return;
    }

    /**
     * Returns the current value and then advances it, so IDs come out 1, 2, 3 and so on.
     */
    private int getNextIndex ()
    {
        return _nextIndex++;
    }

    /**
     * Stores the set under its own index and replaces any set already there; it neither advances
     * the next index nor marks this object modified.
     */
    public void addSystemOpSet(ResSystemOpSet bsOpSet)
    {
        if (bsOpSet == null)
        {
            return;
        }
        bsOpSet.setParent(this);
        _systemOpSetTable.put(new intContainer(bsOpSet.getIndex()),
                              bsOpSet);
    }

    /**
     * Rejects a null or empty name and a null description. The new ID comes from the counter,
     * which only moves past IDs stored by addSystemOpSet once getSystemOpSetIDs has run.
     */
    public ResSystemOpSet createNewSystemOpSet(String name, String description)
    {
        if (name == null || name.equals("") || description == null)
        {
            return null;
        }
        ResSystemOpSet bsOpSet =
                new ResSystemOpSet(getNextIndex(), name, description);
        bsOpSet.setParent(this);
        _systemOpSetTable.put(new intContainer(bsOpSet.getIndex()),
                              bsOpSet);
        return bsOpSet;
    }

    public void removeSystemOpSet(int bsOpSetId)
    {
        _systemOpSetTable.remove(new intContainer(bsOpSetId));
        setModified(true);
    }

    public void removeSystemOpSet(ResSystemOpSet bsOpSet)
    {
        if (bsOpSet == null)
        {
            return;
        }
        _systemOpSetTable.remove(new intContainer(bsOpSet.getIndex()));
        setModified(true);
    }

    /**
     * Key order follows the Hashtable and is not sorted. As a side effect, it raises the next
     * index above the largest ID seen and marks the object modified when it does so.
     */
    public int[] getSystemOpSetIDs()
    {
        int[] ids = new int[_systemOpSetTable.size()];
        Set set = _systemOpSetTable.keySet();
        Iterator it = set.iterator();
        int i = 0;
        while (it.hasNext())
        {
            ids[i] = ((intContainer) it.next()).value;
            if (_nextIndex<=ids[i])
            {
                _nextIndex = ids[i]+1;
                setModified(true);
            }
            i++;
        }
        return ids;
    }

    /**
     * IDs in list order, which is the order raisePriority and lowerPriority rearrange.
     */
    public int[] getReservoirIDs()
    {
        int[] ids = new int[_reservoirIndex.size()];
        for (int i = 0; i < _reservoirIndex.size(); i++)
        {
            ids[i] = ((intContainer) _reservoirIndex.elementAt(i)).value;
        }
        return ids;
    }

    /**
     * Re-points the found set's parent to this object on every lookup.
     */
    public ResSystemOpSet getSystemOpSet(int indexId)
    {
        ResSystemOpSet bsOpSet = (ResSystemOpSet) _systemOpSetTable.get(new intContainer(
                indexId));
        if (bsOpSet != null)
        {
            bsOpSet.setParent(this);
        }
        return bsOpSet;
    }

    /**
     * Returns a new Vector of the stored sets, sorted with RMASort.
     */
    public Vector getSystemOpSets()
    {
        Vector bsOpSets = new Vector();
        Enumeration en = _systemOpSetTable.elements();
        while (en.hasMoreElements())
        {
            bsOpSets.add(en.nextElement());
        }
        RMASort.quickSort(bsOpSets);
        return bsOpSets;
    }

    /**
     * Runs only when not yet loaded or marked out of date. It copies a loaded ReservoirSysOp into
     * this one, then lets the superclass load. _loaded becomes true only if the superclass load
     * succeeds, but the modified flag is cleared either way.
     */
    @Override
    public boolean loadData()
    {
        if (!_loaded || _outOfDateData)
        {
            Object object = _dataList.loadObject(this);
            if (object instanceof ReservoirSysOp)
            {
                copyInto((ReservoirSysOp) object);
            }
            if (super.loadData())
            {
                _loaded = true;
            }
            setModified(false);
        }
        return _loaded;
    }

    /**
     * Takes over the user name, the next index and the reservoir IDs, copied into new containers.
     * The other object's operation sets are stored here as the same objects with their parent
     * changed to this object, so they report this object as parent while still sitting in the
     * source's table. Copying into itself only marks it modified.
     */
    public void copyInto(ReservoirSysOp op)
    {
        if (op == null)
        {
            return;
        }
        if (op != this)
        {
            super.copyInto((DataObject) op);

            // replace user name
            _userName = op.getUserName();
            _nextIndex = op._nextIndex;
            // copy elements ONLY
            _reservoirIndex.removeAllElements();
            for (int i = 0; i < op._reservoirIndex.size(); i++)
            {
                intContainer id = (intContainer) op._reservoirIndex.elementAt(i);
                _reservoirIndex.addElement(new intContainer(id.value));
            }
            if (_systemOpSetTable == null)
            {
                _systemOpSetTable = new Hashtable();
            }
            else
            {
                _systemOpSetTable.clear();
            }
            Enumeration elems = op._systemOpSetTable.elements();
            while (elems.hasMoreElements())
            {
                ResSystemOpSet bsOpSet =
                        (ResSystemOpSet) elems.nextElement();
                bsOpSet.setParent(this);
                _systemOpSetTable.put(new intContainer(bsOpSet.getIndex()),
                                      bsOpSet);
            }
        }
        setModified(true);
    }

    @Override
    public String toString()
    {
        return getUserName();
    }

    /**
     * A null name is ignored and leaves the modified flag alone.
     */
    public void setUserName(String userName)
    {
        if (userName == null)
        {
            return;
        }
        _userName = userName;
        setModified(true);
        return;
    }

    public String getUserName()
    {
        return _userName;
    }

    public void setRssSystem(RssSystem rssSystem)
    {
        this.rssSystem = rssSystem;
        setModified(true);
    }

    /**
     * Clears each member's back reference to this operation before emptying the list, which needs
     * rssSystem set whenever the list is not empty. removeAllReservoirs empties the list without
     * touching the reservoirs.
     */
    public void clearReservoirs()
    {
        int size = _reservoirIndex.size();
        intContainer id;
        ReservoirElement res;
        for (int i = 0; i < size; i++)
        {
            //assume unique id's
            id = (intContainer) _reservoirIndex.elementAt(i);
            if (id != null)
            {
                res = rssSystem.findReservoir(id.value);
                if (res != null)
                {
                    res.setReservoirSysOp(null);
                }
            }
        }
        _reservoirIndex.clear();
        setModified(true);
    }

    /**
     * Removes matching IDs and clears the reservoir's back reference. Unlike deleteReservoir, it
     * leaves operation set references in place and does not mark this object modified.
     */
    public void removeReservoir(ReservoirElement reservoirElement)
    {
        if (reservoirElement == null)
        {
            return;
        }
        for (int i = 0; i < _reservoirIndex.size(); i++)
        {
            intContainer id = (intContainer) _reservoirIndex.elementAt(i);
            if (id.value == reservoirElement.getIndex())
            {
                _reservoirIndex.remove(id);
                reservoirElement.setReservoirSysOp(null);
            }
        }
    }

    /**
     * Appends the ID at the end of the list and points the reservoir back to this operation; an ID
     * already present is ignored.
     */
    public void addReservoir(ReservoirElement reservoirElement)
    {
        if (reservoirElement == null)
        {
            return;
        }
        if (exists(reservoirElement))
        {
            return;
        }
        int id = reservoirElement.getIndex();
        _reservoirIndex.addElement(new intContainer(id));
        reservoirElement.setReservoirSysOp(this);
        setModified(true);
    }

    public boolean exists(ReservoirElement reservoirElement)
    {
        if (reservoirElement == null)
        {
            return false;
        }
        for (int i = 0; i < _reservoirIndex.size(); i++)
        {
            intContainer id = (intContainer) _reservoirIndex.elementAt(i);
            if (id.value == reservoirElement.getIndex())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the reservoir one place toward the end, with no change when it is absent or already
     * last. The stored container is replaced by the new one for the same ID.
     */
    public void lowerPriority(ReservoirElement reservoirElement)
    {
        if (reservoirElement == null)
        {
            return;
        }
        int id = reservoirElement.getIndex();
        intContainer obj = new intContainer(id);
        int index = _reservoirIndex.indexOf(obj);
        if (index < 0 || index == _reservoirIndex.size() - 1)
        {
            return;
        }
        _reservoirIndex.remove(index);
        _reservoirIndex.insertElementAt(obj, index + 1);
        setModified(true);
    }

    /**
     * Moves the reservoir one place toward the front, with no change when it is absent or already
     * first.
     */
    public void raisePriority(ReservoirElement reservoirElement)
    {
        if (reservoirElement == null)
        {
            return;
        }
        int id = reservoirElement.getIndex();
        intContainer obj = new intContainer(id);
        int index = _reservoirIndex.indexOf(obj);
        if (index <= 0)
        {
            return;
        }
        _reservoirIndex.remove(index);
        _reservoirIndex.insertElementAt(obj, index - 1);
        setModified(true);
    }

    /**
     * Leaves each reservoir's link to this operation in place.
     */
    public void removeAllReservoirs()
    {
        _reservoirIndex.removeAllElements();
        setModified(true);
    }

    /**
     * Returns the reservoir only when the system finds the name and its ID is a member here;
     * otherwise returns null.
     */
    public ReservoirElement getReservoirByName(String name)
    {
        if (name == null)
        {
            return null;
        }
        if (rssSystem == null)
        {
            return null;
        }
        ReservoirElement reservoir = rssSystem.findReservoir(name);
        if (reservoir == null || _reservoirIndex.indexOf(new intContainer(reservoir.getIndex())) < 0)
        {
            return null;
        }
        return reservoir;
    }

    /**
   * This function returns all of the non-reservoir elements that are downstream
   * of every reservoir in this reservoir system operation.
   */
  public Vector getDownStreamElements() {
    Vector downStream = new Vector();
    Vector reservoirs = new Vector();
    if (rssSystem == null) {
      return downStream;
    }
    // IDs the system cannot resolve are dropped before the search.
    for (int i = 0; i < _reservoirIndex.size(); i++) {
      intContainer id = (intContainer) _reservoirIndex.elementAt(i);
      ReservoirElement reservoir = rssSystem.findReservoir(id.value);
      if (reservoir != null) {
        reservoirs.addElement(reservoir);
      }
    }
    Element currentElem = null;
    for (int i = 0; i < reservoirs.size(); i++) {
      ReservoirElement reservoir1 = (ReservoirElement) reservoirs.elementAt(i);
      // find downstream Elements
      Vector downStreamElements = rssSystem.getDownstreamElements(
          reservoir1);
      // check for downstream elements from other reservoirs
      for (int j = 0; downStreamElements != null && j < downStreamElements.size();
           j++) {
        boolean isValid = true;
        currentElem = (Element) downStreamElements.elementAt(j);
        // if this is a reservoir then its a not a reservoir system operation element
        if (currentElem instanceof ReservoirElement) {
          continue;
        }
        // find elements that are downstream from all reservoirs in the reservoir system operation
        for (int k = 0; k < reservoirs.size(); k++) {
          ReservoirElement reservoirElement = (ReservoirElement) reservoirs.
              elementAt(k);
          // skip itself
          if (reservoirElement == reservoir1) {
            continue;
          }
          // An element must lie downstream of every other member. With a single member the inner
          // loop only skips itself, so every non-reservoir element downstream of it qualifies.
          isValid &= currentElem.downStreamFrom(reservoirElement);
        }

        // Elements reached from several members are added only once.
        if(isValid && !downStream.contains(currentElem))
        {
            downStream.addElement(currentElem);
        }
      }
    }

    return downStream;
  }

  /**
   * Collects the downstream node of each shared downstream element, in the same order, skipping
   * elements without one.
   */
  public Vector getDownStreamNodes()
  {
      Vector downStream = getDownStreamElements();
      Vector nodes = new Vector(downStream.size());
    Element currentElem = null;
    for(int i=0;i<downStream.size();i++)
    {
        currentElem = (Element) downStream.elementAt(i);
        RssNode node = currentElem.getDownstreamNode();
        if(node != null)
        {
          nodes.addElement(node);
        }
    }
    return nodes;
  }

    /**
     * Returns null when the ID is not a member or no system is set; otherwise returns whatever the
     * system finds for the ID.
     */
    public ReservoirElement getReservoirById(int id)
    {
        int index = _reservoirIndex.indexOf(new intContainer(id));
        if (index < 0 || index >= numReservoirs())
        {
            return null;
        }
        intContainer obj = (intContainer) _reservoirIndex.elementAt(index);
        if (rssSystem == null)
        {
            return null;
        }
        return rssSystem.findReservoir(id);
    }

    /**
     * Resolves every member ID in list order; an ID the system cannot find adds a null entry, and
     * rssSystem must be set.
     */
    public List<ReservoirElement> getReservoirList()
    {
        List<ReservoirElement> reservoirList = new ArrayList<>();
        _reservoirIndex.forEach(e->reservoirList.add(rssSystem.findReservoir(((intContainer)e).value)));
        return reservoirList;
    }

    /**
     * Removes the reservoir's ID, has every operation set drop its references to that ID, and
     * clears the reservoir's back link.
     */
    public void deleteReservoir(ReservoirElement reservoir)
    {
        if (reservoir == null)
        {
            return;
        }
        int resId = reservoir.getIndex();
        _reservoirIndex.removeElement(new intContainer(resId));
        Enumeration en = _systemOpSetTable.elements();
        ResSystemOpSet bsOpSet;
        while (en.hasMoreElements())
        {
            bsOpSet = (ResSystemOpSet) en.nextElement();
            bsOpSet.deleteReservoirReferences(resId);
        }
        reservoir.setReservoirSysOp(null);
        setModified(true);
    }

    public int numReservoirs()
    {
        return _reservoirIndex.size();
    }

    /**
     * Copies the reservoir IDs into new containers and clones every operation set, re-parenting
     * each copy to the clone; the RssSystem reference is shared. Prints the error and returns null
     * if cloning is not supported.
     */
    @Override
    public Object clone()
    {
        ReservoirSysOp clone;
        try
        {
            clone = (ReservoirSysOp) super.clone();
            clone._userName = _userName;
            clone._reservoirIndex = new Vector();
            for (int i = 0; i < _reservoirIndex.size(); i++)
            {
                intContainer id = (intContainer) _reservoirIndex.elementAt(i);
                clone._reservoirIndex.addElement(new intContainer(id.value));
            }
            // the system is shared, not cloned
            clone.rssSystem = rssSystem;
            clone._nextIndex = _nextIndex;
            clone._systemOpSetTable = new Hashtable();
            ResSystemOpSet bsOpSet;
            Enumeration en = _systemOpSetTable.elements();
            while (en.hasMoreElements())
            {
                bsOpSet =
                        (ResSystemOpSet)
                        ( (ResSystemOpSet) en.nextElement()).clone();
                bsOpSet.setParent(clone);
                clone._systemOpSetTable.put(new intContainer(bsOpSet.getIndex()),
                                            bsOpSet);
            }
        }
        catch (CloneNotSupportedException cnse)
        {
            System.out.println("Error when cloning Reservoir System Operations " +
                               getName());
            System.out.println(cnse.getMessage());
            return null;
        }
        return clone;
    }

    public void resetId()
    {
        _id = Long.MIN_VALUE;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof ReservoirSysOp)
        {
            return equals((ReservoirSysOp) other);
        }
        return false;
    }

    /**
     * The same index means equal regardless of contents; hashCode uses the same index, which keeps
     * the two consistent.
     */
    public boolean equals(ReservoirSysOp other)
    {
        // this test immediately fails if other is null
        if (other == null)
        {
            return false;
        }
        if (this == other)
        {
            return true;
        }
        // if both objects have the same index then they are equal
        if (getIndex() == other.getIndex())
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return getIndex();
    }

    /**
     * Reads a field reflectively from this object and defers to the superclass when access is
     * denied.
     */
    @Override
    public Object getFieldObject(Field field)
    {
        try
        {
            return field.get(this);
        }
        catch (IllegalAccessException iae)
        {
            return super.getFieldObject(field);
        }
    }

    /**
     * Writes a field reflectively and defers to the superclass when access is denied or the field
     * or value does not fit this object.
     */
    @Override
    public boolean setFieldObject(Field field, Object obj)
    {
        try
        {
            field.set(this, obj);
            return true;
        }
        catch (IllegalAccessException iae)
        {
            return super.setFieldObject(field, obj);
        }
        catch (IllegalArgumentException iae)
        {
            return super.setFieldObject(field, obj);
        }
    }

 /**
  * Content selectors for the storage tables: storage values, zone position values, or elevations.
  */
 public static final int TABLEAS_STOR = 0;
 public static final int TABLEAS_ZONE = 1;
 public static final int TABLEAS_ELEV = 2;

      /**
       * Returns a table indexed [reservoir][column] with a totals row at elements.length, the
       * transpose of the balance tables. Type 0 definitions get the default three-column table,
       * and other types go to the first member's system operation. Returns null when there is no
       * definition or no element has a system operation.
       */
      public static double[][] getSystemStorageTable(RssSystem system, 
              ReservoirElement[] elements, RunTimeStep runTimeStep,
              SystemStorageDefinition systemStorageDefinition, int type)
      {
          if (systemStorageDefinition==null)
          {
              return null;
          }

          if (systemStorageDefinition.getDefinitionType() == 0)
          {
              return getDefaultStorageTable(system,elements,runTimeStep,systemStorageDefinition,type);
          }
          else
          {
              ReservoirSysOp reservoirSysOp;
              for (int i = 0; i < elements.length; i++)
              {
                  if(elements[i]==null)
                  {
                       continue;
                  }
                  reservoirSysOp = elements[i].getReservoirSysOp();
                  if(reservoirSysOp!=null)
                  {
                  return reservoirSysOp.getZoneSystemStorageTableC(system,elements,runTimeStep,systemStorageDefinition,type);
                  }
              }
          }

              return null;
      }

    /**
     * Builds the default three column storage table (inactive, guide curve, top)
     * for the given reservoirs, with a totals row at the end.
     *
     * @param system rss system
     * @param elements reservoirs to tabulate
     * @param runTimeStep
     * @param type TABLEAS_STOR, TABLEAS_ZONE or TABLEAS_ELEV
     */
    public static double[][] getDefaultStorageTable(RssSystem system,
            ReservoirElement[] elements,
            RunTimeStep runTimeStep,
            SystemStorageDefinition systemStorageDefinition, int type)
    {
        int numRes = elements.length;
        int columns = 3;

        double[][] x = new double[numRes +  1][columns];  //columns is parameters

        // The totals row always sums storages, whichever type sets the reservoir rows.
        x[numRes][0] = 0.0;
        x[numRes][1] = 0.0;
        x[numRes][2] = 0.0;

        for (int i = 0; i < numRes; i++)
        {
            // A null element leaves its row at zero.
            if (elements[i] == null)
            {
                continue;
            }
            ReservoirElement reservoir = elements[i];
            Storage storageFunction = elements[i].getStorageFunction();
            OpSet opSet = reservoir.getReservoirOp(false).getActiveOpSet();
            double elevation;
            double storage;
            StorageZone zone = opSet.getInactiveZone();
            if (zone != null)
            {
                elevation = zone.getElevation(runTimeStep);
            }
            else
            {
                // Without an inactive zone the column uses the minimum elevation and the storage
                // at that elevation.
                elevation =  storageFunction.getMinElevation();
            }
            storage = storageFunction.elevationToStorage(elevation);
            if (type==TABLEAS_STOR)
            {
                x[i][0] = storage;
            }
            else if (type==TABLEAS_ZONE)
            {
                x[i][0] = 0.0;
            }
            else
            {
                x[i][0] = elevation;
            }
            x[numRes][0] += storage;

            zone = opSet.getGuideCurveZone();
            StorageZone zoneGuide = zone;
            if (zone != null)
            {
                elevation = zone.getElevation(runTimeStep);
            }
            else
            {
                // Without a guide curve zone the elevation sits 0.001 above the first column's
                // elevation, which keeps the two columns apart.
                elevation = elevation+.001;
            }
            storage = storageFunction.elevationToStorage(elevation);
            if (type==TABLEAS_STOR)
            {
                x[i][1] = storage;
            }
            else if (type==TABLEAS_ZONE)
            {
                // Zone positions are fixed at 0, 100 and 200 for the three columns.
                x[i][1] = 1*100;
            }
            else
            {
                x[i][1] = elevation;
            }
            x[numRes][1] += storage;

            zone = opSet.getTopZone();

            if (zone != null && zone != zoneGuide)
            {
                elevation = zone.getElevation(runTimeStep);
                storage = storageFunction.elevationToStorage(elevation);
            }
            else
            {
                // As in the balances, a top zone identical to the guide curve zone is replaced by
                // the maximum elevation.
                elevation = storageFunction.getMaxElevation();
                storage = storageFunction.elevationToStorage(elevation);
            }
            if (type==TABLEAS_STOR)
            {
                x[i][2] = storage;
            }
            else if (type==TABLEAS_ZONE)
            {
                x[i][2] = 2*100;
            }
            else
            {
                x[i][2] = elevation;
            }
            x[numRes][2] += storage;
        }
        return x;
    }


    /**
     * Storage-only table in [reservoir][row] layout, built like the zone balance rows: each system
     * zone's top storage sits at the top of its block, and percentages fill downward from it.
     * Falls back to the default table without a current alternative.
     */
    public double[][] getZoneSystemStorageTable(RssSystem system, ReservoirElement[] elements,
            RunTimeStep runTimeStep, SystemStorageDefinition systemStorageDefinition, int type)
    {
        RssAlt currentAlternative = system.getAlternative();
        if (currentAlternative == null)
        {
            return getDefaultStorageTable(system,elements,runTimeStep,systemStorageDefinition,type);
        }
        int resSysOpSetId = currentAlternative.getResSysOpSetSelection(getIndex());
        int table = 0;
        int value = 0;
        int numRes = elements.length;
        double[][] x = new double[numRes +  1][systemStorageDefinition.getTotalReservoirCount()];  //columns is parameters
        int [] zoneReservoirCounts = systemStorageDefinition.getZoneReservoirCounts();
        SystemStorageZone [] zones = systemStorageDefinition.getZones();

        for (int i = 0; i < zones.length; i++)
        {
            value += zoneReservoirCounts[i];
            for (int j = 0; j < numRes; j++)
            {
                ReservoirElement reservoir = elements[j];

                Storage storageFunction = reservoir.getStorageFunction();
                ZoneBounds zb = zones[i].getStorageZoneBounds(reservoir.getIndex());

                StorageZone zx = zb.getUpperBound();
                // A reservoir with no upper bound zone in this system zone gets a warning and
                // keeps zeros in that block.
                if (zx == null)
                {
                    system.printWarningMessage("Reservior System Operations - Reservior: " +reservoir.getName()+
                                "'s zone is null");
                    system.printWarningMessage("System Storage balance computation will be affected");
                    continue;
                }
                double elevation = zx.getElevation(runTimeStep);
                double storage = storageFunction.elevationToStorage(elevation);
                x[j][table + zoneReservoirCounts[i]] = storage;

                SystemReservoirStorage srs = zones[i].getSystemStorage(reservoir.getIndex());
                double [] sVals = srs.getStorageValues();
                // With fewer percentages than rows, the rows nearest the block base stay zero.
                int incr = Math.min(zoneReservoirCounts[i],sVals.length);

                if (zoneReservoirCounts[i]!=sVals.length)
                {
                    system.printWarningMessage("Number of zones (" + zoneReservoirCounts.length+
                    ") doesn't match number of values available () vals.length for System Storage Zone:"+zones[i] +" Reservoir:"+reservoir+ " StorageZone:"+zx);
                    system.printWarningMessage("System Storage balance computation will be affected");
                }
                for (int k = 1; k<incr;k++)
                {
                    double percent = sVals[k];
                    x[j][table + zoneReservoirCounts[i] - k] =
                            x[j][table]+(percent /100.0* (x[j][table + zoneReservoirCounts[i]] -
                                                                     x[j][table]));
                }
            }
            table += zoneReservoirCounts[i];
        }
        // The totals row sums every reservoir row, with no selection applied.
        for (int j = 0; j < value+ 2; j++)
        {
            x[numRes][j] = 0.0;
            for (int i = 0; i < numRes; i++)
            {
                x[numRes][j] += x[i][j];
            }
        }
    return x;
    }


    /**
     * Builds each reservoir's row with buildResValues, which walks the zones in order and derives
     * points as percentages of the span between consecutive zone tops. The totals row holds summed
     * storages. The type then picks the storage table, the elevation table (whose totals row still
     * holds storages), or the percentage table, whose totals row is the summed storages converted
     * by translatePercentageTotals.
     */
    public double[][] getZoneSystemStorageTableC(RssSystem system, ReservoirElement[] elements,
            RunTimeStep runTimeStep, SystemStorageDefinition systemStorageDefinition, int type)
    {
        RssAlt currentAlternative = system.getAlternative();
        if (currentAlternative == null)
        {
            return getDefaultStorageTable(system,elements,runTimeStep,systemStorageDefinition,type);
        }
        int numRes = elements.length;
        int total = systemStorageDefinition.getTotalReservoirCount();
        double[][] xStor = new double[numRes +  1][total];
        double[][] xBase = new double[numRes + 1][total];
        double[][] xPercent = new double[numRes +  1][total];  //columns is parameters
        SystemStorageZone [] zones = systemStorageDefinition.getZones();
        int [] zoneReservoirCounts = systemStorageDefinition.getZoneReservoirCounts();

        //each reservoir has own calc for Elevation because every one is different
        for (int i = 0; i < numRes; i++)
        {
            double [][] resValues = buildResValues(system,runTimeStep,total, zones,
                    elements[i],zoneReservoirCounts,type);
            xStor[i] = resValues[0];
            xBase[i] = resValues[1];
            xPercent[i] = resValues[2];
        }
        // clone() copies only the outer array, and calcTotalArray only reads it.
        double [] stor = calcTotalArray(xStor.clone(),numRes,total);
        xStor[numRes] = stor;
        xBase[numRes] = stor;
        if (type == TABLEAS_ELEV)
        {
            return xBase;
        }
        else if (type == TABLEAS_ZONE)
        {
            double [] posVal = translatePercentageTotals(stor.clone(), zoneReservoirCounts);
            xPercent[numRes] = posVal;
            return xPercent;
        }
        else
        {
            return xStor;
        }
    }

    /**
     * Translate total storages into percentage positions.
     *
     * Each zone after the first spans 100 units, offset by
     * 100*(zone# -1), with the zone's values placed by their percentage
     * of the range between the previous zone top and this zone's top.
     *
     * @param totalZones double array of totals....top is highest storage totals
     * @param storageZones number of values in each storage zone
     * @return translated totals.
     */
    private double[] translatePercentageTotals(double [] totalZones, int[] storageZones)
    {
        double [] returnTotalZones = new double[totalZones.length];
        double stuffBetween = totalZones[0]; //should be zero; works for other cases though.
        returnTotalZones[0] = 0.0;
        // Entry 0 is the first zone's single point, so blocks start at index 1 and storageZones[0]
        // is not read. Example: totals {100, 150, 200, 260, 400} with counts {1, 2, 2}. The second
        // zone spans 100 to 200 and maps to 50 and 100; the third spans 200 to 400 and maps to 130
        // and 200, giving {0, 50, 100, 130, 200}.
        int previousUsed = 1;

        for (int l = 1; l < storageZones.length; l++)
        {
            int thisLength = storageZones[l];
            double top = totalZones[previousUsed+thisLength-1];
            double difference = top - stuffBetween;
            for (int m = 0; m < thisLength; m++)
            {
                double valueTop = totalZones[previousUsed+m];
                double convertedTop = (valueTop-stuffBetween);
                //convert with percent up
                convertedTop = (convertedTop/difference* 100);
                convertedTop+=((l-1)*100);
                returnTotalZones[previousUsed+m] =  convertedTop;
            }
            previousUsed +=thisLength;
            stuffBetween = top;
        }
        return returnTotalZones;
    }

    /**
     * Column sums over the first numRes rows, leaving out any totals row.
     */
    private double[] calcTotalArray(double[][] xStor, int numRes, int total)
    {
        double [] stor = new double[total];
                for (int j = 0;j<total;j++)
                {
                    double ttlStor = 0.0;
                    for (int i = 0; i < numRes; i++)
                    {
                        ttlStor += xStor[i][j];
                    }
                    stor[j] = ttlStor;
                }
                return stor;
    }

    /**
     * Returns three parallel arrays for one reservoir: storages, elevations computed from those
     * storages, and percentage positions. The first zone contributes a single point, its top, at
     * position 0. Each later zone contributes storageZones[i1] points between the previous top and
     * its own. A zone without bounds or an upper zone is skipped with a warning and writes
     * nothing, so later points move up and the trailing entries stay zero.
     */
    private double[][] buildResValues(RssSystem system, RunTimeStep runTimeStep, int length,
            SystemStorageZone[] zones, ReservoirElement reservoir, int[] storageZones,
            int type)
    {
        double [] retStor = new double[length];
        double [] retBase = new double[length];
        double [] retPercent = new double[length];
        double [][] retReturnValues = new double[][]{retStor,retBase,retPercent};
        int index = 0;  //just computes total possible points for zone

        double stuffBetween = 0;
        for (int i1 = 0; i1 < zones.length; i1++)
        {
            if (!((zones[i1]!=null) && (zones[i1].getStorageZoneBounds(reservoir.getIndex()) != null)))
            {
                system.printWarningMessage("Reservior System Operations - Reservior: " +reservoir.getName()+
                            "'s zone improperly configured");
                system.printWarningMessage("System Storage balance computation will be affected");
                continue;
            }
            Storage storageFunction = reservoir.getStorageFunction();
            SystemStorageZone thisZone = zones[i1];
            ZoneBounds zb = thisZone.getStorageZoneBounds(reservoir.getIndex());
            StorageZone zx = zb.getUpperBound();
            if (zx == null)
            {
                system.printWarningMessage("Reservior System Operations - Reservior: " +reservoir.getName()+
                            "'s zone is null");
                system.printWarningMessage("System Storage balance computation will be affected");
                continue;
            }
            double elevation = zx.getElevation(runTimeStep);
            double storage = storageFunction.elevationToStorage(elevation);
            if(i1==0)
            {
                retStor[index] = storage;
                stuffBetween = storage;
                //elev
                elevation = storageFunction.storageToElevation(storage);
                retBase[index] = elevation;
                //percent
                retPercent[index] = 0.0;
                index++;
            }
            else
            {
                int tempInt = index;
                int tableSize = storageZones[i1];
                SystemReservoirStorage srs = thisZone.getSystemStorage(reservoir.getIndex());
                double [] sVals = srs.getStorageValues();
                double top = storage;
                double range = top-stuffBetween;
                for (int m = 0; m < tableSize; m++)
                {
                    // sVals is read from the end. With tableSize 2, previous top 100, this top 300
                    // and sVals {100, 50}, the first point is 50 percent (storage 200, position 50
                    // in zone 1) and the second is 100 percent (storage 300, position 100). sVals
                    // therefore needs at least tableSize entries.
                    double percent = sVals[tableSize-(m+1)];
                    //storage
                    retStor[index] =  stuffBetween + percent * range / 100.0;
                    //elev
                    elevation = storageFunction.storageToElevation(retStor[index++]);
                    retBase[tempInt] = elevation;
                    //percent
                    retPercent[tempInt++] = 100*(i1-1)+percent;
                }
                // The next zone measures from this top; a skipped zone leaves the base where it
                // was.
                stuffBetween = top;
            }
        }
        return retReturnValues;
    }


    /** Builds a table with one column per system storage zone. */
    public double[][] getZoneSystemStorageTableB(RssSystem system, ReservoirElement[] elements,
            RunTimeStep runTimeStep, SystemStorageDefinition systemStorageDefinition, int type)
    {
        int numRes = elements.length;
        int zoneCount = systemStorageDefinition.getZoneCount();
        double[][] x = new double[numRes + 1][zoneCount];

        SystemStorageZone [] zones = systemStorageDefinition.getZones();

        for (int i = 0; i < zoneCount; i++)
        {
            x[numRes][i] = 0.0;
        }
         for (int i = 0; i < numRes; i++)
         {
            if (elements[i]!=null)
            {
                ReservoirElement reservoir = elements[i];
                Storage storageFunction = elements[i].getStorageFunction();
                for (int j = 0; j < zones.length; j++)
                {
                    double elevation;
                    SystemStorageZone thisZone = zones[j];
                    ZoneBounds zb = thisZone.getStorageZoneBounds(reservoir.getIndex());
                    StorageZone zx = zb.getUpperBound();
                    if (zx!=null)
                    {
                        elevation = zx.getElevation(runTimeStep);
                    }
                    else
                    {
                        // Without an upper bound zone the column uses the minimum elevation.
                        elevation = storageFunction.getMinElevation();
                    }
                    double storage = storageFunction.elevationToStorage(elevation);
                    // Zone positions are 0, 100, 200 and so on, in column order.
                    double percentage = j*100;

                    if (type==TABLEAS_STOR)
                    {
                        x[i][j] = storage;
                    }
                    else if (type==TABLEAS_ZONE)
                    {
                        x[i][j] = percentage;
                    }
                    else
                    {
                        x[i][j] = elevation;
                    }
                    // The totals row sums storage for every type.
                    x[numRes][j] += storage;
                }
            }
        }
        return x;
    }
        
}
