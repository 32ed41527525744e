package hec.rss.model;

import hec.model.RunTimeStep;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Muskingum routing over _numberReaches equal subreaches. Each uses K/n with the shared X, and
 * each subreach's outflow is the next one's inflow.
 */
public class MuskingumRouting extends Routing
{
	double[] _muskingumK = new double[1] ;
	double[] _muskingumX = new double[1] ;
	int _numberReaches = defaultNumberReaches ;
	/**
	 * Transient buffers are not serialized. They are rebuilt by initialize, initializeStandalone
	 * or setnumberReaches.
	 */
	private transient double[] previousSubreachOutflow ;
	transient double[] subreachOutflow ;
	transient boolean initialized = false ;
	transient Object[] functionStates ;
	
	private static double defaultX = 0.2 ;
	private static double defaultK = 10.0 ;
	private static int defaultNumberReaches = 1 ;

	public MuskingumRouting()
	{
		super() ;
	}

	public MuskingumRouting(Element parent)
	{
		super(parent) ;
		_muskingumK[0] = defaultK ;
		_muskingumX[0] = defaultX ;
	}

	@Override
	public synchronized Object clone() 
	{
		MuskingumRouting r = (MuskingumRouting)super.clone() ;
		
		if( _muskingumK != null )
		{
			r._muskingumK = new double[_muskingumK.length] ;
			System.arraycopy(_muskingumK, 0, r._muskingumK, 0, _muskingumK.length) ;
		}

		if( _muskingumX != null )
		{
			r._muskingumX = new double[_muskingumX.length] ;
			System.arraycopy(_muskingumX, 0, r._muskingumX, 0, _muskingumX.length) ;
		}

		return r ;
	}

	@Override
	public void saveFunctionState(int functionState) 
	{
		// if this method is called more times than there are function states
		// then just punt
		if( functionStates == null || functionState >= functionStates.length ) return ;

		double[] d = (double[])functionStates[functionState] ;
		// A slot shorter than the current subreach count is skipped. This can happen after
		// setnumberReaches grows the count before initialize runs again.
		if( d == null || d.length < subreachOutflow.length ) return ;
		
		System.arraycopy(subreachOutflow, 0, d, 0, subreachOutflow.length) ;
	}

	@Override
	public void restoreFunctionState(int functionState) 
	{
		// if this method is called more times than there are function states
		// then just punt
		if( functionStates == null || functionState >= functionStates.length ) return ;

		double[] d = (double[])functionStates[functionState] ;
		if( d == null || d.length < previousSubreachOutflow.length ) return ;

		System.arraycopy(d, 0, previousSubreachOutflow, 0, previousSubreachOutflow.length) ;
		System.arraycopy(d, 0, subreachOutflow, 0, subreachOutflow.length) ;

		// Restoring slot 6 clears initialized, so the next computeRouting seeds previous outflows
		// from the upstream flow.
		if( functionState == 6 )
			initialized = false ;
	}

	/**
	 * Saves the current subreach outflows into a MuskingumHotstartState child
	 * of the given state, creating and adding the child if it does not exist yet.
	 *
	 * @param state parent hotstart state that *should* hold the child state
	 */
	@Override
	public void saveHotstartState(HotstartState state, int functionState)
	{
		// The child state is keyed by routing name and class name. It is created on the first save
		// and reused afterwards.
		MuskingumHotstartState hotstartState = (MuskingumHotstartState) state.getChildState(getName(), getClass().getName()) ;
		if( hotstartState == null )
		{
			hotstartState = new MuskingumHotstartState(this) ;

			state.addChildState(hotstartState) ;
		}
		hotstartState.saveState(functionState) ;
	}

	/**
	 * Restores the subreach state from the MuskingumHotstartState child of the given state.
	 * Prints an error and returns false if no such child state is found.
	 */
	@Override
	public boolean restoreHotstartState(HotstartState state)
	{
		// find the hotstart state for this routing method
		MuskingumHotstartState hotstartState =
						(MuskingumHotstartState)state.getChildState(getName(), getClass().getName()) ;

		if( hotstartState != null )
		{
			// restoreState reads getRouting(), so this routing is handed over first.
			hotstartState.routing(this) ;
			return hotstartState.restoreState() ;
		}
		else
		{
			printErrorMessage("Failed to find MuskingumRouting hotstart state for " + getElement()) ;
			return false ;
		}
	}

