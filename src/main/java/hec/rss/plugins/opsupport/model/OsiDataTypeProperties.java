package hec.rss.plugins.opsupport.model;

import hec.gfx2d.DataTypeProperties;

/**
 *  Holds 'state' information for the data type. The draw/non draw state is stored here.
 */
public class OsiDataTypeProperties extends DataTypeProperties
{
	/**
	 * Uses <code>true</code> to indicate the data type will be marked with a small square
	 * marker. 
	 */
	private boolean _drawn;

	/**
	 * Sets the draw state for the data type. If <code>true</code> the data type 
	 * should be marked with a small square marker.
	 *@param isDraw new draw state.
	 * 
	 */
    public void setDrawn( boolean isDraw)
    {
    	// Only stores the flag. OsiDataType.isDrawn and setDrawn delegate here.
    	_drawn = isDraw;
    }
    /**
     * Returns the current draw state of data type.
     * @return state of draw, false unless set.
     */
    public boolean isDrawn()
    {
    	return _drawn;
    }
}
