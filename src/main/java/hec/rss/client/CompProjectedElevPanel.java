/*
 * Edits two settings of an op set: the projection time window in hours, and whether the projected
 * reservoir elevation decides the operation zone. createControls builds the label, an integer
 * field with a minimum of 0 and a check box. setOpSet only stores the op set, fillPanel copies its
 * values into the controls and savePanel writes them back, so fillPanel needs both the controls
 * and an op set first.
 */
package hec.rss.client;

import hec.rss.model.OpSet;
import hec.rss.model.ReservoirOp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJIntegerField;

public class CompProjectedElevPanel extends DefaultJPanel implements OperationsTab {

    public CompProjectedElevPanel() {
        super(new GridBagLayout());
    }

    public void createControls() {

        GridBagConstraints gbc;
        JLabel label;
        label = new JLabel("Projected Reservoir Elevation");

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.;
        gbc.weighty = 0.;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        add(label, gbc);


        label = new JLabel("Projection Time Window (hrs):");
        label.setDisplayedMnemonic('P');
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.;
        gbc.weighty = 0.;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        add(label, gbc);

        // The field and the check box reuse the previous GridBagConstraints, so any field not
        // reset before an add carries over from the component before it.
        _projectionTimeWindowFld = new RmaJIntegerField();
        _projectionTimeWindowFld.setMinValue(0);
        _projectionTimeWindowFld.setColumns(10);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.;
        gbc.weighty = 0.;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        add(_projectionTimeWindowFld, gbc);


        _useProjectedCheck = new RmaJCheckBox("Use Projected Reservoir Elevation to determine Operation Zone");
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1.;
        // This is the only nonzero vertical weight, so the spare height goes to this last row and
        // the controls stay at the top; gridwidth 2 spans both columns.
        gbc.weighty = .001;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        add(_useProjectedCheck, gbc);

        _controlsCreated = true;
    }

    /**
     * Nothing in this panel depends on the reservoir, so the reservoir op is ignored.
     */
    public void setReservoirOp(ReservoirOp op) {
    }

    /**
     * Resets to 0 hours and unchecked, and does nothing before the controls exist.
     */
    public void clearForm() {
        if (!_controlsCreated)
            return;


        _projectionTimeWindowFld.setValue(0);
        _useProjectedCheck.setSelected(false);
    }

    public boolean areControlsCreated() {
        return _controlsCreated;
    }

    public void fillPanel()
    {
        final int projectionHours = _opSet.getCompProjElevHours();
        _projectionTimeWindowFld.setValue(projectionHours);
        _useProjectedCheck.setSelected(_opSet.useProjectedResElevForOpZone());
    }

    /**
     * Without built controls nothing is written; otherwise both values go into the op set. The
     * result is always true.
     */
    public boolean savePanel()
    {
        if (!_controlsCreated)
            return true;

        int projHrs = _projectionTimeWindowFld.getValue();
        _opSet.setCompProjElevHours(projHrs);
        _opSet.setUseProjectedResElevForOpZone(_useProjectedCheck.isSelected());
        return true;
    }

    public void setOpSet(OpSet opSet) {
        _opSet = opSet;
    }

    private RmaJIntegerField _projectionTimeWindowFld;
    private RmaJCheckBox _useProjectedCheck;
    private boolean _controlsCreated;
    private OpSet _opSet;


}
