package hec.rss.model;

import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rma.util.RMAConst;

/**
 * <p>Title: Routing</p>
 *
 * <p>Description: Base class for routing function elements</p>
 *
 */
public class Routing extends Function implements AltInputReportInfc
{
	/**
	 * Stores the upstream rss node connected to this routing element
	 */
	transient RssNode _upNode = null;
	/**
	 * Stores the downstream rss node connected to this routing element
	 */
	transient RssNode _dnNode = null;
  /**
   * Stores a reference to the upstream node flow timeseries data array
   */
  transient double[] _tsUpstrm = null;
  /**
   * Stores a reference to the downstream node flow timeseries data array
   */
  transient double[] _tsDnstrm = null;
  /**
   * Stores a reference to the downstream node known flow timeseries data arary
   */
  transient double[] _tsObs = null;
  
  protected transient boolean _shouldCheckHotstart;
	
	/**
	 * Indentifies the Flow flag key value
	 */
	public static final String FLOW = "Flow";

	/**
	 * Default constructor for a routing element
	 */
	public Routing()
	{
		super();
	}

  /**
   * Constructor for a routing element
   * @param element Element
   */
	public Routing(Element element)
	{
		super(element);
	}
/**
 * getDefaultCoefArray
 * Computes a normalized coefficient array from the routed response to an impulse
 * @return array of normalized runof coefficients
 */
public double[] getDefaultCoefArray()
{
	// Builds a step response. Inflow sits at a baseline of 200, with a single drop to 100 at the
	// first forecast step.
	RunTimeWindow w = getElement().getSystem().getRssRun().getRunTimeWindow();
  int nstep = w.getNumSteps();
  int nbackstep = w.getNumLookbackSteps();
  // Arrays have nstep+1 entries so that indices 0 through nstep are all valid.
  double[] upstream = new double[nstep+1];
  java.util.Arrays.fill(upstream,200);
  upstream[nbackstep]=100;
  double[] downstream = new double[nstep+1];
  java.util.Arrays.fill(downstream,200);
  RunTimeStep t = new RunTimeStep(w);
  // Routes all nstep+1 entries, not just the forecast window.
  t.nstep = nstep+1;
  // Each step gets its own route data from newRouteData(); the base class returns null.
  Object[] routeData = new Object[nstep+1];
  for (int i=0; i<=nstep; i++)
    routeData[i] = newRouteData();
  // The same array is passed as deltas and as destination; the base implementation ignores deltas.
  computeRouting(t, upstream, downstream, routeData, downstream);

  //compute runoffs
  double sum = 0;
  int nterm = -1;
  for (int i=nstep; i>=nbackstep; i--)
  {
    // Turns the downstream deficit into a unit response. For example, an outflow of 150 gives
    // (200-150)/100 = 0.5.
    downstream[i] = (200-downstream[i])/100.;
    // Scanning backward, nterm ends up at the last step whose response is above 1e-8. Trailing
    // zeros are left out of both the sum and the array.
    if ((nterm < 0) && (Math.abs(downstream[i]) > 1.e-8) )
      nterm = i;
    if (nterm >= 0)
      sum += downstream[i];
  }

  //make an array of runofs and then compute normalized runof array
  double[] coefs = new double[nterm - nbackstep + 1];
  // Normalizing makes the coefficients add up to 1. For example, responses 0.2 and 0.6 become 0.25
  // and 0.75.
  for (int i=0; i<coefs.length; i++)
    coefs[i] = downstream[nbackstep + i] / sum;

  return coefs;
}

  /**
   * Create coefficients using routing method
   * @param t RunTimeStep
   * @param coefs double[] routing coefs to be computed
   * @return boolean true if coefs successfully computed
   */
  public boolean estimateCoefRouting(RunTimeStep t, double[] coefs)
  {
    // At step 0 there is no history to perturb, so coefs is left untouched.
    if (t.step == 0)
      return false;
    int nterm = coefs.length;
    int istep0;
    double uo, dno, sum=0;
    // compute routing for current state
    computeRouting(t);
    // for each term of runoff
    for (int i=0; i<nterm; i++) {
      // compute runoff terms step
      istep0 = t.step - i;
      // Terms that would reach back before the start of the series are set to zero.
      if (istep0 < 0)
        coefs[i] = 0;
      else {
        // save current state
        uo = _tsUpstrm[istep0];
        // Both values are saved so the impulse leaves no trace in the shared node arrays.
        dno = _tsDnstrm[t.step];
        // set impulse
        _tsUpstrm[istep0] += 1.;
        // compute impulse response
        computeRouting(t);
        // update result and save term
        coefs[i] = _tsDnstrm[t.step] - dno;
        sum += coefs[i];
        // restore state
        _tsUpstrm[istep0] = uo;
        _tsDnstrm[t.step] = dno;
      }
    }
    // compute current state
    computeRouting(t);
    // When the sum is about zero, the raw responses are kept rather than divided.
    if (Math.abs(sum) >= 1.e-9)
      for (int i=0; i<nterm; i++)
        coefs[i] /= sum;
    return true;
  }

