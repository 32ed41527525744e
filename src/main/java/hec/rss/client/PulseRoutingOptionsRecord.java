/*
 * Holds one row of the pulse-routing table: reservoir name, release outlet name, whether the
 * default pulse flow applies, and a row-specific pulse flow. clone copies pulseFlow_pd separately,
 * so the copy does not share that object.
 */
package hec.rss.client;

import hec.data.ParamDouble;

import java.io.Serializable;

public class PulseRoutingOptionsRecord implements Serializable, Cloneable
{
	public String 	reservoirName = "", 
	                releaseOutletName = "";
	public boolean useDefault = true;

	public ParamDouble pulseFlow_pd = new ParamDouble();

	public PulseRoutingOptionsRecord()
	{
	}

	/**
	 * Creates a copy of this element
	 */
	public synchronized Object clone()
	{
		try
		{
			PulseRoutingOptionsRecord elem = (PulseRoutingOptionsRecord) super.clone();

			elem.pulseFlow_pd = (ParamDouble) pulseFlow_pd.clone();

			return elem;
		}
		catch (CloneNotSupportedException e) { }

		return null;
	}
}
