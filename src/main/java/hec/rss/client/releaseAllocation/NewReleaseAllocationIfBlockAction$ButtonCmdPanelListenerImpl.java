/*
 * Handles OK and Cancel for the dialog built by NewReleaseAllocationIfBlockAction. OK builds a new
 * ConditionalBlock from the entered name and description, seeded with a type 0 and a type 2
 * conditional, and hands it to the action's listeners. Unlike the allocation set handler, it
 * checks no duplicate names and adds the block to no OpSet.
 */
package hec.rss.client.releaseAllocation;

import hec.gui.NameDescriptionPanel;
import hec.model.Conditional;
import hec.model.ConditionalBlock;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.util.RMAIO;

class NewReleaseAllocationIfBlockAction$ButtonCmdPanelListenerImpl implements ButtonCmdPanelListener {
		private final Dialog dialog;
		private final NameDescriptionPanel panel;
		private NewReleaseAllocationIfBlockAction action;

		public NewReleaseAllocationIfBlockAction$ButtonCmdPanelListenerImpl(NewReleaseAllocationIfBlockAction action,
				Dialog dialog, NameDescriptionPanel panel) {
			this.action = action;
			this.dialog = dialog;
			this.panel = panel;
		}

		@Override
		public void buttonCmdActionPerformed(ActionEvent e) {
			switch (e.getID()) {
			case ButtonCmdPanel.CANCEL_BUTTON:
				dialog.setVisible(false);
				break;
			case ButtonCmdPanel.OK_BUTTON: // accept
				String name = panel.getName();
				String description = panel.getDescription();

				// A null or empty name posts an error and leaves the dialog open for another try.
				if (name == null || name.isEmpty()) {
					RMAIO.postError(dialog, "Conditaionl Block Name cannot be empty.\nPlease choose a new name.",
							"Undefined Name");
					return;
				}
				// The dialog is hidden only after the name check passes.
				dialog.setVisible(false);

				ConditionalBlock block = new ConditionalBlock();
				block.setName(name);
				block.setDescription(description);
				// opening and closing conditionals of the new block
				block.addConditional(new Conditional(0));
				block.addConditional(new Conditional(2));


				// Listeners receive the block and decide where it is stored. With no listeners it
				// is kept nowhere.
				for (NewReleaseAllocationIfBlockAction$NewAllocationSetIfBlockListener newAllocationSetListener : action.mListeners) {
					newAllocationSetListener.newAllocationSetCreated(block);
				}

			}
		}
	}
