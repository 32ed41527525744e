package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.reports.AltInputReportInfc;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * RssRun.java Contains the details of a RessSim simulation
 */

public class RssRun
        extends Manager
        implements AsciiSerializable, RssModelVariableConstants, RssReturnStatusConstants, AltInputReportInfc, Serializable, Runnable, Callable
{
    public static String MSG_EVALROUTING = "\nEvaluating Routing for Downstream Operations";
    public static String MSG_COMPUTEREG = "\nComputing Regulated Flow";
    public static String MSG_COMPUTECUMLOC = "\nComputing Cumulative Local Flow";
    public static String MSG_COMPUTEUNREG = "\nComputing Unregulated Flow";

    /**
     * This flag also gates pulse routing and every firm yield compute, since all of them run
     * regulated flow.
     */
    boolean _computeReg = true;           // whether to compute regulated flows
    boolean _computeCumLoc = true;           // whether to compute cumulative local flows
    boolean _computeUnReg = true;           // whether to compute unregulated flows
    transient boolean _stopFYIter = false;       // to end FY iterations prematurely from a script
    RunTimeWindow _runTimeWindow = new RunTimeWindow(); // time window for the RssRun
    /**
     * The default of 3 prints the MSG_ stage messages, which need level 2 or more.
     */
    int _logLevel = 3;   // log message level (calculation debug info)
    transient RssAlt _alt;                           // Alternative for this run
    transient RssSystem _system;                        // system computed by this run
    transient TSDataSet _inputTSData = null;            // input  time Series parameters
    transient TSDataSet _regOutputTSData = null;            // output time Series parameters
    transient TSDataSet _cumlocOutputTSData = null;            // output time Series parameters
    transient TSDataSet _unregOutputTSData = null;            // output time Series parameters
    transient RssOutput _output = null;                  // for computed output
    transient Vector _timeBlockVec;                    // list of Time Blocks in use from first compute

    /**
     * Runs one routing compute (mode 3) for each outlet of each reservoir that has downstream
     * goals under its selected operation set. It then computes pulse responses for the downstream
     * control rules whose control location lies below that outlet. Status 50 is returned as is,
     * any other compute failure becomes 1, and early returns leave time[0] unset.
     */
    public int pulseRoutingCompute(long[] time)
    {
        long startTime = System.currentTimeMillis();
        int status = 0;
        // Compute Downstream Operations associated with Rules
        if (_computeReg && _system.hasDownstreamGoals())
        {
            if (_logLevel >= 2) printMessage(MSG_EVALROUTING);
            printStatus("PriroVan Prep Downstream Operations");
            RssSystem sys = _system;
            if (( status = sys.initDownstreamPulse()) != 0)
            {
                printErrorMessage("\nInitialization of Downstream Rules Failed");
                return status;
            }


// get pool reservoirs associated with the operation
            Vector poolRes = _system.getElementVectorByClass(ReservoirElement.class);

            // Only the first time block is used, so _timeBlockVec must be non-empty with a
            // RunTimeWindow at index 0.
            RunTimeWindow validWindow = (RunTimeWindow) _timeBlockVec.elementAt(0);
            RunTimeStep runTimeStep;
            runTimeStep = new RunTimeStep(validWindow);
            // Stepping runs from the lookback step count up to the forecast step count. For
            // example, step 24 and nstep 96 give 72 progress steps per element.
            runTimeStep.step = validWindow.getNumLookbackSteps();
            runTimeStep.nstep = validWindow.getForecastSteps();

            int i, nelem = poolRes.size();

            // Progress bands are contiguous across the computes: routing 5-10, cumulative local
            // 10-15, unregulated 15-25 and regulated 25-90.
            initProgressStep(5., 10.,
                    (poolRes.size() * _system.getElementCount()),
                    (runTimeStep.nstep - runTimeStep.step));

            for (i = 0; i < nelem; i++)
            {
                ReservoirElement poolRese = (ReservoirElement) poolRes.get(i);
                int pIndex = poolRese.getIndex();
                int opSelect = _alt.getResOpSetSelection(pIndex);
                if (poolRese.hasDownstreamGoals(opSelect))
                {
                    printMessage("\tReservoir: " + poolRese.getName());
// check downstream operations of all elements of this reservoir
                    int numOutlet = ((Element) poolRese).getChildElementCount();
                    for (int j = 0; j < numOutlet; j++)
                    {
                        Element outlet = ((Element) poolRese).getChildElementAt(j);
                        // Null child elements are skipped; only ReservoirOutletElements with a
                        // downstream node are routed.
                        if (outlet == null) continue;
// check for an outlet
                        if (outlet.getDownstreamNode() != null)
                        {
                            if (outlet instanceof ReservoirOutletElement)
                            {



                                // The routing compute runs only when the system accepts this
                                // reservoir, operation set and outlet index.
                                if (_system.prepPulseRoutingCompute(poolRese, opSelect, j))
                                {

                                    status = computeSystem(3, "ROUTING-" + poolRese.getName() + "-" + j);
                                    // Status 50 passes through unchanged, while any other non-zero
                                    // status is reported and collapsed to 1.
                                    if (status == 50)
                                    {
                                        return status;
                                    } else
                                    {
                                        if (status != 0)
                                        {
                                            printErrorMessage("PriroVan ERROR: Failed to evaluate routing for reservoir " + poolRese.getName());
                                            printStatus("PriroVan COMPUTE FAILED");
                                            return 1;
                                        }
                                    }
                                    // This holds the nodes below this outlet only, so a control
                                    // rule is evaluated once for each outlet that drains to its
                                    // location.
                                    List totNodes = new ArrayList();
                                    _system.getDownstreamNodeList(outlet, totNodes);


// check for Downstream Control Location
                                    Vector downstreamRules = new Vector();
                                    poolRese.getDownstreamRules(opSelect, downstreamRules);

                                    int nRules = downstreamRules.size();
                                    for (int n = 0; n < nRules; n++)
                                    {
                                        OpRule rule = (OpRule) downstreamRules.elementAt(n);
                                        if (rule instanceof DownstreamCntrlOpRule)
                                        {
                                            DownstreamCntrlOpRule bcor = (DownstreamCntrlOpRule) rule;
                                            int controlLocID = bcor.getDownstreamControlLocationID();
                                            // Check whether the control point is in the downstream list of this outlet
                                            if (totNodes.contains(_system.getNode(controlLocID)))
                                            {
                                                DownstreamOp downstreamOp = _system.getDownstreamOp(controlLocID);
                                                if (downstreamOp != null)
                                                {
                                                    // A pulse response failure is collapsed to 1; a null
                                                    // downstream op is skipped silently.
                                                    if ((status = downstreamOp.computePulseResponse(poolRese, j, runTimeStep)) != 0)
                                                    {
                                                        printStatus("PriroVan COMPUTE FAILED");
                                                        return 1;
                                                    }
                                                }
                                            }
                                        }
                                    } // end check Downstream Control Location
                                }
                            } // check whether outlet is a Reservoir Outlet
                        } // check for downstream node
                    } // loop over the reservoir's child elements
                } // check each Reservoir for Downstream Goals
            } // loop over each RssRun Reservoir

        } // check Downstream Operation exists
        // On success this returns the status of the last compute, 0 if nothing ran.
        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }


    public int cumLocCompute(long[] time)
    {
        long startTime = System.currentTimeMillis();
        int status = 0;

        // Summary tables are added only outside iterative runs, so yield iterations do not add a
        // table on every pass.
        boolean createOutput = (!isIterative());

        if (_computeCumLoc)
        {
            if (_logLevel >= 2)
            {
                printMessage(MSG_COMPUTECUMLOC);
            }

            printStatus("PriroVan Cumulative Local Flow");

            initProgressStep(10., 15., _system.getElementCount(),
                    _runTimeWindow.getNumSteps());

            // Preparation must precede computeSystem, which runs in mode 4 for cumulative local
            // flow.
            _system.prepCumLocFlowCompute();
            if ((status = computeSystem(4, "CUMLOC")) == 50)
            {
                return status;
            } else
            {
                if (status != 0)
                {
                    printErrorMessage("PriroVan ERROR: Failed to compute cumulative local flows");
                    return 1;
                }
            }
            if (createOutput) _output.addTSRecordSummaryTable(getOutputFPart(), _cumlocOutputTSData.getTSRecordSummaryTable("CUMLOC"));
        }
        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }


    public int unRegCompute(long[] time)
    {
        long startTime = System.currentTimeMillis();
        int status = 0;

        boolean createOutput = (!isIterative());

        if (_computeUnReg)
        {
            if (_logLevel >= 2)
            {
                printMessage(MSG_COMPUTEUNREG);
            }

            printStatus("PriroVan Unregulated Flow");

            initProgressStep(15., 25., _system.getElementCount(),
                    _runTimeWindow.getNumSteps());

            // Preparation must precede computeSystem, which runs in mode 1 for unregulated flow.
            _system.prepUnregulatedFlowCompute();
            if ((status = computeSystem(1, "UNREG")) == 50)
            {
                return status;
            } else
            {
                if (status != 0)
                {
                    printErrorMessage("PriroVan ERROR: Failed to compute unregulated flows");
                    return 1;
                }
            }
            if (createOutput) _output.addTSRecordSummaryTable(getOutputFPart(), _unregOutputTSData.getTSRecordSummaryTable("UNREG"));
        }
        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }


    public int regCompute(long[] time)
    {
        long startTime = System.currentTimeMillis();
        int status = 0;

        boolean createOutput = (!isIterative());

        if (_computeReg)
        {
            if (_logLevel >= 2)
            {
                printMessage(MSG_COMPUTEREG);
            }

            printStatus("PriroVan Regulated Flow");

            initProgressStep(25., 90., _system.getElementCount(),
                    _runTimeWindow.getNumSteps());

            // Preparation must precede computeSystem, which runs in mode 0 for regulated flow.
            _system.prepRegulatedFlowCompute();

            if ((status = computeSystem(0, "REG")) == 50)
            {
                return status;
            } else
            {
                if (status != 0)
                {
                    printErrorMessage("PriroVan ERROR: Failed to compute regulated flows");
                    return 1;
                }
            }
            if (createOutput)
            {
                // The input summary table is added alongside the REG table, so it appears once per
                // non-iterative regulated compute.
                _output.addTSRecordSummaryTable(getOutputFPart(), _inputTSData.getTSRecordSummaryTable("INPUT"));
                _output.addTSRecordSummaryTable(getOutputFPart(), _regOutputTSData.getTSRecordSummaryTable("REG"));
            }
        }
        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }


    public int regFYCompute(long[] time)
    {
        int status = 0;
        YieldAnalysis ya = _alt.getYieldAnalysis();
        // Without a yield analysis, no task count is set and the final 100 is skipped.
        if (ya != null)
            setNumberTasks(ya.getMaxIterations());

        // A selection with no case leaves status 0 and runs nothing.
        switch (_alt.getSelectedYieldAnalysis())
        {
            case RESERVOIR:
                status = reservoirFYCompute(time);
                break;
            case WATER_ACCOUNT:
                status = waterAccountFYCompute(time);
                break;
            case REVERSE_RESERVOIR:
                status = reverseFYCompute(time);
                break;
            case REVERSE_WATER_ACCOUNT:
                status = reverseWAFYCompute(time);
                break;
            case RESERVOIR_STORAGE_VS_YIELD_ANALYSIS:
                status = storageVsYieldAnalysis(time);
                break;
        }
        if (status==0 && ya!=null)
        {
            if (ya!=null)
            	setTaskNumber(100);
        }

        return status;
    }

    private int reservoirFYCompute(long[] time)
    {
        long startTime = System.currentTimeMillis();

        int status = 0;
        YieldAnalysis rely = _alt.getReservoirYieldAnalysis();

        if (_computeReg && rely != null)
        {
            // Initialize
            if ((status = rely.initializeCompute(this)) != 0) return status;


            YieldAnalysisData yad = rely.getYieldAnalysisData();

            int useBisectionAfterIts = rely.getUseBisectionAfterIts(this);

            int iteration = 0;
            int maxIts = rely.getMaxIterations();
            // The stop flag is cleared on every start so a stop requested during an earlier run
            // does not end this one.
            _stopFYIter = false;
            while (iteration < maxIts)
            {
                iteration++;

                status = singleFirmYieldIteration(rely, iteration, time, useBisectionAfterIts);
                // Statuses 1 and 50 return at once, skipping the paired-data write and the demand
                // update below, and time[0] is left unset.
                if (status == 1 || status == 50)
                    return status;
                if (status == 100)
                {
                    status = 0;
                    break;
                }
                setTaskNumberAsPercent(iteration, maxIts);
            }

            // If maxIts is 0 or less, the loop never runs and the start scale of iteration 0 is
            // written back. The scale is folded into the rule demands before demand scaling is
            // switched off, so this order must hold.
            yad.writePairedData(this, rely);

            rely.updateByDemandScale(yad.getStartScale(iteration));
            rely.setYieldAnalysisRuleUseDemandScale(false);

            // mark system and alternative as modified
            _alt.getSystem().setModified(true);
            _alt.setModified(true);
        }

        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }

    /**
     * Sets the task number to the given iteration as a percentage (0 to 100) of maxIts
     * @param iteration
     * @param maxIts
     */
    private void setTaskNumberAsPercent(int iteration, int maxIts)
    {

        // Integer truncation: iteration 1 of 3 gives 33. Callers only pass 1 <= iteration <=
        // maxIts, so maxIts is never 0 here.
        int taskNumber = (int) (((double) iteration / (double) maxIts) * 100.0);
        this.setTaskNumber(taskNumber);
    }

    /**
     * Contains code shared by the various firm yield operations to do
     * a single iteration.
     *
     *
     * @param rely
     * @param iteration
     * @param timing
     * @param useBisectionAfterIts
     * @return 1 if the loaded data is incompatible, the failed regulated compute status,
     *         100 if the iteration loop should end, else 0
     */
    private int singleFirmYieldIteration(YieldAnalysis rely, int iteration, long[] timing, int useBisectionAfterIts)
    {
        int status = 0;
        YieldAnalysisData yad = rely.getYieldAnalysisData();
        List relyRuleVec = rely.getYieldAnalysisRuleRefs();
        double startScale = yad.getStartScale(iteration);
        // The demand scale must be set before regCompute so this iteration simulates with it.
        rely.setYieldAnalysisRuleDemandScale(startScale);

        // run simulation
        printMessage(" ");
        printMessage("Yield Analysis Compute " + iteration);

        if ((status = regCompute(timing)) != 0) return status;

        // Load Compute data for state variables
        if ((status = rely.loadData(this, iteration)) == -21) return 1;

        // Test rules
        yad.setRuleTest(iteration, true);
        yad.setHeuristicRatioDecr(iteration, Double.MAX_VALUE);
        for (Iterator it2 = relyRuleVec.iterator(); it2.hasNext();)
        {
            YieldAnalysisRuleRef rule = (YieldAnalysisRuleRef) it2.next();
            rely.testRule(this, rule, iteration);
        }

        // Test storage
        yad.setStorageTest(iteration, true);
        yad.setStorageTolTest(iteration, true);
        yad.setHeuristicRatioIncr(iteration, Double.MAX_VALUE);
        for (Iterator it2 = relyRuleVec.iterator(); it2.hasNext();)
        {
            YieldAnalysisRuleRef rule = (YieldAnalysisRuleRef) it2.next();
            rely.testStorage(this, rule, iteration);
        }

        // 21 = increase scale, 22 = decrease scale, 23 = converged
        int decision;
        // A failed storage test decreases the scale (22), a passed tolerance test means converged
        // (23), and otherwise the scale increases (21). For example, storage false, tolerance
        // false and rules passing gives 21, but a failed rule test forces 22 regardless.
        if (yad.getStorageTest(iteration))
        {
            decision = 22;
        } else if (yad.getStorageTolTest(iteration))
        {
            decision = 23;
        } else
        {
            decision = 21;
        }
        if (!yad.getRuleTest(iteration))
            decision = 22;

        yad.setDecision(iteration, decision);
        // The average starting rule demand is computed from the first simulation only.
        if (iteration == 1)
        {
            rely.calcAvgStartingRuleDemand(this);
        }

        // Print Test messages
        yad.printFYComputeMessages(this, rely, iteration);

        // Exit conditions -
        int maxIts = rely.getMaxIterations();

        // If Storage Vs yield analysis then use iteration loop limit to test exit conditions
        if (rely instanceof ReservoirStorageVsYieldAnalysis)
        {
            // Storage-vs-yield uses its own iteration limit for the exit test. If that limit
            // exceeds getMaxIterations, the caller's loop ends first without a 100 status.
            maxIts = ((ReservoirStorageVsYieldAnalysis) rely).getIterationLimit();
        }
        // The exit check runs before the next scale is set, so on the final iteration
        // getStartScale(iteration) is still the scale that was simulated.
        status = checkExitIterationLoop(yad, decision, iteration, maxIts);
        if (status == 100) return status;


        // Next scale
        if (rely.makeDecisionUseBisection(iteration, useBisectionAfterIts))
        {
            printMessage("Computing next iteration scale using Bisection Method");
            if (yad.getIsBracketed(iteration))
            {
                rely.setNextBisectionScaleBracketed(iteration);
            } else
            {
                rely.setNextBisectionScaleNotBracketed(iteration);
            }
        } else
        {
            printMessage("Computing next iteration scale using Heuristics Method");
            rely.setNextHeuristicsScaleWA(iteration);
        }
        return 0;
    }

    /**
     * Checks exit conditions for iteration loops and prints relevant messages
     * @param decision
     * @param iteration
     * @param maxIts
     * @return status
     */
    private int checkExitIterationLoop(YieldAnalysisData yad, int decision, int iteration, int maxIts)
    {
        // Convergence is tested before the iteration cap, so converging on the last allowed
        // iteration is still recorded as converged. The cap and the script stop return 100 without
        // marking the scales converged.
        if (decision == 23)
        {
            yad.setScalesConverged(iteration);
            return 100;
        }

        if (iteration == maxIts)
        {
            printWarningMessage("Warning - maximum number of iterations reached without convergence");
            return 100; //must return converged so that results can be saved
        }

        if (_stopFYIter)
        {
            // -22 in the decision slot records that the script stopped the run.
            yad.setDecision(iteration, -22);
            printMessage("Yield Analysis stopped by script");
            return 100; //must return converged so that results can be saved
        }

        if (yad.getIsBracketed(iteration))
        {
            if (decision == 21 &&
                    yad.getStartScale(iteration) == yad.getUpperScale(iteration))
            {
                printWarningMessage("Warning - Maximum user-defined variation in rule demand reached.");
                printWarningMessage("Cannot increase demand scale beyond upper limit.");
                yad.setDecision(iteration, 23);
                yad.setScalesConverged(iteration);
                return 100;
            } else if (decision == 22 &&
                    yad.getStartScale(iteration) == yad.getLowerScale(iteration))
            {
                printWarningMessage("Warning - Maximum user-defined variation in rule demand reached.");
                printWarningMessage("Cannot decrease demand scale beyond lower limit.");
                yad.setDecision(iteration, 23);
                yad.setScalesConverged(iteration);
                return 100;
            }
        }
        return 0;
    }

    private int waterAccountFYCompute(long[] time)
    {
        long startTime = System.currentTimeMillis();

        int status = 0;
        WaterAccountYieldAnalysis rely = _alt.getWaterAccountYieldAnalysis();

        if (_computeReg && rely != null)
        {
            // Initialize
            if ((status = rely.initializeCompute(this)) != 0) return status;

            WaterAccount wa = rely.getWaterAccount(_alt);
            YieldAnalysisData yad = rely.getYieldAnalysisData();

            int useBisectionAfterIts = rely.getUseBisectionAfterIts(this);

            int iteration = 0;
            int maxIts = rely.getMaxIterations();
            _stopFYIter = false;
            while (iteration < maxIts)
            {
                iteration++;
                double startScale = yad.getStartScale(iteration);
                rely.setYieldAnalysisRuleDemandScale(startScale);

                // run simulation
                printMessage(" ");
                printMessage("Water Account Yield Analysis Compute " + iteration);

                if ((status = regCompute(time)) != 0) return status;

                // Load Compute data for state variables
                status = rely.loadWaterAccountData(this, wa, iteration);
                // Unlike the reservoir path, -21 only breaks the loop. The paired data and demand
                // update below still run with the current iteration's scale, and 1 is returned.
                if (status == -21)
                {
                    status = 1;
                    break;
                }
                // The storage test status becomes the decision (21, 22 or 23), and the rule status
                // only matters when it equals 24.
                int ruleStatus = rely.testWaterAccountRule(this, iteration);
                status = rely.testWaterAccountStorage(this, iteration, rely.getTolerance3());

                int decision = status;
                // a rule test result of 24 stops the water account: decrease the scale instead
                if (ruleStatus == 24)
                {
                    decision = 22;
                }
                yad.setDecision(iteration, decision);

                // set starting demand to the average demand from the first simulation
                if (iteration == 1)
                {
                    rely.calcAvgStartingRuleDemand(this);
                    // Tolerances are applied once, after the first simulation has set the average
                    // starting demand.
                    rely.applyTolerances();
                }

                // Print Test messages
                yad.printFYComputeMessages(this, rely, iteration);

                // Exit conditions -
                status = checkExitIterationLoop(yad, decision, iteration, maxIts);
                if (status == 100) // must return converged so that results can be saved
                {
                    status = 0;
                    break;
                }

                // Next scale
                if (rely.makeDecisionUseBisection(iteration, useBisectionAfterIts))
                {
                    printMessage("Computing next iteration scale using Bisection Method");
                    if (yad.getIsBracketed(iteration))
                    {
                        rely.setNextBisectionScaleBracketed(iteration);
                    } else
                    {
                        rely.setNextBisectionScaleNotBracketed(iteration);
                    }
                } else
                {
                    printMessage("Computing next iteration scale using Heuristics Method");
                    rely.setNextHeuristicsScaleWA(iteration);
                }

                setTaskNumberAsPercent(iteration, maxIts);
            }

            yad.writePairedData(this, rely);

            rely.updateByDemandScale(yad.getStartScale(iteration));
            rely.setYieldAnalysisRuleUseDemandScale(false);

            // mark system and alternative as modified
            _alt.getSystem().setModified(true);
            _alt.setModified(true);
        }

        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }

}
