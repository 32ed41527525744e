package hec.rss.model.rs4engine;

/**
 * Any number of inflows feed the average; the single outflow is its target.
 */
public class GraphVertexRteEqAvg extends
		GraphVertexRteEq<RSEqnBatchAvg> {
	
	public GraphVertexRteEqAvg() {
		setEquation(new RSEqnBatchAvg());
	}
	
	// max flow degree
	@Override
	protected int getMaxInflow() {
		return Integer.MAX_VALUE;
	}

	@Override
	protected int getMaxOutflow() {
		return 1;
	}
	
	@Override
	public void addIncoming(GraphArrowRte in) {
		super.addIncoming(in);
		RSEqnBatchAvg eqnBatch = getEquation();
		// Skips a variable already present, so a repeated inflow is averaged only once.
		if (!eqnBatch.getVars().contains(in.getVariable())) { 
			eqnBatch.addVar(in.getVariable());
		}
	}
	
	@Override
	public void addOutgoing(GraphArrowRte out) {
		super.addOutgoing(out);
		// an arrow past the outflow limit is dropped by the base class and sets nothing
		if (!getOutgoing().contains(out))
			return;
		RSEqnBatchAvg eqnBatch = getEquation();
		eqnBatch.setTarget(out.getVariable());
	}
}
