// Stand-in for the maker's UI library: button that carries an object.
package rma.swing;

import javax.swing.JButton;

public class RmaJObjectButton extends JButton {
    private Object _object;

    public RmaJObjectButton(Object object, String text) {
        super(text);
        _object = object;
    }

    public Object getObject() {
        return _object;
    }

    public void setObject(Object object) {
        _object = object;
    }
}
