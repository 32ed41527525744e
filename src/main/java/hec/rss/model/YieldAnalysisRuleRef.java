/*
 * Links a yield analysis to one operating rule and to the object that owns that rule: a reservoir
 * element, a downstream op, or null for system hydropower rules. It also keeps storage zone refs
 * and a tolerance. Saving and loading happen in two steps. writeDataToFile writes keyed lines
 * between begin and end markers, and readFile only buffers those lines into _initalizeDataString,
 * parsing just Tolerance. initializeData later resolves the owner and rule against an RssSystem.
 * The static factories scan op sets to build refs, and initCompute reattaches the transient rule
 * against an alternative.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import rma.util.RMAIO;

public class YieldAnalysisRuleRef implements AsciiSerializable, RssModelVariableConstants, RssReturnStatusConstants, Cloneable
{
	/**
	 * The five labels are what getRuleTypeString returns for the matching rule class or release
	 * limit type.
	 */
	public static final String RULETYPE_HYDROPOWER = "Local Hydropower";
	public static final String RULETYPE_SYSHYDROPOWER = "System Hydropower";
	public static final String RULETYPE_RESMIN = "Minimum Reservoir Release";
	public static final String RULETYPE_RESSPEC = "Specified Reservoir Release";
	public static final String RULETYPE_DNSTRMMIN = "Minimum Downstream Flow";
	
	/**
	 * initializeData sets this true when it reaches the end marker or the end of its input, and
	 * false on a read error. readFile clears it when the input ends without an end marker.
	 */
	private boolean _initialized = false;

	/**
	 * Transient, so it does not survive serialization; initializeData and updateRule look it up
	 * again by index and name.
	 */
	private transient RssTSLocationObject rule = null;
	
	/**
	 * Holds a ReservoirElement, a DownstreamOp, a DivertedOutletElement or null, and its type
	 * decides which keyed lines are written and how the rule is looked up again.
	 */
	private transient Object ruleOwner = null;
	
	private List<StorageZoneRef> _zones = new ArrayList<StorageZoneRef>();
	
	/**
	 * Written as the Tolerance line and read back by both readFile and initializeData; 10 is kept
	 * when no such line is parsed.
	 */
	private double _tolerance = 10.;
	
	/**
	 * Newline-separated keyed lines that initializeData parses; they are rebuilt by
	 * writeDataToFile and rewriteInitString and captured by readFile.
	 */
	private String _initalizeDataString;
	
	public YieldAnalysisRuleRef()
	{
		
	}
	
	public YieldAnalysisRuleRef(RssTSLocationObject locObj, Object ruleOwner)
	{
		rule = locObj;
		this.ruleOwner = ruleOwner;
		// Builds the init string at once, so a ref made by a factory can be initialized without
		// first being written to a file.
		rewriteInitString();
	}

	public RssTSLocationObject getRule()
	{
		return rule;
	}

	public Object getRuleOwner()
	{
		return ruleOwner;
	}
	
	/**
	 * Downstream rules resolve to the name of the element just upstream of their control node, and
	 * system hydropower rules to "System". Scheduled hydropower and release-function rules resolve
	 * to the owning reservoir's name. Any other case returns null.
	 */
	public String getLocationName() 
	{
		String ret = null;
		
		if (rule instanceof DownstreamOpRule)
		{
			DownstreamOpRule downRule = (DownstreamOpRule)rule;
			RssSystem system = downRule.getSystem();
			int cntloc = downRule.getDownstreamControlLocationID();
			// A missing control node or upstream element yields null instead of a name.
			RssNode node = system.getNode(cntloc);
			if (node == null)
				return null;
			Element el = node.getUpstreamElement();
			if (el == null)
				return null;
			ret = el.getName();
		}
		else if (rule instanceof SystemHydropowerRule || rule instanceof SystemHydropowerOpRule)
		{
			// System hydropower refs carry a null owner, so this branch must stay ahead of the
			// ruleOwner == null test below.
			ret = "System";
		}
		else if (ruleOwner == null)
		{
			return null;
		}
		else if (rule instanceof ReleaseFuncOpRule)
		{
			// The owner is cast to ReservoirElement without a check; the factories pair these rule
			// types only with reservoir owners.
			ret = ((ReservoirElement)ruleOwner).getName();
		}
		else if (rule instanceof ScheduledHydropowerOpRule)
		{
			ret = ((ReservoirElement)ruleOwner).getName();
		}
		return ret;
	}

	public String getRuleName()
	{
		if (rule == null)
			return null;
		return rule.getName();
	}
	
	/**
	 * The downstream test comes first because downstream rules are also cast to ReleaseFuncOpRule
	 * elsewhere in this class. Release-function rules with a limit type of -1 give the minimum
	 * label and 0 the specified label; any other limit type, or any other rule class, gives null.
	 */
	public String getRuleTypeString()
	{
		String ret = null;
		if (rule instanceof DownstreamOpRule)
		{
			ret = RULETYPE_DNSTRMMIN;
		}
		else if (rule instanceof ScheduledHydropowerOpRule)
		{
			ret = RULETYPE_HYDROPOWER;
		}
		else if (rule instanceof SystemHydropowerRule)
		{
			ret = RULETYPE_SYSHYDROPOWER;
		}
		else if (rule instanceof ReleaseFuncOpRule && ((ReleaseFuncOpRule)rule).getLimitType() == -1)
		{
			ret = RULETYPE_RESMIN;
		}
		else if (rule instanceof ReleaseFuncOpRule && ((ReleaseFuncOpRule)rule).getLimitType() == 0)
		{
			ret = RULETYPE_RESSPEC;
		}
		
		return ret;
	}
	
	/**
	 * Builds a fresh list, and returns it empty when there is no rule. A downstream rule searches
	 * the whole system, while a scheduled hydropower or release-function rule gives just its
	 * owning reservoir. A system hydropower rule fills the list itself.
	 */
	public List<ReservoirElement> getReservoirList(RssAlt alt)
	{
		List<ReservoirElement> ret = new ArrayList<ReservoirElement>();
		if (rule == null)
			return ret;
		((OpRule)rule).getSystem();
		if (rule instanceof DownstreamOpRule)
		{
			DownstreamOpRule downRule = (DownstreamOpRule)rule;
			// Reads the system straight from the owning DownstreamOp; the factories set it through
			// setSystem before creating the ref.
			RssSystem sys = ((DownstreamOp)ruleOwner).system;
			return findReservoirsForDownstreamRule(alt, sys, downRule, ret);
		}
		else if (rule instanceof ScheduledHydropowerOpRule)
		{
			ret.add((ReservoirElement)ruleOwner);
		}
		else if (rule instanceof SystemHydropowerRule)
		{
			SystemHydropowerRule syshpowerRule = (SystemHydropowerRule)rule;
			syshpowerRule.getReservoirs(ret);
		}
		else if (rule instanceof ReleaseFuncOpRule)
		{
			ret.add((ReservoirElement)ruleOwner);
		}
		
		return ret;
	}
	
	/**
	 * Appends to the given list, or to a new one when list is null, and returns it unchanged when
	 * alt or sys is null. A reservoir is added when its selected op set holds a
	 * DownstreamCntrlOpRule with the same name as rule. The control rule's parent must also share
	 * rule's index and control location. For example, if reservoirs A and B both carry such a
	 * control rule with parent index 3 at location 7, both are added, each once.
	 */
	public static List<ReservoirElement> findReservoirsForDownstreamRule(RssAlt alt, RssSystem sys, DownstreamOpRule rule, List<ReservoirElement> list)
	{
		List<ReservoirElement> ret = list;
		if (ret == null)
			ret = new ArrayList<ReservoirElement>();
		if (alt == null)
			return ret;
		if (sys == null)
			return ret;
		List allelem = sys.getElementVector();
		int size = allelem.size();
		for (int i = 0; i < size; ++i)
		{
			Element el = (Element)allelem.get(i);
			if (el instanceof ReservoirElement)
			{
				ReservoirElement res = (ReservoirElement)el;
				// The op set used is the one the alternative selects for this element's index; a
				// reservoir with no such op set is skipped.
				int opsetnum = alt.getResOpSetSelection(el.getIndex());
				OpSet opset = res.getReservoirOp().getOperationSet(opsetnum);
				if (opset == null)
					continue;
				List opruleVect = opset.getRules(null);
				int vectSize = opruleVect.size();
				for (int j = 0; j < vectSize; ++j)
				{
					OpRule opruleGeneric = (OpRule)opruleVect.get(j);
					if (opruleGeneric instanceof DownstreamCntrlOpRule
						&& rule.getName().equals(opruleGeneric.getName())
						&& rule.getIndex() == ((DownstreamCntrlOpRule)opruleGeneric).getParentRule().getIndex()
						&& rule.getDownstreamControlLocationID() == ((DownstreamCntrlOpRule)opruleGeneric).getParentRule().getDownstreamControlLocationID()
						&& !ret.contains(res))
					{
						ret.add(res);
						// Stops at the first match for this reservoir, and the contains check
						// keeps a reservoir already in the caller's list from being added twice.
						break;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * write data to file
	 * @param out BufferedWriter - the current file is an input to this method and 
	 * left open when this exits
	 */
	public void writeDataToFile(BufferedWriter out)
	{
		if (out == null)
			return;
		

		// The owner-specific lines written here are mirrored into _initalizeDataString. The
		// Tolerance and end-marker lines are not mirrored, so initializeData reads that string to
		// its end and keeps the current tolerance.
		RMAIO.fout(out, "YieldAnalysisRuleRefBegin");
		_initalizeDataString = "";
		if (ruleOwner instanceof ReservoirElement)
		{
			ReservoirElement owner = (ReservoirElement)ruleOwner;
			RMAIO.fout(out, "Reservoir=" + owner.getIndex() + ":" + owner.getName());
			_initalizeDataString = "Reservoir=" + owner.getIndex() + ":" + owner.getName() + "\n";
			// The Rule line carries rule index, rule name and controller index. initializeData
			// first matches on index and controller, then falls back to the name.
			RMAIO.fout(out, "Rule=" + rule.getIndex() + ":" + rule.getName() + ":" + 
				((OpRule)rule).getController().getIndex());
			_initalizeDataString += "Rule=" + rule.getIndex() + ":" + rule.getName() + ":" + 
					((OpRule)rule).getController().getIndex() + "\n";
		}
		else if (ruleOwner instanceof DownstreamOp)
		{
			DownstreamOpRule downstreamRule = (DownstreamOpRule)rule;
			if (downstreamRule != null) {
				RMAIO.fout(out, "DownstreamRule=" + downstreamRule.getDownstreamControlLocationID() +
					":" + downstreamRule.getIndex());
				_initalizeDataString += "DownstreamRule=" + downstreamRule.getDownstreamControlLocationID() +
						":" + downstreamRule.getIndex() + "\n";
			}
		}
		else if(ruleOwner == null && rule instanceof SystemHydropowerOpRule)
		{
			SystemHydropowerOpRule shopRule = (SystemHydropowerOpRule)rule;
			RMAIO.fout(out, "SystemHydroRule=" + shopRule.getIndex() + ":" + shopRule.getName());
			_initalizeDataString += "SystemHydroRule=" + shopRule.getIndex() + ":" +  shopRule.getName() + "\n";
		}
		else if(ruleOwner == null && rule instanceof SystemHydropowerRule)
		{
			SystemHydropowerRule shRule = (SystemHydropowerRule)rule;
			RMAIO.fout(out, "SystemHydroRule=" + shRule.getIndex() + ":" + shRule.getName());
			_initalizeDataString += "SystemHydroRule=" + shRule.getIndex() + ":" +  shRule.getName() + "\n";
		}
		
		for(int i=0; i<_zones.size(); i++)
		{
			StorageZoneRef storageReference = _zones.get(i);
			// Each zone ref writes its own line and returns the init string extended with the same
			// text.
			_initalizeDataString = storageReference.writeData(out, _initalizeDataString);
		}
		RMAIO.fout(out, "Tolerance=" + _tolerance);
		RMAIO.fout(out, "YieldAnalysisRuleRefEnd");
	}
	
	/**
	 * Copies lines up to and including the end marker into _initalizeDataString and parses only
	 * the Tolerance value now. The owner, rule and zones are left to initializeData, which needs
	 * an RssSystem.
	 */
	public void readFile(BufferedReader in)
	{
		_initalizeDataString = new String();
		StringWriter stringWriterForInit = new StringWriter();
		
		String line = "";
		
		try
		{
			while((line = in.readLine()) != null)
			{				
				// Every line, the begin marker included, is buffered, followed by a newline,
				// except the end marker, which closes the string without a trailing newline.
				stringWriterForInit.getBuffer().append(line);
				
				if (line.startsWith("YieldAnalysisRuleRefEnd"))
				{
					_initalizeDataString = stringWriterForInit.getBuffer().toString();
					return;
				}
				
				if (line.startsWith("Tolerance"))
				{
					// Takes the text after the first '='; a malformed number throws
					// NumberFormatException, which this method does not catch.
					this.setTolerence(Double.parseDouble(line.substring(line.indexOf('=') + 1)));
				}
				stringWriterForInit.getBuffer().append("\n");
			}
			
		}
		catch (IOException e)
		{
			System.out.println("readDataFromFile:error reading FirmYieldRuleRef " + e);
		}
		// Reached only when the input ends before the end marker or a read fails; a normal end
		// returns above and leaves the flag unchanged.
		_initialized = false;
	}
	
	/**
	 * is this rule initialized 
	 * @return true once the data has been initialized
	 */
	public boolean isInitialized()
	{
		return _initialized;
	}
	
	/**
	 * Parses the buffered lines against sys, treating a null string as empty.
	 */
	public void initializeData(RssSystem sys)
	{		
		if (_initalizeDataString == null)
			_initalizeDataString = new String();
		
		StringReader stringReaderForInit = new StringReader(_initalizeDataString);
		BufferedReader stringBufferForInit = new BufferedReader(stringReaderForInit);		
		initializeData(sys, stringBufferForInit);
	}
	
	/**
	 * Runs in three steps. It first parses the buffered lines, and for a water-account analysis it
	 * makes sure a water account is attached. It then rebuilds the zones from the alternative's
	 * water account set. Last, for a storage-versus-yield analysis it replaces them with a single
	 * zone taken from that analysis. alt must not be null.
	 */
	public void initializeDataForCompute(RssAlt alt)
	{
		if (_initalizeDataString == null)
			_initalizeDataString = new String();

		StringReader stringReaderForInit = new StringReader(_initalizeDataString);
		BufferedReader stringBufferForInit = new BufferedReader(stringReaderForInit);
		RssSystem sys = alt.getSystem();
		initializeData(sys, stringBufferForInit);
		if (alt.getSelectedYieldAnalysis() == YieldAnalysisType.WATER_ACCOUNT )
		{
			if (alt.getWaterAccountYieldAnalysis() != null)
			{
				WaterAccountYieldAnalysis wayield = alt.getWaterAccountYieldAnalysis();
				WaterAccount wa = wayield.getWaterAccount2();
				if (wa == null)
				{
					// When no account is attached yet, it is found by index in the alternative's
					// set; if none matches, null is set.
					int undex = wayield.getWaterAccountIndex();
					List list = alt.getWaterAccountSet().getWaterAccounts();
					Iterator it = list.iterator();
					while (it.hasNext())
					{
						WaterAccount test = (WaterAccount)it.next();
						if (undex == test.getIndex())
						{
							wa = test;
							break;
						}
					}
				}
				wayield.setWaterAccount(wa);
			}
		}
		// fill up the zones
		if (alt.getWaterAccountSet() != null)
		{
			List resList = getReservoirList(alt);

			// get zone refs from the water account set
			List zoneRefs = alt.getWaterAccountSet().getResZoneRefs();
			// Clearing here discards any zones parsed from StorageZone lines; the zone list comes
			// only from refs whose reservoir index matches a reservoir of this rule.
			_zones.clear();
			Iterator iter = resList.iterator();
			while ( iter.hasNext() )
			{
				ReservoirElement resElem = (ReservoirElement)iter.next();
				Iterator iter2 = zoneRefs.iterator();
				while (iter2.hasNext() )
				{
					StorageZoneRef temp = (StorageZoneRef)iter2.next();
					if (resElem.getIndex() == temp.getReservoirIndex())
					{
						// The StorageZoneRef returned by getResZoneRefs is itself updated and
						// added; no copy is made here.
						StorageZoneRef zref = temp;
						zref.setZone(resElem);
						_zones.add(zref);
					}
				}
			}
		}
		if (alt.getSelectedYieldAnalysis() == YieldAnalysisType.RESERVOIR_STORAGE_VS_YIELD_ANALYSIS)
		{
			if (alt.getReservoirStorageVsYieldAnalysis() != null)
			{
				ReservoirStorageVsYieldAnalysis revanal = alt.getReservoirStorageVsYieldAnalysis();
				// base and revanal are the same object; base is used only to read the tolerance.
				ReverseYieldAnalysisBase base = revanal;
				StorageZone zone = revanal.getZone2();
				StorageZoneRef zref = new StorageZoneRef(zone);
				zref.setTolerance(base.getTolerance().getValue());
				zref.setZoneIndex(zone.getIndex());
				zref.setReservoirIndex(zone.getReservoirElement().getIndex());
				zref.setZone(zone.getReservoirElement());
				// This single zone replaces whatever the water-account step collected, so
				// storage-versus-yield analysis always ends with exactly one zone when the
				// analysis exists.
				_zones.clear();
				_zones.add(zref);
			}
		}
	}
	
	/**
	 * Replaces _zones with a new list before parsing, so a list obtained earlier through getZones
	 * no longer reflects this ref. Unknown keys are ignored, and the order of lines matters. A
	 * Rule line is resolved only against the owner set by an earlier Reservoir line.
	 */
	private void initializeData(RssSystem sys, BufferedReader bufferedReader)
	{
		String line = "";
		String token, token2;
		
		try
		{
			_zones = new ArrayList<StorageZoneRef>();
			
			while((line = bufferedReader.readLine()) != null) 
			{				
				if (line.startsWith("YieldAnalysisRuleRefEnd"))
				{
					_initialized = true;
					return;
				}
				
				token = RMAIO.getType(line, "=");
				if ("Reservoir".equalsIgnoreCase(token))
				{
					token2 = RMAIO.getParam(line, "=");
					// Only the index before ':' is used to find the owner; the name after it is
					// ignored.
					int rind = RMAIO.parseInt(RMAIO.getType(token2, ":"));
					if (sys != null)
					{
						 ruleOwner = sys.getElement(rind);
					}
						
				}
				else if ("Rule".equalsIgnoreCase(token))
				{
					token2 = RMAIO.getParam(line, "=");
					// For "Rule=4:Min:2" this gives rule index 4, name "Min" and controller index
					// 2. Missing parts stay Integer.MIN_VALUE or the empty string, which no real
					// index or name is likely to match.
					StringTokenizer st = new StringTokenizer(token2, ":");
					int rlind = Integer.MIN_VALUE;
					String rlnm = "";
					int parent = Integer.MIN_VALUE;
					if (st.hasMoreTokens())
						rlind = RMAIO.parseInt(st.nextToken());
					if (st.hasMoreTokens())
						rlnm = st.nextToken();
					if (st.hasMoreTokens())
						parent =  RMAIO.parseInt(st.nextToken());
					if (ruleOwner instanceof ReservoirElement)
					{
						ReservoirElement res = (ReservoirElement)ruleOwner;
						ReservoirOp rop = res.getReservoirOp();
						List rvect = rop.getRules();
						for (int i = 0;  i < rvect.size(); i++)
						{
							OpRule test = (OpRule)rvect.get(i);
							if (test.getIndex() == rlind && test.getController().getIndex() == parent)
							{
								rule = test;
								break;
							}
						}
						// The name fallback runs only while rule is still null, so a rule attached
						// before parsing is kept when the index search fails.
						if (rule == null)
						{
							for (int i = 0;  i < rvect.size(); i++)
							{
								OpRule test = (OpRule)rvect.get(i);
								if (rlnm.equals(test.getName()))
								{
									rule = test;
									break;
								}
							}
						}
					}
				}
				else if ("SystemHydroRule".equalsIgnoreCase(token))
				{
					token2 = RMAIO.getParam(line, "=");
					// The index is the part before ':' and the name the part after it; the rule is
					// looked up by name first, then by index.
					int syshydroindex = RMAIO.parseInt(RMAIO.getType(token2, ":"));
					String name = RMAIO.getParam(token2, ":");
					if (sys != null)
					{
						rule = sys.getSystemHydropowerRule(name);
						if (rule == null)
							rule = sys.getSystemHydropowerRule(syshydroindex);
					}
				}
				else if("StorageZone".equalsIgnoreCase(token))
				{
					StorageZoneRef zoneRef = new StorageZoneRef();
					token2 = RMAIO.getParam(line, "=");
					boolean ok = zoneRef.parseData(sys, token2);
					
					// Zones that StorageZoneRef.parseData rejects are dropped.
					if(ok)
						_zones.add(zoneRef);
				}
				else if ("DownstreamRule".equalsIgnoreCase(token))
				{
					token2 = RMAIO.getParam(line, "=");
					int dind = RMAIO.parseInt(RMAIO.getType(token2, ":"));
					int rind = RMAIO.parseInt(RMAIO.getParam(token2, ":"));
					DownstreamOp dop = null;
					if (sys != null)
					{
						dop = sys.getDownstreamOp(dind);
						// The owner is replaced even when no downstream op exists at that location
						// ID, which leaves it null.
						ruleOwner = dop;
						if ( dop != null )
							rule = dop.getDownstreamOpRule(rind);
					}
				}
				else if ("Tolerance".equals(token))
				{
					token2 = RMAIO.getParam(line, "=");
					_tolerance = Double.parseDouble(token2);
				}
			}
			
			// Strings built by writeDataToFile and rewriteInitString have no end marker, so they
			// finish here and still mark the ref initialized.
			_initialized = true;
		}
		catch(IOException e)
		{
			System.out.println("readDataFromFile:error reading FirmYieldRuleRef " + e);
			_initialized = false;
		}
	}
	
	/**
	 * Makes one ref per matching rule in each reservoir's selected op set, and returns an empty
	 * list when alt or sys is null. When reservoirRulesOnly is false, it makes refs for scheduled
	 * hydropower rules, owned by their reservoir, and for system hydropower parent rules, each
	 * once with a null owner. When it is true, it makes refs for downstream parent rules with
	 * limit type -1, each once and owned by their DownstreamOp, and for release-function rules
	 * with limit type -1 or 0.
	 */
	public static List<YieldAnalysisRuleRef> createRuleRefsForSystem(RssAlt alt, RssSystem sys, boolean reservoirRulesOnly)
	{
		List<YieldAnalysisRuleRef> ret = new ArrayList<YieldAnalysisRuleRef>();
		if (alt == null)
			return ret;
		if (sys == null)
			return ret;
		List allelem = sys.getElementVector();
		List<DownstreamOpRule> downstreamRefs = new ArrayList<DownstreamOpRule>();
		List<SystemHydropowerRule> sysHydroRefs = new ArrayList<SystemHydropowerRule>();
		int size = allelem.size();
		for (int i = 0; i < size; ++i)
		{
			Element el = (Element)allelem.get(i);
			if (el instanceof ReservoirElement)
			{
				ReservoirElement res = (ReservoirElement)el;
				int opsetnum = alt.getResOpSetSelection(el.getIndex());
				OpSet opset = res.getReservoirOp().getOperationSet(opsetnum);
				if (opset == null)
					continue;
				List opruleVect = opset.getRules(null);
				int vectSize = opruleVect.size();
				for (int j = 0; j < vectSize; ++j)
				{
					OpRule opruleGeneric = (OpRule)opruleVect.get(j);
					// A control rule met when reservoirRulesOnly is false fails both of the last
					// two branches, so it adds nothing.
					if (opruleGeneric instanceof ScheduledHydropowerOpRule && !reservoirRulesOnly)
					{
						ScheduledHydropowerOpRule rule = (ScheduledHydropowerOpRule)opruleGeneric;
						YieldAnalysisRuleRef ref = new YieldAnalysisRuleRef(rule, res);
						ret.add(ref);
					}
					else if (opruleGeneric instanceof SystemHydropowerOpRule && !reservoirRulesOnly)
					{
						SystemHydropowerOpRule sysHydRule = (SystemHydropowerOpRule)opruleGeneric;
						SystemHydropowerRule rule = sysHydRule.getParentRule();
						if (!sysHydroRefs.contains(rule))
						{
							YieldAnalysisRuleRef ref = new YieldAnalysisRuleRef(rule, null);
							ret.add(ref);
							sysHydroRefs.add(rule);
						}
					}
					else if (opruleGeneric instanceof DownstreamCntrlOpRule && reservoirRulesOnly)
					{
						DownstreamCntrlOpRule downctrlRule = (DownstreamCntrlOpRule)opruleGeneric;
						DownstreamOpRule rule = downctrlRule.getParentRule();
						if (rule != null)
						{
							if (!downstreamRefs.contains(rule)
								&& ((ReleaseFuncOpRule)rule).getLimitType() == -1)
							{
								// Both the rule and its op get the system so that getLocationName
								// and getReservoirList can reach it later.
								DownstreamOp downop = sys.getDownstreamOp(rule.getDownstreamControlLocationID());
								((OpRule)rule).setSystem(sys);
								downop.setSystem(sys);
								ret.add(new YieldAnalysisRuleRef(rule, downop));
								downstreamRefs.add(rule);
							}
						}
					}
					else if (opruleGeneric instanceof ReleaseFuncOpRule && reservoirRulesOnly)
					{
						ReleaseFuncOpRule funcrule = (ReleaseFuncOpRule)opruleGeneric;
						int rtype = funcrule.getLimitType();
						if (rtype == -1
							|| rtype == 0)
						{
							YieldAnalysisRuleRef ref = new YieldAnalysisRuleRef(funcrule, res);
							ret.add(ref);
						}
					}
				}
			}
		}
		downstreamRefs.clear();
		sysHydroRefs.clear();
		return ret;
	}
	
	/**
	 * Does the same selection as createRuleRefsForSystem with both modes combined, for a single op
	 * set. It also accepts SystemHydropowerRule entries directly and takes the system from the
	 * reservoir.
	 */
	public static List<YieldAnalysisRuleRef> createOpSetRuleRefs(ReservoirElement res, OpSet opset)
	{
		List<YieldAnalysisRuleRef> ret = new ArrayList<YieldAnalysisRuleRef>();
		List<DownstreamOpRule> downstreamRefs = new ArrayList<DownstreamOpRule>();
		List<SystemHydropowerRule> sysHydroRefs = new ArrayList<SystemHydropowerRule>();
		List opruleVect = opset.getRules(null);
		int vectSize = opruleVect.size();
		for (int j = 0; j < vectSize; ++j)
		{
			OpRule opruleGeneric = (OpRule)opruleVect.get(j);
			if (opruleGeneric instanceof ScheduledHydropowerOpRule)
			{
				ScheduledHydropowerOpRule rule = (ScheduledHydropowerOpRule)opruleGeneric;
				YieldAnalysisRuleRef ref = new YieldAnalysisRuleRef(rule, res);
				ret.add(ref);
			}
			else if (opruleGeneric instanceof SystemHydropowerOpRule)
			{
				SystemHydropowerOpRule sysHydRule = (SystemHydropowerOpRule)opruleGeneric;
				SystemHydropowerRule rule = sysHydRule.getParentRule();
				if (!sysHydroRefs.contains(rule))
				{
					YieldAnalysisRuleRef ref = new YieldAnalysisRuleRef(rule, null);
					ret.add(ref);
					sysHydroRefs.add(rule);
				}
			}
			else if (opruleGeneric instanceof SystemHydropowerRule)
			{
				SystemHydropowerRule rule = (SystemHydropowerRule)opruleGeneric;
				if (!sysHydroRefs.contains(rule))
				{
					YieldAnalysisRuleRef ref = new YieldAnalysisRuleRef(rule, null);
					ret.add(ref);
					sysHydroRefs.add(rule);
				}
			}
			else if (opruleGeneric instanceof DownstreamCntrlOpRule)
			{
				DownstreamCntrlOpRule downctrlRule = (DownstreamCntrlOpRule)opruleGeneric;
				DownstreamOpRule rule = downctrlRule.getParentRule();
				if (rule != null)
				{
					if (!downstreamRefs.contains(rule)
						&& ((ReleaseFuncOpRule)rule).getLimitType() == -1)
					{
						// res must belong to a system that has a downstream op at the rule's
						// control location, since the op is used without a null check.
						DownstreamOp downop = ((Element)res).getSystem().getDownstreamOp(rule.getDownstreamControlLocationID());
						((OpRule)rule).setSystem(((Element)res).getSystem());
						downop.setSystem(((Element)res).getSystem());
						ret.add(new YieldAnalysisRuleRef(rule, downop));
						downstreamRefs.add(rule);
					}
				}
			}
			else if (opruleGeneric instanceof ReleaseFuncOpRule)
			{
				ReleaseFuncOpRule funcrule = (ReleaseFuncOpRule)opruleGeneric;
				int rtype = funcrule.getLimitType();
				if (rtype == -1
					|| rtype == 0)
				{
					YieldAnalysisRuleRef ref = new YieldAnalysisRuleRef(funcrule, res);
					ret.add(ref);
				}
			}
		}
		downstreamRefs.clear();
		sysHydroRefs.clear();
		return ret;
	}

	/**
	 * Covers a wider set of rules for one reservoir and removes no duplicates. A system hydropower
	 * op rule keeps the reservoir as owner instead of being replaced by its parent. Each
	 * downstream control rule whose parent has limit type -1 makes its own ref. Rate-change rules
	 * are kept only for the getType_2 value tested in each branch, and tandem and pump rules are
	 * always kept.
	 */
	public static List<YieldAnalysisRuleRef> createReservoirRuleRefs(ReservoirElement res, OpSet opset)
	{
		List<YieldAnalysisRuleRef> ret = new ArrayList<YieldAnalysisRuleRef>();
		List opruleVect = opset.getRules(null);
		int vectSize = opruleVect.size();
		for (int j = 0; j < vectSize; ++j)
		{
			OpRule opruleGeneric = (OpRule)opruleVect.get(j);
			if (opruleGeneric instanceof ScheduledHydropowerOpRule)
			{
				ScheduledHydropowerOpRule rule = (ScheduledHydropowerOpRule)opruleGeneric;
				YieldAnalysisRuleRef ref = new YieldAnalysisRuleRef(rule, res);
				ret.add(ref);
			}
			else if (opruleGeneric instanceof SystemHydropowerOpRule)
			{
				SystemHydropowerOpRule rule = (SystemHydropowerOpRule)opruleGeneric;
				ret.add(new YieldAnalysisRuleRef(rule, res));
			}
			else if (opruleGeneric instanceof RateChangeElevLimitOpRule)
			{
				RateChangeElevLimitOpRule lmtrule = (RateChangeElevLimitOpRule)opruleGeneric;
				if (lmtrule.getType_2() == 1)
				{
					ret.add(new YieldAnalysisRuleRef(lmtrule, res));
				}
			}
			else if (opruleGeneric instanceof RateChangeLimitOpRule)
			{
				RateChangeLimitOpRule lmtrule = (RateChangeLimitOpRule)opruleGeneric;
				if (lmtrule.getType_2() == 0)
				{
					ret.add(new YieldAnalysisRuleRef(lmtrule, res));
				}
			}
			else if (opruleGeneric instanceof TandemOpRule)
			{
				TandemOpRule rule = (TandemOpRule)opruleGeneric;
				ret.add(new YieldAnalysisRuleRef(rule, res));
			}
			else if (opruleGeneric instanceof DownstreamCntrlOpRule)
			{
				DownstreamCntrlOpRule downctrlRule = (DownstreamCntrlOpRule)opruleGeneric;
				DownstreamOpRule rule = downctrlRule.getParentRule();
				if (rule != null)
				{
					if (((ReleaseFuncOpRule)rule).getLimitType() == -1)
					{
						DownstreamOp downop = ((Element)res).getSystem().getDownstreamOp(rule.getDownstreamControlLocationID());
						((OpRule)rule).setSystem(((Element)res).getSystem());
						downop.setSystem(((Element)res).getSystem());
						ret.add(new YieldAnalysisRuleRef(rule, downop));
					}
				}
			}
			else if (opruleGeneric instanceof ReleaseFuncOpRule)
			{
				ReleaseFuncOpRule funcrule = (ReleaseFuncOpRule)opruleGeneric;
				int rtype = funcrule.getLimitType();
				if (rtype == -1
					|| rtype == 0)
				{
					YieldAnalysisRuleRef ref = new YieldAnalysisRuleRef(funcrule, res);
					ret.add(ref);
				}
			}
			else if (opruleGeneric instanceof PumpOpRule)
			{
				PumpOpRule pumprule = (PumpOpRule)opruleGeneric;
				YieldAnalysisRuleRef ref = new YieldAnalysisRuleRef(pumprule, res);
				ret.add(ref);
			}
		}
		return ret;
	}

	/**
	 * Compares by identity the reservoir reached through each zone's op set and returns the first
	 * match, or null when no zone belongs to el.
	 */
	public StorageZone getZoneForReservoir(ReservoirElement el)
	{
		int size = _zones.size();
		for (int i = 0; i < size; ++i)
		{
			StorageZoneRef zoneref = _zones.get(i);
			StorageZone zone = zoneref.getStorageZone();
			OpSet opset = zone.getOpSet();
			OperationsElement elref = opset.getElementOp().getOperationsElement();
			if (elref == el)
			{
				return zone;
			}
		}
		return null;
	}
	
	public double getTolerance()
	{
		return _tolerance;
	}

	/**
	 * Returns the tolerance of the first zone ref whose reservoir index equals candid. When none
	 * matches it returns -Float.MAX_VALUE, widened to double, as a marker.
	 */
	public double getResTolerance(int candid)
	{
		Iterator it = this._zones.iterator();
		while (it.hasNext())
		{
			StorageZoneRef ref = (StorageZoneRef)it.next();
			if (ref.getReservoirIndex() == candid)
			{
				return ref.getTolerance();
			}
		}
		return -Float.MAX_VALUE;
	}
	
	public void setTolerence(double tol)
	{
		_tolerance = tol;
	}

	@Override
	public String toString()
	{
		// May return null, for example when the owner is null and the rule is not a system
		// hydropower rule.
		return getLocationName();
	}

	/**
	 * Replaces the zones with the given list
	 * @param zones
	 */
	public void setZones(List<StorageZoneRef> zones)
	{
		_zones.clear();
		_zones.addAll(zones);
	}

	/**
	 * Returns the live list; changes made by callers affect this ref directly.
	 */
	public List<StorageZoneRef> getZones()
	{
		return _zones;
	}
	
	public void initCompute(RssAlt alt)
	{
		// reattach the rule, it is transient and lost during deserialization
		updateRule(alt);
		
		if (_zones != null)
		{
			int size = _zones.size();
			for (int i = 0; i < size; ++i)
			{
				StorageZoneRef zref = _zones.get(i);
				// Each zone ref looks up its own zone against the same alternative after the rule
				// is reattached.
				zref.updateZone(alt);
			}
		}
	}
	
	/**
	 * Does nothing while rule or owner is null, so refs with a null owner, such as system
	 * hydropower refs from the factories, are not looked up again. Downstream rules are found
	 * through the op at their control location, which also replaces the owner. Reservoir rules are
	 * matched by index alone, then by name.
	 */
	private void updateRule(RssAlt alt)
	{
		if(rule == null || ruleOwner == null)
			return;
		
		if (rule instanceof SystemHydropowerRule)
		{
			String sysRuleName = ((SystemHydropowerRule)rule).getName();
			int sysRuleIndex = ((SystemHydropowerRule)rule).getIndex();
			// The old rule's name and index are read before rule is replaced; if both lookups
			// fail, rule becomes null.
			rule = alt.getSystem().getSystemHydropowerRule(sysRuleName);
			if (rule == null)
				rule = alt.getSystem().getSystemHydropowerRule(sysRuleIndex);
		}
		else if (rule instanceof DownstreamOpRule)
		{
			int _downstreamControlLocationIndex = ((DownstreamOpRule)rule).getDownstreamControlLocationID();
			int _downstreamRuleIndex = ((DownstreamOpRule)rule).getIndex();
			DownstreamOp dop = alt.getSystem().getDownstreamOp(_downstreamControlLocationIndex);
			ruleOwner = dop;
			if ( dop != null )
				rule = dop.getDownstreamOpRule(_downstreamRuleIndex);			
		}
		else if (rule instanceof OpRule && ruleOwner instanceof ReservoirElement)
		{
			int ruleIndex = ((OpRule)rule).getIndex();
			String ruleName = ((OpRule)rule).getName();
			ReservoirElement res = (ReservoirElement)ruleOwner;
			ReservoirOp rop = res.getReservoirOp();
			List rvect = rop.getRules();
			
			OpRule rl = null;
			for (int i = 0;  i < rvect.size(); i++)
			{
				OpRule test = (OpRule)rvect.get(i);
				if (test.getIndex() == ruleIndex)
				{
					rl = test;
					break;
				}
			}
			if (rl == null)
			{
				for (int i = 0;  i < rvect.size(); i++)
				{
					OpRule test = (OpRule)rvect.get(i);
					if (ruleName.equals(test.getName()))
					{
						rl = test;
						break;
					}
				}
			}
			
			// keep the current rule when no match is found
			if (rl != null)
				rule = rl;
		}
	}

	/**
	 * The copy is shallow: rule, owner and the zone ref objects are shared, while the copy gets
	 * its own _zones list. When zones exist, the original's init string is rebuilt first, and the
	 * copy receives that same string.
	 */
	@Override
	public Object clone()
	{
		YieldAnalysisRuleRef clone;
		try
		{
			// The clone shares rule, ruleOwner and the zone refs, but holds its own _zones list.
			clone = (YieldAnalysisRuleRef)super.clone();
			clone._zones = new ArrayList<StorageZoneRef>(_zones);
			
			if(getZones().size() > 0)
			{
				rewriteInitString();
			}
			
			clone._initalizeDataString = _initalizeDataString;
			clone._tolerance = _tolerance;
		}
		catch(CloneNotSupportedException e)
		{
			// CloneNotSupportedException cannot occur here because the class implements Cloneable,
			// so the null return is not reached in practice.
			System.out.println(e);
			return null;
		}
		
		return clone;
	}

	/**
	 * Builds the same keyed lines that writeDataToFile would write for the owner and zones,
	 * without Tolerance or an end marker, and writes nothing out. rule must be set whenever the
	 * owner is a reservoir or diverted outlet.
	 */
	public void rewriteInitString()
	{
		_initalizeDataString = "";
		if (ruleOwner instanceof ReservoirElement)
		{
			ReservoirElement owner = (ReservoirElement)ruleOwner;
			_initalizeDataString = "Reservoir=" + owner.getIndex() + ":" + owner.getName() + "\n";
			if(rule instanceof OpRule)
			{
				_initalizeDataString += "Rule=" + rule.getIndex() + ":" + rule.getName() + ":" + 
						((OpRule)rule).getController().getIndex() + "\n";
			}
			else
			{
				// A rule that is not an OpRule is written without a controller index, so
				// initializeData falls back to matching it by name.
				_initalizeDataString += "Rule=" + rule.getIndex() + ":" + rule.getName() + "\n"; 
			}
		}
		else if (ruleOwner instanceof DownstreamOp)
		{
			DownstreamOpRule downstreamRule = (DownstreamOpRule)rule;
			DownstreamOp down = (DownstreamOp)ruleOwner;
			if (downstreamRule != null) {
				_initalizeDataString += "DownstreamRule=" + downstreamRule.getDownstreamControlLocationID() +
						":" + downstreamRule.getIndex() + "\n";
			}
		}
		else if(ruleOwner instanceof DivertedOutletElement)
		{
			DivertedOutletElement div = (DivertedOutletElement)ruleOwner;
			_initalizeDataString += "Diversion=" + div.getIndex() + ":" + div.getName() + "\n";			
			_initalizeDataString += "Rule=" + rule.getIndex() + ":" + rule.getName() + "\n";
		}
		else if(ruleOwner == null && rule instanceof SystemHydropowerOpRule)
		{
			SystemHydropowerOpRule shopRule = (SystemHydropowerOpRule)rule;
			SystemHydropowerRule sop = shopRule.getParentRule();
			// A system hydropower op rule is stored through its parent's index and name, so
			// initializeData resolves it to the parent rule.
			_initalizeDataString += "SystemHydroRule=" + sop.getIndex() + ":" +  sop.getName() + "\n";
		}
		else if(ruleOwner == null && rule instanceof SystemHydropowerRule)
		{
			SystemHydropowerRule shRule = (SystemHydropowerRule)rule;
			_initalizeDataString += "SystemHydroRule=" + shRule.getIndex() + ":" +  shRule.getName() + "\n";
		}
		
		for(int i=0; i<_zones.size(); i++)
		{
			StorageZoneRef storageReference = _zones.get(i);
			_initalizeDataString = storageReference.writeInitString(_initalizeDataString);
		}	
	}

	/**
	 * Reads a field of this object through reflection; null means either a null value or an access
	 * failure.
	 */
	public Object getFieldObject(Field field)
	{
		try
		{
			Object obj  = field.get(this);
			return obj;
		}
		catch(IllegalAccessException e)
		{
			return null;
		}
	}

	/**
	 * Sets a field of this object through reflection; false means access was refused or obj does
	 * not fit the field's type.
	 */
	public boolean setFieldObject(Field field, Object obj)
	{
		try
		{
			field.set(this, obj);
			return true;
		}
		catch(IllegalAccessException e)
		{
			return false;
		}
		catch(IllegalArgumentException e)
		{
			return false;
		}
	}
}
