/*
 * Arrow fixed to a new RSEqnBatchEyeState, the same equation type GraphArrowRteEqEvap uses.
 */
package hec.rss.model.rs4engine;

public class GraphArrowRteEqSeep extends GraphArrowRteEq<RSEqnBatchEyeState> {

	public GraphArrowRteEqSeep( RSVar variableIn )
	{
		super( variableIn );
		setEqn( new RSEqnBatchEyeState() );
		getEqn().setVariable( variableIn );
	}
	
}
