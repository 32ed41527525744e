/*
 * Models one capacity outage (start and end times, a factor and an optional repeat rule) and turns
 * it into a capacity multiplier for a simulation step. getFactorForStep clips the outage, or its
 * current repetition from the repeat interval, to the step and blends the factor by the share of
 * the step covered, returning 1.0 when nothing overlaps. clone, the reflective field accessors and
 * outputReport support copying, ASCII serialization and input reports.
 */
package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.lang.NamedType;
import hec.model.NoRepeatInterval;
import hec.model.RepeatInterval;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;

public class CapacityOutage extends NamedType implements AsciiSerializable, AltInputReportInfc, Cloneable
{
  /**
   * The outage owns both HecTime objects; the setters update them in place and never replace them.
   */
  private HecTime _startTime;
  private HecTime _endTime;
  /**
   * Capacity multiplier for the covered part of a step, e.g. 0.5 halves capacity while the outage
   * is in effect.
   */
  private double _factor;
  private boolean _isActive;
  private RepeatInterval _repeatInterval;
  @SuppressWarnings("unused")
  private boolean _isPeriodAverage;

  public CapacityOutage()
  {
    super();
    _startTime = new HecTime();
    _endTime = new HecTime();
    _isActive=true;
    // Starts as non-repeating, so getFactorForStep uses only the start and end times until a
    // repeat rule is set.
    _repeatInterval = new NoRepeatInterval();
    _isPeriodAverage = true;
  }

  /**
   * Returns the live object, so a caller that edits it changes this outage.
   */
  public HecTime getEndTime()
  {
    return _endTime;
  }

  public HecTime getStartTime()
  {
    return _startTime;
  }

  public void setStartTime(HecTime time)
  {
		// A null argument marks the held time undefined rather than setting the field to null.
		if (time == null) {
			_startTime.setUndefined();
		}
		else {
		  _startTime.set(time);
		}
  }

  public void setEndTime(HecTime time)
  {
		if (time == null) {		
			_endTime.setUndefined();
		}
		else {
		  _endTime.set(time);
		}
  }

  public void setFactor(double factor)
  {
    _factor = factor;
  }

  public double getFactor()
  {
    return _factor;
  }

  public RepeatInterval getRepeatInterval()
  {
    return _repeatInterval;
  }
  public void setRepeatInterval(RepeatInterval repeatInterval)
  {
    _repeatInterval = repeatInterval;
  }	
  public boolean isActive()
  {
	 return _isActive;
  }

  public void setActive(boolean active)
  {
   _isActive = active;
  }

  /**
   * Deep copies the times and the repeat interval so the clone and the original can be edited
   * separately.
   */
  public synchronized Object clone()
  {
    CapacityOutage outage;

    try{
      outage = (CapacityOutage)super.clone();
      if (_startTime != null) {
        outage._startTime = new HecTime(_startTime);
      }

      if (_endTime != null) {
        outage._endTime = new HecTime(_endTime);
      }

      if (_repeatInterval != null) {
        outage._repeatInterval = (RepeatInterval)_repeatInterval.clone();
      }
    }catch(CloneNotSupportedException e){
      // The fallback copy keeps only the name and description; times, factor and repeat rule take
      // constructor defaults.
      outage = new CapacityOutage();
      outage.setName(this.getName());
      outage.setDescription(this.getDescription());
    }
    return outage;
  }
	/**
	 * Uses the period-average rules.
	 */
	public double getFactorForStep(HecTime stepStart, HecTime stepEnd) {
		return getFactorForStep(stepStart, stepEnd, true);
	}


