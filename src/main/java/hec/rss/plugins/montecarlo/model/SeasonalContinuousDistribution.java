/*
 * Represents one continuous distribution whose parameters change over the year. Each parameter, or
 * each row of an empirical table, is kept as a SeasonalRecord of values at reference-year times.
 * The distribution for a given day is rebuilt by interpolating every record at the current run
 * time step and passing the results to a constructor of the base distribution's class, found by
 * reflection. initialize sorts the entries by day, adds a Dec 31 entry when none is present, and
 * builds the records plus, for clip distributions, seasonal minimum and maximum records; read
 * collects entries and calls it at the end tag, and write emits the form read expects. The
 * step-setting methods move runTimeStep, which the probability methods, getParams and
 * getSeasonalRecord then read.
 */
package hec.rss.plugins.montecarlo.model;

import hec.heclib.util.HecTime;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.SeasonalRecord;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipData;
import hec.statistics.ClipDist;
import hec.statistics.EmpiricalClipDist;
import hec.statistics.EmpiricalDist;
import hec.statistics.EmpiricalDist.InterpType;
import hec.statistics.GammaClipDist;
import hec.statistics.GammaDist;
import hec.statistics.LinearMoments;
import hec.statistics.Log10NormalB17BClipDist;
import hec.statistics.Log10NormalClipDist;
import hec.statistics.LogNormalClipDist;
import hec.statistics.LogNormalDist;
import hec.statistics.MultiParametrizadDist;
import hec.statistics.NormalClipDist;
import hec.statistics.NormalDist;
import hec.statistics.ProductMoments;
import hec.statistics.TriangClipDist;
import hec.statistics.TriangDist;
import hec.statistics.UnifClipDist;
import hec.statistics.UnifDist;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rma.util.RMAIO;

/**
 * Acts as a ClipDist whose bounds come from clipData, which is null unless the supplied
 * distributions (or the clipData argument of the record constructor) were clip distributions.
 */
public class SeasonalContinuousDistribution extends AbstractContDist implements ClipDist {

	/**
	 * One record per value index, all on the same time array; getParams reads them in order, so
	 * record i feeds constructor argument i or empirical value i.
	 */
	private List<SeasonalRecord> records = new ArrayList<SeasonalRecord>();
	/**
	 * Template distribution: buildDistribution instantiates its class, and for empirical types it
	 * supplies the interpolation type and the cumulative probabilities used on every day.
	 */
	private AbstractContDist baseDist;
	/**
	 * Current position in the year; interpolation in getParams and clip lookups in
	 * buildDistribution use it, and setStep, setStartTime and setTime move it.
	 */
	private RunTimeStep runTimeStep = null;
	private String[] paramNames;
	private String type;
	/**
	 * Entry dates, sorted by julian day in initialize, with a Dec 31 date appended at the end when
	 * none was present.
	 */
	private List<HecTime> times;
	/**
	 * While false, the final entry is treated as a copy that closes the year: getHecTimes leaves
	 * it out and getCDF skips it. initialize sets it true only when the last entry's parameters
	 * differ from the first entry's.
	 */
	private boolean doesDec31Exist = false;

	/**
	 * Seasonal minimum and maximum bounds plus clip flags; stays null when no clip distributions
	 * were supplied.
	 */
	protected SeasonalClipData clipData;


	public SeasonalContinuousDistribution() {
		super();
	}

	/**
	 * Both lists are reordered in place by initialize and may gain a Dec 31 entry, so the caller
	 * sees those changes.
	 */
	public SeasonalContinuousDistribution(List<HecTime> times, List<AbstractContDist> distributions) {
		initialize(times, distributions);
	}

	public SeasonalContinuousDistribution(List<HecTime> times, List<AbstractContDist> distributions, RunTimeStep runTimeStep) {
		initialize(times, distributions);

		// Assigned after initialize because initialize installs a default whole-year step; this
		// replaces it.
		this.runTimeStep = runTimeStep;
	}

