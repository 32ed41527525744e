/*
 * Describes a gated intake with a configurable number of port levels, four by default, each with
 * its own port row giving geometry and invert elevation. Each level has an operation-control
 * decision time series, found through a DSS B part built from the owning reservoir, the owning
 * element, the device name and the level number. updateTSProxyList creates any missing proxies,
 * initialize binds one flow container per level for a run window, and setFlows then stores each
 * step's per-level flows. clone, equals and hashCode cover the configured fields but leave out the
 * flow containers.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeWindow;
import hec.rss.client.WaterControlPortRowItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Control device for gated intakes.
 */
public class GatedIntakeControlDevice extends WaterControlDevice
{
	public static final int DEFAULT_NUM_PORT_LEVELS = 4;

	/**
	 * One row per port level, ordered by level; loops driven by the level count read them by
	 * position from zero.
	 */
	private List<WaterControlPortRowItem> _portRows;

	String _name = "";

	private boolean _usePoolElevation;
	private double _bedElevation;
	
	private int _numberOfPortLevels;
	/**
	 * Port numbers default to 1 through the level count.
	 */
	private int[] _portNumberArray;
	private double[] _invertElevationArray;
	
	/**
	 * Not serialized; it stays unset until initialize fills one container per port level.
	 */
	private transient doubleArrayContainer flowContainers[];
		
	private WaterControlDeviceType _type = WaterControlDeviceType.GATED_INTAKE;
	
	public GatedIntakeControlDevice() {
		this._numberOfPortLevels = DEFAULT_NUM_PORT_LEVELS;
		_portNumberArray = new int[_numberOfPortLevels];
		_portRows = new ArrayList<WaterControlPortRowItem>();
		
		// The default configuration is four levels numbered 1 to 4, each with a fresh row item.
		for(int i=0;i<_numberOfPortLevels;i++) 
		{
			_portNumberArray[i] = i+1;
			_portRows.add(new WaterControlPortRowItem());
		}
		
	}
    public void setType(WaterControlDeviceType type) {
		this._type = type; 
	}
	@Override
	public WaterControlDeviceType getType() 
	{
		return _type;
	}
	


	/**
	 * 
	 * @uml.property name="usePoolElevation"
	 */
	public void setUsePoolElevation(boolean usePoolElevation)
	{
		this._usePoolElevation = usePoolElevation;
	}

	/**
	 * Getter of the property <tt>usePoolElevation</tt>
	 * @return  Returns the boolean.
	 * 
	 * @uml.property name="usePoolElevation"
	 */
	public boolean getUsePoolElevation()
	{
		return _usePoolElevation;
	}

	/**
	 * 
	 * @uml.property name="bedElevation"
	 */
	public void setBedElevation(double bedElevation)
	{
		this._bedElevation = bedElevation;
	}

	/**
	 * Getter of the property <tt>bedElevation</tt>
	 * @return  Returns the double.
	 * 
	 * @uml.property name="bedElevation"
	 */
	public double getBedElevation()
	{
		return _bedElevation;
	}

	public List<WaterControlPortRowItem> getPortRows() {
		return _portRows;
	}
	
	public void setPortRows(List<WaterControlPortRowItem> portRows) {
		this._portRows = portRows;
	}
	
	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public void setName(String name)
	{
		this._name = name;
	}
	public void setNumberOfPortLevels(int numberOfGateLevels) {
		// Only the count changes; port rows, port numbers and flow containers are not resized
		// here, so loops driven by the count expect at least that many entries.
		this._numberOfPortLevels=numberOfGateLevels;
	}
		
	public int getNumberOfPortLevels()
	{
		return _numberOfPortLevels;
	}
	
	public void setFlows(int i, double[] flows)
	{
		// initialize must run first to create the containers; flows must hold one value per port
		// level, and i is the step position in each container.
		for (int port = 0; port < _numberOfPortLevels; ++port)
		{
			flowContainers[port].set(i, flows[port]);
		}
	}

	public double[] getPortCenterlines() {
		double[] portCenterlines = new double[_numberOfPortLevels];
		for (int port = 0; port < _numberOfPortLevels; ++port)
		{
			// A port's centreline is its invert elevation plus half its height; for example invert
			// 100.0 and height 10.0 give 105.0.
			portCenterlines[port] = _portRows.get(port).getInvertElevation() + (_portRows.get(port).getGeometry().getHeight()/2.0);
		}
		return portCenterlines;
	}
	
