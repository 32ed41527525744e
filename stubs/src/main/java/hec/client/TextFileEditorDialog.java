// Stand-in for the maker's UI library: a window showing a text file in a TextEditorPanel (with Save when editable).
package hec.client;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import hec.io.Identifier;
import rma.swing.RmaJDialog;

public class TextFileEditorDialog extends RmaJDialog {
    private TextEditorPanel _editorPanel;

    public TextFileEditorDialog(Frame owner, boolean modal, Identifier identifier, boolean readOnly) {
        super(owner, identifier == null ? "" : identifier.getPath(), modal);
        buildControls(identifier, readOnly);
    }

    public TextFileEditorDialog(Dialog owner, boolean modal, Identifier identifier, boolean readOnly) {
        super(owner, identifier == null ? "" : identifier.getPath(), modal);
        buildControls(identifier, readOnly);
    }

    /** The panel showing the file (subclasses may make their own kind). */
    protected TextEditorPanel createTextEditorPanel(Identifier identifier, boolean readOnly) {
        return new TextEditorPanel(identifier, readOnly);
    }

    /** Puts the editor panel at row 0 of the content pane's grid and its menus in the menu bar. */
    protected void buildControls(Identifier identifier, boolean readOnly) {
        _editorPanel = createTextEditorPanel(identifier, readOnly);
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        getContentPane().add(_editorPanel, c);
        if (_editorPanel.canCreateMenus()) {
            JMenuBar bar = new JMenuBar();
            for (JMenu m : _editorPanel.createMenus(this::dispose)) {
                bar.add(m);
            }
            setJMenuBar(bar);
        }
        setSize(700, 500);
    }

    public TextEditorPanel getEditorPanel() {
        return _editorPanel;
    }

    public void setEditorFont(Font font) {
        _editorPanel.getTextArea().setFont(font);
    }
}
