/*
 * Arrow fixed to a new RSEqnBatchEyeTsFac, given the arrow's variable right after creation.
 */
package hec.rss.model.rs4engine;

public class GraphArrowRteEqBC extends GraphArrowRteEq<RSEqnBatchEyeTsFac> {

	public GraphArrowRteEqBC( RSVar variableIn )
	{
		super( variableIn );
		setEqn( new RSEqnBatchEyeTsFac() );
		getEqn().setVariable( variableIn );
	}
	
}
