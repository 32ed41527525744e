package hec.rss.model;

import java.io.Serializable;

/*
 *  This Class  represents the Reservoir properties of elevation, storage and area.
 */

public class CapacityRecord
  implements Serializable,
             Cloneable
{

	/**
	 * NEGATIVE_INFINITY marks a value that has not been set.
	 */
	public	double	elev = Double.NEGATIVE_INFINITY;
	public	double	stor = Double.NEGATIVE_INFINITY;
	public	double	area = Double.NEGATIVE_INFINITY;
	
	public CapacityRecord()
	{
		super();
		elev = Double.NEGATIVE_INFINITY;
		stor = Double.NEGATIVE_INFINITY;
		area = Double.NEGATIVE_INFINITY;
	}
	
	public CapacityRecord(double elev, double stor, double area)
	{
		super();
		this.elev = elev;
		this.stor = stor;
		this.area = area;
	}
	
	/**
	 * Return a copy of this object, or null if it cannot be cloned.
	 */
	public synchronized Object clone() {
		// All fields are primitives, so the shallow copy from super.clone() is fully independent
		// of this record.
		CapacityRecord rec = null;
        try {
            rec = (CapacityRecord) super.clone();
        }
        catch (CloneNotSupportedException cnse) {
        }
        return rec;
    }	
}
