// Stand-in for the maker's UI library: a panel showing (and, unless read only, editing and saving) a text file.
package hec.client;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import hec.io.HecFile;
import hec.io.Identifier;

public class TextEditorPanel extends JPanel {
    private final Identifier _identifier;
    private final boolean _readOnly;
    private final RSyntaxTextArea _textArea = new RSyntaxTextArea(25, 80);

    public TextEditorPanel(Identifier identifier, boolean readOnly) {
        super(new BorderLayout());
        _identifier = identifier;
        _readOnly = readOnly;
        _textArea.setEditable(!readOnly);
        _textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new RTextScrollPane(_textArea), BorderLayout.CENTER);
        load();
    }

    public RSyntaxTextArea getTextArea() {
        return _textArea;
    }

    /** Whether the dialog showing the panel gives it a menu bar. */
    public boolean canCreateMenus() {
        return true;
    }

    /** File menu: Save (unless read only) and Close (closing the window). */
    List<JMenu> createMenus(Runnable close) {
        List<JMenu> menus = new ArrayList<>();
        JMenu file = new JMenu("File");
        if (!_readOnly) {
            JMenuItem save = new JMenuItem("Save");
            save.addActionListener(e -> save());
            file.add(save);
            file.addSeparator();
        }
        JMenuItem closeItem = new JMenuItem("Close");
        closeItem.addActionListener(e -> close.run());
        file.add(closeItem);
        menus.add(file);
        return menus;
    }

    private HecFile file() {
        return _identifier == null ? null : _identifier.getFile();
    }

    /** Shows the file's text. */
    private void load() {
        HecFile f = file();
        if (f == null || !f.exists()) {
            return;
        }
        StringBuilder b = new StringBuilder();
        try (BufferedReader r = f.getBufferedReader()) {
            if (r == null) {
                return;
            }
            String line;
            while ((line = r.readLine()) != null) {
                b.append(line).append(System.lineSeparator());
            }
        } catch (IOException e) {
            b.append("Cannot read ").append(f.getPath()).append(": ").append(e.getMessage());
        }
        _textArea.setText(b.toString());
        _textArea.setCaretPosition(0);
    }

    /** Writes the text back to the file; false when it could not. */
    boolean save() {
        HecFile f = file();
        try (BufferedWriter w = f == null ? null : f.getBufferedWriter()) {
            if (w == null) {
                JOptionPane.showMessageDialog(this, "The file cannot be written.", "Save", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            w.write(_textArea.getText());
            return true;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
