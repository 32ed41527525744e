/*
 * Handles the OK and Cancel buttons of the dialog built by NewAllocationSetAction. Cancel only
 * hides the dialog. OK validates the name, builds a ReleaseAllocationSet with that name and
 * description, adds it to the action's OpSet and notifies the action's listeners. It reaches the
 * OpSet and the listeners through the action's package-visible fields.
 */
package hec.rss.client.releaseAllocation;

import hec.gui.NameDescriptionPanel;
import hec.rss.model.ReleaseAllocationSet;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.util.RMAIO;

class NewAllocationSetAction$ButtonCmdPanelListenerImpl implements ButtonCmdPanelListener {
		private final Dialog dialog;
		private final NameDescriptionPanel panel;
		private NewAllocationSetAction action;

		public NewAllocationSetAction$ButtonCmdPanelListenerImpl(NewAllocationSetAction action, Dialog dialog,
				NameDescriptionPanel panel) {
			this.action = action;
			this.dialog = dialog;
			this.panel = panel;
		}

		@Override
		public void buttonCmdActionPerformed(ActionEvent e) {
			// Button IDs other than OK and Cancel match neither case and do nothing.
			switch (e.getID()) {
			case ButtonCmdPanel.CANCEL_BUTTON:
				dialog.setVisible(false);
				break;
			case ButtonCmdPanel.OK_BUTTON: // accept
				String name = panel.getName();
				String description = panel.getDescription();

				// A null or empty name posts an error and returns with the dialog still open, so
				// the user can enter another name.
				if (name == null || name.isEmpty()) {
					RMAIO.postError(dialog, "Release Allocation Name cannot be empty.\nPlease choose a new name.",
							"Undefined Name");
					return;
				}

				// Names must be unique in the OpSet. A name for which getReleaseAllocationSet
				// returns a set also keeps the dialog open.
				if (action.mOpSet.getReleaseAllocationSet(name) != null) {
					RMAIO.postError(dialog,
							"Release Allocation Name \"" + name + "\" is already in use.\nPlease choose a new name.",
							"Name Already Exists");
					return;
				}
				// The dialog is hidden only after both checks pass.
				dialog.setVisible(false);

				ReleaseAllocationSet allocationSet = new ReleaseAllocationSet();
				allocationSet.setName(name);
				allocationSet.setDescription(description);

				action.mOpSet.addReleaseAllocation(allocationSet);

				// Listeners are called after the set has been added to the OpSet.
				for (NewAllocationSetAction$NewAllocationSetListener newAllocationSetListener : action.mListeners) {
					newAllocationSetListener.newAllocationSetCreated(allocationSet);
				}

			}
		}
	}
