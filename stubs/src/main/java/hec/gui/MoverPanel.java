// Stand-in for the maker's UI library: two-list mover panel (move objects between an available and a selected list).
package hec.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import rma.swing.RmaJPanel;

public class MoverPanel extends RmaJPanel {
    private final DefaultListModel<Object> _availModel = new DefaultListModel<>();
    private final DefaultListModel<Object> _selModel = new DefaultListModel<>();
    private final JList<Object> _availList = new JList<>(_availModel);
    private final JList<Object> _selList = new JList<>(_selModel);
    private final JLabel _descLabel = new JLabel();
    private final JLabel _noteLabel = new JLabel();
    private final JLabel _availLabel = new JLabel("Available:");
    private final JLabel _selLabel = new JLabel("Selected:");
    private final JPanel _upDownPanel = new JPanel(new GridLayout(0, 1, 0, 5));
    private boolean _sortEnabled;

    public MoverPanel() {
        super(new GridBagLayout());
        _noteLabel.setVisible(false);
        JPanel moveButtons = new JPanel(new GridLayout(0, 1, 0, 5));
        moveButtons.add(button(">", () -> move(_availList, _availModel, _selModel, false)));
        moveButtons.add(button(">>", () -> move(_availList, _availModel, _selModel, true)));
        moveButtons.add(button("<", () -> move(_selList, _selModel, _availModel, false)));
        moveButtons.add(button("<<", () -> move(_selList, _selModel, _availModel, true)));
        _upDownPanel.add(button("Up", () -> shift(-1)));
        _upDownPanel.add(button("Down", () -> shift(1)));
        add(_descLabel, gbc(0, 0, 4, 0, 0));
        add(_availLabel, gbc(0, 1, 1, 0, 0));
        add(_selLabel, gbc(2, 1, 1, 0, 0));
        add(new JScrollPane(_availList), gbc(0, 2, 1, 1, 1));
        add(moveButtons, gbc(1, 2, 1, 0, 0));
        add(new JScrollPane(_selList), gbc(2, 2, 1, 1, 1));
        add(_upDownPanel, gbc(3, 2, 1, 0, 0));
        add(_noteLabel, gbc(0, 3, 4, 0, 0));
    }

    private static GridBagConstraints gbc(int x, int y, int w, double wx, double wy) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = w;
        c.weightx = wx;
        c.weighty = wy;
        c.fill = wx > 0 ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
        c.anchor = wx > 0 ? GridBagConstraints.CENTER : GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 0, 5);
        return c;
    }

    private static JButton button(String text, Runnable action) {
        JButton b = new JButton(text);
        b.addActionListener(e -> action.run());
        return b;
    }

    private void move(JList<Object> fromList, DefaultListModel<Object> from, DefaultListModel<Object> to, boolean all) {
        List<Object> items = all ? new ArrayList<>(java.util.Collections.list(from.elements())) : fromList.getSelectedValuesList();
        if (items.isEmpty()) {
            return;
        }
        for (Object o : items) {
            from.removeElement(o);
            to.addElement(o);
        }
        if (_sortEnabled) {
            sort(_availModel);
        }
        setModified(true);
    }

    private void shift(int delta) {
        int i = _selList.getSelectedIndex();
        int j = i + delta;
        if (i < 0 || j < 0 || j >= _selModel.size()) {
            return;
        }
        Object o = _selModel.remove(i);
        _selModel.add(j, o);
        _selList.setSelectedIndex(j);
        setModified(true);
    }

    private static void sort(DefaultListModel<Object> model) {
        List<Object> items = new ArrayList<>(java.util.Collections.list(model.elements()));
        items.sort(Comparator.comparing(String::valueOf, String.CASE_INSENSITIVE_ORDER));
        model.clear();
        items.forEach(model::addElement);
    }

    /** Fills both lists; objects also in the selected list are left out of the available one. */
    public void setData(Collection<?> available, Collection<?> selected) {
        _availModel.clear();
        _selModel.clear();
        if (selected != null) {
            selected.forEach(_selModel::addElement);
        }
        if (available != null) {
            for (Object o : available) {
                if (!_selModel.contains(o)) {
                    _availModel.addElement(o);
                }
            }
        }
        if (_sortEnabled) {
            sort(_availModel);
        }
    }

    public Object[] getSelectedObjects() {
        return _selModel.toArray();
    }

    public Vector getSelectedObjectsVector() {
        return new Vector<>(java.util.Collections.list(_selModel.elements()));
    }

    public Object[] getAvailableObjects() {
        return _availModel.toArray();
    }

    /** Empties both lists. */
    public void clearForm() {
        _availModel.clear();
        _selModel.clear();
    }

    public void setAvailableListLabel(String label) {
        _availLabel.setText(label);
    }

    public void setSelectedListLabel(String label) {
        _selLabel.setText(label);
    }

    public void setAvailableCellRenderer(ListCellRenderer renderer) {
        _availList.setCellRenderer(renderer);
    }

    public void setSelectedCellRenderer(ListCellRenderer renderer) {
        _selList.setCellRenderer(renderer);
    }

    public void setDesc(String desc) {
        _descLabel.setText(desc);
    }

    public void setDescVisible(boolean visible) {
        _descLabel.setVisible(visible);
    }

    public void setNote(String note) {
        _noteLabel.setText(note);
    }

    public void setNoteVisible(boolean visible) {
        _noteLabel.setVisible(visible);
    }

    public void setMoveUpDownVisible(boolean visible) {
        _upDownPanel.setVisible(visible);
    }

    public void setSortEnabled(boolean sort) {
        _sortEnabled = sort;
        if (sort) {
            sort(_availModel);
        }
    }

    /** A ListSelectionModel mode (0-2); other values allow any selection. */
    public void setSelectionType(int type) {
        int mode = type >= 0 && type <= 2 ? type : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
        _availList.setSelectionMode(mode);
        _selList.setSelectionMode(mode);
    }
}
