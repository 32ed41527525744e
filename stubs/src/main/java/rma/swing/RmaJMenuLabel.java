// Stand-in for the maker's UI library: bold title label at the top of a popup menu.
package rma.swing;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class RmaJMenuLabel extends JLabel {
    public RmaJMenuLabel(String text) {
        super(text);
        setFont(getFont().deriveFont(Font.BOLD));
        setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
    }
}
