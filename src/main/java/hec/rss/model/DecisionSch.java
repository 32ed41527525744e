/*
 * Decides which simulation time steps are decision steps, under one of three modes: every step, a
 * regular interval (hourly through monthly, anchored at a start hour, weekday or day of month), or
 * a weekly list of HHMM decision hours per weekday. initializeCompute must run first: it caches
 * the largest gap between decisions and fills a per-step table from determineDecisionStep and
 * calcNumDecisionSteps, which isDecisionStep and getNumDecisionSteps then read. Until it runs, or
 * when the largest gap is one step, every step counts as a decision step spanning one step. The
 * settings are also exposed through reflection and written to an XML report.
 */
package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.Vector;

public class DecisionSch implements AsciiSerializable, AltInputReportInfc, Cloneable {
    
    /**
     * Values for _intervalType; any value other than REGULAR or WEEKLYSCH makes every step a
     * decision step.
     */
    public static final int INTERVALTYPE_STEP = 0;
    public static final int INTERVALTYPE_REGULAR = 1;
    public static final int INTERVALTYPE_WEEKLYSCH = 2;
    
    /**
     * Values for _regularType, checked only when _intervalType is INTERVALTYPE_REGULAR.
     */
    public static final int REGULARTYPE_1HR = 0;
    public static final int REGULARTYPE_2HR = 1;
    public static final int REGULARTYPE_3HR = 2;
    public static final int REGULARTYPE_4HR = 3;
    public static final int REGULARTYPE_6HR = 4;
    public static final int REGULARTYPE_8HR = 5;
    public static final int REGULARTYPE_12HR = 6;
    public static final int REGULARTYPE_DAILY = 7;
    public static final int REGULARTYPE_WEEKLY = 8;
    public static final int REGULARTYPE_MONTHLY = 9;
    

    int _intervalType = INTERVALTYPE_STEP;
    int _regularType = REGULARTYPE_1HR;
    int _startingHr = 0;
    /**
     * Compared directly against RunTimeStep.getDayOfWeek in the REGULARTYPE_WEEKLY case, so it
     * uses that method's day numbering.
     */
    int _startingDOW = -1 ;
    /**
     * Zero-based: the monthly case adds one before comparing it with HecTime.day().
     */
    int _startingDOM = -1;
    
    /**
     * Indexed by the day of week from RunTimeStep.getDayOfWeek; a null entry means no decisions
     * that day.
     */
    Vector _weeklySch[];

    /**
     * Set by initializeCompute; stays -1 until then, which is what calcNumDecisionSteps returns
     * for non-weekly modes.
     */
    private transient int maxDecisionSteps = -1;
    /**
     * One entry per step 0..numSteps: the count of steps until the next decision on decision
     * steps, -1 on the others; null when no table is needed.
     */
    private transient int[] decisionStepCounts;
    
    private static int [] daysPerMonth={31,28,31,30,31,30,31,31,30,31,30,31};           

    
	/**
	 * Copies at most seven days of the weekly schedule into fresh Vectors and Strings, so editing
	 * the clone's hours leaves this object's untouched; the cached step table is shared until
	 * initializeCompute runs on the copy.
	 */
	public Object clone(){
		try {
			DecisionSch decisionSch = (DecisionSch)(super.clone());
			if (_weeklySch != null){	
				decisionSch._weeklySch = new Vector[7]; 
				for (int i = 0; i < 7; i++) {										
					if (_weeklySch.length > i) {
						if (_weeklySch[i] != null) {
							decisionSch._weeklySch[i] = new Vector();
							int size = _weeklySch[i].size();
							for ( int j = 0; j < size; j++) {
								decisionSch._weeklySch[i].add( new String((String)_weeklySch[i].elementAt(j)));
							}
						}
					}
				} 
			}		
			return decisionSch;
		} catch (CloneNotSupportedException e) {
		}	
		return null;
	}
    
    
    public int getCurrentDecisionInterval() {
        return _intervalType;
    }
    
    public void setCurrentDecisionInterval(int type) {
        _intervalType = type;
    }
    
    public int getRegularType() {
        return _regularType;
    }
    
    public void setRegularType(int type) {
        _regularType = type;
    }
    
    public int getStartHour() {
        return _startingHr;
    }
    
