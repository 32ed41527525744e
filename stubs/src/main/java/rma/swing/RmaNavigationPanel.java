// Stand-in for the maker's UI library: first / previous / next / last buttons that step a combo box.
package rma.swing;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class RmaNavigationPanel extends JPanel {
    private JComboBox<?> _combo;
    private final JButton _first = button("|<", "First");
    private final JButton _previous = button("<", "Previous");
    private final JButton _next = button(">", "Next");
    private final JButton _last = button(">|", "Last");

    public RmaNavigationPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        add(_first);
        add(_previous);
        add(_next);
        add(_last);
        _first.addActionListener(e -> select(0));
        _previous.addActionListener(e -> select(_combo.getSelectedIndex() - 1));
        _next.addActionListener(e -> select(_combo.getSelectedIndex() + 1));
        _last.addActionListener(e -> select(_combo.getItemCount() - 1));
        update();
    }

    private static JButton button(String text, String tip) {
        JButton b = new JButton(text);
        b.setToolTipText(tip);
        b.setMargin(new Insets(1, 3, 1, 3));
        return b;
    }

    private void select(int index) {
        if (_combo != null && index >= 0 && index < _combo.getItemCount()) {
            _combo.setSelectedIndex(index);
        }
    }

    private void update() {
        int n = _combo == null ? 0 : _combo.getItemCount();
        int i = _combo == null ? -1 : _combo.getSelectedIndex();
        _first.setEnabled(n > 0 && i != 0);
        _previous.setEnabled(n > 0 && i > 0);
        _next.setEnabled(n > 0 && i < n - 1);
        _last.setEnabled(n > 0 && i != n - 1);
    }

    /** Steps through this combo box's items. */
    public void fillForm(JComboBox<?> combo) {
        _combo = combo;
        combo.addActionListener(e -> update());
        update();
    }
}
