/*
 * Keeps an ordered list of Controller objects and the run context they share: the RssSystem, input
 * and output TSDataSets and ReleaseOverrides, which initialize stores before asking each
 * controller to initialize itself. Element, adjustable-parameter and time-series lookups are
 * passed straight to the stored system, so setSystem or initialize must be called first. readFile
 * fills the controller list from a line-based Name=value text file, and each controller reads its
 * own lines from the same reader; writeFile writes the same layout back. Record proxies from all
 * controllers are gathered into one flat Vector for the time-series manager role.
 */
package hec.rss.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.model.TSManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * Top level container for the Operations model. 
 * 
 */
public class Operations extends Manager implements TSManager{
	/**
	 * Controllers by position. After readFile it can hold null slots where indices were skipped,
	 * so every loop here checks for null. Unlike the fields below, it is not transient.
	 */
	Vector controllerVector = new Vector();
	private transient RssSystem system = null;
	private transient TSDataSet inputTSDataSet = null;
	private transient TSDataSet outputTSDataSet = null;
	private transient ReleaseOverrides releaseOverrides = null;


	public void init()
	{
		return;
	}

    public RssSystem getSystem()
    {
        return system;
    }

	public void setReleaseOverrides(ReleaseOverrides ro)
	{
		releaseOverrides = ro;
	}

	public ReleaseOverrides getReleaseOverrides()
	{
		return releaseOverrides;
	}
	
	/**
	 * Needs the system set by setSystem or initialize, or this throws NullPointerException; the
	 * same holds for the two lookups below.
	 */
	public Element findElement(String elementName)
	{
	    return system.findElement(elementName);
	}
	
	public AdjustableParameter findAdjParam(String elementName, 
                                            String adjParName, 
                                            String functionName)
	{
	    return system.findAdjParam(elementName, adjParName, functionName);
	}

	public double[] findTSArray(String elementName, 
                                String adjParName, 
                                String functionName)
	{
	    return system.findTSArray(elementName, adjParName, functionName);	   
	}
	
    public void setSystem(RssSystem system)
    {
        this.system = system;
    }
    
	/**
	 * Sets assigned timeseries data set.
	 * @param tsdata
	 */
	public void setInputTSDataSet(TSDataSet tsdata)
	{
	    this.inputTSDataSet = tsdata;
	}
	
	/**
	 * Returns TSDataSet to be used by simulation.
	 */
	public TSDataSet getInputTSDataSet()
	{
	    return inputTSDataSet;
	}

	/**
	 * Sets TSDataSet to represent the output timeseries from a simulation run.
	 * @param tsDataSet
	 */
	public void setOutputTSDataSet(TSDataSet tsDataSet)
	{
	    this.outputTSDataSet = tsDataSet;
	}
	
	/**
	 * Returns outputTSDataSet.
	 */
	public TSDataSet getOutputTSDataSet()
	{
	    return outputTSDataSet;
	}


	/**
	 * Initializes each controller.  
	 * @param system
	 */
	public boolean initialize(RssSystem system, TSDataSet inputTSDataSet, TSDataSet outputTSDataSet, ReleaseOverrides releaseOverrides)
	{
	   // The context is stored before the loop, so it is in place when each controller's
	   // initialize runs. Null slots are skipped, and the method returns true in every case, even
	   // with no controllers.
	   this.system = system;
       this.inputTSDataSet = inputTSDataSet;
       this.outputTSDataSet = outputTSDataSet;
       this.releaseOverrides = releaseOverrides;

	   // allow each controller to initialize itself
       for (int i=0; i<controllerVector.size(); i++)
		{	    	
			Controller controller;
			if ((controller = (Controller)controllerVector.elementAt(i)) != null)
			{
				controller.initialize();
			}
       }
	   return true;
	}

	public void addController(Controller controller) 
	{
			// A null controller is dropped silently, so nulls only enter the list through
			// readFile.
			if (controller == null)
				return;
				
			controllerVector.addElement(controller);
			return;
	}


