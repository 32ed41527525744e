package hec.rss.model;

import java.time.Duration;

/**
 * Interface for routing elements that can have specific routing functions 
 * associated with specific timesteps.
 */
public interface ITimeStepRoutingElement
{
	/**
	 * Functions are keyed by time step Duration; putFunction and getFunction share that key.
	 */
	Function getFunction(Duration duration, Function defaultFunction);
	void putFunction(Duration duration, Function function);
	Duration[] getDefinedTimeStepDurations();
}
