package hec.rss.client;

import hec.rss.model.DecisionSch;
import hec.rss.model.ReservoirOp;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.list.RmaListModel;

/**
   The client-side GUI that allows editing of the decision interval of an
   operation set. The information shown is held in a DecisionSch object.
 */
public class DecisionIntervalPanel extends DefaultJPanel implements OperationsTab {
    RmaJComboBox _intervalOptionCombo;
    JPanel _cardPanel;
    DecisionSch _decisionSch = new DecisionSch();
    public static final String EVERY_TIME_STEP = "Every Time Step";
    public static final String REGULAR_INTERVAL = "Regular Interval";
    public static final String WEEKLY_SCHEDULE = "Weekly Schedule";
    /**
     * The order here fixes the indices 0, 1 and 2 that savePanel branches on and stores as the
     * decision interval. Each string is also the name of its card, so reordering or renaming one
     * side without the other breaks card switching.
     */
    private static String[] INTERVAL_OPTIONS = {
        EVERY_TIME_STEP, REGULAR_INTERVAL, WEEKLY_SCHEDULE
    };
    private EveryTimeStepPanel _everyTimeStepPanel;
    private RegularIntervalPanel _regularIntervalPanel;
    private WeeklySchedulePanel _weeklySchedulePanel;
    /**
     * Kept equal to the interval combo's selected index by its action listener; savePanel uses it
     * to pick which card to save.
     */
    int _currentCardPanel = 0;
    private int _currentDecisionInterval = 0;
    JLabel _reservoirNameLabel;
    JLabel _operationNameLabel;
    /**
     * Set only at the end of createControls; until then savePanel returns true and clearForm does
     * nothing.
     */
    boolean _controlsCreated = false;
    
    public DecisionIntervalPanel(){
    }
    /**
       Does nothing apart from checking whether the controls have been created.
    */
    @Override
    public void clearForm() {
        if (!areControlsCreated())
            return;
    }
    
    /**
       Fill the controls on the panel for display to the user.
       @param reservoirName The name of the reservoir.
       @param operationSetName The name of the operation set.
       @param decisionSch The decision schedule to be displayed.
    */
    public void fillForm(String reservoirName, String operationSetName, DecisionSch decisionSch) {
        // A null schedule is replaced by a fresh DecisionSch, because the sub-panels read
        // _decisionSch directly and still need something to fill from.
        if (decisionSch == null) {
            System.out.println("Null Decision Schedule for Operation set "
                               + operationSetName + " for " + reservoirName
                               + " reservoir in Constructor ResDecisionIntervalEditor class.");
            _decisionSch = new DecisionSch();
        }
        else
            _decisionSch = decisionSch;
        // The name labels only exist once the controls have been built.
        if (!areControlsCreated()){
            createControls();
        }
        _reservoirNameLabel.setText(reservoirName);
        _operationNameLabel.setText(operationSetName);
        fillForm();
        // Filling the controls changes their selections, so the modified flag is cleared
        // afterwards and the form starts out unchanged.
        setModified(false);
    }
    
    /**
       This fillForm() method does the work to fill the controls
       on the form with the contents of the decision schedule.<p>
    */
    private void fillForm() {
        // The sub-panels read from _decisionSch, so it must be assigned before this call. The
        // interval combo is set last, and its listener then shows the matching card.
        _weeklySchedulePanel.fillForm();
        _regularIntervalPanel.fillForm();
        
        _currentDecisionInterval = _decisionSch.getCurrentDecisionInterval();
        _intervalOptionCombo.setSelectedIndex(_currentDecisionInterval);
    }
    
