// Stand-in for the maker's UI library: selector panel (name combo box of the objects to edit, with their description).
package hec.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import hec.lang.NamedType;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJPanel;

public class SelectorPanel extends RmaJPanel {
    private final JLabel _nameLabel = new JLabel("Name:");
    private final RmaJComboBox<Object> _combo = new RmaJComboBox<>();
    private final JLabel _descLabel = new JLabel("Description:");
    private final RmaJDescriptionField _descField = new RmaJDescriptionField();
    private final JScrollPane _descScroll;

    public SelectorPanel() {
        this(1);
    }

    /** @param descriptionRows the number of text rows the description shows */
    public SelectorPanel(int descriptionRows) {
        super(new GridBagLayout());
        _combo.setModifiable(false);
        _nameLabel.setLabelFor(_combo);
        _descLabel.setLabelFor(_descField);
        _descField.setRows(Math.max(1, descriptionRows));
        _descScroll = new JScrollPane(_descField);
        add(_nameLabel, gbc(0, 0, 0, GridBagConstraints.NONE));
        add(_combo, gbc(1, 0, 1, GridBagConstraints.HORIZONTAL));
        add(_descLabel, gbc(0, 1, 0, GridBagConstraints.NONE));
        add(_descScroll, gbc(1, 1, 1, GridBagConstraints.HORIZONTAL));
        _combo.addItemListener(e -> {
            Object sel = _combo.getSelectedItem();
            if (sel instanceof NamedType) {
                _descField.setText(((NamedType) sel).getDescription());
            } else if (sel == null) {
                _descField.setText("");
            }
        });
    }

    private static GridBagConstraints gbc(int x, int y, double wx, int fill) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.weightx = wx;
        c.fill = fill;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 0, 5);
        return c;
    }

    public RmaJComboBox<Object> getComboBox() {
        return _combo;
    }

    public RmaJDescriptionField getDescriptionField() {
        return _descField;
    }

    public void addItemListener(ItemListener l) {
        _combo.addItemListener(l);
    }

    /** Replaces the items; none is selected afterwards. */
    public void setSelectionList(Collection<?> items) {
        _combo.removeAllItems();
        if (items != null) {
            for (Object o : items) {
                _combo.addItem(o);
            }
        }
        _combo.setSelectedIndex(-1);
    }

    /** A copy of the items in the combo box. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectorItems() {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < _combo.getItemCount(); i++) {
            list.add((T) _combo.getItemAt(i));
        }
        return list;
    }

    public void addSelectionItem(Object item, boolean select) {
        _combo.addItem(item);
        if (select) {
            _combo.setSelectedItem(item);
        }
    }

    /** Inserts the item at the index of the list. */
    public void addSelectionItem(Object item, boolean select, int index) {
        _combo.insertItemAt(item, index);
        if (select) {
            _combo.setSelectedItem(item);
        }
    }

    public void removeSelectionItem(Object item) {
        _combo.removeItem(item);
    }

    public Object getSelectedItem() {
        return _combo.getSelectedItem();
    }

    public void setSelectedItem(Object item) {
        _combo.setSelectedItem(item);
    }

    public int getSelectedIndex() {
        return _combo.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        _combo.setSelectedIndex(index);
    }

    public String getDescription() {
        return _descField.getText();
    }

    public void setDescription(String description) {
        _descField.setText(description == null ? "" : description);
    }

    public void setNameLabel(String label) {
        _nameLabel.setText(label);
    }

    public void setNameLabelMnemonic(char c) {
        _nameLabel.setDisplayedMnemonic(c);
    }

    public void setDescriptionLabel(String label) {
        _descLabel.setText(label);
    }

    public void setDescriptionLabelMnemonic(char c) {
        _descLabel.setDisplayedMnemonic(c);
    }

    public void setDescriptionPanelVisible(boolean visible) {
        _descLabel.setVisible(visible);
        _descScroll.setVisible(visible);
    }
}
