/*
 * Supplies a storage balance chart with per-reservoir and system-wide values for one time step of
 * an RssSystem run. The constructor fills in a default storage definition and reservoir list when
 * given none, sets the plot type and builds balanceCurves. It then loads each reservoir's storage
 * time series from the run's regulated output when that is enabled. balanceCurves holds one row
 * per reservoir plus a final system row, and the bounds, curve and zone getters all read from it.
 * setTime moves storage and elevation along the loaded series, while refreshZoneValues rebuilds
 * balanceCurves and the bounds for a new step, so the two keep separate step indexes.
 */
package hec.rss.client.jfx;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.model.Interpolate;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.Element;
import hec.rss.model.ElementGraph;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;
import hec.rss.model.SystemStorageDefinition;
import hec.rss.model.SystemStorageZone;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class RssSystemStoragePlotModel implements SystemStoragePlotModel
{
    /**
     * Plot type codes set by setPlotType; each code equals the storage-table mode that
     * updateBalanceCurves requests and also picks the units in getDisplayUnits.
     */
    public static final int PLOTTYPE_STOR = 0;
    public static final int PLOTTYPE_ZONE = 1;
    public static final int PLOTTYPE_ELEV = 2;

    private List<String> reservoirNames = new ArrayList<String>();    
    private List<Rectangle2D> reservoirBalanceBounds = new ArrayList<Rectangle2D>();
    private RssSystem rssSystem;
    private ElementGraph elementGraph;
    private RunTimeWindow timeWindow;
    private SystemStorageDefinition storageDefinition;
    private ReservoirElement[] reservoirs;
    private SystemStorageZone[] zones;
    private double[] reservoirStorage;
    private double[] reservoirElevations;
    private double[] reservoirValues;
    private boolean[] reservoirEnabled;
    private double[] systemStorageZoneValues;
    private String[] zoneNames;
    /**
     * The constructor and refreshZoneValues read the system row at index reservoirs.length, while
     * updateBalanceCurves and getReservoirBalanceCurveAt read it as the last row, so the table is
     * expected to have exactly one row more than there are reservoirs.
     */
    private double[][] balanceCurves;
    private boolean regOutputEnabled = true;
    /**
     * One series per reservoir position; an entry stays null when no storage record was found or
     * regulated output is off, and setTime then leaves that reservoir's storage unchanged.
     */
    private doubleArrayContainer[] storageContainers;
    /**
     * Step used to build balanceCurves; only refreshZoneValues changes it, and setTime does not.
     */
    private int currentStep = 0;
    private int plotType = PLOTTYPE_STOR;
    /**
     * Total of the reservoir storages as of the last accepted setTime step.
     */
    private int currentSystemStorage;
    
    public RssSystemStoragePlotModel(RssSystem system, ElementGraph graph,
                                     RunTimeWindow window, String plotType, ReservoirElement[] reservoirs)
    {
        this(system, graph, window, plotType, reservoirs, null, true);
    }

    public RssSystemStoragePlotModel(RssSystem system, ElementGraph graph,
                                     RunTimeWindow window, String plotType,
                                     ReservoirElement[] reservoirs, SystemStorageDefinition def, boolean regEnabled)
    {
        this.rssSystem = system;
        this.elementGraph = graph;
        this.timeWindow = window;
        this.regOutputEnabled = regEnabled;
        // A definition passed in is used as is; otherwise one is built from every reservoir
        // element in the system.
        if(def != null)
        {
            this.storageDefinition = def;
        }
        else
        {
            RssSystemStoragePlotTypeDef typeDef = new RssSystemStoragePlotTypeDef();
            storageDefinition = typeDef.createStorageDefinition(rssSystem);
        }

        // With no reservoir list, all ReservoirElement instances of the system are used, in the
        // order the system lists them.
        if (reservoirs == null)
        {
            RssSystemStoragePlotTypeDef typeDef = new RssSystemStoragePlotTypeDef();
            this.reservoirs = typeDef.createReservoirElements(rssSystem);
        }
        else
        {
            this.reservoirs = reservoirs;
        }

        // The plot type must be set before updateBalanceCurves, which picks the storage-table mode
        // from it.
        setPlotType(plotType);
        // Per-reservoir arrays stay null when there are no reservoirs; every enabled flag starts
        // true.
        if (this.reservoirs != null && this.reservoirs.length > 0)
        {
            this.reservoirStorage = new double[this.reservoirs.length];
            this.reservoirElevations = new double[this.reservoirs.length];
            this.reservoirValues = new double[this.reservoirs.length];
            this.reservoirEnabled = new boolean[this.reservoirs.length];
            for (int n = 0; n < this.reservoirs.length; n++)
            {
                reservoirEnabled[n] = true;
            }
        }

        this.updateBalanceCurves();

        // numReal is the length of the system row, and each reservoir row is indexed with that
        // same length below.
        int numRes = this.reservoirs.length;
        int numReal = this.balanceCurves[numRes].length;

        if (this.reservoirs != null && this.reservoirs.length > 0)
        {
            this.storageContainers = new doubleArrayContainer[this.reservoirs.length];
        }
        else
        {
            this.storageContainers = null;
        }

        Vector recordVector = new Vector();
        Vector runs;

        runs = new Vector();
        // Only the system's own run is searched for records.
        runs.add(rssSystem.getRssRun());
        TSRecord record;
        TSDataSet dataSet = null;
        // With regulated output disabled, dataSet stays null, no series is loaded, and setTime
        // later returns without changing anything.
        if(regOutputEnabled)
        {
            dataSet =  rssSystem.getRssRun().getRegOutputTSData();
            dataSet.initialize(this.timeWindow);
        }

        for (int i=0; i<numRes; i++)
        {
            ReservoirElement reservoir = this.reservoirs[i];
            // Null entries are skipped, so names and bounds hold one entry per non-null reservoir.
            if (reservoir != null)
            {
                this.reservoirNames.add(reservoir.getName());

                Rectangle2D bounds = new Rectangle2D.Double();
                // The bounds span the system row's first-to-last range on x and this reservoir's
                // on y; a system row running 0 to 300000 with a reservoir row running 0 to 150000
                // gives the rectangle (0, 0, 300000, 150000).
                bounds.setRect(balanceCurves[numRes][0],
                               balanceCurves[i][0],
                               balanceCurves[numRes][numReal-1]-balanceCurves[numRes][0],
                               balanceCurves[i][numReal-1]-balanceCurves[i][0]);

                this.reservoirBalanceBounds.add(bounds);

                recordVector.clear();
                ((Element)reservoir).getTSRecords(RssModelVariableSet.getModelVariable(11), recordVector, runs);
                if (recordVector.size() > 0)
                {
                    TSRecordProxy recordProxy = (TSRecordProxy) recordVector.get(0);

                    // If a record exists but regulated output is off, storage stays at its 0.0
                    // array default.
                    if(dataSet != null)
                    {
                        // Loads the record over the run's time window; the series' first value
                        // becomes the starting storage and is turned into an elevation through the
                        // reservoir's storage function.
                        record  = dataSet.loadTSRecord(recordProxy.getName(), recordProxy.getVariableId(), rssSystem.getRssRun().getTimeWindowString());
                        this.storageContainers[i] = record.getTSContainer();
                        this.reservoirStorage[i] = this.storageContainers[i].array[0];
                        this.reservoirElevations[i] = reservoir.getStorageFunction().storageToElevation(this.reservoirStorage[i]);
                    }

                }
                else
                {
                    // No storage record: start in the middle of the balance curve
                    this.reservoirStorage[i] = balanceCurves[i][numReal/2];
                    this.reservoirElevations[i] = reservoir.getStorageFunction().storageToElevation(this.reservoirStorage[i]);
                }
            }
        }

        if (this.timeWindow != null)
        {
            if(regOutputEnabled)
            {
                // Moves the values to the step index equal to the number of lookback steps,
                // replacing the first-value storage read above.
                this.setTime(this.timeWindow.getNumLookbackSteps());
            }

        }
        // Zone names come from the definition's zones; without zones only a count of three gets
        // default names, and any other count leaves zoneNames null.
        int zoneCnt = this.storageDefinition.getZoneCount();
        this.zones = this.storageDefinition.getZones();
        if (this.zones != null)
        {
            this.zoneNames = new String[zoneCnt];
            for (int zid = 0; zid < zoneCnt; zid++)
            {
                this.zoneNames[zid] = zones[zid].getName();
            }
        }
        else
        {
            if (zoneCnt == 3)
            {
                this.zoneNames = new String[3];
                this.zoneNames[0] = "Inactive";
                this.zoneNames[1] = "Conservation";
                this.zoneNames[2] = "Flood Control";
            }
        }
    }
    
    /**
     * Rebuilds balanceCurves from the storage table for currentStep, requesting mode 0 for
     * storage, 1 for percent of zone and 2 for any other type.
     */
    private void updateBalanceCurves()
    {
        RunTimeStep step = new RunTimeStep(this.timeWindow);
        step.step = currentStep;
        if (plotType == RssSystemStoragePlotModel.PLOTTYPE_STOR)
        {
            this.balanceCurves = ReservoirSysOp.getSystemStorageTable(rssSystem, this.reservoirs, step, storageDefinition, 0);
        }
        else if (plotType == RssSystemStoragePlotModel.PLOTTYPE_ZONE)
            this.balanceCurves = ReservoirSysOp.getSystemStorageTable(rssSystem, this.reservoirs, step, storageDefinition, 1);
        else
            this.balanceCurves = ReservoirSysOp.getSystemStorageTable(rssSystem, this.reservoirs, step, storageDefinition, 2);

        // The last row holds the system-wide zone values
        systemStorageZoneValues = this.balanceCurves[this.balanceCurves.length-1];
    }
    

    @Override
    public void setTime(int step)
    {
        // Does nothing unless a time window, reservoirs and loaded series all exist and regulated
        // output is enabled.
        if(timeWindow == null || reservoirs == null || storageContainers == null || !regOutputEnabled)
            return;

        // Steps from 0 through getNumSteps inclusive are accepted; any other step is ignored with
        // no change.
        if(step <0 || step > timeWindow.getNumSteps())
            return;

        int systemStorageNew = 0;
        for (int n = 0; n < this.reservoirs.length; n++)
        {
            // A position without a container keeps its starting storage.
            if (this.storageContainers[n] != null)
                this.reservoirStorage[n] = this.storageContainers[n].array[step];

            // Elevation is recomputed for every reservoir, including those with no series.
            this.reservoirElevations[n] = this.reservoirs[n].getStorageFunction().storageToElevation(this.reservoirStorage[n]);
            systemStorageNew += this.reservoirStorage[n];
        }
        // currentStep is not touched, so balanceCurves keeps describing the step last given to
        // refreshZoneValues.
        currentSystemStorage = systemStorageNew;
    }

    /**
     * Maps a display label to a plot type; a null or unmatched label keeps the current type, and
     * balanceCurves is not rebuilt here.
     */
    public void setPlotType(String label)
    {
        if("Storage".equals(label))
            plotType = PLOTTYPE_STOR;
        else if("Percent of Zone".equals(label))
            plotType = PLOTTYPE_ZONE;
        else if("Elevation".equals(label))
            plotType = PLOTTYPE_ELEV;

    }
    /**
     * Get display units used by charts.
     * @return Displayed units of axis.
     */
    @Override
    public String getDisplayUnits()
    {
        String returnString = "???";
        switch(plotType)
        {
            case PLOTTYPE_STOR:
                returnString = "ac-ft";
                break;
            case PLOTTYPE_ZONE:
                returnString = "%";
                break;
            case PLOTTYPE_ELEV:
                returnString = "ft";
                break;
        }

        return returnString;
    }

    @Override
    public int getReservoirCount()
    {
        // Counts names, which hold only non-null reservoirs, so it can be smaller than the
        // reservoir array.
        return reservoirNames.size();
    }

    @Override
    public String getReservoirNameAt(int index)
    {    
        return reservoirNames.get(index);
    }

    @Override
    public Rectangle2D getReservoirBalanceBoundsAt(int index)
    {
        return this.reservoirBalanceBounds.get(index);
    } 

    @Override
    public double[][] getReservoirBalanceCurveAt(int index)
    {
        if(balanceCurves == null)
            return null;

        // Pairs the system row, first, with the requested reservoir's row; both are the live rows
        // of balanceCurves, not copies.
        int arrayTopIndex = balanceCurves.length - 1;
        return new double[][] { balanceCurves[arrayTopIndex], balanceCurves[index] };
    }

    @Override
    public int[] getNumValPerZone()
    {
        // When the definition gives no per-zone reservoir counts, each zone counts as one value.
        int[] numValPerZone = this.storageDefinition.getZoneReservoirCounts();
        if(numValPerZone == null)
        {
            int numZones = this.storageDefinition.getZoneCount();
            numValPerZone = new int[numZones];
            Arrays.fill(numValPerZone, 1);
        }

        return numValPerZone;
    }
    
    @Override
    public double getReservoirValueAt(int index)
    {
        // Elevation and storage come straight from the values kept by setTime, while percent of
        // zone is computed on each call.
        if(this.plotType == this.PLOTTYPE_ELEV)
            return this.reservoirElevations[index];

        if(this.plotType == this.PLOTTYPE_ZONE)
        {
            // The storage's place in the storage table of the same step gives its percent of zone.
            RunTimeStep step = new RunTimeStep(this.timeWindow);
            step.step = currentStep;
            // Takes this reservoir's row from a mode-0 table built afresh for currentStep and
            // interpolates the reservoir's storage between it and the matching row of
            // balanceCurves.
            double[] storages = ReservoirSysOp.getSystemStorageTable(rssSystem, this.reservoirs, step, storageDefinition, 0)[index];
            return Interpolate.linearInterpolate(storages, this.balanceCurves[index], this.reservoirStorage[index], storages.length);
        }

        return this.reservoirStorage[index];
    }
    
    @Override
    public void refreshZoneValues(int timeStep)
    {
        // Rebuilds only when the step changes; a repeated call with the same step keeps the
        // current table and bounds.
        if (this.currentStep != timeStep)
        {
            this.currentStep = timeStep;
            this.updateBalanceCurves();

            int numRes = this.reservoirs.length;
            int numReal = this.balanceCurves[numRes].length;

            // A fresh list replaces the old one, with one rectangle per reservoir position,
            // computed as in the constructor.
            this.reservoirBalanceBounds = new ArrayList<Rectangle2D>();
            for (int i=0; i<numRes; i++)
            {
                Rectangle2D bounds = new Rectangle2D.Double();
                bounds.setRect(this.balanceCurves[numRes][0],
                               this.balanceCurves[i][0],
                               this.balanceCurves[numRes][numReal-1]-balanceCurves[numRes][0],
                               this.balanceCurves[i][numReal-1]-balanceCurves[i][0]);
                this.reservoirBalanceBounds.add(bounds);
            }
        }
    }

    @Override
    public double getReservoirStorageAt(int index)
    {
        return this.reservoirStorage[index];
    }

    @Override
    public double getCurrentSystemStorage()
    {
        // Only percent of zone is converted; the other plot types return the raw storage total.
        if(this.plotType == PLOTTYPE_ZONE)
        {
            // Placed on the system's percent axis through the totals of the same step's storage table.
            RunTimeStep step = new RunTimeStep(this.timeWindow);
            step.step = currentStep;
            double[] storages = ReservoirSysOp.getSystemStorageTable(rssSystem, this.reservoirs, step, storageDefinition, 0)[this.reservoirs.length];
            return Interpolate.linearInterpolate(storages, this.systemStorageZoneValues, currentSystemStorage, storages.length);
        }
        return currentSystemStorage;
    }

    @Override
    public int getSystemStorageZoneCount()
    {
        // The count comes from the definition, not from zoneNames or systemStorageZoneValues.
        return this.storageDefinition.getZoneCount();
    }

    @Override
    public double[] getSystemStorageZoneValueArray()
    {
        // The live array is returned, not a copy.
        return this.systemStorageZoneValues;
    }

    @Override
    public double getSystemStorageZoneValueAt(int index)
    {
        return this.systemStorageZoneValues[index];
    }

    @Override
    public String getSystemStorageZoneNameAt(int index)
    {
        return this.zoneNames[index];
    }

    @Override
    public double getReservoirStorageZoneValueAt(int resIndex, int zoneIndex)
    {
        // Values are in the units of the plot type that built balanceCurves.
        return this.balanceCurves[resIndex][zoneIndex];
    }

    @Override
    public double[] getReservoirStorageZoneValuesAt(int resIndex)
    {
        return this.balanceCurves[resIndex];
    }


}
