/*
 * Junction vertex that takes any number of incoming and outgoing arrows and records each arrow's
 * variable as an input or output of its junction equation batch.
 */
package hec.rss.model.rs4engine;

public class GraphVertexRteEqJunct extends
		GraphVertexRteEq<RSEqnBatchJunct> {
	
	public GraphVertexRteEqJunct() {
		setEquation(new RSEqnBatchJunct());
	}
	
	// max flow degree
	@Override
	protected int getMaxInflow() {
		return Integer.MAX_VALUE;
	}

	@Override
	protected int getMaxOutflow() {
		return Integer.MAX_VALUE;
	}
	
	@Override
	public void addIncoming(GraphArrowRte in) {
		super.addIncoming(in);
		RSEqnBatchJunct eqnBatch = getEquation();
		// The contains check keeps a variable shared by two arrows from being listed twice.
		if (!eqnBatch.getInputs().contains(in.getVariable())) { 
			eqnBatch.addInput(in.getVariable());
		}
	}
	
	@Override
	public void addOutgoing(GraphArrowRte out) {
		super.addOutgoing(out);
		RSEqnBatchJunct eqnBatch = getEquation();
		if (!eqnBatch.getOutputs().contains(out.getVariable())) { 
			eqnBatch.addOutput(out.getVariable());
		}
	}
}