	/**
	 * The lists must be non-empty and the same length, with matching entries at each index; values
	 * are read by index from every entry, so each needs at least as many values as the first.
	 */
	public void initialize(List<HecTime> times, List<AbstractContDist> distributions){
		// Taken before sorting, so baseDist is the first distribution as passed in, not the
		// earliest by date.
		baseDist = distributions.get(0);
		this.times = times;



		//SORTS LIST OF TIMES/DISTRIBUTIONS
		List sortedTimes = new ArrayList();
		List sortedDists = new ArrayList();
		// Selection sort by julian day: each pass finds the smallest remaining day and moves that
		// time and its distribution together, so the two lists stay paired; ties keep the earlier
		// index. Example: 09/01, 03/01, 12/01 come out as 03/01, 09/01, 12/01.
		while(!times.isEmpty()){
			times.get(0).showTimeAsBeginningOfDay(true);
			int j = times.get(0).julian();
			int foundMin = 0;
			for(int i=1; i<times.size(); ++i){
				if(j > times.get(i).julian()){
					j = times.get(i).julian();
					foundMin = i;
				}
			}

			sortedTimes.add(times.get(foundMin));
			times.remove(foundMin);
			sortedDists.add(distributions.get(foundMin));
			distributions.remove(foundMin);
		}
		// Refills the now-empty input lists in sorted order, so the caller's lists and this.times
		// hold the result.
		Iterator<HecTime> iter = sortedTimes.iterator();
		while(iter.hasNext()){
			times.add(iter.next());
		}
		Iterator<AbstractContDist> iter2 = sortedDists.iterator();
		while(iter2.hasNext()){
			distributions.add(iter2.next());
		}

		//tests for a Dec 31 time; if missing, one is added with a copy of the first distribution
		boolean foundDay366 = false;
		for(int i = 0; i < times.size(); ++i){
			if(times.get(i).day() == 31 && times.get(i).month() == 12){
				foundDay366 = true;
				break;
			}
		}
		if(foundDay366 == false){
			doesDec31Exist = false;
			times.add(new HecTime("12/31/1900"));
			// After the sort, index 0 is the earliest entry, so the added Dec 31 entry repeats the
			// first season's values.
			AbstractContDist day365Dist = (AbstractContDist) distributions.get(0).clone();
			distributions.add(day365Dist);
		}

		int[] minutes = new int[times.size()];
		for(int i = 0; i < times.size(); ++i){
			// Maps each date to minutes in the reference year 1900 by taking the day number for
			// its month and day and multiplying by 1440; the input's own year is ignored, so a day
			// number of 60 becomes 86400.
			minutes[i] = HecTime.iymdjl(1900, times.get(i).month(), times.get(i).day()) * 1440;
		}

		// Number of records: rows of the empirical table, or the count of parameter values for
		// parametric distributions, both taken from the first entry.
		int numValues = 0;
		if(distributions.get(0) instanceof EmpiricalDist){
			numValues = ((EmpiricalDist) distributions.get(0)).getNumRows();
		}else{
			numValues = distributions.get(0).getParamVals().length;
		}

		// Transposes entries into records: record i holds the i-th value of every entry across the
		// sorted times.
		for(int i = 0; i < numValues; ++i){
			double[] values = new double[times.size()];
			for(int j = 0; j < times.size(); ++j){
				if(distributions.get(j) instanceof EmpiricalDist){
					values[j] = ((EmpiricalDist) distributions.get(j)).getValue(i);
				}else{
					values[j] = distributions.get(j).getParamVals()[i];
				}
			}
			SeasonalRecord record = new SeasonalRecord();
			record.setArrays(minutes, values);
			record.setInterpolationType(2);
			records.add(record);
		}

		// Multi-parametrized distributions contribute the names of their active parametrization.
		if(distributions.get(0) instanceof MultiParametrizadDist){
			paramNames = ((MultiParametrizadDist)distributions.get(0)).getActiveParamNames();
		}else{
			paramNames = distributions.get(0).getParamNames();
		}
		type = distributions.get(0).getType();

		//discrete
		if(distributions.get(0) instanceof EmpiricalDist){
			if(((EmpiricalDist) distributions.get(0)).getInterpType() == InterpType.STEP){
				type = "Discrete";
			}
		}


		//ClipData
		if (distributions.get(0) instanceof ClipDist) {
			double[] values = new double[times.size()];
			for (int i = 0; i < times.size(); ++i)
			{
				values[i] = ((ClipDist) distributions.get(i)).getClipData().getMinVal();
			}
			SeasonalRecord record = new SeasonalRecord();
			record.setArrays(minutes, values);
			record.setInterpolationType(2);
			clipData = new SeasonalClipData(this);
			clipData.setMinVal(record);

			double[] values2 = new double[times.size()];
			for (int i = 0; i < times.size(); ++i)
			{
				values2[i] = ((ClipDist) distributions.get(i)).getClipData()
						.getMaxVal();
			}

			SeasonalRecord record2 = new SeasonalRecord();
			record2.setArrays(minutes, values2);
			record2.setInterpolationType(2);
			clipData.setMaxVal(record2);

		}

		// Installs a default step over a whole year from 01/01; every call to initialize replaces
		// any earlier runTimeStep.
		RunTimeWindow runTimeWindow = new RunTimeWindow(new HecTime("01/01/00", "00:00:01"), new HecTime("12/31/00", "00:00:01"), new HecTime("01/02/00", "00:00:01"));
		runTimeWindow.setTimeStep(1, 3);
		this.runTimeStep = new RunTimeStep(runTimeWindow);

	//the Dec 31 entry counts as its own season only when it differs from the first one
	for(int i = 0; i<(this.getDist(this.getHecTimes().size()).getParamVals().length);i++){
		// While doesDec31Exist is false, getHecTimes().size() is one less than the entry count, so
		// this compares the last entry with the first, parameter by parameter, using exact
		// equality.
		if (this.getDist(this.getHecTimes().size()).getParamVals()[i] != this.getDist(0).getParamVals()[i]){
			this.setDoesDec31Exist(true);
			break;
		}
	}
	}

    /**
     * Builds a SeasonalContinuousDistribution from already prepared seasonal
     * parameter records. The entry times are read off the first record, and the clip
     * distribution's bounds and flags become the clip data of every entry.
     */
    public SeasonalContinuousDistribution(AbstractContDist baseDist, List<SeasonalRecord> records, ClipDist clipData,String[] paramNames,String type,RunTimeStep runTimeStep){
        // The records list is held rather than copied.
        this.baseDist = baseDist;
        this.records = records;
        this.paramNames = paramNames;
        this.type = type;
        this.runTimeStep = runTimeStep;
        this.times = new ArrayList<HecTime>();
        // Times are rebuilt from the first record's minute values, so every record must share that
        // time array; an empty list leaves times empty, and doesDec31Exist stays false.
        for(int i = 0; !records.isEmpty() && i < records.get(0).size(); i++){
            this.times.add(new HecTime(records.get(0).getTime(i), 1));
            this.times.get(i).showTimeAsBeginningOfDay(true);
        }
        if(clipData != null){
            this.clipData = new SeasonalClipData(this);
            this.clipData.setMinVal(clipData.getClipData().getMinVal());
            this.clipData.setMaxVal(clipData.getClipData().getMaxVal());
            this.clipData.setMaxClip(clipData.getClipData().hasMaxClip());
            this.clipData.setMinClip(clipData.getClipData().hasMinClip());
        }
    }

    /**
     * Builds the distribution for the day runTimeStep points at; each call creates a new object.
     */
    public AbstractContDist getDist(){
    	return buildDistribution(this.getParams());
    }

