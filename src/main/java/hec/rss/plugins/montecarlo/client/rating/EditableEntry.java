/*
 * Pairs a fixed underlying object with an optional edited value of type V; getValue returns the
 * edit when one is set and otherwise asks the subclass for the underlying value.
 */
package hec.rss.plugins.montecarlo.client.rating;

public abstract class EditableEntry<T, V>
{
	public final T realEntry;
	private V value;
	
	public EditableEntry(T entry)
	{
		realEntry = entry;
	}
	
	public EditableEntry(T entry, V value)
	{
		realEntry = entry;
		this.value = value;
	}
	
	public V getValue()
	{
		if(value != null)
		{
			return value;
		}
		else
		{
			return getEntryValue();
		}		
	}
	
	public abstract V getEntryValue();
	
	/**
	 * Passing null clears the edit, so getValue falls back to getEntryValue.
	 */
	public void setNewValue(V value)
	{
		this.value = value;
	}
	
	/**
	 * Unlike getValue, this returns null when nothing has been edited.
	 */
	public V getNewValue()
	{
		return value;
	}
}
