/*
 * A time-series reference that also carries an integer index and prints as its series.
 */
package hec.rss.model.engine;

public class RSTSLimitRef extends RSTSRef
{
	@Override
	public String toString()
	{
		return getTS().toString();
	}

	
	private int index;
	
	public RSTSLimitRef(RSEngineTS ts, int index, double multiplier, int offset)
	{
		super(ts, multiplier, offset);
		this.index = index;
	}
	
	public int getIndex()
	{
		return index;
	}

}
