/*
 * Shows a dialog that edits one DownstreamOptions object in place. The settings it covers are the
 * attenuation-correction weights and method, the rate-of-change constraint and the routing time
 * window. The constructor builds the Swing controls, attaches listeners, copies the options into
 * the controls with fill and then packs the window. The checkbox and radio listeners only enable
 * or disable dependent fields. Field values reach the options object only when OK runs saveForm,
 * while Reset Parameters resets the object itself and refills the form. isCanceled then tells the
 * caller which of the two command buttons closed the dialog.
 */
package hec.rss.client;

import hec.appInterface.AppDaddy;
import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.DownstreamOptions;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;

public class DefaultDownstreamOptionsEditor extends RmaJDialog
{
	private ButtonCmdPanel _cmdPanel;
	/**
	 * Set to false by OK and to true by Cancel; nothing else in this class writes it, so it keeps
	 * its initial false until one of those buttons is pressed.
	 */
	protected boolean _canceled;
	private JPanel _attenuationPanel;
	private JRadioButton _option1Radio;
	/**
	 * The three option-1 inputs; radioOptionAction enables them only while the option-1 radio is
	 * selected.
	 */
	private RmaJIntegerField _lagSpaceMaxIterations;
	private RmaJDecimalField _lagSpaceAbsFlowTol;
	private RmaJDecimalField _lagSpaceFractionLimit;
	private JRadioButton _option2Radio;
	/**
	 * The two option-2 inputs; radioOptionAction enables them only while the option-2 radio is
	 * selected.
	 */
	private RmaJIntegerField _predictorMaxIterations;
	private RmaJDecimalField _predictionCorrectionFactor;
	private JRadioButton _option3Radio;
	private JPanel _rocPanel;
	private RmaJCheckBox _considerROCCheckbox;
	private RmaJIntegerField _rocMaxLookahead;
	private JPanel _rtwPanel;
	private RmaJCheckBox _considerRTWCheckbox;
	private RmaJDecimalField _rtwMultiplier;
	private RmaJButton _resetDefaultsButton;
	/**
	 * Options object supplied by the caller and edited in place: fill reads it, while saveForm and
	 * resetStaticDefaultsAction write to it, so the caller sees the changes through its own
	 * reference.
	 */
	private DownstreamOptions _defaultOps;
	/**
	 * The four attenuation weights; they are always enabled and are copied to and from the options
	 * object without any scaling.
	 */
	private RmaJDecimalField _weightModelField;
	private RmaJDecimalField _weightRegField;
	private RmaJDecimalField _weightLimField;
	private RmaJDecimalField _weightZeroInField;

	/**
	 * The order of calls matters: buildControls creates every field that addListeners and fill
	 * dereference, and fill runs before pack so the window is sized with its content in place. The
	 * isVisible argument is not read here.
	 */
	public DefaultDownstreamOptionsEditor( RmaJDialog parentDialog, DownstreamOptions defaultOps, boolean isVisible)
	{
		super(parentDialog, true);
		_defaultOps = defaultOps;
		buildControls();
		addListeners();
		// Loads the options into the controls and sets the enabled state of the dependent fields
		// to match the loaded radio and checkbox selection.
		fill();
		pack();
	}

