package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

import java.util.ArrayList;
import java.util.List;

/*
 * RSEqnBatch is a set of equations of the same type that apply to a set of pairs of variables specified by int indices
 */
public abstract class RSEqnBatch {
	
	private List<RSEqn> eqns;
	
	private boolean valid;
	
	private boolean dirty;
	
	/**
	 * A new batch is valid and dirty, and its equation slots hold null until built.
	 */
	public RSEqnBatch(int size) {
		resize(size);
		setValid(true);
		setDirty(true);
	}
	
	public RSEqnBatch() {
		this(0);
	}
	
	/**
	 * Discards any existing equations; every slot starts as null.
	 */
	public void resize(int size) {
		List<RSEqn> eqns = new ArrayList<RSEqn>();
		for (int i = 0; i < size; ++i) {
			eqns.add(null);
		}
		setEqns(eqns);
	}
	
	public RSEqn getEqn(int index) {
		return eqns.get(index);
	}
	
	public void setEqn(int index, RSEqn eqn) {
		eqns.set(index, eqn);
	}
	
	/*
	 * Accessor for array of equations
	 */
	public List<RSEqn> getEqns() {
		return eqns;
	}
	
	/*
	 * Mutator for array of equations
	 */
	public void setEqns(List<RSEqn> eqns) {
		this.eqns = eqns;
	}
	
	/*
	 * Accessor for validity status
	 */
	public boolean isValid() {
		return valid;
	}
	
	/*
	 * Defines validity status
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	/*
	 * Accessor for dirty status
	 */
	public boolean isDirty() {
		return dirty;
	}
	
	/*
	 * Mutator for dirty status
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	/*
	 * Returns size of the array of equations
	 */
	public int size2() {
		// A null list counts as an empty batch.
		if (null == eqns) {
			return 0;
		}
		return eqns.size();
	}

	/*
	 * Performs any step initialization necessary using the indicated run time step
	 */
	public abstract void prepareStep(RunTimeStep s);
	
	/*
	 * Populates the eqn object with the eqn within an array of eqns of the same type, using the specified variable lists and variable index to indicate which is being built
	 */
	protected abstract RSEqn buildEqn(RSVarList varList, RunTimeStep s, int iVar);
	
	/*
	 * Rebuilds and returns the eqn within an array of eqns of the same type, using the specified variable index to indicate which is being built
	 */
	protected abstract RSEqn buildStepEqn(RunTimeStep s, int iVar);	
	
	/*
	 * Prepares the step and builds every equation in the batch from the variable list
	 */
	public void buildAll(RSVarList varList, RunTimeStep s) {
		
		// Step preparation runs before any equation is built. Return values are dropped, so
		// buildEqn must store its equation with setEqn.
		prepareStep(s);
		
		int ns = size2();
		for (int iVar = 0; iVar < ns; ++iVar) {
			buildEqn(varList, s, iVar);
		}
	}
	
	/**
	 * Subclasses read stored equations with getEqn here, so buildAll must have run first or the
	 * slots are null.
	 */
	public void evaluateAll(RunTimeStep s) {
		prepareStep(s);

		int ns = size2();
		for (int iVar = 0; iVar < ns; ++iVar) {
			buildStepEqn(s, iVar);
		}
	}
}
