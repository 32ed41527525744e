package hec.rss.model;

import hec.model.PairedValues;

/**
 * A class for defining system storage
 *
 */
public class SystemStorageDefinition
{
	/** 
	 * Storage Balance Definition Type 
	 */
	public static final int STORAGE_BALANCE = 0;
	/** 
	 * Energy Balance Definition Type 
	 */
	public static final int ENERGY_BALANCE = 1;
	private double[][] storageAreas;
	private SystemStorageZone[] zones;
	private int[] zoneReservoirCounts;
    private int definitionType;
    private double[][] storageVolumes;
    private PairedValues[] pairedValues;
    /**
     * Starts at 0 until setStorageIndex is called.
     */
    private int storageIndex = 0;
    
    
    /**
     * The array reference is stored as given, not copied, so later edits by the caller show
     * through.
     */
    public void setPairedValues(PairedValues[] values) {
    	pairedValues = values;
    }
    
    public PairedValues[] getPairedValues() {
    	return pairedValues;
    }
    		
	/**
	 * sets the storage areas
	 * @param areas
	 */
	public void setStorageAreas(double[][] areas)
	{
		storageAreas = areas;
	}
	/**
	 * gets the storage areas
	 * @return
	 */
	public double[][] getStorageAreas()
	{
		return storageAreas;
	}
	
	/**
	 * sets the storage volumes
	 * @param volumes
	 */
	public void setStorageVolumes(double[][] volumes)
	{
		storageVolumes = volumes;
	}
	
	/**
	 * gets the storage volumes
	 * @return
	 */
	public double[][] getStorageVolumes()
	{
		return storageVolumes;
	}
	
	/**
	 * sets the system storage zones
	 * @param zones
	 */
	public void setZones(SystemStorageZone[] zones)
	{
		this.zones = zones;
	}
	
	/**
	 * gets the system storage zones
	 * @return
	 */
	public SystemStorageZone[] getZones()
	{
		return zones;
	}
	
	/**
	 * sets the zone reservoir counts
	 * @param counts
	 */
	public void setZoneReservoirCounts(int[] counts)
	{
		zoneReservoirCounts = counts;
	}
	
	/**
	 * gets the zone reservoir counts
	 * @return
	 */
	public int[] getZoneReservoirCounts()
	{
		return zoneReservoirCounts;
	}
	
	/**
	 * returns the number of zones in the SystemStorageZone array
	 * @return
	 */
	public int getZoneCount()
	{
		int value=0;
		if(zones != null)
			value = zones.length;
		
		// Storage balance always reports 3 zones, whatever the zones array holds; energy balance
		// falls back to 3 only when there are no zones.
		if(definitionType==SystemStorageDefinition.STORAGE_BALANCE || value== 0)
			return 3;
		else
			return value;
			
	}
	
	/**
	 * returns the total number of reservor in the system
	 * @return
	 */
	public int getTotalReservoirCount()
	{
		int value=0;
		
		if(zones != null)
		{
			int length = zones.length;
			// zoneReservoirCounts is read by zone position, so it must be non-null and at least as
			// long as zones. With energy balance and counts {2,4}, the result is 6.
			for(int i=0; i<length; i++)
				value+= zoneReservoirCounts[i];
		}
		
		// A total of 0 is reported as 3, the same fallback getZoneCount uses.
		if(definitionType==SystemStorageDefinition.STORAGE_BALANCE || value== 0)
			return 3;
		else
			return value;
	}
	
	/**
	 * sets the system storage definition type
	 *  0 = storage balance, 1= energy balance
	 * @param type
	 */
	public void setDefinitionType(int type)
	{
		definitionType = type;
	}
	
	/**
	 *  gets the system storage definition type
	 *  0 = storage balance, 1= energy balance
	 * @return
	 */
	public int getDefinitionType()
	{
		return definitionType;
	}
	
    /**
     * sets the storage index
     * @param index
     */
    public void setStorageIndex(int index)
    {
    	storageIndex = index;
    }
    
	/**
	 * gets the storage index
	 * @return
	 */
	public int getStorageIndex()
	{
		return storageIndex;
	}

}
