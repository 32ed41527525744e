/*
 * Holds one prescribed operation: an op code, a value and optional start and end times. It also
 * keeps public tables that give each op code its label, description, unit parameter, and whether
 * it needs an end time or ignores its value. Those arrays are parallel and indexed by op code 0 to
 * 12, and the reservoir, outlet and gate string arrays pick subsets of the labels. An op code is
 * chosen through its label with setOpCodeString, and the time checks treat a missing time as
 * unbounded.
 */
package hec.rss.model;

import hec.data.Parameter;
import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;

import java.io.Serializable;
import java.lang.reflect.Field;

public class PrescribedOpItem implements AsciiSerializable,
            Serializable, Cloneable
{

    /**
     * Op codes are indexes into every PRESCRIB_OP_ array below, so a new code needs an entry at
     * the same position in each array.
     */
    public static final int PRESCRIB_UNDEF          = 0;
    public static final int PRESCRIB_SET_RELEASE    = 1;
    public static final int PRESCRIB_SET_REL_DELTA_INFLOW  = 2;
    public static final int PRESCRIB_HOLD_RELEASE   = 3;
    public static final int PRESCRIB_SET_GATE       = 4;
    public static final int PRESCRIB_ELEV_TARGET    = 5;
    public static final int PRESCRIB_ELEV_CHANGE    = 6;
    public static final int PRESCRIB_HOLD_GATE      = 7;
    public static final int PRESCRIB_HOLD_ELEV      = 8;
    public static final int PRESCRIB_ELEV_DELTA     = 9;
    public static final int PRESCRIB_SET_REL_PERCENT_INFLOW  = 10;
    public static final int PRESCRIB_HOLD_PREV_REL   = 11;
    public static final int PRESCRIB_HOLD_PREV_GATE  = 12;


    /**
     * One display label per op code. setOpCodeString matches against these, and the first
     * case-insensitive match wins.
     */
    public static final String PRESCRIB_OP_STRINGS[] =
                    { "Undefined", "Set Release", "Rel Inflow + Delta", "Hold Starting Release",
                      "Set Gate",  "Elev Target", "Elev ROC", "Hold Starting Gate", "Pass Inflow", "Delta Elev", "Rel % Inflow",
                      "Hold Previous Release", "Hold Previous Gate"};

    public static final String PRESCRIB_OP_DESCRIP[] =
                    { "Undefined", "Set release to specified Value", "Release net inflow plus specified Value", "Hold release as of the specified Start Date/Time",
                      "Set gate opening to the specified Value", "Reach the pool elevation target Value by the specified End Date/Time", "Manage releases to maintain an elevation rate of change based on the specified Value", "Hold gate opening as of the specified Start Date/Time", "Hold the pool elevation by releasing net inflow", "Reach a pool elevation equal to the elevation at the Start Time plus the specified Value by the End Date/Time", "Release a fraction of the net Inflow as specified by the Value given in %", "Hold release from the previous time step", "Hold gate opening from the previous time step"};

    /**
     * -1 marks codes with no unit parameter: the codes whose value is unused, plus Undefined and
     * Set Gate.
     */
    public static final int PRESCRIB_OP_UNITS_PARAMID[] =
                    { -1, Parameter.PARAMID_FLOW,  Parameter.PARAMID_FLOW,  -1,
                      -1, Parameter.PARAMID_ELEV,  Parameter.PARAMID_RATE_OF_RISE,  -1, -1,
                      Parameter.PARAMID_ELEV, Parameter.PARAMID_PERCENT, -1, -1};

    /**
     * Only Elev Target and Delta Elev require an end time.
     */
    public static final boolean PRESCRIB_OP_ENDTIME_REQD[] =
                    { false, false,  false,  false,
                      false, true,   false,  false,  false,  true,  false, false, false};

    /**
     * True for the three hold-release and hold-gate codes and for the pass-inflow code, none of
     * which take a value.
     */
    public static final boolean PRESCRIB_OP_VALUE_NOTUSED[] =
                    { false, false,  false,  true,
                      false, false,  false,  true,  true,  false, false, true, true};



    /**
     * These subsets are in their own order, not op-code order, so a position in one of these lists
     * is not an op code; map a chosen label back with setOpCodeString.
     */
    public static final String PRESCRIB_OP_RES_STRINGS[] =
             { PRESCRIB_OP_STRINGS[PRESCRIB_SET_RELEASE],
               PRESCRIB_OP_STRINGS[PRESCRIB_SET_REL_DELTA_INFLOW],
               PRESCRIB_OP_STRINGS[PRESCRIB_SET_REL_PERCENT_INFLOW],
               PRESCRIB_OP_STRINGS[PRESCRIB_HOLD_RELEASE],
               PRESCRIB_OP_STRINGS[PRESCRIB_HOLD_PREV_REL],
               PRESCRIB_OP_STRINGS[PRESCRIB_HOLD_ELEV],
               PRESCRIB_OP_STRINGS[PRESCRIB_ELEV_TARGET],
               PRESCRIB_OP_STRINGS[PRESCRIB_ELEV_DELTA],
               PRESCRIB_OP_STRINGS[PRESCRIB_ELEV_CHANGE] };

    public static final String PRESCRIB_OP_OUTLET_STRINGS[] =
             { PRESCRIB_OP_STRINGS[PRESCRIB_SET_RELEASE],
               PRESCRIB_OP_STRINGS[PRESCRIB_SET_REL_DELTA_INFLOW],
               PRESCRIB_OP_STRINGS[PRESCRIB_SET_REL_PERCENT_INFLOW],
               PRESCRIB_OP_STRINGS[PRESCRIB_HOLD_RELEASE],
               PRESCRIB_OP_STRINGS[PRESCRIB_HOLD_PREV_REL] };

    public static final String PRESCRIB_OP_GATE_STRINGS[] =
             { PRESCRIB_OP_STRINGS[PRESCRIB_SET_RELEASE],
               PRESCRIB_OP_STRINGS[PRESCRIB_SET_REL_DELTA_INFLOW],
               PRESCRIB_OP_STRINGS[PRESCRIB_SET_REL_PERCENT_INFLOW],
               PRESCRIB_OP_STRINGS[PRESCRIB_HOLD_RELEASE],
               PRESCRIB_OP_STRINGS[PRESCRIB_HOLD_PREV_REL],
               PRESCRIB_OP_STRINGS[PRESCRIB_SET_GATE],
               PRESCRIB_OP_STRINGS[PRESCRIB_HOLD_GATE],
               PRESCRIB_OP_STRINGS[PRESCRIB_HOLD_PREV_GATE] };


    protected HecTime _startTime;
    protected HecTime _endTime;
    protected int _opCode;
    protected double _value;

    //=========================================================================
    //=========== Construction
    //=========================================================================


    public PrescribedOpItem()
    {
        _startTime = null;
        _endTime   = null;
        _opCode = PRESCRIB_UNDEF;
        // Negative infinity marks a value that has not been set.
        _value = Double.NEGATIVE_INFINITY;
    }

        public PrescribedOpItem(HecTime startTime, HecTime endTime, int opCode, double value)
        {
            // The times are stored by reference and not copied, so later changes to the caller's
            // HecTime objects show through here.
            _startTime = startTime;
            _endTime   = endTime;
            _opCode    = opCode;
            _value     = value;
        }

    public boolean initializeCompute()
    {
        // Sets the beginning-of-day flag on the shared start time; with no start time nothing
        // changes.
        if (_startTime != null)
            _startTime.showTimeAsBeginningOfDay(true);
        return true;
    }


    //=========================================================================
    //=========== Description
    //=========================================================================


    public boolean isEndTimeReqd()
    {
        // There is no range check, so an op code outside 0 to 12 throws
        // ArrayIndexOutOfBoundsException here, in isValueNotUsed and in getUnitsParamId.
        return PRESCRIB_OP_ENDTIME_REQD[_opCode];
    }

    public boolean isValueNotUsed()
    {
        return PRESCRIB_OP_VALUE_NOTUSED[_opCode];
    }


    //=========================================================================
    //=========== Gets/Sets
    //=========================================================================


        public HecTime getStartTime()
        {
            return _startTime;
        }

    public HecTime getEndTime()
    {
        return _endTime;
    }


    public void setStartTime(HecTime t)
    {
        _startTime = t;
    }

    public void setEndTime(HecTime t)
    {
        _endTime = t;
    }


    public int getOpCode()
    {
        return _opCode;
    }


    public double getValue()
    {
        return _value;

    }

    public void setValue(double v)
    {
        _value = v;
    }

    public void setOpCodeString(String str)
    {
        // Matches labels ignoring case, so "set release" selects code 1; an unknown label leaves
        // the op code unchanged.
        for (int i = 0; i < PRESCRIB_OP_STRINGS.length; ++i)
        {
            if (PRESCRIB_OP_STRINGS[i].equalsIgnoreCase(str))
            {
                _opCode = i;
                return;
            }
        }
    }


    public String getOpCodeString()
    {
        if (_opCode >= 0  &&  _opCode < PRESCRIB_OP_STRINGS.length)
            return PRESCRIB_OP_STRINGS[_opCode];
        else
            return PRESCRIB_OP_RES_STRINGS[0];
    }

    public String getOpCodeDescription()
    {
        // Out-of-range codes fall back to the Undefined description.
        if (_opCode >= 0  &&  _opCode < PRESCRIB_OP_DESCRIP.length)
            return PRESCRIB_OP_DESCRIP[_opCode];
        else
            return PRESCRIB_OP_DESCRIP[0];
    }

    public int getUnitsParamId()
    {
        return PRESCRIB_OP_UNITS_PARAMID[_opCode];
    }


    //=========================================================================
    //=========== Misc public members
    //=========================================================================


        @Override
        public synchronized PrescribedOpItem clone()
        {
                PrescribedOpItem ti = null;
            try
            {
                    // Object.clone makes a shallow copy, so the clone shares the start and end
                    // HecTime objects, and initializeCompute on either copy affects both. The
                    // exception cannot occur because the class implements Cloneable.
                    ti = (PrescribedOpItem)super.clone();
                }
                catch (CloneNotSupportedException exc)
                {
                    System.out.println("Exception: " + exc.getMessage() );
                }

                return ti;
        }


            public Object getFieldObject(Field f)
            {
                Object ret = null;
                try
                {
                        // Any field this class cannot access gives null.
                        ret = f.get(this);
                }
                catch (IllegalAccessException e)
                {
                }

                return ret;
            }


            public boolean setFieldObject(Field f, Object o)
            {
                boolean ret = false;
                try
                {
                        // Returns false for inaccessible fields and for values of the wrong type,
                        // and the field keeps its old value.
                        f.set(this, o);
                        ret = true;
                }
                catch (IllegalAccessException e1)
                {
                        ret = false;
                }
                catch (IllegalArgumentException e1)
                {
                        ret = false;
                }

                return ret;
            }



   //=========================================================================
   //=========== Time comparisons
   //=========================================================================


   public boolean startIsLaterThan(HecTime t)
   {
        // A null start time or null argument returns true.
        if ( _startTime != null  &&  t != null)
            return _startTime.greaterThan(t);
        else
            return true;
   }


   public boolean endIsAtOrAfter(HecTime t)
   {
        // A null or undefined end time counts as open-ended, so every time is at or before it; a
        // null argument also returns true.
        if ( _endTime != null  &&  _endTime.isDefined()  &&  t != null)
            return _endTime.greaterThanEqualTo(t);
        else
            return true;
   }

}
