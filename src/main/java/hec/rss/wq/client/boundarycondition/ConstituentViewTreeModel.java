/*
 * Builds a read-only two-level Swing tree in the constructor: under the root sit the advected
 * constituents, and under each of those the junction boundary conditions for that constituent. All
 * structure goes into childMap, keyed by parent node. Each TreeModel query looks up the parent in
 * that map, and any node that is not a key counts as a leaf. Listeners are only stored, and edits
 * through valueForPathChanged are ignored.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.model.JunctionElement;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqengineimpl.WQConstituentSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import rma.util.RMASort;

/**
 * Model for the constituent view tree.
 */
public class ConstituentViewTreeModel implements TreeModel {

    /**
     * Root node. Its children are stored in childMap under this exact instance.
     */
    private BoundaryConditionDataSource rootDataSource;
    private final BoundaryConditionSetManager setManager;
    /**
     * Junction-to-boundaries map. The constructor scans every boundary list in it for boundaries
     * whose ref matches a boundary condition's boundary ref.
     */
    private final Map<JunctionElement, List<SubDomainBoundary>> junctionBoundaries;

    /**
     * TreeModelListeners
     */
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * Parent-to-children lookup behind getChild, getChildCount, isLeaf and getIndexOfChild. The
     * tree hands back the same node instances it received from this model, so the lookups find
     * them.
     */
    private Map<DataSource, List<? extends DataSource>> childMap = new HashMap<>();

    public ConstituentViewTreeModel(BoundaryConditionSetManager setManager, Map<JunctionElement, List<SubDomainBoundary>> boundaries) {
        junctionBoundaries = boundaries;
        List<DataSource> rootChylder = new ArrayList<>();

        // The root is created before the null check, so getRoot returns a node even when there is
        // no manager. In that case the root has no childMap entry and shows as a leaf.
        this.rootDataSource = new BoundaryConditionDataSource(setManager, boundaries);
        this.setManager = setManager;
        // Returning here skips the put of the root's children, so getRootChildren returns null
        // rather than an empty list.
        if (this.setManager == null) {
            return;
        }
        ConstituentSet wqSet = setManager.getConstituentSet().getSet();
        if (wqSet != null) {
            Collection<Constituent> advectedConstituents = wqSet.getConstituentList();
            for (Constituent constituent : advectedConstituents) {
                Constituent advectedConstituent = constituent;
                // Only advected constituents get a node. Non-advected ones do not appear in the
                // tree.
                if (advectedConstituent.getIsAdvected()) {
                    ConstituentDataSource childConstituentNode = new ConstituentDataSource(this.setManager, junctionBoundaries, advectedConstituent);
                    rootChylder.add(childConstituentNode);
                    // Collects, for this constituent, every junction boundary whose ref equals a
                    // condition's boundary ref. A boundary is added once for each matching
                    // condition and boundary pair.
                    Collection<BoundaryCondition> boundaryConditions = this.setManager.getSet().getBoundaryConditions(advectedConstituent);
                    List<SubDomainBoundary> junctionList = new ArrayList<>();
                    for (BoundaryCondition boundaryCondition : boundaryConditions) {
                        BoundaryCondition bCon = boundaryCondition;
                        for (List<SubDomainBoundary> JunctionBoundaryList : junctionBoundaries.values()) {
                            for (SubDomainBoundary boundary : JunctionBoundaryList) {
                                if (bCon.getBoundaryRef().equals(boundary.getRef())) {
                                    junctionList.add(boundary);
                                }
                            }
                        }
                    }

                    //sort them all by alpha name
                    RMASort.quickSort(junctionList);

                    List<DataSource> constChildren = new ArrayList<>();
                    //every junction has this same constituent
                    for (SubDomainBoundary junction : junctionList) {
                        // Each collected junction's own conditions are scanned. A condition is
                        // kept only when its constituent's name equals this node's constituent
                        // name, so the match is by name. For example, a junction with conditions
                        // for A and B contributes only its A condition under node A.
                        Collection<BoundaryCondition> junctionConditions = this.setManager.getSet().getBoundaryConditions(junction);
                        for (BoundaryCondition cond : junctionConditions) {
                            Constituent junctionConstituent = ((WQConstituentSet) this.setManager.getConstituentSet().getSet()).getConstituent(cond.getConstituentId());
                            if (junctionConstituent.getName().equals(advectedConstituent.getName())) {
                                DataSource junctionDataSource = new ConstituentJunctionDataSource(junction, cond, advectedConstituent);
                                constChildren.add(junctionDataSource);
                            }
                        }
                    }
                    // An empty list is stored when no junction matched, which makes this
                    // constituent node a leaf.
                    childMap.put(childConstituentNode, constChildren);

                }
            }
        }
        // Stored last, after all constituent entries. When the constituent set is null this list
        // is empty.
        childMap.put(rootDataSource, rootChylder);
    }

    /**
     * Unchecked cast of the root's child list. It returns null when the model was built without a
     * manager.
     */
    public List<ConstituentDataSource> getRootChildren() {
        return (List<ConstituentDataSource>) childMap.get(rootDataSource);
    }

    final BoundaryConditionSetManager getSetManager() {
        return setManager;
    }

    @Override
    public Object getRoot() {
        return rootDataSource;
    }

    @Override
    public Object getChild(Object parent, int index) {
        if (childMap.containsKey(parent)) {
            return childMap.get(parent).get(index);
        }
        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        if (childMap.containsKey(parent)) {
            return childMap.get(parent).size();
        }
        return 0;
    }

    @Override
    public boolean isLeaf(Object node) {

        if (childMap.containsKey(node)) {
            return childMap.get(node).isEmpty();
        }
        return true;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (childMap.containsKey(parent)) {
            return childMap.get(parent).indexOf(child);
        }
        return -1;
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    /**
     * Returns the live map, so changes made through it alter what the tree reports.
     */
    public Map<DataSource, List<? extends DataSource>> getChildMap() {
        return childMap;
    }
}
