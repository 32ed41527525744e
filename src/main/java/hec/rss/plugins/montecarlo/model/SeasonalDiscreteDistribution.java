package hec.rss.plugins.montecarlo.model;

import hec.heclib.util.HecTime;
import hec.model.SeasonalRecord;
import hec.statistics.DiscreteDist;
import hec.statistics.Parseable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAIO;

/**
* A SeasonalDiscreteDistribution object holds a collection of values that may appear in a distribution. Each value has a weight associated with 
* it that determines how likely it is to appear. The weight value may change depending on the time of year.
* 
*/
public class SeasonalDiscreteDistribution<E extends Parseable> extends DiscreteDist<E> {

    /**
     * The list of singletons {value, weight pairs} included in the discrete distribution.
     */
    private List<SeasonalSingleton> singletons = new ArrayList<SeasonalSingleton>();
    /**
     * The sum of all the weights for all the values in the distribution as a function of time.
     */
    private SeasonalRecord totalWeightRecord = new SeasonalRecord();

    /**
     * Calculates the total weight. This recalculates and updates the total weight by summing the current weights for each element.
     */
    private void updateTotalWeight() {
        // Needs at least one element: the time points come from element 0, and the totals start
        // from a fresh zeroed array, so repeated calls never add onto earlier totals.
        totalWeightRecord.setArrays(getWeightRecord(0).getTimeArray(), new double[getWeightRecord(0).size()]);

        // Every element's weight record should have the same time points as element 0. Weights are
        // read by position, so element t of one record is added to element t of another.
        for (int t = 0; t < singletons.get(0).getWeightRecord().getTimeArray().length; t++) {
            // Example: weights {1, 3} and {3, 1} at two time points give totals {4, 4}.
            for (int i = 0; i < size(); i++) {
                totalWeightRecord.getDataArray()[t] += getWeight(i, t);
            }
        }
    }

    /**
     * Gets the number of values in the distribution.
     * 
     * @return number of distribution values.
     */
    @Override
    public int size() {
        return singletons.size();
    }

    /**
     * Clears all values from the distribution.
     */
    public void clear() {
        singletons.clear();
    }

    /**
     * Reports whether or not there are any values in the distribution.
     * 
     * @return true if there are no distribution values, false otherwise.
     */
    @Override
    public boolean isEmpty() {
        return singletons.isEmpty();
    }

    /**
     * Adds an element to the distribution.
     * 
     * @param index
     *            - the position in which to add the element. A lower index is added first in a cumulative computation.
     * @param weight
     *            - the weight of the element.
     * @param b
     *            - the element to be added.
     */
    public void add(int index, SeasonalRecord weight, E b) {
        SeasonalSingleton sb = new SeasonalSingleton(weight, b);
        singletons.add(index, sb);
        // The total is rebuilt after every change to the list or to a weight, so getProbRecord
        // sees current totals.
        updateTotalWeight();
    }

    /**
     * Adds an element to the distribution in last position in which to be added in a cumulative computation.
     * 
     * @param weight
     *            - the weight of the element.
     * @param b
     *            - the element to add.
     */
    public void add(SeasonalRecord weight, E b) {
        SeasonalSingleton sb = new SeasonalSingleton(weight, b);
        singletons.add(sb);
        updateTotalWeight();
    }

    /**
     * Replaces the element at the requested position.
     * 
     * @param index
     *            - the position of the element to replace.
     * @param weight
     *            - the weight of the element.
     * @param b
     *            - the element to set.
     */
    public void set(int index, SeasonalRecord weight, E b) {
        SeasonalSingleton sb = new SeasonalSingleton(weight, b);
        singletons.set(index, sb);
        updateTotalWeight();
    }

    /**
     * Sets the weight of the element at the requested position.
     * 
     * @param index
     *            - the position in which to modify the weight.
     * @param weight
     *            - the new weight.
     */
    public void setWeight(int index, SeasonalRecord weight) {
        SeasonalSingleton p = singletons.get(index);
        p.setWeight(weight);
        updateTotalWeight();
    }

    /**
     * Sets the value of the element at the requested position.
     * 
     * @param index
     *            - the position of the distribution element to modify.
     * @param b
     *            - the new value.
     */
    public void setValue(int index, E b) {
        SeasonalSingleton p = singletons.get(index);
        // Only the value changes, so the totals stay valid and are not rebuilt.
        p.setValue(b);
    }

    /**
     * Removes the element at the specified index from the distribution.
     * 
     * @param index
     *            - the index of the element to be removed
     */
    public void remove(int index) {
        singletons.remove(index);
        if (!singletons.isEmpty()) {
            updateTotalWeight();
        }
    }

