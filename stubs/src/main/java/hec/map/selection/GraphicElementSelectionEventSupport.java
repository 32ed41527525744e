// Stand-in for the maker's map library: the listener list of a selection notifier; passes each selection
// on to every listener.
package hec.map.selection;

import java.util.ArrayList;
import java.util.List;

public class GraphicElementSelectionEventSupport {
    private final List<GraphicElementSelectionEventListener> _listeners = new ArrayList<>();

    public void addListener(GraphicElementSelectionEventListener l) {
        if (l != null && !_listeners.contains(l)) {
            _listeners.add(l);
        }
    }

    public void removeListener(GraphicElementSelectionEventListener l) {
        _listeners.remove(l);
    }

    public void selectionChange(Object source, GraphicElementSelectionEvent e) {
        for (GraphicElementSelectionEventListener l : new ArrayList<>(_listeners)) {
            l.selectionChange(source, e);
        }
    }

    public void addToSelection(Object source, GraphicElementSelectionEvent e) {
        for (GraphicElementSelectionEventListener l : new ArrayList<>(_listeners)) {
            l.addToSelection(source, e);
        }
    }

    public void clearSelection(Object source, GraphicElementSelectionEvent e) {
        for (GraphicElementSelectionEventListener l : new ArrayList<>(_listeners)) {
            l.clearSelection(source, e);
        }
    }
}
