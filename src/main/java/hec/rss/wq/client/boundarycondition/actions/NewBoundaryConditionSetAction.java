/*
 * Creates a new boundary condition set, fills it with boundary conditions and saves it at once.
 * createManager gets a manager of this type from the base action. It then loads the network's
 * RssSystem to find the boundaries per junction and builds conditions from them and the set's
 * constituent list. beforeManagerSave, a hook of the base action, attaches an empty
 * WQBoundaryConditionSet that carries the entered name and description.
 */
package hec.rss.wq.client.boundarycondition.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.actions.AbstractNewManagerAction;
import hec.rss.wq.client.boundarycondition.BoundaryConditionUtilities;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqengineimpl.boundaryconditions.WQBoundaryConditionSet;

import java.awt.Dialog;
import java.util.List;
import java.util.Map;

public class NewBoundaryConditionSetAction extends AbstractNewManagerAction
{
	public NewBoundaryConditionSetAction(Dialog parent)
	{
		super(parent);
	}

	public BoundaryConditionSetManager createManager()
	{
		String title = WqI18n.create("BC.BoundaryConditionsEditor.Title.CreateNew").getText();
		BoundaryConditionSetManager mgr;
		mgr = (BoundaryConditionSetManager) createManager(title, BoundaryConditionSetManager.class.getName());
		// Null when the base action creates no manager; nothing is built or saved in that case.
		if (mgr == null)
		{
			return null;
		}
		WqGeometry geometry = mgr.getGeometry();
		
		// Stays null when the geometry has no RSS WQ geometry or no RssSystem proxy exists for the
		// network id; it is still passed to createBoundaryConditions.
		Map<JunctionElement, List<SubDomainBoundary>> junctionElements = null;
		ClientWorkspace currentWorkspace = ClientApp.Workspace();
		RssWQGeometry rssWqGeometry = geometry.getRssWqGeometry();
		if (rssWqGeometry != null)
		{
			int networkId = geometry.getNetworkId();
			ManagerProxy mp = currentWorkspace.getManagerProxy("rss", RssSystem.class.getName(), networkId);
			if(mp != null){
				// The manager is loaded before getManager is called, so the RssSystem is ready to
				// read boundaries from.
				mp.loadManager(mp.getClassName(), mp.getId());
				RssSystem rssSystem = (RssSystem) mp.getManager();
				junctionElements = rssWqGeometry.getBoundariesForBCEd(rssSystem);
			}
		}
		
		ConstituentSetManager csm = mgr.getConstituentSet();
		List<BoundaryCondition> bcs = BoundaryConditionUtilities.createBoundaryConditions(csm.getSet().getConstituentList(), junctionElements); 
		BoundaryConditionSet bcSet = mgr.getSet();
		// Conditions are stored only when the set is a WQBoundaryConditionSet, the type that
		// beforeManagerSave installs.
		if (bcSet instanceof WQBoundaryConditionSet)
		{
			((WQBoundaryConditionSet)bcSet).setBoundaryConditions(bcs);
		}
		//lets just save this right away
		ClientApp.Workspace().saveManager("rss", mgr);
		return mgr;
		
	}
	
	@Override
	protected String getManagerTypeName()
	{
		return BoundaryConditionSetManager.class.getName();
	}

	@Override
	protected String getFileExtension()
	{
		// The same extension and folder are used by the rename and save-as actions for boundary
		// condition sets.
		return ".boundaryCondSet";
	}

	@Override
	protected String getFolderName()
	{
		return "wq/";
	}

	@Override
	protected void beforeManagerSave(Manager uManager, String name, String description)
	{
		// Replaces the manager's set with a fresh empty set carrying the user's name and
		// description.
		WQBoundaryConditionSet set = new WQBoundaryConditionSet();
		set.setName(name);
		set.setDescription(description);
		((BoundaryConditionSetManager)uManager).setSet(set);
		
	}

	

}
