/*
 * Shows a dialog for naming a new allocation if block, with a name and description panel above OK
 * and Cancel buttons. It uses the same layout as NewAllocationSetAction's dialog. Everything after
 * a button press is done by NewReleaseAllocationIfBlockAction$ButtonCmdPanelListenerImpl, which
 * reads mListeners directly.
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
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaJDialog;

public class NewReleaseAllocationIfBlockAction extends AbstractAction {
	private final OpSet mOpSet;
	private final Window mParent;
	/**
	 * Package-visible so the button handler can pass each new block to every listener.
	 */
	List<NewReleaseAllocationIfBlockAction$NewAllocationSetIfBlockListener> mListeners = new ArrayList<>();

	public NewReleaseAllocationIfBlockAction(Window parent, OpSet opSet) {
		super("Add Allocation If Block");
		this.mParent = parent;
		this.mOpSet = opSet;
	}

	public void actionPerformed(ActionEvent e) {
		NameDescriptionPanel ndp = new NameDescriptionPanel();
		final RmaJDialog dialog = new RmaJDialog(mParent, "New Allocation If Block");
		dialog.setLayout(new BorderLayout());
		// handled by the listener below
		ButtonCmdPanel bcp = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		// The handler needs the dialog to hide it and the panel to read the name and description.
		bcp.addCmdPanelListener(new NewReleaseAllocationIfBlockAction$ButtonCmdPanelListenerImpl(this, dialog, ndp));
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		// A single full-width cell anchored southwest, with 5-pixel insets on every side.
		buttonPanel.add(bcp, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		dialog.add(buttonPanel, BorderLayout.SOUTH);
		dialog.add(ndp, BorderLayout.CENTER);

		dialog.pack();
		// Without a parent the dialog keeps its default location.
		if (mParent != null) {
			dialog.setLocationRelativeTo(mParent);
		}

		dialog.setVisible(true);
	}

	public void addNewAllocationSetListener(NewReleaseAllocationIfBlockAction$NewAllocationSetIfBlockListener listener) {
		mListeners.add(listener);
	}

}
