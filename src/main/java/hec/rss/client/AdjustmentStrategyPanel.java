/*
 * Shows, in a single row, a strategy combo box, an exclude-period checkbox and start and end date
 * fields, and moves their values to and from stored adjustment options. Either fillPanel overload
 * loads the controls from an option set, and callers read the choices back through
 * getAdjustmentStrategy, getExcludePeriod, getStartDate and getEndDate. The checkbox controls
 * whether the two date fields are enabled, both when the panel is filled and through its action
 * listener. The dates can therefore be edited only while an exclude period is selected.
 */
package hec.rss.client;

import hec.rss.client.AdjustmentOptions.AdjustmentStrategy;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import rma.swing.RmaInsets;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJLabel;

/**
 * Contains the controls for choosing the adjustment strategy and the exclude period.
 *
 */
public class AdjustmentStrategyPanel extends JPanel{

    /**
     * Holds every AdjustmentStrategy constant in declaration order, so the selected item can be
     * cast straight back to that enum.
     */
    private RmaJComboBox<AdjustmentStrategy> _strategyCombo;
    private RmaJCheckBox _excludeCheckbox;
    private RmaJCalendarField _startText;
    private RmaJCalendarField _endText;

    /**
     * buildControls must run before addActionaListeners, because the listener is attached to
     * _excludeCheckbox, which stays null until buildControls creates it.
     */
    AdjustmentStrategyPanel() {
        super();
        setLayout(new GridBagLayout());
        setBorder(new TitledBorder("Seasonal Curve Adjustment Strategy"));
        buildControls();
        addActionaListeners();
    }

    private void buildControls(){

        //  Strategy controls
        GridBagConstraints gbc = new GridBagConstraints();
        RmaJLabel _strategyLabel = new RmaJLabel("Strategy:");
        // Both gridx and gridy are RELATIVE and every gridwidth is 1, so each component is placed
        // to the right of the one added before it, in a single row.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0,5,0,0);
        add(_strategyLabel, gbc);

        // The custom renderer makes hovering over a popup entry show that strategy's HTML
        // description as a tooltip.
        _strategyCombo = new RmaJComboBox(AdjustmentStrategy.values());
        _strategyCombo.setRenderer(new AdjustmentStrategyListCellRenderer());

        _strategyCombo.setModifiable(true);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        // The combo box and the two date fields each get weightx .5, so they share any extra
        // width, while the labels and the checkbox keep weight 0 and stay at their preferred
        // width.
        gbc.weightx = .5;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0,5,0,0);
        add(_strategyCombo, gbc);

        //Exclude period controls
        _excludeCheckbox = new RmaJCheckBox("Exclude Period");
        _excludeCheckbox.setToolTipText("<html>If the Exclude Period checkbox is selected, the selected storage curve<br>" +
                "between the two given dates will never be changed</html>");
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0,5,0,0);
        add(_excludeCheckbox, gbc);

        RmaJLabel _startLabel = new RmaJLabel("Start:");
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0,5,0,0);
        add(_startLabel, gbc);

        // Dates are kept as day-and-month text such as 01Jan, with no year. The field starts
        // disabled to match the checkbox, which starts unselected.
        _startText = new RmaJCalendarField("ddMmm", "01Jan");
        _startText.setEnabled(false);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = .5;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0,5,0,0);
        add(_startText, gbc);

        RmaJLabel _endLabel = new RmaJLabel("End:");
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0,5,0,0);
        add(_endLabel, gbc);

        _endText = new RmaJCalendarField("ddMmm", "01Jan");
        _endText.setEnabled(false);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = .5;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0,5,0,0);
        add(_endText, gbc);
    }

    private void addActionaListeners() {
        _excludeCheckbox.addActionListener(event -> excludeCheckBoxSelectionChanged());
    }

    /**
     * Calling setSelected in code does not fire the checkbox's action listener. The date fields'
     * enabled state is therefore set here from the checkbox, after it has been updated.
     */
    public void fillPanel(AdjustmentOptions optionSet) {
        _strategyCombo.setSelectedItem(optionSet.getStrategy());
        _excludeCheckbox.setSelected(optionSet.isHasExcludePeriod());
        _endText.setText(optionSet.getEndDate());
        _startText.setText(optionSet.getStartDate());
        _endText.setEnabled(_excludeCheckbox.isSelected());
        _startText.setEnabled(_excludeCheckbox.isSelected());
    }
    
    /**
     * Does the same for the storage-vs-yield option set, whose getters have different names.
     */
    public void fillPanel(ReservoirStorageVsYieldAdjustmentOptions optionSet) {
        _strategyCombo.setSelectedItem(optionSet.getAdjustmentStrategy());
        _excludeCheckbox.setSelected(optionSet.getExcludePeriod());
        _endText.setText(optionSet.getEndDate());
        _startText.setText(optionSet.getStartDate());
        _endText.setEnabled(_excludeCheckbox.isSelected());
        _startText.setEnabled(_excludeCheckbox.isSelected());
    }    

    boolean getExcludePeriod() {
        return _excludeCheckbox.isSelected();
    }

    public String getStartDate() {
        return _startText.getText();
    }

    public String getEndDate() {
        return _endText.getText();
    }

   private void excludeCheckBoxSelectionChanged(){
        boolean isSelected = _excludeCheckbox.isSelected();
        setTimeControlsEnabled(isSelected);
    }

    private void setTimeControlsEnabled(boolean enabled){
        _startText.setEnabled(enabled);
        _endText.setEnabled(enabled);
    }

    /**
     * The cast relies on the combo box holding only AdjustmentStrategy values.
     */
    AdjustmentStrategy getAdjustmentStrategy() {
        return (AdjustmentStrategy) _strategyCombo.getSelectedItem();
    }
}
