/*
 * Lets the user pick an existing release allocation set, or optionally a conditional, for the
 * OpSet. It gathers the candidates and shows UseExistingReleaseAllocationDlg with the current
 * allocation object preselected. A chosen set is passed to the registered listeners. A chosen
 * ConditionalBlock is wrapped in a new ReleaseAllocationConditionalBlockRef, installed on the
 * OpSet and announced as a NEW_RELEASE_ALLOCATION_SET property change.
 */
package hec.rss.client.releaseAllocation;

import hec.model.ConditionalBlock;
import hec.rss.model.OpSet;
import hec.rss.model.ReleaseAllocationConditionalBlockRef;
import hec.rss.model.ReleaseAllocationObject;
import hec.rss.model.ReleaseAllocationSet;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class UseExistingAllocationSetAction extends AbstractAction {
	private final OpSet mOpSet;
	private final Window mOwner;
	/**
	 * When true, the OpSet's release allocation conditionals are offered alongside the sets.
	 */
	private final boolean mIncludeConditionals;
	/**
	 * Carries the NEW_RELEASE_ALLOCATION_SET event. Listeners are added and removed in batches
	 * through the two array methods.
	 */
	private final PropertyChangeSupport _support;
	List<UseExistingAllocationSetAction$ExistingAllocationSetListener> mListeners = new ArrayList<>();

	public UseExistingAllocationSetAction(Window owner, OpSet opSet, boolean includeConditionals) {
		super("Use Existing Allocation Set");
		this.mOpSet = opSet;
		this.mOwner = owner;
		this.mIncludeConditionals = includeConditionals;

		_support = new PropertyChangeSupport(this);
	}

	/**
	 * A null array is ignored, and each element is removed on its own.
	 */
	public void removePropertyChangeListeners(PropertyChangeListener[] propertyChangeListener) {
		if (propertyChangeListener == null)
			return;
		for (int i = 0; i < propertyChangeListener.length; i++)
			_support.removePropertyChangeListener(propertyChangeListener[i]);
	}
	
	public void addPropertyChangeListeners(PropertyChangeListener[] propertyChangeListener) {
		if (propertyChangeListener == null)
			return;
		for (int i = 0; i < propertyChangeListener.length; i++)
			_support.addPropertyChangeListener(propertyChangeListener[i]);
	}

	public void actionPerformed(ActionEvent e) {
		List<ReleaseAllocationSet> allocSets = mOpSet.getReleaseAllocationSets();
		// Copied into a new list, so the additions below do not touch the OpSet's list.
		List<Object> refs = new ArrayList<>(allocSets);

		if (mIncludeConditionals) {
			refs.addAll(mOpSet.getReleaseAllocationConditionals());
		}
		// The default set is always added last, after the sets and any conditionals, so refs has
		// at least one entry.
		refs.add(mOpSet.getDefaultReleaseAllocationSet());

		ReleaseAllocationObject alloObject = mOpSet.getReleaseAllocationObject();

		// Example: with no sets and no conditionals, refs holds only the default set. If that set
		// is also the current reference, the message is shown instead of the dialog.
		if ((refs.size() == 0) || (refs.size() == 1 && (refs.get(0) == alloObject.getReference()))) {
			JOptionPane.showMessageDialog(mOwner, "There are no Release Allocations available to select.",
					"No Release Allocations Available", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		UseExistingReleaseAllocationDlg dlg = null;
		dlg = new UseExistingReleaseAllocationDlg(mOwner);

		dlg.fillForm(refs);
		// Preselects the OpSet's current allocation object in the dialog.
		dlg.setSelectedReleaseAllocationObject(alloObject);
		dlg.setVisible(true);

		if (dlg.isCanceled())
			return;

		Object selectedAllocObject = dlg.getSelectedReleaseAllocationObject();

		if (selectedAllocObject == null) {
			return;
		}

		for (UseExistingAllocationSetAction$ExistingAllocationSetListener existingAllocationSetListener : mListeners) {
			// A chosen set goes to the listener as it is, and the OpSet is not changed here.
			if (selectedAllocObject instanceof ReleaseAllocationSet) {
				existingAllocationSetListener.exisitingAllocationSetSelected((ReleaseAllocationSet) selectedAllocObject);
			} else if (selectedAllocObject instanceof ConditionalBlock) {
				ConditionalBlock cb = (ConditionalBlock) selectedAllocObject;
				// The reference copies the block's name and description. A choice that is neither
				// a set nor a ConditionalBlock is ignored.
				ReleaseAllocationConditionalBlockRef cbRef = new ReleaseAllocationConditionalBlockRef(cb);
				cbRef.setName(cb.getName());
				cbRef.setDescription(cb.getDescription());

				mOpSet.setReleaseAllocationObject(cbRef);
				// Because the old value is null, PropertyChangeSupport always delivers the event,
				// even when cbRef equals the previous value.
				_support.firePropertyChange("NEW_RELEASE_ALLOCATION_SET", null, cbRef);
			}

		}

	}

	public void addExistingAllocationSetListener(UseExistingAllocationSetAction$ExistingAllocationSetListener listener) {
		mListeners.add(listener);
	}

}
