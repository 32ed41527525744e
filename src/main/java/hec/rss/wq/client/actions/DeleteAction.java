/*
 * Asks the user to confirm, then deletes a manager from the "rss" workspace. confirmAndDelete
 * returns the identifier only after a Yes answer and a successful deletion, and otherwise returns
 * null.
 */
package hec.rss.wq.client.actions;

import hec.clientapp.client.ClientApp;
import hec.io.Identifier;

import java.awt.Dialog;

import javax.swing.JOptionPane;

public class DeleteAction {
	private Dialog owner;

	public DeleteAction(Dialog dlg) {
		owner = dlg;
	}

	protected Identifier confirmAndDelete(Identifier mgr, String message, String title) {
		int res = JOptionPane.showConfirmDialog(owner, message, title, JOptionPane.YES_NO_OPTION);
		if (res == JOptionPane.YES_OPTION) {
			boolean deleted = ClientApp.Workspace().deleteManager("rss", mgr, true);

			if (deleted) {
				return mgr;
			}
		}
		return null;
	}
}
