package hec.rss.model;

import hec.clientapp.model.ManagerProxyListManager;

/**
 * This class is the ManagerProxy class for a single layer of the Network 
 * importer.
 */
public class ImportNetworkWorkspace extends ManagerProxyListManager 
{
	
}
