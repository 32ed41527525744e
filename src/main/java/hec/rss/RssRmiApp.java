package hec.rss;

import hec.clientapp.rmi.csinterface.RmiApp;

/**
 * Declares no methods beyond those of RmiApp.
 */
public interface RssRmiApp extends RmiApp
{
    // RSS specific messages/queries to the main application
	
}
