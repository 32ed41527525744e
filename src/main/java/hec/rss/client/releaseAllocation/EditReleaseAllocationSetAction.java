/*
 * Opens a ReleaseAllocationSetDialog over the parent so the user can edit allocation sets. The
 * dialog is given the operations panel, the controller of the OpSet's element op and the OpSet's
 * release allocation sets.
 */
package hec.rss.client.releaseAllocation;

import hec.rss.client.JOperationsPanel;
import hec.rss.client.ReleaseAllocationSetDialog;
import hec.rss.model.OpSet;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditReleaseAllocationSetAction extends AbstractAction {
	private final Window mParent;
	private final OpSet mOpSet;
	private final JOperationsPanel mOperationsPanel;

	public EditReleaseAllocationSetAction(Window parent,OpSet opSet,JOperationsPanel opsPanel) {
		super("Edit Allocation Sets");
		this.mParent = parent;
		this.mOpSet = opSet;
		this.mOperationsPanel = opsPanel;
	}

	public void actionPerformed(ActionEvent e) {
		ReleaseAllocationSetDialog frame = new ReleaseAllocationSetDialog(mParent,mOperationsPanel);

		// The position is computed before pack, from the dialog's size at that moment.
		frame.setLocationRelativeTo(mParent);
		frame.pack();
		frame.setData(mOpSet.getElementOp().getController(), mOpSet.getReleaseAllocationSets());
		frame.setVisible(true);
	}

}
