// Stand-in for the maker's UI library: multi-line label, one list row a line.
package rma.swing;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;

public class MlLabel extends JList<String> {
    private final DefaultListCellRenderer _renderer = new DefaultListCellRenderer();

    public MlLabel() {
        this("");
    }

    public MlLabel(String text) {
        super(new DefaultListModel<>());
        setCellRenderer(_renderer);
        setOpaque(false);
        setFocusable(false);
        setText(text);
    }

    /** Shows the text, one line a row. */
    public void setText(String text) {
        DefaultListModel<String> m = (DefaultListModel<String>) getModel();
        m.clear();
        if (text != null && !text.isEmpty()) {
            for (String line : text.split("\n", -1)) {
                m.addElement(line);
            }
        }
    }

    /** SwingConstants.LEFT, CENTER or RIGHT. */
    public void setHorizontalAlignment(int alignment) {
        _renderer.setHorizontalAlignment(alignment);
        repaint();
    }
}
