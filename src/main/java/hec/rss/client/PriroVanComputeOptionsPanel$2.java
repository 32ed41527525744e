/*
 * Opens a GlobalRocEditor on the compute options fetched from the server when the ROC edit button
 * fires. It follows the same workspace lookup and error handling as the reset listener, but hands
 * the options to the editor instead of writing form fields. It then marks the owning panel
 * modified.
 */
package hec.rss.client;

import hec.rss.RssRmiWorkspace;
import hec.rss.server.RssComputeOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;

class PriroVanComputeOptionsPanel$2
	implements ActionListener
{
	private PriroVanComputeOptionsPanel panel;
		
	PriroVanComputeOptionsPanel$2(PriroVanComputeOptionsPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		RssRmiWorkspace workspace = panel.getRssRmiWorkspace();
		// No rss workspace means no options to edit, so the editor is not opened and the panel is
		// not marked modified.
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
		// The panel is the editor's parent, and fill runs before setVisible so the editor shows
		// the fetched values when it appears.
		GlobalRocEditor editor = new GlobalRocEditor(panel);
		editor.fill(options);
		editor.setVisible(true);
		// This runs after setVisible returns, whatever the editor did with the options.
		panel.setModified(true);
	}
}
