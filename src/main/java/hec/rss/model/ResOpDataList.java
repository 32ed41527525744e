package hec.rss.model;

import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiDataList;

/**
 *  Class: ResOpDataList
 *  Description: handles ResOp data lists that do not load entire content into memory
 */

public class ResOpDataList extends AsciiSplitDataList
{
	/**
	 * Creates a cached data list from the passed in rmi data list values.
	 */
	public ResOpDataList(RmiDataList rdl, DataListContainer outer, String dataDir) {
		// All behavior is inherited. The constructor only passes its arguments through.
		super(rdl, outer, dataDir);
	}
}
