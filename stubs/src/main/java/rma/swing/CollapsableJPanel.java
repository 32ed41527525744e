// Stand-in for the maker's UI library: titled panel whose content folds away when its title is clicked.
package rma.swing;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CollapsableJPanel extends JPanel {
    private final String _title;
    private final JComponent _content;
    private final JLabel _header = new JLabel();

    public CollapsableJPanel(String title, JComponent content) {
        super(new BorderLayout());
        _title = title;
        _content = content;
        _header.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        _header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setCollapsed(_content.isVisible());
            }
        });
        add(_header, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
        setCollapsed(false);
    }

    public void setCollapsed(boolean collapsed) {
        _content.setVisible(!collapsed);
        _header.setText((collapsed ? "\u25B6 " : "\u25BC ") + _title);
        revalidate();
        repaint();
    }
}
