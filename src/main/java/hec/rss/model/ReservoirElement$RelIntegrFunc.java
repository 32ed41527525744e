/*
 * Integrates reservoir storage across one run time step with an adaptive second-order Runge–Kutta
 * scheme, then passes sampled times and values to the reservoir's elements. integrate loads net
 * inflow and previous storage from the Storage function, runs odeint, converts the sampled
 * storages to elevations and calls computeForecastStep on each element. odeint advances with
 * rk2Step, which calls back into evaluate; evaluate converts storage to elevation and sums the
 * sub-step flows of elements 1 onward to get the storage rate. Working arrays, counters and the
 * clock are fields shared across these calls, so integrate must complete before its samples are
 * used.
 */
package hec.rss.model;

import hec.lang.Logger;
import hec.model.RunTimeStep;
import hec.rss.server.RssComputeOptions;

import java.util.Arrays;

import rma.lang.RmaDerivFunction;

class ReservoirElement$RelIntegrFunc implements RmaDerivFunction {
  private RunTimeStep timeStep;
  private Storage storage;
  private double netInflow;
  /**
   * Counts steps accepted at the full proposed size, while subStepCount counts steps accepted
   * after shrinking; both appear in the warning messages.
   */
  private int fullStepCount;
  private int subStepCount;
  private double[] previousStorage;
  private double[] sampleTimes;
  /**
   * Holds storage values while odeint runs, and integrate converts them to elevations afterwards.
   */
  private double[] sampleElevations;
  private int sampleCount;
  private double errorTolerance;
  private int subSteps;
  private int saveSteps;
  private int debugLevel;
  private double currentTime;
  private double stepSize;
  private double lastAcceptedStep;
  private double errorScale;
  /**
   * One-element arrays because RmaDerivFunction works on arrays and storage is the only state
   * variable.
   */
  private double[] state;
  private double[] derivative;
  private double[] stateCopy;
  private double[] derivativeCopy;
  private double[] tmpState;
  private double[] tmpDerivative;
  private double startTime;
  private double timeStepSeconds;
  private double durationSeconds;
  private double minStepSize;
  private int maxSubSteps;
  private double sampleInterval;
  private ReservoirElement reservoir;

  ReservoirElement$RelIntegrFunc(ReservoirElement element)
  {
    this.previousStorage = new double[1];

    // Default capacity of 501 samples, 500 sub-steps plus the final sample, used when the system
    // has no compute options.
    this.sampleTimes = new double[501];
    this.sampleElevations = new double[501];

    this.errorTolerance = 1.0E-005D;
    this.subSteps = 500;
    this.saveSteps = 500;
    this.state = new double[1];
    this.derivative = new double[1];
    this.stateCopy = new double[1];
    this.derivativeCopy = new double[1];
    this.tmpState = new double[1];
    this.tmpDerivative = new double[1];

    this.reservoir = element;
    this.storage = element.getStorageFunction();
    // When the debug level is above 4, a "minimum sub-step reached" result is logged.
    this.debugLevel = Logger.getDebugLevel("PriroVanStorageIntegration");

    RssComputeOptions computeOptions = element.getSystem().getComputeOptions();

    if (computeOptions != null) {
      this.errorTolerance = computeOptions.getStorCalcErrTolFac();
      this.subSteps = computeOptions.getStorCalcSubSteps();
      this.saveSteps = computeOptions.getStorCalcSavSteps();
      // Resized to subSteps + 1 so the buffers match the configured sub-step limit plus the end
      // sample.
      this.sampleTimes = new double[this.subSteps + 1];
      this.sampleElevations = new double[this.subSteps + 1];
    }
  }

