package hec.rss.plugins.opsupport.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents a G2DObject and its associated line properties, 
 * which are typically applied to the associated plot objects.
 * There can be more than 1 line property for a plot object (i.e. multi-colored line)
 */
public class OpSupportPlotLine
{
	private int viewport = 0;
	private G2dObject g2dObject = null;
	/**
	 * The list passed to the first constructor is stored as is, and getLineProperties returns that
	 * same list, so a change made through either reference shows up in both.
	 */
	private List<G2dLineProperties> lineProperties = null;
	
	public OpSupportPlotLine(int viewport, G2dObject g2dObject, List<G2dLineProperties> properties)
	{
		this.viewport = viewport;
		this.g2dObject = g2dObject;
		this.lineProperties = properties;
	}
	
	/**
	 * Sets as the lineProperties to a list containing the single property
	 * 
	 * @param viewport
	 * @param g2dObject
	 * @param property is added as the first entry in a newly constructed ArrayList<G2dLineProperties>.
	 */
	public OpSupportPlotLine(int viewport, G2dObject g2dObject, G2dLineProperties property)
	{
		// Wrapped in a new ArrayList because Arrays.asList returns a fixed-size list. The returned
		// list can then take more properties, for example for a multi-colored line.
		this(viewport, g2dObject, new ArrayList<G2dLineProperties>(Arrays.asList(property)));
	}

	public int getViewport()
	{
		return viewport;
	}

	public void setViewport(int viewport)
	{
		this.viewport = viewport;
	}

	public G2dObject getG2dObject()
	{
		return g2dObject;
	}

	public void setG2dObject(G2dObject g2dObject)
	{
		this.g2dObject = g2dObject;
	}

	public List<G2dLineProperties> getLineProperties()
	{
		return lineProperties;
	}
}
