/*
 * Shows mass-injection data as a tree with a summary root and one child node per site, each site
 * holding constituent nodes, and keeps a site selector list in step with the tree. fillPanel loads
 * the set manager from a proxy, builds a MassInjectionTreeModel from its geometry, constituent set
 * and injection set, then attaches the mouse, expand and selection listeners. savePanel hands the
 * tree model back to the manager. Right-click menus on the root expand or collapse the tree; on a
 * site they pick its injected constituents or copy another site's data, and both site actions mark
 * the panel modified. _selectedTreeNode, kept current by the selection listener, lets the selector
 * switch sites while staying on the same constituent. fillPanel must run before any method that
 * uses _treeModel or _currentMiMgr.
 */
package hec.rss.wq.client.massinjection;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.model.ManagerProxy;
import hec.lang.NamedType;
import hec.rss.client.RSimSimulationMode;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.WqUiUtils;
import hec.rss.wq.client.initialcondition.ConstituentComparator;
import hec.rss.wq.client.initialcondition.InitialConditionsTabPanel;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.massinjection.MassInjectionManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.PreventRootNodeFromCollapseListener;
import hec.rss.wq.ui.ToggleableFilterMoverDialog;
import hec.rss.wq.ui.ViewDisplayHeader.VisibleRule;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.massInjection.WQMassInjectionSiteData;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import rma.swing.FormManagementListener;
import rma.util.RMASort;

@SuppressWarnings("serial")
public class MassInjectionPanel extends InitialConditionsTabPanel implements FormManagementListener
{
	/**
	 * Set manager loaded by fillPanel. It is reset to null at the start of every fill and stays
	 * null when the container is not a ManagerProxyWrapper; savePanel falls back to it.
	 */
	private MassInjectionSetManager _currentMiMgr;
	private String _tabName;
	private MassInjectionTreeModel _treeModel;
	/**
	 * Manager of the current client mode and the source of the full site list. It is null when the
	 * mode is neither WaterQualityMode nor RSimSimulationMode.
	 */
	private MassInjectionManager _massInjectionMgr;
	private MouseAdapter _popupMouseAdapter;
	/**
	 * Value reported by updateTreeFromSelection. It starts true, and the code here only ever sets
	 * it back to true.
	 */
	private boolean _updateTree = true;
    private PreventRootNodeFromCollapseListener _rootNodeCantCollapse;
    /**
     * Last selected tree node. Both the selection listener and updateTreeWithSelection write it,
     * and updateTreeWithSelection reads it when the selector moves to another site.
     */
    TreeNode _selectedTreeNode;
    private TreeSelectionListener _treeSelectionListener;

	/**
	 * buildControls runs first so the tab name and manager are set; addListeners only creates the
	 * listener objects, which fillPanel attaches later.
	 */
	public MassInjectionPanel()
	{
		super();
		buildControls();
		addListeners();
	}

	private void buildControls()
	{
		// Cached once here and returned by getTabname.
		_tabName = WqI18n.create("MI.MassInjectionPanel.TabName").getText();
		_treeSelectorPanel.setNameLabel(WqI18n.create("MI.MassInjectionPanel.Label.MassInjection").getText());

		// Both branches call getMassInjectionManager, which checks the mode again itself; any
		// other mode leaves _massInjectionMgr null.
		ClientMode mode = ClientApp.frame().getCurrentMode();
		if (mode instanceof WaterQualityMode)
		{
			WaterQualityMode waterQualityMode = (WaterQualityMode) mode;
			_massInjectionMgr = getMassInjectionManager();
		}
		else if (mode instanceof RSimSimulationMode)
		{
			RSimSimulationMode rsimMode = (RSimSimulationMode) mode;
			_massInjectionMgr = getMassInjectionManager();
		}
	}

