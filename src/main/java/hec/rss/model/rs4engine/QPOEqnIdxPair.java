/*
 * Holds a mutable pair of integer indices that are ordered, compared for equality and hashed by
 * primary value first and secondary value second.
 */
package hec.rss.model.rs4engine;

public class QPOEqnIdxPair implements Comparable
{
	private int primary;
	private int secondary;
	
	public QPOEqnIdxPair(int _primary, int _secondary)
	{
		setPrimary(_primary);
		setSecondary(_secondary);				
	}
	
	public int getPrimary()
	{
		return primary;
	}
	public void setPrimary(int _primary)
	{
		primary = _primary;
	}
	
	public int getSecondary()
	{
		return secondary;
	}
	
	public void setSecondary(int _secondary)
	{
		secondary = _secondary;
	}
	
	/**
	 * Orders by the primary difference and falls back to the secondary difference when primaries
	 * match; a null argument returns Integer.MIN_VALUE.
	 */
	public int compareIndices(QPOEqnIdxPair other)
	{
		if (other == null)
			return Integer.MIN_VALUE;
		else if (this.getPrimary()-other.getPrimary() == 0)
			return this.getSecondary()-other.getSecondary();
		else 
			return this.getPrimary()-other.getPrimary();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this.compareIndices((QPOEqnIdxPair) obj) == 0)
			return true;
		else
			return false;
	}
	
	@Override 
	public int hashCode()
	{
		// Example: primary 2 and secondary 5 give 65536 + 5 + 1 = 65542.
		return this.getPrimary() * 32768 + this.getSecondary()+ 1; 
	}
	
	@Override
    public int compareTo(Object obj) {
		return this.compareIndices((QPOEqnIdxPair) obj);

    }
}