	/**
	 * Removes the control with the given name.
	 * @param controllerName
	 */
	public boolean removeController(String controllerName)
	{
		// Controllers are matched by their adjustable-parameter element name, not by getName. Only
		// the first match is removed, and a null or empty name returns false at once.
		if ((controllerName == null) || (controllerName.length() == 0))
			return false;

		for (int i=0; i<controllerVector.size(); i++)
		{
            Controller controller;
			if ((controller = (Controller)controllerVector.elementAt(i)) != null)
			{
				if (controllerName.equals(controller.getAdjParamElementName()))
				{
					// removeElement takes out the first equal entry and shifts every later
					// controller down one position.
					controllerVector.removeElement(controller);
					return true;
				}
			}
		}
	    return false;

	}
	
	public Controller getController(String controllerName)
	{
		if ((controllerName == null) || (controllerName.length() == 0))
			return null;

		for (int i=0; i<controllerVector.size(); i++)
		{
            Controller controller;
			if ((controller = (Controller)controllerVector.elementAt(i)) != null)
			{
				if (controllerName.equals(controller.getAdjParamElementName()))
				{
					return controller;
				}
			}
		}
	    return null;

	}

	public Controller createController(ControlStructure cs, NamedType target)
	{
		// The new index equals the current size, which is the slot addElement fills. Both the name
		// and the adjustable-parameter element name are the target name, a semicolon and the
		// element name; for target Dam and element Outlet that is Dam;Outlet. cs must be a
		// Function, or the cast throws ClassCastException.
		Controller controller = new Controller (this);
		controller.setIndex(controllerVector.size());
		controller.setName(target.getName() + ";" + ((Function)cs).getElement().getName());
		controller.setAdjParamData (target.getName() + ";" + ((Function)cs).getElement().getName(), cs.getName(), "Flow");
		controllerVector.addElement(controller);
		return controller;
	}

	public Vector getControllerVector()
	{
		return controllerVector;
	}

	/**
	 * Returns vector of TSRecordProxy objects collected from all controllers.
	 */
	public Vector getTSRecordProxies()
	{
	    return getTSRecordProxies(true);
	}

