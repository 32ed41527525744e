/*
 * Shows a modal dialog with a name field, filled with the given default, and OK and Cancel buttons
 * that both only hide it. After setVisible returns, getCorrelationSetName gives the trimmed name
 * entered with OK. It gives null after Cancel, after closing the window, or when the name is
 * blank.
 */
package hec.rss.plugins.montecarlo.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the name of a new correlation set, starting from a free default name. The name is null
 * when the dialog is cancelled or closed.
 */
public class newSetDialog extends JDialog
{
    private final JTextField _nameField;
    /**
     * Stays null unless OK is pressed with a non-blank field; surrounding spaces are trimmed, so "
     * Set A " becomes "Set A".
     */
    private String _correlationSetName;

    public newSetDialog(CorrelationMatrixDialog parent, String defaultSetName)
    {
        super(parent, "New Correlation Set", true);
        _nameField = new JTextField(defaultSetName, 20);
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        namePanel.add(new JLabel("Set Name:"));
        namePanel.add(_nameField);
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(e -> {
            String name = _nameField.getText().trim();
            _correlationSetName = name.isEmpty() ? null : name;
            setVisible(false);
        });
        cancelButton.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(namePanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in the name field presses OK.
        getRootPane().setDefaultButton(okButton);
        setLocationRelativeTo(parent);
    }

    public String getCorrelationSetName()
    {
        return _correlationSetName;
    }
}