  public void integrate(RunTimeStep runTimeStep) {
    this.timeStep = runTimeStep;
    this.netInflow = this.storage.getNetInflow(runTimeStep);
    this.previousStorage[0] = this.storage.getPreviousStorage(runTimeStep);

    // Integration runs on a local clock from 0 to the step length in seconds.
    this.startTime = 0.0D;
    this.timeStepSeconds = runTimeStep.getTimeStepSeconds();
    this.durationSeconds = this.timeStepSeconds;
    // Example: a 3600 s step with 500 sub-steps gives a minimum step of 7.2 s.
    this.minStepSize = (this.durationSeconds / this.subSteps);
    this.maxSubSteps = this.subSteps;

    // Samples are saved at most once per interval; 3600 s with 500 save steps gives one sample per
    // 7.2 s.
    this.sampleInterval = (this.timeStepSeconds / this.saveSteps);
    // Negative infinity marks slots that no sample filled.
    Arrays.fill(this.sampleTimes, Double.NEGATIVE_INFINITY);
    Arrays.fill(this.sampleElevations, Double.NEGATIVE_INFINITY);

    String message;
    // A -1 status is only logged at high debug levels, -2 is always logged and also sent to the
    // system as an error, and -3 is not reported here.
    switch (odeint(this.previousStorage)) {
    case 0:
      break;
    case -1:
      if (this.debugLevel > 4) {
        message = "PriroVan final Storage Integration ";
        message = message + "took too small a sub-step, ";
        message = message + this.fullStepCount + " " + this.subStepCount + " " + this.sampleCount + " ";
        message = message + this.reservoir.getName() + " " + runTimeStep.dateTimeString();
        Logger.warn("PriroVanStorageIntegration", message);
      }
      break;
    case -2:
      message = "PriroVan final Storage Integration ";
      message = message + "took too many sub-steps and did not converge, ";
      message = message + this.fullStepCount + " " + this.subStepCount + " " + this.sampleCount + " ";
      message = message + this.reservoir.getName() + " " + runTimeStep.dateTimeString();
      Logger.warn("PriroVanStorageIntegration", message);
      this.reservoir._system.printErrorMessage(message);
      break;
    case -3:
    }

    // Only the first sampleCount slots hold samples, and they are converted from storage to
    // elevation.
    for (int j = 0; j < this.sampleCount; j++) {
      this.sampleElevations[j] = this.storage.storageToElevation(this.sampleElevations[j]);
    }

    // Elements are computed from last to first, so index 0, which evaluate leaves out of the
    // outflow sum, is computed last.
    for (int j = this.reservoir.elementArray.length - 1; j >= 0; j--)
      this.reservoir.elementArray[j].computeForecastStep(this.timeStep, this.sampleTimes, this.sampleElevations, this.sampleCount);
  }

