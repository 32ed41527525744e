/*
 * Holds a label that serves as the object's string form.
 */
package hec.rss.model.rs4engine;

class EngineGraph {

	private String label;
	
	@Override
	public String toString()
	{
		return( label );
	}

}
