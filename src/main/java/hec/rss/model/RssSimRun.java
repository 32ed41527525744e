/*
 * Runs an RSS simulation on top of SimulationRun by lazily opening the "rss" model alternative and
 * its system through the proxy list and caching both. It listens to them so that their
 * modified-state changes are re-reported as changes of the "rss" ModelAlt. unloading() undoes the
 * caching and listening. acceptTrial splices a trial's name into this run's segmented compound
 * name, after optionally refreshing data from the trial's manager. removeTrial drops a trial from
 * the simulation and the local lists and deletes its related managers.
 */
package hec.rss.model;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.Simulation;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.SimulationTrialRun;
import hec.clientapp.model.TrialRun;
import hec.lang.ModelReference;
import hec.model.AltItem;
import hec.model.RunInfo;
import hec.model.TrialReference;
import hec.rss.client.RSimSimulationMode;

import java.util.Vector;

import rma.lang.Modifiable;

public class RssSimRun extends SimulationRun implements RssSimulationRun
{
	/**
	 * Cached after the first successful getRssSystem call and cleared by unloading, so the next
	 * call reopens it; transient, so default Java serialization skips it.
	 */
	protected transient RssSystem rssSystem;
	protected transient RssAlt rssAlt;

	public String getModelAltWorkspaceName() 
	{
		return "rss";
	}

	public String getTrialRunClassName() 
	{
		return RssSimTrialRun.class.getName();
	}

	public void init() 
	{
	}

	@Override
	public RssAlt getRssAlt() 
	{
		// Returns the cached alternative when there is one; otherwise it resolves the alternative
		// from the "rss" ModelAlt's reference, and returns null when that ModelAlt has no
		// reference.
		if(rssAlt != null)
			return rssAlt;
		ModelAlt mya = getModelAlt("rss");
		if(mya != null)
		{
			ModelReference ref = mya.getModelRef();
			if(ref == null)
				return null;
			// Opens the manager by lowercased workspace name, class and id; registering this run
			// as a listener is what lets modifiedStateChanged forward the alternative's changes.
			rssAlt = (RssAlt)_proxyList.openManager(ref.wkspName.toLowerCase(),ref.className,ref.newId);
			if(rssAlt != null)
				rssAlt.addModifiableListener(this);
		}
		return rssAlt;		
	}

	@Override
	public RssSystem getRssSystem() 
	{
		if(rssSystem != null)
			return rssSystem;
		// The system comes from the alternative, so this opens the alternative first if needed;
		// this local shadows the field, which getRssAlt has already set.
		RssAlt rssAlt = getRssAlt();
		if(rssAlt == null)
			return rssSystem;
		rssSystem = rssAlt.getSystem();
		if(rssSystem != null)
			rssSystem.addModifiableListener(this);
		return rssSystem;
	}
	
	@Override
	public void unloading()
	{
		// Each cached manager loses this listener and is unloaded from the "rss" workspace, then
		// its field is nulled so the getters reopen it on demand; super.unloading runs last.
		ManagerProxyListContainer plc = _proxyList.getContainer();
		if(rssAlt != null){
			rssAlt.removeModifiableListener(this);
			plc.unloadManager("rss",rssAlt.getIdentifier());
			rssAlt = null;
		}
		if(rssSystem != null){
			rssSystem.removeModifiableListener(this);
			plc.unloadManager("rss",rssSystem.getIdentifier());
			rssSystem = null;
		}
		
		super.unloading();
	}
	
	@Override
	public void modifiedStateChanged(Modifiable mod, boolean modState)
	{
		ModelAlt ma = null;
		// Changes are forwarded only when they come from one of the two cached managers and an
		// "rss" ModelAlt exists; other sources are ignored.
		if(mod == rssAlt || mod == rssSystem){
			ma = getModelAlt("rss");
		}
		if(ma != null)
			notifyModifiableListeners(ma,modState);
	}
	
	public boolean acceptTrial(AltItem item, int position, String newName, boolean runFurther) 
	{
		if(item == null || position < -1 || newName == null)
			return false;
		
		String myName = getName();
		if(myName.length() < position+1)
			return false;
		char[] nameArray = myName.toCharArray();
		// The name is a run of fixed-width segments, one per model position, and the segment at
		// position*getModelNameLength() must match the first getModelNameLength()-1 characters of
		// newName; with a length of 4 and position 2, characters 8 to 10 are compared with
		// newName's characters 0 to 2.
		int offset = position*getModelNameLength();
		for(int i = 0;i<getModelNameLength()-1;i++){
			if(nameArray[i+offset]!=newName.charAt(i)){
				return false;
			}
		}
		
		// Data is refreshed from the accepted trial's manager only when runFurther is set and both
		// ModelAlts resolve; each lookup or refresh failure is only printed, and the rename still
		// goes ahead.
		AltItem myai = (AltItem)_altList.get(position);
		if(myai != null && runFurther){
			ModelAlt mAlt = getModelAlt(myai);
			if(mAlt != null){
				ModelAlt sourceAlt = getModelAlt(item);
				if(sourceAlt != null){
					Manager myMngr = mAlt.getManager();
					Manager sourceMngr = sourceAlt.getManager();
					if(!myMngr.refreshData(sourceMngr)){
						System.out.println("acceptTrial: refreshData failed for "+myMngr);
					}else{
						// Only after a successful refresh is an RssAlt source told that it has
						// been accepted.
						if(sourceMngr instanceof RssAlt)
							((RssAlt)sourceMngr).hasbeenAccepted();
					}
				}else
					System.out.println("acceptTrial: failed to find their ModelAlt for "+item);
			}else
				System.out.println("acceptTrial: failed to find my ModelAlt for "+myai);
		}else
			System.out.println("acceptTrial: failed to find find AltItem for pos "+position+" thier AltItem="+item);
		
		//unload all managers in this trial
		unloading();
		// Writes newName over the compound name at the same offset, one character per index, after
		// the managers have been unloaded.
		for(int i = 0;i<newName.length();i++){
			nameArray[i+offset] = newName.charAt(i);
		}
		String compoundName= new String(nameArray);
		setName(compoundName);
		
		// When runFurther is set, the simulation is told of the acceptance, with the item's model
		// position reduced by one.
		if(runFurther && getSimulation() != null)
			getSimulation().acceptTrial(this, item, (item.getModelPosition()-1), newName);

		return true;
	}
	
