package hec.rss.plugins.w2.model;

import rma.util.FixedWidthFileReader;
import rma.util.RMAIO;

/**
 * Parse W2 flow records from the W2 model .csi file.
 */
public class W2flow implements Cloneable
{
	/**
	 * Column widths of a .csi line: name 16, type 16, description 24, units 16, count field 10,
	 * path 62. One reader is shared by all calls.
	 */
	private static FixedWidthFileReader columnReader=new FixedWidthFileReader(new int[]{16,16,24,16,10,62});
	private String name;
	private String description;
	private String path;
	private String param; // flow
	private String type; // Inflow, Outflow, Precipitation, ...
	private int count; // number of flows of the specific type
	private String units; // flow units (either "cub ft/s" or "cub m/s")
	private int index; // index of this flow.
	
	public W2flow(String name, String path, String description, String param, String type, int count, String units)
	{
		this.name=name;
		this.path=path;
		this.description=description;
		this.param=param;
		this.type=type;
		this.count=count;
		this.units=units;
	}
	
	/**
	 * Return the W2 flow name.
	 */
	public String getName()
	{
		return name;
	}
	public String getPath()
	{
		return path;
	}
	public String getDescription()
	{
		return description;
	}
	public String getParam() 
	{
		return param;
	}
	public String getType()
	{
		return type;
	}
	public int getCount() 
	{
		return count;
	}
	public String getUnits()
	{
		return units;
	}
	public String toString()
	{
		return name;
	}
	/**
	 * Only the name is compared; every other field is ignored.
	 */
	public boolean equals(W2flow other)
	{
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (name.equals(other.name) == false)
			return false;
		return true;
	}

	/**
	 * Parse the line associated with a flow.  If the line is not for a flow, return null.
	 * precipitation record
	 * 		flow            PreciRain    78.0000      /Precipitation/Outflow  /IR-MONTH/EXAMPLE                           //
	 * 
	 *    catchment, tributary, and ungaged flow record: types of flow
	 *    "Catchment Flow, Downstream                          Inflow    2100 /Outflow   /IR-MONTH/EXAMPLE                           //"
	 *    "Ungaged Flow, Downstream                            Inflow	    1 /Inflow    /IR-DAY  /EXAMPLE                           //"
	 *    "Tributary Flow,                 Trb1                Inflow      0 /Outflow   /IR-MONTH/EXAMPLE                           //"
	 *    
	 * @param line A single line in the w2 model .csi file.
	 * @return The W2flow object if the input line contains flow data, else null.
	 */
	public static W2flow parseTableLine(String line)
	{
		String results[];
		W2flow flow;
		String name;
		String paramType;
		String type;
		String desc;
		String units;
		int count;
		String path;
		
		flow=null;
		
		results=columnReader.parseLine(line);
		
		// A line that splits into fewer than six columns is not a flow, so the result is null.
		if (results.length >= 6)
		{
			name=results[0];
			type=results[1];
			desc=results[2];
			// Precipitation records are recognized by the third column and skipped.
			if ("precipitation".equalsIgnoreCase(desc))
				return null;
			units=results[3];
			paramType=results[4];
			path=results[5];
			count = RMAIO.parseInt(RMAIO.getType(paramType, "/"));
			// The count is read from the slash-separated fifth column.
			count = RMAIO.parseInt(RMAIO.getParam(paramType, "/"));
			// param is always "flow", and index stays 0 until setIndex is called.
			flow=new W2flow(name, path, desc, "flow", type, count, units);
		}

		return flow;
	}

	/*
	 * Return a copy of this object.
	 */
	public W2flow clone()
	{
		W2flow flow=null;
		try
		{
			flow=(W2flow)super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			System.out.println("clone: exception "+e);
		}

		return flow;
	}

	public void setIndex(int idx)
	{
		index = idx;
	}
	
	public int getIndex()
	{
		return index;
	}

	public boolean isOutput() {
		// A type of "outflow", in any case, marks the flow as output. All other types count as
		// inputs.
		return "outflow".equalsIgnoreCase(type);
	}
}
