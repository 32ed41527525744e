/*
 * Edits one external-data global variable: the editable fields are the primary parameter, an
 * external data type taken from the loaded plugins, and the input/output and data-location flags.
 * addTopPanelComponents builds the controls and must run first, because it creates the blank "no
 * type" sentinel and the combos that the other methods use. fillPanel copies a variable into the
 * controls. savePanel writes the controls back to the same variable object. isValidPanel is a
 * check that runs before saving. The sentinel maps to a null data definition in both directions,
 * and a stored type whose plugin did not load is still shown and flagged.
 */
package hec.rss.client.globalvariable;

import hec.data.Parameter;
import hec.externalplugin.ExternalDataPluginManager;
import hec.externalplugin.ExternalDataType;
import hec.rss.model.globalvariable.BaseGlobalVariable;
import hec.rss.model.globalvariable.ExternalGlobalVariable;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJLabel;
import rma.swing.list.RmaListModel;

public class ExternalGlobalVariablePanel extends BaseGlobalVarPanel {

    private ExternalGlobalVariable _globalExternal;
    private RmaJComboBox<ExternalDataType> _combo;
    private RmaJComboBox<String> _paramCombo;
    private ExternalDataType _emptyExternalType;
    private JLabel _missingPluginLabel;

    public ExternalGlobalVariablePanel(GlobalVariableEditor gve) {
        super(gve);
    }

    @Override
    protected int usageTypeRemainder() {
        return GridBagConstraints.RELATIVE;
    }
    @Override
    public double usageTypeWeightX() {
        return 0.001;
    }

    @Override
    protected void addTopPanelComponents() {

        // One constraints object is reused for every component. A gridwidth of REMAINDER ends a
        // row, so the checkbox gets a row to itself, and each label (width 1) starts a row that
        // its control then closes.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, -40, 0, 5);     
        getPanel().add(_isDataLocationCheckBox, gbc);
        //new line
        RmaJLabel parameterLabel = new RmaJLabel("Primary Parameter:");  
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        getPanel().add(parameterLabel, gbc);         
        String[] params = Parameter.getAvailableParameters();
        Arrays.parallelSort(params);
        _paramCombo = new RmaJComboBox<>(params);
        _paramCombo.setModifiable(true);
        _paramCombo.setToolTipText("The fundamental Parameter of the data or the first Parameter of a multi-parameter set.");
        parameterLabel.setLabelFor(_paramCombo); 
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        getPanel().add(_paramCombo, gbc);
       // new line
        RmaJLabel sourceLabel = new RmaJLabel("Source and Data Type:");  
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        getPanel().add(sourceLabel, gbc);
        // blank entry standing for "no external data type"
        _emptyExternalType = new ExternalDataType() {
			
			@Override
			public String getSourceType() {
				return "";
			}
			
			@Override
			public String getPluginName() {
				return "";
			}
			
			@Override
		    public String toString() {
		    	return "                             ";
		    }
		};

        ExternalDataType[] types = getAvailableExternalDataTypes();
        // Types are sorted by display text. The sentinel's spaces sort ahead of any name that
        // starts with a letter or digit, so for example "   " comes before "Alpha", and the blank
        // entry usually heads the list.
        Arrays.parallelSort(types, Comparator.comparing(ExternalDataType::toString));
        _combo = new RmaJComboBox<ExternalDataType>(new RmaListModel(false, types));
        // The source combo is sized to match the parameter combo above it, so the two controls
        // line up.
        _combo.setPreferredSize(_paramCombo.getPreferredSize());
        _combo.setModifiable(true);
        sourceLabel.setLabelFor(_combo); 
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        getPanel().add(_combo, gbc);
        
        //create the "Missing Plugin" label
        _missingPluginLabel = new JLabel("aaaa");
        _missingPluginLabel.setToolTipText("The selected Plugin is missing from the install or failed to load");
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.001;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        getPanel().add(_missingPluginLabel, gbc);

        // This empty label is the only component with vertical weight, so it takes the spare
        // height and keeps the rows above it packed at the top.
        RmaJLabel unused = new RmaJLabel();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.weighty = 0.001;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        getPanel().add(unused, gbc);

    }

