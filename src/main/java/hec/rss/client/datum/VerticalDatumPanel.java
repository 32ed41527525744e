/*
 * Edits a location's vertical datum and its two NAVD88 shifts. A VerticalDatumGroupPanel spans the
 * top, with two shift fields below it. fillPanel copies the settings into mSettings. savePanel
 * builds a new copy of mSettings and overwrites the type, local name and both shifts, so any other
 * settings pass through unchanged. Before fillPanel, mSettings holds defaults.
 */
package hec.rss.client.datum;

import hec.rss.model.VerticalDatumSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaJDecimalField;

/**
 * Edits a location's vertical datum settings: the datum and its local name, and the shifts from
 * NGVD29 and from the local datum to NAVD88.
 */
public class VerticalDatumPanel extends JPanel
{
    private final VerticalDatumGroupPanel mGroupPanel = new VerticalDatumGroupPanel();
    private final RmaJDecimalField mNgvdShiftFld = new RmaJDecimalField();
    private final RmaJDecimalField mLocalShiftFld = new RmaJDecimalField();
    /**
     * The base that savePanel copies. It keeps settings the panel does not show.
     */
    private VerticalDatumSettings mSettings = new VerticalDatumSettings();

    public VerticalDatumPanel()
    {
        super(new GridBagLayout());
        // The group panel spans both columns of the form.
        GridBagConstraints c = new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
        add(mGroupPanel, c);
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 5, 0, 5);
        c.gridy = 1;
        add(new JLabel("NGVD29 Shift to NAVD88:"), c);
        c.gridy = 2;
        add(new JLabel("Local Shift to NAVD88:"), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 1;
        add(mNgvdShiftFld, c);
        c.gridy = 2;
        add(mLocalShiftFld, c);
    }

    /** Shows a copy of the settings; null shows the defaults. */
    public void fillPanel(VerticalDatumSettings settings)
    {
        mSettings = settings == null ? new VerticalDatumSettings() : new VerticalDatumSettings(settings);
        mGroupPanel.setType(mSettings.getType());
        mGroupPanel.setLocalDatumName(mSettings.getLocalName());
        mNgvdShiftFld.setValue(mSettings.getNGVDShiftToNAVD88());
        mLocalShiftFld.setValue(mSettings.getLocalShiftToNAVD88());
    }

    /** The settings as edited. */
    public VerticalDatumSettings savePanel()
    {
        // Builds a new object on each call, so saving leaves mSettings as it was.
        VerticalDatumSettings settings = new VerticalDatumSettings(mSettings);
        settings.setType(mGroupPanel.getType());
        settings.setLocalName(mGroupPanel.getLocalDatumName());
        settings.setNGVDShiftToNAVD88(mNgvdShiftFld.getValue());
        settings.setLocalShiftToNAVD88(mLocalShiftFld.getValue());
        return settings;
    }
}
