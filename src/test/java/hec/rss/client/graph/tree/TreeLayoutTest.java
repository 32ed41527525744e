/*
 * Builds a root with branches "a" and "b", each given three values with addValue; the level counts
 * 1, 2 and 6 show that each value becomes a child node. After layout the test gathers the nodes
 * level by level. It then checks that each level lies at y = -10 times its depth and that
 * neighbouring nodes are at least 20 apart in x.
 */
package hec.rss.client.graph.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The tree layout behind the reservoir layout plot's schematic: two branches of three nodes each
 * under one root.
 */
class TreeLayoutTest
{
	@Test
	void siblingsShareTheirLevelAndSubtreesDoNotOverlap()
	{
		TreeNode<String> root = new TreeNode<>("root");
		for (String branch : new String[] { "a", "b" })
		{
			TreeNode<String> node = new TreeNode<>(branch);
			root.addChild(node);
			for (int i = 1; i <= 3; i++)
			{
				node.addValue(branch + i);
			}
		}
		new TreeLayout<String>(root).layout();

		List<List<TreeNode<String>>> levels = new ArrayList<>();
		addLevels(root, 0, levels);
		assertEquals(List.of(1, 2, 6), levels.stream().map(List::size).toList());
		for (int level = 0; level < levels.size(); level++)
		{
			List<TreeNode<String>> nodes = levels.get(level);
			for (int i = 0; i < nodes.size(); i++)
			{
				// The root sits at 0, the branches at -10 and the leaves at -20. Leaves are
				// gathered a1 to a3 and then b1 to b3, so the a3 to b1 gap checks that the two
				// subtrees do not overlap.
				assertEquals(-10.0 * level, nodes.get(i).getPosY(), 1e-9, nodes.get(i).getValue());
				if (i > 0)
				{
					// 20 apart at least, left to right
					assertTrue(nodes.get(i).getPosX() - nodes.get(i - 1).getPosX() >= 20.0, nodes.get(i).getValue());
				}
			}
		}
	}

	/**
	 * A new level list is added the first time a depth is reached, since each recursive call goes
	 * only one level deeper than its parent.
	 */
	private static void addLevels(TreeNode<String> node, int level, List<List<TreeNode<String>>> levels)
	{
		if (levels.size() == level)
		{
			levels.add(new ArrayList<>());
		}
		levels.get(level).add(node);
		for (TreeNode<String> child : node.getChildren())
		{
			addLevels(child, level + 1, levels);
		}
	}
}