    public void setStartHour(int hr) {
        _startingHr = hr;
    }
    
    public int getStartDOW() {
        return _startingDOW;
    }
    
    public void setStartDOW(int dow) {
        _startingDOW = dow;
    }

    public int getStartDOM() {
        return _startingDOM;
    }
    
    public void setStartDOM(int dom) {
        _startingDOM = dom;
    }

    /**
     * returns an array of vectors of decision hours, one vector per day of the week.
     * Weekly schedule hours are stored as HHMM strings (0000-2359)
     * @return array of vectors of decision hours, one per day of the week
     */
    public Vector[] getWeeklySchedule() {
        return _weeklySch;
    }
    
    public void setWeeklySchedule( Vector[] schedhours) {
        _weeklySch = schedhours; 
    }
    
    /**
     * Also resets the mode to INTERVALTYPE_STEP, so after this call every step is a decision step
     * until the mode is set again.
     */
    public void clearRegularInterval() {
        _intervalType = INTERVALTYPE_STEP;
        _regularType = REGULARTYPE_1HR;
        _startingHr = 0;
        _startingDOW = -1 ;
        _startingDOM = -1;
    }
    
    public void clearWeeklySchedule() {
        _weeklySch = null;
    }
    
    /**
     * Reads the table built by initializeCompute: a positive count marks a decision step, -1 does
     * not, and a null table means every step qualifies.
     */
    public boolean isDecisionStep(RunTimeStep step){
        if (decisionStepCounts == null)
            return true;

        // Indices outside the table are clamped to its first or last entry instead of throwing.
        int index = step.step;
        if (index < 0)
            index = 0;
        if (index >= decisionStepCounts.length)
            index = decisionStepCounts.length - 1;
        if (decisionStepCounts[index] > 0)
            return true;
        return false;
    }
    
