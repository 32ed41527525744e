/*
 * Edits the operation sets of one reservoir. A combo picks the operation set, a tree lists that
 * set's storage zones with their rule references and IF-block references, and a card panel on the
 * right shows the editor for the selected node. fillPanel() edits a clone of the reservoir's
 * operation object, and savePanel() copies that clone back only when the option tabs save and no
 * editor reports a failure. Menu and popup actions change model objects and Swing nodes together,
 * fire DefaultTreeModel events, re-expand the tree and call setModified(true). Many actions detach
 * this panel as tree selection listener while they rebuild nodes, then reattach it before
 * selecting the result. createControls() must run before any fill, save or menu action, since most
 * methods read the controls it builds.
 */
package hec.rss.client;

import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssAlt;
import hec.rss.model.StorageZone;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.openide.util.Lookup;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJLabel;
import rma.swing.event.ReflectMultiListener;
import rma.util.RMAUtil;
import hec.rss.model.TreeNodeStateListener;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Enumeration;
import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import rma.swing.FindDialog;
import rma.util.PrintUtilities;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.ElevReleaseOpRule;
import hec.rss.model.FirmEnergyOpRule;
import hec.rss.model.FlowLimitOpRule;
import hec.rss.model.InducedSurchargeOpRule;
import hec.rss.model.InputTSBasedOpRule;
import hec.rss.model.PeakingPowerTsOpRule;
import hec.rss.model.PowerGuideCurveOpRule;
import hec.rss.model.PrescribedOpRule;
import hec.rss.model.PumpOpRule;
import hec.rss.model.RateChangeElevLimitOpRule;
import hec.rss.model.RateChangeLimitOpRule;
import hec.rss.model.ReRegRule;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.ReleaseFunctionInflowOpRule;
import hec.rss.model.RssSystem;
import hec.rss.model.ScriptOpRule;
import hec.rss.model.SpecFlowOpRule;
import hec.rss.model.SystemHydropowerOpRule;
import hec.rss.model.TandemOpRule;
import hec.rss.model.VariableTSBasedOpRule;
import hec.rss.model.WaterQualityOpRule;
import java.awt.Window;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeNode;
import rma.lang.Modifiable;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import hec.gui.NameDialog;
import hec.gui.RenameDlg;
import hec.rss.model.AbstractReservoirOp;
import hec.rss.model.Element;
import java.awt.Color;
import javax.swing.DefaultComboBoxModel;
import javax.swing.UIManager;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;
import hec.rss.model.OpController;
import hec.rss.model.RssConditional;
import hec.rss.model.RssNode;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Predicate;
import javax.swing.JOptionPane;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.ElementOp;
import hec.rss.model.TandemSysOpRule;
import hec.rss.model.RssConditionalItem;
import hec.rss.model.SystemHydropowerRule;
import hec.rss.model.TandemOpParent;
import java.awt.EventQueue;
import hec.rss.model.RssConditionalBlock;
import hec.rss.model.TandemOp;
import javax.swing.tree.MutableTreeNode;
import rma.util.RMASort;
import hec.rss.model.ZoneObject;
import java.awt.Component;
import java.awt.event.MouseEvent;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * This editor panel shows an operation set's zone tree on the left and the matching rule or zone
 * card on the right. Extra option tabs are enabled from menu check boxes.
 *
 * Editor panel that pairs a tree of storage zones, rules and conditional blocks with a card panel
 * that shows the editor for the selected node. It also sets which popup menu items are enabled for
 * that node.
 *
 * Editor for one reservoir's operation sets: a combo of op sets, a tree of zones and rules, and a
 * card panel that shows the editor for the selected rule.
 *
 * This panel edits one reservoir's operation sets, whose zones, rules and if blocks appear as a
 * tree rooted at _root. Commands act on whichever tree node is currently selected.
 *
 * Panel for editing a reservoir op through its zone tree, with actions for duplicating, deleting,
 * renaming and removing IF blocks and rules.
 *
 * Editor panel for a reservoir operation's zone tree. Each priority and add action changes the
 * Swing tree nodes, fires the matching DefaultTreeModel event, and then calls setModified(true).
 *
 * Panel for editing storage zones; displays operating rules associated with each
 * zone for a selected reservoir operation.
 *
 * Editor for one OpSet: a tree of storage zones, each holding rule refs and conditional block
 * refs, a card panel with the editor for the selected node, and tabs whose enabled state follows
 * the OpSet's optional settings.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JOperationsPanel extends DefaultJPanel implements ElementOpsEditorPanel, ClipboardOwner,
        ActionListener, ItemListener, ChangeListener, TreeSelectionListener, FindListener {

	// Set at the end of createControls(). While it is false, fillPanel(), savePanel() and the
	// combo-model setters return early, because the editors and the tree they would touch do not
	// exist yet.
	boolean _controlsCreated = false;
	// Reservoir being edited. setData() replaces it without refilling anything, so the tree and
	// editors keep showing the old reservoir until fillPanel() runs.
	ReservoirElement _reservoir = null;
	// Editable clone made by fillPanel(). Every menu action edits this copy. The reservoir's own
	// operation object changes only when savePanel() calls copyInto() with it, so edits can be
	// dropped by not saving.
	ReservoirOp _resOp = null;
	Vector _opSetList = null;
	// Operation set shown in the tree. fillPanel(OpSet) sets it, and valueChanged() and
	// mNewRule_ActionPerformed() read it again from the combo before they use it.
	OpSet _currentOpSet = null;
	// Selection state that valueChanged() derives from the selected node. Command methods act on
	// these fields rather than reading the tree again, so they are only as current as the last
	// selection event or the last action that reset them.
	Conditional _currentConditional = null;
	ConditionalBlock _currentIfBlock = null;
	StorageZone _currentZone = null;
	// _currentRuleRef is the reference that sits under a zone or clause and carries its own
	// disabled flag. _currentRule is the shared rule that reference points to, and several
	// references in different zones can point to the same rule.
	OpRuleRef _currentRuleRef = null;
	OpRule _currentRule = null;

	// Editor card shown for the current node. valueChanged() calls its deselectPanel() before it
	// loads a different card.
	DefaultJPanel _currentPanel = null;

	// Hidden root of jZoneTree. Its children are zone nodes, so a zone is at level 1 and an object
	// placed directly in a zone is at level 2. treeDataChanged() relies on this numbering.
	DefaultMutableTreeNode _root = new DefaultMutableTreeNode("root");

    // Keys are reservoir names and values are operation set names. setData() records the outgoing
    // reservoir's choice, and fillPanel() restores it while no alternative is set.
    Map _selectedOpSets = new HashMap();//Assume one selected Operation Set for each Reservoir


	// Created by the first mNewRule_ActionPerformed() call and then reused. Each later call
	// reloads its rule list from _resOp.
	RuleDlg _ruleDlg;
	SelectGCJDialog _selectGCJDialog;

	// Visible above the cards only while a rule reference is selected. updateControllerLabel()
	// sets its text and its color.
	RmaJLabel _controllerLabel;
	private final String controllerLabeltxt = "Operates Release From: ";
		
	// Zone Editor Panels
	JElevReleaseRulePanel jElevReleaseRulePanel;

	// Card editors. createControls() builds most of them. The elevation release, flow limit,
	// specified flow, release inflow, input time series and variable time series editors stay null
	// until valueChanged() first needs one, so every other use of those six checks for null first.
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
	
	// Conditional Panel
	ConditionalPanel conditionalPanel;
	// Editor for a selected IF block, shown on the "IfBlockPanel" card. The clause editor declared
	// just above shows a single Conditional.
	IfBlockPanel ifBlockPanel;

	// Owning dialog or frame. It is the parent of every dialog opened here, and valueChanged()
	// casts it to Modifiable to keep its dirty flag. setParent() must therefore run before the
	// first tree selection.
	JDialog _parent = null;

	JPanel panel1;
	JPanel emptyPanel;
	JPanel cardPanel;//cardPanel for Rules
	JSplitPane jSplitPane;
	// Tree of zones, rule references, clauses and IF blocks under _root. createControls()
	// restricts it to single selection.
	JTree jZoneTree;
	JLabel jOpsLabel;
	JLabel jDescriptionLabel;
	RmaJComboBox jOpsComboBox;

	RmaJDescriptionField jDescriptionTxt;

	// getPopupMenu() builds the zone, rule and clause popups on first use and keeps them. The
	// IF-block popup is rebuilt for every node so that its Enable or Disable items match that
	// block reference.
	JPopupMenu _zonePopup, _rulePopup, _conditionalPopup, _conditionalBlockPopup;
	JMenuItem _ruleIncreasePriorityMenuItem, _ruleDecreasePriorityMenuItem;
	JMenuItem _ruleMoveToTopMenuItem, _ruleMoveToBottomMenuItem;
	JMenuItem _ruleRenameMenuItem;
	JMenuItem _deleteConditionalMenu, _pasteConditionalMenu;
	JMenuItem _conditionalBlockIncreasePriorityMenuItem;
    JMenuItem _conditionalBlockDecreasePriorityMenuItem;
    JMenuItem _conditionalBlockTopPriorityMenuItem;
    JMenuItem _conditionalBlockBottomPriorityMenuItem;

	// Tab 0 holds the zone/rule split pane. Tabs 1 to 5 are option panels in TAB_NAMES order and
	// are enabled only while their option is on. fillPanel() always enables the release allocation
	// tab.
	JTabbedPane tabbedPane;
    // Tab shown last. stateChanged() saves it before another tab is filled and shown.
    DefaultJPanel _currentTab = null;

    // Menus handed to the owning window. getPanelMenus() fills this list once and returns the same
    // list on every later call.
    Vector _menus = new Vector( 3 );

    ///////////////////
    // menu items
    ///////////////////
    JMenu jOperationsMenu;
	JMenuItem jNewOpsSetMenuItem;
	JMenuItem jRenameOpsSetMenuItem;
	JMenuItem jRemoveOpsSetMenuItem;
	JMenuItem jDuplicateOpsSetMenuItem;
	JMenuItem jDecisionIntervalOpSetMenuItem;
	JMenuItem jSelectGuideCurveOpSetMenuItem;
  
  // Menus
  JMenuItem                     _removeRuleFromAllZonesMenuItem;
	JMenuItem _addRuleToAllZonesMenuItem;
	// Option check boxes. Their action commands are the optionNames strings, which
	// actionPerformed() maps to tab titles through getTabName().
	JCheckBoxMenuItem jUseCapacitySchedule;
	JCheckBoxMenuItem jUseDecisionInterval;
	JCheckBoxMenuItem jUseStorageCredit;
	JCheckBoxMenuItem jComputeProjectElevation;

	JMenu jZoneMenu;
	JMenuItem jNewZoneMenuItem;
	JMenuItem jRemoveZoneMenuItem;
	JMenuItem jRenameZoneMenuItem;

	//Popup Menu
	JMenuItem jRemoveAllRulesMenuItem;
	JMenuItem jRemoveAllIfBlocksMenuItem;
	JMenuItem jRemoveIfBlockAllZonesMenuItem;
	JMenuItem jCopyZonesMenuItem;

	JMenu jReleaseAllocationsMenu;

	JMenuItem jAddIfBlockMenuItem;

	JMenu jRuleMenu;

	JMenu jConditionalBlockMenu;
	JMenuItem jNewConditionalBlockMenuItem;
	JMenuItem jDeleteConditionalBlockMenuItem;
	JMenuItem jDuplicateConditionalBlockMenuItem;
	JMenuItem jRenameConditionBlockMenuItem;
	JMenuItem jRemoveConditionBlockMenuItem;
	JMenuItem jUseExistingConditionBlockMenuItem;
	JMenuItem jAppendElseIfConditionalBlockMenuItem;
	JMenuItem jAppendElseConditionalBlockMenuItem;
	JMenuItem jDisableIfConditionalBlockMenuItem;
	JMenuItem jDisableIfAllZonesConditionalBlockMenuItem;
	JMenuItem jEnableIfConditionalBlockMenuItem;
	JMenuItem jEnableIfAllZonesConditionalBlockMenuItem;
	JMenuItem jIncreasePriorityConditionalBlockMenuItem;
	JMenuItem jDecreasePriorityConditionalBlockMenuItem;
	JMenuItem jMoveTopConditionalBlockMenuItem;
	JMenuItem jMoveBottomConditionalBlockMenuItem;
	JMenuItem jAddIfBlockToAllZonesMenuItem;

	JMenuItem jNewRuleMenuItem;
	JMenuItem jRemoveRuleMenuItem;
	JMenuItem jRemoveRuleFromAllZonesMenuItem;
	JMenuItem jRenameRuleMenuItem;
	JMenuItem jDeleteRuleMenuItem;
	JMenuItem jUseExistingRuleMeunItem;
	JMenuItem jIncreasePriorityRuleMenuItem;
	JMenuItem jDecreasePriorityRuleMenuItem;

	// Shared ELSE IF and ELSE items. addConditionMenuItems() moves them between popups because a
	// Swing menu item can belong to only one menu at a time.
	JMenuItem _ifConditionMenuItem;

    JMenuItem _elseIfConditionMenuItem;
	JMenuItem _elseConditionMenuItem;
    // Tab titles, indexed in step with optionNames. For example, index 3 pairs "Stor. Credit" with
    // "UseStorageCredit". Index 0 is empty because tab 0 is the zone/rule pane, which no option
    // controls.
    private String[] TAB_NAMES =  {
        	"",							// 0
            "Rel. Alloc.", 				// 1
            "Outages",					// 2
            "Stor. Credit",					// 3
            "Dec. Sched.",				// 4
            "Projected Elev",			//5
        };
	// Option action commands. Their values must stay equal to the matching optionNames entries, or
	// getTabName() will not find their tabs.
	public static final String USE_SPECIFIED_RELEASE_ALLCOATION = "UseSpecifiedReleaseAllocation";
	public static final String USE_CAPACITY_SCHEDULE = "UseCapacitySchedule";
	public static final String USE_STORAGE_CREDIT = "UseStorageCredit";
	public static final String USE_DECISION_INTERVAL = "UseDecisionInterval";
	public static final String COMPUTE_PROJECTED_ELEVATION = "ComputeProjectElevation";

    /**
     * Action commands of the option menu items, indexed like TAB_NAMES
     */
    private static String[] optionNames =  {
    	"",							// 0
        "UseSpecifiedReleaseAllocation", // 1
        "UseCapacitySchedule",			// 2
        "UseStorageCredit",				// 3
        "UseDecisionInterval",		// 4
        "ComputeProjectElevation",	// 5
    };

	// Action command strings set on the operation set, zone and rule menu items.
	public static final String NEW_OPERATION_SET = "NewOperationsSet";
	public static final String RENAME_OPERATION_SET = "RenameOperationSet";
	public static final String DELETE_OPERATION_SET = "DeleteOperationSet";
	public static final String DUPLICATE_OPERATION_SET = "DuplicateOperationSet";
	public static final String DECISION_INTERVAL = "DecisionIntervalSet";

	public static final String NEW_ZONE = "NewZone";
	public static final String REMOVE_ZONE = "RemoveZone";
	public static final String RENAME_ZONE = "RenameZone";
	public static final String REMOVE_RULES_ZONE = "RemoveAllRules";
	public static final String REMOVE_IF_BLOCKS_ZONE = "RemoveAllIfBlocks";
	public static final String REMOVE_IF_BLOCK_ALL_ZONE = "RemoveIfBlockAllZones";
	public static final String REMOVE_RULE_FROM_ZONES = "RemoveRuleFromZones";
	public static final String ADD_RULE_TO_ALL_ZONES = "AddRuleToAllZones";
	public static final String SELECT_GUIDE_CURVE = "SelectGuideCurve";
	public static final String COPY_ZONE = "CopyZone";

	public static final String NEW_ALLOCATION_SET = "NewAllocationSet";

	public static final String NEW_RULE = "NewRule";
	public static final String DELETE_RULE = "DeleteRule";
	public static final String REMOVE_RULE = "RemoveRule";
	public static final String INCREASE_RULE_PRIORITY = "IncreaseRulePriority";
	public static final String DECREASE_RULE_PRIORITY = "DecreaseRulePriority";
	public static final String TOP_RULE_PRIORITY = "TopRulePriority";
	public static final String BOTTOM_RULE_PRIORITY = "BottomRulePriority";
	public static final String USE_EXISTING_RULE = "UseExistingRule";

	public static final String ADD_IF_CONDITION = "AddIFCondition";
	public static final String ADD_ELSE_IF_CONDITION = "AddElseIfCondition";
	public static final String ADD_ELSE_CONDITION = "AddElseCondition";

	public static final String DISABLE_RULE = "DisableRule";
	public static final String ENABLE_RULE = "EnableRule";

	public static final String DISABLE_RULE_IN_ALL_ZONES = "DisableRuleInAllZones";
	public static final String ENABLE_RULE_IN_ALL_ZONES = "EnableRuleInAllZones";

	// Option tab panels that createControls() creates and adds to tabbedPane.
	private ReleaseAllocationPanel _releaseAllocationPanel;
	// First MenuItemProvider found in the release allocation panel's lookup, or null. Its actions
	// fill the Allocation menu.
	MenuItemProvider mReleaseAllocationMenuItemProvider = null;
    Lookup.Result<MenuItemProvider> _releaseAllocationLookupResult;
	private CapacitySchedulePanel _capacitySchedulePanel;
	private SelectGCPanel _selectGCPanel;
	private DecisionIntervalPanel _decisionIntervalPanel;
	private CompProjectedElevPanel _computeProjectElevPanel;
    
    // Menu items are registered here with handler method names passed as strings. Renaming a
    // handler such as mNewRule_ActionPerformed is therefore not caught by the compiler, and its
    // menu item silently stops reaching it.
    private ReflectMultiListener _listener = new ReflectMultiListener();
	// Last search text. findTreeNodeAction() puts it into the next find dialog.
	private String _lastSearch;

	Lookup mReleaseAllocationLookup;
	// One-element scratch array holding the child index passed to nodesWereRemoved() and
	// nodesWereInserted(). Each use overwrites it right before the event is fired.
	int[] intarray = new int[1];
	// selectIfBlock() creates a new check box before each dialog and reads it after the dialog
	// closes to decide whether the block goes to all zones.
	RmaJCheckBox _addToAllZonesCheck;
	private JMenuItem _conditionalBlockAddToAllZonesMenuItem;
	private JMenuItem _conditionalBlockDuplicateMenuItem;
	private JMenuItem _disableRuleMenuItem;
	private JMenuItem _enableRuleMenuItem;
	private JMenuItem _disableRuleAllZonesMenuItem;
	private JMenuItem _enableRuleAllZonesMenuItem;
	private JMenuItem _disableBlockMenuItem;
	private JMenuItem _disableBlockAllZonesMenuItem;
	private JMenuItem _enableBlockMenuItem;
	private JMenuItem _enableBlockAllZonesMenuItem;
	// Zone popup items that updateGuideCurveInactiveMenuItems() enables or disables for the zone
	// in question.
	JMenuItem _guideCurveMenuItem;
	JMenuItem _inactivePoolMenuItem;
	// Alternative run. When set, fillPanel() picks the operation set the alternative stores for
	// this reservoir, and setData() stops recording per-reservoir choices.
	private RssAlt _rssAlt;

	// Builds the controls the first time the panel becomes visible, and moves the split divider
	// back to 170 pixels every time it is shown.
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (!areControlsCreated()) {
				createControls();
			}
			jSplitPane.setDividerLocation(170);
		}
	}

	// Passes the downstream location list to the flow limit and downstream control editors. It is
	// ignored before createControls(), and the flow limit editor may still be null because it is
	// built lazily.
	public void setDownstreamLocationComboModel(Vector model) {
		if (!areControlsCreated()) return;

		if (jFlowLimitRulePanel!=null) //important in that it stops a null pointer exception!
			jFlowLimitRulePanel.setDownstreamLocationComboModel(model);

		jDownstreamCntrlRulePanel.setDownstreamLocationComboModel(model);
	}

	// Passes the downstream element list to the tandem and pump editors. It is ignored before
	// createControls().
	public void setDownstreamElementComboModel(Vector model) {
		if (!areControlsCreated()) return;
		jTandemOpRulePanel.setDownstreamReservoirComboModel(model);
		jPumpOpRulePanel.setDownstreamReservoirComboModel(model);
	}

	/**
	 *
	 *@param dialog2 The new ParentDialog value
	 */
	public void setParent(JDialog dialog2) {
		_parent = dialog2;
	}


	/**
	 *  Method setData.
	 *  Remembers the selected operation set of the previous reservoir and stores the new one
	 *
	 *@param reservoir ReservoirElement
	 */
	public void setData(ReservoirElement reservoir) {
      // The combo is read before the reservoir is replaced, so the recorded choice belongs to the
      // outgoing reservoir. The combo must already exist when this runs.
      OpSet os = (OpSet) jOpsComboBox.getSelectedItem();
      if (os!=null) {//only add a selected one.
        // Nothing is recorded for the first reservoir, or while an alternative decides which set
        // is selected.
        if (_reservoir!=null && _rssAlt==null) {
          _selectedOpSets.put(_reservoir.getName(),os.getName());
        }
      }

		_reservoir = reservoir;

  }

	// Setting the flag marks the parent components modified. Clearing it marks the child
	// components unmodified.
	public void setModified(boolean modified) {
		_modified = modified;
		if (modified)
			RMAUtil.setParentModified(this);
		else
			RMAUtil.setChildrenUnmodified(this);
	}

	public ReservoirElement getData() {
		return _reservoir;
	}

	public boolean isModified() {
		return _modified;
	}

	public boolean areControlsCreated() {
		return _controlsCreated;
	}

	// Rebuilds the Allocation menu from the provider's actions. A null entry becomes a separator.
	// A null provider or a null list leaves the menu empty.
	final void updateReleaseAllocationMenu(MenuItemProvider menuItemProvider) {
		jReleaseAllocationsMenu.removeAll();
		List<Action> actions = null;
		if (menuItemProvider != null) {
			actions = menuItemProvider.getMenuItems();
		}
		if (actions == null) {
			return;
		}

		for (Action a: actions) {
			if (a != null) {
				jReleaseAllocationsMenu.add(new JMenuItem(a));
			} else {
				jReleaseAllocationsMenu.addSeparator();
			}
		}
	}


	/** Creates all the controls for the operations panel.
	 */
	 public void createControls()
 {
    if (areControlsCreated())
    {	// nothing to do
	return;
    }

    // Menus are built first because valueChanged() and fillPanel() enable menu items, so the items
    // must exist before any tree or combo event can fire.
    getPanelMenus();

    jStorageZonePanel = new JStorageZonePanel();
    jRateChangeLimitRulePanel = new JVariableRateChangeFlowPanel();
    jRateChangeElevLimitRulePanel = new JVariableRateChangeElevPanel();
    jInducedSurchargeRulePanel = new JInducedSurchargeRulePanel();
    jPowerGuideCurveRulePanel = new JPowerGuideCurveRulePanel();
    jFirmEnergyRulePanel = new JFirmEnergyRulePanel();
    jPeakingPowerTsRulePanel = new JPeakingPowerTSRulePanel();
    jReleaseFuncRulePanel = new RulePanel();
    jDownstreamCntrlRulePanel = new DownstreamRulePanel();
    jWaterQualityRulePanel = new WaterQualityRulePanel();
    jReRegRulePanel = new ReRegRulePanel();
    jTandemOpRulePanel = new TandemOpRulePanel();
    scriptOpRulePanel = new ScriptOpRulePanel();
    jPrescribedOpRulePanel = new JPrescribedOpRulePanel();
    jHydroPowerRulePanel = new SystemHydropowerRulePanel();
    jPumpOpRulePanel = new PumpOpRulePanel();
    emptyPanel = new JPanel();
    conditionalPanel = new ConditionalPanel();
    ifBlockPanel = new IfBlockPanel();
    panel1 = new JPanel();
    cardPanel = new JPanel();
    jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);

    // The tree's paint override casts its renderer to JZoneTreeCellRenderer, so the renderer set
    // below must stay of that type.
    jZoneTree = new JTree()
    {
	public void paintComponent(Graphics g)
	{
	    // let the cell renderer know the first node before painting
	    JZoneTreeCellRenderer jCheck = (JZoneTreeCellRenderer)getCellRenderer();
	    jCheck.setNode(null);
	    TreePath firstRow = jZoneTree.getPathForRow(0);
	    DefaultMutableTreeNode node = firstRow == null ? null : (DefaultMutableTreeNode)firstRow.getLastPathComponent();
	    if (node != null)
	    {
		jCheck.setNode(node);
	    }
	    super.paintComponent(g);
	}

    };
    // a row height of 0 (the look and feel's) lets each row take its renderer's height
    if (jZoneTree.getRowHeight() > 0) jZoneTree.setRowHeight(jZoneTree.getRowHeight() + 2);
    // Expanding or collapsing a node marks the panel modified and passes the new state to nodes
    // that implement TreeNodeStateListener, so the expansion state is kept with the model.
    jZoneTree.addTreeExpansionListener(new TreeExpansionListener()
	{
	    public void treeExpanded(TreeExpansionEvent event)
	    {
		if (isModified() == false)
		{	// make sure the panel looks modified
		    setModified(true);
		}
		Object obj = event.getSource();
		if (obj instanceof JTree)
		{
		    treeNodeExpanded(event.getPath(), true);
		}
	    }
	    public void treeCollapsed(TreeExpansionEvent event)
	    {
		if (isModified() == false)
		{	// make sure the panel looks modified
		    setModified(true);
		}
		Object obj = event.getSource();
		if (obj instanceof JTree)
		{
		    treeNodeExpanded(event.getPath(), false);
		}
	    }
	}
	);
    // Setting any tooltip text registers the tree with the tooltip manager, which is what lets the
    // cell renderer's per-node tips appear.
    jZoneTree.setToolTipText(" ");
    jZoneTree.setCellRenderer(new JZoneTreeCellRenderer());
    // The text is set by updateControllerLabel for the selected rule ("Operates Release From:
    // <controller>"); the model keeps no release controller per operation set.
    _controllerLabel = new RmaJLabel("Operates Release From: ");
    _controllerLabel.setVisible(false);
    jOpsLabel = new JLabel("Operation Set");
    jOpsLabel.setDisplayedMnemonic('p');
    jOpsComboBox = new RmaJComboBox();
    jDescriptionTxt = new RmaJDescriptionField();
    jOpsLabel.setLabelFor(jOpsComboBox);
    jDescriptionLabel = new JLabel("Description");
    jDescriptionLabel.setDisplayedMnemonic('s');
    jDescriptionLabel.setLabelFor(jDescriptionTxt);

    setLayout(new GridBagLayout());
    panel1.setLayout(new GridBagLayout());
    // The combo uses the description field's preferred height with a fixed width of 150.
    Dimension d = jDescriptionTxt.getPreferredSize();
    d.width = 150;
    jOpsComboBox.setPreferredSize(d);
    jOpsComboBox.setMinimumSize(d);
    panel1.add(jOpsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			INSETS5550, 0, 0));
    panel1.add(jDescriptionLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			INSETS5550, 0, 0));
    jOpsComboBox.setModifiable(false);  // this should always be the case
    panel1.add(jOpsComboBox, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			INSETS5555, 0, 0));
    panel1.add(jDescriptionTxt, new GridBagConstraints(3, 0, 1, 1, 2.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			INSETS5555, 0, 0));

    // Row 0 of this panel holds the operation set combo and the description. Row 1 holds the tab
    // pane.
    add(panel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			INSETS5500, 0, 0));



    // Card layout for each of the storage zone and tree node panels.
    cardPanel.setLayout(new CardLayout());
    // These card names must equal the names valueChanged() passes to CardLayout.show(); a name
    // that differs shows nothing. Six more rule editors are added later under their own names the
    // first time they are needed.
    cardPanel.add("StorageZone", jStorageZonePanel);
    cardPanel.add("RateChangeRule", jRateChangeLimitRulePanel);
    cardPanel.add("RateChangeElevRule", jRateChangeElevLimitRulePanel);
    cardPanel.add("InducedSurchargeRule", jInducedSurchargeRulePanel);
    cardPanel.add("PowerGuideCurveOpRule", jPowerGuideCurveRulePanel);
    cardPanel.add("FirmEnergyOpRule", jFirmEnergyRulePanel);
    cardPanel.add("PeakingPowerTsOpRule", jPeakingPowerTsRulePanel);
    cardPanel.add("ReleaseFuncOpRule", jReleaseFuncRulePanel);
    cardPanel.add("DowstreamCntrlOpRule", jDownstreamCntrlRulePanel);
    cardPanel.add("WaterQualityCntrlOpRule", jWaterQualityRulePanel);
    cardPanel.add("ReRegRule", jReRegRulePanel);
    cardPanel.add("TandemOpRule", jTandemOpRulePanel);
    cardPanel.add("ScriptOpRule", scriptOpRulePanel);
    cardPanel.add("PrescribedOpRule", jPrescribedOpRulePanel);
    cardPanel.add("HydropowerRule", jHydroPowerRulePanel);
    cardPanel.add("PumpOpRule", jPumpOpRulePanel);
    cardPanel.add("ConditionalPanel", conditionalPanel);
    cardPanel.add("IfBlockPanel", ifBlockPanel);
    cardPanel.add("EMPTY", emptyPanel);

    jStorageZonePanel.setParent(this);
    jRateChangeLimitRulePanel.setParent(this);
    jRateChangeElevLimitRulePanel.setParent(this);
    jInducedSurchargeRulePanel.setParent(this);
    jPowerGuideCurveRulePanel.setParent(this);
    jFirmEnergyRulePanel.setParent(this);
    jPeakingPowerTsRulePanel.setParent(this);
    jReleaseFuncRulePanel.setParent(this);
    jDownstreamCntrlRulePanel.setParent(this);
    jWaterQualityRulePanel.setParent(this);
    jReRegRulePanel.setParent(this);
    jTandemOpRulePanel.setParent(this);
    scriptOpRulePanel.setParent(this);
    jPrescribedOpRulePanel.setParent(this);
    jHydroPowerRulePanel.setParent(this);
    jPumpOpRulePanel.setParent(this);
    conditionalPanel.setParent(this);
    ifBlockPanel.setParent(this);

    // Right side of the split pane: the controller label above the card panel. Overriding
    // updateUI() makes a look-and-feel change on this panel reach every child, including cards
    // that are currently hidden.
    JPanel rightPanel = new JPanel()
    {
      protected void fireDataModified()
      {
	  setModified(true);
      }
      public void updateUI()
      {
	  super.updateUI();
	  for (Component child : getComponents())
	  {
	    SwingUtilities.updateComponentTreeUI(child);
	  }
      }

    };
    rightPanel.setLayout(new GridBagLayout());
    rightPanel.add(_controllerLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			INSETS5505, 0, 0));
    rightPanel.add(cardPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));



    // left side: the zone tree
    JScrollPane scrollPane = new JScrollPane(jZoneTree);
		scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    jSplitPane.setLeftComponent(scrollPane);
    jSplitPane.setRightComponent(rightPanel);

    // The tree's default model is reused with _root as its root, and the root itself stays hidden.
    DefaultTreeModel treeModel = (DefaultTreeModel)jZoneTree.getModel();
    treeModel.setRoot(_root);
    jZoneTree.setRootVisible(false);
    jZoneTree.getSelectionModel().setSelectionMode(
				      TreeSelectionModel.SINGLE_TREE_SELECTION);

    // Tab changes drive stateChanged(), which saves the tab being left and fills the tab being
    // shown.
    tabbedPane = new JTabbedPane();
    tabbedPane.addChangeListener(this);
    add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
			INSETS5555, 0, 0));
    // Tab 0 must be the split pane, because clearTabs() and the enabling loops treat every tab
    // from index 1 on as an option tab.
    tabbedPane.add(jSplitPane, "Zone-Rules");

    _releaseAllocationPanel = new ReleaseAllocationPanel();

    // get the menu item provider from the release allocation panel's lookup
    mReleaseAllocationLookup =   _releaseAllocationPanel.getLookup();
    // The lookup result is kept in a field. Only the provider found right now is stored, and the
    // listener below rebuilds the menu from that stored provider without querying the lookup
    // again.
    _releaseAllocationLookupResult = mReleaseAllocationLookup.lookupResult(MenuItemProvider.class);
    Collection<? extends MenuItemProvider> menuItemProviders =  _releaseAllocationLookupResult.allInstances();
    mReleaseAllocationMenuItemProvider =  menuItemProviders.isEmpty() ? null : menuItemProviders.iterator().next();
    _releaseAllocationLookupResult.addLookupListener(new LookupListener()
				  {  // refresh the menus when the lookup result changes
				    public void resultChanged(LookupEvent lookupEvent){ updateReleaseAllocationMenu(mReleaseAllocationMenuItemProvider);}});


    updateReleaseAllocationMenu(mReleaseAllocationMenuItemProvider);
    _releaseAllocationPanel.setOperationsPanel(this);
    _capacitySchedulePanel = new CapacitySchedulePanel();
    _selectGCPanel = new SelectGCPanel();
    _decisionIntervalPanel = new DecisionIntervalPanel();
    _computeProjectElevPanel = new CompProjectedElevPanel();
    // Tab order must follow TAB_NAMES indexes 1 to 5, because setTabState() finds tabs by these
    // titles.
    tabbedPane.add(_releaseAllocationPanel, TAB_NAMES[1]);
    tabbedPane.add(_capacitySchedulePanel, TAB_NAMES[2]);
    tabbedPane.add(_selectGCPanel, TAB_NAMES[3]);
    tabbedPane.add(_decisionIntervalPanel, TAB_NAMES[4]);
    tabbedPane.add(_computeProjectElevPanel, TAB_NAMES[5]);

    // Disable all additional tabs (make them appear only when the user
    // "checks" them)
    for (int idx = 1; idx < tabbedPane.getTabCount(); ++idx)
    {
	tabbedPane.setEnabledAt(idx, false);
    }

    // event listeners on combo boxes
    jOpsComboBox.addItemListener(this);

    // Add a listeners to the tree
    jZoneTree.addTreeSelectionListener(this);

    jZoneTree.addMouseListener(new NodeSelectionListener(jZoneTree));

    _controlsCreated = true;

    // Both methods are empty and never throw, so no expansion or collapse is vetoed.
    jZoneTree.addTreeWillExpandListener(new TreeWillExpandListener() {
	public void treeWillCollapse(TreeExpansionEvent event)
				 throws ExpandVetoException
	{	// always allow collapse
	}
	public void treeWillExpand(TreeExpansionEvent event)
			       throws ExpandVetoException
	{
	}
    });

    // Add a print action on the Ctrl-P key
    Action printAction = new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    printZoneTree();
                }
            };
   // Ctrl+P pressed while the tree has focus prints it through printZoneTree().
   jZoneTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), "printTree");
   jZoneTree.getActionMap().put("printTree", printAction);
   // set to not modified
    setModified(false);
}

    /**
     *  Adds a red DISABLED paragraph to an HTML tool tip.
     *
     *  @param toolTipOld the HTML tool tip
     *  @return the tool tip with the DISABLED text
     */
     final String addDisabledText(String toolTipOld)
     {
	   // Example: "<html>Rule A</html>" becomes "<html>Rule A<p
	   // style="color:red;">DISABLED</p></html>". Every "</html>" is removed first, so a tip
	   // without one still gains the paragraph and a closing tag.
	   String toolTip;

	   toolTip = toolTipOld.replace("</html>", "");
	   toolTip = toolTip.concat("<p style=\"color:red;\">DISABLED</p>");
	   toolTip = toolTip.concat("</html>");
	   return(toolTip);
     }

    protected void printZoneTree()
    {
	    PrintUtilities.printComponent( jZoneTree );
    }

    /** 
     * Activates the find dialog
     */
    protected void findTreeNodeAction()
    {
	  // The dialog receives this panel as its FindListener and is prefilled with the previous
	  // search when there is one.
	  FindDialog dialog = new FindDialog(_parent, this);
	  if (_lastSearch != null)
	  {
	      dialog.setSearchText(_lastSearch);
	  }
	  dialog.pack();
	  dialog.setVisible(true);
    }

    /**
     * Performs the find record operation.  Searches the tree below the current selection for
     * the text, highlights the node found, and returns true if the search was successful.
     *
     * @param text The text to search for.
     * @param forward If true, search forward (otherwise backwards).
     * @param wrap If true, wrap in forward or backward direction.
     * @param caseSensitive If true, the case of the searched text is considered.
     *
     * @return True if this occurrence of the requested text was found.
     */
     public boolean selectFirstRecord(String text, boolean forward, boolean wrap, boolean caseSensitive)
     {
	 // The text is stored even when it is null; the next dialog is then opened without prefilled
	 // text.
	 _lastSearch = text;
	 if (text == null) {    return(false);    }
	 // With no selection, the search starts from the hidden root, whose row is -1, so no node is
	 // skipped.
	 DefaultMutableTreeNode node = (DefaultMutableTreeNode) jZoneTree.getModel().getRoot();
	 if (jZoneTree.getSelectionPath() != null)
	 {
	     node = (DefaultMutableTreeNode) jZoneTree.getSelectionPath().getLastPathComponent();
	 }
	 // wrap is not passed on. findTreeNode() only looks at rows below the start node.
	 boolean found = findTreeNode(node, text, forward, caseSensitive);
	 return(found);
     }
     /** This is a helper method for selectFirstRecord used to find a tree node based
	 * selection and search criteria.
	 * \param startNode is the node to begin the search after.  This is the node that is currently
	 * selected; null starts the search at the root node.
	 * \param text is the text used to search for.
	 * \param forward is not used, the search always goes down the tree.
	 * \param caseSensitive is used to indicated if the search should consider case.
	 */