	@Override
	public String getDescription()
	{
		String rv = super.getDescription();
		RssAlt rssalt = getRssAlt();
		if(rssalt != null){
			rv = rssalt.getDescription();
		}
		return rv;
	}

	public boolean removeTrial(SimulationTrialRun trailToRemove)
	{
		// Trials are matched by identity, not equals. A null trial returns false at once, and an
		// unmatched one prints a message and returns false.
		if(trailToRemove == null)
			return false;
		
		Vector trialList = getTrials();
		for(int i = 0; i < trialList.size(); i++)
		{
			TrialRun tr = (TrialRun)trialList.get(i);
			if(tr == trailToRemove)
			{
                // If the RSim simulation mode is current, also delete the manager of the
                // RssRun associated with this trial.
                if(ClientApp.frame().getCurrentModule() instanceof RSimSimulationMode)
                {                                    
                    RSimSimulationMode rSimSimMode = (RSimSimulationMode)ClientApp.frame().getCurrentModule();      
                    Vector throwAway = ((RSimSimulationMode)ClientApp.frame().getCurrentModule()).getRunInfo(trailToRemove);	
                    // Only the first RunInfo is used; its runName selects the RssRun whose manager
                    // is deleted.
                    RunInfo runInfo = (throwAway.get(0)!=null)?(RunInfo)throwAway.get(0):null;	                                              

                    if(runInfo != null)	
                    {            	             	
                        RssRun associatedRssRun = rSimSimMode.getRssRun(runInfo.runName);

                        if(associatedRssRun != null)
                        {                                            	          
                           ManagerProxy mngrProxy = _proxyList.getManager(associatedRssRun.getIdentifier()); 
                           mngrProxy.deleteManager();
                        }                                  
                    }					
                }				
				
				// The simulation can veto the removal, and returning false here leaves the local
				// lists untouched, although the RssRun manager above has already been deleted.
				Simulation sim = getSimulation();
				// Index i from getTrials() is also used for _trialList and _trials, so these are
				// read as parallel lists; the reference's modelPosition selects the AltItem.
				TrialReference tRef = (TrialReference)_trialList.get(i);
				if(sim != null && !sim.removeTrial((AltItem)_altList.get(tRef.modelPosition), tRef))
					return false;
				_trialList.remove(tRef);
				
				_proxyList.unloadManager(tr.getIdentifier());
				
				_trials.remove(i);
				
				// Remove the alt
				SimulationTrialRun str = trailToRemove;
				// The alternative is taken from the trial's own alt list at the same model
				// position, before any of its managers are deleted.
				ModelAlt altToRemove = str.getModelAlt((AltItem)str.getAltList().get(tRef.modelPosition));
				
				ManagerProxy sProxy = _proxyList.getManager(str.getIdentifier()); 				
				sProxy.deleteManager();
				
				if(altToRemove != null)
				{
					ManagerProxy proxy = _proxyList.getManager(altToRemove.getIdentifier()); 				
					proxy.deleteManager();
				}
				
				if(altToRemove != null)
				{					
					ModelReference mRefToRem = altToRemove.getModelRef();
					
					if(mRefToRem != null)
					{
						// Besides the ModelAlt's own manager, the manager named by its model
						// reference (class plus new id) is deleted as well; if it cannot be found,
						// a message is only printed.
						ManagerProxy mp = _proxyList.getManagerProxy(mRefToRem.className,mRefToRem.newId);
						
						if(mp != null)
						{
							ManagerProxy proxy = _proxyList.getManager(mp.getId());
							proxy.deleteManager();
						}
						else
						{
							System.out.println("removeTrial:failed to delete Alternative " + mRefToRem.className + mRefToRem.newId);
						}
					}
				}
				
				// Marks this run modified once a trial has actually been removed.
				setModified(true);
				
				return true;
			}
		}
		System.out.println("removeTrial:Failed to find Trial " + trailToRemove.getUserName() + " in trial list");
		return false;	
	}
}
