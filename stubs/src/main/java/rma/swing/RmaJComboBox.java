// Stand-in for the maker's UI library: combo box that marks its panel modified when the user picks an item.
package rma.swing;

import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class RmaJComboBox<E> extends JComboBox<E> {
    private boolean _modifiable = true;
    private boolean _modified;

    public RmaJComboBox() {
        init();
    }

    public RmaJComboBox(E[] items) {
        super(items);
        init();
    }

    public RmaJComboBox(Vector<E> items) {
        super(items);
        init();
    }

    public RmaJComboBox(ComboBoxModel<E> model) {
        super(model);
        init();
    }

    private void init() {
        addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED && _modifiable && (isPopupVisible() || hasFocus())) {
                setModified(true);
            }
        });
    }

    public void setModifiable(boolean modifiable) {
        _modifiable = modifiable;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        _modified = modified;
        if (modified) {
            RmaJPanel.forwardModified(getParent());
        }
    }

    /** An uneditable combo box can't be changed by the user. */
    public void setIsEditable(boolean editable) {
        setEnabled(editable);
    }
}
