package hec.rss.wq.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import rma.swing.RmaJDialog;

/**
 * An editor dialog around a payload panel with OK, Apply and Cancel. Apply saves and stays open;
 * OK saves as Apply does and closes once saved, Cancel closes; both set the bound property
 * "ReturnStatus" to 1 (OK) or 0 (Cancel), on which an owner may save too. Subclasses say how the
 * payload is saved in saveForm.
 */
public class OkApplyCancelDialog extends RmaJDialog {

    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;

    protected JComponent _payload;
    private int _returnStatus = RET_CANCEL;
    private final JLabel _errorLabel = new JLabel(" ");
    protected JButton _okButton;
    protected JButton _applyButton;
    protected JButton _cancelButton;
    /**
     * Holds the command buttons at its right; subclasses may add their own at its left.
     */
    protected JPanel _buttonCmdPanel;

    public OkApplyCancelDialog(Window parent, JComponent payload, ModalityType modality) {
        super(parent, modality);
        _payload = payload;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(payload, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        _errorLabel.setForeground(Color.RED);
        south.add(_errorLabel, BorderLayout.NORTH);
        _buttonCmdPanel = new JPanel(new GridBagLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        _okButton = new JButton("OK");
        _applyButton = new JButton("Apply");
        _cancelButton = new JButton("Cancel");
        _okButton.addActionListener(e -> {
            if (saveDialog()) {
                doClose(RET_OK);
            }
        });
        _applyButton.addActionListener(e -> {
            if (saveDialog()) {
                setModified(false);
            }
        });
        _cancelButton.addActionListener(e -> cancel());
        buttons.add(_okButton);
        buttons.add(_applyButton);
        buttons.add(_cancelButton);
        _buttonCmdPanel.add(buttons, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        south.add(_buttonCmdPanel, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        pack();
        setModified(false);
    }

    /**
     * Cancel asks before unsaved changes are dropped.
     */
    private void cancel() {
        if (isModified() && JOptionPane.showConfirmDialog(this, "Discard the changes made?", getTitle(),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        doClose(RET_CANCEL);
    }

    /**
     * Saves the payload; the base saves nothing.
     */
    public void saveForm() {
    }

    /**
     * Apply: saves the form and reports whether it was saved.
     */
    public boolean saveDialog() {
        saveForm();
        return true;
    }

    /**
     * Empties the payload when nothing is left to edit; the base has nothing to empty.
     */
    public void clearForm() {
    }

    protected void doClose(int status) {
        _returnStatus = status;
        setVisible(false);
        firePropertyChange("ReturnStatus", null, Integer.valueOf(status));
        if (status == RET_OK) {
            setModified(false);
        }
    }

    public int getReturnStatus() {
        return _returnStatus;
    }

    /**
     * Apply is enabled while there are changes to apply.
     */
    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        if (_applyButton != null) {
            _applyButton.setEnabled(isModified());
        }
    }

    /**
     * Shows a message under the payload; null clears it.
     */
    public void setErrorMessage(String message) {
        _errorLabel.setText(message == null || message.isEmpty() ? " " : message);
    }
}
