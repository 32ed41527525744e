package hec.rss.client;

import hec.model.ConditionalBlock;

import java.awt.Dialog;
import java.awt.GridBagConstraints;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;

/**
 * Picks an existing IF block for a storage zone; the operations panel's "Add to All Zones" box is
 * shown between the list and the buttons when the block may go to every zone.
 */
public class IfBlockSelectDialog extends SelectObjectDialog<ConditionalBlock>
{
	public IfBlockSelectDialog(JOperationsPanel operationsPanel, Dialog parent, String title, boolean modal,
			boolean canAddToAllZones)
	{
		super(parent, title, modal);
		if (canAddToAllZones)
		{
			RmaGridBagConstraints rgbc = new RmaGridBagConstraints();
			rgbc.set(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0);
			getContentPane().add(operationsPanel._addToAllZonesCheck, rgbc);
			pack();
		}
	}
}