    /**
     * Builds the list from the supported types of every plugin that the manager reports, then
     * appends the sentinel. It depends on _emptyExternalType already existing, which
     * addTopPanelComponents ensures before its own call to this method.
     */
    private ExternalDataType[] getAvailableExternalDataTypes() {
    	List<ExternalDataType> list = new ArrayList<>();
    	
    	Set<String> pluginNames = ExternalDataPluginManager.getAvailablePluginNames();
    	for (String pluginName : pluginNames) {
    		list.addAll(ExternalDataPluginManager.getExternalDataPlugin(pluginName).getSupportedDataTypes());
    	}
    	
    	list.add(_emptyExternalType);
    	
    	return list.toArray(new ExternalDataType[0]);
    }
    
    @Override
    protected void fillPanel(GlobalVariable gv) {
        // Variables of any other type leave the controls untouched, but the modified flag is still
        // cleared below.
        if (gv instanceof ExternalGlobalVariable) {
        	// The model is rebuilt on each fill, so the list reflects the current plugins and
        	// drops any type that was added for a previously shown variable.
        	ExternalDataType[] types = getAvailableExternalDataTypes();
            Arrays.parallelSort(types, Comparator.comparing(ExternalDataType::toString));
            _combo.setModel(new RmaListModel(false, types));
            _globalExternal = (ExternalGlobalVariable) gv;
            _isDataLocationCheckBox.setSelected(_globalExternal.getIsDataLocation());
            setInput(_globalExternal.isInput());
            setDescriptionPanel(gv.getName(), gv.getDescription());
            ExternalDataType eType = _globalExternal.getExternalDataDefinition();
            RmaListModel model = (RmaListModel) _combo.getModel();
            // There are three cases: no stored definition selects the sentinel; a type that is in
            // the loaded list is selected directly; any other type is appended to the combo so the
            // stored value stays visible and is saved back unchanged.
            if (eType == null) {
            	_combo.setSelectedItem(_emptyExternalType);
            	_missingPluginLabel.setText("");
            } else if (model.contains(eType)) {
                _combo.setSelectedItem(eType);
                _missingPluginLabel.setText("");
            } else {
                _combo.addItem(eType);
                _combo.setSelectedItem(eType);
                _missingPluginLabel.setText("Selected Plugin Is Missing");
            }
            if (_globalExternal.getParameterType() != null) {
                _paramCombo.setSelectedItem(_globalExternal.getParameterType());
            } else {
                // A null parameter clears the selection, so a parameter left over from an earlier
                // variable is not shown.
                _paramCombo.setSelectedIndex(-1);          
            }
        }

        // Cleared after loading, so that the values just set in the controls are not treated as
        // unsaved edits.
        setModified(false);
    }

    @Override
    protected void savePanel() {
        // Without a loaded external variable there is nothing to write, and only the modified flag
        // is reset.
        if (_globalExternal != null) {
            _globalExternal.setName(getDescriptionPanel().getName());
            _globalExternal.setDescription(getDescriptionPanel().getDescription());
            _globalExternal.setInput(isInput());
            _globalExternal.setIsDataLocation(isDataLocationSelected());
            ExternalDataType type = (ExternalDataType) _combo.getSelectedItem();
            // Comparing by identity turns the blank entry back into a null definition. Any other
            // selection, including a type whose plugin is missing, is stored as it is.
            if (type == _emptyExternalType) {
            	_globalExternal.setExternalDataDefinition(null);
            } else {
            	_globalExternal.setExternalDataDefinition(type);
            }
            // If no parameter is selected, the variable's existing parameter is kept instead of
            // being cleared.
            if (_paramCombo.getSelectedItem() != null ) {
                _globalExternal.setParameterType(_paramCombo.getSelectedItem().toString());
            } 

        }
        setModified(false);
    }

    /**
     * An output variable needs a selected parameter type.
     */
    @Override
    protected boolean isValidPanel() {
        String message = null;
        // Input variables pass without a parameter. The check matches the usage combo's selection
        // against the literal text "Output" and shows a dialog before it returns false.
        if ("Output".equals(this.getUsageTypeCombo().getSelectedItem())) {
            if (_paramCombo.getSelectedIndex() == -1) {
                message = "Please select a Parameter Type";
            }
            if (message != null) {
                JOptionPane.showMessageDialog(this, message, "Missing Data",
                        JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }
        return true;
    }
    
    @Override
    protected String getTypeString() {
    	return GlobalVariableType.EXTERNAL.toString();
    }
}
