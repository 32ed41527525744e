/*
 * A dialog for editing a storage-vs-yield adjustment options object. An AdjustmentStrategyPanel
 * holds the strategy and exclusion window, and a combo box below it holds the adjacent-zone
 * adjustment. fillPanel copies an options object into the controls and clears the modified flag.
 * getAdjustmentOptions reads the controls back into a new object. It does not build the seasonal
 * record, so a caller needing isInExcludePeriod must call buildSeasonalRecord on the result.
 */
package hec.rss.client;

import hec.rss.client.AdjustmentOptions.ZoneAdjustments;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;

public class ReservoirStorageVsYieldAdjustmentOptionsDialog extends
		AskToSaveDialogBase
{
	private RmaJComboBox _zoneAdjustmentCombo ;
	private AdjustmentStrategyPanel _adjustmentPanel;
	/**
	 * Closing the window by its frame does nothing by itself. The OK and Cancel buttons built in
	 * buildControls are stored in the base-class field.
	 */
	ReservoirStorageVsYieldAdjustmentOptionsDialog(JDialog owner)
	{
		super(owner, true);
		setLayout(new GridBagLayout());
		setTitle("Adjustment Options");
		setSize(550, 150);
		buildControls();
		setLocationRelativeTo(getParent());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addActionListeners();
	}

	
	private void buildControls()
	{
		GridBagConstraints c = new GridBagConstraints();
		_adjustmentPanel = new AdjustmentStrategyPanel();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5, 5, 5, 5);
		// REMAINDER makes the strategy panel fill its own row, so the zone panel lands on the next
		// row.
		add(_adjustmentPanel, c);
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(0, 5, 5, 0);
		add(createZoneAdjustmentPanel(), c);
		// The button panel goes into the base-class field so the base class can reach it. Its
		// constraints use weighty 1 and the SOUTHWEST anchor, so leftover height sits above the
		// buttons at the bottom.
		super._cmdButtonPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
	    c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 5;
	    c.weightx = 1;
	    c.weighty = 1;
	    c.anchor = GridBagConstraints.SOUTHWEST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = RmaInsets.insets(0, 5, 5, 5);
	    add(super._cmdButtonPanel, c);
	}
	
	
	
	/**
	 * The options must not be null. Modified is reset last so the values loaded here are not
	 * counted as user edits.
	 */
	public void fillPanel(ReservoirStorageVsYieldAdjustmentOptions options)
	{
		_adjustmentPanel.fillPanel(options);
		ZoneAdjustments zAdjustment = options.getZoneAdjustments();
		_zoneAdjustmentCombo.setSelectedItem(zAdjustment);
		setModified(false);
	}
	/**
	 * Returns a new object each call rather than the one given to fillPanel.
	 */
	ReservoirStorageVsYieldAdjustmentOptions getAdjustmentOptions()
	{
		ReservoirStorageVsYieldAdjustmentOptions options = new ReservoirStorageVsYieldAdjustmentOptions();
		options.setAdjustmentStrategy(_adjustmentPanel.getAdjustmentStrategy());
		options.setExcludePeriod(_adjustmentPanel.getExcludePeriod());
		options.setEndDate(_adjustmentPanel.getEndDate());
		options.setStartDate(_adjustmentPanel.getStartDate());
		
		options.setZoneAdjustments(getZoneAdjustments());
		return options;

	}
	
	private ZoneAdjustments getZoneAdjustments()
	{
		// The combo is filled from ZoneAdjustments.values(), so the selected item is one of those
		// constants.
		return (ZoneAdjustments) _zoneAdjustmentCombo.getSelectedItem();
	}
	private JPanel createZoneAdjustmentPanel()
	{
		GridBagConstraints c = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		JLabel label = new JLabel("Adjacent Zone Adjustments:");
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5, 5, 5, 5);
	    panel.add(label, c);
		_zoneAdjustmentCombo = new RmaJComboBox(ZoneAdjustments.values());
		_zoneAdjustmentCombo.setModifiable(true);
		c = new GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5, 5, 5, 5);
	    panel.add(_zoneAdjustmentCombo, c);
	    return panel;
	}

}
