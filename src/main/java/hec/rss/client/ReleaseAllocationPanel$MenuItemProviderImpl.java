/*
 * Holds the list of menu actions passed in at construction and returns that same list; the panel
 * argument is not stored.
 */
package hec.rss.client;

import java.util.List;

import javax.swing.Action;

class ReleaseAllocationPanel$MenuItemProviderImpl implements MenuItemProvider {

    private List<Action> menuItems;

    public ReleaseAllocationPanel$MenuItemProviderImpl(ReleaseAllocationPanel panel, List menuItems) {
      this.menuItems = menuItems;
    }

    public List<Action> getMenuItems() {
      return menuItems;
    }
  }
