package hec.rss.client;

import hec.rss.model.ReservoirElement;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree model over one ReservoirElement. The root is null until setElement is called. Listeners are
 * kept in a Vector without duplicates.
 */
public class ResPhysicalTreeModel implements TreeModel
{
	private ReservoirElement element;
	private Vector listeners = new Vector();

	private ReservoirElementTreeNode rootNode;

	public static final int CONTROLLED_OUTLET = 0;
	public static final int UNCONTROLLED_SPILLWAY = 1;
	public static final int OUTLET_GROUP = 2;
	public static final int POOL_EVAP = 3;
	public static final int POOL_SEEPAGE = 4;
	public static final int DAM_LEAKAGE = 5;
	public static final int POWER_PLANT = 6;
	public static final int TAIL_ELEV = 7;
	public static final int PUMP = 8;
	public static final int REVERSIBLE_PUMP = 9;
	public static final int FOREBAY_HEADLOSS = 10;
	public static final int WATERCONTROLDEVICE = 11;
	/**
	 * Inclusive upper bound on the type accepted by addComponent, so types 0 to 12 all pass its
	 * range check.
	 */
	public static final int LAST_COMPONENT_ID = 12;

	public ReservoirElement getElement()
	{
		return element;
	}

	public void setElement(ReservoirElement element)
	{
		this.element = element;
		// Every call builds a new root node, so listeners are told that the whole structure under
		// the root changed.
		rootNode = new ReservoirElementTreeNode(null,element);

		//Notify listeners that the root node structure has changed.
		fireTreeStructureChanged(new TreePath(new Object[] {rootNode}));
	}

	/**
	 * Add a waterControlDevice as a child to the RssBaseElement corresponding to the path
	 * @return	The new path with the new child appended, null if path and/or parent is null or
	 * 			the root of path doesn't accept a WaterControlDevice as a child
	 */
	public TreePath addWaterControlDevice(TreePath path)
	{
		if(path == null) //Error
			return null;

		//Find parent node
		Object parent = path.getLastPathComponent();
		if(parent == null) //Error
			return null;

		// Assumes the last path component is an ElementTreeNode. Any other node type throws
		// ClassCastException.
		ElementTreeNode parentTreeNode = (ElementTreeNode) parent;

		//Get the new child model object
		TreeNode child = parentTreeNode.addChildByType(WATERCONTROLDEVICE);
		if (child != null)
		{
			fireTreeStructureChanged(path);
			return path.pathByAddingChild(child);
		}
		else
		{
			return null; //Error (didn't add child node because path root didn't accept type)
		}
	}


	/**
	 * Add a RssElement as a child to the RssBaseElement corresponding to the path
	 * @return	The new path with the new child appended, null if path and/or parent is null or
	 * 			the root of path doesn't accept an RssElement as a child
	 */
	public TreePath addComponent(TreePath path, int type)
	{
		if (path == null)
			return null;
		//Check for illegal args
		else if(type < 0 || type > LAST_COMPONENT_ID )
			return null;

		//Find parent node
		Object parent = path.getLastPathComponent();
		if(parent == null) //Error
			return null;

		ElementTreeNode parentTreeNode = (ElementTreeNode) parent;

		//Get the new child model object
		TreeNode child = parentTreeNode.addChildByType(type);
		if (child != null)
		{
			fireTreeStructureChanged(path);
			return path.pathByAddingChild(child);
		}
		else
		{
			return null; //Error (didn't add child node because path root didn't accept type)
		}
	}

	public void updateNodeValue(TreePath path, String newValue)
	{
		if (path == null)
		{
			return;
		}

		//Get the child node
		Object child = path.getLastPathComponent();
		if(child == null) //Error
		{
			return;
		}
		RSimTreeNode childNode = (RSimTreeNode) child;

		//Get parent node
		int parentIndex = path.getPathCount() - 2;
		if(parentIndex < 0)
		{
			return;
		}

		// Listeners are notified only when the node reports that the rename happened.
		boolean renamed = childNode.rename(newValue);
		if(renamed)
		{
			//Notify Listeners
			TreeModelEvent de = new TreeModelEvent(this,path);
			int s = listeners.size();
			for(int i=0;i<s;i++)
			{
				TreeModelListener tml = (TreeModelListener) listeners.elementAt(i);
				tml.treeNodesChanged(de);
			}
		}
	}

