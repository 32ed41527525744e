/*
 * Presents the active stations of an observed station set as a Swing tree in three levels: the
 * station set at the root, its active stations sorted by name, and each station's variables.
 * setStationSet must run first, because it builds both the root and the station list that
 * getChild, getChildCount and getIndexOfChild index into. Child nodes are DataSource wrappers made
 * by DataSourceFactory on first request and kept in dataSourceCache, so JTree gets the same object
 * for a given station or variable on later calls. reloadStations rebuilds the station list and
 * tells listeners the whole tree changed.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.client.metstation.DataSourceFactory;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsStationSet;
import hec.wqenginecore.observed.ObsVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ObsStationSetEditorStationTreeModel implements TreeModel {
    
    private ObsStationSet stationSet;
    /**
     * Active stations only, in the order the tree shows them; the station-set branches of
     * getChild, getChildCount and getIndexOfChild all use this list, so their indices agree.
     */
    private List<ObsStation> stations;
    /**
     * Keyed by the ObsStation or ObsVariable a node wraps, so lookups depend on those types'
     * equals and hashCode; nothing here removes entries, so they survive setStationSet and
     * reloadStations.
     */
    private Map<Object, DataSource> dataSourceCache = new HashMap<>();
    public DataSource root = null;
    
    /**
     * Listeners.
     */
    protected EventListenerList listenerList = new EventListenerList();
    
    ObsStationSetEditorStationTreeModel() {        
        stations = new ArrayList<ObsStation>();
    }

    /**
     * Keeps only stations whose isActive is true, then sorts them by name; a null set yields an
     * empty list.
     */
    final void setStationSet(ObsStationSet stationSet) {
        this.stationSet = stationSet;
        stations = this.stationSet == null ? Collections.EMPTY_LIST : 
                this.stationSet.getStations().stream().filter(ObsStation::isActive).collect(Collectors.toList());
        stations.sort(new ObsStationNameComparator());
        root = DataSourceFactory.createDataSource(this.stationSet);
    }
    
    /**
     * Returns only the station wrappers that getChild has already created, so stations the tree
     * has never asked for are not included.
     */
    final List<ObsStationDataSource> getStationDataSources(){
        return dataSourceCache.entrySet().stream().filter(e -> e.getValue() instanceof ObsStationDataSource)
                .map(e -> (ObsStationDataSource) e.getValue()).collect(Collectors.toList());
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        // For the set node, index is a position in the filtered, sorted stations list, not in the
        // set's full station list.
        if(parent instanceof ObsStationSetDataSource){
            ObsStation station = stations.get(index);
            DataSource ObsStationDataSource = dataSourceCache.get(station);
            
            // Creates the wrapper only on the first call, so later calls return the same instance
            // and any edits held in it are kept.
            if(ObsStationDataSource == null){
                ObsStationDataSource = DataSourceFactory.createDataSource(stations.get(index));
                dataSourceCache.put(station, ObsStationDataSource);
            }
            return ObsStationDataSource;
        }
        else if(parent instanceof ObsStationDataSource){            
            ObsStation obsStation = ((ObsStationDataSource) parent).getStation();
            ObsVariable variable = obsStation.getVariables().get(index);

            DataSource obsVariableDataSource =  dataSourceCache.get(variable);
            if(obsVariableDataSource == null){
                obsVariableDataSource = DataSourceFactory.createDataSource(variable);
                dataSourceCache.put(variable, obsVariableDataSource);
            }
            return obsVariableDataSource;
        }        
        return 0;
    }

    @Override
    public int getChildCount(Object parent) {
        if(parent instanceof ObsStationSetDataSource)
            return stations.size();
        else if(parent instanceof ObsStationDataSource)
            return ((ObsStationDataSource) parent).getStation().getVariables().size();
        
        return 0;
    }

    @Override
    public boolean isLeaf(Object node) {
        if(node instanceof ObsStationSetDataSource)
            return ((ObsStationSetDataSource) node).getObsStationSet().getStations().isEmpty();
        else if(node instanceof ObsStationDataSource)
            return ((ObsStationDataSource) node).getStation().getVariables().isEmpty();
        
        return true;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // A station child is found by its wrapped ObsStation, and any other child object is looked
        // up directly; indexOf gives -1 when the station is not among the active ones.
        if(parent instanceof ObsStationSetDataSource)
            return child instanceof ObsStationDataSource
                    ? stations.indexOf(((ObsStationDataSource) child).getStation())
                    : stations.indexOf(child);        
        else if(parent instanceof ObsStationDataSource){
            List<ObsVariable> variables = ((ObsStationDataSource) parent).getStation().getVariables();
            // Variable children are matched by display name, and the first variable with that name
            // wins; if none matches, control falls through to return 0.
            String childName = ((ObsVariableDataSource) child).getName();
            for(int i = 0; i < variables.size(); i++){
                if(variables.get(i).getDisplayName().equals(childName))
                    return i;
            }            
        }
        return 0;
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }
    
    /** Notify all listeners that have registered interest for
     * notification on this event type.  The event instance
     * is lazily created using the parameters passed into
     * the fire method.
     */
    protected void fireTreeStructureChanged(Object source, Object[] path,
                                            int[] childIndices,
                                            Object[] children) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        TreeModelEvent e = null;
        // The listener list stores class and listener in pairs, so stepping by two from length-2
        // visits each pair; with two listeners the length is 4 and i takes the values 2 and then
        // 0.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TreeModelListener.class) {
                if (e == null)
                    e = new TreeModelEvent(source, path, childIndices, children);
                ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
            }
        }
    }
    
    /**
     * Unlike setStationSet, this does not sort the list, and the cached wrappers are reused. The
     * event carries only the root path, so listeners reload the tree from the top.
     */
    final void reloadStations(){
        stations = this.stationSet == null ? Collections.EMPTY_LIST : 
                this.stationSet.getStations().stream()
                        .filter(ObsStation::isActive)
                        .collect(Collectors.toList());
        TreePath path = new TreePath(getRoot());
        // Notify listeners last to first that the whole tree changed
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TreeModelListener.class) {
                if (e == null)
                    e = new TreeModelEvent(this, path);
                ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
            }
        }
    }
}
