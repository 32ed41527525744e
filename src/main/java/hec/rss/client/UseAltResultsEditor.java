/*
 * A dialog that lets the user pick another simulation run built on the same original network and
 * choose how that run's computed results override releases. The constructor gathers the candidate
 * runs, builds the controls and then attaches the listeners, in that order. Picking a run in the
 * top combo box calls selectAlternativeAction, which enables the release options and shows a
 * collection-sequence list when the run's first computing plugin supplies sequences. OK passes the
 * choices to the overrides panel and sets _saveForm, and callers read the result back through the
 * getters once the dialog is hidden.
 */
package hec.rss.client;

import hec.appInterface.AppDaddy;
import hec.rss.model.RssRun;
import hec.rss.plugins.model.AltPluginData;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJRadioButton;

/**
 *
 * <p>Title: UseAltResultsEditor </p>
 * <p>Description: An editor for specifying water user release decisions based on the computed
 * results read in from simulation alternatives.</p>
 *
 */
public class UseAltResultsEditor extends RmaJDialog
{

  /**
   * Shows the entries of _useRuns, which are the matching RssRun objects followed by one empty
   * string entry.
   */
  private RmaJComboBox _selectAltCombobox;
  /**
   * Filled by selectAlternativeAction with the selected run's collection sequences, and read only
   * while _collectionPanel is visible.
   */
  private RmaJComboBox _collectionCombobox;
  JPanel               _collectionPanel;
  private RmaJRadioButton _singleReleaseRadio;
  private RmaJRadioButton _multipleReleaseRadio;
  private RmaJRadioButton _outletOnThisResRadio;
  private ButtonCmdPanel _okCancelButtons;
  /**
   * Holds the candidate runs collected in the constructor plus one trailing empty string, so the
   * list is never empty and the user can choose no run at all.
   */
  private Vector _useRuns = new Vector();
  /**
   * Set to true only by OK and never reset here, so Cancel leaves it as it was.
   */
  protected boolean _saveForm = false;
  private RssSpecifyOverridesDialog _parentDialog;
  OverridesPanel _overridesPanel;
  /**
   * Holds the collection panel and the three release-mode radios, and is enabled only while an
   * RssRun is selected.
   */
  private EnabledJPanel _lowerPanel;



  public UseAltResultsEditor(RssSpecifyOverridesDialog parent,
      OverridesPanel overridesPanel, RssRun run)
  {
    super(parent, true);
    _parentDialog = parent;
    _overridesPanel = overridesPanel;
    setTitle("Release Override Based on Selected Alternative Result");
    // Only include other runs built on the same original network
    if (AppDaddy.getFrame().getCurrentModule() instanceof RSimSimulationMode)
    {
      // Runs are gathered only in the simulation module, so in any other module the list holds
      // just the empty entry.
      Vector simulationRuns = ( (RSimSimulationMode) AppDaddy.getFrame().getCurrentModule()).
          getRssRuns(false, false);
      RssRun testRun = null;
      // Candidates are matched on the original network name, and the run being edited is skipped
      // so it can't be offered as its own source.
      String networkName = run.getNetwork().getOriginalNetworkName();
      for (int i = 0; i < simulationRuns.size(); i++)
      {
        testRun = (RssRun) simulationRuns.get(i);
        // If the run has not network element configured yet, exclude it
        if (testRun == null || testRun.getNetwork() == null)
          continue;
        // Do not include this current alternative
        if (testRun == run)
          continue;
        if (testRun.getNetwork().getOriginalNetworkName().equals(networkName))
          _useRuns.add(testRun);
      }
    }
    // Always add an empty entry
    _useRuns.add("");

    // buildDialog must run before addListeners, because addListeners attaches to the combo box and
    // button panel that buildDialog creates.
    buildDialog();
    addListeners();
    // Selecting this radio after the ButtonGroup exists clears the outlet-on-reservoir radio,
    // which was constructed already selected.
    _singleReleaseRadio.setSelected(true);
    pack();
    // The fixed size replaces the size chosen by pack, and the minimum stops the dialog being
    // shrunk below 500 by 250.
    this.setSize(525, 250);
    setMinimumSize(new Dimension(500, 250));
  }

