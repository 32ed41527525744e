/*
 * Refills the panel's workspace table each time the selection in its locations table settles on a
 * row. It reads and writes the panel's package-visible tables and server handle directly. The
 * panel must be built and have had setAppServer called before workspaces can load; until then each
 * event only clears the table.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.model.WatershedLocation;

import java.awt.Cursor;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LocationSelectionListener implements ListSelectionListener
{
	private SelectWatershedWizardPanel panel;

	LocationSelectionListener(SelectWatershedWizardPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{

		// Skips the intermediate events fired while a selection is still changing, so the server
		// is asked only once per settled selection.
		if (e.getValueIsAdjusting())
		{
			return;
		}

		// The table is cleared before the server check, so old workspaces disappear even when
		// nothing new can be fetched.
		panel._workspaceTable.deleteCells();

		// get workspace names from server
		if (panel._rmiApp == null)
		{
			System.out.println("null rmiapp");
			return;
		}
		int rowToUpdate = panel._locationsList.getSelectedRow();
		if (rowToUpdate >= 0)
		{
			Object rowObj = panel._locationsList.getValueAt(rowToUpdate, 0);
			if (rowObj instanceof WatershedLocation)
			{
				WatershedLocation wl = (WatershedLocation) rowObj;
				try
				{
					panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					String dir = wl.getDirectory();
					String baseDir = ClientApp.app().getBaseWkspDirectory();
					if (baseDir != null)
					{
						// The base directory is appended directly, with no separator inserted
						// between the two strings.
						dir = dir.concat(baseDir);
					}
					// get the workspaces in the directory from the server
					Vector workspaceList = panel._rmiApp.getWorkspaces(ClientApp.app().getUser(), dir);
					// populate the workspace list
					panel.setAvailableWorkspaces(workspaceList);
					// update the selection to the first item.
					panel._workspaceTable.updateSelection(0, 0, false, false);

				}
				catch (RemoteException rexception)
				{
					System.out.println("RMI Error getting list of watershed from Server. " + rexception);
				}
				finally
				{
					// This runs in finally so the wait cursor is restored even after a remote
					// failure.
					panel.setCursor(Cursor.getDefaultCursor());

				}
			}
			else
			{
				System.out.println("no watershed location selected");
			}
		}

		return;

	}
}
