package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

/*
 * RSEqnBatchAllocBalanced represents a batch of two-variable allocation equations weighted by fixed inflow and outflow factors
 */
public class RSEqnBatchAllocBalanced extends RSEqnBatchAlloc {
	
	/*
	 * Applied (negated) to the sink variable
	 */
	private double inflowFactor;
	
	/*
	 * Applied to the source variable
	 */
	private double outflowFactor;

	/**
	 * Unlike the base batch, this one starts not valid and not dirty.
	 */
	public RSEqnBatchAllocBalanced(int size) {
		super(size);
		setValid(false);
		setDirty(false);
	}
	
	public RSEqnBatchAllocBalanced() {
		this(0);
	}
	
	public RSEqnBatchAllocBalanced(int size, RSVar sourceVar, RSVar sinkVar) {
		this(size);
		setSourceVar(sourceVar);
		setSinkVar(sinkVar);
	}
	
	public RSEqnBatchAllocBalanced(RSVar sourceVar, RSVar sinkVar) {
		this(0, sourceVar, sinkVar);
	}

	/*
	 * Accessor for sink variable multiplier
	 */
	public double getInflowFactor() {
		return inflowFactor;
	}

	/*
	 * Mutator for sink variable multiplier
	 */
	public void setInflowFactor(double inflowFactor) {
		this.inflowFactor = inflowFactor;
	}

	/*
	 * Accessor for source variable multiplier
	 */
	public double getOutflowFactor() {
		return outflowFactor;
	}

	/*
	 * Mutator for source variable multiplier
	 */
	public void setOutflowFactor(double outflowFactor) {
		this.outflowFactor = outflowFactor;
	}
	
	/*
	 * Populates the eqn object with the eqn within an array of eqns of the same type, using the specified variable lists
	 */
	@Override
	protected RSEqn buildEqn(RSVarList varList, RunTimeStep s, int iVar) {
		// Factors are read only here: outflow on the source, negated inflow on the sink, constant
		// 0.
		buildEqn(varList, iVar);
		
		setCoefficients(iVar, getInflowFactor(), getOutflowFactor(), 0.0);
		
		return buildStepEqn(s, iVar);
	}
	
	/*
	 * Rebuilds and returns the eqn within an array of eqns of the same type, using the specified variable index to indicate which is being built
	 */
	@Override
	protected RSEqn buildStepEqn(RunTimeStep s, int iVar) {
		// Returns the stored equation unchanged, so later factor changes take effect only after
		// buildEqn runs again.
		RSEqn eqn = getEqn(iVar);
		return eqn;
	}

}
