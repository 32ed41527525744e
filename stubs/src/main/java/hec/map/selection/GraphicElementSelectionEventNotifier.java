// Stand-in for the maker's map library: selection notifier.
package hec.map.selection;

public interface GraphicElementSelectionEventNotifier {
}
