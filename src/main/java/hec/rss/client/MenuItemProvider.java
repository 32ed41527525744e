package hec.rss.client;

import java.util.List;

import javax.swing.Action;

/**
 * Published in a tree node's lookup: the actions of the node's menu, in order; a null entry
 * stands for a separator.
 */
public interface MenuItemProvider
{
	List<Action> getMenuItems();
}
