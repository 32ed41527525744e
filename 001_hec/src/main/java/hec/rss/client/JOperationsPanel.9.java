package hec.rss.client;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.StorageZone;
import hec.rss.model.TreeNodeStateListener;
import hec.rss.model.ZoneObject;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJLabel;
import rma.swing.event.ReflectMultiListener;

/**
 * Editor for one OpSet: a tree of storage zones, each holding rule refs and conditional block
 * refs, a card panel with the editor for the selected node, and tabs whose enabled state follows
 * the OpSet's optional settings.
 */
public class JOperationsPanel
	extends DefaultJPanel
	implements ElementOpsEditorPanel, ClipboardOwner,
             ActionListener, ItemListener, ChangeListener,
				TreeSelectionListener, FindListener
{
  boolean                       _controlsCreated              = false;
  OpSet                      _currentOpSet                 = null;
  StorageZone                _currentZone                  = null;
  DefaultMutableTreeNode        _root = new DefaultMutableTreeNode("root");
  RmaJLabel                    _controllerLabel;

  // rules panels //
  JElevReleaseRulePanel         jElevReleaseRulePanel;
  JStorageZonePanel             jStorageZonePanel;
  JFlowLimitRulePanel           jFlowLimitRulePanel;
  JSpecFlowRulePanel            jSpecFlowRulePanel;
  JReleaseInflowRulePanel       jReleaseInflowRulePanel;
  JVariableRateChangeFlowPanel  jRateChangeLimitRulePanel;
  JVariableRateChangeElevPanel  jRateChangeElevLimitRulePanel;
  JInducedSurchargeRulePanel     jInducedSurchargeRulePanel;
  JInputTSBasedRulePanel        jInputTSBasedRulePanel;
  JVariableTSBasedRulePanel      jVariableTSBasedRulePanel;
  JPowerGuideCurveRulePanel     jPowerGuideCurveRulePanel;
  JFirmEnergyRulePanel          jFirmEnergyRulePanel;
  JPeakingPowerTSRulePanel      jPeakingPowerTsRulePanel;
  RulePanel                     jReleaseFuncRulePanel;
  DownstreamRulePanel           jDownstreamCntrlRulePanel;
  WaterQualityRulePanel         jWaterQualityRulePanel;
  TandemOpRulePanel             jTandemOpRulePanel;
  ScriptOpRulePanel             scriptOpRulePanel;
  JPrescribedOpRulePanel        jPrescribedOpRulePanel;

  JPanel                       cardPanel;
  JTree                         jZoneTree;
  RmaJDescriptionField         jDescriptionTxt;

  JPopupMenu                    _zonePopup;
  JPopupMenu                    _rulePopup;
  JPopupMenu                    _conditionalPopup;
  JPopupMenu                    _conditionalBlockPopup;
  JMenuItem                     _ruleIncreasePriorityMenuItem;
  JMenuItem                     _ruleDecreasePriorityMenuItem;
  JMenuItem                     _ruleMoveToTopMenuItem;
  JMenuItem                     _ruleMoveToBottomMenuItem;
  JMenuItem                     _deleteConditionalMenu;
  JMenuItem                     _pasteConditionalMenu;
  JMenuItem                     _conditionalBlockIncreasePriorityMenuItem;
  JMenuItem                     _conditionalBlockDecreasePriorityMenuItem;
  JMenuItem                     _conditionalBlockTopPriorityMenuItem;
  JMenuItem                     _conditionalBlockBottomPriorityMenuItem;
  
  JTabbedPane                   tabbedPane;
  DefaultJPanel                _currentTab =  null;
  
  // Menus
  JMenuItem                     _removeRuleFromAllZonesMenuItem;
  JMenuItem                     _addRuleToAllZonesMenuItem;
  JCheckBoxMenuItem             jUseCapacitySchedule; 
  JCheckBoxMenuItem             jUseDecisionInterval;
  JCheckBoxMenuItem             jUseStorageCredit;
  JCheckBoxMenuItem             jComputeProjectElevation;
  JMenuItem           jNewConditionalBlockMenuItem;
  JMenuItem jDuplicateConditionalBlockMenuItem;
  JMenuItem           jUseExistingConditionBlockMenuItem;
  private ReleaseAllocationPanel   _releaseAllocationPanel;
  private CapacitySchedulePanel    _capacitySchedulePanel;
  private SelectGCPanel            _selectGCPanel;
  private DecisionIntervalPanel    _decisionIntervalPanel;
  private CompProjectedElevPanel        _computeProjectElevPanel;

  private ReflectMultiListener _listener = new ReflectMultiListener();
  private JMenuItem _enableRuleMenuItem;
  private JMenuItem _disableRuleMenuItem;
  private JMenuItem _enableRuleAllZonesMenuItem;
  private JMenuItem _disableRuleAllZonesMenuItem;

  void fillPanel(OpSet opSet)
  {
    if (!_controlsCreated)
      return ;

    if (opSet == null)
      return ;

    // Remembered before tab states change, so the same tab can be selected again after refilling.
    // Index 0 is not re-selected below.
    int selectedTab =  tabbedPane.getSelectedIndex();
    // Tab states are changed in code below. The change listener is detached so those changes do
    // not run stateChanged, and it is added back at the end.
    tabbedPane.removeChangeListener(this);
    if (jUseCapacitySchedule != null)
    {
      boolean hasSchedule = opSet.hasCapacityOutages();
      jUseCapacitySchedule.setSelected(hasSchedule);
      setTabState(getTabName(jUseCapacitySchedule.getActionCommand()), false, hasSchedule);
    }
    // The "Rel. Alloc." tab is set with a fixed true, whatever the OpSet holds.
    setTabState("Rel. Alloc.", false, true);
    
    boolean hasDecSchedule = opSet.hasDecisionSchedule();
    jUseDecisionInterval.setSelected(hasDecSchedule);
    setTabState(getTabName(jUseDecisionInterval.getActionCommand()),false, hasDecSchedule);

    boolean hasStorageCredit = opSet.hasStorageCredit();
    jUseStorageCredit.setSelected(hasStorageCredit);
    setTabState(getTabName(jUseStorageCredit.getActionCommand()),false, hasStorageCredit);

    boolean computeProjectedElevation = opSet.computingProjectedElevation();
    jComputeProjectElevation.setSelected(computeProjectedElevation);
    setTabState(getTabName(jComputeProjectElevation.getActionCommand()),false, computeProjectedElevation);

    tabbedPane.addChangeListener(this);

    // Capture the selection before removeAllChildren, because the old nodes are discarded and only
    // their user objects can be matched afterwards.
    TreePath lastSelected = jZoneTree.getSelectionPath();

    _currentOpSet = opSet;
    jDescriptionTxt.setText(opSet.getDescription());
    Vector zones = opSet.getSortedZoneVector();

    // clear all leaf nodes in tree //
    // fill tree with new zones     //
    _root.removeAllChildren();
    jStorageZonePanel.clearPanel();
    _controllerLabel.setVisible(false);
    ((CardLayout)cardPanel.getLayout()).show(cardPanel, "StorageZone");
    // Selection events are kept off while the tree is rebuilt, so the setSelectionPath calls
    // during filling never reach valueChanged. The listener is added back just before the final
    // selection.
    jZoneTree.removeTreeSelectionListener(this);
    if (tabbedPane != null)
    {
        Component component =  tabbedPane.getSelectedComponent();
        clearTabs();
        fillTab(component);
      }

    if (zones != null && zones.size() > 0)
    {
      for(int i = 0; i < zones.size(); i++)
      {
        TreePath controlRootPath = new TreePath(_root);
        StorageZone zone = (StorageZone)zones.elementAt(i);
        DefaultMutableTreeNode zoneNode = new DefaultMutableTreeNode(zone);
        _root.add(zoneNode);
        TreePath zoneRootPath = controlRootPath.pathByAddingChild(zoneNode);
        List list = zone.getZoneObjectsList();
        for(int j = 0; j < list.size(); j++)
        {
          ZoneObject zObj = (ZoneObject)list.get(j);
          DefaultMutableTreeNode zochildNode;
          if (zObj instanceof OpRuleRef)
            zochildNode = new DefaultMutableTreeNode(zObj);
          else
            zochildNode = new ConditionalRefTreeNode(jZoneTree, (ConditionalBlockRef)zObj);
          zoneNode.add(zochildNode);
        }
        // Each zone is selected in turn with no listener attached, so this leaves only the last
        // zone selected until the restore step replaces it.
        jZoneTree.setSelectionPath(zoneRootPath);
      }
      ((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
      expandAllTreeNodes();

      boolean treeSet = false;
      Object[] paths = null;
      TreeNode firstNode;
      // restore last selected path //
      if (lastSelected != null)
      {
        // Rebuild the old selection on the new nodes by matching user objects by identity, level
        // by level. For an old path of root, zoneB, ruleX, zoneB is found among root's children,
        // then ruleX is found among zoneB's children, and treeSet becomes true. If any level fails
        // to match, treeSet stays false and the first zone is chosen below.
        Object[] sp = lastSelected.getPath();
        paths = new Object[sp.length];
        paths[0] = _root;
        TreeNode node = _root;
        int pl = 1;

        for (int i = 0; i < node.getChildCount(); i++)
        {
          DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)node.getChildAt(i);
          if (sp.length > 1 &&
              dmtn.getUserObject() == ((DefaultMutableTreeNode)sp[pl]).getUserObject())
          {
            paths[pl] = dmtn;
            if (pl == paths.length - 1)
            {
              treeSet = true;
            }
            else
            {
              // descend into the matched node and rescan from its first child
              pl++;
              // Setting i to -1 makes the loop's i++ restart at child 0 of the node just matched.
              i = -1;
              node = dmtn;
            }
          }
        }
      }
      else if ((firstNode = _root.getChildAt(0)) != null)
      {
        paths = new Object[] {_root, firstNode };
        jZoneTree.setSelectionPath(new TreePath(paths));
        _currentZone = (StorageZone)((DefaultMutableTreeNode)firstNode).getUserObject();
      }

      jStorageZonePanel.setData(zones);
      jStorageZonePanel.fillPanel();

      // Re-attached before the last setSelectionPath, so a selection that differs from the current
      // one is passed to valueChanged and shows its editor.
      jZoneTree.addTreeSelectionListener(this);

      if (treeSet)
        jZoneTree.setSelectionPath(new TreePath(paths));
      else if ((firstNode = _root.getChildAt(0)) != null)
      {
        paths = new Object[] {_root, firstNode };
        jZoneTree.setSelectionPath(new TreePath(paths));
      }

      jNewConditionalBlockMenuItem.setEnabled(true);
      jUseExistingConditionBlockMenuItem.setEnabled(true);
      jDuplicateConditionalBlockMenuItem.setEnabled(true);
    }
    else
      ((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
    // Cleared so that the restored tab is filled again, not skipped as already current.
    _currentTab =  null;
    if (tabbedPane.isEnabledAt(selectedTab) && selectedTab > 0)
    {
      fillTab(tabbedPane.getComponentAt(selectedTab));
	  // The index is restored with the listener detached, so this switch does not count as a user
	  // tab change.
	  tabbedPane.removeChangeListener(this);
      tabbedPane.setSelectedIndex(selectedTab);	  
      tabbedPane.addChangeListener(this);
    }
    if (jUseCapacitySchedule.isSelected() && _capacitySchedulePanel.areControlsCreated())
      fillTab(_capacitySchedulePanel);
  }

  /**
   * Returns false only when the storage zone panel or a tab fails to save. The results of the rule
   * panel saves are not checked.
   */
  private boolean saveOpSet()
  {
    // if not displayed then no changes //
    if (!areControlsCreated())
      return true;

    if (_currentOpSet == null)
      return true;

    _currentOpSet.setDescription(jDescriptionTxt.getText());

    // Only panels that are visible at this moment are saved.
    if (jStorageZonePanel.isVisible())
    {
      // A failed zone save returns at once, and no rule panel or tab is saved.
      if (!jStorageZonePanel.savePanel())
        return false;
    }

    if (jFlowLimitRulePanel != null && jFlowLimitRulePanel.isVisible())
      jFlowLimitRulePanel.savePanel();

    if (jSpecFlowRulePanel != null && jSpecFlowRulePanel.isVisible())
      jSpecFlowRulePanel.savePanel();

    if (jElevReleaseRulePanel != null && jElevReleaseRulePanel.isVisible())
      jElevReleaseRulePanel.savePanel();

    if (jReleaseInflowRulePanel != null && jReleaseInflowRulePanel.isVisible())
      jReleaseInflowRulePanel.savePanel();

    if (jRateChangeLimitRulePanel.isVisible())
      jRateChangeLimitRulePanel.savePanel();

    if (jRateChangeElevLimitRulePanel.isVisible())
      jRateChangeElevLimitRulePanel.savePanel();
      
    if (jInducedSurchargeRulePanel.isVisible())
      jInducedSurchargeRulePanel.savePanel();

    if (jInputTSBasedRulePanel != null && jInputTSBasedRulePanel.isVisible())
      jInputTSBasedRulePanel.savePanel();

    if (jVariableTSBasedRulePanel != null && jVariableTSBasedRulePanel.isVisible())
      jVariableTSBasedRulePanel.savePanel();

    if (jPowerGuideCurveRulePanel.isVisible())
      jPowerGuideCurveRulePanel.savePanel();

    if (jFirmEnergyRulePanel.isVisible())
      jFirmEnergyRulePanel.savePanel();

    if (jPeakingPowerTsRulePanel.isVisible())
      jPeakingPowerTsRulePanel.savePanel();

    if (jReleaseFuncRulePanel.isVisible())
      jReleaseFuncRulePanel.savePanel();

    if (jDownstreamCntrlRulePanel.isVisible())
      ((RulePanel)jDownstreamCntrlRulePanel).savePanel();

    if (jTandemOpRulePanel.isVisible())
      jTandemOpRulePanel.savePanel();

    if (scriptOpRulePanel.isVisible())
      scriptOpRulePanel.savePanel();

    if (jPrescribedOpRulePanel.isVisible())
      jPrescribedOpRulePanel.savePanel();

    if (jWaterQualityRulePanel.isVisible())
      ((RulePanel)jWaterQualityRulePanel).savePanel();

    if (!saveTabs())
      return false;
    return true;
  }
  
  private boolean saveTabs()
  {
	// &= does not short-circuit, so every selected tab is still saved after an earlier one fails.
	// The result is false if any save fails.
	boolean ok = true;
	if (jUseCapacitySchedule != null)
	{
        // The flag is written even when it is unchecked. The panel is saved only when it is
        // checked.
        _currentOpSet.setHasCapacityOutages(jUseCapacitySchedule.isSelected());
        if (jUseCapacitySchedule.isSelected())
          ok &= _capacitySchedulePanel.savePanel();
	}
    // Release allocation is saved only when its panel reports a change, unlike the other tabs.
    if (_releaseAllocationPanel.isModified())
    {
    	ok &= _releaseAllocationPanel.savePanel();
    }
	if (jComputeProjectElevation != null)
	{
        _currentOpSet.setComputeProjectedElevation(jComputeProjectElevation.isSelected());
        if (jComputeProjectElevation.isSelected())
        	ok &= _computeProjectElevPanel.savePanel();  
	}

    _currentOpSet.setHasDecisionSchedule(jUseDecisionInterval.isSelected());
    if (jUseDecisionInterval.isSelected())
    	ok &= _decisionIntervalPanel.savePanel();

    _currentOpSet.setHasStorageCredit(jUseStorageCredit.isSelected());
    if (jUseStorageCredit.isSelected())
    	ok &= _selectGCPanel.savePanel();
    
    return ok;
  }

  // expand every row, except nodes that are TreeNodeStateListeners and decline //
  final void expandAllTreeNodes()
  {
    // getRowCount is read on every pass. Expanding row i adds its children as rows below it, so
    // nested nodes are also reached in the same loop. A node that declines stays collapsed, and
    // its children never become rows.
    for(int i = 0; i < jZoneTree.getRowCount(); i++)
    {
      TreePath tp;
      DefaultMutableTreeNode dmtn;

      // Expand when there is no path, when the node is not a TreeNodeStateListener, or when it
      // agrees to expand. dmtn is assigned only after tp is known to be non-null.
      if ((tp = jZoneTree.getPathForRow(i)) == null ||
          !((dmtn = (DefaultMutableTreeNode)tp.getLastPathComponent()) instanceof TreeNodeStateListener) ||
          ((TreeNodeStateListener)dmtn).shouldTreeNodeExpand())
          jZoneTree.expandRow(i);
    }
  }

  void displayPopup(MouseEvent e)
  {
    if (e == null)
      return;

    TreePath tp;
    Object pathObject;
    // The menu is chosen from the current selection, not from the node under the mouse. The event
    // supplies only the position.
    if ((pathObject = (tp = jZoneTree.getSelectionPath()).getLastPathComponent()) == null)
      return;

    {
      JPopupMenu popupMenu;
      if ((popupMenu = getPopupMenu((DefaultMutableTreeNode)pathObject)) == null)
        return;
      popupMenu.show(jZoneTree, e.getX(), e.getY());
    }
  }

  

  /**
   * For a user object of any other type, popupMenu stays null and that null is returned.
   */
  JPopupMenu getPopupMenu(DefaultMutableTreeNode node)
  {
    JPopupMenu popupMenu = null;
    Object objectType = node.getUserObject();

    // This branch returns early, so addConditionMenuItems is not applied to rule menus.
    if (objectType instanceof OpRuleRef)
    {
      // The rule popup is built once and reused. Every call must therefore reset each item's
      // enabled and visible state, or the state left from the previous node would show.
      if (_rulePopup == null)
      buildRulePopupMenu();
      DefaultMutableTreeNode local;

      // The first child cannot move up, and the last child cannot move down. A lone child has all
      // four move items disabled.
      if ((local = (DefaultMutableTreeNode)node.getParent()).getIndex(node) == 0)
      {
        _ruleIncreasePriorityMenuItem.setEnabled(false);
        _ruleMoveToTopMenuItem.setEnabled(false);
      }
      else
      {
        _ruleIncreasePriorityMenuItem.setEnabled(true);
        _ruleMoveToTopMenuItem.setEnabled(true);
      }

      if (local.getIndex(node) == local.getChildCount() - 1)
      {
        _ruleDecreasePriorityMenuItem.setEnabled(false);
        _ruleMoveToBottomMenuItem.setEnabled(false);
      }
      else
      {
        _ruleDecreasePriorityMenuItem.setEnabled(true);
        _ruleMoveToBottomMenuItem.setEnabled(true);
      }
      
      OpRuleRef ref = (OpRuleRef)objectType;
      if (ref.isDisabled())
      {
    	  _disableRuleMenuItem.setVisible(false);
    	  _enableRuleMenuItem.setVisible(true);
    	  _disableRuleAllZonesMenuItem.setVisible(false);
    	  _enableRuleAllZonesMenuItem.setVisible(true);
      }
      else
      {
    	  _disableRuleMenuItem.setVisible(true);
    	  _enableRuleMenuItem.setVisible(false);
    	  _disableRuleAllZonesMenuItem.setVisible(true);
    	  _enableRuleAllZonesMenuItem.setVisible(false);
      }

      // A rule nested under a conditional loses the all-zones actions. If its enclosing block is
      // disabled, both the enable and disable items are hidden.
      if (local instanceof ConditionalTreeNode)
      {
          local = (DefaultMutableTreeNode)local.getParent();
          if (local instanceof ConditionalRefTreeNode)
          {
	          ConditionalRefTreeNode crtNode = (ConditionalRefTreeNode)local;
	          ConditionalBlockRef cRef = (ConditionalBlockRef)crtNode.getUserObject();
	          if (cRef.isDisabled())
	          {
	        	  _disableRuleMenuItem.setVisible(false);
	        	  _enableRuleMenuItem.setVisible(false);
	          }
          }
        _removeRuleFromAllZonesMenuItem.setEnabled(false);
        _addRuleToAllZonesMenuItem.setEnabled(false);
        _enableRuleAllZonesMenuItem.setVisible(false);
        _disableRuleAllZonesMenuItem.setVisible(false);        
      }
      else
      {
        _removeRuleFromAllZonesMenuItem.setEnabled(true);
        _addRuleToAllZonesMenuItem.setEnabled(true);
      }
      
      return _rulePopup;
    }
    else
    {
      if (objectType instanceof StorageZone)
      {
        if (_zonePopup == null)
          buildZonePopupMenu();
        popupMenu = _zonePopup;
      }
      else if (objectType instanceof Conditional)
      {
        if (_conditionalPopup == null)
          buildConditionalPopupMenu();
        // A conditional of type 0 cannot be deleted from this menu.
        _deleteConditionalMenu.setEnabled(((Conditional)objectType).getConditionalType() != 0);
        popupMenu = _conditionalPopup;
      }
      else if (objectType instanceof ConditionalBlockRef || objectType instanceof ConditionalBlock)
      {
        // This menu is rebuilt on every call for the given ref, unlike the other popups, which are
        // built once.
        buildConditionalBlockPopupMenu((ConditionalBlockRef)objectType);
        DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)node.getParent();
        if (parentTreeNode.getIndex(node) == 0)
        {
          _conditionalBlockTopPriorityMenuItem.setEnabled(false);
          _conditionalBlockIncreasePriorityMenuItem.setEnabled(false);
        }
        else
        {
          _conditionalBlockTopPriorityMenuItem.setEnabled(true);
          _conditionalBlockIncreasePriorityMenuItem.setEnabled(true);
        }

        if (parentTreeNode.getIndex(node) == parentTreeNode.getChildCount() - 1)
        {
          _conditionalBlockDecreasePriorityMenuItem.setEnabled(false);
          _conditionalBlockBottomPriorityMenuItem.setEnabled(false);
        }
        else
        {
          _conditionalBlockDecreasePriorityMenuItem.setEnabled(true);
          _conditionalBlockBottomPriorityMenuItem.setEnabled(true);
        }
        popupMenu = _conditionalBlockPopup;
      }
    }
    addConditionMenuItems(popupMenu, node);
    return popupMenu;
  }


  /**
   * Handlers are named as strings. Renaming a handler method must be matched here, because the
   * compiler will not catch a mismatch.
   */
  void buildConditionalPopupMenu()
  {
    _conditionalPopup = new JPopupMenu();
    JMenuItem item;
    item = new JMenuItem("Add New Rule...");
    item.setActionCommand("NewRule");
    item.addActionListener(_listener.add(this,item,"mNewRule_ActionPerformed"));
    _conditionalPopup.add(item);

    item = new JMenuItem("Use Existing Rule...");
    item.setActionCommand("UseExistingRule");
    item.addActionListener(_listener.add(this,item,"mUseExistingRule_ActionPerformed"));
    _conditionalPopup.add(item);

    _conditionalPopup.addSeparator();

    item = new JMenuItem("Add IF Block...");
    item.setActionCommand("AddIFCondition");
    item.addActionListener(_listener.add(this,item,"addIfCondition"));
    _conditionalPopup.add(item);

    item = new JMenuItem("Use Existing IF Block...");
    item.addActionListener(_listener.add(this,item,"mUseExistingIF_ActionPerformed"));
    _conditionalPopup.add(item);

    _conditionalPopup.addSeparator();
    item = new JMenuItem("Copy");
    item.setToolTipText("Copy Conditional Expression to Clipboard");
    item.addActionListener(_listener.add(this,item,"mCopyConditional_ActionPerformed"));
    _conditionalPopup.add(item);

    // Kept in a field, unlike the other items, so its enabled state can be changed after building.
    // _deleteConditionalMenu is kept for the same reason and is set on each popup.
    _pasteConditionalMenu = new JMenuItem("Paste");
    _pasteConditionalMenu.setToolTipText("Paste Conditional Expression from Clipboard");
    // Starts disabled. Nothing in this method enables it.
    _pasteConditionalMenu.setEnabled(false);
    _pasteConditionalMenu.addActionListener(_listener.add(this,_pasteConditionalMenu,"mPasteConditional_ActionPerformed"));
    _conditionalPopup.add(_pasteConditionalMenu);

    _conditionalPopup.addSeparator();
    _deleteConditionalMenu = new JMenuItem("Delete");
    _deleteConditionalMenu.setToolTipText("Delete the selected Conditional Clause");
    _deleteConditionalMenu.addActionListener(_listener.add(this,_deleteConditionalMenu,"mDeleteConditional_ActionPerformed"));
    _conditionalPopup.add(_deleteConditionalMenu);
  }


}
