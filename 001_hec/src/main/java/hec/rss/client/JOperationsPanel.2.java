package hec.rss.client;
import hec.rss.model.OpSet;
import hec.rss.model.ReleaseController;
import hec.rss.model.StorageZone;
import hec.rss.model.TreeNodeStateListener;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Enumeration;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import rma.swing.DefaultJPanel;
import rma.swing.FindDialog;
import rma.swing.FindListener;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJLabel;
import rma.util.PrintUtilities;

/**
 * This editor panel shows an operation set's zone tree on the left and the matching rule or zone
 * card on the right. Extra option tabs are enabled from menu check boxes.
 */
public class JOperationsPanel extends DefaultJPanel
                              implements ElementOpsEditorPanel,
                              ClipboardOwner,
                              ActionListener,
                              ItemListener,
                              ChangeListener,
                              TreeSelectionListener,
                              FindListener
{
    JDialog _parent = null;
    boolean _controlsCreated = false;
    OpSet _currentOpSet = null;
	DefaultMutableTreeNode _root = new DefaultMutableTreeNode("root");
    RmaJLabel _controllerLabel;

    JStorageZonePanel jStorageZonePanel;
    JVariableRateChangeFlowPanel jRateChangeLimitRulePanel;
    JVariableRateChangeElevPanel jRateChangeElevLimitRulePanel;
    JInducedSurchargeRulePanel jInducedSurchargeRulePanel;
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
    SystemHydropowerRulePanel  jHydroPowerRulePanel;
    PumpOpRulePanel jPumpOpRulePanel;
    ConditionalPanel conditionalPanel;
    IfBlockPanel ifBlockPanel;

    JPanel panel1;
    JPanel emptyPanel;
    JPanel cardPanel;

    JSplitPane jSplitPane;
    JTree jZoneTree;
    JLabel jOpsLabel;
    JLabel jDescriptionLabel;

       RmaJComboBox jOpsComboBox;
       RmaJDescriptionField jDescriptionTxt;

    JTabbedPane tabbedPane;
    MenuItemProvider mReleaseAllocationMenuItemProvider = null;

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
    /**
     * Entries share their index with optionNames. Entry 0 is blank because tab 0 is the
     * "Zone-Rules" tab, which is added separately.
     */
    private String[] TAB_NAMES =  {
        	"",							// 0
            "Rel. Alloc.", 				// 1
            "Outages",					// 2
            "Stor. Credit",					// 3
            "Dec. Sched.",				// 4
            "Projected Elev",			//5
        };

    private ReleaseAllocationPanel _releaseAllocationPanel;
    Lookup.Result<MenuItemProvider> _releaseAllocationLookupResult;
    private CapacitySchedulePanel _capacitySchedulePanel;
    private SelectGCPanel _selectGCPanel;
    private DecisionIntervalPanel _decisionIntervalPanel;
    private CompProjectedElevPanel _computeProjectElevPanel;

    private String _lastSearch;
    Lookup mReleaseAllocationLookup;
    JMenuItem _guideCurveMenuItem;
    JMenuItem _inactivePoolMenuItem;


	/** Creates all the controls for the operations panel.
	 */
	 public void createControls()
 {
    if (areControlsCreated())
    {	// nothing to do
	return;
    }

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

    jZoneTree = new JTree()
    {
	public void paintComponent(Graphics g)
	{
	    // let the cell renderer know the first node before painting
	    JZoneTreeCellRenderer jCheck = (JZoneTreeCellRenderer)getCellRenderer();
	    jCheck.setNode(null);
	    // The renderer is told which node is on row 0 before every paint; it is reset to null
	    // first so a stale node never survives a repaint.
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)jZoneTree.getPathForRow(0).getLastPathComponent();
	    if (node != null)
	    {
		jCheck.setNode(node);
	    }
	    super.paintComponent(g);
	}

    };
    jZoneTree.setRowHeight(jZoneTree.getRowHeight() + 2);
    jZoneTree.addTreeExpansionListener(new TreeExpansionListener()
	{
	    public void treeExpanded(TreeExpansionEvent event)
	    {
		// Expanding or collapsing counts as an edit, because the expansion state is handed to
		// nodes that keep it.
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
    // A non-null tool tip registers the tree with the tool tip manager, which is what lets the
    // cell renderer's tool tips appear at all.
    jZoneTree.setToolTipText(" ");
    jZoneTree.setCellRenderer(new JZoneTreeCellRenderer());
    _controllerLabel = new RmaJLabel("Release Location: ")
    {
	/** Updates the label's text based on the release controller of the current OpSet
	*/
	public void paintComponent(Graphics g)
	{
	    String label = "Release Location: ";
	    if(_currentOpSet != null)
	    {
		ReleaseController relContr = _currentOpSet.getReleaseController();
		if(relContr!=null)
		{
		    // The text is rebuilt on every paint so it follows the current OpSet. An example
		    // result is "Release Location: Elevation, " followed by the controller's full display
		    // name.
		    if(relContr.getType()==ReleaseController.NULL)label+= "None";
		    else  label +=(relContr.getType()==ReleaseController.ELEVATION?"Elevation":"Index")+ ", "+relContr.getFullDisplayName();
		}
	    }
	    setText(label);
	    super.paintComponent(g);
	}
    };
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
    Dimension d = jDescriptionTxt.getPreferredSize();
    // The combo box takes the description field's preferred height but is fixed at 150 pixels
    // wide, so the two controls line up on one row.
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

    add(panel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			INSETS5500, 0, 0));



    // Card layout for each of the storage zone and tree node panels.
    cardPanel.setLayout(new CardLayout());
    // A CardLayout shows the first card added, so the storage zone panel is visible until another
    // card is chosen by name. Each name here is the key used to show its panel.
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

    // Each rule panel gets this panel as its parent so it can report back to it.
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

    JPanel rightPanel = new JPanel()
    {
      protected void fireDataModified()
      {
	  setModified(true);
      }
      public void updateUI()
      {
	  super.updateUI();
	  // This passes a look-and-feel change down to every card and label inside the right panel.
	  SwingUtilities.updateComponentTreeUI(this);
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

    DefaultTreeModel treeModel = (DefaultTreeModel)jZoneTree.getModel();
    treeModel.setRoot(_root);
    // With the root hidden, the top-level zones show as roots, and row 0 is the root's first
    // child.
    jZoneTree.setRootVisible(false);
    jZoneTree.getSelectionModel().setSelectionMode(
				      TreeSelectionModel.SINGLE_TREE_SELECTION);

    tabbedPane = new JTabbedPane();
    tabbedPane.addChangeListener(this);
    add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
			INSETS5555, 0, 0));
    tabbedPane.add(jSplitPane, "Zone-Rules");

    _releaseAllocationPanel = new ReleaseAllocationPanel();

    // get the menu item provider from the release allocation panel's lookup
    mReleaseAllocationLookup =   _releaseAllocationPanel.getLookup();
    _releaseAllocationLookupResult = mReleaseAllocationLookup.lookupResult(MenuItemProvider.class);
    Collection<? extends MenuItemProvider> menuItemProviders =  _releaseAllocationLookupResult.allInstances();
    // Only the first provider in the lookup is used; if there is none, null is stored.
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
    // Tab indices follow TAB_NAMES, with the zone and rules split at index 0.
    tabbedPane.add(_releaseAllocationPanel, TAB_NAMES[1]);
    tabbedPane.add(_capacitySchedulePanel, TAB_NAMES[2]);
    tabbedPane.add(_selectGCPanel, TAB_NAMES[3]);
    tabbedPane.add(_decisionIntervalPanel, TAB_NAMES[4]);
    tabbedPane.add(_computeProjectElevPanel, TAB_NAMES[5]);

    // Disable all additional tabs (make them appear only when the user
    // "checks" them)
    for (int idx = 1; idx < tabbedPane.getTabCount(); ++idx)
    {
	// The loop starts at 1 so the "Zone-Rules" tab stays enabled. The other tabs stay disabled
	// until their menu check box is set.
	tabbedPane.setEnabledAt(idx, false);
    }

    // event listeners on combo boxes
    jOpsComboBox.addItemListener(this);

    // Add a listeners to the tree
    jZoneTree.addTreeSelectionListener(this);

    jZoneTree.addMouseListener(new NodeSelectionListener(jZoneTree));

    _controlsCreated = true;

    // Neither callback throws ExpandVetoException, so every expand and collapse is allowed.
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
   // getInputMap() is the map used while the tree has focus, so Ctrl-P prints only when the tree
   // is focused.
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
	   String toolTip;

	   // Every "</html>" is removed, then the red paragraph and a single closing tag are added.
	   // For example, "<html>Zone</html>" becomes "<html>Zone<p
	   // style=\"color:red;\">DISABLED</p></html>". A null argument throws NullPointerException.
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
	  FindDialog dialog = new FindDialog(_parent, this);
	  // The dialog opens with the previous search text, if there was one.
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
	 // The text is remembered even when it is null, so a null search clears the prefill for the
	 // next dialog.
	 _lastSearch = text;
	 if (text == null) {    return(false);    }
	 // With no selection, the search starts from the root.
	 DefaultMutableTreeNode node = (DefaultMutableTreeNode) jZoneTree.getModel().getRoot();
	 if (jZoneTree.getSelectionPath() != null)
	 {
	     node = (DefaultMutableTreeNode) jZoneTree.getSelectionPath().getLastPathComponent();
	 }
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
  // The walk always begins at the root and goes breadth-first, so a match on a shallower level
  // wins over a deeper match on an earlier row.
  DefaultMutableTreeNode node = (DefaultMutableTreeNode) jZoneTree.getModel().getRoot();
  Enumeration en = node.breadthFirstEnumeration();
  TreePath firstFound = null;
  if (!caseSensitive)
  {
      // The search text is lowercased once here, and each node's text is lowercased below, so case
      // is ignored on both sides.
      text = text.toLowerCase();
  }
  int startNodeRow = -1;
  if ( startNode != null)
  {
      TreePath startNodePath = new TreePath(startNode.getPath());
      startNodeRow = jZoneTree.getRowForPath(startNodePath);
  }
  while (en.hasMoreElements() && firstFound == null )
  {
      node = (DefaultMutableTreeNode) en.nextElement();
      TreePath treePath = new TreePath(node.getPath());
      int nodeRow = jZoneTree.getRowForPath(treePath);
      // Rows come from the visible tree, so a node inside a collapsed parent has row -1 and is
      // skipped whenever a start row exists. Without a selection, startNodeRow stays -1 and every
      // node is tested.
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
	// Searching backward from the end always fails.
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
	// Only nodes implementing TreeNodeStateListener record their expansion state; other nodes are
	// left alone.
	if (node instanceof TreeNodeStateListener)
	{
	    TreeNodeStateListener szone = (TreeNodeStateListener)node;
	    szone.setTreeNodeExpanded(expanded);
	}
   }    // end of treeNodeExpanded()

    @Override
    public void itemStateChanged(ItemEvent e)
    {
	// A combo box selection fires DESELECTED for the old item and then SELECTED for the new one,
	// so only the second event is acted on.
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
    /**
     * Adding appends a blank placeholder panel under the name. Removing takes off only the first
     * tab with that name, and does nothing if no tab has it.
     */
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
	// Any menu item whose action command maps to a tab must be a JCheckBoxMenuItem, because its
	// check state decides whether the tab is enabled.
	if (((obj = ae.getSource()) instanceof JMenuItem))	    {
		JMenuItem item = (JMenuItem) obj;
		String tabName = getTabName(item.getActionCommand());
		if (tabName != null) {
			setTabState(tabName, true, ((JCheckBoxMenuItem)item).isSelected());
			setModified(true);
			return;
		}
	}
    }
    final void updateGuideCurveInactiveMenuItems()
    {
	   // Both items start enabled, so each early return below leaves them enabled.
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
	   // The selected node's user object must be a StorageZone, or this cast throws.
	   StorageZone szone = (StorageZone)node.getUserObject();
	   // A zone that is already the guide curve zone or the inactive zone cannot be chosen for
	   // either role.
	   if (_currentOpSet.getGuideCurveZoneIndex() == szone.getIndex() ||
	       _currentOpSet.getInactiveZoneIndex() == szone.getIndex())
	   {
	      _guideCurveMenuItem.setEnabled(false);
	      _inactivePoolMenuItem.setEnabled(false);
	   }
	   // A zone with child zones cannot become the inactive pool.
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
	_currentOpSet.setGuideCurveZoneIndex( szone.getIndex());
	// replot the new zone's time series to show it as the guide curve
	if (jStorageZonePanel != null
	    && jStorageZonePanel.isVisible())
	{
	    // The zone panel is replotted only while it is showing, so the new guide curve appears at
	    // once.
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
	_currentOpSet.setInactiveZoneIndex( szone.getIndex());
    }


    /**
     * Index 0 is skipped so the blank first entry never matches. An unknown or null command
     * returns null, because equals(null) is false.
     */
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
	int tabIndex = tabbedPane.indexOfTab(tabName);
	if (tabIndex < 0) {
		// An unknown name is reported on the console and leaves every tab unchanged.
		System.out.println( "setTabState: unknown tabName " + tabName);
		return;
	}
	// An enabled tab is shown only when setSelected is true. A disabled tab always sends the
	// selection back to tab 0, "Zone-Rules".
	tabbedPane.setEnabledAt( tabIndex, addRemove);
	if (addRemove && setSelected) { // now active, set as shown
	    tabbedPane.setSelectedIndex( tabIndex);
	} else if (addRemove == false) { // now disabled, return to zone/rules
	    tabbedPane.setSelectedIndex( 0);
	}
	if (tabbedPane.isEnabledAt( tabIndex) == false)
	{	// it is disabled, change selection to tab 0
	    tabbedPane.setSelectedIndex( 0);
	}
    }


}
