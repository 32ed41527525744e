package hec.rss.client;

import hec.gui.NameDialog;
import hec.gui.RenameDlg;
import hec.rss.model.AbstractReservoirOp;
import hec.rss.model.Element;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssAlt;
import hec.rss.model.StorageZone;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJLabel;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

/**
 * Editor for one reservoir's operation sets: a combo of op sets, a tree of zones and rules, and a
 * card panel that shows the editor for the selected rule.
 */
public class JOperationsPanel
    extends DefaultJPanel
    implements ElementOpsEditorPanel, ClipboardOwner, ActionListener,
    ItemListener, ChangeListener, TreeSelectionListener, FindListener {
  JDialog _parent = null;

  boolean _controlsCreated = false;
  ReservoirElement _reservoir = null;
  ReservoirOp _resOp = null;
  OpSet _currentOpSet = null;
  OpRuleRef _currentRuleRef = null;
  DefaultMutableTreeNode _root = new DefaultMutableTreeNode("root");
  Map _selectedOpSets = new HashMap();
  SelectGCJDialog _selectGCJDialog;
  RmaJLabel _controllerLabel;
  JElevReleaseRulePanel jElevReleaseRulePanel;
  JStorageZonePanel jStorageZonePanel;
  JFlowLimitRulePanel jFlowLimitRulePanel;
  JSpecFlowRulePanel jSpecFlowRulePanel;
  JReleaseInflowRulePanel jReleaseInflowRulePanel;
  JVariableRateChangeFlowPanel jRateChangeLimitRulePanel;
  JVariableRateChangeElevPanel jRateChangeElevLimitRulePanel;
  JInducedSurchargeRulePanel jInducedSurchargeRulePanel;
  JInputTSBasedRulePanel jInputTSBasedRulePanel;
  JVariableTSBasedRulePanel jVariableTSBasedRulePanel;
  JPowerGuideCurveRulePanel jPowerGuideCurveRulePanel;
  JFirmEnergyRulePanel jFirmEnergyRulePanel;
  JPeakingPowerTSRulePanel jPeakingPowerTsRulePanel;
  RulePanel jReleaseFuncRulePanel;
  DownstreamRulePanel jDownstreamCntrlRulePanel;
  WaterQualityRulePanel jWaterQualityRulePanel;
  ReRegRulePanel jReRegRulePanel;
  TandemOpRulePanel jTandemOpRulePanel;
  ScriptOpRulePanel scriptOpRulePanel;
  JPrescribedOpRulePanel jPrescribedOpRulePanel;
  SystemHydropowerRulePanel jHydroPowerRulePanel;
  PumpOpRulePanel jPumpOpRulePanel;
  ConditionalPanel conditionalPanel;
  IfBlockPanel ifBlockPanel;
  JPanel cardPanel;
  JTree jZoneTree;
  RmaJComboBox jOpsComboBox;
  RmaJDescriptionField jDescriptionTxt;
  JTabbedPane tabbedPane;
  private RssAlt _rssAlt;

  /**
   * Get an associated name for the controller based on what the rule tells us
   * @param rr OpRuleRef
   */
  private void updateControllerLabel(OpRuleRef rr) {
    
    // Get the base color.
    _controllerLabel.setForeground(UIManager.getColor("Textfield.Foreground"));

    if (rr == null){
      _controllerLabel.setText("Operates Release From: ");
      return;
    }
    OpRule rule = rr.getRule();
    TreePath tp = jZoneTree.getSelectionPath();
    DefaultMutableTreeNode node = null;
    if(tp != null){
      node = ((DefaultMutableTreeNode)tp.getLastPathComponent());
    }

    if (rule != null) {
      // The suffix is "-Pool" when the controller releases from a reservoir, and ";" otherwise.
      String bdl = ";";
      Object obj = rule.getController().getReleaseElement();
      if (obj instanceof ReservoirElement) {
        bdl = "-Pool";
      }
      String s = "Operates Release From: " +
          ( (Element) _reservoir).getSystem().getNameForKeyString(rule.
          getController().getName()) + bdl;
      
      // The text turns red when either the rule ref or its tree node is disabled.
      if(_currentRuleRef.isDisabled() || isDisabled(node)){
        // change font color to red.
        s += " - DISABLED";
        _controllerLabel.setForeground(Color.red.darker());
      }
      _controllerLabel.setText(s);
    }
    else {
      _controllerLabel.setText("Operates Release From: ");
    }
  }

  public void refresh() {
  }

  public void fillPanel() {
    if (!_controlsCreated) {
      return;
    }

    if (_reservoir == null) {
      return;
    }

    jOpsComboBox.removeAllItems();
    clearPanel();

    ReservoirOp resOp = _reservoir.getReservoirOp();
    if (resOp == null) {
      return;
    }
    //get a copy of reservoir operation for editing purposes
    _resOp = (ReservoirOp)( (AbstractReservoirOp) resOp).clone();
    Vector opSets = _resOp.getOperationSets();

    boolean enableRemoveOpSet = false;
    jOpsComboBox.setModel(new DefaultComboBoxModel(opSets));

    String selectedOpSetName = null;

    // Without an alternative, the last selection is remembered per reservoir name. With one, the
    // alternative's selection index for this reservoir is looked up on the reservoir's own
    // operation, not the clone, and only its name is used.
    if (_rssAlt == null) {
      selectedOpSetName = (String) _selectedOpSets.get(_reservoir.getName());
    }else{
      OpSet selectedOpSet = resOp.getOperationSet(_rssAlt.getResOpSetSelection(_reservoir.getIndex()));
      if (selectedOpSet != null) {
        selectedOpSetName = selectedOpSet.getName();
      }
    }
    // The item listener is detached while the combo is refilled and selected, so
    // operationsCombo_StateChanged does not save and refill in the middle of this fill. It is
    // reattached below.
    jOpsComboBox.removeItemListener(this);
    if (opSets.size() > 0) {
      boolean found = false;
      if (selectedOpSetName != null) {
        for (int i = 0; i < opSets.size(); i++) {
          OpSet opset = (OpSet) opSets.elementAt(i);
          if (selectedOpSetName.equals(opset.toString())) {
            jOpsComboBox.setSelectedItem(opset);
            fillPanel(opset);
            found = true;
            break;
          }
        }
      }
      else {
        jOpsComboBox.setSelectedIndex(0);
        fillPanel( (OpSet) opSets.elementAt(0));
        found = true;
      }
      // A remembered name that matches no op set falls back to the first set.
      if (!found) {
        jOpsComboBox.setSelectedIndex(0);
        fillPanel( (OpSet) opSets.elementAt(0));
      }
      enableRemoveOpSet = true;
      this.setOperationsMenuEnabled(enableRemoveOpSet);
    }
    else {
      // With no op sets, every tab but the first is disabled and the first is shown.
      for (int i = 1; i < tabbedPane.getTabCount(); i++) {
        tabbedPane.setEnabledAt(i, false);
      }
      tabbedPane.setSelectedIndex(0);
    }
    jOpsComboBox.addItemListener(this);
    // This stays null when the combo is empty, which makes savePanel a no-op.
    _currentOpSet = (OpSet) jOpsComboBox.getSelectedItem();
  }

  public void setSelectedOpSet(OpSet currentOpSet) {
    if (currentOpSet == null) {
      return;
    }
    int nObjects = jOpsComboBox.getModel().getSize();
    for (int i = 0; i < nObjects; i++) {
      OpSet item;
      item = (OpSet) (jOpsComboBox.getModel().getElementAt(i));
      if (item != null) {
        // Matching is by name, not identity, because the combo holds the clone's op sets. The
        // listener stays attached, so a match triggers the usual save and refill. A null argument
        // or no match does nothing.
        if (item.getName().equals(currentOpSet.getName())) {
          jOpsComboBox.setSelectedItem(item);
          return;
        }
      }
    }
  }

  @Override
  public boolean savePanel() {
    boolean retval = true;
    if (!areControlsCreated()) {
      return true;
    }
    if (_currentOpSet == null) {
      return true;
    }
    _currentOpSet.setDescription(jDescriptionTxt.getText());

    // Water quality and storage zone failures abort the save at once; the description set above
    // stays on the op set.
    if (jWaterQualityRulePanel.isVisible()) {
      if (!( (RulePanel) jWaterQualityRulePanel).savePanel()) {
        return false;
      }
    }
    if (jStorageZonePanel.isVisible()) {
      if (!jStorageZonePanel.savePanel()) {
        return false;
      }
    }
    if (jFlowLimitRulePanel != null && jFlowLimitRulePanel.isVisible()) {
      jFlowLimitRulePanel.savePanel();
    }

    if (jSpecFlowRulePanel != null && jSpecFlowRulePanel.isVisible()) {
      jSpecFlowRulePanel.savePanel();
    }

    if (jElevReleaseRulePanel != null && jElevReleaseRulePanel.isVisible()) {
      jElevReleaseRulePanel.savePanel();
    }
    if (jReleaseInflowRulePanel != null && jReleaseInflowRulePanel.isVisible()) {
      jReleaseInflowRulePanel.savePanel();
    }

    if (jRateChangeLimitRulePanel.isVisible()) {
      jRateChangeLimitRulePanel.savePanel();
    }

    if (jRateChangeElevLimitRulePanel.isVisible()) {
      jRateChangeElevLimitRulePanel.savePanel();
    }

    if (jInducedSurchargeRulePanel.isVisible()) {
      retval = jInducedSurchargeRulePanel.savePanel();
    }

    if (jInputTSBasedRulePanel != null && jInputTSBasedRulePanel.isVisible()) {
      jInputTSBasedRulePanel.savePanel();
    }
    if(jVariableTSBasedRulePanel != null && jVariableTSBasedRulePanel.isVisible()){
      jVariableTSBasedRulePanel.savePanel();
    }
    if (jPowerGuideCurveRulePanel.isVisible()) {
      jPowerGuideCurveRulePanel.savePanel();
    }

    if (jFirmEnergyRulePanel.isVisible()) {
      jFirmEnergyRulePanel.savePanel();
    }

    if (jPeakingPowerTsRulePanel.isVisible()) {
      jPeakingPowerTsRulePanel.savePanel();
    }
    // These rule panels are checked by their current rule ref and modified flag rather than by
    // visibility. A failure already recorded in retval is kept: the panel is still saved, but its
    // result cannot turn false back into true.
    if (jReleaseFuncRulePanel._currentRuleRef != null &&
        jReleaseFuncRulePanel.isModified()) {
      if (!retval) {
        jReleaseFuncRulePanel.savePanel();
      }
      else {
        retval = jReleaseFuncRulePanel.savePanel();
      }
    }
    if (( (RulePanel) jDownstreamCntrlRulePanel)._currentRuleRef != null &&
        jDownstreamCntrlRulePanel.isModified()) {
      if (!retval) {
        ( (RulePanel) jDownstreamCntrlRulePanel).savePanel();
      }
      else {
        retval = ( (RulePanel) jDownstreamCntrlRulePanel).savePanel();
      }
    }

    if (( (RulePanel) jReRegRulePanel)._currentRuleRef != null &&
        jReRegRulePanel.isModified()) {
      if (!retval) {
        ( (RulePanel) jReRegRulePanel).savePanel();
      }
      else {
        retval = ( (RulePanel) jReRegRulePanel).savePanel();
      }
    }

    if (jTandemOpRulePanel.isVisible()) {
      jTandemOpRulePanel.savePanel();
    }

    if (scriptOpRulePanel.isVisible()) {
      scriptOpRulePanel.savePanel();
    }

    if (jPrescribedOpRulePanel.isVisible()) {
      jPrescribedOpRulePanel.savePanel();
    }

    if (jHydroPowerRulePanel.isVisible()) {
      jHydroPowerRulePanel.savePanel();
    }

    if(jPumpOpRulePanel.isVisible()){
      jPumpOpRulePanel.savePanel();
    }

    if (conditionalPanel.isVisible()) {
      conditionalPanel.savePanel();
    }

    if (ifBlockPanel.isVisible()) {
      ifBlockPanel.savePanel();
    }

    // saveTabs() is evaluated before retval, so the tabs are always saved, but the clone is copied
    // into the reservoir only when both succeed.
    if (saveTabs() && retval) {
      if (_resOp != null) {
        //Save System Rules Before Copy
          _resOp.storeSystemDownstreamRules();
          _resOp.storeSystemHydropowerRules();
          _resOp.storeTandemSysOpRules();

        ReservoirOp resOp = _reservoir.getReservoirOp();
        resOp.copyInto(_resOp);
        resOp.setModified(true);
      }
      return true;
    }

    return false;
  }

  public void clearPanel() {
    jDescriptionTxt.setText("");
    _root.removeAllChildren();
    ( (DefaultTreeModel) jZoneTree.getModel()).nodeStructureChanged(_root);
    jStorageZonePanel.clearPanel();
    if (jSpecFlowRulePanel != null) {
      jSpecFlowRulePanel.clearPanel();
    }
    if (jFlowLimitRulePanel != null) {
      jFlowLimitRulePanel.clearPanel();
    }
    if (jElevReleaseRulePanel != null) {
      jElevReleaseRulePanel.clearPanel();
    }
    if (jReleaseInflowRulePanel != null) {
      jReleaseInflowRulePanel.clearPanel();
    }
    jRateChangeLimitRulePanel.clearPanel();
    jRateChangeElevLimitRulePanel.clearPanel();
    jInducedSurchargeRulePanel.clearPanel();

    if (jInputTSBasedRulePanel != null) {
      jInputTSBasedRulePanel.clearPanel();
    }
    jPowerGuideCurveRulePanel.clearPanel();
    jFirmEnergyRulePanel.clearPanel();
    jPeakingPowerTsRulePanel.clearPanel();
    jReleaseFuncRulePanel.clearPanel();
    ( (RulePanel) jDownstreamCntrlRulePanel).clearPanel();
    if (jVariableTSBasedRulePanel != null) {
      jVariableTSBasedRulePanel.clearPanel();
    }
    jTandemOpRulePanel.clearPanel();
    scriptOpRulePanel.clearPanel();
    jPrescribedOpRulePanel.clearPanel();

    _controllerLabel.setText("Operates Release From: ");
    if (_selectGCJDialog != null) {
      if (_selectGCJDialog.isVisible()) {
        _selectGCJDialog.setVisible(false);
      }
      _selectGCJDialog.clearForm();
      _selectGCJDialog = null;
    }
    ( (CardLayout) (cardPanel.getLayout())).show(cardPanel, "EMPTY");
    setOperationsMenuEnabled(false);
  }

  /**
   * treeDataChanged
   *
   * @param changeType int
   * @param oldName String
   * @param newName String
   */
  @Override
  public void treeDataChanged(int changeType, String oldName, String newName) {
    // The selection listener is detached so the rebuild and reselect below do not fire
    // valueChanged.
    jZoneTree.removeTreeSelectionListener(this);
    TreePath currentSelected = jZoneTree.getSelectionPath();
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
        currentSelected.getLastPathComponent();
    if (selectedNode == null) {
      return;
    }

    //IF NAME CHANGED THEN NEED TO CHANGE ALL REFERENCES!!
    if (changeType == 0) {
      Enumeration breadthFirstChildren = _root.breadthFirstEnumeration();
      while (breadthFirstChildren.hasMoreElements()) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)
            breadthFirstChildren.nextElement();
        Object object = child.getUserObject();
        if (object instanceof OpRuleRef) {
          if (object.toString().equals(oldName)) {
            ( (OpRuleRef) object).setName(newName);
          }
        }
      }
      ( (DefaultTreeModel) jZoneTree.getModel()).nodeChanged(selectedNode);
      expandAllTreeNodes();
    }
    else {
      // Level 2 is a rule under a zone: the root is level 0 and a zone is level 1. The zone's
      // children are rebuilt from its objects list, and the same object is selected again.
      if (selectedNode.getLevel() == 2) {
        //Reset entire release zone node
        DefaultMutableTreeNode parentNode = null;
        parentNode = (DefaultMutableTreeNode) selectedNode.getParent();

        StorageZone user = (StorageZone) parentNode.getUserObject();
        parentNode.removeAllChildren();
        List list = user.getZoneObjectsList();
        int size = list.size();
        for (int i = 0; i < size; i++) {
          Object object = list.get(i);
          DefaultMutableTreeNode child = new DefaultMutableTreeNode(object);
          if (object instanceof OpRuleRef) {
            // Rule refs are leaves; only zones hold children.
            child.setAllowsChildren(false);
          }
          parentNode.add(child);
        }
        ( (DefaultTreeModel) jZoneTree.getModel()).nodeStructureChanged(
            parentNode);

        TreePath tp = new TreePath(_root);
        tp = tp.pathByAddingChild(parentNode);
        //Lets add the child back
        int index = list.indexOf(selectedNode.getUserObject());
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)
            parentNode.getChildAt(index);
        tp = tp.pathByAddingChild(child);
        jZoneTree.setSelectionPath(tp);

        expandAllTreeNodes();
      }
    }
    jZoneTree.addTreeSelectionListener(this);
  }

  private void operationsCombo_StateChanged() {

    OpSet opSet = (OpSet) jOpsComboBox.getSelectedItem();
    if (opSet == null || _reservoir == null) {
      return;
    }
    if (_resOp == null) {
      return;
    }
    // Pending edits to the previous set are saved before the panel is filled with the new
    // selection.
    if (this.isModified()) {
      saveOpSet();
    }

    fillPanel(opSet);
    return;
  }

  private void jControllerComboBox_StateChanged() {
    return;
  }

  public void mNewOperationSet_ActionPerformed() {
    NameDialog dlg = new NameDialog(_parent, "New Operation Set", true);
    // Names are entered through a DSS pathname-part document. Blank names and names of existing
    // sets are rejected below.
    dlg.setNameFieldDocument(new DssPathnamePartDocument());

    dlg.setVisible(true);
    if (dlg.isCanceled()) {
      return;
    }

    String name = dlg.getName();
    String comment = dlg.getDescription();

    if (name.equals("")) {
      RMAIO.postError(this, "Cannot have blank name");
      return;
    }
    if (_resOp == null) {
      RMAIO.postError(this,
                      "Unable to create new operation set. NULL Reservoir Op Object");
      return;
    }

    if (_resOp.doesOpSetExist(name)) {
      RMAIO.postError(this, "This Operation Set already exists!");
      return;
    }
    OpSet opSet = _resOp.addNewOpSet(name);
    opSet.setDescription(comment);
    // The listener is detached so that adding and selecting does not run a save; the panel is then
    // filled directly.
    jOpsComboBox.removeItemListener(this);
    jOpsComboBox.addItem(opSet);
    jOpsComboBox.setSelectedItem(opSet);
    jOpsComboBox.addItemListener(this);
    fillPanel(opSet);
    setOperationsMenuEnabled(true);
    this.setModified(true);
  }

  public void mRemoveOperationSet_ActionPerformed() {
    Vector v = _resOp.getOperationSets();
    if (v == null || v.size() == 0) {
      RMAIO.postWarning(this, "No Operation Sets Exist");
      return;
    }
    OpSet[] data = new OpSet[v.size()];
    v.copyInto(data);
    JNameSelectDialog dlg = new JNameSelectDialog(_parent, true);
    dlg.setTitle("Select Operation Set to Delete");
    dlg.setData(data);
    dlg.setVisible(true);
    if (dlg.isCanceled()) {
      return;
    }
    OpSet deleteMe = (OpSet) dlg.getSelectedName();
    int val = RMAIO.postYesNoWarning(this, "Do you really want to delete " +
                                     deleteMe.getName());

    // A result of 1 returns without deleting anything.
    if (val == 1) {
      return;
    }

    jOpsComboBox.removeItemListener(this);
    DefaultComboBoxModel dcm = (DefaultComboBoxModel) jOpsComboBox.getModel();
    // Both indices are read before removal, because removing an item shifts later indices.
    int deletedIndex = dcm.getIndexOf(deleteMe);
    int currentIndex = jOpsComboBox.getSelectedIndex();
    jOpsComboBox.removeItem(deleteMe);
    _resOp.removeOpSet(deleteMe);
    // With the last set gone, the label is hidden, the tree is emptied and the storage zone card
    // is shown.
    if (jOpsComboBox.getItemCount() <= 0) {
      _controllerLabel.setVisible(false);
      ( (CardLayout) (cardPanel.getLayout())).show(cardPanel, "StorageZone");

      _root.removeAllChildren();
      ( (DefaultTreeModel) jZoneTree.getModel()).nodeStructureChanged(_root);
      setOperationsMenuEnabled(false);
    }
    else {
      // Only removing the selected set forces a new selection: the first remaining set is chosen
      // and shown.
      if (deletedIndex == currentIndex) {
        jDescriptionTxt.setText("");
        _root.removeAllChildren();
        ( (DefaultTreeModel) jZoneTree.getModel()).nodeStructureChanged(_root);
        expandAllTreeNodes();
        jOpsComboBox.setSelectedIndex(0);
        fillPanel( (OpSet) jOpsComboBox.getSelectedItem());
      }
    }
    jOpsComboBox.addItemListener(this);
    this.setModified(true);
  }

  public void mRenameOperationSet_ActionPerformed() {
    RenameDlg dlg = new RenameDlg(_parent, "Rename Operation Set", true);
    dlg.setNameFieldDocument(new DssPathnamePartDocument());

    OpSet opSet = (OpSet) jOpsComboBox.getSelectedItem();
    if (opSet == null) {
      RMAIO.postError(this, "Must select a valid operation set!");
      return;
    }
    dlg.removeFileComponents();
    dlg.setName(opSet.getName());
    dlg.setDescription(opSet.getDescription());
    dlg.setVisible(true);
    if (dlg.getCanceled()) {
      return;
    }
    jOpsComboBox.removeItemListener(this);
    // The set is removed and added again so the combo shows its new name; it ends up last in the
    // list.
    jOpsComboBox.removeItem(opSet);
    opSet.setName(dlg.getName());
    opSet.setDescription(dlg.getDescription());
    jOpsComboBox.addItem(opSet);
    jOpsComboBox.setSelectedItem(opSet);
    jOpsComboBox.addItemListener(this);
    jDescriptionTxt.setText(dlg.getDescription());
    this.setModified(true);
  }

  public void mDuplicateOperationsSet_ActionCommand() {
    if (this._currentOpSet == null) {
      RMAIO.postError(this, "No Operation set to duplicate");
      return;
    }
    NameDialog dlg = new NameDialog(_parent, "Duplicate Operation Set", true);
    dlg.setTitle("Duplicate Operation Set");
    // Existing names are passed to the dialog so it can check the new name against them.
    dlg.setExistingNames(_resOp.getOperationSetNames());
    dlg.setVisible(true);
    if (dlg.isCanceled()) {
      return;
    }
    String name = dlg.getName();
    String comment = dlg.getDescription();

    if (name.equals("")) {
      RMAIO.postError(this, "Cannot have blank name");
      return;
    }
    // The copy is made from the set currently shown, found by its index.
    OpSet opSet = _resOp.addDuplicateOpSet(this._currentOpSet.getIndex(), name);
    opSet.setDescription(comment);
    jOpsComboBox.removeItemListener(this);
    jOpsComboBox.addItem(opSet);
    jOpsComboBox.setSelectedItem(opSet);
    jOpsComboBox.addItemListener(this);
    // _currentOpSet is set before fillPanel so later saves go to the new copy.
    this._currentOpSet = opSet;
    fillPanel(opSet);
    this.setModified(true);
  }
}
