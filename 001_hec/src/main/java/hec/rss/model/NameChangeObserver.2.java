package hec.rss.model;

import hec.lang.NamedType;

import java.util.Observable;
import java.util.Observer;

/**
 * Listen for name change events and ensure the script names are updated. This
 * makes names like <State Variable name>_main.py
 *
 */
class NameChangeObserver implements Observer {

    private StateVariable variable;

    NameChangeObserver(StateVariable variable) {
        this.variable = variable;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Other notifications, and any that do not come from a NamedType, leave the script file
        // names untouched.
        if ("NAME_CHANGED".equals(arg)
                && o instanceof NamedType) {
            variable.nameChanged();
        }
    }

}
