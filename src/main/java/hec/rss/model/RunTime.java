/*
 * Snapshot of one model time step, built from a RunTimeStep or moved forward in place one step at
 * a time. The julian day and the minutes within that day are the base values, and the date and
 * time strings and the year, month and day fields are derived from them.
 */
package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.model.RunTimeStep;

/**
 * Derived from {@link hec.model.RunTime}, this is a snapshot of the date and time of a particular step
 * during a run of the model.
 */
public class RunTime extends hec.model.RunTime implements Cloneable{
	public int flag=0;
	
	public RunTime() {
		super();
	}
	public RunTime(RunTimeStep rts){
		this.dateString=rts.getHecTime().date(4);
		this.timeString=rts.getHecTime().hourMinutes();
		this.hecJul=rts.hecJulian();
		this.hecMin=rts.hecMinutes();
		this.month=rts.month();
		this.day=rts.getHecTime().day();
		this.year=rts.getHecTime().year()	;
		this.step=rts.step;
		this.dtMin=rts.getTimeStepMinutes();
		this.dt=rts.getTimeStepSeconds();
		this.numSteps=rts.rtw.getNumSteps();
		this.flag=rts.flag;
	}
	/**
	 * Combines day and minute counts: hecJul 3 and hecMin 90 give 3*1440+90 = 4410 minutes.
	 */
	public int julianMinutes(){return hecJul*1440+ hecMin;}
	public String dateTimeString(){
		HecTime ht = new HecTime();
		ht.set(this.julianMinutes());
		return ht.dateAndTime(4);
	}
	public int monthOfTime(){
		HecTime ht = new HecTime();
		ht.set(this.julianMinutes());
		return ht.month();
	}
	/**
	 * Shallow copy through Object.clone, so field values are copied as they are.
	 */
	public Object clone(){
		Object ret=null;
		try {
			ret=super.clone();
		} catch (CloneNotSupportedException e) {
			// cannot happen, the class implements Cloneable
		}
		return ret;
	}
	/**
	 * Adds one interval of dtMin minutes through HecTime.inctim. It then rebuilds year, month, day
	 * and both strings from the new julian day and minutes, so every field stays consistent with
	 * the others.
	 */
	public void advanceStep(){
		int [] mins=new int[1];
		int []date=new int[1];
		int [] dmy=new int[3];
		HecTime.inctim(dtMin, 1, hecJul,hecMin,date,mins);
		HecTime.jliymd(date[0],dmy);
		++step;
		hecJul=date[0];
		hecMin=mins[0];
		year=dmy[0];
		month=dmy[1];
		day=dmy[2];
		dateString = HecTime.juldat(hecJul,4);
		stringContainer sct = new stringContainer();
		HecTime.m2ihm(hecMin, sct);
		timeString=sct.string;
		
	}
}
