/*
 * Keeps four combo boxes in step with the DecisionSch owned by the enclosing
 * DecisionIntervalPanel: the interval, the start hour, and a day of week or day of month. Only
 * selected indices move between the boxes and the schedule, never the displayed strings. fillForm
 * copies the schedule's indices into the boxes, and saveForm copies the boxes' indices back. A
 * listener on the interval box decides which day box is usable: day of week only for "Weekly", day
 * of month only for "Monthly". The owner calls fillForm again after it swaps in a new schedule,
 * and calls saveForm when this card is the one showing.
 */
package hec.rss.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.list.RmaListModel;

/**
 *  A class to display regular interval types that is used by DecisionIntervalPanel class.
 */

class RegularIntervalPanel extends JPanel {
  /**
   * Its selected index is what gets stored as the schedule's regular type: indices 0 to 6 are
   * hourly steps, 7 is Daily, 8 is Weekly and 9 is Monthly.
   */
  RmaJComboBox _intervalChoicesCombo;
  private RmaJComboBox _startHourChoicesCombo;
  RmaJComboBox _dayOfWeekChoicesCombo;
  RmaJComboBox _dayOfMonthChoicesCombo;
  /**
   * An index here is a position, not a number of hours: there is no "5 hr", so "6 hr" is index 4
   * and "12 hr" is index 6.
   */
  private String [] _intervalChoices = {"1 hr", "2 hr", "3 hr", "4 hr",
                                        "6 hr", "8 hr", "12 hr",
                                        "Daily", "Weekly", "Monthly"};
  /**
   * Each entry's index equals its hour, so a stored start hour of 13 selects "1300".
   */
  private String [] _startHourChoices = {"0000", "0100", "0200", "0300",
                                         "0400", "0500", "0600", "0700",
                                         "0800", "0900", "1000", "1100",
                                         "1200", "1300", "1400", "1500",
                                         "1600", "1700", "1800", "1900",
                                         "2000", "2100", "2200", "2300"};
  /**
   * Index 0 is Sunday, and that is the value a weekly interval selects by default.
   */
  private String [] _dayOfWeekChoices = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
                                         "Friday", "Saturday"};
  /**
   * Each index is one less than the day shown, so a stored value of 14 selects "15".
   */
  private String [] _dayOfMonthChoices = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
                                          "12", "13", "14", "15", "16", "17", "18", "19", "20", "21",
                                          "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
