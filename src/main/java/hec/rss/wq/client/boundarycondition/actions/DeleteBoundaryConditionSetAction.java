/*
 * Asks the user to confirm deleting a boundary condition set, then deletes it through the base
 * delete action, using localized message and title texts.
 */
package hec.rss.wq.client.boundarycondition.actions;

import hec.io.Identifier;
import hec.rss.wq.client.actions.DeleteAction;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

public class DeleteBoundaryConditionSetAction extends DeleteAction
{

	public DeleteBoundaryConditionSetAction(Dialog owner)
	{
		super(owner);
	}

	public Identifier confirmDelete(Identifier id)
	{
		// The identifier's name is formatted into the prompt; whatever confirmAndDelete returns is
		// passed back as is.
		return confirmAndDelete(id,
			WqI18n.create("BC.BoundaryConditionsEditor.Delete").format(id.getName()),
			WqI18n.create("BC.BoundaryConditionsEditor.Delete.Title").getText());
	}

}
