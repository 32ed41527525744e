package hec.rss.model.rs4engine;

/**
 * The incoming arrow supplies the flow variable and the outgoing arrow the state variable.
 */
public class GraphVertexRteEqPool extends
		GraphVertexRteEq<RSEqnBatchPool> {
	
	public GraphVertexRteEqPool() {
		setEquation(new RSEqnBatchPool());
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
		// an arrow past the inflow limit is dropped by the base class and sets nothing
		if (!getIncoming().contains(in))
			return;
		RSEqnBatchPool eqnPool = getEquation();
		eqnPool.setFlowVar(in.getVariable());
	}
	
	@Override
	public void addOutgoing(GraphArrowRte out) {
		super.addOutgoing(out);
		// an arrow past the outflow limit is dropped by the base class and sets nothing
		if (!getOutgoing().contains(out))
			return;
		RSEqnBatchPool eqnPool = getEquation();
		eqnPool.setStateVar(out.getVariable());
	}
}
