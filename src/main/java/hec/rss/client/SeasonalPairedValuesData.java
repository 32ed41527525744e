/*
 * Turns one seasonal cycle of paired values into plot arrays that repeat that cycle over several
 * years, in minutes, for a graph. setData(SeasonalPairedValues) copies the record's times and
 * per-curve values into tdataOrg/ydataOrg and closes the cycle with a point one year after the
 * first. calcPlotArrays then expands those originals into tdata/ydata according to the time
 * interpolation type. getBounds, interpolateValue and getNearestDataPt read only tdata/ydata.
 * Observers receive "reset data" whenever the data is replaced.
 */
package hec.rss.client;

import hec.geometry.WorldPt;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dObject;
import hec.model.Interpolate;
import hec.model.SeasonalPairedValues;
import hec.rss.model.RunTime;

import rma.util.RMAConst;

/**
 * Plot data for the curves of seasonal paired values data
 */
public class SeasonalPairedValuesData extends G2dData implements G2dObject
{
    /**
     * Plot arrays: times in minutes, and values indexed as ydata[curve][point], so every curve
     * shares the one time array.
     */
    public int[] tdata;
    public double[][] ydata;
    /**
     * One seasonal cycle as set from the record, plus a closing point; calcPlotArrays rebuilds
     * tdata/ydata from these.
     */
    public int[] tdataOrg;
    public double[][] ydataOrg;
    public int numberCurves = 0;
    public  String xtype;
    public  String ytype;
    protected SeasonalPairedValues _sr = null;
    protected String _interpolationType = "linear";
    protected String _timeInterpolationType = "linear";
    /**
     * Years to plot; calcPlotArrays raises it to at least the record's year count and turns zero
     * or negative into 1.
     */
    protected int _nyears = 1;
    boolean _loaded = false;
    /**
     * Index of the time interval from the last lookup; the start value -2 forces a search on the
     * first call.
     */
    private transient int cachedInterval = -2;
    boolean _successfullCalculation = true;

    public SeasonalPairedValuesData()
    {
        this(true);
    }

    public SeasonalPairedValuesData(boolean createDefault)
    {
        super();
        name = "Seasonal Data";
        xunits = "Minutes";
        yunits = "yunits";
        if(createDefault)
        	createDefaultData();
    }

    protected void createDefaultData()
    {
        name = "Simple Table Seasonal Data";
        xunits = "xunits";
        yunits = "yunits";
        // A single curve of 100 points, one per minute; the sine takes the minute count as
        // radians.
        int n = 100;
        tdata = new int[n];
        ydata = new double[1][n];
        numberCurves=1;
        for(int i = 0; i < n; i++)
        {
            tdata[i] = i; //minute
            ydata[0][i] = 5 * Math.sin(tdata[i]);
        }
    }

    @Override
    public String getXAxisName()
    {
        return "Minutes";
    }

    @Override
    public String getYAxisName()
    {
        return yunits;
    }

    public int getXAxisType()
    {
        return 2;
    }

    public int getYAxisType()
    {
        return 0;
    }

