/*
 * Keeps flow or stage at one downstream control node within a limit by coordinating the reservoirs
 * whose child rules (DownstreamCntrlOpRule) point back to this rule. The child list must first be
 * built with clearForCompute and addChildRule; initialize then sizes a lookahead window of pulse
 * steps from each reservoir's routing responses, allocates the working arrays and builds maps of
 * which reservoirs lie upstream of which. Each step, evaluateLimits32 (or evaluateSysLimits
 * followed by evaluateSysBalance) turns the limit minus routed base flow into target space per
 * pulse step and splits that space among reservoirs by storage balance. It then shapes each
 * outlet's release path for lag, rate of change and prediction, and passes the result to each
 * active child rule through computeFlowLimit. getDistributedCorrection instead spreads a limit
 * shortfall recursively from the control node upstream, clamped by each reservoir's release
 * limits.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.SeasonalPairedValues;
import hec.model.SeasonalRecord;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import rma.lang.RmaMath;
import rma.util.RMAConst;

public class DownstreamOpRule extends ReleaseFuncOpRule {

    public static final String FLOW_PARAMETER_STR = "Flow";
    public static final String STAGE_PARAMETER_STR = "Stage";
    /**
     * Codes held in _downstreamCntrlParam; stageParamType makes getLimitValue and
     * getLargestLimitValue turn stage limits into flow through the junction rating found by
     * initialize.
     */
    public static int flowParamType = 1;
    public static int stageParamType = 2;
    /**
     * Contingency modes: with contingencyConstType the fixed percentage _contingencyConst scales
     * base flow, and with contingencyPvType the percentage comes from _contingencyPV, interpolated
     * at each pulse step's base flow.
     */
    public static int contingencyConstType = 0;
    public static int contingencyPvType = 1;

    int _downstreamCntrlParam = flowParamType;
    /**
     * Starts at Integer.MIN_VALUE until set; setDownstreamControlLocationID raises any value below
     * -1 to -1.
     */
    int _downstreamLocationID = Integer.MIN_VALUE;
    private boolean _useContingency = false;
    private int _contingencyType = contingencyConstType;
    /**
     * Percentage applied to base flow as 1 + sign * value / 100, with sign -1 for a minimum limit;
     * for example 10 on a maximum limit gives a factor of 1.1.
     */
    private double _contingencyConst = Double.NEGATIVE_INFINITY;
    private PairedValues _contingencyPV = new PairedValues();
    /**
     * When true, the system's default DownstreamOptions are used and _downstreamOptions is
     * ignored; see getActiveDownstreamOptions and initialize.
     */
    private boolean _useDefaultOptions = true;
    public DownstreamOptions _downstreamOptions = new DownstreamOptions();


    /**
     * The transient fields below are rebuilt by clearForCompute and initialize and are not kept
     * with the saved rule.
     */
    private transient DownstreamOp downstreamOp;
    private transient List<DownstreamCntrlOpRule> childRules;
    private transient RssNode rssNode;
    private transient Junction junction;

    /**
     * Receives the target space per pulse step from evaluateSysLimits, evaluateLimits32 and
     * adjustSpaceForROC, indexed by absolute time step.
     */
    private transient doubleArrayContainer sysLimitSeries;
    private transient doubleArrayContainer stageLimitSeries;
    private transient SystemStorageDefinition storageDefinition;
    /**
     * Indexed like childRules: entry i belongs to child rule i, and every per-reservoir array in
     * this class uses the same index. An entry is null when that child rule has no operations
     * element.
     */
    transient ReservoirElement[] reservoirs;
    private transient boolean[] passThru;
    /**
     * One array of downstream flow series per reservoir, one per pulse response (outlet).
     * calcLaggedRelease and evaluateBaseFlow read observed or computed releases from them.
     */
    private transient Object[] pulseContainers;
    /**
     * Per reservoir, the DownstreamPulseResponse array in the enumeration order of its pulse
     * table. That order defines the outlet index k used in releases, resReleasePaths, maxOutputs,
     * minOutputs and the ROC limit arrays.
     */
    private transient Object[] pulseResponses;
    /**
     * Per outlet, a numPulseSteps array that evaluateBaseFlow fills with the sum of routing
     * coefficients landing on each pulse step.
     */
    private transient Object[] responseBuffersA;
    private transient Object[] responseBuffersB;
    private transient Object[] responseBuffersC;
    double _lambda;
    private transient doubleArrayContainer baseFlowSeries;
    private transient DownstreamCntrlOpRule[] activeRules;
    @Deprecated
    private transient int[] resLags;
    @Deprecated
    private transient int minResLag;
    @Deprecated
    private transient int maxResLag;
    /**
     * Largest response position per reservoir. getResIntLag rounds it, and the lag helpers split
     * it into a whole step count and a fraction for interpolation.
     */
    transient double[] resLagTimes;
    /**
     * Smallest response step count over all reservoirs, not below 0. Pulse index i maps to time
     * step rts.step + minOffset + i - 1 (calcTSstep).
     */
    private transient int minOffset;
    /**
     * Length of the lookahead window: routing span plus rate-of-change steps, capped at the
     * forecast step count.
     */
    private transient int numPulseSteps;
    /**
     * Routing span without the rate-of-change steps; testRoutedRelease and adjustRelease only look
     * this far.
     */
    private transient int numRocFreeSteps;
    /**
     * Per pulse step sums from evaluateBaseFlow: lowSideCoeffSum and totalCoeffSum hold routing
     * coefficients, highSideCoeffSum holds routed past releases.
     */
    private transient double[] lowSideCoeffSum;
    private transient double[] highSideCoeffSum;
    private transient double[] totalCoeffSum;
    /**
     * Set by determineActiveReservoirs: true when the reservoir's active rules at the step include
     * a child rule of this one. The correction methods reuse it as scratch.
     */
    private transient boolean[] activeRes;
    /**
     * Per reservoir and outlet, the decreasing and increasing rate-of-change limits;
     * Double.NEGATIVE_INFINITY means no limit (hasROCconstraint).
     */
    private transient doubleArrayContainer[] decrRocLimits;
    private transient doubleArrayContainer[] incrRocLimits;
    private transient Object[] maxOutputs;
    private transient Object[] minOutputs;
    /**
     * Per reservoir [outlet][pulse step] release after the lag shift in determineRelease;
     * computeFlowLimit reads column 1.
     */
    private transient Object[] releases;
    /**
     * Per reservoir [outlet][pulse step] flow from releases made before the current step, routed
     * to the control node by evaluateBaseFlow.
     */
    private transient Object[] routedBaseSeries;
    /**
     * Known routed release arriving at the control node in each pulse step, summed over all
     * reservoirs by evaluateReleases.
     */
    private transient double[] periodReleases;
    /**
     * Per reservoir [pulse step] volumes chained by evaluateReleases: storage at pulse step i
     * comes from entry i - 1 of these arrays.
     */
    private transient double[][] inflowVolumes;
    private transient double[][] initialStorages;
    private transient double[][] prevReleases;
    private transient double[][] balanceVolumes;
    private transient double[] limitValues;
    private transient double[] baseFlows;
    /**
     * Limit minus contingency-scaled base flow for each pulse step; Double.NEGATIVE_INFINITY where
     * no limit applies.
     */
    private transient double[] targetSpaces;
    /**
     * Per reservoir [pulse step] routed total release; filled with Double.NEGATIVE_INFINITY by
     * initialize so unwritten entries test invalid in computeFlowLimit_old.
     */
    private transient double[][] routedReleaseTotals;
    private transient double[][] releaseVolumes;
    /**
     * Per reservoir [outlet][pulse step] release at the reservoir before the lag shift, written by
     * evaluateReleases, calcResBalRel and the ROC limiter.
     */
    private transient Object[] resReleasePaths;
    private transient double[] maxReleaseLimits;
    private transient double[] minReleaseLimits;
    /**
     * True for a reservoir with at least one outlet whose release is still free at the current
     * pulse step.
     */
    private transient boolean[] spaceActive;
    /**
     * Scratch storage per reservoir: evaluateReleases puts initial storage plus inflow here,
     * getDistributedCorrection the storage at each reservoir's lagged elevation estimate.
     */
    private transient double[] storageEst;
    private transient double[] spaceAdjustments;
    private transient double[] spaceShares;
    private transient double[] balanceSpace;
    private transient double[] routedSums;
    private transient double[] pulseAux;
    private transient doubleArrayContainer reservoirReleaseSeries[];
    private transient doubleArrayContainer projectedSeries;
    private transient doubleArrayContainer finalSeries;
    private transient doubleArrayContainer reservoirFinalSeries[];
    private transient Object[] pulseReleaseSeries;
    private transient Object[] pulseFlowSeries;
    private transient Object[] pulseDelaySeries;
    private transient DownstreamOptions activeOptions;
    /**
     * For a key element, flag j is true when reservoir j lies upstream of it. The control node's
     * upstream element is also a key; its flags mark every reservoir upstream of the node.
     */
    private transient Map<Element,boolean[]> downstreamFlags;
    /**
     * For a key element, flag j is true when the key is the first reservoir (or the node's
     * upstream element) met in reservoir j's downstream list, so j sits directly above it among
     * the managed reservoirs.
     */
    private transient Map<Element,boolean[]> firstDownstreamFlags;
    private transient DownstreamOpRuleBackRoute backRouteHelper;
    /**
     * Log of each correction pass, opened only with verbose logging and closed by closeForecast.
     */
    PrintWriter _convergWriter = null;
    /**
     * Working arrays for the correction balancing. They are reallocated only when the reservoir
     * count changes, so their contents carry over between calls.
     */
    boolean[] _allocActive;
    private double[] _curRelease;
    private double[] _allocMax;
    private double[] _allocMin;
    private double[] _allocRelease;
    private double[] _allocFac;
    private boolean[] _minLimited;
    private boolean[] _maxLimited;
    private boolean[] _tbActive;
    private boolean[] _specLimited;
    /**
     * Balanced storage per reservoir for distributeCorrectionToElement2, kept across recursive
     * calls.
     */
    double[] _balanceStor2;


    public DownstreamOpRule() {
    }

    public DownstreamOpRule( String key ) {
        super( key );
    }


    /**
     * After a run, writes storage-balance index series for every step from 0 to the step count
     * inclusive. A first pass balances all reservoirs together into finalSeries and the
     * per-reservoir release series. A second pass balances each reservoir alone into its own final
     * series and writes its pulse position, width and delay in minutes.
     */
    @Override
    public void evaulatePerformance( RunTimeWindow rtw ) {

        // Nothing is written when initialize found no child rules.
        if ( reservoirs == null || reservoirs.length <= 0 ) {
            return;
        }

        int nRes = reservoirs.length;
        RssSystem rssSys = getSystem( );

        for ( int i = 0; i < nRes; i++ ) {
            activeRes[i] = true;
        }

        // One RunTimeStep, taken at the lookback time, is reused; only its step field changes per
        // ts.
        RunTimeStep rts = rtw.getRunTimeStepAtTime( rtw.getLookbackTime() );
        double deltaT = rts.getTimeStepSeconds();
        HecTime ht = rts.getHecTime();
        int sMidNight = ht.secondsSinceMidnight();

        // Single-element output arrays for computeSystemBalanceWithOutputs; only dummy2[0] is read
        // afterwards.
        double[] dummy1 = new double[1];
        double[] dummy2 = new double[1];

        int tsSteps = rtw.getNumSteps();
        double[] storTemp = new double[nRes];
        double[] relTemp = new double[nRes];

        int ts;
        // ts runs to tsSteps inclusive, so each series needs tsSteps + 1 entries.
        for ( ts = 0; ts <= tsSteps; ts++ ) {
            rts.step = ts;

            for ( int i = 0; i < nRes; i++ ) {
                storTemp[i] = reservoirs[i].getStorageFunction().getStorage( rts );
            }

            ReservoirSysOp.computeSystemBalanceWithOutputs( rssSys, reservoirs, activeRes,
                rts, storageDefinition, storTemp, relTemp, 0.0, dummy1, dummy2 );

            finalSeries.array[ts] = dummy2[0];


            for ( int i = 0; i < nRes; i++ ) {
                reservoirReleaseSeries[i].array[ts] = relTemp[i];
            }
        }

        // Each reservoir is made the only active one, with a storage definition built for that
        // reservoir alone, so its index is independent of the others.
        for ( int ires = 0; ires < nRes; ires++ ) {

            for ( int i = 0; i < nRes; i++ ) {
                activeRes[i] = false;
            }
            activeRes[ires] = true;

            SystemStorageDefinition storDef =
                ReservoirSysOp.getSystemStorageDefinitionForZones( rssSys, reservoirs, activeRes );

            for ( ts = 0; ts <= tsSteps; ts++ ) {
                rts.step = ts;

                // Only the active reservoir's storage entry is refreshed; the other entries keep
                // values from earlier passes but belong to inactive reservoirs.
                storTemp[ires] = reservoirs[ires].getStorageFunction().getStorage( rts );
                ReservoirSysOp.computeSystemBalanceWithOutputs( rssSys, reservoirs, activeRes,
                    rts, storDef, storTemp, relTemp, 0.0, dummy1, dummy2 );


                reservoirFinalSeries[ires].array[ts] = dummy2[0];

                // Reservoirs with no pulse table still get their final series but skip the pulse
                // series.
                Hashtable hash = downstreamOp.getResPulseTable( reservoirs[ires].getIndex( ) );
                if ( hash == null || hash.size() <= 0 ) {
                    continue;
                }

                int nHash = hash.size( );

                if ( nHash <= 0 ) {
                    continue;
                }

                for ( int ipulse = 0; ipulse < nHash; ipulse++ ) {
                    DownstreamPulseResponse[] responses =
                        ( DownstreamPulseResponse[] ) pulseResponses[ires];

                    // A reservoir without responses ends the whole method here, so later
                    // reservoirs and steps are left unwritten.
                    if ( responses == null ) {
                        return;
                    }

                    doubleArrayContainer posSeries[] = ( doubleArrayContainer[] ) pulseReleaseSeries[ires];
                    // Counts in steps become minutes by multiplying by the step length in minutes;
                    // for example a position of 2.5 at a 60-minute step is stored as 150.
                    posSeries[ipulse].array[ts] = responses[ipulse].getPosition( )
                        * rtw.getTimeStepMinutes( );

                    doubleArrayContainer widthSeries[] = ( doubleArrayContainer[] ) pulseFlowSeries[ires];
                    widthSeries[ipulse].array[ts] = responses[ipulse].getStepCount( )
                        * rtw.getTimeStepMinutes( );

                    doubleArrayContainer delaySeries[] = ( doubleArrayContainer[] ) pulseDelaySeries[ires];
                    // Delay is step count plus lag count; 3 plus 4 at a 60-minute step gives 420.
                    delaySeries[ipulse].array[ts] =
                        ( responses[ipulse].getStepCount( ) + responses[ipulse].getLagCount( ) )
                        * rtw.getTimeStepMinutes( );
                }

            }

        }
    }

    /**
     * Safe to call repeatedly: the writer is cleared after closing so a later correction pass
     * opens a fresh one.
     */
    public void closeForecast() {
        if ( _convergWriter != null ) {
            _convergWriter.close();
            _convergWriter = null;
        }
    }

    /**
     * Computes the flow correction at the control node for step rts and spreads it as
     * per-reservoir corrections in nbcf. The correction is the limit minus the base flow; for
     * example a limit of 500 and a base flow of 420 give 80. Storage estimates are taken at each
     * reservoir's lagged step, then distributeCorrectionToElement2 allocates the correction
     * starting from the node's upstream element.
     */
    void getDistributedCorrection( RunTimeStep rts, double nbcf[], DecisionEngine decisionEngine, RunTimeStep rtwStartTs, int corrIter ) {
        // Any exception while opening the log is printed and ignored, so the correction still runs
        // without logging.
        if ( _convergWriter == null && RssSystem.verboseLogging) {
            try {
                String fileName = String.format( "priroVanDnstrmRule-%s.out", this.getName() );
                _convergWriter = new PrintWriter( new BufferedWriter( new FileWriter( fileName ) ) );
                String headerLn = "startRts\ticnt\trts.step\tcorrection";
                for ( ReservoirElement res : reservoirs ) {
                    String resName = res.getName();
                    String templ = "%s\t%s-Stor\t%s-Correct";
                    headerLn = String.format( templ, headerLn, resName, resName, resName );
                }
                _convergWriter.println( headerLn );
            } catch ( Exception e ) {
                System.out.println( e );
            }
        }

        double limitValue = getLimitValue( rts );
        double baseFlow = baseFlowSeries.array[rts.step];
        // An invalid base flow falls back to the previous step, then to the step before the window
        // start, so rts.step and rtwStartTs.step must both be at least 1 when a fallback is
        // reached.
        if ( !RMAConst.isValidValue( baseFlow ) ) {
            baseFlow = baseFlowSeries.array[rts.step - 1];
        }
        if ( !RMAConst.isValidValue( baseFlow ) ) {
            baseFlow = baseFlowSeries.array[rtwStartTs.step - 1];
        }
        double correction = limitValue - baseFlow;

        // Works on a separate RunTimeStep so the caller's step is not moved by the lag shifts.
        RunTimeStep rtsLag = new RunTimeStep( rts );

        int nRes = reservoirs.length;
        for ( int i = 0; i < nRes; i++ ) {
            // The storage is read where the reservoir's release would have to start to reach the
            // node at rts; for example step 10 with a lag of 3 reads step 7, and negative steps
            // are clamped to 0.
            int lag = getResIntLag( i );
            rtsLag.step = rts.step - lag;
            if ( rtsLag.step < 0 ) {
                rtsLag.step = 0;
            }

            Storage stor = reservoirs[i].getStorageFunction();
            double el = stor.getElevationEst33( rtsLag );
            storageEst[i] = stor.elevationToStorage( el );
        }

        // The node's upstream element is the key whose flags cover every reservoir upstream of the
        // control node.
        distributeCorrectionToElement2( rts, rssNode.getUpstreamElement(), correction, nbcf, decisionEngine, rtwStartTs, corrIter );

        // One row per call: window start, correction iteration, step, correction, then each
        // reservoir's storage estimate and assigned correction.
        if ( _convergWriter != null ) {
            String templ = "%d\t%d\t%d\t%.4f";
            String temp = String.format( templ, rtwStartTs.step, corrIter, rts.step, correction );
            nRes = reservoirs.length;
            for ( int i = 0; i < nRes; i++ ) {
                String templCorr = "%s\t%.4f\t%.4f";
                temp = String.format( templCorr, temp, storageEst[i], nbcf[i] );
            }
            _convergWriter.println( temp );
        }

    }

    /**
     * Rounds the reservoir's lag time to the nearest whole step: 2.4 gives 2 and 2.5 gives 3. Lag
     * times start at 0 and only grow, so the cast never meets a negative value.
     */
    public int getResIntLag( int ires ) {
        return ( int ) ( resLagTimes[ires] + 0.5 );
    }

    /**
     * Older allocation of a flow correction over the reservoirs upstream of element el. It
     * balances storages, converts each reservoir's storage change to flow, scales the result to
     * the correction, and clamps it against release limits. It then repeats for each directly
     * upstream reservoir, recursing with whatever that reservoir's own storage change leaves over.
     */
    void distributeCorrectionToElement( RunTimeStep refTs, Element el, double correction, double[] nbcf, DecisionEngine decisionEngine, RunTimeStep rtwStartTs, int corrIter ) {
        int nRes = reservoirs.length;
        if ( _allocActive == null || _allocActive.length != nRes ) {
            _allocActive = new boolean[nRes];
        }
        // Tiny corrections become exactly 0 so the scaling step below takes its even-split branch
        // instead of dividing by a near-zero sum.
        if ( Math.abs( correction ) <= .00000001 ) {
            correction = 0.;
        }

        double[] balanceStor = new double[nRes];

        // With a single reservoir the whole correction is assigned to it and no balancing is done.
        if ( nRes == 1 ) {
            nbcf[0] = correction;
            return;
        }

        // firstActive marks reservoirs directly above el and childFlag every reservoir above el;
        // both come from the maps built in initialize.
        boolean[] firstActive = firstDownstreamFlags.get( el );
        boolean[] childFlag = downstreamFlags.get( el );

        /* Determine Active */
        double corrF = 0;
        int nActive = 0;
        for ( int i = 0; i < nRes; i++ ) {
            int lag = refTs.step - getResIntLag( i );
            // A reservoir can be adjusted only when it is upstream, not pass-through, and its
            // lagged step is not before the window start. _allocActive also admits pass-through
            // reservoirs so they still receive a share.
            activeRes[i] = childFlag[i] && !passThru[i] && lag >= rtwStartTs.step;
            _allocActive[i] = childFlag[i] && lag >= rtwStartTs.step;
            if ( activeRes[i] ) {
                nActive++;
            }

            // Pass-through reservoirs are pinned to their guide-curve storage, and the volume that
            // takes is added to the volume to balance.
            if ( passThru[i] ) {
                double curGuideStor = reservoirs[i].getGuideCurveStorage( refTs );
                balanceStor[i] = curGuideStor;
                corrF += curGuideStor - storageEst[i];
            } else if ( lag < rtwStartTs.step ) {
                balanceStor[i] = storageEst[i];
            }
        }
        // With nothing adjustable, nbcf is left as it was.
        if ( nActive == 0 ) {
            return;
        }


        /* Adjust correction */
        corrF = correction * refTs.getTimeStepSeconds() / Storage.DSDT_TO_Q + corrF;

        boolean isBalanced = false;
        // Repeats until no reservoir hits a release limit; each pass removes the limited ones and
        // their upstream reservoirs from the balance.
        while ( !isBalanced ) {
            // The negated volume is passed as the amount to balance, and the loop below reads the
            // resulting storages from balanceStor.
            ReservoirSysOp.computeSystemBalance( system, reservoirs, activeRes, refTs,
                storageDefinition, storageEst, balanceStor, -corrF );

            double corrSum = 0;
            int nAlloc = 0;
            // A directly upstream reservoir's correction is the storage change of itself and
            // everything above it, in flow units, because that water passes through it.
            for ( int i = 0; i < nRes; i++ ) {
                if ( !firstActive[i] || !_allocActive[i] ) {
                    continue;
                }
                nAlloc++;
                nbcf[i] = 0;
                boolean[] ddf = downstreamFlags.get( reservoirs[i] );
                if ( ddf != null ) {
                    for ( int j = 0; j < nRes; j++ ) {
                        if ( i == j || ddf[j] ) {
                            nbcf[i] += ( storageEst[j] - balanceStor[j] ) / refTs.getTimeStepSeconds() * Storage.DSDT_TO_Q;
                        }
                    }
                    corrSum += nbcf[i];
                }
            }

            // Scales to hit the correction exactly; for example shares of 30 and 10 (sum 40)
            // against a correction of 60 give a ratio of 1.5, so 45 and 15.
            if ( corrSum != correction ) {
                if ( corrSum != 0 && correction != 0 && Math.abs( corrSum ) > .00000001 ) {
                    double ratio = correction / corrSum;
                    for ( int i = 0; i < nRes; i++ ) {
                        if ( !firstActive[i] || !_allocActive[i] ) {
                            continue;
                        }
                        nbcf[i] *= ratio;
                    }
                } else {
                    // When scaling is impossible the gap is split evenly; for example a correction
                    // of 60 with a sum of 0 over 2 reservoirs adds 30 to each.
                    double avgCor = ( correction - corrSum ) / nAlloc;
                    for ( int i = 0; i < nRes; i++ ) {
                        if ( !firstActive[i] || !_allocActive[i] ) {
                            continue;
                        }
                        nbcf[i] += avgCor;
                    }
                }
            }
            // Clamps the corrections against release limits and flags in _minLimited and
            // _maxLimited which reservoirs were held.
            int nActive2 = testBalanceCorrection( firstActive, _allocActive, nbcf, refTs, decisionEngine );
            isBalanced = true;
            if ( nActive2 > 0 ) {
                for ( int i = 0; i < nRes; i++ ) {
                    // A limited reservoir keeps its clamped correction: it is taken off the
                    // remaining target, and it and every reservoir above it drop out. The balance
                    // reruns only while some reservoir is still active.
                    if ( _minLimited[i] || _maxLimited[i] ) {
                        correction -= nbcf[i];
                        corrF -= nbcf[i] * refTs.getTimeStepSeconds() / Storage.DSDT_TO_Q;
                        boolean[] ddf = downstreamFlags.get( reservoirs[i] );
                        if ( ddf != null ) {
                            for ( int j = 0; j < nRes; j++ ) {
                                if ( i == j || ddf[j] ) {
                                    _allocActive[j] = false;
                                    if ( activeRes[j] ) {
                                        nActive--;
                                    }
                                    activeRes[j] = false;
                                    if ( nActive > 0 ) {
                                        isBalanced = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Second phase: each directly upstream reservoir's assigned correction is balanced again
        // over its own upstream group, and the part its own storage change does not cover is
        // passed up by recursion.
        for ( int i = 0; i < nRes; i++ ) {
            if ( !firstActive[i] ) {
                continue;
            }
            boolean[] ddf = downstreamFlags.get( reservoirs[i] );

            int aCntr = 0;
            double correctionSum = 0;
            for ( int j = 0; j < nRes; j++ ) {
                int lag = refTs.step - getResIntLag( j );
                activeRes[j] = ddf[j] && !passThru[j] && lag >= rtwStartTs.step;
                // The reservoir itself joins its group's balance when it is adjustable.
                if ( i == j && !passThru[j] && lag >= rtwStartTs.step ) {
                    activeRes[j] = true;
                }
                if ( activeRes[j] ) {
                    aCntr++;
                }

                if ( passThru[j] && ( ddf[j] || i == j ) ) {
                    double curGuideStor = reservoirs[j].getGuideCurveStorage( refTs );
                    balanceStor[j] = curGuideStor;
                    correctionSum += curGuideStor - storageEst[j];
                } else if ( lag < rtwStartTs.step ) {
                    balanceStor[j] = storageEst[j];
                }
            }

            if ( aCntr > 0 ) {
                double corrF2 = nbcf[i] * refTs.getTimeStepSeconds() / Storage.DSDT_TO_Q + correctionSum;
                ReservoirSysOp.computeSystemBalance( system, reservoirs, activeRes, refTs,
                    storageDefinition, storageEst, balanceStor, -corrF2 );
            }
            // The amount handed on is the reservoir's assigned correction minus its own storage
            // change in flow units.
            double corrF2 = nbcf[i] - ( storageEst[i] - balanceStor[i] ) / refTs.getTimeStepSeconds() * Storage.DSDT_TO_Q;

            distributeCorrectionToElement( refTs, reservoirs[i], corrF2, nbcf, decisionEngine, rtwStartTs, corrIter );
        }
    }

    /**
     * Balances the corrections of the active reservoirs against their release limits.
     *
     * @return number of reservoirs limited by their minimum or maximum release
     */
    int testBalanceCorrection( boolean[] firstActive, boolean[] relStart, double[] nbcf, RunTimeStep refTs, DecisionEngine decisionEngine ) {
        // Run only over reservoirs set in both flag arrays. Limits and current releases are taken
        // at each reservoir's lagged step.
        int nRes = reservoirs.length;
        if ( _curRelease == null || _curRelease.length != nRes ) {
            _curRelease = new double[nRes];
            _allocMax = new double[nRes];
            _allocMin = new double[nRes];
            _allocRelease = new double[nRes];
            _allocFac = new double[nRes];
            _minLimited = new boolean[nRes];
            _maxLimited = new boolean[nRes];
            _tbActive = new boolean[nRes];
        }

        RunTimeStep rtsLagged = new RunTimeStep( refTs );
        double sumCurrent = 0;
        double sumCorr = 0;
        int nActive = 0;
        // Shift added to every current release plus correction so all of them are at least 100
        // before the proportional split. A sum of -250 raises the shift to 350; a sum of 50 keeps
        // it at 100, giving 150.
        double minForAllocation = 100.;

        for ( int i = 0; i < nRes; i++ ) {
            if ( !firstActive[i] || !relStart[i] ) {
                continue;
            }
            /* Evaluate Limits */
            rtsLagged.step = refTs.step - getResIntLag( i );
            if ( rtsLagged.step < 0 ) {
                rtsLagged.step = 0;
            }
            ReservoirElement res = reservoirs[i];
            decisionEngine.recordLimits( this, res, rtsLagged, _allocMin, _allocMax, _curRelease, i );
            sumCurrent += _curRelease[i];
            sumCorr += nbcf[i];
            nActive++;
            if ( minForAllocation < -( _curRelease[i] + nbcf[i] - 100. ) ) {
                minForAllocation = -( _curRelease[i] + nbcf[i] - 100. );
            }
        }

        if ( nActive == 0 ) {
            return 0;
        }
        // Total to distribute: current releases plus corrections plus one shift per active
        // reservoir, which is the sum of the shifted values.
        double facSum = sumCurrent + sumCorr + nActive * minForAllocation;

        for ( int i = 0; i < nRes; i++ ) {
            _tbActive[i] = false;
            _minLimited[i] = false;
            _maxLimited[i] = false;
            if ( !firstActive[i] || !relStart[i] ) {
                continue;
            }

            // Bounds get the same shift so they stay comparable with the shifted releases.
            _allocMin[i] = _allocMin[i] + minForAllocation;
            _allocMax[i] = _allocMax[i] + minForAllocation;

            // Each reservoir's factor is its share of the shifted total; with a zero total the raw
            // shifted values are used instead.
            if ( facSum != 0 ) {
                _allocFac[i] = ( _curRelease[i] + nbcf[i] + minForAllocation ) / facSum;
            } else {
                _allocFac[i] = ( _curRelease[i] + nbcf[i] + minForAllocation );
            }
            _tbActive[i] = true;
        }

        // The shifted total, the factors and the shifted bounds go to
        // RmaMath.balancedDistribution; the code then reads the allocations from _allocRelease and
        // the limit flags from _minLimited and _maxLimited.
        RmaMath.balancedDistribution( facSum, _allocRelease, _allocFac, _allocMin,
            _allocMax, .00000001, _tbActive, _minLimited, _maxLimited );

        int tbAdjusted = 0;
        for ( int i = 0; i < nRes; i++ ) {
            if ( _tbActive[i] ) {
                if ( _minLimited[i] || _maxLimited[i] ) {
                    tbAdjusted++;
                }
                // Removing the current release and the shift turns each allocation back into a
                // correction.
                nbcf[i] = _allocRelease[i] - _curRelease[i] - minForAllocation;
            }
        }
        return tbAdjusted;
    }

    /**
     * Allocates a flow correction over reservoirs upstream of el, or over el and those above it
     * when el is a reservoir. Storages are balanced to the correction, each reservoir gets the
     * storage change of itself and everything upstream in flow units, and testBalanceCorrection2
     * clamps these level by level. Limited reservoirs nearest el are settled first by recursion
     * with their own clamped correction, then removed with their upstream group, and the balance
     * repeats for the rest.
     */
    void distributeCorrectionToElement2( RunTimeStep refTs, Element el, double correction, double[] nbcf, DecisionEngine decisionEngine, RunTimeStep rtwStartTs, int corrIter ) {
        int nRes = reservoirs.length;
        // Here firstActive marks adjustable reservoirs (in scope, inside the window, not
        // pass-through) and relStart also admits pass-through ones; this differs from the older
        // method's meaning of firstActive.
        boolean[] firstActive = new boolean[nRes];
        boolean[] relStart = new boolean[nRes];

        // Kept as a field so entries set for out-of-window reservoirs are still present in
        // recursive calls.
        if ( _balanceStor2 == null || _balanceStor2.length != nRes ) {
            _balanceStor2 = new double[nRes];
        }

        if ( Math.abs( correction ) <= .00000001 ) {
            correction = 0.;
        }

        if ( nRes == 1 ) {
            nbcf[0] = correction;
            return;
        }

        boolean[] firstActiveTmp = firstDownstreamFlags.get( el );
        boolean[] childFlag = downstreamFlags.get( el );

        /* Determine Active */
        double corrF = 0;
        int nActive = 0;
        for ( int i = 0; i < nRes; i++ ) {
            int lag = refTs.step - getResIntLag( i );

            boolean activeFlag = childFlag[i];
            // The element itself counts as in scope, so a recursive call on a limited reservoir
            // includes that reservoir's own release.
            if ( reservoirs[i] == el ) {
                activeFlag = true;
            }

            firstActive[i] = activeFlag && lag >= rtwStartTs.step && !passThru[i];
            relStart[i] = activeFlag && lag >= rtwStartTs.step;

            if ( firstActive[i] ) {
                nActive++;
            }

            // An in-scope pass-through reservoir is pinned at its guide-curve storage, and that
            // volume is added to the amount to balance.
            if ( passThru[i] && ( activeFlag ) && lag >= rtwStartTs.step ) {
                double curGuideStor = reservoirs[i].getGuideCurveStorage( refTs );
                _balanceStor2[i] = curGuideStor;
                corrF += curGuideStor - storageEst[i];
            } else if ( lag < rtwStartTs.step ) {
                _balanceStor2[i] = storageEst[i];
            }
        }
        if ( nActive == 0 ) {
            return;
        }


        /* Adjust correction */
        corrF = correction * refTs.getTimeStepSeconds() / Storage.DSDT_TO_Q + corrF;


        // Repeats until no clamping forces a group out or no adjustable reservoir is left.
        boolean isBalanced = false;
        while ( !isBalanced ) {
            ReservoirSysOp.computeSystemBalance( system, reservoirs, firstActive, refTs,
                storageDefinition, storageEst, _balanceStor2, -corrF );

            // Each in-scope reservoir's correction is the flow-equivalent storage change of itself
            // and every reservoir above it.
            for ( int i = 0; i < nRes; i++ ) {
                if ( !relStart[i] ) {
                    continue;
                }
                nbcf[i] = 0;
                boolean[] ddf = downstreamFlags.get( reservoirs[i] );
                if ( ddf != null ) {
                    for ( int j = 0; j < nRes; j++ ) {
                        if ( i == j || ddf[j] ) {
                            nbcf[i] += ( storageEst[j] - _balanceStor2[j] ) / refTs.getTimeStepSeconds() * Storage.DSDT_TO_Q;
                        }
                    }
                }
            }

            if ( _curRelease == null || _curRelease.length != nRes ) {
                _minLimited = new boolean[nRes];
                _maxLimited = new boolean[nRes];
                _specLimited = new boolean[nRes];
            }

            // Limit flags are cleared for every reservoir on each pass so earlier passes and
            // recursive calls do not leave stale marks.
            for ( int i = 0; i < nRes; i++ ) {
                _minLimited[i] = false;
                _maxLimited[i] = false;
                _specLimited[i] = false;
            }

            // Clamping starts at el itself when el is a reservoir, otherwise at the reservoirs
            // directly above the node element; testBalanceCorrection2 walks upstream from there.
            boolean[] activeFlag;
            if ( el instanceof ReservoirElement ) {
                activeFlag = new boolean[reservoirs.length];
                for ( int i = 0; i < nRes; i++ ) {
                    if ( reservoirs[i] == el ) {
                        activeFlag[i] = true;
                    }
                }
            } else {
                activeFlag = firstActiveTmp;
            }

            boolean first = false;
            int nActive2 = testBalanceCorrection2( activeFlag, firstActive, nbcf, refTs, decisionEngine, first );
            isBalanced = true;
            if ( nActive2 > 0 ) {
                // Reservoirs held at a fixed release (equal minimum and maximum) are settled
                // first, taking the nearest one to el on each branch. Each recurses with its
                // clamped correction as the target; then it and its upstream group are removed and
                // their flow is taken off the volume to balance.
                List<Integer> resSpecLimitedIs = new ArrayList<>();
                findMostDownstreamSpecLimited( resSpecLimitedIs, firstActive, el );
                boolean didSpecLimitedAssignment = false;
                for ( int i = 0; i < resSpecLimitedIs.size(); ++i ) {
                    int indx = resSpecLimitedIs.get( i );
                    distributeCorrectionToElement2( refTs, reservoirs[indx], nbcf[indx], nbcf, decisionEngine, rtwStartTs, corrIter );
                    boolean[] ddf = downstreamFlags.get( reservoirs[indx] );
                    if ( ddf != null ) {
                        for ( int j = 0; j < nRes; j++ ) {
                            if ( indx == j || ddf[j] ) {
                                --nActive;
                                firstActive[j] = false;
                                double nbcfj = nbcf[j];
                                corrF -= nbcf[j] * refTs.getTimeStepSeconds() / Storage.DSDT_TO_Q;
                            }
                        }
                        didSpecLimitedAssignment = true;
                    }
                }

                // Only when no fixed-release reservoir was found are the nearest minimum- or
                // maximum-limited reservoirs settled the same way.
                if ( !didSpecLimitedAssignment ) {
                    List<Integer> resSpecLimitedIs2 = new ArrayList<>();
                    findMostDownstreamMinMaxLimited( resSpecLimitedIs2, firstActive, el );
                    for ( int i = 0; i < resSpecLimitedIs2.size(); ++i ) {
                        int indx = resSpecLimitedIs2.get( i );
                        distributeCorrectionToElement2( refTs, reservoirs[indx], nbcf[indx], nbcf, decisionEngine, rtwStartTs, corrIter );
                        boolean[] ddf = downstreamFlags.get( reservoirs[indx] );
                        if ( ddf != null ) {
                            for ( int j = 0; j < nRes; j++ ) {
                                if ( indx == j || ddf[j] ) {
                                    --nActive;
                                    firstActive[j] = false;
                                    double nbcfj = nbcf[j];
                                    corrF -= nbcf[j] * refTs.getTimeStepSeconds() / Storage.DSDT_TO_Q;
                                }
                            }
                        }
                    }
                }

                // nActive drops once per removed reservoir, and the balance is redone while any
                // remain.
                if ( nActive > 0 ) {
                    isBalanced = false;
                }
            }
        }
    }

    /**
     * Balances the corrections of the given reservoirs against their release limits
     * and recurses into the first downstream reservoirs of each.
     *
     * @return number of limited reservoirs
     */
    int testBalanceCorrection2( boolean[] activeFlag, boolean[] firstActive, double[] nbcf, RunTimeStep refTs, DecisionEngine decisionEngine, boolean first ) {
        // Clamps corrections for the reservoirs in activeFlag that are also adjustable, then
        // recurses to the reservoirs directly above each of them with first set to true. The
        // recursion ends at reservoirs with nothing above them, because their flag row is all
        // false and the call returns 0.
        int nRes = reservoirs.length;
        if ( _curRelease == null || _curRelease.length != nRes ) {
            _curRelease = new double[nRes];
            _allocMax = new double[nRes];
            _allocMin = new double[nRes];
            _allocRelease = new double[nRes];
            _allocFac = new double[nRes];
            _tbActive = new boolean[nRes];
        }

        RunTimeStep rtsLagged = new RunTimeStep( refTs );
        double sumCurrent = 0;
        double sumCorr = 0;
        int nActive = 0;
        double minForAllocation = 100.;

        for ( int i = 0; i < nRes; i++ ) {
            if ( !firstActive[i] ) {
                continue;
            }
            /* Evaluate Limits */
            rtsLagged.step = refTs.step - getResIntLag( i );
            if ( rtsLagged.step < 0 ) {
                rtsLagged.step = 0;
            }
            ReservoirElement res = reservoirs[i];
            // Limits are recorded for every adjustable reservoir, but only those in activeFlag
            // enter the sums below.
            decisionEngine.recordLimits( this, res, rtsLagged, _allocMin, _allocMax, _curRelease, i );

            if ( !activeFlag[i] ) {
                continue;
            }

            sumCurrent += _curRelease[i];
            sumCorr += nbcf[i];
            nActive++;
            // Same shift rule as testBalanceCorrection: every shifted value ends at least 100, for
            // example a sum of -250 gives a shift of 350.
            if ( minForAllocation < -( _curRelease[i] + nbcf[i] - 100. ) ) {
                minForAllocation = -( _curRelease[i] + nbcf[i] - 100. );
            }
        }

        if ( nActive == 0 ) {
            return 0;
        }
        double facSum = sumCurrent + sumCorr + nActive * minForAllocation;

        for ( int i = 0; i < nRes; i++ ) {
            _tbActive[i] = false;
            if ( !activeFlag[i] || !firstActive[i] ) {
                continue;
            }

            _allocMin[i] = _allocMin[i] + minForAllocation;
            _allocMax[i] = _allocMax[i] + minForAllocation;

            if ( facSum != 0 ) {
                _allocFac[i] = ( _curRelease[i] + nbcf[i] + minForAllocation ) / facSum;
            } else {
                _allocFac[i] = ( _curRelease[i] + nbcf[i] + minForAllocation );
            }
            _tbActive[i] = true;
        }

        // Fresh flag arrays per call keep nested calls from overwriting each other; only this
        // call's reservoirs are copied into the shared _minLimited and _maxLimited.
        boolean[] minLim = new boolean[nRes];
        boolean[] maxLim = new boolean[nRes];
        RmaMath.balancedDistribution( facSum, _allocRelease, _allocFac, _allocMin,
            _allocMax, .00000001, _tbActive, minLim, maxLim );

        int tbAdjusted = 0;
        double firstCorr = 0;
        double lastCorr = 0;
        String firstName = null;
        for ( int i = 0; i < nRes; i++ ) {
            if ( _tbActive[i] ) {
                _minLimited[i] = minLim[i];
                _maxLimited[i] = maxLim[i];
                if ( _minLimited[i] || _maxLimited[i] ) {
                    tbAdjusted++;
                    // A reservoir whose minimum and maximum are within 0.001 is treated as held to
                    // a specified release and is settled first by distributeCorrectionToElement2.
                    if ( Math.abs( _allocMin[i] - _allocMax[i] ) < .001 ) {
                        _specLimited[i] = true;
                    }
                }
                // With one active reservoir the split cannot change its share, so its correction
                // before and after is kept for the check below.
                if ( nActive == 1 ) {
                    firstCorr = nbcf[i];
                }
                nbcf[i] = _allocRelease[i] - _curRelease[i] - minForAllocation;
                if ( nActive == 1 ) {
                    lastCorr = nbcf[i];
                    firstName = reservoirs[i].getName();
                }
            }
        }
        boolean verySmallDiff = Math.abs( firstCorr - lastCorr ) < .01;
        // At a nested level a lone limited reservoir is not counted. A message is printed only if
        // its correction moved by 0.01 or more.
        if ( tbAdjusted == 1 && nActive == 1 && !first ) {
            if ( !verySmallDiff ) {
                System.out.println( "Error with res balancing and testing" );
                System.out.println( "RTS = " + refTs.step + " Res = " + firstName );
            }
            tbAdjusted = 0;
        }

        // Each active reservoir's directly upstream reservoirs are clamped next; their counts add
        // to the total.
        for ( int i = 0; i < nRes; i++ ) {
            if ( !activeFlag[i] ) {
                continue;
            }
            boolean[] ddf = firstDownstreamFlags.get( reservoirs[i] );

            tbAdjusted += testBalanceCorrection2( ddf, firstActive, nbcf, refTs, decisionEngine, true );
        }

        return tbAdjusted;
    }

    /**
     * Collects the indices of fixed-release reservoirs nearest el: directly upstream ones that are
     * adjustable and marked in _specLimited are taken. For every other reservoir directly
     * upstream, the search continues above it, so a listed reservoir hides any marked ones further
     * up its branch.
     */
    private void findMostDownstreamSpecLimited( List<Integer> resSpecLimitedVec, boolean[] firstActive, Element el ) {
        boolean[] ddf = firstDownstreamFlags.get( el );
        for ( int j = 0; j < reservoirs.length; ++j ) {
            if ( !firstActive[j] || !ddf[j] ) {
                continue;
            }

            if ( _specLimited[j] ) {
                resSpecLimitedVec.add( j );
            }
        }

        for ( int j = 0; j < reservoirs.length; ++j ) {
            if ( !ddf[j] ) {
                continue;
            }
            if ( resSpecLimitedVec.contains( j ) ) {
                continue;
            }
            findMostDownstreamSpecLimited( resSpecLimitedVec, firstActive, reservoirs[j] );
        }
    }

    /**
     * Same search as findMostDownstreamSpecLimited, but a reservoir is taken when it is flagged in
     * _minLimited or _maxLimited.
     */
    private void findMostDownstreamMinMaxLimited( List<Integer> resSpecLimitedVec, boolean[] firstActive, Element el ) {
        boolean[] ddf = firstDownstreamFlags.get( el );
        for ( int j = 0; j < reservoirs.length; ++j ) {
            if ( !firstActive[j] || !ddf[j] ) {
                continue;
            }

            if ( _minLimited[j] || _maxLimited[j] ) {
                resSpecLimitedVec.add( j );
            }
        }

        for ( int j = 0; j < reservoirs.length; ++j ) {
            if ( !ddf[j] ) {
                continue;
            }
            if ( resSpecLimitedVec.contains( j ) ) {
                continue;
            }
            findMostDownstreamMinMaxLimited( resSpecLimitedVec, firstActive, reservoirs[j] );
        }
    }

    /**
     * Reads reservoir ires's current maximum and minimum release from its controller without the
     * test operation steps that estResRuleConstraints runs. When rate of change is considered, it
     * also reads per-outlet rate-of-change limits.
     */
    private void estResRuleConstraints3x( RunTimeStep rts, int ires, int calcCntr ) {

        if ( !activeRes[ires] ) {
            return;
        }

        new OpValue();
        int nRes = reservoirs.length;

        DownstreamCntrlOpRule rule = childRules.get( ires );

        ReservoirOp resOp = reservoirs[ires].getReservoirOp( false );
        DownstreamPulseResponse[] responses =
            ( DownstreamPulseResponse[] ) pulseResponses[ires];
        int nChild = responses.length;
        double maxLimit = resOp.getController().getCurMaxOpValue( rts ).value;
        maxReleaseLimits[ires] = maxLimit;
        double minLimit = resOp.getController().getCurMinOpValue( rts ).value;
        minReleaseLimits[ires] += minLimit;

        if ( activeOptions._useConsiderROC == true ) {
            Storage stor = reservoirs[ires].getStorageFunction();
            double curElv = stor.getPreviousElevation( rts );
            StorageZone zon = resOp.getActiveOpSet( ).getActiveZone( curElv, rts );
            List rules = null;
            if ( zon != null ) {
                rules = zon.getActiveRules( rts, null );
            }

            double[] decrROCRet = new double[1];
            double[] incrROCRet = new double[1];

            for ( int i = 0; i < nChild; i++ ) {
                OpController cntrl = null;
                // A single outlet uses the reservoir's main controller; otherwise each outlet uses
                // the controller of the child element at its response's end index.
                if ( nChild == 1 ) {
                    cntrl = resOp.getController();
                } else {
                    cntrl = resOp.getController( ( ( Element ) reservoirs[ires] ).getChildElementAt( responses[i].endIndex ) );

                }

                double rocLim = cntrl.getDecrROCLimit( rts, decrROCRet, incrROCRet, curElv, rules );
                decrRocLimits[ires].array[i] = rocLim;
                rocLim = cntrl.getIncrROCLimit( rts, decrROCRet, incrROCRet, curElv, rules );
                incrRocLimits[ires].array[i] = rocLim;
            }
        }
    }

    /**
     * Fills limitValues and targetSpaces for every pulse step and writes the space series. The
     * target space at pulse step i is the limit minus base flow times the contingency factor; for
     * example a maximum limit of 1000, a base flow of 600 and a 10 percent contingency give 1000 -
     * 660 = 340.
     */
    public void evaluateSysLimits( RunTimeStep rts, int calcCntr ) {
        RunTimeStep tempRts = new RunTimeStep( rts );
        int totalSteps = rts.getTotalNumSteps();

        // Pulse steps beyond the last run step take the last step's limit.
        for ( int i = 0; i < numPulseSteps; i++ ) {
            tempRts.setStep( calcTSstep( rts, i ) );
            if ( tempRts.step > totalSteps ) {
                tempRts.step = totalSteps;
            }
            limitValues[i] = getLimitValue( tempRts );
        }

        // Must run after limitValues are filled and before the loop below, which reads baseFlows.
        evaluateBaseFlow( rts );

        // For a minimum limit the contingency lowers the scaled base flow instead of raising it;
        // 10 percent then gives a factor of 0.9.
        double contSign = 1.;
        if ( getLimitType( ) == -1 ) {
            contSign = -1.;
        }

        double contFac = 1.;
        if ( _useContingency && _contingencyType == contingencyConstType ) {
            contFac = 1. + ( contSign * _contingencyConst / 100. );
        }

        for ( int i = 0; i < numPulseSteps; i++ ) {
            int stepCalc = calcTSstep( rts, i );

            // In table mode the factor is recomputed at every pulse step from that step's base
            // flow, replacing the constant one.
            if ( _useContingency && _contingencyType == contingencyPvType && _contingencyPV != null ) {
                contFac = 1. + ( contSign * _contingencyPV.interpolate( baseFlows[i] ) / 100. );
            }

            targetSpaces[i] = limitValues[i] - baseFlows[i] * contFac;
            double sfy = targetSpaces[i];
            // Negative infinity is written to the series as -Float.MAX_VALUE; targetSpaces itself
            // keeps negative infinity.
            if ( sfy == Double.NEGATIVE_INFINITY ) {
                sfy = -Float.MAX_VALUE;
            }

            // Pulse step 0 and steps past the run end are not written to the space series.
            if ( sysLimitSeries != null & i > 0 & stepCalc <= totalSteps ) {
                sysLimitSeries.array[stepCalc] = sfy;
            }
        }
    }

    /**
     * One compute step for the separate limit/balance path: finds the active reservoirs, records
     * their release bounds, then shapes releases and assigns them to the child rules. The shaping
     * pass repeats, up to 3 times, only while a rate-of-change adjustment changed some release
     * path.
     */
    public void evaluateSysBalance( RunTimeStep rts, int calcCntr ) {

        determineActiveReservoirs( rts );
        int totalSteps = rts.getTotalNumSteps();
        int nres = reservoirs.length;
        for ( int i = 0; i < nres; i++ ) {
            estResRuleConstraints( rts, i, calcCntr );
        }

        /* new method for determination of releases */
        boolean convergence = true;
        // The loop runs again only when the previous pass set convergence; for example a pass with
        // no rate-of-change change stops after one run.
        for ( int nCnt = 0; convergence && nCnt < 3; nCnt++ ) {
            evaluateReleases( rts );
            convergence = false;
            for ( int i = 0; i < nres; i++ ) {
                double[][] out = ( double[][] ) releases[i];
                int nchild = out.length;
                for ( int j = 0; j < nchild; j++ ) {
                    if ( hasROCconstraint( i, j ) ) {
                        if ( activeOptions._useConsiderROC == true ) {
                            if ( modForROCconstraint( rts, i, j ) ) {
                                convergence = true;
                            }
                        }
                    }
                    determineRelease( i, j, rts );
                }
            }
        }
        assignReleases( rts );
    }

    List<DownstreamCntrlOpRule> getChildRuleList() {
        return childRules;
    }

    /**
     * Number of time steps the pulse window reaches from the current step; for example 12 pulse
     * steps with minOffset 3 give 15.
     */
    public int getNumRouteSteps() {
        return numPulseSteps + minOffset;
    }

    @Override
    public TSRecordProxy getTargetTSRecordProxy() {

        // The proxy is found at the configured control location ID, not at the rssNode set by
        // initialize.
        RssSystem system = getSystem();
        RssNode loc = system.getNode( getDownstreamControlLocationID() );
        TSRecordProxy proxy;
        // stage series for stage control, flow series otherwise
        if ( getParameterType( ) == stageParamType ) {
            proxy = loc.getTSRecordProxy( VID_NODE_STAGE );
        } else {
            proxy = loc.getTSRecordProxy( VID_NODE_FLOW );
        }

        return proxy;
    }

    /**
     * Appends the non-null reservoirs to resVec, or to a new list when resVec is null; the list is
     * returned unchanged before initialize has built reservoirs.
     */
    public List<ReservoirElement> getReservoirs( List<ReservoirElement> resVec ) {
        if ( resVec == null ) {
            resVec = new ArrayList<>();
        }
        if ( this.reservoirs == null ) {
            return resVec;
        }


        int nRes = reservoirs.length;
        for ( int i = 0; i < nRes; i++ ) {
            if ( reservoirs[i] != null ) {
                resVec.add( reservoirs[i] );
            }
        }
        return resVec;
    }

    public boolean[] getReservoirPassThru() {
        return passThru;
    }

    /**
     * Maps pulse index i to a time step; for example step 10 with minOffset 3 gives 12 at i = 0
     * and 13 at i = 1.
     */
    private int calcTSstep( RunTimeStep rts, int i ) {
        return rts.step + minOffset + i - 1;
    }

    /**
     * Combines each reservoir's decreasing rate-of-change limit: the first output value is summed
     * over reservoirs and divided by the largest second output value that is not negative
     * infinity. Negative infinity is returned when every second output is negative infinity or
     * zero.
     */
    private double getDecrROCLimit( RunTimeStep rts ) {
        int nRes = reservoirs.length;

        double minROC = 0;
        double dt = 0;

        double[] decrROCRet = new double[1];
        double[] incrROCRet = new double[1];

        for ( int i = 0; i < nRes; i++ ) {
            ReservoirOp resOp = reservoirs[i].getReservoirOp();
            resOp.getDecrROCLimit( rts, decrROCRet, incrROCRet );
            minROC += decrROCRet[0];

            if ( incrROCRet[0] != Double.NEGATIVE_INFINITY ) {
                dt = Math.max( dt, incrROCRet[0] );
            }
        }

        if ( dt == 0. ) {
            return Double.NEGATIVE_INFINITY;
        } else {
            return minROC / dt;
        }
    }

    /**
     * Same combination as getDecrROCLimit, calling each reservoir's getIncrROCLimit.
     */
    private double getIncrROCLimit( RunTimeStep rts ) {
        int nRes = reservoirs.length;

        double maxROC = 0;
        double dt = 0;

        double[] decrROCRet = new double[1];
        double[] incrROCRet = new double[1];

        for ( int i = 0; i < nRes; i++ ) {
            ReservoirOp resOp = reservoirs[i].getReservoirOp();
            resOp.getIncrROCLimit( rts, decrROCRet, incrROCRet );
            maxROC += decrROCRet[0];

            if ( incrROCRet[0] != Double.NEGATIVE_INFINITY ) {
                dt = Math.max( dt, incrROCRet[0] );
            }
        }

        if ( dt == 0. ) {
            return Double.NEGATIVE_INFINITY;
        } else {
            return maxROC / dt;
        }
    }

    /**
     * Walks the target spaces backward from the second-to-last pulse step to step 1 so that space
     * at step i differs from step i + 1 by at most the rate-of-change allowance. For a maximum
     * limit with an allowance of 50 per step, a space of 400 before a space of 300 is cut to 350.
     * Steps 0 and the last step are never changed.
     */
    private void adjustSpaceForROC( RunTimeStep rts ) {
        int type = getLimitType();
        int totalSteps = rts.getTotalNumSteps();
        int index;
        double dt = rts.getTimeStepSeconds();

        if ( type == 1 ) {
            double maxROC = getDecrROCLimit( rts );
            if ( maxROC == Double.NEGATIVE_INFINITY ) {
                return;
            }

            for ( int i = numPulseSteps - 2; i > 0; i-- ) {
                index = calcTSstep( rts, i );
                if ( index > totalSteps ) {
                    continue;
                }

                // Steps without a limit keep negative infinity and are left out of the limiting.
                if ( targetSpaces[i] == Double.NEGATIVE_INFINITY ) {
                    continue;
                }

                double maxDelta = maxROC * dt;
                double maxS = targetSpaces[i + 1] + maxDelta;
                if ( targetSpaces[i] > maxS ) {
                    targetSpaces[i] = maxS;
                }
                if ( sysLimitSeries != null ) {
                    sysLimitSeries.array[index] = targetSpaces[i];
                }
            }
        } else {
            double maxROC = getIncrROCLimit( rts );
            if ( maxROC == Double.NEGATIVE_INFINITY ) {
                return;
            }

            for ( int i = numPulseSteps - 2; i > 0; i-- ) {
                index = calcTSstep( rts, i );
                if ( index > totalSteps ) {
                    continue;
                }

                if ( targetSpaces[i] == Double.NEGATIVE_INFINITY ) {
                    continue;
                }

                double maxDelta = maxROC * dt;
                double maxS = targetSpaces[i + 1] - maxDelta;
                if ( targetSpaces[i] < maxS ) {
                    targetSpaces[i] = maxS;
                }

                if ( sysLimitSeries != null ) {
                    sysLimitSeries.array[index] = targetSpaces[i];
                }
            }
        }
    }

    @Override
    public Object clone() {
        // The contingency table and the rule's own options are cloned so the copy can be edited
        // without touching this rule.
        DownstreamOpRule opRule = (DownstreamOpRule)super.clone();
        opRule.waterAccount = super.waterAccount;
        if (_contingencyPV != null)   opRule._contingencyPV = (PairedValues)_contingencyPV.clone();
        if (_downstreamOptions != null)  opRule._downstreamOptions = _downstreamOptions.clone();
        return opRule;
    }

    public boolean usesContingency() {
        return _useContingency;
    }

    public boolean useDefaultDSOptions() {
        return _useDefaultOptions;
    }

    public void setUseDefaultDSOptions( boolean tf ) {
        _useDefaultOptions = tf;
    }

    /**
     * Also stores the chosen options in activeOptions, falling back to a new DownstreamOptions
     * when none are set.
     */
    public DownstreamOptions getActiveDownstreamOptions() {

        if ( _useDefaultOptions ) {
            activeOptions = system.getDefaultDownstreamOptions();
        } else {
            activeOptions = _downstreamOptions;
        }

        if ( activeOptions == null ) {
            activeOptions = new DownstreamOptions();
        }
        return activeOptions;
    }


    public DownstreamOptions getDownStreamOptions() {
        return _downstreamOptions;
    }

    public void setDownStreamOptions( DownstreamOptions opts ) {
        _downstreamOptions = opts;
    }

    public DownstreamOptions getDefaultDownstreamOptions() {
        return getRssSystem( ).getDefaultDownstreamOptions();
    }

    public void setDefaultDownstreamOptions( DownstreamOptions opts ) {
        getRssSystem( ).setDefaultDownstreamOptions( opts );
    }


    public void setUsesContingency( boolean tf ) {
        _useContingency = tf;
    }

    public int getContingencyType() {
        return _contingencyType;
    }

    /**
     * Any value other than contingencyPvType stores contingencyConstType.
     */
    public void setContingencyType( int contType ) {
        if ( contType == contingencyPvType ) {
            _contingencyType = contingencyPvType;
        } else {
            _contingencyType = contingencyConstType;
        }
    }

    public double getContingencyConstant() {
        return _contingencyConst;
    }

    public void setContingencyConstant( double cont ) {
        _contingencyConst = cont;
    }

    public PairedValues getContingencyPV() {
        return _contingencyPV;
    }

    public void setContingencyPV( PairedValues tpv ) {
        _contingencyPV = tpv;
    }

    /**
     * Must come before addChildRule, which ignores rules while childRules is null. Always returns
     * 0.
     */
    public int clearForCompute( RssSystem sys, RssNode node, DownstreamOp op ) {
        system = sys;
        rssNode = node;
        downstreamOp = op;
        junction = null;
        childRules = new ArrayList<>();
        return 0;
    }

    /**
     * Duplicates are ignored; the order of addition sets each reservoir's index in every
     * per-reservoir array.
     */
    public void addChildRule( DownstreamCntrlOpRule rule ) {
        if ( childRules == null ) {
            return;
        }
        if ( childRules.contains( rule ) ) {
            return;
        }
        childRules.add( rule );
    }

    /**
     * Prepares the rule for a compute. Returns 1 when there is no control node or stage control
     * lacks a rating curve, and 0 otherwise, including when there are no child rules or no pulse
     * steps. On success it sizes the pulse window, allocates per-reservoir and per-pulse-step
     * arrays, looks up output series and builds the upstream flag maps.
     */
    public int initialize( RssSystem sys, RssNode node, DownstreamOp op, RunTimeWindow rtw ) {
        system = sys;
        rssNode = node;
        downstreamOp = op;
        junction = null;
        reservoirs = null;
        passThru = null;
        this.downstreamFlags = null;
        this.firstDownstreamFlags = null;

        if ( _useDefaultOptions ) {
            activeOptions = this.system.getDefaultDownstreamOptions();
        } else {
            activeOptions = _downstreamOptions;
        }
        if ( activeOptions == null ) {
            activeOptions = new DownstreamOptions();
        }

        /* Check downstream control location */
        if ( this.rssNode == null ) {
            // Failure code 1: there is no node to control.
            return 1;
        }

        // Stage control needs a junction with a rating curve at the node so limits can be turned
        // into flow; otherwise 1 is returned after logging.
        if ( _downstreamCntrlParam == stageParamType ) {
            Element dn = this.rssNode.getUpstreamElement();
            if ( dn == null || !( dn instanceof JunctionElement ) ) {

                system.printErrorMessage(
                        "DownstreamOpRule.initialize: Error attempting to operate for stage when rating is not defined at location "
                        + system.getNameForKeyString( this.rssNode.getName() ) );
                return 1;
            }
            if ( ( ( JunctionElement )dn ).hasRatingCurve() ) {
                junction = ( Junction )dn.getFunction();
            } else {
                //Stage downstream control specified at flow-only location
                system.printErrorMessage(
                        "DownstreamOpRule.initialize: Error attempting to operate for stage when rating is not defined at location "
                        + system.getNameForKeyString( this.rssNode.getName() ) );
                return 1;
            }
        }


        // With no child rules the method returns success while reservoirs stays null.
        if ( childRules == null || childRules.size() <= 0 ) {
            return 0;
        }

        int nRules = childRules.size();

        reservoirs = new ReservoirElement[nRules];
        passThru = new boolean[nRules];
        pulseContainers = new Object[nRules];
        this.pulseResponses = new Object[nRules];
        responseBuffersA = new Object[nRules];
        responseBuffersC = new Object[nRules];
        responseBuffersB = new Object[nRules];
        resLags = new int[nRules];
        resLagTimes = new double[nRules];

        int resCntr = 0;
        int minRes = Integer.MAX_VALUE;
        int maxRes = 0;
        int minTemp = Integer.MAX_VALUE;
        int maxTemp = 1;

        int i;
        int j, index;

        int rocSteps = 0;
        // The largest limit, as flow, bounds how many rate-of-change steps each reservoir's
        // operation set asks for.
        double maxLimit = getLargestLimitValue( );
        for ( i = 0; i < nRules; i++ ) {
            DownstreamCntrlOpRule rule = childRules.get( i );
            OperationsElement opEl = rule.getOperationsElement();

            reservoirs[i] = ( ReservoirElement )opEl;
            passThru[i] = rule.isPassThru();

            if ( opEl == null ) {
                continue;
            }

            resLags[i] = 0;
            resLagTimes[i] = 0;
            int maxDecisionSteps = opEl.getElementOp( false ).getActiveOpSet( ).getMaxNumDecisionSteps( rtw.getTimeStepSeconds() );

            // The rate-of-change lookahead is the largest over all reservoirs.
            if ( activeOptions._useConsiderROC == true ) {
                int tempROC = opEl.getElementOp( false ).getActiveOpSet( ).getMaxNumROCSteps( rtw, maxLimit, super._limitType );
                rocSteps = Math.max( rocSteps, tempROC );
            }

            if ( activeOptions._useConsiderRTW && activeOptions._multiplierRTW > 0 ) {
                double multiplier = activeOptions._multiplierRTW;
            }


            // The pulse table is keyed by the reservoir's index; its enumeration order fixes the
            // outlet order k for all later arrays.
            Hashtable pulseHash = downstreamOp.getResPulseTable( opEl.getIndex() );
            if ( pulseHash != null && pulseHash.size( ) > 0 ) {
                int nHash = pulseHash.size();
                doubleArrayContainer[] pulseContainerArr = new doubleArrayContainer[nHash];
                DownstreamPulseResponse[] pulseResponseArr = new DownstreamPulseResponse[nHash];
                Object[] responseABuffArr = new Object[nHash];
                Object[] responseCBuffArr = new Object[nHash];
                Object[] responseBBuffArr = new Object[nHash];

                pulseContainers[i] = pulseContainerArr;
                this.pulseResponses[i] = pulseResponseArr;
                responseBuffersA[i] = responseABuffArr;
                responseBuffersC[i] = responseCBuffArr;
                responseBuffersB[i] = responseBBuffArr;

                Enumeration e = pulseHash.elements();

                index = 0;
                while ( e.hasMoreElements() ) {
                    DownstreamPulseResponse resp = ( DownstreamPulseResponse )e.nextElement();
                    pulseResponseArr[index] = resp;

                    // Null responses are skipped without advancing index, so trailing array slots
                    // can stay null.
                    if ( resp != null ) {
                        int sampleCnt = resp.getSampleCount();
                        double lagTime = resp.getPosition();
                        if ( resLags[resCntr] < sampleCnt ) {
                            resLags[resCntr] = sampleCnt;
                        }
                        if ( resLagTimes[resCntr] < lagTime ) {
                            resLagTimes[resCntr] = lagTime;
                        }

                        int stepCount = resp.getStepCount();
                        int lagCount = resp.getLagCount();
                        // End of a response's reach in steps; for example step count 3, lag count
                        // 5 and 2 decision steps give 3 + 5 + 1 = 9, and 14 with the predictor.
                        int endPos = stepCount + lagCount
                                + ( maxDecisionSteps - 1 );
                        if ( activeOptions._usePredictor ) {
                            endPos += lagCount;
                        }

                        if ( sampleCnt < minRes ) {
                            minRes = sampleCnt;
                        }
                        if ( sampleCnt > maxRes ) {
                            maxRes = sampleCnt;
                        }
                        if ( stepCount < minTemp ) {
                            minTemp = stepCount;
                        }
                        if ( maxTemp < endPos ) {
                            maxTemp = endPos;
                        }

                        // The outlet's observed flow series is the flow at the downstream node of
                        // the child element the response ends at; it stays null when there is no
                        // such node.
                        Element downstreamEl = opEl.getChildElementAt( resp.getEndIndex() );
                        if ( downstreamEl != null ) {
                            if ( downstreamEl.getDownstreamNode() != null ) {
                                pulseContainerArr[index] = downstreamEl.getDownstreamNode().getTSContainer( VID_NODE_FLOW );
                            }
                        }

                        index++;
                    }

                }
            }

            resCntr++;
        }

        // A valid, positive maximum lookahead caps the rate-of-change steps.
        if ( activeOptions._useConsiderROC == true && RMAConst.isValidValue( activeOptions._maxLookaheadROC ) ) {
            if ( activeOptions._maxLookaheadROC > 0 ) {
                if ( rocSteps > activeOptions._maxLookaheadROC ) {
                    rocSteps = activeOptions._maxLookaheadROC;
                }
            }
        }

        minResLag = minRes;
        maxResLag = maxRes;
        // Window length is reach minus offset plus one plus rate-of-change steps; for example
        // reach 9, offset 2 and 3 ROC steps give 11, then the forecast step count caps it.
        minOffset = minTemp;
        if ( minOffset < 0 ) {
            minOffset = 0;
        }
        numPulseSteps = maxTemp - minOffset + 1 + rocSteps;

        numRocFreeSteps = maxTemp - minOffset + 1;
        if ( numPulseSteps > rtw.getForecastSteps() ) {
            numPulseSteps = rtw.getForecastSteps();
        }
        if ( numRocFreeSteps > rtw.getForecastSteps() ) {
            numRocFreeSteps = rtw.getForecastSteps();
        }

        system.printMessage( "Pulse Width Steps = " + Integer.toString( numPulseSteps )
                + " for analysis of Downstream Rule " + getName( ) );
        if ( rocSteps > 0 ) {
            system.printMessage( "Pulse Width Steps associated with ROC constraints = " + Integer.toString( rocSteps )
                    + " for analysis of Downstream Rule " + getName( ) );
        }

        // With no pulse steps the working arrays are not allocated and success is returned.
        if ( numPulseSteps <= 0 ) {
            system.printMessage( "Pulse Width Steps <= 0 " + "for analysis of Downstream Rule "
                    + getName() + " - skipping pulse initialization" );
            return 0;
        }

        limitValues = new double[numPulseSteps];
        routedReleaseTotals = new double[nRules][numPulseSteps];
        releaseVolumes = new double[nRules][numPulseSteps];
        routedSums = new double[numPulseSteps];
        pulseAux = new double[numPulseSteps];
        lowSideCoeffSum = new double[numPulseSteps];
        highSideCoeffSum = new double[numPulseSteps];
        totalCoeffSum = new double[numPulseSteps];
        targetSpaces = new double[numPulseSteps];
        periodReleases = new double[numPulseSteps];
        balanceVolumes = new double[nRules][numPulseSteps];
        inflowVolumes = new double[nRules][numPulseSteps];
        initialStorages = new double[nRules][numPulseSteps];
        prevReleases = new double[nRules][numPulseSteps];
        maxReleaseLimits = new double[nRules];
        minReleaseLimits = new double[nRules];
        spaceShares = new double[nRules];
        balanceSpace = new double[nRules];
        baseFlows = new double[numPulseSteps];
        storageEst = new double[nRules];
        spaceAdjustments = new double[nRules];
        activeRes = new boolean[nRules];
        spaceActive = new boolean[nRules];

        // Base flow is the simulated flow at the control node.
        baseFlowSeries = rssNode.getTSContainer( VID_NODE_FLOW );
        sysLimitSeries = ( ( RssTSLocationObject )this ).getTSContainer( VID_OPRULE_FLOW_SPACE );

        // Stage limits are recorded only for stage control with a minimum (-1) or maximum (1)
        // limit type.
        if ( _downstreamCntrlParam == stageParamType && super._limitType == -1 ) {
            stageLimitSeries = ( ( RssTSLocationObject )this ).getTSContainer( VID_OPRULE_MIN_STAGE );
        } else if ( _downstreamCntrlParam == stageParamType && super._limitType == 1 ) {
            stageLimitSeries = ( ( RssTSLocationObject )this ).getTSContainer( VID_OPRULE_MAX_STAGE );
        } else {
            stageLimitSeries = null;
        }

        String proxyName = getTSProxyName();
        projectedSeries = ( ( RssTSLocationObject )this ).getTSContainer( proxyName + "-Projected", VID_OPRULE_STOR_BAL_INDEX );
        finalSeries = ( ( RssTSLocationObject )this ).getTSContainer( proxyName + "-Final", VID_OPRULE_STOR_BAL_INDEX );

        reservoirReleaseSeries = new doubleArrayContainer[nRules];
        reservoirFinalSeries = new doubleArrayContainer[nRules];

        pulseReleaseSeries = new Object[nRules];
        pulseFlowSeries = new Object[nRules];
        pulseDelaySeries = new Object[nRules];

        // Each child rule gets its own balance series named after its reservoir, and one set of
        // pulse series per outlet.
        for ( i = 0; i < nRules; i++ ) {
            String proxy = reservoirs[i].getName() + "-" + proxyName;
            reservoirReleaseSeries[i] = ( ( RssTSLocationObject )childRules.get( i ) ).getTSContainer( proxy, VID_OPRULE_STOR_BAL );
            reservoirFinalSeries[i] = ( ( RssTSLocationObject )childRules.get( i ) ).getTSContainer( proxy + "-Final", VID_OPRULE_STOR_BAL_INDEX );

            Hashtable pulseHash = downstreamOp.getResPulseTable( reservoirs[i].getIndex( ) );
            if ( pulseHash != null && pulseHash.size( ) > 0 ) {
                int nHash = pulseHash.size();
                if ( nHash <= 0 ) {
                    continue;
                }
                pulseReleaseSeries[i] = new doubleArrayContainer[nHash];
                pulseFlowSeries[i] = new doubleArrayContainer[nHash];
                pulseDelaySeries[i] = new doubleArrayContainer[nHash];
                for ( j = 0; j < nHash; j++ ) {
                    doubleArrayContainer arr[] = ( doubleArrayContainer[] )pulseReleaseSeries[i];
                    arr[j] = childRules.get( i ).getTSContainer( VID_OPRULE_ROUTE_LAG );
                    arr = ( doubleArrayContainer[] )pulseFlowSeries[i];
                    arr[j] = childRules.get( i ).getTSContainer( VID_OPRULE_ROUTE_MINOFFSET );
                    arr = ( doubleArrayContainer[] )pulseDelaySeries[i];
                    arr[j] = childRules.get( i ).getTSContainer( VID_OPRULE_ROUTE_MAXOFFSET );
                }
            }
        }


        /* Initialize */
        routedBaseSeries = new Object[nRules];
        maxOutputs = new Object[nRules];
        minOutputs = new Object[nRules];
        decrRocLimits = new doubleArrayContainer[nRules];
        incrRocLimits = new doubleArrayContainer[nRules];
        resReleasePaths = new Object[nRules];
        releases = new Object[nRules];

        for ( i = 0; i < nRules; i++ ) {
            Arrays.fill( routedReleaseTotals[i], Double.NEGATIVE_INFINITY );
            Arrays.fill( releaseVolumes[i], Double.NEGATIVE_INFINITY );
        }
        // Every reservoir gets per-outlet buffers, with empty arrays where it has no pulse
        // responses.
        for ( i = 0; i < responseBuffersA.length; i++ ) {
            Object[] array = responseBuffersA[i] != null ? ( Object[] )responseBuffersA[i] : new Object[0];
            for ( j = 0; j < array.length; j++ ) {
                array[j] = new double[numPulseSteps];
            }

            Object[] array1 = new Object[array.length];
            routedBaseSeries[i] = array1;
            for ( j = 0; j < array1.length; j++ ) {
                array1[j] = new double[numPulseSteps];
            }

            resReleasePaths[i] = new double[array.length][numPulseSteps];
            releases[i] = new double[array.length][numPulseSteps];

            maxOutputs[i] = new double[array.length][numPulseSteps];
            minOutputs[i] = new double[array.length][numPulseSteps];

            decrRocLimits[i] = new doubleArrayContainer();
            decrRocLimits[i].setSize( array.length );
            incrRocLimits[i] = new doubleArrayContainer();
            incrRocLimits[i].setSize( array.length );
        }

        storageDefinition = ReservoirSysOp.getSystemStorageDefinition( system, reservoirs );

        // Row = element that lies downstream, column = reservoir above it; the extra row nRules
        // stands for the element directly above the control node.
        boolean[][] downBalResFlags = new boolean[nRules + 1][nRules];
        firstDownstreamFlags = new HashMap<>( );
        downstreamFlags = new HashMap<>( );
        boolean[][] firstActivFlags = new boolean[nRules + 1][nRules];
        Element upstreamEl = rssNode.getUpstreamElement( );
        for ( int ir1 = 0; ir1 < nRules; ++ir1 ) {
            List downSt = system.getDownstreamElements( reservoirs[ir1], true );
            for ( int ir2 = 0; ir2 < nRules; ++ir2 ) {
                // Reservoir ir2 lies in ir1's downstream list, so ir1 is marked upstream of ir2.
                if ( ir1 != ir2 && downSt.contains( reservoirs[ir2] ) ) {
                    downBalResFlags[ir2][ir1] = true;
                } else {
                    downBalResFlags[ir2][ir1] = false;
                }
            }

            if ( downSt.contains( upstreamEl ) ) {
                downBalResFlags[nRules][ir1] = true;
            }

            // Only the first managed reservoir met in ir1's downstream list is marked, or the
            // node's upstream element if that comes first, so the result follows the list's order.
            boolean foundRes = false;
            for ( Element st : ( List<Element> )downSt ) {
                for ( int ir2 = 0; ir2 < nRules; ++ir2 ) {
                    if ( st == reservoirs[ir2] ) {
                        firstActivFlags[ir2][ir1] = true;
                        foundRes = true;
                        break;
                    }
                }
                if ( foundRes ) {
                    break;
                }
                if ( st == upstreamEl ) {
                    firstActivFlags[nRules][ir1] = true;
                    break;
                }
            }
        }

        // Each reservoir and the node's upstream element are keyed to their rows, which the
        // correction methods look up by element.
        for ( int ir1 = 0; ir1 < nRules; ++ir1 ) {
            downstreamFlags.put( reservoirs[ir1], downBalResFlags[ir1] );
            firstDownstreamFlags.put( reservoirs[ir1], firstActivFlags[ir1] );
        }
        downstreamFlags.put( upstreamEl, downBalResFlags[nRules] );
        firstDownstreamFlags.put( upstreamEl, firstActivFlags[nRules] );

        // The helper exists only with this option on, and evaluateLimits32 uses it only then.
        if ( activeOptions.getUsePESTAdj( ) == true ) {
            backRouteHelper = new DownstreamOpRuleBackRoute();
        }
        initializeCompute();

        return 0;
    }

    /**
     * Reduced initialize for post-processing: same checks, return codes and window sizing, but
     * only the storage definition is built, without the working arrays or flag maps.
     */
    public int initForPostProcessing( RssSystem sys, RssNode node, DownstreamOp op, RunTimeWindow rtw ) {
        system = sys;
        rssNode = node;
        downstreamOp = op;
        junction = null;
        reservoirs = null;

        if ( _useDefaultOptions ) {
            activeOptions = this.system.getDefaultDownstreamOptions();
        } else {
            activeOptions = _downstreamOptions;
        }
        if ( activeOptions == null ) {
            activeOptions = new DownstreamOptions();
        }

        /* Check downstream control location */
        if ( this.rssNode == null ) {
            return 1;
        }

        if ( _downstreamCntrlParam == stageParamType ) {
            Element dn = this.rssNode.getUpstreamElement();
            if ( dn == null || !( dn instanceof JunctionElement ) ) {

                system.printErrorMessage(
                        "DownstreamOpRule.initialize: Error attempting to operate for stage when rating is not defined at location "
                        + system.getNameForKeyString( this.rssNode.getName() ) );
                return 1;
            }
            if ( ( ( JunctionElement )dn ).hasRatingCurve() ) {
                junction = ( Junction )dn.getFunction();
            } else {
                //Stage downstream control specified at flow-only location
                system.printErrorMessage(
                        "DownstreamOpRule.initialize: Error attempting to operate for stage when rating is not defined at location "
                        + system.getNameForKeyString( this.rssNode.getName() ) );
                return 1;
            }
        }


        if ( childRules == null || childRules.size() <= 0 ) {
            return 0;
        }

        int nRules = childRules.size();

        reservoirs = new ReservoirElement[nRules];
        pulseContainers = new Object[nRules];
        pulseResponses = new Object[nRules];
        responseBuffersA = new Object[nRules];
        responseBuffersC = new Object[nRules];
        responseBuffersB = new Object[nRules];
        resLags = new int[nRules];
        resLagTimes = new double[nRules];

        int resCntr = 0;
        int minRes = Integer.MAX_VALUE;
        int maxRes = 0;
        int minTemp = Integer.MAX_VALUE;
        int maxTemp = 1;

        int i;
        int index;

        int rocSteps = 0;
        double maxLimit = getLargestLimitValue( );
        for ( i = 0; i < nRules; i++ ) {
            DownstreamCntrlOpRule rule = childRules.get( i );
            OperationsElement opEl = rule.getOperationsElement( );

            reservoirs[i] = ( ReservoirElement )opEl;

            if ( opEl == null ) {
                continue;
            }

            resLags[i] = 0;
            resLagTimes[i] = 0;
            int maxDecisionSteps = opEl.getElementOp( false ).getActiveOpSet( ).getMaxNumDecisionSteps( rtw.getTimeStepSeconds() );

            if ( activeOptions._useConsiderROC == true ) {
                int tempROC = opEl.getElementOp( false ).getActiveOpSet( ).getMaxNumROCSteps( rtw, maxLimit, super._limitType );
                rocSteps = Math.max( rocSteps, tempROC );
            }

            if ( activeOptions._useConsiderRTW && activeOptions._multiplierRTW > 0 ) {
                double multiplier = activeOptions._multiplierRTW;
            }


            Hashtable pulseHash = downstreamOp.getResPulseTable( opEl.getIndex() );
            if ( pulseHash != null && pulseHash.size( ) > 0 ) {
                int nHash = pulseHash.size();
                doubleArrayContainer[] pulseContainerArr = new doubleArrayContainer[nHash];
                DownstreamPulseResponse[] pulseResponseArr = new DownstreamPulseResponse[nHash];
                Object[] responseABuffArr = new Object[nHash];
                Object[] responseCBuffArr = new Object[nHash];
                Object[] responseBBuffArr = new Object[nHash];

                pulseContainers[i] = pulseContainerArr;
                pulseResponses[i] = pulseResponseArr;
                responseBuffersA[i] = responseABuffArr;
                responseBuffersC[i] = responseCBuffArr;
                responseBuffersB[i] = responseBBuffArr;

                Enumeration e = pulseHash.elements();

                index = 0;
                while ( e.hasMoreElements() ) {
                    DownstreamPulseResponse resp = ( DownstreamPulseResponse )e.nextElement();
                    pulseResponseArr[index] = resp;

                    if ( resp != null ) {
                        int sampleCnt = resp.getSampleCount();
                        double lagTime = resp.getPosition();
                        if ( resLags[resCntr] < sampleCnt ) {
                            resLags[resCntr] = sampleCnt;
                        }
                        if ( resLagTimes[resCntr] < lagTime ) {
                            resLagTimes[resCntr] = lagTime;
                        }

                        int stepCount = resp.getStepCount();
                        int lagCount = resp.getLagCount();
                        int endPos = stepCount + lagCount
                                + ( maxDecisionSteps - 1 );
                        if ( activeOptions.getUsePredictor( ) ) {
                            endPos += lagCount;
                        }

                        if ( sampleCnt < minRes ) {
                            minRes = sampleCnt;
                        }
                        if ( sampleCnt > maxRes ) {
                            maxRes = sampleCnt;
                        }
                        if ( stepCount < minTemp ) {
                            minTemp = stepCount;
                        }
                        if ( maxTemp < endPos ) {
                            maxTemp = endPos;
                        }

                        Element downstreamEl = opEl.getChildElementAt( resp.getEndIndex() );
                        if ( downstreamEl != null ) {
                            if ( downstreamEl.getDownstreamNode() != null ) {
                                pulseContainerArr[index] = downstreamEl.getDownstreamNode().getTSContainer( VID_NODE_FLOW );
                            }
                        }

                        index++;
                    }

                }
            }

            resCntr++;
        }

        if ( activeOptions._useConsiderROC == true && RMAConst.isValidValue( activeOptions._maxLookaheadROC ) ) {
            if ( activeOptions._maxLookaheadROC > 0 ) {
                if ( rocSteps > activeOptions._maxLookaheadROC ) {
                    rocSteps = activeOptions._maxLookaheadROC;
                }
            }
        }

        minResLag = minRes;
        maxResLag = maxRes;
        minOffset = minTemp;
        if ( minOffset < 0 ) {
            minOffset = 0;
        }
        numPulseSteps = maxTemp - minOffset + 1 + rocSteps;

        numRocFreeSteps = maxTemp - minOffset + 1;
        if ( numPulseSteps > rtw.getForecastSteps() ) {
            numPulseSteps = rtw.getForecastSteps();
        }
        if ( numRocFreeSteps > rtw.getForecastSteps() ) {
            numRocFreeSteps = rtw.getForecastSteps();
        }

        system.printMessage( "Pulse Width Steps = " + Integer.toString( numPulseSteps )
                + " for analysis of Downstream Rule " + getName( ) );
        if ( rocSteps > 0 ) {
            system.printMessage( "Pulse Width Steps associated with ROC constraints = " + Integer.toString( rocSteps )
                    + " for analysis of Downstream Rule " + getName( ) );
        }

        if ( numPulseSteps <= 0 ) {
            system.printMessage( "Pulse Width Steps <= 0 " + "for analysis of Downstream Rule "
                    + getName() + " - skipping pulse initialization" );
            return 0;
        }

        storageDefinition = ReservoirSysOp.getSystemStorageDefinition( system, reservoirs );

        return 0;
    }

    /**
     * Only computes the limit at rts, which also records it into the limit series.
     */
    @Override
    public void evaluateLimits( RunTimeStep rts, int calcCntr ) {
        getLimitValue( rts );
    }


    /**
     * Full per-step evaluation: limits and target spaces as in evaluateSysLimits, active
     * reservoirs and bounds, then releases either fitted by the back-route helper or shaped by the
     * release passes, and finally assigned to the child rules.
     */
    public void evaluateLimits32( RunTimeStep rts, int calcCntr ) {

        getLimitValue( rts );

        RunTimeStep tempRts = new RunTimeStep( rts );
        int totalSteps = rts.getTotalNumSteps();

        for ( int i = 0; i < numPulseSteps; i++ ) {
            tempRts.setStep( calcTSstep( rts, i ) );
            if ( tempRts.step > totalSteps ) {
                tempRts.step = totalSteps;
            }
            limitValues[i] = getLimitValue( tempRts );
        }

        evaluateBaseFlow( rts );

        double contSign = 1.;
        if ( getLimitType( ) == -1 ) {
            contSign = -1.;
        }

        double contFac = 1.;
        if ( _useContingency && _contingencyType == contingencyConstType ) {
            contFac = 1. + ( contSign * _contingencyConst / 100. );
        }

        for ( int i = 0; i < numPulseSteps; i++ ) {
            int stepCalc = calcTSstep( rts, i );

            if ( _useContingency && _contingencyType == contingencyPvType && _contingencyPV != null ) {
                contFac = 1. + ( contSign * _contingencyPV.interpolate( baseFlows[i] ) / 100. );
            }

            targetSpaces[i] = limitValues[i] - baseFlows[i] * contFac;
            double sfy = targetSpaces[i];
            if ( sfy == Double.NEGATIVE_INFINITY ) {
                sfy = -Float.MAX_VALUE;
            }

            if ( sysLimitSeries != null & i > 0 & stepCalc <= totalSteps ) {
                sysLimitSeries.array[stepCalc] = sfy;
            }
        }

        determineActiveReservoirs( rts );
        int nres = reservoirs.length;

        for ( int i = 0; i < nres; i++ ) {
            estResRuleConstraints( rts, i, calcCntr );
        }

        // The back-route fit receives a sign of -1 for a minimum limit so it can handle both limit
        // directions.
        if ( activeOptions.getUsePESTAdj( ) == true ) {
            int sign = 1;
            if ( super._limitType == -1 ) {
                sign = -1;
            }
            backRouteHelper.fitPulseResponses( rts, targetSpaces,
                routedBaseSeries, releases, minOffset,
                pulseResponses, sign, activeRes );

        } else {
            /* new method for determination of releases */
            boolean convergence = true;
            // convergence is set false and never set true inside this loop, so the shaping runs
            // once.
            for ( int nCnt = 0; convergence && nCnt < 3; nCnt++ ) {
                evaluateReleases( rts );
                convergence = false;
                for ( int i = 0; i < nres; i++ ) {
                    double[][] out = ( double[][] ) releases[i];
                    int nchild = out.length;
                    for ( int j = 0; j < nchild; j++ ) {
                        /* Assure ROC limits. */
                        if ( hasROCconstraint( i, j ) ) {
                            if ( activeOptions._useConsiderROC == true ) {
                                modForROCconstraint( rts, i, j );
                            }
                        }
                        determineRelease( i, j, rts );
                        // Lag correction runs only with lagged space adjustment on and the
                        // predictor off, because the predictor already shapes the releases in
                        // determineRelease.
                        if ( activeOptions.getUseLaggedSpaceAdj( ) == true
                                && !activeOptions.getUsePredictor( ) ) {
                            correctRelease( i, j, rts );
                        }

                    }
                }
            }
        }

        assignReleases( rts );
    }

    /**
     * Each active reservoir's release from computeFlowLimit is set on the child rule found for it
     * by determineActiveReservoirs.
     */
    void assignReleases( RunTimeStep rts ) {

        int nres = reservoirs.length;

        for ( int i = 0; i < nres; i++ ) {
            if ( activeRes[i] ) {
                OpValue val = computeFlowLimit( activeRules[i], rts );
                activeRules[i].setOpValue( rts, val );
            }
        }
    }

    /**
     * Fills baseFlows with control-node flow over the pulse window, then takes out releases the
     * reservoirs already made or are assumed to make, routed with each outlet's coefficients. The
     * routed past releases are kept per outlet in routedBaseSeries so later steps can add new
     * releases on top. Always returns 0.
     */
    private int evaluateBaseFlow( RunTimeStep rts ) {

        int nres = reservoirs.length;

        /* Adjust Targets by Base Flow */
        int lastTSstep = rts.getTotalNumSteps();
        int stepCalc = calcTSstep( rts, 0 );
        // When the whole window fits in the run, one array copy is used; otherwise each step past
        // the end reads the last run step.
        if ( stepCalc + numPulseSteps <= lastTSstep ) {
            System.arraycopy( baseFlowSeries.array, calcTSstep( rts, 0 ), baseFlows, 0, numPulseSteps );
        } else {
            for ( int i = 0; i < numPulseSteps; i++ ) {
                int step = calcTSstep( rts, i );
                if ( step > lastTSstep ) {
                    step = lastTSstep;
                }
                baseFlows[i] = baseFlowSeries.array[step];
            }
        }

        Arrays.fill( lowSideCoeffSum, 0 );
        Arrays.fill( highSideCoeffSum, 0 );
        Arrays.fill( totalCoeffSum, 0 );

        for ( int i = 0; i < nres; i++ ) {

            // Reservoirs missing a response list, flow series or buffers are left out of the
            // adjustment.
            if ( reservoirs[i] == null ) {
                continue;
            }
            DownstreamPulseResponse[] responses = ( DownstreamPulseResponse[] )pulseResponses[i];
            if ( responses == null ) {
                continue;
            }

            doubleArrayContainer[] pulseCont = ( doubleArrayContainer[] )pulseContainers[i];
            if ( pulseCont == null ) {
                continue;
            }

            Object[] buffA = ( Object[] )responseBuffersA[i];
            if ( buffA == null ) {
                continue;
            }

            Object[] buffB = ( Object[] )routedBaseSeries[i];
            if ( buffB == null ) {
                continue;
            }


            int nresarr = responses.length;

            // Each reservoir's lag is reset to minOffset and raised to its largest sample count.
            resLags[i] = minOffset;

            /* Determine base flows through downstream open-channel routing */
            for ( int j = 0; j < nresarr; j++ ) {
                if ( responses[j] == null || buffA[j] == null || buffB[j] == null ) {
                    continue;
                }
                Arrays.fill( ( double[] )buffA[j], 0 );
                double[] pulseArr = ( ( double[] )buffA[j] );

                Arrays.fill( ( double[] )buffB[j], 0 );
                double[] baseArr = ( ( double[] )buffB[j] );

                DownstreamPulseResponse resp = responses[j];
                double[] coef = resp.getValues();
                double[] rels = pulseCont[j].array;
                int sampCnt = resp.getSampleCount();

                if ( resLags[i] < sampCnt ) {
                    resLags[i] = sampCnt;
                }

                int stepCnt = resp.getStepCount();
                int lagCnt = resp.getLagCount();
                // The forward loop stops where the outlet's shifted responses would pass the
                // window end.
                int endPos = numPulseSteps - ( stepCnt - minOffset );

                /* Downstream */
                for ( int k = 1; k < endPos; k++ ) {
                    // Release series index for forward step k; for example step 20 gives 20 at k =
                    // 1, clamped to the last run step.
                    int rIndex = rts.step + k - 1;
                    if ( rIndex > lastTSstep ) {
                        rIndex = lastTSstep;
                    }
                    for ( int m = 0; m < lagCnt; m++ ) {
                        // Coefficient m of a release at forward step k lands on pulse step k +
                        // (step count - minOffset) + m; for example step count 4, minOffset 2, k =
                        // 1, m = 0 gives 3.
                        int pIndex = k + ( stepCnt - minOffset ) + m;
                        if ( pIndex >= numPulseSteps ) {
                            break;
                        }
                        baseFlows[pIndex] -= ( rels[rIndex] * coef[m] );
                        pulseArr[pIndex] += coef[m];
                        // Only releases within the spread between the largest lag and this
                        // response's sample count add to the low-side coefficient sum.
                        if ( k - 1 <= maxResLag - sampCnt ) {
                            lowSideCoeffSum[pIndex] += coef[m];
                        }
                    }
                }

                endPos = numPulseSteps + 1;
                /* Upstream */
                for ( int k = 1; k <= endPos; k++ ) {
                    // Past releases, k steps back, clamped to step 0.
                    int rIndex = rts.step - k;
                    if ( rIndex < 0 ) {
                        rIndex = 0;
                    }
                    for ( int m = lagCnt - 1; m >= 0; m-- ) {
                        // Coefficient m of the release k steps back lands on pulse step -k + (step
                        // count - minOffset) + m + 1; m counts down so the loop stops at the first
                        // negative index.
                        int pIndex = -k + ( stepCnt - minOffset ) + m + 1;
                        if ( pIndex < 0 ) {
                            break;
                        }
                        if ( pIndex < numPulseSteps ) {
                            baseFlows[pIndex] -= ( rels[rIndex] * coef[m] );
                            baseArr[pIndex] += ( rels[rIndex] * coef[m] );

                            highSideCoeffSum[pIndex] += ( rels[rIndex] * coef[m] );
                            totalCoeffSum[pIndex] += coef[m];
                        }
                    }
                }

            }
        }

        // Pulse steps past the run end repeat the last in-run base flow; for example if only pulse
        // steps 0 to 4 are inside the run, steps 5 onward copy step 4.
        if ( rts.step + minOffset - 1 + numPulseSteps > lastTSstep ) {
            int index = lastTSstep - ( rts.step + minOffset - 1 );
            if ( index < 0 ) {
                index = 0;
            }
            Arrays.fill( baseFlows, index + 1, numPulseSteps, baseFlows[index] );
        }

        return 0;
    }


    /**
     * A reservoir is active when one of its rules active at rts is a child rule whose parent is
     * this rule; that child rule is stored at the reservoir's index.
     */
    private void determineActiveReservoirs( RunTimeStep rts ) {
        if ( activeRules == null || activeRules.length < reservoirs.length ) {
            activeRules = new DownstreamCntrlOpRule[reservoirs.length];
        }

        int size = reservoirs.length;
        OpRule rule;
        // This local list shares the field's name, so the field is reached through
        // this.activeRules.
        List activeRules = new ArrayList<>( );
        for ( int i = 0; i < size; i++ ) {
            activeRes[i] = false;
            activeRules.clear( );

            reservoirs[i].getReservoirOp( false ).getActiveRules( rts, activeRules );

            int nactive = activeRules.size();
            for ( int k = 0; k < nactive; k++ ) {
                rule = ( OpRule )activeRules.get( k );
                if ( rule instanceof DownstreamCntrlOpRule ) {
                    if ( ( ( DownstreamCntrlOpRule )rule ).getParentRule( ) == this ) {
                        activeRes[i] = true;
                        this.activeRules[i] = ( DownstreamCntrlOpRule )rule;
                        break;
                    }
                }
            }
        }
    }

    /**
     * For each pulse step, estimates each active reservoir's storage, then splits its outlets into
     * known ones, whose release already reaches the node from the flow series, and free ones,
     * whose release is still to be chosen. The target space left after the known releases is
     * balanced over reservoirs with free outlets and split by distributeSpace.
     */
    private void evaluateReleases( RunTimeStep rts ) {
        int nres = reservoirs.length;

        RunTimeStep electTS = new RunTimeStep( rts );
        RunTimeStep prevTS = new RunTimeStep( rts );
        for ( int i = 0; i < numPulseSteps; i++ ) {

            int numActive = 0;
            periodReleases[i] = 0;
            electTS.step = calcTSstep( rts, i );

            double totRel = 0;
            for ( int j = 0; j < nres; j++ ) {
                // Limits are rebuilt per pulse step from the free outlets only.
                maxReleaseLimits[j] = 0;
                minReleaseLimits[j] = 0;

                if ( !activeRes[j] ) {
                    spaceActive[j] = false;
                    routedReleaseTotals[j][i] = 0;
                    releaseVolumes[j][i] = 0;
                    continue;
                }

                // Pulse step i reads entries i - 1 of the volume arrays, so the steps must run in
                // order.
                prevReleases[j][i] = calcLaggedPrevResRel( electTS, j, i, prevTS );
                initialStorages[j][i] = calcLaggedInitStor( electTS, j, i, prevTS );
                inflowVolumes[j][i] = calcLaggedInflowVol( electTS, j, prevTS );
                storageEst[j] = initialStorages[j][i] + inflowVolumes[j][i];


                spaceActive[j] = false;

                DownstreamPulseResponse[] responses =
                    ( DownstreamPulseResponse[] )pulseResponses[j];

                double rtop = 0;
                for ( int k = 0; k < responses.length; k++ ) {
                    DownstreamPulseResponse resp = responses[k];
                    // An outlet is known while its shifted step count exceeds i - 1; for example
                    // step count 4 and minOffset 2 leave pulse steps 0 to 2 known and make step 3
                    // onward free.
                    int stepCount = resp.getStepCount() - minOffset;
                    if ( stepCount > i - 1 ) {

                        spaceActive[j] = false;
                        double outVal = calcLaggedRelease( electTS, j, k );
                        rtop += outVal;
                        totRel += outVal;

                        // For instantaneous series after the first pulse step, the period release
                        // is the average with the previous time step.
                        if ( rts.isPerAvgTimeStep() || i == 0 ) {
                            periodReleases[i] += outVal;
                        } else {
                            prevTS.step = Math.max( electTS.step - 1, 0 );
                            double outVal2 = calcLaggedRelease( prevTS, j, k );
                            double prevRel = 0.5 * ( outVal + outVal2 );
                            periodReleases[i] += prevRel;
                        }

                        double[][] path = ( double[][] )resReleasePaths[j];
                        path[k][i] = outVal;
                    } else {
                        // Free outlets add their lagged maximum and minimum to the reservoir's
                        // bounds for distributeSpace.
                        maxReleaseLimits[j] += calcLaggedResOutMax( j, k, i );
                        minReleaseLimits[j] += calcLaggedResOutMin( j, k, i );
                        spaceActive[j] = true;
                        numActive++;
                    }
                }
                /* If Release from reservoir is known, test GC Release Vol. */
                if ( spaceActive[j] ) {
                    // A reservoir with a free outlet records the volume that would bring it to its
                    // guide-curve storage.
                    balanceVolumes[j][i] = calcResGCRelVol( electTS, j, i, prevTS );
                } else {
                    // A fully known reservoir records its routed release and its volume, averaged
                    // with the previous release for instantaneous series.
                    routedReleaseTotals[j][i] = rtop;
                    if ( rts.isPerAvgTimeStep() ) {
                        releaseVolumes[j][i] =
                            routedReleaseTotals[j][i] * rts.getTimeStepSeconds() / Storage.DSDT_TO_Q;
                    } else {
                        releaseVolumes[j][i] =
                            0.5 * ( routedReleaseTotals[j][i] + prevReleases[j][i] ) * rts.getTimeStepSeconds() / Storage.DSDT_TO_Q;
                    }
                    balanceVolumes[j][i] = releaseVolumes[j][i];
                }
            }

            double spaceDelta;
            if ( rts.isPerAvgTimeStep() || i == 0 ) {
                spaceDelta = targetSpaces[i] - periodReleases[i];
            } else {
                // For instantaneous series the target is the average of this and the previous
                // space, with negative spaces counted as 0.
                double t1 = Math.max( 0, targetSpaces[i] ) + Math.max( 0, targetSpaces[i - 1] );
                spaceDelta = 0.5 * t1 - periodReleases[i];
            }
            // numActive counts free outlets; with none, nothing is balanced at this pulse step.
            if ( numActive > 0 ) {
                int lType = super._limitType;
                double turbCorrect = spaceDelta;
                double corrF = -spaceDelta * rts.getTimeStepSeconds( ) / Storage.DSDT_TO_Q;
                double balanceS = targetSpaces[i] - totRel;
                Arrays.fill( this.spaceAdjustments, 0 );
                ReservoirSysOp.computeSystemBalance( system, reservoirs,
                    spaceActive, electTS, storageDefinition, storageEst,
                    spaceAdjustments, corrF );
                // The space handed out is the target minus every known routed release in the step.
                distributeSpace( electTS, balanceS, i, prevTS );
            }

        }
    }


    /**
     * Records release bounds for reservoir ires: a test operation step is run, the controller's
     * maximum is distributed over the outlets, and each outlet's resulting value fills its
     * maxOutputs row. The minimum is handled the same way into minOutputs. When rate of change is
     * considered, each outlet's rate-of-change limits are read as well.
     */
    private void estResRuleConstraints( RunTimeStep rts, int ires, int calcCntr ) {

        if ( !activeRes[ires] ) {
            return;
        }

        OpValue val = new OpValue();
        int tsIndex = calcCntr - 1;
        int testFunction = 24;
        if ( reservoirs.length < 2 ) {
            testFunction = 56;
        }

        DownstreamCntrlOpRule rule = childRules.get( ires );

        ReservoirOp resOp = reservoirs[ires].getReservoirOp( false );
        DownstreamPulseResponse[] responses =
            ( DownstreamPulseResponse[] ) pulseResponses[ires];
        int nChild = responses.length;
        resOp.testOperationStep( rts, tsIndex, testFunction, rule );
        double maxLimit = resOp.getController().getCurMaxOpValue( rts ).value;
        val.value = maxLimit;
        val.type = 2;
        val.ruleid = -13;
        resOp.getController().distributeRelease( rts, val );
        maxReleaseLimits[ires] = 0.;
        for ( int i = 0; i < nChild; i++ ) {
            if ( resOp.getController( ( ( Element ) reservoirs[ires] ).getChildElementAt( responses[i].endIndex ) ) != null ) {
                double maxVal = resOp.getController( ( ( Element ) reservoirs[ires] ).getChildElementAt( responses[i].endIndex ) ).getCurOpValue( rts ).value;
                double[][] maxOut = ( double[][] ) maxOutputs[ires];
                // The bound is the same for every pulse step, so the whole row is filled with one
                // value.
                Arrays.fill( maxOut[i], maxVal );
                maxReleaseLimits[ires] += maxVal;
            }
        }

        resOp.testOperationStep( rts, tsIndex, testFunction, rule );
        double minLimit = resOp.getController().getCurMinOpValue( rts ).value;
        val.value = minLimit;
        val.type = 0;
        val.ruleid = -13;
        resOp.getController().distributeRelease( rts, val );
        minReleaseLimits[ires] = 0.;
        for ( int i = 0; i < nChild; i++ ) {
            if ( resOp.getController( ( ( Element ) reservoirs[ires] ).getChildElementAt( responses[i].endIndex ) ) != null ) {
                double minVal = resOp.getController( ( ( Element ) reservoirs[ires] ).getChildElementAt( responses[i].endIndex ) ).getCurOpValue( rts ).value;
                double[][] minOut = ( double[][] ) minOutputs[ires];
                Arrays.fill( minOut[i], minVal );
                minReleaseLimits[ires] += minVal;
            }
        }

        if ( activeOptions._useConsiderROC == true ) {
            Storage stor = reservoirs[ires].getStorageFunction();
            double curElv = stor.getPreviousElevation( rts );
            StorageZone zon = resOp.getActiveOpSet( ).getActiveZone( curElv, rts );
            List rules = null;
            if ( zon != null ) {
                rules = zon.getActiveRules( rts, null );
            }

            double[] decrROCRet = new double[1];
            double[] incrROCRet = new double[1];

            for ( int i = 0; i < nChild; i++ ) {
                OpController cntrl = null;
                if ( nChild == 1 ) {
                    cntrl = resOp.getController();
                } else {
                    cntrl = resOp.getController( ( ( Element ) reservoirs[ires] ).getChildElementAt( responses[i].endIndex ) );

                }

                // A single outlet uses the main controller; otherwise each outlet uses its child
                // element's controller.
                double rocLim = cntrl.getDecrROCLimit( rts, decrROCRet, incrROCRet, curElv, rules );
                decrRocLimits[ires].array[i] = rocLim;
                rocLim = cntrl.getIncrROCLimit( rts, decrROCRet, incrROCRet, curElv, rules );
                incrRocLimits[ires].array[i] = rocLim;
            }
        }
    }

    /**
     * Net inflow volume over one step, read where the reservoir's lag puts it: flow at the lagged
     * step weighted by 1 - fraction plus flow one step earlier weighted by the fraction. For
     * instantaneous series it is averaged with the pair one step earlier. The flow is then scaled
     * by step seconds over DSDT_TO_Q, the inverse of the storage-to-flow conversion used
     * elsewhere.
     */
    private double calcLaggedInflowVol( RunTimeStep electTS, int ires, RunTimeStep preTS ) {
        Storage stor = reservoirs[ires].getStorageFunction();
        if ( stor == null ) {
            return 0.;
        }

        int tempcnt = DownstreamPulseResponse.floorIndex( resLagTimes[ires] );
        double tempfa = DownstreamPulseResponse.fractionOf( resLagTimes[ires] );
        int tempnt = electTS.step;

        // For example step 20 with a whole lag of 3 reads steps 17 and 16; negative indices are
        // clamped to 0.
        int ind1 = tempnt - tempcnt - 1;
        int ind = tempnt - tempcnt;
        if ( ind < 0 ) {
            ind = 0;
        }
        if ( ind1 < 0 ) {
            ind1 = 0;
        }

        preTS.step = ind;
        double tempze = stor.getNetInflow( preTS ) * ( 1. - tempfa );
        preTS.step = ind1;
        tempze += stor.getNetInflow( preTS ) * tempfa;

        if ( !electTS.isPerAvgTimeStep() ) {
            ind -= 1;
            ind1 -= 1;
            if ( ind < 0 ) {
                ind = 0;
            }
            if ( ind1 < 0 ) {
                ind1 = 0;
            }

            preTS.step = ind;
            tempze += ( stor.getNetInflow( preTS ) * ( 1. - tempfa ) );
            preTS.step = ind1;
            tempze += stor.getNetInflow( preTS ) * tempfa;
            tempze *= 0.5;
        }

        return tempze / Storage.DSDT_TO_Q * electTS.getTimeStepSeconds();
    }

    /**
     * Storage at the start of pulse step ibase. Inside the reservoir's lag window it is read from
     * simulated storage, interpolated by the lag fraction. Later it is chained from the previous
     * pulse step as storage plus inflow minus release volume.
     */
    private double calcLaggedInitStor( RunTimeStep electTS, int ires, int ibase, RunTimeStep preTS ) {

        Storage stor;
        double tempze;
        int tempcnt;
        double tempfa;
        tempcnt = DownstreamPulseResponse.floorIndex( resLagTimes[ires] );
        tempfa = DownstreamPulseResponse.fractionOf( resLagTimes[ires] );

        // For example a whole lag of 3 and minOffset 2 read simulated storage for ibase up to 2
        // and chain from ibase 3 onward.
        if ( ibase + minOffset - 1 <= tempcnt ) {
            int tempnt = electTS.step - 1;
            int ind1b = tempnt - tempcnt - 1;
            int indb = tempnt - tempcnt;
            if ( indb < 0 ) {
                indb = 0;
            }
            if ( ind1b < 0 ) {
                ind1b = 0;
            }

            stor = reservoirs[ires].getStorageFunction();
            if ( stor == null ) {
                return 0.;
            }

            preTS.step = indb;
            tempze = stor.getStorage( preTS ) * ( 1. - tempfa );
            preTS.step = ind1b;
            tempze += stor.getStorage( preTS ) * tempfa;
        } else if ( super._limitType == 1 ) {
            double tempza = initialStorages[ires][ibase - 1];
            double tempzb = inflowVolumes[ires][ibase - 1];
            double tempzc = releaseVolumes[ires][ibase - 1];
            double tempzd = balanceVolumes[ires][ibase - 1];
            tempze = tempza + tempzb - Math.min( tempzc, tempzd );
        } else {
            tempze = initialStorages[ires][ibase - 1]
                    + inflowVolumes[ires][ibase - 1]
                    - releaseVolumes[ires][ibase - 1];
        }

        return tempze;
    }

    /**
     * Release at the start of pulse step ibase: inside the lag window it is the sum of the
     * outlets' lagged releases one step earlier. Later it is derived from the previous pulse
     * step's balance volume.
     */
    private double calcLaggedPrevResRel( RunTimeStep electTS, int ires, int ibase, RunTimeStep preTS ) {
        double tempze = 0;

        int tempcnt = DownstreamPulseResponse.floorIndex( resLagTimes[ires] );
        DownstreamPulseResponse.fractionOf( resLagTimes[ires] );

        if ( ibase + minOffset - 1 <= tempcnt ) {
            DownstreamPulseResponse[] responses =
                ( DownstreamPulseResponse[] )pulseResponses[ires];
            preTS.step = electTS.step - 1;
            for ( int i = 0; i < responses.length; i++ ) {
                tempze += calcLaggedRelease( preTS, ires, i );
            }
        } else if ( electTS.isPerAvgTimeStep() ) {
            tempze = balanceVolumes[ires][ibase - 1] / electTS.getTimeStepSeconds() * Storage.DSDT_TO_Q;
        } else {
            tempze = 2. * balanceVolumes[ires][ibase - 1] / electTS.getTimeStepSeconds() * Storage.DSDT_TO_Q + prevReleases[ires][ibase - 1];
        }

        return tempze;
    }

    /**
     * Lagged maximum for outlet index at pulse step ibase, interpolated between position ibase -
     * whole lag + minOffset and the one before it; for example ibase 4, lag 3 and minOffset 2 read
     * 3 and 2.
     */
    private double calcLaggedResOutMax( int ires, int index, int ibase ) {
        int ind, ind1, tempcnt;
        double tempfa;

        tempcnt = DownstreamPulseResponse.floorIndex( resLagTimes[ires] );
        tempfa = DownstreamPulseResponse.fractionOf( resLagTimes[ires] );

        ind = ibase - tempcnt + minOffset;
        ind = Math.max( ind, 0 );
        ind1 = ind - 1;
        ind1 = Math.max( ind1, 0 );
        double[] buff = ( ( double[][] )maxOutputs[ires] )[index];

        double tempze = buff[ind] * ( 1. - tempfa );
        tempze += buff[ind1] * tempfa;

        return tempze;
    }

    /**
     * Lagged minimum, interpolated the same way as calcLaggedResOutMax from minOutputs.
     */
    private double calcLaggedResOutMin( int ires, int index, int ibase ) {
        int ind, ind1, tempcnt;
        double tempfa;

        tempcnt = DownstreamPulseResponse.floorIndex( resLagTimes[ires] );
        tempfa = DownstreamPulseResponse.fractionOf( resLagTimes[ires] );

        ind = ibase - tempcnt + minOffset;
        ind = Math.max( ind, 0 );
        ind1 = ind - 1;
        ind1 = Math.max( ind1, 0 );

        double[] buff = ( ( double[][] )minOutputs[ires] )[index];
        double tempze = buff[ind] * ( 1. - tempfa );
        tempze += buff[ind1] * tempfa;

        return tempze;
    }

    /**
     * Flow in the outlet's series at electTS.step minus the whole position, weighted by 1 -
     * fraction, plus the step before weighted by the fraction. For example step 20, position 3 and
     * fraction 0.4 give 0.6 * flow[17] + 0.4 * flow[16]; indices are kept inside the series.
     */
    private double calcLaggedRelease( RunTimeStep electTS, int ires, int index ) {

        DownstreamPulseResponse[] responses =
            ( DownstreamPulseResponse[] )pulseResponses[ires];
        if ( responses == null ) {
            return 0.;
        }

        doubleArrayContainer[] pulseCont = ( doubleArrayContainer[] )pulseContainers[ires];
        if ( pulseCont == null ) {
            return 0.;
        }
        double[] buff = pulseCont[index].array;
        int resIndex = responses[index].positionIndex();
        double posFrac = responses[index].positionFraction();

        int ind1 = electTS.step - resIndex;
        int ind = ind1 - 1;
        if ( ind1 < 0 ) {
            ind1 = 0;
        }
        if ( ind1 >= buff.length ) {
            ind1 = buff.length - 1;
        }
        if ( ind < 0 ) {
            ind = 0;
        }
        if ( ind >= buff.length ) {
            ind = buff.length - 1;
        }

        double tempze = buff[ind1] * ( 1. - posFrac );
        tempze += buff[ind] * posFrac;

        return tempze;
    }

    /**
     * Volume to release so the reservoir ends the step at its guide curve: initial storage plus
     * inflow minus guide-curve storage.
     */
    private double calcResGCRelVol( RunTimeStep electTS, int ires, int ibase, RunTimeStep preTS ) {
        double tempza = initialStorages[ires][ibase];
        double tempzb = inflowVolumes[ires][ibase];
        return tempza - reservoirs[ires].getGuideCurveStorage( electTS ) + tempzb;
    }

    /**
     * Splits reservoir ires's share of space over its outlets at pulse step ibase, then stores the
     * routed total and its volume. The share is a flow. Returns true
     * when the share was negative or had to be cut to the total maximum.
     */
    private boolean calcResBalRel( RunTimeStep electTS, int ires, int ibase, RunTimeStep preTS ) {
        double tempze;

        boolean ret = false;
        // A negative share is treated as no release.
        double balanceRelease = balanceSpace[ires];
        if ( balanceRelease < 0. ) {
            balanceRelease = 0;
        }

        double[][] maxOutputBufs = ( double[][] )maxOutputs[ires];
        double[][] minOutputBufs = ( double[][] )minOutputs[ires];
        int nChild = maxOutputBufs.length;
        double totMax = 0;
        double totMin = 0;

        // Outlet bounds are summed first so the share can be compared with the reservoir's total
        // range.
        for ( int i = 0; i < nChild; i++ ) {
            double mnout = calcLaggedResOutMin( ires, i, ibase );
            double mxout = calcLaggedResOutMax( ires, i, ibase );
            totMin += mnout;
            totMax += mxout;
        }

        if ( balanceRelease <= 0 ) {
            if ( balanceRelease < 0. ) {
                ret = true;
            }
            for ( int i = 0; i < nChild; i++ ) {
                ( ( double[][] )resReleasePaths[ires] )[i][ibase] = 0.;
            }
        } else if ( totMin >= balanceRelease ) {
            // A share below the summed minima is split in proportion to each minimum; for example
            // minima 10 and 30 with a share of 20 give 5 and 15.
            for ( int i = 0; i < nChild; i++ ) {
                double mnout = calcLaggedResOutMin( ires, i, ibase );
                ( ( double[][] )resReleasePaths[ires] )[i][ibase] = mnout * balanceRelease / totMin;
            }
        } else if ( balanceRelease >= totMax ) {
            // A share at or above the summed maxima sets every outlet to its maximum, and the flag
            // is returned.
            for ( int i = 0; i < nChild; i++ ) {
                tempze = calcLaggedResOutMax( ires, i, ibase );
                ( ( double[][] )resReleasePaths[ires] )[i][ibase] = tempze;
            }
            balanceRelease = totMax;
            ret = true;
        } else {
            // Otherwise outlets are filled in order: each gets its minimum plus as much of the
            // rest as its range allows. For example minima 10 and 10, maxima 60 and 40 and a share
            // of 50 give 40 and 10.
            balanceRelease -= totMin;
            double totREleas = 0;
            for ( int i = 0; i < nChild; i++ ) {
                double stemp = calcLaggedResOutMax( ires, i, ibase );
                double mnout = calcLaggedResOutMin( ires, i, ibase );
                tempze = Math.min( stemp - mnout, balanceRelease );
                ( ( double[][] )resReleasePaths[ires] )[i][ibase] = mnout + tempze;
                balanceRelease -= tempze;
                totREleas += ( ( double[][] )resReleasePaths[ires] )[i][ibase];
            }
            balanceRelease = totREleas;
        }

        routedReleaseTotals[ires][ibase] = balanceRelease;
        // The volume uses the average with the previous pulse step's total for instantaneous
        // series after step 0.
        if ( electTS.isPerAvgTimeStep() || ibase == 0 ) {
            releaseVolumes[ires][ibase] = balanceRelease / Storage.DSDT_TO_Q * electTS.getTimeStepSeconds();
        } else {
            releaseVolumes[ires][ibase] = 0.5
                    * ( balanceRelease + routedReleaseTotals[ires][ibase - 1] )
                    / Storage.DSDT_TO_Q * electTS.getTimeStepSeconds();
        }

        return ret;
    }

    /**
     * Turns each free reservoir's storage minus its balance adjustment into a flow share, hands
     * the total, the shares and the summed bounds to RmaMath.redistributeWithConstraint, then
     * splits each resulting balanceSpace entry over outlets with calcResBalRel. Always returns 0.
     */
    private double distributeSpace( RunTimeStep rts, double balanceS, int ibase, RunTimeStep preTS ) {
        int nres = reservoirs.length;
        for ( int i = 0; i < nres; i++ ) {
            if ( !spaceActive[i] ) {
                continue;
            }
            double rtop = storageEst[i] - spaceAdjustments[i];
            spaceShares[i] = rtop / rts.getTimeStepSeconds() * Storage.DSDT_TO_Q;
        }
        RmaMath.redistributeWithConstraint( balanceS, spaceShares, balanceSpace, minReleaseLimits,
            maxReleaseLimits, 0.0000001, spaceActive );

        for ( int i = 0; i < nres; i++ ) {
            if ( !spaceActive[i] ) {
                continue;
            }
            // The flag returned by calcResBalRel is not used here.
            calcResBalRel( rts, i, ibase, preTS );
        }

        return 0.;
    }

    /**
     * Shifts outlet index's release path by its response position: pulse step i takes path[i +
     * position - minOffset] weighted by 1 - fraction plus the next entry weighted by the fraction,
     * both clamped to the last pulse step.
     */
    private void smoothResSpace( int ires, int index ) {
        DownstreamPulseResponse[] responses =
            ( DownstreamPulseResponse[] )pulseResponses[ires];
        if ( responses == null ) {
            return;
        }

        int resIndex = responses[index].positionIndex();
        double posFrac = responses[index].positionFraction();
        for ( int i = 0; i < numPulseSteps; i++ ) {
            int ind1 = i + ( resIndex - minOffset );
            int ind = ind1 + 1;
            if ( ind1 >= numPulseSteps ) {
                ind1 = numPulseSteps - 1;
            }
            if ( ind >= numPulseSteps ) {
                ind = numPulseSteps - 1;
            }

            ( ( double[][] )releases[ires] )[index][i] = ( ( double[][] )resReleasePaths[ires] )[index][ind1] * ( 1. - posFrac );
            ( ( double[][] )releases[ires] )[index][i] += ( ( double[][] )resReleasePaths[ires] )[index][ind] * posFrac;
        }


    }

    /**
     * Turns the release path of one outlet into releases. Without the predictor the path is
     * shifted by the response position with fractional interpolation. With the predictor, the path
     * is convolved with the response coefficients on top of routed base flow, and the
     * contributions at the worst residual are reduced repeatedly.
     */
    private void determineRelease( int ires, int index, RunTimeStep rts ) {

        DownstreamPulseResponse[] responses =
            ( DownstreamPulseResponse[] )pulseResponses[ires];
        if ( responses == null ) {
            return;
        }

        DownstreamPulseResponse resp = responses[index];
        if ( activeOptions.getUsePredictor( ) ) {
            int stepCount = resp.getStepCount();
            int lagCount = resp.getLagCount();
            double[] coef = resp.getValues();
            int sampCnt = resp.getSampleCount();

            // slice holds the path from the sample offset onward; down holds the predicted routed
            // flow.
            double[] slice = new double[numPulseSteps - ( sampCnt - minOffset )];
            double[] down = new double[numPulseSteps - ( sampCnt - stepCount )];
            int limitType = getLimitType( );

            int ind1;
            for ( int k = 0; k < slice.length; k++ ) {
                ind1 = k + ( sampCnt - minOffset );
                if ( ind1 >= numPulseSteps ) {
                    ind1 = numPulseSteps - 1;
                }
                slice[k] = ( ( double[][] )resReleasePaths[ires] )[index][ind1];
            }

            Object[] buffB = ( Object[] )routedBaseSeries[ires];
            if ( buffB == null ) {
                return;
            }

            double[] base = ( double[] )buffB[index];
            // Predicted flow at step k is routed base flow plus slice values times coefficients,
            // with as many terms as the lag count and the slice allow.
            for ( int k = 1; k < down.length; k++ ) {
                down[k] = base[k];
                for ( int n = 0; n < Math.min( lagCount, k + ( minOffset - stepCount ) ); n++ ) {
                    down[k] += slice[k + ( minOffset - stepCount ) - n] * coef[n];
                }
            }

            // For a maximum limit the largest amount by which predicted flow exceeds the path is
            // found; 0 means no excess remains.
            if ( limitType == 1 ) {

                /* Get max residual */
                double maxDiff = 0;
                int maxLoc = 0;
                for ( int k = 1; k < down.length; k++ ) {
                    double t1 = down[k] - ( ( double[][] )resReleasePaths[ires] )[index][k];
                    if ( t1 > maxDiff ) {
                        maxLoc = k;
                        maxDiff = t1;
                    }
                }

                int maxIterations = activeOptions._predictorMaxIterations;
                // At most the configured iterations times the series length, stopping early when
                // no excess is left.
                for ( int k = 0; k < maxIterations * down.length; k++ ) {
                    if ( maxLoc == 0 ) {
                        break;
                    }

                    for ( int n = 0; n < Math.min( lagCount, maxLoc + ( minOffset - stepCount ) ); n++ ) {
                        // Slice entries that feed the worst step are lowered by the excess times
                        // each coefficient times the correction factor, never below 0.
                        slice[maxLoc + ( minOffset - stepCount ) - n] = Math.max( 0,
                                slice[maxLoc + ( minOffset - stepCount ) - n] - maxDiff * coef[n] * activeOptions._predictorCorrectionFactor );
                    }

                    for ( int k1 = 1; k1 < down.length; k1++ ) {
                        down[k1] = base[k1];
                        for ( int n = 0; n < Math.min( lagCount, k1 + ( minOffset - stepCount ) ); n++ ) {
                            down[k1] += slice[k1 + ( minOffset - stepCount ) - n] * coef[n];
                        }
                    }

                    maxDiff = 0;
                    maxLoc = 0;
                    for ( int k1 = 1; k1 < down.length; k1++ ) {
                        double t1 = down[k1] - ( ( double[][] )resReleasePaths[ires] )[index][k1];
                        if ( t1 > maxDiff ) {
                            maxLoc = k1;
                            maxDiff = t1;
                        }
                    }
                }

            } else if ( limitType == -1 ) {

                /* Get min residual */
                double minDiff = 0;
                // For a minimum limit the largest shortfall below the path is removed the same
                // way; the slice is not clamped at 0 here.
                int minLoc = 0;
                for ( int k = 1; k < down.length; k++ ) {
                    double t1 = down[k] - ( ( double[][] )resReleasePaths[ires] )[index][k];
                    if ( t1 < minDiff ) {
                        minLoc = k;
                        minDiff = t1;
                    }
                }

                int maxIterations = activeOptions._predictorMaxIterations;
                for ( int k = 0; k < maxIterations * down.length; k++ ) {
                    if ( minLoc == 0 ) {
                        break;
                    }

                    for ( int n = 0; n < Math.min( lagCount, minLoc + ( minOffset - stepCount ) ); n++ ) {
                        slice[minLoc + ( minOffset - stepCount ) - n] =
                                slice[minLoc + ( minOffset - stepCount ) - n] - minDiff * coef[n] * activeOptions._predictorCorrectionFactor;
                    }

                    for ( int k1 = 1; k1 < down.length; k1++ ) {
                        down[k1] = base[k1];
                        for ( int n = 0; n < Math.min( lagCount, k1 + ( minOffset - stepCount ) ); n++ ) {
                            down[k1] += slice[k1 + ( minOffset - stepCount ) - n] * coef[n];
                        }
                    }

                    minDiff = 0;
                    minLoc = 0;
                    for ( int k1 = 1; k1 < down.length; k1++ ) {
                        double t1 = down[k1] - ( ( double[][] )resReleasePaths[ires] )[index][k1];
                        if ( t1 < minDiff ) {
                            minLoc = k1;
                            minDiff = t1;
                        }
                    }

                }

            }

            // Only the first slice.length releases are written; later entries keep earlier values.
            for ( int k = 0; k < slice.length; k++ ) {
                ( ( double[][] )releases[ires] )[index][k] = slice[k];
            }
        } else {
            // For example position 5, minOffset 2 and fraction 0.25 give release[i] = 0.75 *
            // path[i + 3] + 0.25 * path[i + 4].
            int resIndex = responses[index].positionIndex();
            double posFrac = responses[index].positionFraction();
            for ( int i = 0; i < numPulseSteps; i++ ) {
                int ind1 = i + ( resIndex - minOffset );
                int ind = ind1 + 1;
                if ( ind1 >= numPulseSteps ) {
                    ind1 = numPulseSteps - 1;
                }
                if ( ind >= numPulseSteps ) {
                    ind = numPulseSteps - 1;
                }

                ( ( double[][] )releases[ires] )[index][i] = ( ( double[][] )resReleasePaths[ires] )[index][ind1] * ( 1. - posFrac );
                ( ( double[][] )releases[ires] )[index][i] += ( ( double[][] )resReleasePaths[ires] )[index][ind] * posFrac;
            }
        }

    }


    /**
     * Iteratively nudges one outlet's releases so the routed flow matches its path. Each pass
     * routes forward, measures the worst error, and stops when that is small or nothing changes;
     * otherwise the releases are shifted by the scaled error.
     */
    private void correctRelease( int ires, int index, RunTimeStep rts ) {

        int maxIterations = activeOptions._lagMaxIterations;
        double circulateRH = Double.NEGATIVE_INFINITY;
        double scf = 1;

        for ( int i = 0; i < maxIterations; i++ ) {

            forwardRouteRelease( ires, index );
            double routedRelease = testRoutedRelease( ires, index );

            if ( routeErrIsSmall( ires, index, routedRelease, circulateRH ) ) {
                break;
            }

            if ( !adjustRelease( ires, index, scf * routedRelease ) ) {
                break;
            }

            if ( i > 0 ) {
                // The scale after the first pass is (previous error + current error) / previous
                // error; for example 40 then -10 gives 0.75.
                scf = ( circulateRH + routedRelease ) / circulateRH;
            }
            circulateRH = routedRelease;
        }
    }

    /**
     * Routed flow at the control node from one outlet: routed base flow plus each release from
     * pulse step 1 on, spread by the coefficients starting step count - minOffset steps later.
     */
    private void forwardRouteRelease( int ires, int index ) {
        Arrays.fill( routedSums, 0 );

        DownstreamPulseResponse[] responses =
            ( DownstreamPulseResponse[] )pulseResponses[ires];
        Object[] buffB = ( Object[] )routedBaseSeries[ires];
        DownstreamPulseResponse resp;

        double[] coef;
        int stepCount, lagCount;
        resp = responses[index];
        coef = resp.getValues();
        stepCount = resp.getStepCount();
        lagCount = resp.getLagCount();
        resp.getSampleCount();

        double[] baseArr = ( double[] )buffB[index];

        routedSums[0] += baseArr[0];

        for ( int j = 1; j < numPulseSteps; j++ ) {
            int ind, ind1;
            routedSums[j] += baseArr[j];
            ind = j;
            if ( j >= numPulseSteps ) {
                ind = numPulseSteps - 1;
            }

            for ( int k = 0; k < lagCount; k++ ) {
                // For example step count 4, minOffset 2, j = 1 and k = 0 put the release on pulse
                // step 3; indices past the window are dropped.
                ind1 = j + ( stepCount - minOffset ) + k;
                if ( ind1 >= numPulseSteps ) {
                    break;
                }
                routedSums[ind1] += ( ( double[][] )releases[ires] )[index][ind] * coef[k];
            }
        }
    }

    /**
     * Worst signed gap between routed flow and the release path, from one past the outlet's
     * shifted step count to the end of the span without rate-of-change steps. A positive result
     * means routed flow is above the path for a maximum limit, or below it for a minimum. Negative
     * infinity is returned when the range is empty.
     */
    private double testRoutedRelease( int ires, int index ) {
        double tempze = Double.NEGATIVE_INFINITY;

        int limitFlag = 1;
        if ( super._limitType == -1 ) {
            limitFlag = -1;
        }

        DownstreamPulseResponse[] responses =
            ( DownstreamPulseResponse[] )pulseResponses[ires];
        int stepCount = responses[index].getStepCount() + 1 - minOffset;
        int endPos = numRocFreeSteps;

        String template = "DownstreamOpRule:testRoutedRelease (rule, routedRel, space) " + getName();
        for ( int i = stepCount; i < endPos; i++ ) {
            double t1 = limitFlag * ( routedSums[i] - ( ( double[][] )resReleasePaths[ires] )[index][i] );
            if ( tempze < t1 ) {
                tempze = t1;
            }

        }

        return tempze;
    }

    /**
     * Small enough when the error is below the flow tolerance, below the fraction of the first
     * limit value (0.01 of 2000 gives 20), or within 1 of the previous pass's error.
     */
    private boolean routeErrIsSmall( int ires, int index, double value, double circH ) {
        boolean goodEnough = false;
        if ( Math.abs( value ) < activeOptions._lagFlowTolerance ) {
            goodEnough = true;
        }
        if ( Math.abs( value ) < activeOptions._lagFractionLimit * limitValues[0] ) {
            goodEnough = true;
        }

        if ( RMAConst.isValidValue( circH ) ) {
            if ( Math.abs( circH - value ) < 1. ) {
                goodEnough = true;
            }
        }

        return goodEnough;
    }

    /**
     * Shifts releases from pulse step 1 on by the signed correction, clamped to between 0 and 1.05
     * times the spread from the lowest base flow (at most 0) to the highest limit (at least 0).
     * For example limits up to 1000 and a base flow as low as -200 give a cap of 1260. Returns
     * true when any release changed.
     */
    private boolean adjustRelease( int ires, int index, double corr ) {
        boolean adjust = false;
        int limitFlag = 1;
        if ( super._limitType == -1 ) {
            limitFlag = -1;
        }

        int baseFlowCnt = numRocFreeSteps;
        DownstreamPulseResponse[] responses =
            ( DownstreamPulseResponse[] )pulseResponses[ires];
        int stepCount = responses[index].positionIndex();
        double stepFrac = responses[index].positionFraction();

        double minFlow = 0;
        double maxFlow = 0;
        for ( int i = 0; i < numPulseSteps; i++ ) {
            int ind1 = i + ( stepCount - minOffset );
            int ind = ind1 + 1;
            if ( ind1 >= numPulseSteps ) {
                ind1 = numPulseSteps - 1;
            }
            if ( ind >= numPulseSteps ) {
                ind = numPulseSteps - 1;
            }

            double baseFlow = baseFlows[ind1] * ( 1. - stepFrac );
            baseFlow += baseFlows[ind] * stepFrac;
            if ( minFlow > baseFlow ) {
                minFlow = baseFlow;
            }
            if ( limitValues[i] > maxFlow ) {
                maxFlow = limitValues[i];
            }
        }

        for ( int i = 1; i < numPulseSteps; i++ ) {
            double yval = ( ( double[][] )releases[ires] )[index][i] - limitFlag * corr;
            if ( yval < 0 ) {
                yval = 0;
            } else if ( yval > 1.05 * ( maxFlow - minFlow ) ) {
                yval = 1.05 * ( maxFlow - minFlow );
            }
            if ( yval != ( ( double[][] )releases[ires] )[index][i] ) {
                adjust = true;
                ( ( double[][] )releases[ires] )[index][i] = yval;
            }
        }
        return adjust;
    }

    /**
     * True when either rate-of-change limit for the outlet is set.
     */
    private boolean hasROCconstraint( int ires, int index ) {
        if ( decrRocLimits[ires].array[index] != Double.NEGATIVE_INFINITY
                || incrRocLimits[ires].array[index] != Double.NEGATIVE_INFINITY ) {
            return true;
        }

        return false;
    }

    /**
     * Limits steps in one outlet's release path. A backward pass pulls each step toward the next
     * for the limit direction; for example an allowance of 50 cuts 500 before 300 to 350. A
     * forward pass then holds every step within both allowances of the previous one. Returns true
     * when anything changed.
     */
    private boolean modForROCconstraint( RunTimeStep rts, int ires, int index ) {
        boolean adjust = false;

        double dt = rts.getTimeStepSeconds();
        double decrROC = decrRocLimits[ires].array[index];
        double incrROC = incrRocLimits[ires].array[index];

        double[][] resRel = ( double[][] )resReleasePaths[ires];
        int endPos = numPulseSteps;

        if ( super._limitType == 1 ) {
            if ( decrROC != Double.NEGATIVE_INFINITY ) {
                double maxDiff = decrROC * dt;
                for ( int i = endPos - 2; i > 0; i-- ) {
                    if ( resRel[index][i] > resRel[index][i + 1] + maxDiff ) {
                        resRel[index][i] = resRel[index][i + 1] + maxDiff;
                        adjust = true;
                    }
                }
            }
        } else if ( incrROC != Double.NEGATIVE_INFINITY ) {
            double maxDiff = incrROC * dt;
            for ( int i = endPos - 2; i > 0; i-- ) {
                if ( resRel[index][i] < resRel[index][i + 1] - maxDiff ) {
                    resRel[index][i] = resRel[index][i + 1] - maxDiff;
                    adjust = true;
                }
            }
        }


        // The forward pass is skipped for reservoirs without flow series.
        doubleArrayContainer[] pulseCont = ( doubleArrayContainer[] )pulseContainers[ires];
        if ( pulseCont == null ) {
            return adjust;
        }

        for ( int i = 1; i < endPos; i++ ) {
            double base = resRel[index][i - 1];

            if ( decrROC != Double.NEGATIVE_INFINITY
                    && resRel[index][i] < base - decrROC * dt ) {
                resRel[index][i] = base - decrROC * dt;
                adjust = true;
            } else if ( incrROC != Double.NEGATIVE_INFINITY
                    && resRel[index][i] > base + incrROC * dt ) {
                resRel[index][i] = base + incrROC * dt;
                adjust = true;
            }
        }

        return adjust;
    }



    /**
     * Release for the reservoir behind the child rule: the sum of its outlets' releases at pulse
     * step 1, or null when the rule's element is not one of this rule's reservoirs. When the
     * reservoir has more child elements than one plus its response count, each outlet's share is
     * attached by end index; for example releases 30 and 10 give 0.75 and 0.25, and each share is
     * 1 when the total is not positive.
     */
    public OpValue computeFlowLimit( DownstreamCntrlOpRule rule, RunTimeStep rts ) {
        OperationsElement opEl = rule.getController().getElementOp().getOperationsElement();
        int ires = -1;
        for ( int i = 0; i < reservoirs.length; i++ ) {
            if ( reservoirs[i] == opEl ) {
                ires = i;
                break;
            }
        }

        if ( ires < 0 ) {
            return null;
        }

        DownstreamPulseResponse[] responses =
            ( DownstreamPulseResponse[] )pulseResponses[ires];
        Object[] buffA = ( Object[] )responseBuffersA[ires];
        Object[] buffB = ( Object[] )routedBaseSeries[ires];
        doubleArrayContainer[] containers = ( doubleArrayContainer[] )pulseContainers[ires];

        int nResp = responses.length;

        OpValue ret = new OpValue( );
        int upstreamChildNum = opEl.getChildElementCount() - 1;
        if ( upstreamChildNum > nResp ) {
            ret.childFractionTable = new Hashtable<>( nResp );
        }
        double[][] resReleases = ( double[][] )releases[ires];
        double retVal = 0;
        for ( int i = 0; i < responses.length; i++ ) {
            retVal += resReleases[i][1];
        }
        for ( int j = 0; j < responses.length; j++ ) {
            DownstreamPulseResponse resp = responses[j];
            if ( upstreamChildNum > nResp ) {
                if ( retVal > 0 ) {
                    ret.childFractionTable.put(
                            new Integer( resp.getEndIndex( ) ),
                            new Float( resReleases[j][1] / retVal ) );
                } else {
                    ret.childFractionTable.put(
                            new Integer( resp.getEndIndex( ) ),
                            ( 1.f ) );
                }
            }
        }

        ret.value = retVal;
        return ret;

    }

    /**
     * Computes the flow limit for the given child rule from the routed release totals.
     *
     * @param rule DownstreamCntrlOpRule to check
     * @param rts RunTimeStep at which to check
     * @return OpValue of computed limit
     * @deprecated
     */
    @Deprecated
    public OpValue computeFlowLimit_old( DownstreamCntrlOpRule rule, RunTimeStep rts ) {
        // Older flow limit: returns null when the reservoir is not found or its first routed total
        // is invalid, and otherwise the routed total at the reservoir's lag minus minOffset. That
        // index is raised to 0 with a warning if negative.
        OperationsElement opEl = rule.getController().getElementOp().getOperationsElement();
        int ires = -1;
        for ( int i = 0; i < this.reservoirs.length; i++ ) {
            if ( this.reservoirs[i] == opEl ) {
                ires = i;
                break;
            }
        }

        if ( ires < 0 ) {
            return null;
        }

        double[] relTotals = routedReleaseTotals[ires];
        if ( relTotals == null || !RMAConst.isValidValue( relTotals[0] ) ) {
            return null;
        }

        DownstreamPulseResponse[] responses =
            ( DownstreamPulseResponse[] )pulseResponses[ires];
        Object[] buffA = ( Object[] )responseBuffersA[ires];
        Object[] buffB = ( Object[] )routedBaseSeries[ires];
        doubleArrayContainer[] containers = ( doubleArrayContainer[] )pulseContainers[ires];

        int nResp = responses.length;

        OpValue ret = new OpValue( );
        int upstreamChildNum = opEl.getChildElementCount() - 1;
        if ( upstreamChildNum > nResp ) {
            ret.childFractionTable = new Hashtable<>( nResp );
        }
        for ( int j = 0; j < responses.length; j++ ) {
            DownstreamPulseResponse resp = responses[j];
            if ( upstreamChildNum > nResp ) {
                ret.childFractionTable.put( new Integer( resp.getEndIndex( ) ), new Float( 1.0 / nResp ) );
            }
            double[] coef = resp.getValues();
            int stepCount = resp.getStepCount();
            int lagCount = resp.getLagCount();
            int sampCnt = resp.getSampleCount();
            double[] pulseArr = ( double[] )buffA[j];
            double[] baseArr = ( double[] )buffB[j];

            Arrays.fill( routedSums, 0 );
            for ( int k = 0; k < numPulseSteps; k++ ) {
                routedSums[k] += baseArr[k];
                int ind = k - minOffset + sampCnt;
                if ( ind >= numPulseSteps ) {
                    ind = numPulseSteps - 1;
                }
                for ( int m = 0; m < lagCount; m++ ) {
                    int pIndex = k + ( stepCount - minOffset ) + m;
                    if ( pIndex >= numPulseSteps ) {
                        break;
                    }
                    routedSums[pIndex] += relTotals[ind] * coef[m];
                }
            }

            int lagIndex = resLags[ires] - minOffset;
            if ( lagIndex < 0 ) {
                lagIndex = 0;
            }
            if ( lagIndex >= routedSums.length ) {
                lagIndex = routedSums.length - 1;
            }
            double diff = routedSums[lagIndex] - relTotals[lagIndex];
            double ratio = ( Math.abs( diff ) + relTotals[lagIndex] ) / relTotals[lagIndex];
            double rel = relTotals[lagIndex];
            for ( int m = 0; m < lagCount; m++ ) {
                double laggedRel = relTotals[m + ( stepCount - minOffset )];
                double c = coef[m];
            }
        }

        int lagIndex = resLags[ires] - minOffset;
        if ( lagIndex < 0 ) {
            lagIndex = 0;
            system.printErrorMessage( "DownstreamOp.computeFlowLimit: Warning, _resLag[resId]-_minOffset less than zero" );
            system.printErrorMessage( "Downstream Rule - " + rule.getName() );
        }
        ret.value = relTotals[lagIndex];
        return ret;
    }

    /**
     * For type 0, adds the space series, the stage-limit series for stage control with a minimum
     * or maximum limit, and the final balance index series; other types get only the parent's
     * list.
     */
    @Override
    public Vector getActiveTSRecordProxies( Vector vec, int ntype ) {
        vec = super.getActiveTSRecordProxies( vec, ntype );
        if ( ntype != 0 ) {
            return vec;
        }

        TSRecordProxy proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( VID_OPRULE_FLOW_SPACE );
        if ( proxy != null && !vec.contains( proxy ) ) {
            vec.add( proxy );
        }

        if ( _downstreamCntrlParam == stageParamType && super._limitType == -1 ) {
            proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( VID_OPRULE_MIN_STAGE );
            if ( proxy != null && !vec.contains( proxy ) ) {
                vec.add( proxy );
            }
        } else if ( _downstreamCntrlParam == stageParamType && super._limitType == 1 ) {
            proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( VID_OPRULE_MAX_STAGE );
            if ( proxy != null && !vec.contains( proxy ) ) {
                vec.add( proxy );
            }
        }

        proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( this.getTSProxyName( ) + "-Final", VID_OPRULE_STOR_BAL_INDEX );
        if ( proxy != null ) {
            vec.addElement( proxy );
        }

        return vec;
    }


    @Override
    public void updateTSProxyList() {
        // Child rules keep the parent class's proxy setup.
        if ( this instanceof DownstreamCntrlOpRule ) {
            super.updateTSProxyList();
            return;
        }

        String name;
        RssSystem sys;
        if ( rssNode != null ) {
            sys = ( ( RssTSLocationObject )this ).getSystem();
            // Proxies are named node name plus rule name when a node is set, otherwise rule name
            // alone.
            name = sys.getNameForKeyString( rssNode.getName() ) + "-" + getName();
        } else {
            name = getName();
        }

        TSRecordProxy proxy;
        if ( super._limitType == -1 ) {
            proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( name, VID_OPRULE_MIN );
            if ( proxy == null ) {
                ( ( RssTSLocationObject )this ).addTSRecordProxy( name, VID_OPRULE_MIN );
            }

            if ( _downstreamCntrlParam == stageParamType ) {
                proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( name, VID_OPRULE_MIN_STAGE );
                if ( proxy == null ) {
                    ( ( RssTSLocationObject )this ).addTSRecordProxy( name, VID_OPRULE_MIN_STAGE );
                }
            }
        } else if ( super._limitType == 1 ) {
            proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( name, VID_OPRULE_MAX );
            if ( proxy == null ) {
                ( ( RssTSLocationObject )this ).addTSRecordProxy( name, VID_OPRULE_MAX );
            }

            if ( _downstreamCntrlParam == stageParamType ) {
                proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( name, VID_OPRULE_MAX_STAGE );
                if ( proxy == null ) {
                    ( ( RssTSLocationObject )this ).addTSRecordProxy( name, VID_OPRULE_MAX_STAGE );
                }
            }
        } else {
            proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( name, VID_OPRULE_SPEC );
            if ( proxy == null ) {
                ( ( RssTSLocationObject )this ).addTSRecordProxy( name, VID_OPRULE_SPEC );
            }
        }

        // The priority series uses the same name with "-P" added.
        String strb = name + "-P";
        proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( strb, VID_OPRULE_PRIORITY );
        if ( proxy == null ) {
            ( ( RssTSLocationObject )this ).addTSRecordProxy( strb, VID_OPRULE_PRIORITY );
        }

        proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( name, VID_OPRULE_FLOW_SPACE );
        if ( proxy == null ) {
            ( ( RssTSLocationObject )this ).addTSRecordProxy( name, VID_OPRULE_FLOW_SPACE );
        }

        if ( super._independentVariable != null ) {
            if ( super._independentVariable.getType( ) == 3 ) {
                name = super._independentVariable.getTimeSeriesName( );
                proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( name, VID_OPRULETS_TSINPUT );
                if ( proxy == null ) {
                    ( ( RssTSLocationObject )this ).addTSRecordProxy( name, VID_OPRULETS_TSINPUT );
                }
            }
        }

        name = this.getTSProxyName();
        proxy = ( ( RssTSLocationObject )this ).getTSRecordProxy( name + "-Final", VID_OPRULE_STOR_BAL_INDEX );
        if ( proxy == null ) {
            ( ( RssTSLocationObject )this ).addTSRecordProxy( name + "-Final", VID_OPRULE_STOR_BAL_INDEX );
        }
    }

    /**
     * For stage control with a known junction, the largest limit is converted to flow through the
     * rating with no time step; negative infinity passes through unchanged.
     */
    @Override
    public double getLargestLimitValue( ) {
        double flow = super.getLargestLimitValue( );
        if ( flow == Double.NEGATIVE_INFINITY ) {
            return flow;
        }
        if ( _downstreamCntrlParam == stageParamType && junction != null ) {
            flow = junction.getFlowFromStage( null, flow );
        }
        return flow;
    }

    /**
     * Turns the limit into flow at rts. Under stage control the stage is recorded first and then
     * converted through the junction rating, so initialize must have set junction and
     * stageLimitSeries. The flow is also recorded in the limit series when one exists.
     */
    @Override
    public double getLimitValue(RunTimeStep rts) {
        double flow = super.getLimitValue(rts);
        if (flow == Double.NEGATIVE_INFINITY) {
            return flow;
        }

        double stage = flow;
        if (_downstreamCntrlParam == stageParamType) {
            stageLimitSeries.array[rts.step] = stage;
            flow = junction.getFlowFromStage(rts, stage);
        }
        if (limitSeries != null) {
            limitSeries.array[rts.step] = flow;
        }

        return flow;
    }

    /**
     * Copies this rule's settings from another: control parameter and location, contingency, limit
     * type, function, seasonal record, multipliers, rise/fall settings, options, name and
     * description. The function, record, multipliers and options are cloned; a clone failure is
     * printed and stops the remaining copies.
     */
    public void copyInto(DownstreamOpRule rule) {

        try {
            this._downstreamCntrlParam = rule.getDownstreamControlParameter();
            this._downstreamLocationID = rule.getDownstreamControlLocationID();
            this._useContingency = rule.usesContingency();
            this._contingencyType = rule.getContingencyType();
            this._contingencyConst = rule.getContingencyConstant();
            this._contingencyPV = rule.getContingencyPV();
            this.waterAccount = ( ( ReleaseFuncOpRule )rule ).waterAccount;

            this.setLimitType( ( ( ReleaseFuncOpRule )rule ).getLimitType( ) );
            IndependentVariable iv = ( ( ReleaseFuncOpRule )rule ).getIndependentVariable( );
            if ( iv != null ) {
                this.setIndependentVariable( ( IndependentVariable )iv.clone( ) );
            } else {
                this.setIndependentVariable( null );
            }
            SeasonalPairedValues pv = ( ( ReleaseFuncOpRule )rule ).getFunctionRelease( );
            if ( pv != null ) {
                this.setFunctionRelease( (SeasonalPairedValues) pv.clone( ) );
            } else {
                this.setFunctionRelease( null );
            }
            SeasonalRecord sr = ( ( ReleaseFuncOpRule )rule ).getSeasonalRecord( );
            if ( sr != null ) {
                this.setSeasonalRecord( ( SeasonalRecord )sr.clone( ) );
            } else {
                this.setSeasonalRecord( null );
            }
            if ( ( ( OpRule )rule )._multiplier != null ) {
                this._multiplier = ( DayOfWeekMultiplier )( ( OpRule )rule )._multiplier.clone( );
            } else {
                this._multiplier = null;
            }
            if ( ( ( OpRule )rule )._timeOfDayMultiplier != null ) {
                this._timeOfDayMultiplier = ( TimeOfDayMultiplier )( ( OpRule )rule )._timeOfDayMultiplier.clone( );
            } else {
                this._timeOfDayMultiplier = null;
            }
            this._useDayOfWeekMultiplier = ( ( OpRule )rule )._useDayOfWeekMultiplier;
            this._useTimeOfDayMultiplier = ( ( OpRule )rule )._useTimeOfDayMultiplier;
            this._enableRiseFallCond = ( ( OpRule )rule )._enableRiseFallCond;
            this._riseFallCondition = ( ( OpRule )rule )._riseFallCondition;
            this._avgPeriod = ( ( OpRule )rule )._avgPeriod;
            this._riseFallTolerance = ( ( OpRule )rule )._riseFallTolerance;
            this._parameterType = ( ( OpRule )rule )._parameterType;


            this._useDefaultOptions = rule._useDefaultOptions;
            if ( rule._downstreamOptions != null ) {
                this._downstreamOptions = rule._downstreamOptions.clone();
            } else {
                this._downstreamOptions = null;
            }

            setName( rule.getName() );
            setDescription( rule.getDescription() );

        } catch ( CloneNotSupportedException e ) {
            System.out.println( "CloneNotSupportedException in DownstreamCntrlOpRule" );
        }
    }

    public void copyChildInto( DownstreamCntrlOpRule rule ) {
        this.copyInto( rule );
    }

    public void removeRuleRef( DownstreamCntrlOpRule rule ) {
    }

    public int getDownstreamControlParameter() {
        return _downstreamCntrlParam;
    }

    public void setDownstreamControlParameter( int cntrlParam ) {
        _downstreamCntrlParam = cntrlParam;
    }

    public int getDownstreamControlLocationID() {
        return _downstreamLocationID;
    }

    /**
     * Values below -1 are stored as -1; for example -5 becomes -1.
     */
    public void setDownstreamControlLocationID( int flowCntlNodeId ) {
        if ( flowCntlNodeId < -1 ) {
            flowCntlNodeId = -1;
        }
        _downstreamLocationID = flowCntlNodeId;
    }

    /**
     * Adds to recVecR each child rule's proxy of type cntrcs under that rule's proxy name,
     * skipping null rules and missing proxies.
     */
    public void getTSRecordProxyVecResVar( Vector recVecR, int cntrcs ) {
        if ( childRules == null ) {
            return;
        }

        for ( int i = 0; i < childRules.size(); i++ ) {

            OpRule rule = childRules.get( i );
            if ( rule == null ) {
                continue;
            }

            TSRecordProxy proxy = ( ( RssTSLocationObject )rule ).getTSRecordProxy( rule.getTSProxyName(), cntrcs );
            if ( proxy != null ) {
                recVecR.addElement( proxy );
            }
        }

    }

    /**
     * Returns the given proxy type for child rule observDummy, or null when that index is out of
     * range or the rule is null.
     */
    public TSRecordProxy getTSRecordProxyResVar( int observDummy, int proxyType ) {
        if ( childRules == null || childRules.size( ) <= observDummy ) {
            return null;
        }

        OpRule rule = childRules.get( observDummy );
        if ( rule == null ) {
            return null;
        }

        TSRecordProxy proxy = ( ( RssTSLocationObject )rule ).getTSRecordProxy( rule.getTSProxyName(), proxyType );

        return proxy;
    }


    /**
     * Reads the field reflectively from this object, falling back to the parent class when access
     * is refused.
     */
    @Override
    public Object getFieldObject( Field field ) {
        Object obj = null;
        try {
            obj = field.get( this );
        } catch ( IllegalAccessException ex ) {
            obj = super.getFieldObject( field );
        }

        return obj;
    }

    /**
     * Writes the field reflectively; access or type failures are passed to the parent class, whose
     * result is returned.
     */
    @Override
    public boolean setFieldObject( Field field, Object value ) {
        try {
            field.set( this, value );
        } catch ( IllegalAccessException ex ) {
            return super.setFieldObject( field, value );
        } catch ( IllegalArgumentException ex ) {
            return super.setFieldObject( field, value );
        }

        return true;
    }

    /**
     * Lists reservoirs whose active operation set has a downstream rule that is a child of this
     * rule. Each activeRes entry is set false here and not set back, which clears the flags that
     * assignReleases reads.
     */
    public List<Element> getManagedElements() {
        List<Element> retList = new ArrayList<>(  );
        if (reservoirs == null || reservoirs.length == 0) {
            return retList;
        }

        int nRes = reservoirs.length;

        List activeRules = new ArrayList<>( );
        OpRule rule;
        for ( int i = 0; i < nRes; i++ ) {
            activeRes[i] = false;
            activeRules.clear( );
            ReservoirOp op = reservoirs[i].getReservoirOp( false );
            int oset = op.getActiveOpSet( ).getIndex( );
            op.getDownstreamRules( oset, activeRules );
            int nactive = activeRules.size();
            for ( int k = 0; k < nactive; k++ ) {
                rule = ( OpRule )activeRules.get( k );
                if ( rule instanceof DownstreamCntrlOpRule ) {
                    if ( ( ( DownstreamCntrlOpRule )rule ).getParentRule( ) == this ) {
                        retList.add(reservoirs[i]);
                        break;
                    }
                }
            }
        }

        return retList;
    }

}