    /**
     * Returns constructor arguments for the current step. Empirical and Discrete types give three
     * items: the interpolation type, the base table's cumulative probabilities, and one
     * interpolated value per record, or empty arrays when the base table is empty. Other types
     * give one boxed Double per record, such as a mean and a standard deviation for a normal base.
     */
    public Object[] getParams(){
    	Object[] ret;
    	// Checked before Discrete. A missing interpolation type on baseDist is set on it
    	// permanently: LINEAR for Empirical and STEP for Discrete.
    	if( type.contains("Empirical") ){
    		ret = new Object[3];
    		if(((EmpiricalDist) baseDist).getInterpType() == null){
    			((EmpiricalDist) baseDist).setInterpType(InterpType.LINEAR);
    		}
    		ret[0] = ((EmpiricalDist) baseDist).getInterpType();
    		if( ((EmpiricalDist) baseDist).getValues().length > 0){
    			ret[0] = ((EmpiricalDist) baseDist).getInterpType();
    			ret[1] = ((EmpiricalDist) baseDist).getCumProbs();
    			double[] values = new double[records.size()];
    			for(int i = 0; i < records.size(); ++i){
    				values[i] = records.get(i).interpolate(runTimeStep);
    			}
    			ret[2] = values;
    		}else{
    			ret[1] = new double[0];
    			ret[2] = new double[0];
    		}
    	}else if (type.contains("Discrete")){
    		ret = new Object[3];
    		if(((EmpiricalDist) baseDist).getInterpType() == null){
    			((EmpiricalDist) baseDist).setInterpType(InterpType.STEP);
    		}
    		ret[0] = ((EmpiricalDist) baseDist).getInterpType();
    		if( ((EmpiricalDist) baseDist).getValues().length > 0){
    			ret[0] = ((EmpiricalDist) baseDist).getInterpType();
    			ret[1] = ((EmpiricalDist) baseDist).getCumProbs();
    			double[] values = new double[records.size()];
    			for(int i = 0; i < records.size(); ++i){
    				values[i] = records.get(i).interpolate(runTimeStep);
    			}
    			ret[2] = values;
    		}else{
    			ret[1] = new double[0];
    			ret[2] = new double[0];
    		}
    	}else{
    		ret = new Object[records.size()];
	    	for(int i=0; i<records.size(); i++){
	    		ret[i] = records.get(i).interpolate(runTimeStep);
	    	}
    	}
    	return ret;
    }

    public AbstractContDist getDist(int index){
    	return buildDistribution(this.getParams(index), index);
    }

    /**
     * Mirrors getParams() but reads the index-th stored value of each record instead of
     * interpolating, so index must be below the number of entry times.
     */
    public Object[] getParams(int index){
    	Object[] ret;
    	if(type.contains("Empirical") ){
    		ret = new Object[3];
			if(((EmpiricalDist) baseDist).getInterpType() == null){
				((EmpiricalDist) baseDist).setInterpType(InterpType.LINEAR);
			}
			ret[0] = ((EmpiricalDist) baseDist).getInterpType();
			if( ((EmpiricalDist) baseDist).getValues().length > 0){
				ret[1] = ((EmpiricalDist) baseDist).getCumProbs();
				double[] values = new double[records.size()];
				for(int i = 0; i < records.size(); ++i){
					values[i] = records.get(i).getDataArray()[index];
				}
				ret[2] = values;
			}else{
				ret[1] = new double[0];
				ret[2] = new double[0];
			}
		}else if (type.contains("Discrete")){
			ret = new Object[3];
			if(((EmpiricalDist) baseDist).getInterpType() == null){
				((EmpiricalDist) baseDist).setInterpType(InterpType.STEP);
			}
			ret[0] = ((EmpiricalDist) baseDist).getInterpType();
			if( ((EmpiricalDist) baseDist).getValues().length > 0){
				ret[1] = ((EmpiricalDist) baseDist).getCumProbs();
				double[] values = new double[records.size()];
				for(int i = 0; i < records.size(); ++i){
					values[i] = records.get(i).getDataArray()[index];
				}
				ret[2] = values;
			}else{
				ret[1] = new double[0];
				ret[2] = new double[0];
			}
		}else{
    	ret = new Object[records.size()];
    	for(int i=0; i<records.size(); i++){
    		ret[i] = records.get(i).getDataArray()[index];
    	}
		}
    	return ret;
    }

