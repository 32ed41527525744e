/*
 * Confirms and deletes an initial condition set through the inherited DeleteAction logic,
 * supplying only the localized dialog text.
 */
package hec.rss.wq.client.initialcondition.actions;

import hec.io.Identifier;
import hec.rss.wq.client.actions.DeleteAction;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

/** Deleting initial condition sets **/
@SuppressWarnings("serial")
public class DeleteInitialConditionAction extends DeleteAction {

	/**
	 * Constructor
	 * @param parent - parent dialog
	 */
	public DeleteInitialConditionAction(Dialog parent ) {
		super(parent);
	}
	
	public Identifier confirmDelete(Identifier id) {
		// The identifier's name fills the message placeholder, and the result is whatever
		// confirmAndDelete returns.
		return confirmAndDelete(id, WqI18n.create("IC.Delete").format(id.getName()), WqI18n.create("IC.Delete.Title").getText());
	}

}
