/*
 * Arrow fixed to a new RSEqnBatchEyeSpill, the same equation type GraphArrowRteEqLeak uses.
 */
package hec.rss.model.rs4engine;

public class GraphArrowRteEqSpill extends GraphArrowRteEq<RSEqnBatchEyeSpill> {

	public GraphArrowRteEqSpill( RSVar variableIn )
	{
		super( variableIn );
		setEqn( new RSEqnBatchEyeSpill() );
		getEqn().setVariable( variableIn );
	}
	
}