	/**
	 * Looks up a constructor of baseDist's exact class by the runtime classes of the arguments.
	 * Double is mapped to primitive double so constructors declared with double parameters match;
	 * other arguments, such as double[], must match the declared types exactly. Any reflection
	 * failure returns null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public AbstractContDist buildDistribution(Object[] params){
		try {
			Class[] classes = new Class[params.length];
			for(int i = 0; i<params.length; i++){
				Class c = params[i].getClass();
				if(c.equals(Double.class)){
					classes[i] = Double.TYPE;
				}else{
					classes[i] = c;
				}
			}

			Constructor<?> cons = baseDist.getClass().getDeclaredConstructor( classes );
			AbstractContDist ret = (AbstractContDist) cons.newInstance( params );
			// Copies the base's parametrization number so the new instance interprets its values
			// the same way baseDist does.
			if(baseDist instanceof MultiParametrizadDist){
				((MultiParametrizadDist)ret).setParametrizationNumber(((MultiParametrizadDist)baseDist).getParametrizationNumber());
			}
			// Non-empirical results are cast to ClipDist and given the seasonal bounds and flags
			// at the current step, overwriting what the constructor set.
			if(!(ret instanceof EmpiricalDist)){
				ClipData clipData = ((ClipDist) ret).getClipData();
				clipData.setMaxVal(getClipData(runTimeStep).getMaxVal());
				clipData.setMaxClip(getClipData(runTimeStep).hasMaxClip());
				clipData.setMinVal(getClipData(runTimeStep).getMinVal());
				clipData.setMinClip(getClipData(runTimeStep).hasMinClip());
			}
			return ret;
		} catch (InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException e) {
			return null;
		}
	}

	/**
	 * Same construction as buildDistribution(Object[]), but the clip bounds come from the entry at
	 * index rather than from the current step.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public AbstractContDist buildDistribution(Object[] params, int index){
		try {
			Class[] classes = new Class[params.length];
			for(int i = 0; i<params.length; i++){
				Class c = params[i].getClass();
				if(c.equals(Double.class)){
					classes[i] = Double.TYPE;
				}else{
					classes[i] = c;
				}
			}

			Constructor<?> cons = baseDist.getClass().getDeclaredConstructor( classes );
			AbstractContDist ret = (AbstractContDist) cons.newInstance( params );
			if(baseDist instanceof MultiParametrizadDist){
				((MultiParametrizadDist)ret).setParametrizationNumber(((MultiParametrizadDist)baseDist).getParametrizationNumber());
			}
			if(!(ret instanceof EmpiricalDist)){
				ClipData clipData = ((ClipDist) ret).getClipData();
				clipData.setMaxVal(getClipData(index).getMaxVal());
				clipData.setMaxClip(getClipData(index).hasMaxClip());
				clipData.setMinVal(getClipData(index).getMinVal());
				clipData.setMinClip(getClipData(index).hasMinClip());
			}
			return ret;
		} catch (InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException e) {
			return null;
		}
	}

	/**
	 * Reads key:value lines until SeasonalDistEnd. Time lines and nested distribution blocks are
	 * collected in order, so the n-th Time pairs with the n-th distribution. Blank lines are
	 * skipped, and if input ends before the end tag, initialize never runs.
	 */
	@Override
	public void read(BufferedReader reader) {
		List<HecTime> times = new ArrayList<HecTime>();
		List<AbstractContDist> distributions = new ArrayList<AbstractContDist>();
		boolean maxClip = false;
		boolean minClip = false;

		try {
			String line = reader.readLine();

			while(line != null){
				if(line.length() == 0){
					line = reader.readLine();
					continue;
				}

				String type = RMAIO.getType(line,":");
				String param = RMAIO.getParam(line,":");

				// The seasonal flags are set after initialize, which creates clipData without
				// them.
				if(type.equals("SeasonalDistEnd")){
					initialize(times, distributions);
					if(this.clipData != null){
						clipData.setMaxClip(maxClip);
						clipData.setMinClip(minClip);
					}
					return;
				}else if(type.equals("Time")){
					times.add(new HecTime(Integer.parseInt(param),1));
				}else if(type.equals("SeasonalMaxClip")){
					maxClip = Boolean.parseBoolean(param);
				}else if(type.equals("SeasonalMinClip")){
					minClip = Boolean.parseBoolean(param);
				} else if( type.contains("DistBegin") && !type.contains("Seasonal")) {
					String distName = type.substring(0, type.indexOf("DistBegin"));
					if(type.contains("Clip")){
						ClipDist dist = null;
						if(NormalClipDist.class.getName().contains(distName)) {
							dist = new NormalClipDist();
						} else if( UnifClipDist.class.toString().contains(distName)) {
							dist = new UnifClipDist();
						} else if( TriangClipDist.class.toString().contains(distName)) {
							dist = new TriangClipDist();
						} else if( LogNormalClipDist.class.toString().contains(distName)) {
							dist = new LogNormalClipDist();
						} else if( Log10NormalClipDist.class.toString().contains(distName)) {
							dist = new Log10NormalB17BClipDist();
						} else if( GammaClipDist.class.toString().contains(distName)) {
							dist = new GammaClipDist();
						} else if( EmpiricalClipDist.class.toString().contains(distName)) {
							dist = new EmpiricalClipDist();
						}
						// The nested distribution reads its own block from the same reader, so the
						// loop resumes at the line after the part it consumed.
						dist.read(reader);
						distributions.add((AbstractContDist)dist);
					}else{
						AbstractContDist dist = null;
						if(NormalDist.class.getName().contains(distName)) {
							dist = new NormalDist();
						} else if( UnifDist.class.toString().contains(distName)) {
							dist = new UnifClipDist();
						} else if( TriangDist.class.toString().contains(distName)) {
							dist = new TriangDist();
						} else if( LogNormalDist.class.toString().contains(distName)) {
							dist = new LogNormalDist();
						} else if( Log10NormalClipDist.class.toString().contains(distName)) {
							dist = new Log10NormalB17BClipDist();
						} else if( GammaDist.class.toString().contains(distName)) {
							dist = new GammaDist();
						} else if( EmpiricalDist.class.toString().contains(distName)) {
							dist = new EmpiricalDist();
						}
						dist.read(reader);
						distributions.add(dist);
					}
				}
				line = reader.readLine();
			}
		} catch (IOException e) {
			System.out.println("Failed to read NormalClipDist Data.   " + e.getCause());
			e.printStackTrace();
		}

	}

	/**
	 * Each stored time is written in minutes and followed by that entry's distribution block,
	 * built from its exact stored values, then come the seasonal clip flags and the end tag. With
	 * no records, a single entry at 1440 minutes carrying baseDist is written.
	 */
	@Override
	public void write(BufferedWriter writer) {
		RMAIO.fout(writer, "SeasonalDistBegin");
		if(!records.isEmpty()){
			for(int i = 0; i<records.get(0).size(); i++){
				RMAIO.fout(writer, "Time:" + records.get(0).getTime(i));
				buildDistribution(getParams(i), i).write(writer);
			}
		}else{
			RMAIO.fout(writer, "Time:" + 1440);
			baseDist.write(writer);
		}
		if(this.clipData == null){
			RMAIO.fout(writer, "SeasonalMaxClip:" + false);
			RMAIO.fout(writer, "SeasonalMinClip:" + false);
		}else{
			RMAIO.fout(writer, "SeasonalMaxClip:" + clipData.hasMaxClip());
			RMAIO.fout(writer, "SeasonalMinClip:" + clipData.hasMinClip());
		}

		RMAIO.fout(writer, "SeasonalDistEnd");
	}


