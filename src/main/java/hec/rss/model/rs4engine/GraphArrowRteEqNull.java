/*
 * Arrow fixed to a plain RSEqnBatchEye0, given the arrow's variable right after creation.
 */
package hec.rss.model.rs4engine;

public class GraphArrowRteEqNull extends GraphArrowRteEq<RSEqnBatchEye0> {

	public GraphArrowRteEqNull( RSVar variableIn )
	{
		super( variableIn );
		setEqn( new RSEqnBatchEye0() );
		getEqn().setVariable( variableIn );
	}
	
}
