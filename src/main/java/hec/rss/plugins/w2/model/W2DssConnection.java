package hec.rss.plugins.w2.model;

import hec.rss.plugins.DssConnection;

/**
 * This class maps a w2 input boundary condition to a model Dss Time Series source.
 */
public class W2DssConnection extends DssConnection implements Cloneable
{
	private String w2Name; // w2 input file element identifier (ex: LP1)
	private String w2File; // w2 input file name (ex: LP1dnstr.opt)
	private String flowType;
	/**
	 * -1 marks a single flow of this type. Otherwise this is the zero-based position among
	 * flowCount flows.
	 */
	private int flowIndex=-1;
	private int flowCount;
	
	public W2DssConnection(String w2Identifier, String w2File, 
		String dssFilename, String dssPathname, int direction, String flowType, 
		int flowIndex, int flowCount)
	{
		super(dssFilename, dssPathname, direction);
		this.w2Name=w2Identifier;
		this.w2File=w2File;
		this.flowType=flowType;
		this.flowIndex=flowIndex;
		this.flowCount=flowCount;
	}

	/**
	 * Return the w2 element name that dss pathname is mapped to.
	 * @return the w2 element name that dss pathname is mapped to.
	 */
	public String getW2Name()
	{
		return w2Name;
	}

	/**
	 * Set the w2 element name that dss pathname is mapped to.
	 * @param elementId
	 */
	public void setW2Name(String elementId)
	{
		this.w2Name = elementId;
	}

	/**
	 * Return the w2 file that pathname maps to.
	 * @return the w2 file that pathname maps to.
	 */
	public String getW2File()
	{
		return w2File;
	}

	/**
	 * Set the file that element data is either read from or written to.
	 * @param w2FileName The name of the w2 file.
	 */
	public void setW2File(String w2FileName)
	{
		this.w2File = w2FileName;
	}
	
	/**
	 * return the flow type identifier.
	 * @return flow type identifier (ex: "Inflow")
	 */
	public String getFlowType()
	{
		return flowType;
	}

	/**
	 * Return the flow type index.
	 * @return The zero-based flow type index, or -1 if single flow type.
	 */
	public int getFlowIndex()
	{
		return flowIndex;
	}
	
	/**
	 * Return the number of flows of this type.
	 * @return The number of flows of this type.
	 */
	public int getFlowCount()
	{
		return flowCount;
	}

	/*
	 * Return a copy of this object.
	 */
	public W2DssConnection clone()
	{
		// The fields declared here are strings and ints, so a shallow copy covers them.
		W2DssConnection conn=(W2DssConnection)super.clone();

		return conn;
	}
	
	public String toString()
	{
		String text=flowType+" "+w2Name;
		if (flowIndex>=0)
		{
			// The index is shown one-based, with no spaces around "of". Example: type "Inflow",
			// name "Br1", index 1 and count 3 give "Inflow Br1 2of3".
			text=text.concat(" "+(flowIndex+1)+"of"+flowCount);
		}
		return text;
	}
}
