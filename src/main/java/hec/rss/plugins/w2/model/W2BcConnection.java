package hec.rss.plugins.w2.model;

/**
 * This class connects a w2 input boundary condition.
 */
public class W2BcConnection implements Cloneable
{
	/**
	 * Codes for bcType. There is no setter, so the type is fixed at construction, and UNDEF (0) is
	 * the default.
	 */
	public static final int BC_TYPE_UNDEF=0;
	public static final int BC_TYPE_FLOW=1;
	public static final int BC_TYPE_TEMPERATURE=2;
	public static final int BC_TYPE_CONSTITUENT_CONC=3;
	
	private String w2ElementName; // w2 input file element identifier (ex: LP1)
	private String w2DownstreamFile; // w2 downstream connection file
	private String w2UpstreamFile; // w2 upstream connection file
	private int bcType=BC_TYPE_UNDEF;
	
	/**
	 * The values are stored as given, with no null checks.
	 */
	public W2BcConnection(String w2Element, int type, String downstreamFile, String upstreamFile)
	{
		w2ElementName=w2Element;
		w2DownstreamFile=downstreamFile;
		w2UpstreamFile=upstreamFile;
		bcType=type;
	}

	/**
	 * Return the w2 element name that boundary condition references.
	 * @return the w2 element name that boundary condition references (ex: LP1).
	 */
	public String getW2ElementName()
	{
		return w2ElementName;
	}

	/**
	 * Set the w2 element name that boundary condition references.
	 * @param elementId
	 */
	public void setW2ElementName(String elementId)
	{
		this.w2ElementName = elementId;
	}

	/**
	 * Return the downstream file name.
	 * @return the downstream file name.
	 */
	public String getW2DownstreamFile()
	{
		return w2DownstreamFile;
	}

	/**
	 * Set the downstream file name.
	 * @param downstreamFile
	 */
	public void setW2DownstreamFile(String downstreamFile)
	{
		this.w2DownstreamFile = downstreamFile;
	}

	/**
	 * Return the upstream file name.
	 * @return the upstream file name.
	 */
	public String getW2UpstreamFile()
	{
		return w2UpstreamFile;
	}

	/**
	 * Set the upstream file name.
	 * @param upstreamFile
	 */
	public void setW2UpstreamFile(String upstreamFile)
	{
		this.w2UpstreamFile = upstreamFile;
	}

	public int getBcType()
	{
		return bcType;
	}
}
