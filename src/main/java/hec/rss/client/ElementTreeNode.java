/*
 * Shows one reservoir-system Element as a Swing tree node, with child nodes for the element's
 * enabled features and its child elements. The constructor calls refreshChildNodes, which rebuilds
 * childNodes from the model each time. acceptsDrop and addChildByType first change the model and
 * then rebuild. acceptsDrop turns a feature off, removes a child element or clears the water
 * control device. addChildByType turns a feature on or creates a new child element, then finds the
 * matching new node by label or as the last child. getLabel and getDetail return a panel key and a
 * detail string, chosen by the element's type or its function's type.
 */
package hec.rss.client;

import hec.rss.model.AdjustableFlow;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.FunctionFactory;
import hec.rss.model.GatedIntakeControlDevice;
import hec.rss.model.OutletGroupElement;
import hec.rss.model.PowerPlantContainer;
import hec.rss.model.PowerPlantFlow;
import hec.rss.model.PumpFlow;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReversiblePumpFlow;
import hec.rss.model.Spillway;
import hec.rss.model.Storage;
import hec.rss.model.TailElevContainer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * TreeNode for ReservoirSystem Element
 */
public class ElementTreeNode extends RSimTreeNode {
    /**
     * Builds no child nodes, unlike the two-argument constructor.
     */
    public ElementTreeNode() {
    }

    public ElementTreeNode(final TreeNode parentNode, final Element element) {
        super(parentNode,
              element);
        // Children are built at construction, and every child ElementTreeNode does the same in its
        // own constructor, so the whole subtree is built at once.
        refreshChildNodes();
    }

    @Override
    public Element getElement() {
        return element;
    }

    @Override
    public String getLabel() {
        // Order decides the key: the Storage check comes first, so a dam element whose function is
        // Storage gets "StoragePanel". An empty string means no panel matched.
        if (element.getFunction() instanceof Storage) {
            return "StoragePanel";
        } else if (element instanceof ReservoirDamElement) {
            return "DamPanel";
        } else if (element.getFunction() instanceof AdjustableFlow) {
            return "OutletPanel";
        } else if (element.getFunction() instanceof Spillway) {
            return "SpillPanel";
        }

        return "";
    }

    @Override
    public boolean acceptsDrop(final Object dragData) {
        // Dropping a feature or child node here takes that item off this element. The result is
        // true only when the model was changed, and only then are the nodes rebuilt.
        boolean accepted = false;

        if (dragData instanceof PoolEvapTreeNode) {
            if (element.getFunction() instanceof Storage) {
                ((Storage) element.getFunction()).setComputesEvaporation(false);
                accepted = true;
            }
        } else if (dragData instanceof PoolSeepageTreeNode) {
            if (element.getFunction() instanceof Storage) {
                ((Storage) element.getFunction()).setComputesSeepage(false);
                accepted = true;
            }
        } else if (dragData instanceof DamLeakageTreeNode) {
            if (element instanceof ReservoirDamElement) {
                ((ReservoirDamElement) element).setComputesLeakage(false);
                accepted = true;
            }
        } else if (dragData instanceof PowerPlantTreeNode) {
            // Power plant, pump and reversible pump nodes are removed as child elements with no
            // check of this element's type.
            element.removeChild(((PowerPlantTreeNode) dragData).getElement());
            accepted = true;
        } else if (dragData instanceof PumpTreeNode) {
            element.removeChild(((PumpTreeNode) dragData).getElement());
            accepted = true;
        } else if (dragData instanceof ReversiblePumpTreeNode) {
            element.removeChild(((ReversiblePumpTreeNode) dragData).getElement());
            accepted = true;
        } else if (dragData instanceof TailElevTreeNode) {
            // A tailwater flag can live on the element itself or on its function. The element is
            // checked first, so only one flag is cleared.
            if (element instanceof TailElevContainer) {
                ((TailElevContainer) element).setHasTailElev(false);
                accepted = true;
            } else if (element.getFunction() instanceof TailElevContainer) {
                ((TailElevContainer) element.getFunction()).setHasTailElev(false);
                accepted = true;
            }
        } else if (dragData instanceof ForebayHeadLossTreeNode) {
            element.setHasForebayHeadLoss(false);
            accepted = true;
        } else if (dragData instanceof WaterControlDeviceTreeNode) {
            element.setWaterControlDevice(null);
            accepted = true;
        } else if (dragData instanceof ElementTreeNode) {
            // whatever dropped into element gets removed
            element.removeChild(((ElementTreeNode) dragData).getElement());
            accepted = true;
        }

        // A rejected drop leaves the node list untouched.
        if (accepted) {
            refreshChildNodes();
        }
        return accepted;
    }

