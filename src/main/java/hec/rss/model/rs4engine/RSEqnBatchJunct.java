/*
 * Builds for each step a junction balance: the inputs with coefficient +1 and the outputs with -1,
 * summed against a zero constant. buildEqn lays out the terms once and stores the equation.
 * buildStepEqn returns it unchanged, since nothing here varies from step to step, and prepareStep
 * and advance do nothing.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

import java.util.ArrayList;
import java.util.List;

public class RSEqnBatchJunct extends RSEqnBatchRte {
	private List<RSVar> inputs = new ArrayList<RSVar>();
	private List<RSVar> outputs = new ArrayList<RSVar>();

	public RSEqnBatchJunct(int size) {
		super(size);
		setValid(false);
		setDirty(false);
	}
	public RSEqnBatchJunct() {
		this(0);
	}
	public RSEqnBatchJunct(int size, List<RSVar> inputs, List<RSVar> outputs) {
		this(size);
		setInputs(inputs);
		setOutputs(outputs);
	}
	public RSEqnBatchJunct(List<RSVar> inputs, List<RSVar> outputs) {
		this(0, inputs, outputs);
	}

	public List<RSVar> getInputs() { return inputs; }
	/**
	 * Stores the given list itself, so addInput and addOutput also change the caller's list.
	 */
	public void setInputs(List<RSVar> inputs) { this.inputs = inputs; }
	public List<RSVar> getOutputs() { return outputs; }
	public void setOutputs(List<RSVar> outputs) { this.outputs = outputs; }
	public void addInput(RSVar input) { getInputs().add(input); }
	public RSVar getInput(int index) { return getInputs().get(index); }
	public void addOutput(RSVar output) { getOutputs().add(output); }
	public RSVar getOutput(int index) { return getOutputs().get(index); }
	public int getInputCount() { return getInputs().size(); }
	public int getOutputCount() { return getOutputs().size(); }
	public int getTotalCount() { return getInputCount() + getOutputCount(); }

	public void prepareStep(RunTimeStep step) {
	}
	
	protected RSEqn buildEqn(RSVarList varList, RunTimeStep step, int stepIndex) {
		int inputCount = getInputCount();
		int outputCount = getOutputCount();
		// Inputs take term slots 0 to inputCount-1 and outputs follow them: with inputs a and b
		// and output c, the terms are +a +b -c = 0. Empty lists give an equation with no terms.
		RSEqn eqn = new RSEqn(inputCount+outputCount);
		for (int i = 0; i < inputCount; i++) {
			eqn.setTerm(i, varList.indexOf(getInput(i)), stepIndex, size2(), 1);
		}
		for (int j = 0; j < outputCount; j++) {
			eqn.setTerm(inputCount+j, varList.indexOf(getOutput(j)), stepIndex, size2(), -1);
		}
		eqn.setConstant(0);
		setEqn(stepIndex, eqn);
		return buildStepEqn(step, stepIndex);
	}
	
	protected RSEqn buildStepEqn(RunTimeStep step, int stepIndex) {
		RSEqn eqn = getEqn(stepIndex);
		return eqn;
	}
	
	public void advance(RunTimeStep step, int stepIndex) {
	}
}
