/*
 * Builds a Swing editor tab for an alternative's water-quality compute settings: the time step,
 * flow/quality coupling, continuity handling, solution order, output spacing and thread count. The
 * constructor lays out the controls first and then attaches the time-step listener. fillPanel
 * copies an RssAlt's water-quality options into the controls; when the stored time step is unset,
 * it takes the step from the editor's run control panel. savePanel first checks that the chosen
 * step fits evenly into the run control step, then writes every control back to the options. The
 * time step is stored as a count plus an increment code, and both are parsed from the text of the
 * selected TimeStepUtil.
 */
package hec.rss.wq.client;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.AlternativePanel;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.TimeStepUtil;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.util.WqI18n;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.time.Duration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJIntegerField;
import rma.util.RMAIO;

public class AltWqComputeOptionsPanel extends AbstractEditorPanel implements AlternativePanel
{

  /**
   * Resolved once when the class loads, so every instance shares this localized title, which
   * getTabname returns.
   */
  private static final String tabName = WqI18n.create("Alt.ComputeOptionsPanel.Tabname").getText();

  /**
   * Titled sub-panel holding the preserve-concentration and conserve-mass radios; only the
   * preserve-concentration state is saved, as a boolean.
   */
  private EnabledJPanel _continunityErroPanel;
  private JRadioButton _preserveConcentrationRadio;
  private JRadioButton _conserveMassRadio;
  /**
   * Titled sub-panel holding the first-order and second-order radios, each followed by a
   * descriptive label on the same row.
   */
  private EnabledJPanel _solutionSchemePanel;
  private JRadioButton _firstOrderRadio;
  private JRadioButton _secondOrderRadio;

  /**
   * Holds the steps-between-output field, which is saved as the options' number of output time
   * steps.
   */
  private EnabledJPanel _outputSelectedPanel;
  private RmaJIntegerField _outputSelectedFld;

  /**
   * Holds the coupled and uncoupled radios; only the coupled radio's state is saved.
   */
  private EnabledJPanel _coupleComputePanel;
  private JRadioButton _coupledFlowWQComputeRadio;
  private JRadioButton _uncoupledFlowWQComputeRadio;
  
  /**
   * Holds the thread count field, whose upper bound comes from getMaxNumberThreads.
   */
  private EnabledJPanel _threadPanel;
  private RmaJIntegerField _numThreadsFld;

  /**
   * The alternative last accepted by fillPanel. savePanel(RssAlt) writes to it when passed null,
   * and it stays null until an RssAlt has been filled.
   */
  private RssAlt _alternative;

  /**
   * Offers the time step choices; getTimestep and getTimeStepIncrement derive the saved pair from
   * the selected entry.
   */
  private RmaJComboBox<TimeStepUtil> _timeStepCombo;

  /**
   * Owning editor, used only to reach its run control panel for the fallback and reference time
   * step.
   */
  private AlternativeEditor _editor;

  /**
   * buildControls must run before addListeners, because the listener is attached to the combo that
   * buildControls creates.
   */
  public AltWqComputeOptionsPanel(AlternativeEditor editor)
  {
    super(new GridBagLayout());
    _editor = editor;
    buildControls();
    addListeners();
  }