	public Vector getTSRecordProxies(boolean enabledOnly)
	{
		// Flattens the per-controller lists in controller order, then record order. Null
		// controllers, null lists and null entries are skipped, and the result is a new Vector
		// that is empty when nothing is found.
		Vector controllerTSRPVector, tsrpVector = new Vector();
		Controller co;
		TSRecordProxy rp;
	    for (int i=0; i<controllerVector.size(); i++)
	    {
			if ((co = (Controller)controllerVector.elementAt(i)) != null)
			{
		    	if ((controllerTSRPVector = co.getTSRecordProxies(enabledOnly)) != null)
		    	{
		    		for (int j=0; j<controllerTSRPVector.size(); j++)
					{
						if ((rp = (TSRecordProxy)controllerTSRPVector.elementAt(j)) != null)
						{
							tsrpVector.addElement(controllerTSRPVector.elementAt(j));
						}
					}
		    	}
			}
	    }
	    return tsrpVector;
	}

	
	public boolean readFile(Identifier ID)
	{
		Controller controller;
		HecFile hf = ID.getFile();

		System.out.println("opening " + hf.getPath());

		// Highest controller index read successfully. It stays -1 if none is read, which makes the
		// final size 0.
		int controllerIdx = -1;

		try 
		{
			BufferedReader reader = hf.getBufferedReader();
		    String s = reader.readLine();
		    while (s != null)
		    {
		        if (s.length() == 0)
		        {
		            s = reader.readLine();
		            continue;
		        }
		    	else
		        {
		    		// parse the string
		    	    String command = RMAIO.getType(s, "=");
		    	    String param = RMAIO.getParam(s, "=");

		    	    // Unrecognised commands fall through and are ignored.
		    	    if (command.compareTo("Operations Name") == 0)
		    	    {
		    	    	this.setName(param);
		    	    }
		    	    else
		    	    	if (command.compareTo("Description") == 0)
		    	    	{
							// A description is stored on one line, with '|' standing for each line
							// break; writeFile does the reverse replacement.
							setDescription(param.replace('|', '\n'));
		    	    	}
		    	    	else
		    	    		if (command.compareTo("ModifiedTime") == 0)
		    	    		{
                                try{
                                    super.setLastModifiedTime(Long.parseLong(param));
                                }
		    	    		    catch(java.lang.NumberFormatException nfe){}
		    	    		}
		    	    		else if (command.compareTo("Controller") == 0)
		    	    		{
		    					int idx = RMAIO.parseInt(param);
		    					if (idx != Integer.MIN_VALUE)
		    					{
		    						// The Vector grows with 50 spare slots, so a run of rising
		    						// indices does not resize it on every line; for index 3 in an
		    						// empty list the size becomes 53. The spare slots are cut off
		    						// after the loop.
		    						if (idx + 1 > controllerVector.size())
		    							controllerVector.setSize(idx + 50);
		    						if (controllerVector.elementAt(idx) != null)
		    							printMessage ("Warning! Duplicate Controller " + idx + " ignored.");
		    						else
		    						{
		    							controller = new Controller(this, idx);
		    							// readData takes this controller's own lines from the
		    							// shared reader, so the outer loop resumes after them. If
		    							// it fails, the slot stays null and reading goes on.
		    							if (controller.readData(reader))
		    							{
		    								controllerVector.setElementAt(controller, idx);
		    								if (idx > controllerIdx)
		    									controllerIdx=idx;										
		    							}
		    							else
		    								printMessage ("Error reading data for Controller " + idx);
		    						}
		    					}
		    	    		}
		    	}

                s = reader.readLine();
		    }

			reader.close();
		}

		catch (IOException e)
		{
			printMessage ("Failed to open file " + hf.getPath());
            return false;
		}

		// The size is trimmed to one past the highest index read: with controllers 0 and 2, the
		// list ends at size 3 with a null at slot 1.
		controllerIdx++;
		controllerVector.setSize(controllerIdx);
		controllerVector.trimToSize();

		printMessage("Operations Dimensions:\n" 
			+ controllerIdx + " Controllers");



	    return true;
	}


	public boolean writeFile(Identifier ID)
	{
	    // The superclass write runs first. Reload stays disabled while the file is written and is
	    // enabled again whether the write succeeds or fails.
	    super.writeFile(ID);

		HecFile hf = ID.getFile();

		System.out.println("writing " + hf.getPath());

		this.setReloadOk(false);

    	try  // start file writer.
        {
			BufferedWriter writer = hf.getBufferedWriter();

			RMAIO.fout(writer, ("Operations Name=" + getName()));
			RMAIO.fout(writer, ("Description=" + getDescription().replace('\n', '|')));
			this.writeLastModTime(writer);

			// A blank line separates the header from the controller sections. Null slots are
			// skipped, so gaps are not written.
			RMAIO.fout(writer, "");
			Controller controller;
			for (int i=0; i<controllerVector.size(); i++)
			{
				if ((controller = (Controller)controllerVector.elementAt(i)) != null)
				{
					controller.writeData(writer);
				}
			}			
		
			writer.flush();
			writer.close();


			hf.save();

        }
		catch (IOException e)
		{
			this.setReloadOk(true);
			printMessage ("Failed to open file " + ID.getPath());
			return false;
		}

		// Only a successful write clears the modified flag; a failed one leaves it as it was.
		setModified(false);
		setReloadOk(true);

		return true;
	}

	public Object getFieldObject(Field f)
	{
		// Reflective access for ASCII serialization: fields this class can reach are read
		// directly, and on IllegalAccessException the field is passed to the superclass.
		try{
			return f.get(this);
		}
		catch(IllegalAccessException iae){}

		return super.getFieldObject(f);
	}
	
	public boolean setFieldObject(Field f, Object o)
	{
		try{
			// Also falls back to the superclass when the value's type does not fit the field
			// (IllegalArgumentException).
			f.set(this, o);
			return true;
		}
		catch(IllegalAccessException iae){}
		catch(IllegalArgumentException iae){}
		return super.setFieldObject(f, o);
	}
}
