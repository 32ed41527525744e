/*
 * Lays out a two-row form for a ConstantData. fillPanel copies the data's value, unit choices and
 * description into the fields and keeps the object. save writes the fields back into that same
 * object, so fillPanel has to run first. validateData lets a caller refuse the entry before
 * saving.
 */
package hec.rss.wq.dataSources.constant;

import hec.rss.wq.dataSources.DataSourcePanel;
import hec.wqenginecore.dataSource.constant.ConstantData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JLabel;

import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJPanel;
import rma.util.RMAConst;

/**
 * Edits a constant value, its units and a description. An edit fires "DssData", after which the
 * data source reads the value and units from the panel.
 */
public class ConstantDataSourcePanel extends RmaJPanel implements DataSourcePanel<ConstantData> {

    private ConstantData _data;
    private final RmaJDecimalField _valueFld = new RmaJDecimalField();
    private final RmaJComboBox _unitsCombo = new RmaJComboBox();
    private final RmaJDescriptionField _descriptionFld = new RmaJDescriptionField();

    public ConstantDataSourcePanel() {
        setLayout(new GridBagLayout());
        add(new JLabel("Value:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(_valueFld, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        add(new JLabel("Units:"), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(_unitsCombo, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(new JLabel("Description:"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(_descriptionFld, new GridBagConstraints(1, 1, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // The combo is editable, so units that are not in the available list can be typed in.
        _unitsCombo.setEditable(true);
        // Only the value and units fields fire. The description has no listener and is read only
        // by save.
        _valueFld.addActionListener(e -> firePropertyChange("DssData", null, ""));
        _unitsCombo.addActionListener(e -> firePropertyChange("DssData", null, ""));
    }

    @Override
    public void fillPanel(ConstantData data) {
        _data = data;
        // The old choices are cleared so that filling the panel again does not repeat them. A null
        // unit list leaves the combo with no choices.
        _unitsCombo.removeAllItems();
        if (data.getAvailableUnits() != null) {
            for (String units : data.getAvailableUnits()) {
                _unitsCombo.addItem(units);
            }
        }
        _unitsCombo.setSelectedItem(data.getUnits());
        _valueFld.setValue(data.getConstantValue());
        _descriptionFld.setText(data.getDescription());
    }

    public double getConstantValue() {
        return _valueFld.getValueUndefined();
    }

    public String getUnits() {
        // Returns null when nothing is selected or typed.
        Object units = _unitsCombo.getSelectedItem();
        return units != null ? units.toString() : null;
    }

    public void validateData() throws IOException {
        // Any value that RMAConst does not count as valid, such as what the field gives for an
        // unusable entry, is refused with a message.
        if (!RMAConst.isValidValue(getConstantValue())) {
            throw new IOException("Enter a constant value");
        }
    }

    @Override
    public void save() {
        // A save before any fillPanel has no object to write to and does nothing.
        if (_data == null) {
            return;
        }
        _data.setConstantValue(getConstantValue());
        _data.setUnits(getUnits());
        _data.setDescription(_descriptionFld.getText());
    }
}
