/*
 * First step of the Monte Carlo variable wizard. One set of radio buttons picks a random-variable
 * type, a second set picks aleatoric or epistemic uncertainty, and a disabled field shows the name
 * prefix for the chosen type. Choosing a type, by a click or through setSelectedInput, runs
 * radioButtonAction. That method updates the prefix, names the next wizard panel and tells the
 * parent dialog how many steps the wizard has, then refreshes the dialog's buttons. getType and
 * getUncertaintyType turn the selections into the integer codes the wizard reads, and
 * setSelectedInput takes the same type codes back; the constructor itself does not run
 * radioButtonAction.
 */
package hec.rss.plugins.montecarlo.client;

import hec.gui.WizardPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTextField;

public class MCVariableTypeWizardPanel extends WizardPanel {

	public static final String PANEL_NAME = "Variable Type";
	private RmaJRadioButton _inputTSButton;
	private RmaJRadioButton _ruleParamButton;
	private RmaJRadioButton _lookbackButton;
	/**
	 * Read-only display of the name prefix for the selected type.
	 */
	private RmaJTextField _variableNameField;
	/**
	 * Owning dialog; the step count and button state are pushed to it on each type change.
	 */
	private MCVariableWizardDialog _parent;
	private RmaJRadioButton _ratingCurveButton;
	private RmaJPanel _variableTypePanel;
	private RmaJRadioButton _tsMultiplierButton;
	private RmaJPanel _uncertaintyTypePanel; 
	private RmaJRadioButton _knowledgeUncertaintyButton;
	private RmaJRadioButton _naturalVariabilityButton;
	/**
	 * The script option sits in its own bordered panel but shares the type ButtonGroup, so it
	 * stays exclusive with the five other types.
	 */
	private RmaJPanel _scriptPanel;
	private RmaJRadioButton _scriptButton;
	
	public MCVariableTypeWizardPanel(MCVariableWizardDialog parent) {
		super(new GridBagLayout());
		_parent = parent;
		buildPanel();
		addActionListeners();		
	}

