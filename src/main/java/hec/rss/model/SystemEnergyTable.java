/*
 * Keeps each reservoir's energy and elevation series, keyed by reservoir index, plus a running sum
 * of energy across all reservoirs at each time index. setEntry creates a reservoir's arrays on
 * first write and keeps totals equal to the sum of stored energies. interpolateEnergy maps a
 * system energy total to one reservoir's elevation by linear interpolation over totals. The
 * getters return 0 for an unknown reservoir or an out-of-range index.
 */
package hec.rss.model;

import java.util.Hashtable;
import java.util.Map;

import rma.lang.RmaMath;

public class SystemEnergyTable
{
	private int size = 0;
	private Map elevationTables = new Hashtable();
	/**
	 * totals[i] is the summed energy of all reservoirs at time index i, starting at zero.
	 */
	private double [] totals = null;
	
	public SystemEnergyTable(int size)
	{
		this.size = size;
		totals = new double[size];
	}
	
	public double getElevation(int reservoirIndex, int timeIndex)
	{
		Object key = keyOf(reservoirIndex);

	    ReservoirEnergyElevation reservoir = 
	    	(ReservoirEnergyElevation)elevationTables.get( key );
	    
	    double result = 0.0;
	    if(reservoir == null)
	    	return 0;
	    
	    if(timeIndex >= 0 && timeIndex < size)
	    {
	    	result = reservoir.elevations[timeIndex];
	    }
	    
	    return result;
	}

	public double getEnergy(int reservoirIndex, int index) 
	{
		Object key = keyOf(reservoirIndex);

	    ReservoirEnergyElevation reservoir = 
	    	(ReservoirEnergyElevation)elevationTables.get( key );
	    
	    if(reservoir == null)
	    	return 0;
	    
	    double result = 0.0;
	    if(index >= 0 && index < size)
	    {
	    	result = reservoir.energies[index];
	    }
	    return result;
	}

	public double interpolateEnergy(int reservoirIndex, double value) 
	{
		Object key = keyOf(reservoirIndex);

	    ReservoirEnergyElevation reservoir = 
	    	(ReservoirEnergyElevation)elevationTables.get( key );
	    
	    if(reservoir == null)
	    	return 0;
	    
	    // check for exactness... is off range
	    if(value <= totals[0])
	    	return reservoir.elevations[0];
	    if(value >= totals[size-1])
	    	return reservoir.elevations[size-1];
	    
	    // now we know we are on range...
	    
	    // at end, this will be the lower interpolation index
	    int index = -1;
	   // Scanning down finds the highest index whose total is at most value; the range checks keep
	   // it between 0 and size-2, so index+1 is valid. Totals {10, 20, 30} and value 25 give index
	   // 1.
	   for(index = size-1;index >= 0;index--)
	   {
		   double e = totals[index];
		   if(e <= value)
			   break;
	   }
	   
	   return RmaMath.linearInterpolate(totals[index], reservoir.elevations[index],
			   totals[index+1], reservoir.elevations[index+1], value);
	}
	
	public void setEntry(int reservoirIndex, int timeIndex,
			double energy, double value) 
	{
		Object key = keyOf(reservoirIndex);
		
	    ReservoirEnergyElevation reservoir = 
	    	(ReservoirEnergyElevation)elevationTables.get( key );

	    if(reservoir == null)
	    {
	    	// New arrays start at zero, so the first subtraction below removes nothing.
	    	reservoir = new ReservoirEnergyElevation(this, size);
	    	elevationTables.put(key, reservoir);
	    }
	    
	    // An out-of-range time index still registers the reservoir but stores nothing.
	    if(timeIndex >= 0 && timeIndex < size) 
	    {
	    	// remove the old energy
	    	totals[timeIndex] = totals[timeIndex] - reservoir.energies[timeIndex];
	    	
	    	reservoir.energies[timeIndex] = energy;
	    	reservoir.elevations[timeIndex] = value;
	    	totals[timeIndex] = totals[timeIndex] + energy;
	    }
	}
	
	static private Object keyOf( int index )
	{
		return Integer.valueOf(index);
	}
}