    /**
     * Method that calls the save method on the form used to edit the decision schedule.
     * This method updates the object with the information displayed on the form.
     * @return whether of not the controls on the panel contain valid information.
     */
    @Override
    public boolean savePanel() {
        if (!_controlsCreated)
            return true;
        // Only the card currently shown is saved; edits on the other cards are not written to the
        // schedule.
        if (_currentCardPanel == 0) {
            _decisionSch.setCurrentDecisionInterval(_currentCardPanel);
            _everyTimeStepPanel.saveForm();
            setModified(false);
        }
        if (_currentCardPanel == 1) {
            _decisionSch.setCurrentDecisionInterval(_currentCardPanel);
            _regularIntervalPanel.saveForm();
            setModified(false);
        }
        if (_currentCardPanel == 2){
            // If the weekly table fails validation, the schedule and the modified flag are left as
            // they were, an error is shown and false is returned.
            if (_weeklySchedulePanel.validateForm()){
                _decisionSch.setCurrentDecisionInterval(_currentCardPanel);
                _weeklySchedulePanel.saveForm();
                setModified(false);
            }
            if (!_weeklySchedulePanel.validateForm()){
                displayMsgDialog("Times must be entered for the entire row to have a valid schedule.",
                                 "Weekly Schedule Error",
                                 JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }
    
    /**
       Displays a message dialog.
       @param message the message to display.
       @param title the title for the dialog.
       @param messageType Use one of the JOptionPane options: PLAIN, ERROR, INFORMATION, WARNING,
       or QUESTION.
    */
    final void displayMsgDialog(String message, String title, int messageType) {
        JOptionPane.showMessageDialog(this, message, title, messageType);
    }
    
    /**
       Ignored; this form does not depend on the reservoir operation.
       @param op the corresponding operation.
    */
    @Override
    public void setReservoirOp(ReservoirOp op){
    }
    
    /**
     * areControlsCreated returns whether or not the form has been created and
     * fillForm can be called.
     */
    @Override
    public boolean areControlsCreated() {
        return _controlsCreated;
    }
    
    /**
     * CreateControls() creates and sizes form controls and adds them to the main panel
     */
    @Override
    public void createControls() {
        // Repeat calls are ignored, so the card panels are only built once.
        if (_controlsCreated)
            return;
        
        // Construct combo box for choosing the interval option,
        // create edit panels and add to layout container.
        _intervalOptionCombo = new RmaJComboBox(new RmaListModel(false,
                                                                 INTERVAL_OPTIONS));
        _intervalOptionCombo.setModifiable(true);
        
        _cardPanel = new JPanel(new CardLayout());
        _cardPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        setLayout(new GridBagLayout());
        GridBagConstraints gbc;

//Card Panel
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // The card panel sits below the three label rows, 0 to 2, spans both columns and takes all
        // spare space.
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.gridheight = 4;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 5, 5);
        add(_cardPanel, gbc);
        // Held in a final local so the anonymous listener below can call show on it.
        final CardLayout layout = (CardLayout) _cardPanel.getLayout();
        _everyTimeStepPanel = new EveryTimeStepPanel(this);
        _regularIntervalPanel = new RegularIntervalPanel(this);
        _weeklySchedulePanel = new WeeklySchedulePanel(this);
        // Each card is registered under the same string the combo shows, so the listener can show
        // a card by the selected item.
        _cardPanel.add(EVERY_TIME_STEP, _everyTimeStepPanel);
        _cardPanel.add(REGULAR_INTERVAL, _regularIntervalPanel);
        _cardPanel.add(WEEKLY_SCHEDULE, _weeklySchedulePanel);
        // The listener is added while nothing is selected, so it never receives a null item.
        // Selecting index 0 afterwards switches to the first card.
        _intervalOptionCombo.setSelectedIndex(-1);
        _intervalOptionCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                _currentCardPanel = _intervalOptionCombo.getSelectedIndex();
                layout.show(_cardPanel,
                            (String) _intervalOptionCombo.getSelectedItem());
            }
        });
        _intervalOptionCombo.setSelectedIndex(0);
        
        //get the reservoir name for display
        JLabel reservoirLabel = new JLabel("Reservoir:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(10, 20, 5, 30);
        add(reservoirLabel, gbc);
        _reservoirNameLabel = new JLabel();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.insets = RmaInsets.insets(10, 0, 5, 5);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(_reservoirNameLabel, gbc);
        
        //get the operation set name for display
        JLabel operationLabel = new JLabel("Operation Set:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = RmaInsets.insets(0, 20, 5, 30);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(operationLabel, gbc);
        _operationNameLabel = new JLabel();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.insets = RmaInsets.insets(0, 0, 5, 5);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(_operationNameLabel, gbc);
        
        //Add the drop-down box for the interval option panel
        JLabel intervalLabel = new JLabel("Interval Option");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = RmaInsets.insets(0, 20, 5, 30);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(intervalLabel, gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.insets = RmaInsets.insets(5, 0, 5, 100);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(_intervalOptionCombo, gbc);
        // If createControls runs before fillForm, _decisionSch is still the default made with the
        // field, so its interval is shown here. fillForm later selects the stored interval again.
        _intervalOptionCombo.setSelectedIndex(_decisionSch.getCurrentDecisionInterval());
        _controlsCreated = true;
        
    }
}
