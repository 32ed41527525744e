package hec.rss.model.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of named volume fractions.
 */
public class RSVolFP
{
	
	/**
	 * Starts with room for five fractions and grows as needed.
	 */
	private List<RSVolFP$RSVolFraction> fractions = new ArrayList<RSVolFP$RSVolFraction>(5);
	public static String separator = ":";
	
	public RSVolFP()
	{
	}
	
}
