package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Contains the common methods for the two water control devices.
 */
public abstract class WaterControlDevice extends RssTSLocationObject implements AsciiSerializable, Cloneable
{
	/**
	 * Transient, so it is not part of the saved form and must be set again with setSystem after
	 * reading.
	 */
	protected transient RssSystem system;

	protected WaterControlDevice(WaterControlDevice other) {
		copyInto(other);
		// The system reference is shared with the source, not copied.
		system = ((RssTSLocationObject) other).getSystem();
	}
	
	protected WaterControlDevice() {
	}
	
	public void setSystem(RssSystem newSystem)
	{
		system = newSystem;
	}

	@Override
	public RssSystem getSystem()
	{
		return system;
	}
	
	//return reservoir that holds this water control device
	public ReservoirElement getReservoir() {
		if(system == null) {
			return null;
		}
		// Devices are matched by index rather than identity, so a copy with the same index finds
		// its reservoir. The first match wins; null is returned when nothing matches.
		Vector reservoirelements = system.getElementVectorByClass(ReservoirElement.class);
		Iterator iter_res = reservoirelements.iterator();
		while(iter_res.hasNext()) {
			ReservoirElement res = (ReservoirElement) iter_res.next();
			List res_wcdList = res.getWaterControlDevicesOnRes();
			Iterator iter_wcdList = res_wcdList.iterator();
			while(iter_wcdList.hasNext()) {
				WaterControlDevice wcd = (WaterControlDevice) iter_wcdList.next();
				if(wcd.getIndex() == this.getIndex()) {
					return res;
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets the type of the water control device
	 * 
	 * @return {@link WaterControlDeviceType}
	 */
	public abstract WaterControlDeviceType getType();	
	
	abstract void initialize(RunTimeWindow window);
	
	/**
	 * @param activeProxies
	 * @return All active proxies.
	 */
	@SuppressWarnings("rawtypes")
	abstract Vector getActiveTSProxies(Vector activeProxies, int mode);
	
	
	/**
	 * Reads the field value reflectively, falling back to the superclass
	 * when the field is not accessible.
	 */
	@Override
	public Object getFieldObject(java.lang.reflect.Field field) {
		try {
			return field.get(this);
		}
		catch (IllegalAccessException iae) {
			return super.getFieldObject(field);
		}
	}
	@Override
	public boolean setFieldObject(Field field, Object data) {
		try {
			field.set(this, data);
			return true;
		}
		catch (IllegalAccessException | IllegalArgumentException e) {
			return super.setFieldObject(field, data);
		}
	}
	
	@Override
	public synchronized Object clone()
	{
		WaterControlDevice generationUnit = (WaterControlDevice)super.clone();
		// The clone shares the same system rather than a copy.
		generationUnit.setSystem(system);
		return generationUnit;
	}

	@Override
	public String toString() {
		return this.getName();
	}
}
