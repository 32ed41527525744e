/*
 * Swing tree model that computes the whole tree at once whenever a set is assigned. It stores it
 * as a map from each parent node to its child list and answers every TreeModel query from that
 * map. Each variable node is kept only if the factory made a MetVariableDataSource, and that node
 * is told its station. Every rebuild sends treeStructureChanged from the root to the registered
 * listeners, and reload repeats the build with the set last given.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqenginecore.metstation.MetVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Three-level tree of a met station set by station: the set is the root, its active stations
 * (sorted by name) the children, and each station's variables the grandchildren.
 */
public class MetStationSetEditorStationTreeModel implements TreeModel {

    private MetStationSet _stationSet;
    private DataSource _root;
    /**
     * Keys are the parent nodes made in the latest build; variable nodes and any node not in the
     * map are treated as having no children.
     */
    private final Map<Object, List<DataSource>> _children = new HashMap<>();
    private final EventListenerList _listeners = new EventListenerList();

    /**
     * Rebuilds the tree from the set; a null set gives no tree.
     */
    public void setMetStationSet(MetStationSet stationSet) {
        _stationSet = stationSet;
        // Cleared first, so nodes from the previous set no longer report children.
        _children.clear();
        _root = stationSet != null ? DataSourceFactory.createDataSource(stationSet) : null;
        if (_root != null) {
            // Sorting a new list leaves the order of the set's own collection alone.
            List<MetStation> stations = new ArrayList<>(stationSet.getActiveStations());
            stations.sort(new MetStationNameComparator());
            List<DataSource> stationNodes = new ArrayList<>();
            for (MetStation station : stations) {
                DataSource stationNode = DataSourceFactory.createDataSource(station);
                List<DataSource> variableNodes = new ArrayList<>();
                for (MetVariable variable : station.getVariables()) {
                    DataSource variableNode = DataSourceFactory.createDataSource(variable);
                    // Variables whose node has another type are skipped, so a station can show
                    // fewer children than it has variables.
                    if (variableNode instanceof MetVariableDataSource) {
                        ((MetVariableDataSource) variableNode).setStation(station);
                        variableNodes.add(variableNode);
                    }
                }
                _children.put(stationNode, variableNodes);
                stationNodes.add(stationNode);
            }
            _children.put(_root, stationNodes);
        }
        // The event's path holds the root even when it is null, so listeners also hear about a
        // cleared tree.
        TreeModelEvent event = new TreeModelEvent(this, new Object[] {_root});
        for (TreeModelListener l : _listeners.getListeners(TreeModelListener.class)) {
            l.treeStructureChanged(event);
        }
    }

    /**
     * Rebuilds the tree from the set's current stations.
     */
    public void reload() {
        setMetStationSet(_stationSet);
    }

    private List<DataSource> children(Object parent) {
        // getOrDefault gives leaves an empty list rather than null, so their child count is 0.
        return _children.getOrDefault(parent, Collections.emptyList());
    }

    @Override
    public Object getRoot() {
        return _root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        return children(parent).get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return children(parent).size();
    }

    @Override
    public boolean isLeaf(Object node) {
        // Leaf status comes from the node type, not the child count, so a station with no kept
        // variables still shows as a branch.
        return !(node instanceof MetStationSetDataSource || node instanceof MetStationDataSource);
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // A node that is not under the parent gives -1, as TreeModel expects.
        return children(parent).indexOf(child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        _listeners.add(TreeModelListener.class, l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        _listeners.remove(TreeModelListener.class, l);
    }
}
