/*
 * Copies a Manager into a newly named manager in the "rss" workspace. saveAs first writes any
 * pending edits to the source, then asks for a name and description in a modal NameDialog that is
 * given the existing names. It then builds an Identifier whose path comes from the subclass's
 * subdirectory and extension, and attaches a remote file to it. An empty manager is created and
 * the workspace copies the source into it. The new identity fields are restored, the manager is
 * saved, and a workspace save is queued on the event thread.
 */
package hec.rss.wq.client.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.gui.NameDialog;
import hec.io.Identifier;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Handles saving a Manager to a new name.
 */
public abstract class AbstractSaveManagerAsAction {
	private static final Logger logger = Logger.getLogger(AbstractSaveManagerAsAction.class.getName());
	/**
	 * Parent window for the name dialog and the message boxes shown by saveAs.
	 */
	private Dialog owner;

	public AbstractSaveManagerAsAction(Dialog dlg) {
		owner = dlg;
	}

	/**
	 * Returns null when the input is null, the dialog is cancelled, the name is empty, no proxy is
	 * found for the source or the workspace cannot create a manager. A failed final save is only
	 * logged, so a non-null result does not prove the copy reached storage.
	 */
	protected Manager saveAs(Manager manager, String managerDesc) {
		if (manager == null)
			return null;

		if (manager.isModified()) {
			ClientApp.Workspace().saveManager("rss", manager);
		}

		String title = WqI18n.create("Manager.SaveAs.Title").format(manager.getName());
		NameDialog dlg = new NameDialog(owner, title, true, NameDialog.DESCRIPTION);
		dlg.setName(manager.getName());
		dlg.setDescription(managerDesc);
		dlg.setLocationRelativeTo(ClientApp.frame());
		
		String projectName = manager.getClass().getName();
		// Registers with the dialog the names of existing managers of the same class.
		WaterQualityMode.addExistingNames(dlg, projectName);
		dlg.setVisible(true);
		if (dlg.isCanceled())
			return null;

		ClientWorkspace wksp = ClientApp.Workspace();
		String description = dlg.getDescription();
		String newName = dlg.getName();
			
		// An empty name stops the copy, with a message that names the subclass's type.
		if (newName.length() == 0) {
			JOptionPane.showMessageDialog(owner, WqI18n.create("Manager.SaveAs.Msg.NameError").format(getTypeName()));
			return null;
		}
		Identifier newId = wksp.getManagerIdentifier("rss", projectName, newName, getFileExtension());
		
		// This path replaces the workspace's default, so the file lands under getSubDirectory with
		// getFileExtension.
		String path = WaterQualityMode.getManagerPath(newName, getSubDirectory(), getFileExtension());
		newId.setPath(path);

		// create a file for the data manager...
		Identifier fileId = wksp.newRemoteFileID(new Identifier(newId.getPath()));
		// When newRemoteFileID yields null, the same path is opened instead.
		if (fileId == null) {
			fileId = wksp.openRemoteFileID(new Identifier(newId.getPath()));
		}
		newId.setFile(fileId.getFile());
		newId.setDescription(description);

		// The source is looked up by its index; with no proxy the copy is dropped with only a log
		// warning and no message to the user.
		ManagerProxy saveMgrProxy = wksp.getManagerProxy("rss", projectName, manager.getIndex());
		if (saveMgrProxy == null) {
			logger.log(Level.WARNING,"saveAs: failed to find ManagerProxy for {0}", manager.getName());
			return null;
		}
		
		Manager newManager = wksp.newManager("rss", projectName);
		if (newManager == null) {
			JOptionPane.showMessageDialog(owner, "Failed to create new " + getTypeName(), "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		// copy the data into the new manager, keeping its own index and name
		int newIndex = newManager.getIndex();
		// Identity is set before the copy and again after it, so values that saveManagerAs
		// overwrites are put back; the index is restored only afterwards.
		newManager.setIdentifier(newId);
		newManager.setName(newId.getName());
		newManager.setDescription(newId.getDescription());
		
		wksp.saveManagerAs("rss", manager, newManager);
		
		newManager.setIndex(newIndex);
		newManager.setIdentifier(newId);
		newManager.setName(newId.getName());
		newManager.setDescription(newId.getDescription());

		if (!wksp.saveManager("rss", newManager)) {
			logger.log(Level.WARNING,"saveAs: Failed to save new {0}:{1}", new Object[]{getTypeName(), newManager.getName()});
		}
		
		// When saveAs runs on the event thread, this workspace save runs after the current event
		// finishes.
		EventQueue.invokeLater(() -> wksp.saveWorkspace());
		return newManager;
	}

	/**
	 * Extension used for both the workspace identifier and the file path.
	 */
	protected abstract String getFileExtension();

	/**
	 * Folder passed to WaterQualityMode.getManagerPath for the new file.
	 */
	protected abstract String getSubDirectory();
	
	/**
	 * Type label shown in error messages and log lines.
	 */
	protected abstract String getTypeName();
}