    /**
     * Gets the element at given position in the distribution.
     * 
     * @param index
     *            - the position of the value to get.
     * @return the value at the specified position.
     */
    @Override
    public E getValue(int index) {
        SeasonalSingleton p = singletons.get(index);
        return (E) p.getValue();
    }

    /**
     * Gets the weight value at the given position in the distribution.
     * 
     * @param index
     *            - the position of the value of interest.
     * @param time
     *            - the time at which the weight is desired.
     * @return the weight at the specified position.
     */
    public double getWeight(int index, HecTime time) {
        SeasonalSingleton p = singletons.get(index);
        return p.getWeight(time);
    }

    /**
     * Gets the weight value at the given position in the distribution.
     * 
     * @param index
     *            - the position of the value of interest.
     * @param timeIndex
     *            - the time index at which the weight is desired.
     * @return the weight at the specified position.
     */
    public double getWeight(int index, int timeIndex) {
        SeasonalSingleton p = singletons.get(index);
        return p.getWeight(timeIndex);
    }

    /**
     * Gets the weight record at the given position in the distribution.
     * 
     * @param index
     *            - the position of the value of interest.
     * @return the weight record at the specified position.
     */
    public SeasonalRecord getWeightRecord(int index) {
        SeasonalSingleton p = singletons.get(index);
        return p.getWeightRecord();
    }

    /**
     * Gets the total weight record.
     * 
     * @return weight record.
     */
    public SeasonalRecord getTotalWeightRecord() {
        // Rebuilt on each call so the result reflects entries added by read and weight records
        // changed in place through getWeightRecord.
        updateTotalWeight();
        return totalWeightRecord;
    }

    /**
     * Gets the total of all weight values in the distribution.
     * 
     * @param time
     *            - the time at which the total weight is desired.
     * @return the total weight at the given time.
     */
    public double getTotalWeight(HecTime time) {
        updateTotalWeight();
        // Between stored time points the total is interpolated, the same as each element's weight.
        return totalWeightRecord.interpolate(time);
    }

    /**
     * Gets the discrete probability for a given element in the distribution.
     * 
     * @param index
     *            - the index of the selected element.
     * @param time
     *            - the time at which prob is desired.
     * @return the discrete probability for the given element.
     */
    public double getProb(int index, HecTime time) {
        // Example: weights 1 and 3 at this time give probabilities 0.25 and 0.75. If the total
        // weight is zero, the result follows double division and is NaN or infinite.
        return getWeight(index, time) / getTotalWeight(time);
    }

    /**
     * Gets the discrete probability of the given element at each time of the year, based on the current total weights.
     * 
     * @param index
     *            - the index of the selected element.
     * @return record of the element's probabilities.
     */
    public SeasonalRecord getProbRecord(int index) {
        SeasonalRecord probRecord = new SeasonalRecord();
        updateTotalWeight();
        double[] prob = new double[this.getWeightRecord(index).size()];
        for (int t = 0; t < this.getWeightRecord(index).size(); t++) {
            // Uses the totals rebuilt above, and matches time
            // points by position.
            prob[t] = getWeight(index, t) / totalWeightRecord.getDataArray()[t];
        }
        probRecord.setArrays(this.getWeightRecord(index).getTimeArray(), prob);
        return probRecord;
    }

