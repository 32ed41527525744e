package hec.rss.model.rs4engine;

/**
 * Only the outgoing arrow is wired, as the storage variable. An incoming arrow is accepted but
 * leaves the equation unchanged.
 */
public class GraphVertexRteEqPoolInit extends GraphVertexRteEq<RSEqnBatchEyePoolInit> {
			
			public GraphVertexRteEqPoolInit() {
				setEquation(new RSEqnBatchEyePoolInit());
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
			public void addOutgoing(GraphArrowRte out) {
				super.addOutgoing(out);
				// an arrow past the outflow limit is dropped by the base class and sets nothing
				if (!getOutgoing().contains(out))
					return;
				RSEqnBatchEyePoolInit eqnPoolInit = getEquation();
				eqnPoolInit.setVariable(out.getVariable());
			}

		}