    /**
     * Computes from the schedule alone, without the cached table; initializeCompute calls it once
     * per step.
     */
    public boolean determineDecisionStep(RunTimeStep step){             
        
        if (_intervalType == INTERVALTYPE_WEEKLYSCH){
            if (_weeklySch == null)
                return true;
        
            HecTime currentHecTime = step.getHecTime();
            
            int stepsecs = step.getTimeStepSeconds();
            // dtsoi is the start of the previous step, wrapped into the previous day when
            // negative, e.g. dt 1800 with a 3600 s step gives 84600.
            int dt = currentHecTime.secondsSinceMidnight();
            int dteoi = dt + stepsecs;
            int dtsoi = dt - stepsecs;
            if (dtsoi < 0)
                dtsoi += (24*3600);
            
            int dow = step.getDayOfWeek();
            // A weekday outside the schedule array, or a null day, yields no decision.
            if ((dow < 0) || (dow >= _weeklySch.length)){
                return false;
            }
            
            Vector dayHours = _weeklySch[dow];
            if (dayHours == null) {
                return false;
            }
            
            int ndhours = dayHours.size();
            // A scheduled hour H is matched by the step whose end equals H plus one step, give or
            // take a step. Example: hourly steps and "0800" give hreoi 32400; at 09:00 dt is 32400
            // and dtsoi 28800, so 28800 < 32400 <= 32400 is true.
            for (int hindex = 0; hindex < ndhours; hindex++) {
                String hourstr = (String)dayHours.elementAt(hindex);
                // A null or shorter-than-four-character entry ends the scan of that day.
                if (hourstr == null || hourstr.length() < 4)
                    break;
                int hrvar = Integer.parseInt(hourstr);
                int hrsecs = (hrvar/100)*3600+(hrvar%100)*60;
                int hreoi = hrsecs+ step.getTimeStepSeconds(); 
                // Stops at the first hour that ends after the current step, so any later entries
                // in the list are not examined.
                if (hreoi > dteoi){
                    return false;
                }
                if ((hreoi > dtsoi) && (hreoi  <= dt)) {
                    return true;
                }
            }
            return false;
        } else if (_intervalType == INTERVALTYPE_REGULAR) {
            
            HecTime currentHecTime = step.getHecTime();
            int dt = currentHecTime.secondsSinceMidnight(); 
            int timeStepSeconds = step.getTimeStepSeconds();
            
            // Adding a day when dt is before the first step after the start hour keeps the
            // subtraction below from going negative, so the % test stays meaningful across
            // midnight.
            if (timeStepSeconds <= 24*3600) {
                if (dt < timeStepSeconds + _startingHr*3600) {
                    dt += 24*3600;
                } 
            }
            if (timeStepSeconds > 24*3600) {
                // Larger steps are only reported; the computation continues with the unadjusted
                // dt.
                System.out.println("hec.rss.model.DecisionSch: not expecting a time step > 1 day");
            }
            switch(_regularType) {
            case REGULARTYPE_1HR:
                // A step at least as long as the interval is always a decision step.
                if (timeStepSeconds >= 3600)
                    return true;
                // Ignores _startingHr and fires when the step starts on a whole hour, e.g. a 900 s
                // step ending at 10:15 has dt - step = 36000, a multiple of 3600.
                if ( ((dt - timeStepSeconds) %  3600) == 0) {
                    return true;
                } 
                break;
            case REGULARTYPE_2HR:
                if (timeStepSeconds >= 2*3600)
                    return true;
                // Seconds from the start hour to the start of this step. Example 2HR, 3600 s step,
                // start hour 1: at 04:00, 14400-3600-3600 = 7200 and 7200 % 7200 = 0 < 3600, true;
                // at 05:00 the remainder is 3600, false.
                int timeseconds = dt - timeStepSeconds -  _startingHr*3600 ;
                int timeinto = timeseconds % (2*3600);
                if ( timeinto < timeStepSeconds ) 
                    return true;
                break;
            case REGULARTYPE_3HR:
                if (timeStepSeconds >= 3*3600)
                    return true;
                timeseconds = dt - timeStepSeconds -  _startingHr*3600 ;
                timeinto = timeseconds % (3*3600);
                if ( timeinto < timeStepSeconds ) 
                        return true;
                break;
            case REGULARTYPE_4HR:
                if (timeStepSeconds >= 4*3600)
                    return true;
                timeseconds = dt - timeStepSeconds -  _startingHr*3600 ;
                timeinto = timeseconds % (4*3600);
                if ( timeinto < timeStepSeconds ) 
                        return true;
                break;
            case REGULARTYPE_6HR:
                if (timeStepSeconds >= 6*3600)
                    return true;
                timeseconds = dt - timeStepSeconds -  _startingHr*3600 ;
                timeinto = timeseconds % (6*3600);
                if ( timeinto < timeStepSeconds ) 
                        return true;
                break;
            case REGULARTYPE_8HR:
                if (timeStepSeconds >= 8*3600)
                    return true;
                timeseconds = dt - timeStepSeconds -  _startingHr*3600 ;
                timeinto = timeseconds % (8*3600);
                if ( timeinto < timeStepSeconds ) 
                        return true;
                break;
            case REGULARTYPE_12HR:
                if (timeStepSeconds >= 12*3600)
                    return true;
                timeseconds = dt - timeStepSeconds -  _startingHr*3600 ;
                timeinto = timeseconds % (12*3600);
                if ( timeinto < timeStepSeconds ) 
                        return true;
                break;    
            case REGULARTYPE_DAILY:
                if (timeStepSeconds >= 24*3600)
                    return true;
                if (dt < timeStepSeconds + _startingHr*3600) {
                     dt += 24*3600;
                }
                timeseconds = dt - timeStepSeconds -  _startingHr*3600 ;
                timeinto = timeseconds % (24*3600);
                if ( timeinto < timeStepSeconds ) 
                        return true;
                break;
            case REGULARTYPE_WEEKLY:
                // Same daily test as REGULARTYPE_DAILY, plus a weekday match; unlike the shorter
                // intervals there is no shortcut for long steps.
                if (dt < timeStepSeconds + _startingHr*3600) {
                    dt += 24*3600;
                } 
                int dowdt = _startingDOW;               
                // When the step starting at the start hour ends after midnight, the step to match
                // falls on the following weekday, so the target day moves forward one, wrapping 6
                // to 0.
                if (timeStepSeconds  + _startingHr*3600 > 24*3600) {
                    dowdt = (dowdt + 1) % 7;
                } 
                timeseconds = dt - timeStepSeconds -  _startingHr*3600 ;
                timeinto = timeseconds % (24*3600);
                if ( timeinto < timeStepSeconds ) {
                    if (RunTimeStep.getDayOfWeek(currentHecTime) == dowdt) 
                        return true;
                }
                break;
            case REGULARTYPE_MONTHLY:
                if (dt < timeStepSeconds + _startingHr*3600) {
                    dt += 24*3600;
                } 
                // Converts the zero-based day to HecTime's day number, moves it one day later when
                // the step crosses midnight, and wraps to 1 past the month's last day.
                int domdt = _startingDOM + 1;               
                if (timeStepSeconds  + _startingHr*3600 > 24*3600) {
                    ++domdt;
                } 
                if (domdt > getDaysInMonth(currentHecTime))
                        domdt = 1;
                timeseconds = dt - timeStepSeconds -  _startingHr*3600 ;
                timeinto = timeseconds % (24*3600);
                if ( timeinto < timeStepSeconds ) {
                    if (currentHecTime.day() == domdt) 
                        return true;
                }                
                break;
            // Unknown regular types treat every step as a decision step.
            default:
                    return true;
            }
            return false;
        }
        return true;
    }
    
