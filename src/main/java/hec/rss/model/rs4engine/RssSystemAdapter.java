/*
 * Turns an RssSystem into a GraphRouting of vertices and arrows for a ComputeEngine, one arrow per
 * time-series variable, so that the arrow a downstream vertex receives is the one an upstream
 * vertex sends. buildRouting clears its name lists, walks every iteration block and adds vertices
 * and arrows according to element type and computeType, with reservoirs handled differently for
 * each compute type. Arrows and variables are looked up by name through getOrCreateArrow and
 * getOrCreateVar, so repeated references meet at the same object. The basic build also records
 * elements, rule stacks and rule objectives, and updateStep relies on them at each time step, so
 * it needs a basic build first.
 */
package hec.rss.model.rs4engine;

import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.model.RunTimeStep;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.CoefRouting;
import hec.rss.model.Dam;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.IterationBlock;
import hec.rss.model.Junction;
import hec.rss.model.JunctionElement;
import hec.rss.model.NullRouting;
import hec.rss.model.OpRule;
import hec.rss.model.OutletGroupElement;
import hec.rss.model.PulseRoutingFunction;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.Routing;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssNode;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.Spillway;
import hec.rss.model.Storage;
import hec.rss.model.rs4engine.Graph.GraphAbstractArrow;
import hec.rss.model.rs4engine.Graph.GraphArrow;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapts an RssSystem to a ComputeEngine.
 */
class RssSystemAdapter {

  /**
   * maxIterations is the index given to the balanced-allocation objectives made in addElementTree.
   * eyeIterations is the index given to each reservoir's RSEqnBatchEyeGC objective in the basic
   * build.
   */
  public static int maxIterations = 2000, eyeIterations = 1000;

  /**
   * Receives the batch size at the end of a basic build.
   */
  private ComputeEngine computeEngine;
  private RssSystem system;
  /**
   * Selects how reservoirs are expanded: 3 and 4 add only arrows for the reservoir's children,
   * other non-zero values turn the reservoir into one junction, and 0 expands it into its full
   * vertex chain. It also indexes RssRun.COMPUTE_TYPE_NAME in the printed listing.
   */
  private int computeType;

  /**
   * variableNames and variables are parallel: the name at index i belongs to the RSVar at index i,
   * and getOrCreateVar keeps them in step.
   */
  private VariableList variableNames;
  private List<RSVar> variables;
  /**
   * arrowNames and arrowRtes are parallel lists, and each arrow is keyed by its variable's name.
   * Each vertex type's name list (vertexNames) is likewise parallel to vertexRtes and is used only
   * for the printed listing.
   */
  private VariableList arrowNames;
  private List<GraphArrowRte> arrowRtes;
  private VariableList vertexNames;
  private List<GraphVertexRteEq> vertexRtes;
  /**
   * elements and elevations are parallel, and so are the entries of ruleStacks and the iteration
   * blocks that had sorted elements. All of these are filled only by a basic build and read by
   * updateStep.
   */
  private List<Element> elements;
  private double[] elevations;
  private List<OpRule>[] ruleStacks;
  /**
   * Maps each rule that got a max or min objective to that objective, so updateStep can re-index
   * it.
   */
  private Map<OpRule, RSEqnBatchObj> ruleObjects;


  /**
   * Only stores its arguments; the graph is not built until one of the build methods is called.
   */
  RssSystemAdapter(final ComputeEngine computeEngine, final RssSystem system, final int computeType) {
    this.computeEngine = computeEngine;
    this.system = system;
    this.computeType = computeType;
  }

  /**
   * Full routing uses the initializing pool vertex and passes full as true to the outlet
   * equations. It adds no rule or guide-curve objectives and does not set the batch size.
   */
  public GraphRouting buildFullRouting() {
    return buildRouting(true);
  }

  /**
   * Basic routing also sets up rule objectives, rule stacks and the batch size needed by
   * updateStep.
   */
  public GraphRouting buildBasicRouting() {
    return buildRouting(false);
  }

