// Stand-in for the maker's UI library: dialog to choose a font family, style and size.
package rma.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FontChooser extends JDialog {
    private static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};
    private final JComboBox<String> _family =
            new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    private final JComboBox<String> _style = new JComboBox<>(STYLES);
    private final JComboBox<Integer> _size = new JComboBox<>(new Integer[] {8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 36});
    private final JLabel _sample = new JLabel("AaBbYyZz 123");
    private Font _selected;

    public FontChooser(Frame owner, String title, boolean modal, Font font) {
        super(owner, title, modal);
        init(font);
    }

    public FontChooser(Dialog owner, String title, boolean modal, Font font) {
        super(owner, title, modal);
        init(font);
    }

    private void init(Font font) {
        if (font == null) {
            font = new JLabel().getFont();
        }
        _family.setSelectedItem(font.getFamily());
        _style.setSelectedIndex(font.getStyle() & 3);
        _size.setEditable(true);
        _size.setSelectedItem(font.getSize());
        JPanel choices = new JPanel(new FlowLayout());
        choices.add(_family);
        choices.add(_style);
        choices.add(_size);
        _family.addActionListener(e -> preview());
        _style.addActionListener(e -> preview());
        _size.addActionListener(e -> preview());
        ButtonCmdPanel buttons = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        buttons.addCmdPanelListener(e -> {
            _selected = e.getID() == ButtonCmdPanel.OK_BUTTON ? current() : null;
            setVisible(false);
        });
        getContentPane().add(choices, BorderLayout.NORTH);
        getContentPane().add(_sample, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        preview();
        pack();
        setLocationRelativeTo(getOwner());
    }

    private Font current() {
        Object size = _size.getSelectedItem();
        int s;
        try {
            s = Integer.parseInt(String.valueOf(size).trim());
        } catch (NumberFormatException e) {
            s = 12;
        }
        return new Font((String) _family.getSelectedItem(), _style.getSelectedIndex(), s);
    }

    private void preview() {
        _sample.setFont(current());
    }

    /** The font chosen with OK, or null when the dialog was cancelled. */
    public Font getSelectedFont() {
        return _selected;
    }
}
