/*
 * Tests whether window step i of an inequality batch is met at the given run step.
 */
package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;

public interface RSInEqn
{
	
	public boolean holds(int i, RunTimeStep dssStep);

}
