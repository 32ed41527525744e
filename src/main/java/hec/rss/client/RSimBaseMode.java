/*
 * Declares what a reservoir system editing mode offers the client: its popup menu handler, locking
 * of the network configuration and the GUI update that follows, editors for reservoirs, reaches,
 * diversions, diverted outlets and junctions, either the current one or one named by id, and
 * access to the edited RssSystem.
 */
package hec.rss.client;

import hec.clientapp.client.PopupMenuHandler;
import hec.rss.model.RssSystem;

public interface RSimBaseMode {

	
	/**
	 * Return this mode's popup menu handler.
	 * 
	 * @return This mode's popup menu handler.
	 */
	public PopupMenuHandler getPopupMenuHandler();

	public boolean isNetworkLocked();

	public void editConfiguration();

	public boolean lockConfiguration(boolean lockConfiguration);

	public void updateGUIState(boolean isUnlocked);

	public void editReservoir();

	public void editReservoir(String reservoir);

	public void editReach();

	public void editReach(String reachId);

	public void editDiversion();

	public void editDiversion(String diversion);

	public void editDivertedOutlet(String divertedOutlet);
	
	public void editJunction();

	public void editJunction(String junction);

	public boolean hasWriteLock();
	
	public RssSystem getNetwork();
	
	public String getGlyphClassName();

}