final DecisionIntervalPanel decisionPanel;
        
  RegularIntervalPanel(DecisionIntervalPanel panel) {
    super();
    // The owner must be set before the calls below, because fillForm reads the schedule through
    // decisionPanel.
    decisionPanel = panel;
    createPanel();
    // Loads whatever schedule the owner holds at construction time; the owner's own fillForm
    // refreshes it later.
    fillForm();
  }

    public void createPanel() {
        buildPanel();
    }
    
    protected void buildPanel() {
        //REGULAR INTERVAL PANEL
        this.setLayout(new GridBagLayout());
        // Interval combo box
        JLabel currentIntervalLabel = new JLabel("Interval");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5, 15, 0, 5);
        this.add(currentIntervalLabel, gbc);
        _intervalChoicesCombo = new RmaJComboBox(new RmaListModel(false, _intervalChoices));
        _intervalChoicesCombo.setModifiable(true);
        _intervalChoicesCombo.setEditable(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 0, 5, 5);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        this.add(_intervalChoicesCombo, gbc);

        // Start Hour combo box
        JLabel startHourLabel = new JLabel("Start Hour");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 15, 0, 5);
        this.add(startHourLabel, gbc);
        _startHourChoicesCombo = new RmaJComboBox(new RmaListModel(false, _startHourChoices));
        _startHourChoicesCombo.setModifiable(true);
        _startHourChoicesCombo.setIsEditable(true);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0, 0, 5, 5);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        this.add(_startHourChoicesCombo, gbc);

        // Day of Week combo box
        JLabel dayOfWeekLabel = new JLabel("Day of Week");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 15, 0, 5);
        this.add(dayOfWeekLabel, gbc);
        _dayOfWeekChoicesCombo = new RmaJComboBox(new RmaListModel(false, _dayOfWeekChoices));
        _dayOfWeekChoicesCombo.setModifiable(true);
        _dayOfWeekChoicesCombo.setIsEditable(true);
        //set combo box off in the beginning
        _dayOfWeekChoicesCombo.setEnabled(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0, 0, 5, 5);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        this.add(_dayOfWeekChoicesCombo, gbc);

        // Day of Month combo box
        JLabel dayOfMonthLabel = new JLabel("Day of Month");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 15, 0, 5);
        this.add(dayOfMonthLabel, gbc);
        _dayOfMonthChoicesCombo = new RmaJComboBox(new RmaListModel(false, _dayOfMonthChoices));
        _dayOfMonthChoicesCombo.setModifiable(true);
        _dayOfMonthChoicesCombo.setIsEditable(true);
        //set combo box off in the beginning
        _dayOfMonthChoicesCombo.setEnabled(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0, 0, 5, 5);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        this.add(_dayOfMonthChoicesCombo, gbc);
        // The interval box is set to "1 hr" before the listener is attached, so this first
        // selection leaves both day boxes disabled as set above.
        _intervalChoicesCombo.setSelectedIndex(0);
        _intervalChoicesCombo.setModifiable(true);
        // Each time the interval changes, the day boxes are reset, so a day chosen earlier is
        // replaced by the default for the new interval.
        _intervalChoicesCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event){
                    // For "Weekly" (index 8), day of week is turned on and set to Sunday, and day
                    // of month is set to -1 and turned off.
                    if (((String)_intervalChoicesCombo.getSelectedItem()).equals("Weekly")) {
                        _dayOfWeekChoicesCombo.setEnabled(true);
                        _dayOfWeekChoicesCombo.setSelectedIndex(0);
                        _dayOfMonthChoicesCombo.setSelectedIndex(-1);
                        _dayOfMonthChoicesCombo.setEnabled(false);
                    }
                    else if (((String)_intervalChoicesCombo.getSelectedItem()).equals("Monthly")) {
                        // For "Monthly" (index 9), day of month is turned on and set to "1", and
                        // day of week is turned off and set to -1.
                        _dayOfMonthChoicesCombo.setEnabled(true);
                        _dayOfMonthChoicesCombo.setSelectedIndex(0);
                        _dayOfWeekChoicesCombo.setEnabled(false);
                        _dayOfWeekChoicesCombo.setSelectedIndex(-1);
                    }
                    else {
                        // Hourly intervals and "Daily" need no day, so both day boxes are emptied
                        // to -1 and disabled.
                        _dayOfWeekChoicesCombo.setEnabled(false);
                        _dayOfWeekChoicesCombo.setSelectedIndex(-1);
                        _dayOfMonthChoicesCombo.setEnabled(false);
                        _dayOfMonthChoicesCombo.setSelectedIndex(-1);
                    }
                }
            });
    }
    
    /**
       Clears the combo boxes and resets them back to their default state.
    */
    public void clearForm() {
        // The defaults are interval "1 hr" (index 0) and start hour "0000" (index 0), with no day
        // chosen in either day box.
        _intervalChoicesCombo.setSelectedIndex(0);
        _startHourChoicesCombo.setSelectedIndex(0);
        _dayOfWeekChoicesCombo.setSelectedIndex(-1);
        //disable any combo boxes that are not being used
        _dayOfWeekChoicesCombo.setEnabled(false);
        _dayOfMonthChoicesCombo.setSelectedIndex(-1);
        _dayOfMonthChoicesCombo.setEnabled(false);
    }
    
    /**
       Fill the combo boxes with the contents of the decision schedule.
    */
    public void fillForm() {
        // The interval is set first, so any reset of the day boxes by the listener happens before
        // the stored day indices below are applied.
        _intervalChoicesCombo.setSelectedIndex(decisionPanel._decisionSch.getRegularType());
        _startHourChoicesCombo.setSelectedIndex(decisionPanel._decisionSch.getStartHour());
        _dayOfWeekChoicesCombo.setSelectedIndex(decisionPanel._decisionSch.getStartDOW());
        _dayOfMonthChoicesCombo.setSelectedIndex(decisionPanel._decisionSch.getStartDOM());
    }
    
    /**
       Updates the decision schedule with the information that the user has entered
       into the combo boxes.
    */
    public void saveForm() {
        // The selected indices are saved exactly as they are. A day box the listener has emptied
        // holds -1, so a "Daily" interval chosen by the user saves -1 for both day of week and day
        // of month.
        decisionPanel._decisionSch.setRegularType(_intervalChoicesCombo.getSelectedIndex());
        decisionPanel._decisionSch.setStartHour(_startHourChoicesCombo.getSelectedIndex());
        decisionPanel._decisionSch.setStartDOW(_dayOfWeekChoicesCombo.getSelectedIndex());
        decisionPanel._decisionSch.setStartDOM(_dayOfMonthChoicesCombo.getSelectedIndex());
    }
}
