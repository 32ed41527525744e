// Stand-in for the maker's UI library: rename dialog (new name, description and the object's file name).
package hec.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTextField;

public class RenameDlg extends RmaJDialog {
    private final JLabel _nameLabel = new JLabel("Name:");
    private final RmaJTextField _nameField = new RmaJTextField();
    private final JLabel _descLabel = new JLabel("Description:");
    private final RmaJDescriptionField _descField = new RmaJDescriptionField();
    private final JLabel _fileLabel = new JLabel("File:");
    private final RmaJTextField _fileField = new RmaJTextField();
    private final JButton _helpButton = new JButton("Help");
    private List<String> _existingNames = new ArrayList<>();
    private String _originalName;
    private boolean _canceled = true;

    public RenameDlg(Frame owner, boolean modal) {
        this(owner, "Rename", modal);
    }

    public RenameDlg(Dialog owner, boolean modal) {
        this(owner, "Rename", modal);
    }

    public RenameDlg(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        build();
    }

    public RenameDlg(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        build();
    }

    private void build() {
        JPanel form = new JPanel(new GridBagLayout());
        _nameLabel.setLabelFor(_nameField);
        _nameField.setColumns(25);
        _descField.setRows(3);
        _fileField.setEditable(false);
        row(form, 0, _nameLabel, _nameField);
        row(form, 1, _descLabel, new JScrollPane(_descField));
        row(form, 2, _fileLabel, _fileField);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> ok());
        cancel.addActionListener(e -> {
            _canceled = true;
            setVisible(false);
        });
        _helpButton.setEnabled(false);
        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(_helpButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(getOwner());
    }

    private static void row(JPanel p, int y, JLabel label, java.awt.Component field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = y;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 0, 5);
        p.add(label, c);
        c = (GridBagConstraints) c.clone();
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        p.add(field, c);
    }

    /** Accepts a non-blank name that is the original one or not already used. */
    private void ok() {
        String name = _nameField.getText().trim();
        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please enter a name.", "Invalid Name", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (!name.equals(_originalName)) {
            for (String used : _existingNames) {
                if (used != null && used.trim().equalsIgnoreCase(name)) {
                    JOptionPane.showMessageDialog(this, "The name \"" + name + "\" is already in use.", "Invalid Name",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
        }
        _canceled = false;
        setVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            _canceled = true;
        }
        super.setVisible(visible);
    }

    public boolean getCanceled() {
        return _canceled;
    }

    /** The entered name. */
    @Override
    public String getName() {
        return _nameField.getText();
    }

    @Override
    public void setName(String name) {
        if (_nameField == null) {
            super.setName(name);
            return;
        }
        _originalName = name;
        _nameField.setText(name);
        _nameField.selectAll();
    }

    public String getDescription() {
        return _descField.getText();
    }

    public void setDescription(String description) {
        _descField.setText(description == null ? "" : description);
    }

    public void setFileName(String fileName) {
        _fileField.setText(fileName);
    }

    public void setFileNameVisible(boolean visible) {
        _fileLabel.setVisible(visible);
        _fileField.setVisible(visible);
        pack();
    }

    /** Takes the file name row away. */
    public void removeFileComponents() {
        setFileNameVisible(false);
    }

    public void setHelpCommandVisible(boolean visible) {
        _helpButton.setVisible(visible);
    }

    public void setNameEditable(boolean editable) {
        _nameField.setEditable(editable);
    }

    public void setNameFieldDocument(Document doc) {
        String text = _nameField.getText();
        _nameField.setDocument(doc);
        _nameField.setText(text);
    }

    public void setExistingNames(List<?> names) {
        _existingNames = new ArrayList<>();
        if (names != null) {
            for (Object o : names) {
                _existingNames.add(o == null ? null : o.toString());
            }
        }
    }
}
