// Stand-in for the maker's rma.lang.RmaDerivFunction: the derivatives of a state for an ODE integrator.
package rma.lang;

public interface RmaDerivFunction {
    /** Fills derivatives for the state values at the time. */
    void evaluate(double time, double[] values, double[] derivatives, double step, double[] extra);
}
