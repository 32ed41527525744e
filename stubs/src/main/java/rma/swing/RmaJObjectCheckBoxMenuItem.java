// Stand-in for the maker's UI library: check box menu item that carries an object, labelled with it.
package rma.swing;

import javax.swing.JCheckBoxMenuItem;

public class RmaJObjectCheckBoxMenuItem extends JCheckBoxMenuItem {
    private final Object _object;

    public RmaJObjectCheckBoxMenuItem(Object object) {
        super(String.valueOf(object));
        _object = object;
    }

    public Object getObject() {
        return _object;
    }
}
