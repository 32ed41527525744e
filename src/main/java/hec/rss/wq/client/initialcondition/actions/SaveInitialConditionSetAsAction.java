/*
 * Saves an initial condition set manager under a new name through the inherited save-as flow,
 * which uses the extension, sub-directory and localized type name given here.
 */
package hec.rss.wq.client.initialcondition.actions;

import hec.rss.wq.client.actions.AbstractSaveManagerAsAction;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

@SuppressWarnings("serial")
public class SaveInitialConditionSetAsAction extends AbstractSaveManagerAsAction
{
    public SaveInitialConditionSetAsAction( Dialog parent )
    {
	    super( parent );
    }

    public InitialConditionSetManager saveAs( InitialConditionSetManager icMgr, String description )
    {
		// Narrows the inherited result to the initial condition manager type.
		return (InitialConditionSetManager)super.saveAs(icMgr, description );
    }

	@Override
	protected String getFileExtension()
	{
		return ".initialCondSet";
	}

	@Override
	protected String getSubDirectory()
	{
		return "wq/";
	}

	@Override
	protected String getTypeName()
	{
		return WqI18n.create("IC.Type").getText();
	}
}
