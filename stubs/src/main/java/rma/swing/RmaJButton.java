// Stand-in for the maker's UI library: button.
package rma.swing;

import javax.swing.Action;
import javax.swing.JButton;

public class RmaJButton extends JButton {
    public RmaJButton() {
    }

    public RmaJButton(String text) {
        super(text);
    }

    public RmaJButton(Action action) {
        super(action);
    }
}
