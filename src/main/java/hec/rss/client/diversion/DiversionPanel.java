/*
 * Edits the operating rules of one diversion. A combo picks an operation set, the set's zones
 * appear in a tree of rule and IF-block references, and selecting a node shows the matching editor
 * card. Edits go to a clone of the diversion's DiversionOp made in fillForm, and saveForm hands it
 * back only when every visible editor saves. Menu actions change the working model and the tree
 * together, usually with the tree selection listener detached during rebuilds. The selection
 * handler records the current set, zone, rule and IF block in fields that the actions read.
 */
package hec.rss.client.diversion;

import hec.gui.NameDialog;
import hec.gui.RenameDlg;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.client.ConditionalBlockTreeNode;
import hec.rss.client.ConditionalPanel;
import hec.rss.client.ConditionalRefTreeNode;
import hec.rss.client.ConditionalTreeNode;
import hec.rss.client.DownstreamRulePanel;
import hec.rss.client.ElementOpsEditorPanel;
import hec.rss.client.ExistingRuleDlg;
import hec.rss.client.IfBlockPanel;
import hec.rss.client.JNameSelectDialog;
import hec.rss.client.JVariableRateChangeFlowPanel;
import hec.rss.client.ResTreeCellRenderer;
import hec.rss.client.ReservoirJFrame;
import hec.rss.client.RuleDlg;
import hec.rss.client.RulePanel;
import hec.rss.client.ScriptOpRulePanel;
import hec.rss.client.SelectObjectDialog;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.ConstantRelease;
import hec.rss.model.DiversionConstants;
import hec.rss.model.DiversionDemandOpRule;
import hec.rss.model.DiversionElement;
import hec.rss.model.DiversionOp;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.Element;
import hec.rss.model.ElementOp;
import hec.rss.model.JunctionElement;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.RateChangeLimitOpRule;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.RssAlt;
import hec.rss.model.RssConditional;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.model.ScriptOpRule;
import hec.rss.model.StorageZone;
import hec.rss.model.SystemHydropowerOpRule;
import hec.rss.model.TandemSysOpRule;
import hec.rss.model.TreeNodeStateListener;
import hec.rss.model.ZoneObject;
import hec.rss.server.DiversionEditorDlg;

import java.awt.CardLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import rma.lang.Modifiable;
import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.list.RmaListModel;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;
import rma.util.RMASort;

public class DiversionPanel extends DefaultJPanel implements ElementOpsEditorPanel, DiversionConstants {
	private boolean _fillingForm = false;
	Vector _rules = new Vector();
	RssSystem _system;
	Vector _ruleListVector = new Vector(10);
	RuleDlg _ruleDlg;
	DiversionElement _diversion;
	Hashtable _ruleHTable = new Hashtable(10);

	/**
	 * Owner for every dialog opened here. It must also implement Modifiable, because the tree
	 * selection handler casts it to read and reset the dialog's modified flag.
	 */
	JDialog _parent;
	private String _modelName = "Rss";
	private RmaJComboBox<OpSet> _opSetCombo;
	private RmaJDescriptionField _opDescFld;
	private JTree _ruleTree;
	private DefaultMutableTreeNode _root;
	private JButton addRuleButton;
	private JButton removeRuleButton;
	private JButton raisePriorityButton;
	private JButton lowerPriorityButton;
	private JPanel _cardPanel;
	private RmaJCheckBox _computeInUnRegLoopCBox;
	private List<JMenu> _menus;
	private JMenuItem _newOpsMenu;
	private JMenuItem _renameOpsMenu;
	private JMenuItem _deleteOpsMenu;
	private JMenuItem _duplicateOpsMenu;
	private JMenuItem _newRuleMenu;
	private JMenuItem _renameRuleMenu;
	private JMenuItem _useExistingRuleMenu;
	private JMenuItem _removeRuleMenu;
	private JMenuItem _removeAllRulesMenu;
	private JMenuItem _deleteRuleMenu;
	private JMenuItem _newBlockMenu;
	private JMenuItem _renameBlockMenu;
	private JMenuItem _useExistingBlockMenu;
	private JMenuItem _deleteBlockMenu;
	private JMenuItem _removeBlockMenu;
	private JMenuItem _duplicateBlockMenu;
	/**
	 * Working copy cloned from the diversion in fillForm. Every menu action edits this object, and
	 * it reaches the diversion only through saveForm.
	 */
	private DiversionOp _divOps;
	private JMenu _ruleMenu;
	private JMenu _operationsMenu;
	private JMenu _blockMenu;
	/**
	 * Kept in a field so that actions which add, remove or reselect combo items can detach it and
	 * avoid a second tree rebuild through opsComboSelected.
	 */
	private ItemListener _opsComboListener;
	/**
	 * Set whenever fillPanel runs with a set, and refreshed from the combo on each tree selection.
	 * saveForm returns early without saving when it is null.
	 */
	private OpSet _currentOpSet;
	/**
	 * The current-selection fields below are written by ruleTreeSelectionChanged and read by the
	 * menu actions. Actions therefore work on whatever node was last selected while the listener
	 * was attached.
	 */
	private OpRuleRef _currentRuleRef = null;
	private OpRule _currentRule = null;
	private Conditional _currentConditional = null;
	private ConditionalBlock _currentIfBlock = null;
	/**
	 * Editor card now on show. ruleTreeSelectionChanged calls deselectPanel on it before picking
	 * the next card.
	 */
	private DefaultJPanel _currentPanel = null;
	/**
	 * Held so that code which inserts or rebuilds nodes can detach it. While it is detached,
	 * programmatic selections neither switch editors nor change the current-selection fields.
	 */
	private TreeSelectionListener _ruleTreeSelectionListener;
	private StorageZone _currentZone;
	/**
	 * One-slot scratch array for child indexes passed to the tree model's insert and remove
	 * notifications. Several methods share it, so its value is meaningful only inside the call
	 * that just set it.
	 */
	int[] _intarray = new int[1];
	private DefaultJPanel _emptyPanel;
	private ConditionalPanel _conditionalPanel;
	private IfBlockPanel _ifBlockPanel;
	private DiversionDemandPanel _divDemandPanel;
	private JVariableRateChangeFlowPanel _rateChangeLimitRulePanel;
	private ScriptOpRulePanel _scriptOpRulePanel;
	private RulePanel _releaseFuncRulePanel;
	private DownstreamRulePanel _downstreamCntrlRulePanel;
	/**
	 * Alternative holding the stored operation-set choice for each diversion. fillForm reads it,
	 * so setAlternative must come first for that choice to apply.
	 */
	private RssAlt _rssAlt;

	static {
		boolean b = Boolean.getBoolean("DEBUG");
	}

	/**
	 * Builds the widgets before the listeners, since addListeners attaches to the menu items and
	 * the combo that buildControls creates. The parent dialog must implement Modifiable.
	 */
	public DiversionPanel(JDialog parent) {
		super();
		_parent = parent;
		setLayout(new GridBagLayout());
		buildControls();
		addListeners();
	}

