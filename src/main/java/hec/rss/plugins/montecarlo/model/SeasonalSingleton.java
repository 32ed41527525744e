package hec.rss.plugins.montecarlo.model;

import hec.heclib.util.HecTime;
import hec.model.SeasonalRecord;
import hec.statistics.Parseable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAIO;

/**
 * A SeasonalSingleton object holds a value used in a distribution. Each value has a weight associated with it that determines how likely it is to
 * appear. The weight value may vary with time.
 * 
 * 
 */
class SeasonalSingleton {

    /**
     * The weights for an element. This can vary with time of the year.
     */
    private SeasonalRecord weightRecord;

    /**
     * The element's value.
     */
    private Parseable value;

    /**
     * Creates an instance of a SeasonalSingleton.
     */
    SeasonalSingleton() {
        weightRecord = new SeasonalRecord();
        // Every weight record this class holds gets interpolation type 2: here, in the other
        // constructor, and in setWeight.
        weightRecord.setInterpolationType(2);
        value = null;
    }

    /**
     * Creates an instance of a SeasonalSingleton with the given weight and value.
     * 
     * @param weightRecord
     *            - the element's weight at each time in the year.
     * @param value
     *            - the element's value.
     */
    SeasonalSingleton(SeasonalRecord weightRecord, Parseable value) {
        this.weightRecord = weightRecord;
        // The record passed in is kept, not copied, and its interpolation type is changed on that
        // same object.
        this.weightRecord.setInterpolationType(2);
        this.value = value;
    }

    /**
     * Sets the the element's weight at each time during the year.
     * 
     * @param weightRecord
     *            - the element's weight.
     */
    public void setWeight(SeasonalRecord weightRecord) {
        this.weightRecord = weightRecord;
        this.weightRecord.setInterpolationType(2);
    }

    /**
     * Gets the record of weight values for an element.
     * 
     * @return the record of weight values.
     */
    public SeasonalRecord getWeightRecord() {
        return weightRecord;
    }

    /**
     * Gets the weight value for the element at the given time.
     * 
     * @param time
     *            - the time of interest.
     * @return the weight of the element at the time.
     */
    public double getWeight(HecTime time) {
        // Interpolates between stored time points.
        return weightRecord.interpolate(time);
    }

    /**
     * Gets the weight value for the element at the given time index.
     * 
     * @param timeIndex
     *            - the index into the weight record.
     * @return the weight of the element at the time.
     */
    public double getWeight(int timeIndex) {
        // Returns the stored point directly with no interpolation, and needs a valid index into
        // the data array.
        return weightRecord.getDataArray()[timeIndex];
    }

    /**
     * Sets the element's value.
     * 
     * @param value
     *            - object's value.
     */
    public void setValue(Parseable value) {
        this.value = value;
    }

    /**
     * Gets the actual element's value.
     * 
     * @return the elements value.
     */
    public Parseable getValue() {
        return value;
    }

    /**
     * Writes the element value and weight to a buffered writer.
     * 
     * @param output
     *            - the BufferedWriter to write to.
     */
    public void write(BufferedWriter output) {
        RMAIO.fout(output, "EntryBegin");
        RMAIO.fout(output, "SeasonalDistBegin");
        // Writes one Time line and one Data line per point, in order. read pairs them by position.
        for (int i = 0; i < getWeightRecord().size(); i++) {
            RMAIO.fout(output, "Time:" + getWeightRecord().getTime(i));
            RMAIO.fout(output, "Data:" + getWeightRecord().getValue(i));
        }
        // The Class line comes before the value's own lines so read can build the value by
        // reflection before handing it the reader.
        RMAIO.fout(output, "Class:" + getValue().getClass().getName());
        getValue().write(output);
        RMAIO.fout(output, "EntryEnd");
    }

    /**
     * Reads the element value and weight from a buffered reader.
     * 
     * @param input
     *            - the BufferedReader to read from.
     */
    public void read(BufferedReader input) {
        try {
            String inputLine;
            inputLine = input.readLine();
            List<Integer> timeArray = new ArrayList<Integer>();
            List<Double> dataArray = new ArrayList<Double>();
            // If the stream ends before EntryEnd, the weight record stays as the constructor left
            // it.
            while (inputLine != null) {
                if (inputLine.length() == 0) {
                    inputLine = input.readLine(); // skip blank
                    continue;
                }
                String keyWord = RMAIO.getType(inputLine, ":");
                String param = RMAIO.getParam(inputLine, ":");
                if (keyWord.equals("EntryEnd")) {
                    // The weight record is built only at EntryEnd. Using setWeight on a new record
                    // gives it the usual interpolation type. Time and Data lines are matched by
                    // position, and only as many as there are Data lines are used.
                    setWeight(new SeasonalRecord());
                    final int[] timeA = new int[timeArray.size()];
                    final double[] dataA = new double[dataArray.size()];
                    for (int i = 0; i < dataA.length; i++) {
                        timeA[i] = timeArray.get(i).intValue();
                        dataA[i] = dataArray.get(i).doubleValue();
                    }
                    getWeightRecord().setArrays(timeA, dataA);
                    return;
                }

                if (keyWord.equals("Time")) {
                    int time = Integer.valueOf(param).intValue();
                    timeArray.add(time);
                }
                else if (keyWord.equals("Data")) {
                    double data = Double.valueOf(param).doubleValue();
                    dataArray.add(data);
                }
                else if (keyWord.equals("Class")) {
                    String className = param;
                    // The named class must be loadable and have a no-argument constructor that
                    // newInstance can call.
                    Class c = Class.forName(className);
                    Parseable b = (Parseable)c.newInstance();
                    // The value reads its own lines from the same reader and must stop before this
                    // entry's EntryEnd.
                    b.read(input);
                    setValue(b);
                }

                inputLine = input.readLine();
            }
        }
        catch (Exception e) {
            // Any parse, reflection or read failure ends the entry here, and the weight record is
            // not rebuilt.
            System.out.println("Failed to read SeasonalSingleton Data. " + e);
            e.printStackTrace();
        }
    }
}
