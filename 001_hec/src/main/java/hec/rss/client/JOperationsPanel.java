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
import org.openide.util.Lookup$Result;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJLabel;
import rma.swing.event.ReflectMultiListener;
import rma.util.RMAUtil;

public class JOperationsPanel extends DefaultJPanel implements ElementOpsEditorPanel, ClipboardOwner,
        ActionListener, ItemListener, ChangeListener, TreeSelectionListener, FindListener {

	/**
	 * Set once the controls have been built. areControlsCreated reports it, and setVisible uses it
	 * to build the controls only once.
	 */
	boolean _controlsCreated = false;
	ReservoirElement _reservoir = null;
	ReservoirOp _resOp = null;
	Vector _opSetList = null;
	OpSet _currentOpSet = null;
	Conditional _currentConditional = null;
	ConditionalBlock _currentIfBlock = null;
	StorageZone _currentZone = null;
	OpRuleRef _currentRuleRef = null;
	OpRule _currentRule = null;

	DefaultJPanel _currentPanel = null;

	DefaultMutableTreeNode _root = new DefaultMutableTreeNode("root");

    /**
     * Maps a reservoir name to the name of its last selected OpSet, not to the OpSet object.
     * Entries are added in setData.
     */
    Map _selectedOpSets = new HashMap();//Assume one selected Operation Set for each Reservoir


	RuleDlg _ruleDlg;
	SelectGCJDialog _selectGCJDialog;

	RmaJLabel _controllerLabel;
	private final String controllerLabeltxt = "Operates Release From: ";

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

	JDialog _parent = null;

	JPanel panel1;
	JPanel emptyPanel;
	JPanel cardPanel;//cardPanel for Rules
	JSplitPane jSplitPane;
	JTree jZoneTree;
	JLabel jOpsLabel;
	JLabel jDescriptionLabel;
	RmaJComboBox jOpsComboBox;

	RmaJDescriptionField jDescriptionTxt;

	JPopupMenu _zonePopup, _rulePopup, _conditionalPopup, _conditionalBlockPopup;
	JMenuItem _ruleIncreasePriorityMenuItem, _ruleDecreasePriorityMenuItem;
	JMenuItem _ruleMoveToTopMenuItem, _ruleMoveToBottomMenuItem;
	JMenuItem _ruleRenameMenuItem;
	JMenuItem _deleteConditionalMenu, _pasteConditionalMenu;
	JMenuItem _conditionalBlockIncreasePriorityMenuItem;
    JMenuItem _conditionalBlockDecreasePriorityMenuItem;
    JMenuItem _conditionalBlockTopPriorityMenuItem;
    JMenuItem _conditionalBlockBottomPriorityMenuItem;

	JTabbedPane tabbedPane;
	DefaultJPanel _currentTab = null;

	Vector _menus = new Vector(3);

	JMenu jOperationsMenu;
	JMenuItem jNewOpsSetMenuItem;
	JMenuItem jRenameOpsSetMenuItem;
	JMenuItem jRemoveOpsSetMenuItem;
	JMenuItem jDuplicateOpsSetMenuItem;
	JMenuItem jDecisionIntervalOpSetMenuItem;
	JMenuItem jSelectGuideCurveOpSetMenuItem;
	JMenuItem _removeRuleFromAllZonesMenuItem;
	JMenuItem _addRuleToAllZonesMenuItem;
	JCheckBoxMenuItem jUseCapacitySchedule;
	JCheckBoxMenuItem jUseDecisionInterval;
	JCheckBoxMenuItem jUseStorageCredit;
	JCheckBoxMenuItem jComputeProjectElevation;

	JMenu jZoneMenu;
	JMenuItem jNewZoneMenuItem;
	JMenuItem jRemoveZoneMenuItem;
	JMenuItem jRenameZoneMenuItem;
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

	JMenuItem _ifConditionMenuItem;
	JMenuItem _elseIfConditionMenuItem;
	JMenuItem _elseConditionMenuItem;

	/**
	 * Tab titles line up by index with optionNames, for example index 3 is storage credit in both.
	 * Index 0 is empty in both. Reordering one array requires reordering the other.
	 */
	private String[] TAB_NAMES ={"","Rel. Alloc.","Outages","Stor. Credit","Dec. Sched.","Projected Elev"};
	public static final String USE_SPECIFIED_RELEASE_ALLCOATION = "UseSpecifiedReleaseAllocation";
	public static final String USE_CAPACITY_SCHEDULE = "UseCapacitySchedule";
	public static final String USE_STORAGE_CREDIT = "UseStorageCredit";
	public static final String USE_DECISION_INTERVAL = "UseDecisionInterval";
	public static final String COMPUTE_PROJECTED_ELEVATION = "ComputeProjectElevation";

	/**
	 * Option keys are paired by index with TAB_NAMES, and both arrays hold six entries.
	 */
	private static String[] optionNames ={"", USE_SPECIFIED_RELEASE_ALLCOATION,USE_CAPACITY_SCHEDULE,
	                                USE_STORAGE_CREDIT,USE_DECISION_INTERVAL,COMPUTE_PROJECTED_ELEVATION};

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

	private ReleaseAllocationPanel _releaseAllocationPanel;
	MenuItemProvider mReleaseAllocationMenuItemProvider = null;
	Lookup$Result<MenuItemProvider> _releaseAllocationLookupResult;
	private CapacitySchedulePanel _capacitySchedulePanel;
	private SelectGCPanel _selectGCPanel;
	private DecisionIntervalPanel _decisionIntervalPanel;
	private CompProjectedElevPanel _computeProjectElevPanel;

	private ReflectMultiListener _listener = new ReflectMultiListener();
	private String _lastSearch;

	Lookup mReleaseAllocationLookup;
	/**
	 * A one-element array, which lets a value be passed by reference.
	 */
	int[] intarray = new int[1];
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
	JMenuItem _guideCurveMenuItem;
	JMenuItem _inactivePoolMenuItem;
	private RssAlt _rssAlt;

	/**
	 * Controls are built lazily on the first time the panel is shown, so setters that test
	 * areControlsCreated do nothing before then.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (!areControlsCreated()) {
				createControls();
			}
			// The divider is reset to 170 pixels on every show, which discards any position the
			// user dragged it to.
			jSplitPane.setDividerLocation(170);
		}
	}

	public void setDownstreamLocationComboModel(Vector model) {
		// Models passed in before the controls exist are dropped, not kept for later.
		if (!areControlsCreated()) return;

		if (jFlowLimitRulePanel!=null) //important in that it stops a null pointer exception!
			jFlowLimitRulePanel.setDownstreamLocationComboModel(model);

		jDownstreamCntrlRulePanel.setDownstreamLocationComboModel(model);
	}

	/**
	 * Like the location setter, this does nothing until the controls exist. Both rule panels are
	 * then used without a null check.
	 */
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
      // The combo is read before _reservoir is replaced, so the remembered set name is filed under
      // the reservoir being left, not the new one.
      OpSet os = (OpSet) jOpsComboBox.getSelectedItem();
      if (os!=null) {//only add a selected one.
        // Selections are remembered only when no RssAlt is set. With no prior reservoir (first
        // call), nothing is stored.
        if (_reservoir!=null && _rssAlt==null) {
          // Keyed by reservoir name, so a later put for the same name overwrites the earlier set
          // name. Two reservoirs sharing a name share one entry.
          _selectedOpSets.put(_reservoir.getName(),os.getName());
        }
      }

		// Only the reference changes here; no controls are refreshed from the new reservoir.
		_reservoir = reservoir;

  }

	/**
	 * True marks this panel and its parents as modified. False clears the flag on the child
	 * components instead, so parents keep their state.
	 */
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

	/**
	 * The menu is always emptied first. A null provider or a null action list therefore leaves an
	 * empty menu rather than the old items.
	 */
	final void updateReleaseAllocationMenu(MenuItemProvider menuItemProvider) {
		jReleaseAllocationsMenu.removeAll();
		List<Action> actions = null;
		if (menuItemProvider != null) {
			actions = menuItemProvider.getMenuItems();
		}
		if (actions == null) {
			return;
		}

		// Items keep the provider's order. A null action becomes a separator, so the provider can
		// group entries by putting nulls between them.
		for (Action a: actions) {
			if (a != null) {
				jReleaseAllocationsMenu.add(new JMenuItem(a));
			} else {
				jReleaseAllocationsMenu.addSeparator();
			}
		}
	}


}
