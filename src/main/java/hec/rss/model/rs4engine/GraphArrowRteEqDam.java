/*
 * Arrow fixed to a new RSEqnBatchEyeDam, given the arrow's variable right after creation.
 */
package hec.rss.model.rs4engine;

public class GraphArrowRteEqDam extends GraphArrowRteEq<RSEqnBatchEyeDam> {

	public GraphArrowRteEqDam( RSVar variableIn )
	{
		super( variableIn );
		setEqn( new RSEqnBatchEyeDam() );
		getEqn().setVariable( variableIn );
	}
	
}
