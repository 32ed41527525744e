/*
 * Swing tree model for a mass injection set. The root is a summary node named after the set, or an
 * empty plain node when no set is given, and its children are one site node per injection site.
 * The constructor builds the children from the set's sorted site list and then registers this
 * model as a listener on the set, so a later "siteadded" event appends a node and notifies views.
 * setSites rebuilds the children and removeMassInjectionSite drops one. saveModel validates and
 * saves each node, then writes the site list back to the manager's set. setSites and getSiteNodes
 * cast the root to MassInjectionSummaryTreeNode, so they need a non-null set at construction.
 */
package hec.rss.wq.client.massinjection;

import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.massInjection.WQMassInjectionSiteData;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import rma.util.RMASort;

public class MassInjectionTreeModel extends DefaultTreeModel implements PropertyChangeListener
{
	private RssWQGeometry _geo;
	private WQConstituentSet _constituentSet;
	private WQMassInjectionSet _miSet;
	/**
	 * Copy of the caller's site list, or null when none was given; buildTree and propertyChange
	 * pass it to the set to resolve sites.
	 */
	private List<MassInjectionSite> _allSites;
	/**
	 * @param sites List of all MassInjectionSites for the current set
	 */
	public MassInjectionTreeModel(RssWQGeometry geo,WQConstituentSet cSet,WQMassInjectionSet set, List<WQMassInjectionSite> sites)
	{
		// The root must be chosen inside the super call, so a missing set gives a plain empty node
		// instead of a summary node.
		super(set != null ? 
				new MassInjectionSummaryTreeNode(set.getName(),geo,cSet,set) : 
				new DefaultMutableTreeNode());
		_geo = geo;
		_constituentSet = cSet;
		_miSet = set;
		if(sites != null)
			_allSites = new ArrayList<MassInjectionSite>(sites);
		// Without a set or a constituent set the tree stays an empty root and no listener is
		// registered, so "siteadded" events never reach this model.
		if(_miSet == null || _constituentSet == null)
			return;
		
		buildTree();
	}
	