    /**
     * Returns 1 when no table exists, and the -1 marker for non-decision steps.
     */
    public int getNumDecisionSteps(RunTimeStep step) {
        if (decisionStepCounts == null)
            return 1;

        int index = step.step;
        if (index < 0)
            index = 0;
        if (index >= decisionStepCounts.length)
            index = decisionStepCounts.length - 1;

        return decisionStepCounts[index];
    } 
   
    
    /**
     * For the weekly schedule, returns the number of steps from now to the end of the next
     * scheduled hour's step. Example: hourly steps, Monday at 09:00 with hours "0800" and "1400":
     * 0800 ends at 32400, not after dt, so 1400 gives (54000-32400)/3600 = 6.
     */
    public int calcNumDecisionSteps(RunTimeStep step){
        if (_intervalType == INTERVALTYPE_WEEKLYSCH){
            int stepsecs = step.getTimeStepSeconds();
            int weekseconds = (7*24*3600);
            if (_weeklySch == null)
                return (weekseconds / stepsecs);
        
            HecTime currentHecTime = step.getHecTime();
            int dt = currentHecTime.secondsSinceMidnight();
            int dtsseq = step.getTimeStepSeconds();
            int dow = step.getDayOfWeek();
            if ((dow < 0) || (dow >= _weeklySch.length)){
                return (weekseconds / stepsecs);
            }
            // Eight days are scanned so the same weekday one week later is also searched; later
            // days take their first usable entry.
            for (int days = 0; days < 8; ++days){
                int dw = dow + days;
                if (dw >= 7)
                    dw -= 7;
                Vector dayHours = (dw < _weeklySch.length) ? _weeklySch[dw] : null;
                if (dayHours == null)
                    continue;
                int ndhours = dayHours.size();
                for (int hindex = 0; hindex < ndhours; hindex++) {
                    String hourstr = (String)dayHours.elementAt(hindex);
                    if (hourstr == null || hourstr.length() < 4)
                        break;
                    int hrvar = Integer.parseInt(hourstr);
                    int hrsecs = (hrvar/100)*3600+(hrvar%100)*60;
                    int hreoi = hrsecs + step.getTimeStepSeconds();
                    if (days == 0) {
                        if (hreoi > dt) {
                            // this is the next start hour.
                            int seconds = (days*24*3600)+hreoi-dt;  
                            return (seconds / stepsecs);
                        }
                    } else {
                        int seconds = (days*24*3600)+hreoi-dt;  
                        return (seconds / stepsecs);
                    }
                }  
           }
            // Without any usable hour the gap is a whole week in steps.
            return (weekseconds / stepsecs);
        }
        // Other modes use the cached maximum, so initializeCompute must set maxDecisionSteps
        // before calling this.
        return maxDecisionSteps;
    }
    
    /**
     * Uses the cached value only once initializeCompute has stored a positive one.
     */
    public int getMaxNumDecisionSteps (int timestepsec){
        if (maxDecisionSteps <= 0){
            return calcMaxNumDecisionSteps(timestepsec);
        }   
        return(maxDecisionSteps);
    }

