/*
 * Adds a second combo to the DSS paired-data panel, holding every SelectionType value on its own
 * row below the curve row. fillPanel and save call the parent first, then load or store the
 * selection type on the PairedCurveData the parent captured. When the data is not a
 * PairedCurveData, that field is unset and the selection step is skipped.
 */
package hec.rss.wq.dataSources.pairedData;

import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.dataSource.pairedData.SelectionType;
import hec.wqenginecore.dataSource.timeSeries.DssData;

import java.awt.GridBagConstraints;
import java.util.Objects;

import javax.swing.JLabel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;

public class PairedDataPanel extends PairedDataDSSPanel {

	private RmaJComboBox<SelectionType> _selectionTypeCombo;
	
	public PairedDataPanel() {
		super(false);
	}

    @Override
    public void fillPanel(DssData dssData) {
    	// Routes through the two-argument override so the selection type is loaded as well.
    	fillPanel(dssData, null);
    }
    
    @Override
	public void fillPanel(DssData dssData, ParameterMap parameterMap) {
		super.fillPanel(dssData, parameterMap);
		if (null!=this._pairedCurveData) {
			SelectionType selectionType=_pairedCurveData.getSelectionType();
	        // A stored null shows as UseSelectedRecord, so a later save writes that value instead
	        // of null.
	        _selectionTypeCombo.setSelectedItem(Objects.requireNonNullElse(selectionType, SelectionType.UseSelectedRecord));
		}
	}

	@Override
	public void save() {
		super.save();
		
		if (null!=this._pairedCurveData) {
			_pairedCurveData.setSelectionType((SelectionType) _selectionTypeCombo.getSelectedItem());
		}
	}


	@Override
    protected void addAccessoryFields() {
		// The parent's curve row is laid out first, so the selection row lands below it.
		super.addAccessoryFields();
		
        JLabel selectionTypeLabel = WqI18n.create("PairedDataPanel.Label.SelectionType").createJLabel();
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        add(selectionTypeLabel, gbc);

        _selectionTypeCombo = new RmaJComboBox<SelectionType>(SelectionType.values());
        _selectionTypeCombo.setModifiable(true);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.001;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        // Unlike the curve combo, this one stretches horizontally to fill its cell.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        add(_selectionTypeCombo, gbc);
	}
}