    public void setData(int[] x, double[][] y)
    {
        if(x == null || y == null)
        {
            return;
        }
        // When _sr is already set, calcPlotArrays replaces these arrays with ones rebuilt from
        // tdataOrg/ydataOrg; with no _sr they stay as passed.
        tdata = x;
        ydata = y;
        bounds = null;
        calcPlotArrays();
        setChanged();
        notifyObservers("reset data");
        clearChanged();
    }
    public void setData(SeasonalPairedValues sr)
    {
        _sr = sr;
        // _sr is stored before these checks, so a record with fewer than two times or no x values
        // is kept while the plot arrays stay unchanged.
        if(_sr == null || _sr.getTimeArray() == null || _sr.getTimeArray().length < 2)
				{
            return;
        }
				if(_sr.getXArray() == null || _sr.getXArray().length <= 0)
				{
            return;
				}
        int[] tmp = _sr.getTimeArray();
        // One slot more than the record's times, for the point that closes the cycle.
        int n = tmp.length + 1;
        tdataOrg = new int[n];
        System.arraycopy(tmp, 0, tdataOrg, 0, n - 1);
        // close the cycle one year after the first time
        tdataOrg[n - 1] = tdataOrg[0] + 365 * 1440;
        // Each x value of the record becomes one curve.
        numberCurves = _sr.getXArray().length;
        double[][] tmpy = _sr.getYData();
        ydataOrg = new double[numberCurves][n];
        for(int curve = 0; curve < numberCurves; curve++)
        {
            for(int i = 0; i < n - 1; i++)
            {
                // The record's values are laid out [time][curve]; here they are transposed to
                // [curve][time].
                ydataOrg[curve][i] = tmpy[i][curve];
            }
            // The closing point repeats the first value, so the cycle ends where it began.
            ydataOrg[curve][n - 1] = ydataOrg[curve][0];
        }
        setUnitSystem(_sr.getUnitSystem());
        setGmtOffset(_sr.getGmtOffset());
        setYParameterId(_sr.getParamYId());
        calcPlotArrays();
        bounds = null;
        setChanged();
        notifyObservers("reset data");
    }

    public void setInterpolationType(String type)
    {
        // Names match without regard to case, and any other name is ignored; a null type throws a
        // NullPointerException.
        if(type.equalsIgnoreCase("linear") ||
            type.equalsIgnoreCase("step") ||
            type.equalsIgnoreCase("cubic"))
        {
            _interpolationType = type;
        }
    }

    public void setTimeInterpolationType(String type)
    {
        if(type.equalsIgnoreCase("linear") ||
            type.equalsIgnoreCase("step") ||
            type.equalsIgnoreCase("cubic"))
        {
            _timeInterpolationType = type;
        }
    }

    public void setTimeInterpolationType(int type)
    {
        // 1 selects cubic, 2 selects step, and any other code gives linear.
        _timeInterpolationType = "linear";
        if(type == 1)
        {
            _timeInterpolationType = "cubic";
        }
        if(type == 2)
        {
            _timeInterpolationType = "step";
        }
    }

    public void setPlotYears(int nyears)
    {
        _nyears = nyears;
    }

