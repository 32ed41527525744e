/*
 * Operation rule whose limit at each time step is the flow objective that the inherited controller
 * computes toward its storage zone. setZone and the controller must be set before evaluateLimits
 * is called.
 */
package hec.rss.model;

import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;

public class ZBOpRule extends OpRule {

    StorageZone _zone;

    public ZBOpRule() {
        super();
    }

    public ZBOpRule(String s) {
        super(s);
    }

    public void setZone(StorageZone zone) {
        _zone = zone;
    }

    @Override
    public void evaluateLimits(RunTimeStep baseDSSInfo, int limitIndex) {
        double testLimit = super._controller.getFlowObjectiveToZoneElev(this._zone, super._controller.controlSet, baseDSSInfo, null, null, Double.NEGATIVE_INFINITY);
        if (super.limitSeries == null) {
            // The series is allocated on the first call, with total steps plus one entries, and
            // reused afterwards. Each call fills only the entry for the current step.
            super.limitSeries = new doubleArrayContainer(new double[baseDSSInfo.getTotalNumSteps() + 1]);
        }
        super.limitSeries.array[baseDSSInfo.step] = testLimit;
    }

    @Override
    public int getRuleLimitType() {
        return 1;
    }

}