  private void buildDialog()
  {
    getContentPane().setLayout(new GridBagLayout());
    // One constraints object is reused for every component, so each block resets every field it
    // relies on instead of inheriting the previous block's values.
    GridBagConstraints gbc = new GridBagConstraints();
    JLabel header = new JLabel(
        "<html>Define Release Overrides by Time Series Output from Another Alternative's<br>Computed Results</html>");
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5555;
    getContentPane().add(header, gbc);

    JLabel selectAlt = new JLabel("Select Alternative:");
    selectAlt.setDisplayedMnemonic('S');
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(selectAlt, gbc);

    _selectAltCombobox = new RmaJComboBox(_useRuns);
    selectAlt.setLabelFor(_selectAltCombobox);
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(_selectAltCombobox, gbc);

    _lowerPanel = new EnabledJPanel(new GridBagLayout());
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS0000;
    // Only this row has weighty 1.0 in the content pane, so it takes any extra height and the
    // OK/Cancel row stays at the bottom.
    getContentPane().add(_lowerPanel, gbc);

    _collectionPanel = new JPanel(new GridBagLayout());
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    _lowerPanel.add(_collectionPanel, gbc);

    JLabel collectionSequence = new JLabel("Collection Sequence:");
    collectionSequence.setDisplayedMnemonic('C');
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS5505;
    _collectionPanel.add(collectionSequence, gbc);

    _collectionCombobox = new RmaJComboBox();
    collectionSequence.setLabelFor(_collectionCombobox);
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    _collectionPanel.add(_collectionCombobox, gbc);

    _singleReleaseRadio = new RmaJRadioButton("Apply to this outlet only");
    _singleReleaseRadio.setMnemonic('A');
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS5505;
    _lowerPanel.add(_singleReleaseRadio, gbc);

    _outletOnThisResRadio = new RmaJRadioButton(
        "Apply to all outlets at this reservoir", true);
    _outletOnThisResRadio.setMnemonic('o');
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    _lowerPanel.add(_outletOnThisResRadio, gbc);

    _multipleReleaseRadio = new RmaJRadioButton(
        "Apply to all outlets in this Alternative");
    _multipleReleaseRadio.setMnemonic('r');
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0.0;
    gbc.weighty = .001;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    _lowerPanel.add(_multipleReleaseRadio, gbc);

    // Create a grouping of buttons for release mode
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(_singleReleaseRadio);
    buttonGroup.add(_outletOnThisResRadio);
    buttonGroup.add(_multipleReleaseRadio);
    // Starts disabled, and selectAlternativeAction enables it once an RssRun is chosen.
    _lowerPanel.setEnabled(false);

    _okCancelButtons = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5555;
    getContentPane().add(_okCancelButtons, gbc);
  }

  /**
   * The listeners are attached after buildDialog, so nothing set while the controls are built
   * reaches selectAlternativeAction.
   */
  protected void addListeners()
  {
    // OK stores the selection and closes; Cancel just closes
    _okCancelButtons.addCmdPanelListener(new ButtonCmdPanelListener()
    {

      @Override
      public void buttonCmdActionPerformed(ActionEvent e)
      {
        switch (e.getID())
        {
          // OK hands the choices to the overrides panel while the controls still hold them, marks
          // the form saved, then falls through into the Cancel case so both buttons hide the
          // dialog.
          case ButtonCmdPanel.OK_BUTTON:
            _overridesPanel.setSelectedAltData();
            _saveForm = true;
          case ButtonCmdPanel.CANCEL_BUTTON:
            setVisible(false);
          default:
        }
      }

    });
    _selectAltCombobox.addItemListener(new ItemListener()
                                       {

      @Override
      public void itemStateChanged(ItemEvent e)
      {
        // A combo box change fires a DESELECTED event for the old item and a SELECTED event for
        // the new one, so skipping the first makes selectAlternativeAction run once per change.
        if (ItemEvent.DESELECTED == e.getStateChange())
        {
           return;

        }
        selectAlternativeAction();
      }
    });
  }


