/*
 * Isocline plot object for water-quality results that inherits all behaviour unchanged.
 */
package hec.rss.wq.client.results;

import com.ixnebex.paint.isoclineg2dplot.IsoclineG2dObject;

/**
 * The Class WQIsoclineG2dObject.
 */
public class WQIsoclineG2dObject extends IsoclineG2dObject {
	
	public WQIsoclineG2dObject() {
		
	}

}
