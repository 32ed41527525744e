/*
 * Holds one row of a storage-versus-yield reservoir table: the reservoir, its chosen storage zone
 * with the list of zones, and the yield, capacity, storage and elevation values. Each is stored by
 * the reference passed in.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.rss.model.ReservoirElement;
import hec.rss.model.StorageZone;

import java.util.Vector;

public class StorageVsYieldReservoirTableRowItem {
	/**
	 * Only the reservoir and capacity have no setter, so both stay as given to the constructor.
	 */
	private ReservoirElement reservoirElement;
	private StorageZone storageZone;
	private Vector<StorageZone> storageZones;
	private ParamDouble storageValue;
	private ParamDouble elevationValue;
	private ParamDouble capacityValue;
	private ParamDouble yieldValue;

	/**
	 * The arguments come in the order zones, zone, yield, capacity, storage, elevation, which
	 * differs from the field order; callers must match it.
	 */
	StorageVsYieldReservoirTableRowItem(ReservoirElement reservoirElement
			,Vector<StorageZone> storageZones
			,StorageZone storageZone
			,ParamDouble yieldValue
			,ParamDouble capacityValue
			,ParamDouble storageValue
			,ParamDouble elevationValue){
	
		this.storageZones = storageZones;
		this.reservoirElement  = reservoirElement;
		this.storageZone = storageZone;
		this.yieldValue = yieldValue;
		this.storageValue = storageValue;
		this.elevationValue = elevationValue;
		this.capacityValue = capacityValue;
	}
	
	public ParamDouble getCapacityValue()
	{
		return capacityValue;
	}
	
	public void setStorageZones(Vector<StorageZone> zones){
		storageZones = zones;
	}
	
	public Vector<StorageZone> getStorageZones(){
		return storageZones;
	}
	
	final ReservoirElement getReservoirElement(){
		return reservoirElement;
	}
	
	final void setStorageZone(StorageZone szone){
		storageZone = szone;
	}
	
	final StorageZone getStorageZone(){
		return storageZone;
	}

	public void setYieldValue(ParamDouble yieldValue){
		this.yieldValue = yieldValue;		
	}
	
	public ParamDouble getYieldValue(){
		return yieldValue;
	}
	
	public void setStorageValue(ParamDouble value){
		storageValue = value;
	}
	
	public void setElevationValue(ParamDouble value){
		 elevationValue = value;
	}
	
	public ParamDouble getStorageValue(){
		return storageValue;
	}
	
	public ParamDouble getElevationValue(){
		return elevationValue;
	}
}
