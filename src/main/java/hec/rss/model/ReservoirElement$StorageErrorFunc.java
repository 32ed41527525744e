/*
 * Provides a single-variable error function over trial pool elevations for one time step of a
 * reservoir. prepare must run first each step: it loads the pool-elevation series, the previous
 * and current elevations, and a target storage of previous storage plus net inflow volume.
 * evaluate clamps the trial to the storage limits, writes it into the series, recomputes every
 * element's forecast step and returns storage at the trial elevation minus the storage the Storage
 * function reports. computeStorageError recomputes the elements and returns the elevation for the
 * target storage less the outflow volume.
 */
package hec.rss.model;

import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;

import rma.lang.RmaSVFunction;
import rma.util.RMAConst;

class ReservoirElement$StorageErrorFunc implements RmaSVFunction {
  private RunTimeStep timeStep;
  private Storage storage;
  private double maxElevation;
  private double minElevation;
  private double targetStorage;
  private double previousElevation;
  private double elevation;
  private double currentElevation;
  private doubleArrayContainer elevationSeries;
  private ReservoirElement reservoir;

  ReservoirElement$StorageErrorFunc(ReservoirElement element)
  {
    this.reservoir = element;
    this.storage = element.getStorageFunction();
    this.maxElevation = this.storage.getMaxElevation();
    this.minElevation = this.storage.getMinElevation();
    this.elevationSeries = null;
  }

  public void printWarning(String message)
  {
    if (this.reservoir._system != null)
      this.reservoir._system.printWarningMessage("ReservoirSystem.GenerationErrorFunc: " + message + " at " + this.timeStep.getHecTime().dateAndTime(4));
  }

  public void printError(String message)
  {
    if (this.reservoir._system != null)
      this.reservoir._system.printErrorMessage("ReservoirSystem.GenerationErrorFunc: " + message + " at " + this.timeStep.getHecTime().dateAndTime(4));
  }

  final void prepare(RunTimeStep runTimeStep)
  {
    if (this.elevationSeries == null) {
      this.elevationSeries = ((RssTSLocationObject)this.storage).getTSContainer(RssModelVariableConstants.VID_POOL_ELEV);
    }

    this.timeStep = runTimeStep;
    this.previousElevation = this.storage.getPreviousElevation(runTimeStep);
    this.elevation = this.storage.getElevation(runTimeStep);

    // An invalid current elevation falls back to the previous step's elevation.
    if (!RMAConst.isValidValue(this.elevation)) this.elevation = this.previousElevation;
    this.currentElevation = this.elevation;
    this.targetStorage = (this.storage.getPreviousStorage(runTimeStep) + this.storage.getNetInflowVolume(runTimeStep));
  }

  final double computeStorageError()
  {
    for (int i = this.reservoir.elementArray.length - 1; i >= 0; i--) {
      if (this.reservoir.elementArray[i].computeForecastStep(this.timeStep) != 0) {
        this.reservoir._system.printMessage("ReservoirElement.computeForecast: Error at step " + Integer.toString(this.timeStep.step));
        // An element failure returns 1.0 in place of a computed value.
        return 1.0D;
      }
    }
    double d = this.targetStorage - this.storage.getOutflowVolume(this.timeStep);

    return this.storage.storageToElevation(d);
  }

  final double getPreviousElevation()
  {
    return this.previousElevation;
  }

  public double evaluate(double trialElevation)
  {
    if (trialElevation < this.minElevation) {
      trialElevation = this.minElevation;
    }
    if (trialElevation > this.maxElevation) {
      trialElevation = this.maxElevation;
    }
    this.elevation = trialElevation;
    // The trial is stored in the series at this step before the elements are recomputed.
    this.elevationSeries.array[this.timeStep.step] = trialElevation;

    for (int i = this.reservoir.elementArray.length - 1; i >= 0; i--) {
      if (this.reservoir.elementArray[i].computeForecastStep(this.timeStep) != 0) {
        this.reservoir._system.printMessage("ReservoirElement.computeForecast: Error at step " + Integer.toString(this.timeStep.step));
        return 1.0D;
      }
    }
    return this.storage.elevationToStorage(this.elevation) - this.storage.getStorage(this.timeStep);
  }
}
