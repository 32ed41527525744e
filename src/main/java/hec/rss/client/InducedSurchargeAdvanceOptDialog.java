package hec.rss.client;

import hec.rss.server.RssComputeOptions;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJIntegerField;

/**
 * Edits the induced surcharge maximum iteration count of one RssComputeOptions. The object only
 * changes through save().
 */
public class InducedSurchargeAdvanceOptDialog extends JDialog {

    private RmaJIntegerField _iterationsFld;
    private RssComputeOptions _opt;


    InducedSurchargeAdvanceOptDialog(Dialog parent, boolean modal) {
        super(parent,modal);
        buildControls();
    }

    protected void buildControls() {
        // set the content pane layout
        getContentPane().setLayout(new GridBagLayout());
        setTitle("Global Induced Surcharge Function Options");

        // display the maximum iterations label and field
        JLabel l = new JLabel("Default Maximum Iterations:");
        l.setDisplayedMnemonic('d');

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5,5,0,5);
        add(l,gbc);

        _iterationsFld = new RmaJIntegerField();

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5,5,0,5);
        add(_iterationsFld,gbc);


        // add the button panel to this dialog
        ButtonCmdPanel cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
         gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5,5,5,5);
        add(cmdPanel,gbc);
        cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
            public void buttonCmdActionPerformed(ActionEvent evt) {
                // OK saves and then falls through to hide the dialog. Cancel hides it without
                // saving. Any other ID is ignored.
                switch (evt.getID()) {
                    case ButtonCmdPanel.OK_BUTTON:
                        save();
                        // fall through
                    case ButtonCmdPanel.CANCEL_BUTTON:
                        setVisible(false);
                        break;
                }
            }
        });

        // size the dialog and center it on the parent
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * Fill this dialog from the given compute options
     * @param opt to show
     *
     */
    public void fill(RssComputeOptions opt) {
        // A null argument leaves both the field and the earlier target unchanged.
        if(opt == null) return;
        _opt = opt;
        _iterationsFld.setValue(opt._inducedSurchargeMaxIterations);
    }

    final void save() {
        // Without a prior fill there is nothing to write to. Otherwise the object given to fill is
        // changed in place.
        if (_opt == null) return;
        _opt.setInducedSurchargeMaxIterations(_iterationsFld.getValue());
    }
}
