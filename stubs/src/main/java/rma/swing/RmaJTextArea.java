// Stand-in for the maker's UI library: text area.
package rma.swing;

import javax.swing.JTextArea;

public class RmaJTextArea extends JTextArea {
    public RmaJTextArea() {
    }

    public RmaJTextArea(String text) {
        super(text);
    }

    public RmaJTextArea(int rows, int columns) {
        super(rows, columns);
    }
}