    /**
     * Returns the longest gap, in steps, between consecutive decisions; a zero step size is
     * guarded only in the regular branch.
     */
    public int calcMaxNumDecisionSteps (int timestepsec){
        if (_intervalType == INTERVALTYPE_WEEKLYSCH){
            int weekseconds = (7*24*3600);
            if (_weeklySch == null)
                return (weekseconds / timestepsec);
            
            // assume first start time occurs at 00:00
            boolean first = true;
            int firstHourSteps = 0;
            int lastSeconds = 0;
            int maxstepslot = 1;
            int currnumsteps = 0;
            int hrsecs = 0;
            // currnumsteps counts days since the last scheduled hour; a null day continues before
            // the increment, so only days with a non-null list add a day to the gap.
            for (int dw = 0; dw < 7; ++dw){
                int dow = dw + 0;
                Vector dayHours = (dow < _weeklySch.length) ? _weeklySch[dow] : null;
                if (dayHours == null){
                     continue;
                }

                int ndhours = dayHours.size();
                for (int hindex = 0; hindex < ndhours; hindex++) {
                    String hourstr = (String)dayHours.elementAt(hindex);
                    if (hourstr == null)
                        break;
                    int hrvar = Integer.parseInt(hourstr);
                    hrsecs = (hrvar/100)*3600+(hrvar%100)*60;
                    // On the first day, hours at or before the running last hour (initially 00:00)
                    // are skipped, so "0000" on day 0 is not counted as a zero gap.
                    if ((dw == 0) && (hrsecs <= lastSeconds))
                        continue;
                    // Gap from the previous hour, counted across whole days. Example: hourly
                    // steps, only day 0 "0800", other six days empty lists: first gap 8 steps; the
                    // wrap below adds (7*86400-28800)/3600 = 160, giving 168.
                    int secondsdiff = (currnumsteps*24*3600) + hrsecs - lastSeconds;
                    int nsteps = secondsdiff / timestepsec;
                    if (maxstepslot < nsteps){
                        maxstepslot =  nsteps;
                    }
                    if (first){
                        // A step count: the gap from 00:00 on day 0
                        // to the first scheduled hour.
                        firstHourSteps = nsteps;
                    }
                    first = false;
                    currnumsteps = 0;
                    lastSeconds = hrsecs;
                }
                ++currnumsteps;
            }
            
            // wrap around to get how many from last hour to first hour closing weekly schedule.
            int secondsdfirstdiff = firstHourSteps + ((currnumsteps*24*3600) - hrsecs)/timestepsec;
            if (maxstepslot < secondsdfirstdiff)
                maxstepslot = secondsdfirstdiff;
            // At least one step is always returned, even when no hours are scheduled.
            if (maxstepslot <= 0)
                maxstepslot = 1;
            // don't return a maxNuymindec steps greater than what can normally occur
            // in a particular time stepsec
            if (maxstepslot > weekseconds/timestepsec)
                maxstepslot = weekseconds/timestepsec;
            return maxstepslot;
        } else if (_intervalType == INTERVALTYPE_REGULAR) {
            // Regular modes return the interval length in steps, or 1 when a step covers the whole
            // interval.
            int stepSecs = timestepsec;
            if (stepSecs == 0) // to prevent divide by 0
                return 1;
            switch(_regularType) {
            case REGULARTYPE_1HR:
                if (stepSecs >= 3600)
                    return 1;
                return(3600 / stepSecs); 
            case REGULARTYPE_2HR:
                if (stepSecs >= 2*3600)
                    return 1;
                return(2*3600 / stepSecs);
            case REGULARTYPE_3HR:
                if (stepSecs >= 3*3600)
                    return 1;
                return(3*3600 / stepSecs); 
            case REGULARTYPE_4HR:
                if (stepSecs >= 4*3600)
                    return 1;
                return(4*3600 / stepSecs); 
            case REGULARTYPE_6HR:
                if (stepSecs >= 6*3600)
                    return 1;
                return(6*3600 / stepSecs); 
            case REGULARTYPE_8HR:
                if (stepSecs >= 8*3600)
                    return 1;
                return(8*3600 / stepSecs); 
            case REGULARTYPE_12HR:
                if (stepSecs >= 12*3600)
                    return 1;
                return(12*3600 / stepSecs); 
            case REGULARTYPE_DAILY:
                if (stepSecs >= 24*3600)
                    return 1;
                return(24*3600 / stepSecs); 
            case REGULARTYPE_WEEKLY:
                if (stepSecs >= 7*24*3600)
                    return 1;
                return(7*24*3600 / stepSecs); 
            case REGULARTYPE_MONTHLY:
                // Months are treated as 31 days here, with no shortcut for long steps.
                return(31*24*3600 / stepSecs);     
            default:
                return 1;
            }
        }
        return 1;    
    }

