// Stand-in for the maker's UI library: read-only text pane for reports, searched with Ctrl+F.
package rma.swing;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class SearchableJEditorPane extends JEditorPane {
    private String _lastSearch = "";

    public SearchableJEditorPane() {
        setEditable(false);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "rmaFind");
        getActionMap().put("rmaFind", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String s = JOptionPane.showInputDialog(SearchableJEditorPane.this, "Find:", _lastSearch);
                if (s != null && !s.isEmpty()) {
                    _lastSearch = s;
                    String text = getText().toLowerCase();
                    int from = getCaretPosition();
                    int i = text.indexOf(s.toLowerCase(), from);
                    if (i < 0) {
                        i = text.indexOf(s.toLowerCase());
                    }
                    if (i >= 0) {
                        select(i, i + s.length());
                    }
                }
            }
        });
    }
}
