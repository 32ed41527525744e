package hec.rss.model.rs4engine;

import java.util.Arrays;

import rma.lang.RmaMath;

/**
 * Keeps the residual in _input and the step in _solution between calls, so the three parts of
 * newtonStep must run in that order.
 */
public class LinSystemNewtonSolver {

	private double[] _input;
	private double[] _solution;
	private double[] _inv;

	public LinSystemNewtonSolver(int inputSize, int solutionSize) {
		// pre-allocate inputs, solution, and inverse matrix
		_input = new double[inputSize];
		_solution = new double[solutionSize];
		_inv = new double[inputSize * solutionSize];
	}

	public double[] getInput() {
		return _input;
	}

	public double[] getSolution() {
		return _solution;
	}

	public double[] getInverse() {
		return _inv;
	}

	public static void computeResidual(LinSystem sys, double[] y,
			double[] residual) {
		// residual is returned in residual
		int n = sys.getRows();
		int p = sys.getCols();
		RmaMath.matMultAB(sys.getMatrix(), y, residual, n, p, 1);
		RmaMath.matSubtTo(sys.getRhs(), residual);
		RmaMath.matMultAS(residual, -1d, n, 1); // *=-1
	}

	public double[] computeResidual(LinSystem sys, double[] y) {
		// residual is stored in the input array
		computeResidual(sys, y, _input);
		return _input;
	}

	public double[] solve(LinSystem sys) {
		// sys matrix dimension should be 'n-by-n'
		int n = sys.getRows();
		int p = sys.getCols();

		// compute direct system inverse
		_inv = Arrays.copyOf(sys.getMatrix(), n * p);

		if (RmaMath.invertMatrix(_inv)) {
			// multiply inverse times right-hand-side
			RmaMath.matMultAB(_inv, _input, _solution, n, p, 1);
		} else {
			Arrays.fill(_solution, Double.NaN);
		}

		// return dx
		return _solution;
	}

	public double[] solveWithRhs(LinSystem sys, double[] rhs) {
		// Stores the caller's array itself, so later computeResidual calls write into it.
		_input = rhs;
		return solve(sys);
	}

	public static double[] addInPlace(double[] addend, double[] sum) {
		// y' += x
		RmaMath.matAddTo(addend, sum);
		return sum;
	}

	/**
	 * Adds the last solution into y in place and returns y. After a singular solve this turns y
	 * into NaN.
	 */
	public double[] solveStoredRhs(double[] y) {
		// y' += x, where x is current solution
		return addInPlace(_solution, y);
	}

	public double[] newtonStep(LinSystem sys, double[] y) {
		// y' += x, where x is dy from sys inverse
		computeResidual(sys, y); // b <- b - M*y
		solve(sys);              // y <- inv(M)*b
		return solveStoredRhs(y);// y' <- y + x
	}
}
