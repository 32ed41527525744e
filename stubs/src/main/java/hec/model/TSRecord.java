// Stand-in for the maker's hec.model.TSRecord: a time series of a data set, kept in a DSS record.
package hec.model;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/** A named time series of a data set: where it is stored, its values over the run, and how it is read. */
public interface TSRecord {
    String getName();

    void setIndex(int index);

    int getVariableId();

    String getParamName();

    void setParamName(String paramName);

    String getDSSFilename();

    void setDSSFilename(String fileName);

    String getDSSPathname();

    void setDSSPathname(String pathname);

    /** Sets the pathname from its six parts. */
    void setDSSPathname(String[] parts);

    String getUnits();

    void setUnits(String units);

    String getUnitsType();

    void setUnitsType(String unitsType);

    int getInputDataPos();

    void setInputDataPos(int pos);

    boolean isDefaultData();

    boolean isObservedData();

    /** Sets the time window and steps of the values to a run's. */
    void initialize(RunTimeWindow window);

    String getTimeWindowString();

    double[] getTSArray();

    int[] getTimeArray();

    doubleArrayContainer getTSContainer();

    double getValue(int step);

    void setCurrentValue(int step, double value);

    hec.io.TimeSeriesContainer getTimeSeriesContainer();

    /** The values from start to end at an interval in minutes, linearly interpolated. */
    double[] getInterpolatedTSArray(HecTime start, HecTime end, int intervalMinutes);

    boolean loadTSData();

    boolean loadTSData(HecTime start, HecTime end);

    boolean loadRawTSData();

    boolean writeTSData();

    boolean readData(BufferedReader reader);

    boolean writeData(BufferedWriter writer);
}
