/*
 * Arrow fixed to a new RSEqnBatchEyeState, the same equation type GraphArrowRteEqSeep uses.
 */
package hec.rss.model.rs4engine;

public class GraphArrowRteEqEvap extends GraphArrowRteEq<RSEqnBatchEyeState> {

	public GraphArrowRteEqEvap( RSVar variableIn )
	{
		super( variableIn );
		setEqn( new RSEqnBatchEyeState() );
		getEqn().setVariable( variableIn );
	}
	
}
