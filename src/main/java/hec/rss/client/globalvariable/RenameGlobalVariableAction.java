/*
 * Menu action that renames a global variable node and its variable through a RenameDlg. The result
 * is applied only when the trimmed name is non-empty and not already used in the editor.
 */
package hec.rss.client.globalvariable;

import hec.gui.RenameDlg;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class RenameGlobalVariableAction extends AbstractAction {
	private GlobalVariableEditor _gve;
	private GlobalVariableTreeNode _node;

	public RenameGlobalVariableAction(GlobalVariableEditor gve, GlobalVariableTreeNode node) {
		super("Rename...");
		putValue(MNEMONIC_KEY, KeyEvent.VK_R);

		_gve = gve;
		_node = node;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		renameMenuAction();
	}
	
	private void renameMenuAction() {
		RenameDlg renameDialog = new RenameDlg(_gve, true);
		String originalName = _node.getName();
		renameDialog.setHelpCommandVisible(false);
		renameDialog.setFileNameVisible(false);
		renameDialog.setTitle("Rename " + originalName);
		renameDialog.setName(originalName);
		renameDialog.setDescription(_node.getDescription());
		List<String> lUsed = _gve.getVariableNamesList();
		// The current name is removed from the names given to the dialog, so keeping it does not
		// count as a clash there.
		lUsed.remove(renameDialog.getName());
		renameDialog.setExistingNames(lUsed);
		renameDialog.setVisible(true);
		String trimmedName = renameDialog.getName().trim();
		// Nothing changes when the name is blank or already in use; on success the node, the
		// variable, the editor tree and the displayed panel all get the new name and description.
		if (trimmedName.length() > 0 && !_gve.nameInUse(trimmedName)) {
			_node.changeName(renameDialog.getName());
			_node.getVariable().setName(renameDialog.getName());
			_node.getVariable().setDescription(renameDialog.getDescription());
			_node.changeDescription(renameDialog.getDescription());
			_gve.setModified(true);
			_gve.updateNameInTree(_node, renameDialog.getName());
			_gve.displayVariablePanel(_node);
		}
	}
}
