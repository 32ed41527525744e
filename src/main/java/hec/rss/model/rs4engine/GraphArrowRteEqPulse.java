/*
 * Arrow fixed to a new RSEqnBatchEyePulse, given the arrow's variable right after creation.
 */
package hec.rss.model.rs4engine;

public class GraphArrowRteEqPulse extends GraphArrowRteEq<RSEqnBatchEyePulse> {

	public GraphArrowRteEqPulse( RSVar variableIn )
	{
		super( variableIn );
		setEqn( new RSEqnBatchEyePulse() );
		getEqn().setVariable( variableIn );
	}
	
}
