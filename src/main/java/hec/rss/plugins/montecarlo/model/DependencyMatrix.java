/*
 * Records dependency pairs in parallel lists indexed by entry number: the row and column of an
 * entry sit at the same index of rows and columns, and counts gets a 1 per entry. orderComponents
 * walks the unique values and moves each one into sequence once its row links are satisfied,
 * repeating passes until one makes no progress. It then keeps in circularGroup only the values
 * that getDependencies and isInCycle show to lie on a loop. getSequence, getCircularGroup,
 * containsCircularDependency and getOrder read that state, so they reflect the last
 * orderComponents call.
 */
package hec.rss.plugins.montecarlo.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DependencyMatrix 
{
	private List <Object> rows;
	private List <Object> columns;
	private List <Object> counts;
	private List <Object> sequence;
	
	private List <Object> circularGroup;  //if non-empty, will indicate the presence of a group of circular dependencies
	
	public DependencyMatrix() 
	{
		rows = new ArrayList<Object>();
		columns = new ArrayList<Object>();
		counts = new ArrayList<Object>();
		sequence = new ArrayList<Object>();
		circularGroup = new ArrayList<Object>();
	}
	
	/**
	 * Rows come first in insertion order, then columns not yet seen; e.g. (b,c),(d,a),(c,d),(e,d)
	 * gives [b, d, c, e, a].
	 */
	public List<Object> getAllEntries() //returns list of all unique column & row values
	{
		List <Object> list = new ArrayList<Object>();
		for (int i = 0; i < rows.size(); i++)
		{
			if (!list.contains(rows.get(i)))
				list.add(rows.get(i));
		}
		for (int i = 0; i < columns.size(); i++)
		{
			if (!list.contains(columns.get(i)))
				list.add(columns.get(i));
		}
		return list;
	}
	
	/**
	 * Returns the indexes of entries whose row equals the argument, found by checking every entry.
	 */
	public List<Integer> getEntriesForRow(Object row) 
	{
		Object[] coordinates;
		List <Integer> results = new ArrayList<Integer>();
		for (int i = 0; i < entryCount(); i++)
		{
			coordinates = getCoordinates(i);
			if (coordinates[0].equals(row))
				results.add(i);
		}
		return results;
	}

	public List<Integer> getEntriesForCol(Object col) 
	{
		Object[] coordinates;
		List <Integer> results = new ArrayList<Integer>();
		for (int i = 0; i < entryCount(); i++)
		{
			coordinates = getCoordinates(i);
			if (coordinates[1].equals(col))
				results.add(i);
		}
		return results;
	}
	
	/**
	 * Duplicate pairs are not merged; each call adds a new index.
	 */
	public void addEntry(Object row, Object column)
	{
		rows.add(row);
		columns.add(column);
		counts.add(1);
	}
	
	public Object[] getCoordinates(Integer index)
	{
		return (new Object[] {rows.get(index), columns.get(index)});
	}
	
	/**
	 * Returns number of dependencies
	 * */
	public Integer entryCount()
	{
		return rows.size();
	}
	
	public void removeEntry(int entryNum)
	{
		rows.remove(entryNum);
		columns.remove(entryNum);
		counts.remove(entryNum);
	}
	
	/**
	 * Entries in list should be sorted in ascending order
	 * */
	public void removeEntries(List <Integer> entryNums)
	{
		// Removing from the end keeps the smaller indexes still to be removed valid; e.g. for [1,
		// 3], index 3 goes first, so 1 still names the same entry.
		for (int i = entryNums.size()-1; i >= 0; i--)
		{
			// intValue() selects List.remove(int), removing by position; an Integer argument would
			// call remove(Object) and search for an equal element instead.
			rows.remove(entryNums.get(i).intValue());
			columns.remove(entryNums.get(i).intValue());
			counts.remove(entryNums.get(i).intValue());
		}
	}
	
	public void orderComponents() 
	{
		// Every unique value starts as a candidate, and sequence is rebuilt from empty on each
		// call.
		circularGroup = getAllEntries();
		sequence.clear();
		
		while (!circularGroup.isEmpty())
		{
			int count = circularGroup.size();
			DependencyMatrix refDependency = this;
			// Walking indexes downward lets remove(i) shrink the list without shifting the lower
			// indexes still to visit; refDependency and compDependency are both this.
			for (int i = circularGroup.size()-1; i >= 0; i--)
			{
				List <Integer> entries = refDependency.getEntriesForRow(refDependency.circularGroup.get(i));
				DependencyMatrix compDependency = refDependency;
				boolean sequenceIsReady = true;
				// A value is held back only when a row link points at a column not yet in sequence
				// and the value itself is the column of some entry; a value that is never a column
				// is placed at once.
				for (Integer entry : entries) 
				{
					//the dependency must be contained within the assembled sequence at this point
					if (!compDependency.sequence.contains(compDependency.columns.get(entry)))
					{
						List <Integer> innerEntries = compDependency.getEntriesForCol(compDependency.rows.get(entry));
						//if it does not depend on anything else, it is the end of a sequence and can be included in the current sequence
						//otherwise, skip to next reference value in hopes that this one will have its dependencies satisfied later
						if (!innerEntries.isEmpty())
						{
							sequenceIsReady = false;
							break;
						}
					}
				}
				
				// For (b,c),(d,a),(c,d),(e,d) the first pass places a, e, d and b, and holds c
				// because c is a column and d was not yet placed; the second pass places c, giving
				// [a, e, d, b, c].
				if (sequenceIsReady)
				{
					refDependency.sequence.add(refDependency.circularGroup.get(i));
					refDependency.circularGroup.remove(i);
				}
			}
			
			// A pass that places nothing ends the loop, leaving the stuck values in circularGroup.
			if (count == circularGroup.size())
				break;
		}
		
		// A remaining value is dropped unless some value that has it as a column is still in the
		// group.
		List <Object> redundantEntries = new ArrayList<Object>();
		for (Object o1 : circularGroup)
		{
			redundantEntries.add(o1);
			List <Object> dependencies = getDependencies(o1);
			for (Object o2 : dependencies)
			{
				if (circularGroup.contains(o2))
					redundantEntries.remove(o1);
			}
		}
		
		for (Object o : redundantEntries)
			circularGroup.remove(o);
		
		// Iterating over a copy lets the loop remove from circularGroup without a
		// ConcurrentModificationException.
		for (Object component : new ArrayList<Object>(circularGroup))
		{
			if (!isInCycle(null, component))
				circularGroup.remove(component);
		}
	}
	
	/**
	 * Depth-first search along row-to-column links: previous is the path of columns reached so far
	 * (null on the first call), and the result is true once that path returns to entry. E.g. with
	 * (x,y),(y,x), x goes to [y], then [y, x], which contains x.
	 */
	private boolean isInCycle(List <Object> previous, Object entry)
	{
		if (previous != null && previous.contains(entry))
		{
			return true;
		}
		
		List <Integer> dependencies;
		if (previous == null)
			dependencies = getEntriesForRow(entry);
		else
			dependencies = getEntriesForRow(previous.get(previous.size()-1));
		
		boolean found = false;
		
		for (Integer dependency : dependencies)
		{
			// Skipping columns already on the path stops the search from circling loops that do
			// not pass through entry.
			if (previous != null && previous.contains(columns.get(dependency)))
				continue;
			
			List <Object> newList;
			if (previous == null)
				newList = new ArrayList<Object>();
			else
				newList = new ArrayList<Object>(previous);
			newList.add(columns.get(dependency));
			found = found || isInCycle(newList, entry);
		}
		
		return found;
	}
	
	/**
	 * Values that never appear as a row; for the example above that is [a].
	 */
	public List <Object> getIndependentValues()
	{
		List <Object> allEntries = getAllEntries();
		List <Object> values = new ArrayList<Object>();
		
		for (Object o : allEntries)
		{
			if (!rows.contains(o) )
			{
				values.add(o);
			}
		}
		
		return values;
	}
	
	public List <Object> getCircularGroup()
	{
		return circularGroup;
	}
	
	public List <Object> getSequence()
	{ 
		return sequence;
	}
	
	public boolean containsCircularDependency()
	{
		if (!circularGroup.isEmpty())
			return true;
		else
			return false;
	}
	
	/**
	 * Builds the four-entry example and prints containsCircularDependency and getSequence; both
	 * read lists that only orderComponents fills.
	 */
	public static void main(String args[])
	{
		DependencyMatrix mat = new DependencyMatrix();
		mat.addEntry("b", "c");
		mat.addEntry("d", "a");
		mat.addEntry("c", "d");
		mat.addEntry("e", "d");
		
		List<Object> results = mat.getSequence();
		
		System.out.println(mat.containsCircularDependency());
		System.out.print("[");
		for (Object i : results)
			System.out.print(i + " ");
		System.out.print("]");
	}
	
	//returns the value or set of values that appears as the first entry (row) fewest times
	//if more than one value have the fewest occurrences, all of them are returned
	public List <Object> getValuesWithFewestDependencies()
	{
		// Counts how often each value appears as a row, with occurances.get(i) matching
		// values.get(i); the running minimum starts at the number of unique values.
		List <Object> values = getAllEntries();
		List <Integer> occurances = new ArrayList<Integer>();
		
		int fewest = values.size(); //this will be the maximum
		
		for(Object most : values)
		{
			int count = 0;
			for(Object least : rows)
			{
				if(most.equals(least))
					count++;
			}
			
			if (fewest > count)
				fewest = count;
			
			occurances.add(count);
		}
		
		List <Object> results = new ArrayList<Object>();
		for (int i  = 0; i < occurances.size(); i++)
		{
			// Comparing the Integer with the int fewest unboxes it, so this is a numeric
			// comparison.
			if (occurances.get(i) == fewest)
				results.add(values.get(i));
		}
	
		return results;
	}
	
	/**
	 * Returns the row of every entry whose column is comp, one per entry, so a value linked twice
	 * appears twice.
	 */
	public List <Object> getDependencies(Object comp)
	{
		List<Integer> dependencies = getEntriesForCol(comp);
		List<Object> result = new ArrayList<Object>();
		
		for (Integer row : dependencies)
			result.add(rows.get(row));
		return result;
	}
	
	//maximum allowed order of a component is the number of unique values
	public Integer getOrder(Object comp, Integer depth)
	{
		// Once depth exceeds the number of unique values, recursion stops and returns depth, which
		// bounds the walk when links form a loop.
		if (!(depth <= getAllEntries().size()))
			return depth;
		
		List <Integer> rowEntries = getEntriesForRow(comp);
		
		List <Integer> results = new ArrayList<Integer>();
		if (rowEntries.isEmpty())
		{
			results.add(depth);
		}
		for (int i = 0; i < rowEntries.size(); i++)
		{
			// rows.get(rowEntries.get(i)) is comp itself, so when comp is in circularGroup every
			// link is skipped and the result is depth.
			if (!circularGroup.contains(rows.get(rowEntries.get(i))))
			{
				// The result is the longest chain of row-to-column links; e.g. with
				// (b,c),(c,d),(d,a) and an empty circularGroup, b yields 3 via c, d and a.
				results.add( getOrder(columns.get(rowEntries.get(i)), depth + 1));
			}
		}
		if (results.isEmpty())
			results.add(depth);
		
		return Collections.max(results);
	}
	
	public Integer getMinimumOrderFromGroup()
	{
		List <Object> params = getAllEntries();
		
		// With no entries the loop never runs and 1000 is returned.
		Integer lowestOrder = 1000;
		Integer curOrder;
		for (Object o : params)
		{
			curOrder = getOrder(o, 0);
			if (curOrder < lowestOrder)
				lowestOrder = curOrder;
		}
		
		return lowestOrder;
	}
	
	/**
	 * Maps each unique value to its getOrder result, starting at depth 0.
	 */
	public Map<Object, Integer> getOrders()
	{
		List <Object> params = getAllEntries();
		
		Map <Object, Integer> results = new HashMap<Object, Integer>();
		
		for (Object o : params)
			results.put(o, getOrder(o, 0));
		
		return results;
	}

	public boolean isInCircularGroup(Object obj)
	{
		return circularGroup.contains(obj);
	}
	
	
}
