package hec.rss.model;

import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiDataList;

/**
 *  Class: ResSysOpDataList
 *  Description: handles ResSysOp data lists that do not load entire content into memory
 */

public class ResSysOpDataList extends AsciiSplitDataList
{
	/**
	 * Creates a cached data list from the passed in rmi data list values.
	 */
	public ResSysOpDataList(RmiDataList rdl, DataListContainer outer, String dataDir) {
		// Behavior comes entirely from AsciiSplitDataList. The constructor only forwards its
		// arguments.
		super(rdl, outer, dataDir);
	}
}
