package hec.rss.wq.client.initialcondition;

import hec.rss.wq.ui.DataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/*------------------------------------------------------------------------------
A tree model of a root data source and its child data sources.
------------------------------------------------------------------------------*/
public class InitialConditionTreeModel implements TreeModel
{
    //{{{ VARIABLES
    private DataSource root;
    private List<DataSource> children;
    /**
     * This is protected so subclasses can fire events with fireTreeStructureChanged.
     */
    protected EventListenerList listenerList = new EventListenerList();
	//}}}
    
    //{{{ CONSTRUCTOR
    public InitialConditionTreeModel(DataSource root, Collection<DataSource> children)
    {
    	this.root = root;
    	   
        // The children are copied into a list owned by the model, so later changes to the passed
        // collection do not alter the tree.
        this.children = new ArrayList<DataSource>();
        for(DataSource child : children)   this.children.add(child);
    }
    //}}}
    
    //{{{ getRoot()
    public Object getRoot()
    {
        return root;
    }
	//}}}
	
	//{{{ getChild()
    public Object getChild(Object parent, int index)
    {
        // The tree has only two levels, and only the root has children. Nodes are matched by
        // identity, not by equals.
        if (parent == root)
        {
            // An index outside 0 to size-1 throws an IndexOutOfBoundsException.
            return children.get(index);
        }
        else // parent is a leaf
        {
            return null;
        }
    }
    //}}}
    
    //{{{ getChildCount()
    public int getChildCount(Object parent)
    {
        return children.size();
    }
	//}}}

	//{{{ isLeaf()
	// Returns true if node is a leaf.
    public boolean isLeaf(Object node)
    {
        // Every node except the root is a leaf, and the root is never a leaf even with no
        // children.
        if (node == root)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
	//}}}

	//{{{ valueForPathChanged()
	// Messaged when the user has altered the value for the item identified
    // by path to newValue.  Does nothing.
    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }
	//}}}
	
    //{{{ getIndexOfChild()
    // Returns the index of child in parent.
    public int getIndexOfChild(Object parent, Object child)
    {
        if (parent == root)
        {
            for (int i = 0; i < children.size(); i++)
            {
                // This is an identity comparison, so an equal but distinct DataSource is not
                // found.
                if (children.get(i) == child)
                {
                    return i;
                }
            }
        }
        // -1 is returned when the parent is not the root or the child is absent.
        return -1;
    }
	//}}}

	//{{{ addTreeModelListener()
    // Adds a listener for the TreeModelEvent posted after the tree changes.
    public void addTreeModelListener(TreeModelListener l)
    {
        listenerList.add(TreeModelListener.class, l);
    }
	//}}}

	//{{{ removeTreeModelListener()
    // Removes a listener previously added with addTreeModelListener().
    public void removeTreeModelListener(TreeModelListener l)
    {
        listenerList.remove(TreeModelListener.class, l);
    }
	//}}}

	//{{{ fireTreeStructureChanged()
    // Notify all listeners that have registered interest for notification on
    // this event type.
    protected void fireTreeStructureChanged(Object oldRoot, Object[] path,
                int[] childIndices,
                Object[] childChildren)
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        
        // Process the listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TreeModelListener.class) {
                // Lazily create the event:
                if (e == null)
                    e = new TreeModelEvent(oldRoot, path,
                                       childIndices, childChildren);
                ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
            }
        }
    }
    //}}}
}
