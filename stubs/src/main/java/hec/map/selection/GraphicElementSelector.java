// Stand-in for the maker's map library: the application-wide record of the selected map elements.
package hec.map.selection;

import java.util.ArrayList;
import java.util.List;

public class GraphicElementSelector implements GraphicElementSelectionEventListener {
    private static final GraphicElementSelector INSTANCE = new GraphicElementSelector();
    private final List<GraphicElementSelection> _selected = new ArrayList<>();

    private GraphicElementSelector() {
    }

    public static GraphicElementSelector getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void selectionChange(Object source, GraphicElementSelectionEvent e) {
        _selected.clear();
        addToSelection(source, e);
    }

    @Override
    public synchronized void addToSelection(Object source, GraphicElementSelectionEvent e) {
        if (e != null && e.getSelection() != null) {
            _selected.add(e.getSelection());
        }
    }

    @Override
    public synchronized void clearSelection(Object source, GraphicElementSelectionEvent e) {
        _selected.clear();
    }
}
