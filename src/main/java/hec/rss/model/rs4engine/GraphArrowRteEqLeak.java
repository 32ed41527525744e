/*
 * Arrow fixed to a new RSEqnBatchEyeSpill, the same equation type GraphArrowRteEqSpill uses.
 */
package hec.rss.model.rs4engine;

public class GraphArrowRteEqLeak extends GraphArrowRteEq<RSEqnBatchEyeSpill> {

	public GraphArrowRteEqLeak( RSVar variableIn )
	{
		super( variableIn );
		setEqn( new RSEqnBatchEyeSpill() );
		getEqn().setVariable( variableIn );
	}
	
}