    /**
     * childType is one of ResPhysicalTreeModel's component ids, CONTROLLED_OUTLET to
     * WATERCONTROLDEVICE. Returns the new tree node. Returns null for a null element, an unknown
     * code, or a feature the element cannot hold.
     */
    public TreeNode addChildByType(final int childType) {
        if (element == null) {
            return null;
        }

        Element child = null;
        // Names for new children come from counters on the top parent. The cast means the top
        // parent must be a ReservoirElement, or a ClassCastException is thrown.
        final ReservoirElement resElement = (ReservoirElement) element.getTopParent();

        boolean success = false;

        // The sentinel "LAST" means the new node is taken as the last child. Feature branches
        // replace it with a label that findChild looks up instead.
        String childLabel = "LAST";

        // A new element from the system gets the next controlled-outlet name and an AdjustableFlow
        // function from the factory, and is then appended as a child.
        if (childType == ResPhysicalTreeModel.CONTROLLED_OUTLET) {
            // controlled outlet
            child = element.getSystem().newElement(false);
            child.setName(resElement.getNextControlledOutletName());

            final Function fn = FunctionFactory.create(child,
                                                       "AdjustableFlow");
            child.setFunction(fn);
            element.addChildElement(child);
            success = true;
        } else if (childType == ResPhysicalTreeModel.UNCONTROLLED_SPILLWAY) {
            // uncontrolled outlet
            child = element.getSystem().newElement(false);
            child.setName(resElement.getNextUncontrolledOutletName());

            final Function fn = FunctionFactory.create(child,
                                                       "Spillway");
            child.setFunction(fn);
            element.addChildElement(child);
            success = true;
        } else if (childType == ResPhysicalTreeModel.OUTLET_GROUP) {
            // outlet group
            final OutletGroupElement outletGroup = new OutletGroupElement(element.getSystem(),
                                                                          element.getSystem().nextElementIndex());
            // The group is given its parent and its default elements before it is attached to this
            // element.
            outletGroup.setName(resElement.getNextOutletGroupName());
            outletGroup.setParentElement(element);
            outletGroup.buildDefaultElements();
            element.addChildElement(outletGroup);
            success = true;
        } else if (childType == ResPhysicalTreeModel.POOL_EVAP) {
            // pool evaporation
            if (element.getFunction() instanceof Storage) {
                ((Storage) element.getFunction()).setComputesEvaporation(true);
                success = true;
                childLabel = "Evaporation";
            }
        } else if (childType == ResPhysicalTreeModel.POOL_SEEPAGE) {
            // pool seepage
            if (element.getFunction() instanceof Storage) {
                ((Storage) element.getFunction()).setComputesSeepage(true);
                success = true;
                childLabel = "Seepage";
            }
        } else if (childType == ResPhysicalTreeModel.DAM_LEAKAGE) {
            // dam leakage
            if (element instanceof ReservoirDamElement) {
                ((ReservoirDamElement) element).setComputesLeakage(true);
                success = true;
                childLabel = "Leakage";
            }
        } else if (childType == ResPhysicalTreeModel.POWER_PLANT) {
            // power plant
            child = element.getSystem().newElement(false);
            child.setName(resElement.getNextPowerPlantName());

            final Function fn = FunctionFactory.create(child,
                                                       "PowerPlantFlow");
            // Power plant, pump and reversible pump functions take the child's name as well;
            // outlet and spillway functions are not renamed.
            fn.setName(child.getName());
            child.setFunction(fn);
            element.addChildElement(child);
            success = true;
        } else if (childType == ResPhysicalTreeModel.PUMP) {
            // pump
            child = element.getSystem().newElement(false);
            child.setName(resElement.getNextPumpName());

            final Function fn = FunctionFactory.create(child,
                                                       "Pump");
            fn.setName(child.getName());
            child.setFunction(fn);
            element.addChildElement(child);
            success = true;
        } else if (childType == ResPhysicalTreeModel.REVERSIBLE_PUMP) {
            // reversible pump
            child = element.getSystem().newElement(false);
            child.setName(resElement.getNextReversiblePumpName());

            final Function fn = FunctionFactory.create(child,
                                                       "ReversiblePump");
            fn.setName(child.getName());
            child.setFunction(fn);
            element.addChildElement(child);
            success = true;
        } else if (childType == ResPhysicalTreeModel.TAIL_ELEV) {
            // tailwater
            if (element instanceof TailElevContainer) {
                ((TailElevContainer) element).setHasTailElev(true);
                success = true;
                childLabel = "Tailwater";
            } else if (element.getFunction() instanceof TailElevContainer) {
                ((TailElevContainer) element.getFunction()).setHasTailElev(true);
                success = true;
                childLabel = "Tailwater";
            }
        } else if (childType == ResPhysicalTreeModel.WATERCONTROLDEVICE) {
            // water control device
            // ParentElements
            final List<Element> parentElements = new ArrayList<>();
            Element parent = element.getParent();
            while (parent != null) {
                parentElements.add(parent);
                parent = parent.getParent();
            }

            // Child Elements
            final List<Element> childElements = new LinkedList<>();

            // This is a level-by-level walk: tempElements is the current level and elementList
            // gathers the next. For example, with children A and B, where A has child C: round one
            // adds A and B and yields [C], round two adds C and yields [], and the loop ends.
            List<Element> tempElements = element.getElementVector();
            // Loop Child Elements
            while (!tempElements.isEmpty()) {
                final List<Element> elementList = tempElements.stream()
                                                              .map(o -> (List<Element>) o.getElementVector())
                                                              .flatMap(o -> o.stream())
                                                              .filter(o -> {
                                                                  // The filter runs before the current level is added,
                                                                  // so it only skips elements gathered in earlier
                                                                  // rounds.
                                                                  if (!childElements.contains(o)) {
                                                                      return true;
                                                                  } else {
                                                                      return false;
                                                                  }
                                                              })
                                                              .collect(Collectors.toList());

                // Add to Child Elements
                for (final Element tempEle : tempElements) {
                    childElements.add(tempEle);
                }

                // Move to next round
                tempElements = elementList;
            }

            // Ancestors are merged in so that one loop checks both directions.
            childElements.addAll(parentElements);

            // Loop Checking...
            boolean ok = true;
            for (final Element e : childElements) {
                if (e.hasWaterControlDevice()) {
                    ok = false;
                }
            }
            if (ok) {
                success = true;
                // The device name comes from the reservoir's counter and doubles as the label
                // findChild uses to locate the new node.
                element.setWaterControlDevice(new GatedIntakeControlDevice());
                childLabel = resElement.getNextWaterControlDeviceName();
                element.getWaterControlDevice().setName(childLabel);
            } else {
                final String msg = "Unable to add a water control device to an Element\n" +
                                   "that has a parent or child element with a water control device";
                // On refusal, success stays false, so the method returns null after the warning.
                JOptionPane.showMessageDialog(null,
                                              msg,
                                              "Warning",
                                              JOptionPane.WARNING_MESSAGE);
            }
        } else if (childType == ResPhysicalTreeModel.FOREBAY_HEADLOSS) {
            // forebay head loss
            element.setHasForebayHeadLoss(true);
            success = true;
            childLabel = "Forebay Head Loss";
        }

        TreeNode newNode = null;
        if (success) {
            refreshChildNodes();
            // This compares references with the initial literal. It is true only when no branch
            // reassigned childLabel.
            if (childLabel == "LAST") {
                // This relies on addChildElement placing the new element last among the children,
                // because refreshChildNodes appends child-element nodes after all feature nodes,
                // in the element's own child order.
                newNode = getLastChild();
            } else {
                newNode = findChild(childLabel);
            }
            return newNode;
        }

        return null;
    }