	private void buildTree()
	{
		List<WQMassInjectionSite> sites = _miSet.getMassInjectionSiteList(_allSites);

		// setSites uses the same sort, so the initial build and later rebuilds order the children
		// the same way.
		RMASort.quickSort(sites);


		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)getRoot();
		for(WQMassInjectionSite site : sites)
		{
			//Gather all of the massinjection site data for the wqgeometry that corresponds to the site
			WQMassInjectionSiteData data = _miSet.getMassInjectionSiteData(site);
			MassInjectSiteTreeNode newChild = new MassInjectSiteTreeNode(site,_miSet,_constituentSet,data);
			rootNode.add(newChild);
		}
		// This is registered only after the initial children exist; every later addition arrives
		// through propertyChange.
		_miSet.addPropertyChangeListener(this);
	}


	public  boolean  saveModel(JComponent messageCnp,MassInjectionSetManager miSet)
	{
		// Nodes are saved in child order. The first IOException shows an error dialog titled with
		// that node's name and returns false. Nodes before it stay saved and the set's site list
		// is left unchanged. If miSet is null, each node is still validated and saved with a null
		// set, and no list is written.
		TreeNode root = (TreeNode)getRoot();
		int nodeCount = root.getChildCount();

		WQMassInjectionSet miSetData = null;
		if(miSet != null)
			miSetData = (WQMassInjectionSet) miSet .getSet();

		// The site list is taken from the summary node's site nodes before any node is saved, so
		// the order written back is the tree's current order.
		List<MassInjectSiteTreeNode> injectionSites = getSiteNodes();

		List<WQMassInjectionSite> sites = injectionSites.stream()
				.map(mNode -> mNode.getSite())
				.collect(Collectors.toList());


		List<WQMassInjectionSite> gotSites = new ArrayList<WQMassInjectionSite>(sites);

		for(int i = 0; i < nodeCount; i++)
		{
			MassInjectSiteTreeNode node = (MassInjectSiteTreeNode)root.getChildAt(i);
			try
			{
				node.validateData();

				node.save(miSetData);
			}
			catch(IOException ex)
			{
				String title = WqI18n.create("IC.TreeNode.Reservoirs.Msg.SaveFailed.Title").format(node.toString());
				JOptionPane.showMessageDialog(messageCnp, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// This runs only after every node has validated and saved, replacing the set's site list
		// with the sites in tree order.
		if(miSetData != null)
			miSetData.setMassInjectionSiteList(gotSites);
		return true;
	}

	//lookup site, and remove from tree.
	public boolean removeMassInjectionSite(WQMassInjectionSite site)
	{
		// Sites are matched by reference (==), not equals, and only the first matching child is
		// removed. The method returns false when no child holds the site.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.getRoot();
		int count = root.getChildCount();
		for(int i=0; i<count; i++)
		{
			MassInjectSiteTreeNode node = (MassInjectSiteTreeNode)root.getChildAt(i);
			if(node.getSite() == site)
			{
				TreePath treePath = new TreePath(node.getPath());
				// The index is read before removal because nodesWereRemoved reports the child's
				// former position.
				int nodeIndex = root.getIndex(node); 
				root.remove(node);
				this.nodesWereRemoved(this.root, new int[]{nodeIndex},
						new Object[]{node});

				return true;
			}
		}

		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) 
	{
		// Only "siteadded" is handled; its new value is the Integer id of the added site. The id
		// is resolved against _allSites, and an unresolved id adds nothing. The new node goes at
		// the end of the children, not into sorted position.
		String propName = e.getPropertyName();
		if("siteadded".equals(propName))
		{
			//if the injection site was added to the set, get it and add it to the tree
			Integer id = (Integer) e.getNewValue();
			WQMassInjectionSite site = (WQMassInjectionSite)_miSet.getMassInjectionSite(id, _allSites);
			if(site != null)
			{
				WQMassInjectionSiteData data = _miSet.getMassInjectionSiteData(site);
				DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.getRoot();
				MassInjectSiteTreeNode node = new MassInjectSiteTreeNode(site,_miSet,_constituentSet,data);
				root.add(node);

				TreePath treePath = new TreePath(node.getPath());
				int nodeIndex = root.getIndex(node); 
				// Views learn of the appended child only through this notification.
				this.nodesWereInserted(root, new int[]{nodeIndex});
			}
		}
	}
	
	/**
	 * Only site nodes that report a component get the new unit system.
	 */
	public void setDisplayUnitsSystem(int unitSystem)
	{
		TreeNode rootNode = (TreeNode)getRoot();
		int nodeCount = rootNode.getChildCount();
		for(int i=0; i<nodeCount; i++)
		{
			MassInjectSiteTreeNode node = (MassInjectSiteTreeNode)rootNode.getChildAt(i);
			if(node.hasComponent())
				node.setDisplayUnitsSystem(unitSystem);
		}
	}

	/**
	 * setSites mutates the caller's list, which must support Iterator.remove. For example, with
	 * sites [A, B, C] where A and C already have nodes, the existing A and C nodes are kept and
	 * the list shrinks to [B]. A fresh node is then built for B and all three are sorted. Nodes
	 * whose sites are not in the list are dropped when the children are replaced.
	 */
	public void setSites(List<MassInjectionSite> sites)
	{
		
		if(sites == null)return;
		//get the set of unique to use nodes that correspond to the sites.
		//we don't want two nodes corresponding to the same site in the tree.
		
		List<MassInjectSiteTreeNode> nodes = new ArrayList<MassInjectSiteTreeNode>();
		Iterator<MassInjectionSite> iter = sites.iterator();
		MassInjectionSummaryTreeNode summary = (MassInjectionSummaryTreeNode)getRoot();
		
		while(iter.hasNext())
		{
			WQMassInjectionSite site = (WQMassInjectionSite)iter.next();
			//node might be null if it was added 
			//post addtion,or otherwise not placed in the tree model
			MassInjectSiteTreeNode node = summary.getNodeForSite(site);
			if(node != null)
			{
				nodes.add(node);
				// Removing matched sites leaves only those that need a new node, so no site gets
				// two nodes.
				iter.remove();
			}
		}
		
		//now create new nodes for those sites remaining in the mutated list.
		for(int i=0; i<sites.size(); i++)
		{
			WQMassInjectionSite site = (WQMassInjectionSite)sites.get(i);
			WQMassInjectionSiteData data = _miSet.getMassInjectionSiteData(site);
			MassInjectSiteTreeNode node = new MassInjectSiteTreeNode(site,_miSet,_constituentSet,data);
			nodes.add(node);
		}
		
		//lastly, sort the nodes.
		RMASort.quickSort(nodes);
		// The children are swapped synchronously here, but listeners are told only later on the
		// event queue.
		summary.removeAllChildren();
		for(int i=0; i<nodes.size(); i++)
		{
			summary.add(nodes.get(i));
		}
		
		EventQueue.invokeLater(()->{
			nodeStructureChanged(summary);
		});
	}
	
	/**
	 * this method always return a list, as long the treemodel is active
	 */
	public List<MassInjectSiteTreeNode> getSiteNodes()
	{
		// This empty list is discarded; the result is whatever the summary node returns.
		List<MassInjectSiteTreeNode> nodes = new ArrayList<MassInjectSiteTreeNode>();
		MassInjectionSummaryTreeNode summary = (MassInjectionSummaryTreeNode)getRoot();
		nodes = summary.getSiteNodes();
		return nodes;
	}
}
