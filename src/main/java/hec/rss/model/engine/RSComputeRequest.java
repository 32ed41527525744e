package hec.rss.model.engine;

/**************************************************************************
 * RSComputeRequest
 * 
 * This controls the execution of an RSFunction computation for a number of 
 * steps.
 * 
 * @see RSFunction
 * 
 ***************************************************************************/
public class RSComputeRequest {

	/**
	 * Package-private so the queue can read time and order directly.
	 */
	RSFunction function;
	int time;
	int steps;
	
	/**
	 * Constructor
	 * 
	 * @param func function to compute
	 * @param time step index to begin computing 
	 **/
	// 
	public RSComputeRequest( 
		RSFunction func,
		int time )
	{
		this.steps = 1;
		this.function = func;
		this.time = time;
	}
	
	/**
	 * Constructor
	 * 
	 * @param func function to compute
	 * @param time step index to begin computing 
	 * @param steps number of steps to compute
	 **/
	// 
	public RSComputeRequest( 
		RSFunction func,
		int time,
		int steps )
	{
		this.steps = 1;
		this.function = func;
		this.time = time;
		this.steps = steps;
	}	
	
	/**
	 * matches
	 * 
	 * @param request request to compare this one to
	 *
	 * @return boolean match indicator.
	 **/
	// 
	public boolean matches( RSComputeRequest request ) 
	{
		boolean match = false;
		
		if ( request != null ) {
			
			// The function is compared by reference. equals() ignores steps, so two requests that
			// differ only in steps are equal but do not match.
			if ( (this.function == request.function) && (this.time == request.time) && (this.steps == request.steps) ) {
				match = true;
			}
		}
		

		return match;
	}
	
	/**
	 * execute
	 * Execute (compute) the specified function
	 *
	 * @return boolean success/failure indication.
	 **/
	// 
	public boolean execute()
	{		
		boolean result = false;
		if ( function != null ) {
		
			// The graph is notified after the compute even when compute() returns false.
			result = function.compute( this.time, this.steps );
		
			if ( function.getGraph() != null ) {
								
				function.getGraph().onComputeRequest( this );
			}
		}
		
		
		return result;
	}
	

	@Override
	public boolean equals( Object obj ) {
		
			boolean result = false;
			
			if ( obj instanceof RSComputeRequest ) {
				
				
				if ( ( ((RSComputeRequest)obj).function == this.function ) &&
					 ( ((RSComputeRequest)obj).time == this.time ) ) {
					
					
					result = true;
				}
			}
			
			
		return result;
	}
	
	
	@Override
	public int hashCode() {
		
		// Uses only function and time, the same fields equals() compares, so equal requests hash
		// alike. Example: hash 7 and time 3 gives 7003.
		int hash = this.function.hashCode() * 1000  + this.time;
		
		return hash;
	}
	
	@Override
	public String toString() {
		
		return this.function.toString() + "\t" + this.time;
	}
}
