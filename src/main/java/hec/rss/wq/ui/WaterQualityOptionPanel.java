/*
 * Options panel with one checkbox for whether water quality is used. fillPanel reads the advanced
 * options over RMI from the "rss" child workspace and sets the box. savePanel writes the box back
 * to those options, to the frame and to the server. _opts keeps the options object between the two
 * calls.
 */
package hec.rss.wq.ui;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.rss.RssRmiWorkspace;
import hec.rss.client.RSS;
import hec.rss.client.RssFrame;
import hec.rss.server.RssAdvancedOptions;
import hec.rss.wq.util.WqI18n;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import rma.swing.DefaultJPanel;
import rma.swing.RmaJCheckBox;

public class WaterQualityOptionPanel extends DefaultJPanel
{
	private RmaJCheckBox _hasWaterQualityModuleCheckbox;
	private RssAdvancedOptions _opts = null;

	public WaterQualityOptionPanel()
	{
		super(new GridBagLayout());
		buildControls();
	}

	private void buildControls()
	{
		_hasWaterQualityModuleCheckbox = new RmaJCheckBox(WqI18n.create("Watershed.NewWatershed.UseWQ.Checkbox.Label").getText());
		GridBagConstraints gbc;

		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.01d;
		gbc.weighty = 0.01d;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 10, 0, 5);
		add(_hasWaterQualityModuleCheckbox, gbc);
	}

	/**
	 * Returns null when there is no client workspace; otherwise it casts the "rss" child workspace
	 * to RssRmiWorkspace.
	 */
	private RssRmiWorkspace getRssRmiWorkspace()
	{
		ClientWorkspace window;
		if((window = ClientApp.Workspace()) == null)
			return null;

		return (RssRmiWorkspace)window.getChildWorkspace("rss");
	}

	public void fillPanel()
	{
		// without a workspace the panel is disabled
		RssRmiWorkspace rsw;
		if((rsw = getRssRmiWorkspace()) == null)
		{
			setEnabled(false);
			return;
		}
		setEnabled(true);

		// On a remote failure the user sees a dialog, the checkbox keeps its state and _opts stays
		// as it was.
		try {_opts = rsw.getRssAdvancedOptions();}
		catch(java.rmi.RemoteException re)
		{
			StringBuffer sb = new StringBuffer("An error occured while trying to get the PriroVan Advanced Options from the server.\n");
			sb.append(re.getMessage());
			JOptionPane.showMessageDialog(this, sb.toString(), "Error!", JOptionPane.ERROR_MESSAGE);
			return;
		}

		_hasWaterQualityModuleCheckbox.setSelected(_opts.hasWaterQuality());
		return;
	}

	@Override
	public boolean savePanel()
	{
		RssRmiWorkspace rsw = getRssRmiWorkspace();
		// If fillPanel never loaded the options, they are fetched now; without a workspace or
		// options nothing is saved and false is returned.
		if(_opts == null)
		{
			if(rsw == null) return false;

			try {_opts = rsw.getRssAdvancedOptions();}
			catch (RemoteException re){
				Logger.getLogger(WaterQualityOptionPanel.class.getName()).log(Level.SEVERE, "Error getting Rss Advanced Options", re);
			}
			if(_opts == null) return false;
		}

		boolean b = _hasWaterQualityModuleCheckbox.isSelected();
		_opts.setHasWaterQuality(b);
		// The frame's mode changes before the server write, so it changes even if that write
		// fails.
		RssFrame rssFrame = RSS.rssFrame();
		rssFrame.setHasWaterQualityMode(b);

		try
		{
			if(rsw != null)
			{
				rsw.setRssAdvancedOptions(_opts);
				// The server write happens whenever a workspace exists, but the workspace is
				// marked modified only when this panel was modified.
				if(isModified())
					ClientApp.Workspace().setModified(true);
			}

			// The modified flag is cleared even when no workspace could be reached.
			setModified(false);
		}
		catch(java.rmi.RemoteException re)
		{
			StringBuffer sb = new StringBuffer("An error occured while trying to save the PriroVan Advanced Options to the server.\n");
			sb.append(re.getMessage());
			JOptionPane.showMessageDialog(this, sb.toString(), "Error!", JOptionPane.ERROR_MESSAGE);
		}

		// Also returns true after a failed remote save, once the error dialog has been shown.
		return true;
	}
}
