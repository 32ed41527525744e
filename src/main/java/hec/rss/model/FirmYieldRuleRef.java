/*
 * Ties a firm yield rule, held in location, to the model element it acts on, held in target, and
 * to the storage zone references that mark the firm yield zone in each reservoir. createRefs
 * builds these references from the reservoir operation sets an alternative selects. writeData2
 * writes one reference as a FirmYieldRuleRefBegin to FirmYieldRuleRefEnd block; readData only
 * keeps that block's text in dataText, and parseData later resolves it against a system, so
 * readData must run before parseData. updateReferences rebinds the rule and target to another
 * alternative's system, by index first and then by name. testFirmYield reads run results from DSS
 * and turns them into a status and a demand factor that say whether demand should rise or fall;
 * checkExceedance is a simpler check of the target against the rule series.
 */
package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.io.DSSArrayContainer;
import hec.io.DSSIdentifier;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

import rma.util.RMAIO;

/**
 * The VID_* variable ids used in the DSS record lookups below are not declared here, so they come
 * from the two implemented constant interfaces.
 */
public class FirmYieldRuleRef implements hec.rss.model.RssModelVariableConstants, hec.rss.model.RssReturnStatusConstants, Cloneable {
	/**
	 * The firm yield rule itself. Its concrete class (Rule, DownstreamOpRule,
	 * ScheduledHydropowerOpRule, SystemHydropowerRule or ReleaseFuncOpRule) drives every type
	 * switch in this class. It stays null until a constructor, parseData or updateReferences sets
	 * it.
	 */
	private RssTSLocationObject location = null;

	/**
	 * What the rule acts on: a ReservoirElement or DiversionElement of the system, or a
	 * DownstreamOp for downstream rules. writeData2 writes a SystemHydroRule line only when this
	 * is null.
	 */
	private Object target = null;

	/**
	 * Holds the firm yield zones, one per reservoir; findStorageZone picks the one whose op set
	 * belongs to a given reservoir. The field is never reassigned, and setStorageZoneRefs replaces
	 * its contents rather than the list.
	 */
	private List<StorageZoneRef> storageZoneRefs = new ArrayList<StorageZoneRef>();

	// set once the saved text has been parsed into references
	private boolean loaded = false;

	/**
	 * Text of one saved block. readData fills it, parseData consumes it, and writeData2 rebuilds
	 * it while writing. Being transient, it is left out of Java serialization.
	 */
	private transient String dataText;

	/**
	 * Labels returned by getRuleType, one for each rule class it recognizes.
	 */
	public static final String RULETYPE_DIVERSION = "Diversion";

	public static final String RULETYPE_HYDROPOWER = "Local Hydropower";

	public static final String RULETYPE_SYSHYDROPOWER = "System Hydropower";

	public static final String RULETYPE_RESMIN = "Minimum Reservoir Release";

	public static final String RULETYPE_DNSTRMMIN = "Minimum Downstream Flow";

	// firm yield test return status
	public static final int FYTEST_CONVERGE = 0;

	/**
	 * Status codes placed in element 0 of the array testFirmYield returns. INCR_DEMAND and
	 * DECR_DEMAND come with a demand factor in element 1; every error return leaves element 1 at
	 * -901.
	 */
	public static final int FYTEST_INCR_DEMAND = 1;

	public static final int FYTEST_DECR_DEMAND = -1;

	public static final int FYTEST_RULEFAIL = -2;

	public static final int FYTEST_STOPSCRIPT = 2;

	public static final int FYTEST_DSSREAD_ERROR = -10;

	public static final int FYTEST_RULENOTFOUND_ERROR = -11;

	public static final int FYTEST_RULEINZONE_ERROR = -12;

	/**
	 * Leaves location and target null; parseData is what sets them later, from saved text.
	 */
	public FirmYieldRuleRef() {
		super();
	}

	public FirmYieldRuleRef(RssTSLocationObject location, Object target) {
		super();
		this.location = location;
		this.target = target;
	}

	public RssTSLocationObject getLocation() {
		return location;
	}

	public Object getTarget() {
		return target;
	}

	/**
	 * Derives a display name for what the rule acts on, chosen by the rule's class. For a
	 * downstream rule it is the name of the element just upstream of the rule's control location
	 * node. For system hydropower it is the fixed word System. Returns null whenever target is
	 * null, system hydropower included, and also when the node or upstream element is missing or
	 * location matches none of the classes.
	 */
	public String getTargetName() {
		String diversionName = null;
		if (target == null) {
			return null;
		} else if (location instanceof Rule) {
			diversionName = ((DiversionElement) target).getName();
		} else if (location instanceof DownstreamOpRule) {
			DownstreamOpRule aRule = (DownstreamOpRule) location;
			RssSystem sys = location.getSystem();
			int diversionId = aRule.getDownstreamControlLocationID();
			RssNode node = sys.getNode(diversionId);
			if (node == null) {
				return null;
			} else {
				Element elem = node.getUpstreamElement();
				if (elem == null) {
					return null;
				} else {
					diversionName = elem.getName();
				}
			}
		} else if (location instanceof ScheduledHydropowerOpRule) {
			diversionName = ((ReservoirElement) target).getName();
		} else if (location instanceof SystemHydropowerRule) {
			diversionName = "System";
		} else if (location instanceof ReleaseFuncOpRule) {
			diversionName = ((ReservoirElement) target).getName();
		}
		return diversionName;
	}

	public String getLocationName() {
		if (location == null) {
			return null;
		} else {
			return location.getName();
		}
	}
	
	/**
	 * The first matching instanceof wins, so the order of checks matters for any rule class that
	 * extends another. Returns null for any other class.
	 */
	public String getRuleType(){
		String ruleType = null;
		if (location instanceof Rule) {
			ruleType = RULETYPE_DIVERSION;
		} else if (location instanceof DownstreamOpRule) {
			ruleType = RULETYPE_DNSTRMMIN;
		} else if (location instanceof ScheduledHydropowerOpRule) {
			ruleType = RULETYPE_HYDROPOWER;
		} else if (location instanceof SystemHydropowerRule) {
			ruleType = RULETYPE_SYSHYDROPOWER;
		} else if (location instanceof ReleaseFuncOpRule) {
			ruleType = RULETYPE_RESMIN;
		} 
		return ruleType;
	}

