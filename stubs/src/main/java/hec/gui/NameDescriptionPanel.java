// Stand-in for the maker's UI library: panel with a name field and a description field.
package hec.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTextField;

public class NameDescriptionPanel extends RmaJPanel {
    private final JLabel _nameLabel = new JLabel("Name:");
    private final RmaJTextField _nameField = new RmaJTextField();
    private final JLabel _descLabel = new JLabel("Description:");
    private final RmaJDescriptionField _descField = new RmaJDescriptionField();

    public NameDescriptionPanel() {
        this(1L);
    }

    /** @param descriptionRows the number of text rows the description shows */
    public NameDescriptionPanel(long descriptionRows) {
        super(new GridBagLayout());
        _nameLabel.setLabelFor(_nameField);
        _descLabel.setLabelFor(_descField);
        _descField.setRows((int) Math.max(1, Math.min(descriptionRows, 20)));
        add(_nameLabel, gbc(0, 0, 0, GridBagConstraints.NONE));
        add(_nameField, gbc(1, 0, 1, GridBagConstraints.HORIZONTAL));
        add(_descLabel, gbc(0, 1, 0, GridBagConstraints.NONE));
        add(new JScrollPane(_descField), gbc(1, 1, 1, GridBagConstraints.HORIZONTAL));
    }

    private static GridBagConstraints gbc(int x, int y, double wx, int fill) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.weightx = wx;
        c.fill = fill;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 0, 5);
        return c;
    }

    /** The name typed in the name field. */
    @Override
    public String getName() {
        return _nameField == null ? super.getName() : _nameField.getText();
    }

    @Override
    public void setName(String name) {
        if (_nameField == null) {
            super.setName(name);
        } else {
            _nameField.setText(name);
        }
    }

    public String getDescription() {
        return _descField.getText();
    }

    public void setDescription(String description) {
        _descField.setText(description == null ? "" : description);
    }

    public RmaJTextField getNameField() {
        return _nameField;
    }

    public void setNameDocument(Document doc) {
        String text = _nameField.getText();
        _nameField.setDocument(doc);
        _nameField.setText(text);
    }

    public void setNameEditable(boolean editable) {
        _nameField.setEditable(editable);
    }

    public void setNameLabel(String label) {
        _nameLabel.setText(label);
    }

    public void setNameLabelMnemonic(char c) {
        _nameLabel.setDisplayedMnemonic(c);
    }

    public void addNameFocusListener(FocusListener l) {
        _nameField.addFocusListener(l);
    }
}