	/**
	 * Demonstration: reads the sample text and moves the step to index 424. It prints the first
	 * two parameter names and values and the clip bounds of the distribution there, then writes
	 * the whole object to standard output.
	 */
	public static void main(String[] args){
		List<HecTime> list = new ArrayList<HecTime>();
		list.add(new HecTime("09/01/00"));
		list.add(new HecTime("03/01/00"));
		list.add(new HecTime("12/01/00"));

		List<AbstractContDist> list2 = new ArrayList<AbstractContDist>();
		ClipDist normalD = new NormalClipDist(10., 8.);
		normalD.getClipData().setMaxVal(20.0);
		normalD.getClipData().setMinVal(0.0);
		list2.add((AbstractContDist)normalD);

		normalD = new NormalClipDist(15., 8.);
		normalD.getClipData().setMaxVal(20.0);
		normalD.getClipData().setMinVal(0.0);
		list2.add((AbstractContDist)normalD);

		normalD = new NormalClipDist(5., 8.);
		normalD.getClipData().setMaxVal(20.0);
		normalD.getClipData().setMinVal(0.0);
		list2.add((AbstractContDist)normalD);

		SeasonalContinuousDistribution ncd = new SeasonalContinuousDistribution();
		ncd.read( new BufferedReader( new StringReader( getInputString() ) ) );


		RunTimeWindow runTimeWindow = new RunTimeWindow(new HecTime("01/01/00", "00:00:01"), new HecTime("12/31/00", "00:00:01"), new HecTime("01/02/00", "00:00:01"));
		runTimeWindow.setTimeStep(1, 3);
		RunTimeStep runTimeStep = new RunTimeStep(runTimeWindow);
		runTimeStep.getHecTime();
		runTimeStep.setStep(424);
		ncd.runTimeStep = runTimeStep;
		String output = "" + ncd.getDist().getParamNames()[0] + ":" + ncd.getDist().getParamVals()[0] +
										"\n"+ncd.getDist().getParamNames()[1] + ":" + ncd.getDist().getParamVals()[1];

				if(ncd.getDist() instanceof ClipDist ){
					output = output.concat(((ClipDist)ncd.getDist()).getClipData().getMaxVal() + " " + ((ClipDist)ncd.getDist()).getClipData().getMinVal());
				}
				System.out.println(output);

				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter( System.out ) );

				ncd.write(writer);

				try {
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}

	/**
	 * Sample serialized input with five entries. Each Time is 1440 times a day count: 1, 60, 244,
	 * 335 and 365. The first and last entries share a mean but have different minimum clip values.
	 */
	public static String getInputString(){
		return "SeasonalDistBegin" + System.getProperty( "line.separator" ) +
				"Time:" + "1440" + System.getProperty( "line.separator" ) +
				"NormalClipDistBegin" + System.getProperty( "line.separator" ) +
				"Mean:" + "8.333333333333334" + System.getProperty( "line.separator" ) +
				"Stdv:" + "8.0" + System.getProperty( "line.separator" ) +
				"ClipDataBegin" + System.getProperty( "line.separator" ) +
				"MinClip:" + "true" + System.getProperty( "line.separator" ) +
				"MinVal:" + "10.0" + System.getProperty( "line.separator" ) +
				"MaxClip:" + "false" + System.getProperty( "line.separator" ) +
				"MaxVal:" + "20.0" + System.getProperty( "line.separator" ) +
				"ClipDataEnd" + System.getProperty( "line.separator" ) +
				"NormalClipDistEnd" + System.getProperty( "line.separator" ) +

				"Time:" + "86400" + System.getProperty( "line.separator" ) +
				"NormalClipDistBegin" + System.getProperty( "line.separator" ) +
				"Mean:" + "15.0" + System.getProperty( "line.separator" ) +
				"Stdv:" + "8.0" + System.getProperty( "line.separator" ) +
				"ClipDataBegin" + System.getProperty( "line.separator" ) +
				"MinClip:" + "false" + System.getProperty( "line.separator" ) +
				"MinVal:" + "0.0" + System.getProperty( "line.separator" ) +
				"MaxClip:" + "true" + System.getProperty( "line.separator" ) +
				"MaxVal:" + "10.0" + System.getProperty( "line.separator" ) +
				"ClipDataEnd" + System.getProperty( "line.separator" ) +
				"NormalClipDistEnd" + System.getProperty( "line.separator" ) +

				"Time:" + "351360" + System.getProperty( "line.separator" ) +
				"NormalClipDistBegin" + System.getProperty( "line.separator" ) +
				"Mean:" + "10.0" + System.getProperty( "line.separator" ) +
				"Stdv:" + "1.0" + System.getProperty( "line.separator" ) +
				"ClipDataBegin" + System.getProperty( "line.separator" ) +
				"MinClip:" + "false" + System.getProperty( "line.separator" ) +
				"MinVal:" + "0.0" + System.getProperty( "line.separator" ) +
				"MaxClip:" + "false" + System.getProperty( "line.separator" ) +
				"MaxVal:" + "20.0" + System.getProperty( "line.separator" ) +
				"ClipDataEnd" + System.getProperty( "line.separator" ) +
				"NormalClipDistEnd" + System.getProperty( "line.separator" ) +

				"Time:" + "482400" + System.getProperty( "line.separator" ) +
				"NormalClipDistBegin" + System.getProperty( "line.separator" ) +
				"Mean:" + "5.0" + System.getProperty( "line.separator" ) +
				"Stdv:" + "8.0" + System.getProperty( "line.separator" ) +
				"ClipDataBegin" + System.getProperty( "line.separator" ) +
				"MinClip:" + "false" + System.getProperty( "line.separator" ) +
				"MinVal:" + "0.0" + System.getProperty( "line.separator" ) +
				"MaxClip:" + "false" + System.getProperty( "line.separator" ) +
				"MaxVal:" + "20.0" + System.getProperty( "line.separator" ) +
				"ClipDataEnd" + System.getProperty( "line.separator" ) +
				"NormalClipDistEnd" + System.getProperty( "line.separator" ) +

				"Time:" + "525600" + System.getProperty( "line.separator" ) +
				"NormalClipDistBegin" + System.getProperty( "line.separator" ) +
				"Mean:" + "8.333333333333334" + System.getProperty( "line.separator" ) +
				"Stdv:" + "8.0" + System.getProperty( "line.separator" ) +
				"ClipDataBegin" + System.getProperty( "line.separator" ) +
				"MinClip:" + "true" + System.getProperty( "line.separator" ) +
				"MinVal:" + "5.0" + System.getProperty( "line.separator" ) +
				"MaxClip:" + "false" + System.getProperty( "line.separator" ) +
				"MaxVal:" + "20.0" + System.getProperty( "line.separator" ) +
				"ClipDataEnd" + System.getProperty( "line.separator" ) +
				"NormalClipDistEnd" + System.getProperty( "line.separator" ) +


				"SeasonalDistEnd";
	}

