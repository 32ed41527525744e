package com.ixnebex.geojson;

/**
 * Uniquely identifies a feature represented by the geom.
 */
public class Id<T> {
	String valueName;

	/**
	 * Stores the name as given; null or empty is not rejected.
	 */
	public Id(final String valueName) {
		this.valueName = valueName;
	}

}
