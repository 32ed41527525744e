package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.io.Serializable;
import java.lang.reflect.Field;

import rma.util.RMAConst;

/**
 * Defines the time of day multiplier for demand at particular times
 * of the day.  Assumes a single multiplier value is to be
 * applied to multiple contiguous times.  Typically
 * the interval is defined to be one of the allowed divisions of 24:
 * 1, 2, 3, 4, 6, or 12 hours.
 */
public class TimeOfDayMultiplier implements AsciiSerializable, AltInputReportInfc, Serializable, Cloneable
{
    /**
     * Weighting factors are to default to unity.
     */
    private double[] _multiplier;
    /**
     * Cache for isDefaults; setMultipliers and setMultiplier mark it stale.
     */
    private transient boolean defaultsCached = false;
    private transient boolean defaultsStale = true;
    /**
     * Hours covered by each multiplier; the array holds 24 / _interval entries.
     */
    private int _interval = 1;

    /**
     * Sets interval to 1 hour and associates default multiplier array.
     */
    public TimeOfDayMultiplier()
    {
        int multLen = 24 / _interval;
        this._multiplier = new double[multLen];
        for (int i = 0; i < multLen; ++i)
        {
            this._multiplier[i] = 1.0;
        }
    }

    /**
     * Indicates if multiplier values are defaults (i.e. all 1.0's).
     * @return boolean indicating if all the multipliers are at their default values (all 1.0).
     */
    public boolean isDefaults()
    {
        // A zero interval would divide by zero below.
        if ((_multiplier == null) || (_interval == 0))
        {
            // Should never be the case.
            return true;
        }

        if (!this.defaultsStale)
        {
            return this.defaultsCached;
        }

        defaultsCached = true;
        int multLen = 24 / _interval;
        for (int i = 0; i < multLen; ++i)
        {
            // Values failing RMAConst.isValidValue count as defaults, so 1.0s mixed with missing
            // values still read as defaults.
            if ((_multiplier[i] != 1.0) && RMAConst.isValidValue(_multiplier[i]))
            {
                defaultsCached = false;
                break;
            }
        }
        defaultsStale = false;
        return this.defaultsCached;
    }

    /**
     * Indicates if multiplier values are all zero.
     * @return boolean
     */
    public boolean isAllZeroes()
    {
        if ((_multiplier == null) || (_interval == 0))
        {
            // Should never be the case.
            return true;
        }

        boolean isAllZero = true;
        int multLen = 24 / _interval;
        for (int i = 0; i < multLen; ++i)
        {
            // Invalid values count as zero here.
            if ((_multiplier[i] != 0.0) && RMAConst.isValidValue(_multiplier[i]))
            {
                isAllZero = false;
                break;
            }
        }
        return isAllZero;
    }

    /**
     * @return double largest hourly multiplier
     */
    public double getLargestHourlyMultiplier()
    {
        if (this.isDefaults())
        {
            return 1.;
        }

        if (this._multiplier == null)
        {
            return 1.;
        }
        int len = this._multiplier.length;

        // Starting at 0 means all-negative multipliers give 0. Negative-infinity entries are
        // skipped.
        double largest = 0.;
        for (int z = 0; z < len; ++z)
        {
            if (this._multiplier[z] != Double.NEGATIVE_INFINITY)
            {
                largest = Math.max(largest, this._multiplier[z]);
            }
        }

        return largest;
    }

    /**
     * @param index Time step index or hour as appropriate.
     * @return double Hourly multiplier.
     */
    public double getHourlyMultiplier(int index)
    {
        if (this.isDefaults())
        {
            return 1.;
        }

        // Hour 0 maps to 24 and so falls in the last slot. Slot k covers hours k × interval + 1
        // through (k + 1) × interval. Example with interval 3: index 3 → slot 0, index 4 → slot 1,
        // index 0 or −1 → slot 7.
        int i = index % 24;
        if (i < 0)
        {
            i += 24;
        }
        if (i == 0)
        {
            i = 24;
        }
        int j = i / _interval;
        if (i % _interval == 0)
        {
            --j;
        }

        double mult = _multiplier[j];
        return mult;
    }

    /**
     * @param index Time step index or hour as appropriate.
     * @return double Hour weighted multiplier.
     */
    public double getHourlyWeightedMultiplier(int index)
    {
        if (this.isDefaults())
        {
            return 1. / 24.;
        }

        double sum = this.sumHourly();
        // A zero sum would divide by zero, so an even 1/24 weight is used instead.
        if (sum == 0.)
        {
            return 1. / 24.;
        }

        int i = index % 24;
        if (i < 0)
        {
            i += 24;
        }
        if (i == 0)
        {
            i = 24;
        }
        int j = i / _interval;
        if (i % _interval == 0)
        {
            --j;
        }

        // Each multiplier is counted interval times in the sum, so the 24 hourly weights total 1.
        // Example: interval 12 with [2, 1] gives a sum of 36, so hours 1–12 weigh 2/36 and hours
        // 13–24 weigh 1/36.
        double weight = _multiplier[j] / sum;
        return weight;
    }