	@Override
	public int computeForecastStep(RunTimeStep rts)
	{
		// compute step 0s for easier control
		double tsU1 = _tsUpstrm[rts.step] ;
		// At step 0 the previous inflow is taken to equal the current inflow.
		double tsU0 = (rts.step > 0 ? _tsUpstrm[rts.step-1] : _tsUpstrm[0]) ;

		_tsDnstrm[rts.step] = this.computeRoutingStep(rts.getTimeStepMinutes()/60., tsU0, tsU1) ;
		return checkForecastStepCalc(rts, true) ;
	}

	@Override
	public int computeRouting(RunTimeStep rts, double[] in, double[] out, Object[] runData, double[] excess)
	{
		if( in == null || out == null || excess == null ) return 1 ;
		
		// ok. so it sucks that rts index requires knowledge of the window ...
		// in this method, 'step' is is the index of the current output to be modified
		// and nstep is the length of the routing move.
		for(int t=0;t<rts.nstep;t++) excess[t] = 0. ;
		int step = rts.step, nstep = rts.nstep ;

		// since out is not provided on construction, need to initialize
		if( !initialized )
		{
			// First call seeds every subreach's previous outflow with the current inflow, as a
			// steady start.
			for(int t=0;t<_numberReaches;t++)
				previousSubreachOutflow[t] = in[step] ;
			initialized = true ;
		}

		double dt = rts.getTimeStepMinutes()/60. ;
		for(int t=0;t<nstep;t++)
		{
			int t0 = t+step ;
			// When the window runs past the input, the call stops early but still reports success.
			if( t0 >= in.length ) return 0 ;

			// ok ok, so this may be a bit weak
			int prevT0 = Math.max(0, t0-1) ;

			double tsU1 = in[t0] ;
						
			// The routed outflow is written into excess. runData at t0-1 supplies the previous
			// subreach outflows.
			excess[t] = computeRoutingStep(dt, in[prevT0], tsU1, (SubReachData)runData[prevT0], (SubReachData)runData[t0]) ;
		}
		return 0 ;
	}

	@Override
	public int computeRouting(RunTimeStep rts)
	{
		// ok. so it sucks that rts index requires knowledge of the window ...
		int step = rts.step, nstep = rts.nstep ;

		// since out is not provided on construction, need to initialize
		double timeStepHr = rts.getTimeStepMinutes() ;
		if( !initialized )
		{
			for(int t=0;t<_numberReaches;t++)
				previousSubreachOutflow[t] = _tsUpstrm[step] ;
			initialized = true ;
		}

		double dt = rts.getTimeStepMinutes()/60. ;
		for(int t=0;t<nstep;t++)
		{
			int t0 = t+step ;
			
			// compute step 0s for easier control
			double tsU1 = _tsUpstrm[t+step] ;
			// ok. so maybe this isn't so weak
			double tsU0 = (t0 - 1 > 0 ? _tsUpstrm[t0 - 1] : _tsUpstrm[0]) ;

			_tsDnstrm[t+step] = this.computeRoutingStep(dt, tsU0, tsU1) ;

			if( getSystem().createHotstart )
			{
				int timeStep = t0 ;

				// The top parent element is passed, so a hotstart save falling inside a routing
				// window covers the whole tree.
				if( getSystem().shouldSaveHotstartAtTimeStep(timeStep, rts.flag) )
				{
					// save routing functional states - this is used when HotstartTimeStep occurs within a routing window
					List elementList = new ArrayList(1) ;

					elementList.add(element.getTopParent()) ;

					getSystem().checkSaveHotstart(timeStep, rts.flag, elementList) ;
				}
			}

			// Element state 4 is saved at offset forecastSteps - numRoutingSteps - 1. For example,
			// 24 forecast steps and 6 routing steps give t == 17.
			if( t == rts.rtw.getForecastSteps()-rts.rtw.getNumRoutingSteps()-1 )
			{
				element.saveElementState(4) ;
			}
		}
		return checkForecastCalc(rts, true) ;
	}	

	/**
	 * Works on caller-supplied arrays and leaves the instance buffers untouched. Both arrays need
	 * at least _numberReaches values.
	 */
	public double computeRoutingStep(double dt, double tsU0, double tsU1, SubReachData prev, SubReachData subreach)
	{
		double muskingumK = _muskingumK[0], muskingumX = _muskingumX[0] ;
		int numReaches = _numberReaches ;

		double k = muskingumK/numReaches ;
		// dt is in hours, so K must be too. C0+C1+C2 is always 1. With K=10, X=0.2, n=1, dt=1:
		// C0=-1.5/8.5, C1=2.5/8.5, C2=7.5/8.5.
		double C0 = (-k*muskingumX + dt*0.5) / (k - k*muskingumX + dt*0.5) ;
		double C1 = (k*muskingumX + dt*0.5) / (k - k*muskingumX + dt*0.5) ;
		double C2 = (k - k*muskingumX - dt*0.5) / (k - k*muskingumX + dt*0.5) ;

		// inflow to the current subreach at the previous and current step
		double prevInflow = tsU0 ;
		double inflow = tsU1 ;

		for(int reach=0;reach<numReaches;reach++)
		{
			double prevOutflow = prev.getValues()[reach] ;
			double outflow = C0*inflow + C1*prevInflow + C2*prevOutflow ;
			subreach.getValues()[reach] = outflow ;
			inflow = outflow ;
			// The next subreach's previous inflow is this subreach's previous outflow.
			prevInflow = prevOutflow ;
		}

		return subreach.getValues()[_numberReaches-1] ;
	}