	private void buildControls()
	{
		// Content-pane grid: an empty panel in row 0, attenuation in row 2, rate of change in row
		// 3, routing time window in row 4, and the reset and command buttons in row 15.
		// GridBagLayout gives empty rows no height, so the row gaps leave no gaps on screen.
		this.getContentPane().setLayout(new GridBagLayout());
		setTitle("Global Downstream Options");
		JPanel tempPanel;
		JLabel tempLabel;

		tempPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// An empty placeholder spanning both columns at the top; it holds no controls, so its only
		// effect is its insets in the layout.
		c.gridx = 0; c.gridy = 0;
		c.weightx = .01; c.weighty = 0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5505;
		getContentPane().add(tempPanel, c);

		// Downstream Options
		_attenuationPanel = new JPanel(new GridBagLayout());
		{
			GridBagConstraints attenuationPanelConstraints = new GridBagConstraints();
			_attenuationPanel.setBorder(new TitledBorder("Correct for Attenuation"));
			// Placed in row 2 and spanning both columns, so it stretches across the reset-button
			// column and the command-panel column.
			attenuationPanelConstraints.gridx = 0; attenuationPanelConstraints.gridy = 2;
			attenuationPanelConstraints.weightx = 0; attenuationPanelConstraints.weighty = 0;
			attenuationPanelConstraints.gridwidth = 2;
			attenuationPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
			attenuationPanelConstraints.fill = GridBagConstraints.BOTH;
			attenuationPanelConstraints.insets = RmaInsets.INSETS5505;
			getContentPane().add(_attenuationPanel, attenuationPanelConstraints);

			// Model Weight
			JPanel modelPanel = new JPanel(new GridBagLayout());
			{
			    GridBagConstraints modelPanelConstraints = new GridBagConstraints();
			    // Inside the attenuation panel, the weight block sits in row 0, the three option
			    // panels in rows 1 to 3, and the labels and fields in each block form a two-column
			    // grid.
			    modelPanelConstraints.gridx = 0; modelPanelConstraints.gridy = 0;
				modelPanelConstraints.weightx = 0; modelPanelConstraints.weighty = 0;
				modelPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
				modelPanelConstraints.fill = GridBagConstraints.BOTH;
				modelPanelConstraints.insets = RmaInsets.INSETS5505;
			    _attenuationPanel.add(modelPanel, modelPanelConstraints);

			    tempLabel = new JLabel("Model Weight");
					GridBagConstraints tempLabelConstraints = new GridBagConstraints();
					tempLabelConstraints.gridx = 0; tempLabelConstraints.gridy = 0;
					tempLabelConstraints.weightx = 0; tempLabelConstraints.weighty = 0;
					tempLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
					tempLabelConstraints.fill = GridBagConstraints.NONE;
					tempLabelConstraints.insets = RmaInsets.INSETS5505;
				modelPanel.add(tempLabel, tempLabelConstraints);

				_weightModelField = new RmaJDecimalField();
				// Each weight field is given the client unit system through the same call used for
				// the flow-tolerance field below.
				_weightModelField.setDisplayUnitsSystem(AppDaddy.getApp().getClientUnitSystem());
				// setLabelFor links the label to its field for accessibility, and a label
				// mnemonic, if one is set, moves focus to that field; the same pattern repeats for
				// every label below.
				tempLabel.setLabelFor(_weightModelField);
					GridBagConstraints modelWeightFieldConstraints = new GridBagConstraints();
					modelWeightFieldConstraints.gridx = 1; modelWeightFieldConstraints.gridy = 0;
					modelWeightFieldConstraints.weightx = 1; modelWeightFieldConstraints.weighty = 0;
					modelWeightFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
					modelWeightFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
					modelWeightFieldConstraints.insets = RmaInsets.INSETS5505;
				modelPanel.add(_weightModelField, modelWeightFieldConstraints);

				// Regularization Weight
			    tempLabel = new JLabel("Regularization Weight");
					GridBagConstraints tempLabelConstraints1 = new GridBagConstraints();
					tempLabelConstraints1.gridx = 0; tempLabelConstraints1.gridy = 1;
					tempLabelConstraints1.weightx = 0; tempLabelConstraints1.weighty = 0;
					tempLabelConstraints1.anchor = GridBagConstraints.NORTHWEST;
					tempLabelConstraints1.fill = GridBagConstraints.NONE;
					tempLabelConstraints1.insets = RmaInsets.INSETS5505;
				modelPanel.add(tempLabel, tempLabelConstraints1);

				_weightRegField = new RmaJDecimalField();
				_weightRegField.setDisplayUnitsSystem(AppDaddy.getApp().getClientUnitSystem());
				tempLabel.setLabelFor(_weightRegField);
					GridBagConstraints weigtRegFieldConstraints = new GridBagConstraints();
					weigtRegFieldConstraints.gridx = 1; weigtRegFieldConstraints.gridy = 1;
					weigtRegFieldConstraints.weightx = 1; weigtRegFieldConstraints.weighty = 0;
					weigtRegFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
					weigtRegFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
					weigtRegFieldConstraints.insets = RmaInsets.INSETS5505;
				modelPanel.add(_weightRegField, weigtRegFieldConstraints);

			    // Min/Max Constraint Weight
			    tempLabel = new JLabel("Min/Max Constraint Weight");
					GridBagConstraints tempLabelConstraints2 = new GridBagConstraints();
					tempLabelConstraints2.gridx = 0; tempLabelConstraints2.gridy = 2;
					tempLabelConstraints2.weightx = 0; tempLabelConstraints2.weighty = 0;
					tempLabelConstraints2.anchor = GridBagConstraints.NORTHWEST;
					tempLabelConstraints2.fill = GridBagConstraints.NONE;
					tempLabelConstraints2.insets = RmaInsets.INSETS5505;
				modelPanel.add(tempLabel, tempLabelConstraints2);

				_weightLimField = new RmaJDecimalField();
				_weightLimField.setDisplayUnitsSystem(AppDaddy.getApp().getClientUnitSystem());
				tempLabel.setLabelFor(_weightLimField);
					GridBagConstraints weigtLimFieldConstraints = new GridBagConstraints();
					weigtLimFieldConstraints.gridx = 1; weigtLimFieldConstraints.gridy = 2;
					weigtLimFieldConstraints.weightx = 1; weigtLimFieldConstraints.weighty = 0;
					weigtLimFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
					weigtLimFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
					weigtLimFieldConstraints.insets = RmaInsets.INSETS5505;
				modelPanel.add(_weightLimField, weigtLimFieldConstraints);
				
			    // Inflow >=0 Constraint Weight
			    tempLabel = new JLabel("Inflow >=0 Constraint Weight");
					GridBagConstraints tempLabelConstraints3 = new GridBagConstraints();
					tempLabelConstraints3.gridx = 0; tempLabelConstraints3.gridy = 3;
					tempLabelConstraints3.weightx = 0; tempLabelConstraints3.weighty = 0;
					tempLabelConstraints3.anchor = GridBagConstraints.NORTHWEST;
					tempLabelConstraints3.fill = GridBagConstraints.NONE;
					tempLabelConstraints3.insets = RmaInsets.INSETS5505;
				modelPanel.add(tempLabel, tempLabelConstraints3);

				_weightZeroInField = new RmaJDecimalField();
				_weightZeroInField.setDisplayUnitsSystem(AppDaddy.getApp().getClientUnitSystem());
				tempLabel.setLabelFor(_weightZeroInField);
					GridBagConstraints weightZeroInFieldConstraints = new GridBagConstraints();
					weightZeroInFieldConstraints.gridx = 1; weightZeroInFieldConstraints.gridy = 3;
					weightZeroInFieldConstraints.weightx = 1; weightZeroInFieldConstraints.weighty = 0;
					weightZeroInFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
					weightZeroInFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
					weightZeroInFieldConstraints.insets = RmaInsets.INSETS5505;
				modelPanel.add(_weightZeroInField, weightZeroInFieldConstraints);
			}

			// Option 1 (lagged space adjustment)
			JPanel option1Panel = new JPanel(new GridBagLayout());
			{
			    GridBagConstraints option1PanelConstraints = new GridBagConstraints();
			    // Row 1 of the attenuation panel, below the weights; the radio is in row 0 and its
			    // three parameter rows follow it inside this panel.
			    option1PanelConstraints.gridx = 0; option1PanelConstraints.gridy = 1;
			    option1PanelConstraints.weightx = 0; option1PanelConstraints.weighty = 0;
			    option1PanelConstraints.anchor = GridBagConstraints.NORTHWEST;
			    option1PanelConstraints.fill = GridBagConstraints.BOTH;
			    option1PanelConstraints.insets = RmaInsets.INSETS5505;
			    _attenuationPanel.add(option1Panel, option1PanelConstraints);

			    _option1Radio = new JRadioButton("Option 1 (Lagged Space Adjustment)");
					GridBagConstraints option1RadioConstraints = new GridBagConstraints();
					option1RadioConstraints.gridx = 0; option1RadioConstraints.gridy = 0;
					option1RadioConstraints.weightx = 0; option1RadioConstraints.weighty = 0;
					option1RadioConstraints.anchor = GridBagConstraints.NORTHWEST;
					option1RadioConstraints.fill = GridBagConstraints.HORIZONTAL;
					option1RadioConstraints.insets = RmaInsets.INSETS0505;
			    option1Panel.add(_option1Radio, option1RadioConstraints);
			    
			    tempLabel = new JLabel("   Max Iterations:");
			    	GridBagConstraints tempLabelConstraints4 = new GridBagConstraints();
					tempLabelConstraints4.gridx = 0; tempLabelConstraints4.gridy = 1;
					tempLabelConstraints4.weightx = 0; tempLabelConstraints4.weighty = 0;
					tempLabelConstraints4.anchor = GridBagConstraints.NORTHWEST;
					tempLabelConstraints4.fill = GridBagConstraints.NONE;
					tempLabelConstraints4.insets = RmaInsets.INSETS5505;
			    option1Panel.add(tempLabel, tempLabelConstraints4);

			    _lagSpaceMaxIterations = new RmaJIntegerField();
			    tempLabel.setLabelFor(_lagSpaceMaxIterations);
			    	GridBagConstraints lagSpaceMaxIterationsConstraints = new GridBagConstraints();
			    	lagSpaceMaxIterationsConstraints.gridx = 1; lagSpaceMaxIterationsConstraints.gridy = 1;
			    	lagSpaceMaxIterationsConstraints.weightx = 0; lagSpaceMaxIterationsConstraints.weighty = 0;
			    	lagSpaceMaxIterationsConstraints.anchor = GridBagConstraints.NORTHWEST;
			    	lagSpaceMaxIterationsConstraints.fill = GridBagConstraints.HORIZONTAL;
			    	lagSpaceMaxIterationsConstraints.insets = RmaInsets.INSETS5505;
					// Adds 100 pixels to this field's minimum width; because the tolerance and
					// fraction fields share column 1 and fill horizontally, they are widened to
					// match.
					lagSpaceMaxIterationsConstraints.ipadx = 100;
			    option1Panel.add(_lagSpaceMaxIterations, lagSpaceMaxIterationsConstraints);

			    // _lagSpaceAbsFlowTol
			    tempLabel = new RmaJLabel("   Absolute Flow Tolerance (%S):");
			    ((RmaJLabel)tempLabel).setDisplayUnitsSystem(AppDaddy.getApp().getClientUnitSystem());
			    	GridBagConstraints tempLabelConstraints5 = new GridBagConstraints();
					tempLabelConstraints5.gridx = 0; tempLabelConstraints5.gridy = 2;
					tempLabelConstraints5.weightx = 0; tempLabelConstraints5.weighty = 0;
					tempLabelConstraints5.anchor = GridBagConstraints.NORTHWEST;
					tempLabelConstraints5.fill = GridBagConstraints.NONE;
					tempLabelConstraints5.insets = RmaInsets.INSETS5505;
			    option1Panel.add(tempLabel, tempLabelConstraints5);

			    _lagSpaceAbsFlowTol = new RmaJDecimalField();
			    // Shown in the client unit system. fill and saveForm convert between that and the
			    // workspace unit system, so the number in the options object is in workspace
			    // units.
			    _lagSpaceAbsFlowTol.setDisplayUnitsSystem(AppDaddy.getApp().getClientUnitSystem());
			    tempLabel.setLabelFor(_lagSpaceAbsFlowTol);
			    	GridBagConstraints lagSpaceAbsFlowTolConstraints = new GridBagConstraints();
			    	lagSpaceAbsFlowTolConstraints.gridx = 1; lagSpaceAbsFlowTolConstraints.gridy = 2;
			    	lagSpaceAbsFlowTolConstraints.weightx = 0; lagSpaceAbsFlowTolConstraints.weighty = 0;
			    	lagSpaceAbsFlowTolConstraints.anchor = GridBagConstraints.NORTHWEST;
			    	lagSpaceAbsFlowTolConstraints.fill = GridBagConstraints.HORIZONTAL;
			    	lagSpaceAbsFlowTolConstraints.insets = RmaInsets.INSETS5505;
			    	option1Panel.add(_lagSpaceAbsFlowTol, lagSpaceAbsFlowTolConstraints);

			    // fraction limit
			    tempLabel = new JLabel("   Tolerance Fraction of Limit (%):");
			    	GridBagConstraints tempLabelConstraints6 = new GridBagConstraints();
					tempLabelConstraints6.gridx = 0; tempLabelConstraints6.gridy = 3;
					tempLabelConstraints6.weightx = 0; tempLabelConstraints6.weighty = 0;
					tempLabelConstraints6.anchor = GridBagConstraints.NORTHWEST;
					tempLabelConstraints6.fill = GridBagConstraints.NONE;
					tempLabelConstraints6.insets = RmaInsets.INSETS5505;
			    option1Panel.add(tempLabel, tempLabelConstraints6);

			    _lagSpaceFractionLimit = new RmaJDecimalField();
			    // The field works in percent (0 to 100); fill multiplies the stored fraction by
			    // 100 and saveForm divides a positive entry by 100, so 25 on screen is 0.25 in the
			    // options object.
			    _lagSpaceFractionLimit.setMinValue(0.0);
			    _lagSpaceFractionLimit.setMaxValue(100);
			    tempLabel.setLabelFor(_lagSpaceFractionLimit);
					GridBagConstraints lagSpaceFractionLimitConstraints = new GridBagConstraints();
					lagSpaceFractionLimitConstraints.gridx = 1; lagSpaceFractionLimitConstraints.gridy = 3;
					// The only row in this panel with weighty 1, so any extra height collects here
					// and the rows above stay packed at the top.
					lagSpaceFractionLimitConstraints.weightx = 1; lagSpaceFractionLimitConstraints.weighty = 1;
					lagSpaceFractionLimitConstraints.anchor = GridBagConstraints.NORTHWEST;
					lagSpaceFractionLimitConstraints.fill = GridBagConstraints.HORIZONTAL;
					lagSpaceFractionLimitConstraints.insets = RmaInsets.INSETS5505;
				option1Panel.add(_lagSpaceFractionLimit, lagSpaceFractionLimitConstraints);
			}

			// Option 2 (Predictor Corrector)
			JPanel option2Panel = new JPanel(new GridBagLayout());
			{
				GridBagConstraints option2PanelConstraints = new GridBagConstraints();
				option2PanelConstraints.gridx = 0; option2PanelConstraints.gridy = 2;
				option2PanelConstraints.weightx = 0; option2PanelConstraints.weighty = 0;
				option2PanelConstraints.anchor = GridBagConstraints.NORTHWEST;
				option2PanelConstraints.fill = GridBagConstraints.BOTH;
				option2PanelConstraints.insets = RmaInsets.INSETS5505;
				_attenuationPanel.add(option2Panel, option2PanelConstraints);

				_option2Radio = new JRadioButton("Option 2 (Predictor Corrector)");
				GridBagConstraints option2RadioConstraints = new GridBagConstraints();
				option2RadioConstraints.gridx = 0; option2RadioConstraints.gridy = 0;
				option2RadioConstraints.weightx = 0; option2RadioConstraints.weighty = 0;
				option2RadioConstraints.anchor = GridBagConstraints.NORTHWEST;
				option2RadioConstraints.fill = GridBagConstraints.HORIZONTAL;
				option2RadioConstraints.insets = RmaInsets.INSETS5505;
				option2Panel.add(_option2Radio, option2RadioConstraints);

				tempLabel = new JLabel("   Max Iterations");
					GridBagConstraints tempLabelConstraints7 = new GridBagConstraints();
					tempLabelConstraints7.gridx = 0; tempLabelConstraints7.gridy = 1;
					tempLabelConstraints7.weightx = 0; tempLabelConstraints7.weighty = 0;
					tempLabelConstraints7.anchor = GridBagConstraints.NORTHWEST;
					tempLabelConstraints7.fill = GridBagConstraints.NONE;
					tempLabelConstraints7.insets = RmaInsets.INSETS5505;
				option2Panel.add(tempLabel, tempLabelConstraints7);

				_predictorMaxIterations = new RmaJIntegerField();
				tempLabel.setLabelFor(_predictorMaxIterations);
					GridBagConstraints predictorMaxIterationsConstraints = new GridBagConstraints();
					predictorMaxIterationsConstraints.gridx = 1; predictorMaxIterationsConstraints.gridy = 1;
					predictorMaxIterationsConstraints.weightx = 0; predictorMaxIterationsConstraints.weighty = 0;
					predictorMaxIterationsConstraints.anchor = GridBagConstraints.NORTHWEST;
					predictorMaxIterationsConstraints.fill = GridBagConstraints.HORIZONTAL;
					predictorMaxIterationsConstraints.insets = RmaInsets.INSETS5505;
				option2Panel.add(_predictorMaxIterations, predictorMaxIterationsConstraints);

				// predictCorrectFactor
				tempLabel = new JLabel("   Correction Factor (0.0-1.0):");
					GridBagConstraints tempLabelConstraints8 = new GridBagConstraints();
					tempLabelConstraints8.gridx = 0; tempLabelConstraints8.gridy = 2;
					tempLabelConstraints8.weightx = 0; tempLabelConstraints8.weighty = 0;
					tempLabelConstraints8.anchor = GridBagConstraints.NORTHWEST;
					tempLabelConstraints8.fill = GridBagConstraints.NONE;
					tempLabelConstraints8.insets = RmaInsets.INSETS5505;
				option2Panel.add(tempLabel, tempLabelConstraints8);

				_predictionCorrectionFactor = new RmaJDecimalField();
				// Unlike the fraction limit, this factor is entered and stored on the same 0.0 to
				// 1.0 scale, with no conversion in fill or saveForm.
				_predictionCorrectionFactor.setMaxValue(1.0);
				_predictionCorrectionFactor.setMinValue(0.0);
				tempLabel.setLabelFor(_predictionCorrectionFactor);
					GridBagConstraints predictionCorrectionFactorConstraints = new GridBagConstraints();
					predictionCorrectionFactorConstraints.gridx = 1; predictionCorrectionFactorConstraints.gridy = 2;
					predictionCorrectionFactorConstraints.weightx = 1; predictionCorrectionFactorConstraints.weighty = 1;
					predictionCorrectionFactorConstraints.anchor = GridBagConstraints.NORTHWEST;
					predictionCorrectionFactorConstraints.fill = GridBagConstraints.HORIZONTAL;
					predictionCorrectionFactorConstraints.insets = RmaInsets.INSETS5505;
				option2Panel.add(_predictionCorrectionFactor, predictionCorrectionFactorConstraints);
			}

			// Option 3
			JPanel option3Panel = new JPanel(new GridBagLayout());
			{
					GridBagConstraints option3PanelConstraints = new GridBagConstraints();
					option3PanelConstraints.gridx = 0; option3PanelConstraints.gridy = 3;
					// Last row of the attenuation panel with weights of 1, so it takes any spare
					// space and keeps options 1 and 2 at their preferred size at the top left.
					option3PanelConstraints.weightx = 1; option3PanelConstraints.weighty = 1;
					option3PanelConstraints.anchor = GridBagConstraints.NORTHWEST;
					option3PanelConstraints.fill = GridBagConstraints.BOTH;
					option3PanelConstraints.insets = RmaInsets.INSETS5505;
				_attenuationPanel.add(option3Panel, option3PanelConstraints);

			    _option3Radio = new JRadioButton("Option 3 (PEST Correction)");
					GridBagConstraints option3RadioConstraints = new GridBagConstraints();
					option3RadioConstraints.gridx = 0; option3RadioConstraints.gridy = 0;
					option3RadioConstraints.weightx = 1; option3RadioConstraints.weighty = 1;
					option3RadioConstraints.anchor = GridBagConstraints.NORTHWEST;
					option3RadioConstraints.fill = GridBagConstraints.HORIZONTAL;
					option3RadioConstraints.insets = RmaInsets.INSETS5505;
			    // show pest option only if the system property is true
				final boolean HAS_DS_PEST_OPTION = Boolean.getBoolean("PriroVan.HasDSPestOption");
			    // Only the adding of the radio to the panel depends on the property; the radio is
			    // still created, grouped and listened to, and fill and saveForm still read and set
			    // it.
			    if(HAS_DS_PEST_OPTION)
			        option3Panel.add(_option3Radio, option3RadioConstraints);
			}

			// The group allows at most one of the three radios to be selected; it does not force
			// one, so all three can start unselected if fill selects none.
			ButtonGroup radioGroup = new ButtonGroup();
			radioGroup.add(_option1Radio);
			radioGroup.add(_option2Radio);
			radioGroup.add(_option3Radio);
		}

		// Rate of Change Options
		{
			_rocPanel = new JPanel(new GridBagLayout());
				GridBagConstraints rocPanelConstraints = new GridBagConstraints();
			_rocPanel.setBorder(new TitledBorder("Rate of Change Constraints"));
				// Row 3 of the content pane, directly below the attenuation panel, spanning both
				// columns.
				rocPanelConstraints.gridx = 0; rocPanelConstraints.gridy = 3;
				rocPanelConstraints.weightx = 0; rocPanelConstraints.weighty = 0;
				rocPanelConstraints.gridwidth = 2;
				rocPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
				rocPanelConstraints.fill = GridBagConstraints.BOTH;
				rocPanelConstraints.insets = RmaInsets.INSETS5505;
			getContentPane().add(_rocPanel, rocPanelConstraints);

			// Consider ROC Constraints
			_considerROCCheckbox = new RmaJCheckBox("Consider ROC Constraints");
				GridBagConstraints considerROCCheckboxConstraints = new GridBagConstraints();
				considerROCCheckboxConstraints.gridx = 0; considerROCCheckboxConstraints.gridy = 0;
				considerROCCheckboxConstraints.weightx = 0; considerROCCheckboxConstraints.weighty = 0;
				considerROCCheckboxConstraints.gridwidth = 2;
				considerROCCheckboxConstraints.anchor = GridBagConstraints.NORTHWEST;
				considerROCCheckboxConstraints.fill = GridBagConstraints.HORIZONTAL;
				considerROCCheckboxConstraints.insets = RmaInsets.INSETS5505;
			_rocPanel.add(_considerROCCheckbox, considerROCCheckboxConstraints);

			// Max Lookahead for ROC
			tempLabel = new JLabel("Max Lookahead for ROC (Number of Time Steps):");
				GridBagConstraints tempLabelConstraints9 = new GridBagConstraints();
				tempLabelConstraints9.gridx = 0; tempLabelConstraints9.gridy = 1;
				tempLabelConstraints9.weightx = 0; tempLabelConstraints9.weighty = 0;
				tempLabelConstraints9.anchor = GridBagConstraints.NORTHWEST;
				tempLabelConstraints9.fill = GridBagConstraints.NONE;
				tempLabelConstraints9.insets = RmaInsets.INSETS5505;
			_rocPanel.add(tempLabel, tempLabelConstraints9);

			_rocMaxLookahead = new RmaJIntegerField();
			tempLabel.setLabelFor(_rocMaxLookahead);
				GridBagConstraints maxLookaheadConstraints = new GridBagConstraints();
				maxLookaheadConstraints.gridx = 1; maxLookaheadConstraints.gridy = 1;
				// weighty 1 in the last row of this panel keeps the checkbox and the lookahead row
				// at the top when the panel is given extra height.
				maxLookaheadConstraints.weightx = 1; maxLookaheadConstraints.weighty = 1;
				maxLookaheadConstraints.anchor = GridBagConstraints.NORTHWEST;
				maxLookaheadConstraints.fill = GridBagConstraints.HORIZONTAL;
				maxLookaheadConstraints.insets = RmaInsets.INSETS5555;
			_rocPanel.add(_rocMaxLookahead, maxLookaheadConstraints);
		}

		// Routing Time Window
		{
			_rtwPanel = new JPanel(new GridBagLayout());
				GridBagConstraints rtwPanelConstraints = new GridBagConstraints();
			_rtwPanel.setBorder(new TitledBorder("Routing Time Window"));
				rtwPanelConstraints.gridx = 0; rtwPanelConstraints.gridy = 4;
				// This panel has the only non-zero weighty among the content-pane sections that
				// hold controls, so extra dialog height goes mostly to this section.
				rtwPanelConstraints.weightx = 1; rtwPanelConstraints.weighty = .01;
				rtwPanelConstraints.gridwidth = 2;
				rtwPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
				rtwPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
				rtwPanelConstraints.insets = RmaInsets.INSETS5505;
			getContentPane().add(_rtwPanel, rtwPanelConstraints);

			// Consider RTW Constraints
			_considerRTWCheckbox = new RmaJCheckBox("Limit look ahead time window for downstream control");
				GridBagConstraints considerRTWCheckboxConstraints = new GridBagConstraints();
				considerRTWCheckboxConstraints.gridwidth = 2;
				considerRTWCheckboxConstraints.gridx = 0; considerRTWCheckboxConstraints.gridy = 0;
				considerRTWCheckboxConstraints.weightx = 0; considerRTWCheckboxConstraints.weighty = 0;
				considerRTWCheckboxConstraints.anchor = GridBagConstraints.NORTHWEST;
				considerRTWCheckboxConstraints.fill = GridBagConstraints.HORIZONTAL;
				considerRTWCheckboxConstraints.insets = RmaInsets.INSETS5505;
			_rtwPanel.add(_considerRTWCheckbox, considerRTWCheckboxConstraints);

			// Multiplier on Estimated Routing Lag
			tempLabel = new JLabel("<html>Multiplier on estimated routing lag:<br>(look ahead=(1+multiplier)*routing lag):</html>");
				GridBagConstraints tempLabelConstraints10 = new GridBagConstraints();
				tempLabelConstraints10.gridx = 0; tempLabelConstraints10.gridy = 1;
				tempLabelConstraints10.weightx = 0; tempLabelConstraints10.weighty = 0;
				tempLabelConstraints10.anchor = GridBagConstraints.NORTHWEST;
				tempLabelConstraints10.fill = GridBagConstraints.NONE;
				tempLabelConstraints10.insets = RmaInsets.INSETS5505;
			_rtwPanel.add(tempLabel, tempLabelConstraints10);

			_rtwMultiplier = new RmaJDecimalField();
			// Only a lower bound is set. The label's formula gives look ahead = (1 + multiplier) *
			// routing lag, so a multiplier of 0.5 with a lag of 4 steps gives 6 steps.
			_rtwMultiplier.setMinValue(0);
			tempLabel.setLabelFor(_rtwMultiplier);
				GridBagConstraints rtwMultiplierConstraints = new GridBagConstraints();
				rtwMultiplierConstraints.gridx = 1; rtwMultiplierConstraints.gridy = 1;
				rtwMultiplierConstraints.weightx = 1; rtwMultiplierConstraints.weighty = 1;
				rtwMultiplierConstraints.anchor = GridBagConstraints.NORTHWEST;
				rtwMultiplierConstraints.fill = GridBagConstraints.HORIZONTAL;
				rtwMultiplierConstraints.insets = RmaInsets.INSETS5555;
			_rtwPanel.add(_rtwMultiplier, rtwMultiplierConstraints);
		}

		// Reset Defaults button
		_resetDefaultsButton = new RmaJButton("Reset Parameters");
			GridBagConstraints resetDefaultsButtonConstraints = new GridBagConstraints();
			// Row 15 is below row 4, the last section row; the reset button takes column 0 and the
			// command panel takes column 1 of the same row.
			resetDefaultsButtonConstraints.gridx = 0; resetDefaultsButtonConstraints.gridy = 15;
			resetDefaultsButtonConstraints.weightx = 0; resetDefaultsButtonConstraints.weighty = 0;
			resetDefaultsButtonConstraints.anchor = GridBagConstraints.SOUTHWEST;
			resetDefaultsButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
			resetDefaultsButtonConstraints.insets = new Insets(5,10,5,0);
		getContentPane().add(_resetDefaultsButton, resetDefaultsButtonConstraints);

		// Button Panel
			GridBagConstraints c3 = new GridBagConstraints();
		// The flags are combined with bitwise OR, and the listener below tells the two buttons
		// apart by matching the event ID against the same constants.
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
			c3.gridx = 1; c3.gridy = 15;
			c3.weightx = 1; c3.weighty = 0;
			c3.anchor = GridBagConstraints.SOUTHWEST;
			c3.fill = GridBagConstraints.HORIZONTAL;
			c3.insets = RmaInsets.INSETS5555;
		getContentPane().add(_cmdPanel, c3);
	}

