package hec.rss.client.diversion;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The root of a diversion's rule tree, whose expansion is always passed to the tree.
 */
class RootNode extends DefaultMutableTreeNode
{
}
