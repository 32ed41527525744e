/*
 * Turns the system's iteration blocks into engine subgraphs of functions that are linked only by
 * named time series, with an optional rule layer and a state variable graph on top. buildGraph
 * resets the engine and, for each block, builds the physical functions first. The later rule,
 * guide curve and rule stack steps find series and functions by name, so they depend on the
 * physical pass having registered them. Every series goes through getOrCreateTS with a name map
 * made for that build, so two functions are connected simply by computing the same name string.
 * The engine field and both id counters are instance state that every build on the same adapter
 * shares.
 */
package hec.rss.model.engine;

import hec.clientapp.model.TSRecordProxy;
import hec.model.RunTimeWindow;
import hec.rss.model.AdjustableDiversion;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.ControlStructure;
import hec.rss.model.Dam;
import hec.rss.model.DiversionElement;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.IndependentVariable;
import hec.rss.model.IterationBlock;
import hec.rss.model.Junction;
import hec.rss.model.JunctionElement;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.OperationsElement;
import hec.rss.model.OutletGroupElement;
import hec.rss.model.PowerPlantFlow;
import hec.rss.model.ReachElement;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.ReservoirOutletElement;
import hec.rss.model.Routing;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.Rule;
import hec.rss.model.ScriptOpRule;
import hec.rss.model.Spillway;
import hec.rss.model.StateVariable;
import hec.rss.model.Storage;
import hec.rss.model.StorageZone;
import hec.rss.model.ZBOpRule;
import hec.rss.model.dependencies.Dependency;
import hec.rss.model.dependencies.DependencyException;
import hec.rss.model.dependencies.DependencyFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This converts an RssSystem into an RSEngine graph. Each iteration block gets a subgraph of
 * physical functions, and in mode 0 it also gets a rule subgraph. All series are shared by name
 * through one map per build.
 */