    @Override
    public String toString() {
        // The tree shows the element's name, with a fixed text when no element is set.
        if (element != null) {
            return element.getName();
        }

        return ("ElementTreeNode");
    }

    /**
     * Discards all existing nodes and builds new ones in a fixed order. First come the function's
     * evaporation, seepage, tailwater and plant nodes. Then come the element's own tailwater,
     * forebay head loss and water control device. Last comes one node for each child element.
     */
    public void refreshChildNodes() {
        if (childNodes.size() > 0) {
            childNodes.removeAllElements();
        }

        if (element == null) {
            return;
        }

        // NODES FOR THE FUNCTION'S EVAP, SEEP, TAILWATER AND PLANT
        final Function fn = element.getFunction();

        if (fn != null) {
            if (fn instanceof Storage) {
                final Storage storage = (Storage) fn;
                if (storage.computesEvaporation()) {
                    childNodes.add(new PoolEvapTreeNode(this,
                                                        element));
                }
                if (storage.computesSeepage()) {
                    childNodes.add(new PoolSeepageTreeNode(this,
                                                           element));
                }
            }
            // These checks are independent rather than else-if, so one function can add several
            // feature nodes.
            if (fn instanceof TailElevContainer) {
                final TailElevContainer tailContainer = (TailElevContainer) fn;
                if (tailContainer.hasTailElev()) {
                    childNodes.add(new TailElevTreeNode(this,
                                                        element));
                }
            }
            if (fn instanceof PowerPlantContainer) {
                final PowerPlantContainer plantContainer = (PowerPlantContainer) fn;
                if (plantContainer.hasPowerPlant()) {
                    childNodes.add(new PowerPlantTreeNode(this,
                                                          element));
                }
            }
        }
        if (element instanceof TailElevContainer) {
            final TailElevContainer tailContainer = (TailElevContainer) element;
            if (tailContainer.hasTailElev()) {
                childNodes.add(new TailElevTreeNode(this,
                                                    element));
            }
        }
        // Each feature node wraps this same element rather than a child, so acceptsDrop recognises
        // it by node type.
        if (element.hasForebayHeadLoss()) {
            childNodes.add(new ForebayHeadLossTreeNode(this,
                                                       element));
        }

        if (element.hasWaterControlDevice()) {
            childNodes.add(new WaterControlDeviceTreeNode(this,
                                                          element));
        }

        if (element.getChildElementCount() > 0) {
            final Enumeration children = element.children();

            while (children.hasMoreElements()) {
                final Element childElement = (Element) children.nextElement();

                // Dam, outlet group and diverted outlet elements are matched by class before any
                // function check, so they get their own node type whatever their function is.
                if (childElement instanceof ReservoirDamElement) {
                    childNodes.add(new ReservoirDamElementTreeNode(this,
                                                                   childElement));
                } else if (childElement instanceof OutletGroupElement) {
                    childNodes.add(new OutletGroupElementTreeNode(this,
                                                                  childElement));
                } else if (childElement instanceof DivertedOutletElement){
                    childNodes.add(new DivertedOutletTreeNode(this,
                                                         childElement));
                }else if (childElement.getFunction() instanceof Storage) {
                    childNodes.add(new PoolElementTreeNode(this,
                                                           childElement));
                } else if (childElement.getFunction() instanceof AdjustableFlow) {
                    // outlet
                    if (childElement.getFunction() instanceof PowerPlantFlow) {
                        final PowerPlantFlow pp = (PowerPlantFlow) childElement.getFunction();
                        if (pp.hasPowerPlant()) {
                            childNodes.add(new PowerPlantTreeNode(this,
                                                                  childElement));
                        }
                    } else if (childElement.getFunction() instanceof PumpFlow) {
                        final PumpFlow pump = (PumpFlow) childElement.getFunction();
                        if (pump.hasPump()) {
                            childNodes.add(new PumpTreeNode(this,
                                                            childElement));
                        }
                    } else if (childElement.getFunction() instanceof ReversiblePumpFlow) {
                        final ReversiblePumpFlow rpump = (ReversiblePumpFlow) childElement.getFunction();
                        if (rpump.hasReversiblePump()) {
                            childNodes.add(new ReversiblePumpTreeNode(this,
                                                                      childElement));
                        }
                    } else {
                        childNodes.add(new OutletElementTreeNode(this,
                                                                 childElement));
                    }
                } else {
                    // Anything else, including a child with no function, becomes a generic node
                    // that builds its own subtree.
                    childNodes.add(new ElementTreeNode(this,
                                                       childElement));
                }
            }
        }
    }

    @Override
    public String getDetail() {
        // Only spillway functions give a detail; every other element gives null.
        if (element.getFunction() instanceof Spillway) {
            return "Spillway";
        }
        return null;
    }
}
