package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

/*
 * Abstract subset of an array of identical allocation equations with two variables
 */
public abstract class RSEqnBatchAlloc extends RSEqnBatchObj {
	
	private RSVar sourceVar;
	
	private RSVar sinkVar;
	
	public RSEqnBatchAlloc(int size) {
		super(size);
	}
	
	public RSEqnBatchAlloc() {
		this(0);
	}
	
	public RSVar getSourceVar() {
		return sourceVar;
	}
	
	public void setSourceVar(RSVar sourceVar) {
		this.sourceVar = sourceVar;
	}
	
	/*
	 * Accessor for the variable whose value is to be subtracted
	 */
	public RSVar getSinkVar() {
		return sinkVar;
	}
	
	/*
	 * Mutator for the variable whose value is to be subtracted
	 */
	public void setSinkVar(RSVar sinkVar) {
		this.sinkVar = sinkVar;
	}
	
	@Override
	public void prepareStep(RunTimeStep s) {
		
	}
	
	/**
	 * Term 0 is the source and term 1 the sink, each shifted by iVar in rows of width size2().
	 * With size 4 and sink at list position 1, step 2 gives index 6.
	 */
	protected RSEqn buildEqn(RSVarList varList, int iVar) {
		RSEqn eqn = new RSEqn(2);
		
		int iSourceVar = varList.indexOf(getSourceVar());
		int iSinkVar = varList.indexOf(getSinkVar());
		
		eqn.setIndex(0, iSourceVar, iVar, size2());
		eqn.setIndex(1, iSinkVar, iVar, size2());
		
		setEqn(iVar, eqn);
		
		return eqn;
	}
	
	/**
	 * The sink comes before the source and is negated: sink 2, source 3 gives 3*source - 2*sink.
	 */
	protected RSEqn setCoefficients(int iVar, double sinkCoefficient, double sourceCoefficient, double constant) {
		RSEqn eqn = getEqn(iVar);
		eqn.setValue(0, sourceCoefficient);
		eqn.setValue(1, -sinkCoefficient);
		eqn.setConstant(constant);
		return eqn;
	}
	
	/*
	 * Always returns 1.0 for allocation batches
	 */
	@Override
	protected double computeValue(int iStepFrwrd, RunTimeStep s) {
		return 1.0;
	}
}
