// Stand-in for the maker's hec.model.RunTimeStep: one step of a run window during a compute.
package hec.model;

import hec.heclib.util.HecTime;

import java.io.Serializable;

/** A position in a run window: step 0 is the lookback time. */
public class RunTimeStep implements Serializable, Cloneable {
    /** The step index in the run window. */
    public int step;
    /** The number of steps the compute runs over. */
    public int nstep;
    /** The run window. */
    public RunTimeWindow rtw;
    /** A compute state set and read by the model. */
    public int flag;

    /** A step with no run window yet (step 0); init or the fields set it later. */
    public RunTimeStep() {
    }

    public RunTimeStep(RunTimeWindow window) {
        rtw = window;
        nstep = window == null ? 0 : window.getNumSteps();
    }

    public RunTimeStep(RunTimeStep other) {
        init(other);
    }

    /** Copies the other step. */
    public void init(RunTimeStep other) {
        step = other.step;
        nstep = other.nstep;
        rtw = other.rtw;
        flag = other.flag;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /** The step before this one, or 0 at the first step. */
    public int getPrevStep() {
        return Math.max(0, step - 1);
    }

    public RunTimeWindow getRunTimeWindow() {
        return rtw;
    }

    public int getTotalNumSteps() {
        return rtw.getNumSteps() + 1;
    }

    public int getTimeStepMinutes() {
        return rtw.getTimeStepMinutes();
    }

    public int getTimeStepSeconds() {
        return rtw.getTimeStepSeconds();
    }

    public boolean isPerAvgTimeStep() {
        return rtw.isPerAvgTimeStep();
    }

    /** The time at the end of this step. */
    public HecTime getHecTime() {
        return rtw.getTimeAtStep(step);
    }

    /** Minutes since 31Dec1899 0000 of this step's time. */
    public int valueMinutes() {
        return getHecTime().getMinutes();
    }

    /** The julian day of this step's time. */
    public int hecJulian() {
        return getHecTime().julian();
    }

    /** Minutes past midnight of this step's time (1440 at the end of a day). */
    public int hecMinutes() {
        return getHecTime().minutesSinceMidnight();
    }

    public int month() {
        return getHecTime().month();
    }

    /** 0 for Sunday through 6 for Saturday. */
    public int getDayOfWeek() {
        return getDayOfWeek(getHecTime());
    }

    /** 0 for Sunday through 6 for Saturday. */
    public static int getDayOfWeek(HecTime time) {
        return time.dayOfWeek() - 1;
    }

    public String dateTimeString() {
        return getHecTime().dateAndTime(4);
    }

    public String dateTimeString(int style) {
        return getHecTime().dateAndTime(style);
    }

    @Override
    public RunTimeStep clone() {
        return new RunTimeStep(this);
    }

    @Override
    public String toString() {
        return step + " " + dateTimeString();
    }
}
