package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.map.MapObjectInterface;
import hec.model.ComputeCanceledCallback;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.TSManager;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.server.RssComputeOptions;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the nodes, elements, state variables and global variables of one system. Fields marked
 * transient are skipped by Java serialization; they carry references and working state for a
 * single compute.
 */
public class RssSystem extends Manager
implements MapObjectInterface,ComputeCanceledCallback,TSManager, RssReturnStatusConstants {	

	private static List sharedList;
	Vector _nodeVector = new Vector();
	Vector _elementVector = new Vector();
	List<StateVariable> _stateVariableList = new ArrayList<StateVariable>();
	private Map _systemHydropowerRuleTable = null;
	private Hashtable _downstreamOpTable = null;
	
	// local references
	private transient RssRun run = null;
	private transient Operations operations = null;
	private transient TSDataSet tsDataSet = null;			// references a tsdataset
	private transient GVDataSet gvDataSet;
	private transient GVDataSet gvSecondDataSet;
	private transient TSDataSet outputTSDataSet = null;	// references a tsdataset in which outputs are put
	private transient Vector cachedVector = null;
	private transient Hashtable recordCache = null;
	private transient List alwaysComputeList;
	private transient boolean computeCanceled;
	private transient TandemOp tandemOp=null;
	private transient hec.rss.server.RssComputeOptions computeOptions;
	
	private transient int computeMode = 0;
	/**
	 * Stays -1 until initialize or initForPostProcessing stores the caller's compute type.
	 */
	private transient int computeType = -1;

	// hotstart info
	private transient HotstartContainer hotstartContainer = new HotstartContainer(this);	// container used during compute
	private transient Map<String,HotstartContainer> hotstartContainers = new HashMap<String,HotstartContainer>();
	private transient int hotstartSaveStep = -1;

	// block order
	private transient int blockOrder[];

	private List<GlobalVariable> _globalVariableList = new ArrayList<GlobalVariable>();
	 

	/**
	 * Only the text before the first ';' is matched here; the remainder, which may hold further
	 * ';' layers, goes to the matched element. For "A;B;C", element A is asked for "B;C". Returns
	 * the first match, or null if no top-level name matches.
	 */
	public Element findElement(String name)
	{
		Element node = null;
		
		// find Element; ';' separates element layers
		String name2 = name;
		int loc = name.indexOf(";");
		if (loc >= 0)
		{
			name2 = name.substring(0, loc);
		}
		for (int i = 0; i < _elementVector.size(); i++)
		{
			if ((node = (Element) _elementVector.elementAt(i)) != null)
			{
				// compare 
				if (name2.compareTo(node.getName()) == 0)
				{
					if (loc < 0)
					{
						return node;
					}
					else
					{
						name2 = name.substring(loc + 1);
						return node.findElement(name2);
					}
				}
			}
		}
		
		// not found
		return null;
	}

	/**
	 * Returns null rather than an empty array when no node has a record of the given type.
	 */
	@Deprecated
	public String[] getNodeNames(String recordType)
	{
		Vector list = new Vector();
		RssNode node;
		TSRecordProxy record;
		int count = _nodeVector.size();
		
		// find suitable nodes
		for (int i = 0; i < count; i++)
		{
			if ((node = (RssNode) _nodeVector.elementAt(i)) != null)
			{
				if ((record = (TSRecordProxy) node.getTSRecordProxy(recordType)) != null)
				{
					list.addElement(node.getName());
				}
			}
		}
		
		if ((count = list.size()) <= 0)
			return null;
		
		// copy into array 
		String names[] = new String[count];
		for (int i =0; i < count; i++)
		{
			names[i] = (String) list.elementAt(i);
		}
		return names;
	}
	
	
		/**
	 * This method searches for a adjustable parameter within the rss set
	 * that has the specified Element name, parameter name, and parameter type
	 * 
	 * @param nme Element name used where ';' separates multiple element layers
	 * @param param adjustable parameter name
	 * @param type parameter type
	 * @return the matching parameter, or null
	 */
	public AdjustableParameter findAdjParam(String nme, String param,
			String type) {
		int pos = nme.indexOf(";");
		String id = nme;
		int i;
		Element el;
		
		if (pos >= 0)
			id = nme.substring(0,pos);
		
		for(i=0;i<_elementVector.size();i++){
			el = (Element)_elementVector.elementAt(i);
			
			if(el != null && id.equals(el.getName())){
				if(pos < 0)
					return el.findAdjParam(param,type);

				String rest = nme.substring(pos+1);
				return el.findAdjParam(rest,param,type);
			}
		}
		return null;
	}

	/**
	 * @param type
	 * @param name
	 * @param recordType
	 * @return double[]
	 */
	public double[] findTSArray(String type, String name, String recordType)
	{
		
		//Is this for a Basin Node or Element?
		if(type.compareTo("Node") ==0 )
		{
			RssNode node = null;
			int size = _nodeVector.size();
			//only model for the Basin Nodes:
			for (int i = 0; i < size; i++)
			{
				if ((node = (RssNode) _nodeVector.elementAt(i)) != null)
				{

					String name1 = node.getName();
					if(name.compareTo(name1) == 0)
						return node.getTSArray(recordType);
					
				}
			}
			
		
		}
		else if(type.compareTo("Element") ==0) 
		{
			Element element = null;
			int size = _elementVector.size();
			
				 for (int i = 0; i < size; i++)
				 {
					 if ((element = (Element) _elementVector.elementAt(i)) != null)
					 {
						 String name1 = element.getName();
						 if(name.compareTo(name1) == 0)
						 {
							// now just return null
							return null;
						 }
					 }
				}
		}
		
		//not found in model:
		return null;
	}
	
	/**
	 * @param operations
	 * @param tsDataSet1
	 * @param outputTSDataSet
	 * @return boolean
	 */
	@Deprecated
	public boolean initialize(Operations operations, TSDataSet tsDataSet1, TSDataSet outputTSDataSet, GVDataSet gvDataSet1, GVDataSet gvSecondDataSet)
	{
		this.operations = operations;
		return initialize(tsDataSet1, outputTSDataSet, gvDataSet1, gvSecondDataSet, 0, null);
	}
	
	public boolean initialize(TSDataSet tsDataSet1, TSDataSet outputTSDataSet, GVDataSet gvDataSet1, GVDataSet gvSecondDataSet, int computeType, RunTimeWindow runTimeWindow)
	{
		RssNode node = null;  
		Element element = null;
		
		// Clear the cached options first. getComputeOptions returns any value already held, so
		// without this a later run would keep the options from an earlier one. They have to be
		// loaded before initializeGlobalVariables, which reads them.
		computeOptions = null;
		this.computeType = computeType;
		getComputeOptions();

		this.tsDataSet = tsDataSet1;
		this.outputTSDataSet = outputTSDataSet;
		this.gvDataSet = gvDataSet1;
		this.gvSecondDataSet = gvSecondDataSet;

		// Global variables are initialized only for compute type 0. A failure returns before any
		// node or element is touched.
		if(computeType == 0 )
		{
			boolean gvInitSuccess = initializeGlobalVariables();
			if(!gvInitSuccess) return false;

		}

		// initialize nodes and remove invalid nodes
		int size;
		// Walks backwards so that remove(i) only shifts entries already visited. Null or invalid
		// nodes are dropped from _nodeVector for good, not just skipped for this run. Valid but
		// inactive nodes stay in the vector and are left uninitialized.
		for (int i = size = _nodeVector.size()-1; i >= 0; i--)
		{
			if ((node = (RssNode) _nodeVector.elementAt(i)) == null || node.isValid() == false)
			{
				_nodeVector.remove(i);
				continue;
			}			
			if (node.isActive())
			{
				node.initialize();
			}

		}

		int i;

		// clear the downstream ops before the elements are initialized
		if(computeType==0 && _downstreamOpTable != null)
		{
			Enumeration enu = _downstreamOpTable.keys();
			Integer reacheeIndex;
			DownstreamOp dnstrmOp;
			while(enu.hasMoreElements())
			{
				reacheeIndex = (Integer)enu.nextElement();
				dnstrmOp = (DownstreamOp)_downstreamOpTable.get(reacheeIndex);
				dnstrmOp.clearForCompute(this, reacheeIndex);
			}
		}

		Duration timeStep = Duration.ofMinutes(runTimeWindow.getTimeStepMinutes());

		int size_1 = _elementVector.size();
		for (i = 0; i < size_1; i++)
		{
			if ((element = (Element) _elementVector.elementAt(i)) == null || element.isActive() == false)
			{
				continue;
			}

			// The first element that fails stops the method. Elements before it stay initialized,
			// and the downstream ops, hydropower rules and water accounts are left untouched.
			if(!element.initialize(runTimeWindow))
			{
				printErrorMessage("Failed to initialize Element "+element.toString());
				return false;
			}

			// print the routing method so that users can verify the correct one is being used
			String name="";
			String rtmethod = "";
			// The routing method prints as an empty string when the element has no function.
			if (element instanceof ReachElement) {
				Function rf = ((ReachElement)element).getFunction();
				if (rf!=null)
					rtmethod = rf.toString();
				name = "Element Name: " + element.getName() + ", Routing Method: " + rtmethod;
				printLogMessage(name);
				printMessage(name);
				System.out.println(name);
			} else if (element instanceof DiversionElement && ((DiversionElement)element).getReachElement() !=null) {
				Function rf = ((TimeStepRoutingElement)((DiversionElement)element).getReachElement()).getFunction();
				if (rf!=null)
					rtmethod = rf.toString();
				name = "Element Name: " + element.getName() + ", Routing Method: " + rtmethod;
				printLogMessage(name);
				printMessage(name);
				System.out.println(name);
			} else if (element instanceof DivertedOutletElement && ((DivertedOutletElement)element).getReachElement() !=null) {
				Function rf = ((TimeStepRoutingElement)((DivertedOutletElement)element).getReachElement()).getFunction();
				if (rf!=null)
					rtmethod = rf.toString();
				name = "Element Name: " + element.getName() + ", Routing Method: " + rtmethod;
				printLogMessage(name);
				printMessage(name);
				System.out.println(name);
			}
		}// for element Vector
		
		// Initialize the Downstream operation ops
		if(computeType == 0 && _downstreamOpTable != null)
		{
			
			Enumeration enu = _downstreamOpTable.keys();
			Integer reacheeIndex;
			DownstreamOp dnstrmOp;
			while(enu.hasMoreElements())
			{
				reacheeIndex = (Integer)enu.nextElement();
				dnstrmOp = (DownstreamOp)_downstreamOpTable.get(reacheeIndex);
				dnstrmOp.initialize(this, reacheeIndex, runTimeWindow);
			}
		}
		
		//initialize the System Hydropower rules to get ready for compute
			if(computeType == 0 && _systemHydropowerRuleTable != null)
			{
				Collection<SystemHydropowerRule> spcColl = _systemHydropowerRuleTable.values();
				for(SystemHydropowerRule sysHpRule : spcColl)
				{
					sysHpRule.initialize(this);
				}
			}

	//the water accounts
		if(computeType == 0) {
			WaterAccountSet wasm = getAlternative().getWaterAccountSet();
			if (wasm != null) {
				wasm.initialize(this, runTimeWindow);
			}
		}

		return true;
	}

	/**
	 * Initializes all global variables. Invalid values are reported as errors or warnings
	 * depending on the compute options.
	 */
	public boolean initializeGlobalVariables()
	{
		boolean computeMessageFlag = false;
		int size = _globalVariableList.size();
		GlobalVariable gv = null;

		//loop through all the gv's and initialize
		for(int i=0; i<size; i++)
		{
			if((gv = _globalVariableList.get(i)) != null)
			{
				try{
					boolean success = gv.initializeGv();
					if(!success)
					{
						printWarningMessage("Failed to intialize "+gv.getType()+" Global Variable " + gv.getName());
					}
					String msg = gv.hasValidValue();
					if(msg != null)
					{
						if(computeOptions.invalidGlobalVariableIsError())
						{
							computeMessageFlag = true;
							printErrorMessage(msg);
						}
						else
							printWarningMessage(msg);
					}
				}
				catch(Exception ex)
				{
					printErrorMessage("Error initializing Global Variable "+gv.getName() + " Error:" + ex);
					ex.printStackTrace();
				}
			}

		}

		if(computeMessageFlag == true)
			return false;
		
		return true;
	}

	
	/**
	 * Runs the same clear, element, downstream op and hydropower sequence as initialize. It skips
	 * global variables, node setup and water accounts.
	 */
	public boolean initForPostProcessing(TSDataSet tsDataSet1, TSDataSet outputTSDataSet, int computeType, RunTimeWindow runTimeWindow)
	{
		computeOptions = null;
		this.computeType = computeType;
		getComputeOptions();

		this.tsDataSet = tsDataSet1;
		this.outputTSDataSet = outputTSDataSet;

		// clear downstream ops
		if (computeType == 0 && _downstreamOpTable != null)
		{
			
			Enumeration enu = _downstreamOpTable.keys();
			Integer reacheeIndex;
			DownstreamOp dnstrmOp;
			while(enu.hasMoreElements())
			{
				reacheeIndex = (Integer)enu.nextElement();
				dnstrmOp = (DownstreamOp)_downstreamOpTable.get(reacheeIndex);
				dnstrmOp.clearForCompute(this, reacheeIndex);
			}
		}
		
		Element element;
		int size = _elementVector.size();

		for (int i = 0; i < size; i++)
		{
			if ((element = (Element) _elementVector.elementAt(i)) != null)
			{
				if (element.isActive())
				{
					if (!element.initForPostProcessing(runTimeWindow))
					{
						printErrorMessage("Failed to initialize Element " + element.toString());
						return false;
					}
				}
			}
		}

		// Initialize Downstream operation ops
		if (computeType == 0 && _downstreamOpTable != null)
		{
			Enumeration enu = _downstreamOpTable.keys();
			Integer reacheeIndex;
			DownstreamOp dnstrmOp;
			while (enu.hasMoreElements())
			{
				reacheeIndex = (Integer) enu.nextElement();
				dnstrmOp = (DownstreamOp) _downstreamOpTable.get(reacheeIndex);
				dnstrmOp.initForPostProcessing(this, reacheeIndex, runTimeWindow);
			}
		}
		
		//initialize the System Hydropower rules to get ready for post-processor
			 if (computeType == 0 && _systemHydropowerRuleTable != null)
			 {
				Collection<SystemHydropowerRule> spcColl =_systemHydropowerRuleTable.values(); 
				for(SystemHydropowerRule sysHpRule : spcColl)
				{
					sysHpRule.initForPostProcessing(this);
				}

			 }
		return true;
	}


	public boolean initializeStateVariables(int stage)
	{
		StateVariable stateVariable;
		// Only stage 0 does any work; every other stage returns true at once. The record cache is
		// cleared and reused when one already exists.
		if (stage == 0)
		{
			// set up temporary data cache for use during this run

			if (recordCache == null)
			{
				recordCache = new Hashtable();
			}
			else
			{
				recordCache.clear();
			}

			// build list of required state variables
			getActiveStateVariables(null);

			for (int i = 0; i < _stateVariableList.size(); i++)
			{
				stateVariable = _stateVariableList.get(i);
				if (stateVariable == null)
				{
					continue;
				}
				if (!stateVariable.initialize())
				{
					printErrorMessage("Failed to initialize State Variable " + stateVariable);
					return false;
				}
			}
		}
		return true;
	}

	
public boolean runStateVariableInitScripts(int perod)
	{
		StateVariable stateVariable;

		// Scripts run only for period 0. The first failing script stops the rest.
		if (perod == 0)
		{
			int size = _stateVariableList.size();

			for (int i = 0; i < size; i++)
			{
				if ((stateVariable = (StateVariable) _stateVariableList.get(i)) != null)
				{
					if (!stateVariable.runScripInitialize())
					{
						printErrorMessage("Failed to run the " + "State Variable: ("
						+ stateVariable + ") " + "initialize script");
						return false;
					}
				}
			}
		}

		return true;
	}

	 /**
	  * Op set state variables of every reservoir are added before the isActive test, so an
	  * inactive reservoir still contributes them. Variables flagged always compute are then
	  * appended once each, unless the list already holds them. alwaysComputeList is rebuilt on
	  * every call and stays null when none are flagged.
	  */
	 List<StateVariable> getActiveStateVariables(List<StateVariable> list)
	{
		  if(list == null)
		  {
			  list = new ArrayList<StateVariable>();
		  }

			int size = _elementVector.size();
			for (int i = 0; i < size; i++)
			{
				Element element;
				if ((element = (Element) _elementVector.get(i)) != null)
				{
					if((element instanceof ReservoirElement))
					{
						ReservoirElement resVMB = (ReservoirElement)element;
						OpSet oSet = resVMB.getReservoirOp(false).getActiveOpSet();
						if(oSet != null)
						{
							oSet.getReferencedStateVariables(list); //populates the list arraylist
						}
					}
				
					if(element != null && element.isActive())
			        element.getActiveStateVariables(list);  //virtual method for all Elements
				
				}
			}
		
			alwaysComputeList = null;
			if(_stateVariableList != null)
			{
				size = _stateVariableList.size();
				for (int i = 0; i < size; i++)
				{
					StateVariable sv;
					if((sv = (StateVariable) _stateVariableList.get(i)) != null)
					{
						if(sv.getAlwaysCompute() && !list.contains(sv))
						{
							list.add(sv);
							if(alwaysComputeList == null)
							{
								alwaysComputeList = new ArrayList<StateVariable>();
							}
							alwaysComputeList.add(sv);
						}
					}
				}
			}
		
		 return list;
		
	}
	
	/**
	 * Perform additional actions after the last time step, like releasing resources in the plugins.
	 */
	@Override
	public void finalizeCompute()
	{
		if (_systemHydropowerRuleTable != null)
		{
				Collection<SystemHydropowerRule> spcColl =_systemHydropowerRuleTable.values(); 
				for(SystemHydropowerRule sysHpRule : spcColl)
				{
					sysHpRule.finalizeCompute();
				}
		}

		hotstartContainers.clear();
		hotstartContainer.clear();
		hotstartSaveStep = -1;
		blockOrder = null;

		// release cache
		if (recordCache != null)
		{
			recordCache.clear();
		}
		recordCache = null;
		
		if(run.shouldComputeWaterQuality())
			 run.getWQRun().finalizeCompute();
		
		//finalizeCompute for GlobalVariables
				List gvList= this.getGlobalVariableList();
				for(int i=0; i<gvList.size(); i++)
				{
					hec.rss.model.globalvariable.GlobalVariable gv;
					if((gv = (hec.rss.model.globalvariable.GlobalVariable)gvList.get(i)) != null)
					{
						gv.finalizeCompute();
					}
				}
	}

	
	// returns 50 when the compute was canceled, 0 otherwise
	 private int evaluateSysRuleLimits(IterationBlock block, RunTimeStep runTimeStep, List stateList, List downStreamList, List sysHpList, boolean isTandemOperation, int step )
	 {
		
		Element element;
				//Update all the inflows in all the elements in the given block for current operation step
		
		int count = block.getElementCount();
		for (int j=0; j < count; ++j)
	    {
			if(computeCanceled){
				printMessage("Compute Canceled");
				return 50;
			}
			if((element = block.getElement(j)) instanceof ReservoirElement)
			{
				ReservoirElement res = (ReservoirElement)element;
				// compute storage function inflow
				res.getStorageFunction().computeInflow(runTimeStep);
		    }
		}

		initTandemOpForecastStep(runTimeStep);
		
		// System hydropower - get the SysHp variables ready
		initSystemHydropower(sysHpList, runTimeStep);
		
		if(step <= 0) return 0;
		
		// downstream op rules
		int size =  downStreamList.size();
		DownstreamOpRule dnStrmOp;
		for(int i=0;i<size; i++)
		{
			if(computeCanceled){
				printMessage("Compute Canceled");
		        return 50;
			}
			if ((dnStrmOp = (DownstreamOpRule) downStreamList.get(i)) != null)
			{
				if(computeMode == 0)
					dnStrmOp.evaluateLimits32(runTimeStep, step);
				else
					((OpRule)dnStrmOp).evaluateLimits( runTimeStep, step );
			}
		}
		
		if(step < 2) return 0;
		
		// Solve SysHydropower Rules after Solving downstream op rules
		size = sysHpList.size();
		for(int ii=0; ii<size; ii++)
		{
			if(computeCanceled){
				printMessage("Compute Canceled");
		        return 50;
			}
			SystemHydropowerRule sysHpRule; 
			if ((sysHpRule= (SystemHydropowerRule) sysHpList.get(ii)) != null)
			{
				if(computeMode == 0)
					sysHpRule.evaluateLimits33(runTimeStep, step);	
				else
					((OpRule)sysHpRule).evaluateLimits( runTimeStep, step );

			}
		}
			
		// Solve for the Tandem operations at the termination of each block
			if(isTandemOperation)
			{
				tandemOp.evaluateTandemOperations(runTimeStep, step);
			}
			return 0;
	 }

	/**
	 * Unlike evaluateSysRuleLimits, this evaluates stateList rules at every step including step 0,
	 * runs tandem ops before the hydropower rules, and never checks for cancellation.
	 */
	private void evaluateRuleLimits(IterationBlock block, RunTimeStep runTimeStep, List stateList, List downStreamList, List sysHpList, int step )
{
		
		Element element;
				//Update all the inflows in all the elements in the given block for current operation step
		
		int count = block.getElementCount();
		for (int j=0; j < count; ++j)
	    {
			if((element = block.getElement(j)) instanceof ReservoirElement)
			{
				ReservoirElement res = (ReservoirElement)element;
				// compute storage function inflow
				res.getStorageFunction().computeInflow(runTimeStep);
		    }
		}

		initTandemOpForecastStep(runTimeStep);

		// System hydropower - get the SysHp variables ready
		initSystemHydropower(sysHpList, runTimeStep);
		
			int size =  stateList.size();
			OpRule opr;
			for(int i=0;i<size; i++)
			{
				if ((opr = (OpRule) stateList.get(i)) != null)
				{
						opr.evaluateLimits( runTimeStep, step );
				}
			}
			
		if(step <= 0) return;

		// downstream op rules
			size =  downStreamList.size();
			for(int i=0;i<size; i++)
			{
				if ((opr = (DownstreamOpRule) downStreamList.get(i)) != null)
				{
						opr.evaluateLimits( runTimeStep, step );
				}
			}
			
			if(step < 2) return;
		
		// Solve for the Tandem operations
			tandemOp.evaluateTandemOperations(runTimeStep, step);
		// Solve SysHydropower Rules
			size = sysHpList.size();
			SystemHydropowerRule sysHpRule;
			for(int ii=0; ii<size; ii++)
			{
				if ((sysHpRule = (SystemHydropowerRule) sysHpList.get(ii)) != null)
				{
						sysHpRule.evaluateLimits( runTimeStep, step );
				}
			}
			return;
	}


	/**
	 * Only ReleaseElement entries are updated; other elements in the list are ignored.
	 */
	private void evaluateDecisions(IterationBlock block, RunTimeStep runTimeStep, List decisionOps, int i )
	{
			int size =  decisionOps.size();
			Element element;
			ReleaseElement releaseElem;
			for(int k=0;k<size; k++)
			{
				if ((element = (Element) decisionOps.get(k)) != null)
				{
					if(element instanceof ReleaseElement)
					{
						releaseElem = (ReleaseElement) element;
						releaseElem.updateDecisions( runTimeStep, i );
					}
				}
			}
			return;

	}
	
	private void evalStateVariableHindast(RunTimeWindow runTimeWindow, List svList)
	{
		if(svList == null)
		{
			return;
		}
		int lookbackSteps = runTimeWindow.getNumLookbackSteps();
		int nSteps = svList.size();
		StateVariable stateVariable;
		RunTimeStep runTimeStep = new RunTimeStep(runTimeWindow);

		// Runs lookbackSteps + 1 steps, from 0 to lookbackSteps inclusive; with 3 lookback steps
		// it evaluates steps 0, 1, 2 and 3. One RunTimeStep is reused and only its step field
		// changes. nSteps counts the state variables, not time steps.
		for(int i=0; i<=lookbackSteps; i++)
		{
			runTimeStep.step = i;
			for(int s=0; s<nSteps; s++)
			{
				if((stateVariable = (StateVariable)svList.get(s)) != null)
				{
					 stateVariable.evaluateHindcast(runTimeStep);
				}
			}

		}
	}

	// returns 1 when a water account hindcast step fails, 0 otherwise
	private int evalWaterAccountsHindast(RunTimeWindow runTimeWindow)
	{
		if (getAlternative().getWaterAccountSet() != null
				&& getAlternative().getWaterAccountSet().getWaterAccounts() != null
				&& getAlternative().getWaterAccountSet().getWaterAccounts().size() != 0)
		{
			int lookbackSteps = runTimeWindow.getNumLookbackSteps();
			int nAccounts = getAlternative().getWaterAccountSet().getWaterAccounts().size();
			RunTimeStep runTimeStep = new RunTimeStep(runTimeWindow);

			// All accounts finish step i before any account starts step i + 1. The first account
			// to return 1 ends the whole hindcast at once.
			for (int i = 0; i <= lookbackSteps; i++)
			{
				runTimeStep.step = i;
				for (int a = 0; a < nAccounts; a++)
				{
					WaterAccount account;
					if (getAlternative().getWaterAccountSet().getWaterAccounts().get(a) != null
							&& (account = (WaterAccount) getAlternative().getWaterAccountSet().getWaterAccounts().get(a)) != null
							&& account.computeHindcastStep(runTimeStep) == 1)
					{
						return 1;
					}
				}
			}

			// default water accounts of the reservoirs referenced by storage zones
			WaterAccountSet waterAccountSet = getAlternative().getWaterAccountSet();
			List resZoneRefs = waterAccountSet.getResZoneRefs();
			// Each zone ref whose reservoir is in the account set runs that reservoir's default
			// account over the full lookback. A reservoir named by several refs is run once per
			// ref.
			for (int z = 0; z < resZoneRefs.size(); z++)
			{
				ReservoirElement reservoir = (ReservoirElement) getElement(((StorageZoneRef) resZoneRefs.get(z)).getReservoirIndex());
				if (waterAccountSet.containsReservoir(reservoir))
				{
					WaterAccount defaultAccount = reservoir.getDefaultWaterAccount();
					defaultAccount.setReservoir(reservoir);
					for (int i = 0; i <= lookbackSteps; i++)
					{
						runTimeStep.step = i;
						if (defaultAccount.computeDefaultWAhindcastStep(runTimeStep) == 1)
						{
							return 1;
						}
					}
				}
			}
			return 0;
		}
		return 0;
	}

	// returns 50 when the compute was canceled, 0 otherwise
	public int evalStateVariables(RunTimeStep runTimeStep, List svList)
	{
		if (svList == null)
		{
			return 0;
		}
		int size = svList.size();
		for (int i = 0; i < size; i++)
		{
			if (computeCanceled)
			{
				printMessage("Compute Canceled");
				return 50;
			}
			StateVariable stateVariable;
			if ((stateVariable = (StateVariable) svList.get(i)) != null)
			{
				stateVariable.evaluate(runTimeStep);
			}
		}
		return 0;
	}

	/**
	 * A null list returns 1 here, while the hydropower helpers return 0 for null. The entries
	 * themselves are not null-checked.
	 */
	private int initDownstreamOperationStep(List list, RunTimeStep runTimeStep)
	{
		if (list == null)
		{
			return 1;
		}
		int size = list.size();
		DownstreamOp downstreamOp;
		for (int i = 0; i < size; i++)
		{
			downstreamOp = (DownstreamOp) list.get(i);
			downstreamOp.initOperationStep(runTimeStep);
		}
		return 0;
	}

	private int initSystemHydropowerForecast(List<SystemHydropowerRule> sysHpList, RunTimeWindow runTimeWindow)
	{
		if (sysHpList == null)
		{
			return 0;
		}
		int size = sysHpList.size();
		SystemHydropowerRule sysHpRule;
		int status;
		for (int i = 0; i < size; i++)
		{
			sysHpRule = sysHpList.get(i);
			// The first nonzero status is returned, and the later rules are not initialized for
			// the forecast.
			if ((status = sysHpRule.initForecast(runTimeWindow)) != 0)
			{
				return status;
			}
		}
		return 0;
	}

	private int initSystemHydropower(List sysHpList, RunTimeStep runTimeStep)
	{
		if (sysHpList == null)
		{
			return 0;
		}
		int size = sysHpList.size();
		SystemHydropowerRule sysHpRule;
		int status;
		for (int i = 0; i < size; i++)
		{
			sysHpRule = (SystemHydropowerRule) sysHpList.get(i);
			if ((status = sysHpRule.initOperationStep(runTimeStep)) != 0)
			{
				return status;
			}
		}
		return 0;
	}

	private int evaluateDownstreamOperationStep(List list, RunTimeStep runTimeStep, int step)
	{
		if (list == null)
		{
			return 1;
		}
		int size = list.size();
		DownstreamOp downstreamOp;
		for (int i = 0; i < size; i++)
		{
			downstreamOp = (DownstreamOp) list.get(i);
			downstreamOp.evaluateOperationStep(runTimeStep, step);
		}
		return 0;
	}

	/**
	 * The result is cached, including the default options built after a failed lookup. No new
	 * lookup is tried until initialize or initForPostProcessing resets the field.
	 */
	RssComputeOptions getComputeOptions()
	{
		if (computeOptions != null)
		{
			return computeOptions;
		}
		RssRmiWorkspace remote = (RssRmiWorkspace) getWorkspace().getRemote();
		try
		{
			// compute options come from the base workspace
			computeOptions = ((RssRmiWorkspace) ((HecRmiWorkspace) remote.getChildWorkspace("")).getBaseWorkspace()
					.getChildWorkspace("rss")).getRssComputeOptions();
		}
		catch (Exception ex)
		{
			printLogMessage("RssSystem failed to get compute options from base watershed, using defaults.");
			ex.printStackTrace();
			computeOptions = new RssComputeOptions();
		}
		return computeOptions;
	}
}
