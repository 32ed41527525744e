// Stand-in for the maker's UI library: button that shows its font and lets the user choose another.
package rma.swing;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class RmaJFontButton extends JButton {
    public RmaJFontButton(String text) {
        super(text);
        addActionListener(e -> choose());
    }

    private void choose() {
        Window w = SwingUtilities.getWindowAncestor(this);
        FontChooser fc = w instanceof Dialog ? new FontChooser((Dialog) w, "Font", true, getFont())
                : new FontChooser(w instanceof Frame ? (Frame) w : null, "Font", true, getFont());
        fc.setVisible(true);
        Font f = fc.getSelectedFont();
        fc.dispose();
        if (f != null) {
            setFont(f);
            RmaJPanel.forwardModified(getParent());
        }
    }
}