    public boolean calcPlotArrays()
    {
        if(_sr == null)
        {
            return false;
        }
        int[] rundate = tdataOrg;
        double[][] ydata = ydataOrg;
        if(rundate == null || rundate.length < 2 || ydata == null)
        {
            _successfullCalculation = false;
            return false;
        }
        int n = rundate.length;
        int dataYears = _sr.getYears();
        if(dataYears <= 0)
        {
            _successfullCalculation = false;
            return false;
        }
        if(_nyears <= 0)
        {
            _nyears = 1;
        }
        if(_nyears < dataYears)
        { // at least as many as the data has
            _nyears = dataYears;
        }
        int nNew = 0;
        int yearTime = rundate[0] + _nyears * 365 * 1440;
        // Counts the points that fit: the cycle is shifted by dataYears years per pass, and a
        // point is kept while its shifted time does not pass yearTime. Example with times 0,
        // 100000 and 525600 (the closing point), dataYears 1 and _nyears 2: yearTime is 1051200,
        // and the passes at 0 and 525600 count two points each, so nNew is 4.
        for(int dt = 0; dt < yearTime; dt += dataYears * 1440 * 365)
        {
            for(int i = 0; i < n - 1; i++)
            {
                if(rundate[i] + dt > yearTime)
                {
                    break;
                }
                nNew++;
            }
        }
        int[] tdata;
        double[][] ydata2;
        if(_timeInterpolationType.equalsIgnoreCase("linear"))
        {
            // one more point closes the seasonal cycle
            nNew += 1;
            tdata = new int[nNew];
            ydata2 = new double[numberCurves][nNew];
            int jj = 0;
            for(int dt = 0; dt < yearTime; dt += dataYears * 1440 * 365)
            {
                for(int i = 0; i < n; i++)
                {
                    if(jj + i > nNew - 1)
                    {
                        break;
                    }
                    // The closing point of one pass is written again as the first point of the
                    // next pass, because jj advances by only n - 1. The values agree, since the
                    // closing value repeats the first. In the example this gives times 0, 100000,
                    // 525600, 625600 and 1051200.
                    tdata[jj + i] = rundate[i] + dt;
                    for(int curve = 0; curve < numberCurves; curve++)
                    {
                        ydata2[curve][jj + i] = ydata[curve][i];
                    }
                }
                jj += n - 1;
            }
        }
        else if(_timeInterpolationType.equalsIgnoreCase("step"))
        {
            // Each interval gives two points: its start time and its end time, both carrying the
            // start value. This draws flat steps.
            nNew *= 2;
            tdata = new int[nNew];
            ydata2 = new double[numberCurves][nNew];
            int jj = 0;
            for(int dt = 0; dt < yearTime; dt += dataYears * 1440 * 365)
            {
                for(int i = 0; i < n - 1; i++)
                {
                    // Stops when the pair would run past the end of the arrays.
                    if(jj + 2 * i > nNew - 2)
                    {
                        break;
                    }
                    tdata[jj + 2 * i] = rundate[i] + dt;
                    tdata[jj + 2 * i + 1] = rundate[i + 1] + dt;
                    for(int curve = 0; curve < numberCurves; curve++)
                    {
                        ydata2[curve][jj + 2 * i] = ydata[curve][i];
                        ydata2[curve][jj + 2 * i + 1] = ydata[curve][i];
                    }
                }
                jj += 2 * (n - 1);
            }
        }
        else if(_timeInterpolationType.equalsIgnoreCase("cubic"))
        {
            // Uses a fixed 101 times, spread evenly from the first time to yearTime by integer
            // division. For example, from 0 to 1051200 the spacing is 10512 minutes.
            nNew = 101;
            tdata = new int[nNew];
            ydata2 = new double[numberCurves][nNew];
            RunTime rt = new RunTime();
            for(int dt = 0; dt < nNew; dt++)
            {
                tdata[dt] = rundate[0] + ( dt * (yearTime - rundate[0]))/(nNew-1);
                rt.hecMin = tdata[dt];
            }
        }
        else
        {
            // Unreachable through the setters, which only accept linear, step and cubic.
            _successfullCalculation = false;
            return false;
        }
        this.tdata = tdata;
        this.ydata = ydata2;
        _successfullCalculation = true;
        return true;
    }

		/**
		 * Determine if there was a problem with the calculations
		 * @return true if the last calculation succeeded
		 */
		public boolean calculationsSuccessful()
		{
			return _successfullCalculation;
		}

	/**
	 * meant to be sub-classed
	 */
	public void load()
	{
	}

	/**
	 * meant to be sub-classed
	 */
	public void unload()
	{
	}

    @Override
    public WorldRect getBounds()
    {
        if(tdata == null || ydata == null)
        {
            return null;
        }
        if(tdata.length == 0 || ydata.length == 0)
        {
            return null;
        }
        if(bounds == null)
        {
            // First pass: seeds bounds as a zero-size rectangle at the first time that has a valid
            // value on any curve. If no such point exists, bounds stays null, and the second pass
            // never dereferences it.
            boolean set = false;
            for(int i = 0; i < tdata.length; i++)
            {
                if(!RMAConst.isValidValue(tdata[i]))
                {
                    continue;
                }
                set = false;
                int curve = 0;
                for(curve = 0; curve < numberCurves; curve++)
                {
                    if(RMAConst.isValidValue(ydata[curve][i]))
                    {
                        set = true;
                        break;
                    }
                }
                if(set)
                {
                    bounds = new WorldRect(tdata[i], ydata[curve][i], tdata[i], ydata[curve][i]);
                    break;
                }
            }
            // Second pass: widens the rectangle over every valid time/value pair of every curve.
            // The result is cached in bounds until setData or resetData clears it.
            for(int i = 0; i < tdata.length; i++)
            {
                double x, y;
                if(!RMAConst.isValidValue(x = tdata[i]))
                {
                    continue;
                }
                for(int curve = 0; curve < numberCurves; curve++)
                {
                    if(!RMAConst.isValidValue(y = ydata[curve][i]))
                    {
                        continue;
                    }
                    if(bounds.w > x)
                    {
                        bounds.w = x;
                    }
                    else
                    if(bounds.e < x)
                    {
                        bounds.e = x;
                    }
                    if(bounds.s > y)
                    {
                        bounds.s = y;
                    }
                    else
                    if(bounds.n < y)
                    {
                        bounds.n = y;
                    }
                }
            }
        }
        return bounds;
    }

