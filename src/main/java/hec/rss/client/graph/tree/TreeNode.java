package hec.rss.client.graph.tree;

import hec.rss.client.graph.Node;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node capable of having simple parent/children
 * relationships.  This class is not thread-safe.
 * @see TreeLayout
 */
public class TreeNode<T> extends Node<T> {
    /**
     * list of children
     */
    private List<TreeNode<T>> children;

    /**
     * parent of this node
     */
    private TreeNode<T> parent;

    /*
     * bookkeeping for the tree layout algorithm. The values have a lifespan
     * for a particular call of TreeLayout.layout() only.
     */
    /** thread as used in the layout algorithm.*/
    TreeNode<T> thread = null;

    /** intermediate horizontal offset value as used in the layout algorithm.*/
    double modifier = 0;

    /** horizontal position as computed in the first walk of the algorithm.*/
    double position;

    /**
     * @param value the value held by this node
     */
    public TreeNode(T value) {
        super(value);

        this.parent = null;
        // A new node is a root and a leaf until it is linked.
        this.children = new ArrayList<>();
    }

    /**
     * The bounds of maximum and minimum points of this subtree.
     *
     * @return the bounds of maximum and minimum points of this subtree.
     */
    public Rectangle2D getSubtreeBounds() {
        // Starts as a zero-size rectangle at this node, then grows by the bounds of each child,
        // recursively.
        Rectangle2D bounds = new Rectangle2D.Double(getPosX(), getPosY(), 0, 0);

        for(TreeNode<T> child : this.children) {
            Rectangle2D childBoundsBuffer = child.getSubtreeBounds();
            bounds.add(childBoundsBuffer);
        }

        return bounds;
    }

    /**
     * Add a child to this node.
     * The new child will be the last one in the children list.
     *
     * @param child
     */
    public void addChild(TreeNode child) {
        this.children.add(child);
        // Back link needed by every sibling lookup, which goes through the parent's list.
        child.parent = this;
    }

    /**
     * Add a value for a new leaf node child to this node.
     *
     *
     * @param value - The value for the new leaf node.
     */
    public void addValue(T value) {
        addChild(new TreeNode<>(value));
    }

    public boolean isLeaf() {
        return this.children.isEmpty();
    }

    public TreeNode getFirstChild() {
        if(children.isEmpty()) {
            return null;
        } else {
            return this.children.get(0);
        }

    }

    public boolean hasPrevSibling(TreeNode<T> child) {
        // indexOf uses equals; a first child or a node not in the list gives false.
        int pos = this.children.indexOf(child);
        if(pos > 0) {
            return true;
        } else {
            return false;
        }

    }

    public TreeNode<T> getPrevSibling() {
        if(parent == null) {
            return null;
        }
        TreeNode<T> parent = this.parent;
        TreeNode<T> self = this;
        // Sibling lookups scan the parent's list, so each call costs time linear in the number of
        // siblings.
        int pos = parent.children.indexOf(self);
        if(pos == 0) {
            return null;
        }
        return parent.children.get(pos - 1);
    }


    public boolean hasPrevSibling() {
        if(this.parent == null) {
            return false;
        }

        return this.parent.hasPrevSibling(this);
    }

    public boolean hasNextSibling(TreeNode<T> child) {
        int pos = this.children.indexOf(child);
        if(pos < (this.children.size() - 1)) {
            return true;
        } else {
            return false;
        }
    }

    public TreeNode<T> getNextSibling() {
        if(this.parent == null) {
            return null;
        }
        TreeNode<T> parent = this.parent;
        TreeNode<T> self = this;
        int pos = parent.children.indexOf(self);
        // The last child has no next sibling.
        if(pos >= parent.children.size() - 1) {
            return null;
        }
        return parent.children.get(pos + 1);
    }

    final TreeNode<T> getLeftmostChild() {
        if(this.children.isEmpty()) {
            return null;
        }

        return this.children.get(0);
    }

    public TreeNode getParent() {
        return this.parent;
    }

    /**
     * Read-only view; children can only be added through addChild.
     */
    public List<TreeNode<T>> getChildren() { return Collections.unmodifiableList(this.children); }

    public boolean hasNextSibling() {
        if(this.parent == null) {
            return false;
        }
        return this.parent.hasNextSibling(this);
    }


}
