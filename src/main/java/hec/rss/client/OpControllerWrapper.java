/*
 * Wraps an OpController for display in a combo box, labelling it with the controller's own text
 * plus "-Pool" when its release element is a ReservoirElement.
 */
package hec.rss.client;

import hec.rss.model.OpController;
import hec.rss.model.ReservoirElement;

public class OpControllerWrapper
{
	private final OpController controller;
	public OpControllerWrapper(RuleDlg dialog, OpController controller)
	{
		this.controller=controller;
	}
	
	@Override
	public String toString() {
		if(controller.getReleaseElement() instanceof ReservoirElement)
			return controller.toString()+"-Pool";
		else
			return controller.toString();
	}

	public OpController getController()
	{
		return controller;
	}
}
