/*
 * Runs a time-stepped routing simulation. initialize stores the system, run and window and has
 * RssSystemAdapter build the routing graphs; runCompute then walks the window. An optional
 * hindcast first solves routing alone over the lookback steps. Then either a regulated compute or
 * a plain routing compute runs from the step after it. Each step's routing is solved by the Newton
 * loop in solveForwardRouting against the shared rteSystem and newtonSolver, which
 * prepareRteSystem must build first. The regulated compute wraps that loop in an outer loop that
 * rebuilds objective and regulation systems and asks an optimizer for new objective values until
 * the step falls below 1e-8.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComputeEngine {
	private static final Logger logger = Logger.getLogger( ComputeEngine.class.getName() );

	/**
	 * Per-run text log, opened in runCompute and closed at its end; it is null when no file is
	 * open or opening failed.
	 */
	private BufferedWriter logWriter = null;

	/**
	 * When true, each runCompute rewrites resimComputeEngineLog.txt in the working directory.
	 */
	private boolean logEnabled = true;

	// setup data
	private RssSystem system;
	private RssRun run;
	private RunTimeWindow window;
	/**
	 * 0 selects the regulated compute with its own hindcast routing; any other value selects the
	 * plain routing compute.
	 */
	private int computeMode;

	private boolean hindcast;

	private RssSystemAdapter adapter;
	private GraphRouting hindcastRouting;
	private GraphRouting routing;

	/**
	 * Used only by the regulated compute; the hindcast and the routing compute always pass 1.
	 */
	private int batchSize = 1;

	private RSLinSystem rteSystem;
	/**
	 * Built in prepareRteSystem from rteSystem's size; objSystem.assemble reads its inverse, which
	 * runCompute always takes right after a forward solve.
	 */
	private LinSystemNewtonSolver newtonSolver;
	private double[] rteVarVals;

	//Objective System
	private RSMsrLinSystem objSystem;
	private double[] objEmbedding;
	private double[] objRateMat;

	//Regulation Control System
	private RSLinSystemWeighted regCntrlSystem;

	//Objective Solver
	private RSLinSystemObjSolver objSolver;

	//Mode Type -- Hard Code
	private final static int MODE_COUPLED = 0;
	private final static int MODE_QUADRATIC = 1;
	private final static int MODE_LINEAR = 2;
	/**
	 * Static, so every instance shares it; the regulated loop branches on it for the solver and
	 * for which vector measures convergence.
	 */
	private static int optimizationMode = MODE_LINEAR;

	//Optimization Tools
	private QuadraticPrioritizedOptimization quadraticOptimizer;
	private LinearPrioritizedOptimization linearOptimizer;

	//Objective Variables
	private double[] objVarVals;

	public ComputeEngine()
	{
		resetState();
	}

	public void setBatchSize( int batchSizeIn ) 
	{
		batchSize = batchSizeIn;
	}

	public void initialize(RssSystem system, RunTimeWindow window, RssRun run, int computeMode, boolean hindcast)
	{
		resetState();

		this.system = system;
		this.run = run;
		this.window = window;
		this.computeMode = computeMode;
		this.hindcast = hindcast;

		// The adapter receives this engine and the compute mode and builds both routings below.
		this.adapter = new RssSystemAdapter(this, system, this.computeMode);

		// compute mode 0 is the regulated compute, which uses a separate hindcast routing
		if( this.computeMode == 0 )
		{
			// Only mode 0 builds the full routing; runCompute uses it for the hindcast in that
			// mode and the basic routing otherwise.
			this.hindcastRouting = adapter.buildFullRouting(); 
		}

		this.routing = adapter.buildBasicRouting(); 
	}

	public void runCompute( ) {
		// Each run gets a fresh log; a writer left from an earlier run is flushed and closed
		// first.
		if( logWriter != null )
		{
			// log already initialized, close it and create a new one
			closeLogWriter();
		}

		if( logEnabled )
		{
			String fileName = "resimComputeEngineLog.txt";
			File logFile = new File( fileName );
			try
			{
				// FileWriter truncates any existing file; on failure logWriter stays null and
				// messages still reach the system and the Java logger.
				logWriter = new BufferedWriter( new FileWriter( logFile ) );
			}
			catch (IOException e)
			{
				logger.log( Level.SEVERE, "exception in ComputeEngine.run()", e );
			}
		}

		logMessage( "Run that compute!", Level.INFO );
		// do we have all the data we need?
		if( !isDataComplete() )
		{
			// no, we don't, so we won't be able to finish the compute!
			logMessage( "RS4Engine data is incomplete, canceling compute", Level.WARNING );
		}
		else
		{
			// yay, we have all the stuff we need

			// perform hindcast if needed
			if( hindcast && !system.isComputeCanceled() )
			{
				logMessage( "Perform Hindcast", Level.INFO );
				RunTimeStep timeStep = new RunTimeStep( window );
				timeStep.setStep( 0 );

				GraphRouting hindcastRouting;
				if( this.computeMode == 0 )
				{
					hindcastRouting = this.hindcastRouting;
				}
				else
				{
					hindcastRouting = this.routing;
				}

				// Builds single-step rteSystem and newtonSolver on the chosen routing; the compute
				// that follows rebuilds them for its own routing.
				prepareRteSystem( timeStep, 1, hindcastRouting );

				if( rteSystem.getRows() != rteSystem.getCols() )
				{
					logMessage( "Routing Matrix is not square!", Level.SEVERE );
				}
				else
				{
					// Steps 0 through min(lookback, numSteps-1) inclusive: 3 lookback steps in a
					// 10-step window give steps 0 to 3, while 20 lookback steps stop at 9.
					int window_size = Math.min(window.getNumLookbackSteps(), window.getNumSteps()-1);

					//solve hindcast system
					for( int i = 0; i <= window_size; i++ )
					{
						logMessage( "Time Step " + i, Level.INFO );									
						timeStep.setStep( i );
						solveForwardRouting( timeStep, 1, hindcastRouting );
					}

				}

			}

			// Do needed operations based on compute mode
			if( computeMode == 0 && !system.isComputeCanceled() ) //Full Regulation Compute
			{

				logMessage( "Perform Regulated Compute", Level.INFO );				
				// 1-based start step, allows us to have a previous step
				int startStep = 1;
				if( hindcast )
				{
					// With a hindcast the compute resumes right after the lookback, e.g. lookback
					// 3 starts at step 4; without one it starts at 1 so step 0 is history.
					startStep = window.getNumLookbackSteps() + 1;
				}

				int batchSize = this.batchSize;
				RunTimeStep timeStep = new RunTimeStep( window );
				timeStep.setStep( startStep );

				//set up rte system
				prepareRteSystem( timeStep, batchSize, routing );

				//check size of matrix see if square
				if( rteSystem.getRows() != rteSystem.getCols() )
				{
					logMessage( "Routing Matrix is not square!", Level.SEVERE );
				}
				else
				{
					//set up history
					timeStep.setStep( startStep-1 );
					// Reads routing and objective values at startStep-1 and writes them back with
					// batchSize as the last argument, giving the first iteration its history;
					// buildObjSystem runs before the objective values are set.
					routing.setRteVarVals( routing.getRteVarVals( 1, timeStep ), 1, timeStep, batchSize ); 
					routing.buildObjSystem( batchSize, timeStep );
					routing.setObjVarVals( routing.getObjVarVals( 1, timeStep ), 1, timeStep, batchSize ); 

					//loop through time stepping
					int lastStep = window.getNumSteps() - batchSize;
					// Stays 1 unless an optimizer reports failure, which aborts every remaining
					// step.
					int converged = 1;
					// Labelled so a cancel inside the optimization loop leaves all time stepping
					// at once.
					done:for( int i = startStep; i <= lastStep; i++ )
					{
						logMessage( "Time Step " + i, Level.INFO );		
						// Alias, not a copy, so setting the step here also moves timeStep.
						RunTimeStep runTimeStep = timeStep;
						runTimeStep.setStep( i );

						//build objective system
						RSLinSystemWeighted weighted = routing.buildObjSystem( batchSize, runTimeStep );
						objEmbedding = routing.buildObjEmbedding( batchSize );
						objRateMat = routing.buildObjRateMat( batchSize );
						int rows = weighted.getRows();
						int cols = weighted.getCols();
						// Integer division: an embedding of 12 values over 4 columns gives 3
						// measures.
						int msrCount = objEmbedding.length / cols;
						objSystem = new RSMsrLinSystem( rows, msrCount, weighted );
						
						regCntrlSystem = routing.buildRegCntrlSystem(batchSize, runTimeStep);

						objSolver = new RSLinSystemObjSolver(objSystem.getRows(), regCntrlSystem.getRows(), objSystem.getCols());

						//Creates Prioritizer for Linear & Quadratic Optimization
						if( optimizationMode == MODE_QUADRATIC ) quadraticOptimizer = new QuadraticPrioritizedOptimization( routing.getObjEqnList() );
						else if( optimizationMode == MODE_LINEAR ) linearOptimizer = new LinearPrioritizedOptimization( objSystem.getCols(), routing.getRegEqnCntrlList(), regCntrlSystem );

						int count = 0;
						boolean optimizationConverged = false;

						// At most 50 iterations; hitting the cap without meeting the tolerance
						// leaves converged at 1, so the step is still logged as converged and the
						// run goes on.
						while( !optimizationConverged && count < 50 )
						{
							if( system.isComputeCanceled() ){
								logMessage( "RS4Engine.runRegCompute compute canceled by user.", Level.INFO );
								break done;
							}

							count++;

							//1. Solves routing system & updates 
							solveForwardRouting( runTimeStep, batchSize, routing );

							//2. Update Objective Variables
							objVarVals = routing.getObjVarVals( batchSize, runTimeStep );					

							//3. Update Objective System
							adapter.updateStep( runTimeStep );
							routing.updateObjSystem( objSystem.getWeighted(), batchSize, runTimeStep );

							//4. Update RateMatrix
							routing.updateObjRateMat(batchSize, objRateMat);

							objSystem.assemble( newtonSolver.getInverse() ,objEmbedding, objRateMat, rteSystem.getRhs(), objVarVals);

							routing.updateRegCntrlSystem(regCntrlSystem, batchSize, runTimeStep);

							//5&6 compute next control value
							boolean solved = true;
							switch( optimizationMode )
							{
							case MODE_COUPLED:
							{
								// Solves objective and regulation together, then writes the result
								// into the routing.
								objSolver.solveCoupled( objSystem, regCntrlSystem, objVarVals );
								routing.setObjVarVals( objVarVals, batchSize, runTimeStep, 1 );
								break;
							}
							case MODE_QUADRATIC: //Quadratic Optimization Mode 
							{
								//Initial Variables Solves & store results
								objSolver.solveMsr( objSystem, objVarVals );

								//Calculates Secondary Objective if Present
								quadraticOptimizer.optimize( objSystem, objSolver.getMsrSolution() );

								//Secondary Initial Variable Solution Solves & store results
								objSolver.solveLin( regCntrlSystem, objVarVals );

								boolean updated;
								// Repeats while the Hessian trial turns on a diagonal entry that
								// was zero; such a pass is rolled back to its starting values.
								do
								{
									int msrVarLen = objSystem.getRows();
									int linVarLen = objSystem.getCols();

									// Snapshots the leading msrVarLen by msrVarLen block and the
									// objective values so the trial step can be undone.
									double[] changeb4 = Arrays.copyOf( objSystem.getMatrix(), msrVarLen * msrVarLen );
									double[] varValsb4 = Arrays.copyOf( objVarVals, linVarLen );

									//Set Lagrange Step Diag.
									for( int j = 0; j < msrVarLen; j++ )
									{
										// Only nonzero diagonal entries take the optimizer's
										// Hessian value; zero entries stay zero for this trial.
										if( objSystem.getEntry( j, j ) != 0.0 )
										{
											objSystem.setEntry( j, j, quadraticOptimizer.hessianAt( j, j ) );
										}
									}

									objSolver.solveDualSystem( objSystem, regCntrlSystem );

									//Corrects Objective
									objSolver.solveStoredRhs( objVarVals );

									routing.setObjVarVals( objVarVals, batchSize, runTimeStep, 1 );

									//Update System (Does Full Solve)
									solveForwardRouting( runTimeStep, batchSize, routing );

									//undo matrix projection
									objSystem.setMatrix( changeb4 );

									//Update full objective system
									routing.updateObjSystem( objSystem.getWeighted(), batchSize, runTimeStep );

									//Rebuild Objective Function System
									objSystem.assemble( newtonSolver.getInverse() , objEmbedding, objRateMat, rteSystem.getRhs(), objVarVals);

									updated = false;
									for( int j = 0; j < msrVarLen; j++ )
									{
										// Each diagonal keeps the larger of its new and earlier
										// value, so entries only grow across passes.
										objSystem.setEntry( j, j, Math.max( objSystem.getEntry( j, j ), changeb4[j * msrVarLen + j] ) );//revert minimum hessian to previous

										if( ( changeb4[j * msrVarLen + j] == 0.0 ) && objSystem.getEntry( j, j ) != 0.0 ) updated = true; //marks that hessian changed
									}

									if( updated ) //Revert & Recalculate
									{
										// Restores the snapshot copy and re-solves routing so the
										// next pass starts from the pre-trial state.
										objVarVals = varValsb4;
										routing.setObjVarVals( objVarVals, batchSize, runTimeStep, 1 );
										solveForwardRouting( runTimeStep, batchSize, routing );
									}

								} while( updated );
								break;
							}
							case MODE_LINEAR:
							{
								linearOptimizer.addBatches( routing.getObjEqnList(), objSystem );
								// A false result skips the write-back and dual solve, and the step
								// loop then aborts the simulation.
								solved = linearOptimizer.optimizeStep( objVarVals );
								if( solved )
								{
									routing.setObjVarVals( objVarVals, batchSize, runTimeStep, 1 );
								}
								break;
							}
							default:
								break;
							}//End Switch

							if( solved )
							{
								// Runs after any successful mode, including the coupled one that
								// already solved.
								objSolver.solveDualSystem( objSystem, regCntrlSystem );
							}

							converged = solved ? 1 : 0;
							if( converged == 0 )
							{
								break;
							}

							double currentStep;
							// Coupled and quadratic modes measure the Lagrange step; the linear
							// mode measures its correction.
							switch( optimizationMode )
							{
							case MODE_COUPLED:
							case MODE_QUADRATIC:
								currentStep = maxAbs( objSolver.getLagrangeStep() );
								break;
							default:
								currentStep = maxAbs( linearOptimizer.getCorrection() );
								break;
							}

							// Strict test: a step of exactly 1e-8 does not converge, and a NaN
							// step never does.
							optimizationConverged = currentStep < 0.00000001;
						}

						// A failed optimization ends the whole compute, not only this step.
						if( converged == 0 )
						{
							logMessage( "Operations Failed to Converge after " + count + " iterations", Level.WARNING );
							logMessage( "Aborting Simulation", Level.WARNING );
							break;
						}

						logMessage( "Operations Converged after " + count + " iterations", Level.INFO );
					}

				}

			}
			else if( !system.isComputeCanceled() ) //Full Routing Compute
			{
				logMessage( "Perform Routing Compute", Level.INFO );
				// 1-based start step, allows us to have a previous step
				int startStep = 1;
				if( hindcast )
				{
					startStep = window.getNumLookbackSteps() + 1;
				}

				RunTimeStep timeStep = new RunTimeStep( window );
				timeStep.setStep( startStep );
				prepareRteSystem( timeStep, 1, routing );

				//check size of matrix a square

				if( rteSystem.getRows() != rteSystem.getCols() )
				{
					logMessage( "Routing Matrix is not square!", Level.SEVERE );
				}
				else
				{
					//set up history
					timeStep.setStep( startStep - 1 );
					routing.setRteVarVals( routing.getRteVarVals( 1, timeStep ), 1, timeStep, 1 ); 

					//loop through time stepping
					int lastStep = window.getNumSteps() - 1;
					for( int i = startStep; i <= lastStep; i++ )
					{
						logMessage( "Time Step " + i, Level.INFO );								
						timeStep.setStep( i );
						solveForwardRouting( timeStep, 1, routing );
					}

				}

			}
		}

		// Reached on every path, including cancel and incomplete data, so the file is flushed.
		closeLogWriter();
	}

	private void closeLogWriter() {
		if( logWriter != null )
		{
			try
			{
				logWriter.flush();
				logWriter.close();
				// If flush or close throws, the field keeps the old writer and the next runCompute
				// tries to close it again.
				logWriter = null;
			}
			catch (IOException e)
			{
				logger.log( Level.SEVERE, "exception in run()", e );
			}
		}
	}

	/**
	 * Infinity norm: 0 for an empty vector, NaN if any entry is NaN since Math.max propagates it.
	 */
	private static double maxAbs( double[] vector )
	{
		double maxResult = 0.0;
		for( int i = 0; i < vector.length; i++ )
		{
			maxResult = Math.max( maxResult, Math.abs( vector[i] ) );
		}
		return( maxResult );
	}

	/**
	 * solveForwardRouting and objSystem.assemble read the rteSystem and newtonSolver stored here,
	 * so this runs first for each routing.
	 */
	private void prepareRteSystem( RunTimeStep timeStep, int batchSize, GraphRouting routing )
	{
		routing.setBatchSize( batchSize );
		rteSystem = routing.buildRteSystem( batchSize, timeStep );
		int rows = rteSystem.getRows();
		int cols = rteSystem.getCols();
		newtonSolver = new LinSystemNewtonSolver( rows, cols );
	}

	private void solveForwardRouting( RunTimeStep timeStep, int batchSize, GraphRouting routing )
	{
		rteVarVals = routing.getRteVarVals( batchSize, timeStep );	

		double newtonStepLim = 0.00000001;
		int newtonStepCount = 50;
		// Up to 50 Newton steps; each writes values back and updates state before testing its
		// update, so the last values stay even if 1e-8 is never reached.
		for( int i = 0; i < newtonStepCount; i++ )
		{
			routing.updateRteSystem( rteSystem, timeStep );
			newtonSolver.newtonStep( rteSystem, rteVarVals );
			routing.setRteVarVals( rteVarVals, batchSize, timeStep, 1 );
			routing.updateSystemState( timeStep, batchSize );
			double change = maxAbs( newtonSolver.getSolution() );
			if( change <= newtonStepLim )
			{
				logMessage( "--Forward Routing Converged after " + ( i + 1 ) + " iterations", Level.FINE );			
				break;
			}
		}
	}

	/**
	 * Defaults are regulated mode 0 with hindcast on; adapter, routings, batch size and solvers
	 * keep their values.
	 */
	public void resetState() 
	{
		system = null;
		run = null;
		window = null;
		computeMode = 0;
		hindcast = true;
	}

	public boolean isDataComplete() 
	{
		boolean completeData = true;
		completeData &= system != null;
		completeData &= run != null;
		completeData &= window != null;

		return( completeData );
	}

	/**
	 * Every message reaches the system and the file whatever its level; the level only filters the
	 * Java logger.
	 */
	private void logMessage( String message, Level level )
	{
		if( system != null )
		{
			system.printMessage( message );
		}
		try
		{
			if( logWriter != null )
			{
				logWriter.write (message);
				logWriter.newLine();	
			}
			logger.log( level, message );
		}
		catch (IOException e)
		{
			logger.log( Level.SEVERE, "exception in logMessage", e );
		}
	}

}
