// Stand-in helper for the maker's hec.model conditional classes: the listeners told when an object's modified state changes.
package hec.model;

import hec.event.ModifiableListener;

import java.util.ArrayList;
import java.util.List;

import rma.lang.Modifiable;

final class ModifiableSupport {
    private final transient List<ModifiableListener> _listeners = new ArrayList<>();

    void add(ModifiableListener l) {
        if (l != null && !_listeners.contains(l)) {
            _listeners.add(l);
        }
    }

    void remove(ModifiableListener l) {
        _listeners.remove(l);
    }

    void fire(Modifiable subject, boolean modified) {
        for (ModifiableListener l : new ArrayList<>(_listeners)) {
            l.modifiedStateChanged(subject, modified);
        }
    }
}
