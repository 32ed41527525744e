package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.map.MapObjectInterface;
import hec.model.ComputeCanceledCallback;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.TSManager;
import hec.rss.model.engine.RSEngine;
import hec.rss.model.engine.RSNetworkAdapter2;
import hec.rss.model.rs4engine.ComputeEngine;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class RssSystem extends Manager implements
        MapObjectInterface,
        ComputeCanceledCallback,
        TSManager,
        RssReturnStatusConstants
{
    private static List sharedList;
    private transient Hashtable cacheTable = null;
    private transient RssRun run = null;
    private transient RssAlt alternative = null;
    private transient Operations operations = null;
    private transient Vector<IterationBlock> iterationBlocks = null;
    private transient boolean computeCanceled;
    private transient int computeMode = 0;
    private transient int computeElemBlockCounter;
    private transient int computePassCounter;
    private transient int computeTimeStepCounter;
    private transient int computeDecisionElemCounter;
    private transient int computeRoutingStepCounter;
    transient RunTimeWindow runTimeWindow;
    private transient RunTimeStep currentStep = new RunTimeStep();
    public static boolean verboseLogging = false;
    private transient PrintWriter engineWriter;
    
    PrintWriter _convergWriter   = null;
    private transient double[]    prevElevDiff;
    private transient double[]    prevElevation;
    private transient double[]    prevOutflowDiff;
    private transient double[]    crossingElevation;
    private transient boolean[]   oscillating;
    PrintWriter _zbWriter        = null;
    PrintWriter _elevWriter;
    
    /**
     * Picks the compute path from JVM system properties: "computeRS4" wins over "computeDevOld",
     * and with neither set the 3x path runs. computeMode records the choice as 2, 1 or 0.
     */
    public int compute(RunTimeWindow window, RssRun run, int stage, boolean hindcast) {
        int rs;
        if (Boolean.getBoolean("computeRS4")) {
            computeMode = 2;
            rs = computeRS4(window, run, stage, hindcast);
        } else if (Boolean.getBoolean("computeDevOld")) {
            computeMode = 1;
            rs = compute_DevOld(window, run, stage, hindcast);
        } else {
            computeMode = 0;
            rs = compute3x(window, run, stage, hindcast);
        }
        return rs;
    }
    public int computeRS4(RunTimeWindow window, RssRun run, int stage, boolean hindcast) {
        ComputeEngine engine = new ComputeEngine();
        engine.initialize( this, window, run, stage, hindcast );
        engine.runCompute();
        return 0;
    }
    public int computeEventQueue(RunTimeWindow window, RssRun run, int stage, boolean hindcast) {
        RSEngine eq = new RSEngine( this);
        RSNetworkAdapter2 adapter = null;
        adapter = new RSNetworkAdapter2 ( this);

        adapter.buildGraph( eq, window, stage );
        
        eq.runCompute();
        eq.showViewers();
        
        return 0;
    }
    /**
     * Returns 0 on success, 1 on failure and 50 when the compute is canceled. Callers must keep 50
     * separate from 1 so a cancel is not reported as an error.
     */
    public int compute_DevOld(RunTimeWindow window, RssRun run, int stage,
            boolean hindcast) {
        initHotstart( window );
        int totalNumSteps = window.getNumSteps();
        int numHindcastSteps = window.getNumLookbackSteps();

        runTimeWindow = window;
        // The progress counters start at -1, meaning nothing computed yet. They are set again
        // while elemCompute steps through the window.
        computeElemBlockCounter = -1;
        computePassCounter = -1;
        computeTimeStepCounter = -1;
        computeDecisionElemCounter = -1;
        computeRoutingStepCounter = -1;

        HotstartOptions hotstartOptions = alternative.getHotstartOptions();
        int rs = 0;
        if (hindcast)
        {
            // Stage 3 never loads a hotstart. It falls through to the forecast with no hindcast
            // compute. Only the last block is told it is the last, so any end-of-load work happens
            // once.
            if (hotstartOptions.shouldLoadHotstart() && stage != 3)
            {

                int numIterationBlocks = iterationBlocks.size();
                for (int idx = 0; idx < numIterationBlocks; ++idx)
                {
                    boolean ok = loadHotstart(stage, window, (IterationBlock) iterationBlocks.get(idx), idx == numIterationBlocks - 1);
                    if (!ok)
                        return 1;
                }
                // Progress advances by the full hindcast amount, as if the hindcast had been
                // computed, so the forecast progress that follows stays aligned.
                this.run.incrementComputeProgress(getElementCount() * numHindcastSteps);
            }
            else if (numHindcastSteps > 0)
            {
                printStatus("Computing Hindcast");
                rs = simulateHindcast(window, stage);
                if (rs != 0) {
                    // 50 signals a canceled compute
                    if (rs == 50) {
                        return rs;
                    }
                    printErrorMessage("RssSystem.compute: Hindcast simulation failed");
                    return 1;
                }
                this.run.incrementComputeProgress(getElementCount()
                        * window.getNumLookbackSteps());
            }
        }

        printStatus("Computing Forecast");
        int numBlocks = iterationBlocks.size();
        for (int block = 0; block < numBlocks; block++) {

            IterationBlock iterationBlock = (IterationBlock) iterationBlocks.elementAt(block);
            List elements = iterationBlock.getSortedElements();

            int i, blockMaxRoutingSteps;
            boolean isConverged = false;
            // Upper bound on decision/compute passes for one time step. When it is reached, the
            // step is accepted with a non-convergence warning, not a failure.
            int maxIterations = 25;

            List parentRules    = null;
            List reservoirRules = null;
            List hydropowerRules = null;
            List stateVaribles    = null;
            
            boolean isTandemOpRule = false;
            List<ReservoirElement> pumpReservoirs = null;
            
            DecisionEngine engine = null;
            // Only stage 0 runs the iterative decision engine. Every other stage, and a stage 0
            // block with no elements, goes through simulateForecast below.
            if (stage == 0)
            {
                elements = iterationBlock.getSortedElements();
                if (elements != null)
                {
                    i = elements.size();
                    List[] elementRules = new ArrayList[ i ];
                    engine = new DecisionEngine( this, iterationBlock, window );
                }
                parentRules         = iterationBlock.getDownstreamParentRules();
                pumpReservoirs      = iterationBlock.getPumpReservoirs();
                reservoirRules      = new ArrayList();
                int blkElements     = elements.size();
                
                for (int j = 0; j < blkElements; j++)
                {
                    Element elem = (Element) elements.get( j );
                    if (elem != null)
                    {
                        if (elem instanceof ReleaseElement)
                        {
                            ReleaseElement rel = (ReleaseElement) elem;
                            rel.initForecastOperations( window );

                            if (rel instanceof ReservoirElement)
                            {
                                reservoirRules.addAll( ((ReservoirElement) rel).getReservoirOp( false ).getActiveOpSet().getRules( null ) );
                            }
                        }
                    }
                }
                isTandemOpRule = iterationBlock.hasTandemOpRule();
                getTandemOp().prepare( iterationBlock );
                hydropowerRules = iterationBlock.getSystemHydropowerRules();
                int ret = initSystemHydropowerForecast( hydropowerRules, window );
                if (ret == 1)
                    return 1;
                stateVaribles = iterationBlock.getStateVariables();
            }
            
            if (stage == 0  &&  elements != null
            &&  elements.size() > 0)
            {
                if (RssSystem.verboseLogging)
                {
                    writeConvergenceHeader( elements );
                    writeElevIterHeader(    elements );
                }
                blockMaxRoutingSteps = iterationBlock.getMaxRoutingSteps2();

                int simLimits = 1;
                RunTimeStep rst = new RunTimeStep( window );
                // The look-ahead window spans the block's routing steps plus one. For example, 3
                // routing steps give maxSteps 4, so simStep 10 works on steps 10 to 13.
                int maxSteps    = blockMaxRoutingSteps + simLimits;
                RunTimeStep rst2= new RunTimeStep( window );

                this.printMessage("Iteration Block " + block + " has "
                        + blockMaxRoutingSteps + " Routing Steps");

                // Forecast steps are 1-based and start right after the hindcast. The last one is
                // totalNumSteps itself.
                for (int simStep = numHindcastSteps + 1; simStep <= totalNumSteps;   simStep++)
                {
                    rst.setStep(simStep);
                    // For example, simStep 10 and maxSteps 4 put rst2 at step 7, the start of a
                    // window that ends at simStep.
                    rst2.setStep(simStep - (maxSteps - 1));
                    elemInitTSVals( iterationBlock, rst, maxSteps );
                    preComputeResInflow( elements, rst, maxSteps );

                    int ret;
                    i = 0;
                    isConverged = false;
                    // iterate the block until elevations and outflows converge
                    while (!isConverged && i < maxIterations) {
                        engine.computeDecisions( rst, maxSteps, i );
                        ret = elemCompute(iterationBlock, rst, maxSteps, pumpReservoirs, stateVaribles);
                        if (ret != 0)
                        {
                            if (ret == 50)
                            {
                                this.printMessage("Compute Canceled");
                                return 50;
                            }
                            printErrorMessage("RssSystem.compute: Forecast simulation failed");
                            return 1;
                        }
                        isConverged = testConvergence2( iterationBlock, rst, maxSteps, elements, i );
                        // force a minimum number of iterations
                        if (i <= 3)
                        {
                            isConverged = false;
                        }
                        // Runs after the test, including on the pass that converged, so the
                        // estimates always reflect the latest compute.
                        updateElevEst( iterationBlock, rst, maxSteps, elements, i );
                        i++;
                        if (computeCanceled)
                        {
                            this.printMessage("Compute Canceled");
                            return 50;
                        }
                    }

                    // Progress moves by one step's worth of elements whether or not the step
                    // converged.
                    this.run.incrementComputeProgress(iterationBlock.getElementCount());

                    if (isConverged) {
                        this.run.printMessage("Compute Converged in " + i
                                + " iterations on time step " + simStep);
                    } else {
                        this.run.printWarningMessage("Compute Did Not Converge after "
                                        + i
                                        + " iterations on time step "
                                        + simStep);
                    }

                }
                
                evaluateRulePerformance(window, elements, parentRules, hydropowerRules, isTandemOpRule);
                if (engine != null  &&  RssSystem.verboseLogging)
                {
                    // The engine output file is opened once and reused across blocks. If opening
                    // fails, the stack trace is printed and writeResults is still called with a
                    // null writer.
                    if (engineWriter == null)
                    {
                        try {
                            engineWriter = new PrintWriter(new BufferedWriter(new FileWriter("priroVanDEngine.out")));
                        } 
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    engine.writeResults( engineWriter );
                }
                engine.finish();
            } 
            else
            {
                rs = simulateForecast(window, stage, iterationBlock, hindcast);
                if (rs != 0) 
                {
                    if (rs == 50) {
                        this.printMessage("Compute Canceled");
                        return rs;
                    }
                    printErrorMessage("RssSystem.compute: Forecast simulation failed");
                    return 1;
                }
                this.run.incrementComputeProgress(iterationBlock.getElementCount()  *  window.getForecastSteps());
            }
    
        }

        // Reached only after every block finishes. The failure and cancel returns above skip these
        // closes.
        if (_zbWriter != null)
            _zbWriter.close();
        
        if (_elevWriter != null)
        {
            _elevWriter.close();
            _elevWriter = null;
        }        
        if (_convergWriter != null)
        {
            _convergWriter.close();
            _convergWriter = null;
        }
        if (engineWriter != null)
        {
            engineWriter.close();
            engineWriter = null;
        }
        return 0;
    }
    /**
     * Calls initTSVals for every block element on steps rst.step through rst.step+maxSteps-1,
     * capped at the last step. For example, step 10 with maxSteps 4 and 12 total steps covers 10,
     * 11 and 12.
     */
    private void elemInitTSVals( IterationBlock iterBlk, RunTimeStep rst, int maxSteps ) 
    {
        int         timeStep1st  = rst.step;
        int         timeStepLst  = timeStep1st + maxSteps;
        int         timeStepMax  = rst.getTotalNumSteps();
        int         bkElements    = iterBlk.getElementCount();
        
        for (int elem = 0; elem < bkElements; elem++)
        {
            Element blkElem = iterBlk.getElement( elem );
            for (int t = timeStep1st; t < timeStepLst; t++)
            {
                if (t > timeStepMax)
                    break;
                blkElem.initTSVals( t );
            }
        }
    }
    /**
     * Works on a copy of rst so the caller's step is left unchanged. Only reservoir elements get
     * their inflow computed, over the same capped window as elemInitTSVals.
     */
    private void preComputeResInflow(List<Element> eList, RunTimeStep rst, int maxSteps) 
    {
        int iterBlkElems = eList.size();
        RunTimeStep     rstLocal = new RunTimeStep  ( rst );
        int             timeStepMax = rst.getTotalNumSteps();
        
        for (int i = 0; i < iterBlkElems; i++)
        {
            Element     el = (Element) eList.get( i ); 
            if (el instanceof ReservoirElement)
            {
                ReservoirElement resElem = (ReservoirElement) el;
                Storage storage = resElem.getStorageFunction();
                for (int j = 0; j < maxSteps; j++)
                {
                    rstLocal.step = rst.step + j;
                    if (rstLocal.step > timeStepMax)
                        break;
                    storage.computeInflow( rstLocal );
                }
            }
        }
    }
    /**
     * For each reservoir controller and each step in the window, the operation step is initialized
     * before the physical limits are applied. The limits work on that step's fresh state.
     */
    private void controllerUpdateCap( IterationBlock iterBlk, RunTimeStep rst, int maxSteps ) 
    {
        int         timeStepLst  = rst.step + maxSteps;
        int         timeStepMax  = rst.getTotalNumSteps();
        RunTimeStep rstLocal = new RunTimeStep  ( rst );
        int         bkElements    = iterBlk.getElementCount();
        
        for (int elem = 0; elem < bkElements; elem++)
        {
            Element blkElem = iterBlk.getElement( elem );
            if (blkElem instanceof ReservoirElement) 
            {
                OpController controller = ((ReservoirElement) blkElem).getReservoirOp().getController();
                for (int t = rst.step; t < timeStepLst; t++)
                {
                    if (t > timeStepMax)
                        break;
                    rstLocal.setStep( t );
                    controller.initOperationStep( rstLocal, 0 );
                    controller.applyPhysicalLimits32(rstLocal, true);
                }
            }
        }
    }
    /**
     * Runs in two passes over the look-ahead window. The first applies the rules step by step, and
     * the second balances them only after every step has been applied. Returns 0, 1, or 50 on
     * cancel.
     */
    private int ruleEvalLimits( IterationBlock iterBlk, RunTimeStep rst, int maxSteps, List<Element> eList, List<OpRule> reservoirRules, 
                            List<DownstreamOpRule> parentRules, List<SystemHydropowerRule> hydropowerRules, boolean isTandemOpRule,
                            List<OpRule>[] rulesToDec, List<StateVariable> stateVaribles )
    {
        int         timeStepLst  = rst.step + maxSteps;
        int         timeStepMax  = rst.getTotalNumSteps();
        int         rc;
        RunTimeStep rstLocal = new RunTimeStep    ( rst );
        int         blkElems = eList.size();
        int         bkElements = iterBlk.getElementCount();
        // Indexed by position in eList. Entries for non-reservoir elements stay 0.0.
        double[]    storageElev  = new double[ blkElems ];

        for (int t = rst.step; t < timeStepLst; t++)
        {
            if (t > timeStepMax)
                break;
            rstLocal.setStep( t );
            if ( (rc = evalStateVariables( rstLocal, stateVaribles )) != 0)
            {
                if (rc == 50)
                    return rc;
                printErrorMessage("Error evaluating State Variables");
                return 1;
            }
            for (int i = 0; i < blkElems ; i++)
            {
                Element     elem = (Element) eList.get( i );
                if (elem instanceof ReservoirElement)
                {
                    ReservoirElement resElem = (ReservoirElement) elem;
                    // Previous elevations are captured before inflows and rules change this step.
                    // The rule stack is built from the state at the start of the step.
                    storageElev[ i ] = resElem.getStorageFunction().getPreviousElevation( rstLocal );
                }
            }

            for (int elem = 0; elem < bkElements; elem++)
            {
                if (computeCanceled)
                {
                    this.printMessage("Compute Canceled");
                    return 50;
                }
                Element blkElem = iterBlk.getElement( elem );
                if (blkElem instanceof ReservoirElement) 
                {
                    ReservoirElement resElem = (ReservoirElement) blkElem;
                    resElem.getStorageFunction().computeInflow( rstLocal );
                }
            }
            List rules = buildSysRuleStack( rstLocal, eList, storageElev, rulesToDec );
            // The overrides are applied after the stack is built and before any rule, so the rules
            // see the overridden releases and elevations.
            applyReleaseOverrides(rstLocal, eList);
            applyElevationOverrides(rstLocal, eList);
            int rules_size = rules.size();
            for (int j = 0; j < rules_size; j++)
            {
                applyRule( rstLocal, j, rules, 10);
            }
            applyGCOperation( rstLocal, eList );
        }
        // Balancing needs every step's rule results, so it cannot be merged into the loop above.
        for (int t = rst.step; t < timeStepLst; t++)
        {
            if (t > timeStepMax)
                break;
            rstLocal.setStep( t );
            List rules = buildSysRuleStack( rstLocal, eList, storageElev, rulesToDec );
            int rules_size = rules.size();
            for (int j = 0; j < rules_size; j++)
            {
                balanceSysRule( rstLocal, j, rules, 10 );
            }
        }

        return 0;
    }
    /**
     * Steps every block element through the look-ahead window, in block order. Reservoirs are left
     * to their own forecast step, while other release elements get their decisions updated first.
     */
    private int elemCompute( IterationBlock iterBlk, RunTimeStep rst, int maxSteps, List<ReservoirElement> pumpReservoirs, 
                                List<StateVariable> stateVaribles )
    {
        int         timeStepLst  = rst.step + maxSteps;
        int         timeStepMax  = rst.getTotalNumSteps();
        RunTimeStep rstLocal    = new RunTimeStep( rst );
        int         bkElements   = iterBlk.getElementCount();

        currentStep = rst;
        // State 3 holds the block as it was before this pass. State 1 holds it after the first
        // step of the window.
        iterBlk.saveElementStates( 3 );
        
        for (int t = rst.step; t < timeStepLst && t <= timeStepMax; t++)
        {
            rstLocal.setStep( t );
            if (t > rst.getTotalNumSteps())
                break;
            computeRoutingStepCounter = t;
            if (computeCanceled)
            {
                this.printMessage("Compute Canceled");
                return 50;
            }
            for (int i = 0; i < bkElements; i++)
            {
                Element el = iterBlk.getElement( i );
                computeDecisionElemCounter = i;
                computeRoutingStepCounter  = -1;
                if (!(el instanceof ReservoirElement))
                {
                    if (el instanceof ReleaseElement)
                    {
                        ((ReleaseElement) el).updateDecisions( rstLocal, 10 );                    }
                }
                int retVal = el.computeForecastStep(rstLocal);
                if (retVal != 0)
                {
                    printErrorMessage("RssSystem.simulateForecast: Forecast compute failed for element "
                            + el.getName());
                    return 1;
                }
            }
            int rc;
            if ( (rc = simulatePumpbackStep32( rstLocal, pumpReservoirs, 10 )) != 0)
            {
                printErrorMessage("RssSystem.compute: Forecast simulation failed");
                return 1;
            }
            if ( (rc = evalStateVariables( rstLocal, stateVaribles )) != 0)
            {
                if (rc == 50)
                    return rc;
                printErrorMessage("Error evaluating State Variables");
                return 1;
            }
            if (t == rst.step)
            {
                currentStep = rst;
                iterBlk.saveElementStates( 1 );
                
                // State 5 is also saved when the window starts exactly the routing-step count
                // before the end of the run.
                if (rst.step == rst.getTotalNumSteps() - rst.getRunTimeWindow().getNumRoutingSteps() )
                {
                    currentStep = rst;
                    iterBlk.saveElementStates( 5 );
                }
            }
        }
        
        return 0;
    }
    
    /**
     * The file is opened lazily, on the first call. If opening fails, the writer stays null and
     * testConvergence writes no rows.
     */
    private void writeConvergenceHeader(List<Element> eList)
    {
        if (_convergWriter == null)
        {
            try {
                _convergWriter = new PrintWriter(new BufferedWriter(new FileWriter("priroVanConvergIteration.out")));
            } catch (Exception e) {
                System.out.println( e );
                return;
            }
        }
        
        int     bkElements    = eList.size();
        String  line       = "rst.step";
        for (int el = 0; el < bkElements; el++) 
        {
            Element elem = (Element) eList.get( el );
            if (!(elem instanceof ReservoirElement) )
            {
                continue;
            }
            // Three tab-separated columns per reservoir, in eList order. This matches the row
            // format in testConvergence.
            line = String.format( "%s\t%s-ELEV-DIFF\t%s-OUTFLOW-DIFF\t%s-Oscillating", 
                                    line, elem.getName(), elem.getName(), elem.getName() );
        }
        _convergWriter.println( line );
    }
    /**
     * A block counts as converged only when every reservoir's computed elevation is within 0.001
     * of its estimate, and its outflow within 0.01, on every step of the window. A reservoir's
     * scan stops at its first step out of tolerance.
     */
    private boolean testConvergence( IterationBlock iterBlk, RunTimeStep rst, int maxSteps, List<Element> eList, int iter )
    {
        int bkElements  = eList.size();
        // The arrays are kept across calls and only grow. Their values carry from one iteration to
        // the next, indexed by position in eList.
        if ( prevElevDiff == null || prevElevDiff.length  < bkElements )
        {
            prevElevDiff      = new double[  bkElements ];
            prevOutflowDiff   = new double[  bkElements ];
            prevElevation     = new double[  bkElements ];
            crossingElevation = new double[  bkElements ];
            oscillating       = new boolean[ bkElements ];
        }
        
        RunTimeStep rstLocal  = new RunTimeStep( rst );
        double      diff1 = -99999.0, diff2 = -99999.0;
        int         tMax  = rst.getTotalNumSteps();
        boolean     converged = true;
        boolean     isRegulated;
        String      line = null;
        
        if ( _convergWriter != null ) 
        {
            line = Integer.toString( rst.step );
        }
        
        for (int el = 0; el < bkElements; el++) 
        {
            Element elem = (Element) eList.get( el );
            // Reset for every element, so non-reservoirs are always reported as not oscillating.
            oscillating[ el ] = false;
            if (!(elem instanceof ReservoirElement) )
            {
                continue;
            }
            ReservoirElement resElem = (ReservoirElement) elem;
            Storage          storage = resElem.getStorageFunction();
            isRegulated = false;
            for (int t = 0; t < maxSteps; t++) 
            {
                rstLocal.step = rst.step + t;
                if (rstLocal.step > tMax)
                {
                    break;
                }
                diff1 = storage.getElevation(     rstLocal ) - storage.getElevationEst33(     rstLocal );
                diff2 = storage.getOutflow(       rstLocal ) - storage.getOutflowEst33(       rstLocal );
                
                if (Math.abs(diff1) > 0.001)
                {
                    isRegulated = true;
                    converged = false;
                }
                if (Math.abs(diff2) > 0.01)
                {
                    isRegulated = true;
                    converged = false;
                }
                if ( isRegulated )
                {
                    break;
                }
            }
            
            // a sign change of the differences between iterations marks an oscillation
            if (iter >= 2 && isRegulated)
            {
                {
                    // A sign change in either difference from the previous iteration marks an
                    // oscillation. This is checked only from iteration 2 on, and only for
                    // reservoirs still out of tolerance.
                    if (prevElevDiff[ el ] * diff1 < 0.0 ||
                        prevOutflowDiff[ el ] * diff2 < 0.0)
                    {
                        oscillating[ el ]   = true;
                        // The midpoint of this and the previous iteration's elevation. For
                        // example, 100.2 and 100.0 give 100.1.
                        crossingElevation[ el ] = 0.5 * (storage.getElevation( rst ) + prevElevation[ el ]);
                    }
                }
            }

            // Stored even when the reservoir is within tolerance. The next iteration always
            // compares against this one.
            prevElevDiff[    el ] = diff1;
            prevOutflowDiff[ el ] = diff2;
            prevElevation[   el ] = storage.getElevation( rst );
            
            if ( _convergWriter != null )  
            {
                line = String.format( "%s\t%.4f\t%.4f\t%b", line, diff1, diff2, oscillating[ el ] ); 
            }
        }
        
        if ( _convergWriter != null )  
        {
            _convergWriter.println( line );
        }

        return converged;
    }
}