    /**
     * @return double
     */
    public double sumHourly()
    {
        if (this.isDefaults())
        {
            // 24 hours at 1.0.
            return 24.;
        }

        double sum = 0.;
        double interval = _interval;
        for (int j = 0; j < this._multiplier.length; ++j)
        {
            double mult = _multiplier[j];
            sum += mult * interval;
        }

        return sum;
    }

    /**
     * @return multipliers
     */
    public double[] getMultipliers()
    {
        if (_multiplier == null)
        {
            return null;
        }
        // Returns a copy, so edits by the caller cannot bypass the stale flag.
        double[] mult = _multiplier.clone();
        return mult;
    }

    /**
     * @param mult
     */
    public void setMultipliers(double[] mult)
    {
        if ((mult == null) || (mult.length <= 0))
        {
            return;
        }
        // The interval follows from the length: 24 entries give 1 hour and 8 give 3. More than 24
        // entries give 0 and are rejected.
        int hours = 24 / mult.length;
        if (!isValidInterval(hours) || (hours * mult.length != 24))
        {
            return;
        }
        _interval = hours;
        // The caller's array is kept, not copied, so later edits to it change this object.
        _multiplier = mult;

        this.defaultsStale = true;
    }

    /**
     * @param index int 
     * @param mult double
     * @return boolean
     */
    public boolean setMultiplier(int index, double mult)
    {
        // An out-of-range index changes nothing and returns false.
        if ((_multiplier == null) || (index < 0) || (index >= _multiplier.length))
        {
            return false;
        }
        _multiplier[index] = mult;
        this.defaultsStale = true;
        return true;
    }

    /**
     * @param hours [1, 2, 3, 4, 6, or 12]
     * @return boolean True if a valid interval.
     */
    public static boolean isValidInterval(int hours)
    {
        if ((hours != 1) && (hours != 2) && (hours != 3) && (hours != 4) && (hours != 6) && (hours != 12))
        {
            return false;
        }
        return true;
    }

    /**
     * @param hours int [1, 2, 3, 4, 6, or 12]
     */
    public void setInterval(int hours)
    {
        if (!isValidInterval(hours))
        {
            return;
        }

        int multLen = 24 / hours;
        double[] mults = new double[multLen];
        for (int i = 0; i < multLen; ++i)
        {
            mults[i] = 1.0;
        }

        // Initialize the array with any matching timesteps
        if ((_multiplier != null) && (_multiplier.length > 1))
        {
            double value;
            int index;

            int originalInterval = _interval;
            // Each new slot takes the old slot that holds its first hour. Example: going from 3 to
            // 1 hour, new slot 5 reads old slot 1; going from 1 to 3, new slot 2 reads old slot 6.
            // With no array or a single entry, all slots stay 1.0.
            for (int i = 0; i < multLen; ++i)
            {
                index = (i * hours) / originalInterval;
                value = _multiplier[index];
                mults[i] = value;
            }
        }
        _interval = hours;
        _multiplier = mults;
    }

    /**
     * @return int [1, 2, 3, 4, 6, or 12] hours.
     */
    public int getInterval()
    {
        return this._interval;
    }

    /**
     * Duplicates object.
     * @return Object duplicate
     * @exception CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        try
        {
            // Shallow copy, except that the multiplier array is copied
            TimeOfDayMultiplier duplicate = (TimeOfDayMultiplier) super.clone();
            if (_multiplier != null)
            {
                duplicate._multiplier = _multiplier.clone();
            }
            return duplicate;
        }
        catch (CloneNotSupportedException ex)
        {
            // Returns null rather than throwing.
            return null;
        }
    }

    /**
     * Returns object associated with public field in this object.
     * @param fld Field
     * @return Object associated with public field in this object.
     */
    public Object getFieldObject(Field fld)
    {
        try
        {
            return fld.get(this);
        }
        catch (IllegalAccessException ex)
        {
            return null;
        }
    }

    /**
     * Sets public field associated with specified object.
     * @param fld Field
     * @param obj Object
     * @return boolean (true if successful)
     */
    public boolean setFieldObject(Field fld, Object obj)
    {
        try
        {
            fld.set(this, obj);
            return true;
        }
        catch (IllegalAccessException ex)
        {
            return false;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
    }

    /**
     * Output multiplier information.
     * @param report
     * @param ruleOrWeightElement
     */
    @Override
    public void outputReport(AlternativeInputReport report, org.jdom.Element ruleOrWeightElement)
    {
        org.jdom.Element multiple = new org.jdom.Element("Multiple");
        ruleOrWeightElement.addContent(multiple);

        XMLUtilities.createArrayElements(multiple, this._multiplier);
        // The interval goes on the enclosing element, not on Multiple.
        ruleOrWeightElement.setAttribute("Interval", Integer.toString(this.getInterval()));
    }
}
