package hec.rss.model.rs4engine;

import java.util.Arrays;

import rma.lang.RmaMath;

public class LinSystemDirectSolver {

	private double[] _inv;

	public LinSystemDirectSolver(int rows, int cols) {
		// pre-allocate inverted system matrix
		_inv = new double[rows * cols];
	}

	public double[] getInverse() {
		return _inv;
	}

	/**
	 * Works on a copy of the matrix, so sys stays unchanged. A singular matrix fills y with NaN. y
	 * must hold n values and is also the return value.
	 */
	public double[] solve(LinSystem sys, double[] y) {
		// sys matrix dimension should be 'n-by-n'
        int n = sys.getRows();
        int p = sys.getCols();
		
		// compute direct system inverse
		_inv = Arrays.copyOf(sys.getMatrix(), n*p);
		if (RmaMath.invertMatrix(_inv)) {
			// multiply inverse times right-hand-side
			RmaMath.matMultAB(_inv, sys.getRhs(), y, n, p, 1);
		} else {
			Arrays.fill(y, Double.NaN);
		}

		// return solution
		return y;
	}
}
