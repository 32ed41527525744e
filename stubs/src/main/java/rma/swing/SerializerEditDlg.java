// Stand-in for the maker's UI library: dialog showing a serialized object's text.
package rma.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SerializerEditDlg extends JDialog {
    private final JTextArea _text = new JTextArea(25, 80);

    public SerializerEditDlg(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    public SerializerEditDlg(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    private void init() {
        _text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        getContentPane().add(new JScrollPane(_text), BorderLayout.CENTER);
        ButtonCmdPanel buttons = new ButtonCmdPanel(ButtonCmdPanel.CLOSE_BUTTON);
        buttons.addCmdPanelListener(e -> dispose());
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    public void setText(String text) {
        _text.setText(text);
        _text.setCaretPosition(0);
    }

    public void setEditable(boolean editable) {
        _text.setEditable(editable);
    }
}