  /**
   * Initialize routing element for simulation
   * @return boolean true if element initialized without error
   */
  public boolean initialize()
  {
    //initialize variables
    if (!super.initialize()) return false;
    // References are cleared first, so a failed initialize leaves nulls rather than arrays from an
    // earlier run.
    _upNode = null;
    _dnNode = null;
    _tsUpstrm = null;
    _tsDnstrm = null;
    _tsObs = null;

   //get references to upstream and downstream nodes
    _upNode = super.element.getNode(0);
    _dnNode = super.element.getNode(1);

    if ((_upNode == null) || (_dnNode == null)) {
      super.element.getSystem().printErrorMessage("Routing.intialize: failed to get connecting nodes");
      super.element.getSystem().printErrorMessage("Element: " + super.element.getName());
      return false;
    }
    // get time series references
    _tsUpstrm = _upNode.getTSArray(VID_NODE_FLOW);
    _tsDnstrm = _dnNode.getTSArray(VID_NODE_FLOW);
    if ((_tsUpstrm == null) || (_tsDnstrm == null)) {
      super.element.getSystem().printErrorMessage("Routing.intialize: failed to get flow time series");
      super.element.getSystem().printErrorMessage("Element: " + super.element.getName());
      return false;
    }
    // The known-flow series is optional. When it is null, hindcast falls back to routing.
    _tsObs = _dnNode.getTSArray(Routing.FLOW, true);
		return true;
  }

  /**
   * Compute a set of hindcast values of routed downstream flow using observed downstream flows
   * @param w RunTimeWindow run time window specification
   * @param flag int run flag
   * @return int result of the hindcast computation
   */
  public int computeHindcast(RunTimeWindow w, int flag)
  {
    RunTimeStep t = new RunTimeStep(w);
    t.step = 0;
    // Hindcast covers step 0 through the last lookback step.
    t.nstep = w.getNumLookbackSteps() + 1;
    t.flag = flag;
    if ((_tsObs != null) && (flag == 0)) {
      // get observed flow
      for (; t.step < t.nstep; t.step++) {
        // Each hindcast step is taken from observed flow. An invalid value is reported but still stored.
        _tsDnstrm[t.step] = _tsObs[t.step];
        // validate and return
        if (!RMAConst.isValidValue(_tsDnstrm[t.step])) {
          super.element.getSystem().printErrorMessage("Routing.getHindcastEquation: known flow TS empty or invalid");
          super.element.getSystem().printErrorMessage("Element: " + super.element.getName());
          super.element.getSystem().printErrorMessage("Date and Time: " + t.dateTimeString());
          return 1;
        }
      }
      return 0;
    }
    // otherwise call regular routing
    return computeRouting(t);
  }

  /**
   * Compute a forecast of routed downstream flow
   * @param w RunTimeWindow run time window specification
   * @param flag int run flag
   * @return int result of the routing computation
   */
  public int computeForecast(RunTimeWindow w, int flag)
  {
    RunTimeStep t = new RunTimeStep(w);
    // Forecast starts one step past the lookback period. For example, with 24 steps and 6
    // lookback, it starts at step 7 and covers 18 steps.
    t.step = w.getNumLookbackSteps() + 1;
    t.nstep = w.getNumSteps() - w.getNumLookbackSteps();
    t.flag = flag;
    // call public computeRouting
    return computeRouting(t);
  }

  /**
   * Compute routing routing based on upstream timeseries. This method should
   * be defined by derived classes.
   * @param t RunTimeStep
   * @return int signal 0=no error, 1=error
   */
  public int computeRouting(RunTimeStep t)
  {
    // Returns 1 so that a subclass which does not override this method makes the run fail.
    super.element.getSystem().printErrorMessage("Routing.computeRouting: Method not defined for class " + getClass().getName());
    super.element.getSystem().printErrorMessage("Element: " + super.element.getName());
    return 1;
  }
/**
 * computeRouting
 * Routes the upstream timeseries onto a downstream timeseries. Can be used to
 * compute response coeficients by subsquent call with impulse on source timeseries.
 * This method should be defined by derived classes
 * @param t RunTimeStep
 * @param sourceTS double[] source of data for routing
 * @param deltas double[] not used by this base implementation
 * @param routeData Object[] routing data for each time step
 * @param destinationTS double[] destination for routed data
 * @return int signal 0=no error, 1=error
 */
  public int computeRouting(RunTimeStep t, double[] sourceTS,
      double[] deltas, Object[] routeData, double[] destinationTS)
  {
    int i, step;
    if ((sourceTS == null) || (destinationTS == null))
      return 1;
    // A step equal to enddata is still copied, so sourceTS needs at least enddata+1 entries.
    int enddata = t.getTotalNumSteps();

    // copy source to destination, stopping past the end of data
    for (i=0; i<t.nstep; i++) {
      // destinationTS is indexed from 0 relative to t.step. Negative steps repeat the first source
      // value.
      step = t.step + i;
      if (step < 0)
        step = 0;
      if (step > enddata)
        break;
      destinationTS[i] = sourceTS[step];
    }
    return 0;
  }

