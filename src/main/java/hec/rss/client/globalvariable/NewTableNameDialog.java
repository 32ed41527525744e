/*
 * Dialog that asks for a new table name and rejects names that match an existing one when case is
 * ignored. Each key release enables or disables OK depending on whether the trimmed text is empty.
 * OK checks the trimmed name against the list given at construction and, if it is unique, hands it
 * to the consumer and disposes the dialog. Cancel disposes it without calling the consumer.
 */
package hec.rss.client.globalvariable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JOptionPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTextField;

final class NewTableNameDialog extends RmaJDialog {
    /**
     * Names to compare against; the list is read on each OK press, so it is checked as it stands
     * at that moment.
     */
    private final List<String> _existingNames;
    /**
     * Receives the trimmed, unique name just before the dialog is disposed.
     */
    private final Consumer<String> _nameConsumer;

    private ButtonCmdPanel _okCancelPanel;
    private RmaJTextField _nameField;

    NewTableNameDialog(Window owner, boolean modal, List<String> names,
                              Consumer<String> nameConsumer) {
        super(owner, "New Table", modal);
        _nameConsumer = nameConsumer;
        _existingNames = names;

        setLayout(new GridBagLayout());

        buildControls();
        addListeners();

        pack();
        // Width is fixed at 300 while the packed height is kept.
        setSize(300, getHeight());
        setLocationRelativeTo(owner);
    }

    private void addListeners() {
        _nameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                validateOkButton();
            }
        });

        _okCancelPanel.getButton(ButtonCmdPanel.OK_BUTTON).addActionListener(evt -> okAction());
        _okCancelPanel.getButton(ButtonCmdPanel.CANCEL_BUTTON).addActionListener(evt -> cancelAction());
    }

    private void cancelAction() {
        dispose();
    }

    final void validateOkButton() {
        // OK is enabled only when the trimmed text has at least one character; "  " disables it.
        _okCancelPanel.getButton(ButtonCmdPanel.OK_BUTTON)
                .setEnabled(_nameField.getText().trim().length() > 0);
    }

    private void okAction() {
        final String newName = _nameField.getText().trim();
        // Case is ignored: with an existing "Flows", entering " flows " trims to "flows" and is
        // rejected.
        boolean containsNameIgnoringCase = _existingNames.stream()
                .anyMatch(name -> name.equalsIgnoreCase(newName));
        if (containsNameIgnoringCase) {
            // On a duplicate the dialog stays open and the consumer is not called.
            JOptionPane.showMessageDialog(this,
                    newName + " already exists. Please enter a unique table name.",
                    "Duplicate Name",
                    JOptionPane.ERROR_MESSAGE);
        } else {
            _nameConsumer.accept(newName);
            dispose();
        }
    }

    private void buildControls() {
        GridBagConstraints constraints = new GridBagConstraints();

        RmaJLabel nameLabel = new RmaJLabel("Name:");
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        // -1 is GridBagConstraints.RELATIVE, making the label the next-to-last cell of its row;
        // the field's 0 (REMAINDER) then ends that row.
        constraints.gridwidth = -1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        add(nameLabel, constraints);

        _nameField = new RmaJTextField();
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 0;
        constraints.weightx = 1;
        // The field row takes all extra vertical space because the button row has weighty 0.
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.INSETS5505;
        add(_nameField, constraints);

        _okCancelPanel = new ButtonCmdPanel();
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 0;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.SOUTHEAST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.insets(5, 5, 5, 5);
        add(_okCancelPanel, constraints);
    }
}
