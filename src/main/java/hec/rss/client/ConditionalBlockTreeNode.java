/*
 * Shows a ConditionalBlock as a Swing tree node whose children are one ConditionalTreeNode per
 * conditional in the block, made through the overridable createNewConditionalTreeNode hook. The
 * block is kept as the node's user object, and toString, getConditionalBlock and the
 * expansion-state methods read it back by casting. The children are rebuilt from the block's
 * current list whenever setConditionalBlock or update runs.
 */
package hec.rss.client;

import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.TreeNodeStateListener;

import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ConditionalBlockTreeNode extends DefaultMutableTreeNode
    implements TreeNodeStateListener
	{

    /**
     * Held so every child node built here gets the same tree; the subclass reads it to reach the
     * tree's model.
     */
    protected JTree _tree;

    //-----------------------------------------------------------------------------------------------
    public ConditionalBlockTreeNode(JTree tree, ConditionalBlock conditionalBlock)
    	{
    	_tree = tree;
	    setConditionalBlock(conditionalBlock);
    	}

    //-----------------------------------------------------------------------------------------------
    public String toString()
        {
    	ConditionalBlock cb;
	    // The user object stays null when the constructor was given a null block, so the label is
	    // then empty.
	    if( ( cb = (ConditionalBlock) this.getUserObject() ) != null )
		    {
    		return cb.getName();
		    }
	    return "";
        }

    //-----------------------------------------------------------------------------------------------
    public void setConditionalBlock(ConditionalBlock cb)
        {
    	// A null block leaves the user object and the existing children untouched.
    	if( cb == null)
    		{
    		return;
    		}
    	setUserObject(cb);
    	List list = cb.getConditionals();
    	// Clearing first means a rebuild from a shorter list leaves no stale children; a block
    	// going from 3 conditionals to 2 ends with exactly 2 child nodes.
    	removeAllChildren();
    	Conditional conditional;
    	for(int i = 0; i < list.size(); ++i)
    		{
			conditional = (Conditional)list.get(i);
			add(createNewConditionalTreeNode( _tree, conditional));
    		}
        }



    //-----------------------------------------------------------------------------------------------
    protected ConditionalTreeNode createNewConditionalTreeNode( JTree tree, Conditional conditional)
		{
		// Each child built this way registers itself as a listener on its conditional and builds
		// its own subtree in turn.
		return new ConditionalTreeNode(tree, conditional);
		}

    //-----------------------------------------------------------------------------------------------
    public ConditionalBlock getConditionalBlock()
        {
        return (ConditionalBlock)getUserObject();
        }

    //-----------------------------------------------------------------------------------------------
    public void update()
        {
        removeAllChildren();
        // Rebuilds from the block already held, so the children follow the block's current
        // conditionals while the same block stays shown.
        setConditionalBlock( (ConditionalBlock)getUserObject() );
        //set up children
        }

    //-----------------------------------------------------------------------------------------------------
    public boolean shouldTreeNodeExpand()
        {
        ConditionalBlock cb = (ConditionalBlock) getUserObject();	
        // Expansion state is stored on the block rather than the node, so it outlasts rebuilt
        // nodes.
        return cb.shouldTreeNodeExpand();
        }  

    //-----------------------------------------------------------------------------------------------------
    public void setTreeNodeExpanded(boolean expanded)
        {
        ConditionalBlock cb = (ConditionalBlock) getUserObject();
        cb.setTreeNodeExpanded(expanded);
        }  

    }
