/*
 * Receives the close notice from a DSS list selector and, when the user accepted at least one
 * path, passes those data references on to the owning overrides panel.
 */
package hec.rss.client;

import hec.dssgui.DSSListSelector;
import hec.dssgui.DSSListSelectorParent;
import hec.heclib.dss.DataReference;

import java.util.Vector;

class AbstractElementOverridesPanel$DssPathSelectionListener implements DSSListSelectorParent
{
	private AbstractElementOverridesPanel panel;

	AbstractElementOverridesPanel$DssPathSelectionListener(AbstractElementOverridesPanel panel)
	{
		this.panel = panel;
	}
	
	@SuppressWarnings("unchecked")
	public void dssListSelectorClosed(boolean accepted, DSSListSelector caller)
	{
		Vector<DataReference> pathsVector = caller.getSelectionList();
		// A cancelled, null or empty selection leaves the panel untouched.
		if (!accepted || pathsVector == null || pathsVector.size() <= 0)
		{
			return;
		}
		panel.setDSSPathname(pathsVector);
	}
}
