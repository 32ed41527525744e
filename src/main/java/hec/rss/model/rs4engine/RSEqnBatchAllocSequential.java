package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

/*
 * RSEqnBatchAllocSequential represents a batch of two-variable allocation equations with fixed coefficients 1 on the source and -1e6 on the sink
 */
public class RSEqnBatchAllocSequential extends RSEqnBatchAlloc {
	
	/**
	 * Starts not valid and not dirty, unlike the base batch.
	 */
	public RSEqnBatchAllocSequential(int size) {
		super(size);
		setValid(false);
		setDirty(false);
	}
	
	public RSEqnBatchAllocSequential() {
		this(0);
	}
	
	public RSEqnBatchAllocSequential(int size, RSVar sourceVar, RSVar sinkVar) {
		this(size);
		setSourceVar(sourceVar);
		setSinkVar(sinkVar);
	}
	
	public RSEqnBatchAllocSequential(RSVar sourceVar, RSVar sinkVar) {
		this(0, sourceVar, sinkVar);
	}
	
	/*
	 * Populates the eqn object with the eqn within an array of eqns of the same type, using the specified variable lists
	 */
	@Override
	protected RSEqn buildEqn(RSVarList varList, RunTimeStep s, int iVar) {
		buildEqn(varList, iVar);
		
		// The source gets 1.0 and the sink -1e6, so a sink of 2 balances a source of 2e6.
		setCoefficients(iVar, 1.0e6, 1.0, 0.0);
		
		return buildStepEqn(s, iVar);
	}
	
	/*
	 * Rebuilds and returns the eqn within an array of eqns of the same type, using the specified variable index to indicate which is being built
	 */
	@Override
	protected RSEqn buildStepEqn(RunTimeStep s, int iVar) {
		RSEqn eqn = getEqn(iVar);
		return eqn;
	}
}
