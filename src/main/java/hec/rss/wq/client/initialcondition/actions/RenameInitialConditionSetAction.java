package hec.rss.wq.client.initialcondition.actions;

import hec.rss.wq.client.actions.AbstractRenameManagerAction;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

/**
 * Action to rename the IC manager
 */
@SuppressWarnings("serial")
public class RenameInitialConditionSetAction extends AbstractRenameManagerAction
{

    /**
     * Constructor
     * @param parent the parent dialog
     */
    public RenameInitialConditionSetAction(Dialog parent)
    {
		super( parent );
	}

    /**
     * Called to run the action given the manager to possible rename
     * @param icMgr the manager to rename
     * @param description the description shown in the rename dialog
     * @return the renamed manager
     */
    public InitialConditionSetManager rename( InitialConditionSetManager icMgr, String description )
    {
    	// The name typed in the dialog has no extension; it comes from getFileExtension.
    	return (InitialConditionSetManager)super.renameManager2(icMgr, description,
    			WqI18n.create("IC.Rename.Title").getText(), InitialConditionSetManager.class.getName());
	}

    /**
     * Should return the title of this dialog when there is an error
     * @return the title
     */
	@Override
	protected String getRenameFailedTitle()
	{
		return WqI18n.create("IC.InitialConditionsEditor.Rename.Error.Title").getText();
	}

	/**
	 * 
	 * Should return the string message when there is rename failed
	 * error.
	 * @param nameTried - the name tried
	 * @return the message to display
	 */
	@Override
	protected String getRenameFailedMessage(String nameTried)
	{
		return WqI18n.create("IC.InitialConditionsEditor.Rename.Msg.Open").format(nameTried);
	}	

	/**
	 * Should return the title when a file exists already
	 * @return the error message title
	 */
	@Override
	protected String getFileExistsTitle()
	{
		// Uses the same title as a failed rename, so both errors look alike to the user.
		return WqI18n.create("IC.InitialConditionsEditor.Rename.Error.Title").getText();
	}

	/**
	 * Returns the message to display when the file you wish name it exists
	 * @param nameTried - the name you tried to name the manager
	 * @return the string message
	 */
	@Override
	protected String getFileExistsMessage(String nameTried)
	{
		return WqI18n.create("IC.InitialConditionsEditor.Rename.Msg.Exists").format(nameTried);
	}

	/**
	 * Return the manger extension
	 * @return the extension for managers
	 */
	@Override
	protected String getFileExtension()
	{
		// Must stay equal to the extension used when creating and saving these sets, or renamed
		// files no longer match.
		return ".initialCondSet";
	}

	/**
	 * Returns the sub directory that holds the managers
	 * @return the sub directory
	 */
	@Override
	protected String getFolderName()
	{
		// Same sub directory as the new and save-as actions.
		return "wq/";
	}

	
}
