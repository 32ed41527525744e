/*
 * Handles the DSS selector window closing: it saves the selector's current directory in user
 * preferences, then passes any selected data containers to the panel and runs the panel's
 * selected-path action.
 */
package hec.rss.wq.dataSources.dss;

import hec.dssgui.DSSListSelector;
import hec.dssgui.DSSListSelectorParent;

import java.util.List;
import java.util.prefs.Preferences;

class BaseDssPanel$DssPathSelectionListener implements DSSListSelectorParent{
	private BaseDssPanel panel;
	
	BaseDssPanel$DssPathSelectionListener(BaseDssPanel panel) {
		this.panel=panel;
	}
	
	@Override
	public void dssListSelectorClosed(boolean success, DSSListSelector caller) {
		if (this.panel._selectFrame != null) {
			// The preferences node is keyed by this class's package, so every selector in the
			// package writes the same lastDirectory entry.
			final Preferences prefs = Preferences.userNodeForPackage(this.getClass());
			prefs.put("lastDirectory", this.panel._selectFrame.getDirectory());
		}
		final List[] dataContainerLists = caller.getSelectedDataContainers();
		// With nothing selected (null or empty array) it stops here; the directory has already
		// been saved, but neither setDataContainer nor the action runs.
		if (dataContainerLists == null || dataContainerLists.length == 0) {
			return;
		}
		this.panel.setDataContainer(dataContainerLists);
		if (this.panel._selectedPathAction != null) {
			this.panel._selectedPathAction.run();
		}
	}
}
