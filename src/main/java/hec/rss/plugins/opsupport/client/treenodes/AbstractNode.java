package hec.rss.plugins.opsupport.client.treenodes;

/**
 * A leaf of the action button selector's trees: an action, given by its name, or a script, given
 * by its path.
 */
public interface AbstractNode extends OSITreeNode
{
    String getPathOrAction();
}
