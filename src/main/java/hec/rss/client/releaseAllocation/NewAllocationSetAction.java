/*
 * Builds and shows a dialog with a name and description panel above OK and Cancel buttons.
 * Validation, creation and notification all happen later in
 * NewAllocationSetAction$ButtonCmdPanelListenerImpl, when a button is pressed. That handler reads
 * mOpSet and mListeners directly, which is why both fields are package-visible.
 */
package hec.rss.client.releaseAllocation;

import hec.gui.NameDescriptionPanel;
import hec.rss.model.OpSet;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaJDialog;

public class NewAllocationSetAction extends AbstractAction {
	/**
	 * Read by the button handler to check for duplicate names and to store the new set.
	 */
	final OpSet mOpSet;
	private final Window mOwner;
	/**
	 * The button handler calls these in the order they were added, after each successful creation.
	 */
	List<NewAllocationSetAction$NewAllocationSetListener> mListeners = new ArrayList<>();

	public NewAllocationSetAction(Window owner, OpSet opSet) {
		super();
		this.putValue(Action.NAME, "New Allocation Set");
		this.mOpSet = opSet;
		this.mOwner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		NameDescriptionPanel ndp = new NameDescriptionPanel();
		final RmaJDialog dialog = new RmaJDialog(mOwner, "New Allocation Set");
		dialog.setLayout(new BorderLayout());
		// handled by the listener below
		ButtonCmdPanel bcp = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		// The handler gets this action, the dialog and the panel so it can read the entered text
		// and hide the dialog itself.
		bcp.addCmdPanelListener(new NewAllocationSetAction$ButtonCmdPanelListenerImpl(this, dialog, ndp));
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.add(bcp, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		dialog.add(buttonPanel, BorderLayout.SOUTH);
		dialog.add(ndp, BorderLayout.CENTER);

		dialog.pack();
		// With a null owner the dialog keeps its default location.
		if (mOwner != null) {
			dialog.setLocationRelativeTo(mOwner);
		}

		// No result is read here; a new set comes only through the handler when OK succeeds.
		dialog.setVisible(true);
	}

	public void addNewAllocationSetListener(NewAllocationSetAction$NewAllocationSetListener listener) {
		mListeners.add(listener);
	}

}
