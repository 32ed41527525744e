/*
 * Menu action that asks for confirmation, then removes a tree node's global variable through the
 * editor and marks the editor modified.
 */
package hec.rss.client.globalvariable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class DeleteGlobalVariableAction extends AbstractAction
{
	/**
	 * Used to associate the action with the application.
	 */
	private GlobalVariableEditor _gve;
	private GlobalVariableTreeNode _node;
	
	public DeleteGlobalVariableAction(GlobalVariableEditor gve, GlobalVariableTreeNode node)
	{
		super("Delete");

		putValue(MNEMONIC_KEY, KeyEvent.VK_D);

		_gve = gve;
		_node = node;

	}

	public void actionPerformed(ActionEvent e)
	{
		deleteMenuAction();
	}


	private void deleteMenuAction()
	{
		// With no node, nothing happens and no dialog is shown.
		if(_node == null)
			return;
		
		String name = _node.getName();

		int ret = JOptionPane.showConfirmDialog(_gve,
												"Delete Global Variable - " + name,
												"Delete Global Variable",
												JOptionPane.YES_NO_OPTION);

		// Choosing No or closing the prompt leaves everything unchanged.
		if (ret == JOptionPane.YES_OPTION)
		{
            _gve.deleteNode(_node);
            _gve.setModified(true);
		}
	}
}
