/*
 * An immutable label and value pair with an optional index. toString returns the label, so
 * anything that renders it by toString shows the label, while getValue supplies the underlying
 * value.
 */
package hec.rss.client;

public class WaterAccountPlotRowItem 
{
	private final String value;
	private final String label;
	private final boolean indexed;
	private final int index;
	
	
	/**
	 * Creates an unindexed item: indexed is false and index is -1.
	 */
	WaterAccountPlotRowItem(String label, String value)
	{
		this.label = label;
		this.value = value;
		this.indexed = false;
		this.index = -1;
	}

	WaterAccountPlotRowItem(String label, String value, boolean indexed, int index)
	{
		this.label = label;
		this.value = value;
		this.indexed = indexed;
		this.index = index;
	}
	
	
	public int getIndex()
	{
		return index;
	}
	
	public boolean isIndexed()
	{
		return indexed;
	}
	
	
	public String getValue()
	{
		return value;
	}
	
	@Override
	public String toString()
	{
		return label;
	}
	

}