	/**
	 * Outer grid: title in row 0, the name panel in row 1 spanning two columns, the type and
	 * uncertainty panels side by side in row 2, and the script panel in row 3. The script panel's
	 * weighty of 1 takes all spare height, which keeps everything above it pinned to the top.
	 */
	public void buildPanel() {
		JLabel label = new JLabel("Select Variable Type");
		label.setFont(new Font(label.getFont().getName(),
				Font.BOLD, label.getFont().getSize()));
		
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
        gbc.gridy = 0;
    	gbc.insets = new Insets(5,5,0,0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(label, gbc);
		
        JPanel variableNameAndTypePanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(variableNameAndTypePanel, gbc);
        
        JLabel namelabel = new JLabel("Variable");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 0;
    	gbc.insets = new Insets(5,5,0,0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        variableNameAndTypePanel.add(namelabel, gbc);
		
        _variableNameField = new RmaJTextField();
        gbc = new GridBagConstraints();
		gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1;
    	gbc.insets = new Insets(5,5,0,5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        variableNameAndTypePanel.add(_variableNameField, gbc);
        
        // Disabled, so the prefix can change only through radioButtonAction.
        _variableNameField.setEnabled(false);
        _variableNameField.setText("Time Series Multiplier - ");
        
        _variableTypePanel = new RmaJPanel(new GridBagLayout());
        _variableTypePanel.setBorder(BorderFactory.createTitledBorder("Random Variable Type"));
        
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5500;
        add(_variableTypePanel, gbc);
        
        _tsMultiplierButton = new RmaJRadioButton("Time Series Multipliers");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = RmaInsets.INSETS0000;
        _variableTypePanel.add(_tsMultiplierButton, gbc);
        // Time series multiplier is the default type, matching the initial prefix text.
        _tsMultiplierButton.setSelected(true);
        
        _inputTSButton = new RmaJRadioButton("Input Time Series");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = RmaInsets.INSETS0000;
        _variableTypePanel.add(_inputTSButton, gbc);

        _ruleParamButton = new RmaJRadioButton("Reservoir Rule Parameter");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = RmaInsets.INSETS0000;
        _variableTypePanel.add(_ruleParamButton, gbc);
        
         _lookbackButton = new RmaJRadioButton("Lookback Value");
        gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = RmaInsets.INSETS0000;
        _variableTypePanel.add(_lookbackButton, gbc);
        
        _ratingCurveButton = new RmaJRadioButton("Rating Curve");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // weighty 1 on the last button puts the type panel's spare height below the buttons.
        gbc.weighty = 1;
        gbc.insets = RmaInsets.INSETS0000;
        _variableTypePanel.add(_ratingCurveButton, gbc); 
        
        _scriptPanel = new RmaJPanel(new GridBagLayout());
        _scriptPanel.setBorder(BorderFactory.createTitledBorder("Script Variable"));
        
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5500;
        add(_scriptPanel, gbc);
        
         // The trailing spaces widen the button's preferred width.
         _scriptButton = new RmaJRadioButton("Script                                      ");
        gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weighty = 1;
        gbc.insets = RmaInsets.INSETS0000;
        _scriptPanel.add(_scriptButton, gbc); 
        
        // One group spans both panels, so selecting any type, script included, deselects the rest.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_tsMultiplierButton);
        bg.add(_inputTSButton);
        bg.add(_ruleParamButton);
        bg.add(_lookbackButton);
        bg.add(_ratingCurveButton);
        bg.add(_scriptButton);
        
        _uncertaintyTypePanel = new RmaJPanel(new GridBagLayout());
        _uncertaintyTypePanel.setBorder(BorderFactory.createTitledBorder("Uncertainty Type (for WAT-FRA run)"));
        
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5500;
        add(_uncertaintyTypePanel, gbc);
        
        _naturalVariabilityButton = new RmaJRadioButton("Natural Variability (aleatoric)");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = RmaInsets.INSETS0000;
        _uncertaintyTypePanel.add(_naturalVariabilityButton, gbc);
        // Natural variability is the default, so getUncertaintyType returns 1 unless the epistemic
        // button has been chosen.
        _naturalVariabilityButton.setSelected(true);
        
        _knowledgeUncertaintyButton = new RmaJRadioButton("Knowledge Uncertainty (epistemic)");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = RmaInsets.INSETS0000;
        _uncertaintyTypePanel.add(_knowledgeUncertaintyButton, gbc);
        
        ButtonGroup uncertaintyButtonGroup = new ButtonGroup();
        uncertaintyButtonGroup.add(_naturalVariabilityButton);
        uncertaintyButtonGroup.add(_knowledgeUncertaintyButton);
        
	}
	
	/**
	 * Maps the selection to a type code: multiplier 4, input time series 0, rule parameter 1,
	 * lookback 2, rating curve 3, script 5. It returns -1 only if no button is selected.
	 * setSelectedInput uses the same codes, so the two methods must change together.
	 */
	public int getType(){
		if(_tsMultiplierButton.isSelected()){
			return 4;
		}
		if(_inputTSButton.isSelected()){
			return 0;
		}
		if(_ruleParamButton.isSelected()){
			return 1;
		}
		if(_lookbackButton.isSelected()){
			return 2;
		}
		if(_ratingCurveButton.isSelected()){
			return 3;
		}
		if(_scriptButton.isSelected()){
			return 5;
		}
		return -1;
	}
	
	/**
	 * Returns 1 for natural variability (aleatoric) and 0 otherwise, which means knowledge
	 * uncertainty (epistemic).
	 */
	public int getUncertaintyType(){
		if(_naturalVariabilityButton.isSelected()){
			return 1;
		}else{
			return 0;
		}
	}

	/**
	 * Every type button shares one handler, which reads the current selection rather than the
	 * event source.
	 */
	private void addActionListeners() {
		_tsMultiplierButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				radioButtonAction();
			}
		});
		_inputTSButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				radioButtonAction();
			}
		});
		_ruleParamButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				radioButtonAction();
			}
		});
		_lookbackButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				radioButtonAction();
			}
		});
		_ratingCurveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				radioButtonAction();
			}
		});
		_scriptButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				radioButtonAction();
			}
		});
	}

	/**
	 * Checks the buttons in the same order as getType; the final else covers the script button.
	 * Script gives a three-step wizard and every other type gives four. For example, Lookback sets
	 * the prefix to "Lookback Value -", the next panel to "Lookback Location and Parameter" and
	 * the steps to 4. setButtonState runs last, so the parent sees the new step count and next
	 * panel name.
	 */
	final void radioButtonAction() {
		if(_tsMultiplierButton.isSelected()){
			_variableNameField.setText("Time Series Multiplier -");
			this.setNextPanelName("TS Multiplier Location and Parameter");
			_parent.setNumberOfSteps(4);
		}else if(_inputTSButton.isSelected()){
			_variableNameField.setText("Time Series -");
			this.setNextPanelName("TS Location and Parameter");
			_parent.setNumberOfSteps(4);
		}else if(_ruleParamButton.isSelected()){
			_variableNameField.setText("Rule Parameter -");
			this.setNextPanelName("Reservior Rule Parameter");
			_parent.setNumberOfSteps(4);
		}else if(_lookbackButton.isSelected()){
			_variableNameField.setText("Lookback Value -");
			this.setNextPanelName("Lookback Location and Parameter");
			_parent.setNumberOfSteps(4);
		}else if(_ratingCurveButton.isSelected()){
			_variableNameField.setText("Rating Curve -");
			this.setNextPanelName("Rating Curve Location");
			_parent.setNumberOfSteps(4);
		}else{
			_variableNameField.setText("Script -");
			this.setNextPanelName("Script Location");
			_parent.setNumberOfSteps(3);
		}
		_parent.setButtonState();
		
	}

	/**
	 * Selects the button for a type code, then calls radioButtonAction, because setSelected does
	 * not fire the action listeners. An unknown code leaves the current selection as it is but
	 * still refreshes the prefix, next panel and step count from it.
	 */
	public void setSelectedInput(int type) {
		
		if(type==4){
			_tsMultiplierButton.setSelected(true);
		}else if(type==0){
			_inputTSButton.setSelected(true);
		}else if(type==1){
			_ruleParamButton.setSelected(true);
		}else if(type==2){
			_lookbackButton.setSelected(true);
		}else if(type==3){
			_ratingCurveButton.setSelected(true);
		}else if(type==5){
			_scriptButton.setSelected(true);
		}
		radioButtonAction();
	}

	@Override
	public String getPanelName() {
		return PANEL_NAME;
	}

	@Override
	public boolean isValidPanel() {
		// Returns true without any checks; a type and an uncertainty kind are both preselected
		// when the panel is built.
		return true;
	}
	
	/**
	 * Exposes the uncertainty buttons so callers can read or set that selection directly.
	 */
	public RmaJRadioButton getEpistemicUncertaintyRadioButton() {
		return _knowledgeUncertaintyButton;
	}
	
	public RmaJRadioButton getAleatoricUncertaintyRadioButton() {
		return _naturalVariabilityButton;
	}
}
