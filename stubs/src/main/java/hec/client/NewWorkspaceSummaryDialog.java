// Stand-in for the maker's UI library: shows the summary of a new watershed; OK creates it, Back returns to editing, Cancel stops.
package hec.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rma.swing.RmaJDialog;

public class NewWorkspaceSummaryDialog extends RmaJDialog {
    /** getResults after OK. */
    public static final int OK = 0;
    /** getResults after Cancel or closing the window. */
    public static final int CANCEL = 1;
    /** getResults after Back. */
    public static final int BACK = 2;
    private final JEditorPane _text = new JEditorPane("text/html", "");
    private int _results = CANCEL;

    public NewWorkspaceSummaryDialog(Frame owner, String title, boolean modal) {
        super(owner, title == null ? "New Watershed Summary" : title, modal);
        _text.setEditable(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(_text), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button("< Back", BACK));
        buttons.add(button("OK", OK));
        buttons.add(button("Cancel", CANCEL));
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private JButton button(String text, int result) {
        JButton b = new JButton(text);
        b.addActionListener(e -> {
            _results = result;
            setVisible(false);
        });
        return b;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            _results = CANCEL;
        }
        super.setVisible(visible);
    }

    /** The summary (HTML). */
    public void setText(String text) {
        _text.setText(text);
        _text.setCaretPosition(0);
    }

    /** OK, CANCEL or BACK. */
    public int getResults() {
        return _results;
    }
}
