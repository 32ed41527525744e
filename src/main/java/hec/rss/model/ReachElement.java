/*
 * Models a river reach that links an upstream and a downstream node of a routing system, and
 * computes flow through it with a pluggable routing function. Hindcast and forecast computes go to
 * that function when it is a Routing, and to the parent compute otherwise. Seepage loss comes from
 * one of three modes chosen by the seepage type. The reach reads and writes its definition as
 * "key= value" text blocks, labels its seepage table for DSS storage, offers plot series taken
 * from its end nodes and emits XML for the alternative input report. The node vector holds the
 * upstream node at position 0 and the downstream node at position 1, and readData expects the node
 * line before the direction line because both use the same positions.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.model.ModelVariable;
import hec.model.PairedValues;
import hec.model.RunTimeWindow;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import rma.util.DSSPathPartGenerator;
import rma.util.RMAIO;
import rma.util.rmaTokenizer;

public class ReachElement extends TimeStepRoutingElement implements ITimeStepRoutingElement, SeepageConstants, AltInputReportInfc {
	/**
	 * Seepage mode read by calcSeepageFlow and outputReport: 0 is a constant loss, 1 a
	 * flow-to-seepage table, 2 a return ratio.
	 */
	int _seepageType = 0;
	/**
	 * Negative infinity marks a constant that was never set; calcSeepageFlow turns that value into
	 * zero loss.
	 */
	double _constSeepage = Double.NEGATIVE_INFINITY;
	int _constSeepagePrecision = 2;
	/**
	 * Fraction of the flow that stays in the reach under mode 2; the default of 1 gives
	 * flow*(1-1), which is zero seepage.
	 */
	double _returnRatio = 1.;
	/**
	 * Table with flow as x and seepage flow as y, both using the flow parameter.
	 */
	PairedValues _seepageValues = new PairedValues();
	/**
	 * Transient, so default Java serialization skips it; readData and writeData carry it as text
	 * instead.
	 */
	private transient WorldPt referencePt = new WorldPt();
	private transient WorldLine region = new WorldLine();
	
	private String  _fillColorName = null;
	
	public ReachElement() {
	} 
	
	public boolean initialize(RunTimeWindow rtw) {
		return(super.initialize(rtw));  
	}
	/**
	 * Sets up only the routing function through the parent, without the full initialize.
	 */
	public boolean initializeRoutingForWQ(RunTimeWindow rtw) {
		return(super.setRoutingFunction(rtw));  
	}
	/**
	 * Only a CoefRouting function supplies a lag; no function or any other function type gives 0.
	 */
	public double calcLag() {
		double lag = 0.0;
		if( _function == null)
			return( 0.);

		else if( _function instanceof CoefRouting)
			lag = ((CoefRouting)_function).calcLag();
		return( lag);
	}

	/**
	 * Labels the seepage table before serialization. The A part comes from the top parent's name
	 * and the B part from "Seepage". The C part joins the flow parameter string to itself with a
	 * hyphen. The table is then bound to the system's paired-data file.
	 */
	public void setupForSerialization() {
		super.setupForSerialization();
		// Without a table there is nothing to label, so only the parent's setup runs.
		if (_seepageValues == null)
			return;
		DSSPathname dp = new DSSPathname();
		DSSPathPartGenerator dssPartGen = new RSimDssPathPartGenerator();
		String topParentName = getTopParent().getName();
		List keys = new ArrayList();
		keys.add(topParentName);
		dp.setAPart(dssPartGen.generatePathnamePart(keys, ""));
		keys.clear();
		keys.add("Seepage");
		String bPart = "";
		RssSystem sys = getSystem();
		// With a system, the system's unique-part routine makes the B part; without one, the part
		// generator makes a plain one.
		if (sys != null) {
			bPart = sys.generateUniquePathPart(keys, "-");
		}
		else {
			bPart = dssPartGen.generatePathnamePart(keys, "-");
		}
		dp.setBPart(bPart);
		String xParam = Parameter.getParamString(Parameter.PARAMID_FLOW);
		String yParam = Parameter.getParamString(Parameter.PARAMID_FLOW);
		dp.setCPart(xParam + "-" + yParam);
		
		String dssFileName = getSystem().getDssPairedDataFilePath();
		String pathname = dp.getPathname();
		_seepageValues.setDssIdentifer(new DSSIdentifier(dssFileName, pathname));	
		_seepageValues.setParamXId(Parameter.PARAMID_FLOW);
		_seepageValues.setParamYId(Parameter.PARAMID_FLOW);
		_seepageValues.setUnitSystem(getUnitSystem());
	}
	public ReachElement(RssSystem system, int index) {
		super(system, index);
		// A new reach starts with NullRouting, so the compute methods find a function in place.
		_function = new NullRouting(this);
	}
	public String toString() {
		return(getName());
	}
	/**
	 * Gives the copy its own seepage table object instead of the reference that super.clone would
	 * share.
	 */
	public synchronized Object clone() {
		ReachElement me = (ReachElement) super.clone();
		if (_seepageValues != null)
			me._seepageValues = (PairedValues)_seepageValues.clone();
		return me;
	}
	/** Compute hindcast
		Uses the routing function when there is one, else the parent compute.
		@param rtw runtimeWindow
	*/
	public int computeHindcast(RunTimeWindow rtw, int state) {
		// With no function, 1 is returned and nothing is computed.
		if (_function == null)
			return(1);
		
		// A function that is not a Routing falls back to the parent's compute.
		if (!(_function instanceof Routing))
			return(super.computeHindcast(rtw, state));
		else 
			return(((Routing)_function).computeHindcast( rtw, state));
	}
	/** Compute forecast
		Uses the routing function when there is one, else the parent compute.
		@param rtw runtimeWindow
	*/
	public int computeForecast(RunTimeWindow rtw, int state) {
		if (_function == null)
			return(1);
		
		if (!(_function instanceof Routing))
			return(super.computeForecast(rtw, state));
		else 
			return(((Routing)_function).computeForecast(rtw, state));
	}

	// seepage type: 0 = constant, 1 = paired values, 2 = return ratio
	public double calcSeepageFlow(double flow) {
		// Example for mode 2: a flow of 100 and a return ratio of 0.8 give 100*(1-0.8) = 20. Mode
		// 1 interpolates the table at the flow. Any other type leaves the result at 0.
		double seepageFlow = 0.;
		if (_seepageType == 0)
			seepageFlow = _constSeepage;
		else if (_seepageType == 2)
			seepageFlow = flow*(1.-_returnRatio);
		else if (_seepageType == 1)
			seepageFlow = _seepageValues.interpolateValue(flow);

		// The unset constant is returned as zero loss, not as negative infinity.
		if (seepageFlow == Double.NEGATIVE_INFINITY)
			return 0.;
		else
			return seepageFlow;
	}
	public double getConstSeepage() {
		 return _constSeepage;
	 }
	 // ParamDouble member 
	 public void getConstSeepage(ParamDouble target) {
		 // Fills the caller's object with the constant, tagged as a flow in this element's unit
		 // system.
		 target.setValue(_constSeepage);
		 target.setParameterId(Parameter.PARAMID_FLOW);
		 target.setUnitSystem(getUnitSystem());
	 }
	 public void setConstSeepage(ParamDouble src) {
		 _constSeepage = src.getValue();
	 }
	 public void setConstSeepage(double seepage) {
		 _constSeepage = seepage;
	 }
	 public double getReturnRatio() {
		 return _returnRatio;
	 }
	 
	 public void setReturnRatio(double returnRatio) {
		 _returnRatio = returnRatio; 
	 }

	 public PairedValues getSeepageValues() {
		 // Relabels the table with the current unit system and flow parameters each time it is
		 // handed out, so callers get labels that match the element.
		 _seepageValues.setUnitSystem(getUnitSystem());
		 _seepageValues.setParamXId(Parameter.PARAMID_FLOW);
		 _seepageValues.setParamYId(Parameter.PARAMID_FLOW);
		 return _seepageValues;
	 }
	 public void setSeepageValues(PairedValues seepageValues) {
		 _seepageValues = seepageValues;
	 }
	 public int getSeepageType() {
		 return _seepageType;
	 }
	 public boolean setSeepageType(int type) {
		 // Accepts only 0 and 1; any other value leaves the type unchanged and returns false.
		 if (type < 0 || type > 1)
			 return false;
		 _seepageType = type;
		 return true;
	 	}
	public WorldLine getLine() {
		return(region);
	}
	
	/**Gets the reference point of the reach 
	* @returns The reference point.
	*/
	public WorldPt getReferencePt() {
		return(referencePt);
	}
	
	public void setReferencePt(WorldPt referencePt) {
		this.referencePt = referencePt;
		return;
	}
	
	public void setLine( WorldLine line) {
		// A null line is ignored. Otherwise the reference point resets to the line's first point,
		// so the line must hold at least one point.
		if( line == null)
			return;
		region = line;
		referencePt = (WorldPt)region.pts.elementAt(0);	// reset
	}
	// the first node is the upstream node
	public RssNode getUpstreamNode() { 
		// Position 0 is filled from the first token of the "Element Nodes" line.
		if (_nodeVector.size() <= 0)
			return null;
		
		return(_nodeVector.elementAt(0));  
		}	
	// the second node is the downstream node
	public RssNode getDownstreamNode() {	
		// Fewer than two entries means there is no downstream node yet, so null is returned.
		if (_nodeVector.size() < 2)
			return null;
		
		return(_nodeVector.elementAt(1));
		}	
 	/**
	* Read data from file
	* @param in BufferedReader
	* @returns true on success, false on failure.
	*/

  public boolean readData(BufferedReader in) {
		// Reads lines until "ReachElement End" or the end of the stream, skipping blank lines and
		// ignoring unknown keys. It returns false only on an IOException.
		try {
			String line = in.readLine();
			String type, param;
			while(line != null) {
				if (line.length() == 0) {
					line = in.readLine();
					continue;
				}
				type = RMAIO.getType(line, "=");
				param = RMAIO.getParam(line, "=");

				if (type.compareTo("ReachElement Name") == 0) {
					setName(param);
				}
				else if (type.compareTo("ReachElement Description") == 0) {
					setDescription(param);
				}
				else if (type.compareTo("ReachElement ReferencePt") == 0) {
					referencePt.parseString( param);
				}
				else if (type.compareTo("ReachElement Region") == 0) {
					region.parseString( param);
				}
				else if (type.compareTo("Element Nodes") == 0) {
					// Each comma token is a node index stored at its own position. The vector
					// grows first, so setElementAt stays in range. A negative token or
					// Integer.MIN_VALUE leaves its slot empty but still advances the position.
					rmaTokenizer st = new rmaTokenizer( param, ",");
					int nodeId, nodeTag = 0;
					RssNode node;
					while( st.hasMoreTokens()) {
						try {
							String str = st.nextToken();
							if( _nodeVector.size() < (nodeTag+1)) {
								_nodeVector.setSize( nodeTag+1);
							}
							if( (nodeId=RMAIO.parseInt(str)) >=0 && nodeId != Integer.MIN_VALUE) {
								node = _system.getNode(nodeId);
								_nodeVector.setElementAt(node, nodeTag);
								if( node == null) 
									_system.printMessage("Warning! RssNode " + nodeId + " not found");
							}
							nodeTag++;
						} catch (NoSuchElementException e) {
							break;
						}
					}
				}

				else if (type.compareTo("Element NodeDir") == 0) {
					// Direction 0 registers this reach with the node at the same position through
					// setUpstreamElement; any other non-negative value uses setDownstreamElement.
					// The node line must already have been read, since elementAt needs that
					// position to exist.
					rmaTokenizer st = new rmaTokenizer(param, ",");
					int  arg = 0;
					while( st.hasMoreTokens()) {
						try {
							String str = st.nextToken();
							if( _nodeDirVector.size() < (arg+1)) {
								_nodeDirVector.setSize( arg+1);
							}
							int[] arr = new int[1];
							arr[0] = RMAIO.parseInt(str);
							if( arr[0] >=0 && arr[0] != Integer.MIN_VALUE) {
								_nodeDirVector.setElementAt(new Integer(arr[0]), arg);
								RssNode currNode = _nodeVector.elementAt(arg);
								if (currNode != null && arr[0]==0)
									currNode.setUpstreamElement(this);
								else if (currNode != null)
									currNode.setDownstreamElement(this);
									
							}
							arg++;
						}
						catch (NoSuchElementException e) {
							break;
						}
					}
				}

				else if (type.compareTo("Element Function") == 0) {
					// The function reads its own lines from the same reader, so its block is
					// consumed before this loop resumes. If that read fails, the new function is
					// dropped and the old one stays.
					Function function = FunctionFactory.create ( this, param);
					if (function == null)
						_system.printMessage("Could not create Function " + param);
					else if (function.readData(in)) 
						_function = function;
				}
				else if (type.compareTo("ReachElement End") == 0) {
					break;
					}
				line = in.readLine();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

  /**
   * Writes the keys that readData understands, with the function block between the region and the
   * node lines, and always returns true.
   */
  public boolean writeData(BufferedWriter out) {
		String params = new String();
		RMAIO.fout(out, "ReachElement=" + getIndex());
		RMAIO.fout(out, "ReachElement Name= " + getName());
		
		RMAIO.fout(out, "ReachElement Description= " + getDescription());

		RMAIO.fout(out, "ReachElement ReferencePt= " + referencePt.toString());
		RMAIO.fout(out, "");
		
		RMAIO.fout(out, "ReachElement Region= " + region.toString());
		RMAIO.fout(out, "");
		
		if (_function != null) {
			_function.writeData(out);
		}
		
		// -- RssNode Vector --------------

		String str = "Element Nodes= ";
		for (int i = 0; i < _nodeVector.size(); i++) {
			// Every slot must hold a node, because getIndex is called on each one.
			str += (_nodeVector.elementAt(i)).getIndex() + ", ";
		}
		// Trims the trailing ", ": nodes 3 and 7 give "Element Nodes= 3, 7".
		if( _nodeVector.size() > 0)	// remove dangling comma
			str = str.substring( 0, str.length()-2);
		RMAIO.fout(out, str);
		String str2 = "Element NodeDir= ";
		for (int i = 0; i < _nodeDirVector.size(); i++) {
			str2 += _nodeDirVector.elementAt(i).toString() + ", "; 
		}
		if( _nodeDirVector.size() > 0)	// remove dangling comma
			str2 = str2.substring( 0, str2.length()-2);
		RMAIO.fout(out, str2);

		RMAIO.fout(out, "");

		// Done
		RMAIO.fout(out, "ReachElement End");
		RMAIO.fout(out, "");		
		
		return true;
 
 }

	
	public Vector getModelVariables(Vector modelVariables) {

  	// Appends the four reach flow variables to the given vector, creating one when it is null, and
  	// returns it.
  	if (modelVariables == null) 
  		modelVariables = new Vector();
	  	modelVariables.add(RssModelVariableSet.getModelVariable(VID_REACH_FLOW_REG));
	  	modelVariables.add(RssModelVariableSet.getModelVariable(VID_REACH_FLOW_IN));
	  	modelVariables.add(RssModelVariableSet.getModelVariable(VID_REACH_FLOW_UNREG));
		modelVariables.add(RssModelVariableSet.getModelVariable(VID_REACH_FLOW_CUMLOC));
  	return modelVariables;
	}
 
  	/*
  	* Models that are "selected" by default
  	*/
	public Vector getDefaultModelVariables() {
		// Only variable VID_REACH_FLOW_REG is selected by default.
		Vector selectedModels = new Vector();
  		selectedModels.add(RssModelVariableSet.getModelVariable(VID_REACH_FLOW_REG));
  		return selectedModels;
	}

	/**
	* ModelType to be plotted
	*/
	public Vector getPlotTypes() {
  		Vector plotTypes = new Vector( );
		return plotTypes;  
	}
	/**
	* Get the series of the desired type
	* @returns Vector of series
  */

	public Vector getTSRecords( ModelVariable modelVariable, Vector plotTypes) {
  	
  	// Records are appended to plotTypes, which is created when null and returned; a null variable
  	// returns it with nothing added.
  	if (plotTypes == null)
  		plotTypes = new Vector();
  	
	if (modelVariable == null)  {
		return(plotTypes);
	}
  	TSRecordProxy dTSProxyThread;
  	RssNode rssNode;
  	switch (modelVariable.getType()) {
  		case VID_REACH_FLOW_REG:
  			// Types VID_REACH_FLOW_REG, VID_REACH_FLOW_UNREG and VID_REACH_FLOW_CUMLOC take record
  			// VID_NODE_FLOW of the downstream node; VID_REACH_FLOW_IN takes it from the
  			// upstream node.
  			if ((rssNode = getDownstreamNode()) != null)
  				if ((dTSProxyThread = rssNode.getTSRecordProxy( VID_NODE_FLOW)) != null)
  					plotTypes.addElement( dTSProxyThread);
  			break;
 case VID_REACH_FLOW_UNREG:
  			if ((rssNode = getDownstreamNode()) != null)
  				if ((dTSProxyThread = rssNode.getTSRecordProxy( VID_NODE_FLOW)) != null)
  					plotTypes.addElement( dTSProxyThread);
  			break;
 case VID_REACH_FLOW_CUMLOC:
  			if ((rssNode = getDownstreamNode()) != null)
  				if ((dTSProxyThread = rssNode.getTSRecordProxy( VID_NODE_FLOW)) != null)
  					plotTypes.addElement( dTSProxyThread);
  			break;
 case VID_REACH_FLOW_IN:
  			if ((rssNode = getUpstreamNode()) != null)
  				if ((dTSProxyThread = rssNode.getTSRecordProxy( VID_NODE_FLOW)) != null)
  					plotTypes.addElement( dTSProxyThread);
  			break;
	  	// Variable types other than the four reach flows add nothing.
	  	default:
	  		break;
  		}
  	return plotTypes;
	}
	
		/**
	* Import the settings of another reach element
	*/	
	public boolean importFrom(RuleResolution res){
		// Any resolved object other than a ReachElement is refused with false and a console
		// message.
		if (!(res.second instanceof ReachElement)){ // must be from a Reach Element
			System.out.println("importFrom: can't import a ReachElement from a " + res.second);
			return false;
		}
		ReachElement source = (ReachElement) res.second;
		setDescription( source.getDescription());
			
		// Assumes the source's function is an RssTSLocationObject. A clone is stored so that the
		// two reaches hold separate function objects.
		setFunction((Function)((RssTSLocationObject)source.getFunction()).clone());
        // add all of the timestep specific function
        Duration[] timeSteps = source.getDefinedTimeStepDurations();
        // Each time-step specific function defined on the source is cloned into the same time step
        // here.
        for (Duration defaultTimeStep : timeSteps) {
            RssTSLocationObject sysMathFn = source.getFunction(defaultTimeStep, null);
            if (sysMathFn != null) {
                putFunction(defaultTimeStep, (Function)sysMathFn.clone());
            }
        }
		
		setSeepageType( source.getSeepageType());
		// The source's getter relabels its table first; this reach then gets its own clone of it.
		setSeepageValues((PairedValues) source.getSeepageValues().clone());
		setConstSeepage( source.getConstSeepage());
		setReturnRatio( source.getReturnRatio());
		// Both the element and its system are then marked modified, so the change counts as
		// unsaved.
		importObservedData(source, null);
		setModified( true);
		getSystem().setModified( true);
		return true;
	}

	public void setFillColorName(String name) {
		_fillColorName = name;
	}

	public String getFillColorName() {
		return _fillColorName;
	}
	
	public Object getFieldObject(Field field) {
		try {
			// Fields reachable from this class are read directly; on an IllegalAccessException the
			// parent class is asked instead.
			return field.get(this);
		} catch (IllegalAccessException e) {
		}
		return super.getFieldObject(field);
	}
	
	/* Set a field value
	* @param field Field to set
	* @param obj Object used to set value
	*/
	public boolean setFieldObject(Field field, Object obj) {
		try {
			// A set that fails with an IllegalAccessException or an IllegalArgumentException is
			// handed to the parent class, whose result is returned.
			field.set(this, obj);
			return true;
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e2){
		}
		return super.setFieldObject(field, obj);
	}

	public void outputReport(AlternativeInputReport report, org.jdom.Element elem) {
		// Each section below is written only when its report tree item is enabled.
		elem.setAttribute("Name", this.getDisplayName());
		elem.setAttribute("Description", getDescription());	
		boolean output = report.getTreeItems().get(AltInputReportEnums.REACH_ROUTING).isEnabled();
		if (output) {
			org.jdom.Element routingE = new org.jdom.Element("Routing");
			elem.addContent(routingE);
			// The instanceof chain picks the routing class and lets it add its own content. A
			// function of none of these types leaves the Routing element empty.
			if (_function instanceof NullRouting) {
				routingE.setAttribute("Type", "NullRouting");
			}
			else if(_function instanceof CoefRouting) {
				routingE.setAttribute("Type", "Coef");	
				CoefRouting coefR = (CoefRouting)_function;
				coefR.outputReport(report, routingE);
			}
			else if(_function instanceof MuskingumRouting) {
				routingE.setAttribute("Type", "MuskingumRouting");
				MuskingumRouting mr = (MuskingumRouting)_function;
				mr.outputReport(report, routingE);	
			}
			else if(_function instanceof MuskingumCungeRouting) {
				MuskingumCungeRouting mcr = (MuskingumCungeRouting)_function;
				mcr.outputReport(report, routingE);	
			}
			else if(_function instanceof PulsChannelRoutingWithLosses) {
				routingE.setAttribute("Type", "ModifiedPulse");
				PulsChannelRoutingWithLosses mpr = (PulsChannelRoutingWithLosses)_function;
				mpr.outputReport(report, routingE);	
			}
			else if(_function instanceof SsarrRouting) {
				routingE.setAttribute("Type", "SsarrRouting");
				SsarrRouting sr = (SsarrRouting)_function;
				sr.outputReport(report, routingE);	
			}
			else if(_function instanceof WorkingRDRouting) {
				routingE.setAttribute("Type", "WorkingRDRouting");
				WorkingRDRouting wrdr = (WorkingRDRouting)_function;
				wrdr.outputReport(report, routingE);	
			}
			else if(_function instanceof LagAndKRouting) {
				routingE.setAttribute("Type", "VariableLagKRouting");				
				LagAndKRouting lkr = (LagAndKRouting)_function;
				lkr.outputReport(report, routingE);	
			}
		}
		
		output = report.getTreeItems().get(AltInputReportEnums.REACH_LOSSES).isEnabled();
		if (output) {
			org.jdom.Element lossesE = new org.jdom.Element("Losses");
			elem.addContent(lossesE);
			
			// Mode 0 writes the raw constant, so an unset value appears as negative infinity. Any
			// other mode writes the table's x values under Flows and its y values under Seepages.
			if (_seepageType == 0) {
				lossesE.setAttribute("ConstantSeepage", Double.toString(_constSeepage));				
			}
			else {
				org.jdom.Element flowsE = new org.jdom.Element("Flows");
				lossesE.addContent(flowsE);
				XMLUtilities.createArrayElements(flowsE, _seepageValues.getXArray());
				org.jdom.Element seepagesE = new org.jdom.Element("Seepages");
				lossesE.addContent(seepagesE);
				XMLUtilities.createArrayElements(seepagesE, _seepageValues.getYArray());
			}
		}
		
		output = report.getTreeItems().get(AltInputReportEnums.REACH_OBSERVED).isEnabled();
		if (output && _obsDataVector != null && !_obsDataVector.isEmpty()) {
			for (int i=0; i<_obsDataVector.size(); i++) {
				org.jdom.Element obsE = new org.jdom.Element("ObservedData");
				elem.addContent(obsE);
				// Each entry is cast to String, so the observed-data vector must hold strings;
				// each one gets its own ObservedData element.
				String obs = (String)_obsDataVector.get(i);
				obsE.setAttribute("NameParamID", obs);
			}
		}		
	}
}
