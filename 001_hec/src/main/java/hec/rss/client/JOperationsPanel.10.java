package hec.rss.client;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.StorageZone;
import java.awt.Component;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.swing.event.ReflectMultiListener;

public class JOperationsPanel extends DefaultJPanel implements ElementOpsEditorPanel, ClipboardOwner, ActionListener,
        ItemListener, ChangeListener, TreeSelectionListener, FindListener {

    JDialog _parent = null;
    ReservoirElement _reservoir = null;
    ReservoirOp _resOp = null;
    OpSet _currentOpSet = null;
    JSplitPane jSplitPane;
    JPopupMenu _zonePopup;
    JPopupMenu _rulePopup;
    JPopupMenu _conditionalBlockPopup;
    JMenuItem _ruleIncreasePriorityMenuItem;
    JMenuItem _ruleDecreasePriorityMenuItem;
    JMenuItem _ruleMoveToTopMenuItem;
    JMenuItem _ruleMoveToBottomMenuItem;
    JMenuItem _ruleRenameMenuItem;
    JMenuItem _conditionalBlockIncreasePriorityMenuItem;
    JMenuItem _conditionalBlockDecreasePriorityMenuItem;
    JMenuItem _conditionalBlockTopPriorityMenuItem;
    JMenuItem _conditionalBlockBottomPriorityMenuItem;
    JTabbedPane tabbedPane;
    /**
     * Last DefaultJPanel tab shown. It is saved when the selected tab changes.
     */
    DefaultJPanel _currentTab = null;
    JMenuItem _removeRuleFromAllZonesMenuItem;
    JMenuItem _addRuleToAllZonesMenuItem;

    JMenu jZoneMenu;
    JMenu jReleaseAllocationsMenu;
    JMenu jRuleMenu;
    JMenu jConditionalBlockMenu;

    /**
     * Shared across popups and created on first use in addConditionMenuItems. Each Swing component
     * has one parent, so these appear in at most one menu at a time.
     */
    JMenuItem _elseIfConditionMenuItem;
    JMenuItem _elseConditionMenuItem;
    private ReleaseAllocationPanel _releaseAllocationPanel;
    private CapacitySchedulePanel _capacitySchedulePanel;
    private SelectGCPanel _selectGCPanel;
    private DecisionIntervalPanel _decisionIntervalPanel;
    private CompProjectedElevPanel _computeProjectElevPanel;

    private ReflectMultiListener _listener = new ReflectMultiListener();
    private JMenuItem _conditionalBlockAddToAllZonesMenuItem;
    private JMenuItem _conditionalBlockDuplicateMenuItem;
    private JMenuItem _disableRuleMenuItem;
    private JMenuItem _enableRuleMenuItem;
    private JMenuItem _disableRuleAllZonesMenuItem;
    private JMenuItem _enableRuleAllZonesMenuItem;
    JMenuItem _guideCurveMenuItem;
    JMenuItem _inactivePoolMenuItem;

    /**
     * Rebuilds the whole IF block popup for one block reference, replacing the fields set by the
     * previous call. The Append ELSE and enable or disable entries depend on the state of this
     * block and reference when the popup is built.
     */
    void buildConditionalBlockPopupMenu(ConditionalBlockRef ref) {
        ConditionalBlock conditionalBlock = ref.getConditionalBlock();
        _conditionalBlockPopup = new JPopupMenu();
        _conditionalBlockAddToAllZonesMenuItem = new JMenuItem("Add IF Block to all Zones");
        // Handlers are named by string here, so renaming a handler method must be matched in its
        // string.
        _conditionalBlockAddToAllZonesMenuItem.addActionListener(_listener.add(this,
                _conditionalBlockAddToAllZonesMenuItem, "mAddIfBlockAllZones_ActionPerformed"));
        _conditionalBlockPopup.add(_conditionalBlockAddToAllZonesMenuItem);
        _conditionalBlockDuplicateMenuItem = new JMenuItem("Duplicate ...");
        _conditionalBlockDuplicateMenuItem.addActionListener(_listener.add(this, _conditionalBlockDuplicateMenuItem,
                "mDuplicateConditionalBlock_ActionPerformed"));
        _conditionalBlockPopup.add(_conditionalBlockDuplicateMenuItem);
        _conditionalBlockPopup.addSeparator();

        JMenuItem renameItem = new JMenuItem("Rename...");
        renameItem.addActionListener(_listener.add(this, renameItem, "mRenameConditionBlock_ActionPerformed"));
        _conditionalBlockPopup.add(renameItem);

        _conditionalBlockPopup.addSeparator();

        JMenuItem removeItem = new JMenuItem("Remove");
        removeItem.addActionListener(_listener.add(this, removeItem, "mRemoveConditionalBlock_ActionPerformed"));
        _conditionalBlockPopup.add(removeItem);

        JMenuItem removeIfBlockItem = new JMenuItem("Remove IF Block from All Zones");
        removeIfBlockItem.addActionListener(_listener.add(this, removeIfBlockItem,
                "mRemoveIfBlockInAllZone_ActionPerformed"));
        _conditionalBlockPopup.add(removeIfBlockItem);

        JMenuItem deleteItem = new JMenuItem("Delete ...");
        deleteItem.setToolTipText("Delete an IF Block from all Zones and from the Network");
        deleteItem.addActionListener(_listener.add(this, deleteItem, "mDeleteConditionalBlock_ActionPerformed"));
        _conditionalBlockPopup.add(deleteItem);
        _conditionalBlockPopup.addSeparator();

        JMenuItem appendElseIfItem = new JMenuItem("Append ELSE IF");
        appendElseIfItem.addActionListener(_listener.add(this, appendElseIfItem, "addElseIfCondition"));
        _conditionalBlockPopup.add(appendElseIfItem);

        JMenuItem appendElseItem = new JMenuItem("Append ELSE");
        appendElseItem.addActionListener(_listener.add(this, appendElseItem, "addElseCondition"));
        // A block already holding an ELSE cannot take a second one.
        appendElseItem.setEnabled(!conditionalBlock.hasElse());
        _conditionalBlockPopup.add(appendElseItem);
        _conditionalBlockPopup.addSeparator();

        // Only the entries that change the reference's current state are offered: Enable entries
        // for a disabled reference, Disable entries otherwise.
        if (ref.isDisabled()) {
            JMenuItem enableOrDisableItem = new JMenuItem("Enable IF Block");
            enableOrDisableItem.addActionListener(_listener.add(this, enableOrDisableItem,
                    "mEnableIfBlock_ActionPerformed"));
            _conditionalBlockPopup.add(enableOrDisableItem);
            JMenuItem enableOrDisableAllZonesItem = new JMenuItem("Enable IF Block in All Zones");
            enableOrDisableAllZonesItem.addActionListener(_listener.add(this, enableOrDisableAllZonesItem,
                    "mEnableIfBlockInAllZones_ActionPerformed"));
            _conditionalBlockPopup.add(enableOrDisableAllZonesItem);
        }
        else {
            JMenuItem enableOrDisableItem = new JMenuItem("Disable IF Block");
            enableOrDisableItem.addActionListener(_listener.add(this, enableOrDisableItem,
                    "mDisableIfBlock_ActionPerformed"));
            _conditionalBlockPopup.add(enableOrDisableItem);
            JMenuItem enableOrDisableAllZonesItem = new JMenuItem("Disable IF Block in All Zones");
            enableOrDisableAllZonesItem.addActionListener(_listener.add(this, enableOrDisableAllZonesItem,
                    "mDisableIfBlockInAllZones_ActionPerformed"));
            _conditionalBlockPopup.add(enableOrDisableAllZonesItem);
        }
        _conditionalBlockPopup.addSeparator();

        _conditionalBlockIncreasePriorityMenuItem = new JMenuItem("Increase Priority");
        _conditionalBlockIncreasePriorityMenuItem.setActionCommand("IncreaseRulePriority");
        _conditionalBlockIncreasePriorityMenuItem.addActionListener(_listener.add(this,
                _conditionalBlockIncreasePriorityMenuItem, "mIncreaseConditionalChildPriority_ActionPerformed"));
        _conditionalBlockPopup.add(_conditionalBlockIncreasePriorityMenuItem);
        _conditionalBlockDecreasePriorityMenuItem = new JMenuItem("Decrease Priority");
        _conditionalBlockDecreasePriorityMenuItem.setActionCommand("DecreaseRulePriority");
        _conditionalBlockDecreasePriorityMenuItem.addActionListener(_listener.add(this,
                _conditionalBlockDecreasePriorityMenuItem, "mDecreaseConditionalChildPriority_ActionPerformed"));
        _conditionalBlockPopup.add(_conditionalBlockDecreasePriorityMenuItem);
        _conditionalBlockPopup.addSeparator();

        _conditionalBlockTopPriorityMenuItem = new JMenuItem("Move To Top");
        _conditionalBlockTopPriorityMenuItem.addActionListener(_listener.add(this, _conditionalBlockTopPriorityMenuItem,
                "mToTopConditionalChildPriority_ActionPerformed"));
        _conditionalBlockPopup.add(_conditionalBlockTopPriorityMenuItem);
        _conditionalBlockBottomPriorityMenuItem = new JMenuItem("Move To Bottom");
        _conditionalBlockBottomPriorityMenuItem.addActionListener(_listener.add(this,
                _conditionalBlockBottomPriorityMenuItem, "mToBottomConditionalChildPriority_ActionPerformed"));
        _conditionalBlockPopup.add(_conditionalBlockBottomPriorityMenuItem);

    }

    /**
     * Both the Disable and Enable entries are always added. Nothing here picks one according to
     * the rule's state.
     */
    void buildRulePopupMenu() {
        _rulePopup = new JPopupMenu();
        _ruleIncreasePriorityMenuItem = new JMenuItem("Increase Priority");
        _ruleIncreasePriorityMenuItem.setActionCommand("IncreaseRulePriority");
        _ruleIncreasePriorityMenuItem.addActionListener(_listener.add(this, _ruleIncreasePriorityMenuItem,
                "mIncreaseRulePriority_ActionPerformed"));
        _rulePopup.add(_ruleIncreasePriorityMenuItem);
        _ruleDecreasePriorityMenuItem = new JMenuItem("Decrease Priority");
        _ruleDecreasePriorityMenuItem.setActionCommand("DecreaseRulePriority");
        _ruleDecreasePriorityMenuItem.addActionListener(_listener.add(this, _ruleDecreasePriorityMenuItem,
                "mDecreaseRulePriority_ActionPerformed"));
        _rulePopup.add(_ruleDecreasePriorityMenuItem);
        _ruleMoveToTopMenuItem = new JMenuItem("Move To Top");
        _ruleMoveToTopMenuItem.setActionCommand("TopRulePriority");
        _ruleMoveToTopMenuItem.addActionListener(_listener.add(this, _ruleMoveToTopMenuItem,
                "mTopRulePriority_ActionPerformed"));
        _rulePopup.add(_ruleMoveToTopMenuItem);
        _ruleMoveToBottomMenuItem = new JMenuItem("Move To Bottom");
        _ruleMoveToBottomMenuItem.setActionCommand("BottomRulePriority");
        _ruleMoveToBottomMenuItem.addActionListener(_listener.add(this, _ruleMoveToBottomMenuItem,
                "mBottomRulePriority_ActionPerformed"));
        _rulePopup.add(_ruleMoveToBottomMenuItem);

        _ruleRenameMenuItem = new JMenuItem("Rename...");
        _ruleRenameMenuItem.addActionListener(_listener.add(this, _ruleRenameMenuItem, "mRenameRule_ActionPerformed"));
        _rulePopup.add(_ruleRenameMenuItem);

        JMenuItem removeItem = new JMenuItem("Remove");
        removeItem.setActionCommand("RemoveRule");
        removeItem.addActionListener(_listener.add(this, removeItem, "mRemoveRule_ActionPerformed"));
        _rulePopup.add(removeItem);

        _removeRuleFromAllZonesMenuItem = new JMenuItem("Remove Rule From All Zones");
        _removeRuleFromAllZonesMenuItem.setActionCommand("RemoveRuleFromZones");
        _removeRuleFromAllZonesMenuItem.addActionListener(_listener.add(this, _removeRuleFromAllZonesMenuItem,
                "mRemoveRuleAllZones_ActionPerformed"));
        _rulePopup.add(_removeRuleFromAllZonesMenuItem);

        _addRuleToAllZonesMenuItem = new JMenuItem("Add Rule to All Zones");
        _addRuleToAllZonesMenuItem.setActionCommand("AddRuleToAllZones");
        _addRuleToAllZonesMenuItem.addActionListener(_listener.add(this, _addRuleToAllZonesMenuItem,
                "mAddRuleToAllZones_ActionPerformed"));
        _rulePopup.add(_addRuleToAllZonesMenuItem);
        _rulePopup.addSeparator();

        _disableRuleMenuItem = new JMenuItem("Disable Rule");
        _disableRuleMenuItem.setActionCommand("DisableRule");
        _disableRuleMenuItem.addActionListener(_listener
                .add(this, _disableRuleMenuItem, "mDisableRule_ActionPerformed"));
        _rulePopup.add(_disableRuleMenuItem);

        _disableRuleAllZonesMenuItem = new JMenuItem("Disable Rule In All Zones");
        _disableRuleAllZonesMenuItem.setActionCommand("DisableRule");
        _disableRuleAllZonesMenuItem.addActionListener(_listener.add(this, _disableRuleAllZonesMenuItem,
                "mDisableRuleInAllZones_ActionPerformed"));
        _rulePopup.add(_disableRuleAllZonesMenuItem);

        _enableRuleMenuItem = new JMenuItem("Enable Rule");
        _enableRuleMenuItem.setActionCommand("EnableRule");
        _enableRuleMenuItem
                .addActionListener(_listener.add(this, _enableRuleMenuItem, "mEnableRule_ActionPerformed"));
        _rulePopup.add(_enableRuleMenuItem);

        _enableRuleAllZonesMenuItem = new JMenuItem("Enable Rule In All Zones");
        _enableRuleAllZonesMenuItem.setActionCommand("DisableRule");
        _enableRuleAllZonesMenuItem.addActionListener(_listener.add(this, _enableRuleAllZonesMenuItem,
                "mEnableRuleInAllZones_ActionPerformed"));
        _rulePopup.add(_enableRuleAllZonesMenuItem);
    }

    /**
     * The order of items in this popup fixes the insert indexes used in addConditionMenuItems.
     */
    void buildZonePopupMenu() {
        _zonePopup = new JPopupMenu();
        _zonePopup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        JMenuItem addNewRuleItem = new JMenuItem("Add New Rule...");
        addNewRuleItem.setActionCommand("NewRule");
        addNewRuleItem.addActionListener(_listener.add(this, addNewRuleItem, "mNewRule_ActionPerformed"));
        _zonePopup.add(addNewRuleItem);

        JMenuItem useExistingRuleItem = new JMenuItem("Use Existing Rule...");
        useExistingRuleItem.setActionCommand("UseExistingRule");
        useExistingRuleItem.addActionListener(_listener.add(this, useExistingRuleItem,
                "mUseExistingRule_ActionPerformed"));
        _zonePopup.add(useExistingRuleItem);

        JMenuItem removeAllRulesItem = new JMenuItem("Remove All Rules in this Zone");
        removeAllRulesItem.addActionListener(_listener.add(this, removeAllRulesItem,
                "mRemoveAllRulesInZone_ActionPerformed"));
        _zonePopup.add(removeAllRulesItem);
        _zonePopup.addSeparator();

        JMenuItem addIfBlockItem = new JMenuItem("Add IF Block...");
        addIfBlockItem.setActionCommand("AddIFCondition");
        addIfBlockItem.addActionListener(_listener.add(this, addIfBlockItem, "addIfCondition"));
        _zonePopup.add(addIfBlockItem);

        JMenuItem useExistingIfBlockItem = new JMenuItem("Use Existing IF Block...");
        useExistingIfBlockItem.addActionListener(_listener
                .add(this, useExistingIfBlockItem, "mUseExistingIF_ActionPerformed"));
        _zonePopup.add(useExistingIfBlockItem);

        JMenuItem removeAllIfBlocksItem = new JMenuItem("Remove All If Blocks in this Zone");
        removeAllIfBlocksItem.addActionListener(_listener.add(this, removeAllIfBlocksItem,
                "mRemoveAllIfBlocksInZone_ActionPerformed"));
        _zonePopup.add(removeAllIfBlocksItem);
        _zonePopup.addSeparator();

        _guideCurveMenuItem = new JMenuItem("Set Guide Curve");
        _guideCurveMenuItem.addActionListener(_listener.add(this, _guideCurveMenuItem,
                "mSetZoneGuideCurve_ActionPerformed"));
        _zonePopup.add(_guideCurveMenuItem);

        _inactivePoolMenuItem = new JMenuItem("Set Inactive Pool");
        _inactivePoolMenuItem.addActionListener(_listener.add(this, _inactivePoolMenuItem,
                "mSetZoneInactive_ActionPerformed"));
        _zonePopup.add(_inactivePoolMenuItem);

        JMenuItem makeGuideCurveItem = new JMenuItem("Make Guide Curve");
        makeGuideCurveItem.addActionListener(_listener.add(this, makeGuideCurveItem, ""));

        JMenuItem renameItem = new JMenuItem("Rename...");
        renameItem.addActionListener(_listener.add(this, renameItem, "mRenameZone_ActionPerformed"));
        _zonePopup.add(renameItem);

        JMenuItem deleteItem = new JMenuItem("Delete");
        deleteItem.setActionCommand("RemoveZone");
        deleteItem.addActionListener(_listener.add(this, deleteItem, "mRemoveZone_ActionPerformed"));
        _zonePopup.add(deleteItem);
    }

    /**
     * Places the shared ELSE IF and ELSE items into the given popup and enables them for the
     * selected node. A null menu does nothing. The node must be non-null, and _currentOpSet must
     * be set when the node holds a StorageZone.
     */
    void addConditionMenuItems(JPopupMenu menu, DefaultMutableTreeNode node) {
        if (menu == null) {
            return;
        }
        boolean elseIfEnabled = false;
        boolean elseEnabled = false;
        Object userObject = node.getUserObject();

        if (node instanceof ConditionalBlockTreeNode) {
            // The node's own user object is replaced by its block, so the ConditionalBlock branch
            // below decides the ELSE items for these nodes.
            userObject = ((ConditionalBlockTreeNode) node).getConditionalBlock();
        }

        if (userObject instanceof StorageZone) {
            StorageZone zone = (StorageZone) userObject;
            if (zone.getIndex() == _currentOpSet.getInactiveZoneIndex()) {
                // An inactive zone returns before the ELSE items are created, moved or re-enabled,
                // so they keep whatever menu and enabled state an earlier call left them in.
                return;
            }
        }
        else if (userObject instanceof OpRuleRef) {
            // rules leave both ELSE items disabled
        }
        else if (userObject instanceof Conditional) {
            Conditional conditional = (Conditional) userObject;
            // A block may have only one ELSE, so ELSE is offered only while the parent block has
            // none. ELSE IF can always be appended.
            elseEnabled = !conditional.getParent().hasElse();
            elseIfEnabled = true;
        }
        else if (userObject instanceof ConditionalBlock) {
            elseIfEnabled = true;
            ConditionalBlock block = (ConditionalBlock) userObject;
            elseEnabled = !block.hasElse();
        }
        if (_elseIfConditionMenuItem == null) {
            _elseIfConditionMenuItem = new JMenuItem("Append ELSE IF");
            _elseIfConditionMenuItem.setActionCommand("AddElseIfCondition");
            _elseIfConditionMenuItem.addActionListener(_listener.add(this, _elseIfConditionMenuItem,
                    "addElseIfCondition"));
        }
        if (_elseConditionMenuItem == null) {
            _elseConditionMenuItem = new JMenuItem("Append ELSE");
            _elseConditionMenuItem.setActionCommand("AddElseCondition");
            _elseConditionMenuItem.addActionListener(_listener.add(this, _elseConditionMenuItem, "addElseCondition"));
        }
        // The two ELSE items are single shared instances that move between popups. Taking them out
        // of this menu first keeps a repeated call from counting them in the indexes used below,
        // and leaves them out of the IF block popup, which gets nothing added back.
        menu.remove(_elseIfConditionMenuItem);
        menu.remove(_elseConditionMenuItem);

        if (menu == _zonePopup) {
            // Indexes 7 and 8 count against the layout built in buildZonePopupMenu: positions 0 to
            // 6 hold the three rule items, a separator and the three IF block items, so ELSE IF
            // and ELSE land right after "Remove All If Blocks in this Zone" and ahead of the
            // separator before "Set Guide Curve". Adding, removing or reordering entries above
            // that point in buildZonePopupMenu shifts where these go.
            menu.insert(_elseIfConditionMenuItem, 7);
            menu.insert(_elseConditionMenuItem, 8);
        }
        else if (menu == _conditionalBlockPopup) {
            // this popup builds its own ELSE IF / ELSE items
        }
        else {
            // Expects the menu to hold at least one component, since the last one is read. A
            // separator is added only when the menu does not already end with one, so repeated
            // calls do not stack separators.
            if (!(menu.getComponent(menu.getComponentCount() - 1) instanceof JSeparator)) {
                menu.addSeparator();
            }
            menu.add(_elseIfConditionMenuItem);
            menu.add(_elseConditionMenuItem);
        }
        // Enabled state is set in every branch, including the IF block popup where the items are
        // not shown. With a null user object or an unrecognised type both stay disabled.
        _elseConditionMenuItem.setEnabled(elseEnabled);
        _elseIfConditionMenuItem.setEnabled(elseIfEnabled);
    }

    @Override
    public void stateChanged(ChangeEvent evt) {

        int index = tabbedPane.getSelectedIndex();
        String title = tabbedPane.getTitleAt(index);
        if (title == null) {
            return;
        }
        // Saves the tab being left before the newly selected one is filled, so anything it writes
        // is in place before fillTab hands _currentOpSet to the new tab.
        if (_currentTab != null) {
            _currentTab.savePanel();
        }
        Component comp = tabbedPane.getComponentAt(index);
        if (comp instanceof OperationsTab) {
            fillTab(comp);
        }
        else if (comp == jSplitPane)
        {
            jZoneMenu.setVisible(true);
            jRuleMenu.setVisible(true);
            jConditionalBlockMenu.setVisible(true);
            jReleaseAllocationsMenu.setVisible(false);
        }
        // Components that are not a DefaultJPanel leave _currentTab on the last one that was. That
        // tab is then saved again on the next switch.
        if (comp instanceof DefaultJPanel) {
            _currentTab = (DefaultJPanel) comp;
        }
    }

    private void clearTabs() {
        if (tabbedPane == null) {
            return;
        }
        int count = tabbedPane.getTabCount();
        // Starts at 1, so tab 0 is never cleared. Every other tab must be an OperationsTab or the
        // cast fails.
        for (int t = 1; t < count; ++t) {
            OperationsTab tab = (OperationsTab) tabbedPane.getComponentAt(t);
            tab.clearForm();
        }
    }

    private void fillTab(Component comp) {
        if (comp instanceof OperationsTab) {
            OperationsTab tab = (OperationsTab) comp;
            // Controls are built only on the first visit to a tab. The reservoir op is pushed on
            // every visit so the tab reflects the current selection.
            if (!tab.areControlsCreated()) {
                tab.createControls();
            }
            tab.setReservoirOp(_resOp);
            jZoneMenu.setVisible(false);
            jRuleMenu.setVisible(false);
            jConditionalBlockMenu.setVisible(false);
        }

        // Every panel filled below reads _currentOpSet, so it must be set before any of these tabs
        // is shown.
        if (comp == _selectGCPanel) {
            _selectGCPanel.setReservoir(_reservoir, _currentOpSet);
            _selectGCPanel.fillForm(_currentOpSet.getSortedZoneVector());
        }
        else if (comp == _decisionIntervalPanel) {
            _decisionIntervalPanel.fillForm(_reservoir.getName(), _currentOpSet.getDisplayName(),
                    _currentOpSet.getDecisionSchedule());
        }
        else if (comp == _capacitySchedulePanel) {
            _capacitySchedulePanel.setOpSet(_currentOpSet);
            _capacitySchedulePanel.setRunTimeWindow(((ReservoirJFrame) this._parent).getRunTimeWindow());
        }
        else if (comp == _releaseAllocationPanel) {
            // A new data provider is made on every visit, bound to the op set current at that
            // moment.
            _releaseAllocationPanel.setReleaseAllctionDataProvider(new ReleaseAllocationOperationsDataProvider(_currentOpSet));
            jReleaseAllocationsMenu.setVisible(true);
        }
        else if (comp == _computeProjectElevPanel) {
            _computeProjectElevPanel.setOpSet(_currentOpSet);
            _computeProjectElevPanel.fillPanel();
        }
    }

    /**
     * Only the zone, rule and IF block menus are affected. The release allocation menu keeps its
     * state.
     */
    public void setOperationsMenuEnabled(boolean enable) {
        jZoneMenu.setEnabled(enable);
        jRuleMenu.setEnabled(enable);
        jConditionalBlockMenu.setEnabled(enable);
    }

    /**
     * Returns null when the node has no zone node above or at it. The zone node's user object must
     * be a StorageZone.
     */
    protected StorageZone getZoneForNode(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode zoneNode = getZoneNodeForNode(node);
        if (zoneNode != null) {
            return (StorageZone) zoneNode.getUserObject();
        }
        return null;
    }
}
