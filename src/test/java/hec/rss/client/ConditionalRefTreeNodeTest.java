/*
 * The tree's model is subclassed so that each node passed to nodeStructureChanged is recorded in
 * told before the model does its usual work. Each test puts one node under the root, calls update,
 * changes the model beneath it, and asserts that the only structure change reported in the whole
 * test, update included, is the one for the node's first child.
 */
package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.RssConditional;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

/**
 * The nodes of the operations tree that show an IF block through a reference, and its clauses.
 */
class ConditionalRefTreeNodeTest
{
	final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Conservation");
	/** The nodes whose structure the tree is told has changed. */
	final List<TreeNode> told = new ArrayList<>();
	/**
	 * Calling super keeps the JTree refreshed as usual; the override only records the node.
	 */
	final JTree tree = new JTree(new DefaultTreeModel(root)
	{
		@Override
		public void nodeStructureChanged(TreeNode node)
		{
			told.add(node);
			super.nodeStructureChanged(node);
		}
	});

	@Test
	void aReferenceNodeItsParentRebuiltIsNoLongerToldOfTheBlock()
	{
		ConditionalBlock block = new ConditionalBlock("Wet");
		block.setIndex(1);
		RssConditional conditional = new RssConditional(0);
		conditional.addConditionalBlock(new ConditionalBlockRef(conditional, block));
		ConditionalTreeNode node = new ConditionalTreeNode(tree, conditional);
		root.add(node);
		node.update();

		block.addConditional(new Conditional(0));

		// Comparing whole lists means any extra report, of the node itself or of the root, fails
		// the test, and so does no report at all.
		assertEquals(List.of(node.getChildAt(0)), told);
	}

	@Test
	void aClauseNodeItsBlockRebuiltIsNoLongerToldOfTheClause()
	{
		ConditionalBlock block = new ConditionalBlock("Wet");
		block.setIndex(1);
		RssConditional conditional = new RssConditional(0);
		block.addConditional(conditional);
		// This reference has no owning conditional, so the node is built on the block directly and
		// the change comes one level deeper, inside a conditional of the block.
		ConditionalRefTreeNode node = new ConditionalRefTreeNode(tree, new ConditionalBlockRef(null, block));
		root.add(node);
		node.update();

		ConditionalBlock inner = new ConditionalBlock("Dry");
		inner.setIndex(2);
		conditional.addConditionalBlock(new ConditionalBlockRef(conditional, inner));

		assertEquals(List.of(node.getChildAt(0)), told);
	}
}
