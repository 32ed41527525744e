package hec.rss.model;

/**
 * A tree node of the operations editors that says whether it should be shown expanded.
 */
public interface TreeNodeStateListener
{
	boolean shouldTreeNodeExpand();

	void setTreeNodeExpanded(boolean expanded);
}