	public void updateNodeAttribute(TreePath path, String dist, String desc)
	{
		if (path == null)
		{
			return;
		}

		//Get the child node
		Object child = path.getLastPathComponent();
		if(child == null) //Error
		{
			return;
		}
		RSimTreeNode childNode = (RSimTreeNode) child;

		//Get parent node
		int parentIndex = path.getPathCount() - 2;
		// Same rule as updateNodeValue: a path holding only the root is ignored.
		if(parentIndex < 0)
		{
			return;
		}

		boolean renamed = childNode.updateNameAndDescription(dist, desc);
		if(renamed)
		{
			//Notify Listeners
			TreeModelEvent de = new TreeModelEvent(this,path);
			int s = listeners.size();
			for(int i=0;i<s;i++)
			{
				TreeModelListener tml = (TreeModelListener) listeners.elementAt(i);
				tml.treeNodesChanged(de);
			}
		}
	}


	/**
	 * Remove RssElement corresponding to the path
	 * @return	The path corresponding the parent of the key, null if it fails.
	 */
	public TreePath removeNode(TreePath path)
	{
		if(path == null) //Error
			return null;

		//Get the node model object
		Object delete = path.getLastPathComponent();
		if(delete == null) //Error
			return null;

		//Get parent node
		int parentIndex = path.getPathCount() - 2;
		if(parentIndex < 0)
			return null;

		Object parent = path.getPathComponent(parentIndex);
		if(parent == null) //Error
			return null;

		RSimTreeNode parentNode = (RSimTreeNode) parent;
		// The return value of acceptsDrop decides whether listeners are notified and whether the
		// parent path is returned.
		boolean removed = parentNode.acceptsDrop(delete);
		TreePath parentPath = path.getParentPath();
		if(removed)
		{
			//Notify Listeners
			fireTreeStructureChanged(parentPath);
			return parentPath;
		}
		else
		{
			return null;
		}
	}

	private void fireTreeStructureChanged(TreePath path)
	{
		TreeModelEvent te = new TreeModelEvent(this,path);
		int s = listeners.size();
		for(int i=0;i<s;i++)
		{
			TreeModelListener tml = (TreeModelListener) listeners.elementAt(i);
			tml.treeStructureChanged(te);
		}
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		// Adding the same listener twice has no effect, so it receives each event only once.
		if(listeners.contains(l))
			return;
		listeners.add(l);
	}

	/**
	 * Objects that are not TreeNodes are treated as leaves: they have no children, getChildCount
	 * gives 0 and getIndexOfChild gives -1.
	 */
	public Object getChild(Object parent, int index)
	{
		if(parent instanceof TreeNode)
			return ((TreeNode) parent).getChildAt(index);
		else
			return null;
	}

	public int getChildCount(Object parent)
	{
		if(parent instanceof TreeNode)
			return ((TreeNode) parent).getChildCount();
		else
			return 0;
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		if(parent instanceof TreeNode && child instanceof TreeNode)
			return ((TreeNode) parent).getIndex((TreeNode) child);
		else
			return -1;
	}

	public Object getRoot()
	{
		return rootNode;
	}

	public boolean isLeaf(Object node)
	{
		if(node instanceof TreeNode)
			return ((TreeNode)node).isLeaf();
		else
			return true;
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		if(listeners.contains(l))
			listeners.remove(l);
	}

	/**
	 * Because the value of the nodes are objects which return themselves when
	 * toString() is called, this function has nothing to do.
	 */
	public void valueForPathChanged(TreePath arg0, Object arg1)
	{
		//Rename functionality handled in other update function.

		return;
	}

	//--------------------------
	// Utility Functions
	public void fireNodeStructureChanged(TreeNode aNode) {
		// A null node fires nothing, because buildPathToRoot would return null for it.
		if(aNode != null) {
			fireTreeStructureChanged(new TreePath(getPathToRoot(aNode)));
		}
	}

	public TreeNode[] getPathToRoot(TreeNode aNode) {
		return buildPathToRoot(aNode, 0);
	}

	/**
	 * Example for root, A, B: the call for B gives depth 1, A gives depth 2, and the root gives
	 * depth 3 and creates an array of length 3. On the way back the root goes to index 3-3=0, A to
	 * 3-2=1 and B to 3-1=2.
	 */
	protected TreeNode[] buildPathToRoot(TreeNode aNode, int depth) {
		TreeNode[] retNodes;
		// This method recurses, traversing towards the root in order
	    // size the array. On the way back, it fills in the nodes,
	    // starting from the root and working back to the original node.

		/* Check for null, in case someone passed in a null node, or
	       they passed in an element that isn't rooted at root. */
		if(aNode == null) {
			// If the walk reaches null before meeting rootNode, the array is sized from the
			// topmost ancestor found.
			if(depth == 0) {
				// Root can't be null
				return null;
			}
			// Reaching null above the nodes means the whole path
			// has been sized
			retNodes = new TreeNode[depth];
		}
		else {
			depth++;
			if(aNode == rootNode)
				retNodes = new TreeNode[depth];
			else
				retNodes = buildPathToRoot(aNode.getParent(), depth);
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
	}

}
