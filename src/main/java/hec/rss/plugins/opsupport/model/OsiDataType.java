package hec.rss.plugins.opsupport.model;

import hec.gfx2d.DataType;
import hec.gfx2d.DataTypeProperties;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * DataType whose properties are OsiDataTypeProperties. It adds a drawn flag and filtered access to
 * marker lines.
 */
public class OsiDataType extends DataType
{
	/**
	 * Empty list returned when no marker lines have been added.
	 */
	private static final List<G2dMarkerProperties> _emptyMarkerLines =
		new ArrayList<G2dMarkerProperties>(1);
	static
	{
		G2dLineProperties lineProps = new G2dLineProperties();
		lineProps.setLineColor( Color.blue);
	}

	public OsiDataType()
	{
		super();
	}
	
	public OsiDataType(String name)
	{
		super(name);
	}


	/**
	 * @return true if a small square is placed at each data point location.
	 */
	public boolean isDrawn()
	{
		return getProperties().isDrawn();
	}
	
	/**
	 * @param isDrawn if true will place a small square at each data point location.
	 */
	public void setDrawn(boolean isDrawn)
	{
		getProperties().setDrawn( isDrawn);
	}


	/**
	 * Returns the properties held by this <code>OsiDataType</code> object, cast as instance of
	 * class {@link OsiDataTypeProperties}.
	 */
	public OsiDataTypeProperties getProperties()
	{
		// The cast holds only because createProperties below returns OsiDataTypeProperties.
		// Overriding that method with another type breaks this.
		return (OsiDataTypeProperties)super.getProperties();
	}


	// ----- protected methods ---------------------------------------------------------------

	/** Instantiates new instances of
	 * {@link OsiDataTypeProperties}. */
	protected DataTypeProperties createProperties()
	{
		// Must stay an OsiDataTypeProperties for getProperties() to work.
		return new OsiDataTypeProperties();
	}


	// ----- public methods ------------------------------------------------------------------------

	/** Adds the specified <code>G2dMarkerProperties</code> to this
	 * <code>OsiDataType</code>.  If the <code>G2dMarkerProperties</code> is
	 * <code>null</code>, this method performs no work and just returns.
	 *
	 * @param properties an instance of class
	 *                   {@link hec.gfx2d.G2dMarkerProperties}.*/
	public void addMarkerLineProperties(G2dMarkerProperties properties)
	{
		if (properties == null)
		{
			return;
		}
		super.addPlotProperties(properties);
	}


	/** Returns the marker lines that have been add to the data type, if any.
	 * If there are none, will return a shared list of size zero. Objects
	 * are guaranteed to be of type G2dMarkerProperties.
	 */
	public List<G2dMarkerProperties> getMarkerLinesList()
	{
		// Only G2dMarkerProperties entries are kept. Other plot properties are skipped.
		List plots = getPlotProperties();
		List<G2dMarkerProperties> list = new ArrayList<G2dMarkerProperties>();
		
		for( int i = 0; i < plots.size(); ++i)
		{
			if( plots.get(i) instanceof G2dMarkerProperties)
			{
				list.add((G2dMarkerProperties)plots.get(i));
			}
		}
		if ( list.size() == 0)
		{
			// One static list shared by every instance, so callers must not add to it. A non-empty
			// result is a new list, and changing it does not affect this data type.
			return _emptyMarkerLines;
		}
		return list;
	}
}
