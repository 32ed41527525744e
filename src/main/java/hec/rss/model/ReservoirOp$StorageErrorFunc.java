/*
 * Supplies the residual for solving the end-of-step reservoir elevation. For a trial elevation,
 * evaluate compares the storage at that elevation with the storage from a trapezoidal mass
 * balance, which averages previous and current net inflow and previous and current release. setup
 * must run first for each time step, because it loads the time step, the controller and the
 * previous-step values that evaluate and balanceElevation read. balanceElevation gives a direct
 * estimate from the release capacities at the previous elevation.
 */
package hec.rss.model;

import hec.model.RunTimeStep;

import rma.lang.RmaSVFunction;
import rma.util.RMAConst;

class ReservoirOp$StorageErrorFunc
        implements RmaSVFunction
{
    private RunTimeStep timeStep;
    private Storage storage;
    private double previousStorage;
    private double previousElevation;
    private double elevation;
    private double effectiveElevation;
    private double previousNetInflow;
    private double netInflow;
    private double previousOutflow;
    private double[] flowBuffer;
    private double[] capacityBuffer;
    private OpController controller;
	private ReservoirOp reservoirOp;

    ReservoirOp$StorageErrorFunc(ReservoirOp reservoirOp)
    {
		this.reservoirOp = reservoirOp;
        flowBuffer = new double[1];
        capacityBuffer = new double[1];
        storage = reservoirOp.getReservoirElement().getStorageFunction();
    }

    public void printWarning(String s)
    {
        if(((Element) reservoirOp.reservoirElement).getSystem() != null)
            ((Element) reservoirOp.reservoirElement).getSystem().printWarningMessage("ReservoirSystem.GenerationErrorFunc: " + s + " at " + timeStep.getHecTime().dateAndTime(4));
    }

    public void printError(String s)
    {
        if(((Element) reservoirOp.reservoirElement).getSystem() != null)
            ((Element) reservoirOp.reservoirElement).getSystem().printErrorMessage("ReservoirSystem.GenerationErrorFunc: " + s + " at " + timeStep.getHecTime().dateAndTime(4));
    }

    final void setup(OpController opController, RunTimeStep timestep)
    {
        controller = opController;
        timeStep = timestep;
        previousElevation = storage.getPreviousElevation(timestep);
        elevation = storage.getElevation(timestep);
        // An invalid current elevation falls back to the previous elevation.
        if(!RMAConst.isValidValue(elevation))
            elevation = previousElevation;
        effectiveElevation = elevation;
        previousStorage = storage.getPreviousStorage(timestep);
        previousNetInflow = storage.getPreviousNetInflow(timestep);
        netInflow = storage.getNetInflow(timestep);
        previousOutflow = storage.getPreviousOutflow(timestep);
    }

    /**
     * Estimates the end-of-step elevation from the average net inflow and outflow,
     * using the flow capacities at the previous elevation.
     *
     * @return double elevation
     */
    final double balanceElevation()
    {
        flowBuffer[0] = 0.0D;
        capacityBuffer[0] = 0.0D;

        // Spill capacity comes from the reservoir operation's controller and outlet capacity from
        // the controller given to setup; each call keeps only one of its two outputs.
        reservoirOp._controller.getInstFlowCap(timeStep, previousElevation, flowBuffer, capacityBuffer);

        var temp = capacityBuffer[0]; //spill
        flowBuffer[0] = 0.0D;
        capacityBuffer[0] = 0.0D;
        controller.getInstFlowCap(timeStep, previousElevation, flowBuffer, capacityBuffer);
        temp += flowBuffer[0];

        // Trapezoidal balance: with previous storage 1000, net inflows 50 and 30 and releases 20
        // and 40, the mean net flow is 10, converted by DSDT_TO_Q and multiplied by the step
        // seconds, then added to 1000.
        var fSNew = previousStorage + ((netInflow + previousNetInflow - temp - previousOutflow) / 2.0D) / Storage.DSDT_TO_Q * (timeStep.getTimeStepSeconds());
        return (storage.storageToElevation(fSNew));
    }

    final double getPreviousElevation()
    {
        return previousElevation;
    }

    /**
     * Residual for a root finder: it is zero when the storage at newElevation equals the
     * mass-balance storage using release capacities at newElevation, and positive when the storage
     * at that elevation exceeds what the balance allows.
     */
    public double evaluate(double newElevation)
    {
        // The last trial elevation stays in this field after the call.
        elevation = newElevation;
        flowBuffer[0] = 0.0D;
        capacityBuffer[0] = 0.0D;

        reservoirOp._controller.getInstFlowCap(timeStep, newElevation, flowBuffer, capacityBuffer);

        var temp = capacityBuffer[0]; //spill
        flowBuffer[0] = 0.0D;
        capacityBuffer[0] = 0.0D;
        controller.getInstFlowCap(timeStep, newElevation, flowBuffer, capacityBuffer);
        temp += flowBuffer[0];

        var fSNew = previousStorage + ((netInflow + previousNetInflow - temp - previousOutflow) / 2.0D) / Storage.DSDT_TO_Q * (timeStep.getTimeStepSeconds());

		return (storage.elevationToStorage(elevation) - fSNew);
    }
}