  /**
   * Clears every name and object list first, so arrows from an earlier build are never reused and
   * each call returns a new graph.
   */
  public GraphRouting buildRouting(boolean full) {
    this.variableNames = new VariableList();
    this.variables = new ArrayList<RSVar>();
    this.arrowNames = new VariableList();
    this.arrowRtes = new ArrayList<>();
    this.vertexNames = new VariableList();
    this.vertexRtes = new ArrayList<>();
    final GraphRouting graphRouting = new GraphRouting();
    // Starts at 1 and becomes the largest getMaxRoutingSteps2 over all blocks. For example, blocks
    // giving 3 and 5 yield 5, and a system with no blocks leaves 1.
    int maxRoutingSteps = 1;
    int elementCount;
    for (final IterationBlock iterationBlock : system.getIterationBlockList()) {
      elementCount = iterationBlock.getElementCount();
      final int blockRoutingSteps = iterationBlock.getMaxRoutingSteps2();
      for (int i = 0; i < elementCount; i++) {
        final Element element = iterationBlock.getElement(i);
        if (element instanceof JunctionElement) {
          addJunctionElement(graphRouting, element);
        } else if (element instanceof ReachElement) {
          addReachElement(graphRouting, (ReachElement) element);
        } else if ((element instanceof ReservoirElement)) {
          final ReservoirElement reservoirElement = (ReservoirElement) element;
          // Child 0 of a reservoir is skipped in every branch here, because compute type 0 treats
          // it separately as the part whose outflow nodes lead to the outlets.
          if (computeType == 3) {
            // Pulse routing arrows for the active reservoir children.
            int childCount = reservoirElement.getChildElementCount();
            for (int j = 1; j < childCount; ++j) {
              final Element pulseElement = reservoirElement.getChildElementAt(j);
              if (pulseElement.isActive() && (pulseElement.getFunction() instanceof PulseRoutingFunction)) {
                RssNode childNode = pulseElement.getDownstreamNode();
                if (childNode.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW) == null) {
                  continue;
                }
                // The arrow is keyed by the child's downstream flow variable. An arrow already
                // made under that name is reused and cast to GraphArrowRteEqPulse, and each
                // matching child overwrites its pulse function.
                RSVar parentVar = getOrCreateVar(childNode.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW));
                String varName = parentVar.getName();
                GraphArrowRteEqPulse pulseArrow;
                int arrowNum = arrowNames.indexOf(varName);
                if (arrowNum < 0) {
                  pulseArrow = new GraphArrowRteEqPulse(parentVar);
                  arrowNames.add(parentVar.getName());
                  arrowRtes.add(pulseArrow);
                } else {
                  pulseArrow = (GraphArrowRteEqPulse) arrowRtes.get(arrowNum);
                }
                pulseArrow.getEqn().setPulseFunction((PulseRoutingFunction) pulseElement.getFunction());
              }
            }
          } else if (computeType == 4) {
            // Null arrows for the reservoir children's outflows.
            int childCount = reservoirElement.getChildElementCount();
            // Unlike compute type 3, children here are taken whether or not they are active. An
            // existing arrow with the same name is left unchanged.
            for (int j = 1; j < childCount; ++j) {
              final Element null_element = reservoirElement.getChildElementAt(j);
              RssNode childNode = null_element.getDownstreamNode();
              if (childNode.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW) == null) {
                continue;
              }
              RSVar parentVar = getOrCreateVar(childNode.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW));
              String varName = parentVar.getName();
              int arrowNum = arrowNames.indexOf(varName);
              if (arrowNum < 0) {
                GraphArrowRteEqNull nullArrow = new GraphArrowRteEqNull(parentVar);
                arrowNames.add(parentVar.getName());
                arrowRtes.add(nullArrow);
              }
            }
          } else if (computeType != 0) {
            addJunctionElement(graphRouting, reservoirElement);
          } else {
            // First of five vertices chained for the reservoir: inflow, netinflow, poolflow,
            // poolstor and outflow. Each name goes into vertexNames in the same order as its
            // vertex into vertexRtes, which keeps the two lists aligned.
            GraphVertexRteEqJunct arrowJoin = new GraphVertexRteEqJunct();
            graphRouting.add(arrowJoin);
            String netInName = reservoirElement.getName() + "-inflow";
            vertexNames.add(netInName);
            vertexRtes.add(arrowJoin);

            int nodeCount = reservoirElement.getNodeCount();
            for (int j = 0; j < nodeCount; ++j) {
              final RssNode node = reservoirElement.getNode(j);
              if (!node.isActive()) {
                continue;
              }
              int inflowDir = reservoirElement.getNodeDir(j);
              // Inflow nodes only.
              if (inflowDir != 1) {
                continue;
              }
              // Only want TS nodes, ignore Element nodes.
              TSRecordProxy proxy = node.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW);
              if (proxy == null) {
                continue;
              }
              GraphArrowRte inArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
              // Because arrows are shared by name, this arrow may already have its tail on an
              // upstream vertex; setting the head joins the two.
              inArrow.setHead(arrowJoin);  // Add as inflow
            }