	/**
	 * Finds the reservoirs whose operation feeds this rule, taking the system from the rule
	 * itself. A diversion rule's reservoirs are those whose downstream elements include the
	 * element just upstream of the diversion's upstream node. Downstream rules search the
	 * alternative through collectReservoirs. Scheduled hydropower and release function rules give
	 * their own target reservoir, and a system hydropower rule fills the list itself. Returns an
	 * empty list when location is null.
	 */
	public List<ReservoirElement> findReservoirs(RssAlt activeAlt) {
		List<ReservoirElement> reservoirs = new ArrayList<ReservoirElement>();
		if (location == null) {
			return reservoirs;
		}

		RssSystem sys;
		if (location instanceof Rule) {
			sys = ((Rule) location).getSystem();
		} else {
			sys = ((OpRule) location).getSystem();
		}

		if (location instanceof Rule) {
			Rule diversionRule = (Rule) location;
			DiversionElement aDiv = (DiversionElement) target;
			Element ele = aDiv.getUpstreamNode().getUpstreamElement();

			List reses = sys.getElementVectorByClass(hec.rss.model.ReservoirElement.class);
			int numRes = reses.size();
			for (int i = 0; i < numRes; i++) {
				ReservoirElement res = (ReservoirElement) reses.get(i);
				Vector downstreamElements = sys.getDownstreamElements(res);
				if (downstreamElements.contains(ele)) {
					reservoirs.add(res);
				}
			}
		} else if (location instanceof DownstreamOpRule) {
			DownstreamOpRule aRule = (DownstreamOpRule) location;
			// Assigned back because collectReservoirs returns the list it filled.
			reservoirs = collectReservoirs(activeAlt, ((DownstreamOp) target).system, aRule, reservoirs);
		} else if (location instanceof ScheduledHydropowerOpRule) {
			reservoirs.add((ReservoirElement) target);
		} else if (location instanceof SystemHydropowerRule) {
			SystemHydropowerRule sysHydroRule = (SystemHydropowerRule) location;
			sysHydroRule.getReservoirs(reservoirs);
		} else if (location instanceof ReleaseFuncOpRule) {
			reservoirs.add((ReservoirElement) target);
		}
		return reservoirs;
	}

	/**
	 * Adds each reservoir whose selected op set in alt holds a downstream control rule whose
	 * parent matches aRule by name, index and control location id. A null list is replaced by a
	 * new one. A null alt or system returns the list unchanged.
	 */
	public static List<ReservoirElement> collectReservoirs(RssAlt alt, RssSystem sys, DownstreamOpRule aRule, List<ReservoirElement> reservoirs) {
		if (reservoirs == null) {
			reservoirs = new ArrayList<ReservoirElement>();
		}

		if (alt == null || sys == null) {
			return reservoirs;
		}

		List v = sys.getElementVector();
		int i, j, ll;
		int n = v.size();
		Element ele;
		ReservoirElement res = null;
		OpRule rule = null;
		OpSet opSet = null;
		int resOpSetIndex = -1, index = -1;

		for (i = 0; i < n; i++) {
			ele = (Element) v.get(i);
			if (ele instanceof ReservoirElement) {
				res = (ReservoirElement) ele;
				index = ele.getIndex();
				// The alternative picks which operation set is in force for each reservoir, keyed
				// by the element index.
				resOpSetIndex = alt.getResOpSetSelection(index);

				opSet = res.getReservoirOp().getOperationSet(resOpSetIndex);
				// A reservoir with no selected op set cannot hold the rule, so it is passed over.
				if (opSet == null) {
					continue;
				}

				List rules = opSet.getRules(null);
				ll = rules.size();
				for (j = 0; j < ll; j++) {
					rule = (OpRule) rules.get(j);
					if (rule instanceof DownstreamCntrlOpRule) {
						if (aRule.getName().equals(rule.getName()) && aRule.getIndex() == ((DownstreamCntrlOpRule) rule).getParentRule().getIndex()
								&& aRule.getDownstreamControlLocationID() == ((DownstreamCntrlOpRule) rule).getParentRule().getDownstreamControlLocationID()) {
							// Prevents duplicates when the caller passes a list that already holds
							// some reservoirs.
							if (!reservoirs.contains(res)) {
								reservoirs.add(res);
							}
							// One matching rule is enough for a reservoir, so the rest of its
							// rules are skipped.
							break;
						}
					}
				}

			}
		}

		return reservoirs;
	}