    /**
     * Gets a clone of this object.
     * 
     * @return a clone of this object.
     */
    @Override
    public Object clone() {
        SeasonalDiscreteDistribution<E> newDist = new SeasonalDiscreteDistribution<E>();
        for (int i = 0; i < size(); i++) {
            SeasonalSingleton p = singletons.get(i);
            try {
                // The copy gets its own clone of each weight record, but shares the value objects
                // with this distribution. If a clone fails, that element is skipped, so the copy
                // can hold fewer entries.
                newDist.add((SeasonalRecord) p.getWeightRecord().clone(), (E) p.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return newDist;
    }

    /**
     * Reads distribution information from a file.
     * 
     * @param br
     *            - a BufferedReader to read from.
     */
    public void read(BufferedReader br) {
        try {
            // Reading replaces the current contents. It stops at SeasonalDiscreteDistEnd or at the
            // end of the stream, and ignores any line other than EntryBegin.
            clear();
            String line = br.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = br.readLine();
                    continue;
                }
                String keyWord = RMAIO.getType(line, ":");
                RMAIO.getParam(line, ":");
                if (keyWord.equals("SeasonalDiscreteDistEnd")) {
                    return;
                }
                if (keyWord.equals("EntryBegin")) {
                    SeasonalSingleton singleton = new SeasonalSingleton();
                    // The singleton reads lines up to and including its own EntryEnd, so this loop
                    // carries on after that entry.
                    singleton.read(br);
                    singletons.add(singleton);
                }
                line = br.readLine();
            }
        } catch (IOException e) {
            // Entries read before the failure stay in the distribution.
            System.out.println("Failed to read UnifDist Data.   " + e);
            e.printStackTrace();
        }
    }

    /**
     * Writes the distribution values to a file.
     * 
     * @param bw
     *            - the BufferedWriter.
     */
    public void write(BufferedWriter bw) {
        // The begin and end markers and each entry block match what read and
        // SeasonalSingleton.read expect.
        RMAIO.fout(bw, "SeasonalDiscreteDistBegin");
        for (int i = 0; i < size(); i++) {
            SeasonalSingleton s = singletons.get(i);
            s.write(bw);
        }
        RMAIO.fout(bw, "SeasonalDiscreteDistEnd");
    }

    /**
     * Gets the discrete probability density function value of a given value. This will return 0 if the value is not in the distribution.
     * 
     * @param b
     *            - the required value.
     * @return the discrete probability density function value of the required value.
     */
    public double getPDF(E b, HecTime time) {
        for (int i = 0; i < size(); i++) {
            // Values are compared with ==, so only the same instance matches, not an equal one.
            if (b == getValue(i)) {
                return getProb(i, time);
            }
        }
        return 0;
    }

    /**
     * Gets the discrete cumulative distribution function value of a given value. This will report NaN if the value is not in the distribution.
     * 
     * @param b
     *            - the reference value.
     * @return the discrete cumulative distribution function value of the given value.
     */
    public double getCDF(E b, HecTime time) {
        // Probabilities add up in list order. An element's CDF includes its own probability and
        // all elements before it.
        double sum = 0.0;
        for (int i = 0; i < size(); i++) {
            sum += getProb(i, time);
            if (b == getValue(i)) {
                return sum;
            }
        }
        return Double.NaN;
    }

    /**
     * Gets the index of the requested percentile value in the distribution.
     * 
     * @param percentile
     *            the percentile of the value desired (0.00-1.00).
     * @param time
     *            - the time at which the invCDF is desired.
     * @return the index of the requested percentile value in the distribution.
     */
    public int invCDFidx(double percentile, HecTime time) {
        // A percentile below 0 maps to the first index and one above 1 maps to the last.
        if (percentile < 0) {
            return 0;
        }
        if (percentile > 1) {
            return size() - 1;
        }

        // Scales the percentile to weight units, then walks the list until the remaining amount
        // fits inside an element's weight. Example: weights 1 and 3 at percentile 0.5 give 2. That
        // exceeds 1, leaving 1, which is within 3, so the result is index 1. At percentile 0.25
        // the amount equals 1, and the tie goes to index 0.
        double sum = percentile * getTotalWeight(time);

        for (int i = 0; i < size(); i++) {
            double weight = getWeight(i, time);
            if (sum <= weight) {
                return i;
            }
            sum -= weight;
        }
        // Reached only when the remaining amount is larger than every weight.
        return 0;
    }

    /**
     * Gets the requested percentile value in the distribution.
     * 
     * @param percentile
     *            the percentile of the value desired (0.00-1.00).
     * @param time
     *            - the time at which the invCDF is desired.
     * @return the requested percentile value in the distribution.
     */
    public E invCDF(double percentile, HecTime time) {
        // Unlike invCDFidx, a percentile out of range gives null instead of a clamped index.
        if (percentile < 0) {
            return null;
        }
        if (percentile > 1) {
            return null;
        }

        return getValue(invCDFidx(percentile, time));
    }

    /**
     * Gets the complete list of distribution values.
     * 
     * @return the list of distribution values.
     */
    public List<E> getValueList() {
        List<E> list = new ArrayList<E>();

        for (int i = 0; i < size(); i++) {
            E b = getValue(i);
            // Null values are left out, so positions in the list may differ from distribution
            // indices.
            if (b != null) {
                list.add(b);
            }
        }
        return list;
    }

    /**
     * Gets the complete list of distribution values as a string.
     * 
     * @return the list of distribution string values.
     */
    public List<String> getParsedValueList() {
        // Null values are left out here as well. Each value is turned into text with toString.
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < size(); i++) {
            E b = getValue(i);
            if (b != null) {
                list.add(b.toString());
            }
        }
        return list;
    }

}
