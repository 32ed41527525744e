/*
 * A one-row panel in which the user picks, from a combo box of junctions, the junction to copy
 * constituent data source information from. The two-argument constructor fills the combo and
 * remembers the junction that was clicked. The no-argument constructor and showInDialog leave the
 * combo empty, so getSelectedJunctionToCopyFrom then returns null. The selection is read live from
 * the combo, so it reflects the user's choice at the moment of the call.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.wq.ui.OkCancelDialog;
import hec.wqenginecore.geometry.SubDomainBoundary;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;

public class CopyJunctionConstituentsFromPanel extends JPanel {

    private JComboBox _junctionsCombo;
    private SubDomainBoundary _selectedJunctionToCopyFrom;
    private SubDomainBoundary _junctionThatWasClicked;

    /**
     * The combo has no items here, so the selection getter returns null.
     */
    public CopyJunctionConstituentsFromPanel() {
        initComponents();
    }

    /**
     * This is the correct constructor to use.
     */
    public CopyJunctionConstituentsFromPanel(SubDomainBoundary junctionThatWasClicked, List<SubDomainBoundary> junctions) {
        initComponents();
        // The combo is filled before the clicked junction is recorded. The clicked junction can
        // itself be one of the listed items.
        fillPanel(junctions);
        _junctionThatWasClicked = junctionThatWasClicked;
    }

    /**
     * Shows an empty panel, built with the no-argument constructor, in an application-modal
     * dialog. setVisible blocks until the dialog closes.
     */
    public static void showInDialog(String[] args) {
        CopyJunctionConstituentsFromPanel s = new CopyJunctionConstituentsFromPanel();
        Dialog.ModalityType mt = Dialog.DEFAULT_MODALITY_TYPE;
        OkCancelDialog ds = new OkCancelDialog(null, s, Dialog.ModalityType.APPLICATION_MODAL);
        ds.pack();
        // The minimum size is applied after pack, so it only limits later resizing by the user.
        ds.setMinimumSize(new Dimension(350, 100));
        ds.setVisible(true);
        // Runs only after the modal dialog has closed.
        ds.setDefaultCloseOperation(ds.EXIT_ON_CLOSE);
    }

    public SubDomainBoundary getJunctionThatWasClicked() {
        return _junctionThatWasClicked;
    }

    public SubDomainBoundary getSelectedJunctionToCopyFrom() {
        // Reads the combo's current item, cast to SubDomainBoundary. It is null when the combo
        // holds no items.
        return (SubDomainBoundary) _junctionsCombo.getSelectedItem();
    }

    /**
     * Initialize the dialog's UI
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        setLayout(new GridBagLayout());

        // A fixed preferred height of 35 fits the single row of label and combo.
        setPreferredSize(new Dimension(460, 35));

        //Message text
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = 1;
        // A weight of 0 with no fill keeps the label at its natural size, so all extra width goes
        // to the combo.
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        add(new JLabel("Copy all Constituent Data Source Information From:"), gridBagConstraints);

        //combo box
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        // REMAINDER ends the row. A weight of 1 with horizontal fill stretches the combo across
        // the remaining width.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        _junctionsCombo = new JComboBox();
        add(_junctionsCombo, gridBagConstraints);

    }

    private void fillPanel(List<SubDomainBoundary> junctions) {
        // The list is copied into an array, so later changes to the list do not reach the combo. A
        // non-empty model starts with its first junction selected, and items are shown through
        // their toString.
        _junctionsCombo.setModel(new DefaultComboBoxModel(junctions.toArray()));
    }
}
