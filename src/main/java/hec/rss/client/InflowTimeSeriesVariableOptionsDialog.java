/*
 * Edits the inflow time-series options of an induced-surcharge rule and chooses whether its lookup
 * variable is the default inflow or a user-selected variable edited through the inherited
 * IndependentVariableDialog controls. The constructor builds the inflow controls and hands the
 * finished panel to the base dialog's buildControls. fillForm copies the rule into the controls,
 * and savePanel writes them back; savePanel is reached through the panel's save override.
 * Selecting a function enables the offset and period fields from the row of INFLOW_ENABLED_STATES
 * at the combo's index. The radio buttons switch the inherited variable panels on or off.
 */
package hec.rss.client;

import hec.rss.model.IndependentVariable;
import hec.rss.model.InducedSurchargeOpRule;
import hec.rss.model.InflowTimeSeriesOptionModel;
import hec.rss.model.RssTSLocationObject;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;

public class InflowTimeSeriesVariableOptionsDialog extends IndependentVariableDialog {

	private String[] INFLOW_FUNCTION_VALUES= IndependentVariable.TS_FUNCTION_STRINGS;
	/**
	 * Read by ToolTipRenderer at the index of the row being drawn, so it needs at least one entry
	 * per item in INFLOW_FUNCTION_VALUES, in the same order, or rendering goes out of bounds.
	 */
	String[] INFLOW_FUNCTION_TOOLTIPS = new String[] {"Uses value at current compute time step",
	"Uses value at end of last time step", "Uses value offset number of hours prior to the current time step",
	"<html>Averages the value of the given number of hours starting<br>with the <b>offset</b> number of hours prior to current time step</html>",
	"<html>Maximum value over the given number of hours starting<br>the <b>offset</b> number of hours prior to the current time step</html>",
		"<html>Minimum value over the given number of hours starting<br>the <b>offset</b> number of hours prior to the current time step</html>"};
	/**
	 * One {offset enabled, period enabled} pair per function index, e.g. index 2 enables only the
	 * offset, indices 3 to 5 enable both, and indices 0 and 1 enable neither.
	 */
	private boolean[][] INFLOW_ENABLED_STATES = new boolean[][] {{false, false},{false, false},
	{true, false},{true, true},{true, true},{true, true},};
	
	private RmaJComboBox _functionCombo;
    private ButtonCmdPanel _OkCancelPanel;
  
	private RmaJDecimalField _lagFld;
	private RmaJDecimalField _periodFld;
	private InflowTimeSeriesOptionModel _inflowModel;
	private InducedSurchargeOpRule _rule;
       
	private IndependentVariable _independentVariable;
	private IndependentVariable _independentTableVariable;
	private RmaJRadioButton _useDefaultInflowRadio;
	private RmaJRadioButton _userSelectedRadio;
	private RmaJPanel _inflowPanel;

	
	
	/**
	 * dialogType goes to the base dialog, and the controls are built before the title is set.
	 */
	InflowTimeSeriesVariableOptionsDialog(Dialog parent, boolean modal, int dialogType) {
		super(parent, dialogType);
		super.setModal(modal);
		buildUIControls();
		setTitle("Inflow Time Series Options");
	}
	

	/**
	 * Selecting the function first fires the item listener that enables or disables the fields, so
	 * offset and period are written only when the chosen function uses them; for the function at
	 * index 0 both fields keep their old contents.
	 */
	public void setTimeSeriesOptions(String function, double lag, double period) {
		_functionCombo.setSelectedItem(function);
		if( _lagFld.isEnabled())
		     _lagFld.setValue(lag);
		if( _periodFld.isEnabled())
		     _periodFld.setValue(period);
	}

	
	/**
	 * Double.NEGATIVE_INFINITY marks an unset lag or period, which leaves the field as it was. The
	 * network is set before the table variable is handed to the base dialog, and the rule must
	 * also be an RssTSLocationObject for that cast to work. selectLookupTypeAction runs after the
	 * radio state is set, so the inherited panels match it.
	 */
	public void fillForm(InducedSurchargeOpRule rule) {
		_rule = rule;
		if( _rule.getIndependentVariable() != null) {
			_independentVariable = _rule.getIndependentVariable();
			_functionCombo.setSelectedItem(_independentVariable.getTimeSeriesFunction());
			if( _independentVariable.getTimeSeriesLag() != Double.NEGATIVE_INFINITY)
			     _lagFld.setValue(_independentVariable.getTimeSeriesLag());
			if( _independentVariable.getTimeSeriesPeriod() != Double.NEGATIVE_INFINITY)
			     _periodFld.setValue(_independentVariable.getTimeSeriesPeriod());
		}
		_userSelectedRadio.setSelected(_rule.useTableLookupIndependentVariable());
		if(_rule.getTableLookupIndependentVariable() != null) {
			_independentTableVariable = _rule.getTableLookupIndependentVariable();
			super.setNetwork( ((RssTSLocationObject)_rule).getSystem());
			selectLookupTypeAction();
			super.setIndependentVariable(_independentTableVariable);
		}
		if(!_rule.useTableLookupIndependentVariable()) {
			selectLookupTypeAction();
		}
	}


