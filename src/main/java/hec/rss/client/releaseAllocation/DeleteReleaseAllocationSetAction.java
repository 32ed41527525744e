/*
 * Opens a selection dialog listing the OpSet's release allocation sets and deletes the set the
 * user picks. It then passes that set to the registered listeners in the order they were added. A
 * listener added after the action fires hears nothing about that deletion.
 */
package hec.rss.client.releaseAllocation;

import hec.rss.client.JNameSelectDialog;
import hec.rss.model.OpSet;
import hec.rss.model.ReleaseAllocationSet;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Menu action that lets the user pick a non-default release allocation set of the OpSet, deletes it, then
 * tells every registered listener.
 */
public class DeleteReleaseAllocationSetAction extends AbstractAction {
	private final OpSet mOpSet;
	private final Window mOwner;
	List<DeleteReleaseAllocationSetAction$DeleteAllocationSetListener> mListeners = new ArrayList<>();

	public DeleteReleaseAllocationSetAction(Window owner, ReleaseAllocationSet selectedRelAlloSet, OpSet opSet) {
		super("Delete Allocation Set");
		this.mOpSet = opSet;
		this.mOwner = owner;
		
		// The action starts disabled when the set selected by the caller is named Default
		// Allocation Set. A null selection leaves it enabled.
		if (selectedRelAlloSet != null && "Default Allocation Set".equals(selectedRelAlloSet.getName())) {
			this.setEnabled(false);
		}
	}

	public void actionPerformed(ActionEvent e) {
		JNameSelectDialog nameSelect;
		// Chooses the dialog constructor by owner type: a Dialog owner uses the Dialog overload,
		// and any other owner is cast to Frame.
		if (mOwner instanceof Dialog) {
			nameSelect = new JNameSelectDialog((Dialog) mOwner, true);
		} else {
			nameSelect = new JNameSelectDialog((Frame) mOwner, true);
		}

		nameSelect.setTitle("Select Release Allocation Set to Delete");
		nameSelect.setInformationText("The Selected Release Allocation Set will be permanently deleted.");

		nameSelect.setData(mOpSet.getReleaseAllocationSets().toArray(new ReleaseAllocationSet[0]));

		nameSelect.setVisible(true);

		if (nameSelect.isCanceled()) {
			return;
		}
		ReleaseAllocationSet selectedAllocSet = (ReleaseAllocationSet) nameSelect.getSelectedName();
		// The enabled state reflects only the set selected at construction, so the choice is
		// checked again here. Picking the default set returns with no deletion and no
		// notification. A null choice passes this check.
		if (selectedAllocSet != null && "Default Allocation Set".equals(selectedAllocSet.getName())) {
			return;
		}
		mOpSet.deleteReleaseAllocationSet(selectedAllocSet);

		// Listeners run only after deleteReleaseAllocationSet has returned.
		for (DeleteReleaseAllocationSetAction$DeleteAllocationSetListener deleteAllocationSetListener : mListeners) {
			deleteAllocationSetListener.deleteAllocationSetSelected(selectedAllocSet);
		}

	}

	public void addDeleteAllocationSetListener(DeleteReleaseAllocationSetAction$DeleteAllocationSetListener listener) {
		mListeners.add(listener);
	}

}