	private double computeRoutingStep(double dt, double tsU0, double tsU1)
	{
		double muskingumK = _muskingumK[0], muskingumX = _muskingumX[0] ;
		int numReaches = _numberReaches ;

		double k = muskingumK/numReaches ;
		double C0 = (-k*muskingumX + dt*0.5) / (k - k*muskingumX + dt*0.5) ;
		double C1 = (k*muskingumX + dt*0.5) / (k - k*muskingumX + dt*0.5) ;
		double C2 = (k - k*muskingumX - dt*0.5) / (k - k*muskingumX + dt*0.5) ;

		// inflow to the current subreach at the previous and current step
		double prevInflow = tsU0 ;
		double inflow = tsU1 ;

		for(int reach=0;reach<numReaches;reach++)
		{
			double prevOutflow = previousSubreachOutflow[reach] ;
			double outflow = C0*inflow + C1*prevInflow + C2*prevOutflow ;
			subreachOutflow[reach] = outflow ;
			inflow = outflow ;
			prevInflow = prevOutflow ;
		}
		// Each call advances the state by one step. Calling twice for the same step advances it
		// twice.
		for(int reach=0;reach<_numberReaches;reach++)
		{
			previousSubreachOutflow[reach] = subreachOutflow[reach] ;
		}
		return subreachOutflow[_numberReaches-1] ;
	}
		
	@Override
	public boolean initialize()
	{
		if( !super.initialize() ) return false ;
		
		// question is if new object should be created each time ?
		// next question is how to tell when to do this ?
		// best bet may be to incorporate 'restore property'
		// that can be passed to initialize methods
		// bah ... maybe later
		String skipInitialize = System.getProperty("SKIP_INITIALIZE") ;
		if( skipInitialize == null || skipInitialize.equals("true") )
		{			
			initialized = false ;
			if( _numberReaches <= 0 || _numberReaches == Integer.MIN_VALUE )
				_numberReaches = 1 ;
			previousSubreachOutflow = new double[_numberReaches] ;
			subreachOutflow = new double[_numberReaches] ;
			// Seven function-state slots, indices 0 to 6, each sized to the subreach count.
			functionStates = new Object[7] ;
			for(int i=0;i<functionStates.length;i++) functionStates[i] = new double[_numberReaches] ;
		}
		return true ;
	}

	@Override
	public boolean hasDefaultParameters()
	{
		// Exact comparison, so only values set from the defaults count.
		if( _muskingumK[0] == defaultK && _muskingumX[0] == defaultX )
			return true ;
		else
			return false ;
	}

	public void setmuskingumK( double[] val )
	{
		// NEGATIVE_INFINITY means "use default". Only val[0] is read.
		if( val[0] == Double.NEGATIVE_INFINITY )
			// default
			_muskingumK[0] = defaultK ;
		else
			_muskingumK[0] = val[0] ;
	}

	public void setmuskingumX( double[] val )
	{
		if( val[0] == Double.NEGATIVE_INFINITY )
			// default
			_muskingumX[0] = defaultX ;
		else
			_muskingumX[0] = val[0] ;
	}

	public void setnumberReaches(int val)
	{
		if( val == Integer.MIN_VALUE || val <= 0 )
			// default
			_numberReaches = defaultNumberReaches ;
		else
			_numberReaches = val ;

		// Resizing drops the previous outflows and forces a reseed. functionStates keeps its old
		// size until initialization.
		previousSubreachOutflow = new double[_numberReaches] ;
		subreachOutflow = new double[_numberReaches] ;
		initialized = false ;
	}

	public double[] getmuskingumK() { return _muskingumK ; }
	public double[] getmuskingumX() { return _muskingumX ; }
	public int getnumberReaches() { return _numberReaches ; }

