/*
 * Tree node that holds a WaterAccount as its user object, so the tree can recognise account rows
 * by type.
 */
package hec.rss.client;

import hec.rss.model.WaterAccount;

import javax.swing.tree.DefaultMutableTreeNode;

public class WaterAccountTreeNode extends DefaultMutableTreeNode {

    public WaterAccountTreeNode( WaterAccount account )
    {
        super( account );
    }

}
