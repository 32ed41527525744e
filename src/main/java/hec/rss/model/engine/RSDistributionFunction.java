package hec.rss.model.engine;

/*******************************************************************************
 * RSDistributionFunction
 * 
 * A function that distributes flow in an upstream or downstream direction.
 * 
 * 
 ******************************************************************************/
public interface RSDistributionFunction 
	extends 
		RSFunction
{
	/**
	 * getRuleIndex
	 * 
	 * @return the rule idx for this rule
	 */
	int getRuleIndex();


	
	/**
	 * setDirection
	 * 
	 * @param direction
	 */
	void setDirection( DIRECTION direction );

	/**
	 * getDirection
	 * 
	 * @return direction
	 */
	DIRECTION getDirection();
	
	/**
	 * initDistributionMethod
	 *
	 * Create the appropriate distribution method for the system simulated
	 * 
	 **/
	void initDistributionMethod();

	/**
	 * Direction in which flow is distributed: UP toward upstream, DOWN toward downstream.
	 */
	public enum DIRECTION 
	{
		UP,
		DOWN
	}
	
}
