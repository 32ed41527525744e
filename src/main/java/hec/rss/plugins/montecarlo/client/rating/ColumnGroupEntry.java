/*
 * Wraps a table ColumnGroup so its header can be edited as a string; the edited text is held by
 * EditableEntry and the ColumnGroup itself is left unchanged.
 */
package hec.rss.plugins.montecarlo.client.rating;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rma.swing.table.ColumnGroup;

public class ColumnGroupEntry extends EditableEntry<ColumnGroup, String>
{
	public ColumnGroupEntry(ColumnGroup realEntry)
	{
		super(realEntry);
	}
	
	public ColumnGroupEntry(ColumnGroup realEntry, String value)
	{
		super(realEntry, value);
	}

	@Override
	public String getEntryValue()
	{
		// Null when no group is wrapped or its header value is null, otherwise the header's
		// toString text.
		String s = null;
		if(realEntry != null)
		{
			Object o = realEntry.getHeaderValue();
			if(o != null)
			{
				s = o.toString();
			}
		}
		return s;
	}
	
	/**
	 * Returns null for a null collection, otherwise one wrapper per group in iteration order, none
	 * carrying an edit.
	 */
	public static List<ColumnGroupEntry> wrap(Collection<ColumnGroup> entries)
	{
		List<ColumnGroupEntry> retList = null;
		if(entries != null)
		{
			retList = new ArrayList<ColumnGroupEntry>(entries.size());
			for(ColumnGroup entry : entries)
			{
				retList.add(new ColumnGroupEntry(entry));
			}
		}
		return retList;
	}
}
