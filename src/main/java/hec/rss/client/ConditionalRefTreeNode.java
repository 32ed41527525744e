/*
 * Shows a ConditionalBlockRef in the tree. It builds the referenced block's children through the
 * parent class but keeps the ref as its user object, so the label and expansion state come from
 * the ref while the children come from the block. The node listens to the referenced block's
 * modifiable state. On a change it either rebuilds its children or only refreshes its own display
 * in the JTree's DefaultTreeModel, and it unregisters once it finds it has been detached from that
 * tree.
 */
package hec.rss.client;

import hec.event.ModifiableListener;
import hec.model.ConditionalBlock;
import hec.rss.model.ConditionalBlockRef;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import rma.lang.Modifiable;

public class ConditionalRefTreeNode
	extends ConditionalBlockTreeNode
    implements ModifiableListener
	{

    /**
     * The user object is the ref, not the block, so the inherited methods that cast the user
     * object to ConditionalBlock are overridden here to go through this field instead.
     */
    ConditionalBlockRef m_condBlockRef = null;

    //-----------------------------------------------------------------------------------------------
    public ConditionalRefTreeNode(JTree tree, ConditionalBlockRef condBlockRef)
        {
    	// The parent constructor builds the children from the block and stores the block as user
    	// object; the lines after it swap in the ref. A missing block leaves the node with no
    	// children.
    	super( tree, condBlockRef.getConditionalBlock() );

		 m_condBlockRef = condBlockRef;
		 this.setUserObject( m_condBlockRef );
		ConditionalBlock cb;
		if( ( cb = m_condBlockRef.getConditionalBlock() ) != null )
			{
			cb.addModifiableListener( this );
			}
		else
			{
			System.out.println("ConditionalRefTreeNode:missing ConditionalBlock for " + condBlockRef.getName() + " index:" + condBlockRef.getConditionalBlockId() );
			}
        }

    //-----------------------------------------------------------------------------------------------
    public String toString()
        {
        String toStr;
	    if( ( m_condBlockRef != null) )
		    {
    		toStr = m_condBlockRef.toString();
		    }
		else
			{
			toStr = "";
			}
		return toStr;
        }

    //-----------------------------------------------------------------------------------------------
    public void update()
        {
        removeAllChildren();
		setConditionalBlock( m_condBlockRef.getConditionalBlock() );
		// setConditionalBlock stores the block as user object, so the ref has to be put back
		// afterwards.
		setUserObject( m_condBlockRef );
        }

    //-----------------------------------------------------------------------------------------------
    public ConditionalBlock getConditionalBlock()
        {
        return m_condBlockRef.getConditionalBlock();
        }

    //-----------------------------------------------------------------------------------------------
    public void modifiedStateChanged(Modifiable subject, boolean modified)
        {
        // Only a change to modified, not a reset to unmodified, and only a node that was given a
        // tree, causes any work.
        if(modified && super._tree != null)
            {
            TreeModel tm = super._tree.getModel();
            // A node dropped from the tree, as when its parent rebuilt its children, stops
            // listening to the shared block.
            if(getRoot() != tm.getRoot())
                {
                getConditionalBlock().removeModifiableListener( this );
                return;
                }
			//
			// if size is different then recreate children
            //
            if(getChildCount() != getConditionalBlock().getConditionals().size())
	             {
                 // The counts differ, e.g. 2 child nodes against 3 conditionals, so the children
                 // are rebuilt and the model is told the subtree changed; with equal counts only
                 // this node's label is refreshed and the existing children stay in place.
                 setConditionalBlock( getConditionalBlock() );
                 setUserObject( m_condBlockRef );
                 // Models other than DefaultTreeModel receive no notification.
                 if(tm instanceof DefaultTreeModel)
                     {
                    ((DefaultTreeModel) tm).nodeStructureChanged( this );
                    }
    			}
			else if(tm instanceof DefaultTreeModel)
			    {
			       ((DefaultTreeModel) tm).nodeChanged( this );
				}
           }
         }    

    //-----------------------------------------------------------------------------------------------------
    public boolean shouldTreeNodeExpand()
        {
        return m_condBlockRef.shouldTreeNodeExpand();
        }  

    //-----------------------------------------------------------------------------------------------------
    public void setTreeNodeExpanded(boolean expanded)
        {
        m_condBlockRef.setTreeNodeExpanded(expanded);
        }  

    }