    /**
     * HecTime.month() is 1-based, hence the minus one; February gets 29 days under the Gregorian
     * rule, e.g. 2000 yes, 1900 no.
     */
    public static int getDaysInMonth (HecTime currentHecTime){
        int imnth = currentHecTime.month() - 1;
   
        int nDays = daysPerMonth[imnth];
                                
        // check for leap year
        if (imnth == 1) {
            int iyear = currentHecTime.year();
            if (iyear % 4 == 0){
                if ((iyear % 100 != 0) || (iyear % 400 == 0)) {
                    nDays = 29;
                }
            }
        }
        return(nDays);
    }
    
    /**
     * Must run before isDecisionStep and getNumDecisionSteps are used for a run; always returns
     * true.
     */
    public boolean initializeCompute(RunTimeWindow rtw) {
        maxDecisionSteps = calcMaxNumDecisionSteps(rtw.getTimeStepSeconds());
        
        // A maximum of one step means every step is a decision step, so the table is dropped and
        // the lookups fall back to true and 1.
        if (maxDecisionSteps <= 1){
            decisionStepCounts = null;
            return true;
        }
        int numsteps = rtw.getNumSteps();
        // One more entry than steps because steps are numbered 0 through numsteps inclusive.
        decisionStepCounts = new int[numsteps+1];
        RunTimeStep rts = new RunTimeStep(rtw);
        for (int istep=0; istep<=numsteps; istep++){
            rts.step = istep;
            // A single RunTimeStep is reused and only its step index changes between calls.
            if (determineDecisionStep(rts))
                decisionStepCounts[istep] = calcNumDecisionSteps(rts);
            else
                decisionStepCounts[istep] = -1;
        } 
        return true;
    }

    /**
     * Reflection accessors; an access failure yields null here and false in the setter instead of
     * an exception.
     */
    public Object getFieldObject( Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public boolean setFieldObject( Field field, Object value) {
        try {
            field.set(this, value);
            return true;
        } catch (IllegalAccessException e) {
            return false;
        } catch (IllegalArgumentException iae) {
            return false;
        }
    }

    /* 
     * OutputReport for alternative input...
     */
	@Override
	public void outputReport(AlternativeInputReport inputreport, org.jdom.Element localElement) {
		// Regular settings are written only in regular mode and the weekly hours only in weekly
		// mode; other modes report just the type.
		localElement.setAttribute("IntervalType", Integer.toString(_intervalType));
		if (_intervalType == DecisionSch.INTERVALTYPE_REGULAR) {
			localElement.setAttribute("RegularType", Integer.toString(_regularType));
			localElement.setAttribute("StartHour", Integer.toString(_startingHr));
			localElement.setAttribute("StartDOW", Integer.toString(_startingDOW));
			localElement.setAttribute("StartDOM", Integer.toString(_startingDOM));
		} else if (_intervalType == DecisionSch.INTERVALTYPE_WEEKLYSCH && _weeklySch != null) {
			for (int iweek=0; iweek<_weeklySch.length; ++iweek) {
				Vector weeklyvec = _weeklySch[iweek];
				// One child element per day index, named HoursOfDec0, HoursOfDec1 and so on, added
				// even when that day has no hours.
				org.jdom.Element weeklysch = new org.jdom.Element("HoursOfDec"+iweek);
				localElement.addContent(weeklysch);
				if (weeklyvec != null && weeklyvec.size() > 0) {
					String[] weekarray = new String[weeklyvec.size()];
					for (int ihr=0; ihr<weeklyvec.size(); ++ihr) 
						weekarray[ihr] = weeklyvec.get(ihr).toString();
					XMLUtilities.createArrayElements(weeklysch, weekarray);
				}
			}
		}
	}
}
