/*
 * Serves fixed sample data for six reservoirs and four system zones through the same plot-model
 * interface, with no system, run or time series behind it. All values are set in the constructor,
 * and the time and refresh calls change nothing, so every call sees the same state.
 */
package hec.rss.client.jfx;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class SimpleStorageStoragePlotModel implements SystemStoragePlotModel
{
    private List<String> reservoirNames = new ArrayList<String>();
    private List<Rectangle2D> reservoirBalanceBounds = new ArrayList<Rectangle2D>();
    private double[] reservoirStorage;
    private double[] zoneValues;
    /**
     * Four names, one for each entry of zoneValues.
     */
    private String[] zoneNames = {"Inactive", "Conservation", "Flood Control", "Other"};
    /**
     * Rows differ in length: the rows at index 1, 2 and 4 have three values, the other three rows
     * have four.
     */
    private double[][] reservoirZoneValues;

    public SimpleStorageStoragePlotModel()
    {
        this.reservoirNames.add("Res1");
        this.reservoirNames.add("Res2");
        this.reservoirNames.add("Res3");
        this.reservoirNames.add("Res4");
        this.reservoirNames.add("Res5");
        this.reservoirNames.add("Res6");
        // Every bound starts at the origin and spans 300000 on x, with a height set per reservoir.
        this.reservoirBalanceBounds.add(new Rectangle2D.Double(0, 0, 300000, 150000));
        this.reservoirBalanceBounds.add(new Rectangle2D.Double(0, 0, 300000, 120000));
        this.reservoirBalanceBounds.add(new Rectangle2D.Double(0, 0, 300000, 110000));
        this.reservoirBalanceBounds.add(new Rectangle2D.Double(0, 0, 300000, 175000));
        this.reservoirBalanceBounds.add(new Rectangle2D.Double(0, 0, 300000, 150000));
        this.reservoirBalanceBounds.add(new Rectangle2D.Double(0, 0, 300000, 200000));
        // Storages line up with the names by index.
        this.reservoirStorage = new double[]{150000, 90420, 210050, 100000, 9500, 62634};
        this.zoneValues = new double[]{30000, 150000, 250000, 75000};
        this.reservoirZoneValues = new double[this.reservoirNames.size()][];
        this.reservoirZoneValues[0] = new double[] {20000, 55000, 120000, 34000};
        this.reservoirZoneValues[1] = new double[] {25000, 60000, 110000};
        this.reservoirZoneValues[2] = new double[] {15000, 39000, 105000};
        this.reservoirZoneValues[3] = new double[] {33000, 60000, 155000, 50000};
        this.reservoirZoneValues[4] = new double[] {30000, 65000, 120000};
        this.reservoirZoneValues[5] = new double[] {9000, 55500, 130000, 21000};
    }

    @Override
    public void setTime(int step)
    {
    }

    @Override
    public double getCurrentSystemStorage()
    {
        // Always 0.0, whatever the reservoir storages add up to.
        return 0.0;
    }

    @Override
    public int getReservoirCount()
    {
        return this.reservoirNames.size();
    }

    @Override
    public String getReservoirNameAt(int index)
    {
        return this.reservoirNames.get(index);
    }
    
    @Override
    public Rectangle2D getReservoirBalanceBoundsAt(int index)
    {
        return this.reservoirBalanceBounds.get(index);
    } 

    @Override
    public double[][] getReservoirBalanceCurveAt(int index)
    {
        // Builds a new six-row table on each call and ignores index; each row ends at the height
        // of the matching bound, so row 0 ends at 150000 and bound 0 is 150000 high.
        double[][] curves = new double[this.reservoirNames.size()][];
        curves[0] = new double[] {0, 10000, 20000, 30000, 40000, 150000};
        curves[1] = new double[] {0, 20000, 40000, 60000, 80000, 120000};
        curves[2] = new double[] {0, 10000, 20000, 30000, 40000, 110000};
        curves[3] = new double[] {0, 15000, 30000, 40000, 75000, 175000};
        curves[4] = new double[] {0, 76000, 123000, 135000, 140000, 150000};
        curves[5] = new double[] {0, 31000, 45000, 86000, 102000, 200000};
        return curves;
    }

    @Override
    public String getDisplayUnits()
    {
        return "ac-ft";
    }
    
    @Override
    public double getReservoirValueAt(int index)
    {
        // Storage is the only value type here, so this always equals getReservoirStorageAt.
        return this.reservoirStorage[index];
    }

    @Override
    public double getReservoirStorageAt(int index)
    {
        return this.reservoirStorage[index];
    }


    @Override
    public int getSystemStorageZoneCount()
    {
        // Four, the length of zoneValues.
        return this.zoneValues.length;
    }

    @Override
    public double[] getSystemStorageZoneValueArray()
    {
        return this.zoneValues;
    }
    
    @Override
    public double getSystemStorageZoneValueAt(int index)
    {
        return this.zoneValues[index];
    }

    @Override
    public String getSystemStorageZoneNameAt(int index)
    {
        return this.zoneNames[index];
    }

    @Override
    public double getReservoirStorageZoneValueAt(int resIndex, int zoneIndex)
    {
        return this.reservoirZoneValues[resIndex][zoneIndex];
    }

    @Override
    public double[] getReservoirStorageZoneValuesAt(int resIndex)
    {
        return this.reservoirZoneValues[resIndex];
    }

    @Override
    public int[] getNumValPerZone()
    {
        // A new array of five ones on each call.
        return new int[] {1, 1, 1, 1, 1};
    }

    /**
     * Zone values do not vary by step here, so nothing is rebuilt.
     */
    @Override
    public void refreshZoneValues(int timeStep)
    {

    }
}
