/*
 * Builds the tree node for one object from a conditional's child list. Blocks and block refs get
 * their own node types, which build their own subtrees, and anything else becomes a plain leaf
 * wrapping the object. One shared instance is reached through getInstance.
 */
package hec.rss.client;

import hec.model.ConditionalBlock;
import hec.rss.model.ConditionalBlockRef;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class ConditionalTreeNodeFactory
	{

	private ConditionalTreeNodeFactory()
		{ 
		}

	public MutableTreeNode createNode( JTree tree, Object userObject)
		{
		DefaultMutableTreeNode newNode;
		// Blocks are tested before refs, so an object passing both checks gets a
		// ConditionalBlockTreeNode.
		if(userObject instanceof ConditionalBlock)
			{
			newNode = new ConditionalBlockTreeNode( tree, (ConditionalBlock)userObject );
			}
		else if(userObject instanceof ConditionalBlockRef)
			{
			newNode = new ConditionalRefTreeNode( tree, (ConditionalBlockRef)userObject );
			}
		else
			{
			newNode = new DefaultMutableTreeNode( userObject );
			}

		return newNode;
		}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ConditionalTreeNodeFactory getInstance()
		{
		if( instance == null )
			{
			instance = new ConditionalTreeNodeFactory();
			}
		return instance;
		}

	private static ConditionalTreeNodeFactory instance = null;

	}
