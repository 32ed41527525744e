/*
 * Lays out a one-row form for a LatLongData. fillPanel copies the dust coefficient and unit
 * choices into the fields and keeps the object. save calls savePanel, which writes them back into
 * that object, so fillPanel has to run first.
 */
package hec.rss.wq.dataSources.latlong;

import hec.rss.wq.dataSources.DataSourcePanel;
import hec.wqenginecore.dataSource.latlong.LatLongData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JLabel;

import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJPanel;
import rma.util.RMAConst;

/**
 * Edits the dust coefficient and units of short wave radiation computed from a station's latitude
 * and longitude. An edit fires "DssData", after which the data source reads them from the panel.
 */
public class LatLongDataSourcePanel extends RmaJPanel implements DataSourcePanel<LatLongData> {

    private LatLongData _data;
    private final RmaJDecimalField _dustFld = new RmaJDecimalField();
    private final RmaJComboBox _unitsCombo = new RmaJComboBox();

    public LatLongDataSourcePanel() {
        setLayout(new GridBagLayout());
        add(new JLabel("Dust coefficient:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(_dustFld, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(new JLabel("Units:"), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(_unitsCombo, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The combo is editable, so units outside the available list can be typed in.
        _unitsCombo.setEditable(true);
        // Edits to either field fire the same property, which tells listeners to read the values
        // back.
        _dustFld.addActionListener(e -> firePropertyChange("DssData", null, ""));
        _unitsCombo.addActionListener(e -> firePropertyChange("DssData", null, ""));
    }

    @Override
    public void fillPanel(LatLongData data) {
        _data = data;
        // The old choices are cleared so that filling the panel again does not repeat them. A null
        // unit list leaves no choices.
        _unitsCombo.removeAllItems();
        if (data.getAvailableUnits() != null) {
            for (String units : data.getAvailableUnits()) {
                _unitsCombo.addItem(units);
            }
        }
        _unitsCombo.setSelectedItem(data.getUnits());
        _dustFld.setValue(data.getDustCoefficient());
    }

    /**
     * The default coefficient when none is entered.
     */
    public Double getDustCoefficient() {
        double dust = _dustFld.getValueUndefined();
        // A blank entry, or one that is not valid, becomes the default, so callers never receive
        // an undefined coefficient.
        return RMAConst.isValidValue(dust) ? dust : LatLongData.DEFAULT_DUST_COEFFICIENT;
    }

    public String getUnits() {
        Object units = _unitsCombo.getSelectedItem();
        // Returns null when nothing is selected or typed.
        return units != null ? units.toString() : null;
    }

    /**
     * Any entry is usable: a blank coefficient takes the default.
     */
    public void validatePanel() throws IOException {
    }

    public void savePanel() {
        // With no data set by fillPanel, nothing is saved.
        if (_data == null) {
            return;
        }
        // The value passes through getDustCoefficient, so a blank field is saved as the default
        // rather than left undefined.
        _data.setDustCoefficient(getDustCoefficient());
        _data.setUnits(getUnits());
    }

    @Override
    public void save() {
        savePanel();
    }
}
