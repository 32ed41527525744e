package hec.rss.model.engine;

/**
 * small class that keeps track of one of the fractions
 */
public class RSVolFP$RSVolFraction
{
	private String name;
	private double fraction;
	
	/**
	 * Name and fraction are set only in this constructor.
	 */
	public RSVolFP$RSVolFraction(RSVolFP parent, String name, double fraction)
	{
		this.name = name;
		this.fraction = fraction;
	}
}
