/*
 * A modal dialog holding only an OK button, centred in a GridBagLayout without fill. Pressing OK
 * disposes the dialog, which ends the modal wait of the call that made it visible.
 */
package hec.rss.plugins.montecarlo.client;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import rma.swing.RmaJButton;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTextField;

class testDialog extends RmaJDialog
{
	String _setName = null;
	RmaJTextField textEntry;
	

	public testDialog(Dialog owner)
	{
		// The true flag makes the dialog modal, blocking input to its owner while it is shown.
		super(owner, true);
		setLayout(new GridBagLayout());
		
		GridBagConstraints gb = new GridBagConstraints();
		
		RmaJButton b1 = new RmaJButton("OK");
		
		gb.gridx = 1;
		gb.gridy = 1;
		gb.weightx = 1;
		gb.weighty = 0;
		gb.gridwidth = 1;
		gb.anchor = gb.CENTER;
		gb.fill = gb.NONE;
		add(b1, gb);
		
		b1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		
	}	
}
