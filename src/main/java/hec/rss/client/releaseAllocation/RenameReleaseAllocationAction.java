/*
 * Opens a rename dialog filled with the given set's name and description, along with the names
 * already used in the OpSet. On OK it writes the new name and description onto that same set
 * object and notifies the listeners. The set is changed in place; nothing is added to or removed
 * from the OpSet.
 */
package hec.rss.client.releaseAllocation;

import hec.gui.RenameDlg;
import hec.lang.NamedType;
import hec.rss.model.OpSet;
import hec.rss.model.ReleaseAllocationSet;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;

public class RenameReleaseAllocationAction extends AbstractAction {
	OpSet mOpset;
	ReleaseAllocationSet mReleaseAllocationSet;
	Window mParent = null;
	List<RenameReleaseAllocationAction$RenameAllocationSetListener> mListeners = new ArrayList<>();

	public RenameReleaseAllocationAction(Window parent, ReleaseAllocationSet relAllocationSet, OpSet opset) {
		super("Rename Allocation Set");
		this.mParent = parent;
		this.mOpset = opset;
		this.mReleaseAllocationSet = relAllocationSet;

		// Renaming the default set is blocked by disabling the action when that set is the one
		// passed in.
		if (mReleaseAllocationSet != null && "Default Allocation Set".equals(mReleaseAllocationSet.getName())) {
			this.setEnabled(false);
		}

	}

	public void actionPerformed(ActionEvent e) {
		RenameDlg dlg = null;
		// A Dialog parent uses the Dialog overload, and any other parent is cast to Frame.
		if (mParent instanceof Dialog) {
			dlg = new RenameDlg((Dialog) mParent, true);
		} else {
			dlg = new RenameDlg((Frame) mParent, true);
		}
		dlg.setTitle("Rename Allocation Set " + mReleaseAllocationSet.getName());
		dlg.setFileNameVisible(false);
		dlg.setName(mReleaseAllocationSet.getName());
		dlg.setDescription(mReleaseAllocationSet.getDescription());

		List<ReleaseAllocationSet> allocationSets = mOpset.getReleaseAllocationSets();
		List<String> names = new ArrayList<>();
		// Repeated names are collapsed with distinct. An empty OpSet list leaves the empty
		// ArrayList to be passed.
		if (!allocationSets.isEmpty()) {
			names = allocationSets.stream().map(NamedType::getName).distinct().collect(Collectors.toList());
		}

		dlg.setExistingNames(names);
		dlg.setVisible(true);

		// On cancel neither the set nor the listeners are touched.
		if (dlg.getCanceled()) {
			return;
		}

		String name = dlg.getName();
		String desc = dlg.getDescription();


		// Name and description are both overwritten, even if the user changed only one.
		mReleaseAllocationSet.setName(name);
		mReleaseAllocationSet.setDescription(desc);

		
		for (RenameReleaseAllocationAction$RenameAllocationSetListener renameAllocationSetListener : mListeners) {
			renameAllocationSetListener.releaseAllocationSetRenamed(mReleaseAllocationSet);
		}

	}

	public void addRenameAllocationSetListener(RenameReleaseAllocationAction$RenameAllocationSetListener listener) {
		// Null listeners are skipped here, so the notify loop never receives null from this
		// method.
		if (listener != null) {
			mListeners.add(listener);
		}
	}

}
