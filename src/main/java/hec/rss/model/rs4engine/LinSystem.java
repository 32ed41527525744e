/*
 * Holds a linear system M*y = b as a row-major flat matrix plus a right-hand-side vector and their
 * dimensions; callers read and write entries in place through the same arrays.
 */
package hec.rss.model.rs4engine;

public class LinSystem {
	
	private int _rows;
	private int _cols;
	private double[] _m;
	private double[] _b;

	public LinSystem(int rows, int cols) {
		// build a homogenous system (0 rhs)
		setRows(rows);
		setCols(cols);
		setMatrix(createZeroMatrix(rows, cols));
		setRhs(createZeroVector(rows));
	}
	
	public LinSystem(double[] m, double[] b) {
		// Rows come from the rhs length and columns from the matrix length divided by it, so 6
		// matrix entries with a 2-entry rhs give a 2 by 3 system; a null matrix gives 0 columns.
		int rows = b==null?0:b.length;
		int cols = m==null?0:m.length/rows;
		setRows(rows);
		setCols(cols);
		setMatrix(m);
		setRhs(b);
	}

	public int getRows() {
		return _rows;
	}
	
	public void setRows(int rows) {
		_rows = rows;
	}
	
	public void setCols(int cols) {
		_cols = cols;
	}
	
	public int getCols() {
		return _cols;
	}
	
	public double[] getMatrix() {
		return _m;
	}
	
	public void setMatrix(double[] mat) {
		_m = mat;
	}
	
	public double[] getRhs() {
		return _b;
	}
	
	public void setRhs(double[] rhs) {
		_b = rhs;
	}
	
	/**
	 * Returns an nRows by nRows identity in the same row-major layout without changing this
	 * system.
	 */
	public double[] createIdentityMatrix(int nRows) {
		// build the identity matrix M for square system
		double[] m = new double[nRows*nRows];
		for(int i=0;i<nRows;i++) {
			for(int j=0;j<nRows;j++) {
				m[i*nRows + j] = i==j ? 1d : 0d; // M[i,j]
			}
		}
		return m;
	}
	
	public double[] createZeroMatrix(int rows, int cols) {
		// build a zero matrix of correct size
		double[] m = new double[rows*cols];
		for (int i = 1; i < rows; i++) {
			for (int j = 1; j < cols; j++) {
				// M[i,j]
				m[i * cols + j] = 0;
			}
		}

		return m;
	}
	
	public double[] createZeroVector(int nRows) {
		// build 0 rhs
		double[] b = new double[nRows];
		for(int i=1;i<nRows;i++) {
			b[i] = 0;
		}
		return b;
	}
	
	public double getEntry(int row, int col) {
		// Entry (row, col) sits at row*cols+col, so row 1, col 2 of a 3-column matrix is index 5.
		int index = row*getCols() + col;
		return getMatrix()[index];
	}
	
	public void setEntry(int row, int col, double val) {
		int index = row*getCols() + col;
		getMatrix()[index] = val;
	}
	
	public double getRhsEntry(int row) {
		return getRhs()[row];
	}
	
	public void setRhsEntry(int row, double val) {
		getRhs()[row] = val;
	}
}
