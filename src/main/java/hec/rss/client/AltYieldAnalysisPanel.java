/*
 * Provides the yield analysis tab of the alternative editor. A combo box picks one of five
 * analysis types, and a CardLayout shows the sub-panel for that type. A shared convergence group
 * (bisection only, or heuristic plus bisection with a maximum iteration count) is read from and
 * written to whichever analysis the alternative has selected. fillPanel hands the alternative to
 * every sub-panel, syncs the combo and radios from it, then sets enabled state from the editor.
 * savePanel stores the chosen type first, then saves each sub-panel and stops at the first
 * failure, and only then copies the convergence settings.
 */
package hec.rss.client;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.WaterAccountSet;
import hec.rss.model.YieldAnalysis;
import hec.rss.model.YieldAnalysisType;

import java.awt.CardLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.TitledBorder;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJRadioButton;
import rma.util.RMAUtil;

public class AltYieldAnalysisPanel extends AbstractEditorPanel implements AlternativePanel {
  private RmaJComboBox<YieldAnalysisType> _yieldAnalysisTypeCombo;
  /**
   * Each card is registered under the toString of its YieldAnalysisType, and yieldTypeComboChanged
   * looks cards up by that same string.
   */
  private JPanel _cardPanel;
  private ReservoirYieldAnalysisPanel _resYAPanel;
  private WaterAccountYieldAnalysisPanel _waterAccountPanel;
  private ReverseReservoirYieldAnalysisPanel _reverseResYAPanel;
  private ReverseWaterAccountYieldAnalysisPanel _reverseWaterAccountPanel;
  private ReservoirStorageVsYieldAnalysisPanel _storageVsYAPanel;
  private RmaJRadioButton _bisectionOnlyRadio;
  private RmaJRadioButton _heuristicBisectionRadio;
  private RmaJIntegerField _maxHeuristicIterationField; 
  private AlternativeEditor _editor;
  /**
   * Set by fillPanel; savePanel falls back to it when given no alternative, and the no-argument
   * getSelectedYieldAnalysis reads from it.
   */
  private RssAlt _alternative;
  private RssSystem _network;

  AltYieldAnalysisPanel(AlternativeEditor editor) {
    super(new GridBagLayout());
    _editor = editor;
    buildControls();
  }

  protected void buildControls() {
    JPanel topPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.insets(5, 5, 5, 5);
    add(topPanel, gbc);

    JLabel label = new JLabel("Yield Analysis Type:");
    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.gridx = 0;
    gbc2.gridy = 0;
    gbc2.weightx = 0;
    gbc2.weighty = 0;
    gbc2.anchor = GridBagConstraints.WEST;
    gbc2.fill = GridBagConstraints.NONE;
    gbc2.insets = RmaInsets.insets(5, 0, 5, 5);
    topPanel.add(label, gbc2);

    // The order of this array is the order shown in the combo, and each entry must also have a
    // card of the same name added below.
    YieldAnalysisType[] yaTypes = {YieldAnalysisType.RESERVOIR, YieldAnalysisType.WATER_ACCOUNT,
        YieldAnalysisType.REVERSE_RESERVOIR, YieldAnalysisType.REVERSE_WATER_ACCOUNT,
        YieldAnalysisType.RESERVOIR_STORAGE_VS_YIELD_ANALYSIS};
    _yieldAnalysisTypeCombo = new RmaJComboBox<YieldAnalysisType>(yaTypes);
    gbc2 = new GridBagConstraints();
    gbc2.gridx = 1;
    gbc2.gridy = 0;
    gbc2.weightx = 1;
    gbc2.weighty = 0;
    gbc2.anchor = GridBagConstraints.NORTHWEST;
    gbc2.fill = GridBagConstraints.HORIZONTAL;
    gbc2.insets = RmaInsets.insets(5, 0, 5, 5);
    topPanel.add(_yieldAnalysisTypeCombo, gbc2);

    // Changing the selection fires a DESELECTED event for the old item and a SELECTED event for
    // the new one; reacting only to SELECTED switches the card and marks the parent once per
    // change.
    _yieldAnalysisTypeCombo.addItemListener(e -> {
      if (e.getStateChange() == ItemEvent.DESELECTED) {
        return;
      }
      yieldTypeComboChanged();
    });


    JSeparator separator = new JSeparator();
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0, 5, 0, 5);
    add(separator, gbc);

    JPanel scrollPanel = new JPanel(new GridBagLayout());
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.insets(0, 5, 5, 5);
    add(new JScrollPane(scrollPanel), gbc);
    
    // The card panel sits in row 0 of the scrolled panel and the convergence group in row 2, so
    // the group stays below whichever card is showing.
    _cardPanel = new JPanel(new CardLayout());
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.insets(0, 5, 5, 5);
    scrollPanel.add(_cardPanel, gbc);

    // The card name must equal the toString of the matching type, or CardLayout.show in
    // yieldTypeComboChanged will not find the card.
    _resYAPanel = new ReservoirYieldAnalysisPanel(_editor);
    _cardPanel.add(YieldAnalysisType.RESERVOIR.toString(), _resYAPanel);

