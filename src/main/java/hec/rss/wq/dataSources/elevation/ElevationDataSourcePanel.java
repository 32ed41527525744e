/*
 * Lays out a one-row form for an ElevationData. fillPanel copies the data's elevation and unit
 * choices into the fields and keeps the object. save writes them back into that object, so
 * fillPanel has to run first. validateData lets a caller refuse an elevation that RMAConst does
 * not count as valid.
 */
package hec.rss.wq.dataSources.elevation;

import hec.rss.wq.dataSources.DataSourcePanel;
import hec.wqenginecore.dataSource.elevation.ElevationData;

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
 * Edits a station's elevation and its units. An edit fires "DssData", after which the data source
 * reads the elevation and units from the panel.
 */
public class ElevationDataSourcePanel extends RmaJPanel implements DataSourcePanel<ElevationData> {

    private ElevationData _data;
    private final RmaJDecimalField _elevationFld = new RmaJDecimalField();
    private final RmaJComboBox _unitsCombo = new RmaJComboBox();

    public ElevationDataSourcePanel() {
        setLayout(new GridBagLayout());
        add(new JLabel("Elevation:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(_elevationFld, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(new JLabel("Units:"), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(_unitsCombo, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The combo is editable, so units outside the available list can be typed in.
        _unitsCombo.setEditable(true);
        // Edits to either field fire the same property, which tells listeners to read the values
        // back.
        _elevationFld.addActionListener(e -> firePropertyChange("DssData", null, ""));
        _unitsCombo.addActionListener(e -> firePropertyChange("DssData", null, ""));
    }

    @Override
    public void fillPanel(ElevationData data) {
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
        _elevationFld.setValue(data.getElevation());
    }

    public double getElevationValue() {
        return _elevationFld.getValueUndefined();
    }

    public String getUnits() {
        // Returns null when nothing is selected or typed.
        Object units = _unitsCombo.getSelectedItem();
        return units != null ? units.toString() : null;
    }

    public void validateData() throws IOException {
        if (!RMAConst.isValidValue(getElevationValue())) {
            throw new IOException("Enter an elevation");
        }
    }

    @Override
    public void save() {
        // With no data set by fillPanel, save does nothing.
        if (_data == null) {
            return;
        }
        _data.setElevation(getElevationValue());
        _data.setUnits(getUnits());
    }
}