            Storage storage = reservoirElement.getStorageFunction();
            // Slot VID_POOL_INFLOW is fetched again below. The single arrow it gives has its tail here and its
            // head at the netinflow vertex.
            TSRecordProxy proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_INFLOW);
            if (proxy != null) {
              final GraphArrowRte inArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
              inArrow.setTail(arrowJoin);  // Add as outflow.
            }

            GraphVertexRteEqJunct arrowNet = new GraphVertexRteEqJunct();
            graphRouting.add(arrowNet);
            String netName = reservoirElement.getName() + "-netinflow";
            vertexNames.add(netName);
            vertexRtes.add(arrowNet);

            // The storage function and proxy are fetched again for each vertex. The same
            // VID_POOL_INFLOW proxy resolves to the arrow whose tail was set on the inflow vertex
            // above.
            storage = reservoirElement.getStorageFunction();
            proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_INFLOW);
            if (proxy != null) {
              final GraphArrowRte inArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
              inArrow.setHead(arrowNet);  // Add as inflow.
            }
            if (storage.hasEvap()) {
              proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_EVAP);
              if (proxy != null) {
                // getOrCreateArrow returns any existing arrow of that name regardless of class,
                // and the cast assumes it was first made as an evaporation arrow. The seepage,
                // control, spill and dam arrows below follow the same pattern.
                final GraphArrowRteEqEvap evapArrow = (GraphArrowRteEqEvap) getOrCreateArrow(proxy, GraphArrowRteEqEvap.class);
                evapArrow.setTail(arrowNet);  // Add as outflow.
              }
            }
            if (storage.hasSeepage()) {
              proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_SEEP);
              if (proxy != null) {
                final GraphArrowRteEqSeep seepArrow = (GraphArrowRteEqSeep) getOrCreateArrow(proxy, GraphArrowRteEqSeep.class);
                seepArrow.setTail(arrowNet);  // Add as outflow.
              }
            }
            // Slot VID_POOL_NETINFLOW leaves netinflow here and enters poolflow below. Evaporation and seepage are
            // the other outflows of netinflow.
            proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_NETINFLOW);
            if (proxy != null) {
              final GraphArrowRte storageArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
              storageArrow.setTail(arrowNet);  // Add as outflow.
            }

            GraphVertexRteEqJunct arrowPool = new GraphVertexRteEqJunct();
            graphRouting.add(arrowPool);
            String poolName = reservoirElement.getName() + "-poolflow";
            vertexNames.add(poolName);
            vertexRtes.add(arrowPool);

            storage = reservoirElement.getStorageFunction();
            proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_NETINFLOW);
            if (proxy != null) {
              final GraphArrowRte storageArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
              storageArrow.setHead(arrowPool);  // Add as inflow.
            }
            // Slots VID_POOL_FLOWINTOSTOR and VID_POOL_OUTFLOW are both outflows of poolflow.
            // VID_POOL_OUTFLOW re-enters at the outflow vertex, and VID_POOL_FLOWINTOSTOR enters the pool storage vertex only in the basic routing.
            proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_FLOWINTOSTOR);
            if (proxy != null) {
              final GraphArrowRte poolArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
              poolArrow.setTail(arrowPool);  // Add as outflow.
            }
            proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_OUTFLOW);
            if (proxy != null) {
              final GraphArrowRte outflowArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
              outflowArrow.setTail(arrowPool);  // Add as outflow.
            }

            // Pool storage vertex: initializing form for the full routing, pool form otherwise.
            if (full) {
              final GraphVertexRteEqPoolInit arrowPoolInit = new GraphVertexRteEqPoolInit();
              graphRouting.add(arrowPoolInit);
              final String poolStorageName = reservoirElement.getName() + "-poolstor";
              vertexNames.add(poolStorageName);
              vertexRtes.add(arrowPoolInit);

              storage = reservoirElement.getStorageFunction();
              // Both pool vertex forms get the reservoir's storage function, and in both
              // VID_POOL_STOR leaves as an outflow with no head set in this method.
              arrowPoolInit.getEquation().setStorage(storage);
              proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_STOR);
              if (proxy != null) {
                final GraphArrowRte poolElevArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
                poolElevArrow.setTail(arrowPoolInit);  // Add as outflow.
              }
            } else {
              final GraphVertexRteEqPool arrowPoolInit = new GraphVertexRteEqPool();
              graphRouting.add(arrowPoolInit);
              final String poolStorageName = reservoirElement.getName() + "-poolstor";
              vertexNames.add(poolStorageName);
              vertexRtes.add(arrowPoolInit);

              storage = reservoirElement.getStorageFunction();
              arrowPoolInit.getEquation().setStorage(storage);
              proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_FLOWINTOSTOR);
              if (proxy != null) {
                final GraphArrowRte poolFlowArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
                poolFlowArrow.setHead(arrowPoolInit);  // Add as inflow.
              }
              proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_STOR);
              if (proxy != null) {
                final GraphArrowRte poolElevArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
                poolElevArrow.setTail(arrowPoolInit);  // Add as outflow.
              }
            }

            GraphVertexRteEqJunct arrowOut = new GraphVertexRteEqJunct();
            graphRouting.add(arrowOut);
            String outName = reservoirElement.getName() + "-outflow";
            vertexNames.add(outName);
            vertexRtes.add(arrowOut);

            // Add outflow as an arrow into arrowOut.
            storage = reservoirElement.getStorageFunction();
            // The VID_POOL_OUTFLOW arrow left poolflow above; setting its head here routes it into
            // the outflow vertex.
            proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_OUTFLOW);
            if (proxy != null) {
              final GraphArrowRte storageArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
              storageArrow.setHead(arrowOut);   // Add as inflow.
            }

            // Each active outflow node of child 0 leads to a component element, and that
            // component's downstream flow variable becomes an arrow leaving the outflow vertex.
            // The arrow class comes from the component's function, and components with none of the
            // three function types get no arrow.
            final Element airPart = reservoirElement.getChildElementAt(0);
            nodeCount = airPart.getNodeCount();
            for (int j = 0; j < nodeCount; ++j) {
              int nodeDir = airPart.getNodeDir(j);
              // Outflow nodes only.
              if (nodeDir != 0) {
                continue;
              }

              final RssNode submerged_node = airPart.getNode(j);
              if (!submerged_node.isActive()) {
                continue;
              }

              final Element component = submerged_node.getDownstreamElement();
              final RssNode component_node = component.getDownstreamNode();
              final TSRecordProxy compProxy = component_node.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW);
              if (compProxy == null) {
                continue;
              }

              GraphAbstractArrow outArrow = null;
              Function function = component.getFunction();
              if (function instanceof AdjustableFlow) {
                final AdjustableFlow adjFlow = (AdjustableFlow) function;
                final GraphArrowRteEqCntrl gateArrow = (GraphArrowRteEqCntrl) getOrCreateArrow(compProxy, GraphArrowRteEqCntrl.class);
                outArrow = gateArrow;
                gateArrow.getEqn().setFlow(adjFlow, full);

                // Get value to initialize; gate settings take precedence when present.
                proxy = ((RssTSLocationObject) adjFlow).getTSRecordProxy(RssModelVariableConstants.VID_ADJPARAM_FLOW);
                if (adjFlow.getGateSettings() != null) {
                  if (adjFlow.getGateSettingsParamId() == Parameter.PARAMID_PERCENT) {
                    proxy = ((RssTSLocationObject) adjFlow).getTSRecordProxy(RssModelVariableConstants.VID_GATE_PERCENTOPEN);
                  } else {
                    proxy = ((RssTSLocationObject) adjFlow).getTSRecordProxy(RssModelVariableConstants.VID_GATE_OPENING);
                  }
                }
                gateArrow.getEqn().setControlVar(getOrCreateVar(proxy));

                // Add Gate Capacity Min and Max
                final RSEqnBatchMinReg forceLo = new RSEqnBatchMinReg();
                forceLo.setValue(0.0);
                forceLo.setWeight(10000.0 * 100);  // Make it really important to keep above flow min of zero.
                gateArrow.getEqn().setMinReg(forceLo);

                final RSEqnBatchMaxReg forceHi = new RSEqnBatchMaxReg();
                forceHi.setValue(adjFlow.getMaxCapacity());
                forceHi.setWeight(10000.0 * 100);  // Make it really important to keep below flow capacity.
                gateArrow.getEqn().setMaxReg(forceHi);

              } else if (function instanceof Spillway) {
                final Spillway spillway = (Spillway) function;
                final GraphArrowRteEqSpill spillArrow = (GraphArrowRteEqSpill) getOrCreateArrow(compProxy, GraphArrowRteEqSpill.class);
                outArrow = spillArrow;
                spillArrow.getEqn().setSpillway(spillway, full);
              }

              // Dam is tested apart from the chain above, so when it matches, outArrow is the dam
              // arrow.
              if (function instanceof Dam) {
                final Dam dam = (Dam) function;
                final GraphArrowRteEqDam damArrow = (GraphArrowRteEqDam) getOrCreateArrow(compProxy, GraphArrowRteEqDam.class);
                outArrow = damArrow;
                damArrow.getEqn().setDam(dam, full);
              }

              if (outArrow != null) {
                outArrow.setTail(arrowOut);  // Add as outflow.
              }

            }
            // The first child is handled above; the remaining active children are added as trees.
            int childCount = reservoirElement.getChildElementCount();
            // Each active child from index 1 on is added recursively with its block's routing step
            // count.
            for (int j = 1; j < childCount; ++j) {
              final Element child = reservoirElement.getChildElementAt(j);
              if (child.isActive()) {
                addElementTree(graphRouting, child, blockRoutingSteps);
              }
            }
          }
        } else if (element instanceof DiversionElement) {
          DiversionElement diversion = (DiversionElement) element;
        }
      }
      maxRoutingSteps = Math.max(maxRoutingSteps, blockRoutingSteps);
    }
    // Only the basic build collects elements and rules for updateStep. The local ruleStacks list
    // shadows the field until it is copied into the array below.
    if (!full) {
      this.elements = new ArrayList<Element>();
      final List<List<Object>> ruleStacks = new ArrayList<>();
      this.ruleObjects = new HashMap<OpRule, RSEqnBatchObj>();
      for (final IterationBlock iterationBlock : system.getIterationBlockList()) {
        // Blocks with a null or empty sorted list add nothing and get no rule stack, so ruleStacks
        // has one entry for each block that has elements, in block order.
        final List<Element> elementList = iterationBlock.getSortedElements();
        if ((elementList == null) || elementList.isEmpty()) {
          continue;
        }
        elements.addAll(elementList);   // Rollover all elements for rules.
        for (final Element element : elementList) {
        }

        // Also need Iteration Block rules.
        final List<Object> blockRules = iterationBlock.getRules2();
        // The whole rule list is stored; non-OpRule entries are filtered out when the arrays are
        // built below.
        ruleStacks.add(blockRules);

        final Map<Element, RSVar> gcVariables = new HashMap<Element, RSVar>();
        for (Object obj : blockRules) {
          if (obj instanceof OpRule) {
            final OpRule rule = (OpRule) obj;
            int ruleLimitType = rule.getRuleLimitType();
            // Limit type 2 gets a maximize objective with weight 1e8, and limit type 0 gets a
            // minimize objective with weight 1e4. Both start at index 10, which updateStep later
            // overwrites. Rules with any other limit type get no objective and are absent from
            // ruleObjects.
            if (ruleLimitType == 2) {
              // Maximize the rule's target.
              GraphArrowRte targetArrow = getOrCreateArrow(rule.getTargetTSRecordProxy(), GraphArrowRte.class);
              RSEqnBatchMaxObj maxObj = new RSEqnBatchMaxObj();
              maxObj.setRule(rule);
              maxObj.setVariable(targetArrow.getVariable());
              maxObj.setIndex(10);
              maxObj.setWeight(1.0E8);
              graphRouting.getObjEqnList().add(maxObj);
              ruleObjects.put(rule, maxObj);
            } else if (ruleLimitType == 0) {
              // Minimize the rule's target.
              GraphArrowRte targetArrow = getOrCreateArrow(rule.getTargetTSRecordProxy(), GraphArrowRte.class);
              RSEqnBatchMinObj minObj = new RSEqnBatchMinObj();
              minObj.setOpRule(rule);
              minObj.setVariable(targetArrow.getVariable());
              minObj.setIndex(10);
              minObj.setWeight(1.0E4);
              graphRouting.getObjEqnList().add(minObj);
              ruleObjects.put(rule, minObj);
            }
          }
        }

        // Each reservoir with a storage variable gets an RSEqnBatchEyeGC objective with weight 1.0
        // and index eyeIterations. These objectives are not put in ruleObjects, so updateStep
        // never changes their index.
        for (final Element element : elementList) {
          if (element instanceof ReservoirElement) {
            final ReservoirElement resForGC = (ReservoirElement) element;
            final Storage storage = resForGC.getStorageFunction();
            final TSRecordProxy proxy = storage.getTSRecordProxy(RssModelVariableConstants.VID_POOL_STOR);
            if (proxy != null) {
              final GraphArrowRte gcArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
              final RSEqnBatchEyeGC gcObj = new RSEqnBatchEyeGC();
              gcObj.setReservoir(resForGC);
              gcObj.setVariable(gcArrow.getVariable());
              gcObj.setIndex(eyeIterations);
              gcObj.setWeight(1.0);
              graphRouting.getObjEqnList().add(gcObj);
            }
          }
        }

      }
      // Sized to match elements, so updateStep can store one elevation per element. When no block
      // has elements, the field keeps its previous value.
      if (!elements.isEmpty()) {
        this.elevations = new double[elements.size()];
      }
      if (!ruleStacks.isEmpty()) {
        // Setup Rule Stacks.
        int ruleStackCount = ruleStacks.size();
        // One list per collected block, keeping only that block's OpRule entries in their original
        // order.
        this.ruleStacks = new List[ruleStackCount];
        for (int i = 0; i < ruleStackCount; ++i) {
          final List<Object> ruleStack = ruleStacks.get(i);
          final List<OpRule> opRuleStack = new ArrayList<OpRule>();
          this.ruleStacks[i] = opRuleStack;

          for (final Object obj : ruleStack) {
            if (obj instanceof OpRule) {
              opRuleStack.add((OpRule) obj);
            }
          }
        }
      }
      // setup batch size for yield algorithm
      this.computeEngine.setBatchSize(maxRoutingSteps);
    }

    // Lists every arrow with its class and the names of its tail and tip vertices. Each name is
    // found through the vertex's position in vertexRtes, which relies on the two vertex lists
    // staying parallel.
    system.printMessage("RS4Engine Graph-" + RssRun.COMPUTE_TYPE_NAME[computeType]);
    for (GraphArrowRte eqnArrow : arrowRtes) {
      GraphArrow arrow = eqnArrow;
      String txt = eqnArrow.toString() + " (" + simpleClassName(arrow) + ")";
      GraphVertexRte vertex = (GraphVertexRte) arrow.getTail();
      if (vertex != null) {
        String vertexName = vertexNames.get(vertexRtes.indexOf(vertex)) + " (" + simpleClassName(vertex) + ")";
        txt += " - Tail: " + vertexName;
      }
      vertex = (GraphVertexRte) arrow.getHead();
      if (vertex != null) {
        String vertexName = vertexNames.get(vertexRtes.indexOf(vertex)) + " (" + simpleClassName(vertex) + ")";
        txt += " - Tip: " + vertexName;
      }
      system.printMessage(txt);

    }

    return graphRouting;
  }

  /**
   * Class.toString yields text such as "class a.b.GraphArrowRte"; the part after the last dot
   * gives "GraphArrowRte". A nested class keeps its outer class name, joined with '$'.
   */
  private static String simpleClassName(Object obj) {
    final String clazz = obj.getClass().toString();
    return clazz.substring(clazz.lastIndexOf('.') + 1);
  }

  /**
   * Creates one junction vertex named after the element. Each active node with a flow variable
   * then becomes an arrow: nodes with direction 0 leave the junction and all other nodes enter it.
   */
  private void addJunctionElement(GraphRouting graphRouting, Element junctionElem) {
    final GraphVertexRteEqJunct arrowJoin = new GraphVertexRteEqJunct();
    graphRouting.add(arrowJoin);
    vertexNames.add(junctionElem.getName());
    vertexRtes.add(arrowJoin);
    final int nodeCount = junctionElem.getNodeCount();
    for (int j = 0; j < nodeCount; ++j) {
      final RssNode node = junctionElem.getNode(j);
      if (!node.isActive()) {
        continue;
      }
      final int nodeDir = junctionElem.getNodeDir(j);
      final TSRecordProxy proxy = node.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW);
      final TSRecordProxy bcProxy = node.getTSRecordProxy(RssModelVariableConstants.VID_NODE_KNOWNFLOW);
      if (proxy == null) {
        continue;
      }
      if (nodeDir == 0) {
        // Add all output nodes.
        final GraphArrowRte outArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
        outArrow.setTail(arrowJoin);
      } else {
        GraphAbstractArrow inArrow;
        // An inflow node with a known-flow series becomes a boundary-condition arrow instead. Its
        // equation takes the junction's adjustment factor for node index j and the known-flow
        // time-series array.
        if (bcProxy == null) {
          // Adjustments are not set.
          inArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
        } else {
          final GraphArrowRteEqBC eyeArrow = (GraphArrowRteEqBC) getOrCreateArrow(proxy, GraphArrowRteEqBC.class);
          inArrow = eyeArrow;
          final RSEqnBatchEyeTsFac eyeObject = eyeArrow.getEqn();
          eyeObject.setFactor(((Junction) junctionElem.getFunction()).getBCAdjFac(j));
          eyeObject.setSeries(bcProxy.getTSArray());
        }
        inArrow.setHead(arrowJoin);  // Add as inflow.
      }
    }
  }

  /**
   * Creates one reach vertex carrying the routing function and its coefficients, and links the
   * reach's node arrows to it.
   */
  private void addReachElement(final GraphRouting graphRouting, final ReachElement reachElem) {
    final GraphVertexRteEqReach arrowReach = new GraphVertexRteEqReach();
    graphRouting.add(arrowReach);
    vertexNames.add(reachElem.getName());
    vertexRtes.add(arrowReach);
    final RSEqnBatchReach reachObject = arrowReach.getEquation();
    reachObject.setRouting((Routing) reachElem.getFunction());
    // The default {1.0} is kept for NullRouting. CoefRouting supplies its own coefficients, and
    // any other Routing supplies its defaults.
    double[] coefs = new double[] {
        1.0
    };
    Function function = reachElem.getFunction();
    if (function instanceof CoefRouting) {
      coefs = ((CoefRouting) function).getCoefArray();
    } else if (function instanceof NullRouting) {
      // leave default coefficients
    } else {
      coefs = ((Routing) function).getDefaultCoefArray();
    }
    reachObject.setCoefficients(coefs);
    final int nodeCount = reachElem.getNodeCount();
    for (int j = 0; j < nodeCount; ++j) {
      final RssNode node = reachElem.getNode(j);
      final TSRecordProxy proxy = node.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW);
      if (proxy == null) {
        // Node is not mapped to a Time Series.
        continue;
      }

      final GraphAbstractArrow inArrow = getOrCreateArrow(proxy, GraphArrowRte.class);
      // Node 0 is the reach's inflow and every later node is an outflow. Node activity is not
      // checked here, unlike in junctions.
      if (j == 0) {
        inArrow.setHead(arrowReach);  // Add as inflow.
      } else {
        inArrow.setTail(arrowReach);  // Add as outflow.
      }
    }
  }

  /**
   * Walks the element and its descendants depth first. Junction-function elements become
   * junctions, reaches become reach vertices, and other elements add no vertex but still have
   * their children visited.
   */
  private void addElementTree(GraphRouting graphRouting, Element element, int maxRoutingSteps) {
    if (element.getFunction() instanceof Junction) {
      addJunctionElement(graphRouting, element);
    } else if ((element instanceof ReachElement)) {
      addReachElement(graphRouting, (ReachElement) element);
    }
    final int childIndexCount = element.getChildElementCount();
    final List<RSVar> gateVars = new ArrayList<RSVar>();
    for (int i = 0; i < childIndexCount; ++i) {
      final Element child = element.getChildElementAt(i);
      addElementTree(graphRouting, child, maxRoutingSteps);
      // Flow variables of direct children that are adjustable outlets or outlet groups are
      // collected, so their flows can be balanced against each other.
      if ((child.getFunction() instanceof AdjustableFlow) || (child instanceof OutletGroupElement)) {
        RssNode node = child.getDownstreamNode();
        final TSRecordProxy gateProxy = node.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW);
        if (gateProxy != null) {
          RSVar var = getOrCreateVar(gateProxy);
          gateVars.add(var);
        }
      }
    }
    int varCount = gateVars.size();
    // A lone outlet needs no balancing. For n outlets, the weights are 1 through n: three gates
    // give {1, 2, 3}. Each allocation objective gets index maxIterations.
    if (varCount > 1) {
      double[] weights = new double[varCount];
      RSVar[] varArray = new RSVar[varCount];
      for (int i = 0; i < varCount; ++i) {
        weights[i] = i + 1;
        varArray[i] = gateVars.get(i);
      }
      double batchPercent = 0.01;
      List<RSEqnBatchObj> objs = RSEqnFactory.createBalancedAllocs(batchPercent, varArray, weights);
      for (final RSEqnBatchObj obj : objs) {
        RSEqnBatchObj eqnBatchObj = obj;
        eqnBatchObj.setIndex(maxIterations);
      }
      graphRouting.getObjEqnList().addAll(objs);
    }
  }

  /**
   * Returns the arrow already registered under the proxy's variable name, whatever class was
   * requested. Otherwise it builds the requested class through its RSVar constructor and registers
   * it.
   */
  private GraphArrowRte getOrCreateArrow(TSRecordProxy proxy, Class<?> vertexClass) {
    final RSVar var = getOrCreateVar(proxy);
    final String varName = var.getName();
    final int arrowNum = arrowNames.indexOf(varName);
    GraphArrowRte arrow = null;
    if (arrowNum < 0) {
      try {
        // Try to instantiate vertexClass using a constructor with RSVar as the argument.
        final Constructor<?> constructor = vertexClass.getConstructor(RSVar.class);
        arrow = (GraphArrowRte) constructor.newInstance(var);
        arrowNames.add(var.getName());
        arrowRtes.add(arrow);
      } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException
          | InstantiationException | IllegalArgumentException e) {
        // When reflection fails, the stack trace is printed and a plain GraphArrowRte is returned.
        // That arrow is not added to arrowNames or arrowRtes, so a later call for the same
        // variable tries again.
        e.printStackTrace();
      }
    } else {
      arrow = arrowRtes.get(arrowNum);
    }
    // Default to Route Equation.
    if (arrow == null) {
      arrow = new GraphArrowRte(var);
    }
    return arrow;
  }

  /**
   * The variable name is the proxy's display name, a hyphen and its parameter name; for example
   * "Pool A" and "Flow" give "Pool A-Flow". Only the first proxy seen for a name supplies the
   * RSVar's time-series array, and the proxy must be non-null.
   */
  private RSVar getOrCreateVar(TSRecordProxy proxy) {
    String varName = proxy.getDisplayName() + "-" + proxy.getParamName();
    final int varNum = variableNames.indexOf(varName);
    RSVar var;
    if (varNum < 0) {
      var = new RSVar(varName, proxy.getTSArray());
      variableNames.add(varName);
      variables.add(var);
    } else {
      var = variables.get(varNum);
    }
    return var;
  }

  /**
   * Sets the rule priorities for a step from the system rule stack, using the reservoir
   * elevations of the previous step.
   *
   * @param runTimeStep the step being computed.
   */
  public void updateStep(final RunTimeStep runTimeStep) {
    // Needs a prior basic build, since the elements, elevations, ruleStacks and ruleObjects fields
    // are set only there.
    int elementCount = elements.size();
    // A copy moved to the previous step, so the caller's RunTimeStep is left unchanged.
    final RunTimeStep prevStep = new RunTimeStep(runTimeStep);
    prevStep.setStep(runTimeStep.getPrevStep());
    for (int i = 0; i < elementCount; ++i) {
      Element element = elements.get(i);
      if (element instanceof ReservoirElement) {
        ReservoirElement resForRules = (ReservoirElement) element;
        Storage storageFunction = resForRules.getStorageFunction();
        // Non-reservoir elements get elevation 0, so elevations stays aligned with elements.
        elevations[i] = storageFunction.getElevationBounded(prevStep);
      } else {
        elevations[i] = 0;
      }
    }
    List<OpRule> activeRules = system.buildSysRuleStack(runTimeStep, elements, elevations, ruleStacks);
    int priority = 1;
    activeRules.size();
    // Every rule objective is first reset to -1, so rules that are not active in this step keep
    // index -1.
    for (RSEqnBatchObj ruleObj : ruleObjects.values()) {
      ruleObj.setIndex(-1);
    }
    // Active rules are numbered 1, 2, 3 and so on in the order buildSysRuleStack returns them.
    // Rules without an objective still use up a number: active [A, B, C] with only C having an
    // objective gives C index 3.
    for (OpRule rule : activeRules) {
      rule.setPriority(runTimeStep, priority);
      final RSEqnBatchObj ruleObject = ruleObjects.get(rule);
      if (ruleObject != null) {
        ruleObject.setIndex(priority);
      }
      priority += 1;
    }
  }
}
