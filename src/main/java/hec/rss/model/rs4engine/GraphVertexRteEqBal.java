package hec.rss.model.rs4engine;

/**
 * Balances exactly one inflow variable against one outflow variable.
 */
public class GraphVertexRteEqBal extends
		GraphVertexRteEq<RSEqnBatchBal> {
	
	public GraphVertexRteEqBal() {
		setEquation(new RSEqnBatchBal());
	}
	
	// max flow degree
	@Override
	protected int getMaxInflow() {
		return 1;
	}

	@Override
	protected int getMaxOutflow() {
		return 1;
	}
	
	@Override
	public void addIncoming(GraphArrowRte in) {
		super.addIncoming(in);
		RSEqnBatchBal eqnBatch = getEquation();
		eqnBatch.setInflow(in.getVariable());
	}
	
	@Override
	public void addOutgoing(GraphArrowRte out) {
		super.addOutgoing(out);
		RSEqnBatchBal eqnBatch = getEquation();
		eqnBatch.setOutflow(out.getVariable());
	}
}
