/*
 * Dialog that edits the power generation requirement fields of a PowerGenerationOptions rule. The
 * caller passes the rule to setHydropowerRule, calls fillPanel to load its codes into the combo
 * boxes, shows the dialog, and then checks isCanceled. Combo events route through actionPerformed
 * to handlers that swap the specification list between monthly and seasonal wording, and enable
 * the day combos when a "Weekly" choice is made. Pressing OK turns each selection back into an
 * integer code and writes it to the rule.
 */
package hec.rss.client;

import hec.rss.model.DaysOfWeek;
import hec.rss.model.PowerGenerationOptions;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.list.RmaListModel;

public class PowerGenerationReqDlg extends RmaJDialog
	implements ActionListener, ButtonCmdPanelListener {
	public PowerGenerationReqDlg()	{
		super();
		buildControls();
	}
	public PowerGenerationReqDlg(JFrame parent, String title, boolean modal)	{
		super(parent, title, modal);
		buildControls();
	}
	public PowerGenerationReqDlg(JDialog parent, String title, boolean modal)	{
		super(parent, title, modal);
		buildControls();
	}
	
	/**
	 * Builds four rows in the content pane: row 0 holds the variation choice, row 1 the titled
	 * specification panel, row 2 the titled period panel and row 3 the OK/Cancel bar. The single
	 * gbc object is reused, so each set call fully replaces the constraints before the next add.
	 */
	private void buildControls() {
		Container container = getContentPane();
		container.setLayout(new GridBagLayout());
		RmaGridBagConstraints gbc = new RmaGridBagConstraints();
		
		JPanel panel = new JPanel(new GridBagLayout());
		gbc.set(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS0000, 0, 0);
		container.add(panel, gbc);
		JLabel tempLabel = new JLabel("Requirement Varies");
		gbc.set(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			RmaInsets.INSETS5500, 0, 0);
		panel.add(tempLabel, gbc);
		gbc.set(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS5505, 0, 0);
		panel.add(m_requirementVariesCombo, gbc);
	
		JPanel buddyPanel = new JPanel(new GridBagLayout());
		tempLabel = new JLabel("Requirement Specified as:");
		gbc.set(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
			RmaInsets.INSETS0500, 0, 0);
		buddyPanel.add(tempLabel, gbc);
		gbc.set(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS5505, 0, 0);
		buddyPanel.add(m_requirementSpecifiedCombo, gbc);
		tempLabel = new JLabel("Starting Day:");
		gbc.set(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			RmaInsets.INSETS5500, 0, 0);
		buddyPanel.add(tempLabel, gbc);
		gbc.set(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS5505, 0, 0);
		buddyPanel.add(m_startingDayCombo, gbc);
		// The label's text comes from m_labelFormat and is rewritten with "month" or "season" each
		// time the variation handler runs.
		m_monthSeasonLabel = new JLabel(m_labelFormat.format(new String[]{"season"}));
		gbc.set(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			RmaInsets.INSETS5500, 0, 0);
		buddyPanel.add(m_monthSeasonLabel, gbc);
		gbc.set(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS5505, 0, 0);
		buddyPanel.add(m_weekCombo, gbc);
		buddyPanel.setBorder(BorderFactory.createTitledBorder("Requirement Specification"));
		gbc.set(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS0505, 0, 0);
		container.add(buddyPanel, gbc);
			
		panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(
			"Period over which Generation Requirement is satisfied"));
		gbc.set(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS0505, 0, 0);
		container.add(panel, gbc);
		tempLabel = new JLabel("Period:");
		gbc.set(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			RmaInsets.INSETS0500, 0, 0);
		panel.add(tempLabel, gbc);
		gbc.set(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS5505, 0, 0);
		panel.add(m_periodCombo, gbc);
		tempLabel = new JLabel("Starting Day of Period:");
		gbc.set(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			RmaInsets.INSETS5550, 0, 0);
		panel.add(tempLabel, gbc);
		gbc.set(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS5555, 0, 0);
		panel.add(m_startingPeriodCombo, gbc);
			
		ButtonCmdPanel cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		cmdPanel.addCmdPanelListener(this);
		gbc.set(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS5555, 0, 0);
		container.add(cmdPanel, gbc);
		
		//hook up the actions
		m_requirementVariesCombo.addActionListener(this);
		m_requirementSpecifiedCombo.addActionListener(this);
		m_startingDayCombo.addActionListener(this);
		m_weekCombo.addActionListener(this);
		m_periodCombo.addActionListener(this);
		m_startingPeriodCombo.addActionListener(this);
		// The three day combos start disabled with no selection. Any action event these calls
		// raise reaches a branch of actionPerformed that does nothing for these sources.
		m_startingPeriodCombo.setEnabled(false);
		m_startingPeriodCombo.setSelectedIndex(-1);
		m_weekCombo.setEnabled(false);
		m_weekCombo.setSelectedIndex(-1);
		m_startingDayCombo.setEnabled(false);
		m_startingDayCombo.setSelectedIndex(-1);
		
		setResizable(false);
	}

	/**
	 * Dispatches on the event source. The starting-day, week and starting-period combos have empty
	 * branches, so their values are read only when OK is pressed.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == m_requirementVariesCombo) {
			RequirementVariation_ActionPerformed();
		}
		else if (source == m_requirementSpecifiedCombo) {
			RequirementSpecification_ActionPerformed();
		}
		else if ((source == m_startingDayCombo) || (source == m_weekCombo)) {
		}
		else if (source == m_periodCombo) {
			PeriodCombo_ActionPerfomred();
		}
		else if (source == m_startingPeriodCombo) {
		}
	}
	
	/**
	 * A null selection or text without "Weekly" disables both day combos. For example, "Weekly
	 * Total MWH" enables them.
	 */
	private void RequirementSpecification_ActionPerformed() {
		String txt = (String)m_requirementSpecifiedCombo.getSelectedItem();
		boolean enabled = (txt != null) && (txt.indexOf("Weekly") >= 0);
		m_startingDayCombo.setEnabled(enabled);
		m_weekCombo.setEnabled(enabled);
	}
	
	
	/**
	 * Rebuilds the specification list for the chosen variation, relabels the week label and
	 * selects the first entry. For example, choosing "Seasonally" gives the list "Plant Factor -
	 * Season Total", "Daily Total MWH", "Weekly Total MWH", "Season Total MWH".
	 */
	private void RequirementVariation_ActionPerformed() {
		RmaListModel model = (RmaListModel)m_requirementSpecifiedCombo.getModel();
		Object selection = m_requirementVariesCombo.getSelectedItem();
		if (selection == PowerGenerationReqDlg.requirementVariationOptions[0]) {
			model.setAll(generateMonthlyTotalPowerStrings());
			m_monthSeasonLabel.setText(m_labelFormat.format(new String[]{"month"}));
		}
		else {
			model.setAll(generateSeasonlTotalPowerStrings());
			m_monthSeasonLabel.setText(m_labelFormat.format(new String[]{"season"}));
		}
		int cnt = m_requirementSpecifiedCombo.getItemCount();
		int index = (cnt >= 0) ? 0 : -1;
		m_requirementSpecifiedCombo.setSelectedIndex(index);		
	}

	/**
	 * The button panel reports which button was pressed through the event ID. OK saves the
	 * choices, while Cancel only sets the cancel flag.
	 */
	public void buttonCmdActionPerformed(ActionEvent e) {
		int actionCode = e.getID();
		if (actionCode == ButtonCmdPanel.OK_BUTTON) {
			saveAndClose();
		}
		else if (actionCode == ButtonCmdPanel.CANCEL_BUTTON) {
			closeAndCancel();
		}
	}
	
	/**
	 * Copies every control back into m_hydropowerRule, so setHydropowerRule must have been given a
	 * rule first. The variation is stored as 0 when the first option ("Monthly") is selected and 1
	 * otherwise.
	 */
	protected void saveAndClose() {
		m_cancled = false;
		
		//store the requirement variation
		if (m_requirementVariesCombo.getSelectedItem() == requirementVariationOptions[0]) {
			m_hydropowerRule.setRequirementVariation(0);
		}
		else {
			m_hydropowerRule.setRequirementVariation(1);
		}
		
		//store the combo values
		Object comboObj = m_requirementSpecifiedCombo.getSelectedItem();
		// The specification codes are 10 for either plant factor entry, 11 for daily total, 12 for
		// weekly total, 13 for monthly total and 14 for season total. The code stays 1 when
		// nothing matches, such as with a null selection.
		int powerReqSpec = 1;
		if (comboObj == "Monthly Total MWH") 
			powerReqSpec = 13;
		else if (comboObj == "Season Total MWH") 
			powerReqSpec = 14;
		else if ((comboObj == "Plant Factor - Monthly Total") || 
					((comboObj == "Plant Factor - Season Total")))
			powerReqSpec = 10;
		else if (comboObj == totalMwhOptions[0]) 
			powerReqSpec = 11;
		else if (comboObj == totalMwhOptions[1]) 
			powerReqSpec = 12;
		m_hydropowerRule.setPowerReqSpecification(powerReqSpec);
		
		// Each day is stored as its DaysOfWeek.indexOfDay index. A disabled combo still passes on
		// whatever it holds, including the null left by the initial -1 selection.
		m_hydropowerRule.setStartingDay(DaysOfWeek.indexOfDay((String)m_startingDayCombo.getSelectedItem()));
		m_hydropowerRule.setDayBelongsToTerm(DaysOfWeek.indexOfDay((String)m_weekCombo.getSelectedItem()));
		m_hydropowerRule.setStartDayOfPeriod(DaysOfWeek.indexOfDay((String)m_startingPeriodCombo.getSelectedItem()));
		
		// The period code is the option's position in periodOptions: "Each Time-Step" is 0,
		// "Daily" is 1 and "Weekly" is 2. It stays 0 when nothing matches.
		int period= 0;
		Object obj = m_periodCombo.getSelectedItem();
		if (obj == periodOptions[0]) period = 0;
		else if (obj == periodOptions[1]) period = 1;
		else if (obj == periodOptions[2]) period = 2;
		
		m_hydropowerRule.setGenerationPeriod(period);
		// The dialog is hidden rather than disposed, so the caller can still read isCanceled and
		// reuse the dialog.
		setVisible(false);
	}
	
	protected void closeAndCancel() {
		m_cancled = true;
		setVisible(false);
	}
	
	/**
	 * The flag starts true and only saveAndClose clears it, so closing the window any other way
	 * reports a cancel.
	 */
	public boolean isCanceled() {
		return m_cancled;
	}
	
	public void setHydropowerRule(PowerGenerationOptions rule) {
		m_hydropowerRule = rule;
	}
		
	/**
	 * Works in reverse of saveAndClose and returns early when no rule is set. The variation is
	 * selected before the specification because the variation handler, when it fires, replaces the
	 * specification list that the next step selects from.
	 */
	public void fillPanel() {
		if (m_hydropowerRule == null) return;
		
		//set up the requirement variation combo
		if (m_hydropowerRule.getRequirementVariation() == 0) {
			m_requirementVariesCombo.setSelectedItem(requirementVariationOptions[0]);
		}
		else {
			m_requirementVariesCombo.setSelectedItem(requirementVariationOptions[1]);
		}
		
		//set up the requirement specification combo
		switch(m_hydropowerRule.getPowerReqSpecification()) {
			case 11:
				m_requirementSpecifiedCombo.setSelectedItem(totalMwhOptions[0]);
				break;
			case 13:
				m_requirementSpecifiedCombo.setSelectedItem("Monthly Total MWH");
				break;
			case 10:
				if (m_hydropowerRule.getRequirementVariation() == 0) {
					m_requirementSpecifiedCombo.setSelectedItem("Plant Factor - Monthly Total");
				}
				else {
					m_requirementSpecifiedCombo.setSelectedItem("Plant Factor - Season Total");
				}
				break;
			case 14:
				m_requirementSpecifiedCombo.setSelectedItem("Season Total MWH");
				break;
			case 12:
				m_requirementSpecifiedCombo.setSelectedItem(totalMwhOptions[1]);
				break;
			default:
				//an undefined index.  take the first value.
				m_requirementSpecifiedCombo.setSelectedIndex(0);
				break;	
		}
		//default in the period combo
		int period = m_hydropowerRule.getGenerationPeriod();
		switch (period) {
			case 0:
				m_periodCombo.setSelectedItem(periodOptions[0]);
				break;
			case 1:
				m_periodCombo.setSelectedItem(periodOptions[1]);
				break;
			case 2:
				m_periodCombo.setSelectedItem(periodOptions[2]);
				break;
			default:
				//undefined index
				m_periodCombo.setSelectedIndex(0);
				break;
		}
		// The stored day indexes are turned back into names with DaysOfWeek.getDayName so they
		// match the DAYS entries in the combos.
		m_startingDayCombo.setSelectedItem(DaysOfWeek.getDayName(m_hydropowerRule.getStartingDay()));
		m_weekCombo.setSelectedItem(DaysOfWeek.getDayName(m_hydropowerRule.getDayBelongsToTerm()));
		m_startingPeriodCombo.setSelectedItem(DaysOfWeek.getDayName(m_hydropowerRule.getStartDayOfPeriod()));
		m_hydropowerRule.setGenerationPeriod(period);
	}
	
	/**
	 * Only a period whose text contains "Weekly" enables the starting-period combo, and a null
	 * selection disables it.
	 */
	private void PeriodCombo_ActionPerfomred() {
		String txt = (String)m_periodCombo.getSelectedItem();
		boolean enabled = (txt != null) && (txt.indexOf("Weekly") >= 0);
		m_startingPeriodCombo.setEnabled(enabled);
	}
	
	/**
	 * Returns totalMwhOptions wrapped by a plant-factor entry at the front and a total-MWH entry
	 * at the end. With two options this makes four entries.
	 */
	private String[] generateMonthlyTotalPowerStrings() {
		String[] retval = new String[totalMwhOptions.length + 2];
		retval[0] = "Plant Factor - Monthly Total";
		System.arraycopy(totalMwhOptions, 0, retval, 1, totalMwhOptions.length);
		retval[retval.length - 1] = "Monthly Total MWH";
		return retval;
	}
	
	private String[] generateSeasonlTotalPowerStrings() {
		String[] retval = new String[totalMwhOptions.length + 2];
		retval[0] = "Plant Factor - Season Total";
		System.arraycopy(totalMwhOptions, 0, retval, 1, totalMwhOptions.length);
		retval[retval.length - 1] = "Season Total MWH";
		return retval;		
	}
	
	/**
	 * Shows the dialog on its own with the system look and feel and no rule attached. If the look
	 * and feel cannot be set, the error is printed and the default one is kept.
	 */
	public static void main(String args[]) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		PowerGenerationReqDlg dlg = new PowerGenerationReqDlg();
		dlg.setLocation(200, 200);
		dlg.pack();
		dlg.setVisible(true);
	}
	
	/**
	 * Index 0 maps to variation code 0 and every other index to code 1.
	 */
	private static final String[] requirementVariationOptions = 
		new String[] {"Monthly", "Seasonally"};
		
	/**
	 * These entries are shared by both the monthly and the seasonal specification lists, between
	 * the plant-factor entry and the total-MWH entry.
	 */
	private static final String[] totalMwhOptions = 
		new String[] {"Daily Total MWH", "Weekly Total MWH"};
		
	private static final String[] periodOptions =
		new String[] {"Each Time-Step", "Daily", "Weekly"};
	
	/**
	 * Starts as true so the dialog counts as canceled until OK is pressed.
	 */
	boolean m_cancled = true;
	
	PowerGenerationOptions m_hydropowerRule = null;
	
	/**
	 * Both {0} slots take the same argument, so formatting with "month" puts "month" in both
	 * places.
	 */
	MessageFormat m_labelFormat = new MessageFormat(
		"<HTML>Week belongs to a {0}<br>when this day is in the {0}:</HTML>");
	
	JLabel m_monthSeasonLabel;
	
	RmaJComboBox m_requirementVariesCombo =  new RmaJComboBox(
		new RmaListModel(false, requirementVariationOptions));
		
	/**
	 * This initializer calls an instance method while the object is still being built. That works
	 * because the method reads only the static totalMwhOptions, which is already set. The starting
	 * list matches the "Monthly" variation.
	 */
	RmaJComboBox m_requirementSpecifiedCombo = new RmaJComboBox(
		new RmaListModel(false, generateMonthlyTotalPowerStrings()));
		
	RmaJComboBox m_startingDayCombo = new RmaJComboBox(
		new RmaListModel(false, DaysOfWeek.DAYS));
		
	RmaJComboBox m_weekCombo = new RmaJComboBox(
		new RmaListModel(false, DaysOfWeek.DAYS));
		
	RmaJComboBox m_periodCombo = new RmaJComboBox(
		new RmaListModel(false, periodOptions));
		
	RmaJComboBox m_startingPeriodCombo = new RmaJComboBox(
		new RmaListModel(false, DaysOfWeek.DAYS));
}
