/*
 * Describes how a release is allocated across elements, using an allocation type, a list of
 * release elements and release units. The allocation type is one of three constants. The type also
 * gates the list: setAllocationType empties it on a change, and addReleaseElement drops any object
 * whose container class does not match, so the list holds one element class. clone copies each
 * element. Reflective field get and set serve ASCII serialization, and outputReport writes the
 * type and elements as attributes and children of a JDOM element.
 */
package hec.rss.model;

import hec.heclib.util.intContainer;
import hec.io.AsciiSerializable;
import hec.model.IntToDoubleArrayContainer;
import hec.model.IntToDoubleContainer;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ReleaseAllocation implements AsciiSerializable, AltInputReportInfc, Cloneable
{
	/**
	 * Allocation type codes; they double as indexes into RELEASE_NAMES, so the order of the two
	 * must match.
	 */
	public static final int SEQUENTIAL_RELEASE = 0;
	public static final int BALANCED_RELEASE = 1;
	public static final int STEPPED_RELEASE = 2;
	

	private String _name;
	private String _description;
	private int _allocationType = BALANCED_RELEASE;
	/**
	 * Holds intContainer elements for sequential, IntToDoubleContainer for balanced and
	 * IntToDoubleArrayContainer for stepped allocations, as enforced by addReleaseElement.
	 */
	private List _releaseList = new ArrayList();
	private int _releaseUnits;
	
	public static final String SEQUENTIAL_RELEASE_NAME = "Sequential";
	public static final String BALANCED_RELEASE_NAME = "Balanced";
	public static final String STEPPED_RELEASE_NAME = "Stepped";
	/**
	 * Release unit codes; the first two also index RELEASE_UNITS.
	 */
	public static final int FLOW_CAPACITY = 0;
	public static final int PERCENT_GATE_OPENING = 1;
	public static final int GATE_OPENING_HEIGHT = 2;
	
	public static final String[] RELEASE_NAMES = new String[] {
			SEQUENTIAL_RELEASE_NAME,
			BALANCED_RELEASE_NAME,
			STEPPED_RELEASE_NAME};
	
	public static final String RELEASE_UNIT_CAPACITY = "% Release Capacity";
	public static final String RELEASE_UNIT_PERC_GATE_OPENING = "% Gate Opening";
	
	public static final String[] RELEASE_UNITS = {RELEASE_UNIT_CAPACITY, RELEASE_UNIT_PERC_GATE_OPENING};
	
	public ReleaseAllocation()
	{
	}

	/**
	 * Goes through setAllocationType, so an out-of-range type throws IllegalArgumentException here
	 * too.
	 */
	public ReleaseAllocation(int type)
	{
		this();
		
		setAllocationType(type);
	}
		
	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		// Null and empty names are rejected and the previous name is kept.
		if(name == null || name.isEmpty())
		{
			throw new IllegalArgumentException("Invalid Release Allocation name.  Name cannot be NULL or Empty");
		}
		
		_name = name;
	}

	public void setDescription(String description) 
	{
		// Null is stored as an empty string, so a description set here is never null.
		_description = description == null ? "" : description;
	}

	@Override
	public synchronized Object clone() throws CloneNotSupportedException
	{
		// The shallow copy from super.clone shares the list, so a new list is built below with
		// fresh copies of each element; elements of any other class are left out of the clone.
		ReleaseAllocation cloneObj = (ReleaseAllocation)super.clone();
		
		if(_releaseList != null)
		{
			int size = _releaseList.size();
			cloneObj._releaseList = new ArrayList(size);
			for(int n = 0; n < size; ++n)
			{
				Object element = _releaseList.get(n);
				if(element instanceof IntToDoubleContainer)
				{
					IntToDoubleContainer con = (IntToDoubleContainer)element;
					cloneObj._releaseList.add(new IntToDoubleContainer(con.intValue, con.doubleValue));
				}
				else if(element instanceof intContainer)
				{
					cloneObj._releaseList.add(new intContainer(((intContainer)element).value));
				}
				else if(element instanceof IntToDoubleArrayContainer)
				{
					IntToDoubleArrayContainer con = (IntToDoubleArrayContainer)element;
					cloneObj._releaseList.add(con.clone());
				}
			}
		}
		return cloneObj;
	}
	
	public int getAllocationType()
	{
		return _allocationType;
	}

	public String getAllocationTypeString()
	{
		// Returns null for a type outside 0..2, which the setters in this class reject.
		if(_allocationType >= 0 && _allocationType < RELEASE_NAMES.length)
		{
			return RELEASE_NAMES[_allocationType];
		}
		return null;
	}
	
	public void setAllocationType(int type)
	{
		if(type < SEQUENTIAL_RELEASE || type > STEPPED_RELEASE)
		{
			throw new IllegalArgumentException("Invalid Release Allocation Type " + type);			
		}
		// A type change empties the list because its elements belong to the old type's container
		// class; setting the same type keeps them. For example, switching from balanced to stepped
		// drops every weight.
		if(_allocationType != type)
		{
			_releaseList.clear();
		}
		_allocationType = type;
	}
	
	public void setAllocationType(String name)
	{
		// Matching ignores case, so "stepped" selects STEPPED_RELEASE; an unknown name throws
		// IllegalArgumentException.
		for(int n = 0; n < RELEASE_NAMES.length; ++n)
		{
			if(RELEASE_NAMES[n].equalsIgnoreCase(name))
			{
				setAllocationType(n);
				return;
			}
		}
		throw new IllegalArgumentException("Invalid Release Allocation Name " + name);			

	}
	
	public void addReleaseElement(Object containerObject)
	{
		// Null is ignored, as is any object whose class does not match the current allocation
		// type; neither case reports an error.
		if(containerObject == null)
		{
			return;
		}
		switch(_allocationType)
		{
		case SEQUENTIAL_RELEASE:
			if(containerObject instanceof intContainer)
			{
				_releaseList.add(containerObject);
			}
			break;
		case BALANCED_RELEASE:
			if(containerObject instanceof IntToDoubleContainer)
			{
				_releaseList.add(containerObject);
			}
			break;
		case STEPPED_RELEASE:
			if(containerObject instanceof IntToDoubleArrayContainer)
			{
				_releaseList.add(containerObject);
			}						
			break;
		}
	}

	public void setReleaseUnits(int releaseUnits)
	{
		// No range check here: values outside RELEASE_UNITS make getReleaseUnitsString return
		// null.
		_releaseUnits = releaseUnits;
	}
	
	public void setReleaseUnits(String releaseUnits)
	{
		// Case-insensitive match; an unknown name leaves the units unchanged without an error.
		for(int n = 0; n < RELEASE_UNITS.length; ++n)
		{
			if(RELEASE_UNITS[n].equalsIgnoreCase(releaseUnits))
			{
				setReleaseUnits(n);
			}
		}
	}
	
	public List getAllocationList()
	{
		// Returns the live list, not a copy, so elements added through it skip the type check in
		// addReleaseElement.
		return _releaseList;
	}
	
	public int getReleaseUnits()
	{
		return _releaseUnits;
	}
	
	public String getReleaseUnitsString()
	{
		// RELEASE_UNITS has two entries, so GATE_OPENING_HEIGHT (2) yields null here as well.
		if(_releaseUnits >= FLOW_CAPACITY && _releaseUnits < RELEASE_UNITS.length)
		{
			return RELEASE_UNITS[_releaseUnits];
		}
		else
		{
			return null;			
		}
	}

	public String paramString()
	{
		StringBuffer sb = new StringBuffer();
		// Indexes RELEASE_NAMES directly, so an out-of-range type throws
		// ArrayIndexOutOfBoundsException.
		sb.append("Allocation Type:" + RELEASE_NAMES[_allocationType]);
		sb.append(" ReleaseList:");
		sb.append(_releaseList);
		// Units are listed only for stepped allocations.
		if(_allocationType == STEPPED_RELEASE)
		{
			sb.append(" Release Units:" + _releaseUnits);
		}
		return sb.toString();
	}

	public Object getFieldObject(Field itemField)
	{
		// An inaccessible field yields null rather than an exception.
		Object obj = null;
		try
		{
			obj = itemField.get(this);
		}
		catch(IllegalAccessException e)
		{
		}
		return obj;
	}

	public boolean setFieldObject(Field itemField, Object value)
	{
		// Returns false when the field is inaccessible or the value's type does not fit it.
		try
		{
			itemField.set(this, value);
		}
		catch(IllegalAccessException e)
		{
			return false;
		}
		catch(IllegalArgumentException e)
		{
			return false;
		}
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see hec.rss.model.reports.AltInputReportInfc#outputReport(hec.rss.model.reports.AlternativeInputReport, org.jdom.Element)
	 */
	@Override
	public void outputReport(AlternativeInputReport inputReport, org.jdom.Element parentElem)
	{
		// The type is written as its numeric code, not its name.
		parentElem.setAttribute("AllocationType", Integer.toString(_allocationType));
		
		if(_releaseList != null)
		{
			int length = _releaseList.size();
			// Every element sets its attributes on the same parent element. Only stepped elements
			// also add a child, a Capacity element that holds the element's double vector as array
			// elements.
			for(int n = 0; n < length; ++n)
			{
				Object element = _releaseList.get(n);
				if(element instanceof IntToDoubleContainer)
				{
					IntToDoubleContainer con = (IntToDoubleContainer)element;
					parentElem.setAttribute("ElementID", Integer.toString(con.intValue));
					parentElem.setAttribute("Weight", Double.toString(con.doubleValue));
				}
				else if(element instanceof intContainer)
				{
					parentElem.setAttribute("Sequential", Double.toString(((intContainer)element).value));
				}
				else if(element instanceof IntToDoubleArrayContainer)
				{
					IntToDoubleArrayContainer con = (IntToDoubleArrayContainer)element;
					parentElem.setAttribute("ElementID", Integer.toString(con.intValue));
					org.jdom.Element arrayParent = new org.jdom.Element("Capacity");
					parentElem.addContent(arrayParent);
					XMLUtilities.createArrayElements(arrayParent, con.doubleVector.toArray());
				}
			}
		}
	}
}
