// Stand-in for the maker's map library: a change of the selected map element.
package hec.map.selection;

public class GraphicElementSelectionEvent {
    private GraphicElementSelection _selection;

    public GraphicElementSelection getSelection() {
        return _selection;
    }

    public void setSelection(GraphicElementSelection selection) {
        _selection = selection;
    }
}
