/*
 * Wraps a caller's component in a dialog and reports how it was closed. The OK button, the Cancel
 * button and the window's close box all end in doClose, which records the status, hides the
 * dialog, notifies listeners and disposes it. OK reaches doClose only after every validator has
 * passed.
 */
package hec.rss.wq.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import rma.swing.RmaJDialog;

/**
 * Shows a panel with OK and Cancel. OK runs every validator first; a validator that throws keeps
 * the dialog open and shows its message. Closing sets the bound property "ReturnStatus" to
 * RET_OK (1) or RET_CANCEL (0).
 */
public class OkCancelDialog extends RmaJDialog {

    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;

    /**
     * Checks the panel's values when OK is pressed.
     */
    public interface Validator {
        /**
         * Throwing IOException is how a validator rejects the input, and the exception's message
         * is what the user sees.
         */
        void validate() throws IOException;
    }

    protected final JComponent _payload;
    /**
     * Validators run in the order they were added, and one added twice runs twice.
     */
    private final List<Validator> _validators = new ArrayList<>();
    /**
     * Stays RET_CANCEL until a close happens, so reading it earlier gives 0.
     */
    private int _returnStatus = RET_CANCEL;
    protected JButton _okButton;
    protected JButton _cancelButton;

    public OkCancelDialog(Window parent, JComponent payload, ModalityType modality) {
        super(parent, modality);
        _payload = payload;
        // The window listener below does the closing, so the close box reports RET_CANCEL through
        // doClose rather than just hiding.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(payload, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        _okButton = new JButton("OK");
        _cancelButton = new JButton("Cancel");
        _okButton.addActionListener(e -> okPressed());
        _cancelButton.addActionListener(e -> doClose(RET_CANCEL));
        buttons.add(_okButton);
        buttons.add(_cancelButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter clicks OK, so it also runs the validators.
        getRootPane().setDefaultButton(_okButton);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doClose(RET_CANCEL);
            }
        });
        pack();
    }

    public void addValidator(Validator validator) {
        _validators.add(validator);
    }

    public JComponent getPayload() {
        return _payload;
    }

    public int getReturnStatus() {
        return _returnStatus;
    }

    protected void okPressed() {
        try {
            // The first validator that throws stops the loop. For example, if the second of three
            // throws, the third never runs.
            for (Validator validator : _validators) {
                validator.validate();
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        doClose(RET_OK);
    }

    protected void doClose(int status) {
        // The status is set before the event fires, so a listener calling getReturnStatus sees the
        // new value.
        _returnStatus = status;
        setVisible(false);
        // Old value null, so listeners hear every close, even a repeated status.
        firePropertyChange("ReturnStatus", null, Integer.valueOf(status));
        dispose();
    }
}
