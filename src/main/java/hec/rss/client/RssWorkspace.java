package hec.rss.client;

import hec.clientapp.client.ClientWorkspace;

import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * Container for a workspace
 */
public class RssWorkspace extends ClientWorkspace {
	/**
	 * Constructor for RSS Workspace
	 * @param rss App for which this is a workspace
	 * @param wrap remote wrapper passed to the base workspace
	 */
	public RssWorkspace(RSS rss, RemoteWrapper wrap) {
		// Passes the RSS app and remote wrapper straight to the base workspace.
		super(rss, wrap);
	}

}