  protected void buildControls()
  {
    JLabel timeStepComboLabel = WqI18n.create("Alt.ComputeOptionsPanel.Label.TimeStep").createJLabel();
    // RELATIVE places each component in the next cell, and a gridwidth of REMAINDER ends the row.
    // GridBagLayout copies the constraints on each add, so one object can be reset and reused for
    // the next component.
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = GridBagConstraints.RELATIVE;
    gc.gridy = GridBagConstraints.RELATIVE;
    gc.gridwidth = 1;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    gc.anchor = GridBagConstraints.WEST;
    gc.fill = GridBagConstraints.NONE;
    gc.insets = RmaInsets.INSETS5505;
    add(timeStepComboLabel, gc);

    // Undefined and all are filtered out, so the user can only pick a concrete duration.
    _timeStepCombo = new RmaJComboBox<>(TimeStepUtil.filterValues(new TimeStepUtil.Filter() {
        @Override
        public boolean accept(TimeStepUtil timeStepUtil)
        {
          return (timeStepUtil != TimeStepUtil.TIME_STEP_UNDEFINED
            && timeStepUtil != TimeStepUtil.TIME_STEP_ALL);
        }
      }));
    _timeStepCombo.setModifiable(true);
    timeStepComboLabel.setLabelFor(_timeStepCombo);
    gc.gridx = GridBagConstraints.RELATIVE;
    gc.gridy = GridBagConstraints.RELATIVE;
    // REMAINDER closes the first row, so the label and combo share it and every panel added later
    // starts its own row.
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    gc.anchor = GridBagConstraints.WEST;
    gc.fill = GridBagConstraints.NONE;
    gc.insets = RmaInsets.INSETS5505;
    add(_timeStepCombo, gc);
    
    _coupleComputePanel = new EnabledJPanel(new GridBagLayout());
    String coupleComputePanelTitle = WqI18n.create("Alt.ComputeOptionsPanel.Panel.Couple.Title").getText();
    _coupleComputePanel.setBorder(BorderFactory.createTitledBorder(coupleComputePanelTitle));
    GridBagConstraints gc_couple = new GridBagConstraints();
    gc_couple.gridx = GridBagConstraints.RELATIVE;
    gc_couple.gridy = GridBagConstraints.RELATIVE;
    gc_couple.gridwidth = GridBagConstraints.REMAINDER;
    // A weightx of 1 with horizontal fill stretches the titled panel across the full width.
    gc_couple.weightx = 1.0;
    gc_couple.weighty = 0.0;
    gc_couple.anchor = GridBagConstraints.NORTHWEST;
    gc_couple.fill = GridBagConstraints.HORIZONTAL;
    gc_couple.insets = RmaInsets.INSETS5505;
    add(_coupleComputePanel, gc_couple);

    _uncoupledFlowWQComputeRadio = WqI18n.create("Alt.ComputeOptionsPanel.Radio.UncoupleCompute").createJRadioButton();
    // Uncoupled is the initial choice, matching what clearPanel restores.
    _uncoupledFlowWQComputeRadio.setSelected(true);
    gc_couple.gridx = GridBagConstraints.RELATIVE;
    gc_couple.gridy = GridBagConstraints.RELATIVE;
    gc_couple.gridwidth = GridBagConstraints.REMAINDER;
    gc_couple.weightx = 0.001;
    gc_couple.weighty = 0.0;
    gc_couple.anchor = GridBagConstraints.NORTHWEST;
    gc_couple.fill = GridBagConstraints.NONE;
    gc_couple.insets = RmaInsets.INSETS5505;
    _coupleComputePanel.add(_uncoupledFlowWQComputeRadio, gc_couple);

    _coupledFlowWQComputeRadio = WqI18n.create("Alt.ComputeOptionsPanel.Radio.CoupleCompute").createJRadioButton();
    gc_couple.gridx = GridBagConstraints.RELATIVE;
    gc_couple.gridy = GridBagConstraints.RELATIVE;
    gc_couple.gridwidth = GridBagConstraints.REMAINDER;
    gc_couple.weightx = 0.001;
    // Only this last radio has a nonzero weighty, so its row takes the sub-panel's spare height,
    // while the NORTHWEST anchor keeps both radios at the top.
    gc_couple.weighty = 0.0001;
    gc_couple.anchor = GridBagConstraints.NORTHWEST;
    gc_couple.fill = GridBagConstraints.NONE;
    gc_couple.insets = RmaInsets.INSETS5505;
    _coupleComputePanel.add(_coupledFlowWQComputeRadio, gc_couple);
    
    

    _continunityErroPanel = new EnabledJPanel(new GridBagLayout());
    String continunityErroPanelTitle = WqI18n.create("Alt.ComputeOptionsPanel.Panel.ContErr.Title").getText();
    _continunityErroPanel.setBorder(BorderFactory.createTitledBorder(continunityErroPanelTitle));
    GridBagConstraints gc_cont = new GridBagConstraints();
    gc_cont.gridx = GridBagConstraints.RELATIVE;
    gc_cont.gridy = GridBagConstraints.RELATIVE;
    gc_cont.gridwidth = GridBagConstraints.REMAINDER;
    gc_cont.weightx = 1.0;
    gc_cont.weighty = 0.0;
    gc_cont.anchor = GridBagConstraints.NORTHWEST;
    gc_cont.fill = GridBagConstraints.HORIZONTAL;
    gc_cont.insets = RmaInsets.INSETS5505;
    add(_continunityErroPanel, gc_cont);
    
      _preserveConcentrationRadio = WqI18n.create("Alt.ComputeOptionsPanel.Radio.PreserveConcentration").createJRadioButton();
      // Preserve concentration is the initial choice, matching clearPanel.
      _preserveConcentrationRadio.setSelected(true);
      gc_cont.gridx = GridBagConstraints.RELATIVE;
      gc_cont.gridy = GridBagConstraints.RELATIVE;
      gc_cont.gridwidth = GridBagConstraints.REMAINDER;
      gc_cont.weightx = 0.001;
      gc_cont.weighty = 0.0;
      gc_cont.anchor = GridBagConstraints.NORTHWEST;
      gc_cont.fill = GridBagConstraints.NONE;
      gc_cont.insets = RmaInsets.INSETS5505;
      _continunityErroPanel.add(_preserveConcentrationRadio, gc_cont);

      _conserveMassRadio = WqI18n.create("Alt.ComputeOptionsPanel.Radio.ConserveMass").createJRadioButton();
      gc_cont.gridx = GridBagConstraints.RELATIVE;
      gc_cont.gridy = GridBagConstraints.RELATIVE;
      gc_cont.gridwidth = GridBagConstraints.REMAINDER;
      gc_cont.weightx = 0.001;
      gc_cont.weighty = 0.0001;
      gc_cont.anchor = GridBagConstraints.NORTHWEST;
      gc_cont.fill = GridBagConstraints.NONE;
      gc_cont.insets = RmaInsets.INSETS5505;
      _continunityErroPanel.add(_conserveMassRadio, gc_cont);

    
    _solutionSchemePanel = new EnabledJPanel(new GridBagLayout());
    String ultimatePanelTitle = WqI18n.create("Alt.ComputeOptionsPanel.Panel.UltimateLimiter.Title").getText();
    _solutionSchemePanel.setBorder(BorderFactory.createTitledBorder(ultimatePanelTitle));
    // gc_cont is reused for a top-level panel, so every field is reassigned; otherwise values left
    // over from the sub-panel rows above would carry into this add.
    gc_cont.gridx = GridBagConstraints.RELATIVE;
    gc_cont.gridy = GridBagConstraints.RELATIVE;
    gc_cont.gridwidth = GridBagConstraints.REMAINDER;
    gc_cont.weightx = 1.0;
    gc_cont.weighty = 0.0;
    gc_cont.anchor = GridBagConstraints.NORTHWEST;
    gc_cont.fill = GridBagConstraints.HORIZONTAL;
    gc_cont.insets = RmaInsets.INSETS5505;
    add(_solutionSchemePanel, gc_cont);
    
      _firstOrderRadio = WqI18n.create("Alt.ComputeOptionsPanel.Radio.UlimitOn").createJRadioButton();
      // First order is the initial choice, matching clearPanel.
      _firstOrderRadio.setSelected(true);
      gc_cont.gridx = GridBagConstraints.RELATIVE;
      gc_cont.gridy = GridBagConstraints.RELATIVE;
      // A gridwidth of 1 keeps the radio and its label on one row, and the label's REMAINDER then
      // closes that row.
      gc_cont.gridwidth = 1;
      gc_cont.weightx = 0.0;
      gc_cont.weighty = 0.0;
      gc_cont.anchor = GridBagConstraints.WEST;
      gc_cont.fill = GridBagConstraints.HORIZONTAL;
      gc_cont.insets = RmaInsets.INSETS5505;
      _solutionSchemePanel.add(_firstOrderRadio, gc_cont);
      
      JLabel ullimitOn = WqI18n.create("Alt.ComputeOptionsPanel.Label.UllimitOn").createJLabel();
      gc_cont.gridx = GridBagConstraints.RELATIVE;
      gc_cont.gridy = GridBagConstraints.RELATIVE;
      gc_cont.gridwidth = GridBagConstraints.REMAINDER;
      gc_cont.weightx = 0.001;
      gc_cont.weighty = 0.0;
      gc_cont.anchor = GridBagConstraints.WEST;
      gc_cont.fill = GridBagConstraints.NONE;
      gc_cont.insets = RmaInsets.INSETS5505;
      _solutionSchemePanel.add(ullimitOn, gc_cont);

      _secondOrderRadio = WqI18n.create("Alt.ComputeOptionsPanel.Radio.UlimitOff").createJRadioButton();
      gc_cont.gridx = GridBagConstraints.RELATIVE;
      gc_cont.gridy = GridBagConstraints.RELATIVE;
      gc_cont.gridwidth = 1;
      gc_cont.weightx = 0.0;
      gc_cont.weighty = 0.001;
      gc_cont.anchor = GridBagConstraints.WEST;
      gc_cont.fill = GridBagConstraints.HORIZONTAL;
      gc_cont.insets = RmaInsets.INSETS5505;
      _solutionSchemePanel.add(_secondOrderRadio, gc_cont);

      JLabel ullimitOff = WqI18n.create("Alt.ComputeOptionsPanel.Label.UllimitOff").createJLabel();
      gc_cont.gridx = GridBagConstraints.RELATIVE;
      gc_cont.gridy = GridBagConstraints.RELATIVE;
      gc_cont.gridwidth = GridBagConstraints.REMAINDER;
      gc_cont.weightx = 0.001;
      gc_cont.weighty = 0.0;
      gc_cont.anchor = GridBagConstraints.WEST;
      gc_cont.fill = GridBagConstraints.NONE;
      gc_cont.insets = RmaInsets.INSETS5505;
      _solutionSchemePanel.add(ullimitOff, gc_cont);  

    _outputSelectedPanel = new EnabledJPanel(new GridBagLayout());
    gc_cont.gridx = GridBagConstraints.RELATIVE;
    gc_cont.gridy = GridBagConstraints.RELATIVE;
    gc_cont.gridwidth = GridBagConstraints.REMAINDER;
    gc_cont.weightx = 0.001;
    gc_cont.weighty = 0.0;
    gc_cont.anchor = GridBagConstraints.NORTHWEST;
    gc_cont.fill = GridBagConstraints.NONE;
    gc_cont.insets = RmaInsets.insets(5, 5, 0, 5);
    add(_outputSelectedPanel, gc_cont);

      JLabel stepsBetweenOutputLabel = WqI18n.create("Alt.OutputOptionsPanel.Label.StepsBetweenOutput").createJLabel();
      gc_cont.gridx = GridBagConstraints.RELATIVE;
      gc_cont.gridy = GridBagConstraints.RELATIVE;
      gc_cont.gridwidth = 1;
      gc_cont.weightx = 0.0;
      gc_cont.weighty = 0.0;
      gc_cont.anchor = GridBagConstraints.WEST;
      gc_cont.fill = GridBagConstraints.NONE;
      gc_cont.insets = RmaInsets.INSETS5505;
      _outputSelectedPanel.add(stepsBetweenOutputLabel, gc_cont);

      // Minimum 1 with blank input rejected keeps the saved output spacing at one step or more.
      _outputSelectedFld = new RmaJIntegerField(1, 10);
      _outputSelectedFld.setMinValue(1);
      _outputSelectedFld.setEmptyOk(false);
      stepsBetweenOutputLabel.setLabelFor(_outputSelectedFld);
      gc_cont.gridx = GridBagConstraints.RELATIVE;
      gc_cont.gridy = GridBagConstraints.RELATIVE;
      gc_cont.gridwidth = GridBagConstraints.REMAINDER;
      gc_cont.weightx = 1.0;
      gc_cont.weighty = 0.0001;
      gc_cont.anchor = GridBagConstraints.WEST;
      gc_cont.fill = GridBagConstraints.HORIZONTAL;
      gc_cont.insets = RmaInsets.INSETS5505;
      _outputSelectedPanel.add(_outputSelectedFld, gc_cont);

    _threadPanel = new EnabledJPanel(new GridBagLayout());
    gc_cont.gridx = GridBagConstraints.RELATIVE;
    gc_cont.gridy = GridBagConstraints.RELATIVE;
    gc_cont.gridwidth = GridBagConstraints.REMAINDER;
    gc_cont.weightx = 0.001;
    // Being the last top-level row with weight, this panel takes the spare height, and the
    // NORTHWEST anchor keeps all rows packed at the top.
    gc_cont.weighty = 0.001;
    gc_cont.anchor = GridBagConstraints.NORTHWEST;
    gc_cont.fill = GridBagConstraints.NONE;
    gc_cont.insets = RmaInsets.insets(5, 5, 0, 5);
    add(_threadPanel, gc_cont);

      JLabel numThreadsLabel = WqI18n.create("Alt.ComputeOptionsPanel.Label.NumThreads").createJLabel();
      gc_cont.gridx = GridBagConstraints.RELATIVE;
      gc_cont.gridy = GridBagConstraints.RELATIVE;
      gc_cont.gridwidth = 1;
      gc_cont.weightx = 0.0;
      gc_cont.weighty = 0.0;
      gc_cont.anchor = GridBagConstraints.WEST;
      gc_cont.fill = GridBagConstraints.NONE;
      gc_cont.insets = RmaInsets.INSETS5505;
      _threadPanel.add(numThreadsLabel, gc_cont);

      _numThreadsFld = new RmaJIntegerField(1, 10);
      _numThreadsFld.setMinValue(1);
      // The bound is computed once at construction, so changing the system property afterwards
      // does not affect an existing panel.
      _numThreadsFld.setMaxValue(getMaxNumberThreads());
      _numThreadsFld.setEmptyOk(false);
      numThreadsLabel.setLabelFor(_numThreadsFld);
      gc_cont.gridx = GridBagConstraints.RELATIVE;
      gc_cont.gridy = GridBagConstraints.RELATIVE;
      gc_cont.gridwidth = GridBagConstraints.REMAINDER;
      gc_cont.weightx = 1.0;
      gc_cont.weighty = 0.0001;
      gc_cont.anchor = GridBagConstraints.WEST;
      gc_cont.fill = GridBagConstraints.HORIZONTAL;
      gc_cont.insets = RmaInsets.INSETS5505;
      _threadPanel.add(_numThreadsFld, gc_cont);

    // The groups are formed after all radios exist, and each pair becomes mutually exclusive.
    // Selecting one radio in fillPanel or clearPanel therefore deselects its partner, and the
    // defaults chosen above stay selected.
    ButtonGroup coupledComputeGroup = new ButtonGroup();
    coupledComputeGroup.add(_uncoupledFlowWQComputeRadio);
    coupledComputeGroup.add(_coupledFlowWQComputeRadio);
    
    ButtonGroup continunityErrorGroup = new ButtonGroup();
    continunityErrorGroup.add(_preserveConcentrationRadio);
    continunityErrorGroup.add(_conserveMassRadio);

    ButtonGroup ultimateLimiterGroup = new ButtonGroup();
    ultimateLimiterGroup.add(_firstOrderRadio);
    ultimateLimiterGroup.add(_secondOrderRadio);
  }