	/**
	 * The function is stored by its combo index, not its string, and offset and period are read
	 * even when disabled. The table-lookup variable is replaced only when User Selected is chosen;
	 * otherwise the rule keeps whatever it had.
	 */
	final void savePanel() {
		_independentVariable.setTimeSeriesOptions(_functionCombo.getSelectedIndex(), _lagFld.getValue(), _periodFld.getValue());
		_rule.setIndependentVariable(_independentVariable);
		_rule.setUseTableLookupIndependentVariable(_userSelectedRadio.isSelected());
		if(_userSelectedRadio.isSelected()) {
			_rule.setTableLookupIndependentVariable(super.getIndependentVariable());		
		}
	}
		
	/**
	 * The default inflow needs no base-class checks, so only a user-selected variable is
	 * validated.
	 */
	@Override
	protected boolean isValidDialog() {
		if(_userSelectedRadio.isSelected())
		    return super.isValidDialog();
		else 
			return true;
	}


	protected void buildUIControls() {
		// Overriding save routes the panel's save through savePanel, so it writes back to the
		// rule.
		_inflowPanel = new RmaJPanel(new GridBagLayout()) {

			@Override
			public void save() {
			   InflowTimeSeriesVariableOptionsDialog.this.savePanel();
			}
			
		  };

		JPanel inflowGroupPanel = new JPanel(new GridBagLayout());
			inflowGroupPanel.setBorder(BorderFactory.createTitledBorder("Inflow Time Series Options"));

		JLabel functionLabel = new JLabel("Function:");
		functionLabel.setDisplayedMnemonic('u');
		GridBagConstraints gbc = new GridBagConstraints();
		
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = RmaInsets.insets(5,5,0,5);

			inflowGroupPanel.add(functionLabel,gbc);

		// The items come from IndependentVariable.TS_FUNCTION_STRINGS, so their indices must line
		// up with INFLOW_FUNCTION_TOOLTIPS and INFLOW_ENABLED_STATES.
		_functionCombo = new RmaJComboBox((Object[]) INFLOW_FUNCTION_VALUES);
		_functionCombo.setRenderer(new ToolTipRenderer());
		_functionCombo.setToolTipText("");

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,0,5);

		inflowGroupPanel.add(_functionCombo,gbc);

