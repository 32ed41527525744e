/*
 * Gives a routing vertex a single equation batch of type E, set by each subclass.
 */
package hec.rss.model.rs4engine;

public abstract class GraphVertexRteEq<E extends RSEqnBatchRte> extends
		GraphVertexRte {
	private E equation;

	protected E getEquation() {
		return equation;
	}

	protected void setEquation(E equation) {
		this.equation = equation;
	}
}
