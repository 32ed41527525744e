package hec.rss.client.jfx;

import java.awt.geom.Rectangle2D;

/**
 * The data of a system storage plot at one time step: each reservoir's storage and its storage
 * balance curve, and the system's storage zones.
 */
public interface SystemStoragePlotModel
{
    /** Moves the plot to the given time step. */
    void setTime(int step);

    /** "%" when storages are shown as percents of the zones. */
    String getDisplayUnits();

    int getReservoirCount();

    String getReservoirNameAt(int index);

    Rectangle2D getReservoirBalanceBoundsAt(int index);

    double[][] getReservoirBalanceCurveAt(int index);

    int[] getNumValPerZone();

    double getReservoirValueAt(int index);

    /** Recomputes the zone values at the given time step. */
    void refreshZoneValues(int timeStep);

    double getReservoirStorageAt(int index);

    double getCurrentSystemStorage();

    int getSystemStorageZoneCount();

    double[] getSystemStorageZoneValueArray();

    double getSystemStorageZoneValueAt(int index);

    String getSystemStorageZoneNameAt(int index);

    double getReservoirStorageZoneValueAt(int resIndex, int zoneIndex);

    double[] getReservoirStorageZoneValuesAt(int resIndex);
}