public class RSNetworkAdapter2
  implements RssModelVariableConstants
{
  private static final Logger LOG = Logger.getLogger(RSNetworkAdapter2.class.getName());
  public static final String SEPARATOR = "-";
  public static final String SETTING = "SETTING";
  public static final String SUFFIX_DSDT = "-dSdt";
  public static final String SUFFIX_PRIORITY = "-Priority";
  public static final String SUFFIX_GC = "-GC";
  public static final String SUFFIX_DISTFUNC = "-DistFunc";
  public static final String SUFFIX_CONTROLLERFUNC = "-Controller";
  public static final String SUFFIX_RULEFUNC = "-Rule";
  public static final String SUFFIX_PHYSRULEFUNC = "-PhysRule";
  public static final String SUFFIX_SUBGRAPH = "-Subgraph";
  public static final String SUFFIX_RULESTACK = "-RuleStack";
  public static final String TS_TIMESTEP_NAME = "TimeStep";
  /**
   * The model being converted. When it is null, buildGraph returns at once, without resetting or
   * otherwise touching the engine it was given.
   */
  private RssSystem system;
  /**
   * This is set at the start of each buildGraph call and read by every helper, so the helpers are
   * only meaningful during a build.
   */
  private RSEngine engine;
  /**
   * Each subgraph and function built here takes its next id from this counter. The counter starts
   * at 0 and is shared by all builds on this adapter.
   */
  private int functionIdCounter = 0;
  /**
   * Rule functions (physical limit, downstream, release, script and guide curve) take an extra
   * rule index from this separate counter. Distribution function names end with that index.
   */
  private int ruleIdCounter = 0;
  
  /**
   * The shown code treats mode 0 as the full build with rules and state variables. Modes 1 and 3
   * reduce each reservoir to one summation, and mode 4 only zeroes reservoir inflow-side series.
   * Any other value builds the physical graph without rules.
   */
  private int buildMode;
  
  /**
   * Post-increment, so the first id handed out is 0, then 1, and so on. Ids are unique per
   * adapter, not per engine.
   */
  private int nextFunctionId()
  {
    return this.functionIdCounter++;
  }
  
  /**
   * Same scheme as nextFunctionId but with its own sequence, so a rule index and a function id can
   * hold equal numbers.
   */
  private int nextRuleId()
  {
    return this.ruleIdCounter++;
  }
  
  /**
   * The system is only stored here. Nothing is built until buildGraph runs.
   */
  public RSNetworkAdapter2(RssSystem sys)
  {
    this.system = sys;
    
    // This sets the level on the logger shared by every instance of this class.
    LOG.setLevel(Level.INFO);
  }
  
  /**
   * The build runs in a fixed order. For each iteration block it builds the physical functions,
   * then, in mode 0 only, the physical limit rules, zone functions, op rules, guide curves and
   * rule stack. After all blocks it builds the state variable graph, also in mode 0 only. A null
   * system or engine makes this a no-op that leaves the engine as it was.
   */
  public void buildGraph(RSEngine eng, RunTimeWindow rtw, int mode)
  {
    if (this.system == null) {
      return;
    }
    if (eng == null) {
      return;
    }
    // Stored before reset so that every helper called below writes into this engine.
    this.engine = eng;
    // The engine is reset before anything is added. The id counters are not reset, so function and
    // rule ids keep rising across builds on the same adapter.
    this.engine.reset();
    
    this.buildMode = mode;
    
    // The build mode is handed to the engine as its iteration setting before any series is
    // created, and getOrCreateTS later sizes array-less series from the engine's iteration count.
    this.engine.setIteration(this.buildMode);
    this.engine.setRunTimeWindow(rtw);
    
    // This map is local to one build, so series are shared by name only within this call.
    HashMap<String, RSEngineTS> namedTimeSeries = new HashMap();
    // Blocks are named in list order, so the first block's graph is "iterBlk0", its physical graph
    // "iterBlk0-phys" and its rule graph "iterBlk0-rule".
    int blockCtr = 0;
    
    RSEngineGraph root = this.engine.getRootGraph();
    // Blocks are built one after another with the same name map, so a series named in an earlier
    // block is reused by a later block rather than created again.
    List<IterationBlock> iterationBlockList = this.system.getIterationBlockList();
    for (IterationBlock block : iterationBlockList)
    {
      String subgraphName = "iterBlk" + blockCtr++;
      RSEngineGraph iterationBlockGraph = root.addSubgraph(subgraphName, nextFunctionId());
      List<Element> sortedElements = block.getSortedElements();
      // A block with no sorted elements puts its physical functions straight into the block graph
      // and gets no rule subgraph.
      boolean hasPhysicalBlock = (sortedElements != null) && (!sortedElements.isEmpty());
      
      // When the block has no sorted elements, this alias makes every physical function below land
      // directly in the block graph.
      RSEngineGraph physSubgraph = iterationBlockGraph;
      if (hasPhysicalBlock) {
        physSubgraph = iterationBlockGraph.addSubgraph(subgraphName + "-phys", nextFunctionId());
      }
      // The physical pass walks the block's element list by index, while the rule pass below walks
      // getSortedElements. Null entries are skipped here.
      for (int i = 0; i < block.getElementCount(); i++)
      {
        Element element = block.getElement(i);
        if (element != null) {
          if ((element instanceof ReservoirElement))
          {
            ReservoirElement reservoirElement = (ReservoirElement)element;
            // Modes 3 and 1 build only a summation for the reservoir, and mode 4 only zeroes and
            // registers its upstream-side node series.
            if (this.buildMode == 3)
            {
              addSummationFunction(physSubgraph, reservoirElement, namedTimeSeries);
            }
            else if (this.buildMode == 1)
            {
              addSummationFunction(physSubgraph, reservoirElement, namedTimeSeries);
            }
            else
            {
              boolean isValid = true;
              if (this.buildMode == 4)
              {
                int size = reservoirElement.getNodeCount();
                for (int nodeIndex = 0; nodeIndex < size; nodeIndex++)
                {
                  RssNode node = reservoirElement.getNode(nodeIndex);
                  TSRecordProxy tsrp = node.getTSRecordProxy(VID_NODE_FLOW);
                  if (tsrp != null)
                  {
                    double[] timeseries = tsrp.getTSArray();
                    if (timeseries != null)
                    {
                      int dir = reservoirElement.getNodeDir(nodeIndex);
                      // In mode 4, only nodes with direction 0 are handled. Their record arrays
                      // are zeroed in place, which also clears the data held by the record itself.
                      if (dir == 0)
                      {
                        Arrays.fill(timeseries, 0.0D);
                        // Registering the zeroed array means any later element that names the same
                        // record in this build is wired to this already-zeroed series.
                        String rsNodeRecordName = toTSKey(tsrp);
                        getOrCreateTS(this.engine, rsNodeRecordName, timeseries, namedTimeSeries);
                      }
                    }
                  }
                }
              }
              else
              {
                // Each reservoir gets its own subgraph holding, in order, inflow, net inflow,
                // child outlet functions, release, dSdt, storage and elevation.
                RSEngineGraph reservoirGraph = physSubgraph.addSubgraph("resgraph-" + reservoirElement.getName(), nextFunctionId());
                
                // This assumes child 0's function is a Storage that is also an
                // RssTSLocationObject, otherwise the casts throw.
                Storage storElt = (Storage)reservoirElement.getChildElementAt(0).getFunction();
                
                // The function name and the series name at 198 are built from the same two parts
                // with "-", so the function and its output series carry the same string.
                String facadeStorageStorVarName = reservoirElement.getChildElementAt(0).getFullName() + "-" + RssModelVariableSet.getParamName(VID_POOL_INFLOW);
                RSSummationFunction facadeStorageSVfunc = new RSSummationFunction(reservoirGraph, facadeStorageStorVarName, nextFunctionId());
                reservoirGraph.addFunction(facadeStorageSVfunc);
                
                double[] storvals = ((RssTSLocationObject)storElt).getTSContainer(VID_POOL_INFLOW).array;
                String facadeStorageSVname = joinNameParts(reservoirElement.getChildElementAt(0).getFullName(), RssModelVariableSet.getParamName(VID_POOL_INFLOW));
                RSEngineTS facadeStorageSVrs = getOrCreateTS(this.engine, facadeStorageSVname, storvals, namedTimeSeries);
                if (facadeStorageSVrs == null)
                {
                  isValid = false;
                }
                else
                {
                  // The pool inflow series is this function's output. Its inputs are every
                  // inflow-side node of child 0, each taken with coefficient 1.
                  facadeStorageSVfunc.addOutputTS(facadeStorageSVrs, 1.0D, 0, true, RSEngineTS.TSDIR.DESTIN);
                  int nodeCount = reservoirElement.getChildElementAt(0).getNodeCount();
                  for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++)
                  {
                    RssNode node = reservoirElement.getChildElementAt(0).getNode(nodeIndex);
                    int dir = reservoirElement.getChildElementAt(0).getNodeDir(nodeIndex);
                    // Only nodes with direction 1 feed the pool inflow. Nodes with any other
                    // direction on child 0 are not linked here.
                    if (dir == 1)
                    {
                      TSRecordProxy tsrp = node.getTSRecordProxy(VID_NODE_FLOW);
                      if (tsrp != null)
                      {
                        double[] timeseries = tsrp.getTSArray();
                        if (timeseries != null)
                        {
                          String rsNodeRecordName = toTSKey(tsrp);
                          RSEngineTS sinkme = getOrCreateTS(this.engine, rsNodeRecordName, timeseries, namedTimeSeries);
                          if (sinkme != null) {
                            facadeStorageSVfunc.addInputTS(sinkme, 1.0D, 0, RSEngineTS.TSDIR.SOURCE);
                          }
                        }
                      }
                    }
                  }
                }
                isValid = (isValid) && (isValid);
                
                // The net inflow function takes the pool inflow series as input and writes the net
                // inflow series. Both series come from the storage element's containers.
                String upstreamElementStorVarName = reservoirElement.getChildElementAt(0).getFullName() + "-" + RssModelVariableSet.getParamName(VID_POOL_NETINFLOW);
                RSSummationFunction upstreamElementSVfunc = new RSSummationFunction(reservoirGraph, upstreamElementStorVarName, nextFunctionId());
                reservoirGraph.addFunction(upstreamElementSVfunc);
                
                storvals = ((RssTSLocationObject)storElt).getTSContainer(VID_POOL_INFLOW).array;
                // This name equals the one at 198, so getOrCreateTS returns the series already
                // created for the inflow function and ignores the array passed here.
                String upstreamElementSVname = joinNameParts(reservoirElement.getChildElementAt(0).getFullName(), RssModelVariableSet.getParamName(VID_POOL_INFLOW));
                RSEngineTS upstreamElementSVrs = getOrCreateTS(this.engine, upstreamElementSVname, storvals, namedTimeSeries);
                
                storvals = ((RssTSLocationObject)storElt).getTSContainer(VID_POOL_NETINFLOW).array;
                String upstreamElementQname = joinNameParts(reservoirElement.getChildElementAt(0).getFullName(), RssModelVariableSet.getParamName(VID_POOL_NETINFLOW));
                
                RSEngineTS upstreamElementQrs = getOrCreateTS(this.engine, upstreamElementQname, storvals, namedTimeSeries);
                if ((upstreamElementSVrs == null) || (upstreamElementQrs == null))
                {
                  isValid = false;
                }
                else
                {
                  upstreamElementSVfunc.addInputTS(upstreamElementSVrs, 1.0D, 0, RSEngineTS.TSDIR.SOURCE);
                  upstreamElementSVfunc.addOutputTS(upstreamElementQrs, 1.0D, 0, true, RSEngineTS.TSDIR.DESTIN);
                }
                isValid = (isValid) && (isValid);
                
                int childElementCount = reservoirElement.getChildElementCount();
                // Child 0 is the storage element and is wired directly above. Only children from
                // index 1 onward go through addElementFunctions.
                for (int childIndex = 1; childIndex < childElementCount; childIndex++)
                {
                  Element childElement = reservoirElement.getChildElementAt(childIndex);
                  if (childElement != null)
                  {
                    boolean success = addElementFunctions(reservoirGraph, childElement, namedTimeSeries);
                    isValid = (isValid) && (success);
                  }
                }
                // The release function writes the pool outflow series and reads one group series
                // per outlet child. It must come after the child loop above, which creates those
                // group series.
                String reservoirReleaseName = reservoirElement.getChildElementAt(0).getFullName() + "-" + RssModelVariableSet.getParamName(VID_POOL_OUTFLOW);
                RSSummationFunction reservoirReleaseFunc = new RSSummationFunction(reservoirGraph, reservoirReleaseName, nextFunctionId());
                reservoirGraph.addFunction(reservoirReleaseFunc);
                
                storvals = ((RssTSLocationObject)storElt).getTSContainer(VID_POOL_OUTFLOW).array;
                String reservoirReleaseSVname = joinNameParts(reservoirElement.getChildElementAt(0).getFullName(), RssModelVariableSet.getParamName(VID_POOL_OUTFLOW));
                RSEngineTS reservoirReleaseSVrs = getOrCreateTS(this.engine, reservoirReleaseSVname, storvals, namedTimeSeries);
                if (reservoirReleaseSVrs == null)
                {
                  isValid = false;
                }
                else
                {
                  reservoirReleaseFunc.addOutputTS(reservoirReleaseSVrs, 1.0D, 0, true, RSEngineTS.TSDIR.SOURCE);
                  for (int childIndex = 1; childIndex < reservoirElement.getChildElementCount(); childIndex++)
                  {
                    Element childElement = reservoirElement.getChildElementAt(childIndex);
                    if ((childElement instanceof ReservoirOutletElement))
                    {
                      String reservoirOutletName = joinNameParts(childElement.getFullName(), RssModelVariableSet.getParamName(VID_NODE_FLOW));
                      // A null array is passed because the series normally exists already.
                      // addElementFunctions created it under this same name when the child loop
                      // ran. If it did not, a new series sized by the engine's iteration count is
                      // made instead.
                      RSEngineTS reservoirOutletSVrs = getOrCreateTS(this.engine, reservoirOutletName, null, namedTimeSeries);
                      // The reservoir release gathers every outlet child's group series by the
                      // same name addElementFunctions gives that group's output.
                      reservoirReleaseFunc.addInputTS(reservoirOutletSVrs, 1.0D, 0, RSEngineTS.TSDIR.DESTIN);
                    }
                  }
                }
                isValid = (isValid) && (isValid);
                
                // The function and its output series share the name "<child 0 full name>-dSdt".
                // The storage function looks the series up again by this name at 357.
                String dsdtReservoirName = reservoirElement.getChildElementAt(0).getFullName() + "-dSdt";
                
                RSSummationFunction dsdtReservoirFunc = new RSSummationFunction(reservoirGraph, dsdtReservoirName, nextFunctionId());
                reservoirGraph.addFunction(dsdtReservoirFunc);
                
                String dsdtReservoirSVname = reservoirElement.getChildElementAt(0).getFullName() + "-dSdt";
                
                RSEngineTS dsdtReservoirSVrs = getOrCreateTS(this.engine, dsdtReservoirSVname, null, namedTimeSeries);
                if (dsdtReservoirSVrs == null)
                {
                  isValid = false;
                }
                else
                {
                  dsdtReservoirFunc.addOutputTS(dsdtReservoirSVrs, 1.0D, 0, true, RSEngineTS.TSDIR.SOURCE);
                  
                  storvals = ((RssTSLocationObject)storElt).getTSContainer(VID_POOL_OUTFLOW).array;
                  
                  // The outflow and net inflow inputs are keyed by the records' toTSKey names, not
                  // by the joinNameParts names used above. They resolve to the same series only
                  // when both strings match.
                  String upSplitKey = toTSKey(((RssTSLocationObject)storElt).getTSRecordProxy(VID_POOL_OUTFLOW));
                  
                  RSEngineTS upSplitRS = getOrCreateTS(this.engine, upSplitKey, storvals, namedTimeSeries);
                  if (upSplitRS == null)
                  {
                    isValid = false;
                  }
                  else
                  {
                    // dSdt takes the VID_POOL_OUTFLOW series with +1 and the VID_POOL_NETINFLOW series with -1.
                    dsdtReservoirFunc.addInputTS(upSplitRS, 1.0D, 0, RSEngineTS.TSDIR.DESTIN);
                    
                    storvals = ((RssTSLocationObject)storElt).getTSContainer(VID_POOL_NETINFLOW).array;
                    String downSplitKey = toTSKey(((RssTSLocationObject)storElt).getTSRecordProxy(VID_POOL_NETINFLOW));
                    
                    RSEngineTS downSplitRS = getOrCreateTS(this.engine, downSplitKey, storvals, namedTimeSeries);
                    if (downSplitRS == null)
                    {
                      isValid = false;
                    }
                    else
                    {
                      dsdtReservoirFunc.addInputTS(downSplitRS, -1.0D, 0, RSEngineTS.TSDIR.SOURCE);
                    }
                  }
                }
                isValid = (isValid) && (isValid);
                
                String storElevName = reservoirElement.getChildElementAt(0).getFullName() + "-" + RssModelVariableSet.getParamName(VID_POOL_STOR);
                // The guide curve zone of the active op set goes to the storage function. This
                // requires the reservoir to have a reservoir op with an active op set.
                StorageZone hardPoolZone = reservoirElement.getReservoirOp().getActiveOpSet().getGuideCurveZone();
                RSStorFunction storFunc = new RSStorFunction(reservoirGraph, storElevName, nextFunctionId(), storElt, hardPoolZone);
                reservoirGraph.addFunction(storFunc);
                
                storvals = ((RssTSLocationObject)storElt).getTSContainer(VID_POOL_STOR).array;
                // The storage series key comes from the record proxy, and the elevation function
                // at 380 and the guide curve step later build the same key to reach this series.
                String storageSVname = toTSKey(((RssTSLocationObject)storElt).getTSRecordProxy(VID_POOL_STOR));
                
                RSEngineTS storageSVrs = getOrCreateTS(this.engine, storageSVname, storvals, namedTimeSeries);
                
                // Storage is computed from its own value one step back plus dSdt, so the same
                // series is both the output at lag 0 and the input at lag 1.
                storFunc.addOutputTS(storageSVrs, 1.0D, 0, true, RSEngineTS.TSDIR.SOURCE);
                storFunc.addInputTS(storageSVrs, 1.0D, 1, RSEngineTS.TSDIR.REF);
                
                String dsdtStorageName = reservoirElement.getChildElementAt(0).getFullName() + "-dSdt";
                
                // The dSdt series was created at 303 under this exact name, so this returns the
                // same series that the dSdt function writes.
                RSEngineTS dsdtStorageSVrs = getOrCreateTS(this.engine, dsdtStorageName, null, namedTimeSeries);
                if (dsdtStorageSVrs == null)
                {
                  isValid = false;
                }
                else
                {
                  storFunc.addInputTS(dsdtStorageSVrs, 1.0D, 0, RSEngineTS.TSDIR.DESTIN);
                  // The first step is seeded with the hindcast storage, so the lag-1 read has a
                  // starting value.
                  double deltaStorage = storElt.getHindcastStorage(this.engine.createRunTimeStep(0));
                  storageSVrs.setStartValue(deltaStorage);
                }
                isValid = (isValid) && (isValid);
                
                // This is the same function object as storElt, since both come from child 0's
                // getFunction. The elevation function therefore reads the very storage series
                // written above.
                Storage stor = (Storage)reservoirElement.getChildElementAt(0).getFunction();
                String storElevOutputName = reservoirElement.getChildElementAt(0).getFullName() + "-" + RssModelVariableSet.getParamName(VID_POOL_ELEV);
                RSElevFunction elevFunc = new RSElevFunction(reservoirGraph, storElevOutputName, nextFunctionId(), stor);
                reservoirGraph.addFunction(elevFunc);
                
                storvals = ((RssTSLocationObject)stor).getTSContainer(VID_POOL_STOR).array;
                storageSVname = toTSKey(((RssTSLocationObject)stor).getTSRecordProxy(VID_POOL_STOR));
                // This key equals storageSVname at 348, so the elevation function reads the
                // storage series at lag 0 and converts it to the elevation series.
                RSEngineTS storageRS = getOrCreateTS(this.engine, storageSVname, storvals, namedTimeSeries);
                elevFunc.addInputTS(storageRS, 1.0D, 0, RSEngineTS.TSDIR.REF);
                
                double[] elevvals = ((RssTSLocationObject)stor).getTSContainer(VID_POOL_ELEV).array;
                String storElevSVname = toTSKey(((RssTSLocationObject)stor).getTSRecordProxy(VID_POOL_ELEV));
                RSEngineTS storElevSVrs = getOrCreateTS(this.engine, storElevSVname, elevvals, namedTimeSeries);
                elevFunc.addOutputTS(storElevSVrs, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
                
                // The first elevation is computed from the first storage before the run, so step 0
                // is consistent with the initial storage.
                elevvals[0] = stor.storageToElevation(storvals[0]);
                storElevSVrs.enableHistory(true);
                isValid = (isValid) && (isValid);
              }
            }
          }
          else if ((element instanceof DiversionElement))
          {
            DiversionElement diversionElement = (DiversionElement)element;
            
            // Node 1 of child 0 is taken as the inflow and node 0 as the return.
            RssNode inflowNode = diversionElement.getChildElementAt(0).getNode(1);
            RssNode returnNode = diversionElement.getChildElementAt(0).getNode(0);
            TSRecordProxy tsrp = inflowNode.getTSRecordProxy(VID_NODE_FLOW);
            if (tsrp != null)
            {
              double[] timeseries = tsrp.getTSArray();
              if (timeseries != null)
              {
                // The inflow key carries the "UP" suffix, so the diversion's upstream side is a
                // separate series from the plain key of the same record. For example, "A-Flow"
                // becomes "A-Flow-UP".
                String rsNodeRecordName = toTSKeyWithSuffix(tsrp, "UP");
                // In the example below, the diversion writes two series: the "-UP" series on the
                // inflow side and the plain-keyed series of the return node.
                RSEngineTS sos = getOrCreateTS(this.engine, rsNodeRecordName, timeseries, namedTimeSeries);
                tsrp = returnNode.getTSRecordProxy(VID_NODE_FLOW);
                if (tsrp != null)
                {
                  timeseries = tsrp.getTSArray();
                  if (timeseries != null)
                  {
                    rsNodeRecordName = toTSKey(tsrp);
                    RSEngineTS downstreamSOS = getOrCreateTS(this.engine, rsNodeRecordName, timeseries, namedTimeSeries);
                    
                    // The cast requires child 0's function to be an AdjustableDiversion.
                    AdjustableDiversion diversion = (AdjustableDiversion)diversionElement.getChildElementAt(0).getFunction();
                    
                    RSDiversionFunction diversionFunc = new RSDiversionFunction(physSubgraph, diversionElement.getFullName(), nextFunctionId(), diversion);
                    physSubgraph.addFunction(diversionFunc);
                    
                    diversionFunc.addOutputTS(sos, 1.0D, 0, true, RSEngineTS.TSDIR.SOURCE);
                    diversionFunc.addOutputTS(downstreamSOS, 1.0D, 0, true, RSEngineTS.TSDIR.DESTIN);
                    
                    // The "TimeStep" series is only looked up. No method of this class creates it,
                    // so the engine must already hold a series by that name.
                    diversionFunc.addInputTS(this.engine.findTimeSeries("TimeStep"), 1.0D, 0, RSEngineTS.TSDIR.REF);
                    
                    // This expects the first downstream element to be a JunctionElement, otherwise
                    // the cast or the get(0) call throws.
                    JunctionElement downstreamJunctionElement = (JunctionElement)diversionElement.getDownstreamElements(null).get(0);
                    List<RssNode> viewNodes = downstreamJunctionElement.getUpstreamNodes(null);
                    Iterator<RssNode> iter = viewNodes.iterator();
                    // a node record without data ends the scan and skips the child element
                    boolean allNodesHaveData = true;
                    while (iter.hasNext())
                    {
                      RssNode theNode = iter.next();
                      // The diversion's own inflow node is skipped, and every other upstream node
                      // of the junction is read as a reference input.
                      if (theNode != inflowNode)
                      {
                        TSRecordProxy theNodeRecord = theNode.getTSRecordProxy(VID_NODE_FLOW);
                        if (theNodeRecord != null)
                        {
                          timeseries = theNodeRecord.getTSArray();
                          if (timeseries == null)
                          {
                            allNodesHaveData = false;
                            break;
                          }
                          String recordName = toTSKey(theNodeRecord);
                          RSEngineTS checkType = getOrCreateTS(this.engine, recordName, timeseries, namedTimeSeries);
                          if (checkType != null) {
                            diversionFunc.addInputTS(checkType, 1.0D, 0, RSEngineTS.TSDIR.REF);
                          }
                        }
                      }
                    }
                    // The second child is wired only when every other upstream node of the
                    // junction had data. With a single child, nothing more is built for the
                    // diversion.
                    if ((allNodesHaveData) && (diversionElement.getChildElementCount() > 1))
                    {
                      Element childElement = diversionElement.getChildElementAt(1);
                      addSummationFunction(physSubgraph, childElement, namedTimeSeries);
                    }
                  }
                }
              }
            }
          }
          else if ((element instanceof ReachElement))
          {
            ReachElement reachElement = (ReachElement)element;
            
            // A reach function is named by the element's short name, while reservoir and structure
            // functions use full names.
            RSReachFunction reachFunction = new RSReachFunction(physSubgraph, reachElement.getName(), nextFunctionId(), reachElement);
            physSubgraph.addFunction(reachFunction);
            
            int nodeCount = reachElement.getNodeCount();
            for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++)
            {
              RssNode node = reachElement.getNode(nodeIndex);
              TSRecordProxy tsrp = node.getTSRecordProxy(VID_NODE_FLOW);
              if (tsrp != null)
              {
                double[] timeseries = tsrp.getTSArray();
                if (timeseries != null)
                {
                  String rsNodeRecordName = toTSKey(tsrp);
                  RSEngineTS rsNodeRecord = getOrCreateTS(this.engine, rsNodeRecordName, timeseries, namedTimeSeries);
                  
                  int dir = reachElement.getNodeDir(nodeIndex);
                  // Direction 1 nodes are routed into the reach, and every other node receives its
                  // output.
                  if (dir == 1)
                  {
                    reachFunction.addInputTS(rsNodeRecord, 1.0D, 0, RSEngineTS.TSDIR.SOURCE);
                  }
                  else
                  {
                    reachFunction.addOutputTS(rsNodeRecord, 1.0D, 0, true, RSEngineTS.TSDIR.DESTIN);
                    
                    // Output series are seeded with 100 for every step from 0 through the peak
                    // index inclusive. For example, a peak index of 2 sets steps 0, 1 and 2.
                    int peaklag = reachFunction.getPeakIndex();
                    int flowIndex = 0;
                    for (flowIndex = 0; flowIndex <= peaklag; flowIndex++) {
                      rsNodeRecord.setValue(100.0D, flowIndex, null);
                    }
                  }
                }
              }
            }
          }
          else
          {
            // Every element type not matched above, such as a junction, becomes a plain summation
            // of its nodes.
            addSummationFunction(physSubgraph, element, namedTimeSeries);
          }
        }
      }
      // Rules, zones, guide curves and the rule stack are built only in mode 0, and only for
      // blocks that have sorted elements.
      if ((this.buildMode == 0) && (hasPhysicalBlock))
      {
        RSEngineGraph decisionBlockGraph = iterationBlockGraph.addSubgraph(subgraphName + "-rule", nextFunctionId());
        

        List<Element> physicalElements = block.getSortedElements();
        

        // Only functions already placed in this block's physical graph are checked for physical
        // limits, so this must run after the physical pass above.
        List<RSFunction> functionList = physSubgraph.collectFunctions(null);
        for (RSFunction f : functionList)
        {
          RSFunction func = f;
          if (func.hasPhysicalLimit())
          {
            String physRuleName = func.getName() + "-physlim";
            RSEngineGraph ruleGraph = decisionBlockGraph.addSubgraph(physRuleName, nextFunctionId());
            String physLimGraphName = func.getName() + "-PhysRule";
            // The rule function is named "<function>-PhysRule" inside a subgraph named
            // "<function>-physlim". It takes a fresh function id and a fresh rule index.
            RSPhysRuleFunction physRuleFunction = new RSPhysRuleFunction(ruleGraph, physLimGraphName, nextFunctionId(), nextRuleId(), func);
            ruleGraph.addFunction(physRuleFunction);
            
            boolean okLimitAndDist = true;
            
            List<RSEngineTS> functionOutputs = func.getOutputTSList();
            // This requires the physically limited function to have at least one output. The first
            // output is used as the limit target.
            RSEngineTS splitFlowTS = functionOutputs.get(0);
            if (splitFlowTS == null)
            {
              okLimitAndDist = false;
            }
            else
            {
              physRuleFunction.addInputTS(splitFlowTS, 1.0D, 0, RSEngineTS.TSDIR.REF);
              physRuleFunction.addTargetLimitTS(splitFlowTS, 1.0D, 0);
              
              // The connected graph is built from the limited series over this block's sorted
              // elements. Adding the rule function to it puts the rule inside the graph that the
              // distribution walk is confined to.
              RSEngineGraph physicalDistributionGraph = this.engine.buildConnectedGraph(splitFlowTS, null, physicalElements);
              physicalDistributionGraph.addFunction(physRuleFunction);
              


              RSDistributionFunction.DIRECTION direction = RSDistributionFunction.DIRECTION.UP;
              
              // A null traveled graph makes the walk start fresh for this rule, so the functions
              // visited by one rule do not block another rule.
              boolean foundNetworkDist = addDistributionFunctions(ruleGraph, physRuleFunction, splitFlowTS, physicalDistributionGraph, namedTimeSeries, null);
              okLimitAndDist = (okLimitAndDist) && (foundNetworkDist);
              if (!foundNetworkDist) {
                LOG.warning("addRuleDistFunctions returned false");
              }
            }
            okLimitAndDist = (okLimitAndDist) && (okLimitAndDist);
            if (!okLimitAndDist) {
              this.system.printErrorMessage("buildPhysLimitGraph - failed to create rule Function for rule " + physRuleName);
            }
          }
        }
        List<Element> decisionElements = block.getSortedElements();
        for (Element element : decisionElements) {
          if ((element instanceof ReservoirElement))
          {
            ReservoirElement resElement = (ReservoirElement)element;
            ReservoirOp reservoir = resElement.getReservoirOp();
            OpSet activeOpset = reservoir.getActiveOpSet();
            RSEngineGraph storageSubgraft = decisionBlockGraph.addSubgraph(resElement.getName() + " Zones", nextFunctionId());
            
            // Each zone function writes two reference series named "<zone full name>-<param>". The
            // guide curve step below finds one of them by that name.
            Vector<StorageZone> zones = activeOpset.getSortedZoneVector();
            for (StorageZone zone : zones)
            {
              String zoneName = activeOpset.getFullZoneName(zone);
              RSZoneFunction storageZoneFunction = new RSZoneFunction(storageSubgraft, zoneName, nextFunctionId(), zone, resElement.getStorageFunction());
              storageSubgraft.addFunction(storageZoneFunction);
              
              // The op set must also be a time-series location object to supply zone containers,
              // otherwise this cast throws.
              double[] storMaxTSValues = ((RssTSLocationObject)activeOpset).getTSContainer(zoneName, VID_OPSET_ZONEELEV).array;
              String storageMaxName = joinNameParts(zoneName, RssModelVariableSet.getParamName(VID_OPSET_ZONEELEV));
              
              RSEngineTS storMaxRSTS = getOrCreateTS(this.engine, storageMaxName, storMaxTSValues, namedTimeSeries);
              storageZoneFunction.addOutputTS(storMaxRSTS, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
              
              double[] storMinTSValues = ((RssTSLocationObject)activeOpset).getTSContainer(zoneName, VID_OPSET_ZONESTOR).array;
              String storageMinName = joinNameParts(zoneName, RssModelVariableSet.getParamName(VID_OPSET_ZONESTOR));
              RSEngineTS storMinRSTS = getOrCreateTS(this.engine, storageMinName, storMinTSValues, namedTimeSeries);
              storageZoneFunction.addOutputTS(storMinRSTS, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
              
              storageZoneFunction.addInputTS(this.engine.findTimeSeries("TimeStep"), 1.0D, 0, RSEngineTS.TSDIR.REF);
            }
          }
        }
        // Only OpRule entries build functions. Plain Rule entries and any other objects in this
        // list are passed over.
        List<Object> rules = block.getRules2();
        

        // Each successfully built op rule maps to its priority series. The rule stack at the end
        // of the block writes these series.
        Map<OpRule, RSEngineTS> opRuleMap = new HashMap();
        
        Iterator<Object> rulesIterator = rules.iterator();
        while (rulesIterator.hasNext())
        {
          Object rule = rulesIterator.next();
          if ((rule instanceof OpRule))
          {
            OpRule opRule = (OpRule)rule;
            
            RSRuleFunction releaseRuleFunction = null;
            if ((opRule instanceof DownstreamOpRule))
            {
              RSEngineGraph ruleGraph = decisionBlockGraph.addSubgraph(opRule.getName(), nextFunctionId());
              // Downstream rules sort their graph backward in time.
              ruleGraph.setSortMode(RSComputeQueue.TIMESORT.BACKWARD);
              DownstreamOpRule downstreamOpRule = (DownstreamOpRule)opRule;
              String releaseRuleFuncName = downstreamOpRule.getName() + "-Rule";
              // The downstream rule function takes its own rule index, which is also passed to its
              // matrix distribution function below.
              RSDnstrmRuleFunction releaseFunction = new RSDnstrmRuleFunction(ruleGraph, releaseRuleFuncName, nextFunctionId(), nextRuleId(), downstreamOpRule);
              ruleGraph.addFunction(releaseFunction);
              String rsTimeseriesRecordName = null;
              RSEngineTS.TSTYPE tsrsType;
              int recordTimeseriesLocation;
              // A limit type of -1 maps to record 82 as MINLIM, 1 maps to record 81 as MAXLIM, and
              // any other value maps to record 80 as SPECLIM. The release rule branch below uses
              // the same mapping.
              if (((ReleaseFuncOpRule)downstreamOpRule).getLimitType() == -1)
              {
                recordTimeseriesLocation = 82;
                tsrsType = RSEngineTS.TSTYPE.MINLIM;
              }
              else if (((ReleaseFuncOpRule)downstreamOpRule).getLimitType() == 1)
              {
                recordTimeseriesLocation = 81;
                tsrsType = RSEngineTS.TSTYPE.MAXLIM;
              }
              else
              {
                recordTimeseriesLocation = 80;
                tsrsType = RSEngineTS.TSTYPE.SPECLIM;
              }
              TSRecordProxy rateTSRecord = ((RssTSLocationObject)downstreamOpRule).getTSRecordProxy(recordTimeseriesLocation);
              rsTimeseriesRecordName = toTSKey(rateTSRecord);
              // Without a rate record, the goal series gets a synthesised name. For example, a
              // rule "R" with parameter name "P" gives "R-Rule-P", and with no array it is sized
              // by the iteration count.
              if (rsTimeseriesRecordName == null) {
                rsTimeseriesRecordName = joinNameParts(releaseRuleFuncName, RssModelVariableSet.getParamName(recordTimeseriesLocation));
              }
              double[] releaseGoalTimeseries = null;
              if (rateTSRecord != null) {
                releaseGoalTimeseries = rateTSRecord.getTSArray();
              }
              RSEngineTS releaseGoal = getOrCreateTS(this.engine, rsTimeseriesRecordName, releaseGoalTimeseries, namedTimeSeries);
              // The type is set on the shared series, so a series reached by name from elsewhere
              // takes on this rule's limit type too.
              releaseGoal.setType(tsrsType);
              releaseFunction.addOutputTS(releaseGoal, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
              
              String priorityFuncName = releaseRuleFuncName + "-Priority";
              // The priority series is named "<rule function name>-Priority" and has no backing
              // array.
              RSEngineTS priorityTimeSeries = getOrCreateTS(this.engine, priorityFuncName, null, namedTimeSeries);
              releaseFunction.setPriorityTS(priorityTimeSeries);
              
              IndependentVariable independentVariable = ((ReleaseFuncOpRule)downstreamOpRule).getIndependentVariable();
              // Types MODEL_VARIABLE_TYPE, TIME_SERIES_TYPE, TWO_VARIABLE_TYPE and GLOBAL_VARIABLE_TYPE add
              // no input, and STATE_VARIABLE_TYPE reads the state variable series. Any
              // other type falls back to the TimeStep series.
              switch (independentVariable.getType())
              {
              case IndependentVariable.MODEL_VARIABLE_TYPE: 
                break;
              case IndependentVariable.GLOBAL_VARIABLE_TYPE: 
                break;
              case IndependentVariable.TIME_SERIES_TYPE: 
                break;
              case IndependentVariable.TWO_VARIABLE_TYPE: 
                break;
              case IndependentVariable.STATE_VARIABLE_TYPE: 
                int stateVariableId = independentVariable.getStateVariableId();
                StateVariable stateVariable = this.system.getStateVariable(stateVariableId);
                String stateVariableFullName = getStateVariableKey(stateVariable);
                // The key is the same one the state variable function writes in the svGraph block,
                // so the rule and the variable share one series through the name map.
                RSEngineTS stateVariableSeries = getOrCreateTS(this.engine, stateVariableFullName, null, namedTimeSeries);
                releaseFunction.addInputTS(stateVariableSeries, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
                break;
              default: 
                releaseFunction.addInputTS(this.engine.findTimeSeries("TimeStep"), 1.0D, 0, RSEngineTS.TSDIR.REF);
              }
              int downstreamControlNode = downstreamOpRule.getDownstreamControlLocationID();
              
              // The control node is looked up through the engine's system rather than this.system.
              RssNode downstreamControlNodeObject = this.engine.getSystem().getNode(downstreamControlNode);
              // When the node is missing, the rule function is dropped, so the error below is
              // printed and the rule gets no entry in the priority map. A present node with no
              // record or no data keeps the function without a target.
              if (downstreamControlNodeObject != null)
              {
                TSRecordProxy targetRecord = downstreamControlNodeObject.getTSRecordProxy(VID_NODE_FLOW);
                if (targetRecord != null)
                {
                  double[] targetTimeseries = targetRecord.getTSArray();
                  if (targetTimeseries != null)
                  {
                    String targetRecordName = toTSKey(targetRecord);
                    RSEngineTS targetLimitSeries = getOrCreateTS(this.engine, targetRecordName, targetTimeseries, namedTimeSeries);
                    
                    releaseFunction.addTargetLimitTS(targetLimitSeries, 1.0D, 0);
                    
                    List<Element> managedTargets = downstreamOpRule.getManagedElements();
                    Iterator<Element> managedElements = managedTargets.iterator();
                    while (managedElements.hasNext())
                    {
                      Element element = managedElements.next();
                      if ((element instanceof ReservoirElement))
                      {
                        ReservoirElement resElement = (ReservoirElement)element;
                        String manageName = resElement.getName() + "_storsplit";
                        // The managed reservoir's "_storsplit" series is looked up, not created,
                        // so it must already be registered with the engine under that name.
                        RSEngineTS managedTargetSeries = this.engine.findTimeSeries(manageName);
                        releaseFunction.addOutputTS(managedTargetSeries, 1.0D, 0, false, RSEngineTS.TSDIR.REF);
                      }
                    }
                    // Downstream rules build an upstream graph for the matrix distribution
                    // function rather than running addDistributionFunctions.
                    RSEngineGraph physicalDistributionGraph = this.engine.buildUpstreamGraph(targetLimitSeries, null, managedTargets);
                    
                    String matrixFuncName = releaseFunction.getName() + "-MatrixDist";
                    RSMatrixDistFunc matrixDistFunc = new RSMatrixDistFunc(ruleGraph, matrixFuncName, nextFunctionId(), releaseFunction.getRuleIndex());
                    
                    matrixDistFunc.setRuleFunction(releaseFunction);
                    matrixDistFunc.setGraph2(physicalDistributionGraph);
                    matrixDistFunc.addInputTS(this.engine.findTimeSeries("TimeStep"), 1.0D, 0, RSEngineTS.TSDIR.REF);
                    ruleGraph.addFunction(matrixDistFunc);
                  }
                }
              }
              else
              {
                this.system.printWarningMessage("RSNetwork Adaptor.buildRuleFunc: did not find time series node for " + downstreamOpRule.getName());
                releaseFunction = null;
              }
              releaseRuleFunction = releaseFunction;
            }
            else if ((opRule instanceof ReleaseFuncOpRule))
            {
              OperationsElement opElement = opRule.getOperationsElement();
              // The subgraph name joins the operations element and rule names with no separator,
              // while the function name below puts "-" between them.
              RSEngineGraph ruleGraph = decisionBlockGraph.addSubgraph(opElement.getName() + opRule.getName(), nextFunctionId());
              
              ReleaseFuncOpRule outletOpRule = (ReleaseFuncOpRule)opRule;
              
              String releaseRuleFuncName = opRule.getOperationsElement().getName() + "-" + opRule.getName() + "-Rule";
              
              // For example, element "Res" and rule "Min" give the function name "Res-Min-Rule"
              // and the priority series "Res-Min-Rule-Priority".
              RSRelRuleFunction releaseFunction = new RSRelRuleFunction(ruleGraph, releaseRuleFuncName, nextFunctionId(), nextRuleId(), outletOpRule);
              ruleGraph.addFunction(releaseFunction);
              String rsTimeseriesRecordName = null;
              RSEngineTS.TSTYPE tsrsType;
              int recordTimeseriesLocation;
              if (outletOpRule.getLimitType() == -1)
              {
                recordTimeseriesLocation = 82;
                tsrsType = RSEngineTS.TSTYPE.MINLIM;
              }
              else if (outletOpRule.getLimitType() == 1)
              {
                recordTimeseriesLocation = 81;
                tsrsType = RSEngineTS.TSTYPE.MAXLIM;
              }
              else
              {
                recordTimeseriesLocation = 80;
                tsrsType = RSEngineTS.TSTYPE.SPECLIM;
              }
              TSRecordProxy rateTSRecord = ((RssTSLocationObject)outletOpRule).getTSRecordProxy(recordTimeseriesLocation);
              rsTimeseriesRecordName = toTSKey(rateTSRecord);
              if (rsTimeseriesRecordName == null) {
                rsTimeseriesRecordName = joinNameParts(releaseRuleFuncName, RssModelVariableSet.getParamName(recordTimeseriesLocation));
              }
              double[] releaseGoalTimeseries = null;
              if (rateTSRecord != null) {
                releaseGoalTimeseries = rateTSRecord.getTSArray();
              }
              RSEngineTS releaseGoal = getOrCreateTS(this.engine, rsTimeseriesRecordName, releaseGoalTimeseries, namedTimeSeries);
              releaseGoal.setType(tsrsType);
              releaseFunction.addOutputTS(releaseGoal, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
              
              String priorityFuncName = releaseRuleFuncName + "-Priority";
              RSEngineTS priorityTimeSeries = getOrCreateTS(this.engine, priorityFuncName, null, namedTimeSeries);
              releaseFunction.setPriorityTS(priorityTimeSeries);
              
              IndependentVariable independentVariable = outletOpRule.getIndependentVariable();
              switch (independentVariable.getType())
              {
              case IndependentVariable.MODEL_VARIABLE_TYPE: 
                break;
              case IndependentVariable.GLOBAL_VARIABLE_TYPE: 
                break;
              case IndependentVariable.TIME_SERIES_TYPE: 
                break;
              case IndependentVariable.TWO_VARIABLE_TYPE: 
                break;
              case IndependentVariable.STATE_VARIABLE_TYPE: 
                int stateVariableId = independentVariable.getStateVariableId();
                StateVariable stateVariable = this.system.getStateVariable(stateVariableId);
                String stateVariableFullName = getStateVariableKey(stateVariable);
                RSEngineTS stateVariableSeries = getOrCreateTS(this.engine, stateVariableFullName, null, namedTimeSeries);
                releaseFunction.addInputTS(stateVariableSeries, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
                break;
              default: 
                releaseFunction.addInputTS(this.engine.findTimeSeries("TimeStep"), 1.0D, 0, RSEngineTS.TSDIR.REF);
              }
              // The release element of the rule's controller decides which series the rule limits:
              // reservoir outflow, an outlet group total or a node flow.
              Element controlNodeObject = ((OpRule)outletOpRule).getController().getReleaseElement();
              // A breaks out of this label when the control node has no node, no record or no data. It
              // skips the target limit and the distribution functions but still keeps the rule
              // function.
              releaseTarget:
              if (controlNodeObject != null)
              {
                RSEngineTS targetLimitSeries = null;
                if ((controlNodeObject instanceof ReservoirElement))
                {
                  ReservoirElement resElement = (ReservoirElement)controlNodeObject;
                  Storage storFunction = (Storage)resElement.getChildElementAt(0).getFunction();
                  TSRecordProxy targetRecord = storFunction.getTSRecordProxy(VID_POOL_OUTFLOW);
                  String targetRecordName = toTSKey(targetRecord);
                  // A reservoir target is looked up, not created. It relies on the reservoir's
                  // physical graph having already registered this series in this block.
                  targetLimitSeries = this.engine.findTimeSeries(targetRecordName);
                }
                else if ((controlNodeObject instanceof OutletGroupElement))
                {
                  // The outlet group target uses the same name that addElementFunctions gives the
                  // group's output series, so both refer to one series.
                  String targetRecordName = joinNameParts(controlNodeObject.getFullName(), RssModelVariableSet.getParamName(VID_NODE_FLOW));
                  targetLimitSeries = getOrCreateTS(this.engine, targetRecordName, null, namedTimeSeries);
                }
                else
                {
                  // The downstream node is preferred, and the upstream node is the fallback.
                  RssNode node = controlNodeObject.getDownstreamNode();
                  if (node == null) {
                    node = controlNodeObject.getUpstreamNode();
                  }
                  if (node != null)
                  {
                    TSRecordProxy targetRecord = node.getTSRecordProxy(VID_NODE_FLOW);
                    if (targetRecord == null) {
                      break releaseTarget;
                    }
                    double[] targetTimeseries = targetRecord.getTSArray();
                    if (targetTimeseries == null) {
                      break releaseTarget;
                    }
                    String targetRecordName = toTSKey(targetRecord);
                    targetLimitSeries = getOrCreateTS(this.engine, targetRecordName, targetTimeseries, namedTimeSeries);
                  }
                  else
                  {
                    this.system.printWarningMessage("RSNetwork Adaptor.buildRuleFunc: did not find time series node for " + controlNodeObject.getName());
                    break releaseTarget;
                  }
                }
                // In all three cases, control reaches this line only with a target chosen. The
                // reservoir case can still produce null when no series is registered under that
                // key.
                releaseFunction.addTargetLimitTS(targetLimitSeries, 1.0D, 0);
                

                // As with physical limits, the rule function is added to its own connected graph
                // so that the distribution walk treats it as part of that graph.
                RSEngineGraph physicalDistributionGraph = this.engine.buildConnectedGraph(targetLimitSeries, null, physicalElements);
                physicalDistributionGraph.addFunction(releaseFunction);
                

                RSDistributionFunction.DIRECTION direction = RSDistributionFunction.DIRECTION.UP;
                
                boolean foundNetworkDist = addDistributionFunctions(ruleGraph, releaseFunction, targetLimitSeries, physicalDistributionGraph, namedTimeSeries, null);
                if (!foundNetworkDist) {
                  LOG.warning("addRuleDistFunctions returned false");
                }
              }
              releaseRuleFunction = releaseFunction;
            }
            else if (((opRule instanceof ScriptOpRule)) && (this.buildMode == 0))
            {
              ScriptOpRule scriptOpRule = (ScriptOpRule)opRule;
              
              RSEngineGraph ruleGraph = decisionBlockGraph.addSubgraph(scriptOpRule.getName(), nextFunctionId());
              
              String ruleFunctionName = opRule.getOperationsElement().getName() + "-" + opRule.getName() + "-Rule";
              RSScriptOpRuleFunction scriptOpFunction = new RSScriptOpRuleFunction(ruleGraph, ruleFunctionName, nextFunctionId(), nextRuleId(), scriptOpRule);
              ruleGraph.addFunction(scriptOpFunction);
              
              // The dependency finder resolves names in the script against this context, which
              // provides the system as "network" and the rule itself as "currentRule".
              Map<String, Object> context = new HashMap();
              context.put("network", this.system);
              context.put("currentRule", scriptOpRule);
              
              DependencyFinder finder = new DependencyFinder(context);
              // Script dependencies are linked before the TimeStep input and the goal output, so
              // the function's first links are those the script text requires.
              addScriptDependencies(finder, scriptOpRule.getScriptText(), namedTimeSeries, scriptOpFunction);
              
              scriptOpFunction.addInputTS(this.engine.findTimeSeries("TimeStep"), 1.0D, 0, RSEngineTS.TSDIR.REF);
              String rsTimeseriesRecordName = null;
              RSEngineTS.TSTYPE tsrsType;
              int recordTimeseriesLocation;
              // This switch uses getRuleLimitType codes, which differ from the -1 and 1 codes of
              // getLimitType above. Here 0 gives the minimum limit and 2 gives the maximum limit.
              switch (opRule.getRuleLimitType())
              {
              case 0: 
                recordTimeseriesLocation = 82;
                tsrsType = RSEngineTS.TSTYPE.MINLIM;
                break;
              case 2: 
                recordTimeseriesLocation = 81;
                tsrsType = RSEngineTS.TSTYPE.MAXLIM;
                break;
              // A limit type that is not recognised is logged and then deliberately falls through
              // into case 1, so it is treated like a SPEC limit.
              default: 
                LOG.warning("Unrecognized rule limit type:" + opRule.getRuleLimitType() + " treating as OpRule.RULETYPE_SPEC");
              
              case 1: 
                recordTimeseriesLocation = 80;
                tsrsType = RSEngineTS.TSTYPE.SPECLIM;
              }
              TSRecordProxy rateTSRecord = ((RssTSLocationObject)scriptOpRule).getTSRecordProxy(recordTimeseriesLocation);
              rsTimeseriesRecordName = toTSKey(rateTSRecord);
              if (rsTimeseriesRecordName == null) {
                rsTimeseriesRecordName = joinNameParts(ruleFunctionName, RssModelVariableSet.getParamName(recordTimeseriesLocation));
              }
              double[] releaseGoalTimeseries = null;
              if (rateTSRecord != null) {
                releaseGoalTimeseries = rateTSRecord.getTSArray();
              }
              RSEngineTS releaseGoal = getOrCreateTS(this.engine, rsTimeseriesRecordName, releaseGoalTimeseries, namedTimeSeries);
              releaseGoal.setType(tsrsType);
              scriptOpFunction.addOutputTS(releaseGoal, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
              
              String priorityFuncName = ruleFunctionName + "-Priority";
              RSEngineTS priorityTimeSeries = getOrCreateTS(this.engine, priorityFuncName, null, namedTimeSeries);
              scriptOpFunction.setPriorityTS(priorityTimeSeries);
              
              // The target lookup below follows the same three cases and breaks as the release
              // rule branch does.
              Element controlNodeObject = ((OpRule)scriptOpRule).getController().getReleaseElement();
              scriptTarget:
              if (controlNodeObject != null)
              {
                RSEngineTS targetLimitSeries = null;
                if ((controlNodeObject instanceof ReservoirElement))
                {
                  ReservoirElement resElement = (ReservoirElement)controlNodeObject;
                  Storage storFunction = (Storage)resElement.getChildElementAt(0).getFunction();
                  TSRecordProxy targetRecord = storFunction.getTSRecordProxy(VID_POOL_OUTFLOW);
                  String targetRecordName = toTSKey(targetRecord);
                  targetLimitSeries = this.engine.findTimeSeries(targetRecordName);
                }
                else if ((controlNodeObject instanceof OutletGroupElement))
                {
                  String targetRecordName = joinNameParts(controlNodeObject.getFullName(), RssModelVariableSet.getParamName(VID_NODE_FLOW));
                  targetLimitSeries = getOrCreateTS(this.engine, targetRecordName, null, namedTimeSeries);
                }
                else
                {
                  RssNode node = controlNodeObject.getDownstreamNode();
                  if (node == null) {
                    node = controlNodeObject.getUpstreamNode();
                  }
                  if (node != null)
                  {
                    TSRecordProxy targetRecord = node.getTSRecordProxy(VID_NODE_FLOW);
                    if (targetRecord == null) {
                      break scriptTarget;
                    }
                    double[] targetTimeseries = targetRecord.getTSArray();
                    if (targetTimeseries == null) {
                      break scriptTarget;
                    }
                    String targetRecordName = toTSKey(targetRecord);
                    targetLimitSeries = getOrCreateTS(this.engine, targetRecordName, targetTimeseries, namedTimeSeries);
                  }
                  else
                  {
                    this.system.printWarningMessage("RSNetwork Adaptor.buildRuleFunc: did not find time series node for " + controlNodeObject.getName());
                    break scriptTarget;
                  }
                }
                scriptOpFunction.addTargetLimitTS(targetLimitSeries, 1.0D, 0);
                
                RSEngineGraph physicalDistributionGraph = this.engine.buildConnectedGraph(targetLimitSeries, null, physicalElements);
                physicalDistributionGraph.addFunction(scriptOpFunction);
                

                RSDistributionFunction.DIRECTION direction = RSDistributionFunction.DIRECTION.UP;
                
                boolean foundNetworkDist = addDistributionFunctions(ruleGraph, scriptOpFunction, targetLimitSeries, physicalDistributionGraph, namedTimeSeries, null);
                if (!foundNetworkDist) {
                  LOG.warning("addRuleDistFunctions returned false");
                }
              }
              releaseRuleFunction = scriptOpFunction;
            }
            else if ((opRule instanceof ZBOpRule))
            {
              // no rule function is built for a ZBOpRule
              continue;
            }
            // This is reached with null only for a downstream rule whose control node was not
            // found, because the other branches assign a non-null function.
            if (releaseRuleFunction == null) {
              this.system.printErrorMessage("RSNetworkAdaptor:buildOpRuleGraph - failed to create rule Function for rule " + opRule.getName());
            }
            if (releaseRuleFunction != null)
            {
              RSEngineTS priorityTimeSeries = releaseRuleFunction.getPriorityTS();
              // Each built rule contributes its priority series. The rule stack below writes all
              // of them.
              opRuleMap.put(opRule, priorityTimeSeries);
            }
          }
          else if ((rule instanceof Rule)) {}
        }
        for (Element element : decisionElements) {
          if ((element instanceof ReservoirElement))
          {
            ReservoirElement reservoirElement = (ReservoirElement)element;
            

            // Guide curve functions are built for every reservoir in the sorted elements, after
            // all op rules, in a subgraph named "<name> GC Rule".
            RSEngineGraph gcFunctionGraph = decisionBlockGraph.addSubgraph(reservoirElement.getName() + " GC Rule", nextFunctionId());
            boolean okGCDist = true;
            


            RSEngineTS gcConstraint = null;
            RSGCFunction gcFunction = null;
            String gcStorageZoneName = null;
            String gcRuleFunctionName = "";
            
            ReservoirElement reservoirOperation = (ReservoirElement)element;
            OpSet opSet = reservoirOperation.getReservoirOp().getActiveOpSet();
            gcRuleFunctionName = reservoirOperation.getName() + "-GC";
            
            StorageZone storageZone = opSet.getGuideCurveZone();
            gcFunction = new RSGCFunction(gcFunctionGraph, gcRuleFunctionName, nextFunctionId(), nextRuleId());
            gcFunction.setElement(reservoirOperation);
            gcFunctionGraph.addFunction(gcFunction);
            // This converts a storage change per step into a flow rate. For example, a 3600-second
            // step gives DSDT_TO_Q / 3600.
            double coefficient = Storage.DSDT_TO_Q / this.engine.createRunTimeStep(0).getTimeStepSeconds();
            gcFunction.setCoefficient(coefficient);
            
            // This name matches the storage function's name built in the reservoir graph only when
            // the storage element's full name equals child 0's full name. If the lookup fails, no
            // storage function is set.
            String sourceName = reservoirOperation.getStorageElement().getFullName() + "-" + RssModelVariableSet.getParamName(VID_POOL_STOR);
            
            RSFunction gcSource = this.engine.getRootGraph().findFunction(sourceName, true);
            if ((gcSource instanceof RSStorFunction)) {
              gcFunction.setStorFunction((RSStorFunction)gcSource);
            }
            // The guide curve writes a special limit series named "<name>-GC-<param>". It has no
            // backing array, so it is sized by the iteration count.
            gcStorageZoneName = joinNameParts(gcRuleFunctionName, RssModelVariableSet.getParamName(VID_POOL_STOR));
            
            double[] gcStorageZoneData = null;
            gcConstraint = getOrCreateTS(this.engine, gcStorageZoneName, gcStorageZoneData, namedTimeSeries);
            gcConstraint.setType(RSEngineTS.TSTYPE.SPECLIM);
            gcFunction.addOutputTS(gcConstraint, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
            
            // This key is built from child 0's own record proxy. The lookup finds a series only if
            // one was registered under the same string during the physical pass.
            String storageVarName = toTSKey(((Element)reservoirOperation).getChildElementAt(0).getTSRecordProxy(VID_POOL_STOR));
            
            RSEngineTS storageTimeSeries = this.engine.findTimeSeries(storageVarName);
            // The storage series is both the target limit and an input at lag 1, which is the
            // previous step's storage.
            gcFunction.addTargetLimitTS(storageTimeSeries, 1.0D, 0);
            gcFunction.addInputTS(this.engine.findTimeSeries(storageVarName), 1.0D, 1, RSEngineTS.TSDIR.REF);
            String storageTypeKey = opSet.getFullZoneName(storageZone);
            String storageTypeSourceName = joinNameParts(storageTypeKey, RssModelVariableSet.getParamName(VID_OPSET_ZONESTOR));
            
            // This zone-minimum series is created by the zone functions above. It is found only if
            // the guide curve zone is in the active op set's sorted zones.
            RSEngineTS storageTypeTimeSeries = this.engine.findTimeSeries(storageTypeSourceName);
            gcFunction.addInputTS(storageTypeTimeSeries, 1.0D, 0, RSEngineTS.TSDIR.REF);
            
            ArrayList<Element> managedElements = new ArrayList();
            managedElements.add(reservoirElement);
            // The connected graph is limited to this one reservoir, so guide curve distribution
            // does not spread to other managed elements.
            RSEngineGraph gcUpstreamGraph = this.engine.buildConnectedGraph(storageTimeSeries, null, managedElements);
            
            gcUpstreamGraph.addFunction(gcFunction);
            

            RSDistributionFunction.DIRECTION direction = RSDistributionFunction.DIRECTION.UP;
            
            boolean foundNetworkDist = addDistributionFunctions(gcFunctionGraph, gcFunction, storageTimeSeries, gcUpstreamGraph, namedTimeSeries, null);
            okGCDist = (okGCDist) && (foundNetworkDist);
            if (!foundNetworkDist) {
              LOG.warning("addRuleDistFunctions returned false");
            }
            okGCDist = (okGCDist) && (okGCDist);
            if (!okGCDist) {
              this.system.printErrorMessage("RSNetworkAdaptor:buildDecisionGraph - failed to create GuideCurve Function for element " + element.getName());
            }
          }
        }
        Map<OpRule, RSEngineTS> releaseTSMap = opRuleMap;
        RSEngineGraph graph = decisionBlockGraph;
        // The stack function's name is the decision graph's string form plus "-RuleStack". It is
        // built after every rule so that the map is complete.
        String stackFunctionName = graph.toString() + "-RuleStack";
        RSRuleStackFunction priorityFunction = new RSRuleStackFunction(graph, stackFunctionName, nextFunctionId(), block, this.system, releaseTSMap);
        


        graph.addFunction(priorityFunction);
        List<Element> topologicallySortedElements = block.getSortedElements();
        for (Element element : topologicallySortedElements) {
          // The VID_POOL_ELEV series found here must already be registered, which the reservoir
          // graph's elevation function does in this mode.
          if ((element instanceof ReservoirElement))
          {
            ReservoirElement resElement = (ReservoirElement)element;
            String storageName = toTSKey(resElement.getChildElementAt(0).getTSRecordProxy(VID_POOL_ELEV));
            RSEngineTS storageSV = this.engine.findTimeSeries(storageName);
            // Each reservoir's VID_POOL_ELEV series is read at lag 1 with coefficient 0.
            priorityFunction.addInputTS(storageSV, 0.0D, 1, true, RSEngineTS.TSDIR.REF);
          }
        }
        // Priority outputs follow the HashMap's iteration order, which need not match the order of
        // the block's rules.
        Collection<RSEngineTS> priorities = releaseTSMap.values();
        for (RSEngineTS rs : priorities)
        {
          // The priority outputs are added with the flag false, unlike the true used for primary
          // outputs elsewhere.
          priorityFunction.addOutputTS(rs, 1.0D, 0, false, RSEngineTS.TSDIR.REF);
        }
      }
    }
    // State variable functions are built only in mode 0.
    if (this.buildMode == 0)
    {
      // One state variable graph is added to the root after all blocks, so state variables are
      // shared across blocks rather than per block.
      String svGraphName = "svGraph";
      RSEngineGraph svGraph = root.addSubgraph(svGraphName, nextFunctionId());
      
      List<StateVariable> stateVariables = this.system.getStateVariableList();
      if (stateVariables != null) {
        for (StateVariable stateVariable : stateVariables)
        {
          // The function is named "<variable name>Func" with no separator, unlike the "-" joined
          // names used elsewhere.
          String functionName = stateVariable.getName() + "Func";
          AbstractRSFunction svFunction = new RSSVFunction(svGraph, functionName, nextFunctionId(), stateVariable);
          svGraph.addFunction(svFunction);
          
          svFunction.addInputTS(this.engine.findTimeSeries("TimeStep"), 1.0D, 0, RSEngineTS.TSDIR.REF);
          String stateTimeSeriesName = getStateVariableKey(stateVariable);
          // This output series is keyed by getStateVariableKey, the same key a release or
          // downstream rule uses for a state-variable input.
          RSEngineTS stateTimeSeries = getOrCreateTS(this.engine, stateTimeSeriesName, null, namedTimeSeries);
          svFunction.addOutputTS(stateTimeSeries, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
          
          Map<String, Object> context = new HashMap();
          context.put("network", this.system);
          context.put("currentVariable", stateVariable);
          
          DependencyFinder finder = new DependencyFinder(context);
          // The context gives scripts "network" and "currentVariable". Each dependency found
          // becomes an input or output of this variable's function.
          addScriptDependencies(finder, stateVariable.getScript(), namedTimeSeries, (RSSVFunction)svFunction);
        }
      }
    }
  }
  
  /**
   * This is a key with no suffix, for example "A-Flow". A null record gives null.
   */
  public String toTSKey(TSRecordProxy recordProxy)
  {
    return toTSKeyWithSuffix(recordProxy, null);
  }
  
  public String toTSKeyWithSuffix(TSRecordProxy recordProxy, String suffix)
  {
    return buildTSKey(recordProxy, suffix, this.system);
  }
  
  /**
   * The key is the system's key name for the record, then "-", then the parameter name, and
   * optionally "-" and the suffix. For example, "A", "Flow" and "UP" give "A-Flow-UP". A null
   * system or record gives null.
   */
  public static String buildTSKey(TSRecordProxy recordProxy, String suffix, RssSystem system)
  {
    if ((system == null) || (recordProxy == null)) {
      return null;
    }
    String systemObjectName = system.getNameForKeyString(recordProxy.getName());
    String tsName = systemObjectName + "-" + recordProxy.getParamName();
    if (suffix != null) {
      tsName = tsName + "-" + suffix;
    }
    return tsName;
  }
  
  /**
   * This is the two-part form. For example, "Res" and "Flow" give "Res-Flow".
   */
  public static String joinNameParts(String part1, String part2)
  {
    return joinNameParts(part1, part2, null);
  }
  
  /**
   * part3 is not used, so the result is always part1 + "-" + part2, or null if either part is
   * null.
   */
  public static String joinNameParts(String part1, String part2, String part3)
  {
    if ((part1 == null) || (part2 == null)) {
      return null;
    }
    String result = part1 + "-" + part2;
    
    return result;
  }
  
  /**
   * Every series is created once per build and then shared by name, so two elements that name the
   * same record end up wired to one RSEngineTS. The first caller's array is kept, and a different
   * array passed later under the same name is ignored. A null name is a legal HashMap key, so all
   * callers that pass a null name get the same series. This method never returns null, because it
   * returns either a stored new instance or a freshly built one.
   */
  private static RSEngineTS getOrCreateTS(RSEngine engine, String rsNodeRecordName, double[] timeseries, Map<String, RSEngineTS> namedTimeSeries)
  {
    RSEngineTS rsNodeRecord = null;
    // containsKey is used rather than checking for a null result, so an entry under a null name is
    // also found and reused.
    if (namedTimeSeries.containsKey(rsNodeRecordName))
    {
      rsNodeRecord = namedTimeSeries.get(rsNodeRecordName);
    }
    else
    {
      if (timeseries != null) {
        rsNodeRecord = new RSEngineTS(engine, timeseries, rsNodeRecordName);
      } else {
        // With no backing array, the series is sized by the engine's iteration count rather than
        // by any record.
        rsNodeRecord = new RSEngineTS(engine, engine.getNumIterations(), rsNodeRecordName);
      }
      // The new series is registered with the engine and recorded in the map before it is
      // returned, so the next caller with this name receives the same object.
      engine.addTimeSeries(rsNodeRecord);
      namedTimeSeries.put(rsNodeRecordName, rsNodeRecord);
    }
    return rsNodeRecord;
  }
  
  /**
   * This builds one summation function named by the element's short name. Direction 1 nodes with
   * data become inputs and all other nodes become outputs. Nodes without a flow record or array
   * are skipped. It always returns true.
   */
  private boolean addSummationFunction(RSEngineGraph graph, Element element, Map<String, RSEngineTS> namedTimeSeries)
  {
    boolean isValid = true;
    // This stays at 1.0 unless the element is a junction and the alternative exists. For a
    // junction it is looked up again for each node that has record 4.
    double inflowAdjustFactor = 1.0D;
    // The alternative is read once. When it is null, every inflow factor stays at 1.0.
    RssAlt alternative = this.system.getAlternative();
    
    AbstractRSFunction oglevel = new RSSummationFunction(graph, element.getName(), nextFunctionId());
    graph.addFunction(oglevel);
    
    int nodeCount = element.getNodeCount();
    for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++)
    {
      RssNode node = element.getNode(nodeIndex);
      TSRecordProxy tsrp = node.getTSRecordProxy(VID_NODE_FLOW);
      if (tsrp != null)
      {
        double[] timeseries = tsrp.getTSArray();
        if (timeseries != null)
        {
          String rsNodeRecordName = toTSKey(tsrp);
          RSEngineTS rsNodeRecord = getOrCreateTS(this.engine, rsNodeRecordName, timeseries, namedTimeSeries);
          
          int dir = element.getNodeDir(nodeIndex);
          if (dir == 1)
          {
            // The upstream element is the element that feeds this inflow node. A diversion element
            // or any element with an adjustable diversion function counts as a diversion.
            Element senderElt = node.getUpstreamElement();
            // An inflow that comes from a diversion enters with coefficient -1 and as a DESTIN
            // link. Every other inflow enters with +1 as a SOURCE link.
            if ((senderElt != null) && (((senderElt instanceof DiversionElement)) || (senderElt.getFunction() instanceof AdjustableDiversion))) {
              oglevel.addInputTS(rsNodeRecord, -1.0D, 0, RSEngineTS.TSDIR.DESTIN);
            } else {
              oglevel.addInputTS(rsNodeRecord, 1.0D, 0, RSEngineTS.TSDIR.SOURCE);
            }
            // Record VID_NODE_KNOWNFLOW on an inflow node overwrites the VID_NODE_FLOW array in place, so the computed
            // series starts from the scaled source data and is marked terminal. The loop runs to
            // the length of the VID_NODE_FLOW array, so the source array must be at least that long.
            // For example, source 10, factor 2 and inflow factor 1.5 store 30.
            tsrp = node.getTSRecordProxy(VID_NODE_KNOWNFLOW);
            if ((tsrp != null) && (tsrp.getTSArray() != null))
            {
              // The node's own factor is applied to every step of the known flow copy, together
              // with the junction inflow factor.
              double factor = node.getTSFactor(4);
              if ((alternative != null) && ((element instanceof JunctionElement)))
              {
                String nodeName = node.getName();
                // Only the part after the last "~" is used to look up the inflow factor. For
                // example, "Basin~LocA" becomes "LocA", and a name with no "~" is used whole.
                int idx = nodeName.lastIndexOf("~");
                if (idx >= 0) {
                  nodeName = nodeName.substring(idx + 1);
                }
                inflowAdjustFactor = alternative.getLocationInflowFactor((JunctionElement)element, nodeName);
              }
              double[] srcdata = tsrp.getTSArray();
              for (int i = 0; i < timeseries.length; i++) {
                timeseries[i] = (srcdata[i] * factor * inflowAdjustFactor);
              }
              rsNodeRecord.setTerminal(true);
            }
          }
          else
          {
            oglevel.addOutputTS(rsNodeRecord, 1.0D, 0, true, RSEngineTS.TSDIR.DESTIN);
          }
        }
      }
    }
    return isValid;
  }
  
  /**
   * This works like addSummationFunction but creates an outlet group function. Inflows always
   * enter with +1, and known flow is copied without any factor. It always returns true.
   */
  private boolean addOutletGroupFunction(RSEngineGraph graph, Element element, Map<String, RSEngineTS> namedTimeSeries)
  {
    boolean isValid = true;
    
    AbstractRSFunction oglevel = new RSOutletGrpFunction(graph, element.getName(), nextFunctionId());
    graph.addFunction(oglevel);
    
    int nodeCount = element.getNodeCount();
    for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++)
    {
      RssNode node = element.getNode(nodeIndex);
      TSRecordProxy tsrp = node.getTSRecordProxy(VID_NODE_FLOW);
      if (tsrp != null)
      {
        double[] timeseries = tsrp.getTSArray();
        if (timeseries != null)
        {
          String rsNodeRecordName = toTSKey(tsrp);
          RSEngineTS rsNodeRecord = getOrCreateTS(this.engine, rsNodeRecordName, timeseries, namedTimeSeries);
          
          int dir = element.getNodeDir(nodeIndex);
          if (dir == 1)
          {
            oglevel.addInputTS(rsNodeRecord, 1.0D, 0, RSEngineTS.TSDIR.SOURCE);
            tsrp = node.getTSRecordProxy(VID_NODE_KNOWNFLOW);
            if ((tsrp != null) && (tsrp.getTSArray() != null))
            {
              double[] srcdata = tsrp.getTSArray();
              // Each element is copied unscaled, and the loop runs to the VID_NODE_FLOW array's
              // length, so the known flow array must be at least as long.
              for (int i = 0; i < timeseries.length; i++) {
                timeseries[i] = srcdata[i];
              }
              rsNodeRecord.setTerminal(true);
            }
          }
          else
          {
            oglevel.addOutputTS(rsNodeRecord, 1.0D, 0, true, RSEngineTS.TSDIR.DESTIN);
          }
        }
      }
    }
    return isValid;
  }
  
  /**
   * Outlet groups and reservoir outlets are handled recursively: their children are built first,
   * then a group function writes "<full name>-<flow param>". Other elements become a structure or
   * a pass-through function. The result is false only when a structure or nested call fails.
   */
  private boolean addElementFunctions(RSEngineGraph graph, Element element, HashMap<String, RSEngineTS> namedTimeSeries)
  {
    boolean isSuccessful = true;
    String rsTimeseriesRecordName = null;
    double[] timeseries = null;
    
    int childElementCount = element.getChildElementCount();
    if ((element instanceof OutletGroupElement) || (element instanceof ReservoirOutletElement))
    {
      // Children are built in reverse index order, and all of them are built before the group
      // function, so each child's series exists when the group reads it.
      for (int childIndex = childElementCount - 1; childIndex >= 0; childIndex--)
      {
        Element childElement = element.getChildElementAt(childIndex);
        if (childElement != null)
        {
          boolean childSuccess = addElementFunctions(graph, childElement, namedTimeSeries);
          isSuccessful = (isSuccessful) && (childSuccess);
        }
      }
      String outletGroupName = element.getFullName() + "-" + RssModelVariableSet.getParamName(VID_NODE_FLOW);
      AbstractRSFunction outletGroupFunction = new RSOutletGrpFunction(graph, outletGroupName, nextFunctionId());
      graph.addFunction(outletGroupFunction);
      
      // This is the name that reservoir release and rule targets rebuild with joinNameParts, which
      // is how they reach this group's output.
      rsTimeseriesRecordName = joinNameParts(element.getFullName(), RssModelVariableSet.getParamName(VID_NODE_FLOW));
      
      RSEngineTS outletGroupRs = getOrCreateTS(this.engine, rsTimeseriesRecordName, null, namedTimeSeries);
      outletGroupFunction.addOutputTS(outletGroupRs, 1.0D, 0, true, RSEngineTS.TSDIR.SOURCE);
      for (int childIndex = 0; childIndex < childElementCount; childIndex++)
      {
        Element childElement = element.getChildElementAt(childIndex);
        // junctions and routings feed no outlet flow
        if ((childElement == null) || (childElement.getFunction() instanceof Junction) || (childElement.getFunction() instanceof Routing)) {
          continue;
        }
        // A nested group is read through its own group series, which the recursive call above has
        // already created.
        if ((childElement instanceof OutletGroupElement))
        {
          String splitTSName = joinNameParts(childElement.getFullName(), RssModelVariableSet.getParamName(VID_NODE_FLOW));
          RSEngineTS splitTS = getOrCreateTS(this.engine, splitTSName, null, namedTimeSeries);
          outletGroupFunction.addInputTS(splitTS, 1.0D, 0, RSEngineTS.TSDIR.DESTIN);
          // With more than two children, each child flow also gets a "_split" reference output on
          // the group function.
          if (childElementCount > 2)
          {
            String outletSplitVarName = splitTS.getName() + "_split";
            RSEngineTS outletSplitSVrs = getOrCreateTS(this.engine, outletSplitVarName, null, namedTimeSeries);
            outletGroupFunction.addOutputTS(outletSplitSVrs, 1.0D, 0, false, RSEngineTS.TSDIR.REF);
          }
        }
        else
        {
          // A non-group child is read through its downstream node's flow record. This requires the
          // child to have a downstream node.
          RssNode node = childElement.getDownstreamNode();
          TSRecordProxy tsrp = node.getTSRecordProxy(VID_NODE_FLOW);
          if (tsrp != null)
          {
            timeseries = tsrp.getTSArray();
            if (timeseries != null)
            {
              rsTimeseriesRecordName = toTSKey(tsrp);
              RSEngineTS sos = getOrCreateTS(this.engine, rsTimeseriesRecordName, timeseries, namedTimeSeries);
              if (sos != null)
              {
                outletGroupFunction.addInputTS(sos, 1.0D, 0, RSEngineTS.TSDIR.DESTIN);
                if (childElementCount > 2)
                {
                  String splitName = sos.getName() + "_split";
                  RSEngineTS outletSplitVrs = getOrCreateTS(this.engine, splitName, null, namedTimeSeries);
                  outletGroupFunction.addOutputTS(outletSplitVrs, 1.0D, 0, false, RSEngineTS.TSDIR.REF);
                }
              }
            }
          }
        }
      }
    }
    else
    {
      // Only the element's function type chooses here. A ControlStructure builds its flow
      // function, and anything else gets a pass-through group.
      Function elementfunc = element.getFunction();
      if ((elementfunc instanceof ControlStructure))
      {
        isSuccessful = addStructureFunctions(graph, element, namedTimeSeries);
      }
      else
      {
        isSuccessful = true;
        // Elements that are not control structures get a pass-through outlet group function
        // instead.
        addOutletGroupFunction(graph, element, namedTimeSeries);
      }
    }
    return isSuccessful;
  }
  
  /**
   * This builds the flow function for one control structure, or only its storage link when the
   * structure type is not matched. It returns false when the downstream node has no record or no
   * data.
   */
  private boolean addStructureFunctions(RSEngineGraph graph, Element element, HashMap<String, RSEngineTS> namedTimeSeries)
  {
    String rsTimeseriesRecordName = null;
    double[] timeseries = null;
    
    RssNode node = element.getDownstreamNode();
    TSRecordProxy tsrp = node.getTSRecordProxy(VID_NODE_FLOW);
    if (tsrp == null) {
      return false;
    }
    timeseries = tsrp.getTSArray();
    if (timeseries == null) {
      return false;
    }
    rsTimeseriesRecordName = toTSKey(tsrp);
    
    RSEngineTS rsNodeRecord = getOrCreateTS(this.engine, rsTimeseriesRecordName, timeseries, namedTimeSeries);
    if (rsNodeRecord == null) {
      return false;
    }
    // The structure's outflow and setting series start at 0 on the first step.
    rsNodeRecord.setValue(0.0D, 0, null);
    // The top parent must be a ReservoirElement, otherwise the cast throws. Its storage series is
    // read at lag 0 and at lag 1.
    rsTimeseriesRecordName = joinNameParts(((ReservoirElement)element.getTopParent()).getStorageElement().getFullName(), RssModelVariableSet.getParamName(VID_POOL_ELEV));
    
    Storage stor = ((ReservoirElement)element.getTopParent()).getStorageFunction();
    
    // The elevation series is keyed by the storage element's full name plus the elevation
    // parameter name. It is read at the current step and one step back.
    timeseries = ((RssTSLocationObject)stor).getTSContainer(VID_POOL_ELEV).array;
    RSEngineTS storageSV = getOrCreateTS(this.engine, rsTimeseriesRecordName, timeseries, namedTimeSeries);
    
    String structureGraphName2;
    RSEngineTS splitFlowRS;
    // The structure types are tested in this order. A function matching none of them builds no
    // structure function but keeps its outflow and elevation registration.
    if (element.getFunction() instanceof Dam)
    {
      Dam dam = (Dam)element.getFunction();
      
      structureGraphName2 = element.getFullName();
      AbstractRSFunction structureFunction = new RSDamFunction(graph, structureGraphName2, nextFunctionId(), dam);
      graph.addFunction(structureFunction);
      
      structureFunction.addOutputTS(rsNodeRecord, 1.0D, 0, true, RSEngineTS.TSDIR.DESTIN);
      structureFunction.addInputTS(storageSV, 1.0D, 0, RSEngineTS.TSDIR.REF);
      structureFunction.addInputTS(storageSV, 1.0D, 1, RSEngineTS.TSDIR.REF);
    }
    else if (element.getFunction() instanceof Spillway)
    {
      Spillway spillway = (Spillway)element.getFunction();
      
      structureGraphName2 = element.getFullName();
      AbstractRSFunction structureFunction = new RSSpillwayFunction(graph, structureGraphName2, nextFunctionId(), spillway);
      graph.addFunction(structureFunction);
      structureFunction.addOutputTS(rsNodeRecord, 1.0D, 0, true, RSEngineTS.TSDIR.DESTIN);
      structureFunction.addInputTS(storageSV, 1.0D, 0, RSEngineTS.TSDIR.REF);
      structureFunction.addInputTS(storageSV, 1.0D, 1, RSEngineTS.TSDIR.REF);
      
      // History is turned on only for spillway outflow.
      rsNodeRecord.enableHistory(true);
    }
    else if (element.getFunction() instanceof PowerPlantFlow)
    {
      PowerPlantFlow powerPlantFlow = (PowerPlantFlow)element.getFunction();
      
      structureGraphName2 = element.getFullName();
      AbstractRSFunction structureFunction = new RSPowerPlantFlowFunction(graph, structureGraphName2, nextFunctionId(), powerPlantFlow);
      graph.addFunction(structureFunction);
      structureFunction.addOutputTS(rsNodeRecord, 1.0D, 0, true, RSEngineTS.TSDIR.DESTIN);
      structureFunction.addInputTS(storageSV, 1.0D, 0, RSEngineTS.TSDIR.REF);
      structureFunction.addInputTS(storageSV, 1.0D, 1, RSEngineTS.TSDIR.REF);
      
      // Only power plant and adjustable flow structures get a SETTING series. Controllers find
      // that series by this name.
      String structureFlowName = joinNameParts(element.getFullName(), "SETTING");
      
      splitFlowRS = getOrCreateTS(this.engine, structureFlowName, null, namedTimeSeries);
      if (splitFlowRS == null) {
        return false;
      }
      structureFunction.addInputTS(splitFlowRS, 1.0D, 0, RSEngineTS.TSDIR.REF);
      // The setting series starts at 0 on step 0, the same as the structure's outflow.
      splitFlowRS.setValue(0.0D, 0, null);
    }
    else if (element.getFunction() instanceof AdjustableFlow)
    {
      AdjustableFlow orifice = (AdjustableFlow)element.getFunction();
      
      structureGraphName2 = element.getFullName();
      AbstractRSFunction structureFunction = new RSAdjFlowFunction(graph, structureGraphName2, nextFunctionId(), orifice);
      graph.addFunction(structureFunction);
      structureFunction.addOutputTS(rsNodeRecord, 1.0D, 0, true, RSEngineTS.TSDIR.DESTIN);
      structureFunction.addInputTS(storageSV, 1.0D, 0, RSEngineTS.TSDIR.REF);
      structureFunction.addInputTS(storageSV, 1.0D, 1, RSEngineTS.TSDIR.REF);
      
      String structureFlowName = joinNameParts(element.getFullName(), "SETTING");
      
      splitFlowRS = getOrCreateTS(this.engine, structureFlowName, null, namedTimeSeries);
      if (splitFlowRS == null) {
        return false;
      }
      structureFunction.addInputTS(splitFlowRS, 1.0D, 0, RSEngineTS.TSDIR.REF);
      splitFlowRS.setValue(0.0D, 0, null);
    }
    return true;
  }
  
  /**
   * This recursively adds a distribution function for each function in corrGraph that reaches rs.
   * It walks first upward through source functions, then downward through destination functions. A
   * null traveled graph starts a new walk. isValid becomes false only when a nested call returns
   * false.
   */
  private boolean addDistributionFunctions(RSEngineGraph ruleGraph, RSRuleFunction rule, RSEngineTS rs, RSEngineGraph corrGraph, HashMap<String, RSEngineTS> namedTimeSeries, RSEngineGraph traveled)
  {
    boolean isValid = true;
    if (traveled == null) {
      traveled = new RSEngineGraph(this.engine, "traveled", 0);
    }
    // The upward pass below always runs first with UP. The direction switches to DOWN only for the
    // destination loop.
    RSDistributionFunction.DIRECTION direction = RSDistributionFunction.DIRECTION.UP;
    List<RSFunction> sources = rs.getSourceFunctions();
    for (RSFunction source : sources) {
      // A source is visited only if it lies in the correlation graph and no other path of this
      // walk has reached it.
      if ((corrGraph.containsFunction(source)) && (!traveled.containsFunction(source)))
      {
        traveled.addFunction(source);
        
        RSDistributionFunction dist = null;
        if (!source.isPhysicalControl())
        {
          // The name joins function, rule and rule index. For example, function "Dam1", rule
          // "RuleA" and index 3 give "Dam1-RuleA-DistFunc_R3".
          dist = source.newRSDistributionFunction(ruleGraph, source.getName() + "-" + rule.getName() + "-DistFunc_R" + rule.getRuleIndex(), nextFunctionId(), rule, direction, corrGraph);
          if (dist != null)
          {
            ruleGraph.addFunction(dist);
            
            // The upward pass follows a function's inflows, and the downward pass follows its
            // outflows. The traveled graph marks every visited function and series, so each one is
            // handled once per rule even when the network has loops.
            List<RSEngineTS> downstreamSources = direction == RSDistributionFunction.DIRECTION.UP ? source.getInflowTSList() : source.getOutflowTSList();
            for (RSEngineTS nextrs : downstreamSources) {
              if (!traveled.containsTimeSeries(nextrs))
              {
                traveled.addTimeSeries(nextrs);
                // The walk only continues through series that belong to the correlation graph. A
                // series outside it is marked as traveled but not followed.
                if ((corrGraph.containsTimeSeries(nextrs)) && 
                  (!addDistributionFunctions(ruleGraph, rule, nextrs, corrGraph, namedTimeSeries, traveled))) {
                  isValid = false;
                }
              }
            }
            // This runs only after the recursive calls, so the distribution functions further
            // along the network already exist when the method is initialised.
            dist.initDistributionMethod();
          }
        }
        else
        {
          // A physical control gets a single controller, created on first use and kept on the
          // function. Later rules reuse it and only add their own distribution function and limit
          // reference.
          RSControllerFunction controllerFunction = source.getControllerFunction();
          if (controllerFunction == null)
          {
            String newfuncName = source.getName() + "-Controller";
            controllerFunction = new RSControllerFunction(ruleGraph, newfuncName, nextFunctionId());
            ruleGraph.addFunction(controllerFunction);
            source.setControllerFunction(controllerFunction);
            
            // This looks up the "-SETTING" series by name and does not create it.
            // addStructureFunctions registers that series only for power plant and adjustable flow
            // structures.
            String tsnodeName = joinNameParts(source.getElement().getFullName(), "SETTING");
            
            RSEngineTS tsnode = this.engine.findTimeSeries(tsnodeName);
            controllerFunction.addOutputTS(tsnode, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
            controllerFunction.addInputTS(this.engine.findTimeSeries("TimeStep"), 1.0D, 0, RSEngineTS.TSDIR.REF);
          }
          // For a physical control the walk stops here. A distribution function is added, but the
          // control's inflows are not followed further.
          dist = source.newRSDistributionFunction(ruleGraph, source.getName() + "-" + rule.getName() + "-DistFunc_R" + rule.getRuleIndex(), nextFunctionId(), rule, direction, corrGraph);
          if (dist != null)
          {
            ruleGraph.addFunction(dist);
            
            String tsnodeName = joinNameParts(source.getElement().getFullName(), "SETTING");
            
            RSEngineTS tsnode = this.engine.findTimeSeries(tsnodeName);
            // Each rule reaching the control adds the setting series again as a controller input,
            // with the flag false.
            controllerFunction.addInputTS(tsnode, 1.0D, 0, false, RSEngineTS.TSDIR.REF);
            // The limit reference ties the setting series to this rule's index, so each rule that
            // reaches the same control is tracked separately.
            tsnode.addLimitRef(controllerFunction, 0, rule.getRuleIndex());
          }
        }
      }
    }
    // The downward pass starts from the destination functions of the same series and shares the
    // traveled graph, so a function already reached upward is not revisited.
    direction = RSDistributionFunction.DIRECTION.DOWN;
    List<RSFunction> destinations = rs.getDestinationFunctions();
    for (RSFunction destination : destinations) {
      if ((corrGraph.containsFunction(destination)) && (!traveled.containsFunction(destination)))
      {
        traveled.addFunction(destination);
        
        RSDistributionFunction dist = null;
        if (!destination.isPhysicalControl())
        {
          dist = destination.newRSDistributionFunction(ruleGraph, destination.getName() + "-" + rule.getName() + "-DistFunc_R" + rule.getRuleIndex(), nextFunctionId(), rule, direction, corrGraph);
          if (dist != null)
          {
            ruleGraph.addFunction(dist);
            
            List<RSEngineTS> downstreamSources = direction == RSDistributionFunction.DIRECTION.UP ? destination.getInflowTSList() : destination.getOutflowTSList();
            for (RSEngineTS nextrs : downstreamSources) {
              if (!traveled.containsTimeSeries(nextrs))
              {
                traveled.addTimeSeries(nextrs);
                if ((corrGraph.containsTimeSeries(nextrs)) && 
                  (!addDistributionFunctions(ruleGraph, rule, nextrs, corrGraph, namedTimeSeries, traveled))) {
                  isValid = false;
                }
              }
            }
            dist.initDistributionMethod();
          }
        }
        else
        {
          // In the downward pass a physical control only gets its controller if it has none. No
          // distribution function or limit reference is added for it here.
          RSControllerFunction controllerFunction = destination.getControllerFunction();
          if (controllerFunction == null)
          {
            String newfuncName = destination.getName() + "-Controller";
            controllerFunction = new RSControllerFunction(ruleGraph, newfuncName, nextFunctionId());
            ruleGraph.addFunction(controllerFunction);
            destination.setControllerFunction(controllerFunction);
            
            String tsnodeName = joinNameParts(destination.getElement().getFullName(), "SETTING");
            
            RSEngineTS tsnode = this.engine.findTimeSeries(tsnodeName);
            controllerFunction.addOutputTS(tsnode, 1.0D, 0, true, RSEngineTS.TSDIR.REF);
            controllerFunction.addInputTS(this.engine.findTimeSeries("TimeStep"), 1.0D, 0, RSEngineTS.TSDIR.REF);
          }
        }
      }
    }
    return isValid;
  }
  
  /**
   * This links script-referenced series to a function. The finder resolves names in the script
   * text, and addDependencyTimeSeries turns each resolved record into a lagged input, output or
   * both.
   */
  public void addScriptDependencies(DependencyFinder dependencyFinder, String scriptText, Map<String, RSEngineTS> namedTimeSeries, RSFunction function)
  {
    try
    {
      // If finding dependencies fails, the function keeps only the links added before this call,
      // and the failure is logged.
      Collection<Dependency> dependencies = dependencyFinder.findDependencies(scriptText);
      
      addDependencyTimeSeries(dependencies, namedTimeSeries, function);
    }
    catch (DependencyException e)
    {
      LOG.log(Level.WARNING, "Cannot add input and output TimeSeries to RSFunction " + function + " because an exception was encountered while finding script dependencies.", e);
    }
  }
  
  /**
   * A null collection adds nothing. Each dependency resolved to a record is keyed with toTSKey and
   * shared through the name map like any other series.
   */
  protected void addDependencyTimeSeries(Collection<Dependency> dependencies, Map<String, RSEngineTS> namedTimeSeries, RSFunction function)
  {
    if (dependencies != null) {
      for (Dependency dependency : dependencies)
      {
        Dependency.DependencyType type = dependency.getType();
        
        // Dependencies that do not resolve to a record are skipped.
        TSRecordProxy tsrp = dependency.getRecordProxy(this.system);
        if (tsrp != null)
        {
          // When the record has no array, getOrCreateTS sizes a new series by the engine's
          // iteration count, unless the name is already in the map.
          double[] timeseries = tsrp.getTSArray();
          String rsNodeRecordName = toTSKey(tsrp);
          RSEngineTS rsNodeRecord = getOrCreateTS(this.engine, rsNodeRecordName, timeseries, namedTimeSeries);
          
          // The dependency's lag is used unchanged for both links. For example, a lag of 1 links
          // the previous step's value.
          int lag = dependency.getLag();
          // An IO dependency becomes both an input and an output, each with the dependency's lag.
          if ((Dependency.DependencyType.INPUT.equals(type)) || (Dependency.DependencyType.IO.equals(type))) {
            function.addInputTS(rsNodeRecord, 1.0D, lag, RSEngineTS.TSDIR.REF);
          }
          if ((Dependency.DependencyType.OUTPUT.equals(type)) || (Dependency.DependencyType.IO.equals(type))) {
            function.addOutputTS(rsNodeRecord, 1.0D, lag, true, RSEngineTS.TSDIR.REF);
          }
        }
      }
    }
  }
  
  /**
   * The key is "<variable name>-<param name>". If either part is null the key is null, and all
   * such variables share the one null-keyed series in the map.
   */
  private static String getStateVariableKey(StateVariable stateVariable)
  {
    return joinNameParts(stateVariable.getName(), stateVariable.getParamName());
  }
}