		JLabel lagLabel = new JLabel("Offset (hours):");
		lagLabel.setDisplayedMnemonic('O');
		lagLabel.setToolTipText("Number of hours forward (+) or back (-) from current timestep (0)");
		gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,5,0,5);

		inflowGroupPanel.add(lagLabel,gbc);

		_lagFld = new RmaJDecimalField();		
		lagLabel.setLabelFor(_lagFld);
        _lagFld.setToolTipText("Number of hours forward (+) or back (-) from current timestep (0)");
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,0,5);

		inflowGroupPanel.add(_lagFld,gbc);

		JLabel periodLabel = new JLabel("Period (hours):");
		periodLabel.setDisplayedMnemonic('P');
		periodLabel.setToolTipText("Number of hours back from the Offset");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,5,0,5);

		inflowGroupPanel.add(periodLabel,gbc);

		_periodFld = new RmaJDecimalField();
		// Period cannot go below zero, while offset has no minimum because negative offsets look
		// back in time.
		_periodFld.setMinValue(0.0);
		_periodFld.setToolTipText("Number of hours back from the Offset");
		periodLabel.setLabelFor(_periodFld);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,0,5);

		inflowGroupPanel.add(_periodFld,gbc);

		_functionCombo.addItemListener(
			new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent ie) {
					if(ie.getStateChange() == ItemEvent.DESELECTED) return;  // only do once for two itemSelectionChanged events
					functionComboSelected();
				}
			}
		);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0,0,0,0);
		_inflowPanel.add(inflowGroupPanel, gbc);
		
		JPanel panel = new JPanel(new GridBagLayout());
        JLabel title = new JLabel("Variable for ESRD Lookup:");
        gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(8,0,0,0);
		panel.add(title, gbc);
		// Inflow (Default) starts selected, and the ButtonGroup below keeps the two radios
		// mutually exclusive.
		_useDefaultInflowRadio = new RmaJRadioButton("Inflow (Default)", true);
		
		// gbc is reused without being reset, so gridwidth stays 1 from the title setup.
		gbc.gridx = 1;
        gbc.gridy =0;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
		panel.add(_useDefaultInflowRadio, gbc);

        _userSelectedRadio = new RmaJRadioButton("User Selected (below)");
        gbc.gridx = 2;
        gbc.gridy =0;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
		panel.add(_userSelectedRadio, gbc);
		
		ButtonGroup cntrlTypeBtnGrp = new ButtonGroup();
		cntrlTypeBtnGrp.add(_useDefaultInflowRadio);
		cntrlTypeBtnGrp.add(_userSelectedRadio);

		ActionListener lookupRadioGrpActionLsnr = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				selectLookupTypeAction();
			}
		};

		_useDefaultInflowRadio.addActionListener(lookupRadioGrpActionLsnr);
		_userSelectedRadio.addActionListener(lookupRadioGrpActionLsnr);
		
        // Still the same gbc, so weightx of 1.0 carries over from the radio buttons.
        gbc.gridx = 0;
        gbc.gridy =1;
        gbc.gridwidth = 2;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS0000;
        _inflowPanel.add(panel, gbc);
		super.buildControls(_inflowPanel);
		
        setLocationRelativeTo(getParent());
		// The item listener fires only on a change, so this call sets the fields' starting enabled
		// state for the initial selection.
		functionComboSelected();
	}

    /**
     * Passing true to disableAllFields disables the inherited model-variable, time-series and
     * state-variable panels; passing false enables them. The release function combo follows the
     * same rule.
     */
    final void selectLookupTypeAction()
    {
    	if(_useDefaultInflowRadio.isSelected()) {
    		super._releaseFunctionCombo.setEnabled(false);
    		super._modelVariablePanel.disableAllFields(true);
    		super._timeSeriesPanel.disableAllFields(true);
    		super._stateVariablePanel.disableAllFields(true);
    	}
    	else {
    		super._releaseFunctionCombo.setEnabled(true);
    		super._modelVariablePanel.disableAllFields(false);
    		super._timeSeriesPanel.disableAllFields(false);
    		super._stateVariablePanel.disableAllFields(false);
    	}
    }
    
	/** Action method when value selected in function combo
	 *  Enables or disables the offset and period fields according to function.
	 */
	protected void functionComboSelected() {
		int index = _functionCombo.getSelectedIndex();
		// -1 means nothing is selected, so both fields are disabled.
		if(index == -1) {
			_lagFld.setEnabled(false);
			_periodFld.setEnabled(false);
			return;
		}

		boolean[] flags = INFLOW_ENABLED_STATES[index];

		_lagFld.setEnabled( flags[0]);
		_periodFld.setEnabled( flags[1]);

	}

	int getFunctionType() {
		return _functionCombo.getSelectedIndex();
	}

	double getLag() {
		return _lagFld.getValue();
	}

	double getPeriod() {
		return _periodFld.getValue();
	}


	/**
	 * Only enabled fields are checked, and the offset is checked first, so only one message
	 * appears at a time; with both fields empty the user sees just the offset prompt.
	 */
	boolean isValidForm() {
		String msg = null;
		if( _lagFld.isEnabled() && _lagFld.getText().length() == 0)
			msg = "Please enter an Offset amount";
		else if( _periodFld.isEnabled() && _periodFld.getText().length() == 0)
			msg = "Please enter a Period amount";
		if(msg != null)
			 JOptionPane.showMessageDialog(this, msg, "Incomplete Form", JOptionPane.INFORMATION_MESSAGE );
		if(msg == null) 
			return true;
		else 
			return false;
	}


	/**************************************************************************************************
	 * inner classes
	 **************************************************************************************************/
   private  class ToolTipRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value,int index, boolean isSelected,
                  boolean cellHasFocus) {
            Component comp = super.getListCellRendererComponent(list,
                    value, index, isSelected, cellHasFocus);

            if (index >= 0) {
                list.setToolTipText(INFLOW_FUNCTION_TOOLTIPS[index]);
            } else {
                list.setToolTipText("");
            }
            return comp;
        }
    }

}
