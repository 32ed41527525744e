// Stands in for the maker's display units service: holds the display unit system (1 English, 2 SI) and hands it to every UnitsComponent in a component tree.
package rma.services.units;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class UnitsDisplayService {
    private int _displayUnitsSystem = 1;
    /** Components being updated; a component's setDisplayUnitsSystem may call back here for itself. */
    private final Set<Component> _updating = Collections.newSetFromMap(new IdentityHashMap<>());

    public int getDisplayUnitsSystem() {
        return _displayUnitsSystem;
    }

    public void updateUnitSystem(Component component) {
        if (component == null || !_updating.add(component)) {
            return;
        }
        try {
            if (component instanceof UnitsComponent) {
                ((UnitsComponent) component).setDisplayUnitsSystem(_displayUnitsSystem);
            }
            if (component instanceof Container) {
                for (Component child : ((Container) component).getComponents()) {
                    updateUnitSystem(child);
                }
            }
        } finally {
            _updating.remove(component);
        }
    }
}
