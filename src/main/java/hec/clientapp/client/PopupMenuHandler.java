package hec.clientapp.client;

import hec.lang.NamedType;
import hec.map.LocalPt;

/**
 * Shows the menu of objects selected on a simulation mode's map.
 */
public interface PopupMenuHandler
{
	/** @return true when a menu was shown */
	boolean objectPopupMenu(NamedType[] selectedObjs, LocalPt pt);
}