	/**
	 * Lays out three rows on this panel: the operation-set combo with the description field, a
	 * split pane with the rule tree on the left and the editor cards on the right, and the
	 * unregulated-loop check box. Each card key must match the string ruleTreeSelectionChanged
	 * passes to CardLayout.show; an unknown key makes show do nothing, so the previous card stays
	 * visible.
	 */
	protected void buildControls() {
		JPanel topPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		add(topPanel, gbc);
		JLabel label = new JLabel("Operations Set:");
		label.setDisplayedMnemonic('O');
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		topPanel.add(label, gbc);
		_opSetCombo = new RmaJComboBox<OpSet>();
		label.setLabelFor(_opSetCombo);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		topPanel.add(_opSetCombo, gbc);
		label = new JLabel("Description:");
		label.setDisplayedMnemonic('D');
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		topPanel.add(label, gbc);
		_opDescFld = new RmaJDescriptionField();
		label.setLabelFor(_opDescFld);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		topPanel.add(_opDescFld, gbc);
		JPanel bottomPanel = new JPanel(new GridBagLayout());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		add(bottomPanel, gbc);
		// Placeholder root. buildTreeNodes later replaces both this field and the model root with
		// a zone node.
		_root = new DefaultMutableTreeNode("root");
		_ruleTree = new JTree(_root) {
			@Override
			protected void setExpandedState(TreePath path, boolean state) {
				if (path != null) {
					Object userObject = path.getLastPathComponent();
					if (userObject instanceof RootNode) {
						super.setExpandedState(path, state);
					}
				}
				super.setExpandedState(path, state);
			}
		};
		_ruleTree.setCellRenderer(new ResTreeCellRenderer());
		_ruleTree.setToolTipText(""); // turn on tool tips
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case,
		// so by default the root row is hidden.
		if (!Boolean.getBoolean("DiversionPanel.ShowRootNode"))
			_ruleTree.setRootVisible(false);
		_cardPanel = new JPanel(new CardLayout());
		JSplitPane treeCardSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_ruleTree), _cardPanel);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		bottomPanel.add(treeCardSplit, gbc);
		// Shown when nothing editable is selected. Its savePanel returns true, so it never blocks
		// saving.
		_emptyPanel = new DefaultJPanel() {
			@Override
			public boolean savePanel() {
				return true;
			}
		};
		_conditionalPanel = new ConditionalPanel();
		_ifBlockPanel = new IfBlockPanel();
		_rateChangeLimitRulePanel = new JVariableRateChangeFlowPanel(false);
		_scriptOpRulePanel = new ScriptOpRulePanel();
		_releaseFuncRulePanel = new RulePanel();
		_divDemandPanel = new DiversionDemandPanel();
		_downstreamCntrlRulePanel = new DownstreamRulePanel();
		// These keys are the names passed to CardLayout.show elsewhere. "empty" is also shown when
		// the selection is cleared or the tree has no zones.
		_cardPanel.add("empty", _emptyPanel);
		_cardPanel.add("ConditionalPanel", _conditionalPanel);
		_cardPanel.add("IfBlockPanel", _ifBlockPanel);
		_cardPanel.add("RateChangeRule", _rateChangeLimitRulePanel);
		_cardPanel.add("ScriptOpRule", _scriptOpRulePanel);
		_cardPanel.add("ReleaseFuncOpRule", _releaseFuncRulePanel);
		_cardPanel.add("DemandPanel", _divDemandPanel);
		_cardPanel.add("DowstreamCntrlOpRule", _downstreamCntrlRulePanel);
		_conditionalPanel.setParent(this);
		_ifBlockPanel.setParent(this);
		_rateChangeLimitRulePanel.setParent(this);
		_scriptOpRulePanel.setParent(this);
		_releaseFuncRulePanel.setParent(this);
		_divDemandPanel.setParent(this);
		// fillForm enables and fills this box only when a junction lies near the diversion's
		// upstream node. saveForm reads it back.
		_computeInUnRegLoopCBox = new RmaJCheckBox("Computed during UnReg");
		_computeInUnRegLoopCBox.setDisplayedMnemonicIndex(0);
		_computeInUnRegLoopCBox.setMnemonic('C');
		_computeInUnRegLoopCBox.setModifiable(false);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		this.add(_computeInUnRegLoopCBox, gbc);
		buildMenus();
		new DiversionPanelPopupMenuHandler(this);
		// A proportional divider location takes effect only once the split pane has a size, so the
		// call is queued on the event thread to run after layout. A value of 0.2 gives the tree a
		// fifth of the width.
		EventQueue.invokeLater(() -> treeCardSplit.setDividerLocation(.2));
	}

	/**
	 * Creates the Operations, Rule and Block menus in that order. getMenus returns them for the
	 * caller to install, and addListeners wires each item to its action.
	 */
	private void buildMenus() {
		_menus = new ArrayList<>();
		// Operations
		_operationsMenu = new JMenu("Operations");
		_menus.add(_operationsMenu);
		_newOpsMenu = new JMenuItem("New...");
		_operationsMenu.add(_newOpsMenu);
		_renameOpsMenu = new JMenuItem("Rename...");
		_operationsMenu.add(_renameOpsMenu);
		_deleteOpsMenu = new JMenuItem("Delete...");
		_operationsMenu.add(_deleteOpsMenu);
		_duplicateOpsMenu = new JMenuItem("Duplicate...");
		_operationsMenu.add(_duplicateOpsMenu);
		// Rule
		_ruleMenu = new JMenu("Rule");
		_menus.add(_ruleMenu);
		_newRuleMenu = new JMenuItem("New...");
		_ruleMenu.add(_newRuleMenu);
		_renameRuleMenu = new JMenuItem("Rename...");
		_ruleMenu.add(_renameRuleMenu);
		_useExistingRuleMenu = new JMenuItem("Use Existing...");
		_ruleMenu.add(_useExistingRuleMenu);
		_removeRuleMenu = new JMenuItem("Remove...");
		_ruleMenu.add(_removeRuleMenu);
		_removeAllRulesMenu = new JMenuItem("Remove All Rules...");
		_ruleMenu.add(_removeAllRulesMenu);
		_deleteRuleMenu = new JMenuItem("Delete...");
		_ruleMenu.add(_deleteRuleMenu);
		_blockMenu = new JMenu("Block");
		_menus.add(_blockMenu);
		// Block
		_newBlockMenu = new JMenuItem("New...");
		_blockMenu.add(_newBlockMenu);
		_renameBlockMenu = new JMenuItem("Rename...");
		_blockMenu.add(_renameBlockMenu);
		_useExistingBlockMenu = new JMenuItem("Use Existing...");
		_blockMenu.add(_useExistingBlockMenu);
		_removeBlockMenu = new JMenuItem("Remove...");
		_blockMenu.add(_removeBlockMenu);
		_deleteBlockMenu = new JMenuItem("Delete...");
		_blockMenu.add(_deleteBlockMenu);
		_duplicateBlockMenu = new JMenuItem("Duplicate...");
		_blockMenu.add(_duplicateBlockMenu);
	}

	public List<JMenu> getMenus() {
		return _menus;
	}

	/**
	 * Each menu item maps to one action method. The combo and tree listeners are kept in fields so
	 * that other code can detach and reattach the same instances.
	 */
	protected void addListeners() {
		_newOpsMenu.addActionListener(event -> {
			newOpsAction();
		});
		_renameOpsMenu.addActionListener(event -> {
			renameOpsAction();
		});
		_deleteOpsMenu.addActionListener(event -> {
			deleteOpsAction();
		});
		_duplicateOpsMenu.addActionListener(event -> {
			duplicateOpsAction();
		});
		_newRuleMenu.addActionListener(event -> {
			newRuleAction();
		});
		_renameRuleMenu.addActionListener(event -> {
			renameRuleAction();
		});
		_useExistingRuleMenu.addActionListener(event -> {
			useExistingRuleAction();
		});
		_removeRuleMenu.addActionListener(event -> {
			removeRuleAction();
		});
		_deleteRuleMenu.addActionListener(event -> {
			deleteRuleAction();
		});
		_newBlockMenu.addActionListener(event -> {
			newConditionalAction();
		});
		_renameBlockMenu.addActionListener(event -> {
			renameConditionalAction();
		});
		_useExistingBlockMenu.addActionListener(event -> {
			useExistingConditionalAction();
		});
		_removeBlockMenu.addActionListener(event -> {
			removeConditionalAction();
		});
		_deleteBlockMenu.addActionListener(event -> {
			deleteConditionalAction();
		});
		_duplicateBlockMenu.addActionListener(event -> {
			duplicateConditionalAction();
		});
		// ignore events generated from deselect, only care about stateChange
		_opsComboListener = event -> {
			// A combo change fires DESELECTED for the old item and SELECTED for the new one.
			// Without this check, fillPanel would rebuild the tree twice per change.
			if (ItemEvent.DESELECTED == event.getStateChange()) {
				return;
			}
			opsComboSelected();
		};
		_opSetCombo.addItemListener(_opsComboListener);
		_ruleTreeSelectionListener = event -> {
			ruleTreeSelectionChanged(event);
		};
		_ruleTree.addTreeSelectionListener(_ruleTreeSelectionListener);
	}

	/**
	 * Central selection handler. It switches the editor card for the newly selected node, enables
	 * the menu items valid for that node's type, and records the current zone, rule, rule
	 * reference, conditional or IF block for the menu actions.
	 */
	protected void ruleTreeSelectionChanged(TreeSelectionEvent event) {
		// The set is re-read from the combo on every selection, so the downstream-control branch
		// below fills its zones from the set now shown.
		_currentOpSet = (OpSet) _opSetCombo.getSelectedItem();
		// A null lead path means the selection was cleared, so only the empty card is shown.
		if (event.getNewLeadSelectionPath() == null) {
			((CardLayout) _cardPanel.getLayout()).show(_cardPanel, "empty");
			_currentPanel = _emptyPanel;
			return;
		}
		_currentIfBlock = null;
		TreePath selPath = event.getNewLeadSelectionPath();
		DefaultMutableTreeNode selnode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
		if (selnode == null) {
			return;
		}
		// Records whether the parent dialog was already modified before any editor is loaded. If
		// it was clean, the flag is cleared again at the end, so switching editors alone does not
		// leave the dialog marked modified.
		boolean ignoreDlgModifyFlag = ((Modifiable) _parent).isModified() ? true : false;
		if (_currentPanel != null) {
			TreePath oldPath = event.getOldLeadSelectionPath();
			// The outgoing editor gets its deselect call before any other editor is loaded.
			_currentPanel.deselectPanel();
			// refresh the previously selected node so edits made to it are repainted
			if (oldPath != null) {
				Object oldOrigSelNode = oldPath.getLastPathComponent();
				if (oldOrigSelNode != null) {
					((DefaultTreeModel) _ruleTree.getModel()).nodeChanged((TreeNode) oldOrigSelNode);
				}
			}
			// After the outgoing editor is deselected and its node refreshed, the node is re-read
			// from the tree's current selection and used if one exists.
			TreePath path = _ruleTree.getSelectionPath();
			if (path != null) {
				selnode = (DefaultMutableTreeNode) path.getLastPathComponent();
			}
		}
		Object nodeObject = null;
		String prefer = null;
		if (selnode != null) {
			nodeObject = selnode.getUserObject();
		}
		// All block items start disabled, and each branch below re-enables only those valid for
		// its node type. A node of any other type leaves them disabled and shows the empty card.
		_newBlockMenu.setEnabled(false);
		_deleteBlockMenu.setEnabled(false);
		_renameBlockMenu.setEnabled(false);
		_duplicateBlockMenu.setEnabled(false);
		_removeBlockMenu.setEnabled(false);
		_useExistingBlockMenu.setEnabled(false);
		// A zone is selected, so there is no current rule. New Rule and the rule remove and rename
		// items are changed only when the parent is a DiversionEditorDlg.
		if (nodeObject instanceof StorageZone) {
			StorageZone prevZone = _currentZone;
			_currentZone = (StorageZone) nodeObject;
			_newBlockMenu.setEnabled(true);
			_useExistingBlockMenu.setEnabled(true);
			_duplicateBlockMenu.setEnabled(true);
			_useExistingRuleMenu.setEnabled(true);
			_removeAllRulesMenu.setEnabled(true);
			_currentRuleRef = null;
			_currentRule = null;
			if (_parent instanceof DiversionEditorDlg) {
				_newRuleMenu.setEnabled(true);
				_removeRuleMenu.setEnabled(false);
				_renameRuleMenu.setEnabled(false);
			}
		} else if (nodeObject instanceof OpRuleRef) {
			_newBlockMenu.setEnabled(true);
			_useExistingBlockMenu.setEnabled(true);
			_duplicateBlockMenu.setEnabled(true);
			_useExistingRuleMenu.setEnabled(true);
			_removeAllRulesMenu.setEnabled(true);
			_useExistingRuleMenu.setEnabled(true);
			_useExistingBlockMenu.setEnabled(true);
			_removeRuleMenu.setEnabled(true);
			_newRuleMenu.setEnabled(true);
			// The editor is chosen by the rule's runtime class, checked in this order. For
			// example, a DiversionDemandOpRule loads the demand editor and shows the "DemandPanel"
			// card, and an unlisted type shows the empty card.
			OpRuleRef oprule = (OpRuleRef) nodeObject;
			_currentRuleRef = oprule;
			OpRule rule = oprule.getRule();
			_currentRule = rule;
			// The owning zone is found by walking up from the rule's node, so a rule inside an IF
			// block still sets the zone that contains the block.
			_currentZone = (StorageZone) getZoneNodeForNode(selnode).getUserObject();
			if (rule instanceof DiversionDemandOpRule) {
				_divDemandPanel.setRuleRef(oprule);
				prefer = "DemandPanel";
				_currentPanel = _divDemandPanel;
			} else if (rule instanceof RateChangeLimitOpRule) {
				_rateChangeLimitRulePanel.setRuleRef(oprule);
				prefer = "RateChangeRule";
				_currentPanel = _rateChangeLimitRulePanel;
			} else if (rule instanceof ReleaseFuncOpRule) {
				_releaseFuncRulePanel.setRuleRef(oprule);
				prefer = "ReleaseFuncOpRule";
				_currentPanel = _releaseFuncRulePanel;
			} else if (rule instanceof ScriptOpRule) {
				_scriptOpRulePanel.setRuleRef(oprule);
				prefer = "ScriptOpRule";
				_currentPanel = _scriptOpRulePanel;
			} else if (rule instanceof DownstreamCntrlOpRule) {
				// The downstream-control editor needs the current set's sorted zones before it is
				// given the rule reference.
				Vector vec = _currentOpSet.getSortedZoneVector();
				_downstreamCntrlRulePanel.fillZones(vec);
				_downstreamCntrlRulePanel.setRuleRef(oprule);
				prefer = "DowstreamCntrlOpRule";
				_currentPanel = _downstreamCntrlRulePanel;
			} else {
				prefer = "empty";
				_currentPanel = _emptyPanel;
			}
			_removeRuleMenu.setEnabled(true);
			_renameRuleMenu.setEnabled(true);
			// A rule whose parent is a ConditionalTreeNode cannot be removed through Remove or
			// Remove All Rules from here.
			if (selnode.getParent() instanceof ConditionalTreeNode) {
				_removeRuleMenu.setEnabled(false);
				_removeAllRulesMenu.setEnabled(false);
			}
		} else if (nodeObject instanceof Conditional) {
			_newRuleMenu.setEnabled(true);
			_removeRuleMenu.setEnabled(false);
			_removeAllRulesMenu.setEnabled(false);
			_newBlockMenu.setEnabled(true);
			_useExistingBlockMenu.setEnabled(true);
			_duplicateBlockMenu.setEnabled(true);
			_useExistingRuleMenu.setEnabled(true);
			_useExistingBlockMenu.setEnabled(true);
			DefaultMutableTreeNode zoneNode = getZoneNodeForNode(selnode);
			if (zoneNode != null) {
				_currentZone = (StorageZone) zoneNode.getUserObject();
			}
			_currentRuleRef = null;
			_currentRule = null;
			_currentConditional = (Conditional) nodeObject;
			_currentIfBlock = null;
			// Rename, delete and remove stay disabled for a conditional node; those items are
			// enabled only when a block node is selected.
			_renameBlockMenu.setEnabled(false);
			_deleteBlockMenu.setEnabled(false);
			_removeBlockMenu.setEnabled(false);
			prefer = "ConditionalPanel";
			_currentPanel = _conditionalPanel;
			_conditionalPanel.setConditional(_currentConditional);
		} else if (nodeObject instanceof ConditionalBlockRef || nodeObject instanceof ConditionalBlock) {
			_newRuleMenu.setEnabled(false);
			// Block and block-reference nodes must be ConditionalBlockTreeNode instances, since
			// this cast throws otherwise. The current block is taken from the tree node, not from
			// the user object.
			ConditionalBlockTreeNode ifBlockNode = (ConditionalBlockTreeNode) selnode;
			_currentIfBlock = ifBlockNode.getConditionalBlock();
			_renameBlockMenu.setEnabled(true);
			_duplicateBlockMenu.setEnabled(true);
			_deleteBlockMenu.setEnabled(true);
			_removeBlockMenu.setEnabled(true);
			_useExistingRuleMenu.setEnabled(true);
			_useExistingBlockMenu.setEnabled(true);
			if (nodeObject instanceof ConditionalBlockRef) {
				((ConditionalBlockRef) nodeObject).getParent();
			} else {
				((ConditionalBlock) nodeObject).getParent();
			}
			DefaultMutableTreeNode zoneNode = getZoneNodeForNode(selnode);
			if (zoneNode != null) {
				_currentZone = (StorageZone) zoneNode.getUserObject();
			}
			_currentRuleRef = null;
			_currentRule = null;
			_currentConditional = null;
			prefer = "IfBlockPanel";
			_currentPanel = _ifBlockPanel;
			_ifBlockPanel.setConditionalBlock(_currentIfBlock);
		}
		// The unit system of the window holding this panel is applied to the chosen editor before
		// its card is shown. That window must be an RmaJDialog or an RmaJFrame.
		if (prefer != null) {
			Window window;
			window = SwingUtilities.windowForComponent(this);
			if (window instanceof RmaJDialog) {
				((RmaJDialog) window).updateUnitSystem(_currentPanel);
			} else {
				((RmaJFrame) window).updateUnitSystem(_currentPanel);
			}
			((CardLayout) _cardPanel.getLayout()).show(_cardPanel, prefer);
		} else {
			((CardLayout) _cardPanel.getLayout()).show(_cardPanel, "empty");
		}
		if (!ignoreDlgModifyFlag) {
			((Modifiable) _parent).setModified(false);
		}
	}

	/**
	 * Rebuilds the tree for the set now selected. A null selection only disables menus, inside
	 * fillPanel.
	 */
	protected void opsComboSelected() {
		fillPanel((OpSet) _opSetCombo.getSelectedItem());
	}

	/**
	 * @category Menu Action set when MenuItem is set the code actions it performs
	 */
	public void duplicateConditionalAction() {
		// Duplicates an IF block into the selected zone or conditional. With a block or
		// block-reference node selected, that block is copied at once with no chooser. With a zone
		// or conditional selected, the user picks any block of the working copy to copy. With a
		// rule selected, the rule's zone node becomes the target. A level of zero means the root,
		// which is rejected.
		TreePath path = _ruleTree.getSelectionPath();
		if (path == null) {
			RMAIO.postError(this, "Please Select a zone!");
			return;
		}
		DefaultMutableTreeNode selectedTreeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (selectedTreeNode == null || selectedTreeNode.getLevel() <= 0) {
			RMAIO.postError(this, "Please Select a zone!");
			return;
		}
		Object nodeObject = selectedTreeNode.getUserObject();
		StorageZone zone = getZoneForNode(selectedTreeNode);
		final DefaultMutableTreeNode parentNode;
		if (nodeObject instanceof StorageZone || nodeObject instanceof Conditional) {
			// use the tree node passed...
			parentNode = selectedTreeNode;
		} else if (nodeObject instanceof ConditionalBlock) {
			DefaultMutableTreeNode zoneNode = getZoneNodeForNode(selectedTreeNode);
			duplicateConditionalBlockAction((ConditionalBlock) nodeObject, selectedTreeNode, zoneNode, zone);
			return;
		} else if (nodeObject instanceof ConditionalBlockRef) {
			DefaultMutableTreeNode zoneNode = getZoneNodeForNode(selectedTreeNode);
			ConditionalBlockRef blockRef = (ConditionalBlockRef) nodeObject;
			duplicateConditionalBlockAction(blockRef.getConditionalBlock(), selectedTreeNode, zoneNode, zone);
			return;
		} else {
			parentNode = getZoneNodeForNode(selectedTreeNode);
			TreePath parentObject = path.getParentPath();
		}
		List<ConditionalBlock> existingConditionals = _divOps.getConditionalBlocks();
		SelectObjectDialog<ConditionalBlock> dialog = new SelectObjectDialog<ConditionalBlock>(_parent,
				"Duplicate IF Block", true);
		List<ConditionalBlock> objectList = new ArrayList<ConditionalBlock>();
		objectList.addAll(existingConditionals);
		// An empty index array disables no entries, so every existing block is offered.
		dialog.setSelectableObjects(objectList, new int[0]);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (dialog.isCanceled()) {
			return;
		}
		List<ConditionalBlock> selectedObjects = dialog.getSelectedObjects();
		if (selectedObjects != null && !selectedObjects.isEmpty()) {
			// Only the first selected block is copied.
			ConditionalBlock condToCopy = selectedObjects.get(0);
			duplicateConditionalBlockAction(condToCopy, selectedTreeNode, parentNode, zone);
		}
	}

	/**
	 * Suggests a free name and lets the user edit it. It then creates a new block in the working
	 * copy and copies the source block's conditionals into it. A tree node is added only when the
	 * target is a zone or an RssConditional.
	 */
	private void duplicateConditionalBlockAction(ConditionalBlock condToCopy, DefaultMutableTreeNode selNode,
			DefaultMutableTreeNode parentNode, StorageZone zone) {
		if (condToCopy == null) {
			return;
		}
		final String name = condToCopy.getName();
		String originalName = name + " - Copy";
		ConditionalBlock exist = null;
		String nextName = originalName;
		// Example: copying "Low Flow" first tries "Low Flow - Copy". If that exists, i goes from 1
		// to 2 before use, so the next tries are "Low Flow - Copy(2)", then "(3)", until
		// getConditionalBlock finds no match. The name the user finally enters is not checked
		// again here.
		int i = 1;
		do {
			exist = _divOps.getConditionalBlock(nextName);
			if (exist != null) {
				StringBuilder sb = new StringBuilder(originalName).append("(");
				sb.append(++i).append(")");
				nextName = sb.toString();
			}
		} while (exist != null);
		NameDialog nameDlg = new NameDialog(_parent, "Name Duplicate Conditional", true);
		nameDlg.setName(nextName);
		nameDlg.setVisible(true);
		if (nameDlg.isCanceled()) {
			return;
		}
		String newName = nameDlg.getName();
		ConditionalBlock block = _divOps.createNewConditionalBlock(newName);
		block.setDescription("Copy of " + block.getDescription());
		condToCopy.duplicateConditionals(block);
		ConditionalRefTreeNode nodeCopy = null;
		// The listener is detached while nodes are added and the structure event fires. It is
		// reattached just before the new node is selected, so only that final selection loads an
		// editor.
		_ruleTree.removeTreeSelectionListener(_ruleTreeSelectionListener);
		DefaultMutableTreeNode newNode = null;
		// For a zone target, the zone gains a reference to the new block. For an RssConditional
		// target, a clone of the block with " (copy)" appended is added to the conditional
		// instead. In both cases the new node is appended to the enclosing zone node.
		if (selNode.getUserObject() instanceof StorageZone) {
			ConditionalBlockRef zoneRef = zone.addConditionalBlock(block);
			nodeCopy = new ConditionalRefTreeNode(_ruleTree, zoneRef);
			newNode = nodeCopy;
		} else if (selNode.getUserObject() instanceof RssConditional) {
			ConditionalBlock blockCopy = block.clone();
			blockCopy.setName(block.getName() + " (copy)");
			((RssConditional) selNode.getUserObject()).addConditionalBlock(blockCopy);
			newNode = new ConditionalBlockTreeNode(_ruleTree, blockCopy);
		}
		if (newNode != null) {
			DefaultMutableTreeNode zoneNode = getZoneNodeForNode(selNode);
			zoneNode.add(newNode);
			((DefaultTreeModel) _ruleTree.getModel()).nodeStructureChanged(zoneNode);
			expandAllTreeNodes();
			_ruleTree.addTreeSelectionListener(_ruleTreeSelectionListener);
			TreePath path = new TreePath(newNode.getPath());
			_ruleTree.setSelectionPath(path);
		} else {
			_ruleTree.addTreeSelectionListener(_ruleTreeSelectionListener);
		}
	}

	/**
	 * This method actually deletes the block completely from the app, removing it from all zones.
	 */
	public void deleteConditionalAction() {
		// Deletes the block from the working copy first. It then drops the block's references from
		// every operation set by block index, and finally removes each tree node that holds either
		// the block itself or a reference to it.
		List<ConditionalBlock> existingConditionals = _divOps.getConditionalBlocks();
		SelectObjectDialog<ConditionalBlock> dialog = new SelectObjectDialog<ConditionalBlock>(_parent, "", true);
		dialog.setTitle("Select Conditional Block to Permanently Delete");
		dialog.setSelectableObjects(existingConditionals);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (dialog.isCanceled()) {
			return;
		}
		List<ConditionalBlock> selectedObjects = dialog.getSelectedObjects();
		if (selectedObjects != null && !selectedObjects.isEmpty()) {
			ConditionalBlock block = selectedObjects.get(0);
			int option = JOptionPane.showConfirmDialog(this,
					"Deleting the conditional block will permanently delete \"" + block.getName()
							+ "\" from the Diversion.\n" + "   Are you sure you want to delete " +
							block.getName() + "? ",
					"Confirm Delete Rule", JOptionPane.YES_NO_OPTION);
			if (option != JOptionPane.YES_OPTION) {
				return;
			}
			_divOps.deleteConditionalBlock(block);
			// make sure to delete all references we have, if any...
			Vector<OpSet> opSetVec = _divOps.getOperationSets();
			if (opSetVec != null) {
				for (int i = 0; i < opSetVec.size(); i++) {
					OpSet set = opSetVec.elementAt(i);
					set.removeAllConditionalBlockRefs(block.getIndex());
				}
			}
			// Find all refs to this block and remove from the tree
			// because we need to do this during an enumeration to remove
			// we create a separate list so the enumeration is not messed
			// up as we do the deletion
			Enumeration e = _root.breadthFirstEnumeration();
			List<DefaultMutableTreeNode> removalList = new ArrayList<DefaultMutableTreeNode>();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) e.nextElement();
				Object uobj = curNode.getUserObject();
				if (uobj instanceof ConditionalBlockRef &&
						((ConditionalBlockRef) uobj).getConditionalBlock() == block ||
						uobj instanceof ConditionalBlock && uobj == block) {
					removalList.add(curNode);
					// If the removed node has the current IF block's name, selection moves to its
					// parent. The path is built by appending the parent to the path of the first
					// visible row.
					if (curNode != null && _currentIfBlock != null &&
							curNode.getUserObject().toString().equals(_currentIfBlock.getName())) {
						TreePath path = _ruleTree.getPathForRow(0);
						// the selected block is being removed from the tree,
						// select the parent node instead
						path = path.pathByAddingChild((DefaultMutableTreeNode) curNode.getParent());
						_ruleTree.setSelectionPath(path);
					}
				}
			}
			// All nodes are removed first. Then one structure event fires on the root and the tree
			// is re-expanded, because a structure event resets the expanded state below the
			// changed node.
			for (int i = 0; i < removalList.size(); i++) {
				DefaultMutableTreeNode nodeToBeRemoved = removalList.get(i);
				DefaultMutableTreeNode parentNode = ((DefaultMutableTreeNode) nodeToBeRemoved.getParent());
				parentNode.remove(nodeToBeRemoved);
			}
			((DefaultTreeModel) _ruleTree.getModel()).nodeStructureChanged(_root);
			expandAllTreeNodes();
			setModified(true);
		}
	}

	/**
	 * Removes the selected IF block from the zone or conditional that holds it.
	 */
	public void removeConditionalAction() {
		// Works on _currentIfBlock as recorded by the selection handler, and on the node still
		// selected in the tree. The node's parent type decides whether the zone or the conditional
		// drops the block.
		if (_currentIfBlock == null) {
			JOptionPane.showMessageDialog(this, "No IF Block Selected.", "PriroVan - Remove IF BLOCK Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		int confirm = JOptionPane.showConfirmDialog(this,
				"<html>Remove IF Block <b>" + _currentIfBlock.getName() + "<b>",
				"PriroVan - Remove IF Block",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (confirm != JOptionPane.OK_OPTION) {
			return;
		}
		TreePath path = _ruleTree.getSelectionPath();
		DefaultMutableTreeNode parentNode = null;
		DefaultMutableTreeNode nodeToBeRemoved = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (nodeToBeRemoved == null) {
			return;
		}
		parentNode = (DefaultMutableTreeNode) nodeToBeRemoved.getParent();
		if (parentNode.getUserObject() instanceof StorageZone) {
			_currentZone.removeConditionalBlock(_currentIfBlock);
		} else if (parentNode.getUserObject() instanceof RssConditional) {
			((RssConditional) parentNode.getUserObject()).removeCondtionalObject(_currentIfBlock);
		}
		// The child index is read before removal, because getIndex returns -1 once the node is
		// detached and nodesWereRemoved needs the old index.
		_intarray[0] = parentNode.getIndex(nodeToBeRemoved);
		parentNode.remove(nodeToBeRemoved);
		((DefaultTreeModel) _ruleTree.getModel()).nodesWereRemoved(parentNode, _intarray, new Object[]{nodeToBeRemoved});
		_currentIfBlock = null;
		_renameBlockMenu.setEnabled(false);
		_duplicateBlockMenu.setEnabled(false);
		_deleteBlockMenu.setEnabled(false);
		_removeBlockMenu.setEnabled(false);
		// the selected block was removed from the tree, select the parent node instead
		path = new TreePath(parentNode.getPath());
		_ruleTree.setSelectionPath(path);
		// After the tree is patched and the parent selected, fillPanel rebuilds the whole tree
		// from the current set.
		fillPanel(_currentOpSet);
		setModified(true);
	}

	/**
	 * selectIfBlock returns the chosen block and fills the two one-slot arrays with the target
	 * node and its zone.
	 */
	public void useExistingConditionalAction() {
		DefaultMutableTreeNode treeNode[] = new DefaultMutableTreeNode[1];
		StorageZone zone[] = new StorageZone[1];
		ConditionalBlock block = selectIfBlock("Use Existing Conditional Block", false, treeNode, zone);
		if (block != null) {
			_ruleTree.removeTreeSelectionListener(_ruleTreeSelectionListener);
			DefaultMutableTreeNode newNode = null;
			// A zone target gains a new zone reference and a tree node. An RssConditional target
			// reuses the zone's existing reference to the block, or makes one, and adds it to the
			// conditional. No tree node is built in that case, so only the listener is restored
			// and the tree re-expanded.
			if (treeNode[0].getUserObject() instanceof StorageZone) {
				ConditionalBlockRef zoneRef = zone[0].addConditionalBlock(block);
				newNode = new ConditionalRefTreeNode(_ruleTree, zoneRef);
			} else if (treeNode[0].getUserObject() instanceof RssConditional) {
				ConditionalBlockRef ref = zone[0].getConditionalBlockRef(block);
				if (ref == null) {
					ref = new ConditionalBlockRef(zone[0], block);
				}
				((RssConditional) treeNode[0].getUserObject()).addConditionalBlock(ref);
			}
			if (newNode != null) {
				treeNode[0].add(newNode);
				((DefaultTreeModel) _ruleTree.getModel()).nodeStructureChanged(treeNode[0]);
				expandAllTreeNodes();
				_ruleTree.addTreeSelectionListener(_ruleTreeSelectionListener);
				TreePath path = new TreePath(newNode.getPath());
				_ruleTree.setSelectionPath(path);
			} else {
				_ruleTree.addTreeSelectionListener(_ruleTreeSelectionListener);
				expandAllTreeNodes();
			}
			setModified(true);
		}
	}

	/**
	 * Resolves the target node and its zone, and refuses the set's inactive zone. It then offers
	 * every block of the working copy in a chooser, where blocks the target already uses are
	 * listed but cannot be selected. Returns null on any refusal, on cancel, or when nothing is
	 * chosen.
	 */
	private ConditionalBlock selectIfBlock(String dlgTitle, boolean onlyFromThisObject, DefaultMutableTreeNode treeNode[],
			StorageZone[] zoneRtn) {
		treeNode[0] = getTreeNode();
		if (treeNode[0] == null || treeNode[0].getLevel() <= 0) {
			RMAIO.postError(this, "Please Select a zone!");
			return null;
		}
		DefaultMutableTreeNode zoneNode = null;
		Object nodeObject = treeNode[0].getUserObject();
		if (nodeObject instanceof StorageZone || nodeObject instanceof Conditional) {
			// use the tree node passed...
			zoneNode = treeNode[0];
		} else {
			zoneNode = getZoneNodeForNode(treeNode[0]);
		}
		zoneRtn[0] = getZoneForNode(treeNode[0]);
		// The inactive zone of the current set is identified by its index.
		if (zoneRtn[0].getIndex() == _currentOpSet.getInactiveZoneIndex()) {
			JOptionPane.showMessageDialog(this, "Cannot add existing IF to Inactive Zone.", "PriroVan - Use Existing IF Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		List<ConditionalBlock> existingConditionals = _divOps.getConditionalBlocks();
		List<ConditionalBlock> currentConditionals = null;
		ConditionalBlock duplicateBlock = null;
		// Blocks the target already uses: for a zone, those its block references point to; for an
		// RssConditional, its own blocks; for a block reference, that one block.
		if (nodeObject instanceof StorageZone) {
			currentConditionals = new ArrayList<ConditionalBlock>();
			List<ConditionalBlockRef> zoneRefs = zoneRtn[0].getConditionalBlockRefs(null);
			for (int i = 0; i < zoneRefs.size(); i++) {
				ConditionalBlockRef ref = zoneRefs.get(i);
				if (ref != null) {
					currentConditionals.add(ref.getConditionalBlock());
				}
			}
		} else if (nodeObject instanceof RssConditional) {
			RssConditional cond = (RssConditional) nodeObject;
			currentConditionals = cond.getContitionalBlocks();
			// The conditional's parent block is also barred, so a block cannot be placed inside
			// itself.
			duplicateBlock = cond.getParent();
		} else if (nodeObject instanceof ConditionalBlockRef) {
			ConditionalBlockRef ref = (ConditionalBlockRef) nodeObject;
			currentConditionals = new ArrayList<ConditionalBlock>();
			currentConditionals.add(ref.getConditionalBlock());
		}
		List<ConditionalBlock> condList = new ArrayList<ConditionalBlock>();
		List<ConditionalBlock> skipList = new ArrayList<ConditionalBlock>();
		for (int i = 0; i < existingConditionals.size(); i++) {
			ConditionalBlock block = existingConditionals.get(i);
			boolean exists = conditionalUsed(block, currentConditionals, nodeObject, zoneRtn[0]);
			if (block == duplicateBlock) {
				// this is a duplicate, not allowed to be selected
				exists = true;
			}
			if (!exists) {
				condList.add(block);
			} else {
				skipList.add(block);
			}
		}
		if (condList.isEmpty()) {
			JOptionPane.showMessageDialog(this, "No other existing Conditional Blocks available to add to this Diversion.",
					"Use Existing IF", JOptionPane.INFORMATION_MESSAGE);
			return null;
		} else {
			SelectObjectDialog<ConditionalBlock> dialog = new SelectObjectDialog<ConditionalBlock>(_parent, dlgTitle, true);
			List<ConditionalBlock> objectList = new ArrayList<ConditionalBlock>();
			objectList.addAll(condList);
			RMASort.quickSort(objectList);
			// Available blocks come first, sorted, followed by the barred ones, sorted, and the
			// barred positions are passed as disabled. Example: 3 available and 2 barred give a
			// list of 5 with disabled indexes {3, 4}.
			int skipStartingIndex = condList.size();
			// now do skip list...
			RMASort.quickSort(skipList);
			objectList.addAll(skipList);
			int skipIndexes[] = new int[skipList.size()];
			for (int i = 0; i < skipIndexes.length; i++) {
				skipIndexes[i] = skipStartingIndex + i;
			}
			dialog.setSelectableObjects(objectList, skipIndexes);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isCanceled()) {
				return null;
			}
			List<ConditionalBlock> selectedObjects = dialog.getSelectedObjects();
			ConditionalBlock block = null;
			if (selectedObjects != null && !selectedObjects.isEmpty()) {
				block = selectedObjects.get(0);
			}
			return block;
		}
	}

	/**
	 * A block counts as used when a block with the same index appears in the list. The parent
	 * object and zone arguments play no part, and a null list means nothing is used.
	 */
	private boolean conditionalUsed(ConditionalBlock block, List<ConditionalBlock> currentConditionals, Object parentObject,
			StorageZone zone) {
		// first check the reference list
		if (currentConditionals != null) {
			for (int i = 0; i < currentConditionals.size(); i++) {
				ConditionalBlock cb = currentConditionals.get(i);
				if (cb != null) {
					if (block.getIndex() == cb.getIndex()) {
						// exists...
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @category Menu Action set when MenuItem is set the code actions it performs
	 */
	private void renameConditionalAction() {
		// Renames the IF block recorded by the selection handler. The dialog gets the block's
		// current name and description plus the names of all blocks in the working copy. Only the
		// selected node is refreshed afterwards.
		if (_currentIfBlock == null) {
			RMAIO.postError(this, "Must select a valid IF Block!");
			_renameBlockMenu.setEnabled(false);
			return;
		}
		RenameDlg renameDlg = new RenameDlg(_parent, "Rename IF Block", true);
		renameDlg.setNameFieldDocument(new DssPathnamePartDocument());
		renameDlg.removeFileComponents();
		renameDlg.setName(_currentIfBlock.getName());
		renameDlg.setDescription(_currentIfBlock.getDescription());
		List<ConditionalBlock> existingConditionals = _divOps.getConditionalBlocks();
		List<String> existingNames = new ArrayList<String>();
		for (int i = 0; i < existingConditionals.size(); i++) {
			ConditionalBlock block = existingConditionals.get(i);
			existingNames.add(block.getName());
		}
		renameDlg.setExistingNames(existingNames);
		renameDlg.setVisible(true);
		if (renameDlg.getCanceled()) {
			return;
		}
		_currentIfBlock.setName(renameDlg.getName());
		_currentIfBlock.setDescription(renameDlg.getDescription());
		TreePath path = _ruleTree.getSelectionPath();
		TreeNode treeNode = (TreeNode) path.getLastPathComponent();
		((DefaultTreeModel) _ruleTree.getModel()).nodeChanged(treeNode);
		setModified(true);
	}

	/**
	 * @category Menu Action set when MenuItem is set the code actions it performs
	 */
	private void newConditionalAction() {
		// Creates a new IF construct from a name dialog. If a block-reference node is selected, a
		// new conditional with that name is added to the block. Otherwise a new block with that
		// name, holding one conditional, is created in the working copy, and a reference to it is
		// made for the selected node's zone. A duplicate block name reports an error and hands
		// over to addIfCondition, which asks again. With nothing selected, the root is used.
		TreePath path = _ruleTree.getSelectionPath();
		DefaultMutableTreeNode parentNode = null;
		DefaultMutableTreeNode selectedNode = null;
		if (path == null) {
			parentNode = _root;
		} else {
			parentNode = selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (parentNode == null) {
				parentNode = _root;
			}
		}
		if (parentNode == null) {
			return;
		}
		Object userObject = parentNode.getUserObject();
		String dlgTitle = "New IF Block";
		if (userObject instanceof ConditionalBlockRef) {
			dlgTitle = "New IF Conditional";
		}
		NameDialog dlg = new NameDialog(_parent, dlgTitle, true, 2);
		dlg.setVisible(true);
		if (dlg.isCanceled()) {
			return;
		}
		DefaultMutableTreeNode nodeToSelect = null;
		ConditionalBlockRef ifRef = null;
		// create a conditional
		Conditional cond = new RssConditional(0);
		// The zone is resolved from the chosen node, so the branches below register the block with
		// the zone that contains that node.
		_currentZone = getZoneForNode(parentNode);
		if (userObject instanceof ConditionalBlockRef) {
			ConditionalBlockRef blockRef = (ConditionalBlockRef) userObject;
			ConditionalBlock block = blockRef.getConditionalBlock();
			// add the conditional to the block since this is a conditional node
			cond.setName(dlg.getName());
			cond.setDescription(dlg.getDescription());
			ConditionalTreeNode node = new ConditionalTreeNode(_ruleTree, cond);
			parentNode.add(node);
			block.addConditional(cond);
			nodeToSelect = node;
		} else {
			// at this point we are a zone, or a ConditionalTreeNode
			ConditionalBlock ibcopy = _divOps.getConditionalBlock(dlg.getName());
			if (ibcopy != null) {
				RMAIO.postError(this, "A Conditional Block with the name\n" + dlg.getName() + " already exists!\n");
				addIfCondition();
				return;
			}
			ConditionalBlock block = _divOps.createNewConditionalBlock(dlg.getName());
			block.setDescription(dlg.getDescription());
			block.addConditional(cond);
			ConditionalRefTreeNode nodeCopy = null;
			// Outside a conditional, the zone itself registers the reference. Under a Conditional
			// node, only a standalone reference is built here, and it is added to that
			// RssConditional further down.
			if (!(userObject instanceof Conditional)) {
				ConditionalBlockRef zoneRef = _currentZone.addConditionalBlock(block);
				ifRef = zoneRef;
				nodeCopy = new ConditionalRefTreeNode(_ruleTree, zoneRef);
			} else {
				ConditionalBlockRef zoneRef = new ConditionalBlockRef(_currentZone, block);
				ifRef = zoneRef;
				nodeCopy = new ConditionalRefTreeNode(_ruleTree, zoneRef);
			}
			nodeToSelect = nodeCopy;
		}
		// if we are working with the currentRuleRef or is a Conditional,
		// put the new node "after" this treeNode
		DefaultMutableTreeNode ifConditionalNode =
				(DefaultMutableTreeNode) nodeToSelect.getChildAt(nodeToSelect.getChildCount() - 1);
		// The last child of the new node, taken just above, is the node selected at the end, so
		// the new node must already have a child at that point.
		DefaultTreeModel model = (DefaultTreeModel) _ruleTree.getModel();
		TreePath newNodePath = null;
		// Placement depends on the target type. After a rule, the block goes right after it among
		// its siblings: a rule at index 2 gives the block index 3. Under an RssConditional, the
		// reference is added to the model, but the node is never put in the tree, so getIndex
		// returns -1 and no insert event fires. Under a block reference, the conditional node was
		// already added above. Otherwise the block is appended to the selected node.
		if (userObject instanceof OpRuleRef) {
			parentNode = (DefaultMutableTreeNode) parentNode.getParent();
			_intarray[0] = parentNode.getIndex(selectedNode);
			// add one to get the "next" node
			_intarray[0]++;
			parentNode.insert(nodeToSelect, _intarray[0]);
		} else if (userObject instanceof RssConditional) {
			RssConditional ssCond = (RssConditional) userObject;
			// need to insert the Ref of item we added above...
			ssCond.addConditionalBlock(ifRef);
			_intarray[0] = parentNode.getIndex(nodeToSelect);
		} else if (userObject instanceof ConditionalBlockRef) {
			_intarray[0] = parentNode.getIndex(ifConditionalNode);
		} else {
			parentNode.add(nodeToSelect);
			_intarray[0] = parentNode.getIndex(nodeToSelect);
		}
		if (_intarray[0] != -1) {
			model.nodesWereInserted(parentNode, _intarray);
		}
		setModified(true);
		expandAllTreeNodes();
		newNodePath = new TreePath(ifConditionalNode.getPath());
		_ruleTree.setSelectionPath(newNodePath);
		_ruleTree.scrollPathToVisible(newNodePath);
	}

	/**
	 * Adds a conditional of the given type to the nearest enclosing IF block. Type 1 is the
	 * else-if kind used by addElseIfCondition, and type 2 the else kind used by addElseCondition.
	 * The walk up from the selected node stops at the first node holding a block or block
	 * reference, and returns without change if it passes the top.
	 */
	public void addConditional(int conditionalType) {
		TreePath path = _ruleTree.getSelectionPath();
		if (path == null) {
			return;
		}
		boolean isElseIfCondition = conditionalType == 1;
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();
		DefaultMutableTreeNode orig = parentNode;
		if (parentNode == null) {
			return;
		}
		// search for the nearest ConditionalBlockRef parent, can start with the zone selected or Conditional selected
		Object parentObject = null;
		while (!((parentObject = orig.getUserObject()) instanceof ConditionalBlockRef) &&
				!(parentObject instanceof ConditionalBlock)) {
			orig = (DefaultMutableTreeNode) orig.getParent();
			if (orig == null) {
				return;
			}
		}
		RssConditional c = new RssConditional(conditionalType);
		ConditionalTreeNode elseNode = new ConditionalTreeNode(_ruleTree, c);
		ConditionalBlock blk = null;
		if (parentObject instanceof ConditionalBlock) {
			blk = (ConditionalBlock) parentObject;
		} else {
			ConditionalBlockRef ref = (ConditionalBlockRef) parentObject;
			blk = ref.getConditionalBlock();
		}
		// special case of adding an "else if" block, need to find the place for it
		if (isElseIfCondition && parentNode instanceof ConditionalTreeNode) {
			// An else-if chosen on a ConditionalTreeNode is placed right after the selected
			// conditional, using its tree position as the block position: a selection at child
			// index 1 gives index 2. This relies on the tree listing the block's children in the
			// same order as its conditionals.
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) parentNode.getParent();
			int index = parent.getIndex(parentNode);
			blk.addConditional(++index, c);
		} else {
			blk.addConditional(c);
		}
		DefaultTreeModel model = (DefaultTreeModel) _ruleTree.getModel();
		Object parentObj = orig.getUserObject();
		if (parentObj instanceof OpRuleRef) {
			TreeNode p = orig.getParent();
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) p;
			_intarray[0] = treeNode.getIndex(orig);
			_intarray[0]++;
			treeNode.insert(elseNode, _intarray[0]);
			model.nodesWereInserted(treeNode, _intarray);
			setModified(true);
		} else {
			// The block node is asked to update and its structure event is fired, so the tree
			// shows the added conditional.
			ConditionalBlockTreeNode node = (ConditionalBlockTreeNode) orig;
			node.update();
			model.nodeStructureChanged(orig);
			setModified(true);
		}
		expandAllTreeNodes();
		path = new TreePath(elseNode.getPath());
		_ruleTree.setSelectionPath(path);
	}

	/**
	 * Follows the same flow as newConditionalAction, with two differences: it returns when nothing
	 * is selected instead of using the root, and after inserting next to a rule it reports the
	 * insert on the rule's parent node. It is also the retry path after a duplicate-name error, so
	 * each duplicate name asks again until a unique name is given or the dialog is cancelled.
	 */
	public void addIfCondition() {
		TreePath path = _ruleTree.getSelectionPath();
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (parentNode == null) {
			return;
		}
		Object userObject = parentNode.getUserObject();
		String dlgTitle = "New IF Block";
		if (userObject instanceof ConditionalBlockRef) {
			dlgTitle = "New IF Conditional";
		}
		NameDialog dlg = new NameDialog(_parent, dlgTitle, true, 2);
		dlg.setVisible(true);
		if (dlg.isCanceled()) {
			return;
		}
		DefaultMutableTreeNode nodeToSelect = null;
		ConditionalBlockRef ifRef = null;
		// create a conditional
		Conditional cond = new RssConditional(0);
		_currentZone = getZoneForNode(parentNode);
		if (userObject instanceof ConditionalBlockRef) {
			ConditionalBlockRef blockRef = (ConditionalBlockRef) userObject;
			ConditionalBlock block = blockRef.getConditionalBlock();
			// add the conditional to the block since this is a conditional node
			cond.setName(dlg.getName());
			cond.setDescription(dlg.getDescription());
			ConditionalTreeNode node = new ConditionalTreeNode(_ruleTree, cond);
			parentNode.add(node);
			block.addConditional(cond);
			nodeToSelect = node;
		} else {
			// at this point we are a zone, or a ConditionalTreeNode
			ConditionalBlock ibcopy = _divOps.getConditionalBlock(dlg.getName());
			if (ibcopy != null) {
				RMAIO.postError(this, "A Conditional Block with the name\n" + dlg.getName() + " already exists!\n");
				addIfCondition();
				return;
			}
			ConditionalBlock block = _divOps.createNewConditionalBlock(dlg.getName());
			block.setDescription(dlg.getDescription());
			block.addConditional(cond);
			ConditionalRefTreeNode nodeCopy = null;
			if (!(userObject instanceof Conditional)) {
				ConditionalBlockRef zoneRef = _currentZone.addConditionalBlock(block);
				ifRef = zoneRef;
				nodeCopy = new ConditionalRefTreeNode(_ruleTree, zoneRef);
			} else {
				ConditionalBlockRef zoneRef = new ConditionalBlockRef(_currentZone, block);
				ifRef = zoneRef;
				nodeCopy = new ConditionalRefTreeNode(_ruleTree, zoneRef);
			}
			nodeToSelect = nodeCopy;
		}
		// if we are working with the currentRuleRef or is a Conditional,
		// put the new node "after" this treeNode
		DefaultMutableTreeNode ifConditionalNode =
				(DefaultMutableTreeNode) nodeToSelect.getChildAt(nodeToSelect.getChildCount() - 1);
		DefaultTreeModel model = (DefaultTreeModel) _ruleTree.getModel();
		TreePath newNodePath = null;
		if (userObject instanceof OpRuleRef) {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) parentNode.getParent();
			_intarray[0] = parent.getIndex(parentNode);
			// add one to get the "next" node
			_intarray[0]++;
			parent.insert(nodeToSelect, _intarray[0]);
			parentNode = parent;
		} else if (userObject instanceof RssConditional) {
			RssConditional ssCond = (RssConditional) userObject;
			// need to insert the Ref of item we added above...
			ssCond.addConditionalBlock(ifRef);
			_intarray[0] = parentNode.getIndex(nodeToSelect);
		} else if (userObject instanceof ConditionalBlockRef) {
			_intarray[0] = parentNode.getIndex(ifConditionalNode);
		} else {
			parentNode.add(nodeToSelect);
			_intarray[0] = parentNode.getIndex(nodeToSelect);
		}
		if (_intarray[0] != -1) {
			model.nodesWereInserted(parentNode, _intarray);
		}
		setModified(true);
		expandAllTreeNodes();
		newNodePath = new TreePath(ifConditionalNode.getPath());
		_ruleTree.setSelectionPath(newNodePath);
		_ruleTree.scrollPathToVisible(newNodePath);
	}

	/**
	 * Adds an else-if right after the selected conditional when one is selected, otherwise to the
	 * block without a position.
	 */
	public void addElseIfCondition() {
		addConditional(1);
	}

	/**
	 * Adds an else conditional, passed to the block without a position.
	 */
	public void addElseCondition() {
		addConditional(2);
	}

	/**
	 * Casts the user object of the node found by getZoneNodeForNode, which falls back to _root.
	 * _root must therefore hold a zone whenever the node has no zone ancestor.
	 */
	public StorageZone getZoneForNode(DefaultMutableTreeNode treeNode) {
		DefaultMutableTreeNode zoneNode = getZoneNodeForNode(treeNode);
		if (zoneNode != null) {
			return (StorageZone) zoneNode.getUserObject();
		}
		return null;
	}

	/**
	 * Walks parent links recursively until a node holds a StorageZone. Running past the top
	 * returns _root, and so does a null argument.
	 */
	protected DefaultMutableTreeNode getZoneNodeForNode(DefaultMutableTreeNode treeNode) {
		if (treeNode == null) {
			return _root;
		}
		Object o = treeNode.getUserObject();
		if (o instanceof StorageZone) {
			return treeNode;
		}
		return getZoneNodeForNode((DefaultMutableTreeNode) treeNode.getParent());
	}

	/**
	 * @category Menu Action set when MenuItem is set the code actions it performs
	 *           Removes the current rule from the zone or conditional that holds it.
	 */
	private void removeRuleAction() {
		// Needs a current rule or reference from the selection handler and a selected node. The
		// node's parent decides whether the zone or the RssConditional drops the rule, and the
		// rule object is removed when known, otherwise the reference. The tree is then rebuilt by
		// fillPanel rather than patched.
		if (_currentRule == null && _currentRuleRef == null) {
			JOptionPane.showMessageDialog(this, "No Rule Selected.", "PriroVan - Remove Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		TreePath path = _ruleTree.getSelectionPath();
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) path.getParentPath().getLastPathComponent();
		String ruleName = null;
		if (_currentRule != null) {
			ruleName = _currentRule.getName();
		} else {
			ruleName = _currentRuleRef.getName();
		}
		int result = JOptionPane.showConfirmDialog(this,
				"Remove Rule \"" + ruleName + "\"" +
						" from \"" + parentNode.getUserObject().toString() + "\"",
				"PriroVan - Remove Rule",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (result != JOptionPane.OK_OPTION) {
			return;
		}
		if (parentNode.getUserObject() instanceof StorageZone) {
			if (_currentRule != null) {
				_currentZone.removeRule(_currentRule);
			} else {
				_currentZone.removeRule(_currentRuleRef);
			}
		} else if (parentNode.getUserObject() instanceof RssConditional) {
			if (_currentRule != null) {
				((RssConditional) parentNode.getUserObject()).removeRule(_currentRule);
			} else {
				((RssConditional) parentNode.getUserObject()).removeRule(_currentRuleRef);
			}
		}
		_currentRuleRef = null;
		_currentRule = null;
		fillPanel(_currentOpSet);
		setModified(true);
	}

	/**
	 * @category Menu Action set when MenuItem is set the code actions it performs
	 *           Permanently deletes the selected rules from this Diversion.
	 */
	private void deleteRuleAction() {
		// Offers every rule of the working copy in a multi-select chooser and confirms with their
		// names, one per line. For example, rules A and B are listed as "A" and "B" on separate
		// lines. Once confirmed, all of them are deleted.
		Vector vec = getLocalAndDownstreamRules();
		ExistingRuleDlg dlg = new ExistingRuleDlg(_parent, true);
		dlg.setTitle("Select Rule(s) to Permanently Delete from all Zones");
		dlg.setMultipleDelete();
		dlg.setRules(vec, null);
		dlg.setAddRuleToAllZonesChckbx(false);
		dlg.setDefaultController(_divOps.getController());
		dlg.setLocation();
		dlg.setVisible(true);
		if (dlg.isCanceled()) {
			return;
		}
		ArrayList<OpRule> ruleList = dlg.getSelectedRules();
		if (ruleList.isEmpty()) {
			return;
		}
		String rulesStr = "";
		for (int i = 0; i < ruleList.size(); i++) {
			rulesStr += ruleList.get(i).getName() + "\n";
		}
		if (rulesStr.length() > 0) {
			int option = JOptionPane.showConfirmDialog(this,
					"Deleting operating rules will permanently delete them from this Diversion\n\nAre you sure you want to delete:\n " + rulesStr,
					"Confirm Delete Rule", JOptionPane.YES_NO_OPTION);
			if (option != JOptionPane.YES_OPTION) {
				return;
			}
			deleteRules(_divOps, ruleList, true);
		}
	}

	/**
	 * @category delete the list of rules
	 */
	public void deleteRules(DiversionOp divOps, List<OpRule> deleteRules, boolean fireTreeStructureChanged) {
		// Each rule goes through mDeleteRule with the tree refresh on, so the tree is rebuilt and
		// re-expanded once per deleted rule.
		for (int i = 0; i < deleteRules.size(); i++) {
			OpRule rule = deleteRules.get(i);
			mDeleteRule(divOps, rule, true);
		}
	}

	/**
	 * Deletes the rule from the diversion operations, its operation sets, the tree and the system.
	 */
	public void mDeleteRule(DiversionOp divOps, OpRule opRule, boolean fireTreeStructureChanged) {
		// The index and controller are read before the rule leaves the working copy, and are used
		// afterwards for the set, controller and tree cleanup.
		int opRuleIndex = opRule.getIndex();
		OpController opController = opRule.getController();
		divOps.deleteOpRule(opRule);
		// plain downstream rules are not held by operation sets or zones
		if (!(opRule instanceof DownstreamOpRule) || opRule instanceof DownstreamCntrlOpRule) {
			// remove the rule from the operation sets
			Vector vec = null;
			vec = divOps.getOperationSets();
			// With no operation sets, the method returns here, skipping the system deletion, the
			// tree refresh and setModified below.
			if (vec == null) {
				return;
			}
			for (int i = 0; i < vec.size(); i++) {
				OpSet set = (OpSet) vec.elementAt(i);
				// Every set drops its references matching both the controller index and the rule
				// index.
				set.removeAllRuleRef(opController.getIndex(), opRuleIndex);
			}
			opController.deleteRule(opRuleIndex);
			// find this rule in any children and remove
			// because we need to do this during an enumeration to remove
			// we create a separate list so the enumeration is not messed
			// up as when we do the deletion
			Enumeration e = _root.breadthFirstEnumeration();
			Vector removalVec = new Vector();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) e.nextElement();
				Object uobj = curNode.getUserObject();
				// Nodes match by identity with the rule object, so every reference node for this
				// rule is collected, wherever it sits.
				if (uobj instanceof OpRuleRef && ((OpRuleRef) uobj).getRule() == opRule) {
					removalVec.add(curNode);
					if (curNode != null && _currentRule != null &&
							curNode.getUserObject().toString().equals(_currentRule.getName())) {
						TreePath path = _ruleTree.getPathForRow(0);
						// reset our current selected rule as it is being removed from the tree
						// instead reset to use the parent node
						path = path.pathByAddingChild((DefaultMutableTreeNode) curNode.getParent());
						_ruleTree.setSelectionPath(path);
					}
				}
			}
			for (int i = 0; i < removalVec.size(); i++) {
				DefaultMutableTreeNode nodeToBeRemoved = (DefaultMutableTreeNode) removalVec.elementAt(i);
				DefaultMutableTreeNode parentNode = ((DefaultMutableTreeNode) nodeToBeRemoved.getParent());
				parentNode.remove(nodeToBeRemoved);
			}
		}
		// if downstream rule then must be deleted from model
		RssSystem system = ((Element) divOps.getDiversionElement()).getSystem();
		// Rules tied to system-level parents are also removed from the system. Downstream rules go
		// by location ID and parent index, where a plain downstream rule uses its own index and a
		// control rule its parent rule index. Hydropower and tandem rules go by their parent
		// index.
		if (opRule instanceof DownstreamOpRule) {
			int parentRuleIndex = opRule.getIndex();
			if (opRule instanceof DownstreamCntrlOpRule) {
				parentRuleIndex = ((DownstreamCntrlOpRule) opRule).getParentRuleIndex();
			}
			system.deleteDownstreamOpRule(((DownstreamOpRule) opRule).getDownstreamControlLocationID(),
					parentRuleIndex);
		} else if (opRule instanceof SystemHydropowerOpRule) {
			int parentRuleIndex = ((SystemHydropowerOpRule) opRule).getParentRuleIndex();
			system.deleteSystemHydropowerRule(parentRuleIndex);
		} else if (opRule instanceof TandemSysOpRule) {
			int parentRuleIndex = ((TandemSysOpRule) opRule).getParentIndex();
			system.deleteTandemOpParent(parentRuleIndex);
		}
		if (fireTreeStructureChanged && _ruleTree != null) {
			((DefaultTreeModel) _ruleTree.getModel()).nodeStructureChanged(_root);
			expandAllTreeNodes();
		}
		setModified(true);
	}

	/**
	 * @category Menu Action set when MenuItem is set the code actions it performs
	 */
	public void useExistingRuleAction() {
		// Adds an existing rule to the selected zone or conditional; a block, block-reference or
		// rule node is replaced by its parent first. Plain downstream rules are always offered.
		// Any other rule is barred when the target's primary rules hold one with the same index
		// and the same controller object.
		DefaultMutableTreeNode treeNode = getTreeNode();
		Object nodeObject = treeNode.getUserObject();
		if (nodeObject instanceof ConditionalBlock || nodeObject instanceof ConditionalBlockRef) {
			treeNode = (DefaultMutableTreeNode) treeNode.getParent();
		} else if (nodeObject instanceof OpRuleRef) {
			treeNode = (DefaultMutableTreeNode) treeNode.getParent();
		}
		nodeObject = treeNode.getUserObject();
		DefaultMutableTreeNode zoneNode = null;
		if (nodeObject instanceof StorageZone || nodeObject instanceof Conditional) {
			// use the tree node passed...
			zoneNode = treeNode;
		} else {
			zoneNode = getZoneNodeForNode(treeNode);
		}
		StorageZone zone = getZoneForNode(treeNode);
		List<OpRule> allRules = getLocalAndDownstreamRules();
		List<OpRule> currentRules = null;
		if (nodeObject instanceof StorageZone) {
			currentRules = ((StorageZone) nodeObject).getPrimaryRules(null);
		} else if (nodeObject instanceof RssConditional) {
			currentRules = ((RssConditional) nodeObject).getPrimaryRules(null);
		} else {
			// Any other target node is compared with the primary rules of its zone.
			currentRules = zone.getPrimaryRules(null);
		}
		int refSize = currentRules.size();
		List<OpRule> ruleList = new ArrayList<OpRule>();
		List<OpRule> notAllowedRuleList = new ArrayList<OpRule>();
		for (int i = 0; i < allRules.size(); i++) {
			Object ruleObject = allRules.get(i);
			if (ruleObject instanceof DownstreamOpRule && !(ruleObject instanceof DownstreamCntrlOpRule)) {
				ruleList.add((DownstreamOpRule) ruleObject);
			} else {
				OpRule rule = (OpRule) ruleObject;
				boolean found = false;
				for (int j = 0; j < refSize; j++) {
					OpRule real = currentRules.get(j);
					if (real != null && rule.getIndex() == real.getIndex()
							&& rule.getController() == real.getController()) {
						found = true;
						break;
					}
				}
				if (!found) {
					ruleList.add(rule);
				} else {
					notAllowedRuleList.add(rule);
				}
			}
		}
		if (ruleList.isEmpty()) {
			JOptionPane.showMessageDialog(this, "No other existing rules available to add to this Diversion.",
					"Use Existing Rule", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		ExistingRuleDlg dlg = null;
		// Under a block reference or conditional, the chooser is built with its third argument
		// false. The add-to-all-zones box is unchecked either way.
		if (nodeObject instanceof ConditionalBlockRef || nodeObject instanceof RssConditional) {
			dlg = new ExistingRuleDlg(_parent, true, false);
		} else {
			dlg = new ExistingRuleDlg(_parent, true);
		}
		dlg.setAddRuleToAllZonesChckbx(false);
		dlg.setRules(ruleList, notAllowedRuleList);
		dlg.setDefaultController(_divOps.getController());
		dlg.setLocation();
		dlg.setVisible(true);
		if (dlg.isCanceled()) {
			return;
		}
		OpRule rule = dlg.getSelectedRule();
		if (rule == null) {
			return;
		}
		// Choosing a plain downstream rule creates a new DownstreamCntrlOpRule under this
		// diversion's controller, with the same name and location. copyParentInto fills it from
		// the chosen rule, and the new rule is what gets added.
		if (rule instanceof DownstreamOpRule && !(rule instanceof DownstreamCntrlOpRule)) {
			// create a copy and add to our Diversion
			DownstreamOpRule opRule = (DownstreamOpRule) rule;
			DownstreamCntrlOpRule ref = (DownstreamCntrlOpRule) _divOps.getController().newRule("Downstream Control Function", rule.getName(),
					opRule.getDownstreamControlLocationID());
			ref.copyParentInto(opRule);
			rule = ref;
		}
		if (rule != null) {
			OpRuleRef ref = null;
			Object userObject = treeNode.getUserObject();
			boolean isConditional = false;
			// A zone target adds through _currentZone, so the selection handler must have set that
			// field to this zone.
			if (userObject instanceof StorageZone) {
				ref = _currentZone.addRule(rule);
			} else if (userObject instanceof RssConditional) {
				ref = ((RssConditional) userObject).addRule(rule);
				isConditional = true;
			}
			// When the user asked for all zones, the method returns after recording the rule and
			// disposing the dialog. It does not touch the tree or the modified flag.
			if (dlg.addToAllZones()) {
				_currentRule = rule;
				dlg.dispose();
				return;
			}
			// Only zone targets get a new leaf, placed by searching from _root for the node whose
			// user object is the zone. For conditional targets the tree is not extended here.
			if (!isConditional) {
				_ruleTree.removeTreeSelectionListener(_ruleTreeSelectionListener);
				ruleChangedUpdateParent((DefaultTreeModel) _ruleTree.getModel(), _root, zoneNode.getUserObject(), ref);
				expandAllTreeNodes();
				_ruleTree.addTreeSelectionListener(_ruleTreeSelectionListener);
			}
			// The last child of the target node is selected; for a zone target this is the leaf
			// just appended.
			int row = zoneNode.getChildCount() - 1;
			if (row >= 0) {
				DefaultMutableTreeNode nodeToSelect = (DefaultMutableTreeNode) zoneNode.getChildAt(row);
				TreePath path = new TreePath(nodeToSelect.getPath());
				_ruleTree.setSelectionPath(path);
			}
			setModified(true);
		} else {
			JOptionPane.showMessageDialog(this, "Failed to associate rule.", "New Rule Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Depth-first search for the node whose user object is ruleObject, compared by identity. The
	 * node found gets a new leaf holding the reference, and a structure event fires on it or on
	 * its parent. Children that are ConditionalTreeNodes are never matched directly but are still
	 * searched.
	 */
	public void ruleChangedUpdateParent(DefaultTreeModel ruleTreeModel, DefaultMutableTreeNode parentNode, Object ruleObject,
			OpRuleRef ref) {
		if (parentNode == null) {
			return;
		}
		int sz = parentNode.getChildCount();
		if (parentNode.getUserObject() == ruleObject) {
			// we made it!
			DefaultMutableTreeNode newchild = new DefaultMutableTreeNode(ref);
			newchild.setAllowsChildren(false);
			parentNode.add(newchild);
			int index = parentNode.getIndex(newchild);
			ruleTreeModel.nodeStructureChanged(parentNode);
			return;
		}
		for (int i = 0; i < sz; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentNode.getChildAt(i);
			if (!(node instanceof ConditionalTreeNode) && node.getUserObject() == ruleObject) {
				DefaultMutableTreeNode newchild = new DefaultMutableTreeNode(ref);
				newchild.setAllowsChildren(false);
				node.add(newchild);
				ruleTreeModel.nodeStructureChanged(parentNode);
				return;
			} else {
				ruleChangedUpdateParent(ruleTreeModel, node, ruleObject, ref);
			}
		}
	}

	/**
	 * @category Menu Action set when MenuItem is set the code actions it performs
	 */
	private void renameRuleAction() {
		// Renames the rule recorded by the selection handler, giving the dialog the names of all
		// rules in the working copy. The whole tree gets a structure event because one rule can
		// appear under several reference nodes. The saved path is selected again afterwards.
		if (_currentRule == null) {
			JOptionPane.showMessageDialog(this, "No Rule Selected.", "PriroVan - Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		NameDialog nameDlg = new NameDialog(_parent, "Rename Rule", true);
		nameDlg.setNameFieldDocument(new DssPathnamePartDocument());
		nameDlg.setName(_currentRule.getName());
		nameDlg.setDescription(_currentRule.getDescription());
		Vector vec = getLocalAndDownstreamRules();
		int len = vec.size();
		List<String> existingNames = new ArrayList<String>(len);
		for (int i = 0; i < len; i++) {
			OpRule rule = (OpRule) vec.get(i);
			existingNames.add(rule.getName());
		}
		nameDlg.setExistingNames(existingNames);
		nameDlg.setVisible(true);
		if (nameDlg.isCanceled()) {
			return;
		}
		_currentRule.setName(nameDlg.getName());
		_currentRule.setDescription(nameDlg.getDescription());
		TreePath path = _ruleTree.getSelectionPath();
		((DefaultTreeModel) _ruleTree.getModel()).nodeStructureChanged(_root);
		expandAllTreeNodes();
		setModified(true);
		_ruleTree.setSelectionPath(path);
	}

	/**
	 * @category checker return all Rules and DownstreamOpRules
	 */
	public Vector<OpRule> getLocalAndDownstreamRules() {
		return _divOps.getRules();
	}

	/**
	 * @category Rule Creation methods
	 */
	private void newRuleAction() {
		// Loops on the rule dialog until the chosen controller has no rule with the entered name,
		// or the user cancels. OK on the uniqueness message shows the dialog again. Uniqueness is
		// checked within the chosen controller only.
		DefaultMutableTreeNode treeNode = null;
		OpRule rule = null;
		String name = "";
		OpController controller = null;
		while (true) {
			_currentOpSet = (OpSet) _opSetCombo.getSelectedItem();
			if (_currentOpSet == null) {
				JOptionPane.showMessageDialog(this, "Create Operation Set before creating rules.",
						"PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			treeNode = getTreeNode();
			// One RuleDlg is created lazily and reused, and its rule list is refreshed from the
			// working copy before every showing.
			if (_ruleDlg == null) {
				_ruleDlg = new RuleDlg(_parent, true, _divOps);
			}
			_ruleDlg.setResOpSetRules(_divOps);
			if(_parent instanceof ReservoirJFrame){
				_ruleDlg.setDownstreamLocationVec(((ReservoirJFrame) _parent).getDownStreamLocationVec());
			}
			_ruleDlg.setVisible(true);
			// The name is read and trimmed before the cancel check. The trimmed name is what the
			// uniqueness check and newRule use.
			name = _ruleDlg.getName().trim();
			if (_ruleDlg.isCanceled()) {
				return;
			}
			controller = _ruleDlg.getSelectedController();
			if (controller == null) {
				JOptionPane.showMessageDialog(this, "No Release Location selected for Rule.", "PriroVan - New Rule Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (_parent != null) {
				_parent.toFront();
			}
			rule = controller.getRule(name);
			if (rule == null) {
				break;
			}
			int option = JOptionPane.showConfirmDialog(this, "The rule name has to be unique.\nPlease enter a new name.", "",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if (option == JOptionPane.OK_OPTION) {
				continue;
			} else {
				return;
			}
		}
		rule = controller.newRule(_ruleDlg.getRuleType(), name, _ruleDlg.getDnstrmNodeIndex());
		if (rule != null) {
			// The target is normalised: a block node is replaced by its parent, then a rule node
			// by its parent, leaving a zone or conditional node.
			if (treeNode.getUserObject() instanceof ConditionalBlock) {
				treeNode = (DefaultMutableTreeNode) treeNode.getParent();
			}
			if (treeNode.getUserObject() instanceof OpRuleRef) {
				treeNode = (DefaultMutableTreeNode) treeNode.getParent();
			}
			OpRuleRef ref = null;
			// A new demand rule gets a ConstantRelease on the same controller as its initial inner
			// rule.
			if (rule instanceof DiversionDemandOpRule) {
				ConstantRelease cr = new ConstantRelease(controller);
				((DiversionDemandOpRule) rule).setRule(cr);
			}
			Object userObject = treeNode.getUserObject();
			boolean isConditional = false;
			if (userObject instanceof StorageZone) {
				ref = _currentZone.addRule(rule);
			} else if (userObject instanceof RssConditional) {
				ref = ((RssConditional) userObject).addRule(rule);
				isConditional = true;
			}
			// A target that is neither a zone nor an RssConditional gets no reference. The method
			// ends here, with the rule already created in the controller.
			if (ref == null) {
				return;
			}
			_ruleTree.removeTreeSelectionListener(_ruleTreeSelectionListener);
			if (!isConditional) {
				ruleChangedUpdateParent((DefaultTreeModel) _ruleTree.getModel(),
						treeNode, treeNode.getUserObject(), ref);
			}
			expandAllTreeNodes();
			_ruleTree.addTreeSelectionListener(_ruleTreeSelectionListener);
			int row = treeNode.getChildCount() - 1;
			if (row >= 0) {
				DefaultMutableTreeNode nodeToSelect = (DefaultMutableTreeNode) treeNode.getChildAt(row);
				TreePath path = new TreePath(nodeToSelect.getPath());
				_ruleTree.setSelectionPath(path);
			}
			setModified(true);
		} else {
			JOptionPane.showMessageDialog(this, "Failed to create rule.", "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns the selected node, or _root when nothing is selected.
	 */
	private DefaultMutableTreeNode getTreeNode() {
		TreePath path = _ruleTree.getSelectionPath();
		DefaultMutableTreeNode treeNode = null;
		if (path == null || (treeNode = (DefaultMutableTreeNode) path.getLastPathComponent()) == null) {
			treeNode = _root;
		}
		return treeNode;
	}

	/**
	 * @category Menu Action set when MenuItem is set the code actions it performs
	 * @category Operations set listener
	 */
	private void duplicateOpsAction() {
		// Copies the current set under a new name given by the user; the dialog receives all
		// existing set names. The combo listener is detached while the copy is added and selected,
		// and fillPanel is called once afterwards.
		if (_currentOpSet == null) {
			RMAIO.postError(this, "No Operation set to duplicate");
			return;
		}
		NameDialog newOpsDlg = new NameDialog(_parent, "Duplicate Operation Set", true);
		newOpsDlg.setTitle("Duplicate Operation Set");
		newOpsDlg.setExistingNames(_divOps.getOperationSetNames());
		newOpsDlg.setVisible(true);
		if (newOpsDlg.isCanceled()) {
			return;
		}
		String opSet = newOpsDlg.getName();
		String desc = newOpsDlg.getDescription();
		if ("".equals(opSet)) {
			RMAIO.postError(this, "Cannot have blank name");
			return;
		}
		OpSet set = _divOps.addDuplicateOpSet(_currentOpSet.getIndex(), opSet);
		set.setDescription(desc);
		_opSetCombo.removeItemListener(_opsComboListener);
		_opSetCombo.addItem(set);
		_opSetCombo.setSelectedItem(set);
		_opSetCombo.addItemListener(_opsComboListener);
		_currentOpSet = set;
		fillPanel(set);
		setModified(true);
	}

	/**
	 * @category Menu Action set when MenuItem is set the code actions it performs
	 * @category Operations Set Listener
	 */
	private void deleteOpsAction() {
		// Deletion stops when postYesNoWarning returns 1. The set's combo position is compared
		// with the selected position before removal, to learn whether the set on show is the one
		// being deleted.
		Vector vec = _divOps.getOperationSets();
		if (vec == null || vec.isEmpty()) {
			RMAIO.postWarning(this, "No Operation Sets Exist");
			return;
		}
		OpSet[] sets = new OpSet[vec.size()];
		vec.copyInto(sets);
		JNameSelectDialog delOpSetDlg = new JNameSelectDialog(_parent, true);
		delOpSetDlg.setTitle("Select Operation Set to Delete");
		delOpSetDlg.setData(sets);
		delOpSetDlg.setVisible(true);
		if (delOpSetDlg.isCanceled()) {
			return;
		}
		OpSet opset = (OpSet) delOpSetDlg.getSelectedName();
		if (RMAIO.postYesNoWarning(this, "Do you really want to delete " + opset.getName()) == 1) {
			return;
		}
		_opSetCombo.removeItemListener(_opsComboListener);
		int opSetComboIndex = ((RmaListModel) _opSetCombo.getModel()).getIndexOf(opset);
		int selectedIndex = _opSetCombo.getSelectedIndex();
		_opSetCombo.removeItem(opset);
		_divOps.removeOpSet(opset);
		// With no sets left, the empty card and an empty tree are shown and the Rule and Block
		// menus are disabled. If the deleted set was the one shown, the tree is cleared and the
		// first remaining set is selected and filled. Otherwise the shown set and tree stay as
		// they are.
		if (_opSetCombo.getItemCount() <= 0) {
			((CardLayout) _cardPanel.getLayout()).show(_cardPanel, "empty");
			_root.removeAllChildren();
			((DefaultTreeModel) _ruleTree.getModel()).nodeStructureChanged(_root);
			setOperationsMenuEnabled(false);
		} else if (opSetComboIndex == selectedIndex) {
			_opDescFld.setText("");
			_root.removeAllChildren();
			((DefaultTreeModel) _ruleTree.getModel()).nodeStructureChanged(_root);
			expandAllTreeNodes();
			_opSetCombo.setSelectedIndex(0);
			fillPanel((OpSet) _opSetCombo.getSelectedItem());
		}
		_opSetCombo.addItemListener(_opsComboListener);
		setModified(true);
	}

	/**
	 * @category Menu Action set when MenuItem is set the code actions it performs
	 * @category Operations Set Listener
	 */
	private void renameOpsAction() {
		// The set is taken out of the combo and added back after the rename, so it returns at the
		// end of the list and is selected again. The listener is detached throughout, so the tree
		// is not rebuilt, and the description field is set directly.
		RenameDlg setDlg = new RenameDlg(_parent, "Rename Operation Set", true);
		setDlg.setNameFieldDocument(new DssPathnamePartDocument());
		OpSet set = (OpSet) _opSetCombo.getSelectedItem();
		if (set == null) {
			RMAIO.postError(this, "Must select a valid Operation Set!");
			return;
		}
		setDlg.removeFileComponents();
		setDlg.setName(set.getName());
		setDlg.setDescription(set.getDescription());
		setDlg.setVisible(true);
		if (setDlg.getCanceled()) {
			return;
		}
		_opSetCombo.removeItemListener(_opsComboListener);
		_opSetCombo.removeItem(set);
		set.setName(setDlg.getName());
		set.setDescription(setDlg.getDescription());
		set.setModified(true);
		_opSetCombo.addItem(set);
		_opSetCombo.setSelectedItem(set);
		_opSetCombo.addItemListener(_opsComboListener);
		_opDescFld.setText(setDlg.getDescription());
		setModified(true);
	}

	/**
	 * @category Menu Action set when MenuItem is set the code actions it performs
	 * @category Operations Set Listener
	 */
	private void newOpsAction() {
		// Creates an empty set after the name passes three checks: it is not blank, a working copy
		// is loaded, and no set has that name. The set is added to the combo with the listener
		// detached, then filled and its menus enabled explicitly.
		NameDialog newOpsDlg = new NameDialog(_parent, "New Operation Set", true);
		newOpsDlg.setNameFieldDocument(new DssPathnamePartDocument());
		newOpsDlg.setVisible(true);
		if (newOpsDlg.isCanceled()) {
			return;
		}
		String opSet = newOpsDlg.getName();
		String desc = newOpsDlg.getDescription();
		if ("".equals(opSet)) {
			RMAIO.postError(this, "Cannot have blank name");
			return;
		}
		if (_divOps == null) {
			RMAIO.postError(this, "Unable to create new operation set. NULL Reservoir Op Object");
			return;
		}
		if (_divOps.doesOpSetExist(opSet)) {
			RMAIO.postError(this, "This Operation Set already exists!");
			return;
		}
		OpSet set = _divOps.addNewOpSet(opSet);
		set.setDescription(desc);
		_opSetCombo.removeItemListener(_opsComboListener);
		_opSetCombo.addItem(set);
		_opSetCombo.setSelectedItem(set);
		_opSetCombo.addItemListener(_opsComboListener);
		fillPanel(set);
		setOperationsMenuEnabled(true);
		setModified(true);
	}

	/**
	 * The row count is re-read on each pass, so expanding row i turns its children into rows i+1
	 * onward, and the same loop visits them. For example, a zone at row 0 with two rules ends with
	 * rows 0 to 2 all visited. A node that implements TreeNodeStateListener and declines stays
	 * collapsed, so nothing below it is visited.
	 */
	public void expandAllTreeNodes() {
		TreePath rootile = null;
		for (int i = 0; i < _ruleTree.getRowCount(); i++) {
			rootile = _ruleTree.getPathForRow(i);
			if (rootile != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootile.getLastPathComponent();
				// ConditionalTreeNodes implement this, for which we want control over when a node expands
				if (node instanceof TreeNodeStateListener
						&& !((TreeNodeStateListener) node).shouldTreeNodeExpand()) {
					continue;
				}
			}
			_ruleTree.expandRow(i);
		}
	}

	/**
	 * Only the Rule and Block menus change; the Operations menu is left as it is.
	 */
	public void setOperationsMenuEnabled(boolean b) {
		_ruleMenu.setEnabled(b);
		_blockMenu.setEnabled(b);
	}

	/**
	 * A null set disables the Rule and Block menus and the Operations items other than New.
	 * Otherwise the tree is rebuilt with the selection listener detached, and the finally block
	 * reattaches it even if building throws. The first child of _root is then selected, which runs
	 * the selection handler once and loads its editor.
	 */
	public void fillPanel(OpSet opset) {
		_opDescFld.setText("");
		if (opset == null) {
			_ruleMenu.setEnabled(false);
			_blockMenu.setEnabled(false);
			_renameOpsMenu.setEnabled(false);
			_deleteOpsMenu.setEnabled(false);
			_duplicateOpsMenu.setEnabled(false);
			return;
		}
		_ruleMenu.setEnabled(true);
		_blockMenu.setEnabled(true);
		_renameOpsMenu.setEnabled(true);
		_deleteOpsMenu.setEnabled(true);
		_duplicateOpsMenu.setEnabled(true);
		_currentOpSet = opset;
		String info = opset.getDescription();
		if (info != null) {
			_opDescFld.setText(info);
		}
		List<StorageZone> zoneList = _currentOpSet.getSortedZoneVector();
		_root.removeAllChildren();
		_ruleTree.removeTreeSelectionListener(_ruleTreeSelectionListener);
		try {
			buildTreeNodes(zoneList);
		} finally {
			_ruleTree.addTreeSelectionListener(_ruleTreeSelectionListener);
		}
		if (_root.getChildCount() > 0) {
			DefaultMutableTreeNode zoneNode = (DefaultMutableTreeNode) _root.getChildAt(0);
			TreeNode[] nodes = zoneNode.getPath();
			_ruleTree.setSelectionPath(new TreePath(nodes));
		} else {
			((CardLayout) _cardPanel.getLayout()).show(_cardPanel, "empty");
			_currentPanel = _emptyPanel;
		}
	}

	/**
	 * Builds one node per zone, with a child for each zone object in list order. Rule references
	 * become plain nodes, and every other zone object is taken as a ConditionalBlockRef, so the
	 * lists must hold only those two kinds. Each zone node becomes the new _root and model root in
	 * turn, and _currentZone ends as the last zone in the list.
	 */
	private void buildTreeNodes(List<StorageZone> zoneList) {
		if (zoneList != null && zoneList.size() > 0) {
			TreePath parentPath = null;
			TreePath zonePath = null;
			DefaultMutableTreeNode zoneNode = null;
			StorageZone zone = null;
			for (int i = 0; i < zoneList.size(); i++) {
				parentPath = new TreePath(_root);
				zone = zoneList.get(i);
				_currentZone = zone;
				zoneNode = new DefaultMutableTreeNode(zone);
				_root = zoneNode;
				((DefaultTreeModel) _ruleTree.getModel()).setRoot(_root);
				zonePath = parentPath.pathByAddingChild(zoneNode);
				List<ZoneObject> objectList = zone.getZoneObjectsList();
				for (int k = 0; k < objectList.size(); k++) {
					ZoneObject obj = objectList.get(k);
					DefaultMutableTreeNode node = null;
					if (obj instanceof OpRuleRef) {
						node = new DefaultMutableTreeNode(obj);
					} else {
						node = new ConditionalRefTreeNode(_ruleTree, (ConditionalBlockRef) obj);
					}
					zoneNode.add(node);
				}
				_ruleTree.setSelectionPath(zonePath);
			}
			((DefaultTreeModel) _ruleTree.getModel()).nodeStructureChanged(_root);
			expandAllTreeNodes();
		}
	}

	/**
	 * Stores the system that saveForm marks modified. saveForm dereferences it, so it must be set
	 * before a successful save.
	 */
	public void setRssSystem(RssSystem system) {
		_system = system;
		if (_system != null) {
			List junctions = _system.getElementVectorByClass(JunctionElement.class);
			Vector dnstrmVec = new Vector();
			for (int i = 0; i < junctions.size(); i++) {
				Element jce = (Element) junctions.get(i);
				jce.getDownstreamNodes(dnstrmVec);
			}
		}
	}

	/**
	 * Loads a diversion. The panel is cleared, the operations are cloned so edits stay off the
	 * diversion until saveForm, and the combo is filled from the clone. Selecting a combo item
	 * here runs the combo listener, which fills the tree.
	 */
	public void fillForm(DiversionElement diversion) {
		clearPanel();
		if (diversion == null) {
			return;
		}
		_diversion = diversion;
		_divOps = _diversion.getDiversionOps().clone();
		Vector v1 = _divOps.getOperationSets();
		RmaListModel model = new RmaListModel(true, v1);
		_opSetCombo.setModel(model);
		String opSetStoredName = null;
		// The alternative's stored selection for this diversion's index becomes a set name, and
		// the combo item whose toString equals that name is selected. The first item is used when
		// nothing is stored.
		if (_rssAlt != null) {
			int selection = _rssAlt.getDivOpSetSelection(_diversion.getIndex());
			OpSet operationSet = _divOps.getOperationSet(selection);
			if (operationSet != null) {
				opSetStoredName = operationSet.getName();
			}
		}
		if (!model.isEmpty() && opSetStoredName == null) {
			// no stored selection, default to the first item
			_opSetCombo.setSelectedIndex(0);
		} else if (opSetStoredName != null) {
			// select the operation set stored in the alternative, if it exists
			for (int i = 0; i < v1.size(); i++) {
				OpSet curOpSet = (OpSet) v1.get(i);
				String opSetName = curOpSet.toString();
				if (opSetStoredName.equals(opSetName)) {
					// select this OpSet name from the combo
					_opSetCombo.setSelectedItem(curOpSet);
					break;
				}
			}
		} else {
			_ruleMenu.setEnabled(false);
			_blockMenu.setEnabled(false);
			_renameOpsMenu.setEnabled(false);
			_deleteOpsMenu.setEnabled(false);
			_duplicateOpsMenu.setEnabled(false);
		}
		RssNode nodeAsUpstream = ((Element) _diversion).getUpstreamNode();
		// The unregulated-loop box is offered only when the system finds a junction within 5.0 of
		// the upstream node's location. Otherwise it is disabled and cleared, and saveForm then
		// stores false.
		if (((Element) _diversion).getSystem().findJunction(nodeAsUpstream.getLocation(), 5.0) != null) {
			_computeInUnRegLoopCBox.setEnabled(true);
			_computeInUnRegLoopCBox.setSelected(_diversion.getComputeDuringUnReg());
		} else {
			_computeInUnRegLoopCBox.setEnabled(false);
			_computeInUnRegLoopCBox.setSelected(false);
		}
		_fillingForm = false;
	}

	/**
	 * Returns true without saving when there is no diversion or no current set. Otherwise each
	 * visible editor saves, and since &= does not short-circuit, every visible editor is asked
	 * even after one fails. Any failure keeps the operations and the check box from being written.
	 */
	public boolean saveForm(DiversionElement diversion) {
		if (diversion == null) {
			return true;
		}
		boolean result = true;
		if (_currentOpSet == null) {
			return true;
		}
		// The description in the field is written to the current set before the editors save, even
		// when a later step fails.
		_currentOpSet.setDescription(_opDescFld.getText());
		if (_rateChangeLimitRulePanel.isVisible()) {
			result &= _rateChangeLimitRulePanel.savePanel();
		}
		if (_scriptOpRulePanel.isVisible()) {
			result &= _scriptOpRulePanel.savePanel();
		}
		if (_releaseFuncRulePanel.isVisible()) {
			result &= _releaseFuncRulePanel.savePanel();
		}
		if (_divDemandPanel.isVisible()) {
			result &= _divDemandPanel.savePanel();
		}
		if (_conditionalPanel.isVisible()) {
			result &= _conditionalPanel.savePanel();
		}
		if (_ifBlockPanel.isVisible()) {
			result &= _ifBlockPanel.savePanel();
		}
		if (result) {
			// it was safe to save, update the diversion's operations
			if (_divOps != null) {
				// copyInto is called on the diversion's own operations with the working copy, and
				// the diversion's operations are then marked modified.
				DiversionOp resOp = _diversion.getDiversionOps();
				resOp.copyInto(_divOps);
				resOp.setModified(true);
			}
		}
		if (result) {
			if (_computeInUnRegLoopCBox.isEnabled()) {
				_diversion.setComputeDuringUnReg(_computeInUnRegLoopCBox.isSelected());
			} else {
				_diversion.setComputeDuringUnReg(false);
			}
			_system.setModified(true);
		}
		return result;
	}

	/**
	 * Empties the combo, description and tree so that fillForm starts fresh. _root keeps its
	 * identity but loses its user object and children, and is set again as the model root.
	 */
	public void clearPanel() {
		Vector v = _ruleListVector;
		while (!v.isEmpty()) {
			v.removeElementAt(0);
		}
		Hashtable ht = _ruleHTable;
		ht.clear();
		_opSetCombo.removeAllItems();
		_opDescFld.clearPerformed();
		_root.setUserObject(null);
		_root.removeAllChildren();
		((DefaultTreeModel) _ruleTree.getModel()).setRoot(_root);
	}

	OpRule getCurrentRule() {
		return _currentRule;
	}

	OpRuleRef getCurrentRuleRef() {
		return _currentRuleRef;
	}

	JTree getRuleTree() {
		return _ruleTree;
	}

	StorageZone getCurrentZone() {
		return _currentZone;
	}

	void setCurrentRule(OpRule rule) {
		_currentRule = rule;
	}

	void setCurrentRuleRef(OpRuleRef ruleRef) {
		_currentRuleRef = ruleRef;
	}

	@Override
	public OpSet getCurrentOpSet() {
		return _currentOpSet;
	}

	@Override
	public JDialog getParentDialog() {
		return _parent;
	}

	/**
	 * Returns the working copy, not the diversion's own operations.
	 */
	public DiversionOp getDiversionOp() {
		return _divOps;
	}

	/**
	 * These two must be used in pairs. Swing listener lists keep duplicates, so a second add
	 * without a remove would run the selection handler twice per change.
	 */
	void removeTreeSelectionListener() {
		_ruleTree.removeTreeSelectionListener(_ruleTreeSelectionListener);
	}

	void addTreeSelectionListener() {
		_ruleTree.addTreeSelectionListener(_ruleTreeSelectionListener);
	}

	ConditionalBlock getCurrentIfBlock() {
		return _currentIfBlock;
	}

	void setCurrentConditional(Conditional c) {
		_currentConditional = c;
	}

	Conditional getCurrentConditional() {
		return _currentConditional;
	}

	ConditionalPanel getConditionalPanel() {
		return _conditionalPanel;
	}

	IfBlockPanel getIfBlockPanel() {
		return _ifBlockPanel;
	}

	/**
	 * Valid only after fillForm has set the diversion.
	 */
	@Override
	public RssSystem getSystem() {
		return ((Element) _diversion).getSystem();
	}

	@Override
	public Element getElement() {
		return _diversion;
	}

	@Override
	public ElementOp getElementOp() {
		return _diversion.getElementOp();
	}

	@Override
	public void treeDataChanged(int type, String oldName, String newName) {
		// Type 0 renames to newName the reference in every node whose label equals oldName; any
		// other type rebuilds the selected node's zone children. A selection is required. The
		// listener stays detached throughout, and the finally block reattaches it even on the
		// early return.
		removeTreeSelectionListener();
		try {
			TreePath path = _ruleTree.getSelectionPath();
			DefaultMutableTreeNode selnode = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (selnode == null) {
				return;
			}
			if (type == 0) {
				Enumeration e = _root.breadthFirstEnumeration();
				while (e.hasMoreElements()) {
					DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) e.nextElement();
					Object uobj = curNode.getUserObject();
					if (uobj instanceof OpRuleRef && uobj.toString().equals(oldName)) {
						((OpRuleRef) uobj).setName(newName);
					}
				}
				((DefaultTreeModel) _ruleTree.getModel()).nodeChanged(selnode);
				expandAllTreeNodes();
			} else {
				// Only nodes directly below the root are handled, and their parent must hold a
				// StorageZone. The selected object must still be in the zone's list, because its
				// index there becomes its child index. Rule refs are rebuilt as leaves.
				if (selnode.getLevel() == 1) {
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selnode.getParent();
					StorageZone zone = (StorageZone) parent.getUserObject();
					parent.removeAllChildren();
					List<ZoneObject> zoneObjectList = zone.getZoneObjectsList();
					int zoneObjectCount = zoneObjectList.size();
					for (int i = 0; i < zoneObjectCount; i++) {
						ZoneObject zoneObject = zoneObjectList.get(i);
						DefaultMutableTreeNode child = new DefaultMutableTreeNode(zoneObject);
						if (zoneObject instanceof OpRuleRef) {
							child.setAllowsChildren(false);
						}
						parent.add(child);
					}
					((DefaultTreeModel) _ruleTree.getModel()).nodeStructureChanged(parent);
					TreePath treePath = new TreePath(_root);
					TreePath parentTreeePath = new TreePath(parent.getPath());
					// Example: a zone holding rule A, block B and rule C, with B selected, finds B
					// at index 1, so child 1 is selected after the rebuild.
					int index = zoneObjectList.indexOf(selnode.getUserObject());
					TreePath objectTreePath = parentTreeePath.pathByAddingChild(parent.getChildAt(index));
					_ruleTree.setSelectionPath(objectTreePath);
					expandAllTreeNodes();
				}
			}
		} finally {
			addTreeSelectionListener();
		}
	}

	/**
	 * Call this before fillForm so that the stored set choice is applied.
	 */
	public void setAlternative(RssAlt rssAlt) {
		_rssAlt = rssAlt;
	}
}
