/*
 * Arrow fixed to a new RSEqnBatchEyeCntrl, given the arrow's variable right after creation.
 */
package hec.rss.model.rs4engine;

public class GraphArrowRteEqCntrl extends GraphArrowRteEq<RSEqnBatchEyeCntrl> {

	public GraphArrowRteEqCntrl( RSVar variableIn )
	{
		super( variableIn );
		setEqn( new RSEqnBatchEyeCntrl() );
		getEqn().setVariable( variableIn );
	}
	
}
