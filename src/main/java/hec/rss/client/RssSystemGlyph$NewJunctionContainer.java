package hec.rss.client;

import hec.rss.model.JunctionElement;

/**
 * This is a simple collection/struture of data to indicate whether a given Junction will be a "new" Junction if made a node
 * We need information for both reaches that we are processing
 */
class RssSystemGlyph$NewJunctionContainer {
	/**
	 * The first Junction that might be new
	 */
	JunctionElement firstJunction;
	
	/**
	 * The second junction that might be new
	 */
	JunctionElement secondJunction;
	
	/**
	 * Flag indicating if the first junction is, in fact, new
	 */
	boolean firstJunctionFlag = false;
	
	/**
	 * Flag indicating if the second junction is, in fact, new
	 */
	boolean secondJunctionFlag = false;
}