    _waterAccountPanel = new WaterAccountYieldAnalysisPanel(_editor);
    _cardPanel.add(YieldAnalysisType.WATER_ACCOUNT.toString(), _waterAccountPanel);

    _reverseResYAPanel = new ReverseReservoirYieldAnalysisPanel(_editor);
    _cardPanel.add(YieldAnalysisType.REVERSE_RESERVOIR.toString(), _reverseResYAPanel);
    
    _reverseWaterAccountPanel = new ReverseWaterAccountYieldAnalysisPanel(_editor);
    _cardPanel.add(YieldAnalysisType.REVERSE_WATER_ACCOUNT.toString(), _reverseWaterAccountPanel);
    
    _storageVsYAPanel = new ReservoirStorageVsYieldAnalysisPanel(_editor);
    _cardPanel.add(YieldAnalysisType.RESERVOIR_STORAGE_VS_YIELD_ANALYSIS.toString(),
        _storageVsYAPanel);
   
    JPanel heuristicPanel = new JPanel(new GridBagLayout());
    heuristicPanel.setBorder(new TitledBorder("Convergence Method"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1;
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.insets(0, 5, 5, 5);
    scrollPanel.add(heuristicPanel, gbc);
    
    _bisectionOnlyRadio = new RmaJRadioButton("Bisection Search Only");
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weighty = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(0, 5, 0, 5);
    heuristicPanel.add(_bisectionOnlyRadio, gbc);
    // Bisection only is the default; the iteration field enabled just below is brought in line
    // later by radioAction.
    _bisectionOnlyRadio.setSelected(true);
    _bisectionOnlyRadio.addActionListener(e -> this.radioAction());
    
    _heuristicBisectionRadio = new RmaJRadioButton("Heuristic and Bisection Search");
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(0, 5, 0, 5);
    heuristicPanel.add(_heuristicBisectionRadio, gbc);
    _heuristicBisectionRadio.addActionListener(e -> this.radioAction());
    
    // The button group makes the two radios mutually exclusive, so radioAction only needs to test
    // one of them.
    ButtonGroup bGroup = new ButtonGroup();
    bGroup.add(_bisectionOnlyRadio);
    bGroup.add(_heuristicBisectionRadio);
    label = new JLabel("Max Heuristic Iterations:");
    gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(0, 5, 0, 0);
    heuristicPanel.add(label, gbc);
    
    _maxHeuristicIterationField = new RmaJIntegerField();
    gbc = new GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 0;
    gbc.weighty = 1;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.insets(0, 0, 0, 5);
    heuristicPanel.add(_maxHeuristicIterationField, gbc);
    _maxHeuristicIterationField.setEnabled(true);

  }
  
  /**
   * Only the water account sub-panel takes the account set, which it uses to fill its account
   * combo.
   */
  void setWaterAccounts(WaterAccountSet accounts) {
    _waterAccountPanel.fillAccountCombo(accounts);
  }

  /**
   * Shows the card named after the selected type and flags the enclosing editor as modified, so a
   * user's type change counts as an edit.
   */
  private void yieldTypeComboChanged() {
    YieldAnalysisType type = (YieldAnalysisType) _yieldAnalysisTypeCombo.getSelectedItem();
    CardLayout layout = (CardLayout) _cardPanel.getLayout();
    layout.show(_cardPanel, type.toString());
    RMAUtil.setParentModified(this);
  }

  /**
   * An enable request takes effect only while the editor reports yield analysis as selected;
   * otherwise the panel and all five sub-panels are disabled whatever the argument. radioAction
   * runs after super.setEnabled so the iteration field again follows the radio choice.
   */
  public void setEnabled(boolean enable) {
    if (_editor.isYieldAnalysisSelected() && enable) {
      super.setEnabled(enable);
     radioAction();
      _resYAPanel.setEnabled(enable);
      _reverseResYAPanel.setEnabled(enable);
      _waterAccountPanel.setEnabled(enable);
      _reverseWaterAccountPanel.setEnabled(enable);
      _storageVsYAPanel.setEnabled(enable);
    } else {
      super.setEnabled(false);
      _resYAPanel.setEnabled(false);
      _reverseResYAPanel.setEnabled(false);
      _waterAccountPanel.setEnabled(false);
      _reverseWaterAccountPanel.setEnabled(false);
      _storageVsYAPanel.setEnabled(false);
    }
  }
  
  /**
   * The iteration field is editable only when heuristic search is chosen, that is when bisection
   * only is not selected.
   */
  private void radioAction() {
    boolean selected = _bisectionOnlyRadio.isSelected();
    _maxHeuristicIterationField.setEnabled(!selected);    
  }
  
  private YieldAnalysis getSelectedYieldAnalysis(){
    return getSelectedYieldAnalysis(_alternative);
  }

  /**
   * Maps the alternative's stored selected type to its analysis object, for example
   * REVERSE_WATER_ACCOUNT gives getReverseWaterAccountYieldAnalysis(). It reads the type stored on
   * the alternative, not the combo, and returns null for a null alternative or an unmatched type.
   */
  private YieldAnalysis getSelectedYieldAnalysis(RssAlt alt){
    if (alt == null){
      return null;
    }
    YieldAnalysis yieldAn = null;
    YieldAnalysisType selectedType = alt.getSelectedYieldAnalysis();
    switch(selectedType){
      case RESERVOIR:
        yieldAn = alt.getReservoirYieldAnalysis();
        break;
      case REVERSE_RESERVOIR:
        yieldAn = alt.getReverseReservoirYieldAnalysis();
        break;
      case WATER_ACCOUNT:
        yieldAn = alt.getWaterAccountYieldAnalysis();  
        break;
      case REVERSE_WATER_ACCOUNT:
        yieldAn = alt.getReverseWaterAccountYieldAnalysis();
          break;
      case RESERVOIR_STORAGE_VS_YIELD_ANALYSIS:
        yieldAn = alt.getReservoirStorageVsYieldAnalysis();
          break;
      default:
        return null;
    }
    return yieldAn;
  }
  

  @Override
  public void fillPanel(NamedType type) {
    // Anything that is not an RssAlt is ignored and the panel keeps its previous contents.
    if (!(type instanceof RssAlt)) {
      return;
    }
    _alternative = (RssAlt) type;
    _resYAPanel.fillPanel(_alternative);
    _reverseResYAPanel.fillPanel(_alternative);
    _waterAccountPanel.fillPanel(_alternative);
    _reverseWaterAccountPanel.fillPanel(_alternative);
    _storageVsYAPanel.fillPanel(_alternative);

    // Setting the combo goes through the item listener, so the matching card becomes visible.
    YieldAnalysisType selYA = _alternative.getSelectedYieldAnalysis();
    _yieldAnalysisTypeCombo.setSelectedItem(selYA);
    
    YieldAnalysis ya = getSelectedYieldAnalysis();    
    if (ya != null){
      boolean bisectionOnly = ya.useBisectionOnly();
      if (bisectionOnly){
        // doClick(0) fires the action listener with no press delay, so radioAction runs just as it
        // would for a user click.
        _bisectionOnlyRadio.doClick(0);
      }else{
        _heuristicBisectionRadio.doClick(0);
      }
      // If the alternative has no analysis for its selected type, the radios and field keep their
      // earlier values.
      _maxHeuristicIterationField.setValue(ya.getMaxHeuristicIterations());
    }
    radioAction();
    EventQueue.invokeLater(() -> {
      _editor.isYieldAnalysisSelected();
    });
    // Whether the tab is usable depends on the editor, not on the loaded data.
    if (_editor.isYieldAnalysisSelected()) {
      this.setEnabled(true);
    } else {
      this.setEnabled(false);
    }
    // Clears the modified flag after all controls have been loaded, so the fill itself is not
    // treated as an edit.
    setModified(false);
  }

  @Override
  public String getTabname() {
    return "Yield Analysis";
  }

  @Override
  public boolean savePanel(NamedType type) {
    if (type instanceof RssAlt) {
      return savePanel((RssAlt) type);
    }
    return savePanel(_alternative);
  }

  @Override
  public boolean savePanel(RssAlt alternative) {
    // A null argument falls back to the alternative last filled; if both are null there is nothing
    // to save, and true is returned.
    RssAlt rssAlt = (alternative == null) ? _alternative : alternative;
    if (rssAlt == null) {
      return true;
    }

    rssAlt.setSelectedYieldAnalysis(
        (YieldAnalysisType) _yieldAnalysisTypeCombo.getSelectedItem());
    // Sub-panels save in this order and the first false aborts. The selected type has then already
    // been written, but the convergence settings have not, and the modified flag stays set.
    if (!_waterAccountPanel.savePanel(rssAlt)) {
      return false;
    }
    if (!_resYAPanel.savePanel(rssAlt)) {
      return false;
    }
    if (!_reverseResYAPanel.savePanel(rssAlt)) {
      return false;
    }
    if (!_reverseWaterAccountPanel.savePanel(rssAlt)) {
      return false;
    }
    if (!_storageVsYAPanel.savePanel(rssAlt)) {
      return false;
    }
    YieldAnalysis ya = getSelectedYieldAnalysis(rssAlt);
    if (ya != null){
      boolean selected = _bisectionOnlyRadio.isSelected();
      ya.setUseBisectionOnly(selected);
      int maxIter = _maxHeuristicIterationField.getValue();
      ya.setMaxHeuristicIterations(maxIter);
    }
    setModified(false);
    return true;
  }

  @Override
  public void setSystem(RssSystem system) {
    _network = system;
  }

  @Override
  public void clearPanel() {
    // Resets the convergence group to its defaults of 8 iterations and bisection only; the combo
    // selection and _alternative are left as they were.
    _maxHeuristicIterationField.setValue(8);
    _resYAPanel.clearPanel();
    _waterAccountPanel.clearPanel();
    _reverseResYAPanel.clearPanel();
    _reverseWaterAccountPanel.clearPanel();
    _storageVsYAPanel.clearPanel();
    _bisectionOnlyRadio.setSelected(true);
    
  }

}
