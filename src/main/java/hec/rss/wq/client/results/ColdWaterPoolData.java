package hec.rss.wq.client.results;

import hec.heclib.util.HecTime;

import java.io.IOException;
import java.util.List;

/**
 * The reservoir results a cold water pool volume is computed from: for each reservoir, the
 * temperature of each layer and the water surface elevation at each output time.
 */
public interface ColdWaterPoolData {

    HecTime[] getElevationTemperatureDates();

    /**
     * The elevations of the reservoir's layers.
     */
    double[] getElevations(String reservoirName);

    List<String> getReservoirNames();

    String getTemperatureUnits(String reservoirName) throws IOException;

    double[] getWaterSurfaceElevations(String reservoirName) throws IOException;

    /**
     * Temperatures by time (first index) and layer.
     */
    double[][] getElevationTemperatures(String reservoirName) throws IOException;
}
