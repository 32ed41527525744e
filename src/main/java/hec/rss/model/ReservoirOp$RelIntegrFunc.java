/*
 * Integrates reservoir storage across one run time step, where the release is the outflow plus
 * spill capacity at the current elevation. It then hands the resulting elevation-versus-time
 * points to the reservoir operation's controller as physical limits. integrate drives an adaptive
 * loop of midpoint steps built by takeStep, and each of those steps calls back into evaluate for
 * the storage rate of change. Each pass compares two half steps against one full step to size the
 * next step, holds storage at or above the minimum and inactive storage, and samples points into
 * the output arrays. All arrays and scratch state are fields, so each call overwrites the results
 * of the previous one.
 */
package hec.rss.model;

import hec.lang.Logger;
import hec.model.RunTimeStep;
import hec.rss.server.RssComputeOptions;

import java.util.Arrays;

import rma.lang.RmaDerivFunction;

/**
 * Serves as its own derivative function, so takeStep reaches evaluate through the RmaDerivFunction
 * interface.
 */
class ReservoirOp$RelIntegrFunc
        implements RmaDerivFunction
{
    private RunTimeStep timeStep;
    private Storage storage;
    private double netInflow;
    private int fullStepCount;
    private int reducedStepCount;
    private double[] outputTimes;
    private double[] outputStorages;
    private int outputCount;
    private double errorTolerance;
    private int subSteps;
    private int savedSteps;
    private int debugLevel;

    /**
     * Seconds from the start of the time step; the integration always runs from 0 to the step
     * length.
     */
    private double currentTime;
    private double nextStepSize;
    private double lastStepSize;
    private double errorScale;
    /**
     * One-element arrays carry the single state variable, storage, through the array-based
     * RmaDerivFunction calls.
     */
    private double[] storageState;
    private double[] derivativeState;
    private double[] savedStorageState;
    private double[] savedDerivativeState;
    private double[] trialStorageState;
    private double[] trialDerivativeState;
    private double startTime;
    private double endTime;
    private double timeSpan;
    private double minStepSize;
    private double outputInterval;
    private double guideCurveStorage;
    private double inactiveStorage;
    private double minStorage;
    private double[] outflowCapacity;
    private double[] spillCapacity;
    private OpController controller;
    private ReservoirOp reservoirOp;

    ReservoirOp$RelIntegrFunc(ReservoirOp reservoirOp1)
    {
        reservoirOp = reservoirOp1;
        // Room for savedSteps + 2 points. Used only when no compute options are set.
        outputTimes = new double[53];
        outputStorages = new double[53];
        // Default relative tolerance: a step is accepted when its error estimate is at most this
        // fraction of errorScale.
        errorTolerance = 0.00001D;
        // Default cap on loop iterations, also the divisor for the minimum step size.
        subSteps = 51;
        savedSteps = 51;
        storageState = new double[1];
        derivativeState = new double[1];
        savedStorageState = new double[1];
        savedDerivativeState = new double[1];
        trialStorageState = new double[1];
        trialDerivativeState = new double[1];
        outflowCapacity = new double[1];
        spillCapacity = new double[1];
        storage = reservoirOp1.reservoirElement.getStorageFunction();
        debugLevel = Logger.getDebugLevel("PriroVanStorageIntegration");
        RssComputeOptions rssComputeOptions = ((Element) reservoirOp1.reservoirElement).getSystem().getComputeOptions();
        if(rssComputeOptions != null)
        {
            errorTolerance = rssComputeOptions.getStorCalcErrTolFac();
            subSteps = rssComputeOptions.getStorCalcSubSteps();
            savedSteps = rssComputeOptions.getStorCalcSavSteps();
            // One slot per saved interval plus two for the closing points.
            outputTimes = new double[savedSteps + 2];
            outputStorages = new double[savedSteps + 2];
        }
    }

    /*
     * Integrates the storage over the time step with adaptive sub-steps (two half steps
     * checked against one full step) and passes the recorded elevations to the controller
     * as physical limits.
     */
    public void integrate(OpController opController, RunTimeStep timestep)
    {
        controller = opController;
        timeStep = timestep;
        // Net inflow is read once and held constant over all sub-steps, so only the release varies
        // with elevation.
        netInflow = storage.getNetInflow(timestep);
        guideCurveStorage = reservoirOp.getGuideCurveStorage(timestep);
        inactiveStorage = reservoirOp.getInactiveStorage(timestep);
        minStorage = storage.getMinStorage();
        storageState[0] = storage.getPreviousStorage(timestep);
        startTime = 0.0D;
        endTime = timestep.getTimeStepSeconds();
        timeSpan = endTime;
        // Smallest allowed step is a tenth of an even sub-step; for a 3600 s step and 51
        // sub-steps, that is 3600 / 51 / 10 ≈ 7.06 s, and saved points are about 70.6 s apart.
        minStepSize = timeSpan / subSteps / 10D;
        outputInterval = endTime / savedSteps;
        // Slots beyond outputCount hold negative infinity rather than values from an earlier call.
        Arrays.fill(outputTimes, Double.NEGATIVE_INFINITY);
        Arrays.fill(outputStorages, Double.NEGATIVE_INFINITY);
        double[] state = storageState;
        int status = 0;
        integration:
        if(state != null)
        {
            int outputLimit = 0;
            if(outputTimes != null)
                outputLimit = outputTimes.length;
            outputCount = 0;
            currentTime = startTime;
            double lastOutputTime = currentTime;
            // The first attempt spans the whole time step, and error control shrinks it from
            // there.
            double stepSize = endTime > startTime ? Math.abs(timeSpan) : -Math.abs(timeSpan);
            fullStepCount = 0;
            reducedStepCount = 0;
            storageState[0] = state[0];
            if(outputLimit > 0)
                lastOutputTime -= outputInterval * 2D;
            for(int stepIndex = 0; stepIndex < subSteps; stepIndex++)
            {
                this.evaluate(currentTime, storageState, derivativeState, stepSize * 0.5D, storageState);
                // Scale combines the storage with the change expected over the step;
                // Double.MIN_VALUE keeps it above zero for the division below.
                errorScale = Math.abs(storageState[0]) + Math.abs(derivativeState[0] * stepSize) + Double.MIN_VALUE;
                if(outputLimit > 0 && Math.abs(currentTime - lastOutputTime) > Math.abs(outputInterval) && outputCount < outputLimit)
                {
                    outputTimes[outputCount] = currentTime;
                    outputStorages[outputCount] = storageState[0];
                    lastOutputTime = currentTime;
                    outputCount++;
                }
                // The product is positive only when currentTime + stepSize lies outside
                // [startTime, endTime], so the step is trimmed to end exactly at endTime.
                if((currentTime + stepSize - endTime) * (currentTime + stepSize - startTime) > 0.0D)
                    stepSize = endTime - currentTime;
                // Retries for this step are limited to the outer iterations still left; when they
                // run out, control falls to the update below without accepting a new step size.
                int remainingTries = subSteps - stepIndex;
                double stepStart = currentTime;
                // These copies let every retry restart from the same storage and slope.
                savedStorageState[0] = storageState[0];
                savedDerivativeState[0] = derivativeState[0];
                double trialStep = stepSize;
                int tries = 0;
                while(true)
                {
                    if(tries++ < remainingTries)
                    {
                        // Two half steps, the second starting from the first's result, give the
                        // finer estimate in storageState.
                        double halfStep = trialStep * 0.5D;
                        takeStep(savedStorageState, savedDerivativeState, stepStart, halfStep, this, trialStorageState, trialDerivativeState);
                        currentTime = stepStart + halfStep;
                        this.evaluate(currentTime, trialStorageState, derivativeState, halfStep, trialStorageState);
                        takeStep(trialStorageState, derivativeState, currentTime, halfStep, this, storageState, trialDerivativeState);
                        currentTime = stepStart + trialStep;
                        // The step is too small to advance time, so the loop exits without the
                        // correction below.
                        if(currentTime == stepStart)
                            break;
                        // One full step from the same start; its difference from the two-half-step
                        // result becomes the error estimate kept in trialStorageState.
                        takeStep(savedStorageState, savedDerivativeState, stepStart, trialStep, this, trialStorageState, trialDerivativeState);
                        trialStorageState[0] = storageState[0] - trialStorageState[0];
                        double errorRatio = Math.abs(trialStorageState[0] / errorScale / errorTolerance);
                        if(!(errorRatio <= 1.0D))
                        {
                            // Shrink factor is 0.9 / sqrt(ratio), floored at 0.2: a ratio of 4
                            // gives 0.45, while a ratio of 100 would give 0.09 and is raised to
                            // 0.2.
                            double shrink = 0.9D * Math.exp(-0.5D * Math.log(errorRatio));
                            if(shrink < 0.2D)
                                shrink = 0.2D;
                            trialStep *= shrink;
                            continue;
                        }
                        lastStepSize = trialStep;
                        // Growth factor is 0.9 / cbrt(ratio): a ratio of 0.125 gives 1.8; below
                        // 0.011 the formula would exceed about 4, so a flat 4 is used.
                        nextStepSize = errorRatio > 0.011D ? trialStep * 0.9D * Math.exp(-0.333333333D * Math.log(errorRatio)) : trialStep * 4D;
                    }
                    // Adding one third of the difference cancels the leading error term of the
                    // second-order midpoint step, and storage is then kept at or above minStorage.
                    storageState[0] += trialStorageState[0] * 0.333333333D;
                    if(storageState[0] < minStorage)
                        storageState[0] = minStorage;
                    break;
                }
                // These counts only appear in log messages.
                if(lastStepSize == stepSize)
                    fullStepCount++;
                else
                    reducedStepCount++;
                // With endTime after startTime, this holds once currentTime reaches endTime; the
                // final storage is written back and the end point recorded.
                if((currentTime - endTime) * (endTime - startTime) >= 0.0D)
                {
                    state[0] = storageState[0];
                    if(outputLimit != 0)
                    {
                        outputTimes[outputCount] = currentTime;
                        outputStorages[outputCount] = storageState[0];
                        outputCount++;
                    }
                    break integration;
                }
                // Checked only after an unreduced step or one at the minimum size: storage at or
                // below inactive storage is pinned there and held flat to endTime, and status 1
                // ends the loop without a warning.
                if(lastStepSize == stepSize || lastStepSize <= minStepSize)
                {
                    if(storageState[0] <= inactiveStorage)
                    {
                        storageState[0] = inactiveStorage;
                        outputTimes[outputCount] = currentTime;
                        outputStorages[outputCount] = storageState[0];
                        outputCount++;
                        outputTimes[outputCount] = endTime;
                        outputStorages[outputCount] = storageState[0];
                        outputCount++;
                        status = 1;
                        break integration;
                    }
                }
                // A step at or below minStepSize is raised to it, trading accuracy for progress,
                // and status -1 is set.
                if(Math.abs(nextStepSize) <= minStepSize)
                {
                    if(debugLevel > 9)
                        Logger.debug("PriroVanStorageIntegration", String.format("integrationsub step size too small, %s", new Object[] {
                            reservoirOp.reservoirElement.getName()
                        }));
                    nextStepSize = minStepSize;
                    status = -1;
                }
                stepSize = nextStepSize;
            }

            if(debugLevel > 9)
                Logger.debug("PriroVanStorageIntegration", String.format("too many integration steps, %s", new Object[] {
                    reservoirOp.reservoirElement.getName()
                }));
            // Reached only when all subSteps iterations end before endTime: the last storage is
            // extended flat to endTime, and status -2 triggers the warning below.
            outputTimes[outputCount] = currentTime;
            outputStorages[outputCount] = storageState[0];
            outputCount++;
            outputTimes[outputCount] = endTime;
            outputStorages[outputCount] = storageState[0];
            outputCount++;
            status = -2;
        }
        else
        {
            reservoirOp.printErrorMessage("RmaMath.odeint2: error - invalid input array");
            status = -3;
        }
        if(status < 0)
        {
            switch (status)
            {
                case -2: {
                    String prefix = "PriroVan Storage Integration for max limit";
                    String message = prefix + " took too many sub-steps and did not converge, ";
                    message += fullStepCount + " " + reducedStepCount + " " + outputCount + " ";
                    message += reservoirOp.reservoirElement.getName() + " " + timeStep.dateTimeString();
                    Logger.warn("PriroVanStorageIntegration", message);
                    reservoirOp.printErrorMessage(message);
                }
            }
        }else if(debugLevel > 9)
        {
            String prefix = "PriroVan Storage Integration ";
            String message = prefix + fullStepCount + " " + reducedStepCount + " " + outputCount + " ";
            message += reservoirOp.reservoirElement.getName() + " " + timeStep.dateTimeString();
            Logger.debug("PriroVanStorageIntegration", message);
        }
        // The controller works in elevations, so each saved storage is converted in place.
        for(int i = 0; i < outputCount; i++)
            outputStorages[i] = storage.storageToElevation(outputStorages[i]);

        // Limits go to the reservoir operation's own controller rather than the opController
        // argument; the times are seconds from the start of the step.
        reservoirOp._controller.recalcPhysicalLimits(timeStep, outputTimes, outputStorages, outputCount);
        reservoirOp._controller.distributePhysicalLimits(timeStep);
    }

    /**
     * Performs one midpoint step of size ds: an Euler half step to the midpoint, the slope there
     * from derivfunc, then a full step from astart using that slope. For example, storage 100 with
     * slope -10 and ds 4 gives a midpoint of 80. Any estimate below inactive storage is clamped,
     * and the matching slope array is overwritten.
     */
    private void takeStep(double[] astart, double[] adstart, double dstart, double ds, RmaDerivFunction derivfunc, double[] aout, double[] adout)
    {
        aout[0] = astart[0] + adstart[0] * ds * 0.5D;
        double d = dstart + ds * 0.5D;
        if(aout[0] < inactiveStorage)
        {
            aout[0] = inactiveStorage;
            // Replaces the caller's slope with the one that reaches inactive storage exactly at
            // the midpoint, ds / 2 later.
            adstart[0] = 2D * (aout[0] - astart[0]) / ds;
        }
        derivfunc.evaluate(d, aout, adout, ds, astart);
        aout[0] = astart[0] + adout[0] * ds;
        if(aout[0] < inactiveStorage)
        {
            aout[0] = inactiveStorage;
            adout[0] = 2D * (aout[0] - astart[0]) / ds;
        }
    }

    /**
     * Computes the storage rate as net inflow minus the outflow and spill capacity at the
     * elevation of in[0], divided by Storage.DSDT_TO_Q. t, der and aux are ignored, so the rate
     * depends on storage alone.
     */
    @Override
    public void evaluate(double t, double[] in, double[] out, double der, double[] aux)
    {
        double storage1 = in[0];
        double elev = storage.storageToElevation(storage1);
        outflowCapacity[0] = 0.0D;
        spillCapacity[0] = 0.0D;
        reservoirOp._controller.getInstFlowCap(timeStep, elev, outflowCapacity, spillCapacity);
        double flow = spillCapacity[0];
        flow += outflowCapacity[0];
        out[0] = (netInflow - flow) / Storage.DSDT_TO_Q;
    }
}
