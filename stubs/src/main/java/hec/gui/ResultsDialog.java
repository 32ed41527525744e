// Stand-in for the maker's UI library: a modal dialog showing a (possibly HTML) results message; it shows itself when made.
package hec.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rma.swing.RmaJDialog;

public class ResultsDialog extends RmaJDialog {
    public ResultsDialog(Dialog owner, String message) {
        super(owner, "Results", true);
        String text = message == null ? "" : message;
        boolean html = text.toLowerCase().contains("<html>");
        JEditorPane pane = new JEditorPane(html ? "text/html" : "text/plain",
                html ? "<html>" + text.replaceAll("(?i)<html>", "") : text);
        pane.setEditable(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(550, 400);
        setLocationRelativeTo(owner);
        setVisible(true);
    }
}
