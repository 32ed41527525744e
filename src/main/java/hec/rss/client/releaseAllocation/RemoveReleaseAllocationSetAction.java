/*
 * Opens a selection dialog listing the OpSet's release allocation sets and removes the chosen set
 * with removeReleaseAllocationSet. It then passes that set to the listeners in the order they were
 * added. The flow matches the delete action except for the OpSet call and the missing information
 * text.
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
 * Menu action that lets the user pick a non-default release allocation set and removes it from the OpSet,
 * then tells every listener.
 */
public class RemoveReleaseAllocationSetAction extends AbstractAction {
	private final OpSet mOpSet;
	private final Window mOwner;
	List<RemoveReleaseAllocationSetAction$RemoveAllocationSetListener> mListeners = new ArrayList<>();

	public RemoveReleaseAllocationSetAction(Window owner, ReleaseAllocationSet selectedReleaseAlloSet, OpSet opSet) {
		super("Remove Allocation Set");
		this.mOpSet = opSet;
		this.mOwner = owner;
		// Disabled from the start when the caller's selected set is named Default Allocation Set.
		// A null selection leaves it enabled.
		if (selectedReleaseAlloSet != null && "Default Allocation Set".equals(selectedReleaseAlloSet.getName())) {
			this.setEnabled(false);
		}
	}

	public void actionPerformed(ActionEvent e) {
		JNameSelectDialog nameSelect;
		// A Dialog owner uses the Dialog overload, and any other owner is cast to Frame.
		if (mOwner instanceof Dialog) {
			nameSelect = new JNameSelectDialog((Dialog)mOwner, true);
		} else {
			nameSelect = new JNameSelectDialog((Frame)mOwner, true);
		}

		nameSelect.setTitle("Select Release Allocation Set to Remove");

		nameSelect.setData(mOpSet.getReleaseAllocationSets().toArray(new ReleaseAllocationSet[0]));

		nameSelect.setVisible(true);

		// Cancelling changes nothing and notifies no one.
		if (nameSelect.isCanceled()) {
			return;
		}
		ReleaseAllocationSet selectedAllocSet = (ReleaseAllocationSet) nameSelect.getSelectedName();
		// The default set is rejected again here because the enabled state covers only the set
		// given at construction. A null choice is not filtered and goes on to
		// removeReleaseAllocationSet.
		if (selectedAllocSet != null && "Default Allocation Set".equals(selectedAllocSet.getName())) {
			return;
		}
		mOpSet.removeReleaseAllocationSet(selectedAllocSet);

		// Listeners run only after the OpSet call has returned.
		for (RemoveReleaseAllocationSetAction$RemoveAllocationSetListener removeAllocationSetListener : mListeners) {
			removeAllocationSetListener.removeAllocationSetSelected(selectedAllocSet);
		}

	}

	public void addRemoveAllocationSetListener(RemoveReleaseAllocationSetAction$RemoveAllocationSetListener listener) {
		mListeners.add(listener);
	}

}