	/**
	 * Writes one block as key=value lines and copies the same lines into dataText, which parseData
	 * can read back. For a reservoir target the output is, for example, Reservoir=4:Upper followed
	 * by Rule=2:MinRelease:1, where the third Rule field is the controller index that parseData
	 * matches first. Does nothing for a null writer.
	 */
	public void writeData2(BufferedWriter fout) {
		if (fout == null)
			return;

		RMAIO.fout(fout, "FirmYieldRuleRefBegin");
		if (target instanceof ReservoirElement) {
			ReservoirElement tempRes = (ReservoirElement) target;
			RMAIO.fout(fout, "Reservoir=" + tempRes.getIndex() + ":" + tempRes.getName());
			// Starts dataText afresh for this block; the other branches append to its current
			// value.
			dataText = "Reservoir=" + tempRes.getIndex() + ":" + tempRes.getName() + "\n";
			if (location instanceof OpRule) {
				RMAIO.fout(fout, "Rule=" + location.getIndex() + ":" + location.getName() + ":" + ((OpRule) location).getController().getIndex());
				dataText += "Rule=" + location.getIndex() + ":" + location.getName() + ":" + ((OpRule) location).getController().getIndex() + "\n";
			} else if (location instanceof DiversionRule) {
				RMAIO.fout(fout, "Rule=" + location.getIndex() + ":" + location.getName() + ":" + ((DiversionRule) location).getController().getIndex());
				dataText += "Rule=" + location.getIndex() + ":" + location.getName() + ":" + ((DiversionRule) location).getController().getIndex() + "\n";
			} else {
				RMAIO.fout(fout, "Rule=" + location.getIndex() + ":" + location.getName());
				dataText += "Rule=" + location.getIndex() + ":" + location.getName() + "\n";
			}
		} else if (target instanceof DownstreamOp) {
			DownstreamOpRule loc = (DownstreamOpRule) location;
			DownstreamOp ops = (DownstreamOp) target;
			if (loc != null) {
				// Saved as control location id, then rule index, the order that parseData and
				// updateReferences use to find the rule through getDownstreamOp and
				// getDownstreamOpRule.
				RMAIO.fout(fout, "DownstreamRule=" + loc.getDownstreamControlLocationID() + ":" + loc.getIndex());
				dataText += "DownstreamRule=" + loc.getDownstreamControlLocationID() + ":" + loc.getIndex() + "\n";
			}
		} else if (target instanceof DiversionElement) {
			DiversionElement dv = (DiversionElement) target;
			RMAIO.fout(fout, "Diversion=" + dv.getIndex() + ":" + dv.getName());
			dataText += "Diversion=" + dv.getIndex() + ":" + dv.getName() + "\n";
			RMAIO.fout(fout, "Rule=" + location.getIndex() + ":" + location.getName());
			dataText += "Rule=" + location.getIndex() + ":" + location.getName() + "\n";
		} else if (target == null && (location instanceof SystemHydropowerOpRule)) {
			SystemHydropowerOpRule shr = (SystemHydropowerOpRule) location;
			RMAIO.fout(fout, "SystemHydroRule=" + shr.getIndex() + ":" + shr.getName());
			dataText += "SystemHydroRule=" + shr.getIndex() + ":" + shr.getName() + "\n";
		}
		// Each zone ref is given the writer and the text so far, and the text it returns replaces
		// dataText.
		for (int i = 0; i < storageZoneRefs.size(); ++i) {
			StorageZoneRef aStorageZoneRef = storageZoneRefs.get(i);
			dataText = aStorageZoneRef.writeData(fout, dataText);
		}
		RMAIO.fout(fout, "FirmYieldRuleRefEnd");
		dataText += "FirmYieldRuleRefEnd\n";
	}

