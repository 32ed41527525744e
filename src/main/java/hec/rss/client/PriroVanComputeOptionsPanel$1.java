/*
 * Resets the owning panel's three numeric fields to the server's default compute values when the
 * reset button fires. It gets the rss workspace through the panel, reads RssComputeOptions, copies
 * the default values into the panel's package-private fields and marks the panel modified. Nothing
 * is sent to the server here; the values reach it only when the panel's savePanel runs.
 */
package hec.rss.client;

import hec.rss.RssRmiWorkspace;
import hec.rss.server.RssComputeOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;

class PriroVanComputeOptionsPanel$1
	implements ActionListener
{
	private PriroVanComputeOptionsPanel panel;
	
	PriroVanComputeOptionsPanel$1(PriroVanComputeOptionsPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		RssRmiWorkspace workspace = panel.getRssRmiWorkspace();
		// With no client or rss workspace there are no defaults to read, so the click is ignored
		// without a message.
		if (workspace == null)
		{
			return;
		}
		RssComputeOptions options = null;
		try
		{
			options = workspace.getRssComputeOptions();
		}
		catch (RemoteException ee)
		{
			StringBuilder message = new StringBuilder("An error occurred while trying to get the PriroVan Compute Options to the server.\n");
			message.append(ee.getMessage());
			JOptionPane.showMessageDialog(panel, message.toString(), "Error!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Uses the getDefault getters rather than the current-value getters that fillPanel uses,
		// so any typed values in these three fields are overwritten.
		panel._minPassesText.setValue(options.getDefaultMinComputePasses());
		panel._substepsText.setValue(options.getDefaultStorCalcSubSteps());
		panel._storErrFacText.setValue(options.getDefaultStorCalcErrTolFac());
		// The checkboxes and the rest of the form are untouched; only the dirty flag tells the
		// host that a save is needed.
		panel.setModified(true);
	}
}
