// Stand-in for the maker's map library: which parts of a model's map layer are drawn (attribute name to
// Boolean), with listeners told of changes.
package hec.map;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class ModelDrawingAttributeSet implements Cloneable, java.io.Serializable {
    /** The attributes: Boolean values for what is drawn, and "name" for the model's name. */
    protected Map<String, Object> _attributes = new Hashtable<>();
    private String _name = "";
    private boolean _shown = true;
    private transient List<AttributeChangedListener> _listeners = new ArrayList<>();

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name == null ? "" : name;
    }

    public boolean isShown() {
        return _shown;
    }

    public void setShown(boolean shown) {
        _shown = shown;
        fire("shown", shown);
    }

    public boolean isValidAttribute(String attribute) {
        return _attributes.get(attribute) instanceof Boolean;
    }

    /** Whether the part is drawn (the layer shown and the attribute on). */
    public boolean isAttributeShown(String attribute) {
        return _shown && !Boolean.FALSE.equals(_attributes.get(attribute));
    }

    public void setAttribute(String attribute, boolean value) {
        _attributes.put(attribute, value);
        fire(attribute, value);
    }

    public void setAttribute(String attribute, Boolean value) {
        setAttribute(attribute, value != null && value.booleanValue());
    }

    /** The icon for the attribute in a legend, or null. */
    public Icon getIcon(String attribute) {
        return null;
    }

    /** Legend entries for the attribute, or null. */
    public List<AttributeInfo> getAttributeInfo(String attribute) {
        return null;
    }

    public void addAttributeChangedListener(AttributeChangedListener l) {
        if (_listeners == null) {
            _listeners = new ArrayList<>();
        }
        if (l != null && !_listeners.contains(l)) {
            _listeners.add(l);
        }
    }

    private void fire(String attribute, boolean value) {
        if (_listeners != null) {
            for (AttributeChangedListener l : new ArrayList<>(_listeners)) {
                l.attributeChanged(_name, attribute, value);
            }
        }
    }

    @Override
    public Object clone() {
        try {
            ModelDrawingAttributeSet c = (ModelDrawingAttributeSet) super.clone();
            c._attributes = new Hashtable<>(_attributes);
            c._listeners = new ArrayList<>();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