  /**
   * Adaptive integration of storage over the time step.
   * Returns 0 on success, -1 if the minimum sub-step was reached,
   * -2 if the sub-step limit was exceeded and -3 for invalid input.
   */
  private int odeint(double[] startState)
  {
    // A null start state returns -3 after printing a console message.
    if (startState == null) {
      System.out.println("RmaMath.odeint2: error - invalid input array");
      return -3;
    }
    int status = 0;
    int saveCapacity = 0;
    if (this.sampleTimes != null) {
      saveCapacity = this.sampleTimes.length;
      this.sampleCount = 0;
    }
    this.currentTime = this.startTime;
    double lastSavedTime = this.currentTime;
    // The first trial step is the whole duration; it is positive here because timeStepSeconds
    // exceeds the start time of 0.
    double step = this.timeStepSeconds > this.startTime ? Math.abs(this.durationSeconds) : -Math.abs(this.durationSeconds);
    this.subStepCount = 0;
    this.fullStepCount = 0;
    this.state[0] = startState[0];
    if (saveCapacity > 0) {
      // Setting the last save two intervals back makes the first iteration save the starting
      // state.
      lastSavedTime = this.currentTime - this.sampleInterval * 2.0D;
    }
    for (int stepIndex = 0; stepIndex < this.maxSubSteps; stepIndex++) {
      // This evaluate call fills the derivative at the current state; evaluate ignores the step
      // and extra arguments.
      evaluate(this.currentTime, this.state, this.derivative, step * 0.5D, this.state);
      // The error scale mixes the state size and the change over the step, with MIN_VALUE to avoid
      // dividing by zero; for example, S = 1000, dS/dt = 0.01 and h = 3600 give 1036.
      this.errorScale = Math.abs(this.state[0]) + Math.abs(this.derivative[0] * step) + Double.MIN_VALUE;
      // A sample is saved when more than one interval has passed since the last save and the
      // buffer still has room.
      if (saveCapacity > 0 && Math.abs(this.currentTime - lastSavedTime) > Math.abs(this.sampleInterval)
          && this.sampleCount < saveCapacity) {
        this.sampleTimes[this.sampleCount] = this.currentTime;
        this.sampleElevations[this.sampleCount] = this.state[0];
        lastSavedTime = this.currentTime;
        this.sampleCount++;
      }
      // The product is positive only when the step would pass the end; for example, time 3000,
      // step 1000 and end 3600 give 400 × 4000 > 0, so the step is cut to 600.
      if ((this.currentTime + step - this.timeStepSeconds) * (this.currentTime + step - this.startTime) > 0.0D) {
        step = this.timeStepSeconds - this.currentTime;
      }

      // try the step, shrinking it until two half steps agree with one full step
      int maxTries = this.maxSubSteps - stepIndex;
      double stepStart = this.currentTime;
      this.stateCopy[0] = this.state[0];
      this.derivativeCopy[0] = this.derivative[0];
      double trialStep = step;
      int tries = 0;
      while (true) {
        // Tries are limited by the remaining loop budget, and once they run out, the last trial is
        // kept with its correction and without an error test.
        if (tries++ < maxTries) {
          double halfStep = trialStep * 0.5D;
          rk2Step(this.stateCopy, this.derivativeCopy, stepStart, halfStep, this, this.tmpState, this.tmpDerivative);
          this.currentTime = stepStart + halfStep;
          evaluate(this.currentTime, this.tmpState, this.derivative, halfStep, this.tmpState);
          // The trial is non-monotonic when the quarter-point slope lies above, or below, both the
          // start slope and the mid-interval slope; such trials are halved without an error test.
          boolean monotonic = true;
          if (this.derivativeCopy[0] > this.tmpDerivative[0] && this.derivative[0] > this.tmpDerivative[0]
              || this.derivativeCopy[0] < this.tmpDerivative[0] && this.derivative[0] < this.tmpDerivative[0]) {
            monotonic = false;
          }
          rk2Step(this.tmpState, this.derivative, this.currentTime, halfStep, this, this.state, this.tmpDerivative);
          this.currentTime = stepStart + trialStep;
          // If the trial step is too small to move the clock, the loop exits without applying the
          // correction.
          if (this.currentTime == stepStart) {
            break;
          }
          rk2Step(this.stateCopy, this.derivativeCopy, stepStart, trialStep, this, this.tmpState, this.tmpDerivative);
          // tmpState now holds the two-half-step result minus the single full-step result.
          this.tmpState[0] = this.state[0] - this.tmpState[0];
          // A normalized error of at most 1 accepts the step.
          double error = Math.abs(this.tmpState[0] / this.errorScale / this.errorTolerance);
          if (!(error <= 1.0D) || !monotonic) {
            if (!monotonic) {
              trialStep *= 0.5D;
              continue;
            }
            // The shrink factor is 0.9·error^(-1/2) with a floor of 0.2; error 4 gives 0.45, and
            // error 100 gives 0.09, which is raised to 0.2.
            double shrink = 0.9D * Math.exp(-0.5D * Math.log(error));
            if (shrink < 0.2D) {
              shrink = 0.2D;
            }
            trialStep *= shrink;
            continue;
          }
          this.lastAcceptedStep = trialStep;
          // The next step grows by 0.9·error^(-1/3), for example ×1.134 at error 0.5, or by ×4
          // when the error is at most 0.011.
          this.stepSize = error > 0.011D ? trialStep * 0.9D * Math.exp(-0.333333333D * Math.log(error)) : trialStep * 4.0D;
        }
        // correct with the difference between the half-step and full-step estimates
        this.state[0] += this.tmpState[0] * 0.333333333D;
        break;
      }

      if (this.lastAcceptedStep == step) {
        this.fullStepCount++;
      } else {
        this.subStepCount++;
      }
      // On reaching the end, the final storage is written back and appended as the last sample,
      // and the status is 0, or -1 if the minimum step was hit earlier.
      if ((this.currentTime - this.timeStepSeconds) * (this.timeStepSeconds - this.startTime) >= 0.0D) {
        startState[0] = this.state[0];
        if (saveCapacity != 0) {
          this.sampleTimes[this.sampleCount] = this.currentTime;
          this.sampleElevations[this.sampleCount] = this.state[0];
          this.sampleCount++;
        }
        return status;
      }
      // A step at or below the minimum is clamped to it and flagged with -1, but integration
      // continues.
      if (Math.abs(this.stepSize) <= this.minStepSize) {
        this.stepSize = this.minStepSize;
        status = -1;
      }
      step = this.stepSize;
    }
    // Using up all sub-steps without reaching the end returns -2.
    return -2;
  }

  /**
   * Midpoint method: an Euler half step gives the midpoint state, and the full step then uses the
   * midpoint slope; for example, S = 100, slope 2, h = 10 and a midpoint slope of 1 give 110.
   */
  private static void rk2Step(double[] start, double[] startDerivative, double time, double step, RmaDerivFunction function, double[] result, double[] midDerivative)
  {
    result[0] = (start[0] + startDerivative[0] * step * 0.5D);
    function.evaluate(time + step * 0.5D, result, midDerivative, step, start);
    result[0] = (start[0] + midDerivative[0] * step);
  }

  @Override
  public void evaluate(double time, double[] values, double[] derivatives, double step, double[] extra)
  {
    // The rate is found by converting storage to elevation, summing the sub-step flows of elements
    // 1 onward at that elevation, and dividing (net inflow − outflow) by Storage.DSDT_TO_Q.
    double elevation = this.storage.storageToElevation(values[0]);

    int count = this.reservoir.elementArray.length;
    double outflow = 0.0D;
    for (int j = 1; j < count; j++) {
      outflow += this.reservoir.elementArray[j].computeSubStepFlow(this.timeStep, time, elevation);
    }

    derivatives[0] = ((this.netInflow - outflow) / Storage.DSDT_TO_Q);

    return;
  }
}
