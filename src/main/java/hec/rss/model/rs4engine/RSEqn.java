package hec.rss.model.rs4engine;

/*
 * RSEqn is a sparse linear/nonlinear equation with coefficients and associated variables.
 */
public class RSEqn {
	private int[] indices;
	private double[] values;
	private double constant;
	
	private RSEqn(int[] i, double[] v, double c) {
		setIndices(i);
		setValues(v);
		setConstant(0.0);
	}
	
	/*
	 * Constructor with an integer number nAlloc of (index,value) pairs to be allocated for the term arrays
	 */
	RSEqn(int nAlloc) {
		this(new int[nAlloc], new double[nAlloc], 0.0);
	}
	
	/*
	 * Constructor with no terms
	 */
	RSEqn() {
		this(0);
	}
	
	/*
	 * Allocates the {index,value} term arrays
	 */
	public void allocate(int nAlloc) {
		setIndices(new int[nAlloc]);
		setValues(new double[nAlloc]);
	}
	
	/*
	 * Accessor for array of term indices
	 */
	public int[] getIndices() {
		return indices;
	}
	
	/*
	 * Mutator for array of term indices
	 */
	public void setIndices(int[] i) {
		indices = i;
	}
	
	/*
	 * Accessor for array of term values
	 */
	public double[] getValues() {
		return values;
	}
	
	/*
	 * Mutator for array of term values
	 */
	public void setValues(double[] v) {
		values = v;
	}
	
	/*
	 * Accessor for full constant
	 */
	public double getConstant() {
		return constant;
	}
	
	/*
	 * Mutator for full constant
	 */
	public void setConstant(double c) {
		constant = c;
	}
	
	/*
	 * Sets the flattened variable index of a term
	 */
	public void setIndex(int iTerm, int iVarList, int iStepShift, int maxTerm) {
		// iTerm must be below the allocated term count.
		indices[iTerm] = flatIndex(iVarList, iStepShift, maxTerm);
	}
	
	/*
	 * Sets the coefficient of a term
	 */
	public void setValue(int iTerm, double value) {
		values[iTerm] = value;
	}
	
	/*
	 * Sets both the flattened variable index and the coefficient of a term
	 */
	public void setTerm(int iTerm, int iVarList, int iStepShift, int maxTerm, double value) {
		setIndex(iTerm, iVarList, iStepShift, maxTerm);
		setValue(iTerm, value);
	}
	
	/*
	 * Row-major index of a variable and step shift in the flattened variable table
	 */
	public static int flatIndex(int iVarList, int iStepShift, int maxTerm) {
		// With maxTerm 5, variable 2 and shift 3 give 13. The shift must stay below maxTerm or
		// indices of different variables collide.
		return iVarList * maxTerm + iStepShift;
	}
	
}