  /**
   * Passing true moves the group's selection to the multiple-release radio.
   */
  public void setUseMulipleeRelease(boolean useMultiple)
  {
    _multipleReleaseRadio.setSelected(useMultiple);
  }

  /**
   * Returns null whenever the collection panel is hidden, for example for the empty entry or for a
   * run whose computing plugin lists no sequences, so an old combo box value is never reported.
   */
  public String getCollectionSelected()
  {
    if (_collectionPanel.isVisible())
      return (String) _collectionCombobox.getSelectedItem();
    return null;
  }

  public boolean isOutletsForThisReservoirRelease()
  {
    return _outletOnThisResRadio.isSelected();
  }

  public void setIsOutletsForThisReservoirRelease(boolean b)
  {
    _outletOnThisResRadio.setSelected(b);
  }

  public boolean isMultipleRelease()
  {
    return _multipleReleaseRadio.isSelected();
  }

  public boolean isSingleRelease()
  {
    return _singleReleaseRadio.isSelected();
  }

  /**
   * Returns either an RssRun or the empty string entry, so callers must check the type before
   * casting.
   */
  public Object getSelectedAlt()
  {return _selectAltCombobox.getSelectedItem();}

  /**
   * Enables the lower panel only for an RssRun, then looks through the run's plugin data for the
   * first entry whose useCompute is true. That plugin's collection numbers, taken at the start of
   * the run's time window, decide the result and end the loop. Null or empty numbers hide the
   * collection panel, while otherwise they replace the combo box model and the panel is shown. If
   * there is no run, no plugin data or no computing plugin, the panel is hidden as well.
   */
  private void selectAlternativeAction()
  {
    Object selection = _selectAltCombobox.getSelectedItem();
    _lowerPanel.setEnabled(selection instanceof RssRun);
    List<String> collectionSequences = new ArrayList<>();
    if (selection instanceof RssRun)
    {
      List<AltPluginData> plugDataList =
          ( (RssRun) selection).getAlternative().getPluginDataList();
      if (plugDataList != null && plugDataList.size() > 0)
      {
        for (int i = 0; i < plugDataList.size(); i++)
        {
          AltPluginData pdata = plugDataList.get(i);
          if (pdata.useCompute())
          {
            collectionSequences = pdata.getCollectionNumbers( ( (RssRun) selection).getAlternative(),
                                                             ( (RssRun) selection).getRunTimeWindow().getStartTime());
            if (collectionSequences == null || collectionSequences.isEmpty())
            {
              _collectionPanel.setVisible(false);
              return;
            } else
            {
              _collectionCombobox.removeAllItems();
              _collectionCombobox.setModel(new DefaultComboBoxModel(collectionSequences.
                  toArray()));
              _collectionPanel.setVisible(true);
              return;
            }
          }
        }
      }
    }
    _collectionPanel.setVisible(false);
  }
  /**
   * Looks the run up by name through the simulation module, selects it, then calls
   * selectAlternativeAction directly, because setting an item that is already selected raises no
   * item event and the collection panel would not be refreshed. Outside the simulation module this
   * does nothing.
   */
  public void setSelectedAlt(String altName)
  {
    if (AppDaddy.getFrame().getCurrentModule() instanceof RSimSimulationMode) {
      RSimSimulationMode rssMode = (RSimSimulationMode)AppDaddy.
          getFrame().getCurrentModule();
      RssRun selected = rssMode.getRssRun(altName);
      _selectAltCombobox.setSelectedItem(selected);
      selectAlternativeAction();
    }
  }

  /**
   * Has an effect only while the collection panel is visible, so call it after setSelectedAlt has
   * refreshed the panel, and a null sequence leaves the current choice unchanged.
   */
  public void setCollectionSequence(String seq) {
    if (_collectionPanel.isVisible()){
      if (seq != null)
        _collectionCombobox.setSelectedItem(seq);
    }
  }

}
