/*
 * Creates a new initial condition set manager through the inherited new-manager flow. It supplies
 * the manager class, a file extension and a folder, and attaches an empty WQInitialConditionSet
 * before the manager is saved.
 */
package hec.rss.wq.client.initialcondition.actions;

import hec.clientapp.model.Manager;
import hec.rss.wq.client.actions.AbstractNewManagerAction;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet;

import java.awt.Dialog;

@SuppressWarnings("serial")
public class NewInitialCondionsSetAction extends AbstractNewManagerAction {

	/** Constructor
	 * @param parent - parent dialog
	 */
	public NewInitialCondionsSetAction(Dialog parent ) {
		super( parent );
	}
	
	@Override
	protected String getManagerTypeName() {
		return InitialConditionSetManager.class.getName();
	}

	@Override
	protected String getFileExtension() {
		// Same extension and folder as the rename and save-as actions for initial condition sets,
		// so their files live in one place.
		return ".initialCondSet";
	}

	@Override
	protected String getFolderName() {
		return "wq/";
	}

	/**
	 * Creates a new initial condition set manager
	 * @return the IC manger created
	 */
	public InitialConditionSetManager newManager() {
		return (InitialConditionSetManager)createManager(WqI18n.create("IC.New.Title").getText(), InitialConditionSetManager.class.getName());	
	}
	
	/* (non-Javadoc)
	 * @see hec.rss.wq.client.actions.AbstractNewManagerAction#beforeManagerSave(hec.clientapp.model.Manager, java.lang.String, java.lang.String)
	 */
	@Override
    protected void beforeManagerSave(Manager manager, String name, String description)
    {
		// Gives the manager a fresh, otherwise empty set that carries the name and description
		// passed in.
		InitialConditionSetManager icManager = (InitialConditionSetManager)manager;
		WQInitialConditionSet icSet = new WQInitialConditionSet();
		icSet.setName( name );
		icSet.setDescription( description );
		icManager.setSet(icSet);
	}
	

}