    public double interpolateValue(int rundate, int curve)
    {
        double webFact;
        // Uses straight-line interpolation between neighbouring plot points, whatever the time
        // interpolation type.
        if(tdata == null || tdata.length < 2)
        {
            return Double.NEGATIVE_INFINITY;
        }
        int interpInterval = findInterval(rundate);
        if(interpInterval < 0)
        {
            return Double.NEGATIVE_INFINITY;
        }
        else if(interpInterval >= tdata.length - 1)
        {
            // A time past the last interval gets the last value of the curve, not an extrapolated
            // one.
            return ydata[curve][tdata.length - 1];
        }
        double value = Double.NEGATIVE_INFINITY;
        // Fraction of the interval already covered. Example: neighbours at 0 and 100 with values 2
        // and 6, and rundate 25, give 0.25, so the result is 0.25 * 4 + 2 = 3.
        webFact = (double)(rundate - tdata[interpInterval]) / (tdata[interpInterval + 1] - tdata[interpInterval]);
        value = webFact * (ydata[curve][interpInterval + 1] - ydata[curve][interpInterval]) + ydata[curve][interpInterval];
        return value;
    }

    public void resetData()
    {
        tdata = null;
        ydata = null;
        bounds = null;
        setChanged();
        notifyObservers("reset data");
        clearChanged();
    }

    private int findInterval(int rundate)
    {
        if(tdata.length < 2)
        {
            return -1;
        }
        int nIntervals = tdata.length - 1;
        // A cached last interval is returned as is for a time past the last plot point.
        if(cachedInterval == nIntervals)
        {
            if(rundate > tdata[nIntervals])
            {
                return nIntervals;
            }
        }
        // The cached interval is reused while rundate lies within it, so repeated or nearby
        // lookups skip the binary search.
        if(cachedInterval < 0 || cachedInterval >= nIntervals ||
            rundate < tdata[cachedInterval] || rundate > tdata[cachedInterval + 1])
        {
            cachedInterval = Interpolate.bisearch(tdata, rundate, tdata.length);
        }
        if(cachedInterval < 0 && cachedInterval > nIntervals)
        {
            System.out.println(" SeasonalRecord linear interpolation outside interval ");
            System.out.println(" rundate = " + rundate + "  interpInterval = " + cachedInterval);
            return -1;
        }
        return cachedInterval;
    }

    /**
     * Return a point in the data that is near the given world point.
     * @param pt the input world pt.
     * @return a data pt.
     */
    public WorldPt getNearestDataPt(WorldPt pt)
    {
    	// Compares squared distances over every point of every curve, with the time and the value
    	// on their own scales.
    	if( tdata == null || tdata.length == 0 )
    	{
    		return null;
    	}
    	WorldPt dpt = null;
        double closestDist=Double.POSITIVE_INFINITY;
    	for( int ii = 0; ii < tdata.length; ii++)
    	{
            for(int curve=0;curve<numberCurves;curve++)
            {
                if( dpt == null )
                {
                    dpt = new WorldPt(tdata[0], ydata[curve][0]);
                }
                double x = tdata[ii];
                double y = ydata[curve][ii];
                double dx = pt.e - x;
                double dy = pt.n - y;
                if( (dx == 0 && dy == 0))
                {
                    // An exact hit returns the caller's own point rather than a new one.
                    return pt;
                }
                double dist = (dx * dx) + (dy * dy);
                if (dist < closestDist) {
                    closestDist = dist;
                    dpt.init(x, y);
                }
            }
    	}
    	return dpt;
    }
}
