/*
 * Renames a boundary condition set manager through the base rename action. This class supplies the
 * dialog title, error texts, file extension and folder for boundary condition sets. The error
 * texts come from localized resource keys, with the set title or the existing file name formatted
 * into the message.
 */
package hec.rss.wq.client.boundarycondition.actions;

import hec.rss.wq.client.actions.AbstractRenameManagerAction;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

public class RenameBoundaryConditionSetAction extends AbstractRenameManagerAction 
{
	public RenameBoundaryConditionSetAction(Dialog parent)
	{
		super(parent);
	}
	
	public BoundaryConditionSetManager renameBoundaryConditionSet( BoundaryConditionSetManager mgr, String description )
	{
		String title = WqI18n.create("BC.BoundaryConditionsEditor.Rename.Title").getText();
		// The result is cast back to BoundaryConditionSetManager; whatever renameManager2 returns
		// is passed through unchanged.
		return (BoundaryConditionSetManager) renameManager2( mgr, description,
				title,
				BoundaryConditionSetManager.class.getName() );
	}

	@Override
	protected String getRenameFailedTitle() {
		return WqI18n.create("BC.BoundaryConditionsEditor.Rename.Error.Title").getText();
	}

	@Override
	protected String getRenameFailedMessage(String title){
		return WqI18n.create("BC.BoundaryConditionsEditor.Rename.Msg.Open").format(title);
	}

	@Override
	protected String getFileExistsTitle() {
		// Both error cases use the same dialog title key.
		return WqI18n.create("BC.BoundaryConditionsEditor.Rename.Error.Title").getText();
	}

	@Override
	protected String getFileExistsMessage(String fName) {
		return WqI18n.create("BC.BoundaryConditionsEditor.Rename.Msg.Exists").format(fName);
	}

	@Override
	protected String getFileExtension() {
		return ".boundaryCondSet";
	}

	@Override
	protected String getFolderName() {
		return "wq/";
	}
}