	/**
	 * getPDF, getCDF and invCDF work on a distribution freshly built for the current step, so
	 * moving runTimeStep changes their results.
	 */
	@Override
	public double getPDF(double x) {
		return getDist().getPDF(x);
	}

	@Override
	public double getCDF(double x) {
		return getDist().getCDF(x);
	}

	@Override
	public double invCDF(double prob) {
		return getDist().invCDF(prob);
	}

	public boolean fitSampleData(ProductMoments moments) {
		return false;
	}

	public boolean fitSampleData(LinearMoments moments) {
		return false;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String[] getParamNames() {
		return paramNames;
	}

	public void setParamVals(double[] paramVals) {
	}

	/**
	 * Calls getParams once per element. Empirical types return an empty array, because their first
	 * argument is an interpolation type rather than a Double.
	 */
	@Override
	public double[] getParamVals() {
		double[] returnVals = new double[getParams().length];
		for(int i = 0; i < returnVals.length; ++i){
			if(getParams()[i] instanceof Double){
				returnVals[i] = (Double) getParams()[i];
			}else{
				return new double[]{};
			}
		}
		return returnVals;
	}

	public Object getClipDist() {
		return null;
	}

	@Override
	public ClipData getClipData() {
		return clipData;
	}

	/**
	 * Requires clipData, which is null when the entries were not clip distributions.
	 */
	public ClipData getClipData(int index){
		return clipData.getClipData(index);
	}

	public ClipData getClipData(RunTimeStep runTimeStep){
		return clipData.getClipData(runTimeStep);
	}

	/**
	 * Without clip data, the current distribution's own parameter names are returned instead.
	 */
	@Override
	public String[] getClipParamNames() {
		if(clipData == null){
			return getDist().getParamNames();
		}
		return getClipData().getClipParamNames();
	}

	@Override
	public double[] getClipParamVals() {
		if(clipData == null){
			return getDist().getParamVals();
		}
		return getClipData().getClipParamVals();
	}

	public double[] getClipParamVals(RunTimeStep runTimeStep) {
		if(clipData == null){
			return getDist().getParamVals();
		}
		return getClipData(runTimeStep).getClipParamVals();
	}

	@Override
	public String getSummaryClip(String methodName) {
		if(clipData == null){
			return getDist().getSummaryDef(methodName);
		}
		return getClipData().getSummary(methodName);
	}

	/**
	 * Returns copies. While doesDec31Exist is false, the final Dec 31 entry is left out, so
	 * callers see only distinct seasons.
	 */
	public List<HecTime> getHecTimes(){
		List<HecTime> ret = new ArrayList<HecTime>();

		for(int i = 0; i < times.size(); i++){
			if( i == times.size() - 1 && doesDec31Exist == false ){
				break;
			}
			ret.add(new HecTime(times.get(i)));
		}

		return ret;
	}
	public List<HecTime> getFullHecTimes(){
		List<HecTime> ret = new ArrayList<HecTime>();

		for(int i = 0; i < times.size(); i++){
			ret.add(new HecTime(times.get(i)));
		}

		return ret;
	}



	/**
	 * Rebuilds the copy through the list constructor from each entry's distribution, which
	 * re-derives the records and doesDec31Exist. For non-empirical bases it then copies this
	 * object's clip flags and replaces the seasonal min and max records with clones. The run step
	 * is copied, so the clone starts at the same position.
	 */
	@Override
	public SeasonalContinuousDistribution clone(){
		List<HecTime> newTimes = new ArrayList<HecTime>();
		List<AbstractContDist> newDists = new ArrayList<AbstractContDist>();

		for(int i = 0; i < times.size(); ++i){
			newTimes.add((HecTime) times.get(i).clone());
			// Without records, each entry is given a copy of baseDist.
			if(records.size()>0){
				newDists.add((AbstractContDist) getDist(i).clone());
			}else{
				newDists.add((AbstractContDist)baseDist.clone());
			}
		}

		SeasonalContinuousDistribution ret = new SeasonalContinuousDistribution(newTimes, newDists, new RunTimeStep(runTimeStep));
		if(!(baseDist instanceof EmpiricalDist)){
			SeasonalClipData newClip = (SeasonalClipData) ret.getClipData();
			newClip.setMaxVal(getClipData().getMaxVal());
			newClip.setMaxClip(getClipData().hasMaxClip());
			newClip.setMinVal(getClipData().getMinVal());
			newClip.setMinClip(getClipData().hasMinClip());
			try {
				newClip.setMaxVal((SeasonalRecord)  ( (SeasonalClipData) getClipData()).getMaxValRecord().clone());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				newClip.setMinVal((SeasonalRecord) ( (SeasonalClipData) getClipData()).getMinValRecord().clone());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Turns minutes into a date and sets the step to that month and day's 1900 day number; unlike
	 * setTime, nothing is subtracted.
	 */
	public void setStep(int minutes){
		HecTime stepTime = new HecTime(minutes, 11);
		runTimeStep.getRunTimeWindow().getTimeStep();
		runTimeStep.setStep(HecTime.iymdjl(1900, stepTime.month(), stepTime.day()));
	}

	/**
	 * Sets the step to one less than the date's 1900 day number, so a date with day number d gives
	 * step d-1; setTime does the same.
	 */
	public void setStartTime(HecTime hecTime){
		runTimeStep.getRunTimeWindow().getTimeStep();
		runTimeStep.setStep(HecTime.iymdjl(1900, hecTime.month(), hecTime.day()) - 1);
	}
	public void setTime(HecTime hecTime){
		runTimeStep.getRunTimeWindow().getTimeStep();
		runTimeStep.setStep(HecTime.iymdjl(1900, hecTime.month(), hecTime.day()) - 1);
	}

	/**
	 * Reads the window's start time, not the current step, and drops the last four characters of
	 * its style-1 date text.
	 */
	public String getCurrentTimeString(){
		HecTime currentTime = runTimeStep.getRunTimeWindow().getStartTime();
		currentTime.showTimeAsBeginningOfDay(true);


		String retval = currentTime.date(1);
		retval = retval.substring( 0, retval.length() -  4 );
		return retval;
	}

	/**
	 * Builds a record of the value at probability cdf for each given time. Each step is set one
	 * day (1440 minutes) before the given time, and the caller's array itself becomes the record's
	 * time array.
	 */
	public SeasonalRecord getSeasonalRecord(double cdf, int[] times){
		SeasonalRecord ret = new SeasonalRecord();
		double[] values = new double[times.length];
		for(int i = 0; i < times.length; ++i){
			setStep(times[i] - 1440);
			HecTime curTime = new HecTime(times[i], 11);
			// the given times are replaced by their 1900 reference times
			times[i] = HecTime.iymdjl(1900, curTime.month(), curTime.day()) * 1440;
			values[i] = getDist().invCDF(cdf);
		}
		ret.setArrays(times, values);
		return ret;
	}

	/**
	 * Gives the seasonal quantile curve: for each stored entry time, the step is set from its 1900
	 * minutes and the inverse CDF at cdf is taken. For example, cdf 0.5 of a normal entry gives
	 * its mean.
	 */
	public SeasonalRecord getSeasonalRecord(double cdf){
		SeasonalRecord ret = new SeasonalRecord();
		double[] values = new double[times.size()];
		int[] year1900ReferenceTimes = new int[times.size()];
		for(int i = 0; i < times.size(); ++i){
			year1900ReferenceTimes[i] = HecTime.iymdjl(1900, times.get(i).month(), times.get(i).day()) * 1440;
			setStep(year1900ReferenceTimes[i]);
			values[i] = getDist().invCDF(cdf);
		}
		ret.setArrays(year1900ReferenceTimes, values);
		ret.setInterpolationType(2);

		return ret;
	}

	/**
	 * Returns the most extreme CDF of the given values across the seasons. At each stored time the
	 * step is set, and the CDF farthest from 0.5 is kept: CDFs 0.4, 0.8 and 0.1 give 0.1, since
	 * its distance 0.4 exceeds 0.1 and 0.3. A one-value record is tested unchanged at every time,
	 * and no records gives 1.0.
	 */
	public double getCDF(SeasonalRecord values){
		if(this.records.isEmpty()){
			return 1.0;
		}
		int timeCount = this.records.get(0).getTimeArray().length;
		// The closing Dec 31 copy is skipped unless it is a distinct season.
		if(!doesDec31Exist){
			timeCount--;
		}
		double  cdf = 0.5;
		for(int i = 0; i < timeCount; ++i){
			setStep(this.records.get(0).getTimeArray()[i]);
			double curCDF = 0;
			if(values.getTimeArray().length == 1){
				curCDF = getDist().getCDF(values.getDataArray()[0]);
			}else{
			curCDF = getDist().getCDF(values.interpolate(new HecTime(this.records.get(0).getTimeArray()[i], 11)));
			}
			if(Math.abs(curCDF-0.5)>Math.abs(cdf-0.5)){
					cdf = curCDF;
			}
		}
		return cdf;
	}

	public void setDoesDec31Exist(boolean doesDec31Exist) {
		this.doesDec31Exist = doesDec31Exist;
	}

	/**
	 * Treats record values as percentages and turns them into absolute values: each value becomes
	 * value/100 times the given record's step value at the same time, so 50 with a multiplier of
	 * 200 gives 100. Parameters named Shape are left unchanged.
	 */
	protected void convertFromPercent(SeasonalRecord record){
		if(records.isEmpty()){
			return;
		}
		// Multi-parametrized values are scaled in their second parametrization: storeParams2
		// converts the records first and storeParams1 converts them back, so these two calls must
		// bracket the loop.
		if(baseDist instanceof MultiParametrizadDist){
			storeParams2();
		}
		int[] times = records.get(0).getTimeArray();

		for(int i = 0; i < times.length; ++i){
			double multiplier = record.interpolateStepValue(times[i]);
			for(int j = 0; j < records.size(); ++j){
				if((paramNames.length <= j || !paramNames[j].equals("Shape")) ){
					double valueMultiplier = (records.get(j).getValue(i))/100.;
					records.get(j).getDataArray()[i] = multiplier*valueMultiplier;
				}
			}
		}
		if(baseDist instanceof MultiParametrizadDist){
			storeParams1();
		}
	}

	/**
	 * Rewrites the records from the first parametrization to the second: for each time, it builds
	 * a distribution from that time's values and stores its getParams2 values.
	 */
	private void storeParams2(){
				//updates parameter values
				int[] times = records.get(0).getTimeArray();
				double[][] values = new double[records.size()][times.length];
				for(int i = 0; i < times.length; ++i){
					Object[] params = new Object[records.size()];
					for(int j = 0; j < params.length; ++j){
						params[j] = records.get(j).getDataArray()[i];

					}

					MultiParametrizadDist seasonDist = (MultiParametrizadDist) buildDistribution(params);
					for(int j = 0; j < params.length; ++j){
						values[j][i] = seasonDist.getParams2()[j];
					}
				}
				for(int i = 0; i < records.size(); ++i){
					records.get(i).setArrays(times, values[i]);
				}
	}

	/**
	 * Inverse of storeParams2: each time's values are loaded through setParams2 and the records
	 * are rewritten with getParams1, so the records must already be in the second form.
	 */
	private void storeParams1(){
		//updates parameter values
		int[] times = records.get(0).getTimeArray();
		double[][] values = new double[records.size()][times.length];
		for(int i = 0; i < times.length; ++i){
			Object[] params = new Object[records.size()];
			for(int j = 0; j < params.length; ++j){
				params[j] = records.get(j).getDataArray()[i];
			}
			MultiParametrizadDist seasonDist = (MultiParametrizadDist) buildDistribution(params);
			double[] params2 = new double[params.length];
			for(int j = 0; j< params.length; j++){
				params2[j] = (double)params[j];
			}
			seasonDist.setParams2(params2);
			for(int j = 0; j < params.length; ++j){
				values[j][i] = seasonDist.getParams1()[j];
			}
		}
		for(int i = 0; i < records.size(); ++i){
			records.get(i).setArrays(times, values[i]);
		}
	}

	/**
	 * Same scaling as the SeasonalRecord version, with values[0] as a fixed multiplier at every
	 * time; records must not be empty here.
	 */
	protected void convertFromPercent(Double[] values) {
		if( baseDist instanceof MultiParametrizadDist ){
			storeParams2();
		}
		int[] times = records.get(0).getTimeArray();
		for (int i = 0; i < times.length; ++i) {
			for (int j = 0; j < records.size(); ++j) {
				if( paramNames.length > j && paramNames[j].equals("Shape")) {
					continue;
				}

				double valueMultiplier = (records.get(j).getValue(i)) / 100.;
				records.get(j).getDataArray()[i] = values[0] * valueMultiplier;
			}
		}

		if( baseDist instanceof MultiParametrizadDist ){
			storeParams1();
		}
	}

	/**
	 * Reverse of convertFromPercent: each non-Shape value becomes value divided by the argument,
	 * times 100, so 30 against 60 gives 50. setStep leaves runTimeStep at the last time, and a
	 * zero divisor gives an infinite or NaN entry.
	 */
	protected void convertToPercent(Double value){
		if(baseDist instanceof MultiParametrizadDist){
			storeParams2();
		}
		int[] times = records.get(0).getTimeArray();
		for(int i = 0; i < times.length; ++i){
			for(int j = 0; j < records.size(); ++j){
				if( paramNames.length > j && paramNames[j].equals("Shape")) {
					continue;
				}

				setStep(times[i]);
				double valueMultiplier = (records.get(j).getValue(i));

				records.get(j).getDataArray()[i] = (valueMultiplier/value)*100;

			}
		}
		if(baseDist instanceof MultiParametrizadDist){
			storeParams1();
		}
	}

	/**
	 * Reverse of convertFromPercent(SeasonalRecord): each value is divided by the given record's
	 * step value at the same time and multiplied by 100.
	 */
	protected void convertToPercent(SeasonalRecord records){
		if(baseDist instanceof MultiParametrizadDist){
			storeParams2();
		}
		int[] times = this.records.get(0).getTimeArray();
		for(int i = 0; i < times.length; ++i){
			double multiplier = records.interpolateStepValue(times[i]);
			for(int j = 0; j < this.records.size(); ++j){
				if( paramNames.length > j && paramNames[j].equals("Shape")) {
					continue;
				}
				double valueMultiplier = (this.records.get(j).getValue(i));
				this.records.get(j).getDataArray()[i] = (valueMultiplier/multiplier)*100;
			}
		}
		if(baseDist instanceof MultiParametrizadDist){
			storeParams1();
		}
	}

	public boolean checkConsistency() {
		return false;
	}


	public SeasonalRecord getMaximumValueRecord(){
		return clipData.getMaxValRecord();
	}

	public SeasonalRecord getMinimumValueRecord(){
		return clipData.getMinValRecord();
	}

	public void setMaxVal(SeasonalRecord record){
		clipData.setMaxVal(record);
	}

	public void setMinVal(SeasonalRecord record){
		clipData.setMinVal(record);
	}

	public RunTimeStep getRunTimeStep() {
		return runTimeStep;
	}
	/**
	 * Returns a copy of the template distribution cast to ClipDist.
	 */
	public ClipDist getDefaultDist(){
		return (ClipDist)baseDist.clone();
	}
}
