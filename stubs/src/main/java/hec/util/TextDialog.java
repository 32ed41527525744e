// Stand-in for the maker's hec.util.TextDialog: a dialog showing a text report, with File and Find menus.
package hec.util;

import hec.io.TextContainer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import rma.swing.SearchableJEditorPane;

/**
 * The content pane's first component is a JScrollPane viewing the SearchableJEditorPane that
 * holds the text. The menus are built by {@link #buildMenu} when the text is first set.
 */
public class TextDialog extends JDialog implements ActionListener {
    protected JMenuBar _menuBar;
    protected JMenu _fileMenu;
    protected JMenuItem _saveItem;
    protected JMenuItem _saveAsItem;
    protected JMenuItem _printItem;
    protected JMenuItem _exitItem;
    protected JMenuItem _fontItem;
    protected JMenuItem _findMenuItem;
    protected JMenuItem _findNextMenuItem;
    protected String _fileName;
    /** The help topic of the dialog, when it has one. */
    protected String _configurationManagerHelpString;

    private final SearchableJEditorPane _textPane = new SearchableJEditorPane();
    private boolean _menuBuilt;
    private String _lastFind = "";
    private String _helpSetLabel;
    private String _helpSetName;

    public TextDialog(JDialog owner, boolean modal) {
        super(owner, modal);
        _textPane.setContentType("text/plain");
        _textPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(_textPane), BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** Shows the container's text, titled with its name; editable when asked. */
    public void initialize(TextContainer text, boolean editable) {
        if (!_menuBuilt) {
            _menuBuilt = true;
            buildMenu();
        }
        if (text != null) {
            setTitle(text.fullName == null ? "" : text.fullName);
            _fileName = text.fileName;
            _textPane.setText(text.text == null ? "" : text.text);
            _textPane.setCaretPosition(0);
        }
        _textPane.setEditable(editable);
    }

    /** File (Save As, Print, Font, Close) and Find (Find, Find Next) menus. */
    protected void buildMenu() {
        _menuBar = new JMenuBar();
        _fileMenu = new JMenu("File");
        _menuBar.add(_fileMenu);
        _saveAsItem = item(_fileMenu, "Save As");
        _printItem = item(_fileMenu, "Print");
        _fontItem = item(_fileMenu, "Font");
        _fileMenu.addSeparator();
        _exitItem = item(_fileMenu, "Close");
        JMenu find = new JMenu("Find");
        _menuBar.add(find);
        _findMenuItem = item(find, "Find");
        _findNextMenuItem = item(find, "Find Next");
        setJMenuBar(_menuBar);
    }

    private JMenuItem item(JMenu menu, String label) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(this);
        menu.add(item);
        return item;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == _exitItem) {
            Exit_Action();
        } else if (src == _saveAsItem || src == _saveItem) {
            saveAsTxt();
        } else if (src == _printItem) {
            print();
        } else if (src == _fontItem) {
            fontDialog();
        } else if (src == _findMenuItem) {
            find();
        } else if (src == _findNextMenuItem) {
            findNext();
        }
    }

    /** Closes the dialog. */
    public void Exit_Action() {
        cancel();
    }

    /** Hides and releases the dialog. */
    public void cancel() {
        setVisible(false);
        dispose();
    }

    /** Asks for a file and writes the text to it. */
    public void saveAsTxt() {
        JFileChooser fc = new JFileChooser(_fileName == null ? "." : _fileName);
        if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
            return;
        }
        try (Writer out = new FileWriter(fc.getSelectedFile())) {
            out.write(_textPane.getText());
            _fileName = fc.getSelectedFile().getPath();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Unable to save file " + ex, "Save File",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /** Prints the text. */
    public void print() {
        try {
            _textPane.print();
        } catch (PrinterException ex) {
            JOptionPane.showMessageDialog(this, "Unable to print " + ex, "Print", JOptionPane.WARNING_MESSAGE);
        }
    }

    /** Asks for a font size for the text. */
    public void fontDialog() {
        Font f = _textPane.getFont();
        String size = JOptionPane.showInputDialog(this, "Font size:", f.getSize());
        if (size != null) {
            try {
                _textPane.setFont(f.deriveFont(Float.parseFloat(size.trim())));
            } catch (NumberFormatException ex) {
                // keep the font
            }
        }
    }

    /** Asks for text and selects its next occurrence. */
    public void find() {
        String s = JOptionPane.showInputDialog(this, "Find:", _lastFind);
        if (s != null && !s.isEmpty()) {
            _lastFind = s;
            findNext();
        }
    }

    /** Selects the next occurrence of the last text searched for, wrapping to the start. */
    public void findNext() {
        if (_lastFind.isEmpty()) {
            find();
            return;
        }
        String text = _textPane.getText().toLowerCase();
        String s = _lastFind.toLowerCase();
        int i = text.indexOf(s, _textPane.getSelectionEnd());
        if (i < 0) {
            i = text.indexOf(s);
        }
        if (i >= 0) {
            _textPane.select(i, i + s.length());
        }
    }

    public void setHelpSetLabel(String label) {
        _helpSetLabel = label;
    }

    public void setHelpSetName(String name) {
        _helpSetName = name;
    }

    /** Adds a Help menu naming the help topic (there is no help viewer here). */
    public void buildHelpSet(String menuKey, String helpTopic) {
        if (_menuBar == null) {
            return;
        }
        JMenu help = new JMenu("Help");
        JMenuItem topic = new JMenuItem(_helpSetLabel == null ? "Help" : _helpSetLabel);
        topic.addActionListener(e -> JOptionPane.showMessageDialog(this,
                (_helpSetName == null ? "" : _helpSetName + ": ") + helpTopic, "Help",
                JOptionPane.INFORMATION_MESSAGE));
        help.add(topic);
        _menuBar.add(help);
    }
}
