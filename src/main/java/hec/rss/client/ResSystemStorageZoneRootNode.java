/*
 * Keeps a tree root whose children wrap SystemStorageZone objects and orders them by each zone's
 * storage summed over every reservoir in the attached RssSystem. Each add, insert and setSystem
 * call re-sorts the children. While no system is set, sorting is skipped and the children keep
 * their insertion order.
 */
package hec.rss.client;

import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.model.StorageZone;
import hec.rss.model.SystemStorageZone;
import hec.rss.model.ZoneBounds;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import rma.util.RMASort;

public class ResSystemStorageZoneRootNode extends DefaultMutableTreeNode
{

	/**
	 * Stays null until a constructor or setSystem supplies it, and sortChildrenTreeNodes returns
	 * early while it is null.
	 */
	RssSystem m_system = null;
	
	public ResSystemStorageZoneRootNode()
	{
		super();
	}
	
	public ResSystemStorageZoneRootNode(RssSystem system)
	{
		m_system = system;
	}
	
	public void setSystem(RssSystem system)
	{
		m_system = system;
		// Existing children are re-sorted because their storage totals depend on this system's
		// reservoirs.
		sortChildrenTreeNodes();
	}
	
	public DefaultMutableTreeNode add(SystemStorageZone systemStorageZone)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(systemStorageZone);
		super.add(node);
		sortChildrenTreeNodes();
		return node;
	}
	
	public DefaultMutableTreeNode insert(SystemStorageZone systemStorageZone, int index)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(systemStorageZone);
		// The index only places the node until the sort that follows, which can move it once a
		// system is set.
		super.insert(node, index);
		sortChildrenTreeNodes();
		return node;
	}
	
	@SuppressWarnings("unchecked")
	public void sortChildrenTreeNodes()
	{
		
		if (children == null || children.size() == 0)
		{
			return;
		}

		if (m_system == null)
		{
			// Boolean.getBoolean reads the JVM system property, so this output appears only when
			// SYSTEM_STORAGENODE_DEBUG is set to true.
			if (Boolean.getBoolean("SYSTEM_STORAGENODE_DEBUG") == true)
			{
				System.out.println("NO System to use to sort child nodes. Returning");
			}
			return;
		}
		
		//Sum the storage of each zone over all reservoirs
		double[] storageValues = new double[children.size()];
		int[] indexValues = new int[children.size()];
		ReservoirElement reservoir = null;
		Vector systemReservoirs = m_system.getElementVectorByClass("hec.rss.model.ReservoirElement");
		
    	DefaultMutableTreeNode nextNode;
    	SystemStorageZone rZone;
		double storage;
				
		for (int i = 0; i < children.size(); i++)
		{
			nextNode = (DefaultMutableTreeNode)children.elementAt(i);
			rZone = (SystemStorageZone)nextNode.getUserObject();
			
			//Now loop through and get the storage for each reservoir
			for (int j = 0; j < systemReservoirs.size(); j++)
			{
				
				reservoir = (ReservoirElement)systemReservoirs.elementAt(j);
				if (reservoir == null)
				{
					continue;
				}

				//Get the ZoneBounds Object for this Reservoir for this SystemStorageZone
				ZoneBounds zbs = rZone.getStorageZoneBounds(reservoir.getIndex());
				// A reservoir adds nothing to this zone's total if it has no bounds for the zone
				// or its bounds lack an upper zone.
				if (zbs == null) continue;
				
				//Need to get the stage from the UpperBound ZOne 
				StorageZone sz = zbs.getUpperBound();
				if (sz == null)  continue;
				
				// Storage is read at the upper zone's first elevation, so two reservoirs giving
				// 100 and 250 leave this zone a total of 350.
				double el = sz.getFirstElevation();
				

				//get the storage for that elevation.
				storage = reservoir.getStorageFunction().elevationToStorage(el);
				
				storageValues[i] = storageValues[i]+storage;
				
			}
			if (Boolean.getBoolean("SYSTEM_STORAGENODE_DEBUG") == true)
			{
				System.out.println("System Storage Zone "+rZone.getName()+" Has Storage "+storageValues[i]);
			}

		}
		
		Object[] nodeObjects = new Object[children.size()];
		// storageValues[i] pairs with nodeObjects[i], so the sort can reorder the nodes together
		// with their totals.
		children.copyInto(nodeObjects);

		RMASort.quickSort(storageValues, nodeObjects, false);

		// The same node objects are put back in sorted order, so their parent links stay valid.
		children.removeAllElements();
		for (int i = 0; i < nodeObjects.length; i++)
		{
			children.addElement((TreeNode)nodeObjects[i]);
		}
	}

}
