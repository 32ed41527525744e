package hec.rss.model;

import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;

import rma.util.RMAConst;

/**
  * Limits release based on the physical limits of the controlled element.
  *
  */

public class PhysMaxOpRule extends OpRule
{
    private Storage _storageFunc;

    public PhysMaxOpRule ()
    {
      super();
    }

    public PhysMaxOpRule (String theName)
    {
      super(theName);
    }

    /**
    * Computes the current timestep limit for this rule
    * based on the reservoir elevations and duration for this timestep.
    * @param time RunTimeStep
    */
    public void evaluateLimits( RunTimeStep time, int limitNum )
    {
      // The storage function is looked up once and cached. If the top parent is not a
      // ReservoirElement, nothing is cached and no limit is written; the lookup is retried on the
      // next call.
      if(_storageFunc == null) {
        Element ele = _controller.getReleaseElement().getTopParent();
        if ( !(ele instanceof ReservoirElement) )
        {
          return;
        }
        _storageFunc = ((ReservoirElement)ele).getStorageFunction();

      }

      double[] duration = new double[2];
      double[] elevations = new double[2];
      duration[0] = 0;
      duration[1] = time.getTimeStepSeconds();
      elevations[0] = _storageFunc.getPreviousElevationEst33(time);
      elevations[1] = _storageFunc.getElevationEst33(time);

      // An invalid current elevation falls back to the previous one, so the elevation stays flat
      // over the step.
      if (!RMAConst.isValidValue(elevations[1]))
          elevations[1] = elevations[0];

      // Get Physical Max of the first controllable.
      OpControllableElement first =
        (OpControllableElement) _controller._controllableVec.get(0);

      // Two points are used: the step start at duration 0 and the step end at the step length.
      first.recalcPhysicalLimits(time, duration, elevations, 2);

      if(limitSeries == null)
        limitSeries = new doubleArrayContainer( new double[time.getTotalNumSteps() + 1]);

      limitSeries.array[time.step] = first.adjustableParameter._maxValue;
    }

    public int getRuleLimitType()
    {
        return 2;
    }
}