	@Override
	public Object getFieldObject(Field f) 
	{
		try
		{
			return f.get(this) ;
		}
		catch(IllegalAccessException e)
		{
			return super.getFieldObject(f) ;
		}
	}

	@Override
	public boolean setFieldObject(Field f, Object value) 
	{
		try
		{
			f.set(this, value) ;
			return true ;
		}
		catch(IllegalAccessException e)
		{
			return super.setFieldObject(f, value) ;			
		}
		catch(IllegalArgumentException e)
		{
			return super.setFieldObject(f, value) ;						
		}
	}

	public static void main(String[] args)
	{
		for(int i=0;i<1000;i++) System.out.println(i) ;

		System.out.println("HiTHere") ;

		double[] d = new double[1] ;
		d[0] = .9 ;
		
		double[] s = new double[1] ;
		s[0] = .1 ;
		
		double[] u = new double[10] ;
		double m = 10. ;
		for(int i=0;i<5;i++) u[0] = m ;

		double[] r = new double[10] ;
		double[] p = new double[10] ;
		p[0] = 20. ;
		p[1] = 30. ;

		double[] e = new double[10] ;
		e[0] = 0. ;
		e[1] = 0. ;

		byte[] ba = new byte[81] ;

		System.out.println("It worked") ;
		System.out.println(e[0] + ", " + e[1]) ;
		System.out.println(r[0] + ", " + r[1]) ;
	}

	@Override
	public void outputReport(AlternativeInputReport report, org.jdom.Element root) 
	{
		root.setAttribute("MuskingumK", Double.toString(_muskingumK[0])) ;
		root.setAttribute("MuskingumX", Double.toString(_muskingumX[0])) ;
		root.setAttribute("NumOfSubReaches", Integer.toString(_numberReaches)) ;
	}
	
	@Override
	public Object newRouteData()
	{
		return new SubReachData(this, _numberReaches) ;
	}
	
	/**
	 * One value per subreach, used as per-step route data.
	 */
	public static class SubReachData
	{
		private double[] values ;		

		public SubReachData(MuskingumRouting outerObject, int numberReaches)
		{
			values = new double[numberReaches] ;
		}

		public double[] getValues() { return values ; }
	}

	@Override
	public boolean initializeStandalone()
    {
		// question is if new object should be created each time ?
		// next question is how to tell when to do this ?
		// best bet may be to incorporate 'restore property'
		// that can be passed to initialize methods
		// bah ... maybe later
		if( !initialized )
		{			
			if( _numberReaches <= 0 || _numberReaches == Integer.MIN_VALUE )
				_numberReaches = 1 ;
			previousSubreachOutflow = new double[_numberReaches] ;
			subreachOutflow = new double[_numberReaches] ;
			functionStates = new Object[7] ;
			for(int i=0;i<functionStates.length;i++) functionStates[i] = new double[_numberReaches] ;
			initialized = true ;
		}
		return true ;
    }
    
	@Override
    public int getNumberSubreaches() 
    {
    	return _numberReaches ;
    }
    
	@Override
    public double[] getSubreachFlowArray(double upstreamFlow, double downstreamFlow, int outputIndex)
    {
    	// Layout: index 0 is upstream flow, 1..n are subreach outflows. For example, n=3 gives 4
    	// entries.
    	double[] subreachFlows = new double[_numberReaches+1] ;
    	for(int i=0;i<_numberReaches;i++)
    		subreachFlows[i+1] = subreachOutflow[i] ;
    	subreachFlows[0] = upstreamFlow ;
    	return subreachFlows ;
    }
    
	@Override
    public double computeRoutingStepStandalone(int timeStepFlag, double prevInflowUpstream, double inflowUpstream, double prevOutFlowSubreach, double[] inflowSubreach, double[] outflowSubreach)
    {
		// copy the subreach values into fresh route data rather than sharing the caller's arrays
		SubReachData tsU0Period = (SubReachData)newRouteData() ;

		// inflowSubreach uses the same layout, so index 0 is skipped. timeStepFlag is treated as
		// minutes.
		System.arraycopy(inflowSubreach, 1, tsU0Period.getValues(), 0, getNumberSubreaches()) ;
		
		SubReachData dnFlow = (SubReachData)newRouteData() ;
		double outf = computeRoutingStep(timeStepFlag/60., prevInflowUpstream, inflowUpstream, tsU0Period, dnFlow);

		System.arraycopy(dnFlow.getValues(), 0, outflowSubreach, 1, getNumberSubreaches()) ;
		// Index 0 gets the upstream inflow to keep the upstream-first layout.
		outflowSubreach[0] = inflowUpstream ;
		return outf ;
    }
}