	private void addListeners()
	{
		// These checkbox listeners change only whether the dependent field is enabled; the
		// checkbox states reach the options object in saveForm.
		_considerROCCheckbox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				considerROCCheckAction();
			}
		});

		_considerRTWCheckbox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				considerRTWCheckAction();
			}
		});

		_resetDefaultsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				resetStaticDefaultsAction();
			}
		});

		// One listener instance serves all three radios, since radioOptionAction reads the current
		// selection of all of them on each call.
		ActionListener a = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				radioOptionAction();
			}
		};
		_option1Radio.addActionListener(a);
		_option2Radio.addActionListener(a);
		_option3Radio.addActionListener(a);

		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{
			public void buttonCmdActionPerformed(ActionEvent e)
			{
				// The event ID identifies which command button was pressed; any other ID is
				// ignored and the dialog stays open.
				switch(e.getID())
				{
					// OK
					case ButtonCmdPanel.OK_BUTTON:
					{
						// saveForm runs before the flag is set and the dialog hidden, so the
						// options object is already updated when the caller sees isCanceled return
						// false.
						saveForm();
						_canceled = false;
						setVisible(false);
					}
					break;

					// Cancel
					case ButtonCmdPanel.CANCEL_BUTTON:
					{
						// Cancel writes nothing to the options object, but an earlier Reset
						// Parameters has already reset it in place, and Cancel does not undo that.
						_canceled = true;
						setVisible(false);
					}
					break;

					default:
					break;
				}
			}
		});
	}

	/**
	 * Meaningful once the dialog has been hidden by OK or Cancel; before either is pressed it
	 * returns false.
	 */
	public boolean isCanceled()
	{
		return _canceled;
	}

	/**
	 * Enables the lookahead field only while the ROC checkbox is ticked; the field keeps its value
	 * when disabled, and saveForm still stores it.
	 */
	final void considerROCCheckAction()
	{
		if(_considerROCCheckbox.isSelected())
			_rocMaxLookahead.setEnabled(true);
		else
			_rocMaxLookahead.setEnabled(false);
	}

	/**
	 * Enables the multiplier field only while the RTW checkbox is ticked; saveForm stores the
	 * multiplier whether or not the field is enabled.
	 */
	final void considerRTWCheckAction()
	{
		if(_considerRTWCheckbox.isSelected())
			_rtwMultiplier.setEnabled(true);
		else
			_rtwMultiplier.setEnabled(false);
	}

	/**
	 * Enables the fields of the selected option and disables the rest. Option 3 has no parameter
	 * fields, so selecting it disables all five, just as having no radio selected does.
	 */
	final void radioOptionAction()
	{
		if(_option1Radio.isSelected())
		{
			_lagSpaceAbsFlowTol.setEnabled(true);
			_lagSpaceFractionLimit.setEnabled(true);
			_lagSpaceMaxIterations.setEnabled(true);

			_predictionCorrectionFactor.setEnabled(false);
			_predictorMaxIterations.setEnabled(false);
		}
		else if(_option2Radio.isSelected())
		{
			_lagSpaceAbsFlowTol.setEnabled(false);
			_lagSpaceFractionLimit.setEnabled(false);
			_lagSpaceMaxIterations.setEnabled(false);

			_predictionCorrectionFactor.setEnabled(true);
			_predictorMaxIterations.setEnabled(true);
		}
		else
		{
			// Reached when option 3 is selected or when no radio is selected.
			_lagSpaceAbsFlowTol.setEnabled(false);
			_lagSpaceFractionLimit.setEnabled(false);
			_lagSpaceMaxIterations.setEnabled(false);

			_predictionCorrectionFactor.setEnabled(false);
			_predictorMaxIterations.setEnabled(false);
		}

	}

	/**
	 * Resets the shared options object immediately and then refills the form from it, which also
	 * overwrites any unsaved edits in the fields.
	 */
	protected void resetStaticDefaultsAction()
	{
		// Changes the caller's object at once, not only the on-screen values.
		_defaultOps.resetDefaults();
		this.fill();
	}

	/**
	 * Copies every control into the options object, including values in disabled fields; only the
	 * OK button calls it.
	 */
	final void saveForm()
	{
		// The weights are copied straight from the fields with no unit or percent conversion.
		_defaultOps.setWeightLim(_weightLimField.getValue());
		_defaultOps.setWeightModel(_weightModelField.getValue());
		_defaultOps.setWeightReg(_weightRegField.getValue());
		_defaultOps.setWeightZeroIn(_weightZeroInField.getValue());
		// The tolerance is stored converted to the workspace unit system. fill reads the stored
		// number back as a flow in the workspace unit system.
		_defaultOps.setLagFlowTolerance(_lagSpaceAbsFlowTol.getParamValue().convertToUnitSystem(ClientApp.app().Workspace().getUnitSystem()));
		// Turns the percent on screen into a fraction, so 40 becomes 0.4. A value of 0 is stored
		// unchanged, and fill reads it back as 0 * 100 = 0.
		if(_lagSpaceFractionLimit.getValue() > 0)
			_defaultOps.setLagFractionLimit(_lagSpaceFractionLimit.getValue() / 100.0);
		else
			_defaultOps.setLagFractionLimit(_lagSpaceFractionLimit.getValue());
		// Iteration counts, the correction factor, the ROC lookahead and the RTW multiplier are
		// stored exactly as entered.
		_defaultOps.setLagMaxIterations(_lagSpaceMaxIterations.getValue());
		_defaultOps.setPredictorCorrectionFactor(_predictionCorrectionFactor.getValue());
		_defaultOps.setPredictorMaxIterations(_predictorMaxIterations.getValue());
		_defaultOps.setMaxLookaheadROC(_rocMaxLookahead.getValue());
		_defaultOps.setMultiplierRTW(_rtwMultiplier.getValue());

		// Attenuation correction type: lagged space, predictor, PEST or none
		if(_option1Radio.isSelected())
		{
			_defaultOps.setSpaceAdjType(DownstreamOptions.SPACEADJ_LAGGED);
		}
		else if(_option2Radio.isSelected())
		{
			_defaultOps.setSpaceAdjType(DownstreamOptions.SPACEADJ_PREDCORR);
		}
		else if(_option3Radio.isSelected())
		{
			_defaultOps.setSpaceAdjType(DownstreamOptions.SPACEADJ_PEST);
		}
		else
		{
			// Reached when no radio is selected, for example when the options loaded by fill named
			// none of the three methods and the user picked none.
			_defaultOps.setSpaceAdjType(DownstreamOptions.SPACEADJ_NONE);
		}

		// The checkbox states are stored as the ROC and RTW use flags, which fill reads back to
		// tick the same boxes.
		if (_considerROCCheckbox.isSelected())
			_defaultOps.setUseConsiderROC(true);
		else
			_defaultOps.setUseConsiderROC(false);

		if(_considerRTWCheckbox.isSelected())
			_defaultOps.setUseConsiderRTW(true);
		else
			_defaultOps.setUseConsiderRTW(false);
	}

	/**
	 * Copies the options object into every control and then refreshes which fields are enabled.
	 * The constructor calls it and so does the reset action, and it is public so it can also be
	 * called from outside the dialog.
	 */
	public void fill()
	{
		_weightLimField.setValue(_defaultOps.getWeightLim());
		_weightModelField.setValue(_defaultOps.getWeightModel());
		_weightRegField.setValue(_defaultOps.getWeightReg());
		_weightZeroInField.setValue(_defaultOps.getWeightZeroIn());
		// The stored tolerance is taken as a flow in the workspace unit system; the field, set to
		// the client unit system, shows it in its own units, and saveForm converts it back.
		_lagSpaceAbsFlowTol.setValue(new ParamDouble(_defaultOps.getLagFlowTolerance(), Parameter.PARAMID_FLOW, ClientApp.app().Workspace().getUnitSystem()));
		// Turns the stored fraction into a percent for display, so 0.25 shows as 25; saveForm
		// applies the reverse division.
		_lagSpaceFractionLimit.setValue(_defaultOps.getLagFractionLimit() * 100);
		_lagSpaceMaxIterations.setValue(_defaultOps.getLagMaxIterations());
		_predictionCorrectionFactor.setValue(_defaultOps.getPredictorCorrectionFactor());
		_predictorMaxIterations.setValue(_defaultOps.getPredictorMaxIterations());
		_rocMaxLookahead.setValue(_defaultOps.getMaxLookaheadROC());
		_rtwMultiplier.setValue(_defaultOps.getMultiplierRTW());

		// The lagged-space flag is checked first, then the predictor flag, then the PEST flag, so
		// if several are true the earlier radio wins. If none is true, no radio is selected here.
		if(_defaultOps.getUseLaggedSpaceAdj())
			_option1Radio.setSelected(true);
		else if(_defaultOps.getUsePredictor())
			_option2Radio.setSelected(true);
		else if(_defaultOps.getUsePESTAdj())
			_option3Radio.setSelected(true);

		if(_defaultOps.getUseConsiderROC())
			_considerROCCheckbox.setSelected(true);
		else
			_considerROCCheckbox.setSelected(false);

		if(_defaultOps.getUseConsiderRTW())
			_considerRTWCheckbox.setSelected(true);
		else
			_considerRTWCheckbox.setSelected(false);

		// setSelected on a Swing button does not fire ActionEvents, so the listeners attached in
		// addListeners do not run during fill; these calls set the enabled state that matches the
		// selections made above.
		this.radioOptionAction();
		considerROCCheckAction();
		considerRTWCheckAction();
	}
}
