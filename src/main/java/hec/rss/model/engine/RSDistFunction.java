/*
 * Computes output flows from input flows in one of two modes chosen by configureBackroute. By
 * default each step sums the weighted inputs and splits the sum evenly over the outputs. In
 * backroute mode, set only for an RSReachFunction reach, the inputs are rebuilt as one per routing
 * offset, and up to ten Newton iterations over a penalised least-squares system find outflows
 * that, routed through the reach, match the input series. Near the run's ends or when the Hessian
 * cannot be inverted, it copies the input shifted by the reach's peak lag. BackrouteDistData keeps
 * span sizes and solver arrays reused across steps.
 */
package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.DownstreamOptions;

import java.util.Arrays;

import rma.lang.RmaMath;

/**
 * RSDistFunction is the baseline implementation of a distribution function.
 * This function distributes the flow, either by weighted lag or by
 * back-routing through a reach.
 * 
 * 
 * @see hec.rss.model.engine.RSFunction RSFunction.java
 */

@Deprecated
public class RSDistFunction
	extends AbstractRSFunction
{

	/**
	 * Only DIST_WEIGHTEDLAG and DIST_BACKROUTE are ever assigned to mode here; computeStep runs
	 * plain distribution for every mode other than DIST_BACKROUTE.
	 */
	public static final int DIST_WEIGHTEDLAG = 0;
	public static final int DIST_BACKROUTE = 1;
	public static final int DIST_INVERSERATING = 2;
	public static final int DIST_SEQUENTIAL = 3;
	public static final int DIST_FLOWBALANCED = 4;
	public static final int DIST_STEPPED = 5;
	public static final int DIST_STORBALANCED = 6;
	
	private RSFunction source;
	private RSFunction reach;
	 
	private int mode = DIST_WEIGHTEDLAG;
	
	/**
	 * Stays null until configureBackroute succeeds with an RSReachFunction reach; computeBackroute
	 * and computeLagged read it without a null check.
	 */
	private BackrouteDistData backrouteData = null;
	//-----------------------------------------------------------------------
	// RSDistFunction -- Constructor
	// main constructor
	//-----------------------------------------------------------------------
	public  RSDistFunction(
					RSEngineGraph graph,
					String number,
					int generation,
					RSFunction source,
					RSFunction reach )
	{
		super( graph, number, generation );

		this.source = source;
		this.reach = reach;	
	}

	public void addInput( RSEngineTS inTS, double weight, int shift )
	{
		// Inputs added this way always listen for changes on their series.
		addInputLinked( inTS, weight, shift, true );
	}
	
	public void addInputLinked( 
			RSEngineTS inTS, 
			double weight, 
			int offset, 
			boolean timesAlign)
	{
		RSTSRef tsref = new RSTSRef(inTS, weight, offset );
		inputTSRefs.add( tsref );

		// Create ts links for this input series
		if ( timesAlign ) {
			// With timesAlign false the reference is stored but the series is not connected, so
			// its changes do not notify this function.
			inTS.connect( this, RSEngineTS.TSUSE.LISTEN, RSEngineTS.TSDIR.DESTIN, offset );
		}
	}
	
	public void addOutput( RSEngineTS outTS, double weight, int shift )
	{
		RSTSRef tsref = new RSTSRef( outTS, weight, shift );
		outputTSRefs.add(tsref );
		
		// The output is connected as a SET source at offset 0, whatever shift the reference
		// carries.
		outTS.connect( this, RSEngineTS.TSUSE.SET, RSEngineTS.TSDIR.SOURCE, 0 );
	}
	
	//-----------------------------------------------------------------------
	// configure
	//-----------------------------------------------------------------------
	public boolean configureBackroute()
	{
		// Both neighbours are required; with either one missing nothing changes and false is
		// returned. A reach of any other type also leaves the mode alone, but returns true.
		if (source == null || reach == null ) {
			return false;
		}
		
		if (this.reach instanceof RSReachFunction) {
			
			RSReachFunction rchFunc = (RSReachFunction) this.reach;
			mode = DIST_BACKROUTE;
			backrouteData = new BackrouteDistData(this, rchFunc);
			
			
			// cleanup the default input ls values
			
			if ( inputTSRefs.size() > 0 ) {
				
				RSTSRef tsref = inputTSRefs.get( 0 );
				// Only the first input's series survives the rebuild; every other input is
				// detached and dropped.
				RSEngineTS inputSeries = tsref.getTS();
				
				// remove all input tsrefs
				
				for (  RSTSRef tsref2 : inputTSRefs ) {
					
					tsref2.getTS().removeListener( this );
				}
				
				inputTSRefs.clear();
				
				
				
				// Add back one input per offset in the reach's span
				
				for ( int ii = backrouteData.startOffset; (ii <= backrouteData.endOffset); ii++ ) {
					
					// Offsets are the negated span indices, e.g. a reach span of 1..3 yields
					// inputs at offsets -1, -2 and -3 on the same series, each weighted 1.0.
					int offset = -ii;
					
					inputTSRefs.add( new RSTSRef( inputSeries, 1.0, offset ) );
					inputSeries.connect( this, RSEngineTS.TSUSE.LISTEN, RSEngineTS.TSDIR.DESTIN, offset );
				}
				
				
			}
			

		}
		
		
		return true;
	}


	 
	//-----------------------------------------------------------------------
	// addInputTS
	//-----------------------------------------------------------------------
	@Override
	public RSTSRef addInputTS( 
			RSEngineTS inTS, 
			double weight, 
			int shift, 
			boolean timesAlign,
			RSEngineTS.TSDIR eventLevel )
	{
		RSTSRef retTSRef = null;		// return a reference on success
		
		// In backroute mode the input set is fixed by configureBackroute, so new inputs are
		// refused and a null reference is returned.
		if ( mode == DIST_BACKROUTE ) {
		
			BackrouteDistData bd = backrouteData;
			
			retTSRef = null;
			
			
		}
		else {

			retTSRef = super.addInputTS( inTS, weight, shift, timesAlign, eventLevel );
		}
		
		return retTSRef;
	}


	//-----------------------------------------------------------------------
	// computeStep
	//-----------------------------------------------------------------------

	@Override
	public boolean computeStep( int step )
	{		

		boolean computed = false;
		
		if ( mode == DIST_BACKROUTE ) {
			
			computed = computeBackroute( step );
			
		}
		else {
			
			computed = computeDistribution( step );
		}
		

		return computed;
		
	} 
	
	public boolean computeBackroute( int step ) 
	{
		
		boolean computed = false;
		
		RunTimeStep timeStep = engine.createRunTimeStep( step );
		
		int totalSteps = timeStep.getTotalNumSteps();

		
		RSReachFunction rchFunc = (RSReachFunction) this.reach;
		
		BackrouteDistData bd = this.backrouteData;
		
		double wtModel = 1.0;
		// Default penalty weights for model fit, step-to-step change, limit excess and negative
		// flow; an RSDnstrmRuleFunction source replaces all four with values from its active
		// downstream options.
		double wtReg = 0.1;
		double wtLim = 100.0;
		double wtZero = 1.0;
		
		if (source instanceof RSDnstrmRuleFunction) {
			
			DownstreamOpRule rule = ((RSDnstrmRuleFunction) source).getDownstreamRule();
			
			DownstreamOptions o = rule.getActiveDownstreamOptions();
			
			wtModel = o.getWeightModel();
			wtReg = o.getWeightReg();
			wtLim = o.getWeightLim();
			wtZero = o.getWeightZeroIn();
		}
		
		// Worked example: a reach span of 1..3 gives spanCount 3, minShift -2, maxShift 2 and
		// rowCount 5. At step 10 the routed window is steps 11..13 and the outputs that may move
		// are steps 8..12.
		int beginRTIdx = step + bd.startOffset;
		int endRTIdx = step + bd.endOffset;
		
		int outputIdxNeg = step + bd.minShift;
		int outputIdxPos = step + bd.maxShift;

		// If either window leaves the run, e.g. step 1 in that example gives outputIdxNeg -1, the
		// simple lagged copy is used instead.
		if ( beginRTIdx < 0 || (endRTIdx >= totalSteps) ||
			( outputIdxNeg < 0) || (outputIdxPos >= totalSteps) ) {
		
			return computeLagged( step );
		}
		
		
		RSTSRef inTSRef = inputTSRefs.get( 0 );
		RSTSRef outTSRef = outputTSRefs.get( 0 );

		double[] inData = inTSRef.getTS().getValues();
		double[] outData = outTSRef.getTS().getValues();

		
		//------------------------------------------------------------
		// all input values in the routing span must be defined
		// (-3.4028234663852886E38 marks an undefined value)
		//------------------------------------------------------------

		
		for ( int ii = Math.max( 0, beginRTIdx ); (ii < Math.min( totalSteps,(endRTIdx + 1) ) ); ii++ ){
			
			// One undefined input in the routed window aborts the step with false and no output
			// written.
			if ( inData[ ii ] == -3.4028234663852886E38 ) {
				return false;
			}
		}
		


		//---------------------------------
		// Initial guess
		//---------------------------------
		
		for ( int ii = Math.max( 0, outputIdxNeg ); (ii < Math.min( totalSteps, (outputIdxPos + 1) ) ); ii++ ){
			
			// An undefined output gets a starting guess from the input lagSteps ahead, or else
			// from the previous output; defined outputs seed the solver's values as they are.
			if (outData[ii] ==  -3.4028234663852886E38 ) {
				
				int pt = Math.min( (ii + bd.lagSteps), timeStep.getTotalNumSteps() );

				if (inData[pt] !=  -3.4028234663852886E38) {
					bd.values[ii] = inData[pt];
					outTSRef.getTS().setValue( inData[pt], ii, this );
				}

				else if ( ii > 0 ){
					bd.values[ii] = outData[ii-1];
					outTSRef.getTS().setValue( outData[ii-1], ii, this );
				}
			}
			
			else {
				bd.values[ii] = outData[ii];
			}
		}


		//---------------------------------
		// Newton Raphson Iteration
		//---------------------------------
		
		int nrIters = 10;
		// rows and cols come from the routing span, so delta is the gap between them, 2 in the
		// example above.
		int rows = bd.rowCount;
		int cols = bd.spanCount;
		int delta = rows - cols;
		int nrIter = 0;

		
		boolean nrFinished = false;
		while ( (!nrFinished) && (nrIter < nrIters) ) {
			
			// The routed results are read back from bd.targets below and compared with the input
			// series.
			rchFunc.routeStep( beginRTIdx, cols, bd.values, bd.targets, bd.states, bd.work );
			
			
			double[] df = new double[cols];
			
			// Expected flows
			
			for (int ii = 0; ii<cols; ii++){
				
				int x = beginRTIdx + ii;
			
				if ( (x >= 0) && ( x < totalSteps ) ) {
					df[ii] = bd.targets[x] - inData[x];  // routed flow - expected flow
					double df2 = Math.abs( df[ii] );
				}
			}
			
			
			double[] fprime = rchFunc.computeRoutingJacobian( 
					beginRTIdx, 
					cols, 
					outputIdxNeg, 
					rows, 
					bd.values, 
					bd.targets, 
					bd.states, 
					bd.work );
			
			// Jm = fprime [N][N]
			
			double[] Jm = new double[ cols*cols ];
			
			for (int ii = 0; ii<cols; ii++) {
				
				for (int jj=0; jj<cols; jj++) {
					
					// Jm takes a cols-by-cols block of the Jacobian, reading each row ii with
					// stride rows and skipping its first delta entries.
					Jm[ (ii * cols + jj) ] = fprime[ (ii * rows  + jj) + delta ];
				}
			}

			int n = cols;
			int nn = n*n;
			
			//-----------------------------------------------------------
			// Jm.t() * Wm * Jm
			//-----------------------------------------------------------

			// Wm * Jm
			
			double[] wm = new double[ nn ];
			Arrays.fill( wm, 0 );
			for (int ii = 0; ii<n; ii++){
				
				// Diagonal model-fit weight; Jm^T Wm Jm is the first Hessian term.
				wm[(ii * n + ii)] = wtModel;
			}
			
			double[] wmJm = new double[ n * cols ];
			RmaMath.matMultAB( wm, Jm, wmJm, n, n, cols );
			
			// JmT * (Wm * Jm)
			
			double[] matJmWmJm = new double[ n * n ];
			RmaMath.matMultAtB( Jm, wmJm, matJmWmJm, n, n, n );
			
			//-----------------------------------------------------------
			// Kr * Zr
			//-----------------------------------------------------------
			
			// A
		
			double[] A = new double[ n * n  ];
			Arrays.fill( A,  0 );

			for ( int ii = 0; ii < n; ii++ ) {
				// A is a first-difference matrix (1 on the diagonal, -1 just below it), so A^T Wr
				// A penalises jumps between consecutive outflows.
				A[ ii * n  + ii ] = 1.0;
				
				if (ii > 0) {
					
					A[ ii * n  + (ii - 1) ] = -1.0;
				}
			}
			
			// Kr * Zr
			
			
			double[]  Wr = new double[n * n];
			Arrays.fill( Wr,  0 );
			
			for (int ii = 0; ii<n; ii++ ){
				Wr[ ii * n + ii ] = wtReg;
				
			}
			
			double[] matWrA = new double[n * cols];
			RmaMath.matMultAB( Wr, A, matWrA, n, n, cols );
			
			double[] matAWrA = new double[n * n];
			RmaMath.matMultAtB( A, matWrA, matAWrA, n, n, n );
			
			//-----------------------------------------------------------
			// Kl * Zl
			//-----------------------------------------------------------
			
			double[] Kl = new double[ n * n ];
			Arrays.fill( Kl,  0 );
			
			for (int ii = 0; ii<n; ii++){
				
				int column = ii + beginRTIdx;
				
				if ( (column >= 0) && (column < totalSteps) ) {
					
					// Kl copies Jacobian rows only for steps whose routed flow exceeds the input;
					// the negated test also selects NaN values.
					if ( !(bd.targets[column] <= inData[column]) ) {

						for( int jj= 0; jj<cols; jj++){
							
							Kl[ii*n+jj]= Jm[ii*n+jj];
						}
					}
				}
			}
			
			
			
			
			
			
			double[] wl = new double[ n * n ];
			Arrays.fill(wl, 0);
			
			for (int ii = 0; ii<n; ii++){
				
				wl[ii*n+ii] = wtLim;
			}
			
			
			double[] matWlKl = new double[n*n];
			RmaMath.matMultAB( wl, Kl, matWlKl, n, n, n );
			double[] matKlWlKl = new double[n*n];
			RmaMath.matMultAtB( Kl, matWlKl, matKlWlKl, n, n, n );
			
			//-----------------------------------------------------------
			// Ke * Ze
			//-----------------------------------------------------------
			
			
			
			double[] Ke = new double[ n * n ];
			Arrays.fill( Ke,  0 );
			
			for (int ii = 0; ii<n; ii++){
				
				// column = ii + delta + outputIdxNeg maps solver index ii to a run step; in the
				// example that is step + ii, so steps 10..12 at step 10.
				int column = ii + delta + outputIdxNeg;
				
				// Flag steps whose current value is negative
				if ( column >= 0 && column < totalSteps ) {
				
					// Ke marks with 1 the diagonal of steps whose current outflow is negative or
					// NaN, so only those steps feed the zero-flow penalty.
					if ( !(bd.values[column] >= 0.0) )
					{
						Ke[ii*n+ii] = 1.0;
					}
				}
				
				
			}
			
			double[] we = new double[ n * n ];
			Arrays.fill( we,  0 );

			for (int ii = 0; ii<cols; ii++){
				we[ii*n+ii] = wtZero;
			}
			
			double[] matWeKe = new double[n*n];
			RmaMath.matMultAB( we, Ke, matWeKe, n, n, n );
			
			double[] matKeWeKe = new double[n*n];
			RmaMath.matMultAtB( Ke, matWeKe, matKeWeKe, n, n, n );
					
			
			//-----------------------------------------------------------
			// Hessian 
			//-----------------------------------------------------------
			
			
			double[] matHes = new double[n*n];
			Arrays.fill( matHes,  0 );

			
			// The Hessian is the sum of the four weighted normal-matrix terms: model fit,
			// regularisation, limit and negativity.
			RmaMath.matAddTo( matJmWmJm, matHes );
			RmaMath.matAddTo( matAWrA, matHes );
			RmaMath.matAddTo( matKlWlKl, matHes );
			RmaMath.matAddTo( matKeWeKe, matHes );
			
			
			
			//-----------------------------------------------------------
			// Invert
			//-----------------------------------------------------------
			
			boolean invDone = RmaMath.invertMatrix( matHes );
			
			// A singular Hessian abandons the Newton solve for this step and falls back to the
			// lagged copy; on success, matHes is used below as the inverse.
			if (!invDone) {
				
				return computeLagged( step );
				
			}
			
			//-----------------------------------------------------------
			// RHS
			//-----------------------------------------------------------

			//-----------------------------------------------------------
			// part 1
			//-----------------------------------------------------------
			
			
			double[] matJmWm = new double[ n * n ];
			RmaMath.matMultAtB( Jm, wm, matJmWm, n, n, n );
			
			double[] rhs1 = new double[ n ];
			// Each right-hand part mirrors one Hessian term: transpose times weight times that
			// term's residual.
			RmaMath.matMultAB( matJmWm, df, rhs1, n, n, 1 );
			
			//-----------------------------------------------------------
			// part 2
			//	AT * Wr * dS
			//-----------------------------------------------------------
			
			double[] matAWr = new double[n*n];
			
			RmaMath.matMultAtB( A, Wr, matAWr, n, n, n );
			
			
			double[] dsr = new double[n];
			
			for (int ii = 0; ii<n; ii++){
				
				int column = ii + delta + outputIdxNeg;
				
				// dsr holds each outflow's change from the step before; column 0 has no
				// predecessor and keeps 0.
				if ( (column>0) && (column<=totalSteps) ){
					
					dsr[ii] = bd.values[column] - bd.values[column-1];
				}
				
			}
			
			double[] rhs2 = new double[n];
			RmaMath.matMultAB( matAWr, dsr, rhs2, n, n, 1 );
			
			//-----------------------------------------------------------
			// part 3
			//	KlT * Wl * dFcsl
			//-----------------------------------------------------------
			
			double[] matKlWl = new double[n*n];
			RmaMath.matMultAtB(Kl, wl, matKlWl, n, n, n );
			
			double[] dfl = new double[n];
			
			for (int ii = 0; ii<n; ii++){
				
				int column = ii + beginRTIdx;
				
				if ( (column >= 0) && (column<totalSteps) ) {
					
					
					if ( !(bd.targets[column] <= inData[column]) ) {
					
						// Only excess over the input counts, matching the rows selected in Kl.
						dfl[ii] = bd.targets[column] - inData[column];
					}
				}
				
			}
			double[] rhs3 = new double[n];
			RmaMath.matMultAB( matKlWl, dfl, rhs3, n, n, 1 );

			//-----------------------------------------------------------
			// part 4
			//	KeT * We * dSe
			//-----------------------------------------------------------
			
			double[] matKeWe = new double[n*n];
			RmaMath.matMultAtB( Ke, we, matKeWe, n, n, n );
			
			
			double[] dse = new double[n];

			for (int ii = 0; ii<n; ii++){
				
				int column = ii + delta + outputIdxNeg;
				
				// only negative values contribute

				if ( column >= 0 && column <= totalSteps )
				{
					if ( !(bd.values[column] >= 0.0) )
					{
						// Only negative outflows carry a residual, so only they contribute to this
						// part.
						dse[ii] = bd.values[column];
					}
				}
				
			}
			double[] rhs4 = new double[n];
			RmaMath.matMultAB( matKeWe, dse, rhs4, n, n, 1 );
			
			
			
			//-----------------------------------------------------------
			// Sum parts
			//-----------------------------------------------------------
			
			double[] rhs = new double[n];
			
			RmaMath.matAddTo( rhs1, rhs );
			RmaMath.matAddTo( rhs2, rhs );
			RmaMath.matAddTo( rhs3, rhs );
			RmaMath.matAddTo( rhs4, rhs );
			
			
			double[] deltaS = new double[ n ];
			// The Newton step is the inverted Hessian times the summed right-hand side.
			RmaMath.matMultAB( matHes, rhs, deltaS, n, n, 1 );

			
			boolean nrDone = true;

			//-----------------------------------------------------------
			// Apply the update
			//-----------------------------------------------------------
			
			for (int jj = 0; jj<cols; jj++){
				
				int idx = jj+delta+outputIdxNeg;
				
				if ( (idx >= 0) && (idx <= totalSteps) ) {
				

					// Each value moves by its step. The loop ends early once every change is at
					// most 1e-10, and otherwise after 10 iterations.
					bd.values[idx] -= deltaS[jj];
	
					if ( Math.abs( deltaS[jj] ) > 0.0000000001 )
					{
						nrDone = false;
					}
				}
			}
			
			nrIter++;
			
			if (nrDone) {
			
				nrFinished = true;
			}
		}
		
		

		//-------------------------------------------------------------------
		// write the solved values to the output series
		//-------------------------------------------------------------------
		
		
		for ( int ii=0; ii<cols; ii++ ) {
			
			int column = ii + delta + outputIdxNeg;
			
			if ( column >= 0 && column <= totalSteps ) {
				
				// Only the cols solved steps are written back, e.g. steps 10..12 in the example.
				outTSRef.getTS().setValue( bd.values[column], column, this );

			}
		}
		
		computed = true;
		
		return computed;

	} 
	
	/**
	 * Copies the input at step + lagSteps into the output at step, e.g. lagSteps 2 at step 5 reads
	 * input step 7. It reads backrouteData, so it depends on configureBackroute having set
	 * backroute mode. A negative step or an undefined input returns false with nothing written.
	 */
	public boolean computeLagged( int step ) 
	{
		boolean computed = false;
		
		RunTimeStep timeStep = engine.createRunTimeStep( step );

		BackrouteDistData bd = this.backrouteData;
		RSTSRef inTSRef = inputTSRefs.get( 0 );
		RSTSRef outTSRef = outputTSRefs.get( 0 );
		
		double[] inData = inTSRef.getTS().getValues();
		
		if ( step < 0 ) {
			return computed;
		}
		
		int offsetStep = Math.min( (step + bd.lagSteps), timeStep.getTotalNumSteps() );

		if (inData[offsetStep] != -3.4028234663852886E38) {
			outTSRef.getTS().setValue( inData[offsetStep], step, this );
			computed = true;
		}
		
		return computed;
	}
	
	public boolean computeDistribution( int step ) {
		
		double tally = 0.0;
		
		
		for ( RSTSRef inputRef : inputTSRefs ) {
			
			RSTSRef in = inputRef;
			
			if ( in.getTS() != null ) {
				
				// Inputs are read at step minus their offset, clamped into the series: offset -2
				// at step 5 reads index 7, and any index past the end reads the last value.
				int index = step - in.getOffset();
				
				if ( index < 0 ) {
					
					index = 0;
				}
				else if ( index >= in.getTS().getLength() ){
					index = in.getTS().getLength() - 1;
				}
				
				
				double v = in.getTS().getValue( index );

				if ( v == -3.4028234663852886E38 ) {
					
					// Any undefined input aborts the whole step before any output is touched.
					return false;
				}

				// Weights scale each input before summing, e.g. 30×1.0 + 50×0.5 gives a tally of
				// 55.
				v *= in.getMultiplier();

				tally += v;
			}
			
		}
		
		
		
		// Set the output time series step with the flow at this step 
		
		
		int totalCount = outputTSRefs.size();
		
		double value = 0;

		// Every output gets an equal share, counting outputs without a series too: two outputs
		// each receive 27.5 from that tally of 55. Each share is written at step plus the output's
		// offset and skipped when that falls outside the series.
		for ( RSTSRef outputRef : outputTSRefs ) {
			
			RSTSRef out = outputRef;
			 
			if ( out.getTS() != null ) {
				
				int index = step + out.getOffset();
				
				if ( ( index >= 0 ) && ((index) < out.getTS().getLength() ) ) {
					
					// Set the output flow
					
					value = tally / totalCount;
					out.getTS().setValue( value, index, this );
				}
			}
		}
		
		
		return true;
	}

	/**
	 * Holds the span geometry from the reach and solver arrays sized to total run steps plus one,
	 * so indices up to totalSteps are valid; one instance is reused for every step.
	 */
	public static class BackrouteDistData {

		int minShift = 0;
		int maxShift = 0;
		int lagSteps = 0;
		int rowCount = 1;
		private boolean flag = false;
		private double[][] matrix;
		
		int startOffset = 0;
		int endOffset = 0;
		int spanCount = 1;
		double[] values;
		
		double[] targets;
		Object[] states;
		double[] work;
		
		public BackrouteDistData( 
				RSDistFunction dist, 
				RSReachFunction rch )
		{
			lagSteps = rch.getPeakIndex();

			startOffset = rch.getFirstIndex();
			endOffset = rch.getLastIndex();

			// spanCount is the inclusive offset range, and rowCount covers every shift from
			// -(span-1) to +(span-1), e.g. offsets 1..3 give 3 and 5.
			spanCount = endOffset - startOffset + 1;
			
			
			minShift = (startOffset - endOffset);
			maxShift = (endOffset - startOffset);
			
			rowCount =  maxShift - minShift + 1;
			
			
			int index = 0;
			
			RunTimeStep step = rch.getEngine().createRunTimeStep( 0 );
			int size = step.getTotalNumSteps() + 1;

			matrix = new double[rowCount][spanCount];
			values = new double[size];
			
			targets = new double[size];
			states = new Object[size];
			
			for (index = 0; index<size; index++ ){
				
				// Each run step gets its own routing state object from the reach.
				states[index] = rch.createRouteData();
			}
			
			work = new double[spanCount];
		}
	}
}
