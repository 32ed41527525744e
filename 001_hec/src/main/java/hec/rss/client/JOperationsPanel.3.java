package hec.rss.client;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.ElevReleaseOpRule;
import hec.rss.model.FirmEnergyOpRule;
import hec.rss.model.FlowLimitOpRule;
import hec.rss.model.InducedSurchargeOpRule;
import hec.rss.model.InputTSBasedOpRule;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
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
import hec.rss.model.StorageZone;
import hec.rss.model.SystemHydropowerOpRule;
import hec.rss.model.TandemOpRule;
import hec.rss.model.VariableTSBasedOpRule;
import hec.rss.model.WaterQualityOpRule;

import java.awt.CardLayout;
import java.awt.Window;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import rma.lang.Modifiable;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.RmaJLabel;

/**
 * Editor panel that pairs a tree of storage zones, rules and conditional blocks with a card panel
 * that shows the editor for the selected node. It also sets which popup menu items are enabled for
 * that node.
 */
public class JOperationsPanel extends DefaultJPanel
	implements ElementOpsEditorPanel, ClipboardOwner, ActionListener, ItemListener,
	ChangeListener, TreeSelectionListener, FindListener
{
	/**
	 * Owning editor. valueChanged casts it to Modifiable for the dirty flag and checks it for
	 * ReservoirJFrame before touching the rule menu items.
	 */
	JDialog _parent = null;
	OpSet _currentOpSet = null;
	Conditional _currentConditional = null;
	ConditionalBlock _currentIfBlock = null;
	StorageZone _currentZone = null;
	OpRuleRef _currentRuleRef = null;
	OpRule _currentRule = null;
	DefaultJPanel _currentPanel = null;
	RmaJLabel _controllerLabel;
		
	// Zone Editor Panels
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
	
	// Conditional Panel
	ConditionalPanel conditionalPanel;
	IfBlockPanel ifBlockPanel;

	JPanel cardPanel;
	JTree jZoneTree;
	RmaJComboBox jOpsComboBox;

	//Popup Menu
	JMenuItem jRemoveAllRulesMenuItem;
	JMenuItem jRemoveIfBlockAllZonesMenuItem;
	JMenuItem jNewConditionalBlockMenuItem;
	JMenuItem jDuplicateConditionalBlockMenuItem;
	JMenuItem jRenameConditionBlockMenuItem;
	JMenuItem jRemoveConditionBlockMenuItem;
	JMenuItem jUseExistingConditionBlockMenuItem;
	JMenuItem jAppendElseIfConditionalBlockMenuItem;
	JMenuItem jAppendElseConditionalBlockMenuItem;
	JMenuItem jDisableIfConditionalBlockMenuItem;
	JMenuItem jDisableIfAllZonesConditionalBlockMenuItem;
	JMenuItem jIncreasePriorityConditionalBlockMenuItem;
	JMenuItem jDecreasePriorityConditionalBlockMenuItem;
	JMenuItem jMoveTopConditionalBlockMenuItem;
	JMenuItem jMoveBottomConditionalBlockMenuItem;
	JMenuItem jAddIfBlockToAllZonesMenuItem;
	JMenuItem jNewRuleMenuItem;
	JMenuItem jRemoveRuleMenuItem;
	JMenuItem jRemoveRuleFromAllZonesMenuItem;
	JMenuItem jRenameRuleMenuItem;
	JMenuItem jUseExistingRuleMeunItem;
	JMenuItem jIncreasePriorityRuleMenuItem;
	JMenuItem jDecreasePriorityRuleMenuItem;

	/**
	 * Shows the editor card for the newly selected node and resets the popup menu items to match
	 * it. The editor's modified flag is left as it was before the switch unless it was already
	 * set.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) 
	{
		// The op set is read from the combo box before the null check, so it is refreshed even
		// when the selection is cleared.
		_currentOpSet = (OpSet) jOpsComboBox.getSelectedItem();
		
		CardLayout cardLayout;
		
		// A cleared selection leaves the current zone, rule and panel as they were.
		if (e.getNewLeadSelectionPath() == null) 
		{
			return;
		}
		
		// Cleared for every selection. Only the if-block branch sets it again.
		_currentIfBlock = null;
		
		TreePath currentTreePath = e.getNewLeadSelectionPath();

		jRemoveIfBlockAllZonesMenuItem.setEnabled(false);
		
		DefaultMutableTreeNode newNode = null;
		
		if ((newNode = (DefaultMutableTreeNode)currentTreePath.getLastPathComponent()) != null)
		{
			_controllerLabel.setVisible(false);
			
			// keep track of whether the opsEditor is dirty
			boolean dirty = false;
			// The flag is captured before deselectPanel and any setRuleRef or setConditional call
			// below, so the reset at the end can undo whatever those calls mark as modified.
			dirty = ((Modifiable)_parent).isModified();
			
			if (_currentPanel != null)
			{
				Object prevNode = null;
				TreePath prevPath = e.getOldLeadSelectionPath();
				
				// The outgoing panel is deselected before the incoming one is chosen or filled.
				_currentPanel.deselectPanel();

				if ( (prevPath != null) &&
					((prevNode = prevPath.getLastPathComponent()) != null) )
				{
					// refresh the node we just left
					((DefaultTreeModel)jZoneTree.getModel()).nodeChanged((TreeNode) prevNode);
				}
				
				// The tree is read again after deselectPanel. The card shown then follows the
				// tree's selection, which may differ from the event's new path. This only happens
				// when a panel was already current.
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
			
			// All conditional-block items start disabled, and each branch enables only what
			// applies to its node. A node of any other type leaves them off and shows the "EMPTY"
			// card.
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
					TreeSelectionListener[] listeners = jZoneTree.getTreeSelectionListeners();
					// The first registered listener is detached while the old path is restored, so
					// setSelectionPath does not call back into this method. This needs at least
					// one listener registered.
					jZoneTree.removeTreeSelectionListener(listeners[0]);
					jZoneTree.setSelectionPath(e.getOldLeadSelectionPath());
					jZoneTree.addTreeSelectionListener(listeners[0]);
					// Returns before the card switch and the dirty reset. The block items were
					// already disabled above.
					return;
				}
				jNewConditionalBlockMenuItem.setEnabled(true);
				jUseExistingConditionBlockMenuItem.setEnabled(true);
				jDuplicateConditionalBlockMenuItem.setEnabled(true);
				jUseExistingRuleMeunItem.setEnabled(true);
				jRemoveAllRulesMenuItem.setEnabled(true);
				_currentRuleRef = null;
				_currentRule = null;
				cardName = "StorageZone";
				_currentPanel = jStorageZonePanel;
				_controllerLabel.setVisible(false);
				
				// The rule menu items are only reset when the owner is a ReservoirJFrame. Under
				// any other owner they keep the state left by the previous selection.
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
				
				updateControllerLabel(_currentRuleRef);
				_controllerLabel.setVisible(true);
				
				// A rule is edited in the context of its enclosing zone, even when it sits under a
				// conditional.
				DefaultMutableTreeNode zoneNode = getZoneNodeForNode(newNode);
				_currentZone = (StorageZone)zoneNode.getUserObject();
				
				if (rule instanceof FlowLimitOpRule)
				{
					// Some panels are created on first use and added to the card panel under the
					// same name that is later passed to show(). The other rule panels are used
					// directly, so they must already be in cardPanel.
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
					// The zone list is filled before setRuleRef is called with the rule.
					Vector zones = _currentOpSet.getSortedZoneVector();
					jDownstreamCntrlRulePanel.fillZones(zones);
					((RulePanel)jDownstreamCntrlRulePanel).setRuleRef(ref);
					// Each card name must match the name its panel was registered under in
					// cardPanel. Otherwise CardLayout.show leaves the previous card visible.
					cardName = "DowstreamCntrlOpRule";
					_currentPanel = jDownstreamCntrlRulePanel;
				}
				else if (rule instanceof ReRegRule)
				{
					// A re-regulation rule also needs the reservoir names of its system. These are
					// filled before the rule is set.
					Vector zones = _currentOpSet.getSortedZoneVector();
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
				// Reached for every rule, including a type matched by no branch. In that case
				// cardName stays null, the "EMPTY" card is shown, and _currentPanel keeps the
				// previous panel.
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

				// Else can be appended only when the block that owns this conditional has no else
				// yet.
				if (!((Conditional)o).getParent().hasElse())
				{
					jAppendElseConditionalBlockMenuItem.setEnabled(true);
				}

				DefaultMutableTreeNode node;
				// If no zone ancestor is found, _currentZone keeps its previous value.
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
				// The disabled state comes from the tree node, not from the conditional itself.
				conditionalPanel.setConditionalDisabled(isDisabled(newNode));
			}
			else if (o instanceof ConditionalBlockRef || o instanceof ConditionalBlock)
			{
				jNewRuleMenuItem.setEnabled(false);
				// Both object types are expected in a ConditionalBlockTreeNode, and the block is
				// taken from the node rather than from o.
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
				// Only a block reference carries a disabled flag. A ConditionalBlock shown
				// directly is always shown as enabled.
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
				// The window's unit system is applied to the panel before it is shown. Any window
				// that is not an RmaJDialog is cast to RmaJFrame.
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

}
