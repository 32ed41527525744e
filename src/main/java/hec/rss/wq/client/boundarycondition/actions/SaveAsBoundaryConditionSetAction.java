/*
 * Saves a boundary condition set manager under a new name through the base save-as action,
 * supplying the file extension, the wq/ subfolder and a localized type name.
 */
package hec.rss.wq.client.boundarycondition.actions;

import hec.rss.wq.client.actions.AbstractSaveManagerAsAction;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

public class SaveAsBoundaryConditionSetAction extends AbstractSaveManagerAsAction
{

	public SaveAsBoundaryConditionSetAction(Dialog parent)
	{
		super(parent);
	}
	
	public BoundaryConditionSetManager saveAs(BoundaryConditionSetManager mgr, String description)
	{
		// Narrows the base action's result to BoundaryConditionSetManager.
		return (BoundaryConditionSetManager) super.saveAs( mgr, description);
	}

	@Override
	protected String getFileExtension() 
	{
		return ".boundaryCondSet";
	}

	@Override
	protected String getSubDirectory() 
	{
		return "wq/";
	}

	@Override
	protected String getTypeName()
	{
		return WqI18n.create("BC.Type").getText();
	}
}
