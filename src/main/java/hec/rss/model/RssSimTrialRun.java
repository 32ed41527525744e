/*
 * Trial-run counterpart of RssSimRun: it lazily opens and caches the "rss" alternative and its
 * system, listens to them, and forwards their modified-state changes as changes of the "rss"
 * ModelAlt. deleting() removes both managers, then the trial's .trun, .trun.bak, .log and .log.bak
 * files through the file manager. It prints a warning when a file deletion fails and carries on
 * with the next step. The reflective field accessors try the field on this object first and defer
 * to the superclass when that fails.
 */
package hec.rss.model;

import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationTrialRun;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.lang.UserId;

import java.io.File;
import java.lang.reflect.Field;
import java.rmi.RemoteException;

import rma.lang.Modifiable;

public class RssSimTrialRun extends SimulationTrialRun implements RssSimulationRun
{
	protected transient RssSystem rssSystem;
	protected transient RssAlt rssAlt;
	
	public RssSimTrialRun()
	{}
	
	public RssSimTrialRun(boolean shadowRun)
	{
		super(shadowRun);
	}

	@Override
	public void modifiedStateChanged(Modifiable mod, boolean modState)
	{
		ModelAlt ma = null;
		// Only the cached alternative or system triggers forwarding.
		if(mod == rssAlt || mod == rssSystem){
			ma = getModelAlt("rss");
		}
		if(ma != null)
			notifyModifiableListeners(ma,modState);
	}
	
	@Override
	public RssAlt getRssAlt() 
	{
		if(rssAlt != null)
			return rssAlt;
		ModelAlt mya = getModelAlt("rss");
		if(mya != null)
		{
			ModelReference ref = mya.getModelRef();
			if(ref == null)
				return null;
			// Registering this trial as a listener here is what makes modifiedStateChanged receive
			// the alternative's changes.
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
		RssAlt rssAlt = getRssAlt();
		if(rssAlt == null)
			return rssSystem;
		rssSystem = rssAlt.getSystem();
		if(rssSystem != null)
			rssSystem.addModifiableListener(this);
		return rssSystem;
	}
	
	public void deleting()
	{
		// getRssSystem also opens and caches the alternative, so this may load managers only to
		// delete them. The system is deleted before the alternative, and each field is nulled
		// afterwards so a deleted manager is not reused.
		if(getRssSystem() != null)
		{
			ManagerProxy proxy = _proxyList.getManager(rssSystem.getIdentifier()); 				
			proxy.deleteManager();
			rssSystem = null;
		}
		
		// Delete the manager of the alternative
		if(getRssAlt() != null)
		{
			ManagerProxy proxy = _proxyList.getManager(rssAlt.getIdentifier()); 				
			proxy.deleteManager();
			rssAlt = null;
		}
		
		// Remove the *.trun file from the server.
		HecFile f = this.getIdentifier().getFile();		
		String sFile = f.getPath();
		
		// A missing .trun file is skipped without a warning; a delete that returns false or throws
		// RemoteException only prints one.
		if(f != null && f.exists())
		{
			try
			{
				if(!getFileManager().deleteFile(sFile))
					printWarningMessage(this.getName() + ".deleting: Failed to delete Trial's *.trun file " + sFile);
			}
			catch (RemoteException e)
			{
				printWarningMessage(this.getName() + ".deleting: Error deleting Trial's *.trun file" + sFile + " Error:" + e);
			}		
		}
		
		// Remove the *.trun.bak file from the server.
		String sBakFile = sFile.concat(".bak");
		// The backup's existence is checked on the local file system with java.io.File, whereas
		// the .log files are probed through the file manager.
		File trialBak = new File(sBakFile);
		
		if(trialBak.exists())
		{
			try
			{
				if(!getFileManager().deleteFile(sBakFile))
					printWarningMessage(this.getName() + ".deleting: Failed to delete Trial's *.trun.bak file " + sBakFile);
			}
			catch (RemoteException e)
			{
				printWarningMessage(this.getName() + ".deleting: Error deleting Trial's *.trun.bak file" + sBakFile + " Error:" + e);
			}
		}
		
		// Remove the *.log file from the server whose name is different from that of the associated
		// *.trun file that was just deleted above.
    
		String sLogFile = sBakFile.replace(".trun.bak", ".log");
		String sName = this.getName();
    
		// replaceAll takes a regex, and a single space matches literally.
		sName = sName.replaceAll(" ", "_");

		// Example: sFile "/s/Trial 1.trun" gives "/s/Trial 1.trun.bak", then "/s/Trial 1.log",
		// then "/s/Trial_1.log" once spaces in the name become underscores; String.replace changes
		// every occurrence of the name in the path.
		sLogFile = sLogFile.replace(this.getName(), sName);
    
		// If a reference to our *.log file exists, then delete it.
    
		try
		{
			// A null result from openFile is treated as the log being absent, which also prints a
			// warning.
			Identifier iLog = this.getFileManager().openFile(UserId.getUserId(), new Identifier(sLogFile)); 
		
			if(iLog != null)
			{
				if(!getFileManager().deleteFile(sLogFile))
				{
					printWarningMessage(this.getName() + ".deleting: Failed to delete Trial's *.log file " + sLogFile);
				}
			}
			else
			{
				printWarningMessage(this.getName() + ".deleting: Failed to delete Trial's *.log file " + sLogFile);				
			}
		}
		catch(RemoteException e)
		{
			printWarningMessage(this.getName() + ".deleting: Failed to delete Trial's *.log file " + sLogFile);			
		}        

    
		// Remove that *.log.bak file vestige from the server.
		String sBakLog = sLogFile.concat(".bak");
    
		try
		{
			// The .log.bak path is the adjusted log path plus ".bak", probed and deleted the same
			// way as the log.
			Identifier iBakLog = this.getFileManager().openFile(UserId.getUserId(), new Identifier(sBakLog));
    
			if(iBakLog != null)
			{
				if(!getFileManager().deleteFile(sBakLog))
				{
					printWarningMessage(this.getName() + ".deleting: Failed to delete Trial's *.log.bak file " + sBakLog);
				}
			}
			else
			{
				printWarningMessage(this.getName() + ".deleting: Failed to delete Trial's *.log.bak file " + sBakLog);
			}        
		}
		catch(RemoteException e)
		{
			printWarningMessage(this.getName() + ".deleting: Failed to delete Trial's *.log.bak file " + sBakLog);    	
		}
	}
	
	@Override
	public String getDescription()
	{
		// Prefers the rss alternative's description, opening the alternative if needed, and falls
		// back to the superclass description.
		String rv = super.getDescription();
		RssAlt rssalt = getRssAlt();
		if(rssalt != null){
			rv = rssalt.getDescription();
		}
		return rv;
	}
	
	// Sets the field on this object, falling back to the superclass when that fails.
	@Override
	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
			// field.set throws IllegalArgumentException when this object lacks the field or the
			// value does not fit its type; that case and access failures both go to the
			// superclass.
			field.set(this, value);
			return true;
		}
		catch (IllegalAccessException e)
		{
			return super.setFieldObject(field, value);
		}
		catch (IllegalArgumentException e)
		{
			return super.setFieldObject(field, value);
		}
	}
	
	// Reads the field from this object, falling back to the superclass when access fails.
	@Override
	public Object getFieldObject(Field field)
	{
		try
		{
			// Only IllegalAccessException falls back here; an IllegalArgumentException for a field
			// this object does not declare propagates to the caller.
			return field.get(this);
		}
		catch (IllegalAccessException e)
		{
			return super.getFieldObject(field);
		}
	}  	
}