private boolean findTreeNode(DefaultMutableTreeNode startNode, String text, boolean forward,
				boolean caseSensitive)
{
  // Walks every node breadth-first from the root, whatever startNode is, and takes the first match
  // whose row lies below the start node's row.
  DefaultMutableTreeNode node = (DefaultMutableTreeNode) jZoneTree.getModel().getRoot();
  Enumeration en = node.breadthFirstEnumeration();
  TreePath firstFound = null;
  if (!caseSensitive)
  {
      // A case-insensitive search lowercases both the text and each node's text before calling
      // contains().
      text = text.toLowerCase();
  }
  int startNodeRow = -1;
  if ( startNode != null)
  {
      TreePath startNodePath = new TreePath(startNode.getPath());
      // getRowForPath() returns -1 for a hidden or collapsed node. In that case startNodeRow stays
      // negative and nothing is skipped.
      startNodeRow = jZoneTree.getRowForPath(startNodePath);
  }
  while (en.hasMoreElements() && firstFound == null )
  {
      node = (DefaultMutableTreeNode) en.nextElement();
      TreePath treePath = new TreePath(node.getPath());
      int nodeRow = jZoneTree.getRowForPath(treePath);
      // Rows are compared, not tree order. Breadth-first order visits every zone before any rule,
      // so with zones on rows 0 and 3 and a start on row 1, the zone on row 3 is tested before the
      // rule on row 2. When a start row exists, nodes inside collapsed zones (row -1) are always
      // skipped.
      if (0 <= startNodeRow && nodeRow <= startNodeRow)
        continue;   // at or above the start node
      String toSearch = node.toString();
      if (caseSensitive)
      {
	  if ( toSearch.contains(text) )
	  {
	      firstFound = new TreePath(node.getPath());
	  }
      }
      else
      {
          toSearch = toSearch.toLowerCase();
	  if ( toSearch.contains(text) )
	  {
	      firstFound = new TreePath(node.getPath());
	  }
      }
  }
  if (null != firstFound)
  {
      // Selecting the match fires valueChanged(), which shows its editor.
      jZoneTree.setSelectionPath(firstFound);
      jZoneTree.scrollPathToVisible(firstFound);
      return true;
  }
  return false;
}
 /** Searching from the end is not supported.
	 * Use selectFirstRecord to search from the beginning.
	 * \param text is the text to search for
	 * \param forward is true if you want to perform a forward search, else false.
	 * \param caseSensitive is true if you want to search case sensitive, else false.
	 * \return false
	 */
    public boolean selectLastRecord(String text, boolean forward, boolean caseSensitive)
    {
	return(false);
    }
    /**
     * If the node exists and implements TreeNodeStateListener then the expansion
     * state is passed on to it
     */
    protected void treeNodeExpanded(TreePath path, boolean expanded)
    {
	// if there is no node then just return
	if (null == path)
	{
	    return;
	}
        // otherwise check if it listens for its expansion state
	DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
	if (node instanceof TreeNodeStateListener)
	{
	    TreeNodeStateListener szone = (TreeNodeStateListener)node;
	    szone.setTreeNodeExpanded(expanded);
	}
   }    // end of treeNodeExpanded()

    @Override
    public void itemStateChanged(ItemEvent e)
    {
	// A combo change sends DESELECTED for the old item and SELECTED for the new one. Only SELECTED
	// continues, so the switch runs once per change.
	int stateChange = e.getStateChange();
	// if not a change in selection then don't mark as modified
	if (stateChange == ItemEvent.DESELECTED)
	{
	    return;
	}
	Object obj = e.getSource();
	if (obj == jOpsComboBox)
	{
	    operationsCombo_StateChanged();
	    return;
	}
    }
    // Adds an empty tab with the given title, or removes the first tab with that title. A title
    // that is not found is ignored.
    private void addRemoveTab(String tabName, boolean addRemove)
    {
	if (addRemove)
	{	// add the tab
	    tabbedPane.add(new JPanel(), tabName);
	    return;
	}
	// remove the tab
	int idx = tabbedPane.indexOfTab(tabName);
	if (idx >= 0)
	{	// found the tab, remove
	    tabbedPane.removeTabAt(idx);
	}
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
	// look up the tab that belongs to the menu item
	Object obj;
	// Only the four option check boxes register this panel as their ActionListener. getTabName()
	// returns non-null only for their commands, which keeps the JCheckBoxMenuItem cast valid.
	if (((obj = ae.getSource()) instanceof JMenuItem))	    {
		JMenuItem item = (JMenuItem) obj;
		String tabName = getTabName(item.getActionCommand());
		if (tabName != null) {
			// Checking enables the tab and brings it to the front. Unchecking disables it and
			// returns to tab 0. The operation set's flag itself is written later, by saveTabs().
			setTabState(tabName, true, ((JCheckBoxMenuItem)item).isSelected());
			setModified(true);
			return;
		}
	}
    }
    // Both items start enabled. A zone that is already the guide curve or the inactive zone can
    // become neither, and a zone that holds rules or IF blocks cannot become the inactive pool.
    final void updateGuideCurveInactiveMenuItems()
    {
	   _guideCurveMenuItem.setEnabled(true);
	   _inactivePoolMenuItem.setEnabled(true);

	   if (_currentOpSet == null)
	   {
	       return;
	   }
	   TreePath selectionPath = jZoneTree.getSelectionPath();
	   if ( selectionPath == null
		    || selectionPath.getPathCount() == 0)
	   {
	      return;
	   }
	   DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
	   // The cast assumes the selected node is a zone node.
	   StorageZone szone = (StorageZone)node.getUserObject();
	   if (_currentOpSet.getGuideCurveZoneIndex() == szone.getIndex() ||
	       _currentOpSet.getInactiveZoneIndex() == szone.getIndex())
	   {
	      _guideCurveMenuItem.setEnabled(false);
	      _inactivePoolMenuItem.setEnabled(false);
	   }
	   if (node.getChildCount() > 0)
	   {
	      _inactivePoolMenuItem.setEnabled(false);
	   }
    }

    /**
     * Makes the selected storage zone the guide curve zone of the current operation set.
     */
    public void mSetZoneGuideCurve_ActionPerformed()
    {
	if (_currentOpSet == null)
	{
	   return;
	}
	TreePath selectionPath = jZoneTree.getSelectionPath();
	if ( selectionPath == null
		    || selectionPath.getPathCount() == 0)
	{
	   return;
	}
	DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
	StorageZone szone = (StorageZone)node.getUserObject();
	// The guide curve is stored as the zone's index within the operation set.
	_currentOpSet.setGuideCurveZoneIndex( szone.getIndex());
	// replot the new zone's time series to show it as the guide curve
	if (jStorageZonePanel != null
	    && jStorageZonePanel.isVisible())
	{
	    // Only a visible zone editor is replotted. The tree is repainted so its rows reflect the
	    // new setting.
	    jStorageZonePanel.replot();
	}
	jZoneTree.repaint();
	setModified( true);
    }
    /**
     * Makes the selected storage zone the inactive pool of the current operation set.
     */
    public void mSetZoneInactive_ActionPerformed()
    {
	if (_currentOpSet == null)
	{
	   return;
	}
	TreePath selectionPath = jZoneTree.getSelectionPath();
	if ( selectionPath == null
		    || selectionPath.getPathCount() == 0)
	{
	   return;
	}
	DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
	StorageZone szone = (StorageZone)node.getUserObject();
	// The inactive pool is stored as the zone's index. Rejecting zones that hold rules is done by
	// updateGuideCurveInactiveMenuItems() disabling the item, not here.
	_currentOpSet.setInactiveZoneIndex( szone.getIndex());
	jZoneTree.repaint();
	setModified( true);
    }


    // Example: "UseStorageCredit" is optionNames[3], so "Stor. Credit" is returned. The loop
    // starts at 1, so the empty entry never matches, and unknown commands give null.
    private String getTabName(String name) {
    	// map the menu item action command to its tab name
    	for (int i = 1; i < optionNames.length; ++i) {
    		if (optionNames[i].equals(name)) {
    			return(TAB_NAMES[i]);
    		}
    	}
    	return null;
    }
    /*
     * Sets the correct state of the Operation Set Tabs
     */
    private void setTabState(String tabName, boolean setSelected, boolean addRemove) {
	// Tabs are found by title, so the titles in TAB_NAMES and the titles used in createControls()
	// must agree.
	int tabIndex = tabbedPane.indexOfTab(tabName);
	if (tabIndex < 0) {
		System.out.println( "setTabState: unknown tabName " + tabName);
		return;
	}
	// addRemove is the enabled state. setSelected only decides whether an enabled tab is brought
	// forward: fillPanel() passes false and the check boxes pass true.
	tabbedPane.setEnabledAt( tabIndex, addRemove);
	if (addRemove && setSelected) { // now active, set as shown
	    tabbedPane.setSelectedIndex( tabIndex);
	} else if (addRemove == false) { // now disabled, return to zone/rules
	    tabbedPane.setSelectedIndex( 0);
	}
	// Disabling any tab, whether shown or not, leaves tab 0 selected.
	if (tabbedPane.isEnabledAt( tabIndex) == false)
	{	// it is disabled, change selection to tab 0
	    tabbedPane.setSelectedIndex( 0);
	}
    }

	@Override
	public void valueChanged(TreeSelectionEvent e) 
	{
		// Read from the combo again on every selection event, so the rule editors below work with
		// the set on screen.
		_currentOpSet = (OpSet) jOpsComboBox.getSelectedItem();
		
		CardLayout cardLayout;
		
		// A null lead path means the selection was cleared, and the current card stays.
		if (e.getNewLeadSelectionPath() == null) 
		{
			return;
		}
		
		// Cleared up front; only the IF-block branch below sets it again.
		_currentIfBlock = null;
		
		TreePath currentTreePath = e.getNewLeadSelectionPath();

		// Enabled again below only for an IF block that sits directly in a zone.
		jRemoveIfBlockAllZonesMenuItem.setEnabled(false);
		
		DefaultMutableTreeNode newNode = null;
		
		if ((newNode = (DefaultMutableTreeNode)currentTreePath.getLastPathComponent()) != null)
		{
			_controllerLabel.setVisible(false);
			
			// keep track of whether the opsEditor is dirty
			boolean dirty = false;
			// Remembers whether the owning editor was already dirty, so the modification events
			// fired while a card is loaded can be undone at the end. _parent must implement
			// Modifiable.
			dirty = ((Modifiable)_parent).isModified();
			
			if (_currentPanel != null)
			{
				Object prevNode = null;
				TreePath prevPath = e.getOldLeadSelectionPath();
				
				// The card being left finishes its own work before another card is loaded.
				_currentPanel.deselectPanel();

				if ( (prevPath != null) &&
					((prevNode = prevPath.getLastPathComponent()) != null) )
				{
					// refresh the node we just left
					((DefaultTreeModel)jZoneTree.getModel()).nodeChanged((TreeNode) prevNode);
				}
				
				// The selection is read again after deselectPanel(), and the node found there is
				// used instead of the event's path.
				prevPath = jZoneTree.getSelectionPath();
				if (prevPath != null)
				{
					// continue with the tree's current selection
					newNode = (DefaultMutableTreeNode) prevPath.getLastPathComponent();
				}
			}
			
			String cardName = null;
			Object o = null; 
			
			if (newNode != null)
			{
				o = newNode.getUserObject();
			}
			
			// Every IF-block item starts disabled, and each branch enables the ones that fit its
			// node kind.
			jNewConditionalBlockMenuItem.setEnabled(false);
			jAddIfBlockToAllZonesMenuItem.setEnabled(false);
			jRenameConditionBlockMenuItem.setEnabled(false);
			jDuplicateConditionalBlockMenuItem.setEnabled(false);
			jRemoveConditionBlockMenuItem.setEnabled(false);
			jUseExistingConditionBlockMenuItem.setEnabled(false);
			jAppendElseIfConditionalBlockMenuItem.setEnabled(false);
			jAppendElseConditionalBlockMenuItem.setEnabled(false);
			jDisableIfConditionalBlockMenuItem.setEnabled(false);
			jDisableIfAllZonesConditionalBlockMenuItem.setEnabled(false);
			jIncreasePriorityConditionalBlockMenuItem.setEnabled(false);
			jDecreasePriorityConditionalBlockMenuItem.setEnabled(false);
			jMoveTopConditionalBlockMenuItem.setEnabled(false);
			jMoveBottomConditionalBlockMenuItem.setEnabled(false);
			
			if (o instanceof StorageZone)
			{
				StorageZone previousZone = _currentZone;
				_currentZone = (StorageZone) o;
				// if the zone panel refuses the new zone, restore the
				// previous selection without notifying the listener
				if (!jStorageZonePanel.selectZone(_currentZone.getName()) && 
					_currentZone != previousZone)
				{
					_currentZone = previousZone;
					// listeners[0] is expected to be this panel, which createControls() adds. It
					// is removed so that restoring the old path does not run valueChanged() again.
					TreeSelectionListener[] listeners = jZoneTree.getTreeSelectionListeners();
					jZoneTree.removeTreeSelectionListener(listeners[0]);
					jZoneTree.setSelectionPath(e.getOldLeadSelectionPath());
					jZoneTree.addTreeSelectionListener(listeners[0]);
					return;
				}
				jNewConditionalBlockMenuItem.setEnabled(true);
				jUseExistingConditionBlockMenuItem.setEnabled(true);
				jDuplicateConditionalBlockMenuItem.setEnabled(true);
				// A selected zone can take an existing rule, a new IF block or an existing IF
				// block, and can have all its rules removed.
				jUseExistingRuleMeunItem.setEnabled(true);
				jRemoveAllRulesMenuItem.setEnabled(true);
				// No rule is current while a zone is selected, so the rule commands report that
				// nothing is selected.
				_currentRuleRef = null;
				_currentRule = null;
				cardName = "StorageZone";
				_currentPanel = jStorageZonePanel;
				_controllerLabel.setVisible(false);
				
				// The main Rule menu items are adjusted only when the owner is a ReservoirJFrame.
				if (_parent instanceof ReservoirJFrame)
				{
					jNewRuleMenuItem.setEnabled(true);
					jRemoveRuleMenuItem.setEnabled(false);
					jRemoveRuleFromAllZonesMenuItem.setEnabled(false);
					jRenameRuleMenuItem.setEnabled(false);
					jDecreasePriorityRuleMenuItem.setEnabled(false);
					jIncreasePriorityRuleMenuItem.setEnabled(false);
				}
			}
			else if (o instanceof OpRuleRef)
			{
				jNewRuleMenuItem.setEnabled(true);
				_currentRuleRef = (OpRuleRef) o;
				OpRuleRef ref = _currentRuleRef;
				
				OpRule rule = _currentRuleRef.getRule();
				_currentRule = rule;
				
				// Both rule fields are set before this call, because the label reads
				// _currentRuleRef for the disabled flag.
				updateControllerLabel(_currentRuleRef);
				_controllerLabel.setVisible(true);
				
				// Climbs from the rule node to its zone node, also through clauses and blocks. For
				// a rule nested in a clause, zoneNode is not the direct parent, so
				// zoneNode.getIndex() below returns -1 and both priority items stay enabled.
				DefaultMutableTreeNode zoneNode = getZoneNodeForNode(newNode);
				_currentZone = (StorageZone)zoneNode.getUserObject();
				
				// The first matching instanceof test wins. Where one rule class extends another,
				// the subclass test must stay above the test for its parent class.
				if (rule instanceof FlowLimitOpRule)
				{
					// Created on first use and added as a card under the same name that is shown
					// just below.
					if (jFlowLimitRulePanel == null)
					{
						jFlowLimitRulePanel = new JFlowLimitRulePanel();
						cardPanel.add("FlowLimitRule", jFlowLimitRulePanel);
						jFlowLimitRulePanel.setParent(this);
					}
					jFlowLimitRulePanel.setRuleRef(ref);
					cardName = "FlowLimitRule";
					_currentPanel = jFlowLimitRulePanel;
				}
				else if (rule instanceof SpecFlowOpRule)
				{
					if (jSpecFlowRulePanel == null)
					{
						jSpecFlowRulePanel = new JSpecFlowRulePanel();
						cardPanel.add("SpecFlowRule", jSpecFlowRulePanel);
						jSpecFlowRulePanel.setParent(this);
					}
					jSpecFlowRulePanel.setRuleRef(ref);
					cardName = "SpecFlowRule";
					_currentPanel = jSpecFlowRulePanel;
				}
				else if (rule instanceof ElevReleaseOpRule)
				{
					if (jElevReleaseRulePanel == null)
					{
						jElevReleaseRulePanel = new JElevReleaseRulePanel();
						cardPanel.add("FlowReleaseRule", jElevReleaseRulePanel);
						jElevReleaseRulePanel.setParent(this);
					}
					jElevReleaseRulePanel.setRuleRef(ref);
					cardName = "FlowReleaseRule";
					_currentPanel = jElevReleaseRulePanel;
				}
				else if (rule instanceof RateChangeElevLimitOpRule)
				{
					jRateChangeElevLimitRulePanel.setRuleRef(ref);
					cardName = "RateChangeElevRule";
					_currentPanel = jRateChangeElevLimitRulePanel;
				}
				else if (rule instanceof ReleaseFunctionInflowOpRule)
				{
					if (jReleaseInflowRulePanel == null)
					{
						jReleaseInflowRulePanel = new JReleaseInflowRulePanel();
						cardPanel.add("ReleaseInflowRule", jReleaseInflowRulePanel);
						jReleaseInflowRulePanel.setParent(this);
					}
					jReleaseInflowRulePanel.setRuleRef(ref);
					cardName = "ReleaseInflowRule";
					_currentPanel = jReleaseInflowRulePanel;
				}
				else if (rule instanceof RateChangeLimitOpRule)
				{
					jRateChangeLimitRulePanel.setRuleRef(ref);
					cardName = "RateChangeRule";
					_currentPanel = jRateChangeLimitRulePanel;
				}
				else if (rule instanceof InducedSurchargeOpRule)
				{
					jInducedSurchargeRulePanel.setRuleRef(ref);
					cardName = "InducedSurchargeRule";
					_currentPanel = jInducedSurchargeRulePanel;
				}
				else if (rule instanceof InputTSBasedOpRule)
				{
					if (jInputTSBasedRulePanel == null)
					{
						jInputTSBasedRulePanel = new JInputTSBasedRulePanel();
						cardPanel.add("TSParamBasedRule", jInputTSBasedRulePanel);
						jInputTSBasedRulePanel.setParent(this);
					}
					jInputTSBasedRulePanel.setRuleRef(ref);
					cardName = "TSParamBasedRule";
					_currentPanel = jInputTSBasedRulePanel;
				}
				else if (rule instanceof VariableTSBasedOpRule)
				{
					if (jVariableTSBasedRulePanel == null)
					{
						jVariableTSBasedRulePanel = new JVariableTSBasedRulePanel();
						cardPanel.add("VariableTSBasedRule", jVariableTSBasedRulePanel);
						jVariableTSBasedRulePanel.setParent(this);
					}
					jVariableTSBasedRulePanel.setRuleRef(ref);
					cardName = "VariableTSBasedRule";
					_currentPanel = jVariableTSBasedRulePanel;
				}
				else if (rule instanceof PowerGuideCurveOpRule)
				{
					jPowerGuideCurveRulePanel.setRuleRef(ref);
					cardName = "PowerGuideCurveOpRule";
					_currentPanel = jPowerGuideCurveRulePanel;
				}
				else if (rule instanceof FirmEnergyOpRule)
				{
					jFirmEnergyRulePanel.setRuleRef(ref);
					cardName = "FirmEnergyOpRule";
					_currentPanel = jFirmEnergyRulePanel;
				}
				else if (rule instanceof PeakingPowerTsOpRule)
				{
					jPeakingPowerTsRulePanel.setRuleRef(ref);
					cardName = "PeakingPowerTsOpRule";
					_currentPanel = jPeakingPowerTsRulePanel;
				}
				else if (rule instanceof DownstreamCntrlOpRule)
				{
					// Zone choices are loaded into the editor before setRuleRef() fills in the
					// rule's values.
					Vector zones = _currentOpSet.getSortedZoneVector();
					jDownstreamCntrlRulePanel.fillZones(zones);
					((RulePanel)jDownstreamCntrlRulePanel).setRuleRef(ref);
					cardName = "DowstreamCntrlOpRule";
					_currentPanel = jDownstreamCntrlRulePanel;
				}
				else if (rule instanceof ReRegRule)
				{
					Vector zones = _currentOpSet.getSortedZoneVector();
					// Reservoir names come from the rule's system, so the re-regulation editor can
					// list every reservoir in it.
					RssSystem rssSystem = rule.getRssSystem();
					String[] res = rssSystem.getReservoirNames();
					jReRegRulePanel.fillReservoirNames(res);
					jReRegRulePanel.fillZones(zones);
					((RulePanel)jReRegRulePanel).setRuleRef(ref);
					cardName = "ReRegRule";
					_currentPanel = jReRegRulePanel;
				}
				else if (rule instanceof WaterQualityOpRule)
				{
					((RulePanel)jWaterQualityRulePanel).setRuleRef(ref);
					cardName = "WaterQualityCntrlOpRule";
					_currentPanel = jWaterQualityRulePanel;
				}
				else if (rule instanceof ReleaseFuncOpRule)
				{
					jReleaseFuncRulePanel.setRuleRef(ref);
					cardName = "ReleaseFuncOpRule";
					_currentPanel = jReleaseFuncRulePanel;
				}
				else if (rule instanceof TandemOpRule)
				{
					jTandemOpRulePanel.setRuleRef(ref);
					cardName = "TandemOpRule";
					_currentPanel = jTandemOpRulePanel;
				}
				else if (rule instanceof ScriptOpRule)
				{
					scriptOpRulePanel.setRuleRef(ref);
					cardName = "ScriptOpRule";
					_currentPanel = scriptOpRulePanel;
				}
				else if (rule instanceof PrescribedOpRule)
				{
					jPrescribedOpRulePanel.setRuleRef(ref);
					cardName = "PrescribedOpRule";
					_currentPanel = jPrescribedOpRulePanel;
				}
				else if (rule instanceof SystemHydropowerOpRule)
				{
					jHydroPowerRulePanel.setRuleRef(ref);
					cardName = "HydropowerRule";
					_currentPanel = jHydroPowerRulePanel;
				} else if (rule instanceof PumpOpRule) {
				    jPumpOpRulePanel.setRuleRef(ref);
                    cardName = "PumpOpRule";
                    _currentPanel = jPumpOpRulePanel;
				}
				// A selected rule cannot take an existing rule through the Rule menu, but it can
				// be removed, removed from all zones, or renamed.
				jUseExistingRuleMeunItem.setEnabled(false);
				jRemoveRuleMenuItem.setEnabled(true);
				jRemoveRuleFromAllZonesMenuItem.setEnabled(true);
				jRemoveRuleMenuItem.setEnabled(true);
				jRemoveAllRulesMenuItem.setEnabled(true);
				jRenameRuleMenuItem.setEnabled(true);
				
				// rules directly under a conditional can't be removed here
				if (newNode.getParent() instanceof ConditionalTreeNode)
				{
					jRemoveRuleFromAllZonesMenuItem.setEnabled(false);
					jRemoveRuleMenuItem.setEnabled(false);
					jRemoveAllRulesMenuItem.setEnabled(false);
				}
				// Disable increase priority for first rule.
				if (zoneNode.getIndex(newNode) == 0)
				{
					jIncreasePriorityRuleMenuItem.setEnabled(false);
				}
				else jIncreasePriorityRuleMenuItem.setEnabled(true);
				// rule is last rule, disable decrease priority
				if (zoneNode.getIndex(newNode) == zoneNode.getChildCount() - 1)
				{
					jDecreasePriorityRuleMenuItem.setEnabled(false);
				}
				else jDecreasePriorityRuleMenuItem.setEnabled(true);
			}
			else if (o instanceof Conditional)
			{
				jNewRuleMenuItem.setEnabled(true);
				jRemoveRuleFromAllZonesMenuItem.setEnabled(false);
				jRemoveRuleMenuItem.setEnabled(false);
				jRemoveAllRulesMenuItem.setEnabled(false);
				jNewConditionalBlockMenuItem.setEnabled(true);
				jUseExistingConditionBlockMenuItem.setEnabled(true);
				jUseExistingRuleMeunItem.setEnabled(true);
				jDuplicateConditionalBlockMenuItem.setEnabled(true);
				jAppendElseIfConditionalBlockMenuItem.setEnabled(true);

				// ELSE is offered only while the clause's block has none. Otherwise the item stays
				// disabled, as set above.
				if (!((Conditional)o).getParent().hasElse())
				{
					jAppendElseConditionalBlockMenuItem.setEnabled(true);
				}

				DefaultMutableTreeNode node;
				if ((node = getZoneNodeForNode(newNode)) != null)
				{
					_currentZone = (StorageZone)node.getUserObject();
				}
				_currentRuleRef = null;
				_currentRule = null;
				_currentConditional = (Conditional) o;
				_currentIfBlock = null;
				jRenameConditionBlockMenuItem.setEnabled(false);
				jAddIfBlockToAllZonesMenuItem.setEnabled(false);
				jRemoveConditionBlockMenuItem.setEnabled(false);
				cardName = "ConditionalPanel";
				_currentPanel = conditionalPanel;
				conditionalPanel.setConditional(_currentConditional);
				// The clause is shown as disabled when a block reference enclosing it is disabled;
				// see isDisabled().
				conditionalPanel.setConditionalDisabled(isDisabled(newNode));
			}
			else if (o instanceof ConditionalBlockRef || o instanceof ConditionalBlock)
			{
				jNewRuleMenuItem.setEnabled(false);
				// Both block kinds are read through ConditionalBlockTreeNode, so the node must be
				// of that class or one of its subclasses for either user object.
				_currentIfBlock = ((ConditionalBlockTreeNode)newNode).getConditionalBlock();
				jUseExistingRuleMeunItem.setEnabled(false);
				jRenameConditionBlockMenuItem.setEnabled(true);
				jDuplicateConditionalBlockMenuItem.setEnabled(true);
				jAddIfBlockToAllZonesMenuItem.setEnabled(true);
				jRemoveConditionBlockMenuItem.setEnabled(true);
				jUseExistingConditionBlockMenuItem.setEnabled(true);
				jAppendElseIfConditionalBlockMenuItem.setEnabled(true);
				jAppendElseConditionalBlockMenuItem.setEnabled(true);
				jDisableIfConditionalBlockMenuItem.setEnabled(true);
				jDisableIfAllZonesConditionalBlockMenuItem.setEnabled(true);
				jIncreasePriorityConditionalBlockMenuItem.setEnabled(true);
				jDecreasePriorityConditionalBlockMenuItem.setEnabled(true);
				jMoveTopConditionalBlockMenuItem.setEnabled(true);
				jMoveBottomConditionalBlockMenuItem.setEnabled(true);

				boolean disabled = false;
				Object parent;
				// Only a reference carries a disabled flag, so a plain block nested in a clause is
				// always shown as enabled.
				if (o instanceof ConditionalBlockRef)
				{
					parent = ((ConditionalBlockRef)o).getParent();
					disabled = ((ConditionalBlockRef)o).isDisabled();
				}
				else
				{
					parent = ((ConditionalBlock)o).getParent(); 
				}
				
				// only enabled for if blocks that sit directly under a zone
				jRemoveIfBlockAllZonesMenuItem.setEnabled(parent instanceof StorageZone);

				DefaultMutableTreeNode node;
				if ((node = getZoneNodeForNode(newNode)) != null)
				{
					_currentZone = (StorageZone)node.getUserObject();
				}
				_currentRuleRef = null;
				_currentRule = null;
				_currentConditional = null;
				cardName = "IfBlockPanel";
				_currentPanel = ifBlockPanel;
				ifBlockPanel.setConditionalBlock(_currentIfBlock);
				ifBlockPanel.setConditionalDisabled(disabled);
			}
			
			if (cardName != null)
			{
				// The owning window updates the card's unit system before the card is shown. Any
				// window that is not an RmaJDialog is cast to RmaJFrame.
				Window parentWindow = SwingUtilities.windowForComponent(this);
				if (parentWindow instanceof RmaJDialog)
					((RmaJDialog)parentWindow).updateUnitSystem(_currentPanel);
				else
					((RmaJFrame)parentWindow).updateUnitSystem(_currentPanel);
				cardLayout = (CardLayout)(cardPanel.getLayout());
				cardLayout.show(cardPanel, cardName);
			}
			else
			{
				cardLayout = (CardLayout)(cardPanel.getLayout());
				cardLayout.show(cardPanel, "EMPTY");
			}
			
			// if the editor was not dirty before the selection changed,
			// changes made while switching panels should not be counted.
			if (!dirty)
			{
				((Modifiable)_parent).setModified(false);
			}
		}
	}

  /**
   * Get an associated name for the controller based on what the rule tells us
   * @param rr OpRuleRef
   */
  private void updateControllerLabel(OpRuleRef rr) {
    
    // Get the base color.
    _controllerLabel.setForeground(UIManager.getColor("Textfield.Foreground"));

    // Without a rule reference, the label shows only its prefix.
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
      // The suffix is "-Pool" when the controller releases from a reservoir element, and ";"
      // otherwise. Example: a controller whose key string resolves to "Outlet 1" gives "Operates
      // Release From: Outlet 1;".
      String bdl = ";";
      Object obj = rule.getController().getReleaseElement();
      if (obj instanceof ReservoirElement) {
        bdl = "-Pool";
      }
      String s = "Operates Release From: " +
          ( (Element) _reservoir).getSystem().getNameForKeyString(rule.
          getController().getName()) + bdl;
      
      // Disabled means the reference itself is disabled, or an enclosing IF-block reference is
      // (isDisabled() on the selected node). The text then ends with " - DISABLED" in dark red.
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

  // Does nothing; the tree and editors are refilled through fillPanel().
  public void refresh() {
  }

  public void fillPanel() {
    if (!_controlsCreated) {
      return;
    }

    if (_reservoir == null) {
      return;
    }

    // The combo is emptied and the tree cleared before the clone is made, so a failed clone leaves
    // an empty editor behind.
    jOpsComboBox.removeAllItems();
    clearPanel();

    ReservoirOp resOp = _reservoir.getReservoirOp();
    if (resOp == null) {
      return;
    }
    //get a copy of reservoir operation for editing purposes
    try {
      // Edits stay in this clone until savePanel() calls copyInto() on the reservoir's own
      // operation object.
      _resOp = (ReservoirOp)( (AbstractReservoirOp) resOp).clone();
    } catch (CloneNotSupportedException e) {
      // Without an editable copy nothing is shown.
      System.out.println("JOperationsPanel: can't copy the reservoir operation of " + _reservoir.getName() + ": " + e);
      return;
    }
    Vector opSets = _resOp.getOperationSets();

    boolean enableRemoveOpSet = false;
    // The combo model wraps the clone's operation set vector, so the combo items are the clone's
    // OpSet objects.
    jOpsComboBox.setModel(new DefaultComboBoxModel(opSets));

    String selectedOpSetName = null;

    // Without an alternative, the name remembered for this reservoir is used. With one, the set
    // the alternative stores for this reservoir's index is looked up in the reservoir's own
    // operation object, and its name is then matched against the clone's sets.
    if (_rssAlt == null) {
      selectedOpSetName = (String) _selectedOpSets.get(_reservoir.getName());
    }else{
      OpSet selectedOpSet = resOp.getOperationSet(_rssAlt.getResOpSetSelection(_reservoir.getIndex()));
      if (selectedOpSet != null) {
        selectedOpSetName = selectedOpSet.getName();
      }
    }
    // The listener is detached while the combo is set, so operationsCombo_StateChanged() neither
    // saves nor refills. fillPanel(OpSet) is called directly instead.
    jOpsComboBox.removeItemListener(this);
    if (opSets.size() > 0) {
      boolean found = false;
      if (selectedOpSetName != null) {
        for (int i = 0; i < opSets.size(); i++) {
          OpSet opset = (OpSet) opSets.elementAt(i);
          // Sets are matched by toString(), the same text the combo displays.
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
      // A remembered name that no longer exists falls back to the first set.
      if (!found) {
        jOpsComboBox.setSelectedIndex(0);
        fillPanel( (OpSet) opSets.elementAt(0));
      }
      enableRemoveOpSet = true;
      this.setOperationsMenuEnabled(enableRemoveOpSet);
    }
    else {
      // With no operation sets, every option tab is disabled and the zone tab is shown.
      for (int i = 1; i < tabbedPane.getTabCount(); i++) {
        tabbedPane.setEnabledAt(i, false);
      }
      tabbedPane.setSelectedIndex(0);
    }
    jOpsComboBox.addItemListener(this);
    _currentOpSet = (OpSet) jOpsComboBox.getSelectedItem();
  }

  public void setSelectedOpSet(OpSet currentOpSet) {
    if (currentOpSet == null) {
      return;
    }
    // Matches by name because the combo holds the clone's OpSet objects. With the combo listener
    // attached, selecting an item fires itemStateChanged(), which saves the previous set if the
    // panel is modified and then fills the new one.
    int nObjects = jOpsComboBox.getModel().getSize();
    for (int i = 0; i < nObjects; i++) {
      OpSet item;
      item = (OpSet) (jOpsComboBox.getModel().getElementAt(i));
      if (item != null) {
        if (item.getName().equals(currentOpSet.getName())) {
          jOpsComboBox.setSelectedItem(item);
          return;
        }
      }
    }
  }

  @Override
  public boolean savePanel() {
    // retval keeps the first failure reported by an editor that returns a result, and it decides
    // whether the clone is copied back.
    boolean retval = true;
    if (!areControlsCreated()) {
      return true;
    }
    if (_currentOpSet == null) {
      return true;
    }
    _currentOpSet.setDescription(jDescriptionTxt.getText());

    // Only the card being shown is saved. A false result from the water quality or zone editor
    // stops the save before anything is copied back.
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

    // The induced surcharge editor's result is the first value retval takes.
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
    // These three editors save whenever they hold a rule reference with changes, whether shown or
    // not. When retval is already false they still save, but their result cannot turn it back to
    // true.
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

    // saveTabs() comes first in the condition, so the option tabs are saved even after an editor
    // failed. Example: retval false with saveTabs() true still returns false and copies nothing.
    if (saveTabs() && retval) {
      if (_resOp != null) {
        //Save System Rules Before Copy
          _resOp.storeSystemDownstreamRules();
          _resOp.storeSystemHydropowerRules();
          _resOp.storeTandemSysOpRules();

        // copyInto() moves the clone's state into the reservoir's own operation object, which is
        // then marked modified.
        ReservoirOp resOp = _reservoir.getReservoirOp();
        resOp.copyInto(_resOp);
        resOp.setModified(true);
      }
      return true;
    }

    return false;
  }

  // Resets the editor to empty: no tree nodes, blank editors, the EMPTY card, and disabled Zone,
  // Rule and IF_Block menus. Lazily built editors are cleared only if they exist.
  public void clearPanel() {
    jDescriptionTxt.setText("");
    // removeAllChildren() alone does not notify the tree; nodeStructureChanged() on the next line
    // does.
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
    // An open guide-curve dialog is hidden, cleared and dropped.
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
    // The listener is detached while nodes are renamed or rebuilt, so no card switch happens in
    // the middle of the change. It is attached again at the end.
    jZoneTree.removeTreeSelectionListener(this);
    TreePath currentSelected = jZoneTree.getSelectionPath();
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
        currentSelected.getLastPathComponent();
    if (selectedNode == null) {
      return;
    }

    //IF NAME CHANGED THEN NEED TO CHANGE ALL REFERENCES!!
    if (changeType == 0) {
      // changeType 0 is a rename: every rule reference node whose text equals oldName takes
      // newName, in all zones and clauses.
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
      // Other change types rebuild a zone only when the selection sits directly under a zone. That
      // is level 2, since the root is level 0 and zones are level 1.
      if (selectedNode.getLevel() == 2) {
        //Reset entire release zone node
        DefaultMutableTreeNode parentNode = null;
        parentNode = (DefaultMutableTreeNode) selectedNode.getParent();

        StorageZone user = (StorageZone) parentNode.getUserObject();
        // The zone's children are rebuilt from its object list, and rule references become leaves.
        parentNode.removeAllChildren();
        List list = user.getZoneObjectsList();
        int size = list.size();
        for (int i = 0; i < size; i++) {
          Object object = list.get(i);
          DefaultMutableTreeNode child = new DefaultMutableTreeNode(object);
          if (object instanceof OpRuleRef) {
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
        // The object's position in the zone's list is also its child index, because the children
        // were just added in list order.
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
    // _currentOpSet still refers to the previous set here, so saveOpSet() writes the screen into
    // it before fillPanel() switches to the new one.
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
    // The name field uses a DssPathnamePartDocument as its document, which governs what can be
    // typed as a set name.
    NameDialog dlg = new NameDialog(_parent, "New Operation Set", true);
    dlg.setNameFieldDocument(new DssPathnamePartDocument());

    dlg.setVisible(true);
    if (dlg.isCanceled()) {
      return;
    }

    String name = dlg.getName();
    String comment = dlg.getDescription();

    // A blank name, a missing operation object or a name that already exists is each rejected with
    // a message.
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
    // The item is added with the listener detached, and fillPanel() runs directly, so
    // operationsCombo_StateChanged() neither saves nor fills in between.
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
    // The user picks any set to delete, not only the one being shown.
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

    // A result of 1 from postYesNoWarning() ends the action without deleting anything.
    if (val == 1) {
      return;
    }

    jOpsComboBox.removeItemListener(this);
    DefaultComboBoxModel dcm = (DefaultComboBoxModel) jOpsComboBox.getModel();
    // Both indexes are read before removal, to tell whether the set being shown is the one
    // deleted.
    int deletedIndex = dcm.getIndexOf(deleteMe);
    int currentIndex = jOpsComboBox.getSelectedIndex();
    jOpsComboBox.removeItem(deleteMe);
    _resOp.removeOpSet(deleteMe);
    // With no sets left, the tree is cleared and the Zone, Rule and IF_Block menus are disabled.
    if (jOpsComboBox.getItemCount() <= 0) {
      _controllerLabel.setVisible(false);
      ( (CardLayout) (cardPanel.getLayout())).show(cardPanel, "StorageZone");

      _root.removeAllChildren();
      ( (DefaultTreeModel) jZoneTree.getModel()).nodeStructureChanged(_root);
      setOperationsMenuEnabled(false);
    }
    else {
      // If the shown set was deleted, the first remaining set is shown. Otherwise the current
      // selection stays.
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
    // The item is removed and added again so the combo shows the new name. The set moves to the
    // end of the combo list.
    jOpsComboBox.removeItemListener(this);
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
    // The existing set names are handed to the dialog.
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
    // The copy is made from the current set's index in the clone, and the copy becomes the current
    // set.
    OpSet opSet = _resOp.addDuplicateOpSet(this._currentOpSet.getIndex(), name);
    opSet.setDescription(comment);
    jOpsComboBox.removeItemListener(this);
    jOpsComboBox.addItem(opSet);
    jOpsComboBox.setSelectedItem(opSet);
    jOpsComboBox.addItemListener(this);
    this._currentOpSet = opSet;
    fillPanel(opSet);
    this.setModified(true);
  }

  public void mDecisionIntervalSet_ActionCommand() {

    if (_currentOpSet == null) {
      RMAIO.postError(this, "No Operation set to decide intervals");
      return;
    }

    // The editor is modal. Only OK marks the set and the panel modified.
    ResDecisionIntervalEditor editor = new ResDecisionIntervalEditor( (ReservoirJFrame)
                                                                      _parent, true,
        _reservoir.getName(), _currentOpSet.getDisplayName(), _currentOpSet.getDecisionSchedule());
    editor.setVisible(true);
    if (editor.isOK() ) {
      _currentOpSet.setModified(true);
      setModified(true);
    }

  }

  /**
 * This function is called when new zone is added to existing operation set
 */
  public void mNewZone_ActionPerformed() {

    // A zone needs an operation set. The new zone goes into the shown set and appears last among
    // the root's children.
    if (_currentOpSet == null) {
      RMAIO.postError(this, "Create a Operation Set first");
      return;
    }
    NameDialog nd = new NameDialog(_parent, "New Zone", true);
    nd.setNameFieldDocument(new DssPathnamePartDocument());
    nd.setVisible(true);
    if (nd.isCanceled())
      return;

    String zoneName = nd.getName();
    String zoneDesc = nd.getDescription();

    if (zoneName.equals("")) {
      RMAIO.postError(this, "Cannot have blank name");
      return;
    }

    if (_resOp == null) {
      RMAIO.postError(this, "Unable to create new zone. NULL Reservoir Op Object");
      return;
    }
    // Duplicate names are found by comparing the new name with toString() of each existing zone.
    Vector vec = _currentOpSet.getSortedZoneVector();
    for (int i = 0; i < vec.size(); i++) {
      String name = vec.get(i).toString();
      if (zoneName.equals(name)) {
        RMAIO.postError(this, name + " Zone already exists");
        return;
      }
    }

    // addNewStorageZone() may return null, and then nothing changes.
    StorageZone newZone = _currentOpSet.addNewStorageZone(zoneName);
    if (newZone == null)
      return;
    newZone.setDescription(zoneDesc);
    jStorageZonePanel.addData(newZone);

    // The listener is detached while the node is added, and attached again before the new path is
    // selected, so valueChanged() shows the new zone once.
    jZoneTree.removeTreeSelectionListener(this);
    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newZone);
    _root.add(newNode);
    DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
    model.nodeStructureChanged(_root);
    expandAllTreeNodes();
    jZoneTree.addTreeSelectionListener(this);
    TreePath rootPath = new TreePath(_root);
    TreePath tpath = rootPath.pathByAddingChild(newNode);
    jZoneTree.setSelectionPath(tpath);

    setModified(true);
  }

  /**
   * This function is invoked when a zone is to be removed from an existing zone
   * collection
   */
  public void mRemoveZone_ActionPerformed() {
    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "No Zone Selected.", "PriroVan - Delete Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    int option = JOptionPane.showConfirmDialog( this,
        "Delete Storage Zone \"" + _currentZone.getName() + "\"",
        "PriroVan - Delete Storage Zone", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);

    if (option != JOptionPane.OK_OPTION)
      return;

    // The zone is deleted by its index, and then fillPanel() rebuilds the whole tree from the set.
    _currentOpSet.deleteZone(_currentZone.getIndex());
    _currentZone = null;
    jNewConditionalBlockMenuItem.setEnabled(false);
    _currentRule = null;

    //remove nodes too
    fillPanel(_currentOpSet);
    setModified(true);
  }

  /**
   * This function is invoked when a zone is to be renamed from an existing zone
   * collection
   */
  public void mRenameZone_ActionPerformed() {
    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "No Zone Selected.", "PriroVan - Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    NameDialog fnDlg = new NameDialog(_parent, "Rename Zone", true);
    fnDlg.setNameFieldDocument(new DssPathnamePartDocument());
    fnDlg.setName(_currentZone.getName());
    fnDlg.setDescription(_currentZone.getDescription());

    // The names of all zones in the set, including this zone, go to the dialog.
    Vector vec = _currentOpSet.getSortedZoneVector();
    int size = vec.size();
    Vector existingNames = new Vector(size);
    for (int i = 0; i < size; i++) {
      StorageZone zone = (StorageZone) vec.get(i);
      existingNames.add(zone.getName());
    }
    fnDlg.setExistingNames(existingNames);

    fnDlg.setVisible(true);
    if (fnDlg.isCanceled())
      return;
    _currentZone.setName(fnDlg.getName());
    _currentZone.setDescription(fnDlg.getDescription());

    TreePath tpath = jZoneTree.getSelectionPath();
    // Both the zone editor and the zone's tree node are told about the new name.
    jStorageZonePanel.setZoneName(_currentZone.getName());

    DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
    model.nodeChanged( (TreeNode) tpath.getLastPathComponent());

    setModified(true);
  }

  public void mRenameRule_ActionPerformed() {
    if (_currentRule == null) {
      JOptionPane.showMessageDialog(this, "No Rule Selected.", "PriroVan - Rule Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    NameDialog fnDlg = new NameDialog(_parent, "Rename Rule", true);
    fnDlg.setNameFieldDocument(new DssPathnamePartDocument());
    fnDlg.setName(_currentRule.getName());
    fnDlg.setDescription(_currentRule.getDescription());

    // Names are collected from every rule of the operation plus the system rules not yet held
    // here, as listed by getLocalAndDownstreamRules().
    Vector vec = getLocalAndDownstreamRules();
    int size = vec.size();
    Vector existingNames = new Vector(size);
    for (int i = 0; i < size; i++) {
      OpRule rule = (OpRule) vec.get(i);
      existingNames.add(rule.getName());
    }
    fnDlg.setExistingNames(existingNames);

    fnDlg.setVisible(true);
    if (fnDlg.isCanceled())
      return;
    _currentRule.setName(fnDlg.getName());
    _currentRule.setDescription(fnDlg.getDescription());

    TreePath tpath = jZoneTree.getSelectionPath();
    DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
    // The whole tree is redrawn because the same rule can appear in many zones and clauses. The
    // old path is selected again afterwards.
    model.nodeStructureChanged(_root);
    expandAllTreeNodes();
    setModified(true);
    jZoneTree.setSelectionPath(tpath);
  }

  public void mNewRule_ActionPerformed() {

    // The set is read from the combo again, and the target zone is then found from whatever node
    // is selected, even a rule or a clause.
    _currentOpSet = (OpSet) jOpsComboBox.getSelectedItem();
    if (_currentOpSet == null) {
      JOptionPane.showMessageDialog(this, "Create Operation Set before creating rules.",
                                    "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    TreePath tpath = jZoneTree.getSelectionPath();
    if (tpath == null) {
      RMAIO.postWarning(this, "Need to select a Zone First");
      return;
    }
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tpath.getLastPathComponent();
    if (selectedNode == null)
      return;
    _currentZone = getZoneForNode(selectedNode);
    tpath = new TreePath(selectedNode.getPath());

    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "Create Zones before creating rules.",
                                    "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Rules cannot be created in the set's inactive zone.
    if (_currentZone.getIndex() == _currentOpSet.getInactiveZoneIndex()) {
      JOptionPane.showMessageDialog(this, "Cannot create rules for Inactive Zone.",
                                    "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // One dialog is kept and refreshed with the current operation object each time.
    if (_ruleDlg == null) {
      _ruleDlg = new RuleDlg(_parent, true, _resOp);
    }
    _ruleDlg.setResOpSetRules(_resOp);
    if (_parent instanceof ReservoirJFrame) {
      Vector dnstrm = ( (ReservoirJFrame) _parent).getDownStreamLocationVec();
      _ruleDlg.setDownstreamLocationVec(dnstrm);

      //find downstream Nodes that match water quality sites
      ArrayList wqSitesList = new ArrayList();
      // A node counts as a water quality site when its name ends in "Tailwater" and the top parent
      // of its upstream element is this reservoir.
      Predicate<RssNode> wqSiteTest = node -> {
        if (node.toString().endsWith("Tailwater") && node.getUpstreamElement() != null)
          if (node.getUpstreamElement().getTopParent().equals(_reservoir))
            return true;
        return false;
      };
      ( (Element) _reservoir).getSystem().getDownstreamNodeList(_reservoir, wqSitesList, wqSiteTest);

      _ruleDlg.setDownstreamWQLocations(wqSitesList);
    }

    _ruleDlg.setVisible(true);
    // The name is read and trimmed before the cancel check.
    String name = _ruleDlg.getName().trim();
    if (_ruleDlg.isCanceled())
      return;

    OpController opc = _ruleDlg.getSelectedController();
    if (opc == null) {
      JOptionPane.showMessageDialog(this, "No Release Location selected for Rule.",
                                    "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    _parent.toFront();

    // Rule names must be unique within the chosen controller. OK reopens the whole flow; Cancel
    // ends it.
    OpRule ruleCheck = opc.getRule(name);
    if (ruleCheck != null) {
      int option = JOptionPane.showConfirmDialog(this,
                                                 "The rule name has to be unique.\nPlease enter a new name.",
                                                 "", JOptionPane.OK_CANCEL_OPTION,
                                                 JOptionPane.INFORMATION_MESSAGE);
      if (option == JOptionPane.OK_OPTION)
        mNewRule_ActionPerformed();
      return;
    }

    OpRule newRule = opc.newRule(_ruleDlg.getRuleType(), name, _ruleDlg.getDnstrmNodeIndex());
    if (newRule != null) {
      //adjust selected node to be parent node (the node that needs to be updated)
      if (selectedNode.getUserObject() instanceof ConditionalBlock) {
        selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
      }
      // After these two steps selectedNode is the zone or clause that receives the rule: a
      // selected block moves up to its parent, and a selected rule moves up to its zone or clause.
      if (selectedNode.getUserObject() instanceof OpRuleRef) {
        selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
      }
      OpRuleRef newRuleRef = null;
      Object nodeObject = selectedNode.getUserObject();
      if (nodeObject instanceof StorageZone)
        newRuleRef = _currentZone.addRule(newRule);
      else if (nodeObject instanceof RssConditional)
        newRuleRef = ( (RssConditional) nodeObject).addRule(newRule);

      // A target that is neither a zone nor an RssConditional gives no reference, and the action
      // ends before the tree changes.
      if (newRuleRef == null)
        return;

      jZoneTree.removeTreeSelectionListener(this);
      DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
      // Adds a rule node under every tree node whose user object is the target.
      ruleChangedUpdateParent(model, _root, selectedNode.getUserObject(), newRuleRef);
      expandAllTreeNodes();
      jZoneTree.addTreeSelectionListener(this);

      // Selects the target's last child, which is the new rule when the target appends it.
      int childCount = selectedNode.getChildCount() - 1;
      if (childCount >= 0) {
        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) selectedNode.getChildAt(childCount);
        TreePath tpathnew = new TreePath(childNode.getPath());
        jZoneTree.setSelectionPath(tpathnew);
      }
      setModified(true);
    }
    else {
      JOptionPane.showMessageDialog(this, "Failed to create rule.", "PriroVan - New Rule Error",
                                    JOptionPane.ERROR_MESSAGE);
    }

  }

  /**
   * add the current rule with respect to operational controller to all zones.
   */
  public void mAddRuleToAllZones_ActionPerformed() {

    if (_currentRule == null) {
      JOptionPane.showMessageDialog(this, "No Rule is Selected.",
                                    "PriroVan - Add Rule to All Zones Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Every zone except the inactive one gets a reference to the same rule, and then fillPanel()
    // rebuilds the tree.
    Vector zoneVec = _currentOpSet.getZoneVector();
    StorageZone zone = new StorageZone();
    for (int i = 0; i < zoneVec.size(); i++) {
      zone = (StorageZone) zoneVec.get(i);
      if (_currentOpSet.getInactiveZoneIndex() != zone.getIndex()) {
        zone.addRule(_currentRule);
      }
    }

    _currentRuleRef = null;
    _currentRule = null;
    fillPanel(_currentOpSet);
    setModified(true);
  }

  /**
   * Function removes all the rules in the currently selected zone
   */
  public void mRemoveAllRulesInZone_ActionPerformed() {
    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "No Zone is Selected.",
                                    "PriroVan - Remove Rules from Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    TreePath tpath = jZoneTree.getSelectionPath();
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tpath.getParentPath().
        getLastPathComponent();

    int option = JOptionPane.showConfirmDialog( this,
                                               "Remove All Rules from the Selected Zone?",
        "PriroVan - Remove All Rules", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);
    if (option != JOptionPane.OK_OPTION)
      return;

    // The zone drops all its rule references, no rule stays current, and fillPanel() rebuilds the
    // tree.
    _currentZone.removeAllRules();
    _currentRuleRef = null;
    _currentRule = null;

    fillPanel(_currentOpSet);
    setModified(true);
  }

  /**
  * Function removes all the if blocks in the currently selected zone
  */
  public void mRemoveAllIfBlocksInZone_ActionPerformed() {
    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "No Zone is Selected.",
                                    "PriroVan - Remove If Blocks from Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    TreePath tpath = jZoneTree.getSelectionPath();
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tpath.getParentPath().
        getLastPathComponent();

    int option = JOptionPane.showConfirmDialog( this,
                                                   "Remove All If Blocks from the Selected Zone?",
        "PriroVan - Remove All If Blocks", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);
    if (option != JOptionPane.OK_OPTION)
      return;

    // The zone drops all its IF-block references, the clause and block fields are cleared, and the
    // tree is rebuilt.
    _currentZone.removeAllIfBlocks();
    _currentConditional = null;
    _currentIfBlock = null;
    fillPanel(_currentOpSet);
    setModified(true);
  }

  public void mRemoveIfBlockInAllZone_ActionPerformed() {
    // Runs only while a block is current, and asks for confirmation first.
    if (_currentIfBlock == null)
      return;

    int option = JOptionPane.showConfirmDialog( this,
        "<html>Remove If Block <b>"+_currentIfBlock.getName()+"</b> from All Zones?</html>",
        "PriroVan - Remove All If Blocks", JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE);

    if (option != JOptionPane.YES_OPTION)
      return;
    // Each zone in the set drops its reference to the current block; null entries are skipped.
    Vector vec = _currentOpSet.getSortedZoneVector();
    StorageZone zone;
    for (int i = 0; i < vec.size(); i++) {
      zone = (StorageZone) vec.get(i);
      if (zone == null)
        continue;
      zone.removeIfBlock(_currentIfBlock);
    }
    _currentConditional = null;
    _currentIfBlock = null;
    fillPanel(_currentOpSet);
    setModified(true);
  }

  public void mAddIfBlockAllZones_ActionPerformed() {
    // Needs both a current block and a current zone, and reports which one is missing.
    if (_currentIfBlock == null) {
      JOptionPane.showMessageDialog(this, "No If Block is Selected.",
                                    "PriroVan - Remove If Blocks from Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "No Zone is Selected.",
                                    "PriroVan - Remove If Blocks from Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    addIfBlockAllZones(_currentIfBlock);
  }

  /**
   * add conditional to all zones
   * @param newCondBlock ConditionalBlock
   */
  public void addIfBlockAllZones(ConditionalBlock newCondBlock) {
    Vector vec = _currentOpSet.getSortedZoneVector();
    StorageZone zone = null;
    for (int i = 0; i < vec.size(); i++) {
      zone = (StorageZone) vec.get(i);
      // The inactive zone never receives the block.
      if (zone == null || zone.getIndex() == _currentOpSet.getInactiveZoneIndex())
        continue;

      // A zone whose reference list is null is skipped.
      List vec2 = zone.getConditionalBlockRefs(null);
      if (vec2 == null)
        continue;

      boolean ifBlockNotAdded = true;
      for (int j = 0; j < vec2.size(); j++) {
        ConditionalBlockRef ref = (ConditionalBlockRef) vec2.get(j);
        // A zone that already holds a reference whose id equals the given if block's index is
        // skipped, so no zone gets the block twice.
        if (ref.getConditionalBlockId() == newCondBlock.getIndex()) {
          ifBlockNotAdded = false;
          break;
        }
      }
      if (!ifBlockNotAdded)
        continue;

      //getting the Tree node for the zones
      DefaultMutableTreeNode zoneNode = getNodeForZone(zone);
      // Only a node whose user object is this exact zone receives the new block node.
      if (!(zoneNode.getUserObject() == zone))
        continue;

      // A model reference and a tree node are created together for each zone, and the selection
      // ends on the last zone that changed.
      ConditionalBlockRef ref = zone.addConditionalBlock(newCondBlock);
      ConditionalRefTreeNode newRoleNode = new ConditionalRefTreeNode(jZoneTree, ref);
      zoneNode.add(newRoleNode);
      DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
      model.nodeStructureChanged(zoneNode);
      expandAllTreeNodes();
      TreePath tpathnew = new TreePath(newRoleNode.getPath());
      jZoneTree.setSelectionPath(tpathnew);
    }

  }

  private DefaultMutableTreeNode getNodeForZone(StorageZone zone) {
    // Searches only the top-level zone nodes, comparing user objects by identity. Returns null
    // when no node holds the zone.
    Enumeration e = _root.children();
    TreeNode child = null;
    DefaultMutableTreeNode childNode;
    while (e.hasMoreElements()) {
      child = (TreeNode) e.nextElement();
      if (! (child instanceof DefaultMutableTreeNode))
        continue;
      childNode = (DefaultMutableTreeNode) child;
      if (childNode.getUserObject() == zone)
        return childNode;
    }
    System.out.println("getNodeForZone:no Zone node found for "+zone);
    return null;
  }

  public void mCopyConditional_ActionPerformed() {
    if (_currentConditional == null) {
      JOptionPane.showMessageDialog(this, "No Conditional Selected.",
                                    "PriroVan - Copy Conditional Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    Clipboard clipBoard = getToolkit().getSystemClipboard();
    if (clipBoard == null)
      return;
    Transferable cliptran = clipBoard.getContents(this);
    if (cliptran == null)
      return;

    // This panel becomes the clipboard owner, so lostOwnership() disables Paste once another owner
    // takes the clipboard.
    clipBoard.setContents(new NodeInfo(_currentConditional), this);
    _pasteConditionalMenu.setEnabled(true);
  }

  public void mPasteConditional_ActionPerformed() {

    if (_currentConditional == null) {
      JOptionPane.showMessageDialog(this, "No Conditional Selected.",
                                    "PriroVan - Paste Conditional Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    Clipboard clipBoard = getToolkit().getSystemClipboard();
    if (clipBoard == null)
      return;

    Transferable cliptran = clipBoard.getContents(this);
    if (cliptran == null)
      return;
    try {
      // Only NodeInfo content is used. Its conditional is loaded into the clause editor through
      // fillTable().
      Object obj = cliptran.getTransferData(NodeInfo.INFO_FLAVOR);
      if (obj instanceof NodeInfo) {
        Conditional cond = (Conditional) ( (NodeInfo) obj)._draggable;
        conditionalPanel.fillTable(cond);
      }
    }
    catch (IOException ioe) {
      System.out.println("IOException retrieving contents of clipboard " + ioe);
    }
    catch (UnsupportedFlavorException ufe) {
      System.out.println("Unsupported flavor in clipboard");
      _pasteConditionalMenu.setEnabled(false);
    }
  }

  public void mDeleteConditional_ActionPerformed() {
    if (_currentConditional == null) {
      JOptionPane.showMessageDialog(this, "No Conditional Selected.",
                                    "PriroVan - Remove Conditional Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    TreePath tpath = jZoneTree.getSelectionPath();
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tpath.getLastPathComponent();
    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selectedNode.getParent();

    int option = JOptionPane.showConfirmDialog( this,
                                                   "<html>Ok to remove Conditional <b>"+
                                                   selectedNode.getUserObject().toString()+
                                                   "</b> from  <b>"+parentNode.getUserObject().toString()+"</b>?",
        "PriroVan - Remove Rule", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);
    if (option != JOptionPane.OK_OPTION)
      return;
    // The index is read before removal, because nodesWereRemoved() needs the old position.
    intarray[0] = parentNode.getIndex(selectedNode);
    parentNode.remove(selectedNode);
    // The parent must be a block node, and the clause is removed from that block in the model as
    // well.
    ConditionalBlockTreeNode blockNode = (ConditionalBlockTreeNode) parentNode;

    ConditionalBlock cb = blockNode.getConditionalBlock();
    cb.remove(_currentConditional);

    DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
    model.nodesWereRemoved(parentNode, intarray, new Object[] {selectedNode});
    _currentConditional = null;
    // The selection moves to the block that held the clause.
    jZoneTree.setSelectionPath(tpath.getParentPath());
    setModified(true);
  }
	
	public void mDuplicateConditionalBlock_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			RMAIO.postError(this, "Please Select a zone!");
		}
		else {
			DefaultMutableTreeNode selectedOpNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
			// Level 0 is the hidden root, so any visible node passes this check.
			if ((selectedOpNode != null) && (selectedOpNode.getLevel() > 0)) {
				
				Object selectedObject = selectedOpNode.getUserObject();
				StorageZone orz = getZoneForNode(selectedOpNode);
				
				DefaultMutableTreeNode zoneNode;
				// From a zone, a clause or any other node, the user picks which block to copy.
				// From a block or a block reference, that block is copied directly.
				if ((selectedObject instanceof StorageZone) || (selectedObject instanceof Conditional)) {
					zoneNode = selectedOpNode;
				}
				else if (selectedObject instanceof ConditionalBlock) { 
					zoneNode = getZoneNodeForNode(selectedOpNode);
					mDuplicateConditionalBlock_ActionPerformed((ConditionalBlock)selectedObject, selectedOpNode, zoneNode, orz);
					return;
				}
				else if (selectedObject instanceof  ConditionalBlockRef) {
					zoneNode = getZoneNodeForNode(selectedOpNode);
					mDuplicateConditionalBlock_ActionPerformed(((ConditionalBlockRef)selectedObject).getConditionalBlock(), selectedOpNode, zoneNode, orz);
					return;
				}
				else {
					zoneNode = getZoneNodeForNode(selectedOpNode);
					selPath.getParentPath();
				}
					
				// Every block of the operation is offered, and none is marked unavailable.
				List ifBlocks = _resOp.getConditionalBlocks();
				@SuppressWarnings("unchecked")
				SelectObjectDialog<ConditionalBlock> dialog = 
					new SelectObjectDialog<ConditionalBlock>(_parent, "Duplicate IF Block", true);
				Vector<ConditionalBlock> v = new Vector<ConditionalBlock>();
				v.addAll(ifBlocks);
				dialog.setSelectableObjects(v, new int[0]);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);

				if (dialog.isCanceled()) return;
				List selectedBlocks = dialog.getSelectedObjects();  //IF block selected to duplicate
				if ((selectedBlocks != null) && (selectedBlocks.size() != 0)) {
					mDuplicateConditionalBlock_ActionPerformed((ConditionalBlock)selectedBlocks.get(0), selectedOpNode, zoneNode, orz);
					return;
				}
			}
			else {
				RMAIO.postError(this, "Please Select a zone!");
			}
		} 
	}
	
	private void mDuplicateConditionalBlock_ActionPerformed(ConditionalBlock selectedBlock, DefaultMutableTreeNode selectedOpNode, 
		DefaultMutableTreeNode zoneNode, StorageZone orz) {
		if (selectedBlock != null) {

			int n = 1;
			// The default name is "<name> - Copy", then "<name> - Copy(2)", "(3)" and so on, until
			// no block has that name. For a block named Flood with "Flood - Copy" taken, "Flood -
			// Copy(2)" is proposed.
			String name = selectedBlock.getName() + " - Copy";
			String copy = name;

			ConditionalBlock newCb = null;
			while ((newCb = _resOp.getConditionalBlock(copy)) != null) {
				copy = name.concat("(").concat(String.valueOf(++n)).concat(")");
			}

			NameDialog dlg = new NameDialog(_parent, "Enter Name of Duplicate IF Block", true);
			dlg.setName(copy);
			dlg.setVisible(true);
			if (dlg.isCanceled()) return;
			String cbName = dlg.getName();
			// The name the user confirms is used as given.
			newCb = _resOp.createNewConditionalBlock(cbName);
			newCb.setDescription("Copy of " + newCb.getDescription());
			//Add Conditionals
			selectedBlock.duplicateConditionals(newCb);
							
			DefaultMutableTreeNode newl = null;
			ConditionalBlock theCb = null;

			//Refresh Tree
			jZoneTree.removeTreeSelectionListener(this);

			// A zone gets a reference to the new block. A clause gets a clone of the new block
			// whose name has " (copy)" added. Any other selection adds nothing to the tree.
			if (selectedOpNode.getUserObject() instanceof StorageZone) {
				ConditionalBlockRef newRuleRef = orz.addConditionalBlock(newCb);
				newl = new ConditionalRefTreeNode(jZoneTree, newRuleRef);	
			}
			else if (selectedOpNode.getUserObject() instanceof RssConditional) {
				theCb = newCb.clone();
				theCb.setName(newCb.getName() + " (copy)");
				((RssConditional)selectedOpNode.getUserObject()).addConditionalBlock(theCb);
				newl = new ConditionalBlockTreeNode(jZoneTree, theCb);	
			}
			
			if (newl != null) {
				
				// The node is appended under the zone node above the selection. The listener is
				// attached again before the new node is selected.
				zoneNode = getZoneNodeForNode(selectedOpNode);
				zoneNode.add(newl);

				((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(zoneNode);
				expandAllTreeNodes();
				
				jZoneTree.addTreeSelectionListener(this);
				
				TreePath selPath = new TreePath(newl.getPath());
				jZoneTree.setSelectionPath(selPath);				
			}
			else jZoneTree.addTreeSelectionListener(this);

		}
	}

	// Permanently deletes one block that the user picks from all blocks of the operation, after a
	// yes/no confirmation.
	public void mDeleteConditionalBlock_ActionPerformed() {
		List ifBlocks = _resOp.getConditionalBlocks();
		@SuppressWarnings("unchecked")
		SelectObjectDialog<ConditionalBlock> dialog = new SelectObjectDialog<ConditionalBlock>(_parent, "", true);
		dialog.setTitle("Select Conditional Block to Permanently Delete");
		dialog.setSelectableObjects(ifBlocks);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);

		if (dialog.isCanceled()) return;
		List selectedBlocks = dialog.getSelectedObjects();  //IF block selected for deletion
		if ((selectedBlocks != null) && (selectedBlocks.size() != 0)) {
			ConditionalBlock selectedBlock = (ConditionalBlock) selectedBlocks.get(0);
			
				// confirm deletion
			int opt = JOptionPane.showConfirmDialog(this,
				"Deleting the conditional block will permanently delete \"" + selectedBlock.getName() + "\" from ALL Zones.\n   Are you sure you want to delete " + selectedBlock.getName() + "? ",
				"Confirm Delete Rule",JOptionPane.YES_NO_OPTION);
	            if(opt != JOptionPane.YES_OPTION) return;	            
				
			// The block is deleted from the operation, and every operation set drops its
			// references to the block's index.
			_resOp.deleteConditionalBlock(selectedBlock);
			Vector opSets = _resOp.getOperationSets();
			if (opSets != null) {
				for (int i=0; i<opSets.size(); i++) {
					OpSet opSet = (OpSet) opSets.elementAt(i);
					opSet.removeAllConditionalBlockRefs(selectedBlock.getIndex());
				}
			}
			
			// Matching nodes are queued and removed after the walk, because removing nodes would
			// disturb the breadth-first enumeration still running.
			Enumeration nodes = _root.breadthFirstEnumeration();
			List deleteQueue = new Vector();
			while (nodes.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				Object o = node.getUserObject();
				if (((o instanceof ConditionalBlockRef) && ( ((ConditionalBlockRef)o).getConditionalBlock() == selectedBlock)) ||
						((o instanceof ConditionalBlock) && ( o == selectedBlock))) {
					deleteQueue.add(node);
					
					if ((node != null) && (_currentIfBlock != null) && (node.getUserObject().toString().equals(_currentIfBlock.getName()))) {
						TreePath path = jZoneTree.getPathForRow(0)
								.pathByAddingChild((DefaultMutableTreeNode) node.getParent());
						jZoneTree.setSelectionPath(path);
					}
				}
			}
			
			for (int i=0; i<deleteQueue.size(); i++) {
				DefaultMutableTreeNode mb = (DefaultMutableTreeNode)
				deleteQueue.get(i);
				DefaultMutableTreeNode pector = (DefaultMutableTreeNode) mb.getParent();
				pector.remove(mb);
				
			}
			
			((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
			expandAllTreeNodes();
			
			setModified(true);
		}
	}
	
	// Without a current block, the Rename item is disabled and an error is shown.
	public void mRenameConditionBlock_ActionPerformed() {

		if (_currentIfBlock == null) {
			RMAIO.postError(this, "Must select a valid IF Block!");
			jRenameConditionBlockMenuItem.setEnabled(false);
			return;
		}
		else {
			RenameDlg dlg = new RenameDlg(_parent, "Rename IF Block", true);
			dlg.setNameFieldDocument(new DssPathnamePartDocument());
			dlg.removeFileComponents();
			dlg.setName(_currentIfBlock.getName());
			dlg.setDescription(_currentIfBlock.getDescription());
			// The names of all blocks, including this one, go to the dialog.
			List labelList = _resOp.getConditionalBlocks();
			List portableList = new ArrayList();
			for (int i=0; i<labelList.size(); i++) {
				portableList.add(((ConditionalBlock)labelList.get(i)).getName());
			}

			dlg.setExistingNames(portableList);
			dlg.setVisible(true);
			if (dlg.getCanceled()) {
				return;
			}
			String newName = dlg.getName();
			_currentIfBlock.setName(newName);
			_currentIfBlock.setDescription(dlg.getDescription());
			TreePath path;
			// Only the selected node is notified of the change, and the IF-block editor's name and
			// description are updated too.
			TreeNode selectedNode = (TreeNode) (path = jZoneTree.getSelectionPath()).getLastPathComponent();			
			((DefaultTreeModel)jZoneTree.getModel()).nodeChanged(selectedNode);

			ifBlockPanel.fillNameDescription(_currentIfBlock.getName(), _currentIfBlock.getDescription());
			setModified(true);
		}
	}
	
	public void mDeleteRule_ActionPerformed() {
		
		Vector studies = getLocalAndDownstreamRules();  //List of elements(not refs) TODO - do we need downstream
		ExistingRuleDlg dlg = new ExistingRuleDlg(_parent, true);
		dlg.setTitle("Select Rule(s) to Permanently Delete from all Zones");
		dlg.setMultipleDelete();
		// A multi-select dialog over all local and system rules, with its add-to-all-zones option
		// set to false.
		dlg.setRules(studies, null);
		dlg.setAddRuleToAllZonesChckbx(false);
		dlg.setDefaultController(_resOp.getController());
		dlg.setLocation();
		dlg.setVisible(true);

		if (dlg.isCanceled() ) 
			return;
		
		ArrayList rules = dlg.getSelectedRules(); //Rules selected for deletion
		if (rules.size() == 0) return;
		
		//Confirm rule deletion
		String names = new String();
		// The confirmation lists one selected rule name per line.
		for (int i=0; i<rules.size();i++) {
			names +=  ((OpRule)rules.get(i)).getName() + "\n";
		}

		if (names.length() > 0) {
			int opt = JOptionPane.showConfirmDialog(this,
					"Deleting operating rules will permanently delete them from -" +
					"\nALL Zones " +
					"\nALL Operation Sets in this Reservoir and " +
					"\nALL other Reservoirs using the rules  " +
					"\n\nAre you sure you want to delete:\n " + names,
				"Confirm Delete Rule",JOptionPane.YES_NO_OPTION);

	            if(opt != JOptionPane.YES_OPTION) return;	            
			mDeleteRules(_resOp, rules, true);
		}
	}

	// Each rule is passed to mDeleteRule() with _resOp and allOpSets set to true.
	public void mDeleteRules(ReservoirOp resOp, ArrayList<OpRule> rules, boolean allOpSets) {
		for (int i=0; i<rules.size(); i++)
			mDeleteRule(_resOp, rules.get(i), true);
	}

	public void mDeleteRule(ElementOp resOp, OpRule rule, boolean allOpSets) {
		// The index and controller are read before deleteOpRule() removes the rule.
		int ruleIndex = rule.getIndex();
		OpController controller = rule.getController();		
		resOp.deleteOpRule(rule);
		

		// The release function and downstream editors save whenever they hold a reference, so they
		// drop a reference to this rule to keep a later savePanel() from writing the deleted rule
		// back.
		if ((jReleaseFuncRulePanel != null) && (jReleaseFuncRulePanel._currentRuleRef != null) && 
				(rule == jReleaseFuncRulePanel._currentRuleRef.getRule())) {
			jReleaseFuncRulePanel._currentRuleRef = null;
		}

		else if ((jDownstreamCntrlRulePanel != null) && (((RulePanel)jDownstreamCntrlRulePanel)._currentRuleRef != null) && 
				(rule == ((RulePanel)jDownstreamCntrlRulePanel)._currentRuleRef.getRule())) {
			((RulePanel)jDownstreamCntrlRulePanel)._currentRuleRef = null;
		}

		// Local rules and downstream control rules are removed from every operation set, from
		// their controller and from the tree.
		if ((!(rule instanceof DownstreamOpRule)) || (rule instanceof DownstreamCntrlOpRule)) {
			//pick up all deleted rules
			
			Vector opSets;
			if ((opSets = resOp.getOperationSets()) == null) 
				return;

			for (int i=0; i<opSets.size(); i++) {
				OpSet opSet = (OpSet) opSets.elementAt(i);
				opSet.removeAllRuleRef(controller.getIndex(), ruleIndex);		
			}

			controller.deleteRule(ruleIndex);
			// Nodes are queued and removed after the walk, as with IF blocks.
			Enumeration nodes = _root.breadthFirstEnumeration();
			Vector deleteQueue = new Vector();
			
			while (nodes.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				Object o = node.getUserObject();
				if ((o instanceof OpRuleRef) &&  ((OpRuleRef)o).getRule() == rule) {
					deleteQueue.add(node);
					if ((node != null) && (_currentRule != null) && (node.getUserObject().toString().equals(_currentRule.getName()))) {
						TreePath path = jZoneTree.getPathForRow(0)
								.pathByAddingChild((DefaultMutableTreeNode) node.getParent());
						jZoneTree.setSelectionPath(path);
					}					
				}
			}
			for (int i=0; i<deleteQueue.size(); i++) {
				DefaultMutableTreeNode mb = (DefaultMutableTreeNode)deleteQueue.elementAt(i);
				DefaultMutableTreeNode pector = (DefaultMutableTreeNode) mb.getParent();
				pector.remove(mb);
			}
		}
		
		// System-level rules also drop their shared parent in the system. A downstream control
		// rule uses its parent rule index and other downstream rules use their own index, each
		// together with its control location.
		if (rule instanceof DownstreamOpRule) {
			int id = rule.getIndex();
			if (rule instanceof DownstreamCntrlOpRule)
				id = ((DownstreamCntrlOpRule)rule).getParentRuleIndex();
			int col = ((DownstreamOpRule)rule).getDownstreamControlLocationID();
			RssSystem system = resOp.getOperationsElement().getSystem();
			system.deleteDownstreamOpRule(col,id);
		}
		else if (rule instanceof SystemHydropowerOpRule) {
			RssSystem system = resOp.getOperationsElement().getSystem();
			system.deleteSystemHydropowerRule(((SystemHydropowerOpRule)rule).getParentRuleIndex());
		}
		else if (rule instanceof TandemSysOpRule) {
			RssSystem system = resOp.getOperationsElement().getSystem();
			system.deleteTandemOpParent(((TandemSysOpRule)rule).getParentIndex());
		}		

		if (allOpSets && (jZoneTree != null)) {
			((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
			expandAllTreeNodes();
		}
		
		setModified(true);
	}
	
	// Removes the selected block from its zone or clause only; the block itself stays in the
	// operation.
	public void mRemoveConditionalBlock_ActionPerformed() {

		if (_currentIfBlock == null) {
			JOptionPane.showMessageDialog(this, "No IF Block Selected.", "PriroVan - Remove IF BLOCK Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		int rval = JOptionPane.showConfirmDialog(
					this,
					"<html>Remove IF Block <b>" + _currentIfBlock.getName() + "<b>",
					"PriroVan - Remove IF Block",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE
			);


			if (rval != JOptionPane.OK_OPTION) {
				return;
			}

			DefaultMutableTreeNode parentNode;
			TreePath path;
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) (path = jZoneTree.getSelectionPath()).getLastPathComponent();
			if (selectedNode == null) return;
			parentNode = (DefaultMutableTreeNode) selectedNode.getParent();
			
			boolean removed = false;
			// The model owner comes from the parent node: the current zone for a block directly in
			// a zone, or the clause the block sits under.
			if (parentNode.getUserObject() instanceof StorageZone) {
				removed = _currentZone.removeConditionalBlock(_currentIfBlock) != null;
			}
			else if (parentNode.getUserObject() instanceof RssConditional) {
				removed = ((RssConditional)parentNode.getUserObject()).removeCondtionalObject(_currentIfBlock);				
			}
			
			// The tree changes only when the model removal succeeded, and the index is read before
			// the node is removed.
			if (removed) {
				intarray[0] = parentNode.getIndex(selectedNode);
				parentNode.remove(selectedNode);
				
				((DefaultTreeModel)jZoneTree.getModel()).nodesWereRemoved(parentNode, intarray, new Object[] {selectedNode});
				
				_currentIfBlock = null;
				jRenameConditionBlockMenuItem.setEnabled(false);
				jDuplicateConditionalBlockMenuItem.setEnabled(false);
				jAddIfBlockToAllZonesMenuItem.setEnabled(false);
				jRemoveConditionBlockMenuItem.setEnabled(false);
				
				path = new TreePath(parentNode.getPath());
				jZoneTree.setSelectionPath(path);
			
				// fillPanel() then rebuilds the tree from the set anyway.
				fillPanel(_currentOpSet);
				
				setModified(true);

			}

	}
	
	// Removes the selected rule from every zone of the set after confirmation; the rule itself
	// stays in its controller.
	public void mRemoveRuleAllZones_ActionPerformed() {
		
		if ((_currentRule == null) && (_currentRuleRef == null)) {
			JOptionPane.showMessageDialog(this, "No Rule Selected.", "PriroVan - Remove Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		TreePath path;
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) (path = jZoneTree.getSelectionPath()).getParentPath().getLastPathComponent();
		String name;
		if (_currentRule != null) name = _currentRule.getName();
		else name = _currentRuleRef.getName();

		int rval = JOptionPane.showConfirmDialog(
				this,
				"Remove Rule \"" + name + "\" from all zones?",
				"PriroVan - Remove Rule",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE
		);

		if (rval != JOptionPane.OK_OPTION) {
			return;
		}

		// The rule itself is used when it is known, otherwise its reference. Every zone drops it,
		// and then the tree is rebuilt.
		Vector zoneVector = _currentOpSet.getZoneVector();
		for (int i=0; i<zoneVector.size(); i++) {
			StorageZone zn = (StorageZone) zoneVector.get(i);
			if (_currentRule != null) zn.removeRule(_currentRule);
			else zn.removeRule(_currentRuleRef);
		}
		_currentRuleRef = null;
		_currentRule = null;
		fillPanel(_currentOpSet);
		
		setModified(true);
	}
	
	public void mRemoveRule_ActionPerformed() {
		
		if ((_currentRule == null) && (_currentRuleRef == null)) {
			JOptionPane.showMessageDialog(this, "No Rule Selected.", "PriroVan - Remove Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		TreePath path;
		// selectedNode is the parent of the selected rule, which is the zone or clause it is
		// removed from.
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) (path = jZoneTree.getSelectionPath()).getParentPath().getLastPathComponent();
		String name;
		if (_currentRule != null) name = _currentRule.getName();
		else name = _currentRuleRef.getName();
		int rval = JOptionPane.showConfirmDialog(
					this,
					"Remove Rule \"" + name + "\" from \"" + selectedNode.getUserObject().toString() + "\"" ,
					"PriroVan - Remove Rule",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE
			);


			if (rval != JOptionPane.OK_OPTION) {
				return;
			}
			
			if (selectedNode.getUserObject() instanceof StorageZone) {
				if (_currentRule != null) _currentZone.removeRule(_currentRule);
				else _currentZone.removeRule(_currentRuleRef);
			}
			else if (selectedNode.getUserObject() instanceof RssConditional) {
			if (_currentRule != null) ((RssConditional)selectedNode.getUserObject()).removeRule(_currentRule);
			else ((RssConditional)selectedNode.getUserObject()).removeRule(_currentRuleRef);				
			}
			
				_currentRuleRef = null;
				_currentRule = null;
				fillPanel(_currentOpSet);
				
				setModified(true);
	}	

	// Moves a child of a clause one step up. Children of a zone are handed to
	// mIncreaseRulePriority_ActionPerformed().
	public void mIncreaseConditionalChildPriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		// Reordering needs a parent with at least two children.
		if ( parent == null || parent.getChildCount() < 2) {
			return;
		}
		
		Object userObj = parent.getUserObject();
		// This method and the zone method hand off to each other only for different parent kinds
		// (zone node versus clause node), so neither loops.
		if ( userObj instanceof StorageZone ) {
			mIncreaseRulePriority_ActionPerformed();
			return;
		}
		else if ( !(userObj instanceof Conditional) ) {
			return;
		}
		Conditional conditional = (Conditional)userObj;
		// The clause model is reordered first. update() then refreshes the clause node from it,
		// and the tree is told its structure changed.
		conditional.increaseConditionalObjectPriority( child.getUserObject() );
		((ConditionalTreeNode)parent).update();
		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		model.nodeStructureChanged(parent);
		this.expandAllTreeNodes();
		setModified(true);
	}
	
	public void mDecreaseConditionalChildPriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if ( parent == null || parent.getChildCount() < 2) {
			return;
		}
		if ( parent.getUserObject() instanceof StorageZone ) {
			mDecreaseRulePriority_ActionPerformed();
			return;
		}
		else if ( !(parent.getUserObject() instanceof Conditional) ) {
			return;
		}
		Object userObj = parent.getUserObject();
		Conditional conditional = (Conditional)userObj;
		// Same flow as the increase case, moving the child one step down.
		conditional.decreaseConditionalObjectPriority( child.getUserObject() );
		((ConditionalTreeNode)parent).update();
		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		model.nodeStructureChanged(parent);
		this.expandAllTreeNodes();
		setModified(true);
	}

	public void mToTopConditionalChildPriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if ( parent == null || parent.getChildCount() < 2) {
			return;
		}

		Object userObj = parent.getUserObject();
		if ( userObj instanceof StorageZone ) {
			mTopRulePriority_ActionPerformed();
			return;
		}
		else if ( !(parent.getUserObject() instanceof Conditional) ) {
			return;
		}
		Conditional conditional = (Conditional)userObj;
		// Moves the child to the first slot of the clause.
		conditional.moveToTopPriority( child.getUserObject() );
		((ConditionalTreeNode)parent).update();
		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		model.nodeStructureChanged(parent);
		this.expandAllTreeNodes();
		setModified(true);
	}

	public void mToBottomConditionalChildPriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if ( parent == null || parent.getChildCount() < 2) {
			return;
		}
		Object userObj = parent.getUserObject();
		if ( userObj instanceof StorageZone ) {
			mBottomRulePriority_ActionPerformed();
			return;
		}
		else if ( !(parent.getUserObject() instanceof Conditional) ) {
			return;
		}
		Conditional conditional = (Conditional)userObj;
		// Moves the child to the last slot of the clause.
		conditional.moveToBottomPriority( child.getUserObject() );
		((ConditionalTreeNode)parent).update();
		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		model.nodeStructureChanged(parent);
		this.expandAllTreeNodes();
		setModified(true);
	}

	// Moves the selected child of a zone or block node one step up. Children of a clause node go
	// through the clause model instead.
	public void mIncreaseRulePriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if (parent instanceof ConditionalTreeNode) {
			mIncreaseConditionalChildPriority_ActionPerformed();
			return;
		}
		if ( parent != null && parent.getChildCount() >= 2) {
			// Example: with children A, B, C and C selected (index 2), C is removed and inserted
			// again at index 1, giving A, C, B.
			int index = parent.getIndex(child);
			if (index == 0) {
				// this is already at the highest priority
				return;
			}
			// Removing a node loses its expansion in the tree, so the node is expanded again if it
			// was open.
			boolean bExpanded = jZoneTree.isExpanded(selPath);
			intarray[0] = index;
			// The node is removed and inserted with a model event for each step, so the tree's
			// rows stay in step with the nodes.
			parent.remove(index);
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereRemoved(parent, intarray, new Object[] {child});
			parent.insert(child, index-1);
			intarray[0] = index-1;
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereInserted(parent, intarray);
			if (bExpanded) {
				selPath = new TreePath(child.getPath());
				jZoneTree.expandPath(selPath);
			}
			jZoneTree.setSelectionPath(selPath);
			Object pUserObj = parent.getUserObject();
			// The zone model is reordered after the tree. For other parents, only the tree order
			// changes.
			if ( pUserObj instanceof StorageZone ) {
					((StorageZone)pUserObj).increaseZoneObjectPriority(child.getUserObject());
			}
			setModified(true);
		}
	}

	public void mDecreaseRulePriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if (parent instanceof ConditionalTreeNode) {
			mDecreaseConditionalChildPriority_ActionPerformed();
			return;
		}
		if ( parent != null && parent.getChildCount() >= 2) {
			// Mirror of the increase case: the child moves to index+1, and the last child stays
			// where it is.
			int index = parent.getIndex(child);
			if (index == parent.getChildCount()-1) {
				// this is already at the lowest priority
				return;
			}
			boolean bExpanded = jZoneTree.isExpanded(selPath);
			intarray[0] = index;
			parent.remove(index);
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereRemoved(parent, intarray, new Object[] {child});
			parent.insert(child, index+1);
			intarray[0] = index+1;
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereInserted(parent, intarray);
			if (bExpanded) {
				selPath = new TreePath(child.getPath());
				jZoneTree.expandPath(selPath);
			}
			jZoneTree.setSelectionPath(selPath);
			Object pUserObj = parent.getUserObject();
			if ( pUserObj instanceof StorageZone ) {
					((StorageZone)pUserObj).decreaseZoneObjectPriority(child.getUserObject());
			}
			setModified(true);
		}
	}

	// Adds a clause of the given type to the block above the selected node.
	public void addConditional( int type )
	{
		// find the block we want to add this to
		TreePath path = jZoneTree.getSelectionPath();
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode currentSelectedNode = null;
		DefaultMutableTreeNode child =
			(DefaultMutableTreeNode)path.getLastPathComponent();
		currentSelectedNode = child;
		if (child == null) return;
		DefaultMutableTreeNode parent = child;
		Object userObj;
		// Climbs to the nearest node whose user object is a block or a block reference. If there
		// is none, nothing is added.
		while((!((userObj = parent.getUserObject()) instanceof ConditionalBlockRef )) && !(userObj instanceof ConditionalBlock) )
		{
			parent = (DefaultMutableTreeNode)parent.getParent();
			if( parent == null) break;
		}
		if( parent == null ) return;
		// type is the clause kind: addElseIfCondition() passes 1 and addElseCondition() passes 2,
		// while addIfCondition() builds type 0 clauses itself.
		RssConditional conditional = new RssConditional( type );
		ConditionalTreeNode node = new ConditionalTreeNode(jZoneTree,conditional);

		ConditionalBlock block = null;
		if (userObj instanceof ConditionalBlock) {
			block = (ConditionalBlock)userObj;
		}
		else {
			ConditionalBlockRef ref = (ConditionalBlockRef)userObj;
			block = ref.getConditionalBlock();
		}

		// An ELSE IF added with a clause selected goes right after that clause. For example, with
		// IF, ELSE IF a, ELSE and the IF selected (index 0), the new clause takes index 1. Any
		// other case appends the clause to the block.
		if( type == 1 && currentSelectedNode instanceof ConditionalTreeNode )
		{
			DefaultMutableTreeNode parentOfCurrentSelectedNode = 
				(DefaultMutableTreeNode)currentSelectedNode.getParent();
			int index = parentOfCurrentSelectedNode.getIndex(currentSelectedNode);
			block.addConditional(index + 1, conditional);
		}
		else
		{
			block.addConditional(conditional);
		}
		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		if (userObj instanceof OpRuleRef)
		{
			DefaultMutableTreeNode zoneParent = (DefaultMutableTreeNode)parent.getParent();
			intarray[0] =zoneParent.getIndex(parent);
			intarray[0]++;
			zoneParent.insert(node, intarray[0]);
			model.nodesWereInserted(zoneParent, intarray);
			setModified(true);
		}
		else 
		{
			// The block node refreshes its children from the block, and then the tree is told its
			// structure changed.
			ConditionalBlockTreeNode blockNode = (ConditionalBlockTreeNode)parent;
			blockNode.update();
			model.nodeStructureChanged(blockNode);
			setModified(true);
		}
		this.expandAllTreeNodes();
		// Selection is deferred to the event queue, so it runs after the structure and expansion
		// changes have been processed.
		EventQueue.invokeLater(() -> {
			TreePath nodePath = new TreePath(node.getPath());
			jZoneTree.setSelectionPath(nodePath);
		});
	}

	// Creates an IF clause. With a block reference selected, the clause is added to that block;
	// with anything else selected, a new named block is created around the clause.
	public void addIfCondition()
	{
		// find the block we want to add this to
		TreePath path = jZoneTree.getSelectionPath();
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode child =
			(DefaultMutableTreeNode)path.getLastPathComponent();
		if (child == null) {
			return;
		}
		String dlogTitle = "New IF Block";
		Object userObjCheck = child.getUserObject();
		if ( userObjCheck instanceof ConditionalBlockRef) {
			dlogTitle = "New IF Conditional";
		}
		NameDialog nd = new NameDialog(_parent,dlogTitle,true,2);
		nd.setVisible(true);
		if (nd.isCanceled()) {
			return;
		}
		ConditionalBlockRef blockRef = null;
		DefaultMutableTreeNode childNode = null;
		// Each new clause starts with one empty condition item.
		Conditional newConditional = new RssConditional(0);
		newConditional.addConditionalItem(new RssConditionalItem());
		_currentZone = getZoneForNode(child);
		if ( userObjCheck instanceof ConditionalBlockRef) {
			// its a Condition Block Ref
			// get the block
			ConditionalBlock block = ((ConditionalBlockRef)userObjCheck).getConditionalBlock();
			// add to ConditionalBlock, ConditionalBlockRef already contains it in list
			newConditional.setName(nd.getName());
			newConditional.setDescription(nd.getDescription());
			childNode = child;
			childNode.add(new ConditionalTreeNode(jZoneTree,newConditional));
			block.addConditional(newConditional);
		} else {
			// check if we have an existing conditional block of this name
			ConditionalBlock block = _resOp.getConditionalBlock(nd.getName());
			if (block != null) {
				RMAIO.postError(this,"A Conditional Block with the name\n"+
						nd.getName()+" already exists!\n");
				addIfCondition();
				return;
			}
			block = _resOp.createNewConditionalBlock(nd.getName());
			block.setDescription(nd.getDescription());
			block.addConditional(newConditional);
			// A zone or rule target records the block in the zone. A clause target gets a
			// reference that is not added to the zone.
			if ( !(userObjCheck instanceof Conditional) ) {
				blockRef = _currentZone.addConditionalBlock(block);
			} else {
				blockRef = new ConditionalBlockRef(_currentZone, block);
			}
			// create the node
			childNode = new ConditionalRefTreeNode(jZoneTree,blockRef);
		}
		// ifNode is the last child of the block's node, which is the clause just added.
		DefaultMutableTreeNode ifNode = (DefaultMutableTreeNode)childNode.getChildAt(childNode.getChildCount()-1);

		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		// Where the block node goes: after the selected rule, into the clause model, nowhere new
		// for a selected block, or appended to the zone. nodesWereInserted() is skipped when the
		// index is -1.
		if (userObjCheck instanceof OpRuleRef) {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)child.getParent();
			intarray[0] = parent.getIndex(child);
			intarray[0]++;
			parent.insert(childNode, intarray[0]);

			child = parent;
		}
		else if ( userObjCheck instanceof RssConditional ){
			((RssConditional)userObjCheck).addConditionalBlock(blockRef);
			intarray[0] = child.getIndex(childNode);
		} else if ( userObjCheck instanceof ConditionalBlockRef){
			intarray[0] = child.getIndex(ifNode);
		}
		else {
			child.add(childNode);
			intarray[0] = child.getIndex(childNode);
		}
		if (intarray[0] != -1 ) {
			model.nodesWereInserted(child, intarray);
		}
		setModified(true);
		this.expandAllTreeNodes();
		
		TreePath nodePath = new TreePath(ifNode.getPath());
		jZoneTree.setSelectionPath(nodePath);
		jZoneTree.scrollPathToVisible(nodePath);


	}
	
	public void addElseIfCondition()
	{
		addConditional( 1 );
	}

	public void addElseCondition()
	{
		addConditional( 2 );
	}

	// Moves the selected child of a zone or block node to the last position.
	public void mBottomRulePriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if (parent instanceof ConditionalTreeNode) {
			mToBottomConditionalChildPriority_ActionPerformed();
			return;
		}
		if ( parent != null && parent.getChildCount() >= 2) {
			int index = parent.getIndex(child);
			if (index == parent.getChildCount()-1) {
				// this is already at the lowest priority
				return;
			}
			// maxIndex is read before removal. After removal it equals the child count, so
			// insert() appends. Example: with A, B, C and A selected, maxIndex is 2; removal gives
			// B, C, and inserting at 2 gives B, C, A.
			int maxIndex = parent.getChildCount()-1;
			boolean bExpanded = jZoneTree.isExpanded(selPath);
			intarray[0] = index;
			parent.remove(index);
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereRemoved(parent, intarray, new Object[] {child});
			parent.insert(child, maxIndex);
			intarray[0] = maxIndex;
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereInserted(parent, intarray);
			if (bExpanded) {
				selPath = new TreePath(child.getPath());
				jZoneTree.expandPath(selPath);
			}
			jZoneTree.setSelectionPath(selPath);
				Object pUserObj = parent.getUserObject();
				if ( pUserObj instanceof StorageZone ) {
						((StorageZone)pUserObj).moveZoneObjectToBottomPriority(child.getUserObject());
				}
				setModified(true);
		}
	}

	// Moves the selected child of a zone or block node to the first position.
	public void mTopRulePriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if (parent instanceof ConditionalTreeNode) {
			mToTopConditionalChildPriority_ActionPerformed();
			return;
		}

		if ( parent != null && parent.getChildCount() >= 2) {
			int index = parent.getIndex(child);
			if (index == 0) {
				// this is already at the highest priority
				return;
			}
			boolean bExpanded = jZoneTree.isExpanded(selPath);
			intarray[0] = index;
			parent.remove(index);
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereRemoved(parent, intarray, new Object[] {child});
			// Inserted again at index 0, so A, B, C with C selected becomes C, A, B.
			parent.insert(child, 0);
			intarray[0] = 0;
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereInserted(parent, intarray);
			if (bExpanded) {
				selPath = new TreePath(child.getPath());
				jZoneTree.expandPath(selPath);
			}
			jZoneTree.setSelectionPath(selPath);
				Object pUserObj = parent.getUserObject();
				if ( pUserObj instanceof StorageZone ) {
						((StorageZone)pUserObj).moveZoneObjectToTopPriority(child.getUserObject());
				}
				setModified(true);
		}
	}
	// Returns the operation's rules plus the system-level downstream, hydropower and tandem rules
	// this operation does not yet hold as a local copy. The system entries are appended to the
	// vector returned by _resOp.getRules().
	private Vector getLocalAndDownstreamRules() {
		Vector rules = _resOp.getRules();
		RssSystem system = ((Element)_resOp.getReservoirElement()).getSystem();
		Vector downOps = system.getDownstreamOpRulesBlwElement(_resOp.getReservoirElement(),null);
		// remove Control ops from the mix
		for (int i = downOps.size()-1; i>= 0; i--) {
			DownstreamOpRule op = (DownstreamOpRule)downOps.elementAt(i);
			for (int j=0; j < rules.size(); j++) {
				OpRule n_o = (OpRule)rules.elementAt(j);
				if (n_o instanceof DownstreamCntrlOpRule) {
					DownstreamCntrlOpRule dncOp = (DownstreamCntrlOpRule)n_o;
					if (dncOp.getParentRuleIndex() == op.getIndex() &&
							((DownstreamOpRule)dncOp).getDownstreamControlLocationID() == op.getDownstreamControlLocationID()) {
						downOps.remove(i);
						break;
					}
				}
			}
		}
		if (downOps.size() > 0) {
			rules.addAll(downOps);
		}
		List shops = system.getSystemHydropowerRules();
		// Same filter for system hydropower rules, matched by parent rule index.
		for (int i=shops.size()-1; i >= 0; i--) {
			SystemHydropowerRule shop = (SystemHydropowerRule)shops.get(i);
			for (int j=0; j < rules.size(); j++) {
				OpRule n_o = (OpRule)rules.elementAt(j);
				if (n_o instanceof SystemHydropowerOpRule) {
					SystemHydropowerOpRule spowerOpRule = (SystemHydropowerOpRule)n_o;
					if (spowerOpRule.getParentRuleIndex() == shop.getIndex()) {
						shops.remove(i);
						break;
					}
				}
			}
		}
		if (shops.size() > 0) {
			rules.addAll(shops);
		}
		List tandems = system.getTandemOps();
		// Same filter for tandem operations, matched by parent index.
		for (int i=tandems.size()-1; i >= 0; i--) {
			TandemOpParent top = (TandemOpParent)tandems.get(i);
			for (int j=0; j < rules.size(); j++) {
				OpRule n_o = (OpRule)rules.elementAt(j);
				if (n_o instanceof TandemSysOpRule) {
					TandemSysOpRule tOpRule = (TandemSysOpRule)n_o;
					if (tOpRule.getParentIndex() == top.getIndex()) {
						tandems.remove(i);
						break;
					}
				}
			}
		}
		if (tandems.size() > 0) {
			rules.addAll(tandems);
		}
		return rules;
	}

		

	/**
	 * Adds an existing rule to the current zone's list of rules
	 */
	public void mUseExistingRule_ActionPerformed()
	{
        TreePath tp = null;
		
 		// get current zone or conditional block
        if ((tp = jZoneTree.getSelectionPath()) == null)
        {
        	RMAIO.postError(this, "Please Select a zone!" );
        	return;
        }

        // get the current user object
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        // The hidden root, at level 0, is not a valid target.
        if (node == null || node.getLevel() <= 0) {
        	RMAIO.postError( this, "Please Select a zone!" );
        	return;        	
        }
        
		// find zone or conditional node
		DefaultMutableTreeNode zoneNode;
		Object currentObj = node.getUserObject();
		if (currentObj instanceof ConditionalBlock || currentObj instanceof ConditionalBlockRef)
		{	// if condition block, then get parent condition (must be a conditional ref)
			node = (DefaultMutableTreeNode) node.getParent();
		}
		else if (currentObj instanceof OpRuleRef)
		{	// if rule ref, then get parent 
			node = (DefaultMutableTreeNode) node.getParent();
		}

		// find a suitable zone node
		currentObj = node.getUserObject();
		if (currentObj instanceof StorageZone || currentObj instanceof Conditional)
		{	// if conditional, over zone, get it
			zoneNode = node;
		}
		else
		{	// otherwise find parent
			zoneNode = getZoneNodeForNode(node);
			
			// get the tree path representing zone path
			tp = tp.getParentPath();
		}

    	// make sure they do not select the inactive zone as choice in dialog
        StorageZone storageZone = getZoneForNode(node);
    	// Existing rules cannot be added to the inactive zone.
    	if (storageZone.getIndex() == _currentOpSet.getInactiveZoneIndex())
    	{
    		JOptionPane.showMessageDialog( this, "Cannot add existing rules to Inactive Zone.", "PriroVan - Use Existing Rule Error", JOptionPane.ERROR_MESSAGE);
    		return;
    	}

    	Vector opRuleVector = getLocalAndDownstreamRules();

		// collect a list of possible rules	
		OpRule rule;
    	List existingRuleList;
    	// The target's primary rules decide which rules are already present there.
    	if (currentObj instanceof StorageZone)
    		existingRuleList = ((StorageZone) currentObj).getPrimaryRules(null);
    	else if (currentObj instanceof RssConditional)
    		existingRuleList = ((RssConditional) currentObj).getPrimaryRules(null);
    	else
    		existingRuleList = storageZone.getPrimaryRules(null);
		int existingRuleListSize = existingRuleList.size();
    	List availableRuleList = new ArrayList();
    	List ineligibleRuleList = new ArrayList(); // already assoc w/ this storage zone or conditional
		for (int i=0; i < opRuleVector.size(); ++i)	 // total ops
 		{
			Object tmpRule = opRuleVector.elementAt(i);
			// add the following rules to available rule list because they can be associated with more than one storage zone
			if (tmpRule instanceof DownstreamOpRule && ! (tmpRule instanceof DownstreamCntrlOpRule) || tmpRule instanceof SystemHydropowerRule 
				|| tmpRule instanceof TandemOp)
			{
    			availableRuleList.add(tmpRule);
    			continue;
	 		}

   			rule = (OpRule) opRuleVector.elementAt(i);	// total ops
    		boolean found = false;  
			for (int j = 0; j < existingRuleListSize; ++j)
    		{
   				OpRule currentZoneRule = (OpRule) existingRuleList.get(j);  // current zone ops
   
   				if ( currentZoneRule != null )
    			{				
   					// A rule is already present when both its index and its controller match.
   					if ( rule.getIndex()==currentZoneRule.getIndex() &&  rule.getController() == currentZoneRule.getController())
   					{
    					found = true;
    					break;	// get out of inner for loop, move to next rule
    				}
    			}

    		}
  		
    		if (!found)
    			availableRuleList.add(rule);
    		else
    			ineligibleRuleList.add(rule);
    	}
    	    	
		// show list of opRule for user to choose from
		if (availableRuleList.size() <= 0)
		{
			JOptionPane.showMessageDialog( this, "No existing rules available to add to this zone.", "Use Existing Rule", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// show dialog listing existing operating rules
		ExistingRuleDlg dlg;
		if ((currentObj instanceof ConditionalBlockRef) || (currentObj instanceof RssConditional))
		{
			dlg = new ExistingRuleDlg(_parent, true, true); // true for add to all zones flag
		}
		else
		{
			dlg = new ExistingRuleDlg(_parent, true);
		}

        dlg.setRules(availableRuleList, ineligibleRuleList);
    	dlg.setDefaultController(_resOp.getController());
		dlg.setLocation();
		dlg.setVisible(true);

		if ( dlg.isCanceled() )
        {
        	return;
        }

        // get selected rule
  		rule = dlg.getSelectedRule();
		if (rule == null)
			return;
      
		// if rule is a downstream op rule (other than control) then create downstream control op rule to hold downstream rule
		if ( rule instanceof DownstreamOpRule && !(rule instanceof DownstreamCntrlOpRule) )
		{
			DownstreamOpRule downStreamRule = (DownstreamOpRule) rule;
			DownstreamCntrlOpRule downstreamCntrlOpRule = (DownstreamCntrlOpRule) (_resOp.getController().newRule("Downstream Control Function", 
				rule.getName(), downStreamRule.getDownstreamControlLocationID()));
			// The new local control rule takes its data from the chosen system rule.
			downstreamCntrlOpRule.copyParentInto(downStreamRule);
			rule = downstreamCntrlOpRule;
		}

		// if rule is a system schedule hydropower rule then create system hydropower rule
		else if ( rule instanceof SystemHydropowerRule )
		{	// now get which controller the power will be generated for
			Vector allCntrls = _resOp.getControllers();
			OpController outletController = null;

			// The user picks the outlet controller, with the first one as the default. Cancel ends
			// the action.
			if (null == (outletController =  (OpController) JOptionPane.showInputDialog(
				this, "Select outlet for "+rule.getName(), "Select outlet...",
				JOptionPane.QUESTION_MESSAGE, null, allCntrls.toArray(), allCntrls.size() >0 ? allCntrls.get(0): null) ))
			{
				return;
			}
			SystemHydropowerOpRule hydroRule = (SystemHydropowerOpRule) (outletController.newRule("Hydropower - System Schedule", 
				rule.getName(), -1));
			// copy info from sim op rule into op rule
			hydroRule.copyParentInto((SystemHydropowerRule) rule);
			rule = hydroRule;
		}

		// handle tandem system rule
		else if ( rule instanceof TandemOpParent)
		{
			// Tandem rules are created on the reservoir's main controller.
			TandemSysOpRule tandemRule = (TandemSysOpRule) (_resOp.getController().newRule("Tandem System Operation", 
				rule.getName(), -1));
			tandemRule.copyParentInto((TandemOpParent) rule);
			rule = tandemRule;
		}

		if ( rule != null )
		{
			OpRuleRef ref = null;

			currentObj = node.getUserObject();
			if (currentObj instanceof StorageZone)
			{	// add rule to storage zone
				// Zone targets use _currentZone, which valueChanged() set from the selection.
				ref = _currentZone.addRule(rule);
				
			}
			else if (currentObj instanceof RssConditional)
			{	// add rule to RssConditional
				ref = ((RssConditional) currentObj).addRule(rule);
			}
	    	
			// Adding to all zones hands off to mAddRuleToAllZones_ActionPerformed(), which
			// rebuilds the tree, so the single-target update below is skipped.
			if (dlg.addToAllZones())
			{	// add rule to all zones
				_currentRule = rule;
				mAddRuleToAllZones_ActionPerformed();
				dlg.dispose();
				return;
			}

			jZoneTree.removeTreeSelectionListener(this);
			DefaultTreeModel treeModel = (DefaultTreeModel) jZoneTree.getModel();
			ruleChangedUpdateParent(treeModel, _root, zoneNode.getUserObject(), ref);
			this.expandAllTreeNodes();
			jZoneTree.addTreeSelectionListener(this);
			
			// select last child so that there is a selection so new rule can be added to it
			int childIndex = zoneNode.getChildCount()-1;
			if (childIndex >= 0)
			{
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) zoneNode.getChildAt(childIndex);
				TreePath childPath = new TreePath(childNode.getPath());
   				jZoneTree.setSelectionPath(childPath);
			}

			setModified(true);
		}
		else
        {
        	JOptionPane.showMessageDialog(this, "Failed to associate rule.", "New Rule Error", JOptionPane.ERROR_MESSAGE);
        	return;
        }
		
		return; 
		
	}				

	/**
	 * used to check if the rule is used in association with conditional block.  Checks rules with all conditionals associated
	 * with block.
	 */
	private boolean checkIfRuleUsed( ConditionalBlockRef ref, Object rule, RssConditional usedConditional)
	{
		// initialize conditionals for comparison with rule.
		ConditionalBlock ifBlock = ref.getConditionalBlock();
		// True when some clause of the block holds rule and one of that clause's nested blocks
		// contains usedConditional. Only one level of nesting is checked.
		List ifConditionals = ifBlock.getConditionals();

		// check each conditional
		for (int i=0; i < ifConditionals.size(); ++i)
		{
			RssConditional tmpConditional = (RssConditional) ifConditionals.get(i);
			List tmpConditionalBlocks = tmpConditional.getConditionalBlocks(null);

			for (int j=0; j < tmpConditionalBlocks.size(); ++j)
			{
				RssConditionalBlock cb =  (RssConditionalBlock) tmpConditionalBlocks.get(j);
				List cfList = cb.getConditionals();
				if (cfList.contains(usedConditional))
				{
					for (int k=0; k < cfList.size(); ++k)
					{
						Conditional cf = (Conditional) cfList.get(k);
						List tmp_rules = tmpConditional.getRules(null);
						if (tmp_rules.contains(rule))
							return true;
					}
				}
			}
		}
		
		return false;
	}
		
		
	/**
	 * loop through tree finds appropriate rule & adds new node as child
	 */
	private void ruleChangedUpdateParent( DefaultTreeModel treeModel, MutableTreeNode node, 
		Object currentObject, Object rule )
	{
   	
        if (node == null) 
        {
       		return;
        }
        
        // Depth-first over the whole tree. Every node that is not a clause node and whose user
        // object is currentObject gets a leaf for rule, and that node's parent is told its
        // structure changed. The new leaf is also walked, but it never matches, since its user
        // object is the rule.
        int childCount = node.getChildCount();
        for (int i=0; i <  childCount; ++i)
        {

			DefaultMutableTreeNode tmpNode = (DefaultMutableTreeNode) node.getChildAt(i);
			if ( !(tmpNode instanceof ConditionalTreeNode) && tmpNode.getUserObject() == currentObject)
	        {
				// create node and add to tree
				DefaultMutableTreeNode ruleNode = new DefaultMutableTreeNode(rule);
				ruleNode.setAllowsChildren(false);
				tmpNode.add(ruleNode);
		
				// notify tree model so that it can update it's listeners
				treeModel.nodeStructureChanged(node);
			}

			ruleChangedUpdateParent( treeModel, tmpNode, currentObject, rule );
		}

        return;
	}
	
	
	/**
	 * select an existing If Conditional Block and add it to the selected zone or conditional, or to all zones.
	 */
	public void mUseExistingIF_ActionPerformed()
	{
		// Single-element arrays let selectIfBlock() hand back the all-zones flag, the selected
		// node and its zone.
		boolean[] addToAllZones = new boolean[1];
		DefaultMutableTreeNode[] selectedNode = new DefaultMutableTreeNode[1];
		StorageZone[] storageZone = new StorageZone[1];
		ConditionalBlock ifBlock =  selectIfBlock("Use Existing Conditional Block", true, addToAllZones, selectedNode, storageZone);
		if (ifBlock == null)
			return;

		if (addToAllZones[0])
		{
			addIfBlockAllZones(ifBlock);
		}
		else
		{
			DefaultMutableTreeNode ifNode = null;
			jZoneTree.removeTreeSelectionListener(this);
			// A zone gets a new reference and a new tree node.
			if ( selectedNode[0].getUserObject() instanceof StorageZone)
			{
				// add block to storage zone
				ConditionalBlockRef ref = storageZone[0].addConditionalBlock(ifBlock);				
				ifNode = new ConditionalRefTreeNode(jZoneTree, ref);
			}
			else if ( selectedNode[0].getUserObject() instanceof RssConditional )
			{
				// add block to conditional
				ConditionalBlockRef blkRef;
				// A clause reuses the zone's reference to the block when there is one, or else a
				// new reference that is not added to the zone. No tree node is built here, so the
				// tree is only expanded again.
				if ((blkRef = storageZone[0].getConditionalBlockRef(ifBlock)) == null)
					blkRef = new ConditionalBlockRef(storageZone[0], ifBlock);
				((RssConditional) selectedNode[0].getUserObject()).addConditionalBlock(blkRef);
			}

			if (ifNode != null)
			{
				selectedNode[0].add(ifNode);

				// notify tree model so that it can update it's listeners
				DefaultTreeModel treeModel = (DefaultTreeModel) jZoneTree.getModel();
				treeModel.nodeStructureChanged(selectedNode[0]);
				this.expandAllTreeNodes();
				jZoneTree.addTreeSelectionListener(this);
				TreePath tp = new TreePath(ifNode.getPath());
	        	jZoneTree.setSelectionPath(tp);
			}
			else
			{
				jZoneTree.addTreeSelectionListener(this);
				this.expandAllTreeNodes();
			}

		}

		setModified(true);

		return;
		
	}		
	
	/**
	 * handles selection of an existing IF block for the selected zone or conditional
	 */
	private ConditionalBlock selectIfBlock( String title, boolean canAddToAllZones, 
		boolean[] addToAllZones, DefaultMutableTreeNode[] selectedNode, StorageZone[] storageZone )
	{
		TreePath tp = null;
		
		// get current zone or conditional block
		if ((tp = jZoneTree.getSelectionPath()) == null)
		{
        	RMAIO.postError( this, "Please Select a zone!" );
        	return null;
		}
		
		// get the current user object
        selectedNode[0] = (DefaultMutableTreeNode) tp.getLastPathComponent();
        if (selectedNode[0] == null || selectedNode[0].getLevel() <= 0) {
        	RMAIO.postError( this, "Please Select a zone!" );
        	return null;        	
        }
		
		// find zone or conditional node
		DefaultMutableTreeNode zoneNode;
		Object currentObj = selectedNode[0].getUserObject();

		// find a suitable zone node
		if (currentObj instanceof StorageZone || currentObj instanceof Conditional)
		{	// if conditional, over zone, get it
			zoneNode = selectedNode[0];
		}
		else
		{	// otherwise find parent
			zoneNode = getZoneNodeForNode(selectedNode[0]);
			
			// get the tree path representing zone path
			tp = tp.getParentPath();
		}

    	// set storage zone
        storageZone[0] = getZoneForNode(selectedNode[0]);

    	// make sure they do not select the inactive zone as choice in dialog
    	if (storageZone[0].getIndex() == _currentOpSet.getInactiveZoneIndex())	
    	{
    		JOptionPane.showMessageDialog( this, "Cannot add existing IF to Inactive Zone.", "PriroVan - Use Existing IF Error", JOptionPane.ERROR_MESSAGE);
    		return null;
    	}

    	// create a List of all IF blocks
    	List allIfBlockList = _resOp.getConditionalBlocks();
		int allIfBlockListSize = allIfBlockList.size();
		int i;
		
		// create a List of the if blocks for the current object
		List currentIfBlockList = null;
		RssConditional currentConditional = null;
    	// Blocks already at the target: the blocks the zone refers to, the clause's own blocks, or
    	// the selected block itself.
    	if (currentObj instanceof StorageZone)
    	{
    		currentIfBlockList = new ArrayList();
    		List cbList = storageZone[0].getConditionalBlockRefs(null);

    		for (i=0; i < cbList.size(); ++i)
    		{
    			ConditionalBlockRef cb = (ConditionalBlockRef)cbList.get(i);
    			if (cb != null)
    				currentIfBlockList.add( cb.getConditionalBlock());
    		} 

    	}
    	else if (currentObj instanceof RssConditional)
    	{
    		currentConditional = (RssConditional) currentObj;
    		currentIfBlockList = currentConditional.getContitionalBlocks();
    	}
    	else if (currentObj instanceof ConditionalBlockRef)
    	{
    		currentIfBlockList = new ArrayList();
    		currentIfBlockList.add(((ConditionalBlockRef)currentObj).getConditionalBlock());
    	}
    	
    	// if current object is a conditional, get the parent if block from which the conditional is assigned.  It should  not be included in the list of available
    	// conditionals for assignment
    	ConditionalBlock parentIfBlock = null;
    	if (currentObj instanceof RssConditional)
    	{
    		parentIfBlock = ((RssConditional)currentObj).getParent();
    	}
    	
    	// create list of available conditionals and a list of unavailable conditionals.
    	List availableIFList = new ArrayList();
    	List unavailableIFList = new ArrayList();

		for (i=0; i < allIfBlockListSize; ++i)	 // total if blocks
 		{
 			ConditionalBlock tmpBlock = (ConditionalBlock) allIfBlockList.get(i);  // block under consideration
 			// check if the block is already assigned to the current object
 			boolean match = conditionalUsed( tmpBlock, currentIfBlockList, currentObj, storageZone[0]);

 			// if the current object is a conditional, then the IF block associated with the conditional
 			// is ineligible for selection.
			if (tmpBlock == parentIfBlock)
				match = true;

			// add the if block to available list if necessary
 			if (!match)
 			{
 				availableIFList.add(tmpBlock);
 			}
 			else
 			{ // if block already associated with this storage zone or conditional.
 				unavailableIFList.add(tmpBlock);
 			}				
   		}

		// show list of IF blocks for user to choose from
		if (availableIFList.size() <= 0)
		{
			JOptionPane.showMessageDialog( this, "No existing IF Blocks available to add to this zone.", "Use Existing IF", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}

		// load up and show dialog
		_addToAllZonesCheck = new RmaJCheckBox("Add to All Zones");
		
		// The dialog receives this panel, and the all-zones check box is read after the dialog
		// closes.
		SelectObjectDialog dlg = new IfBlockSelectDialog( this, _parent, title, true, canAddToAllZones);

    	// add eligible if blocks to list and sort
    	List listItems = new Vector();
    	listItems.addAll(availableIFList);
		RMASort.quickSort(listItems);

		// add ineligible if blocks to list and sort
		int unavailableStartIndex = availableIFList.size();
		RMASort.quickSort(unavailableIFList);
		listItems.addAll(unavailableIFList);
  	
		// Get array of integers representing unavailable choices
		int[] uAvailableIndices = new int[unavailableIFList.size()];
        // Available blocks are listed first and sorted; unavailable ones follow, also sorted, and
        // their positions are passed as disabled indexes. Example: 3 available and 2 unavailable
        // blocks give disabled indexes 3 and 4.
        for (i=0; i < uAvailableIndices.length;++i)
        	uAvailableIndices[i] = i + unavailableStartIndex;
          
		// pass lists to dialog      
		dlg.setSelectableObjects( listItems, uAvailableIndices );
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
					
   		if ( dlg.isCanceled() )
        {
        	return null;
        }
		
   		addToAllZones[0] = _addToAllZonesCheck.isSelected();
   		List ifBlocks = dlg.getSelectedObjects();
		if (ifBlocks == null || ifBlocks.size() == 0)
			return null;
		
		// Only the first selected block is used.
		return (ConditionalBlock)  ifBlocks.get(0);

	}
	
	
	/**
	 * used to check if an IF block has the same index as a block in the given list.
	 */
	private boolean conditionalUsed( ConditionalBlock ifBlock, List blockList, Object currentObj, StorageZone storageZone )
	{
		// Matches by index, so any block object with the same index counts. A null list matches
		// nothing.
		if (blockList != null)
		{
			for (int j=0; j < blockList.size(); ++j)
			{
				ConditionalBlock tmpCB = (ConditionalBlock)  blockList.get(j);
				if ( tmpCB != null)
				{
					// check if the block is represented by provided index 
					if (ifBlock.getIndex() == tmpCB.getIndex())
					{	// object is represented in list
						return true;
					}
				}	
			}
		}
		
		return false;
	}
	
	/**
	 * used to check if a block has a rule already used by the target (zone or conditional)
	 */
	private boolean hasExistingRuleInIfBlock( ConditionalBlock ifBlock, Object currentObj, StorageZone storageZone )
	{
		// Collects the rules of every clause in the block, then returns true if any of them is
		// already on the target zone or, for a clause target, on the clause or among its zone's
		// primary rules. Other targets give false.
		List targetRules = new ArrayList();
		
		// get rules for if block
		List cBlocks = ifBlock.getConditionals();
		for (int i=0; i < cBlocks.size(); ++i)
		{
			RssConditional c = (RssConditional) cBlocks.get(i);
			c.getRules(targetRules);
		}
		
		// test each rule in target to see if already associated with zone
 		if (currentObj instanceof StorageZone)
 		{
 			List existingRuleList = ((StorageZone) currentObj).getRules(null);
			for (int i=0; i < targetRules.size(); ++i)
			{
				OpRule rule = (OpRule) targetRules.get(i);
				if (existingRuleList.contains(rule))
					return true;
			}
		}
		else if (currentObj instanceof RssConditional)
		{
         	RssConditional targetConditional = (RssConditional) currentObj;
 
 			// initialize rules for comparison 
 			List existingRuleList = targetConditional.getRules(null);
			for (int i=0; i < targetRules.size(); ++i)
			{
				OpRule rule = (OpRule) targetRules.get(i);
				if (existingRuleList.contains(rule))
					return true;
			}

			// check if same rule use in parent zone of current conditional
			List storageZoneRules = storageZone.getPrimaryRules(null);
			for (int i=0; i < targetRules.size(); ++i)
			{
				OpRule rule = (OpRule) targetRules.get(i);
				if (storageZoneRules.contains(rule))
					return true;
			}
		}
		
		return false;
	}

  void fillPanel(OpSet opSet)
  {
    if (!_controlsCreated)
      return ;

    if (opSet == null)
      return ;

    // Tab state is synchronized with the change listener detached, so stateChanged() neither saves
    // nor fills during the sync. The index of the tab shown before is kept so it can be restored
    // later.
    int selectedTab =  tabbedPane.getSelectedIndex();
    tabbedPane.removeChangeListener(this);
    if (jUseCapacitySchedule != null)
    {
      boolean hasSchedule = opSet.hasCapacityOutages();
      jUseCapacitySchedule.setSelected(hasSchedule);
      setTabState(getTabName(jUseCapacitySchedule.getActionCommand()), false, hasSchedule);
    }
    // The release allocation tab is always enabled.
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

    // The old selection is kept so the same objects can be found again in the rebuilt tree.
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
    // The listener stays detached while the tree is rebuilt.
    jZoneTree.removeTreeSelectionListener(this);
    if (tabbedPane != null)
    {
        Component component =  tabbedPane.getSelectedComponent();
        // Option tabs are cleared, and the one being shown is then filled for the new set.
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
          // Rule references become plain nodes, while block references get a
          // ConditionalRefTreeNode.
          if (zObj instanceof OpRuleRef)
            zochildNode = new DefaultMutableTreeNode(zObj);
          else
            zochildNode = new ConditionalRefTreeNode(jZoneTree, (ConditionalBlockRef)zObj);
          zoneNode.add(zochildNode);
        }
        // Each zone path is selected as it is added, while the listener is detached.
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
        // Rebuilds the old path level by level, matching user objects by identity. Example: for
        // the old path root, zone B, rule 2, zone B matches first; the scan then restarts among
        // zone B's children (i = -1 becomes 0), rule 2 matches at the last level, and treeSet
        // becomes true.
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
              i = -1;
              node = dmtn;
            }
          }
        }
      }
      else if ((firstNode = _root.getChildAt(0)) != null)
      {
        // With no old selection, the first zone is selected and made current directly.
        paths = new Object[] {_root, firstNode };
        jZoneTree.setSelectionPath(new TreePath(paths));
        _currentZone = (StorageZone)((DefaultMutableTreeNode)firstNode).getUserObject();
      }

      // The zone editor is loaded with all zones of the set.
      jStorageZonePanel.setData(zones);
      jStorageZonePanel.fillPanel();

      jZoneTree.addTreeSelectionListener(this);

      // Selecting after the listener is attached again lets valueChanged() show the matching card.
      // A path matched only in part falls back to the first zone, and a path equal to the current
      // selection raises no event.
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
    // Reset so the next tab change does not save a tab that was recorded before the set changed.
    _currentTab =  null;
    // An option tab that was shown before and is still enabled is filled again and shown, without
    // triggering stateChanged().
    if (tabbedPane.isEnabledAt(selectedTab) && selectedTab > 0)
    {
      fillTab(tabbedPane.getComponentAt(selectedTab));
	  tabbedPane.removeChangeListener(this);
      tabbedPane.setSelectedIndex(selectedTab);	  
      tabbedPane.addChangeListener(this);
    }
    if (jUseCapacitySchedule.isSelected() && _capacitySchedulePanel.areControlsCreated())
      fillTab(_capacitySchedulePanel);
  }

  private boolean saveOpSet()
  {
    // if not displayed then no changes //
    if (!areControlsCreated())
      return true;

    if (_currentOpSet == null)
      return true;

    // Unlike savePanel(), this writes only into _currentOpSet in the clone and copies nothing to
    // the reservoir. Only the zone editor and the tabs can make it fail.
    _currentOpSet.setDescription(jDescriptionTxt.getText());

    if (jStorageZonePanel.isVisible())
    {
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

    if (jReRegRulePanel.isVisible())
      ((RulePanel)jReRegRulePanel).savePanel();

    if (jHydroPowerRulePanel.isVisible())
      jHydroPowerRulePanel.savePanel();

    if (jPumpOpRulePanel.isVisible())
      jPumpOpRulePanel.savePanel();

    if (conditionalPanel.isVisible())
      conditionalPanel.savePanel();

    if (ifBlockPanel.isVisible())
      ifBlockPanel.savePanel();

    if (!saveTabs())
      return false;
    return true;
  }
  
  private boolean saveTabs()
  {
	// Each option's flag is written from its check box, and its tab is saved only when the box is
	// checked. The &= operator lets every later save still run after a failure; for example, a
	// failed outage save leaves ok false while the remaining tabs still save.
	boolean ok = true;
	if (jUseCapacitySchedule != null)
	{
        _currentOpSet.setHasCapacityOutages(jUseCapacitySchedule.isSelected());
        if (jUseCapacitySchedule.isSelected())
          ok &= _capacitySchedulePanel.savePanel();
	}
    // Release allocation saves only when its panel is modified, whatever the check boxes say.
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
    // getRowCount() is read on every pass, so rows revealed by an expansion are visited and
    // expanded in the same loop.
    for(int i = 0; i < jZoneTree.getRowCount(); i++)
    {
      TreePath tp;
      DefaultMutableTreeNode dmtn;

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
    // The popup belongs to the selected node, not to the node under the pointer, and it opens at
    // the click position.
    if ((pathObject = (tp = jZoneTree.getSelectionPath()).getLastPathComponent()) == null)
      return;

    {
      JPopupMenu popupMenu;
      if ((popupMenu = getPopupMenu((DefaultMutableTreeNode)pathObject)) == null)
        return;
      popupMenu.show(jZoneTree, e.getX(), e.getY());
    }
  }

  

  JPopupMenu getPopupMenu(DefaultMutableTreeNode node)
  {
    JPopupMenu popupMenu = null;
    Object objectType = node.getUserObject();

    if (objectType instanceof OpRuleRef)
    {
      if (_rulePopup == null)
      buildRulePopupMenu();
      DefaultMutableTreeNode local;

      // Priority items follow the rule's position among its siblings: the first rule cannot move
      // up and the last cannot move down.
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
      // Only the item that matches the rule's state is shown: Enable for a disabled rule, Disable
      // otherwise.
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

      // For a rule inside a clause, both single-zone items are hidden when the enclosing block
      // reference is disabled, and the all-zone items are hidden and disabled in every case.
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
        _deleteConditionalMenu.setEnabled(((Conditional)objectType).getConditionalType() != 0);
        popupMenu = _conditionalPopup;
      }
      else if (objectType instanceof ConditionalBlockRef || objectType instanceof ConditionalBlock)
      {
        // The block popup is rebuilt for each node. A plain block gets a temporary reference to
        // its zone so that the builder can read its state.
        buildConditionalBlockPopupMenu(objectType instanceof ConditionalBlockRef ? (ConditionalBlockRef)objectType
                : new ConditionalBlockRef(getZoneForNode(node), (ConditionalBlock)objectType));
        DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)node.getParent();
        // Priority items follow the block's position among its siblings.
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
    // Zone and clause popups receive the shared ELSE IF and ELSE items. The rule popup is returned
    // earlier and does not.
    addConditionMenuItems(popupMenu, node);
    return popupMenu;
  }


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

    _pasteConditionalMenu = new JMenuItem("Paste");
    _pasteConditionalMenu.setToolTipText("Paste Conditional Expression from Clipboard");
    // Paste stays disabled until Copy puts a conditional on the clipboard.
    _pasteConditionalMenu.setEnabled(false);
    _pasteConditionalMenu.addActionListener(_listener.add(this,_pasteConditionalMenu,"mPasteConditional_ActionPerformed"));
    _conditionalPopup.add(_pasteConditionalMenu);

    _conditionalPopup.addSeparator();
    _deleteConditionalMenu = new JMenuItem("Delete");
    _deleteConditionalMenu.setToolTipText("Delete the selected Conditional Clause");
    _deleteConditionalMenu.addActionListener(_listener.add(this,_deleteConditionalMenu,"mDeleteConditional_ActionPerformed"));
    _conditionalPopup.add(_deleteConditionalMenu);
  }

    void buildConditionalBlockPopupMenu(ConditionalBlockRef ref) {
        ConditionalBlock conditionalBlock = ref.getConditionalBlock();
        _conditionalBlockPopup = new JPopupMenu();
        _conditionalBlockAddToAllZonesMenuItem = new JMenuItem("Add IF Block to all Zones");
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
        // ELSE is offered only while the block has none.
        appendElseItem.setEnabled(!conditionalBlock.hasElse());
        _conditionalBlockPopup.add(appendElseItem);
        _conditionalBlockPopup.addSeparator();

        // The Enable items or the Disable items are added, according to the reference's current
        // state.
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

        // Item order matters: addConditionMenuItems() inserts ELSE IF at index 7 and ELSE at index
        // 8, right after "Remove All If Blocks in this Zone". Separators count as indexes.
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

        // These two items are enabled per zone by updateGuideCurveInactiveMenuItems().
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

    void addConditionMenuItems(JPopupMenu menu, DefaultMutableTreeNode node) {
        if (menu == null) {
            return;
        }
        boolean elseIfEnabled = false;
        boolean elseEnabled = false;
        Object userObject = node.getUserObject();

        // A block node is judged by its block, even when its user object is a reference.
        if (node instanceof ConditionalBlockTreeNode) {
            userObject = ((ConditionalBlockTreeNode) node).getConditionalBlock();
        }

        if (userObject instanceof StorageZone) {
            StorageZone zone = (StorageZone) userObject;
            // The inactive zone's popup is left unchanged.
            if (zone.getIndex() == _currentOpSet.getInactiveZoneIndex()) {
                return;
            }
        }
        else if (userObject instanceof OpRuleRef) {
            // rules leave both ELSE items disabled
        }
        else if (userObject instanceof Conditional) {
            Conditional conditional = (Conditional) userObject;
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
        // The shared items are detached first, because a menu item can belong to only one menu.
        menu.remove(_elseIfConditionMenuItem);
        menu.remove(_elseConditionMenuItem);

        if (menu == _zonePopup) {
            menu.insert(_elseIfConditionMenuItem, 7);
            menu.insert(_elseConditionMenuItem, 8);
        }
        else if (menu == _conditionalBlockPopup) {
            // this popup builds its own ELSE IF / ELSE items
        }
        else {
            // Other popups get the items at the end, after a separator unless a separator is
            // already last.
            if (!(menu.getComponent(menu.getComponentCount() - 1) instanceof JSeparator)) {
                menu.addSeparator();
            }
            menu.add(_elseIfConditionMenuItem);
            menu.add(_elseConditionMenuItem);
        }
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
        // The tab being left is saved before the new tab is filled.
        if (_currentTab != null) {
            _currentTab.savePanel();
        }
        Component comp = tabbedPane.getComponentAt(index);
        // Option tabs hide the Zone, Rule and IF_Block menus through fillTab(). The zone/rule tab
        // shows those menus again and hides Allocation.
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
        if (comp instanceof DefaultJPanel) {
            _currentTab = (DefaultJPanel) comp;
        }
    }

    private void clearTabs() {
        if (tabbedPane == null) {
            return;
        }
        int count = tabbedPane.getTabCount();
        // Every tab from index 1 on must be an OperationsTab.
        for (int t = 1; t < count; ++t) {
            OperationsTab tab = (OperationsTab) tabbedPane.getComponentAt(t);
            tab.clearForm();
        }
    }

    private void fillTab(Component comp) {
        if (comp instanceof OperationsTab) {
            OperationsTab tab = (OperationsTab) comp;
            // An option tab builds its controls the first time it is shown, and it receives the
            // current clone.
            if (!tab.areControlsCreated()) {
                tab.createControls();
            }
            tab.setReservoirOp(_resOp);
            jZoneMenu.setVisible(false);
            jRuleMenu.setVisible(false);
            jConditionalBlockMenu.setVisible(false);
        }

        // Each panel is then loaded from the current set. The outage panel also takes the run time
        // window from the owner, which must be a ReservoirJFrame.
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
            _releaseAllocationPanel.setReleaseAllctionDataProvider(new ReleaseAllocationOperationsDataProvider(_currentOpSet));
            jReleaseAllocationsMenu.setVisible(true);
        }
        else if (comp == _computeProjectElevPanel) {
            _computeProjectElevPanel.setOpSet(_currentOpSet);
            _computeProjectElevPanel.fillPanel();
        }
    }

    public void setOperationsMenuEnabled(boolean enable) {
        jZoneMenu.setEnabled(enable);
        jRuleMenu.setEnabled(enable);
        jConditionalBlockMenu.setEnabled(enable);
    }

    protected StorageZone getZoneForNode(DefaultMutableTreeNode node) {
        // Returns null for nodes outside any zone, such as the root.
        DefaultMutableTreeNode zoneNode = getZoneNodeForNode(node);
        if (zoneNode != null) {
            return (StorageZone) zoneNode.getUserObject();
        }
        return null;
    }
    
    List getElseNodesFor(javax.swing.tree.DefaultMutableTreeNode node) {
        DefaultMutableTreeNode sibling;
        List elseNodes = new ArrayList();
        if (node == null)
            return elseNodes;
        
        Object obj = node.getUserObject();
        if (obj instanceof Conditional) {
            // only an "if" node (type 0) collects the following non-if conditionals
            if (((Conditional) obj).getConditionalType() == 0) {
                sibling = node;
                do {
                    // Collects the following sibling clauses of a non-IF type until a sibling that
                    // is not a clause. An IF sibling is passed over rather than ending the scan.
                    sibling = sibling.getNextSibling();
                    if (sibling != null) {
                        if (sibling.getUserObject() instanceof Conditional) {
                            System.out.println("sibling " + sibling + " is a conditional ");
                            if (((Conditional) sibling.getUserObject()).getConditionalType() != 0)
                                elseNodes.add(sibling);
                        } else
                            break;
                    }
                } while (sibling != null);
            }
        }
        
        return elseNodes;

    }

    protected DefaultMutableTreeNode getZoneNodeForNode(DefaultMutableTreeNode node) {
        if (node == null)
            return null;
        
        // Climbs through parents until it reaches a zone node, and returns null past the root.
        if (node.getUserObject() instanceof StorageZone)
            return node;
        
        return getZoneNodeForNode((DefaultMutableTreeNode)node.getParent());
    }
    
    public Vector getPanelMenus()
    {
        // Built on the first call only; later calls return the same menus.
        if( _menus.size() == 0 )
        {
        	jOperationsMenu=new JMenu("Operations");
        	jOperationsMenu.setMnemonic('O');
        	jOperationsMenu.setActionCommand("Operations");

        	jNewOpsSetMenuItem=new JMenuItem("New...");
        	jNewOpsSetMenuItem.setMnemonic('N');
        	jNewOpsSetMenuItem.setActionCommand("NewOperationsSet");
        	jOperationsMenu.add(jNewOpsSetMenuItem);

        	jRenameOpsSetMenuItem=new JMenuItem("Rename...");
        	jRenameOpsSetMenuItem.setMnemonic('R');
        	jRenameOpsSetMenuItem.setActionCommand("RenameOperationSet");
        	jOperationsMenu.add(jRenameOpsSetMenuItem);

        	jRemoveOpsSetMenuItem=new JMenuItem("Delete...");
        	jRemoveOpsSetMenuItem.setMnemonic('D');
        	jRemoveOpsSetMenuItem.setActionCommand("DeleteOperationSet");
        	jOperationsMenu.add(jRemoveOpsSetMenuItem);

        	jDuplicateOpsSetMenuItem=new JMenuItem("Duplicate...");
        	jDuplicateOpsSetMenuItem.setMnemonic('U');
        	jDuplicateOpsSetMenuItem.setActionCommand("DuplicateOperationSet");
        	jOperationsMenu.add(jDuplicateOpsSetMenuItem);
        	jOperationsMenu.addSeparator();

        	jUseCapacitySchedule=new JCheckBoxMenuItem("Use Outage Schedule");
        	jUseCapacitySchedule.setMnemonic('C');
        	jUseCapacitySchedule.setActionCommand("UseCapacitySchedule");
        	jOperationsMenu.add(jUseCapacitySchedule);
        	// The four option check boxes report to actionPerformed(), while every other item goes
        	// through _listener.
        	jUseCapacitySchedule.addActionListener(this);

        	jUseStorageCredit=new JCheckBoxMenuItem("Use Storage Credit");
        	jUseStorageCredit.setMnemonic('T');
        	jUseStorageCredit.setActionCommand("UseStorageCredit");
        	jOperationsMenu.add(jUseStorageCredit);
        	jUseStorageCredit.addActionListener(this);

        	jUseDecisionInterval=new JCheckBoxMenuItem("Use Decision Interval");
        	jUseDecisionInterval.setMnemonic('V');
        	jUseDecisionInterval.setActionCommand("UseDecisionInterval");
        	jOperationsMenu.add(jUseDecisionInterval);
        	jUseDecisionInterval.addActionListener(this);

        	jComputeProjectElevation=new JCheckBoxMenuItem("Compute Projected Elevation");
        	jComputeProjectElevation.setMnemonic('P');
        	jComputeProjectElevation.setActionCommand("ComputeProjectElevation");
        	jOperationsMenu.add(jComputeProjectElevation);
        	jComputeProjectElevation.addActionListener(this);

        	jZoneMenu=new JMenu("Zone");
        	jZoneMenu.setMnemonic('Z');

        	jNewZoneMenuItem=new JMenuItem("New...", KeyEvent.VK_N);
        	jNewZoneMenuItem.setActionCommand("NewZone");
        	jZoneMenu.add(jNewZoneMenuItem);


        	jRenameZoneMenuItem=new JMenuItem("Rename...", KeyEvent.VK_R);
        	jRenameZoneMenuItem.setActionCommand("RenameZone");
        	jZoneMenu.add(jRenameZoneMenuItem);

        	jRemoveZoneMenuItem=new JMenuItem("Delete", KeyEvent.VK_D);
        	jRemoveZoneMenuItem.setActionCommand("RemoveZone");
        	jZoneMenu.add(jRemoveZoneMenuItem);

        	jZoneMenu.add(new JSeparator());
        	jRemoveAllRulesMenuItem=new JMenuItem("Remove All Rules", KeyEvent.VK_A);
        	jRemoveAllRulesMenuItem.setActionCommand("RemoveAllRules");
        	jZoneMenu.add(jRemoveAllRulesMenuItem);

        	jRemoveAllIfBlocksMenuItem=new JMenuItem("Remove All If-Blocks", KeyEvent.VK_I);
        	jRemoveAllIfBlocksMenuItem.setActionCommand("RemoveAllIfBlocks");
        	jZoneMenu.add(jRemoveAllIfBlocksMenuItem);
        	
        	jCopyZonesMenuItem=new JMenuItem("Copy from Operation Set", KeyEvent.VK_C);
        	jCopyZonesMenuItem.setActionCommand("CopyZone");
        	jCopyZonesMenuItem.setEnabled(false);
        	
        	jReleaseAllocationsMenu=new JMenu("Allocation");


        	jRuleMenu=new JMenu("Rule");
        	jRuleMenu.setMnemonic('R');

        	jNewRuleMenuItem=new JMenuItem("New...", KeyEvent.VK_N);
        	jNewRuleMenuItem.setActionCommand("NewRule");
        	jRuleMenu.add(jNewRuleMenuItem);
        	
        	jRenameRuleMenuItem=new JMenuItem("Rename...", 97);
        	jRuleMenu.add(jRenameRuleMenuItem);
        	
        	jUseExistingRuleMeunItem=new JMenuItem("Use Existing...", KeyEvent.VK_U);
        	jUseExistingRuleMeunItem.setMnemonic('U');
        	jUseExistingRuleMeunItem.setActionCommand("UseExistingRule");
        	jRuleMenu.add(jUseExistingRuleMeunItem);
        	
        	jRemoveRuleMenuItem=new JMenuItem("Remove from Zone", KeyEvent.VK_Z);
        	jRemoveRuleMenuItem.setActionCommand("RemoveRule");
        	jRuleMenu.add(jRemoveRuleMenuItem);
        	
        	jRemoveRuleFromAllZonesMenuItem=new JMenuItem("Remove from All Zones", 101);
        	jRemoveRuleFromAllZonesMenuItem.setActionCommand("RemoveRuleFromZones");
        	jRuleMenu.add(jRemoveRuleFromAllZonesMenuItem);

        	jDeleteRuleMenuItem=new JMenuItem("Delete...", KeyEvent.VK_D);
        	jDeleteRuleMenuItem.setActionCommand("DeleteRule");
        	jRuleMenu.add(jDeleteRuleMenuItem);

        	jRuleMenu.addSeparator();

        	jIncreasePriorityRuleMenuItem=new JMenuItem("Increase Priority", KeyEvent.VK_P);
        	jIncreasePriorityRuleMenuItem.setActionCommand("IncreaseRulePriority");
        	jRuleMenu.add(jIncreasePriorityRuleMenuItem);

        	jDecreasePriorityRuleMenuItem=new JMenuItem("Decrease Priority", KeyEvent.VK_I);
        	jDecreasePriorityRuleMenuItem.setActionCommand("DecreaseRulePriority");
        	jRuleMenu.add(jDecreasePriorityRuleMenuItem);
        	
        	// hook up listeners
        	jNewOpsSetMenuItem.addActionListener(
        	        _listener.add( this,
        	                       jNewOpsSetMenuItem,
                                   "mNewOperationSet_ActionPerformed"));
        	
        	jRemoveOpsSetMenuItem.addActionListener(
        	        _listener.add( this,
        	                       jRemoveOpsSetMenuItem,
                                   "mRemoveOperationSet_ActionPerformed"));
        	
        	jRenameOpsSetMenuItem.addActionListener(
                    _listener.add( this,
                                   jRenameOpsSetMenuItem,
                               "mRenameOperationSet_ActionPerformed"));
            
            jNewZoneMenuItem.addActionListener(
                    _listener.add( this,
                                   jNewZoneMenuItem,
                                   "mNewZone_ActionPerformed"));
            
            jRemoveZoneMenuItem.addActionListener(
                    _listener.add( this,
                                   jRemoveZoneMenuItem,
                               "mRemoveZone_ActionPerformed"));
            
            jRemoveAllRulesMenuItem.addActionListener(
                    _listener.add( this,
                                   jRemoveAllRulesMenuItem,
                                   "mRemoveAllRulesInZone_ActionPerformed"));

            jRemoveAllIfBlocksMenuItem.addActionListener(
                    _listener.add( this,
                                   jRemoveAllIfBlocksMenuItem,
                               "mRemoveAllIfBlocksInZone_ActionPerformed"));

            jRenameZoneMenuItem.addActionListener(
                    _listener.add( this,
                                   jRenameZoneMenuItem,
                               "mRenameZone_ActionPerformed"));
            
            jNewRuleMenuItem.addActionListener(
                    _listener.add( this,
                                   jNewRuleMenuItem,
                                   "mNewRule_ActionPerformed"));
            
            jIncreasePriorityRuleMenuItem.addActionListener(
                    _listener.add( this,
                                   jIncreasePriorityRuleMenuItem,
                                   "mIncreaseRulePriority_ActionPerformed"));
            
            jDecreasePriorityRuleMenuItem.addActionListener(
                    _listener.add( this, 
                                   jDecreasePriorityRuleMenuItem,
                               "mDecreaseRulePriority_ActionPerformed"));
            
            jRemoveRuleMenuItem.addActionListener(
                    _listener.add( this,
                                   jRemoveRuleMenuItem,
                                   "mRemoveRule_ActionPerformed"));
            
            jRemoveRuleFromAllZonesMenuItem.addActionListener(
                    _listener.add( this, 
                                   jRemoveRuleFromAllZonesMenuItem,
                               "mRemoveRuleAllZones_ActionPerformed"));
            
            jRenameRuleMenuItem.addActionListener(
                    _listener.add( this,
                                   jRenameRuleMenuItem,
                               "mRenameRule_ActionPerformed"));
            
            jUseExistingRuleMeunItem.addActionListener(
                    _listener.add( this,
                                   jUseExistingRuleMeunItem, 
                               "mUseExistingRule_ActionPerformed"));
            
            jDuplicateOpsSetMenuItem.addActionListener(
                    _listener.add( this,
                                   jDuplicateOpsSetMenuItem, 
                               "mDuplicateOperationsSet_ActionCommand"));

            // This item is wired only when it exists.
            if (jDecisionIntervalOpSetMenuItem != null)
            jDecisionIntervalOpSetMenuItem.addActionListener(
                    _listener.add( this,
                                   jDecisionIntervalOpSetMenuItem,
                                   "mDecisionIntervalSet_ActionCommand"));
            
            jDeleteRuleMenuItem.addActionListener(
                    _listener.add( this,
                                   jDeleteRuleMenuItem,
                                   "mDeleteRule_ActionPerformed"));

        	// Builds jConditionalBlockMenu before it is added to _menus.
        	makeIfBlockMenus();


            // Menu order: Operations, Zone, Rule, IF_Block, Allocation.
            _menus.add(jOperationsMenu);
            _menus.add(jZoneMenu);
            _menus.add(jRuleMenu);
            _menus.add(jConditionalBlockMenu);   
            _menus.add(jReleaseAllocationsMenu);
        }
        return _menus;
    }	

    /**
     * Sets which IF_Block menu items apply to the selected tree object, each time the menu opens:
     * a zone or a clause can take a new or existing block; a block can be renamed, duplicated,
     * removed, extended with ELSE IF / ELSE (ELSE only while it has none), disabled or enabled
     * (the item matching its state is the one shown) and moved among its siblings (not above the
     * first or below the last). With no selection every item is off. With readOnly every item
     * that changes the operation set is off as well.
     */
    void populateConditionalMenu(Object o, DefaultMutableTreeNode node, boolean readOnly)
    {
        JMenuItem[] items = {jNewConditionalBlockMenuItem, jUseExistingConditionBlockMenuItem,
                jAddIfBlockToAllZonesMenuItem, jDuplicateConditionalBlockMenuItem, jRenameConditionBlockMenuItem,
                jRemoveConditionBlockMenuItem, jRemoveIfBlockAllZonesMenuItem, jDeleteConditionalBlockMenuItem,
                jAppendElseIfConditionalBlockMenuItem, jAppendElseConditionalBlockMenuItem,
                jDisableIfConditionalBlockMenuItem, jDisableIfAllZonesConditionalBlockMenuItem,
                jEnableIfConditionalBlockMenuItem, jEnableIfAllZonesConditionalBlockMenuItem,
                jIncreasePriorityConditionalBlockMenuItem, jDecreasePriorityConditionalBlockMenuItem,
                jMoveTopConditionalBlockMenuItem, jMoveBottomConditionalBlockMenuItem};
        for (JMenuItem item : items)
        {
            if (item != null)
                item.setEnabled(false);
        }
        // Disable items are shown and Enable items hidden by default; only a disabled block
        // reference reverses that.
        jDisableIfConditionalBlockMenuItem.setVisible(true);
        jDisableIfAllZonesConditionalBlockMenuItem.setVisible(true);
        jEnableIfConditionalBlockMenuItem.setVisible(false);
        jEnableIfAllZonesConditionalBlockMenuItem.setVisible(false);

        if (o == null || node == null || readOnly)
            return;

        if (o instanceof StorageZone)
        {
            jNewConditionalBlockMenuItem.setEnabled(true);
            jUseExistingConditionBlockMenuItem.setEnabled(true);
            jDuplicateConditionalBlockMenuItem.setEnabled(true);
        }
        else if (o instanceof Conditional)
        {
            jNewConditionalBlockMenuItem.setEnabled(true);
            jUseExistingConditionBlockMenuItem.setEnabled(true);
            jDuplicateConditionalBlockMenuItem.setEnabled(true);
            jAppendElseIfConditionalBlockMenuItem.setEnabled(true);
            ConditionalBlock owner = ((Conditional)o).getParent();
            // A clause with no parent block allows ELSE.
            jAppendElseConditionalBlockMenuItem.setEnabled(owner == null || !owner.hasElse());
        }
        else if (o instanceof ConditionalBlockRef || o instanceof ConditionalBlock)
        {
            ConditionalBlock block;
            Object parent;
            boolean disabled = false;
            boolean isRef = o instanceof ConditionalBlockRef;
            if (isRef)
            {
                ConditionalBlockRef ref = (ConditionalBlockRef)o;
                block = ref.getConditionalBlock();
                parent = ref.getParent();
                disabled = ref.isDisabled();
            }
            else
            {
                block = (ConditionalBlock)o;
                parent = block.getParent();
            }
            jUseExistingConditionBlockMenuItem.setEnabled(true);
            jAddIfBlockToAllZonesMenuItem.setEnabled(true);
            jDuplicateConditionalBlockMenuItem.setEnabled(true);
            jRenameConditionBlockMenuItem.setEnabled(true);
            jRemoveConditionBlockMenuItem.setEnabled(true);
            jDeleteConditionalBlockMenuItem.setEnabled(true);
            jRemoveIfBlockAllZonesMenuItem.setEnabled(parent instanceof StorageZone);
            jAppendElseIfConditionalBlockMenuItem.setEnabled(true);
            jAppendElseConditionalBlockMenuItem.setEnabled(block == null || !block.hasElse());

            // only a block reference in a zone carries a disabled flag
            jDisableIfConditionalBlockMenuItem.setVisible(!disabled);
            jDisableIfAllZonesConditionalBlockMenuItem.setVisible(!disabled);
            jEnableIfConditionalBlockMenuItem.setVisible(disabled);
            jEnableIfAllZonesConditionalBlockMenuItem.setVisible(disabled);
            jDisableIfConditionalBlockMenuItem.setEnabled(isRef);
            jDisableIfAllZonesConditionalBlockMenuItem.setEnabled(isRef);
            jEnableIfConditionalBlockMenuItem.setEnabled(isRef);
            jEnableIfAllZonesConditionalBlockMenuItem.setEnabled(isRef);

            TreeNode parentNode = node.getParent();
            if (parentNode != null)
            {
                int index = parentNode.getIndex(node);
                boolean first = index <= 0;
                boolean last = index >= parentNode.getChildCount() - 1;
                jIncreasePriorityConditionalBlockMenuItem.setEnabled(!first);
                jMoveTopConditionalBlockMenuItem.setEnabled(!first);
                jDecreasePriorityConditionalBlockMenuItem.setEnabled(!last);
                jMoveBottomConditionalBlockMenuItem.setEnabled(!last);
            }
        }
    }

    private JMenu makeIfBlockMenus()
    {
        jConditionalBlockMenu = new JMenu("IF_Block");
        // Each time the menu opens, its items are recomputed from the current selection.
        jConditionalBlockMenu.addMenuListener(new MenuListener(){
            @Override
            public void menuCanceled(MenuEvent e) {
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuSelected(MenuEvent e) {
                TreePath pth = jZoneTree.getSelectionPath();
                if (pth == null)
                    populateConditionalMenu(null, null, false);
                else
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)pth.getLastPathComponent();
                    if (node == null)
                        populateConditionalMenu(null, null, false);
                    else
                    {
                        Object o = node.getUserObject();
                        populateConditionalMenu(o, node, false);
                    }
                }
            }
        });

        jNewConditionalBlockMenuItem = new JMenuItem("New...");
        jNewConditionalBlockMenuItem.setToolTipText("Create a New IF Block and add it to the selected Zone");
        jNewConditionalBlockMenuItem.setEnabled(false);
        jNewConditionalBlockMenuItem.addActionListener(_listener.add(this,jNewConditionalBlockMenuItem,"addIfCondition"));
        jConditionalBlockMenu.add(jNewConditionalBlockMenuItem);

        jUseExistingConditionBlockMenuItem = new JMenuItem("Use Existing...");
        jUseExistingConditionBlockMenuItem.setToolTipText("Select an Existing IF Block to add to the selected Zone");
        jUseExistingConditionBlockMenuItem.setEnabled(false);
        jUseExistingConditionBlockMenuItem.addActionListener(_listener.add(this,jUseExistingConditionBlockMenuItem,"mUseExistingIF_ActionPerformed"));
        jConditionalBlockMenu.add(jUseExistingConditionBlockMenuItem);

        jAddIfBlockToAllZonesMenuItem = new JMenuItem("Add IF Block to all Zones");
        jAddIfBlockToAllZonesMenuItem.setToolTipText("Add the selected IF Block to all Zones");
        jAddIfBlockToAllZonesMenuItem.setEnabled(false);
        jAddIfBlockToAllZonesMenuItem.addActionListener(_listener.add(this,jAddIfBlockToAllZonesMenuItem,"mAddIfBlockAllZones_ActionPerformed"));
        jConditionalBlockMenu.add(jAddIfBlockToAllZonesMenuItem);

        jDuplicateConditionalBlockMenuItem = new JMenuItem("Duplicate...");
        jDuplicateConditionalBlockMenuItem.setToolTipText("Create a copy of an If Block");
        jDuplicateConditionalBlockMenuItem.setEnabled(false);
        jDuplicateConditionalBlockMenuItem.addActionListener(_listener.add(this,jDuplicateConditionalBlockMenuItem,"mDuplicateConditionalBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jDuplicateConditionalBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jRenameConditionBlockMenuItem = new JMenuItem("Rename...");
        jRenameConditionBlockMenuItem.setToolTipText("Rename IF Block");
        jRenameConditionBlockMenuItem.setEnabled(false);
        jRenameConditionBlockMenuItem.addActionListener(_listener.add(this,jRenameConditionBlockMenuItem,"mRenameConditionBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jRenameConditionBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jRemoveConditionBlockMenuItem = new JMenuItem("Remove");
        jRemoveConditionBlockMenuItem.setToolTipText("Remove the selected IF Block from the Zone");
        jRemoveConditionBlockMenuItem.setEnabled(false);
        jRemoveConditionBlockMenuItem.addActionListener(_listener.add(this,jRemoveConditionBlockMenuItem,"mRemoveConditionalBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jRemoveConditionBlockMenuItem);

        jRemoveIfBlockAllZonesMenuItem = new JMenuItem("Remove If Block from All Zones", 102);
        jRemoveIfBlockAllZonesMenuItem.setToolTipText("Remove the selected IF Block from All Zones");
        jRemoveIfBlockAllZonesMenuItem.setEnabled(false);
        jRemoveIfBlockAllZonesMenuItem.setActionCommand("RemoveIfBlockAllZones");
        jConditionalBlockMenu.add(jRemoveIfBlockAllZonesMenuItem);
        jRemoveIfBlockAllZonesMenuItem.addActionListener(_listener.add(this,jRemoveIfBlockAllZonesMenuItem,"mRemoveIfBlockInAllZone_ActionPerformed"));

        jDeleteConditionalBlockMenuItem = new JMenuItem("Delete...");
        jDeleteConditionalBlockMenuItem.setToolTipText("Delete IF Block from all Zones and from the Network");
        jDeleteConditionalBlockMenuItem.addActionListener(_listener.add(this,jDeleteConditionalBlockMenuItem,"mDeleteConditionalBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jDeleteConditionalBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jAppendElseIfConditionalBlockMenuItem = new JMenuItem("Append ELSE IF");
        jAppendElseIfConditionalBlockMenuItem.setToolTipText("Append an ELSE IF block to the selected IF Block");
        jAppendElseIfConditionalBlockMenuItem.setEnabled(false);
        jAppendElseIfConditionalBlockMenuItem.addActionListener(_listener.add(this,jAppendElseIfConditionalBlockMenuItem,"addElseIfCondition"));
        jConditionalBlockMenu.add(jAppendElseIfConditionalBlockMenuItem);

        jAppendElseConditionalBlockMenuItem = new JMenuItem("Append ELSE");
        jAppendElseConditionalBlockMenuItem.setToolTipText("Append an ELSE block to the selected IF Block");
        jAppendElseConditionalBlockMenuItem.setEnabled(false);
        jAppendElseConditionalBlockMenuItem.addActionListener(_listener.add(this,jAppendElseConditionalBlockMenuItem,"addElseCondition"));
        jConditionalBlockMenu.add(jAppendElseConditionalBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jDisableIfConditionalBlockMenuItem = new JMenuItem("Disable IF Block");
        jDisableIfConditionalBlockMenuItem.setToolTipText("Disable the selected IF Block in the Zone it's in");
        jDisableIfConditionalBlockMenuItem.setEnabled(false);
        jDisableIfConditionalBlockMenuItem.addActionListener(_listener.add(this,jDisableIfConditionalBlockMenuItem,"mDisableIfBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jDisableIfConditionalBlockMenuItem);

        jDisableIfAllZonesConditionalBlockMenuItem = new JMenuItem("Disable IF Block In All Zones");
        jDisableIfAllZonesConditionalBlockMenuItem.setToolTipText("Disable the IF Block in all the Zones that it's in");
        jDisableIfAllZonesConditionalBlockMenuItem.setEnabled(false);
        jDisableIfAllZonesConditionalBlockMenuItem.addActionListener(_listener.add(this,jDisableIfAllZonesConditionalBlockMenuItem,"mDisableIfBlockInAllZones_ActionPerformed"));
        jConditionalBlockMenu.add(jDisableIfAllZonesConditionalBlockMenuItem);

        jEnableIfConditionalBlockMenuItem = new JMenuItem("Enable IF Block");
        jEnableIfConditionalBlockMenuItem.setVisible(false);
        jEnableIfConditionalBlockMenuItem.setToolTipText("Enable the selected IF Block in the Zone it's in");
        jEnableIfConditionalBlockMenuItem.addActionListener(_listener.add(this,jEnableIfConditionalBlockMenuItem,"mEnableIfBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jEnableIfConditionalBlockMenuItem);

        jEnableIfAllZonesConditionalBlockMenuItem = new JMenuItem("Enable IF Block In All Zones");
        jEnableIfAllZonesConditionalBlockMenuItem.setVisible(false);
        jEnableIfAllZonesConditionalBlockMenuItem.setToolTipText("Enable the IF Block in all the Zones that it's in");
        jEnableIfAllZonesConditionalBlockMenuItem.addActionListener(_listener.add(this,jEnableIfAllZonesConditionalBlockMenuItem,"mEnableIfBlockInAllZones_ActionPerformed"));
        jConditionalBlockMenu.add(jEnableIfAllZonesConditionalBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jIncreasePriorityConditionalBlockMenuItem = new JMenuItem("Increase Priority");
        jIncreasePriorityConditionalBlockMenuItem.setToolTipText("Move the IF Block up in priority in the Zone");
        jIncreasePriorityConditionalBlockMenuItem.setEnabled(false);
        jIncreasePriorityConditionalBlockMenuItem.addActionListener(_listener.add(this,jIncreasePriorityConditionalBlockMenuItem,"mIncreaseConditionalChildPriority_ActionPerformed"));
        jConditionalBlockMenu.add(jIncreasePriorityConditionalBlockMenuItem);

        jDecreasePriorityConditionalBlockMenuItem = new JMenuItem("Decrease  Priority");
        jDecreasePriorityConditionalBlockMenuItem.setToolTipText("Move the IF Block down in priority in the Zone");
        jDecreasePriorityConditionalBlockMenuItem.setEnabled(false);
        jDecreasePriorityConditionalBlockMenuItem.addActionListener(_listener.add(this,jDecreasePriorityConditionalBlockMenuItem,"mDecreaseConditionalChildPriority_ActionPerformed"));
        jConditionalBlockMenu.add(jDecreasePriorityConditionalBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jMoveTopConditionalBlockMenuItem = new JMenuItem("Move To Top");
        jMoveTopConditionalBlockMenuItem.setToolTipText("Move the IF Block to the top of the Zone");
        jMoveTopConditionalBlockMenuItem.setEnabled(false);
        jMoveTopConditionalBlockMenuItem.addActionListener(_listener.add(this,jMoveTopConditionalBlockMenuItem,"mToTopConditionalChildPriority_ActionPerformed"));
        jConditionalBlockMenu.add(jMoveTopConditionalBlockMenuItem);

        jMoveBottomConditionalBlockMenuItem = new JMenuItem("Move To Bottom");
        jMoveBottomConditionalBlockMenuItem.setToolTipText("Move the IF Block to the bottom of the Zone");
        jMoveBottomConditionalBlockMenuItem.setEnabled(false);
        jMoveBottomConditionalBlockMenuItem.addActionListener(_listener.add(this,jMoveBottomConditionalBlockMenuItem,"mToBottomConditionalChildPriority_ActionPerformed"));
        jConditionalBlockMenu.add(jMoveBottomConditionalBlockMenuItem);

        return jConditionalBlockMenu;
    }

    @Override
    public void lostOwnership(Clipboard clip, Transferable contents)
    {
        // Another owner has taken the clipboard, so nothing copied here can be pasted.
        _pasteConditionalMenu.setEnabled(false);
    }

    // determine if the selected node is disabled
    // finds it's parent to determine disable state of IF block with conditonals (ELSE IF/IF)
    final boolean isDisabled(DefaultMutableTreeNode node)
    {
    	// Walks up from the node. A disabled rule reference or block reference gives true, a
    	// clause is passed through, and a block reference continues only when it is nested in a
    	// clause; anything else ends the walk with false. Example: a rule under an ELSE IF whose
    	// block reference in the zone is disabled returns true at that block.
    	while(node != null)
    	{
	        Object o = node.getUserObject();
	        if (o instanceof OpRuleRef) {
	        	boolean bDisabled = ((OpRuleRef)o).isDisabled();
	        	if (bDisabled)
	        		return bDisabled;
	        	else
	        		node = (DefaultMutableTreeNode)node.getParent();
	        }
	        else if (o instanceof RssConditional)
	        {
	        	node = (DefaultMutableTreeNode)node.getParent();
	        }
	        else if (o instanceof ConditionalBlockRef)
	        {
	        	boolean bDisabled = ((ConditionalBlockRef)o).isDisabled();
	        	if (bDisabled)
	        		return bDisabled;
	        	else 
	        	{
	        		TreeNode parent = node.getParent();
	        		if (parent instanceof ConditionalTreeNode)
	        			node = (ConditionalTreeNode)node.getParent();
	        		else 
	        			break;
	        	}
	        }
	        else 
	        	break;
    	}
    	return false;
    }

    public void setAlternative(RssAlt parent){
        _rssAlt = parent;
}

    public List<OpRule> findRulesFor(Element element){
        List<OpRule> _jCodeList = new ArrayList<OpRule>();
        if (_resOp == null) return _jCodeList;

        // Collects the rules whose controller releases from exactly this element (compared by
        // identity), each rule once. An operation that has not been filled yet gives an empty
        // list.
        Vector controllers = _resOp.getRules();

        for (int i=0;i<controllers.size();i++)
        {
            OpRule c_code = (OpRule) controllers.get(i);
            Element release_elem = c_code.getController().getReleaseElement();
            if (release_elem == element && !_jCodeList.contains(c_code))
                _jCodeList.add(c_code);
        }
        return _jCodeList;
    }


    // Implementation of ElementOpsEditorPanel

    public JDialog getParentDialog() { return _parent; }

    // These getters read the reservoir, so setData() must have run first.
    public RssSystem getSystem() {return _reservoir.getSystem();}

    public Element getElement() {return (Element)_reservoir;}

    public ElementOp getElementOp() {return _reservoir.getElementOp();}

    public OpSet getCurrentOpSet() {return _currentOpSet;}


    public void mDisableRule_ActionPerformed()
    {
        setSelectedOpRuleRefDisabled(true);
    }

    public void mEnableRule_ActionPerformed()
    {
        setSelectedOpRuleRefDisabled(false);
    }

    private void setSelectedOpRuleRefDisabled(boolean disabled){
        TreePath pth = jZoneTree.getSelectionPath();

        if (pth == null) return;

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)pth.getLastPathComponent();
        Object o = node.getUserObject();
        if (o instanceof OpRuleRef)
        {
            OpRuleRef ref = (OpRuleRef)o;
            // Only the selected reference changes. Other zones that hold the same rule are left as
            // they are.
            ref.setDisabled(disabled);
            ref.setModified(true);
            setModified(true);
            ((DefaultTreeModel)jZoneTree.getModel()).nodeChanged(node);
            updateControllerLabel(ref); // updates the rule label.
        }
    }

    public void mDisableRuleInAllZones_ActionPerformed()
    {
        setRuleDisabled(true);
    }

    public void mEnableRuleInAllZones_ActionPerformed()
    {
        setRuleDisabled(false);
    }

    private void setRuleDisabled(boolean disabled){
        Vector zones = _currentOpSet.getZoneVector();

        for (int i = 0; i < zones.size(); i++)
        {
            StorageZone zone = (StorageZone) zones.get(i);
            // The rule is used when it is known, otherwise its reference, and each zone sets the
            // flag on its own reference.
            if (_currentRule != null)
                zone.setRuleDisabled(_currentRule, disabled);
            else
                zone.setRuleDisabled(_currentRuleRef, disabled);
        }

        TreePath pth = jZoneTree.getSelectionPath();

        if (pth != null)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)pth.getLastPathComponent();
            Object o = node.getUserObject();
            if (o instanceof OpRuleRef)
            {
                OpRuleRef ref = (OpRuleRef)o;
                updateControllerLabel(ref); // updates the rule label.
            }
        }

        setModified(true);
        // The redraw is queued so that it runs after the current events.
        EventQueue.invokeLater(() -> updateZoneTree());
    }

    public void mDisableIfBlock_ActionPerformed()
    {
        setSelectedIfBlockDisabled(true);
    }

    public void mEnableIfBlock_ActionPerformed()
    {
        setSelectedIfBlockDisabled(false);
    }

    private void setSelectedIfBlockDisabled(boolean disabled)
    {
        TreePath pth = jZoneTree.getSelectionPath();

        if (pth == null) return;

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)pth.getLastPathComponent();
        Object o = node.getUserObject();
        if (o instanceof ConditionalBlockRef)
        {
            ConditionalBlockRef ref = (ConditionalBlockRef)o;
            ref.setDisabled(disabled);

            // The flag is pushed down into the rules and nested block references of each clause
            // under the block.
            Enumeration children = node.children();
            while (children.hasMoreElements())
            {
                TreeNode kid = (TreeNode)children.nextElement();

                if (kid instanceof ConditionalTreeNode)
                    setChildConditionalNodesDisabled((ConditionalTreeNode)kid, disabled);
            }

            ref.setModified(true);
            setModified(true);
            ((DefaultTreeModel)jZoneTree.getModel()).nodeChanged(node);
            // The IF-block editor is updated only when it shows this block.
            if (ifBlockPanel.getConditionalBlock() == ref.getConditionalBlock())
                ifBlockPanel.setConditionalDisabled(disabled);
        }
        // Every descendant is redrawn so its row picks up the new state.
        refreshKids(node);
    }

    // sets all the children of an if block disabled
    private void setChildConditionalNodesDisabled(TreeNode parent, boolean disabled){
        Enumeration children = parent.children();

        while (children.hasMoreElements())
        {
            TreeNode kid = (TreeNode)children.nextElement();

            // Block reference nodes are tested first, because the first matching instanceof wins.
            if (kid instanceof ConditionalRefTreeNode)
            {
                // else / else if blocks
                ConditionalRefTreeNode r_child = (ConditionalRefTreeNode)kid;
                Object oi = r_child.getUserObject();
                if (oi instanceof ConditionalBlockRef)
                {
                    ConditionalBlockRef child_ref = (ConditionalBlockRef)oi;
                    child_ref.setDisabled(disabled);
                }


                // Recurses into the clauses of the nested block.
                Enumeration grand_children = r_child.children();
                while (grand_children.hasMoreElements())
                {
                    TreeNode another_kid = (TreeNode)grand_children.nextElement();

                    // if this is a conditional node
                    if (another_kid instanceof ConditionalTreeNode)
                        setChildConditionalNodesDisabled((ConditionalTreeNode)another_kid, disabled);
                }
            }
            else if (kid instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode d_kid = (DefaultMutableTreeNode)kid;
                Object o = d_kid.getUserObject();
                if (o instanceof OpRuleRef)
                {
                    OpRuleRef ref = (OpRuleRef)o;
                    ref.setDisabled(disabled);
                }
            }
        }
    }

    private void refreshKids(DefaultMutableTreeNode node)
    {
        if (node == null)
            return;

        Enumeration children = node.children();

        while (children.hasMoreElements())
        {
            DefaultMutableTreeNode kid = (DefaultMutableTreeNode)children.nextElement();
            ((DefaultTreeModel)jZoneTree.getModel()).nodeChanged(kid);
            if (kid.getChildCount() > 0)
                refreshKids(kid);
        }
    }

    public void mDisableIfBlockInAllZones_ActionPerformed()
    {
        disableIfBlockInALlZones(true);
    }

    public void mEnableIfBlockInAllZones_ActionPerformed()
    {
        disableIfBlockInALlZones(false);
    }

    private void disableIfBlockInALlZones(boolean disabled){
        Vector zones = _currentOpSet.getSortedZoneVector();

        // Each zone of the set sets the flag on its reference to the current block; null entries
        // are skipped.
        for (int i = 0; i < zones.size(); i++)
        {
            StorageZone zone = (StorageZone)zones.get(i);
            if (zone != null)
                zone.setIfBlockDisabled(_currentIfBlock, disabled);
        }

        setModified(true);
        EventQueue.invokeLater(() -> updateZoneTree());
    }

    private void updateZoneTree(){
        // Rows are laid out again and repainted, and no node events are fired.
        jZoneTree.revalidate();
        jZoneTree.repaint();

    }


}