	public double getFactorForStep(HecTime stepStart, HecTime stepEnd, boolean isPeriodAverage) {
    // An undefined or missing step bound means no outage effect.
    if ((stepStart == null) || !stepStart.isDefined() || (stepEnd == null) || !stepEnd.isDefined()) {
      return 1.0;
		}

    // first check to see if there is an overlap and adjust this to correspond to capacity outages
    // at least partially inside the current step

		int myStartTime = _startTime.value();
		int myEndTime = _endTime.value();
		int stepStartTime = stepStart.value();
		int stepEndTime = stepEnd.value();

    if (isPeriodAverage) {

      // if the end of the step occurs before the start of the capacity outage, return 1
      if ( stepEndTime < myStartTime ) {
        return 1.0;
      }

      if ( !(_repeatInterval instanceof hec.model.NoRepeatInterval) && (_repeatInterval !=null)) {
        // past the end of the repeating outages
        if (_repeatInterval.getEndDate() != null && _repeatInterval.getEndDate().greaterThan(_startTime)) {
          if ( stepStartTime >= _repeatInterval.getEndDate().value() ) {
            return 1.0;
          }
        }

        // The first two returned times are used as the start and end of the occurrence that
        // applies to this step.
        HecTime[] nexts = _repeatInterval.getNextRepeatTime(_startTime, stepStart, _endTime, stepEnd);
        if ( nexts.length == 0 ) {
          System.out.println(" Capacity Outage: Expected repeat interval but there were none.");
          return 1;
        }
        myStartTime = nexts[0].value();
        myEndTime = nexts[1].value();

        if (myStartTime > stepEndTime) {
          return 1.0;
        }
      }
      else if ( stepStartTime > myEndTime ) {
        return 1.0;
      }

      // Clip the outage to the step so only the overlapping time counts.
      if ( myStartTime < stepStartTime ) {
        myStartTime = stepStartTime;
      }
      if ( myEndTime > stepEndTime ) {
        myEndTime = stepEndTime;
      }

      // E.g. step 0..60, outage 30..90, factor 0.5: clipped to 30..60, overlap 30, fraction 0.5,
      // result 1 - 0.5 + 0.25 = 0.75.
      double overlap = myEndTime - myStartTime;
      double timeFraction = overlap / (stepEndTime - stepStartTime);

      double factor = 1 - timeFraction + (timeFraction * _factor);
      return factor;
    }
    else {  // inst. value

      if ( stepEndTime < myStartTime ) {
        return 1.0;
      }

      if ( !(_repeatInterval instanceof hec.model.NoRepeatInterval) && (_repeatInterval !=null)) {
        // past the end of the repeating outages
        if (_repeatInterval.getEndDate() != null && _repeatInterval.getEndDate().greaterThan(_startTime)) {
          // Same steps as the period-average branch, except that this end-date test is strict, so
          // a step starting exactly at the end date still sees the outage.
          if ( stepStartTime > _repeatInterval.getEndDate().value() ) {
            return 1.0;
          }
        }

        HecTime[] nexts = _repeatInterval.getNextRepeatTime(_startTime, stepStart, _endTime, stepEnd);
        if ( nexts.length == 0 ) {
          System.out.println(" Capacity Outage: Expected repeat interval but there were none.");
          return 1;
        }
        myStartTime = nexts[0].value();
        myEndTime = nexts[1].value();
        if ( stepEndTime < myStartTime ) {
          return 1.0;
        }
      }
      else if ( stepStartTime > myEndTime ) {
        return 1.0;
      }


      if ( myStartTime < stepStartTime ) {
        myStartTime = stepStartTime;
      }
      if ( myEndTime > stepEndTime ) {
        myEndTime = stepEndTime;
      }

      double overlap = myEndTime - myStartTime;
      double timeFraction = overlap / (stepEndTime - stepStartTime);

      double factor = 1 - timeFraction + (timeFraction * _factor);
      return factor;
    }
  }

  /**
   * Reflective access for serialization; fields this class cannot reach are handed to NamedType.
   */
  public Object getFieldObject(Field fld)
  {
    try{
      return fld.get(this);
    }catch(IllegalAccessException iae){
      return super.getFieldObject(fld);
    }
  }

  public boolean setFieldObject(Field fld, Object value)
  {
    try{
      fld.set(this, value);
      return true;
    }catch(IllegalAccessException iae){
      return super.setFieldObject(fld, value);
    }catch(IllegalArgumentException aae){
      return super.setFieldObject(fld, value);
    }
  }

  public void outputReport(AlternativeInputReport air, org.jdom.Element parent)
  {
    parent.setAttribute("StartTime", _startTime.toString());
    parent.setAttribute("EndTime", _endTime.toString());
    parent.setAttribute("Factor", Double.toString(_factor));
    parent.setAttribute("IsActive", Boolean.toString(_isActive));
    // A null repeat rule is reported as a non-repeating one.
    RepeatInterval repeatInterval = (_repeatInterval != null) ? _repeatInterval : new NoRepeatInterval();
    parent.setAttribute( "Repeating", Integer.toString(repeatInterval.getRepeatType()));
    // Every and EndOn are written only for a non-zero repeat type.
    if ( repeatInterval.getRepeatType() != 0) {
      parent.setAttribute( "Every", Integer.toString(repeatInterval.getRepeatNumber()));
      if (repeatInterval.getEndDate() != null) {
        parent.setAttribute( "EndOn", repeatInterval.getEndDate().toString());
      }
    }
  }
}
