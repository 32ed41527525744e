package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSRecordProxy;
import hec.lang.NamedType;
import hec.map.MapObjectInterface;
import hec.model.ComputeCanceledCallback;
import hec.model.TSManager;
import hec.watershed.model.ComputationPoint;
import hec.watershed.model.Condition;
import hec.watershed.model.ConditionDataList;
import hec.watershed.model.Diversion;
import hec.watershed.model.Reservoir;
import hec.watershed.model.Study;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * ********************************************************************************************
 * Class that represents and wraps up a model of a complete RSS system that can be computed.
 * ********************************************************************************************
 */
public class RssSystem extends Manager implements MapObjectInterface, ComputeCanceledCallback, TSManager,
		RssReturnStatusConstants {

	List<StateVariable> _stateVariableList = new ArrayList<StateVariable>();

	Vector _elementVector = new Vector();

	/**
	 * Long.MIN_VALUE marks "no configuration"; getConfiguration relies on it to skip the lookup.
	 */
	long _configurationID = Long.MIN_VALUE;

	private Map _systemHydropowerRuleTable = null;
	private Hashtable _downstreamOpTable = null; //elements with downstream operations by node index

	transient private RssAlt alternative = null;
	transient private Operations operations = null;
	// configuration set by setConfiguration(), resolved lazily in getConfiguration()
	transient private Condition condition; // = null;
	transient private String baseDirectory = null;
	transient String description = null;
	private transient RSimDssPathPartGenerator dssPathPartGenerator = new RSimDssPathPartGenerator();

	//============================================================================
	/**
	 * Return the downstream operation rule table for elements downstream of the given node index.
	 * 
	 * @param nodeIndex
	 * @param create
	 *            if true, create table if null.
	 * @return downstream operation table for node index. If table is null and create is true, table
	 *         will be created in state table.
	 */
	//============================================================================
	public DownstreamOp getDownstreamOp(int nodeIndex, boolean create) {
		// Neither the table nor an entry is ever created when create is false. The result is then
		// null if the node has no operation yet.
		Integer nodeNdx;
		DownstreamOp dsop;

		if (_downstreamOpTable == null) {
			if (!create)
				return null;

			_downstreamOpTable = new Hashtable();
		}

		nodeNdx = new Integer(nodeIndex);
		// Keys are boxed node indexes, which compare by value, so a fresh Integer finds an
		// existing entry.
		if (((dsop = (DownstreamOp) _downstreamOpTable.get(nodeNdx)) == null) && create) {
			dsop = new DownstreamOp(nodeIndex);
			_downstreamOpTable.put(nodeNdx, dsop);
		}

		return dsop;
	}

	//============================================================================
	/**
	 * Return system hydropower rules in a list
	 * 
	 * @return hydropower rule list
	 */
	//============================================================================
	public List getSystemHydropowerRules() {
		Collection coll;
		List list = new Vector();

		// A new list is returned each time, so callers never modify the table through it.
		if (_systemHydropowerRuleTable == null)
			return list;
		for (Object obj : coll = _systemHydropowerRuleTable.values())
			list.add(obj);

		return list;
	}

	//============================================================================
	/**
	 * Return downstream rule list for the given element. The rules returned are those of the
	 * downstream operations at the nodes downstream of the element.
	 * 
	 * @param elem
	 *            Element for which to find downstream rules
	 * @param list
	 *            list to fill. If null, a new list will be created.
	 * @return list of rules.
	 */
	//============================================================================
	public Vector getDownstreamOpRulesBlwElement(ReservoirElement elem, Vector list) {
		int i, n;
		RssNode node;
		List nodeList = new ArrayList();
		DownstreamOp dsOp;

		// Rules are appended to the given list, which is not cleared, in the order
		// getDownstreamNodeList returns the nodes.
		if (list == null)
			list = new Vector();

		if (elem == null)
			return list;

		if (_downstreamOpTable == null)
			return list;

		getDownstreamNodeList(elem, nodeList);

		n = nodeList.size();
		for (i = 0; i < n; i++) {
			node = (RssNode) nodeList.get(i);
			if (node == null)
				continue;

			dsOp = (DownstreamOp) _downstreamOpTable.get(new Integer(node.getIndex()));
			if (dsOp == null)
				continue;

			dsOp.getRules(list);
		}

		return list;
	}

	//============================================================================
	/**
	 * Return TSRecordProxy that matches the given group name and variable Id. If not found, return
	 * null.
	 * 
	 * @param groupName
	 *            time series group name.
	 * @param varId
	 *            rule variable Id.
	 * @return TSRecordProxy.
	 */
	//============================================================================
	public TSRecordProxy getTSRecordProxy(String groupName, int varId) {
		TSRecordProxy proxy;
		// search for global buffer set
		Vector bsList = getTSRecordProxies(true);
		int nbsets = bsList.size();
		for (int i = 0; i < nbsets; i++) {
			proxy = (TSRecordProxy) (bsList.elementAt(i));
			if (proxy == null)
				continue;

			if (proxy.getName().equals(groupName) && (proxy.getVariableId() == varId))
				return proxy;
		}
		// search for regular buffer set
		bsList = getTSRecordProxies(false);
		nbsets = bsList.size();
		for (int i = 0; i < nbsets; i++) {
			proxy = (TSRecordProxy) (bsList.elementAt(i));
			if (proxy == null)
				continue;

			if (proxy.getName().equals(groupName) && (proxy.getVariableId() == varId))
				return proxy;
		}

		return null;
	}

	//============================================================================
	/**
	 * Return true if the given string is a key string, i.e. it is longer than two characters and
	 * contains a '~'. <br>
	 * Examples: ~E1 - Element with Index 1 <br>
	 * ~N3 - Node with index 3 <br>
	 * ~E2:F - Function of the element with Index 2
	 * 
	 * @param s
	 *            key string to interrogate.
	 * @return
	 */
	//============================================================================
	public boolean isKeyString(String s) {
		// "~E1" (length 3) qualifies; "~E" does not.
		if ((s != null) && (s.length() > 2) && (s.indexOf("~") >= 0))
			return true;

		return false;
	}

     public String getOriginalNetworkName() {
      String name = getName();
      
            //keep the text from the final colon on, dropping the last character
            if ( name.contains( ":" ) ) {
                // The result keeps the colon itself. "Net:Alt1X" gives ":Alt1".
                name = name.substring( name.lastIndexOf( ":" ), name.length() - 1 );
            }            
        
            return name;
     }

    //============================================================================
	/**
	 * If the given string is a key string, return the matching display name string.
	 * 
	 * @param s
	 *            key string to interrogate.
	 * @return display name string.
	 */
	//============================================================================
	public String getNameForKeyString(String s) {
		NamedType object;
		int index;
		String name1 = "";

		if (!isKeyString(s))
			return s;
		// Text before the first '~' is kept as a prefix only when '~' is not the first character.
		// It is joined to the display name with no separator.
		if ((index = s.indexOf("~")) > 0)
			name1 = s.substring(0, index);
		
		object = getObjectForKeyString(s);
		if (object == null)
			return s;
		
		String name2 = object.getDisplayName();
       	// Water accounts are prefixed with their set's name and " - " instead, which needs
       	// alternative to be set here.
       	if (object instanceof WaterAccount) {
        	if (getWaterAccountSet(alternative.getWaterAccountSetIndex()) != null)
        		name1 = getWaterAccountSet(alternative.getWaterAccountSetIndex()).getName() + " - ";       	
        }
	
		// A display name that is itself a key string is resolved recursively.
		if (isKeyString(name2))
			name2 = getNameForKeyString(name2);

		String name = name1 + name2;
		
		// Text after the last '~' is appended after a space, but only if that '~' is neither the
		// first nor the last character. "Pool~E1~max" gives the prefix "Pool", then the element's
		// display name, then " max".
		if (((index = s.lastIndexOf("~")) > 0) && (index < s.length() - 1))
			name = name + " " + s.substring(index + 1);

		return name;
	}

	//============================================================================
	/**
	 * Given an object, return the associated key string. <br>
	 * Examples: If object is Element with Index 1, return "~E1".
	 * If object is node with Index 3, return "~N3".
	 * If object is function of the element with Index 2, return "~E2:F".
	 * A controller adds ":C" and its index to the key of its element, a rule adds ":R" and its
	 * index to the key of its controller.
	 * 
	 * @param object
	 *            RSS object.
	 * @return key string.
	 */
	//============================================================================
	public String getKeyStringForObject(Object object) {
		String s = null;

		if (object == null)
			return null;

		// Controllers take the key of their operations element and append ":C" and their index, so
		// that element must be an Element. Unhandled types give null.
		if (object instanceof Element)
			s = "~E" + Integer.toString(((Element) object).getIndex());
		else if (object instanceof Function)
			s = getKeyStringForObject(((Function) object).getElement()) + ":F";
		else if (object instanceof RssNode)
			s = "~N" + Integer.toString(((RssNode) object).getIndex());
		else if (object instanceof OpController) {
			OpController controller;
			controller = (OpController) object;
			s = getKeyStringForObject((Element) controller.getElementOp().getOperationsElement()) + ":C"
					+ Integer.toString(controller.getIndex());
		} else if (object instanceof OpRule) {
			OpRule rule;
			rule = (OpRule) object;
			s = getKeyStringForObject(rule.getController()) + ":R" + Integer.toString(rule.getIndex());
		} else if (object instanceof StateVariable)
			s = "~S" + Integer.toString(((StateVariable) object).getIndex());
		else if (object instanceof WaterAccount)
			s = "~W" + Integer.toString(((WaterAccount) object).getIndex());

		return s;
	}

	/**
	 * Return object for a given key string.
	 * 
	 * @param s
	 *            key string representing an RSS object.
	 * @return RSS object associated with the key string, null is object cannot be found.
	 */

	//============================================================================
	public NamedType getObjectForKeyString(String s) {
		Object object = null;
		int index;
		int ndxEnd;
		
		if (s == null)
			return null;

		// Only the text between the first and last '~' is parsed; with a single '~' everything
		// after it is. "Pool~E2:C1~max" becomes "E2:C1", and "~N3" becomes "N3". Text without any
		// '~' yields null below.
		index = s.indexOf("~");
		ndxEnd = s.lastIndexOf("~");
		if (index >= 0) {
			if (index != ndxEnd)
				s = s.substring(index + 1, ndxEnd);
			else
				s = s.substring(index + 1);
		}

		if ((index == -1) && (ndxEnd == -1))
			return null;

		StringTokenizer st = new StringTokenizer(s, ":");
		String token;
		// Tokens resolve left to right, each against the object found so far. "E2:C1:R0" is
		// element 2, then its controller 1, then that controller's rule 0. A non-numeric index
		// makes parseInt throw NumberFormatException.
		while (st.hasMoreElements()) {
			Object objPrev = object;
			token = st.nextToken();
			String typ = token.substring(0, 1);
			if (typ.equals("E"))
				object = getElement(Integer.parseInt(token.substring(1)));
			else if (typ.equals("F")) {
				// An F, C or R token whose predecessor is the wrong type ends parsing, and the
				// object found so far is returned. An unknown type letter leaves the object
				// unchanged and parsing goes on.
				if ((objPrev == null) || !(objPrev instanceof Element))
					break;

				object = ((Element) objPrev).getFunction();
			} else if (typ.equals("N"))
				object = getNode(Integer.parseInt(token.substring(1)));
			else if (typ.equals("C")) {
				if ((objPrev == null) || !(objPrev instanceof ReservoirElement))
					break;

				object = ((ReservoirElement) objPrev).getReservoirOp().getController(
						Integer.parseInt(token.substring(1)));
			} else if (typ.equals("R")) {
				if ((objPrev == null) || !(objPrev instanceof OpController))
					break;

				object = ((OpController) objPrev).getRule(Integer.parseInt(token.substring(1)));
			} else if (typ.equals("S"))
				object = getStateVariable(Integer.parseInt(token.substring(1)));
			else if (typ.equals("W"))
				object = getWaterAccount(Integer.parseInt(token.substring(1)));
		}
		return (NamedType)object;
	}

	/**
	 * Method generateUniquePathPart.
	 * @param timeSeriesNames List
	 * @param desiredPart String
	 * @return String
	 */
	public String generateUniquePathPart(List timeSeriesNames, String desiredPart){
		return dssPathPartGenerator.generatePathnamePart(timeSeriesNames, desiredPart);
	}

	/**
	 * Method setupForSerialization. Called prior to serialization of the system.
	 */
	public void setupForSerialization() {
		int size = _elementVector.size();

		// The path-part map is cleared before the elements are prepared, so entries from an
		// earlier pass are not carried into this one.
		dssPathPartGenerator.clearPartsMap();
		for (int i = 0; i < size; i++) {
			Element e = (Element) _elementVector.get(i);

			e.setupForSerialization();
		}
	}

	/**
	 * Method cleanupFromDeSerialization. Called after de-serialization to reset variables set up for
	 * serialization.
	 */
	public void cleanupFromDeSerialization() {
		int size = _elementVector.size();
		int i;

		dssPathPartGenerator.clearPartsMap();
		for (i = 0; i < size; i++) {
			Element e = (Element) _elementVector.get(i);

			e.cleanupFromDeSerialization();
		}
	}

	/**
	 * Method getBaseDirectory.
	 * @return String
	 */
	public String getBaseDirectory() {
		// An explicitly set directory takes precedence over the directory of the identifier path.
		if (baseDirectory != null)
			return baseDirectory;

		return RMAIO.getDirectoryFromPath(getIdentifier().getPath());
	}

	/**
	 * Method getDssPairedDataFilePath.
	 * @return String
	 */
	public String getDssPairedDataFilePath() {
		String name = RMAIO.getFileFromPath(getIdentifier().getPath());
		// Without a description the file name's extension is replaced: "net.xyz" gives
		// "<base>/net.dss". With a description, only its file name is used, always under the base
		// directory.
		if(description == null)
			return getBaseDirectory() + "/" + RMAIO.removeFileExtension(name) + ".dss";
		else
			return getBaseDirectory() + "/" + RMAIO.getFileFromPath(description);
	}

	/**
	 * Method getHindcastDataList.
	 * @return Vector
	 */
	public Vector getHindcastDataList() {
		Vector timeSeriesNames = new Vector();

		int size = _elementVector.size();
		for (int i = 0; i < size; i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if (e != null)
				e.getHindcastDataList(timeSeriesNames);
		}

		size = _stateVariableList.size();
		for (int i = 0; i < size; i++) {
			StateVariable var = (StateVariable) _stateVariableList.get(i);
			if (var != null)
				var.getHindcastDataList(timeSeriesNames);
		}

		//add system wide water accounts in the selected network
		if(getAlternative() != null && getAlternative().getWaterAccountSet() != null){
			WaterAccountSet waSet = getAlternative().getWaterAccountSet();
			if (waSet != null) {
				for (int i = 0; i < waSet.getWaterAccounts().size(); i++) {		
					if (waSet.getWaterAccounts().get(i) != null) {
						// Accounts without a system are attached to this one before their proxies
						// are rebuilt.
						if (((WaterAccount)waSet.getWaterAccounts().get(i)).getSystem() == null)
							((WaterAccount)waSet.getWaterAccounts().get(i)).setSystem(this);
						((WaterAccount)waSet.getWaterAccounts().get(i)).updateTSProxyList(true);
						((WaterAccount)waSet.getWaterAccounts().get(i)).getHindcastDataList(timeSeriesNames);
						if (alternative.useYieldAnalysis()) 
							((WaterAccount)waSet.getWaterAccounts().get(i)).updateTSProxyList(true);
						else
							((WaterAccount)waSet.getWaterAccounts().get(i)).updateTSProxyList();
					}
				}
			}
		}
		return timeSeriesNames;
	}

	/** Set configuration for system. Convert any snapped computation points to geometry elements. */
	public void setConfiguration(Study study, Condition configuration) {
		this.condition = configuration;

		// A null condition resets the id to the sentinel and builds nothing.
		if (condition == null) {
			_configurationID = Long.MIN_VALUE;
			return;
		} else
			_configurationID = condition.getId();

		// With no study the id is kept but no junctions, reservoirs or diversions are created, and
		// the system is not marked modified.
		if (study == null)
			return;

		Object objectList[];
		if ((objectList = study.getComputationPointList()) != null) {
			int i;
			for (i = 0; i < objectList.length; i++) {
				ComputationPoint cp;
				// Only computation points snapped to a stream with a non-negative stream id become
				// junction elements.
				if (((cp = (ComputationPoint) objectList[i]) == null) || !cp.getSnapToStream() || (cp.getStreamId() < 0))
					continue;

				RssNode node = createNode(cp);
				NamedType namedType = (NamedType) newJunctionElement(cp);
				Element elem = (Element) namedType;
				elem.setLabelPosition(cp.getLabelPosition());
				elem.addNode(node, 0);
			}
		}

		Vector reservoirList = this.condition.getProjects(Reservoir.class.getName());
		int m = reservoirList.size();
		int i;
		for (i = 0; i < m; i++) {
			Reservoir reservoir = (Reservoir) reservoirList.elementAt(i);
			if (reservoir == null)
				continue;

			// Reservoirs are created before diversions, which may name one of them as their
			// source.
			createReservoir(reservoir);
		}

		Vector diversionList = this.condition.getProjects(Diversion.class.getName());
		m = diversionList.size();
		for (i = 0; i < m; i++) {
			Reservoir src;
			Diversion diversion = (Diversion) diversionList.elementAt(i);
			if (diversion == null)
				continue;
			src = null;
			// A negative reservoir id, or an id not present in this condition's reservoirs, leaves
			// the diversion without a source reservoir.
			if (diversion.getReservoirId() >= 0L) {
				int nres = reservoirList.size();
				for (int j = 0; j < nres; j++) {
					Reservoir reservoir = (Reservoir) reservoirList.elementAt(j);
					if ((reservoir == null) || (reservoir.getId() != diversion.getReservoirId()))
						continue;

					src = reservoir;
					break;
				}
			}

			createDiversion(diversion, src);
		}

		setModified(true);
	}

	//============================================================================
	/**
	 * Return configuration object for this system.
	 */
	//============================================================================
	public Condition getConfiguration() {

		// The condition is looked up by id on first use. If the lookup fails it stays null and is
		// retried on the next call.
		if ((condition == null) && (_configurationID != Long.MIN_VALUE)) {
			
			ConditionDataList list;
			if ((list = (ConditionDataList) getCommonDataList(Condition.class.getName(), "")) != null) {
				condition = (Condition) list.getObject(_configurationID);
			}	

		}
		return condition;
	}

	//============================================================================
	/**
	 * Return configuration id.
	 */
	//============================================================================
	public long getConfigurationId() {
		return _configurationID;
	}

//============================================================================
	/**
	 * Set configuration to an existing condition during file import. 
	 * The condition is stored in the internal variable and used to set the
	 * configuration ID.
	 */
		//============================================================================
		public void setConfigurationForImport(Condition configuration) {
			// The configuration must be non-null. Unlike setConfiguration, no elements are created
			// and the system is not marked modified.
			this.condition = configuration;
			_configurationID = configuration.getId();
	}
}
