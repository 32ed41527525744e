/*
 * Modal dialog that edits a ReverseWaterAccountAdjustmentOptions: fillPanel pushes an options
 * object into the controls, and getAdjustmentOptions builds a new one from them. A max-type combo
 * switches a CardLayout between a percent field and a constant storage field, and a second combo
 * picks the adjacent-zone adjustment. isDialogValid overrides the base dialog hook and rejects
 * percent values outside 0 to 1. The constructor must build the controls before addActionListeners
 * runs, because the listeners attach to those controls.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.client.AdjustmentOptions.ZoneAdjustments;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;

public class ReverseWaterAccountAdjustmentOptionsDialog extends AskToSaveDialogBase{
	private RmaJComboBox<ReverseWaterAccountMaxAdjustmentTypes> _maxTypeCombo;
	private RmaJDecimalField _maxPercentOfConField;
	private RmaJDecimalField _maxConstantField;
	/**
	 * Holds one card per max type, keyed by the enum label.
	 */
	private JPanel _maxCardPanel;
	private RmaJComboBox<ZoneAdjustments> _zoneAdjustmentCombo;
	ReverseWaterAccountAdjustmentOptionsDialog(JDialog parent)
	{
		// true makes the dialog modal.
		super(parent, true);
		setLayout(new GridBagLayout());
		setTitle("Adjustment Options");
		setSize(450, 150);
		buildControls();
		// Centring comes after setSize and buildControls so it uses the dialog's final size.
		setLocationRelativeTo(getParent());
		// The window's close button does not close the dialog by itself.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Must follow buildControls, which creates _maxTypeCombo; that field is null until
		// createAdjustmentLimitsPanel runs.
		addActionListeners();
	}
	
	private void buildControls()
	{
		GridBagConstraints g = new GridBagConstraints();
		RmaJPanel p1 = createAdjustmentLimitsPanel();
		g.gridx = GridBagConstraints.RELATIVE;
		g.gridy = GridBagConstraints.RELATIVE;
		// g is reused without a reset, so REMAINDER also applies to the zone panel and each panel
		// takes its own row.
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.weightx = 1;
		g.weighty = 0;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = RmaInsets.insets(5, 5, 5, 5);
		add(p1, g);
		
		JPanel p2 = createZoneAdjustmentPanel();
		g.gridx = GridBagConstraints.RELATIVE;
		g.gridy = GridBagConstraints.RELATIVE;
		g.weightx = 1;
		g.weighty = 0;
		g.anchor = GridBagConstraints.NORTHWEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = RmaInsets.insets(0, 5, 5, 0);
		super.add(p2, g);
		
		super._cmdButtonPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		g = new GridBagConstraints();
		g.gridx = 0;
		// A fixed row of 5 with weighty 1 and a SOUTHWEST anchor keeps the OK/Cancel panel at the
		// bottom and gives it any spare height.
		g.gridy = 5;
		g.weightx = 1;
		g.weighty = 1;
		g.anchor = GridBagConstraints.SOUTHWEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = RmaInsets.insets(0, 5, 5, 5);
		add(super._cmdButtonPanel, g);
	}
	
	/**
	 * The constant is wrapped in a ParamDouble tagged as storage in the workspace unit system
	 * before it goes into its field. setModified(false) comes last, so the values just loaded
	 * start out as unmodified.
	 */
	public void fillPanel(ReverseWaterAccountAdjustmentOptions wtr)
	{
		ReverseWaterAccountMaxAdjustmentTypes maxType = wtr.getMaxType();
		double maxConstant = wtr.getMaxConstant();
		double maxPercent = wtr.getMaxPercent();
		ZoneAdjustments zoneAdjs = wtr.getZoneAdjustments();
		// Setting the selection fires the combo listener, which shows the matching card; a null
		// maxType leaves the current card showing.
		_maxTypeCombo.setSelectedItem(maxType);
		_maxPercentOfConField.setValue(maxPercent);
		ParamDouble pd = new ParamDouble(maxConstant, Parameter.PARAMID_STOR, ClientApp.Workspace().getUnitSystem());
		_maxConstantField.setValue(pd);
		_zoneAdjustmentCombo.setSelectedItem(zoneAdjs);
		setModified(false);
	}
	
	/**
	 * Both the percent and the constant are copied whichever max type is selected, so the hidden
	 * card's value is kept in the result.
	 */
	ReverseWaterAccountAdjustmentOptions getAdjustmentOptions()
	{
		ReverseWaterAccountAdjustmentOptions rslt = new ReverseWaterAccountAdjustmentOptions();
		rslt.setMaxType((ReverseWaterAccountMaxAdjustmentTypes)_maxTypeCombo.getSelectedItem());
		rslt.setMaxPercent(_maxPercentOfConField.getValue());
		rslt.setMaxConstant(_maxConstantField.getValue());
		rslt.setZoneAdjustments((ZoneAdjustments)_zoneAdjustmentCombo.getSelectedItem());
		return rslt;
	}
	
	@Override
	void addActionListeners()
	{
		super.addActionListeners();
		// Switches the visible max card whenever the type selection changes.
		_maxTypeCombo.addActionListener((e)->{maxTypeComboChanged();});
	}
	
	private RmaJPanel createAdjustmentLimitsPanel()
	{
		RmaJPanel p = new RmaJPanel(new GridBagLayout());
		p.setBorder(new TitledBorder("Adjustment Limits"));
		GridBagConstraints g = new GridBagConstraints();
		RmaJLabel r1 = new RmaJLabel("Max Type:");
		g.gridx = GridBagConstraints.RELATIVE;
		g.gridy = GridBagConstraints.RELATIVE;
		g.gridwidth = 1;
		g.weightx = 0;
		g.weighty = 0;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = RmaInsets.insets(0, 5, 0, 0);
		p.add(r1, g);
		
		_maxTypeCombo = new RmaJComboBox<>(ReverseWaterAccountMaxAdjustmentTypes.values());
		_maxTypeCombo.setModifiable(true);
		// Index 0 is PERCENT_OF_CON in values() order. CardLayout first shows the first card
		// added, which is also PERCENT_OF_CON, so the combo and the card agree before any listener
		// exists.
		_maxTypeCombo.setSelectedIndex(0);	
		g.gridx = GridBagConstraints.RELATIVE;
		g.gridy = GridBagConstraints.RELATIVE;
		g.gridwidth = 1;
		g.weightx = 0;
		g.weighty = 0;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.NONE;
		g.insets = RmaInsets.insets(0, 5, 0, 0);
		p.add(_maxTypeCombo, g);
		
		_maxCardPanel = new JPanel(new CardLayout());
		g.gridx = GridBagConstraints.RELATIVE;
		g.gridy = GridBagConstraints.RELATIVE;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.weightx = 1;
		g.weighty = 0;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = RmaInsets.insets(0, 5, 0, 0);
		p.add(_maxCardPanel, g);
		// Card names are the enum labels, and maxTypeComboChanged shows cards by the same toString
		// values.
		_maxCardPanel.add(ReverseWaterAccountMaxAdjustmentTypes.PERCENT_OF_CON.toString(), createPercentOfConPanel());
		_maxCardPanel.add(ReverseWaterAccountMaxAdjustmentTypes.CONSTANT.toString(), createConstantPanel());
		return p;
	}
	private RmaJPanel createConstantPanel() {
		RmaJPanel p = new RmaJPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		_maxConstantField = new RmaJDecimalField(0, 10);
		_maxConstantField.setEmptyOk(false);
		g.gridx = GridBagConstraints.RELATIVE;
		g.gridy = GridBagConstraints.RELATIVE;
		g.gridwidth = 1;
		g.weightx = 1;
		g.weighty = 0;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = RmaInsets.insets(5, 5, 5, 5);
		p.add(_maxConstantField, g);
		
		RmaJLabel r1 = new RmaJLabel("%S");
		r1.setLabelFor(_maxConstantField);
		g.gridx = GridBagConstraints.RELATIVE;
		g.gridy = GridBagConstraints.RELATIVE;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.weightx = 0;
		g.weighty = 0;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.NONE;
		g.insets = RmaInsets.insets(0, 5, 0, 0);
		p.add(r1, g);
		return p;
	}

	private JPanel createZoneAdjustmentPanel()
	{
		GridBagConstraints g = new GridBagConstraints();
		JPanel p = new JPanel(new GridBagLayout());
		JLabel l = new JLabel("Adjacent Zone Adjustments:");
		
		g.gridx = GridBagConstraints.RELATIVE;
		g.gridy = GridBagConstraints.RELATIVE;
		g.weightx = 0;
		g.weighty = 0;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.NONE;
		g.insets = RmaInsets.insets(5, 5, 5, 5);
		p.add(l, g);
	
		// No initial selection is set here; fillPanel supplies it.
		_zoneAdjustmentCombo = new RmaJComboBox<>(ZoneAdjustments.values());
		_zoneAdjustmentCombo.setModifiable(true);
		g = new GridBagConstraints();
		g.gridx = GridBagConstraints.RELATIVE;
		g.gridy = GridBagConstraints.RELATIVE;
		g.weightx = 1;
		g.weighty = 0;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = RmaInsets.insets(5, 5, 5, 5);
		p.add(_zoneAdjustmentCombo, g);
		return p;
	}
	
	private RmaJPanel createPercentOfConPanel()
	{
		RmaJPanel p = new RmaJPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		_maxPercentOfConField = new RmaJDecimalField(0, 10);
		_maxPercentOfConField.setEmptyOk(false);
		// The field accepts only 0 to 1 despite the % label; isDialogValid checks the same range
		// again.
		_maxPercentOfConField.setMaxValue(1.0);
		_maxPercentOfConField.setMinValue(0.0);
		g.gridx = GridBagConstraints.RELATIVE;
		g.gridy = GridBagConstraints.RELATIVE;
		g.gridwidth = 1;
		g.weightx = 1;
		g.weighty = 0;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = RmaInsets.insets(5, 5, 5, 5);
		p.add(_maxPercentOfConField, g);
		
		RmaJLabel r1 = new RmaJLabel("%");
		g.gridx = GridBagConstraints.RELATIVE;
		g.gridy = GridBagConstraints.RELATIVE;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.weightx = 0;
		g.weighty = 0;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.NONE;
		g.insets = RmaInsets.insets(0, 0, 0, 0);
		p.add(r1, g);
		return p;
	}
	
	/**
	 * Each enum constant maps to the card with the same label; a null selection leaves the current
	 * card showing.
	 */
	private void maxTypeComboChanged()
	{
		ReverseWaterAccountMaxAdjustmentTypes t = (ReverseWaterAccountMaxAdjustmentTypes)
				_maxTypeCombo.getSelectedItem();
		if (t != null) {
			if (t == ReverseWaterAccountMaxAdjustmentTypes.PERCENT_OF_CON) {
				((CardLayout)_maxCardPanel.getLayout()).show(_maxCardPanel, ReverseWaterAccountMaxAdjustmentTypes.PERCENT_OF_CON.toString());
			} else if (t == ReverseWaterAccountMaxAdjustmentTypes.CONSTANT) {
				((CardLayout)_maxCardPanel.getLayout()).show(_maxCardPanel, ReverseWaterAccountMaxAdjustmentTypes.CONSTANT.toString());
			}
		}
	}
	/**
	 * The negated test also rejects NaN, since NaN fails both comparisons; 1.5 or -0.1 show the
	 * error and return false. Only the percent field is checked, whichever card is visible.
	 */
	@Override
	boolean isDialogValid() {
		if (!(_maxPercentOfConField.getValue() >= 0 && _maxPercentOfConField.getValue() <= 1)) {
			JOptionPane.showMessageDialog(this, 
					"Percent of conservation value must be between 0 and 1.",
					"Invalid Value", 
					JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			return true;
		}
	}
}