	/**
	 * The two modes expose the manager through differently named accessors; for any other mode the
	 * result is null.
	 */
	private MassInjectionManager getMassInjectionManager()
	{
		MassInjectionManager massInjMgr = null;
		ClientMode mode = ClientApp.frame().getCurrentMode();
		if (mode instanceof WaterQualityMode)
		{
			WaterQualityMode waterQualityMode = (WaterQualityMode) mode;
			massInjMgr = waterQualityMode.getMassInjectionManager();
		}
		else if (mode instanceof RSimSimulationMode)
		{
			RSimSimulationMode rsimMode = (RSimSimulationMode) mode;
			massInjMgr = rsimMode.getMassInjectionMgr();
		}

		return massInjMgr;
	}

	/**
	 * The listeners are created here but attached to the tree in fillPanel, once the tree model
	 * exists.
	 */
	@Override
	public void addListeners()
	{
		super.addListeners();
		_popupMouseAdapter = new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent event)
			{
				// Both tests are made on release because platforms differ in which mouse event
				// reports the popup trigger.
				if (SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger())
				{
					treePopupMenu(event.getPoint());
				}
			}
		};

        _rootNodeCantCollapse = new PreventRootNodeFromCollapseListener();
        
        _treeSelectionListener = new TreeSelectionListener()
        {
			@Override
			public void valueChanged(TreeSelectionEvent e)
			{
				// Reads the tree's current selection rather than the event's paths, so clearing
				// the selection sets the node to null.
				TreePath selPath = getTreeView().getTree().getSelectionPath();
				if ( null == selPath)
				{
					_selectedTreeNode = null;
				}
				else
				{
					_selectedTreeNode = (TreeNode) selPath.getLastPathComponent();
				}
			}
        };
	}

	/**
	 * A constituent node selects its parent site in the selector without moving the map. A site
	 * node selects the site and also zooms the map to it.
	 */
	@Override
	protected void updateSelectorPanel(DataSource dataSource)
	{
		if (dataSource instanceof ConstituentTreeNode)
		{
			ConstituentTreeNode treeNode = (ConstituentTreeNode) dataSource;
			WQMassInjectionSite site = treeNode.getSite();
			try
			{
				_treeSelectorPanel.setSelectedItem(site);
			}
			finally
			{
				// The finally block sets _updateTree back to true even if setSelectedItem throws.
				_updateTree = true;
			}
		}
		else if (dataSource instanceof MassInjectSiteTreeNode)
		{
			MassInjectSiteTreeNode nodeForSite = (MassInjectSiteTreeNode) dataSource;
			WQMassInjectionSite site = nodeForSite.getSite();
			_treeSelectorPanel.setSelectedItem(site);
			selectSiteInMap(site);
		}
	}

	private void selectSiteInMap(WQMassInjectionSite site)
	{
		if (null == site)
			return;
		WqUiUtils.zoomToMassInjectionSite(site);
	}

	@Override
	protected boolean updateTreeFromSelection()
	{
		return _updateTree;
	}

	/**
	 * Selects the root child at the selector's index, so the selector list must be in the same
	 * order as the root's children. For example, with constituent "X" selected under site 0,
	 * choosing index 2 selects site 2's "X" node if it has one, and site 2 itself otherwise.
	 */
	@Override
	protected void updateTreeWithSelection()
	{
		int selectedIndex = _treeSelectorPanel.getSelectedIndex();
		if (selectedIndex == -1)
		{
			return;
		}

		JTree tree = getTreeView().getTree();
		DefaultMutableTreeNode model = (DefaultMutableTreeNode)tree.getModel().getRoot();
		// An index past the last child, or -1 above, leaves the tree selection unchanged.
		if (model.getChildCount() > selectedIndex)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)model.getChildAt(selectedIndex);
			// Try to select a node of the same name when selecting different sites, but
			// don't preserve the selection of the summary node [ which doesn't have a
			// name equal to its parent ].
			if (_selectedTreeNode instanceof ConstituentTreeNode)
			{
				DefaultMutableTreeNode siteConstituentNode = findChildOfName(child,_selectedTreeNode.toString());
				if ( null != siteConstituentNode )
				{
					child = siteConstituentNode;
				}
			}
			TreeNode[] path = child.getPath();
			TreePath mypath = new TreePath(path);
			// Set directly as well, since the selection listener will store the same node when
			// setSelectionPath fires.
			_selectedTreeNode = (TreeNode) mypath.getLastPathComponent();
			tree.setSelectionPath(mypath);
		}
	}

	/**
	 * Linear scan that returns the first direct child whose toString equals name; a null parent or
	 * name, or no match, gives null.
	 */
	private DefaultMutableTreeNode findChildOfName(DefaultMutableTreeNode parentNode, String name)
	{
		if (null==parentNode || null == name)
			return null;
		
		for (int i = 0; i < parentNode.getChildCount(); i++) 
		{
			TreeNode childNode = parentNode.getChildAt(i);
			if (name.equals(childNode.toString()))
			{
				return (DefaultMutableTreeNode) childNode;
			}
		}
		
		return null;
	}

	protected void treePopupMenu(Point evtPoint)
	{
		JTree tree = getTreeView().getTree();
		// A click on empty space, where there is no path, shows no menu.
		TreePath path = tree.getPathForLocation(evtPoint.x, evtPoint.y);
		if (path == null)
		{
			return;
		}

		Object node = path.getLastPathComponent();
		// Selects the clicked row before showing the menu so the selection matches the node the
		// menu acts on; constituent nodes get no menu.
		tree.setSelectionPath(path);
		if (node instanceof MassInjectionSummaryTreeNode)
		{
			summaryTreeNodePopup(evtPoint, tree);
		}
		else if (node instanceof MassInjectSiteTreeNode)
		{
			siteTreeNodePopup(evtPoint, tree, (MassInjectSiteTreeNode)node);
		}
	}

	private void siteTreeNodePopup(Point evtPoint, JTree tree, MassInjectSiteTreeNode selectedSiteNode)
	{
		JPopupMenu popup = new JPopupMenu();
		JMenuItem mi = WqI18n.create("MI.MassInjectionEditor.Menu.SelectConstituents").createMenuItem();
		mi.addActionListener(el -> selectSiteConstituentsAction(selectedSiteNode));
		popup.add(mi);
		
		JMenuItem copyFromItem = WqI18n.create("MI.MassInjectionEditor.Menu.CopyFrom").createMenuItem();
		copyFromItem.addActionListener(el -> copyFromSiteAction(selectedSiteNode));
		popup.add(copyFromItem);
		
		popup.show(tree, evtPoint.x, evtPoint.y);
	}

	/**
	 * Offers the sites of the current set and reads the result right after setVisible, which
	 * relies on the dialog blocking until it closes. Only the constituents of the set's
	 * constituent list are copied. The site's constituent nodes are then rebuilt, the model is
	 * told the structure changed, the panel is refreshed and the site is expanded.
	 */
	private void copyFromSiteAction(MassInjectSiteTreeNode selectedSiteNode)
	{
		// Get site list
		List<WQMassInjectionSite> siteList = _massInjectionMgr.getMassInjectionSites();
		// The injection set receives a fresh ArrayList built from the manager's list.
		List<WQMassInjectionSite> siteArrayList = new ArrayList<WQMassInjectionSite>(siteList);
		// Get sites
		List<WQMassInjectionSite> injSiteList = _currentMiMgr.getSet().getMassInjectionSiteList(siteArrayList);

		WQMassInjectionSite selectedSite = selectedSiteNode.getSite();
		CopyFromSiteDialog copyFromDialog = new CopyFromSiteDialog(SwingUtilities.windowForComponent(this), injSiteList, selectedSite);
		copyFromDialog.setVisible(true);
		
		if (copyFromDialog.isCanceled()) {
			return;
		}
		
		WQMassInjectionSite copyFromSite = copyFromDialog.getCopyFromSite();
		// A dialog closed without cancelling but with no site chosen changes nothing and leaves
		// the panel unmodified.
		if (null != copyFromSite)
		{
			// Copy data from this site into the current site
			WQMassInjectionSet massInjectionSet = (WQMassInjectionSet) _currentMiMgr.getSet();
			WQMassInjectionSiteData selectedSiteData = massInjectionSet.getMassInjectionSiteData(selectedSite);
			WQMassInjectionSiteData siteDataToCopy = massInjectionSet.getMassInjectionSiteData(copyFromSite);
			
			List constituentList = (List) _currentMiMgr.getConstituentSet().getSet().getConstituentList();
			selectedSiteData.copyFrom(siteDataToCopy, constituentList);
			selectedSiteNode.updateConstituentNodes();
			_treeModel.nodeStructureChanged(selectedSiteNode);
			selectedSiteNode.updatePanel();
			TreeNode[] treePath = selectedSiteNode.getPath();
			getTreeView().getTree().expandPath(new TreePath(treePath));
			setModified(true);
		}
	}

	/**
	 * The hosting window is cast to JDialog, so this panel must sit inside a dialog. The choices
	 * are the set's constituents flagged as injected, minus those already at the site. For
	 * example, with injected A, B and C and the site holding B, A and C are available and B is
	 * selected.
	 */
	private void selectSiteConstituentsAction(MassInjectSiteTreeNode selectedSiteNode)
	{
		// Select constituents for injection at this site.
		// Get the constituent list to choose from
	    JDialog dialog = (JDialog)SwingUtilities.windowForComponent(this);
        ToggleableFilterMoverDialog<Constituent> constituentMoverDialog = new ToggleableFilterMoverDialog<>(dialog, true, false);

        constituentMoverDialog.setTitle(WqI18n.create("MI.SelectConstituentPanel.Title").getText());
        
        WQConstituentSet constituentSet = selectedSiteNode.getConstituentSet();
        SelectConstituentTopPanel topPanel = new SelectConstituentTopPanel(selectedSiteNode.getSite(), constituentSet);
        constituentMoverDialog.addTopPanel(topPanel);
        
        constituentMoverDialog.setAvailableListLabel(WqI18n.create("MI.SelectConstituentPanel.Label.AvailableConstituents").getText());
        constituentMoverDialog.setSelectedListLabel(WqI18n.create("MI.SelectConstituentPanel.Label.SelectedConstituents").getText());
        List<Constituent> constituentList = constituentSet.getConstituentList();
        List<Constituent> injectedConstituentList = constituentList.stream().filter(c -> c.getIsInjected()).collect(Collectors.toList());
       
        WQMassInjectionSiteData siteData = (WQMassInjectionSiteData)selectedSiteNode.getSiteData();
        List injectRecipList = selectedSiteNode.getConstituents();

        List<Constituent> availableConstituentList = new ArrayList<Constituent>(injectedConstituentList);
        availableConstituentList.removeAll(injectRecipList);
        
        constituentMoverDialog.setData(availableConstituentList, injectRecipList);
        
        constituentMoverDialog.setVisible(true);
        if (constituentMoverDialog.isCanceled())
        {
            return;
        }
        
        List newRecipList = constituentMoverDialog.getSelectedObjectsList();
        // Sorts the dialog's returned list in place so every site gets its constituents in
        // ConstituentComparator order.
        Collections.sort(newRecipList, new ConstituentComparator());
        boolean addToAllSites = topPanel.addToAllSites();
        if (addToAllSites)
        {
        	// Every root child is cast to MassInjectSiteTreeNode, so the root may hold only site
        	// nodes.
        	MassInjectionSummaryTreeNode root = (MassInjectionSummaryTreeNode) _treeModel.getRoot();
        	int childCount = root.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				MassInjectSiteTreeNode massInjSiteNode = (MassInjectSiteTreeNode) root.getChildAt(i);
				// Each site gets its own copy so that a later change to one site's list does not
				// change the others.
				List clonedList = new ArrayList<>(newRecipList);
				massInjSiteNode.setConstituents(clonedList);
				
				TreeNode[] treePath = massInjSiteNode.getPath();
				getTreeView().getTree().expandPath(new TreePath(treePath));
				_treeModel.nodeStructureChanged(massInjSiteNode);
			}
        }
        else
        {
        	selectedSiteNode.setConstituents(newRecipList);
			_treeModel.nodeStructureChanged(selectedSiteNode);
			TreeNode[] treePath = selectedSiteNode.getPath();
			getTreeView().getTree().expandPath(new TreePath(treePath));
			// Only in the single-site branch is the site's summary panel refreshed directly.
			MassInjectSiteSummaryPanel sitePanel = (MassInjectSiteSummaryPanel) selectedSiteNode.getComponent();
			sitePanel.updatePanel();
        }
        setModified(true);
	}

	private void summaryTreeNodePopup(Point evtPoint, JTree tree)
	{
		JPopupMenu popup = new JPopupMenu();
		JMenuItem mi = WqI18n.create("MI.MassInjectionEditor.Menu.CollapseAll").createMenuItem();
		mi.addActionListener(el -> collapseTreeNodesAction());
		popup.add(mi);
		mi = WqI18n.create("MI.MassInjectionEditor.Menu.ExpandAll").createMenuItem();
		mi.addActionListener(el -> expandAllTreeNodesAction());
		popup.add(mi);
		popup.show(tree, evtPoint.x, evtPoint.y);
	}

	private void expandAllTreeNodesAction()
	{
		JTree tree = getTreeView().getTree();
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		TreePath rootPath = new TreePath(root);
		expandAll(tree, rootPath);
	}

	/**
	 * Recursion in post-order: each child subtree is expanded before its parent. The child-count
	 * test is always true, so every node is visited. expandPath has no effect on leaves.
	 */
	private void expandAll(JTree tree, TreePath parent)
	{
		// Traverse children
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0)
		{
			for (Enumeration<?> e = node.children(); e.hasMoreElements();)
			{
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(tree, path);
			}
		}
		
		tree.expandPath(parent);
	}

	private void collapseTreeNodesAction()
	{
		JTree tree = getTreeView().getTree();
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		TreePath rootPath = new TreePath(root);
		collapseAll(tree, rootPath);
	}
	
	/**
	 * Collapses from the deepest nodes up, then skips the single-element root path so the root
	 * stays open, in line with the listener that stops the root from collapsing.
	 */
	private void collapseAll(JTree tree, TreePath parent)
	{
		// Traverse children
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0)
		{
			for (Enumeration<?> e = node.children(); e.hasMoreElements();)
			{
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				collapseAll(tree, path);
			}
		}

		// Keep the root expanded
		if (parent.getPathCount() > 1)
		{
			tree.collapsePath(parent);
		}
	}

	@Override
	public String getTabname()
	{
		return _tabName;
	}

	/**
	 * Any container other than a ManagerProxyWrapper only clears _currentMiMgr and leaves the tree
	 * as it was. A null injection set returns after enabling the panel, keeping the previous
	 * _treeModel. A null geometry, constituent set or site list is passed to the model as null.
	 */
	public void fillPanel(NamedType container)
	{
		_currentMiMgr = null;

		if (container instanceof ManagerProxyWrapper)
		{
			setEnabled(true);
			ManagerProxyWrapper mgrProxyWrapper = (ManagerProxyWrapper) container;
			ManagerProxy managerProxy = mgrProxyWrapper.getManagerProxy();

			// The manager is loaded through the proxy with both arguments null, and the cast
			// requires the proxy to hold a MassInjectionSetManager.
			MassInjectionSetManager mgr = (MassInjectionSetManager) managerProxy.loadManager(null, null);

			_currentMiMgr = mgr;

			WqGeometry wqGeometry = _currentMiMgr.getGeometry();
			ConstituentSetManager constituentSetMgr = _currentMiMgr.getConstituentSet();
			WQConstituentSet constituentSet = null;
			if (null != constituentSetMgr) {
				constituentSet = (WQConstituentSet) constituentSetMgr.getSet();
			}
			WQMassInjectionSet massInjectionSet = (WQMassInjectionSet) mgr.getSet();

			if (null == massInjectionSet) {
				return;
			}

			RssWQGeometry rssGeometry = null;
			if (null != wqGeometry) {
				rssGeometry = wqGeometry.getRssWqGeometry();
			}
			List<WQMassInjectionSite> siteList = null;
			if (null != _massInjectionMgr)
			{
				siteList = _massInjectionMgr.getMassInjectionSites();
			}
			_treeModel = new MassInjectionTreeModel(rssGeometry, constituentSet, massInjectionSet, siteList);

			// The set is given an empty list when the mode has no manager, and the selector
			// receives a sorted copy of the sites the set returns.
			List<WQMassInjectionSite> siteArrayList = null == siteList
					? new ArrayList<WQMassInjectionSite>()
					: new ArrayList<WQMassInjectionSite>(siteList);
			List<WQMassInjectionSite> massInjSiteList = massInjectionSet.getMassInjectionSiteList(siteArrayList);
			List<WQMassInjectionSite> sortedSiteList = new ArrayList<WQMassInjectionSite>(massInjSiteList);
			RMASort.quickSort(sortedSiteList);
			setData(_treeModel);
			// Each listener is removed before it is added, so repeated fills on the same tree
			// leave exactly one copy attached.
			getTreeView().getTree().removeMouseListener(_popupMouseAdapter);
			getTreeView().getTree().addMouseListener(_popupMouseAdapter);
            getTreeView().getTree().removeTreeWillExpandListener(_rootNodeCantCollapse);
            getTreeView().getTree().addTreeWillExpandListener(_rootNodeCantCollapse);
            getTreeView().getTree().removeTreeSelectionListener(_treeSelectionListener);
            getTreeView().getTree().addTreeSelectionListener(_treeSelectionListener);
			_treeSelectorPanel.setSelectionList(sortedSiteList);
		}
	}

	@Override
	protected VisibleRule getHeaderVisibleRule()
	{
		return new HeaderPanelVisibleRule();
	}


	/**
	 * The header is shown only for site and constituent nodes; the summary root and any other data
	 * source hide it.
	 */
	private static class HeaderPanelVisibleRule implements VisibleRule<DataSource>
	{
		@Override
		public boolean isVisible(DataSource dataSource)
		{
			if (dataSource instanceof ConstituentTreeNode)
				return true;
			if (dataSource instanceof MassInjectSiteTreeNode)
				return true;
			else
				return false;
		}
	}

	/**
	 * Prefers the container when it is a MassInjectionSetManager and otherwise uses the manager
	 * from fillPanel. It returns true in every case, including when there is no manager and
	 * nothing is saved.
	 */
	@Override
	public boolean savePanel(NamedType container)
	{
		MassInjectionSetManager mgr = _currentMiMgr;
		if (container instanceof MassInjectionSetManager)
		{
			 mgr = (MassInjectionSetManager) container;
		}
		
		if ( null == mgr)
		{
			return true;
		}
		else
		{
			_treeModel.saveModel(this, mgr);
		}
		return true;
	}

	/**
	 * Does nothing before the first successful fill has built a model.
	 */
	public void setDisplayUnitsSystem(int unitSystem)
	{
		if (null != _treeModel)
		{
			_treeModel.setDisplayUnitsSystem(unitSystem);
		}
	}

	/**
	 * The selection is posted with invokeLater so it runs on the event thread after the event
	 * being handled; a site with no node is ignored.
	 */
	public void setSelectedMassInjectionSite(WQMassInjectionSite site)
	{
		if ( null == site)
			return;
		
		MassInjectionSummaryTreeNode root = (MassInjectionSummaryTreeNode) _treeModel.getRoot();
		MassInjectSiteTreeNode nodeForSite = root.getNodeForSite(site);
		if (null != nodeForSite)
		{
			TreeNode[] path = nodeForSite.getPath();
			TreePath mypath = new TreePath(path );
			EventQueue.invokeLater(() -> {getTreeView().getTree().setSelectionPath(mypath);});
		}
	}

	/**
	 * Only asks the model to repaint the site's node; a null site or a site with no node is
	 * ignored.
	 */
	public void siteNodeChanged(WQMassInjectionSite site)
	{
		if ( null == site)
			return;
		
		MassInjectionSummaryTreeNode root = (MassInjectionSummaryTreeNode) _treeModel.getRoot();
		MassInjectSiteTreeNode nodeForSite = root.getNodeForSite(site);
		if (null != nodeForSite)
		{
			_treeModel.nodeChanged(nodeForSite);
		}
	}

	public void removeMassInjectionSite(WQMassInjectionSite site)
	{
		_treeModel.removeMassInjectionSite(site);
	}

	
	/**
	 * Installs an empty model built from all-null arguments before clearing the panel; with no
	 * tree view this does nothing.
	 */
	@Override
	public void clearPerformed()
	{
		if (getTreeView() != null && getTreeView().getTree() != null)
		{
			MassInjectionTreeModel massInjModel = new MassInjectionTreeModel(null, null, null, null);
			getTreeView().getTree().setModel(massInjModel);
			super.clearPanel();
		}
	}

	/**
	 * Saves the selected path before the model rebuilds its site nodes, so it can be restored
	 * afterwards. The caller's list is sorted in place after the model has taken it. The selector
	 * is rebuilt from the root's site nodes so its order matches the tree's children, which
	 * updateTreeWithSelection relies on.
	 */
	public void setSites(List<MassInjectionSite> sites)
	{
		TreePath selectedTreePath = null;
		if (getTreeView() != null)
		{
			JTree tree = getTreeView().getTree();
			selectedTreePath = tree.getSelectionPath();
		}
		 
		_treeModel.setSites(sites);
		RMASort.quickSort(sites);

		MassInjectionSummaryTreeNode root = (MassInjectionSummaryTreeNode) _treeModel.getRoot();
		List<MassInjectSiteTreeNode> siteNodes = root.getSiteNodes();
		List<WQMassInjectionSite> siteList = siteNodes.stream().map(node -> node.getSite()).collect(Collectors.toList());
		_treeSelectorPanel.setSelectionList(siteList);
		
		final TreePath selectedPath = selectedTreePath;
		// Deferred so the selection is restored after the tree has handled the model's change
		// events.
		EventQueue.invokeLater(() -> { updatePanelAndSelectedPath(selectedPath); });
	}

	/**
	 * Restores the earlier selection if there was one, then refreshes the set panel, but only when
	 * the summary root is what ends up selected.
	 */
	private void updatePanelAndSelectedPath(TreePath selectedTreePath)
	{
		if (null != selectedTreePath)
		{
			// Restore tree selection
			JTree tree = getTreeView().getTree();
			tree.setSelectionPath(selectedTreePath);
		}
		
		// Update UI
		if (getTreeView() != null)
		{
			JTree tree = getTreeView().getTree();
			TreePath selPath = tree.getSelectionPath();
			if ( null == selPath )
			{
				return;
			}
			
			Object node = selPath.getLastPathComponent();

			if (node instanceof MassInjectionSummaryTreeNode)
			{
				MassInjectionSummaryTreeNode massInjectionSummaryTreeNode = (MassInjectionSummaryTreeNode) node;
				MassInjectionSetPanel panel = (MassInjectionSetPanel) massInjectionSummaryTreeNode.getComponent();
				if (null != panel) {
					panel.updatePanel();
				}
			}
		}
	}

	/**
	 * Delegates to the model, so fillPanel must have built one first.
	 */
	public List<MassInjectSiteTreeNode> getSiteNodes()
	{
		return _treeModel.getSiteNodes();
	}
}
