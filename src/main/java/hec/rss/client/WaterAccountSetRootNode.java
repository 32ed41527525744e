/*
 * Builds the root of the water account tree, adding one WaterAccountTreeNode per non-null account
 * of the given set in list order, so each account sits at level 1.
 */
package hec.rss.client;

import hec.rss.model.WaterAccount;
import hec.rss.model.WaterAccountSet;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Used to specify the root node for the water account set window.
 * 
 */
public class WaterAccountSetRootNode extends DefaultMutableTreeNode {
  WaterAccountSet _set = null;

  public WaterAccountSetRootNode(WaterAccountSet set) {
    _set = set;
    createNodes();
  }

  /**
   * A null set or a null account list leaves the root without children.
   */
  private void createNodes() {
    WaterAccount wa = null;

    if (_set != null) {
      if (_set.getWaterAccounts() == null) {
        return;
      }
      for (int i = 0; i < _set.getWaterAccounts().size(); i++) {
        wa = _set.getWaterAccounts().get(i);
        if (wa != null) {
          add(wa);
        }
      }
    }

  }

  public WaterAccountTreeNode add(WaterAccount wa) {
    WaterAccountTreeNode accountTreeNode = new WaterAccountTreeNode(wa);
    super.add(accountTreeNode);
    return accountTreeNode;
  }
}
