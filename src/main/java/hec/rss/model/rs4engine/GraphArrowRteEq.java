/*
 * Adds one typed equation to the arrow and keeps its variable matched to the arrow's on any later
 * setVariable call.
 */
package hec.rss.model.rs4engine;

public class GraphArrowRteEq<E extends RSEqnBatchEye0> extends GraphArrowRte {
	
	private E eqn;

	GraphArrowRteEq( RSVar variableIn )
	{
		super( variableIn );
	}
	
	protected E getEqn() 
	{
		return( eqn );
	}

	protected void setEqn(E equationIn) 
	{
		this.eqn = equationIn;
	}

	@Override
	public void setVariable( RSVar variableIn )
	{
		super.setVariable( variableIn );
		// The base constructor calls this while eqn is still null, so subclasses set the
		// equation's variable themselves.
		if( getEqn() != null )
		{
			getEqn().setVariable( variableIn );
		}
	}

}
