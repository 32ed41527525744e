package hec.rss.client;

import hec.rss.model.Element;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Base tree node for a model Element. Children are kept in a Vector in display order.
 */
public abstract class RSimTreeNode implements TreeNode
{
	private TreeNode parentNode;
	
	Vector childNodes = new Vector();
	Element element;

	/**
	 * Constructor, creates an empty tree node
	 */
	public RSimTreeNode()
	{
	}

	/**
	 * Constructor, creates a tree node which is a child of
	 * the given parent node, pointing to this given element
	 * 
	 * @param parentElement node which is tree parent
	 * @param element model element that tree node refers to
	 */
	public RSimTreeNode(TreeNode parentElement, Element element)
	{
		this.parentNode = parentElement;
		this.element = element;
	}

	/**
	 * Changes the name and description on the underlying model element of
	 * this tree node
	 * 
	 * @param aName new name
	 * @param aDescription new description
	 * @returns true if name and description were actually set
	 */
	public boolean updateNameAndDescription(String aName, String aDescription)
	{
		if(element == null)
		{
			return false; 
		}
		element.setName(aName);
		element.setDescription(aDescription);
		return true;
	}

	/**
	 * Changes the name on the underlying model element of
	 * this tree node
	 * 
	 * @param aName new name
	 * @returns true if name was changed
	 */
	public boolean rename(String aName)
	{
		if(element == null)
		{
			return false; 
		}
		element.setName(aName);
		return true;
	}

	 /**
    * Returns the model element this tree node points to.
    * 
    * @return the model element
    **/
	public Element getElement()
	{
		return element;
	}

	
	/**
	 * Return the display text of the tree node
	 * 
	 * @return tree node text
	 */
	abstract public String toString();


	public abstract String getLabel();

	/**
	 * The name the node is shown by; the tree text unless a subclass says otherwise.
	 */
	public String getDisplayName()
	{
		return toString();
	}
	
	/**
	 * Tests if the tree node accepts dropped data
	 * 
	 * @param aPayload data to test
	 * @return true if data can be dropped onto node
	 */
	public boolean acceptsDrop(Object aPayload)
	{
		// Rejects every drop unless a subclass overrides this.
		return false;
	}


	public TreeNode getLastChild()
	{
		// Returns null when there are no children.
		if (childNodes != null && childNodes.size() > 0)
		{
			return (TreeNode)childNodes.elementAt(childNodes.size()-1);
		}
		return null;
	}

	/**
	 * Returns the child with the given name
	 * @param   name  the name of the child to search for
	 * @return  the node with the given name, null if not found
	 */
	public TreeNode findChild(String name)
	{
		// Matches on toString, the display text, and returns the first match. A null name returns
		// null.
		if (name == null || childNodes == null)
			return null;

		TreeNode ch=null;
		int n = childNodes.size();
		for (int i=0; i<n; i++)
		{
			ch = (TreeNode) childNodes.elementAt(i);
			if ((ch != null) && name.equals(ch.toString()))
				return ch;
		}

		return null;
	}


	public Enumeration children()
	{
		return childNodes.elements();
	}

	public boolean getAllowsChildren()
	{
		// Children are allowed only when some already exist, so an empty node reports itself as a
		// leaf that takes no children.
		if (childNodes.size() > 0)
		{
			return true;
		}
		return false;
	}


	public TreeNode getChildAt(int aIndex)
	{
		// An index outside 0..size-1 throws ArrayIndexOutOfBoundsException.
		return (TreeNode)childNodes.elementAt(aIndex);
	}


	public int getChildCount()
	{
		return childNodes.size();
	}


	public int getIndex(TreeNode anArgument)
	{
		// Returns -1 when the node is not a child.
		return childNodes.indexOf(anArgument);
	}


	public TreeNode getParent()
	{
		return parentNode;
	}


	public boolean isLeaf()
	{
		if (childNodes.size() <=0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns null unless a subclass supplies detail text.
	 */
	public String getDetail()
	{
		//Need this for subclasses
		//Makes subclasses of RSimTreeNode more amenable to hold information not directly stored in the tree
		return null;
	}
}
