/*
 * Shows one Conditional in the tree, with a child node for each object in its conditional-children
 * list. Each child is made by ConditionalTreeNodeFactory, which turns blocks and refs back into
 * ConditionalBlockTreeNode and ConditionalRefTreeNode, so the structure nests recursively. The
 * node registers as a listener on its conditional each time it builds its children. On a modified
 * notification it refreshes itself in the JTree's DefaultTreeModel, rebuilds and re-expands its
 * subtree when the child count has changed, and unregisters once it is no longer under the tree's
 * root.
 */
package hec.rss.client;

import hec.event.ModifiableListener;
import hec.model.Conditional;
import hec.rss.model.TreeNodeStateListener;

import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import rma.lang.Modifiable;

public class ConditionalTreeNode extends DefaultMutableTreeNode
    implements ModifiableListener , TreeNodeStateListener
	{

    /**
     * Kept apart from the user object; every method here reads this field rather than
     * getUserObject.
     */
    Conditional m_conditional = null;

    //-----------------------------------------------------------------------------------------------
    public ConditionalTreeNode(JTree tree, Conditional conditional)
    	{
        super();
	    // Must be set before setConditional, since the factory passes it to every child node
	    // created there.
	    _tree = tree;
	    setConditional( conditional );
	    this.setUserObject( m_conditional );		
    	}

    //-----------------------------------------------------------------------------------------------
    public void update()
        {
        removeAllChildren();
		// Rebuilds from the same conditional, which also re-registers this node as its listener.
		setConditional( m_conditional );        
        }

    //-----------------------------------------------------------------------------------------------
	public Conditional getConditional()
		{
		return m_conditional;
		}

    //-----------------------------------------------------------------------------------------------
    public void setConditional( Conditional conditional )
        {
		m_conditional = conditional;
    	// A null conditional leaves the existing children as they were and registers nothing.
    	if( m_conditional == null)
    		{
    		return;
    		}
		// Drops this node's earlier registration on the conditional before the rebuild.
		m_conditional.removeModifiableListener( this );
		List conditionalChildren = m_conditional.getConditionalChildren();

		removeAllChildren();		
		for(int i = 0; i < conditionalChildren.size(); ++i)
			{
			Object obj = conditionalChildren.get(i);
			// Objects that are neither blocks nor refs become plain DefaultMutableTreeNode leaves
			// holding the object.
			add( ConditionalTreeNodeFactory.getInstance().createNode( _tree, obj ) );
			}
		// last thing is to re-add listener
		//
		m_conditional.addModifiableListener( this );
        }

    //-----------------------------------------------------------------------------------------------
	public String toString()
		{
		return m_conditional.toString();
		}

    //-----------------------------------------------------------------------------------------------
	public void modifiedStateChanged(Modifiable subject, boolean modified)
		{
		//
		// called when m_conditional knows its children have been modified.
		//
		if(modified && _tree != null )
			{
			TreeModel tm = _tree.getModel();
			// A node dropped from the tree, as when its parent rebuilt its children, stops
			// listening to its conditional.
			if( getRoot() != tm.getRoot() )
				{
				m_conditional.removeModifiableListener( this );
				return;
				}
			// With any other model type the notification is ignored, and the rebuild is skipped
			// too.
			if(tm instanceof DefaultTreeModel)
				{
				((DefaultTreeModel) tm).nodeChanged( this );
				//
				// if size is different then recreate children
				//
				if( getChildCount() != m_conditional.getConditionalChildren().size())
					{
					// The new child nodes are fresh objects the JTree has never expanded, so
					// expandChildren then opens the whole new subtree.
					setConditional( m_conditional );
		 			((DefaultTreeModel) tm).nodeStructureChanged( this );
					expandChildren();
					}
				}
			}
		}

	//--------------------------------------------------------------------------------------------------
	private void expandChildren()
		{
        // Expands every descendant, not only the direct children.
        int l = getChildCount();
        for(int i = 0; i < l; ++i)
            {
            expandChild( (DefaultMutableTreeNode)getChildAt(i));
            }
		}

	//--------------------------------------------------------------------------------------------------
	private void expandChild( DefaultMutableTreeNode node )
		{
        // The path runs from the root down to the node; expanding the path of a leaf has no effect
        // in JTree.
        TreeNode pathToNode[] = node.getPath();
        TreePath tp = new TreePath(pathToNode);
        _tree.expandPath(tp);
        int l = node.getChildCount();
        for(int i = 0; i < l; ++i)
            {
            // Recurses depth-first, one call per node in the subtree.
            expandChild( (DefaultMutableTreeNode)node.getChildAt(i));
            }
		}
       

    //-----------------------------------------------------------------------------------------------------
    public boolean shouldTreeNodeExpand()
        {
        // Expansion state lives on the conditional, so it outlasts rebuilt nodes.
        return m_conditional.shouldTreeNodeExpand();
        }  

    //-----------------------------------------------------------------------------------------------------
    public void setTreeNodeExpanded(boolean expanded)
        {
        m_conditional.setTreeNodeExpanded(expanded);
        }

    /**
     * Declared separately from the protected _tree of ConditionalBlockTreeNode, since this class
     * does not extend it.
     */
    private JTree _tree;
	}
