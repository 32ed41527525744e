package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.map.MapObjectInterface;
import hec.model.ComputeCanceledCallback;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.TSManager;
import hec.rss.model.globalvariable.GlobalVariableType;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RssSystem extends Manager implements MapObjectInterface, ComputeCanceledCallback, TSManager, RssReturnStatusConstants
{
	private static List sharedList;
	private transient Operations operations = null;
	private transient Vector<IterationBlock> iterationBlocks = null;
	private transient boolean computeCanceled;
	private transient TandemOp tandemOp = null;
	PrintWriter _convergWriter = null;
	
	private transient double[] prevElevDiff;
	private transient double[] prevElevation;
	private transient double[] prevOutflowDiff;
	private transient double[] crossingElevation;
	private transient boolean[] oscillating;
	private transient StorageZone[][][] storageZones3D;
	private transient StorageZone[][] selectedZones;
	private transient Map<ReservoirElement, Integer> reservoirIndex;
	

	/*
	 * Performing convergence test at n+1 step
	 */
	private boolean testConvergence2(IterationBlock block,
			RunTimeStep rst, int duration, List<Element> vect, int iteration) {
		
		int nEle = vect.size();
		ReservoirElement re;

		RunTimeStep rts = new RunTimeStep(rst);
		int lastStep = rst.getTotalNumSteps();
		int index = 0;
		int i = 0;

		double elevDiff = -99999.;
		double outflowDiff = -99999.;
		boolean converged = true;
		String buffer = null;
		
		// allocate convergence test arrays
		if(prevElevDiff == null || prevElevDiff.length < nEle) {
			prevElevDiff = new double[nEle];
			prevOutflowDiff = new double[nEle];
			prevElevation = new double[nEle];
			crossingElevation = new double[nEle];
			oscillating = new boolean[nEle];
			
			Integer nRes = 0;
			
			for(int j = 0; j < nEle; j++) {
				Element ele;
				if((ele = vect.get(j)) instanceof ReservoirElement) {
					nRes++;
				}
			}
			
			// One row per reservoir, one column per step in the window, and four slots that hold
			// the active zones of the last four iterations, used as a ring.
			storageZones3D = new StorageZone[nRes][duration][4];
		}	
		
		// Sized by initZBruleArray, which must run before this method. Reservoir rows here and in
		// storageZones3D share the reservoirIndex numbering.
		int nRes = selectedZones.length;
		
		// Clears the zone history so zones left from an earlier window cannot match the new
		// iterations.
		if(iteration == 0) {
			for(int j = 0; j < nRes; j++) {
				for(int id = 0; id < duration; id++) {
					for(int ip = 0; ip < 4; ip++) {
						storageZones3D[j][id][ip] = null;
					}
				}
			}
		}	
		
		
		// if the convergWriter is open then create the buffer
		if(_convergWriter != null) {
			buffer = Integer.toString(rst.step);
		}
		
		if(_zbWriter == null) {
			try {
				_zbWriter = new PrintWriter(new BufferedWriter(new FileWriter("priroVanZBConvergence.out")));
		
				_zbWriter.println("StartRTS, Icnt, TempRTS, ResIdx, Elev, Q, ZBCode");
			}
			catch(Exception e2) {
				System.out.println(e2);
			}
		}
		
		// Ring slot for this iteration. For example, iteration 6 writes slot 2, and slots 1, 0 and
		// 3 hold iterations 5, 4 and 3.
		int ip = iteration % 4;
			
		// check for convergence of elevations, outflowsFinal and storage zones
		
		for(int j = 0; j < nEle; j++) {
			Element ele = vect.get(j);
			
			oscillating[j] = false;
			
			// if the element is a reservoir element cast it
			if(ele instanceof ReservoirElement) {
				re = (ReservoirElement) ele;
				Storage stor = re.getStorageFunction();
				ReservoirOp op = re.getReservoirOp(false);
				OpSet act = op.getActiveOpSet();
				
				// Without an index map a reservoir is skipped: it is neither tested nor logged.
				if(reservoirIndex == null) {
					continue;
				}
				
				index = reservoirIndex.get(re);
				boolean testElev = false;
								
				// Only step rst.step is tested. elevDiff and outflowDiff keep that step's values
				// for the oscillation check below.
				for(i = 0; i <= 0; i++) {
					
					// test for elevation convergence
					rts.step = rst.step + i;
					if(rts.step > lastStep)
						break;
					
					elevDiff = stor.getElevation(rts) - stor.getElevationEst33(rts);
					outflowDiff = stor.getOutflow(rts) - stor.getOutflowEst33(rts);
					
					// Tolerances are 0.001 for elevation and 0.01 for outflow. One reservoir
					// outside either tolerance makes the whole block unconverged.
					if(Math.abs(elevDiff) > 1.0e-3) {
						testElev = true;
						converged = false;
					}
					
					if(Math.abs(outflowDiff) > 1.0e-2) {
						testElev = true;
						converged = false;
					}
					
					if(testElev)
						break;
				}
				
				for(i = 0; i < duration; i++) {
					
					rts.step = rst.step + i;
					if(rts.step > lastStep)
						break;
					
					// get the active zone
					double elev = stor.getElevation(rts);
					
					// Zones are later compared by reference, so the same zone object must come
					// back for the same zone.
					storageZones3D[index][i][ip] = act.getActiveZone(elev,  rts);
					
					double outflow = stor.getOutflow(rts);
					
					// Drops the first three characters of the name, so a name shorter than three
					// characters throws.
					String resName = re.getName().substring(3);
					
					int iflood = 0;
					if(selectedZones[index][rts.step] != null) {
						iflood = 1;
					}
					
					buffer = String.format("%d, %d, %d, %s, %.4f, %.4f, %d", rst.step, iteration, rts.step, 
							resName, elev, outflow, iflood);
					_zbWriter.println(buffer);
				}
				// Oscillation means the sign of either difference flipped since the last
				// iteration. It is checked from iteration 2 on, and only while not converged. For
				// example, elevations of 100.2 and 99.8 give a crossing elevation of 100.0.
				if(iteration >= 2 && testElev) {
					
					if(prevElevDiff[j] * elevDiff < 0. || prevOutflowDiff[j] * outflowDiff < 0.) {
						oscillating[j] = true;
					
						// define elevation mid-way between elevations from two previous iterations at which elevDiff and outflowDiff change sign: crossing elevation
						crossingElevation[j] = 0.5 * (stor.getElevation(rst) + prevElevation[j]);
					}
				}
				// Saved every iteration, converged or not, so the next sign test compares
				// consecutive iterations.
				prevElevDiff[j] = elevDiff;
				prevOutflowDiff[j] = outflowDiff;
				prevElevation[j] = stor.getElevation(rst);
		
				// All four ring slots are filled only from iteration 3 on, which also keeps the
				// modulo results below non-negative.
				if(iteration >= 3) {

					ip = iteration % 4;
					int iPrev = (iteration - 1) % 4;
					int iPrev2 = (iteration - 2) % 4;
					int iPrev3 = (iteration - 3) % 4;
					
					for(i = 0; i < duration; i++) {
						
						rts.step = rst.step + i;
						if(rts.step > lastStep)
							break;
						
						// test to see if zones change by comparing the active zones of the last four iterations
						
						boolean zHequalsHm1 = (storageZones3D[index][i][ip] == storageZones3D[index][i][iPrev]);
						boolean zHequalsHm2 = (storageZones3D[index][i][ip] == storageZones3D[index][i][iPrev2]);
						boolean zHequalsHm3 = (storageZones3D[index][i][ip] == storageZones3D[index][i][iPrev3]);

						boolean zHm1equalsHm2 = (storageZones3D[index][i][iPrev] == storageZones3D[index][i][iPrev2]);
						boolean zHm1equalsHm3 = (storageZones3D[index][i][iPrev] == storageZones3D[index][i][iPrev3]);

						StorageZone zCurHm2 = storageZones3D[index][i][iPrev2];
						StorageZone zCurHm3 = storageZones3D[index][i][iPrev3];
						
						boolean zonesAdjacent = act.checkZonesAdjacent(storageZones3D[index][i][ip], storageZones3D[index][i][iPrev]);
						boolean prevZonesAdjacent = act.checkZonesAdjacent(storageZones3D[index][i][iPrev], storageZones3D[index][i][iPrev2]);
						
						// Pattern A,B,A,B over the iterations three back through now, with the
						// last two zones adjacent.
						boolean zoneHChanged1 =  !zHequalsHm1 && zHequalsHm2 && zHm1equalsHm3 && zonesAdjacent;
						
						// Pattern A,B,B,A, with the last two zones adjacent.
						boolean zoneHChanged2 =  zHequalsHm3 &&  zHm1equalsHm2 && !zHequalsHm1 && zonesAdjacent;
						
						// Pattern A,B,A,A or A,A,B,A, allowed only from iteration 10 on.
						boolean zoneHChanged3 =  zHequalsHm3 &&  !zHm1equalsHm2 && (zHequalsHm1 || zHequalsHm2) && prevZonesAdjacent && iteration >= 10;

						boolean allZonesEqual = zHequalsHm1 && zHequalsHm2 && zHequalsHm3;
						
						StorageZone zCurHm = selectedZones[index][rts.step];
						
						if(zoneHChanged1 || zoneHChanged2 || zoneHChanged3) {
																
							// A null current zone takes the previous one, and a null previous zone
							// takes the current one. Otherwise the zone with the lower elevation
							// at this step wins. Pattern A,B,A,A compares the zone two back
							// instead of the previous one.
							if(storageZones3D[index][i][ip] == null) {
								selectedZones[index][rts.step] = (StorageZone) storageZones3D[index][i][iPrev];
							}
							
							else if(storageZones3D[index][i][iPrev] != null) {
								
								if(zoneHChanged3 && zHequalsHm1) {
									if(storageZones3D[index][i][iPrev2].getElevation(rts) < storageZones3D[index][i][ip].getElevation(rts)) {
										selectedZones[index][rts.step] = (StorageZone) storageZones3D[index][i][iPrev2];
									}
									
									else {
										selectedZones[index][rts.step] = (StorageZone) storageZones3D[index][i][ip];
									}								
								}
								
								else if(storageZones3D[index][i][iPrev].getElevation(rts) < storageZones3D[index][i][ip].getElevation(rts)) {
									selectedZones[index][rts.step] = (StorageZone) storageZones3D[index][i][iPrev];
								}
								else {
									selectedZones[index][rts.step] = (StorageZone) storageZones3D[index][i][ip];
								}
								
							}
							
							else {
								selectedZones[index][rts.step] = (StorageZone) storageZones3D[index][i][ip];
							}

							// A changed selection voids the selections for the later steps of this
							// window and stops the scan for this reservoir. Those steps are
							// settled in later iterations.
							if (!(selectedZones[index][rts.step] == zCurHm)) {
								
								// reset any initial selected zones to src level for these steps 
								
								for(int j2 = 1; j2 < duration - i; j2++) {
									if(rts.step + j2 <= lastStep) {
										selectedZones[index][rts.step + j2] = null;
									}
								}
								
								break;
							}
						}
						else if(allZonesEqual && !(selectedZones[index][rts.step] == storageZones3D[index][i][ip] && iteration > 5) && zCurHm != null) {
							for(int j2 = 0; j2 < duration - i; j2++) {
								if(rts.step + j2 <= lastStep) {
									selectedZones[index][rts.step + j2] = null;
								}
							}
							
							break;
						}
					}
				}	
				
				if(_convergWriter != null) {
					buffer = String.format("%s\t%.4f\t%.4f\t%b", buffer, elevDiff, outflowDiff, oscillating[j]);
				}
			}
		}
		if(_convergWriter != null) {
			_convergWriter.println(buffer);
		}
		
		// Reflects only the elevation and outflow tolerances, not zone selection.
		return converged;
	}
	
	PrintWriter _zbWriter = null;

	PrintWriter _elevWriter;

	private void writeElevIterHeader(List<Element> vect) {
		
		if(_elevWriter == null) {
			try {
				_elevWriter = new PrintWriter(new BufferedWriter(new FileWriter("priroVanElevIteration.out")));		
				
				} catch(Exception e) {
					System.out.println(e);
					return;
				}
		}
		
		int nEle = vect.size();
		
		String buffer = String.format("%s\t%s\t%s", "rst.step", "icnt", "j-step");
		
		for(int i = 0; i < nEle; i++) {
			Element ele;
			if((ele = vect.get(i)) instanceof ReservoirElement) {
				buffer = String.format("%s\t%s-ELEV\t%s-ELEVEST\t%s-OUTFLOW\t%s-OUTFLOWEST", buffer, ele.getName(), ele.getName(), ele.getName(), ele.getName());
			}
		}
		_elevWriter.println(buffer);
	}
	
	private int updateElevEst(IterationBlock block,
			RunTimeStep rst, int duration, List<Element> vect, int iteration) {

		ReservoirElement re;
		
		int nEle = vect.size();
		
		// Relaxation factor: iterations 6 to 24 use 1 - 0.005*(iteration-5), for example 0.975 at
		// iteration 10. Every other iteration uses 0.9.
		double rat = 1.0;
		if(iteration > 5 && iteration < 25)
			rat = 1.0 - 0.005 * (iteration - 5);
		else 
			rat = 0.9;
		
		String buffer = Integer.toString(rst.step);
		
		int istart = rst.step;
		int iend = rst.step + duration;
		
		// Caps the loop at the last step, for example 10 steps from step 95 of 100 stop after step
		// 100, since the series are indexed by step.
		if(iend > rst.getTotalNumSteps() + 1) {
			iend = rst.getTotalNumSteps() + 1;
		}
		
		for(int i = rst.step; i <  iend; i++) {
			// writing elevation estimates to ele_iter file for debugging
			if(_elevWriter != null) {
				buffer = String.format("%d\t%d\t%d", istart, iteration, i);
			}
			
			for(int j = 0; j < nEle; j++) {
				Element ele = vect.get(j);
				// if the element is a reservoir element cast it
				if(ele instanceof ReservoirElement) {
					re = (ReservoirElement) ele;
					
					Storage stor = re.getStorageFunction();
					
					if(_elevWriter != null) {
						buffer = String.format("%s\t%.3f\t%.3f\t%.3f\t%.3f", buffer,
								stor.elevationTs.array[i], 
								stor.elevationEstTs.array[i], 
								stor.outflowTs.array[i], 
								stor.outflowEstTs.array[i]);
					}
					
					boolean check = oscillating[j];

					// update the elevation estimate
					stor.updateElevEst(i, rat);
				}
			}
			if(_elevWriter != null) {
				_elevWriter.println(buffer);
			}
		}
			// end of n+1 step to istart + duration
		return 0;
	}
	
	
	public int simulatePumpbackStep32( RunTimeStep rst, List elements, int numIter ) {
		
		int i = 0, size = 0;
				
		if(elements == null ||  numIter <= 0) {
			return 0;
		}
		size = elements.size();
		
		// Every reservoir is initialized before any computes. Every element must be a
		// ReservoirElement or the cast throws.
		for(i = 0; i < size; i++) {
			
			ReservoirElement re = (ReservoirElement) elements.get(i);
			re.initPumpbackStep(rst);
		}
		
		for(i = 0; i < size; i++) {
			
			ReservoirElement re = (ReservoirElement) elements.get(i);
			re.computePumpbackStep(rst);
		}
		  
		
		return 0;
	}
	
	
	private int evalSystemRuleStack(IterationBlock block,
			RunTimeStep rst, List<OpRule> stack, List subStack, List tempRuleStack,
			boolean bTandem, int iteration, List<Element> vect, double[] outflows, List<OpRule>[] rules) {
		
		int n = block.getNumElements();
		int i = 0;
		
		// first evaluate reservoir elements and compute an inflow
		Element e;
		// Compute inflows from initial outflows, etc.
		for(i = 0; i < n; i++) {
			
			// Returns 50 on cancel. Zero means the stack was evaluated.
			if(computeCanceled) {
				printMessage("Compute Canceled");
				return 50;
			}
			
			if((e = block.getElement(i)) instanceof ReservoirElement) {
				Storage stor = ((ReservoirElement)e).getStorageFunction();
				stor.computeInflow( rst );
			}
		}
		
		List ruleStack = buildSysRuleStack(rst, vect, outflows, rules);
		
		// Overrides come after the stack is built and before any rule limits.
		applyReleaseOverrides(rst, vect);
		applyElevationOverrides(rst, vect);		
		
		int nRule = ruleStack.size();
		
		// Limit, then balance rule levels
		for(i = 0; i < nRule; i++) {
			applyRule(rst, i, ruleStack, iteration);		
		}

		for(i = 0; i < nRule; i++) {
			balanceSysRule(rst, i, ruleStack, iteration);
		}
		
		if(bTandem) {
			applyTandemRules(rst, vect, rules, iteration);
		}
		
		applyGCOperation(rst, vect);
		
		return 0;
	}

	/**
	 * rules and outflows are indexed like vect and must be at least that long. Tandem rules are
	 * left out of the stack and handled by applyTandemRules.
	 */
	public List<OpRule> buildSysRuleStack(RunTimeStep rst, List<Element> vect, double[] outflows, List<OpRule>[] rules) {
	
		List ruleStack = new ArrayList();
		
		boolean bShow = false;
			
		Element e;
		int i,j;
		int nEle = vect.size();
		// Next unread rule for each element. addRulesAbvSysRule also advances the cursors of other
		// elements.
		int [] curRule = new int [nEle];
			
		StorageZone zam;

		// do initial rule calcs
		StorageZone zam2 = null;
		
		for( i=0; i < nEle; i++ ) {

			if( (e=vect.get(i)) instanceof ReservoirElement ) {
				
				zam = null;
				
				if(reservoirIndex != null) {
					// Every reservoir in vect must be in the map, or unboxing the null index
					// throws.
					Integer index = reservoirIndex.get(e);
					zam = selectedZones[index][rst.step];
					
				}
						
				rules[i] = (( ReservoirElement ) e).getReservoirOp(bShow).getActiveRules(rst, outflows[i], zam, zam2);
			}
			else {
				rules[i] = null;
			}
			curRule[i] = 0;
		}
		
		
		for( i=0; i < nEle; i++ ) {
			if(rules[i] == null)
				continue;
			int nRule = rules[i].size();
			
			for(j = curRule[i]; j < nRule; j++) {
				OpRule or1;
				
				if(rules[i].get(j) instanceof TandemOpRule) {
					curRule[i] = j + 1;
					continue;
				}
				
				if((or1 = rules[i].get(j)).isLocalRule()) {
					ruleStack.add(or1);
					curRule[i] = j + 1;
				}
				else {
					curRule[i] = j + 1;
					// Local rules that rank above this system rule at other reservoirs are pushed
					// first, so they are evaluated before it.
					addRulesAbvSysRule(or1, i, j, ruleStack, rules, curRule);
					if(or1 instanceof DownstreamCntrlOpRule) {
						
						DownstreamOpRule dor = null;
						dor = ((DownstreamCntrlOpRule) or1).getParentRule();
						// A parent shared by several children enters the stack once.
						if(!ruleStack.contains(dor)) {
							ruleStack.add(dor);
						}	
					}
					else if(or1 instanceof SystemHydropowerOpRule) {
						OpRule or2 = ((SystemHydropowerOpRule) or1).getParentRule();
						if(!ruleStack.contains(or2)) {
							ruleStack.add(or2);
						}
					}
					else if(!ruleStack.contains(or1)) {
						ruleStack.add(or1);
					}
				}
			}
		}

		return ruleStack;
	}
  
	/**
	 * initialize the reservoir index map and the array of selected zones
	 * @param block
	 * @param rtw
	 */
	public void initZBruleArray(IterationBlock block, RunTimeWindow rtw) {
		
		// Reservoirs are numbered 0..nRes-1 in list order. Calling this again discards all
		// selected zones.
		int nRes = 0;
		
		List vect = block.getElementList();
	
		reservoirIndex = new HashMap<ReservoirElement, Integer>();
		
		for(int i = 0; i < vect.size(); i++) {
			
			// if the element is a reservoir element cast it
			Element ele;
			if((ele = (Element)vect.get(i)) instanceof ReservoirElement) {
				reservoirIndex.put((ReservoirElement) ele,  nRes++);
				
			}	
		}
		
		// One column per step from 0 through getNumSteps(), so step numbers index it directly.
		selectedZones = new StorageZone[nRes][rtw.getNumSteps() + 1];
	}

	private void addRulesAbvSysRule(OpRule or, int iele, int iRule, List ruleStack, List<OpRule>[] rules, int curRule[] ) {
		
		int nEle = rules.length;
		int i,j;
		for( i=0; i < nEle; i++ ) {
			if( rules[i] == null || i == iele) {
				continue;
			}
			int nRule = rules[i].size();
			// Position of this element's matching system rule: same parent, or any tandem rule. It
			// stays -1 when there is none, and then only leading local rules are taken.
			int k = -1;
			OpRule testRule;
			
			for(j = curRule[i]; j < nRule; j++) {
				testRule = (OpRule) rules[i].get(j);
				if(or instanceof DownstreamCntrlOpRule && testRule instanceof DownstreamCntrlOpRule) {
					if(((DownstreamCntrlOpRule)or).getParentRule() == ((DownstreamCntrlOpRule)testRule).getParentRule()) {
						k = j;
						break;
					}							
				}
				else if(or instanceof SystemHydropowerOpRule && testRule instanceof SystemHydropowerOpRule) {
					if(((SystemHydropowerOpRule)or).getParentRule() == ((SystemHydropowerOpRule)testRule).getParentRule())	{
						k = j;
						break;
					}
				}
				else if(or instanceof TandemOpRule && testRule instanceof TandemOpRule) {
					k = j;
					break;
				}
			}					

			for(j = curRule[i]; j < nRule; j++) {
				OpRule ru;
				if(rules[i].get(j) instanceof TandemOpRule) {
					curRule[i] = j+1;
					continue;
				}
				
				if((ru = rules[i].get(j)).isLocalRule()) {
					ruleStack.add(ru);
					curRule[i] = j+1;
				}
				else if(k >= j) {
					// The matching rule is consumed here and not added, since the caller adds it.
					if(k == j) {
						curRule[i] = j+1;
						break;
					}	
					curRule[iele] = j+1;
					addRulesAbvSysRule(ru, i, j, ruleStack, rules, curRule);
					if(ru instanceof DownstreamCntrlOpRule) {
						ruleStack.add(((DownstreamCntrlOpRule)ru).getParentRule());
					}
					else if(ru instanceof SystemHydropowerOpRule) {
						ruleStack.add(((SystemHydropowerOpRule)ru).getParentRule());
					}
				}
				else			
					break;
			}
		}
	}  
		
 	private void initControllerOperation(RunTimeStep rst, List<Element> vect, int iteration) {
		Element e;
		ReservoirElement re;
		
		int i, ne = vect.size(); 
		
		for(i = 0; i < ne; i++) {
			// if the element is a reservoir element cast it
			if((e = (Element)vect.get(i)) instanceof ReservoirElement) {
				re = (ReservoirElement) e;
				re.getReservoirOp().initOperationStep(rst, iteration);
			}
		}
	}

	private void applyControllerPhysLimits(RunTimeStep rst, List<Element> vect) {
		Element e;
		ReservoirElement re;
		
		int i, ne = vect.size(); 
		
		for(i = 0; i < ne; i++) {
			// if the element is a reservoir element cast it
			if((e = (Element)vect.get(i)) instanceof ReservoirElement) {
				re = (ReservoirElement) e;
				re.getReservoirOp().applyPhysicalLimits32(rst);
			}
		}
	}


	private void applyReleaseOverrides(RunTimeStep rst, List<Element> vect) {
		Element e;
		ReservoirElement re;
		
		int i, ne = vect.size(); 
		
		for(i = 0; i < ne; i++) {
			// if the element is a reservoir element cast it
			if((e = (Element)vect.get(i)) instanceof ReservoirElement) {
				re = (ReservoirElement) e;
				re.getReservoirOp().applyReleaseOverrides(rst);
			}
		}
	}
	
	private void applyElevationOverrides(RunTimeStep rst, List<Element> vect) {
		Element e;
		ReservoirElement re;
		
		int i, ne = vect.size(); 
		
		for(i = 0; i < ne; i++) {
			// if the element is a reservoir element cast it
			if((e = (Element)vect.get(i)) instanceof ReservoirElement) {
				re = (ReservoirElement) e;
				re.getReservoirOp().applyElevationOverrides(rst);
			}
		}
	}
	
	private void applyRule(RunTimeStep rst, int ind, List ruleStack, int iteration){
		OpRule dor = null;
		OpRule or1;
		
		if((ruleStack.get(ind)) instanceof DownstreamCntrlOpRule) {
			DownstreamCntrlOpRule dc = (DownstreamCntrlOpRule) ruleStack.get(ind);

			dor =  dc.getParentRule();
				
			// evaluate limits
			((DownstreamOpRule) dor).evaluateSysLimits(rst, iteration);
			
			// balance ranks
			((DownstreamOpRule) dor).evaluateSysBalance(rst, iteration);
				
			List list = ((DownstreamOpRule) dor).getChildRuleList();
				
			int nr = list.size();
			for(int j = 0; j < nr; j++) {
				or1 = (DownstreamCntrlOpRule) list.get(j);
				// apply limits
				((ReservoirOp)or1.getController().getElementOp()).applyRuleLimits2(rst, (OpRule)or1, iteration);
			}
		}
		else if(ruleStack.get(ind) instanceof SystemHydropowerOpRule) {
			
			// evaluate limits
			OpRule or = ((SystemHydropowerOpRule)ruleStack.get(ind));
			((SystemHydropowerRule) (or = ((SystemHydropowerOpRule)or).getParentRule())).initOperationStep(rst, iteration);
			((SystemHydropowerRule) or ).evaluateSysLimits(rst, iteration);
		}
		else if(ruleStack.get(ind) instanceof OpRule) {
			// evaluate limits
			((OpRule)ruleStack.get(ind)).evaluateLimits(rst, iteration);
			((ReservoirOp)(((OpRule)ruleStack.get(ind)).getController().getElementOp())).applyRuleLimits2(rst, (OpRule) ruleStack.get(ind), iteration);
		}	
	}  

	private void balanceSysRule(RunTimeStep rst, int ind, List ruleStack, int iterations) {
		
		int i;
		OpRule or1;
		
		if(ruleStack.get(ind) instanceof DownstreamCntrlOpRule) {
		}
		else if(ruleStack.get(ind) instanceof SystemHydropowerOpRule) {
			OpRule or = ((SystemHydropowerOpRule)ruleStack.get(ind)).getParentRule();
			SystemHydropowerOpRule[] hprs = ((SystemHydropowerRule)or).getChildList();
			for(i = 0; i < hprs.length; i++) {
				or1 = (OpRule) hprs[i];
				((ReservoirOp)or1.getController().getElementOp()).applyRuleLimits2(rst, or1, iterations);
			}
		}

	}

	private void applyTandemRules(RunTimeStep rst, List<Element> vect,  List<OpRule>[] rules, int iteration) {
		
		// tandemOp must be set when bTandem is true. It is stepped once, then each tandem rule's
		// limits are applied to its reservoir.
		tandemOp.initStep(rst);
		
		tandemOp.computeStep(rst, iteration);
		
		int n  = vect.size();
		
		for( int i=0; i < n; i++ ) {

			if( rules[i] == null) {
				continue;
			}
			int nRule = rules[i].size();
			OpRule or1;
			
			for(int j = 0; j < nRule; j++) {
				if((or1 = rules[i].get(j)) instanceof TandemOpRule) {
					((ReservoirOp)or1.getController().getElementOp()).applyRuleLimits2(rst, or1, iteration);
				}
			}
		}
	}
	
	private void applyGCOperation(RunTimeStep rst, List<Element> vect) {
		
		Element e;
		int i, nEle = vect.size();
		
		for( i=0; i < nEle; i++ ) {
			if((e=(Element)vect.get(i)) instanceof ReservoirElement ) {
				((ReservoirElement)e).getReservoirOp().applyGCOperation(rst, null);
			}
		}
	}
	
	public List<IterationBlock> getIterationBlockList(){
		return this.iterationBlocks;
	}

	/**
	 * Checks if the given global variable exists.
	 * @return true if a global variable of the given type has the given index
	 */
	public boolean globalVariableExists(int index, GlobalVariableType type) {
		// Stops at the first match, and is false when the type has no variable with that index.
		return getGlobalVariables(type).stream()
				.filter(variable -> {
					if (variable.getIndex() == index) {
						return true;
					} else {
						return false;
					}
				})
				.findFirst()
				.isPresent();
	}
}
