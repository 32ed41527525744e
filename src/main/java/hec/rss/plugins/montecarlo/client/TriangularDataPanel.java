/*
 * Lays out three labeled decimal fields for min, mode and max in a two-column grid, one pair per
 * row, each field showing two decimal places. Each setter wraps a raw value, a parameter id and
 * the workspace unit system into a ParamDouble, then switches both field and label to the frame's
 * display unit system. Each getter reads that ParamDouble back as a plain double. The panel keeps
 * no other state and does not check that min, mode and max are in order.
 */
package hec.rss.plugins.montecarlo.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;

/**
 * Panel with min, mode and max fields for a triangular distribution.
 */
public class TriangularDataPanel extends JPanel {

    private RmaJDecimalField _leftField;
    private RmaJDecimalField _rightField;
    private RmaJDecimalField _peakField;

    private RmaJLabel _rightLabel;
    private RmaJLabel _leftLabel;
    private RmaJLabel _peakLabel;

    public TriangularDataPanel() {
        super(new GridBagLayout());
        buildPanel();
    }

    private void buildPanel() {

        _leftLabel = new RmaJLabel("Min (%S)");
        // Labels sit in column 0 with weightx 0 and no fill, while fields sit in column 1 with
        // weightx 1 and horizontal fill, so any extra width goes only to the fields.
        GridBagConstraints gdc = new GridBagConstraints();
        gdc.gridx = 0;
        gdc.gridy = 0;
        gdc.weightx = 0;
        gdc.weighty = 0;
        gdc.anchor = GridBagConstraints.NORTHWEST;
        gdc.fill = GridBagConstraints.NONE;
        gdc.insets = RmaInsets.INSETS5505;
        add(_leftLabel, gdc);
        _leftField = new RmaJDecimalField();
        _leftLabel.setLabelFor(_leftField);
        _leftField.setPrecision(2);
        // A fresh constraints object is built for each component instead of reusing the previous
        // one, so no setting carries over from the label's constraints.
        gdc = new GridBagConstraints();
        gdc.gridx = 1;
        gdc.gridy = 0;
        gdc.weightx = 1;
        gdc.weighty = 0;
        gdc.anchor = GridBagConstraints.NORTHWEST;
        gdc.fill = GridBagConstraints.HORIZONTAL;
        gdc.insets = RmaInsets.INSETS5505;
        add(_leftField, gdc);

        _peakLabel = new RmaJLabel("Mode (%S)");
        gdc = new GridBagConstraints();
        gdc.gridx = 0;
        gdc.gridy = 1;
        gdc.weightx = 0;
        gdc.weighty = 0;
        gdc.anchor = GridBagConstraints.NORTHWEST;
        gdc.fill = GridBagConstraints.NONE;
        gdc.insets = RmaInsets.INSETS5505;
        add(_peakLabel, gdc);
        _peakField = new RmaJDecimalField();
        _peakLabel.setLabelFor(_peakField);
        _peakField.setPrecision(2);
        gdc = new GridBagConstraints();
        gdc.gridx = 1;
        gdc.gridy = 1;
        gdc.weightx = 1;
        gdc.weighty = 0;
        gdc.anchor = GridBagConstraints.NORTHWEST;
        gdc.fill = GridBagConstraints.HORIZONTAL;
        gdc.insets = RmaInsets.INSETS5505;
        add(_peakField, gdc);

        _rightLabel = new RmaJLabel("Max (%S)");
        gdc = new GridBagConstraints();
        gdc.gridx = 0;
        gdc.gridy = 2;
        gdc.weightx = 0;
        gdc.weighty = 0;
        gdc.anchor = GridBagConstraints.NORTHWEST;
        gdc.fill = GridBagConstraints.NONE;
        gdc.insets = RmaInsets.INSETS5505;
        add(_rightLabel, gdc);
        _rightField = new RmaJDecimalField();
        _rightLabel.setLabelFor(_rightField);
        _rightField.setPrecision(2);
        gdc = new GridBagConstraints();
        gdc.gridx = 1;
        gdc.gridy = 2;
        gdc.weightx = 1;
        gdc.weighty = 0;
        gdc.anchor = GridBagConstraints.NORTHWEST;
        gdc.fill = GridBagConstraints.HORIZONTAL;
        gdc.insets = RmaInsets.INSETS5505;
        add(_rightField, gdc);

    }

    /**
     * Returns the max field's current value as a double; a NEGATIVE_INFINITY value is passed
     * through unchanged.
     */
    public double getRight() {
        ParamDouble right = _rightField.getParamValue();
        if (right.getValue() == Double.NEGATIVE_INFINITY) {
            return Double.NEGATIVE_INFINITY;
        }
        return right.getValue();
    }

    /**
     * The value is stored with the given parameter id in the workspace unit system, and only
     * afterwards are field and label switched to the frame's display unit system.
     */
    public void setRight(double right, int param) {

        _rightField.setValue(new ParamDouble(right, param,
                ClientApp.Workspace().getUnitSystem(), 2));
        _rightField.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
        _rightLabel.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
    }

    /**
     * Reads the min field's value the same way as getRight, with NEGATIVE_INFINITY returned as is.
     */
    public double getLeft() {
        ParamDouble left = _leftField.getParamValue();
        if (left.getValue() == Double.NEGATIVE_INFINITY) {
            return Double.NEGATIVE_INFINITY;
        }
        return left.getValue();
    }

    /**
     * Mirrors setRight for the min field, using the same parameter id handling and the same order:
     * set the value first, then the display units.
     */
    public void setLeft(double left, int param) {
        _leftField.setValue(new ParamDouble(left, param,
                ClientApp.Workspace().getUnitSystem(), 2));
        _leftField.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
        _leftLabel.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
    }

    /**
     * Reads the mode field's value, with NEGATIVE_INFINITY returned as is.
     */
    public double getPeak() {
        ParamDouble peak = _peakField.getParamValue();
        if (peak.getValue() == Double.NEGATIVE_INFINITY) {
            return Double.NEGATIVE_INFINITY;
        }
        return peak.getValue();
    }

    /**
     * Mirrors setRight for the mode field, so all three fields follow the same unit handling when
     * filled.
     */
    public void setPeak(double peak, int param) {
        _peakField.setValue(new ParamDouble(peak, param,
                ClientApp.Workspace().getUnitSystem(), 2));
        _peakField.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
        _peakLabel.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
    }
}
