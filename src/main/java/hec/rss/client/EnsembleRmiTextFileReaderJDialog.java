/*
 * Text-file log viewer that also finds numbered sibling logs of ensemble members on the server and
 * lets the user switch between them. fillForm asks the remote file manager about prefix1.ext,
 * prefix2.ext and so on. It fills a combo with the original file plus every member found, and
 * shows the ensemble row only when at least one member exists. Picking a combo entry reloads the
 * base viewer with that file.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.HecClientFrame;
import hec.clientapp.client.RmiTextFileReaderJDialog;
import hec.io.Identifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JPanel;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaNavigationPanel;
import rma.swing.list.RmaListModel;

public class EnsembleRmiTextFileReaderJDialog extends RmiTextFileReaderJDialog
{
	private JPanel _ensemblePanel;
	private RmaJComboBox _ensembleFileCombo;
	private RmaNavigationPanel _ensembleNavPanel;

	public EnsembleRmiTextFileReaderJDialog(HecClientFrame parent, boolean modal, String title)
	{
		super(parent, modal, title);
		// addListeners needs the combo that buildControls creates, so this call must stay after
		// the super call.
		addListeners();
	}
	
	protected void buildControls()
	{
		super.buildControls();
		
		_ensemblePanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
				
		// Ensemble Panel
		gbc.gridx = 0;
		// Places the ensemble panel in row 4 of the content pane's grid, spanning the full width.
		gbc.gridy = 4;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		getContentPane().add(_ensemblePanel, gbc);
				
		// Text file				
		JLabel label = new JLabel("Ensemble Member Log:");
		label.setDisplayedMnemonic('E');
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		_ensemblePanel.add(label, gbc);

		_ensembleFileCombo = new RmaJComboBox();		
		label.setLabelFor(_ensembleFileCombo);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.5;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		_ensemblePanel.add(_ensembleFileCombo, gbc);
		
		// Navigation buttons
		_ensembleNavPanel = new RmaNavigationPanel();		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.001;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		_ensemblePanel.add(_ensembleNavPanel, gbc);
		
		_ensembleNavPanel.fillForm(_ensembleFileCombo);
	
	}
	
	protected void addListeners()
	{
		_ensembleFileCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// A selection change fires a DESELECTED event for the old item and a SELECTED
				// event for the new one; ignoring the first keeps the file from loading twice.
				if (e.getStateChange() == ItemEvent.DESELECTED)
				{
					return;
				}
				ensembleComboChanged();
			}
		});
	}
	
	protected void ensembleComboChanged()
	{
		// Calls the base fillForm directly, so picking an entry loads that file without rerunning
		// the member scan in this class's fillForm.
		super.fillForm((Identifier)_ensembleFileCombo.getSelectedItem());		
	}
	
	public void fillForm(Identifier fileID)
	{
		String offPath = fileID.getPath();

		// Splits at the last dot: a path ending in log.out gives a prefix ending in log and the
		// suffix .out, so the probes are log1.out, log2.out and so on; with no dot the whole path
		// is the prefix and the suffix is empty.
		int pIndex = offPath.lastIndexOf('.');
		String prefix = offPath;
		String suffix = "";

		if (pIndex >= 0)
		{
			prefix = offPath.substring(0, pIndex);
			suffix = offPath.substring(pIndex);
		}

		RmaListModel model = new RmaListModel(false);

		RmiFileManager fileMgr = (RmiFileManager) ClientApp.app().getFileManager().getRemote();

		boolean success = true;
		int num = 1;

		// collect the numbered member logs (prefix1.ext, prefix2.ext, ...) until one is missing
		while (success)
		{

			String newPrefix = prefix.concat("" + num);

			String newPath = newPrefix.concat(suffix);

			try
			{
				if (fileMgr.fileExists(newPath))
				{
					Identifier newID = new Identifier(newPath);                    
					Identifier id = fileMgr.openFile(ClientApp.app().getUser(), newID);                    

					// A null from openFile drops that member but does not end the scan.
					if (id != null)
					{
						model.addElement(id);
					}
				}
				else
				{
					success = false;
				}
			}
			catch (RemoteException re)
			{
				System.out.println("fillForm:error with RmiFileManager " + re);
				// A remote failure ends the scan and keeps the members already collected.
				success = false;
			}

			num++;
		}
				
		super.fillForm(fileID);
		
		if (model.size() > 0)
		{
			// The original file goes first, so index 0 is the log the user opened and the members
			// follow in numeric order.
			model.add(0, fileID);
			_ensembleFileCombo.setModel(model);
			_ensemblePanel.setVisible(true);
			_ensembleFileCombo.setSelectedIndex(0);
		}
		else
		{
			// When no numbered members are found, the ensemble row is hidden.
			_ensemblePanel.setVisible(false);
		}
	}

}
