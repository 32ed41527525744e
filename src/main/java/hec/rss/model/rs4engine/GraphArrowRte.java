/*
 * Graph arrow carrying one RSVar plus optional minimum, maximum and smoothing regulation
 * equations. Each setter binds a non-null equation to the arrow's current variable before storing
 * it. Passing null clears the slot, and the matching has method then returns false. The variable's
 * name is the arrow's string form.
 */
package hec.rss.model.rs4engine;

import hec.rss.model.rs4engine.Graph.GraphArrow;

public class GraphArrowRte extends GraphArrow<GraphVertexRte> {
	
	private RSVar variable;
	private RSEqnBatchMinReg minRegEqn = null;
	private RSEqnBatchMaxReg maxRegEqn = null;
	private RSEqnBatchSmoothReg smoothRegEqn = null;
	
	public GraphArrowRte( RSVar variableIn )
	{
		// Calls the overridable setVariable, so a subclass override runs before that subclass's
		// fields are set.
		setVariable( variableIn );
	}
	
	@Override
	public String toString()
	{
		// Throws NullPointerException if no variable is set.
		return( getVariable().getName() );
	}
	
	public RSVar getVariable()
	{
		return( variable );
	}
	
	public void setVariable( RSVar variable )
	{
		this.variable = variable;
	}

	public boolean hasMinReg()
	{
		boolean hasMinReg = false;
		
		if( minRegEqn != null )
		{
			hasMinReg = true;
		}
		
		return( hasMinReg );
	}
	
	public RSEqnBatchMinReg getMinReg() 
	{
		return( minRegEqn );
	}

	public void setMinReg(RSEqnBatchMinReg equation) 
	{
		// Binding happens only here; a later setVariable does not rebind equations already stored.
		if( equation != null ) 
		{
			equation.setRegulatedVar( getVariable() );
		}
		
		this.minRegEqn = equation;
	}

	public boolean hasMaxReg()
	{
		boolean hasMaxReg = false;
		
		if( maxRegEqn != null )
		{
			hasMaxReg = true;
		}
		
		return( hasMaxReg );
	}
	
	public RSEqnBatchMaxReg getMaxReg() 
	{
		return( maxRegEqn );
	}

	public void setMaxReg(RSEqnBatchMaxReg equation) 
	{
		if( equation != null ) 
		{
			equation.setRegulatedVar( getVariable() );
		}
		
		this.maxRegEqn = equation;
	}

	public boolean hasSmoothReg()
	{
		boolean hasSmoothReg = false;
		
		if( smoothRegEqn != null )
		{
			hasSmoothReg = true;
		}
		
		return( hasSmoothReg );
	}
	
	public RSEqnBatchSmoothReg getSmoothReg() 
	{
		return( smoothRegEqn );
	}

	public void setSmoothReg(RSEqnBatchSmoothReg equation) 
	{
		if( equation != null ) 
		{
			equation.setRegulatedVar( getVariable() );
		}

		this.smoothRegEqn = equation;
	}
	
}