  private void addListeners()
  {
    _timeStepCombo.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        // A selection change reports DESELECTED for the old item and then SELECTED for the new
        // one; ignoring the first event makes the action run once per change.
        if(e.getStateChange() == ItemEvent.DESELECTED)
          return;

        timeStepComboAction();
      }
    });
  }
  
  /**
   * Any new selection clears the yellow warning fill that fillPanel applies when no time step
   * could be resolved.
   */
  protected void timeStepComboAction()
  {
    resetTimeStepComboBackground();
  }

  protected void resetTimeStepComboBackground()
  {
    // Restores the look-and-feel's default combo background rather than a fixed color.
    _timeStepCombo.setBackground(UIManager.getColor("ComboBox.background"));
  }
  /**
   * Return the maximum value for the thread count field.  If the system property 'WQ.MaxThreadCount'
   * is set to a non-negative integer, use this as the maximum thread count.  Otherwise, use 2X the number
   * of available processors.
   * @return the maximum thread count allowed in the field.
   */
  private int getMaxNumberThreads()
  {
    // Check for system property.
    int ret = Integer.getInteger("WQ.MaxThreadCount", -1);
    
    // Integer.getInteger returns the -1 default when the property is unset or not an integer, so
    // both cases take the processor-based path; 8 processors give a maximum of 16. A property
    // value of 0 passes this check and is used as is.
    if (ret < 0)
    {
      // WQ.MaxThreadCount has not been set.  Use default method of two times the available processors.
      int numProcessors = Runtime.getRuntime().availableProcessors();
      ret = 2 * numProcessors;
    }
    return(ret);
  }

  @Override
  public String getTabname()
  {
    return tabName;
  }

  @Override
  public void fillPanel(NamedType alternative)
  {
    // Input that is not an RssAlt is ignored, leaving the controls and _alternative unchanged.
    if (!(alternative instanceof RssAlt))
      return;
    _alternative = (RssAlt)alternative;

    // Without water-quality options, the controls keep whatever values they already held.
    if (_alternative.hasWaterQualityOptions())
    {
      AltWaterQualityOptions wqOpt = _alternative.getWaterQualityOptions();
      int timeStep = wqOpt.getTimestep();
      int timeStepIncr = wqOpt.getTimestepIncrement();

      Duration dur = null;

      // If either stored part is -1, both parts are taken from the run control panel, so the count
      // and the increment always come from the same source.
      if (timeStep == -1 || timeStepIncr == -1)
      {
        timeStep = _editor.getRunControlPanel().getTimestep();
        timeStepIncr = _editor.getRunControlPanel().getTimeStepIncrement();
      }

      // Increment codes: 0 = second, 1 = minute, 2 = hour, 3 = day
      switch (timeStepIncr)
      {
      case 0:
        dur = Duration.ofSeconds(timeStep);
        break;
      case 1:
        dur = Duration.ofMinutes(timeStep);
        break;
      case 2:
       dur = Duration.ofHours(timeStep);
       break;
      case 3:
       dur = Duration.ofDays(timeStep);
       break;
      default:
        // An unrecognized increment code maps to the duration of TIME_STEP_ALL, an entry the
        // combo's filter leaves out.
        dur = TimeStepUtil.TIME_STEP_ALL.getDuration();
        break;
      }

      // For example, a count of 30 with code 1 becomes 30 minutes and is matched through
      // findByDuration. If the count is still -1 after the fallback, the combo is cleared and
      // turned yellow, and checkTimeStepCombo will block saving until a step is picked.
      if (timeStep != -1)
      {
        _timeStepCombo.setSelectedItem(TimeStepUtil.findByDuration(dur));
        resetTimeStepComboBackground();
      }

      else
      {
        _timeStepCombo.setBackground(Color.YELLOW);
        _timeStepCombo.setSelectedIndex(-1);

      }

      int threads = wqOpt.getNumberThreads();
      _numThreadsFld.setValue(threads);
      _outputSelectedFld.setValue(wqOpt.getNumberOutputTimeSteps());
      
      // True selects preserve concentration; the button group then deselects conserve mass, and
      // false does the reverse.
      boolean conservePrecision = wqOpt.getPreserveConcentration();
      if (conservePrecision)
        _preserveConcentrationRadio.setSelected(true);
      else
        _conserveMassRadio.setSelected(true);
      
      boolean firstOrder = wqOpt.getFirstOrderSolution();
      if (firstOrder)
        _firstOrderRadio.setSelected(true);
      else
        _secondOrderRadio.setSelected(true);
      
      boolean coupledFlowWQCompute = wqOpt.getCoupledFlowWQCompute();
      if(coupledFlowWQCompute)
        _coupledFlowWQComputeRadio.setSelected(true);
      else
        _uncoupledFlowWQComputeRadio.setSelected(true);

    }
  }

  @Override
  public boolean savePanel(NamedType alternative)
  {
    // Anything other than an RssAlt has nothing to save here, so it reports success.
    if (alternative instanceof RssAlt)
      return savePanel((RssAlt)alternative);

    return true;

  }

  @Override
  public void setSystem(RssSystem system)
  {
  }

  @Override
  public boolean savePanel(RssAlt alternative)
  {
    RssAlt alt = alternative;
    // A null argument means saving to the alternative that fillPanel last loaded.
    if (alt == null)
      alt = _alternative;

    if (alt != null)
    {
      if (alt.hasWaterQualityOptions())
      {
        
        // Validation runs before any setter, so a rejected time step leaves every stored option
        // unchanged. This is the only path that returns false.
        if (!checkTimeStepCombo())
         return false;
        
        AltWaterQualityOptions wqOpt = alt.getWaterQualityOptions();
        // Both values come from the same selected entry, stored as a count plus the increment code
        // that fillPanel's switch reads back.
        wqOpt.setTimestep(getTimestep());
        wqOpt.setTimestepIncrement(getTimeStepIncrement());
        wqOpt.setNumberThreads(_numThreadsFld.getValue());
        wqOpt.setNumberOutputTimeSteps(_outputSelectedFld.getValue());
        wqOpt.setPreserveConcentration(_preserveConcentrationRadio.isSelected());
        wqOpt.setFirstOrderSolution(_firstOrderRadio.isSelected());
        wqOpt.setCoupledFlowWQCompute(_coupledFlowWQComputeRadio.isSelected());
      }
    }

    return true;
  }

  private boolean checkTimeStepCombo()
  {
    // No selection at all shows a notice and stops the save.
    TimeStepUtil altTimeStep = ((TimeStepUtil)_timeStepCombo.getSelectedItem());
    if(altTimeStep == null)
    {
      JOptionPane.showMessageDialog(this, WqI18n.create("Alt.ComputeOptionsPanel.Msg.NoTimeStepSelected").getText(), 
          WqI18n.create("Alt.ComputeOptionsPanel.Msg.NoTimeStepSelected.Title").getText(), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    
    Duration altDuration = altTimeStep.getDuration();

    // The reference step is whatever the run control panel currently has selected, not a stored
    // value.
    TimeStepUtil runControlTimeStep = _editor.getRunControlPanel().getSelectedTimeStep();
    Duration runControlDuration = runControlTimeStep.getDuration();
    
    // Check that the alternative selected time step is less than
    // or equal to, and divides into, the run control time step exactly.
    boolean isTimeStepValid = altDuration.compareTo(runControlDuration) <= 0 &&  (runControlDuration.getSeconds() % altDuration.getSeconds() == 0);
    // For example, 15 minutes (900 s) against 1 hour (3600 s) passes because 900 ≤ 3600 and 3600 %
    // 900 = 0. 7 minutes (420 s) fails because 3600 % 420 = 240, and 2 hours fails the first test.
    if(!isTimeStepValid)
    {
      // The message is filled with the names of both steps so the user can see the mismatch.
      JOptionPane.showMessageDialog(this, WqI18n.create("Alt.ComputeOptionsPanel.Msg.InvalidTimeStep").format(new Object[]{altTimeStep.toString(), runControlTimeStep.toString()}), 
          WqI18n.create("Alt.ComputeOptionsPanel.Msg.InvalidTimeStep.Title").getText(), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    
    return true;
  }
  
  public int getTimestep()
  {
    int selectedIndex;
    // With no selection (index -1) the count defaults to 1.
    if((selectedIndex = _timeStepCombo.getSelectedIndex()) >= 0)
    {
      TimeStepUtil selected = _timeStepCombo.getItemAt(selectedIndex);
      String timeStep = selected != null ? selected.toString() : null;
      int idx = timeStep != null ? timeStep.indexOf(' ') : -1;
      // The count is the text before the first space. An entry reading "15 Minutes" gives 15;
      // unparsable text falls back to 1, and so does text without a space.
      return idx >= 0 ? RMAIO.parseInt(timeStep.substring(0, idx), 1) : 1;
    }

    return 1;
  }

  // Increment codes: 0 = second, 1 = minute, 2 = hour (default), 3 = day
  public int getTimeStepIncrement()
  { 

    int selectedIndex;
    if((selectedIndex = _timeStepCombo.getSelectedIndex())  >= 0)
    {
      TimeStepUtil selected = _timeStepCombo.getItemAt(selectedIndex);
      String timeStep = selected != null ? selected.toString(): null;
      int idx = timeStep != null ? timeStep.indexOf(' ') : -1;
      if (idx >= 0)
      {
        // The unit is the trimmed text after the first space, so "15 Minutes" gives "Minutes" and
        // code 1, and "1 Hour" gives code 2. Only the spellings tested here are matched; any other
        // unit text drops through to the final return of 2.
        String mult = timeStep.substring(idx).trim();
        if ("Hour".equalsIgnoreCase(mult) || "Hours".equalsIgnoreCase(mult))
        {
          return 2;
        }
        else if ("Minute".equalsIgnoreCase(mult) || "Minutes".equalsIgnoreCase(mult))
        {
          return 1;
        }
        else if (mult.equalsIgnoreCase("Day"))
        {
          return 3;
        }
        else if (mult.equalsIgnoreCase("Second"))
        {
          return 0;
        }
      }
      else return 2;
    }
    // Reached with no selection or an unmatched unit, which both default to code 2.
    return 2;
  }

  @Override
  public void clearPanel()
  {
    // Clearing the selection makes getTimestep return 1 and getTimeStepIncrement return 2, and
    // savePanel will refuse to save until a step is chosen. The yellow background is not reset
    // here.
    _timeStepCombo.setSelectedIndex(-1);
    _preserveConcentrationRadio.setSelected(true);
    _firstOrderRadio.setSelected(true);
    // These values match the defaults set in buildControls.
    _numThreadsFld.setValue(1);
    _outputSelectedFld.setValue(1);
    _uncoupledFlowWQComputeRadio.setSelected(true);
  }



}