  public Object newRouteData()
  {
    return null;
  }

  /**
   * Check flow data for validity after forecast step calculation
   * @param t RunTime
   * @param checkNegative boolean when true negative results set to zero
   * @return boolean true when flow data are valid
   */
  public boolean checkForecastCalc(RunTime t, boolean checkNegative)
  {
    // Subtract loss
    if (super.element != null)
    	if (t.flag != 2)
    		_tsDnstrm[t.step] -= super.element.calcSeepageFlow(_tsDnstrm[t.step]);
	  
    // Validity is checked after the seepage loss has been subtracted.
    if (!RMAConst.isValidValue(_tsDnstrm[t.step])) {
      super.element.getSystem().printErrorMessage("Routing.checkForecastCalc: invalid flow calculation");
      super.element.getSystem().printErrorMessage("Element: " + super.element.getName());
      super.element.getSystem().printErrorMessage("Date and Time: " + t.dateTimeString());
      return false;
    }
    // Under flag 2, negative results are kept.
    if (t.flag != 2)
	    if (checkNegative && (_tsDnstrm[t.step] < 0))
	      _tsDnstrm[t.step] = 0;
    return true;
  }
  
  /**
   * Check flow data for validity after simulation run over lookback and forecast
   * @param t RunTimeStep
   * @param checkNegative boolean when true negative results set to zero
   * @return int 0 if valid 1 if invalid
   */
  public int checkForecastCalc(RunTimeStep t, boolean checkNegative)
  {
	  // Stops at the first invalid step. Earlier steps have already had seepage subtracted and
	  // negatives clamped.
	  for (int i=0; i<t.nstep; i++)
	  {
	     int step = t.step+i;
	     // Seepage is skipped for flags 2 and 3, but clamping is skipped only for flag 2.
	     if (super.element != null) 
	    	 if (t.flag != 2 && t.flag != 3)
	    	 _tsDnstrm[step] -= super.element.calcSeepageFlow(_tsDnstrm[step]);
		    if (!RMAConst.isValidValue(_tsDnstrm[step]))
		    {
		      super.element.getSystem().printErrorMessage("Routing.checkForecastCalc: invalid flow calculation");
		      super.element.getSystem().printErrorMessage("Flow (cfs) = "+_tsDnstrm[step]);
		      super.element.getSystem().printErrorMessage("Element: " + super.element.getName());
		      super.element.getSystem().printErrorMessage("Date and Time: " + t.dateTimeString(step));
		      return 1;
		    }
		    if (t.flag != 2)
		    	if (checkNegative && (_tsDnstrm[step] < 0))
		    		_tsDnstrm[step] = 0;
		    if (shouldCheckHotstart() && t != null && getSystem().createHotstart)
	    	{
	    		// The hotstart check gets the loop index i, which is relative to t.step, not the
	    		// absolute step.
	    		if (getSystem().shouldSaveHotstartAtTimeStep(i, t.flag))
	    		{
	    			List<Element> hotstartElements =  new ArrayList<Element>(1);
	    			// Hotstart is saved for the top parent element rather than for this routing
	    			// element.
	    			hotstartElements.add(super.element.getTopParent());
	    			getSystem().checkSaveHotstart(i, t.flag, hotstartElements);	
	    		}
	    	}

	  }
	  return 0;
  }
  
  private boolean shouldCheckHotstart()
  {
	  return _shouldCheckHotstart;
  }
  
