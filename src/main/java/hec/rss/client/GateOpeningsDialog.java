/*
 * Provides a dialog for editing whether an AdjustableFlow has a single maximum capacity or
 * capacities at a list of gate settings, along with those settings and their units. fillForm
 * copies the flow into the radio buttons, units combo, count combo and table, converting length
 * values from the function's unit system into the dialog's unit system; saveForm does the reverse.
 * Item events keep the table's row count and unit header in step with the combos, and they enable
 * or disable the settings controls to match the chosen radio button. OK and Cancel both commit any
 * pending table edit, record the choice in _isOk and hide the dialog; nothing here calls saveForm
 * itself.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.Function;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

public class GateOpeningsDialog extends RmaJDialog implements ItemListener, ButtonCmdPanelListener
{	

	/**
	 * The two radio buttons are joined in one ButtonGroup in buildControls, so exactly one is
	 * selected at a time.
	 */
	RmaJRadioButton _singleCapacityRadioBtn =
		new RmaJRadioButton("Specify Maximum Capacity Only");
	RmaJRadioButton _gateCapacitiesRadioBtn =
		new RmaJRadioButton("Specify Capacity at Specific Gate Openings");

	RmaJLabel _numGateSettingsLabel = new RmaJLabel("Number of Gate Settings");
	/**
	 * Holds the entries "1" to "50", so the selected index is always the gate count minus one.
	 */
	RmaJComboBox _numGateSettingsCombo = new RmaJComboBox();
	RmaJLabel _settingUnitsLabel = new RmaJLabel("Gate Setting Units");
	/**
	 * Index 0 is "Percent" and index 1 is "Length", in the order added in buildControls; fillForm
	 * and saveForm rely on this order.
	 */
	RmaJComboBox _settingUnitsCombo = new RmaJComboBox();

    /**
     * Column 0 holds read-only row numbers and column 1 holds the setting values as text.
     */
    RmaJTable _settingTable;

	
    JPanel _gateSpecPanel = new JPanel();
	ButtonCmdPanel _buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

    /**
     * Set true only by the OK command and false by Cancel; it is only a flag and does not save
     * anything.
     */
    boolean _isOk = false;
    
    /**
     * Set by fillForm and read by saveForm, so saveForm returns false until fillForm has been
     * given a non-null flow.
     */
    AdjustableFlow _adjustableFlow;

	private static Insets insetsAll = new Insets(5,5,5,5);
    private static Insets insetsLabel = new Insets(5,5,0,0);
    private static Insets insetsField = new Insets(5,5,0,5);


    
    /**
     * The controls are built immediately, but they hold no flow data until fillForm is called.
     */
    public GateOpeningsDialog(RmaJDialog rmaJDialog, boolean isModal) {
        super(rmaJDialog, isModal);
        buildControls();
    }   
	
	/**
	 * Fills all data controls with appropriate values
	 * specific to the Function adjustableFlow being edited.
	 */
	public void fillForm(AdjustableFlow adjustableFlow)
	{
	    _adjustableFlow = adjustableFlow;
		clearForm();
        if(_adjustableFlow == null)
		    return;

		if(_adjustableFlow.hasMultipleGateSettings())
			_gateCapacitiesRadioBtn.setSelected(true);
		else
			_singleCapacityRadioBtn.setSelected(true);
			
        // A parameter id other than percent or length leaves the units combo on its previous
        // selection.
        if(_adjustableFlow.getGateSettingsParamId() == Parameter.PARAMID_PERCENT)
            _settingUnitsCombo.setSelectedIndex(0);
        else if(_adjustableFlow.getGateSettingsParamId() == Parameter.PARAMID_LENGTH)
            _settingUnitsCombo.setSelectedIndex(1);

        // show gate settings in current unit system
        String settingUnitsString = Parameter.getUnitsStringForSystem(
            _adjustableFlow.getGateSettingsParamId(), getUnitSystem());
        // Replaces the "%S" placeholder header set in buildControls with the real units, for
        // example "Setting\n(%)" when the id is percent.
        String[] columnLabels = {
            " ", "Setting\n(" + settingUnitsString + ")"};
        _settingTable.setColumnLabels(columnLabels);

        double[] gateSettings;
        ParamDouble pd;
        if((gateSettings = _adjustableFlow.getGateSettings()) != null && gateSettings.length > 0)
        {
            int numGateSettings = gateSettings.length;
            // For example, three stored settings select index 2 ("3"). This selection change may
            // also fire itemStateChanged, which resizes and renumbers the table before the next
            // line does the same.
            _numGateSettingsCombo.setSelectedIndex(numGateSettings - 1);
            _settingTable.setNumRows(numGateSettings);

            // we can draw these directly, without having to convert them from the original
            // unit system (same unit system as function), as gate openings are percent or length
            // and haven't changed units between saves
            if(_adjustableFlow.getGateSettingsParamId() == Parameter.PARAMID_PERCENT)
            {
                // Percent values need no conversion, so each value is written as Double.toString
                // text, e.g. 25.0 becomes "25.0".
                for(int i = 0; i < numGateSettings; i++)
                {
                    _settingTable.setCell(Integer.toString(i+1), i, 0);
                    _settingTable.setCell(Double.toString(gateSettings[i]), i, 1);
                }
            }
            else
            {
                // need to convert length units
                pd = new ParamDouble();
                pd.setParameterId(_adjustableFlow.getGateSettingsParamId());
                // The cast requires the flow to also be a Function, or a ClassCastException is
                // thrown; the stored values are taken to be in the function's own unit system.
                pd.setUnitSystem(((Function)_adjustableFlow).getUnitSystem());
                
                for(int i = 0; i < numGateSettings; i++)
                {
                    _settingTable.setCell(Integer.toString(i+1), i, 0);
                    pd.setValue(gateSettings[i]);
                    // Converts each stored length into the dialog's unit system and formats it
                    // with two as the precision argument before it is shown.
                    String cellValue = RMAIO.setPrecision2(pd.convertToUnitSystem(getUnitSystem()), 2);
                    _settingTable.setCell(cellValue, i, 1);
                }
            }

        }
        else
        {
            // populate with default values
            _numGateSettingsCombo.setSelectedIndex(0);
            // With no stored settings, the form shows a single row numbered 1 with an empty value.
            _settingTable.setNumRows(1);
            _settingTable.setCell(Integer.toString(1), 0, 0);
            _settingTable.setCell("", 0, 1);
        }

    }

	/**
	 * Saves all data controls to appropriate values
	 * specific to the Function adjustableFlow being edited.
	 * @return boolean reflecting success of save.
	 */
	public boolean saveForm()
	{

        if(_adjustableFlow == null)
            return false;

		// set whether adjustableFlow has single max cap or multiple gate settings
		_adjustableFlow.setMultipleGateSettings(_gateCapacitiesRadioBtn.isSelected());
		// When single capacity is chosen, only the flag is updated; the gate settings and their
		// parameter id already in the flow are left as they were.
		if(_gateCapacitiesRadioBtn.isSelected())
		{
		    if(_settingUnitsCombo.getSelectedIndex() == 0)
                _adjustableFlow.setGateSettingsParamId(Parameter.PARAMID_PERCENT);
            else
                _adjustableFlow.setGateSettingsParamId(Parameter.PARAMID_LENGTH);
            // The count comes from the combo, not from the table; itemStateChanged keeps the
            // table's row count equal to it.
            int numGateSettings = _numGateSettingsCombo.getSelectedIndex() + 1;
            double [] gateSettings = new double[numGateSettings];
            ParamDouble pd;
            String settingString;
            
            if(_adjustableFlow.getGateSettingsParamId() == Parameter.PARAMID_PERCENT)
            {
                for(int i = 0; i < numGateSettings; i++)
                {
                    settingString = _settingTable.getCell(i, 1).toString();
                    if(settingString.length() > 0)
                    {
                        // Text that is not a number makes Double.parseDouble throw
                        // NumberFormatException, which propagates out of saveForm.
                        gateSettings[i] = Double.parseDouble(settingString);
                    }
                    else
                        // this is hopefully only a possibility in editing is aborted while grid in edit mode
                        gateSettings[i] = 0.0;
                }
            }
            else
            {
                // convert from specification units to unit system of function
                pd = new ParamDouble();
                pd.setParameterId(_adjustableFlow.getGateSettingsParamId());
                // The values are typed in the dialog's unit system and are stored in the
                // function's unit system, the reverse of the conversion in fillForm.
                pd.setUnitSystem(getUnitSystem());
                for(int i = 0; i < numGateSettings; i++)
                {
                    settingString = _settingTable.getCell(i, 1).toString();
                    // Unlike the percent branch, this branch has no empty-text check and passes
                    // the cell text straight to RMAIO.parseDouble.
                    pd.setValue(RMAIO.parseDouble(settingString));
                    gateSettings[i] = pd.convertToUnitSystem(((Function)_adjustableFlow).getUnitSystem());
                }
            }
               
            _adjustableFlow.setGateSettings(gateSettings);
            
		}
		// Returns true whenever a flow is present, whichever capacity mode is selected.
		return true;
	}
	
	@Override
	public void clearForm()
	{
	}

	public void setOk(boolean isOk)
	{
	    _isOk = isOk;
	}
	
	public boolean isOk()
	{
	    return _isOk;
	}
		
	@Override
	public void buttonCmdActionPerformed(ActionEvent e)
    {
		// The event id carries the button constant, which is matched against the OK and Cancel
		// flags given to the ButtonCmdPanel.
		if (e.getID() == ButtonCmdPanel.OK_BUTTON)
			cmdOK_Action();
		else if (e.getID() == ButtonCmdPanel.CANCEL_BUTTON)
			cmdCancel_Action();
		
	} 

    public void cmdOK_Action()
	{
	    // need to do before event is fired, otherwise it won't be
	    
	    // saved. It commits edit on "tab."
       _settingTable.commitEdit(true);
	    
	    setOk(true);
		setVisible(false);
	}

	public void cmdCancel_Action()
	{
        // Cancel also commits the pending edit into the table, but the flow stays unchanged unless
        // saveForm is called.
        _settingTable.commitEdit(true);
        setOk(false);
		setVisible(false);
    }
		
		
	@Override
	public void itemStateChanged(ItemEvent e)
	{
	    // Radio buttons in a group and combo boxes fire a DESELECTED event for the old choice as
	    // well, so ignoring it makes each change get handled only once.
	    if (e.getStateChange() == ItemEvent.DESELECTED)
		{
		    return;
		}	
		
	    Object eventSource = e.getSource();
		if(eventSource == _gateCapacitiesRadioBtn || eventSource == _singleCapacityRadioBtn)
		{
			capacities_StateChange();
		}
		else if(eventSource == _numGateSettingsCombo)
		{
		    // Resizes the table to the chosen count and renumbers column 0, for example index 4
		    // gives rows 1 to 5.
		    int rowCount = _numGateSettingsCombo.getSelectedIndex() + 1;
		    _settingTable.setNumRows(rowCount);
		    for (int i = 0; i < rowCount; i++)
		        _settingTable.setCell(Integer.toString(i + 1), i, 0);
		}
		else if(eventSource == _settingUnitsCombo)
		{
            String settingUnitsString;
		    // Only the column header changes here; values already in the table are not converted
		    // to the new units.
		    if(_settingUnitsCombo.getSelectedIndex() == 0)
                settingUnitsString = Parameter.getUnitsStringForSystem(
		              Parameter.PARAMID_PERCENT, getUnitSystem());
            else
                settingUnitsString = Parameter.getUnitsStringForSystem(
                    Parameter.PARAMID_LENGTH, getUnitSystem());
                     
            String[] columnLabels = {
                " ", "Setting\n(" + settingUnitsString + ")"};
            _settingTable.setColumnLabels(columnLabels);
        
		}
	}

	/**
	* Called when radio button is selected changes states
	* on the form. User should not call.
	*/
	private void capacities_StateChange()
	{
        // All controls follow the same flag, so choosing single capacity greys out the whole gate
        // settings area.
        _gateSpecPanel.setEnabled(_gateCapacitiesRadioBtn.isSelected());
		_numGateSettingsCombo.setEnabled(_gateCapacitiesRadioBtn.isSelected());
		_settingUnitsCombo.setEnabled(_gateCapacitiesRadioBtn.isSelected());

		_settingTable.setEnabled(_gateCapacitiesRadioBtn.isSelected());
		// Committing before the table is disabled keeps any value that was still being typed.
		_settingTable.commitEdit(true);
		// Gives the disabled table the look-and-feel's disabled text-field colour, so it matches
		// other disabled fields.
		_settingTable.setBackground(_gateCapacitiesRadioBtn.isSelected() ? Color.white : UIManager.getColor("TextField.disabledBackground"));

	}

	/**
	* Builds the entire form with all data controls
	* and group associations. User should not call.
	*/
	private void buildControls()
	{
		this.getContentPane().setLayout(new GridBagLayout());
        
		_singleCapacityRadioBtn.setMnemonic('S');
		_gateCapacitiesRadioBtn.setMnemonic('C');
		_numGateSettingsLabel.setDisplayedMnemonic('N');
		_numGateSettingsLabel.setLabelFor(_numGateSettingsCombo);
		_settingUnitsLabel.setDisplayedMnemonic('G');
		_settingUnitsLabel.setLabelFor(_settingUnitsCombo);
		
		this.setTitle("Gate Settings");
		this.setSize(275,350);
		
		_settingUnitsCombo.addItem("Percent");
		_settingUnitsCombo.addItem("Length");
        
        for (int i = 1; i <= 50; i++)
            _numGateSettingsCombo.addItem(Integer.toString(i));       

        // The "%S" header is a placeholder that fillForm replaces once the flow's units are known.
        String[] columnLabels = {
            " ", "Setting\n(%S)"};
        _settingTable = new RmaJTable(this, columnLabels) {
            @Override
            public Dimension getPreferredScrollableViewportSize() 
            {
                Dimension dim = super.getPreferredScrollableViewportSize();
                // Fixes the preferred viewport at 200 by 150, whatever the row count, so a long
                // list scrolls instead of enlarging the dialog.
                dim.width = 200;
                dim.height = 150;
                return dim;
            }
        };
        _settingTable.setUnitsHeaderRenderer();
        _settingTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        _settingTable.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        _settingTable.setColumnWidth(0, 25);
        _settingTable.setDoubleCellEditor();
        _settingTable.setAutoRowHeaders(true, 1);
        // Column 0 only shows the row numbers, so editing is turned off for it.
        _settingTable.setColumnEnabled(false, 0);
        
		// Same values as insetsAll, but used only for the panels placed on the content pane.
		Insets insets = new Insets(5,5,5,5);

		getContentPane().add(_singleCapacityRadioBtn, 
			new RmaGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,insetsField,0,0));
		getContentPane().add(_gateCapacitiesRadioBtn, 
			new RmaGridBagConstraints(0,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,insetsField,0,0));

        _gateSpecPanel.setLayout(new GridBagLayout());
        _gateSpecPanel.setBorder(BorderFactory.createEtchedBorder());
        _gateSpecPanel.add(_numGateSettingsLabel, 
			new RmaGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,insetsLabel,0,0));
        _gateSpecPanel.add(_numGateSettingsCombo, 
			new RmaGridBagConstraints(1,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,insetsField,0,0));
        _gateSpecPanel.add(_settingUnitsLabel, 
			new RmaGridBagConstraints(0,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,insetsLabel,0,0));
        _gateSpecPanel.add(_settingUnitsCombo, 
			new RmaGridBagConstraints(1,1,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,insetsField,0,0));
			
        _gateSpecPanel.add(_settingTable.getScrollPane(),
			new RmaGridBagConstraints(0,2,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,insetsAll,0,0));
			
        getContentPane().add(_gateSpecPanel,
			new RmaGridBagConstraints(0,2,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,insets,0,0));
		getContentPane().add(_buttonCmdPanel, 
			new RmaGridBagConstraints(0,3,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,insets,0,0));

		ButtonGroup bg = new ButtonGroup();
		bg.add(_singleCapacityRadioBtn);
		bg.add(_gateCapacitiesRadioBtn); 
		// The initial selection is made before any item listener is added, so
		// capacities_StateChange is called directly to disable the gate settings controls to
		// match.
		_singleCapacityRadioBtn.setSelected(true);
		capacities_StateChange();
		
        // The listeners are attached last, so the setup steps above do not fire itemStateChanged.
        _buttonCmdPanel.addCmdPanelListener(this);
		_singleCapacityRadioBtn.addItemListener(this);
		_gateCapacitiesRadioBtn.addItemListener(this);
		_numGateSettingsCombo.addItemListener(this);
		_settingUnitsCombo.addItemListener(this);
        _settingTable.requestFocus();
        pack();
        setLocation();
	} 
	
    
}
