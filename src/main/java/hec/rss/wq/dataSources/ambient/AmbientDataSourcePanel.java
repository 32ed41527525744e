/*
 * A two-choice form for the ambient option type, using a pair of mutually exclusive radio buttons.
 * fillPanel keeps the AmbientData and selects a button from its option type string. saveForm
 * writes the selection back as one of two string constants. fillPanel must run before saveForm, or
 * saveForm returns without changing anything.
 */
package hec.rss.wq.dataSources.ambient;

import hec.rss.wq.dataSources.DataSourcePanel;
import hec.wqenginecore.dataSource.ambient.AmbientData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;

import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;

public class AmbientDataSourcePanel extends RmaJPanel implements DataSourcePanel<AmbientData> {

    /**
     * Set by fillPanel; saveForm writes into this same object rather than a copy.
     */
    private AmbientData _ambientData;
    RmaJRadioButton _averageAtJunction;
    RmaJRadioButton _averageReceivingWaters;

    public AmbientDataSourcePanel() {
        initComponents();
    }

    private void initComponents() {
        // Labels come from the package resource bundle; a missing bundle or key throws
        // MissingResourceException when the panel is built.
        _averageAtJunction = new RmaJRadioButton(ResourceBundle.getBundle("hec/rss/wq/dataSources/ambient/bundle").getString("average_at_junction.text.label"));
        _averageReceivingWaters = new RmaJRadioButton(ResourceBundle.getBundle("hec/rss/wq/dataSources/ambient/bundle").getString("average_receiving_waters.text.label"));

        // The group makes the two choices exclusive; neither is selected until fillPanel runs.
        ButtonGroup group = new ButtonGroup();
        group.add(_averageAtJunction);
        group.add(_averageReceivingWaters);

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        // With fill NONE and a NORTHWEST anchor, the horizontal weight takes up the extra width
        // while each button keeps its natural size at the left edge.
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        add(_averageAtJunction, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        // Only the last row has vertical weight, so the extra height collects below it and both
        // buttons stay at the top.
        gbc.weighty = 1.0;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        add(_averageReceivingWaters, gbc);
    }

    @Override
    public void fillPanel(AmbientData ambientData) {
        _ambientData = ambientData;
        // The constant sits on the left, so a null option type does not throw. Any value other
        // than AVERAGE_AT_JUNCTION in any letter case, including null, selects the
        // receiving-waters button.
        if ("AVERAGE_AT_JUNCTION".equalsIgnoreCase(_ambientData.getOptionType())) {
            _averageAtJunction.setSelected(true);
        } else {
            _averageReceivingWaters.setSelected(true);
        }
    }

    public void saveForm() {
        if(_ambientData == null)
            return;
        // After fillPanel one button is always selected. A loaded value of "average_at_junction"
        // is saved back in upper case.
        String optionType = _averageAtJunction.isSelected() ? "AVERAGE_AT_JUNCTION" : "AVERAGE_RECIEVING_WATER";
        _ambientData.setOptionType(optionType);
    }
}
