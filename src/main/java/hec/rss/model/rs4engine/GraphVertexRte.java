package hec.rss.model.rs4engine;

import hec.rss.model.rs4engine.Graph.GraphVertex;

/**
 * Arrows beyond the max inflow or outflow degree are dropped silently, not rejected with an error.
 */
public abstract class GraphVertexRte extends
		GraphVertex<GraphArrowRte> {

	// max flow degree
	protected abstract int getMaxInflow();
	protected abstract int getMaxOutflow();

	@Override
	public void addIncoming(GraphArrowRte in) {
		// only accept arrows up to the maximum inflow degree
		if (getIncomingCount() < getMaxInflow() ) {
			super.addIncoming(in);
		}

	}

	@Override
	public void addOutgoing(GraphArrowRte out) {
		int curOut = getOutgoingCount();
		if (curOut < getMaxOutflow() ) {
			super.addOutgoing(out);
		}
	}

}