	/**
	 * Copies lines up to and including the first FirmYieldRuleRefEnd into dataText, joined by
	 * newlines, without parsing them; references are resolved later by parseData. It returns as
	 * soon as the end marker is found. If the stream ends first or a read fails, dataText stays
	 * empty and loaded is false.
	 */
	public void readData(RssAlt alt, BufferedReader fin) {
		dataText = new String();
		StringWriter dataText2 = new StringWriter();
		try {
			String line;
			while ((line = fin.readLine()) != null) {
				dataText2.getBuffer().append(line);
				if (line.startsWith("FirmYieldRuleRefEnd")) {
					dataText = dataText2.getBuffer().toString();
					return;
				}
				// The newline is added after the end-marker check, so the stored text has no
				// trailing newline.
				dataText2.getBuffer().append("\n");
			}
		} catch (IOException e) {
			System.out.println("readDataFromFile:error reading FirmYieldRuleRef " + e);
		}
		loaded = false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Resolves dataText against sys one line at a time. Reservoir and Diversion lines set target
	 * to the element with the saved id, and a later Rule line looks up location within that
	 * target, so the Rule line must follow its target line, as writeData2 writes it. loaded is set
	 * at the end marker or when the text runs out, so a null or empty dataText just marks loaded
	 * with nothing set.
	 */
	public void parseData(RssSystem sys) {
		if (dataText == null) {
			dataText = new String();
		}

		StringReader aReader = new StringReader(dataText);
		BufferedReader fin = new BufferedReader(aReader);
		try {
			String line;
			int id;
			int id2, id3;
			String rname;
			String type, param;
			while ((line = fin.readLine()) != null) {
				if (line.startsWith("FirmYieldRuleRefEnd")) {
					loaded = true;
					return;
				}
				type = RMAIO.getType(line, "=");
				if ("Reservoir".equalsIgnoreCase(type)) {
					param = RMAIO.getParam(line, "=");
					// The text before the colon is the element id, and the element is looked up by
					// that id alone.
					id = RMAIO.parseInt(RMAIO.getType(param, ":"));
					rname = RMAIO.getParam(param, ":");
					target = sys.getElement(id);
				} else if ("Diversion".equalsIgnoreCase(type)) {
					param = RMAIO.getParam(line, "=");
					id = RMAIO.parseInt(RMAIO.getType(param, ":"));
					rname = RMAIO.getParam(param, ":");
					target = sys.getElement(id);
				} else if ("Rule".equalsIgnoreCase(type)) {
					param = RMAIO.getParam(line, "=");

					// Example: Rule=3:MinFlow:7 gives id2=3, rname=MinFlow and id4=7. A missing
					// field keeps Integer.MIN_VALUE or the empty name.
					StringTokenizer st = new StringTokenizer(param, ":");
					id2 = Integer.MIN_VALUE;
					int id4 = Integer.MIN_VALUE;
					rname = "";
					if (st.hasMoreTokens()) {
						id2 = RMAIO.parseInt(st.nextToken());
					}
					if (st.hasMoreTokens()) {
						rname = st.nextToken();
					}
					if (st.hasMoreTokens()) {
						id4 = RMAIO.parseInt(st.nextToken());
					}

					// A reservoir rule must match both its own index and its controller's index.
					// While location is still null, the first rule with the saved name is taken
					// instead.
					if (target instanceof ReservoirElement) {
						ReservoirElement tempRes = (ReservoirElement) target;
						ReservoirOp tempResOp = tempRes.getReservoirOp();
						List ruleVector = tempResOp.getRules();
						for (int i = 0; i < ruleVector.size(); i++) {
							OpRule tempRule = (OpRule) ruleVector.get(i);
							if (tempRule.getIndex() == id2 && tempRule.getController().getIndex() == id4) {
								location = (RssTSLocationObject) tempRule;
								break;
							}
						}
						if (location == null) {
							for (int i = 0; i < ruleVector.size(); i++) {
								OpRule tempRule = (OpRule) ruleVector.get(i);
								if (rname.equals(tempRule.getName())) {
									location = (RssTSLocationObject) tempRule;
									break;
								}
							}
						}
					} else if (target instanceof DiversionElement) {
						DiversionElement tempDel = (DiversionElement) target;
						hec.rss.model.Controller tempContr = tempDel.getController();
						List ruleVector = tempContr.getRuleVector();
						for (int i = 0; i < ruleVector.size(); i++) {
							OpRule tempRule = (OpRule) ruleVector.get(i);
							if (tempRule.getIndex() == id2) {
								location = (RssTSLocationObject) tempRule;
								break;
							}
						}
						if (location == null) {
							for (int i = 0; i < ruleVector.size(); i++) {
								OpRule tempRule = (OpRule) ruleVector.get(i);
								if (rname.equals(tempRule.getName())) {
									location = (RssTSLocationObject) tempRule;
									break;
								}
							}
						}
					}

				} else if ("SystemHydroRule".equalsIgnoreCase(type)) {
					param = RMAIO.getParam(line, "=");
					id = RMAIO.parseInt(RMAIO.getType(param, ":"));
					rname = RMAIO.getParam(param, ":");
					// System hydropower rules are looked up by name first, and by index only when
					// the name finds none.
					location = sys.getSystemHydropowerRule(rname);
					if (location == null) {
						location = sys.getSystemHydropowerRule(id);
					}
				} else if ("StorageZone".equalsIgnoreCase(type)) {
					param = RMAIO.getParam(line, "=");
					StorageZoneRef zr = new StorageZoneRef();
					// A zone ref is kept only when it resolves against sys.
					if (zr.parseData(sys, param)) {
						storageZoneRefs.add(zr);
					}
				} else if ("DownstreamRule".equalsIgnoreCase(type)) {
					param = RMAIO.getParam(line, "=");
					id2 = RMAIO.parseInt(RMAIO.getType(param, ":"));
					id3 = RMAIO.parseInt(RMAIO.getParam(param, ":"));

					// The target becomes the DownstreamOp at the saved control location, and the
					// rule is then taken from it by index. If no op exists there, location is left
					// as it was.
					target = sys.getDownstreamOp(id2);
					if (target != null) {
						location = ((DownstreamOp) target).getDownstreamOpRule(id3);
					}
				}
			}
			loaded = true;

		} catch (IOException e) {
			System.out.println("readDataFromFile:error reading FirmYieldRuleRef " + e);
			loaded = false;
		}
	}

	/**
	 * Creates the firm yield rule references for the given alternative. For
	 * each reservoir the rules of its selected operation set are walked;
	 * hydropower rules are skipped, a downstream control rule contributes its
	 * parent rule once (if the parent's limit type is -1), and a release
	 * function rule with limit type -1 or 0 contributes itself.
	 * 
	 * @param alt
	 * @param sys
	 * @return the created references
	 */
	public static List<FirmYieldRuleRef> createRefs(RssAlt alt, RssSystem sys) {
		List<FirmYieldRuleRef> firms = new ArrayList<FirmYieldRuleRef>();

		if (alt == null || sys == null) {
			return firms;
		}

		List v = sys.getElementVector();
		int i, j, ll;
		int n = v.size();
		Element ele;
		ReservoirElement res = null;
		OpRule rule = null;
		OpSet opSet = null;
		int resOpSetIndex = -1, index = -1;
		List rules;
		List<DownstreamOpRule> parentRules = new ArrayList<DownstreamOpRule>();
		List<OpRule> otherRules = new ArrayList<OpRule>();
		for (i = 0; i < n; i++) {
			ele = (Element) v.get(i);
			if (ele instanceof ReservoirElement) {
				res = (ReservoirElement) ele;
				index = ele.getIndex();
				resOpSetIndex = alt.getResOpSetSelection(index);

				opSet = res.getReservoirOp().getOperationSet(resOpSetIndex);
				if (opSet == null) {
					continue;
				}

				rules = opSet.getRules(null);
				ll = rules.size();
				for (j = 0; j < ll; j++) {
					rule = (OpRule) rules.get(j);
					if (rule instanceof ScheduledHydropowerOpRule || rule instanceof SystemHydropowerOpRule) {
						continue;
					}
					if (rule instanceof DownstreamCntrlOpRule) {
						DownstreamOpRule parentRule = ((DownstreamCntrlOpRule) rule).getParentRule();
						// A parent rule shared by control rules in several reservoirs is found
						// once per reservoir, but the parentRules list lets it through only the
						// first time.
						if (parentRule != null && !parentRules.contains(parentRule)) {
							if (((ReleaseFuncOpRule) parentRule).getLimitType() != -1) {
								continue;
							}
							DownstreamOp dop = sys.getDownstreamOp(parentRule.getDownstreamControlLocationID());
							((OpRule) parentRule).setSystem(sys);
							// Both the rule and its op get sys here because findReservoirs,
							// testFirmYield and checkExceedance take the system from the rule, and
							// findReservoirs reads the op's system field.
							dop.setSystem(sys);
							firms.add(new FirmYieldRuleRef(parentRule, dop));
							parentRules.add(parentRule);
						}
					} else if (rule instanceof ReleaseFuncOpRule) {
						ReleaseFuncOpRule r = (ReleaseFuncOpRule) rule;
						if (r.getLimitType() != -1 && r.getLimitType() != 0) {
							continue;
						}
						// The owning reservoir becomes the target, so findReservoirs later returns
						// just this reservoir for the rule.
						firms.add(new FirmYieldRuleRef(r, res));
					}
				}
			}
		}

		parentRules.clear();
		otherRules.clear();
		return firms;
	}

	/**
	 * Tests the firm yield rule against the results of a run. Checks that the
	 * rule is in every zone above its firm yield zone and in none below, reads
	 * the reservoir storage, firm yield zone, guide curve zone, rule and target
	 * series and compares them. The first element of the result is the test
	 * status, the second a factor for the demand.
	 */
	public double[] testFirmYield(RssRun rr, RunTimeWindow rtw, double tol, double stageTol) {
		String msg;
		int resultLen;

		TSRecord tsRec = null;

		DSSArrayContainer pCont, zCont, gcZoneCont, releaseCont, sCont;
		double[] p, z, gcZone, release, s;
		// -901 marks a slot not yet set; every error return leaves the factor slot at this value.
		double[] fyResult = { -901, -901 };

		// the rule is not set yet, build it from the read data
		if (location == null && !isLoaded()) {
			parseData(rr._alt.getSystem());
		}
		if (location == null) {
			msg = "The Firm Yield Rule is Null. ";
			System.out.println(msg);
			rr._alt.getSystem().printErrorMessage(
					"Firm Yield Rule is Null. Please check the Firm Yield Data in the Alternative Editor");
			fyResult[0] = FYTEST_RULENOTFOUND_ERROR;
			return fyResult;
		}

		// get the system of the rule
		RssSystem sysTemp;
		// Same split as in findReservoirs: Rule and OpRule each carry the system, and the DSS
		// manager taken from it serves every read below.
		if (location instanceof Rule) {
			Rule ruleTemp = (Rule) location;
			sysTemp = ruleTemp.getSystem();
		} else {
			OpRule ruleTempOp = (OpRule) location;
			sysTemp = ruleTempOp.getSystem();
		}

		DSSManager dssFileManager = sysTemp.getDSSFileManager();

		TSDataSet tsDataSets = rr.getRegOutputTSData();
		List<ReservoirElement> reservoirElements = findReservoirs(rr.getAlternative());
		int numReservoirs = reservoirElements.size();
		if (numReservoirs <= 0) {
			msg = "The Firm Yield Rule " + location.getName() + " was not found in any reservoirs.";
			System.out.println(msg);
			rr._alt.getSystem().printErrorMessage("The Firm Yield Rule " + location.getName() + " was not found in any reservoirs. Please check the Firm Yield Data in the Alternative Editor");
			fyResult[0] = FYTEST_RULENOTFOUND_ERROR;
			return fyResult;
		}

		// The two counts keep their smallest value over all reservoirs, and the two ratios their
		// extreme. numMinWSViolated adds up over every reservoir. The starting values mean nothing
		// has been seen yet.
		int worstNumNonConverged = Integer.MAX_VALUE;
		int worstNumCanConverged = Integer.MAX_VALUE;
		int numMinWSViolated = 0;
		double worstDelta_minWS_ruleBase = Double.NEGATIVE_INFINITY;
		double worstDelta_regOut_minWS = Double.POSITIVE_INFINITY;
		
		for (int j = 0; j < numReservoirs; j++) {

			ReservoirElement reservoirElement = reservoirElements.get(j);
			// Each reservoir needs its own zone ref; a missing one stops the whole test.
			StorageZone firmYieldRuleZone = findStorageZone(reservoirElement);
			if (firmYieldRuleZone == null) {
				msg = "The Firm Yield Rule " + location.getName() + " has a Null Zone Specification. ";
				System.out.println(msg);
				rr._alt.getSystem().printErrorMessage("The Firm Yield Rule " + location.getName() + " has a Null Zone Specification. Please check the Firm Yield Data in the Alternative Editor");
				fyResult[0] = FYTEST_RULENOTFOUND_ERROR;
				return fyResult;
			}
			double firmYieldZoneFirstElevation = firmYieldRuleZone.getFirstElevation();
			
			// the rule must be in every zone above the firm yield zone and in none below
			Vector zoneVector = reservoirElement.reservoirOp.activeOpSet.getZoneVector();

			for (int z_index = 0; z_index < zoneVector.size(); z_index++) {
				StorageZone tempStorageZone = (StorageZone) zoneVector.get(z_index);
				if ("Inactive".equals(tempStorageZone.getName())) {
					continue;
				}
				boolean fyRuleActiveInTempStorageZone = false;
				List rules = new ArrayList();
				tempStorageZone.getPrimaryRules(rules);
				for (int k = 0; k < rules.size(); k++) {
					OpRule aRule = (OpRule) rules.get(k);
					if (location.getName().equals(aRule.getName())) {
						fyRuleActiveInTempStorageZone = true;
					}
				}

				// A zone counts as above only when its first elevation exceeds the firm yield
				// zone's by more than Double.MIN_VALUE. So the firm yield zone itself falls into
				// the at-or-below branch, where the rule must be absent.
				if ((tempStorageZone.getFirstElevation()-firmYieldZoneFirstElevation)>Double.MIN_VALUE) { // current zone is above fyzone
					if (!fyRuleActiveInTempStorageZone) {
						msg = "The firm yield rule " + location.getName() + " in reservoir " + reservoirElement.getName() + " is absent from zone " + tempStorageZone.getName() + " which is above the upper limit of the firm yield rule zone " + firmYieldRuleZone.getName();
						System.out.println(msg);
						rr._alt.getSystem().printErrorMessage("The firm yield rule " + location.getName() + " in reservoir " + reservoirElement.getName() + " is absent from zone " + tempStorageZone.getName() + " which is above the upper limit of the firm yield rule zone " + firmYieldRuleZone.getName() + ". Please add it to the zone and rerun the simulation.");
						fyResult[0] = FYTEST_RULEINZONE_ERROR;
						return fyResult;
					}
				} else { // current zone is at or below fyzone
					if (fyRuleActiveInTempStorageZone) {
						msg = "The firm yield rule " + location.getName() + " in reservoir " + reservoirElement.getName() + " is present in zone " + tempStorageZone.getName() + " which is below the upper limit of the firm yield rule zone " + firmYieldRuleZone.getName();
						System.out.println(msg);
						rr._alt.getSystem().printErrorMessage("The firm yield rule " + location.getName() + " in reservoir " + reservoirElement.getName() + " is present in zone " + tempStorageZone.getName() + " which is below the upper limit of the firm yield rule zone " + firmYieldRuleZone.getName() + ". Please remove it from the zone and rerun the simulation.");
						fyResult[0] = FYTEST_RULEINZONE_ERROR;
						return fyResult;
					}
				}
			}

			// get the storage path
			tsRec = tsDataSets.getTSRecord(((RssTSLocationObject) reservoirElement.getStorageFunction()).getTSRecordProxy(VID_POOL_STOR).getName(), 11);
			// The storage series path comes from the reservoir's pool storage record; the zone,
			// guide curve, rule and requirement paths follow.
			String s_endPath = tsRec.getDSSPathname();
			if (firmYieldRuleZone != null) {
				String zoneName = firmYieldRuleZone.getOpSet().getFullZoneName(firmYieldRuleZone);
				tsRec = tsDataSets.getTSRecord(((RssTSLocationObject) firmYieldRuleZone.getOpSet()).getTSRecordProxy(zoneName, VID_OPSET_ZONESTOR).getName(), 78);
				String z_endPath = tsRec.getDSSPathname();
				
				StorageZone activeGuideCurveZone = null;
				activeGuideCurveZone = reservoirElement.reservoirOp.getActiveOpSet().getGuideCurveZone();
				if (activeGuideCurveZone != null) {
					String gcZoneName = activeGuideCurveZone.getOpSet().getFullZoneName(activeGuideCurveZone);
					tsRec = tsDataSets.getTSRecord(((RssTSLocationObject) activeGuideCurveZone.getOpSet()).getTSRecordProxy(gcZoneName, VID_OPSET_ZONESTOR).getName(), 78);
					String gc_endPath = tsRec.getDSSPathname();
					
					// A release function rule with limit type 0 is compared through its
					// VID_OPRULE_SPEC record and any other limit type through VID_OPRULE_MIN; all
					// other rules use VID_OPRULE_FLOW_SPACE.
					if (location instanceof ReleaseFuncOpRule) {
						if (((ReleaseFuncOpRule)location).getLimitType() == 0) {
							tsRec = tsDataSets.getTSRecord(((OpRule) location).getTSRecordProxy(VID_OPRULE_SPEC).getName(), 80);
						} else {
							tsRec = tsDataSets.getTSRecord(((OpRule) location).getTSRecordProxy(VID_OPRULE_MIN).getName(), 82);
						} 
					} else {
						tsRec = tsDataSets.getTSRecord(((OpRule) location).getTSRecordProxy(VID_OPRULE_FLOW_SPACE).getName(), 79);
					}
					
					String r_endPath = tsRec.getDSSPathname();
					
					// get requirement path from outrec
					TSRecordProxy trp = ((OpRule) location).getTargetTSRecordProxy();
					tsRec = tsDataSets.getTSRecord(trp.getName(), trp.getVariableId());
					String p_endPath = tsRec.getDSSPathname();
					// All five identifiers use the DSS file of the requirement record, so every
					// series is read from that one file.
					String dssFileName = tsRec.getDSSFilename();
				
					// setup identifier
					DSSIdentifier pid = new DSSIdentifier(dssFileName, p_endPath);
					DSSIdentifier zid = new DSSIdentifier(dssFileName, z_endPath);
					DSSIdentifier gcid = new DSSIdentifier(dssFileName, gc_endPath);
					DSSIdentifier rid = new DSSIdentifier(dssFileName, r_endPath);
					DSSIdentifier sid = new DSSIdentifier(dssFileName, s_endPath);
					// Every series is limited to the same run window, so the arrays cover the same
					// span of time.
					pid.setTimeWindow(rtw.getStartTime(), rtw.getEndTime());
					zid.setTimeWindow(rtw.getStartTime(), rtw.getEndTime());
					gcid.setTimeWindow(rtw.getStartTime(), rtw.getEndTime());
					rid.setTimeWindow(rtw.getStartTime(), rtw.getEndTime());
					sid.setTimeWindow(rtw.getStartTime(), rtw.getEndTime());
	
					try {
						sCont = dssFileManager.read(sid); // reservoir storage
						zCont = dssFileManager.read(zid); // firm yield rule zone
						gcZoneCont = dssFileManager.read(gcid); // guide curve zone
						releaseCont = dssFileManager.read(rid); // rule result
						pCont = dssFileManager.read(pid); // requirement
					} catch (RemoteException re) {
						System.out.println("testFirmYield:error in dssFileManger.read " + re);
						fyResult[0] = FYTEST_DSSREAD_ERROR;
						return fyResult;
					} catch (FileNotFoundException fe) {
						System.out.println("testFirmYield:error in dssFileManger.read " + fe);
						fyResult[0] = FYTEST_DSSREAD_ERROR;
						return fyResult;
					}
					s = sCont.dataArray;
					z = zCont.dataArray;
					gcZone = gcZoneCont.dataArray;
					release = releaseCont.dataArray;
					p = pCont.dataArray;
	
					int stepsPerTimeInterval = 1;
					int startMultiplier = 0;
					// For a downstream rule, counting starts after one routing interval, and
					// release and requirement values are read ahead by this reservoir's lag. For
					// example, a lag of 2.6 rounds to 3 steps.
					if (location instanceof DownstreamOpRule) {
						DownstreamOpRule dmfr = (DownstreamOpRule) location;
						stepsPerTimeInterval = dmfr.getNumRouteSteps();
	
						int reservoirIndex = -1;
						// The reservoir is found in the rule's reservoirs array by identity, to
						// get its lag.
						for (int ii = 0; ii < dmfr.reservoirs.length; ii++) {
							if (dmfr.reservoirs[ii] == reservoirElement) {
								reservoirIndex = ii;
								break;
							}
						}
						startMultiplier = Math.round((float)(dmfr.resLagTimes[reservoirIndex]));
	
					}
	
					int above = 0;
					int aboveWithTolerance = 0;
					double max_minWS_over_dv = 0.0;
					double min_minWS_below_rel = 0.0;
					
					// The loop runs over the storage array's length, and z, p, release and gcZone
					// are read at the same indexes.
					resultLen = s.length;
					// Example with tol 5 and z=120: s=118 counts in both above and
					// aboveWithTolerance, s=123 only in aboveWithTolerance, and s=126 in neither.
					// numMinWSViolated counts steps where the requirement p is below release by
					// more than stageTol.
					for (int idx = stepsPerTimeInterval; idx < resultLen; idx++) {
						if (s[idx] < z[idx]) {
							above++;
						}
						if (s[idx] <= (z[idx] + tol)) {
							aboveWithTolerance++;
						}
						if (p[idx] < (release[idx] - stageTol)) {
							numMinWSViolated++;
						}

						// volumes are summed only while the storage stays at least 1.0 below the guide curve
						boolean nearGuideCurve;
						if (gcZone[idx] - s[idx] >= 1.0) {
							nearGuideCurve = false;
						} else {
							nearGuideCurve = true;
							max_minWS_over_dv = 0.0;
							min_minWS_below_rel = 0.0;
						}
						// The bound idx < resultLen - startMultiplier keeps idx + startMultiplier
						// inside the arrays. For example, with 100 values and a lag of 3, the last
						// step summed is 96, which reads index 99.
						if (!nearGuideCurve && idx < resultLen - startMultiplier) {
							// Each flow becomes a volume for one time step: it is multiplied by
							// the step length in seconds and divided by Storage.DSDT_TO_Q. Both
							// sums start again from zero whenever storage comes within 1.0 of the
							// guide curve.
							max_minWS_over_dv += release[idx + startMultiplier] * rtw.getTimeStepSeconds() / Storage.DSDT_TO_Q;
							min_minWS_below_rel += Math.max(release[idx + startMultiplier] - p[idx + startMultiplier], 0.0) * rtw.getTimeStepSeconds() / Storage.DSDT_TO_Q;
							
							// worstDelta_regOut_minWS keeps the smallest ratio of the storage
							// margin above the zone to the release volume summed so far; margin 50
							// over volume 200 gives 0.25. worstDelta_minWS_ruleBase keeps the
							// largest share of that volume by which release exceeded the
							// requirement.
							worstDelta_regOut_minWS = Math.min(worstDelta_regOut_minWS, (s[idx] - z[idx])/(max_minWS_over_dv));
							worstDelta_minWS_ruleBase = Math.max(worstDelta_minWS_ruleBase, (min_minWS_below_rel)/(max_minWS_over_dv));
						}
					}
	
					// The smallest count over all reservoirs is kept.
					if (worstNumNonConverged > above) {
						worstNumNonConverged = above;
					}
					if (worstNumCanConverged > aboveWithTolerance) {
						worstNumCanConverged = aboveWithTolerance;
					}
				}
			}
		}

		// With any requirement violation, the result is INCR only for a downstream rule with no
		// steps below the zone and a positive margin ratio; otherwise it is RULEFAIL with 1 minus
		// the largest excess share. With no violation, storage always more than tol above the zone
		// gives INCR, and any step below the zone gives DECR. Otherwise the rule has converged
		// with factor 1.0.
		fyResult[0] = FYTEST_CONVERGE;
		fyResult[1] = 1.0;
		if (numMinWSViolated > 0) {
			if (worstNumNonConverged <= 0 && location instanceof DownstreamOpRule && worstDelta_regOut_minWS > Double.MIN_VALUE) {
				fyResult[0] = FYTEST_INCR_DEMAND;
				// For example, a smallest margin ratio of 0.25 gives a factor of 1.25.
				fyResult[1] = 1.0 + worstDelta_regOut_minWS;
			} else {
				fyResult[0] = FYTEST_RULEFAIL;
				fyResult[1] = 1.0 - worstDelta_minWS_ruleBase;
			}
		} else if (worstNumCanConverged <= 0) {
			fyResult[0] = FYTEST_INCR_DEMAND;
			if (worstDelta_regOut_minWS!=Double.POSITIVE_INFINITY) {
				fyResult[1] = 1.0 + worstDelta_regOut_minWS;
			} else {
				// 2.0 is used when no step was ever summed, so the margin ratio was never set.
				fyResult[1] = 2.0;
			}
		} else if (worstNumNonConverged > 0) {
			fyResult[0] = FYTEST_DECR_DEMAND;
			fyResult[1] = 1.0 + worstDelta_regOut_minWS;
		}
		return fyResult;
	}

	/**
	 * Compares the rule's VID_OPRULE_SPEC series with its target series over the run window.
	 * Returns 1 at the first step, from index 1 on, where the target exceeds the rule value by
	 * more than tol; 0 if no step does; and -1 if either read fails. location must be an OpRule
	 * whose system is set.
	 */
	public int checkExceedance(RssRun rr, RunTimeWindow rtw, double tol) {
		// get the system of the rule
		RssSystem sys = ((OpRule) location).getSystem();

		DSSManager dssFileManager = sys.getDSSFileManager();

		TSDataSet tsDataSets = rr.getRegOutputTSData();
		TSRecord tsRec = null;

		double[] p, r;
		DSSArrayContainer pCont, rCont;

		tsRec = tsDataSets.getTSRecord(((OpRule) location).getTSRecordProxy(VID_OPRULE_SPEC).getName(), 80);
		String re_pPath = tsRec.getDSSPathname();

		// get target
		TSRecordProxy trp = ((OpRule) location).getTargetTSRecordProxy();
		tsRec = tsDataSets.getTSRecord(trp.getName(), trp.getVariableId());
		String p_pPath = tsRec.getDSSPathname();
		String dssFileName = tsRec.getDSSFilename();

		// setup identifier
		DSSIdentifier reid = new DSSIdentifier(dssFileName, re_pPath);
		DSSIdentifier pid = new DSSIdentifier(dssFileName, p_pPath);
		reid.setTimeWindow(rtw.getStartTime(), rtw.getEndTime());
		pid.setTimeWindow(rtw.getStartTime(), rtw.getEndTime());

		try {
			rCont = dssFileManager.read(reid);
			pCont = dssFileManager.read(pid);
		} catch (RemoteException re) {
			System.out.println("testFirmYield:error in dssFileManger.read " + re);
			return -1;
		} catch (FileNotFoundException fe) {
			System.out.println("testFirmYield:error in dssFileManger.read " + fe);
			return -1;
		}

		r = rCont.dataArray;
		p = pCont.dataArray;
		int resultLen = p.length;
		// Index 0 is skipped, and r is read at the same indexes as p, over p's length.
		for (int idx = 1; idx < resultLen; idx++) {
			if (p[idx] > r[idx] + tol) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Returns the zone of the first zone ref whose op set belongs to res, compared by identity, or
	 * null if none does. Every zone ref must hold a zone that has an op set.
	 */
	public StorageZone findStorageZone(ReservoirElement res) {
		StorageZoneRef storageZoneRef;
		StorageZone firmYieldRuleZone;
		OpSet opSet;
		OperationsElement resElement;

		for (int i = 0; i < storageZoneRefs.size(); i++) {
			storageZoneRef = storageZoneRefs.get(i);
			firmYieldRuleZone = storageZoneRef.getStorageZone();
			opSet = firmYieldRuleZone.getOpSet();
			resElement = opSet.getElementOp().getOperationsElement();
			if (resElement == res) {
				return firmYieldRuleZone;
			}
		}
		return null;
	}

	/**
	 * Needs location set; the target part prints as null when getTargetName finds no name.
	 */
	@Override
	public String toString() {
		return (location.getName() + " - " + getTargetName());
	}

	/**
	 * Copies the given refs into the existing list rather than keeping the caller's list, so later
	 * changes to the argument do not reach this reference.
	 */
	public void setStorageZoneRefs(java.util.List<StorageZoneRef> storageZoneRefList) {
		storageZoneRefs.clear();
		storageZoneRefs.addAll(storageZoneRefList);
	}

	/**
	 * Returns the live list, so changes made through it change this reference.
	 */
	public java.util.List<StorageZoneRef> getStorageZoneRefs() {
		return storageZoneRefs;
	}

	/**
	 * Rebinds the rule and target to the objects of currentAlt's system, using the ids and names
	 * of the current ones, then lets every zone ref update itself. The rule is rebound only when
	 * both location and target are set. Reservoir and diversion rules keep their target and are
	 * searched among its rules, by index first and then by name; location ends up null if both
	 * searches fail.
	 */
	public void updateReferences(RssAlt currentAlt) {
		if (location != null && target != null) {
			if (location instanceof SystemHydropowerRule) {
				String locationName = ((SystemHydropowerRule) location).getName();
				int locationId = ((SystemHydropowerRule) location).getIndex();
				location = currentAlt.getSystem().getSystemHydropowerRule(locationName);
				if (location == null) {
					location = currentAlt.getSystem().getSystemHydropowerRule(locationId);
				}
			} else if (location instanceof DownstreamOpRule) {
				int ruleId2 = ((DownstreamOpRule) location).getDownstreamControlLocationID();
				int ruleId3 = ((DownstreamOpRule) location).getIndex();
				// If no op exists at the control location, target becomes null while location
				// keeps the old rule.
				target = currentAlt.getSystem().getDownstreamOp(ruleId2);
				if (target != null) {
					location = ((DownstreamOp) target).getDownstreamOpRule(ruleId3);
				}
			} else if (location instanceof OpRule && target instanceof ReservoirElement) {
				int locationIndex = ((OpRule) location).getIndex();
				String locationName = ((OpRule) location).getName();
				ReservoirElement tempRes = (ReservoirElement) target;
				ReservoirOp tempResOp = tempRes.getReservoirOp();
				List ruleVector = tempResOp.getRules();
				location = null;
				for (int i = 0; i < ruleVector.size(); i++) {
					OpRule tempRule = (OpRule) ruleVector.get(i);
					if (tempRule.getIndex() == locationIndex) {
						location = (RssTSLocationObject) tempRule;
						break;
					}
				}
				if (location == null) {
					for (int i = 0; i < ruleVector.size(); i++) {
						OpRule tempRule = (OpRule) ruleVector.get(i);
						if (locationName.equals(tempRule.getName())) {
							location = (RssTSLocationObject) tempRule;
							break;
						}
					}
				}
			} else if (location instanceof Rule && target instanceof DiversionElement) {
				DiversionElement tempDel = (DiversionElement) target;
				hec.rss.model.Controller tempContr = tempDel.getController();
				List ruleVector = tempContr.getRuleVector();
				int locationIndex = ((Rule) location).getIndex();
				String locationName = ((Rule) location).getName();
				location = null;
				for (int i = 0; i < ruleVector.size(); i++) {
					Rule tempRule = (Rule) ruleVector.get(i);
					if (tempRule.getIndex() == locationIndex) {
						location = tempRule;
						break;
					}
				}
				if (location == null) {
					for (int i = 0; i < ruleVector.size(); i++) {
						Rule tempRule = (Rule) ruleVector.get(i);
						if (locationName.equals(tempRule.getName())) {
							location = tempRule;
							break;
						}
					}
				}
			}
		}
		if (storageZoneRefs != null) {
			int zrefCnt = storageZoneRefs.size();
			for (int i = 0; i < zrefCnt; ++i) {
				StorageZoneRef szr = storageZoneRefs.get(i);
				szr.updateZone(currentAlt);
			}
		}
	}

	/**
	 * A field-by-field copy: the clone shares location, target and the storageZoneRefs list with
	 * this reference, so setStorageZoneRefs on either one changes both. Returns null only if
	 * cloning is refused.
	 */
	@Override
	public Object clone() {
		try {
			FirmYieldRuleRef cloneRef = (FirmYieldRuleRef) super.clone();
			return cloneRef;
		} catch (CloneNotSupportedException cns) {
			System.out.println(cns);
			return null;
		}
	}

}