	@Override
	public void updateTSProxyList()
	{
		// Only missing proxies are added, so calling this again keeps existing ones; level numbers
		// passed to the B part start at 1.
		for(int i=0;i<_numberOfPortLevels;i++) 
		{
			String dssBPart = getDSSBpart(i+1);
			TSRecordProxy trp = getTSRecordProxy(dssBPart, VID_OPCTRL_DECISION);
			if(trp == null)
			{
				addTSRecordProxy(dssBPart, VID_OPCTRL_DECISION);
			}
		}

	}

	
	public String getDSSBpart(int id)
	{
		StringBuilder dssName = new StringBuilder();
		// get The Reservoir I'm a part of
		List<ReservoirElement> reservoirs = system.getElementVectorByClass(ReservoirElement.class);
		ReservoirElement reservoirElement = null;
		Element element = null;
		WaterControlDevice waterControlDevice = null;
		boolean foundDevice  = false;
		for (int j = 0;  j < reservoirs.size();  j++) {
			reservoirElement = reservoirs.get(j);
			// get the adjustable flow elements of the reservoir
			ArrayList<Element> reservoirSubElements = new ArrayList<Element>(
					reservoirElement.getElementsByClass(
							AdjustableFlow.class, null));
			// find the element that owns this device
			for (Iterator<Element> iterator = reservoirSubElements.iterator();
					iterator.hasNext(); ) {
				element = iterator.next();
				if (element.hasWaterControlDevice()) {
					waterControlDevice = element.getWaterControlDevice();
					if (waterControlDevice.getIndex() == this.getIndex()) {
						dssName.append(reservoirElement.getName() + "-");
						dssName.append(element.getName() + "-");
						foundDevice = true;
						break;
					}
				}
			}
			if (foundDevice) {
				break;
			}
		}
		// With an owner the result looks like "Res-Outlet-Intake-L2"; without one only the device
		// part such as "Intake-L2" is produced.
		dssName.append(_name + "-");
		dssName.append("L");
		dssName.append(id);
		
		return dssName.toString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Vector getActiveTSProxies(Vector aVector, int proxyTypes) {
		if (aVector == null) {
			aVector = new Vector ();
		}
		
		// Type 0 adds one decision proxy per port level, and a level without a proxy adds null;
		// type 1 and any other value add nothing.
		switch (proxyTypes) {
			case 1: {
				break;
			}
			case 0: {
				for(int i=0;i<_numberOfPortLevels;i++) 
				{
					aVector.add(getTSRecordProxy(getDSSBpart(i+1),VID_OPCTRL_DECISION));			
				}
				break;
			}
		}
		return aVector;	
	}

	@Override
		public GatedIntakeControlDevice clone() {
			GatedIntakeControlDevice clone = (GatedIntakeControlDevice)super.clone();
			
			// Arrays are copied to the clone's level count, padding or truncating them; port rows
			// are cloned one by one so the copies share no row objects.
			clone._invertElevationArray = (_invertElevationArray != null)?  Arrays.copyOf(_invertElevationArray, clone.getNumberOfPortLevels()) : null;
			clone._portNumberArray = (_portNumberArray != null)?  Arrays.copyOf(_portNumberArray, clone.getNumberOfPortLevels()) : null;
			
			clone._portRows = new ArrayList<WaterControlPortRowItem>();
			for (int i = 0; i < this._numberOfPortLevels; i++) {
				clone._portRows.add((WaterControlPortRowItem) this._portRows.get(i).clone());
			}
			
			return clone;
		}

		@Override
		public Object getFieldObject(Field field) {
			try {
				// Reflective read on this object; if access is refused the superclass handles the
				// field.
				return field.get(this);
			} catch (IllegalAccessException e) {
				return super.getFieldObject(field);
			}
		}

		@Override
		public boolean setFieldObject(Field field, Object object) {
			try {
				// Returns true on a direct set; a refused access or a value of the wrong type
				// falls back to the superclass.
				field.set(this,object);
			return true;
			} catch (IllegalAccessException e) {

			} catch (IllegalArgumentException iae) {

			}
			return  super.setFieldObject(field, object);
			}

		    @Override
		    public void initialize(RunTimeWindow runWindow) {
		// Each level's proxy must already exist, for example through updateTSProxyList, since it
		// is initialised here without a null check.
		flowContainers = new doubleArrayContainer[_numberOfPortLevels];

		for (int i = 0; i < _numberOfPortLevels; ++i)
		{
			TSRecordProxy trp = getTSRecordProxy(getDSSBpart(i+1), VID_OPCTRL_DECISION);
			trp.initialize(runWindow);
		    flowContainers[i] = trp.getTSContainer();
		}

		    }
		    @Override
		    public boolean equals(Object o)
	    {
	        // standard equals method
	    	if (this == o)
	    		return true;
			if ( (o == null) || (getClass() != o.getClass()) )
			{
				return false;
			}
			GatedIntakeControlDevice that = (GatedIntakeControlDevice)o;

			// Equality covers pool-elevation use, bed elevation, level count, port rows, name and
			// both arrays; the device type and flow containers are not compared.
			if (!(_usePoolElevation == that._usePoolElevation))
			{
				return false;
			}
			if (!(Double.compare(that._bedElevation,_bedElevation) == 0))
			{
				return false;
			}
			if (!(_numberOfPortLevels == that._numberOfPortLevels))
			{
				return false;
			}
			if (!(_portRows.equals(that._portRows) ))
			{
				return false;
			}
			if(!(_name.equals(that._name) ))
			{
				return false;
			}
			if (!Arrays.equals(_portNumberArray, that._portNumberArray))
			{
				return false;
			}
			if (!Arrays.equals(_invertElevationArray, that._invertElevationArray))
			{
				return false;
			}

			return true;

		    }

		    @Override
		    public int hashCode()
		    {
		    	// Built from the same fields equals compares, with the arrays hashed by content so
		    	// equal devices give equal hashes.
		    	int result = Objects.hash(_portRows, _name, _usePoolElevation, _bedElevation, _numberOfPortLevels);
		    	result = 31 * result + Arrays.hashCode(_portNumberArray);
		    	result = 31 * result + Arrays.hashCode(_invertElevationArray);
		    	return result;
		    }
		    
		}