  /**
   * Check flow data for validity after single step simulation run with a lookback of 1
   * @param t RunTimeStep
   * @param checkNegative boolean when true negative results set to zero
   * @return int 0 if valid 1 if invalid
   */
  public int checkForecastStepCalc(RunTimeStep t, boolean checkNegative)
  {
      // Checks only the single step at t.step.
      int step = t.step;
      if (super.element != null) 
    	  if (t.flag != 2 && t.flag != 3)
    		  _tsDnstrm[step] -= super.element.calcSeepageFlow(_tsDnstrm[step]);
      if (!RMAConst.isValidValue(_tsDnstrm[step]))
      {
          super.element.getSystem().printErrorMessage("Routing.checkForecastCalc: invalid flow calculation");
          super.element.getSystem().printErrorMessage("Flow (cfs) = "+_tsDnstrm[step]);
          super.element.getSystem().printErrorMessage("Element: " + super.element.getName());
          super.element.getSystem().printErrorMessage("Date and Time: " + t.dateTimeString(step));
          return 1;
    	}
      if (t.flag != 2)
    	  if (checkNegative && (_tsDnstrm[step] < 0))
    		  _tsDnstrm[step] = 0;
	  return 0;
  }
  
  public String toString()
  {
    // Order matters. The channel-type tests must come before the plain MuskingumCungeRouting test,
    // which would otherwise match first.
    if (this instanceof CoefRouting)
      return "Coefficent Routing";
    else if (this instanceof MuskingumRouting)
      return "Muskingum";
    else if ((this instanceof MuskingumCunge8ptRouting) || 
    		((this instanceof MuskingumCungeRouting) && (((MuskingumCungeRouting) this).getChannelType() ==  ChannelType.EIGHT_POINT)))
      return "Muskingum Cunge 8Point";
    else if ((this instanceof MuskingumCungePrismRouting) || (((this instanceof MuskingumCungeRouting) &&
            (((MuskingumCungeRouting) this).getChannelType() ==  ChannelType.TRAPEZOID)) ||
    		(((this instanceof MuskingumCungeRouting) && (((MuskingumCungeRouting) this).getChannelType() ==  ChannelType.CIRCLE))) ))
    	return "Muskingum Cunge Prismatic Channel";
    else if (this instanceof MuskingumCungeRouting)
    	return "Muskingum Cunge";
    else if (this instanceof NullRouting) 
      return "Null";
    else if (this instanceof SsarrRouting)
      return "Ssarr";
    else if (this instanceof PulsChannelRouting)
      return "Puls Channel";
    else if (this instanceof PulsChannelRoutingWithLosses)
      return "Puls Channel with Losses";
    else if (this instanceof WorkingRDRouting)
      return "Working RD";
    else if (this instanceof LagAndKRouting)
        return "Lag & K";
    else
      return super.toString();
  }
/**
 * getFieldObject
 * @param field Field
 * @return Object
 */
public Object getFieldObject(Field field)
{
  try {
    // Reads fields declared here by reflection. Fields this class cannot access are passed to the
    // superclass.
    return field.get(this);
  }
  catch(IllegalAccessException iae) {
    return super.getFieldObject(field);
  }
}
/**
 * setFieldObject
 * @param field Field
 * @param o Object
 * @return boolean
 */
public boolean setFieldObject(Field field, Object o)
{
  try {
    // Access failures and value-type mismatches both fall back to the superclass.
    field.set(this,o);
    return true;
  }
  catch (IllegalAccessException iae) {
    return super.setFieldObject(field,o);
  }
  catch (IllegalArgumentException iae) {
    return super.setFieldObject(field,o);
  }
}

	
  /**
   * Initialize element prior to standalone test operation also used during regular operation
   * for connected nodes and approximate elements.
   * @return boolean true if element initialized without error
   */
  public boolean initializeStandalone()
  {
    return true;
  }

	/**
	 * Returns the number of subreaches for this routing element
	 * @return int 1=no subreaches 2+=subreaches present
	 */
	public int getNumberSubreaches(){return 1;}

	public double[] getSubreachFlowArray(double inflow, double outflow,
			int numberSubreaches) {
		// The base class ignores numberSubreaches and always returns exactly two entries: inflow
		// and outflow.
		double[] subreachFlowArray = new double[2];
		subreachFlowArray[0] = inflow;
		subreachFlowArray[1] = outflow;
		return subreachFlowArray;
	}

	/**
	 * Compute Standalone routed hydrographs
	 * @param subreach int subreach index
	 * @param upstreamFlowValue double upstream/inflow value
	 * @param prevOutflow double previous outflow value
	 * @param outflow double outflow value written to the outflows array
	 * @param inflows double[] inflow data array
	 * @param outflows double[] outflow data array
	 * @return double prev flow at current time
	 */
	public double computeRoutingStepStandalone(int subreach, double upstreamFlowValue, double prevOutflow, double outflow,
	      double[] inflows, double[] outflows)
	{
	  // The base class fills every outflow with the given outflow and ignores inflows and
	  // upstreamFlowValue.
	  for (int i=0; i<outflows.length; i++) {
	    outflows[i] = outflow;
	  }
	  return prevOutflow;
	}

@Override
public void outputReport(AlternativeInputReport report, org.jdom.Element function) {
	
}
	
}
