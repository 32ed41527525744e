/*
 * Points to an engine time series with a multiplier, a step offset and a kind, value or limit. The
 * three-argument constructor defaults the kind to value.
 */
package hec.rss.model.engine;

import java.util.Objects;

public class RSTSRef
{
	@Override
	public String toString()
	{
		if (ts == null)
			return "null ts";
		return ts.toString();
	}

	private RSEngineTS ts;
	private double multiplier;
	private int offset;
	private RSTSRef$REFTYPE refType;
	
	public RSTSRef(RSEngineTS ts, double multiplier, int offset)
	{
		refType = RSTSRef$REFTYPE.VALUE;
		this.ts = ts;
		this.multiplier = multiplier;
		this.offset = offset;
	}

	public RSTSRef(RSEngineTS ts, double multiplier, int offset, RSTSRef$REFTYPE type)
	{
		this.ts = ts;
		this.multiplier = multiplier;
		this.offset = offset;
		this.refType = type;
	}
	
	public RSEngineTS getTS()
	{
		return ts;
	}

	public double getMultiplier()
	{
		return multiplier;
	}
	
	public int getOffset()
	{
		return offset;
	}
	
	public void setRefType(RSTSRef$REFTYPE refType)
	{
		this.refType = refType;
	}
	
	public RSTSRef$REFTYPE getRefType()
	{
		return refType;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if (obj == this) 
		{
			return true;
		}
	 
		if (!(obj instanceof RSTSRef))
		{
			return false;
		}
		// object must be an RSTSRef at this point
		RSTSRef test = (RSTSRef)obj;
		
		// Equality uses series identity and offset only, so refs to the same series and offset but
		// with different multipliers or kinds are equal and collide in sets and maps.
		if ((test.ts == this.ts) && (test.offset == this.offset))
			return true;
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same two fields that equals compares, so equal refs hash alike.
		return Objects.hash(ts, offset);
	}
}
